/*
 * Action listener bound to one row header; each action asks the grid's listener to run the row
 * command for that header's row number.
 */
package com.calravio.webtop.client.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class XGridClosure14
    implements ActionListener
{
    private final XGrid.RowHeader header;

    XGridClosure14(XGrid.RowHeader header)
    {
        this.header = header;
    }

    public void actionPerformed(ActionEvent e)
    {
        header.grid.m_gridListener.executeRowCommand(header.m_rowNumber);
    }
}
