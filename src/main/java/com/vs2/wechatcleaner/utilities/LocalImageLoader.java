package com.vs2.wechatcleaner.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * Shows thumbnails of files on the storage: a frame of a video, or a small copy of an image. The
 * placeholder shows until the thumbnail is made off the main thread.
 */
public class LocalImageLoader {

	/**
	 * This is the side in pixels of the square image thumbnail. Video thumbnails use the
	 * platform's MINI_KIND size instead.
	 */
	private static final int THUMBNAIL_SIZE = 96;
	private int mPlaceholder;
	private boolean mVideo;

	public LocalImageLoader(Context context, int placeholder, boolean video) {
		mPlaceholder = placeholder;
		mVideo = video;
	}

	/**
	 * A recycled view may be given another path before the thumbnail is ready; the view's tag
	 * holds the path it shows now, and only that path's thumbnail is set. A view that already shows,
	 * or is already loading, the path is left as it is.
	 */
	public void load(final String path, final ImageView imageView) {
		if (path.equals(imageView.getTag())) {
			return;
		}
		// Placeholder and tag are set before the task starts, so a recycled view's old picture
		// never shows under the new path.
		imageView.setImageResource(mPlaceholder);
		imageView.setTag(path);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				if (mVideo) {
					return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
				}
				// decodeFile gives null for an unreadable image, and extractThumbnail passes null
				// on, which leaves the placeholder.
				return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), THUMBNAIL_SIZE, THUMBNAIL_SIZE);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// The tag check drops a thumbnail that finished after the view was given another
				// path.
				if (bitmap != null && path.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
