/*
 * Feeds a list of videos with sticky section headers, with one row per WhatsAppFile grouped by
 * that file's header id, and deletes the selected videos. Rows show name, size and a thumbnail
 * loaded through LocalImageLoader. The row and header ticks depend on the static Global.editMode
 * and on selection flags kept on the file and HeaderItems objects. selectAll and removeSelection
 * change those flags and notify the list to redraw. DeleteFiles deletes the selected files on a
 * background thread and then empties the video list.
 */
package com.vs2.wechatcleaner.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs2.wechatcleaner.objects.Global;
import com.vs2.wechatcleaner.objects.HeaderItems;
import com.vs2.wechatcleaner.objects.WhatsAppFile;
import com.vs2.wechatcleaner.utilities.LocalImageLoader;
import com.vs2.wechatcleaner.utilities.Logcat;
import com.vs2.wechatcleaner.utilities.Utility;
import com.wechatcleaner.R;

import java.io.File;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class VideoAdapter extends BaseAdapter implements StickyListHeadersAdapter{

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<WhatsAppFile> videoFiles;
	public ArrayList<HeaderItems> mHeaders;
	private LocalImageLoader imageLoader; 
	private String tag = "VideoAdapter";
	
	public VideoAdapter(Context mContext, ArrayList<WhatsAppFile> mVideoFiles, ArrayList<HeaderItems> mCategory) {
		context = mContext;
		
		// One loader serves the whole adapter and is given the default image resource, so every
		// row in getView goes through the same instance.
		imageLoader = new LocalImageLoader(context, R.drawable.defaultimage, true);
		videoFiles = mVideoFiles;
		mHeaders = mCategory;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Return the number of items in the Adapter
		return videoFiles.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the item from the Adapter at the specified position
		return videoFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Will return the row id for an Object in the Adapter at the specified
		// position
		return position;
	}

	/**
	 * Clears the flag on every video and every header, then notifies so rows and headers redraw
	 * without ticks; selectAll below does the reverse.
	 */
	public void removeSelection() {
		for (int i = 0; i < videoFiles.size(); i++)
			videoFiles.get(i).setSelected(false);
		for (int j = 0; j < mHeaders.size(); j++)
			mHeaders.get(j).setSelected(false);

		notifyDataSetChanged();
	}

	public void selectAll() {
		for (int i = 0; i < videoFiles.size(); i++)
			videoFiles.get(i).setSelected(true);
		for (int j = 0; j < mHeaders.size(); j++)
			mHeaders.get(j).setSelected(true);

		notifyDataSetChanged();
	}

	public class ViewHolder {
		public ImageView videoThumbnail, checkItem;
		public TextView textName, textSize, textLength;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_video, null);
			viewHolder = new ViewHolder();
			viewHolder.videoThumbnail = (ImageView) convertView.findViewById(R.id.image_thumb);
			viewHolder.textName = (TextView)convertView.findViewById(R.id.textview_title);
			viewHolder.textSize = (TextView)convertView.findViewById(R.id.textview_size);
			viewHolder.textLength = (TextView)convertView.findViewById(R.id.textview_duration);
			viewHolder.checkItem = (ImageView) convertView.findViewById(R.id.image_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}	
		try {
		// Name, size, colour and check image are all set on every bind, because the row may be a
		// recycled one that showed another video.
		viewHolder.textName.setText(videoFiles.get(pos).getName());
		viewHolder.textSize.setText(videoFiles.get(pos).getSize());
		viewHolder.textName.setTextColor(Color.parseColor("#CC0000"));
		// The thumbnail is requested by the file's location; LocalImageLoader puts the result into
		// the row's ImageView.
		imageLoader.load(videoFiles.get(pos).getLocation(), viewHolder.videoThumbnail);
		
		if (Global.editMode) {
			viewHolder.checkItem.setVisibility(View.VISIBLE);
			if (videoFiles.get(pos).isSelected())
				viewHolder.checkItem.setBackgroundResource(R.drawable.tick);
			else
				viewHolder.checkItem.setBackgroundResource(R.drawable.untick);
			
		} else {
			// INVISIBLE rather than GONE keeps the check's space, so the row layout stays the same
			// whether or not edit mode is on.
			viewHolder.checkItem.setVisibility(View.INVISIBLE);
			viewHolder.checkItem.setBackgroundResource(R.drawable.untick);
		}
		} catch (Exception e) {

		}
		return convertView;
	}

	public class HeaderViewHolder {
		public TextView textHeader;
		public View viewDivider;
		public ImageView imageHeaderTick;
	}

	/**
	 * Called with an item position, not a header index. The item's header id is used as an index
	 * into mHeaders, so ids must fall within 0 to mHeaders.size() - 1. For example, an item with
	 * id 2, where mHeaders.get(2) holds 4 items, gets that header's name followed by " (4)".
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		HeaderViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_header, parent, false);
			holder = new HeaderViewHolder();
			holder.textHeader = (TextView) convertView
					.findViewById(R.id.text_grid_header);
			holder.viewDivider = convertView
					.findViewById(R.id.view_divider);
			holder.imageHeaderTick = (ImageView) convertView
					.findViewById(R.id.image_tick);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		try {
			if (Global.editMode) {
				holder.imageHeaderTick.setVisibility(View.VISIBLE);
				if (mHeaders.get(videoFiles.get(position).getmHeaderId()).isSelected()) {
					holder.imageHeaderTick.setImageResource(R.drawable.tick);
				} else {
					holder.imageHeaderTick.setImageResource(R.drawable.untick);
				}
			} else {
				holder.imageHeaderTick.setVisibility(View.INVISIBLE);
				holder.imageHeaderTick.setImageResource(R.drawable.untick);
			}

			holder.textHeader.setTextColor(context.getResources()
					.getColor(R.color.video_color));
			holder.viewDivider.setBackgroundColor(context.getResources()
					.getColor(R.color.video_color));
			holder.textHeader.setText(mHeaders.get(videoFiles.get(position).getmHeaderId()).getHeader()
					+ " (" + mHeaders.get(videoFiles.get(position).getmHeaderId()).getNumOfItems() + ")");
		} catch (Exception e) {
			Logcat.e(tag , "Video Header Error : "+position +"\n" +  e);
		}
		return convertView;
	}

	/**
	 * Adjacent items with the same id share one header, so the video list must be grouped by id.
	 * The same id is the index getHeaderView reads from mHeaders.
	 */
	@Override
	public long getHeaderId(int position) {
		return videoFiles.get(position).getmHeaderId();
	}
	
	/**
	 * Follows the same flow as the image grid: a non-cancelable dialog on the UI thread, deletion
	 * of each selected existing file on a worker thread, then clearing the list back on the UI
	 * thread.
	 */
	public class DeleteFiles extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setMessage("Deleting Videos...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			for(int i=0;i<videoFiles.size();i++){
				
				if (videoFiles.get(i).isSelected()) {
					File file = new File(videoFiles.get(i).getLocation());
					if (file.exists()) {
						file.delete();
					}
				}
			}
			// Edit mode is switched off here and again in onPostExecute, so rows drawn after
			// deletion show no checks.
			Global.editMode = false;
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			try {
				pd.dismiss();
				// The whole list is emptied, unselected videos included, so no rows show until the
				// caller loads the list again; mHeaders is not cleared here.
				videoFiles.clear();
				Utility.GalleryRefresh(context);
				notifyDataSetChanged();
				Global.editMode = false;
				
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		
		}
	}
}
