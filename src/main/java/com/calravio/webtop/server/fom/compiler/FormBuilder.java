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
 * This class is used by the form compiler to build a Fakon form at compile
 * time. After taking a member out of the form, it builds its internal
 * classes and when done, prints the form.
 */
public class FormBuilder implements IFormBuilder
{
	private IFormWriter m_formWriter;

	/**
	 * Holds the FormPage object of the form that is currently being built.
	 * 
	 */
	private FormPage m_form;

	/**
	 * The container that newly built widgets are added to. It is null
	 * while no root group has been set for the current page.
	 *  
	 */
	private IContainer m_currentContainer;

	/**
	 * The data source that is currently being built. Do not
	 * confuse this with the backend storage
	 *  
	 */
	private WidgetDataSource m_currentDataSource;
	
	/**
	 * This will be set to the Grid object, if we are building a composite
	 * control within the grid. If we are building a form that is not in
	 * a grid, this will be null.
	 * 
	 */
	private GridWidget m_currentGrid;

	/**
	 * The set of tabs that newly built tabs are added to.
	 * 
	 */
	private TabSetWidget m_currentTabs;
	
	/**
	 * The current position where the next control should be placed.
	 * Can be null if we are continuing to place widgets within a grid.
	 * 
	 */
	private Rectangle m_currentPosition;
	
	/**
	 * If we are currently building a tab, this will be set to the tab.
	 * Otherwise, this will be set to the form. 
	 * 
	 */
	private Page m_currentPage;
	
	
	/**
	 * This is the current command group that commands are added to.
	 * 
	 */
	private CommandSet m_currentCommandGroup;

	private final Map<BackendStorage, WidgetDataSource> m_createdDataSources = new HashMap<>();

	private final Map<PropertyView, String> m_columnNames = new HashMap<>();

	/**
	 * A map that will hold the current created radio groups. The key is the
	 * column name and the values are the actual RadioGroupWidget objects.
	 * 
	 */
	private final Map<String, RadioGroupWidget> m_radioGroups = new HashMap<>();
	
	
	public FormBuilder()
	{
		 m_formWriter = new JavaFormWriter();
	}
	
	/**
	 * Begins building the internal representation of the form. 
	 * 
	 * @param form
	 * The form object that we are building.
	 * @param printWriter
	 * Where should we print the resulting form.
	 * @param command
	 * Any generated code that build a form.
	 * 
	 */
	@Override
	public void buildForm(FormPage form, PrintWriter printWriter, ICommand command)
		throws WidgetException
	{
		// The builder state is reset here, but m_createdDataSources, m_columnNames and
		// m_radioGroups are not cleared. Reusing one builder for several forms carries those
		// entries over.
		m_form = form;
		m_currentContainer = null;
		m_currentPage = m_form;

		// now build the whole form
		command.execute();

		// now print the form
		m_formWriter.printForm(m_form, printWriter);
	}
	
	/**
	 * Creates a new data source and make it the current data
	 * source. As long as a current datasource is set, all columns
	 * built using buildDataSourceColumn will end in the current
	 * data source.
	 * 
	 * @param dataSourceID
	 * The backend storage ID
	 * @param dataSource
	 * A new empty data source that that corresponds to a backend storage.
	 * @param command
	 * Any generated code that manipulates this data source.
	 * 
	 * @precondition dataSourceID != null
	 * @precondition m_form.getDataSources.lookup(dataSourceID) == null
	 * @precondition dataSource != null
	 * 
	 * @postCondition m_createdDataSources.lookup(dataSourceID) = aDataSource			
	 */	
	@Override
	public void buildDataSource(BackendStorage dataSourceID, WidgetDataSource dataSource,
		ICommand command)
	{
		// A second data source with an equal ID replaces the earlier map entry. The earlier one
		// stays in the form's list of data sources.
		m_createdDataSources.put(dataSourceID, dataSource);
		m_form.addDataSource(dataSource);
		// Columns added by buildDataSourceColumn go to this data source until the command returns.
		// Afterwards the current data source is null, so building a column outside buildDataSource
		// fails.
		m_currentDataSource = dataSource;

		// build the dataSource
		command.execute();
		//clean up the current data source
		m_currentDataSource = null;
	}

