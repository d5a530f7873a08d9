/*
 * Shows the about screen: the installed version name, an about text taken from WblcSetting, and
 * rows that open the shop info, question and feedback screens, copy a fixed string to the
 * clipboard, or start an update check. The check runs VersionTask, a MyAsyncTask. Its doTask posts
 * the standard Request parameters to the app-version endpoint. Its onBizSuccess compares the
 * server's code_ver with the installed versionCode and offers to install the apk at the returned
 * path only when the server's number is higher. onResume and onPause pair the Umeng page-start and
 * page-end calls under the same page name.
 */
package com.alteto.finance.about;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.po.WblcSetting;
import com.alteto.finance.product.QuestionActivity;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.usercenter.FeedbackActivity;
import com.alteto.finance.usercenter.ShopInfoActivity;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.LogUtil;
import com.alteto.finance.util.TeslaUtil;
import com.alteto.finance.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView adds content, or Android
		// throws; this is why it sits between super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		
		LinearLayout shopLayout = (LinearLayout) findViewById(R.id.shop_layout);
		shopLayout.setOnClickListener(this);
		
		LinearLayout questionLayout = (LinearLayout) findViewById(R.id.question_layout);
		questionLayout.setOnClickListener(this);
		
		LinearLayout feedbackLayout = (LinearLayout) findViewById(R.id.feedback_layout);
		feedbackLayout.setOnClickListener(this);
		
		LinearLayout versionLayout = (LinearLayout) findViewById(R.id.version_layout);
		versionLayout.setOnClickListener(this);
		
		LinearLayout attentionLayout = (LinearLayout) findViewById(R.id.attention_layout);
		attentionLayout.setOnClickListener(this);
		
		ImageView back = (ImageView) findViewById(R.id.back_image);
		back.setOnClickListener(this);
		
		TextView version = (TextView) findViewById(R.id.version);
		// For a versionName of "2.3.1" this shows "V 2.3.1"; if the package lookup fails it shows
		// an empty string.
		version.setText(getVersion());
		
		String aboutString = new WblcSetting(this).getAboutText();
		
		TextView aboutUs = (TextView) findViewById(R.id.about_us);
		aboutUs.setText(aboutString);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name here must match the one passed to onPageEnd in onPause so Umeng can pair
		// the start and end of the page visit.
		MobclickAgent.onPageStart("关于");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于"); 
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Reads versionName for this app's own package and prefixes it with "V ". Any exception is
	 * printed and turns into "", so callers always get a non-null string.
	 */
	public String getVersion() {  
        try {  
            PackageManager manager = this.getPackageManager();  
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;  
            return "V " + version;  
        } catch (Exception e) {
        	e.printStackTrace();  
        }
        return "";  
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.shop_layout:
			Intent intent = new Intent(this, ShopInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.question_layout:
			Intent questionIntent = new Intent(this, QuestionActivity.class);
			startActivity(questionIntent);
			break;
		case R.id.feedback_layout:
			Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.attention_layout:
			 ClipboardManager cbm = (ClipboardManager) getSystemService(
	                    Context.CLIPBOARD_SERVICE);
	            // The clip's label and its text are the same string; the toast then tells the user
	            // what was copied.
	            cbm.setPrimaryClip(ClipData.newPlainText("示例财富", "示例财富"));
	            ToastUtil.show(this, "微信公众号已经复制到剪切板");
			break;
		case R.id.version_layout:
			// The true flag is passed as showProgress through the two-argument constructor. A new
			// task is created per click because an AsyncTask instance can be executed only once.
			VersionTask task = new VersionTask(this, true);
			task.execute();
			break;
		default:
			break;
		}
	}
	
	class VersionTask extends MyAsyncTask {

		/**
		 * Delegates to the two-argument MyAsyncTask constructor with false.
		 */
		public VersionTask(Context context) {
			super(context, false);
		}
		
		public VersionTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected String doTask(String... params) {
			// Runs in doTask, off the UI thread, so the blocking post is allowed here; the
			// returned string goes back to MyAsyncTask.
			return HttpUtil.postSync("https://finance.app.example/api/v1/settings/app_ver.json",
					new Request(mContext).getParams());
		}

		@Override
		protected void onBizSuccess(Response resp) {
			LogUtil.i("data : " + resp.getJson().toString());
			PackageManager manager = AboutActivity.this.getPackageManager();
	        try {
				PackageInfo info = manager.getPackageInfo(AboutActivity.this.getPackageName(), 0);
				// Worked case: installed versionCode 12 and server code_ver 13 gives 13 > 12, so
				// the upgrade prompt appears. Equal or lower values show the up-to-date dialog.
				int versionCode = info.versionCode;
				int latestVersionCode = resp.getDataInt("code_ver");
				// Declared final so the anonymous positive-button listener can capture it.
				final String apkUrl = resp.getDataString("path");
				if (latestVersionCode > versionCode) {
					new AlertDialog.Builder(AboutActivity.this)
					.setTitle("提示")
					.setMessage("当前最新版本为：" + resp.getDataString("full_ver") + ", 是否立即升级？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						 // Hands the server-supplied path to TeslaUtil.installApk.
						 TeslaUtil.installApk(AboutActivity.this, apkUrl);
					 }
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 // Empty on purpose: AlertDialog buttons dismiss the dialog by themselves, so
					 // cancelling needs no code.
					 public void onClick(DialogInterface dialog, int whichButton) {
					 }
					}).show();
				} else {
					new AlertDialog.Builder(AboutActivity.this)
					.setTitle("提示")
					.setMessage("您当前已是最新版本")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
					 }
					}).show();
				}
			} catch (PackageManager.NameNotFoundException e) {
				// The lookup is for this app's own package; if it fails, the error is only printed
				// and no dialog is shown.
				e.printStackTrace();
				
			}
		}
		
	}
}
