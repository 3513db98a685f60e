/*
 * Lets the user customize a session form and saves those customizations through the erp
 * CustomizeServlet. Widgets register themselves into m_widgets under typed string keys.
 * initialize() applies the saved XML that init1() loaded to those widgets, and only after that are
 * user edits recorded. Each later edit is turned into an XML fragment, stored in m_changes by type
 * and key, and sent as one delta on save. Reset asks the server to remove the stored customization
 * and reloads the form through the backend. onClose asks whether to save while m_changes is not
 * empty.
 */
package com.calravio.erp.client;

import com.calravio.erp.client.commands.ERPFormCommand;
import com.calravio.erp.client.commands.ERPHandlerFormCommand;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.ICustomizeHandler;
import com.calravio.webtop.client.RowLayout;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.XButton;
import com.calravio.webtop.client.widgets.XDashBoardButton;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XLabel;
import com.calravio.webtop.client.widgets.XTab;
import com.calravio.webtop.client.widgets.XWidget;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.BubbleSort;
import com.calravio.webtop.util.StringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Session handler used to customize a session form.
 *
 * Changes to fields, labels, label styles, groups and
 * commands are collected while the user customizes the
 * form and are saved on the server through the
 * CustomizeServlet. Saved customizations are loaded
 * from the server and applied to the registered widgets
 * when the handler is initialized, and can be reset.
 */
public class CustomizeHandler extends FourGLSessionHandler implements ICustomizeHandler {

	/**
	 * Maps a change type ("label", "labelstyle", "field", "group", "command") to a Hashtable from
	 * "name:group" or id to one XML fragment. A later edit of the same key replaces the earlier
	 * fragment, so only the last state of each item is saved.
	 */
	private Hashtable m_changes = new Hashtable();

	/**
	 * Command id to CommandInfo, filled by registerCommands from the data source's customizable
	 * command list.
	 */
	Hashtable m_commands = new Hashtable();
	/**
	 * Keys are "group:<id>", "button:<commandId>", "label:<name>:<groupId>",
	 * "field:<name>:<groupId>" and "style:<name>:<groupId>", with the segment part removed from
	 * the name. For example, field AMOUNT.segment.1-0 in group 3 becomes "field:AMOUNT-0:3". The
	 * load handlers build the same keys from the saved NAME and GROUP attributes.
	 */
	private Map<String, JComponent> m_widgets = new HashMap<String, JComponent>();
	/**
	 * Set by init2 and returned by isInitialized.
	 */
	private boolean m_initialized = false;
	/**
	 * Becomes true only at the end of initialize(). Until then addChange drops every change, so
	 * changes reported while saved customizations are being applied are not recorded as user
	 * edits.
	 */
	private boolean m_customizationsAreShown = false;
	/**
	 * Field initializers run after the superclass constructor returns, so m_form has already been
	 * set by FourGLSessionHandler when this reads its startup session.
	 */
	private Session m_session = m_form.getStartupSession();
	/**
	 * The SESSION element loaded by init1, with FIELDS, GROUPS, LABELS, LABELSTYLES and COMMANDS
	 * children. getSessionCustomization gives an empty element instead of null when the server has
	 * nothing.
	 */
	private XMLElement m_sessionCustomization;
	/** The FIELDS and COLUMNS nodes of the last loaded session customization. */
	SessionGridCustomizations gridCustomizations;

	public CustomizeHandler(
		ERPForm a_form,
		String a_code,
		String a_pid,
		boolean a_sendFocusChanges) {
		super(a_form, a_code, a_pid, a_sendFocusChanges);
	}

	/**
	 * Sends a "load" request for this session code, mode and index, then unwraps the first child
	 * of the returned sessionCustomization argument. An empty element is returned when no response
	 * arrives or the argument has no children.
	 */
	public static XMLElement getSessionCustomization(Framework a_fw, String a_sessionCode, String a_mode, String a_dynamicIndex) {

		Request req = a_fw.getCommLib().createRequest("CustomizeServlet", "erp");
		req.setArg("method", "load");
		req.setArg("sessionCode", a_sessionCode);
		req.setArg("sessionMode", a_mode);

		req.setArg("sessionIndex", a_dynamicIndex);
		Response res = req.send();
		if (res == null) {
			return new XMLElement();
		} //if
		XMLElement xmlDoc = res.getArgAsElt("sessionCustomization");
		if (xmlDoc != null && !xmlDoc.getChildren().isEmpty()) {
			XMLElement elt = (XMLElement) xmlDoc.getChildren().firstElement();
			return elt;
		} //if
		return new XMLElement();
	} //getSessionCustomization

	//returns the first child of the SESSION element whose id matches the PID
	public static XMLElement getHiddenGridFields(Framework a_fw, String PID) {
		// Asks the form command personalize.get.grid for this PID. Only SESSION children whose id
		// attribute equals the PID are considered. An empty element is returned when there is no
		// response or no match.
		ERPHandlerFormCommand request = new ERPFormCommand(PID, "personalize.get.grid");
		Response res = request.getRequest(a_fw).send();
		if (res != null) {
			XMLElement result = res.getArgAsElt("callResult");
			Enumeration elements = result.enumerateChildren();
			while (elements.hasMoreElements()) {
				XMLElement elt = (XMLElement) elements.nextElement();
				String eltName = elt.getName();

				if (eltName.equals(SessionBuilder.ELT_SESSION)) {
					String sessionID = (String) elt.getAttribute(SessionBuilder.ATTR_ID);
					if (sessionID != null && sessionID.equals(PID))
						return (XMLElement) elt.getChildren().firstElement();
				} //if
			} //while for children
		}
		return new XMLElement();
	} //getHiddenGridFields

