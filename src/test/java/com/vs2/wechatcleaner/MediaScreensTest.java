/*
 * Runs the same edit-mode checks on the Images, Voice notes and Videos screens in turn: selecting,
 * counting, header ticks, select all, share, save to a chosen folder, delete and playback. Each
 * test fills all three folders first, then loops over the drawer rows, opening each in turn.
 * Global.editMode is the shared flag that the screens set and the tests read after each step.
 */
package com.vs2.wechatcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.vs2.directorychooser.DirectoryChooserActivity;
import com.vs2.wechatcleaner.fragments.VideoFragment;
import com.vs2.wechatcleaner.objects.Global;
import com.wechatcleaner.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The Images, Voice notes and Videos screens (drawer rows 1 to 3) share their edit mode jobs.
 */
public class MediaScreensTest extends AppHarness {

	/**
	 * These are the drawer rows of the three screens. TYPES holds their MIME types in the same
	 * order and is read as TYPES[row - 1].
	 */
	private static final int[] ROWS = { 1, 2, 3 };
	private static final String[] TYPES = { "image/*", "audio/*", "video/*" };

	/**
	 * Three files per screen: two from today and one 60 days old, so item 2 lies in a later date
	 * group than items 0 and 1.
	 */
	private void putThreeOfEach() throws Exception {
		for (int row : ROWS) {
			putMedia(row, "a" + row, 1000, 0);
			putMedia(row, "b" + row, 1000, 0);
			putMedia(row, "c" + row, 1000, 60);
		}
	}

	@Test
	public void editModeSelectsAndCountsItemsAndBackEndsIt() throws Exception {
		putThreeOfEach();
		startApp();
		for (int row : ROWS) {
			openRow(row);
			click(R.id.action_edit);
			assertTrue(Global.editMode);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_footer).getVisibility());

			tapItem(0);
			tapItem(2);
			assertEquals("2", text(R.id.text_counter));
			assertTrue(item(0).isSelected() && item(2).isSelected() && !item(1).isSelected());

