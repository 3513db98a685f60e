/*
 * Manages the tab pages of the client and the window containers that show their forms. Each
 * TabPage holds a stack of forms: the first form gets a container of its own, and later forms
 * either swap into an existing container or open a new InternalFrame. There are four container
 * kinds: FloatingFrame is a top-level window, UndockableFrame sits on the framework's stack panel,
 * Frame is a JIDE docking frame, and InternalFrame shows a stacked modal form either over the tab
 * behind a glass pane or in a separate JDialog. Workbook.showForm picks or creates a page from the
 * form's show mode, TabPage.addForm picks or creates the container, and TabPage.close takes forms
 * off again and hands selection and focus back. Static state is shared by every workbook: the
 * dialog stack s_dialogs, the focus owner s_focusOwner of the latest in-tab modal, and the
 * s_forgetRequestFocus flag. All focus changes go through the static requestFocus, which tries a
 * second time on a later event cycle.
 */
package com.calravio.webtop.client;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.plaf.basic.BasicDockableFrameTitlePane;
import com.calravio.homepages.client.HomePageForm;
import com.calravio.internet.client.BrowserForm;
import com.calravio.laf.DockableFrameUI;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.utils.SwingMemory;
import com.calravio.webtop.client.widgets.FocusManager;
import com.calravio.webtop.client.widgets.XGrid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Manager for multiple instances of Baan4 panels that are added, displayed, selected/focused and
 * closed on this workbook.
 */
public class Workbook
{
    /**
     * Workbook pages in tab order. Pages created for home page forms are left out (see
     * addTabPage), so getSelectedTabPageIndex, getTabPage and the next/previous selection with
     * wrap-around work on this list only.
     */
    private Vector<TabPage> m_pages = new Vector<TabPage>();
    /**
     * Page whose form has the selection. TabPage.select and onSelect set it, onDeselect clears it,
     * and callOnSelect can reset it. It may hold a page that is not in m_pages, such as a home
     * page form's page.
     */
    private TabPage m_selectedPage;

    //last selected tab page that is not floating.
    private TabPage m_lastNotFloatingSelectedPage;

    /**
     * At most one help popup is open at a time: showForm hides and drops the old popup before it
     * creates a new one, and hidePopupHelp sets this back to null.
     */
    private Popup m_popupHelpWindow;

    /**
     * Static, so it is shared by all workbooks. An in-tab modal InternalFrame stores its default
     * focus component here. A nested modal shown while it is set takes it as the focus owner to
     * return to. InternalFrame.close clears it, and so does every requestFocus call that reaches
     * its last line.
     */
    private static Component s_focusOwner;
    /**
     * Set by onFocusOwnerChanged when its flag argument is true. The next requestFocus call resets
     * it and returns without moving focus, so a pending or retried request does not undo that
     * focus change.
     */
    private static boolean s_forgetRequestFocus = false;

    /**
     * Owner of the docking manager, stack panel and webtop. The non-static container classes read
     * it through Workbook.this.
     */
    private Framework m_framework;
    /**
     * Read once in the constructor from the webtop. When true, first forms get an UndockableFrame
     * instead of a docking Frame, sizes come from the stack panel, and help popups are placed by
     * the selected container.
     */
    private boolean m_inCommonUI;

    /**
     * Appended to a form's test id to name its title-pane close button in GUI test mode, so "F1"
     * becomes "F1_frame_Close".
     */
    private static final String CLOSE_FRAME_POSTFIX = "_frame_Close";
    /**
     * Accessible name used to find the close button among the title-pane buttons, both for test
     * naming and for replacing icons under the Windows Classic look and feel.
     */
    private static final String CLOSE_ACCESSIBLE_NAME = "Close";

    /**
     * Latest permanent focus owner waiting for callOnSelect. A non-null value means a deferred
     * callOnSelect is already scheduled, so further changes only overwrite it.
     */
    private Component m_permanentFocusOwner;

    /**
     * JDialog used by InternalFrame when a form is shown outside the tab. The two constructors
     * differ only in the owner type: a parent dialog from s_dialogs, or a frame.
     */
    public static class Dialog extends JDialog
    {
        public Dialog(JDialog a_parent, String a_title, boolean a_modal)
        {
            super(a_parent, a_title, a_modal);
        }

        public Dialog(java.awt.Frame a_parent, String a_title, boolean a_modal)
        {
            super(a_parent, a_title, a_modal);
        }

        /**
         * Drops the reference to the root pane so that the closed dialog
         * does not keep its contents alive.
         */
        public void rootPaneNull()
        {
            rootPane = null;
        }
    }

    /**
     * Implementation of the Form Container using a separate top level window.
     */
    public class FloatingFrame extends JFrame implements FormContainer, FrameworkReferent
    {
        private TabPage m_page;
        private Component m_lastFocusedComponent;
        private Container m_contentPane;

        /**
         * A plain component goes straight into the content pane. A form or internal frame is
         * placed, wrapped if needed, as the only child through addBorderLessInternalFrame.
         * getInternalFrame and getContents depend on that child being component 0.
         */
        public FloatingFrame(TabPage a_page, JComponent a_contents)
        {
            m_page = a_page;
            setIconImage(Webtop.loadImage("webtop.gif").getImage());
            m_contentPane = getContentPane();
            if (!(a_contents instanceof AbstractFormWidget) && !(a_contents instanceof JInternalFrame))
            {
                m_contentPane.add(a_contents);
            }
            else
            {
                JInternalFrame internalF = null;
                if (a_contents instanceof JInternalFrame)
                {
                    internalF = (JInternalFrame) a_contents;
                }
                else
                {
                    // Returning null from getMostRecentFocusOwner and skipping
                    // restoreSubcomponentFocus stop Swing from moving focus by itself when the
                    // wrapper is selected. Focus is then set only by setFocus and
                    // Workbook.requestFocus.
                    internalF = new JInternalFrame()
                    {
                        public Component getMostRecentFocusOwner()
                        {
                            return null;
                        }

                        public void restoreSubcomponentFocus()
                        {
                            //no handling
                        }
                    };
                    internalF.getContentPane().setLayout(new BorderLayout());
                    internalF.getContentPane().add(a_contents, BorderLayout.CENTER);
                }
                addBorderLessInternalFrame(internalF, m_contentPane);
            }
        }

        public Framework getFramework()
        {
            return m_framework;
        }

        public java.awt.Frame getFrame()
        {
            return this;
        }

        /**
         * With a tab page, the top form is only asked to close through onBeforeClose, and the form
         * decides whether the window goes. Without a page the window closes at once.
         */
        public void closeByUserByPressingX()
        {
            if (m_page != null)
            {
                m_page.closeByUser();
            }
            else
            {
                close();
            }
        }

        public void showForm(boolean a_modal)
        {
            // Together with DO_NOTHING_ON_CLOSE below, the window's close button only reaches
            // closeByUserByPressingX, so the window stays open until the form closes its
            // container.
            addWindowListener(new WindowListener()
            {
                public void windowActivated(WindowEvent e)
                {
                    // do nothing
                }

                public void windowClosed(WindowEvent e)
                {
                    // do nothing
                }

                public void windowClosing(WindowEvent e)
                {
                    closeByUserByPressingX();
                }

                public void windowDeactivated(WindowEvent e)
                {
                    // do nothing
                }

                public void windowDeiconified(WindowEvent e)
                {
                    // do nothing
                }

                public void windowIconified(WindowEvent e)
                {
                    // do nothing
                }

                public void windowOpened(WindowEvent e)
                {
                    // do nothing
                }
            });
            setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            // A form that does not start maximized is packed to its preferred size. Without a top
            // form, or with maximizeAtStartup, the window gets a fixed 1024 by 768.
            AbstractFormWidget form = m_page.getTopForm();
            if (form != null)
            {
                if (!form.maximizeAtStartup())
                {
                    pack();
                }
                else
                {
                    setSize(1024, 768);
                }
            }
            else
            {
                setSize(1024, 768);
            }
            // center on the screen
            int x = (Toolkit.getDefaultToolkit().getScreenSize().width - getWidth()) / 2;
            int y = (Toolkit.getDefaultToolkit().getScreenSize().height - getHeight()) / 2;
            // x and y are half the free screen space: a 1024x768 window on a 1920x1080 screen
            // lands at (448, 156). A window larger than the screen gets negative coordinates.
            setLocation(x, y);
            setVisible(true);
        }

        public void setTitle(String a_title)
        {
            // The title is trimmed before use, so a_title must not be null. The wrapped internal
            // frame gets the same title so both stay in step.
            a_title = a_title.trim();
            super.setTitle(a_title);
            if (getInternalFrame() != null)
            {
                getInternalFrame().setTitle(a_title);
            }
        }

        public int getHeight()
        {
            return super.getHeight();
        }

        public int getWidth()
        {
            return super.getWidth();
        }

        /**
         * Window listeners are removed before hiding and disposing, so no further window event
         * reaches closeByUserByPressingX for this window.
         */
        public void close()
        {
            m_contentPane.removeAll();
            while (getWindowListeners().length > 0)
            {
                removeWindowListener(getWindowListeners()[0]);
            }
            setVisible(false);
            dispose();
        }

        public void setupFrameListener()
        {
            // Do nothing
        }

        public TabPage getTabPage()
        {
            return m_page;
        }

        public JInternalFrame getInternalFrame()
        {
            // Expects the content pane to have at least one child: getComponent(0) throws
            // ArrayIndexOutOfBoundsException when it is empty, for example after close removed
            // everything.
            if (m_contentPane.getComponent(0) instanceof JInternalFrame)
            {
                return (JInternalFrame) m_contentPane.getComponent(0);
            }
            return null;
        }

        /**
         * Returns where forms are placed and swapped: the wrapped internal frame's content pane,
         * or the window's own content pane for plain contents.
         */
        public Container getContents()
        {
            if (m_contentPane.getComponent(0) instanceof JInternalFrame)
            {
                return ((JInternalFrame) m_contentPane.getComponent(0)).getContentPane();
            }
            return m_contentPane;
        }

        /**
         * With a tab page, the target is the internal frame of the current top form's container,
         * which can be a stacked InternalFrame rather than this window. That requires a top form.
         * The frame is selected, its focus policy gives the default component, a grid is replaced
         * by its inner focus target, and the result is stored and focused with requestFocus rather
         * than requestFocusInWindow, which may also bring the window forward.
         */
        public void setFocus()
        {
            JInternalFrame internalFrame = null;
            if (m_page != null)
            {
                internalFrame = m_page.getTopForm().getFormContainer().getInternalFrame();
            }
            else if (m_contentPane.getComponentCount() > 0 && m_contentPane.getComponent(0) instanceof JInternalFrame)
            {
                internalFrame = (JInternalFrame) m_contentPane.getComponent(0);
            }
            if (internalFrame != null)
            {
                try
                {
                    internalFrame.setSelected(true);
                }
                catch (PropertyVetoException e)
                {
                    // A vetoed selection is only printed; the focus request below still runs.
                    e.printStackTrace();
                }
                FocusTraversalPolicy policy = internalFrame.getFocusTraversalPolicy();
                if (policy != null)
                {
                    Component component = policy.getDefaultComponent(internalFrame);
                    if (component == null)
                    {
                        return;
                    }
                    if (component instanceof XGrid)
                    {
                        component = ((XGrid) component).getComponentToGainFocus();
                    }
                    setLastFocusedComponent(component);
                    Workbook.requestFocus(null, component, false);
                }
            }
        }

        public void checkSize()
        {
            // Do nothing
        }

        public boolean isStartedMaximized()
        {
            return false;
        }

        public void setLastFocusedComponent(Component a_component)
        {
            m_lastFocusedComponent = a_component;
        }

        /**
         * Floating windows cannot be hidden, and setHidable ignores its argument, so
         * TabPage.enableClose has no effect on them.
         */
        public boolean isHidable()
        {
            return false;
        }

        public void setHidable(boolean a_hideable)
        {
            // not supported
        }

        public JLayeredPane getLayeredPane()
        {
            return super.getLayeredPane();
        }

        public void handleMenu(AbstractFormWidget a_form)
        {
            // Unused
        }

        public void setTabTitle(String a_title)
        {
            // Not supported
        }

        public void paintIconInTab(Color color)
        {
            // unused
        }

        public void selectContainer()
        {
            // Do nothing
        }

        public Component getLastFocusedComponent()
        {
            return m_lastFocusedComponent;
        }

        public void setToolTipText(String a_txt)
        {
            // Not supported
        }

        public boolean isFakeContainer()
        {
            return false;
        }
    }

    /**
     * Implementation of the Form Container shown on the stack panel.
     */
    public class UndockableFrame extends JInternalFrame implements FormContainer
    {
        /**
         * m_tabTitle holds the last value from setTabTitle. setTitle hands it to the stack panel
         * along with the header title, so TabPage.setTitle sets the tab title first.
         */
        private TabPage m_page;
        private StackPanel m_stackPanel;
        private Component m_lastFocusedComponent;
        private String m_tabTitle;

        /**
         * m_framework belongs to the enclosing Workbook, so the orientation and the stack panel
         * come from it. The frame adds itself to the stack panel before its listener is installed.
         */
        public UndockableFrame(TabPage a_page, JComponent a_contents, String a_title)
        {
            super("...", true, true);
            applyComponentOrientation(m_framework.getComponentOrientation());
            m_page = a_page;
            m_stackPanel = m_framework.getStackPanel();
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(a_contents, BorderLayout.CENTER);
            m_stackPanel.addFrame(this);
            setupFrameListener();
        }

        public void checkSize()
        {
            // Do nothing
        }

        /**
         * Listeners are removed first so hiding and disposing cannot send a close back to the tab
         * page. Children are hidden before removal so focus cannot land on them. The frame then
         * leaves the stack panel, and its UI is dropped last.
         */
        public void close()
        {
            while (getInternalFrameListeners().length > 0)
            {
                removeInternalFrameListener(getInternalFrameListeners()[0]);
            }
            setVisible(false);
            for (int i = 0; i < getContentPane().getComponentCount(); i++)
            {
                getContentPane().getComponent(i).setVisible(false);
            }
            for (int i = 0; i < getRootPane().getComponentCount(); i++)
            {
                getRootPane().getComponent(i).setVisible(false);
            }
            if (getContentPane() != null)
            {
                getContentPane().removeAll();
            }
            if (getRootPane() != null)
            {
                getRootPane().removeAll();
            }
            m_stackPanel.removeFrame(this);
            dispose();
            setLastFocusedComponent(null);
            m_lastFocusedComponent = null;
            setUI(null);
        }

        public Container getContents()
        {
            return getContentPane();
        }

        /**
         * Reports the stack panel's height rather than its own, so Workbook.getHeight, popup
         * placement and dialog sizing measure the space the stack panel offers.
         */
        public int getHeight()
        {
            return m_stackPanel.getHeight();
        }

        public JInternalFrame getInternalFrame()
        {
            return this;
        }

        public TabPage getTabPage()
        {
            return m_page;
        }

        public int getWidth()
        {
            return m_stackPanel.getWidth();
        }

        public boolean isStartedMaximized()
        {
            return false;
        }

        /**
         * Unlike FloatingFrame.setFocus, this always works on this frame itself and focuses with
         * requestFocusInWindow.
         */
        public void setFocus()
        {
            JInternalFrame internalFrame = getInternalFrame();
            if (internalFrame != null)
            {
                try
                {
                    internalFrame.setSelected(true);
                }
                catch (PropertyVetoException e)
                {
                    e.printStackTrace();
                }
                FocusTraversalPolicy policy = internalFrame.getFocusTraversalPolicy();
                if (policy != null)
                {
                    Component component = policy.getDefaultComponent(internalFrame);
                    if (component == null)
                    {
                        return;
                    }
                    if (component instanceof XGrid)
                    {
                        component = ((XGrid) component).getComponentToGainFocus();
                    }
                    setLastFocusedComponent(component);
                    Workbook.requestFocus(null, component, true);
                }
            }
        }

        /**
         * Requires a non-null title. The stack panel receives both the stored tab title and the
         * new header title.
         */
        public void setTitle(String a_title)
        {
            a_title = a_title.trim();
            super.setTitle(a_title);
            m_stackPanel.setTitle(this, m_tabTitle, a_title);
        }

