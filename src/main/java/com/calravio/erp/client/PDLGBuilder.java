/*
 * Turns an XML form description into a grid of widgets bound to a DataSource, and adds the form's
 * footer command buttons. The constructor creates a top container that holds one vertical
 * supergroup. buildFields walks "fields", "field" and "chart" elements in document order, maps
 * each field's numeric TYPE through getType to one of the public kind codes, and hands it to a
 * build method. Each build method calls setGroupType before placing anything, which either moves
 * to the next row of the current group or opens a new group. It then registers a DataSource column
 * for each widget it creates and usually puts the label in column 0 and the widget in column 1.
 * The current group, row, group kind and group count are shared by all calls, so elements must be
 * fed in the order they should appear on screen.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.widgets.XChart;
import com.calravio.webtop.client.widgets.XCheckBox;
import com.calravio.webtop.client.widgets.XComboBox;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XLabel;
import com.calravio.webtop.client.widgets.XListBox;
import com.calravio.webtop.client.widgets.XListItem;
import com.calravio.webtop.client.widgets.XRadioButton;
import com.calravio.webtop.client.widgets.XRadioGroup;
import com.calravio.webtop.client.widgets.XTextArea;
import com.calravio.webtop.client.widgets.XTime;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

/**
 * Builds the widgets of a form from its XML description, from top to bottom.
 */
public class PDLGBuilder {

    /**
     * Public kind codes that getType returns and buildFields dispatches on; EDIT through PASSWORD
     * have the same values as the edit types that getEditType hands to the widget factory.
     */
    public static final int EDIT = 1;
    public static final int SHOW = 2;
    public static final int BROWSE = 3;
    public static final int DATE = 4;
    public static final int PASSWORD = 5;
    public static final int CHECKBOX = 6;
    public static final int LISTBOX = 7;
    public static final int COMBOBOX = 8;
    public static final int OPTIONSET = 9;
    public static final int TIME = 10;
    public static final int HELPTEXT = 11;
    public static final int MULTILINE = 12;
    public static final int SEGMENTED = 13;

    /**
     * Group kinds used by setGroupType: a change of kind between consecutive elements starts a new
     * group, so range fields, plain fields, help texts and charts never share a group with a
     * neighbour of another kind.
     */
    private static final int TYPE_HELPTEXT = 1;
    private static final int TYPE_RANGE = 2;
    private static final int TYPE_FIELD = 3;
    private static final int TYPE_CHART = 4;

    private PDLGForm m_form;
    private DataSource m_dataSource; //<----- the datasource to set the attributes for the created field
    /**
     * Returned by getTopLevelContainer; the supergroup is the only widget added to it directly.
     */
    private XContainer m_container = null;
    private XGroup m_group = null; //<----- The matrix group that holds this field label and the widget
    private XGroup m_supergroup = null; //<----- The matrix group that holds the field groups
    /**
     * Also the next free row of m_supergroup, since each new group is added at row m_subgroups
     * before the increment.
     */
    private int m_subgroups = 0; //<--- counts the number of groups created on the form
    /**
     * Row of m_group where the next element goes; every builder calls setGroupType first, so this
     * is already correct when the builder adds to it.
     */
    private int m_rows = 0; //<------ counts the number of rows created in the current group
    /**
     * Zero until the first element is placed, which is how setGroupType knows not to put a spacer
     * above the very first group.
     */
    private int m_currentType = 0; //<----- The type of the current group....
    private XWidgetFactory m_widgetFactory;

    /**
     * Sets the members and initializes some local variables...
     *
     * @param a_form The {@link PDLGForm} to be used with this {@link PDLGBuilder}
     * @param a_dataSource a {@link DataSource}
     * @param a_wF {@link XWidgetFactory} to be used with this {@link PDLGBuilder}
     * @see PDLGForm
     * @see DataSource
     * @see XWidgetFactory
     */
    public PDLGBuilder(PDLGForm a_form, DataSource a_dataSource, XWidgetFactory a_wF) {
        m_form = a_form;
        m_widgetFactory = a_wF;
        m_container = new XContainer(m_form.getFramework(), null, a_form);
        m_container.setBorder(new EmptyBorder(5, 5, 5, 5));
        // Created with the same arguments as every later field group; all field groups end up
        // nested inside it, one per row.
        m_supergroup = new XGroup(m_form.getFramework(), 1, 1, false, false, 3, null, null, false);
        m_container.addWidget(m_supergroup);
        m_dataSource = a_dataSource;
    }

    /**
     * Gets the {@link XContainer}
     * The topmost {@link XContainer}
     * @see XContainer
     * @return the top level {@link XContainer} that exists on the form
     */
    public XContainer getTopLevelContainer() {
        return m_container;
    }

    /**
     * Sets the next element that we are trying to create on the form.... based on the type..
     * Updates {@link XGroup} (m_group) its number of added items and increments the field count
     *
     * @param a_type The new type of element, that we are trying to create.
     */
    private void setGroupType(int a_type) { //<----- if this is not the same type as the last element we inserted
        // Example: field, field, help text, field gives group 0 with rows 0 and 1, group 1 with a
        // blank spacer at row 0 and the help text at row 1, and group 2 with a spacer at row 0 and
        // the field at row 1; switching between range and plain fields also opens a new group each
        // time.
        if (a_type != m_currentType) {
            m_rows = 0; //<--- restart the row counter
            // create a new group inside the supergroup
            {
                m_group = new XGroup(m_form.getFramework(), 1, 1, false, false, 3, null, null, false);
                // The blank label in row 0 separates this group from the previous one; the first
                // group of the form gets none, so its first element sits at row 0.
                if (m_currentType != 0) {
                    m_group.addItem(buildLabel("", false), 0, 0, 1, 1);
                    m_rows = 1;
                }
                // Groups stack downwards in column 0 of the supergroup, one row each.
                m_supergroup.addItem(m_group, m_subgroups++, 0, 1, 1);
            }

            m_currentType = a_type; //<--- set the current type. Along with the group.
        }
        else {
            m_rows++; //<---- Same type of widget is inserted (the same group): it goes in the next row.
        }
    }

