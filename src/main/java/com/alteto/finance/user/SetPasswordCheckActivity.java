/*
 * Second screen of the payment-password flow: the user types the password again, and pressing OK
 * compares it with the value passed in under PASSWORD. On a match, SetPasswordTask posts it to an
 * endpoint chosen by type. Its onBizSuccess stores the password in preferences and in
 * SessionManager. Then, if is_cunqian is set, it broadcasts create_order and close_activitys;
 * otherwise it opens AlertPwdSuccessActivity. A mismatch shows a message and clears the entry.
 */
package com.alteto.finance.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.Constant;
import com.alteto.finance.util.EncryptUtil;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.PrefUtil;
import com.alteto.finance.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SetPasswordCheckActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText password;
	private ArrayList<ImageView> imageList = new ArrayList<ImageView>();
	/**
	 * Intent extra key shared with SetPasswordActivity, which stores the first entry under it.
	 */
	public static final String PASSWORD = "PASSWORD_KEY";
	/**
	 * First entry from the previous screen; both the comparison in onClick and the values saved in
	 * onBizSuccess use it.
	 */
	private String passwordValue;
	private boolean isCunqian;
	private int type;
	private String bounce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_password_check);

		type = getIntent().getIntExtra("type", 0);
		if (type > 0) {
			bounce = getIntent().getStringExtra("bounce");
		}
		passwordValue = getIntent().getStringExtra(PASSWORD);
		password = (EditText) findViewById(R.id.input_password);
		password.addTextChangedListener(textWatcher);
		isCunqian = getIntent().getBooleanExtra("is_cunqian", false);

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

		Button btn = (Button) findViewById(R.id.ok_btn);
		btn.setOnClickListener(this);

		ImageView back = (ImageView) findViewById(R.id.back_image);
		back.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("重复支付密码");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("重复支付密码");
		MobclickAgent.onPause(this);
	}

	private void clearPassword() {
		password.setText("");
		for (int i = 0; i < 6; i++) {
			imageList.get(i).setVisibility(View.INVISIBLE);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok_btn) {
			// Checks run in order: empty input first, then a mismatch with the first entry; only
			// an exact match starts the task, with true passed as showProgress.
			if (password.getText().toString().isEmpty()) {
				ToastUtil.show(this, R.string.password_is_blank);
			} else if (!password.getText().toString().equals(passwordValue)) {
				ToastUtil.show(this, R.string.password_unequal);
				// Blanks the field and hides all six indicators, so the user re-enters from the
				// start.
				clearPassword();
			} else {
				SetPasswordTask task = new SetPasswordTask(this, true);
				task.execute();
			}
		} else if (v.getId() == R.id.back_image) {
			finish();
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only updates the indicators; unlike the first screen, reaching six characters does
			// not submit, only the OK button does.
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

	/**
	 * doTask builds and posts the request through MyAsyncTask, and onBizSuccess reacts to a
	 * successful reply; both read the activity's fields directly.
	 */
	class SetPasswordTask extends MyAsyncTask {

		public SetPasswordTask(Context context) {
			super(context, false);
		}

		public SetPasswordTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			// Preferences get the URL-encoded form under tradePassword while the session gets the
			// raw value; then the session and preferences are both marked as having a trade
			// password.
			PrefUtil.putString(SetPasswordCheckActivity.this, "tradePassword",
					EncryptUtil.toURLEncoded(passwordValue));
			SessionManager session = SessionManager
					.getInstance(SetPasswordCheckActivity.this);
			session.setTradePassword(passwordValue);
			session.setHasTradePwd(true);
			PrefUtil.putBoolean(SetPasswordCheckActivity.this, Constant.PREFS_HAS_TRADE_PWD, true);
			// With is_cunqian set, it broadcasts create_order and then close() broadcasts
			// close_activitys and finishes; otherwise the success screen opens with type, and this
			// activity is not finished here.
			if (isCunqian) {
				Intent mIntent = new Intent("create_order");
				sendBroadcast(mIntent);
				close();
			} else {
				Intent intent = new Intent(SetPasswordCheckActivity.this,
						AlertPwdSuccessActivity.class);
				intent.putExtra("success", true);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		}

		@Override
		protected String doTask(String... params) {
			Map<String, String> pa = new HashMap<String, String>();
			// Sends the field's current text, URL-encoded; onClick starts the task only when that
			// text equals passwordValue.
			pa.put("trade_pwd", EncryptUtil.toURLEncoded(password.getText()
					.toString()));
			// bounce is sent only for a positive type, matching how onCreate read it.
			if (type > 0) {
				pa.put("bounce", bounce);
			}
			Request req = new Request(mContext, pa);

			String url;
			// type 1 and type 2 choose two different step-two endpoints; 0 or any other value
			// chooses the endpoint that sets the password.
			if (type == 1) {
				url = "https://api.example/api/v1/users/change_trade_pwd_step2.json";
			} else if (type == 2) {
				url = "https://api.example/api/v1/users/forget_trade_pwd_step2.json";
			} else {
				url = "https://api.example/api/v1/users/set_trade_pwd.json";
			}
			return HttpUtil.postSync(url, req.getParams());
		}
	}

	/**
	 * Broadcasts close_activitys before finishing this activity; how other screens react depends
	 * on their own receivers.
	 */
	public void close() {
		Intent intent = new Intent();
		intent.setAction("close_activitys");
		this.sendBroadcast(intent);
		finish();
	}
}