	/**
	 * Adds a column to the current data source
	 * 
	 * @param columnID
	 * A propertyview that can be used to identify this data source. 
	 * @param name
	 * The name of the column.
	 * @param columnType
	 * The type of the column.
	 * @param columnCase
	 * The case of the column.
	 * @param browsable
	 * The browsable flag
	 * @param mandatory
	 * The mandatory flag.
	 * @param zoomSession
	 * The zoom session that will be used to zoom on the column.
	 * 
	 * @precondition m_currentDataSource != null			
	 */
	@Override
	public void buildDataSourceColumn(PropertyView columnID, String name, String columnType,
		WidgetDataSource.Column.Case columnCase, boolean browsable, boolean mandatory, String zoomSession)
	{
		DataType dataType = null;
		// Only DataSource column IDs carry a data type. For any other PropertyView the column is
		// added with a null type.
		if (columnID instanceof DataSource)
		{
			dataType = ((DataSource)columnID).getDataType();
		}
		// The column name is also recorded against columnID, so widgets built later can find it by
		// the same key. A repeated columnID overwrites the earlier name.
		m_currentDataSource.addColumn(dataType, name, columnType, columnCase, browsable, mandatory, zoomSession);

		// create a new entry in the columnNames list
		m_columnNames.put(columnID, name);
	}

	/**
	 * Set the position where the next control is to be placed. 
	 * 
	 * @param position
	 * The new position of the next control.
	 * 
	 * @precondition position <> null			
	 */
	@Override
	public void setPosition(Rectangle position)
	{
		// The requirement only has effect while contracts are on. With them off, a null position
		// is stored, and the next widget outside a grid receives a null position.
		Contract.require(!Contract.isOff() && position == null ? "expected a valid position" : null);
		m_currentPosition = position;
	}

	/**
	 * Create a new group for this form. The group is added to the current
	 *  container and set to be the current container. Any changes to the 
	 * current container made by the command will be restored when the command
	 * return.  
	 *
	 *
	 * @param newGroup
	 * a group. This group will be added to the current container if the 
	 * container is not null, else it will be added at the root
	 * of the form.
	 * @param command
	 * any generated code that build the controls of the group.
	 * 
	 */
	@Override
	public void buildGroup(GroupWidget newGroup, ICommand command)
	{
		//if it is the root group set it otherwise add it
		if (m_currentContainer == null)
		{
			// When there is no container yet, the group becomes the page's root and is not
			// positioned. setPosition is therefore not required before the root group.
			m_currentPage.setRootGroup(newGroup);
			m_currentContainer = newGroup;
		}
		else
		{
			m_currentContainer.addWidget(newGroup);
			//use the current position unless we are in a grid
			putAtCurrentPosition(newGroup);
		}
		//replace the cintainer
		IContainer oldContainer = m_currentContainer;
		// Restoring the saved container after the command lets nested groups stack. For a root
		// group the saved value is the group itself, so after the command the root stays the
		// current container for later siblings.
		m_currentContainer = newGroup;

		// build the group
		command.execute();

		//replace the container
		m_currentContainer = oldContainer;
	}

	/**
	 * Create a new character group. The group is added to the current
	 * container and set to be the current container. Any changes to the 
	 * current container made by the command will be restored when the command
	 * return.
	 * 
	 * A character group is used by a form to print a group of characters beside one another,
	 * like a word, for example.
	 *  
	 * @param a_group
	 * a group. This group will be added to the current container
	 * @param a_builder
	 * any generated code that build the controls of the group.
	 * @precondition a_builder != null			
	 * @precondition a_group != null			
	 * @precondition  m_currentContainer != null			
	 */
	@Override
	public void buildCharacterGroup (
		CharacterGroupWidget a_group, ICommand a_builder)
	{
		// set the position if you have 
		putAtCurrentPosition(a_group);
		// add to the current container
		Contract.require(!Contract.isOff() && m_currentContainer == null ? "Current container must be set." : null);
		// The position is taken before the container check, so a failed check still consumes the
		// current position.
		m_currentContainer.addWidget(a_group);
		// replace the cintainer
		IContainer oldContainer = m_currentContainer;
		m_currentContainer = a_group;

		// build the group
		a_builder.execute();

		// replace the container
		m_currentContainer = oldContainer;
	}
	
	/**
	 * Create a group that uses a pre-formatted character box. 
	 * 
	 * A character group is used by a form to print a group of characters beside one another,
	 * like a word, for example. This group uses preformatted boxes. 
	 * 
	 * @param a_box
	 * a group. This group will be added to the current container
	 * @precondition a_box != null			
	 * @precondition  m_currentContainer != null			
	 */
	@Override
	public void buildCharacterGroupBox (CharacterGroupBoxWidget a_box)
	{
		// set the position if you have 
		putAtCurrentPosition(a_box);
		// add to the current container
		Contract.require(!Contract.isOff() && m_currentContainer == null ? "Current container must be set." : null);
		m_currentContainer.addWidget(a_box);
	}

	/**
	 * Create a new button in the current group and set its position.
	 * 
	 * @param button
	 * a new button. This button will be added to the current 
	 * container.
	 * 
	 * @precondition button.getActionID() != null			
	 * @precondition m_container <> null
	 * 
	 */
	@Override
	public void buildButton(ButtonWidget button)
	{
		putAtCurrentPosition(button);
		
		Contract.require(!Contract.isOff() && button.getActionID() == null ? "Expected valid actionID." : null);

		// add the button to the container otherwise
		Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

		m_currentContainer.addWidget(button);

		// Buttons are registered with the form as command handlers so their action IDs can be
		// dispatched.
		m_form.addCommandHandler(button);
	}

