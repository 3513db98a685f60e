package com.calravio.webtop.client.communication.external;

import com.calravio.webtop.client.xml.XMLElement;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * This class represents a request sent by an external application. It provides
 * an API for generating valid request messages. Requests consist of a command
 * and (optional) parameters.
 * <p>
 * Parameters are name/value pairs that can transfer any information.
 */
public class RequestMessage {

	/**
	 * The default back end. If the request does not set a back
	 * end, this back end will be used.
	 */
	public static final String DEFAULT_BACKEND_ERP = "erp"; //$NON-NLS-1$

	/**
	 * This is the name attribute common to many tags.
	 */
	public static final String ATTR_NAME = "name"; //$NON-NLS-1$
	public static final String ATTR_BACKEND = "backend"; //$NON-NLS-1$

	/**
	 * <arg>[CONTENT]</arg> is an argument to a command.
	 */
	public static final String TAG_ARG = "arg"; //$NON-NLS-1$

	/**
	 * <command> command tag. The name attribute holds the name of the command.
	 * Use <arg> tags to supply arguments to the command.
	 */
	public static final String TAG_COMMAND = "command"; //$NON-NLS-1$

	/**
	 * <parameter name="name">[CONTENT]</parameter> is a name value pair that can hold
	 * any sort of information. The content of the tag is the value for the parameter
	 * that is stored under the given name.
	 */
	public static final String TAG_PARAMETER = "parameter"; //$NON-NLS-1$

	/**
	 * This is the root tag for a request message.
	 */
	public static final String TAG_REQUEST = "request"; //$NON-NLS-1$

	/**
	 * This class represents a command in a request. A command has a name and can
	 * have several arguments that express the target of the command or give
	 * further information on how to perform the command.
	 */
	public class Command {

		private final XMLElement m_commandElement;

		public Command (XMLElement commandXML) {
			// Checked only when assertions are enabled, so in production a mismatched element is
			// accepted.
			assert commandXML != null && commandXML.getName ().equals (TAG_COMMAND);
			m_commandElement = commandXML;
		}

		public Command (String name, String... arguments) {
			m_commandElement = createElement (TAG_COMMAND);
			setName (name);
			// Arguments are stored in order as child arg elements; getArguments returns them in
			// the same order.
			addArguments (arguments);
		}

		// Sets the name of the command.
		public final void setName (String name) {
			m_commandElement.setAttribute (ATTR_NAME, name);
		}

		public String getName () {
			return m_commandElement.getStringAttribute (ATTR_NAME);
		}

		public final void addArguments (String... arguments) {
			// A null array adds no arguments; null entries inside it are added.
			if (arguments != null) {
				for (String arg : arguments) {
					XMLElement argElement = createElement (TAG_ARG);
					argElement.setContent (arg);
					m_commandElement.addChild (argElement);
				}
			}
		}

		public List<String> getArguments () {
			List<String> arguments = new ArrayList<String> ();
			Enumeration<?> children = m_commandElement.enumerateChildren ();
			while (children.hasMoreElements ()) {
				Object element = children.nextElement ();
				if (element instanceof XMLElement) {
					XMLElement xmlElement = (XMLElement) element;
					if (TAG_ARG.equals (xmlElement.getName ())) {
						// Only arg children are returned, in document order; other children of the
						// command are skipped.
						arguments.add (xmlElement.getContent ());
					}
				}
			}
			return arguments;
		}

		public XMLElement asXML () {
			return m_commandElement;
		}
	}

	/**
	 * This class represents a parameter in a request. A parameter is a name/value
	 * pair.
	 */
	public class Parameter {

		private final XMLElement m_parameterElement;

		public Parameter (XMLElement parameterXML) {
			assert parameterXML != null && parameterXML.getName ().equals (TAG_PARAMETER);
			m_parameterElement = parameterXML;
		}

		public Parameter (String name, String value) {
			m_parameterElement = createElement (TAG_PARAMETER);
			m_parameterElement.setAttribute (ATTR_NAME, name);
			m_parameterElement.setContent (value);
		}

		public String getName () {
			return m_parameterElement.getStringAttribute (ATTR_NAME);
		}

		public String getValue () {
			return m_parameterElement.getContent ();
		}

		public XMLElement asXML () {
			return m_parameterElement;
		}
	}