	/**
	 * Used for fields and grid columns. A widget
	 * or column that is hidden in the session but
	 * has no session customization is treated as
	 * forever hidden.
	 */
	public static boolean isForeverHidden(Object a_widgetOrCommand, Session a_session, XMLElement a_sessionCustomization) {
		// Without a session nothing is forever hidden. A widget hidden by the session, either
		// through its virtual group or through its field, counts as forever hidden only when no
		// customization entry names it and it was not initially hidden. An initially hidden widget
		// stays available for the user to show. A saved entry means the user chose the state, so
		// the result is false.
		if (a_session == null) {
			return false;
		} else if (a_widgetOrCommand instanceof XWidget) {

			XWidget widget = (XWidget) a_widgetOrCommand;
			if (widget.getVirtualGroup() != null) {
				int groupId = widget.getVirtualGroup().getGroupId();
				// The group's visibility comes from the session, not from the widget itself.
				if (!a_session.isGroupVisible(new Integer(groupId))) {
					if (widget.getFieldName() == null || !isSessionCustomization(widget.getFieldName(), a_sessionCustomization)) {
						return !widget.isInitialHidden();
					}
					return false;
				}
			}

			String fieldName = widget.getFieldName();
			if (fieldName != null) {
				// Only the first tuple is consulted. A field that is missing from it is treated
				// like an invisible one.
				Session.Tuple tuple = a_session.getTuple(0);
				Session.Field field = tuple.getFieldByName(fieldName);

				if (field == null || !field.isVisible()) {
					if (!isSessionCustomization(widget.getFieldName(), a_sessionCustomization)) {
						return !widget.isInitialHidden();
					}
					return false;
				}
			}

		} else if (a_widgetOrCommand instanceof XGroup) { //groups are never forever hidden

		} else if (a_widgetOrCommand instanceof XGrid.Column) {
			XGrid.Column column = (XGrid.Column) a_widgetOrCommand;
			// For a column that started hidden, the decision is left to the column's own
			// forever-hidden flag.
			if (!column.isInitialHidden()) {
				if (!column.isVisible()) {
					// Column entries are matched by data source column name and by group id, so an
					// entry saved for the same column name in another group does not count.
					if (!isSessionCustomization(column.getDataSourceColumn().getName(), column.getVirtualGroup().getGroupId(), a_sessionCustomization)) {
						return true;
					}
					return false;
				}
			} //if hide at begin then forever is initialHidden
			return column.isForeverHidden();
		} //if
		return false;
	} //isForeverHidden

	//reads the VISIBLE attribute of a field from the session customization
	public static boolean isVisible(String a_fieldName, XMLElement a_sessionCustomization) {
		return isVisible(a_fieldName, 0, a_sessionCustomization);
	} //isVisible

	/**
	 * A group of 0 matches by name alone; any other group also requires GROUP to be equal. For
	 * example, with the entry NAME='QTY' GROUP='2' and no VISIBLE attribute, isVisible("QTY", 2,
	 * c) is true because a missing VISIBLE reads as TRUE, while isVisible("QTY", 3, c) is false.
	 * No entry, no FIELDS and a null customization all give false.
	 */
	public static boolean isVisible(String a_fieldName, int a_group, XMLElement a_sessionCustomization) {
		if (a_sessionCustomization == null) {
			return false;
		} //if
		XMLElement fields = a_sessionCustomization.getElement("FIELDS");
		if (fields != null) {
			Enumeration elts = fields.enumerateChildren();
			while (elts.hasMoreElements()) {
				XMLElement a_elt = (XMLElement) elts.nextElement();
				String fieldName = a_elt.getStringAttribute("NAME");
				//strip the .segment.1 part from the field name
				String fieldNameOnly = removeSegmentPart(a_fieldName);
				boolean found = false;
				if (a_group != 0) {
					int group = a_elt.getIntAttribute("GROUP");
					found = (fieldNameOnly.equals(fieldName) && group == a_group);
				} else {
					found = fieldNameOnly.equals(fieldName);
				} //if
				if (found) {
					boolean visible = "TRUE".equalsIgnoreCase(a_elt.getStringAttribute("VISIBLE", "TRUE"));
					return visible;
				} //if
			} //while
		} //if
		return false;
	} //isVisible

	public static boolean isSessionCustomization(String a_fieldName, XMLElement a_sessionCustomization) {
		return isSessionCustomization(a_fieldName, 0, a_sessionCustomization);
	} //isSessionCustomization

	/**
	 * Same matching as isVisible, but it reports only whether a FIELDS entry exists, whatever its
	 * VISIBLE value.
	 */
	public static boolean isSessionCustomization(String a_fieldName, int a_group, XMLElement a_sessionCustomization) {
		if (a_sessionCustomization == null) {
			return false;
		} //if
		XMLElement fields = a_sessionCustomization.getElement("FIELDS");
		if (fields != null) {
			Enumeration elts = fields.enumerateChildren();
			while (elts.hasMoreElements()) {
				XMLElement a_elt = (XMLElement) elts.nextElement();
				String fieldName = a_elt.getStringAttribute("NAME");
				//strip the .segment.1 part from the field name
				String fieldNameOnly = removeSegmentPart(a_fieldName);

				if (a_group != 0) {
					int group = a_elt.getIntAttribute("GROUP");
					if ((fieldNameOnly.equals(fieldName) && group == a_group)) {
						return true;
					} //if
				} else if (fieldNameOnly.equals(fieldName)) {
					return true;
				} //if
			} //while
		} //if
		return false;
	} //isSessionCustomization

