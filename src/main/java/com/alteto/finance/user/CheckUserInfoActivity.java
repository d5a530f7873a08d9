/*
 * Collects a real name, an ID-card number and a bank-card number, and checks them on the device in
 * a fixed order. Only when every check passes does it post them to the first step of the forgotten
 * trade-password flow. A success opens SetPasswordActivity with type 2 and the server's bounce
 * value. The fields bound in onCreate are read both by onClick's checks and later by
 * ForgetPwdTask.doTask, and onResume/onPause bracket the page for the analytics agent.
 */
package com.alteto.finance.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.EncryptUtil;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.IDCardUtil;
import com.alteto.finance.util.StringUtil;
import com.alteto.finance.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class CheckUserInfoActivity extends BaseActivity implements View.OnClickListener {
	private EditText name;
	private EditText idNo;
	private EditText bankNo;

	public class CustomTextWatcher implements TextWatcher {

		public CustomTextWatcher() {
		}

		public CustomTextWatcher(EditText e) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_user_info);
		name = (EditText) findViewById(R.id.real_name);
		idNo = (EditText) findViewById(R.id.id_no);
		bankNo = (EditText) findViewById(R.id.bank_no);

		Button btn = (Button) findViewById(R.id.next_btn);
		btn.setOnClickListener(this);
		ImageView back = (ImageView) findViewById(R.id.back_image);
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
		// The checks run top to bottom and stop at the first failure, each showing one toast. The
		// name and ID number are trimmed before checking; the bank number is checked as typed.
		if (v.getId() == R.id.next_btn) {
			if (name.getText().toString().trim().isEmpty()) {
				ToastUtil.show(CheckUserInfoActivity.this, "姓名不能为空");
			} else if (idNo.getText().toString().trim().isEmpty()) {
				ToastUtil.show(CheckUserInfoActivity.this, "身份证号码不能为空");
			} else if (!"".equals(IDCardUtil.IDCardValidate(idNo.getText().toString().trim()))) {
				ToastUtil.show(CheckUserInfoActivity.this, "身份证号码不合法");
			} else if (bankNo.getText().toString().isEmpty()) {
				ToastUtil.show(CheckUserInfoActivity.this, R.string.bank_no_is_blank);
			} else {
				// 银行卡号验证
				String result = StringUtil.luhmCheck(bankNo.getText().toString());
				if (!Boolean.parseBoolean(result)) {
					ToastUtil.show(CheckUserInfoActivity.this, result);
				} else {
					// Passing true picks the two-argument constructor, which forwards showProgress
					// and adds false as MyAsyncTask's third argument.
					ForgetPwdTask task = new ForgetPwdTask(CheckUserInfoActivity.this, true);
					task.execute(new String[] {});
				}
			}

		} else if (v.getId() == R.id.back_image) {
			finish();
		}
	}

	class ForgetPwdTask extends MyAsyncTask {

		public ForgetPwdTask(Context context) {
			super(context, false);
		}

		public ForgetPwdTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			// Type 2 tells this entry apart from InputOldPwdActivity's type 1, and bounce carries
			// this step's server value into SetPasswordActivity.
			Intent intent = new Intent(CheckUserInfoActivity.this, SetPasswordActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("bounce", resp.getDataString("bounce"));
			startActivity(intent);
		}

		@Override
		protected String doTask(String... params) {
			// The name goes as typed, while the ID and card numbers go through
			// EncryptUtil.toURLEncoded. None of the three is trimmed here, unlike the checks in
			// onClick.
			Map<String, String> pa = new HashMap<String, String>();
			pa.put("cert_name", name.getText().toString());
			pa.put("cert_no", EncryptUtil.toURLEncoded(idNo.getText().toString()));
			pa.put("card_no", EncryptUtil.toURLEncoded(bankNo.getText().toString()));
			return HttpUtil.postSync("https://app.example/api/v1/users/forget_trade_pwd_step1.json", new Request(mContext, pa).getParams());
		}

	}

}
