/*
 * Wraps the path of one media file under the WeChat storage folder and provides static scans, size
 * totals and deletions. Scans walk WECHAT_DIRECTORY recursively through getFileList: images are
 * .jpg files whose parent path contains "image2", videos are .mp4 files anywhere, and voice notes
 * are .amr files inside its subfolders. Each scan returns a new list, or null on any exception.
 * The delete and size helpers run a fresh scan per call and check for that null. Instances also
 * carry a header id assigned by HeaderItems and a selection flag.
 */
package com.vs2.wechatcleaner.objects;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/********************************
 * WhatsAppFile describes a media file in the WeChat directory.
 * We can get all WeChat data like Images , Voice notes and Videos.
 **/

public class WhatsAppFile
{
	/**
	 * Resolved once, at class load, from external storage; every scan and clearWhatsAppDir start
	 * here.
	 */
	public static final String WECHAT_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/";
	
	/**
	 * Type codes for deleteFiles and deleteOldestFile; neither method matches AUDIO, so both
	 * return 0 for it.
	 */
	public static final int IMAGE = 1;
	public static final int VOICE_NOTE = 2;
	public static final int VIDEO = 3;
	public static final int AUDIO = 4;
	
	private static String tag = "WhatsAppFile";
	private boolean isSelected = false;
	
	private String mLocation;
	/**
	 * Bucket id from HeaderItems; it defaults to 0, which equals HeaderItems.ID_TODAY, until
	 * setHeaderIds assigns it.
	 */
	private int mHeaderId;
	
	public static final String IMAGE_EXT = ".jpg";
	public static final String AUDIO_EXT = ".amr";
	public static final String VIDEO_EXT = ".mp4";
	
	public WhatsAppFile(String fileLoc)
	{
		mLocation = fileLoc;
	}
	
	public int getmHeaderId ()
	{
		return mHeaderId;
	}


	public void setmHeaderId (int mHeaderId)
	{
		this.mHeaderId = mHeaderId;
	}


	/**
	 * Text after the last "/"; with no "/" the index is -1 + 1 = 0, so the whole path is returned.
	 */
	public String getName()
	{
		return mLocation.substring(mLocation.lastIndexOf("/")+1, mLocation.length());
	}
	
