/*
 * Maps each known attribute id to its datatype and name through s_resources. That table is indexed
 * into s_resourceTable when the class loads. The constructor takes the datatype from this table
 * and rejects unknown ids. The setters store a value of any kind without checking it against that
 * datatype. The typed getters return 0 or an empty array when the stored value has another type;
 * only the string getter throws instead. getResource answers a query about an id with a reply
 * carrying the name and datatype. It builds both as DsAttribute objects, so it relies on the same
 * table.
 */
package com.calravio.erp.client.bi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One attribute of a 3GL message as DsReader decodes it: an id, the datatype that id always has
 * on the wire, and its value. The ids and datatypes match the server's ds attributes; the table
 * also holds the ids the client's windows handle.
 */
public final class DsAttribute
{
	/**
	 * Datatype codes; they fill column 1 of s_resources and are what getDataType returns.
	 */
	public static final int DT_INT = 1;
	public static final int DT_BOOL = 2;
	public static final int DT_STRING = 3;
	public static final int DT_VOID = 4;
	public static final int DT_SHORT_ARRAY = 5;
	public static final int DT_INT_ARRAY = 6;

	/** Reply attributes of DsNgetResource. */
	private static final int RESOURCE_NAME = 200;
	/**
	 * Both reply ids must stay in s_resources, because getResource builds DsAttributes with them
	 * and the constructor throws for unknown ids.
	 */
	private static final int RESOURCE_DATATYPE = 201;

