/*
 * Draws image-skinned tabs 24 pixels high with no tab borders, plus a single rule under the tab
 * row, and supplies arrow buttons for scrolling tab layouts. paint stores the component before
 * delegating, and paintContentBorder later reads it for the rule's width, so the content border
 * can only be drawn after paint has run. Text colour and tab background each depend on whether a
 * tab is selected, enabled or under the pointer. A static helper finds a component's nearest
 * DockableFrame ancestor.
 */
package com.calravio.laf.ux3;

import com.jidesoft.docking.DockableFrame;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import sun.swing.SwingUtilities2;

public class Ux3TabbedPaneUI  extends BasicTabbedPaneUI {
	private JComponent	m_component;
	
   private class ScrollButton extends JButton implements UIResource
   {
      public ScrollButton (int direction)
      {
         super();

			this.setRolloverEnabled(true);
			this.setText("");
         this.setFocusable(false);
			
			// EAST or the value 2 gets the right-arrow images, and every other direction gets the
			// left-arrow set. Both sets share one disabled image.
			if (direction ==EAST || direction==2)  {
			   this.setIcon(ResourceFactory.makeIcon("laf/ux3/icons/arrowright.png"));
			   this.setRolloverIcon(ResourceFactory.makeIcon("laf/ux3/icons/arrowright_hover.png"));
			   this.setPressedIcon(ResourceFactory.makeIcon("laf/ux3/icons/arrowright_hover.png"));
			   this.setDisabledIcon(ResourceFactory.makeIcon("laf/ux3/icons/cb_disabled.png"));

			}
			else {
			   this.setIcon(ResourceFactory.makeIcon("laf/ux3/icons/arrowleft.png"));
			   this.setRolloverIcon(ResourceFactory.makeIcon("laf/ux3/icons/arrowleft_hover.png"));
			   this.setPressedIcon(ResourceFactory.makeIcon("laf/ux3/icons/arrowleft_hover.png"));
			   this.setDisabledIcon(ResourceFactory.makeIcon("laf/ux3/icons/cb_disabled.png"));

			}
      }
   }
	  public static ComponentUI createUI (JComponent c)
	   {
	      return new Ux3TabbedPaneUI();
	   }

   protected void installDefaults()
   {
      super.installDefaults();

      // focus is the focus-indicator colour field inherited from the basic tabbed pane UI.
      focus = Color.WHITE;
   }

	  public void installUI(JComponent c) {
	   	  super.installUI(c);
	   }
	
   public void uninstallUI(JComponent c) {
  	     super.uninstallUI(c);
   }
    