	/**
	 * Create a new dashboard button in the current group, set its position
	 * and bind it to the given data source, if any.
	 * 
	 * @param button
	 * a new dashboard button. This button will be added to the current 
	 * container.
	 * @param dataSource
	 * the data source the button is bound to, or null.
	 * 
	 * @precondition button.getActionID() != null			
	 * @precondition m_container <> null
	 * 
	 */
	@Override
	public void buildDashboardButton(DashboardButtonWidget button, DataSource dataSource)
	{
		putAtCurrentPosition(button);
		
		Contract.require(!Contract.isOff() && button.getActionID() == null ? "Expected valid actionID." : null);

		Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

		if (dataSource != null)
		{
			// The button is bound to the top data source of the given column, together with that
			// column's recorded name.
			addDataSourceTo(button, dataSource.getTopDataSource(), dataSource);
		}

		m_currentContainer.addWidget(button);

		m_form.addCommandHandler(button);
	}

	/**
	 * Create a new label in the current group and set its position.
	 * 
	 * @param label
	 * a new label. This label will be added to the current 
	 * container.
	 * 
	 * @precondition label != null
	 * @precondition m_container <> null
	 * 
	 */
	@Override
	public void buildLabel(LabelWidget label)
	{
		putAtCurrentPosition(label);
		
		// add the label to the container otherwise
		Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

		m_currentContainer.addWidget(label);
	}

	/**
	 * Create a new line in the current group and set its position.
	 * 
	 * @param line
	 * a new line. This line will be added to the current 
	 * container.
	 * 
	 * @precondition line != null
	 * @precondition m_container <> null
	 * 
	 */
	@Override
	public void buildLine(LineWidget line)
	{
		putAtCurrentPosition(line);
		
		// add the line to the container otherwise
		Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

		m_currentContainer.addWidget(line);
	}

	/**
	 * Creates a new text Edit field and adds it to the current container.
	 * 
	 * @param editField
	 * The object that does not have yet its data source or label
	 * set.
	 * 
	 * @param dataSourceID
	 * The dataSource ID that contains a column that will be bound to
	 * the edit control
	 * @param columnId
	 * The columnID of a column that is is the current data
	 * source
	 * 
	 * @precondition a_columnID != null
	 * @precondition m_container <> null
	 * @precondition m_currentDataSource <> null
	 * 
	 */
	@Override
	public void buildEditField(
		DataSourceStorage dataSourceID,
		DataSource columnID,
		EditWidget editField)
	{
		putAtCurrentPosition(editField);
		
		// the datasource must have already been created
		// and its column added

		Contract.require(
			!Contract.isOff() && !m_createdDataSources.containsKey(dataSourceID)
				? "data source with ID " + dataSourceID + " should have been created" : null);

		Contract.require(
			!Contract.isOff() && !m_columnNames.containsKey(columnID)
				? "data source column with ID " + columnID + " should have been created" : null);

		// Binding happens before the widget is added to the container. addDataSourceTo stores null
		// for an unknown ID or column when contracts are off.
		addDataSourceTo(editField, dataSourceID, columnID);

		// finally add the tag to the tree
		Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

		m_currentContainer.addWidget(editField);
	}

	/**
	 * Creates a new text area field and adds it to the current container.
	 * 
	 * @param textArea
	 * The object that does not have yet its data source or label
	 * set.
	 * 
	 * @param dataSourceID
	 * The dataSource ID that contains a column that will be bound to
	 * the edit control
	 * @param columnId
	 * The columnID of a column that is is the current data
	 * source
	 * 
	 * @precondition a_columnID != null
	 * @precondition m_container <> null
	 * @precondition m_currentDataSource <> null
	 * 
	 */
	@Override
	public void buildTextArea(
		DataSourceStorage dataSourceID,
		DataSource columnID,
		TextAreaWidget textArea)
	{
		putAtCurrentPosition(textArea);
		
		// the datasource must have already been created
		// and its column added

		Contract.require(
			!Contract.isOff() && !m_createdDataSources.containsKey(dataSourceID)
				? "data source with ID " + dataSourceID + " should have been created" : null);

		Contract.require(
			!Contract.isOff() && !m_columnNames.containsKey(columnID)
				? "data source column with ID " + columnID + " should have been created" : null);

		addDataSourceTo(textArea, dataSourceID, columnID);

		// finally add the tag to the tree
		Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

		m_currentContainer.addWidget(textArea);
	}

