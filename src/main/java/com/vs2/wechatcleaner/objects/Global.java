/*
 * Shared constants for the ad unit, host package and store link, plus two mutable static values
 * any class can read or change.
 */
package com.vs2.wechatcleaner.objects;

public class Global
{
	public static final String AD_MOB_ID = "ca-app-pub-0000000000000000/0000000000";
	
	public static final String HOST_APP_PACKAGE = "com.tencent.mm";
	public static final String APP_LINK = "market://details?id=com.wechatcleaner";
	
	public static int IMAGE_CURRENT_POSITION = 0;
	public static boolean editMode = false;
}
