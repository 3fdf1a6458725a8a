/*
 * Reads and writes typed settings by key, opening the same private preferences file afresh on
 * every call. Setters use commit(), which writes synchronously before returning. Getters fall back
 * to "", 0, 0L or false when a key is absent. The helpers do not check that a key is one of the
 * KEY_ constants, and reading a key with a different type than it was stored as makes
 * SharedPreferences throw ClassCastException.
 */
package com.vs2.wechatcleaner.objects;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over one SharedPreferences file. Every key lives in PREFS_SETTINGS, opened with
 * Context.MODE_PRIVATE.
 */
public class PreferenceData
{
	public static final String PREFS_SETTINGS = "SettingsPreference";
	
	/**
	 * Keys are stored as these plain strings, so renaming one leaves values saved under the old
	 * name unread.
	 */
	public static final String KEY_IMAGE_ENABLED = "ImageEnabled";
	public static final String KEY_VOICE_NOTES_ENABLED = "VoiceNotesEnabled";
	public static final String KEY_VIDEO_ENABLED = "VideoEnabled";
	
	public static final String KEY_DAY_INTERVAL = "DayInterval";	
	
	public static final String KEY_NORMAL_CLEAN_ENABLED = "NormalCleanUp";
	public static final String KEY_ADVANCED_CLEAN_ENABLED = "AdvancedCleanUp";
	
	public static final String KEY_ADVANCED_AUTO_DELETE = "AdvancedAutoDelete";

	public static final String KEY_IMAGE_CLEAN_SIZE = "ImageCleanSize";
	public static final String KEY_VOICE_NOTES_CLEAN_SIZE = "VoiceNotesCleanSize";
	public static final String KEY_VIDEO_CLEAN_SIZE = "VideoCleanSize";
	
	public static final String KEY_ALL_CLEAN_SIZE = "AllCleanSize";
	
	public static final String KEY_HIDE_IMAGES = "HideImages";
	
	public static final String KEY_LAUNCH_COUNT = "launchCount";
	public static final String KEY_LAUNCH_DAY = "launchDay";

	public static final String KEY_DONT_RATE = "dontRate";
	
	public static final String KEY_USER_REGISTERED = "UserRegistered";
	
	
	
	public static void setStringPref (String prefKey,Context context,String path)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(prefKey,path);
		editor.commit();
	}
	
	/**
	 * An absent key yields the empty string, not null, so an unset key looks the same as a stored
	 * "".
	 */
	public static String getStringPref (String prefKey,Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		return settings.getString(prefKey, "");
	}
	
	public static void setIntPref (String prefKey,Context context,int noOfResult)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(prefKey,noOfResult);
		editor.commit();
	}
	
	/**
	 * Returns 0 both for an absent key and for a stored 0.
	 */
	public static int getIntPref (String prefKey,Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		return settings.getInt(prefKey,0);
	}
	
	public static void setLongPref (String prefKey,Context context,long noOfResult)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(prefKey,noOfResult);
		editor.commit();
	}
	
	/**
	 * Returns 0L both for an absent key and for a stored 0.
	 */
	public static long getLongPref (String prefKey,Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		return settings.getLong(prefKey,0);
	}
	
	public static void setBoolPref (String prefKey,Context context,boolean status)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(prefKey,status);
		editor.commit();
		
	}
	
	/**
	 * Unset flags read as false, so every boolean setting is off until it is written.
	 */
	public static boolean getBoolPref (String prefKey,Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		return settings.getBoolean(prefKey, false);
	}
	
}