	/**
	 * Creates a new date field and adds it to the current container.
	 * 
	 * @param dateField
	 * The object that does not have yet its data source or label
	 * set.
	 * 
	 * @param dataSourceID
	 * The dataSource ID that contains a column that will be bound to
	 * the date control
	 * @param columnId
	 * The columnID of a column that is is the current data
	 * source
	 * 
	 * @precondition a_columnID != null
	 * @precondition m_container <> null
	 * @precondition m_currentDataSource <> null
	 * 
	 */
	@Override
	public void buildDateField(
		DataSourceStorage dataSourceID,
		DataSource columnID,
		DateWidget dateField)
	{
		putAtCurrentPosition(dateField);

		// the datasource must have already been created
		// and its column added

		Contract.require(
			!Contract.isOff() && !m_createdDataSources.containsKey(dataSourceID)
				? "data source with ID " + dataSourceID + " should have been created" : null);

		Contract.require(
			!Contract.isOff() && !m_columnNames.containsKey(columnID)
				? "data source column with ID " + columnID + " should have been created" : null);

		addDataSourceTo(dateField, dataSourceID, columnID);

		// finally add the tag to the tree
		Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

		m_currentContainer.addWidget(dateField);
	}

	/**
	 * Creates a new time field and adds it to the current container.
	 * 
	 * @param timeField
	 * The object that does not have yet its data source or label
	 * set.
	 * 
	 * @param dataSourceID
	 * The dataSource ID that contains a column that will be bound to
	 * the time control
	 * @param columnId
	 * The columnID of a column that is is the current data
	 * source
	 * 
	 * @precondition a_columnID != null
	 * @precondition m_container <> null
	 * @precondition m_currentDataSource <> null
	 * 
	 */
	@Override
	public void buildTimeField(
		DataSourceStorage dataSourceID,
		DataSource columnID,
		TimeWidget timeField)
	{
		putAtCurrentPosition(timeField);

		// the datasource must have already been created
		// and its column added

		Contract.require(
			!Contract.isOff() && !m_createdDataSources.containsKey(dataSourceID)
				? "data source with ID " + dataSourceID + " should have been created" : null);

		Contract.require(
			!Contract.isOff() && !m_columnNames.containsKey(columnID)
				? "data source column with ID " + columnID + " should have been created" : null);

		addDataSourceTo(timeField, dataSourceID, columnID);

		// finally add the tag to the tree
		Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

		m_currentContainer.addWidget(timeField);
	}

	/**
	 * Creates a new list selection field and adds it to the current container.
	 * 
	 * @param listBox
	 * The object that does not have yet its data source or label
	 * set.
	 * 
	 * @param dataSourceID
	 * The dataSource ID that contains a column that will be bound to
	 * the list box control
	 * @param columnId
	 * The columnID of a column that is is the current data
	 * source
	 * 
	 * @precondition a_columnID != null
	 * @precondition m_container <> null
	 * @precondition m_currentDataSource <> null
	 * 
	 */
	@Override
	public void buildListBox(
		DataSourceStorage dataSourceID,
		DataSource columnID,
		ListBoxWidget listBox)
	{
		putAtCurrentPosition(listBox);

		// the datasource must have already been created
		// and its column added

		Contract.require(
			!Contract.isOff() && !m_createdDataSources.containsKey(dataSourceID)
				? "data source with ID " + dataSourceID + " should have been created" : null);

		Contract.require(
			!Contract.isOff() && !m_columnNames.containsKey(columnID)
				? "data source column with ID " + columnID + " should have been created" : null);

		addDataSourceTo(listBox, dataSourceID, columnID);

		// finally add the tag to the tree
		Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

		m_currentContainer.addWidget(listBox);
	}

	/**
	 * Creates a new list selection field and adds it to the current container.
	 * 
	 * @param listBox
	 * The object that does not have yet its data source or label
	 * set.
	 * 
	 * @param dataSourceID
	 * The dataSource ID that contains a column that will be bound to
	 * the list box control
	 * @param columnId
	 * The columnID of a column that is is the current data
	 * source
	 * 
	 * @precondition a_columnID != null
	 * @precondition m_container <> null
	 * @precondition m_currentDataSource <> null
	 * 
	 */
	@Override
	public void buildListBoxForString(
		DataSourceStorage dataSourceID,
		DataSource columnID,
		ListBoxForStringWidget listBox)
	{
		putAtCurrentPosition(listBox);
		
		// the datasource must have already been created
		// and its column added

		Contract.require(
			!Contract.isOff() && !m_createdDataSources.containsKey(dataSourceID)
				? "data source with ID " + dataSourceID + " should have been created" : null);

		Contract.require(
			!Contract.isOff() && !m_columnNames.containsKey(columnID)
				? "data source column with ID " + columnID + " should have been created" : null);

		addDataSourceTo(listBox, dataSourceID, columnID);

		// finally add the tag to the tree
		Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

		m_currentContainer.addWidget(listBox);
	}

