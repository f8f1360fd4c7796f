/*
 * Logging facade with tag and message overloads; every method body is empty, so calls discard
 * their arguments and print nothing.
 */
package com.dratevex.support;

public class DLog {
	public static String TAG = "application";

	public final static void sys(String TAG, String msg) {
	}

	public final static void sys(String msg) {
	}

	public final static void d(String msg) {
	}

	public final static void d(String TAG, String msg) {
	}

	public final static void e(String TAG, String msg) {
	}

	public final static void e(String msg) {
	}

	public final static void test(String msg) {
	}
}
