/*
 * Draws each top-level icon menu button as a single state image. It reports the size of that
 * button's default image as its preferred, minimum and maximum size. Both paint and sizing go
 * through getImage and getDefaultImage, which subclasses override, so changing those methods
 * changes the drawing and the size together. Buttons that are not top-level are painted by the
 * inherited menu UI.
 */
package com.calravio.laf;

import com.calravio.webtop.client.IconMenuButton;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class CommonUIIconMenuButtonUI extends CommonUIMenuUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new CommonUIIconMenuButtonUI();
	}

	public Dimension getPreferredSize(JComponent c)
	{
		return getCalculatedSize(c);
	}
	
	/**
	 * Each size query loads the default image again and uses its pixel dimensions unchanged, so
	 * the component is fixed to that image's size.
	 */
	private Dimension getCalculatedSize(JComponent c)
	{
		Dimension size = new Dimension();

		Image img =  getDefaultImage((IconMenuButton)c);
		size.width = img.getWidth(null);
		size.height = img.getHeight(null);
		
		return size;
	}
		
	public Dimension getMaximumSize(JComponent c)
	{
		return getCalculatedSize(c);
	}
	
	public Dimension getMinimumSize(JComponent c)
	{
		return getCalculatedSize(c);
	}
	
	public void paint(Graphics g, JComponent menuItem)
	{
		IconMenuButton iconMenuButton = (IconMenuButton)menuItem;
		
		if(iconMenuButton.isTopLevelMenu())
		{
			Image left = null;
	
			ButtonModel model = iconMenuButton.getModel();
	
			// if the button isn't enabled, don't allow the model to become rollover
			if ( model.isEnabled() || iconMenuButton.isEnabled() )
			{
				iconMenuButton.setRolloverEnabled (true);
			}
	
			// Pressed or selected takes precedence over rollover, and rollover over the default
			// image. If either the model or the button is disabled, the disabled image is shown.
			if ( model.isEnabled() && iconMenuButton.isEnabled() )
			{
				if ( model.isPressed() || model.isSelected() || iconMenuButton.isSelected() )
				{
					left = getImage(iconMenuButton, "press");
				}
				else if ( model.isRollover() )
				{
					// hover mouse over the field on the button should make the button hightlight
					left = getImage(iconMenuButton, "over");
				}
				else
				{				
					left = getDefaultImage(iconMenuButton);
				}
			}
			else
			{
				left = getImage(iconMenuButton, "disabled");
			}
			
			
	
			if ( left != null )
				g.drawImage(left, 0, 0, left.getWidth(null), left.getHeight(null),
		        	null);
		}
		else
		{
			super.paint(g, menuItem);
		}
	}
	/**
	 * Returns the image shown in the default enabled state.
	 */  
	protected Image getDefaultImage(IconMenuButton a_menuButton )
	{
		return getImage(a_menuButton,"defaultenabled");
	}
	
	/**
	 * Returns the menu icon image of the button for the given state suffix.
	 */  
	protected Image getImage(IconMenuButton a_menuButton, String a_end)
	{
		String[] iconPaths = WebtopUIType.getTypeOf(a_menuButton).getIconPathHierarchy();	
        
        // The id is lower-cased, so id Save with state over looks for icn_menu_save_over.png along
        // the icon path hierarchy of the button's UI type.
        String id = a_menuButton.getIconId().toLowerCase();
		return ResourceFactory.seekIcon("icn_menu_" + id + "_" + a_end + ".png" , a_menuButton, iconPaths).getImage();
	}
}
