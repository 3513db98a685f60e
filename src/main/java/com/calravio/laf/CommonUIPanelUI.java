/*
 * Paints panels for the CommonUI look and feel, and paint picks a treatment by the kind of
 * component: grid column headers, panels whose class name ends in GradientPanel, easy filter
 * widgets, shifted labels, widget panels with dividers, group labels and search panels. For most
 * kinds, the component's WebtopUIType selects between Homepage color property IDs and CommonUI
 * ones, and fillColor and paintGradient do the fills. getPreferredSize installs a search panel's
 * shadow border the first time it is asked. paint reads the result that recursiveTabParentSearch
 * leaves in the m_parentCont field.
 */
package com.calravio.laf;

import com.calravio.webtop.client.CommonUITableLayout;
import com.calravio.webtop.client.TableLayout;
import com.calravio.webtop.client.dragndrop.DropSpot;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.Line;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroupLabel;
import com.calravio.webtop.client.widgets.XTab;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.ComponentUI;

public class CommonUIPanelUI extends SSAPanelUI
{
    /**
     * Read once when the class loads, so later changes to this color property are not seen; fills
     * Homepage panels and search panels before super.paint.
     */
    private static final Color HOMEPAGEUI_XTAB_BACKGROUND_COLOR =
        CommonUILookAndFeel.getColorProperty("Homepage.XTabPanelBackground");

    /**
     * Keys for CommonUILookAndFeel.getColorProperty; the HOMEPAGEUI ones apply when the
     * component's WebtopUIType is HomepageUI, the COMMONUI ones otherwise.
     */
    private static final String COMMONUI_GRIDHEADER_MOUSEOVER_COLOR_ID = "inforSmokeGray";
    private static final String COMMONUI_GRIDHEADER_COLOR_ID = "ashGray";
    private static final String HOMEPAGEUI_GRIDHEADER_MOUSEOVER_COLOR_ID = "Homepage.GridHeaderMouseOver";
    private static final String HOMEPAGEUI_GRIDHEADER_COLOR_ID = "Homepage.GridHeader";

    private static final String COMMONUI_GRADIENT_TOP_COLOR_ID = "offWhite";
    private static final String COMMONUI_GRADIENT_BOTTOM_COLOR_ID = "almostWhite";
    private static final String HOMEPAGEUI_GRADIENT_TOP_COLOR_ID = "Homepage.GradientTop";
    private static final String HOMEPAGEUI_GRADIENT_BOTTOM_COLOR_ID = "Homepage.GradientBottom";

    /**
     * Shifted labels outside Homepage use these fixed colors instead of property lookups.
     */
    private static final Color COMMONUI_SHIFTEDLABEL_TOP_COLOR = new Color(44, 120, 186);
    private static final Color COMMONUI_SHIFTEDLABEL_BOTTOM_COLOR = new Color(91, 157, 217);
    private static final String HOMEPAGEUI_SHIFTEDLABEL_TOP_COLOR_ID = "Homepage.ShiftedLabelTop";
    private static final String HOMEPAGEUI_SHIFTEDLABEL_BOTTOM_COLOR_ID = "Homepage.ShiftedLabelBottom";

    private static final String HOMEPAGEUI_GRID_GRADIENT_TOP_ID = "Homepage.GridGradientTop";
    private static final String HOMEPAGEUI_GRID_GRADIENT_BOTTOM_ID = "Homepage.GridGradientBottom";

    private static final String COMMONUI_DIVIDER_COLOR_ID = "ashGray";
    private static final String HOMEPAGEUI_DIVIDER_COLOR_ID = "Homepage.Divider";

   /**
    * Holds the result of recursiveTabParentSearch; paint sets it to null before each search and
    * reads it right after.
    */
   private Container m_parentCont = null;

