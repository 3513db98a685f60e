/*
 * Lays out a filter bar in one row. A lone SplitButton keeps its preferred size and is centred
 * vertically; otherwise components go left to right, FilterSplitButtons keeping their width,
 * header separators taking 2 pixels and everything else stretched. Positions are mirrored from the
 * right edge in right-to-left orientation. Size reports add up component widths with a fixed
 * height, 26 under the Ux3 look and feel and 28 otherwise.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.FilterSplitButton;
import com.calravio.webtop.client.SplitButton;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.UIManager;

public class CommonUIEasyFilterLayout implements LayoutManager{

	private static final int FILTER_HEIGHT = 28;
	private static final int TEXT_FIELD_HEIGHT = 22;
	private static final int TOP_SPACE_HEIGHT = 2;
	private static final int SIDE_SPACE_WIDTH = 1;
	
	/**
	 * Set by checkContent when a FilterSplitButton is present; only then do such buttons keep
	 * their own width.
	 */
	private boolean hasFilter = false;
	  
	public void addLayoutComponent(String name, Component comp) {
	}
	
	public void layoutContainer(Container parent) {
		Component[] comps = parent.getComponents();
		int componentsNumber = comps.length;
		checkContent(comps);
		
		int totalWidth = parent.getWidth() - (2*SIDE_SPACE_WIDTH);
		int totalHeight = parent.getHeight();
		
		int y = TOP_SPACE_HEIGHT;
		int xPos = 0;
		
		if(componentsNumber==1 && comps[0] instanceof SplitButton){
			Component comp = comps[0];
			Dimension size = comp.getPreferredSize();
			
			int yPos = (totalHeight/2) - size.height/2;
			comp.setPreferredSize(size);
			comp.setBounds(xPos,yPos,size.width,size.height);
		}else{
			for (int i = 0; i < componentsNumber; i++) {
				Component comp = comps[i];
				Dimension size = comp.getPreferredSize();
				
				if(hasFilter && comp instanceof FilterSplitButton){
					// A filter button keeps its width and shrinks the space for stretched
					// components by that width plus 2; with 200 available and a 40-wide button,
					// 158 remain.
					totalWidth-= (size.width+2);
					xPos++;
				}else{
					if(!(comp instanceof XGrid.HeaderSeparator)){
						// Other components take the whole width still left at the moment they are
						// placed.
						size.width = totalWidth;
						xPos++;
					}else if(comp instanceof XGrid.HeaderSeparator){
						size.width = 2;
					}
				}
					
				comp.setPreferredSize(size);
				int tfh = TEXT_FIELD_HEIGHT;
				if(UIManager.getLookAndFeel() instanceof Ux3LookAndFeel)
					tfh = 20;
				// Height is the text-field height, 20 under Ux3, not the preferred height; in
				// right-to-left mode x is measured back from the parent's right edge.
				comp.setBounds(parent.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT ? parent.getWidth()-xPos-size.width : xPos, y, size.width, tfh);
				xPos += size.width;
			}
		}
	}
	
	private void checkContent(Component[] comps){
		for(int i=0; i< comps.length; i++){
			if(comps[i] instanceof FilterSplitButton){
				hasFilter = true;
			}
		}
	}

	public void removeLayoutComponent(Component comp) {
	}
	
	public Dimension minimumLayoutSize(Container parent) {
		Component[] comps = parent.getComponents();
		int width = 0;
		for (int i = 0; i < comps.length; i++) {
			Component comp = comps[i];
			width += (comp.getMinimumSize()).width;
		}
		
		if(UIManager.getLookAndFeel() instanceof Ux3LookAndFeel)
			return new Dimension(width, 26);
		
		return new Dimension(width, FILTER_HEIGHT);
	}

	public Dimension preferredLayoutSize(Container parent) {
		Component[] comps = parent.getComponents();
		int width = 0;
		for (int i = 0; i < comps.length; i++) {
			Component comp = comps[i];
			width += (comp.getPreferredSize()).width;
		}
		
		if(UIManager.getLookAndFeel() instanceof Ux3LookAndFeel)
			return new Dimension(width, 26);
		
		return new Dimension(width, FILTER_HEIGHT);
	}
}
