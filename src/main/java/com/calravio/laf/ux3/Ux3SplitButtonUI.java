package com.calravio.laf.ux3;

import com.calravio.webtop.client.SplitButtonMenu;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.MenuDragMouseEvent;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

public class Ux3SplitButtonUI extends Ux3MenuButtonUI
{
   public static ComponentUI createUI (JComponent c)
   {
      return new Ux3SplitButtonUI();
   }

   /**
    * A release or click whose source is a SplitButtonMenu runs that menu's command; a click only
    * while the menu is still selected, that is when its release has not run it already. Events
    * from any other source are ignored.
    */
   protected MouseInputListener createMouseInputListener (JComponent c) 
   {
      return new WindowsMouseInputHandler() 
		{
         public void mouseReleased(MouseEvent e)
         {
            Object source = e.getSource(); 
            if (source instanceof SplitButtonMenu) {
               onSplitButtonSelection ((SplitButtonMenu)source);
            }
         }

         public void mouseClicked(MouseEvent e)
         {
            Object source = e.getSource(); 
            if (source instanceof SplitButtonMenu && ((SplitButtonMenu)source).isSelected()) onSplitButtonSelection ((SplitButtonMenu)source);
         }
   	};
   }

   private Handler nonScrollingAutoDeselectHandler;
   /**
    * The handler is created once and cached, so every call returns the same instance. A drag that
    * is released over a SplitButtonMenu also runs its command.
    */
   protected Handler getHandler()
   {
   	if (nonScrollingAutoDeselectHandler == null)
   		nonScrollingAutoDeselectHandler = new Handler() {
   			public void menuDragMouseReleased(MenuDragMouseEvent e)
   			{
   				Object source = e.getSource(); 
   				if (source instanceof SplitButtonMenu) onSplitButtonSelection ((SplitButtonMenu)source);
   			}
   		};

   	return nonScrollingAutoDeselectHandler;
   }

   private void onSplitButtonSelection (SplitButtonMenu b)
   {
      // The menu is deselected and the selection path is cleared before the command runs, so the
      // menu is closed by the time executeCommand starts.
      b.deselectMenu();
      b.getSelectionManager().setSelectedPath (null);
      b.executeCommand();
   }
}
