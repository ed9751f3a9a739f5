/*
 * Formats a date with the given pattern, building a new formatter on each call.
 */
package com.syviren.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
