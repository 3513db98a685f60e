package ilog.views.gantt.builder.docview;

import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.docview.IlvDocumentViewSupport;
import ilog.views.appframe.docview.IlvViewContainer;
import ilog.views.appframe.event.MessageEvent;
import ilog.views.appframe.swing.IlvPanelView;
import ilog.views.appframe.swing.docking.DockingEvent;
import ilog.views.appframe.swing.docking.DockingListener;
import ilog.views.appframe.swing.docking.IlvDockingArea;
import ilog.views.appframe.swing.docking.dockable.IlvDockable;
import ilog.views.appframe.swing.docking.dockable.IlvDockablePane;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Acts as a proxy for an IlvTableView.
 * It listens for the dataEditing or default workspace being loaded,
 * or for the table view dockable being added,
 * and initializes the IlvTableView at this moment.
 */
public class IlvProxyTableView
    implements IlvDocumentView
{

    /**
     * Creates a new proxy table view.
     */
    public IlvProxyTableView() {
    }

    /**
     * Sets the docking area associated with this view.
     * It registers a listener that initializes the table view of the
     * docking area once it is available.
     *
     * @param dockingArea The docking area associated with this view.
     */
    public void setDockingArea(final IlvDockingArea dockingArea) {
        this.dockingArea = dockingArea;
        // A docking area set after initializeView was first called runs that deferred
        // initialization on the Swing event thread, once.
        if (pendingInitialize) {
            SwingUtilities.invokeLater(new InitializeLater());
            pendingInitialize = false;
        }
        dockingArea.addDockingListener(new DockingListener() {
            public void dockingEventReceived(DockingEvent dockingEvent) {
                // Event ID 103 is taken as the dockable being added; only the "DataModelView"
                // dockable triggers setup.
                if (103 == dockingEvent.getID()) {
                    if ("DataModelView".equals(dockingEvent.getDockableName())) {
                        if (tableView == null) {
                            // The component is looked up lazily because it may not exist until the
                            // dockable is added.
                            tableView = (IlvTableView) dockingArea.getDockableComponent("DataModelView");
                        }
                        ((IlvPanelView) tableView).setApplication(getApplication());
                        ((IlvPanelView) tableView).setDocument(getDocument());
                        // Application and document are pushed to the panel before initialization,
                        // so the table view sees both.
                        tableView.initializeView(getDocument());

                        IlvDockable tableDockable = dockingArea.getDockable("DataModelView");
                        if (tableDockable instanceof IlvDockablePane) {
                            // Without an application no title strings can be looked up, so the
                            // pane title is left unchanged.
                            if (getApplication() != null) {
                                IlvDockablePane tableDockablePane = (IlvDockablePane) tableDockable;
                                if (tableView.isTableModelEditable()) {
                                    String viewTitle = getApplication().getString("Builder.Gantt.DataModelView.Title");
                                    tableDockablePane.setTitle(viewTitle);
                                } else {
                                    String viewTitle = getApplication().getString("Builder.Gantt.DataModelViewNotEdit.Title");
                                    tableDockablePane.setTitle(viewTitle);
                                }
                            }
                        }
                        // The listener removes itself after the first successful setup, so later
                        // events never reinitialize the table.
                        dockingArea.removeDockingListener(this);
                    }
                } else if (109 == dockingEvent.getID()) {
                    // Event ID 109 is taken as a workspace load; only the "dataEditing" and
                    // "default" workspaces trigger setup.
                    if ("dataEditing".equals(dockingEvent.getWorkspaceName()) || "default".equals(dockingEvent.getWorkspaceName())) {
                        if (tableView == null) {
                            tableView = (IlvTableView) dockingArea.getDockableComponent("DataModelView");
                        }
                        // If the dockable component does not exist yet the listener stays
                        // registered and waits for a later event.
                        if (tableView != null) {
                            ((IlvPanelView) tableView).setApplication(getApplication());
                            ((IlvPanelView) tableView).setDocument(getDocument());
                            tableView.initializeView(getDocument());

                            IlvDockable tableDockable = dockingArea.getDockable("DataModelView");
                            if (tableDockable instanceof IlvDockablePane) {
                                if (getApplication() != null) {
                                    IlvDockablePane tableDockablePane = (IlvDockablePane) tableDockable;
                                    if (tableView.isTableModelEditable()) {
                                        String viewTitle = getApplication().getString("Builder.Gantt.DataModelView.Title");
                                        tableDockablePane.setTitle(viewTitle);
                                    } else {
                                        String viewTitle = getApplication().getString("Builder.Gantt.DataModelViewNotEdit.Title");
                                        tableDockablePane.setTitle(viewTitle);
                                    }
                                }
                            }
                            dockingArea.removeDockingListener(this);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posted through invokeLater so the deferred initialization runs after the current event; a
     * null document skips it.
     */
    private class InitializeLater implements Runnable {
        public void run() {
            IlvDocument document = getDocument();
            if (document!= null)
                initializeView(document);
        }
    }

    /**
     * Returns the application
     * @return The application
     */
    public IlvApplication getApplication() {
        return support.getApplication();
    }

    /**
     * Returns the document
     * @return The document
     */
    public IlvDocument getDocument() {
        return support.getDocument();
    }

    /**
     * Returns the ViewContainer
     * @return The ViewContainer
     */
    public IlvViewContainer getViewContainer() {
        return support.getViewContainer();
    }

    /**
     * Initializes the table view with the given document. If no docking
     * area is set yet, the initialization is postponed.
     *
     * @param documentValue  Document
     */
    public void initializeView(IlvDocument documentValue) {
        // Without a docking area the table cannot be found, so initialization is only flagged and
        // replayed by setDockingArea.
        if (dockingArea == null)
        {
            pendingInitialize = true;
            return;

        }
        if (tableView == null && dockingArea != null) {
            tableView = (IlvTableView)dockingArea.getDockableComponent("DataModelView");
            // Only the application is set here; the document is passed directly to the table's
            // initializeView below.
            if (tableView != null) {
                ((IlvPanelView) tableView).setApplication(getApplication());
            }
        }
        if (tableView != null) {
            tableView.initializeView(documentValue);
            IlvDockable tableDockable = dockingArea.getDockable("DataModelView");
            if (tableDockable instanceof IlvDockablePane) {
                IlvDockablePane tableDockablePane = (IlvDockablePane) tableDockable;
                if (tableView.isTableModelEditable()) {
                    // Unlike the listener path, this assumes getApplication() is not null when a
                    // dockable pane exists.
                    String viewTitle = getApplication().getString("Builder.Gantt.DataModelView.Title");
                    tableDockablePane.setTitle(viewTitle);
                } else {
                    String viewTitle = getApplication().getString("Builder.Gantt.DataModelViewNotEdit.Title");
                    tableDockablePane.setTitle(viewTitle);
                }
            }
        }
    }

    public void viewClosed() {
        // Empty
    }

    public void viewClosing() {
        // Empty
    }

    /**
     * Forwards the message to the view support.
     */
    public void receiveMessage(final MessageEvent event) {
        support.receiveMessage(event);
    }

    /**
     * Returns whether this view processes the given action.
     *
     * @param actionValue String
     * @return <code>true</code> if the action is processed
     */
    public boolean isProcessingAction(String actionValue) {
        return support.isProcessingAction(actionValue);
    }

    /**
     * Updates the action
     *
     * @param action Action
     * @return <code>true</code> if the action should be enabled
     */
    public boolean updateAction(Action action) {
        return support.updateAction(action);
    }

    /**
     * Performs the action
     *
     * @param actionEvent ActionEvent
     */
    public void actionPerformed(ActionEvent actionEvent) {
        support.actionPerformed(actionEvent);
    }

    /**
     * Adds propertyChangeListener
     *
     * @param listener The PropertyChangeListener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    /**
     * Returns the property of the view
     *
     * @param key String
     * @return The property
     */
    public Object getProperty(String key) {
        return support.getProperty(key);
    }

    /**
     * Removes the propertyChangeListener
     *
     * @param listener The PropertyChangeListener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    /**
     * Sets the document of the table view before delegating to the view support.
     *
     * @see IlvDocumentView
     * @param key String
     * @param value Object
     * @return The property value
     */
    public Object setProperty(String key, Object value) {
        // The table view receives the new document before the support stores it; if no table
        // exists yet the listener sets it later.
        if ("Document".equals(key)) {
            if (tableView != null) {
                ((IlvPanelView) tableView).setDocument((IlvDocument) value);
            }
        }
        return support.setProperty(key, value);
    }

    /**
     * Update the table content.
     *
     * @param document the document.
     */
    public void updateTableView(IlvGanttBuilderDocument document) {
        // Does nothing until the table view has been found by one of the initialization paths.
        if (tableView != null) {
            tableView.initializeView(document);
        }
    }

    // DocumentViewSupport
    private IlvDocumentViewSupport support = new IlvDocumentViewSupport(this);
    private IlvDockingArea dockingArea;
    private IlvTableView tableView;
    private transient boolean pendingInitialize;
}
