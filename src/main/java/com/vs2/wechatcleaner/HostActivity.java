/*
 * Hosts the app's screens behind a navigation drawer. selectItem turns a drawer row into a
 * fragment, swaps it into content_frame, and records the row in the static menuPosition. The
 * drawer adapter reads menuPosition for its highlight, and onBackPressed reads it together with
 * Global.editMode to route Back to the shown screen's static cancelSelection. The home icon opens
 * and closes the drawer.
 */
package com.vs2.wechatcleaner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.vs2.wechatcleaner.adapters.DrawerAdapter;
import com.vs2.wechatcleaner.fragments.CleanUpFragment;
import com.vs2.wechatcleaner.fragments.DashboardFragment;
import com.vs2.wechatcleaner.fragments.ImageFragment;
import com.vs2.wechatcleaner.fragments.VideoFragment;
import com.vs2.wechatcleaner.fragments.VoiceNotesFragment;
import com.vs2.wechatcleaner.objects.Global;
import com.wechatcleaner.R;

import java.util.Arrays;
import java.util.List;

/**
 * The start: a navigation drawer whose rows show the app's screens, opening on the Dashboard.
 */
public class HostActivity extends SherlockFragmentActivity {

	/**
	 * The drawer row whose screen is shown; DrawerAdapter highlights it.
	 */
	public static int menuPosition = 0;
	/**
	 * The content width in pixels, which ImageFragment divides into grid columns.
	 */
	public static int layoutWidth;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private DrawerAdapter mDrawerAdapter;
	/**
	 * The drawer row titles; the same index chooses the fragment and sets the action bar title.
	 */
	private List<String> mDrawerEntries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host);

		// Uses the full display width, not the measured content frame. It is rewritten on every
		// onCreate, so after a rotation it holds the new width.
		layoutWidth = getResources().getDisplayMetrics().widthPixels;

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_drawer);
		mDrawerEntries = Arrays.asList(getResources().getStringArray(R.array.drawer_entries));
		mDrawerAdapter = new DrawerAdapter(this, mDrawerEntries);
		mDrawerList.setAdapter(mDrawerAdapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// On recreation the fragment manager restores the shown fragment itself. Selecting row 0
		// again would replace that fragment with a new Dashboard.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}

	/**
	 * Rows 0-4 show their screen; row 5 opens the app's store page.
	 */
	private void selectItem(int position) {
		// The drawer closes first, so it also closes for the store-link row, which returns early.
		mDrawerLayout.closeDrawer(mDrawerList);
		Fragment fragment;
		switch (position) {
		case 0:
			fragment = new DashboardFragment();
			break;
		case 1:
			fragment = new ImageFragment();
			break;
		case 2:
			fragment = new VoiceNotesFragment();
			break;
		case 3:
			fragment = new VideoFragment();
			break;
		case 4:
			fragment = new CleanUpFragment();
			break;
		// Taken for any position past 4. It returns before menuPosition, the highlight and the
		// title change, so the current screen stays marked.
		default:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Global.APP_LINK)));
			return;
		}
		menuPosition = position;
		// Makes the drawer rows redraw, so the highlight moves to the new menuPosition.
		mDrawerAdapter.notifyDataSetChanged();
		getSupportActionBar().setTitle(mDrawerEntries.get(position));
		// replace is not added to the back stack, so Back never returns to the previous screen. It
		// reaches onBackPressed instead.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home icon enabled in onCreate acts as a toggle for the drawer.
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * In edit mode Back ends the selection of the shown screen instead of leaving.
	 */
	@Override
	public void onBackPressed() {
		// Rows 0 and 4 have no selection to end, so Back leaves the app there even in edit mode.
		if (Global.editMode && menuPosition == 1) {
			ImageFragment.cancelSelection();
		} else if (Global.editMode && menuPosition == 2) {
			VoiceNotesFragment.cancelSelection();
		} else if (Global.editMode && menuPosition == 3) {
			VideoFragment.cancelSelection();
		} else {
			super.onBackPressed();
		}
	}
}