	/**
	 * Returns a new instance per call, so each panel built this way has its own m_parentCont.
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new CommonUIPanelUI();
	}

    /**
     * The CompoundBorder check makes this run once per search panel: after setBorder the border is
     * compound and later calls go straight to super, and a search panel that already had some
     * other CompoundBorder is left unchanged. The border and background are in place before
     * super.getPreferredSize runs.
     */
    public Dimension getPreferredSize(JComponent c) {
        // Apply SearchPanel Preferences
        if ("SearchPanel".equals(c.getName()) && !(c.getBorder() instanceof CompoundBorder)) {

            // Draws a shadow frame from image pieces found through the component's icon path
            // hierarchy, sized to match getBorderInsets: 9 top, 5 on each side, 2 bottom. For w =
            // 200 and h = 100 the top centre spans x+5 to x+195, the sides start at y+9 and run 89
            // pixels (h - 11), and the bottom corners sit at y+98.
            Border searchPanelBorder = new Border() {
                public void paintBorder(Component component, Graphics g, int x, int y, int w, int h) {
                    String[] iconPathHierarchy = WebtopUIType.getTypeOf(component).getIconPathHierarchy();
                    Image tempImage;
                    // Top
                    tempImage = ResourceFactory.seekIcon("bkgd-shadow_top-lft.png", component, iconPathHierarchy).getImage();
                    g.drawImage(tempImage, x, y, 5, 9, null);
                    tempImage = ResourceFactory.seekIcon("bkgd-shadow_top-ctr.png", component, iconPathHierarchy).getImage();
                    g.drawImage(tempImage, x+5, y, w-10, 9, null);
                    tempImage = ResourceFactory.seekIcon("bkgd-shadow_top-rt.png", component, iconPathHierarchy).getImage();
                    g.drawImage(tempImage, x+w-5, y, 5, 9, null);

                    // Sides
                    tempImage = ResourceFactory.seekIcon("bkgd-shadow_lft.png", component, iconPathHierarchy).getImage();
                    g.drawImage(tempImage, x, y+9, 5, h-11, null);
                    tempImage = ResourceFactory.seekIcon("bkgd-shadow_rt.png", component, iconPathHierarchy).getImage();
                    g.drawImage(tempImage, x+w-5, y+9, 5, h-11, null);

                    // Bottom
                    tempImage = ResourceFactory.seekIcon("bkgd-shadow_btm-lft.png", component, iconPathHierarchy).getImage();
                    g.drawImage(tempImage, x, y+h-2, 5, 2, null);
                    tempImage = ResourceFactory.seekIcon("bkgd-shadow_btm-rt.png", component, iconPathHierarchy).getImage();
                    g.drawImage(tempImage, x+w-5, y+h-2, 5, 2, null);
                }

                public boolean isBorderOpaque() { return true; }

                public Insets getBorderInsets(Component component) {
                    return new Insets(9, 5, 2, 5);
                }
            };

            // White outer margin around the shadow border
            CompoundBorder border = new CompoundBorder(
                    new MatteBorder(0, 20, 16, 20, Color.WHITE),
                    searchPanelBorder
            );
            // With the white matte outside the shadow border, the total insets become 9 top, 25
            // left, 18 bottom and 25 right.
            c.setBorder(border);
            c.setBackground(new Color(213, 229, 229));
        }
        return super.getPreferredSize(c);
    }

