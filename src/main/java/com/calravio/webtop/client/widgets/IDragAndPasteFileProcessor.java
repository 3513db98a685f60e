/*
 * Callback that receives an image resource together with the AWT component it came from.
 */
package com.calravio.webtop.client.widgets;

import com.branerix.image.ImageResource;

import java.awt.Component;

public interface IDragAndPasteFileProcessor
{
	 public void process(ImageResource file, Component sourceComponent);
}
