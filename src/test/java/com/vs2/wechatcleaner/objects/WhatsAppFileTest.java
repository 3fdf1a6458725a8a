/*
 * Checks the static scans, size formatting and deleting in WhatsAppFile against files put under
 * the WeChat folder, whose layout decides what each scan finds.
 */
package com.vs2.wechatcleaner.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vs2.wechatcleaner.AppHarness;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class WhatsAppFileTest extends AppHarness {

	/**
	 * Names are sorted so that the checks do not depend on the order a scan returns.
	 */
	private static ArrayList<String> names(ArrayList<WhatsAppFile> files) {
		ArrayList<String> names = new ArrayList<String>();
		for (WhatsAppFile file : files) {
			names.add(file.getName());
		}
		Collections.sort(names);
		return names;
	}

	@Test
	public void scansFindTheirTypeBelowTheFolderAndNothingWhenItIsMissing() throws Exception {
		// Only the jpg under image2 counts as an image, even though it sits in a subfolder. Voice
		// notes are found in deeper folders but not h.amr at the top, while videos are found at
		// any depth, so the total is 1 + 2 + 2 = 5.
		putFile("u/image2/aa/a.jpg", 10, 0);
		putFile("u/image2/b.png", 10, 0);
		putFile("u/other/c.jpg", 10, 0);
		putFile("u/voice2/x/y/d.amr", 10, 0);
		putFile("v/e.amr", 10, 0);
		putFile("h.amr", 10, 0);
		putFile("u/video/f.mp4", 10, 0);
		putFile("g.mp4", 10, 0);

		assertEquals("[a.jpg]", names(WhatsAppFile.getWhatsAppImages()).toString());
		assertEquals("[d.amr, e.amr]", names(WhatsAppFile.getVoiceNotes()).toString());
		assertEquals("[f.mp4, g.mp4]", names(WhatsAppFile.getWhatsAppVideos()).toString());
		assertEquals(5, WhatsAppFile.getAllWhatsAppMedias().size());

		// With the folder gone, the image and voice scans return null, and the size helpers treat
		// null as zero.
		FileUtils.deleteDirectory(new File(WhatsAppFile.WECHAT_DIRECTORY));
		assertNull(WhatsAppFile.getWhatsAppImages());
		assertNull(WhatsAppFile.getVoiceNotes());
		assertEquals("0 B", WhatsAppFile.getTotalFileSize(null));
		assertEquals(0, WhatsAppFile.getFilesSizeInMB(null), 0);
	}

	@Test
	public void sizesTurnIntoKbAndMbOnlyAboveTheirThresholds() throws Exception {
		// Units change only above 1024. So 1024 B stays in bytes, 1536 B is 1.5 Kb, MB stays 1,024
		// Kb, and one and a half MB is 1.5 Mb. A missing file is 0 B.
		assertEquals("1,024 B", new WhatsAppFile(putFile("a.jpg", 1024, 0).getPath()).getSize());
		assertEquals("1.5 Kb", new WhatsAppFile(putFile("b.jpg", 1536, 0).getPath()).getSize());
		assertEquals("1,024 Kb", new WhatsAppFile(putFile("c.jpg", MB, 0).getPath()).getSize());
		assertEquals("1.5 Mb", new WhatsAppFile(putFile("d.jpg", MB * 3 / 2, 0).getPath()).getSize());
		assertEquals("0 B", new WhatsAppFile("missing.jpg").getSize());

		ArrayList<WhatsAppFile> files = new ArrayList<WhatsAppFile>();
		files.add(new WhatsAppFile(putFile("e.jpg", MB / 2, 0).getPath()));
		assertEquals("0.5 Mb", WhatsAppFile.getTotalFileSize(files));
		files.add(new WhatsAppFile(putFile("f.jpg", MB, 0).getPath()));
		assertEquals(1.5, WhatsAppFile.getFilesSizeInMB(files), 0);
		// setSizeToMb turns bytes into megabytes, so 2.5 MB worth of bytes gives 2.5.
		assertEquals(2.5, WhatsAppFile.setSizeToMb(MB * 5 / 2), 0);
		assertEquals(0, WhatsAppFile.setSizeToMb(0), 0);
	}

	@Test
	public void deletingRemovesOnlyTheTypeAndTheOldestFileFirst() throws Exception {
		File image = putFile("u/image2/a.jpg", 100, 0);
		File oldVideo = putFile("u/video/old.mp4", 300, 5);
		File newVideo = putFile("u/video/new.mp4", 200, 1);

		// deleteFiles returns the bytes it removed: 0 when there are no voice notes and 100 for
		// the one image. It leaves the videos alone.
		assertEquals(0, WhatsAppFile.deleteFiles(WhatsAppFile.AUDIO));
		assertEquals(100, WhatsAppFile.deleteFiles(WhatsAppFile.IMAGE));
		assertFalse(image.exists());
		assertTrue(oldVideo.exists() && newVideo.exists());

		ArrayList<WhatsAppFile> videos = WhatsAppFile.getWhatsAppVideos();
		// DATE_DESC puts the one-day-old file first, and DATE_ASC puts the five-day-old one first.
		Collections.sort(videos, new WhatsAppSort(WhatsAppFile.SortType.DATE_DESC));
		assertEquals("new.mp4", videos.get(0).getName());
		Collections.sort(videos, new WhatsAppSort(WhatsAppFile.SortType.DATE_ASC));
		assertEquals("old.mp4", videos.get(0).getName());

		// deleteOldestFile removes one file per call and returns its size: 300, then 200, then 0
		// once none is left.
		assertEquals(300, WhatsAppFile.deleteOldestFile(WhatsAppFile.VIDEO));
		assertFalse(oldVideo.exists());
		assertTrue(newVideo.exists());
		assertEquals(200, WhatsAppFile.deleteOldestFile(WhatsAppFile.VIDEO));
		assertEquals(0, WhatsAppFile.deleteOldestFile(WhatsAppFile.VIDEO));
	}
}
