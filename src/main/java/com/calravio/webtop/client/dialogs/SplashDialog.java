package com.calravio.webtop.client.dialogs;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Workbook;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class SplashDialog extends InternalFrame
{
    /**
     * Create and initialize the Dialog
     * 
     * @param a_fw  the Framework this Dialog is for
     */
    public SplashDialog(Framework a_fw)
    {
        super(a_fw);
    }

//------------------------------------------------------------------------------    
    /**
     * Create the SplashDialogFrame internal frame
     * 
     * @param a_parent  the JDialog from which this form is invoked
     * @param a_title   the title of the form
     * @param a_modal   TRUE if the form is modal (default), FALSE if the form is
     *                  to be created modeless
     * 
     */
    protected  Workbook.Dialog createDialog( JDialog a_parent, String a_title, boolean a_modal )
    {
        // Both createDialog overloads swap in SplashDialogFrame so the splash gets its undecorated
        // window and drawn border.
        return new SplashDialogFrame(a_parent, a_title, a_modal); 
    }
//------------------------------------------------------------------------------
    /**
     * Create the SplashDialogFrame internal frame
     * 
     * @param a_parent  the JFrame from which this form is invoked
     * @param a_title   the title of the form
     * @param a_modal   TRUE if the form is modal (default), FALSE if the form is
     *                  to be created modeless
     * 
     */
    protected  Workbook.Dialog createDialog( Frame a_parent, String a_title, boolean a_modal )
    {
        return new SplashDialogFrame(a_parent, a_title, a_modal); 
    }
//------------------------------------------------------------------------------
    protected void addButtonPanel(Container parent, JPanel buttons)
    {
        JPanel marginPanel = new JPanel(new BorderLayout());
        JPanel centrePanel = new JPanel(new FlowLayout());
    	String rightView = "<html>" + getFramework().getResource("WT_ABOUT.copyright") + "</html>";
		JLabel copyLabel = new JLabel(rightView);

    	copyLabel.setBorder(BorderFactory.createEmptyBorder(20,0,0,0));
        centrePanel.add(buttons);
        marginPanel.setBorder(BorderFactory.createEmptyBorder(0,50,20,50));
        marginPanel.add(centrePanel, BorderLayout.CENTER);
        marginPanel.add(copyLabel, BorderLayout.SOUTH);
    	super.addButtonPanel(parent, marginPanel);
    }   
    
//------------------------------------------------------------------------------
	public void paint(Graphics g)
	{
		// The dialog frame is painted before this component's own paint.
		m_dialogFrame.paint(g);
		super.paint(g);
	}
	
    private class SplashDialogFrame extends Workbook.Dialog
    {
        private Image m_imageTop;
        private Image m_imageBottom; 
        private Image m_imageLeft;
        private Image m_imageRight;

        
        /**
         * Create the SplashDialogFrame internal frame
         * 
         * @param a_parent  the JFrame from which this form is invoked
         * @param a_title   the title of the form
         * @param a_modal   TRUE if the form is modal (default), FALSE if the form is
         *                  to be created modeless
         */
        public SplashDialogFrame(Frame a_parent, String a_title, boolean a_modal)
        {
            super(a_parent, a_title, a_modal);
            init();
        }
//------------------------------------------------------------------------------
        /**
         * Create the SplashDialogFrame internal frame
         * 
         * @param a_parent  the JDialog from which this form is invoked
         * @param a_title   the title of the form
         * @param a_modal   TRUE if the form is modal (default), FALSE if the form is
         *                  to be created modeless
         */
        public SplashDialogFrame(JDialog a_parent, String a_title, boolean a_modal)
        {
            super(a_parent, a_title, a_modal);
            init();
        }
//------------------------------------------------------------------------------
        public void init()
        {
            m_imageTop = ResourceFactory.makeIcon("laf/icons/startup_top.png").getImage();
            m_imageBottom = ResourceFactory.makeIcon("laf/icons/startup_bottom.png").getImage();
            m_imageLeft = ResourceFactory.makeIcon("laf/icons/startup_left.png").getImage();
            m_imageRight = ResourceFactory.makeIcon("laf/icons/startup_right.png").getImage();
            // The window has no system title bar or frame, so the border images drawn in paint are
            // the only visible edge.
            setUndecorated(true);
        }
//------------------------------------------------------------------------------
        public void paint(Graphics g)
        {        	
        	// The border is drawn after super.paint so the contents cannot paint over it.
        	super.paint(g);

        	// Border images are drawn only under the look and feel named "Corporate"; any other
        	// look and feel shows the undecorated window bare.
        	if (UIManager.getLookAndFeel().getName().equals("Corporate"))
        	{                	        	        		        	        	        	
        		// The top and bottom strips are 5 pixels high and the side strips 1 pixel wide.
        		// The side strips fill the height between them: on a 300-pixel-high window each is
        		// 300 - 10 = 290 pixels tall, starting at y = 5.
        		int topHeight = 5;
            	int bottomHeight = 5;
            	int leftWidth = 1;
            	int rightWidth = 1;
            	// draw the border images around the frame
            	g.drawImage(m_imageTop, 0, 0, getWidth(), topHeight, null);
            	g.drawImage(m_imageBottom, 0, getHeight() - bottomHeight, getWidth(), bottomHeight, null);
            	g.drawImage(m_imageLeft,  0, topHeight, leftWidth, getHeight() - (topHeight + bottomHeight), null);
            	g.drawImage(m_imageRight, getWidth() - rightWidth, topHeight, rightWidth, getHeight() - (topHeight + bottomHeight), null);                		
        	}
        }
    }   
}
