package com.cyrinix.magazine.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyrinix.image.main.R;
import com.cyrinix.magazine.main.MagazineActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static hooks shared by the activities and views: the application context, the main activity and
 * the settings read from appconfig.xml.
 */
public class Application {
	/**
	 * Must be set before any helper below runs; each one dereferences it.
	 */
	public static Context context = null;
	public static MagazineActivity mainActivity = null;
	
	/**
	 * Empty until setName or setPublishId is called.
	 */
	private static String __name = "";
	private static String __publishId = "";
	private static boolean __showThumbnail = true;
	/**
	 * 0 reads left to right, 1 right to left. Nothing sets it, so pages run left to right.
	 */
	private static int __textDirection = 0;
	
	/**
	 * Removes the title bar and the status bar; must run before the content view is set.
	 */
	public static void setFullScreen(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	public static InputStream LoadAssetFile(String fileName) throws IOException {
		return context.getAssets().open(fileName);
	}
	
	public static String getStringFromResource(int id) {
		return context.getString(id);
	}
	
	/**
	 * Returns the power of two to sample by so that the decoded image holds at most maxNumOfPixels
	 * pixels; its shorter side is never sampled below minSideLength (-1: no side limit).
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int sampleSize = 1;
		// Cast to long so large images cannot overflow int. Example: 4000 by 3000 with at most
		// 1,000,000 pixels gives 4 (12M, 3M, then 750k).
		while ((long)(options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxNumOfPixels
				&& (minSideLength == -1
					|| Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= minSideLength)) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
	
	public static void showHint(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public static Bitmap loadThumbnailBitmap() {
		// Decodes a new bitmap on every call.
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.thumbnail);
	}
	
	public static int getTextDirection() {
		return __textDirection;
	}
	
	public static void setName(String name) {
		__name = name;
	}
	
	public static void setPublishId(String publishId) {
		__publishId = publishId;
	}
	
	public static String getPublishId() {
		return __publishId;
	}
	
	public static void setShowThumbnail(boolean showThumbnail) {
		__showThumbnail = showThumbnail;
	}
	
	public static boolean getShowThumbnail() {
		return __showThumbnail;
	}
}
