/*
 * Replaces the AWT system event queue with one shared subclass that inspects every event before
 * dispatching it. Each key or mouse event is recorded in static fields, so getFramework can find
 * the Framework that owns the event's component. While that framework's response handler is busy
 * or holding buffered keys, input is dropped or buffered and later replayed through
 * replayBufferedKeyEvent. It also builds a Ctrl+Tab popup of tab pages that a Control release
 * commits, toggles display-only decorators on forms, and can swap in a RepaintManager that
 * discards repaints between stopPainting and startPainting. push must run once to install the
 * queue, and reset clears that state so a later push installs a fresh instance.
 */
package com.calravio.webtop.client;

import com.jidesoft.docking.DialogFloatingContainer;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.FrameContainer;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.widgets.FocusManager;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XWidget;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.tree.TreePath;

/**
 * A class that overrides the default EventQueue, so the framework can be blocked from accepting keyboard
 * and mouse events during certain events. This class also handles keyboard navigation for next/previous 
 * tab button functionality.
 */
public class EventBlocker extends EventQueue
{
    /**
     * Created lazily by getInstance; reset nulls it so the next push installs a new queue object.
     */
    private static EventBlocker s_instance = null;
    /**
     * Makes push a no-op after the first call until reset clears it.
     */
    private static boolean s_pushed = false;
    /**
     * Last dispatched mouse event, or null when the current event is not a mouse event;
     * getFramework uses it to find the targeted component.
     */
    private static MouseEvent s_mouseEvent = null;
    /**
     * Last dispatched key event, or null when the current event is not a key event; it takes
     * priority over the mouse event in getFramework.
     */
    private static KeyEvent s_keyEvent = null;
    /**
     * Both IDs start as KEY_RELEASED; each key event shifts the current ID into the previous one
     * before recording its own.
     */
    private static int s_currentKeyEventID = KeyEvent.KEY_RELEASED;
    private static int s_previousKeyEventID = KeyEvent.KEY_RELEASED;
    /**
     * The Ctrl+Tab popup; it is set to null once a Control release commits its selection.
     */
    private static JPopupMenu s_appsAndTabsMenu = null;
    /**
     * True only while replayBufferedKeyEvent dispatches, so the buffering branches let the
     * replayed event through instead of buffering it again.
     */
    private static boolean s_replayingBufferedKeyEvent = false;
    
    // Custom RepaintManager class to stop painting.
    private static class NotPaintingRepaintManager extends RepaintManager
    {
        /**
         * Discards every dirty region, so no component is queued for repainting while this manager
         * is current.
         */
        public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
        {
        }
    }
    
    // The repaint manager saved while painting is stopped.
    private RepaintManager m_repaintManager;

    /**
     * Set only when the latest key event is the Control or Shift key itself with that modifier
     * held; any other key event or any window event clears it.
     */
    private static boolean s_onlyControlIsDown = false;
    private static boolean s_onlyShiftIsDown = false;
    
    /**
     * Private constructor, so we can create a Singleton object.
     */
    private EventBlocker()
    {
    }

