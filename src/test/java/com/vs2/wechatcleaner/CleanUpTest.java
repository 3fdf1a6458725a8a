/*
 * Robolectric tests of the clean-up screen, drawer row 4. Each test sets options through the
 * screen's controls and checks the stored preferences and the alarms held by the shadow
 * AlarmManager. It then fires an alarm by sending its pending intent, so DeleteAlaramReceiver
 * runs, and checks which files remain and which notifications appeared.
 */
package com.vs2.wechatcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.vs2.wechatcleaner.objects.PreferenceData;
import com.wechatcleaner.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CleanUpTest extends AppHarness {

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		// Lists what DeleteAlaramManger scheduled. Cancelled alarms are dropped from it, so its
		// size counts the live alarms.
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		// Sends the broadcast the alarm would send. settle then lets the receiver and any
		// background work finish.
		alarm.operation.send();
		settle();
	}

	private void chooseInterval(int position) {
		click(R.id.layout_interval);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
		settle();
	}

	/**
	 * Drags the seek bar to the progress and lets go of it.
	 */
	private void drag(int seekBar, int progress) {
		SeekBar bar = (SeekBar) activity.findViewById(seekBar);
		bar.setProgress(progress);
		// SeekBar has no getter for its listener, so it is read by reflection. Calling start and
		// stop tracking imitates a finger lifting after the drag.
		SeekBar.OnSeekBarChangeListener listener = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
		listener.onStartTrackingTouch(bar);
		listener.onStopTrackingTouch(bar);
		settle();
	}

	private boolean checked(int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	private int pref(String key) {
		return PreferenceData.getIntPref(key, activity);
	}

	@Test
	public void clearDeletesAllThreeTypesNow() throws Exception {
		File[] files = putOneOfEach(1000);
		startApp();
		openRow(4);

		click(R.id.button_clear);
		answerDialog(DialogInterface.BUTTON_POSITIVE);

		assertFalse(files[0].exists() || files[1].exists() || files[2].exists());
		assertEquals("All WhatsApp files deleted successfully.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scheduleByDaysDeletesTheTickedTypesEveryIntervalUntilCancelled() throws Exception {
		File[] files = putOneOfEach(1000);
		startApp();
		openRow(4);

		click(R.id.layout_image_check);
		click(R.id.layout_video_check);
		// Image and video are ticked and voice notes are not, so the voice note must survive the
		// run.
		chooseInterval(1);
		click(R.id.button_schedule);
		assertEquals(1, alarms().size());
		assertEquals(2 * AlarmManager.INTERVAL_DAY, alarms().get(0).getIntervalMs());
		assertEquals("Cancel schedule", ((Button) activity.findViewById(R.id.button_schedule)).getText().toString());

		fire(alarms().get(0));
		assertFalse(files[0].exists() || files[2].exists());
		assertTrue(files[1].exists());

		// Changing the interval while scheduled replaces the alarm: still one alarm, now 30 days.
		chooseInterval(7);
		assertEquals(1, alarms().size());
		assertEquals(30 * AlarmManager.INTERVAL_DAY, alarms().get(0).getIntervalMs());

		// While scheduled, the button cancels after a confirming dialog.
		click(R.id.button_schedule);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(alarms().isEmpty());
		assertFalse(PreferenceData.getBoolPref(PreferenceData.KEY_NORMAL_CLEAN_ENABLED, activity));
	}

	/**
	 * On a German phone, sizes are written with a decimal comma, such as 0,5.
	 */
	@Test
	@Config(qualifiers = "de")
	public void scheduleBySizeNotifiesOrDeletesTheOldestImagesUntilWithinTheLimit() throws Exception {
		File[] images = new File[5];
		for (int i = 0; i < images.length; i++) {
			// daysOld is 10 - i, so images[0] is the oldest at 10 days and images[4] the newest. 5
			// × 0.5 MB = 2.5 MB.
			images[i] = putFile("u/image2/" + i + ".jpg", MB / 2, 10 - i);
		}
		startApp();
		openRow(4);

		click(R.id.button_mode_memory);
		drag(R.id.seek_image, 1);
		click(R.id.radio_notification);
		click(R.id.button_schedule_advanced);
		assertEquals(AlarmManager.INTERVAL_HOUR, alarms().get(0).getIntervalMs());

		fire(alarms().get(0));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Images are over 1 Mb", shadowOf(notification).getContentText().toString());
		assertEquals(HostActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		for (File image : images) {
			assertTrue(image.exists());
		}

		// With auto-delete, 2.5 → 2.0 → 1.5 → 1.0, so exactly the three oldest go.
		click(R.id.radio_auto);
		fire(alarms().get(0));
		assertFalse(images[0].exists() || images[1].exists() || images[2].exists());
		assertTrue(images[3].exists() && images[4].exists());
	}

	@Test
	public void combinedLimitDeletesImagesFirstThenVoiceNotes() throws Exception {
		// The image is the newest and the video the oldest. The video surviving shows that
		// deletion follows type order, not age across types.
		File image = putFile("u/image2/a.jpg", MB, 0);
		File voice = putFile("u/voice2/a.amr", MB, 5);
		File video = putFile("u/video/a.mp4", MB, 9);
		startApp();
		openRow(4);

		click(R.id.button_mode_memory);
		// The box starts ticked for per-type limits, and unticking it switches to the combined
		// limit.
		click(R.id.check_individual);
		drag(R.id.seek_all, 1);
		click(R.id.button_schedule_advanced);
		assertEquals(1, pref(PreferenceData.KEY_ALL_CLEAN_SIZE));

		fire(alarms().get(0));
		assertFalse(image.exists() || voice.exists());
		assertTrue(video.exists());
	}

	@Test
	public void modesFollowTheStoredSettings() {
		// The settings are written before startApp so that the screen reads them when it is built.
		Context app = RuntimeEnvironment.getApplication();
		PreferenceData.setBoolPref(PreferenceData.KEY_NORMAL_CLEAN_ENABLED, app, true);
		PreferenceData.setBoolPref(PreferenceData.KEY_ADVANCED_CLEAN_ENABLED, app, true);
		PreferenceData.setBoolPref(PreferenceData.KEY_VOICE_NOTES_ENABLED, app, true);
		PreferenceData.setIntPref(PreferenceData.KEY_DAY_INTERVAL, app, 7);
		startApp();
		openRow(4);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_regular).getVisibility());
		assertTrue(checked(R.id.check_voice_notes) && !checked(R.id.check_image));
		assertEquals("Weekly", text(R.id.text_selected_interval));
		assertEquals("Cancel schedule", text(R.id.button_schedule));
		assertEquals("Schedule", text(R.id.button_schedule_advanced));

		PreferenceData.setBoolPref(PreferenceData.KEY_NORMAL_CLEAN_ENABLED, app, false);
		PreferenceData.setIntPref(PreferenceData.KEY_ALL_CLEAN_SIZE, app, 20);
		// Reopening the row builds a new fragment, which reads the changed preferences again.
		openRow(4);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_advanced).getVisibility());
		assertFalse(checked(R.id.check_individual));
		assertEquals(20, ((SeekBar) activity.findViewById(R.id.seek_all)).getProgress());
		assertTrue(((RadioButton) activity.findViewById(R.id.radio_notification)).isChecked());
		assertEquals("Schedule", text(R.id.button_schedule));
		assertEquals("Cancel schedule", text(R.id.button_schedule_advanced));
	}

	@Test
	public void untickingTheLastTypeOrZeroingTheLastLimitAsksToStop() throws Exception {
		startApp();
		openRow(4);
		click(R.id.layout_image_check);
		click(R.id.button_schedule);
		click(R.id.layout_image_check);
		// Unticking the last type while scheduled asks first. No keeps the tick and the alarm; Yes
		// below removes the alarm.
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(checked(R.id.check_image));
		assertEquals(1, alarms().size());
		click(R.id.layout_image_check);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(alarms().isEmpty());

		click(R.id.button_mode_memory);
		drag(R.id.seek_video, 3);
		click(R.id.button_schedule_advanced);
		// While scheduled, a changed limit is stored as soon as the drag ends.
		drag(R.id.seek_image, 2);
		assertEquals(2, pref(PreferenceData.KEY_IMAGE_CLEAN_SIZE));
		drag(R.id.seek_image, 0);
		drag(R.id.seek_video, 0);
		// Zeroing the image limit asks nothing because video still has 3. Only zeroing the last
		// limit brings the dialog this answers.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(alarms().isEmpty());
		assertFalse(PreferenceData.getBoolPref(PreferenceData.KEY_ADVANCED_CLEAN_ENABLED, activity));
	}

	@Test
	public void switchingBetweenPerTypeAndCombinedLimitsAsksFirst() {
		startApp();
		openRow(4);
		click(R.id.button_mode_memory);
		drag(R.id.seek_image, 5);
		click(R.id.button_schedule_advanced);

		click(R.id.check_individual);
		drag(R.id.seek_all, 30);
		// Yes stores the combined limit and clears the per-type limit. The box stays unticked.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(30, pref(PreferenceData.KEY_ALL_CLEAN_SIZE));
		assertEquals(0, pref(PreferenceData.KEY_IMAGE_CLEAN_SIZE));
		assertFalse(checked(R.id.check_individual));

		click(R.id.check_individual);
		drag(R.id.seek_image, 4);
		// No keeps the combined limit, and the box is unticked again.
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(30, pref(PreferenceData.KEY_ALL_CLEAN_SIZE));
		assertFalse(checked(R.id.check_individual));

		click(R.id.check_individual);
		drag(R.id.seek_image, 4);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, pref(PreferenceData.KEY_ALL_CLEAN_SIZE));
		assertEquals(4, pref(PreferenceData.KEY_IMAGE_CLEAN_SIZE));
		assertTrue(checked(R.id.check_individual));
	}

	@Test
	public void switchingBetweenByDaysAndBySizeAsksAndReschedules() {
		startApp();
		openRow(4);
		click(R.id.layout_video_check);
		click(R.id.button_schedule);

		click(R.id.button_mode_memory);
		click(R.id.button_schedule_advanced);
		// No limit set: the toast shows, and the by-days schedule is left alone.
		assertEquals("Set a limit above 0 Mb for at least one type.", ShadowToast.getTextOfLatestToast());
		drag(R.id.seek_image, 2);
		click(R.id.button_schedule_advanced);
		// Scheduling by size while by-days is active asks first. Yes turns by-days off and leaves
		// one hourly alarm.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(PreferenceData.getBoolPref(PreferenceData.KEY_NORMAL_CLEAN_ENABLED, activity));
		assertEquals(2, pref(PreferenceData.KEY_IMAGE_CLEAN_SIZE));
		assertEquals(1, alarms().size());
		assertEquals(AlarmManager.INTERVAL_HOUR, alarms().get(0).getIntervalMs());

		openRow(4);
		click(R.id.button_mode_schedule);
		click(R.id.layout_video_check);
		click(R.id.button_schedule);
		// Switching back clears the size limits and leaves one daily alarm, the default interval.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(PreferenceData.getBoolPref(PreferenceData.KEY_ADVANCED_CLEAN_ENABLED, activity));
		assertTrue(PreferenceData.getBoolPref(PreferenceData.KEY_VIDEO_ENABLED, activity));
		assertEquals(0, pref(PreferenceData.KEY_IMAGE_CLEAN_SIZE));
		assertEquals(1, alarms().size());
		assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).getIntervalMs());
	}

	@Test
	public void schedulingWithoutTypesOrLimitsShowsAnErrorAndSchedulesNothing() {
		startApp();
		openRow(4);
		click(R.id.button_schedule);
		assertEquals("Select at least one item.", ShadowToast.getTextOfLatestToast());
		click(R.id.button_mode_memory);
		click(R.id.button_schedule_advanced);
		assertEquals("Set a limit above 0 Mb for at least one type.", ShadowToast.getTextOfLatestToast());
		click(R.id.check_individual);
		click(R.id.button_schedule_advanced);
		assertEquals("Set a limit above 0 Mb for all media.", ShadowToast.getTextOfLatestToast());
		// None of the three errors schedules anything.
		assertTrue(alarms().isEmpty());
	}
}
