/*
 * Builds a request to the "DataServlet" endpoint that calls the server's "callBusinessLogic"
 * method for one GBF action. Constructors chain down to the protected ones, which set the session
 * id, method and command type, and then add optional node, command id, key-modifier and
 * selected-node arguments. send requires a "callResult" element in the response and keeps it for
 * getXML.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.xml.XMLElement;

import java.util.Enumeration;

public class GBFRequest extends Request {
	public static final int MENU_CMD = 0;
	public static final int EXPAND_CMD = 1;
	public static final int SELECT_CMD = 2;
	public static final int ACTIVATE_CMD = 3;
	public static final int DROP_CMD = 4;

	/**
	 * Indexed by the type constants above, so this order must match them; a type outside 0 to 4
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] COMMANDTYPES = { "FUNCTION", "EXPAND",
			"SELECT", "ACTIVATE", "DROP" };

	private static final String CALLBUSINESSLOGIC = "callBusinessLogic";

	private XMLElement m_xmlDocument;

	public GBFRequest(Framework framework, String pid, int type,
			XMLElement nodes, String commandId) {
		// Passes a null node context, so no "node" argument is set.
		this(framework, pid, type, nodes, null, commandId);
	}

	public GBFRequest(Framework framework, String pid, int type,
			XMLElement nodes, TreeNode nodeContext, String commandId) {
		this(framework, pid, type, nodes, nodeContext);
		setArg("gbfCommandId", commandId);
	}

	public GBFRequest(Framework framework, String pid, int type,
			XMLElement nodes, TreeNode nodeContext) {
		this(framework, pid, type);
		if (nodeContext != null) {
			setArg("node", nodeContext.getNodeId());
		}
		initNodeArgs(nodes);
	}

	public GBFRequest(Framework framework, String pid, int type, XMLElement nodes) {
		this(framework, pid, type);
		initNodeArgs(nodes);
	}

	public GBFRequest(Framework framework, String pid, int type, XMLElement element,
			TreeNode nodeContext, boolean shift, boolean ctrl) {
		this(framework, pid, type);
		// String concatenation yields "true" or "false".
		setArg("shiftKey", shift + "");
		setArg("ctrlKey", ctrl + "");
		if (nodeContext != null) {
			setArg("node", nodeContext.getNodeId());
		}
		initNodeArgs(element);
	}

	protected GBFRequest(Framework framework, String pid, int type) {
		this(framework, pid);
		setArg("method", CALLBUSINESSLOGIC);
		setArg("gbfCommandType", COMMANDTYPES[type]);
		// The check comes after the arguments are set, but the exception still prevents any
		// request with a null PID from being built.
		if (pid == null) {
			throw new RuntimeException(
					"No process ID specified in GBF CallBusinessLogic");
		}

	}

	protected GBFRequest(Framework framework, String pid) {
		super(framework, "DataServlet", "erp");
		setArg("sessionId", pid);
	}

	protected void initNodeArgs(XMLElement nodeList) {
		// With no selection, a single "node1" argument of "0" is sent.
		if (nodeList == null || nodeList.getChildren() == null
				|| nodeList.getChildren().size() == 0) {
			setArg("node1", "0");
		} else {
			// Numbering starts at 1 from the children's "id" attributes: children with ids a and b
			// give node1=a and node2=b.
			int j = 1;
			Enumeration nodes = nodeList.getChildren().elements();
			while (nodes.hasMoreElements()) {
				String nodeID = (String) ((XMLElement) nodes.nextElement())
						.getAttribute("id");
				setArg("node" + j, nodeID);
				j++;
			}
		}
	}

	public Response send() {
		try {
			Response response = super.send();
			// A response without a "callResult" element is treated as a parse failure.
			m_xmlDocument = response.getArgAsElt("callResult");
			if (m_xmlDocument == null) {
				throw new RuntimeException("Parse error");
			}
			return response;
		} catch (RuntimeException e) {
			Tracer.getInstance().trace(
					"********* Invalid GBF Response **********");
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns null until send has succeeded.
	 */
	public XMLElement getXML() {
		return m_xmlDocument;
	}
}
