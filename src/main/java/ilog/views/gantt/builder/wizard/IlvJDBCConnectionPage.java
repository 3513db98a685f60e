/*
 * Edits the JDBC connections and queries of four table models in an IlvJDBCConnectorPanel, and
 * turns them into a Gantt model descriptor backed by an IlvGanttJDBCDataSource. enterPage builds a
 * new connector panel on each visit and fills it from the descriptor this page built earlier, or
 * else from the wizard's current one. enterDone then listens for "configStatus" changes, which
 * switch the Next button on or off. leavePage stops listening, rebuilds the descriptor when the
 * panel reports its models configured, and publishes it on Next or Finish, while Back puts back
 * the descriptor seen on entry. The three fields carry state between these calls, so enterPage
 * must run before enterDone and leavePage.
 */
package ilog.views.gantt.builder.wizard;

import ilog.views.applications.util.wizard.IlvWizardPage;
import ilog.views.applications.util.wizard.IlvWizardPanel;
import ilog.views.builder.data.IlvJDBCConnectorPanel;
import ilog.views.builder.wizard.IlvBuilderWizard;
import ilog.views.gantt.model.table.IlvTableGanttModel;
import ilog.views.gantt.project.IlvGanttJDBCDataSource;
import ilog.views.util.data.IlvJDBCConnectionParameters;
import ilog.views.util.data.IlvJDBCQueryParameters;
import ilog.views.util.data.IlvJDBCQueryUtil;
import ilog.views.util.data.IlvTableModelMapper;

import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;

import javax.swing.table.TableModel;

/**
 * Wizard page for the configuration of an
 * <code>IlvGanttJDBCDataSource</code>.
 * The connection and the queries are edited with an
 * <code>IlvJDBCConnectorPanel</code>.
 */