    /**
     *
     * Builds the partial XML/DOM object, from the root of that sub-structure...
     *           usually starts from "fields" Name...
     * The builds all the field attributes. see the dtd for "fields" element...
     * <!ELEMENT fields (field | chart | fields)*>... a subset of the whole structure
       *
     * @param a_item {@link XMLElement} representing the"fields" part in the properties dtd
     */
    public void buildFields(XMLElement a_item) {
        if (a_item == null) //<---- incorrect structure... break
        {
            return;
        }

        Vector itemsVector = a_item.getChildren();
        if (itemsVector == null) //<--- no elements are listed
        {
            return;
        }

        Enumeration items = itemsVector.elements();
        // Counts every child at this level, including nested fields and charts, and is handed to
        // buildChart.
        int nFields = itemsVector.size(); //<----- the number of xml elements inside this xml element

        while (items.hasMoreElements()) {
            a_item = (XMLElement) items.nextElement(); //<------ get each element seperatly
            String tag = a_item.getName(); //<---- this is the name of the element: ->could be one of 3: fields(in fact recursively the same function), field, chart

            // Tag names match without regard to case; any child that is not fields, field or chart
            // is skipped and produces nothing.
            if (tag.equalsIgnoreCase("fields")) { //<----- if the element is a group of fields
                // The recursion shares the builder state, so nested fields carry on with the same
                // group and row counting rather than starting a fresh section.
                buildFields(a_item); //<--- build the fields of the nested level...
            }
            else if (tag.equalsIgnoreCase("field")) {
                int type = getType(a_item); //<----- gets the type of the field as an integer
                // getType maps every numeric TYPE to one of these thirteen codes, with EDIT as the
                // fallback, so each field element produces a widget; a non-numeric TYPE throws
                // instead.
                switch (type) {
                    case EDIT:
                    case SHOW:
                    case BROWSE:
                    case DATE:
                    case PASSWORD:
                        // The five text-entry kinds share buildEdit, which tells them apart only
                        // through getEditType and the browse flag.
                        buildEdit(a_item, type);
                        break;

                    case CHECKBOX:
                        buildCheckbox(a_item, type);
                        break;

                    case LISTBOX:
                        buildListbox(a_item, type);
                        break;

                    case COMBOBOX:
                        buildCombobox(a_item, type);
                        break;

                    case OPTIONSET:
                        buildOptionSet(a_item);
                        break;

                    case TIME:
                        buildTime(a_item);
                        break;

                    case HELPTEXT:
                        buildHelpTextField(a_item);
                        break;

                    case MULTILINE:
                        buildMultiLine(a_item);
                        break;

                    case SEGMENTED:
                        buildSegmentedField(a_item, type);
                        break;
                }
            }
            else if (tag.equalsIgnoreCase("chart")) {
                buildChart(a_item, nFields);
            }
        }
    }

    /**
     * Builds a single-line entry row: the label in column 0, and in column 1 the edit alone, the
     * edit with a description box, or a from-dash-to pair when RANGEFIELD is set.
     */
    private void buildEdit(XMLElement a_item, int a_type) {
        String name = a_item.getStringAttribute("NAME"); // <--- each element has attributes. But note that this isnt always the case
        String rangeField = a_item.getStringAttribute("RANGEFIELD");
        String label = a_item.getStringAttribute("LABEL");
        String justify = getJustify(a_item.getStringAttribute("JUSTIFY"));
        // SIZE is required: a missing or non-numeric value makes Integer.valueOf throw
        // NumberFormatException before setGroupType runs, so the layout is left untouched.
        // Example: SIZE=10 with WIDTH=20 allows 10 characters in a 20-wide field; without WIDTH
        // both are 10.
        int maxLength = Integer.valueOf(a_item.getStringAttribute("SIZE")).intValue(); //<---- get the Max length (same as size)
        int size = maxLength;
        if (a_item.getStringAttribute("WIDTH") != null) { //<----- If the field width is defined set it
            size = Integer.valueOf(a_item.getStringAttribute("WIDTH")).intValue();
        }

        String columnType = "string"; //<----- default type of the editfield is string...
        // TYPE must be present here too. It reuses the raw XML type codes: 3 and 4 become number
        // columns, 7 and 52 date columns, and every other code stays a string.
        switch (Integer.valueOf(a_item.getStringAttribute("TYPE")).intValue()) {
            case 3:
            case 4:
                columnType = "number";
                break;

            case 7:
            case 52:
                columnType = "date";
                break;

        }
       
        setGroupType(rangeField != null ? TYPE_RANGE : TYPE_FIELD); //<----- determines whether we need to create a new group. or the exsiting is fine...
        
        if (label != null) { // Attributes that have Labels have them on the left
            m_group.addItem(buildLabel(label, true), m_rows, 0, 1, 1);
        }

        // BROWSE is the only kind that marks the DataSource column as browsable; the column is
        // registered inside buildEditWidget before the widget is created.
        XEdit editWidget = buildEditWidget(name, columnType, size, maxLength, getEditType(a_type), (a_type == BROWSE), justify);
        if (rangeField != null) {
            // The range pair sits in its own group in row 1, columns 0 to 2: from-edit, dash
            // label, to-edit. Both edits get the same column type, size and alignment but are
            // bound to separate columns.
            XGroup group = new XGroup(m_form.getFramework(), 1, 1, false, false, 2, null, null, false);
            group.addItem(editWidget, 1, 0, 1, 1);
            group.addItem(buildLabel("-", false), 1, 1, 1, 1);
            
            XEdit editRangeWidget = buildEditWidget(rangeField, columnType, size, maxLength, getEditType(a_type), (a_type == BROWSE), justify);
            
            group.addItem(editRangeWidget, 1, 2, 1, 1);
            
            m_group.addItem(group, m_rows, 1, 1, 1);
        }
        
        else {
            String description = a_item.getStringAttribute("DESCRIPTION");
            // An empty DESCRIPTION counts as no description.
            if ((description != null) && (!description.equalsIgnoreCase(""))) {
                XGroup group = new XGroup(m_form.getFramework(), 1, 1, false, false, null);
                group.addItem(editWidget, 0, 0, 1, 1);
                // buildDescriptionWidget registers a string column named by the description text
                // itself.
                group.addItem(buildDescriptionWidget(description), 0, 1, 1, 1);
                m_group.addItem(group, m_rows, 1, 1, 1);
            }
            else {
                m_group.addItem(editWidget, m_rows, 1, 1, 1);
            }
        }
    }

