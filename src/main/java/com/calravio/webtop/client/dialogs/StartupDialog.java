package com.calravio.webtop.client.dialogs;

import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JInternalFrame;
import javax.swing.UIManager;

/**
 * A dialog to render when Uclient is starting up
 */
public class StartupDialog extends JInternalFrame {

    /** BaanIV Version */
    public static final int BAANIV  = 0x0004;
    /** BaanV Version */
    public static final int BAANV   = 0x0005;
    /** ERP LN Version */
    public static final int ERPLN   = 0x0006;
    /** Admin Version */
    public static final int ADMIN   = 0x000B;

    /** The version of Baan ERP that Uclient is starting up against. */
    private int m_erpVersion = 0x0000;

    /**
     * @return  the preferred size of the dialog, at least 394 x 255.
     */
    @Override
    public Dimension getPreferredSize()
    {
        // Each axis is raised to its floor on its own, so a 300 x 400 preference becomes 394 x
        // 400.
        final Dimension    dim = super.getPreferredSize();

        if (dim.width < 394)
            dim.width = 394;

        if (dim.height < 255)
            dim.height = 255;

        return (dim);
    }

    /**
     * Paints the border from images when the "Corporate" look and feel is active.
     */
    @Override
    protected void paintBorder(Graphics g)
    {
        // Only a look and feel whose name is exactly "Corporate" gets the image border. Every
        // other look and feel falls through to the standard border.
        if (UIManager.getLookAndFeel().getName().equals("Corporate"))
        {
            // Border thicknesses
            int top = 5;
            // Top and bottom strips are 5 pixels high and the side strips 1 pixel wide. The side
            // strips are drawn only between the top and bottom strips.
            int bottom = 5;
            int left = 1;
            int right = 1;
            // The four edge images are fetched on every paint call.
            Image topImage = ResourceFactory.makeIcon("laf/icons/startup_top.png").getImage();
            Image bottomImage = ResourceFactory.makeIcon("laf/icons/startup_bottom.png").getImage();
            Image leftImage = ResourceFactory.makeIcon("laf/icons/startup_left.png").getImage();
            Image rightImage = ResourceFactory.makeIcon("laf/icons/startup_right.png").getImage();

            // Paint the four edges
            g.drawImage(topImage, 0, 0, getWidth(), top, null); 
            // The bottom strip starts 5 pixels above the bottom edge, so a 255-high dialog draws
            // it from y = 250.
            g.drawImage(bottomImage, 0, getHeight() - bottom, getWidth(), bottom, null);
            // The side strips start below the top strip and stop above the bottom one, so a
            // 255-high dialog gets side strips from y = 5, 245 high.
            g.drawImage(leftImage, 0, top, left, getHeight() - (top+bottom), null);
            g.drawImage(rightImage, getWidth() - right, top, right, getHeight() - (top+bottom), null);
           
        }
        else 
        {
            super.paintBorder(g);
        }
    }

    public StartupDialog()
    {
        super();
    }

    /**
     * @param   title       the title to place on the dialog
     * @param   resize     true if the dialog is resizable
     * @param   closable    true if the dialog is closable
     * @param   maximizable true if the dialog is maximizable
     * @param   iconifiable true if the dialog is iconified-able
     */
    public StartupDialog( String  title,
                          boolean resize,
                          boolean closable,
                          boolean maximizable,
                          boolean iconifiable )
    {
        super( title,
               resize,
               closable,
               maximizable,
               iconifiable );
    }


    public StartupDialog(String title, boolean resize, boolean closable, boolean maximizable) {
        super( title,
               resize,
               closable,
               maximizable);

    }

    public StartupDialog(String title, boolean resize, boolean closable) {
        super( title,
               resize,
               closable);

    }
    /**
     * @param   title       the title to place on the dialog
     * @param   resize     true if the dialog is resizable
     * @param   version     the version of Baan ERP that Uclient is starting
     *                      up against; this can be one of {@link StartupDialog#BAANIV},
     *                      {@link StartupDialog#BAANV},
     *                      {@link StartupDialog#ERPLN},
     *                      {@link StartupDialog#ADMIN}
     */
    public StartupDialog( String  title,
                          boolean resize,
                          int     version )
    {
        // Only this constructor sets the version. The others leave it at 0x0000, which matches
        // none of the constants.
        super( title, resize );

        m_erpVersion = version;
    }

    /**
     * @param   title       the title to place on the dialog
     */
    public StartupDialog( String  title )
    {
        super( title );
    }




    /**
     * @return  the version of Baan ERP that Uclient is starting up against.
     */
    public int getERPVersion()
    {
        return m_erpVersion;
    }


    /**
     * @param   version the version of Baan ERP that Uclient is starting up
     *                  against; this can be one of {@link StartupDialog#BAANIV},
     *                  {@link StartupDialog#BAANV},
     *                  {@link StartupDialog#ERPLN},
     *                  {@link StartupDialog#ADMIN}
     */
    public void setERPVersion( int version )
    {
        // The value is not checked against the constants.
        m_erpVersion = version;
    }

    /**
     * @param   version - the version of Baan ERP that Uclient is starting up
     *                   against
     */
    public void setERPVersion( String version )
    {
        // Only "BaanIV" maps to BAANIV. "BaanERP", any other text and null all map to ERPLN, so
        // this overload never yields BAANV or ADMIN. Calling equals on the literal keeps a null
        // argument from throwing.
        if( "BaanERP".equals( version ) )
            m_erpVersion = StartupDialog.ERPLN;
        else if( "BaanIV".equals( version ) )
            m_erpVersion = StartupDialog.BAANIV;
        else
            m_erpVersion = StartupDialog.ERPLN;
        // Only the String overload repaints after changing the version.
        repaint();
    }

}
