/*
 * Shows the user's shop orders as a paged list under a header with a discount total, loading each
 * page with ShopOrderRecordTask and asking for the next one when scrolling stops with the footer
 * row in view. The max field holds the paging cursor: onCreate seeds it, doTask sends it as
 * last_id, and each response replaces it, while a cursor of 0 stops further requests. The header
 * and adapter are both attached in onCreate, so every response is handled the same way. Header and
 * page buttons open MerchantListActivity or send broadcasts.
 */
package com.alteto.finance.discount;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.adapter.MyShopOrderAdapter;
import com.alteto.finance.po.ShopOrder;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.LogUtil;
import com.alteto.finance.util.TeslaUtil;

import java.util.ArrayList;
import java.util.List;

public class MyShopOrdersActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener  {
	private ListView orderListView;
	private MyShopOrderAdapter adapter;
	private List<ShopOrder> orderList;
	private TextView discountAmount;
	private LinearLayout moreLayout;
	private int visibleLastIndex;
	/**
	 * Cursor string; Integer.parseInt is applied to it in onScrollStateChanged, so each response's
	 * last_id has to be numeric.
	 */
	private String max;
	/** The page request last started. */
	private ShopOrderRecordTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shop_orders);
		// The cursor for the first request.
		max = String.valueOf(Integer.MAX_VALUE);
		ImageView backImage = (ImageView) findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
		orderList = new ArrayList<ShopOrder>();
		orderListView = (ListView) findViewById(R.id.order_list);
		orderListView.setOnScrollListener(this);
		adapter = new MyShopOrderAdapter(this);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		LinearLayout headerView = (LinearLayout) layoutInflater.inflate(R.layout.hui_500_header, null);

		discountAmount = (TextView)headerView.findViewById(R.id.discount_amount);
		TextView hui500 = (TextView) headerView.findViewById(R.id.hui_500);
		hui500.setOnClickListener(this);

		moreLayout = (LinearLayout) layoutInflater.inflate(R.layout.more_layout, null);
		// Footer and header go on before setAdapter, which older ListView versions require; with
		// one header, orders sit at positions 1 to count and the footer at count + 1.
		orderListView.addFooterView(moreLayout);
		orderListView.addHeaderView(headerView);
		adapter.setOrders(orderList);
		orderListView.setAdapter(adapter);

		TextView cunqian = (TextView) findViewById(R.id.cunqian);
		cunqian.setOnClickListener(this);

		task = new ShopOrderRecordTask(this,true);
		task.execute();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// first + visible - 2 equals adapter.getCount() exactly when the footer is the last
		// visible row; for example 40 orders, first 31 and visible 11 give 31 + 11 - 2 = 40.
		visibleLastIndex = firstVisibleItem + visibleItemCount -2;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;
		// Logs all three indexes so the match that triggers the next page can be checked.
		LogUtil.i("itemsLastIndex " + itemsLastIndex + "lastIndex " + lastIndex + "visibleLastIndex " + visibleLastIndex);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			// A cursor of 0 means no further orders to fetch; a page still loading is not asked for
			// again.
			if (Integer.parseInt(max) == 0 || task.getStatus() != AsyncTask.Status.FINISHED) {
				return;
			}
			// The first page passes true for showProgressDialog, and later pages pass false;
			// replacing task lets the next check see this request's status.
			task = new ShopOrderRecordTask(this,false);
			task.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.cunqian:
				// Two broadcasts go out in order, first "close_activitys" from close() and then
				// "message_home"; their effect depends on whatever receivers listen for those
				// actions.
				close();
				Intent mIntent = new Intent("message_home");
				sendBroadcast(mIntent);
				break;
			case R.id.hui_500:
				Intent intent = new Intent(this, MerchantListActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	private void close() {
		Intent intent = new Intent();
		intent.setAction("close_activitys");
		sendBroadcast(intent);
	}

	class ShopOrderRecordTask extends MyAsyncTask {

		public ShopOrderRecordTask(Context context) {
			super(context, false);
		}

		public ShopOrderRecordTask(Context context, boolean showProgressDialog) {
			super(context, showProgressDialog, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			// The cursor is stored as a string for the next request, while the int reading of the
			// same key hides the footer when it is 0.
			max = resp.getDataString("last_id");
			if (resp.getDataInt("last_id") == 0) {
				moreLayout.setVisibility(View.GONE);
			} else {
				moreLayout.setVisibility(View.VISIBLE);
			}
			// The header total is overwritten by each page's total_discount, so it shows the
			// latest server figure rather than a sum over pages.
			discountAmount.setText(TeslaUtil.formatAmt(resp.getDataFloat("total_discount")));
			JSONArray recordArray = resp.getDataJSONArray("orders");

			for (int i = 0; i < recordArray.size(); i++) {
				ShopOrder record = new ShopOrder();
				JSONObject orderJson = recordArray.getJSONObject(i);
				record.setDiscountAmount(TeslaUtil.formatAmt(orderJson.getFloat("discount")));
				record.setTotalAmount(TeslaUtil.formatAmt(orderJson.getFloat("amount")));
				record.setShopName(orderJson.getString("shop_name"));
				record.setOrderTime(orderJson.getString("time"));
				// Rows are appended; the shop name comes from shop_name, and no type is set here.
				orderList.add(record);
			}
			adapter.notifyDataSetChanged();

			// With 20 taken as the page size, a list of 33 orders leaves 13 and hides the footer
			// even if last_id was nonzero; an empty list leaves 0, so the last_id decision stands.
			if (orderList.size() % 20 != 0) {
				moreLayout.setVisibility(View.GONE);
			}
		}

		@Override
		protected String doTask(String... arg0) {
			// The cursor is the only parameter passed in here; max is read when the task runs, so
			// it carries the previous page's last_id.
			Request request = new Request(mContext, "last_id", max);

			return HttpUtil.postSync(APIConstant.WBLC_SHOPS_MY_ORDERS,
					request.getParams());
		}
	}

}