    /**
     * Return the singleton instance of the Event Blocker.
     * @return the instance of the Event Blocker.
     */
    public static EventBlocker getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new EventBlocker();
        }

        return s_instance;
    }

    /**
     * Reset the static class variables, so the SystemEvent queue 
     * is rebuilt and the framework can be instantiated again. 
     */
    public static void reset()
    {
        s_pushed = false;
        s_instance = null;
    }

    /**
     * Push the event, so we can control the event queue.
     */
    public static void push()
    {
        if (!s_pushed)
        {
            s_pushed = true;
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(getInstance());
        }
    }

    /**
     * Stop painting the form.
     * @param a_form The form that should stop painting.
     */
    public void stopPainting(AbstractFormWidget a_form)
    {
        // Only the first call saves the manager, so a second stopPainting before startPainting
        // cannot overwrite the saved original with the non-painting one.
        if (m_repaintManager == null)
        {
            Tracer.getInstance().trace("Stop painting the form");
            RepaintManager rm = RepaintManager.currentManager(a_form);
            m_repaintManager = rm;
            NotPaintingRepaintManager nprm = new NotPaintingRepaintManager();
            RepaintManager.setCurrentManager(nprm);
        }
    }

    /**
     * Start painting the form again.
     * @param a_form The form that should start painting again.
     */
    public void startPainting(AbstractFormWidget a_form)
    {
        // Without a saved manager the call does nothing, so an unmatched startPainting has no
        // effect.
        if (m_repaintManager != null)
        {
            Tracer.getInstance().trace("Start painting the form again");
            RepaintManager.setCurrentManager(m_repaintManager);
            m_repaintManager = null;
            // Regions invalidated while painting was stopped were discarded, so the whole form is
            // repainted.
            a_form.repaint();
        }
    }

    /* 
     * Replays a buffered Key Event, but mark it, so it won't be added to the queue, if it appears in the queue again.
     */
    public static void replayBufferedKeyEvent(KeyEvent e)
    {
        // Dispatching through this queue runs all the filtering below; the flag only makes the
        // buffering branches skip the event.
        s_replayingBufferedKeyEvent = true;
        getInstance().dispatchEvent(e);
        s_replayingBufferedKeyEvent = false;
    }

    /**
     * Walks up the parent chain and takes the framework from the first ancestor of a known kind.
     * For a floating dialog container it uses the docking manager's active frame only if that is a
     * Workbook.Frame; otherwise the walk continues upward. Returns null for a null component or
     * when no ancestor matches.
     */
    private Framework getFrameworkFor(Component a_component)
    {
        Component comp = a_component;
        while (comp != null)
        {
            if (comp instanceof AbstractFormWidget)
            {
                return ((AbstractFormWidget) comp).getFramework();
            }
            if (comp instanceof Webtop)
            {
                return ((Webtop) comp).getFramework();
            }
            if (comp instanceof Webtop.WebtopFrame)
            {
                return ((Webtop.WebtopFrame) comp).getWebtop().getFramework();
            }
            if (comp instanceof Workbook.FloatingFrame)
            {
                return ((Workbook.FloatingFrame) comp).getFramework();
            }
            if (comp instanceof DialogFloatingContainer)
            {
                DialogFloatingContainer dfc = (DialogFloatingContainer) comp;
                DockableFrame df = dfc.getDockingManager().getActiveFrame();
                if (df instanceof Workbook.Frame)
                {
                    Workbook.Frame f = (Workbook.Frame) df;
                    return f.getFramework();
                }
            }
            comp = comp.getParent();
        }
        return null;
    }
    
    /**
     * Uses the current key event's component first, then the mouse event's. It falls back to the
     * permanent focus owner when neither yields a framework, for example for window events, where
     * both fields are null.
     */
    public Framework getFramework()
    {
        Component comp = null;
        
        if (s_keyEvent != null)
        {
            comp = s_keyEvent.getComponent();
        }
        else if (s_mouseEvent != null)
        {
            comp = s_mouseEvent.getComponent();
        }
        
        Framework fw = getFrameworkFor(comp);
        if (fw == null)
        {
            fw = getFrameworkFor(KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner());
        }

        return fw;
    }
    
    public static int getPreviousKeyEventID()
    {
    	return s_previousKeyEventID;
    }
    
    /**
     * Builds the Ctrl+Tab popup with one item per workbook tab page, titled by its first added
     * frame. If focus is inside a JTabbedPane that is not a docking FrameContainer, that pane's
     * tabs are listed between separators after the selected page and the neighbouring tab is
     * preselected. Otherwise the neighbouring tab page is preselected, wrapping around at either
     * end.
     */
    private void showAppsAndTabs(boolean next)
    {
        final Framework fw = getFramework();

        Component current = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

        JTabbedPane tabbedPane = null;
        FormContainer formContainer = null;

        // tabbedPane keeps the innermost JTabbedPane because only the first match is taken, while
        // formContainer is overwritten at each level and ends as the outermost FormContainer.
        Component comp = current;
        while (comp != null)
        {
            if (tabbedPane == null && comp instanceof JTabbedPane)
            {
                tabbedPane = (JTabbedPane) comp;
            }

            if (comp instanceof FormContainer)
            {
                formContainer = (FormContainer) comp;
            }

            comp = comp.getParent();
        }

        s_appsAndTabsMenu = new JPopupMenu();

        JMenuItem item;
        JMenuItem selectedItem = null;

        int selectedIndex = -1;
        // After the loop, i is the index of the last tab page, or -1 if there are none.
        int i = -1;

        MenuElement[] selectedPath = null;
        Enumeration<Workbook.TabPage> tabPages = getFramework().getWorkbook().getTabPages();
        
        while (tabPages.hasMoreElements())
        {
            i++;
            Workbook.TabPage tabPage = tabPages.nextElement();

            item = new JMenuItem(tabPage.getFirstAddedFrame().getTitle());

            final int index = i;

            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The page is selected at once and again through invokeLater, after the events
                    // already queued have been handled.
                    fw.getWorkbook().getTabPage(index).select();
                    Runnable r = new Runnable()
                    {
                        public void run()
                        {
                            fw.getWorkbook().getTabPage(index).select();
                        }
                    };
                    SwingUtilities.invokeLater(r);
                }
            });

            s_appsAndTabsMenu.add(item);

            if (tabPage.isSelected())
            {
                selectedIndex = i;

                if (tabbedPane != null && !(tabbedPane instanceof FrameContainer))
                {
                    s_appsAndTabsMenu.addSeparator();
                    // Moves one tab from the pane's selection and wraps: with 3 tabs, next from
                    // index 2 gives 3, which wraps to 0, and previous from 0 gives -1, which wraps
                    // to 2.
                    selectedIndex = tabbedPane.getSelectedIndex();

                    if (next)
                    {
                        selectedIndex++;
                    }
                    else
                    {
                        selectedIndex--;
                    }

                    if (selectedIndex < 0)
                    {
                        selectedIndex = tabbedPane.getTabCount() - 1;
                    }

                    if (selectedIndex > tabbedPane.getTabCount() - 1)
                    {
                        selectedIndex = 0;
                    }

                    for (int j = 0; j < tabbedPane.getTabCount(); j++)
                    {
                        String title = tabbedPane.getTitleAt(j);
                        item = new JMenuItem(title);
                        
                        if (j == selectedIndex)
                        {
                            selectedItem = item;
                            selectedPath = new MenuElement[]{s_appsAndTabsMenu, selectedItem};
                        }
            
                        final int indx = j;
                        final JTabbedPane theTabbedPane = tabbedPane;

                        item.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                theTabbedPane.setSelectedIndex(indx);
                            }
                        });

                        s_appsAndTabsMenu.add(item);
                    }

                    item = null;

                    s_appsAndTabsMenu.addSeparator();
                }
            }
        }

        // No inner tab was preselected, so selectedIndex is moved from the selected tab page and
        // wrapped. For example, with 4 pages (i = 3), next from 3 wraps to 0. If no page is
        // selected, selectedIndex is -1, so next gives 0 and previous gives -2, which wraps to i.
        if (selectedItem == null)
        {
            if (next)
            {
                selectedIndex++;
            }
            else
            {
                selectedIndex--;
            }

            if (selectedIndex < 0)
            {
                selectedIndex = i;
            }

            if (selectedIndex > i)
            {
                selectedIndex = 0;
            }

            selectedItem = (JMenuItem) s_appsAndTabsMenu.getComponent(selectedIndex);
            selectedPath = new MenuElement[]{s_appsAndTabsMenu, selectedItem};
        }
        
        // The popup is anchored on the root pane by default; inside a form container it uses that
        // container's internal frame, or the selected workbook frame's internal frame when that is
        // null.
        Component c = fw.getWebtop().getTheRootPane();
        
        if (formContainer != null)
        {
            c = formContainer.getInternalFrame();
            
            if (c == null)
            {
                c = fw.getWorkbook().getSelectedFrame().getInternalFrame();
            }
        }
        
        s_appsAndTabsMenu.setBorder(new LineBorder(Color.BLACK, 2));
        
        // Centres the popup in the anchor: a width of 800 and a popup width of 200 give x = 300.
        s_appsAndTabsMenu.show(c, (int)(0.5d * (c.getWidth() - s_appsAndTabsMenu.getPreferredSize().width)), (int)(0.5d * (c.getHeight() - s_appsAndTabsMenu.getPreferredSize().height)));
        
        // Setting the path after show highlights the preselected item, so the arrow keys and the
        // Control release act on it.
        select(selectedPath);
    }
    
    private void select(MenuElement[] a_element)
    {
        MenuSelectionManager.defaultManager().setSelectedPath(a_element);
    }

    /**
     * Runs in this order: record the event state, strip form decorators on press, hold back input
     * while the response handler is busy, handle the popup keys and shortcuts, handle the mouse
     * tracing clicks and context menus, and otherwise dispatch normally. Each early return skips
     * the default dispatch at the end.
     */
    protected void dispatchEvent(AWTEvent a_event)
    {
    	if (a_event instanceof KeyEvent)
    	{
    		s_previousKeyEventID = s_currentKeyEventID;
			s_keyEvent = (KeyEvent) a_event;
  			s_currentKeyEventID = a_event.getID();
			
    	    // Control in the modifiers together with the Control key code holds for the press of
    	    // Control alone, so the flag marks a bare Control press.
    	    if (s_keyEvent.isControlDown() && s_keyEvent.getKeyCode() == KeyEvent.VK_CONTROL)
    	    {
    	    	s_onlyControlIsDown = true;
    	    }
    	    else
    	    {
    	    	s_onlyControlIsDown = false;
    	    }
    	    
    	    if (s_keyEvent.isShiftDown() && s_keyEvent.getKeyCode() == KeyEvent.VK_SHIFT)
    	    {
    	    	s_onlyShiftIsDown = true;
    	    }
    	    else
    	    {
    	    	s_onlyShiftIsDown = false;
    	    }
    	}  		
    	else
    	{
    		s_keyEvent = null;
    	}
    	
    	// Window events clear both flags, so a bare-modifier state recorded before a window change
    	// does not carry over.
    	if (a_event instanceof WindowEvent)
    	{
    		s_onlyControlIsDown = false;
    		s_onlyShiftIsDown = false;
    	}
    	
    	if (a_event instanceof MouseEvent)
    	{
    		s_mouseEvent = (MouseEvent) a_event;
    	}
    	else
    	{
    		s_mouseEvent = null;
    	}
    	
    	int eventId = a_event.getID();
    	// On any mouse or key press, the display-only decorators are removed from the form under
    	// the pointer or holding focus; a popup trigger below adds them back.
    	if (eventId == MouseEvent.MOUSE_PRESSED || eventId == KeyEvent.KEY_PRESSED)
    	{
    	    Component deepestComponent = null;
    	    if (s_mouseEvent != null)
    	    {
    	        deepestComponent = SwingUtilities.getDeepestComponentAt(s_mouseEvent.getComponent(), s_mouseEvent.getX(), s_mouseEvent.getY());
    	    }
    	    else if (s_keyEvent != null)
    	    {
    	        deepestComponent = getFocusOwner();
    	    }
    	    
    	    if (deepestComponent != null)
    	    {
        	    AbstractFormWidget form = getAbstractFormWidget(deepestComponent);
        	    if (form != null)
        	    {
                    // remove the decorators from the form fields.
    	            setDecoratorOnDisplayOnlyFields(form, false);
        	    }
    	    }
    	}

       	// Covers every key event, and the mouse events whose IDs lie outside the range from
       	// MOUSE_RELEASED to MOUSE_DRAGGED: clicks and presses below it, wheel events above it.
       	// Releases, moves, enters, exits and drags always pass.
       	if (  s_keyEvent != null 
       	   || s_mouseEvent != null && (eventId > MouseEvent.MOUSE_DRAGGED || eventId < MouseEvent.MOUSE_RELEASED)  
       	   )
       	{
	    	Framework fw = getFramework();

	    	// While the handler is busy, key events are buffered and mouse events are dropped.
	    	// While it is handling or holding buffered keys, a new event is appended, and in the
	    	// last case handling is started, so the keys keep their order. Replayed events skip
	    	// the last two branches.
	    	if (fw != null && fw.getCommLib().getResponseHandleThread().isBusy())
	    	{
	    		if (s_keyEvent != null)
	    		{
		    		fw.getCommLib().getResponseHandleThread().addKeyEvent(s_keyEvent);
	    		}
	    		
	    		return; // don't process the event by now
	    	}
	    	else if (fw != null && fw.getCommLib().getResponseHandleThread().handlingKeyEvents() && !s_replayingBufferedKeyEvent)
	    	{
	    		fw.getCommLib().getResponseHandleThread().addKeyEvent(s_keyEvent);
	    		
                return; // don't process the event by now
	    	}
	    	else if (fw != null && fw.getCommLib().getResponseHandleThread().hasKeyEvents() && !s_replayingBufferedKeyEvent)
	    	{
	    		fw.getCommLib().getResponseHandleThread().addKeyEvent(s_keyEvent);
	    		fw.getCommLib().getResponseHandleThread().handleKeyEvents();
	    		
	    		return;
	    	}
        }
        
        if (s_keyEvent != null)
        {
	    	Framework fw = getFramework();

	    	if (fw != null && fw.getWorkbook() != null)
	    	{
		    	// While the popup shows, a Tab press is turned into Down and Shift+Tab into Up,
		    	// and arrow presses lose their modifiers, so menu navigation works with Control
		    	// still held.
		    	if (s_appsAndTabsMenu != null && s_appsAndTabsMenu.isShowing() && s_keyEvent.getID() == KeyEvent.KEY_PRESSED)
		        {
		            if (s_keyEvent.getKeyCode() == KeyEvent.VK_TAB)
		            {
		                if (s_keyEvent.isShiftDown())
		                {
		                    s_keyEvent.setKeyCode(KeyEvent.VK_UP);
		                }
		                else
		                {
		                    s_keyEvent.setKeyCode(KeyEvent.VK_DOWN);
		                }
	
		                s_keyEvent.setModifiers(0);
		            }
		            else if (s_keyEvent.getKeyCode() == KeyEvent.VK_UP)
		            {
		                s_keyEvent.setModifiers(0);
		            }
		            else if (s_keyEvent.getKeyCode() == KeyEvent.VK_DOWN)
		            {
		                s_keyEvent.setModifiers(0);
		            }
		            else if (s_keyEvent.getKeyCode() == KeyEvent.VK_LEFT)
		            {
		                s_keyEvent.setModifiers(0);
		            }		                
		            else if (s_keyEvent.getKeyCode() == KeyEvent.VK_RIGHT)
		            {
		                s_keyEvent.setModifiers(0);
		            }		                
		
		            super.dispatchEvent(s_keyEvent);
		            
		            return;
		        }
		        else if (s_keyEvent.getID() == KeyEvent.KEY_RELEASED && s_keyEvent.getKeyCode() == KeyEvent.VK_CONTROL)
		        {
		            if (s_appsAndTabsMenu != null && s_appsAndTabsMenu.isShowing()) // released ctrl key with menu showing
		            {
		                MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		
		                if (path[path.length - 1] instanceof JMenuItem)
		                {
		                    JMenuItem item = (JMenuItem) path[path.length - 1];
		                    item.doClick();
		                }
		
		                s_appsAndTabsMenu.setVisible(false);
		                s_appsAndTabsMenu = null;
		            }
		        }
		        
		         // Alt+Ctrl+Tab cycles tab pages directly, Alt+F6 is consumed and not dispatched,
		         // Ctrl+Tab opens the popup, and a plain Tab goes to FocusManager unless a
		         // JTextPane holds focus.
		         if (s_keyEvent.getID() == KeyEvent.KEY_PRESSED)
		        {
		        	if (s_keyEvent.isAltDown())
		            {
		        		if (s_keyEvent.isControlDown() && s_keyEvent.getKeyCode() == KeyEvent.VK_TAB)
		                {
		                    if (s_keyEvent.isShiftDown())
		                    {
		                        fw.getWorkbook().selectPreviousTabPage();
		                    }
		                    else
		                    {
		                        fw.getWorkbook().selectNextTabPage();
		                    }
		
		                    return;
		                }
		                else if (s_keyEvent.getKeyCode() == KeyEvent.VK_F6)
		                {
		                    s_keyEvent.consume();
		                    return;
		                }
		            }
		            else if (s_keyEvent.isControlDown())
		            {
		                int keyCode = s_keyEvent.getKeyCode();
		
		                if (s_keyEvent.isControlDown() && keyCode == KeyEvent.VK_TAB)
		                {
		                    showAppsAndTabs(!s_keyEvent.isShiftDown());
		
		                    return;
		                }
		            }
		            else
		            {
		                int keyCode = s_keyEvent.getKeyCode();
		                
		                switch (keyCode)
		                {
		                    case KeyEvent.VK_TAB:
		                    {
		                    	if (!(getFocusOwner() instanceof JTextPane) && FocusManager.tabPressed(s_keyEvent.isShiftDown()))
		                    	{
		                        	super.dispatchEvent(a_event);
		                    		return;
		                    	}
		                    }
		                }
		            }
		        }
	    	}
        }
        else if (a_event instanceof MouseEvent)
        {
            s_mouseEvent = (MouseEvent) a_event;

            // A Ctrl double-click press enables tracing. Because of the else-if, the Shift+Alt
            // double-click that toggles the replay trace file is only checked when Control is not
            // held.
            if (s_mouseEvent.isControlDown() && s_mouseEvent.getClickCount() == 2)
            {
                if (s_mouseEvent.getID() == MouseEvent.MOUSE_PRESSED)
                {
                    Tracer.getInstance().enable();
                }
            }
            else if (s_mouseEvent.getID() == MouseEvent.MOUSE_PRESSED && s_mouseEvent.isShiftDown() && s_mouseEvent.isAltDown() && s_mouseEvent.getClickCount() == 2)
            {
            	Request.toggleReplayTraceFile();
            }

            // On a popup trigger over a Tree, the node under the pointer is selected first. The
            // menu is then built through the response handle thread and from there on the event
            // thread via invokeLater.
            if (SystemUtil.isPopupTrigger(s_mouseEvent))
            {
                Component deepestComponent = SwingUtilities.getDeepestComponentAt(s_mouseEvent.getComponent(), s_mouseEvent.getX(), s_mouseEvent.getY());
                
                Component component = deepestComponent;
                if (component instanceof Tree)
                {
                    final Tree tree = (Tree) component;
                    // Converts the event into tree coordinates, so the path lookup and the later
                    // show use points relative to the tree.
                    s_mouseEvent = SwingUtilities.convertMouseEvent(s_mouseEvent.getComponent(), s_mouseEvent, tree);
                    TreePath selPath = tree.getPathForLocation(s_mouseEvent.getX(), s_mouseEvent.getY());
                    if (selPath != null)
                    {
                        final TreeNode node = (TreeNode) selPath.getLastPathComponent();
                        tree.setSelectionPath(selPath);
                        final Component comp = s_mouseEvent.getComponent();
                        final int mouseX = s_mouseEvent.getX();
                        final int mouseY = s_mouseEvent.getY();
                        tree.getFramework().getCommLib().getResponseHandleThread().addRunnable(new Runnable()
                        {
                            public void run()
                            {
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    public void run()
                                    {
                                        JPopupMenu popupMenu = tree.createPopupMenu(node);
                                        popupMenu.show(comp, mouseX, mouseY);
                                    }
                                });
                            }
                        });
                        return;
                    }
                }
                
                // On a popup trigger over a form, the decorators are added back, the trigger is
                // dispatched normally, and then the form's own menu is shown at the event point.
                // On macOS the menu is anchored on the root pane instead.
                AbstractFormWidget form = getAbstractFormWidget(component);
	            if (form != null)
	            {
                    // add the decorators on the form fields.
		            setDecoratorOnDisplayOnlyFields(form, true);
		            // create a popup menu
		            super.dispatchEvent(a_event);
                    JPopupMenu popupMenu = form.createPopupMenu(deepestComponent);
                    if (popupMenu != null)
                    {
		    	    	Component comp = s_mouseEvent.getComponent();
		    	    	if (SystemUtil.isMacOS() && getFramework().getWebtop().getTheRootPane() != null) {
		    	    	  comp = getFramework().getWebtop().getTheRootPane();
		    	    	}    	    	   
		    	  
		    	    	popupMenu.show(comp, s_mouseEvent.getX(), s_mouseEvent.getY());
		    	    }
	    	    	return;
	    	    }
            }
        }

    	super.dispatchEvent(a_event);
    }
    
    private AbstractFormWidget getAbstractFormWidget(Component a_component)
    {
        Component component = findAbstractFormWidget(a_component);
        if (component != null)
        {
            return (AbstractFormWidget)component;
        }
        
        return null;
    }

    /**
     * Recurses through all descendants, but does not descend into an XGrid; only XWidgets that
     * allow decoration are changed.
     */
    private void setDecoratorOnDisplayOnlyFields(Container a_container, boolean a_decorate)
    {
        Component[] components = a_container.getComponents();
        for (Component component : components)
        {
            if (component instanceof XWidget && ((XWidget) component).isDecorationAllowed())
            {
                ((XWidget) component).setDisplayOnlyDecorator(a_decorate);
            }
            
            if (component instanceof Container && !(component instanceof XGrid))
            {
                setDecoratorOnDisplayOnlyFields((Container) component, a_decorate);
            }
        }
    }
    
    /**
     * Climbs while each parent is a JComponent; a null component or a match is returned, and a
     * parent of another kind, such as a window, ends the search with null.
     */
    private Component findAbstractFormWidget(Component a_component)
    {
        Component component = a_component;
        if (component == null || component instanceof AbstractFormWidget)
        {
            return component;
        }
        
        if (component.getParent() instanceof JComponent)
        {
            component = (JComponent) component.getParent();
            return findAbstractFormWidget(component);
        }
        
        return null;
    }

    private Component getFocusOwner()
    {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
    }
    
    /**
     * Reports the bare-Control state recorded by the latest key event.
     */
    public static boolean onlyCtrlIsDown()
    {
    	return s_onlyControlIsDown;
    }
    
    /**
     * Reports the bare-Shift state recorded by the latest key event.
     */
    public static boolean onlyShiftIsDown()
    {
    	return s_onlyShiftIsDown;
    }
}
