package com.calravio.webtop.server.fom.type;

/**
 *  An enumeration that lists the different layout types available.
 */
public enum LayoutType
{
	/**
	 * Ordinals follow this declaration order; append new constants to keep existing ordinals
	 * stable.
	 */
	AREA, POSITIONED, TABBED, STANDARD, NO_BUTTON, BUTTON, DEFAULT_BUTTON, FORCE_BUTTON, HORIZONTAL;
}
