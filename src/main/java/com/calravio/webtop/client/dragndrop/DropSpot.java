/*
 * A transparent, narrow panel that marks an indexed drop position; it attaches a drop listener for
 * an Integer data flavor to itself and exposes its position and a name built from it.
 */
package com.calravio.webtop.client.dragndrop;

import com.calravio.laf.ux3.Ux3LookAndFeel;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class DropSpot extends JPanel
{
    private static int PREFERRED_WIDTH = 2;
    private static final DataFlavor DATA_FLAVOR = new DataFlavor(Integer.class, Integer.class.toString());
    private int position;
    private String testId;
	private static final String NAME_PREFIX = "_DropSpot_";

    public DropSpot(int position, String testId)
    {
        this.position = position;
        setOpaque(false);
        new DropTargetIntegerListener(this, DATA_FLAVOR);
        this.testId = testId;
        if (UIManager.getLookAndFeel() instanceof Ux3LookAndFeel )
        {
        	// The width is static, so once set here it applies to every DropSpot, including ones
        	// created earlier.
        	PREFERRED_WIDTH = 6;
        }
    }

    public int getPosition()
    {
        return position;
    }

    public Dimension getPreferredSize()
    {
        Dimension dim = super.getPreferredSize();
        // Keeps the height the layout computes but replaces the width with 2 or 6.
        dim.setSize(PREFERRED_WIDTH, dim.height);
        return dim;
    }
    
    /**
     * Name needs to be more specific for the drop spot for functional test
     */
    public String getName()
    {
    	// For example, testId "grid" at position 3 yields "grid_DropSpot_3".
    	return testId + NAME_PREFIX + this.position;
    }

}