  /**
   * Same row layout as buildListbox. The combo box is passed to createGroupForXListbox, which
   * builds any RANGEFIELD partner through buildListboxWidget from the same items.
   */
  private void buildCombobox(XMLElement a_item, int a_type) {
        String name = a_item.getStringAttribute("NAME");
        String rangeField = a_item.getStringAttribute("RANGEFIELD");
        String label = a_item.getStringAttribute("LABEL");
        setGroupType(rangeField != null ? TYPE_RANGE : TYPE_FIELD);
        Vector<XListItem> listItems = collectListItemsForListBox( a_item);
            // As in buildEdit, the label is added only when present; buildLabel calls endsWith
            // on it.
            if (label != null) {
                m_group.addItem(buildLabel(label, true), m_rows, 0, 1, 1);
            }

        XComboBox comboBoxWidget = buildComboboxWidget(name, listItems);

        createGroupForXListbox(comboBoxWidget, rangeField, a_item, listItems);
    }


    private void buildListbox(XMLElement a_item, int a_type) {
        String name = a_item.getStringAttribute("NAME");
        String rangeField = a_item.getStringAttribute("RANGEFIELD");
        String label = a_item.getStringAttribute("LABEL");
        setGroupType(rangeField != null ? TYPE_RANGE : TYPE_FIELD);
        // The items come from the field's enumerates children; for a range, the from and to
        // widgets are built from this same vector.
        Vector<XListItem> listItems = collectListItemsForListBox( a_item);
            if (label != null) {
                m_group.addItem(buildLabel(label, true), m_rows, 0, 1, 1);
            }

        XListBox listBoxWidget = buildListboxWidget(name, listItems);

        createGroupForXListbox(listBoxWidget, rangeField, a_item, listItems);
    }

    /**
     * Unlike the other builders, this puts no label in column 0: the LABEL text is given to the
     * check box itself and to its range partner. Every check box gets the checked and unchecked
     * values "1" and "2" and the display texts "yes" and "no".
     */
    private void buildCheckbox(XMLElement a_item, int a_type) {
        String name = a_item.getStringAttribute("NAME");
        String rangeField = a_item.getStringAttribute("RANGEFIELD");
        String label = a_item.getStringAttribute("LABEL");
        String checkedValue = "1";
        String uncheckedValue = "2";
        String yesValue = "yes";
        String noValue = "no";
        setGroupType(rangeField != null ? TYPE_RANGE : TYPE_FIELD);
        XCheckBox checkBoxWidget = buildCheckboxWidget(name, checkedValue, uncheckedValue, label, yesValue, noValue);
        	
        if (rangeField != null){
        	 XGroup group = new XGroup(m_form.getFramework(), 1, 1, false, false, 2, null, null, false);
        	 // The range group is placed before it is filled, and its items use row 0 rather than
        	 // row 1 as in buildEdit.
        	 m_group.addItem(group, m_rows, 1, 1, 1);	          
	         
	         group.addItem(checkBoxWidget, 0, 0, 1, 1);
	         group.addItem(buildLabel("-", false), 0, 1, 1, 1);
	         
	         XCheckBox rangeWidget = buildCheckboxWidget(rangeField, checkedValue, uncheckedValue, label, yesValue, noValue);
	         group.addItem(rangeWidget, 0, 2, 1, 1);
        }
        else {
            String description = a_item.getStringAttribute("DESCRIPTION");
            if ((description != null) && (!description.equalsIgnoreCase(""))) {
                XGroup group = new XGroup(m_form.getFramework(), 1, 1, false, false, null);
                group.addItem(checkBoxWidget, 0, 0, 1, 1);
                group.addItem(buildDescriptionWidget(description), 0, 1, 1, 1);
                m_group.addItem(group, m_rows, 1, 1, 1);
            }
            else {
                m_group.addItem(checkBoxWidget, m_rows, 1, 1, 1);
            }
        }
    }

