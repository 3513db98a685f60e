package ilog.views.gantt.builder.docview;

import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.event.IlvMessageMapper;
import ilog.views.appframe.swing.IlvPanelView;
import ilog.views.applications.util.eventpanel.IlvEventPanel;
import ilog.views.applications.util.eventpanel.IlvSelectable;
import ilog.views.applications.util.eventpanel.event.SelectionEvent;
import ilog.views.applications.util.eventpanel.event.SelectionListener;
import ilog.views.applications.util.eventpanel.interactor.IlvSelectionInteractor;
import ilog.views.builder.docview.IlvBuilderDocument;
import ilog.views.builder.docview.IlvSampleView;
import ilog.views.builder.event.BuilderSelectionEvent;
import ilog.views.builder.event.BuilderSelectionListener;
import ilog.views.css.model.IlvRule;
import ilog.views.gantt.IlvHierarchyChart;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 *
 * The Gantt View.
 */
public class IlvGanttView
    extends IlvSampleView
    implements SelectionListener, BuilderSelectionListener {

    /**
     * Styling mode, used for style property editing (default).
     */
    public static final int STYLING_MODE = 0;

    /**
     * Edit mode, used for gantt editing.
     */
    public static final int EDIT_MODE = 1;

    /**
     * Test mode, used to interact at runtime, similar to a runtime application.
     */
    public static final int TEST_MODE = 2;

    private IlvHierarchyChart chart;
    private IlvGanttEventPanel eventPanel;
    private int mode = STYLING_MODE;
    private Object lastSelectionTarget = null;
    private boolean updatingSelection = false;

    public IlvGanttView()
    {
        setLayout(new BorderLayout());
    }

    public void initializeView(IlvDocument document)
    {
        super.initializeView(document);
        // On reinitialisation the previous event panel is removed and its chart detached first, so
        // the view never holds two charts.
        if (chart != null) {
            remove(eventPanel);
            chart = null;
            eventPanel.setComponent(null);
        }
        // A null document leaves the view empty.
        if (document == null) return;
        IlvGanttBuilderDocument doc = (IlvGanttBuilderDocument) document;
	// Save a reference to the actual chart
	chart = (IlvHierarchyChart)doc.getChart();
	// Right-to-left orientation is copied to the chart; left-to-right leaves the chart's own
	// setting.
	if (!getComponentOrientation().isLeftToRight()) chart.setComponentOrientation(getComponentOrientation());
        // Create event source panel
        // Set the created chart as the event source for this panel
        eventPanel = new IlvGanttEventPanel(this);
	eventPanel.setComponent(chart);
        // Make the event panel visible
        eventPanel.setVisible(true);
        // Listen to selections made directly on the chart
        eventPanel.getSelectionManager().addSelectionListener(this);
        // Leave some room around the chart
       	eventPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Follow the rule selection of the document
        (doc).getSelectionManager().addSelectionListener(this, 60);
        add(eventPanel, BorderLayout.CENTER);
    }

    public final IlvGanttEventPanel getEventPanel() {
        return eventPanel;
    }

    public final IlvHierarchyChart getChart() {
	return chart;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        if ((IlvGanttView.STYLING_MODE != mode)
            && (IlvGanttView.EDIT_MODE != mode)
                && (IlvGanttView.TEST_MODE != mode)) {
            // Only the three mode constants are accepted.
            throw new IllegalArgumentException("Mode must be STYLING_MODE or EDIT_MODE or TEST_MODE");
        }
        this.mode = mode;
        if (mode == STYLING_MODE) {
            // Styling mode traps events so clicks pick objects, and the current rule selection is
            // shown again.
            getEventPanel().trapEvent(true);
            refreshSelection(getGanttDocument());
        } else {
            // Leaving styling mode forgets the last target, so rule cycling starts over later.
            lastSelectionTarget = null;
            eventPanel.trapEvent(false);
        }
    }

    public void styleEditingMode() {
        super.styleEditingMode();
        setMode(STYLING_MODE);
    }
    public void dataEditingMode() {
        super.dataEditingMode();
        setMode(EDIT_MODE);
    }
    public void runMode() {
        super.runMode();
        setMode(TEST_MODE);
    }

    public final IlvGanttBuilderDocument getGanttDocument()
    {
        return (IlvGanttBuilderDocument) getDocument();
    }
    protected void registerMappings(IlvMessageMapper msgMap)
    {
        super.registerMappings(msgMap);
    }

    public void editSelection(IlvSelectable preselected) { }

    public boolean isInStylingMode() {
        // Styling mode is read from the glass pane's visibility, not from the mode field.
        return eventPanel.getGlassPane().isVisible();
    }
    /**
     * Force a refresh of the IlvRule style property editor for all selected objects
     */
    public void refreshSelection(IlvGanttBuilderDocument doc) {
        selectionChanged(new BuilderSelectionEvent(this, null, doc.getSelectionManager().getSelection()));
    }

    /**
     * Implementation of the BuilderSelectionListener.
     * 
     */
    public void selectionChanged(BuilderSelectionEvent e) {
        Object selection = e.getNewSelection();
        IlvSelectionInteractor interactor = getEventPanel().getSelectionInteractor();

        if (selection == null) {
            // The user has cleared the selection for the rule, clear the objects currently selected.
            updatingSelection = true;
            interactor.resetSelection();
            updatingSelection = false;
        } else if (selection instanceof IlvRule) {
            // Get the rules and select the viewobjects.
            IlvRule rule = (IlvRule)selection;

            // Get the IlvGraphic objects that match the styles in the given IlvRule
            Object[] results = getGanttDocument().getMatchingGraphicObjects(rule);
            updatingSelection = true;
            interactor.resetSelection();
            // Null entries in the results are skipped.
            if (results != null && results.length > 0) {
                // Select the graphic objects that were displayed with the style defined in the
                // given IlvRule.
                for (int i =0; i < results.length; i++) {
                    Object graphic = results[i];
                    if (graphic != null) {
                        interactor.select(graphic, true);
                    }
                }
            }
            updatingSelection = false;
            repaint();
        }

    }


    /**
     * This listener monitors selection made directly on the screen.
     * 
     */
    public void selectionChanged(SelectionEvent event) {
        // Return if this object is performing the updating
        if (updatingSelection) return;

        IlvGanttBuilderDocument doc = getGanttDocument();

        IlvSelectable newSelection = event.getSelectable();
        // Type 1 is treated as a selection of a target; any other type clears the rule selection.
        if (newSelection != null && 1 == event.getType()) {
            // The new selection should contain the rule to select
            IlvRule[] rules = doc.getMatchedRules(newSelection.getTarget());

            if (rules != null && rules.length > 0) {
                // A new target starts with the last matching rule.
                IlvRule selectedRule = rules[rules.length - 1];

                // If the target has changed select the last rule in the list and reset the recent target
                // if the target hasn't changed find the next rule in the list after the selected rule and select
                // it.
                if (lastSelectionTarget == newSelection.getTarget()) {
                    IlvRule previousSelection = (IlvRule)doc.getSelectionManager().getSelection();

                    // select the rule before the currently selected one
                    for (int i = rules.length - 1; i > 0; i--) {
                        if (rules[i] == previousSelection) {
                            selectedRule = rules[i-1];
                            break;
                        }
                    }
                }
                doc.getSelectionManager().setSelection(selectedRule);
                // save recent target so we can cycle through matched rules
                lastSelectionTarget = newSelection.getTarget();
            }
        } else {
            // The selection was cleared, clear the rule selection
            doc.getSelectionManager().setSelection(null);
            lastSelectionTarget = null;
        }
    }
}
