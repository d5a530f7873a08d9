package com.alteto.finance.util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

public class HttpUtil {

	private static FinalHttp client = new FinalHttp();

	static {
		client.configTimeout(10 * 1000);
	}

	public static String get(final String urlString) {
		Object obj = client.getSync(urlString);
		return jsonify(obj);
	}

	public static String postSync(final String urlString,
			final AjaxParams params) {
		Object obj = client.postSync(urlString, params);
		return jsonify(obj);
	}

	public static FinalHttp getClient() {
		return client;
	}

	private static String jsonify(final Object obj) {
		return (obj == null) ? "{}" : obj.toString();
	}

}
