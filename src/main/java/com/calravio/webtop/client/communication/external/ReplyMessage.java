package com.calravio.webtop.client.communication.external;

import com.calravio.webtop.client.xml.XMLElement;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * <code> ReplyMessage </code> represents a reply sent to an external application.
 * <p>
 * A reply message consists of a success indicator and informational
 * messages, each of which with an indicator whether it is an info, warning or error
 * message.
 * <p>
 * Valid messages representing a message reply look like this:
 * 
 * <pre>
 * {@code
 *  <message level="error|warning|info" code="optional">
 *  	<summary>...</summary>
 *  	<detail>...</detail>
 *  	... - Any number of detail messages are allowed
 *  </message>
 * }
 * </pre>
 */
public class ReplyMessage {

	/**
	 * This enum contains the supported severity levels for a message in a reply.
	 */
	public enum MessageLevel {
		INFO, WARNING, ERROR
	}

	/**
	 * This is the root tag for a message reply.
	 */
	public static final String TAG_REPLY = "reply"; //$NON-NLS-1$

	/**
	 * This is the tag for an informational message.
	 */
	public static final String TAG_MESSAGE = "message"; //$NON-NLS-1$

	/**
	 * A detail message.
	 */
	public static final String TAG_DETAIL = "detail"; //$NON-NLS-1$

	/**
	 * The summary of a message.
	 */
	public static final String TAG_SUMMARY = "summary"; //$NON-NLS-1$

	public static final String ATTR_LEVEL = "level"; //$NON-NLS-1$
	public static final String ATTR_CODE = "code"; //$NON-NLS-1$
	public static final String ATTR_SUCCESS = "success"; //$NON-NLS-1$

	/**
	 * This class represents a message. A message has a severity level, a code, a
	 * summary and a list of details.
	 */
	public static class Message {

		private final XMLElement m_messageElement;

		public Message (XMLElement messageXML) {
			// Checked only when assertions are enabled.
			assert messageXML != null && messageXML.getName ().equals (TAG_MESSAGE);
			m_messageElement = messageXML;
		}

		public Message (MessageLevel level, String summary) {
			m_messageElement = RequestMessage.createElement (TAG_MESSAGE);
			// The level is stored in lower case, e.g. ERROR becomes "error"; getLevel upper-cases
			// it again.
			m_messageElement.setAttribute (ATTR_LEVEL, level.name ().toLowerCase ());

			XMLElement summaryXML = RequestMessage.createElement (TAG_SUMMARY);
			summaryXML.setContent (summary);
			m_messageElement.addChild (summaryXML);
		}

		public String getSummary () {
			XMLElement summaryXML = XMLElement.findElement (m_messageElement, TAG_SUMMARY);
			return summaryXML == null ? null : summaryXML.getContent ();
		}

		public MessageLevel getLevel () {
			String levelString = m_messageElement.getStringAttribute (ATTR_LEVEL);
			if (levelString != null) {
				try {
					// Any unknown or missing level is read back as INFO.
					return MessageLevel.valueOf (levelString.toUpperCase ());
				} catch (IllegalArgumentException ex) {
					// unknown level, fall back to INFO
				}
			}
			return MessageLevel.INFO;
		}

		public void setCode (String code) {
			m_messageElement.setAttribute (ATTR_CODE, code);
		}

		public String getCode () {
			return m_messageElement.getStringAttribute (ATTR_CODE);
		}

		public void addDetail (String... details) {
			// A null array adds nothing; null entries inside it are added as details.
			if (details != null) {
				for (String detail : details) {
					XMLElement detailXML = RequestMessage.createElement (TAG_DETAIL);
					detailXML.setContent (detail);
					m_messageElement.addChild (detailXML);
				}
			}
		}

		public List<String> getDetails () {
			List<String> details = new ArrayList<String> ();
			Enumeration<?> children = m_messageElement.enumerateChildren ();
			while (children.hasMoreElements ()) {
				Object element = children.nextElement ();
				if (element instanceof XMLElement) {
					XMLElement xmlElement = (XMLElement) element;
					if (TAG_DETAIL.equals (xmlElement.getName ())) {
						details.add (xmlElement.getContent ());
					}
				}
			}
			return details;
		}

		public XMLElement asXML () {
			return m_messageElement;
		}
	}

	private final XMLElement m_replyElement;

	public ReplyMessage (boolean success) {
		m_replyElement = RequestMessage.createElement (TAG_REPLY);
		// Stored as the text "true" or "false".
		m_replyElement.setAttribute (ATTR_SUCCESS, String.valueOf (success));
	}

	public ReplyMessage (XMLElement replyXML) {
		assert replyXML != null && replyXML.getName ().equals (TAG_REPLY);
		m_replyElement = replyXML;
	}

	public void setMessage (Message message) {
		// Each call adds another message child; getMessage only returns the one found by
		// findElement.
		m_replyElement.addChild (message.asXML ());
	}

	public void setMessage (MessageLevel level, String summary, String... details) {
		Message message = new Message (level, summary);
		message.addDetail (details);
		setMessage (message);
	}

	public Message getMessage () {
		XMLElement messageXML = XMLElement.findElement (m_replyElement, TAG_MESSAGE);
		return messageXML == null ? null : new Message (messageXML);
	}

	public boolean isSuccessful () {
		// A missing success attribute counts as failure.
		String success = m_replyElement.getStringAttribute (ATTR_SUCCESS, "false"); //$NON-NLS-1$
		return Boolean.parseBoolean (success);
	}

	public XMLElement asXML () {
		return m_replyElement;
	}

	public String toXMLString () {
		return m_replyElement.toString ();
	}
}
