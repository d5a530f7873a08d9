package com.alteto.finance.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All keys live in one prefs file, so clearPreferences wipes every one of them.
 */
public final class PrefUtil {

	private static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when the key is absent.
	 */
	public static String getString(Context ctx, String key) {
		return getString(ctx, key, null);
	}

	public static String getString(Context ctx, String key, String def) {
		return getPrefs(ctx).getString(key, def);
	}

	/**
	 * A null value removes the key.
	 */
	public static void putString(Context ctx, String key, String value) {
		getPrefs(ctx).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context ctx, String key) {
		return getPrefs(ctx).getBoolean(key, false);
	}

	public static void putBoolean(Context ctx, String key, boolean value) {
		getPrefs(ctx).edit().putBoolean(key, value).commit();
	}

	public static void clearPreferences(Context ctx) {
		getPrefs(ctx).edit().clear().commit();
	}
}
