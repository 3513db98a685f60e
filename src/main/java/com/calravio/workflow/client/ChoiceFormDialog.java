/*
 * Builds a workflow dialog from two XML strings: one holds the activity (title, description lines,
 * named choices) and the other holds input fields. The constructor parses both into Choice and
 * Field objects in Vectors. addContent then creates the Swing widgets and lays out the
 * description, a label/widget grid and a column of choice buttons; or, when asked to show only for
 * two or more choices and there is at most one, it submits the first choice at once. Submitting
 * validates every field, writes field values into the Properties object given to the constructor,
 * and passes the activity id, choice name, properties and a close callback to the "workflow"
 * backend. Widgets must exist (initFields) before checkValues or getFieldValue run, because both
 * cast m_widget.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.VerticalFlowLayout;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.SpringUtilities;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.client.xml.XMLParseException;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.text.JTextComponent;

public class ChoiceFormDialog extends InternalFrame
{
	/**
	 * Matched with case-sensitive equals against the CONTROLTYPE attribute in createWidget,
	 * checkFieldValue and getFieldValue.
	 */
	static public final String CONTROL_TYPE_COMBOBOX    = "COMBOBOX";
	static public final String CONTROL_TYPE_CHECKBOXES  = "CHECKBOXES";
	static public final String CONTROL_TYPE_RADIOBUTTONS= "RADIOBUTTONS";
	static public final String CONTROL_TYPE_INPUT       = "INPUT";
	static public final String CONTROL_TYPE_LISTBOX     = "LISTBOX";
	static public final String CONTROL_TYPE_PASSWORD    = "PASSWORD";
	static public final String CONTROL_TYPE_READONLY    = "READONLY";
	static public final String CONTROL_TYPE_TEXTAREA    = "TEXTAREA";
	/**
	 * Matched against the DATATYPE attribute; only the INPUT, PASSWORD and READONLY branches look
	 * at the data type.
	 */
	static public final String DATA_TYPE_BIGDECIMAL     = "BIGDECIMAL";
	static public final String DATA_TYPE_BOOLEAN        = "BOOLEAN";
	static public final String DATA_TYPE_DATE           = "DATE";
	static public final String DATA_TYPE_FLOAT          = "FLOAT";
	static public final String DATA_TYPE_INTEGER        = "INTEGER";
	static public final String DATA_TYPE_LONG           = "LONG";
	static public final String DATA_TYPE_STRING         = "STRING";

	/**
	 * Tag and attribute names read from the activity XML (CHOICES, DESCRIPTION, NAME) and the form
	 * XML (FIELDS, VALUE, CHOICES, CONTROLTYPE, DATATYPE, LABEL, VALUE).
	 */
	private static final String ELT_FORM         = "FORM";
	private static final String ELT_FIELDS       = "FIELDS";
	private static final String ELT_FIELD        = "FIELD";
	private static final String ELT_DESCRIPTION  = "DESCRIPTION";
	private static final String ELT_CHOICES      = "CHOICES";
	private static final String ELT_CHOICE       = "CHOICE";
	private static final String ELT_VALUE        = "VALUE";
	private static final String ATTR_NAME         = "NAME";
	private static final String ATTR_VALUE        = "VALUE";
	private static final String ATTR_LABEL        = "LABEL";
	private static final String ATTR_CONTROL_TYPE = "CONTROLTYPE";
	private static final String ATTR_DATA_TYPE    = "DATATYPE";

	/**
	 * Fields in document order; that order sets the grid rows, the validation order and the order
	 * of property writes.
	 */
	private Vector   m_fields       = new Vector(4);
	private Vector   m_choices      = new Vector(4);
	private String   m_description  = "";
	private String   m_title        = "";
	private String   m_activityId   = "";
	/**
	 * The caller's Properties object itself, since the constructor stores the reference;
	 * setFieldNameValues writes into it and getFieldNameValues hands the same object back.
	 */
	private Properties m_properties = null;
	private int      m_nrFields     = 0;
	private String   m_activityXML  = null;
	private String   m_formXML      = null;

	/**
	 * One named outcome of the activity, shown as a button whose text is also the choice name sent
	 * to the backend.
	 */
	private class Choice
	{
		private String     m_name   = "";
		private JComponent m_widget = null;

		public Choice(XMLElement a_xmlChoice)
		{
			m_name = a_xmlChoice.getStringAttribute(ATTR_NAME);
		}

		/**
		 * The widget is kept so addContent can fetch it through getWidget, which returns null
		 * until this has run; a click submits with closing enabled.
		 */
		public JComponent createWidget()
		{
			m_widget = new JButton(m_name);
			((JButton)m_widget).addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						setSelectedChoice(m_name, true);
					}
				}
			);
			return m_widget;
		}

		public JComponent getWidget()
		{
			return m_widget;
		}
	}

	/**
	 * If any field fails validation nothing is sent and the dialog stays open. Otherwise values
	 * are copied first, because the backend receives m_properties in the same call. The Runnable
	 * is handed to the backend, which decides when it runs; it closes the dialog through doOk only
	 * when a_closeDialog is true.
	 */
	public void setSelectedChoice(final String a_choice, final boolean a_closeDialog)
	{
		if ( checkValues() )
		{
			setFieldNameValues();

			Runnable closeDialog = new Runnable()
				{
					public void run()
					{
						if ( a_closeDialog )
							doOk();
					}
				};

			((Backend)(getFramework().getBackend("workflow"))).executeActivity(m_activityId, a_choice, m_properties, closeDialog);
		}
	}

	/**
	 * Uses &= rather than a short-circuit test, so every field is checked and marked; with two bad
	 * numeric fields, both turn red and one error message appears.
	 */
	private boolean checkValues()
	{
		boolean fieldValuesOk = true;
		int nrFields = m_fields.size();
		for( int f = 0 ; f < nrFields ; f++ )
		{
			Field field = (Field)m_fields.elementAt(f);
			fieldValuesOk &= field.checkFieldValue();
		}

		if ( !fieldValuesOk )
			ModalDialog.showError(getFramework(), getFramework().getResource("CHOICEFORM.invalid.data"));

		return fieldValuesOk;
	}

	/**
	 * With no CHOICES element this returns before setting the title or description, leaving
	 * m_choices empty.
	 */
	public void parseActivity(String a_activity)
	{
		XMLElement activity = new XMLElement();
		activity.parseString(a_activity);
		XMLElement choices = activity.getElement(ELT_CHOICES);
		if ( choices == null )
			return;

		// An empty or missing NAME falls back to the localized default title.
		m_title = activity.getStringAttribute(ATTR_NAME, "");
		if ( "".equals(m_title) )
			m_title = getFramework().getResource("CHOICEFORM.Title");

		// Each DESCRIPTION child adds one line ending in a newline, and null content gives an
		// empty line; children "A" and "B" give "A\nB\n".
		StringBuffer description = new StringBuffer();
		XMLElement desc = activity.getElement(ELT_DESCRIPTION);
		Enumeration descEnum = desc.enumerateChildren();
		while ( descEnum.hasMoreElements() )
		{
			XMLElement line = (XMLElement)descEnum.nextElement();
			String content = line.getContent();
			description.append((content == null ? "" : content) + "\n");
		}
		m_description = description.toString();

		// Every child of CHOICES becomes a Choice, whatever its tag name, in document order.
		Enumeration choicesEnum = choices.enumerateChildren();
		while ( choicesEnum.hasMoreElements() )
		{
			XMLElement elt = (XMLElement)choicesEnum.nextElement();
			m_choices.addElement(new Choice(elt));
		}
	}

	/**
	 * One input of the form, built from a FIELD element; its NAME is both the label text and the
	 * property key.
	 */
	private class Field
	{
		private String          m_name             = "";
		private String          m_controlType      = "";
		private String          m_dataType         = "";
		/**
		 * For choice-style controls m_values and m_labels are parallel arrays indexed the same
		 * way; for other controls m_values holds one entry, the initial value, which
		 * checkFieldValue later overwrites.
		 */
		private String[]        m_values           = null;
		private String[]        m_labels           = null;
		private boolean         m_readonly         = false;
		/**
		 * The label of the choice whose VALUE equals the field's initial value; if several match,
		 * the last one wins.
		 */
		private String          m_selectedLabel    = null;
		private JComponent      m_label            = null;
		private JComponent      m_widget           = null;
		private JComponent      m_scroll           = null;
		private AbstractListModel m_model          = null;

		public Field(XMLElement a_xmlField)
		{
			Vector values  = new Vector(4);
			Vector labels  = new Vector(4);

			m_name        = a_xmlField.getStringAttribute(ATTR_NAME);
			m_controlType = a_xmlField.getStringAttribute(ATTR_CONTROL_TYPE);
			m_dataType    = a_xmlField.getStringAttribute(ATTR_DATA_TYPE);
			m_readonly    = "TRUE".equals(a_xmlField.getStringAttribute("READONLY"));

			String value = a_xmlField.getElement(ELT_VALUE).getContent();

			XMLElement choices = a_xmlField.getElement(ELT_CHOICES);
			if ( choices != null )
			{
				Enumeration choicesEnum = choices.enumerateChildren();

				while ( choicesEnum.hasMoreElements() )
				{
					XMLElement choiceElt = (XMLElement)choicesEnum.nextElement();
					values.addElement(choiceElt.getStringAttribute(ATTR_VALUE));
					labels.addElement(choiceElt.getStringAttribute(ATTR_LABEL));
					// The initial value is compared with each choice value to find which label
					// starts out selected.
					if ( value != null && value.equals(choiceElt.getStringAttribute(ATTR_VALUE)) )
					{
						m_selectedLabel = choiceElt.getStringAttribute(ATTR_LABEL);
					}
				}
			}

			// Without choices, values gets the single initial value (possibly null) while labels
			// stays empty; VALUE "42" gives m_values ["42"] and m_labels [].
			if( values.size() == 0 )
				values.add(value);

			m_values = new String[values.size()];
			values.copyInto(m_values);
			m_labels = new String[labels.size()];
			labels.copyInto(m_labels);
		}

		/**
		 * The created flag makes the chain pick only the first matching control type; an
		 * unrecognised type leaves m_widget null. The READONLY="TRUE" attribute is applied
		 * afterwards on top of any type.
		 */
		public JComponent createWidget()
		{
			boolean created = false;

			if ( !created && CONTROL_TYPE_COMBOBOX.equals(m_controlType) )
			{
				// The model holds labels only; getFieldValue maps the selected index back into
				// m_values.
				m_model = new DefaultComboBoxModel();
				JComboBox widget = new JComboBox((DefaultComboBoxModel)m_model);
				for(int i = 0 ; i < m_labels.length ; i++ )
				{
					((DefaultComboBoxModel)m_model).addElement(m_labels[i]);
				}
				if ( m_selectedLabel != null )
				{
					widget.setSelectedItem(m_selectedLabel);
				}
				m_widget = widget;
				created = true;
			}

			if ( !created && CONTROL_TYPE_LISTBOX.equals(m_controlType) )
			{
				m_model = new DefaultListModel();
				JList widget = new JList((DefaultListModel)m_model);
				widget.setVisibleRowCount(5);
				for(int i = 0 ; i < m_labels.length ; i++ )
				{
					((DefaultListModel)m_model).addElement(m_labels[i]);
				}
				if (m_selectedLabel != null)
				{
					widget.setSelectedValue(m_selectedLabel, true);
				}
				m_widget = widget;
				created = true;
			}

			if ( !created && CONTROL_TYPE_RADIOBUTTONS.equals(m_controlType) )
			{
				JPanel radioButtons = new JPanel();
				// The buttons go into the panel in label order, so child index i matches
				// m_values[i] when getFieldValue scans them; the ButtonGroup keeps at most one
				// selected.
				radioButtons.setLayout(new VerticalFlowLayout(0,0,0));
				ButtonGroup group = new ButtonGroup();
				for(int i = 0 ; i < m_labels.length ; i++ )
				{
					JRadioButton button = new JRadioButton(m_labels[i]);
					radioButtons.add(button);
					group.add(button);

					if (m_selectedLabel != null && m_selectedLabel == m_labels[i])
					{
						button.setSelected(true);
					}
				}
				m_widget = radioButtons;
				created = true;
			}

			if ( !created && CONTROL_TYPE_CHECKBOXES.equals(m_controlType) )
			{
				// Check boxes are not grouped, so several can be ticked, but getFieldValue reports
				// only the first ticked one.
				JPanel checkBoxes = new JPanel();
				checkBoxes.setLayout(new VerticalFlowLayout(0,0,0));
				for(int i = 0 ; i < m_labels.length ; i++ )
				{
					JCheckBox cb = new JCheckBox(m_labels[i]);
					checkBoxes.add(cb);

					if (m_selectedLabel != null && m_selectedLabel == m_labels[i] )
					{
						cb.setSelected(true);
					}
				}
				m_widget = checkBoxes;
				created = true;
			}

			if ( !created && CONTROL_TYPE_PASSWORD.equals(m_controlType) )
			{
				JPasswordField widget = new JPasswordField();
				widget.setText(m_values[0]);
				m_widget = widget;
				created = true;
			}

			if ( !created && CONTROL_TYPE_TEXTAREA.equals(m_controlType) )
			{
				JTextArea widget = JTextComponentCreator.createTextArea();
				widget.setText(m_values[0]);
				widget.setRows(10);
				widget.setColumns(30);
				widget.setLineWrap(true);
				widget.setWrapStyleWord(true);
				m_widget = widget;
				created = true;
			}

			if ( !created && ( CONTROL_TYPE_INPUT.equals(m_controlType) || CONTROL_TYPE_READONLY.equals(m_controlType) ) )
			{
				JComponent widget = null;
				if( DATA_TYPE_BOOLEAN.equals(m_dataType) )
				{
					widget = new JCheckBox();
					((JCheckBox)widget).setSelected("true".equals(m_values[0]));
				}
				else if ( DATA_TYPE_DATE.equals(m_dataType))
				{
					// DATE values are milliseconds since the epoch as a decimal string; "0" gives
					// the epoch itself. Long.parseLong throws NumberFormatException on non-numeric
					// text.
					widget = new DateField(getFramework(), new Date(Long.parseLong(m_values[0])));
				}
				else
				{
					widget = JTextComponentCreator.createTextField();
					// Integer fields get five columns and a maximum size pinned to their preferred
					// size, so layouts do not stretch them; other text fields get 30 columns.
					if( DATA_TYPE_INTEGER.equals(m_dataType) )
					{
						((JTextField)widget).setColumns(5);
						((JTextField)widget).setMaximumSize(widget.getPreferredSize());
					}
					else
						((JTextField)widget).setColumns(30);
					((JTextField)widget).setText(m_values[0]);
				}
				// The READONLY control type reuses the INPUT widgets but locks them.
				if( CONTROL_TYPE_READONLY.equals(m_controlType) )
				{
					makeReadonly(widget);
				}
				m_widget = widget;
				created = true;
			}

			if ( m_readonly)
				makeReadonly(m_widget);

			return m_widget;
		}

		/**
		 * Text components get setEditable(false), so their text stays readable and selectable;
		 * other components are disabled, which also greys them out.
		 */
		private void makeReadonly(JComponent a_component)
		{
			if ( a_component instanceof JTextComponent )
			{
				((JTextComponent)a_component).setEditable(false);
			}
			else
			{
				a_component.setEnabled(false);
			}
		}

		public JComponent createLabel()
		{
			m_label = new JLabel(m_name);
			return m_label;
		}

		/**
		 * Numeric checks run only for INPUT and PASSWORD. The colour is first reset to black so a
		 * corrected value loses its red mark. INTEGER "12a" makes parseInt throw: the field turns
		 * red, the result is false and m_values[0] keeps its old value. Float.valueOf and
		 * Double.valueOf trim surrounding whitespace but parseInt and parseLong do not, so " 5"
		 * passes as FLOAT but fails as INTEGER.
		 */
		private boolean checkFieldValue()
		{
			boolean correct = true;
			if ( CONTROL_TYPE_INPUT.equals(m_controlType) || CONTROL_TYPE_PASSWORD.equals(m_controlType) )
			{
				if (DATA_TYPE_FLOAT.equals(m_dataType) || DATA_TYPE_BIGDECIMAL.equals(m_dataType) || DATA_TYPE_LONG.equals(m_dataType) || DATA_TYPE_INTEGER.equals(m_dataType) )
					((JTextField)m_widget).setForeground(Color.BLACK);

				if (DATA_TYPE_FLOAT.equals(m_dataType) )
				{
					String value;
					try {
						value = ((JTextField)m_widget).getText();
						Float.valueOf(value);
					} catch (NumberFormatException e) {
						((JTextField)m_widget).setForeground(Color.RED);
						correct = false;
					}
				}
				if (DATA_TYPE_BIGDECIMAL.equals(m_dataType) )
				{
					String value;
					try {
						value = ((JTextField)m_widget).getText();
						Double.valueOf(value);
					} catch (NumberFormatException e) {
						((JTextField)m_widget).setForeground(Color.RED);
						correct = false;
					}
				}
				if (DATA_TYPE_INTEGER.equals(m_dataType))
				{
					String value;
					try {
						value = ((JTextField)m_widget).getText();
						Integer.parseInt(value);
					} catch (NumberFormatException e) {
						((JTextField)m_widget).setForeground(Color.RED);
						correct = false;
					}
				}
				if (DATA_TYPE_LONG.equals(m_dataType))
				{
					String value;
					try {
						value = ((JTextField)m_widget).getText();
						Long.parseLong(value);
					} catch (NumberFormatException e) {
						((JTextField)m_widget).setForeground(Color.RED);
						correct = false;
					}
				}
				// The stored value is updated only when validation passed: booleans as
				// "true"/"false", dates as epoch milliseconds, anything else as the raw text.
				if ( correct )
				{
					if( DATA_TYPE_BOOLEAN.equals(m_dataType) )
						m_values[0] = ((JCheckBox)m_widget).isSelected() ? "true" : "false";
					else if( DATA_TYPE_DATE.equals(m_dataType) )
						m_values[0] = Long.toString(((DateField)m_widget).getDate().getTime());
					else m_values[0] = ((JTextField)m_widget).getText();
				}
			}

			if ( CONTROL_TYPE_READONLY.equals(m_controlType) )
			{
			}

			// Text areas are never rejected; their text is always copied.
			if ( CONTROL_TYPE_TEXTAREA.equals(m_controlType) )
			{
				m_values[0] = ((JTextArea)m_widget).getText();
			}
			return correct;
		}

		/**
		 * Reads the current widget state. It returns null for READONLY and unknown types, and
		 * setFieldNameValues skips null, so no property is written for them.
		 */
		private String getFieldValue()
		{
			if ( CONTROL_TYPE_INPUT.equals(m_controlType) || CONTROL_TYPE_PASSWORD.equals(m_controlType) )
			{
				if( DATA_TYPE_BOOLEAN.equals(m_dataType) )
					return ((JCheckBox)m_widget).isSelected() ? "true" : "false";
				else if( DATA_TYPE_DATE.equals(m_dataType) )
					return Long.toString(((DateField)m_widget).getDate().getTime());
				return ((JTextField)m_widget).getText();
			}

			if ( CONTROL_TYPE_READONLY.equals(m_controlType) )
			{
				return null;
			}

			if ( CONTROL_TYPE_TEXTAREA.equals(m_controlType) )
			{
				return ((JTextArea)m_widget).getText();
			}

			// With no selection the first value is used; a combo box with values ["a","b"] and
			// nothing chosen returns "a".
			if ( CONTROL_TYPE_LISTBOX.equals(m_controlType))
			{
				int selected = ((JList)m_widget).getSelectedIndex();
				if (selected == -1)
					selected = 0;
				return m_values[selected];
			}

			if ( CONTROL_TYPE_COMBOBOX.equals(m_controlType))
			{
				int selected = ((JComboBox)m_widget).getSelectedIndex();
				if (selected == -1)
					selected = 0;
				return m_values[selected];
			}

			// Returns the value at the index of the first selected button, or the first value if
			// none is selected.
			if ( CONTROL_TYPE_RADIOBUTTONS.equals(m_controlType))
			{
				for(int i = 0; i < m_widget.getComponentCount(); i++)
				{
					JRadioButton button = (JRadioButton)m_widget.getComponent(i);
					if (button.isSelected())
						return m_values[i];
				}
				return m_values[0];
			}

			if ( CONTROL_TYPE_CHECKBOXES.equals(m_controlType))
			{
				for(int i = 0; i < m_widget.getComponentCount(); i++)
				{
					JCheckBox cb = (JCheckBox)m_widget.getComponent(i);
					if (cb.isSelected())
						return m_values[i];
				}
				return m_values[0];
			}

			return null;
		}

		public JComponent getLabel()
		{
			return m_label;
		}

		public JComponent getWidget()
		{
			return m_widget;
		}
	}

	/**
	 * Only text areas are wrapped in a scroll pane; any other widget is returned unchanged.
	 */
	public JComponent makeWidgetScrollable(JComponent a_widget)
	{
		JComponent scrollableWidget = a_widget;
		if( a_widget instanceof JTextArea )
			scrollableWidget = new JScrollPane(a_widget);
		return scrollableWidget;
	}

	/**
	 * Keys are field names, so an existing entry in the caller's Properties is overwritten, and
	 * with duplicate names the later field wins.
	 */
	private void setFieldNameValues()
	{
		for(int i=0; i<m_fields.size(); i++)
		{
			Field field = (Field)m_fields.elementAt(i);
			String returnFieldValue = field.getFieldValue();
			if( returnFieldValue != null )
				m_properties.put(field.m_name, returnFieldValue);
		}
	}

	public Properties getFieldNameValues()
	{
		return m_properties;
	}

	/**
	 * A null or unparsable form, or one without FIELDS, leaves m_fields empty, so the dialog shows
	 * only the description and choices.
	 */
	public void parseForm(String a_form)
	{
		if ( a_form == null )
			return;

		XMLElement form = new XMLElement();
		try
		{
			form.parseString(a_form);
		}
		catch (XMLParseException e)
		{
			return;
		}

		XMLElement fields = form.getElement(ELT_FIELDS);
		if ( fields == null )
			return;

		Enumeration fieldsEnum = fields.enumerateChildren();
		while ( fieldsEnum.hasMoreElements() )
		{
			XMLElement elt = (XMLElement)fieldsEnum.nextElement();
			m_fields.addElement(new Field(elt));
		}
	}

	/**
	 * Uses the shared Framework instance.
	 */
	public ChoiceFormDialog(String a_activityId, String[] a_formXML, Properties a_properties) throws XMLParseException
	{
		this(Framework.getInstance(), a_activityId, a_formXML, a_properties);
	}

	/**
	 * a_formXML[0] is the activity XML and a_formXML[1] the form XML; parseActivity runs first,
	 * and its parse errors propagate as XMLParseException, while parseForm swallows its own.
	 */
	public ChoiceFormDialog(Framework a_fw, String a_activityId, String[] a_formXML, Properties a_properties) throws XMLParseException
	{
		super(a_fw);
		m_activityId = a_activityId;
		m_properties = a_properties;
		m_activityXML = a_formXML[0];
		m_formXML     = a_formXML[1];
		parseActivity(m_activityXML);
		parseForm(m_formXML);
	}

	/**
	 * Returns false when it submitted the only choice directly without building any layout.
	 * Widgets are still created on that path because getFieldValue reads them, and the dialog is
	 * not closed. Otherwise it builds the full content and returns true.
	 */
	public boolean addContent(boolean a_showIfTwoOrMore)
	{
		if (a_showIfTwoOrMore && m_choices.size() <= 1)
		{
			initFields();
			setSelectedChoice(((Choice)m_choices.elementAt(0)).m_name, false);
			return false;
		}

		initFields();
		initChoices();

		int posY = 0;

		JPanel form = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = posY;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.fill = GridBagConstraints.BOTH;

		// add description for activity
		if ("".equals(m_description))
			m_description = m_title;
		JTextArea activityDesc = JTextComponentCreator.createTextArea();
		activityDesc.setRows(10);
		activityDesc.setColumns(30);
		activityDesc.setText(m_description);
		// Disabled so the description reads as display text rather than an input.
		activityDesc.setEnabled(false);
		activityDesc.setLineWrap(true);
		activityDesc.setWrapStyleWord(true);
		// Column 0 holds the description in row 0 and the field grid in row 1; the choice panel
		// goes into column 1, row 0.
		gbc.gridx = 0;
		gbc.gridy = posY++;
		// Weighty 100 lets the description and field grid take up the extra vertical space.
		gbc.weighty = 100;
		form.add(makeWidgetScrollable(activityDesc), gbc);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		// add fields of activity
		int nrFields = m_fields.size();
		if (nrFields > 0)
		{
			JPanel fieldPanel = new JPanel(new SpringLayout());
			for(int f = 0 ; f < nrFields ; f++ )
			{
				Field field = (Field)m_fields.elementAt(f);
				JComponent fieldLabel = field.getLabel();
				fieldPanel.add(fieldLabel);
				JComponent widget = makeWidgetScrollable(field.getWidget());
				fieldPanel.add(widget);
			}
			// Lays out nrFields rows of two columns (label, widget) with 3-pixel initial offsets
			// and 3-pixel padding.
			SpringUtilities.makeCompactGrid(fieldPanel, nrFields, 2, 3, 3, 3, 3);
			gbc.gridy = posY++;
			gbc.weighty = 100;
			form.add(fieldPanel, gbc);
		}


		// create the panel containing the choices
		int nrChoices = m_choices.size();
		if (nrChoices > 0)
		{
			// Buttons are stacked one per row, in choice order, in their own grid.
			JPanel choices = new JPanel(new GridBagLayout());
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = 0;
			for(int c = 0 ; c < nrChoices ; c++ )
			{
				Choice choice = (Choice)m_choices.elementAt(c);
				JComponent widget = choice.getWidget();
				gbc.gridy = c;
				choices.add(widget, gbc);
			}

			// Cancel is offered only when the dialog is always shown, placed right under the last
			// choice.
			if (!a_showIfTwoOrMore)
			{
				JButton cancel = new JButton();
				cancel.setText(getFramework().getResource("CHOICEFORM.Cancel"));
				cancel.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							doCancel();
						}
					}
				);
				gbc.gridy = nrChoices;
				choices.add(cancel, gbc);
			}

			// An empty filler label after the buttons with gridheight 0 (REMAINDER) and the
			// inherited weighty takes up the leftover height, keeping the buttons at the top.
			gbc.gridy = nrChoices + 1;
			gbc.gridheight = 0;
			choices.add(new JLabel(""), gbc);
			// The choice panel still carries gridheight 0, so it spans from row 0 down through the
			// remaining rows of column 1.
			gbc.gridx = 1;
			gbc.gridy = 0;
			form.add(choices, gbc);
		}

		setTitle(m_title);
		setContent(form);

		return true;
	}

	/**
	 * Creates labels and widgets for every field; this must run before layout and before any
	 * validation or value read.
	 */
	private void initFields()
	{
		for(int f = 0 ; f < m_fields.size() ; f++ )
		{
			Field field = (Field)m_fields.elementAt(f);
			field.createLabel();
			field.createWidget();
		}
	}

	/**
	 * Creates one button per choice so addContent can collect them through getWidget.
	 */
	private void initChoices()
	{
		for(int c = 0 ; c < m_choices.size() ; c++ )
		{
			Choice choice = (Choice)m_choices.elementAt(c);
			choice.createWidget();
		}
	}
}
