/*
 * Shows four payment totals passed in as float extras on the launching Intent, each formatted by
 * TeslaUtil.formatAmt, and closes when the close button is pressed.
 */
package com.alteto.finance.discount;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alteto.finance.R;
import com.alteto.finance.util.TeslaUtil;

public class MerchantPaySuccessActivity extends Activity implements View.OnClickListener {
	
	private TextView todayIncome,totalIncome,totalDiscount,todayDiscount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_pay_success);
		
		Button closeBtn = (Button) findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(this);
		
		todayIncome = (TextView) findViewById(R.id.today_income);
		totalIncome = (TextView) findViewById(R.id.total_income);
		todayDiscount = (TextView) findViewById(R.id.today_discount);
		totalDiscount = (TextView) findViewById(R.id.total_discount);
		
		todayIncome.setText(getValue("today_income"));
		totalIncome.setText(getValue("total_income"));
		todayDiscount.setText(getValue("today_discount"));
		totalDiscount.setText(getValue("total_discount"));

	}
	
	/**
	 * A missing extra reads as 0, so an absent total shows as a formatted zero rather than causing
	 * an error.
	 */
	private String getValue(String key) {
		float value = getIntent().getFloatExtra(key, 0);
		return TeslaUtil.formatAmt(value);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.merchant_pay_success, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any further action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
		// Both ids end the activity the same way.
		case R.id.close_btn:
			finish();
			break;
		}
	}
}
