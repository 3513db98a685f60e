package ilog.views.gantt;

import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.VerticalScrollEvent;
import ilog.views.gantt.event.VerticalScrollListener;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.IlvLinearTimeConverter;
import ilog.views.gantt.scale.IlvGanttTimeScale;
import ilog.views.gantt.scale.IlvTimeScale;
import ilog.views.gantt.swing.IlvTimeScrollBar;
import ilog.views.gantt.swing.IlvVerticalScrollBar;
import ilog.views.swing.IlvJManagerViewPanel;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.util.event.IlvEventListenerList;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

/**
 * Swing component that stacks a time scale, the Gantt sheet's manager view panel and a time scroll
 * bar, with a vertical scroll bar beside them. It is time scrollable and vertically scrollable
 * itself, by delegating to the sheet and to a vertical scroll adapter.
 */
public class IlvJScrollGanttSheet
    extends JComponent
    implements IlvTimeScrollable, IlvVerticalScrollable
{
    
    // --------------------------------------------------------------------------
    // VERTICAL_SCROLLBAR_AS_NEEDED
    // --------------------------------------------------------------------------

    /**
     * Can be passed to {@link #setVerticalScrollBarPolicy(int)}.
     * The vertical scroll bar becomes visible when the visible height
     * is smaller than the height of all displayed rows.
     */
    public static final int VERTICAL_SCROLLBAR_AS_NEEDED = 20;

    // --------------------------------------------------------------------------
    // VERTICAL_SCROLLBAR_NEVER
    // --------------------------------------------------------------------------

    /**
     * Can be passed to {@link #setVerticalScrollBarPolicy(int)}.
     * The vertical scroll bar is never visible.
     */
    public static final int VERTICAL_SCROLLBAR_NEVER = 21;

    // --------------------------------------------------------------------------
    // VERTICAL_SCROLLBAR_ALWAYS
    // --------------------------------------------------------------------------

    /**
     * Can be passed to {@link #setVerticalScrollBarPolicy(int)}.
     * The vertical scroll bar is always visible.
     */
    public static final int VERTICAL_SCROLLBAR_ALWAYS = 22;

    // --------------------------------------------------------------------------
    // HORIZONTAL
    // --------------------------------------------------------------------------

    /**
     * Identifies the horizontal orientation (e.g. of scroll bars).
     * @see #setMouseWheelPreferredOrientation(int)
     */
    public static final int HORIZONTAL = 0;
    
    // --------------------------------------------------------------------------
    // VERTICAL
    // --------------------------------------------------------------------------

    /**
     * Identifies the vertical orientation (e.g. of scroll bars).
     * @see #setMouseWheelPreferredOrientation(int)
     */
    public static final int VERTICAL = 1;
    
    // --------------------------------------------------------------------------
    // Fields.
    // --------------------------------------------------------------------------
    
    private IlvGanttConfiguration          configuration;

    private IlvTimeScale                   timeScale;

    private IlvGanttSheet                  ganttSheet;

    private IlvJManagerViewPanel           managerViewPanel;

    private GanttSheetVerticalScrollAdapter verticalScrollAdapter;

    private IlvTimeScrollBar               timeScrollBar;

    private IlvVerticalScrollBar           verticalScrollBar;

    private VerticalScrollListener         verticalScrollListener;

    private int                            verticalScrollBarPolicy
        = VERTICAL_SCROLLBAR_AS_NEEDED;

    private MouseWheelAdapter              mouseWheelAdapter;

    private int                            mouseWheelPreferredOrientation
        = VERTICAL;

    /**
     * 513 makes getBaseTextDirection defer to the parent value.
     */
    private int                            baseTextDirection
        = 513;

    /**
     * 514 is resolved from the component orientation.
     */
    private int                            parentBaseTextDirection
        = 514;

    
    // --------------------------------------------------------------------------
    // IlvJScrollGanttSheet()
    // --------------------------------------------------------------------------

    /**
     * Constructs a view and displays a Gantt chart graphic object.
     */
    public IlvJScrollGanttSheet() {
        this(null, null, null, null);
    }

    // --------------------------------------------------------------------------
    // IlvJScrollGanttSheet(IlvGanttSheet,IlvTimeScale,IlvTimeScrollBar)
    // --------------------------------------------------------------------------

    /**
     * Constructs a view with the specified Gantt chart graphic object,
     * time scale and time scroll bar.
     * @param ganttSheet Gantt chart graphic object
     * @param timeScale time scale component
     * @param timeScrollBar time scroll bar component
     */
    public IlvJScrollGanttSheet(IlvGanttSheet     ganttSheet,
                                IlvTimeScale      timeScale,
                                IlvTimeScrollBar  timeScrollBar)
    {
        this(null, ganttSheet, timeScale, timeScrollBar);
    }

    
    // --------------------------------------------------------------------------
    // IlvJScrollGanttSheet(IlvGanttConfiguration)
    // --------------------------------------------------------------------------

    /**
     * Constructs a view with the specified configuration.
     * @param configuration configuration
     */
    public IlvJScrollGanttSheet(IlvGanttConfiguration configuration) {
        this(configuration, null, null, null);
    }
    
    
    // --------------------------------------------------------------------------
    // IlvJScrollGanttSheet(IlvGanttConfiguration,IlvGanttSheet,IlvTimeScale,IlvTimeScrollBar)
    // --------------------------------------------------------------------------

    /**
     * Constructs a view with the specified configuration, Gantt chart
     * graphic object, time scale and time scroll bar.
     * @param configuration configuration
     * @param ganttSheet Gantt chart graphic object
     * @param timeScale time scale to use
     * @param timeScrollBar time scroll bar to use
     */
    public IlvJScrollGanttSheet(IlvGanttConfiguration configuration,
                                IlvGanttSheet         ganttSheet,
                                IlvTimeScale          timeScale,
                                IlvTimeScrollBar      timeScrollBar)
    {
        // No layout manager: doLayout places the time scale, manager view panel and both scroll
        // bars itself.
        setLayout(null);

        // The sheet must be assigned before setTimeScale, which copies its zoom flag and time
        // converter.
        this.ganttSheet
            = ganttSheet != null ? ganttSheet : createDefaultGanttSheet();
        // The sheet starts with this component's computed direction as its parent direction. Later
        // changes reach it through updateBaseTextDirection.
        this.ganttSheet.setParentBaseTextDirection(computeBaseTextDirection());
        verticalScrollAdapter
            = new GanttSheetVerticalScrollAdapter(this.ganttSheet);

        managerViewPanel = new IlvJManagerViewPanel(this.ganttSheet);
        add(managerViewPanel);

        // The configuration is still null here, so setTimeScale and setTimeScrollBar only attach.
        // setGanttConfiguration below registers everything.
        if (timeScale == null)
            timeScale = createDefaultTimeScale();
        setTimeScale(timeScale);
        
        // Listens through the configuration, not the bar, so visibility follows extent and maximum
        // changes coming from any synchronized component.
        verticalScrollListener = new VerticalScrollListener() {
                public void verticalExtentChanged(VerticalScrollEvent e) {
                    updateVerticalScrollBarVisibility();
                }
                public void maxVerticalPositionChanged(VerticalScrollEvent e) {
                    updateVerticalScrollBarVisibility();
                }
                public void verticalPositionChanged(VerticalScrollEvent e) {
                }
            };
        // The vertical bar and the listener must exist before setGanttConfiguration, which uses
        // both.
        setVerticalScrollBar(new IlvVerticalScrollBar());
        
        if (timeScrollBar == null)
            timeScrollBar = createDefaultTimeScrollBar();
        setTimeScrollBar(timeScrollBar);
        
        // With a null configuration this does nothing, since no configuration was set before.
        setGanttConfiguration(configuration);

        // doLayout also falls back to this size while the component is 0 x 0.
        setPreferredSize(new Dimension(300, 300));

        setMouseWheelEnabled(true);
    }


    // --------------------------------------------------------------------------
    // createDefaultGanttSheet()
    // --------------------------------------------------------------------------

    /**
     * Creates the Gantt chart graphic object used by default when no Gantt chart
     * graphic object was specified in the constructor.
     */
    protected IlvGanttSheet createDefaultGanttSheet() {
        return new IlvGanttSheet();
    }


    // --------------------------------------------------------------------------
    // createDefaultTimeScale()
    // --------------------------------------------------------------------------

    /**
     * Creates the time scale used by default when no time scale
     * was specified in the constructor.
     */
    protected IlvTimeScale createDefaultTimeScale() {
        return new IlvGanttTimeScale();
    }
    

    // --------------------------------------------------------------------------
    // createDefaultTimeScrollBar()
    // --------------------------------------------------------------------------

    /**
     * Creates the horizontal time scroll bar used by default when no
     * horizontal time scroll bar was specified in the constructor.
     */
    protected IlvTimeScrollBar createDefaultTimeScrollBar() {
        return new IlvTimeScrollBar();
    }


    // --------------------------------------------------------------------------
    // getGanttConfiguration()
    // --------------------------------------------------------------------------

    /**
     * Returns the Gantt chart configuration used by this view to
     * synchronize the time scrolling between its several components. 
     * @return the configuration
     */
    private IlvGanttConfiguration getGanttConfiguration() {
        return configuration;
    }

    
    // --------------------------------------------------------------------------
    // setGanttConfiguration(IlvGanttConfiguration)
    // --------------------------------------------------------------------------

    /**
     * Sets the Gantt chart configuration used by this view to synchronize the
     * time scrolling between its several components. 
     * @param configuration Gantt chart configuration
     */
    public void setGanttConfiguration(IlvGanttConfiguration configuration) {
        IlvGanttSheet ganttSheet = getGanttSheet();
        // Detaches in the reverse order of the attach below. The bar, scale and sheet are read at
        // call time, so components swapped in with the setters stay registered correctly. Passing
        // the same configuration detaches and re-registers everything; null just detaches.
        if (this.configuration != null) {
            verticalScrollBar.setGanttConfiguration(null);
            this.configuration.removeSelectable(ganttSheet);
            this.configuration.removeVerticalScrollable(verticalScrollAdapter);
            this.configuration.removeTimeScrollable(getTimeScrollBar());
            this.configuration.removeTimeScrollable(getTimeScale());
            this.configuration.removeTimeScrollable(ganttSheet);
            this.configuration.removeVerticalExpandable(ganttSheet);
            this.configuration.removeVerticalScrollListener(verticalScrollListener);
        }
        this.configuration = configuration;
        if (this.configuration != null) {
            this.configuration.addVerticalScrollListener(verticalScrollListener);
            this.configuration.addVerticalExpandable(ganttSheet);
            this.configuration.addTimeScrollable(ganttSheet);
            this.configuration.addTimeScrollable(getTimeScale());
            this.configuration.addTimeScrollable(getTimeScrollBar());
            this.configuration.addVerticalScrollable(verticalScrollAdapter);
            this.configuration.addSelectable(ganttSheet);
            verticalScrollBar.setGanttConfiguration(this.configuration);
        }
    }

    
    // --------------------------------------------------------------------------
    // getVerticalScrollBar()
    // --------------------------------------------------------------------------

    /**
     * Returns the vertical scroll bar.
     */
    public IlvVerticalScrollBar getVerticalScrollBar() {
        return verticalScrollBar;
    }

    
    // --------------------------------------------------------------------------
    // setVerticalScrollBar(JScrollBar)
    // --------------------------------------------------------------------------

    /**
     * Sets the vertical scroll bar.
     * @param scrollBar vertical scroll bar to use
     * @exception IllegalArgumentException when scrollBar is not an instance
     *                                     of IlvVerticalScrollBar
     */
    public void setVerticalScrollBar(JScrollBar scrollBar) {
        // Null fails the instanceof test, so it is rejected here too.
        if (scrollBar instanceof IlvVerticalScrollBar)
            setVerticalScrollBar((IlvVerticalScrollBar)scrollBar);
        else
            throw new IllegalArgumentException("Scroll bar must be an instance of IlvVerticalScrollBar");
    }


    // --------------------------------------------------------------------------
    // setVerticalScrollBar(IlvVerticalScrollBar)
    // --------------------------------------------------------------------------

    /**
     * Sets the vertical scroll bar.
     * @param scrollBar vertical scroll bar to use
     * @exception IllegalArgumentException when scrollBar is null
     */
    public void setVerticalScrollBar(IlvVerticalScrollBar scrollBar) {
        if (scrollBar == null)
            throw new IllegalArgumentException("The scroll bar cannot be null.");
        // The old bar is null only on the first call from the constructor.
        if (verticalScrollBar != null) {
            remove(verticalScrollBar);
            // Look-and-feel client property: FALSE marks the bar as part of a larger component,
            // and null restores the default on the removed bar.
            verticalScrollBar.putClientProperty("JScrollBar.isFreeStanding",
                                                null);
            verticalScrollBar.setGanttConfiguration(null);
        }
        verticalScrollBar = scrollBar;
        verticalScrollBar
            .setGanttConfiguration(getGanttConfiguration());
        verticalScrollBar
            .putClientProperty("JScrollBar.isFreeStanding", Boolean.FALSE);
        add(verticalScrollBar);
        updateVerticalScrollBarVisibility();
    }


    // --------------------------------------------------------------------------
    // getVerticalScrollBarPolicy()
    // --------------------------------------------------------------------------

    /**
     * Returns the vertical scroll bar policy.
     * One of:
     * <ul>
     * <li>{@link #VERTICAL_SCROLLBAR_AS_NEEDED}
     * <li>{@link #VERTICAL_SCROLLBAR_NEVER}
     * <li>{@link #VERTICAL_SCROLLBAR_ALWAYS}
     * </ul>
     * @return the vertical scroll bar policy
     */
    public int getVerticalScrollBarPolicy() {
        return verticalScrollBarPolicy;
    }

    
    // --------------------------------------------------------------------------
    // setVerticalScrollBarPolicy(int)
    // --------------------------------------------------------------------------

    /**
     * Sets the vertical scroll bar policy.
     * ScrollBar visibility can be one of:
     * <ul>
     * <li>{@link #VERTICAL_SCROLLBAR_AS_NEEDED}
     * <li>{@link #VERTICAL_SCROLLBAR_NEVER}
     * <li>{@link #VERTICAL_SCROLLBAR_ALWAYS}
     * </ul>
     * @param policy the new vertical scroll bar policy
     */
    public void setVerticalScrollBarPolicy(int policy) {
        // No range check: unlisted values are stored and behave as ALWAYS.
        if (verticalScrollBarPolicy == policy)
            return;

        verticalScrollBarPolicy = policy;
        updateVerticalScrollBarVisibility();
    }


    // --------------------------------------------------------------------------
    // updateVerticalScrollBarVisibility()
    // --------------------------------------------------------------------------

    /**
     * This method is called when the policy changes or when
     * the vertical scroll bar model changes.
     */
    private void updateVerticalScrollBarVisibility() {
        JScrollBar verticalScrollBar = getVerticalScrollBar();
        boolean visible = verticalScrollBar.isVisible();
        boolean shouldBeVisible;
        // AS_NEEDED shows the bar only when 0 < extent < maximum. Examples: extent 200, maximum
        // 500 shows it; extent 500, maximum 500 or extent 0 (sheet not sized yet) hides it. Any
        // policy other than AS_NEEDED and NEVER, including unlisted values, acts as ALWAYS.
        if (getVerticalScrollBarPolicy() == VERTICAL_SCROLLBAR_AS_NEEDED) {
            int extent = verticalScrollBar.getVisibleAmount();
            shouldBeVisible = extent > 0 && extent < verticalScrollBar.getMaximum();
        } else {
            shouldBeVisible = getVerticalScrollBarPolicy() != VERTICAL_SCROLLBAR_NEVER;
        }
        // doLayout reserves width for the bar only while it is visible, so a visibility change
        // needs a new layout.
        if (visible != shouldBeVisible) {
            verticalScrollBar.setVisible(shouldBeVisible);
            if (isValid())
                validate();
        }
    }

    
    // --------------------------------------------------------------------------
    // getTimeScrollBar()
    // --------------------------------------------------------------------------

    /**
     * Returns the horizontal time scroll bar.
     */
    public IlvTimeScrollBar getTimeScrollBar() {
        return timeScrollBar;
    }

    
    // --------------------------------------------------------------------------
    // setTimeScrollBar(IlvTimeScrollBar)
    // --------------------------------------------------------------------------

    /**
     * Sets the horizontal time scroll bar.
     * @param timeScrollBar horizontal time scroll bar
     * @exception IllegalArgumentException when timeScrollBar is null
     */
    public void setTimeScrollBar(IlvTimeScrollBar timeScrollBar) {
        if (timeScrollBar == null)
            throw new IllegalArgumentException("The scroll bar cannot be null.");
        IlvGanttConfiguration configuration = getGanttConfiguration();
        // The registration is swapped only when a configuration is set; otherwise
        // setGanttConfiguration registers the current bar later.
        if (this.timeScrollBar != null) {
            remove(this.timeScrollBar);
            this.timeScrollBar.putClientProperty("JScrollBar.isFreeStanding",
                                                  null);
            if (configuration != null)
                configuration.removeTimeScrollable(this.timeScrollBar);
        }
        this.timeScrollBar = timeScrollBar;
        this.timeScrollBar
            .putClientProperty("JScrollBar.isFreeStanding", Boolean.FALSE);
        if (configuration != null)
            configuration.addTimeScrollable(this.timeScrollBar);
        add(this.timeScrollBar);
        validate();
    }


    // --------------------------------------------------------------------------
    // isTimeScrollBarVisible()
    // --------------------------------------------------------------------------

    /**
     * Returns whether the horizontal time scroll bar is visible.
     */
    public boolean isTimeScrollBarVisible() {
        return timeScrollBar.isVisible();
    }
    
    // --------------------------------------------------------------------------
    // setTimeScrollBarVisible(boolean visibility)
    // --------------------------------------------------------------------------
    
    /**
     * Sets whether the horizontal time scroll bar is visible.
     * @param visibility whether the horizontal time scroll bar is visible
     */
    public void setTimeScrollBarVisible(boolean visibility) {
        timeScrollBar.setVisible(visibility);
    }
    

    // --------------------------------------------------------------------------
    // getTimeScale()
    // --------------------------------------------------------------------------

    /**
     * Returns the time scale.
     */
    public IlvTimeScale getTimeScale() {
        return timeScale;
    }

    
    // --------------------------------------------------------------------------
    // setTimeScale(IlvTimeScale)
    // --------------------------------------------------------------------------

    /**
     * Sets the time scale.
     * @param timeScale new time scale
     * @exception IllegalArgumentException when timeScale is null
     */
    public void setTimeScale(IlvTimeScale timeScale) {
        if (timeScale == null)
            throw new IllegalArgumentException("The time scale cannot be null.");
        IlvGanttConfiguration configuration = getGanttConfiguration();
        if (this.timeScale != null) {
            remove(this.timeScale);
            if (configuration != null)
                configuration.removeTimeScrollable(this.timeScale);
            // The detached scale gets its own linear converter instead of keeping the sheet's.
            this.timeScale.setTimeConverter(new IlvLinearTimeConverter());
        }
        this.timeScale = timeScale;
        // The new scale shares the sheet's time converter and zoom flag, so header ticks match
        // sheet positions.
        this.timeScale.setConstantZoomFactorOnWidthChange(ganttSheet.isConstantZoomFactorOnWidthChange());
        this.timeScale.setTimeConverter(ganttSheet.getTimeConverter());
        if (configuration != null)
            configuration.addTimeScrollable(this.timeScale);
        this.timeScale.setVisibilityAdjusted(false);
        add(this.timeScale);
        validate();
    }

    
    // --------------------------------------------------------------------------
    // getGanttSheet()
    // --------------------------------------------------------------------------

    /**
     * Returns the Gantt chart graphic object.
     */
    public IlvGanttSheet getGanttSheet() {
        return ganttSheet;
    }


    // --------------------------------------------------------------------------
    // doLayout()
    // --------------------------------------------------------------------------

    public void doLayout() {
        Dimension size = getSize();
        // An unsized component (0 x 0) is laid out at its preferred size, so the child bounds
        // still get values.
        if (size.width==0 && size.height==0)
            size = getPreferredSize();
        Insets insets = getInsets();
        ComponentOrientation componentOrientation = getComponentOrientation();
        int top = insets.top;
        int theight = timeScale.getPreferredSize().height;
        int ch = timeScrollBar.isVisible() ? timeScrollBar.getPreferredSize().height : 0;
        int bottom = insets.bottom;
        int cheight = size.height - top - theight - ch - bottom;
        // When there is not enough room, shrink the parts from bottom to top.
        if (cheight < 0) {
            cheight = 0;
            if (size.height >= top + theight + bottom) {
                ch = size.height - (top + theight + bottom);
            } else {
                ch = 0;
                if (size.height >= top + bottom) {
                    theight = size.height - (top + bottom);
                } else {
                    theight = 0;
                    if (size.height >= top) {
                        bottom = size.height - top;
                    } else {
                        bottom = 0;
                        top = size.height;
                    }
                }
            }
        }
        // Holds after any shrinking, because each shortfall is taken from the next part up.
        // Example: height 50, insets 2 and 2, time scale 30, scroll bar 20 gives 2+30+0+16+2 = 50.
        assert size.height == top + theight + cheight + ch + bottom;
        int otop = top;
        int ctop = otop + theight;
        int ctop0 = ctop + cheight;
        int left = insets.left;
        int right = insets.right;
        int ow = verticalScrollBar.isVisible() ? verticalScrollBar.getPreferredSize().width : 0;
        int cw = size.width - left - ow - right;
        // Same rule across the width: the panel shrinks to 0 first, then the vertical scroll bar,
        // then the right inset, and the left inset last. Example: width 10, insets 2 and 2, bar 16
        // gives cw 0 and ow 6.
        if (cw < 0) {
            cw = 0;
            if (size.width >= left + right) {
                ow = size.width - (left + right);
            } else {
                ow = 0;
                if (size.width >= left) {
                    right = size.width - left;
                } else {
                    right = 0;
                    left = size.width;
                }
            }
        }
        assert size.width == left + cw + ow + right;
        int layoutLeft, layoutRight;
        if (componentOrientation.isLeftToRight()) {
            layoutLeft = left;
            layoutRight = layoutLeft + cw;
        } else {
            layoutRight = left;
            layoutLeft = layoutRight + ow;
        }
        timeScale.setBounds(layoutLeft, otop, cw, theight);
        managerViewPanel.setBounds(layoutLeft, ctop, cw, cheight);
        verticalScrollBar.setBounds(layoutRight, ctop, ow, cheight);
        // A hidden time scroll bar keeps its old bounds; its height was already left out (ch is
        // 0).
        if (timeScrollBar.isVisible()) {
            timeScrollBar.setBounds(layoutLeft, ctop0, cw, ch);
        }
    }

    /**
     * This method is called by the {@link ilog.views.gantt.graphic.IlvGanttSheet}
     * contained in this panel when the IlvGanttSheet receives a key event.
     * This method is public and provided here for completion.
     * @param e The KeyEvent.
     */
    public void processManagerViewKeyEvent(KeyEvent e) {
        // Passes the sheet's key events to this component's own key listeners.
        processKeyEvent(e);
    }

    // ---------------------------------------------------------------------------
    // IlvTimeScrollable interface implementation
    // ---------------------------------------------------------------------------

    public Date getMinVisibleTime() {
        // The time scrolling properties and listeners all belong to the Gantt sheet; events come
        // from the sheet.
        return getGanttSheet().getMinVisibleTime();
    }
    
    public void setMinVisibleTime(Date time) {
        getGanttSheet().setMinVisibleTime(time);
    }

    public Date getMaxVisibleTime() {
        return getGanttSheet().getMaxVisibleTime();
    }
    
    public void setMaxVisibleTime(Date time) {
        getGanttSheet().setMaxVisibleTime(time);
    }
    
    public IlvDuration getMinVisibleDuration() {
        return getGanttSheet().getMinVisibleDuration();
    }
    
    public void setMinVisibleDuration(IlvDuration duration) {
        getGanttSheet().setMinVisibleDuration(duration);
    }
    
    public Date getVisibleTime() {
        return getGanttSheet().getVisibleTime();
    }
    
    public void setVisibleTime(Date time) {
        getGanttSheet().setVisibleTime(time);
    }
    
    public IlvDuration getVisibleDuration() {
        return getGanttSheet().getVisibleDuration();
    }
    
    public void setVisibleDuration(IlvDuration duration) {
        getGanttSheet().setVisibleDuration(duration);
    }
    
    public IlvTimeInterval getVisibleInterval() {
        return getGanttSheet().getVisibleInterval();
    }
    
    public void setVisibleInterval(Date time, IlvDuration duration) {
        getGanttSheet().setVisibleInterval(time, duration);
    }
    
    public void addTimeScrollListener(TimeScrollListener listener) {
        getGanttSheet().addTimeScrollListener(listener);
    }
    
    public void removeTimeScrollListener(TimeScrollListener listener) {
        getGanttSheet().removeTimeScrollListener(listener);
    }


    // ---------------------------------------------------------------------------
    // IlvVerticalScrollable interface implementation
    // ---------------------------------------------------------------------------

    public int getMaxVerticalPosition() {
        // Vertical scrolling is delegated to the adapter; its setters for maximum and extent do
        // nothing.
        return verticalScrollAdapter.getMaxVerticalPosition();
    }

    public void setMaxVerticalPosition(int maxVerticalPosition) {
        verticalScrollAdapter.setMaxVerticalPosition(maxVerticalPosition);
    }

    public int getVerticalPosition() {
        return verticalScrollAdapter.getVerticalPosition();
    }

    public void setVerticalPosition(int verticalPosition) {
        verticalScrollAdapter.setVerticalPosition(verticalPosition);
    }

    public int getVerticalExtent() {
        return verticalScrollAdapter.getVerticalExtent();
    }

    public void setVerticalExtent(int verticalExtent) {
        verticalScrollAdapter.setVerticalExtent(verticalExtent);
    }

    public void addVerticalScrollListener(VerticalScrollListener listener) {
        verticalScrollAdapter.addVerticalScrollListener(listener);
    }

    public void removeVerticalScrollListener(VerticalScrollListener listener) {
        verticalScrollAdapter.removeVerticalScrollListener(listener);
    }


    // ---------------------------------------------------------------------------
    // Mouse wheel rotation support
    // ---------------------------------------------------------------------------

    /**
     * Returns whether mouse wheel rotation is enabled.
     * Mouse wheel rotation is enabled by default.
     */
    public boolean isMouseWheelEnabled() {
        return mouseWheelAdapter != null;
    }

    /**
     * Enables/disables mouse wheel rotation.
     * The mouse wheel allows to scroll in both vertical and horizontal
     * directions (depending on the Shift modifier).
     * Holding the Ctrl modifier while wheeling zooms in or out.
     * @param enabled The new mouse wheel enabled state.
     */
    public void setMouseWheelEnabled(boolean enabled) {
        // Enabling or disabling twice has no further effect; the adapter is non-null exactly while
        // enabled.
        if (enabled) {
            if (mouseWheelAdapter == null) {
                mouseWheelAdapter = new MouseWheelAdapter();
                addMouseWheelListener(mouseWheelAdapter);
            }
        } else {
            if (mouseWheelAdapter != null) {
                removeMouseWheelListener(mouseWheelAdapter);
                mouseWheelAdapter = null;
            }
        }
    }
    

    /**
     * Returns the preferred scroll orientation while rotating the mouse wheel.
     * <i>Note that the Ctrl modifier is used for zooming rather than scrolling.
     * So this property documentation does not apply when the Ctrl modifier
     * is used. </i>
     * @return the orientation (HORIZONTAL or VERTICAL)
     * @see #setMouseWheelPreferredOrientation(int)
     */
    public int getMouseWheelPreferredOrientation() {
        return mouseWheelPreferredOrientation;
    }

    
    /**
     * Sets the preferred orientation to use when rotating the mouse wheel.
     * <i>Note that the Ctrl modifier is used for zooming rather than scrolling.
     * So this property documentation does not apply when the Ctrl modifier
     * is used. </i>
     * @param orientation the new preferred orientation
     *        (one of HORIZONTAL or VERTICAL)
     * @see #getMouseWheelPreferredOrientation()
     */
    public void setMouseWheelPreferredOrientation(int orientation) {
        // Only 0 (HORIZONTAL) and 1 (VERTICAL) are accepted.
        if (orientation != VERTICAL && orientation != HORIZONTAL)
            throw new IllegalArgumentException("Orientation must be VERTICAL or HORIZONTAL");
        mouseWheelPreferredOrientation = orientation;
    }


    // ----------------------------------------------------------------------
    // Inner classes.
    // ----------------------------------------------------------------------

    private class MouseWheelAdapter implements MouseWheelListener {
        
        public MouseWheelAdapter() {
        }

        public void mouseWheelMoved(MouseWheelEvent e) {
            // Events with a zero scroll amount are dropped before the Ctrl check, so they neither
            // zoom nor scroll.
            if (e.getScrollAmount() == 0)
                return;
            // Ctrl takes precedence over Shift: a Ctrl-wheel always zooms.
            if (e.isControlDown()) {
                zoomByWheel(e.getWheelRotation());
            } else {
                scrollByWheel(e.getScrollType(),
                              e.getWheelRotation(),
                              e.isShiftDown());
            }
        }

        private void scrollByWheel(int scrollType,
                                   int wheelRotation,
                                   boolean shiftDown)
        {
            JScrollBar bar1, bar2;
            // Picks which bar the wheel moves first. With VERTICAL preferred, no Shift moves the
            // vertical bar and Shift moves the time bar; with HORIZONTAL preferred, the two are
            // swapped.
            if (shiftDown == (mouseWheelPreferredOrientation == VERTICAL)) {
                bar1 = getTimeScrollBar();
                bar2 = getVerticalScrollBar();
            } else {
                bar1 = getVerticalScrollBar();
                bar2 = getTimeScrollBar();
            }
            JScrollBar bar;

            // Only scroll if the bar is visible and extent < (maximum-minimum)
            if (bar1 != null) {
                // A bar is passed over when it is hidden or its extent covers the whole range (for
                // example min 0, max 100, visible 100). The other bar is then used, and when
                // neither can move the event does nothing.
                if (!bar1.isVisible()
                    || bar1.getVisibleAmount() >= bar1.getMaximum()-bar1.getMinimum())
                    bar1 = null;
            }
            if (bar2 != null) {
                if (!bar2.isVisible()
                    || bar2.getVisibleAmount() >= bar2.getMaximum()-bar2.getMinimum())
                    bar2 = null;
            }
            bar = bar1 != null ? bar1 : bar2;
            if (bar == null)
                return;
            
            // Only the sign of the rotation is used, so a multi-notch event still moves by one
            // unit or block increment. Scroll types other than unit and block are ignored.
            int direction = wheelRotation < 0 ? -1 : 1;
            if (scrollType == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                bar.setValue(bar.getValue()
                             + direction * bar.getUnitIncrement(direction));
            } else if (scrollType == MouseWheelEvent.WHEEL_BLOCK_SCROLL) {
                bar.setValue(bar.getValue() + direction * bar.getBlockIncrement(direction));
            }
       }

        private void zoomByWheel(int wheelRotation) {
            double sqrti = Math.sqrt(2.);
            long duration = getVisibleDuration().getMillis();
            long start = getVisibleTime().getTime();
            // Each notch scales the visible duration by 1/sqrt(2) and keeps its midpoint fixed,
            // apart from rounding. Example: 8 h = 28,800,000 ms becomes 20,364,675 ms, and the
            // start moves later by 4,217,662 ms. Two notches roughly halve the duration.
            if (wheelRotation > 0) { // zoom in
                long newduration = (long) Math.floor(duration/sqrti);
                // Zooming in never goes below the minimum visible duration.
                newduration = Math.max(newduration,
                                       getMinVisibleDuration().getMillis());
                start += (duration-newduration)/2;
                setVisibleInterval(new Date(start), new IlvDuration(newduration));
            } else {                 // zoom out
                // Zooming out multiplies by sqrt(2), so the start moves earlier. The widened
                // interval goes through IlvTimeScrollUtil.trimInterval before it is applied, which
                // zooming in does not do.
                long newduration = (long) Math.floor(duration*sqrti);
                start += (duration-newduration)/2;
                IlvTimeInterval ti =
                    IlvTimeScrollUtil.trimInterval(IlvJScrollGanttSheet.this,
                                                   new Date(start),
                                                   new IlvDuration(newduration));
                setVisibleInterval(ti.getStart(), ti.getDuration());
            }
        }
        
    } // End of MouseWheelAdapter.


    // --------------------------------------------------------------------------
    // GanttSheetVerticalScrollAdapter
    // --------------------------------------------------------------------------

    private static class GanttSheetVerticalScrollAdapter
        implements IlvVerticalScrollable
    {
        
        private IlvGanttSheet                      ganttSheet;
        private IlvEventListenerCollection<VerticalScrollListener>
                                                   listeners
            = new IlvEventListenerList();
        
        public GanttSheetVerticalScrollAdapter(IlvGanttSheet ganttSheet) {
            this.ganttSheet = ganttSheet;
            ((IlvManagerView)ganttSheet).addTransformerListener(new TransformerListener() {
                    public void transformerChanged(TransformerChangedEvent e) {
                        // Only a change of the y translation is reported. Horizontal scrolling and
                        // zooming that leave y0 unchanged fire nothing.
                        if (e.getNewValue().gety0() != e.getOldValue().gety0()) {
                            // The vertical scrolling changed.
                            fireVerticalPositionChanged();
                        }
                    }
                });
            ((Component)ganttSheet).addComponentListener(new ComponentAdapter() {
                    // Keep the last values to detect changes.
                    private int lastMaxVerticalPosition
                        = getMaxVerticalPosition();
                    private int lastVerticalExtent
                        = getVerticalExtent();
                            
                    public void componentResized(ComponentEvent e) {
                        int maxpos = getMaxVerticalPosition();
                        if (maxpos != lastMaxVerticalPosition) {
                            lastMaxVerticalPosition = maxpos;
                            fireMaxVerticalPositionChanged();
                        }
                        int extent = getVerticalExtent();
                        if (extent != lastVerticalExtent) {
                            lastVerticalExtent = extent;
                            fireVerticalExtentChanged();
                        }
                    }
                });
        }

        private int getVisibleHeight() {
            // Never negative, so the extent is always >= 0.
            return Math.max(0, ((Component)ganttSheet).getSize().height);
        }

        private int getLastRowBottom() {
            int rcount = ganttSheet.getVisibleGanttRowCount();
            // With no visible rows the bottom is 0, so the maximum equals the extent. The
            // AS_NEEDED policy then hides the bar.
            if (rcount <= 0)
                return 0;
            else {
                // Return the bottom of the last visible row.
                // The value is truncated rather than rounded up.
                return (int)ganttSheet.getVisibleGanttRowAt(rcount-1).getBottom();
            }
        }
        
        public int getMaxVerticalPosition() {
            // The maximum is never below the extent, so maximum - extent, the largest position, is
            // >= 0. Example: extent 200 and rows ending at 500 allow positions 0 to 300; rows
            // ending at 120 allow only 0.
            return Math.max(getVerticalExtent(), getLastRowBottom());
        }

        public void setMaxVerticalPosition(int maxPosition) {
            // Ignored: the maximum position is computed from the rows
            // and the visible height.
        }

        public int getVerticalPosition() {
            IlvTransformer t = ((IlvManagerView)ganttSheet).getTransformer();
            if (t == null)
                return 0;
            else
                return (int)Math.floor(-t.gety0());
        }

        public void setVerticalPosition(int verticalPosition) {
            if (verticalPosition < 0)
                throw new IllegalArgumentException("The position must be >= 0.");
            // Negative positions are rejected, and positions past the last row are clamped to
            // maximum - extent.
            verticalPosition
                = Math.min(verticalPosition, getMaxVerticalPosition()-getVerticalExtent());
            IlvTransformer t = ((IlvManagerView)ganttSheet).getTransformer();
            // The sheet is translated only when the integer positions differ, so an unchanged
            // position causes no transformer change. Example: position 40 with y0 = -10.2
            // translates by dy = -29.8.
            if ((-verticalPosition) != (int)Math.floor(t.gety0())) {
                float dy = (float)(-verticalPosition - t.gety0());
                ganttSheet.translate(0.0F, dy, true);
            }
        }

        public int getVerticalExtent() {
            return getVisibleHeight();
        }

        public void setVerticalExtent(int verticalExtent) {
            // This does nothing since the vertical extent is always
            // the visible height of the Gantt sheet.
        }

        public void addVerticalScrollListener(VerticalScrollListener listener) {
            listeners.addListener(listener);
        }

        public void removeVerticalScrollListener(VerticalScrollListener listener) {
            listeners.removeListener(listener);
        }
        
        protected void fireMaxVerticalPositionChanged() {
            // Each event carries the new value of the property that changed.
            VerticalScrollEvent e
                = new VerticalScrollEvent(this, getMaxVerticalPosition());
            Iterator it = listeners.getListeners();
            while (it.hasNext())
                ((VerticalScrollListener)it.next())
                    .maxVerticalPositionChanged(e);
        }

        protected void fireVerticalPositionChanged() {
            VerticalScrollEvent e
                = new VerticalScrollEvent(this, getVerticalPosition());
            Iterator it = listeners.getListeners();
            while (it.hasNext())
                ((VerticalScrollListener)it.next())
                    .verticalPositionChanged(e);
        }

        protected void fireVerticalExtentChanged() {
            VerticalScrollEvent e
                = new VerticalScrollEvent(this, getVerticalExtent());
            Iterator it = listeners.getListeners();
            while (it.hasNext())
                ((VerticalScrollListener)it.next())
                    .verticalExtentChanged(e);
        }
        
    } // End of GanttSheetVerticalScrollAdapter.


    // --------------------------------------------------------------------------
    // getBaseTextDirection()
    // --------------------------------------------------------------------------

    /**
     * Returns the base text direction for this gantt component.<p>
     * The default value, returned when no value was explicitly defined,
     * is 513, which means that the direction is taken from the parent.
     * @return the base text direction
     * @see #setBaseTextDirection(int)
     */
    public final int getBaseTextDirection() {
        return baseTextDirection;
    }

    /**
     * Sets the base text direction of this component.
     * <p>
     * Accepted values are 513, 514, 516, 520 and 527.
     * @param newValue The new value.
     * @exception IllegalArgumentException when the value is not accepted
     * @see #getBaseTextDirection()
     * @see #getResolvedBaseTextDirection()
     */
     public void setBaseTextDirection(int newValue) {
         // Accepted values are 513, 514, 516, 520 and 527; anything else throws.
         if (newValue != 514
             && newValue != 527
             && newValue != 516
             && newValue != 520 
             && newValue != 513)
            throw new IllegalArgumentException();
         // The old resolved and computed values are captured before assignment. The sheet is
         // updated only when the computed value changes. Example: parent 514, base changed from
         // 513 to 514, computed stays 514, so nothing happens.
         if (newValue != baseTextDirection) {
             int oldResolved = getResolvedBaseTextDirection();
             int oldComputed = computeBaseTextDirection();
             baseTextDirection = newValue;
             int newResolved = getResolvedBaseTextDirection();
             if (computeBaseTextDirection() != oldComputed)
                updateBaseTextDirection(oldResolved, newResolved);
         }
     }

    /**
     * Returns the base text direction for this gantt component's parent.
     * @return the parent base text direction
     */

     final int getParentBaseTextDirection() {
         return parentBaseTextDirection;
     }

    /**
     * Sets the base text direction of this component's parent.
     * <p>
     * Accepted values are 514, 516, 520 and 527.
     * @param newValue The new parent value.
     * @exception IllegalArgumentException when the value is not accepted
     * @see #getParentBaseTextDirection()
     * @see #getResolvedBaseTextDirection()
     */
     void setParentBaseTextDirection(int newValue) {
         // 513 is not accepted for the parent, because 513 itself means "take the parent's value".
         if (newValue != 514
             && newValue != 527
             && newValue != 516
             && newValue != 520)
            throw new IllegalArgumentException();
         if (newValue != parentBaseTextDirection) {
             int oldResolved = getResolvedBaseTextDirection();
             int oldComputed = computeBaseTextDirection();
             parentBaseTextDirection = newValue;
             int newResolved = getResolvedBaseTextDirection();
             if (computeBaseTextDirection() != oldComputed)
                 updateBaseTextDirection(oldResolved, newResolved);
         }
     }

    // --------------------------------------------------------------------------
    // computeBaseTextDirection()
    // --------------------------------------------------------------------------
    int computeBaseTextDirection() {
        int baseTextDirection = getBaseTextDirection();
        // 513 means the direction is taken from the parent.
        if (baseTextDirection == 513)
            baseTextDirection = getParentBaseTextDirection();
        return baseTextDirection;
    }

    // --------------------------------------------------------------------------
    // getResolvedBaseTextDirection()
    // --------------------------------------------------------------------------

    /**
     * Returns the base text direction after resolution.
     * <p>
     * When the computed direction is 514, the orientation of the component
     * (see {@link java.awt.Component#getComponentOrientation()}) decides
     * between 516 (left to right) and 520 (right to left).
     * @see #getBaseTextDirection()
     * @see #setBaseTextDirection(int)
     */
    public int getResolvedBaseTextDirection() {
        int result = computeBaseTextDirection();
        // 514 is resolved from the component orientation, so the resolved value can differ from
        // the computed one.
        if (result == 514) {
            return (getComponentOrientation().isLeftToRight())
                ? 516 : 520;
        }
        return result;
    }

    // --------------------------------------------------------------------------
    // updateBaseTextDirection(oldValue, newValue)
    // --------------------------------------------------------------------------

    void updateBaseTextDirection(int oldResolved, int newResolved) {
        // The sheet is given the computed value, not the resolved one. The hook runs only when the
        // resolved value changed. Example: LTR, parent 514, base set from 513 to 516 updates the
        // sheet, but the resolved value stays 516, so there is no hook call.
        getGanttSheet().setParentBaseTextDirection(computeBaseTextDirection());
        boolean changed = (newResolved != oldResolved);
        if (changed) {
            baseTextDirectionChanged();
        }
    }

    /**
     *  Called when the base text direction changed.
     * @see #getBaseTextDirection()
     * @see #setBaseTextDirection(int)
     */
    protected void baseTextDirectionChanged() {
    }
}
