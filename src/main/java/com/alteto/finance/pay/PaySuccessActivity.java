/*
 * Shows the result of a finished payment. On creation it reads the transaction number from the
 * launching intent and starts a background request for that transaction, which fills four text
 * views when it succeeds. A share popup is built once and reused: opening it dims the window, and
 * every way of dismissing it restores full brightness through onDismiss. Share text comes from
 * stored settings when a "pay" entry exists, and otherwise stays at a default. The close button
 * sends broadcasts instead of finishing the page here, and page analytics start in onResume and
 * end in onPause.
 */
package com.alteto.finance.pay;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import com.alteto.finance.po.ShareText;
import com.alteto.finance.po.WblcSetting;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.LogUtil;
import com.alteto.finance.util.TeslaUtil;
import com.alteto.finance.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 支付成功页面
 */
@SuppressLint("NewApi") public class PaySuccessActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener, PlatformActionListener{
	
	/**
	 * Filled by TransactionDetailTask. amount receives the formatted "interest" field of the
	 * response.
	 */
	private TextView valueDate,dueDate,refundDate,amount;
	/**
	 * Sent as the only request parameter. It is null if the launching intent has no trans_no
	 * extra.
	 */
	private String transNo;
	private PopupWindow sharePopupWindow;
	private LinearLayout weChartLayout;
	private LinearLayout friendLayout;
	/**
	 * Starts as the default and is replaced only by a non-null stored entry, so share() and
	 * shareQzone() always have a ShareText to read.
	 */
	private ShareText shareText = ShareText.DefaultText();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		transNo = getIntent().getStringExtra("trans_no");
		valueDate = (TextView)findViewById(R.id.pay_time_1);
		dueDate = (TextView)findViewById(R.id.pay_time_2);
		refundDate = (TextView)findViewById(R.id.pay_time_3);
		weChartLayout = (LinearLayout)findViewById(R.id.we_chart_layout);
		weChartLayout.setOnClickListener(this);
		friendLayout = (LinearLayout)findViewById(R.id.friends_layout);
		friendLayout.setOnClickListener(this);
		amount = (TextView)findViewById(R.id.amount);
		Button btn = (Button) findViewById(R.id.close_btn);
		btn.setOnClickListener(this);
		// The popup content is inflated once with no parent. Its four platform icons and its close
		// icon go to the same onClick as the page buttons.
		View sharePopView = LayoutInflater.from(this).inflate(R.layout.share_pop_view, null);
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
		sharePopupWindow = new PopupWindow(sharePopView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		sharePopupWindow.setOnDismissListener(this);
		// Started only after every view it writes to has been looked up, so those fields are
		// already assigned when its callback runs.
		TransactionDetailTask task = new TransactionDetailTask(this);
		task.execute();
		try {
			// Any exception while loading settings is caught and only printed, which leaves the
			// default share text in place.
			WblcSetting s = new WblcSetting(this);
			// keep the default text when no "pay" setting is stored
			ShareText payText = s.getShareTexts().get("pay");
			if (payText != null) {
				this.shareText = payText;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// onPause uses the same page name, so each page start is matched by a page end.
		MobclickAgent.onPageStart("支付成功");  // 统计页面
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("支付成功");
	    MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.close_btn :
				this.close();
				break;
			case R.id.we_chart_layout:
				// Copies a fixed label and text pair to the clipboard and confirms it with a
				// toast. Nothing is shared on this path.
				ClipboardManager cbm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				cbm.setPrimaryClip(ClipData.newPlainText("500理财", "500理财"));
				ToastUtil.show(this, "微信公众号已经复制到剪切板");
				break;
			case R.id.friends_layout:
				showSharePop();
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
		}
	}
	
	/**
	 * Builds webpage share parameters from shareText and uses the session's share URL for the
	 * title, page and site links. It hands them to the ShareSDK platform named by type and closes
	 * the popup without waiting for the outcome, which arrives at the empty listener methods
	 * below.
	 */
	private void share(String type){
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setText(this.shareText.getText());
		sp.setTitle(this.shareText.getTitle());
		sp.setSite(this.shareText.getSite());
		sp.setTitleUrl(SessionManager.getInstance(this).getShareUrl());
		sp.setUrl(SessionManager.getInstance(this).getShareUrl());
		sp.setSiteUrl(SessionManager.getInstance(this).getShareUrl());
		sp.setImageUrl(shareText.getImageUrl());
		Platform platform = ShareSDK.getPlatform(type);
		platform.setPlatformActionListener(this);
		platform.share(sp);
		sharePopupWindow.dismiss();
	}
	
	/**
	 * Works like share() but targets QZone and sets no page URL through setUrl. The title link and
	 * site link still use the session share URL.
	 */
	private void shareQzone(){
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(shareText.getTitle());
		sp.setTitleUrl(SessionManager.getInstance(this).getShareUrl());
		sp.setText(shareText.getText());
		sp.setImageUrl(shareText.getImageUrl());
		sp.setSite(shareText.getSite());
		sp.setSiteUrl(SessionManager.getInstance(this).getShareUrl());
		Platform qzone = ShareSDK.getPlatform (QZone.NAME);
		qzone.setPlatformActionListener(this);
		qzone.share(sp);
		sharePopupWindow.dismiss();
	}
	
	/**
	 * Configured each time it is shown. It is focusable and outside-touchable and has a background
	 * drawable, so a touch outside it can dismiss it, and every dismissal calls onDismiss.
	 */
	public void showSharePop(){
		LinearLayout rootView = (LinearLayout)findViewById(R.id.root_view);
		sharePopupWindow.setFocusable(true);
		sharePopupWindow.setOutsideTouchable(true);
		sharePopupWindow.setAnimationStyle(R.style.popupAnimation);
		sharePopupWindow.setBackgroundDrawable(new PaintDrawable());
		sharePopupWindow.showAtLocation(rootView,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		sharePopupWindow.update();
		sharePopupWindow.isShowing();
		// Dims the whole activity window behind the popup until onDismiss resets it.
		this.backgroundAlpha(0.3f); 
	}
	
	/**
	 * Applies the value to the entire window. It is 0.3 while the popup is up and 1 once it is
	 * dismissed.
	 */
	public void backgroundAlpha(float bgAlpha){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	@Override
	public void onDismiss() {
		// Runs on every dismissal: the close icon, an outside touch, or the end of share() and
		// shareQzone(). This keeps the dimming from outlasting the popup.
		backgroundAlpha(1);
	}
	
	/**
	 * Fetches the transaction by its number and writes its three dates and its interest into the
	 * page's views.
	 */
	class TransactionDetailTask extends MyAsyncTask{

		public TransactionDetailTask(Context context, boolean showProgress) {
			super(context, showProgress,false);
		}
		public TransactionDetailTask(Context context) {
			super(context,false);
		}
		@Override
		protected void onBizSuccess(Response resp) {
			LogUtil.i("TransactionDetailTask");
			valueDate.setText(resp.getDataString("value_date"));
			dueDate.setText(resp.getDataString("due_date"));
			refundDate.setText(resp.getDataString("refund_date"));
			amount.setText(TeslaUtil.formatAmt(resp.getDataFloat("interest")));
		}
		@Override
		protected String doTask(String... params) {
			return HttpUtil.postSync(APIConstant.TRANSACTION_DETAIL, new Request(mContext, "trans_no", transNo).getParams());
		}
		
	}

	/**
	 * ShareSDK reports cancel, completion and error through these three callbacks, and this class
	 * takes no action on any of them.
	 */
	@Override
	public void onCancel(Platform platform, int arg1) {
		
	}

	@Override
	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> arg2) {
		
	}

	@Override
	public void onError(Platform platform, int arg1, Throwable arg2) {
		
	}
	
	/**
	 * Does not finish this activity itself; the page closes only if a receiver registered for
	 * "close_activitys" handles the broadcast. HomeActivity then shows the passbook (pay_success).
	 */
	public void close(){
		// Sends two broadcasts in sequence: close_activitys first, then pay_success.
		Intent intent = new Intent();
		intent.setAction("close_activitys");
		sendBroadcast( intent );
		sendBroadcast(new Intent("pay_success"));
	}
}
