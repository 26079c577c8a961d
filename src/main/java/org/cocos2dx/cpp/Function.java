/*
 * Static helpers for an Android cocos2d-x host: screen-relative sizing, bitmap scaling and
 * mirroring, pressed-state button drawables, conversion of a YUV byte buffer to packed colour
 * ints, clock and duration strings, a Base64 round trip for images, and writing a share image to
 * external storage. The only shared mutable state is the cached screen size. getFitSize and
 * getFontSize read it through getDisplayWidth, so the first caller fixes the width for the life of
 * the process. The bitmap helpers chain together: getDrawableFormId uses getResizeBmp, and
 * getButtonDrawable uses setMaskBitMapFromCanvas and bmpToDrawable.
 */
package org.cocos2dx.cpp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Random;

public class Function {
	public static final String TAG = Function.class.getSimpleName();
	/**
	 * LogTest writes only when both this and the caller's flg are true.
	 */
	private static boolean DEBUG_MODE = false;

	// Screen
	private static int mWidth = 0;
	/**
	 * A value of 0 means not yet measured. Once set, the value is never refreshed, so a later
	 * rotation or resize is not reflected.
	 */
	private static int mHeight = 0;
	
	// Share Icon
	public static final String SHARE_IMAGE_NAME = "share_icon.png";
	/**
	 * This is built once, when the class initializes, from the external storage root.
	 */
	public static final String SHARE_IMAGE_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/.12KK";
	
	public static void LogTest(Boolean flg, String tag, String msg) {
		if (DEBUG_MODE && flg) Log.e(tag, msg);
	}
	
	private static Display getDisplay(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}
	
	public static float getDensity(Context context) {
    	return context.getResources().getDisplayMetrics().density;
	}
	
	public static int getDisplayWidth(Context context) {
		if (mWidth == 0) {
			mWidth = getDisplay(context).getWidth();
		}
		return mWidth;
	}
	public static int getDisplayHeight(Context context) {
		if (mHeight == 0) {
			mHeight = getDisplay(context).getHeight();
		}
		return mHeight;
	}
	public static int getFitSize(Context context, int size) {
		// Scales a size given for a 320-pixel-wide layout to the real width, multiplying before
		// the integer division. For example, a width of 1080 and a size of 10 give 10800/320 = 33.
		return getDisplayWidth(context) * size / 320;
	}
	public static int getFontSize(Context context, int size) {
		// Same scaling, then divided by density to undo pixel density. For example, width 1080,
		// size 10 and density 3.0 give 33 / 3.0 = 11.
		return (int)((getDisplayWidth(context) * size / 320) / getDensity(context));
	}
	
	/**
	 * The scale factors are the target size over the old size. The old size also sets the source
	 * rectangle from (0,0), so passing less than Src's real size crops it. For example, 200x100 to
	 * 100x100 gives scale factors 0.5 and 1.0.
	 */
	public static Bitmap getResizeBmp(Bitmap Src, int oldWidth, int oldHeight , float newWidth, float newHeight) {
		Matrix matrix = new Matrix();
		float scaleWidth = newWidth / oldWidth;
		float scaleHeight = newHeight / oldHeight;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(Src, 0, 0, oldWidth, oldHeight, matrix, true);
	}
	
	/**
	 * Returns null for a null input, and also when creation fails, so callers must check the
	 * result.
	 */
	public static Bitmap resize(Bitmap bitmap, float resizeWidth, float resizeHeight) {
		if (bitmap == null) {
			return null;
		}

		Bitmap target = null;
		Matrix matrix = new Matrix();
		float resizeScaleWidth = resizeWidth / bitmap.getWidth();
		float resizeScaleHeight = resizeHeight / bitmap.getHeight();
		matrix.postScale(resizeScaleWidth, resizeScaleHeight);
		try {
			target = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError ex) {
			System.gc();
		} catch (Exception ex) {
		}
		return target;
	}

	public static Bitmap getReflectionBmp(Bitmap Src, int XReflection, int YReflection) {
		Matrix matrix = new Matrix(); 
		// Negative factors mirror the image: (-1, 1) flips left to right and (1, -1) flips top to
		// bottom. createBitmap bakes the flip into a new bitmap.
		matrix.preScale(XReflection, YReflection);
		return Bitmap.createBitmap(Src, 0, 0, Src.getWidth(), Src.getHeight(), matrix, true);
	}

