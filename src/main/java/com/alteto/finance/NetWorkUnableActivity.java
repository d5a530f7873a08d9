package com.alteto.finance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alteto.finance.util.TeslaUtil;
import com.alteto.finance.util.ToastUtil;

/**
 * Shown by HomeActivity when the network is off. The retry button goes back to the app once the
 * network is available again.
 */
public class NetWorkUnableActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network_unable);

		Button retry = (Button) findViewById(R.id.retry_btn);
		retry.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (TeslaUtil.isNetworkAvailable(this)) {
			finish();
		} else {
			ToastUtil.show(this, "网络未开启，请检查网络设置");
		}
	}
}
