/*
 * Registers a DropSpot as a move-only drop target. On a drop, it reads the dragged object, asks
 * the subclass for that object's current index in the spot's parent, and has the subclass relay
 * out the children at the spot's index.
 */
package com.calravio.webtop.client.dragndrop;

import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

public abstract class DropTargetListener<T> extends DropTargetAdapter {

	private DropSpot dropSpot;
	private DataFlavor dataFlavor;
	
	public DropTargetListener(DropSpot dropSpot, DataFlavor dataFlavor) {
		
		this.dropSpot = dropSpot;
		this.dataFlavor = dataFlavor;
		new DropTarget(dropSpot, DnDConstants.ACTION_MOVE, this, true, null);
	}
	
	/**
	 * An implementation of DropTargetListener's drop() method.
	 * <p>
	 * If the flavor is supported, move the dragged object to this drop spot's
	 * position and complete the drop; otherwise reject it.
	 */
	public void drop( DropTargetDropEvent e ) {
		try {
			Transferable t = e.getTransferable();
			// The data is read before the flavor check, so an unsupported flavor usually fails
			// here and ends in the catch.
			T MovingComp = (T)t.getTransferData(dataFlavor);
			if ( e.isDataFlavorSupported( dataFlavor ) )    {
				e.acceptDrop( DnDConstants.ACTION_MOVE );
				int newPosition = (Integer)dropSpot.getPosition();
				// Removing an object that sits before the spot shifts later indices down by one.
				// For example, an object at 1 dropped on spot 3 moves to 2.
				if (this.getObjectPosition(MovingComp, dropSpot.getParent())<newPosition) {
					newPosition--;
				}
				this.relayoutChildren(newPosition, MovingComp, dropSpot.getParent());
				e.dropComplete( true );
			}
			else {
				throw new UnsupportedFlavorException( dataFlavor );
			}
		}
		catch ( Exception ex ) {
			// Any failure, including a bad cast or an unsupported flavor, is printed and the drop
			// is rejected.
			ex.printStackTrace();
			e.rejectDrop();
		}
	}
	
	protected abstract int getObjectPosition(T object, Container containter);

	abstract void relayoutChildren(int newPosition, T MovingComp, Container containerOfBtns);
}
