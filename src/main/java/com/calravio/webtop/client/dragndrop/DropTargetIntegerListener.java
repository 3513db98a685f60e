package com.calravio.webtop.client.dragndrop;

import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.datatransfer.DataFlavor;

/**
 * Tells the underlying object how to relayout itself when a drop has occurred.
 *
 */
public class DropTargetIntegerListener extends DropTargetListener<Integer> {

	/**
	 * @param dropSpot the drop spot that receives the drops
	 * @param dataFlavor the data flavor that can be dropped
	 */
	public DropTargetIntegerListener(final DropSpot dropSpot, final DataFlavor dataFlavor) {
		super(dropSpot, dataFlavor);
	}

	/**
	 * <code>getObjectPosition</code> Gets the position of a given Integer from within a panel based on the actual component passed in as a parameter. Each component in the panel is already indexed numerically
	 *	@param movedObject the original position of the component that got dropped
     *  @param parent the parent panel that contains all the dragagble components.
	 *	@return the position of the component that just got dropped relative to all of the other components.
	 */
	protected int getObjectPosition(final Integer movedObject, final Container parent) {
		// A null position unboxes into a NullPointerException. drop catches it and rejects the
		// drop.
		return movedObject != null? movedObject : null;
	}

	/**
	 * <code>relayoutChildren</code> Updates the layout of the components within a panel. An abstract model of the drag and drop position is used as the basis for this- i.e. this method does not
	 * do any actual visual movement of the component.
	 *	@param newObjectPosition the newly desired position of the component which just got dropped.
	 * 	@param parentPanelComp This is the component which the tabs are being dropped on to.
	 */
	void relayoutChildren(final int newObjectPosition, final Integer componentToMove, final Container parentPanelComp) {
		// A null position becomes -1, which move ignores.
		int oldPosition = componentToMove != null? componentToMove : -1;
        LayoutManager layoutManager = parentPanelComp.getLayout();

		// Drops onto a container using any other layout manager change nothing.
		if (layoutManager instanceof CustomDragAndDropHorizontalLayoutManager) {
			CustomDragAndDropHorizontalLayoutManager dndLayoutManger = (CustomDragAndDropHorizontalLayoutManager)layoutManager;
			dndLayoutManger.move(oldPosition, newObjectPosition);
		}
	}
}
