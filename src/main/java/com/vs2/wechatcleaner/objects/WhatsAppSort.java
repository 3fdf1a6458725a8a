/*
 * Orders WhatsAppFile entries by the last-modified time of their paths, which is read from disk on
 * every comparison. DATE_ASC puts the oldest first, DATE_DESC the newest, and the default branch
 * behaves like DATE_DESC. Missing files report 0 and so count as the oldest.
 */
package com.vs2.wechatcleaner.objects;

import java.io.File;
import java.util.Comparator;

public class WhatsAppSort implements Comparator<WhatsAppFile>
{ 
	WhatsAppFile.SortType mSortType;

	public WhatsAppSort(WhatsAppFile.SortType sort)
	{
		mSortType = sort;
	}

	@Override
	public int compare(WhatsAppFile lhs, WhatsAppFile rhs)
	{
		int result;
		switch (mSortType)
		{
			case DATE_ASC:
				File f1 = new File(lhs.getLocation());
				File f2 = new File(rhs.getLocation());

				long mLs = f1.lastModified();
				long mRs = f2.lastModified();
				// Explicit comparisons instead of subtraction avoid overflow when a long
				// difference would be narrowed to int.
				result = mLs == mRs ? 0 : mLs > mRs ? 1 : -1;
				break;
			case DATE_DESC:
				File leftFile = new File(lhs.getLocation());
				File rightFile = new File(rhs.getLocation());

				long mLsLeft = leftFile.lastModified();
				long mRsRight = rightFile.lastModified();
				result = mLsLeft == mRsRight ? 0 : mRsRight > mLsLeft ? 1 : -1;
				break;
			default:
				File defF1 = new File(lhs.getLocation());
				File defF2 = new File(rhs.getLocation());

				long defmLs = defF1.lastModified();
				long defmRs = defF2.lastModified();
				result = defmLs == defmRs ? 0 : defmRs > defmLs ? 1 : -1;
				break;
		}

		return result;
	}
}
