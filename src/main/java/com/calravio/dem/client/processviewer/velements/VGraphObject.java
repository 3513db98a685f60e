/*
 * Links a diagram object to category, alternative and constraint definitions by building a
 * fallback chain behind it. syncIn reads the object's categories, alternative and constraints
 * values and loads any missing definition set through the diagram container into the diagram's
 * name table. It then picks the matching entry and hangs it in the chain. The object's
 * pre-fallback is role 1 and role 1's pre-fallback is role 2; chosen entries go on role 2 and a
 * constraint on role 1's post-fallback.
 */
package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sKey;
import com.calravio.dem.client.spods.sType;
import com.calravio.dem.client.spods.sValue;
import com.calravio.dem.client.spods.sValueFinder;

import java.util.Hashtable;

public class VGraphObject extends VDiagElement {
	private sElement m_role1;  

	private sElement  m_role2;

	/**
	 * Name-to-definition table taken from the diagram on every syncIn; setConstraints reads it, so
	 * syncIn must run first.
	 */
	private Hashtable m_altFilesNames;

	/**
	 * Serves both as the table key for constraints and as the base name of their file.
	 */
	private String m_constrfile = "constrs";

	private sType m_catType;

	private sType m_altType;

	private String m_FILE_EXTENSION = ".bdm"; 


	public void syncIn() {
		super.syncIn();
		try {
			String altString = null;
			String catString = null;
			m_altFilesNames = getDiagram().getAltFilesNames();

			if (((m_tmpval = getValue(s_categoriesKey)) != null) && (!m_tmpval.isEmpty())) {
				m_catType = sElement.name2type(m_tmpval.getString());
				catString = m_tmpval.getString();
			}
			if (((m_tmpval = getValue(s_alternativeKey)) != null) && (!m_tmpval.isEmpty())) {
				m_altType = sElement.name2type(m_tmpval.getString());
				altString = m_tmpval.getString();
			}

			if (((m_tmpval = getValue(s_constraintsKey)) != null) && (!m_tmpval.isEmpty())) {
				setConstraints(m_tmpval.getString());
			}

			// The category is placed before the alternative, so the category entry takes role 2's
			// pre-fallback and an alternative entry then goes to its post-fallback.
			if (catString != null) {
				sElement alto;
				// On a miss the container is asked to load the file, e.g. "Billing" gives
				// "Billing.bdm", and the table is read again.
				if (!m_altFilesNames.containsKey(catString)) {
					getDiagram().getDiagramContainer().getCategory(catString + m_FILE_EXTENSION, getPostFallback());
					alto = (sElement)m_altFilesNames.get(catString);
				}
				else {
					alto = (sElement)m_altFilesNames.get(catString);
				}
                
				// Returning here also skips the alternative step below.
				if (alto == null) 
					return;
                
				sElement elem = getAltCatPreFallbackElem(alto);
				if (elem == null) {
					// When elem is null, the finder's result, the first member not dimmed, is taken.
					sValueFinder finder = new sValueFinder(null, s_isdimmedKey, s_zeroVal, 0);
					alto.loop(finder);
					elem = finder.getResult();
				}
				doSetPreFallback(elem);
			}
            
			if (altString != null) {
				sElement alto;
				if (!m_altFilesNames.containsKey(altString)) {
					getDiagram().getDiagramContainer().getAlternatives(altString + m_FILE_EXTENSION, getPostFallback());
					alto = (sElement)m_altFilesNames.get(altString);
				}
				else {
					alto = (sElement)m_altFilesNames.get(altString);
				}
                
				if (alto != null) {    
					doSetPreFallback(getAltCatPreFallbackElem(alto));
					updatePreFallback();
				}
			} 
		}
		catch(Exception ex) {
			// Any failure is only printed, and whatever part of the chain was already built stays
			// in place.
			System.out.println("Exception in VGraphObject " + ex.getMessage());  
		}
	}

	private sElement tryGetRole1() {    
		return getPreFallback();  
	}  

	private sElement tryGetRole2() {
		sElement role1 = tryGetRole1();
		return role1 == null ? null : role1.getPreFallback();
	}
    
	/**
	 * Unlike tryGetRole1, this creates and attaches an empty role 1 when none exists and caches it
	 * in m_role1.
	 */
	private sElement getRole1() {
		m_role1 = getPreFallback();
		if (m_role1 == null) {
			m_role1 = new sElement();
			setPreFallback(m_role1);
		}
		return m_role1;
	}

	private sElement getRole2() {
		if (m_role1 == null) {
			getRole1();
		}  

		m_role2 = m_role1.getPreFallback();
		if (m_role2 == null) {
			m_role2 = new sElement();
			m_role1.setPreFallback(m_role2);
		}
		return m_role2;
	}

