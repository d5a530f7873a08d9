/*
 * Signs a user in with a mobile number and an SMS code. One button sends the code and starts a
 * per-second countdown on the same button. The other posts the number, the code and the stored
 * address, saves the returned identity into preferences and SessionManager, registers the push
 * alias, and chains a user-info request. UserInfoTask then stores the card, identity and
 * trade-password flags. When the is_cunqian extra is true (its default), it routes to bank
 * binding, to trade-password setup or back; when false it just finishes. The countdown Timer field
 * is shared with onDestroy, which cancels it.
 */
package com.alteto.finance.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alteto.finance.AgreementActivity;
import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.pay.BindBankActivity;
import com.alteto.finance.po.BankInfo;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.Constant;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.LogUtil;
import com.alteto.finance.util.PrefUtil;
import com.alteto.finance.util.StringUtil;
import com.alteto.finance.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText mobile;
	private EditText verificationCode;
	/**
	 * Read once in onCreate from the is_cunqian extra with a default of true; it decides
	 * UserInfoTask's routing and is passed on to the next screen.
	 */
	private boolean isCunqian;
	
	/**
	 * Starts true, so the agreement counts as accepted until the user taps the image; each tap
	 * flips it and swaps the image.
	 */
	private boolean agreementChecked;
	private ImageButton agreementBtn;

	/**
	 * Replaced on each code request and cancelled in onDestroy; recLen is only changed inside the
	 * runOnUiThread block, so reads and writes stay on the UI thread.
	 */
	private Timer timer = null;
	private int recLen = 0;	// 倒计时秒数
	private Button getVerificationCodeBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);

		Button btn = (Button) findViewById(R.id.next_btn);
		btn.setOnClickListener(this);
		getVerificationCodeBtn = (Button) findViewById(R.id.get_verification_code_btn);
		getVerificationCodeBtn.setOnClickListener(this);
		mobile = (EditText) findViewById(R.id.mobile);
		verificationCode = (EditText) findViewById(R.id.verification_code);
		isCunqian = getIntent().getBooleanExtra("is_cunqian", true);
		
		agreementChecked = true;
		agreementBtn = (ImageButton) findViewById(R.id.agreement_image);
		agreementBtn.setOnClickListener(this);
		ImageView back = (ImageView) findViewById(R.id.back_image);
		back.setOnClickListener(this);
		TextView text = (TextView) findViewById(R.id.agreement);
		text.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("注册/登录");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册/登录");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops a running countdown so its task no longer posts view updates for a destroyed
		// activity.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			// The number's emptiness is checked untrimmed, but isMobile and both requests use the
			// trimmed text. The code must be exactly six characters after trimming, and the
			// agreement flag is checked last.
			if (mobile.getText().toString().isEmpty()) {
				ToastUtil.show(RegisterActivity.this, "手机号码不能为空");
			} else if (!StringUtil.isMobile(mobile.getText().toString().trim())) {
				ToastUtil.show(RegisterActivity.this, "手机号码不合法");
			} else if (verificationCode.getText().toString().trim().isEmpty()) {
				ToastUtil.show(RegisterActivity.this, "验证码不能为空");
			} else if (verificationCode.getText().toString().trim().length() != 6) {
				ToastUtil.show(RegisterActivity.this, "验证码必须为6位数字");
			} else if (!agreementChecked) {
				ToastUtil.show(RegisterActivity.this, "必须同意平台服务协议");
			} else {
				RegisterTask task = new RegisterTask(RegisterActivity.this, true);
				task.execute(new String[] {});
			}
			break;
		case R.id.get_verification_code_btn:
			if (mobile.getText().toString().trim().isEmpty()) {
				ToastUtil.show(RegisterActivity.this, "手机号码不能为空");
			} else if (!StringUtil.isMobile(mobile.getText().toString().trim())) {
				ToastUtil.show(RegisterActivity.this, "手机号码不合法");
			} else {
				// recLen is reset and any earlier timer cancelled, so a second tap before the
				// first tick restarts the count instead of running two timers.
				recLen = Constant.COUNT_DOWN;
				if (timer != null) {
					timer.cancel();
				}
		        timer = new Timer(); 
		        // With a start value of 3, the ticks at 1s, 2s and 3s show 2, 1 and 0 with the
		        // button disabled. The tick at 4s takes recLen to -1, cancels the timer and
		        // restores the button. The button stays enabled until the first tick, one second
		        // after the click.
		        timer.schedule(new TimerTask() {
		            public void run() {
		                // java.util.Timer runs its task on its own thread, so both the counter
		                // change and the view updates are posted to the UI thread.
		                runOnUiThread(new Runnable() {
		                    public void run() {		                        
		                    	recLen--;
		                        if (recLen < 0) {
		                        	timer.cancel();
		                        	getVerificationCodeBtn.setEnabled(true);
		                        	getVerificationCodeBtn.setText("获取验证码");
		                        	getVerificationCodeBtn.setBackgroundResource(R.drawable.btn);
		                        } else {
		                        	getVerificationCodeBtn.setEnabled(false);
		                        	getVerificationCodeBtn.setText(recLen + "秒后重新获取");
		                        	getVerificationCodeBtn.setBackgroundResource(R.drawable.btn_light);
		                        }
		                    }
		                });
		            }
		        }, 1000, 1000);
		        
		        // The SMS request starts right after the countdown. CaptchaTask handles only
		        // success, so a failed send leaves the countdown running.
		        CaptchaTask task = new CaptchaTask(RegisterActivity.this, true);
				task.execute(new String[] {});
			}
			break;
		case R.id.agreement_image:
			// The image is chosen from the old state before the flag flips: checked shows right8
			// and becomes unchecked, unchecked shows right3 and becomes checked.
			if (agreementChecked) {
				agreementBtn.setImageResource(R.drawable.right8);
			} else {
				agreementBtn.setImageResource(R.drawable.right3);
			}
			agreementChecked = !agreementChecked;
			break;
		case R.id.agreement:
			Intent intent = new Intent(RegisterActivity.this, AgreementActivity.class);
			intent.putExtra("title_key", "平台服务协议");
			intent.putExtra("url_key", "https://app.example/pmd/agreements/service.html");
			startActivity(intent);
			break;
		case R.id.back_image:
			finish();
			break;
		default:
			break;
		}
	}

	class CaptchaTask extends MyAsyncTask {

		public CaptchaTask(Context context) {
			super(context, false);
		}

		public CaptchaTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			// After a successful send, focus moves to the code field so the user can type the SMS
			// code straight away.
			verificationCode.requestFocus();
			ToastUtil.show(RegisterActivity.this, R.string.send_sms_success);  
		}

		@Override
		protected String doTask(String... params) {
			Map<String, String> pa = new HashMap<String, String>();
			pa.put("mobile_no", mobile.getText().toString().trim());
			pa.put("sms_type", "signin");
			return HttpUtil
					.postSync("https://app.example/api/v1/captchas/send.json",
							new Request(mContext, pa).getParams());
		}

	}
	
	class RegisterTask extends MyAsyncTask {

		public RegisterTask(Context context) {
			super(context, false);
		}

		public RegisterTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}
		
		/**
		 * Message id for alias registration. The no-argument Handler binds to the looper of the
		 * thread that builds the task, which is onClick's UI thread.
		 */
		private static final int MSG_SET_ALIAS = 1001;

	    private final Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	            case MSG_SET_ALIAS:
	                LogUtil.d("Set alias in handler.");
	                // msg.obj carries the alias, which is the cust_no on the first send and the
	                // callback's alias on a retry; tags are passed as null.
	                JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
	                break;
	            default:
	                LogUtil.i("Unhandled msg - " + msg.what);
	            }
	        }
	    };
	    
	    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
                 // Code 0 only logs success. 6002, logged as a timeout, re-queues the same alias
                 // through mHandler after 60,000 ms so setAliasAndTags runs again. Any other code
                 // is logged as an error and not retried.
                 switch (code) {
                 case 0:
                         String logs = "Set tag and alias success";
                         LogUtil.i(logs);
                         break;
                 case 6002:
                         logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                         LogUtil.i(logs);
                         mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                         break;
                 default:
                         logs = "Failed with errorCode = " + code;
                         LogUtil.e(logs);
                 }
			}
		};
		
		@Override
		protected void onBizSuccess(Response resp) {
			// Preferences and SessionManager get the same identity fields, except name, which goes
			// only to preferences.
			PrefUtil.putString(RegisterActivity.this, "user_id", resp.getDataString("user_id"));
			PrefUtil.putString(RegisterActivity.this, "token", resp.getDataString("token"));
			PrefUtil.putString(RegisterActivity.this, "mobile_no", resp.getDataString("mobile_no"));
			PrefUtil.putString(RegisterActivity.this, "name", resp.getDataString("name"));
			PrefUtil.putString(RegisterActivity.this, "cust_no", resp.getDataString("cust_no"));
			PrefUtil.putString(RegisterActivity.this, Constant.PREFS_SHOP_TOKEN, resp.getDataString("shop_token"));
			
			SessionManager session = SessionManager.getInstance(RegisterActivity.this);
			session.setUserId(resp.getDataString("user_id"));
			session.setUserToken(resp.getDataString("token"));
			session.setMobileNo(resp.getDataString("mobile_no"));
			session.setCustNo(resp.getDataString("cust_no"));
			session.setShopToken(resp.getDataString("shop_token"));
			
			// Alias registration goes through mHandler so the first attempt and the delayed 6002
			// retry share one path.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, resp.getDataString("cust_no")));
			
			// UserInfoTask starts only after the sign-in results are stored, and its result
			// decides where the user goes next.
			UserInfoTask task = new UserInfoTask(RegisterActivity.this, true);
			task.execute(new String[] {});
		}

		@Override
		protected String doTask(String... params) {
			Map<String, String> pa = new HashMap<String, String>();
			pa.put("mobile_no", mobile.getText().toString().trim());
			pa.put("captcha", verificationCode.getText().toString().trim());
			// The address comes from SessionManager as JSON text; getAddressJson must return an
			// object, or the toJSONString call throws a NullPointerException.
			pa.put("address", SessionManager.getInstance(RegisterActivity.this).getAddressJson().toJSONString()); 
			return HttpUtil.postSync("https://app.example/api/v1/users/sign_in.json", new Request(mContext, pa).getParams());
		}
	}
	
	class UserInfoTask extends MyAsyncTask {
		
		public UserInfoTask(Context context) {
			super(context, false);
		}

		public UserInfoTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}
	
		@Override
		protected void onBizSuccess(Response resp) {
			LogUtil.i("UserInfoTask");
			// The share address, the masked name, ID and card numbers, the bank name and the three
			// flags are each stored both in preferences and on the session. The masked identity
			// fields are also bundled into one BankInfo.
			String shareUrl = resp.getDataString("share_uri");
			SessionManager session = SessionManager.getInstance(RegisterActivity.this);
			session.setShareUrl(shareUrl);
			PrefUtil.putString(RegisterActivity.this, Constant.PREFS_SHARE_URL, shareUrl);
			PrefUtil.putString(RegisterActivity.this, Constant.PREFS_CERT_NAME, resp.getDataString("mask_cert_name"));
			PrefUtil.putString(RegisterActivity.this, Constant.PREFS_CERT_ID_NO, resp.getDataString("mask_cert_no"));
			PrefUtil.putString(RegisterActivity.this, Constant.PREFS_BANK_NO, resp.getDataString("mask_card_no"));
			PrefUtil.putString(RegisterActivity.this, Constant.PREFS_BANK_NAME, resp.getDataString("bank_name"));
			PrefUtil.putBoolean(RegisterActivity.this, Constant.PREFS_HAS_CARD, resp.getDataBoolean("has_card"));
			PrefUtil.putBoolean(RegisterActivity.this, Constant.PREFS_HAS_TRADE_PWD, resp.getDataBoolean("has_trade_pwd"));
			PrefUtil.putBoolean(RegisterActivity.this, Constant.PREFS_HAS_WBLC, resp.getDataBoolean("has_wblc"));
			
			BankInfo bankInfo = new BankInfo();
	    	bankInfo.setName(resp.getDataString("mask_cert_name"));
	    	bankInfo.setIdCard(resp.getDataString("mask_cert_no"));
	    	bankInfo.setBankNo(resp.getDataString("mask_card_no"));
	    	bankInfo.setBankName(resp.getDataString("bank_name"));
			
	    	session.setBankInfo(bankInfo);
			session.setHasCard(resp.getDataBoolean("has_card"));
			session.setHasTradePwd(resp.getDataBoolean("has_trade_pwd"));
			session.setHasWblc(resp.getDataBoolean("has_wblc"));
			// With isCunqian true: no card opens BindBankActivity with the flag and this intent's
			// amount extra; a card plus a trade password finishes; a card without a trade password
			// opens SetPasswordActivity with is_cunqian. The two startActivity branches leave this
			// activity on the back stack, while finish removes it.
			if (isCunqian) {
				if (!session.isHasCard()) {
					Intent intent = new Intent(RegisterActivity.this, BindBankActivity.class);
					intent.putExtra(BindBankActivity.CUNQIAN_FLAG, isCunqian);
					if (isCunqian) {
						intent.putExtra("amount", getIntent().getStringExtra("amount"));
					}
					startActivity(intent);
				} else if (session.isHasTradePwd()){
					finish();
				} else {
					Intent intent = new Intent(RegisterActivity.this, SetPasswordActivity.class);
					intent.putExtra("is_cunqian", isCunqian);
					startActivity(intent);
				}
			} else {
				finish();
			}
		}
	
		@Override
		protected String doTask(String... params) {
			// Sends no form fields of its own; the body is only what Request builds from the
			// context.
			return HttpUtil
					.postSync("https://app.example/api/v1/users/get_userinfo.json",
							new Request(mContext).getParams());
		}
	
	}
}