        /**
         * Closing the frame only reaches closeByUserByPressingX. The cast assumes the installed UI
         * is a BasicInternalFrameUI and throws ClassCastException otherwise. Removing every
         * mouse-motion listener of the title pane is how dragging is turned off.
         */
        public void setupFrameListener()
        {
            InternalFrameListener listener = new InternalFrameListener()
            {
                public void internalFrameClosing(InternalFrameEvent a_event)
                {
                    closeByUserByPressingX();
                }
                public void internalFrameDeactivated(InternalFrameEvent a_event)
                {
                    // Do nothing
                }
                public void internalFrameDeiconified(InternalFrameEvent a_event)
                {
                    // Do nothing
                }
                public void internalFrameIconified(InternalFrameEvent a_event)
                {
                    // Do nothing
                }
                public void internalFrameOpened(InternalFrameEvent a_event)
                {
                    // Do nothing
                }
                public void internalFrameActivated(InternalFrameEvent a_event)
                {
                    // Do nothing
                }
                public void internalFrameClosed(InternalFrameEvent a_event)
                {
                    // Do nothing
                }
            };
            setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
            addInternalFrameListener(listener);

            // the title bar must not allow dragging the frame
            BasicInternalFrameUI ui = (BasicInternalFrameUI) getUI();
            Component north = ui.getNorthPane();
            MouseMotionListener[] actions = north.getListeners(MouseMotionListener.class);
            for (int i = 0; i < actions.length; i++)
            {
                north.removeMouseMotionListener(actions[i]);
            }
        }

        /**
         * a_modal is ignored. In GUI test mode the content pane's first child must be an
         * AbstractFormWidget, and its test id names the close button.
         */
        public void showForm(boolean a_modal)
        {
            m_stackPanel.showFrame(this, false);
            if (Webtop.inGuiTestMode() && getInternalFrame() != null)
            {
                AbstractFormWidget form = (AbstractFormWidget) getInternalFrame().getContentPane().getComponent(0);
                findAndNameTitlePaneButtons(this, form.getTestId());
            }
        }

        public JLayeredPane getLayeredPane()
        {
            return super.getLayeredPane();
        }

        public void handleMenu(AbstractFormWidget a_form)
        {
            // Unused
        }

        public boolean isHidable()
        {
            return false;
        }

        public void paintIconInTab(Color color)
        {
            // unused
        }

        public void selectContainer()
        {
            m_stackPanel.showFrame(this, false);
        }

        /**
         * Also turns the close button on or off, so TabPage.enableClose controls both the button
         * and the stack panel's own close handling.
         */
        public void setHidable(boolean a_hideable)
        {
            setClosable(a_hideable);
            m_stackPanel.setHidable(this, a_hideable);
        }

        public void setLastFocusedComponent(Component a_component)
        {
            m_lastFocusedComponent = a_component;
        }

        public Component getLastFocusedComponent()
        {
            return m_lastFocusedComponent;
        }

        /**
         * Returning null stops Swing from restoring focus inside the frame when it is selected;
         * focus comes from setFocus and Workbook.select instead.
         */
        public Component getMostRecentFocusOwner()
        {
            return null;
        }

        public void restoreSubcomponentFocus()
        {
            //no handling
        }

        public void setTabTitle(String a_title)
        {
            m_tabTitle = a_title;
        }

        public void closeByUserByPressingX()
        {
            if (m_page != null)
            {
                m_page.closeByUser();
            }
            else
            {
                close();
            }
        }

        public boolean isFakeContainer()
        {
            return false;
        }

        public Framework getFramework()
        {
            return m_framework;
        }
    }

    /**
     * Implementation of the Form Container using a docking frame.
     */
    public class Frame extends DockableFrame implements FormContainer
    {
        /**
         * m_listener is kept so close can remove exactly the listener that setupFrameListener
         * added.
         */
        private TabPage m_tabPage;
        private DockableFrameListener m_listener;
        private String m_frameType;
        private boolean m_frameHasGradient;

        /**
         * Sets up four frame kinds: tool windows, the frame with id "helpwindow", frames whose id
         * starts with "homepage", and document frames. The help and home page kinds get identical
         * settings. Contents are placed as in FloatingFrame. With a_show false the caller must
         * call showForm to add the frame to a docking manager.
         */
        public Frame(TabPage a_tabPage, String a_id, String a_title, String a_tabTitle, boolean a_toolWindow,
                     JComponent a_contents, boolean a_show, String a_frameType, boolean a_frameHasGradient)
        {
            super(a_id, JideIconsFactory.getImageIcon("jide/dockableframe_blank.gif"));
            m_tabPage = a_tabPage;
            if (a_toolWindow)
            {
                setTransient(false);
                setHidable(false);
                setAutohidable(true);
                setFloatable(false);
                setMaximizable(false);
                // A tool window's index is the number of frames the docking manager already holds,
                // so tool windows keep the order in which they were created.
                setInitIndex(Workbook.this.m_framework.getDockingManager().getAllFrames().size());
                setInitMode(4);
                setInitSide(8);
                // In bidi mode the initial side is replaced and the frame is mirrored.
                if (Workbook.this.m_framework.isInBidiMode())
                {
                    setInitSide(4);
                    setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
                }
                setAvailableButtons(4);
            }
            else if (a_id.equals("helpwindow"))
            {
                setTransient(true);
                setAutohidable(false);
                setHidable(true);
                setFloatable(false);
                setMaximizable(true);
                setInitIndex(1);
                setInitMode(4);
                setInitSide(16);
                setAvailableButtons(21);
                try
                {
                    setHidden(false);
                }
                catch (PropertyVetoException e)
                {
                    // ignore
                }
            }
            else if (a_id.startsWith("homepage"))
            {
                setTransient(true);
                setAutohidable(false);
                setHidable(true);
                setFloatable(false);
                setMaximizable(true);
                setInitIndex(1);
                setInitMode(4);
                setInitSide(16);
                setAvailableButtons(21);
                try
                {
                    setHidden(false);
                }
                catch (PropertyVetoException e)
                {
                    // ignore
                }
            }
            else
            {
                // Frames whose id starts with "<process" switch the custom DockableFrameUI to its
                // alternative look, if that UI is installed.
                if (a_id.startsWith("<process") && (Object) getUI() instanceof DockableFrameUI)
                {
                    ((DockableFrameUI) (Object) getUI()).setAlternative(true);
                }
                setAutohidable(false);
                // Transient rule: a frame managed by a docking manager other than the framework's
                // (the top form's own manager) is not transient. A browser form's frame is
                // transient unless the form is shown at startup. All other frames are transient.
                // The top form must not be null when a tab page is given.
                if (m_tabPage != null &&
                    m_tabPage.getTopForm().getDockingManager() != Workbook.this.m_framework.getDockingManager())
                {
                    setTransient(false);
                }
                else if (m_tabPage != null && m_tabPage.getTopForm() instanceof BrowserForm)
                {
                    BrowserForm form = (BrowserForm) m_tabPage.getTopForm();
                    setTransient(!form.isShownAtStartup());
                }
                else
                {
                    setTransient(true);
                }
                setHidable(true);
                setFloatable(false);
                setMaximizable(true);
                setInitIndex(1);
                setInitMode(4);
                setInitSide(16);
                setPreferredSize(new Dimension(800, 600));
                setAvailableButtons(21);
            }

            // A null title or tab title is shown as "..." until the tab page sets the real ones
            // through updateTitlesFromForm.
            if (a_title != null)
            {
                setTitle(a_title);
            }
            else
            {
                setTitle("...");
            }
            if (a_tabTitle != null)
            {
                setTabTitle(a_tabTitle);
            }
            else
            {
                setTabTitle("...");
            }
            m_frameType = a_frameType;
            m_frameHasGradient = a_frameHasGradient;

            if (!(a_contents instanceof AbstractFormWidget) && !(a_contents instanceof JInternalFrame))
            {
                getContentPane().add(a_contents);
            }
            else
            {
                JInternalFrame internalF = null;
                if (a_contents instanceof JInternalFrame)
                {
                    internalF = (JInternalFrame) a_contents;
                }
                else
                {
                    internalF = new JInternalFrame()
                    {
                        public Component getMostRecentFocusOwner()
                        {
                            return null;
                        }

                        public void restoreSubcomponentFocus()
                        {
                            //no handling
                        }
                    };
                    internalF.getContentPane().setLayout(new BorderLayout());
                    internalF.getContentPane().add(a_contents, BorderLayout.CENTER);
                }
                addBorderLessInternalFrame(internalF, getContentPane());
            }
            // The listener is installed before any showForm call, so autohide, deactivation and
            // tab events are seen from the first display on.
            setupFrameListener();
            if (Workbook.this.m_framework.isInBidiMode())
            {
                applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            }
            if (a_show)
            {
                showForm(false);
            }
        }

        public Framework getFramework()
        {
            return Workbook.this.m_framework;
        }

        public String getFrameType()
        {
            return m_frameType;
        }

        public boolean frameHasGradient()
        {
            return m_frameHasGradient;
        }

        public void setFrameHasGradient(boolean a_useGradient)
        {
            m_frameHasGradient = a_useGradient;
        }

        /**
         * Creates a new frame that takes over the bottom form of another frame.
         * @param a_otherFrame the frame whose contents are moved.
         */
        public Frame(Frame a_otherFrame)
        {
            // Builds a non-tool frame with the other frame's key, titles and type around the tab
            // page's bottom form, without showing it yet. Since the key is copied, showForm's
            // retry loop adds dots to it if the other frame still holds that key.
            this(a_otherFrame.m_tabPage, a_otherFrame.getKey(), a_otherFrame.getTitle(), a_otherFrame.getTabTitle(),
                 false, a_otherFrame.m_tabPage.getBottomForm(), false, a_otherFrame.getFrameType(),
                 a_otherFrame.frameHasGradient());
            // From here on the tab page treats this frame as its first container.
            m_tabPage.moveToOtherFrame(this);
            setInitIndex(1);
            setInitMode(4);
            setInitSide(16);
            setTransient(false);
            // The bottom form is pointed at this frame before showForm, so showForm picks the
            // docking manager through that form.
            a_otherFrame.m_tabPage.getBottomForm().setFormContainer(this);
            showForm(false);
        }

        /**
         * Returns true whatever happens to the focus request.
         */
        public boolean requestFocusInInternalWindow()
        {
            requestFocus();
            return true;
        }

        /**
         * The content pane is hidden while the frame is out of the component tree and shown again
         * once it is back, so nothing inside can hold focus while detached.
         */
        public void removeNotify()
        {
            getContentPane().setVisible(false);
            super.removeNotify();
        }

        public void addNotify()
        {
            super.addNotify();
            getContentPane().setVisible(true);
        }

        /**
         * Prefers the remembered component unless it is a Frame or this frame. Passing this as the
         * container lets Workbook.requestFocus fall back to setFocus when that component is
         * disabled or not focusable.
         */
        public void requestFocus()
        {
            if (getLastFocusedComponent() != null && !(getLastFocusedComponent() instanceof Frame) &&
                getLastFocusedComponent() != this)
            {
                Workbook.requestFocus(this, getLastFocusedComponent(), true);
            }
            else
            {
                Workbook.requestFocus(this, this, true);
            }
        }

        /**
         * Runs on the event thread, now if already there, else later. Adding can fail with
         * IllegalArgumentException, which the loop treats as the key being in use: it adds a dot
         * and tries again, for example "F1" becomes "F1." and then "F1..", up to 100 tries, after
         * which it stops without error.
         */
        public void showForm(boolean a_modal)
        {
            Runnable r = new Runnable()
            {
                public void run()
                {
                    // The frame goes to the docking manager of the tab page's bottom form when
                    // there is one, such as a home page's own manager, and otherwise to the
                    // framework's manager. close picks the manager the same way.
                    DockingManager manager = Workbook.this.m_framework.getDockingManager();
                    if (m_tabPage != null && m_tabPage.getBottomForm() != null)
                    {
                        manager = m_tabPage.getBottomForm().getDockingManager();
                    }
                    int i = 0;
                    while (i < 100)
                    {
                        try
                        {
                            manager.restoreFrame();
                            manager.addFrame(Frame.this);
                            manager.activateFrame(getKey());
                            if (Webtop.inGuiTestMode() && getInternalFrame() != null)
                            {
                                // The test id is the frame key, or the form's test id plus
                                // "_frame", prefixed with the home page id when the frame is on
                                // another docking manager. So "F1" becomes "F1_frame", or
                                // "HP1.F1_frame".
                                String testId = getKey();
                                if (getInternalFrame().getContentPane().getComponentCount() > 0 &&
                                    getInternalFrame().getContentPane().getComponent(0) instanceof AbstractFormWidget)
                                {
                                    AbstractFormWidget form = (AbstractFormWidget) getInternalFrame()
                                        .getContentPane().getComponent(0);
                                    testId = form.getTestId() + "_frame";
                                    if (manager != Workbook.this.m_framework.getDockingManager())
                                    {
                                        testId = form.getHomePageId() + "." + testId;
                                    }
                                }
                                getInternalFrame().setName(testId);
                                findAndNameJideButtons(Frame.this, testId);
                            }
                            return;
                        }
                        catch (IllegalArgumentException e)
                        {
                            // the key is already in use, try another one
                            setKey(getKey() + ".");
                            i++;
                        }
                    }
                }
            };
            if (SwingUtilities.isEventDispatchThread())
            {
                r.run();
            }
            else
            {
                SwingUtilities.invokeLater(r);
            }
        }

        /**
         * Walks the whole component tree under a_comp. Every JIDE title-pane button gets the name
         * a_testId + "_" + its current name.
         */
        private void findAndNameJideButtons(JComponent a_comp, String a_testId)
        {
            for (int i = 0; i < a_comp.getComponentCount(); i++)
            {
                if (a_comp.getComponent(i) instanceof JComponent)
                {
                    JComponent c = (JComponent) a_comp.getComponent(i);
                    if ((Object) c instanceof BasicDockableFrameTitlePane.NoFocusButton)
                    {
                        BasicDockableFrameTitlePane.NoFocusButton b = (BasicDockableFrameTitlePane.NoFocusButton) (Object) c;
                        c.setName(a_testId + "_" + b.getName());
                    }
                    findAndNameJideButtons(c, a_testId);
                }
            }
        }

        /**
         * a_form is not used: the colour comes from the tab page's bottom form. It is parsed as a
         * decimal integer, so "16711680" gives pure red, and a non-numeric string throws
         * NumberFormatException.
         */
        public void handleMenu(AbstractFormWidget a_form)
        {
            if (m_tabPage != null)
            {
                Color color = null;
                String colorStr = m_tabPage.getBottomForm().getColorForTab();
                if (colorStr != null)
                {
                    color = new Color(Integer.parseInt(colorStr));
                }
                paintIconInTab(color);
            }
        }

        /**
         * With a colour, the bottom form's active-tab icon is wrapped in one 13 pixels wider. It
         * paints a 10x10 filled square with a darker outline at the left and the original icon 13
         * pixels to the right. A null colour keeps the plain icon. The bottom form must exist, and
         * the icon must not be null when a colour is given.
         */
        public void paintIconInTab(final Color color)
        {
            if (m_tabPage != null)
            {
                Icon icon = m_tabPage.getBottomForm().getTabIconActiveTab();
                if (color != null)
                {
                    // put a colored square in front of the tab icon
                    final Icon iconWithoutColor = icon;
                    Icon coloredIcon = new Icon()
                    {
                        public int getIconHeight()
                        {
                            return iconWithoutColor.getIconHeight();
                        }

                        public int getIconWidth()
                        {
                            return iconWithoutColor.getIconWidth() + 13;
                        }

                        public void paintIcon(Component c, Graphics g, int x, int y)
                        {
                            g.setColor(color);
                            // The square is centred on the icon's height: for a 16-pixel icon the
                            // offset is (16 - 10) / 2 = 3.
                            g.fillRect(x, y + (int) (0.5 * (iconWithoutColor.getIconHeight() - 10)), 10, 10);
                            g.setColor(color.darker());
                            g.drawRect(x, y + (int) (0.5 * (iconWithoutColor.getIconHeight() - 10)), 10, 10);
                            iconWithoutColor.paintIcon(c, g, x + 13, y);
                        }
                    };
                    icon = coloredIcon;
                }
                setFrameIcon(icon);
            }
        }

