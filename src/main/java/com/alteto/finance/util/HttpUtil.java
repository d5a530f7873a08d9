package com.alteto.finance.util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

public class HttpUtil {

	private static FinalHttp client = new FinalHttp();

	static {
		client.configTimeout(10 * 1000);
	}

	public static String get(final String urlString) {
		Object obj = client.getSync(api(urlString));
		return jsonify(obj);
	}

	public static String postSync(final String urlString,
			final AjaxParams params) {
		Object obj = client.postSync(api(urlString), params);
		return jsonify(obj);
	}

	public static FinalHttp getClient() {
		return client;
	}

	// With the system property finance.api set (e.g. http://127.0.0.1:8080), it replaces the
	// scheme and host of every URL, the pages' too.
	public static String api(final String urlString) {
		String api = System.getProperty("finance.api");
		return (api == null) ? urlString : urlString.replaceFirst("^[a-z]+://[^/]+", api);
	}

	private static String jsonify(final Object obj) {
		return (obj == null) ? "{}" : obj.toString();
	}

}