	private final XMLElement m_requestElement;

	public RequestMessage (XMLElement requestXML) {
		assert requestXML != null && requestXML.getName ().equals (TAG_REQUEST);
		m_requestElement = requestXML;
	}

	public RequestMessage () {
		m_requestElement = createElement (TAG_REQUEST);
	}

	final static XMLElement createElement (String name) {
		// Every element is built the same way so created messages match those parsed by the
		// reader.
		XMLElement element = new XMLElement (new Hashtable (), false, false);
		element.setName (name);
		return element;
	}

	/**
	 * Sets the backend that shall execute the request. This parameter is optional.
	 * If it is not provided, the default back end {@value #DEFAULT_BACKEND_ERP}
	 * will be used.
	 */
	public void setBackend (String backend) {
		m_requestElement.setAttribute (ATTR_BACKEND, backend);
	}

	/**
	 * Returns the target back end of this request message. If the message has no
	 * explicit back end assignment, the default back end will be returned.
	 * 
	 * @return the target back end or the default back end (see
	 *         {@link #DEFAULT_BACKEND_ERP}.
	 */
	public String getBackend () {
		// A missing backend attribute reads as "erp".
		return m_requestElement.getStringAttribute (ATTR_BACKEND, DEFAULT_BACKEND_ERP);
	}

	/**
	 * Adds the command to this request message.
	 */
	public void setCommand (Command command) {
		// Adds another command child rather than replacing one; getCommand only returns the one
		// found by findElement.
		m_requestElement.addChild (command.asXML ());
	}

	/**
	 * Retrieves the command from this request message.
	 * 
	 * @return command or <code>null</code> if no command is set
	 */
	public Command getCommand () {
		XMLElement commandXML = XMLElement.findElement (m_requestElement, TAG_COMMAND);
		// Returns null when there is no command element; the message handler answers that case
		// with an error.
		return commandXML == null ? null : new Command (commandXML);
	}

	/**
	 * Adds the parameter to the main request element.
	 * 
	 * @param name
	 *            the name of the parameter
	 * @param value
	 *            the value of the parameter
	 */
	public void addParameter (String name, String value) {
		addParameter (new Parameter (name, value));
	}

	/**
	 * Adds the parameter to the main request element.
	 * 
	 * @param parameter
	 *            the parameter that should be added
	 * @see #addParameter(String, String)
	 */
	public void addParameter (Parameter parameter) {
		// Duplicate names are allowed; all are kept in insertion order.
		m_requestElement.addChild (parameter.asXML ());
	}

	/**
	 * Retrieve all parameters from this message.
	 * 
	 * @return the list of parameters, empty if there are none
	 */
	public List<Parameter> getParameters () {
		List<Parameter> parameters = new ArrayList<Parameter> ();
		Enumeration<?> children = m_requestElement.enumerateChildren ();
		while (children.hasMoreElements ()) {
			Object element = children.nextElement ();
			if (element instanceof XMLElement) {
				XMLElement xmlElement = (XMLElement) element;
				if (TAG_PARAMETER.equals (xmlElement.getName ())) {
					// Only parameter children are collected; the command and other children are
					// skipped.
					parameters.add (new Parameter (xmlElement));
				}
			}
		}
		return parameters;
	}

	/**
	 * Retrieve a parameter value by name from this message.
	 * 
	 * @param parameterName
	 *            name of the parameter (must not be <code>null</code>)
	 * @return the parameter value or <code>null</code> if there is no parameter
	 *         with the given name
	 */
	public String getParameterValue (String parameterName) {
		assert parameterName != null;
		Enumeration<?> children = m_requestElement.enumerateChildren ();
		while (children.hasMoreElements ()) {
			Object element = children.nextElement ();
			if (element instanceof XMLElement) {
				XMLElement xmlElement = (XMLElement) element;
				if (TAG_PARAMETER.equals (xmlElement.getName ())) {
					Parameter parameter = new Parameter (xmlElement);
					// With duplicate names the first matching parameter wins.
					if (parameterName.equals (parameter.getName ())) {
						return parameter.getValue ();
					}
				}
			}
		}
		return null;
	}

	public XMLElement asXML () {
		return m_requestElement;
	}

	public String toXMLString () {
		return m_requestElement.toString ();
	}
}
