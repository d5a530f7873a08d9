/*
 * Reacts to JPush broadcasts: registration, custom-message and arrival events are only logged,
 * while a tapped notification is routed by the msg_type field of its extras JSON. For the saving,
 * book and my types it starts HomeActivity in a new task when no process of this package is
 * visible or foreground, then sends a named broadcast (message_home, message_cunzhe or message_my)
 * for listeners to act on. For the message, holding and wbh_orders types it opens a dedicated
 * screen with the push bundle as extras. Every routed tap also sends the close_activitys broadcast
 * through close.
 */
package com.alteto.finance;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alteto.finance.discount.MyShopOrdersActivity;
import com.alteto.finance.history.HistoryActivity;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.usercenter.MyMessageActivity;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.LogUtil;

import java.util.List;

import org.json.JSONObject;

public class MessageBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Fetched lazily on the first onReceive and kept for later calls on the same receiver
	 * instance.
	 */
	private NotificationManager nm;
	/**
	 * Values of msg_type in the notification extras; each selects one branch of openNotification,
	 * and any other value makes a tap do nothing.
	 */
	private final static String ACTION_MESSAGE_LIST = "message";
	private final static String ACTION_HOME = "saving";
	private final static String ACTION_CUNZHE = "book";
	private final static String ACTION_MY = "my";
	private final static String ACTION_PROFIT = "holding";
	private final static String ACTION_HUI = "wbh_orders";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == nm) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			LogUtil.d("JPush用户注册成功");

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			LogUtil.d("接受到推送下来的自定义消息");

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			LogUtil.d("接受到推送下来的通知");
			// Only logs the title, alert text and extras; nothing is shown or stored at arrival
			// time.
			receivingNotification(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			LogUtil.d("用户点击打开了通知");
			openNotification(context, bundle);
		} else {
			LogUtil.d("Unhandled intent - " + intent.getAction());
		}
	}

	private void receivingNotification(Context context, Bundle bundle) {
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		LogUtil.d(" title : " + title);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		LogUtil.d("message : " + message);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		LogUtil.d("extras : " + extras);
	}

	private void openNotification(final Context context, Bundle bundle) {

		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// optString yields an empty string for a missing key, which matches none of the constants,
		// so such a tap is ignored.
		String msgType = "";
		try {
			JSONObject extrasJson = new JSONObject(extras);
			msgType = extrasJson.optString("msg_type");
		} catch (Exception e) {
			LogUtil.w("Unexpected: extras is not a valid json", e);
			// A parse failure ends handling here, so no screen is opened and no broadcast is sent.
			return;
		}
		if (ACTION_HOME.equals(msgType)) {

			// HomeActivity is started only when the app is neither visible nor foreground, so a UI
			// already on screen is not relaunched; the broadcast below is sent in both cases.
			if (!isApplicationShowing(context)) {// 初始化应用
				Intent mIntent = new Intent(context, HomeActivity.class);
				mIntent.putExtras(bundle);
				// NEW_TASK is needed because the start comes from a receiver context rather than
				// an activity.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			}
			Intent intent = new Intent("message_home");
			context.sendBroadcast(intent);
			close(context);

		} else if (ACTION_CUNZHE.equals(msgType)) {
			// isForeground counts only FOREGROUND importance, while the check below also accepts
			// VISIBLE, so the logged value can be false while the app counts as showing.
			LogUtil.i("foreground " + isForeground(context));
			if (!isApplicationShowing(context)) {// 初始化应用
				Intent mIntent = new Intent(context, HomeActivity.class);
				mIntent.putExtras(bundle);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			}

			Intent intent = new Intent("message_cunzhe");
			context.sendBroadcast(intent);
			close(context);

		} else if (ACTION_MY.equals(msgType)) {

			if (!isApplicationShowing(context)) {// 初始化应用
				Intent mIntent = new Intent(context, HomeActivity.class);
				mIntent.putExtras(bundle);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			}

			Intent intent = new Intent("message_my");
			context.sendBroadcast(intent);
			close(context);

		} else if (ACTION_MESSAGE_LIST.equals(msgType)) {

			// Opens the message list directly, with no check of whether the app is showing.
			Intent mIntent = new Intent(context, MyMessageActivity.class);
			mIntent.putExtras(bundle);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
			close(context);

		} else if (ACTION_PROFIT.equals(msgType)) {
			// close_activitys is sent both before and after the history screen is started.
			close(context);
			Intent mIntent = new Intent(context, HistoryActivity.class);
			mIntent.putExtras(bundle);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
			close(context);

		} else if (ACTION_HUI.equals(msgType)) {
			close(context);
			Intent mIntent = new Intent(context, MyShopOrdersActivity.class);
			mIntent.putExtras(bundle);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
			close(context);
		}
	}

	/**
	 * Checks every process whose name equals the package name and returns true if any has VISIBLE
	 * or FOREGROUND importance; a null process list gives false.
	 */
	public static boolean isApplicationShowing(Context context) {
		boolean status = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses == null) {
			return status;
		}
		for (RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
			if (runningAppProcessInfo.processName.equals(context
					.getPackageName())) {
				int i = runningAppProcessInfo.importance;
				if (i == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
						|| i == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					status = true;
				}
			}
		}
		return status;
	}

	/**
	 * Returns true only if the first process named after the package has FOREGROUND importance;
	 * the loop stops at that match, and VISIBLE gives false.
	 */
	public static boolean isForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		boolean isForeground = false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isForeground = true;
				}
				break;
			}
		}
		return isForeground;
	}

	class ReadMessageTask extends MyAsyncTask {
		public ReadMessageTask(Context ctx) {
			super(ctx, false);
		}

		public ReadMessageTask(Context ctx, boolean showProgress) {
			super(ctx, showProgress, false);
		}

		@Override
		protected String doTask(String... params) {
			return HttpUtil.postSync(APIConstant.MESSAGE_READ,
					new Request(mContext, "ids", "[" + params[0] + "]")
							.getParams());
		}

	}
	/**
	 * Sends an implicit broadcast; whatever registered for close_activitys does the closing.
	 */
	private void close(Context context){
		Intent intent = new Intent();
		intent.setAction("close_activitys");
		context.sendBroadcast(intent);
	}
}
