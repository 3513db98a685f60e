/*
 * Builds the form's widgets: edits, text areas, buttons, labels, check boxes, list and combo
 * boxes, radio groups, time fields, grids, tabs, groups and charts, each wired to the same owning
 * form. Most data-bound creators follow the same order: construct with the form's framework, bind
 * a datasource row, set the virtual group, run customize setup when the form was in customize
 * mode, then link the dependent parent widget. In GUI test mode, widgets bound to row 0 also get a
 * name built from the form's test id, the group's tab number and the column. Overloads fill
 * defaults and funnel into one full creator per widget kind.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.ICustomizeHandler;
import com.calravio.webtop.client.init.Webtop;

/**
 * A class to create the widgets
 */
public class XWidgetFactory
{
    /**
     * Owning form; every widget is built with its framework, and grids, containers and groups also
     * get the form itself.
     */
    private AbstractFormWidget m_form;
    /**
     * Copied once from the form in the constructor, so a later change to the form's customize mode
     * does not reach widgets made by this factory.
     */
    private boolean m_isInCustomizeMode;
    /**
     * Stays null until setCustomizeHandler is called; widgets created in customize mode before
     * that receive a null handler, so the handler should be set before any creation call.
     */
    private ICustomizeHandler m_customizeHandler;

    /**
     * Takes the form's customize state at construction time; this state decides every later
     * customize(...) call.
     */
    public XWidgetFactory(AbstractFormWidget a_form)
    {
        m_form = a_form;
        m_isInCustomizeMode = a_form.isInCustomizeMode();
    }

    public void setCustomizeHandler(ICustomizeHandler a_handler)
    {
        m_customizeHandler = a_handler;
    }

    public ICustomizeHandler getCustomizeHandler()
    {
        return m_customizeHandler;
    }

    /**
     * Creates an unbound edit; the row number -1 means the test-mode naming branch, which needs
     * row 0, is skipped.
     */
    public XEdit createXEdit(int a_size, int a_maxlength, int a_type)
    {
        return createXEdit(a_size, a_maxlength, a_type, null, null, null, -1, null, null, false, null, false);
    }

    /**
     * Same as the full overload with the widget visible, no field alignment and not shown as a
     * label.
     */
    public XEdit createXEdit(int a_size, int a_maxlength, int a_type, AbstractDatasource a_ds, String a_colName,
            XWidget a_dependencyWidget, int a_optional_rownumber, String a_smartLinkRefFields, XVirtualGroup a_group)
    {
        return createXEdit(a_size, a_maxlength, a_type, a_ds, a_colName, a_dependencyWidget, a_optional_rownumber,
                a_smartLinkRefFields, a_group, false, null, false);
    }

    public XEdit createXEdit(int a_size, int a_maxlength, int a_type, AbstractDatasource a_ds, String a_colName,
            XWidget a_dependencyWidget, int a_optional_rownumber, String a_smartLinkRefFields, XVirtualGroup a_group,
            boolean a_initialHidden, String a_fieldAlignment, boolean a_showAsLabel)
    {
        // a plain edit (type 1) on a password column becomes a password edit (type 5)
        XEdit edit = new XEdit(m_form.getFramework(), a_size, a_maxlength,
                a_type == 1 && m_form.isPasswordField(a_colName) ? 5 : a_type,
                a_colName, (m_form.smartLinksAllowed()) ? a_smartLinkRefFields : null, a_fieldAlignment, a_showAsLabel);
        // Binding is optional; with no datasource the edit keeps no row and only group, customize
        // and dependency setup run.
        if (a_ds != null)
            edit.setDataSource(a_ds, a_optional_rownumber);
        edit.setVirtualGroup(a_group);

        // The first argument tells customize whether the edit has a dependency parent, true only
        // when a_dependencyWidget is non-null.
        if (m_isInCustomizeMode)
            edit.customize((a_dependencyWidget != null), m_customizeHandler, a_initialHidden);
       
        // enable client side date localization
        edit.setSupportsDateLocalization(m_form.supportsDateLocalization());
        // Set after customize, so the dependent parent is linked whether or not customize mode is
        // active.
        edit.setDependentParent(a_dependencyWidget);
        
        // If we are in gui test mode, set the test id which is identified by form name and field name
        if (Webtop.inGuiTestMode() && a_optional_rownumber == 0) {
            edit.setName(
            	m_form.getTestId() + 
            	"_f" + (a_group == null ? "1" : a_group.getTabNumber()) + 
            	"_" + a_colName);
        }
        return edit;
    }

