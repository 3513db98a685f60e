package com.calravio.dem.client.processviewer.vcomponents;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Pre calculated bounds of a component: hit testing for contains() and the selection frame drawn
 * in the select color.
 */
public class vCompRectangle extends Rectangle
{
    private Color m_selectColor;

    public vCompRectangle(int x, int y, int width, int height, Color selectColor)
    {
        super(x, y, width, height);
        m_selectColor = selectColor;
    }

    public void draw(Graphics g)
    {
        // A null select color keeps the color the Graphics already has.
        if (m_selectColor != null) g.setColor(m_selectColor);
        // Two nested outlines give a frame two pixels thick; drawRect covers width+1 pixels, so
        // the outer edge lies at x+width.
        g.drawRect(x, y, width, height);
        g.drawRect(x + 1, y + 1, width - 2, height - 2);
    }
}
