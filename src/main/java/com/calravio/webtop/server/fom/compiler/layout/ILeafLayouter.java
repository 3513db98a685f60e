package com.calravio.webtop.server.fom.compiler.layout;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.compiler.tables.Table;

/**
 * Lays out a leaf of the form (a control or a group that is not split further) as a table.
 */
public interface ILeafLayouter
{
    /**
     * The number of table columns a leaf takes in the layout.
     */
    int getColumnsPerLeaf();

    Table layoutLeaf(ControlOrGroup a_controlOrGroup);
}
