/*
 * Input checks for forms: regular-expression matching, phone numbers, birthdays, e-mail addresses
 * and empty strings.
 */
package com.pelvora.hzs.tools;

import android.text.Editable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtil {

	/**
	 * 正则表达式匹配方法
	 * 
	 * @param input
	 *            待校验的字符串
	 * @param reg
	 *            正则表达式
	 */
	public static boolean check(String input, String reg) {
		// The input is trimmed and must match as a whole; a null input throws.
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(input.trim());
		return matcher.matches();
	}

	/**
	 * 验证合法的11位电话号
	 */
	public static boolean checkPhoneNum(String phoneNumber) {
		// Eleven digits, starting with 1 and with a second digit from 3 to 8: "13812345678"
		// passes, while "12812345678" and "1381234567" fail.
		return check(phoneNumber.trim(), "^[1][3-8]\\d{9}$");
	}

	/**
	 * 校验：生日是否早于当前时间
	 * 
	 * @param birthday
	 *            ‘1992-10-13’
	 */
	public static boolean checkBirthday(String birthday) {

		boolean result = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date birthdayDate;

		try {
			birthdayDate = sdf.parse(birthday);
			// True only for a date strictly before now: "1992-10-13" gives true, and text that
			// cannot be parsed gives false.
			if (birthdayDate.getTime() < System.currentTimeMillis()) {
				result = true;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * 邮箱
	 */
	public static boolean isEmail(String str) {
		if (str == null || "".equals(str))
			return false;
		// Only requires an '@' after the first character: "a@b" is true, while "@b" and "ab" are
		// false.
		if (str.indexOf('@') > 0)
			return true;
		else
			return false;
	}

	/**
	 * 判断字符串是否为空
	 */
	public static boolean isNullOrEmpty(String value) {
		if ((null == value) || value.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * 判断字符串是否为空
	 */
	public static boolean isNullOrEmpty(Editable value) {
		if ((null == value) || value.toString().equals("")) {
			return true;
		}
		return false;
	}

}
