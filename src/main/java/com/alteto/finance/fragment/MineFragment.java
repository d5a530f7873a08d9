/*
 * Implements the "mine" tab as one cached fragment whose view is inflated once and reattached on
 * later onCreateView calls. onResume refreshes the masked mobile, the customer number and the shop
 * section from SessionManager each time. A tap either opens one of the user's screens or runs
 * InitOrderTask. The task posts the typed code with the shop token and opens PresentActivity or
 * DiscountPayActivity, depending on the promotion type returned.
 */
package com.alteto.finance.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.R;
import com.alteto.finance.RecommendHistoryActivity;
import com.alteto.finance.about.AboutActivity;
import com.alteto.finance.action.MyActionActivity;
import com.alteto.finance.discount.DiscountPayActivity;
import com.alteto.finance.discount.DiscountRecordActivity;
import com.alteto.finance.discount.MyShopOrdersActivity;
import com.alteto.finance.discount.PresentActivity;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.usercenter.MyAccountInfoActivity;
import com.alteto.finance.usercenter.MyFinanceMgrActivity;
import com.alteto.finance.usercenter.MyMessageActivity;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The "mine" tab: the user's masked mobile and customer number, and entries to the user's
 * screens. A user whose session holds a shop token also gets the shop's records and a field
 * where a customer's code starts an order.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

	public interface ResultCallBack {
		void onResult();
	}

	/**
	 * Shared by every caller of newInstance. Being static, it outlives any one activity; the
	 * context argument is not used.
	 */
	private static MineFragment instance;

	private View rootView;
	private TextView mobile;
	private TextView custNo;
	private View shopLayout;
	private EditText userCode;

	public static MineFragment newInstance(Context context) {
		if (instance == null) {
			instance = new MineFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, so the cached view is detached from its old container
		// first; adding it again while attached throws IllegalStateException.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			// With a null parent, the root's layout_ attributes are not applied at inflation.
			rootView = inflater.inflate(R.layout.mine_fragment, null);
			mobile = (TextView) rootView.findViewById(R.id.mobile);
			custNo = (TextView) rootView.findViewById(R.id.cust_no);
			shopLayout = rootView.findViewById(R.id.shop_layout);
			userCode = (EditText) rootView.findViewById(R.id.user_code);
			// Each id must exist in mine_fragment, because the findViewById result is used without
			// a null check.
			int[] ids = { R.id.my_account, R.id.my_message, R.id.my_manager, R.id.my_recommend,
					R.id.my_action, R.id.my_shop_orders, R.id.about, R.id.discount_record, R.id.init_order_btn };
			for (int id : ids) {
				rootView.findViewById(id).setOnClickListener(this);
			}
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的");
		MobclickAgent.onResume(getActivity());
		// Read on every resume: the mobile number can be changed from the account screen.
		SessionManager session = SessionManager.getInstance(getActivity());
		String mobileNo = session.getMobileNo();
		// Keeps the first three and last four characters: "13812345678" becomes "138****5678". A
		// number shorter than four characters throws, and one shorter than seven repeats
		// characters across the mask.
		mobile.setText(mobileNo.substring(0, 3) + "****" + mobileNo.substring(mobileNo.length() - 4));
		custNo.setText("客户编号：" + session.getCustNo());
		// The shop section, with the order field, shows only when the session holds a non-empty
		// shop token.
		shopLayout.setVisibility(TextUtils.isEmpty(session.getShopToken()) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onDestroy() {
		// The view holds the activity: the next showing builds it anew.
		rootView = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.init_order_btn:
			// Returns at once, so the startActivity below is skipped; true asks the task to show
			// progress.
			new InitOrderTask(getActivity(), true).execute();
			return;
		case R.id.my_account:
			target = MyAccountInfoActivity.class;
			break;
		case R.id.my_message:
			target = MyMessageActivity.class;
			break;
		case R.id.my_manager:
			target = MyFinanceMgrActivity.class;
			break;
		case R.id.my_recommend:
			target = RecommendHistoryActivity.class;
			break;
		case R.id.my_action:
			target = MyActionActivity.class;
			break;
		case R.id.my_shop_orders:
			target = MyShopOrdersActivity.class;
			break;
		case R.id.about:
			target = AboutActivity.class;
			break;
		case R.id.discount_record:
			target = DiscountRecordActivity.class;
			break;
		}
		startActivity(new Intent(getActivity(), target));
	}

	/**
	 * Looks up the customer whose code the shop typed and opens the matching order screen.
	 */
	class InitOrderTask extends MyAsyncTask {

		public InitOrderTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			// "present" as the type opens PresentActivity; any other or missing type opens
			// DiscountPayActivity. The whole promotion is forwarded as JSON text with the
			// customer, token and shop name.
			JSONObject promotion = resp.getDataJsonObject("promotion");
			Intent intent = new Intent(mContext, "present".equals(promotion.getString("type"))
					? PresentActivity.class : DiscountPayActivity.class);
			intent.putExtra("promotion", promotion.toJSONString());
			intent.putExtra("user_name", resp.getDataString("user_name"));
			intent.putExtra("user_token", resp.getDataString("user_token"));
			intent.putExtra("shop_name", resp.getDataString("shop_name"));
			mContext.startActivity(intent);
		}

		@Override
		protected String doTask(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// The code typed by the shop goes out as user_token next to the session's shop token,
			// and the string postSync returns is the task's result.
			map.put("user_token", userCode.getText().toString());
			map.put("shop_token", SessionManager.getInstance(mContext).getShopToken());
			return HttpUtil.postSync(APIConstant.WBLC_SHOPS_INIT_ORDER, new Request(mContext, map).getParams());
		}
	}
}
