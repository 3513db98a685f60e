package com.calravio.laf.ux3;

import com.calravio.webtop.client.SplitToolbarCheckboxButton;
import com.calravio.webtop.client.TableLayout;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.XCheckBox;
import com.calravio.webtop.client.widgets.XTab;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Class Ux3CheckBoxUI.
 * <p>
 * Ux3CheckBoxUI look and feel extends BasicCheckBoxUI
 * </p>
 */
public class Ux3CheckBoxUI extends BasicCheckBoxUI
{
    ///	Variables
    /** The focus color for this checkbox */
    protected Color focusColor;

    /** homepage checkbox */
    private static final String HOMEPAGE_CHECKBOX_TEXT = "Homepage.CheckBox.Text";

    ///	Public Methods
    /**
     * Creates the user interface object for a given component.
     * @param c - component using the Ux3 look and feel.
     * @return ComponentUI object bound to the given component.
     */
    public static ComponentUI createUI( JComponent c )
    {
        c.setOpaque( false );
        return new Ux3CheckBoxUI();
    }

    /**
     * Sets the default properties for a checkbox.
     * @param b - button with which to install default properties.
     */
    public void installDefaults( AbstractButton b )
    {
        super.installDefaults( b );
        // The focus colour key depends on the property prefix, for example "CheckBox.focus", and
        // is null when the defaults do not define it.
        focusColor = UIManager.getColor( getPropertyPrefix() + "focus" );

        b.setRolloverEnabled( true );
        // The pressed and selected states share the checked image, so pressing shows the box as
        // checked before the click completes.
        b.setIcon( ResourceFactory.makeIcon( "laf/ux3/icons/uncheck_12x12.png" ) );
        b.setPressedIcon( ResourceFactory.makeIcon( "laf/ux3/icons/check_12x12.png" ) );
        b.setSelectedIcon( ResourceFactory.makeIcon( "laf/ux3/icons/check_12x12.png" ) );
        b.setDisabledIcon( ResourceFactory.makeIcon( "laf/ux3/icons/uncheck_disabled_12x12.png" ) );
        b.setDisabledSelectedIcon( ResourceFactory.makeIcon( "laf/ux3/icons/check_disabled_12x12.png" ) );
        b.setOpaque( false );
    }

    /**
     * Paints the checkbox label and icon for this user interface.
     * @param g    the Graphics object to be used when rendering
     * @param c    the component being painted
     */
    public synchronized void paint( Graphics g, JComponent c )
    {
        ((Graphics2D)g).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        Ux3MenuUI.hover( g, c );
        // Only the inner check box of an XCheckBox gets its background matched; its parent is cast
        // to XCheckBox without a check, so this class must only ever be nested directly inside an
        // XCheckBox.
        if( c instanceof XCheckBox.XCheckBoxCheckBox )
        {
            XCheckBox xcb = ( XCheckBox )c.getParent();
            if( !xcb.isInGrid() )
            {
                // Outside a grid, the check box takes the background of the nearest enclosing tab
                // page, and it is re-read on every paint so it follows a later change to the page
                // colour.
                Component parent = getParentOfClass( c, XTab.TabPage.class );
                if( parent != null )
                    c.setBackground( parent.getBackground() );
            }

        }
        else if( c instanceof SplitToolbarCheckboxButton )
        {
            // background is left unchanged
        }
        super.paint( g, c );
    }

    /**
     * Returns the preferred size for the given component.
     * @param c the component being sized.
     * @return preferred size.
     */
    public Dimension getPreferredSize( JComponent c )
    {
        // Split toolbar check buttons report their own preferred size and skip the font and colour
        // changes below.
        if( c instanceof SplitToolbarCheckboxButton )
        {
            return c.getPreferredSize();
        }
        // Comparing colours by reference means this runs until the foreground is the very Color
        // object the look and feel returns for "azure"; after that the font is not enlarged again.
        if( isChildOf( c, TableLayout.ShiftedLabel.class ) && ( c.getForeground() != Ux3LookAndFeel.getColorProperty( "azure" ) ) )
        {
            Font f = ( Font )UIManager.get( "Label.font" );
            // The label font is bolded no further but grown by three points, for example 12 to 15,
            // for check boxes under a shifted label.
            f = new Font( f.getFamily(), Font.PLAIN, f.getSize() + 3 );
            c.setForeground( Ux3LookAndFeel.getColorProperty( "azure" ) );
            c.setFont( f );
        }
        return super.getPreferredSize( c );
    }

    ///	Private Helper Methods
    /**
     * Walks up the parents until it finds a parent of the given class.
     * @param c component in question.
     * @param objectClass desired parent class
     * @return first parent component encountered that matches the desired class.
     */
    private Component getParentOfClass( Component c, Class<?> objectClass )
    {
        Component parent = c.getParent();
        // The loop stops once the parent chain runs out; the class is matched exactly, so a
        // subclass of objectClass is not found.
        while( parent != null && c.getClass() != objectClass )
        {
            if( parent != null && parent.getClass() == objectClass )
                return parent;
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Paint the focus indicator for the checkbox. The rectangle
     * textRect tightly encloses the label the button should display.
     * <p>
     * This method paints a dashed rectangle on the border of the text rectangle.
     * @param g - the graphics context
     * @param textRect - the bounding rectangle for the label
     * @param d - the size of the button
     */
    protected void paintFocus( Graphics g, Rectangle textRect, Dimension d )
    {
        g.setColor( getFocusColor() );
        BasicGraphicsUtils.drawDashedRect( g, textRect.x, textRect.y, textRect.width, textRect.height );
    }

    protected Color getFocusColor() { return focusColor; }

    protected void paintText( Graphics g, AbstractButton b, Rectangle rect, String text )
    {
        // Opacity is forced off again on each text paint, overriding any setOpaque(true) made
        // after install.
        b.setOpaque( false );
        ButtonModel model = b.getModel();
        FontMetrics fm = g.getFontMetrics();

        g.setColor( b.getForeground() );
        // The y position is the top of the text rectangle plus the ascent, so rect.y is the top of
        // the text, not its baseline.
        BasicGraphicsUtils.drawString( g, text, model.getMnemonic(), rect.x, rect.y + fm.getAscent() );
    }

    private boolean isChildOf( Component objectToCheck, Class parentClass )
    {
        Component parent = objectToCheck.getParent();
        while( parent != null )
        {
            // Classes are compared by name, so a class of the same name loaded by another class
            // loader also counts as a match.
            if( parent.getClass().getName().equals( parentClass.getName() ) )
                return true;
            parent = parent.getParent();
        }
        return false;
    }
}
