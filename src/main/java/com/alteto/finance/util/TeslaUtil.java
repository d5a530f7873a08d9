/*
 * Money formatting and small device helpers. The amount formatters pin the locale to get a fixed
 * two-decimal text, and formatInt rounds a float to whole units. installApk downloads an update
 * through FinalHttp and opens it with the package installer from the download callback.
 * isNetworkAvailable reports whether an active connection exists.
 */
package com.alteto.finance.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.util.Locale;

public final class TeslaUtil {

	/**
	 * Two decimals, '.' and no grouping in every locale ("0.00"), so Float.parseFloat reads it back.
	 */
	public static String formatAmt(float value) {
		// Widening to double keeps the shown value: 0.1f becomes 0.10000000149… and still prints
		// "0.10".
		return formatAmt((double) value);
	}

	public static String formatAmt(double value) {
		// Rounds to two places, e.g. 1234.5 gives "1234.50" and 3.14159 gives "3.14".
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * Gives the same output as formatAmt.
	 */
	public static String formatDAmt(float value) {
		return formatAmt(value);
	}

	/**
	 * Whole yuan, rounded.
	 */
	public static String formatInt(float value) {
		// Math.round(float) rounds half up to an int: 2.5f gives "3", -2.5f gives "-2", 172.6f
		// gives "173".
		return String.valueOf(Math.round(value));
	}

	public static String formatInt(int value) {
		return String.valueOf(value);
	}

	/**
	 * Only URL-encodes through EncryptUtil; nothing else is done to the password here.
	 */
	public static String encodePwd(String password) {
		return EncryptUtil.toURLEncoded(password);
	}

	/**
	 * Downloads the APK to a temp file and hands it to the package installer.
	 */
	public static void installApk(final Context ctx, String apkUrl) {
		// The target path comes from FileUtil; the download writes there and onSuccess receives
		// that file.
		File apkFile = FileUtil.getTmpApkFile(ctx);
		new FinalHttp().download(apkUrl, apkFile.getAbsolutePath(), new AjaxCallBack<File>() {
			@Override
			public void onStart() {
				ToastUtil.show(ctx, "开始下载");
			}

			@Override
			public void onSuccess(File file) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Required because ctx may be an Application or other non-Activity context, from
				// which startActivity needs a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failed download is logged with its throwable and shown as a short toast;
				// nothing retries it.
				LogUtil.e("下载安装包失败 " + strMsg, t);
				ToastUtil.show(ctx, "下载失败");
			}
		});
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which reads as
		// unavailable.
		return info != null && info.isConnected();
	}
}
