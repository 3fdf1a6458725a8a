package com.vs2.wechatcleaner.utilities;

import android.util.Log;

/**
 * Writes the app's error messages to Android's log.
 */
public class Logcat {

	/**
	 * Logs at error level only; the tag names the source shown in the log.
	 */
	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
