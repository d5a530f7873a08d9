/*
 * Turns the URL extra into an address with HttpUtil.api and loads it in the WebView, with Umeng
 * page timing while the screen is visible. BaseActivity registers its close receiver in
 * super.onCreate, so that call must stay first. The back arrow only finishes this screen.
 */
package com.alteto.finance;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteto.finance.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows one agreement page: the "title_key" extra as title and the "url_key" extra in a WebView.
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title_key"));

		WebView webView = (WebView) findViewById(R.id.agreement_web);
		// Without a WebViewClient, links tapped inside the page would be handed to an outside
		// browser instead of loading in this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(HttpUtil.api(getIntent().getStringExtra("url_key")));

		ImageView back = (ImageView) findViewById(R.id.back_image);
		back.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("协议");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("协议");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
