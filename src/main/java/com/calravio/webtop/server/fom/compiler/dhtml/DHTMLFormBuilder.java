/*
 * Assembles a DHTMLForm from a stream of nested build calls and then hands the finished form to a
 * JavaFormWriter for printing. Callers drive it from the outside: each build method that takes an
 * ICommand records a piece of context (current page, container, data source, grid, tabs or command
 * group), runs the command so that nested build calls land inside that context, and then restores
 * or clears it. Data sources and columns are registered by ID first, and later widget calls look
 * them up by the same IDs. A position set with setPosition is used up by the next widget that is
 * placed.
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

public class DHTMLFormBuilder implements IDHTMLFormBuilder {
    /**
     * @label contains
     */
    private DHTMLForm m_form;
    /**
     * The container that newly built widgets are added to; null means the current page has no root
     * group yet, so the next group becomes its root.
     */
    private IDHTMLContainer m_currentContainer;
    /**
     * Set only while buildDataSource runs its command, so buildDataSourceColumn calls must be
     * nested inside that command.
     */
    private DHTMLDataSource m_currentDataSource;
    /**
     * Non-null while a grid's children are being built, which tells putAtCurrentPosition to skip
     * positioning them.
     */
    private DHTMLGrid m_currentGrid;
    private DHTMLTabs m_currentTabs;
    /**
     * Pending position for the next placed widget; putAtCurrentPosition consumes it and resets it
     * to null.
     */
    private Rectangle m_currentPosition;
    private DHTMLPage m_currentPage;
    /**
     * Innermost command group; null outside any area, which is what buildArea requires and what
     * command, separator and nested group calls forbid.
     */
    private DHTMLCommandGroup m_currentCommandGroup;

    /**
     * Maps each data source ID to the DHTMLDataSource registered for it; widget calls use it to
     * resolve their data source ID.
     */
    private final Map m_createdDataSources = new HashMap();
    /**
     * Maps each column ID to its column name; keyed by column ID alone, so the name is found
     * without reference to the owning data source.
     */
    private final Map m_columnNames = new HashMap();
    /**
     * Maps a column name to the radio group that buttons bound to that column currently join.
     */
    private final Map m_radioGroups = new HashMap();

    private final JavaFormWriter m_formWriter = new JavaFormWriter();

    public DHTMLFormBuilder()
    {
    }

    /**
     * Resets the container to null and makes the form itself the current page, so the first group
     * built becomes the form's root group; the form is printed only after the whole command tree
     * has run.
     */
    public void buildForm(DHTMLForm a_form, ICommand a_command) throws DHTMLException
    {
        m_form = a_form;
        m_currentContainer = null;
        m_currentPage = m_form;

        a_command.execute();

        m_formWriter.printForm(m_form);
    }

    /**
     * The data source is registered under its ID before the command runs, so columns and widgets
     * built later can resolve it; the current data source is cleared afterwards.
     */
    public void buildDataSource(Object a_dataSourceID, DHTMLDataSource a_dataSource, ICommand a_command)
    {
        m_createdDataSources.put(a_dataSourceID, a_dataSource);

        m_form.addDataSource(a_dataSource);

        m_currentDataSource = a_dataSource;

        a_command.execute();

        m_currentDataSource = null;
    }

    /**
     * Records the column on the data source of the enclosing buildDataSource call and remembers
     * its name under the column ID for later widget binding.
     */
    public void buildDataSourceColumn(Object a_columnID, String a_columnName, String a_columnType, String a_columnCase, boolean a_browsable, boolean a_mandatory, String a_zoomSession)
    {
        DataType dataType = null;

        // only column IDs that are data sources carry a data type
        if (a_columnID instanceof DataSource)
        {
            dataType = ((DataSource)a_columnID).getDataType();
        }

        m_currentDataSource.addColumn(dataType, a_columnName, a_columnType, a_columnCase, a_browsable, a_mandatory, a_zoomSession);

        m_columnNames.put(a_columnID, a_columnName);
    }

    public void setPosition(Rectangle a_position)
    {
        // The ternary hands require a message only when contracts are on and the position is null;
        // with contracts off it always receives null. The same pattern applies to every require
        // call below.
        Contract.require(!Contract.isOff() && a_position == null ? "expected a valid position" : null);
        m_currentPosition = a_position;
    }

    /**
     * The first group on a page becomes its root; because m_currentContainer already equals that
     * group when oldContainer is saved, the root stays current after the command returns. A root
     * group is not given a position, so any pending position is left for the next widget.
     */
    public void buildGroup(DHTMLGroup a_group, ICommand a_command)
    {
        if (m_currentContainer == null)
        {
            m_currentPage.setRootGroup(a_group);
            m_currentContainer = a_group;
        }
        else
        {
            // A nested group is added to the enclosing container and consumes the pending
            // position.
            m_currentContainer.addWidget(a_group);

            putAtCurrentPosition(a_group);
        }

        IDHTMLContainer oldContainer = m_currentContainer;

        m_currentContainer = a_group;

        a_command.execute();

        m_currentContainer = oldContainer;
    }

    /**
     * Positions the character group, adds it to the current container, and makes it the container
     * for widgets built by the command, restoring the previous container afterwards.
     */
    public void buildCharacterGroup(DHTMLCharacterGroup a_characterGroup, ICommand a_command)
    {
        putAtCurrentPosition(a_characterGroup);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "Current container must be set." : null);
        m_currentContainer.addWidget(a_characterGroup);

        IDHTMLContainer oldContainer = m_currentContainer;
        m_currentContainer = a_characterGroup;

        a_command.execute();

        // restore container
        m_currentContainer = oldContainer;
    }

    /**
     * A leaf widget: positioned and added to the current container without changing any context.
     */
    public void buildCharacterGroupBox(DHTMLCharacterGroupBox a_characterGroupBox)
    {
        putAtCurrentPosition(a_characterGroupBox);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "Current container must be set." : null);
        m_currentContainer.addWidget(a_characterGroupBox);
    }

    /**
     * Buttons are also registered with the form as command handlers, so an action ID is required.
     */
    public void buildButton(DHTMLButton a_button)
    {
        putAtCurrentPosition(a_button);

        Contract.require(!Contract.isOff() && a_button.getActionID() == null ? "Expected valid actionID." : null);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);
        m_currentContainer.addWidget(a_button);

        m_form.addCommandHandler(a_button);
    }

    /**
     * When a data source is given, the button is bound to its top data source, using the given
     * data source itself as the column ID; a top data source that was never registered resolves to
     * null.
     */
    public void buildDashboardButton(DHTMLDashboardButton a_button, DataSource a_dataSource)
    {
        putAtCurrentPosition(a_button);

        Contract.require(!Contract.isOff() && a_button.getActionID() == null ? "Expected valid actionID." : null);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);

        if (a_dataSource != null) {
        	addDataSourceTo(a_button, a_dataSource.getTopDataSource(), a_dataSource);
        }
        m_currentContainer.addWidget(a_button);

        m_form.addCommandHandler(a_button);
    }

    public void buildLabel(DHTMLLabel a_label)
    {
        putAtCurrentPosition(a_label);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);
        m_currentContainer.addWidget(a_label);
    }

    public void buildLine(DHTMLLineWidget a_line)
    {
        putAtCurrentPosition(a_line);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);
        m_currentContainer.addWidget(a_line);
    }

    /**
     * Edit fields, text areas, date, time, list box, check box and picture widgets all follow the
     * same order: take the pending position, check that their data source and column IDs were
     * registered, bind them, then add them to the current container.
     */
    public void buildEditField(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLEditField a_editField)
    {
        putAtCurrentPosition(a_editField);

        Contract.require(!Contract.isOff() && !m_createdDataSources.containsKey(a_dataSourceID) ? "data source with ID " + a_dataSourceID + " should have been created" : null);
        Contract.require(!Contract.isOff() && !m_columnNames.containsKey(a_columnID) ? "data source column with ID " + a_columnID + " should have been created" : null);

        addDataSourceTo(a_editField, a_dataSourceID, a_columnID);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);
        m_currentContainer.addWidget(a_editField);
    }

    public void buildTextArea(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLTextArea a_textArea)
    {
        putAtCurrentPosition(a_textArea);

        Contract.require(!Contract.isOff() && !m_createdDataSources.containsKey(a_dataSourceID) ? "data source with ID " + a_dataSourceID + " should have been created" : null);
        Contract.require(!Contract.isOff() && !m_columnNames.containsKey(a_columnID) ? "data source column with ID " + a_columnID + " should have been created" : null);

        addDataSourceTo(a_textArea, a_dataSourceID, a_columnID);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);
        m_currentContainer.addWidget(a_textArea);
    }

    public void buildDateField(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLDateField a_dateField)
    {
        putAtCurrentPosition(a_dateField);

        Contract.require(!Contract.isOff() && !m_createdDataSources.containsKey(a_dataSourceID) ? "data source with ID " + a_dataSourceID + " should have been created" : null);
        Contract.require(!Contract.isOff() && !m_columnNames.containsKey(a_columnID) ? "data source column with ID " + a_columnID + " should have been created" : null);

        addDataSourceTo(a_dateField, a_dataSourceID, a_columnID);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);
        m_currentContainer.addWidget(a_dateField);
    }

    public void buildTimeField(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLTimeField a_timeField)
    {
        putAtCurrentPosition(a_timeField);

        Contract.require(!Contract.isOff() && !m_createdDataSources.containsKey(a_dataSourceID) ? "data source with ID " + a_dataSourceID + " should have been created" : null);
        Contract.require(!Contract.isOff() && !m_columnNames.containsKey(a_columnID) ? "data source column with ID " + a_columnID + " should have been created" : null);

        addDataSourceTo(a_timeField, a_dataSourceID, a_columnID);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);
        m_currentContainer.addWidget(a_timeField);
    }

    public void buildListBox(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLListBox a_listBox)
    {
        putAtCurrentPosition(a_listBox);

        Contract.require(!Contract.isOff() && !m_createdDataSources.containsKey(a_dataSourceID) ? "data source with ID " + a_dataSourceID + " should have been created" : null);
        Contract.require(!Contract.isOff() && !m_columnNames.containsKey(a_columnID) ? "data source column with ID " + a_columnID + " should have been created" : null);

        addDataSourceTo(a_listBox, a_dataSourceID, a_columnID);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);
        m_currentContainer.addWidget(a_listBox);
    }

    public void buildListBoxForString(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLListBoxForString a_listBox)
    {
        putAtCurrentPosition(a_listBox);

        Contract.require(!Contract.isOff() && !m_createdDataSources.containsKey(a_dataSourceID) ? "data source with ID " + a_dataSourceID + " should have been created" : null);
        Contract.require(!Contract.isOff() && !m_columnNames.containsKey(a_columnID) ? "data source column with ID " + a_columnID + " should have been created" : null);

        addDataSourceTo(a_listBox, a_dataSourceID, a_columnID);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);
        m_currentContainer.addWidget(a_listBox);
    }

    /**
     * The radio button takes the pending position first, so the radio group possibly created by
     * addToRadioGroup gets no position of its own; that group is added to the container before the
     * button, so it precedes the button in the container's widget order.
     */
    public void buildRadioButton(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLRadioButton a_radioButton)
    {
        putAtCurrentPosition(a_radioButton);

        Contract.require(!Contract.isOff() && !m_createdDataSources.containsKey(a_dataSourceID) ? "data source with ID " + a_dataSourceID + " should have been created" : null);
        Contract.require(!Contract.isOff() && !m_columnNames.containsKey(a_columnID) ? "data source column with ID " + a_columnID + " should have been created" : null);

        addDataSourceTo(a_radioButton, a_dataSourceID, a_columnID);

        addToRadioGroup(a_dataSourceID, a_columnID, a_radioButton);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);
        m_currentContainer.addWidget(a_radioButton);
    }

    /**
     * Binds the group to the data source and column name, then remembers the current container as
     * the group's home; addToRadioGroup later compares that home with the container of each new
     * button.
     */
    public void buildRadioGroup(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLRadioGroup a_radioGroup)
    {
        Contract.require(!Contract.isOff() && !m_createdDataSources.containsKey(a_dataSourceID) ? "data source with ID " + a_dataSourceID + " should have been created" : null);
        Contract.require(!Contract.isOff() && !m_columnNames.containsKey(a_columnID) ? "data source column with ID " + a_columnID + " should have been created" : null);

        DHTMLDataSource dataSource = (DHTMLDataSource) m_createdDataSources.get(a_dataSourceID);
        a_radioGroup.setDataSource(dataSource);

        String columnName = (String) m_columnNames.get(a_columnID);
        a_radioGroup.setDataSourceColumnName(columnName);

        addDataSourceTo(a_radioGroup, a_dataSourceID, a_columnID);

        a_radioGroup.setContainer(m_currentContainer);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);
        m_currentContainer.addWidget(a_radioGroup);
    }

    public void buildCheckBox(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLCheckBox a_checkBox)
    {
        putAtCurrentPosition(a_checkBox);

        Contract.require(!Contract.isOff() && !m_createdDataSources.containsKey(a_dataSourceID) ? "data source with ID " + a_dataSourceID + " should have been created" : null);
        Contract.require(!Contract.isOff() && !m_columnNames.containsKey(a_columnID) ? "data source column with ID " + a_columnID + " should have been created" : null);

        addDataSourceTo(a_checkBox, a_dataSourceID, a_columnID);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);
        m_currentContainer.addWidget(a_checkBox);
    }

    public void buildPicture(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLPicture a_picture)
    {
        putAtCurrentPosition(a_picture);

        Contract.require(!Contract.isOff() && !m_createdDataSources.containsKey(a_dataSourceID) ? "data source with ID " + a_dataSourceID + " should have been created" : null);
        Contract.require(!Contract.isOff() && !m_columnNames.containsKey(a_columnID) ? "data source column with ID " + a_columnID + " should have been created" : null);

        addDataSourceTo(a_picture, a_dataSourceID, a_columnID);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);
        m_currentContainer.addWidget(a_picture);
    }

    /**
     * Grid children are built with the grid as both current container and current grid, so they
     * are added to the grid and not positioned; the grid joins the form's command handlers only
     * when it has an action ID.
     */
    public void buildGrid(Object a_dataSourceID, DHTMLGrid a_grid, ICommand a_command)
    {
        putAtCurrentPosition(a_grid);

        Contract.require(!Contract.isOff() && a_dataSourceID == null ? "parameter a_dataSourceID shouldn't be null" : null);

        Contract.require(!Contract.isOff() && m_createdDataSources == null ? "no datasources have been created" : null);
        Contract.require(!Contract.isOff() && !m_createdDataSources.containsKey(a_dataSourceID) ? "data source with ID " + a_dataSourceID + " should have been created" : null);

        DHTMLDataSource dataSource = (DHTMLDataSource) m_createdDataSources.get(a_dataSourceID);
        a_grid.setDataSource(dataSource);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);
        m_currentContainer.addWidget(a_grid);

        if (a_grid.getActionID() != null)
        {
            m_form.addCommandHandler(a_grid);
        }

        IDHTMLContainer oldContainer = m_currentContainer;
        m_currentContainer = a_grid;

        m_currentGrid = a_grid;

        a_command.execute();

        // The current grid is reset to null rather than restored to an outer value.
        m_currentGrid = null;

        m_currentContainer = oldContainer;
    }

    /**
     * Only the current tabs change here; the container is left as is, so the tab pages built by
     * the command hold the nested widgets.
     */
    public void buildTabs(DHTMLTabs a_tabs, ICommand a_command)
    {
        putAtCurrentPosition(a_tabs);

        Contract.require(!Contract.isOff() && m_currentContainer == null ? "No root group is set for the form." : null);
        m_currentContainer.addWidget(a_tabs);

        DHTMLTabs oldTabs = m_currentTabs;

        m_currentTabs = a_tabs;

        a_command.execute();

        m_currentTabs = oldTabs;
    }

    /**
     * Must run inside buildTabs's command, since m_currentTabs is dereferenced directly. The tab
     * is both added to the tabs widget and nested in the current page, and becomes the page
     * itself; clearing the container makes the first group built in the tab its root group.
     */
    public void buildTab(DHTMLTabs.Tab a_tab, ICommand a_command)
    {
        m_currentTabs.addTab(a_tab);
        m_currentPage.addNestedPage(a_tab);

        DHTMLPage oldPage = m_currentPage;
        m_currentPage = a_tab;

        IDHTMLContainer oldContainer = m_currentContainer;
        m_currentContainer = null;

        a_command.execute();

        m_currentContainer = oldContainer;
        m_currentPage = oldPage;
    }

    /**
     * Commands are registered as form command handlers and added to the innermost command group.
     */
    public void buildCommand(DHTMLCommand a_command)
    {
        Contract.require(!Contract.isOff() && m_currentCommandGroup == null ? "we should be in a command group" : null);
        Contract.require(!Contract.isOff() && a_command.getActionID() == null ? "Expected valid actionID." : null);

        m_form.addCommandHandler(a_command);
        m_currentCommandGroup.addTree(a_command);
    }

    /**
     * Areas cannot nest: one may start only when no command group is active, and the command group
     * is reset to null afterwards rather than restored.
     */
    public void buildArea(DHTMLCommandGroup a_area, ICommand a_command)
    {
        Contract.require(!Contract.isOff() && m_currentCommandGroup != null ? "we should not be in a command group, but we are in " + m_currentCommandGroup : null);

        m_currentPage.addArea(a_area);

        m_currentCommandGroup = a_area;

        a_command.execute();

        m_currentCommandGroup = null;
    }

    /**
     * Nested command groups are added to the enclosing group and restore it afterwards, unlike
     * areas.
     */
    public void buildCommandGroup(DHTMLCommandGroup a_commandGroup, ICommand a_command)
    {
        Contract.require(!Contract.isOff() && m_currentCommandGroup == null ? "we should be in a command group." : null);
        m_currentCommandGroup.addTree(a_commandGroup);

        DHTMLCommandGroup oldCommandGroup = m_currentCommandGroup;
        m_currentCommandGroup = a_commandGroup;

        a_command.execute();

        m_currentCommandGroup = oldCommandGroup;
    }

    public void buildCommandSeparator(DHTMLCommandSeparator a_commandSeparator)
    {
        Contract.require(!Contract.isOff() && m_currentCommandGroup == null ? "we should be in a command group." : null);
        m_currentCommandGroup.addTree(a_commandSeparator);
    }

    public boolean isActive()
    {
        return m_formWriter.isActive();
    }

    /**
     * The writer may be swapped only while the form writer is not active.
     */
    public void setPrintWriter(PrintWriter a_printWriter)
    {
        Contract.require(!Contract.isOff() && isActive() ? "builder should not be active" : null);
        Contract.require(!Contract.isOff() && a_printWriter == null ? "expect a valid print writer" : null);

        m_formWriter.setPrintWriter(a_printWriter);
    }

    /**
     * Example: setPosition(r) then buildLabel gives the label r and clears the pending position,
     * so a following buildButton outside a grid fails the check unless setPosition is called
     * again. Inside a grid the position is cleared without being applied.
     */
    private void putAtCurrentPosition(DHTMLWidget a_widget)
    {
        Contract.require(!Contract.isOff() && m_currentGrid == null && m_currentPosition == null ? "either control in grid or its position should have been set" : null);

        // controls inside a grid are not positioned
        if (m_currentGrid == null)
        {
            a_widget.setPosition(m_currentPosition);
        }

        m_currentPosition = null;
    }

    /**
     * Radio buttons are grouped by column name. The first button for a column creates a group in
     * the current container; later buttons reuse it, moving it up or replacing it depending on
     * where the group and the button sit in the container tree.
     */
    private void addToRadioGroup(DataSourceStorage a_dataSourceID, DataSource a_columnID, DHTMLRadioButton a_button)
    {
        String columnName = (String) m_columnNames.get(a_columnID);

        DHTMLRadioGroup radioGroup = (DHTMLRadioGroup) m_radioGroups.get(columnName);

        if (radioGroup == null)
        {
            radioGroup = new DHTMLRadioGroup();

            ControlOrGroup derivedFrom = a_button.getDerivedFrom();
            radioGroup.setDerivedFrom(derivedFrom);

            buildRadioGroup(a_dataSourceID, a_columnID, radioGroup);

            m_radioGroups.put(columnName, radioGroup);
        }
        else
        {
            IDHTMLContainer groupContainer = radioGroup.getContainer();

            // Example: a group made in container C, and a button now built in C's parent P, moves
            // the group into P; a button in a sibling S of C (same parent P) also moves it into P.
            if (groupContainer != m_currentContainer)
            {
                if (groupContainer.getParentContainer() == m_currentContainer || groupContainer.getParentContainer() == m_currentContainer.getParentContainer())
                {
                    // move the radio group up to the parent container
                    IDHTMLContainer adjustedGroupContainer = groupContainer.getParentContainer();
                    adjustedGroupContainer.addWidget(radioGroup);
                    groupContainer.removeWidget(radioGroup);

                    radioGroup.setContainer(adjustedGroupContainer);
                }
                else
                {
                    // When the group's container is already the button's parent, the group is kept
                    // where it is; in any other placement a fresh group for the column is built in
                    // the current container and replaces the map entry.
                    if (groupContainer != m_currentContainer.getParentContainer())
                    {
                        radioGroup = new DHTMLRadioGroup();

                        ControlOrGroup derivedFrom = a_button.getDerivedFrom();
                        radioGroup.setDerivedFrom(derivedFrom);

                        buildRadioGroup(a_dataSourceID, a_columnID, radioGroup);

                        m_radioGroups.put(columnName, radioGroup);
                    }
                }
            }
        }

        radioGroup.addButton(a_button);

        // set the group ID, when it hasn't been set yet
        if (radioGroup.getGroupId() == null && a_button.getGroupId() != null)
        {
            radioGroup.setGroupId(a_button.getGroupId());
        }

        // Checked when the group has an ID and the button's ID differs from it; a button with a
        // null ID also meets this condition once the group has an ID.
        Contract.require(!Contract.isOff() && radioGroup.getGroupId() != null && !radioGroup.getGroupId().equals(a_button.getGroupId()) ? "data source column with ID " + a_columnID + " should have been created" : null);
    }

    /**
     * Resolves both IDs through the registration maps; an ID that was never registered yields null
     * for the data source or column name.
     */
    private void addDataSourceTo(IDHTMLDataSourceRef a_dhtmlDataSourceRef, Object a_dataSourceID, Object a_columnID)
    {
        DHTMLDataSource dataSource = (DHTMLDataSource) m_createdDataSources.get(a_dataSourceID);
        a_dhtmlDataSourceRef.setDataSource(dataSource);

        String columnName = (String) m_columnNames.get(a_columnID);
        a_dhtmlDataSourceRef.setDataSourceColumnName(columnName);
    }
}
