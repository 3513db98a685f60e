/*
 * Action listener bound to one column header; each action sorts that header's column.
 */
package com.calravio.webtop.client.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class XGridClosure13
    implements ActionListener
{
    private final XGrid.ColumnHeader header;

    XGridClosure13(XGrid.ColumnHeader header)
    {
        this.header = header;
    }

    public void actionPerformed(ActionEvent e)
    {
        // The event itself is ignored, so every action source triggers the same sort.
        header.m_column.sort();
    }
}
