/*
 * Reads the stored settings JSON from preferences once, at construction, and exposes its parts:
 * bonus rules, activities, the current game, an about text, an app-store URL and three share texts
 * keyed tuhao, mine and pay. Every field starts with a default and is overwritten in order. An
 * exception at any step is printed and stops the remaining steps, so later fields keep their
 * defaults and shareTexts may hold only some of its keys.
 */
package com.alteto.finance.po;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.util.Constant;
import com.alteto.finance.util.PrefUtil;

import java.util.HashMap;
import java.util.Map;

public class WblcSetting {
	
	private Map<String, ShareText> shareTexts = new HashMap<String,ShareText>();
	private JSONArray bonusRuleArray = new JSONArray();
	private JSONArray activityArray = new JSONArray();
	private JSONObject currentGame = new JSONObject();
	private String aboutText = "500理财";
	private String yybUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.alteto.finance";
	
	public WblcSetting(Context context){
		try {
			JSONObject jsonObject = JSONObject.parseObject(PrefUtil.getString(context, Constant.PREFS_SETTING_JSON));
			this.bonusRuleArray = jsonObject.getJSONArray("z_bonus_rule");
			this.activityArray = jsonObject.getJSONArray("z_activities");
			this.currentGame = jsonObject.getJSONObject("z_current_game");
			this.aboutText = jsonObject.getString("z_about_text");
			this.yybUrl = jsonObject.getString("z_yyb_url");
			// Share texts are added in the order tuhao, mine, pay. If building mine throws, pay is
			// never added, and getShareTexts().get("pay") then returns null.
			JSONObject json = jsonObject.getJSONObject("z_share_text");
			this.shareTexts.put("tuhao", this.toShareText(json, "tuhao"));
			this.shareTexts.put("mine", this.toShareText(json,"mine"));
			this.shareTexts.put("pay", this.toShareText(json,"pay"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getAboutText() {
		return aboutText;
	}
	public String getYybUrl() {
		return yybUrl;
	}
	public Map<String, ShareText> getShareTexts() {
		return shareTexts;
	}
	public void setShareTexts(Map<String, ShareText> shareTexts) {
		this.shareTexts = shareTexts;
	}
	public JSONArray getBonusRuleArray() {
		return bonusRuleArray;
	}
	public void setBonusRuleArray(JSONArray bonusRuleArray) {
		this.bonusRuleArray = bonusRuleArray;
	}
	public JSONArray getActivityArray() {
		return activityArray;
	}
	public void setActivityArray(JSONArray activityArray) {
		this.activityArray = activityArray;
	}
	public JSONObject getCurrentGame() {
		return currentGame;
	}
	public void setCurrentGame(JSONObject currentGame) {
		this.currentGame = currentGame;
	}
	
	
	
	/**
	 * Takes the entry for shareType as text, parses that text again, and copies four string
	 * fields; the key image_url becomes imageUrl. Any exception here goes to the constructor's
	 * catch.
	 */
	private ShareText toShareText(JSONObject json, String shareType){
		JSONObject shareJson = JSONObject.parseObject(json.getString(shareType));
		String title = shareJson.getString("title");
		String text = shareJson.getString("text");
		String site = shareJson.getString("site");
		String imageUrl = shareJson.getString("image_url");
		return new ShareText(title, text, site, imageUrl);
	}
	
}
