/*
 * Canvas that paints a thin copper strip, 30 pixels high, for the login screen.
 */
package com.calravio.webtop.client;

import com.calravio.laf.SSALookAndFeel;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

class LoginClosure2 extends Canvas
{
    private final Login login;

    LoginClosure2(Login login)
    {
        this.login = login;
    }

    public void paint(Graphics g)
    {
        Graphics2D g2 = (Graphics2D)g;

        g2.setPaint(SSALookAndFeel.copper);
        g2.fillRect(0, 0, getWidth(), getHeight());

        // dashed lines along the top and bottom edges
        float[] dash = {3.0f, 3.0f};
        // A 1-pixel line that is 3 pixels on and 3 off; butt caps keep each dash exactly 3 pixels
        // long.
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0f));

        g2.setPaint(SSALookAndFeel.white);
        g2.drawLine(0, 0, getWidth(), 0);
        // y = 29 is the last pixel row of the 30-pixel preferred height.
        g2.drawLine(0, 29, getWidth(), 29);
    }

    public Dimension getPreferredSize()
    {
        // Keeps whatever width the canvas already has, so only the height is fixed.
        return new Dimension(getWidth(), 30);
    }
}
