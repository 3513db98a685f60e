/*
 * Abstract tab that builds its content into a canvas or group. It supplies the label, commands,
 * check box and group box settings that TabCollection.buildOneMultiTab reads.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.webtopform.IWFContainerFactory;
import com.calravio.webtop.server.webtopform.WFDataSource;

abstract class TabInfo extends InfoObject implements IRepresentationSet
{

	abstract void build(IWFContainerFactory a_wfCanvasOrGroup) throws FormParseException;

	abstract int getSubGroupsNextToEachOther();

	abstract CommandCollection getTabCommandCollection();

	abstract String getLabel();

	abstract boolean hasGroupBox();

	abstract boolean hasCheckBox();

	abstract WFDataSource getCheckBoxWFDataSource();

	abstract String getCheckBoxLabel();

	final boolean matchesRepresentation()
	{
		// Used by getSingleTab to choose a tab; needs the session reference that addTab sets.
		return getSessDefReference().matchesRepresentation(this);
	}

}
