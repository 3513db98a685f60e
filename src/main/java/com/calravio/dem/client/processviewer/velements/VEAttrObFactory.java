package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sElementFactory;
import com.calravio.dem.client.spods.sType;

/**
 * Implements vCommonKeys
 * This ElementFactory creates any one of the sAttribute equivalent
 * vComponent classes like VText, VMemo, VRoles, VSymbol,....
 */

public class VEAttrObFactory
			extends sElementFactory
			implements vCommonKeys {

	/**
	 * Roles are matched by this type name, not a shared key.
	 */
	private static final sType s_rolesType =
		sElement.name2type("EMERoles");

	/*
	 * Associates the various sAttribute types with their
	 * respective visual element classes.
	 */
	public sElement doCreateElement(sType aType) {
		// Order matters: a type matching several branches gets the first class listed.
		if (aType.isOfType(s_GELabelType)
			|| aType.isOfType(s_GETextType)
			|| aType.isOfType(s_relativedescrType)) {
			return(new VText());
		} else if (aType.isOfType(s_GEMemoType)) {
			return(new VMemo());
		} else if (aType.isOfType(s_rolesType)) {
			return(new VRoles());
		} else if (aType.isOfType(s_GEBoolType)) {
			return(new VBool());
		} else if (aType.isOfType(s_GEBitmapLinkType)) {
			return(new VBitmapLink());
		} else if (aType.isOfType(s_GEDecompType)) {
			return(new VDecomp());
		} else if (aType.isOfType(s_GERelationType)) {
			return(new VRelation());
		} else if (aType.isOfType(s_GERunnableType)) {
			return(new VRunnable());
		} else if (aType.isOfType(s_GESymbolType)) {
			return(new VSymbol());
		} else {
			// Unknown types still get a plain graph attribute.
			return(new VGraphAttribute());
		}
	}
}
