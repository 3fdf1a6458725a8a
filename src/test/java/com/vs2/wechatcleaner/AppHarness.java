package com.vs2.wechatcleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.vs2.wechatcleaner.objects.Global;
import com.vs2.wechatcleaner.objects.WhatsAppFile;
import com.wechatcleaner.R;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * The device's part in the tests: an empty WeChat folder, files put into it, the app started and
 * its background loads run to the end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	/**
	 * 1,048,576 bytes.
	 */
	protected static final long MB = 1024 * 1024;
	protected PausedExecutorService executor;
	protected ActivityController<HostActivity> controller;
	protected HostActivity activity;

	@Before
	public void setUpHarness() throws IOException {
		// AsyncTasks go to this paused executor and run only when settle runs them, so a test
		// decides when background loads finish.
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		File dir = new File(WhatsAppFile.WECHAT_DIRECTORY);
		// Files left by an earlier test would count toward sizes and lists.
		FileUtils.deleteDirectory(dir);
		dir.mkdirs();
		// A static flag outlives the activity, so one test's edit mode would reach the next test.
		Global.editMode = false;
	}

	@After
	public void tearDownHarness() {
		if (controller != null) {
			// Runs the lifecycle to its end, so the next test starts with a new activity.
			controller.pause().stop().destroy();
		}
		executor.shutdown();
	}

	/**
	 * A file of the given size under the WeChat folder, last modified the given days ago.
	 */
	protected static File putFile(String path, long bytes, int daysOld) throws IOException {
		File file = new File(WhatsAppFile.WECHAT_DIRECTORY, path);
		file.getParentFile().mkdirs();
		// bytes must fit in an int.
		FileUtils.writeByteArrayToFile(file, new byte[(int) bytes]);
		// 24L keeps the product a long. In int arithmetic, 25 days (2,160,000,000 ms) would pass
		// 2,147,483,647 and wrap negative.
		file.setLastModified(System.currentTimeMillis() - daysOld * 24L * 3600 * 1000);
		return file;
	}

	protected HostActivity startApp() {
		// setup runs create, start and resume, which shows the Dashboard.
		controller = Robolectric.buildActivity(HostActivity.class).setup();
		activity = controller.get();
		settle();
		return activity;
	}

	/**
	 * Runs the background tasks and the main thread until neither has work left.
	 */
	protected void settle() {
		// A finished background task may post work that starts another task, so this loops until a
		// pass finds nothing queued.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void openRow(int row) {
		ListView drawer = (ListView) activity.findViewById(R.id.list_drawer);
		// The drawer's listener uses only the position; the row view is built so that the click
		// has one.
		drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
		settle();
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * A file of the type that the media screen of the drawer row lists (1 images, 2 voice notes,
	 * 3 videos).
	 */
	protected static File putMedia(int row, String name, long bytes, int daysOld) throws IOException {
		// The path is chosen at index row - 1, so only rows 1-3 are valid.
		String[] paths = { "u/image2/%s.jpg", "u/voice2/%s.amr", "u/video/%s.mp4" };
		return putFile(String.format(paths[row - 1], name), bytes, daysOld);
	}

	/**
	 * An image, a voice note and a video, in that order.
	 */
	protected static File[] putOneOfEach(long bytes) throws IOException {
		return new File[] { putMedia(1, "a", bytes, 0), putMedia(2, "a", bytes, 0), putMedia(3, "a", bytes, 0) };
	}

	private StickyGridHeadersGridView grid() {
		return (StickyGridHeadersGridView) activity.findViewById(R.id.asset_grid);
	}

	private ListView list() {
		View list = activity.findViewById(R.id.sticky_list_audio);
		list = list != null ? list : activity.findViewById(R.id.sticky_list_video);
		return ((StickyListHeadersListView) list).getWrappedList();
	}

	/**
	 * The item at the index of the shown media screen, in the order the screen sorted them.
	 */
	protected WhatsAppFile item(int index) {
		if (grid() != null) {
			// The grid's own adapter mixes headers in, while the wrapped one counts only media
			// items.
			return (WhatsAppFile) ((StickyGridHeadersBaseAdapterWrapper) grid().getAdapter()).getWrappedAdapter().getItem(index);
		}
		return (WhatsAppFile) list().getAdapter().getItem(index);
	}

	protected int itemCount() {
		if (grid() != null) {
			return ((StickyGridHeadersBaseAdapterWrapper) grid().getAdapter()).getWrappedAdapter().getCount();
		}
		return list().getAdapter().getCount();
	}

	/**
	 * Finds the item's position in the header-mixed grid by identity, so the item must be in the
	 * grid.
	 */
	private int gridPosition(int index) {
		for (int position = 0;; position++) {
			if (grid().getAdapter().getItem(position) == item(index)) {
				return position;
			}
		}
	}

	protected void tapItem(int index) {
		if (grid() != null) {
			grid().performItemClick(null, gridPosition(index), index);
		} else {
			list().performItemClick(null, index, index);
		}
		settle();
	}

	protected void longPressItem(int index) {
		if (grid() != null) {
			// Calls the grid's handler directly, with no view, as a long press would.
			grid().onItemLongClick(grid(), null, gridPosition(index), index);
		} else {
			list().getOnItemLongClickListener().onItemLongClick(list(), null, index, index);
		}
		settle();
	}

	/**
	 * The tick drawable that the header of the group whose first item is at the index shows.
	 */
	protected int headerTick(int index) {
		View header;
		if (grid() != null) {
			header = ((StickyGridHeadersBaseAdapterWrapper) grid().getAdapter()).getWrappedAdapter()
					.getHeaderView(item(index).getmHeaderId(), null, grid());
		} else {
			View list = (View) list().getParent();
			// The header is built fresh from the adapter, so it shows the current tick.
			header = ((StickyListHeadersListView) list).getAdapter().getHeaderView(index, null, list());
		}
		// getCreatedFromResId tells which drawable resource the tick shows.
		return shadowOf(((ImageView) header.findViewById(R.id.image_tick)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Taps the header of the group whose first item is at the index.
	 */
	protected void tapHeader(int index) {
		// In a list, the header is tapped on its shown row. The child index counts from the first
		// visible position, so the item must be on screen.
		if (grid() != null) {
			StickyGridHeadersGridView grid = grid();
			int headerId = item(index).getmHeaderId();
			grid.performHeaderClick(((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter()
					.getHeaderView(headerId, null, grid), headerId);
		} else {
			((WrapperView) list().getChildAt(index - list().getFirstVisiblePosition())).getHeader().performClick();
		}
		settle();
	}

	/**
	 * Presses a button (DialogInterface.BUTTON_*) of the dialog shown last.
	 */
	protected void answerDialog(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		settle();
	}
}
