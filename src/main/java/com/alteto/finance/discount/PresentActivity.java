/*
 * Shows a promotion and lets the shop submit it as an order. The promotion arrives as a JSON
 * string extra, alongside user and shop name extras. onCreate parses the promotion into json and
 * fills the views. The commit button starts CommitTask, which posts the user token from the
 * intent, the shop token from the session and the promotion id, with every money field set to
 * zero. On a successful business result it shows a toast and closes the screen.
 */
package com.alteto.finance.discount;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.R;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.LogUtil;
import com.alteto.finance.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class PresentActivity extends Activity implements View.OnClickListener{
	

	private TextView name;
	private TextView des;
	private TextView shopName;
	
	/**
	 * Parsed once in onCreate and read again by CommitTask for the promotion id, so the commit
	 * path depends on onCreate having set it first.
	 */
	private JSONObject json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_present);
		
		ImageView backImage = (ImageView) findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
		
		
		json = JSONObject.parseObject(getIntent().getStringExtra("promotion"));
		LogUtil.i(json.toJSONString());
		
		name = (TextView) findViewById(R.id.name);
		name.setText(getIntent().getStringExtra("user_name"));
		des = (TextView) findViewById(R.id.des);
		shopName = (TextView) findViewById(R.id.shop_name);
		des.setText(json.getString("content"));
		shopName.setText(getIntent().getStringExtra("shop_name"));
		
		Button commitBtn = (Button) findViewById(R.id.commit_btn);
		commitBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.commit_btn:
		{		
			// The true flag asks MyAsyncTask to show progress while the order request runs.
			CommitTask task = new CommitTask(this, true);
				task.execute();
			}
			break;
		}
	}
	
	
	
	
	class CommitTask extends MyAsyncTask {

		public CommitTask(Context context) {
			super(context, false);
		}

		public CommitTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected void onBizSuccess(final Response resp) {
			ToastUtil.show(PresentActivity.this, R.string.present_success);
			PresentActivity.this.finish();
		}

		@Override
		protected String doTask(String... params) {
			Map<String, String> kv = new HashMap<String, String>();
			// token
			kv.put("user_token", getIntent().getStringExtra("user_token"));
			kv.put("shop_token", SessionManager.getInstance(PresentActivity.this).getShopToken());
			kv.put("promotion_id", json.getString("promotion_id"));
			// Amount, discount and pay amount are all sent as the string zero and the address as
			// empty, so only the two tokens and the promotion id change between calls.
			kv.put("amount", "0");
			kv.put("discount", "0");
			kv.put("pay_amount", "0");
			kv.put("address", "");
			return HttpUtil.postSync(APIConstant.WBLC_SHOP_CREATE_ORDER, new Request(mContext, kv).getParams());
		}
	}
}