	/**
	 * Creates a new ComboBox selection field and adds it to the current container.
	 * 
	 * @param comboBox
	 * The object that does not have yet its data source or label
	 * set.
	 * 
	 * @param dataSourceID
	 * The dataSource ID that contains a column that will be bound to
	 * the list box control
	 * @param columnId
	 * The columnID of a column that is is the current data
	 * source
	 * 
	 * @precondition a_columnID != null
	 * @precondition m_container <> null
	 * @precondition m_currentDataSource <> null
	 * 
	 */
	@Override
	public void buildComboBox(
		DataSourceStorage dataSourceID,
		DataSource columnID,
		ComboBoxWidget comboBox)
	{
		
		putAtCurrentPosition(comboBox);
		
		// the datasource must have already been created
		// and its column added

		Contract.require(
			!Contract.isOff() && !m_createdDataSources.containsKey(dataSourceID)
				? "data source with ID " + dataSourceID + " should have been created" : null);

		Contract.require(
			!Contract.isOff() && !m_columnNames.containsKey(columnID)
				? "data source column with ID " + columnID + " should have been created" : null);

		addDataSourceTo(comboBox, dataSourceID, columnID);

		// finally add the tag to the tree
		Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

		m_currentContainer.addWidget(comboBox);
	}

	/**
	 * Create a new radio button in the current group and set its position
	 * and either add it to a radio group or create a radio group for it.
	 * 
	 * @param radioButton
	 * a new radio button. A radio or the current group/container
	 * will be built as needed.
	 * 
	 * @param dataSourceID
	 * The dataSource ID that contains a column that will be bound to
	 * the radio group
	 * @param columnId
	 * The columnID of a column that is is the current data
	 * source
	 * 
	 * @precondition m_container <> null
	 * 
	 */
	@Override
	public void buildRadioButton(DataSourceStorage dataSourceID,  DataSource columnID, RadioButtonWidget radioButton)
	{
		putAtCurrentPosition(radioButton);

		// the datasource must have already been created
		// and its column added

		Contract.require(
			!Contract.isOff() && !m_createdDataSources.containsKey(dataSourceID)
				? "data source with ID " + dataSourceID + " should have been created" : null);

		Contract.require(
			!Contract.isOff() && !m_columnNames.containsKey(columnID)
				? "data source column with ID " + columnID + " should have been created" : null);

		// The button is bound first, then placed in a radio group, then added to the current
		// container. The group, when it is newly created, therefore precedes the button among the
		// container's widgets.
		addDataSourceTo(radioButton, dataSourceID, columnID);

		// create a new radio group to the current group if required
		addToRadioGroup(dataSourceID, columnID, radioButton);

		// add the button to the current container
		Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

		m_currentContainer.addWidget(radioButton);
	}

	/**
	 * Binds a radio group to its data source column and adds it to
	 * the current container.
	 * 
	 * @param dataSourceID
	 * The dataSource ID that contains a column that will be bound to
	 * the radio group
	 * @param columnId
	 * The columnID of a column that is is the current data
	 * source
	 * @param radioGroup
	 * The radio group to add.
	 * 
	 * @precondition m_container <> null
	 * 
	 */
	public void buildRadioGroup(DataSourceStorage dataSourceID, DataSource columnID, RadioGroupWidget radioGroup)
	{
		// the datasource must have already been created
		// and its column added

		Contract.require(
			!Contract.isOff() && !m_createdDataSources.containsKey(dataSourceID)
				? "data source with ID " + dataSourceID + " should have been created" : null);

		Contract.require(
			!Contract.isOff() && !m_columnNames.containsKey(columnID)
				? "data source column with ID " + columnID + " should have been created" : null);

		// The group gets its data source and column name here, and addDataSourceTo then sets the
		// same two values again.
		WidgetDataSource dataSource = m_createdDataSources.get(dataSourceID);
		radioGroup.setDataSource(dataSource);
		String columnName = m_columnNames.get(columnID);
		radioGroup.setDataSourceColumnName(columnName);
		addDataSourceTo(radioGroup, dataSourceID, columnID);

		// The container is recorded on the group before the null check, so addToRadioGroup can
		// later compare it with the current container.
		radioGroup.setContainer(m_currentContainer);
		// add the group to the current container
		Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

		m_currentContainer.addWidget(radioGroup);
	}

	/**
	 * Create a new check box in the current group and set the data source
	 * 
	 * @param checkBox
	 * a new check box.
	 * 
	 * @param dataSourceID
	 * The dataSource ID that contains a column that will be bound to
	 * the check
	 * @param columnId
	 * The columnID of a column that is is the current data
	 * source
	 *
	 * 
	 * @precondition m_container <> null
	 * 
	 */
	@Override
	public void buildCheckBox(DataSourceStorage dataSourceID, DataSource columnID, CheckBoxWidget checkBox)
	{
		putAtCurrentPosition(checkBox);
		
		// the datasource must have already been created
		// and its column added

		Contract.require(
			!Contract.isOff() && !m_createdDataSources.containsKey(dataSourceID)
				? "data source with ID " + dataSourceID + " should have been created" : null);

		Contract.require(
			!Contract.isOff() && !m_columnNames.containsKey(columnID)
				? "data source column with ID " + columnID + " should have been created" : null);

		addDataSourceTo(checkBox, dataSourceID, columnID);
		// add the check box to the current container
		Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

		m_currentContainer.addWidget(checkBox);
	}
	