    /**
     * Defaults: width and height -1, type 1, no dependency, editable and no virtual group.
     */
    public XTextArea createXTextArea(AbstractDatasource a_ds, String a_colName)
    {
        return createXTextArea(a_ds, a_colName, -1, -1, 1, null, false, null);
    }

    public XTextArea createXTextArea(AbstractDatasource a_ds, String a_colName, int a_width, int a_height, int a_type,
            XWidget a_dependencyWidget, boolean a_readOnly, XVirtualGroup a_group)
    {
        XTextArea textarea = new XTextArea(m_form.getFramework(), a_height, a_width, a_type, a_readOnly, a_colName);
        // Unlike edits, the virtual group is only applied when a datasource is given, and the text
        // area is always bound to row 0.
        if (a_ds != null)
        {
            textarea.setDataSource(a_ds, 0);
            textarea.setVirtualGroup(a_group);
        }
        // Text areas are always customized as not dependent and not initially hidden, whatever the
        // arguments.
        if (m_isInCustomizeMode)
            textarea.customize(false, m_customizeHandler, false);
        textarea.setDependentParent(a_dependencyWidget);
        
        // If we are in gui test mode, set the test id which is identified by form name and field name
        if (Webtop.inGuiTestMode()) {
            textarea.setName(
            	m_form.getTestId() + 
            	"_f" + (a_group == null ? "1" : a_group.getTabNumber()) + 
            	"_" + a_colName);
        }
        
        return textarea;
    }

    /**
     * Command-only button: no datasource binding, customize setup or test name.
     */
    public XButton createXButton(Command a_command)
    {
        return new XButton(m_form.getFramework(), a_command);
    }

    public XButton createXButton(Command a_command, AbstractDatasource a_ds, String a_colName)
    {
        XButton button = new XButton(m_form.getFramework(), a_command, a_colName, a_ds);
        // The datasource is passed to both the constructor and setDataSource, bound to row 0.
        button.setDataSource(a_ds, 0);
        if (m_isInCustomizeMode)
            button.customize(true, m_customizeHandler, false);
        
        // If we are in gui test mode, set the test id which is identified by form name and field name
        if (Webtop.inGuiTestMode()) {
            // Button test names leave out the tab number: test id "ord" and column "SAVE" give
            // "ord_fb_SAVE".
            button.setName(
            	m_form.getTestId() + 
            	"_fb_" + a_colName);
        }
        
        return button;
    }

    /**
     * Full label creator; labels never get a test name, unlike the other data-bound widgets.
     */
    public XLabel createXLabel(String a_label, AbstractDatasource a_ds, XWidget a_dependencyWidget, String a_col,
            XVirtualGroup a_group, boolean a_initialHidden, String an_alignment, boolean a_showAsLabel)
    {
        XLabel label = new XLabel(m_form.getFramework(), a_label, an_alignment, a_col, a_showAsLabel);
        // Data source and virtual group are only applied together when a datasource is present.
        if (a_ds != null)
        {
            label.setDataSource(a_ds, 0);
            label.setVirtualGroup(a_group);
        }
        if (m_isInCustomizeMode)
            label.customize(false, m_customizeHandler, false);
        label.setDependentParent(a_dependencyWidget);

        return label;
    }

    /**
     * Same as the full label creator with the label initially visible.
     */
    public XLabel createXLabel(String a_label, AbstractDatasource a_ds, XWidget a_dependencyWidget, String a_col,
            XVirtualGroup a_group, String an_alignment, boolean a_showAsLabel)
    {
        return createXLabel(a_label, a_ds, a_dependencyWidget, a_col, a_group, false, an_alignment, a_showAsLabel);
    }

    public XLabel createXLabel(String a_label)
    {
        // Plain text label with an empty column name rather than null, no datasource and no
        // customize-time hiding.
        return createXLabel(a_label, null, null, "", null, false, null, false);
    }

