/*
 * Panel for a row of buttons whose preferred height is fixed at 39 pixels whatever its contents,
 * with width taken from the layout.
 */
package com.calravio.webtop.client;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class CommonUIButtonsContainer extends JPanel {
	private static int PANEL_HEIGHT = 40;

	public CommonUIButtonsContainer() {
		// The default layout centers the buttons, with 2-pixel gaps between them and 10 pixels
		// above and below.
		setLayout(new FlowLayout(FlowLayout.CENTER, 2, 10));
	}

	public CommonUIButtonsContainer(LayoutManager layout) {
		setLayout(layout);
	}
	
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		return new Dimension(dim.width, PANEL_HEIGHT - 1);
	}
}
