/*
 * Applies CSS styling to the activities of a hierarchy chart by giving the abstract CSS model the
 * activity tree: root, children, ID, classes from a user property, and the pseudo-classes parent,
 * leaf, milestone and selected. Customizing turns the CSS result for each activity into an
 * activity renderer, which is set on that activity's graphics in the Gantt sheet. Before
 * customizing, the model puts its own renderer factory on the chart and keeps the factory it
 * replaced, so graphics created later also get CSS renderers; restoreUnwatchedCustomizations puts
 * the kept factory back. Model, activity and selection listeners are attached only while the beans
 * interpreter has style sheets, which is tracked through a listener on its "styleSheets" property.
 */
package ilog.views.gantt.styling;

import com.ibm.icu.util.ULocale;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityPropertyEvent;
import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.GanttModelListener;
import ilog.views.gantt.event.SelectionEvent;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvActivityRendererFactory;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.renderer.IlvActivityGraphicRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import ilog.views.util.collections.IlvUnaryPredicate;
import ilog.views.util.css.model.IlvAbstractCSSModel;
import ilog.views.util.css.model.IlvBeanStateCache;
import ilog.views.util.css.model.IlvBeansInterpretation;

import java.awt.ComponentOrientation;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Styling model used to associate a CSS with the JViews Gantt IlvHierarchyChart
 * The customized objects must be Activities.
 */