    public XLine createXLine(boolean a_vertical)
    {
        return new XLine(a_vertical);
    }

    public XLinedWidget createXLinedWidget(String a_label, int orientation)
    {
        return new XLinedWidget(m_form.getFramework(), a_label, orientation);
    }

    /**
     * Plain group without an enabling check box; the customize state and handler are passed to the
     * constructor instead of calling customize afterwards.
     */
    public XGroup createXGroup(int a_numrow, int a_numcolumn, boolean a_showBox, boolean a_makeMaxWidth,
            int a_columnAligment, String a_label, XVirtualGroup a_group, boolean a_isDashboard)
    {
        XGroup group = new XGroup(m_form.getFramework(), a_numrow, a_numcolumn, a_showBox, a_makeMaxWidth,
                a_columnAligment, a_label, null, a_isDashboard, m_isInCustomizeMode, a_group, m_customizeHandler);
        // Links the group back to the owning form after construction.
        group.setForm(m_form);
        return group;
    }

    /**
     * Group whose enabled state follows a check box bound to column a_groupEnable on row 0 of
     * a_ds; the check box uses checked value "1" and unchecked value "2" and is handed to the
     * group constructor.
     */
    public XGroup createXGroup(int a_numrow, int a_numcolumn, boolean a_showBox, boolean a_makeMaxWidth,
            int a_columnAligment, String a_label, String a_groupEnable, AbstractDatasource a_ds, String a_yesValue,
            String a_noValue, XVirtualGroup a_group, boolean a_isDashboard)
    {
        // Built through createXCheckBox, so in test mode the check box gets its own name from
        // a_groupEnable, since row is 0.
        XCheckBox checkbox = createXCheckBox("1", "2", a_label, a_ds, a_groupEnable, null, 0, a_yesValue, a_noValue,
                a_group);
        XGroup group = new XGroup(m_form.getFramework(), a_numrow, a_numcolumn, a_showBox, a_makeMaxWidth,
                a_columnAligment, a_label, checkbox, a_isDashboard, m_isInCustomizeMode, a_group, m_customizeHandler);
        group.setForm(m_form);
        return group;
    }

    /**
     * Container tied to the form, looked up by the given id; no datasource or customize setup.
     */
    public XContainer createXContainer(String a_id)
    {
        return new XContainer(m_form.getFramework(), a_id, m_form);
    }
    
    /**
     * Uses 510 as the maximum row count.
     */
    public XGrid createXGrid(AbstractDatasource a_ds, Command a_command, String a_containerId)
    {
        return createXGrid(a_ds, a_command, a_containerId, 510);
    }

    public XGrid createXGrid(AbstractDatasource a_ds, Command a_command, String a_containerId, int a_maxRows)
    {
        XGrid grid = new XGrid(m_form.getFramework(), a_ds, m_form, a_maxRows);
        // The default command is set on the datasource before the grid registers as a row listener
        // for the container id.
        a_ds.setDefaultCommand(a_command);
        a_ds.addDataSourceRowListener(grid, a_containerId);
        if (m_isInCustomizeMode)
            grid.customize(m_customizeHandler);
        return grid;
    }

    /**
     * Registers the grid as a row listener for the container id and applies customize setup when
     * the form was in customize mode.
     */
    public YGrid createYGrid(AbstractDatasource a_ds, Object a_command, String a_containerId)
    {
        YGrid widget = new YGrid(m_form.getFramework(), a_ds, m_form);
        a_ds.addDataSourceRowListener(widget, a_containerId);
        if (m_isInCustomizeMode)
            widget.customize(m_customizeHandler);
        return widget;
    }

	/**
	 * Same wiring as createYGrid: register as row listener for the container, then customize when
	 * the form was in customize mode.
	 */
	public MGrid createMGrid(AbstractDatasource a_ds, Command a_command, String a_containerId)
	{
		MGrid widget = new MGrid(m_form.getFramework(), a_ds, m_form);
		a_ds.addDataSourceRowListener(widget, a_containerId);
		if (m_isInCustomizeMode)
		{
			widget.customize(m_customizeHandler);
		}

		return widget;
	}

