package com.vs2.wechatcleaner.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.vs2.wechatcleaner.objects.WhatsAppFile;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class Utility {

	private static String tag = "Utility";

	/**
	 * With no active network the info is null, which counts as offline.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The calendar day of the date, so that two dates of the same day give the same text.
	 */
	public static String getFormatedDate(Date date) {
		// Locale.US keeps the digits the same whatever the device locale. A new formatter is made
		// on each call because SimpleDateFormat is not safe to share across threads.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/**
	 * Tells the media scanner that the WeChat folder changed, so the gallery drops deleted files.
	 */
	public static void GalleryRefresh(Context context) {
		// One scan request covers the whole WeChat folder, not one per deleted file.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(new File(WhatsAppFile.WECHAT_DIRECTORY))));
	}

	public static void copyFile(String from, String to) {
		try {
			// Failures are only logged, so the caller is not told whether the copy happened.
			FileUtils.copyFile(new File(from), new File(to));
		} catch (IOException e) {
			Logcat.e(tag, "Copy failed : " + from + "\n" + e);
		}
	}
}
