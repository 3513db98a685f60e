package ilog.views.gantt.graphic;

import ilog.jlm.Jlm;
import ilog.views.IlvAccelerator;
import ilog.views.IlvApplyObject;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvHoverHighlightingImageOperation;
import ilog.views.IlvIndexedSet;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.event.ManagerLayerEvent;
import ilog.views.event.ManagerLayerInsertedEvent;
import ilog.views.event.ManagerLayerListener;
import ilog.views.event.ManagerLayerMovedEvent;
import ilog.views.event.ManagerLayerRemovedEvent;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvActivityFactory;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintFactory;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttProduct;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvReservationFactory;
import ilog.views.gantt.IlvResourceFactory;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeScrollUtil;
import ilog.views.gantt.IlvTimeScrollable;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.IlvVerticalExpandable;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.GanttModelListener;
import ilog.views.gantt.event.GanttModelPropertyEvent;
import ilog.views.gantt.event.GanttModelPropertyListener;
import ilog.views.gantt.event.RootRowVisibilityChangedEvent;
import ilog.views.gantt.event.RowCollapsedEvent;
import ilog.views.gantt.event.RowExpandedEvent;
import ilog.views.gantt.event.RowHeightChangedEvent;
import ilog.views.gantt.event.RowMovedEvent;
import ilog.views.gantt.event.RowsInsertedEvent;
import ilog.views.gantt.event.RowsRemovedEvent;
import ilog.views.gantt.event.TimeChangedEvent;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.TimeScrollListener2;
import ilog.views.gantt.event.VisibleDurationChangedEvent;
import ilog.views.gantt.event.VisibleTimeChangedEvent;
import ilog.views.gantt.graphic.grid.IlvGanttGridContext;
import ilog.views.gantt.graphic.grid.IlvGanttGridRenderer;
import ilog.views.gantt.graphic.grid.IlvHorizontalGanttGrid;
import ilog.views.gantt.graphic.grid.IlvWeekendGrid;
import ilog.views.gantt.graphic.interactor.IlvActivityGraphicReshapeInteractor;
import ilog.views.gantt.graphic.interactor.IlvActivitySelection;
import ilog.views.gantt.graphic.interactor.IlvGanttSelectInteractor;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.graphic.timeindicator.IlvTimeIndicatorContext;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.model.general.IlvGeneralConstraint;
import ilog.views.gantt.model.general.IlvGeneralReservation;
import ilog.views.gantt.model.general.IlvGeneralResource;
import ilog.views.gantt.util.IlvLazyDate;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.swing.IlvPopupMenuManager;
import ilog.views.swing.IlvToolTipManager;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.util.event.IlvEventListenerList;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A view on a Gantt chart model. 
 * <p>
 * The primary responsibility for the IlvGanttSheet class is to present the data
 * in a <code>IlvGanttModel</code> on a drawing area. It draws graphics representing
 * the activities of the model. <code>IlvGanttSheet</code> also draws two other
 * elements: <ul>
 * <li>graphics for constraints between activities </li>
 * <li> and grids which display vertical and horizontal lines to aid in the
 * visual assessment of the time intervals of the Gantt diagram. </li>
 * </ul>
 * <p>
 * <h3>Activities</h3>
 * <p>
 * Activities are drawn as <i><code>activity graphics</code></i> which are <code>
 * IlvGraphic</code> objects. <code>IlvGanttSheet</code> manages these activity
 * graphics using a layer specifically dedicated to activity graphics, namely a
 * <code>IlvActivityGraphicLayer</code> which is created by the <code>
 * IlvGanttSheet</code> constructor. The index of this layer can be obtained
 * using {@link #getActivityGraphicLayerIndex()}.
 * </p>
 * <p>
 * The renderers of the activity graphics are created by an
 * {@link IlvActivityRendererFactory}. Initially, an
 * {@link IlvDefaultActivityRendererFactory} is used. It can be replaced by calling
 * {@link #setActivityRendererFactory(IlvActivityRendererFactory)}.
 * </p>
 * <p>
 * The activity graphics associated with a given activity can
 * be queried using methods such as {@link #getActivityGraphic(IlvActivity)}
 * and {@link #activityGraphicsIterator(IlvActivity)}.
 * </p>
 * <p>
 * <h3>Constraints</h3>
 * <p>
 * A constraint is modeled by an <code>IlvConstraint</code> object which is
 * stored in an <code>IlvGanttModel</code>, and is represented by a constraint
 * graphic. Which constraints are drawn is decided by the
 * <code>IlvConstraintGraphicLayerPolicy</code> of the <code>IlvGanttSheet</code>.
 * </p>
 * <p>
 * The factories are provided as properties which can be modified: <ul>
 * <li>The<code> IlvConstraintGraphicFactory</code> can be set using the
 * {@link #setConstraintGraphicFactory} method. This factory is responsible for
 * creating graphic instances representing constraints.</li>
 * <li>The <code>IlvConstraintFactory</code> can be set using the
 * {@link #setConstraintFactory} method. The default implementation is 
 * {@link IlvGeneralConstraint.Factory}.</li>
 * <li>The <code>IlvActivityFactory</code> can be set using the
 * {@link #setActivityFactory} method. The default implementation is 
 * {@link IlvGeneralActivity.Factory}.</li>
 * <li>The <code>IlvReservationFactory</code> and the
 * <code>IlvResourceFactory</code> can be set using
 * {@link #setReservationFactory} and {@link #setResourceFactory}.</li>
 * </ul>
 * <p>
 * <h3>Grids</h3>
 * <p>
 * {@link IlvGanttGridRenderer}s draw vertical and horizontal lines that assist
 * the user in reading a Gantt chart diagram. The horizontal grid marks the rows
 * while the vertical grid highlights time subintervals. Both grids can be set
 * using {@link #setHorizontalGrid} and {@link #setVerticalGrid}.
 * <p>
 * <h3>Layer Management</h3>
 * <p>
 * Since a <code>IlvGanttSheet</code> is subclass of the <code>IlvManagerView</code>
 * class, layer management works as in <code>IlvManagerView</code>.
 * The order of the predefined layers is the following:
 * <ol>
 * <li> The horizontal grid layer. </li>
 * <li> The vertical grid layer. </li>
 * <li> The activity graphics layer. </li>
 * <li> The constraint layer. </li>
 * <li> The time indicator layer. </li>
 * </ol>
 * <p>
 * The predefined layers cannot be removed from the manager.
 * <p>
 * <h3>Selecting Graphic Objects</h3>
 * <p>
 * When it is created, the <code>IlvGanttSheet</code> pushes an
 * {@link IlvGanttSelectInteractor}, which is a subclass of <code>
 * IlvSelectInteractor</code>, on its interactor stack.
 * <p>
 * <a name="ZoomingAndPanning"></a> <h3>Zooming and Panning</h3>
 * <p>
 * The area of the diagram shown and the zoom factor are controlled by the
 * navigation API provided by the <code>IlvTimeScrollable</code> interface.
 * The start time and duration of the visible area can be specified using
 * {@link #setVisibleInterval(Date, IlvDuration)}. To trace the navigation of the
 * view, add <code>TimeScrollListeners</code> using
 * {@link #addTimeScrollListener(TimeScrollListener)}. 
 * <p>
 * The visible duration will not decrease below the minimum visible duration,
 * which can be specified with {@link #setMinVisibleDuration(IlvDuration)}.
 * You can also specify a minimum visible time and a maximum visible time,
 * preventing the diagram from scrolling / zooming beyond these limits.
 * <p>
 * <a name="Printing"></a> <h3>Printing</h3>
 * <p>
 * An area of the Gantt diagram can be printed using a specified transformer
 * with the {@link #print(Graphics, IlvRect, IlvTransformer)} or
 * {@link #print(Graphics, Rectangle, IlvTransformer)} method.
 * 
 * @see IlvManagerView
 * @see IlvManager
 * @see IlvConstraint
 * @see IlvConstraintFactory
 * @see IlvGanttModel
 * @see IlvDefaultActivityRendererFactory
 * @see IlvActivityRenderer
 * @see IlvConstraintGraphicLayerPolicy
 */
public class IlvGanttSheet extends IlvManagerView
                           implements IlvVerticalExpandable,
                                      IlvTimeScrollable
{
    /**
     * A property to indicate that the time converter has changed.
     */
    public static final String TIME_CONVERTER_PROPERTY = "timeConverter";
    
    /**
     * Do not highlight a hovered object.
     */
    public static final int HH_NONE              = 0;
    /**
     * Hover highlighting mode: blur.
     */
    public static final int HH_BLUR              = 1;
    /**
     * Hover highlighting mode: brighten.
     */
    public static final int HH_BRIGHTEN          = 2;
    /**
     * Hover highlighting mode: grayscale.
     */
    public static final int HH_GRAYSCALE         = 3;
    /**
     * Hover highlighting mode: sharpen.
     */
    public static final int HH_SHARPEN           = 4;
    /**
     * Hover highlighting mode: invert colors.
     */
    public static final int HH_INVERT_COLORS     = 5;
    /**
     * Hover highlighting mode: custom image operation.
     */
    public static final int HH_CUSTOM            = 6;
    /**
     * This is shared by all sheets, so the product listener is registered only once. The reset
     * runnable clears it so that the next sheet registers again.
     */
    static private boolean initialized;

    static private final Runnable resetInitialized = new Runnable() {
        public void run() {
            initialized = false;
        }
    };
    
    private static final String className = IlvGanttSheet.class.getName();
    private static Logger logger = Logger.getLogger(className);
    
    private IlvGanttConfiguration ganttConfiguration;
    private int baseTextDirection = 513;
    private int parentBaseTextDirection = 514;

    private IlvLazyDate lazyDate;

    private IlvGanttGridLayer horizontalGridLayer;
    private IlvGanttGridLayer verticalGridLayer;
    private IlvActivityGraphicLayer activityGraphicLayer;
    private IlvConstraintGraphicLayer constraintGraphicLayer;
    // store all layers, in order to support constraint graphics added
    // by the user in its constraintGraphicLayer's
    private Set<IlvConstraintGraphicLayer> constraintGraphicLayers;
    private IlvConstraintGraphicLayerPolicy constraintGraphicLayerPolicy;
    private IlvTimeIndicatorLayer timeIndicatorLayer;
    private IlvActivityGraphicLayerExpandableAdapter activityGraphicLayerAdapter;
    private IlvConstraintGraphicLayerExpandableAdapter constraintGraphicLayerAdapter;

    private IlvConstraintFactory constraintFactory =
        new IlvGeneralConstraint.Factory();
    private IlvActivityFactory activityFactory =
        new IlvGeneralActivity.Factory();
    private IlvReservationFactory reservationFactory =
        new IlvGeneralReservation.Factory();
    private IlvResourceFactory resourceFactory =
        new IlvGeneralResource.Factory();
    private IlvActivityRendererFactory activityRendererFactory =
        new IlvDefaultActivityRendererFactory((IlvHierarchyChart) null) {
            // The factory reads the sheet's current model on every call, so it follows
            // configuration changes.
            protected IlvGanttModel getGanttModel() {
                return IlvGanttSheet.this.getGanttModel();
            }
        };
    private IlvConstraintGraphicFactory constraintGraphicFactory =
        new IlvDefaultConstraintGraphicFactory();
    private boolean batching;

    class ModelBatchListener implements GanttModelPropertyListener {

        void register(IlvGanttModel model) {
            // Registration expects any earlier model to be unregistered first, so no batch can
            // still be open.
            assert (!batching);
            if (model != null) {
                // A model that is already batching opens the sheet's batch at once, so that the
                // matching end event closes it.
                batching = model.isBatching();
                if (batching) {
                    beginModelBatch();
                }
                else {
                    IlvActivity root = model.getRootActivity();
                    if (root != null) {
                        initStartDate(model.activityPreorderIterator(root));
                    }
                }
                model.addGanttModelPropertyListener(this);
            }
        }

        void unregister(IlvGanttModel model) {
            if (model != null) {
                model.removeGanttModelPropertyListener(this);
                // A batch still open on the old model is closed here; otherwise the redraw session
                // would never end.
                if (batching) {
                    endModelBatch();
                    batching = false;
                }
            }
            assert (!batching);
        }

        public void propertyChanged(GanttModelPropertyEvent e) {
            if (e.getPropertyName() == "batching") {
                boolean oldBatching = (Boolean) e.getOldValue();
                boolean newBatching = (Boolean) e.getNewValue();
                // Only real transitions count, so repeated events with the same value do not nest
                // redraw sessions.
                if (! oldBatching && newBatching) {
                    batching = true;
                    beginModelBatch();
                }
                else if (oldBatching && ! newBatching) {
                    batching = false;
                    endModelBatch();
                }
            }
        }
    }

    private ModelBatchListener modelBatchListener = new ModelBatchListener();
    private Collection<IlvActivity> pendingActivities;

    class ModelActivityListener implements ActivityHierarchyListener {

        void register(IlvGanttModel model) {
            if (model != null) {
                model.addActivityHierarchyListener(this);
            }
        }

        void unregister(IlvGanttModel model) {
            if (model != null) {
                model.removeActivityHierarchyListener(this);
            }
        }

        public void activitiesInserted(ActivitiesInsertedEvent e) {
            // During a batch, inserted activities are collected and handled in one pass when the
            // batch ends.
            if (batching) {
                if (pendingActivities == null) {
                    pendingActivities =
                        new ArrayList<IlvActivity>();
                }
                for (IlvActivity activity : e.getChildren()) {
                    pendingActivities.add(activity);
                }
            }
            else {
                initStartDate(e.getChildren().iterator());
            }
        }

        public void activitiesRemoved(ActivitiesRemovedEvent e){}
        public void activityMoved(ActivityMovedEvent e){}
    }

    private ModelActivityListener modelActivityListener =
        new ModelActivityListener();

    class ModelListener implements GanttModelListener {
        public void ganttModelChanged(GanttModelChangedEvent e){
            if (e.isChangedEvent()) {
                IlvGanttModel oldModel = e.getOldGanttModel();
                IlvGanttModel newModel = e.getNewGanttModel();
                if (newModel != oldModel) {
                    if (modelActivityListener != null) {
                        modelActivityListener.unregister(oldModel);
                    }
                    modelBatchListener.unregister(oldModel);
                    modelBatchListener.register(newModel);
                    if (modelActivityListener != null) {
                        modelActivityListener.register(newModel);
                    }
                }
            }
        }
    }

    private ModelListener modelListener = new ModelListener();
    private boolean refreshMilestoneRenderer = true;
    private boolean parentActivityMovable;
    private boolean parentActivityEditable;
    private boolean popupMenusEnabled;
    private boolean toolTipsEnabled;
    private boolean constantZoomFactorOnWidthChange = true;
    private transient boolean transformerSynchronized = false;
    private IlvTimeIndicatorReshapeFeedback defaultTimeIndicatorReshapeFeedback =
        null;
    private boolean leftToRight;
    private IlvEventListenerCollection<TimeScrollListener> timeScrollListeners = 
        (IlvEventListenerCollection) new IlvEventListenerList();
    private Date visibleTime = new Date();
    private IlvDuration visibleDuration = IlvDuration.ONE_WEEK;
    private IlvDuration minVisibleDuration = DEFAULT_MINIMUM_DURATION;
    private Date minVisibleTime;
    private Date maxVisibleTime;
    private transient boolean transformerChangesEnabled = true;
    private transient boolean settingTransformerQuietly = false;
    private transient int lastWidth = 0;

    /**
     * True if automatic conversion of activities to milestones
     * or the opposite is allowed.
     * If conversion is disabled, then transforming
     * an activity to a milestone is forbidden.
     * @see #setMilestoneConversionAllowed(boolean)
     */
    private boolean milestoneConversionAllowed = true;

    private boolean refreshParentActivityRenderer = true;

    class MilestoneListener implements ActivityListener {

        public void activityChanged(ActivityEvent e) {
            if (e instanceof ActivityTimeIntervalEvent) {
                ActivityTimeIntervalEvent ae = (ActivityTimeIntervalEvent)e;
                if (ae.isAboutToChangeEvent()) {
                    // When conversion is forbidden, a change that would shrink a non-zero interval
                    // to zero length is vetoed. Growing a milestone into an activity is not vetoed
                    // here.
                    if (!isMilestoneConversionAllowed() &&
                        isZeroLength(ae.getNewTimeInterval()) &&
                        !isZeroLength(ae.getOldTimeInterval())) {
                        ae.veto();
                    }
                }
                else {
                    // If the change went through anyway, for example because the veto was ignored,
                    // the graphics of the new milestone are made non-editable.
                    if (!isMilestoneConversionAllowed()) {
                        if (isZeroLength(ae.getNewTimeInterval()) &&
                            !isZeroLength(ae.getOldTimeInterval())) {
                            final IlvGanttSheet self = IlvGanttSheet.this;
                            Iterator<?> agit = 
                                self.activityGraphicsIterator(e.getActivity());
                            while (agit.hasNext()) {
                                IlvActivityGraphic oa =
                                    (IlvActivityGraphic)agit.next();
                                // when conversion is disabled, the graphic
                                // of the new milestone is made non-editable
                                IlvManager bag =
                                    (IlvManager)oa.getGraphicBag();
                                if (bag != null) {
                                    bag.setEditable(oa, false);
                                }
                            }
                        }
                    }
                    // Only leaf activities get a new renderer when they
                    // become or stop being milestones.
                    if (isRefreshMilestoneRenderer() && 
                        (getGanttModel().getChildActivityCount
                         (e.getActivity()) == 0)
                        && isZeroLength(ae.getNewTimeInterval()) !=
                                isZeroLength(ae.getOldTimeInterval())) {
                        Iterator<?> agit =
                                activityGraphicsIterator(e.getActivity());
                        // A single renderer is created and shared by all graphics of the activity.
                        // No renderer is created if the activity has no graphic.
                        if (agit.hasNext()) {
                            IlvActivityRenderer ar =
                                getActivityRendererFactory()
                                    .createActivityRenderer(e.getActivity());
                            while (agit.hasNext()) {
                                IlvActivityGraphic oa =
                                    (IlvActivityGraphic)agit.next();
                                oa.setActivityRenderer(ar);
                            }
                        }
                    }
                }
            }
        }

        boolean isZeroLength(IlvTimeInterval ti) {
            // Zero length means equal start and end dates. Such an activity is treated as a
            // milestone.
            return ti.getStart().equals(ti.getEnd());
        }
    }

    private MilestoneListener milestoneListener = new MilestoneListener();
    
    /**
     * Creates an empty <code>IlvGanttSheet</code>.
     */
    public IlvGanttSheet() {
        super(new Grapher());
        if (! initialized) {
            Jlm.addPropertyChangeListener("Module-Gantt",
                                          IlvGanttProduct.class,
                                          IlvGanttProduct.getReleaseDate(),
                                          resetInitialized);
            initialized = true;
        }
        visibleTime = IlvTimeScrollUtil.DEFAULT_TIME;
        visibleDuration = IlvTimeScrollUtil.DEFAULT_DURATION;
        leftToRight = getComponentOrientation().isLeftToRight();
        lazyDate = new IlvLazyDate();
        IlvManager m = getManager();
        IlvGanttGridContext gcx = createGridContext();
        horizontalGridLayer = new IlvGanttGridLayer(new IlvHorizontalGanttGrid(), gcx);
        verticalGridLayer = new IlvGanttGridLayer(new IlvWeekendGrid(), gcx);
        activityGraphicLayer = new IlvActivityGraphicLayer(
                new IlvLinearTimeConverter(lazyDate, IlvDuration.ONE_HOUR)
        );
        constraintGraphicLayer = new IlvConstraintGraphicLayer();
        ((IlvIndexedSet)constraintGraphicLayer).setQuadtreeEnabled(false);
        constraintGraphicLayers =
                new HashSet<IlvConstraintGraphicLayer>();
        constraintGraphicLayerPolicy = 
            new IlvConstraintGraphicLayerPolicy(this);
        timeIndicatorLayer = new IlvTimeIndicatorLayer();
        // This listener tracks every constraint graphic layer, including user ones, so queries can
        // cover all of them. It is added before the default layer is inserted, so that layer is
        // tracked as well.
        m.addManagerLayerListener(new ManagerLayerListener() {
            public void layerChanged(ManagerLayerEvent e) {}
            
            public void layerInserted(ManagerLayerInsertedEvent e){
                if (e.getLayer() instanceof IlvConstraintGraphicLayer) {
                    constraintGraphicLayers.add(
                        (IlvConstraintGraphicLayer)e.getLayer());
                }
            }
            
            public void layerMoved(ManagerLayerMovedEvent e){}
            
            public void layerRemoved(ManagerLayerRemovedEvent e){
                if (e.getLayer() instanceof IlvConstraintGraphicLayer) {
                    constraintGraphicLayers.remove(e.getLayer());
                }
            }
        });
        m.addLayer(horizontalGridLayer, 0);
        m.addLayer(verticalGridLayer, 1);
        m.addLayer(activityGraphicLayer, 2);
        m.addLayer(constraintGraphicLayer, 3);
        m.addLayer(timeIndicatorLayer, 4);
        // New objects go to layer 5 by default, above the five predefined layers.
        m.setInsertionLayer(5);

        // The select interactor is pushed once here and becomes the default interactor.
        installSelectInteractor();

        // hook up a default IlvTimeIndicatorReshapeFeedback to the activity
        // interactor
        defaultTimeIndicatorReshapeFeedback =
            new IlvTimeIndicatorReshapeFeedback();
        IlvActivityGraphicReshapeInteractor.addActivityGraphicInteractorListener(this,
            defaultTimeIndicatorReshapeFeedback);

        setKeepingAspectRatio(false);
        setDoubleBuffering(true);
        setBackground(Color.white);
        setPreferredSize(new Dimension(100, 300));
    }

    void installSelectInteractor() {
        // push an IlvGanttSelectInteractor as default interactor
        IlvSelectInteractor inter = new IlvGanttSelectInteractor();
        inter.setOpaqueMove(true);
        pushInteractor(inter);
    }

    /**
     * Returns the default time indicator reshape feedback which is
     * registered with the activity graphic interactors of this sheet
     * when the sheet is created.
     */
    public IlvTimeIndicatorReshapeFeedback
        getDefaultTimeIndicatorReshapeFeedback() {
        return defaultTimeIndicatorReshapeFeedback;
    }
    
    /**
     * The configuration of this Gantt sheet
     */
    final public IlvGanttConfiguration getGanttConfiguration() {
        return ganttConfiguration;
    }

    /**
     * Returns the Gantt chart data model which contains the activities and
     * the constraints displayed in this <code>IlvGanttSheet</code>.
     */
    final public IlvGanttModel getGanttModel() {
        IlvGanttConfiguration cfg = getGanttConfiguration();
        return cfg != null ? cfg.getGanttModel() : null;
    }

    public void setComponentOrientation(ComponentOrientation co) {
        leftToRight = co.isLeftToRight();
        ComponentOrientation oo = getComponentOrientation();
        super.setComponentOrientation(co);
        // Orientation handling is triggered only when the orientation object actually changes.
        if (co != oo) componentOrientationChanged(oo, co);
    }

    /**
     * Override this method if you want to perform specific
     * actions when the orientation of this component changes.
     */
    protected void componentOrientationChanged(ComponentOrientation oldValue,
                                               ComponentOrientation newValue) {
        if (newValue.isLeftToRight() != oldValue.isLeftToRight()) {
            transformerSynchronized = false;
        }
        // When the effective direction is 514 or the resolved direction is 527, the text direction
        // depends on orientation, so subclasses are notified of a flip.
        if (newValue.isLeftToRight() != oldValue.isLeftToRight() &&
            (getEffectiveBaseTextDirection() == 514 ||
             getResolvedBaseTextDirection() == 527
            )) {
            // The base text direction depends on the orientation,
            // notify that it has changed.
            baseTextDirectionChanged();
        }
    }

    /**
     * Returns the base text direction.
     * @see #setBaseTextDirection(int)
     */
    final public int getBaseTextDirection() {
        return baseTextDirection;
    }

    /**
     * Sets whether the start position of texts and the orientation
     * of bidi levels should be left-to-right, right-to-left,
     * or automatically determined.
     * It can also be set to the default value, in which case the value
     * of the parent base text direction is used instead. 
     * @param d the text direction.
     * @exception IllegalArgumentException if the value is not a valid
     * text direction.
     * @see #getParentBaseTextDirection
     */
    public void setBaseTextDirection(int d) {
        // Only the five listed values are accepted. The parent direction accepts the same values
        // except 513, because 513 means deferring to the parent.
        if (d != 514 &&
            d != 527 &&
            d != 516 &&
            d != 520 &&
            d != 513) {
            throw new IllegalArgumentException();
        }

        if (d != baseTextDirection) {
            int oBtd = getResolvedBaseTextDirection();
            int oEbtd = getEffectiveBaseTextDirection();
            baseTextDirection = d;
            int nBtd = getResolvedBaseTextDirection();
            // The manager is updated only when the effective direction changes. The subclass hook
            // fires only when the resolved direction also changes.
            if (getEffectiveBaseTextDirection() != oEbtd) {
                notifyBaseTextDirectionChanged(oBtd, nBtd);
            }
        }
    }

    /**
     * Returns the parent base text direction.
     * This value is used as the base text direction for this view
     * when the base text direction of this view is set to the default value.
     * @see #getBaseTextDirection
     */
    final public int getParentBaseTextDirection() {
        return parentBaseTextDirection;
    }

    /**
     * Sets the value of the parent base text direction.
     * This value cannot be the default value.
     * If this value inherits the direction, the resolved base text
     * direction will be left-to-right if the component orientation of the
     * view is left-to-right, or right-to-left otherwise.
     * @exception IllegalArgumentException if the value is not a valid
     * parent text direction.
     * @see #setBaseTextDirection
     */
    public void setParentBaseTextDirection(int d) {
        if (d != 514 &&
            d != 527 &&
            d != 516 &&
            d != 520) {
            throw new IllegalArgumentException();
        }

        if (d != parentBaseTextDirection) {
            int oBtd = getResolvedBaseTextDirection();
            int oEbtd = getEffectiveBaseTextDirection();
            parentBaseTextDirection = d;
            int nBtd = getResolvedBaseTextDirection();
            if (getEffectiveBaseTextDirection() != oEbtd) {
                notifyBaseTextDirectionChanged(oBtd, nBtd);
            }
        }
    }

    int getEffectiveBaseTextDirection() {
        int direction = getBaseTextDirection();
        if (direction == 513) {
            direction = getParentBaseTextDirection();
        }
        return direction;
    }

    /**
     * Returns the resolved base text direction of this view.
     * If the base text direction is set to the default value, the parent
     * base text direction is evaluated.
     * If the effective text direction inherits the direction, this method
     * returns left-to-right or right-to-left, depending on the
     * component orientation of the view.
     * @see #setBaseTextDirection
     */
    public int getResolvedBaseTextDirection() {
        int r = getEffectiveBaseTextDirection();
        // An effective direction of 514 is resolved to 516 or 520 according to the component
        // orientation.
        if (r == 514) {
            return getComponentOrientation().isLeftToRight() ?
                516 :
                520;
        }
        return r;
    }

    void notifyBaseTextDirectionChanged(int oldResolvedBaseTextDirection, 
                                        int newResolvedBaseTextDirection) {
        IlvManager m = getManager();
        m.setBaseTextDirection(getEffectiveBaseTextDirection());
        if (newResolvedBaseTextDirection != oldResolvedBaseTextDirection) {
            baseTextDirectionChanged();
        }
    }
    
    /**
     * This method is called when the base text direction has changed.
     * Subclasses may override this method to take appropriate actions.
     */
    protected void baseTextDirectionChanged() {
    }

    /**
     * Returns the factory that the sheet uses to create the renderers
     * for the activities that it displays.
     */
    public IlvActivityRendererFactory getActivityRendererFactory() {
        return activityRendererFactory;
    }

    /**
     * Sets the factory that the sheet uses to create the renderers
     * for the activities that it displays.
     * By default, the Gantt sheet uses an instance of
     * {@link IlvDefaultActivityRendererFactory}.
     */
    public void setActivityRendererFactory(
        IlvActivityRendererFactory activityRendererFactory) {
        this.activityRendererFactory = activityRendererFactory;
    }
    
    /**
     * Returns the current sheet's constraint graphic factory.
     */
    public IlvConstraintGraphicFactory getConstraintGraphicFactory() {
        return constraintGraphicFactory;
    }
    
    /**
     * Modifies the current sheet's constraint graphic factory.
     */
    public void setConstraintGraphicFactory(
                IlvConstraintGraphicFactory constraintGraphicFactory) {
        this.constraintGraphicFactory = constraintGraphicFactory;
    }
    
    /**
     * Returns the current sheet's constraint factory.
     */
    public IlvConstraintFactory getConstraintFactory() {
        return constraintFactory;
    }
    
    /**
     * Modifies the current sheet's constraint factory.
     */
    public void setConstraintFactory(IlvConstraintFactory cf) {
        constraintFactory = cf;
    }
    
    /**
     * Returns the current sheet's activity factory.
     */
    public IlvActivityFactory getActivityFactory() {
        return activityFactory;
    }
    
    /**
     * Modifies the current sheet's activity factory.
     */
    public void setActivityFactory(IlvActivityFactory af) {
        activityFactory = af;
    }
    
    /**
     * Returns the current sheet's reservation factory.
     */
    public IlvReservationFactory getReservationFactory() {
        return reservationFactory;
    }
    
    /**
     * Modifies the current sheet's reservation factory.
     */
    public void setReservationFactory(IlvReservationFactory rf) {
        reservationFactory = rf;
    }
    
    /**
     * Returns the current sheet's resource factory.
     */
    public IlvResourceFactory getResourceFactory() {
        return resourceFactory;
    }
    
    /**
     * Modifies the current sheet's resource factory.
     */
    public void setResourceFactory(IlvResourceFactory rf) {
        resourceFactory = rf;
    }
    
    // Layer accessors
    
    /**
     * Returns the current index of the horizontal grid layer.
     */
    public int getHorizontalGridLayerIndex() {
        return horizontalGridLayer.getIndex();
    }
    
    /**
     * Returns the current index of the vertical grid layer.
     */
    public int getVerticalGridLayerIndex() {
        return verticalGridLayer.getIndex();
    }
    
    /**
     * Returns the current index of the activity graphic layer.
     */
    public int getActivityGraphicLayerIndex() {
        return activityGraphicLayer.getIndex();
    }

    /**
     * Returns the current index of the constraint graphic layer.
     */
    public int getConstraintGraphicLayerIndex() {
        return constraintGraphicLayer.getIndex();
    }

    /**
     * Returns the index of the default constraint graphic layer.
     * This layer corresponds to the one which is automatically created
     * by the Gantt sheet.
     */
    public int getDefaultConstraintGraphicLayerIndex() {
        return constraintGraphicLayer.getIndex();
    }
    /**
     * Returns the policy used to lay out constraints.
     */
    public IlvConstraintGraphicLayerPolicy getConstraintGraphicLayerPolicy() {
        return constraintGraphicLayerPolicy;
    }
    /**
     * Sets the policy used to lay out constraints.
     */
    public void setConstraintGraphicLayerPolicy (
        IlvConstraintGraphicLayerPolicy policy) {
        // The adapter is detached from the model under the old policy and attached again under the
        // new one.
        if (constraintGraphicLayerAdapter != null) {
            constraintGraphicLayerAdapter.removeConstraintGraphics(ganttConfiguration.getGanttModel());
        }
        constraintGraphicLayerPolicy = policy == null ?
            new IlvConstraintGraphicLayerPolicy(this) : policy;
        if (constraintGraphicLayerAdapter != null) {
            constraintGraphicLayerAdapter.addConstraintGraphics(ganttConfiguration.getGanttModel());
        }
    }

    /**
     * Returns the current index of the time indicator layer.
     */
    public int getTimeIndicatorLayerIndex() {
        return timeIndicatorLayer.getIndex();
    }

    /**
     * Swaps two layers.
     * @param src index of original layer.
     * @param dest index of layer that the original layer should be swapped
     * with.
     * @see IlvManager
     * @see IlvManagerView
     */
    public void swapLayers(int src, int dest) {
        getManager().swapLayers(src, dest, true);
    }
    
    /**
     * Returns whether constraints are displayed or not.
     */
    public boolean isDisplayingConstraints() {
        // Constraint display is represented solely by the presence of the adapter.
        return constraintGraphicLayerAdapter != null;
    }
    
    /**
     * Sets whether constraints should be displayed.
     */
    public void setDisplayingConstraints(boolean show) {
        // If there is no configuration, the call is ignored even when show is true, and
        // constraints stay hidden.
        if(show == isDisplayingConstraints()) {
            return;
        }
        if(ganttConfiguration == null) {
            return;
        }

        if(show) {
            constraintGraphicLayerAdapter =
                new IlvConstraintGraphicLayerExpandableAdapter(this);
            constraintGraphicLayerAdapter.
                setExpandableGanttConfigurationImpl(ganttConfiguration);
            constraintGraphicLayerAdapter.addConstraintGraphics(ganttConfiguration.getGanttModel());
        }
        else {
            constraintGraphicLayerAdapter.removeConstraintGraphics(ganttConfiguration.getGanttModel());
            constraintGraphicLayerAdapter.setExpandableGanttConfigurationImpl(null);
            constraintGraphicLayerAdapter = null;
        }
    }

    /**
     * Returns whether the default constraint graphic layer is visible
     * or not.
     */
    public boolean isConstraintLayerVisible() {
        return constraintGraphicLayer != null &&
            constraintGraphicLayer.isVisible();
    }
    
    /**
     * Returns whether the default constraint graphic layer is visible
     * or not.
     */
    public boolean isDefaultConstraintLayerVisible() {
        return constraintGraphicLayer != null &&
            constraintGraphicLayer.isVisible();
    }
    
    /**
     * Sets whether the default constraint graphic layer should be visible.
     */
    public void setConstraintLayerVisible(boolean visible) {
        if(constraintGraphicLayer == null) {
            return;
        }
        getManager().setVisible(constraintGraphicLayer.getIndex(), visible, true);
    }
    
    /**
     * Sets whether the default constraint graphic layer should be visible.
     */
    public void setDefaultConstraintLayerVisible(boolean visible) {
        if(constraintGraphicLayer == null) {
            return;
        }
        getManager().setVisible(constraintGraphicLayer.getIndex(), visible, true);
    }
    
    /**
     * Returns whether the time indicator layer is visible or not.
     */
    public boolean isTimeIndicatorLayerVisible() {
        return timeIndicatorLayer != null &&
            timeIndicatorLayer.isVisible();
    }
    
    /**
     * Sets whether the time indicator layer should be visible.
     */
    public void setTimeIndicatorLayerVisible(boolean visible) {
        if(timeIndicatorLayer == null) {
            return;
        }
        getManager().setVisible(
            timeIndicatorLayer.getIndex(),visible, true);
    }
    
    // Predefined layer convenient accessors.
    
    final IlvActivityGraphicLayer getActivityGraphicLayer() {
        return activityGraphicLayer;
    }
    
    final IlvConstraintGraphicLayer getConstraintGraphicLayer() {
        return constraintGraphicLayer;
    }
    
    final IlvConstraintGraphicLayer getDefaultConstraintGraphicLayer() {
        return constraintGraphicLayer;
    }
    
    final IlvTimeIndicatorLayer getTimeIndicatorLayer() {
        return timeIndicatorLayer;
    }
    
    /**
     * Returns the constraint graphic layer adapter.
     */
    final IlvConstraintGraphicLayerExpandableAdapter getConstraintGraphicLayerAdapter () {
        return constraintGraphicLayerAdapter;
    }
    
    // Row type 0 displays one activity per row; other row types use a
    // schedule adapter with a logistic layout.
    private void installAdapters(IlvGanttConfiguration gmgr) {
        // Row type 0 gets an adapter for expandable rows plus constraint display. Other row types
        // get a schedule adapter and a logistic layout, and no constraint adapter.
        if(gmgr.getRowType() == 0) {
            activityGraphicLayerAdapter = new IlvActivityGraphicLayerExpandableAdapter(
                this,activityGraphicLayer);
            constraintGraphicLayerAdapter =
                new IlvConstraintGraphicLayerExpandableAdapter(this);
        }
        else {
            activityGraphicLayerAdapter = new IlvActivityGraphicLayerScheduleAdapter(
                this,activityGraphicLayer);
            // The returned layout is not used.
            activityGraphicLayer.getActivityLayout();
            IlvActivityLogisticLayout newLayout = new IlvActivityLogisticLayout(
                2, 2.0F, 2.0F);
            activityGraphicLayer.setActivityLayout(newLayout);
        }
    }

    private void registerConfiguration(IlvGanttConfiguration cfg) {
        cfg.addActivityListener(milestoneListener);
        cfg.addGanttModelListener(modelListener);
        modelBatchListener.register(cfg.getGanttModel());
        if (modelActivityListener != null) {
            modelActivityListener.register(cfg.getGanttModel());
        }
    }

    private void unregisterConfiguration(IlvGanttConfiguration cfg) {
        if (modelActivityListener != null) {
            modelActivityListener.unregister(cfg.getGanttModel());
        }
        modelBatchListener.unregister(cfg.getGanttModel());
        cfg.removeGanttModelListener(modelListener);
        cfg.removeListener(milestoneListener);
    }
    /**
     * Private.
     */
    public void setExpandableGanttConfigurationImpl (
        IlvGanttConfiguration cfg) {
        // The old configuration is detached, and both adapters dropped, before the new one is
        // installed, so no listener stays on two models.
        if (this.ganttConfiguration != null) {
            unregisterConfiguration(this.ganttConfiguration);
            if (constraintGraphicLayerAdapter != null) {
                constraintGraphicLayerAdapter.
                    setExpandableGanttConfigurationImpl(null);
                constraintGraphicLayerAdapter = null;
            }
            if (activityGraphicLayerAdapter != null) {
                activityGraphicLayerAdapter.
                    setExpandableGanttConfigurationImpl(null);
                activityGraphicLayerAdapter = null;
            }
        }
        this.ganttConfiguration = cfg;
        if (this.ganttConfiguration != null) {
            // The row height is taken from the configuration before the adapters build rows.
            setRowHeight(cfg.getRowHeight());
            installAdapters(cfg);
            // Adapters are created before the listeners are registered, and they are bound to the
            // configuration only after that.
            registerConfiguration(cfg);
            if(constraintGraphicLayerAdapter != null) {
                constraintGraphicLayerAdapter.
                    setExpandableGanttConfigurationImpl(this.ganttConfiguration);
            }
            if(activityGraphicLayerAdapter != null) {
                activityGraphicLayerAdapter.
                    setExpandableGanttConfigurationImpl(this.ganttConfiguration);
            }
        }
    }
 
    public void ganttModelChanged(GanttModelChangedEvent e) {
        if(! e.isChangedEvent()) {
            return;
        }
        if(constraintGraphicLayerAdapter != null) {
            constraintGraphicLayerAdapter.ganttModelChanged(e);
        }
        if(activityGraphicLayerAdapter != null) {
            activityGraphicLayerAdapter.ganttModelChanged(e);
        }
        repaint();
    }

    /**
     * Validates the row heights of all rows.
     */
    public void validateRowHeights() {
        Iterator<?> it = ganttRowIterator();
        while(it.hasNext()){
            ((IlvGanttRow)it.next()).h();
        }
    }
    
    public void rowsInserted(RowsInsertedEvent e) {
        if(activityGraphicLayerAdapter != null) {
            activityGraphicLayerAdapter.rowsInserted(e);
        }
    }
    
    public void rowsRemoved(RowsRemovedEvent e) {
        if(activityGraphicLayerAdapter != null) {
            activityGraphicLayerAdapter.rowsRemoved(e);
        }
    }
    
    public void rowMoved(RowMovedEvent e) {
        if(activityGraphicLayerAdapter != null) {
            activityGraphicLayerAdapter.rowMoved(e);
        }
    }
    
    public void rowExpanded(RowExpandedEvent e) {
        if(activityGraphicLayerAdapter != null) {
            activityGraphicLayerAdapter.rowExpanded(e);
        }
    }
    
    public void rowCollapsed(RowCollapsedEvent e) {
        if(activityGraphicLayerAdapter != null) {
            activityGraphicLayerAdapter.rowCollapsed(e);
        }
    }
    
    public void rowHeightChanged(RowHeightChangedEvent e) {
        if(activityGraphicLayerAdapter != null) {
            activityGraphicLayerAdapter.rowHeightChanged(e);
        }
    }
    
    public void rootRowVisibilityChanged(RootRowVisibilityChangedEvent e) {
        if(activityGraphicLayerAdapter != null) {
            activityGraphicLayerAdapter.rootRowVisibilityChanged(e);
        }
    }

    /**
     * Returns the number of <code>IlvGanttRow</code> objects of this sheet.
     */
    public int getGanttRowCount() {
        return activityGraphicLayer.b();
    }

    /**
     * Returns an iterator that you can use to visit all <code>IlvGanttRow</code>
     * objects.
     */
    public Iterator<IlvGanttRow> ganttRowIterator() {
        return activityGraphicLayer.c();
    }
    
    
    /**
     * Returns the number of visible <code>IlvGanttRow</code>
     * objects.
     */
    public int getVisibleGanttRowCount() {
        if(activityGraphicLayer == null) {
            return 0;
        }
        return activityGraphicLayer.getVisibleGanttRowCount();
    }

    /**
     * Returns the <code>IlvGanttRow</code> object displayed at the
     * specified position.
     */
    public IlvGanttRow getVisibleGanttRowAt(int index) {
        return activityGraphicLayer.getVisibleGanttRowAt(index);
    }

    /**
     * Returns the position of a <code>IlvGanttRow</code> among the
     * visible rows of this <code>IlvGanttSheet</code>.
     */
    public int getVisibleGanttRowIndex(IlvGanttRow row) {
        return activityGraphicLayer.getVisibleGanttRowIndex(row);
    }
    
    /**
     * Returns the <code>IlvGanttRow</code> object which represents
     * the specified <code>IlvHierarchyNode</code>.
     */
    public IlvGanttRow getGanttRowByIdentifier(IlvHierarchyNode identifier) {
        return activityGraphicLayer.getGanttRowByIdentifier(identifier);
    }

    public IlvGanttRow ganttRowFromPosition(int y) {
        // A view y is converted to manager coordinates before the row is looked up, so vertical
        // scrolling is taken into account.
        IlvPoint p = new IlvPoint(0, (float)y);
        getTransformer().inverse(p);
        return activityGraphicLayer.a(p.y);
    }

    /**
     * Returns the time represented by the specified X coordinate.
     * The <code>IlvTimeConverter</code> associated with this
     * <code>IlvGanttSheet</code> will be called to perform the conversion.
     * @param position A x-position in the Gantt sheet, taking the current
     * scrolling position into account.
     * @see #getTimeConverter()
     */
    public Date getTime(int position) {
        return IlvTimeScrollUtil.getTime(position, getTimeConverter(), 
                                        getTransformer());
    }
    
    /**
     * Returns the X coordinate of the given time.
     * The <code>IlvTimeConverter</code> associated with this
     * <code>IlvGanttSheet</code> will be called to perform the conversion.
     * @param time The time for which to get the position.
     * @return The coordinates of the time at the current scrolling position.
     * @see #getTimeConverter()
     */
    public long getPosition(Date time) {
        return IlvTimeScrollUtil.getPosition(time, getTimeConverter(),
                                            getTransformer());
    }

    static private IlvPoint toIlvPoint(Point2D p) {
        if(p instanceof IlvPoint) {
            return (IlvPoint) p;
        }
        // Other Point2D types are narrowed to float coordinates.
        return new IlvPoint((float) p.getX(), (float) p.getY());
    }

    static private IlvRect toIlvRect(Rectangle2D r) {
        // The cast through Object is needed because the compiler does not treat IlvRect as a
        // Rectangle2D type. Matching instances are reused as they are, not copied.
        if((Object) r instanceof IlvRect) {
            return (IlvRect) (Object) r;
        }
        return new IlvRect((float) r.getX(), (float) r.getY(),
                           (float) r.getWidth(), (float) r.getHeight());
    }

    /**
     * Returns the <code>IlvGraphic</code> object displayed at the
     * specified point, independent of the layer in which it is displayed.
     * @param p A point in view coordinates.
     * @return <code>null</code> if no object is displayed at
     * the given location or the <code>IlvGraphic</code> object located
     * at the given point.
     */
    public IlvGraphic getGraphic(Point2D p) {
        return getManager().getObject(toIlvPoint(p), this);
    }

    /**
     * Returns a list containing all objects displayed inside the specified
     * rectangular area, given in view coordinates.
     */
    public Collection<IlvGraphic> getGraphicsInside(Rectangle2D bbox) {
        IlvManager manager = getManager();
        ArrayList<IlvGraphic> list = new ArrayList<IlvGraphic>();
        manager.mapInside(new IlvApplyObject() {
                public void apply(IlvGraphic obj, Object arg){
                    @SuppressWarnings("unchecked")
                    List<IlvGraphic> l = (List<IlvGraphic>) arg;
                    l.add(obj);
                }
            },
            list,
            toIlvRect(bbox),
            getTransformer()
        );
        return list;
    }

    /**
     * Returns a list containing all objects that intersect with the specified
     * rectangular area, given in view coordinates.
     */
    public Collection<IlvGraphic> getGraphicsIntersects(Rectangle2D bbox) {
        IlvManager manager = getManager();
        ArrayList<IlvGraphic> list = new ArrayList<IlvGraphic>();
        manager.mapIntersects(new IlvApplyObject() {
                public void apply(IlvGraphic obj, Object arg){
                    @SuppressWarnings("unchecked")
                    List<IlvGraphic> l = (List<IlvGraphic>) arg;
                    l.add(obj);
                }
            },
            list,
            toIlvRect(bbox),
            getTransformer()
        );
        return list;
    }

    /**
     * Returns an iterator that visits all <code>IlvActivityGraphic</code>
     * objects in this <code>IlvGanttSheet</code>.
     */
    public Iterator<IlvActivityGraphic> activityGraphicsIterator() {
        return activityGraphicLayer.activityGraphicsIterator();
    }

    /**
     * Returns an iterator that visits all <code>IlvActivityGraphic</code>
     * objects in this <code>IlvGanttSheet</code> that represent
     * a specified activity.
     */
    public Iterator<IlvActivityGraphic> activityGraphicsIterator(
        IlvActivity activity) {
        return activityGraphicLayer.activityGraphicsIterator(activity);
    }
    
    /**
     * Returns all <code>IlvActivityGraphic</code> objects in this
     * <code>IlvGanttSheet</code>.
     */
    public Collection<IlvActivityGraphic> getActivityGraphics()
    {
        return activityGraphicLayer.getActivityGraphics();
    }
    
    private IlvActivityGraphic[] getActivityGraphicsArray(IlvActivity activity) {
        List<?> l = activityGraphicLayer.getActivityGraphics(activity);
        // Returns null rather than an empty array when the activity has no graphic.
        if(l.isEmpty()) {
            return null;
        }
        IlvActivityGraphic[] array = new IlvActivityGraphic[l.size()];
        l.toArray(array);
        return array;
    }
    
    /**
     * Returns an <code>IlvActivityGraphic</code> which represents
     * the given activity.
     */
    public IlvActivityGraphic getActivityGraphic(IlvActivity activity) {
        return activityGraphicLayer.getActivityGraphic(activity);
    }
    
    /**
     * Sets a new renderer on all <code>IlvActivityGraphic</code> objects
     * associated with the specified activity.
     * @param activity The activity to query.
     * @param newRenderer The new activity renderer for this activity.
     */
    public void setActivityRenderer(IlvActivity activity,
                                    IlvActivityRenderer newRenderer)
    {
        for(Iterator<?> iter = activityGraphicsIterator(activity); iter.hasNext();) {
            ((IlvActivityGraphic) iter.next()).setActivityRenderer(newRenderer);
        }
        
    } 
    
    /**
     * Returns the <code>IlvReservationGraphic</code> which represents
     * the given reservation.
     */
    public IlvReservationGraphic getReservationGraphic(IlvReservation reservation) {
        return activityGraphicLayer.getReservationGraphic(reservation);
    }
    
    /**
     * Sets a new renderer on the graphic which represents 
     * the given reservation.
     * @param reservation The reservation to query.
     * @param newRenderer The new activity renderer for this reservation graphic.
     */
    public void setReservationRenderer(IlvReservation reservation, IlvActivityRenderer newRenderer)
    {
        IlvActivityGraphic g = getReservationGraphic(reservation);
        if (g != null) {
            g.setActivityRenderer(newRenderer);
        }
    }
    
    /**
     * Returns <code>true</code> if activities can be represented
     * by several <code>IlvActivityGraphic</code>.
     * @see #setMultipleRowActivityGraphicsEnabled
     */
    public boolean isMultipleRowActivityGraphicsEnabled() {
        return getActivityGraphicLayer().e();
    }
    
    /**
     * Sets whether activities can be represented by several
     * <code>IlvActivityGraphic</code> objects.
     * @see #isMultipleRowActivityGraphicsEnabled
     */
    public void setMultipleRowActivityGraphicsEnabled(boolean b) {
        getActivityGraphicLayer().a(b);
    }

    boolean isTransformerSynchronized() {
        return transformerSynchronized;
    }
        
    /**
     * Refreshes all activity graphics.
     */
    void refreshActivityGraphics() {
        getActivityGraphicLayer().g();
    }

    /**
     * Returns an iterator that visits all <code>IlvConstraintGraphic</code>
     * objects in all constraint graphic layers.
     */
    public Iterator<IlvConstraintGraphic> constraintGraphicsIterator() {
        // The fast path applies when the default layer is the only tracked constraint layer.
        // Otherwise the graphics of all layers are merged into a new list.
        if (constraintGraphicLayers.size() == 1 && constraintGraphicLayer != null) {
            return constraintGraphicLayer.constraintGraphicsIterator();
        }
        else {
            return getConstraintGraphics().iterator();
        }
    }

    /**
     * Returns all <code>IlvConstraintGraphic</code>
     * objects stored in all <code>IlvConstraintGraphicLayer</code>s.
     */
    public Collection<IlvConstraintGraphic> getConstraintGraphics() {
        if (constraintGraphicLayers.size() == 1 && constraintGraphicLayer != null) {
            return constraintGraphicLayer.getConstraintGraphics();
        }
        else {
            List<IlvConstraintGraphic> l = 
                new ArrayList<IlvConstraintGraphic>(37);
            for (IlvConstraintGraphicLayer layer : constraintGraphicLayers)
                l.addAll(layer.getConstraintGraphics());
            return l;
        }
    }

    /**
     * Returns the first <code>IlvConstraintGraphic</code> object which
     * represents the given constraint.
     * Note that two <code>IlvConstraintGraphic</code> objects can represent
     * the same constraint.
     * @param constraint The constraint to query.
     * @return <code>null</code> if none is displayed;
     * one of them otherwise, the default constraint graphic layer being
     * searched first.
     */
    public IlvConstraintGraphic getConstraintGraphic(IlvConstraint constraint) {
        IlvConstraintGraphic g = null;
        if (constraintGraphicLayer != null) {
            g = constraintGraphicLayer.getConstraintGraphic(constraint);
            if (g != null)
                return g;
        }
        // The default layer was already searched above, so it is skipped here. Set order decides
        // which of the other layers is searched first.
        Iterator<IlvConstraintGraphicLayer> iter =
            constraintGraphicLayers.iterator();
        while(g == null && iter.hasNext()) {
            IlvConstraintGraphicLayer l = iter.next();
            if(l != constraintGraphicLayer) {
                g = l.getConstraintGraphic(constraint);
            }
        }
        return g;
    }
    
    /**
     * Replaces the given <code>IlvConstraintGraphic</code> with a new
     * one.
     * @param oldGraphic The constraint graphic object to be replaced.
     * @param newGraphic The constraint graphic object to replace the previous one.
     * @param update If <code>true</code>, the area associated with the graphic objects 
     * are updated.
     */
    public void replaceConstraintGraphic(IlvConstraintGraphic oldGraphic,
                                         IlvConstraintGraphic newGraphic, 
                                         boolean update) {
        newGraphic.setConstraint(oldGraphic.getConstraint());
        getManager().replaceObject(oldGraphic, newGraphic, update);
    }
    
    /**
     * Returns the <code>IlvTimeConverter</code> object that converts times
     * to the coordinates used on this chart.
     */
    public IlvTimeConverter getTimeConverter() {
        return activityGraphicLayer.getTimeConverter();
    }

    /**
     * Replaces the <code>IlvTimeConverter</code> object that is used to
     * convert the times of activities to display coordinates, and fires
     * a {@link #TIME_CONVERTER_PROPERTY} property change.
     */
    public void setTimeConverter(IlvTimeConverter converter) {
        IlvTimeConverter otc = getTimeConverter();
        // Before layout there is nothing to redraw, so the redraw session and the transformer
        // refresh are skipped. The converter is still replaced and the property event is still
        // fired.
        final boolean valid = isValid();
        try {
            if(valid) {
                beginRedrawSession(true);
            }
            getActivityGraphicLayer().setTimeConverter(converter);
        } finally {
            // The finally block closes the redraw session even if the layer rejects the converter.
            if (valid) {
                refreshTransformer(false);
                endRedrawSession();
            }
        }
        firePropertyChange(TIME_CONVERTER_PROPERTY, otc, converter);
    }


    /**
     * Returns the activity layout that is used to arrange
     * various activities.
     */
    public IlvActivityLayout getActivityLayout() {
        return activityGraphicLayer.getActivityLayout();
    }
    
    /**
     * Sets the activity layout.
     * You cannot change the activity layout in Gantt charts.
     * @exception IllegalArgumentException If the configuration's row type
     * is 0 (Gantt chart rows).
     */
    public void setActivityLayout(IlvActivityLayout activityLayout) {
        IlvGanttConfiguration cfg = getGanttConfiguration();
        if (cfg == null) {
            return;
        }
        if(cfg.getRowType() == 0) {
            // Cannot change activity layout in row mode
            throw new IllegalArgumentException(
                "Can not change the activity layout of a Gantt chart.");
        }
        if (getActivityLayout() == activityLayout) {
            return;
        }
        getActivityGraphicLayer().setActivityLayout(activityLayout);
    }
    
    /**
     * Returns the object which draws horizontal lines representing
     * the start and end of rows.
     */
    public IlvGanttGridRenderer getHorizontalGrid()
    {
        return horizontalGridLayer.getGrid();
    }
    
    /**
     * Replaces the object which draws horizontal lines in the diagram.
     */
    public void setHorizontalGrid (IlvGanttGridRenderer grid)
    {
        horizontalGridLayer.setGrid(grid);
        repaint();
    }

    /**
     * Gets the object which draws vertical lines in the diagram.
     */
    public IlvGanttGridRenderer getVerticalGrid() {
        return verticalGridLayer.getGrid();
    }

    /**
     * Replaces the object which draws vertical lines in the diagram.
     */
    public void setVerticalGrid(IlvGanttGridRenderer grid)
    {
        verticalGridLayer.setGrid(grid);
        repaint();
    }

    /**
     * Returns the height at which rows are drawn.
     */
    public int getRowHeight() {
        return getActivityGraphicLayer().getRowHeight();
    }
    
    /**
     * Sets the height at which rows are drawn.
     */
    public void setRowHeight(int rh) {
        getActivityGraphicLayer().setRowHeight(rh);
    }

    /**
     * Adds a time indicator to this sheet.
     */
    public void addTimeIndicator(IlvTimeIndicator callout) {
        getTimeIndicatorLayer().addTimeIndicator(callout);
        // This requires a configuration; without one it throws NullPointerException, after the
        // indicator has already been added to the layer.
        getGanttConfiguration().addVerticalScrollListener(callout);
    }

    /**
     * Removes a time indicator from this sheet.
     */
    public void removeTimeIndicator(IlvTimeIndicator callout) {
        getGanttConfiguration().removeVerticalScrollListener(callout);
        getTimeIndicatorLayer().removeTimeIndicator(callout);
    }
    
    /**
     * Returns an iterator that visits all time indicator graphics managed
     * by this Gantt chart.
     * @see IlvTimeIndicatorLayer
     */
    public Iterator<IlvTimeIndicator> timeIndicatorsIterator() {
        if(timeIndicatorLayer == null) {
            return IlvCollections.emptyIterator();
        }
        return timeIndicatorLayer.timeIndicatorsIterator();
    }
    
    /**
     * Returns all time indicator graphics managed
     * by this Gantt chart.
     */
    public Collection<IlvTimeIndicator> getTimeIndicators() {
        if(timeIndicatorLayer == null) {
            return new ArrayList<IlvTimeIndicator>(0);
        }
        return timeIndicatorLayer.getTimeIndicators();
    }
    
    /**
     * Returns a time indicator which graphically represents
     * the specified time.
     * Note that different indicators can exist for
     * the same time.
     */
    public IlvTimeIndicator
        getTimeIndicator(Date time) {
        if(timeIndicatorLayer == null) {
            return null;
        }
        return timeIndicatorLayer.getTimeIndicator(time);
    }
    
    /**
     * Replaces the <code>IlvTimeIndicator</code> object with a new
     * one.
     * @param oldGraphic The time indicator object to be replaced.
     * @param newGraphic The new time indicator object.
     * @param update If <code>true</code>, the area associated with the old
     * and new graphic objects are updated.
     */
    public void replaceTimeIndicator(IlvTimeIndicator oldGraphic,
                                     IlvTimeIndicator newGraphic, 
                                     boolean update) {
        newGraphic.setTime(oldGraphic.getTime());
        getManager().replaceObject(oldGraphic, newGraphic, update);
    }

    private void applyVisibleInterval(Date start, IlvDuration duration) {
        // The requested interval is first trimmed to the minimum and maximum times and to the
        // minimum duration. Everything after this works on the trimmed values.
        IlvTimeInterval interval =
            IlvTimeScrollUtil.trimInterval(this, start, duration);

        start = interval.getStart();
        duration = interval.getDuration();

        // If the interval duration changed, recompute the transformer
        // and fire the change events.
        if (!duration.equals(visibleDuration)) {
            // A duration change always refreshes the transformer scale. The start-time event is
            // fired as adjusting, ahead of the duration event, only when the start also changed.
            if (!start.equals(visibleTime)) {
                visibleTime = start;
                visibleDuration = duration;
                if(isValid()) {
                    refreshTransformer(true);
                } else {
                    // While the component is not valid (not yet laid out), the transformer is only
                    // marked as stale. paint then synchronizes it on the next draw.
                    transformerSynchronized = false;
                }
                fireVisibleTimeChanged(true);
                fireVisibleDurationChanged();
            } else {
                visibleDuration = duration;
                if(isValid()) {
                    Insets insets = getInsets();
                    // lastWidth is recorded so that the next paint does not treat the current
                    // width as a resize and recompute the duration again.
                    lastWidth = getSize().width - insets.left - insets.right;
                    refreshTransformer(true);
                } else {
                    transformerSynchronized = false;
                }
                fireVisibleDurationChanged();
            }
        }
        // If the interval duration has not changed, just set the time
        // and fire the time changed event.
        // With a linear time converter, the transformer is only shifted.
        else if (!start.equals(visibleTime)) {
            visibleTime = start;
            if(isValid()) {
                // A nonlinear converter can change the scale along the time axis, so the whole
                // transformer is rebuilt. A linear one needs only a shift of the origin.
                if(! getTimeConverter().isLinear()) {
                    refreshTransformer(true);
                } else {
                    IlvTransformer t = getTransformer();
                    double oldX0 = t.getx0();
                    updateTransformerOrigin(t);
                    // The shift is applied through translateQuietly so that transformerChanged
                    // does not recompute the visible time that was just set.
                    translateQuietly((float) (t.getx0() - oldX0), 0, true);
                }
            } else {
                transformerSynchronized = false;
            }
            fireVisibleTimeChanged(false);
        }
    }

    public Date getMinVisibleTime() {
        return minVisibleTime;
    }

    public void setMinVisibleTime(Date time) {
        logger.log(Level.FINER, "ENTRY {0}", time);
        if(time == null) {
            if(minVisibleTime == null) {
                logger.log(Level.FINER, "RETURN");
                return;
            }
        }
        else {
            if(time.equals(minVisibleTime)) {
                logger.log(Level.FINER, "RETURN");
                return;
            }
            if (maxVisibleTime != null) {
                // The minimum may equal the maximum, but may not be later than it.
                if (time.after(maxVisibleTime)) {
                    throw new IllegalArgumentException("The minimum time must be before the maximum time.");
                }
            }
        }
        minVisibleTime = time;
        fireMinVisibleTimeChanged();
        // If the current visible interval is now outside the
        // scrollable interval, adjust it
        applyVisibleInterval(getVisibleTime(), getVisibleDuration());
        logger.log(Level.FINER, "RETURN");
    }

    public Date getMaxVisibleTime() {
        return maxVisibleTime;
    }

    public void setMaxVisibleTime(Date time) {
        logger.log(Level.FINER, "ENTRY {0}", time);
        if(time == null) {
            if(maxVisibleTime == null) {
                logger.log(Level.FINER, "RETURN");
                return;
            }
        }
        else {
            if(time.equals(maxVisibleTime)) {
                logger.log(Level.FINER, "RETURN");
                return;
            }
            if (minVisibleTime != null) {
                if (time.before(minVisibleTime)) {
                    throw new IllegalArgumentException("The maximum time must be after the minimum time.");
                }
            }
        }
        maxVisibleTime = time;
        fireMaxVisibleTimeChanged();
        // If the current visible interval is now outside the
        // scrollable interval, adjust it
        applyVisibleInterval(getVisibleTime(), getVisibleDuration());
        logger.log(Level.FINER, "RETURN");
    }

    public IlvDuration getMinVisibleDuration() {
        return minVisibleDuration;
    }

    public void setMinVisibleDuration(IlvDuration duration) {
        logger.log(Level.FINER, "ENTRY {0}", duration);
        if (duration == null)
            throw new IllegalArgumentException("Duration cannot be null");
        if(duration.equals(minVisibleDuration)) {
            logger.log(Level.FINER, "RETURN");
            return;
        }
        minVisibleDuration = duration;
        fireMinVisibleDurationChanged();
        // If the current visible interval is now outside the
        // scrollable interval, adjust it
        applyVisibleInterval(getVisibleTime(), getVisibleDuration());
        logger.log(Level.FINER, "RETURN");
    }
    
    public Date getVisibleTime() {
        return visibleTime;
    }
    
    public void setVisibleTime(Date time) {
        logger.log(Level.FINER, "ENTRY {0}", time);
        if(time == null) {
            throw new IllegalArgumentException("visible time cannot be null");
        }
        if(time.equals(visibleTime)) {
            logger.log(Level.FINER, "RETURN");
            return;
        }
        applyVisibleInterval(time, getVisibleDuration());
        logger.log(Level.FINER, "RETURN");
    }
    
    public IlvDuration getVisibleDuration() {
        return visibleDuration;
    }
    
    public void setVisibleDuration(IlvDuration duration) {
        logger.log(Level.FINER, "ENTRY {0}", duration);
        if(duration == null) {
            throw new IllegalArgumentException("visible duration cannot be null");
        }
        if(duration.equals(visibleDuration)) {
            logger.log(Level.FINER, "RETURN");
            return;
        }
        // If trimming against the limits would leave the duration unchanged, nothing is applied
        // and no event is fired.
        IlvTimeInterval interval = IlvTimeScrollUtil.trimInterval(
            this, getVisibleTime(), duration);
        IlvDuration trimmedDuration = interval.getDuration();
        if(visibleDuration.equals(trimmedDuration)) {
            logger.log(Level.FINER, "RETURN");
            return;
        }
        applyVisibleInterval(getVisibleTime(), duration);
        logger.log(Level.FINER, "RETURN");
    }

    public IlvTimeInterval getVisibleInterval() {
        return new IlvTimeInterval(visibleTime, visibleDuration);
    }

    public void setVisibleInterval(Date time, IlvDuration duration) {
        logger.log(Level.FINER, "ENTRY {0} {1}",new Object[]{time,duration});
        if(time == null || duration == null) {
            throw new IllegalArgumentException(
                "visible time or duration cannot be null");
        }
        applyVisibleInterval(time, duration);
        logger.log(Level.FINER, "RETURN");
    }
    
    /**
     * Adds a scroll listener to this Gantt panel.
     */
    public void addTimeScrollListener(TimeScrollListener l) {
        timeScrollListeners.addListener(l);
    }
    
    /**
     * Removes a scroll listener from this Gantt panel.
     */
    public void removeTimeScrollListener(TimeScrollListener l) {
        timeScrollListeners.removeListener(l);
    }

    private void fireMinVisibleTimeChanged() {
        TimeChangedEvent evt = new TimeChangedEvent(this, getMinVisibleTime());
        logger.log(Level.FINEST, "Fire {0}", evt);
        for(Iterator<?> iter = timeScrollListeners.getListeners(); iter.hasNext();) {
            ((TimeScrollListener) iter.next()).minVisibleTimeChanged(evt);
        }
    }

    private void fireMaxVisibleTimeChanged() {
        TimeChangedEvent evt = new TimeChangedEvent(this, getMaxVisibleTime());
        logger.log(Level.FINEST, "Fire {0}", evt);
        for(Iterator<?> iter = timeScrollListeners.getListeners(); iter.hasNext();) {
            ((TimeScrollListener) iter.next()).maxVisibleTimeChanged(evt);
        }
    }

    private void fireMinVisibleDurationChanged() {
        VisibleDurationChangedEvent evt =
            new VisibleDurationChangedEvent(this, getMinVisibleDuration());
        logger.log(Level.FINEST, "Fire {0}", evt);
        for(Iterator<?> iter = timeScrollListeners.getListeners(); iter.hasNext();) {
            TimeScrollListener l = (TimeScrollListener) iter.next();
            if (l instanceof TimeScrollListener2) {
                ((TimeScrollListener2) l).minVisibleDurationChanged(evt);
            }
        }
    }

    /**
     * This method sends an <code>VisibleTimeChangedEvent</code>to all
     * <code>TimeScrollListener</code> objects.
     * To be overridden by subclasses if needed.
     * @param     adjusting   To indicate if the time is still changing.
     */
    protected void fireVisibleTimeChanged(boolean adjusting) {
        VisibleTimeChangedEvent evt =
            new VisibleTimeChangedEvent(this, visibleTime, adjusting);
        logger.log(Level.FINEST, "Fire {0}", evt);
        for(Iterator<?> iter = timeScrollListeners.getListeners(); iter.hasNext();) {
            ((TimeScrollListener) iter.next()).visibleTimeChanged(evt);
        }
    }
    
    /**
     * This method sends an <code>VisibleDurationChangedEvent</code> to all
     * <code>TimeScrollListener</code> objects.
     * @param     adjusting   To indicate if the duration is still changing.
     */
    private void fireVisibleDurationChanged(boolean adjusting) {
        VisibleDurationChangedEvent evt =
            new VisibleDurationChangedEvent(this, visibleDuration, adjusting);
        logger.log(Level.FINEST, "Fire {0}", evt);
        for(Iterator<?> iter = timeScrollListeners.getListeners(); iter.hasNext();) {
            ((TimeScrollListener) iter.next()).visibleDurationChanged(evt);
        }
    }

    /**
     * This method sends an <code>VisibleDurationChangedEvent</code> to all
     * <code>TimeScrollListener</code> objects.
     * To be overridden by subclasses if needed.
     */
    protected void fireVisibleDurationChanged() {
        fireVisibleDurationChanged(false);
    }

    private void initStartDate(Iterator<?> it) {
        if(! lazyDate.isFrozen()) {
            Date time = null;
            // Find the latest start time
            while(it.hasNext()) {
                IlvActivity a = (IlvActivity)it.next();
                Date t = a.getStartTime();
                // Keeps the latest start time among the visited activities, not the earliest.
                if (time == null || time.compareTo(t) < 0) {
                    time = t;
                }
            }
            // With no activities there is nothing to base a date on, so the listener stays
            // registered and a later insertion can still set the start date.
            if(time == null) {
                return;
            }
            long ms = time.getTime();
            // Truncate to the beginning of the day (in UTC)
            ms = (ms / 86400000L) * 86400000L;
            if (ms > time.getTime())
                ms -= 86400000L;
            Date d = new Date(ms);
            lazyDate.setValue(d);
        }
        // The start date is set only once: after the first successful initialization the activity
        // listener is dropped and the field nulled. Later insertions no longer move the lazy date,
        // and every other use of the listener checks for null.
        if (modelActivityListener != null) {
            modelActivityListener.unregister(getGanttModel());
            modelActivityListener = null;
        }
    }

    private void beginModelBatch() {
        beginRedrawSession(false);
        getManager().setContentsAdjusting(true);
    }

    private void endModelBatch() {
        // Pending activities are processed before the redraw session closes, so the start date is
        // set before anything is drawn.
        if (pendingActivities != null) {
            initStartDate(pendingActivities.iterator());
            pendingActivities = null;
        }
        getManager().setContentsAdjusting(false);
        endRedrawSession();
    }

    /**
     * Private.
     */
    public void beginRedrawSession(boolean full) {
        ((Grapher) getManager()).initReDraws(full);
    }

    /**
     * Private.
     */
    public void endRedrawSession() {
        ((Grapher) getManager()).reDrawViews();
    }

    /**
     * Redraws this <code>IlvGanttSheet</code>.
     * Before painting, the transformer is synchronized with the visible
     * interval, or adjusted if the width of the sheet has changed.
     */
    public void paint(Graphics g) {
        logger.log(Level.FINER, "ENTRY transformerSynchronized={0}",
                   transformerSynchronized);
        Insets insets = getInsets();
        int width = getSize().width - insets.left - insets.right;
        // A zero or negative content width, as before layout, leaves lastWidth unchanged, so the
        // first real width is seen as a change.
        if(width > 0) {
            boolean widthChanged = width != lastWidth;
            if(widthChanged) {
                logger.log(Level.FINEST,
                           "Width changed {0} to {1}", new Object[]{
                    lastWidth,width});
            }
            lastWidth = width;
            // The first paint with a positive width synchronizes the transformer with the visible
            // interval. Later paints react only to width changes.
            if(! transformerSynchronized) {
                transformerSynchronized = true;
                refreshTransformer(false);
            }
            else if(widthChanged) {
                widthChanged(width);
            }
        }
        super.paint(g);
        logger.log(Level.FINER, "RETURN");
    }
   
    /**
     * Prints a part of this Gantt panel to the specified graphics object.
     *
     * @param g the graphics object used to draw the Gantt chart
     * @param l the area of the Gantt Panel to print
     * @param t the transformer to use for printing.
     */
    public void print(Graphics g, IlvRect l, IlvTransformer t) {
        print(g, l, t, false, false);
    }
    
    
    /**
     * Prints a part of this widget to the specified graphics object.
     * @param g the graphics object used to draw the Gantt chart
     * @param rect the area to print, in view coordinates.
     * @param modelRect the transformer to use for printing.
     */
    public void print(Graphics g,
                      Rectangle rect,
                      IlvTransformer modelRect) {
        print(g, rect, modelRect, false);
    }

    /**
     * Prints a part of this widget to the specified graphics object.
     * The graphics is clipped to the given area while printing.
     * @param g the graphics object used to draw the Gantt chart
     * @param rect the area to print, in view coordinates.
     * @param modelRect the transformer to use for printing.
     * @param confined A boolean value indicating whether the reDraw method
     * of the <code>IlvManagerView</code> should be confined to the region passed
     * as the first argument.
     */
    public void print(Graphics g, Rectangle rect,
                      IlvTransformer modelRect, 
                      boolean confined) {
        IlvRect l = new IlvRect(rect.x, rect.y, rect.width, rect.height);
        if(modelRect != null) {
            modelRect.inverse(l);
        }
        Shape clip = g.getClip();
        g.clipRect(rect.x, rect.y, rect.width, rect.height);
        print(g, l, modelRect, confined, true);
        g.setClip(clip);
    }
    
    /**
     * Indicates that in case of a resize of the Gantt Sheet, the transformer
     * zoom factor should remain the same and the visible duration will
     * vary.
     * By default this property is set to <i>true</i>.
     * @see #setConstantZoomFactorOnWidthChange
     */
    public boolean isConstantZoomFactorOnWidthChange() {
        return constantZoomFactorOnWidthChange;
    }
    /**
     * Sets whether zoom factor should be kept constant when modifying the
     * width. 
     * @see #isConstantZoomFactorOnWidthChange
     */
    public void setConstantZoomFactorOnWidthChange(boolean newValue) {
        constantZoomFactorOnWidthChange = newValue;
    }

    protected void widthChanged(int w) {
        logger.log(Level.FINER, "ENTRY {0}, transformerSynchronized={1}",
                   new Object[]{w,transformerSynchronized});
        if(w <= 0) {
            logger.log(Level.FINER, "RETURN");
            return;
        }
        if(transformerSynchronized) {
            boolean durationChanged = false;
            // With a constant zoom, the scale is kept and the visible duration grows or shrinks
            // with the width.
            if (isConstantZoomFactorOnWidthChange()) {
                // Changing the width should not change the zoom factor
                
                IlvTransformer t = getTransformer();
                if(logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "constantZoomFactorOnWidthChange=true");
                    logger.log(Level.FINEST, "transformer={0}", t);
                    logger.log(Level.FINEST, "original interval={0}", getVisibleInterval());
                }

                Date curVisibleTime = getVisibleTime();
                Insets insets = getInsets();
                
                // Get end time using end visible x with the new width
                double x11 = t.getx11();
                IlvTimeConverter tc = getTimeConverter();
                Date endTime;
                
                // A non-negative x11 means left-to-right. A negative x11 means the axis is
                // flipped, and the visible time is then the right edge.
                if(x11 >= 0) {
                    // Left to right
                    // get the time using the new width
                    // for the same start position x
                    int endX = insets.left + w;
                    endTime = IlvTimeScrollUtil.getTime(endX, tc, t);
                }
                else {
                    // Right to left
                    
                    // the visible time is the right bound of the visible
                    // area and must remain unchanged:
                    // modify x0 in the transformer for the new width
                    final double x0 = IlvTimeScrollUtil.getX0(
                        tc, curVisibleTime, insets.left, w, x11);
                    t.setValues(x0, t.gety0());
                    setTransformerQuietly(t);

                    // then get the time at the left bound of the visible
                    // area, which is the new end time
                    endTime = IlvTimeScrollUtil.getTime( insets.left, tc, t);                    
                }
                IlvDuration duration = IlvTimeUtil.subtract(endTime, curVisibleTime);
                logger.log(Level.FINEST, "new end time={0}", endTime);
                logger.log(Level.FINEST, "new duration={0}", duration);

                IlvDuration realDuration = duration;
                IlvTimeInterval interval =
                    IlvTimeScrollUtil.trimInterval(this, curVisibleTime, duration);
                logger.log(Level.FINEST, "trimmed interval={0}", interval);

                duration = interval.getDuration();
                // The event is fired only if trimming produced a duration different from the
                // previous one.
                durationChanged = !visibleDuration.equals(duration);
                visibleDuration = duration;
                visibleTime = interval.getStart();
                if(getMaxVisibleTime() != null && getMinVisibleTime() != null) {
                    IlvDuration sub = IlvTimeUtil.subtract(getMaxVisibleTime(), getMinVisibleTime());
                    // The transformer is only realigned when the untrimmed duration fits inside
                    // the allowed range. Otherwise the trimmed interval is reapplied by a full
                    // rescale.
                    if(realDuration.compareTo(sub) < 0) {
                        updateTransformerOrigin(t);
                        setTransformerAndRedraw(t, true);
                    }
                    else {
                        refreshTransformer(false);
                    }
                }
            }
            else {
               logger.log(Level.FINEST, "constantZoomFactorOnWidthChange=false");
               refreshTransformer(false);
            }
            if(durationChanged) {
                fireVisibleDurationChanged(true);
            }
        }
        logger.log(Level.FINER, "RETURN");
    }
 
    private void setTransformerQuietly(IlvTransformer transformer)
    {
        logger.log(Level.FINER, "ENTRY {0}", transformer);
        // setTransformer calls back verifyTransformer and transformerChanged, which check this
        // flag and return early.
        settingTransformerQuietly = true;
        setTransformer(transformer);
        settingTransformerQuietly = false;
        logger.log(Level.FINER, "RETURN");
    }
    
    private void setTransformerAndRedraw(IlvTransformer transformer, boolean redraw)
    {
        logger.log(Level.FINER, "ENTRY {0}", transformer);
        // The previous flag is restored in a finally block, so nested quiet calls and exceptions
        // leave it as it was.
        boolean old = transformerChangesEnabled;
        transformerChangesEnabled = false;
        try {
            setTransformer(transformer);
        }
        finally {
            transformerChangesEnabled = old;
        }
        if (redraw) {
            repaint();
        }
        logger.log(Level.FINER, "RETURN");
    }

    private void translateQuietly (float dx, float dy, boolean redraw) {
        logger.log(Level.FINER, "ENTRY");
        boolean old = transformerChangesEnabled;
        transformerChangesEnabled = false;
        try {
            super.translate(dx, dy, redraw);
        }
        finally {
            transformerChangesEnabled = old;
        }
        logger.log(Level.FINER, "RETURN");
    }
      
    // Updates the visible time as per the given transformer.
    // Does not change the transformer.
    private void updateVisibleTime(IlvTransformer t) {
        logger.log(Level.FINER, "ENTRY {0}", t);
        if( getActivityGraphicLayer() == null) {
            return;
        }
        Insets insets = getInsets();
        IlvTimeConverter tc = getTimeConverter();
        // Update visible time from the left or right inset, depending on
        // the orientation
        Date startTime;
        // The visible start lies at the left inset in left-to-right mode and at the right inset in
        // right-to-left mode.
        if(t.getx11() >= 0) {
            startTime = IlvTimeScrollUtil.getTime(insets.left, tc, t);
            visibleTime = startTime;
        }
        else {
            startTime = IlvTimeScrollUtil.getTime(getSize().width - insets.right, tc, t);
            visibleTime = startTime;
        }        
        logger.log(Level.FINER, "RETURN");
    }

    // Updates the transformer origin position (x0) as per the visible time.
    private void updateTransformerOrigin(IlvTransformer t)
    {
        logger.log(Level.FINER, "ENTRY {0}", t);
        if (getActivityGraphicLayer() == null)
            return;
        Insets insets = getInsets();
        int visibleGanttSheetWidth = getSize().width - insets.left - insets.right;
        // Adjust origin to set visibleTime at x=insets.left 
        
        final double x0 = IlvTimeScrollUtil.getX0(getTimeConverter(),
                visibleTime, insets.left, visibleGanttSheetWidth, t.getx11());
        t.setValues(x0, t.gety0());
        logger.log(Level.FINER, "RETURN");
    }

    // Updates the visible interval as per the given transformer.
    // Does not change the transformer.
    private void updateVisibleTimeAndDuration(IlvTransformer t) {
        logger.log(Level.FINER, "ENTRY {0}", t);
        if( getActivityGraphicLayer() == null) {
            logger.log(Level.FINER, "RETURN");
            return;
        }
        Insets insets = getInsets();
        IlvTimeConverter tc = getTimeConverter();
        Date startTime;
        Date endTime;
        if(t.getx11() >= 0) {
            startTime = IlvTimeScrollUtil.getTime(insets.left, tc, t);
            endTime = IlvTimeScrollUtil.getTime(getSize().width - insets.right, tc, t);

            visibleTime = startTime;
        }
        else {
            startTime = IlvTimeScrollUtil.getTime(getSize().width - insets.right, tc, t);
            endTime = IlvTimeScrollUtil.getTime(insets.left, tc, t);

            visibleTime = startTime;
        }        
        // The duration is measured between the two content edges, so it excludes the insets.
        visibleDuration = IlvTimeUtil.subtract(endTime, startTime);
        logger.log(Level.FINER, "RETURN");
    }

    // Updates the transformer's scaling and origin
    // as per the visible time and duration.
    private void updateTransformerScale(IlvTransformer t)
    {
        logger.log(Level.FINER, "ENTRY {0}", t);
        if( getActivityGraphicLayer() == null) {
            logger.log(Level.FINER, "RETURN");
            return;
        }
        IlvTimeConverter tc = getTimeConverter();
        Insets insets = getInsets();
        int visibleWidth = getSize().width - insets.left
            - insets.right;
        double x11 = IlvTimeScrollUtil.getX11(tc, visibleTime, visibleDuration, visibleWidth);
        // If right-to-left, flip horizontally
        if(! leftToRight) {
            x11 = -x11;
        }
        // Compute new origin
        final double x0 = IlvTimeScrollUtil.getX0(tc, 
            visibleTime, 0, visibleWidth, x11);
        // The transformer is reset to a pure x scale and translation. y0 is kept, so vertical
        // scrolling survives zooming.
        t.setValues(x11, 0, 0, 1, x0, t.gety0());
        logger.log(Level.FINER, "RETURN {0}", t);
    }

    // Updates the transformer from the current visible time and duration
    // and sets the transformer.
    private void refreshTransformer(boolean redraw)
    {
        logger.log(Level.FINER, "ENTRY redraw={0}", redraw);
        IlvTransformer t = getTransformer();
        updateTransformerScale(t);
        setTransformerAndRedraw(t, redraw);
        logger.log(Level.FINER, "RETURN");
    }
    
    /*
     * Fixes the transformer values in order to keep the Gantt
     * chart visible: the rows are kept within the view vertically and,
     * if minimum and maximum visible times are set, the visible area
     * stays within them.
     */
    private void clampTransformer(IlvTransformer transformer) {
        Dimension visibleArea = getSize();
        final int vw = visibleArea.width;
        final int vh = visibleArea.height;
        double y0 = transformer.gety0();
        // Only upward scrolling (negative y0) is limited; a positive y0 is reset to 0.
        double minY = Math.min(y0, 0);
        if(minY < 0) {
            // Testing whether the bottom of the chart starts below
            // the bottom of the visible layer.
            int count = getVisibleGanttRowCount();
            if(count == 0) {
                minY = 0;
            }
            else {
                IlvGanttRow row = getVisibleGanttRowAt(count-1);
                float yLast = row.getBottom();
                // If all rows fit in the view, vertical scrolling is cancelled. Otherwise the last
                // row's bottom may not rise above the view's bottom. For example, with vh = 300,
                // yLast = 500 and y0 = -400, minY is limited to -200.
                if (yLast < vh) {
                    minY = 0;
                }
                else {
                    minY = Math.max(minY, vh - yLast);
                }
            }
        }

        double x11 = transformer.getx11();
        double x0 = transformer.getx0();

        // The horizontal limits apply only when both the minimum and the maximum visible time are
        // set, and only for a view with positive width.
        if (minVisibleTime != null && maxVisibleTime != null && vw > 0) {
            IlvTimeConverter tc = getTimeConverter();
            double x1 = tc.getUnits(minVisibleTime);
            double x2 = tc.getUnits(maxVisibleTime);
            // Equal bounds give a zero-width range, and this check avoids dividing by it.
            if (x1 != x2) {
                IlvRect r = new IlvRect((float) x1, 0, (float) (x2 - x1), 1);
                transformer.apply(r);
                // The minimum time would appear right of the left edge, so the origin is shifted
                // to bring it back to x = 0.
                if (r.x > 0) {
                    x0 = Math.floor(x0 - r.x);
                    r.x = 0;
                }
                // If the whole allowed range is narrower than the view, it is stretched to fill
                // the width. For example, x1 = 0, x2 = 1000 and vw = 500 give x11 = 0.5 and x0 =
                // 0.
                if (r.width < vw) {
                    x11 = vw / (x2 - x1);
                    x0 = Math.floor(-x1 * x11);
                } else if (r.x + r.width < vw) {
                    x0 = x0 + vw - r.x - r.width;
                }
            }
        }

        // The transformer is rebuilt with no shear and a vertical scale of 1, so only the x scale
        // and both origins survive clamping.
        transformer.setValues(x11, 0, 0, 1, x0, minY);
    }

    /**
     * This method overrides <code>verifyTransformer</code> of
     * <code>IlvManagerView</code>.
     * It ensures that the visible area remains confined to the chart.
     */
    public void verifyTransformer() {
        logger.log(Level.FINER, "ENTRY settingTransformerQuietly={0}",
                   settingTransformerQuietly);
     
        // Setting the transformer quietly reenters this method; returning early avoids clamping
        // and recursion on a transformer that was already computed.
        if(settingTransformerQuietly) {
            logger.log(Level.FINER, "RETURN");
            // This allows to avoid calls to verifyTransformer
            // if we set the transformer using setTransformerQuietly
            return;
        }
        IlvTransformer transformer = getTransformer();
        // Clamping is skipped while internal code sets a transformer it has already made
        // consistent, such as during refreshTransformer or translateQuietly.
        if(transformerChangesEnabled) {
            clampTransformer(transformer);
        }
        // The clamped values are stored without firing the change logic in transformerChanged.
        setTransformerQuietly(transformer);
        super.verifyTransformer();
        logger.log(Level.FINER, "RETURN");
    }
    
    protected void transformerChanged(IlvTransformer oldTransformer,
                                      IlvTransformer oxf) {
        logger.log(Level.FINER, "ENTRY quietly={0}",
                   settingTransformerQuietly);
        // Quiet transformer sets must not recompute the visible time or duration, or they would
        // echo back into the transformer.
        if(settingTransformerQuietly) {
            logger.log(Level.FINER, "RETURN");
            return;
        }
        if(transformerChangesEnabled) {
            // A change in x11 means a zoom. Visible time and duration are derived from the new
            // transformer, then the transformer is rebuilt from them so that both stay consistent.
            if(oldTransformer.getx11() != oxf.getx11()) {
                // Scaling
                if(logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "Scaling {0}", oldTransformer);
                }
                // Update visible time and duration and reset transformer's values
                // to keep it consistent with visible time and duration
                updateVisibleTimeAndDuration(oldTransformer);
                updateTransformerScale(oldTransformer);
                setTransformerQuietly(oldTransformer);

                // A zoom that also moved the origin changes the visible start, so a time event is
                // fired before the duration event.
                if(oldTransformer.getx0() != oxf.getx0()) {
                    fireVisibleTimeChanged(true);
                }
                fireVisibleDurationChanged();
            }
            else if(oldTransformer.getx0() != oxf.getx0()) {
                if(logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "Translating {0}", oldTransformer);
                }
                // Translation
                // Update visible time and realign the transformer origin
                updateVisibleTime(oldTransformer);
                updateTransformerOrigin(oldTransformer);
                setTransformerQuietly(oldTransformer);
                fireVisibleTimeChanged(false);
            }
        }
        else {
            logger.log(Level.FINEST, "Ignored {0}", oldTransformer);
        }
        super.transformerChanged(oldTransformer, oxf);
        logger.log(Level.FINER, "RETURN");
    }

    public void translate(float dx, float dy, boolean inval) {
        logger.log(Level.FINER, "ENTRY");
        if(dx == 0 && dy == 0) {
            logger.log(Level.FINER, "RETURN");
            return;
        }
        // Make sure factor is non-fractional to compute X0 non-fractional,
        // and keep same translation factor as the one really appliable.
        dx = (int)Math.floor(dx);
        dy = (int)Math.floor(dy);

        // Set a transformer with all our values and check transformer
        IlvTransformer t = getTransformer();
        double oldX0 = t.getx0();
        double oldY0 = t.gety0();

        t.setValues(t.getx0() + dx, t.gety0() + dy);
        // Clamping may shrink or cancel the move, so the offsets actually applied are computed
        // again afterwards from the old and new origins.
        clampTransformer(t);
        
        if (oldX0 != t.getx0()) {
            updateVisibleTime(t);
            updateTransformerOrigin(t);
        }
        
        // Now, dx and dy may be different
        dx = (float) (t.getx0() - oldX0);
        dy = (float) (t.gety0() - oldY0);
        // and we can translate the view
        translateQuietly(dx, dy, inval);
        // A purely vertical scroll leaves the time unchanged and fires no time event.
        if(dx != 0) {
            // If time changed in X axis (dx!=0), fire VisibleTimeChanged
            // If not, no visible change in time
            fireVisibleTimeChanged(false);
        }
        logger.log(Level.FINER, "RETURN");
    } 

    public void ensureVisible(IlvGraphic obj, int offset) {
        IlvGanttConfiguration cfg = getGanttConfiguration();
        IlvRect bb = obj.boundingBox(getTransformer());
        IlvHierarchyNode topRow = cfg.getDisplayedRowAtPosition(bb.yFloor());
        IlvHierarchyNode bottomRow =
            cfg.getDisplayedRowAtPosition
            (bb.yFloor() + bb.heightFloor());
        bb.expand(offset, 0);
        // A box wider than the view is cut to the view width, keeping its right end in
        // right-to-left mode.
        if (bb.width > getWidth()) {
            float width = getWidth();
            if (! getComponentOrientation().isLeftToRight())
                bb.x += (bb.width - width);
            bb.width = width;
        }
        // The box is extended vertically to cover the whole rows it touches, so ensureVisible
        // scrolls by full rows.
        if (topRow != null) {
            float top = cfg.getVisibleRowBounds(topRow).y -
                        cfg.getVerticalPosition();
            float nHeight = bb.height + (bb.y - top);
            bb.y = top;
            bb.height = nHeight;
        }
        if (bottomRow != null) {
            Rectangle rbb = cfg.getVisibleRowBounds(bottomRow);
            bb.height = rbb.y + rbb.height - cfg.getVerticalPosition() -
                        bb.y - 1;
        }
        ensureVisible(bb);
    }

    protected void fitTransformerToAreaImpl(Insets border,
                                            IlvManagerView.FitAreaCalculator calculator,
                                            int margin,
                                            boolean recursive)
    {
        // Cache all reservations so that their bounds are known
        // when the area to fit is computed
        getGanttConfiguration().cacheAllReservations();
        // Top and bottom insets are zeroed, so fitting works on width only.
        super.fitTransformerToAreaImpl(border == null ? null :
                                       new Insets(0, border.left, 0, border.right),
                                       new FitWidthCalculator(calculator),
                                       margin,
                                       recursive);
    }
    
    private static class FitWidthCalculator implements FitAreaCalculator {
        private FitAreaCalculator calculator;
        
        public FitWidthCalculator(FitAreaCalculator c) {
            calculator = c;
        }
        
        public IlvRect getAreaToFit(IlvManagerView view) {
            IlvRect rect = calculator == null ? view.computeBBox() :
                calculator.getAreaToFit(view);
            // Vertically the area is always the view height minus insets and margins, so fitting
            // never changes the vertical scale.
            rect.y = 1;
            rect.height = view.getHeight() - 1;
            Insets insets = view.getInsets();
            if (insets != null) {
                rect.y += insets.top;
                rect.height -= insets.top + insets.bottom;
            }
            Insets vmargins = view.getViewMargins();
            if (vmargins != null) {
                rect.y += vmargins.top;
                rect.height -= vmargins.top + vmargins.bottom;
            }
            return rect;
        }
    }
    /**
     * A <code>Grapher</code> object associated with a <code>IlvGanttSheet</code>.
     */
    static class Grapher extends IlvGrapher {
        private IlvGanttSheet ganttSheet;
        private boolean fullRedrawPending = false;
        private int redrawDepth = 0;
        
        Grapher() {
            super(0);
        }
        
        /**
         * Returns The associated <code>IlvGanttSheet</code>.
         */
        public final IlvGanttSheet getGanttSheet() {
            // The first attached view is cached and assumed to be the owning sheet; the grapher
            // expects to be displayed by exactly one sheet.
            if(ganttSheet == null) {
                // The grapher is displayed by a single IlvGanttSheet
                ganttSheet =
                    (IlvGanttSheet) getViews().nextElement();
            }
            return ganttSheet;
        }
        
        public void removeLayer(int index,
                                boolean restoreBoundingBoxes) {
            IlvGanttSheet g = getGanttSheet();
            // The five predefined layers are looked up by their current index, because swapping
            // layers can move them. Removing any of them throws.
            if(index != g.getHorizontalGridLayerIndex() &&
               index != g.getVerticalGridLayerIndex() &&
               index != g.getActivityGraphicLayerIndex() &&
               index != g.getDefaultConstraintGraphicLayerIndex() &&
               index != g.getTimeIndicatorLayerIndex())
            {
                super.removeLayer(index, restoreBoundingBoxes);
            } else {
                throw new IllegalArgumentException("Cannot remove" +
                    " predefined layer " + index);
            }
        }

        protected void beforeTransformObj(IlvGraphic obj, 
                                          boolean doTranslate, 
                                          boolean doScale, 
                                          boolean doRotate)
        {
            super.beforeTransformObj(obj, doTranslate, doScale, doRotate);
            if (obj instanceof IlvActivityGraphic) {
                IlvActivityGraphic g = (IlvActivityGraphic) obj;
                g.a();
                IlvSelection sel = getSelection(obj);
                if (sel instanceof IlvActivitySelection) {
                    ((IlvActivitySelection) sel).invalidateCache();
                }
            }
        }
        
        public void initReDraws() {
            initReDraws(false);
        }
        
        /**
         * Redraw sessions nest: each begin increments the depth and each end decrements it. A
         * full-redraw request made at any depth is remembered until the outermost session ends.
         */
        public void initReDraws(boolean full) {
            fullRedrawPending = fullRedrawPending || full;
            ++redrawDepth;
            super.initReDraws();
        }
        
        public void reDrawViews() {
            // At depth 1 this is the outermost session about to close, so activity graphics are
            // refreshed once, just before the redraw, rather than once per nested session.
            if (redrawDepth == 1) {
                // Refresh the activity graphics before the outermost
                // session ends
                getGanttSheet().refreshActivityGraphics();
            }
            --redrawDepth;
            // When a full redraw was requested, the accumulated invalid regions are discarded and
            // the whole view is redrawn instead.
            if(redrawDepth == 0 && fullRedrawPending) {
                super.abortReDraws();
                reDraw();
            }
            else {
                super.reDrawViews();
            }
            // The pending full-redraw flag is cleared only when the outermost session ends, so
            // nested ends cannot lose it.
            if(redrawDepth == 0) {
                fullRedrawPending = false;
            }
        }
        
        public void blinkingReDraw() {
            if (redrawDepth == 1) {
                // Refresh the activity graphics before the outermost
                // session ends
                getGanttSheet().refreshActivityGraphics();
            }
            --redrawDepth;
            if(redrawDepth == 0 && fullRedrawPending) {
                super.abortReDraws();
                reDraw();
            }
            else {
                super.blinkingReDraw();
            }
            if(redrawDepth == 0) {
                fullRedrawPending = false;
            }
        }
        
        public void abortReDraws() {
            super.abortReDraws();
            // Aborting resets the nesting completely, so any later end call starts again from
            // depth zero.
            redrawDepth = 0;
            fullRedrawPending = false;
        }
        
        public void invalidateRegion(IlvGraphic obj) {
            // Inside a session that will redraw everything, per-object invalidation is pointless
            // and is skipped.
            if(redrawDepth > 0 && fullRedrawPending) {
                return;
            }
            super.invalidateRegion(obj);
        }
        public void invalidateRegion(IlvRect rect) {
            if(redrawDepth > 0 && fullRedrawPending) {
                return;
            }
            super.invalidateRegion(rect);
        }
    }

    /**
     * Convenience method to simplify accelerators management.
     */
    public void addAccelerator(IlvAccelerator accelerator){
        getManager().addAccelerator(accelerator);
    }
    
    /**
     * Convenience method to simplify accelerators management.
     */
    public void removeAccelerator(IlvAccelerator accelerator){
        getManager().removeAccelerator(accelerator);
    }

    /**
     * Returns true if popup menus are enabled for this IlvGanttSheet.
     */
    public boolean isPopupMenusEnabled() {
        return popupMenusEnabled;
    }
    /**
     * Allows or disallows popup menus.
     * @param newValue enables popup menus if set to true, 
     * or disables them if set to false.
     */
    public void setPopupMenusEnabled(boolean newValue) { 
        // Registration with the popup manager happens only on a real change, so repeated calls do
        // not register the view twice.
        if(newValue == this.popupMenusEnabled) {
            return;
        }
        this.popupMenusEnabled = newValue;
        if (newValue) {
            IlvPopupMenuManager.registerView(this);
        } else {
            IlvPopupMenuManager.unregisterView(this);
        }
    }

    /**
     * Gets the hover highlighting image operation.
     */
    public IlvHoverHighlightingImageOperation getHoverHighlightingImageOperation() {
        return getManager().getHoverHighlightingImageOperation();
    }
    /**
     * Sets the hover highlighting image operation.
     * @see #setHoverHighlightingMode
     */
    public void setHoverHighlightingImageOperation(IlvHoverHighlightingImageOperation newOperation){
        getManager().setHoverHighlightingImageOperation(newOperation);
    }
    
    /**
     * Gets the hover highlighting mode.
     * @see #setHoverHighlightingMode
     */ 
    public int getHoverHighlightingMode(){
        return getManager().getHoverHighlightingMode();
    }

    /**
     * Sets the hover highlighting mode. One of the following values:
     * <ul>
     * <li><code>HH_NONE</code>
     * <li><code>HH_BLUR</code>
     * <li><code>HH_BRIGHTEN</code>
     * <li><code>HH_GRAYSCALE</code>
     * <li><code>HH_INVERT_COLORS</code>
     * <li><code>HH_SHARPEN</code>
     * <li><code>HH_CUSTOM</code>
     * </ul>
     * @param newValue One of the values listed above.
     * @see #setHoverHighlightingImageOperation
     * @see #getHoverHighlightingMode
     */
    public void setHoverHighlightingMode(int newValue){
        getManager().setHoverHighlightingMode(newValue);
    }
    /**
     * Returns true if tool tips are enabled for this IlvGanttSheet.
     * @see #setToolTipsEnabled
     */
    public boolean isToolTipsEnabled() {
        return toolTipsEnabled;
    }
    /**
     * Allows or disallows tool tips.
     * @param newValue enables tool tips if set to true,
     * or disables them if set to false.
     * @see #isToolTipsEnabled
     */
    public void setToolTipsEnabled(boolean newValue){
        // Same guard as for popup menus, so the view is registered with the tool tip manager at
        // most once.
        if(newValue == this.toolTipsEnabled) {
            return;
        }
        this.toolTipsEnabled = newValue;
        if (newValue) {
            IlvToolTipManager.registerView(this);
        } else {
            IlvToolTipManager.unregisterView(this);
        }
    }

    /**
     * Returns true if parent activity should be movable when a 
     * child activity is moved. 
     * @see #setParentActivityMovable(boolean)
     * @see #setParentActivityEditable(boolean)
     */
    public boolean isParentActivityMovable() {
        return parentActivityMovable;
    }
    /**
     * Sets whether or not the parent activity is movable when a 
     * child activity is moved.
     * @param pam The new value for this property.
     * @see #isParentActivityMovable()
     * @see #setParentActivityEditable(boolean)
     */
    public void setParentActivityMovable(boolean pam ) {
        parentActivityMovable = pam;
    }

    /**
     * Returns true if parent activity should be editable when a 
     * child activity is edited. 
     * @see #setParentActivityEditable(boolean)
     * @see #setParentActivityMovable(boolean)
     */
    public boolean isParentActivityEditable() {
        return parentActivityEditable;
    }
    /**
     * Sets whether or not the parent activity is editable when a 
     * child activity is edited.
     * @param pae The new value for this property.
     * @see #isParentActivityEditable()
     * @see #setParentActivityMovable(boolean)
     */
    public void setParentActivityEditable(boolean pae ) {
        parentActivityEditable = pae;
    }
    
    /**
     * Returns true if a milestone may become a regular activity,
     * or if a regular activity may become a milestone.
     * <p>When the view is created, it is initialized to true.
     * @see #setMilestoneConversionAllowed(boolean)
     * @see #isRefreshMilestoneRenderer()
     */
    public boolean isMilestoneConversionAllowed() {
        return milestoneConversionAllowed;
    }

    /**
     * Sets whether or not a milestone may become a regular activity,
     * or if a regular activity may become a milestone.
     * <p>When the view is created, it is initialized to true.
     * @param conversionAllowed true if conversion is allowed.
     * @see #isMilestoneConversionAllowed()
     * @see #isRefreshMilestoneRenderer()
     */
    public void setMilestoneConversionAllowed(boolean conversionAllowed) {
        milestoneConversionAllowed = conversionAllowed;
    }

    /**
     * Returns whether the renderer of a parent activity is refreshed
     * when the parent activity changes.
     * <p>When the view is created, it is initialized to true.
     * @see IlvGanttSheet#isMilestoneConversionAllowed()
     * @see IlvGanttSheet#isRefreshMilestoneRenderer()
     */
    public boolean isRefreshParentActivityRenderer(){
        return refreshParentActivityRenderer;
    }

    /**
     * Sets whether or not to refresh the renderer of a parent
     * activity when the parent activity changes.
     * <p>When the view is created, it is initialized to true.
     * @param refreshParentActivityRenderer true if the renderer must be updated.
     * @see IlvGanttSheet#isMilestoneConversionAllowed()
     * @see IlvGanttSheet#isRefreshMilestoneRenderer()
     */
    public void setRefreshParentActivityRenderer(boolean refreshParentActivityRenderer){
        this.refreshParentActivityRenderer = refreshParentActivityRenderer;
    }

    /**
     * Returns whether, when the duration of a leaf activity becomes 0 or
     * becomes different from 0, a new renderer is created for the
     * activity graphics of this activity.
     * <p>When the view is created, it is initialized to true.
     * @see #setRefreshMilestoneRenderer(boolean)
     * @see #isMilestoneConversionAllowed()
     */
    public boolean isRefreshMilestoneRenderer() {
        return refreshMilestoneRenderer;
    }

    /**
     * Sets whether or not, when the duration of a leaf activity becomes 0 or
     * becomes different from 0, a new renderer is created for the
     * activity graphics of this activity.
     * <p>When the view is created, it is initialized to true.
     * @param refreshMilestoneRenderer true if the representation should change.
     * @see #isRefreshMilestoneRenderer()
     * @see #isMilestoneConversionAllowed()
     */
    public void setRefreshMilestoneRenderer(boolean refreshMilestoneRenderer) {
        this.refreshMilestoneRenderer = refreshMilestoneRenderer;
    }

    /**
     * Creates a new time indicator context for this Gantt diagram.
     * This method can be used to easily create graphic time indicators.
     */
    public IlvTimeIndicatorContext createTimeIndicatorContext() {
        return new IlvTimeIndicatorContext(this);
    }

    /**
     * Creates the grid context used by the grid layers of this sheet.
     * 
     * By default, this method returns an instance of the class {@link 
     * IlvGanttGridAdapter}.
     * 
     * Default implementation can be replaced in subclass. 
     * This method must not return null.
     * 
     * @return A grid context instance.
     */
    public IlvGanttGridContext createGridContext() {
        return new IlvGanttGridAdapter(this);
    }

    private void readObject(ObjectInputStream in)
         throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Transient state is reset after deserialization, so the first paint resynchronizes the
        // transformer and treats the width as new.
        transformerSynchronized = false;
        transformerChangesEnabled = true;
        settingTransformerQuietly = false;
        lastWidth = 0;
    }
}
