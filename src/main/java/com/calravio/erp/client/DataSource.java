/*
 * Connects an ERP form's server session to the form's widgets and grids. handleTuples copies each
 * session tuple into a field row through handleFields, which applies the field's values, states,
 * labels, enum data, colours and format descriptions, and then notifies the row listeners.
 * Commands are created, looked up first here and then in the ERP command set, enabled or shown,
 * and run through the FourGLSessionHandler, as are row commands, sorting, scrolling and changes to
 * the visible row count. The nested Field class converts dates between the backend format and the
 * local format and passes enum, mandatory and password settings on to its widgets. The static date
 * formats are shared by every instance. setNumberOfRecords merges resize requests into one
 * deferred update.
 */
package com.calravio.erp.client;

import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.EventBlocker;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.IDataSourceFilterListener;
import com.calravio.webtop.client.IDataSourceListener;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.widgets.FocusManager;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XListBox;
import com.calravio.webtop.client.widgets.XRadioGroup;
import com.calravio.webtop.client.widgets.XTime;
import com.calravio.webtop.client.widgets.XWidget;
import com.calravio.webtop.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * <pre>
 ***********************************************************************
 ** Class DataSource: subclassed from Abstract Datasource
 ***********************************************************************
 * </pre>
 */
public class DataSource extends AbstractDatasource {

    /**
     * Marker in conditional formatting colour values, compared case-insensitively, that resets a
     * row or field colour instead of setting one.
     */
    private static final String NO = "NO";

    /**
     * Local date format. Every getDateFormat call overwrites it, the constructor sets it, and
     * toBackendFormat builds the separator-free formats below from it.
     */
    private static SimpleDateFormat s_dateFormat = null;

    /**
     * Separator-free formats built once, on the first toBackendFormat call of any field, from the
     * pattern of s_dateFormat at that moment; later changes to the local format do not rebuild
     * them. For a local pattern dd/MM/yyyy the four formats become ddMMyyyy, ddMMyy, ddMM and dd.
     */
    private static SimpleDateFormat s_dateFormatNoSep = null;

    private static SimpleDateFormat s_dateFormatNoSepSmallYear = null;

    /**
     * Its pattern gets a trailing yyyy on the first input of three or four characters and keeps it
     * for all later calls.
     */
    private static SimpleDateFormat s_dateFormatNoSepNoYear = null;

    private static SimpleDateFormat s_dateFormatNoSepDayOnly = null;

    /**
     * Cached display length of a formatted date; 0 means getSizeDateFormat has not computed it
     * yet.
     */
    private static int s_dateFormatSize = 0;

    private FourGLSessionHandler m_handler;

    private ERPForm m_form;

    /**
     * Field names that the last tuple with moved fields asked to move into the grid. It is
     * replaced only when a tuple moves at least one field.
     */
    private Vector<String> m_fieldsToMoveToGrid = new Vector<String>();

    private CommandsERP m_erpCommands = null;

    /**
     * Commands whose ids start with form:, keyed by id; getCustomizableCommands serialises them.
     */
    private Hashtable<String, Command> m_customizableCommands = new Hashtable<String, Command>();

    /**
     * Names already handled by removeViewFieldFromDataSource, so each view field is hidden and
     * detached at most once, even through dependent-children recursion.
     */
    private Vector<String> m_removedViewFields = new Vector<String>();

    /**
     * Set by setBlockedForResizes; isBlockedForResizes also reports blocked whenever the backend
     * lacks number-of-tuples support.
     */
    private boolean m_blockedForResizes = false;

    /**
     * Becomes true when the first row-count change is sent to the handler and is never cleared in
     * this class. Once it is true, setNumberOfRecordsImpl stops marking the first resize as done.
     */
    private boolean m_sendingResize = false;

    /**
     * Number of data rows the grid shows, not counting a totals row. It stays -1 until
     * setNumberOfRecordsImpl first runs, and handleTuples caps the tuples it reads against it.
     */
    private int m_numberOfRecords = -1;

    /**
     * Pending row count for the deferred update: -1 means no update is queued, otherwise it holds
     * the smallest count requested since the update was queued.
     */
    private int m_doingNumberOfRecords = -1;

    /**
     * The default field state depends on the first test that matches: customize mode gives 1,
     * isERPVersionBaanIV gives 3, and a non-XML form gives 4. XML forms keep the inherited
     * default. The ERP commands are created afterwards, and the static XEdit date format is set
     * for every edit field.
     */
    public DataSource(ERPForm a_form) {
        super();
        m_form = a_form;
        m_handler = m_form.getFourGLSessionHandler();

        if (m_form.isInCustomizeMode()) {
            setDefaultFieldState(1);
        } else if (((Backend) m_form.getBackend()).isERPVersionBaanIV()) {
            setDefaultFieldState(3);
        } else if (!m_form.isXmlForm()) {
            setDefaultFieldState(4);
        }
        putERPCommands();

        // sets the date format for edit Fields
        XEdit.setDateFormat(getDateFormat(m_form.getFramework()));
    }

    public boolean shouldSendFieldChange(String commandID) {
        Command command = getCommand(commandID);
        if (command != null) {
            String fieldName = command.getFieldName();
            FocusManager fm = m_form.getFocusManager();
            if (fm != null && fm.getCurrentFocusField() != null && fm.getCurrentFocusField().getName().equals(fieldName)) {
                return true;
            }
        }
        return true;
    }

    /**
     * Nothing happens without an action listener. Otherwise pending edits are flushed to the
     * kernel first, so the command runs against the values the user typed, and the listener is
     * then notified with row -1.
     */
    public void invokeCommand(String commandID) {
        if (m_actionListener == null) {
            return;
        }

        boolean sendFieldChange = shouldSendFieldChange(commandID);
        if (sendFieldChange) {
            // send dirty field, let the kernel know about the edited field
            sendFieldChangeForDirtyFields();

            if (m_form != null) {
                FocusManager fm = m_form.getFocusManager();
                if (fm != null && fm.getCurrentFocusField() != null && fm.getCurrentFocusField().isDirty()) {
                    // A dirty focused field also gets a simulated focus loss, so its edit is
                    // handled as if the user had left the field before the command runs.
                    fm.simulateFocusLostOnCurrentFocussedField();
                }
            }
        }

        // The listener call is wrapped so that the session handler can drop it when a modal dialog
        // opened in the meantime.
        final Runnable after = new Runnable() {
            public void run() {
                // notify listener
                m_actionListener.onCommand(commandID, new Integer(-1), null);
            }
        };

        // Let the session handler run the command unless a modal dialog has
        // been started in the meantime; without a handler, run it directly
        if (m_handler != null) {
            m_handler.handleRequestOnlyIfNoModalDialogHasBeenStartedInTheMeanTime(null, after);
        } else {
            after.run();
        }
    }

    /**
     * Sets the default Command
     * 
     * @see com.calravio.webtop.client.AbstractDatasource#setDefaultCommand(com.calravio.webtop.client.Command)
     */
    @Override
    public void setDefaultCommand(Command a_command) {
        // Only open.detail and file.save_and_close get special icons and tooltips; other commands
        // pass straight to the superclass. In a non-modal form file.save_and_close is left
        // unchanged, and a null command is ignored without reaching the superclass.
        String commandID;

        if (a_command == null) {
            return;
        }

        commandID = a_command.getId();
        if (commandID.equals("open.detail")) {
            if (m_form.getFramework().getWebtop().inCommonUI()) {
                // The Common UI drill-down icon is used instead of the classic program-details
                // icon; both calls pass the bidi flag on.
                a_command.setImage("laf/icons/btn_drilldown_enabled.png", m_form.getFramework().isInBidiMode()); // CU
            } else {
                a_command.setImage("webtop/client/icons/program_details.gif", m_form.getFramework().isInBidiMode());
            }
            a_command.setTooltip(m_form.getFramework().getResource("WT_GRID.detailstip"));
        } else if (commandID.equals("file.save_and_close")) {
            if (m_form != null && m_form.isModal()) {

                // set this boolean if you want the command icon to be used for
                // the grid row button instead of the command default icon
                a_command.setUseCommandIcon(true);

                if (m_form.getFramework().isInBidiMode()) {
                    // Bidi mode uses a mirrored return-from-browse icon.
                    a_command.setImage("erp/client/icons/returnfrombrowse_bidi.gif");
                } else {
                    a_command.setImage("erp/client/icons/returnfrombrowse.gif");
                }

                a_command.setTooltip(m_form.getFramework().getResource("WT_GRID.returnfrombrowsetip"));
            }
        }
        super.setDefaultCommand(a_command);
    }

