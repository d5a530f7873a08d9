/*
 * Asks for the current six-digit trade password through one EditText whose length is mirrored by
 * six dot images, then posts it to the first step of the trade-password change. On success it
 * opens SetPasswordActivity with type 1 and the server's bounce value; on a business error it
 * clears the entry. imageList is filled in onCreate in order 1 to 6, and both clearPassword and
 * the text watcher index it up to 5, so it must hold six images before either runs.
 */
package com.alteto.finance.user;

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
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.EncryptUtil;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.ImmUtil;
import com.alteto.finance.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InputOldPwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText password;
	
	/**
	 * Position i holds the dot for the (i+1)-th character, so the order of adds in onCreate fixes
	 * which dot lights first.
	 */
	private ArrayList<ImageView> imageList = new ArrayList<ImageView>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_input_old_pwd);

		password = (EditText) findViewById(R.id.input_password);
		password.addTextChangedListener(textWatcher);
		ImmUtil.showSoftInput(this, password);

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

		Button btn = (Button) findViewById(R.id.next_btn);
		btn.setOnClickListener(this);
		ImageView back = (ImageView) findViewById(R.id.back_image);
		back.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing on every resume means that returning from SetPasswordActivity or from the
		// background always starts with an empty entry and all dots hidden.
		clearPassword();
		MobclickAgent.onPageStart("输入旧密码");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("输入旧密码");
		MobclickAgent.onPause(this);
	}

	private void clearPassword() {
		password.setText("");
		// The fixed bound of 6 relies on onCreate having added exactly six images.
		for (int i = 0; i < 6; i++) {
			imageList.get(i).setVisibility(View.INVISIBLE);
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {}
		
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
		
		// Recounts the whole text instead of using the change delta. With 4 characters, images 0
		// to 3 show and 4 to 5 hide; at six or more characters all six show.
		public void afterTextChanged(Editable s) {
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
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next_btn) {
			// EditText.length() counts the current characters, so only the length is checked and
			// any entry of six or more goes to the server.
			if (password.length() < 6 ) {
				ToastUtil.show(InputOldPwdActivity.this, "密码必须为六位数字");
			} else {
				UpdateTradePwdTask task = new UpdateTradePwdTask(InputOldPwdActivity.this, true);
				task.execute(new String[] {});
			}
		} else if (v.getId() == R.id.back_image) {
			finish();
		}
	}

	class UpdateTradePwdTask extends MyAsyncTask {

		public UpdateTradePwdTask(Context context) {
			super(context, false);
		}

		public UpdateTradePwdTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			Intent intent = new Intent(InputOldPwdActivity.this, SetPasswordActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("bounce", resp.getDataString("bounce"));
			startActivity(intent);
		}

		@Override
		protected void onBizError(Response resp) {
			// A rejected password empties the field and hides all dots, so the user retypes from
			// scratch.
			clearPassword();
		}

		@Override
		protected String doTask(String... params) {
			Map<String, String> pa = new HashMap<String, String>();
			// Only the URL-encoded password is sent as a field; Request adds whatever it builds
			// from the context.
			pa.put("trade_pwd", EncryptUtil.toURLEncoded(password.getText().toString()));
			return HttpUtil
					.postSync("https://app.example/api/v1/users/change_trade_pwd_step1.json", new Request(
							mContext, pa).getParams());
		}

	}

}
