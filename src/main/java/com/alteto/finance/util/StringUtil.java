package com.alteto.finance.util;

public final class StringUtil {

	/**
	 * 11 digits starting with 1.
	 */
	public static boolean isMobile(String mobile) {
		return mobile.matches("1\\d{10}");
	}

	/**
	 * Returns "true" when the card number is 16 to 19 digits and passes the Luhn check, else the
	 * error text to show.
	 */
	public static String luhmCheck(String cardNo) {
		if (!cardNo.matches("\\d{16,19}")) {
			return "银行卡号必须为16到19位数字";
		}
		int sum = 0;
		for (int i = cardNo.length() - 1, n = 0; i >= 0; i--, n++) {
			int digit = cardNo.charAt(i) - '0';
			if (n % 2 == 1) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
		}
		return sum % 10 == 0 ? "true" : "银行卡号码不合法";
	}
}