			// Back only leaves edit mode here: selections are cleared, the footer hides and the
			// activity stays open.
			activity.onBackPressed();
			settle();
			assertFalse(Global.editMode);
			assertEquals(View.GONE, activity.findViewById(R.id.layout_footer).getVisibility());
			assertFalse(item(0).isSelected() || item(2).isSelected());
			assertFalse(activity.isFinishing());
			// A long press enters edit mode without selecting the pressed item, so the counter
			// reads 0.
			longPressItem(1);
			assertEquals("0", text(R.id.text_counter));
		}
	}

	@Test
	public void headerTickFollowsItsGroupSelectAllTogglesAndLeavingEndsEditMode() throws Exception {
		putThreeOfEach();
		startApp();
		for (int row : ROWS) {
			openRow(row);
			longPressItem(2);
			assertTrue(Global.editMode);

			tapItem(0);
			// Header 0 ticks only while both of its items, 0 and 1, are selected.
			assertEquals(R.drawable.untick, headerTick(0));
			tapItem(1);
			assertEquals(R.drawable.tick, headerTick(0));
			tapItem(1);
			assertEquals(R.drawable.untick, headerTick(0));

			tapHeader(2);
			assertTrue(item(2).isSelected());
			assertEquals("2", text(R.id.text_counter));
			tapHeader(2);
			assertFalse(item(2).isSelected());
			assertEquals("1", text(R.id.text_counter));

			// The first press of select all fills the selection, taking it from 1 to 3 items. A
			// second press clears it back to 0.
			click(R.id.button_select_all);
			assertEquals("3", text(R.id.text_counter));
			assertTrue(item(1).isSelected() && item(2).isSelected());
			assertEquals(R.drawable.tick, headerTick(2));
			click(R.id.button_select_all);
			assertEquals("0", text(R.id.text_counter));
			assertFalse(item(0).isSelected());

			// Opening another drawer row also ends edit mode.
			openRow(0);
			assertFalse(Global.editMode);
		}
	}

	@Test
	public void emptyScreensSelectNothingAndBackEndsEditMode() {
		// as in a new process, where no videos were listed yet
		ReflectionHelpers.setStaticField(VideoFragment.class, "mHeaderItems", null);
		startApp();
		for (int row : ROWS) {
			openRow(row);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.text_empty).getVisibility());
			click(R.id.action_edit);
			// On an empty screen, select all has nothing to pick, so the counter stays 0.
			click(R.id.button_select_all);
			assertEquals("0", text(R.id.text_counter));
			activity.onBackPressed();
			settle();
			assertFalse(Global.editMode);
		}
	}

	@Test
	public void shareSendsTheSelectionAndAsksForOneWhenNoneIsSelected() throws Exception {
		putThreeOfEach();
		startApp();
		for (int row : ROWS) {
			openRow(row);
			click(R.id.action_edit);
			// Sharing with nothing selected only shows a toast. With item 1 selected, it sends one
			// file Uri with that screen's type.
			click(R.id.button_share);
			assertEquals("Select at least one item.", ShadowToast.getTextOfLatestToast());

			tapItem(1);
			click(R.id.button_share);
			Intent share = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
			assertEquals(TYPES[row - 1], share.getType());
			ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			assertEquals(1, files.size());
			assertEquals(Uri.fromFile(new File(item(1).getLocation())), files.get(0));
		}
	}

	@Test
	public void saveCopiesTheSelectionIntoTheChosenFolderOrDropsItOnCancel() throws Exception {
		putThreeOfEach();
		// Only Saved is made on disk here. New Folder under it is made by the chooser in the first
		// pass.
		new File(Environment.getExternalStorageDirectory(), "Saved").mkdirs();
		File folder = new File(Environment.getExternalStorageDirectory(), "Saved/New Folder");
		startApp();
		for (int row : ROWS) {
			openRow(row);
			click(R.id.action_edit);
			tapItem(0);
			tapItem(1);
			DirectoryChooserActivity chooser = save();
			ListView dirs = (ListView) chooser.findViewById(R.id.list_dirs);
			// Enters the last folder of the root listing, which the test counts on being Saved.
			dirs.performItemClick(null, dirs.getAdapter().getCount() - 1, 0);
			chooser.findViewById(R.id.button_new_folder).performClick();
			chooser.findViewById(R.id.button_choose).performClick();
			returnFrom(chooser);
			// A chosen folder gets copies of both selected files, and the selection is cleared.
			assertTrue(new File(folder, item(0).getName()).exists());
			assertTrue(new File(folder, item(1).getName()).exists());
			assertFalse(item(0).isSelected());

			click(R.id.action_edit);
			tapItem(2);
			chooser = save();
			// Cancel copies nothing but still clears the selection.
			chooser.findViewById(R.id.button_cancel).performClick();
			returnFrom(chooser);
			assertFalse(new File(folder, item(2).getName()).exists());
			assertFalse(item(2).isSelected());

			click(R.id.action_edit);
			tapItem(0);
			// Pausing and resuming the screen drops a selection too.
			controller.pause().resume();
			assertFalse(item(0).isSelected());
		}
	}

	private DirectoryChooserActivity save() {
		click(R.id.button_save);
		// Peek leaves the request queued, so returnFrom can take it again with
		// getNextStartedActivityForResult.
		ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
		assertEquals("New Folder", request.intent.getStringExtra("directory_name"));
		return Robolectric.buildActivity(DirectoryChooserActivity.class, request.intent).setup().get();
	}

	/**
	 * The chooser covers the screen, which pauses it until the result comes back.
	 */
	private void returnFrom(Activity chooser) {
		controller.pause();
		// Takes the request that save() peeked and hands the chooser's result code and data back,
		// as if the chooser had returned.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		controller.resume();
		settle();
	}

	@Test
	public void deleteAsksThenDeletesTheSelectionAndReloads() throws Exception {
		putThreeOfEach();
		startApp();
		for (int row : ROWS) {
			openRow(row);
			click(R.id.action_edit);
			tapItem(0);
			// The path is read before the delete, because item(0) is looked up again after the
			// list reloads.
			File selected = new File(item(0).getLocation());
			click(R.id.button_delete);
			answerDialog(DialogInterface.BUTTON_POSITIVE);

			assertFalse(selected.exists());
			// Three items less the deleted one leaves 2, and edit mode ends with the footer
			// hidden.
			assertEquals(2, itemCount());
			assertFalse(Global.editMode);
			assertEquals(View.GONE, activity.findViewById(R.id.layout_footer).getVisibility());
		}
	}

	@Test
	public void tapPlaysVoiceNotesAndVideosAndVideosShowAFrame() throws Exception {
		File[] files = { putMedia(2, "a", 1000, 0), putMedia(3, "a", 1000, 0) };
		// Registers metadata for the video file and an 8x8 frame at 500000 microseconds, half of
		// the 1000 ms duration, so that a thumbnail can be made from it.
		DataSource video = DataSource.toDataSource(files[1].getAbsolutePath());
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		ShadowMediaMetadataRetriever.addFrame(video, 500000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		startApp();
		// Row 2 plays the voice note and row 3 the video. files[row - 2] and TYPES[row - 1] pick
		// each one's file and type.
		for (int row = 2; row <= 3; row++) {
			openRow(row);
			tapItem(0);
			Intent play = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, play.getAction());
			assertEquals(TYPES[row - 1], play.getType());
			assertEquals(Uri.fromFile(files[row - 2]), play.getData());
		}
		// The loop ends on the Videos screen, whose first row holds the thumbnail.
		View row = ((StickyListHeadersListView) activity.findViewById(R.id.sticky_list_video)).getWrappedList().getChildAt(0);
		ImageView thumbnail = (ImageView) row.findViewById(R.id.image_thumb);
		Drawable frame = thumbnail.getDrawable();
		assertEquals(8, ((BitmapDrawable) frame).getBitmap().getWidth());
		click(R.id.action_edit);
		// Entering edit mode keeps the very same drawable on the thumbnail.
		assertSame(frame, thumbnail.getDrawable());
	}
}
