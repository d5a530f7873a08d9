/*
 * Thin wrappers over android.util.Log. Each method logs at its own priority under the single
 * Constant.TAG, and the two-argument ones pass the Throwable on so its stack trace is logged too.
 */
package com.alteto.finance.util;

import android.util.Log;

/**
 * Logs under Constant.TAG. A null message (e.getMessage()) is logged as "null".
 */
public final class LogUtil {

	public static void i(String msg) {
		Log.i(Constant.TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(Constant.TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(Constant.TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		Log.e(Constant.TAG, String.valueOf(msg), tr);
	}

	public static void w(String msg, Throwable tr) {
		Log.w(Constant.TAG, String.valueOf(msg), tr);
	}
}
