/*
 * Lets a merchant enter a customer's purchase total, shows the discount and the cash to pay under
 * one promotion, and submits the order. The promotion comes in as a JSON string extra and is
 * parsed once in onCreate. The text watcher reads the promotion's type and content on each edit
 * and refreshes the two amount fields. CommitTask posts the typed total with the displayed
 * discount and pay texts. On success it opens MerchantPaySuccessActivity with the returned income
 * and discount totals and closes this screen.
 */
package com.alteto.finance.discount;

import android.app.Activity;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.R;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.LogUtil;
import com.alteto.finance.util.TeslaUtil;
import com.alteto.finance.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class DiscountPayActivity extends Activity implements View.OnClickListener {
	
	private TextView name;
	
	// 消费总金额
	private EditText totalAmount;
	
	// 优惠金额
	private TextView discountAmount;
	
	// 实付现金
	private TextView payAmount;
	
	private TextView shopName;
	
	/**
	 * Parsed promotion, read by both the watcher and CommitTask.
	 */
	private JSONObject json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_pay);
		// Parsed before the watcher is attached, since every edit reads type and content from it.
		json = JSONObject.parseObject(getIntent().getStringExtra("promotion"));
		LogUtil.i(json.toJSONString());
		
		name = (TextView) findViewById(R.id.name);
		name.setText(getIntent().getStringExtra("user_name"));
		
		totalAmount = (EditText) findViewById(R.id.total_amount);
		totalAmount.addTextChangedListener(watcher);
		
		discountAmount = (TextView) findViewById(R.id.discount_amount);
		payAmount = (TextView) findViewById(R.id.pay_amount);
		// Both amounts show 0.00 until the first edit.
		discountAmount.setText("0.00");
		payAmount.setText("0.00");
		
		shopName = (TextView) findViewById(R.id.shop_name);
		shopName.setText(getIntent().getStringExtra("shop_name"));
		
		ImageView back = (ImageView) findViewById(R.id.back_image);
		back.setOnClickListener(this);
		
		Button btn = (Button) findViewById(R.id.commit_btn);
		btn.setOnClickListener(this);
		
	}
	
	// Recomputes discount and pay amount from the promotion rules as the total is typed
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (totalAmount.getText().toString().trim().length() > 0) {
				String type = json.getString("type");
				// A lone "." (the field takes decimals) reads as 0.
				float amount = Float.parseFloat("0" + totalAmount.getText().toString().trim());
				float discount = 0.00f;
				float pay = amount;
				// Here content is the fraction paid. For example, a total of 100 with content 0.8
				// gives discount 20 and pay 80.
				if (type.equals("discount")) {
					float content = json.getFloatValue("content");
					discount = amount * (1-content);
					pay = amount * content;
				}
				else if (type.equals("full")) {
					// Each rule: [lower bound (exclusive), upper bound (inclusive), discount]
					JSONArray ja = json.getJSONArray("content");
					// Every matching rule overwrites the last, so the final match wins. For
					// example, rules [0,100,10] and [100,200,30] with a total of 150 give discount
					// 30 and pay 120. A total outside every range keeps discount 0 and pay equal
					// to the total.
					for (int i=0; i<ja.size(); i++) {
						JSONArray j = ja.getJSONArray(i);
						if (j.getFloat(0) < amount && j.getFloatValue(1) >= amount) {
							discount = j.getFloatValue(2);
							pay = amount - discount;
						}
					}
				}
				else if (type.equals("reduction")) {
					discount = json.getFloatValue("content");
					// The flat reduction applies only when the total is above it. For example, a
					// reduction of 20 on a total of 15 gives discount 0 and pay 15.
					if (amount > discount) {
						pay = amount - discount;
					}
					else {
						discount = 0.00f;
						pay = amount - discount;
					}
				}
				discountAmount.setText(TeslaUtil.formatDAmt(discount));
				payAmount.setText(TeslaUtil.formatDAmt(pay));
			}
			else {
				// Empty or whitespace-only input resets both fields.
				discountAmount.setText("0.00");
				payAmount.setText("0.00");
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
			
		case R.id.commit_btn:
			// Only a zero-length text is refused here.
			if (totalAmount.getText().toString().length() == 0) {
				ToastUtil.show(this, R.string.total_amount_is_null);
				return;
			}
			
			// Uses the constructor that passes true for show.
			CommitTask task = new CommitTask(this, true);
			task.execute();
			break;

		default:
			break;
		}
	}
	
	class CommitTask extends MyAsyncTask {

		public CommitTask(Context context) {
			super(context, false);
		}
		
		public CommitTask(Context context, boolean show) {
			super(context, show, false);
		}

		@Override
		protected String doTask(String... params) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("user_token", getIntent().getStringExtra("user_token"));
			map.put("shop_token", SessionManager.getInstance(DiscountPayActivity.this).getShopToken());
			map.put("promotion_id", json.getString("promotion_id"));
			map.put("amount", totalAmount.getText().toString());
			// Discount and pay are sent as the formatted on-screen texts rather than recomputed,
			// so they match what the merchant saw.
			map.put("discount", discountAmount.getText().toString());
			map.put("pay_amount", payAmount.getText().toString());
			// The address is always sent empty.
			map.put("address", "");
			
			Request request = new Request(mContext, map);
			String url = "https://shop-service.example/api/v1/shops/create_order.json";
			return HttpUtil.postSync(url, request.getParams());
		}

		@Override
		protected void onBizSuccess(Response resp) {
			// The four response totals are forwarded as float extras, then this activity finishes
			// so back does not return to the submitted form.
			Intent intent = new Intent(DiscountPayActivity.this,MerchantPaySuccessActivity.class);
			intent.putExtra("today_income", resp.getDataFloat("today_amount"));
			intent.putExtra("total_income", resp.getDataFloat("total_amount"));
			intent.putExtra("today_discount", resp.getDataFloat("today_discount"));
			intent.putExtra("total_discount", resp.getDataFloat("total_discount"));
			startActivity(intent);
			DiscountPayActivity.this.finish();
		}
		
	}

}
