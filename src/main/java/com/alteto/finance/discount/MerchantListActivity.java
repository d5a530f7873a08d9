/*
 * Lists shops from a single unpaged request: onCreate attaches a header and an adapter backed by
 * merchantList, then starts MerchantTask, and onBizSuccess fills that same list and tells the
 * adapter to redraw.
 */
package com.alteto.finance.discount;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.R;
import com.alteto.finance.adapter.MerchantAdapter;
import com.alteto.finance.po.Merchant;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class MerchantListActivity extends Activity implements View.OnClickListener {

	private MerchantAdapter adapter;
	/**
	 * Handed to the adapter in onCreate and filled in place later, so the adapter sees new rows
	 * without being given a new list.
	 */
	private List<Merchant> merchantList;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_list);
		merchantList = new ArrayList<Merchant>();
		adapter = new MerchantAdapter(this);
		listView = (ListView) findViewById(R.id.shop_list);
		adapter.setMerchantList(merchantList);
		
		LinearLayout headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.shop_list_header, null);
		// The header is added before setAdapter, the order that older ListView versions require.
		listView.addHeaderView(headerView);
		
		listView.setAdapter(adapter);
		
		ImageView backImage = (ImageView) findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
		
		MerchantTask task = new MerchantTask(this,true);
		task.execute();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;

		default:
			break;
		}
	}


	/**
	 * doTask posts a Request built from the context alone with no extra parameters, and
	 * onBizSuccess maps each entry of shops to a Merchant, taking phone as the telephone and
	 * picture as the image URL.
	 */
	class MerchantTask extends MyAsyncTask {

		public MerchantTask(Context context) {
			super(context, false);
		}

		public MerchantTask(Context context, boolean showProgressDialog) {
			super(context, showProgressDialog, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			JSONArray shopArray = resp.getDataJSONArray("shops");

			for (int i = 0; i < shopArray.size(); i++) {
				Merchant merchant = new Merchant();
				JSONObject shopJson = shopArray.getJSONObject(i);
				merchant.setName(shopJson.getString("name"));
				merchant.setAddress(shopJson.getString("address"));
				merchant.setTel(shopJson.getString("phone"));
				merchant.setImageUrl(shopJson.getString("picture"));
				// Rows are appended, so a second run of the task would add the same shops again.
				merchantList.add(merchant);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		protected String doTask(String... arg0) {
			Request request = new Request(mContext);

			return HttpUtil.postSync(APIConstant.WBLC_SHOP_LIST,
					request.getParams());
		}
	}
}
