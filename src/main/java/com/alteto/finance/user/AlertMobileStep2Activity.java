/*
 * Second step of changing the mobile number: the user requests an SMS code for a new number, then
 * submits the number, the code and the "bounce" value from step one. Requesting a code checks the
 * number, starts a countdown on a Timer that ticks each second and disables the request button,
 * and runs CaptchaTask. The next button runs AlertMobileTask, whose success stores the new number
 * in preferences and in the session and opens the success screen. The timer field is shared by
 * onClick, the tick callback and onDestroy.
 */
package com.alteto.finance.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.Constant;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.PrefUtil;
import com.alteto.finance.util.StringUtil;
import com.alteto.finance.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AlertMobileStep2Activity extends BaseActivity implements View.OnClickListener {
	private TextView getVerificationCodeBtn;
	private TextView mobile;
	private TextView verificationCode;
	
	/**
	 * This value is passed unchanged from the previous screen's reply into the step-two request.
	 */
	private String bounce;

	Timer timer = null;
	/**
	 * Seconds left on the countdown; it is changed only on the UI thread through runOnUiThread.
	 */
	private int recLen = 0; 
	 @Override 
	 protected void onCreate(Bundle savedInstanceState) { 
	     super.onCreate(savedInstanceState); 
	     setContentView(R.layout.activity_alert_mobile_step2); 
	     
	     bounce = getIntent().getStringExtra("bounce");
	     
	     Button btn = (Button)findViewById(R.id.next_btn);
		 btn.setOnClickListener(this);
		 
		 getVerificationCodeBtn = (Button)findViewById(R.id.get_verification_code_btn);
		 getVerificationCodeBtn.setOnClickListener(this);
		 
		 mobile = (EditText)findViewById(R.id.mobile);
		 
		 verificationCode = (EditText)findViewById(R.id.verification_code);
		 
		 ImageView back = (ImageView)findViewById(R.id.back_image);
		 back.setOnClickListener(this);
	 }

	 @Override
	 public void onResume() {
	     super.onResume();
	     MobclickAgent.onPageStart("修改手机号");
	     MobclickAgent.onResume(this);
	 }
	 
	 @Override
	 public void onPause() {
	     super.onPause();
	     MobclickAgent.onPageEnd("修改手机号");
	     MobclickAgent.onPause(this);
	 }

	 @Override
	 protected void onDestroy() {
	     // Stops pending ticks so they no longer post updates to this activity's views after it is
	     // destroyed.
	     if (timer != null) {
	         timer.cancel();
	     }
	     super.onDestroy();
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
			
		case R.id.next_btn:
			
			// Submits whatever is in the fields; the server reply decides success, and its message
			// is toasted on failure.
			AlertMobileTask task = new AlertMobileTask(this, true);
        	task.execute();
			
			break;

		case R.id.get_verification_code_btn:
			
			if (mobile.getText().toString().trim().length() == 0) {
				ToastUtil.show(this, "手机号码不能为空");
				break;
			} else if (!StringUtil.isMobile(mobile.getText().toString().trim())) {
				ToastUtil.show(this, "手机号码不合法");
				break;
			}
			
			// 60秒倒计时, 期间按钮不可用
			recLen = Constant.COUNT_DOWN;
			// Cancelling any earlier timer keeps a single countdown running; two live timers would
			// each decrement recLen every second.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// The first tick comes after one second, then one follows every second. With recLen
			// starting at COUNT_DOWN = N, the ticks show N-1 down to 0, and the tick that reaches
			// -1 cancels the timer and restores the button's text and background.
			timer.schedule(new TimerTask() {
	    		@Override
	    		public void run() {	
	    			runOnUiThread(new Runnable() {
	    				public void run() {
	    					recLen--; 
	    					if(recLen < 0) {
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
			
			// The code request starts together with the countdown, and the countdown runs whether
			// or not the request succeeds.
			CaptchaTask task1 = new CaptchaTask(this, true);
        	task1.execute();
        	
        	break;
		}
	}
	
	 class AlertMobileTask extends MyAsyncTask {

			public AlertMobileTask(Context context) {
				super(context, false);
			}
			
			public AlertMobileTask(Context context, boolean showProgress) {
				super(context, showProgress, false);
			}
		
			@Override
			protected void onBizSuccess(Response resp) {
				
				// The same returned mobile number is written both to the "mobile_no" preference
				// and to the session.
				PrefUtil.putString(AlertMobileStep2Activity.this, "mobile_no", resp.getDataString("mobile_no"));
				SessionManager sessionManager = SessionManager.getInstance(AlertMobileStep2Activity.this);
				sessionManager.setMobileNo(resp.getDataString("mobile_no"));
				
				Intent intent = new Intent(AlertMobileStep2Activity.this, AlertMobileSuccessActivity.class); 
	            startActivity(intent);
				
			}
		
			@Override
			protected String doTask(String... params) {
				
				Map<String, String> pa = new HashMap<String, String>();
				pa.put("mobile_no", mobile.getText().toString());
				pa.put("captcha", verificationCode.getText().toString());
				// bounce is null if the previous screen sent no such extra.
				pa.put("bounce", bounce);
				
				return HttpUtil.postSync(APIConstant.CHANGE_MOBILE_STEP2,
						new Request(mContext, pa).getParams());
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
				
				ToastUtil.show(AlertMobileStep2Activity.this, R.string.send_sms_success);
			}
		
			@Override
			protected String doTask(String... params) {
				
				Map<String, String> pa = new HashMap<String, String>();
				pa.put("mobile_no", mobile.getText().toString());
				pa.put("sms_type", "change_mobile");// 修改手机号
				
				return HttpUtil.postSync(APIConstant.CAPTCHA,
						new Request(mContext, pa).getParams());
			}
		}
}
