/*
 * Describes one button of an option set as a detail-form edit whose value is its index in that
 * set. Detail builders emit the edit only for an enumerated domain with a matching representation
 * on a detail or view field. Overview and zoom builders pass the previous control through
 * untouched. Field commands are delegated to the owning option set and are attached only after
 * setFieldCommandAllowed(true).
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFEdit;

/*
 * Represents a radiobutton field for dynamic form generation
 * 
 */
public class DynRadiobuttonInfo extends DynFieldInfo  implements IFieldInfo {
	
	/**
	 * Owning option set, which supplies field commands and the parent-or-previous lookup.
	 */
	private OptionSetFieldInfo m_parent;
	/**
	 * Index passed to the constructor and written as the edit's value, so index 2 gives the value
	 * "2".
	 */
	private int				   m_value;
	private boolean			   m_fieldCommandAllowed;
		
	DynRadiobuttonInfo(SessionDefinition sessionDefinition, OptionSetFieldInfo parent, int index) {
		super(sessionDefinition);
		m_parent = parent;
		m_value = index;
	}
	public IWFControlFactory buildOneDetailField(IWFControlFactory oldVersion) {
		
		IWFControlFactory retWFControlFactory = oldVersion;
		
		if ( (matchesRepresentation()) 
			 && (isDetailField() || isViewFieldOrDependsOnOne()) 
			 && DomainType.DT_ENUMERATED.equals(getDomainInfo()._domainType) ) {
			WFEdit oneWFEdit = buildOneRadiobutton(oldVersion); 
			IWFControlFactory tempWFControlFactory = null;				
			if (m_fieldCommandAllowed) tempWFControlFactory =m_parent.addFieldCommand(oneWFEdit); //note the parent's addFieldCommand
			// A null from the parent means no command was added, so the edit itself becomes the
			// result.
			retWFControlFactory = tempWFControlFactory == null ? oneWFEdit : tempWFControlFactory;
		}
				
		return retWFControlFactory;
	}

	public IWFControlFactory buildOneDetailInZoomField(IWFControlFactory oldVersion) {
	
		IWFControlFactory retWFControlFactory = oldVersion;
		
		// No field command is added in zoom mode
		if ( (matchesRepresentation()) 
			 && (isDetailField() || isViewFieldOrDependsOnOne()) 
			 && DomainType.DT_ENUMERATED.equals(getDomainInfo()._domainType) ) {
			retWFControlFactory = buildOneRadiobutton(oldVersion); 
		}
				
		return retWFControlFactory;
	}

	public IWFControlFactory buildOneOverviewField(IWFControlFactory oldVersion) {
		return oldVersion;
	}
	public IWFControlFactory buildOneZoomField(IWFControlFactory oldVersion) {
		return oldVersion;
	}

	final DynFieldInfo getParentOrPreviousFieldInfo() {
		return m_parent.getParentOrPreviousFieldInfo();
	}
	
	final int getValue() { return m_value; }
	
	private WFEdit buildOneRadiobutton(IWFControlFactory oldVersion) {
		WFEdit oneRadiobutton = addEdit(oldVersion);
		oneRadiobutton.setValue(String.valueOf(m_value)); 
		return oneRadiobutton;		
	}

	public void setFieldCommandAllowed(boolean val) {
		m_fieldCommandAllowed = val;
	}
}
