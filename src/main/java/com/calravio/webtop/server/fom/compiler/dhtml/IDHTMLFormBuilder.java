/*
 * Declares the DHTML form build calls, matching IFormBuilder call for call except combo boxes, but
 * with DHTML widget types, an untyped data source id and a String column case. The output writer
 * is supplied apart through setPrintWriter instead of being passed to buildForm.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.DataSource;
import com.calravio.webtop.server.fom.DataSourceStorage;
import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.ICommand;
import com.calravio.webtop.server.util.Rectangle;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a DHTML form from the widgets the form compiler hands it.
 */
public interface IDHTMLFormBuilder
{
    /**
     * Declares DHTMLException, where IFormBuilder.buildForm declares WidgetException, and takes no
     * PrintWriter.
     */
    void buildForm(DHTMLForm a_form, ICommand a_command) throws DHTMLException;

    /**
     * The data source id is an Object here, not a BackendStorage.
     */
    void buildDataSource(Object a_dataSourceID, DHTMLDataSource a_dataSource, ICommand a_command);

    /**
     * Column id and case are untyped here (Object and String), compared with IFormBuilder's
     * PropertyView and Column.Case.
     */
    void buildDataSourceColumn(Object a_columnID, String a_columnName, String a_columnType, String a_columnCase, boolean a_browsable, boolean a_mandatory, String a_zoomSession);

    void setPosition(Rectangle a_position);

    void buildGroup(DHTMLGroup a_group, ICommand a_command);

    void buildCharacterGroup(DHTMLCharacterGroup a_characterGroup, ICommand a_command);

    void buildCharacterGroupBox(DHTMLCharacterGroupBox a_characterGroupBox);

    void buildButton(DHTMLButton a_button);

    /**
     * As in IFormBuilder, the dashboard button is the only non-field widget that also gets a
     * DataSource.
     */
    void buildDashboardButton(DHTMLDashboardButton a_button, DataSource a_dataSource);

    void buildLabel(DHTMLLabel a_label);

    void buildLine(DHTMLLineWidget a_line);

    void buildEditField(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLEditField a_editField);

    void buildTextArea(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLTextArea a_textArea);

    void buildDateField(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLDateField a_dateField);

    void buildTimeField(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLTimeField a_timeField);

    void buildListBox(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLListBox a_listBox);

    void buildListBoxForString(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLListBoxForString a_listBox);

    void buildRadioButton(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLRadioButton a_radioButton);

    void buildRadioGroup(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLRadioGroup a_radioGroup);

    void buildCheckBox(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLCheckBox a_checkBox);

    void buildPicture(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLPicture a_picture);

    /**
     * The grid's data source id stays an Object, as in IFormBuilder, while the other field calls
     * take a DataSourceStorage.
     */
    void buildGrid(Object a_dataSourceID, DHTMLGrid a_grid, ICommand a_command);

    void buildTabs(DHTMLTabs a_tabs, ICommand a_command);

    void buildTab(DHTMLTabs.Tab a_tab, ICommand a_command);

    void buildCommand(DHTMLCommand a_command);

    void buildArea(DHTMLCommandGroup a_area, ICommand a_command);

    void buildCommandGroup(DHTMLCommandGroup a_commandGroup, ICommand a_command);

    void buildCommandSeparator(DHTMLCommandSeparator a_commandSeparator);

    boolean isActive();

    /**
     * Supplies the writer that buildForm has no parameter for.
     */
    void setPrintWriter(PrintWriter a_printWriter);
}

