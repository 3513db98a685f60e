/*
 * Supplies the custom title bar for internal frames, popups and the startup dialog. It sizes the
 * bar by frame kind and paints a shared background plus a bold title. The title is placed by
 * orientation, and the frame is widened when the title would not fit. A single Handler object
 * serves as both the layout manager and the property listener. Through it, button visibility
 * follows the frame's closable, maximizable and iconable flags, and the buttons are placed from
 * the right edge (left edge when right-to-left).
 */
package com.calravio.laf;

import com.calravio.webtop.client.Workbook;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JInternalFrame;

import sun.swing.SwingUtilities2;

@SuppressWarnings("serial")
public class CommonUIInternalFrameTitlePane extends WebUIInternalFrameTitlePane {

    private Handler handler;

    /**
     * Set only by the three-argument constructor, so the one-argument constructor leaves both
     * false and the pane behaves as a plain frame header. Both flags choose the height, the title
     * baseline and the close-button offset.
     */
    private boolean isInternalFrame;
    private boolean isStartupFrame;

    private static final int TEXT_MARGIN = 10;
    private static final int HEADER_TITLE_BASELINE = 8;
    private static final int DIALOG_TITLE_BASELINE = 10;
    private static final int TILE_FONT_SIZE = 12;

    public CommonUIInternalFrameTitlePane( JInternalFrame f ) {
        super( f );
        m_frame = f;
    }

    /**
     * CommonUIInternalFrameUI passes isInternalPopup and isStartup here. The close icon is swapped
     * after super has created the buttons.
     */
    public CommonUIInternalFrameTitlePane(JInternalFrame f, boolean a_isInternalFrame, boolean a_isStartupFrame)
    {
        super( f );
        m_frame = f;
        isInternalFrame = a_isInternalFrame;
        isStartupFrame = a_isStartupFrame;
        if (isInternalFrame || isStartupFrame) {
            // dialogs use their own close button image
            closeButton.setIcon(ResourceFactory.makeIcon("laf/icons/commonui/btn_so_close_enabled.png"));
        }
    }

    public boolean isUndockableFrame() {
        return (m_frame instanceof Workbook.UndockableFrame);
    }

    /**
     * Returns a zero size for undockable and internal frames whose webtop runs as a web part
     * applet, which hides the bar. Otherwise headers are 27 pixels high and dialogs are 30, all at
     * a preferred width of 300.
     */
    public Dimension getPreferredSize() {
        if (isUndockableFrame()) {
            Workbook.UndockableFrame f = (Workbook.UndockableFrame) m_frame;
            if (f.getFramework().getWebtop().isWebPartApplet())
                return new Dimension(0, 0);
            else
                return new Dimension(300, 27);
        }
        if (isInternalFrame) {
            // When isInternalFrame is true, m_frame must be a Workbook.InternalFrame or this cast
            // throws ClassCastException.
            Workbook.InternalFrame f = (Workbook.InternalFrame) m_frame;
            if (f.getFramework().getWebtop().isWebPartApplet())
                return new Dimension(0, 0);
            else
                return new Dimension(300, 30);
        }
        if (isStartupFrame) {
            return new Dimension(300, 30);
        }
        return new Dimension(300, 27);
    }

    public void paintComponent(Graphics g)
    {
        // Bold version of the frame font, used both to measure and to draw the title.
        Font font = frame.getFont().deriveFont(Font.BOLD);

        font.deriveFont(TILE_FONT_SIZE);

        paintTitleBackground(g);


        if (frame.getTitle() != null) {
            // widen the frame so that the whole title fits
            FontMetrics metrics = g.getFontMetrics(font);
            int width = metrics.stringWidth(frame.getTitle());
            // Adds 50 pixels of room for the buttons. For example, a 180-pixel title needs a frame
            // at least 230 wide, and a narrower frame is resized to that width.
            width += 50;

            if (frame.getWidth() < width) {
                frame.setSize(new Dimension(width, frame.getHeight()));
            }

            // In right-to-left order the title ends 10 pixels from the right edge. For example, on
            // a 300-wide pane a 120-pixel title starts at 300-120-10 = 170. Otherwise it starts 10
            // pixels from the left.
            int x = ( getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT ) ?
                    ( (getWidth() - getFontMetrics(font).stringWidth( frame.getTitle()) ) - TEXT_MARGIN ) :
                        TEXT_MARGIN;

            g.setColor( selectedTextColor );
            g.setFont( font );

            String title = frame.getTitle();
            int baseline;
            // Dialog titles sit 10 pixels above the bottom and frame titles 8, so on a 30-high
            // dialog bar the baseline is y=20.
            if (isInternalFrame || isStartupFrame) {  //Dialogs
                baseline = getHeight() - DIALOG_TITLE_BASELINE;
            }
            else {
                baseline = getHeight() - HEADER_TITLE_BASELINE; //Frames title
            }
            SwingUtilities2.drawString(frame, g, title, x, baseline);
            
        }
        if(m_framework == null)
            setTooltips();
    }

