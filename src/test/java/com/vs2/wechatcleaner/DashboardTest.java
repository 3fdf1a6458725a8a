/*
 * Drives the dashboard's clear buttons through their confirmation dialog, then checks which WeChat
 * media files remain on disk and what sizes the list rows and the total show. Each test puts its
 * files in place before startApp, so the first load already sees them.
 */
package com.vs2.wechatcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.wechatcleaner.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DashboardTest extends AppHarness {

	/**
	 * Row 0 is the Images row. No keeps the image, and Yes deletes only that image, leaving the
	 * half-megabyte voice note as the whole total.
	 */
	@Test
	public void rowClearAsksThenDeletesItsTypeAndRefreshesRowAndTotal() throws Exception {
		File image = putFile("u/image2/a.jpg", MB, 0);
		File voice = putFile("u/voice2/a.amr", MB / 2, 0);
		startApp();
		ListView rows = (ListView) activity.findViewById(R.id.listviewDashBoard);

		rows.getChildAt(0).findViewById(R.id.imageViewClear).performClick();
		assertEquals("Are you sure to delete Images permanentaly?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(image.exists());

		rows.getChildAt(0).findViewById(R.id.imageViewClear).performClick();
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(image.exists());
		assertTrue(voice.exists());
		// Rows format sizes in bytes, but the total is a megabyte number. So the two empty texts
		// differ: "0 B" for a row, and "0 Mb" for the total in the next test.
		assertEquals("Size: 0 B", ((TextView) rows.getChildAt(0).findViewById(R.id.textSize)).getText().toString());
		assertEquals("Total Size: 0.5 Mb", text(R.id.textviewTotalSize));
	}

	@Test
	public void clearAllAsksThenDeletesAllThreeTypesAndReloads() throws Exception {
		File[] files = putOneOfEach(MB);
		startApp();

		click(R.id.buttonClearAll);
		answerDialog(DialogInterface.BUTTON_POSITIVE);

		assertFalse(files[0].exists() || files[1].exists() || files[2].exists());
		ListView rows = (ListView) activity.findViewById(R.id.listviewDashBoard);
		for (int row = 0; row < 3; row++) {
			assertEquals("Size: 0 B", ((TextView) rows.getChildAt(row).findViewById(R.id.textSize)).getText().toString());
		}
		assertEquals("Total Size: 0 Mb", text(R.id.textviewTotalSize));
	}
}
