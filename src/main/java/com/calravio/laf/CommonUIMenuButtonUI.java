/*
 * Provides the look-and-feel delegate for a menu that opens on mouse press and tracks rollover on
 * top-level menus. Mouse input goes to WindowsMouseInputHandler, which updates the button model's
 * rollover flag on enter and exit and forwards presses to one shared Handler. The drag, key and
 * property listeners are that same Handler, whose only active method is mousePressed. A press
 * toggles the selection held by the shared MenuSelectionManager, then adds this menu's popup to
 * the selected path either at once or through the delayed post timer.
 */
package com.calravio.laf;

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

public class CommonUIMenuButtonUI extends CommonUIMenuUI {
	
    public static ComponentUI createUI(JComponent c) {
        return new CommonUIMenuButtonUI();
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
	 * Created lazily by getHandler and then reused, so the drag, key and property listeners and
	 * the mouse handler's press forwarding all reach the same instance.
	 */
	private Handler nonScrollingHandler;

    protected Handler getHandler() {
        if (nonScrollingHandler == null) {
            nonScrollingHandler = new Handler();
        }
        return nonScrollingHandler;
    }


    /**
     * Builds the selection path that ends in this menu by keeping the current path up to this
     * menu's parent and appending the menu. For example, with [bar, menuA, popupA] selected and
     * parent popupA, the result is [bar, menuA, popupA, this]; with parent bar it becomes [bar,
     * this]. An empty current path yields an empty array.
     */
    public MenuElement[] getPath() {
    	MenuSelectionManager defaultManager = MenuSelectionManager.defaultManager();
        MenuElement[] oldPath = defaultManager.getSelectedPath();
        MenuElement[] newPath;
        int pathLen = oldPath.length;

        if (pathLen == 0) {
            return new MenuElement[0];
        }

        Container parent = menuItem.getParent();
        // Fast case: the parent is the last selected element, so the whole path is kept.
        if (oldPath[pathLen - 1].getComponent() == parent) {
            newPath = new MenuElement[pathLen + 1];
            System.arraycopy(oldPath, 0, newPath, 0, pathLen);
            newPath[pathLen] = menuItem;
        } else {
            int i;
            // Step backwards over the selected components of the current path
            // until the component equal to this item's parent is found.
            for (i = oldPath.length - 1; i >= 0; i--) {
                if (oldPath[i].getComponent() == parent) {
                    break;
                }
            }
            // If no element matches the parent, i ends at -1 and the path holds only this menu.
            newPath = new MenuElement[i + 2];
            System.arraycopy(oldPath, 0, newPath, 0, i + 1);
            newPath[i + 1] = menuItem;
        }
        return newPath;
    }
	
	/**
	 * Replaces the shared selection with a copy of path that has elem appended; the passed array
	 * itself is not changed.
	 */
	private static void appendPath(MenuElement[] path, MenuElement elem) {
		MenuElement[] newPath = new MenuElement[path.length + 1];
		System.arraycopy(path, 0, newPath, 0, path.length);
		newPath[path.length] = elem;
	
		MenuSelectionManager manager =
			MenuSelectionManager.defaultManager();
		manager.setSelectedPath(newPath);
	}

    /**
     * Replaces the base mouse handling: only enter, exit and press do anything, so clicks,
     * releases, drags and moves leave the selection alone.
     */
    protected class WindowsMouseInputHandler extends BasicMenuUI.MouseInputHandler {
        public void mouseEntered(MouseEvent e) {
            JMenu menu = (JMenu)e.getSource();
            // Rollover is switched on only for top-level menus, while mouseExited clears it for
            // any rollover-enabled menu.
            if (menu.isTopLevelMenu() && menu.isRolloverEnabled()) {
                ButtonModel model = menu.getModel();
                model.setRollover(true);
                menuItem.repaint();
            }
        }

        public void mouseExited(MouseEvent e) {
            JMenu menu = (JMenu)e.getSource();
            ButtonModel model = menu.getModel();
            if (menu.isRolloverEnabled()) {
                model.setRollover(false);
                menuItem.repaint();
            }
        }   
        
        public void mouseClicked(MouseEvent e) {}   
        public void mouseReleased(MouseEvent e) { }
        public void mouseDragged(MouseEvent e) { }
        public void mouseMoved(MouseEvent e) { }

		/**
		 * Presses go to the shared Handler so the opening logic lives in one place.
		 */
		public void mousePressed(MouseEvent e) {
			getHandler().mousePressed(e);
		}
    }
	// INNER CLASS
    public class Handler implements MenuKeyListener,
					    PropertyChangeListener, 
					    MenuDragMouseListener,
					    MouseInputListener
    {
    
		public void menuKeyPressed(MenuKeyEvent e) {
		}

		public void menuKeyReleased(MenuKeyEvent e) {
		}

		public void menuKeyTyped(MenuKeyEvent e) {
		}

		public void propertyChange(PropertyChangeEvent e) {
		}

		public void menuDragMouseDragged(MenuDragMouseEvent e) {
		}

		public void menuDragMouseEntered(MenuDragMouseEvent e) {
		}

		public void menuDragMouseExited(MenuDragMouseEvent e) {
		}

		public void menuDragMouseReleased(MenuDragMouseEvent e) {
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		/**
		 * Toggles a top-level menu: if it is already selected the whole selection is cleared,
		 * which leaves an empty path so no popup is posted below; otherwise the path [menu bar,
		 * menu] is set when the parent is a JMenuBar. Disabled menus ignore the press.
		 */
		public void mousePressed(MouseEvent e) {
            final JMenu menu = (JMenu)menuItem;
	        
	        if (!menu.isEnabled()) {
		        return;
	        }
	    
	        MenuSelectionManager manager = 
		        MenuSelectionManager.defaultManager();

            if (menu.isTopLevelMenu()) {
                if (menu.isSelected()) {
					manager.clearSelectedPath();
                } else {
                    Container cnt = menu.getParent();
                    if ( (cnt != null) && (cnt instanceof JMenuBar) ) {
                        MenuElement[] selectedPath = new MenuElement[2];
                        selectedPath[0] = (MenuElement)cnt;
                        selectedPath[1] = menu;
                        manager.setSelectedPath(selectedPath);
                    } 
                }
            }

            MenuElement selectedPath[] = 
		        manager.getSelectedPath();
            // Posts the popup only if it is not already the last element: top-level menus and
            // menus with zero delay get it appended at once, others wait for the timer started by
            // setupPostTimer.
            if ( (selectedPath.length > 0) &&
                    (selectedPath[selectedPath.length-1] != menu.getPopupMenu()) ) {
                if (menu.isTopLevelMenu()||
                    menu.getDelay() == 0) {
                    appendPath(selectedPath, menu.getPopupMenu());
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
            
    public CommonUIMenuButtonUI() {}
}
