/*
 * Result screen shown after the mobile number was changed, with a single OK button. onResume and
 * onPause log the visit to Umeng under one page name. Tapping OK only broadcasts the
 * close_activitys action and does not call finish, leaving the closing to the receivers of that
 * action.
 */
package com.alteto.finance.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Result screen after the mobile number was changed.
 */
public class AlertMobileSuccessActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_mobile_success);

		Button btn = (Button) findViewById(R.id.ok_btn);
		// The OK button is the only view wired to onClick.
		btn.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("修改手机号成功");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改手机号成功");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Every open BaseActivity closes: this screen, both change-mobile steps and the account page.
		Intent intent = new Intent();
		intent.setAction("close_activitys");
		sendBroadcast(intent);
	}
}
