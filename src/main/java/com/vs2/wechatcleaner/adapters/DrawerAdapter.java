/*
 * Binds the navigation drawer rows. The text comes from the given list, while the icon and colours
 * are fixed by row position from 0 to 5. The row whose index equals the static
 * HostActivity.menuPosition gets a category colour through setSelection. Other rows are reset to
 * white, except row 5, which always keeps its red background and white text.
 */
package com.vs2.wechatcleaner.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs2.wechatcleaner.HostActivity;
import com.wechatcleaner.R;

import java.util.List;

public class DrawerAdapter extends BaseAdapter {

	
	private Context context;
	/**
	 * Order matters here, because icons and highlight colours are chosen by index, not by entry
	 * text.
	 */
	private List<String> drawerEntries;

    private LayoutInflater mInflater;
	
	
	public DrawerAdapter (Context cont,List<String> drawerEntries) {
		
		context = cont;
		this.drawerEntries = drawerEntries;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return drawerEntries.size();
	}

	@Override
	public Object getItem(int position) {
		return drawerEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
    	if(convertView==null){
    		convertView = mInflater.inflate(R.layout.list_item_drawer,null);
    		holder = new ViewHolder();
    		holder.textViewItem = (TextView)convertView.findViewById(R.id.text_drawer_item);
    		holder.iconItem = (ImageView)convertView.findViewById(R.id.image_icon);
    		
    		convertView.setTag(holder);
    	}
    	else
    	{
    		holder = (ViewHolder)convertView.getTag();
    	}
    	
    	try {
    		holder.textViewItem.setText(drawerEntries.get(position));
    		// A recycled view may still carry row 5's white text.
    		holder.textViewItem.setTextColor(Color.parseColor("#212121"));
    		
    		// Positions above 5 get no icon here, so a recycled view would keep whatever icon it
    		// last showed.
    		switch (position) {
			case 0:
				holder.iconItem.setImageResource(R.drawable.home);
				break;
				
				case 1:
				holder.iconItem.setImageResource(R.drawable.image);
				break;
				
				case 2:
				holder.iconItem.setImageResource(R.drawable.voice_note);
				break;
				
				case 3:
				holder.iconItem.setImageResource(R.drawable.video);
				break;
				
				case 4:
				holder.iconItem.setImageResource(R.drawable.cleanup);
				break;
				
				case 5:
				holder.iconItem.setImageResource(R.drawable.plus_one_undone);
				convertView.setBackgroundColor(Color.parseColor("#D24127"));
				holder.textViewItem.setTextColor(Color.WHITE);
				break;

			default:
				break;
			}
    		
    		// The highlight follows the shared static menuPosition, which is read each time a row
    		// is bound.
    		if(HostActivity.menuPosition == position)
    		{
    			setSelection(position,convertView,holder.textViewItem);
    		}
    		else
    		{
    			// Resetting to white undoes a highlight or red background left on a recycled view;
    			// row 5 is skipped so it stays red.
    			if(position != 5)
			    {
			    	convertView.setBackgroundResource(android.R.color.white);
			    }
    		}
    		
    		
    		
    	} catch (Exception e) {
    	}
    	
		return convertView;
	}
	
	public class ViewHolder
	{
		TextView textViewItem;
		ImageView iconItem;
		 
	}
	
	/**
	 * Position 5 falls to the default branch, so row 5 keeps its red background even when it is
	 * the selected row; for example, a menuPosition of 2 paints the voice colour instead.
	 */
	private void setSelection(int position,View convertView,TextView textView)
	{
		 switch (position) {
			case 0:
				convertView.setBackgroundResource(R.color.drawer_dashboard);
				break;
				
				case 1:
				convertView.setBackgroundResource(R.color.drawer_image);
				break;
				
				case 2:
				convertView.setBackgroundResource(R.color.drawer_voice);
				break;
				
				case 3:
				convertView.setBackgroundResource(R.color.drawer_video);
				break;
				
				case 4:
				convertView.setBackgroundResource(R.color.drawer_clean);
				break;

			default:
				break;
			}
	}

}
