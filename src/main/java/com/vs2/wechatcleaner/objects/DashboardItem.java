/*
 * Holds a label, a size text and a drawable resource id for one dashboard row. getDashboardItems
 * builds the fixed rows for images, voice notes and videos from WhatsAppFile scans. Each call
 * rescans storage, so its cost grows with the number of media files.
 */
package com.vs2.wechatcleaner.objects;

import com.wechatcleaner.R;

import java.util.ArrayList;

public class DashboardItem
{
	private String item;
	private String size;
	private int iconResource;
	
	public DashboardItem()
	{
		
	}
	
	public DashboardItem(String item,String size,int iconResource)
	{
		this.item = item;
		this.size = size;
		this.iconResource = iconResource;
	}
	
	public String getItem ()
	{
		return item;
	}

	public void setItem (String item)
	{
		this.item = item;
	}

	public String getSize ()
	{
		return size;
	}

	public void setSize (String size)
	{
		this.size = size;
	}

	public int getIconResource ()
	{
		return iconResource;
	}

	public void setIconResource (int iconResource)
	{
		this.iconResource = iconResource;
	}
	
	/**
	 * Rows come out in the order images, voice notes, videos; each size text is "Size: " plus
	 * getTotalFileSize, which gives "0 B" when a scan finds nothing or fails and returns null.
	 */
	public static ArrayList<DashboardItem> getDashboardItems()
	{
		ArrayList<DashboardItem> dashboardItems = new ArrayList<DashboardItem>();
		
		String imageSize = "Size: " + WhatsAppFile.getTotalFileSize(WhatsAppFile.getWhatsAppImages());
		DashboardItem imageItem = new DashboardItem("Images",imageSize,R.drawable.image);
		dashboardItems.add(imageItem);
		
		String voiceSize = "Size: " + WhatsAppFile.getTotalFileSize(WhatsAppFile.getVoiceNotes());
		DashboardItem voiceItem = new DashboardItem("Voice notes",voiceSize,R.drawable.voice_note);
		dashboardItems.add(voiceItem);
		
		String videoSize = "Size: " + WhatsAppFile.getTotalFileSize(WhatsAppFile.getWhatsAppVideos());
		DashboardItem videoItem = new DashboardItem("Videos",videoSize,R.drawable.video);
		dashboardItems.add(videoItem);
		
		return dashboardItems;
	}
}
