/*
 * Shows the user's account book: totals in a list header, plus an expandable list with two groups,
 * bonuses and deposit records. One fragment object is shared through newInstance, and its inflated
 * view is kept and reattached on later showings. Each onResume fetches the book data and the
 * unread message count. CunzheTask rebuilds the two lists the adapter holds by reference and
 * refreshes the header, including the privilege interest and principal rows. Clicks open history,
 * profit, message, bind-card, password or withdraw screens. The privilege withdraw button also
 * checks the card, the trade password and the minimum amount from the last fetch.
 */
package com.alteto.finance.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.ProfitActivity;
import com.alteto.finance.R;
import com.alteto.finance.WithdrawActivity;
import com.alteto.finance.adapter.RecordAdapter;
import com.alteto.finance.history.HistoryActivity;
import com.alteto.finance.item.GroupItem;
import com.alteto.finance.pay.BindBankActivity;
import com.alteto.finance.po.BonusRecord;
import com.alteto.finance.po.Record;
import com.alteto.finance.po.Trade;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.user.SetPasswordActivity;
import com.alteto.finance.usercenter.MyMessageActivity;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.LogUtil;
import com.alteto.finance.util.TeslaUtil;
import com.alteto.finance.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CunzheFragment extends Fragment implements View.OnClickListener, GroupItem.BonusCallback {

	private View rootView;

	private TextView totalAmount;
	private TextView totalProfit;
	private TextView planProfit;
	private LinearLayout tqLayout;
	private TextView tqAmount;

	/**
	 * groupList and recordList are handed to the adapter in setData and refilled in place later,
	 * so entry i of recordList must always hold the children of group i.
	 */
	List<Record> groupList;
	List<List<Record>> recordList;

	private ExpandableListView recordListView;

	private LinearLayout header;

	private ImageView redPoint;

	private RecordAdapter adapter;
	
	/**
	 * Holds the single shared fragment; newInstance creates it on first call and ignores its
	 * context argument.
	 */
	private static CunzheFragment instance;
	
	// 存折中特权利息数值
	private float tqInterestValue = 0;
	// 特权金额下限
	private float tqLimit = 0;
	/**
	 * Lives in the activity's layout rather than the list header, so it is looked up in
	 * onActivityCreated.
	 */
	private TextView tqPrincipal;
	
	public static CunzheFragment newInstance(Context context) {
		if(instance == null) {
			instance = new CunzheFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A reused view must be detached from its old parent first, because Android throws if a
		// view that still has a parent is added again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			// The lists, header and adapter are built only on this first inflate and kept for
			// later showings.
			rootView = inflater.inflate(R.layout.cunzhe_fragment, null);
			groupList = new ArrayList<Record>();
			recordList = new ArrayList<List<Record>>();

			header = (LinearLayout) inflater.inflate(R.layout.cunzhe_header, null);
			// 设置顶部数据汇总信息
			totalAmount = (TextView) header.findViewById(R.id.total_money);
			totalAmount.setOnClickListener(this);
			
			// 设置字体
			Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Arial Narrow Bold.ttf");
			totalAmount.setTypeface(typeFace);
			// 累积收益
			totalProfit = (TextView) header.findViewById(R.id.total_profit);
			// 预计收益
			planProfit = (TextView) header.findViewById(R.id.plan_profit);
			// 特权金额
			tqLayout = (LinearLayout) header.findViewById(R.id.tq_layout);
			tqAmount = (TextView) header.findViewById(R.id.tq_amount);
			// 特权金额提现按钮
			Button tqWithdraw = (Button) header.findViewById(R.id.reflect);
			tqWithdraw.setOnClickListener(this);
			
			// 信息
			RelativeLayout messageLayout = (RelativeLayout) rootView.findViewById(R.id.message_layout);
			messageLayout.setOnClickListener(this);
			
			// 预期
			LinearLayout expectedLayout = (LinearLayout) header.findViewById(R.id.expected);
			expectedLayout.setOnClickListener(this);
			// 累积
			LinearLayout accumulatesLayout = (LinearLayout) header.findViewById(R.id.accumulates);
			accumulatesLayout.setOnClickListener(this);

			// 购买更多
			TextView buyMore = (TextView) header.findViewById(R.id.buy_more_title);
			buyMore.setOnClickListener(this);

			recordListView = (ExpandableListView) rootView.findViewById(R.id.record_list);
			// The header is added before setAdapter, which older Android versions require for list
			// headers.
			recordListView.addHeaderView(header);

			adapter = new RecordAdapter(getActivity());
			adapter.setCallback(this);
			adapter.setData(groupList, recordList);
			recordListView.setAdapter(adapter);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		RelativeLayout messageLayout = (RelativeLayout) getActivity().findViewById(R.id.message_layout);
		messageLayout.setOnClickListener(this);
		// Found in the activity's view tree; onActivityCreated runs before onResume, so the tasks
		// started there can already write to these views.
		redPoint = (ImageView) getActivity().findViewById(R.id.red_point);
		tqPrincipal = (TextView) getActivity().findViewById(R.id.tq_principal);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("用户协议");
		MobclickAgent.onResume(getActivity());
		// Refetching on every resume refreshes the totals after returning from the withdraw or
		// history screens.
		CunzheTask cunzheTask = new CunzheTask(getActivity(), true);
		cunzheTask.execute();
		MessageCountTask messageCountTask = new MessageCountTask(getActivity());
		messageCountTask.execute();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("用户协议");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onDestroy() {
		// The view and its adapter hold the activity: the next showing builds them anew.
		rootView = null;
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Checks run in order: bound card, then trade password, then the minimum amount; the first
		// unmet one decides the screen.
		if (v.getId() == R.id.reflect) {
			SessionManager session = SessionManager.getInstance(getActivity());
			if (!session.isHasCard()) {
				// 没有绑卡
				Intent intent = new Intent(getActivity(), BindBankActivity.class);
				getActivity().startActivity(intent);
			} else if (!session.isHasTradePwd()) {
				// 没有交易密码
				Intent intent = new Intent(getActivity(), SetPasswordActivity.class);
				getActivity().startActivity(intent);
			} else {
				// Uses the values stored by the last CunzheTask: interest 5 with limit 10 shows
				// the toast and stops, while 10 with 10 passes. Before any fetch both are 0, so
				// the check passes.
				if(tqInterestValue < tqLimit) {
					ToastUtil.show(getActivity(), "提现金额大于" + tqLimit + "元才可以提现");
					return;
				}
				Intent intent = new Intent(getActivity(), WithdrawActivity.class);
				intent.putExtra(WithdrawActivity.AMOUNT_VALUE, tqInterestValue);
				getActivity().startActivity(intent);
			}
		} else if (v.getId() == R.id.total_money) {
			Intent intent = new Intent(getActivity(), HistoryActivity.class);
			getActivity().startActivity(intent);
		} else if (v.getId() == R.id.expected) {
			Intent intent = new Intent(getActivity(), ProfitActivity.class);
			intent.putExtra(ProfitActivity.TOTAL, false);
			getActivity().startActivity(intent);
		} else if (v.getId() == R.id.accumulates) {
			Intent intent = new Intent(getActivity(), ProfitActivity.class);
			intent.putExtra(ProfitActivity.TOTAL, true);
			getActivity().startActivity(intent);
		} else if (v.getId() == R.id.message_layout) {
			Intent intent = new Intent(getActivity(), MyMessageActivity.class);
			getActivity().startActivity(intent);
		} else if (v.getId() == R.id.buy_more_title) {
			LogUtil.i("message_home");
			// Sends the same broadcast action as useBonus, leaving the receiver to act on it.
			Intent mIntent = new Intent("message_home");
			getActivity().sendBroadcast(mIntent);
		}
	}

	class CunzheTask extends MyAsyncTask {

		public CunzheTask(Context context) {
			super(context, false);
		}

		public CunzheTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected void onBizSuccess(final Response resp) {
			// 存储账单信息
			groupList.clear();
			recordList.clear();
			totalAmount.setText(TeslaUtil.formatAmt(resp.getDataFloat("total_amt")));

			totalProfit.setText(TeslaUtil.formatAmt(resp.getDataFloat("total_interest")));

			planProfit.setText(TeslaUtil.formatAmt(resp.getDataFloat("expected_interest")));
			
			// 特权利息
			tqInterestValue = resp.getDataFloat("tq_interest"); 
			tqLimit = resp.getDataFloat("tq_limit");
			// The privilege row shows only for a positive interest; zero or less hides it with
			// GONE, removing its space.
			if(tqInterestValue > 0) {
				tqLayout.setVisibility(View.VISIBLE);
				tqAmount.setText(TeslaUtil.formatAmt(tqInterestValue));
			} else {
				tqLayout.setVisibility(View.GONE);
			}
			
			// 特权金额
			float tqAmountValue = resp.getDataFloat("tq_amt");
			if(tqAmountValue > 0) {
				tqPrincipal.setText("其中特权本金" + TeslaUtil.formatAmt(tqAmountValue) + "元");
				tqPrincipal.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE hides the principal text but keeps its space in the layout.
				tqPrincipal.setVisibility(View.INVISIBLE);
			}

			// 红包
			Record bonusGroup = new Record();
			bonusGroup.setGroupName("我的红包");
			bonusGroup.setShowUseBtn(true);
			JSONArray bonusArray = resp.getDataJSONArray("bonus");
			// A missing or empty bonus array still produces the bonus group, just with an empty
			// count label.
			if (bonusArray != null && bonusArray.size() > 0) {
				bonusGroup.setBonusCount("(" + bonusArray.size() + "张可用)");
			} else {
				bonusGroup.setBonusCount("");
			}
			bonusGroup.setGroupDes("红包使用规则");
			groupList.add(bonusGroup);

			// 交易记录
			Record tradeGroup = new Record();
			tradeGroup.setGroupName("存款记录");
			tradeGroup.setShowUseBtn(false);
			tradeGroup.setBonusCount("");
			tradeGroup.setGroupDes("按时间倒序展示");
			groupList.add(tradeGroup);

			List<Record> records = new ArrayList<Record>();
			// The null check inside the loop condition turns a missing array into an empty child
			// list. That keeps the list added at index 0, matching the bonus group.
			for (int i = 0; bonusArray != null && i < bonusArray.size(); i++) {
				BonusRecord bonus = new BonusRecord();
				JSONObject json = bonusArray.getJSONObject(i);

				// Amount, minimum and maximum use the integer format; only the minimum and maximum
				// get the unit suffix.
				bonus.setAmount(TeslaUtil.formatInt(json.getFloat("amt")));
				bonus.setMin(TeslaUtil.formatInt(json.getFloat("min")) + "元");
				bonus.setMax(TeslaUtil.formatInt(json.getFloat("max")) + "元");
				bonus.setDate(json.getString("expire_date") + "到期");
				records.add(bonus);
			}
			recordList.add(records);

			JSONArray tradeArray = resp.getDataJSONArray("trans");
			records = new ArrayList<Record>();
			// Fills the children of the second group, the deposit records, in the order the
			// response gives them.
			for (int i = 0; i < tradeArray.size(); i++) {
				Trade trade = new Trade();
				JSONObject json = tradeArray.getJSONObject(i);
				trade.setType(json.getString("type_text"));
				trade.setAmount(TeslaUtil.formatAmt(json.getFloat("amt")));
				trade.setCategory(json.getString("category"));
				trade.setTime(json.getString("trans_date"));
				trade.setState(json.getString("state_text"));
				records.add(trade);
			}
			recordList.add(records);
			// Called once, after both groups and both child lists are rebuilt, so the list never
			// sees the groups and children out of step.
			adapter.notifyDataSetChanged();

		}

		@Override
		protected String doTask(String... params) {
			return HttpUtil.postSync(APIConstant.BOOK_V2, new Request(mContext).getParams());
		}
	}

	class MessageCountTask extends MyAsyncTask {

		public MessageCountTask(Context context) {
			super(context, false);
		}

		public MessageCountTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected void onBizSuccess(final Response resp) {
			int count = resp.getDataInt("unread_count");
			// Any positive unread count shows the red dot; zero or less hides it while keeping its
			// space.
			if (count > 0) {
				redPoint.setVisibility(View.VISIBLE);
			} else {
				redPoint.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected String doTask(String... params) {
			return HttpUtil.postSync(APIConstant.MESSAGE_COUNT, new Request(mContext).getParams());
		}
	}

	@Override
	public void useBonus() {
		Intent mIntent = new Intent("message_home");
		getActivity().sendBroadcast(mIntent);
	}
}
