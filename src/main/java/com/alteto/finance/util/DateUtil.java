package com.alteto.finance.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

	/**
	 * Today as yyyy-MM-dd, so dates compare as strings.
	 */
	public static String formatToday() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
