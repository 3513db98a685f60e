/*
 * Builds a tab for customizing one help document, identified by help id, version and language
 * code. The constructor fetches the help XML and any stored customization XML from
 * CustomizeServlet and parses both with parse. It then creates a TopicLabel for the root and one
 * for each ID-carrying element not nested in another, since fill stops descending at the first ID
 * it meets. Each TopicLabel registers itself in m_labels and loads its stored text and TYPE from
 * the map keyed by ID. save turns m_labels back into a Customizations document; delete asks the
 * server to drop it and closes the tab on success.
 */
package com.calravio.eboks.client;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.ICustomizeHandler;
import com.calravio.webtop.client.RowLayout;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XLabel;
import com.calravio.webtop.client.widgets.XWidget;
import com.calravio.webtop.client.xml.nano.IXMLElement;
import com.calravio.webtop.client.xml.nano.NonValidator;
import com.calravio.webtop.client.xml.nano.StdXMLBuilder;
import com.calravio.webtop.client.xml.nano.StdXMLParser;
import com.calravio.webtop.client.xml.nano.StdXMLReader;
import com.calravio.webtop.client.xml.nano.XMLElement;
import com.calravio.webtop.client.xml.nano.XMLEntityResolver;
import com.calravio.webtop.client.xml.nano.XMLException;
import com.calravio.webtop.client.xml.nano.XMLWriter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class EditHelpForm extends AbstractFormWidget implements ICustomizeHandler
{
	/**
	 * Shows the Header/Title text of the help document; it is disabled and save never reads it.
	 */
	private JTextField m_title;

	/**
	 * Prefilled from a stored FeedbackLinkCustomization; save writes it back escaped, and only
	 * when non-empty.
	 */
	private JTextField m_feedbackLink;

	/**
	 * Filled by the TopicLabel constructor itself, root label first and then topics in document
	 * order; save iterates it to rebuild the customization XML.
	 */
	private Vector m_labels = new Vector();

	/**
	 * Together with m_version and m_lc, identifies the document in every CustomizeServlet request,
	 * including those sent by save and delete.
	 */
	private String m_helpId;

	private String m_version;

	private String m_lc;

	public EditHelpForm(AbstractBackend a_backend, String a_helpId, String a_version, String a_lc)
	{
		super(a_backend, "");

		m_helpId = a_helpId;
		m_version = a_version;
		m_lc = a_lc;

		setTabIconActiveTab("webtop/client/icons/customize/customize_label.gif");

		setButtonContainer(new ButtonContainer(getFramework()));
		getButtonContainer().showTabCommandButton(new Command(getFramework(), "save", this, "save"), false, false, null);
		getButtonContainer().showTabCommandButton(new Command(getFramework(), "delete", this, "delete"), false, false, null);
		getButtonContainer().refresh();

		JPanel panel = new JPanel();
		RowLayout rowLayout = new RowLayout(5, true);
		panel.setLayout(rowLayout);
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Get helpxml
		Request req = new Request(getFramework(), "CustomizeServlet", "eboks");
		req.setArg("gethelpxml", "true");
		req.setArg("id", a_helpId);
		req.setArg("version", a_version);
		req.setArg("lc", a_lc);
		Response response = req.send();
		String xml = response.getArg("xml");
		// The form cannot be built without the help XML, so a missing or unparsable document is
		// reported to the user and stops construction with an exception that carries the cause.
		XMLElement root = null;
		try
		{
			root = parse(xml);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ModalDialog.showError(getFramework(), "Help XML could not be loaded for id " + a_helpId);
			throw new IllegalStateException("Help XML could not be loaded for id " + a_helpId, e);
		}

		XGroup group = new XGroup(getFramework(), 3, 2, false, false, "");

		group.addItem(new JLabel("Title"), 0, 0, 1, 1);
		m_title = JTextComponentCreator.createTextField();
		m_title.setColumns(30);
		m_title.setEnabled(false);
		group.addItem(m_title, 0, 1, 1, 1);

		String title = "";
		// A missing Header or Title element leaves the title blank instead of failing.
		XMLElement headerElem = (XMLElement) root.getFirstChildNamed("Header");
		if (headerElem != null)
		{
			XMLElement titleElem = (XMLElement) headerElem.getFirstChildNamed("Title");
			if (titleElem != null)
			{
				title = titleElem.getContent();
			}
		}
		m_title.setText(title);

		group.addItem(new JLabel("Feedback mail"), 2, 0, 1, 1);
		m_feedbackLink = JTextComponentCreator.createTextField();
		m_feedbackLink.setColumns(20);
		group.addItem(m_feedbackLink, 2, 1, 1, 1);

		panel.add(group);

		// Get customizexml
		req = new Request(getFramework(), "CustomizeServlet", "eboks");
		req.setArg("getcustomizexml", "true");
		req.setArg("id", a_helpId);
		req.setArg("version", a_version);
		req.setArg("lc", a_lc);
		response = req.send();
		xml = response.getArg("xml");
		// Maps each TopicCustomization's ID attribute to its element so each TopicLabel can look
		// itself up; an absent or empty reply leaves the map empty.
		Hashtable customizations = new Hashtable();
		if (xml != null && !xml.equals(""))
		{
			XMLElement custs = null;
			try
			{
				custs = parse(xml);
				for (int i = 0; i < custs.getChildrenCount(); i++)
				{
					XMLElement cust = (XMLElement) custs.getChildAtIndex(i);

					if (cust.getName().equals("TopicCustomization"))
					{
						customizations.put(cust.getAttribute("ID", null), cust);
					}
					else if (cust.getName().equals("FeedbackLinkCustomization"))
					{
						m_feedbackLink.setText(cust.getContent());
					}
				}
			}
			catch (Exception e)
			{
				// A failure here is only printed: the form still opens, with whatever
				// customizations were collected before it.
				e.printStackTrace();
			}
		}

		// The root gets a label too, captioned with the general-help resource text instead of an
		// ID; fill below is given only the root's children.
		TopicLabel l = new TopicLabel(getFramework().getResource("generalhelp.text"), root, customizations);
		panel.add(l);

		JPanel topicsPanel = new JPanel();
		topicsPanel.setLayout(new RowLayout(5, true));
		JScrollPane pane = new JScrollPane(topicsPanel);
		for (int i = 0; i < root.getChildrenCount(); i++)
		{
			XMLElement child = (XMLElement) root.getChildAtIndex(i);
			fill(child, topicsPanel, group, customizations);
		}
		if (topicsPanel.getComponentCount() > 0)
		{
			topicsPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
			pane.setBorder(new EmptyBorder(0, 0, 0, 0));
			panel.add(pane);
		}

		// With more than five topics the list gets a fixed preferred size and the pane takes the
		// space left in the row layout, so long lists scroll instead of stretching the form.
		if (topicsPanel.getComponentCount() > 5)
		{
			pane.setPreferredSize(new Dimension(500, 300));
			panel.setPreferredSize(new Dimension(600, 400));
			rowLayout.setComponentFillingTheRemainder(pane);
		}

		add(panel, BorderLayout.CENTER);
	}

	/**
	 * Parses a complete XML string with the nano parser, non-validating, and returns the root
	 * element; malformed input throws XMLException, which EditTopicForm.beforeOK relies on to
	 * reject edited fragments.
	 */
	public static XMLElement parse(String a_xml) throws XMLException
	{
		XMLElement element = null;
		StringReader sr = new StringReader(a_xml);
		// create a reader
		StdXMLReader reader = new StdXMLReader(sr);
		// create the parser and its builder
		StdXMLParser parser = new StdXMLParser();
		StdXMLBuilder builder = new StdXMLBuilder();
		NonValidator validator = new NonValidator();
		XMLEntityResolver resolver = new XMLEntityResolver();
		parser.setReader(reader);
		parser.setBuilder(builder);
		parser.setValidator(validator);
		parser.setResolver(resolver);
		// parse the top level object
		element = (XMLElement) parser.parse();
		return element;
	}

	/**
	 * Walks the tree depth-first, adding a TopicLabel for every element with an ID and not
	 * descending into it; elements without an ID are only passed through.
	 */
	private void fill(XMLElement element, JPanel panel, XGroup group, Hashtable custs)
	{
		String id = element.getAttribute("ID", null);

		if (id != null)
		{
			// get content of first element that isn't empty
			String text = null;
			// Only first children are followed: for <Topic ID="7"><Title>Intro</Title></Topic>
			// with blank own content it descends to Title and the label reads "ID: 7 (Intro)"; if
			// the chain ends blank, text is reset to null and the label is just "ID: 7".
			XMLElement e = element;
			while (e != null)
			{
				text = e.getContent();
				if (text == null || text.trim().equals(""))
				{
					if (e.hasChildren())
					{
						e = (XMLElement) e.getChildAtIndex(0);
					}
					else
					{
						text = null;
						e = null;
					}
				}
				else
				{
					e = null;
				}
			}
			String label = "ID: " + id;
			if (text != null)
			{
				label += " (" + text + ")";
			}

			TopicLabel l = new TopicLabel(label, element, custs);
			panel.add(l);
		}
		else
		{
			for (int i = 0; i < element.getChildrenCount(); i++)
			{
				XMLElement child = (XMLElement) element.getChildAtIndex(i);
				fill(child, panel, group, custs);
			}
		}
	}

	public String getTitleForHeader()
	{
		return getFramework().getResource("customize.text");
	}

	public String getTitleForTab()
	{
		return getTitleForHeader();
	}

	public void save()
	{
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<Customizations>");
		for (Enumeration e = m_labels.elements(); e.hasMoreElements();)
		{
			TopicLabel label = (TopicLabel) e.nextElement();
			// A visible label without custom text has nothing to store, so it is left out
			// entirely.
			if (label.isVisibleCustomize() && label.m_text == null)
			{
				continue;
			}

			xml.append("<TopicCustomization ID=\"");
			xml.append(label.m_id);
			// Hidden labels are stored with TYPE HIDDEN and an empty body, dropping any text they
			// carry.
			if (!label.isVisibleCustomize())
			{
				xml.append("\" TYPE=\"HIDDEN\">");
			}
			else if (label.m_text != null)
			{
				// A label loaded as HIDDEN and then shown again still has that type; storing it as
				// END keeps it from being written as hidden again.
				if (label.m_type.equals("HIDDEN"))
				{
					label.m_type = "END";
				}
				xml.append("\" TYPE=\"" + label.m_type + "\">");
				// m_text goes in unescaped because it is itself an XML fragment, checked by
				// EditTopicForm.beforeOK when edited.
				xml.append(label.m_text);
			}
			xml.append("</TopicCustomization>");
		}
		if (m_feedbackLink.getText() != null && !m_feedbackLink.getText().equals(""))
		{
			xml.append("<FeedbackLinkCustomization>");
			xml.append(xmlEncode(m_feedbackLink.getText()));
			xml.append("</FeedbackLinkCustomization>");
		}
		xml.append("</Customizations>");

		Request req = new Request(getFramework(), "CustomizeServlet", "eboks");
		req.setArg("setcustomizexml", "true");
		req.setArg("id", m_helpId);
		req.setArg("version", m_version);
		req.setArg("lc", m_lc);
		req.setArg("xml", xml.toString());

		// The confirmation is shown from this callback, handed to send, rather than right after
		// the call.
		CommLib.InvokeLater r = new CommLib.InvokeLater()
		{
			public void run()
			{
				ModalDialog.showMessage(EditHelpForm.this.getFramework(), EditHelpForm.this.getFramework().getResource("save.ok"), "", "info.gif", null);
			}
		};

		req.send(r);
	}

	public void delete()
	{
		Request req = new Request(getFramework(), "CustomizeServlet", "eboks");
		req.setArg("deletecustomizexml", "true");
		req.setArg("id", m_helpId);
		req.setArg("version", m_version);
		req.setArg("lc", m_lc);

		CommLib.InvokeLater r = new CommLib.InvokeLater()
		{
			public void run()
			{
				// The tab closes only when the reply reports no error.
				if (!hasError())
				{
					ModalDialog.showMessage(EditHelpForm.this.getFramework(), EditHelpForm.this.getFramework().getResource("delete.ok"), "", "info.gif", null);
					EditHelpForm.this.close();
				}
			}
		};
		req.send(r);
	}

	/**
	 * Holds the custom text and type of one topic or of the root. If the customization map has an
	 * entry for its ID, the constructor loads that entry's text and type, and hides the label when
	 * the type is HIDDEN.
	 */
	public class TopicLabel extends XLabel
	{
		public TopicLabel(String a_label, XMLElement a_element, Hashtable a_customizations)
		{
			super(EditHelpForm.this.getFramework(), a_label, null, null, false);
			m_element = a_element;
			customize(false, EditHelpForm.this, false);

			m_label = a_label;
			m_id = m_element.getAttribute("ID", null);

			XMLElement topicCustomization = (XMLElement) a_customizations.get(m_id);
			if (topicCustomization != null)
			{
				String type = topicCustomization.getAttribute("TYPE", null);
				// The stored content and child elements are written back out as markup, so m_text
				// holds the fragment as the user edits it; an empty result becomes null, meaning
				// no custom text.
				StringWriter sw = new StringWriter();
				XMLWriter writer = new XMLWriter(sw);
				try
				{
					if (topicCustomization.getContent() != null)
					{
						writer.writeEncoded(topicCustomization.getContent());
					}
					for (Enumeration e = topicCustomization.enumerateChildren(); e.hasMoreElements();)
					{
						IXMLElement child = (IXMLElement) e.nextElement();
						writer.write(child, false);
					}
				}
				catch (IOException e)
				{
				}
				m_text = sw.toString();
				if (m_text == null || m_text.equals(""))
				{
					m_text = null;
				}
				if (m_text != null)
				{
					setText(m_text);
				}
				m_type = type;
				if ("HIDDEN".equals(type))
				{
					setVisible(false);
				}
			}

			EditHelpForm.this.m_labels.addElement(this);
		}

		protected XMLElement m_element;

		protected String m_text;

		/**
		 * A TYPE value such as BEGINNING, END, REPLACE or HIDDEN, or null when none was loaded.
		 */
		protected String m_type;

		protected String m_id;

		protected String m_label;

		protected boolean m_deleted = false;

		/**
		 * Only elements with a parent can be hidden, so the root's label is not hideable.
		 */
		public boolean isHideable()
		{
			return m_element.getParent() != null;
		}

		public boolean hasLabel()
		{
			return true;
		}

		/**
		 * The editor writes the chosen type and text back through setType and setText when OK is
		 * accepted.
		 */
		public void editLabel()
		{
			EditTopicForm form = new EditTopicForm(getFramework(), this, m_element, m_text);
			form.showModal();
		}

		/**
		 * Stores the fragment and resets the caption to the original label plus two spaces; the
		 * custom text itself is never displayed.
		 */
		public void setText(String a_text)
		{
			m_text = a_text;
			setLabel(m_label + "  ");
		}

		public void setType(String a_type)
		{
			m_type = a_type;
		}

		public String getText()
		{
			return m_text;
		}
	}

	/**
	 * & is replaced first so the ampersands of later entities are not escaped again: "a<b & c"
	 * becomes "a&lt;b &amp; c". A null argument throws NullPointerException, which save avoids by
	 * checking first.
	 */
	public static String xmlEncode(String a_string)
	{
		a_string = a_string.replaceAll("&", "&amp;");
		a_string = a_string.replaceAll("<", "&lt;");
		a_string = a_string.replaceAll(">", "&gt;");
		a_string = a_string.replaceAll("\"", "&quot;");
		a_string = a_string.replaceAll("'", "&apos;");
		return a_string;
	}

	/**
	 * The ICustomizeHandler callbacks do nothing; isForeverHidden and isInitialized always answer
	 * true and getXWidgetsInGroup returns null.
	 */
	public void fieldLabelChanged(String a_name, String a_group, String a_newLabel)
	{
	}

	public void fieldLabelStyleChanged(String a_name, String a_group, String a_newStyle)
	{
	}

	public void fieldVisibilityChanged(String a_name, String a_group, boolean a_visible, boolean a_initialHidden, String a_defaultValue)
	{
	}

	public void fieldDefaultValueChanged(String a_name, String a_group, String a_newValue, boolean a_visible, boolean a_initialHidden)
	{
	}

	public void groupLabelChanged(String a_id, String a_newLabel, boolean a_visible, boolean a_initialHidden)
	{
	}

	public void groupVisibilityChanged(String a_id, boolean a_visible, boolean a_initialHidden, String a_label)
	{
	}

	public void commandVisibilityChanged(String a_id, boolean a_visible)
	{
	}

	public void registerWidget(JComponent a_widget)
	{
	}

	public boolean isForeverHidden(Object a_object)
	{
		return true;
	}

	public boolean isInitialized()
	{
		return true;
	}

	public List<XWidget> getXWidgetsInGroup(XGroup a_group)
	{
		return null;
	}
}