        /**
         * For a frame on a tab page, hiding or removing is refused and turned into a close request
         * to the top form. The form then removes the frame through close. A frame without a page
         * may be hidden or removed.
         */
        private boolean shouldVeto()
        {
            TabPage page = getTabPage();
            if (page != null)
            {
                page.closeByUser();
                return true;
            }
            return false;
        }

        public boolean shouldVetoHiding()
        {
            return shouldVeto();
        }

        public boolean shouldVetoRemoving()
        {
            return shouldVeto();
        }

        /**
         * Uses the same manager choice as showForm, so the key is removed from the manager that
         * holds the frame. The listener goes first so no further frame events reach the tab page.
         */
        public void close()
        {
            DockingManager manager = Workbook.this.m_framework.getDockingManager();
            if (m_tabPage != null && m_tabPage.getBottomForm() != null)
            {
                manager = m_tabPage.getBottomForm().getDockingManager();
            }
            if (m_listener != null)
            {
                removeDockableFrameListener(m_listener);
            }
            setVisible(false);
            manager.removeFrame(getKey());
        }

        /**
         * a_comp is not used; this frame is mirrored whenever the framework is in bidi mode.
         */
        private void fixBidi(Component a_comp)
        {
            if (Workbook.this.m_framework.isInBidiMode())
            {
                setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
                applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            }
        }

        public void setupFrameListener()
        {
            m_listener = new DockableFrameListener()
            {
                public void dockableFrameAdded(DockableFrameEvent a_event)
                {
                    // Do nothing
                }

                public void dockableFrameRemoved(DockableFrameEvent a_event)
                {
                    // Do nothing
                }

                public void dockableFrameShown(DockableFrameEvent a_event)
                {
                    // Do nothing
                }

                public void dockableFrameHidden(DockableFrameEvent a_event)
                {
                    // Do nothing
                }

                public void dockableFrameDocked(DockableFrameEvent a_event)
                {
                    // Do nothing
                }

                public void dockableFrameFloating(DockableFrameEvent a_event)
                {
                    // Do nothing
                }

                // When an autohidden frame slides out, the framework's listeners are put on hold;
                // when it is hidden again they are switched back on. Either way the orientation is
                // applied again.
                public void dockableFrameAutohidden(DockableFrameEvent a_event)
                {
                    fixBidi(Frame.this);
                    Workbook.this.m_framework.tempHideFrameworkListeners(false);
                }

                public void dockableFrameAutohideShowing(DockableFrameEvent a_event)
                {
                    fixBidi(Frame.this);
                    Workbook.this.m_framework.tempHideFrameworkListeners(true);
                }

                public void dockableFrameActivated(DockableFrameEvent a_event)
                {
                    // Do nothing
                }

                // The frame's tab page is deselected first. Then the focus owner is remembered
                // only if the nearest DockableFrame above it is this frame, so focus inside some
                // other frame is not stored here.
                public void dockableFrameDeactivated(DockableFrameEvent a_event)
                {
                    Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                    Component parent = focusOwner;
                    if (a_event.getDockableFrame() instanceof Frame)
                    {
                        Frame frame = (Frame) a_event.getDockableFrame();
                        if (frame.getTabPage() != null)
                        {
                            frame.getTabPage().onDeselect();
                        }
                    }
                    while (parent != null && !(parent instanceof DockableFrame))
                    {
                        parent = parent.getParent();
                    }
                    // remember the focus owner if it lies on this frame
                    if (parent instanceof DockableFrame && parent == Frame.this)
                    {
                        setLastFocusedComponent(focusOwner);
                    }
                }

                public void dockableFrameTabShown(DockableFrameEvent a_event)
                {
                    // The cast assumes every frame raising these events is a Workbook.Frame.
                    // Inside a home page the top form is told its tab is shown or hidden only
                    // while the holder panel is not closing.
                    Frame frame = (Frame) a_event.getDockableFrame();
                    if (frame.getTabPage() != null)
                    {
                        AbstractFormWidget topForm = frame.getTabPage().getTopForm();
                        if (topForm.isInHomePage())
                        {
                            if (!topForm.getDockableHolderPanel().isClosing())
                            {
                                topForm.tabShown();
                            }
                        }
                        else
                        {
                            topForm.tabShown();
                        }
                    }
                }

                public void dockableFrameTabHidden(DockableFrameEvent a_event)
                {
                    Frame frame = (Frame) a_event.getDockableFrame();
                    if (frame.getTabPage() != null)
                    {
                        AbstractFormWidget topForm = frame.getTabPage().getTopForm();
                        if (topForm.isInHomePage())
                        {
                            if (!topForm.getDockableHolderPanel().isClosing())
                            {
                                topForm.tabHidden();
                            }
                        }
                        else
                        {
                            topForm.tabHidden();
                        }
                    }
                }

                public void dockableFrameMaximized(DockableFrameEvent a_event)
                {
                    // Do nothing
                }

                public void dockableFrameRestored(DockableFrameEvent a_event)
                {
                    // Do nothing
                }

                public void dockableFrameMoved(DockableFrameEvent a_event)
                {
                    // Do nothing
                }

                public void dockableFrameTransferred(DockableFrameEvent a_event)
                {
                    // Do nothing
                }
            };
            addDockableFrameListener(m_listener);
        }

        public TabPage getTabPage()
        {
            return m_tabPage;
        }

        /**
         * Expects at least one child in the content pane, as FloatingFrame.getInternalFrame does.
         */
        public JInternalFrame getInternalFrame()
        {
            if (getContentPane().getComponent(0) instanceof JInternalFrame)
            {
                return (JInternalFrame) getContentPane().getComponent(0);
            }
            return null;
        }

        public Container getContents()
        {
            if (getContentPane().getComponent(0) instanceof JInternalFrame)
            {
                return ((JInternalFrame) getContentPane().getComponent(0)).getContentPane();
            }
            return getContentPane();
        }

        /**
         * Same steps as FloatingFrame.setFocus, except that focus goes through
         * requestFocusInWindow.
         */
        public void setFocus()
        {
            JInternalFrame internalFrame = null;
            if (m_tabPage != null)
            {
                internalFrame = m_tabPage.getTopForm().getFormContainer().getInternalFrame();
            }
            else if (getContentPane().getComponentCount() > 0 &&
                     getContentPane().getComponent(0) instanceof JInternalFrame)
            {
                internalFrame = (JInternalFrame) getContentPane().getComponent(0);
            }
            if (internalFrame != null)
            {
                try
                {
                    internalFrame.setSelected(true);
                }
                catch (PropertyVetoException e)
                {
                    e.printStackTrace();
                }
                FocusTraversalPolicy policy = internalFrame.getFocusTraversalPolicy();
                if (policy != null)
                {
                    Component component = policy.getDefaultComponent(internalFrame);
                    if (component == null)
                    {
                        return;
                    }
                    if (component instanceof XGrid)
                    {
                        component = ((XGrid) component).getComponentToGainFocus();
                    }
                    setLastFocusedComponent(component);
                    Workbook.requestFocus(null, component, true);
                }
            }
        }

        public void checkSize()
        {
            // Do nothing
        }

        public boolean isStartedMaximized()
        {
            return true;
        }

        public void setActive(boolean a_active) throws PropertyVetoException
        {
            super.setActive(a_active);
        }

        /**
         * Turns the tracer on and switches the replay trace file through Request. stopReplay only
         * turns the tracer off.
         */
        public void startReplay()
        {
            Tracer.getInstance().enable();
            Request.toggleReplayTraceFile();
        }

        public void stopReplay()
        {
            Tracer.getInstance().disable();
        }

        /**
         * Activates the frame on the framework's docking manager, and only when it is not already
         * the active frame, so a repeated select does not start a new activation.
         */
        public void selectContainer()
        {
            DockableFrame activeFrame = Workbook.this.m_framework.getDockingManager().getActiveFrame();
            if (activeFrame == null || !activeFrame.equals(this))
            {
                Workbook.this.m_framework.getDockingManager().activateFrame(getKey());
            }
        }

        public boolean isFakeContainer()
        {
            return false;
        }

        /**
         * The last focused component is kept by the JIDE frame itself. A JRootPane is never
         * stored, so focus is not restored to a root pane.
         */
        public Component getLastFocusedComponent()
        {
            return super.getFocusedComponent();
        }

        public void setLastFocusedComponent(Component a_comp)
        {
            if (a_comp instanceof JRootPane)
            {
                return;
            }
            super.setLastFocusedComponent(a_comp);
        }
    }

    /**
     * Implementation of the Form Container using an InternalFrame.
     *
     */
    public static class InternalFrame extends JInternalFrame implements FormContainer
    {

        /**
         * Set only for an in-tab modal and points at the layered pane of the tab's first
         * container. When it is not null, close removes the frame, checkSize clamps to the pane's
         * parent and checkFocusOwnerPreviousFrame inspects its children.
         */
        private JLayeredPane m_layeredPane;
        /**
         * Sits one layer below the frame and takes the mouse input meant for the forms below the
         * modal.
         */
        private GlassPane m_glassPanel;
        private TabPage m_tabPage;
        /**
         * Component that gets focus back when this frame closes. showForm fills it for modal
         * frames, and checkFocusOwnerPreviousFrame and close may replace it.
         */
        private Component m_focusOwnerPreviousFrame;
        /**
         * Set by close. showForm returns at once when it is set, so a form closed before being
         * shown never opens.
         */
        private boolean m_closeCalledBeforeDialogIsShown = false;

        //used if it is in dialog mode.
        protected Dialog m_dialogFrame;

        /**
         * Keeps the in-tab modal centred in the layered pane's parent. It is added to the layered
         * pane in showForm, removed in close, and called directly by checkSize.
         */
        private ComponentListener m_componentListener;
        /**
         * True when the contents are a form. A frame without a form is counted as a modal dialog
         * of the tab page, and the flag decides which form setCloseOnOtherSession changes and
         * where close looks for the next top form.
         */
        private boolean m_hasForm = false;
        /**
         * Records whether showing this modal disabled closing of the form below, so close only
         * switches back on what it switched off.
         */
        private boolean m_changedStateClosableSession = false;

        /**
         * The class is static, so it has its own framework reference instead of the enclosing
         * workbook's.
         */
        private Framework m_framework;

        //last focused component on this container.
        private Component m_lastFocusedComponent;

        /**
         *
         * Constructor
         *
         * @param a_fw frame work.
         * @param a_tabPage Identification of this frame.
         * @param a_contents Widget that shall be displayed on this frame.
         */
        public InternalFrame(Framework a_fw, TabPage a_tabPage, JComponent a_contents)
        {
            // The arguments make the frame resizable, closable and maximizable, but not
            // iconifiable.
            super("...", true , true, true, false);
            m_framework = a_fw;
            m_tabPage = a_tabPage;

            // Null contents are allowed and leave the content pane empty. The test name is set
            // only for form contents.
            if (a_contents != null)
            {
                if (a_contents instanceof AbstractFormWidget)
                {
                    m_hasForm = true;
                }
                getContentPane().setLayout(new BorderLayout());
                getContentPane().add(a_contents, BorderLayout.CENTER);
            }
            if (m_framework.isInBidiMode())
            {
                applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            }
            if (Webtop.inGuiTestMode() && a_contents instanceof AbstractFormWidget)
            {
                setName(((AbstractFormWidget)a_contents).getTestId());
            }
            setupFrameListener();
        }

        public Framework getFramework()
        {
            return m_framework;
        }

        /**
         * Sets the tab page where this frame belongs to.
         * @param a_tabPage The tab page.
         */
        public void setTabPage(TabPage a_tabPage)
        {
            m_tabPage = a_tabPage;
        }

        public void checkHeight()
        {
            checkSize(true);
        }

        /**
         * Does nothing in a web part applet, so there the size set in showForm stays. checkHeight
         * resizes in every case.
         */
        public void checkSize()
        {
            if (!getFramework().getWebtop().isWebPartApplet())
            {
                checkSize(true);
            }
        }

        /**
         * Set the Size of this frame appropriate to the size of the displayed
         * component.
         */
        public void checkSize(boolean a_onlyChangeSizeIfHigherOrWider)
        {
            // Nothing happens without a tab page. The target is the layered pane's parent (or the
            // workbook, in dialog mode) minus 10 pixels when the top form sits directly in this
            // frame and wants to be maximized when stacked, and otherwise the preferred size with
            // 10 pixels added to the width. In grow-only mode a dimension changes only if it grows
            // by more than 10: old 400x300 against a target of 430x305 changes the width to 430
            // and keeps the height.
            if (m_tabPage !=  null)
            {
                boolean changeHeight;
                boolean changeWidth;
                int newHeight = 0;
                int newWidth = 0;
                int oldHeight = getHeight();
                int oldWidth = getWidth();
                changeHeight = false;
                changeWidth = false;

                // Component listeners, including the form attached in TabPage.addForm, are
                // detached for the resize and attached again below, so the setSize calls here run
                // without them registered.
                ComponentListener[] all = getInternalFrame().getComponentListeners();
                for (int i=0; i<all.length; i++)
                {
                    getInternalFrame().removeComponentListener(all[i]);
                }

                AbstractFormWidget topForm = m_tabPage.getTopForm();

                if (topForm != null && topForm.getParent() == getContentPane() &&
                    topForm.getShowMaximizedIfShownStacked())
                {
                    if (m_layeredPane != null)
                    {
                        newHeight = m_layeredPane.getParent().getHeight() - 10;
                        newWidth = m_layeredPane.getParent().getWidth() - 10;
                    }
                    else if (m_dialogFrame != null)
                    {
                        newHeight = m_framework.getWorkbook().getHeight() - 10;
                        newWidth = m_framework.getWorkbook().getWidth() - 10;
                    }

                }
                else
                {
                    Dimension prefSize = getPreferredSize();

                    newWidth = prefSize.width + 10;
                    newHeight = prefSize.height;
                }

                // Without grow-only mode, a difference of more than 10 pixels in either direction
                // is enough to resize.
                if (!a_onlyChangeSizeIfHigherOrWider)
                {
                    changeHeight = Math.abs(newHeight - oldHeight) > 10;
                    changeWidth = Math.abs(newWidth - oldWidth) > 10;
                }
                else
                {
                    changeHeight = newHeight > oldHeight + 10;
                    changeWidth = newWidth > oldWidth + 10;
                }

                // if the current form is not visible, leave the frame invisible and do not
                // setSize to accommodate the preferred size
                // Only check upon setting this form as visible when
                // the form generates the frame for itself and not when having a container widget.
                if (topForm != null && !topForm.isVisible() && m_hasForm)
                {
                    setSize(0,0);
                }
                else
                {
                    Dimension size = getSize();
                    if (changeWidth)
                    {
                        size.width = newWidth;
                    }
                    if (changeHeight)
                    {
                        size.height = newHeight;
                    }
                    if (changeWidth || changeHeight)
                    {
                        setSize(size);
                    }

                    // An in-tab frame is then clamped to its layered pane's parent minus 10
                    // pixels, and the clamp counts as a change so the frame is re-centred.
                    if (m_layeredPane != null)
                    {
                        // if the internalframe is bigger than its parent (the layeredpane), resize the internalframe
                        if (getWidth()> m_layeredPane.getParent().getWidth()- 10)
                        {
                            changeWidth = true;
                            setSize(m_layeredPane.getParent().getWidth()-10, getHeight());
                        }
                        if (getHeight() > m_layeredPane.getParent().getHeight() - 10)
                        {
                            changeHeight = true;
                            setSize(getWidth(), m_layeredPane.getParent().getHeight()- 10);
                        }
                    }
                    else if (m_dialogFrame != null)
                    {
                        // In dialog mode the window follows the frame: the new size becomes the
                        // preferred size and the dialog is packed around it.
                        if (changeWidth || changeHeight)
                        {
                            setPreferredSize(size);
                            m_dialogFrame.pack();
                        }
                    }
                }

                for (int i=0; i<all.length; i++)
                {
                    getInternalFrame().addComponentListener(all[i]);
                }

                // After a change, an in-tab frame is re-centred by calling the centring listener
                // directly with a null event, and a dialog is re-centred on the event thread if it
                // is still open then.
                if (changeHeight || changeWidth)
                {
                    if (m_layeredPane != null)
                    {
                        m_componentListener.componentResized(null);
                    }
                    else if (m_dialogFrame != null)
                    {
                        Runnable r = new Runnable()
                        {
                            public void run()
                            {
                                if (m_dialogFrame != null)
                                {
                                    placeDialogFrameInMiddle();
                                }
                            }
                        };
                        SwingUtilities.invokeLater(r);
                    }
                }
            }
        }

