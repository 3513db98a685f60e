/*
 * Declares the calls through which a form is built widget by widget, one method per widget kind,
 * with buildForm taking the whole FormPage and the PrintWriter the result goes to. Methods for
 * widgets that hold others (data source, group, character group, grid, tab set, tab, command area
 * and command group) also take an ICommand, while buttons, labels, lines, commands and command
 * separators take only the widget. Field widgets come after a DataSourceStorage and DataSource
 * pair. IDHTMLFormBuilder mirrors these calls for DHTML widget types.
 */
package com.calravio.webtop.server.fom.compiler;

import com.calravio.webtop.server.fom.BackendStorage;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.DataSource;
import com.calravio.webtop.server.fom.DataSourceStorage;
import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.fom.PropertyView;
import com.calravio.webtop.server.fom.compiler.widget.ButtonWidget;
import com.calravio.webtop.server.fom.compiler.widget.CharacterGroupBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.CharacterGroupWidget;
import com.calravio.webtop.server.fom.compiler.widget.CheckBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.ComboBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.Command;
import com.calravio.webtop.server.fom.compiler.widget.CommandSeparator;
import com.calravio.webtop.server.fom.compiler.widget.CommandSet;
import com.calravio.webtop.server.fom.compiler.widget.DashboardButtonWidget;
import com.calravio.webtop.server.fom.compiler.widget.DateWidget;
import com.calravio.webtop.server.fom.compiler.widget.EditWidget;
import com.calravio.webtop.server.fom.compiler.widget.FormPage;
import com.calravio.webtop.server.fom.compiler.widget.GridWidget;
import com.calravio.webtop.server.fom.compiler.widget.GroupWidget;
import com.calravio.webtop.server.fom.compiler.widget.IContainer;
import com.calravio.webtop.server.fom.compiler.widget.IDataSourceRef;
import com.calravio.webtop.server.fom.compiler.widget.LabelWidget;
import com.calravio.webtop.server.fom.compiler.widget.LineWidget;
import com.calravio.webtop.server.fom.compiler.widget.ListBoxForStringWidget;
import com.calravio.webtop.server.fom.compiler.widget.ListBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.Page;
import com.calravio.webtop.server.fom.compiler.widget.PictureWidget;
import com.calravio.webtop.server.fom.compiler.widget.RadioButtonWidget;
import com.calravio.webtop.server.fom.compiler.widget.RadioGroupWidget;
import com.calravio.webtop.server.fom.compiler.widget.TabSetWidget;
import com.calravio.webtop.server.fom.compiler.widget.TextAreaWidget;
import com.calravio.webtop.server.fom.compiler.widget.TimeWidget;
import com.calravio.webtop.server.fom.compiler.widget.Widget;
import com.calravio.webtop.server.fom.compiler.widget.WidgetDataSource;
import com.calravio.webtop.server.fom.compiler.widget.WidgetException;
import com.calravio.webtop.server.fom.writer.JavaFormWriter;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.ICommand;
import com.calravio.webtop.server.util.Rectangle;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a form from the widgets the form compiler hands it.
 */
public interface IFormBuilder
{
    /**
     * The only method here that declares WidgetException; it takes its PrintWriter as an argument,
     * unlike IDHTMLFormBuilder, which gets one through setPrintWriter.
     */
    void buildForm(FormPage form, PrintWriter printWriter, ICommand command) throws WidgetException;

    /**
     * The data source is keyed by a BackendStorage here, while the field methods below take their
     * storage as a DataSourceStorage.
     */
    void buildDataSource(BackendStorage dataSourceID, WidgetDataSource dataSource, ICommand command);

    /**
     * The column case is typed as WidgetDataSource.Column.Case here, where IDHTMLFormBuilder takes
     * it as a String; browsable and mandatory are separate flags, and zoomSession is a String.
     */
    void buildDataSourceColumn(PropertyView columnID, String name, String columnType, WidgetDataSource.Column.Case columnCase, boolean browsable, boolean mandatory, String zoomSession);

    /**
     * The only method that takes no widget; the position comes as a Rectangle, apart from the
     * widget calls.
     */
    void setPosition(Rectangle position);

    void buildGroup(GroupWidget newGroup, ICommand command);

    /**
     * Takes the group and an ICommand, as the other container calls do, while
     * buildCharacterGroupBox below takes only its box.
     */
    void buildCharacterGroup ( CharacterGroupWidget a_group, ICommand a_builder);

    void buildCharacterGroupBox (CharacterGroupBoxWidget a_box);

    void buildButton(ButtonWidget button);

    /**
     * The only non-field widget call that also gets a DataSource.
     */
    void buildDashboardButton(DashboardButtonWidget button, DataSource dataSource);

    void buildLabel(LabelWidget label);

    void buildLine(LineWidget line);

    /**
     * Field calls take the storage id first, then the DataSource that the parameter names call a
     * column id, then the widget itself.
     */
    void buildEditField( DataSourceStorage dataSourceID, DataSource columnID, EditWidget editField);

    void buildTextArea( DataSourceStorage dataSourceID, DataSource columnID, TextAreaWidget textArea);

    void buildDateField( DataSourceStorage dataSourceID, DataSource columnID, DateWidget dateField);

    void buildTimeField( DataSourceStorage dataSourceID, DataSource columnID, TimeWidget timeField);

    void buildListBox( DataSourceStorage dataSourceID, DataSource columnID, ListBoxWidget listBox);

    void buildListBoxForString( DataSourceStorage dataSourceID, DataSource columnID, ListBoxForStringWidget listBox);

    /**
     * Combo boxes have a builder call here but none in IDHTMLFormBuilder.
     */
    void buildComboBox( DataSourceStorage dataSourceID, DataSource columnID, ComboBoxWidget comboBox);

    void buildRadioButton(DataSourceStorage dataSourceID, DataSource columnID, RadioButtonWidget radioButton);

    void buildRadioGroup(DataSourceStorage dataSourceID, DataSource columnID, RadioGroupWidget radioGroup);

    void buildCheckBox(DataSourceStorage dataSourceID, DataSource columnID, CheckBoxWidget checkBox);

    void buildPicture(DataSourceStorage dataSourceID, DataSource columnID, PictureWidget picture);

    /**
     * Unlike the other field calls, the grid's data source id is a plain Object, and an ICommand
     * follows the widget.
     */
    void buildGrid(Object dataSourceID, GridWidget grid, ICommand command);

    void buildTabs(TabSetWidget tabs, ICommand command);

    /**
     * Called for a single TabSetWidget.Tab, apart from buildTabs for the whole set.
     */
    void buildTab(TabSetWidget.Tab tab, ICommand command);

    void buildCommand(Command command);

    /**
     * Command areas and command groups are both CommandSet values, told apart only by which of the
     * two methods is called.
     */
    void buildArea(CommandSet area, ICommand command);

    void buildCommandGroup(CommandSet group, ICommand command);

    void buildCommandSeparator(CommandSeparator commandSeparator);
}

