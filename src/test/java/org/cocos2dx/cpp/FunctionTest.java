/*
 * Robolectric tests that pin the behavior of the static helpers in Function: display and fitted
 * sizes under a fixed screen configuration, bitmap resizing, mirroring and drawable building, the
 * pressed-state button drawable, time strings, random ranges, YUV decoding, distances, version
 * lookup, Base64 round trips and writing the share image. Each test calls the helpers directly on
 * the runner's application context and checks sizes, strings, exceptions or files.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FunctionTest {
	/**
	 * The Robolectric application supplies the package manager, resources and file access to every
	 * helper that needs a context.
	 */
	private final Application ctx = RuntimeEnvironment.getApplication();

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void screenFittedSizes() {
		// The xhdpi qualifier means two pixels per dp, so 360 by 640 dp becomes 720 by 1280
		// pixels; the fitted and font sizes are the values expected for that same screen.
		assertEquals(720, Function.getDisplayWidth(ctx));
		assertEquals(1280, Function.getDisplayHeight(ctx));
		assertEquals(22, Function.getFitSize(ctx, 10));
		assertEquals(11, Function.getFontSize(ctx, 10));
	}

	@Test
	public void bitmaps() {
		Bitmap src = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		// getResizeBmp takes the source size and then the target size, and may change the aspect
		// ratio: 40 by 20 becomes 80 by 10.
		Bitmap resized = Function.getResizeBmp(src, 40, 20, 80, 10);
		assertEquals(80, resized.getWidth());
		assertEquals(10, resized.getHeight());
		resized = Function.resize(src, 10, 30);
		assertEquals(10, resized.getWidth());
		assertEquals(30, resized.getHeight());
		// A null bitmap yields null rather than an exception.
		assertNull(Function.resize(null, 10, 30));

		// Scale factors -1 and 1 flip horizontally, so the size stays 40 by 20, and the
		// Robolectric shadow description records the matrix scale that was applied.
		Bitmap mirrored = Function.getReflectionBmp(src, -1, 1);
		assertEquals(40, mirrored.getWidth());
		assertEquals(20, mirrored.getHeight());
		assertTrue(shadowOf(mirrored).getDescription(), shadowOf(mirrored).getDescription().contains("scale -1.0 1.0"));

		// The resource comes back as a BitmapDrawable whose bitmap is scaled to exactly 30 by 15
		// pixels.
		Drawable d = Function.getDrawableFormId(ctx.getResources(), android.R.drawable.ic_menu_share, 30, 15);
		Bitmap bmp = ((BitmapDrawable) d).getBitmap();
		assertEquals(30, bmp.getWidth());
		assertEquals(15, bmp.getHeight());
		View view = new View(ctx);
		// The view must hold the very same drawable instance, which assertSame checks.
		Function.setViewBackgroundDrawable(view, d);
		assertSame(d, view.getBackground());
	}

	@Test
	public void buttonDrawableDarkensWhenPressed() {
		StateListDrawable drawable = (StateListDrawable) Function.getButtonDrawable(ctx, android.R.drawable.ic_menu_share);
		// An empty state set selects the default entry and the pressed state selects another, so
		// the two current drawables must be different objects.
		drawable.setState(new int[] {});
		Drawable plain = drawable.getCurrent();
		drawable.setState(new int[] {android.R.attr.state_pressed});
		Drawable pressed = drawable.getCurrent();
		assertTrue(plain != null && pressed != null);
		assertNotSame(plain, pressed);
	}

	@Test
	public void timeStrings() {
		// Seconds become minutes and zero-padded seconds: 125 is 2 min 5 s, and 3725 gives 62:05
		// because minutes are not folded into hours.
		assertEquals("2:05", Function.getMS(125));
		assertEquals("62:05", Function.getMS(3725));

		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
		// Sampling the date before and after the call lets the test pass even if the day changes
		// between the two samples.
		String before = day.format(new Date());
		String data = Function.getSystemCalendarData();
		assertTrue(data, data.equals(before) || data.equals(day.format(new Date())));

		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
		// The same bracketing is used for the clock time, where a one-second tick between samples
		// is far more likely.
		before = time.format(new Date());
		String now = Function.getSystemCalendarTime();
		assertTrue(now, now.equals(before) || now.equals(time.format(new Date())));
	}

	@Test
	public void radomStaysInHalfOpenRange() {
		boolean sawMin = false, sawLast = false;
		// With four possible values, 400 draws make missing 5 or 8 vanishingly unlikely; seeing 8
		// but never 9 shows that the upper bound is exclusive.
		for (int i = 0; i < 400; i++) {
			int r = Function.getRadom(5, 9);
			assertTrue(String.valueOf(r), r >= 5 && r < 9);
			sawMin |= r == 5;
			sawLast |= r == 8;
		}
		assertTrue(sawMin && sawLast);
		try {
			// An empty range such as 3 to 3 must be rejected with IllegalArgumentException.
			Function.getRadom(3, 3);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void decodeYUV() {
		// Y plane 16 100 200 235 / 60 127 130 255, then (Cb, Cr) pairs (100, 160) and (200, 90).
		byte[] frame = new byte[] {16, 100, (byte) 200, (byte) 235, 60, 127, (byte) 130, (byte) 255,
				100, (byte) 160, (byte) 200, 90};
		// Bytes read unsigned, chroma less 128: Cb -28 and 72, Cr 32 and -38.
		// For example pixel 0: R = 16+32+8+4+1 = 61, G = 16+7-2-1-16+4+2+1 = 11, B = 16-28-14-7-1 < 0 so 0.
		int[] expected = new int[] {0xff000b3d, 0xff325f91, 0xffffc591, 0xffffe8b4,
				0xff0a3769, 0xff4d7aac, 0xffff7f4b, 0xfffffcc8};
		assertArrayEquals(expected, Function.decodeYUV(frame, 4, 2));

		try {
			// A 4 by 2 frame needs 8 luma bytes plus 4 chroma bytes, so an 11-byte array is too
			// short.
			Function.decodeYUV(new byte[11], 4, 2);
			fail();
		} catch (IllegalArgumentException expected2) {
		}
		try {
			Function.decodeYUV(null, 4, 2);
			fail();
		} catch (NullPointerException expected3) {
		}
	}

	@Test
	public void distance() {
		// getR(3, 4) is the length of a 3-4 vector; the four-argument form measures between the
		// points (1, 6) and (4, 2), which are also 3 and 4 apart.
		assertEquals(5f, Function.getR(3, 4), 1e-6f);
		assertEquals(5f, Function.getR(1, 6, 4, 2), 1e-6f);
	}

	@Test
	public void appVersion() {
		// Robolectric's mutable package info sets the versionName that the helper reads back.
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "1.4.2";
		assertEquals("1.4.2", Function.getAppVersion(ctx));
		// Once the package is removed the lookup fails, and the helper returns an empty string.
		shadowOf(ctx.getPackageManager()).removePackage(ctx.getPackageName());
		assertEquals("", Function.getAppVersion(ctx));
	}

	@Test
	public void base64RoundTrip() {
		Bitmap src = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		// Encoding then decoding must keep the 7 by 5 dimensions.
		Bitmap back = Function.decodeBase64(Function.encodeTobase64(src));
		assertEquals(7, back.getWidth());
		assertEquals(5, back.getHeight());
	}

	@Test
	public void bitmapToFileWritesShareImage() {
		Bitmap bmp = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
		File file = Function.bitmapToFile(ctx, bmp);
		// The file is written to the fixed share folder and name rather than to a name derived
		// from the bitmap.
		assertEquals(new File(Function.SHARE_IMAGE_FOLDER, Function.SHARE_IMAGE_NAME), file);
		assertTrue(file.length() > 0);
		// Each call closes its stream, so no file descriptor stays open.
		int open = new File("/proc/self/fd").list().length;
		// A second call writes to the same path instead of creating a new file.
		assertEquals(file.getPath(), Function.bitmapToFile(ctx, bmp).getPath());
		assertEquals(open, new File("/proc/self/fd").list().length);
	}
}