	/**
	 * Only the first constraint of the named type is used; with no match the chain is left
	 * unchanged.
	 */
	private void setConstraints(String constrNm) {
		if (m_altFilesNames.get(m_constrfile) == null) {
			readConstraints();
		}

		sType constrType = sElement.name2type(constrNm);

		sElement actConstr;
		sElement constrs = (sElement)m_altFilesNames.get(m_constrfile);
		for (int x = 0; x < constrs.getNMembers(); x++)
			if (constrs.getMember(x).isOfType(constrType)) {
				actConstr = constrs.getMember(x);
				if (tryGetRole1() == null) {
					getRole1();
				}
				m_role1.setPostFallback(actConstr);
				return;
			}
	}

	private void readConstraints() {
		getDiagram().getDiagramContainer().getConstraints(m_constrfile + m_FILE_EXTENSION, getPostFallback());  
	}

	/**
	 * Matches a member by its name with leading spaces removed. The name is checked first against
	 * this object's activity-type or control-type value, chosen by this object's own type, and
	 * then against its category value. For example, a member named "  Review" is returned when
	 * this object's category is "Review". Returns null when nothing matches.
	 */
	private sElement getAltCatPreFallbackElem(sElement alto) {
		if (alto == null)
			return null;

		String tmp1 = null;
		String tmp2;
		sKey key = null;

		if (isOfType(s_activityType)) 
			key = s_activitytypeKey;
		else if (isOfType(s_controlType)) 
			key = s_controltypeKey;

		for (int i = 0; i < alto.getNMembers(); i++) {
			sElement elem = alto.getMember(i);
			if (((m_tmpval = elem.getValue(s_nameKey)) != null) && (!(tmp1 = m_tmpval.getString()).equals(""))) {
				tmp1 = skipSpaces(tmp1);
				if (((m_tmpval = getValue(key)) != null) && (m_tmpval.isEqual(new sValue(tmp1)))) {
					return elem;
				}
			}
			if (((m_tmpval = getValue(s_categoryKey)) != null) && (!m_tmpval.isEmpty())) {
				tmp2 = m_tmpval.getString();
				if (!tmp2.equals("")) {
					tmp2 = skipSpaces(tmp2);
				}
				if (tmp2.equals(tmp1)) return elem;
			}
		}
		return null;
	}

	/**
	 * When role 2 carries both a category description and an rid, the description on role 2's
	 * pre-fallback entry is set to an empty string.
	 */
	private void updatePreFallback() {
		sElement elem = getPreFallback().getPreFallback();
		if (elem == null)
			return;
            
		if ((elem.getValue(s_categorydescrKey) != null) && ((m_tmpval = elem.getValue(s_ridKey)) != null)) {
			m_tmpval.getString();
			String description = "";
			elem.getPreFallback().setValue(s_categorydescrKey, new sValue(description));
		}
	}

	/**
	 * Builds missing chain links first; the first entry fills role 2's pre-fallback and each later
	 * one overwrites its post-fallback.
	 */
	private void doSetPreFallback(sElement elem) {
		if (tryGetRole2() == null) {
			if (tryGetRole1() == null) {
				m_role1 = getRole1();
				setPreFallback(m_role1);
			}
			m_role2 = getRole2();
			m_role1.setPreFallback(m_role2);
		}
        
		if (m_role2.getPreFallback() == null) {
			m_role2.setPreFallback(elem);
		}
		else {
			m_role2.setPostFallback(elem);
		}
	}

	/**
	 * Only leading blanks go, not tabs or trailing spaces: "  ab " gives "ab ".
	 */
	private String skipSpaces(String tmp) {
		int x=0;
		if (tmp.length() == 0)
			return tmp;
		while ((x < tmp.length()) && (tmp.charAt(x) == ' ')) x++;
		return (tmp.substring(x));
	}
    
	public void onClick() {
		super.onClick();
		for (int x=0; x < getNMembers(); x++)
			if (getMember(x).isOfType(s_GEAttrType)) {
				if (((m_tmpval = getMember(x).getValue(s_isselectableKey)) != null) && (m_tmpval.isEqual(s_oneVal)))
				if (((VDiagElement)getMember(x)).getComponent() != null)  {
					((VDiagElement)getMember(x)).getComponent().setSelected(true);
				}
			}
	}

	public void syncToGraph() {
		super.syncToGraph();
		// Only an explicit zero turns selection off; a missing value keeps the component's
		// default.
		if ((m_comp != null) && (((m_tmpval = getValue(s_isselectableKey)) != null)) && (m_tmpval.isEqual(s_zeroVal)))
			m_comp.setSelectable(false);
	}
}
