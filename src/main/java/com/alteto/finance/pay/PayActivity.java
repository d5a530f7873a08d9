/*
 * Shows a payment page in a WebView by POSTing server-supplied form data to a URL, and lets the
 * page's script report the result through a bridge object named GYJava, which opens a success or
 * failure screen and finishes this one. On each resume ProlongTask asks the server to extend the
 * order; its reply in minutes sets countdownLen, and a one-second Timer counts it down on the UI
 * thread. When the count drops below zero, close() broadcasts "close_activitys". The page-load
 * callbacks show and hide one shared progress dialog.
 */
package com.alteto.finance.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.LogUtil;
import com.alteto.finance.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class PayActivity extends BaseActivity implements View.OnClickListener {
	private String payUrl;
	private String postData;
	private String transNo;
	ProgressDialog mDialog = null;
    Timer timer = new Timer();
    private WebView payWebView;
    private TextView timeText;
    private int countdownLen=0;
    public static final String PAY_URL="payurl";
    public static final String POST_DATA="post_data";
    public static final String TRANS_NO="transNo";
    // A TimerTask can be scheduled only once, so on a later resume timer.schedule throws
    // IllegalStateException, which onBizSuccess catches and logs. The running task keeps ticking
    // against the newly set countdownLen.
    TimerTask task = new TimerTask(){
        public void run(){
            runOnUiThread(new Runnable(){
                @Override
				public void run() {
                	LogUtil.i("countdownLen="+countdownLen);
                	// The comparison uses the value before the decrement, so a reply of 15 minutes
                	// (900) ticks through 900 down to 0 without closing. The tick that sees -1
                	// cancels the timer and broadcasts close, about 902 seconds after scheduling.
                	if(countdownLen--<0){
                		timer.cancel();
                    	close();
                	}
				}
            });

        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		payUrl=getIntent().getStringExtra(PAY_URL);
		postData=getIntent().getStringExtra(POST_DATA);
		transNo=getIntent().getStringExtra(TRANS_NO);

		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getResources().getString(R.string.busy_words));
		mDialog.setCancelable(false);

		payWebView = (WebView) findViewById(R.id.pay_webview);
		payWebView.getSettings().setJavaScriptEnabled(true);
		payWebView.setWebViewClient(webViewClient);
		// Page script reaches the JsToJava methods as window.GYJava.
		payWebView.addJavascriptInterface(new JsToJava(), "GYJava");
		payWebView.setWebChromeClient(new WebChromeClient());
		try {
			// The body is sent as the UTF-8 bytes of the post_data string given by
			// PayInfoActivity.
			payWebView.postUrl(payUrl, postData.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(e.getMessage(),e);
		}
        timeText = (TextView) findViewById(R.id.time);
        timeText.setVisibility(View.GONE);
	}
	
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so returning to this screen asks the server to
		// extend the order again.
		new ProlongTask(this).execute();
        MobclickAgent.onPageStart("支付"); // 统计页面
        MobclickAgent.onResume(this);          // 统计时长
    }
	@Override
	protected void onDestroy() {
		try{
			timer.cancel();
		}catch(Exception e){
			LogUtil.w("PayActivity onDestroy",e);
		}
		super.onDestroy();
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("支付"); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}
	// Returns false without calling super, so the Activity's own key handling, including Back,
	// never runs here.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.back_image){
			this.finish();
		}
		switch(v.getId()) {
			case R.id.back_image:
				finish();
				break;
		}
	}


	// Android calls these @JavascriptInterface methods on a WebView background thread, not on the
	// UI thread.
	public class JsToJava {

		@JavascriptInterface
		public void payFail(String err_title,String err_msg) {
			Intent intent=new Intent(PayActivity.this,PayFailureActivity.class);
			intent.putExtra("err_title",err_title);
			intent.putExtra("err_msg", err_msg);
			startActivity(intent);
			finish();
		}
		@JavascriptInterface
		public void paySucc(String trans_no) {
			Intent intent=new Intent(PayActivity.this,PaySuccessActivity.class);
			intent.putExtra("trans_no",trans_no);
			startActivity(intent);
			finish();
		}
		@SuppressLint("NewApi") @JavascriptInterface
		public void  followWblc() {
			ClipboardManager cbm=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Both the label and the copied text are the fixed string shown here; nothing from the
			// page is copied.
			ClipData cd = ClipData.newPlainText("示例钱包", "示例钱包");
			cbm.setPrimaryClip(cd);
			ToastUtil.show(PayActivity.this,"微信公众号已经复制到剪切板");
		}
		@JavascriptInterface
		public void  inviteGuy() {

		}
	}

	WebViewClient webViewClient=new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);  
			return true; 
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mDialog.show();
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			mDialog.dismiss();
			super.onPageFinished(view, url);
		}

		public void onReceivedError(WebView view,
				int errorCode, String description, String failingUrl) {
			mDialog.dismiss();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}  
	};
	// Finishes nothing itself; the screens to close depend on which receivers listen for the
	// "close_activitys" action.
	public void close(){
		Intent intent=new Intent();
		intent.setAction("close_activitys");
		sendBroadcast(intent);
	}
	class ProlongTask extends MyAsyncTask {

		public ProlongTask(Context context) {
			super(context,false,true);
		}

		protected void onBizSuccess(Response resp) {
			// The server reply gives whole minutes, so 15 becomes 900 one-second ticks.
			countdownLen=resp.getDataInt("minutes")*60;
			LogUtil.i("countdownLen="+countdownLen);
			try{
				timer.schedule(task, 1000, 1000);
			}catch(Exception e){
				LogUtil.w("countdownLen"+e.getMessage(),e);
			}
		}
		protected void onBizError(Response resp) {
			// The dialog cannot be dismissed by tapping outside it, so its only exit is the
			// button, which broadcasts close.
			new AlertDialog.Builder(PayActivity.this)
	        .setTitle("提示")
	        .setMessage("订单等待支付超时")
	        .setCancelable(false)
	        .setPositiveButton("我知道了", 
	            new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
			        	close();
					}
	            }).show();
		}

		@Override
		protected String doTask(String... params) {
			// Sends the order's trans_no taken from the launching intent.
			return HttpUtil.postSync(APIConstant.ORDER_PROLONG,
					new Request(mContext,"trans_no",transNo).getParams());
		}
	}
}
