/*
 * Lets the user confirm a withdrawal of the amount passed in the intent to the bank card held in
 * the session by entering a six-digit trade password. The input field's text length drives six
 * ImageViews, one shown per entered character. Submitting checks that the trimmed input is
 * non-empty and exactly six characters, then WithdrawTask encodes the password and posts it;
 * success shows a toast and finishes, a business error clears the input and the dots. The
 * forgot-password link opens CheckUserInfoActivity.
 */
package com.alteto.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteto.finance.po.BankInfo;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.user.CheckUserInfoActivity;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.TeslaUtil;
import com.alteto.finance.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key for the float amount; a missing value is shown as 0.0.
	 */
	public static final String AMOUNT_VALUE = "amount_value";
	private TextView amount;
	private TextView bankInfo;
	/**
	 * Six dot views in order; index i is visible when at least i+1 characters are entered.
	 */
	private ArrayList<ImageView> imageList = new ArrayList<ImageView>();
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		amount = (TextView) findViewById(R.id.amount);
		amount.setText(getIntent().getFloatExtra(AMOUNT_VALUE, 0) + "");
		bankInfo = (TextView) findViewById(R.id.bank_info);
		BankInfo bank = SessionManager.getInstance(this).getBankInfo();
		// The bank name and number come from the session and are joined with two spaces.
		bankInfo.setText(bank.getBankName() + "  " + bank.getBankNo());
		ImageView image1 = (ImageView) findViewById(R.id.password_image_1);
		imageList.add(image1);
		ImageView image2 = (ImageView) findViewById(R.id.password_image_2);
		imageList.add(image2);
		ImageView image3 = (ImageView) findViewById(R.id.password_image_3);
		imageList.add(image3);
		ImageView image4 = (ImageView) findViewById(R.id.password_image_4);
		imageList.add(image4);
		ImageView image5 = (ImageView) findViewById(R.id.password_image_5);
		imageList.add(image5);
		ImageView image6 = (ImageView) findViewById(R.id.password_image_6);
		imageList.add(image6);
		password = (EditText) findViewById(R.id.input_password);
		password.addTextChangedListener(textWatcher);
		ImageView back = (ImageView) findViewById(R.id.back_image);
		back.setOnClickListener(this);
		Button btn = (Button) findViewById(R.id.commit_btn);
		btn.setOnClickListener(this);
		TextView forgetPwd = (TextView) findViewById(R.id.forget_password);
		forgetPwd.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("提现");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("提现");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.commit_btn:
			// Lengths are taken from the trimmed text, so " 123456 " trims to 6 and passes.
			if (null != password.getText()
					&& 0 != password.getText().toString().trim().length()) {
				// Any length other than six, e.g. 5 or 7, shows the six-digit message and sends
				// nothing.
				if (6 != password.getText().toString().trim().length()) {
					ToastUtil.show(this,"密码必须为6位数字");
				} else {
					WithdrawTask withdrawTask = new WithdrawTask(this);
					withdrawTask.execute();
				}
			} else {
				ToastUtil.show(this,"密码不能为空！");
			}
			break;
		case R.id.forget_password:
			Intent forgetIntent =new Intent(this, CheckUserInfoActivity.class);
			startActivity(forgetIntent);

			break;
		}
	}

	// Shows one dot per entered password digit
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: 3 characters show dots 0 to 2 and hide 3 to 5; a seventh character changes
			// nothing since only indices 0 to 5 are touched.
			int count = password.getText().toString().length();
			for (int i = 0; i < 6; i++) {
				if (i < count) {
					imageList.get(i).setVisibility(View.VISIBLE);
				} else {
					imageList.get(i).setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	class WithdrawTask extends MyAsyncTask {
		public WithdrawTask(Context ctx) {
			super(ctx, false);
		}

		public WithdrawTask(Context ctx, boolean showProgress) {
			super(ctx, showProgress, false);
		}

		@Override
		protected String doTask(String... params) {
			// The password is read from the field when the task runs and sent only in its encoded
			// form as trade_pwd.
			String tradePwd = TeslaUtil.encodePwd(password.getText().toString());
			return HttpUtil.postSync(
					APIConstant.WITHDRAW_v2,
					new Request(mContext, "trade_pwd", tradePwd).getParams());
		}

		@Override
		protected void onBizSuccess(Response resp) {
			ToastUtil.show(WithdrawActivity.this, "提现成功！");
			// Closing the screen after the success toast prevents a second submission from the
			// same form.
			finish();
		}
		
		@Override
		protected void onBizError(Response resp) {
			// On a business error the entry is reset so the user types the full password again.
			clearPassword();
		}

	}
	
	private void clearPassword() {
		// Clearing the text also fires afterTextChanged; the loop below hides all six dots
		// directly as well.
		password.setText("");
		for (int i = 0; i < 6; i++) {
			imageList.get(i).setVisibility(View.INVISIBLE);
		}
	}
}
