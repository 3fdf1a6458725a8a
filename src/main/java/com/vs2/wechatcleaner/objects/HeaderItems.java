/*
 * Sorts media files into five age buckets (today, yesterday, last week, last month, older) by
 * last-modified time and keeps a count for each. setHeaderIds must run first, since it stamps each
 * WhatsAppFile with a bucket id. getHeaders then counts those ids and replaces the static
 * headerItems list. getHeaderItemStartPosition reads that static list to find the flat index where
 * a bucket begins, so it needs getHeaders to have run with a non-null list. Bucket ids double as
 * indexes into headerItems, so their values must match the order in which getHeaders adds headers.
 */
package com.vs2.wechatcleaner.objects;

import com.vs2.wechatcleaner.utilities.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HeaderItems
{
	/**
	 * Ids 0 to 4 are used directly as list indexes into headerItems.
	 */
	public static final int ID_TODAY = 0;
	public static final int ID_YESTERDAY = 1;
	public static final int ID_LAST_WEEK = 2;
	public static final int ID_LAST_MONTH = 3;
	public static final int ID_OLDER = 4;
	public static final String TODAY = "Today";
	public static final String YESTERDAY = "Yesterday";
	public static final String LAST_WEEK = "Last Week";
	public static final String LAST_MONTH = "Last Month";
	public static final String OLDER = "Older";
	
	private static String tag = "HeaderItems";
	
	private String header;
	private boolean isSelected;
	private int numOfItems;
	/**
	 * Last list built by getHeaders and shared by every caller; it stays null until getHeaders
	 * receives a non-null list.
	 */
	private static ArrayList<HeaderItems> headerItems = null;
	
	/**
	 * Bucket boundaries, recomputed by setDates at the start of each setHeaderIds call.
	 */
	private static Date dateToday;
	private static Date dateYesterday;
	private static Date dateLastWeek;
	private static Date dateLastMonth;
	
	public HeaderItems(String header,int numOfItems)
	{
		this.header = header;
		isSelected = false;
		this.numOfItems = numOfItems;
	}

	public String getHeader ()
	{
		return header;
	}

	public void setHeader (String header)
	{
		this.header = header;
	}
	
	public int getNumOfItems ()
	{
		return numOfItems;
	}

	public void setNumOfItems (int numOfItems)
	{
		this.numOfItems = numOfItems;
	}
	
	public boolean isSelected ()
	{
		return isSelected;
	}

	public void setSelected (boolean isSelected)
	{
		this.isSelected = isSelected;
	}
	
	/**
	 * Offsets pile up on one Calendar, so yesterday is now minus 1 day, last week now minus 9
	 * days, last month now minus 40 days, each keeping the current time of day rather than
	 * midnight.
	 */
	private static void setDates()
	{
		Calendar calendar = Calendar.getInstance();
		
		dateToday = calendar.getTime();
		calendar.add(Calendar.DATE,-1);
		dateYesterday = calendar.getTime();
		
		calendar.add(Calendar.DATE,-8);
		dateLastWeek = calendar.getTime();
		
		calendar.add(Calendar.DATE,-31);
		dateLastMonth = calendar.getTime();
	}
	
	/**
	 * A file never passed through setHeaderIds has id 0 and counts as Today; ids outside 0 to 4
	 * are not counted. With null files the previous static list is returned unchanged, which may
	 * be null.
	 */
	public static ArrayList<HeaderItems> getHeaders(ArrayList<WhatsAppFile> files)
	{
		int todaySize = 0;
		int yesterdaySize = 0;
		int lastWeekSize = 0;
		int lastMonthSize = 0;
		int olderSize = 0;
		
		if(files != null)
		{
			for(WhatsAppFile whatsAppFile : files)
			{
				if(whatsAppFile.getmHeaderId() == HeaderItems.ID_TODAY)
				{
					todaySize++;
				}
				else if(whatsAppFile.getmHeaderId() == HeaderItems.ID_YESTERDAY)
				{
					yesterdaySize++;
				}
				else if(whatsAppFile.getmHeaderId() == HeaderItems.ID_LAST_WEEK)
				{
					lastWeekSize++;
				}
				else if(whatsAppFile.getmHeaderId() == HeaderItems.ID_LAST_MONTH)
				{
					lastMonthSize++;
				}
				else if(whatsAppFile.getmHeaderId() == HeaderItems.ID_OLDER)
				{
					olderSize++;
				}
			}
			
			headerItems = new ArrayList<HeaderItems>();
			headerItems.add(new HeaderItems(HeaderItems.TODAY,todaySize));
			headerItems.add(new HeaderItems(HeaderItems.YESTERDAY,yesterdaySize));
			headerItems.add(new HeaderItems(HeaderItems.LAST_WEEK,lastWeekSize));		
			headerItems.add(new HeaderItems(HeaderItems.LAST_MONTH,lastMonthSize));		
			headerItems.add(new HeaderItems(HeaderItems.OLDER,olderSize));		
		}
		
		return headerItems;
	}
	
	/**
	 * files must be non-null. Today and yesterday are matched by comparing Utility.getFormatedDate
	 * strings; the wider ranges use strict before/after against the time-of-day boundaries. A file
	 * matching no branch keeps its earlier id.
	 */
	public static void setHeaderIds(ArrayList<WhatsAppFile> files)
	{
		setDates();
		for(WhatsAppFile whatsAppFile : files)
		{
			File f= new File(whatsAppFile.getLocation());
			// A missing file reports lastModified 0, which becomes the epoch date and lands in
			// Older.
			Date lastModDate = new Date(f.lastModified());
			
			if(Utility.getFormatedDate(lastModDate).equals(Utility.getFormatedDate(dateToday)))
			{
				whatsAppFile.setmHeaderId(HeaderItems.ID_TODAY);
			}
			else if(Utility.getFormatedDate(lastModDate).equals(Utility.getFormatedDate(dateYesterday)))
			{
				whatsAppFile.setmHeaderId(HeaderItems.ID_YESTERDAY);
			}
			else if(lastModDate.before(dateYesterday) && lastModDate.after(dateLastWeek))
			{
				whatsAppFile.setmHeaderId(HeaderItems.ID_LAST_WEEK);
			}
			else if(lastModDate.before(dateLastWeek) && lastModDate.after(dateLastMonth))
			{
				whatsAppFile.setmHeaderId(HeaderItems.ID_LAST_MONTH);
			}
			else if(lastModDate.before(dateLastMonth))
			{
				whatsAppFile.setmHeaderId(HeaderItems.ID_OLDER);
			}
		}
	}

	/**
	 * Sums the counts of all earlier buckets. Example: counts 3, 2, 5, 1, 4 give LAST_MONTH a
	 * start of 3+2+5 = 10 and OLDER a start of 11. An unknown id returns 0.
	 */
	public static int getHeaderItemStartPosition (int headerId)
	{
		int position;
		switch(headerId)
		{
			case HeaderItems.ID_TODAY:
				 position = 0;
				 break;
			case HeaderItems.ID_YESTERDAY:
				 position = headerItems.get(ID_TODAY).getNumOfItems();
				 break;
			case HeaderItems.ID_LAST_WEEK:
				 int yesterdayPos = headerItems.get(ID_TODAY).getNumOfItems();
				 position = yesterdayPos + headerItems.get(ID_YESTERDAY).getNumOfItems();
				 break;
			case HeaderItems.ID_LAST_MONTH:
				 int lastWeekPos = headerItems.get(ID_TODAY).getNumOfItems() + headerItems.get(ID_YESTERDAY).getNumOfItems();
				 position = lastWeekPos + headerItems.get(ID_LAST_WEEK).getNumOfItems();
				 break;
			case HeaderItems.ID_OLDER:
				 int lastMonthPos = headerItems.get(ID_TODAY).getNumOfItems() + headerItems.get(ID_YESTERDAY).getNumOfItems() + headerItems.get(ID_LAST_WEEK).getNumOfItems();
				 position = lastMonthPos + headerItems.get(ID_LAST_MONTH).getNumOfItems();
				 break;
			default:
				 position = 0;
			break;
		}
		return position;
	}
}
