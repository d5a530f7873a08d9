/*
 * Wraps a JSON reply. The constructor parses it once, keeps its return code and message, and marks
 * success when the code equals REQUEST_SUCCESS_CODE. The data getters read fields under
 * "z_"-prefixed keys.
 */
package com.alteto.finance.task;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.util.Constant;

/**
 * 返回
 * 
 */
public class Response {

	/** 响应参数前缀 */
	private static final String PREFIX_DATA = "z_";

	private String rtnCode;
	private String rtnMsg;

	private boolean success;

	private JSONObject json;

	public Response(String content) {
		json = JSONObject.parseObject(content);

		rtnCode = json.getString(Constant.RTN_CODE);
		rtnMsg = json.getString(Constant.RTN_MSG);
		// Because the comparison starts from the constant, a reply without a code is simply
		// unsuccessful rather than an error.
		success = Constant.REQUEST_SUCCESS_CODE.equals(rtnCode);
	}

	public boolean isSuccess() {
		return success;
	}

	public String getDataString(String key) {
		return json.getString(fkey(key));
	}

	public JSONObject getDataJsonObject(String key) {
		return json.getJSONObject(fkey(key));
	}

	public JSONArray getDataJSONArray(String key) {
		return json.getJSONArray(fkey(key));
	}

	public Boolean getDataBoolean(String key) {
		String val = getDataString(key);
		// Returns true for "1" or for "true" in any letter case; a missing field gives false.
		return "1".equals(val) || Boolean.parseBoolean(val);
	}

	public int getDataInt(String key) {
		// A missing or non-numeric field throws NumberFormatException.
		return Integer.parseInt(getDataString(key));
	}

	public float getDataFloat(String key) {
		return Float.parseFloat(getDataString(key));
	}

	public String getRtnCode() {
		return rtnCode;
	}

	public String getRtnMsg() {
		return rtnMsg;
	}

	public JSONObject getJson() {
		return json;
	}

	/**
	 * 加前缀
	 * 
	 * @param key
	 * @return
	 */
	private String fkey(String key) {
		return key.startsWith(PREFIX_DATA) ? key : PREFIX_DATA + key;
	}

}