    public XTab createXTab(boolean a_boolean)
    {
        return createXTab();
    }
    
    /**
     * Customize setup runs before the form is told about the new tab through tabCreated.
     */
    public XTab createXTab()
    {
        XTab tab = new XTab(m_form.getFramework());
        if (m_isInCustomizeMode)
            tab.customize(m_customizeHandler);
        m_form.tabCreated(tab);
        return tab;
    }
    
    /**
     * Unbound check box; row number -1 means no test name is set.
     */
    public XCheckBox createXCheckBox(String a_checkedValue, String a_uncheckedValue, String a_label, String a_yesValue,
            String a_noValue, XVirtualGroup a_group)
    {
        return createXCheckBox(a_checkedValue, a_uncheckedValue, a_label, null, null, null, -1, a_yesValue, a_noValue,
                a_group);
    }

    /**
     * Editable by default, initially visible and not shown as a label.
     */
    public XCheckBox createXCheckBox(String a_checkedValue, String a_uncheckedValue, String a_label,
            AbstractDatasource a_ds, String a_col, XWidget a_dependencyWidget, int a_optional_rownumber,
            String a_yesValue, String a_noValue, XVirtualGroup a_group)
    {
        return createXCheckBox(a_checkedValue, a_uncheckedValue, a_label, a_ds, a_col, a_dependencyWidget,
                a_optional_rownumber, a_yesValue, a_noValue, a_group, false, false, null);
    }

    /**
     * Same as the full creator with the box initially visible and no read-only override.
     */
    public XCheckBox createXCheckBox(String a_checkedValue, String a_uncheckedValue, String a_label,
            AbstractDatasource a_ds, String a_col, XWidget a_dependencyWidget, int a_optional_rownumber,
            String a_yesValue, String a_noValue, XVirtualGroup a_group, boolean a_asLabel)
    {
        return createXCheckBox(a_checkedValue, a_uncheckedValue, a_label, a_ds, a_col, a_dependencyWidget,
                a_optional_rownumber, a_yesValue, a_noValue, a_group, false, a_asLabel, null);
    }

    /**
     * Same as the full creator with read-only left unset (null).
     */
    public XCheckBox createXCheckBox(String a_checkedValue, String a_uncheckedValue, String a_label,
            AbstractDatasource a_ds, String a_col, XWidget a_dependencyWidget, int a_optional_rownumber,
            String a_yesValue, String a_noValue, XVirtualGroup a_group, boolean a_initialHidden, boolean a_showAsLabel)
    {
        return createXCheckBox(a_checkedValue, a_uncheckedValue, a_label, a_ds, a_col, a_dependencyWidget,
                a_optional_rownumber, a_yesValue, a_noValue, a_group, a_initialHidden, a_showAsLabel, null);
    }

    public XCheckBox createXCheckBox(String a_checkedValue, String a_uncheckedValue, String a_label,
            AbstractDatasource a_ds, String a_col, XWidget a_dependencyWidget, int a_optional_rownumber,
            String a_yesValue, String a_noValue, XVirtualGroup a_group, boolean a_initialHidden, boolean a_showAsLabel,
            Boolean isReadOnly)
    {
    	XCheckBox checkbox = null;
        // A null isReadOnly selects the constructor without a read-only argument; otherwise its
        // boolean value is passed through.
        if (isReadOnly == null) 
        	checkbox =  new XCheckBox(m_form.getFramework(), a_checkedValue, a_uncheckedValue, a_label, a_yesValue, a_noValue, a_col, a_showAsLabel);
        else
        	checkbox =  new XCheckBox(m_form.getFramework(), a_checkedValue, a_uncheckedValue, a_label, a_yesValue, a_noValue, a_col, a_showAsLabel, isReadOnly.booleanValue());
        // The virtual group is only applied when a datasource is given, so an unbound check box
        // keeps no group.
        if (a_ds != null)
        {
            checkbox.setDataSource(a_ds, a_optional_rownumber);
            checkbox.setVirtualGroup(a_group);
        }
        if (m_isInCustomizeMode)
        {
            checkbox.customize(false, m_customizeHandler, a_initialHidden);
        }
        checkbox.setDependentParent(a_dependencyWidget);
        
        // If we are in gui test mode, set the test id which is identified by form name and field name
        if (Webtop.inGuiTestMode() && a_optional_rownumber == 0) {
        checkbox.setName(
        	m_form.getTestId() + 
        	"_f" + (a_group == null ? "1" : a_group.getTabNumber()) + 
        	"_" + a_col);
        }
        return checkbox;
    }

