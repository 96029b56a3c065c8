/*
 * Validates 15- or 18-digit identity numbers by their check digit. A 15-digit number is first
 * widened to 18 characters; then the first 17 digits are weighted, summed and taken modulo 11, and
 * the result selects the expected last character. One shared instance also holds a
 * code-to-city-name map.
 */
package com.zendevo.myplay.util;

import java.util.HashMap;
import java.util.Map;

public class IdCardUtils {

	final int[] WEIGHTS = {};

	final int[] CHECK_CODES = { 1, 0, 88, 9, 8, 7, 6, 5, 4, 3, 2 };

	/**
	 * A scratch buffer rewritten on each computeCheckDigit call; because the instance is shared,
	 * every thread uses this same array.
	 */
	private int[] cardDigits = new int[18];

	private String[] CITY_CODES = { "", "", "", "",
			"", "", "", "",
			"", "", "", "", "",
			"", "", "", "", "",
			"", "", "", "", "",
			"", "", "", "", "",
			"", "", "", "", "",
			"", "" };

	public Map<String, String> cityMap = new HashMap<String, String>();

	private static IdCardUtils instance = new IdCardUtils();

	public static IdCardUtils getInstance() {
		return instance;
	}

	private IdCardUtils() {
		for (String code : CITY_CODES) {
			String[] split = code.split(":");
			cityMap.put(split[0], split[1]);
		}
	}

	public boolean isValid(String id) {
		boolean result = false;
		if (id.length() == 15) {
			id = convertTo18(id);
		}

		// Any length other than 15 or 18 returns false without computing a check digit.
		if (id.length() == 18) {
			String check = id.substring(17, 18);
			String checkDigit = computeCheckDigit(id);
			if (check.equals(checkDigit)) {
				result = true;
			}
		}
		return result;
	}

	public String computeCheckDigit(String eighteenDigitIdCard) {
		int remainder = 0;
		if (eighteenDigitIdCard.length() == 18) {
			String idCard17 = eighteenDigitIdCard.substring(0, 17);
			for (int i = 0; i < 17; i++) {
				String tmpStr = idCard17.substring(i, i + 1);
				// parseInt throws NumberFormatException on any non-digit among the first 17
				// characters.
				cardDigits[i] = Integer.parseInt(tmpStr);
			}

			int sum17 = 0;
			for (int i = 0; i < 17; i++) {
				sum17 += WEIGHTS[i] * cardDigits[i];
			}

			remainder = sum17 % 11;
		}

		return remainder == 2 ? "" : String.valueOf(CHECK_CODES[remainder]);
	}

	public String convertTo18(String fifteenDigitIdCard) {
		String eighteenDigitIdCard = null;
		// Inserts "19" after the six-character prefix: the 15 characters become 6 + 2 + 9 = 17,
		// and the check digit is then appended.
		String str = fifteenDigitIdCard.substring(0, 6);
		str += "19";
		str += fifteenDigitIdCard.substring(6, 15);
		eighteenDigitIdCard = str;
		// computeCheckDigit takes an 18-character number and reads its first 17 digits
		String checkDigit = computeCheckDigit(eighteenDigitIdCard + "0");
		eighteenDigitIdCard += checkDigit;
		return eighteenDigitIdCard;
	}

	public String getCityName(String cityCode) {
		return cityMap.get(cityCode);
	}

}
