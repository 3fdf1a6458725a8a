/*
 * Runs the folder chooser activity on its own: it browses the external storage root, makes a
 * folder, and ends with or without a chosen path. Small helpers read folder names from the list
 * adapter and click a row by name, so each check works on what the chooser lists rather than on
 * the disk.
 */
package com.vs2.wechatcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.vs2.directorychooser.DirectoryChooserActivity;
import com.wechatcleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DirectoryChooserTest extends AppHarness {

	private DirectoryChooserActivity chooser;

	private void open(Intent intent) {
		// setup() takes the activity through create, start and resume, so its list is filled
		// before any lookup.
		chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, intent).setup().get();
	}

	private List<String> folders() {
		ListView dirs = (ListView) chooser.findViewById(R.id.list_dirs);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < dirs.getAdapter().getCount(); i++) {
			names.add((String) dirs.getAdapter().getItem(i));
		}
		return names;
	}

	/**
	 * Clicks a row by its index in the current listing. folders() is read again on every call
	 * because the listing changes after each move.
	 */
	private void enter(String folder) {
		((ListView) chooser.findViewById(R.id.list_dirs)).performItemClick(null, folders().indexOf(folder), 0);
	}

	private String shown() {
		return ((TextView) chooser.findViewById(R.id.text_current_dir)).getText().toString();
	}

	@Test
	public void browsesUpAndDownMakesTheNamedFolderAndChoosesIt() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "Music/Old").mkdirs();
		new File(root, "Pictures").mkdirs();
		FileUtils.writeStringToFile(new File(root, "note.txt"), "not a folder", "UTF-8");
		// The directory_name extra is the name the new-folder button uses, which is checked below
		// as Pictures/Kept.
		open(new Intent().putExtra("directory_name", "Kept"));

		assertEquals(root.getAbsolutePath(), shown());
		assertTrue(folders().contains("Music") && folders().contains("Pictures"));
		// Plain files are left out of the listing, and Music lists only its subfolder Old.
		assertFalse(folders().contains("note.txt"));
		enter("Music");
		assertEquals("[Old]", folders().toString());
		chooser.findViewById(R.id.button_up).performClick();
		assertEquals(root.getAbsolutePath(), shown());

		enter("Pictures");
		chooser.findViewById(R.id.button_new_folder).performClick();
		File kept = new File(root, "Pictures/Kept");
		assertTrue(kept.isDirectory());
		assertEquals(kept.getAbsolutePath(), shown());
		chooser.findViewById(R.id.button_choose).performClick();
		// The chooser reports 1, which is Activity.RESULT_FIRST_USER rather than RESULT_OK, and
		// puts the path under selected_dir.
		assertEquals(1, shadowOf(chooser).getResultCode());
		assertEquals(kept.getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra("selected_dir"));
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void cancelAndBackEndWithoutAFolder() {
		open(new Intent());
		chooser.findViewById(R.id.button_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
		assertTrue(chooser.isFinishing());

		// A fresh chooser is opened so that the back press is checked apart from the cancel
		// button.
		open(new Intent());
		chooser.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
		assertTrue(chooser.isFinishing());
	}
}
