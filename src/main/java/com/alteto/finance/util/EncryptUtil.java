/*
 * Obscures a password by Base64-encoding its bytes, URL-encoding that text as UTF-8 and reversing
 * the result. Null input, empty input or an exception gives "".
 */
package com.alteto.finance.util;

import android.util.Base64;

import java.net.URLEncoder;

public class EncryptUtil {
	
	/**
	 * 
	 * @description 对密码进行Base64编码，然后URLEncoder， 然后再反转字符串
	 */
	public static String toURLEncoded(String password) {
		
		if (password == null || password.equals("")) {
			return "";
		}
		try {
			byte[] bytes = password.getBytes();
			// Base64.DEFAULT ends its output with a newline, which URL-encodes to %0A. For
			// example, "ab" becomes "YWI=\n", then "YWI%3D%0A", then "A0%D3%IWY" once reversed.
			String encodedPWD = Base64.encodeToString(bytes, Base64.DEFAULT);
			StringBuffer buf = new StringBuffer(URLEncoder.encode(encodedPWD, "UTF-8"));
			return buf.reverse().toString();
		} catch (Exception ex) {
			LogUtil.e("toURLEncoded error", ex);
		}
		return "";
	}
}
