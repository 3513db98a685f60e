package ilog.views.gantt.styling;

import com.ibm.icu.util.ULocale;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.grid.IlvGanttGridRenderer;
import ilog.views.gantt.scale.IlvTimeScale;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.util.css.model.IlvAbstractCSSModel;
import ilog.views.util.css.model.IlvBeanStateCache;
import ilog.views.util.css.model.IlvDefaultCSSModel;
import ilog.views.util.css.model.IlvDefaultCSSNode;
import ilog.views.util.css.model.IlvParentCSSModel;

import java.awt.Component;
import java.awt.ComponentOrientation;

import javax.swing.JComponent;

/**
 * A default CSS model for {@link IlvHierarchyChart}.
 * <p>
 * By default, the model contains the following nodes: chart, sheet (with its
 * vertical and horizontal grids), time scale and table. Activities and
 * constraints are handled by sub-models.
 */
public class IlvGanttCSSModel extends IlvParentCSSModel {

    private IlvHierarchyChart chart;

    /** CSS time scale */
    private IlvCSSTimeScale timeScale;

    /** CSS table */
    private IlvCSSTable table;

    /**
     * Activities sub-model
     */
    private IlvActivityCSSModel activityModel;

    /**
     * Constraints sub-model
     */
    private IlvConstraintCSSModel constraintModel;

    /**
     * Creates the CSS model for the chart.
     * @param chart The chart
     */
    public IlvGanttCSSModel(IlvHierarchyChart chart) {
        this(chart, null/*stateCache*/);
    }

    /**
     * Builds the node tree: the chart is the root, and the sheet, time scale and table are its
     * children. Activities and constraints are served by sub-models hung under the root.
     */
    public IlvGanttCSSModel(IlvHierarchyChart chart, IlvBeanStateCache stateCache) {
        super(stateCache);
        this.chart = chart;

        // Add Gantt chart specific root node
        final IlvDefaultCSSNode chartNode = new IlvDefaultCSSNode(chart, "chart",
                /* id */
                "chart",
                /* pseudoClassProvider */
                chart);
        setRoot(chartNode);

        // The sheet node is added even when the chart has no sheet; only its grid children depend
        // on the sheet.
        IlvGanttSheet sheet = getGanttSheet();
        IlvDefaultCSSNode sheetNode = new IlvDefaultCSSNode(sheet, "sheet",
                /* id */
                "sheet",
                /* pseudoClassProvider */
                chart);
        chartNode.addChild(sheetNode);

        if (sheet != null) {
            // Sheet grids
            IlvDefaultCSSNode.BeanProxy verticalGridProxy =
            new IlvDefaultCSSNode.BeanProxy() {
                // The grid is read from the sheet on every call, so a grid replaced on the sheet
                // after construction is still the one reached through this node.
                public Object getBean() {
                    return sheet.getVerticalGrid();
                }
            };
            sheetNode.addChild(new IlvDefaultCSSNode(verticalGridProxy, "verticalGrid",
                    /* id */
                    "verticalGrid",
                    /* pseudoClassProvider */
                    chart));
            IlvDefaultCSSNode.BeanProxy horizontalGridProxy =
            new IlvDefaultCSSNode.BeanProxy() {
                public Object getBean() {
                    return sheet.getHorizontalGrid();
                }
            };
            sheetNode.addChild(new IlvDefaultCSSNode(horizontalGridProxy, "horizontalGrid",
                    /* id */
                    "horizontalGrid",
                    /* pseudoClassProvider */
                    chart));
        }

        // Time scale
        // The time scale is resolved lazily from the chart through a proxy.
        class _TimeScaleProxy implements IlvDefaultCSSNode.BeanProxy,
                                         IlvDefaultCSSNode.ComponentProxy {
            /**
             * One proxy serves as both bean and component proxy, so the node's bean and component
             * are always the time scale the chart holds at call time.
             */
            public Object getBean() {
                return getComponent();
            }

            public JComponent getComponent() {
                return IlvGanttCSSModel.this.getTimeScale();
            }

        }
        _TimeScaleProxy timeScaleProxy = new _TimeScaleProxy();

        // The node's bean is the IlvCSSTimeScale wrapper, not the chart's time scale itself.
        this.timeScale = new IlvCSSTimeScale(timeScaleProxy);
        final IlvDefaultCSSNode timeScaleNode =
                new IlvDefaultCSSNode(this.timeScale, "timeScale", /* id */
                        "timeScale",
                        /* componentProxy */
                        timeScaleProxy);
        timeScaleNode.addComponent(chart);
        chartNode.addChild(timeScaleNode);

        // Table
        this.table = new IlvCSSTable(chart);
        // The table is resolved lazily from the chart through a proxy.
        IlvDefaultCSSNode.ComponentProxy tableProxy = new IlvDefaultCSSNode.ComponentProxy() {
            public JComponent getComponent() {
                return IlvGanttCSSModel.this.getTable();
            }
        };
        final IlvDefaultCSSNode tableNode = new IlvDefaultCSSNode(this.table, "table",
                /* id */
                "table",
                /* componentProxy */
                tableProxy);
        tableNode.addComponent(chart);
        chartNode.addChild(tableNode);

        // Activities
        activityModel = new IlvActivityCSSModel(chart, null/*stateCache*/);
        // getSubModel sends IlvActivity and IlvConstraint beans to these two models; other beans
        // go to the parent model.
        addSubModel(chartNode,
                    activityModel,
                    activityModel.getNodePredicate());

        // Constraints
        constraintModel = new IlvConstraintCSSModel(chart, null/*stateCache*/);
        addSubModel(chartNode,
                    constraintModel,
                    constraintModel.getNodePredicate());
    }

