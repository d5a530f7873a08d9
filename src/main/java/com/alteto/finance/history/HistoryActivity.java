/*
 * Shows the user's holding records. onCreate wires a ListView to an adapter that shares
 * historyList, then starts HoldingTask. The task's doTask posts the request params to the holding
 * endpoint, and its onBizSuccess fills the shared list, sets the total amount and switches between
 * the list and the empty-state text. Tapping a row's contract link comes back through
 * showContractInfo, which opens ContractActivity with that row's transaction number. onResume and
 * onPause report page start and end to the analytics agent.
 */
package com.alteto.finance.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.BaseActivity;
import com.alteto.finance.ContractActivity;
import com.alteto.finance.R;
import com.alteto.finance.adapter.HistoryAdapter;
import com.alteto.finance.item.HistoryItem;
import com.alteto.finance.po.History;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.TeslaUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity implements View.OnClickListener,
		HistoryItem.ContractCallback {

	/**
	 * Backing list shared by reference with the adapter. HoldingTask appends to it, so it must
	 * exist before the adapter is given it.
	 */
	private List<History> historyList;

	private HistoryAdapter adapter;

	private ListView historyListView;

	private TextView noHistory;

	private TextView totalAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		historyList = new ArrayList<History>();

		totalAmount = (TextView) findViewById(R.id.total_amount);
		historyListView = (ListView) findViewById(R.id.deposit_list);
		// The adapter gets this activity as its ContractCallback and the same list instance that
		// HoldingTask later fills, so notifyDataSetChanged is enough to show new rows.
		adapter = new HistoryAdapter(this);
		adapter.setCallback(this);
		adapter.setHistoryList(historyList);
		historyListView.setAdapter(adapter);

		ImageView back = (ImageView) findViewById(R.id.back_image);
		back.setOnClickListener(this);

		noHistory = (TextView) findViewById(R.id.no_history);

		// The request starts only after the views and adapter are set up, because onBizSuccess
		// touches totalAmount, the list view and noHistory.
		HoldingTask task = new HoldingTask(this);
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page label goes to onPageStart here and to onPageEnd in onPause, so the
		// analytics agent can pair them.
		MobclickAgent.onPageStart("存款明细");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("存款明细");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_image) {
			finish();
		}
	}

	@Override
	public void showContractInfo(String transNo) {
		Intent intent = new Intent(HistoryActivity.this, ContractActivity.class);
		intent.putExtra("trans_no", transNo);
		startActivity(intent);
	}

	class HoldingTask extends MyAsyncTask {

		public HoldingTask(Context context) {
			super(context, false);
		}

		public HoldingTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {

			// total_amt is read as a float and formatted before any row is built, so the total is
			// shown even when there are no records.
			totalAmount
					.setText(TeslaUtil.formatAmt(resp.getDataFloat("total_amt")));
			JSONArray transArray = resp.getDataJSONArray("trans");
			// A missing or empty trans array takes the else branch, which hides the list and shows
			// the no-history text.
			if (null != transArray && transArray.size() > 0) {
				for (int i = 0; i < transArray.size(); i++) {
					JSONObject trade = transArray.getJSONObject(i);

					History history = new History();
					history.setName(trade.getString("term_name"));
					history.setAmount(TeslaUtil.formatAmt(trade
							.getFloat("amt")));
					history.setProfit(TeslaUtil.formatAmt(trade
							.getFloat("interest")));
					history.setTradeDate(trade.getString("trans_date"));
					history.setDueDate(trade.getString("due_date"));
					history.setRefundDate(trade.getString("refund_date"));
					// getIntValue gives 0 when tq_flag is absent, and HistoryItem treats only the
					// value 1 specially.
					history.setFlag(trade.getIntValue("tq_flag"));
					history.setTransNo(trade.getString("trans_no"));
					history.setState(trade.getString("state"));
					historyList.add(history);
				}
				adapter.notifyDataSetChanged();
				historyListView.setVisibility(View.VISIBLE);
				noHistory.setVisibility(View.GONE);
			} else {
				historyListView.setVisibility(View.GONE);
				noHistory.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doTask(String... arg0) {
			return HttpUtil.postSync("https://app.example/api/v2/home/holding.json",
					new Request(mContext).getParams());
		}

	}
}
