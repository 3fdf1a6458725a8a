/*
 * Starts and stops the two repeating wake-up alarms that broadcast to DeleteAlaramReceiver. Both
 * pending intents come from getPendingIntent and differ only by action. A cancel therefore matches
 * the alarm that was set with the same action, and setting one again replaces the earlier alarm of
 * that action.
 */
package com.vs2.wechatcleaner.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the clean-ups that DeleteAlaramReceiver runs: by days, and the hourly check by size.
 */
public class DeleteAlaramManger {

	public static void setAlaram(Context context, int days) {
		// For example, days = 2 gives 172,800,000 ms. The first run is one whole interval from
		// now, not immediately.
		long interval = AlarmManager.INTERVAL_DAY * days;
		getAlarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + interval, interval,
				getPendingIntent(context, DeleteAlaramReceiver.ACTION_NORMAL_CLEAN_UP));
	}

	public static void cancelAlaram(Context context) {
		getAlarmManager(context).cancel(
				getPendingIntent(context, DeleteAlaramReceiver.ACTION_NORMAL_CLEAN_UP));
	}

	public static void setAdvanceAlaram(Context context) {
		getAlarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR,
				getPendingIntent(context, DeleteAlaramReceiver.ACTION_ADVANCED_CLEAN_UP));
	}

	public static void cancelAdvanceAlaram(Context context) {
		getAlarmManager(context).cancel(
				getPendingIntent(context, DeleteAlaramReceiver.ACTION_ADVANCED_CLEAN_UP));
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent getPendingIntent(Context context, String action) {
		Intent intent = new Intent(context, DeleteAlaramReceiver.class);
		intent.setAction(action);
		// Request code and flags are 0 for both alarms. The action alone keeps the two pending
		// intents apart.
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}
}
