/*
 * Exposes a Gantt chart's constraints to a CSS engine as a one-level tree under a synthetic root
 * object, so style sheets can match them by type "constraint", by the "id" user property, by a
 * tags property and by a "selected" pseudo-class. While the beans interpreter holds style sheets,
 * the model installs its own constraint graphic factory on the chart and listens to model,
 * constraint and selection events. Each relevant change re-runs customization, which asks the
 * interpreter for a new graphic and swaps it into the gantt sheet in place of the old one.
 * Restoring puts the previous factory back and rebuilds every graphic with it. The replacing flag,
 * raised during swaps, lets the selection handler ignore events caused by a swap.
 */
package ilog.views.gantt.styling;

import com.ibm.icu.util.ULocale;

import ilog.views.IlvLinkImage;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintInsertedEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.ConstraintPropertyEvent;
import ilog.views.gantt.event.ConstraintRemovedEvent;
import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.GanttModelListener;
import ilog.views.gantt.event.SelectionEvent;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvConstraintGraphic;
import ilog.views.gantt.graphic.IlvConstraintGraphicFactory;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import ilog.views.util.collections.IlvUnaryPredicate;
import ilog.views.util.css.model.IlvAbstractCSSModel;
import ilog.views.util.css.model.IlvBeanStateCache;
import ilog.views.util.css.model.IlvBeansInterpretation;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p> The <code>IlvConstraintCSSModel</code> is a CSS model
 * implementation for styling constraints. </p>
 *
 */