	public static Drawable getDrawableFormId(Resources res, int id, int newWidth, int newHeight) {
		Bitmap bmp = BitmapFactory.decodeResource(res, id);
		// Stretches to exactly newWidth by newHeight, so the aspect ratio is not kept.
		bmp = getResizeBmp(bmp, bmp.getWidth(), bmp.getHeight(), newWidth, newHeight);
		return new BitmapDrawable(bmp);
	}

	@SuppressLint("NewApi")
	public static void setViewBackgroundDrawable(View view, Drawable drawable) {
		// setBackground exists only from API 16. Older devices fall back to setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Minutes are not wrapped into hours or padded, while seconds are padded to two digits. For
	 * example, 125 gives "2:05" and 3725 gives "62:05".
	 */
	public static String getMS(long second) {
		String MM;
		String SS;
		int mm = (int) (second / 60);
		MM = String.valueOf(mm);
		int ss = (int) (second % 60);
		if (ss < 10) {
			SS = "0" + String.valueOf(ss);
		} else {
			SS = String.valueOf(ss);
		}
		return MM + ":" + SS;
	}

	public static int getRadom(int min, int max) {
		Random rnd = new Random();
		// nextInt's bound is exclusive, so the result lies in [min, max). nextInt throws
		// IllegalArgumentException when max <= min.
		int ran = rnd.nextInt(max - min);
		return (min + ran);
	}
	
	/**
	 * Expects a luma plane of width*height bytes followed by interleaved chroma byte pairs, one
	 * pair for each 2x2 block of pixels. Returns one opaque int per pixel in row order.
	 */
	public static int[] decodeYUV(byte[] yuvDataArray, int width,
			int height) throws NullPointerException, IllegalArgumentException {
		// 總共有幾個bytes需要處理?width * height * 3 / 2
		int lumaSize = width * height;// 有幾byte是yuv系統的y(亮度)
		int chromaStart = width * height;// 色度資料(Cb, Cr交錯)的起始位置

		if (yuvDataArray == null) {
			throw new NullPointerException("buffer yuvDataArray is null");
		}
		// The minimum size is the luma plane plus half of it again for chroma. For example, 4x2
		// needs 8 + 4 = 12 bytes.
		if (yuvDataArray.length < lumaSize * 3 / 2) {
			throw new IllegalArgumentException("buffer yuvDataArray size " + yuvDataArray.length + " < minimum " + lumaSize * 3 / 2);
		}

		int Y, Cb = 0, Cr = 0;
		int R, G, B;
		
		/* 每個點輸出一個ARGB_8888的int */
		int[] out = new int[width * height];
		int pixPtr = 0;
		int jDiv2 = 0;
		
		/*  Y軸的寬度 */
		for (int j = 0; j < height; j++) {
			pixPtr = j * width;
			jDiv2 = j >> 1;
			/*  X軸的寬度 */
			for (int i = 0; i < width; i++) {
				Y = yuvDataArray[pixPtr];
				// Java bytes are signed, so adding 256 restores the 0..255 luma value.
				if (Y < 0) Y += 256;
				// Chroma is fetched only on even columns and reused for the odd column after it.
				// For example, width 4, row 3 and column 2 read offset 8 + 1*4 + 2 = 14.
				if ((i & 0x1) != 1) {
					final int cOff = chromaStart + jDiv2 * width + (i >> 1) * 2;
					Cb = yuvDataArray[cOff];
					// Subtracts 128 from the unsigned value: a stored byte of -56 (unsigned 200)
					// becomes 72.
					if (Cb < 0) Cb += 128; else Cb -= 128;
					Cr = yuvDataArray[cOff + 1];
					if (Cr < 0) Cr += 128; else Cr -= 128;
				}
				// YCbCr to RGB
				R = Y + Cr + (Cr >> 2) + (Cr >> 3) + (Cr >> 5);
		        if (R < 0) R = 0; else if (R > 255) R = 255;
		        G = Y - (Cb >> 2) + (Cb >> 4) + (Cb >> 5) - (Cr >> 1) + (Cr >> 3) + (Cr >> 4) + (Cr >> 5);
		        if (G < 0) G = 0; else if (G > 255) G = 255;
		        B = Y + Cb + (Cb >> 1) + (Cb >> 2) + (Cb >> 6);
		        if (B < 0) B = 0; else if (B > 255) B = 255;
		        // Packs blue into bits 16-23, green into bits 8-15 and red into the low byte.
		        out[pixPtr++] = 0xff000000 + (B << 16) + (G << 8) + R;
			}
		}
		return out;
	}

	/**
	 * Length of the vector (a, b); for example, 3 and 4 give 5.
	 */
	public static float getR(float a, float b) {
		return (float) Math.sqrt(a*a + b*b);
	}

	public static float getR(float x1, float y1, float x2, float y2) {
		float a = x1 - x2;
		float b = y1 - y2;
		return (float) Math.sqrt(a*a + b*b);
	}
	
	public static String getSystemCalendarData() {
		String yyyy;
		String mm;
		String dd;
		Calendar localCalendar = Calendar.getInstance();	
		int y = localCalendar.get(Calendar.YEAR);
		int m = localCalendar.get(Calendar.MONTH);
		int d = localCalendar.get(Calendar.DAY_OF_MONTH);
		
		yyyy = pushZero(y);
		// Calendar.MONTH counts from 0, hence the +1. The result reads yyyy/MM/dd.
		mm = pushZero(m + 1);
		dd = pushZero(d);
		return String.format("%s/%s/%s", yyyy, mm, dd);
	}
	
	public static String getSystemCalendarTime() {
		String hh;
		String mm;
		String ss;
		Calendar localCalendar = Calendar.getInstance();
		// HOUR_OF_DAY gives a 24-hour clock.
		int h = localCalendar.get(Calendar.HOUR_OF_DAY);
		int m = localCalendar.get(Calendar.MINUTE);
		int s = localCalendar.get(Calendar.SECOND);
		
		hh = pushZero(h);
		mm = pushZero(m);
		ss = pushZero(s);
		return String.format("%s:%s:%s", hh, mm, ss);
	}
	
	public static String pushZero(int number) {
		String str;
		// Only values below 10 get a leading zero, so 7 becomes "07" and 123 stays "123".
		if(number < 10) {
			str = "0" + number;
		}else {
			str = String.valueOf(number);
		}
		return str;
	}
	
	public static Drawable getButtonDrawable(Context context, int resId) {
		StateListDrawable drawable = new StateListDrawable();
		Drawable normalDrawable = context.getResources().getDrawable(resId);
		Bitmap copy = null;
		if(copy == null) {
			int maskColor = Color.argb(127, 0, 0, 0);
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
			// decodeResource may return an immutable bitmap, and a Canvas needs a mutable one. The
			// ARGB_8888 copy also carries alpha.
			copy = bmp.copy(Bitmap.Config.ARGB_8888, true);
			setMaskBitMapFromCanvas(copy, maskColor);
		}
		Drawable pressedDrawable = bmpToDrawable(context, copy);
		// The negated state matches whenever the view is not pressed, so the original resource
		// shows normally. The half-transparent black overlay shows while pressed.
		drawable.addState(new int[] {-android.R.attr.state_pressed}, normalDrawable);
		drawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
		return drawable;
	}
	
	public static Drawable bmpToDrawable(Context context, Bitmap bmp) {
		return new BitmapDrawable(context.getResources(), bmp);
	}
	
	/**
	 * drawColor blends the colour over every pixel. Pixels that end up exactly equal to it, such
	 * as ones that were fully transparent before, are then cleared to transparent, so the overlay
	 * darkens only the visible parts.
	 */
	public static void setMaskBitMapFromCanvas(Bitmap bmp, int color) {
		Canvas c = new Canvas(bmp);
		c.drawColor(color);
		
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				if (pixels[y * width + x] == color) {
					pixels[y * width + x] = Color.TRANSPARENT;
				}
			}
		}
		bmp.setPixels(pixels, 0, width, 0, 0, width, height);
	}
	
	public static String getAppVersion(Context context) {
		String s = "";
		try {
	        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        s = pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {}
		return s;
	}
	
	public static String encodeTobase64(Bitmap image) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    // PNG is lossless, so the quality value of 100 has no effect. The full encoded string is
	    // then written to the debug log.
	    image.compress(Bitmap.CompressFormat.PNG, 100, baos);
	    byte[] b = baos.toByteArray();
	    String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);

	    Log.d("Image Log:", imageEncoded);
	    return imageEncoded;
	}
	
	public static Bitmap decodeBase64(String input) {
	    // Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray
	    // returns null if the bytes are not an image.
	    byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
	    return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
	
	public static File bitmapToFile(Context context, Bitmap bitmap) {
		
		// Each call writes to the same fixed path, replacing the previous share image.
		String filePath = SHARE_IMAGE_FOLDER + "/" + SHARE_IMAGE_NAME;
		
		File fFolder = new File(SHARE_IMAGE_FOLDER);
		if (!fFolder.exists()) {
			fFolder.mkdirs();
		}
		try (FileOutputStream outStream = new FileOutputStream(filePath)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed write yields null, not the File.
			return null;
		}
		return new File(filePath);
	}
}
