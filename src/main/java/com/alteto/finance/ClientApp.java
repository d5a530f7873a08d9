/*
 * Sets up the application process once. It initializes the sharing SDK and the push service, then
 * switches analytics page timing to manual mode. It then refills the shared SessionManager
 * singleton from saved preferences, so screens created later find the user's identity, bank card
 * details and feature flags already in memory. Each session value is read under a fixed preference
 * key, so any code that saves these values must use the same keys for them to survive a restart.
 */
package com.alteto.finance;

import android.app.Application;
import android.content.res.Configuration;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.alteto.finance.po.BankInfo;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.util.Constant;
import com.alteto.finance.util.PrefUtil;
import com.umeng.analytics.MobclickAgent;

public class ClientApp extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();

		ShareSDK.initSDK(this); 
		try{
			// Load the AsyncTask class on the main thread before JPush starts
			Class.forName("android.os.AsyncTask");
			    JPushInterface.setDebugMode(true); 
			    JPushInterface.init(this);     		// 初始化 JPush
 		}catch(ClassNotFoundException e){
			  e.printStackTrace();
		}
 		 // Automatic activity timing is off because screens report pages themselves with
 		 // onPageStart and onPageEnd, as ContractActivity does in onResume and onPause.
 		 MobclickAgent.openActivityDurationTrack(false);			
		// 数据初始化
    	 SessionManager session = SessionManager.getInstance(getApplicationContext());
    	 session.setUserId(PrefUtil.getString(getApplicationContext(), "user_id"));
    	 session.setUserToken(PrefUtil.getString(getApplicationContext(), "token"));
    	 session.setTradePassword(PrefUtil.getString(getApplicationContext(), "tradePassword"));
    	 session.setMobileNo(PrefUtil.getString(getApplicationContext(), "mobile_no"));
    	 session.setCustNo(PrefUtil.getString(getApplicationContext(), "cust_no"));
    	 session.setShopToken(PrefUtil.getString(getApplicationContext(), Constant.PREFS_SHOP_TOKEN));
    	 // The four saved card fields are grouped into one BankInfo object before being handed to
    	 // the session, rather than set as separate session values.
    	 BankInfo bankInfo = new BankInfo();
    	 bankInfo.setName(PrefUtil.getString(getApplicationContext(), Constant.PREFS_CERT_NAME));
    	 bankInfo.setIdCard(PrefUtil.getString(getApplicationContext(), Constant.PREFS_CERT_ID_NO));
    	 bankInfo.setBankNo(PrefUtil.getString(getApplicationContext(), Constant.PREFS_BANK_NO));
    	 bankInfo.setBankName(PrefUtil.getString(getApplicationContext(), Constant.PREFS_BANK_NAME));
    	 session.setBankInfo(bankInfo);
    	 session.setHasCard(PrefUtil.getBoolean(getApplicationContext(), Constant.PREFS_HAS_CARD));
    	 session.setHasTradePwd(PrefUtil.getBoolean(getApplicationContext(), Constant.PREFS_HAS_TRADE_PWD));
    	 session.setHasWblc(PrefUtil.getBoolean(getApplicationContext(), Constant.PREFS_HAS_WBLC));
    	 session.setHasManager(PrefUtil.getBoolean(getApplicationContext(), Constant.PREFS_MANAGER_FLAG));
    	 session.setSplashStatus(PrefUtil.getBoolean(getApplicationContext(), Constant.PREFS_SPLSAH_STATE));
    	 session.setShareUrl(PrefUtil.getString(getApplicationContext(), Constant.PREFS_SHARE_URL));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
	}
}
