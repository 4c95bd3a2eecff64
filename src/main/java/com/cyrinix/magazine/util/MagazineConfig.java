/*
 * Reader state kept in the private "magazine" preferences file. Every getter and setter looks the
 * file up through Application.context, so that context must be set before any call. Nothing is
 * cached: each call reads or writes the file afresh. Unset keys read as cover not shown, page
 * index 0 and toolbar shown. Each setter commits synchronously, so it returns only once the value
 * is written.
 */
package com.cyrinix.magazine.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reader state kept across starts in the shared preferences: whether the cover was shown once, the
 * page index and whether the toolbar is shown.
 */
public class MagazineConfig {
	private static final String PREFERENCES = "magazine";
	private static final String KEY_COVER_SHOWN = "coverShown";
	private static final String KEY_IMAGE_INDEX = "imageIndex";
	private static final String KEY_SHOW_TOOLBAR = "showToolbar";
	
	/**
	 * Fetched anew on every call rather than held in a field.
	 */
	private static SharedPreferences preferences() {
		return Application.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
	
	public static boolean getCoverShown() {
		return preferences().getBoolean(KEY_COVER_SHOWN, false);
	}
	
	public static void setCoverShown(boolean shown) {
		preferences().edit().putBoolean(KEY_COVER_SHOWN, shown).commit();
	}
	
	public static int getImageIndex() {
		return preferences().getInt(KEY_IMAGE_INDEX, 0);
	}
	
	public static void setImageIndex(int index) {
		preferences().edit().putInt(KEY_IMAGE_INDEX, index).commit();
	}
	
	public static boolean getShowToolbar() {
		return preferences().getBoolean(KEY_SHOW_TOOLBAR, true);
	}
	
	public static void setShowToolbar(boolean show) {
		preferences().edit().putBoolean(KEY_SHOW_TOOLBAR, show).commit();
	}
}