	/* responsible for show/hide groups on dashboard */
	public static boolean isGroupCustomization(String a_groupID, XMLElement a_sessionCustomization) {
		// Group ids are compared as strings against each GROUPS child's ID attribute.
		if (a_sessionCustomization == null) {
			return false;
		} //if
		XMLElement groups = a_sessionCustomization.getElement("GROUPS");
		if (groups != null) {
			Enumeration elts = groups.enumerateChildren();
			while (elts.hasMoreElements()) {
				XMLElement a_elt = (XMLElement) elts.nextElement();
				String group = a_elt.getStringAttribute("ID");
				if (group.equals(a_groupID)) {
					return true;
				} //if
			} //while
		} //if
		return false;
	} //isGroupCustomization

	/**
	 * This handler's version hides nothing, so in this class showInitialState leaves every
	 * registered widget available for the user to show or hide.
	 */
	public boolean isForeverHidden(Object a_widgetOrCommand) {
		return false; //do not hide any widget/command
	} //isForeverHidden

	/**
	 * Groups with a negative id and tab pages are not registered. A widget with a label style is
	 * registered a second time under "style:", besides its label or field key. Widgets without a
	 * field name get the key ":<groupId>", so several of them in one group share one entry and the
	 * last registered one wins.
	 */
	public void registerWidget(JComponent a_widget) {
		if (a_widget instanceof XGroup) {
			int groupId = ((XGroup) a_widget).getGroupId();
			if (groupId >= 0) {
				m_widgets.put("group:" + groupId, a_widget);
			} //if
		} else if (!(a_widget instanceof XTab.TabPage)) {
			if (a_widget instanceof XDashBoardButton) {
				XDashBoardButton button = (XDashBoardButton) a_widget;
				((Map) m_widgets).put("button:" + button.getCommandId(), button);
			} else if (a_widget instanceof XButton) {
				XButton button = (XButton) a_widget;
				((Map) m_widgets).put("button:" + button.getCommandId(), button);
			} else if (a_widget instanceof XWidget) {
				XWidget xw = (XWidget) a_widget;
				String id = xw.getFieldName();
				if (id != null) {
					id = removeSegmentPart(id) + ":" + xw.getContainingGroupId();
				} else {
					id = ":" + xw.getContainingGroupId();
				} //if
				if (a_widget instanceof XLabel) {
					m_widgets.put("label:" + id, a_widget);
				} else {
					m_widgets.put("field:" + id, a_widget);
				} //if
				if (xw.hasLabelStyle()) {
					m_widgets.put("style:" + id, a_widget);
				} //if
			} //if
		} //if
	} //registerWidget

	/**
	 * Walks the group's content panel depth-first and returns, in component order, the widgets
	 * visible in customize mode, including those of nested groups. The shared empty list cannot be
	 * added to, so it is replaced by an ArrayList before the first add.
	 */
	public List<XWidget> getXWidgetsInGroup(XGroup a_group) {
		List<XWidget> widgetList = Collections.emptyList();
		JComponent contentPanel = a_group.getContentPanel();
		for (Component component : contentPanel.getComponents()) {
			if (component instanceof XWidget) {
				XWidget widget = (XWidget) component;
				if (widget.isVisibleCustomize()) {
					if (widgetList.isEmpty()) {
						widgetList = new ArrayList<XWidget>();
					}
					widgetList.add(widget);
				}
			} else if (component instanceof XGroup) {
				if (widgetList.isEmpty()) {
					widgetList = new ArrayList<XWidget>();
				}
				widgetList.addAll(getXWidgetsInGroup((XGroup) component));
			}
		}
		return widgetList;
	}

	/**
	 * The list has the form "type,label##id" with entries joined by ";;". For example
	 * "menu,Print##cmd.print;;button,OK##cmd.ok" gives two CommandInfo entries keyed cmd.print and
	 * cmd.ok, both visible. An entry without a comma after the type is skipped.
	 */
	private void registerCommands() {
		String commands = getDataSource().getCustomizableCommands();
		// An empty list disables the customize-commands command and leaves m_commands empty.
		if (commands.equalsIgnoreCase("")) {
			// no commands found - disable the 'customize commands' command
			CommandsERP command = getDataSource().getERPCommands();
			command.CMD_CUSTOMIZE_COMMANDS.disable();
			return;
		} //if
		Vector commandsVector = StringUtil.split(commands, ";;");
		String type;
		String id;
		String label;
		CommandInfo command;
		for (int i = 0; i < commandsVector.size(); i++) {
			Vector typeLabelAndIdVector = StringUtil.split((String) commandsVector.elementAt(i), "##");
			String typeAndLabel = typeLabelAndIdVector.elementAt(0).toString();
			Vector typeAndLabelVector = StringUtil.split(typeAndLabel, ',');
			type = typeAndLabelVector.elementAt(0).toString();
			if (typeAndLabelVector.size() > 1) {
				label = typeAndLabelVector.elementAt(1).toString();
				id = typeLabelAndIdVector.elementAt(1).toString();
				command = new CommandInfo(id, type, label, true);
				m_commands.put(command.id, command);
			} //if
		} //for
	} //registerCommands

	/**
	 * Creates the per-type table on first use.
	 */
	private void addChange(String a_type, String a_key, String a_xml) {
		if (!m_customizationsAreShown) {
			return;
		} //if
		Hashtable changes = (Hashtable) m_changes.get(a_type);
		if (changes == null) {
			changes = new Hashtable();
			m_changes.put(a_type, changes);
		} //if
		changes.put(a_key, a_xml);
	} //addChange