	/**
	 * Create a new picture control and add to it its datasource.
	 * 
	 * @param picture
	 * A picture control that shows a picture.
	 * 
	 * @param dataSourceID
	 * The dataSource ID that contains a column that will be bound to
	 * the picture control
	 * @param columnId
	 * The columnID of a column that is is the current data
	 * source
	 *
	 * 
	 * @precondition m_container <> null
	 * 
	 */
	@Override
	public void buildPicture(DataSourceStorage dataSourceID, DataSource columnID, PictureWidget picture)
	{
		putAtCurrentPosition(picture);
		
		// the datasource must have already been created
		// and its column added

		Contract.require(
			!Contract.isOff() && !m_createdDataSources.containsKey(dataSourceID)
				? "data source with ID " + dataSourceID + " should have been created" : null);

		Contract.require(
			!Contract.isOff() && !m_columnNames.containsKey(columnID)
				? "data source column with ID " + columnID + " should have been created" : null);

		addDataSourceTo(picture, dataSourceID, columnID);
		// add the picture to the current container
		Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

		m_currentContainer.addWidget(picture);
	}
	
	/**
	 * Creates a grid object and 
	 * make it the current container. 
	 * 
	 * @param dataSourceID
	 * the backend storage ID of this grid.
	 * @param grid
	 * A new display grid control. You can set it actions.
	 * @param command
	 * Any code describing the contents of this grid (Columns, command handlers,
	 * etc.)
	 * 
	 * When calling this method, you need to set the current position
	 * of the grid since the grid is a visible control.  
 	 * 
	 * @precondition grid != null
	 * @precondition a_dataSourceID != null
	 * @precondition m_createdDataSources != null
	 * @precondition m_createdDataSources lookup a_dataSourceID <> null
	 */
	@Override
	public void buildGrid(Object dataSourceID, GridWidget grid, ICommand command)
	{
		putAtCurrentPosition(grid);
		// the datasource must have already been created
		// and its column added

		Contract.require(
			!Contract.isOff() && dataSourceID == null
				? "parameter a_dataSourceID shouldn't be null" : null);
			
		// m_createdDataSources is final and initialised at construction, so this check cannot
		// fire.
		Contract.require(
			!Contract.isOff() && m_createdDataSources == null
				? "no datasources have been created" : null);
				
		// The grid looks up its data source by any Object key. The key must equal a BackendStorage
		// passed earlier to buildDataSource.
		Contract.require(
			!Contract.isOff() && !m_createdDataSources.containsKey(dataSourceID)
				? "data source with ID " + dataSourceID + " should have been created" : null);

		WidgetDataSource dataSource =
			m_createdDataSources.get(dataSourceID);
		grid.setDataSource(dataSource);

		//add the grid to the group
		Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

		m_currentContainer.addWidget(grid);
		//register the grid as a command handler if it has an action
		if (grid.getActionID() != null)
		{
			// Only grids with an action are registered as command handlers. Buttons and commands,
			// by contrast, are registered unconditionally.
			m_form.addCommandHandler(grid);
		}
		//replace the current container (grid) so that the widgets of the 
		//grid can be added
		IContainer oldContainer = m_currentContainer;
		// The grid becomes both the current container and the current grid, so the widgets built
		// by the command skip their own positions. m_currentGrid is cleared to null afterwards
		// rather than restored, so a grid nested in a grid leaves the outer grid's remaining
		// widgets needing positions.
		m_currentContainer = grid;
		//set the current grid
		m_currentGrid = grid;
		// build the grid
		command.execute();
		//clear grid
		m_currentGrid = null;
		//replace the container
		m_currentContainer = oldContainer;
	}
		
		
	/**
	 * Creates a new set of Tabs and adds it to the current container.
	 * 
	 * @param tabs
	 * This new set of tabs.
	 * @param command
	 * Any generated code that builds the tabs and their contents
	 * 	  
	 */

	@Override
	public void buildTabs(TabSetWidget tabs, ICommand command)
	{
		// first set the position of the new set of tabs
		// and add it to the container
		putAtCurrentPosition(tabs);

		Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

		m_currentContainer.addWidget(tabs);

		// The previous tab set is saved and restored so tab sets nested inside a tab keep buildTab
		// adding to the right set.
		TabSetWidget oldTabs = m_currentTabs;
		m_currentTabs = tabs;
		// fill in all the tabs
		command.execute();
		// restore current tabs
		m_currentTabs = oldTabs;
	}

