package ilog.views.gantt.builder.wizard;

import ilog.views.applications.util.wizard.IlvWizardPanel;
import ilog.views.builder.data.IlvModelMappingPanel;
import ilog.views.builder.data.IlvModelTablePanel;
import ilog.views.builder.wizard.IlvMemoryPage;
import ilog.views.gantt.builder.docview.IlvGanttBuilderDocument;
import ilog.views.gantt.builder.util.IlvGanttMemoryDataSource;
import ilog.views.gantt.builder.util.IlvUtil;
import ilog.views.gantt.model.table.IlvTableGanttModel;
import ilog.views.gantt.project.IlvGanttXMLDataSource;
import ilog.views.util.data.IlvTableModelMapper;
import ilog.views.util.swing.date.IlvDateTableCellEditor;
import ilog.views.util.text.IlvDateFormatFactory;

import java.util.Date;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * The class <code>IlvMemoryConnectionPage</code> is the in-memory connection
 * page. It allows you to edit the data of the Gantt model in tables.
 */
public class IlvMemoryConnectionPage
    extends IlvMemoryPage
{
    /**
     * Captured on entry so Back can restore the wizard context unchanged.
     */
    private IlvGanttModelDescriptor _originalDescriptor;
    
    /**
     * Constructor.
     */
    public IlvMemoryConnectionPage()
    {
    }

    /**
     * Constructor specifying the page name.
     */
    public IlvMemoryConnectionPage(String name)
    {
        super(name);
    }

    /**
     * Creates a model table panel in which the model is to be edited.
     * This method returns an <code>IlvGanttModelTablePanel</code>.
     */    
    protected IlvModelTablePanel createTablePanel()
    {
        // Editable with single-row selection and selectable headers, so a whole column can be
        // chosen for removal or renaming.
        IlvModelTablePanel panel = new IlvGanttModelTablePanel();
        panel.setEditable(true);
        panel.setColumnSelectionAllowed(true);
        panel.setRowSelectionMode(ListSelectionModel.
                                  SINGLE_SELECTION);
        panel.setTableHeaderSelectable(true);

        return panel;
    }

    // Returns the model descriptor with its IlvGanttMemoryDataSource.
    protected IlvGanttModelDescriptor createGanttModelDescriptor()
    {
        // The cast holds because createTablePanel always returns an IlvGanttModelTablePanel.
        IlvGanttModelTablePanel panel = 
            (IlvGanttModelTablePanel)getTablePanel();
        IlvGanttModelDescriptor descriptor =
            IlvGanttWizard.getModelDescriptor(this);
        TableModel activityTableModel = panel.getActivityTableModel();
        TableModel resourceTableModel = panel.getResourceTableModel();
        TableModel constraintTableModel = panel.getConstraintTableModel();
        TableModel reservationTableModel = panel.getReservationTableModel();
        // The model is built from the original table models before tables with no columns are
        // nulled, so only the mappers see null tables.
        IlvTableGanttModel model = 
            new IlvTableGanttModel(activityTableModel, resourceTableModel,
                                   constraintTableModel,
                                   reservationTableModel);
        // if the data has no columns, we choose not have a model attached,
        // so the mapper should have a null model too.
        if (activityTableModel.getColumnCount() == 0)
            activityTableModel = null;
        if (resourceTableModel.getColumnCount() == 0)
            resourceTableModel = null;
        if (constraintTableModel.getColumnCount() == 0)
            constraintTableModel = null;
        if (reservationTableModel.getColumnCount() == 0)
            reservationTableModel = null;

        IlvTableModelMapper activityMapper = null;
        IlvTableModelMapper resourceMapper = null;
        IlvTableModelMapper constraintMapper = null;
        IlvTableModelMapper reservationMapper = null;

        /* If the current data source is an in-memory one, reuse its
           mappers as long as they still match the tables */
        if (descriptor != null &&
            descriptor.b() instanceof IlvGanttMemoryDataSource) {
            IlvTableGanttModel currentModel =
                (IlvTableGanttModel)descriptor.a();

            // Update the activity mapper if the model is unchanged
            activityMapper = currentModel.getActivityMapper();
            // The old mapper is rebound to the current table and kept only if check() still
            // accepts it against that table.
            activityMapper.setTableModel(activityTableModel);
            if (!activityMapper.check()) {
                // A rebuilt activity mapper declares startTime and endTime as Date properties.
                activityMapper = new IlvTableModelMapper(activityTableModel);
                activityMapper.addPropertyDescriptor("startTime",
                                                     null, java.util.Date.class);
                activityMapper.addPropertyDescriptor("endTime",
                                                     null, java.util.Date.class);
            }

            // Update the resource mapper if the model is unchanged
            resourceMapper = currentModel.getResourceMapper();
            resourceMapper.setTableModel(resourceTableModel);
            if (!resourceMapper.check()) {
                resourceMapper = new IlvTableModelMapper(resourceTableModel);
                // A rebuilt resource mapper declares quantity as a Float property.
                resourceMapper.addPropertyDescriptor("quantity",
                                                     null, java.lang.Float.class);
            }

            // Update the constraint mapper if the model is unchanged
            constraintMapper = currentModel.getConstraintMapper();
            if (constraintMapper != null) {
                constraintMapper.setTableModel(constraintTableModel);
                // Constraint and reservation mappers are dropped, not rebuilt, when they no longer
                // match.
                if (!constraintMapper.check())
                    constraintMapper = null;
            }

            // Update the reservation mapper if the model is unchanged
            reservationMapper = currentModel.getReservationMapper();
            if (reservationMapper != null) {
                reservationMapper.setTableModel(reservationTableModel);
                if (!reservationMapper.check())
                    reservationMapper = null;
            }

            model.setActivityMapper(activityMapper);
            model.setResourceMapper(resourceMapper);
            model.setConstraintMapper(constraintMapper);
            model.setReservationMapper(reservationMapper);
         }           
        // otherwise create several default mappers attached to the model
        else {
            // Any other or absent data source starts from the default mappers of the new model.
            IlvUtil.initMapperDefaults(model);
            activityMapper = model.getActivityMapper();
            resourceMapper = model.getResourceMapper();
            constraintMapper =
                model.getConstraintMapper();
            reservationMapper =
                model.getReservationMapper();
         }

        // build a new configuration specific by this page
        IlvModelMappingPanel.
            createConfiguration(getBuilderWizard().getBuilder(),
                                "ILOG_MEMORY_SPECIAL_ID__",
                                "In-memory config",
                                "Gantt_model",
                                "in_memory",
                                IlvDataMappingPage.a,
                                new IlvTableModelMapper[]{activityMapper,
                                                          resourceMapper,
                                                          constraintMapper,
                                                          reservationMapper});

        return new IlvGanttModelDescriptor(model,
                                           new IlvGanttMemoryDataSource(),
                                           "ILOG_MEMORY_SPECIAL_ID__");
    }

    /**
     * Called when the user enters this page.
     * This method populates the <code>IlvGanttModelTablePanel</code>.
     */
    @Override
    public void enterPage()
    {
        super.enterPage();

        IlvGanttModelTablePanel panel = (IlvGanttModelTablePanel)getTablePanel();
        
        /* Fill the table model with data from the XML gantt model, or a
           default model otherwise. */
        _originalDescriptor = IlvGanttWizard.getModelDescriptor(this);
        // Only a model read from XML is copied into the tables; any other source starts from the
        // default Gantt model.
        if (_originalDescriptor != null &&
            _originalDescriptor.b() instanceof IlvGanttXMLDataSource)
            panel.setGanttModel(getBuilderWizard().getBuilder().getApplication(),
                                _originalDescriptor.a());
        else
            panel.setGanttModel(getBuilderWizard().getBuilder().getApplication(),
                                IlvGanttBuilderDocument.createDefaultGanttModel());
        
        // Editors are set after the model is installed so the column lookups see the current
        // tables.
        configureEditors(panel);
    }

    // [Back] restores the original descriptor
    // [Next][Finish] updates application data
    @Override
    public boolean leavePage(int direction)
    {
        if (!super.leavePage(direction))
            return false;

        // update application data (1: next, 2: finish, 0: back)
        if (direction == 1 || direction == 2) {
            // A new descriptor is built each time Next or Finish leaves the page; Cancel leaves
            // the wizard context untouched.
            IlvGanttWizard.setModelDescriptor(this, createGanttModelDescriptor());
        } else if (direction == 0) {
            // restaure the context (model descriptor)
            IlvGanttWizard.setModelDescriptor(this, _originalDescriptor);
        }
        return true;
    }

    // Configures the editors of the table panel
    // Uses a date editor for Date objects, and a text/selection editor for ID
    // values of activities, resources, and constraints.
    private void configureEditors(IlvGanttModelTablePanel panel)
    {
        // configure the Date editor
        IlvDateTableCellEditor dateTableCellEditor =
            new IlvDateTableCellEditor();
        String datePattern = IlvWizardPanel.
            getMessage("GanttWizard.Table.DateFormatPattern");
        // The pattern comes from a message resource, so a bad pattern falls back to the locale
        // default format.
        try {
           dateTableCellEditor.setDateFormat(IlvDateFormatFactory.getInstance(datePattern));
        } catch (Exception x) {
           // default value if the format is incorrect
           dateTableCellEditor.setDateFormat(IlvDateFormatFactory.getDateInstance());
        }
        String timePattern = IlvWizardPanel.
            getMessage("GanttWizard.Table.TimeFormatPattern");
        try {
           dateTableCellEditor.setTimeFormat(IlvDateFormatFactory.getInstance(timePattern));
        } catch (Exception x) {
           // default value if the format is incorrect
           dateTableCellEditor.setTimeFormat(IlvDateFormatFactory.getTimeInstance());
        }

        JTable activityTable = panel.getActivityTable();
        activityTable.setDefaultEditor(Date.class, dateTableCellEditor);
        // suggest all the activities identifiers as entry for the parentID
        try {
            // JTable.getColumn throws IllegalArgumentException when the column is missing, which
            // the empty catch turns into skipping that editor.
            TableColumn column = activityTable.getColumn("parentID");
            if (column != null)
                column.setCellEditor(new IlvWizardIDCellEditor(activityTable.getModel(),
                                                               "id"));
        } catch (IllegalArgumentException x) {}

        JTable resourceTable = panel.getResourceTable();
        resourceTable.setDefaultEditor(Date.class, dateTableCellEditor);
        // suggest all the resources identifiers as entry for the parentID
        try {
            TableColumn column = resourceTable.getColumn("parentID");
            if (column != null)
                column.setCellEditor(new IlvWizardIDCellEditor(resourceTable.getModel(),
                                                               "id"));
        } catch (IllegalArgumentException x) {}
        
        JTable constraintTable = panel.getConstraintTable();
        constraintTable.setDefaultEditor(Date.class, dateTableCellEditor);        
        // suggest all the activities identifiers as entry
        // (for the fromActivityID and toActivityID columns)
        // and all the constraint types as entry for the constraintType column
        try {
            // One editor instance serves both activity ID columns, offering IDs from the activity
            // table.
            IlvWizardIDCellEditor IDCellEditor =
                new IlvWizardIDCellEditor(activityTable.getModel(), "id");
            TableColumn column = constraintTable.getColumn("fromActivityID");
            if (column != null)
                column.setCellEditor(IDCellEditor);
            column = constraintTable.getColumn("toActivityID");
            if (column != null)
                column.setCellEditor(IDCellEditor);
            column = constraintTable.getColumn("constraintType");
            if (column != null)
                column.setCellEditor(new IlvWizardConstraintTypeCellEditor());
        } catch (IllegalArgumentException x) {}

        JTable reservationTable = panel.getReservationTable();
        reservationTable.setDefaultEditor(Date.class, dateTableCellEditor);
        // suggest all the activities and resources identifiers as entry
        // (for the activityID and resourceID columns)
        try {
            TableColumn column = reservationTable.getColumn("activityID");
            if (column != null)
                column.setCellEditor(new IlvWizardIDCellEditor(activityTable.getModel(),
                                                               "id"));
            column = reservationTable.getColumn("resourceID");
            if (column != null)
                column.setCellEditor(new IlvWizardIDCellEditor(resourceTable.getModel(),
                                                               "id"));
        } catch (IllegalArgumentException x) {}
    }

    // -------------------- Deactivates some actions of the MemoryPage ------
    /**
     * Returns <code>true</code> if removing a column is allowed.
     * Prevents removing any key column from tables (to always provide the
     * minimal information required for a Gantt model).
     */
    @Override
    public boolean isRemoveColumnEnabled()
    {
        return super.isRemoveColumnEnabled() && !isKeyColumnSelected();
    }

    /**
     * Returns <code>true</code> if renaming a column is allowed.
     * Prevents renaming any key column from tables.
     */
    @Override
    public boolean isRenameColumnEnabled()
    {
        return super.isRenameColumnEnabled() && !isKeyColumnSelected();
    }

    // Returns true if the currently selected column is a key column
    private boolean isKeyColumnSelected()
    {
        // The case numbers follow the table order activities, resources, constraints,
        // reservations.
        int index = getCurrentTableIndex();
        JTable table = getTablePanel().getCurrentTable();
        int selectedColumn = table.getSelectedColumn();
        // With no column selected nothing counts as a key column, so the superclass alone decides.
        if (selectedColumn < 0)
            return false;
        String columnName = table.getColumnName(selectedColumn);
        switch (index) {
        case 0:
            // These columns are protected because the Gantt model needs them to identify and place
            // each row.
            if (columnName.equals("id")
                || columnName.equals("parentID")
                || columnName.equals("startTime")
                || columnName.equals("endTime"))
                return true;
            break;
        case 1:
            if (columnName.equals("id")
                || columnName.equals("parentID"))
                return true;
            break;
        case 2:
            if (columnName.equals("fromActivityID")
                || columnName.equals("toActivityID")
                || columnName.equals("constraintType"))
                return true;
            break;
        case 3:
            if (columnName.equals("activityID")
                || columnName.equals("resourceID"))
                return true;
            break;
        default:
        }
        return false;
    }
}
