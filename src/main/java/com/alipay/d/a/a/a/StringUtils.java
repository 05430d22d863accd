/*
 * Holds the static string checks DataReportClient uses to decide whether data or a gateway
 * response is worth handling.
 */
package com.alipay.d.a.a.a;

/**
 * String helpers of the device-data report client.
 */
public class StringUtils {
	/**
	 * True for null, empty or blank (only white space).
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Called with the data before the success check; the check needs nothing from it.
	 */
	public static void f(String str) {
	}
}
