/*
 * Paints a side pane in named colors from SSALookAndFeel: a teal fill behind everything, and each
 * item as a white card with a gray right edge and shadow images beneath it, with rounded corners
 * turned off.
 */
package com.calravio.laf;

import com.jidesoft.plaf.basic.BasicSidePaneUI;
import com.jidesoft.swing.SidePaneItem;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class SidePaneUI extends BasicSidePaneUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return(new SidePaneUI());
    }

    protected void paintBackground(Graphics g,JComponent c)
    {
        g.setColor(SSALookAndFeel.getColorProperty("Teal"));
        g.fillRect(0,0,c.getWidth(),c.getHeight());
    }
    
    protected void paintItemBackground(SidePaneItem item,Graphics g,Rectangle rectangle,int index)
    {
        g.setColor(SSALookAndFeel.getColorProperty("white"));
        // With rectangle (0,0,50,20) the white fill spans x 0..50 and y -1..19, the gray line runs
        // at x 52, and both shadow images start at y 21, the corner one at x 50.
        g.fillRect(rectangle.x,rectangle.y - 1,rectangle.width + 1,rectangle.height + 1); 
		g.setColor(SSALookAndFeel.getColorProperty("echoGray"));
        g.drawLine(rectangle.x + rectangle.width + 2,rectangle.y - 1,rectangle.x + rectangle.width + 2,rectangle.y + rectangle.height);
        
        g.drawImage(ResourceFactory.makeIcon("laf/icons/shadowbottom_Teal.png").getImage(),rectangle.x,rectangle.y + rectangle.height + 1,rectangle.width + 2,4,null);
        g.drawImage(ResourceFactory.makeIcon("laf/icons/shadowbottomright_Teal.png").getImage(),rectangle.x + rectangle.width,rectangle.y + rectangle.height + 1,3,4,null);
    }

    protected boolean isRoundedCorner()
    {
        return false;
    }
}
