/*
 * Shows the shop nearest to the user. onCreate binds the name, address and phone labels, then
 * starts a ShopTask. The task's doTask posts the session's address as JSON to
 * APIConstant.NEAR_SHOP_INFO and returns the raw response string; onBizSuccess writes the
 * response's name, address and phone into the labels. The labels are fields so the inner task can
 * reach them, and onResume and onPause log the visit to Umeng under one page name.
 */
package com.alteto.finance.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the shop nearest to the location the session holds.
 */
public class ShopInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Assigned in onCreate before the task is started, so onBizSuccess finds them bound.
	 */
	private TextView name;
	private TextView address;
	private TextView phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_info);
		name = (TextView) findViewById(R.id.shop_name);
		address = (TextView) findViewById(R.id.shop_address);
		phone = (TextView) findViewById(R.id.shop_phone);
		ImageView back = (ImageView) findViewById(R.id.back_image);
		back.setOnClickListener(this);
		// The request starts only after the labels and the back arrow are bound.
		new ShopTask(this, true).execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("附近网点");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("附近网点");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	class ShopTask extends MyAsyncTask {

		public ShopTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			name.setText(resp.getDataString("name"));
			// Only the address and phone get label prefixes; the shop name is shown as sent.
			address.setText("地址：" + resp.getDataString("address"));
			phone.setText("电话：" + resp.getDataString("phone"));
		}

		@Override
		protected String doTask(String... params) {
			// The location is unknown until the first fix arrives; an empty address is sent then.
			JSONObject addressJson = SessionManager.getInstance(mContext).getAddressJson();
			Map<String, String> map = new HashMap<String, String>();
			// toJSONString serializes the whole address object, so the server receives it as one
			// JSON string under the address key.
			map.put("address", addressJson == null ? "" : addressJson.toJSONString());
			// The raw response string returned here is what doTask hands back to MyAsyncTask.
			return HttpUtil.postSync(APIConstant.NEAR_SHOP_INFO, new Request(mContext, map).getParams());
		}
	}
}
