package com.calravio.laf.ux3;

import com.calravio.laf.WebUIInternalFrameTitlePane;
import com.calravio.webtop.client.Workbook;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.StartupDialog;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;

import sun.swing.SwingUtilities2;

/**
 * Class Ux3InternalFrameTitlePane.
 * <p>
 * Ux3InternalFrameTitlePane Look and Feel for Internal Frame Title Panes
 * extends WebUIInternalFrameTitlePane
 * </p>
 */
public class Ux3InternalFrameTitlePane extends WebUIInternalFrameTitlePane
{

    ///	Variables
    private Handler handler;

    private boolean isInternalFrame;
    private boolean isStartupFrame;
    private static final int TEXT_MARGIN = 10;

    private static final int HEADER_TITLE_BASELINE = 8;
    private static final int DIALOG_TITLE_BASELINE = 10;

    private static final int TITLE_FONT_SIZE_STARTUP_FRAME = 20;
    private static final int TITLE_FONT_SIZE_INTERNAL_FRAME = 16;

    ///	Public Methods
    /** Minimal constructor
     * @param f - parent JInternalFrame
     */
    public Ux3InternalFrameTitlePane( JInternalFrame f ) {
        super( f );
        // m_frame holds the frame for the undockable and internal frame checks and for the title
        // background.
        m_frame = f;
    }

    /**
     * Constructor that also takes in a few parameters that help
     * determine how this component is drawn.
     * @param f - parent JInternalFrame
     * @param a_isInternalFrame - is this internal frame
     * @param a_isStartupFrame - is this a start up frame
     */
    public Ux3InternalFrameTitlePane( JInternalFrame f, boolean a_isInternalFrame, boolean a_isStartupFrame )
    {
        super( f );
        m_frame = f;
        this.isInternalFrame = a_isInternalFrame;
        this.isStartupFrame = a_isStartupFrame;

        closeButton.setRolloverEnabled( true );
        closeButton.setIcon( ResourceFactory.makeIcon( "laf/ux3/icons/xclose_12x12.png" ) );
        closeButton.setRolloverIcon( ResourceFactory.makeIcon( "laf/ux3/icons/xclose_12x12_hover.png" ) );
    }

    public boolean isUndockableFrame() { return m_frame instanceof Workbook.UndockableFrame; }

    public Dimension getPreferredSize()
    {
        if( isUndockableFrame() )
        {
            Workbook.UndockableFrame f = ( Workbook.UndockableFrame )m_frame;
            // A web part applet gets a zero-size title pane either way, so the title bar is
            // hidden.
            if( f.getFramework().getWebtop().isWebPartApplet() )
                return new Dimension( 0, 0 );
            else
                return new Dimension( 0, 0 );
        }
        if( isInternalFrame )
        {
            // When isInternalFrame is set, the frame must be a Workbook.InternalFrame or this cast
            // fails.
            Workbook.InternalFrame f = ( Workbook.InternalFrame )m_frame;
            if( f.getFramework().getWebtop().isWebPartApplet() )
                return new Dimension( 0, 0 );
            else
                return new Dimension( 300, 30 );
        }
        else if( isStartupFrame )
            return new Dimension( 300, 30 );
        else
            return new Dimension( 300, 27 );
    }