public class IlvConstraintCSSModel
    extends IlvAbstractCSSModel
{
    /**
     * Pseudo-class reported for a constraint whose graphic is selected in the chart; no other
     * pseudo-class is produced by this model.
     */
    private static final String SELECTED = "selected";

    /**
     * Synthetic root created once in initialize; every query method compares against it by
     * identity to tell the root from a constraint.
     */
    private Object root;
    /**
     * True only while replaceGraphic is swapping a graphic in the sheet;
     * ConstraintSelectionHandler reads it to ignore selection events raised by that swap.
     */
    private boolean replacing;
    private IlvHierarchyChart chart;
    private IlvGanttSheet ganttSheet;
    /**
     * User property read by getCSSclasses; its value's toString is handed to the CSS engine as the
     * class list.
     */
    private String cssClassesPropertyName = "tags";
    private IlvUnaryPredicate nodePredicate;
    /**
     * Factory that was on the chart before customFactory was installed; stays null until
     * replaceGraphicFactory first runs, and is used both to rebuild graphics on restore and as
     * GraphicFactory's fallback.
     */
    private IlvConstraintGraphicFactory originalFactory;
    /**
     * Installed on the chart so that graphics the chart creates from then on are built through
     * styling.
     */
    private IlvConstraintGraphicFactory customFactory =
        new GraphicFactory();
    /**
     * Enables event handling when style sheets go from null to a value and disables it on the
     * reverse; a change between two non-null values leaves the current registrations alone.
     */
    private PropertyChangeListener styleSheetListener =
        new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if ("styleSheets".equals(event.getPropertyName())) {
                    Object oldValue = event.getOldValue();
                    Object newValue = event.getNewValue();
                    if (oldValue == null && newValue != null) {
                        // enable CSS model
                        attachCharts();
                    } else if (newValue == null && oldValue != null) {
                        // disable CSS model
                        detachCharts();
                    }
                }
            }
        };
    private ConstraintEventHandler constraintEventHandler =
        new ConstraintEventHandler();
    private ConstraintSelectionHandler constraintSelectionHandler =
        new ConstraintSelectionHandler();

    /**
     * Create a new instance.
     * @param chart the chart to use when applying styles.
     * @param defaultStateCache the default state cache containing the
     * initial state of the objects which can be used when they need to be
     * reset to their initial state.
     */
    public IlvConstraintCSSModel(IlvHierarchyChart chart,
                                 IlvBeanStateCache defaultStateCache) {
        super(defaultStateCache);
        initialize(chart);
    }

    /**
     * The chart must be non-null, since its gantt sheet is read here and cached for all later
     * graphic lookups and swaps.
     */
    private void initialize(IlvHierarchyChart chart) {
        this.chart = chart;
        this.ganttSheet = chart.getGanttSheet();
        this.root = new Object();
    }

    /**
     * Returns the gantt model.
     * @return the gantt model.
     */
    public IlvGanttModel getGanttModel() {
        return chart.getGanttModel();
    }

    @Override
    public boolean isStylingEnabled() {
        // Styling counts as enabled only when an interpreter is set and it holds style sheets;
        // setBeansInterpreter relies on this to decide whether handlers are attached.
        IlvBeansInterpretation beansInterpreter = getBeansInterpreter();
        if (beansInterpreter == null) {
            return false;
        }
        return beansInterpreter.getStyleSheets() != null;
    }

    /**
     * Returns the property name used to read the css classes of an item.
     * It is "tags" by default.
     * @return the property name used to read the css classes of an item.
     */
    public String getCSSClassesProperty() {
        return cssClassesPropertyName;
    }

    /**
     * Returns the predicate implementation to indicate wether a given object
     * is a node of the gantt model.
     * @return the predicate to indicate wether a given object is a node
     * of the gantt model.
     */
    public IlvUnaryPredicate getNodePredicate() {
        // Built lazily on first request; it accepts the root and any IlvConstraint, without
        // checking that the constraint belongs to the current model.
        if (nodePredicate == null) {
            nodePredicate = new IlvUnaryPredicate() {
                @Override
                public boolean evaluate(Object object) {
                    return object == getRoot() || object instanceof IlvConstraint;
                }
            };
        }
        return nodePredicate;
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public String getID(Object object) {
        if (object == getRoot()) {
            return null;
        }
        // Objects that are not user property holders, or lack the "id" property, have no CSS id;
        // any other value is turned into a string.
        Object id = null;
        if (object instanceof IlvUserPropertyHolder) {
            id = ((IlvUserPropertyHolder) object).getProperty("id");
        }
        if (id == null) {
            return null;
        }
        return id.toString();
    }

    @Override
    public String getType(Object object) {
        if (object == getRoot()) {
            return null;
        }
        return "constraint";
    }

    @Override
    public String getCSSclasses(Object object) {
        if (object == getRoot()) {
            return null;
        }
        // If the property name is null no classes are reported at all, without reading any
        // property.
        String cssClassesPropertyName = getCSSClassesProperty();
        if (cssClassesPropertyName == null) {
            return null;
        }
        Object classes = null;
        if (object instanceof IlvUserPropertyHolder) {
            classes = ((IlvUserPropertyHolder) object).
                getProperty(cssClassesPropertyName);
        }
        if (classes == null) {
            return null;
        }
        return classes.toString();
    }

    private String[] getPseudoClasses(IlvConstraint constraint) {
        // Pseudo-classes depend on the graphic currently in the sheet, so a constraint with no
        // graphic reports none.
        IlvConstraintGraphic graphic = ganttSheet.getConstraintGraphic(constraint);
        if (graphic == null) {
            return null;
        }
        return getPseudoClasses(graphic);
    }

    private String[] getPseudoClasses(IlvConstraintGraphic graphic) {
        // Check selection state.
        if (chart.isGraphicSelected(graphic)) {
            return new String[] { SELECTED };
        }
        return null;
    }

    @Override
    public String[] getCSSPseudoClasses(Object object) {
        if (object == getRoot()) {
            return null;
        }
        // Any non-root object is cast to IlvConstraint; passing something else throws
        // ClassCastException.
        return getPseudoClasses((IlvConstraint) object);
    }

    @Override
    public Object getValueAsObject(Object object, String propertyName) {
        if (object == getRoot()) {
            return null;
        }
        if (object instanceof IlvUserPropertyHolder) {
            return ((IlvUserPropertyHolder) object).getProperty(propertyName);
        }
        return null;
    }

    @Override
    public Object[] getChildrenAsArray(Object object) {
        // Only the root has children, so the tree is one level deep and constraints are leaves
        // with a null child array.
        if (object != getRoot()) {
            return null;
        }
        IlvGanttModel model = getGanttModel();
        if (model == null) {
            return null;
        }
        // Copies the model's constraints in iteration order; a model with no constraints yields an
        // empty array rather than null.
        List<Object> children = new ArrayList<Object>();
        Iterator<?> iterator = model.constraintIterator();
        while (iterator.hasNext()) {
            children.add(iterator.next());
        }
        Object[] array = new Object[children.size()];
        children.toArray(array);
        return array;
    }

    @Override
    public ULocale getULocale(Object object) {
        return chart.getULocale();
    }

    @Override
    public ComponentOrientation getComponentOrientation(Object object) {
        // The chart is cast to an AWT Component to read its orientation; a chart that is not a
        // Component makes this throw.
        return ((Component) chart).getComponentOrientation();
    }

    @Override
    public Object getBean(Object object) {
        return null;
    }

    /**
     * Hooks both handlers to the chart; when the chart has a model, this also installs
     * customFactory and starts listening to constraint changes.
     */
    private void attachCharts() {
        constraintEventHandler.setChart(chart);
        constraintSelectionHandler.setChart(chart);
    }

    private void detachCharts() {
        constraintEventHandler.setChart(null);
        constraintSelectionHandler.setChart(null);
    }

    @Override
    public void setBeansInterpreter(IlvBeansInterpretation beansInterpreter) {
        // The old interpreter is dealt with before the superclass call because isStylingEnabled
        // reads the current interpreter; once it is replaced, the old interpreter's state could no
        // longer tell whether handlers must be detached.
        IlvBeansInterpretation beansInterpreter0 = getBeansInterpreter();
        if (beansInterpreter0 != null) {
            // If the old interpreter had no style sheets the handlers were already detached, so
            // detaching again is skipped.
            if (isStylingEnabled()) { // has not called detachCharts()
                detachCharts();
            }
            beansInterpreter0.removePropertyChangeListener(styleSheetListener);
        }
        super.setBeansInterpreter(beansInterpreter);
        if (beansInterpreter != null) {
            beansInterpreter.addPropertyChangeListener(styleSheetListener);
            // The listener only reacts to later style sheet changes, so a new interpreter that
            // already holds style sheets is attached right away.
            if (isStylingEnabled()) { // has not called attachCharts()
                attachCharts();
            }
        }
    }

    @Override
    protected void beforeCustomizing() {
        super.beforeCustomizing();
        // Guarantees customFactory is on the chart before every customization pass.
        replaceGraphicFactory();
    }

    private void replaceGraphicFactory() {
        IlvConstraintGraphicFactory currentFactory;
        currentFactory = chart.getConstraintGraphicFactory();
        // The identity check keeps repeated calls from overwriting originalFactory with
        // customFactory, which would leave nothing to restore.
        if (currentFactory != customFactory) {
            originalFactory = currentFactory;
            chart.setConstraintGraphicFactory(customFactory);
        }
    }

    @Override
    protected void afterCustomizing() {
        super.afterCustomizing();
    }

    @Override
    protected Object customizeImpl(Object object,
                                   String[] pseudoClasses,
                                   boolean addNewCustomization,
                                   boolean forceRecustomization) {
        // Called by the superclass for one constraint; instead of returning the superclass
        // customization it rebuilds the constraint's graphic, and returns null when the sheet
        // shows no graphic for it.
        IlvConstraint constraint = (IlvConstraint) object;
        IlvConstraintGraphic graphic = ganttSheet.getConstraintGraphic(constraint);
        if (graphic == null) {
            return null;
        }
        return customizeGraphic(graphic);
    }

    @Override
    public void customize() {
        // Walks the graphics in the sheet rather than the model's constraints, so only constraints
        // that are displayed get restyled.
        beforeCustomizing();
        Iterator<?> iterator = ganttSheet.constraintGraphicsIterator();
        while (iterator.hasNext()) {
            customizeGraphic((IlvConstraintGraphic) iterator.next());
        }
        afterCustomizing();
    }

    @Override
    public void customizeTree(Object object) {
        // The root stands for all constraints, so it triggers a full pass; any other object goes
        // through the superclass, which reaches customizeImpl.
        if (object == getRoot()) {
            customize();
        } else {
            super.customizeTree(object);
        }
    }

    @Override
    protected void restoreUnwatchedCustomizations() {
        super.restoreUnwatchedCustomizations();
        // Nothing is undone unless customFactory is still installed, which also keeps a second
        // call from rebuilding all graphics again.
        if (chart.getConstraintGraphicFactory() != customFactory) {
            return;
        }
        // The original factory goes back first, then each existing graphic is rebuilt by it with
        // the same endpoints and constraint and swapped in.
        chart.setConstraintGraphicFactory(originalFactory);
        Iterator<?> iterator = ganttSheet.constraintGraphicsIterator();
        while (iterator.hasNext()) {
            IlvConstraintGraphic oldGraphic = (IlvConstraintGraphic) iterator.next();
            IlvConstraint constraint = oldGraphic.getConstraint();
            IlvActivityGraphic fromGraphic =
                (IlvActivityGraphic) ((IlvLinkImage) oldGraphic).getFrom();
            IlvActivityGraphic toGraphic =
                (IlvActivityGraphic) ((IlvLinkImage) oldGraphic).getTo();
            IlvConstraintGraphic newGraphic = originalFactory.
                createConstraintGraphic(fromGraphic, toGraphic, constraint);
            replaceGraphic(oldGraphic, newGraphic);
        }
    }

    private void replaceGraphic(IlvConstraintGraphic oldGraphic,
                                IlvConstraintGraphic newGraphic) {
        // Same instance means there is nothing to swap, so the sheet is left untouched.
        if (oldGraphic == newGraphic) {
            return;
        }
        // Replace graphic.
        replacing = true;
        // The flag is cleared in finally so a failing swap cannot leave selection events
        // suppressed for good.
        try {
            ganttSheet.replaceConstraintGraphic(oldGraphic,
                                                newGraphic,
                                                true);
        } finally {
            replacing = false;
        }
    }

    private IlvConstraintGraphic createGraphic(IlvActivityGraphic fromGraphic,
                                               IlvActivityGraphic toGraphic,
                                               IlvConstraint constraint,
                                               String[] pseudoClasses) {
        IlvConstraintGraphic newGraphic = null;
        Object newObject = null;
        // Assumes the interpreter is an IlvGanttBeansInterpretation; it is read on each call, so
        // it follows setBeansInterpreter.
        IlvGanttBeansInterpretation beansInterpretation =
            ((IlvGanttBeansInterpretation) getBeansInterpreter());
        try {
            // Init beans interpretation.
            beansInterpretation.
                setParametersForNewConstraintGraphic(fromGraphic,
                                                     toGraphic,
                                                     constraint);
            // Customize.
            newObject = super.customizeImpl(constraint,
                                            pseudoClasses,
                                            true,
                                            false);
        } finally {
            // Clear beans interpretation.
            beansInterpretation.
                setParametersForNewConstraintGraphic(null, null, null);
        }
        // Extract constraint graphic from result.
        if (newObject instanceof IlvConstraintGraphic) {
            newGraphic = (IlvConstraintGraphic) newObject;
        } else if (newObject instanceof IlvConstraintGraphicFactory) {
            IlvConstraintGraphicFactory newFactory;
            newFactory = (IlvConstraintGraphicFactory) newObject;
            newGraphic = newFactory.createConstraintGraphic(fromGraphic,
                                                            toGraphic,
                                                            constraint);
        }
        if (newGraphic != null) {
            // Bind the new graphic to its constraint and activity graphics.
            newGraphic.setConstraint(constraint);
            ((IlvLinkImage) newGraphic).setFrom(fromGraphic);
            ((IlvLinkImage) newGraphic).setTo(toGraphic);
        }
        return newGraphic;
    }

    private IlvConstraintGraphic customizeGraphic(IlvConstraintGraphic oldGraphic) {
        IlvConstraint constraint = oldGraphic.getConstraint();
        // Pseudo-classes come from the old graphic's selection state, so a selected constraint is
        // styled as "selected" in its replacement too.
        IlvConstraintGraphic newGraphic =
            createGraphic((IlvActivityGraphic) ((IlvLinkImage) oldGraphic).getFrom(),
                          (IlvActivityGraphic) ((IlvLinkImage) oldGraphic).getTo(),
                          constraint,
                          getPseudoClasses(oldGraphic));
        // When styling yields nothing the old graphic stays in the sheet and null is returned.
        if (newGraphic != null) {
            replaceGraphic(oldGraphic, newGraphic);
        }
        return newGraphic;
    }

    /**
     * Handle gantt model changes and constraint model changes.
     */
    private class ConstraintEventHandler
        implements GanttModelListener, ConstraintListener
    {
        /**
         * Chart whose model is observed; null while the handler is detached.
         */
        private IlvHierarchyChart chart;

        ConstraintEventHandler() {
        }

        /**
         * Unregisters from the previous chart and its model before registering with the new one;
         * null simply detaches, and passing the same chart removes then re-adds the listeners.
         */
        public void setChart(IlvHierarchyChart chart) {
            if (this.chart != null) {
                this.chart.removeGanttModelListener(this);
                IlvGanttModel model = this.chart.getGanttModel();
                if (model != null) {
                    detach(model);
                }
            }
            this.chart = chart;
            if (chart != null) {
                chart.addGanttModelListener(this);
                IlvGanttModel model = chart.getGanttModel();
                if (model != null) {
                    attach(model);
                }
            }
        }

        private void attach(IlvGanttModel model) {
            // Attaching to a model also installs customFactory, so graphics created for it go
            // through styling.
            replaceGraphicFactory();
            model.addConstraintListener(this);
        }

        private void detach(IlvGanttModel model) {
            // Only the listener is removed; the original factory is kept.
            model.removeConstraintListener(this);
        }

        // Implementation of the GanttModelListener interface

        @Override
        public void ganttModelChanged(GanttModelChangedEvent event) {
            // On a model switch the constraint listener moves from the old model to the new one.
            IlvGanttModel oldModel = event.getOldGanttModel();
            if (oldModel != null) {
                detach(oldModel);
            }
            IlvGanttModel newModel = event.getNewGanttModel();
            if (newModel != null) {
                attach(newModel);
            }
        }

        // Implementation of the ConstraintListener interface

        @Override
        public void constraintChanged(ConstraintEvent event) {
            // Insertions and removals do not trigger restyling here; only changes to existing
            // constraints do.
            if ((event instanceof ConstraintInsertedEvent) ||
                (event instanceof ConstraintRemovedEvent)) {
                // nothing to do
                return;
            }
            // Property events count only when isChangedEvent reports true; other events of that
            // kind are dropped.
            if ((event instanceof ConstraintPropertyEvent) &&
                !((ConstraintPropertyEvent) event).isChangedEvent()) {
                // not interested by much.
                return;
            }
            IlvConstraint constraint = event.getConstraint();
            // The interpreter's state for the constraint is cleared first so the restyle reads the
            // new property values instead of earlier results.
            getBeansInterpreter().clear(constraint);
            customize(constraint);
        }
    }

    /**
     * Handle selection change events.
     */
    private class ConstraintSelectionHandler implements SelectionListener
    {
        /**
         * Chart whose selection is observed; null while detached.
         */
        private IlvHierarchyChart chart;

        /**
         * Same ordering as in ConstraintEventHandler: remove from the old chart, then add to the
         * new one; null just detaches.
         */
        public void setChart(IlvHierarchyChart chart) {
            if (this.chart != null) {
                this.chart.removeSelectionListener(this);
            }
            this.chart = chart;
            if (chart != null) {
                chart.addSelectionListener(this);
            }
        }

        // Implementation of the SelectionListener interface

        @Override
        public void selectionChanged(SelectionEvent event) {
            // Check object is a constraint.
            Object object = event.getSource();
            // Only selections of constraints matter; the event source is the object whose
            // selection changed.
            if (!(object instanceof IlvConstraint)) {
                return;
            }
            // Check event is not triggered by a replacement.
            if (replacing) {
                return;
            }
            IlvConstraint constraint = (IlvConstraint) object;
            IlvGanttModel model = getGanttModel();
            // Constraints that are not in the current model are not restyled.
            if (model != null && model.contains(constraint)) {
                customize(constraint);
            }
        }
    }

    private class GraphicFactory
        implements IlvConstraintGraphicFactory
    {
        // Implementation of the IlvConstraintGraphicFactory interface

        @Override
        public IlvConstraintGraphic createConstraintGraphic(
            IlvActivityGraphic from,
            IlvActivityGraphic to,
            IlvConstraint constraint) {
            // Create a constraint graphic corresponding to the given
            // constraint.
            String[] pseudoClasses = getCSSPseudoClasses(constraint);
            // Used by the chart while this factory is installed; pseudo-classes are looked up
            // through the sheet's existing graphic, so a constraint with no graphic yet gets none.
            IlvConstraintGraphic customGraphic = createGraphic(from,
                                                               to,
                                                               constraint,
                                                               pseudoClasses);
            // Falls back to the factory that was on the chart before this one was installed when
            // styling produces no graphic.
            if (customGraphic == null) {
                return originalFactory.
                    createConstraintGraphic(from, to, constraint);
            }
            return customGraphic;
        }
    }
}
