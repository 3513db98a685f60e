/*
 * Declares what a window holding a form or browse offers: showing and closing it, title, tab and
 * tooltip text, size checks, focus tracking and hide state. It also gives access to its Swing
 * internal frame, layered pane and workbook tab page. The interface holds no state and sets no
 * order of calls.
 */
package com.calravio.webtop.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;

/**
 * Used by Forms and Browses
 *
 */
public interface FormContainer
{
	public void showForm(boolean check);
	public void setTitle(String text);
	public String getTitle();
	public Container getContents();
	public int getHeight();
	public int getWidth();
	public void close();
	public void setupFrameListener();
	public Workbook.TabPage getTabPage();
	public JInternalFrame getInternalFrame();
	public void setFocus();
	public void checkSize();
	public boolean isStartedMaximized();
	public void setLastFocusedComponent(Component component);
	public Component getLastFocusedComponent();
	public boolean isHidable();
	public void setHidable(boolean b);
	public JLayeredPane getLayeredPane();
	public void handleMenu(AbstractFormWidget parent);
	public void setTabTitle(String text);
	public void setToolTipText(String text);
	public void paintIconInTab(Color color);
	public void selectContainer();
	public boolean isFakeContainer();
}
