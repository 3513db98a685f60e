/*
 * Gives top-level menus button-like press behaviour: a press toggles the menu open or closed.
 * Mouse input goes to WindowsMouseInputHandler, which tracks rollover highlighting and forwards
 * presses to one lazily created Handler. That same Handler is also returned as the drag, key and
 * property listener, but its callbacks for those events are empty. All selection state lives in
 * the MenuSelectionManager default instance, whose selected path mousePressed, appendPath and
 * getPath read or replace.
 */
package com.calravio.laf.ux3;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.MenuDragMouseEvent;
import javax.swing.event.MenuDragMouseListener;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

/**
 * SSA Menu Button UI
 */
public class Ux3MenuButtonUI extends Ux3MenuUI {
    /**
     * Single Handler shared by every listener factory method, created on the first getHandler
     * call.
     */
    private Handler nonScrollingHandler;

    /**
     * Ignores the component and returns a new UI on each call, so each menu gets its own handler.
     */
    public static ComponentUI createUI(JComponent c) {
        return new Ux3MenuButtonUI();
    }
    
    protected MouseInputListener createMouseInputListener(JComponent c) {
        return new WindowsMouseInputHandler();
    }

    protected MenuDragMouseListener createMenuDragMouseListener(JComponent c) {
        return getHandler();
    }

    protected MenuKeyListener createMenuKeyListener(JComponent c) {
        return getHandler();
    }

    protected PropertyChangeListener createPropertyChangeListener(JComponent c) {
        return getHandler();
    }

    /**
     * Lazy creation means every factory call hands back the same object, not a fresh listener per
     * event type.
     */
    protected Handler getHandler() {
        if (nonScrollingHandler == null) {
            nonScrollingHandler = new Handler();
        }
        return nonScrollingHandler;
    }    
    
    /**
     * Only mousePressed has behaviour; the other callbacks are empty, so key, drag, property and
     * other mouse events routed here change nothing.
     */
    public class Handler implements MenuKeyListener, PropertyChangeListener, MenuDragMouseListener, MouseInputListener {
        
        //
        // MenuKeyListener
        //
        public void menuKeyTyped(MenuKeyEvent e) {

        }
  
        public void menuKeyPressed(MenuKeyEvent e) {
      
        }
        
        public void menuKeyReleased(MenuKeyEvent e) {
        }


        //
        // PropertyChangeListener
        //
        public void propertyChange(PropertyChangeEvent e) {
        }


        
        //
        // MenuDragMouseListener
        //
        public void menuDragMouseDragged(MenuDragMouseEvent e) {
        }
        
        public void menuDragMouseEntered(MenuDragMouseEvent e) { 
        }
        
        public void menuDragMouseExited(MenuDragMouseEvent e) { 
        }
        
        public void menuDragMouseReleased(MenuDragMouseEvent e) { 
        }


        //
        // MouseInputListener
        //
        public void mouseClicked(MouseEvent e) {}
  
        public void mouseEntered(MouseEvent e) {}
  
        public void mouseExited(MouseEvent e) {}

        public void mousePressed(MouseEvent e) {
            
            // Casts the inherited menuItem, so this UI must be installed on a JMenu; a press on a
            // disabled menu is ignored.
            JMenu menu = (JMenu) menuItem;
            if(!menu.isEnabled()) {
                return;
            }

            MenuSelectionManager manager = MenuSelectionManager.defaultManager();
            // A top-level press toggles: if the menu is already selected the whole path is
            // cleared, closing it; otherwise the path becomes [menu bar, menu]. Without a JMenuBar
            // parent the path is left unchanged.
            if (menu.isTopLevelMenu()) {
                if (menu.isSelected()) {
                    manager.clearSelectedPath();
                } else {
                    Container cnt = menu.getParent();
                    if(cnt != null && cnt instanceof JMenuBar) {
                    	
                        MenuElement mes[] = new MenuElement[2];
                        mes[0] = (MenuElement)cnt; 
                        mes[1] = menu;
                        manager.setSelectedPath(mes);
                    }
                }
            }

            // Example: after opening, the path is [bar, menu], whose last element is not the
            // popup, so the popup is appended to give [bar, menu, popup]; after a clear the path
            // is empty and nothing opens.
            MenuElement selectedPath[] = manager.getSelectedPath();
            if (selectedPath.length > 0 &&
                selectedPath[selectedPath.length-1] != menu.getPopupMenu()) {
                // Top-level and zero-delay menus open their popup at once; any other menu starts
                // the post timer, which opens it after the menu's delay.
                if (menu.isTopLevelMenu() || 
                    menu.getDelay() == 0) {
                    Ux3MenuButtonUI.appendPath(selectedPath, menu.getPopupMenu());
                } else {
                    setupPostTimer(menu);
                }
            }
            
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseDragged(MouseEvent e) {
        }

        public void mouseMoved(MouseEvent e) {
        }
  
    }
    
