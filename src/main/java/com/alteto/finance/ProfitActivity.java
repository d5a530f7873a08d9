/*
 * Shows the user's profit figures in one list that switches between accumulated and expected
 * entries through a radio group. onCreate starts ProfitTask, whose success handler fills both
 * lists, both formatted totals and each list's largest amount, then selects the tab chosen by the
 * TOTAL extra. Checking a radio button sets the total text and gives the adapter a scale of 110%
 * of that list's maximum, a type (0 accumulated, 1 expected) and the list, or shows the
 * empty-state text when the list has no entries. The lists and maximums are shared between the
 * task and the checked-change handler, so the tabs show data only after the task succeeds.
 */
package com.alteto.finance;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.adapter.ProfitAdapter;
import com.alteto.finance.po.Profit;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.LogUtil;
import com.alteto.finance.util.TeslaUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ProfitActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * Intent extra key: true opens on accumulated profits, false or missing opens on expected
	 * ones.
	 */
	public static final String TOTAL = "total_tag";
	private TextView total, noProfit;
	/**
	 * Formatted totals shown in the header; both read 0.00 until the task succeeds.
	 */
	private String accumulates, expected;
	private ListView profitList;
	private ProfitAdapter adapter;
	private boolean isTotal;
	private List<Profit> expectedList, accumulatesList;
	private RadioGroup rgroup;
	/**
	 * Largest raw amt seen in each list, used to size the adapter's scale.
	 */
	private float maxExpected = 0, maxAccumulated = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profit);

		accumulates = "0.00";
		expected = "0.00";

		isTotal = getIntent().getBooleanExtra(TOTAL, false);

		profitList = (ListView) findViewById(R.id.profit_list);
		accumulatesList = new ArrayList<Profit>();

		expectedList = new ArrayList<Profit>();
		adapter = new ProfitAdapter(this);
		// The adapter starts on the still-empty accumulated list so the ListView has an adapter
		// before data arrives.
		adapter.setList(accumulatesList);
		profitList.setAdapter(adapter);

		rgroup = (RadioGroup) findViewById(R.id.radioGroup_profit);
		rgroup.setOnCheckedChangeListener(this);

		total = (TextView) findViewById(R.id.total);
		ImageView back = (ImageView) findViewById(R.id.back_image);
		back.setOnClickListener(this);

		noProfit = (TextView) findViewById(R.id.no_profit);

		ProfitTask profitTask = new ProfitTask(this, true);
		profitTask.execute();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page name matches onPageEnd in onPause so the analytics page span opens and closes under
		// one name.
		MobclickAgent.onPageStart("收益");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("收益");
		MobclickAgent.onPause(this);
	}

	// 收益
	class ProfitTask extends MyAsyncTask {
		public ProfitTask(Context ctx) {
			super(ctx, false);
		}

		public ProfitTask(Context ctx, boolean showProgress) {
			super(ctx, showProgress, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			LogUtil.i("data : " + resp.getJson().toString());

			expected = TeslaUtil.formatAmt(resp.getDataFloat("exp_amt"));
			accumulates = TeslaUtil.formatAmt(resp.getDataFloat("accu_amt"));

			// Overwritten below by whichever total matches the selected tab.
			total.setText(accumulates);
			// Each maximum restarts at 0, so an empty or all-negative list leaves it at 0.
			maxExpected = 0;
			JSONArray expectedArray = resp.getDataJSONArray("expected");
			for (int i = 0; i < expectedArray.size(); i++) {

				JSONObject trade = expectedArray.getJSONObject(i);
				Profit profit = new Profit();

				profit.setDate(trade.getString("date"));
				profit.setAmount(TeslaUtil.formatAmt(trade.getFloat("amt")));
				// Example: amounts 12.5, 40.0 and 8.0 leave maxExpected at 40.0.
				if (trade.getFloat("amt") > maxExpected) {
					maxExpected = trade.getFloat("amt");
				}
				profit.setFlag(trade.getIntValue("tq_flag"));
				expectedList.add(profit);

			}
			LogUtil.i("maxExpected " + maxExpected);

			maxAccumulated = 0;
			JSONArray accumulatesArray = resp.getDataJSONArray("accumulates");
			for (int i = 0; i < accumulatesArray.size(); i++) {

				JSONObject trade = accumulatesArray.getJSONObject(i);
				Profit profit = new Profit();

				profit.setDate(trade.getString("date"));
				profit.setAmount(TeslaUtil.formatAmt(trade.getFloat("amt")));
				if (trade.getFloat("amt") > maxAccumulated) {
					maxAccumulated = trade.getFloat("amt");
				}
				profit.setFlag(trade.getIntValue("tq_flag"));
				accumulatesList.add(profit);

			}
			LogUtil.i("maxAccumulated " + maxAccumulated);
			if (isTotal) {
				total.setText(accumulates);
				// The scale is 110% of the maximum truncated to int, e.g. a maximum of 250.5 gives
				// (int) 275.55 = 275, so the largest entry sits below the scale.
				adapter.setMax((int) (maxAccumulated * 1.1f));
				adapter.setList(accumulatesList);
				profitList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// If this button is not already checked, onCheckedChanged fires and also sets the
				// adapter type and the empty-state visibility.
				rgroup.check(R.id.rb_accumulates);
			} else {
				total.setText(expected);
				adapter.setMax((int) (maxExpected * 1.1f));
				adapter.setList(expectedList);
				profitList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				rgroup.check(R.id.rb_expected);
			}
		}

		@Override
		protected String doTask(String... params) {

			// The request carries only the common parameters built by Request.
			return HttpUtil.postSync(APIConstant.INTERESTS, new Request(mContext)
					.getParams());
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getCheckedRadioButtonId()) {
		case R.id.rb_accumulates:
			total.setText(accumulates);
			// An empty list hides the ListView and shows the no-profit text instead of an empty
			// chart.
			if (accumulatesList.size() > 0) {
				adapter.setMax((int) (maxAccumulated * 1.1f));
				adapter.setType(0);
				adapter.setList(accumulatesList);
				profitList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				profitList.setVisibility(View.VISIBLE);
				noProfit.setVisibility(View.GONE);
			} else {
				profitList.setVisibility(View.GONE);
				noProfit.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rb_expected:
			total.setText(expected);
			if (expectedList.size() > 0) {
				// Same scaling as in the task: 110% of the maximum, truncated.
				adapter.setMax((int) (maxExpected * 1.1f));
				adapter.setType(1);
				adapter.setList(expectedList);
				profitList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				profitList.setVisibility(View.VISIBLE);
				noProfit.setVisibility(View.GONE);
			} else {
				profitList.setVisibility(View.GONE);
				noProfit.setVisibility(View.VISIBLE);
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			// The back image is the only view wired to this listener.
			finish();
			break;
		}

	}
}
