/*
 * Lets the user walk the storage folders and return one to the caller, starting at the external
 * storage root. Every control in onCreate ends in changeDirectory, which is the only place that
 * sets mCurrentDir and refills the listed names. mDirNames is the adapter's backing list, so it is
 * emptied and refilled in place and never replaced. Choose returns mCurrentDir as it stands;
 * cancel returns RESULT_CANCELED.
 */
package com.vs2.directorychooser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.wechatcleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user pick a folder on the storage, starting at its root. The extra "directory_name"
 * names the folder that the new-folder control makes; on choosing, the result code is 1 and the
 * extra "selected_dir" holds the folder's absolute path.
 */
public class DirectoryChooserActivity extends SherlockActivity {

	public static final String EXTRA_NEW_DIR_NAME = "directory_name";
	public static final String RESULT_SELECTED_DIR = "selected_dir";
	public static final int RESULT_CODE_DIR_SELECTED = 1;

	private File mCurrentDir;
	private String mNewDirName;
	/**
	 * The adapter reads this same list object, so replacing it instead of clearing and refilling
	 * it would leave the list on screen stale.
	 */
	private ArrayList<String> mDirNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private TextView mTextCurrentDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directory_chooser);

		// Null when the caller gives no name; the new-folder button is then hidden below, so its
		// handler never runs with a null name.
		mNewDirName = getIntent().getStringExtra(EXTRA_NEW_DIR_NAME);
		mTextCurrentDir = (TextView) findViewById(R.id.text_current_dir);
		ListView listDirs = (ListView) findViewById(R.id.list_dirs);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mDirNames);
		listDirs.setAdapter(mAdapter);
		listDirs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The names are relative to mCurrentDir, and they match it because changeDirectory
				// always updates the two together.
				changeDirectory(new File(mCurrentDir, mDirNames.get(position)));
			}
		});

		findViewById(R.id.button_up).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the file-system root getParentFile returns null, so Up does nothing there.
				if (mCurrentDir.getParentFile() != null) {
					changeDirectory(mCurrentDir.getParentFile());
				}
			}
		});

		View buttonNewFolder = findViewById(R.id.button_new_folder);
		buttonNewFolder.setVisibility(mNewDirName == null ? View.GONE : View.VISIBLE);
		buttonNewFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File newDir = new File(mCurrentDir, mNewDirName);
				// The isDirectory check comes first so that an existing folder of that name is
				// entered rather than reported as failed. mkdir makes only one level and fails if
				// a plain file has the name, which shows the toast.
				if (newDir.isDirectory() || newDir.mkdir()) {
					changeDirectory(newDir);
				} else {
					Toast.makeText(DirectoryChooserActivity.this, R.string.message_folder_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(R.id.button_choose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra(RESULT_SELECTED_DIR, mCurrentDir.getAbsolutePath());
				setResult(RESULT_CODE_DIR_SELECTED, result);
				finish();
			}
		});

		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		changeDirectory(Environment.getExternalStorageDirectory());
	}

	/**
	 * Shows the folder and its sub-folders; a folder that can't be listed is not entered.
	 */
	private void changeDirectory(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a path it cannot list; returning before any state changes keeps
		// the previous folder, its list and its label.
		if (files == null) {
			return;
		}
		mCurrentDir = dir;
		mDirNames.clear();
		for (File file : files) {
			if (file.isDirectory()) {
				mDirNames.add(file.getName());
			}
		}
		// Natural String order is case-sensitive, so "B" sorts before "a".
		Collections.sort(mDirNames);
		mAdapter.notifyDataSetChanged();
		mTextCurrentDir.setText(dir.getAbsolutePath());
	}
}
