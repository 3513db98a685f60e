/*
 * Contract for objects whose visibility can be set and queried, and which can be assigned an
 * XVirtualGroup.
 */
package com.calravio.webtop.client.widgets;

public interface IHideable
{
	public void setVisible(boolean p_aFlag);
	public boolean isVisible();
	public void setVirtualGroup(XVirtualGroup p_aVirtualGroup);
	public XVirtualGroup getVirtualGroup();
}
