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

/**
 * Handles the drag and drop modifications in the layout manger .
 *
 */
public class DragListener<T extends Component> implements DragGestureListener {

	/**
	 * Used in case we do NOT want any drag and drop (e.g. when
	 * we are on the remove tab)
	 */
	private boolean m_canStartDrag = true;

	/**
	 * Used in case we do NOT want any drag and drop (e.g. when
	 * we are on the remove tab)
	 */
	public void noDragDrop(){  //keep everything on the layout manager, no moving objects on drag and drop
		m_canStartDrag = false;
	}

	/**
     * A DragGestureRecognizer has detected a platform-dependent Drag and Drop action
     * initiating gesture and notified its listeners. Determines the position of the dragged
     * component in its drag and drop layout and starts the drag with that position.
     *
     * @param event the DragGestureEvent describing
     * the gesture that has just occurred
     */
    public void dragGestureRecognized(DragGestureEvent event) {
        // Once noDragDrop has run, every gesture is ignored. Nothing here turns dragging back on.
        if (!m_canStartDrag){
        	return;
        }
        Cursor cursor = null;
        event.getComponent();
        @SuppressWarnings("unchecked")
		final T comp = (T) event.getComponent();
		// Clears pressed and selected state before the drag starts, so the button does not look
		// pressed over a drop spot.
		removeFocus(comp);
		int currentLocation = -1;
    	// If the parent uses the drag and drop layout, the component's own position is used.
    	// Otherwise the nearest ancestor whose parent uses that layout is looked up.
    	LayoutManager layoutManager = comp.getParent().getLayout();
		if (!(layoutManager instanceof CustomDragAndDropHorizontalLayoutManager)){
			CustomDragAndDropHorizontalLayoutManager parentDnDLayoutManager = null;
        	Container currentContainer;
        	for (currentContainer = comp.getParent(); currentContainer != null && currentContainer.getParent() != null; currentContainer = currentContainer.getParent()){
            	LayoutManager parentLayoutManager = currentContainer.getParent().getLayout();
            	if (parentLayoutManager instanceof CustomDragAndDropHorizontalLayoutManager){
            		parentDnDLayoutManager = (CustomDragAndDropHorizontalLayoutManager) parentLayoutManager;
                	break;
            	}
        	}
			if (parentDnDLayoutManager != null) {
				currentLocation = parentDnDLayoutManager.getLocation(currentContainer);
        	}
		}
    	else {
			CustomDragAndDropHorizontalLayoutManager dndLayoutManger = (CustomDragAndDropHorizontalLayoutManager<?>)layoutManager;
            currentLocation = dndLayoutManger.getLocation(comp);
		}
        // Stays -1 when no drag and drop layout is found, and move ignores -1.
        final Integer position = currentLocation;
        // A null cursor lets the drag source choose its default cursor.
        if (event.getDragAction() == DnDConstants.ACTION_COPY) {
            cursor = DragSource.DefaultCopyDrop;
        }
        // The transferred data is the dragged component's position, which DropTargetListener.drop
        // reads back.
        event.startDrag(cursor, new TransferableObject(position));
    }

    /**
     * This removes any pressed button and un-grays out any disabled buttons so that they don't appear to be
     * pressed when we are drag and dropping  them over the drop spot.
     * @param comp component to remove focus from.
     */
    private void removeFocus(final Component comp){
    	if (comp instanceof AbstractButton){
    		// With the default button model, disabling clears the armed and pressed state. Setting
    		// the original enabled state back afterwards leaves only that cleared.
    		final boolean isEnabled = ((AbstractButton)comp).getModel().isEnabled();
    		((AbstractButton)comp).getModel().setEnabled(false);
    		((AbstractButton)comp).setSelected(false);
    		((AbstractButton)comp).getModel().setEnabled(isEnabled);
    		if (comp instanceof JMenu) {
					((JMenu)comp).getPopupMenu().setVisible(false);
    		}
    		comp.repaint();
    	}
    	// Recurses so that buttons nested inside containers are cleared too.
    	if (comp instanceof Container){
    		Container container = (Container)comp;
    		for (int i = 0; i < container.getComponentCount(); i++){
 				removeFocus(container.getComponent(i));
    		}
    	}
    }
}