    /**
     * Add a row listener to this datasource. Grids are switched to NCRS mode
     * when the startup session supports it.
     * 
     * @param a_listener row listener
     * @param a_id
     */
    @Override
    public void addDataSourceRowListener(IDataSourceRowListener a_listener, String a_id) {
        super.addDataSourceRowListener(a_listener, a_id);
        // The listener is registered before the NCRS switch, so a grid is already known to the
        // data source when its mode changes.
        if (a_listener instanceof XGrid && m_form.getStartupSession().supportsNCRS()) {
            ((XGrid) a_listener).setNCRSMode(true);
        }
    }

    public boolean holdsCompleteDataSet() {
        return false;
    }

    /**
     * Creates the nested Field subclass, so the casts to DataSource.Field elsewhere in this class
     * hold for every field this data source creates.
     */
    protected AbstractDatasource.Field createField(int a_rowNumber, String a_columnName) {
        return new Field(a_rowNumber, a_columnName);
    }

    public boolean isMMTController() {
        return m_form.isMMTForm() && !m_form.isSatellite();
    }

    public boolean isMMTSatellite() {
        return m_form.isMMTForm() && m_form.isSatellite();
    }

    public boolean fieldToMoveToGrid(String a_colName) {
        return m_fieldsToMoveToGrid.contains(a_colName);
    }

    public void handleIcons(Session aSession) {
        m_form.handleIcons(aSession);

        // re-apply the row command icon and tooltip on all row listeners
        if (m_rowCommand != null) {
            // After the form has reloaded its icons, every row listener gets the row command's
            // current image, rollover image, tooltip, id and icon flag again.
            for (IDataSourceRowListener rowListener : m_rowListeners.values()) {
                rowListener.setRowCommandIconAndTooltip(m_rowCommand.getImage(), m_rowCommand.getRollOverImage(),
                        m_rowCommand.getTooltip(), m_rowCommand.getId(), m_rowCommand.isUseCommandIcon());
            }
        }

    }

    private void setRowColor(int a_row, Color a_color) {
        // The colour is pushed only to initialized listeners; the field row keeps its own copy of
        // the colour, set by handleTuples.
        for (IDataSourceRowListener rowListener : m_rowListeners.values()) {
            // XGrid must be initialized before alter row color
            if (rowListener.isInitialized()) { // it is possible to get here
                // before it inited.
                rowListener.setRowBackground(a_row, a_color);
            }
        }
    }

    private void setRowFormatDescription(int a_row, List<String> a_formatDescription) {
        for (IDataSourceRowListener rowListener : m_rowListeners.values()) {
            // XGrid must be initialized before alter row format description
            if (rowListener.isInitialized()) { // it is possible to get here
                // before it inited.
                rowListener.setRowFormatDescription(a_row, a_formatDescription);
            }
        }
    }

    /**
     * Returns the internal row listener table itself, so changes made through it affect this data
     * source.
     */
    public Hashtable<String, IDataSourceRowListener> getGrids() {
        return m_rowListeners;
    }

    /**
     * handleActiveFilter
     * 
     * @param filter
     */
    public void handleActiveFilter(Session.Filter filter) {
        // Filter fields are cleared first, so fields without an expression end up empty.
        // Expressions for fields missing from the filter row are skipped.
        clearFilterFields();

        if (getFilterRow() == null) {
            createFilterRow();
        }

        if (filter != null) {
            HashSet<String> fields = new HashSet<String>();
            for (FilterExpression expression : filter.getExpressions()) {
                String value;

                String field = expression.getField();
                AbstractDatasource.Field dsField = getFilterRow().getField(field);
                if (dsField != null) {
                    // Only the first expression for a field sets it; each later one clears it. For
                    // example, qty >= 5 followed by qty <= 9 first sets >=5 and then leaves the
                    // qty filter empty.
                    if (!fields.contains(field)) {
                        fields.add(field);

                        // Operand mapping: = and like keep the raw value; not like turns 5 into
                        // <>5; in Common UI other operands go to the operator button and the value
                        // stays raw; elsewhere the operand is prefixed, so >= and 100 give >=100.
                        if (expression.getOperand().equals("=")
                                || expression.getOperand().equals("like")) {
                            value = expression.getValue();
                        } else if ("not like".equals(expression.getOperand())) {
                            value = "<>" + expression.getValue();
                        } else if (m_form.getFramework().getWebtop().inCommonUI()) {
                            // set the operator button icon and tooltip
                            if (expression.getOperand() != null && !"".equals(expression.getOperand())) {
                                dsField.changeIconAndOperatorFilterButtons(expression.getOperand());
                            }
                            value = expression.getValue();
                        } else {
                            value = expression.getOperand() + expression.getValue();
                        }

                        // setIsDate here is for XGrid, it's a side effect to the
                        // desired setValue(..) to make it isDate
                        ((DataSource.Field) dsField).setIsDate(expression.isValueADate());
                        dsField.setValue(value);
                        dsField.setState(1);
                    } else {
                        // Clear filter fields that occur more than once
                        dsField.setValue("");
                    }
                }
            }
        }
    }

    public void setFilterState(boolean filtered) {
        enableCommand("filter.save", filtered);
        // Listeners are notified from last to first; filter.save is enabled only while filtered.
        for (int i = m_filterListeners.size() - 1; i >= 0; --i) {
            m_filterListeners.elementAt(i).filteringChanged(filtered);
        }
    }

    /**
     * Shows or hides the easy filter row and updates the related commands.
     */
    public void setEasyFilter(boolean visible) {
        for (int i = m_filterListeners.size() - 1; i >= 0; --i) {
            // The synthetic resize event, with a throwaway JLabel as its source, is fired inside
            // the loop, so the grids are re-laid out once per filter listener.
            m_filterListeners.elementAt(i).easyFilteringVisible(visible,
                    getERPCommands().CMD_VIEW_FILTER.isEnabled());

            // Force re-painting of the grids
            if (getGridsResizeListener() != null) {
                getGridsResizeListener().componentResized(new ComponentEvent(new JLabel(), 0));
            }
        }

        // Showing the easy filter selects its view command and shows the direct-filter toggle; the
        // match-case toggle is shown only when the backend supports it. Hiding the filter hides
        // both toggles unconditionally.
        if (visible) {
            getERPCommands().CMD_VIEW_GRIDFILTER.select();
            m_form.getToggleDirectFilterCommand().show();
            if (((Backend) m_form.getBackend()).isFilterMatchCaseSupported()) {
                m_form.getToggleMatchCaseCommand().show();
            }
        } else {
            getERPCommands().CMD_VIEW_GRIDFILTER.unselect();
            m_form.getToggleDirectFilterCommand().hide();
            m_form.getToggleMatchCaseCommand().hide();
        }
    }

    public void clearFilterFields() {
        FieldRow filterRow = getFilterRow();
        if (filterRow != null) {
            for (Enumeration<AbstractDatasource.Field> fields = filterRow.fields(); fields.hasMoreElements();) {
                DataSource.Field field = (DataSource.Field) fields.nextElement();
                // A field already holding an empty string gets a single space, and any other field
                // gets an empty string, so every field receives a value different from its current
                // one.
                field.setValue("".equals(field.getValue()) ? " " : "");

                // the operator button needs to be reset as well, it is not done on the value
                if (m_form.getFramework().getWebtop().inCommonUI()) {
                    if (field != null) {
                        // In Common UI the operator button is reset separately, because setting
                        // the value does not reset it.
                        field.changeIconAndOperatorFilterButtons(null);
                    }
                }

            }
        }
    }

