package com.torbelio.library.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashSet;
import java.util.Set;

/**
 * 偏好设置辅助类.
 * */
public class PreferenceUtils {
	/**
	 * These getters return the default when the key is absent. A stored value of another type
	 * raises ClassCastException.
	 */
	public static int getInt(SharedPreferences p, String k, int v) {
		return p.getInt(k, v);
	}
	public static String getString(SharedPreferences p, String k, String v) {
		return p.getString(k, v);
	}
	public static long getLong(SharedPreferences p, String k, long v) {
		return p.getLong(k, v);
	}
	public static float getFloat(SharedPreferences p, String k, float v) {
		return p.getFloat(k, v);
	}
	public static boolean getBoolean(SharedPreferences p, String k, boolean v) {
		return p.getBoolean(k, v);
	}
	public static void putString(SharedPreferences p, String k, String v) {
		Editor editor = p.edit();
		editor.putString(k, v);
		// commit() blocks until the write is on disk, and its result is not checked. These setters
		// therefore also do disk I/O on the calling thread.
		editor.commit();// 保存所有修改过的数据
		editor.apply();
	}
	public static void putBoolean(SharedPreferences p, String k, boolean v) {
		Editor editor = p.edit();
		editor.putBoolean(k, v);
		editor.commit();
		editor.apply();
	}
	public static void putInt(SharedPreferences p, String k, int v) {
		Editor editor = p.edit();
		editor.putInt(k, v);
		editor.commit();
		editor.apply();
	}
	public static void putLong(SharedPreferences p, String k, long v) {
		Editor editor = p.edit();
		editor.putLong(k, v);
		editor.commit();
		editor.apply();
	}
	
	/**
	 * 判断偏好文件中是否包含指定键
	 * @param p 偏好设置实例
	 * @param k 键
	 * @return 偏好文件中是否包含键
	 */
	public static boolean contains(SharedPreferences p, String k){
		return p.contains(k);
	}
	
	/**
	 * Android 3.0+提供实现。存储一个包含字符串的集合
	 * @param p 偏好设置实例
	 * @param k 键
	 * @param v 字符串集合
	 * */
	public static void putStringSet(SharedPreferences p,
			String k, Set<String> v){
		Editor editor = p.edit();
		// The same save sequence as the scalar setters, with commit() followed by apply().
		editor.putStringSet(k, v);
		editor.commit();
		editor.apply();
	}
	
	/**
	 * Android 3.0+提供实现。读取一个包含字符串的集合
	 * @param p 偏好设置实例
	 * @param k 键
	 * @param v 默认的集合实例
	 * @return 字符串集合
	 * */
	public static Set<String> getStringSet(SharedPreferences p,
			String k, Set<String> v){
		// Copy the returned set before changing it. SharedPreferences does not allow the returned
		// instance to be modified.
		return p.getStringSet(k, v);
	}
	
	/**
	 * Android 3.0+提供实现。读取一个包含字符串的集合
	 * @param p 偏好设置实例
	 * @param k 键
	 * @return 字符串集合，键不存在时返回一个空集合
	 * */
	public static Set<String> getStringSet(SharedPreferences p,
			String k){
		// A new empty set is created on each call, so callers never share the default.
		return p.getStringSet(k, new HashSet<String>());
	}
}