	public void paint(Graphics g, JComponent c)
	{
        // Branches are tested in order and the first match wins; the column header branch also
        // needs the active look and feel to be CommonUILookAndFeel, otherwise a header falls
        // through to the later tests.
        WebtopUIType webtopUIType = WebtopUIType.getTypeOf(c);

        if( UIManager.getLookAndFeel() instanceof CommonUILookAndFeel &&
            c instanceof XGrid.ColumnHeader )
        {
               Color color = null;
               XGrid.ColumnHeader header = (XGrid.ColumnHeader)c;
               // Homepage headers and other headers use different property IDs but the same rule
               // for choosing the hover color.
               if( webtopUIType == WebtopUIType.HomepageUI ){
                  // do not highlight header cells without a column
                   if (header.isMouseOver() && header.hasColumn())
                   {
                      color = CommonUILookAndFeel.getColorProperty(HOMEPAGEUI_GRIDHEADER_MOUSEOVER_COLOR_ID);
                   } else {
                      color = CommonUILookAndFeel.getColorProperty(HOMEPAGEUI_GRIDHEADER_COLOR_ID);
                   }
               } else {
                  if(header.isMouseOver() && header.hasColumn()) {
                      color = CommonUILookAndFeel.getColorProperty(COMMONUI_GRIDHEADER_MOUSEOVER_COLOR_ID);
                  } else {
                      color = CommonUILookAndFeel.getColorProperty(COMMONUI_GRIDHEADER_COLOR_ID);
                  }
               }

               Graphics2D g2d = (Graphics2D)g;
               Paint oldPaint = g2d.getPaint();
               Dimension size = c.getSize();
               Insets insets = c.getInsets();
               int width = size.width;
               int height = size.height;
               // Both ends carry the same color, so the gradient fills a solid color; the
               // rectangle starts at the insets with the full width and height, the old paint is
               // restored, and this branch never calls super.paint.
               GradientPaint gp = new GradientPaint(width/2, height,
			   									    color,
		                                            width/2, insets.top,
			                                        color);
			   g2d.setPaint(gp);
		       g.fillRect(insets.left, insets.top, width, height);
		       g2d.setPaint(oldPaint);


			} else if (c.getClass().getName().endsWith("GradientPanel")) {
            // Any class whose name ends in GradientPanel matches; the gradient goes over super's
            // output only when hasButtons finds a child that is not a DropSpot.
            super.paint(g, c);
            if ( hasButtons(c)) {
                if( webtopUIType == WebtopUIType.HomepageUI ){
                    paintGradient(g,
                            c,
                            CommonUILookAndFeel.getColorProperty(HOMEPAGEUI_GRADIENT_BOTTOM_COLOR_ID),
                            CommonUILookAndFeel.getColorProperty(HOMEPAGEUI_GRADIENT_TOP_COLOR_ID), false
                    );
                } else {
                    paintGradient(g,
                            c,
                            CommonUILookAndFeel.getColorProperty(COMMONUI_GRADIENT_BOTTOM_COLOR_ID),
                            CommonUILookAndFeel.getColorProperty(COMMONUI_GRADIENT_TOP_COLOR_ID), false
                    );
                }
            }
        } else if (c instanceof XGrid.CommonUIEasyFilterWidget) {
			super.paint(g, c);
			// The filter row image is stretched to the widget's full size and drawn after
			// super.paint, over what super drew.
			Image bgFilterRow = ResourceFactory.makeIcon(webtopUIType.getIconPath() + "bg_filterRow_1x28.png").getImage();
            g.drawImage(bgFilterRow, 0, 0, c.getWidth(), c.getHeight(), null);
        } else if(c instanceof TableLayout.ShiftedLabel) {
			super.paint(g, c);
            // bypassInsets is true here, so the gradient covers the label from 0,0 whatever its
            // insets are.
            if( webtopUIType == WebtopUIType.HomepageUI ) {
               paintGradient(g, c,
                        CommonUILookAndFeel.getColorProperty(HOMEPAGEUI_SHIFTEDLABEL_BOTTOM_COLOR_ID),
                        CommonUILookAndFeel.getColorProperty(HOMEPAGEUI_SHIFTEDLABEL_TOP_COLOR_ID), true
                );
            } else {
               paintGradient(g, c, COMMONUI_SHIFTEDLABEL_BOTTOM_COLOR, COMMONUI_SHIFTEDLABEL_TOP_COLOR, true);
            }
        } else if (c instanceof TableLayout.WidgetPanel) {
            super.paint(g, c);
            // Dividers come only from a CommonUITableLayout; each Line it returns is drawn in the
            // divider color after super.paint, and the original color is put back.
            if(c.getLayout() instanceof CommonUITableLayout){
                CommonUITableLayout utl = (CommonUITableLayout)c.getLayout();
                List<Line> lines = utl.getDividers(c);
       			Color originalColor = g.getColor();
       			if( webtopUIType == WebtopUIType.HomepageUI ) {
                                  g.setColor(CommonUILookAndFeel.getColorProperty(HOMEPAGEUI_DIVIDER_COLOR_ID));
       			} else {
                                  g.setColor(CommonUILookAndFeel.getColorProperty(COMMONUI_DIVIDER_COLOR_ID));
       			}
                for ( Line l : lines){
    			   g.drawLine(l.getPoint1().x, l.getPoint1().y, l.getPoint2().x, l.getPoint2().y);
                }
                g.setColor(originalColor);
            }
        } else if(c instanceof XGroupLabel) {
         Dimension size = c.getSize();
         // Clears the previous result, then searches upward from the parent; when no XTab or
         // TabPage ancestor exists the search ends at null and the direct parent's background is
         // used. Filling first lets super.paint draw the label on top.
         m_parentCont = null;
         recursiveTabParentSearch(c.getParent());
         if( null != m_parentCont ){
            g.setColor(m_parentCont.getBackground());
         } else {
            g.setColor(c.getParent().getBackground());
         }
         Insets insets = c.getInsets();
         int x = insets.left;
         int y = insets.top;
         int width = size.width;
         int height = size.height;
         g.fillRect(x, y, width, height);
         super.paint(g, c);
       } else if ("SearchPanel".equals(c.getName())) {
			// Only Homepage search panels get the background fill; others go straight to
			// super.paint.
			if( webtopUIType == WebtopUIType.HomepageUI ) {
                fillColor(g, c, HOMEPAGEUI_XTAB_BACKGROUND_COLOR);
      		}
            super.paint(g, c);
            // need to call super.paint after fillColor
        } else {
			// Default case, with the same Homepage fill before the normal painting.
			if( webtopUIType == WebtopUIType.HomepageUI ) {
                fillColor(g, c, HOMEPAGEUI_XTAB_BACKGROUND_COLOR);
			}
		    super.paint(g, c);// need to call super.paint after fillColor
		}
	}