        public boolean isStartedMaximized()
        {
            return false;
        }

       /**
        * Determines if this frame shall be shown inside the tab or by means of
        * a dialog.
        * @return true if the frame is shown inside the tab
        */
        public boolean showFrameInTab()
        {
            // The frame goes into the tab unless the bottom form is on a home page, the client
            // runs as a web part applet, or the form asks for heavyweight dialogs. With no tab
            // page or no bottom form the frame becomes a dialog.
            if (m_tabPage != null && m_tabPage.getBottomForm() != null)
            {
                AbstractFormWidget form = m_tabPage.getBottomForm();
                boolean showInTab = !form.isInHomePage() && !m_framework.getWebtop().isWebPartApplet() &&
                                    !form.showDialogsHeavy();
                return showInTab;
            }
            return false;
        }

        /**
         * Presents this Form to the user in either a modal or modeless manner.
         * @param a_modal Indicates whether or not the form is modal.
         */
        public void showForm(boolean a_modal)
        {
            if (m_closeCalledBeforeDialogIsShown)
            {
                return; //close was already invoked.
            }

            //replace the title bar button icons for the Windows classic look and feel.
            adjustButtonsIfNeeded(this);
            // Picks the focus owner to restore on close. A modal opened over another in-tab modal
            // takes that modal's default component from s_focusOwner. Otherwise it takes the first
            // container's last focused component, or the current keyboard focus owner if there is
            // none.
            if (a_modal)
            {
                if (s_focusOwner == null)
                {
                    if ((getTabPage() != null) && (getTabPage().getFirstAddedFrame() != null))
                    {
                        m_focusOwnerPreviousFrame = getTabPage().getFirstAddedFrame().getLastFocusedComponent();
                    }
                    if (m_focusOwnerPreviousFrame == null)
                    {
                        m_focusOwnerPreviousFrame = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                    }
                }
                else
                {
                    m_focusOwnerPreviousFrame = s_focusOwner;
                }
            }

            // Any autohide frame sliding out is hidden at once so it does not cover the new modal.
            if (m_framework.getDockingManager() != null)
            {
                m_framework.getDockingManager().stopShowingAutohideFrameImmediately();
            }
            if (showFrameInTab())
            {
                // The glass pane is added at layer 100 plus the pane's component count, and the
                // frame at 100 plus the new count, so the frame is always one layer above its own
                // glass pane. With 3 children the glass pane goes to layer 103 and the frame to
                // 104, and a nested modal goes higher still.
                if (a_modal)
                {
                    m_layeredPane = m_tabPage.getFirstAddedFrame().getLayeredPane();
                    // A frame without a form is counted on the tab page as a modal dialog, which
                    // also tells the top form that a modal child opened.
                    if (!m_hasForm)
                    {
                        m_tabPage.modalDialogAdded();
                    }

                    m_glassPanel = new GlassPane();
                    m_glassPanel.setFrame(this);
                    // Registering even empty mouse listeners makes the glass pane the target of
                    // mouse events within its bounds, so the forms below receive none.
                    m_glassPanel.addMouseListener(
                        new MouseAdapter()
                        {
                        });
                    m_glassPanel.addMouseMotionListener(
                        new MouseMotionAdapter()
                        {
                        });
                    m_glassPanel.addKeyListener(
                        new KeyAdapter()
                        {
                        });

                    // Add the frame and the glasspane on top of layeredpane
                    m_layeredPane.add(m_glassPanel,new Integer(100 +
                                                        m_layeredPane.getComponentCount()));
                    // Closing of the form below is turned off while this modal is open; the result
                    // is kept so close can restore it.
                    m_changedStateClosableSession = setCloseOnOtherSession(m_tabPage, m_hasForm, false);

                    m_layeredPane.add(this, new Integer(100 +
                                                        m_layeredPane.getComponentCount()));
                }

                // Each resize sets the Windows Classic title-button icons again, because the
                // maximize button's icon depends on the current state.
                final JComponent thisFrame = this;
                addComponentListener(new ComponentAdapter()
                {
                    public void componentResized(ComponentEvent e)
                    {
                        adjustButtonsIfNeeded(thisFrame);
                    }
                });

                // Centres the frame in the parent of the layered pane: a 400x300 frame in an
                // 800x600 parent goes to (200, 150). A frame larger than the parent is pinned to 0
                // on that axis.
                m_componentListener = new ComponentListener()
                {
                    public void componentHidden(ComponentEvent e)
                    {
                        // do nothing
                    }

                    public void componentMoved(ComponentEvent e)
                    {
                        // do nothing
                    }

                    public void componentResized(ComponentEvent e)
                    {
                        // try to maintain center of the dialog box
                        int h = m_layeredPane.getParent().getHeight();
                        int w = m_layeredPane.getParent().getWidth();
                        int x = w - getWidth();
                        int y = h - getHeight();
                        x = (int)(0.5F*x);
                        y = (int)(0.5F*y);
                        if (x < 0)
                        {
                            x = 0;
                        }
                        if (y < 0)
                        {
                            y = 0;
                        }
                        setLocation(x, y);
                    }

                    public void componentShown(ComponentEvent e)
                    {
                        // do nothing
                    }
                };

                // The size is fixed before the frame becomes visible. The default component then
                // becomes the remembered focus of the tab's first container before the workbook
                // selects that container, so the selection focuses into the modal.
                checkSize();
                show();

                Component defaultComponent = getFocusTraversalPolicy().getDefaultComponent(this);
                if (defaultComponent != null)
                {
                    getTabPage().getFirstAddedFrame().setLastFocusedComponent(defaultComponent);
                }
                m_framework.getWorkbook().select(this.getTabPage().getFirstAddedFrame());

                m_layeredPane.addComponentListener(m_componentListener);

                // Published for modals opened on top of this one.
                // checkFocusOwnerPreviousFrame(false) then looks at the layered pane's child at
                // index 2, below this frame and its glass pane.
                s_focusOwner = defaultComponent;
                checkFocusOwnerPreviousFrame(false);

                if (Webtop.inGuiTestMode() && getInternalFrame() != null)
                {
                    Component component1 = getInternalFrame().getContentPane().getComponent(0);
                    if (component1 instanceof AbstractFormWidget)
                    {
                        findAndNameTitlePaneButtons(this, ((AbstractFormWidget)component1).getTestId());
                    }
                }
            }
            else
            {
                // A modal dialog opened while another dialog is showing is owned by the top of
                // s_dialogs, so it stays above it. Otherwise the owner is the floating window of
                // the tab page, or the frame that holds the webtop's root pane.
                JDialog parent = null;
                if (s_dialogs.size() > 0)
                {
                    parent = s_dialogs.peek();
                }

                if (parent != null && a_modal)
                {
                    m_dialogFrame = createDialog(parent, getTitle(), a_modal);
                }
                else
                {
                    java.awt.Frame frame = null;
                    if (getTabPage() != null && getTabPage().isFloating())
                    {
                        FloatingFrame floatingFrame = (FloatingFrame)getTabPage().getFirstAddedFrame();
                        frame = floatingFrame;
                    }
                    else
                    {
                        frame = (java.awt.Frame) SwingUtilities.getAncestorOfClass(
                                    java.awt.Frame.class, m_framework.getWebtop().getTheRootPane());
                    }
                    m_dialogFrame = createDialog(frame, getTitle(), a_modal);
                }

                m_dialogFrame.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

                // Pushed so that later modal dialogs use it as owner and close can return focus to
                // the dialog below.
                s_dialogs.push(m_dialogFrame);

                m_dialogFrame.addWindowListener(
                    new WindowListener()
                    {
                        public void windowActivated(WindowEvent e)
                        {
                            // do nothing
                        }

                        public void windowClosed(WindowEvent e)
                        {
                            // do nothing
                        }

                        public void windowClosing(WindowEvent e)
                        {
                            // The dialog's close button calls the internal frame listener at index
                            // 0, the one setupFrameListener installed in the constructor, which
                            // asks the tab page to close.
                            getInternalFrameListeners()[0].internalFrameClosing(
                                new InternalFrameEvent(InternalFrame.this, 0));
                        }

                        public void windowDeactivated(WindowEvent e)
                        {
                            // do nothing
                        }

                        public void windowDeiconified(WindowEvent e)
                        {
                            // do nothing
                        }

                        public void windowIconified(WindowEvent e)
                        {
                            // do nothing
                        }

                        public void windowOpened(WindowEvent e)
                        {
                            // do nothing
                        }
                    });

                // dialog window should not have a resize border
                int headerHeight = addBorderLessInternalFrame(this, m_dialogFrame.getContentPane());

                setEnabled(true);
                try
                {
                    setSelected(true);
                }
                catch (PropertyVetoException e)
                {
                    // we don't care if we cannot set selected
                }

                // The pack still counts the hidden title bar, so its height is taken off again and
                // 2 pixels added back, with a minimum width of 250.
                m_dialogFrame.pack();
                // A 200x330 pack with a 25-pixel header gives 250x307. On a tab page the block
                // below adds 150 and 10, giving 400x317.
                m_dialogFrame.setSize(java.lang.Math.max(250, m_dialogFrame.getWidth()),
                                        m_dialogFrame.getHeight() - headerHeight + 2);

                if (m_tabPage != null)
                {
                    // extra room for dialogs that belong to a tab page
                    m_dialogFrame.setSize(m_dialogFrame.getWidth() + 150,
                                            m_dialogFrame.getHeight() + 10);
                }

                // center this frame
                Runnable r =
                    new Runnable()
                    {
                        // Runs later on the event thread and stops if close already ran. For a
                        // modal dialog, setVisible at the end blocks inside this runnable until
                        // the dialog is hidden, while Swing keeps handling events, so setFocus is
                        // posted before that call.
                        public void run()
                        {
                            if (m_dialogFrame == null)
                            {
                                return; //close was already invoked.
                            }
                            placeDialogFrameInMiddle();

                            Runnable r = new Runnable()
                            {
                                public void run()
                                {
                                    setFocus();
                                }
                            };
                            SwingUtilities.invokeLater(r);

                            // The dialog is resizable only when the internal frame is.
                            if (!isResizable())
                            {
                                m_dialogFrame.setResizable(false);
                            }

                            // In a web part applet the dialog is shrunk to fit the screen (30
                            // pixels narrower or 50 pixels lower than the screen when too large)
                            // and centred on the screen instead of the webtop.
                            if (m_framework.getWebtop().isWebPartApplet())
                            {
                                Toolkit toolkit = Toolkit.getDefaultToolkit();
                                Dimension max = toolkit.getScreenSize();
                                Dimension cur = m_dialogFrame.getSize();
                                if (cur.width > max.width)
                                {
                                    cur.width = max.width - 30;
                                }
                                if (cur.height > max.height)
                                {
                                    cur.height = max.height - 50;
                                }
                                m_dialogFrame.setSize(cur);

                                int x = (int)(0.5*(max.getWidth()-m_dialogFrame.getWidth()));
                                int y = (int)(0.5*(max.getHeight()-m_dialogFrame.getHeight()));
                                m_dialogFrame.setLocation(x, y);
                            }

                            m_dialogFrame.setVisible(true);
                        }
                    };
                SwingUtilities.invokeLater(r);
            }
        }

        /**
         * Button icons are replaced only on Windows under the look and feel named "Windows
         * Classic".
         */
        private void adjustButtonsIfNeeded(JComponent a_component)
        {
            if (System.getProperty("os.name") != null && System.getProperty("os.name").startsWith("Windows") &&
                "Windows Classic".equals(UIManager.getLookAndFeel().getName()))
            {
                findAndResizeButtons(a_component);
            }
        }

        /**
         * Sets the closable state of the form that lies below the new modal dialog.
         * @param a_tabPage tab page.
         * @param a_hasForm has a form.
         * @param a_enabled enabled.
         * @return true if the enabled state was changed.
         */

        private boolean setCloseOnOtherSession(TabPage a_tabPage, boolean a_hasForm,
                                               boolean a_enabled)
        {
            boolean changedState = false;
            AbstractFormWidget form = null;
            if (a_hasForm)
            {
                form = a_tabPage.getFormBelow();
            }
            else
            {
                form = a_tabPage.getTopForm();
            }

            if (form != null)
            {
                if (form.equals(a_tabPage.getBottomForm()))
                {
                    if (a_tabPage.getFirstAddedFrame().isHidable() != a_enabled)
                    {
                        a_tabPage.getFirstAddedFrame().setHidable(a_enabled);
                        changedState = true;
                    }
                }
                else
                {
                    if (form.getFormContainer().getInternalFrame().isClosable() != a_enabled)
                    {
                        form.getFormContainer().getInternalFrame().setClosable(a_enabled);
                        changedState = true;
                    }
                }
            }
            return changedState;
        }

        /**
         * Move and resize this frame and repaint the glass pane.
         */
        public void setBounds(int x, int y, int w, int h)
        {
            super.setBounds(x,y,w,h);
            if (m_glassPanel != null)
            {
                m_glassPanel.repaint();
            }
        }

        /**
         * Allow subclasses to create a customized dialog.
         */
        protected Dialog createDialog(JDialog a_parent, String a_title, boolean a_modal)
        {
            return new Dialog(a_parent, a_title, a_modal);
        }
        protected Dialog createDialog(java.awt.Frame a_parent, String a_title, boolean a_modal)
        {
            return new Dialog(a_parent, a_title, a_modal);
        }

        /**
         * Places the dialog frame in the middle of the
         * Webtop rootPane
         */
        private void placeDialogFrameInMiddle()
        {
            // try to maintain center of the dialog box
            int h = m_framework.getWebtop().getTheRootPane().getHeight();
            int w = m_framework.getWebtop().getTheRootPane().getWidth();
            int x = w - m_dialogFrame.getWidth();
            int y = h - m_dialogFrame.getHeight();
            x = (int)(0.5F*x) + m_framework.getWebtop().getLeft();
            y = (int)(0.5F*y) + m_framework.getWebtop().getTop();

            if (x < 0)
            {
                x = 0;
            }
            if (y < 0)
            {
                y = 0;
            }
            m_dialogFrame.setLocation(x, y);
        }

        /**
         * In dialog mode the dialog window is hidden as well.
         */
        public void hide()
        {
            if (m_dialogFrame != null)
            {
                m_dialogFrame.setVisible(false);
            }
            super.hide();
        }

        public void closeByUserByPressingX()
        {
            if (m_tabPage != null)
            {
                m_tabPage.closeByUser();
            }
            else
            {
                close();
            }
        }