    public void handleTuples(Session aSession) {
        // Earlier grid selections are cleared; the selection is rebuilt from each tuple's selected
        // flag.
        for (IDataSourceRowListener rowListener : m_rowListeners.values()) {
            // deselect all XGrid rows
            if (rowListener instanceof XGrid) {
                ((XGrid) rowListener).deselectAll();
            }
        }

        // The tuple count is capped to the known row count. With 10 records and a totals row, nor
        // is 11: 12 tuples are cut to 10, while 11 tuples pass unchanged. Before the row count is
        // known (-1) no cap applies.
        int tupleCount = aSession.getTupleCount();
        int nor = m_numberOfRecords;
        if (hasTotalsRow()) {// numberofrecords does not include the TotalsRow.
            nor++;
        }
        if ((tupleCount > nor) && (m_numberOfRecords > 0)) {
            tupleCount = m_numberOfRecords;
        }

        // Painting is suspended only for more than five tuples on an initialized form; the finally
        // block resumes it even when row handling throws.
        boolean stopPaintingTemporarilyToSpeedUpScrolling = tupleCount > 5 && m_form.isInitialized();

        if (stopPaintingTemporarilyToSpeedUpScrolling) {
            EventBlocker.getInstance().stopPainting(m_form);
        }

        try {
            for (int i = 0; i < tupleCount; ++i) {
                Session.Tuple tuple = aSession.getTuple(i);
                int tupleNumber = tuple.getNumber();
                // Tuples are numbered from 1 and rows from 0, so tuple 3 fills row 2. Tuple 0
                // stays row 0, and -1 selects the totals row.
                if (tupleNumber > 0) {// for handling 1 base in datastorage for
                    // grids.
                    tupleNumber--;
                }

                FieldRow fieldRow = null;
                if (tupleNumber == -1) {// totals record
                    // Missing rows are created on demand, so a tuple can fill a row that did not
                    // exist before.
                    fieldRow = getTotalsRow();
                    if (fieldRow == null) {
                        fieldRow = createTotalRow();
                    }
                } else {
                    fieldRow = getFieldRow(tupleNumber);
                    if (fieldRow == null) {
                        fieldRow = addFieldRow(tupleNumber);
                    }
                }

                // A numeric colour value is taken as a packed RGB int by java.awt.Color; 16711680
                // (0xFF0000) gives pure red. NO clears the colour, and an empty value leaves it as
                // it is.
                String colorValue = tuple.getConditionalFormattingColorValue();
                if (StringUtil.notEmpty(colorValue)) {
                    if (NO.equalsIgnoreCase(colorValue)) {
                        fieldRow.resetRowColor();
                        setRowColor(tupleNumber, null);
                    } else if (isNumeric(colorValue)) {
                        fieldRow.setRowColor(new Color(Integer.parseInt(colorValue)));
                        setRowColor(tupleNumber, new Color(Integer.parseInt(colorValue)));
                    }
                }

                // A missing warning flag keeps the previous warning state unless the tuple is
                // empty.
                Boolean hasWarning = tuple.hasWarning();
                if (hasWarning != null) {
                    fieldRow.setHasWarning(hasWarning.booleanValue());
                } else if (tuple.isEmpty()) {
                    // reset the warning state explicitly when the row is empty.
                    fieldRow.setHasWarning(false);
                }

                // A non-empty description replaces the row's description; an empty one clears it
                // only when the row had one, which avoids needless listener updates.
                List<String> formatDescription = tuple.getConditionalFormattingDescription();
                if ((formatDescription != null) && (formatDescription.size() > 0)) {
                    fieldRow.setRowFormatDescription(formatDescription);
                    setRowFormatDescription(tupleNumber, formatDescription);
                } else {
                    if (fieldRow.hasRowFormatDescription()) {
                        fieldRow.resetRowFormatDescription();
                        setRowFormatDescription(tupleNumber, null);
                    }
                }

                // For current-state tuples, emptiness comes from the row's existing disabled flag;
                // otherwise the tuple's own empty flag decides.
                boolean isEmpty = tuple.isCurrentState()
                        ? fieldRow.isDisabled()
                        : tuple.isEmpty();

                // Empty rows lose colours, descriptions and selection. Row 0 still takes the
                // tuple's field data and is not cleared, while any other empty row is cleared.
                if (isEmpty) {
                    fieldRow.resetRowColor();
                    setRowColor(tupleNumber, null);

                    fieldRow.resetRowFormatDescription();
                    setRowFormatDescription(tupleNumber, null);

                    // the fields of the first row are still handled
                    if (tupleNumber == 0) {
                        handleFields(tuple, fieldRow);
                    }

                    fieldRow.setSelected(false);
                    if (tupleNumber != 0) {
                        fieldRow.clear();
                    }
                } else {
                    handleFields(tuple, fieldRow);
                    fieldRow.setSelected(tuple.isSelected());
                }
                // The row command starts enabled for every handled row; the following loop narrows
                // it for selected rows only.
                fieldRow.setEnabled(!isEmpty);
                fieldRow.setRowCommandEnabled(true);
            }

            // On selected rows the row command needs an enabled row and an enabled command.
            // open.detail counts as enabled when either file.open or file.open_readonly is
            // enabled.
            for (int i = 0; i < getRowCount(); ++i) {
                FieldRow fieldRow = getFieldRow(i);
                if (m_rowCommand != null
                        && (fieldRow != null)
                        && (fieldRow.isSelected())) {
                    String rowCommand = m_rowCommand.getId();
                    if (rowCommand != null) {
                        if ("open.detail".equals(rowCommand)) {
                            fieldRow.setRowCommandEnabled(!fieldRow.isDisabled()
                                    && (isCommandEnabled(aSession, "file.open") || isCommandEnabled(aSession, "file.open_readonly")));
                        } else {
                            fieldRow.setRowCommandEnabled(!fieldRow.isDisabled() && isCommandEnabled(aSession, rowCommand));
                        }
                    }
                }
            }

            // Inform all listeners that data has changed
            notifyRowListeners();
        } finally {
            if (stopPaintingTemporarilyToSpeedUpScrolling) {
                EventBlocker.getInstance().startPainting(m_form);
            }
        }
    }

    /**
     * 
     * isBlockedForResizes
     * 
     * @return whether to block resizes, this can be wanted temporarily while
     *         setting the width of a grid
     */
    public boolean isBlockedForResizes() {
        // Always blocked when the handler's backend cannot report the number of tuples.
        return m_blockedForResizes || !m_handler._backend.supportsNumberOfTuples();
    }

    public void setBlockedForResizes(boolean blockedForResizes) {
        boolean blocked = blockedForResizes;
        m_blockedForResizes = blocked;

        // Unblocking asks every row listener to work out again how many rows it needs.
        if (!isBlockedForResizes()) {
            // let the row listeners determine the number of rows needed again
            for (IDataSourceRowListener rowListener : m_rowListeners.values()) {
                rowListener.determinationNrOfRowsNeeded();
            }
        }
    }

