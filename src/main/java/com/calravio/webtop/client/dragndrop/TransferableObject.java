package com.calravio.webtop.client.dragndrop;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class TransferableObject<T> implements Transferable {

	public DataFlavor supportedFlavor;
	
	/** And we have only one flavor */
	protected DataFlavor[] supportedFlavors;
	
	/** The object we're supposed to be moving */
	T MovingComp;
		
	/**
	 * Here we set up the object, and our one flavor.
	 */
	public TransferableObject (T MovingComp) {
		this.MovingComp = MovingComp;
    	// The flavor comes from the runtime class of the payload, so a null payload throws here,
    	// and only a receiver asking for the same class flavor gets the data.
    	this.supportedFlavor = new DataFlavor(MovingComp.getClass(),MovingComp.getClass().toString()
    );
    	this.supportedFlavors = new DataFlavor[] { this.supportedFlavor };
	}

	/**
	 * @return the only object flavor we're willing to supply.
	 */
	public DataFlavor[] getTransferDataFlavors() {
		return this.supportedFlavors;
	}

	/**
	 * @return whether the given flavor is our flavor.
	 */
	public boolean isDataFlavorSupported (DataFlavor flavor) {
		// Matches only the single flavor built in the constructor.
		if ( this.supportedFlavor.equals(flavor) )
			return true;
		return false;
	}

	/**
	 * @return the object being moved. If we were dealing with multiple flavors, 
	 *			 this is where we'd get picky about who wants what.
	 */
	public Object getTransferData (DataFlavor flavor)
		throws UnsupportedFlavorException {
		if ( flavor.equals(this.supportedFlavor) ) 
			return this.MovingComp;		
		else
			throw new UnsupportedFlavorException(flavor);
	}
}