	/**
	 * id, datatype and name of every attribute the client's ds objects exchange.
	 */
	private static final Object[][] s_resources = {
		{1, DT_INT, "foreground"},
		{2, DT_INT, "background"},
		{3, DT_INT, "x"},
		{4, DT_INT, "y"},
		{5, DT_INT, "width"},
		{6, DT_INT, "height"},
		{7, DT_INT, "parent"},
		{8, DT_INT, "pid"},
		{9, DT_INT, "count"},
		{11, DT_STRING, "messageText"},
		{12, DT_INT, "attribute"},
		{14, DT_STRING, "name"},
		{15, DT_STRING, "title"},
		{17, DT_INT, "row"},
		{18, DT_INT, "column"},
		{19, DT_INT, "windowWidth"},
		{20, DT_INT, "windowHeight"},
		{24, DT_INT, "boxAttribute"},
		{25, DT_INT, "oleData"},
		{27, DT_INT, "number"},
		{31, DT_INT, "option"},
		{33, DT_STRING, "primitive"},
		{36, DT_INT, "messageType"},
		{38, DT_INT, "openMode"},
		{39, DT_INT, "oleAction"},
		{41, DT_BOOL, "iconized"},
		{42, DT_SHORT_ARRAY, "displayInfo"},
		{43, DT_INT, "gcl"},
		{44, DT_INT, "topWindow"},
		{48, DT_INT, "valueMask"},
		{50, DT_INT, "flags"},
		{52, DT_INT, "value"},
		{55, DT_INT, "processGroup"},
		{58, DT_INT, "button"},
		{59, DT_INT, "iconWindow"},
		{61, DT_INT, "serverType"},
		{62, DT_STRING, "serverVersion"},
		{63, DT_INT, "menuBar"},
		{67, DT_INT, "objectType"},
		{69, DT_INT, "stateChange"},
		{87, DT_INT, "item"},
		{88, DT_INT, "reason"},
		{94, DT_INT, "font"},
		{107, DT_INT, "minColumns"},
		{108, DT_INT, "maxColumns"},
		{109, DT_INT, "minRows"},
		{110, DT_INT, "maxRows"},
		{111, DT_INT, "minWidth"},
		{112, DT_INT, "maxWidth"},
		{113, DT_INT, "minHeight"},
		{114, DT_INT, "maxHeight"},
		{115, DT_INT, "rootX"},
		{116, DT_INT, "rootY"},
		{126, DT_INT, "cursor"},
		{128, DT_INT, "eventMask"},
		{137, DT_INT, "itemCount"},
		{143, DT_INT, "template1"},
		{144, DT_INT, "template2"},
		{145, DT_INT, "template3"},
		{146, DT_INT, "template4"},
		{147, DT_INT, "template5"},
		{148, DT_INT, "template6"},
		{149, DT_INT, "template7"},
		{150, DT_INT, "template8"},
		{151, DT_INT, "template9"},
		{152, DT_INT, "template10"},
		{153, DT_INT, "template11"},
		{154, DT_STRING, "fontName"},
		{155, DT_INT, "fontWeight"},
		{156, DT_INT, "fontPosture"},
		{157, DT_INT, "fontHeight"},
		{158, DT_INT, "fontLineHeight"},
		{159, DT_INT, "fontPitch"},
		{160, DT_INT, "fontWidth"},
		{161, DT_INT, "fontAscent"},
		{162, DT_INT, "fontAverageWidth"},
		{183, DT_INT, "startRow"},
		{184, DT_INT, "endRow"},
		{185, DT_INT, "startColumn"},
		{186, DT_INT, "endColumn"},
		{193, DT_INT, "numClasses"},
		{194, DT_INT, "numResources"},
		{195, DT_INT, "numSubObjectClasses"},
		{196, DT_INT_ARRAY, "classList"},
		{197, DT_STRING, "className"},
		{198, DT_INT_ARRAY, "resourceAccessList"},
		{199, DT_INT_ARRAY, "resourceList"},
		{RESOURCE_NAME, DT_STRING, "resourceName"},
		{RESOURCE_DATATYPE, DT_INT, "resourceDatatype"},
		{203, DT_INT_ARRAY, "subObjectClassList"},
		{205, DT_INT, "numEvents"},
		{206, DT_INT_ARRAY, "eventList"},
		{207, DT_STRING, "eventName"},
		{208, DT_STRING, "eventMaskName"},
		{210, DT_STRING, "progId"},
		{215, DT_VOID, "buffer"},
		{220, DT_STRING, "url"},
		{224, DT_BOOL, "dialog"},
		{225, DT_BOOL, "resizable"},
		{226, DT_BOOL, "modal"},
		{230, DT_BOOL, "close"},
		{231, DT_INT, "pointerShape"},
		{236, DT_INT, "template"},
		{244, DT_INT, "status"},
		{245, DT_INT, "exitCode"},
		{246, DT_STRING, "fileName"},
		{250, DT_BOOL, "enabled"},
		{251, DT_STRING, "objectName"},
		{252, DT_INT, "modifiers"},
		{266, DT_VOID, "commandStrings"},
		{270, DT_INT, "state"},
		{271, DT_INT, "time"},
		{286, DT_BOOL, "contextHelp"},
		{288, DT_BOOL, "newWindow"},
		{325, DT_INT_ARRAY, "commandState"},
		{327, DT_STRING, "longText"},
		{329, DT_BOOL, "help"},
		{335, DT_BOOL, "visible"},
		{336, DT_BOOL, "pageMode"},
		{338, DT_BOOL, "extendedEvents"},
		{339, DT_BOOL, "tabStop"},
		{343, DT_INT, "company"},
		{345, DT_STRING, "dragName"},
		{349, DT_INT, "fileId"},
		{353, DT_INT, "frameIndicator"},
		{355, DT_STRING, "urlLabel"},
	};

	/**
	 * Keyed by attribute id; if an id appeared twice, the later row would win.
	 */
	private static final Map<Integer, Object[]> s_resourceTable = new HashMap<Integer, Object[]>();

	/**
	 * Static initializers run in textual order, so s_resourceTable already exists when this block
	 * fills it.
	 */
	static
	{
		for (Object[] resource : s_resources)
		{
			s_resourceTable.put((Integer)resource[0], resource);
		}
	}

	private final int m_type;
	private final int m_dataType;
	private Object m_value;

