/*
 * Feeds a sticky-header grid of image thumbnails, with one cell per WhatsAppFile and one section
 * per HeaderItems, and deletes the selected images. Both lists come from the caller and are held
 * by reference. Selection flags live on those objects, while the static Global.editMode decides
 * whether ticks are drawn at all. removeSelection and selectAll change the flags and then notify,
 * so getView and getHeaderView redraw from them. DeleteFiles deletes the selected files off the UI
 * thread, then empties both lists and leaves edit mode.
 */
package com.vs2.wechatcleaner.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.vs2.wechatcleaner.objects.Global;
import com.vs2.wechatcleaner.objects.HeaderItems;
import com.vs2.wechatcleaner.objects.WhatsAppFile;
import com.vs2.wechatcleaner.utilities.Logcat;
import com.vs2.wechatcleaner.utilities.Utility;
import com.wechatcleaner.R;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter implements
		StickyGridHeadersBaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<WhatsAppFile> imageFiles;
	public ArrayList<HeaderItems> mHeaders;
	/**
	 * Side length in pixels of each square cell. It is used both as the view size and as the
	 * Picasso resize target, so the decoded bitmap matches the cell.
	 */
	private int imageDimension;

	public ImageAdapter(Context mContext, ArrayList<WhatsAppFile> mImageFiles,
			ArrayList<HeaderItems> mCategory, int imageWidth) {

		context = mContext;
		imageFiles = mImageFiles;
		mHeaders = mCategory;
		imageDimension = imageWidth;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Return the number of items in the Adapter
		return imageFiles.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the item from the Adapter at the specified position
		return imageFiles.get(position);
	}

	/**
	 * The position doubles as the id, so ids are not stable: after the list changes, the same id
	 * can point at a different file.
	 */
	@Override
	public long getItemId(int position) {
		// Will return the row id for an Object in the Adapter at the specified
		// position
		return position;
	}

	/**
	 * Clears the flag on every file and every header, then notifies so visible cells and headers
	 * drop their ticks; selectAll below does the reverse.
	 */
	public void removeSelection() {
		for (int i = 0; i < imageFiles.size(); i++)
			imageFiles.get(i).setSelected(false);
		for (int j = 0; j < mHeaders.size(); j++)
			mHeaders.get(j).setSelected(false);

		notifyDataSetChanged();
	}

	public void selectAll() {
		for (int i = 0; i < imageFiles.size(); i++)
			imageFiles.get(i).setSelected(true);
		for (int j = 0; j < mHeaders.size(); j++)
			mHeaders.get(j).setSelected(true);
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public ImageView imageItem, checkItem, tickItem;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item_image, null);
			viewHolder = new ViewHolder();
			viewHolder.imageItem = (ImageView) convertView
					.findViewById(R.id.image_thumb);
			// The overlay gets the same square size as the thumbnail, so the translucent tint used
			// in edit mode covers it exactly.
			viewHolder.imageItem.setLayoutParams(new RelativeLayout.LayoutParams(
					imageDimension, imageDimension));
			viewHolder.checkItem = (ImageView) convertView
					.findViewById(R.id.image_check);
			viewHolder.checkItem.setLayoutParams(new RelativeLayout.LayoutParams(
					imageDimension, imageDimension));
			viewHolder.tickItem = (ImageView) convertView
					.findViewById(R.id.image_tick);

			// The holder is stored on the view, so a recycled convertView skips the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try {

			Picasso.with(context).load("file://" + imageFiles.get(position).getLocation())
		    .placeholder(R.drawable.defaultimage)
		    .error(R.drawable.defaultimage)
		    .resize(imageDimension, imageDimension)
		    .centerCrop()
		    .into(viewHolder.imageItem); 

			// Each branch sets the overlay and the tick explicitly, because a recycled view keeps
			// whatever the previous position left on it.
			if (Global.editMode) {
				if (imageFiles.get(position).isSelected()) {
					// #64000000 is black with alpha 0x64 (100 of 255), which dims a selected
					// thumbnail.
					viewHolder.checkItem.setImageDrawable(new ColorDrawable(Color
							.parseColor("#64000000")));
					viewHolder.tickItem.setVisibility(View.VISIBLE);
					viewHolder.tickItem.setImageResource(R.drawable.tick);
				} else {
					viewHolder.checkItem
							.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
					viewHolder.tickItem.setVisibility(View.VISIBLE);
					viewHolder.tickItem.setImageResource(R.drawable.untick);
				}
			} else {
				viewHolder.checkItem
						.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
				viewHolder.tickItem.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}

		return convertView;
	}

	/**
	 * Item count per header. The grid takes items in order, so headers with counts 3 and 2 put
	 * positions 0 to 2 under header 0 and 3 to 4 under header 1. The file list must therefore be
	 * grouped in header order.
	 */
	@Override
	public int getCountForHeader(int headerPosition) {
		return mHeaders.get(headerPosition).getNumOfItems();
	}

	@Override
	public int getNumHeaders() {
		return mHeaders.size();
	}

	public class HeaderViewHolder {
		public TextView textHeader;
		public View viewDivider;
		public ImageView imageHeaderTick;
	}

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
			// Headers with no items are hidden. The other branch sets VISIBLE again because a
			// recycled header view may have been hidden for an earlier position.
			if (mHeaders.get(position).getNumOfItems() == 0) {
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
				if (Global.editMode) {
					holder.imageHeaderTick.setVisibility(View.VISIBLE);
					if (mHeaders.get(position).isSelected()) {
						holder.imageHeaderTick.setImageResource(R.drawable.tick);
					} else {
						holder.imageHeaderTick.setImageResource(R.drawable.untick);
					}
				} else {
					// INVISIBLE keeps the tick's space in the layout, so the header text does not
					// shift when edit mode toggles.
					holder.imageHeaderTick.setVisibility(View.INVISIBLE);
					holder.imageHeaderTick.setImageResource(R.drawable.untick);
				}

				holder.textHeader.setTextColor(context.getResources()
						.getColor(R.color.image_color));
				holder.viewDivider.setBackgroundColor(context.getResources()
						.getColor(R.color.image_color));
				// For example, a header holding 4 items shows its name followed by " (4)".
				holder.textHeader.setText(mHeaders.get(position).getHeader()
						+ " (" + mHeaders.get(position).getNumOfItems() + ")");

			}
		} catch (Exception e) {
			Logcat.e("ImageAdapter", "Image Header Error : " + position + "\n" + e);
		}

		return convertView;
	}

	/**
	 * Deletes every selected file whose path exists. onPreExecute and onPostExecute run on the UI
	 * thread and doInBackground on a worker, so execute must be called from the UI thread.
	 */
	public class DeleteFiles extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setMessage("Deleting Images...");
			// The dialog cannot be cancelled or dismissed by touch, so the user waits until
			// onPostExecute closes it.
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			for (int i = 0; i < imageFiles.size(); i++) {
				// Only files flagged through a cell tap, selectAll or a header are removed;
				// unselected ones stay on disk.
				if (imageFiles.get(i).isSelected()) {	
					File file = new File(imageFiles.get(i).getLocation());
					if (file.exists()) {
						file.delete();
					}
				}
			}
			Global.editMode = false;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				pd.dismiss();
				// The whole list is emptied, unselected files included, so the grid stays empty
				// until the lists are loaded again. The headers go with it, so their counts still
				// add up to getCount().
				imageFiles.clear();
				mHeaders.clear();
				Utility.GalleryRefresh(context);
				notifyDataSetChanged();
				Global.editMode = false;

			} catch (Exception e) {
			}
			super.onPostExecute(result);

		}
	}

}