    /**
     * Command-driven dashboard button: it gets the datasource in its constructor but no listener
     * registration, no dependency parent and no test name.
     */
    public XDashBoardButton createXDashBoardButton(Command a_command, AbstractDatasource a_ds, String a_colName)
    {
        XDashBoardButton dbb = new XDashBoardButton(m_form.getFramework(), a_command, a_colName, a_ds);
        if (m_isInCustomizeMode)
            dbb.customize(true, m_customizeHandler, false);
        return dbb;
    }

    /**
     * Toggle-style dashboard button with checked and unchecked values plus yes and no values.
     */
    public XDashBoardButton createXDashBoardButton(String a_checkedValue, String a_uncheckedValue, String a_yesValue,
            String a_noValue, AbstractDatasource a_ds, String a_col, XWidget a_dependencyWidget, Command a_command)
    {
        XDashBoardButton dbb = new XDashBoardButton(m_form.getFramework(), a_checkedValue, a_uncheckedValue, a_yesValue,
                a_noValue, a_command, a_col, a_ds);

        // Registers the button as a listener on row 0 of column a_col, so a_ds must not be null
        // here.
        a_ds.addDataSourceListener(dbb, 0, a_col);
        if (m_isInCustomizeMode)
            dbb.customize(true, m_customizeHandler, false);
        dbb.setDependentParent(a_dependencyWidget);
        
        // If we are in gui test mode, set the test id which is identified by form name and field name
        if (Webtop.inGuiTestMode()) {
        // Named like other buttons, without a tab number, "_fb_" then the column.
        dbb.setName(
			m_form.getTestId() + 
			"_fb_" + a_col);
        }

        return dbb;
    }

    /**
     * Single-select list box; the selection mode is fixed to false.
     */
    public XListBox createXListBox(XListItem[] a_listItems, int a_size, AbstractDatasource a_ds, String a_col,
            XWidget a_dependencyWidget, int a_optional_rownumber, int a_type, boolean a_initialHidden,
            XVirtualGroup a_group)
    {
    	
    	return createXListBox(a_listItems, a_size, a_ds, a_col, a_dependencyWidget, a_optional_rownumber, a_type, a_initialHidden, a_group, false);

    }

