package com.calravio.laf.ux3;

import com.calravio.laf.ArrowButton;
import com.calravio.laf.SSAComboBoxUI;
import com.calravio.webtop.client.widgets.XWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * Ux3 look and feel for combo boxes.
 */
public class Ux3ComboBoxUI extends SSAComboBoxUI
{
    /** Creates a new Ux3ComboBoxUI object.
     * @param a_component JComponent */
    public Ux3ComboBoxUI( JComponent a_component )
    {
        super( a_component );

        // This overrides the arrow size set by the superclass constructor, so it has to come after
        // super().
        ARROW_DIMENSION = new Dimension( 16, 20 );
    }

    ///	Public Methods
    /** Bind a Ux3ComboBoxUI to a given JComponent.
     * @param a_component JComponent
     * @return ComponentUI */
    public static ComponentUI createUI( JComponent a_component ) { return new Ux3ComboBoxUI( a_component ); }

    public void paint( Graphics g, JComponent c )
    {

        // The combo box is clamped to a height of 20 before painting, matching the 20-pixel arrow
        // height.
        if( c.getHeight() > 20 )
            c.setSize( c.getWidth(), 20 );

        ( ( Graphics2D )g ).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        boolean swapColors = false;
        // For a disabled combo whose parent formats the foreground, the shared disabled colour is
        // swapped for the component's own colour during the paint only.
        if( !c.isEnabled() && ( c.getParent() instanceof XWidget ) && ( ( XWidget )c.getParent() ).isForegroundFormatted() )
        {
            swapColors = true;
            UIManager.getDefaults().put( "ComboBox.disabledForeground", c.getForeground() );
        }

        super.paint( g, c );

        if( swapColors )
        {
            Color disabledfg = Ux3LookAndFeel.getColorProperty( "disabledtext" );
            // The shared default is put back after painting; it is set to the "disabledtext"
            // colour, not to whatever value was there before.
            UIManager.getDefaults().put( "ComboBox.disabledForeground", disabledfg );
        }
    }

    ///	Private Helper Methods

    /**
     * Creates a JButton instance.
     * @return JButton an instance of an arrow button.
     */
    protected JButton createArrowButton()
    {
        JButton button = new ArrowButton();
        button.setBorderPainted( false );
        button.setBorder( ZERO_BORDER );
        button.setFocusable( false );
        button.setPreferredSize( ARROW_DIMENSION );

        button.setOpaque( false );
        return( button );
    }
}