    /**
     * Builds a titled radio-button group with one button per enumerates entry, using CONSTANT as
     * the value and LABEL as the text; LABEL also becomes the group title instead of a column-0
     * label.
     */
    private void buildOptionSet(XMLElement a_item) {
        String name = a_item.getStringAttribute("NAME");
        String rangeField = a_item.getStringAttribute("RANGEFIELD");
        String label = a_item.getStringAttribute("LABEL");
        Vector buttonsV = new Vector(20,10);

        Vector buttonsToV = new Vector(20,10);
 
        setGroupType(rangeField != null ? TYPE_RANGE : TYPE_FIELD);

        // Both radio groups are registered and created before any button, because each
        // XRadioButton receives its radio group in its constructor.
        m_dataSource.addColumn(name, "enum", false, false, "", "");
        XRadioGroup optionSetWidget = m_widgetFactory.createXRadioGroup(null, m_dataSource, name, null, 0, null);
       XRadioGroup rangeWidget = null;
        if (rangeField != null) {
            m_dataSource.addColumn(rangeField, "enum", false, false, "", "");
			rangeWidget = m_widgetFactory.createXRadioGroup(null, m_dataSource, rangeField, null, 0, null);
        }    
       
		Enumeration childs = a_item.enumerateChildren();
        while (childs.hasMoreElements()) {
            XMLElement child = (XMLElement) childs.nextElement();
            if (child.getName().equalsIgnoreCase("enumerates")) {
                Enumeration grandchilds = child.enumerateChildren();
                while (grandchilds.hasMoreElements()) {
                    XMLElement grandChild = (XMLElement) grandchilds.nextElement();
                    String constant = grandChild.getStringAttribute("CONSTANT");
                    String labelChild = grandChild.getStringAttribute("LABEL");
                    XRadioButton radioButton = new XRadioButton(m_form.getFramework(), constant,labelChild, optionSetWidget);
                    buttonsV.addElement(radioButton);
					

					// With a range, each constant also gets a button in the to-group, so both
					// groups list the same choices in the same order.
					if (rangeField != null) {
						XRadioButton rangeRadioButton = new XRadioButton(m_form.getFramework(),
									 constant, labelChild, rangeWidget);
						buttonsToV.addElement(rangeRadioButton);
					}                                      
                }
            }
        }        	
        	
      		XGroup groupFrom = new XGroup(m_form.getFramework(), 1, 1, true, true, label);
        	groupFrom.addRadioGroup(optionSetWidget);
			
        	// Buttons start at row 1 in column 1, one row per choice; an option set with no
        	// enumerates yields an empty titled group.
        	for (int i = 0; i < buttonsV.size(); i++)
			{  groupFrom.addItem((Component)buttonsV.elementAt(i), i+1, 1, 1, 1);
			}
        
        if (rangeField != null) {
            	XGroup group = new XGroup(m_form.getFramework(), 1, 1, false, false, 2, null, null, false);
                m_group.addItem(group, m_rows, 1, 1, 1);
                group.addItem(groupFrom,0,0,1,1); 
                group.addItem(buildLabel("-", false), 0, 1, 1, 1);
                
            	
                XGroup groupTo = new XGroup(m_form.getFramework(), 1, 1, true, true, label);        	
                group.addItem(groupTo,0,2,1,1);
                groupTo.addRadioGroup(rangeWidget);
        		
        		// The to-buttons use column 2 of groupTo, mirroring column 1 of groupFrom.
        		for (int i = 0; i < buttonsToV.size(); i++)
    			{ groupTo.addItem((Component)buttonsToV.elementAt(i), i+1, 2, 1, 1);
    			}
        		
           
		}else{		              	
        		String description = a_item.getStringAttribute("DESCRIPTION");
        		if ((description != null) && (!description.equalsIgnoreCase(""))) {
                XGroup group = new XGroup(m_form.getFramework(), 1, 1, false, false, null);
                group.addItem(groupFrom, 0, 0, 1, 1);
                group.addItem(buildDescriptionWidget(description), 0, 1, 1, 1);
                m_group.addItem(group, m_rows, 1, 1, 1);
        		}
        		else {
       				m_group.addItem(groupFrom, m_rows, 1, 1, 1);
        		    }
        }              			             		
    }

    /**
     * Places a list-type widget in column 1 of the current row, using the same three layouts as
     * buildEdit; a range partner is built here from the same items and bound to rangeField.
     */
    private void createGroupForXListbox(XListBox listBoxWidget, String rangeField, XMLElement item, Vector<XListItem> listItems) {
        if (rangeField != null) { //<---------- if there is a seperate range field... Other wise the behaviour is as usual
            XGroup group = new XGroup(m_form.getFramework(), 1, 1, false, false, 2, null, null, false);
            group.addItem(listBoxWidget, 0, 0, 1, 1);
            group.addItem(buildLabel("-", false), 0, 1, 1, 1);
            XListBox listBoxRangeWidget = buildListboxWidget(rangeField, listItems);
            group.addItem(listBoxRangeWidget, 0, 2, 1, 1);
            m_group.addItem(group, m_rows, 1, 1, 1); 
        }
        else {
            String description = item.getStringAttribute("DESCRIPTION");
            if ((description != null) && (!description.equalsIgnoreCase(""))) {
                XGroup group = new XGroup(m_form.getFramework(), 1, 1, false, false, null);
                group.addItem(listBoxWidget, 0, 0, 1, 1);
                group.addItem(buildDescriptionWidget(description), 0, 1, 1, 1);
                m_group.addItem(group, m_rows, 1, 1, 1);
            }
            else {
                m_group.addItem(listBoxWidget, m_rows, 1, 1, 1);
            }
        }
    }

    private Vector<XListItem> collectListItemsForListBox(XMLElement a_item) {
        Vector<XListItem> listItems = new Vector<XListItem>();
        // Only children named enumerates, in any case, are searched, but every grandchild becomes
        // an item whatever its own tag. No enumerates gives an empty vector, and so a widget with
        // no items.
        Enumeration childs = a_item.enumerateChildren();
        while (childs.hasMoreElements()) {
            XMLElement child = (XMLElement) childs.nextElement();
            if (child.getName().equalsIgnoreCase("enumerates")) {
                Enumeration grandchilds = child.enumerateChildren();
                while (grandchilds.hasMoreElements()) {
                    XMLElement grandChild = (XMLElement) grandchilds.nextElement();
                    listItems.addElement(new XListItem(grandChild.getStringAttribute("CONSTANT"), grandChild.getStringAttribute("LABEL")));
                }
            }
        }
        return listItems;
    }

