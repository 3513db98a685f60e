package com.calravio.webtop.client.widgets;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * This class is responsible for creating the corresponding rendering component
 * for a XGrid header. If the XGrid is created in the Standard UI then
 * the corresponding Standard UI header component will be created; if the XGrid
 * is created in the Common UI then the corresponding Common UI header component
 * will be created.
 */
public class GridHeaderFactory {

	private boolean isCommonUI;

	private XGrid grid;

	/**
	 * The flag is fixed at construction, so every header, column and filter widget this factory
	 * makes uses the same UI flavour. The grid must not be null, because each create method builds
	 * an inner-class instance bound to it.
	 */
	public GridHeaderFactory(boolean isCommonUI, XGrid grid) {
		this.isCommonUI = isCommonUI;
		this.grid = grid;
	}

	public XGrid.RowHeader createRowHeader(int row) {
		// Each header is an inner-class instance of the given grid, so it belongs to that grid and
		// cannot be reused by another.
		return isCommonUI ? grid.new CommonUIRowHeader(row) : grid.new StandardUIRowHeader(row);
	}

	public XGrid.ColumnHeader createColumnHeader() {
		return isCommonUI ? grid.new CommonUIColumnHeader() : grid.new StandardUIColumnHeader();
	}

	public XGrid.ColumnHeader createColumnHeader(XGrid.Column column) {
		return isCommonUI ? grid.new CommonUIColumnHeader(column) : grid.new StandardUIColumnHeader(column);
	}

	public XGrid.Column createColumn(String a_description, String a_columnName, XVirtualGroup a_group, int a_size,
			int a_maxSize, boolean a_visible, boolean a_hasSmartLink, boolean a_initial_hidden) {
		return isCommonUI ? grid.new CommonUIColumn(a_description, a_columnName, a_group, a_size, a_maxSize, a_visible,
				a_hasSmartLink, a_initial_hidden) : grid.new StandardUIColumn(a_description, a_columnName, a_group,
				a_size, a_maxSize, a_visible, a_hasSmartLink, a_initial_hidden);
	}

	public XGrid.EasyFilterWidget createFilterWidget(final JComponent btn, final Component comp, final XGrid.Column column) {
		// The Standard UI widget takes no button, so btn is used only on the Common UI path.
		return isCommonUI ? grid.new CommonUIEasyFilterWidget(btn, comp, column) : grid.new StandardUIEasyFilterWidget(
				comp, column);
	}

	public XGrid.EasyFilterWidget createFilterWidget(final Component comp, final XGrid.Column column) {
		return isCommonUI ? grid.new CommonUIEasyFilterWidget(comp, column) : grid.new StandardUIEasyFilterWidget(comp,
				column);
	}

	public XGrid.EasyFilterWidget createFilterWidget(final Component comp) {
		return isCommonUI ? grid.new CommonUIEasyFilterWidget(comp) : grid.new StandardUIEasyFilterWidget(comp);
	}

	public int getCellHeightContraint() {
		return isCommonUI ? 1 : 0;
	}

}