    /**
     * Delegates painting to CommonUIDockableFrameUI so that dock titles and these panes share one
     * look, chosen by the same two flags.
     */
    protected void paintTitleBackground(Graphics g) {
        CommonUIDockableFrameUI.paintTitleBackground(g, m_frame, isInternalFrame, isStartupFrame );
    }

    /**
     * Created on first request, so the same instance is returned both as the layout and as the
     * property listener.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    protected PropertyChangeListener createPropertyChangeListener() {
        return getHandler();
    }

    /**
     * LayoutManager.
     */
    protected LayoutManager createLayout() {
        return getHandler();
    }

    /**
     * The maximize button is created but hidden, so it never appears even though layoutContainer
     * still reserves a slot for it on maximizable frames.
     */
    protected void createButtons() {
        super.createButtons();

        iconButton.setBorder( handyEmptyBorder );
        iconButton.setOpaque( false );

        maxButton.setVisible(false);

        closeButton.setBorder( handyEmptyBorder );
        closeButton.setOpaque( false );
    }


    /**
     * Keeps the title bar in step with the frame. Selection changes only repaint, and icon or
     * maximum changes refresh the button icons and actions. Changes to the button flags add or
     * remove the matching button and then fall through to re-enable actions, revalidate and
     * repaint.
     */
    private class Handler implements LayoutManager, PropertyChangeListener {

        public void propertyChange( PropertyChangeEvent evt ) {
            String prop = evt.getPropertyName();

            if( prop == JInternalFrame.IS_SELECTED_PROPERTY ) {
              repaint();
              return;
            }
            else if( prop == JInternalFrame.IS_ICON_PROPERTY ||
                     prop == JInternalFrame.IS_MAXIMUM_PROPERTY) {
              // Returns early, skipping the revalidate at the end, because no button is added or
              // removed.
              setButtonIcons();
              enableActions();
              return;
            }
            else if( "closable" == prop ) {
              // Adding the button when the flag turns on and removing it when it turns off keeps
              // the children in step with the checks in layoutContainer.
              if( (Boolean)evt.getNewValue() == Boolean.TRUE ) {
                add( closeButton );
              } else {
                remove( closeButton );
              }
            }
            else if( "maximizable" == prop ) {
              if( (Boolean)evt.getNewValue() == Boolean.TRUE ) {
                add( maxButton );
              } else {
                remove( maxButton );
              }
            }
            else if( "iconable" == prop ) {
              if( (Boolean)evt.getNewValue() == Boolean.TRUE ) {
                add( iconButton );
              } else {
                remove( iconButton );
              }
            }

            enableActions();
            revalidate();
            repaint();
        }

        // LayoutManager methods.
        public void addLayoutComponent( String name, Component c ) {}
        public void removeLayoutComponent( Component c ) {}
        /**
         * Preferred and minimum sizes are the same.
         */
        public Dimension preferredLayoutSize( Container c ) {
            return minimumLayoutSize( c );
        }

