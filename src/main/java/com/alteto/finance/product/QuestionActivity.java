/*
 * Shows the FAQ page inside the app and closes when the back arrow is tapped. onCreate loads
 * HttpUtil.api(APIConstant.FAQ_URL) into the WebView. onResume and onPause bracket each visit with
 * Umeng page and session calls under the same page name, so the two names must stay equal.
 */
package com.alteto.finance.product;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the FAQ page.
 */
public class QuestionActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);

		WebView webView = (WebView) findViewById(R.id.question_web);
		// A bare WebViewClient keeps links followed from the FAQ inside this WebView instead of
		// handing them to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(HttpUtil.api(APIConstant.FAQ_URL));

		ImageView back = (ImageView) findViewById(R.id.back_image);
		// The back arrow is the only view wired to onClick, so onClick finishes without checking
		// which view was tapped.
		back.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("常见问题");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("常见问题");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
