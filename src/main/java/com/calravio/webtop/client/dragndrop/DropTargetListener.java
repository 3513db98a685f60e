package com.calravio.webtop.client.dragndrop;

import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

/**
 * Generic handling of a drop target.
 * Exceptions during a drop are printed to the console and the drop is rejected.
 *
 */
public abstract class DropTargetListener<T> extends DropTargetAdapter {

	/**
	 * The drop spot
	 */
	private DropSpot dropSpot;

	/**
	 * Data flavor that we can handle.
	 */
	private DataFlavor dataFlavor;

	/**
	 * @param dropSpot the drop spot that receives the drops
	 * @param dataFlavor the data flavor that can be dropped
	 */
	public DropTargetListener(final DropSpot dropSpot, final DataFlavor dataFlavor) {
    	this.dropSpot = dropSpot;
		this.dataFlavor = dataFlavor;
    	// Registers an active drop target on the drop spot that accepts move actions only.
    	new DropTarget(dropSpot, DnDConstants.ACTION_MOVE, this, true, null);

    }


    /**
     * Moves the dropped object to the position of the drop spot.
     * @param event the drop event
     */
    public void drop(DropTargetDropEvent event) {
    	try {
    		Transferable tr = event.getTransferable();

			@SuppressWarnings("unchecked")
			final T movedObject = (T)tr.getTransferData(dataFlavor);
    		if (event.isDataFlavorSupported(dataFlavor)) {
                event.acceptDrop(DnDConstants.ACTION_MOVE);
                // The target is the fixed position of the drop spot that was hit.
                int newPosition = dropSpot.getPosition();
                int movedObjectPosition = getObjectPosition(movedObject, dropSpot.getParent());
                if (movedObjectPosition < newPosition) {
                	// A component moved right vacates a slot in front of the target. With
                	// components 1, 2, 3, dropping component 1 on spot 3 gives position 2, which
                	// yields the order 2, 1, 3.
                	newPosition--;
                }
                relayoutChildren(newPosition, movedObject, dropSpot.getParent());
                event.dropComplete(true);
                return;
            }
            else {
            	throw new UnsupportedFlavorException(dataFlavor);
            }
    	}
    	catch(Exception e) {
    		// Any failure is printed and the drop is rejected, so nothing is thrown to the drag
    		// and drop system.
    		e.printStackTrace();
    		event.rejectDrop();
    	}
    }

	/**
	 * <code>getObjectPosition</code> Gets the position of a given Component from within a panel.
	 *	@param movedObject the position of the component that got moved.
	 *  @param parent the parent panel that contains all the dragagble components.
	 *	@return the position of the component that just got dropped relative to all of the other components.
	 */
	protected abstract int getObjectPosition(T movedObject, Container parent);

	/**
	 * <code>relayoutChildren</code> Updates the layout of the components within a panel. An abstract model of the drag and drop position is used as the basis for this- i.e. this method does not
	 * do any actual visual movement of the component.
	 *	@param newObjectPosition the newly desired position of the component which just got dropped.
	 * 	@param parentPanelComp This is the component which the tabs are being dropped on to.
	 */
	abstract void relayoutChildren(final int newObjectPosition, final T componentToMove, final Container parentPanelComp);
}
