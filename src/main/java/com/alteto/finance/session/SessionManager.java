/*
 * Holds the session state of the app in one lazily created instance. The first getInstance call
 * stores the context and calls refresh. refresh reads the app version, then the user id, token,
 * guided flag and user profile JSON from preferences. setUserId, setUserToken and setGuidedFlag
 * write through to preferences. The other setters only change memory. updateUserProfiles and
 * clearUserProfile rewrite the stored profile JSON and then call refresh so that userProfile
 * matches it.
 */
package com.alteto.finance.session;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.po.BankInfo;
import com.alteto.finance.po.User;
import com.alteto.finance.util.Constant;
import com.alteto.finance.util.LogUtil;
import com.alteto.finance.util.PrefUtil;

/**
 * 会话管理
 * 
 * 
 */
public class SessionManager {

	/**
	 * Created on the first getInstance call and returned unchanged by every later call.
	 */
	private static SessionManager instance;

	/**
	 * Set only by the first getInstance call. All preference and package reads use it, and
	 * contexts passed to later calls are ignored.
	 */
	private static Context mCtx = null;

	private String appVerName = null;

	/**
	 * Stays -1, and appVerName stays null, if loadSystemInfo fails on the first refresh.
	 */
	private int appVerCode = -1;

	private String userId = null;

	private String userToken = null;

	private User userProfile;

	private boolean guidedFlag;

	private String custNo = null;

	private boolean splashStatus;

	// 是否绑定客户经理
	private boolean hasManager;

	private String mobileNo;

	private JSONArray bonus;

	// 是已开户网贷账户
	private boolean hasWblc;

	// 是否已绑定银行卡
	private boolean hasCard;

	// 是否设置了交易密码
	private boolean hasTradePwd;

	// 用户绑定的银行卡
	private BankInfo bankInfo;

	// 商城token
	private String shopToken;

	// 分享URL
	private String shareUrl;

	// 输入框验证规则
	private JSONArray rules;

	// 交易密码
	private String tradePassword;

	// 常用地址
	private JSONObject addressJson;

	/**
	 * Only memory is reset. userId and userToken are nulled directly rather than through their
	 * setters, so the preference copies remain and a later refresh restores them. shopToken,
	 * shareUrl, custNo, rules, addressJson, guidedFlag and userProfile are left as they are.
	 */
	public void clearSession() {
		hasManager = false;
		hasCard = false;
		hasTradePwd = false;
		hasWblc = false;
		mobileNo = null;
		bankInfo = null;
		bonus = null;
		tradePassword = null;
		userId = null;
		userToken = null;
	}

	public String getShopToken() {
		return shopToken;
	}

