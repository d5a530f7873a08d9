/*
 * Shows a shop's order records as a paged list under a summary header, loading each page with
 * ShopOrderRecordTask and asking for the next one when scrolling stops with the footer row in
 * view. The string field max carries the paging cursor: onCreate seeds it, doTask sends it as
 * last_id, and onBizSuccess replaces it with the server's last_id, while a cursor of 0 stops
 * further requests. The first response picks one of two headers, based on prom_type, and fills the
 * totals that onClick later swaps between today and overall. A new page task starts only after the
 * previous one has finished.
 */
package com.alteto.finance.discount;

import android.app.Activity;
import android.content.Context;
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
import com.alteto.finance.R;
import com.alteto.finance.adapter.ShopOrderRecordAdapter;
import com.alteto.finance.po.ShopOrder;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.TeslaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountRecordActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener  {

	
	private LinearLayout headerView;
	private LinearLayout presentHeaderView;
	private ListView recordListView;
	private ShopOrderRecordAdapter adapter;
	private List<ShopOrder> recordList;
	private TextView amount;
	private TextView discountAmount;
	private TextView todayYuan;
	private TextView totalYuan;
	private TextView todayTitle;
	private TextView totalTitle;
	/**
	 * Totals from the first response, kept so onClick can switch the headerView figures between
	 * today and overall without another request; they stay 0 when prom_type is "present".
	 */
	private float todayAmountValue;
	private float todayDiscountAmountValue;
	private float totalAmountValue;
	private float totalDiscountAmountValue;
	/**
	 * Integer counterparts shown in presentHeaderView when prom_type is "present".
	 */
	private int todayFenValue;
	private int totalFenValue;
	private TextView fen;
	private TextView presentTodayTitle;
	private TextView presentTodayFen;
	private TextView presentTotalTitle;
	private TextView presentTotalFen;
	/**
	 * Footer row under the list, shown while more pages may exist and hidden once last_id is 0 or
	 * a page comes back short.
	 */
	private LinearLayout moreLayout;
	/**
	 * Set by onScroll and compared in onScrollStateChanged to tell when the footer is the last
	 * visible row.
	 */
	private int visibleLastIndex;
	/**
	 * Paging cursor kept as a string; Integer.parseInt is applied to it in onScrollStateChanged,
	 * so each response's last_id has to be numeric.
	 */
	private String max;
	/** The page request last started. */
	private ShopOrderRecordTask task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_record);
		ImageView backImage = (ImageView) findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
		todayAmountValue = 0;
		todayDiscountAmountValue = 0;
		totalAmountValue = 0;
		totalDiscountAmountValue = 0;
		todayFenValue = 0;
		totalFenValue = 0;
		recordList = new ArrayList<ShopOrder>();
		recordListView = (ListView) findViewById(R.id.record_list);
		recordListView.setOnScrollListener(this);
		// The adapter is not attached here; onBizSuccess attaches it after adding the header,
		// because ListView on older Android versions rejects addHeaderView once an adapter is set.
		adapter = new ShopOrderRecordAdapter(this);
		
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		
		// Both headers are inflated up front, but only one is added to the list, once the first
		// response's prom_type is known.
		headerView = (LinearLayout) layoutInflater.inflate(R.layout.discount_header, null);
		amount = (TextView) headerView.findViewById(R.id.total_amount);
		discountAmount = (TextView) headerView.findViewById(R.id.discount_amount);
		
		LinearLayout todayLayout = (LinearLayout) headerView.findViewById(R.id.today_layout);
		todayLayout.setOnClickListener(this);
		LinearLayout totalLayout = (LinearLayout) headerView.findViewById(R.id.total_layout);
		totalLayout.setOnClickListener(this);
		
		todayTitle = (TextView) headerView.findViewById(R.id.today_title);
		todayYuan = (TextView) headerView.findViewById(R.id.today_yuan);
		totalTitle = (TextView) headerView.findViewById(R.id.total_title);
		totalYuan = (TextView) headerView.findViewById(R.id.total_yuan);
		
		presentHeaderView = (LinearLayout) layoutInflater.inflate(R.layout.present_header, null);
		fen = (TextView) presentHeaderView.findViewById(R.id.total_fen);
		
		LinearLayout presentTodayLayout = (LinearLayout) presentHeaderView.findViewById(R.id.present_today_layout);
		presentTodayLayout.setOnClickListener(this);
		LinearLayout presentTotalLayout = (LinearLayout) presentHeaderView.findViewById(R.id.present_total_layout);
		presentTotalLayout.setOnClickListener(this);
		
		presentTodayTitle = (TextView) presentHeaderView.findViewById(R.id.present_today_title);
		presentTodayFen = (TextView) presentHeaderView.findViewById(R.id.present_today_fen);
		presentTotalTitle = (TextView) presentHeaderView.findViewById(R.id.present_total_title);
		presentTotalFen = (TextView) presentHeaderView.findViewById(R.id.present_total_fen);
		
		// The cursor for the first request; it also marks "nothing loaded yet" for onBizSuccess.
		max = String.valueOf(Integer.MAX_VALUE);
		
		moreLayout = (LinearLayout) layoutInflater.inflate(R.layout.more_layout, null);
		recordListView.addFooterView(moreLayout);
		
		// The first page passes true for showProgressDialog, and later pages pass false.
		task = new ShopOrderRecordTask(this,true);
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.today_layout:
			// Highlights the today pair and shows today's figures cached by onBizSuccess; the
			// total_layout case mirrors this with the overall figures.
			todayYuan.setTextColor(getResources().getColor(R.color.new_user_color));
			todayTitle.setTextColor(getResources().getColor(R.color.new_user_color));
			totalTitle.setTextColor(getResources().getColor(R.color.black));
			totalYuan.setTextColor(getResources().getColor(R.color.black));
			
			amount.setText(TeslaUtil.formatAmt(todayAmountValue));
			discountAmount.setText("今日优惠 " + TeslaUtil.formatAmt(todayDiscountAmountValue) + " 元");
			
			break;
		case R.id.total_layout:
			todayYuan.setTextColor(getResources().getColor(R.color.black));
			todayTitle.setTextColor(getResources().getColor(R.color.black));
			totalTitle.setTextColor(getResources().getColor(R.color.new_user_color));
			totalYuan.setTextColor(getResources().getColor(R.color.new_user_color));
			
			amount.setText(TeslaUtil.formatAmt(totalAmountValue));
			discountAmount.setText("累计优惠 " + TeslaUtil.formatAmt(totalDiscountAmountValue) + " 元");
			
			break;
		// The same switch for presentHeaderView, which has only the single figure in fen and no
		// discount line.
		case R.id.present_today_layout:
			presentTodayFen.setTextColor(getResources().getColor(R.color.new_user_color));
			presentTodayTitle.setTextColor(getResources().getColor(R.color.new_user_color));
			presentTotalTitle.setTextColor(getResources().getColor(R.color.black));
			presentTotalFen.setTextColor(getResources().getColor(R.color.black));

			fen.setText(TeslaUtil.formatInt(todayFenValue));
			break;
		case R.id.present_total_layout:
			presentTodayFen.setTextColor(getResources().getColor(R.color.black));
			presentTodayTitle.setTextColor(getResources().getColor(R.color.black));
			presentTotalTitle.setTextColor(getResources().getColor(R.color.new_user_color));
			presentTotalFen.setTextColor(getResources().getColor(R.color.new_user_color));

			fen.setText(TeslaUtil.formatInt(totalFenValue));
			break;
		default:
			break;
		}
	}

	/**
	 * doTask posts the shop token and the current cursor, and onBizSuccess appends the returned
	 * orders to recordList and moves the cursor forward.
	 */
	class ShopOrderRecordTask extends MyAsyncTask {

		public ShopOrderRecordTask(Context context) {
			super(context, false);
		}

		public ShopOrderRecordTask(Context context, boolean showProgressDialog) {
			super(context, showProgressDialog, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			// The seed value marks the first response, so the matching header is attached, its
			// totals stored and the adapter set; after this, max holds the server's cursor
			// instead.
			if (max.equals(String.valueOf(Integer.MAX_VALUE))) {
				String promType = resp.getDataString("prom_type");
				// "present" selects presentHeaderView with integer totals, and any other value
				// selects headerView with float amounts and discounts, showing today's figures
				// first.
				if (promType.equals("present")) {
					recordListView.addHeaderView(presentHeaderView);
					todayFenValue = resp.getDataInt("today_amount");
					totalFenValue = resp.getDataInt("total_amount");
					fen.setText(TeslaUtil.formatInt(todayFenValue));
				} else {
					recordListView.addHeaderView(headerView);
					todayAmountValue = resp.getDataFloat("today_amount");
					todayDiscountAmountValue = resp.getDataFloat("today_discount");
					totalAmountValue = resp.getDataFloat("total_amount");
					totalDiscountAmountValue = resp.getDataFloat("total_discount");
					amount.setText(TeslaUtil.formatAmt(todayAmountValue));
					discountAmount.setText("今日优惠 " + TeslaUtil.formatAmt(todayDiscountAmountValue) + " 元");
				}
				
				adapter.setOrders(recordList);
				recordListView.setAdapter(adapter);
			}
			
			// The cursor is kept as a string for the next request, while the same key read as an
			// int decides the footer: 0 means the server has no more orders.
			max = resp.getDataString("last_id");
			if (resp.getDataInt("last_id") == 0) {
				moreLayout.setVisibility(View.GONE);
			} else {
				moreLayout.setVisibility(View.VISIBLE);
			}
			// Each order becomes a ShopOrder with its amounts already formatted as text; rows are
			// appended, so earlier pages stay in the list.
			JSONArray recordArray = resp.getDataJSONArray("orders");

			for (int i = 0; i < recordArray.size(); i++) {
				ShopOrder record = new ShopOrder();
				JSONObject orderJson = recordArray.getJSONObject(i);
				record.setDiscountAmount(TeslaUtil.formatAmt(orderJson.getFloat("discount")));
				record.setTotalAmount(TeslaUtil.formatAmt(orderJson.getFloat("amount")));
				record.setShopName(orderJson.getString("consumer"));
				record.setOrderTime(orderJson.getString("time"));
				record.setType(orderJson.getString("type"));
				recordList.add(record);
			}
			adapter.notifyDataSetChanged();
			
			// The code treats 20 as the page size, so a total that is not a multiple of 20 means
			// the last page was short and the footer is hidden even if last_id was nonzero; for
			// example 20 + 7 = 27 leaves 7.
			if (recordList.size() % 20 != 0) {
				moreLayout.setVisibility(View.GONE);
			}
		}

		@Override
		protected String doTask(String... arg0) {
			// max is read when the task runs, so the request carries the last_id set by the
			// previous page's onBizSuccess.
			Map<String, String> params = new HashMap<String, String>();
			SessionManager sessionManager = SessionManager.getInstance(DiscountRecordActivity.this);
			params.put("shop_token", sessionManager.getShopToken());
			params.put("last_id", max);
			return HttpUtil.postSync(APIConstant.WBLC_SHOPS_ORDERS,
					new Request(mContext, params).getParams());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Subtracts 2 rather than 1 to line up with adapter counts past the header: with the
		// header at position 0 and the footer at count + 1, the value equals adapter.getCount()
		// exactly when the footer is the last visible row; for example 20 orders, first 12 and
		// visible 10 give 12 + 10 - 2 = 20.
		visibleLastIndex = firstVisibleItem + visibleItemCount -2;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// itemsLastIndex + 1 is simply adapter.getCount(), so a load fires only when scrolling
		// stops with the footer as the last visible row.
		int itemsLastIndex = adapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			// A cursor of 0 means the server reported no more orders; a page still loading
			// is not asked for again.
			if (Integer.parseInt(max) == 0 || task.getStatus() != AsyncTask.Status.FINISHED) {
				return;
			}
			// The task field is replaced so the next scroll check sees this request's status.
			task = new ShopOrderRecordTask(this,false);
			task.execute();
		}
	}

}
