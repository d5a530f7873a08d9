/*
 * Collects the form parameters for one API post. Every instance starts with the stored user id and
 * token under "u_" keys plus fixed terminal and product fields. Caller data is then added under
 * "z_"-prefixed keys.
 */
package com.alteto.finance.task;

import android.content.Context;

import com.alteto.finance.util.Constant;
import com.alteto.finance.util.PrefUtil;

import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

/**
 * 请求
 * 
 */
public class Request {

	/** 请求参数前缀 */
	private static final String PREFIX_DATA = "z_";

	/** 用户参数前缀 */
	private static final String PREFIX_USER = "u_";

	/** 上下文 */
	private Context mCtx;

	/** 请求参数 */
	private AjaxParams mParams = new AjaxParams();

	/**
	 * 构造方法
	 * 
	 * @param ctx
	 */
	public Request(Context ctx) {
		mCtx = ctx;
		buildUser();
	}

	public Request(Context ctx, String key, String value) {
		this(ctx);
		// fKey adds the prefix to the key; the value is stored as given.
		getParams().put(fKey(key), value);
	}

	public Request(Context ctx, Map<String, String> dataMap) {
		this(ctx);

		// A null map throws here. Keys that already start with "z_" are kept as they are.
		for (String key : dataMap.keySet()) {
			mParams.put(fKey(key), dataMap.get(key));
		}
	}

	/**
	 * 返回参数
	 * 
	 * @return
	 */
	public AjaxParams getParams() {
		return mParams;
	}

	private void buildUser() {
		mParams.put(PREFIX_USER + "id", PrefUtil.getString(mCtx, Constant.PREFS_USER_ID));
		mParams.put(PREFIX_USER + "token", PrefUtil.getString(mCtx, Constant.PREFS_USER_TOKEN));

		mParams.put(PREFIX_DATA + "term_type", "android");
		mParams.put(PREFIX_DATA + "product_type", "wblc");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Request=[");
		
		sb.append("mParams=" + mParams.toString());
		
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * 加前缀
	 * 
	 * @param key
	 * @return
	 */
	public static String fKey(String key) {
		// For example, "mobile_no" becomes "z_mobile_no", while "z_mobile_no" is returned
		// unchanged; a null key throws on startsWith.
		String pk = key;
		if (!key.startsWith(PREFIX_DATA)) {
			pk = PREFIX_DATA + key;
		}

		return pk;
	}
}
