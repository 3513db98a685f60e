/*
 * Runnable that handles one stored mouse event on a row header when run() is called.
 */
package com.calravio.webtop.client.widgets;

import java.awt.event.MouseEvent;

class XGridClosure15
    implements Runnable
{
    private final XGrid.RowHeader header;
    private final MouseEvent event;

    XGridClosure15(XGrid.RowHeader header, MouseEvent event)
    {
        this.header = header;
        this.event = event;
    }

    public void run()
    {
        // Click counts above one run the row command; a single click changes selection instead.
        if(event.getClickCount() > 1)
        {
            header.grid.m_gridListener.executeRowCommand(header.m_rowNumber);
        } else
        {
            // Negating m_selected toggles the row, and the event's modifier flags are passed
            // along.
            header.grid.onChangeRowSelection(!header.m_selected, header.m_rowNumber, event.getModifiers());
        }
    }
}
