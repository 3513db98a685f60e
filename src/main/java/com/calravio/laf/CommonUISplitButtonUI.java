/*
 * Menu button UI for SplitButtonMenu items that runs the item's command from its mouse and
 * menu-drag listeners. Both the mouse listener and the lazily built handler lead into
 * onSplitButtonSelection, which resets the menu's selection state before running the command.
 */
package com.calravio.laf;

import com.calravio.webtop.client.SplitButtonMenu;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.MenuDragMouseEvent;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

/**
 * Split button menus run their command on mouse release, click or menu drag release; a click runs
 * it only while the menu is still selected, that is when its release has not run it already.
 */
public class CommonUISplitButtonUI extends CommonUIMenuButtonUI {
    
    private Handler nonScrollingAutoDeselectHandler;

    public CommonUISplitButtonUI() {
        super();
    }
    
    public static ComponentUI createUI(JComponent b) {
        return new CommonUISplitButtonUI();
    }
    
     
    /**
     * Only release and click are overridden; all other mouse events keep the
     * WindowsMouseInputHandler behaviour.
     */
    protected MouseInputListener createMouseInputListener(JComponent c) {
        return new WindowsMouseInputHandler() {
            public void mouseReleased(MouseEvent e) {
                if (e.getSource() instanceof SplitButtonMenu) {
                    onSplitButtonSelection((SplitButtonMenu)e.getSource());
                }
            }
            
            public void mouseClicked(MouseEvent e) {
                if (e.getSource() instanceof SplitButtonMenu && ((SplitButtonMenu)e.getSource()).isSelected()) {
                    onSplitButtonSelection((SplitButtonMenu)e.getSource());
                }
            }
        };
    }
    
    
    protected Handler getHandler() {
        // Built once and reused, so every caller gets the same handler.
        if (nonScrollingAutoDeselectHandler == null) {
            nonScrollingAutoDeselectHandler = new Handler() {
            
                public void menuDragMouseReleased(MenuDragMouseEvent event) {
                    if (event.getSource() instanceof SplitButtonMenu) {
                        onSplitButtonSelection((SplitButtonMenu)event.getSource());
                    }
                }
            };
        }
        return nonScrollingAutoDeselectHandler;
    }
    
    private void onSplitButtonSelection(SplitButtonMenu sbm) {
        // Deselecting and clearing the selection path come first, so the command runs with the
        // menu already reset, and a later click finds it unselected and does not run the command
        // again.
        sbm.deselectMenu();
        sbm.getSelectionManager().setSelectedPath(null);
        sbm.executeCommand();
    }
    

}
