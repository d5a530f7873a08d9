package com.alteto.finance.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class IDCardUtil {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	private static final String CHECK_CODES = "10X98765432";

	/**
	 * Returns "" for a valid 18-digit ID number (birth date valid and not in the future, check
	 * digit per GB 11643) or 15-digit old one (valid birth date), else the error text.
	 */
	public static String IDCardValidate(String idNo) {
		String birth;
		if (idNo.matches("\\d{17}[\\dXx]")) {
			birth = idNo.substring(6, 14);
		} else if (idNo.matches("\\d{15}")) {
			birth = "19" + idNo.substring(6, 12);
		} else {
			return "身份证号码应为15位或18位";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setLenient(false);
		try {
			if (format.parse(birth).after(new Date())) {
				return "身份证出生日期无效";
			}
		} catch (ParseException e) {
			return "身份证出生日期无效";
		}
		if (idNo.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
			}
			if (CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(idNo.charAt(17))) {
				return "身份证校验码无效";
			}
		}
		return "";
	}
}
