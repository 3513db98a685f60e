/*
 * Declares grid callbacks for several tasks. Each attachment-navigation method steps to the first,
 * previous or next set or item, or the last set, and receives an alternate JButton. The others run
 * row and attachment commands, change row selection, sort by column key and handle special keys.
 */
package com.calravio.webtop.client;

import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JButton;

public interface IGridListener
{
	public void attachFirstSet(JButton alternateButton);

	public void attachPreviousSet(JButton alternateButton);

	public void attachPreviousItem(JButton alternateButton);

	public void attachNextItem(JButton alternateButton);

	public void attachNextSet(JButton alternateButton);

	public void attachLastSet(JButton alternateButton);

	public void executeRowCommand(int rowCount);

	public void executeRowAttachmentCommand(int attachmentCount);

	public void changeRowSelection(Vector rowsToSelect, Vector rowsToUnselect, boolean isAttach, boolean isRowOperation);

	public void sortColumn(String columnKey, boolean isAttach);
	
	public void actionSpecialkey(KeyEvent event);
}
