package com.vs2.wechatcleaner;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.vs2.wechatcleaner.fragments.DashboardFragment;
import com.wechatcleaner.R;

import org.junit.Test;

public class StartTest extends AppHarness {

	@Test
	public void opensOnTheDashboardWithTheSizesOfTheFiles() throws Exception {
		putFile("user1/image2/aa/photo.jpg", MB / 2, 0);
		putFile("user1/voice2/note.amr", MB, 0);
		putFile("user1/video/clip.mp4", 2 * MB, 0);

		startApp();

		assertEquals(0, HostActivity.menuPosition);
		ListView rows = (ListView) activity.findViewById(R.id.listviewDashBoard);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("Size: 0.5 Mb", text(rows, 0));
		assertEquals("Size: 1 Mb", text(rows, 1));
		assertEquals("Size: 2 Mb", text(rows, 2));
		assertEquals("Total Size: 3.5 Mb", DashboardFragment.mTextViewTotalSize.getText().toString());
	}

	private static String text(ListView rows, int row) {
		return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.textSize)).getText().toString();
	}
}
