/*
 * Fetches a form definition from the "inabler" backend and turns the reply into DOM nodes.
 * getFormDefinition runs process, which builds a request in createFormRequest and sends it through
 * XMLEngine. process then parses each returned message keyed PANELDEF, INFFKEYS or OPTIONS into a
 * root element through convertMsg2Node and readXMLFile. Those nodes and any chained next response
 * are kept in instance fields, so the getters show the state after the last process call. A reused
 * instance keeps a node from an earlier call when a later reply lacks that key.
 */
package com.calravio.inabler.server.formgen;

import com.infinium.base.Application;
import com.infinium.base.User;
import com.infinium.beans.InfMessage;
import com.infinium.beans.InfMessages;
import com.infinium.beans.InfRequest;
import com.infinium.beans.InfResponse;
import com.infinium.xml.XMLEngine;
import com.infinium.xml.XMLRequestBuilder;
import com.calravio.inabler.server.InablerBackend;
import com.calravio.inabler.server.InablerEnviroment;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.util.WebtopProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OnlineFormRetriever {
	/**
	 * Message keys compared exactly against InfMessage.getMsgKey() to decide which field a parsed
	 * message fills.
	 */
	private static String PANELDEF = "PANELDEF";
	private static String INFFKEYS = "INFFKEYS";
	private static String OPTIONS = "OPTIONS";

	/**
	 * Written only by process and read by the getters; each is null until a reply supplies it.
	 */
	private InfResponse m_nextResponse = null;
	private Node m_INFFKEYS = null;
	private Node m_OPTIONS = null;
	private Node m_FormNode = null;

	public OnlineFormRetriever() {
	}

	/**
	 * @return Returns the m_nextResponse.
	 */
	public InfResponse getNextResponse() {
		return m_nextResponse;
	}

	public Node getFormNode() {
		return m_FormNode;
	}

	public Node getFunctionKeys() {
		return m_INFFKEYS;
	}

	public Node getOptions() {
		return m_OPTIONS;
	}

	public FormDefinition getFormDefinition(User user, String sessionCode, String sessionId) throws ExecutionException {
		InablerBackend backend = (InablerBackend) WebtopProperties.getInstance().getBackend("inabler");
		process(user, backend.getCurrentEnvironment(), sessionCode, sessionId);
		// Any of the three nodes may be null here if the reply had no message with that key or its
		// text failed to parse.
		FormDefinition formdef = new FormDefinition(m_FormNode, m_INFFKEYS, m_OPTIONS);
		// The definition is tagged with the session code, which createFormRequest also used as the
		// form ID, not with sessionId.
		formdef.setSessionId(sessionCode);
		return formdef;
	}

	/**
	 * Any exception is printed and thrown on as an ExecutionException, so no FormDefinition is
	 * built from nodes the failed call did not set.
	 */
	private void process(User user, final InablerEnviroment environment,
			String sessioncode, String sessionId) throws ExecutionException
	{
		InfResponse response = null;
		try {
			XMLEngine xmlEngine = new XMLEngine();
			Application appl = (Application) environment;
			// Request parameters and connection details come from the current environment and the
			// given user.
			InfRequest request = createFormRequest(user, environment, sessioncode,sessionId);
			response = new InfResponse();

			// Send the request to the backend
			xmlEngine.processInfRequest(request, appl, user, response);
			if (response != null) {
				Enumeration en = response.getHeaderNames();
				if (en != null) {
					String key = null, value = null;
					while (en.hasMoreElements()) {
						key = (String) en.nextElement();
						value = response.getHeader(key);
						if ((value != null) && (value.length() > 0)) {
						}
					}
				}
			}

			InfMessages infMessages;

			if (response != null) {
				infMessages = response.getInfMessages();
				InfMessage infMessage = null;
				if (infMessages != null) {
					for (int i = 0; i < infMessages.size(); i++) {
						infMessage = (InfMessage) infMessages.getAttribute(i);
						// A null message key throws here, and the catch turns it into an
						// ExecutionException; if a key repeats, the last message with that key
						// wins.
						if (infMessage.getMsgKey().equals(PANELDEF)) {
							m_FormNode = convertMsg2Node(infMessage);
						} else if (infMessage.getMsgKey().equals(INFFKEYS)) {
							m_INFFKEYS = convertMsg2Node(infMessage);
						} else if (infMessage.getMsgKey().equals(OPTIONS)) {
							m_OPTIONS = convertMsg2Node(infMessage);
						}
					}
				}

				Object nextResponse = null;
				if (response != null && response.getNextResponse() != null) {
					// Only an attribute that really is an InfResponse is kept; otherwise
					// m_nextResponse keeps whatever value it had before.
					nextResponse = response.getNextResponse().getAttribute(
							"InfResponse");
					if (nextResponse instanceof InfResponse)
						m_nextResponse = (InfResponse) nextResponse;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
			throw ExecutionException.createXFEException("Could not retrieve form " + sessioncode, e, false);
		}
	}

	private Node convertMsg2Node(InfMessage a_msg) {
		Node rootNode = null;
		try {
			// Prepending the XML declaration lets the message text be parsed as a standalone
			// document.
			StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>");
			sb.append(a_msg.getMsgMessage());

			String msgString = sb.toString();
			// The patterns hold no regex metacharacters, so the literal U tags are removed:
			// "<a><U>x</U></a>" becomes "<a>x</a>".
			msgString = msgString.replaceAll("<U>", "");
			msgString = msgString.replaceAll("</U>", "");
			msgString = msgString.replaceAll("<//U>", "");

			Reader r = new StringReader(msgString);
			rootNode = readXMLFile(getInputSource(r));
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
		}
		return rootNode;
	}

	private InfRequest createFormRequest(User user, final InablerEnviroment environment, String formID, String sessionId) {
		InfRequest request = null;
		Hashtable params = new Hashtable();
		params.put("Type", "Write");
		params.put("SourceID", "menu");
		params.put("Encoded", "Yes");
		params.put("proxyId", environment.getId());
		// Joins system, version and form ID with slashes, e.g. system "S", version "1", form "ABC"
		// gives "S/1/ABC".
		params.put("Param", environment.getSystem() + "/" + environment.getVersion() + "/" + formID);
		params.put("SessionID", sessionId);
		params.put("AppID", "w3app");
		XMLRequestBuilder builder = new XMLRequestBuilder();
		try {
			request = (InfRequest) builder.buildRequest(params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Login credentials are attached only when a user is given.
		if (user != null)
			request.setLogin(user.getName(), user.getPassword());
		request.addAttribute("_contextPath", environment.getContextPath());
		// Takes the sessionId from index 20 onward; a sessionId shorter than 20 characters throws
		// StringIndexOutOfBoundsException.
		request.setUniqueID(sessionId.substring(20));
		request.setPort(environment.getPort());
		request.setHost(environment.getHost());
		request.setPlatform(environment.getPlatform());

		return request;

	}

	private InputSource getInputSource(Reader a_reader) {
		return new InputSource(a_reader);
	}

	private Node readXMLFile(InputSource a_inputSource) throws IOException, SAXException {
		// A new parser is created on each call, so no parser state is shared between messages.
		DOMParser parser = new DOMParser();
		// Keep external entities and DTDs from being loaded
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		// After parsing, the stream behind the input source is closed, preferring the character
		// reader over the byte stream.
		parser.parse(a_inputSource);
		Reader reader = a_inputSource.getCharacterStream();
		if (reader != null) {
			reader.close();
		} else {
			InputStream inputStream = a_inputSource.getByteStream();
			if (inputStream != null)
				inputStream.close();
		}
		// Returns the root element, not the Document, so callers work directly on the message's
		// top element.
		return parser.getDocument().getDocumentElement();
	}

}
