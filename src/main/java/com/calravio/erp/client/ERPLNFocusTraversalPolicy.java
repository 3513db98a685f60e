/*
 * Focus traversal policy for an ERP form that layers its own rules over AWT's
 * DefaultFocusTraversalPolicy. It chooses the first focused component, routes Tab and Shift+Tab
 * through grids' own cell order, visits each radio group once and filters candidates in accept.
 * getDefaultComponent returns null while the form is not yet showing and arms a repeating 50 ms
 * Swing timer; actionPerformed finishes the job once the form shows. Shared state links the calls:
 * a thread-local flag lets getNext accept disabled components, a scroll flag lives only for one
 * getComponentAfter call, and m_formInInsertMode tracks the form made focusable when tabbing out
 * of a grid.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.widgets.CommandButton;
import com.calravio.webtop.client.widgets.FocusManager;
import com.calravio.webtop.client.widgets.ImageButton;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XRadioButton;
import com.calravio.webtop.client.widgets.XTab;
import com.calravio.webtop.client.widgets.XWidget;

import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

public class ERPLNFocusTraversalPolicy extends DefaultFocusTraversalPolicy implements
        ActionListener
{
    private ERPForm m_form;
    /**
     * Per-thread flag raised only inside getNext; accept treats null the same as false.
     */
    private ThreadLocal<Boolean> m_alsoDisabledComponents = new ThreadLocal<Boolean>();
    /**
     * When true, accept also takes text components that are not editable.
     */
    private boolean m_accessibility = false;
    private Timer m_defaultComponentTimer;
    /**
     * Container saved by a deferred getDefaultComponent call, for the timer to use later.
     */
    private Container m_focusCycleRoot;
    /**
     * True only while getComponentAfter handles a scroll-wrapper on a form with m_scrollTheGrid
     * set.
     */
    private boolean m_ifLastInGridScrollTheGrid = false;
    private boolean m_scrollTheGrid = false;
    /**
     * Form made focusable when tabbing forward out of a grid in insert mode. It is reset to
     * unfocusable when another such form replaces it, or in accept once the session no longer has
     * one.
     */
    private ERPForm m_formInInsertMode;

    public ERPLNFocusTraversalPolicy(ERPForm form, boolean accessibility)
    {
        m_form = form;
        m_accessibility = accessibility;
        // Only forms whose code starts with "tipcf5120" enable grid scrolling. Their XGrid row
        // headers are made non-focusable, and that step is skipped when there is no data source.
        if (m_form.getFormCode() != null && m_form.getFormCode().startsWith("tipcf5120"))
        {
            m_scrollTheGrid = true;
            if (m_form.getDataSource() != null)
                for (IDataSourceRowListener listener : m_form.getDataSource().getGrids().values())
                {
                    if (listener instanceof XGrid)
                    {
                        XGrid xgrid = (XGrid)listener;
                        xgrid.rowHeadersAreNotFocusable();
                    }
                }
        }
    }

    public Component getDefaultComponent(Container container)
    {
        // While the form is not showing, null is returned and the timer retries every 50 ms; the
        // single timer is created once and reused across calls.
        if (!m_form.isFormShowing())
        {
            m_focusCycleRoot = container;
            if (m_defaultComponentTimer == null)
            {
                m_defaultComponentTimer = new Timer(50, this);
            }
            m_defaultComponentTimer.setRepeats(true);
            m_defaultComponentTimer.start();
            return null;
        }
        Component ret = getDefaultComponentImpl(container);
        if (ret == null)
        {
            // When no component can take focus, the form instead enables its key listener.
            m_form.enableKeyListenerForUnfocusableForm();
        }
        return ret;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Ticks do nothing until the form shows; the first tick after that stops the timer and
        // moves focus through the webtop, or falls back to the key listener.
        if (m_form.isFormShowing())
        {
            m_defaultComponentTimer.stop();
            Component ret = getDefaultComponentImpl(m_focusCycleRoot);
            if (ret != null)
            {
                m_form.getFramework().getWebtop().requestFocusInWindow(ret);
            }
            else
            {
                m_form.enableKeyListenerForUnfocusableForm();
            }
        }

    }

    protected Component getDefaultComponentDefaultFocusTraversalPolicy(Container container)
    {
        return super.getDefaultComponent(container);
    }

    /**
     * Checks in this order: the session-modal frame's default component, the startup session's
     * set-focus field, a component for insert mode, and finally the generic choice below.
     */
    protected Component getDefaultComponentImpl(Container container)
    {
        if (m_form.getFourGLSessionHandler().hasSessionModalInternalFrame())
        {
            return m_form.getFourGLSessionHandler().getSessionModalInternalFrame().getDefaultComponent();
        }
        else if (m_form.getStartupSession() != null && m_form.getStartupSession().hasSetFocus())
        {
            String values = m_form.getStartupSession().getSetFocusTupleNO();
            String fieldName = m_form.getStartupSession().getSetFocusFieldName();
            if (!fieldName.equals("") && m_form.getDataSource() != null)
            {
                // The tuple number counts from 1, so a value of "3" selects row index 2.
                DataSource.Field field = (DataSource.Field)m_form.getDataSource().getField(
                        Integer.parseInt(values) - 1, fieldName);
                if (field != null)
                {
                    return field.getFirstFocusableListenerOfTypeXWidget().getMainComponent();
                }
            }
        }

        // Insert mode counts both on this form's own session and on its first started satellite;
        // in the satellite case the search starts after the satellite form.
        boolean isInInsertMode = m_form.getStartupSession() != null
                && m_form.getStartupSession().isInInsertMode();
        boolean isInInsertModeOnTabBeforeSatellite = m_form.getFirstStartedSatelliteForm() != null
                && m_form.getFirstStartedSatelliteForm().getStartupSession().isInInsertMode();

        if (isInInsertMode || isInInsertModeOnTabBeforeSatellite)
        {

            Component firstFocusable = super.getDefaultComponent(container);
            if (isInInsertModeOnTabBeforeSatellite)
            {
                firstFocusable = getComponentAfter(container, m_form.getFirstStartedSatelliteForm());
            }
            Component test = firstFocusable;
            XWidget focuss = FocusManager.getXWidget(firstFocusable);
            // Steps forward until an XWidget is found that is not in the easy filter, and stops
            // once the walk wraps around to its start. If no such widget is found, the generic
            // choice below is used.
            while (firstFocusable != null && (focuss == null || focuss.isInEasyFilter()))
            {
                //Go to the first focusable one in this view. 
                test = super.getComponentAfter(container, test);
                focuss = FocusManager.getXWidget(test);
                if (test == firstFocusable)
                {
                    break;
                }
            }
            if (focuss != null && !focuss.isInEasyFilter())
            {
                return test;
            }
        }

        // Inside a grid the grid's own choice wins. Elsewhere, consecutive CommandButtons and
        // ImageButtons are skipped; if every component is a button, the walk returns to the first
        // one.
        Component comp = super.getDefaultComponent(container);
        XGrid grid = XGrid.getContainingXGrid(comp);

        // inside a grid the grid decides which component gains the focus
        if (grid != null)
        {
            Component cgt = grid.getComponentToGainFocus();
            if (cgt != null)
            {
                comp = cgt;
            }
        }
        else
        {
            if (comp instanceof CommandButton || comp instanceof ImageButton)
            {
                Component first = comp;
                while (comp instanceof CommandButton || comp instanceof ImageButton)
                {
                    comp = super.getComponentAfter(container, comp);
                    if (comp == first)
                    {
                        break;
                    }
                }

            }
        }

        // A tab header is skipped by one step.
        if (comp instanceof XTab)
        {
            comp = super.getComponentAfter(container, comp);
        }
              
        // An AbstractFormWidget is made permanently unfocusable and replaced by the component
        // after it, as long as there is a different one.
        if (comp instanceof AbstractFormWidget)
        {
            Component nextComp = super.getComponentAfter(container, comp);
            if (nextComp != null && nextComp != comp)
            {
                comp.setFocusable(false);
                comp = nextComp;
            }
        }
        return comp;
    }

    public Component getComponentAfter(Container container, Component component)
    {
        // A scroll-wrapper is unwrapped to its component; for scrolling forms the scroll flag is
        // raised only for the duration of this one lookup.
        if (component instanceof FocusManager.ComponentWrapperIndicatingGridShouldBeScrolledIfComponentIsLast)
        {
            if (m_scrollTheGrid)
            {
                m_ifLastInGridScrollTheGrid = true;
                Component ret = getComponentAfterImpl(container,
                        ((FocusManager.ComponentWrapperIndicatingGridShouldBeScrolledIfComponentIsLast)component).m_component);
                m_ifLastInGridScrollTheGrid = false;
                return ret;
            }
            else
            {
                return getComponentAfterImpl(
                        container,
                        ((FocusManager.ComponentWrapperIndicatingGridShouldBeScrolledIfComponentIsLast)component).m_component);
            }
        }
        else
        {
            return getComponentAfterImpl(container, component);
        }
    }

    private Component getComponentAfterImpl(Container container, Component component)
    {
        Component ret = getComponentAfterOrBefore(container, component, true, Collections
                .<Component> emptySet());
        if (Tracer.getInstance().isEnabled())
        {
            Tracer.getInstance().trace("Next focusable component: " + FocusManager.getInfo(ret));
        }
        return ret;
    }

    /**
     * Shared by forward and backward traversal. The grid is found from the component's XWidget if
     * it has one, and a null component gives null.
     */
    protected Component getComponentAfterOrBefore(Container container, Component component,
            boolean next, Set<Component> previousTries)
    {
        Component ret;
        Component test = FocusManager.getXWidget(component);
        if (test == null)
        {
            test = component;
        }
        if (component == null)
        {
            return null;
        }

        XGrid grid = XGrid.getContainingXGrid(test);
        if (grid != null)
        {
            // At the grid's last cell going forward there are three outcomes in order: a form in
            // insert mode takes the focus, an empty scroll-wrapper is returned if the grid
            // scrolled, or the container's default component is used. Going backward past the
            // first cell leads to the component before the grid.
            Component sub = next ? grid.getNextComponent(component) : grid
                    .getPreviousComponent(component);
            if (sub == null)
            {
                if (next)
                {
                    if (m_form != null && m_form.getFourGLSessionHandler() != null &&
                            m_form.getFourGLSessionHandler().getFormInInsertMode() != null)
                    {
                        Tracer.getInstance().trace("Tabbing out of grid in insert mode");
                        if (m_formInInsertMode != null)
                        {
                            m_formInInsertMode.setFocusable(false);
                        }
                        m_formInInsertMode = m_form.getFourGLSessionHandler().getFormInInsertMode();
                        m_formInInsertMode.setFocusable(true);
                        return m_formInInsertMode;
                    }
                    if (m_ifLastInGridScrollTheGrid && grid.scroll())
                        // the grid needs to be scrolled so the next component
                        // can eventually get the focus
                        return new FocusManager.ComponentWrapperIndicatingGridShouldBeScrolledIfComponentIsLast();
                    sub = getDefaultComponent(container);
                }
                else
                {
                    sub = super.getComponentBefore(container, grid);
                }
            }

            // The grid's choice still has to pass accept, with repeats tracked in the set of
            // components already tried.
            ret = getAcceptedComponent(container, next, sub, previousTries);
        }
        else
        {
            // Outside a grid, the base policy proposes a component. A rejected one is skipped by
            // recursing through the public after or before method.
            Component sub = next ? super.getComponentAfter(container, component) : super
                    .getComponentBefore(container, component);
            if (!accept(sub))
            {
                ret = next ? getComponentAfter(container, sub) : getComponentBefore(container, sub);
            }
            else
            {
                // if radio buttons have a greated abstract model label
                // the default focus traversal policy sometimes
                // returns the second radio buttons instead of the first

                ret = sub;
                XWidget c = FocusManager.getXWidget(component);
                XWidget s = FocusManager.getXWidget(sub);
                // An accepted radio button in the same group as the starting one is stepped past
                // once more, so that each group is visited only once.
                if (test instanceof XRadioButton && s instanceof XRadioButton)
                {
                    // same group
                    XRadioButton r1 = (XRadioButton)c;
                    XRadioButton r2 = (XRadioButton)s;
                    if (r1.getRadioGroup() == r2.getRadioGroup())
                    {
                        ret = next ? getComponentAfter(container, ret)
                                : getComponentBefore(container, ret);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * A rejected component not tried before is added to the tried set and the search goes on from
     * it. The set is created on first use, because the initial Collections.emptySet() cannot be
     * added to. A rejected component already in the set is returned as it is, which ends the
     * recursion: for example, A rejected, then B rejected, then A again returns A.
     */
    private Component getAcceptedComponent(Container container, boolean next, Component component,
            Set<Component> previousTries)
    {
        Component newComp = component;
        if (!accept(component) && !previousTries.contains(component))
        {
            Set<Component> sub = previousTries;
            if (previousTries.isEmpty())
            {
                sub = new HashSet<Component>();
            }
            sub.add(component);
            newComp = getComponentAfterOrBefore(container, component, next, sub);
        }
        return newComp;
    }

    public Component getComponentBefore(Container container, Component component)
    {
        return getComponentAfterOrBefore(container, component, false, Collections
                .<Component> emptySet());
    }

    /**
     * Walks forward with the base policy for at most 30 steps while accept also takes disabled but
     * visible components, and returns null if nothing fits. It skips non-widgets, xwidget itself
     * and widgets that cannot be focused even when enabled. It also skips widgets of the same
     * field whose main component is enabled or missing.
     */
    public XWidget getNext(Container container, XWidget xwidget)
    {
        XWidget ret = null;
        int maxTab = 30;
        int tabs = 0;
        Component search = xwidget;
        m_alsoDisabledComponents.set(true);
        while (ret == null && (tabs++) < maxTab && search != null)
        {
            search = super.getComponentAfter(container, search);
            ret = FocusManager.getXWidget(search);
            if (ret != null)
            {
                if (ret == xwidget)
                {
                    ret = null;
                }
                else if (!ret.canBeFocusedIfEnabled())
                {
                    // new generic filter etc.
                    ret = null;
                }
                else if (xwidget != null && xwidget.getField() == ret.getField())
                {
                    // check, if disabled, or not...
                    Component c = ret.getMainComponent();
                    if (c == null || c.isEnabled())
                    {
                        ret = null;
                    }
                }
            }
        }
        // The thread-local flag is lowered again so that normal traversal rejects disabled
        // components.
        m_alsoDisabledComponents.set(false);
        return ret;
    }

    /**
     * called by the default focus traversal policy.
     */
    protected boolean accept(Component aComponent)
    {
        boolean result = false;
        // A form made focusable for insert mode is reset once the session no longer has a form in
        // insert mode.
        if (m_formInInsertMode != null && m_form.getFourGLSessionHandler().getFormInInsertMode()
                == null)
        {
            m_formInInsertMode.setFocusable(false);
            m_formInInsertMode = null;
        }

        // During getNext only displayability and visibility count.
        if (m_alsoDisabledComponents.get() != null && m_alsoDisabledComponents.get().booleanValue())
        {
            result = aComponent.isDisplayable() && aComponent.isVisible();
        }
        else if (aComponent instanceof JTextComponent)
        {
            JTextComponent tc = (JTextComponent)aComponent;
            // Text components must pass the base test and also be editable, unless accessibility
            // is on.
            result = (super.accept(aComponent) && (m_accessibility || tc.isEditable()));
        }
        else if (aComponent instanceof JTextArea)
        {
            // do the same test as in  JTextComponent.isFocusTraversable() 
            JTextArea tc = (JTextArea)aComponent;
            result = tc.isEditable() && tc.isEnabled() && tc.isFocusable()
                    && tc.isDisplayable() && tc.isVisible();
        }
        else if (aComponent instanceof Tree)
        {
            // Trees must be enabled, focusable, displayable and visible.
            Tree tc = (Tree)aComponent;
            result = tc.isEnabled() && tc.isFocusable() && tc.isDisplayable() && tc.isVisible();
        }
        else if (aComponent instanceof XGrid.RowHeader)
        {
            // A grid row header is judged only by its focusable flag.
            result = aComponent.isFocusable();
        }
        else
        {
            try
            {
                // A NullPointerException from the base test leaves the result false.
                result = super.accept(aComponent);
            }
            catch (NullPointerException e)
            {
                // ignore
            }
        }

        return result;
    }

}