public class IlvActivityCSSModel
    extends IlvAbstractCSSModel {

    /**
     * parent and leaf never both apply, milestone marks a zero-length activity, and selected is
     * added only when an existing graphic is customized.
     */
    private static final String PARENT_CLASS = "parent";
    private static final String LEAF_CLASS = "leaf";
    private static final String MILESTONE_CLASS = "milestone";
    private static final String SELECTED_CLASS = "selected";

    private IlvHierarchyChart chart;
    private IlvGanttSheet ganttSheet;
    private IlvManager manager;
    /**
     * The CSS classes of an activity are the toString of the user property with this name; no
     * setter is shown, so it stays "tags".
     */
    private String cssClassesPropertyName = "tags";
    private IlvUnaryPredicate nodePredicate;
    private IlvActivityRendererFactory defaultRendererFactory;

    /**
     * This factory replaces the chart's factory during styling, and defaultRendererFactory keeps
     * the one it replaced so it can serve as the fallback and be restored later.
     */
    private IlvActivityRendererFactory rendererFactory = new RendererFactory();

    /**
     * Only a change of styleSheets between null and non-null attaches or detaches the handlers;
     * replacing one non-null value with another leaves them as they are.
     */
    private PropertyChangeListener styleSheetsListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if ("styleSheets".equals(event.getPropertyName())) {
                    Object oldValue = event.getOldValue();
                    Object newValue = event.getNewValue();
                    if (oldValue == null && newValue != null) {
                        attachHandlers();
                    } else if (newValue == null && oldValue != null) {
                        detachHandlers();
                    }
                }
            }
        };

    /**
     * Created once and reused: setChart(chart) attaches them and setChart(null) detaches them, so
     * they can be attached again later.
     */
    private ActivityEventHandler activityEventHandler
        = new ActivityEventHandler();
    private ActivitySelectionHandler activitySelectionHandler
        = new ActivitySelectionHandler();

    public IlvActivityCSSModel(IlvHierarchyChart chart, IlvBeanStateCache beanCache) {
        super(beanCache);
        initChart(chart);
    }

    /**
     * Stores the chart and its Gantt sheet and manager.
     * @param chart This parameter cannot be null.
     */
    private void initChart(IlvHierarchyChart chart) {
        this.chart = chart;
        this.ganttSheet = chart.getGanttSheet();
        // Casts the sheet to IlvManagerView to reach the manager that holds the selection state of
        // the graphics; a chart whose sheet is not such a view fails here with a
        // ClassCastException.
        this.manager = ((IlvManagerView) ganttSheet).getManager();
    }

    /**
     * Returns the Gantt model associated with this styling model.
     */
    public IlvGanttModel getGanttModel() {
        return chart.getGanttModel();
    }

    /**
     * Activity styling is enabled if, and only if, a beans interpreter
     * with style sheets is set.
     */
    public boolean isStylingEnabled() {
        IlvBeansInterpretation interp = getBeansInterpreter();
        if (interp == null) {
            return false;
        }
        return interp.getStyleSheets() != null;
    }

    public String getCSSClassesProperty() {
        return cssClassesPropertyName;
    }

    public IlvUnaryPredicate getNodePredicate() {
        if (nodePredicate == null) {
            // Created on first call and then reused; it accepts only IlvActivity instances as
            // styled nodes.
            nodePredicate = new IlvUnaryPredicate() {
                    public boolean evaluate(Object object) {
                        return object instanceof IlvActivity;
                    }
                };
        }
        return nodePredicate;
    }

    public Object getRoot() {
        IlvGanttModel model = getGanttModel();
        if (model == null) {
            return null;
        }
        return model.getRootActivity();
    }

    public String getID(Object bean) {
        return ((IlvActivity) bean).getID();
    }

    public String getType(Object bean) {
        return "activity";
    }

    public String getCSSclasses(Object bean) {
        // For example, an activity whose tags property holds "critical late" yields "critical
        // late"; a bean that is not a property holder, or that lacks the property, yields null.
        String propertyName = getCSSClassesProperty();
        if (propertyName == null) {
            return null;
        }
        Object tag = null;
        if (bean instanceof IlvUserPropertyHolder) {
            tag = ((IlvUserPropertyHolder) bean).getProperty(propertyName);
        }
        if (tag == null) {
            return null;
        }
        return tag.toString();
    }

    /**
     * For example, an activity with two children and zero duration gives [parent, milestone], and
     * a childless activity lasting three days gives [leaf]; without a model the list is empty but
     * can still be added to.
     */
    private List<String> getPseudoClassList(IlvActivity activity) {
        IlvGanttModel model = getGanttModel();
        if (model == null) {
            return new ArrayList<String>(0);
        }
        
        ArrayList<String> pseudoClassList = new ArrayList<String>();
        // Hierarchy.
        if (model.getChildActivityCount(activity) > 0) {
            pseudoClassList.add(PARENT_CLASS);
        } else {
            pseudoClassList.add(LEAF_CLASS);
        }
        // Duration.
        if (activity.getTimeInterval().getDuration().getMillis() == 0) {
            pseudoClassList.add(MILESTONE_CLASS);
        }
        return pseudoClassList;
    }

    /**
     * The selected state comes from the manager, so it exists only for a graphic;
     * getCSSPseudoClasses, which the renderer factory uses, never includes selected.
     */
    private String[] getPseudoClassArray(IlvActivityGraphic graphic) {
        List<String> list = getPseudoClassList(graphic.getActivity());
        if (manager.isSelected(graphic)) {
            list.add(SELECTED_CLASS);
        }
        String[] strings = new String[list.size()];
        list.toArray(strings);
        return strings;
    }

    public String[] getCSSPseudoClasses(Object bean) {
        List<String> list = getPseudoClassList((IlvActivity) bean);
        String[] strings = new String[list.size()];
        list.toArray(strings);
        return strings;
    }
    
    public Object getValueAsObject(Object bean, String path) {
        if (bean instanceof IlvUserPropertyHolder) {
            return ((IlvUserPropertyHolder) bean).getProperty(path);
        } else {
            return null;
        }
    }

    public Object[] getChildrenAsArray(Object bean) {
        // Bean is of type IlvActivity.
        IlvGanttModel model = getGanttModel();
        if (model == null) {
            return null;
        }

        IlvActivity activity = (IlvActivity) bean;
        // The array is sized from the child count and then filled from the child iterator, so both
        // must report the same children.
        IlvActivity[] children = new IlvActivity[model.getChildActivityCount(activity)];
        int index = 0;
        for (Iterator iter = model.childActivityIterator(activity);
             iter.hasNext(); ) {
            children[index] = (IlvActivity) iter.next();
            ++index;
        }
        return children;
    }

    public ULocale getULocale(Object bean) {
        return chart.getULocale();
    }

    public ComponentOrientation getComponentOrientation(Object bean) {
        return chart.getComponentOrientation();
    }

    /**
     * Returns <code>null</code> because
     * no bean is associated with this
     * interpreter.
     * @param bean This parameter is ignored.
     * @return The result is <code>null</code>.
     */
    public Object getBean(Object bean) {
        return null;
    }

    /**
     * The handlers are attached to the chart only while styling is enabled, and detachHandlers
     * undoes this.
     */
    private void attachHandlers() {
        activityEventHandler.setChart(chart);
        activitySelectionHandler.setChart(chart);
    }

    private void detachHandlers() {
        activityEventHandler.setChart(null);
        activitySelectionHandler.setChart(null);
    }

    /**
     * Sets the beans interpreter for this interpreter.
     * If the state changes the model must be updated.
     */
    public void setBeansInterpreter(IlvBeansInterpretation beansInterpreter) {
        // The old interpreter is handled before super switches interpreters, so isStylingEnabled
        // still reads the old one and detaches exactly when attachHandlers ran for it; after the
        // switch it reads the new one.
        IlvBeansInterpretation previousInterpretation = getBeansInterpreter();
        if (previousInterpretation != null) {
            if (isStylingEnabled()) {
                detachHandlers();
            }
            previousInterpretation.
                removePropertyChangeListener(styleSheetsListener);
        }
        super.setBeansInterpreter(beansInterpreter);
        if (beansInterpreter != null) {
            beansInterpreter.addPropertyChangeListener(styleSheetsListener);
            if (isStylingEnabled()) {
                attachHandlers();
            }
        }
    }

    protected void beforeCustomizing() {
        super.beforeCustomizing();
        // Makes sure the CSS renderer factory is on the chart before any customization is applied.
        useRendererFactory();
    }

    private void useRendererFactory() {
        IlvActivityRendererFactory factory = chart.getActivityRendererFactory();
        // The current factory is saved only when it is not ours, so a repeated call cannot
        // overwrite the saved default with this model's own factory.
        if (factory != rendererFactory) {
            defaultRendererFactory = factory;
            chart.setActivityRendererFactory(rendererFactory);
        }
    }

    /**
     * The pseudoClasses and flag arguments are ignored because each graphic computes its own
     * pseudo-classes. An activity may have several graphics, and the result is the renderer of the
     * last one, or null when it has none.
     */
    protected Object customizeImpl(Object bean,
                                   String[] pseudoClasses,
                                   boolean restoreWhenIdle,
                                   boolean onlyPublicProperties) {
        IlvActivity activity = (IlvActivity) bean;
        Iterator iterator = ganttSheet.activityGraphicsIterator(activity);
        if (!iterator.hasNext()) {
            // No graphic == no rendering.
            return null;
        }
        IlvActivityRenderer renderer = null;
        while (iterator.hasNext()) {
            IlvActivityGraphic graphic = (IlvActivityGraphic) iterator.next();
            renderer = customizeGraphic(graphic);
        }
        return renderer;
    }

    public void customize() {
        beforeCustomizing();
        // Customizes every activity graphic of the sheet.
        Iterator iterator = ganttSheet.activityGraphicsIterator();
        while (iterator.hasNext()) {
            IlvActivityGraphic graphic = (IlvActivityGraphic) iterator.next();
            customizeGraphic(graphic);
        }
        afterCustomizing();
    }
    
    public void customizeTree(Object treeNode) {
        // Customizing from the root is done as one pass over the whole sheet; any other node goes
        // through the superclass tree walk.
        if (treeNode == getRoot()) {
            customize();
        } else {
            super.customizeTree(treeNode);
        }
    }

    protected void restoreUnwatchedCustomizations() {
        super.restoreUnwatchedCustomizations();
        // If a different factory was set since styling started, it is left alone; otherwise the
        // saved factory is put back and every graphic gets a new renderer from it.
        if (chart.getActivityRendererFactory() != rendererFactory) {
            // We can't set the chart's renderer factory since somebody else
            // is using it.
            return;
        }
        // Here, we take the responsibility of resetting the renderer factory.
        chart.setActivityRendererFactory(defaultRendererFactory);
        // We also restore the default renderer for all the graphics, since some of them
        // may have obtained a renderer from the CSS renderer factory.
        Iterator it = ganttSheet.activityGraphicsIterator();
        while (it.hasNext()) {
            IlvActivityGraphic g = (IlvActivityGraphic) it.next();
            g.setActivityRenderer(defaultRendererFactory.createActivityRenderer(g.getActivity()));
        }
    }
    
    private IlvActivityRenderer createRenderer(IlvActivity activity,
                                               String[] pesudoClasses)
    {
        // Calls the superclass customizeImpl, not this class's override, to get the CSS result
        // with restoreWhenIdle true and onlyPublicProperties false. A renderer is used as is, a
        // graphic becomes a prototype renderer, a factory creates a renderer for the activity, and
        // any other result gives null.
        Object result = super.customizeImpl(activity, pesudoClasses, true, false);
        IlvActivityRenderer renderer = null;
        if (result instanceof IlvActivityRenderer) {
            renderer = (IlvActivityRenderer) result;
        } else if (result instanceof IlvGraphic) {
            IlvGraphic graphic = (IlvGraphic) result;
            // Graphic as prototype.
            // We need a default size.
            graphic.moveResize(new IlvRect(0, 0, 10, 10));
            renderer = new IlvActivityGraphicRenderer(graphic);
        } else if (result instanceof IlvActivityRendererFactory) {
            IlvActivityRendererFactory factory = 
                    (IlvActivityRendererFactory) result;
            renderer = factory.createActivityRenderer(activity);
        }
        return renderer;
    }

    private IlvActivityRenderer customizeGraphic(IlvActivityGraphic graphic) {
        // A null renderer leaves the graphic's current renderer in place.
        IlvActivityRenderer renderer = createRenderer(graphic.getActivity(),
            getPseudoClassArray(graphic));
        if (renderer != null) {
            graphic.setActivityRenderer(renderer);
        }
        return renderer;
    }

    /**
     * Used by the chart while installed to create renderers for new graphics, with no selected
     * pseudo-class; when CSS yields nothing it falls back to the saved default factory.
     */
    private class RendererFactory implements IlvActivityRendererFactory {

        public IlvActivityRenderer createActivityRenderer(IlvActivity activity) {
            IlvActivityRenderer renderer = null;
            String[] pseudoClasses = getCSSPseudoClasses(activity);
            renderer = createRenderer(activity, pseudoClasses);
            if (renderer == null) {
                renderer = defaultRendererFactory.createActivityRenderer(activity);
            }
            return renderer;
        }

    }

    private class ActivityEventHandler
        implements GanttModelListener, ActivityListener {

        private IlvHierarchyChart chart;

        public void setChart(IlvHierarchyChart chart) {
            // Detaches from the old chart and its model before attaching to the new one; passing
            // null only detaches.
            if (this.chart != null) {
                this.chart.removeGanttModelListener(this);
                IlvGanttModel model = this.chart.getGanttModel();
                if (model != null) {
                    unregisterModel(model);
                }
            }
            this.chart = chart;
            if (chart != null) {
                chart.addGanttModelListener(this);
                IlvGanttModel model = chart.getGanttModel();
                if (model != null) {
                    registerModel(model);
                }
            }
        }

        private void registerModel(IlvGanttModel model) {
            // Registering a model also puts the CSS factory back on the chart, so when the chart's
            // model is replaced the new model's activities still get CSS renderers.
            useRendererFactory();
            model.addActivityListener(this);
        }

        private void unregisterModel(IlvGanttModel model) {
            model.removeActivityListener(this);
        }

        public void ganttModelChanged(GanttModelChangedEvent event) {
            // Detach handlers from previous model and attach to current.
            IlvGanttModel model;
            model = event.getOldGanttModel();
            if (model != null) {
                unregisterModel(model);
            }
            model = event.getNewGanttModel();
            if (model != null) {
                registerModel(model);
            }
        }

        public void activityChanged(ActivityEvent event) {
            // A property event that does not report a completed change is skipped, so each
            // property change causes at most one new customization.
            if (event instanceof ActivityPropertyEvent
                && !((ActivityPropertyEvent) event).isChangedEvent()) {
                // Only property events that report a completed change
                // trigger a new customization.
                return;
            }
            IlvActivity activity = event.getActivity();
            // Reset all inline properties.
            getBeansInterpreter().clear(activity);
            customize(activity);
        }

    }

    private class ActivitySelectionHandler implements SelectionListener {

        private IlvHierarchyChart chart;

        public void setChart(IlvHierarchyChart chart) {
            // Removes itself from the old chart before adding itself to the new one, so it never
            // listens to two charts at once.
            if (this.chart != null) {
                this.chart.removeSelectionListener(this);
            }
            this.chart = chart;
            if (chart != null) {
                chart.addSelectionListener(this);
            }
        }

        public void selectionChanged(SelectionEvent event) {
            // A selection source may be an activity or a reservation; a reservation restyles its
            // activity so the selected pseudo-class is recomputed, and objects not in the current
            // model are ignored.
            Object object = event.getSource();
            if (object instanceof IlvActivity) {
                IlvActivity activity = (IlvActivity) object;
                IlvGanttModel model = getGanttModel();
                if (model == null) {
                    return;
                }
                if (model.contains(activity)) {
                    customize(activity);
                }
            } else if (object instanceof IlvReservation) {
                IlvReservation reservation = (IlvReservation) object;
                IlvGanttModel model = getGanttModel();
                if (model == null) {
                    return;
                }
                if (model.contains(reservation)) {
                    customize(reservation.getActivity());
                }
            }
        }

    }

}
