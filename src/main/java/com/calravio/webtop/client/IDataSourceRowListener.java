/*
 * Declares row-level notifications for a view of a data source. These cover counts of rows added
 * or removed, the end of a change, selection and enabling of rows, per-row background and format
 * text, and attachment icons. isInitialized and initialize are declared, but nothing here forces
 * them to be called first.
 */
package com.calravio.webtop.client;

import java.awt.Color;
import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

public interface IDataSourceRowListener
{
	public boolean isInitialized();
	public void initialize();

	public void rowAdded(int addedCount);
	public void totalRowAdded();
	public void rowRemoved(int removedCount);
	public void rowChangeCompleted();
	public void setRowCommandIconAndTooltip(ImageIcon translucentGlobe, ImageIcon noAttachmentToAddGlob, String attachmentTooltip, String rowNumberTooltip, boolean isAddPossible);
	public void changeRowSelection(Vector<Integer> rowsToSelect, Vector<Integer> rowsToUnselect, boolean isAttach);
	public void changeRowEnabling(Vector rows);
	public void refreshRowAttachments();
	/**
	 * This is the only notification here that returns a value, a Component, instead of returning
	 * nothing.
	 */
	public Component rowReceivedFocus(int rowNumber, boolean isRowSelected);
	public void setRowBackground(int rowNumber, Color color);
	public void setRowFormatDescription(int rowNumber, List<String> columnEntries);
    public void setRowSelectionBack();
    public void determinationNrOfRowsNeeded();
}