	/**
	 * Fills from the insets' top-left corner with the full component size and leaves the graphics
	 * color set to the given color.
	 */
	private void fillColor(Graphics g, JComponent c, Color color){
        Dimension size = c.getSize();
        Insets insets = c.getInsets();
        int x = insets.left;
        int y = insets.top;
        int width = size.width;
        int height = size.height;
        g.setColor(color);
        g.fillRect(x, y, width, height);
	}

    /**
     * Vertical gradient with color1 at the bottom edge (y = height) and color2 at the start row,
     * for example y = 3 when the top inset is 3 and bypassInsets is false, so callers pass the
     * bottom color first. The Graphics2D paint stays set to this gradient afterwards.
     */
    private void paintGradient(Graphics g, JComponent c, Color color1, Color color2, boolean bypassInsets){
        Graphics2D g2d = (Graphics2D)g;
        Dimension size = c.getSize();
        Insets insets = c.getInsets();
        int width = size.width;
        int height = size.height;
        int x = bypassInsets ? 0 : insets.left;
        int y = bypassInsets ? 0 : insets.top;
        GradientPaint gp = new GradientPaint(width/2, height, color1, width/2, y, color2);
        g2d.setPaint(gp);
        g.fillRect(x, y, width, height);
    }

   /**
    * Walks up the parent chain until it reaches an XTab.TabPage, an XTab or null, and stores where
    * it stopped in m_parentCont instead of returning it.
    */
   private void recursiveTabParentSearch(Container c){
      if ( null == c // Master Page or nothing else found!
            || c instanceof XTab.TabPage // found in TabPage
            || c instanceof XTab ) { // found in XTab
            m_parentCont = c;
      } else {
         recursiveTabParentSearch(c.getParent()); //recursive search
      }
   }

   /**
    * Expects c's first two children to be JPanels holding JComponents, or the casts throw. Returns
    * true as soon as either panel holds a child that is not a DropSpot: a left panel of only
    * DropSpots plus a right panel with one button gives true, two empty panels give false, and a c
    * that is not a JPanel gives false.
    */
   private boolean hasButtons(JComponent c){
       if( c instanceof JPanel ) {
           JPanel panelLeft = (JPanel)c.getComponent(0);
           JPanel panelRight = (JPanel)c.getComponent(1);

           int n = panelLeft.getComponentCount();
           if(n>0) {
               for(int i=0; i<n; i++) {
                   JComponent comp = (JComponent)panelLeft.getComponent(i);
                   if( !(comp instanceof DropSpot) ){
                       return true;
                   }
               }
           }

           n = panelRight.getComponentCount();
           if(n>0) {
               for(int i=0; i<n; i++) {
                   JComponent comp = (JComponent)panelRight.getComponent(i);
                   if( !(comp instanceof DropSpot) ){
                       return true;
                   }
               }
           }

       }
       return false;
   }
}