    /**
     * Paint component.
     * @param g the Graphics object being drawn with
     */
    public void paintComponent( Graphics g )
    {
        ( ( Graphics2D )g ).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        int x = TEXT_MARGIN;

        int fontSize = isStartupFrame ? TITLE_FONT_SIZE_STARTUP_FRAME : TITLE_FONT_SIZE_INTERNAL_FRAME;
        Font font = frame.getFont().deriveFont( Font.BOLD, fontSize );

        paintTitleBackground( g );

        if( frame.getTitle() != null )
        {
            // widen the frame if the title does not fit
            FontMetrics metrics = g.getFontMetrics( font );
            int width = metrics.stringWidth( frame.getTitle() );
            // The frame is widened to the title width plus 100 pixels, leaving room for the icon
            // and close button; for a 200-pixel title, a frame narrower than 300 becomes 300 wide.
            width += 100;
            if( frame.getWidth() < width )
            {
                frame.setSize( new Dimension( width, frame.getHeight() ) );
            }

            // text color
            if( isStartupFrame ) { g.setColor( Ux3LookAndFeel.getColorProperty( "title" ) ); }
            else { g.setColor( Ux3LookAndFeel.getColorProperty( "azure" ) ); }

            g.setFont( font );

            String title = frame.getTitle();
            // The baseline sits 10 pixels above the bottom for dialogs and 8 for headers; in a
            // 30-pixel pane that is y = 20 or y = 22.
            int baseline = isInternalFrame || isStartupFrame ? getHeight() - DIALOG_TITLE_BASELINE : getHeight() - HEADER_TITLE_BASELINE;

            if( frame instanceof InternalFrame )
            {
                InternalFrame iframe = ( InternalFrame )frame;
                if( iframe.getImage() != null )
                {
                    ImageIcon icon = ResourceFactory.makeIcon( "laf/ux3/icons/" + iframe.getImage() );

                    if( this.getComponentOrientation().isLeftToRight() )
                    {
                        // The icon starts at the left edge because x still holds TEXT_MARGIN at
                        // this point.
                        g.drawImage( icon.getImage(), x - TEXT_MARGIN, 0, null );
                    }
                    else
                    {
                        // Determine the X coordinate to render the icon
                        g.drawImage( icon.getImage(), this.getWidth() - x + TEXT_MARGIN - icon.getIconWidth(), 0, null );
                    }
                    // The title moves right by the icon width plus a 5-pixel gap.
                    x += icon.getIconWidth() + 5;
                }
            }

            if( frame instanceof StartupDialog )
            {
                ImageIcon icon = ResourceFactory.makeIcon( "laf/ux3/icons/settings.png" );

                if( this.getComponentOrientation().isLeftToRight() )
                {
                    g.drawImage( icon.getImage(), x - TEXT_MARGIN, 0, null );
                }
                else
                {
                    // Determine the X coordinate to render the icon
                    g.drawImage( icon.getImage(), this.getWidth() - x + TEXT_MARGIN - icon.getIconWidth(), 0, null );
                }
                x += icon.getIconWidth() + 5;
            }

            if( this.getComponentOrientation().isLeftToRight() )
            {
                SwingUtilities2.drawString( frame, g, title, x, baseline );
            }
            else
            {
                int stringWidth = metrics.stringWidth( frame.getTitle() );
                // Right to left, the title is right-aligned with x measured as a margin from the
                // right edge.
                SwingUtilities2.drawString( frame, g, title, this.getWidth() - x - stringWidth, baseline );
            }

        }

        // Tooltips are set on each paint until m_framework has been assigned.
        if( m_framework == null )
            setTooltips();
    }

    /**
     * Paint the title background by delegating to Ux3DockableFrameUI,
     * which draws a separator line under the title.
     * @param g the Graphics object being drawn with
     */
    protected void paintTitleBackground( Graphics g )
    {
        Ux3DockableFrameUI.paintTitleBackground( g, m_frame, isInternalFrame, isStartupFrame );
    }

    ///	Private Helper Methods
    private Handler getHandler()
    {
        if( handler == null )
        {
            handler = new Handler();
        }
        return handler;
    }

    protected PropertyChangeListener createPropertyChangeListener() { return getHandler(); }

    protected LayoutManager createLayout() { return getHandler(); }

    protected void createButtons()
    {
        super.createButtons();

        iconButton.setBorder( handyEmptyBorder );
        iconButton.setOpaque( false );
        maxButton.setVisible( false );

        closeButton.setBorder( handyEmptyBorder );
        closeButton.setOpaque( false );


    }

       /**
     * Handler is a {@link PropertyChangeListener} and a {@link LayoutManager}
     * that listens for property change events of the frame
     * and lays out all of the children of the title pane.
     */
    private class Handler implements LayoutManager, PropertyChangeListener
    {
        //Property Change Listener Methods

        /**
         * This method gets called when a bound property is changed.
         * @param evt A PropertyChangeEvent object describing the
         *            event source and the property that has changed.
         */
        public void propertyChange( PropertyChangeEvent evt )
        {
            String prop = evt.getPropertyName();

            // Property names are compared by reference, which relies on the frame firing the same
            // interned string constants.
            if( prop == JInternalFrame.IS_SELECTED_PROPERTY )
            {
                repaint();
                return;
            }

            if( prop == JInternalFrame.IS_ICON_PROPERTY || prop == JInternalFrame.IS_MAXIMUM_PROPERTY )
            {
                setButtonIcons();
                enableActions();
                return;
            }

            if( "closable" == prop )
            {
                // Only the exact Boolean.TRUE instance adds the button; any other Boolean removes
                // it.
                if( ( ( Boolean )evt.getNewValue() ) == Boolean.TRUE )
                {
                    add( closeButton );
                }
                else
                {
                    remove( closeButton );
                }
            }
            else if( "maximizable" == prop )
            {
                if( ( ( Boolean )evt.getNewValue() ) == Boolean.TRUE )
                {
                    add( maxButton );
                }
                else
                {
                    remove( maxButton );
                }
            }
            else if( "iconable" == prop )
            {
                if( ( ( Boolean )evt.getNewValue() ) == Boolean.TRUE )
                {
                    add( iconButton );
                }
                else
                {
                    remove( iconButton );
                }
            }
            enableActions();
            revalidate();
            repaint();
        }

        //LayoutManager Methods
        /**
         * Does nothing
         * @param name ignored
         * @param c ignored
         */
        public void addLayoutComponent( String name, Component c ) {}

        /**
         * Does nothing
         * @param c ignored
         */
        public void removeLayoutComponent( Component c ) {}

