package com.calravio.erp.client.adminforms;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * Shared pieces of the cache administration forms.
 */
class CacheFormUtil
{
	/**
	 * @return the HTML head that sets the help texts in the look and feel's label font.
	 */
	static String getStyle()
	{
		// Null when the look and feel defines no label font; SansSerif 11 pt is used then.
		Font font = UIManager.getFont("Label.font");
		String family = (font != null) ? font.getFamily() : "SansSerif";
		int size = (font != null) ? font.getSize() : 11;
		// The size is given in points, e.g. a 12-point label font gives "font-size: 12pt".
		return "<head><style type=\"text/css\">body { font-family: " + family + "; font-size: " + size + "pt; }</style></head>";
	}
}
