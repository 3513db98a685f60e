/*
 * Modal editor for one TopicLabel's custom XML fragment and its position type. The constructor
 * preloads the label's text, or inserts an empty Paragraph when there is none, and selects the
 * combo entry matching the label's type. The insert buttons splice skeleton elements in at the
 * caret. On OK, beforeOK accepts the text only if it parses once wrapped, then writes type and
 * text back to the label.
 */
package com.calravio.eboks.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.xml.nano.XMLElement;
import com.calravio.webtop.client.xml.nano.XMLException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class EditTopicForm extends InternalFrame
{
	private JTextPane m_textPane;

	private EditHelpForm.TopicLabel m_label;

	private JComboBox m_type;

	/**
	 * Index i here matches combo entry i, which beforeOK relies on; a label type not in this list,
	 * such as null or HIDDEN, leaves the first entry, Beginning, selected.
	 */
	private static String[] TYPES =
	{ "BEGINNING", "END", "REPLACE" };

	public EditTopicForm(Framework a_fw, EditHelpForm.TopicLabel a_label, XMLElement a_element, String a_text)
	{
		super(a_fw);
		m_label = a_label;
		setTitle(m_label.getLabel());

		addOKButton();
		addCancelButton();

		m_textPane = JTextComponentCreator.createTextPane();
		m_textPane.setFont(Framework.getFont(Framework.getDefaultFixedFont()));
		if (a_text != null)
		{
			m_textPane.setText(a_text);
		}
		else
		{
			m_textPane.setText("");
			// Runs the paragraph action on the empty pane, leaving "<Paragraph>\n\n</Paragraph>"
			// with the caret at 12, just after the first newline.
			actionPerformed(new ActionEvent(this, 1, "paragraph"));
		}
		m_textPane.requestFocusInWindow();

		JPanel typePanel = new JPanel();
		typePanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
		typePanel.add(new JLabel("Position"));
		m_type = new JComboBox(new Object[]
		{ "Beginning", "End", "Replace" });
		for (int i = 0; i < TYPES.length; i++)
		{
			if (TYPES[i].equals(a_label.m_type))
			{
				m_type.setSelectedIndex(i);
			}
		}
		typePanel.add(m_type);

		getContentPane().add(typePanel, BorderLayout.NORTH);

		JScrollPane scrollPane = new JScrollPane(m_textPane);
		scrollPane.setPreferredSize(new Dimension(600, 400));
		getContentPane().add(scrollPane, BorderLayout.CENTER);

	}

	public boolean beforeOK()
	{
		String xml = m_textPane.getText();
		// Wrapping in a Check element lets several sibling elements or bare text pass, since parse
		// needs a single root; on failure the label is left unchanged.
		String check = "<Check>" + xml + "</Check>";
		boolean ok = true;
		try
		{
			EditHelpForm.parse(check);
		}
		catch (XMLException e)
		{
			ok = false;
			ModalDialog.showException(getFramework(), getFramework().getResource("invalidxml.text"), "", e);
		}
		if (ok)
		{
			m_label.setType(TYPES[m_type.getSelectedIndex()]);
			m_label.setText(m_textPane.getText());
		}
		return ok;
	}

	public void addOtherButtons(JPanel a_panel)
	{
		JButton insertTitle = new JButton(getFramework().getResource("insert1.text"));
		insertTitle.setActionCommand("paragraphtitle");
		insertTitle.addActionListener(this);
		a_panel.add(insertTitle);

		JButton insertParagraph = new JButton(getFramework().getResource("insert2.text"));
		insertParagraph.setActionCommand("paragraph");
		insertParagraph.addActionListener(this);
		a_panel.add(insertParagraph);

		JButton insertLink = new JButton(getFramework().getResource("insert3.text"));
		insertLink.setActionCommand("link");
		insertLink.addActionListener(this);
		a_panel.add(insertLink);

		JButton insertFormula = new JButton(getFramework().getResource("insert4.text"));
		insertFormula.setActionCommand("formula");
		insertFormula.addActionListener(this);
		a_panel.add(insertFormula);
	}

	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		if ("paragraphtitle".equals(e.getActionCommand()))
		{
			add("<GeneralSection>\n<SectionTitle></SectionTitle>\n<Paragraph>\n\n</Paragraph>\n</GeneralSection>\n", 31);
		}
		else if ("paragraph".equals(e.getActionCommand()))
		{
			add("<Paragraph>\n\n</Paragraph>", 12);
		}
		else if ("link".equals(e.getActionCommand()))
		{
			add("<Link role=\"wwwlink\" href=\"http://\"></Link>", 34);
		}
		else if ("formula".equals(e.getActionCommand()))
		{
			add("<CodeBlock></CodeBlock>", 11);
		}
	}

	/**
	 * Inserts a_xml at the caret by rebuilding the whole text, then moves the caret a_cursorPos
	 * characters past its old position; both branches give the same text when the caret is at the
	 * end.
	 */
	private void add(String a_xml, int a_cursorPos)
	{
		int pos = m_textPane.getCaretPosition();
		String txt = m_textPane.getText();
		if (pos == txt.length())
		{
			txt = txt.substring(0, pos) + a_xml;
		}
		else
		{
			txt = txt.substring(0, pos) + a_xml + txt.substring(pos, txt.length());
		}
		m_textPane.setText(txt);
		m_textPane.setCaretPosition(pos + a_cursorPos);
		m_textPane.requestFocusInWindow();
	}
}
