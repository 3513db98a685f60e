package com.calravio.laf;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.plaf.basic.BasicDockableFrameTitlePane;
import com.jidesoft.plaf.basic.BasicDockableFrameUI;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Workbook;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.WebtopFinder;
import com.calravio.webtop.util.StringUtil;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
    * DockableFrameUI implementation for the look and feel. The title pane colors
    *	are looked up in the look and feel properties under the color name passed
    *	in as "a_colorName".
    * <br>With "m_useGradient = true" passed into the constructor the title pane is
    *	painted with a vertical gradient; otherwise it is painted with a flat color.
**/
public class DockableFrameUI extends BasicDockableFrameUI {

	private static final int TITLEPANE_HEIGHT = 26;
    private final String m_mainColorName;
    private final DockableFrame m_frame;
    private boolean m_useGradient = false;
    private boolean m_fromHere=false;
    private DockableFrameTitlePane m_titlePane;
    private boolean m_alternative = false;
    protected Framework m_framework;

	/**
	 * Inner class representing the northern or titlepane. It keeps using the
	 * original editable window structure in JIDE.
	 */
	private class DockableFrameTitlePane extends BasicDockableFrameTitlePane {

        private final String m_mainColorName;
        private final boolean m_useGradient;

		DockableFrameTitlePane(DockableFrame a_frame, String a_mainColorName, boolean a_useGradient) {
			super(a_frame);
            m_mainColorName = a_mainColorName;
            m_useGradient = a_useGradient;
		}


        /**
         * The flag is read at paint time, so a later setAlternative call takes effect on the next
         * repaint.
         */
        protected void paintTitleBackground(Graphics g) {
        	DockableFrameUI.paintTitleBackground( g, m_frame, null, m_alternative, m_mainColorName, m_useGradient);
        }


        protected void paintBorder(Graphics g)
        {
            super.paintBorder(g);

            // Draws a 5-pixel strip in the ".top" color across the frame's full width, over what
            // super.paintBorder drew.
            Color c = SSALookAndFeel.getColorProperty(m_mainColorName + ".top");
            g.setColor(c);
            int width = m_frame.getWidth();
            int height = 5;
            g.fillRect(0,0,width,height);
        }

        /**
         * Paints the title pane, setting the button tooltips first while
         * the framework has not been found yet.
         */
        public void paintComponent(Graphics g) {
			// Add icon and button tooltips.
            if(m_framework == null)
                setTooltips();

            super.paintComponent(g);
        }

		protected void setTooltips() {
			Webtop webtop = WebtopFinder.find(m_frame);
            if (webtop != null) {
                m_framework = webtop.getFramework();
                if ( m_framework != null )
                {
                    String closeTooltip = m_framework.getResource("WINDOW_TOOLTIP.close");
                    String maxTooltip = m_framework.getResource("WINDOW_TOOLTIP.max");
                    String toggleTooltip = m_framework.getResource("WINDOW_TOOLTIP.toggle");
                    // A tooltip is only set on a visible button when the framework has a resource
                    // for it.
                    if ( (_closeButton.isVisible()) && (closeTooltip!=null) )
                    {
                    	_closeButton.setToolTipText(closeTooltip);
                    }
                    if ( (_maximizeButton.isVisible()) && (maxTooltip!=null) )
                    {
                    	_maximizeButton.setToolTipText(maxTooltip);
                    }
                    if ( (_autohideButton.isVisible()) && (toggleTooltip!=null) )
                    {
                    	_autohideButton.setToolTipText(toggleTooltip);
                    }
                }
            }
		}
	}