    private void buildHelpTextField(XMLElement a_item) { //<------ Used for describing text in displays ... such as some rules...
        String name = a_item.getStringAttribute("NAME"); //<----- XMLElement attribute values
        String width = a_item.getStringAttribute("WIDTH");
        String height = a_item.getStringAttribute("HEIGHT");
        String value = a_item.getStringAttribute("VALUE");

        // Help texts are their own group kind, so a help text that follows other elements always
        // starts a new group with a spacer row above it.
        setGroupType(TYPE_HELPTEXT);
        // Type 2 lets buildMultiLineWidget size the area from VALUE when only WIDTH or only HEIGHT
        // is given.
        XTextArea helpTextWidget = buildMultiLineWidget(name, value, height, width, null,2);
        // The help text is set on the widget here from VALUE rather than read from its DataSource
        // column.
        helpTextWidget.datasourceValueChanged(value);
        helpTextWidget.setVisible(true);
        // The cast expects the text area's first child to be its JScrollPane; removing its border
        // and both scroll bars makes the text appear without a frame.
        JScrollPane scrollPane = (JScrollPane)(JComponent) helpTextWidget.getComponent(0);
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        m_group.addItem(helpTextWidget, m_rows, 0, 1, 1); //<---- all help text fields are inserted on the first column
    }

    private XLabel buildLabel(String a_label, boolean addQuote) {
        // A colon is appended only when asked and not already there: "Name" becomes "Name:", while
        // "Name:" stays as it is. a_label must not be null when addQuote is true, because endsWith
        // is called on it; the spacer and dash labels pass false.
        if (addQuote && !a_label.endsWith(":")) {
            a_label += ":";
        }
        XLabel label = new XLabel(m_form.getFramework(), a_label, "", "");
        return label;
    }

    private XTime buildTimeWidget(String a_name) {
        // Time values are stored in a number column.
        m_dataSource.addColumn(a_name, "number", false, false, "", "");
        return m_widgetFactory.createXTime(m_dataSource, a_name, null, 0, false, true, null);
    }

    private XTextArea buildMultiLineWidget(String a_name, String a_value, String a_height, String a_width, String a_size,int a_type) {
        // Zero here means the size was not given; HEIGHT and WIDTH must be integers when present,
        // or parseInt throws.
        int rows = 0;
        int cols = 0;

        m_dataSource.addColumn(a_name, "string", false, false, "", "");
        if (a_height != null) {
            rows = Integer.parseInt(a_height);
        }
        if (a_width != null) {
            cols = Integer.parseInt(a_width);
        }
        
        // Help text with both or neither of WIDTH and HEIGHT keeps the sizes it was given, even 0
        // by 0, since the defaults below apply only to the other path.
        if (a_type == 2 && a_value != null) //<---- help text with a value: size it from the text
        {
            // Example: a 120-character VALUE with WIDTH=50 and no HEIGHT gives 120/50 = 2 by
            // integer division, then 3 rows.
            if (rows == 0 && cols != 0) //<--- only the number of columns is defined
            {
                rows = Math.round(a_value.length() / cols);
                rows++;
            }
            if (rows != 0 && cols == 0) {
                cols = Math.round(a_value.length() / rows);
                rows++;
            }
        }
        else {
            // Multiline fields always reach this branch, since buildMultiLine passes no value; for
            // example, HEIGHT=6 alone gives 6 rows by 50 columns.
            if (rows == 0) { //<-- default size when no rows and cols are defined
                rows = 4;
            }
            if (cols == 0) {
                cols = 50;
            }
        }
        XTextArea textAreaWidget = m_widgetFactory.createXTextArea(m_dataSource, a_name, cols, rows, a_type, null, false, null);
        return textAreaWidget;
    }

    private XCheckBox buildCheckboxWidget(String a_name, String a_checkedValue, String a_uncheckedValue, String a_label, String a_yesValue, String a_noValue) {
        m_dataSource.addColumn(a_name, "enum", false, false, "", "");
        XCheckBox checkBox = new XCheckBox(m_form.getFramework(), a_checkedValue, a_uncheckedValue, a_label, a_yesValue, a_noValue,a_name,false);
        // The check box is created directly rather than through the factory, so it is bound to the
        // DataSource here, at position 0.
        checkBox.setDataSource(m_dataSource, 0);
        return checkBox;
    }

    private XListBox buildListboxWidget(String a_name, Vector a_listItems) {
        m_dataSource.addColumn(a_name, "enum", false, false, "", "");
        // Copies the items into an array for the factory and leaves the vector unchanged, so a
        // range partner can be built from it.
        XListItem []items = new XListItem[a_listItems.size()];
        a_listItems.copyInto(items);
        return m_widgetFactory.createXListBox(items, 0, m_dataSource, a_name, null, 0, 1,false, null);
    }
    private XComboBox buildComboboxWidget(String a_name, Vector a_listItems) {
        m_dataSource.addColumn(a_name, "enum", false, false, "", "");
        XListItem []items = new XListItem[a_listItems.size()];
        a_listItems.copyInto(items);
        return m_widgetFactory.createXComboBox(items, 0, m_dataSource, a_name, null, 0, 1,false,null);
    }

    private XEdit buildEditWidget(String a_name, String a_columnType, int a_size, int a_maxLength, int a_editType, boolean a_browsable, String a_alignment) {
        // The column type and browse flag chosen by the caller go to the DataSource; size, max
        // length, edit type and alignment go to the widget.
        m_dataSource.addColumn(a_name, a_columnType, a_browsable, false, "", "");
        return m_widgetFactory.createXEdit(a_size, a_maxLength, a_editType, m_dataSource, a_name, null, 0, "", null, false, a_alignment, false);
    }

    private XEdit buildDescriptionWidget(String a_name) {
        // The description text is used both as the name of a string column and as the name given
        // to the XEdit.
        m_dataSource.addColumn(a_name, "string", false, false, "", "");
        return new XEdit(m_form.getFramework(), -1, 0, 2, a_name,null,null);
    }

