/*
 * Carries out the scheduled clean-ups. onReceive checks the action and its enabled flag. Normal
 * runs cleanUp, which deletes every file of each ticked type. Advanced runs checkSizes, which
 * measures the types in MB against the stored limits and then either deletes the oldest files
 * (auto-delete) or posts a notification.
 */
package com.vs2.wechatcleaner.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.vs2.wechatcleaner.HostActivity;
import com.vs2.wechatcleaner.objects.PreferenceData;
import com.vs2.wechatcleaner.objects.WhatsAppFile;
import com.vs2.wechatcleaner.utilities.Utility;
import com.wechatcleaner.R;

/**
 * Runs the clean-ups that DeleteAlaramManger schedules, with the settings CleanUpFragment stored.
 */
public class DeleteAlaramReceiver extends BroadcastReceiver {

	public static final String ACTION_NORMAL_CLEAN_UP = "com.wechatcleaner.NORMAL_CLEAN_UP";
	public static final String ACTION_ADVANCED_CLEAN_UP = "com.wechatcleaner.ADVANCED_CLEAN_UP";

	/**
	 * The media types in the order the combined limit deletes them, with their limit keys.
	 */
	private static final int[] TYPES = { WhatsAppFile.IMAGE, WhatsAppFile.VOICE_NOTE, WhatsAppFile.VIDEO };
	/**
	 * SIZE_KEYS and NAMES are matched to TYPES by index, so the three arrays must be reordered
	 * together.
	 */
	private static final String[] SIZE_KEYS = { PreferenceData.KEY_IMAGE_CLEAN_SIZE,
			PreferenceData.KEY_VOICE_NOTES_CLEAN_SIZE, PreferenceData.KEY_VIDEO_CLEAN_SIZE };
	private static final int[] NAMES = { R.string.images, R.string.voice_notes, R.string.videos };

	@Override
	public void onReceive(Context context, Intent intent) {
		// The flag is checked as well as the action. An alarm that still fires after its mode was
		// switched off therefore does nothing.
		if (ACTION_NORMAL_CLEAN_UP.equals(intent.getAction())
				&& PreferenceData.getBoolPref(PreferenceData.KEY_NORMAL_CLEAN_ENABLED, context)) {
			cleanUp(context);
		} else if (ACTION_ADVANCED_CLEAN_UP.equals(intent.getAction())
				&& PreferenceData.getBoolPref(PreferenceData.KEY_ADVANCED_CLEAN_ENABLED, context)) {
			checkSizes(context);
		}
	}

	private void cleanUp(Context context) {
		if (PreferenceData.getBoolPref(PreferenceData.KEY_IMAGE_ENABLED, context)) {
			WhatsAppFile.deleteFiles(WhatsAppFile.IMAGE);
		}
		if (PreferenceData.getBoolPref(PreferenceData.KEY_VOICE_NOTES_ENABLED, context)) {
			WhatsAppFile.deleteFiles(WhatsAppFile.VOICE_NOTE);
		}
		if (PreferenceData.getBoolPref(PreferenceData.KEY_VIDEO_ENABLED, context)) {
			WhatsAppFile.deleteFiles(WhatsAppFile.VIDEO);
		}
		// Runs even when no type was ticked or nothing was deleted.
		Utility.GalleryRefresh(context);
	}

	/**
	 * With AllCleanSize above 0 the three types together are held against it; otherwise each type
	 * with a limit above 0 against its own.
	 */
	private void checkSizes(Context context) {
		// When false, exceeding a limit only posts a notification.
		boolean autoDelete = PreferenceData.getBoolPref(PreferenceData.KEY_ADVANCED_AUTO_DELETE, context);
		int allLimit = PreferenceData.getIntPref(PreferenceData.KEY_ALL_CLEAN_SIZE, context);
		// Example with limit 1 and one 1 MB file of each type, totalling 3. Images drop to 2 and
		// stop when none are left. Voice notes drop to 1 and stop. Videos are not touched because
		// 1 is not above 1. Order of type decides, not file age.
		if (allLimit > 0) {
			double size = 0;
			for (int type : TYPES) {
				size += getSize(type);
			}
			if (size > allLimit && autoDelete) {
				for (int type : TYPES) {
					size = deleteOldest(type, size, allLimit);
				}
				Utility.GalleryRefresh(context);
			} else if (size > allLimit) {
				// The notification id is 0 here and the type constant below. A repeated check
				// therefore replaces its earlier notice instead of stacking.
				notifyOverLimit(context, 0, context.getString(R.string.all_media), allLimit);
			}
			// The per-type limits are ignored whenever a combined limit is set.
			return;
		}
		for (int i = 0; i < TYPES.length; i++) {
			int limit = PreferenceData.getIntPref(SIZE_KEYS[i], context);
			// A limit of 0 skips the measuring. A size of 0 is not above 0, so that type neither
			// deletes nor notifies.
			double size = limit > 0 ? getSize(TYPES[i]) : 0;
			if (size > limit && autoDelete) {
				deleteOldest(TYPES[i], size, limit);
				Utility.GalleryRefresh(context);
			} else if (size > limit) {
				notifyOverLimit(context, TYPES[i], context.getString(NAMES[i]), limit);
			}
		}
	}

	private double getSize(int type) {
		if (type == WhatsAppFile.IMAGE) {
			return WhatsAppFile.getFilesSizeInMB(WhatsAppFile.getWhatsAppImages());
		} else if (type == WhatsAppFile.VOICE_NOTE) {
			return WhatsAppFile.getFilesSizeInMB(WhatsAppFile.getVoiceNotes());
		}
		return WhatsAppFile.getFilesSizeInMB(WhatsAppFile.getWhatsAppVideos());
	}

	/**
	 * Deletes the oldest files of the type until size is within the limit or none is left, and
	 * returns the size left.
	 */
	private double deleteOldest(int type, double size, int limit) {
		// Starting at 1 lets the loop run when the folder is over the limit. A return of 0 or less
		// ends it, so it cannot spin when no file of the type is left.
		long deleted = 1;
		while (size > limit && deleted > 0) {
			deleted = WhatsAppFile.deleteOldestFile(type);
			// Example: five 0.5 MB images with limit 1 go 2.5, 2.0, 1.5, 1.0, so the three oldest
			// are deleted.
			size -= WhatsAppFile.setSizeToMb(deleted);
		}
		return size;
	}

	private void notifyOverLimit(Context context, int id, String media, int limit) {
		// Tapping the notification opens HostActivity.
		PendingIntent openApp = PendingIntent.getActivity(context, 0,
				new Intent(context, HostActivity.class), 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.cleanup)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.message_over_limit, media, limit))
				.setContentIntent(openApp)
				.setAutoCancel(true);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, builder.build());
	}
}
