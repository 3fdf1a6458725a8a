/*
 * Checks that HeaderItems sorts files into five date groups by age, counts each group, and gives
 * the position where each group starts in the list.
 */
package com.vs2.wechatcleaner.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.vs2.wechatcleaner.AppHarness;

import java.util.ArrayList;

import org.junit.Test;

public class HeaderItemsTest extends AppHarness {

	@Test
	public void filesFallInTheirDateGroupsWhichCountThemAndGiveTheirStartPositions() throws Exception {
		// Ages 0, 0, 1, 3, 3, 3, 20 and 60 map to Today, Today, Yesterday, Last Week three times,
		// Last Month and Older.
		int[] ages = { 0, 0, 1, 3, 3, 3, 20, 60 };
		int[] groups = { HeaderItems.ID_TODAY, HeaderItems.ID_TODAY, HeaderItems.ID_YESTERDAY, HeaderItems.ID_LAST_WEEK,
				HeaderItems.ID_LAST_WEEK, HeaderItems.ID_LAST_WEEK, HeaderItems.ID_LAST_MONTH, HeaderItems.ID_OLDER };
		ArrayList<WhatsAppFile> files = new ArrayList<WhatsAppFile>();
		for (int i = 0; i < ages.length; i++) {
			files.add(new WhatsAppFile(putFile("u/image2/" + i + ".jpg", 10, ages[i]).getAbsolutePath()));
		}

		HeaderItems.setHeaderIds(files);
		for (int i = 0; i < ages.length; i++) {
			assertEquals(groups[i], files.get(i).getmHeaderId());
		}
		ArrayList<HeaderItems> headers = HeaderItems.getHeaders(files);
		int[] counts = { 2, 1, 3, 1, 1 };
		// Each start position adds up the counts of the groups before it: 0, 0+2, 2+1, 3+3 and
		// 6+1.
		int[] starts = { 0, 2, 3, 6, 7 };
		for (int id = 0; id < counts.length; id++) {
			assertEquals(counts[id], headers.get(id).getNumOfItems());
			assertEquals(starts[id], HeaderItems.getHeaderItemStartPosition(id));
		}
		assertEquals("Last Month", headers.get(HeaderItems.ID_LAST_MONTH).getHeader());
		// An id with no group gives 0, and a null list returns the same headers instance as the
		// last call.
		assertEquals(0, HeaderItems.getHeaderItemStartPosition(9));
		assertSame(headers, HeaderItems.getHeaders(null));
	}
}
