/*
 * Lists installed apps that accept an image share and whose package contains an entry of a fixed
 * list, shows them in a dialog, and launches the chosen one. setAppInfo must run before show: it
 * creates the shared mIntent and fills mAppData, and show reads both. The click handler mutates
 * that same mIntent, so extras and type set for one choice persist into later choices until
 * setAppInfo rebuilds it.
 */
package org.cocos2dx.cpp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ShareAlertDialog {
	private static final String package_facebook = "com.facebook.katana";
	private static final String url_shortened = "http://share.example/app";
	
	/**
	 * Each entry is matched as a substring of a resolved package name.
	 */
	private static final String[] packages = new String[] {
		 "com.twitter.android",
		 "com.facebook",
		 "com.google.android.apps.plus",
		 "com.instagram.android",
		 "com.tencent.mm",
		 "jp.naver.line.android",
		 "com.sina.weibo",
		 "com.tencent.WBlog",
		 "com.netease.wb",
		 "com.google.android.gm",
		 "com.tumblr",
		 "com.yahoo.mobile.client.android.flickr",
		 "com.gtomato.talkbox", 
		 "com.whatsapp", 
		 "com.viber.voip", 
		 "com.skype.raider", 
		 "com.kakao.talk", 
		 "kik.android",
		 "com.renren.mobile.android"
	};

	public static class AppInfo {
		public AppInfo(String label, String pkg, String name, Drawable icon){
			this.label = label;
			this.pkg = pkg;
			this.name = name;
			this.icon = icon;
		}

		public final String label;
		public final String pkg;
		public final String name;
		public final Drawable icon;
	}

	public static class ShareListAdapter extends ArrayAdapter<AppInfo> {

		private Context ctx = null;

		public ShareListAdapter(Context context, AppInfo[] items) {
			super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
			ctx = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			AppInfo item = getItem(position);
			View v = super.getView(position, convertView, parent);
			TextView tv = v.findViewById(android.R.id.text1);
			// Converts dp to pixels with rounding. At density 2.0, 10 * 2 + 0.5 = 20.5 gives 20,
			// and the 32 dp icon gets 64.
			int dp10 = (int) (10 * ctx.getResources().getDisplayMetrics().density + 0.5f);
			int dp32 = (int) (32 * ctx.getResources().getDisplayMetrics().density + 0.5f);			
			// setCompoundDrawables draws using the drawable's own bounds, so these must be set
			// first or the icon may not appear.
			item.icon.setBounds(0, 0, dp32, dp32);
			tv.setCompoundDrawables(item.icon, null, null, null);
			tv.setText(item.label);
			tv.setCompoundDrawablePadding(dp10);
			return v;
		}
	}


	private static ArrayList<AppInfo> mAppData;
	private static Intent mIntent;
	
	public static void setAppInfo(Context context) {
		mIntent = new Intent(Intent.ACTION_SEND);
		mIntent.setType("image/*");
		mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> apps = packageManager.queryIntentActivities(mIntent, 0);
		
		int count = packages.length;
		mAppData = new ArrayList<AppInfo>();
		// A package that contains several list entries is added once for each entry it contains.
		// The order follows the resolver's result.
		for(ResolveInfo resolveInfo : apps){
			for (int i = 0; i < count; i++) {
				// Matching is by substring, so "com.facebook" also matches "com.facebook.katana".
				if(resolveInfo.activityInfo.packageName.contains(packages[i])){
					AppInfo app = new AppInfo(
							resolveInfo.loadLabel(packageManager).toString(), 
							resolveInfo.activityInfo.packageName,
							resolveInfo.activityInfo.name, 
							resolveInfo.loadIcon(packageManager));
					mAppData.add(app);
				}
			}
		}
	}
	
	public static void show(final Context context, final String title, final Uri uri, final String message) {
		// The snapshot fixes the rows, but the click handler indexes mAppData. Positions line up
		// only while mAppData is not rebuilt during the dialog.
		final AppInfo[] items = mAppData.toArray(new AppInfo[mAppData.size()]);
		// The thread only posts back to the UI thread. context must be an Activity, or the cast
		// throws ClassCastException.
		new Thread() {
			public void run() {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						ShareListAdapter adapter = new ShareListAdapter(context, items);
						// 建立 Dialog
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						dialog.setTitle(title);
						dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
				             public void onClick(DialogInterface dialog, int item) {
								// For the package in package_facebook, only the link text is sent
								// as text/plain, without the image stream. That type stays on
								// mIntent for later choices.
								if (package_facebook.equals(mAppData.get(item).pkg)) {
									// Facebook判斷 website支援scrapper
									mIntent.setType("text/plain");
									mIntent.putExtra(Intent.EXTRA_TEXT, url_shortened);
								} else {
									mIntent.putExtra(Intent.EXTRA_STREAM, uri);
									// The link is appended to message with no separator.
									mIntent.putExtra(Intent.EXTRA_TEXT, message.concat(url_shortened));
								}
								// Naming the exact activity sends the intent straight to the
								// chosen app. The earlier flags let it read uri and start outside
								// an Activity task.
								mIntent.setClassName(mAppData.get(item).pkg, mAppData.get(item).name);
								context.startActivity(mIntent);
								dialog.dismiss();
				              }
				        });
						dialog.show();
					}
				});
			}
		}.start();
	}

}