    public JButton createScrollButton (int direction) {
   	    JButton button=new ScrollButton(direction);
	    	return button;
	    	  
    }
   @Override
   public void paint(Graphics g, JComponent c) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Kept for paintContentBorder, whose parameters give no component. It stays null until the
        // first paint.
        m_component = c;
        super.paint(g, c);         
   }
   @Override
	  protected void paintText(Graphics g, int tabPlacement, 
				   Font font, FontMetrics metrics, int tabIndex, 
				   String title, Rectangle textRect, boolean isSelected) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
     	   // Every branch moves the text to y = 4 in the pane's coordinates, overwriting the
     	   // caller's rectangle. The baseline is therefore 4 plus the font ascent: with an ascent
     	   // of 12 it lands at 16 inside the 24-pixel tab.
     	   if(isSelected){
     	   	g.setColor(Color.WHITE);
     	   	textRect.y = 4;
     	   }
     	   else if(tabPane.isEnabledAt(tabIndex)){
     	   	g.setColor(new Color(102,102,102));
           textRect.y = 4;        		
     	   }
     	   else{
     	   	g.setColor(new Color(170,170,170));
           textRect.y = 4;		
     	   }
     	   
           // A mnemonic index of -1 means no character is underlined.
           SwingUtilities2.drawStringUnderlineCharAt(
             tabPane, g, title, -1, textRect.x, textRect.y + metrics.getAscent());        	
     }
     @Override
     protected void paintContentBorder (Graphics g, int tabPlacement, int selectedIndex) {
         g.setColor (Ux3LookAndFeel.getColorProperty("normal"));
         // The rule sits at y = 24, the bottom of the fixed-height tab row, and spans the full
         // component width. No other part of the content border is drawn.
         g.drawLine (0, 24, m_component.getWidth(), 24);
     }
    @Override
     protected void paintTabArea (Graphics g, int tabPlacement, int selectedIndex) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        super.paintTabArea(g, tabPlacement, selectedIndex);
    }

      
    /**
     * Climbs the parent chain starting from the component's parent. Returns the first
     * DockableFrame found, or null when no ancestor is one.
     */
    public static DockableFrame getDockableFrameParent(JComponent a_component) {
        Container parent = a_component.getParent();
        while (parent != null && !(parent instanceof DockableFrame)) {
            parent = parent.getParent();
        }
        if (parent instanceof DockableFrame) {
            return (DockableFrame) parent;
        }
        return null;
    }
  @Override
     protected void paintTabBackground(
			 Graphics g, 
			 int 		tabPlacement, 
			 int 		tabIndex, 
			 int 		x, 
			 int 		y, 
			 int 		w, 
			 int 		h, 
			 boolean 	isSelected) {
		
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
    	if (isSelected)		{							          			
            // Three pieces: the left image at x, the middle image stretched to w - 8 by 24 from x
            // + 4, and the right image at x + w - 4. For x = 10 and w = 80, the middle covers 14
            // to 86 and the right piece starts at 86.
            Image img = ResourceFactory.makeIcon("laf/ux3/icons/tab_selected_l.png").getImage();
            g.drawImage(img,x,y, null);

            img = ResourceFactory.makeIcon("laf/ux3/icons/tab_selected_m.png").getImage();
            g.drawImage(img,x+4,y,w-8,24,null);

            img = ResourceFactory.makeIcon("laf/ux3/icons/tab_selected_r.png").getImage();
            g.drawImage(img,x+w-4,y,null);    	
        }		
         else if (!tabPane.isEnabledAt(tabIndex)) {	
        	 g.setColor(Color.WHITE);
        	 g.fillRect(x, y, w, h);
         }
        else if (getRolloverTab() == tabIndex)		{
            // Same three-piece layout as the selected tab, using the hover images.
            Image img = ResourceFactory.makeIcon("laf/ux3/icons/tab_hover_l.png").getImage();
            g.drawImage(img,x,y, null);

            img = ResourceFactory.makeIcon("laf/ux3/icons/tab_hover_m.png").getImage();
            g.drawImage(img,x+4,y,w-8,24,null);

            img = ResourceFactory.makeIcon("laf/ux3/icons/tab_hover_r.png").getImage();
            g.drawImage(img,x+w-4,y,null);    	
        }			
        else		{
      	 g.setColor(Color.WHITE); 
      	 g.fillRect(x, y, w, h);

        }
    }

    @Override
    protected void paintTabBorder(
		Graphics g, 
		int 	 tabPlacement, 
		int 		 tabIndex, 
		int 		 x, 
		int 		 y, 
		int 		 w, 
		int 		 h, 
		boolean 	 isSelected) {
      // Do nothing
   }
    @Override
	protected Insets getTabAreaInsets(int tabPlacement) {
		// Zero tab-area and selected-pad insets keep tabs flush with the pane edge and stop the
		// selected tab from being enlarged.
		return new Insets(0,0,0,0);
	}
	@Override
   protected Insets getSelectedTabPadInsets(int tabPlacement) {
		return new Insets(0,0,0,0);
	}
	@Override
	protected Insets getTabInsets(int tabPlacement, int tabIndex) {
		return new Insets(0,10,0,10);  
	}	
	@Override
   protected int calculateMaxTabHeight(int tabPlacement) {
		// Every tab row is 24 pixels high regardless of font. This matches the 24 used by the
		// stretched background image and the content rule.
		return 24;
	} 
}
