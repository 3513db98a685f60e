/*
 * Replaces an internal frame's title bar with a fixed 142x42 header image for a StartupDialog. On
 * each paint it asks the dialog for its ERP version and reloads the image only when that version
 * has changed or no image is loaded yet.
 */
package com.calravio.laf;

import com.calravio.webtop.client.dialogs.StartupDialog;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.plaf.basic.BasicInternalFrameTitlePane;

public class SSAInternalFrameImagePane extends BasicInternalFrameTitlePane 
{
    private Image m_header;
    private StartupDialog m_ownerDialog;
    private int m_dialogType = 0;

    public SSAInternalFrameImagePane(StartupDialog a_owner)
    {
    	super(a_owner);
    	m_ownerDialog = a_owner;
    }

    /**
     * Left empty so the standard title-pane buttons, listeners and layout are not installed.
     */
    protected void installTitlePane() {}

    public Dimension getPreferredSize()
    {
        return new Dimension(142, 42);
    }

    public void paint(Graphics g) 
    {
        if (m_ownerDialog != null)
        {
        	// re-create image on version change
        	if (m_dialogType != m_ownerDialog.getERPVersion() || m_header == null)
        	{
        		m_dialogType = m_ownerDialog.getERPVersion();
        		String imageVersion;
        		
        		// Versions 4, 5 and 6 each pick their own image name; any other value loads the
        		// "unknown" header.
        		switch (m_dialogType)
        		{
        			case 4:
        				imageVersion = new String("BaanIV");
        				break;
        			case 5:
        				imageVersion = new String("Baan5");
        				break;
        			case 6:
        				imageVersion = new String("ERPEnterprise");
        				break;
        			default:
        				imageVersion = new String("unknown");
        		}
        		
        		m_header = ResourceFactory.makeIcon("laf/icons/startup_header_" + imageVersion + ".png").getImage();
        	}  		
        	
       		// Drawn at its natural size, offset 1 right and 5 down; without an owner dialog
       		// nothing is painted.
       		g.drawImage (m_header, 1, 5, m_header.getWidth(null), m_header.getHeight(null), null);
        }
    } 
    
}
