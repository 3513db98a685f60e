package ilog.views.gantt.graphic;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.graphic.renderer.IlvActivityBar;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivitySummary;
import ilog.views.gantt.graphic.renderer.IlvActivitySymbol;

import java.awt.Color;

/**
 * The default implementation of the {@link ilog.views.gantt.graphic.IlvActivityRendererFactory}
 * interface in charge of creating and caching the activity renderers they create.
 * The renderers created by default are instances of {@link ilog.views.gantt.graphic.renderer.IlvActivityBar} (for
 * leaf activities), {@link ilog.views.gantt.graphic.renderer.IlvActivitySummary} (for parent
 * activities) and {@link ilog.views.gantt.graphic.renderer.IlvActivitySymbol} (for milestones.)
 * <br>
 * Users of this class can change the default renderers created by each factory.
 * Note that the renderer factories do not provide any renderer customization
 * functionality.
 * @see ilog.views.gantt.graphic.renderer.IlvActivityRenderer The super-class of all activity renderers.
 * @see #getMilestoneRenderer
 * @see #setMilestoneRenderer
 * @see #getParentActivityRenderer
 * @see #setParentActivityRenderer
 * @see #getLeafActivityRenderer
 * @see #setLeafActivityRenderer
 */
public class IlvDefaultActivityRendererFactory
    implements IlvActivityRendererFactory
{
    private IlvActivityRenderer parentRenderer;
    private IlvActivityRenderer milestoneRenderer;   
    private IlvActivityRenderer leafRenderer;
    private IlvGanttConfiguration ganttConfiguration;

    /**
     * Creates a factory from a {@link ilog.views.gantt.IlvHierarchyChart}.
     */
    public IlvDefaultActivityRendererFactory(IlvHierarchyChart hc) {
    	// A null chart gives a factory with no configuration. It can still be built and
    	// configured, but createActivityRenderer then throws IllegalStateException.
    	this(hc==null?null:hc.getGanttSheet().getGanttConfiguration());
    }

    /**
     * Creates a factory from an {@link ilog.views.gantt.IlvGanttConfiguration}.
     */
    public IlvDefaultActivityRendererFactory(IlvGanttConfiguration config) {
    	// A null configuration is accepted here. The failure is deferred until
    	// createActivityRenderer is called.
    	ganttConfiguration = config;
        // Each factory owns its own renderer instances. The same instance is returned for every
        // activity of that kind, so changing one renderer affects all activities that share it.
        IlvActivitySymbol symbol = new IlvActivitySymbol();
        symbol.setShape(2);
        symbol.setForeground(Color.orange);
        this.milestoneRenderer = symbol;
        this.parentRenderer = new IlvActivitySummary();
        this.leafRenderer = new IlvActivityBar();
    }
    
    /**
     * Get the current Gantt model
     */
    protected IlvGanttModel getGanttModel() {
    	// The model is looked up on each call rather than stored, so the factory follows whatever
    	// model the configuration holds at call time.
    	return (ganttConfiguration == null) ?
    		null : ganttConfiguration.getGanttModel();
    }

    /**
     * Inherited from 
     * {@link ilog.views.gantt.graphic.IlvActivityRendererFactory}
     */
    @Override
	public IlvActivityRenderer createActivityRenderer(IlvActivity activity) {
    	IlvGanttModel model = getGanttModel();
    	// Order matters: the child-count test runs before the milestone test. A parent whose start
    	// equals its end therefore still gets the parent renderer.
    	if (model == null) {
    		throw new IllegalStateException("Data model is null");
    	}
    	else if (model.getChildActivityCount(activity) > 0) {
    		return getParentActivityRenderer();
    	}
    	else if (activity.getStartTime().equals(activity.getEndTime())) {
    		return getMilestoneRenderer();
    	}
    	else {
    		return getLeafActivityRenderer();
    	}
    }
    
    /**
     * The activity renderer used to compute the bounds of parent activities.
     * This method always returns a non <code>null</code> value.
     * The default value is an instance of the
     * {@link ilog.views.gantt.graphic.renderer.IlvActivitySummary} class.
     * @see #setParentActivityRenderer
     */
    public IlvActivityRenderer getParentActivityRenderer()
    {
        return this.parentRenderer;
    }
    
    /**
     * The activity renderer used to compute the bounds of parent activities.
     * @param parent The renderer to use.
     * @see #getParentActivityRenderer
     */
    public void setParentActivityRenderer(IlvActivityRenderer parent)
    {
        // Rejecting null keeps the non-null guarantee of the getter, which createActivityRenderer
        // passes straight to callers.
        if (parent == null)
            throw new IllegalArgumentException("Activity renderer can not be null");
        
        this.parentRenderer = parent;
    }
    
    /**
     * The activity renderer used to compute the bounds of leaf activities. 
     * This method always returns a non <code>null</code> value.
     * The default value is an instance of the
     * {@link ilog.views.gantt.graphic.renderer.IlvActivityBar} class.
     * @see #setLeafActivityRenderer
     */
    public IlvActivityRenderer getLeafActivityRenderer()
    {
        return this.leafRenderer;
    }
    
    /**
     * The activity renderer used to compute the bounds of leaf activities. 
     * @param leaf The renderer to use.
     * @see #getLeafActivityRenderer
     */
    public void setLeafActivityRenderer(IlvActivityRenderer leaf)
    {
        if (leaf == null)
            throw new IllegalArgumentException("Activity renderer can not be null");
        
        this.leafRenderer = leaf;
    }
    
    /**
     * The activity renderer used to compute the bounds of leaf activities
     * that have their start time equal to their end time, thus spanning no
     * time at all. such activities are considered as a milestone.
     * This method always returns a non <code>null</code> value.
     * The default value is an instance of the
     * {@link ilog.views.gantt.graphic.renderer.IlvActivitySymbol} class.
     * @see #setMilestoneRenderer
     */
    public IlvActivityRenderer getMilestoneRenderer()
    {
        return this.milestoneRenderer;
    }
    
    /**
     * The activity renderer used to compute the bounds of leaf activities
     * that have their start time equal to their end time, thus spanning no
     * time at all. such activities are considered as a milestone.
     * @param mile The renderer to use.
     * @see #getMilestoneRenderer
     */
    public void setMilestoneRenderer(IlvActivityRenderer mile)
    {
        if (mile == null)
            throw new IllegalArgumentException("Activity renderer can not be null");
        
        this.milestoneRenderer = mile;
    }

}
