/*
 * Feeds a pager one full-size image per WhatsAppFile. instantiateItem makes a new ImageView for
 * each page and returns it as the page key, so isViewFromObject is an identity test and
 * destroyItem removes that same view.
 */
package com.vs2.wechatcleaner.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.vs2.wechatcleaner.objects.WhatsAppFile;
import com.wechatcleaner.R;

import java.util.ArrayList;

/**
 * One page per image file of the slide show.
 */
public class ImageSlideShowAdapter extends PagerAdapter {

	private Context context;
	/**
	 * The list is held, not copied. getCount reads its size on each call.
	 */
	private ArrayList<WhatsAppFile> imageFiles;

	public ImageSlideShowAdapter(Context context, ArrayList<WhatsAppFile> imageFiles) {
		this.context = context;
		this.imageFiles = imageFiles;
	}

	@Override
	public int getCount() {
		return imageFiles.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		Picasso.with(context).load("file://" + imageFiles.get(position).getLocation())
				.placeholder(R.drawable.defaultimage)
				.error(R.drawable.defaultimage)
				.fit()
				.centerInside()
				.into(imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
