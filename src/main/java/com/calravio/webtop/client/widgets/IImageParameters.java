/*
 * Supplies a delete icon name, an open icon name and an integer icon spacing.
 */
package com.calravio.webtop.client.widgets;

public interface IImageParameters
{
	public String getDeleteIconName();
	public String getOpenIconName();
	public int getIconSpace();
}