	/**
	 * Creates a new tab. 
	 * 
	 * @param tab
	 * This new tab.
	 * @param command
	 * Any generated code that builds the tab contents using only
	 * the methods of this builder.
	 * 
	 * @precondition any other precondition of the method that is used to build
	 * some code to a tab.
	 * 	  
	 */
	@Override
	public void buildTab(TabSetWidget.Tab tab, ICommand command)
	{
		//add the tab to the tab set  
		m_currentTabs.addTab(tab);
		//add the tab to the pages. So that we print a new java object
		m_currentPage.addNestedPage(tab);

		//make it the current page
		Page oldPage = m_currentPage;
		// The old page and container are saved in locals and restored after the command, so nested
		// tabs unwind correctly. This relies on the command returning normally, since nothing
		// restores them on an exception.
		m_currentPage = tab;

		//make sur the current conatiner is null
		IContainer oldContainer = m_currentContainer;
		// A null container makes the first buildGroup inside the tab become the tab's root group
		// rather than a child of the enclosing container.
		m_currentContainer = null;
		
		// fill in the tab with the controls
		command.execute();

		//restore the container
		m_currentContainer = oldContainer;

		// restore current page
		m_currentPage = oldPage;
	}
	
	/**
	 * Add a command to the current group. Since we are currently
	 * parsing a group, we know that the proper parent group
	 * is referenced by the field m_currentCommandGroup.
	 * 
	 * The commands will be shown to the user in the
	 * order that they are added.
	 * 
	 * @param command
	 * A command structure can contain other command or commands group
	 * or command separators.
	 *
	 * @precondition command != null
	 * @precondition m_currentCommandGroup != null
	 *
	 */
	@Override
	public void buildCommand(Command command)
	{
		// a command group must be selected
		Contract.require(!Contract.isOff() && m_currentCommandGroup == null ? "we should be in a command group" : null);
		Contract.require(!Contract.isOff() && command.getActionID() == null ? "Expected valid actionID." : null);

		//add the command to the form 
		m_form.addCommandHandler(command);
		//add the tag to the tree 
		m_currentCommandGroup.addTree(command);
	}
	
	/**
	 * Add an area to the current page. The area becomes the
	 * current command group while the command is executed.
	 * 
	 * @param area
	 * A command set that is right below the root command set.
	 * @param command 
	 * Any generated code that fills in the area.
	 *
	 * @precondition m_currentCommandGroup == null
	 *
	 */
	@Override
	public void buildArea(CommandSet area, ICommand command)
	{
		
		// no command group may be selected yet
		Contract.require(!Contract.isOff() && m_currentCommandGroup != null
			? "we should not be in a command group, but we are in " + m_currentCommandGroup : null);

		// add the group to the current page
		m_currentPage.addArea(area);
		// make the area the current command group
		m_currentCommandGroup = area;
		//  fill in the command group with any nested structures 
		// and command
		command.execute();
		// clear the current command group
		m_currentCommandGroup = null;
	}

	/**
	 * Add a group under the current command group. This group
	 * can be only organized with any command set or any command.
	 * 
	 * @param group
	 * A command group to add to the current command group.
	 * @param command 
	 * Any generated code that fills in the group.
	 *
	 * @precondition m_currentCommandGroup != null
	 *
	 */
	@Override
	public void buildCommandGroup(CommandSet group, ICommand command)
	{
		//get the current command group
		//a command group must be selected already
		Contract.require(!Contract.isOff() && m_currentCommandGroup == null ? "we should be in a command group." : null);
		
		//we add the structure to the group
		m_currentCommandGroup.addTree(group);
		
		//store the current command group
		CommandSet oldCommandGroup = m_currentCommandGroup;
		//make the new command group be the current one
		m_currentCommandGroup = group;
		//now builder everything in the new group
		command.execute();
				
		//restore current command group
		m_currentCommandGroup = oldCommandGroup;
	}

	/**
	 * Add a separator to the current command group
	 * 
	 * @param commandSeparator
	 * A command separator
	 *
	 * @precondition m_currentCommandGroup != null
	 *
	 */
	@Override
	public void buildCommandSeparator(CommandSeparator commandSeparator)
	{
		//get the current command group
		//a command group must be selected already
		Contract.require(!Contract.isOff() && m_currentCommandGroup == null ? "we should be in a command group." : null);
		
		//we add the separator to the current group
		m_currentCommandGroup.addTree(commandSeparator);
	}

	/**
	 * If a current grid is set, the control keeps no position of
	 * its own. Otherwise the control takes the current position.
	 * In both cases the current position is reset to null.
	 *  
	 */
	private void putAtCurrentPosition(Widget widget)
	{
		// sanity check
		Contract.require(
			!Contract.isOff() && m_currentGrid == null && m_currentPosition == null
				? "either control in grid or its position should have been set" : null);

		// Inside a grid, the widget keeps whatever position it already had. In both branches the
		// position is consumed, so every widget that needs a position must be preceded by its own
		// setPosition call.
		if (m_currentGrid == null)
		{
			widget.setPosition(m_currentPosition);
		}
		// Clearing the position here means a second widget built without a new setPosition fails
		// the sanity check unless it is inside a grid.
		m_currentPosition = null;

	}