public class IlvJDBCConnectionPage
    extends IlvDataConnectionPage
    implements PropertyChangeListener
{
    /**
     * Replaced by a new panel on every enterPage and set to null after Back, so the methods that
     * use it rely on the page having been entered since then.
     */
    private IlvJDBCConnectorPanel _connectorPanel;
    /**
     * Read from the wizard on each entry and written back to the wizard when the user goes Back,
     * undoing this visit.
     */
    private IlvGanttModelDescriptor _initialDescriptor;
    /**
     * Kept across visits, including Back, so edits made before leaving reappear when the page is
     * entered again; in enterPage it takes precedence over the wizard's descriptor.
     */
    private IlvGanttModelDescriptor _modifiedDescriptor;

    /**
     * Constructor. Creates a JDBC connection page.
     */
    public IlvJDBCConnectionPage()
    {
        super("Wizard_JDBC_Page");
        hidePreview(true);
        setTitle(IlvWizardPanel.getMessage("GanttWizard.JDBCConnectionPage.Title"));
        // the Next button will direct the wizard toward the wizard mapping page
        setNextPageName("Wizard_Gantt_JDBC_Mapping_Page");
    }

    /**
     * Enables or disables the Next button. The Finish button is always
     * disabled.
     * @param enabled The state to apply to the Next button.
     */
    @Override
    public void setPagesEnabled(boolean enabled)
    {
        // The Finish button stays off because Next leads on to the mapping page, which must still
        // be completed.
        setNextEnabled(enabled);
        setFinishEnabled(false);
    }

    /**
     * Performs some inits. Actually displays some description about the
     * wizard page.
     */
    @Override
    public void init()
    {
        super.init();
        // The description text goes above the connector panel, which enterPage adds later.
        add(IlvBuilderWizard.getMessage("GanttWizard.JDBCConnectionPage.Description"));
        vspace();
    }

    // Creates the JDBC connector panel and populates it.
    @Override
    public void enterPage()
    {
        super.enterPage();

        // Captured on every entry, so Back restores what the wizard held when this particular
        // visit began.
        _initialDescriptor = IlvGanttWizard.getModelDescriptor(this);

        // A panel still in the page from an earlier Next is removed and disposed; one that Cancel
        // already removed and disposed is only replaced.
        if (_connectorPanel != null && _connectorPanel.getParent() != null) {
            remove(_connectorPanel);
            _connectorPanel.dispose();
        }
        // The panel is built with the builder and this page's class.
        _connectorPanel = 
            new IlvJDBCConnectorPanel(getGanttWizard().getBuilder(), getClass());

        add(_connectorPanel);

        // A descriptor built on an earlier leave wins over the wizard's one, so the user's last
        // configured queries are shown rather than the ones first loaded.
        if (_modifiedDescriptor != null) {
            populatePanel(_modifiedDescriptor);
        } else {
            populatePanel(_initialDescriptor);
        }
    }

    @Override
    public void enterDone()
    {
        super.enterDone();
        // Registered only after entry completes and removed in leavePage, so each visit has
        // exactly one listener on its own panel.
        _connectorPanel.addPropertyChangeListener("configStatus", this);
    }

    // Removes the JDBC connector panel if needed.
    @Override
    public boolean leavePage(int direction)
    {
        // When the superclass refuses to leave, the method returns here, and the listener and both
        // descriptors stay as they were.
        if (!super.leavePage(direction))
            return false;

        _connectorPanel.removePropertyChangeListener("configStatus",
                                                     this);

        // update the Gantt model descriptor if it is valid
        if (_connectorPanel.areModelsConfigured()) {
            // When the models are not configured, the previous value of _modifiedDescriptor is
            // kept unchanged.
            _modifiedDescriptor = createGanttModelDescriptor();
        }
        
        // update the wizard context if needed
        // (1: next, 2: finish, 0: back, 3: cancel)
        if (direction == 1 || direction == 2) {
            // The panel's configuration is saved before the descriptor that refers to its selected
            // configuration ID is published.
            _connectorPanel.saveModifiedConfig();
            IlvGanttWizard.setModelDescriptor(this, _modifiedDescriptor);
        } else if (direction == 0) {
            // restaure the initial model descriptor
            IlvGanttWizard.setModelDescriptor(this, _initialDescriptor);
            // remove  and dispose of the connector panel
            remove(_connectorPanel);
            // Setting the field to null makes the next enterPage skip its removal branch and just
            // build a new panel.
            _connectorPanel.dispose();
            _connectorPanel = null;
        } else if (direction == 3) {
            // remove and dispose of the connector panel
            remove(_connectorPanel);
            // Unlike Back, Cancel leaves the wizard descriptor untouched and keeps the field,
            // which enterPage's parent check then sees as detached.
            _connectorPanel.dispose();
        }
        // Every direction value reaches this point and allows the page to be left, including
        // values the branches above do not match.
        return true;
    }

    //--------------------  helper methods -------------------

    private static IlvJDBCConnectionParameters getConnectionParameters(IlvJDBCQueryParameters queryParameters)
    {
        // A missing slot gets a connection built from empty strings, so populatePanel can compare
        // all four slots without null checks.
        return (queryParameters == null) ? new IlvJDBCConnectionParameters("",
                                                                           "",
                                                                           "",
                                                                           "")
            : queryParameters.getConnection();
    }

    // Lets the connectorPanel determines the status of the page
    @Override
    public boolean isConfigured()
    {
        // isConfigured simply reports the connector panel's own status, the same test leavePage
        // uses before rebuilding the descriptor.
        return _connectorPanel.areModelsConfigured();
    }

    /**
     * Enables the Next button according to the state of the
     * connector panel.
     * @see IlvWizardPage#setNextEnabled
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        // Only a new value equal to Boolean.TRUE enables Next; any other value disables it.
        setNextEnabled(event.getNewValue().equals(Boolean.TRUE));
    }

    /**
     * Creates an <code>IlvGanttModel</code> and its
     * <code>IlvGanttJDBCDataSource</code> according to the wizard
     * configuration.
     * 
     * @return The <code>IlvGanttModelDescriptor</code> referencing the
     *         created <code>IlvGanttModel</code> and
     *         <code>IlvGanttJDBCDataSource</code>.
     */
    protected IlvGanttModelDescriptor createGanttModelDescriptor()
    {
        // An empty query leaves that slot out, so the Gantt model gets a null table model for it
        // and no query is set on the data source below.
        TableModel activitiesModel = (_connectorPanel.getQuery(IlvDataMappingPage.a[0]).equals("")) ? null
            : _connectorPanel.getTableModel("activities");
        TableModel resourcesModel = (_connectorPanel.getQuery(IlvDataMappingPage.a[1]).equals("")) ? null
            : _connectorPanel.getTableModel("resources");
        TableModel constraintsModel = (_connectorPanel.getQuery(IlvDataMappingPage.a[2]).equals("")) ? null
            : _connectorPanel.getTableModel("constraints");
        TableModel reservationsModel = (_connectorPanel.getQuery(IlvDataMappingPage.a[3]).equals("")) ? null
            : _connectorPanel.getTableModel("reservations");

        // create the corresponding IlvGanttModel
        IlvTableGanttModel model = 
            new IlvTableGanttModel(activitiesModel, resourcesModel,
                                   constraintsModel, reservationsModel);

        model.setAdvanceCheckEnabled(true);     

        // prepare the IlvGanttJDBCDataSource creation
        IlvGanttJDBCDataSource dataSource = new IlvGanttJDBCDataSource();
        // Holds one entry per query slot; slots whose connection parameters are equal share one
        // object instead of holding copies.
        IlvJDBCConnectionParameters[] lastConnection =
            new IlvJDBCConnectionParameters[4];
        IlvJDBCConnectionParameters currentConnection;

        // populate the connection parameters array
        for (int i = 0; i < IlvDataMappingPage.a.length; i++) {
            // The connection parameters are read for each slot even if its query is empty; such
            // slots are simply never attached to the data source.
            currentConnection =
                new IlvJDBCConnectionParameters(_connectorPanel.getURL(IlvDataMappingPage.a[i]),
                                                _connectorPanel.getUserName(IlvDataMappingPage.a[i]),
                                                _connectorPanel.getUserPassword(IlvDataMappingPage.a[i]),
                                                _connectorPanel.getDriverClass(IlvDataMappingPage.a[i]),
                                                _connectorPanel.getDriverURL(IlvDataMappingPage.a[i]));
            // use the already allocated IlvJDBCConnectionParameters objects
            for (int j = 0; j < i; j++) {
                // Example: if slots 0 and 2 are equal and slot 1 differs, then at i = 2 the scan
                // matches j = 0, and the data source ends up holding two connection objects
                // instead of three.
                if (currentConnection.equals(lastConnection[j])) {
                    lastConnection[i] = lastConnection[j];
                    break;
                }
            }
            // No earlier slot matched, so this slot keeps its own new object.
            if (lastConnection[i] == null) {
                lastConnection[i] = currentConnection;
            }
        }

        // populate the datasource
        if (!_connectorPanel.getQuery(IlvDataMappingPage.a[0]).equals("")) {
            // The mapper is taken from the model built above, so the data source and the model use
            // the same mapper for each slot.
            dataSource.setActivityQueryParameters(new IlvJDBCQueryParameters(_connectorPanel.getQuery(IlvDataMappingPage.a[0]),
                                                                             lastConnection[0],
                                                                             model.getActivityMapper()));
        }
        if (!_connectorPanel.getQuery(IlvDataMappingPage.a[1]).equals("")) {
            dataSource.setResourceQueryParameters(new IlvJDBCQueryParameters(_connectorPanel.getQuery(IlvDataMappingPage.a[1]),
                                                                             lastConnection[1],
                                                                             model.getResourceMapper()));
        }
        if (!_connectorPanel.getQuery(IlvDataMappingPage.a[2]).equals("")) {
            dataSource.setConstraintQueryParameters(new IlvJDBCQueryParameters(_connectorPanel.getQuery(IlvDataMappingPage.a[2]),
                                                                               lastConnection[2],
                                                                               model.getConstraintMapper()));
        }
        if (!_connectorPanel.getQuery(IlvDataMappingPage.a[3]).equals("")) {
            dataSource.setReservationQueryParameters(new IlvJDBCQueryParameters(_connectorPanel.getQuery(IlvDataMappingPage.a[3]),
                                                                                lastConnection[3],
                                                                                model.getReservationMapper()));
        }

        // The panel's selected configuration ID is stored in the descriptor alongside the model
        // and the data source.
        return new IlvGanttModelDescriptor(model,
                                           dataSource,
                                           _connectorPanel.
                                           getSelectedConfigurationID());
    }

    // Populates the connector panel if needed and initializes its drivers list
    private void populatePanel(IlvGanttModelDescriptor descriptor)
    {
        // Only a JDBC data source fills the panel; for any other descriptor the new panel stays as
        // it was built.
        if (descriptor.b() instanceof IlvGanttJDBCDataSource) {
            IlvGanttJDBCDataSource dataSource = (IlvGanttJDBCDataSource)descriptor.
                b();
            // Slots are read in this order: activities, resources, constraints, reservations.
            IlvJDBCQueryParameters[] queryParameters =
                new IlvJDBCQueryParameters[4];
            queryParameters[0] = dataSource.getActivityQueryParameters();
            queryParameters[1] = dataSource.getResourceQueryParameters();
            queryParameters[2] = dataSource.getConstraintQueryParameters();
            queryParameters[3] = dataSource.getReservationQueryParameters();
            String[] queries =
                new String[4];
            String[] userNames =null;
            String[] userPasswords =null;
            String[] urls = null;
            String[] driverClassNames = null;
            String[] driverURLs = null;
            IlvTableModelMapper[] mappers =
                new IlvTableModelMapper[4];
            IlvJDBCConnectionParameters connectionPar;

            // The connection counts as shared only when all four slots are equal in a chain (0
            // with 1, 1 with 2, 2 with 3); slots without query parameters compare as their
            // empty-string connection.
            boolean sharedConnection = (getConnectionParameters(queryParameters[0]).
                                        equals(getConnectionParameters(queryParameters[1]))
                                        && getConnectionParameters(queryParameters[1])
                                        .equals(getConnectionParameters(queryParameters[2]))
                                        && getConnectionParameters(queryParameters[2])
                                        .equals(getConnectionParameters(queryParameters[3])));

            // When shared, the connection fields are held in one-element arrays with a single
            // entry for all slots; otherwise they are held in four-element arrays filled per slot
            // below.
            if (sharedConnection) {
                userNames = new String[1];
                userNames[0] = getConnectionParameters(queryParameters[0]).getUserName();
                userPasswords = new String[1];
                userPasswords[0] = getConnectionParameters(queryParameters[0]).getUserPassword();
                urls = new String[1];
                urls[0] = getConnectionParameters(queryParameters[0]).getURL();
                driverClassNames = new String[1];
                driverClassNames[0] = getConnectionParameters(queryParameters[0]).getDriverClassName();
                driverURLs = new String[1];
                driverURLs[0] = getConnectionParameters(queryParameters[0]).getDriverURL();
            } else {
                userNames = new String[4];
                userPasswords = new String[4];
                urls = new String[4];
                driverClassNames = new String[4];
                driverURLs = new String[4];
                
            }

            for (int i = 0; i < 4; i++) {
                if (queryParameters[i] != null) {
                    // combine the query with its parameters
                    try {
                        // The query text is merged with its stored parameters, so the panel shows
                        // a single query string for each slot.
                        queries[i] =
                            IlvJDBCQueryUtil.combineQueryWithParameters(queryParameters[i].
                                    getQuery(),
                                                                        queryParameters[i].
                                                                        getQueryParameters());
                    } catch (SQLException x) {
                        // If the parameters cannot be merged, the slot shows this comment text in
                        // place of the query, and the rest of the slot is filled as usual.
                        queries[i] =
                            "/* could not include parameters in query string */";
                    }
                    // Read only for slots that have query parameters; in the shared case it is not
                    // used, because the first slot's values already fill the one-element arrays.
                    connectionPar = queryParameters[i].getConnection();
                    mappers[i] = queryParameters[i].getMapper();
                    if (!sharedConnection) {
                        userNames[i] = connectionPar.getUserName();
                        userPasswords[i] = connectionPar.getUserPassword();
                        urls[i] = connectionPar.getURL();
                        driverClassNames[i] = connectionPar.getDriverClassName();
                        driverURLs[i] = connectionPar.getDriverURL();
                    }
                } else {
                    // Slot left without query: the panel gets an empty query and, unless the
                    // connection is shared, empty strings and a null driver URL for it.
                    queries[i] = "";
                    mappers[i] = null;
                    if (!sharedConnection) {
                        userNames[i] = "";
                        userPasswords[i] = "";
                        urls[i] = "";
                        driverClassNames[i] = "";
                        driverURLs[i] = null;
                    }
                }

            }

            // Runs once in the shared case and four times otherwise, including slots with empty
            // driver names; any exception from the panel is caught and the loop goes on to the
            // next driver.
            for (int i = 0; i < driverClassNames.length; i++) {
                try {
                    _connectorPanel.addDriverClass(driverClassNames[i],
                                                   driverURLs[i]);
                } catch (Exception x) {
                }
            }

            // populate the connector panel
            _connectorPanel.
                addConfiguration(queries, IlvDataMappingPage.a, userNames,
                                 userPasswords, urls, mappers,
                                 "Gantt_model");
        }
    }
}