    /**
     * Combo box with a_restrictValues fixed to false.
     */
    public XComboBox createXComboBox(XListItem[] a_listItems, int a_size, AbstractDatasource a_ds, String a_col,
            XWidget a_dependencyWidget, int a_optional_rownumber, int a_type, boolean a_initialHidden,
            XVirtualGroup a_group)
    {
    	
    	return createXComboBox(a_listItems, a_size, a_ds, a_col, a_dependencyWidget, a_optional_rownumber, a_type, a_initialHidden, a_group, false);

    }
    /**
     * The virtual group is set even without a datasource, unlike text areas, labels and check
     * boxes.
     */
    public XListBox createXListBox(XListItem[] a_listItems, int a_size, AbstractDatasource a_ds, String a_col,
            XWidget a_dependencyWidget, int a_optional_rownumber, int a_type, boolean a_initialHidden,
            XVirtualGroup a_group, boolean a_isMultiSelect)
    {
        XListBox listbox = new XListBox(m_form.getFramework(), a_listItems, a_size, a_type, a_isMultiSelect, a_col);
        if (a_ds != null)
        {
            listbox.setDataSource(a_ds, a_optional_rownumber);
        }
        listbox.setVirtualGroup(a_group);
        if (m_isInCustomizeMode)
            listbox.customize(false, m_customizeHandler, a_initialHidden);
        listbox.setDependentParent(a_dependencyWidget);
        
        // If we are in gui test mode, set the test id which is identified by form name and field name
        if (Webtop.inGuiTestMode() && a_optional_rownumber == 0) {
        listbox.setName(
        	m_form.getTestId() + 
        	"_f" + (a_group == null ? "1" : a_group.getTabNumber()) + 
        	"_" + a_col);
        }
        return listbox;
    }
    /**
     * The last flag is forwarded to the XComboBox constructor as a_restrictValues.
     */
    public XComboBox createXComboBox(XListItem[] a_listItems, int a_size, AbstractDatasource a_ds, String a_col,
            XWidget a_dependencyWidget, int a_optional_rownumber, int a_type, boolean a_initialHidden,
            XVirtualGroup a_group, boolean a_restrictValues)
    {
        XComboBox listbox = new XComboBox(m_form.getFramework(), a_listItems, a_size, a_type, a_col, a_restrictValues);
        if (a_ds != null)
        {
            listbox.setDataSource(a_ds, a_optional_rownumber);
        }
        // As with list boxes, the virtual group is applied whether or not a datasource was passed.
        listbox.setVirtualGroup(a_group);
        if (m_isInCustomizeMode)
            listbox.customize(false, m_customizeHandler, a_initialHidden);
        listbox.setDependentParent(a_dependencyWidget);
        
        // If we are in gui test mode, set the test id which is identified by form name and field name
        if (Webtop.inGuiTestMode() && a_optional_rownumber == 0) {
        listbox.setName(
        	m_form.getTestId() + 
        	"_f" + (a_group == null ? "1" : a_group.getTabNumber()) + 
        	"_" + a_col);
        }
        return listbox;
    }
    
    /**
     * Creates a single button with its value and label; customize setup is left to the radio group
     * that holds it.
     */
    public XRadioButton createXRadioButton(String a_value, String a_label)
    {
        XRadioButton radioButton = new XRadioButton(m_form.getFramework(), a_value, a_label);
        if (m_isInCustomizeMode)
        {
            // Radio buttons are not customized individually; only their group is.
        }
        return radioButton;
    }

    /**
     * a_groupId is not forwarded; the call goes to the overload without it.
     */
    public XRadioGroup createXRadioGroup(String a_groupId, XRadioButton[] a_buttons, AbstractDatasource a_ds,
            String a_colName, XWidget a_dependencyWidget, int a_optional_rownumber, String a_type, XVirtualGroup a_group)
    {
        return createXRadioGroup(a_buttons, a_ds, a_colName, a_dependencyWidget, a_optional_rownumber, a_type, a_group);
    }

    /**
     * Full radio group creator: binds the datasource row directly without a null check, then
     * applies the group, customize setup and dependency link.
     */
    public XRadioGroup createXRadioGroup(XRadioButton[] a_buttons, AbstractDatasource a_ds, String a_colName,
            XWidget a_dependencyWidget, int a_optional_rownumber, String a_type, XVirtualGroup a_group)
    {
        XRadioGroup radioGroup = new XRadioGroup(m_form.getFramework(), a_buttons, a_type, a_colName);
        radioGroup.setDataSource(a_ds, a_optional_rownumber);
        radioGroup.setVirtualGroup(a_group);
        if (m_isInCustomizeMode)
            radioGroup.customize(false, m_customizeHandler, false);
        radioGroup.setDependentParent(a_dependencyWidget);
        
        // If we are in gui test mode, set the test id which is identified by form name and field name
        if (Webtop.inGuiTestMode() && a_optional_rownumber == 0) {
        	radioGroup.setName(
        		m_form.getTestId() + 
        		"_f" + (a_group == null ? "1" : a_group.getTabNumber()) + 
        		"_" + a_colName);
        	// Each button is named after the group plus its own value, so group "ord_f1_PAY" with
        	// a button valued "C" gives "ord_f1_PAY_C"; a null button array is skipped.
        	if (a_buttons != null) {
        		for (int i = 0; i < a_buttons.length; i++) {
        			a_buttons[i].setName(
        				m_form.getTestId() + 
        				"_f" + (a_group == null ? "1" : a_group.getTabNumber()) + 
        				"_" + a_colName + "_" + a_buttons[i].getValue());
        		}
        	}
        }
        return radioGroup;
    }
     
