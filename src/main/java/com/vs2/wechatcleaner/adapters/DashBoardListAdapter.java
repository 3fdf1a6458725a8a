/*
 * Shows dashboard rows for media categories, each with a name, a size and an icon, plus a clear
 * button. Tapping clear opens a confirm dialog, and confirming runs ClearItem with the row
 * position. Positions 0, 1 and 2 map to the image, voice-note and video categories passed to
 * WhatsAppFile.deleteFiles. After deletion the gallery is refreshed, the row's size text is
 * recomputed with getItemTotalSize, the list redraws, and the OnSetTotalSize callback is told to
 * update its total.
 */
package com.vs2.wechatcleaner.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs2.wechatcleaner.interfaces.OnSetTotalSize;
import com.vs2.wechatcleaner.objects.DashboardItem;
import com.vs2.wechatcleaner.objects.WhatsAppFile;
import com.vs2.wechatcleaner.utilities.Utility;
import com.wechatcleaner.R;

import java.util.ArrayList;

public class DashBoardListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DashboardItem> mItems;
	private LayoutInflater mInflater;
	/**
	 * Set through setCallBack. If it is never set, the call at the end of onPostExecute throws
	 * inside the catch and is skipped.
	 */
	private OnSetTotalSize mOnSetTotalSize;
	
	public DashBoardListAdapter (Context context,ArrayList<DashboardItem> item) {
		this.context = context;
		mItems = item;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setCallBack(OnSetTotalSize onSetTotalSize) {
		mOnSetTotalSize = onSetTotalSize;
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
     	if(convertView==null){
     		convertView = mInflater.inflate(R.layout.dashboard_list_item,null);
     		holder = new ViewHolder();
     		holder.textViewItem = (TextView)convertView.findViewById(R.id.textTitle);
     		holder.textViewSize = (TextView)convertView.findViewById(R.id.textSize);
     		holder.iconItem = (ImageView)convertView.findViewById(R.id.imageViewImages);
     		holder.removeItem = (ImageView)convertView.findViewById(R.id.imageViewClear);
     		
     		convertView.setTag(holder);
     	}
     	else
     	{
     		holder = (ViewHolder)convertView.getTag();
     	}
     	
     	try {
     		holder.textViewItem.setText(mItems.get(position).getItem());
     		holder.textViewSize.setText(mItems.get(position).getSize());
     		holder.iconItem.setImageResource(mItems.get(position).getIconResource());
     		// The message is stored on the holder and read when the button is clicked, so a
     		// recycled view always asks about the item it shows now.
     		holder.message = "Are you sure to delete "+mItems.get(position).getItem()+" permanentaly?";
     		
     		final ViewHolder itemHolder = holder;
     		// The listener is replaced on every bind, so a recycled row clears the category it
     		// currently shows rather than an earlier one.
     		holder.removeItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
					dialogBuilder.setMessage(itemHolder.message)
					   .setTitle("DELETE")
					   .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
						   
						   public void onClick(DialogInterface dialog,int id)
						   {
							   // Starts the background clear for this row and closes the confirm
							   // dialog at once; the task shows its own progress dialog.
							   new ClearItem().execute(position);
							   dialog.dismiss();
						   }
					   })
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						
					    public void onClick(DialogInterface dialog, int id) {
					        dialog.dismiss();
					    }
					});
					
					AlertDialog dialog = dialogBuilder.create();
					dialog.show();
				}
			});
     		
     	} catch (Exception e) {
     	}
   
        return convertView;
	}
	
	public class ViewHolder
	{
		TextView textViewItem;
		TextView textViewSize;
		ImageView iconItem;
		ImageView removeItem;
		 String message = "";
		 
	}
	
	/******** Clear item *****/
	
	public class ClearItem extends AsyncTask<Integer, Void, Void> {

		
		ProgressDialog pd;
		/**
		 * Saved in doInBackground so onPostExecute knows which row's size to refresh.
		 */
		int position;
        @Override
        protected void onPreExecute() {
        	pd = new ProgressDialog(context);
        	pd.setMessage("Clearing...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        	
        	super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Integer... params) {

        	position = params[0];
        	// Only positions 0 to 2 delete anything; any other position deletes nothing but still
        	// goes through the refresh in onPostExecute.
        	switch (position) {
			case 0:
				WhatsAppFile.deleteFiles(WhatsAppFile.IMAGE);
				break;
				
				case 1:
				WhatsAppFile.deleteFiles(WhatsAppFile.VOICE_NOTE);
				break;
				
				case 2:
				WhatsAppFile.deleteFiles(WhatsAppFile.VIDEO);
				break;

			default:
				break;
			}
        	
        	return null;
		   
        }
        @Override
        protected void onPostExecute(Void result) {
        	
        	try {
        		pd.dismiss();
    			Utility.GalleryRefresh(context);
    			
    			// getItemTotalSize rescans the category's files here, on the UI thread, after
    			// deletion.
    			mItems.get(position).setSize(getItemTotalSize(position));
    			notifyDataSetChanged();
    			mOnSetTotalSize.setTotalSize();
    			
        	} catch (Exception e) {
        	}
           super.onPostExecute(result);

        }
     }

	/**
	 * Builds the "Size: " text by rescanning the category that matches the row; for example,
	 * position 1 lists the voice notes again and sums their sizes. Rows past 2 get "Size: 0Mb".
	 */
	private String getItemTotalSize(int position) {
		
		String size = null;
		
		switch (position) {
		case 0:
			ArrayList<WhatsAppFile> imageFiles = WhatsAppFile.getWhatsAppImages();
			size = "Size: "+WhatsAppFile.getTotalFileSize(imageFiles);
			break; 
			
		case 1:
	    	ArrayList<WhatsAppFile> voiceFiles = WhatsAppFile.getVoiceNotes();
	    	size = "Size: "+WhatsAppFile.getTotalFileSize(voiceFiles);
			break;	
			
		case 2:
	    	ArrayList<WhatsAppFile> videoFiles = WhatsAppFile.getWhatsAppVideos();
	    	size = "Size: "+WhatsAppFile.getTotalFileSize(videoFiles);
			break;	

		default:
			size = "Size: 0Mb";
			break;
		}
		
		return size;
	}
	
	
}