	public void fieldLabelChanged(String a_name, String a_group, String a_newLabel) {
		StringBuffer xml = new StringBuffer();
		// Attribute values are written in single quotes, which is why toNormalizedString escapes
		// apostrophes. A null name is appended by StringBuffer as the text "null".
		xml.append("<LABEL NAME='");
		String a_nameOnly = a_name != null ? removeSegmentPart(a_name) : a_name;
		xml.append(a_nameOnly);
		xml.append("' GROUP='");
		xml.append(a_group);
		xml.append("' VALUE='");
		if (a_newLabel != null) {
			xml.append(toNormalizedString(a_newLabel));
		} //if
		xml.append("'/>");
		addChange("label", a_nameOnly + ":" + a_group, xml.toString());
	} //fieldLabelChanged

	public void fieldLabelStyleChanged(String a_name, String a_group, String a_newStyle) {
		StringBuffer xml = new StringBuffer();
		xml.append("<LABELSTYLE NAME='");
		String a_nameOnly = a_name != null ? removeSegmentPart(a_name) : a_name;
		xml.append(a_nameOnly);
		xml.append("' GROUP='");
		xml.append(a_group);
		xml.append("' VALUE='");
		if (a_newStyle != null) {
			xml.append(toNormalizedString(a_newStyle));
		} //if
		xml.append("'/>");
		addChange("labelstyle", a_nameOnly + ":" + a_group, xml.toString());
	} //fieldLabelStyleChanged

	/**
	 * Always writes VISIBLE. This shares the "field" key with fieldDefaultValueChanged, so
	 * whichever of the two runs last for a field decides the fragment that is saved.
	 */
	public void fieldVisibilityChanged(String a_name, String a_group, boolean a_visible, boolean a_initialHidden, String a_defaultValue) {
		StringBuffer xml = new StringBuffer();
		xml.append("<FIELD NAME='");
		String a_nameOnly = removeSegmentPart(a_name);
		xml.append(a_nameOnly);
		xml.append("' GROUP='");
		xml.append(a_group);
		xml.append("' VALUE='");
		if (a_defaultValue != null) {
			xml.append(toNormalizedString(a_defaultValue));
		} //if
		xml.append("' VISIBLE='");
		xml.append(Boolean.toString(a_visible).toUpperCase());
		xml.append("'/>");
		addChange("field", a_nameOnly + ":" + a_group, xml.toString());
	} //fieldVisibilityChanged

	/**
	 * Examples: visible false gives VISIBLE='FALSE'. Visible true on an initially hidden field
	 * gives VISIBLE='TRUE', which overrides the initial hiding on load. Visible true on a field
	 * that was not initially hidden writes no VISIBLE.
	 */
	public void fieldDefaultValueChanged(String a_name, String a_group, String a_newValue, boolean a_visible, boolean a_initialHidden) {
		StringBuffer xml = new StringBuffer();
		xml.append("<FIELD NAME='");
		String a_nameOnly = removeSegmentPart(a_name);
		xml.append(a_nameOnly);
		xml.append("' GROUP='");
		xml.append(a_group);
		xml.append("' VALUE='");
		if (a_newValue != null) {
			xml.append(toNormalizedString(a_newValue));
		} //if
		// VISIBLE is written when the field is hidden or a_visible equals a_initialHidden. Otherwise the entry
		// carries just the value, and loading it treats a missing VISIBLE as TRUE.
		if (!a_visible || a_visible == a_initialHidden) {
			xml.append("' VISIBLE='");
			xml.append(Boolean.toString(a_visible).toUpperCase());
		} //if
		xml.append("'/>");
		addChange("field", a_nameOnly + ":" + a_group, xml.toString());
	} //fieldDefaultValueChanged

	/**
	 * Both group methods write the full GROUP entry with visibility and label, so the last call
	 * for an id replaces the earlier one.
	 */
	public void groupLabelChanged(String a_id, String a_newLabel, boolean a_visible, boolean a_initialHidden) {
		StringBuffer xml = new StringBuffer();
		xml.append("<GROUP ID='");
		xml.append(a_id);
		xml.append("' VISIBLE='");
		xml.append(Boolean.toString(a_visible).toUpperCase());
		xml.append("' LABEL='");
		xml.append(toNormalizedString(a_newLabel));
		xml.append("'/>");
		addChange("group", a_id, xml.toString());
	} //groupLabelChanged

	public void groupVisibilityChanged(String a_id, boolean a_visible, boolean a_initialHidden, String a_label) {
		StringBuffer xml = new StringBuffer();
		xml.append("<GROUP ID='");
		xml.append(a_id);
		xml.append("' VISIBLE='");
		xml.append(Boolean.toString(a_visible).toUpperCase());
		xml.append("' LABEL='");
		xml.append(toNormalizedString(a_label));
		xml.append("'/>");
		addChange("group", a_id, xml.toString());
	} //groupVisibilityChanged

	public void commandVisibilityChanged(String a_id, boolean a_visible) {
		// The CommandInfo is updated even when addChange drops the change, so the commands dialog
		// always opens with the current state.
		CommandInfo info = (CommandInfo) m_commands.get(a_id);
		if (info != null) {
			info.visible = a_visible;
		} //if
		StringBuffer xml = new StringBuffer();
		xml.append("<COMMAND ID='");
		xml.append(a_id);
		xml.append("' VISIBLE='");
		xml.append(Boolean.toString(a_visible).toUpperCase());
		xml.append("'/>");
		addChange("command", a_id, xml.toString());
	} //commandVisibilityChanged