    /**
     * a_groupId is not forwarded; the call goes to the overload without it.
     */
    public XRadioGroup createXRadioGroup(String a_groupId, XRadioButton[] a_buttons, AbstractDatasource a_ds,
           String a_colName, XWidget a_dependencyWidget, int a_optional_rownumber, String a_type, XVirtualGroup a_group, boolean a_initialHidden)
    {
        return createXRadioGroup(a_buttons, a_ds, a_colName, a_dependencyWidget, a_optional_rownumber, a_type, a_group, a_initialHidden);
    }

    /**
     * Forwards to the seven-argument creator.
     */
    public XRadioGroup createXRadioGroup(XRadioButton[] a_buttons, AbstractDatasource a_ds, String a_colName,
           XWidget a_dependencyWidget, int a_optional_rownumber, String a_type, XVirtualGroup a_group, boolean a_initialHidden)
    {
        return createXRadioGroup(a_buttons, a_ds, a_colName, a_dependencyWidget, a_optional_rownumber, a_type, a_group);
    }
    
  
    /**
     * a_groupId is not forwarded; the call goes to the overload without it.
     */
    public XRadioGroup createXRadioGroup(String a_groupId, XRadioButton[] a_buttons, AbstractDatasource a_ds,
            String a_colName, XWidget a_dependencyWidget, int a_optional_rownumber, XVirtualGroup a_group)
    {
        return createXRadioGroup(a_buttons, a_ds, a_colName, a_dependencyWidget, a_optional_rownumber, a_group);
    }

    /**
     * Passes a null type and false, which goes through the eight-argument overload to the full
     * creator.
     */
    public XRadioGroup createXRadioGroup(XRadioButton[] a_buttons, AbstractDatasource a_ds, String a_colName,
            XWidget a_dependencyWidget, int a_optional_rownumber, XVirtualGroup a_group)
    {
        return createXRadioGroup(a_buttons, a_ds, a_colName, a_dependencyWidget, a_optional_rownumber, null, a_group, false);
    }

    /**
     * a_groupId is not forwarded; the call goes to the overload without it.
     */
    public XRadioGroup createXRadioGroup(String a_groupId, XRadioButton[] a_buttons, AbstractDatasource a_ds,
            String a_colName, XWidget a_dependencyWidget, int a_optional_rownumber, XVirtualGroup a_group, boolean a_initialHidden)
    {
        return createXRadioGroup(a_buttons, a_ds, a_colName, a_dependencyWidget, a_optional_rownumber, a_group, a_initialHidden);
    }

    /**
     * Passes a null type with the given hidden flag, which goes through the eight-argument
     * overload.
     */
    public XRadioGroup createXRadioGroup(XRadioButton[] a_buttons, AbstractDatasource a_ds, String a_colName,
            XWidget a_dependencyWidget, int a_optional_rownumber, XVirtualGroup a_group, boolean a_initialHidden)
    {
        return createXRadioGroup(a_buttons, a_ds, a_colName, a_dependencyWidget, a_optional_rownumber, null, a_group, a_initialHidden);
    }
    
    
    /**
     * Uses a field size of 8 and leaves the field initially visible.
     */
    public XTime createXTime(AbstractDatasource a_ds, String a_colName, XWidget a_dependencyWidget,
            int a_optional_rownumber, boolean a_displayOnly, boolean a_showseconds, XVirtualGroup a_group)
    {
        return createXTime(8, a_ds, a_colName, a_dependencyWidget, a_optional_rownumber, a_displayOnly, a_showseconds,
                a_group);
    }

    /**
     * Same size of 8, passing the initial-hidden flag through.
     */
    public XTime createXTime(AbstractDatasource a_ds, String a_colName, XWidget a_dependencyWidget,
            int a_optional_rownumber, boolean a_displayOnly, boolean a_showseconds, XVirtualGroup a_group, boolean a_initialHidden)
    {
        return createXTime(8, a_ds, a_colName, a_dependencyWidget, a_optional_rownumber, a_displayOnly, a_showseconds, a_group, a_initialHidden);
    }

