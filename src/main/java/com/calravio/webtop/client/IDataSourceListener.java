/*
 * Declares what a data-bound widget receives: a new value, a field format and up to three labels.
 * It also receives state setters for enabled, visible, read-only, dummy state, appearance and
 * browse.
 */
package com.calravio.webtop.client;

public interface IDataSourceListener
{
	public void datasourceValueChanged(String value);
	public void datasourceFieldFormatChanged(AbstractDatasource.FieldFormat format);

	public void datasourceLabelChanged(String label);
	public void datasourceLabel2Changed(String label);
	public void datasourceLabel3Changed(String label);

	public void setEnabled(boolean enabled);
	public void setVisible(boolean visible);
	public void setReadOnly(boolean readonly);
	public void setDummyState(boolean enabled);
	public void setAppearance(short appearance);
	public void setBrowseEnabled(boolean enabled);
	
	public void addListeners();
	public void removeListeners();
}
