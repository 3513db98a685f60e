/*
 * Drives a real docking manager inside an undisplayed frame and records every listener call of
 * each dockable frame as text. The tests then compare that log with the expected order. Each test
 * does its work on the event dispatch thread through invokeAndWait. The autohide test is the
 * exception: it polls from the test thread between steps so that the animation can run. Setup
 * builds a fresh window and manager for each test, and teardown disposes of them.
 */
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The project's own com.jidesoft pieces at work in the docking stand-in: tab selection (closure 30),
 * focus activation (closure 39), the frame listener (closure 45), the side pane listener (closure
 * 31), the auto-show listener (closure 44) and the AutohideAnimator.
 */
public class DockingPiecesTest {
    private JFrame m_window;
    private DockableHolderPanel m_holder;
    private DefaultDockingManager m_manager;
    /**
     * Shared by the listeners of all frames, so the log also shows the order across frames. It is
     * cleared before each step whose events are checked.
     */
    private final List<String> m_events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            m_window = new JFrame();
            m_holder = new DockableHolderPanel(m_window);
            m_window.getContentPane().add(m_holder);
            m_window.setSize(800, 600);
            // Makes the window displayable without showing it, so layout and focus-related code
            // have peers to work with.
            m_window.addNotify();
            m_window.validate();
            m_manager = (DefaultDockingManager) m_holder.getDockingManager();
        });
    }

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The manager is disposed before the window it lives in.
            m_manager.dispose();
            m_window.dispose();
        });
    }

    private DockableFrame frame(String a_key, int a_side) {
        DockableFrame frame = new DockableFrame(a_key);
        frame.setInitSide(a_side);
        // Each callback logs the frame's key and the event name, for example "B activated".
        frame.addDockableFrameListener(new DockableFrameAdapter() {
            public void dockableFrameTabShown(DockableFrameEvent e) {
                m_events.add(a_key + " tabShown");
            }

            public void dockableFrameTabHidden(DockableFrameEvent e) {
                m_events.add(a_key + " tabHidden");
            }

            public void dockableFrameActivated(DockableFrameEvent e) {
                m_events.add(a_key + " activated");
            }

            public void dockableFrameDeactivated(DockableFrameEvent e) {
                m_events.add(a_key + " deactivated");
            }

            public void dockableFrameAutohidden(DockableFrameEvent e) {
                m_events.add(a_key + " autohidden");
            }

            public void dockableFrameAutohideShowing(DockableFrameEvent e) {
                m_events.add(a_key + " autohideShowing");
            }
        });
        return frame;
    }

    /**
     * Two forms share the workspace tabs: activating one shows its tab and hides the other's;
     * closing it by its close button leaves the other one selected and shown.
     */
    @Test
    public void dockActivateAndCloseFrame() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DockableFrame a = frame("A", DockContext.DOCK_SIDE_CENTER);
            DockableFrame b = frame("B", DockContext.DOCK_SIDE_CENTER);
            b.setTransient(true);
            m_manager.addFrame(a);
            m_manager.addFrame(b);
            // Drops the events from adding the frames, so only those from activation are compared.
            m_events.clear();

            m_manager.activateFrame("B");
            assertEquals("[A tabHidden, B tabShown, B activated]", m_events.toString());
            assertFalse(a.isVisible());
            assertSame(b, m_manager.getActiveFrame());

            m_events.clear();
            // Finds the button by its component name in the title pane and clicks it like a user
            // would.
            button(b.getNorthPane(), "close").doClick();
            assertEquals("[B deactivated, B tabHidden, A tabShown]", m_events.toString());
            assertNull(m_manager.getFrame("B"));
            assertTrue(a.isVisible());
            // the manager's frame listener took itself off when the frame was removed
            assertEquals(1, b.getDockableFrameListeners().length);
        });
    }

    /**
     * A focus change into a frame activates it; focus on a component outside every frame
     * deactivates it.
     */
    @Test
    public void focusOwnerActivatesItsFrame() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DockableFrame a = frame("A", DockContext.DOCK_SIDE_CENTER);
            DockableFrame nav = frame("Nav", DockContext.DOCK_SIDE_WEST);
            JTextField field = new JTextField();
            nav.getContentPane().add(field);
            m_manager.addFrame(a);
            m_manager.addFrame(nav);
            m_manager.setAutoActivateFocusOwner(true);
            m_manager.activateFrame("A");
            m_events.clear();

            // The focus activator is built directly and fed "focusOwner" property changes,
            // standing in for a real focus change.
            DefaultDockingManagerClosure39 activator = new DefaultDockingManagerClosure39(m_manager);
            activator.propertyChange(new PropertyChangeEvent(this, "focusOwner", null, field));
            assertSame(nav, m_manager.getActiveFrame());
            // The new field belongs to no frame, so the active frame is cleared.
            activator.propertyChange(new PropertyChangeEvent(this, "focusOwner", field, new JTextField()));
            assertNull(m_manager.getActiveFrame());
            assertEquals("[A deactivated, Nav activated, Nav deactivated]", m_events.toString());
        });
    }

    /**
     * An autohidden tool window slides in over the docked area at its preferred width, and slides
     * out again into its side pane; its side pane item tells it when its tab shows and hides.
     */
    @Test
    public void autohideFrameSlidesInAndOut() throws Exception {
        final DockableFrame[] nav = new DockableFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            nav[0] = frame("Nav", DockContext.DOCK_SIDE_WEST);
            nav[0].setPreferredSize(new Dimension(250, 300));
            m_manager.addFrame(nav[0]);
            m_manager.addFrame(frame("A", DockContext.DOCK_SIDE_CENTER));
            // Five steps one millisecond apart keep the slide short, well inside the two seconds
            // that waitFor allows.
            m_manager.setSteps(5);
            m_manager.setStepDelay(1);
            m_events.clear();
            m_manager.toggleAutohideState("Nav");
            assertTrue(nav[0].isAutohide());
            m_window.validate();
            m_manager.showFrame("Nav");
        });
        // Polled outside the event thread so that thread stays free to run the animation.
        waitFor(() -> nav[0].isAutohideShowing());
        SwingUtilities.invokeAndWait(() -> {
            assertSame(m_window.getLayeredPane(), nav[0].getParent());
            assertEquals(250, nav[0].getWidth());
            assertNull(m_manager.autoShowingFrame);
            m_manager.stopShowingAutohideFrame();
        });
        waitFor(() -> nav[0].getParent() == null);
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(nav[0].isAutohide());
            assertFalse(nav[0].isAutohideShowing());
            // Toggling gives tabHidden and autohidden, showing gives tabShown and autohideShowing,
            // and sliding out gives tabHidden and autohidden again.
            assertEquals("[Nav tabHidden, Nav autohidden, Nav tabShown, Nav autohideShowing, Nav tabHidden, Nav autohidden]", m_events.toString());
        });
    }

    /**
     * Depth-first search for the first button with the given name; it returns null if there is
     * none.
     */
    private static AbstractButton button(Container a_container, String a_name) {
        for (Component c : a_container.getComponents()) {
            if (c instanceof AbstractButton && a_name.equals(c.getName())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container && button((Container) c, a_name) != null) {
                return button((Container) c, a_name);
            }
        }
        return null;
    }

    /**
     * Reads the condition on the event thread up to 200 times, 10 ms apart, so about two seconds,
     * and then fails.
     */
    private static void waitFor(java.util.function.BooleanSupplier a_condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            // Array holder, since the lambda cannot assign a local variable.
            final boolean[] done = new boolean[1];
            SwingUtilities.invokeAndWait(() -> done[0] = a_condition.getAsBoolean());
            if (done[0]) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