	/**
	 * @throws IllegalArgumentException if the id is not a known attribute.
	 */
	public DsAttribute(int a_type)
	{
		// An unknown id fails here, at construction time, so every instance has a table entry.
		Object[] resource = s_resourceTable.get(a_type);
		if (resource == null)
		{
			throw new IllegalArgumentException("Unknown attribute id: " + a_type);
		}
		m_type = a_type;
		m_dataType = ((Integer)resource[1]).intValue();
	}

	/**
	 * Answers DsNgetResource: the object id field of the request carries the attribute id asked
	 * about.
	 */
	public static DsMessage getResource(DsMessage a_request) throws ThreeGLException
	{
		// An id missing from the table is reported as ThreeGLException here, not as
		// IllegalArgumentException.
		Object[] resource = s_resourceTable.get(a_request.getOid());
		if (resource == null)
		{
			throw new ThreeGLException("Resource " + a_request.getOid() + " not supported");
		}
		DsMessage reply = new DsMessage();
		reply.setReply(a_request);

		// Example: a request for id 154 gets the reply attributes resourceName = "fontName" and
		// resourceDatatype = 3 (DT_STRING).
		DsAttribute name = new DsAttribute(RESOURCE_NAME);
		name.setValue((String)resource[2]);
		reply.addAttribute(name);

		DsAttribute dataType = new DsAttribute(RESOURCE_DATATYPE);
		dataType.setValue(((Integer)resource[1]).intValue());
		reply.addAttribute(dataType);

		return reply;
	}

	public int getType()
	{
		return m_type;
	}

	public int getDataType()
	{
		return m_dataType;
	}

	public void setValue(int a_value)
	{
		// The value is not checked against m_dataType; any setter can be used on any attribute.
		m_value = Integer.valueOf(a_value);
	}

	/** A boolean travels as the integer 1 or 0. */
	public void setValue(boolean a_value)
	{
		m_value = Integer.valueOf(a_value ? 1 : 0);
	}

	public void setValue(String a_value)
	{
		m_value = a_value;
	}

	public void setValue(byte[] a_value)
	{
		m_value = a_value;
	}

	public void setValue(short[] a_value)
	{
		m_value = a_value;
	}

	public void setValue(int[] a_value)
	{
		m_value = a_value;
	}

	/**
	 * @return the integer value, 0 when none is set.
	 */
	public int getValueInt()
	{
		// Booleans are stored as Integer, so this also reads them; a string or array value reads
		// as 0.
		return (m_value instanceof Integer) ? ((Integer)m_value).intValue() : 0;
	}

	public boolean getValueBool()
	{
		// Any value other than 0 counts as true, not only 1.
		return getValueInt() != 0;
	}

	public String getValueString() throws ThreeGLException
	{
		// Unlike the other getters, a missing or non-string value throws rather than returning a
		// default.
		if (!(m_value instanceof String))
		{
			throw new ThreeGLException("Attribute " + this + " has no string value");
		}
		return (String)m_value;
	}

	public byte[] getValueVoid()
	{
		// Returns a new empty array on each call when no byte array is set.
		return (m_value instanceof byte[]) ? (byte[])m_value : new byte[0];
	}

	public short[] getValueShortArray()
	{
		return (m_value instanceof short[]) ? (short[])m_value : new short[0];
	}

	public int[] getValueIntArray()
	{
		return (m_value instanceof int[]) ? (int[])m_value : new int[0];
	}

	public String toString()
	{
		Object value = m_value;
		// Byte buffers are shown only by their length; short and int arrays are listed in full.
		if (value instanceof byte[])
		{
			value = ((byte[])value).length + " bytes";
		}
		else if (value instanceof short[])
		{
			value = Arrays.toString((short[])value);
		}
		else if (value instanceof int[])
		{
			value = Arrays.toString((int[])value);
		}
		// The table lookup cannot return null, because the constructor accepted only known ids.
		// Example output: "x(3) = 12".
		return s_resourceTable.get(m_type)[2] + "(" + m_type + ") = " + value;
	}
}
