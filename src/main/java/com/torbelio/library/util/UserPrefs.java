/*
 * Reads the current user's ID and cookie from a private preference file through PreferenceUtils.
 * Both return an empty string when the key has not been stored.
 */
package com.torbelio.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 读取当前用户的Id和Cookie
 * */
public class UserPrefs {
	/**
	 * Both getters open this same file, so the two keys must be written to it.
	 */
	public final static String PREFS_NAME = "com.solvifen.user.tab_list";
	public final static String KEY_USER_ID = "user_id";
	public final static String KEY_USER_COOKIE = "user_cookie";
	
	public static String getUserId(Context c) {
		SharedPreferences preference = c.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return PreferenceUtils.getString(preference, KEY_USER_ID, "");
	}

	public static String getUserCookie(Context c) {
		SharedPreferences preference = c.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return PreferenceUtils.getString(preference, KEY_USER_COOKIE, "");
	}	
}
