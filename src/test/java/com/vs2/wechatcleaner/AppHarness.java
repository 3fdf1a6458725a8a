package com.vs2.wechatcleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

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

/**
 * The device's part in the tests: an empty WeChat folder, files put into it, the app started and
 * its background loads run to the end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected static final long MB = 1024 * 1024;
	protected PausedExecutorService executor;
	protected ActivityController<HostActivity> controller;
	protected HostActivity activity;

	@Before
	public void setUpHarness() throws IOException {
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		File dir = new File(WhatsAppFile.WECHAT_DIRECTORY);
		FileUtils.deleteDirectory(dir);
		dir.mkdirs();
		Global.editMode = false;
	}

	@After
	public void tearDownHarness() {
		if (controller != null) {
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
		FileUtils.writeByteArrayToFile(file, new byte[(int) bytes]);
		file.setLastModified(System.currentTimeMillis() - daysOld * 24L * 3600 * 1000);
		return file;
	}

	protected HostActivity startApp() {
		controller = Robolectric.buildActivity(HostActivity.class).setup();
		activity = controller.get();
		settle();
		return activity;
	}

	/**
	 * Runs the background tasks and the main thread until neither has work left.
	 */
	protected void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void openRow(int row) {
		ListView drawer = (ListView) activity.findViewById(R.id.list_drawer);
		drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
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
