/*
 * Paints a SplitDropDownMenu. At the top level it draws a state-dependent arrow image at its left
 * edge, resizes the component to that image's width, and then lets CommonUIMenuUI paint on top.
 * Menus that are not at the top level are painted by the superclass alone. The empty
 * paintBackground means no background is drawn in either case.
 */
package com.calravio.laf;

import com.calravio.webtop.client.SplitDropDownMenu;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;

public class CommonUISplitDropDownMenuUI extends CommonUIMenuUI {
	
    public CommonUISplitDropDownMenuUI() {
        super();
    }

    public static ComponentUI createUI( JComponent jComponent ) {
        return new CommonUISplitDropDownMenuUI();
    }
    
    public void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor ) { }
	public void paint( Graphics graphics, JComponent jComponent ) {
        Image ico = null;
		SplitDropDownMenu sdm = ( SplitDropDownMenu ) jComponent;
		ButtonModel buttonModel = sdm.getModel();
		String[] iconPathHierarchy = WebtopUIType.getTypeOf(jComponent).getIconPathHierarchy();
        if ( sdm.isTopLevelMenu() ) {
            if ( sdm.getParent() instanceof JMenuBar ) {
                ( ( JMenuBar ) sdm.getParent() ).setOpaque( false );
            }
            sdm.setDisplayedMnemonicIndex( -1 );
            sdm.setForeground( Color.white );

            if ( buttonModel.isEnabled() || sdm.isEnabled() ) {
                sdm.setRolloverEnabled( true );
            }

            // The first matching state wins: pressed or selected, then rollover, then disabled,
            // then default. A pressed menu under the mouse therefore shows the press image.
            if ( buttonModel.isPressed() || buttonModel.isSelected() || ( (SplitDropDownMenu) jComponent ).isSelected() ) {
            	ico = ResourceFactory.seekIcon( "btn_dropdown_press.png", jComponent, iconPathHierarchy ).getImage();
            } else if ( buttonModel.isRollover() ) {
                ico = ResourceFactory.seekIcon( "btn_dropdown_over.png", jComponent, iconPathHierarchy ).getImage();
            } else if ( !buttonModel.isEnabled() ) {
                ico = ResourceFactory.seekIcon( "btn_dropdown_disabled.png", jComponent, iconPathHierarchy).getImage();
            } else {
                ico = ResourceFactory.seekIcon( "btn_dropdown_default.png", jComponent, iconPathHierarchy ).getImage();
            }

            // Changing the size of the Arrow icon
            Dimension merged_size= sdm.getPreferredSize(); // Getting default size of component
            // The width becomes the image width and the height stays the current preferred height.
            // Once set, this explicit size is what JComponent.getPreferredSize returns instead of
            // the fixed 16x20 below; for example, a 12-pixel image makes it 12x20.
            merged_size.setSize(ico.getWidth(null), sdm.getPreferredSize().getHeight()); // Setting Width and Height for Split Drop Down Menu
            sdm.setPreferredSize(merged_size);    //Setting remaining component area with new Arrow icon size


            if ( ico != null ) {
                // The image keeps its own width but is stretched to the component's full height.
                graphics.drawImage( ico, 0, 0, ico.getWidth( null ), sdm.getHeight(), null );
            }
        }
		super.paint( graphics, jComponent );
	}

    public Dimension getPreferredSize( JComponent component ) {
        return new Dimension(16, 20);
    }
}
