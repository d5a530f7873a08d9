/*
 * Displays a payment failure from intent extras, with Umeng timing under "支付失败" while visible.
 * Missing extras leave the texts empty. The close button only finishes this screen; as a
 * BaseActivity, it also closes on the "close_activitys" broadcast.
 */
package com.alteto.finance.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the "err_title" and "err_msg" extras the pay page reported.
 */
public class PayFailureActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_failure);

		TextView errTitle = (TextView) findViewById(R.id.err_title);
		errTitle.setText(getIntent().getStringExtra("err_title"));
		TextView errMsg = (TextView) findViewById(R.id.err_msg);
		errMsg.setText(getIntent().getStringExtra("err_msg"));

		Button closeBtn = (Button) findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("支付失败");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("支付失败");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