        /**
         * Returns the minimum size needed to display the layed out
         * components. The width is the sum of all the components width, the
         * height is the max of any of the components heights + insets.top +
         * insets.bottom.
         *
         * @param c  The component to do layout on. This is ignored.
         * @return   The minimum dimensions for this layout.
         * @see      java.awt.Container#doLayout
         */
        public Dimension minimumLayoutSize( Container c ) {
            // Starts at 22 pixels and adds 19 per enabled button. A closable, iconable,
            // non-maximizable frame gives 22+19+19 = 60 before the title.
            int width = 22;
            if(frame.isClosable()) width += 19;
            if(frame.isMaximizable()) width += 19;
            if(frame.isIconifiable()) width += 19;
            FontMetrics fm = frame.getFontMetrics(getFont());
            String frameTitle = frame.getTitle();
            int title_w = frameTitle != null ? SwingUtilities2.stringWidth(
                            frame, fm, frameTitle) : 0;
            int title_length = frameTitle != null ? frameTitle.length() : 0;

            // Titles longer than three characters count as the narrower of the full text and the
            // first three characters plus "...". For example, "Settings" contributes the width of
            // "Set..." when that is smaller.
            if( title_length > 3 ) {
                int subtitle_w = SwingUtilities2.stringWidth(frame, fm,
                                                            frameTitle.substring(0, 3) + "...");
                width += (title_w < subtitle_w) ? title_w : subtitle_w;
            } else {
                width += title_w;
            }
            Icon icon = frame.getFrameIcon();
            int fontHeight = fm.getHeight();
            fontHeight += 2;
            int iconHeight = 0;
            if (icon != null) {
                // SystemMenuBar forces the icon to be 16x16 or less.
                iconHeight = Math.min(icon.getIconHeight(), 16);
            }
            iconHeight += 2;

            // The height is the larger of the font height plus 2 and the icon height (capped at
            // 16) plus 2.
            int height = Math.max(fontHeight, iconHeight);
            Dimension dim = new Dimension(width, height);

            // This assumes frame.getInsets() == getBorder().getInsets()
            if (getBorder() != null) {
                Insets insets = getBorder().getBorderInsets(c);
                dim.height += insets.top + insets.bottom;
                dim.width += insets.left + insets.right;
            }
            return dim;
        }

        /**
         * Lays out the components.
         *
         * @param c  The container to lay out.
         */
        public void layoutContainer(Container c) {
            boolean leftToRight = isLeftToRight(frame);

            int w = getWidth();
            int h = getHeight();
            int buttonHeight = 16;
            int buttonWidth = 16;
            // The close icon's size sets the vertical offset for all the buttons, with 16x16
            // assumed when it has no icon.
            if (closeButton.getIcon() != null) {
              buttonHeight = closeButton.getIcon().getIconHeight();
              buttonWidth = closeButton.getIcon().getIconWidth();
            }

            Icon icon = frame.getFrameIcon();
            int iconHeight = 0;
            if (icon != null) {
              iconHeight = icon.getIconHeight();
            }
            int x = leftToRight ? 2 : w - 16 - 2;
            menuBar.setBounds(x, (h - iconHeight) / 2, 16, 16);

            x = leftToRight ? w : 0;
            x += leftToRight ? -16 - 6 : 6;
            if (frame.isClosable()) {
              closeButton.setBounds(x, h - buttonHeight - 6, 16, 14);
              if(isInternalFrame || isStartupFrame) { //use different deltas for internal frames
                // Dialog close buttons are instead set 10 pixels in from the trailing edge and the
                // bottom. For example, with a 16-wide icon and w=300 left-to-right, that is x=274.
                closeButton.setBounds(leftToRight ? w - buttonWidth - 10: 10, h - buttonHeight - 10, 16, 14);
              }
              x += (leftToRight ? -16 -2 : 16 + 2);
            }
            if (frame.isMaximizable()) {
              maxButton.setBounds(x, h - buttonHeight - 6, 16, 14);
              x += (leftToRight ? -16 -2 : 16 + 2);
            }
            if (frame.isIconifiable()) {
              iconButton.setBounds(x, h - buttonHeight - 6, 16, 14);
            }
        }

        /**
         * Returns true if the passed in component has a left-to-right
         * orientation.
         *
         * @return   True if the passed in component has a left-to-right
         *           orientation.
         */
        public boolean isLeftToRight(Component c) {
            return c.getComponentOrientation().isLeftToRight();
        }
    }
}
