/*
 * Shows a swipeable pager of images that opens at the image the caller asked for, using the list
 * held statically in ImageFragment.imageFiles. onCreate inflates the layout and then calls
 * initGlobal. initGlobal starts a banner ad only when online, sets up the action bar with an empty
 * title and an up arrow, finds the ViewPager, and then reads the intent extras. The pager must be
 * looked up before getIntentData runs, because loadSlideShow sets the adapter on it.
 */
package com.vs2.wechatcleaner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.vs2.wechatcleaner.adapters.ImageSlideShowAdapter;
import com.vs2.wechatcleaner.fragments.ImageFragment;
import com.vs2.wechatcleaner.utilities.Utility;
import com.wechatcleaner.R;

public class ImagesSlideShowActivity extends SherlockActivity {

	private ViewPager viewPager;
	private int position;
	private String mIntentType;
	private AdView adView;
	
	private ActionBar mActionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_imageslidshow);
		
		initGlobal();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The up arrow in the action bar closes this screen and returns to whatever opened it.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void initGlobal() {
		
		// The ad is requested only when Utility.isOnline reports a connection; otherwise the
		// layout_ad container stays empty.
		if (Utility.isOnline(ImagesSlideShowActivity.this)) {
			startAdmobAd();
		}
		
		mActionBar = getSupportActionBar();
		mActionBar.setTitle("");
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		
		
		viewPager = (ViewPager)findViewById(R.id.view_pager);
		
		getIntentData();
	}
	
	private void getIntentData() {
		
		Intent intent = getIntent();
		// Both extras are required; if either is missing nothing is loaded and the pager stays
		// empty, and position keeps its default of 0.
		if (intent.hasExtra("position") && intent.hasExtra("intent")) {
			
			 position = intent.getIntExtra("position",0);
			 mIntentType = intent.getStringExtra("intent");
			 loadSlideShow(mIntentType);
		}
	}
	
	/**
	 * Only the "images" type is handled, and only when the shared static list is non-null and
	 * non-empty. setCurrentItem is called after setAdapter so the pager can jump to the tapped
	 * image; for example, position 3 opens on the fourth image.
	 */
	private void loadSlideShow(String intentType) {
		if (intentType.equals("images")) {
			
			if (ImageFragment.imageFiles != null && ImageFragment.imageFiles.size() > 0) {
				ImageSlideShowAdapter adapter = new ImageSlideShowAdapter(ImagesSlideShowActivity.this,ImageFragment.imageFiles);
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(position);
			}
		}	
	}
	
	/*********** ad admob ***********/
	
		
		public void startAdmobAd() {
			// The banner is built in code and added to the layout_ad container before loading a
			// default AdRequest.
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			RelativeLayout relativeAdd = (RelativeLayout)findViewById(R.id.layout_ad);
			relativeAdd.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		

}