    /**
     * This method returns the selection as an array of menuElements.
     *
     * @return an array of menuElement representing the selected path
     */
    public MenuElement[] getPath() {
        // Builds the path that would select menuItem from the current selection. Example: old
        // [bar, m, popup] with parent popup gives [bar, m, popup, menuItem]; with parent bar the
        // loop stops at index 0 and yields [bar, menuItem]; if no element matches the parent, i
        // reaches -1 and the result is just [menuItem].
        MenuSelectionManager m = MenuSelectionManager.defaultManager();
        MenuElement oldPath[] = m.getSelectedPath();
        MenuElement newPath[];
        int i = oldPath.length;
        // With no current selection an empty path is returned, not one holding only menuItem.
        if (i == 0) {
            return new MenuElement[0];
        }
        Container parent = menuItem.getParent();
        if(oldPath[i-1].getComponent() == parent) {
            // Going down, our parent is the last component
            newPath = new MenuElement[i+1];
            System.arraycopy(oldPath, 0, newPath, 0, i);
            newPath[i] = menuItem;
        } else {
            // Going up, our parent is earlier in the path
            i--;
            while(i >= 0 && oldPath[i].getComponent() != parent) {
                i--;
            }
            newPath = new MenuElement[i+2];
            System.arraycopy(oldPath, 0, newPath, 0, i+1);
            newPath[i+1] = menuItem;
        }
        return newPath;
    }
    
    /**
     * Copies elems into an array one longer, puts elem last and installs that as the selected
     * path; elems itself is not modified.
     */
    private static void appendPath(MenuElement[] elems, MenuElement elem) {
        MenuElement[] newElems = new MenuElement[elems.length+1];
        System.arraycopy(elems, 0, newElems, 0, elems.length);
        newElems[newElems.length-1] = elem;
        MenuSelectionManager.defaultManager().setSelectedPath(newElems);
    }
    
    
    /**
     * Replaces the inherited mouse handling: clicks, releases, drags and moves do nothing,
     * rollover is tracked for painting, and presses go to the shared Handler.
     */
    protected class WindowsMouseInputHandler extends BasicMenuUI.MouseInputHandler {
        
        protected WindowsMouseInputHandler() {
        }
        
        public void mouseClicked(MouseEvent e) {
        }
        
        public void mouseEntered(MouseEvent e) {
            JMenu menu = (JMenu) e.getSource();
            // Rollover is set only on top-level menus with rollover enabled; the repaint makes the
            // highlight visible.
            if (menu.isTopLevelMenu()) {
                if(menu.isRolloverEnabled()) {
                    menu.getModel().setRollover(true);
                    Ux3MenuButtonUI.this.menuItem.repaint();
                }
            }
        }
        
        public void mouseExited(MouseEvent e) {
            JMenu menu = (JMenu) e.getSource();
            ButtonModel model = menu.getModel();
            
            // Unlike entry, exit clears rollover for any rollover-enabled menu, not only top-level
            // ones.
            if(menu.isRolloverEnabled()) {
                model.setRollover(false);
                Ux3MenuButtonUI.this.menuItem.repaint();
            }
        }

        public void mousePressed(MouseEvent e) {
            // Delegating keeps presses on the same toggle logic as the shared Handler.
            Ux3MenuButtonUI.this.getHandler().mousePressed(e);
        }
        
        public void mouseReleased(MouseEvent e) {
        }
        
        public void mouseDragged(MouseEvent e) {
        }
        
        public void mouseMoved(MouseEvent e) {
        }
    }
    
    
}