    /**
     * Charts are their own group kind and sit alone in column 0 with no label; NAME becomes a
     * string column, while ALLOWED and DEFAULT are passed to the chart unchanged.
     */
    private void buildChart(XMLElement a_item, int a_childrenCount) {
        String name = a_item.getStringAttribute("NAME");
        String allowed = a_item.getStringAttribute("ALLOWED");
        String type = a_item.getStringAttribute("DEFAULT");
        setGroupType(TYPE_CHART);
        
        m_dataSource.addColumn(name,"string",false, false,"","");

        // Both casts throw ClassCastException unless the current group's parent is an XGroup laid
        // out by a GridBagLayout.
        XGroup parent = (XGroup) m_group.getParent();

        GridBagLayout layout = (GridBagLayout) parent.getLayout();

        XChart chartWidget = new XChart(m_form.getFramework(), name, allowed, type);
        chartWidget.setDataSource(m_dataSource, 0); //<--------- The position 0 is always used...
        layout = (GridBagLayout) m_group.getLayout();
        m_group.addItem(chartWidget, m_rows, 0, 1, 1);
        // stretch runs after addItem because it does nothing for a component that has no parent
        // yet.
        stretch(chartWidget);
    }

    /**
     * Makes a component take up all spare space, then repeats for each ancestor until one has no
     * parent, so the chart can grow along the whole chain up to the top.
     */
    private void stretch(Component a_component) {
        if (a_component == null || a_component.getParent() == null) {
            return;
        }
        LayoutManager layout = a_component.getParent().getLayout();
        if (layout instanceof GridBagLayout) {
            GridBagLayout gbLayout = (GridBagLayout)layout;
            // GridBagLayout.getConstraints returns a copy, so the changed weights and fill take
            // effect only through setConstraints below.
            GridBagConstraints contraints = gbLayout.getConstraints(a_component);
            contraints.weightx = 1;
            contraints.weighty = 1;
            contraints.fill = GridBagConstraints.BOTH;
            gbLayout.setConstraints(a_component, contraints);
        }
        else
        if (layout instanceof BoxLayout) {
            // With a BoxLayout parent, the parent is switched to BorderLayout and the component is
            // re-added at CENTER, where BorderLayout gives it the remaining space.
            Container container = a_component.getParent();
            container.setLayout(new BorderLayout());
            container.remove(a_component);
            container.add(a_component,BorderLayout.CENTER);
        }
        stretch(a_component.getParent());
    }

