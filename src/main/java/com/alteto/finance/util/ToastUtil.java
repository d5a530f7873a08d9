package com.alteto.finance.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtil {

	/**
	 * text may be null (a missing server rtn_msg). Off the main thread (a WebView JS bridge) the
	 * toast is posted to the main Looper.
	 */
	public static void show(final Context ctx, String text) {
		final String msg = text == null ? "" : text;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void show(Context ctx, int resId) {
		show(ctx, ctx.getString(resId));
	}
}
