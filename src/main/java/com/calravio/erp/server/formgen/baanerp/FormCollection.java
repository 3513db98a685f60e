/*
 * Turns a DOM form dump into an ordered list of form descriptors and answers lookups over that
 * list. The initialize method must run first: it finds the FORMS element under ROOT, passes each
 * FORM element to the subclass factory newFormInfo, and stores the results in document order. The
 * getters then read this shared list, which stays null until initialize runs.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

abstract class FormCollection extends InfoObject  {
    
    private static final String[] ROOT_FORMS_PATH = { "ROOT", "FORMS" };
    private static final String FORM_TAG = "FORM";
    
    List<FormInfo> m_formCollection = null;
    
    /**
     * Constructor for FormCollection
     */
    FormCollection(SessionDefinition sessDefRef) {
        super();
        setSessDefReference(sessDefRef);
    }
    
	void initialize(Node formDump) throws FormParseException {
		readAllFormInfo(formDump);
	}
    
    /**
     * Read all the FormInfo in the FormDump
     */
    private void readAllFormInfo(Node formDump)
		throws FormParseException {
		Element formsElement = (Element) Util.matchPath(formDump, ROOT_FORMS_PATH);
	    Contract.require(!Contract.isOff() && formsElement==null ? "BaanERP form must always contain a FORMS tag" : null);
		// This matches FORM elements at any depth below FORMS, not only direct children, in
		// document order.
		NodeList forms = formsElement.getElementsByTagName(FORM_TAG);
		int length = forms.getLength();
		m_formCollection = new ArrayList<FormInfo>(length);
		for (int i = 0; i < length; i++) {
			Node curForm = forms.item(i);
			FormInfo fi = newFormInfo( curForm);
			m_formCollection.add(fi);
		} 
	}
		
    abstract FormInfo newFormInfo (Node curForm) throws FormParseException;
    
    /** 
     *  @return all the forms specified in this form collection
     */
    /*package*/ final List<FormInfo> getAllFormInfo() {
        // Returns the internal list itself, so changes a caller makes show up in later lookups.
        return m_formCollection;
    }
        
	/**
	 * @return the form of the given id
	 */
	/*package*/ final FormInfo getFormInfo(String id) {
        FormInfo fi = null;
		// Returns the first form whose id equals the argument, or null if none match; the list
		// must already be initialized.
		for (FormInfo temp : m_formCollection) {
			if (temp.getId().equals(id)) {
				fi = temp;
                break;
			}
		}
		return fi;
	}
	
	/** 
	 * @return the first form in this form collection
	 */
	/*package*/ final FormInfo getFirstFormInfo() {
		// Unlike the other getters, this gives null for an uninitialized or empty collection.
		return m_formCollection == null || m_formCollection.isEmpty() ? null : m_formCollection.get(0);
	}
}