	/**
	 * Public constructor for DockableFrameUI.
	 *
	 * @param a_frame A dockable frame component passed into the constructor.
	 */
	public DockableFrameUI(DockableFrame a_frame, String a_colorName, boolean a_useGradient) {
		super(a_frame);
		m_mainColorName = a_colorName;
		m_frame = a_frame;
		m_useGradient = a_useGradient;
		// Listen for changes to the title, so we can change the title to ALL CAPS
		m_frame.addPropertyChangeListener( "title", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt) {
                    // m_fromHere blocks recursion, since setTitle fires this same "title" event
                    // again. Upper-casing only happens while InforLookAndFeel is active.
                    if ((m_frame!=null) && (UIManager.getLookAndFeel() instanceof InforLookAndFeel) && (!m_fromHere))
                    {
                        m_fromHere = true;
            			// Throws if the title is set to null.
            			m_frame.setTitle(m_frame.getTitle().toUpperCase());
                        m_fromHere = false;
                    }
			}
		}
		);
	}

	public void setAlternative(boolean a_alt) {
		m_alternative = a_alt;
	}

	/**
	 * Static factory method to create the UI object for the passed in component.
	 *
	 * @param comp The passed in component.
	 * @return An UI object using the passed in color.
	 */
	public static ComponentUI createUI(JComponent comp, String a_colorName, boolean a_useGradient) {
		return new DockableFrameUI((DockableFrame) comp, a_colorName, a_useGradient);
	}

	/**
	 * Static factory method to create the UI object for the passed in component.
	 * Uses the frame type of Workbook.Frame to pick the color name.
	 *
	 * @param comp The passed in component.
	 * @return An UI object using the used type of the passed in color.
	 */
	public static ComponentUI createUI(JComponent comp) {
		String colorName = "Blue";
		boolean useGradient = false;
		// Frames that are not Workbook.Frame get "Blue" with a flat fill. Workbook frames take
		// their color name from the frame type and also set the gradient flag.
		if( comp instanceof Workbook.Frame ) {
			colorName = retrieveColorName( ((Workbook.Frame)comp).getFrameType() );
			useGradient = ((Workbook.Frame)comp).frameHasGradient();
		}
		return createUI(comp, colorName, useGradient);
	}

	/**
	 * Retrieves the color id from the frame type, passing "default.FrameColor"
	 * as the default.
	 *
	 * @param a_type The constant associated with the frame type.
	 * @return The color name relative to the Plaf the colors come from.
	 */
	private static String retrieveColorName( String a_type ) {
		String type = a_type;
		// An empty or null type falls back to "default", so the id becomes "default.FrameColor".
		if(StringUtil.isEmpty(type) ) {
			type = "default";
		}

		String id = type+".FrameColor";
		String defaultId = "default.FrameColor";
		// If the type-specific id has no property, the property under "default.FrameColor" is used
		// instead.
		String colorName = SSALookAndFeel.getProperty( id, defaultId );
		return colorName;
	}

	/**
	 * Creates the titlepane.
	 * Initialize a default titlepane if one does not already exist, otherwise uses the already in place one.
	 */
	protected JComponent createNorthPane(DockableFrame dockableframe) {
		// The title pane is built once and then reused, so the color name and gradient flag it got
		// at creation stay fixed for this UI.
		if(m_titlePane == null) {
			m_titlePane = new DockableFrameTitlePane(dockableframe, m_mainColorName, m_useGradient);
		}
		return m_titlePane;
	}

	public String getMainColorName() {
		return m_mainColorName;
	}



    /**
     * Returns the look and feel's middle color for the color name used by this UI.
     * @return the middle color.
     */
    public Color getMiddleColor() {
        return SSALookAndFeel.getColorProperty(m_mainColorName + ".middle");
    }


    /**
     * Returns the look and feel's bottom color for the color name used by this UI.
     * @return the bottom color.
     */
    public Color getBottomColor() {
        return SSALookAndFeel.getColorProperty(m_mainColorName + ".bottom");
    }


    /**
     * Returns the look and feel's top color for the color name used by this UI.
     * @return the top color.
     */
    public Color getTopColor() {
        return SSALookAndFeel.getColorProperty(m_mainColorName + ".top");
    }

    /**
     * Paints the title pane background, either as a vertical gradient or as a
     * flat color, followed by a bottom line.
     * */
    protected static void paintTitleBackground(Graphics g, DockableFrame a_frame, JInternalFrame a_InternalFrame,
    						boolean isAlternative, String a_colorName, boolean useGradient) {
    	// Either a_frame or a_InternalFrame must be non-null; a_frame is used when both are given.
    	Graphics2D g2d = (Graphics2D )g;
    	
        String colorName = a_colorName;
        if (StringUtil.isEmpty(colorName)) {
            colorName = retrieveColorName("default");
        }
        Color middleColor = SSALookAndFeel.getColorProperty(colorName + ".middle");
        Color bottomColor = SSALookAndFeel.getColorProperty(colorName + ".bottom");
        Color startGrad = SSALookAndFeel.getColorProperty(colorName + ".gradStart");
        Color endGrad = SSALookAndFeel.getColorProperty(colorName + ".gradEnd");
        
		int width;
		// DockableFrame or JInternalFrame
		if(a_frame != null) {
			width = a_frame.getWidth();
		}
		else {
			width = a_InternalFrame.getWidth();
		}
		if(useGradient) {
			// The gradient runs from gradStart at y 0 to gradEnd at y 26, and x stays fixed, so it
			// changes only vertically.
			GradientPaint gp = new GradientPaint(width / 2, TITLEPANE_HEIGHT, endGrad, width / 2, 0, startGrad);
			g2d.setPaint(gp);
			g.fillRect(0, 0, width, TITLEPANE_HEIGHT);
			g2d.setPaint(bottomColor);
			// The bottom line is drawn at y 26, one pixel below the filled band, which covers rows
			// 0 to 25.
			g2d.drawLine(0, TITLEPANE_HEIGHT, width, TITLEPANE_HEIGHT);
		}
		else {
			g.setColor(middleColor);
			g.fillRect(0, 0, width, TITLEPANE_HEIGHT);

			g.setColor(bottomColor);
			g.drawLine(0, TITLEPANE_HEIGHT, width, TITLEPANE_HEIGHT);
		}
    }

}
