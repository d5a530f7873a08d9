/*
 * Result screen after setting or changing a password. The "success" extra picks the success or
 * failure image, and the "type" extra picks the wording: 0, or no extra, means "set" and any other
 * value means "changed". Its only button broadcasts "close_activitys", the same action that
 * MyAsyncTask.close sends.
 */
package com.alteto.finance.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.umeng.analytics.MobclickAgent;

public class AlertPwdSuccessActivity extends BaseActivity implements View.OnClickListener {
	
	 @Override 
	 protected void onCreate(Bundle savedInstanceState) { 
	     super.onCreate(savedInstanceState); 
	     setContentView(R.layout.activity_alert_pwd_success);
	     ImageView image = (ImageView)findViewById(R.id.result_image);
	    
	     TextView resultDes = (TextView)findViewById(R.id.result_des);
	     // A missing "success" extra defaults to false, so the failure variant is shown.
	     if (getIntent().getBooleanExtra("success", false)) {
	    	 image.setImageResource(R.drawable.success); 
	    	 
	    	 if (getIntent().getIntExtra("type", 0) == 0) {
	    		 resultDes.setText("密码设置成功");
	    	 } else {
	    		 resultDes.setText("密码修改成功");
	    	 }
	    	 
	     } else {
	    	 image.setImageResource(R.drawable.fail);
	    	 
	    	 if (getIntent().getIntExtra("type", 0) == 0) {
	    		 resultDes.setText("密码设置失败");
	    	 } else {
	    		 resultDes.setText("密码修改失败");
	    	 }
	     }
	     
	     Button btn = (Button)findViewById(R.id.ok_btn);
	     btn.setOnClickListener(this);
	 }
	 
	 @Override
	 public void onResume() {
	     super.onResume();
	     MobclickAgent.onPageStart("修改密码成功/失败");
	     MobclickAgent.onResume(this);
	 }
	 
	 @Override
	 public void onPause() {
	     super.onPause();
	     MobclickAgent.onPageEnd("修改密码成功/失败");
	     MobclickAgent.onPause(this);
	 }

	@Override
	public void onClick(View v) {
		// Every click on a registered view sends the broadcast; only the OK button is registered.
		close();
	}
	
	public void close() {
		Intent intent = new Intent();
		intent.setAction("close_activitys");
		sendBroadcast(intent);
	}
}
