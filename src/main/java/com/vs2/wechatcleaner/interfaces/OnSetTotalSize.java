/*
 * Callback interface whose single no-argument method, setTotalSize, implementers supply.
 */
package com.vs2.wechatcleaner.interfaces;

public interface OnSetTotalSize
{
	public void setTotalSize();
}