	/**
	 * init2 runs first, so commands are registered and initially hidden widgets are hidden before
	 * the saved entries, which may show them again, are applied. Sections are handled in document
	 * order. Other children, such as COLUMNS or FREEZED, are ignored here.
	 */
	private void showCustomizations() {
		init2();
		if (m_sessionCustomization != null) {
			XMLElement elt = m_sessionCustomization;
			Enumeration elts = elt.enumerateChildren();
			while (elts.hasMoreElements()) {
				elt = (XMLElement) elts.nextElement();

				String eltName = elt.getName();
				if ("FIELDS".equalsIgnoreCase(eltName)) {
					handleFields(elt);
				} else if ("LABELSTYLES".equalsIgnoreCase(eltName)) {
					handleLabelStyles(elt);
				} else if ("LABELS".equalsIgnoreCase(eltName)) {
					handleLabels(elt);
				} else if ("GROUPS".equalsIgnoreCase(eltName)) {
					handleGroups(elt);
				} else if ("COMMANDS".equalsIgnoreCase(eltName)) {
					handleCommands(elt);
				}
			} //while
		} //if
	} //showCustomizations

	//gets xml that represents the session's customizations from servlet
	protected void init1() {
		// m_sessionCode is inherited state. The index comes from getDynamicIndex, so the same key
		// is used later by save and reset.
		m_sessionCustomization = getSessionCustomization(getFramework(), m_sessionCode, getForm().getModeAsString(), getDynamicIndex());
	} //init1

	private void init2() {

		// Satellite tab widgets are added for MMT forms before anything else in init2.
		if (getForm().isMMTForm()) {
			getForm().addSatelliteTabWidget();
		}
		registerCommands();
		handleGroups(m_session);

		// Set before the initial hidden state is applied, so isInitialized is already true while
		// init2 finishes.
		m_initialized = true;
		showInitialHiddenState();
	} //init2

