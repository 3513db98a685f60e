/*
 * Supplies the default popup-menu icon resource paths and icon spacing through the
 * IImageParameters getters; each getter returns a fixed constant, so every call gives the same
 * value.
 */
package com.calravio.webtop.client.widgets;

/**
 * I provide the default image settings.
 */
public class StandardImageParameters implements IImageParameters {
	private static final String ICON_DELETE = "webtop/client/icons/popupmenu/delete.png";
	private static final String ICON_OPEN   = "webtop/client/icons/popupmenu/open.png";
	private static final int    ICON_SPACE  = 2;
	
	public String getDeleteIconName() {
		return ICON_DELETE;
	}
	
	public String getOpenIconName() {
		return ICON_OPEN;
	}

	public int getIconSpace() {
		return ICON_SPACE;
	}
}
