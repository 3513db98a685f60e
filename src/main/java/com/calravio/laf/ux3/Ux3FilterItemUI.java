/*
 * Builds a filter-operator menu item that takes its icon from the lowercased operator id and
 * listens to itself, so a click hands that id to the owning IconFilterButton.
 */
package com.calravio.laf.ux3;

import com.calravio.webtop.client.IconFilterButton;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Ux3FilterItemUI class
 */
public class Ux3FilterItemUI extends JMenuItem implements ActionListener
{

    protected JMenu jMenuParent;

    protected String operatorId;
    protected String operatorDesc;

    public Ux3FilterItemUI( String a_operatorId, String a_operatorDesc, JMenu a_container )
    {
        // For example, id "EQ" loads laf/ux3/icons/icon_eq.png.
        super( a_operatorDesc, ResourceFactory.makeIcon( "laf/ux3/icons/icon_" + a_operatorId.toLowerCase() + ".png" ) );
        operatorId = a_operatorId;
        operatorDesc = a_operatorDesc;
        jMenuParent = a_container;
        this.addActionListener( this );
    }

    /** Implements: ActionListener.actionPerformed().
     * @param e ActionEvent */
    public void actionPerformed( ActionEvent e )
    {
        // The container passed to the constructor must be an IconFilterButton, or this cast throws
        // ClassCastException.
        IconFilterButton parent = ( IconFilterButton )jMenuParent;
        parent.filterField( operatorId );
    }
}
