/*
 * Runs when a drag gesture starts on a component. It looks for the nearest
 * CustomDragAndDropHorizontalLayoutManager, first on the component's own parent and then up the
 * ancestor chain, and asks it for an Integer index that the drag carries. Before dragging, it
 * clears selection on buttons in the component's subtree and hides JMenu popups. After noDragDrop
 * is called, gestures no longer start drags.
 */
package com.calravio.webtop.client.dragndrop;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.LayoutManager;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

/******************************************************************************
 * 
 * DragListener
 * 
 * Starts a drag carrying the position of the dragged component within its
 * drag-and-drop layout.
 *  
 *****************************************************************************/
public class DragListener<T extends Component> 
implements DragGestureListener {
	
	/**
	 * Once this is set to false, nothing in this class sets it back to true.
	 */
	private boolean canStartDrag = true;

	public void noDragDrop() {
		this.canStartDrag = false;
	}
	
	/**
	 * An implementation of DragGestureListener's dragGestureRecognized() method.
	 */
	public void dragGestureRecognized( DragGestureEvent e ) {
		
		if (!canStartDrag) return;
		
		// default cursor.
		Cursor cursor = null;
		
		e.getComponent();
		Component component = e.getComponent();
		this.removeFocus(component);
		
		// This stays -1 when no enclosing layout is a CustomDragAndDropHorizontalLayoutManager,
		// and the drag still starts carrying -1.
		Integer position = -1;
		LayoutManager layoutManager = component.getParent().getLayout();
		if (layoutManager instanceof CustomDragAndDropHorizontalLayoutManager) {
			position = ((CustomDragAndDropHorizontalLayoutManager)layoutManager).getLocation(component);
		} else {
			// we might be on a JMenuItem on the popup menu of a JMenu-that-matters
			CustomDragAndDropHorizontalLayoutManager cdadhlm = null;
			Container parent = component.getParent();
			while (parent != null && parent.getParent() != null) {
				layoutManager = parent.getParent().getLayout();
				if (layoutManager instanceof CustomDragAndDropHorizontalLayoutManager) {
					cdadhlm = (CustomDragAndDropHorizontalLayoutManager) layoutManager;
					break;
				}
				parent = parent.getParent();
			}
			if (cdadhlm != null) {
				// When the loop breaks, parent is the direct child of the container using the
				// custom layout. The index therefore belongs to that ancestor and not to the
				// dragged component.
				position = cdadhlm.getLocation(parent);
			}
		}
		
		// A null cursor lets the drag source pick its default. Copy actions get the copy-drop
		// cursor instead.
		if (e.getDragAction() == DnDConstants.ACTION_COPY) {
			cursor = DragSource.DefaultCopyDrop;
		}

		e.startDrag(cursor, new TransferableObject<Integer>(position));
		
		return;
	}
	
	private void removeFocus(Component component) {
		if (component instanceof AbstractButton) {
			// Selection is cleared while the model is disabled, and then the saved enabled state
			// is restored.
			boolean wasEnabled = ((AbstractButton) component).getModel().isEnabled();
			((AbstractButton) component).getModel().setEnabled(false);
			((AbstractButton)component).setSelected(false);
			((AbstractButton) component).getModel().setEnabled(wasEnabled);
			if (component instanceof JMenu) {
				((JMenu)component).getPopupMenu().setVisible(false);
			}
			component.repaint();
		}
		// This recurses into every descendant, so nested buttons and menus are reset too.
		if (component instanceof Container) {
			Container container = (Container)component;
			for (int i=0; i<container.getComponentCount(); i++) {
				this.removeFocus(container.getComponent(i));
			}
		}
	}

}