    /**
     * Creates the command buttons of the form and shows them in its footer.
     * @param a_item
     *            An xml element.
     */
    public void buildCommands(XMLElement a_item) {
        int commands = 0;
        Enumeration items = a_item.enumerateChildren();
        while (items.hasMoreElements()) {
            a_item = (XMLElement) items.nextElement();
            String tag = a_item.getName();
            // Nested commands elements are walked recursively when they have children, so buttons
            // are added in document order across all levels.
            if (tag.equalsIgnoreCase("commands")) {
                if (a_item.countChildren() > 0) {
                    buildCommands(a_item);
                }
            }
            else if (tag.equalsIgnoreCase("command")) {
                commands++;
                // The command id is "form:" plus the ID attribute, so ID "save" gives "form:save";
                // LABEL is its only argument.
                final Command button = m_form.getDataSource().createCommand("form:" + a_item.getStringAttribute("ID"), new String[] { a_item.getStringAttribute("LABEL") });
                button.show();
                // DEFAULT "1" makes this the form's default command, "0" binds the Escape key to
                // it, and any other or missing value does neither.
                if ("1".equalsIgnoreCase(a_item.getStringAttribute("DEFAULT")))	{
                	m_form.setDefaultCommand(button);
                }
                else if ("0".equalsIgnoreCase(a_item.getStringAttribute("DEFAULT")))
				{
					// Handle ESC key
					InputMap keyMap = m_form.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
					// The binding works whenever the form's window has focus; since every such
					// command uses the key "closecommand", a later DEFAULT "0" command replaces
					// the Escape action of an earlier one.
					ActionMap actionMap = m_form.getActionMap();

					keyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),
							   "closecommand");
					actionMap.put("closecommand", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            	// Escape calls the command's actionPerformed with a null event.
            	button.actionPerformed(null);
            }
        });
                }
                JButton jbutton = m_form.getFooter().showTabCommandButton(m_form, button, false, false, "");

                // In GUI test mode the button gets a fixed component name, the form code, "_cb_"
                // and ID, so form code F1 with ID ok gives F1_cb_ok.
                if (Webtop.inGuiTestMode()){
    					jbutton.setName(m_form.getFormCode() + "_cb_" + a_item.getStringAttribute("ID")); 
                    }
            }
        }
    }
    private int getType(XMLElement a_item) {
        // Several raw codes share a kind: 7 and 52 give DATE, 8 and 53 TIME, 9 and 41 MULTILINE,
        // and 11 and 31 LISTBOX.
        String type = a_item.getStringAttribute("TYPE");
        boolean zoom = false;
        // The mere presence of ZOOMPROG, whatever its value, turns the plain-entry codes 3, 4, 6,
        // 14 and 51 into BROWSE; other codes ignore it.
        if (a_item.getStringAttribute("ZOOMPROG") != null) {
            zoom = true;
        }
        if (type != null) {
            // A non-numeric TYPE throws NumberFormatException; a missing TYPE or an unlisted
            // number falls through to EDIT.
            int int_type = Integer.valueOf(type).intValue(); //<----- gets the type based on the XML element type attribute
            switch (int_type) {
                case 3:
                case 4:
                case 6:
                    return zoom ? BROWSE : EDIT; //<---- without zoom behaves like regular Edit field...
                case 7: //Date
                    return DATE;
                case 8: //<----------- time
                    return TIME;
                case 9: //<---------- Multiline editfield
                    return MULTILINE;

                case 11:
                    return LISTBOX;
                case 14:
                    return zoom ? BROWSE : EDIT;
                case 30:
                    return CHECKBOX;
                case 31:
                    return LISTBOX;
                case 32:
                    return COMBOBOX;
                case 33:
                    return OPTIONSET;
                case 40: //Password field
                    return PASSWORD;
                case 41:
                    return MULTILINE;
                case 50: //Composite field... "Segmented"
                    return SEGMENTED;
                case 51:
                    return zoom ? BROWSE : EDIT;
                case 52:
                    return DATE;
                case 53:
                    return TIME;
                case 70:
                    return SHOW;
                case 100: //Help text field
                    return HELPTEXT;
            }
        }
        return EDIT;
    }

    private int getEditType(int a_type) {
        // Returns the edit type number given to the widget factory: the five values equal EDIT
        // through PASSWORD, and every other kind maps to 1.
        switch (a_type) {
            case EDIT:
                return 1;
            case SHOW:
                return 2;
            case BROWSE:
                return 3;
            case DATE:
                return 4;
            case PASSWORD:
                return 5;
        }
        return 1;
    }

    private String getJustify(String a_justify) {
        // Only JUSTIFY 2 gives right alignment; a missing value or any other number gives left,
        // and a non-numeric value throws NumberFormatException.
        if (a_justify != null && Integer.valueOf(a_justify).intValue() == 2) {
            return "right";
        }
        return "left";
    }

    private void buildTime(XMLElement a_item) {
        String name = a_item.getStringAttribute("NAME");
        String rangeField = a_item.getStringAttribute("RANGEFIELD");
        String label = a_item.getStringAttribute("LABEL");

        // Same three layouts as buildEdit: the label in column 0, and in column 1 the time widget,
        // a time pair with a dash for RANGEFIELD, or the widget with a description.
        setGroupType(rangeField != null ? TYPE_RANGE : TYPE_FIELD);
        
        if (label != null) {
            m_group.addItem(buildLabel(label, true), m_rows, 0, 1, 1);
        }

        XTime timeWidget = buildTimeWidget(name);

        if (rangeField != null) {
            // The range group uses row 0, as in the list and check box builders.
            XGroup group = new XGroup(m_form.getFramework(), 1, 1, false, false, 2, null, null, false);
            group.addItem(timeWidget,0,0,1,1);
            group.addItem(buildLabel("-", false), 0,1, 1, 1);
            
            XTime timeRangeWidget = buildTimeWidget(rangeField);
            group.addItem(timeRangeWidget, 0,2, 1,1);
            
            m_group.addItem(group, m_rows,1,1,1);
        }
        else {
            String description = a_item.getStringAttribute("DESCRIPTION");
            if ((description != null) && (!description.equalsIgnoreCase(""))) {
                XGroup group = new XGroup(m_form.getFramework(), 1, 1, false, false, null);
                group.addItem(timeWidget, 0, 0, 1, 1);
                group.addItem(buildDescriptionWidget(description), 0, 1, 1, 1);
                m_group.addItem(group, m_rows, 1, 1, 1);
            }
            else {
                m_group.addItem(timeWidget, m_rows, 1, 1, 1);
            }
        }
    }

    private void buildMultiLine(XMLElement a_item) { //<------ the multiline widget builder is also used for help texts...
        String name = a_item.getStringAttribute("NAME");
        String rangeField = a_item.getStringAttribute("RANGEFIELD");
        String label = a_item.getStringAttribute("LABEL");
        String width = a_item.getStringAttribute("WIDTH");
        String height = a_item.getStringAttribute("HEIGHT");
        String size = a_item.getStringAttribute("SIZE");

        setGroupType(rangeField != null ? TYPE_RANGE : TYPE_FIELD);

        if (label != null) {
            m_group.addItem(buildLabel(label, true), m_rows, 0, 1, 1);

        }
        // With type 1 and no value, buildMultiLineWidget falls back to 4 rows or 50 columns for a
        // missing HEIGHT or WIDTH.
        XTextArea textAreaWidget = buildMultiLineWidget(name, null, height, width, size, 1);
        if (rangeField != null) {
            XGroup group = new XGroup(m_form.getFramework(), 1, 1, false, false, 2, null, null, false);
            group.addItem(textAreaWidget,0,0,1,1);
            group.addItem(buildLabel("-", false), 0,1,1,1);
            XTextArea textAreaRangeWidget = buildMultiLineWidget(rangeField, null, height, width, size,1);
            group.addItem(textAreaRangeWidget,0,2,1,1);
            m_group.addItem(group, m_rows,1,1,1);
        }
        else {
            String description = a_item.getStringAttribute("DESCRIPTION");
            if ((description != null) && (!description.equalsIgnoreCase(""))) {
                XGroup group = new XGroup(m_form.getFramework(), 1, 1, false, false, null);
                group.addItem(textAreaWidget, 0, 0, 1, 1);
                group.addItem(buildDescriptionWidget(description), 0, 1, 1, 1);
                m_group.addItem(group, m_rows, 1, 1, 1);
            }
            else {
                m_group.addItem(textAreaWidget, m_rows, 1, 1, 1);
            }
        }
    }
   
    /**
     * Builds one composite field from several segment widgets laid side by side in a row of
     * groupf, with a matching row in groupt for the range end; the field itself registers no
     * column, only its segments do.
     */
    private void buildSegmentedField(XMLElement a_item, int a_type) {
        String rangeField = a_item.getStringAttribute("RANGEFIELD");
        String label = a_item.getStringAttribute("LABEL");

        XGroup group = null;
        XGroup groupf = null;
        XGroup groupt = null;
        setGroupType(rangeField != null ? TYPE_RANGE : TYPE_FIELD);

        if (label != null) {
            m_group.addItem(buildLabel(label, true), m_rows, 0, 1, 1);
        }
	    
	    if (rangeField != null){
	       // For a range, the outer group holds groupf, a dash and groupt in columns 0 to 2.
	       // groupf and groupt are both titled with LABEL, which is also used for the column-0
	       // label.
	       group = new XGroup(m_form.getFramework(), 1,3,false,true,2,null,null,false);
		   groupf = new XGroup(m_form.getFramework(), 1, 1, false, false, label);   
		   groupt = new XGroup(m_form.getFramework(), 1, 1, false, false, label);   
		   group.addItem(groupf,0,0,1,1);
		   group.addItem(buildLabel("-", false), 0,1,1,1);
		   group.addItem(groupt,0,2,1,1);
		   m_group.addItem(group, m_rows,1,1,1);
		    
		}
		else{
		   groupf = new XGroup(m_form.getFramework(), 1, 1, false, false, label);		    
	         
	        
	       String description = a_item.getStringAttribute("DESCRIPTION");
	        if ((description != null) && (!description.equalsIgnoreCase(""))) {       
	            XGroup groupD = new XGroup(m_form.getFramework(), 1, 2, false, false, null);
	            groupD.addItem(groupf, 0, 0, 1, 1);
	            groupD.addItem(buildDescriptionWidget(description), 0, 1, 1, 1); 
	            m_group.addItem(groupD, m_rows, 1, 1, 1);
	        }
	        else {
	        	m_group.addItem(groupf, m_rows, 1, 1, 1);
	        }
		}
        // cols is the column of the next segment and advances for every segment element, even one
        // whose TYPE builds no widget, which leaves an empty column; for example, segment TYPEs 3,
        // 99 and 51 put widgets in columns 0 and 2.
        int cols = 0; 
        Enumeration childs = a_item.enumerateChildren();
        while (childs.hasMoreElements()) {
            XMLElement child = (XMLElement) childs.nextElement();
            if (child.getName().equalsIgnoreCase("segments")) {
                Enumeration grandchilds = child.enumerateChildren();
                while (grandchilds.hasMoreElements()) 
                {
                    XMLElement grandChild = (XMLElement) grandchilds.nextElement();
                    if(grandChild.getName().equalsIgnoreCase("segment")){
                        String segmentName = grandChild.getStringAttribute("NAME");
                        String rangeName   = grandChild.getStringAttribute("RANGEFIELD");
                        String justify = getJustify(grandChild.getStringAttribute("JUSTIFY"));
                        // a_type is reused to hold the segment's own kind, so ZOOMPROG on a
                        // segment decides its edit type and browse flag.
                        a_type = getType(grandChild);
                        // Each segment needs a numeric SIZE and TYPE, or Integer.valueOf throws
                        // partway through, after earlier segments have already been added.
                        int maxLength = Integer.valueOf(grandChild.getStringAttribute("SIZE")).intValue(); //<---- get the Max length (same as size)
                        int size = maxLength;
                        if (grandChild.getStringAttribute("WIDTH") != null) { //<----- If the field width is defined set it
                            size = Integer.valueOf(grandChild.getStringAttribute("WIDTH")).intValue();
                        }
                        Component segmentWidget = null;
                        // Segment TYPE codes other than 3, 4, 7, 8, 51, 52 and 53 leave
                        // segmentWidget null, and it is then not added.
                        switch (Integer.valueOf(grandChild.getStringAttribute("TYPE")).intValue()) {
                            case 3 : 
                            case 4 : 
                                segmentWidget = buildEditWidget(segmentName, "number", size, maxLength, getEditType(a_type), (a_type == BROWSE),justify);
                                break;
                  
                            case 7 : 
                            case 52: 
                                // Date segments are never browsable; their edit type still comes
                                // from the segment's kind.
                                segmentWidget = buildEditWidget(segmentName, "date", size, maxLength, getEditType(a_type), false, justify);
                                break;
                   
                            case 8 : 
                            case 53: 
                        		segmentWidget = buildTimeWidget(segmentName);
                                break;
                  
                            case 51: 
                                segmentWidget = buildEditWidget(segmentName, "string", size, maxLength, getEditType(a_type), (a_type == BROWSE),justify);
                                break; 
                        }
                        
                        if (segmentWidget != null) {
                            // All segments go in row 1 of groupf, one column each.
                            groupf.addItem(segmentWidget,1,cols,1,1);
                        }
                        
                        // A segment's own RANGEFIELD adds its range widget to groupt; groupt is
                        // only created when the field itself has a RANGEFIELD, else it is skipped.
                        if (rangeName != null && groupt != null) {
                        	Component rangeWidget = null;
                        	// The range widget is picked by the same TYPE switch as the segment
                        	// widget and placed in the same column of groupt, so the from and to
                        	// segments line up.
                        	switch (Integer.valueOf(grandChild.getStringAttribute("TYPE")).intValue()) {
                        		case 3 : 
                            	case 4 :
                            		rangeWidget = buildEditWidget(rangeName, "number", size, maxLength, getEditType(a_type), (a_type == BROWSE),justify);
                                break;
                  
                            case 7 : 
                            case 52: 
                            	rangeWidget = buildEditWidget(rangeName, "date", size, maxLength, getEditType(a_type), false, justify);
                                break;
                   
                            case 8 : 
                            case 53: 
                            	rangeWidget = buildTimeWidget(rangeName);
                                break;
                  
                            case 51: 
                            	rangeWidget = buildEditWidget(rangeName, "string", size, maxLength, getEditType(a_type), (a_type == BROWSE),justify);
                                break; 
                        	}
                            if (rangeWidget != null) {
                                groupt.addItem(rangeWidget,1,cols,1,1);
                            }
                        }
                        cols++;
                    }
                }
            }
        }
    }
    
}
