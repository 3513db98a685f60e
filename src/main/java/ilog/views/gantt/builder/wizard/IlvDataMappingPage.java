/*
 * Shows a mapping panel for the four tables of a Gantt model (activities, resources, constraints,
 * reservations) and, when the page is left, either applies the edited mappers to the model and
 * chart or puts back the mappers captured on entry. enterPage rebuilds the panel on every visit.
 * When the model is not a table model it is wrapped in one, which is allowed only in read-only
 * mode. enterDone attaches the page as a listener so Next and Finish follow the panel's
 * full-mapping status, and leavePage detaches it before applying or restoring. JDBC data sources
 * get their query parameters rebuilt so they carry the same mappers as the model, and a static
 * block registers two type converters.
 */
package ilog.views.gantt.builder.wizard;

import ilog.views.applications.util.wizard.IlvWizardPanel;
import ilog.views.applications.util.wizard.IlvWizardUtil;
import ilog.views.builder.data.IlvModelMappingPanel;
import ilog.views.builder.util.IlvBuilderUtil;
import ilog.views.builder.wizard.IlvBuilderWizard;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.builder.util.IlvUtil;
import ilog.views.gantt.model.table.IlvTableGanttModel;
import ilog.views.gantt.project.IlvGanttDataSource;
import ilog.views.gantt.project.IlvGanttJDBCDataSource;
import ilog.views.util.convert.IlvConvert;
import ilog.views.util.convert.IlvConvertException;
import ilog.views.util.convert.IlvConverter;
import ilog.views.util.data.IlvJDBCQueryParameters;
import ilog.views.util.data.IlvTableModelMapper;
import ilog.views.util.data.IlvTableModelMappingException;
import ilog.views.util.internal.IlvReflection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

/**
 * The page listens to its own mapping panel: action events and "fullMappingStatus" property
 * changes both end in setPagesEnabled. Both listeners are attached only between enterDone and
 * leavePage.
 */
