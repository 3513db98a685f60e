/*
 * Installs the look for internal frames and picks borders by frame kind in the constructor. Popups
 * and the startup dialog get a white rounded outer border on the frame (with a black shadow for
 * startup) and a side-coloured inner border with rounded bottom corners on the content pane. All
 * other frames get a compound border that can paint side lines when collapsed to the title bar.
 * The same popup and startup flags are passed to the title pane it creates. On each paint, button
 * containers in popup content panes are recoloured to match the inner border.
 */
package com.calravio.laf;

import com.calravio.webtop.client.CommonUIButtonsContainer;
import com.calravio.webtop.client.Workbook;
import com.calravio.webtop.client.dialogs.CalendarDialog;
import com.calravio.webtop.client.dialogs.StartupDialog;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * This is the UI class for Commonui internal frames.
 */

@SuppressWarnings("serial")
public class CommonUIInternalFrameUI extends WebUIInternalFrameUI {

	/** widths defined to make a custom look */
	public static final int TOP_WIDTH = 0;
	public static final int LEFT_WIDTH = 0;
	public static final int BOTTOM_WIDTH = 0;
	public static final int RIGHT_WIDTH = 0;
	public static final int INNER_BORDER_WIDTH = 0;
	private static final int OUTSIDE_BORDER_THICK = 4;
	private static final int OUTSIDE_BORDER_ARC = 6;
	private static final int INSIDE_BORDER_THICK = 3;
	private static final int INSIDE_BORDER_ARC = 4;
	private static final int SHADOW_SIZE = 10;
	/**
	 * Left null for ordinary frames, whose borders are local to the constructor.
	 */
	private CustomRoundBorder outsideBorder;
	private BottomRoundCornersBorder insideBorder;

	public static ComponentUI createUI(JComponent c) {
		return new CommonUIInternalFrameUI((JInternalFrame) c);
	}

	protected void installDefaults() {
		super.installDefaults();
		// Frames are non-opaque so the desktop shows through the rounded corners.
		frame.setOpaque(false); // allows the rounded corners to show through
        // to the main desktop
	}

	public Dimension getPreferredSize(JComponent c) {
		Dimension dim = super.getPreferredSize(c);

		// extra height for internal popups that are not inside a dialog
		if (isInternalPopup(frame) && !isDialogDescendent(frame)) {

			int height = 30;

			if (c instanceof CalendarDialog) {
				height = SHADOW_SIZE;
			}
			dim.height += height;
		}
		return new Dimension(dim.width, dim.height);

	}

	public CommonUIInternalFrameUI(JInternalFrame frame) {
		super(frame);
        // Popups and startup dialog get special treatment
        if (isInternalPopup(frame) || isStartup(frame)) {
            outsideBorder = new CustomRoundBorder(OUTSIDE_BORDER_THICK, Color.WHITE, OUTSIDE_BORDER_ARC);
            if (isStartup(frame)) {
				// The startup dialog replaces the plain outer border with the variant carrying a
				// 10-pixel black shadow.
				outsideBorder = new CustomRoundBorder(OUTSIDE_BORDER_THICK, Color.WHITE, OUTSIDE_BORDER_ARC, true,
						SHADOW_SIZE, Color.BLACK);
			}
            insideBorder = new BottomRoundCornersBorder(INSIDE_BORDER_THICK, UIManager.getColor("Dialog.sideBorder"),
                    INSIDE_BORDER_ARC);
            // The frame is given the outer border and its content pane the inner one, so the two
            // are drawn at separate depths.
            frame.setBorder(outsideBorder);

            Container contentPane = frame.getContentPane();

            // assumes the content pane is a JComponent
            ((JComponent) contentPane).setBorder(insideBorder);

        }
        else {
            // This branch covers ordinary frames. The empty outer border adds no insets but paints
            // the side lines.
            final Color borderColor = Color.WHITE;

            LineBorder insideBorder = new LineBorder( borderColor, 0 );

            Border outsideBorder = new EmptyBorder( 0, 0, 0, 0 ) {
                public void paintBorder(Component a_c,  Graphics a_g, int a_x, int a_y, int a_w, int a_h) {
                    super.paintBorder(a_c, a_g, a_x, a_y, a_w, a_h);

                    if( a_c instanceof JInternalFrame ) {
                        JInternalFrame frame = (JInternalFrame)a_c;

                        if( frame.getUI() instanceof BasicInternalFrameUI ) {
                            BasicInternalFrameUI ui = (BasicInternalFrameUI)frame.getUI();
                            int titleHeight = ui.getNorthPane().getHeight();

                            // paint the side lines only when the frame is not taller than its title bar
                            if(a_h <= titleHeight + top + bottom + insideBorder.getThickness()) {
                                Color oldColor = a_g.getColor();
                                a_g.setColor(insideBorder.getLineColor());
                                // Draws one vertical line per pixel of the inner border's
                                // thickness, stepping inward from both the left and right insets,
                                // and restores the caller's colour afterwards.
                                for( int idx = 0; idx < insideBorder.getThickness(); idx++ ) {
                                    a_g.drawLine(a_x+left+idx, a_y+top, a_x+left+idx, a_y+a_h );
                                    a_g.drawLine(a_x+a_w-right-(idx+1), a_y+top, a_x+a_w-right-(idx+1), a_y+a_h );
                                }
                                a_g.setColor(oldColor);
                            }
                        }
                    }

                }
            };

            Border border = new CompoundBorder(outsideBorder,insideBorder);
            frame.setBorder(border);
		}
	}

