/*
 * Shows the details of a product and links to its documents. onCreate binds the views, shows or
 * hides the info and time sections from the "show_produce_info" intent extra, and starts a
 * ProductTask. The task posts to APIConstant.PRODUCT_INFO. On success, onBizSuccess fills the rate
 * and date views and stores five document URLs. onClick then hands the matching title and stored
 * URL to showAgreement, which opens AgreementActivity.
 */
package com.alteto.finance.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.finance.AgreementActivity;
import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 产品详情页
 * 
 */
public class ProductInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Views that ProductTask.onBizSuccess fills from the response data. They are bound in onCreate
	 * before the task starts.
	 */
	private TextView rate;
	private TextView extraRate;
	private TextView add;
	private TextView extraPer;
	private TextView month;
	private TextView date1;
	private TextView date2;
	private TextView date3;
	private TextView date4;

	/**
	 * Document URLs, written only by onBizSuccess. Until a successful response arrives they stay
	 * null, and a row click passes that null on to AgreementActivity.
	 */
	private String dealUrl;
	private String riskUrl;
	private String serviceUrl;
	private String introUrl;
	private String voucherUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);
		ImageView backIv = (ImageView) findViewById(R.id.back_image);
		backIv.setOnClickListener(this);
		rate = (TextView) findViewById(R.id.rate);
		extraRate = (TextView) findViewById(R.id.extra_rate);
		add = (TextView) findViewById(R.id.add);
		extraPer = (TextView) findViewById(R.id.extra_per);
		month = (TextView) findViewById(R.id.month);
		date1 = (TextView) findViewById(R.id.date1);
		date2 = (TextView) findViewById(R.id.date2);
		date3 = (TextView) findViewById(R.id.date3);
		date4 = (TextView) findViewById(R.id.date4);
		LinearLayout serviceLayout = (LinearLayout) findViewById(R.id.service_layout);
		serviceLayout.setOnClickListener(this);
		LinearLayout specLayout = (LinearLayout) findViewById(R.id.spec_layout);
		specLayout.setOnClickListener(this);
		LinearLayout agreementLayout = (LinearLayout) findViewById(R.id.agreement_layout);
		agreementLayout.setOnClickListener(this);
		LinearLayout riskLayout = (LinearLayout) findViewById(R.id.risk_layout);
		riskLayout.setOnClickListener(this);
		LinearLayout voucherLayout = (LinearLayout) findViewById(R.id.voucher_layout);
		voucherLayout.setOnClickListener(this);

		LinearLayout infoLayout = (LinearLayout) findViewById(R.id.product_info_layout);
		LinearLayout timeLayout = (LinearLayout) findViewById(R.id.time_layout);
		// A missing extra counts as true, so both sections are shown unless the caller passes
		// false.
		boolean showProduceInfo = getIntent().getBooleanExtra("show_produce_info", true);
		if (showProduceInfo) {
			infoLayout.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.VISIBLE);
		} else {
			infoLayout.setVisibility(View.GONE);
			timeLayout.setVisibility(View.GONE);
		}

		// The second argument is the showProgress flag that the two-argument constructor forwards
		// to MyAsyncTask.
		final ProductTask task = new ProductTask(this, true);
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start here pairs with the page end in onPause, under the same page name, so
		// each visit is counted once.
		MobclickAgent.onPageStart("产品详情");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("产品详情");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_image) {
			finish();
		} else if (v.getId() == R.id.service_layout) {
			showAgreement("平台服务协议", serviceUrl);
		} else if (v.getId() == R.id.spec_layout) {
			showAgreement("项目介绍", introUrl);
		} else if (v.getId() == R.id.agreement_layout) {
			showAgreement("资产转让交易协议", dealUrl);
		} else if (v.getId() == R.id.risk_layout) {
			showAgreement("风险提示书", riskUrl);
		} else if (v.getId() == R.id.voucher_layout) {
			showAgreement("保证担保承诺函", voucherUrl);
		}

	}

	/**
	 * The title and URL go into the intent under the keys "title_key" and "url_key".
	 */
	private void showAgreement(String title, String url) {
		Intent intent = new Intent(this, AgreementActivity.class);
		intent.putExtra("title_key", title);
		intent.putExtra("url_key", url);
		startActivity(intent);
	}

	/**
	 * doTask returns the raw reply from a synchronous post of the default Request parameters.
	 * onBizSuccess reads its fields from the Response data.
	 */
	class ProductTask extends MyAsyncTask {
		public ProductTask(Context ctx) {
			// This one-argument form calls the two-argument constructor with showProgress set to
			// false.
			super(ctx, false);
		}

		public ProductTask(Context ctx, boolean showProgress) {
			super(ctx, showProgress, false);
		}

		@Override
		protected String doTask(String... urls) {
			return HttpUtil.postSync(APIConstant.PRODUCT_INFO,
					new Request(mContext).getParams());
		}

		@Override
		protected void onBizSuccess(Response resp) {
			LogUtil.i(resp.getJson().toString());
			// Rates arrive as fractions and are shown as percentages. For example, 0.05 becomes
			// 5.0, and the text is the float's string form, so a trailing ".0" appears.
			float rateV = resp.getDataFloat("rate") * 100;
			rate.setText(rateV + "");
			float extraRateV = resp.getDataFloat("extra_rate") * 100;
			extraRate.setText(extraRateV + "");
			// An exact zero extra rate hides the add, extraPer and extraRate views together. Any
			// non-zero value shows all three again.
			if (extraRateV == 0) {
				add.setVisibility(View.GONE);
				extraPer.setVisibility(View.GONE);
				extraRate.setVisibility(View.GONE);
			} else {
				add.setVisibility(View.VISIBLE);
				extraPer.setVisibility(View.VISIBLE);
				extraRate.setVisibility(View.VISIBLE);
			}
			month.setText(resp.getDataString("month"));
			date1.setText(resp.getDataString("deposit_date"));
			date2.setText(resp.getDataString("value_date"));
			date3.setText(resp.getDataString("due_date"));
			date4.setText(resp.getDataString("refund_date"));
			// These are kept for onClick, which passes each one to showAgreement with its title.
			dealUrl = resp.getDataString("deal_url");
			riskUrl = resp.getDataString("risk_url");
			serviceUrl = resp.getDataString("service_url");
			introUrl = resp.getDataString("intro_url");
			voucherUrl = resp.getDataString("voucher_url");
		}
	}
}