	/**
	 * Adds a radio button to a radio group. The radio group is created
	 * if required and the radio button added to the current container
	 * is needed. m_radioGroups is populated with the radio group. The
	 * column name of the button provides the key inside
	 * m_radioGroups.
	 * 
	 * @param dataSourceID
	 * The dataSource that a new radio group is bound to. 
	 * @param columnId
	 * The columnID of a column that is is the current data
	 * source
	 * @param button
	 * The button to add.  
	 * 
	 */
	private void addToRadioGroup(DataSourceStorage dataSourceID, DataSource columnID, RadioButtonWidget button)
	{

		RadioGroupWidget radioGroup;
		// The column name comes from the name recorded by buildDataSourceColumn for this column
		// ID.
		String columnName = m_columnNames.get(columnID);
		// The lookup is by column name, not by data source, so two data sources with the same
		// column name share one entry in m_radioGroups. A null column name is a valid HashMap key
		// and groups all unnamed columns together.
		radioGroup = m_radioGroups.get(columnName);
		if (radioGroup == null)
		{
			// create the group widget
			radioGroup = new RadioGroupWidget();
			
			ControlOrGroup derivedFrom = button.getDerivedFrom();
			radioGroup.setDerivedFrom(derivedFrom);
			// buildRadioGroup adds the new group to the current container before any button is
			// added to it. That is why the group comes before the button in the container's widget
			// order.
			buildRadioGroup(dataSourceID, columnID, radioGroup);

			// save it
			m_radioGroups.put(columnName, radioGroup);
		}
		else
		{
			//check if new button is in the same container (the first button
			//can be smaller than the rest. It may happen that the first button was
			//a separate button in a previous group
			IContainer groupContainer = radioGroup.getContainer();
			// A radio group is keyed only by column name, so a later button for the same column
			// may land in a different container than the group. If the group's container is a
			// child of, or a sibling of, the current container, the group moves up to its
			// container's parent and the same group is reused. Otherwise, unless the group already
			// sits in the current container's parent, a new group is created and replaces the old
			// one in m_radioGroups, so later buttons for that column join the new group.
			if (groupContainer != m_currentContainer)
			{
				//add it to the parent container if it is smaller
				if (groupContainer.getParentContainer() == m_currentContainer ||
					groupContainer.getParentContainer() == m_currentContainer.getParentContainer())
				{
					// Add before remove so the group is never detached from every container. The
					// group's recorded container is then updated so the next button compares
					// against where the group now lives.
					IContainer adjustedGroupContainer = groupContainer.getParentContainer();
					adjustedGroupContainer.addWidget(radioGroup);
					groupContainer.removeWidget(radioGroup);
					radioGroup.setContainer(adjustedGroupContainer);
				}
				//this button is in another group, let's create a new one
				else if (groupContainer != m_currentContainer.getParentContainer())
				{
					// Reached only when the existing group is in an unrelated branch of the widget
					// tree. The old group keeps the buttons it already has and stays where it was
					// placed.
					radioGroup = new RadioGroupWidget();
					ControlOrGroup derivedFrom = button.getDerivedFrom();
					radioGroup.setDerivedFrom(derivedFrom);
					
					buildRadioGroup(dataSourceID, columnID, radioGroup);

					// save it in the table
					m_radioGroups.put(columnName, radioGroup);
				}
			}
		}
		
		// the group widget is created, let's add the button
		radioGroup.addButton(button);
		
		//make sure that the group id of the radio button is set.
		if (radioGroup.getGroupId() == null && button.getGroupId() != null)
		{
			// The group takes the group id of the first button that carries one. Later buttons do
			// not overwrite it.
			radioGroup.setGroupId(button.getGroupId());
		}
		
		// The check fires when a button's group id differs from the group's id, including when the
		// button has no id. Its message repeats the column-creation text rather than naming the id
		// mismatch.
		Contract.require(!Contract.isOff() && radioGroup.getGroupId() != null
			&& !radioGroup.getGroupId().equals(button.getGroupId())
			? "data source column with ID " + columnID + " should have been created" : null);

	}
		
	private void addDataSourceTo(IDataSourceRef dataSourceRef, Object dataSourceID, Object columnID)
	{
		// Missing keys yield null from both maps, and the widget is bound to null values without
		// complaint.
		WidgetDataSource dataSource = m_createdDataSources.get(dataSourceID);
		dataSourceRef.setDataSource(dataSource);
		String columnName = m_columnNames.get(columnID);
		dataSourceRef.setDataSourceColumnName(columnName);
	}
}
