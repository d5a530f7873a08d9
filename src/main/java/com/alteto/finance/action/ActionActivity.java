/*
 * Hosts a campaign page in a WebView with JavaScript enabled and a bridge object named GYJava.
 * Each page load shows a non-cancelable progress dialog, which is hidden when the load finishes or
 * fails. Page script can call back to open login, open the user's games list, or open a share
 * popup. The URL the page passes to inviteNow is stored in shareUrl. The popup's buttons then
 * share that URL, together with the shareText loaded in onCreate, to one of four ShareSDK
 * platforms. Showing the popup dims the window, and dismissing it restores the window through
 * onDismiss.
 */
package com.alteto.finance.action;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.pay.SimpleWebChromeClient;
import com.alteto.finance.po.ShareText;
import com.alteto.finance.po.WblcSetting;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.user.RegisterActivity;
import com.alteto.finance.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class ActionActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener, PlatformActionListener {

	private WebView actionWebView;
	ProgressDialog mDialog = null;
    private PopupWindow sharePopupWindow;
    private String shareUrl;
    private String targetUrl;
    /**
     * Fallback text; onCreate replaces it with the "tuhao" entry from the settings unless that
     * lookup throws.
     */
    private ShareText shareText = ShareText.DefaultText();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_action);
        // Starts empty, so any share made before the page has called inviteNow carries an empty
        // URL.
        shareUrl = "";
        
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(this.getResources().getString(R.string.busy_words));
        // Cannot be cancelled by the user; only the WebViewClient callbacks below dismiss it.
        mDialog.setCancelable(false);
        targetUrl = this.getIntent().getStringExtra("target_url");
        
        actionWebView = (WebView) findViewById(R.id.action_web);
        WebSettings wSet = actionWebView.getSettings();
        wSet.setJavaScriptEnabled(true);
        actionWebView.setWebViewClient(webViewClient);
        // Page script reaches these methods as GYJava.methodName(...). Only methods annotated with
        // @JavascriptInterface are exposed.
        actionWebView.addJavascriptInterface(new JsToJava(), "GYJava");
        actionWebView.setWebChromeClient(new SimpleWebChromeClient());
        ImageView back = (ImageView) findViewById(R.id.back_image);
        back.setOnClickListener(this);
        
        // Inflated with no parent because the view is placed into a PopupWindow, not into the
        // activity layout.
        View sharePopView = LayoutInflater.from(this).inflate(R.layout.share_pop_view,
                null);
        ImageView closeImage = (ImageView) sharePopView.findViewById(R.id.close_share_pop);
        closeImage.setOnClickListener(this);

        ImageView weixinImage = (ImageView) sharePopView.findViewById(R.id.weixin);
        weixinImage.setOnClickListener(this);

        ImageView pengyouImage = (ImageView) sharePopView.findViewById(R.id.pengyou);
        pengyouImage.setOnClickListener(this);

        ImageView qqImage = (ImageView) sharePopView.findViewById(R.id.qq);
        qqImage.setOnClickListener(this);

        ImageView kongjianImage = (ImageView) sharePopView.findViewById(R.id.kongjian);
        kongjianImage.setOnClickListener(this);
        
        // Full width and content height; where it appears on screen is decided when inviteNow
        // shows it.
        sharePopupWindow = new PopupWindow(sharePopView,
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        
        // If any settings lookup throws, shareText keeps the default and the title keeps its
        // layout text.
        try {
        	WblcSetting setting = new WblcSetting(this);
        	shareText = setting.getShareTexts().get("tuhao");
        	
        	TextView title = (TextView) findViewById(R.id.game_title);
        	title.setText(setting.getCurrentGame().getString("title"));
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A show_url extra, which MyActionActivity sets, wins over target_url. Otherwise a
        // logged-in user's number is appended, for example targetUrl ".../game" with cust_no 1001
        // loads ".../game?cust_no=1001". Loading here rather than in onCreate means that returning
        // from the login screen reloads the page, now with cust_no.
        if (this.getIntent().getStringExtra("show_url") == null) {
            if (SessionManager.getInstance(this).loggedin()) {
                actionWebView.loadUrl(targetUrl + "?cust_no="
                        + SessionManager.getInstance(this).getCustNo());
            } else {
            	actionWebView.loadUrl(targetUrl);
            }
        } else {
            actionWebView.loadUrl(this.getIntent().getStringExtra("show_url"));
        }
        MobclickAgent.onPageStart("活动");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("活动");
        MobclickAgent.onPause(this);
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Pairs with the show in onPageStarted, so the dialog stays up for exactly one load.
            mDialog.dismiss();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mDialog.show();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // A failed load never reaches a normal finish path, so the dialog is dismissed here as
            // well, or it would block the screen.
            mDialog.dismiss();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                String url) {
            // The bridge is for the game site's own pages: a link to another site opens in the browser.
            if (Uri.parse(view.getUrl()).getHost().equals(Uri.parse(url).getHost())) {
                view.loadUrl(url);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            // Returning true tells the WebView the URL was handled here, so it does not load the
            // URL a second time.
            return true;
        }

    };

    /**
     * Calls from page script arrive on the WebView's bridge thread, not on the UI thread.
     */
    public class JsToJava {

        @JavascriptInterface
        public void gotoLogin() {
            Intent intent = new Intent(ActionActivity.this, RegisterActivity.class);
            // Opens the register screen with is_cunqian set to false; what that flag changes is
            // decided in RegisterActivity.
            intent.putExtra("is_cunqian", false);
            startActivity(intent);
        }
        
        @JavascriptInterface
        public void myGames() {
        	Intent intent = new Intent(ActionActivity.this, MyActionActivity.class);
        	startActivity(intent);
        }
        
        @JavascriptInterface
        public void inviteNow(final String url) {
        	// called on the bridge's thread: the popup and the window belong to the UI thread
        	runOnUiThread(new Runnable() { public void run() {
        	shareUrl = url;
        	LogUtil.i("url : " + url);
        	LinearLayout rootView = (LinearLayout) findViewById(R.id.root_view);
        	// Anchors the popup to the bottom centre of root_view.
        	sharePopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // 使其聚集
            sharePopupWindow.setFocusable(true);
            sharePopupWindow.setAnimationStyle(R.style.popupAnimation);
            // 设置允许在外点击消失
            sharePopupWindow.setBackgroundDrawable(new PaintDrawable());
            // Applies the focus, animation and background set after showAtLocation to the popup
            // that is already showing.
            sharePopupWindow.update();
            sharePopupWindow.isShowing();

            // Registering the activity means every kind of dismissal (close button, a share, an
            // outside tap) runs onDismiss.
            sharePopupWindow.setOnDismissListener(ActionActivity.this);
            // Dims the whole window to 70% opacity while the popup is up.
            backgroundAlpha(0.7f);
        	} });
        }
    }

    @Override
    public void onDismiss() {
        // Undoes the 0.7 dim from inviteNow; this runs after each dismissal, whatever its cause.
        backgroundAlpha(1f);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_image) {
            this.finish();
        }
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.close_share_pop:
                sharePopupWindow.dismiss();
                break;
            case R.id.weixin:
                share(Wechat.NAME);
                break;
            case R.id.pengyou:
                share(WechatMoments.NAME);
                break;
            case R.id.kongjian:
                shareQzone();
                break;
            case R.id.qq:
                share(QQ.NAME);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a webpage share in which title link, page link and site link all use the URL the page
     * supplied. Dismissing the popup at the end also restores the window through onDismiss.
     */
    private void share(String type) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setText(shareText.getText());
        sp.setTitle(shareText.getTitle());
        sp.setSite(shareText.getSite());
        sp.setTitleUrl(shareUrl);
        sp.setUrl(shareUrl);
        sp.setSiteUrl(shareUrl);
        sp.setImageUrl(shareText.getImageUrl());
        Platform platform = ShareSDK.getPlatform(type);
        platform.setPlatformActionListener(this);
        platform.share(sp);
        sharePopupWindow.dismiss();
    }

    /**
     * The Qzone variant sets the same fields as share except setUrl.
     */
    private void shareQzone() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(shareText.getTitle());
        sp.setTitleUrl(shareUrl);
        sp.setText(shareText.getText());
        sp.setImageUrl(shareText.getImageUrl());
        sp.setSite(shareText.getSite());
        sp.setSiteUrl(shareUrl);
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(this);
        qzone.share(sp);
        sharePopupWindow.dismiss();
    }

    /**
     * WindowManager alpha ranges from 0 (transparent) to 1 (opaque) and applies to the whole
     * activity window.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * The share result callbacks are left empty, so the outcome of a share is not reported to the
     * user.
     */
    @Override
    public void onCancel(Platform arg0, int arg1) {
    }

    @Override
    public void onComplete(Platform arg0, int arg1,
            HashMap<String, Object> arg2) {
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
    }
}