public class IlvDataMappingPage
        extends IlvGanttWizardPage
        implements ActionListener, PropertyChangeListener {
    
    public static final String ACTIVITIES = "activities";
    public static final String RESOURCES = "resources";
    public static final String CONSTRAINTS = "constraints";
    public static final String RESERVATIONS = "reservations";
    /**
     * The order here must match the order of the mapper array passed to createConfiguration in
     * enterPage: activity, resource, constraint, reservation.
     */
    static String[] TABLE_NAMES = {ACTIVITIES, RESOURCES, CONSTRAINTS, RESERVATIONS};
    
    /**
     * Column names offered by the mapping panel for each table, passed to addTableModel together
     * with that table's current mapper.
     */
    private static final String[] ACTIVITY_COLUMNS = {"id", "name", "startTime", "endTime", "parentID"};
    private static final String[] RESOURCE_COLUMNS = {"id", "name", "quantity", "parentID"};
    private static final String[] RESERVATION_COLUMNS = {"activityID", "resourceID"};
    private static final String[] CONSTRAINT_COLUMNS = {"fromActivityID", "toActivityID", "constraintType"};
    
    /**
     * Either the wizard's own table model or a wrapper built by IlvUtil.createTableGanttModel;
     * mappers are read from and written to this object, not to the descriptor's model.
     */
    private IlvTableGanttModel ganttModel;
    /**
     * Set only when enterPage built ganttModel as a wrapper; leavePage then schedules disposal of
     * that wrapper for when the wizard finishes.
     */
    private boolean modelWrapped;
    /**
     * Replaced on every enterPage and set to null by leavePage for action 0, so enterDone,
     * actionPerformed and the mapping helpers need enterPage to have run first.
     */
    private IlvModelMappingPanel mappingPanel;
    /**
     * Snapshot of the model's mappers taken in enterPage before the panel can change them; action
     * 0 in leavePage restores these into both the model and the JDBC query parameters.
     */
    private IlvTableModelMapper initialActivityMapper;
    private IlvTableModelMapper initialResourceMapper;
    private IlvTableModelMapper initialConstraintMapper;
    private IlvTableModelMapper initialReservationMapper;
    
    // True when the mappings can be edited.
    private boolean editable;
    
    /**
     * The editable flag picks the title here and, later, the description, the starting state of
     * Next and Finish, whether a non-table model is accepted, and what leavePage does.
     */
    public IlvDataMappingPage(String name,
                              boolean editable) {
        super(name);
        this.editable = editable;
        if(editable)
            setTitle(IlvWizardPanel.getMessage("GanttWizard.DataMappingPage.Title"));
        else
            setTitle(IlvWizardPanel.getMessage("GanttWizard.DataMappingPage.ReadOnly.Title"));
        hidePreview(true);
    }
    
    public void init() {
        super.init();
        // Read-only mode uses its own description key, matching the read-only title chosen in the
        // constructor.
        add(IlvBuilderWizard.getMessage(editable ? "GanttWizard.DataMappingPage.Description"
                               : "GanttWizard.DataMappingPage.ReadOnly.Description"));
        vspace();
    }
    
    @Override
    public void enterPage() {
        super.enterPage();
        // A read-only page has nothing to complete, so Next and Finish are enabled at once; an
        // editable page starts disabled until the panel reports a full mapping.
        setPagesEnabled(!editable);
        getGanttWizard().setStyleSheet(this, null);
        // The panel is told whether the data came through the JDBC connection page, which is
        // decided only by the type of the previous page.
        boolean jdbc = getPreviousPage() instanceof IlvJDBCConnectionPage;
        // The old panel is removed and disposed so each visit builds a fresh panel from the
        // model's current state.
        if (mappingPanel != null) {
            remove(mappingPanel);
            mappingPanel.dispose();
        }
        mappingPanel = new IlvGanttModelMappingPanel(((IlvBuilderWizard) getGanttWizard()).getBuilder(),
                                                !editable, jdbc);
        IlvGanttModelDescriptor desc = IlvGanttWizard.getModelDescriptor(this);
        String modelName = desc.c();
        IlvGanttDataSource dataSource = desc.b();
        IlvGanttModel model = desc.a();
        // Reset on each visit so a wrapper from an earlier visit is not disposed twice at finish.
        modelWrapped = false;
        if (model instanceof IlvTableGanttModel)
            ganttModel = (IlvTableGanttModel)model;
        else {
            // Editing needs a real table model, because the edited mappers are written back into
            // it; a wrapper exists only for display.
            if (editable)
                throw new IllegalStateException("Data model must be an IlvTableGanttModel");
            // The wrapper's four mappers are registered as a read-only configuration under the
            // model name, in TABLE_NAMES order.
            ganttModel = IlvUtil.createTableGanttModel(model);
            modelWrapped = true;
            // Create a read-only mapping from this generic data model
            IlvModelMappingPanel.createConfiguration(getBuilderWizard().getBuilder() ,
                                                     modelName,
                                                     "Readonly config",
                                                     "Gantt_model",
                                                     "readonly",
                                                     TABLE_NAMES,
                                                     new IlvTableModelMapper[] {ganttModel.getActivityMapper(), ganttModel.getResourceMapper(), ganttModel.getConstraintMapper(), ganttModel.getReservationMapper()});
        }
        // Captured before any table is added to the panel, so these are the mappers as they were
        // on entry.
        initialActivityMapper = ganttModel.getActivityMapper();
        initialConstraintMapper = ganttModel.getConstraintMapper();
        initialReservationMapper = ganttModel.getReservationMapper();
        initialResourceMapper = ganttModel.getResourceMapper();
        TableModel tableModel = ganttModel.getActivitiesTableModel();
        IlvTableModelMapper mapper = ganttModel.getActivityMapper();
        // A null data source lets every table through; otherwise the source must report the table
        // as configured. In both cases the table model must exist and have at least one column, so
        // a resources table with zero columns is never added to the panel.
        if((dataSource == null || dataSource.areActivitiesConfigured()) &&
           tableModel != null && tableModel.getColumnCount() > 0 ){
            try {
                mappingPanel.addTableModel(
                        modelName,
                        ACTIVITIES,
                        getBuilderWizard().getBuilder().getApplication().
                        getString("Builder.Gantt.Activities.ToolTip"),
                        IlvBuilderUtil.loadIcon(getClass(),
                                                getBuilderWizard().getBuilder().
                                                getApplication().
                                                getString("Builder.Gantt.Activities.Icon")),
                        mapper,
                        ACTIVITY_COLUMNS);
            } catch (Exception ex) {
                // A failure is reported, and the page then goes on to the remaining tables, so one
                // bad table does not leave the panel empty.
                IlvWizardUtil.reportException(getWizard(), ex);
            }
        }
        tableModel = ganttModel.getResourcesTableModel();
        mapper = ganttModel.getResourceMapper();
        if((dataSource == null || dataSource.areResourcesConfigured()) &&
           tableModel != null && tableModel.getColumnCount() > 0) {
            try {
                mappingPanel.addTableModel(
                        modelName,
                        RESOURCES,
                        getBuilderWizard().getBuilder().getApplication().
                        getString("Builder.Gantt.Resources.ToolTip"),
                        IlvBuilderUtil.loadIcon(getClass(),
                                                getBuilderWizard().getBuilder().
                                                getApplication().
                                                getString("Builder.Gantt.Resources.Icon")),
                        mapper,
                        RESOURCE_COLUMNS);
            } catch (Exception ex) {
                IlvWizardUtil.reportException(getWizard(), ex);
            }
        }
        tableModel = ganttModel.getConstraintsTableModel();
        mapper = ganttModel.getConstraintMapper();
        if((dataSource == null || dataSource.areConstraintsConfigured()) &&
           tableModel != null && tableModel.getColumnCount() > 0) {
            try {
                mappingPanel.addTableModel(
                        modelName,
                        CONSTRAINTS,
                        getBuilderWizard().getBuilder().getApplication().
                        getString("Builder.Gantt.Constraints.ToolTip"),
                        IlvBuilderUtil.loadIcon(getClass(),
                                                getBuilderWizard().getBuilder().
                                                getApplication().
                                                getString("Builder.Gantt.Constraints.Icon")),
                        mapper,
                        CONSTRAINT_COLUMNS);
            } catch (Exception ex) {
                IlvWizardUtil.reportException(getWizard(), ex);
            }
        }
        tableModel = ganttModel.getReservationsTableModel();
        mapper = ganttModel.getReservationMapper();
        if((dataSource == null || dataSource.areReservationsConfigured()) &&
           tableModel != null && tableModel.getColumnCount() > 0){
            try {
                mappingPanel.addTableModel(
                        modelName,
                        RESERVATIONS,
                        getBuilderWizard().getBuilder().getApplication().
                        getString("Builder.Gantt.Reservations.ToolTip"),
                        IlvBuilderUtil.loadIcon(getClass(),
                                                getBuilderWizard().getBuilder().
                                                getApplication().
                                                getString("Builder.Gantt.Reservations.Icon")),
                        mapper,
                        RESERVATION_COLUMNS);
            } catch (Exception ex) {
                IlvWizardUtil.reportException(getWizard(), ex);
            }
        }

        // The panel is added only after all tables have been registered with it.
        add(mappingPanel);
    }
    
    @Override
    public void enterDone() {
        super.enterDone();
        // Listeners are attached here, after the page is shown, and leavePage removes them, so
        // each visit attaches them exactly once.
        mappingPanel.addPropertyChangeListener(
                "fullMappingStatus", this);
        mappingPanel.addActionListener(this);
        // Covers a model that is already fully mapped on entry, since no status change event would
        // come to enable the buttons.
        if(mappingPanel.isModelConfigured())
            setPagesEnabled(true);
    }
    
    /**
     * Order of steps: optional confirmation, the superclass veto, listener removal, then apply or
     * restore. Returning false at either of the first two leaves the page and its listeners
     * untouched.
     */
    @Override
    public boolean leavePage(int action) {
        // The warning appears only for action 0 on an editable page whose panel has edits; only an
        // explicit No answer keeps the user on the page.
        if (action == 0 && editable &&
            mappingPanel.isModified()) {
            int ret = JOptionPane.showOptionDialog(
                    getWizard(),
                    IlvBuilderWizard.getMessage("GanttWizard.DataMappingPage.Back.Message"),
                    IlvBuilderWizard.getMessage("GanttWizard.DataMappingPage.Back.Title"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null, null, null);
            // Display dialog cancel the action.
            if (ret == JOptionPane.NO_OPTION)
                return false;
        }
        if (!super.leavePage(action))
            return false;
        mappingPanel.removeActionListener(this);
        mappingPanel.removePropertyChangeListener(
                "fullMappingStatus", this);
        if (editable) {
            IlvGanttModelDescriptor desc = IlvGanttWizard.getModelDescriptor(this);
            IlvGanttModel model = desc.a();
            // The panel first saves its modified configuration, then the mappers are copied into
            // the model, and finally the JDBC query parameters are pointed at whatever mappers the
            // model holds after that step.
            if (action == 2 || action == 1) {
                mappingPanel.saveModifiedConfig();
                applyMappings(model);
                restoreQueryMappers(desc.b(), ganttModel.getActivityMapper(),
                                    ganttModel.getResourceMapper(),
                                    ganttModel.getConstraintMapper(),
                                    ganttModel.getReservationMapper());
            }
            else if (action == 0) {
                // Both the model and the JDBC queries go back to the mappers captured in
                // enterPage, discarding the panel's edits.
                restoreInitialMappers(model);
                restoreQueryMappers(desc.b(), initialActivityMapper,
                                    initialResourceMapper,
                                    initialConstraintMapper,
                                    initialReservationMapper);
                if (desc.a() instanceof IlvTableGanttModel) {
                    // This local variable hides the field of the same name, so the table models
                    // are cleared on the descriptor's model and not on a wrapper.
                    IlvTableGanttModel ganttModel =
                        (IlvTableGanttModel) desc.a();
                    ganttModel.setActivitiesTableModel(null);
                    ganttModel.setResourcesTableModel(null);
                    ganttModel.setConstraintsTableModel(null);
                    ganttModel.setReservationsTableModel(null);
                }
                // The panel is disposed here when going back. Otherwise it is disposed and rebuilt
                // on the next enterPage.
                remove(mappingPanel);
                mappingPanel.dispose();
                mappingPanel = null;
            }
        }
        else {
            if (modelWrapped) {
                // The wrapper is disposed only when the wizard finishes, because until then the
                // chart may still be showing it.
                final IlvGanttWizard wizard = (IlvGanttWizard)getWizard();
                wizard.addFinishListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            IlvUtil.disposeTableGanttModel(ganttModel);
                        } catch (RuntimeException ex) {
                            Logger logger = Logger.getLogger("ilog.views.gantt.builder.wizard");
                            logger.log(Level.FINEST, ex.getMessage(), ex);
                        }
                        // The listener removes itself so the wrapper is disposed at most once,
                        // even if the finish event fires again.
                        wizard.removeFinishListener(this);
                    }
                });
            }
            // For other actions the read-only panel is kept until the next enterPage disposes and
            // rebuilds it.
            if (action == 0) {
                // Action 0 throws away the read-only panel now; a new one is built by the next
                // enterPage.
                remove(mappingPanel);
                mappingPanel.dispose();
                mappingPanel = null;
            }
        }
        return true;
    }

    /**
     * Mapper errors are ignored, but the finally block still points the chart at the model when at
     * least one table is configured and the chart shows a different model. IlvGanttWizard.a is
     * then called with the chart.
     */
    private void applyMappings(IlvGanttModel model) {
        IlvHierarchyChart chart = getGanttWizard().getChart();
        try {
            applyConfiguredMappers();
        } catch (Exception ex) {
            // Mapping errors are ignored.
        } finally {
            if (hasConfiguredMapper() &&
                chart.getGanttModel() != model) {
                chart.setGanttModel(model);
            }
        }
        IlvGanttWizard.a(chart);
    }
    
    /**
     * A table's mapper is replaced only when the panel both has a mapper for it and reports it
     * configured; any other table keeps its current mapper. initializeMapping runs once after all
     * four checks so the new mappers take effect together.
     */
    private void applyConfiguredMappers() throws IlvTableModelMappingException {
        if (mappingPanel.getTableModelMapper(ACTIVITIES) != null &&
            mappingPanel.isTableModelConfigured(ACTIVITIES))
            ganttModel.setActivityMapper(mappingPanel.getTableModelMapper(ACTIVITIES));
        if (mappingPanel.getTableModelMapper(RESOURCES) != null &&
            mappingPanel.isTableModelConfigured(RESOURCES))
            ganttModel.setResourceMapper(mappingPanel.getTableModelMapper(RESOURCES));
        if (mappingPanel.getTableModelMapper(RESERVATIONS) != null &&
            mappingPanel.isTableModelConfigured(RESERVATIONS))
            ganttModel.setReservationMapper(mappingPanel.getTableModelMapper(RESERVATIONS));
        if (mappingPanel.getTableModelMapper(CONSTRAINTS) != null &&
            mappingPanel.isTableModelConfigured(CONSTRAINTS))
            ganttModel.setConstraintMapper(mappingPanel.getTableModelMapper(CONSTRAINTS));
        // Reinitialize the global mapping to force mapping to be fully 
        // applied.
        ganttModel.initializeMapping();
    }
    
    /**
     * Unlike applyConfiguredMappers, all four initial mappers are set without any condition. The
     * finally block makes the chart show the model even when initializeMapping throws.
     */
    private void restoreInitialMappers(IlvGanttModel model) {
        IlvHierarchyChart chart = getGanttWizard().getChart();
        try {
            ganttModel.setActivityMapper(initialActivityMapper);
            ganttModel.setResourceMapper(initialResourceMapper);
            ganttModel.setReservationMapper(initialReservationMapper);
            ganttModel.setConstraintMapper(initialConstraintMapper);
            // Reinitialize the global mapping to force mapping to be fully 
            // applied.
            ganttModel.initializeMapping();
        } catch (Exception ex) {
            // Ignore any mapping error due to the initial mapping.
        } finally {
            if (chart.getGanttModel() != model) {
                chart.setGanttModel(model);
            }
        }
        IlvGanttWizard.a(chart);
    }
    
    private void restoreQueryMappers(IlvGanttDataSource dataSource,
                                     IlvTableModelMapper activityMapper,
                                     IlvTableModelMapper resourceMapper,
                                     IlvTableModelMapper constraintMapper,
                                     IlvTableModelMapper reservationMapper) {
        // Only JDBC sources hold mappers inside their query parameters; for any other source this
        // method does nothing.
        if (dataSource instanceof IlvGanttJDBCDataSource) {
            IlvGanttJDBCDataSource jdbcSource =
                (IlvGanttJDBCDataSource)dataSource;
            IlvJDBCQueryParameters queryParams =
                jdbcSource.getActivityQueryParameters();
            // Mappers are compared by identity. When a query's mapper is already the target object
            // nothing changes; otherwise a new parameters object copies the query, its parameters
            // and the connection, and carries the new mapper. A null parameters object means that
            // table has no query and is skipped.
            if (queryParams != null &&
                queryParams.getMapper() != activityMapper) {
                jdbcSource.setActivityQueryParameters(
                        new IlvJDBCQueryParameters(queryParams.getQuery(),
                                                   queryParams.getQueryParameters(),
                                                   queryParams.getConnection(),
                                                   activityMapper));
            }
            queryParams = jdbcSource.getResourceQueryParameters();
            if (queryParams != null &&
                queryParams.getMapper() != resourceMapper) {
                jdbcSource.setResourceQueryParameters(
                        new IlvJDBCQueryParameters(queryParams.getQuery(),
                                                   queryParams.getQueryParameters(),
                                                   queryParams.getConnection(),
                                                   resourceMapper));
            }
            queryParams = jdbcSource.getConstraintQueryParameters();
            if (queryParams != null &&
                queryParams.getMapper() != constraintMapper) {
                jdbcSource.setConstraintQueryParameters(
                        new IlvJDBCQueryParameters(queryParams.getQuery(),
                                                   queryParams.getQueryParameters(),
                                                   queryParams
                                                           .getConnection(),
                                                   constraintMapper));
            }
            queryParams = jdbcSource.getReservationQueryParameters();
            if (queryParams != null &&
                queryParams.getMapper() != reservationMapper) {
                jdbcSource.setReservationQueryParameters(
                        new IlvJDBCQueryParameters(queryParams.getQuery(),
                                                   queryParams.getQueryParameters(),
                                                   queryParams
                                                           .getConnection(),
                                                   reservationMapper));
            }
        }
    }
    
    public void propertyChange(PropertyChangeEvent event) {
        // Other property names are ignored; the buttons are enabled only when the new value equals
        // Boolean.TRUE, so any other value disables them.
        if (event.getPropertyName().equals(
                "fullMappingStatus")) {
            setPagesEnabled(event.getNewValue().equals(Boolean.TRUE));
        }
    }
    
    /**
     * Finish always follows the argument, while Next is touched only when the wizard's h flag is
     * false, matching the page flow chosen in setWizard.
     */
    public void setPagesEnabled(boolean enabled) {
        if (!getGanttWizard().h)
            setNextEnabled(enabled);
        setFinishEnabled(enabled);
    }
    
    /**
     * Action events can only enable the buttons; disabling happens through the "fullMappingStatus"
     * property change.
     */
    public void actionPerformed(ActionEvent event) {
        if(mappingPanel.isModelConfigured())
            setPagesEnabled(true);
    }

    /**
     * Uses the same per-table test as applyConfiguredMappers and answers true as soon as any one
     * of the four tables passes it.
     */
    private boolean hasConfiguredMapper() {
        if (mappingPanel.getTableModelMapper(ACTIVITIES) != null &&
            mappingPanel.isTableModelConfigured(ACTIVITIES))
            return true;
        if (mappingPanel.getTableModelMapper(RESOURCES) != null &&
            mappingPanel.isTableModelConfigured(RESOURCES))
            return true;
        if (mappingPanel.getTableModelMapper(RESERVATIONS) != null &&
            mappingPanel.isTableModelConfigured(RESERVATIONS))
            return true;
        if (mappingPanel.getTableModelMapper(CONSTRAINTS) != null &&
            mappingPanel.isTableModelConfigured(CONSTRAINTS))
            return true;
        return false;
    }

    /**
     * The flow depends on the wizard's h flag: when false, the next page is the Gantt type page
     * and Finish starts disabled; when true, there is no next page and Finish is enabled. A null
     * wizard leaves both settings unchanged.
     */
    public void setWizard(IlvWizardPanel wizard) {
        super.setWizard(wizard);
        if(wizard != null) {
            if (!getGanttWizard().h) {
                setNextPageName(
                        "Wizard_Gantt_Type_Page");
                setFinishEnabled(false);
            }
            else {
                setNextPageName(null);
                setFinishEnabled(true);
            }
        }
    }
   
    static {
        // Registered once when the class loads, so the conversions are available to mappings used
        // anywhere after that.
        IlvConvert.addConverter(new IlvConverter(){
                public Class[] fromTypes() {
                    return new Class[]{IlvReflection.arrayType(byte.class)};
                }
                public Class[] toTypes() {
                    return new Class[]{String.class};
                }
                public Object convert(Object o, Class c)
                    throws IlvConvertException {
                    // The bytes are decoded with the platform's default charset, and a null input
                    // gives a null result.
                    return o != null ? new String((byte[])o) : null;
                }
            });
        // Converts dates to SQL timestamps.
        IlvConvert.addConverter(new IlvConverter(){
                public Class[] fromTypes() {
                    return new Class[]{Date.class};
                }
                public Class[] toTypes() {
                    return new Class[]{Timestamp.class};
                }
                public Object convert(Object o, Class c)
                    throws IlvConvertException {
                    // The millisecond value carries over unchanged: a Date whose getTime() is 1000
                    // becomes a Timestamp one second after the epoch.
                    return new Timestamp(((Date)o).getTime());
                }
            });
    }

}
