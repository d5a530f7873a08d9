/*
 * Runs one server call on a background thread and turns its JSON reply into UI callbacks.
 * onPreExecute can show a progress dialog that the user cannot cancel. doInBackground checks the
 * network and calls the subclass's doTask, recording a local error message instead of throwing.
 * onPostExecute dismisses the dialog, toasts any local error, parses the reply as a Response and
 * routes it to onBizSuccess or onBizError. mErrorMsg is written in the background step and read
 * after it, so isSuccess is meaningful only once doInBackground has finished.
 */
package com.alteto.finance.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alteto.finance.R;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.util.Constant;
import com.alteto.finance.util.LogUtil;
import com.alteto.finance.util.PrefUtil;
import com.alteto.finance.util.TeslaUtil;
import com.alteto.finance.util.ToastUtil;

public class MyAsyncTask extends AsyncTask<String, Void, String> {

	private static final String ERROR_NETWORK = "网络未开启";
	private static final String ERROR_HTTP = "处理异常";

	protected static final String EMPTY_JSON = "{}";

	/** 错误消息 */
	protected String mErrorMsg = "";

	/**
	 * The one-argument constructor sets this to true and mIgnoreError to false.
	 */
	private boolean mProgress = true;
	private boolean mIgnoreError = false;

    ProgressDialog mDialog = null;
	protected Context mContext;


	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MyAsyncTask(Context context) {
		this(context, true);
	}

	public MyAsyncTask(Context context, boolean showProgress) {
		this(context, showProgress, false);
	}

	public MyAsyncTask(Context context, boolean showProgress, boolean ignoreError) {
		mContext = context;
		mProgress = showProgress;
		mIgnoreError = ignoreError;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		dismissProgressDialog();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// 结束UI处理
		dismissProgressDialog();

		// There are two layers of failure: a non-empty mErrorMsg means the call itself failed,
		// while a parsed reply can still carry a failing return code.
		if (!isSuccess()) {
			ToastUtil.show(mContext, mErrorMsg);
		}

		// When mIgnoreError is set, a failed call still reaches parsing with the "{}" default,
		// which has no return code, so onBizError runs with a null code.
		if (isSuccess() || mIgnoreError) {
            Log.w("MyAsyncTask", result);

            Response resp = new Response(result);
			if (resp.isSuccess()) {
				// 业务处理
				onBizSuccess(resp);
			} else {
				// 错误消息的提示
				if (!mIgnoreError) {
					ToastUtil.show(mContext, resp.getRtnMsg());
				}

				// This code clears stored preferences and the session, broadcasts "logout" and
				// then "close_activitys", and still falls through to onBizError.
				if (Constant.REQUEST_LOGOUT_ERROR.equals(resp.getRtnCode())) {
					// token已失效, 清除登录状态
					PrefUtil.clearPreferences(mContext);
					SessionManager.getInstance(mContext).clearSession();
					
					// 登出
					Intent mIntent = new Intent("logout");
					mIntent.putExtra("from_info", false);
					mContext.sendBroadcast(mIntent);
					
					close();
				}
				
				// 错误时的业务处理
				onBizError(resp);
			}
		}
	}
	
	public void close() {
		Intent intent = new Intent();
		intent.setAction("close_activitys");
		mContext.sendBroadcast(intent);
	}

	protected void onBizSuccess(Response resp) {

	}

	protected void onBizError(Response resp) {

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (mProgress) {
			try {
				mDialog = new ProgressDialog(mContext);
				mDialog.setMessage(mContext.getResources().getString(R.string.busy_words));
                mDialog.setCancelable(false);
				mDialog.show();
			} catch (Exception e) {
				LogUtil.w("显示progress dialog异常", e);
			}
		}
	}

	private void dismissProgressDialog() {
		try {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
			LogUtil.w("关闭progress dialog异常", e);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// The result stays "{}" when the network is off or doTask throws, so this path never hands
		// null to onPostExecute.
		String result = EMPTY_JSON;

		// 执行任务
		if (TeslaUtil.isNetworkAvailable(mContext)) {
			try {
				result = doTask(params);
			} catch (Exception ex) {
				ex.printStackTrace();
				mErrorMsg = ERROR_HTTP;
			}
		} else {
			mErrorMsg = ERROR_NETWORK;
		}
		return result;
	}

	/**
	 * Subclasses override this with the blocking request; the default returns "{}".
	 */
	protected String doTask(String... params) {
		return EMPTY_JSON;
	}

	
	/**
	 * An empty mErrorMsg, which is the initial value, means there was no local failure.
	 */
	protected boolean isSuccess() {
		return TextUtils.isEmpty(mErrorMsg);
	}

}
