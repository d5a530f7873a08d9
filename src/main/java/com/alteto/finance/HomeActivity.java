/*
 * Hosts the main screen: a radio group of three tabs, each showing its fragment through FragUtil,
 * with the second and third tabs open only to logged-in users. onCreate shows the first tab and
 * starts location updates, whose results are written into the session as an address JSON. It also
 * registers a receiver that lets other screens switch tabs by broadcast, checks for app updates
 * and syncs server settings. Settings come from WblcSettingTask, which stores the response and
 * today's date in preferences; syncSettings uses that date to skip the request when it already
 * ran. The receiver and location listener registered in onCreate are released in onDestroy.
 */
package com.alteto.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alteto.finance.fragment.CunqianFragment;
import com.alteto.finance.fragment.CunzheFragment;
import com.alteto.finance.fragment.MineFragment;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.user.RegisterActivity;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.Constant;
import com.alteto.finance.util.DateUtil;
import com.alteto.finance.util.FragUtil;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.LogUtil;
import com.alteto.finance.util.PrefUtil;
import com.alteto.finance.util.TeslaUtil;
import com.alteto.finance.util.ToastUtil;
import com.umeng.update.UmengUpdateAgent;

public class HomeActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, MineFragment.ResultCallBack {
	
	private RadioGroup rgroup;
	private SessionManager session;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	
	/**
	 * Time of the last back press that only showed the exit hint; zero until the first press.
	 */
	private long mExitTime;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A back press exits only within 2000 ms of the previous hinted press. A press at
			// 10000 ms sets mExitTime to 10000; a second press at 11500 ms (1500 ms later)
			// finishes the activity, while one at 12500 ms shows the hint again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				ToastUtil.show(this, "再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void onResume() {
		super.onResume();
        // This check runs on every resume, so returning to this screen while offline opens the
        // no-network screen again.
        if (!TeslaUtil.isNetworkAvailable(this)) {
        	Intent intent = new Intent(this, NetWorkUnableActivity.class);
        	startActivity(intent);
        }
	}
	


	private BroadcastReceiver logoutBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			LogUtil.i("onReceive");
			String action = intent.getAction();
			LogUtil.i(action);
			// Checking a button here fires onCheckedChanged, which swaps in the matching fragment;
			// after logout the first tab is selected and settings are fetched again.
			if ("logout".equals(action)) {
				LogUtil.i("logoutBroadcastReceiver");
				((RadioButton)rgroup.findViewById(R.id.rb_cunqian)).setChecked(true);
				new WblcSettingTask(HomeActivity.this).execute();
			} else if ("pay_success".equals(action) || "message_cunzhe".equals(action)) {
				((RadioButton)rgroup.findViewById(R.id.rb_cunzhe)).setChecked(true);
			} else if ("message_home".equals(action)) {
				((RadioButton)rgroup.findViewById(R.id.rb_cunqian)).setChecked(true);
			} else if ("message_my".equals(action)) {
				((RadioButton)rgroup.findViewById(R.id.rb_mine)).setChecked(true);
			}
			
		}
	};
	
	@Override
	protected void onDestroy() {
		// Undoes the registrations made in onCreate; the anonymous receiver holds a reference to
		// this activity through its tab handling.
		unregisterReceiver(logoutBroadcastReceiver);
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		super.onDestroy();
	}
	
	public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("logout");
        myIntentFilter.addAction("message_home");
        myIntentFilter.addAction("message_cunzhe");
        myIntentFilter.addAction("pay_success");
        myIntentFilter.addAction("message_my");
        registerReceiver(logoutBroadcastReceiver, myIntentFilter);
	}

	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
		
		option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
		
		// The options must be set before mLocationClient.start() in onCreate, which is why
		// initLocation is called first there.
		mLocationClient.setLocOption(option);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		session = SessionManager.getInstance(this);
		 
		rgroup = (RadioGroup) findViewById(R.id.radioGroup_main);
		rgroup.setOnCheckedChangeListener(this);
		Fragment frag1 = CunqianFragment.newInstance(this);
		FragUtil.addFragmentToStack(HomeActivity.this, frag1);
		
		mLocationClient = new LocationClient(getApplicationContext());	
		initLocation();
		mLocationClient.registerLocationListener( myListener );
		mLocationClient.start();
		
		registerBoradcastReceiver();
		// umeng update
		UmengUpdateAgent.update(this);
		
		// sync settings
		syncSettings();
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The branch uses the group's current checked id rather than the checkedId argument. For a
		// locked tab while logged out, rgroup.check re-enters this method with the first tab
		// checked, which shows its fragment. The register screen then opens with is_cunqian set to
		// false.
		switch (rgroup.getCheckedRadioButtonId()) {
		case R.id.rb_cunqian:
			LogUtil.i("checkedId => cunqian");
			Fragment frag1 = CunqianFragment.newInstance(this);
			FragUtil.addFragmentToStack(this, frag1);
			break;
		case R.id.rb_cunzhe:
			LogUtil.i("checkedId => cunzhe");
			if (session.loggedin()) {
				Fragment frag2 = CunzheFragment.newInstance(this);
				FragUtil.addFragmentToStack(this, frag2);
			} else {
				rgroup.check(R.id.rb_cunqian);
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("is_cunqian", false);
				startActivity(intent);
			}
			break;
		case R.id.rb_mine:
			LogUtil.i("checkedId => mine");
			if (session.loggedin()) {
				Fragment frag3 = MineFragment.newInstance(this);
				FragUtil.addFragmentToStack(this, frag3);
			} else {
				rgroup.check(R.id.rb_cunqian);
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("is_cunqian", false);
				startActivity(intent);
			}
			break;
		}

	}
	/**
	 * Repeats the onCheckedChanged branches and, like it, reads the group's current selection
	 * instead of its parameter.
	 */
	private void setTabChecked(int checkedId) {
		switch (rgroup.getCheckedRadioButtonId()) {
		case R.id.rb_cunqian:
			LogUtil.i("checkedId => cunqian");
			Fragment frag1 = CunqianFragment.newInstance(this);
			FragUtil.addFragmentToStack(this, frag1);
			break;
		case R.id.rb_cunzhe:
			LogUtil.i("checkedId => cunzhe");
			if (session.loggedin()) {
				Fragment frag2 = CunzheFragment.newInstance(this);
				FragUtil.addFragmentToStack(this, frag2);
			} else {
				rgroup.check(R.id.rb_cunqian);
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("is_cunqian", false);
				startActivity(intent);
			}
			break;
		case R.id.rb_mine:
			LogUtil.i("checkedId => mine");
			if (session.loggedin()) {
				Fragment frag3 = MineFragment.newInstance(this);
				FragUtil.addFragmentToStack(this, frag3);
			} else {
				rgroup.check(R.id.rb_cunqian);
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("is_cunqian", false);
				startActivity(intent);
			}
			break;
		}

	}	
	private void syncSettings() {
		String lastDateString = PrefUtil.getString(this, Constant.PREFS_SETTING_DATE, "");
		// Compares the stored date string with today's formatted date as text, so the request runs
		// only when the saved date sorts earlier. onBizSuccess then stores today, which stops
		// further syncs from this method on the same day.
		if (lastDateString.compareTo(DateUtil.formatToday()) < 0) {
			// 同步
			new WblcSettingTask(this).execute();
		}
	}
	
	class WblcSettingTask extends MyAsyncTask {
		
		public WblcSettingTask(Context context) {
			super(context, false, true);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			// 保存本地
			PrefUtil.putString(mContext, Constant.PREFS_SETTING_DATE, DateUtil.formatToday());
			// The whole response JSON is kept as a string under PREFS_SETTING_JSON for other code
			// to read back; the date is saved with it so both reflect the same fetch.
			PrefUtil.putString(mContext, Constant.PREFS_SETTING_JSON, resp.getJson().toJSONString());
		}
		
		@Override
		protected String doTask(String... params) {
			return HttpUtil.postSync(APIConstant.WBLC_SETTINGS, 
						new Request(this.mContext).getParams());
		}
		
	}

	@Override
	public void onResult() {
		
	}
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtil.i("onReceiveLocation");
			JSONObject addressJson = new JSONObject();
			// Only GPS and network fixes have their address fields stored; any other result type
			// asks the client for another location instead of storing anything.
			if (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation){
				addressJson.put("address", location.getAddrStr());    
				addressJson.put("province", location.getProvince());
				addressJson.put("city", location.getCity());
				addressJson.put("country", location.getCountry());
				addressJson.put("town", location.getDistrict());
				// Coordinates are stored as strings, in the bd09ll system set by initLocation.
				addressJson.put("longitude", String.valueOf(location.getLongitude()));
				addressJson.put("latitude", String.valueOf(location.getLatitude()));
				session.setAddressJson(addressJson);
				Log.i("BaiduLocationApiDem", addressJson.toString());
			} else {
				mLocationClient.requestLocation();
			}
		}
		
	}

	
}
