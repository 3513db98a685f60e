/*
 * Menu-bar based split button that exposes the text-button interface by delegating to one child
 * menu. Text, font, font metrics, shortened text and tooltip are forwarded to the child that
 * getTextButton finds. When there is no such child, those getters return null and isTextButton is
 * false. The shortened text is also cached locally.
 */
package com.calravio.webtop.client;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;

public class SplitButton extends JMenuBar implements ITextIdentifyableButton{
    private static final int DROPDOWN_ICON_WIDTH = 16;
	private static final int PADDING = 5;
	private String shortText = null;
	
	public SplitButton() {
		super();
		setBorder(BorderFactory.createEmptyBorder());
		// Maps F10 to "none" in the focused-window input map, so the key does not fire the menu
		// bar's own binding.
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F10"), "none");//$NON-NLS-1$
	}
	
	public void addNotify() {
        super.addNotify();
        
        // Takes the parent's orientation once attached, so right-to-left containers mirror the
        // children.
        if(getParent()!= null){
        	applyComponentOrientation(getParent().getComponentOrientation());
        }
    }
	
	@Override
	public String getText() {
		String text = null;
		ITextIdentifyableButton button = getTextButton();
		if (button != null) {
			text = button.getText();
		}
		
		return text;
	}
	
	@Override
	public boolean isTextButton(){
		ITextIdentifyableButton splitButton = getTextButton();
		
		return splitButton != null;
	}

	private ITextIdentifyableButton getTextButton() {
		ITextIdentifyableButton button = null;
		
		// A SplitButtonMenu child is taken at once. A MenuButton is kept only when no
		// SplitButtonMenu comes first, and if there are several MenuButtons the last one wins. The
		// exact class check means subclasses such as SplitToolbarButtonMenu never match.
		for (Component component : getComponents()) {
			if (component.getClass().equals(SplitButtonMenu.class)) {
				button = (SplitButtonMenu)component;
				break;
			} else if (component.getClass().equals(MenuButton.class)) {
				button = (MenuButton)component;
			}
		}
		
		return button;
	}

	@Override
	public Font getFont() {
		Font font = null;
		ITextIdentifyableButton button = getTextButton();
		if (button != null) {
			font = button.getFont();
		}
		
		return font;
	}

	@Override
	public FontMetrics getFontMetrics(Font font) {
		FontMetrics fontMetrics = null;
		ITextIdentifyableButton button = getTextButton();
		if (button != null) {
			fontMetrics = button.getFontMetrics(font);
		}
		
		return fontMetrics;
	}

	@Override
	public int getMaxTextPixels(int totalPixels) {
	    
	    // Reserves padding on both sides plus the drop-down arrow. For example, 100 total pixels
	    // leave 100 - 10 - 16 = 74 for text, and totals below 26 go negative.
	    int maxPixel = totalPixels - 2 * PADDING - DROPDOWN_ICON_WIDTH;
	   
	    return maxPixel;
	    
	} 
	
	@Override
	public String getShortenedText() {
		if(shortText == null){
			shortText = getText();
		}
		return shortText;
	}

	@Override
	public void setShortenedText(String text) {
		ITextIdentifyableButton button = getTextButton();
		if (button != null) {
			button.setShortenedText(text);
		}
		
		// Cached even when there is no child, so getShortenedText returns it instead of the null
		// full text.
		shortText = text;
	}

	@Override
	public void setToolTipText(String text) {
		ITextIdentifyableButton button = getTextButton();
		if (button != null) {
			button.setToolTipText(text);
		}
	}
	
	@Override
	public boolean isShrinkingToolTipRequired() {
		return true;
	}
}
