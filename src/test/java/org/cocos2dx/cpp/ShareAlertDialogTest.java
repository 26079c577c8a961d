/*
 * Robolectric tests for the share chooser register fake apps as handlers of image sends, show the
 * dialog, and check both its list and the intent started when an item is clicked. The helper calls
 * setAppInfo on the activity before show, then polls for the dialog, because show posts it from
 * another thread. Only known apps appear in the list, and each app gets the share content in its
 * own form.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareAlertDialogTest {
	/**
	 * A fixed image URI that must arrive unchanged as the stream extra.
	 */
	private final Uri uri = Uri.parse("file:///sdcard/.12KK/share_icon.png");
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void register(String pkg, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".ShareActivity";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		info.nonLocalizedLabel = label;
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("image/*"), info);
	}

	/** Shows the dialog, waits for show's thread to post it, and returns it. */
	private AlertDialog showDialog() throws InterruptedException {
		ShareAlertDialog.setAppInfo(activity);
		ShareAlertDialog.show(activity, "Share", uri, "message ");
		AlertDialog dialog = null;
		// Polls up to 500 times with 10 ms sleeps, about five seconds in all, and idles the main
		// looper on each pass so the posted dialog gets shown.
		for (int i = 0; i < 500 && dialog == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertNotNull(dialog);
		return dialog;
	}

	@Test
	public void listsEachKnownAppOnceAndSendsImageWithMessage() throws InterruptedException {
		register("com.twitter.android", "Twitter");
		register("com.instagram.android", "Instagram");
		// Notes is not a known app, so the list must leave it out while keeping Twitter and
		// Instagram.
		register("com.example.notes", "Notes");
		AlertDialog dialog = showDialog();

		ListAdapter adapter = dialog.getListView().getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("Twitter", ((ShareAlertDialog.AppInfo) adapter.getItem(0)).label);
		assertEquals("Instagram", ((ShareAlertDialog.AppInfo) adapter.getItem(1)).label);

		// Clicking Instagram must start ACTION_SEND aimed at its registered component, with the
		// image as the stream and the link appended to the message as the text.
		shadowOf(dialog).clickOnItem(1);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(new ComponentName("com.instagram.android", "com.instagram.android.ShareActivity"), sent.getComponent());
		assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("message http://share.example/app", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void facebookGetsTheLinkAsPlainText() throws InterruptedException {
		register("com.facebook.katana", "Facebook");
		AlertDialog dialog = showDialog();
		assertEquals(1, dialog.getListView().getAdapter().getCount());

		shadowOf(dialog).clickOnItem(0);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		// Facebook receives only the link as plain text, with no image stream and no message.
		assertEquals("text/plain", sent.getType());
		assertEquals("http://share.example/app", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("com.facebook.katana", sent.getComponent().getPackageName());
	}
}
