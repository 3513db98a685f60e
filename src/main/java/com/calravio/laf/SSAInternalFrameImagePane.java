/*
 * Draws a header image where an internal frame's title pane would be, for a StartupDialog. The
 * image is chosen from the dialog's getERPVersion value and cached with that value. It is reloaded
 * only when the value changes or no image is loaded yet. installTitlePane is left empty, so no
 * standard title components are set up.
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
    private StartupDialog m_ownerDialog;
    /**
     * Version value the cached m_header was loaded for; paint compares it with the dialog's
     * current value to decide whether to reload.
     */
    private int m_dialogType = 0;
    private Image m_header;

    public SSAInternalFrameImagePane(StartupDialog frame) 
    {
        super(frame);
        m_ownerDialog = frame;
    }

    public Dimension getPreferredSize() 
    {
        // A fixed size that does not depend on the loaded image.
        return new Dimension(200, 86);
    }
    
    protected void installTitlePane() 
    {
        //We do not want to use the titlepane for the startup dialog
    }

    public void paint(Graphics g) 
    {
    	if (m_ownerDialog != null) 
    	{
    		// The null check forces a load on the first paint even though the initial 0 is a valid
    		// value; a later change, e.g. from 5 to 6, reloads.
    		if (m_dialogType != m_ownerDialog.getERPVersion() || m_header == null) 
    		{
    			m_dialogType = m_ownerDialog.getERPVersion();

    			String version;
    			switch(m_dialogType)
    			{
    				case 4: version = new String("BaanIV");
    					break;
    				case 5: version = new String("Baan5");
						break;
    				case 6: version = new String("LN");	
						break;
    				case 11: version = new String("Admin");
						break;
    				// Any other value, e.g. 0, loads the "unknown" image.
    				default : version = new String("unknown");
    			}
    			
    			// The path is built from the mapped name, e.g. 11 gives
    			// "laf/icons/startup_header_Admin.png".
    			m_header = (ResourceFactory.makeIcon("laf/icons/startup_header_" + version + ".png")).getImage();
    			
    		}
    		// Drawn at its natural size, offset one pixel right and five down.
    		g.drawImage(m_header, 1, 5, m_header.getWidth(null), m_header.getHeight(null), null);
    	}
    }
}