    /**
     * Returns the bean of the CSS node with the specified ID.
     * 
     * @param id The node ID
     * @return the bean of the node, or <code>null</code> if not found.
     */
    public Object getBean(String id) {
        Object bean = null;
        // Searches depth first from the root; if two nodes share an ID, the first one in child
        // order wins.
        IlvDefaultCSSNode node = findNode((IlvDefaultCSSNode) getRoot(), id);
        if (node != null)
            bean = getBean(node);
        return bean;
    }

    /**
     * 
     * @param node The root node
     * @param id The node ID
     * @return the CSS node whose ID is <code>id</code>, searching from
     *         <code>node</code> or <code>null</code> if not found.
     */
    private IlvDefaultCSSNode findNode(IlvDefaultCSSNode node, String id) {
        // Every visited node must have a non-null ID, or this throws NullPointerException.
        // Children that are not IlvDefaultCSSNode are skipped together with their subtrees.
        if (node.getID().equals(id))
            return node;

        Object[] children = getChildrenAsArray(node);
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof IlvDefaultCSSNode) {
                    IlvDefaultCSSNode res =
                            findNode((IlvDefaultCSSNode) children[i],
                                     id);
                    if (res != null)
                        return res;
                }
            }
        }

        return null;
    }

    @Override
    protected void initCustomizationWatches() {
        // The super watches are installed before the chart-specific ones below.
        super.initCustomizationWatches();

        // Chart
        setCustomizationWatch(chart, true);

        // Time scale
        setCustomizationWatch(this.timeScale, true);

        // Sheet
        IlvGanttSheet sheet = getGanttSheet();
        if (sheet != null) {
            setCustomizationWatch(sheet, true);

            // Grids
            IlvGanttGridRenderer verticalGrid = sheet.getVerticalGrid();
            // Grids are watched only if the sheet has them at this moment; a grid set on the sheet
            // later is not watched here.
            if (verticalGrid != null) {
                setCustomizationWatch(verticalGrid, true);
            }
            IlvGanttGridRenderer horizontalGrid = sheet.getHorizontalGrid();
            if (horizontalGrid != null) {
                setCustomizationWatch(horizontalGrid, true);
            }
        }

        // Table
        setCustomizationWatch(this.table, true);
    }

    /**
     * Retrieves the sub-model that manages the customizations
     * on the specified bean
     * 
     * @param bean The bean
     * @return the sub-CSS model corresponding to <code>bean</code>
     */
    @Override
    protected final IlvAbstractCSSModel getSubModel(Object bean) {
        // Activities are checked first, so a bean that is both an activity and a constraint goes
        // to the activity model.
        if (bean instanceof IlvActivity)
            return getActivityModel();
        else
        if (bean instanceof IlvConstraint)
            return getConstraintModel();

        // In the other cases, the default behavior is sufficient.
        return super.getSubModel(bean);
    }

    /**
     * @return Returns the activities sub-model
     */
    public final IlvActivityCSSModel getActivityModel() {
        return activityModel;
    }

    /**
     * @return Returns the constraints sub-model
     */
    public final IlvConstraintCSSModel getConstraintModel() {
        return constraintModel;
    }

    /**
     * Retrieves the chart associated to this CSS model.
     * @return This CSS model's chart
     */
    private final IlvHierarchyChart getChart() {
        return chart;
    }

    /**
     * Retrieves the Gantt sheet owned by the Gantt chart
     * @return The Gantt sheet
     */
    private final IlvGanttSheet getGanttSheet() {
        IlvHierarchyChart chart = getChart();
        return chart != null ? chart.getGanttSheet() : null;
    }

    /**
     * Retrieves the table managed by the Gantt chart
     * @return The table
     */
    private final IlvJTable getTable() {
        IlvHierarchyChart chart = getChart();
        return chart != null ? chart.getTable() : null;
    }

    /**
     * Retrieves the time scale managed by the Gantt chart
     * @return The time scale
     */
    private final IlvTimeScale getTimeScale() {
        IlvHierarchyChart chart = getChart();
        return chart != null ? chart.getTimeScale() : null;
    }

    /**
     * The element argument is ignored; locale and orientation always come from the chart. Unlike
     * the private getters, these need a non-null chart, and the chart must be a Component.
     */
    public ULocale getULocale(Object element) {
        return chart.getULocale();
    }

    public ComponentOrientation getComponentOrientation(Object element) {
        return ((Component) chart).getComponentOrientation();
    }
}
