package com.calravio.webtop.client;

import com.calravio.webtop.client.widgets.XGrid;

import java.util.Vector;

/**
 * Classes implementing this interface will be able to perform actions such as
 * column customization for GirdInfo and Column classes
 *
 */

public interface IGridCustomizationProvider {
	
	/**
	 * Version codes: 1 saves all fields, 2 only visible ones.
	 */
	public final static int VersionAllFields = 1;
	public final static int VersionOnlyVisibleFields = 2;
	
	public void applyCustomization(Vector customValues, int[] widthValues);
	public void saveCustomizations(Vector previousCustomizations, Vector currentCustomizationWidths, Vector currentCustomizationValues, int version, boolean showWarning);
	public void removeAllCustomizations(Vector previousCustomValues);
	/**
	 * On refusal the reason may be appended to the buffer.
	 */
	public boolean mayColumnBeHiddenOrMoved(XGrid.Column column, StringBuffer reason);
	public boolean isForeverHidden(XGrid.Column column);

	// version of grid customizations
	public long getVersion();
	public void getHiddenFields(boolean isHidden);
	public void onShowPersonalizationDialog();
	//CDF record level security
	public void cdfStateChanged(XGrid.Column column, boolean isCdf);
}
