package com.calravio.erp.server.formgen.baanerp;

import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class GroupBoxCollection  extends InfoObject
{
	//*** MODULE VARIABLES ***
	private Vector m_vectorGroupBox = new Vector();


	//*** INITIALIZATION ***

	//---initialize---
	final void initialize(SessionDefinition parent, Node formNode) throws FormParseException
	{
                setSessDefReference(parent);
		getAllGroupBoxes(formNode);
	}
	
//*** METHODS ***
	
	/**
         * Creates a new GroupBox instance through the static session definition.
         * @param node Root of the XML DOM holding the group box information.
         * @return newly created GroupBox
         * @throws com.calravio.erp.server.formgen.baanerp.FormParseException
         */
	final GroupBox newGroupBox(Node node) throws FormParseException
        {
		return getSessDefReference().asStatic().createGroupBox(node);
        }

	//---getGroupBox---
	final Vector getGroupBox()
	{
		return m_vectorGroupBox;
	}


	//---getAllGroupBoxes---
	private void getAllGroupBoxes(Node formNode) throws FormParseException
	{
		// A form without FORM_SPECIAL_GROUPS leaves the collection empty.
		Element formSpecialGroupsNode = (Element) Util.matchPath(formNode, FORM_CHILDREN_FORM_SPECIALS_FORM_SPECIAL_GROUPS_PATH);
		if (formSpecialGroupsNode != null)
		{
			NodeList groups = formSpecialGroupsNode.getElementsByTagName(FIELDS_TAG);
			int size = groups.getLength();
			m_vectorGroupBox = new Vector(size);
			for (int index = 0; index < size; index++)
			{
				m_vectorGroupBox.addElement(newGroupBox(groups.item(index)));
			}
		}
		// Check for overlapping groups - we filter the overlapping ones out
		Set exclusionSet = new TreeSet();
		int size = m_vectorGroupBox.size();
		for (int row = 0; row < size - 1; row++)
		{
			GroupBox model = (GroupBox)m_vectorGroupBox.get(row);
			for (int col = row + 1; col < size; col++)
			{
				GroupBox element = (GroupBox)m_vectorGroupBox.get(col);
				// Each later box is tested against each earlier one and dropped on overlap; the
				// earlier box is always kept.
				if (element.overlapsWith(model))
				{
					exclusionSet.add(element);
				}
			}
		}
		if (!exclusionSet.isEmpty())
		{
			m_vectorGroupBox.removeAll(exclusionSet);
		}
	}

	//INNER CONSTANTS
	private static final String FIELDS_TAG = "FIELDS";
	private static final String[] FORM_CHILDREN_FORM_SPECIALS_FORM_SPECIAL_GROUPS_PATH =
	{"FORM", "CHILDREN", "FORM_SPECIALS", "FORM_SPECIAL_GROUPS"};
}
