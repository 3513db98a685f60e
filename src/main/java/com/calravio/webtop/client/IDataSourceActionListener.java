/*
 * Declares the user actions a data source reports. These cover browsing, a field change given as
 * old and new Field, row selection, commands, smart links, special keys, opening a calendar,
 * applying a filter and personalization.
 */
package com.calravio.webtop.client;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Vector;

public interface IDataSourceActionListener
{
	public void onBrowse(String key, String value, int browseFieldIndex);

	public void onFieldChange(AbstractDatasource.Field oldField, AbstractDatasource.Field newField);

	public void onRowSelect(Vector rowsToBeSelected, boolean isSelect, boolean fireEvent);

	/**
	 * rowNumber is a boxed Integer, so callers may pass null.
	 */
	public void onCommand(String commandId, Integer rowNumber, Component sourceComponent);

	public void onSmartLink(AbstractDatasource.DataColumn column);

    public void onSmartLink(AbstractDatasource.Field linkedField, String smartLinktext);
    
    public void onSpecialkeyCommand(KeyEvent event);
    
    public void onBeforeCalendar(String fieldKey, int fieldIndex);
    
    public void onApplyFilter(Vector rowNumbersToBeApplied);
    
    public void onPersonalize();
}
