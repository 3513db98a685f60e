package com.calravio.laf.ux3;

import com.calravio.laf.SSAPanelUI;
import com.calravio.laf.WebtopUIType;
import com.calravio.webtop.client.TableLayout;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroupLabel;
import com.calravio.webtop.client.widgets.XTab;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * The object that paints all subordinate components on the screen.
 */
public class Ux3PanelUI extends SSAPanelUI 
{

  /**
   * Read once when the class loads, so a later change to this color property is not picked up.
   */
  private static final Color HOMEPAGEUI_XTAB_BACKGROUND_COLOR = Ux3LookAndFeel.getColorProperty("Homepage.XTabPanelBackground");
  /**
   * Per-panel scratch state set by recursiveTabParentSearch. It is valid only during one paint of
   * an XGroupLabel.
   */
  private Container m_parentCont=null;
  /**
   * Creates the UI for a given panel.
   * 
   * @param c Panel to render
   * @return Panel UI
   */
  public static ComponentUI createUI(JComponent c) 
  {
    return new Ux3PanelUI();
  }

  /**
   * Retrieves the specified width/height of this panel
   * 
   * @param c Panel
   * @return Specified width/height of the panel
   */
  public Dimension getPreferredSize(JComponent c) 
  {
    return super.getPreferredSize(c);
  }

  /**
   * Paints the specified panel
   * 
   * @param g Graphics
   * @param c Component to render
   */
  public void paint(Graphics g, JComponent c) 
  {
    Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    
    // Branches are tested in order, so a component matching several types is painted by the first
    // match.
    WebtopUIType webtopUIType = WebtopUIType.getTypeOf(c);
    
    if (c instanceof XGrid.RepaintingClass) 
    {
    	Color color = null; 
        XGrid.RepaintingClass sgrid = (XGrid.RepaintingClass) c;
    	if (sgrid.isMouseOver() && sgrid.isRepaintEnabled()) 
    	{
    		color = Ux3LookAndFeel.getColorProperty("GridHeader.mouseOver");
    	} else 
    	{
    		color = Ux3LookAndFeel.getColorProperty("GridHeader.backgroundColor");
    	}
    	g.setColor(color);
    	g.fillRect(0, 0, c.getWidth(), c.getHeight());
    }
    else if (c.getClass().getName().endsWith("GradientPanel")) 
    {
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, c.getWidth(), c.getHeight());
	}
    else if (c instanceof TableLayout.ShiftedLabel) 
    {
    	//Draw the bottom line of the banner (title)
    	g.setColor(Ux3LookAndFeel.getColorProperty("normal"));
    	// For a width of 200 the line spans x 10 to 190 left-to-right, and x 0 to 190 otherwise.
    	if (c.getComponentOrientation().isLeftToRight())
    	{
    		g.drawLine(10, c.getHeight() - 1, c.getWidth() - 10, c.getHeight() - 1);
    	}
    	else
    	{
    		g.drawLine(0, c.getHeight() - 1, c.getWidth() - 10, c.getHeight() - 1);
    	}
    }
    else if (c instanceof TableLayout.WidgetPanel)
     {
        // Neither a background nor super.paint is drawn for this panel.
        ;// do NOT paint
    }
    else if (c instanceof com.calravio.webtop.client.widgets.XGroupLabel) 
    {
    	Dimension size = c.getSize();
    	// Reset before each search so a result from an earlier paint is never reused.
    	m_parentCont= null;
    	recursiveTabParentSearch(c.getParent());
    	if(null != m_parentCont)
    	{
    	       g.setColor(m_parentCont.getBackground());
    	}
    	else
    	{
    		// With no enclosing tab, the label uses its direct parent's background.
    		g.setColor(c.getParent().getBackground());
    	}
    	Insets insets = c.getInsets();
    	int w = size.width;
    	int h = size.height;
    	g.fillRect(insets.left, insets.top, w, h);
    	super.paint(g,c);

    }

    else
    { 
    	//Render background for XTabs made of HomepageUI here
    	if( webtopUIType == WebtopUIType.HomepageUI )
    	{
    		// HomepageUI panels get their background fill first, then normal painting on top.
    		fillColor(g,c,HOMEPAGEUI_XTAB_BACKGROUND_COLOR);
    	}
    	
    	super.paint(g, c);
    }
    
  }
  /**
   * The logic for filling in the background color of the Component with the given color.
   * @param g
   * @param c
   * @param color
   */
  private void fillColor(Graphics g, JComponent c, Color color)
  {
  	Dimension size = c.getSize();
  	Insets insets = c.getInsets();
  	int w = size.width;
  	int h = size.height;
  	g.setColor(color);
  	g.fillRect(insets.left, insets.top, w, h);
  }
  private void recursiveTabParentSearch(Container c)
  {
	// Stops at the first XTab or TabPage ancestor. Reaching the top of the hierarchy leaves the
	// result null.
	if(null==c || c instanceof XTab.TabPage||c instanceof XTab )
	{
		   m_parentCont=c;
	}
	else
	{
	    	recursiveTabParentSearch(c.getParent());
	}
   }

}