        /**
         * Returns the same value as the minimumLayoutSize method.
         * @param c - the component to search for buttons and titles
         * @see java.awt.LayoutManager#preferredLayoutSize
         */
        public Dimension preferredLayoutSize( Container c ) { return minimumLayoutSize( c ); }

        /**
         * Computes the minimum size of the title pane from the visible
         * buttons, the frame title and the frame icon. A title longer than
         * DOMAIN_LENGTH characters is measured as its truncated form with
         * "..." appended when that is narrower.
         * @param c - the component to search for buttons and titles
         * @see java.awt.LayoutManager#minimumLayoutSize
         */
        public Dimension minimumLayoutSize( Container c )
        {
            // Calculate width.
            int width = 22;

            // Add room for each visible button.
            if( frame.isClosable() )
            {
                // Each visible button adds 19 pixels to the base width of 22, so three buttons
                // give 79 before the title.
                width += 19;
            }
            if( frame.isMaximizable() )
            {
                width += 19;
            }
            if( frame.isIconifiable() )
            {
                width += 19;
            }

            // Retrieve the frame caption and evaluate its minimum
            // dimension according to truncations.
            FontMetrics fm = frame.getFontMetrics( getFont() );
            String frameTitle = frame.getTitle();
            int title_w = frameTitle != null ? SwingUtilities2.stringWidth( frame, fm, frameTitle ) : 0;
            int DOMAIN_LENGTH = 3;
            int title_length = frameTitle != null ? frameTitle.length() : 0;

            // The title is assumed to be truncated except when its
            // length is under the minimum.
            if( title_length > DOMAIN_LENGTH )
            {
                // For example, "Orders" is measured as "Ord...", and the narrower of the two
                // widths is used.
                int subtitle_w = SwingUtilities2.stringWidth( frame, fm, frameTitle.substring( 0, DOMAIN_LENGTH ) + "..." );

                // Use the narrower of the full and the truncated title.
                width += title_w < subtitle_w ? title_w : subtitle_w;
            }
            else
            {
                width += title_w;
            }

            Icon icon = frame.getFrameIcon();
            int fontHeight = fm.getHeight();
            fontHeight += 2;

            int iconHeight = 0;
            if( icon != null )
            {
                // The icon counts for at most 16 pixels, plus 2, and the height is whichever of
                // this and the font height plus 2 is larger.
                iconHeight = Math.min( icon.getIconHeight(), 16 );
            }
            iconHeight += 2;

            int height = Math.max( fontHeight, iconHeight );

            Dimension dim = new Dimension( width, height );

            // Take into account the border insets if any.
            if( getBorder() != null )
            {
                Insets insets = getBorder().getBorderInsets( c );
                dim.height += insets.top + insets.bottom;
                dim.width += insets.left + insets.right;
            }
            return dim;
        }

        /** Lay out the title pane.
         * @param c the Container to layout components for
         */
        public void layoutContainer( Container c )
        {
            boolean leftToRight = isLeftToRight( frame );
            int w = getWidth();
            int h = getHeight();
            int buttonHeight = 16;
            int buttonWidth = 16;

            if( closeButton.getIcon() != null )
            {
                buttonHeight = closeButton.getIcon().getIconHeight();
                buttonWidth = closeButton.getIcon().getIconWidth();
            }

            Icon icon = frame.getFrameIcon();
            int iconHeight = 0;
            if( icon != null )
                iconHeight = icon.getIconHeight();


            // Centering to the vertical middle of the title's dimension,
            // considering the size of the frame icon.

            int x = leftToRight ? 2 : w - 16 - 2;

            int buttonSpacing = 2;
            // The menu bar is moved up by half the icon height, so a 16-pixel icon in a 30-pixel
            // pane sits at y = 7.
            menuBar.setBounds( x, ( h - iconHeight ) / 2, 16, 16 );

            // The buttons are placed from the trailing edge towards the
            // leading edge, each one aligned to the bottom of the pane.

            x = leftToRight ? w - 16 - buttonSpacing - 4 : buttonSpacing + 4;
            int direction = leftToRight ? -1 : 1;

            if( frame.isClosable() )
            {
                // The close button's y comes from its icon height, but its bounds are always 16 by
                // 14.
                closeButton.setBounds( x, h - buttonHeight - buttonSpacing - 4, 16, 14 );

                if( isInternalFrame || isStartupFrame )
                    closeButton.setBounds( leftToRight ? w - buttonWidth - 10 : 10, h - buttonHeight - 10, 16, 14 );

                x += direction * ( 16 + buttonSpacing );
            }


            if( frame.isMaximizable() )
            {
                maxButton.setBounds( x, h - buttonHeight - buttonSpacing - 4, 16, 14 );
                x += direction * ( 16 + buttonSpacing );
            }


            if( frame.isIconifiable() )
            {
                // The iconify button takes the last slot, so x is not advanced after it.
                iconButton.setBounds( x, h - buttonHeight - buttonSpacing - 4, 16, 14 );
            }
        }

        public boolean isLeftToRight( Component c ) { return c.getComponentOrientation().isLeftToRight(); }

    } // end Handler class
}