	/**
	 * Passes the popup and startup flags, which the title pane stores as isInternalFrame and
	 * isStartupFrame.
	 */
	protected JComponent createNorthPane(JInternalFrame w) {
		return new CommonUIInternalFrameTitlePane(w, isInternalPopup(frame), isStartup(frame));
	}

	public void paint(Graphics g, JComponent c) {
        super.paint(g, c);

        // Only for internal popups and startup dialog
        if ((isInternalPopup(frame) && !isDialogDescendent(frame)) || isStartup(frame)) {

            Container contentPane = frame.getContentPane();
            int count = contentPane.getComponentCount();
            for (int i = 0; i < count; ++i) {
                if (contentPane.getComponent(i) instanceof CommonUIButtonsContainer) {
                    JPanel buttonPanel = (CommonUIButtonsContainer) contentPane.getComponent(i);
                    buttonPanel.setBackground(UIManager.getColor("Dialog.sideBorder"));
                }
            }
        }
    }

	/**
	 * Walks up from c's parent and tests the parent of each ancestor, so c's grandparent is the
	 * first component checked against Workbook.Dialog. It returns false when c is null, has no
	 * parent, or the chain ends first.
	 */
	private boolean isDialogDescendent(Component c) {

		if (c == null || c.getParent() == null) {
			return false;
		}

		for (Component ancestor = c.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
			if (ancestor.getParent() == null) {
				return false;
			}

			if (ancestor.getParent() instanceof Workbook.Dialog) {
				return true;
			}
		}

		return false;
	}

    /**
     * This class creates the inside border for Commonui dialogs. Only the
     * bottom corners of the border are rounded.
     */
    public class BottomRoundCornersBorder implements Border {

        protected Color borderColor;

        protected int borderThickness;

        protected int borderArc;
		
		/**
		 * Negative offset that starts the square part 5 pixels above y, placing its top edge above
		 * the border's area.
		 */
		private static final int GAP = -5;

		public BottomRoundCornersBorder(int a_innerThickness, Color a_outerColor,
                int a_arc) {
            borderColor = a_outerColor;
            borderThickness = a_innerThickness;
            borderArc = a_arc;
        }

		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
			// no inside border inside dialogs, except for the startup dialog
			if (CommonUIInternalFrameUI.this.isDialogDescendent(c) && !(c instanceof StartupDialog))
				return;

			Graphics2D g2 = (Graphics2D) g.create();
			
			int halfHeight = h / 2;
			g2.setColor(borderColor);
			
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);   
			
			
			// With h=90, the square part spans y-5 to y+55 and the rounded part spans y+44 to
			// y+88. Because they overlap, the outline is continuous down to the rounded bottom.
			Shape topPart = new Rectangle2D.Double(x + 1, y + GAP, w - borderThickness, h - h/3);
			Shape bottomPart = new RoundRectangle2D.Double(x + 1, y + halfHeight - 1, w - borderThickness, halfHeight - 1,
					borderArc * 2, borderArc * 2);

			Area areaOne = new Area(topPart);
			Area areaTwo = new Area(bottomPart);
			areaOne.add(areaTwo);
			g2.setStroke(new BasicStroke(borderThickness));
			g2.draw(areaOne);
		}

        /**
         * Creates a composite.
         * 
         * @param alpha
         *            Alpha ( 0 - 1 ).
         */
        protected AlphaComposite makeComposite(float alpha) {
            int type = AlphaComposite.SRC_OVER;
            return (AlphaComposite.getInstance(type, alpha));
        }

        /**
         * Constructs border insets.
         * 
         * @param c
         *            Component.
         * 
         * @return Insets for the top, left, bottom, right positions.
         */
        public Insets getBorderInsets(Component c) {
            // Insets equal the stroke thickness on all four sides, keeping content clear of the
            // drawn line.
            return (new Insets(borderThickness, borderThickness, borderThickness, borderThickness));
        }

        public boolean isBorderOpaque() {
            return (false);
        }

		}

	}
