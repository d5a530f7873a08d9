/*
 * First step of changing the bound mobile number. The user enters a real name, an ID number and,
 * only when the session records a trade password, that password. onClick checks the fields in
 * order and toasts the first rule that fails. If every check passes, it runs CheckUserInfoTask,
 * whose success opens AlertMobileStep2Activity with the server's "bounce" value for the next step.
 * Page start and end are reported to analytics in onResume and onPause.
 */
package com.alteto.finance.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.EncryptUtil;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.IDCardUtil;
import com.alteto.finance.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class AlertMobileActivity extends BaseActivity implements View.OnClickListener {
	private EditText name;
	private EditText idNo;
	private EditText password;
	private LinearLayout pwdLayout;
	
 @Override 
	 protected void onCreate(Bundle savedInstanceState) { 
	     super.onCreate(savedInstanceState); 
	     setContentView(R.layout.activity_alert_mobile); 
	     
	     name = (EditText)findViewById(R.id.real_name);
		 idNo = (EditText)findViewById(R.id.id_no);
		 password = (EditText)findViewById(R.id.trade_password);
		 pwdLayout = (LinearLayout)findViewById(R.id.trade_pwd_layout);
	     // The password row's visibility comes from the same session flag that onClick and doTask
	     // check, so the row and the request stay consistent.
	     if (SessionManager.getInstance(this).isHasTradePwd()) {
			pwdLayout.setVisibility(View.VISIBLE);
		 } else {
			pwdLayout.setVisibility(View.GONE);
		 }
		 
		 Button btn = (Button)findViewById(R.id.next_btn);
		 btn.setOnClickListener(this);
		 
		 ImageView back = (ImageView)findViewById(R.id.back_image);
		 back.setOnClickListener(this);
	 }

	 @Override
	 public void onResume() {
	     super.onResume();
	     MobclickAgent.onPageStart("验证信息");
	     MobclickAgent.onResume(this);
	 }
	 
	 @Override
	 public void onPause() {
	     super.onPause();
	     MobclickAgent.onPageEnd("验证信息");
	     MobclickAgent.onPause(this);
	 }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next_btn ) {
			// 交易密码只在已设置时才需要输入
			boolean needPwd = SessionManager.getInstance(this).isHasTradePwd();
			if (name.getText().toString().trim().isEmpty()) {
				ToastUtil.show(this, "姓名不能为空");
				
			} else if (idNo.getText().toString().trim().isEmpty()) {
				ToastUtil.show(this, "身份证号码不能为空");
				
			}else if (!"".equals(IDCardUtil.IDCardValidate(idNo.getText().toString().trim()))) {
				ToastUtil.show(this, "身份证号码不合法");
				
			} else if (needPwd && password.getText().toString().isEmpty()) {
				ToastUtil.show(this, R.string.password_is_blank);
				
			} else if (needPwd && password.getText().toString().length() != 6) {
				ToastUtil.show(this, "密码必须为6位数字");
				
			} else {
				
				// The task shows a progress dialog and, on a failing reply, toasts the server's
				// message.
				CheckUserInfoTask task = new CheckUserInfoTask(this, true);
	        	task.execute();
	        	
			}
			
		} else if (v.getId() == R.id.back_image ) {
			finish();
		}
	}
	
	/**
	 * This is an inner class so that doTask can read the activity's input fields and onBizSuccess
	 * can start the next activity.
	 */
	class CheckUserInfoTask extends MyAsyncTask {

		public CheckUserInfoTask(Context context) {
			super(context, false);
		}
		
		public CheckUserInfoTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			
			Intent intent = new Intent(AlertMobileActivity.this, AlertMobileStep2Activity.class);
			intent.putExtra("bounce", resp.getDataString("bounce"));
            startActivity(intent);
			
		}

		@Override
		protected String doTask(String... params) {
			Map<String, String> pa = new HashMap<String, String>();
			pa.put("cert_name", name.getText().toString());
			// The ID number and password go through EncryptUtil.toURLEncoded, while the name is
			// sent as typed. Request then adds the "z_" prefix and the user id and token.
			pa.put("cert_no", EncryptUtil.toURLEncoded(idNo.getText().toString()));
			if (SessionManager.getInstance(AlertMobileActivity.this).isHasTradePwd()) {
				pa.put("trade_pwd", EncryptUtil.toURLEncoded(password.getText().toString()));
			}
			
			// This is a blocking post inside doInBackground; any exception it throws is caught
			// there and shown as the generic error toast.
			return HttpUtil.postSync(APIConstant.CHANGE_MOBILE_STEP1,
					new Request(mContext, pa).getParams());
		}
	}
}
