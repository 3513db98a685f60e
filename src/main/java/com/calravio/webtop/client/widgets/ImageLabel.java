/*
 * A JLabel subclass that adds nothing; its no-argument constructor builds an empty label.
 */
package com.calravio.webtop.client.widgets;

import javax.swing.JLabel;

@SuppressWarnings("serial")
public class ImageLabel extends JLabel
{
	public ImageLabel()
	{		
	}
}