    /**
     * Given size, initially visible.
     */
    public XTime createXTime(int a_size, AbstractDatasource a_ds, String a_colName, XWidget a_dependencyWidget,
            int a_optional_rownumber, boolean a_displayOnly, boolean a_showseconds, XVirtualGroup a_group)
    {
        return createXTime(a_size, a_ds, a_colName, a_dependencyWidget, a_optional_rownumber, a_displayOnly,
                a_showseconds, a_group, false);
    }
    
    public XTime createXTime(int a_size, AbstractDatasource a_ds, String a_colName, XWidget a_dependencyWidget,
            int a_optional_rownumber, boolean a_displayOnly, boolean a_showseconds, XVirtualGroup a_group, boolean a_initialHidden)
    {
        XTime time = new XTime(m_form.getFramework(), a_size, a_displayOnly, a_showseconds, a_colName);
        // Bound without a null check, so a_ds is expected to be non-null.
        time.setDataSource(a_ds, a_optional_rownumber);
        time.setVirtualGroup(a_group);
        if (m_isInCustomizeMode)
            time.customize((a_dependencyWidget != null), m_customizeHandler, a_initialHidden);
        // Set outside the customize branch, so the hidden flag applies whether or not the form was
        // in customize mode.
        time.setInitialHidden(a_initialHidden);
        time.setDependentParent(a_dependencyWidget);

        // If we are in gui test mode, set the test id which is identified by form name and field name
        if (Webtop.inGuiTestMode() && a_optional_rownumber == 0) {
        	time.setName(
        		m_form.getTestId() + 
        		"_f" + (a_group == null ? "1" : a_group.getTabNumber()) + 
        		"_" + a_colName);
        }
        
        return time;
    }

    /**
     * Size -1 and no seconds display, forwarded through the eight-argument overload, so the field
     * stays visible.
     */
    public XTime createXTime(AbstractDatasource a_ds, String a_colName, XWidget a_dependencyWidget,
            int a_optional_rownumber, boolean a_displayOnly, XVirtualGroup a_group)
    {
        return createXTime(-1, a_ds, a_colName, a_dependencyWidget, a_optional_rownumber, a_displayOnly, false, a_group);
    }

    /**
     * Group with a label text and no customize handler.
     */
    public XCharacterGroup createXCharacterGroup(int a_numrow, int a_numcolumn, boolean a_showBox, String a_labeltext)
    {
        return new XCharacterGroup(m_form.getFramework(), a_numrow, a_numcolumn, a_showBox, a_labeltext);
    }

    /**
     * Only this overload passes the customize flag and handler, and it takes the flag from the
     * caller rather than from the form's customize mode.
     */
    public XCharacterGroup createXCharacterGroup(int a_numrow, int a_numcolumn, boolean a_showBox, String a_labeltext,
            boolean a_dashboard, XVirtualGroup a_group, boolean a_customize)
    {
        return new XCharacterGroup(m_form.getFramework(), a_numrow, a_numcolumn, a_showBox, a_labeltext, a_dashboard, a_customize,
                a_group, m_customizeHandler);
    }

    /**
     * Unlabelled group with only its dimensions and box setting.
     */
    public XCharacterGroup createXCharacterGroup(int a_numrow, int a_numcolumn, boolean a_showBox)
    {
        return new XCharacterGroup(m_form.getFramework(), a_numrow, a_numcolumn, a_showBox);
    }

    /**
     * The customize handler is passed whether or not the form is in customize mode, and may still
     * be null.
     */
    public XGroupLabel createXGroupLabel(String a_text, XVirtualGroup a_group, int a_parentGroupId)
    {
        return new XGroupLabel(m_form.getFramework(), a_text, a_group, a_parentGroupId, m_customizeHandler);
    }
    
    /**
     * Creates an XChart
     */
    public XChart createXChart(AbstractDatasource a_ds, String a_colName, String a_allowed, String a_type, int a_width,
            int a_height)
    {
        // Charts are bound to row 0 with no customize setup, dependency or test name.
        XChart chart = new XChart(m_form.getFramework(), a_colName, a_allowed, a_type, a_width, a_height);
        chart.setDataSource(a_ds, 0);
        return chart;
    }
}