	public void setShopToken(String shopToken) {
		this.shopToken = shopToken;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getCustNo() {
		return custNo;
	}

	public void setCustNo(String custNo) {
		this.custNo = custNo;
	}

	public boolean isSplashStatus() {
		return splashStatus;
	}

	public void setSplashStatus(boolean splashStatus) {
		this.splashStatus = splashStatus;
	}

	public boolean isHasManager() {
		return hasManager;
	}

	public void setHasManager(boolean hasManager) {
		this.hasManager = hasManager;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public JSONArray getBonus() {
		return bonus;
	}

	public void setBonus(JSONArray bonus) {
		this.bonus = bonus;
	}

	public boolean isHasWblc() {
		return hasWblc;
	}

	public void setHasWblc(boolean hasWblc) {
		this.hasWblc = hasWblc;
	}

	public boolean isHasCard() {
		return hasCard;
	}

	public void setHasCard(boolean hasCard) {
		this.hasCard = hasCard;
	}

	public boolean isHasTradePwd() {
		return hasTradePwd;
	}

	public void setHasTradePwd(boolean hasTradePwd) {
		this.hasTradePwd = hasTradePwd;
	}

	public BankInfo getBankInfo() {
		return bankInfo;
	}

	public void setBankInfo(BankInfo bankInfo) {
		this.bankInfo = bankInfo;
	}

	public String getTradePassword() {
		return tradePassword;
	}

	public void setTradePassword(String tradePassword) {
		this.tradePassword = tradePassword;
	}

	public JSONObject getAddressJson() {
		return addressJson;
	}

	public void setAddressJson(JSONObject addressJson) {
		this.addressJson = addressJson;
	}

	private SessionManager() {

	}

	/**
	 * The context argument matters only when the instance does not exist yet.
	 */
	public static SessionManager getInstance(Context ctx) {
		if (instance == null) {
			mCtx = ctx;
			instance = new SessionManager();
			instance.refresh();
		}
		return instance;
	}

	/**
	 * Each setter below writes the value it was just given back to preferences, so reading and
	 * writing leave the stored data unchanged.
	 */
	public void refresh() {
		loadSystemInfo();
		setUserId(PrefUtil.getString(mCtx, Constant.PREFS_USER_ID));
		setUserToken(PrefUtil.getString(mCtx, Constant.PREFS_USER_TOKEN));
		setGuidedFlag(PrefUtil.getBoolean(mCtx, Constant.PREFS_GUIDED));
		loadUserProfile();
	}

	/**
	 * Arguments alternate name and value. An odd count returns without touching anything. For
	 * example, ("a","1","b","2") puts a=1 and b=2 into the stored JSON, overwriting existing keys,
	 * and all values are stored as strings.
	 */
	public void updateUserProfiles(String... nvs) {
		int len = nvs.length;
		if (len % 2 == 1) {
			return;
		}
		String profileString = PrefUtil.getString(mCtx, Constant.PREFS_USER, "{}");
		JSONObject profile = JSONObject.parseObject(profileString);
		for (int i = 0; i < len - 1; i += 2) {
			profile.put(nvs[i], nvs[i + 1]);
		}
		PrefUtil.putString(mCtx, Constant.PREFS_USER, profile.toJSONString());
		// This reloads userProfile from the JSON just written, and also rereads the id, token and
		// guided flag.
		refresh();
	}

	public void clearUserProfile() {
		PrefUtil.putString(mCtx, Constant.PREFS_USER, "{}");
		refresh();
	}

	/**
	 * An empty "{}" yields a User with default fields. If parsing or conversion throws, the
	 * freshly created empty User is kept instead, so userProfile is never left from a failed
	 * parse.
	 */
	private void loadUserProfile() {
		User user = new User();
		try {
			String userProfile = PrefUtil.getString(mCtx, Constant.PREFS_USER, "{}");
			JSONObject json = JSONObject.parseObject(userProfile);
			user = JSON.toJavaObject(json, User.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		setUserProfile(user);
	}

	private void loadSystemInfo() {
		try {
			PackageInfo pi = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
			setAppVerCode(pi.versionCode);
			setAppVerName(pi.versionName);
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}
	}

	/**
	 * Both the id and the token must be non-null. clearSession makes this false until the next
	 * refresh.
	 */
	public boolean loggedin() {
		return userId != null && userToken != null;
	}

	public boolean isGuided() {
		return guidedFlag;
	}

	public int getAppVerCode() {
		return appVerCode;
	}

	public void setAppVerCode(int appVerCode) {
		this.appVerCode = appVerCode;
	}

	public String getAppVerName() {
		return appVerName;
	}

	public void setAppVerName(String appVerName) {
		this.appVerName = appVerName;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * The comparison ignores case, and either side being null gives false.
	 */
	public boolean isSameUser(String checkedUserId) {
		return checkedUserId != null && userId != null && checkedUserId.equalsIgnoreCase(userId);
	}

	/**
	 * The value goes to preferences first and then to the field, so refresh reproduces it.
	 */
	public void setUserId(String userIdup) {
		PrefUtil.putString(mCtx, Constant.PREFS_USER_ID, userIdup);
		userId = userIdup;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userTokenup) {
		PrefUtil.putString(mCtx, Constant.PREFS_USER_TOKEN, userTokenup);
		userToken = userTokenup;
	}

	public void setGuidedFlag(boolean guided) {
		PrefUtil.putBoolean(mCtx, Constant.PREFS_GUIDED, guided);
		guidedFlag = guided;
	}

	public User getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(User userProfile) {
		this.userProfile = userProfile;
	}

	@Override
	public String toString() {
		// Lists six fields, each followed by CRLF except the last.
		StringBuilder sb = new StringBuilder();
		sb.append("userId:" + userId).append("\r\n");
		sb.append("userToken:" + userToken).append("\r\n");
		sb.append("guidedFlag:" + guidedFlag).append("\r\n");
		sb.append("appVerName:" + appVerName).append("\r\n");
		sb.append("appVerCode:" + appVerCode).append("\r\n");
		sb.append("userProfile:" + userProfile);
		return sb.toString();
	}

}