        /**
         * Closes and disposes this form.
         */
        public void close()
        {
            // Clearing s_focusOwner stops a later modal from taking this frame's focus owner. The
            // flag stops a showForm that has not yet run.
            s_focusOwner = null;
            m_closeCalledBeforeDialogIsShown = true;

            // Listeners go first so hiding and disposing cannot trigger another close request.
            // Children are hidden before removal so focus cannot move onto them.
            while (getInternalFrameListeners().length > 0)
            {
                removeInternalFrameListener(getInternalFrameListeners()[0]);
            }

            setVisible(false);
            //components need to be set invisible to avoid that focus goes there.
            for (int i = 0; i < getContentPane().getComponentCount(); i++)
            {
                getContentPane().getComponent(i).setVisible(false);
            }

            for (int i = 0; i < getRootPane().getComponentCount(); i++)
            {
                getRootPane().getComponent(i).setVisible(false);
            }

            if (getContentPane() != null)
            {
                getContentPane().removeAll();
            }

            if (getRootPane() != null)
            {
                getRootPane().removeAll();
            }

            dispose();

            // In-tab mode: the frame and glass pane leave the layered pane, closing of the form
            // below is restored if this frame turned it off, and a formless modal is uncounted.
            // Then a focus target is chosen with the frame gone, index 0 being the next frame up.
            if (m_layeredPane != null)
            {
                m_layeredPane.remove(this);
                if (m_glassPanel != null)
                {
                    m_layeredPane.remove(m_glassPanel);
                    if (m_changedStateClosableSession)
                    {
                        m_changedStateClosableSession = !setCloseOnOtherSession(m_tabPage, m_hasForm, true);
                    }
                    if (!m_hasForm)
                    {
                        m_tabPage.modalDialogRemoved();
                    }
                }

                m_layeredPane.removeComponentListener(m_componentListener);
                m_layeredPane.invalidate();
                m_layeredPane.repaint();

                checkFocusOwnerPreviousFrame(true);

                if (m_focusOwnerPreviousFrame != null)
                {
                    if ((m_tabPage != null) && (m_tabPage.getFirstAddedFrame() != null))
                    {
                        m_tabPage.getFirstAddedFrame().setLastFocusedComponent(m_focusOwnerPreviousFrame);
                    }

                    //no focus request if the focus manager of the next top form still has one pending.
                    boolean requestFocus = true;
                    // The next top form is looked up by position. TabPage.close closes the
                    // container before it removes the form, so a form-backed frame's form is still
                    // on the stack and the next form sits at size - 2; a formless dialog is not on
                    // the stack, so it is at size - 1. With three forms and a form-backed frame,
                    // index 1 is used.
                    if (m_tabPage != null)
                    {
                        int index = 1;
                        if (!m_hasForm)
                        {
                            index = 0;
                        }
                        if (m_tabPage.m_forms.size() > index)
                        {
                            AbstractFormWidget nextTopForm = m_tabPage.m_forms.
                                                             elementAt(m_tabPage.m_forms.size() - index - 1);
                            // If that form's focus manager still has a focus request pending, this
                            // close does not request focus and asks the manager to focus after
                            // that request instead. With no modal dialogs left, the manager's
                            // current owner replaces the stored target. In both cases the manager
                            // starts watching for focus set from elsewhere.
                            if (nextTopForm.getFocusManager() != null)
                            {
                                requestFocus = !nextTopForm.getFocusManager().hasPendingFocusRequest();
                                if (!requestFocus)
                                {
                                    nextTopForm.getFocusManager().requestFocusAfterFocusRequestHasBeenHandled();
                                }
                                if (nextTopForm.getFocusManager().getCurrentFocusOwner() != null &&
                                    m_tabPage.m_modalDialogCount == 0)
                                {
                                    m_focusOwnerPreviousFrame = nextTopForm.getFocusManager().getCurrentFocusOwner();
                                }
                                if (nextTopForm.getFocusManager() != null)
                                {
                                }
                                if (nextTopForm.getFocusManager() != null)
                                {
                                    nextTopForm.getFocusManager().startCheckingForFocusSets();
                                }
                            }
                        }
                    }

                    if (requestFocus)
                    {
                        // The runnable posts itself again until its third run, so focus is
                        // requested only after two more event cycles. If the top form's focus
                        // manager reports that focus was set in the meantime, only a trace line is
                        // written.
                        final int[] count = {0};
                        final Component focusOwnerPreviousFrame = m_focusOwnerPreviousFrame;
                        Runnable r =
                            new Runnable()
                            {
                                public void run()
                                {
                                    count[0]++;
                                    if (count[0] < 3)
                                    {
                                        //wait a few event cycles so that the backend can set the focus first.
                                        SwingUtilities.invokeLater(this);
                                    }
                                    else
                                    {
                                        AbstractFormWidget topForm = getTabPage().getTopForm();
                                        if (topForm != null && topForm.getFocusManager() != null &&
                                            topForm.getFocusManager().endCheckingForFocusSets())
                                        {
                                            Tracer.getInstance().trace("RequestFocusInWindow: " +
                                                    "Backend already set the focus via the focus manager");
                                        }
                                        else
                                        {
                                            Workbook.requestFocus(InternalFrame.this, focusOwnerPreviousFrame, true);
                                        }
                                    }
                                }
                            };
                        SwingUtilities.invokeLater(r);
                    }
                }
            }
            else if (m_dialogFrame != null)
            {
                // Dialog mode: the dialog leaves s_dialogs and is emptied, stripped of listeners,
                // hidden and disposed. Then its root pane reference is dropped and the field set
                // to null, so pending runnables see the close.
                s_dialogs.removeElement(m_dialogFrame);

                if (m_dialogFrame.getContentPane() != null)
                {
                    m_dialogFrame.getContentPane().removeAll();
                    m_dialogFrame.getContentPane().setLayout(null);
                }

                if (m_dialogFrame.getRootPane() != null)
                {
                    m_dialogFrame.getRootPane().removeAll();
                    m_dialogFrame.getRootPane().setLayout(null);
                }

                m_dialogFrame.removeAll();

                while (m_dialogFrame.getWindowListeners().length > 0)
                {
                    m_dialogFrame.removeWindowListener(m_dialogFrame.getWindowListeners()[0]);
                }

                m_dialogFrame.setVisible(false);
                m_dialogFrame.dispose();

                m_dialogFrame.rootPaneNull();

                m_dialogFrame = null;

                // If I am closing a dialog, and there are other dialogs on the stack,
                // then focus on the top one.
                if (s_dialogs.size() > 0)
                {
                    // The dialog now on top holds an InternalFrame as its first content child,
                    // placed by addBorderLessInternalFrame. Focus goes back to the stored owner
                    // only if it lies inside that frame, and otherwise to the frame's default
                    // component.
                    JDialog dialog = s_dialogs.peek();
                    InternalFrame prev = (InternalFrame)dialog.getContentPane().getComponent(0);
                    if (m_focusOwnerPreviousFrame == null)
                    {
                        // cannot find a previous focusowner
                        prev.setFocus();
                    }
                    else
                    {
                        Container parent = SwingUtilities.getAncestorOfClass(InternalFrame.class, m_focusOwnerPreviousFrame);

                        // if I am still in this dialog, give focus to previousFocusOwner
                        if (parent == prev)
                        {
                            m_focusOwnerPreviousFrame.requestFocus();
                        }
                        else
                        {
                            // cannot find a previous focusowner
                            prev.setFocus();
                        }
                    }
                }
                else if (m_focusOwnerPreviousFrame != null)
                {
                    // With no dialog left, the stored owner is focused with requestFocus, which
                    // may also bring its window forward.
                    Workbook.requestFocus(this, m_focusOwnerPreviousFrame, false);
                }
            }
            else if (m_focusOwnerPreviousFrame != null)
            {
                // Any other frame that has a stored owner hands it back to the tab's first
                // container and requests focus for it.
                if (m_tabPage != null)
                {
                    m_tabPage.getFirstAddedFrame().setLastFocusedComponent(m_focusOwnerPreviousFrame);
                }
                Workbook.requestFocus(this, m_focusOwnerPreviousFrame, false);
            }

            m_focusOwnerPreviousFrame = null;
       }

        protected void resetFocusOwnerPreviousFrame()
        {
            m_focusOwnerPreviousFrame = null;
        }

