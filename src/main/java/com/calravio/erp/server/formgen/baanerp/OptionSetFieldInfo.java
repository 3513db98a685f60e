/*
 * Builds form controls for a field whose domain is enumerated or a set. In overview and zoom grids
 * the field becomes a list box column, while in detail forms it is replaced by one radio button
 * per enumeration value. For that reason the detail builders add nothing and hand back the factory
 * they were given, and createAdditionalInfoObjects removes the DETAIL representation from this
 * field and creates the chained radio button objects.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.Representation;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFEdit;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class OptionSetFieldInfo extends DynFieldInfo implements IFieldInfo
{

	OptionSetFieldInfo(SessionDefinition a_sessDef)
	{
		super(a_sessDef);
	}

	@Override
	public IWFControlFactory buildOneDetailField(IWFControlFactory a_wfControlFactory)
    {
		// No detail control is built for the field itself; the radio buttons from
		// createAdditionalInfoObjects take its place.
		return a_wfControlFactory;
    }

	@Override
	public IWFControlFactory buildOneDetailInZoomField(IWFControlFactory a_wfControlFactory)
    {
		return a_wfControlFactory;
    }

	@Override
	public IWFControlFactory buildOneOverviewField(IWFControlFactory a_wfControlFactory)
    {
		WFEdit wfEdit = null;
        // The caller gets back the new column when one is added, otherwise the factory it passed
        // in.
        IWFControlFactory lastWFControlFactory = a_wfControlFactory;

        if (matchesRepresentation())
        {
        	if (isOverviewField())
        	{
        		DomainType domaintype = getDomainInfo()._domainType;
        		// Other domain types produce no column here.
        		if (DomainType.DT_ENUMERATED.equals(domaintype) || DomainType.DT_SET.equals(domaintype))
        		{
        			wfEdit = addColumn(a_wfControlFactory);
        			wfEdit.setLabel(getOverviewLabel(), getLabelPosition().toString());
        			wfEdit.setType(WFEdit.Type.LISTBOX);
        			// Input mode follows the session type, unlike the zoom column, which is always
        			// read-only.
        			setWFInputModeForSessionType(wfEdit);

	        		lastWFControlFactory = wfEdit;
        		}
        	}
        }

        return lastWFControlFactory;
    }

	@Override
	public IWFControlFactory buildOneZoomField(IWFControlFactory a_wfControlFactory)
    {
		WFEdit wfEdit = null;
        IWFControlFactory lastWFControlFactory = a_wfControlFactory;

        if (matchesRepresentation())
        {
        	if (isZoomField())
        	{
        		DomainType domaintype = getDomainInfo()._domainType;
        		if (DomainType.DT_ENUMERATED.equals(domaintype) || DomainType.DT_SET.equals(domaintype))
        		{
        			wfEdit = addColumn(a_wfControlFactory);
        			wfEdit.setLabel(getOverviewLabel(), getLabelPosition().toString());
        			wfEdit.setType(WFEdit.Type.LISTBOX);
        			wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);

	        		lastWFControlFactory = wfEdit;
        		}
        	}
        }

        return lastWFControlFactory;
    }

	// Creates one radio button info object for each enumerated value, chained in sequence
	List createAdditionalInfoObjects(Node a_fieldNode, Node a_fieldDynamicNode) throws FormParseException
	{
		// Each enumeration value must be an Integer, because it is cast when its radio button is
		// built.
		List enumConstants = getDomainInfo().getEnumerationValues();
		int enumConstantsSize = enumConstants.size();
		List result = new ArrayList(enumConstantsSize);

		SessionDefinition sessionDefinition = getSessDefReference();
		FieldCollection fieldCollection = getMyFieldCollection();

		// Detail is removed before the radio buttons are made, so the field itself no longer
		// matches the detail representation.
		removeRepresentation(Representation.DETAIL);

		DynRadiobuttonInfo[] radiobuttons =  new DynRadiobuttonInfo[enumConstants.size()];
    	for (int i = 0; i < enumConstantsSize; i++)
        {
			radiobuttons[i] = new DynRadiobuttonInfo(sessionDefinition, this, (Integer)enumConstants.get(i));
			radiobuttons[i].initialize(fieldCollection, a_fieldNode, a_fieldDynamicNode);

    	    radiobuttons[i].setAllowInGrid(false);
    	    // Each radio button takes a fresh sequence mode, and the chain is linked through
    	    // setNext: with three values and modes 7, 8 and 9, this field points to 7, the first
    	    // button to 8 and the second to 9, while the last button's next is not set here.
    	    int seqMode = sessionDefinition.getNextAvailableSeqMode();
    	    radiobuttons[i].setSequenceMode(seqMode);
    	    if(i == 0)
    	    {
				setNext(seqMode);
				// Only the first button allows field commands.
				radiobuttons[i].setFieldCommandAllowed(true);
    	    }
    	    else
    	    {
    	    	radiobuttons[i - 1].setNext(seqMode);
    	    }

    	    result.add(radiobuttons[i]);
        }

    	return result;
	}
}
