/*
 * Checks the first screen and the navigation drawer. The dashboard opens with per-type and total
 * sizes, each drawer row swaps the content fragment and highlights itself, the last row opens the
 * store, and the home button toggles the drawer. Row views are built fresh from the adapters to
 * read their colours and texts.
 */
package com.vs2.wechatcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vs2.wechatcleaner.fragments.CleanUpFragment;
import com.vs2.wechatcleaner.fragments.DashboardFragment;
import com.vs2.wechatcleaner.fragments.ImageFragment;
import com.vs2.wechatcleaner.fragments.VideoFragment;
import com.vs2.wechatcleaner.fragments.VoiceNotesFragment;
import com.vs2.wechatcleaner.objects.Global;
import com.wechatcleaner.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;

public class StartTest extends AppHarness {

	@Test
	public void opensOnTheDashboardWithTheDrawerRows() {
		startApp();

		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
		ListView drawer = (ListView) activity.findViewById(R.id.list_drawer);
		// Six rows: five screens, with Clean up at index 4, and a sixth drawn in a fixed colour
		// that opens the store.
		assertEquals(6, drawer.getAdapter().getCount());
		assertEquals("Clean up", drawer.getAdapter().getItem(4));
		assertEquals(getColor(R.color.drawer_dashboard), background(drawer, 0));
		assertEquals(Color.parseColor("#D24127"), background(drawer, 5));
	}

	@Test
	public void opensTheDashboardWithTheSizesOfTheFiles() throws Exception {
		// Half, one and two megabytes in the three folders add up to the 3.5 Mb total. The image
		// in a subfolder still counts.
		putFile("user1/image2/aa/photo.jpg", MB / 2, 0);
		putFile("user1/voice2/note.amr", MB, 0);
		putFile("user1/video/clip.mp4", 2 * MB, 0);

		startApp();

		ListView rows = (ListView) activity.findViewById(R.id.listviewDashBoard);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("Size: 0.5 Mb", size(rows, 0));
		assertEquals("Size: 1 Mb", size(rows, 1));
		assertEquals("Size: 2 Mb", size(rows, 2));
		assertEquals("Total Size: 3.5 Mb", text(R.id.textviewTotalSize));
	}

	@Test
	public void drawerRowsShowTheirScreensAndTheLastOpensTheStore() {
		startApp();
		Class<?>[] screens = { DashboardFragment.class, ImageFragment.class, VoiceNotesFragment.class,
				VideoFragment.class, CleanUpFragment.class };
		int[] highlights = { R.color.drawer_dashboard, R.color.drawer_image, R.color.drawer_voice,
				R.color.drawer_video, R.color.drawer_clean };
		ListView drawer = (ListView) activity.findViewById(R.id.list_drawer);
		// Rows are visited downward and then back up, so each one is opened after another screen
		// was shown.
		for (int row : new int[] { 4, 3, 2, 1, 0, 1, 2, 3 }) {
			openRow(row);
			assertEquals(screens[row], activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
			assertEquals(row, HostActivity.menuPosition);
			assertEquals(getColor(highlights[row]), background(drawer, row));
			// (row + 1) % 5 is the next row, wrapping from 4 to 0, and it must be back to white.
			assertEquals(Color.WHITE, background(drawer, (row + 1) % 5));
		}

		openRow(5);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Global.APP_LINK, store.getDataString());
		// The store row changes no screen, so menuPosition stays at 3, the last row opened.
		assertEquals(3, HostActivity.menuPosition);
	}

	@Test
	public void homeButtonOpensAndClosesTheDrawer() {
		startApp();
		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		View drawer = activity.findViewById(R.id.list_drawer);

		pressHome(drawerLayout);
		assertTrue(drawerLayout.isDrawerOpen(drawer));
		pressHome(drawerLayout);
		assertFalse(drawerLayout.isDrawerOpen(drawer));
	}

	private void pressHome(DrawerLayout drawerLayout) {
		ArrayList<View> home = new ArrayList<View>();
		// The home button is found by its "Navigate up" content description.
		activity.getWindow().getDecorView().findViewsWithText(home, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		home.get(0).performClick();
		// Sixty 20 ms steps give the drawer 1.2 s of clock time, and computeScroll advances its
		// slide animation at each step.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawerLayout.computeScroll();
		}
	}

	private int getColor(int color) {
		return activity.getResources().getColor(color);
	}

	private static int background(ListView drawer, int row) {
		// getView with a null convert view builds a new row, so the colour comes from the
		// adapter's current state.
		return ((ColorDrawable) drawer.getAdapter().getView(row, null, drawer).getBackground()).getColor();
	}

	private static String size(ListView rows, int row) {
		return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.textSize)).getText().toString();
	}
}