	public void handleGroups(Session a_session) {
		int groupCount = a_session.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			Session.Group group = a_session.getGroup(i);

			if (!group.isVisible()) {
				if (!isGroupCustomization("" + group.getID().intValue(), m_sessionCustomization)) {
				} //if
			} //if

		} //for

	}

	public boolean isInitialized() {
		return m_initialized;
	} //isInitialized

	/**
	 * Examples: a null or empty session index gives "1", and so does satellite mode whatever the
	 * index. An index of "3" in another mode stays "3".
	 */
	private String getDynamicIndex() {
		String index = m_session.getIndex();
		if (index == null || index.equals("") || "satellite".equals(getForm().getModeAsString())) {
			index = "1";
		} //if
		return index;
	} //getDynamicIndex

	/**
	 * Saved names are already stripped of their segment part, so "field:" + NAME + ":" + GROUP
	 * matches the keys built by registerWidget. Entries for widgets not on this form are skipped.
	 * A missing VISIBLE shows the widget, and an empty VALUE leaves the default value unchanged.
	 */
	void handleFields(XMLElement a_elt) {
		String id, value;
		boolean visible;
		XWidget widget;
		Enumeration elts = a_elt.enumerateChildren();
		while (elts.hasMoreElements()) {
			a_elt = (XMLElement) elts.nextElement();
			id = a_elt.getStringAttribute("NAME") + ":" + a_elt.getStringAttribute("GROUP");
			visible = "TRUE".equalsIgnoreCase(a_elt.getStringAttribute("VISIBLE", "TRUE"));
			value = a_elt.getStringAttribute("VALUE");
			widget = (XWidget) m_widgets.get("field:" + id);
			if (widget == null) {
				continue;
			}
			widget.setVisible(visible);
			if (value != null && !value.equalsIgnoreCase("")) {
				widget.setDefaultValue(value.trim());
			} //if
		} //while
	} //handleFields

	/**
	 * Falls back to the field key because a non-label widget carries its own label. An empty or
	 * missing VALUE leaves the label as it is.
	 */
	void handleLabels(XMLElement a_elt) {
		String id, label;
		XWidget widget;
		Enumeration elts = a_elt.enumerateChildren();
		while (elts.hasMoreElements()) {
			a_elt = (XMLElement) elts.nextElement();
			id = a_elt.getStringAttribute("NAME") + ":" + a_elt.getStringAttribute("GROUP");
			label = a_elt.getStringAttribute("VALUE");
			widget = (XWidget) m_widgets.get("label:" + id);
			if (widget == null) {
				widget = (XWidget) m_widgets.get("field:" + id);
			}
			if (widget != null && label != null && !label.equalsIgnoreCase("")) {
				widget.setLabel(label);
			} //if
		} //while
	} //handleLabels

	/**
	 * Same lookup order as handleLabels, first "style:" and then "field:".
	 */
	void handleLabelStyles(XMLElement a_elt) {
		String id, labelStyle;
		XWidget widget;
		Enumeration elts = a_elt.enumerateChildren();
		while (elts.hasMoreElements()) {
			a_elt = (XMLElement) elts.nextElement();
			id = a_elt.getStringAttribute("NAME") + ":" + a_elt.getStringAttribute("GROUP");
			labelStyle = a_elt.getStringAttribute("VALUE");
			widget = (XWidget) m_widgets.get("style:" + id);
			if (widget == null) {
				widget = (XWidget) m_widgets.get("field:" + id);
			}
			if (widget != null && labelStyle != null && !labelStyle.equalsIgnoreCase("")) {
				widget.setLabelStyle(labelStyle);
			} //if
		} //while
	} //handleLabelStyles

	/**
	 * A missing LABEL defaults to an empty string and keeps the current group label. A missing
	 * VISIBLE shows the group.
	 */
	void handleGroups(XMLElement a_elt) {
		String id, label;
		boolean visible;
		XGroup group;
		Enumeration elts = a_elt.enumerateChildren();
		while (elts.hasMoreElements()) {
			a_elt = (XMLElement) elts.nextElement();
			id = "group:" + a_elt.getStringAttribute("ID");
			visible = "TRUE".equalsIgnoreCase(a_elt.getStringAttribute("VISIBLE", "TRUE"));
			label = a_elt.getStringAttribute("LABEL", "");
			group = (XGroup) m_widgets.get(id);
			if (group == null) {
				continue; // If group not in current session
			}
			group.setVisible(visible);
			if (!"".equalsIgnoreCase(label)) {
				group.setLabel(label);
			} //if
		} //while
	} //handleGroups

	void handleCommands(XMLElement a_elt) {
		String id;
		boolean visible;
		Enumeration elts = a_elt.enumerateChildren();

		while (elts.hasMoreElements()) {
			a_elt = (XMLElement) elts.nextElement();
			id = a_elt.getStringAttribute("ID");
			visible = "TRUE".equalsIgnoreCase(a_elt.getStringAttribute("VISIBLE", "TRUE"));

			// A saved command with no registered CommandInfo can still change the visibility of a
			// matching button.
			if (m_commands.containsKey(id)) {
				((CommandInfo) m_commands.get(id)).visible = visible;
			}
			XWidget button = (XWidget) m_widgets.get("button:" + id);
			if (button != null) {
				button.setVisible(visible);
			} //if
		} //while
	} //handleCommands

	/**
	 * The order matters: forever-hidden widgets first, then init2 and the saved XML, and only then
	 * is recording of user changes switched on.
	 */
	public void initialize() {
		super.initialize();
		showInitialState();
		showCustomizations();
		m_customizationsAreShown = true;
	}

	private void showInitialState() {
		for (JComponent component : m_widgets.values()) {

			if (component instanceof XWidget) {
				XWidget widget = (XWidget) component;
				
				// Resolves to the one-argument instance method, which returns false in this class.
				if (isForeverHidden(widget))
					widget.setVisible(false);
				
			}
		}
	} //showInitialState

	/**
	 * Hides widgets flagged as initially hidden. Saved FIELDS entries applied afterwards can show
	 * them again.
	 */
	private void showInitialHiddenState() {
		for (JComponent component : m_widgets.values()) {
			if (component instanceof XWidget) {
				XWidget widget = (XWidget) component;
				if (widget.isInitialHidden())
					widget.setVisible(false);
			}
		}
	} //showInitialHiddenState

	private void onCustomizeCommands() {

		Vector sortedCommandVector = new Vector();
		CommandInfo element;
		String id;

		// set size
		sortedCommandVector.setSize(m_commands.size());

		// add elements to vector
		int i = 0;
		for (Enumeration e = m_commands.elements(); e.hasMoreElements();) {
			element = (CommandInfo) e.nextElement();
			// Sort keys start with type and label, so the dialog lists commands grouped by type
			// and then by label. For example type menu, label Print and id cmd.print give
			// "menuPrint##cmd.print", and the id is split back off after "##".
			sortedCommandVector.setElementAt(element.type + element.label + "##" + element.id, i);
			i++;
		} //for

		// sort vector
		BubbleSort.sort(sortedCommandVector);

		// build labels
		XLabel[] labels = new XLabel[sortedCommandVector.size()];
		final JPanel panel = new JPanel();
		panel.setLayout(new RowLayout(5, true));
		for (i = 0; i < sortedCommandVector.size(); i++) {
			Vector typeLabelAndId = StringUtil.split(sortedCommandVector.elementAt(i).toString(), "##");
			id = typeLabelAndId.elementAt(1).toString();
			element = (CommandInfo) m_commands.get(id);
			if (element.type.equals("button")) {
				// buttons are not listed in this dialog
				continue;
			} //if
			final String fid = id;
			XLabel label2 = new XLabel(getFramework(), element.label + " (" + element.type + ")", null, null, false) {
				public boolean hasLabel() {
					return false;
				} //hasLabel

				public boolean isHideable() {
					return true;
				} //isHideable

				// The widget's visibility is set before it is added to the panel, while
				// getParent() is still null, so setting the starting state records no change. Only
				// user clicks reach commandVisibilityChanged.
				protected void visibilityChanged(boolean a_visible) {
					//dont fire when spawning these checkboxes
					if (getParent() != null) {
						m_customize.commandVisibilityChanged(fid, a_visible);
					} //if
				} //visibilityChanged

			};
			label2.customize(false, this, false);
			label2.setVisible(element.visible);
			labels[i] = label2;
			panel.add(label2);
		} //for

		InternalFrame dialog = new InternalFrame(getFramework()) {
			// Each click has already recorded its change, so OK needs no extra work.
			public boolean beforeOK() {
				return true; // checkboxes already handled by last checkbox-click
			} //beforeOK

		};

		JScrollPane pane = new JScrollPane(panel);
		pane.setBorder(new EmptyBorder(0, 0, 0, 0));
		// The preferred size is the panel's preferred size plus 20 pixels in width and 4 in
		// height.
		pane.setPreferredSize(new Dimension(panel.getPreferredSize().width + 20, panel.getPreferredSize().height + 4));
		dialog.setContent(pane);
		dialog.addOKButton();
		dialog.addCancelButton();
		dialog.setTitle(getFramework().getResource("CMD_CUSTOMIZE_COMMANDS.text"));
		dialog.showModal();
	}

	private void onReset() {
		Backend erpBackend = (Backend) getFramework().getBackend("erp");
		// Pending edits are dropped, so a later onClose does not offer to save them.
		m_changes.clear();

		StringBuffer resetXml = new StringBuffer();
		resetXml.append("<SESSION>");
		resetXml.append("<GROUPS></GROUPS>");
		resetXml.append("<FIELDS></FIELDS>");
		resetXml.append("<LABELS></LABELS>");
		resetXml.append("<LABELSTYLES></LABELSTYLES>");
		resetXml.append("<COLUMNS></COLUMNS>");
		resetXml.append("<FREEZED></FREEZED>");

		// When the backend cannot customize toolbars and menus, the reset empties COMMANDS as
		// well. Otherwise the stored command entries that belong to dashboard buttons are listed
		// again, so those buttons show up once more.
		if (!erpBackend.supportsToolbarAndMenuCustomization()) {
			resetXml.append("<COMMANDS></COMMANDS>");
		}

		// (re)-show hidden dashboard-buttons
		else if (m_sessionCustomization != null) {
			XMLElement elt = m_sessionCustomization;
			Enumeration elts = elt.enumerateChildren();
			while (elts.hasMoreElements()) {
				elt = (XMLElement) elts.nextElement();
				String eltName = elt.getName();
				if ("COMMANDS".equalsIgnoreCase(eltName)) {
					String id;
					Object widget;
					elts = elt.enumerateChildren();
					while (elts.hasMoreElements()) {
						elt = (XMLElement) elts.nextElement();
						id = elt.getStringAttribute("ID");
						widget = m_widgets.get("button:" + id);
						if (widget instanceof XDashBoardButton) {
							// The buffer still ending in </FREEZED> means no COMMANDS element has
							// been opened yet, so it is opened only for the first dashboard
							// button.
							if (resetXml.toString().endsWith("</FREEZED>")) {
								resetXml.append("<COMMANDS>");
							}
							resetXml.append("<COMMAND ID=\"" + id + "\"/>");
						} //if
					} //while
				} //if

				// Closes the COMMANDS element once one has been opened.
				if (!resetXml.toString().endsWith("</FREEZED>")) {
					resetXml.append("</COMMANDS>");
				} //if
			} //while
		} //if
		resetXml.append("</SESSION>");

		Request req = getFramework().getCommLib().createRequest("CustomizeServlet", "erp");
		req.setArg("method", "remove");
		req.setArg("sessionCode", m_sessionCode);
		req.setArg("sessionMode", getForm().getModeAsString());

		req.setArg("sessionIndex", getDynamicIndex());
		req.setArg("sessionCustomization", resetXml.toString());
		//reload the customization after the server has responded
		CommLib.InvokeLater r = new CommLib.InvokeLater() {
			// Runs after the server answers. Only without an exception does it reload the form's
			// customization through the backend and show the confirmation.
			public void run() {
				if (m_exception == null) {
					erpBackend.replaceCustomize(getForm(), m_session);
					String text = getFramework().getResource("CUSTOMIZE_SAVE_CHANGES.text2");
					String title = getFramework().getResource("CUSTOMIZE_SAVE_CHANGES.title");
					ModalDialog.showInfo(getFramework(), text, title);

				}
			}
		};
		req.send(r);

	} //onReset

	public void onClose() {
		// Any pending fragment counts as unsaved. Choosing save calls onSave and then close()
		// right away, without waiting for the server's answer.
		boolean changedSinceLastSave = m_changes.size() > 0;
		if (changedSinceLastSave) {
			final Framework framework = getFramework();
			String text = framework.getResource("CUSTOMIZE_SAVE_CHANGES.text");
			String title = framework.getResource("CUSTOMIZE_SAVE_CHANGES.title");
			Runnable save = new Runnable() {
				public void run() {
					onSave();
					close();
				} //run
			};
			Runnable cancel = new Runnable() {
				public void run() {
					close();
				} //run
			};
			ModalDialog.showQuestion(getFramework(), text, title, save, cancel);
		} else {
			close();
		} //if
	} //onClose

	public void onCDF() {
		CustomizeCDFDialog dlg = new CustomizeCDFDialog(getFramework(), "erp", m_session);
		dlg.showModal();
	} //onCDF

	/**
	 * Sections are always written in this order, and a type without changes gives an empty
	 * element. For example, a single label edit yields
	 * <SESSION><COMMANDS></COMMANDS><GROUPS></GROUPS><FIELDS></FIELDS><LABELS><LABEL
	 * .../></LABELS><LABELSTYLES></LABELSTYLES></SESSION>.
	 */
	private String createDelta() {
		StringBuffer xml = new StringBuffer();
		xml.append("<SESSION>");
		xml.append("<COMMANDS>");
		write(xml, "command");
		xml.append("</COMMANDS>");
		xml.append("<GROUPS>");
		write(xml, "group");
		xml.append("</GROUPS>");
		xml.append("<FIELDS>");
		write(xml, "field");
		xml.append("</FIELDS>");
		xml.append("<LABELS>");
		write(xml, "label");
		xml.append("</LABELS>");
		xml.append("<LABELSTYLES>");
		write(xml, "labelstyle");
		xml.append("</LABELSTYLES>");
		xml.append("</SESSION>");
		return xml.toString();
	} //createDelta

	private void write(StringBuffer a_xml, String a_root) {
		Hashtable changes = (Hashtable) m_changes.get(a_root);
		if (changes != null) {
			// Fragments come out in Hashtable order, not in the order the edits were made.
			for (Enumeration e = changes.elements(); e.hasMoreElements();) {
				a_xml.append((String) e.nextElement());
			} //for
		} //if
	} //write

	private void onSave() {
		// Deletes the user-context fragment named by session code and mode, for example
		// "ORD_edit", before the new delta is sent.
		getFramework().getCommLib().getUserContext().deleteWUCFragment("erp", "CUSTOMIZATIONS", m_sessionCode + "_" + getForm().getModeAsString(), null);

		String xml = createDelta();
		Request req = getFramework().getCommLib().createRequest("CustomizeServlet", "erp");
		req.setArg("method", "save");
		req.setArg("sessionCode", m_sessionCode);
		req.setArg("sessionMode", getForm().getModeAsString());

		req.setArg("sessionIndex", getDynamicIndex());
		req.setArg("sessionCustomization", xml);
		// The changes are cleared and the message is shown only after the server confirms the
		// save; a refused save comes back as its error response (the server's message is shown).
		CommLib.InvokeLater r = new CommLib.InvokeLater() {
			public void run() {
				// A missing response counts as success, just as a SUCCES error category does.
				if (m_exception == null && (m_response == null || m_response.getErrorCategory() == Response.SUCCES)) {
					m_changes.clear();
					String text = getFramework().getResource("CUSTOMIZE_SAVE_CHANGES.text2");
					String title = getFramework().getResource("CUSTOMIZE_SAVE_CHANGES.title");
					ModalDialog.showInfo(getFramework(), text, title);
				}
			}
		};
		req.send(false, false, true, r);

	} //onSave

	public void handleRequest(ERPHandlerFormCommand a_command) {
	} //handleRequest

	public void onCommand(String a_commandID, Integer aRowNumber, Component aWidget) {
		if (a_commandID.equals("datasource.init")) {
		} else if (a_commandID.equals("customize.commands")) {
			onCustomizeCommands();
		} else if (a_commandID.equals("customize.save") || a_commandID.equals("customize.saveandclose")) {
			onSave();
			// The close happens right after the asynchronous save is sent, not after it is
			// confirmed.
			if (a_commandID.equals("customize.saveandclose")) {
				close();
			} //if
		} else if (a_commandID.equals("customize.reset")) {
			onReset();
		} else if (a_commandID.equals("customize.cdf")) {
			onCDF();
		} else if (a_commandID.equals("view.calendar")) {
		} else {
			// Command ids not handled here are shown in an alert, while datasource.init and
			// view.calendar are ignored.
			getFramework().alert(a_commandID);
		} //if
	} //onCommand

	private String toNormalizedString(String a_xmlValue) {
		a_xmlValue = StringUtil.normalize(a_xmlValue);
		// Attribute values are single-quoted, so apostrophes become &apos;. For example "Cust's
		// ref" is written as Cust&apos;s ref.
		return StringUtil.replace(a_xmlValue, "'", "&apos;");
	} //toNormalizedString

	class CommandInfo {
		public String id;
		public String type;
		public String label;
		public boolean visible;

		/**
		 * Null arguments become empty strings, so the type comparison and the sort keys built in
		 * onCustomizeCommands never see null.
		 */
		public CommandInfo(String a_id, String a_type, String a_label, boolean a_visible) {
			id = a_id != null ? a_id : "";
			type = a_type != null ? a_type : "";
			label = a_label != null ? a_label : "";
			visible = a_visible;
		} //CommandInfo
	} //class CommandInfo

	class SessionGridCustomizations {
		/**
		 * FIELDS node of the last loaded customization.
		 */
		XMLElement fields;
		/**
		 * COLUMNS node of the last loaded customization.
		 */
		XMLElement columns;

		void storeFields(XMLElement a_elt) {
			fields = a_elt;
		}

		void storeColumns(XMLElement a_elt) {
			columns = a_elt;
		}
	} //class SessionGridCustomizations

	/**
	 * Removes the ".segment.1" part from a name such as
	 * [xxx].segment.1-0[yyy]: returns [xxx] followed by
	 * everything from the first '-' after the segment part,
	 * or just [xxx] if there is no '-'.
	 */
	private static String removeSegmentPart(String a_name) {
		// Examples: "AMOUNT.segment.1-0" gives "AMOUNT-0", "AMOUNT.segment.1" gives "AMOUNT", and
		// "AMOUNT.segment.2" or a name without a dot is returned unchanged. A null name throws
		// NullPointerException, so the label methods check for null before calling.
		int index1 = a_name.lastIndexOf(".");
		int index2 = a_name.lastIndexOf(".segment", index1 - 1);
		if (index1 != -1 && index2 != -1 && a_name.indexOf("segment.1", index2) != -1) { // [xxx].segment.1-0[yyy]
			index1 = a_name.indexOf("-", index2);
			return a_name.substring(0, index2) + (index1 != -1 ? a_name.substring(index1) : "");
		} else { // [xxx]
			return a_name;
		} //if
	} //removeSegmentPart

	/**
	 * Returns the map's live entry view, so removals through it also change the registered
	 * widgets.
	 */
	Set<Map.Entry<String, JComponent>> getWidgetEntrySet() {
		if (m_widgets != null) {
			return m_widgets.entrySet();
		}
		return Collections.emptySet();
	} //getWidgetEntrySet
} //CustomizeHandler
