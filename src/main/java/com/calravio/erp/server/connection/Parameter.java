package com.calravio.erp.server.connection;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.DOMConverter;
import com.calravio.webtop.util.StringUtil;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class Parameter {
	/**
	 * Holds an XML value as a node, a string or both, and converts lazily so each form is produced
	 * only on first request and then cached.
	 */
	static class MyNode {
		private Node m_node;
		private String m_string;
		private boolean m_nodeValid = false;
		private boolean m_stringValid = false;

		MyNode(Node a_node) {
			m_node = a_node;
			m_nodeValid = true;
		}

		MyNode(String a_string) {
			m_string = a_string;
			m_stringValid = true;
		}

		/**
		 * Converts the node on first call only; later calls return the cached string even if the
		 * node was changed in between.
		 */
		String asString() {
			if (!m_stringValid)
				printNodeToString();
			return m_string;
		}

		Node asNode() {
			if (!m_nodeValid)
				parseStringToNode();
			return m_node;
		}

		@Override		public String toString() {
			return asString();
		}

		private void printNodeToString() {
			m_string = DOMConverter.convertNodeToString(m_node);
			m_stringValid = true;
		}

		private void parseStringToNode() {
			m_node = DOMConverter.convertStringToNode(m_string);
			m_nodeValid = true;
		}
	}

	final private static String EMPTY_STRING = "";
	final private static String TRUE_VALUE = "1";

	private static Logger LOG =
			Logger.getLogger(Parameter.class);


	/**
	 * A parameter scoped to pass data only as input
	 */
	public static final String SCOPE_IN = "in";
	/**
	 * A parameter scoped to pass data only as output
	 */
	public static final String SCOPE_OUT = "out";
	/**
	 * A parameter scoped to pass data both as input and output
	 */
	public static final String SCOPE_IN_OUT = "inout";

	/**
	 * An integer Parameter
	 */
	public static final String TYPE_INT = "int";
	/**
	 * An long Parameter
	 */
	public static final String TYPE_LONG = "i8";
	/**
	 * A boolean Parameter
	 */
	public static final String TYPE_BOOLEAN = "boolean";
	/**
	 * A double Parameter
	 */
	public static final String TYPE_DOUBLE = "r8";
	/**
	 * A string Parameter
	 */
	public static final String TYPE_STRING = "string";
	/**
	 * A XML node Parameter
	 */
	public static final String TYPE_NODE = "node";
	/**
	 * A XML node Parameter
	 */
	public static final String TYPE_XMLSTRING = "xmlstring";
	/**
	 * A void Parameter
	 */
	public static final String TYPE_VOID = "void";

	private String m_name;
	private String m_scope;
	private Object m_value;
	private String m_type;
	/**
	 * Zero means "not yet set"; setValue(String) fills it from the first non-null string only, so
	 * later longer strings keep the first length.
	 */
	private int m_stringLength = 0;

	/**
	 * Default constructor without name and scope
	 */
	Parameter() {

	}

	/**
	 * Constructor for creating a simple parameter according to parameter type and scope
	 * @param a_name  The name of the parameter that will be used in a call to setParameter
	 * @param a_scope One of the scope constants defined by this class
	 */
	public Parameter(String a_name, String a_scope) {
		m_name = a_name;
		m_scope = a_scope;
	}

	/**
	 * Sets the scope of a parameter
	 * @param a_scope One of the scope constants defined by this class
	 */
	public void setScope(String a_scope) {
		m_scope = a_scope;
	}

	/**
	 * Sets the value of an XML node parameter.
	 * @param a_xmlValue
	 */
	public void setValue(Node a_xmlValue) {
		setType(TYPE_NODE);
		m_value = new MyNode(a_xmlValue);
	}

	/**
	 * Sets the value of a string parameter.
	 * @param a_stringValue
	 */
	public void setValue(String a_stringValue) {
		setType(TYPE_STRING);
		m_value = a_stringValue;
		// Only the first non-null string sets the length, e.g. "abc" then "abcdef" leaves the
		// length at 3 unless setStringLength is called.
		if (m_stringLength == 0 && a_stringValue != null) {
			setStringLength(a_stringValue.length());
		}
	}

	/**
	 * Sets the value of an integer parameter.
	 * @param a_intValue
	 */
	public void setValue(int a_intValue) {
		setType(TYPE_INT);
		m_value = new Integer(a_intValue);
	}

	/**
	 * Sets the value of an long parameter.
	 * @param a_longValue
	 */
	public void setValue(long a_longValue) {
		setType(TYPE_LONG);
		m_value = new Long(a_longValue);
	}

	/**
	 * Sets the value of a boolean parameter.
	 * @param a_booleanValue
	 */
	public void setValue(boolean a_booleanValue) {
		setType(TYPE_BOOLEAN);
		m_value = Boolean.valueOf(a_booleanValue);
	}

	/**
	 * Sets the value of a double parameter.
	 * @param a_doubleValue
	 */
	public void setValue(double a_doubleValue) {
		setType(TYPE_DOUBLE);
		m_value = new Double(a_doubleValue);
	}

	/**
	 * Sets the value of an xml parameter.
	 * @param a_xmlString
	 */
	public void setXMLValue(String a_xmlString) {
		setType(TYPE_XMLSTRING);
		m_value = new MyNode(a_xmlString);
	}

	/**
	 * Allows a parameter name to be changed to a new name.
	 * @param a_name The new parameter name
	 */
	public void setName(String a_name) {
		m_name = a_name;
	}

	/**
	 * Change the data value of the parameter
	 * @param a_newValue
	 */
	public void changeValue(String a_newValue) {
		// The type must be set first (by a setValue overload or setType), because the new text is
		// parsed according to it.
		Contract.require( (!Contract.isOff()) && (m_type==null) ? "changeValue should not be called for uninitialized parameters" : null );
		if (TYPE_BOOLEAN.equals(m_type)) {
			// The server sends booleans as "1"; any other text goes through Boolean.valueOf, so
			// "true" in any case gives true and everything else, including null, gives false.
			if (TRUE_VALUE.equals(a_newValue))
				m_value = Boolean.TRUE;
			else
				m_value = Boolean.valueOf(a_newValue);
		} else if (TYPE_DOUBLE.equals(m_type)) {

			// Empty or null numeric text becomes zero, while unparsable text is only logged and
			// the previous value is kept.
			if(StringUtil.isEmpty(a_newValue))
			{
				m_value = new Double(0);
			}
			else
			{
				try
				{
					m_value = Double.valueOf(a_newValue);
				}
				catch(NumberFormatException ex)
				{
					LOG.error("Error parsing double value: " + a_newValue);
				}
			}
		} else if (TYPE_INT.equals(m_type)) {

			if(StringUtil.isEmpty(a_newValue))
			{
				m_value = new Integer(0);
			}
			else
			{
				try
				{
					m_value = Integer.valueOf(a_newValue);
				}
				catch(NumberFormatException ex)
				{
					LOG.error("Error parsing int value: " + a_newValue);
				}
			}

		} else if (TYPE_LONG.equals(m_type)) {

			if(StringUtil.isEmpty(a_newValue))
			{
				m_value = new Long(0);
			}
			else
			{
				try
				{
					m_value = Long.valueOf(a_newValue);
				}
				catch(NumberFormatException ex)
				{
					LOG.error("Error parsing int value: " + a_newValue);
				}
			}

		} else if (TYPE_STRING.equals(m_type)) {
			// A null string is stored as the empty string, so getStringValue never returns null
			// after changeValue.
			if (a_newValue == null)
				m_value = EMPTY_STRING;
			else
				m_value = a_newValue;
		} else if (TYPE_NODE.equals(m_type) || TYPE_XMLSTRING.equals(m_type)) {
			// Both XML types are stored as a string-backed holder; it is parsed into a node only
			// when getXMLValue is called.
			if (a_newValue == null)
				m_value = new MyNode(EMPTY_STRING);
			else
				m_value = new MyNode(a_newValue);
		}
	}

	/**
	 * Return the data value of this parameter as integer
	 */
	public int getIntValue() {
		// Calls m_type.equals, so an untyped parameter throws NullPointerException here whether or
		// not contracts are enabled.
		Contract.require( (!Contract.isOff()) && (!m_type.equals(TYPE_INT)) ? "getIntValue should only be called for integers" : null );
		// A value that was never set reads as 0; getLongValue, getBooleanValue and getDoubleValue
		// likewise default to 0 or false.
		if (m_value == null)
			return 0;
		return ((Integer) m_value).intValue();
	}

	/**
	 * Return the data value of this parameter as long
	 */
	public long getLongValue() {
		Contract.require( (!Contract.isOff()) && (!m_type.equals(TYPE_LONG)) ? "getLongValue should only be called for longs" : null );
		if (m_value == null)
			return 0;
		return ((Long) m_value).longValue();
	}

	/**
	 * Return the data value of this parameter as string
	 */
	public String getStringValue() {
		Contract.require( (!Contract.isOff()) && (!m_type.equals(TYPE_STRING)) ? "getStringValue should only be called for Strings" : null );
		return (String) m_value;
	}

	/**
	 * Return the data value of this parameter as boolean
	 */
	public boolean getBooleanValue() {
		Contract.require( (!Contract.isOff()) && (!m_type.equals(TYPE_BOOLEAN)) ? "getBooleanValue should only be called for booleans" : null );
		if (m_value == null)
			return false;
		return ((Boolean) m_value).booleanValue();
	}

	/**
	 * Return the data value of this parameter as double
	 */
	public double getDoubleValue() {
		Contract.require( (!Contract.isOff()) && (!m_type.equals(TYPE_DOUBLE)) ? "getDoubleValue should only be called for doubles" : null );
		if (m_value == null)
			return 0;
		return ((Double) m_value).doubleValue();
	}

	/**
	 * Return the data value of this parameter as XML node
	 */
	public Node getXMLValue() {
		Contract.require( (!Contract.isOff()) && ( (!m_type.equals(TYPE_NODE)) && (!m_type.equals(TYPE_XMLSTRING)) ) ? "getXMLValue should only be called for XML nodes" : null );
		if (m_value == null)
			return null;
		return ((MyNode) m_value).asNode();
	}

	/**
	 * Return the data value of this parameter as XML string
	 */
	public String getXMLValueAsString() {
		Contract.require( (!Contract.isOff()) && ( (!m_type.equals(TYPE_NODE)) && (!m_type.equals(TYPE_XMLSTRING)) ) ? "getXMLValueAsString should only be called for XML nodes" : null );
		if (m_value == null)
			return EMPTY_STRING;
		return ((MyNode) m_value).asString();
	}

	/**
	 * Return the data type of this parameter
	 */
	public String getType() {
		return m_type;
	}

	/**
	 * Return the name of this parameter
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Return the scope of this parameter
	 */
	public String getScope() {
		return m_scope;
	}

	/**
	 * Sets the data type of this parameter
	 * @param a_type
	 */
	public void setType(String a_type) {
		m_type = a_type;
	}

	/**
	 * Requires the type to be set; RequestCreator uses this to choose between node and basic
	 * encoding.
	 */
	boolean isNode() {
		return ((m_type.equals(TYPE_NODE)) || (m_type.equals(TYPE_XMLSTRING)));
	}

	/**
	 * The string representation of a Parameter is
	 * the same as its value representation
	 */
	@Override
	public String toString() {
		if (m_value == null)
			return EMPTY_STRING;
		// Booleans are rendered as "1" or "0", matching what changeValue accepts as true.
		if (m_value instanceof Boolean) {
			String value = m_value.toString();
			if (value.equalsIgnoreCase("true"))
				return "1";
			else
				return "0";
		}
		return m_value.toString();
	}

	/**
	 * Returns the string representation, normalized via StringUtil for string parameters.
	 */
	public String toNormalizedString() {
		// Only string parameters are normalized; the others are sent exactly as toString renders
		// them.
		if (m_type.equals(TYPE_STRING))
			return (StringUtil.normalize(toString()));
		else
			return (toString());
	}

	public int getStringLength() {
		return m_stringLength;
	}

	public void setStringLength(int a_stringLength) {
		m_stringLength = a_stringLength;
	}
}