        /**
         * An owner that is itself a container is replaced by its internal frame's default
         * component. In-tab, the frame to check is the layered pane child at index 2 when showing
         * (below this frame and its glass pane) or at index 0 on close, because higher layers come
         * first. If the owner lies in another real container, or is disabled, that frame's default
         * component is used, if it has one.
         */
        private void checkFocusOwnerPreviousFrame(boolean a_onClose)
        {
            if (m_focusOwnerPreviousFrame == null)
            {
                return;
            }

            if (m_focusOwnerPreviousFrame instanceof FormContainer)
            {
                FormContainer container =  (FormContainer) m_focusOwnerPreviousFrame;
                m_focusOwnerPreviousFrame = container.getInternalFrame().getFocusTraversalPolicy().getDefaultComponent(container.getInternalFrame());
            }

            if (m_layeredPane != null)
            {
                int index = 2;
                if (a_onClose)
                {
                    index = 0;
                }
                if (index < m_layeredPane.getComponentCount())
                {
                    // Without a first container there is no frame to compare against, so the owner
                    // is kept.
                    if (m_tabPage == null || m_tabPage.m_firstFrame == null)
                    {
                        return;
                    }
                    JInternalFrame previousFrame = m_tabPage.m_firstFrame.getInternalFrame();

                    Component comp = m_layeredPane.getComponent(index);
                    if (comp instanceof JInternalFrame)
                    {
                        previousFrame = (JInternalFrame) comp;
                    }

                    Component parent = m_focusOwnerPreviousFrame;
                    while (parent != null && !(parent instanceof FormContainer))
                    {
                        parent = parent.getParent();
                    }

                    if (parent instanceof FormContainer && !((FormContainer)parent).isFakeContainer() &&
                        ((FormContainer)parent).getInternalFrame() != previousFrame)
                    {
                        parent = null;
                    }

                    if (parent == null || !m_focusOwnerPreviousFrame.isEnabled())
                    {
                        Component defaultComp =
                            previousFrame.getFocusTraversalPolicy().getDefaultComponent(previousFrame);
                        if (defaultComp != null)
                        {
                            m_focusOwnerPreviousFrame = defaultComp;
                        }
                    }
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        public TabPage getTabPage()
        {
            return m_tabPage;
        }

        /**
         * Sets up the JInternalFrame listener.
         */
        public void setupFrameListener()
        {
            InternalFrameListener listener = new InternalFrameListener()
            {

                public void internalFrameClosing(InternalFrameEvent a_event)
                {
                    closeByUserByPressingX();
                }
                public void internalFrameDeactivated(InternalFrameEvent a_event)
                {
                    // Do nothing
                }
                public void internalFrameDeiconified(InternalFrameEvent a_event)
                {
                    // Do nothing
                }
                public void internalFrameIconified(InternalFrameEvent a_event)
                {
                    // Do nothing
                }
                public void internalFrameOpened(InternalFrameEvent a_event)
                {
                    // Do nothing
                }
                public void internalFrameActivated(InternalFrameEvent a_event)
                {
                    // Do nothing
                }
                public void internalFrameClosed(InternalFrameEvent a_event)
                {
                    // Do nothing
                }
            };

            setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
            addInternalFrameListener(listener);
        }

        /**
         * {@inheritDoc}
         */
        public JInternalFrame getInternalFrame()
        {
            return this;
        }

        /**
         * {@inheritDoc}
         */
        public Container getContents()
        {
            return getContentPane();
        }

        /**
         * {@inheritDoc}
         */
        public void setFocus()
        {
            // The frame is raised and selected; a veto is ignored. In the tab, focus goes through
            // requestFocusInWindow; in a dialog, through requestFocus, which may also bring the
            // dialog window forward.
            try
            {
                moveToFront();
                setSelected(true);
            }
             catch (PropertyVetoException e)
            {
                // It's only focus - Just ignore.
            }
            Component component = getFocusTraversalPolicy().getDefaultComponent(getInternalFrame());
            if (component != null)
            {
                Workbook.requestFocus(null, component, showFrameInTab());
            }
        }

        /**
         * Set the title of the internal frame
         * @param a_title title of the frame
         */
        public void setTitle(String a_title)
        {
            super.setTitle(a_title);
        }

        /**
         * {@inheritDoc}
         */
        public void handleMenu(AbstractFormWidget a_form)
        {
            // Unused
        }

        /**
         * Not supported
         */
        public void setHidable(boolean a_hideable)
        {
            // not supported
        }

        /**
         * Not supported
         */
        public boolean isHidable()
        {
            return false;
        }

        /**
         * {@inheritDoc}
         */
        public void selectContainer()
        {
            // Do nothing
        }
        /**
         * {@inheritDoc}
         */
        public void paintIconInTab(Color color)
        {
            // unused
        }

        public void setLastFocusedComponent(Component a_component)
        {
            m_lastFocusedComponent = a_component;
        }

        /**
         * Returning null keeps Swing from restoring focus on selection, as in the other
         * containers.
         */
        public Component getMostRecentFocusOwner()
        {
            return null;
        }

        public void restoreSubcomponentFocus()
        {
            //no handling
        }

        public Component getLastFocusedComponent()
        {
            return m_lastFocusedComponent;
        }

        /**
         * {@inheritDoc}
         */
        public void setTabTitle(String a_title)
        {
            // Not supported by internal frame
        }
        /**
         * Returns always false.
         * @return false
         */
        public boolean isFakeContainer()
        {
            return false;
        }

        /**
         * Walks the tree and sets webtop icons on the JButtons named Close, Maximize or Restore.
         * The maximize button shows the restore icon while the frame is maximized, and it is
         * updated only when this method runs again.
         */
        private void findAndResizeButtons(JComponent a_comp)
        {
            for (int i = 0; i < a_comp.getComponentCount(); i++)
            {
                if (a_comp.getComponent(i) instanceof JComponent)
                {
                    JComponent c = (JComponent)a_comp.getComponent(i);

                    if (c.getAccessibleContext() != null && c.getAccessibleContext().getAccessibleName() != null &&
                        c instanceof JButton)
                    {
                        if (c.getAccessibleContext().getAccessibleName().equals(CLOSE_ACCESSIBLE_NAME) || c.getAccessibleContext().getAccessibleName().equals("Maximize") ||
                            c.getAccessibleContext().getAccessibleName().equals("Restore"))
                        {
                            JButton b = (JButton)c;
                            ImageIcon icon = null;

                            if (c.getAccessibleContext().getAccessibleName().equals(CLOSE_ACCESSIBLE_NAME))
                            {
                                icon = ResourceFactory.makeIcon("webtop/client/icons/close-btn.png");
                            }
                            else if (c.getAccessibleContext().getAccessibleName().equals("Maximize") ||
                                c.getAccessibleContext().getAccessibleName().equals("Restore"))
                            {
                                if (!isMaximum())
                                {
                                    icon = ResourceFactory.makeIcon("webtop/client/icons/maximize-btn.png");
                                }
                                else
                                {
                                    icon = ResourceFactory.makeIcon("webtop/client/icons/restore-btn.png");
                                }
                            }

                            b.setIcon(icon);
                            b.validate();
                            b.repaint();
                        }
                    }
                    findAndResizeButtons(c);
                }
            }
        }
    }

    /**
     * Dialogs opened in dialog mode, newest on top. InternalFrame.showForm uses the top as owner
     * for a new modal dialog, close uses it to return focus, and closeByUserAndWait checks whether
     * any dialog is open.
     */
    private static Stack<JDialog> s_dialogs = new Stack<JDialog>();

    /**
     * Walks a_comp's whole tree and names each JButton whose accessible name is "Close" with the
     * given id plus CLOSE_FRAME_POSTFIX, so "F1" gives "F1_frame_Close".
     */
    private static void findAndNameTitlePaneButtons(JComponent a_comp, String a_sessoinId)
    {
        for (int i = 0; i < a_comp.getComponentCount(); i++)
        {
            if (a_comp.getComponent(i) instanceof JComponent)
            {
                JComponent c = (JComponent)a_comp.getComponent(i);
                if (c.getAccessibleContext() != null && c.getAccessibleContext().getAccessibleName() != null)
                {

                    if (c.getAccessibleContext().getAccessibleName().equals(CLOSE_ACCESSIBLE_NAME) && c instanceof JButton)
                    {
                        c.setName(a_sessoinId + CLOSE_FRAME_POSTFIX);
                    }
                }
                findAndNameTitlePaneButtons(c, a_sessoinId);
            }
        }
    }

    /**
     * Container for UserForms stack. A tabPage contains all stacked modals Forms.
     */
    public class TabPage
    {
        /**
         * select returns false at once while this is false.
         */
        private boolean m_enabled = true;
        /**
         * Forms of this page, most recent on top. InternalFrame.close and Workbook.findTabPage
         * read it directly. bringFormToTop can move a form to the top, and getBottomForm skips
         * stacked modal forms when looking for the form that controls the tab.
         */
        private Stack<AbstractFormWidget> m_forms = new Stack<AbstractFormWidget>();
        private String m_color;
        /**
         * Container created for the first form. Titles, colour, layered pane and remembered focus
         * go through it until the stack empties or moveToOtherFrame replaces it.
         */
        private FormContainer m_firstFrame;
        /**
         * The page that was selected when this one was created. When this page empties while
         * selected, selection goes back to it; child pages are told to forget their parent.
         */
        private TabPage m_parentTabPage;
        private Set<TabPage> m_childTabPages = new HashSet<TabPage>();
        /**
         * Number of open in-tab modal InternalFrames without a form. While it is above 0,
         * isTopForm is false for every form and Workbook.select keeps the container's own focus
         * memory.
         */
        private int m_modalDialogCount = 0;

        //set while addForm replaces a form, so that closing the replaced form keeps its container.
        private boolean m_replacingTopForm = false;

        /**
         * Creats a new TabPage.
         * @param a_parentTabPage set the parent TabPage.
         */
        public TabPage(TabPage a_parentTabPage)
        {
            m_parentTabPage = a_parentTabPage;
        }

        /**
         * Counts the dialog and tells the current top form that a modal child opened.
         * modalDialogRemoved does the reverse.
         */
        private void modalDialogAdded()
        {
            m_modalDialogCount++;
            AbstractFormWidget topForm = getTopForm();
            if (topForm != null)
            {
                topForm.onModalChildOpened();
            }
        }

        private void modalDialogRemoved()
        {
            m_modalDialogCount--;
            AbstractFormWidget topForm = getTopForm();
            if (topForm != null)
            {
                topForm.onModalChildClosed();
            }
        }

        /**
         * Resets the parent TabPage.
         */
        final void resetParentTabPage()
        {
            m_parentTabPage = null;
        }

        final void removeChildTabPage(TabPage a_childTabPage)
        {
            m_childTabPages.remove(a_childTabPage);
        }

        final void addChildTabPage(TabPage a_childTabPage)
        {
            m_childTabPages.add(a_childTabPage);
        }

        final Set<TabPage> getChildTabPages()
        {
            return m_childTabPages;
        }
        /**
         * Returns the first added UI container.
         *
         * @return  the first user form container
         */
        public FormContainer getFirstAddedFrame()
        {
            return m_firstFrame;
        }

        /**
         * Determines if this tab page is shown in a floating frame.
         *
         * @return  floating
         */
        public boolean isFloating()
        {
            return m_firstFrame instanceof FloatingFrame;
        }

        protected void moveToOtherFrame(Frame a_otherFrame)
        {
            m_firstFrame = a_otherFrame;
        }


        /**
         * Updates the tab page titles from the bottom form.
         */
        public void updateTitlesFromForm()
        {
            // bottom form shall always control the title of this tab.
            AbstractFormWidget form = getBottomForm();
            if (form != null)
            {
                setTitle(form.getTitleForTab(), form.getTitleForHeader(), form.getAccessKey(),
                    form.getTooltipForTab(), form.getShortTooltipForTab());
                setTitleColor(form.getColorForTab());
                String colorStr = getTitleColor();
                if (colorStr != null)
                {
                    Color color = new Color(Integer.parseInt(colorStr));
                    getFirstAddedFrame().paintIconInTab(color);
                }
            }
        }


        /**
         * Set title and tooltip of this tab.
         * @param a_tabTitle The title for the tab.
         * @param a_headerTitle The title for the internal frame.
         * @param a_accessKey The key to invoke this tab panel.
         * @param tooltip The tooltip string.
         * @param a_shorttooltip The short tooltip string.
         */
        private void setTitle(String a_tabTitle, String a_headerTitle, String a_accessKey,
                              String tooltip, String a_shorttooltip)
        {
            // The tab title is set before the header title so UndockableFrame.setTitle passes the
            // new tab title to the stack panel. The access key and short tooltip are not passed
            // on.
            getFirstAddedFrame().setTabTitle(a_tabTitle);
            getFirstAddedFrame().setTitle(a_headerTitle);
            getFirstAddedFrame().setToolTipText(tooltip);
        }

        /**
         * Sets the color of the title tab.
         * @param color The color.
         */
        public void setTitleColor(String color)
        {
            m_color = color;
        }

        /**
         * Gets the title color.
         * @return color
         */
        public String getTitleColor()
        {
            return m_color;
        }

        /**
         * Disables/enables the close button for the top Form.
         * @param enable Enable/disable.
         */
        public void enableClose(boolean enable)
        {
            // Works through the top form's container. FloatingFrame and InternalFrame ignore
            // setHidable, so only docking and stack panel containers react.
            AbstractFormWidget form = getTopForm();
            if (form != null)
            {
               form.getFormContainer().setHidable(enable);

            }
        }

        /**
         * Indicates whether or not this tab page is enabled.
         *
         */
        public boolean isEnabled()
        {
            return m_enabled;
        }

        /**
         * Indicates if this tab is selected.
         *
         * @return boolean
         */
        public boolean isSelected()
        {
            return m_selectedPage == this;
        }

        /**
         * Sets this tab as the selected tab, and puts form on top.
         *
         * @param onlyThisFormNeedsOnSelect the form to bring to the top and to
         *  notify with onSelect; may be null.
         *
         * @return  true if the tabPage needed to be selected else false
         */
        public boolean select(AbstractFormWidget onlyThisFormNeedsOnSelect)
        {
            // With a form given, that form is first moved to the top and the titles refreshed. The
            // old page gets onDeselect only when the page changes. Then the form's container is
            // selected and the form receives onSelect, with true if the page was already selected.
            // Returns true only when the page changed.
            if (!isEnabled())
            {
                return false;
            }
            if (onlyThisFormNeedsOnSelect != null)
            {
                bringFormToTop(onlyThisFormNeedsOnSelect);
                updateTitlesFromForm();
            }
            boolean result = false;
            boolean sameTabPage = m_selectedPage == this;
            if (m_selectedPage != this)
            {
                result = true;

                if (m_selectedPage != null)
                {
                    m_selectedPage.onDeselect();
                }

                m_selectedPage = this;
                if (!m_selectedPage.isFloating())
                {
                    m_lastNotFloatingSelectedPage = m_selectedPage;
                }
            }

            if (onlyThisFormNeedsOnSelect != null)
            {
                selectTabPage(onlyThisFormNeedsOnSelect.getFormContainer());
                onlyThisFormNeedsOnSelect.onSelect(sameTabPage);
            }
            return result;
        }

        private void selectTabPage(FormContainer a_frame)
        {
            // The container's remembered focus is copied to the tab's first container before it is
            // selected, because Workbook.select focuses whatever that container remembers.
            a_frame.getTabPage().getFirstAddedFrame().setLastFocusedComponent(
                a_frame.getLastFocusedComponent());
            Workbook.this.select(a_frame.getTabPage().getFirstAddedFrame());
        }

        protected void onSelect()
        {
            // Called after focus moved into this page's container. The top form gets
            // onSelect(false) only when the page was not already selected and the form is not on a
            // home page, but the page is marked selected in every case.
            if (m_selectedPage != this && getTopForm() != null &&
                !getTopForm().isInHomePage())
            {
                m_selectedPage = this;
                m_selectedPage.getTopForm().onSelect(false);
            }
            m_selectedPage = this;
            if (!m_selectedPage.isFloating())
            {
                m_lastNotFloatingSelectedPage = m_selectedPage;
            }
        }

        protected void onDeselect()
        {
            // Clears the selection without checking that this page is the selected one.
            m_selectedPage = null;
            if (getTopForm() != null && !getTopForm().isInHomePage())
            {
                getTopForm().onDeselect();
            }
        }

        /**
         * Sets this tab as the selected tab.
         *
         * @return true the tabPage needed to be selected else false
         */
        public boolean select()
        {
            // Nothing happens if the page is already selected; otherwise selection goes through
            // its top form.
            if (m_selectedPage != this)
            {
                return select(getTopForm());
            }
            return false;
        }

        /**
         * Asks the top form of this tab page to close on behalf of the user.
         */
        public void closeByUser()
        {
            // Closing is left to the top form; with an empty stack nothing happens.
            AbstractFormWidget topForm = getTopForm();
            if (topForm != null)
            {
                topForm.onBeforeClose();
            }
        }

        /**
         * Closes the forms of this tab page on behalf of the user and waits
         * until all forms on this stack are closed.
         */
        public void closeByUserAndWait()
        {
            // Asks each new top form once to close and polls every 100 ms. It returns when the
            // stack is empty, or when the same top form is still there and no dialog is open. It
            // sleeps the calling thread, so the closing itself must happen on another thread, such
            // as the event thread.
            AbstractFormWidget currentForm = null;
            AbstractFormWidget topForm = null;
            while (true)
            {
                topForm = getTopForm();
                if (topForm == null)
                {
                    return;
                }
                if (currentForm !=  topForm)
                {
                    topForm.onBeforeClose();
                    currentForm = topForm;
                }
                else if (s_dialogs.size() == 0)
                {
                    //the form stays open and no dialog is shown.
                    return;
                }
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    //ignored
                }
            }
        }

        public void close()
        {
            AbstractFormWidget topForm = getTopForm();
            close(topForm);
        }

        /**
         * Closes the provided form.
         *
         * @param a_form  the Form that shall be closed
         */
        public void close(AbstractFormWidget a_form)
        {
            // A null form is ignored. The component listener added at the end of addForm is
            // removed first.
            if (a_form == null)
            {
                return;
            }
            if (a_form.getFormContainer() != null && a_form.getFormContainer().getInternalFrame() != null)
            {
                a_form.getFormContainer().getInternalFrame().removeComponentListener(a_form);
            }
            boolean isTopForm = a_form == getTopForm();
            boolean isCurrentTab = Workbook.this.getSelectedTabPage() == this;

            // a form that substitutes the form below gives its container back to that form.
            if (a_form.getSubstituteBelowForm() && m_forms.size() > 1)
            {
                AbstractFormWidget newTopForm = m_forms.elementAt(m_forms.size() - 2);
                newTopForm.setVisible(true);
                if (!isTopForm)
                {
                    newTopForm = getTopForm();
                }
                a_form.setVisible(false);
                a_form.getFormContainer().getContents().removeAll();
                if (newTopForm.getParent() == null)
                {
                    a_form.getFormContainer().getContents().add(newTopForm, BorderLayout.CENTER);
                }
                else if (isTopForm)
                {
                    a_form.getFormContainer().close();
                }
            }
            else if (!m_replacingTopForm && a_form.getFormContainer() != null)
            {
                // While addForm replaces a form, the container is kept, because the new form is
                // already in it.
                a_form.getFormContainer().close();
            }

            SwingMemory.clearFocusOwners();

            a_form.garbageCollectMenuBars();
            m_forms.removeElement(a_form);

            // The last form is gone. Children forget this page, the parent page is selected if
            // this page was selected, otherwise the selected page is selected again, and the page
            // leaves its parent and the workbook.
            if (m_forms.empty())
            {
                for (TabPage childTabPage : getChildTabPages())
                {
                    childTabPage.resetParentTabPage();
                }
                if (m_selectedPage == this)
                {
                    selectParentTabPage();
                }
                else if (m_selectedPage != null)
                {
                    m_selectedPage.select();
                }

                if (m_parentTabPage != null)
                {
                    m_parentTabPage.removeChildTabPage(this);
                }
                m_firstFrame = null;
                m_pages.removeElement(this);
            }
            else if (isTopForm)
            {
                // The top form was closed and others remain: closing follows the new top form's
                // setting. On the selected tab, a form with a backend is told that its modal child
                // closed and, if its focus manager has no pending request, is selected and focused
                // here as a fallback.
                AbstractFormWidget topForm = getTopForm();
                enableClose(topForm.getEnableClose());

                if (isCurrentTab && topForm != null && topForm.getBackend() != null)
                {
                    if (a_form.getShowStackedModal())
                    {
                        topForm.onModalChildClosed();
                    }

                    //fallback if the backend did not set the focus.
                    if (topForm.getFocusManager() != null &&
                        !topForm.getFocusManager().hasPendingFocusRequest())
                    {
                        FormContainer container = topForm.getFormContainer();
                        try
                        {
                            if (container != null && container.getInternalFrame() != null)
                            {
                                container.getInternalFrame().setSelected(true);
                            }
                        }
                        catch (PropertyVetoException e)
                        {
                            //ignored
                        }
                        selectTabPage(container);
                        topForm.onSelect(true);
                    }
                }
            }
        }

        /**
         * Returns the number of forms currently on this tab
         * @return the number of forms currently on this tab
         */
        public int getFormCount()
        {
            return m_forms.size();
        }

        /**
         * Adds a form to this tab, and presents it to the user.
         *
         * @param a_form  the form to be added.
         */
        protected void addForm(AbstractFormWidget a_form)
        {
            addForm(a_form, null);
        }

        /**
         * Adds a form to this tab, optionally replacing another form, and
         * presents it to the user.
         *
         * @param a_form  the form to be added.
         * @param a_formToBeReplaced form to be replaced, may be null
         */
        protected void addForm(AbstractFormWidget a_form, AbstractFormWidget a_formToBeReplaced)
        {
            //PUSH THE FORM ON THE STACK
            m_forms.push(a_form);
            // Pushed before any other step, so getTopForm is the new form everywhere below, and
            // the replace lookup at size - 2 finds the form under it.
            FormContainer internalFrame = null;
            boolean replace = false;

            if (a_formToBeReplaced != null)
            {
                //Replace a form on the stack
                m_replacingTopForm = true;
                // The replaced form is used only if it is on the stack; otherwise the form just
                // below the new one is replaced. Its container is reused for the new form.
                // m_replacingTopForm stays true until the end, so a TabPage.close of the replaced
                // form during this call keeps that container.
                AbstractFormWidget formToBeReplaced;
                if (m_forms.contains(a_formToBeReplaced))
                {
                    formToBeReplaced = a_formToBeReplaced;
                }
                else
                {
                    formToBeReplaced = m_forms.elementAt(m_forms.size() - 2);
                }
                internalFrame = formToBeReplaced.getFormContainer();
                formToBeReplaced.replacedFormClose();
                formToBeReplaced.setVisible(false);
                internalFrame.getContents().removeAll();
                internalFrame.getContents().add(a_form, BorderLayout.CENTER);
                replace = true;
            }
            else if (m_forms.size() == 1)
            {
                //First form: create the frame.
                String id = a_form.getFormCode();
                // The first form creates the page's container. Its id is the form code, or the
                // replace-first id in show mode 4; the frame type comes from the backend when it
                // has one.
                if (a_form.getShowCurrent() == 4)
                {
                    id = a_form.getReplaceFirstId();
                }
                String frameType = "";

                if (a_form.getBackend() != null &&  a_form.getBackend().getFrameType() != "")
                {
                    frameType = a_form.getBackend().getFrameType();
                }

                // A form that floats, or one opened from a floating page, gets its own window.
                // Otherwise common UI uses the stack panel and the docking layout uses a Frame
                // that is shown through showForm below.
                if (a_form.isFloating() || (m_parentTabPage != null && m_parentTabPage.isFloating()))
                {
                    internalFrame = new FloatingFrame(this, a_form);
                }
                else
                {
                    if (m_inCommonUI)
                    {
                        internalFrame = new UndockableFrame(this, a_form, a_form.getTitleForTab());
                    }
                    else
                    {
                        internalFrame = new Frame(this, id, a_form.getTitle(), a_form.getTitleForTab(), false, a_form, false, frameType, true);
                    }
                }
                m_firstFrame = internalFrame;
            }
            else
            {
                // A later form reuses the previous top form's container unless it is stacked
                // modal. A stacked modal form that substitutes the form below also reuses it, when
                // the previous form is stacked modal as well and its InternalFrame is not closed.
                // All other stacked modal forms get a new InternalFrame.
                boolean isClosed = false;
                AbstractFormWidget previousTopForm = m_forms.elementAt(m_forms.size() - 2);
                FormContainer previousTopFrame = previousTopForm.getFormContainer();
                if (previousTopFrame instanceof InternalFrame)
                {
                    isClosed = ((InternalFrame)previousTopFrame).isClosed();
                }
                replace = !(a_form.getShowStackedModal()) ||
                          (previousTopForm.getShowStackedModal() &&
                           a_form.getSubstituteBelowForm() &&
                           !isClosed);
                if (replace)
                {
                    if (previousTopForm != null)
                    {
                        previousTopForm.setVisible(false);
                    }
                    a_form.setVisible(true);
                    previousTopFrame.getContents().removeAll();
                    previousTopFrame.getContents().add(a_form, BorderLayout.CENTER);
                    internalFrame = previousTopFrame;
                }
                else
                {
                    if (a_form.getShowStackedModal() && previousTopForm != null)
                    {
                        previousTopForm.onModalChildOpened();
                    }
                    internalFrame = new InternalFrame(m_framework, this, a_form);
                }
            }

            // Setup the form properly
            a_form.setFormContainer(internalFrame);
            // Container and page are set before enableClose, which reaches the container through
            // getTopForm().
            a_form.setTabPage(this);

            // the web part session itself cannot be closed.
            if (m_framework.getWebtop().isWebPartApplet() &&
                m_framework.getWebtop().getWebPartSession().equals(a_form.getFormCode()))
            {
                enableClose(false);
            }
            else
            {
                enableClose(a_form.getEnableClose());
            }
            a_form.open();

            // Present the new frame or refresh the frame after the replacement that has just been done.
            if (!replace)
            {
                // A new container is shown, modal if the form is stacked modal; a reused one is
                // only resized to its new contents.
                internalFrame.showForm(a_form.getShowStackedModal());
            }
            else
            {
                internalFrame.checkSize();
            }

            if (internalFrame instanceof Frame)
            {
                ((Frame)internalFrame).handleMenu(a_form);
            }
            select(getTopForm());

            a_form.notifyInitialMaximize(replace);

            getFirstAddedFrame().getContents().validate();
            getFirstAddedFrame().getContents().repaint();
            m_replacingTopForm = false;
            // Deferred to the event thread: the form is marked initialized, starts listening to
            // its container's size, and the container focuses its default component.
            final FormContainer frame = internalFrame;
            Runnable r =
                new Runnable()
                {
                    public void run()
                    {
                        a_form.setInitialized();
                        a_form.getFormContainer().getInternalFrame().addComponentListener(
                            a_form);
                        frame.setFocus();
                    }
                };
           SwingUtilities.invokeLater(r);
        }

        /**
         * Replace the provided form with a new form.
         *
         * @param a_formToBeReplaced the form that will be replaced.
         * @param a_newForm  the new form that will replace the provided form.
         */
        public void replaceForm(AbstractFormWidget a_formToBeReplaced, AbstractFormWidget a_newForm)
        {
            // On an empty page there is nothing to replace, so the form is simply added.
            if (getFormCount() > 0)
            {
                addForm(a_newForm, a_formToBeReplaced);
                updateTitlesFromForm();
            }
            else
            {
                addForm(a_newForm, null);
            }
        }
        /**
         * Returns whether or not the provided form is contained in this tab.
         *
         * @param a_form  the form to find.
         * @return  true if the form is located on this tab page.
         */
        public boolean containsForm(AbstractFormWidget a_form)
        {
            // Stack.search returns a 1-based distance from the top, or -1 when the form is absent.
            int index = m_forms.search(a_form);
            return index > -1;
        }
        /**
         * Returns the top form of this tab page.
         *
         * @return the top form or null if there is none
         */
        public AbstractFormWidget getTopForm()
        {
           AbstractFormWidget topForm = null;
           if (!m_forms.empty())
           {
               topForm = m_forms.peek();
           }
           return topForm;
        }

        public AbstractFormWidget getFormBelow()
        {
            AbstractFormWidget form = null;
            if (!m_forms.empty() && m_forms.size() >= 2)
            {
                form = m_forms.elementAt(m_forms.size() - 2);
            }
           return form;
        }

        /**
         * Returns the topmost form on the stack that is not shown stacked modal,
         * or the lowest form if all forms are shown stacked modal.
         *
         * @return bottom form in the forms stack
         */
        public AbstractFormWidget getBottomForm()
        {
            AbstractFormWidget visualBottomForm = null;
            if (!m_forms.empty())
            {
                int i = m_forms.size() - 1;
                visualBottomForm = m_forms.elementAt(i);

                while (visualBottomForm.getShowStackedModal())
                {
                    i--;
                    if (i < 0)
                    {
                        break;
                    }

                    visualBottomForm = m_forms.elementAt(i);
                }
            }
            return visualBottomForm;
        }

        /**
         * Puts the provided form on top of this tab page.
         *
         * @param a_form  form to bring to top
         */
        private void bringFormToTop(final AbstractFormWidget a_form)
        {
            // Forms are swapped in the current top form's container when the new form is not
            // stacked modal, when the current top form is stacked modal, or when it sits in an
            // InternalFrame. The form is then moved to the top of the stack only if it was on it,
            // so later selections do not bring the old top back.
            final AbstractFormWidget currentTopForm = getTopForm();
            if (a_form != null && a_form != currentTopForm && currentTopForm != null)
            {
                // Bring this form to my tab page's top form.
                if (!a_form.getShowStackedModal() || currentTopForm.getShowStackedModal() ||
                    currentTopForm.getFormContainer() instanceof InternalFrame)
                {
                    currentTopForm.setVisible(false);
                    currentTopForm.getFormContainer().getContents().removeAll();
                    a_form.setVisible(true);
                    currentTopForm.getFormContainer().getContents().add(a_form, BorderLayout.CENTER);
                    Runnable r =
                        new Runnable()
                        {
                            public void run()
                            {
                                if (currentTopForm.getFormContainer() != null)
                                {
                                    currentTopForm.getFormContainer().setFocus();
                                }
                            }
                        };
                    SwingUtilities.invokeLater(r);
                }
                // update the top of the stack so user form won't snap back
                // to old top on selct
                // Put form on top of stack
                if (m_forms.removeElement(a_form))
                {
                    m_forms.push(a_form);
                }

                getFirstAddedFrame().handleMenu(a_form);

                getFirstAddedFrame().getContents().validate();
                getFirstAddedFrame().getContents().repaint();
            }
        }

        /**
         * Returns whether top form contains a stacked modal dialog or a stacked modals form.
         *
         * @return  whether top form contains a stacked modal dialog or a stacked modals form
         */
        public boolean hasModalTopForm()
        {
            // Needs a non-empty stack when no modal dialog is counted, since the top form is read.
            return m_modalDialogCount > 0 || getTopForm().getShowStackedModal();
        }

        /**
         * Returns the number of modal dialogs currently on this tab
         * @return the number of modal dialogs currently on this tab
         */
        public int getModalDialogCount()
        {
            return m_modalDialogCount;
        }

        /**
         * Indicates if the provided form is the top form on this tab.
         *
         * @param a_form  the form to be compared
         * @return  true if form is the top form within this tab else false
         */
        public boolean isTopForm(AbstractFormWidget a_form)
        {
            // No form counts as top while a formless modal dialog covers the page.
            if (m_modalDialogCount > 0)
            {
                return false;
            }

            return getTopForm() == a_form;
        }

        /**
         * Returns the parent tab page.
         *
         * @return  parent tab page
         */
        public TabPage getParentTabPage()
        {
            return m_parentTabPage;
        }
    }

    /**
     * Creates a new Workbook.
     * @param a_fw The framework this workbook belongs to.
     */
    public Workbook(Framework a_fw)
    {
        // The docking workspace gets a minimum size of 500x400 when a docking manager exists;
        // common UI has none.
        m_framework = a_fw;
        m_inCommonUI = m_framework.getWebtop().inCommonUI();
        DockingManager dockingManager = m_framework.getDockingManager();
        if (dockingManager != null)
        {
            dockingManager.getWorkspace().setMinimumSize(new Dimension(500,400));
        }
    }

    /**
     * Creates a new Frame.
     * @param a_tabPage the TabPage the framework belongs to.
     * @param a_id The key / ID for this frame.
     * @param a_title The title in the title header.
     * @param a_tabTitle The title on the tab.
     * @param a_toolWindow Is the frame a tool frame?
     * @param a_contents Component in the frame.
     * @param a_show Show the frame?
     * @param a_frameType frameType
     * @param a_frameHasGradient whether or not the frame has a gradient background.
     * @return Newly created frame
     */
    public Frame createFrame(TabPage a_tabPage, String a_id, String a_title, String a_tabTitle, boolean a_toolWindow, JComponent a_contents, boolean a_show, String a_frameType, boolean a_frameHasGradient)
    {
        return new Frame(a_tabPage, a_id, a_title, a_tabTitle, a_toolWindow, a_contents, a_show, a_frameType, a_frameHasGradient);
    }

    private TabPage addTabPage(String a_someName, boolean a_workbookPage)
    {
        // The selected page becomes the new page's parent, and the new page is added to its
        // children, so closing the new page can return to it. a_someName is not read.
        TabPage selectedTabPage = getSelectedTabPage();
        TabPage newTabPage = new TabPage(selectedTabPage);
        if (selectedTabPage != null)
        {
            selectedTabPage.addChildTabPage(newTabPage);
        }
        if (a_workbookPage)
        {
            //Tab pages of home page forms are not kept in the list of workbook pages.
            m_pages.addElement(newTabPage);
        }
        return newTabPage;
    }

    /**
     * Indicates if the next tab page will be a floating tab page.
     *
     * @return  true if the next tab page will be floating
     */
    public boolean nextTabPageWillFloat()
    {
        // New pages float when the selected page floats, because addForm gives a floating window
        // to forms opened from a floating page.
        TabPage selectedTabPage = getSelectedTabPage();
        return selectedTabPage != null && selectedTabPage.isFloating();
    }

    /**
     * Retrieve the currently selected TabPage.
     * @return The current TabPage
     */
    public TabPage getSelectedTabPage()
    {
        return m_selectedPage;
    }

    /**
     * Retrieve the currently selected workbook page. For a form on a home page
     * the tab page of that home page is returned.
     *
     * @return Currently selected workbook page, may be null.
     */
    public TabPage getSelectedWorkbookPage()
    {
        // For a form on a home page, the tab page whose top form is that home page is returned, so
        // tab navigation starts from the tab the user sees.
        if (m_selectedPage != null && m_selectedPage.getBottomForm() != null)
        {
            TabPage selectedPage = getOriginatingTabPage4Homepage(m_selectedPage.getBottomForm());
            if (selectedPage != null)
            {
                return selectedPage;
            }
        }
        return m_selectedPage;
    }

    /**
     * Retrieve the tab page at the given index.
     * @param a_index The tab page index.
     * @return The tab page.
     */
    public TabPage getTabPage(int a_index)
    {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to getNumberOfTabs() - 1.
        return m_pages.elementAt(a_index);
    }

    /**
     * Set the selected form.
     * @param a_form The form to set as the selected one in the tab page.
     */
    public void setSelectedForm(AbstractFormWidget a_form)
    {
        TabPage pageTheFormIsOn = findTabPage(a_form);
        if (pageTheFormIsOn != null)
        {
            pageTheFormIsOn.select(a_form);
        }
    }

    /**
     * Retrieve the currently selected tab page index.
     * @return The current tab page index.
     */
    public int getSelectedTabPageIndex()
    {
        // -1 when nothing is selected or the selected page is not a workbook page.
        return m_pages.indexOf(m_selectedPage);
    }

    /**
     * Retrieve the number of tab pages.
     * @return The number of tab pages.
     */
    public int getNumberOfTabs()
    {
        return m_pages.size();
    }

    /**
     * Retrieve the page corresponding to the provided form container.
     *
     * @param a_frame The frame on the tab page.
     * @return Returns the tab page that frame a_frame lies on.
     */
    public TabPage findTabPage(FormContainer a_frame)
    {
        // Compares a_frame with each form's container, from the top of each stack down. A page
        // with no forms ends the search with null.
        for (int i = 0; i < m_pages.size(); i++)
        {
            TabPage page = m_pages.elementAt(i);
            AbstractFormWidget form = null;
            if (page.m_forms.size() == 0)
            {
                return null;
            }
             // Search the form from stack top to stack bottom.
            for (int j = page.m_forms.size()-1; j >= 0; j--)
            {
                form = page.m_forms.elementAt(j);
                FormContainer associatedFrame = form.getFormContainer();
                if (associatedFrame == a_frame)
                {
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * Retrieve the page corresponding to the provided user form.
     * @param a_form The form on the tab page.
     * @return Returns the tab page that form a_form lies on.
     */
    public TabPage findTabPage(AbstractFormWidget a_form)
    {
        // Reads the page through the form's container; a form without a container gives null.
        if (a_form.getFormContainer() != null)
        {
            return a_form.getFormContainer().getTabPage();
        }
        return null;
    }

    /**
     * Retrieve an enumeration of the current tab pages.
     *
     * @return  enumeration of the current tab pages
     */
    protected Enumeration<TabPage> getTabPages()
    {
        return m_pages.elements();
    }

    /**
     * Shows a new form on a tab page based on the show current mode.
     *
     * @param a_newForm a new form to add
     */
    public void showForm(final AbstractFormWidget a_newForm)
    {
        showForm(a_newForm, null);
    }

    /**
     * Shows a new form on the tab page of another form.
     *
     * @param a_newForm a new form to add.
     * @param a_formOnOtherTabPage a form on the other tab page.
     */
    public void showFormOnTopOfOtherForm(AbstractFormWidget a_newForm, AbstractFormWidget a_formOnOtherTabPage)
    {
        TabPage otherTabPage = findTabPage(a_formOnOtherTabPage);
        showForm(a_newForm, otherTabPage);
    }

    /**
     * Remove the popup window for form help information.
     */
    public void hidePopupHelp()
    {
        // Hiding and dropping the popup lets the next help form create a fresh one.
        if (m_popupHelpWindow != null)
        {
            m_popupHelpWindow.hide();
            m_popupHelpWindow = null;
        }
    }

    /**
     * Shows a new form on a tab page in the specified mode.
     * @param a_form a new form to add.
     * @param a_tabPage a tabpage to add the form to. The tabpage may be null.
     */
    protected void showForm(final AbstractFormWidget a_form, TabPage a_tabPage)
    {
        try
        {
            // The calling thread sleeps 100 ms before any form is shown; an interrupt is only
            // printed.
            Thread.currentThread().sleep(100);
        }
        catch (InterruptedException ie)
        {
            ie.printStackTrace();
        }

        // A form with replace-first id "popuphelpwindow" gets no tab page: it becomes a borderless
        // popup with a small close button bound to hidePopupHelp. The form's close is called right
        // after the popup is shown, while the popup keeps showing the component.
        if ("popuphelpwindow".equals(a_form.getReplaceFirstId()))
        {
            hidePopupHelp();
            a_form.setBorder(new LineBorder(Color.BLACK));
            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.TRAILING, 1, 1));
            JButton close = new JButton("x");
            close.setFont(new Font("Helvetica", Font.PLAIN, 10));
            close.setFocusable(false);
            close.setPreferredSize(new Dimension(12, 12));
            close.addActionListener(new Command(this, "hidePopupHelp"));

            panel.add(close);
            a_form.add(panel, BorderLayout.NORTH);

            if (m_inCommonUI)
            {
                int x = -1;
                int y = -1;
                // Needs a selected page. A floating page measures from its window's screen origin,
                // otherwise from the webtop's origin.
                if (getSelectedTabPage().isFloating())
                {
                    FloatingFrame frame = (FloatingFrame) getSelectedTabPage().getFirstAddedFrame();
                    Point p = new Point(0, 0);
                    SwingUtilities.convertPointToScreen(p, frame);
                    x = p.x;
                    y = p.y;
                }
                else
                {
                    x = m_framework.getWebtop().getLeft();
                    y = m_framework.getWebtop().getTop();
                }

                // The popup sits 5 pixels inside the container's bottom-right corner, 20 pixels
                // lower for a non-floating page. From origin (0, 0), an 800x600 container and a
                // 200x100 form give (595, 520).
                x += getSelectedTabPage().getFirstAddedFrame().getWidth();
                y += getSelectedTabPage().getFirstAddedFrame().getHeight();

                if (getSelectedTabPage().isFloating())
                {
                    x = x - a_form.getPreferredSize().width - 5;
                    y = y - a_form.getPreferredSize().height - 5;
                }
                else
                {
                    x = x - a_form.getPreferredSize().width - 5;
                    y = y - a_form.getPreferredSize().height + 20;
                }
                m_popupHelpWindow = PopupFactory.getSharedInstance().
                getPopup(getSelectedTabPage().getFirstAddedFrame().getLayeredPane(), a_form, x, y);
            }
            else
            {
                // With docking, the popup is owned by the active frame and placed 5 pixels inside
                // the bottom-right corner of the webtop's root pane.
                m_popupHelpWindow = PopupFactory.getSharedInstance().
                getPopup(m_framework.getDockingManager().getActiveFrame(), a_form,
                m_framework.getWebtop().getLeft() + m_framework.getWebtop().getTheRootPane().getWidth() -
                a_form.getPreferredSize().width  - 5,
                m_framework.getWebtop().getTop()+ m_framework.getWebtop().getTheRootPane().getHeight() -
                a_form.getPreferredSize().height - 5);
            }
            m_popupHelpWindow.show();
            a_form.close();
        }
        else
        {
            // Show mode 6 opens the form without any tab page. Mode 5 creates no page and
            // adds nothing. Any value outside 0 to 6 throws.
            if (a_form.getShowCurrent() == 6)
            {
                a_form.open();
            }
            else
            {
                // Mode 4 looks for the page whose top form has the same replace-first id and keeps
                // the last match; other modes start from the given page, which may be null.
                boolean tabPageAdded = false;
                TabPage tabpage = a_tabPage;
                //Find or create the desired TabPage
                if (a_form.getShowCurrent() == 4)
                {
                    tabpage = null;
                    for (int i = 0; i < m_pages.size(); i++)
                    {
                        TabPage page = m_pages.elementAt(i);
                        if (page.getTopForm().getReplaceFirstId().equals(a_form.getReplaceFirstId()))
                        {
                            tabpage = page;
                        }
                    }
                }

                // A page is created when none was found, except in mode 5. Home page forms get a
                // page that is not listed in m_pages.
                if (tabpage == null && a_form.getShowCurrent() != 5)
                {
                    tabpage = addTabPage(a_form.getFormCode(), !a_form.isInHomePage());
                    tabPageAdded = true;
                }
                switch (a_form.getShowCurrent())
                {
                // Mode 0 adds to a new page even when a_tabPage was given; the check only avoids
                // making a second new page.
                case 0:
                    if (!tabPageAdded)
                    {
                        tabpage = addTabPage(a_form.getFormCode(), !a_form.isInHomePage());
                    }

                    tabpage.addForm(a_form);
                    break;
                case 1:
                    tabpage.addForm(a_form);
                    break;
                case 2:
                    tabpage.addForm(a_form);
                    break;
                // Mode 3 replaces the top form and mode 4 the bottom form, reusing their
                // container.
                case 3:
                    tabpage.replaceForm(tabpage.getTopForm(), a_form);
                    break;
                case 4:
                    tabpage.replaceForm(tabpage.getBottomForm(), a_form);
                    break;
                case 5:
                    break;
                default:
                    throw new RuntimeException("getShowCurrent returns returns unknown value");
                }
            }
        }
    }

    /**
     * Replace the form a_formToBeReplaced with a_newForm.
     *
     * @param a_newForm the form that will replace the oldForm
     * @param a_formToBeReplaced the form to be replaced.
     */
    public void replaceForm(AbstractFormWidget a_newForm, AbstractFormWidget a_formToBeReplaced)
    {
        // TabPage.replaceForm takes the old form first, so the arguments are swapped when passed
        // on.
        if (a_formToBeReplaced.getTabPage() != null)
        {
            a_formToBeReplaced.getTabPage().replaceForm(a_formToBeReplaced, a_newForm);
        }
        else
        {
            //the form is not on a tab page, swap it in its parent.
            Container parent = a_formToBeReplaced.getParent();
            // A form outside any tab page is swapped in its parent; the new form is added with
            // default constraints at the end of the parent.
            parent.remove(a_formToBeReplaced);
            parent.add(a_newForm);
        }
    }

    /**
     * Retrieve the top form within the "current" (by java gui) tab page.
     *
     * @return the current active form
     */
    public AbstractFormWidget getActiveForm()
    {
        if (getSelectedTabPage() != null)
        {
            return getSelectedTabPage().getTopForm();
        }
        return null;
    }

    /**
     * Select the next tab page.
     */
    public void selectNextTabPage()
    {
        // Moves to the next workbook page with wrap-around: with 3 pages, index 2 goes to 0.
        // Nothing happens when the selected page is not in the list.
        int index = m_pages.indexOf(getSelectedWorkbookPage());

        if (index != -1)
        {
            index++;
            if (index == m_pages.size())
            {
                index = 0; // wrap around
            }
            TabPage nextTabPage = m_pages.elementAt(index);
            nextTabPage.select();
        }
    }

    private void selectParentTabPage()
    {
        // Tries the page that opened the selected one, or its home page, and falls back to the
        // previous tab.
        if (!selectOriginatingTabPage())
        {
            selectPreviousTabPage();
        }
    }

    private boolean selectOriginatingTabPage()
    {
        TabPage selectedTabPage = getSelectedTabPage();
        if (selectedTabPage != null)
        {
            TabPage parentTabPage = selectedTabPage.getParentTabPage();
            if (parentTabPage != null)
            {
                AbstractFormWidget form = parentTabPage.getTopForm();
                if (form != null)
                {
                    // When the parent page's top form lives on a home page, the tab holding that
                    // home page is selected instead of the parent page.
                    if (form.isInHomePage())
                    {
                        return selectOriginatingTabPage4Homepage(form);
                    }
                    else
                    {
                        parentTabPage.select();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean selectOriginatingTabPage4Homepage(AbstractFormWidget form)
    {
        TabPage page = getOriginatingTabPage4Homepage(form);
        if (page != null)
        {
            page.select();
            return true;
        }
        return false;
    }

    private TabPage getOriginatingTabPage4Homepage(AbstractFormWidget form)
    {
        // Finds the workbook page whose top form is a HomePageForm with the form's home page id as
        // its code; null if the form has no home page id or no page matches.
        String homePageId = form.getHomePageId();
        if (homePageId == null)
        {
            return null;
        }

        for (TabPage tabPage : m_pages)
        {
            AbstractFormWidget topForm = tabPage.getTopForm();
            if (topForm != null)
            {
                if (topForm instanceof HomePageForm)
                {
                    if (homePageId.equals(topForm.getFormCode()))
                    {
                        return tabPage;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Select the previous tab page.
     */
    public void selectPreviousTabPage()
    {
        // Wraps the other way: from index 0 it goes to the last page.
        int index = m_pages.indexOf(getSelectedWorkbookPage());

        if (index != -1)
        {
            index--;
            if (index == -1)
            {
                index = m_pages.size() - 1; // wrap around
            }
            TabPage nextTabPage = m_pages.elementAt(index);
            nextTabPage.select();
        }
    }

    /**
     * Selects the FormContainer in its parent.
     *
     * @param a_frame the form container that gets selected
     */
    public void select(FormContainer a_frame)
    {
        Component last = null;
        // With no formless modal open, the top form's container knows the focus best, and its last
        // focused component is copied to a_frame. Otherwise, or when that container has none,
        // a_frame's own memory is used. The component gets focus after the container is selected.
        if (a_frame.getTabPage() != null && a_frame.getTabPage().getModalDialogCount() == 0 &&
            a_frame.getTabPage().getTopForm() != null && a_frame.getTabPage().getTopForm().getFormContainer() != null)
        {
            last = a_frame.getTabPage().getTopForm().getFormContainer().getLastFocusedComponent();
            if (last != null)
            {
                a_frame.setLastFocusedComponent(last);
            }
            else
            {
                last = a_frame.getLastFocusedComponent();
            }
        }
        else
        {
            last = a_frame.getLastFocusedComponent();
        }

        a_frame.selectContainer();

        if (last != null)
        {
            last.requestFocusInWindow();
        }
    }

    /**
     * Retrieve the selected frame.
     *
     * @return the selected frame
     */
    public FormContainer getSelectedFrame()
    {
        // Null when nothing is selected or the selected page is empty.
        if (m_selectedPage != null && m_selectedPage.getTopForm() != null)
        {
            return m_selectedPage.getTopForm().getFormContainer();
        }
        return null;
    }

    /**
     *
     * Retrieves the width of the workbook.
     *
     * @return the with in pixel
     */
    public int getWidth()
    {
        // Workbook size is the stack panel in common UI and the docking workspace otherwise;
        // InternalFrame.checkSize uses it for dialogs.
        if (m_inCommonUI)
        {
            return m_framework.getStackPanel().getWidth();
        }
        return m_framework.getDockingManager().getWorkspace().getWidth();
    }

    /**
     *
     * Retrieves the height of the workbook.
     *
     * @return the height in pixel
     */
    public int getHeight()
    {
        if (m_inCommonUI)
        {
            return m_framework.getStackPanel().getHeight();
        }
        return m_framework.getDockingManager().getWorkspace().getHeight();
    }

    /**
     * Called when the focus owner changes.
     * @param a_component component which gained keyboard focus
     * @param isBaan4 indicates that this has been a focus change done from the Baan4 client
     */
    public void onFocusOwnerChanged(Component a_component, boolean isBaan4)
    {
        // The new focus owner is stored in the nearest enclosing form container, which
        // Workbook.select and the close paths use later. When the flag is true, the next
        // requestFocus call is cancelled.
        Component parent = a_component;
        while (parent != null && !(parent instanceof FormContainer))
        {
            parent = parent.getParent();
        }

        if (parent instanceof FormContainer)
        {
            FormContainer container = (FormContainer) parent;
            container.setLastFocusedComponent(a_component);
        }

        //a focus change made by the Baan 4 client cancels the next focus request
        if (isBaan4)
        {
            s_forgetRequestFocus = true;
        }
    }

    /**
     * Called when the focus owner changes.
     * @param a_component component which gained keyboard focus
     */
    public void permanentFocusOwnerChanged(Component a_component)
    {
        // Only the first change in a burst schedules callOnSelect; later ones only replace the
        // owner. The runnable reposts itself until its third run, so the latest owner is handled
        // two event cycles later.
        boolean callOnSelectPending = m_permanentFocusOwner != null;
        m_permanentFocusOwner = a_component;

        if (!callOnSelectPending)
        {
            final int[] count = {0};
            Runnable r =
                new Runnable()
                {
                    public void run()
                    {
                        count[0]++;
                        if (count[0] < 3)
                        {
                            //wait a few event cycles before handling the focus change.
                            SwingUtilities.invokeLater(this);
                        }
                        else
                        {
                            callOnSelect();
                        }
                    }
                };
            SwingUtilities.invokeLater(r);
        }
    }

    private void callOnSelect()
    {
        // callOnSelect clears the owner as it reads it, so a second scheduled run finds null and
        // returns.
        if (m_permanentFocusOwner == null)
        {
            //timing collision.
            return;
        }
        Component parent = m_permanentFocusOwner;
        m_permanentFocusOwner = null;
        while (parent != null && !(parent instanceof FormContainer))
        {
            parent = parent.getParent();
        }

        if (parent instanceof FormContainer)
        {
            FormContainer container = (FormContainer) parent;
            // A container without a page, such as a drop-down, puts the selection back to the last
            // non-floating page. Otherwise the container's page is told it is selected when it is
            // not already the selected page.
            if (container.getTabPage() == null)
            {
                //drop down case
                m_selectedPage = m_lastNotFloatingSelectedPage;
            }
            else
            {
                if (getSelectedTabPage() != container.getTabPage() && container.getTabPage() != null)
                {
                    container.getTabPage().onSelect();
                }
            }
        }
    }

    /**
     * Add an internal frame borderlessly.
     * @param a_frame internal frame
     * @param a_component frame w/ border
     * @return height of frame before hiding the title bar
     */
    public static int addBorderLessInternalFrame(final JInternalFrame a_frame, Container a_component)
    {
        final JInternalFrame internalFrame = a_frame;
        // Child index 1 is taken to be the title pane, as installed by the basic internal frame
        // UI. Its preferred height is the return value.
        final int headerHeight = internalFrame.getComponent(1).getPreferredSize().height;

        // make title bar of this frame invisible
        internalFrame.getComponent(1).setEnabled(false);
        // The title pane is disabled and hidden so it can be neither seen nor clicked.
        internalFrame.getComponent(1).setVisible(false);

        // we do not want any border for this internal frame
        internalFrame.setBorder(new EmptyBorder(0,0,0,0));

        // The layout pushes the frame up by the header height and makes it that much taller, so
        // the hidden header lies above the container's edge and the content fills the rest. A
        // 24-pixel header in a 500x400 container gives bounds (0, -24, 500, 424). Errors during
        // layout are ignored.
        a_component.setLayout(new BorderLayout()
            {
                public void layoutContainer(Container target)
                {
                    try
                    {
                        internalFrame.setBounds(0, -headerHeight, target.getWidth(), target.getHeight() + headerHeight);
                    }
                    catch (Exception e1)
                    {
                        // do nothing
                    }
                }
            });

        a_component.add(internalFrame, BorderLayout.CENTER);
        internalFrame.show();
        return headerHeight;
    }

    /**
     * Request focus on a particular component.
     *
     * @param a_container the container this focus request is being made on.
     * @param a_component the component to request focus on
     * @param a_inWindow focus in window?
     */
    public static void requestFocus(final FormContainer a_container, final Component a_component, final boolean a_inWindow)
    {
        // Starts a fresh attempt counter, so the request is tried now and once more later.
        final int[] count = {0};
        requestFocus(a_container, a_component, count, a_inWindow);
    }

    /**
     * Request focus on a particular component.
     *
     * @param a_container the container this focus request is being made on.
     * @param a_component the component to request focus on
     * @param a_count a count of number of attempts for this focus, it will stop
     *  trying to get focus on a component after 2 attempts.
     * @param a_inWindow focus in window?
     */
    public static void requestFocus(final FormContainer a_container, final Component a_component, final int[] a_count, final boolean a_inWindow)
    {
        // A null component does nothing, not even clearing s_focusOwner.
        if (a_component == null)
        {
            return;
        }

        a_count[0]++;

        // A focus change reported through onFocusOwnerChanged cancels this request, or the retry
        // of an earlier one, exactly once.
        if (s_forgetRequestFocus)
        {
            Tracer.getInstance().trace("Forget request focus " + FocusManager.getInfo(a_component));
            s_forgetRequestFocus = false;  // reset
            return;
        }
        else
        {
            // check if components are enabled
            if (a_component.isEnabled() && a_component.isFocusable())
            {
                // requestFocusInWindow stays within the current window; requestFocus may also
                // bring the window forward.
                if (a_inWindow)
                {
                    Tracer.getInstance().trace("RequestFocusInWindow " + FocusManager.getInfo(a_component));
                    a_component.requestFocusInWindow();
                }
                else
                {
                    Tracer.getInstance().trace("RequestFocus " + FocusManager.getInfo(a_component));
                    a_component.requestFocus();
                }
                // The first attempt posts one retry on the event thread; the retry raises the
                // counter to 2 and posts none.
                if (a_count[0] < 2)
                {
                    Runnable r =
                        new Runnable()
                        {
                            public void run()
                            {
                                requestFocus(a_container, a_component, a_count, a_inWindow);
                            }
                        };
                    SwingUtilities.invokeLater(r);
                }
            }
            else if (a_container != null)
            {
                // A disabled or non-focusable target hands over to the container's setFocus, which
                // picks its default component; with no container nothing happens.
                Tracer.getInstance().trace("Component not enabled or focusable " + FocusManager.getInfo(a_component));
                a_container.setFocus();
            }
        }
        // Every request that gets this far clears the modal focus owner, so a later modal does not
        // restore a stale component.
        s_focusOwner = null;
    }
}
