/*
 * Stores attribute values for a template object and copies them into other objects' messages.
 * changeObject accumulates attributes from change messages, getObject answers queries from that
 * store, and applyTemplate lays the stored values under an incoming message so the message's own
 * attributes win. For type 22 templates, mask attribute 48 limits which of the stored drawing
 * attributes are passed on.
 */
package com.calravio.erp.client.bi;

import java.util.Enumeration;
import java.util.Hashtable;

public class DsTemplate extends DsObject {
	/**
	 * Bits of mask attribute 48; in order, each bit pairs with one attribute id from 143 to 153 in
	 * applyTemplate.
	 */
	private static final int GCFUNCTION = 0x0001;
	private static final int GCFOREGROUND = 0x0002;
	private static final int GCBACKGROUND = 0x0004;
	private static final int GCFILLCOLOR = 0x0008;
	private static final int GCLINEWIDTH = 0x0010;
	private static final int GCLINESTYLE = 0x0020;
	private static final int GCFILLSTYLE = 0x0040;
	private static final int GCFONT = 0x0080;
	private static final int GCTEXTSTYLE = 0x0100;
	private static final int GCCAPSTYLE = 0x0200;
	private static final int GCJOINSTYLE = 0x0400;

	private static final int[][] s_attributeList = new int[][] {
	};

	/**
	 * Accumulated attributes keyed by Integer id; null until the first changeObject.
	 */
	private Hashtable m_Attributes = null;

	public DsTemplate(DsMessageServer messageServer, int oid, String name, int type) {
		super(messageServer, oid, name);

		m_Type = type;
	}

	public static int[][] getAttributeList() {
		return (s_attributeList);
	}

	protected Hashtable getAttributeTable() {
		return (null);
	}

	protected boolean isParentRequired() {
		return (false);
	}

	protected void initObject(DsMessage incomingMessage) throws ThreeGLException {
	}

	protected void changeObject(DsMessage changeMessage) {
		if (m_Attributes == null) {
			// The first change takes a shallow copy of the message's table; later changes
			// overwrite matching ids one by one.
			m_Attributes = (Hashtable) changeMessage.getAttributes().clone();
		}
		else {
			Enumeration e = changeMessage.getAttributes().elements();

			while (e.hasMoreElements()) {
				DsAttribute attribute = (DsAttribute) e.nextElement();
				int type = attribute.getType();
				Integer key = new Integer(type);
				m_Attributes.put(key, attribute);
			}
		}

		// Attribute 7 is never kept in the store.
		m_Attributes.remove(new Integer(7));
	}

	protected DsMessage getObject(DsMessage getMessage) {
		DsMessage result = super.getObject(getMessage);

		// Only the ids used as keys in the query are answered; ids the template lacks are left out
		// of the result.
		Enumeration e = getMessage.getAttributes().keys();

		while (e.hasMoreElements()) {
			Integer type = (Integer) e.nextElement();
			DsAttribute attribute = (DsAttribute) m_Attributes.get(type);

			if (attribute != null) {
				result.addAttribute(attribute);
			}
		}

		return (result);
	}

	public void applyTemplate(DsMessage objectMessage) {
		// The enumeration is taken before the message's table is replaced, so it still walks the
		// message's original attributes, which are put back over the template copy at the end.
		Enumeration e = objectMessage.getAttributes().elements();
		Hashtable cloneAttributes = (Hashtable) m_Attributes.clone();
		objectMessage.setAttributes(cloneAttributes);

		// for GC objects, need to process GCVALMASK to preserve the necessary
		// attributes
		// and remove the rest before applying them over the GC context
		if (m_Type == 22) {
			DsAttribute valmaskAttribute = objectMessage.getAttribute(48);
			if (valmaskAttribute != null) {
				// Example: valmask 0x0006 keeps 144 and 145 and removes the other nine ids from
				// the template copy; ids the message itself carries are restored afterwards
				// regardless.
				int valmask = valmaskAttribute.getValueInt();
				objectMessage.removeAttribute(48);

				// remove the rest of the attributes that were not part of the
				// states to change
				if ((valmask & GCFUNCTION) != GCFUNCTION)
					objectMessage.removeAttribute(143);
				if ((valmask & GCFOREGROUND) != GCFOREGROUND)
					objectMessage.removeAttribute(144);
				if ((valmask & GCBACKGROUND) != GCBACKGROUND)
					objectMessage.removeAttribute(145);
				if ((valmask & GCFILLCOLOR) != GCFILLCOLOR)
					objectMessage.removeAttribute(146);
				if ((valmask & GCLINEWIDTH) != GCLINEWIDTH)
					objectMessage.removeAttribute(147);
				if ((valmask & GCLINESTYLE) != GCLINESTYLE)
					objectMessage.removeAttribute(148);
				if ((valmask & GCFILLSTYLE) != GCFILLSTYLE)
					objectMessage.removeAttribute(149);
				if ((valmask & GCFONT) != GCFONT)
					objectMessage.removeAttribute(150);
				if ((valmask & GCTEXTSTYLE) != GCTEXTSTYLE)
					objectMessage.removeAttribute(151);
				if ((valmask & GCCAPSTYLE) != GCCAPSTYLE)
					objectMessage.removeAttribute(152);
				if ((valmask & GCJOINSTYLE) != GCJOINSTYLE)
					objectMessage.removeAttribute(153);
			}
		}

		while (e.hasMoreElements()) {
			DsAttribute attribute = (DsAttribute) e.nextElement();
			int type = attribute.getType();
			Integer key = new Integer(type);
			cloneAttributes.put(key, attribute);
		}
	}
}
