package com.dorverel.music_en;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置存储 (SharedPreferences)
 */
public class Pref {

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences("music_en", Context.MODE_PRIVATE);
	}

	/** A flag never saved reads true. */
	public static boolean loadBoolean(Context context, String key) {
		return get(context).getBoolean(key, true);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	public static float loadFloat(Context context, String key) {
		return get(context).getFloat(key, 0);
	}

	public static void saveFloat(Context context, String key, float value) {
		get(context).edit().putFloat(key, value).commit();
	}

	/** 编辑器的震动开关 */
	public static boolean loadZD(Context context) {
		return loadBoolean(context, "_edit_zhen_dong");
	}

	public static void saveZD(Context context, boolean isOn) {
		saveBoolean(context, "_edit_zhen_dong", isOn);
	}

	/** An int per song name and key, 0 when never saved. */
	public static int loadSroce(Context context, String name, String key) {
		return get(context).getInt(name + key, 0);
	}

	public static void saveSroce(Context context, String name, String key, int value) {
		saveSroce(context, name + key, value);
	}

	/** Keeps the click counter under name alone; loadSroce(context, name, "") reads it. */
	public static void saveSroce(Context context, String name, int value) {
		get(context).edit().putInt(name, value).commit();
	}
}
