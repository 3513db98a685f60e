package com.calravio.webtop.client.widgets;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Key listener on a column's filter input; only key presses are handled.
 */
class XGridClosure12
    implements KeyListener
{
    private final XGrid.Column column;

    XGridClosure12(XGrid.Column column)
    {
        this.column = column;
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyPressed(KeyEvent e)
    {
        // Enter applies the filter only when direct filtering is off, since
        // otherwise filtering happens without it.
        if(!column.grid.m_form.isDirectFilteringWanted() && e.getKeyCode() == KeyEvent.VK_ENTER)
            column.grid.m_dataSource.applyFilter();
    }

    public void keyReleased(KeyEvent e)
    {
    }
}
