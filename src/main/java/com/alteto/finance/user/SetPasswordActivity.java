/*
 * First screen of a two-step flow for choosing a six-character payment password. Each typed
 * character lights one of six indicator images, and a sixth character starts
 * SetPasswordCheckActivity with the entered value. The type, bounce and is_cunqian extras from the
 * launching intent are passed on unchanged, because the confirmation screen uses them to pick its
 * request and what happens after success. onResume clears the field, so coming back from the
 * confirmation screen starts entry over.
 */
package com.alteto.finance.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText password;
	/**
	 * Filled in onCreate in display order, so index i is the indicator for character i+1;
	 * clearPassword and the watcher both index 0 to 5 and need all six present.
	 */
	private ArrayList<ImageView> imageList = new ArrayList<ImageView>();
	private boolean isCunqian;
	/**
	 * Defaults to 0 when the extra is absent; bounce is read and passed on only when type is
	 * positive.
	 */
	private int type;
	private String bounce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_password);

		type = getIntent().getIntExtra("type", 0);
		if (type > 0) {
			bounce = getIntent().getStringExtra("bounce");
		}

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

		ImageView back = (ImageView) findViewById(R.id.back_image);
		back.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置支付密码");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("设置支付密码");
		MobclickAgent.onResume(this);
		// Clearing the field also fires the watcher with length 0, which hides every indicator and
		// does not start the next screen.
		clearPassword();
	}

	private void clearPassword() {
		password.setText("");
		for (int i = 0; i < 6; i++) {
			imageList.get(i).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_image) {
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
			// Example: after three characters count is 3, so indicators 0 to 2 are shown and 3 to
			// 5 are hidden.
			int count = password.getText().toString().length();
			for (int i = 0; i < 6; i++) {
				if (i < count) {
					imageList.get(i).setVisibility(View.VISIBLE);
				} else {
					imageList.get(i).setVisibility(View.INVISIBLE);
				}
			}
			// Only a length of exactly six starts the confirmation screen; shorter input just
			// updates the indicators.
			if (count == 6) {
				Intent intent = new Intent(SetPasswordActivity.this,
						SetPasswordCheckActivity.class);
				intent.putExtra("type", type);
				if (type > 0) {
					intent.putExtra("bounce", bounce);
				}
				intent.putExtra("is_cunqian", isCunqian);
				intent.putExtra(SetPasswordCheckActivity.PASSWORD, password
						.getText().toString());
				startActivity(intent);
			}
		}
	};
}