    /**
     * @param a_numberOfRecords the number of rows that fit in the grid; the
     *            smallest value requested before the update runs is used
     */
    public void setNumberOfRecords(int a_numberOfRecords) {
        // Requests are merged: the first one queues a single invokeLater update, and later calls
        // before it runs only lower the pending count. Calls with 12 and then 10 apply 10 once;
        // afterwards the pending value returns to -1.
        if (m_doingNumberOfRecords == -1) {// not in progress
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    setNumberOfRecordsImpl(m_doingNumberOfRecords);
                    m_doingNumberOfRecords = -1;
                }

            };
            SwingUtilities.invokeLater(r);
        }

        if ((a_numberOfRecords < m_doingNumberOfRecords) || (m_doingNumberOfRecords == -1)) {
            m_doingNumberOfRecords = a_numberOfRecords;
        }
    }

    /**
     * With a totals row, 11 requested rows become 10 records. The first call copies the current
     * row count into m_numberOfRecords, so an unchanged size does not trigger a resize.
     */
    private void setNumberOfRecordsImpl(int a_numberOfRecords) {
        if (hasTotalsRow()) {
            a_numberOfRecords--;// the TotalsRow does not count as a record
        }
        int currentRowCount = getRowCount();
        if (m_numberOfRecords == -1) {// start up.
            m_numberOfRecords = currentRowCount;
        }

        // A changed, unblocked count trims the field rows and sends the new tuple count to the
        // session handler.
        if ((a_numberOfRecords != m_numberOfRecords) && (!isBlockedForResizes())) {
            m_numberOfRecords = a_numberOfRecords;
            m_sendingResize = true;
            reduceFieldRows(a_numberOfRecords);

            m_handler.setNoOfTuples(a_numberOfRecords);
        } else {
            // Otherwise the form is marked as having finished its first resize, but only while no
            // resize has been sent yet.
            if (!m_sendingResize) {
                m_form.setFirstResizeDone(true);
            }
        }
    }

    /**
     * Lookup order: the session's menu command, then the ERP commands, then this data source. A
     * command found nowhere counts as disabled.
     */
    private boolean isCommandEnabled(Session a_session, String a_command) {
        boolean enabled = false;

        // first check session command (menu command), second check erp
        // commands, third check datasource

        Session.Command command = a_session.getCommand(a_command);
        if (command != null) {
            enabled = command.isEnabled();
        } else {
            Command erpCommand = m_erpCommands.getCommand(a_command);
            if (erpCommand != null) {
                enabled = erpCommand.isEnabled();
            } else {
                erpCommand = getCommand(a_command);
                if (erpCommand != null) {
                    enabled = erpCommand.isEnabled();
                }
            }
        }
        return enabled;
    }

    private void handleFields(Session.Tuple aTuple, FieldRow aFieldRow) {
        // Fields flagged for moving to the grid are collected while each field's data is applied,
        // then detached together after the loop.
        Vector<String> fieldsToMoveToGrid = new Vector<String>();
        aFieldRow.setHasAttachment(aTuple.hasAttachment());

        for (int i = 0, fieldCount = aTuple.getFieldCount(); i < fieldCount; ++i) {
            Session.Field field = aTuple.getField(i);

            String fieldName = field.getName();
            boolean fieldMoveToGrid = field.getMoveToGrid();

            if (fieldMoveToGrid) {
                fieldsToMoveToGrid.addElement(fieldName);
            }

            DataSource.Field dsField = (DataSource.Field) aFieldRow.getField(fieldName);

            if (dsField != null) {
                // Browse state 5 never overwrites the stored browse state. Field state 5
                // overwrites the stored state only when that state is 6.
                int browsestate = field.getBrowseState();
                if (browsestate != 5) {
                    dsField.setBrowseState(browsestate);
                }

                int fieldState = field.getState();
                if (fieldState != 5 || dsField.getState() == 6) {
                    dsField.setState(fieldState);
                }

                if (field.hasLabel()) {
                    dsField.setLabel(field.getLabel());
                }
                if (field.hasLabel2()) {
                    dsField.setLabel2(field.getLabel2());
                }
                if (field.hasLabel3()) {
                    dsField.setLabel3(field.getLabel3());
                }

                if (field.getLabelStyle() != null) {
                    dsField.setLabelStyle(field.getLabelStyle());
                }

                if (field.hasEnumMask()) {
                    dsField.setEnumMask(field.getEnumMask());
                }

                if (field.hasEnumState()) {
                    dsField.setEnumState(field.getEnumState());
                }

                if (field.hasEnumValue() && field.hasEnumDesc()) {
                    dsField.setEnumDesc(field.getEnumValue(), field.getEnumDesc());
                }

                if (field.hasListValues()) {
                    dsField.setOptionValues(field.getListValues());
                }

                // A date string replaces the raw value only when the raw value has at least six
                // characters; shorter values clear the date and keep the raw text. Field state 4
                // makes the value hidden, so setValue does not downgrade the state.
                if (field.hasValue()) {
                    if (StringUtil.notEmpty(field.getDate())) {
                        if (field.getValue().length() >= 6) {
                            dsField.setIsDate(true);
                            dsField.setValue(field.getDate(), fieldState == 4);
                        } else {
                            dsField.setIsDate(false);
                            dsField.setDate(null);
                            dsField.setValue(field.getValue(), fieldState == 4);
                        }
                    } else {
                        dsField.setValue(field.getValue(), fieldState == 4);
                    }
                } else {
                    // A state-5 field without a value moves a field in state 4 to state 3.
                    if (fieldState == 5 && dsField.getState() == 4) {
                        dsField.setState(3);
                    }
                }

                if (field.hasMandatory()) {
                    dsField.notifyMandatory(field.isMandatory());
                }

                if (field.isPassword()) {
                    dsField.notifyPassword();
                }

                // Without a code feature, the appearance is reset to -1 so that an earlier
                // appearance does not stay.
                if (field.hasCodeFeature()) {
                    dsField.setAppearance(field.getCodeFeature());
                } else {
                    dsField.setAppearance((short) -1);
                }

                // Filter permission is stored on the filter row's field at row index -2, the same
                // index isEasyFilterAllowed reads. The filter row is created first if needed.
                if (field.hasFilterAllowed()) {
                    if (getFilterRow() == null) {
                        createFilterRow();
                    }
                    AbstractDatasource.Field dsfilterfield = getField(-2, fieldName);
                    dsfilterfield.setIsFilterAllowed(field.isFilterAllowed());
                }
                if (field.hasSortingAllowed()) {
                    dsField.setSortingAllowed(field.isSortingAllowed());
                    dsField.setSortDirectionDesc(field.isSortDirectionDescending());
                }

                // colours
                String fgColorValue = field.getConditionalFormattingForegroundColorValue();
                // The first argument of the colour calls is true only when the field has no
                // conditional formatting description.
                if (StringUtil.notEmpty(fgColorValue)) {
                    if (NO.equalsIgnoreCase(fgColorValue)) {
                        dsField.resetForegroundColor(!field.hasConditionalFormattingDescription());
                    } else if (isNumeric(fgColorValue)) {
                        dsField.setForegroundColor(!field.hasConditionalFormattingDescription(),
                                new Color(Integer.parseInt(fgColorValue)));
                    }
                }

                String bgColorValue = field.getConditionalFormattingBackgroundColorValue();
                if (StringUtil.notEmpty(bgColorValue)) {
                    // An empty tuple resets the background whatever colour it carries.
                    if (aTuple.isEmpty() || NO.equalsIgnoreCase(bgColorValue)) {
                        dsField.resetBackgroundColor(!field.hasConditionalFormattingDescription());
                    } else if (isNumeric(bgColorValue)) {
                        dsField.setBackgroundColor(!field.hasConditionalFormattingDescription(),
                                new Color(Integer.parseInt(bgColorValue)));
                    }
                } else {
                    if (dsField.getBackgroundColor() != null) {
                    }
                }

                // A field description is combined with the row's description. Without one, the
                // field description is reset only when a colour was NO or the row has a
                // description, so the row description can apply again.
                List<String> formatDescription = field.getConditionalFormattingDescription();
                if ((formatDescription != null) && (formatDescription.size() > 0)) {
                    dsField.setFieldFormatDescription(formatDescription);
                    dsField.setFormatDescription(dsField.getFieldFormatDescription(), aFieldRow.getRowFormatDescription());
                } else {
                    if ((NO.equalsIgnoreCase(fgColorValue)) || (NO.equalsIgnoreCase(bgColorValue)) || aFieldRow.hasRowFormatDescription()) {
                        dsField.resetFieldFormatDescription();
                        dsField.resetFormatDescription(aFieldRow.getRowFormatDescription());
                    }
                }
            }
        }

        // Removing a field can add its dependent children to the same vector; those are already
        // recorded in m_removedViewFields, so reaching them again returns at once.
        if (fieldsToMoveToGrid.size() > 0) {
            // remove from fields
            Enumeration<String> movedFields = fieldsToMoveToGrid.elements();
            while (movedFields.hasMoreElements()) {
                // remove field
                String fieldName = movedFields.nextElement();
                removeViewFieldFromDataSource(fieldName, fieldsToMoveToGrid);
            }
            // Only a non-empty move list replaces the stored names.
            m_fieldsToMoveToGrid = fieldsToMoveToGrid;

        }
    }

    /**
     * The name is recorded before any other step, so a missing field or a cycle through dependent
     * children is never processed twice.
     */
    private void removeViewFieldFromDataSource(String aFieldName, Vector<String> fieldsToMoveToGrid) {
        // avoid making multiple invisible
        if (m_removedViewFields.contains(aFieldName)) {
            return;
        }

        m_removedViewFields.add(aFieldName);

        // Remove field from datasource
        AbstractDatasource.Field field = getField(0, aFieldName);
        if (field == null) {
            return;
        }
        Vector<IDataSourceListener> listeners = field.getListeners();
        Iterator<IDataSourceListener> listener = listeners.iterator();
        while (listener.hasNext()) {
            IDataSourceListener aListener = listener.next();

            aListener.setVisible(false);

            if (aListener instanceof JComponent) {

                // The widget is removed from its parent container, and the parent is hidden when
                // none of its remaining components is visible.
                Container parent = ((JComponent) aListener).getParent();
                parent.remove((JComponent) aListener);

                // hide the parent when none of its components is visible anymore
                boolean containsVisibleComponents = false;
                Component[] components = parent.getComponents();
                for (int i = 0; i < components.length; i++) {
                    if (components[i].isVisible()) {
                        containsVisibleComponents = true;
                        break;
                    }
                }

                if (!containsVisibleComponents) {
                    parent.setVisible(false);
                }
            }

            if (aListener instanceof XWidget) {

                XWidget xw = (XWidget) aListener;

                if (xw.hasDependentChildren()) {

                    // dependent children are moved as well
                    List<XWidget> children = xw.getDependentChildren();

                    // Dependent children are walked from last to first; each is added to the move
                    // list and removed recursively.
                    for (int i = children.size() - 1; i >= 0; --i) {
                        XWidget child = children.get(i);
                        fieldsToMoveToGrid.add(child.getFieldName());
                        removeViewFieldFromDataSource(child.getFieldName(), fieldsToMoveToGrid);
                    }
                }
            }

        }

        // Listeners are dropped last, after the loop over them has finished.
        field.removeListenerers();
    }

    public void handleLabelChanges() {

    }

    /**
     * isDateOrTime
     * 
     * @param aFieldName
     * @return whether the variable is a date.
     */
    public boolean isDateOrTime(String aFieldName) {
        // Only a known column whose type is date, compared case-insensitively, counts; unknown
        // names give false.
        AbstractDatasource.DataColumn column = getColumn(aFieldName);
        if (column != null) {
            return "date".equalsIgnoreCase(column.getType());
        }
        return false;
    }

    /**
     * Removes a trailing .date or .time: order.date gives order. A name that is only .date or
     * .time, with nothing before the suffix, is returned unchanged.
     */
    public String stripDateOrTime(String aFieldName) {
        if (aFieldName.endsWith(".date")) {
            int pos = aFieldName.lastIndexOf(".date");
            if (pos > 0) {
                return aFieldName.substring(0, pos);
            }
        } else if (aFieldName.endsWith(".time")) {
            int pos = aFieldName.lastIndexOf(".time");
            if (pos > 0) {
                return aFieldName.substring(0, pos);
            }
        }
        return aFieldName;
    }

    /**
     * Create Command
     * <p>
     * Commands are used for menus, toolbuttons and GP buttons.
     * 
     * @param a_commandID
     * @param a_textSet
     * @param a_image
     * @param a_setExecutable
     * @param a_accessKey
     * @param a_shortcut
     */
    @Override
    public Command createCommand(String a_commandID,
            String[] a_textSet,
            String a_image,
            boolean a_setExecutable,
            String a_accessKey,
            String a_shortcut) {
        // Delegates with a false initial-hidden flag.
        return createCommand(a_commandID, a_textSet, a_image, a_setExecutable, a_accessKey, a_shortcut, false);
    }

    public Command createCommand(String a_commandID,
            String[] a_textSet,
            String a_image,
            boolean a_setExecutable,
            String a_accessKey,
            String a_shortcut,
            boolean a_initalHidden) {

        Command command = super.createCommand(
                a_commandID,
                a_textSet,
                a_image,
                a_setExecutable,
                a_accessKey,
                a_shortcut);

        // If command id starts with form: then it is specific for the form and
        // is registered as customizable
        if (a_commandID.startsWith("form:")) {
            if (((Backend) m_form.getBackend()).supportsToolbarAndMenuCustomization()) {
                command.initialHidden(a_initalHidden);
            }
            m_customizableCommands.put(a_commandID, command);
        }
        return command;
    }

    /**
     * Creates (dynamically) new Commands.
     */
    public Command newCommand(String a_commandID, String[] a_textSet, String a_accessKey, String a_shortcut) {
        return newCommand(a_commandID, a_textSet, "", a_accessKey, a_shortcut);
    }

    public Command newCommand(String a_commandID, String[] a_textSet, String a_tooltip,
            String a_accessKey, String a_shortcut) {

        // Existence is checked before the superclass creates the command. Only a command that did
        // not exist before is disabled, and only when isERPVersionBaanIV is false; an existing one
        // keeps its enabled state.
        boolean exist = getCommand(a_commandID) != null;

        Command command = super.newCommand(a_textSet, a_commandID, a_tooltip, a_accessKey, a_shortcut);

        if (!((Backend) m_form.getBackend()).isERPVersionBaanIV() && !exist) {
            command.disable();
        }

        return command;
    }

    /**
     * Builds area,description##id entries joined by ;; in the Hashtable's enumeration order, for
     * example button,Print##form:print;;specific,Run##form:run. An area comes from a String info
     * value, defaults to button, and session is renamed specific.
     */
    public String getCustomizableCommands() {
        StringBuilder commandsStr = new StringBuilder();

        Enumeration<Command> e = m_customizableCommands.elements();

        while (e.hasMoreElements()) {
            Command cmd = e.nextElement();
            String area = "button";
            Object info = cmd.getInfo();

            if (info != null && (info instanceof String)) {
                area = (String) info;
            }

            if (area.equals("session")) {
                area = "specific";
            }
            commandsStr.append(area).append(',').append(cmd.getDescription()).append("##").append(cmd.getId()).append(";;");
        }

        // Drops the trailing ;; separator; without commands the result is an empty string.
        if (commandsStr.length() > 2) {
            commandsStr.setLength(commandsStr.length() - 2);
        }

        return commandsStr.toString();
    }

    @Override
    public Command getCommand(String a_commandID) {

        // Falls back to the ERP command set, which is null until putERPCommands runs in the
        // constructor.
        Command command = super.getCommand(a_commandID);

        if (command == null && m_erpCommands != null) {
            return m_erpCommands.getCommand(a_commandID);
        }

        return command;
    }

    public CommandsERP getERPCommands() {
        return m_erpCommands;
    }

    /**
     * Replaces the ERP command set with a fresh one built for this data source and form.
     */
    public void putERPCommands() {
        m_erpCommands = new CommandsERP(this, m_form);
    }

    public Enumeration getSpecificFormCommands() {
        return m_commands.getCommands();
    }

    /**
     * Commands are enabled in stages: a common set, clipboard copy for isERPVersionGeminiOrLater
     * backends when the startup session does not define the command itself, navigation for
     * isERPVersionCorelli, and filter.clear for isERPVersionBaanIV. The last two read the
     * framework's erp backend.
     */
    public void enableCommandsOnSessionInit() {
        enableCommand("help.current", true);
        enableCommand("help.about", true);
        enableCommand("tools.calendar", true);
        enableCommand("fuf.edit", true);
        enableCommand("edit.copytoexcel", true);
        if (((Backend) m_form.getBackend()).isERPVersionGeminiOrLater()) {
            if (m_form.getStartupSession().getCommand("edit.copytoclipboard") == null) {
                enableCommand("edit.copytoclipboard", true);
            }
        }
        if (((Backend) m_form.getFramework().getBackend("erp")).isERPVersionCorelli()) {
            enableCommand("view.first", true);
            enableCommand("view.previous", true);
            enableCommand("view.next", true);
            enableCommand("view.last", true);
            enableCommand("view.next.record", true);
            enableCommand("view.previous.record", true);
        }
        if (((Backend) m_form.getFramework().getBackend("erp")).isERPVersionBaanIV()) {
            enableCommand("filter.clear", true);
        }
    }

    /**
     * An unknown id is traced and ignored.
     */
    public void enableCommand(String a_id, boolean a_enable) {
        Command commandObj = getCommand(a_id);

        if (commandObj == null) {
            Tracer.getInstance().trace("enableCommand: command " + a_id + " not found!");
            return;
        }
        if (a_enable) {
            commandObj.enable();
        } else {
            commandObj.disable();
        }
    }

    /**
     * A radio command gets type 1 before enabling. The check flag passed to enable is set for both
     * check and radio commands, and a null flow state leaves that state unchanged.
     */
    public void enableCommand(String a_id, boolean a_enable, boolean a_check, boolean a_radio, String a_qFlowState) {
        Command commandObj = getCommand(a_id);

        if (commandObj == null) {
            Tracer.getInstance().trace("enableCommand: command " + a_id + " not found!");
            return;
        }
        if (a_radio) {
            commandObj.setType(1);
        }
        if (a_qFlowState != null) {
            commandObj.setQflowState(a_qFlowState, false);
        }
        commandObj.enable(a_enable, a_check || a_radio);
    }

    public void showCommand(String a_id, boolean a_show) {
        Command commandObj = getCommand(a_id);

        if (commandObj == null) {
            Tracer.getInstance().trace("showCommand: command " + a_id + " not found!");
            return;
        }
        if (a_show) {
            commandObj.show();
        } else {
            commandObj.hide();
        }
    }

    private void attachCommand2Button(String a_commandID, JButton a_component) {
        Command command = getCommand(a_commandID);//$NON-NLS-1$
        command.attachWidget(a_component);
        a_component.addActionListener(command);
        a_component.setToolTipText(command.getTooltip());
    }

    public boolean isDataFiltered() {
        return m_form.isFilterActive();
    }

    public boolean isEasyFilterAllowed() {
        return getERPCommands().CMD_VIEW_FILTER.isEnabled();
    }

    /**
     * 
     * isEasyFilterAllowed
     * 
     * @param fieldName of the variable to check
     * @return whether filtering on that field is allowed
     */
    public boolean isEasyFilterAllowed(String fieldName) {
        // In the CUFI branch (supportsCUFI without filter fields passed) a name qualifies only
        // when it has more than eight characters, no colon, digits at positions 5 to 7 and a dot
        // at position 8, as in abcde123.qty. It then fails when any column name starts with the
        // name cut at its first hyphen plus a colon; abcde123.qty-2 checks the prefix
        // abcde123.qty:.
        if (!isEasyFilterAllowed()) {
            return false;
        }

        if (((Backend) m_form.getBackend()).supportsCUFI() && !((Backend) m_form.getBackend()).isFilterFieldsPassed()) {
            boolean ret = false;

            if (fieldName.length() > 8 && fieldName.indexOf(":") == -1) {
                char[] columnchar = fieldName.toCharArray();
                ret = columnchar[8] == '.' && Character.isDigit(columnchar[5]) && Character.isDigit(columnchar[6])
                        && Character.isDigit(columnchar[7]);
            }

            if (ret) {

                String temp = (fieldName.indexOf("-") == -1)
                        ? fieldName + ":"
                        : fieldName.substring(0, fieldName.indexOf("-")) + ":";
                Iterator iterator = m_columns.values().iterator();

                while (iterator.hasNext()) {
                    AbstractDatasource.DataColumn column = (AbstractDatasource.DataColumn) iterator.next();

                    if (column.getName().startsWith(temp)) {
                        ret = false;
                        break;
                    }
                }
            }
            return ret;
        } else {
            // Otherwise date columns are refused unless the easy filter is linked, and the filter
            // field at row -2, when present, must also allow filtering.
            Field filterField = (Field) getField(-2, fieldName);
            boolean allowed = true;
            if (!((Backend) m_form.getBackend()).isEasyFilterLinked()) {
                AbstractDatasource.DataColumn column = getColumn(fieldName);
                if (column != null) {
                    allowed = !"date".equalsIgnoreCase(column.getType());
                }
            }
            if (filterField != null) {
                return allowed && filterField.isFilterAllowed();
            }
            return allowed;
        }
    }

    /**
     * 
     * isSortingAllowed
     * 
     * @param fieldName field to check
     * @return True if sorting is allowed
     */
    public boolean isSortingAllowed(String fieldName) {
        // Read from the row-0 field; an unknown field gives false.
        Field field = (Field) getField(0, fieldName);

        return field != null ? field.isSortingAllowed() : false;
    }

    /**
     * 
     * isSortDirectionDesc
     * 
     * @param fieldName field to check
     * @return True if sorting is to be descending
     */
    public boolean isSortDirectionDesc(String fieldName) {
        Field field = (Field) getField(0, fieldName);

        return field != null ? field.isSortDefaultDescending() : false;
    }

    public boolean isTextManagementAllowed() {
        return getERPCommands().CMD_EDIT_TEXT.isEnabled();
    }

    public boolean isPrintCommandAllowed() {
        return getERPCommands().CMD_FILE_PRINT.isEnabled();
    }

    public void attachFirstSet(JButton a_component) {
        attachCommand2Button("view.first", a_component);
    }

    public void attachLastSet(JButton a_component) {
        attachCommand2Button("view.last", a_component);
    }

    public void attachNextItem(JButton a_component) {
        attachCommand2Button("view.next.record", a_component);
    }

    public void attachNextSet(JButton a_component) {
        attachCommand2Button("view.next", a_component);
    }

    public void attachPreviousItem(JButton a_component) {
        attachCommand2Button("view.previous.record", a_component);
    }

    public void attachPreviousSet(JButton a_component) {
        attachCommand2Button("view.previous", a_component);
    }

    /**
     * row icon command: execute command for a row of XGrid triggered by action
     * icon toolbar. Send a message to server to get command.
     * 
     * @param a_row
     */
    public void executeRowCommand(int a_row) {
        // Combined slave forms run no row commands. Disabled or missing rows are skipped, and the
        // row index is sent with the command id.
        if (m_form.isBaanIVCombinedSlaveForm()) {
            return;
        }

        if (m_rowCommand != null) {
            FieldRow fieldRow = getFieldRow(a_row);
            if (fieldRow != null && !fieldRow.isDisabled()) {// not on
                // disabled rows
                String commandId = m_rowCommand.getId();
                m_handler.onCommand(commandId, new Integer(a_row), null);
            }
        }
    }

    /**
     * row attachment command: execute the attachment command for a row of
     * XGrid. Send a message to server to get command.
     * 
     * @param a_row
     */
    public void executeRowAttachmentCommand(int a_row) {

        if (m_form.isBaanIVCombinedSlaveForm()) {
            return;
        }
        if (m_rowAttachmentCommand != null) {
            FieldRow fieldRow = getFieldRow(a_row);
            if (fieldRow != null && !fieldRow.isDisabled()) {
                String commandId = m_rowAttachmentCommand.getId();
                m_handler.onCommand(commandId, new Integer(a_row), null);
            }
        }
    }

    /**
     * Executes system wide command (scroll)
     * 
     * @param a_value scroll value passed to the session handler
     * @see com.calravio.webtop.client.AbstractDatasource#executeScrollCommand(int)
     */
    public void executeScrollCommand(int a_value) {
        // Both scroll methods fetch the session handler from the form on each call instead of
        // using the stored handler.
        m_form.getFourGLSessionHandler().fireScrollCommand(a_value);
    }

    public void executeScrollTimesCommand(int a_times) {
        m_form.getFourGLSessionHandler().fireScrollTimesCommand(a_times);
    }

    /**
     * 
     * sortColums
     * 
     * @see com.calravio.webtop.client.AbstractDatasource#sortColumn(java.lang.String,
     *      boolean)
     * @param a_columnId
     * @param a_ascending
     */

    public void sortColumn(String a_columnId, boolean a_ascending) {
        m_handler.onSortHeader(a_columnId, a_ascending);
    }

    /**
     * Fetches the format anew on each call and overwrites the shared static, so the last framework
     * asked decides the format used by toBackendFormat.
     */
    public static SimpleDateFormat getDateFormat(Framework a_fw) {
        s_dateFormat = SystemUtil.getDateFormat(a_fw);
        return s_dateFormat;
    }

    /**
     * Computed once for all frameworks. The fixed date 1970-10-10 is formatted with the local
     * format, so dd/MM/yyyy gives 10/10/1970 and a size of 10. The value stays 8 if formatting
     * throws a ParseException.
     */
    public static int getSizeDateFormat(Framework a_fw) {
        if (s_dateFormatSize == 0) {
            s_dateFormatSize = 8; // default size
            getDateFormat(a_fw);
            try {
                String value = getDateFormat(a_fw).format(new SimpleDateFormat("yyyyMMdd").parse("19701010")); //$NON-NLS-1$ //$NON-NLS-2$

                s_dateFormatSize = value.length();
            } catch (ParseException e) {// cannot happen with this fixed date
            }
        }
        return s_dateFormatSize;
    }

    /**
     * Field subclass that forwards enum, mandatory and password settings to its widgets. It keeps
     * enum mask and state until a widget receives them, and converts date values between the
     * backend and local formats.
     */
    public class Field extends AbstractDatasource.Field {

        // fields for enum (baan4)
        private String m_enumMask;

        private String m_enumState;

        private String m_enumValue;

        private String m_enumDesc;

        private boolean m_isDate = false;

        /**
         * Set when an XTime widget, or on an isERPVersionCorelli backend a .time field, is
         * attached, and never reset; it excludes the field from date handling.
         */
        private boolean m_isTime = false;

        public Field(int a_rowNumber, String a_columnName) {
            super(a_rowNumber, a_columnName);
        }

        /**
         * addListener
         * 
         * @param a_listener
         */
        @Override
        public void addListener(IDataSourceListener a_listener) {
            // Pending enum mask or state is replayed to a list box when it attaches, then dropped;
            // a list box receives the enum state through onSetEnumMask as well.
            if (a_listener instanceof JComponent) {
                m_form.registerPopupHelp((JComponent) a_listener, m_name);
            }
            // if this datasource field had an enumState or a setEnummask the
            // field has to be handled now
            if (a_listener instanceof XListBox) {
                if ((m_enumMask != null) && (!"".equals(m_enumMask))) {
                    ((XListBox) a_listener).onSetEnumMask(m_enumMask);
                    m_enumMask = null;
                }
                if ((m_enumState != null) && (!"".equals(m_enumState))) {
                    ((XListBox) a_listener).onSetEnumMask(m_enumState);
                    m_enumState = null;
                }
            }
            if (a_listener instanceof XTime) {
                m_isTime = true;
            } else if ((getName() != null) && (getName().endsWith(".time")) && ((Backend) m_form.getBackend()).isERPVersionCorelli()) {
                m_isTime = true;
            }
            if (a_listener instanceof XWidget) {
                XWidget xw = (XWidget) a_listener;
                // Widgets shown inside a grid are always made read-only.
                if (xw.isInGrid()) {// set all inGrid XWidgets as readOnly.
                    xw.setReadOnly(true);
                }
            }
            super.addListener(a_listener);
        }

        @Override
        public void removeListener(IDataSourceListener a_listener) {
            m_form.unregisterPopupHelp((JComponent) a_listener);
            super.removeListener(a_listener);
        }

        /**
         * Say the value of this field changed
         * 
         * @param a_value new value of field
         */
        @Override
        public void setValue(String a_value) {
            super.setValue(a_value);
        }

        /**
         * A visible value moves a field in state 4 to state 3; a hidden value leaves the state as
         * it is.
         */
        public void setValue(String a_value, boolean a_hidden) {
            if (getState() == 4 && !a_hidden) {
                setState(3);
            }
            super.setValue(a_value);
        }

        /**
         * Sets the enum mask and passes it to the list box and radio group
         * listeners.
         * 
         * @param enumMask
         */
        public void setEnumMask(String enumMask) {
            // The mask stays pending only when no list box or radio group is attached; delivery to
            // either clears it.
            m_enumMask = enumMask;
            for (int i = m_listeners.size() - 1; i >= 0; --i) {
                IDataSourceListener listener = m_listeners.elementAt(i);
                if (listener instanceof XListBox) {
                    ((XListBox) listener).onSetEnumMask(enumMask);
                    m_enumMask = null;
                }
                if (listener instanceof XRadioGroup) {
                    ((XRadioGroup) listener).onSetEnumMask(enumMask);
                    m_enumMask = null;
                }
            }
        }

        /**
         * Sets the enum state and passes it to the radio group and list box
         * listeners.
         * 
         * @param enumState
         */
        public void setEnumState(String enumState) {
            // Radio groups receive the state as an enum state, while list boxes receive it as a
            // mask, as in addListener.
            m_enumState = enumState;
            for (int i = m_listeners.size() - 1; i >= 0; --i) {
                IDataSourceListener listener = m_listeners.elementAt(i);

                if (listener instanceof XRadioGroup) {
                    ((XRadioGroup) listener).onSetEnumState(enumState);
                    m_enumState = null;
                }
                if (listener instanceof XListBox) {
                    ((XListBox) listener).onSetEnumMask(enumState);
                    m_enumState = null;
                }
            }
        }

        /**
         * Sets the enum value and description and passes them to the radio
         * group listeners.
         * 
         * @param a_value
         * @param a_desc
         */
        public void setEnumDesc(String a_value, String a_desc) {
            // Only radio groups receive the pair; without one the value and description stay
            // stored.
            m_enumValue = a_value;
            m_enumDesc = a_desc;

            for (int i = m_listeners.size() - 1; i >= 0; --i) {
                IDataSourceListener listener = m_listeners.elementAt(i);
                if (listener instanceof XRadioGroup) {
                    ((XRadioGroup) listener).onSetEnumDesc(a_value, a_desc);
                    m_enumValue = null;
                    m_enumDesc = null;
                }
            }
        }

        /**
         * @param isDate indicates whether the value of this field is a date
         */
        public void setIsDate(boolean isDate) {
            m_isDate = isDate;
        }

        /**
         * isDate
         * 
         * @return whether this field is a date, i.e. not a time field, marked
         *         as date or of a date column, and the value does not start
         *         with '-' or '+'
         */
        public boolean isDate() {
            // A plus or minus sign at the start of the value excludes it from date handling;
            // otherwise an explicit date flag or a date-typed column makes the field a date.
            return !m_isTime && (m_isDate || DataSource.this.isDateOrTime(m_name)) && !m_value.startsWith("-") && !m_value.startsWith("+");
        }

        /**
         * Requests autocomplete values for this field from the server.
         * 
         * @param r callback to run on the response
         */
        public void actionAutoComplete(String value, CommLib.InvokeLater r) {
            // The request goes to the DataServlet of the erp backend without the hourglass cursor;
            // the response is handed to the callback.
            Request req = m_form.getFramework().getCommLib().createRequest("DataServlet", "erp");
            req.noHourGlass();
            req.setArg("method", "autocomplete");
            req.setArg("field", m_name);
            req.setArg("value", value);
            req.send(r);
        }

        /**
         * notifies all widgets that the field is mandatory or not
         * 
         * @param a_mandatory
         */
        public void notifyMandatory(boolean a_mandatory) {
            // Each listener that is an XWidget gets the mandatory flag.
            for (int i = m_listeners.size() - 1; i >= 0; --i) {
                IDataSourceListener listener = m_listeners.elementAt(i);
                if (listener instanceof XWidget) {
                    ((XWidget) listener).setMandatory(a_mandatory);
                }
            }
        }

        /**
         * Turns all XEdit listeners into password fields.
         */
        public void notifyPassword() {
            for (int i = m_listeners.size() - 1; i >= 0; --i) {
                IDataSourceListener listener = m_listeners.elementAt(i);
                if (listener instanceof XEdit) {
                    ((XEdit) listener).makePassword();
                }
            }
        }

        /**
         * Notify field listener (widget) of changed value
         * 
         * @param a_listener widget that requires to be notified
         */
        protected void notifyValueChanged(IDataSourceListener a_listener) {
            // Date values shown in non-time widgets are converted from the backend format to the
            // local format; every other value is passed on unchanged, with null shown as an empty
            // string.
            if (isDate() && !(a_listener instanceof XTime)) {
                if (!m_isDate) {
                    // for a filter field, take the value of the visible row field
                    if (isFilterField() && !"".equals(m_value)) {

                        DataSource.Field field = (DataSource.Field) DataSource.this.getField(0, m_name);

                        m_value = field.getValue();
                    }

                }

                // The unconverted value is kept for sending back to the backend.
                m_value2send2backend = m_value;
                String value = m_value;

                // Values shorter than six characters, blank values or values the backend format
                // cannot parse are shown as they are. If the backend format were yyyyMMdd and the
                // local one dd/MM/yyyy, 20090805 would show as 05/08/2009.
                if ((m_value != null) && (m_value.length() >= 6)) {
                    // cuts leading and trailing white space
                    value = m_value.trim();
                    if (!value.equals("")) {
                        // convert from the backend format to the local format
                        try {
                            SimpleDateFormat localDateFormat = DataSource.getDateFormat(m_form.getFramework());
                            SimpleDateFormat backendDateFormat = DataSource.this.getBackendDateFormat();

                            Date parsedDate = backendDateFormat.parse(m_value);

                            value = localDateFormat.format(parsedDate);
                        } catch (ParseException e) {
                            value = m_value;
                        }
                    }
                }
                a_listener.datasourceValueChanged(value);
            } else {
                a_listener.datasourceValueChanged(m_value == null ? "" : m_value);
            }

        }

        public boolean toBackendFormat() {
            // Non-date values, signed values and empty values pass unchanged and return true. For
            // a date the separators are stripped, and single-character parts are zero-padded:
            // 5/8/2009 becomes 05082009.
            if (isDate() && !m_value.startsWith("-") && !m_value.startsWith("+") && !m_value.equals("")) {
                m_value2send2backend = m_value;

                // strip separators and zero-pad single digit parts
                String value = "";
                String part = "";
                for (int i = 0; i < m_value.length(); i++) {
                    char c = m_value.charAt(i);
                    if (!Character.isDigit(c) && !Character.isLetter(c)) {
                        if (part.length() == 1) {
                            part = "0" + part;
                        }
                        value += part;
                        part = "";
                    } else {
                        part += c;
                    }
                }

                if (part.length() == 1) {
                    part = "0" + part;
                }
                value += part;
                part = "";

                m_value = value;

                // The patterns are derived from the local pattern's letters only: the year is
                // shortened to yy, then removed, and a day-only pattern is added.
                if (DataSource.s_dateFormatNoSep == null) {
                    // build the formats without separators once
                    StringBuilder dateFormatNoSep = new StringBuilder();
                    String pattern = s_dateFormat.toPattern();
                    for (int i = 0; i < pattern.length(); i++) {
                        if (Character.isLetter(pattern.charAt(i))) {
                            dateFormatNoSep.append(pattern.charAt(i));
                        }
                    }
                    DataSource.s_dateFormatNoSep = (SimpleDateFormat) s_dateFormat.clone();
                    DataSource.s_dateFormatNoSep.applyPattern(dateFormatNoSep.toString());

                    pattern = dateFormatNoSep.toString().replaceAll("yyyy", "yy");
                    DataSource.s_dateFormatNoSepSmallYear = (SimpleDateFormat) s_dateFormat.clone();
                    DataSource.s_dateFormatNoSepSmallYear.applyPattern(pattern);

                    pattern = pattern.replaceAll("yy", "");
                    DataSource.s_dateFormatNoSepNoYear = (SimpleDateFormat) s_dateFormat.clone();
                    DataSource.s_dateFormatNoSepNoYear.applyPattern(pattern);

                    pattern = "dd";
                    DataSource.s_dateFormatNoSepDayOnly = (SimpleDateFormat) s_dateFormat.clone();
                    DataSource.s_dateFormatNoSepDayOnly.applyPattern(pattern);
                }

                // The input length picks the format: seven or more characters use the full
                // pattern, five or six the two-digit year, three or four day and month with the
                // current year appended, and one or two the day alone.
                if (s_dateFormatNoSep != null) {
                    try {

                        // Assume date is correctly localized
                        Calendar date = Calendar.getInstance();
                        // Both calendars use the backend's first day of the week.
                        date.setFirstDayOfWeek(getFirstDayOfWeek());

                        Calendar now = Calendar.getInstance();
                        now.setFirstDayOfWeek(getFirstDayOfWeek());
                        now.setTime(new Date());

                        // 20090805
                        // 090805
                        // 0805
                        // 05
                        if (m_value.length() >= 7) {
                            date.setTime(DataSource.s_dateFormatNoSep.parse(m_value));
                        } else if (m_value.length() >= 5) {
                            date.setTime(DataSource.s_dateFormatNoSepSmallYear.parse(m_value));
                        } else if (m_value.length() >= 3) {
                            if (DataSource.s_dateFormatNoSepNoYear.toPattern().indexOf("yyyy") == -1) {
                                String dateFormat = DataSource.s_dateFormatNoSepNoYear.toPattern() + "yyyy";
                                DataSource.s_dateFormatNoSepNoYear.applyPattern(dateFormat);
                            }
                            date.setTime(DataSource.s_dateFormatNoSepNoYear.parse(m_value + Calendar.getInstance().get(Calendar.YEAR)));
                        } else if (m_value.length() >= 1) {
                            // A day alone gets the current year and month.
                            date.setTime(DataSource.s_dateFormatNoSepDayOnly.parse(m_value));
                            date.set(Calendar.YEAR, now.get(Calendar.YEAR));
                            date.set(Calendar.MONTH, now.get(Calendar.MONTH));
                        }
                        // Store date in backend format
                        if (m_value.length() != 0) {
                            m_value2send2backend = getBackendDateFormat().format(date.getTime());
                            return true;
                        }
                        m_value2send2backend = "";
                        return false;
                    } catch (Exception e) {
                        return false;
                    }
                }
                return false;
            }
            // True also covers values that need no conversion.
            return true;
        }

    }

    private SimpleDateFormat getBackendDateFormat() {
        return ((Backend) m_form.getBackend()).getBackendDateFormat();
    }

    private int getFirstDayOfWeek() {
        AbstractBackend backend = m_form.getFramework().getBackend("erp");
        return backend.getFirstDayOfWeek();
    }

    @Override
    protected String getDefaultImageName() {
        // The Ux3 look and feel is checked before Common UI; other setups use the superclass
        // image.
        if (UIManager.getLookAndFeel() instanceof Ux3LookAndFeel) {
            return "laf/ux3/icons/icon_open.detail.png";
        } else if (m_form.getFramework().getWebtop().inCommonUI()) {
            return "laf/icons/commonui/icn_open.detail_defaultenabled.png";
        } else {
            return super.getDefaultImageName();
        }
    }
}