	/**
	 * Chooses the unit by thresholds: over 1048576 bytes shows Mb, over 1024 shows Kb, otherwise
	 * B, with up to two decimals in the default locale. Example: 1572864 bytes gives "1.5 Mb",
	 * while exactly 1024 bytes stays in B as "1,024 B" under US formatting. A missing file gives
	 * "0 B".
	 */
	public String getSize()
	{
		String size = "0 B";
		
		File file = new File(mLocation);
			
		if(file.exists()){
			float sizeInBytes = file.length();
			
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2); 
			
			if(sizeInBytes > 1048576)
			{
				float sizeInMb = sizeInBytes/1048576;
				size = df.format(sizeInMb) + " Mb";
			}
			else if(sizeInBytes > 1024)
			{
				float sizeInKb = sizeInBytes/1024;
				size = df.format(sizeInKb) + " Kb";
			}
			else
			{
				size = df.format(sizeInBytes) + " B";
			}
		}
		return size;
	}
	
	/**
	 * If the WeChat folder is absent, listFiles returns null, the loop in getFileList throws, and
	 * the result becomes null rather than empty.
	 */
	public static ArrayList<WhatsAppFile> getWhatsAppImages()
	{
		ArrayList<WhatsAppFile> listWhatsAppFiles = new ArrayList<WhatsAppFile>();
		try
		{
			ArrayList<File> listFiles = getFilesFromDir(WECHAT_DIRECTORY, WhatsAppFile.IMAGE_EXT);
	
			if(listFiles != null && listFiles.size() > 0)
			{
				for(File file : listFiles)
				{
					WhatsAppFile whatsAppFile = new WhatsAppFile(file.getAbsolutePath());
					listWhatsAppFiles.add(whatsAppFile);
				}
			}
		}
		catch (Exception ex)
		{
			listWhatsAppFiles = null;
		}
		return listWhatsAppFiles;
	}
	
	/**
	 * Like the image scan but for .mp4 with no folder filter; failures also give null.
	 */
	public static ArrayList<WhatsAppFile> getWhatsAppVideos()
	{
		ArrayList<WhatsAppFile> listWhatsAppFiles = new ArrayList<WhatsAppFile>();
		try
		{
			ArrayList<File> listFiles = getFilesFromDir(WECHAT_DIRECTORY, WhatsAppFile.VIDEO_EXT);
	
			if(listFiles != null && listFiles.size() > 0)
			{
				for(File file : listFiles)
				{
					WhatsAppFile whatsAppFile = new WhatsAppFile(file.getAbsolutePath());
					listWhatsAppFiles.add(whatsAppFile);
				}
			}
		}
		catch (Exception ex)
		{
			listWhatsAppFiles = null;
		}
		return listWhatsAppFiles;
	}
	
	/**
	 * Scans each folder directly under the WeChat directory recursively for .amr files; files
	 * lying directly in it are passed over. Any exception makes the whole result null.
	 */
	public static ArrayList<WhatsAppFile> getVoiceNotes()
	{
		ArrayList<WhatsAppFile> listWhatsAppFiles = new ArrayList<WhatsAppFile>();
		try
		{
			File directory = new File(WhatsAppFile.WECHAT_DIRECTORY);
			File[] subDirs = directory.listFiles();

			for (int i= 0; i < subDirs.length; i++)
			{
				// Only subfolders are scanned; plain files at the top level map to null and are
				// skipped.
				ArrayList<File> listFiles = subDirs[i].isDirectory() ? getFilesFromDir(subDirs[i].getAbsolutePath(), WhatsAppFile.AUDIO_EXT) : null;
				if(listFiles != null && listFiles.size() > 0)
				{
					for(File file : listFiles)
					{
						WhatsAppFile whatsAppFile = new WhatsAppFile(file.getAbsolutePath());
						listWhatsAppFiles.add(whatsAppFile);
					}
				}			
			}
		}
		catch (Exception ex)
		{
			listWhatsAppFiles = null;
		}
		return listWhatsAppFiles;
	}
	
	private static ArrayList<File> getFilesFromDir(String path, final String extention)
	{
		return getFileList(new File(path),extention);
	}

	/**
	 * Depth-first: a subfolder's matches are added in place, in listFiles order, which is
	 * unspecified. The extension test is case-sensitive, so ".JPG" is not picked up. An unreadable
	 * folder makes listFiles return null and the loop throw, which the public callers catch.
	 */
	private static ArrayList<File> getFileList(File parentDir,String ext) 
	{
	    ArrayList<File> fileList = new ArrayList<File>();
	    File[] files = parentDir.listFiles();
	    
	    for (File file : files)
	    {
	        if (file.isDirectory())
	        {
	        	fileList.addAll(getFileList(file,ext));
	        }
	        else
	        {
	        	// images are only taken from "image2" folders
	        	if(ext.equals(IMAGE_EXT))
	        	{
	        		// Substring test on the whole parent path, so "image2" appearing anywhere in
	        		// it qualifies.
	        		if(file.getParent().contains("image2"))
	        		{
	        			if(file.getName().endsWith(ext))
	        			{
	        				fileList.add(file);
	        			}
	        		}
	        	}
	        	else
	        	{
	        		if(file.getName().endsWith(ext))
	        		{
	        			fileList.add(file);
	        		}
	        	}
	        }
	    }
	    return fileList;
	}
	
	/**
	 * Results are ordered images, then voice notes, then videos. The image list itself becomes the
	 * result, and the voice and video lists are appended only when non-null.
	 */
	public static ArrayList<WhatsAppFile> getAllWhatsAppMedias()
	{		
		ArrayList<WhatsAppFile> whatsAppFiles = new ArrayList<WhatsAppFile>();
		
		whatsAppFiles = getWhatsAppImages();
		
		ArrayList<WhatsAppFile> voiceNotes = getVoiceNotes();
		
		if(voiceNotes != null && voiceNotes.size() > 0)
		{
			for(int i=0;i<voiceNotes.size();i++)
			{
				whatsAppFiles.add(voiceNotes.get(i));
			}
		}
		
		ArrayList<WhatsAppFile> whatsAppVideoFiles = getWhatsAppVideos();
		
		if(whatsAppVideoFiles != null && whatsAppVideoFiles.size() > 0)
		{
			for(int i=0;i<whatsAppVideoFiles.size();i++)
			{
				whatsAppFiles.add(whatsAppVideoFiles.get(i));
			}
		}
		return whatsAppFiles;
	}
	
	public String getLocation()
	{
		return mLocation;
	}

	public String getExtension()
	{
		// Text after the last ".", without the dot, for example "mp4"; with no dot the whole path
		// comes back.
		return mLocation.substring(mLocation.lastIndexOf(".")+1, mLocation.length());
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
	 * Adds each existing file's length before deleting it, so the total is the bytes targeted.
	 * Returns 0 when nothing matched, the type is unknown or the scan failed.
	 */
	public static long deleteFiles(int type)
	{
		ArrayList<WhatsAppFile> files = new ArrayList<WhatsAppFile>();
		long cleanedSize = 0;
		
		if(type == WhatsAppFile.IMAGE)
		{
			files = WhatsAppFile.getWhatsAppImages();
		}
		else if(type == WhatsAppFile.VOICE_NOTE)
		{
			files = WhatsAppFile.getVoiceNotes();
		}
		else if(type == WhatsAppFile.VIDEO)
		{
			files = WhatsAppFile.getWhatsAppVideos();
		}

		if(files != null && files.size() > 0)
		{
			for (WhatsAppFile whatsAppFile : files)
			{
				File file = new File(whatsAppFile.getLocation());
				
				if(file.exists())
				{
					cleanedSize = cleanedSize + file.length();
					file.delete();
				}
			}
		}
		return cleanedSize;	
	}
	
	/**
	 * commons-io cleanDirectory removes everything inside the folder but keeps the folder itself;
	 * it throws when that fails or the folder is missing, which yields false.
	 */
	public static boolean clearWhatsAppDir()
	{
		boolean isCleared = false;
		try
		{
			FileUtils.cleanDirectory(new File(WECHAT_DIRECTORY));
			isCleared = true;
		}
		catch (Exception e)
		{
			// directory could not be cleaned, report false
		}
		return isCleared;
	}
	
	/**
	 * Rounds through the "#.##" pattern with US symbols so parseDouble always sees a "."
	 * separator. Example: 3670016 bytes gives 3.5. Null, empty or all-missing lists give 0.
	 */
	public static double getFilesSizeInMB(ArrayList<WhatsAppFile> files)
	{
		double size = 0;
		try{
			long totalSize = 0;
			
			if(files != null && files.size() > 0)
			{
				for(int i=0;i < files.size();i++)
				{
					WhatsAppFile file = files.get(i);
					
					File f = new File(file.getLocation());
					if(f.exists())
					{
						totalSize += f.length();
					}
				}
				
				if(totalSize > 0)
				{
					DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
					size = Double.parseDouble(df.format((float)totalSize/1048576));
				}
			}
		}catch (Exception e){
			// size stays 0 when it can't be determined
		}
		return size;
	}
	
	/**
	 * Used by WhatsAppSort; DATE_ASC puts the oldest modification time first.
	 */
	public enum SortType
	{
		DATE_ASC, DATE_DESC;
	}
	
	/**
	 * Sorts ascending by modified time and deletes only the first entry, returning its length in
	 * bytes, or 0. Example: times 300, 100, 200 delete the file stamped 100.
	 */
	public static long deleteOldestFile(int item)
	{
		ArrayList<WhatsAppFile> whatsAppFiles = null;
		long size = 0;
		
		if(item == WhatsAppFile.IMAGE)
		{
			whatsAppFiles = WhatsAppFile.getWhatsAppImages();
		}
		else if(item == WhatsAppFile.VOICE_NOTE)
		{
			whatsAppFiles = WhatsAppFile.getVoiceNotes();
		}
		else if(item == WhatsAppFile.VIDEO)
		{
			whatsAppFiles = WhatsAppFile.getWhatsAppVideos();
		}
		
		if(whatsAppFiles != null && whatsAppFiles.size() > 0)
		{
			Collections.sort(whatsAppFiles, new WhatsAppSort(SortType.DATE_ASC));
			File file = new File(whatsAppFiles.get(0).getLocation());
			
			if(file.exists())
			{
				size += file.length();
				file.delete();
			}
		}
		
		return size;
	}
	
	/**
	 * Unlike getSize, this always reports Mb once any bytes exist, so 512 bytes shows as "0 Mb"
	 * after two-decimal rounding. Null, empty or zero-byte totals stay "0 B".
	 */
	public static String getTotalFileSize(ArrayList<WhatsAppFile> files)
	{
		long totalSize = 0;
		String fileSizes = "0 B";
		
		if(files != null && files.size() > 0)
		{
			for(int i=0;i < files.size();i++)
			{
				WhatsAppFile file = files.get(i);
				
				File f = new File(file.getLocation());
				
				if(f.exists())
				{
					totalSize += f.length();
				}
			}
		}
		else
		{
			return fileSizes;
		}
		
		if(totalSize > 0)
		{
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2); 
			
			float sizeInMb = (float)totalSize/1048576;
			fileSizes = df.format(sizeInMb) + " Mb";
		}
		return fileSizes;
	}
	
	/**
	 * Same rounding as getFilesSizeInMB, applied to a raw byte count: 1048576 gives 1.0, and
	 * non-positive sizes give 0.
	 */
	public static double setSizeToMb(long size)
	{
		double fileSize = 0;
		if(size > 0)
		{
			DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
			df.setMaximumFractionDigits(2); 
			fileSize = Double.parseDouble(df.format((float)size/1048576));
		}
		return fileSize;
	}
}
