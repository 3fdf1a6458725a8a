/*
 * Lists audio files in a sticky-header list, grouped by the header index each WhatsAppFile carries
 * (getmHeaderId), which indexes into mHeaders. Selection lives on the file and header objects
 * themselves. The shared static flag Global.editMode decides whether tick icons are shown at all.
 * selectAll and removeSelection flip every flag and redraw the list. The nested DeleteFiles task
 * removes the selected files from disk and then empties the list.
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
import com.vs2.wechatcleaner.utilities.Logcat;
import com.wechatcleaner.R;

import java.io.File;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AudioAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	
	private String tag = "AudioAdapter";
	private Context context;
	private ArrayList<WhatsAppFile> audioFiles;
	/**
	 * Indexed by each file's getmHeaderId value, so every header id used by a file must be a valid
	 * index into this list.
	 */
	public ArrayList<HeaderItems> mHeaders;
	
    private LayoutInflater mInflater;
	
	
	public AudioAdapter(Context cont,ArrayList<WhatsAppFile> audioFiles, ArrayList<HeaderItems> mHeaders) {
		
		context = cont;
		this.audioFiles =audioFiles;
		this.mHeaders = mHeaders;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return audioFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return audioFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Clears the flag on every file and every header, then calls notifyDataSetChanged so visible
	 * rows redraw their ticks; selectAll is the mirror of this.
	 */
	public void removeSelection() {

		for (int i = 0; i < audioFiles.size(); i++) {
			audioFiles.get(i).setSelected(false);
		}
		
		for (int i = 0; i < mHeaders.size(); i++) {
		     mHeaders.get(i).setSelected(false);
		}
		notifyDataSetChanged();
	}
	
	public void selectAll() {
		for (int i = 0; i < audioFiles.size(); i++) {
			audioFiles.get(i).setSelected(true);
		}
		
		for (int i = 0; i < mHeaders.size(); i++) {
		     mHeaders.get(i).setSelected(true);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
    	// A row view is inflated only when there is none to recycle, and its holder is kept in the
    	// tag so findViewById runs once per view.
    	if(convertView==null){
    		convertView = mInflater.inflate(R.layout.list_item_voicenote,null);
    		holder = new ViewHolder();
    		holder.checkItem = (ImageView)convertView.findViewById(R.id.image_select);
    		holder.itemIcon = (ImageView)convertView.findViewById(R.id.image_thumb);
    		holder.textName = (TextView)convertView.findViewById(R.id.textview_title);
    		holder.textSize = (TextView)convertView.findViewById(R.id.textview_size);
    		holder.textDuration = (TextView)convertView.findViewById(R.id.textview_duration);

    		convertView.setTag(holder);
    	}
    	else
    	{
    		holder = (ViewHolder)convertView.getTag();
    	}
    	
    	try {

    		holder.itemIcon.setImageResource(R.drawable.voice_note);
    		holder.textName.setTextColor(Color.parseColor("#659900"));
    		holder.textName.setText(audioFiles.get(position).getName());
    		holder.textSize.setText(audioFiles.get(position).getSize());

    		// When not in edit mode the tick is reset to untick as well as hidden, so a recycled
    		// view never keeps a stale tick. INVISIBLE still keeps the tick's space in the layout.
    		if (Global.editMode) {
    			holder.checkItem.setVisibility(View.VISIBLE);
    			if (audioFiles.get(position).isSelected()) {
    				holder.checkItem.setBackgroundResource(R.drawable.tick);
    			} else {
    				holder.checkItem.setBackgroundResource(R.drawable.untick);
    			}
    		} else {
    			holder.checkItem.setVisibility(View.INVISIBLE);
    			holder.checkItem.setBackgroundResource(R.drawable.untick);
    		}

    	} catch (Exception e) {
    	}
    	return convertView;
	}
	
	public class ViewHolder
	 {
		 ImageView checkItem;
		 ImageView itemIcon;
		 TextView textName;
		 TextView textSize;
		 TextView textDuration;
	 }


	

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		 HeaderViewHolder holder;
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.list_header, parent, false);
	            holder = new HeaderViewHolder();
	            holder.textHeader = (TextView) convertView.findViewById(R.id.text_grid_header);
	            holder.viewDivider = convertView.findViewById(R.id.view_divider);
	            holder.imageHeaderTick = (ImageView)convertView.findViewById(R.id.image_tick);
	            convertView.setTag(holder);
	        } else {
	            holder = (HeaderViewHolder) convertView.getTag();
	        }
	        
	        try {
	        	
	        	 if (Global.editMode) {
	     			holder.imageHeaderTick.setVisibility(View.VISIBLE);
	     			// The header tick reflects the header's own flag and is not computed from the
	     			// files under it.
	     			if (mHeaders.get(audioFiles.get(position).getmHeaderId()).isSelected()) {
	     				holder.imageHeaderTick.setImageResource(R.drawable.tick);
	     			} else {
	     				holder.imageHeaderTick.setImageResource(R.drawable.untick);
	     			}
	     		} else {
	     			holder.imageHeaderTick.setVisibility(View.INVISIBLE);
	     			holder.imageHeaderTick.setImageResource(R.drawable.untick);
	     		}
	        	
	            holder.textHeader.setTextColor(context.getResources().getColor(R.color.voice_color));
	            holder.viewDivider.setBackgroundColor(context.getResources().getColor(R.color.voice_color));
	            holder.textHeader.setText(mHeaders.get(audioFiles.get(position).getmHeaderId()).getHeader()+" ("+mHeaders.get(audioFiles.get(position).getmHeaderId()).getNumOfItems()+")");
			} catch (Exception e) {
				// A bad header index lands here and is logged with the row position instead of
				// being thrown.
				Logcat.e(tag, "Audio Header Error : "+position+"\n"+e);
			}
	       
	        return convertView;
	}
	
	public class HeaderViewHolder {
        TextView textHeader;
        ImageView imageHeaderTick;
        View viewDivider;
    }

	@Override
	public long getHeaderId(int position) {
		return audioFiles.get(position).getmHeaderId();
	}
	
	
	/***** delete files ******/
	
	public class DeleteFiles extends AsyncTask<Void,Void,Void> {


		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			// A progress dialog that cannot be dismissed by the user blocks the screen while files
			// are deleted.
			pd = new ProgressDialog(context);
		    pd.setMessage("Deleting Audio Files...");
		    pd.setCancelable(false);
		    pd.setCanceledOnTouchOutside(false);
		    pd.show();
			super.onPreExecute();
			
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			// Deletes only files that are selected and still exist on disk; the result of delete()
			// is not checked.
			for (int i = 0; i < audioFiles.size(); i++) {
				if (audioFiles.get(i).isSelected()) {
					File file = new File(audioFiles.get(i).getLocation());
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
				// Empties the whole list, including files that were not selected, and turns edit
				// mode off again on the UI thread.
				audioFiles.clear();
				notifyDataSetChanged();
				Global.editMode = false;
			} catch (Exception e) {
			}
			
			super.onPostExecute(result);
		}
		
	}
}
