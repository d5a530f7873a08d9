package com.alteto.finance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Base of the app's screens: each one closes when "close_activitys" is broadcast. onCreate sets no
 * content view, so subclasses may still call requestWindowFeature after super.onCreate.
 */
public class BaseActivity extends Activity {

	private BroadcastReceiver closeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(closeBroadcastReceiver, new IntentFilter("close_activitys"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeBroadcastReceiver);
		super.onDestroy();
	}
}
