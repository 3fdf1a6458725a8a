/*
 * Checks the Images screen, which is drawer row 1: its date-grouped grid, its empty state, what
 * deleting leaves in the adapter, and the slide show a tap opens with or without a network. The
 * grid's sticky-header wrapper is unwrapped to reach the app's own adapter, whose header views and
 * counts are read directly. The slide show is built by hand from the intent the Images screen
 * started.
 */
package com.vs2.wechatcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.vs2.wechatcleaner.adapters.ImageAdapter;
import com.vs2.wechatcleaner.objects.HeaderItems;
import com.wechatcleaner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ImagesTest extends AppHarness {

	@Test
	public void gridGroupsImagesByDateWithCountsAndTitleSize() throws Exception {
		// Six quarter-megabyte files give the 1.5 Mb title. Ages 0, 0, 1, 3, 20 and 60 fill the
		// five groups with 2, 1, 1, 1 and 1 items.
		int[] ages = { 0, 0, 1, 3, 20, 60 };
		for (int i = 0; i < ages.length; i++) {
			putFile("u/image2/" + i + ".jpg", MB / 4, ages[i]);
		}
		// A file outside image2 counts toward neither the item count nor the title size.
		putFile("u/other/skipped.jpg", MB, 0);
		startApp();
		openRow(1);

		assertEquals("Images (1.5 Mb)", activity.getSupportActionBar().getTitle());
		assertEquals(6, itemCount());
		String[] headers = { "Today (2)", "Yesterday (1)", "Last Week (1)", "Last Month (1)", "Older (1)" };
		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) activity.findViewById(R.id.asset_grid);
		for (int id = 0; id < headers.length; id++) {
			View header = ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter().getHeaderView(id, null, grid);
			assertEquals(headers[id], ((TextView) header.findViewById(R.id.text_grid_header)).getText().toString());
		}
		// Item 2 is the one-day-old file, so it carries the Yesterday id.
		assertEquals(HeaderItems.ID_YESTERDAY, item(2).getmHeaderId());
		assertEquals(View.GONE, activity.findViewById(R.id.text_empty).getVisibility());
	}

	@Test
	public void emptyFolderShowsTheEmptyText() {
		startApp();
		openRow(1);

		assertEquals(View.VISIBLE, activity.findViewById(R.id.text_empty).getVisibility());
		assertEquals("Images (0 B)", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void deletedImagesLeaveNoGroupCountsBehindUntilTheGridReloads() throws Exception {
		putFile("u/image2/a.jpg", 1000, 0);
		startApp();
		openRow(1);
		click(R.id.action_edit);
		tapItem(0);
		click(R.id.button_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The first idle runs the dialog's click on the main thread. runNext then runs the one
		// queued background task, and the second idle delivers its result to the screen. The order
		// matters because each step feeds the next.
		shadowOf(Looper.getMainLooper()).idle();
		executor.runNext();
		shadowOf(Looper.getMainLooper()).idle();

		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) activity.findViewById(R.id.asset_grid);
		ImageAdapter images = (ImageAdapter) ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
		// Every header must count zero, not just the total, so that no group keeps a stale count
		// for the removed image.
		for (int header = 0; header < images.getNumHeaders(); header++) {
			assertEquals(0, images.getCountForHeader(header));
		}
		assertEquals(0, images.getCount());
		settle();
	}

	@Test
	public void tapOpensTheSlideShowAtThatImageWithAnAdWhenOnline() throws Exception {
		for (int i = 0; i < 3; i++) {
			putFile("u/image2/" + i + ".jpg", 1000, i);
		}
		startApp();
		openRow(1);

		tapItem(1);
		ImagesSlideShowActivity slideShow = startSlideShow();
		ViewPager pager = (ViewPager) slideShow.findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Tapping item 1 opens the pager at page 1 of all three images.
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);
		settle();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(pager.getChildAt(pager.getChildCount() - 1) instanceof ImageView);
		// Robolectric reports an active network by default, so the ad view is added.
		assertTrue(((RelativeLayout) slideShow.findViewById(R.id.layout_ad)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void slideShowShowsNoAdWhenOffline() throws Exception {
		putFile("u/image2/a.jpg", 1000, 0);
		// Clearing the active network makes the slide show see no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		startApp();
		openRow(1);

		tapItem(0);
		ImagesSlideShowActivity slideShow = startSlideShow();
		assertEquals(0, ((RelativeLayout) slideShow.findViewById(R.id.layout_ad)).getChildCount());
		assertEquals(1, ((ViewPager) slideShow.findViewById(R.id.view_pager)).getAdapter().getCount());
	}

	private ImagesSlideShowActivity startSlideShow() {
		// The next started activity is read off the shadow, and its intent extra names the images
		// list to show.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("images", intent.getStringExtra("intent"));
		ImagesSlideShowActivity slideShow = Robolectric.buildActivity(ImagesSlideShowActivity.class, intent).setup().get();
		settle();
		return slideShow;
	}
}
