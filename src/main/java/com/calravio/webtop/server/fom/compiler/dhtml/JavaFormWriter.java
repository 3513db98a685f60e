/*
 * Translates a compiled DHTMLForm into the source text of a Java class extending ERPForm and
 * writes it, line by line, to a PrintWriter. printForm clears all per-form tables and gives a
 * generated variable name to every widget, tab, grid column and data source. It then records which
 * widget depends on which, and emits the class head, constructor, helper methods and closing brace
 * in a fixed order. Widget code comes from WidgetProperties handlers, looked up by exact widget
 * class, and command menus come from the inner MenuWriter; both return lines that take the shared
 * indent current when each line is built. Several fields carry state between these steps:
 * identifiers already requested, deferred setDependentParent calls, referenced virtual group ids
 * and the current tab, so the call order matters. setPrintWriter must be called before each
 * printForm, because finishing a form drops the writer.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.SmartLinkProperties;
import com.calravio.webtop.server.fom.Control;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.fom.FieldAlignment;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.ISetType;
import com.calravio.webtop.server.fom.Value;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.CommaSeparatedList;
import com.calravio.webtop.server.util.Rectangle;
import com.calravio.webtop.util.StringUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Category;

public class JavaFormWriter {
	private static Category LOG;

	static {
		LOG = Category.getInstance(JavaFormWriter.class);
	}

	/**
	 * Name of the generated field holding the top-level XContainer. It is also the receiver of
	 * every createVirtualGroup and getXVirtualGroup call, so widget scripts and the virtual group
	 * method depend on this one name.
	 */
	private static final String TOP_LEVEL_CONTAINER_WIDGET_NAME = "m_c0";

	private static final String COMMAND_PREFIX = "CMD_";

	/**
	 * Field names in the generated class for the widget factory and the standard command
	 * container; every create... call in the emitted widget code goes through m_wf.
	 */
	private static final String WIDGET_FACTORY_VARIABLE = "m_wf";
	private static final String STANDARD_COMMAND_CONTAINER_VARIABLE = "m_erpCommands";

	/**
	 * Standard command identifiers become a field access such as m_erpCommands.CMD_..., while
	 * local commands use only the CMD_ prefix (see getCommandIdentifier).
	 */
	private static final String STANDARD_COMMAND_PREFIX = STANDARD_COMMAND_CONTAINER_VARIABLE + '.' + COMMAND_PREFIX;

	
	/**
	 * Written as the literal row argument of every createX... call that takes a row parameter.
	 */
	private static final String DEFAULT_ROWPARAMETER = "0";
	/**
	 * Declaration prefix, ending in a space, that MenuWriter puts before the first fakeCommand
	 * assignment on a tab, so the generated local is declared only the first time.
	 */
	private static final String COMMAND_TYPE = "com.calravio.webtop.client.Command ";

	/**
	 * Generated expression for the form's data source: "m_" plus its id (for example m_d0), or
	 * "undefined" when the form has none. It is set in printForm before any script is built and
	 * passed by most widget scripts.
	 */
	private String m_dataSourceIdentifier;
	private static final int INDENT_SIZE = 2;

	/**
	 * Maps each grid column widget to the name of its generated XGrid.Column local (c1, c2, ...);
	 * filled by createWidgetIdentifiers and read when a grid emits its addColumn lines.
	 */
	private Map<DHTMLWidget, String> m_columnWidgets = new HashMap<DHTMLWidget, String>();

	/**
	 * One handler per concrete widget class. Lookup uses the exact runtime class, so a subclass
	 * without its own entry finds no handler.
	 */
	private Map<Class<? extends DHTMLWidget>, WidgetProperties> m_widgetProperties = new HashMap<Class<? extends DHTMLWidget>, WidgetProperties>();

	private final MenuWriter m_menuWriter = new MenuWriter();
	/**
	 * Target of all output; a non-null value means the builder is active. printForm requires it
	 * and finishPrinting sets it back to null.
	 */
	private PrintWriter m_printWriter;
	private DHTMLForm m_form;
	/**
	 * Generated variable names keyed by widget, tab and data source objects: w0, w1, ... for
	 * widgets and tabs, and d-prefixed names for data sources.
	 */
	private final Map<Object, String> m_idTable = new HashMap<Object, String>();

	/**
	 * Identifiers handed out so far by getXWidgetIdentifier. Requesting an identifier counts as
	 * declaring it, and tryToGetDependencyXWidget uses this to decide whether a parent already
	 * exists in the emitted code.
	 */
	private final Set<String> m_declaredXWidgets = new HashSet<String>();

	/**
	 * Current run of spaces. Every generated line is prefixed with it at the moment the line is
	 * built, so incIndent and decIndent must bracket the code that produces nested lines.
	 */
	private String m_currentIndent = "";

	private List<DHTMLGroup> m_tabGroupList = new ArrayList<DHTMLGroup>();
	/**
	 * Maps a tab container identifier to its tab index as a string. It is filled while the tab
	 * pane script runs and read by MenuWriter to prefix tab command ids, as in "2:...".
	 */
	private Map<String, String> m_tabGroupIDToIndex = new HashMap<String, String>();
	/**
	 * Container identifier of the tab whose menus are being generated; it is set only around the
	 * getTabMenus call and is null otherwise.
	 */
	private String m_currentTabId = null;

	/**
	 * Identifier of the last XTab.TabPage emitted; MenuWriter attaches tab commands to it and
	 * onTab() checks it for null.
	 */
	private String m_currentTabPageId = null;
	/**
	 * Identifiers of the character groups flagged as grid content and grid label. They are
	 * remembered while a group script runs and passed to a later MGrid's addColumn call.
	 */
	private String m_gridcontentid = "";
	private String m_gridlabelid = "";

	/** a map from serial numbers to widget identifiers */
	private Map<Integer, String> m_serialToWidgetIds = new HashMap<Integer, String>();

	/**
	 * Map used to store dependent widgets to be add to a container at a later
	 * time.
	 */
	private Map<String, String> m_setParentLaterMap = new HashMap<String, String>();

	/**
	 * Table telling which widgets depend which other widgets dependencyTable[w1] = w2 <=>
	 * widget w1 depends on widget w2
	 */
	private Map<DHTMLBaseWidget, DHTMLBaseWidget> m_dependencyTable = new HashMap<DHTMLBaseWidget, DHTMLBaseWidget>();

	/**
	 * Virtual group ids that at least one generated widget or group refers to; filterGroupMap
	 * keeps only groups in this set or groups that still have children.
	 */
	private Set<String> m_referencedGroupIds = new HashSet<String>();

	/**
	 * Returns the generated name of the widget this one depends on. The result is null when there
	 * is no dependency, when the table holds a null parent, or when the parent is a radio button.
	 */
	private String getDependencyXWidget(DHTMLBaseWidget a_baseWidget) {
		DHTMLBaseWidget dependentWidget = m_dependencyTable.get(a_baseWidget);
		return (dependentWidget == null || dependentWidget instanceof DHTMLRadioButton) ? null
				: m_idTable.get(dependentWidget);
	}

	/**
	 * Joins the smart-link reference fields of this data source column with commas, so {"a","b"}
	 * becomes "a,b". The result is the empty string when no SmartLinkProperties instance exists or
	 * no link is registered for the backend version, source name and column.
	 */
	private String getSmartLinks(DHTMLDataSource ds, String columnName) {
		String hasSmartLink = "";

		SmartLinkProperties links = SmartLinkProperties.getInstance();

		if (links != null && links.linkExists(getBackendVersion(), ds.getBackendSourceName(), columnName)) {
			String[] refFields = links.getRefFields(getBackendVersion(), ds.getBackendSourceName(), columnName);
			int n = refFields.length;
			for (int i = 0; i < n; i++) {
				if (i > 0) {
					hasSmartLink += ",";
				}
				hasSmartLink += refFields[i];
			}
		}
		return hasSmartLink;
	}

	/**
	 * Registers a script builder for each widget class. Each handler returns the source lines for
	 * the widget's create call and, for widgets that can be grid columns, the setTypeTo... call on
	 * the column variable; types that cannot be columns assert and return nothing there.
	 */
	public JavaFormWriter() {
		// Initialize table of WidgetProperties.

		WidgetProperties widgetProperties;

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {
				DHTMLButton button = (DHTMLButton) a_widget;
				CommaSeparatedList argumentList = new CommaSeparatedList();

				// createXButton takes, in order: command identifier, data source expression, and
				// the bind object in quotes, or an empty quoted string when there is none.
				argumentList.append(getCommandIdentifier(button));
				argumentList.append(m_dataSourceIdentifier);
				argumentList.appendInDoubleQuotes(button.hasBindObject() ? button.getBindObject() : "");

				return new String[] { indent() + "XButton " + getXWidgetIdentifier(button) + " = " + WIDGET_FACTORY_VARIABLE
						+ ".createXButton" + argumentList.getInBrackets() + ";" };
			}

			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {
				assert (false) : "XButton has no construction script for grid column";
				return new String[] {};
			}
		};

		m_widgetProperties.put(DHTMLButton.class, widgetProperties);

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {
				DHTMLDashboardButton button = (DHTMLDashboardButton) a_widget;

				// xbutton identifier
				String id = getXWidgetIdentifier(button);

				String columnName = button.getDataSourceColumnName();

				CommaSeparatedList argumentList = new CommaSeparatedList();
				// With a data source, the button is bound to a set-typed column whose truevalue
				// and falsevalue supply both the stored values and their descriptions. Without
				// one, only the command, data source and column name are passed.
				if (button.hasDataSource()) {
					// if widget has a datasource
					DHTMLDataSource ds = button.getDataSource();
					DHTMLDataSource.Column column = ds.getColumn(columnName);

					// get the data type for the datasource column
					DataType dataType = column.getType();
					Contract.require(!Contract.isOff() && !(dataType instanceof ISetType)
							? "DataType should implement ISetType" : null);
					Value trueValue = ((ISetType) dataType).getValueOfType("truevalue");
					Value falseValue = ((ISetType) dataType).getValueOfType("falsevalue");

					argumentList.appendInDoubleQuotes(trueValue.getValue());
					argumentList.appendInDoubleQuotes(falseValue.getValue());

					argumentList.appendInDoubleQuotes(trueValue.getDescription());
					argumentList.appendInDoubleQuotes(falseValue.getDescription());
					
					argumentList.append(m_dataSourceIdentifier);
					argumentList.appendInDoubleQuotes(columnName);
					// May return null and queue a deferred setDependentParent call when the parent
					// widget has not been declared yet.
					argumentList.append(tryToGetDependencyXWidget(button, id));
					argumentList.append(getCommandIdentifier(button));
				} else {
					// no associated datasource
					argumentList.append(getCommandIdentifier(button));
					argumentList.append(m_dataSourceIdentifier);
					argumentList.appendInDoubleQuotes(columnName);
				}// end if else button has a datasource

				// A dashboard button results in an XDashBoardButton
				return new String[] { indent() + "XDashBoardButton " + id + " = " + WIDGET_FACTORY_VARIABLE
						+ ".createXDashBoardButton" + argumentList.getInBrackets() + ";" };
			}

			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {
				assert (false) : "XDashBoardButton has no construction script for grid column";
				return new String[] {};
			}
		};
		m_widgetProperties.put(DHTMLDashboardButton.class, widgetProperties);

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {
				DHTMLLabel label = (DHTMLLabel) a_widget;

				// create xlabel ids
				String id = getXWidgetIdentifier(label);

				String dataSourceIdentifier = m_dataSourceIdentifier;
				String sourceId = label.getDataSourceId();
				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				// if text to be inserted in html tag has <br>
				// then insert it in html tag as it is
				if (label != null && label.getText() != null
						&& (label.getText().indexOf("<br>") > 0 || label.getText().indexOf("\n") > 0)) {
					String text = label.getText();

					if (label.getText().indexOf("\n") > 0) {
						// replace "\n" with "html break"
						text = StringUtil.replace(text, "\n", "<br>");
					}

					// make sure a trailing break is preceded by ':'
					if (text.endsWith("<br>") && !text.endsWith(":<br>")) {
						// Cuts the four-character trailing <br> and appends ":<br>", so "A<br>"
						// turns into "A:<br>".
						text = text.substring(0, text.length() - 4) + ":<br>";
					}

					commaSeparatedList.appendInDoubleQuotes("<html>" + text + "</html>");
				} else {
					commaSeparatedList.appendInDoubleQuotes(label.getText());
				}// end if else

				commaSeparatedList.append(dataSourceIdentifier);
				commaSeparatedList.append(tryToGetDependencyXWidget(label, id));
				// A null or empty source id is emitted as the null literal rather than as an empty
				// string.
				if (sourceId != null && !sourceId.equals("") ) {
					commaSeparatedList.appendInDoubleQuotes(sourceId);
				} else {
					commaSeparatedList.appendNull();
				}// end if else sourceID is not null

				// Marks the label's virtual group as referenced so that filterGroupMap keeps it,
				// then passes m_c0.getXVirtualGroup(id), or null when the label has no group.
				String groupId = getGroupId(label);
				addToReferencedSet(groupId);
				commaSeparatedList.append(printVirtualGroupRef(groupId));
				commaSeparatedList.append(label.isInitialHidden());
				FieldAlignment alignment = label.getFieldAlignment();
				// NONE and LEFT are both sent as null; any other alignment is sent by its name in
				// quotes.
				if (alignment != null && !alignment.equals(FieldAlignment.NONE) && !alignment.equals(FieldAlignment.LEFT))
					commaSeparatedList.appendInDoubleQuotes(alignment.toString());
				else {
					commaSeparatedList.appendNull();
				}
				commaSeparatedList.append(label.showAsLabel());
				// define and initalize the XLabel variable
				String callPart = "XLabel " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXLabel";

				return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
			}

			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {
				assert (false) : "XLabel has no construction script for grid column";
				return new String[] {};
			}
		};
		m_widgetProperties.put(DHTMLLabel.class, widgetProperties);

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {
				DHTMLGroup group = (DHTMLGroup) a_widget;
				List<String> lines = new ArrayList<String>();

				// Group script: the XGroup declaration comes first, then each child in sorted
				// order followed by its addItem placement, and the radio groups come last.
				String id = getXWidgetIdentifier(group);

				// The virtual group id comes from the Group model object the widget was derived
				// from; it is null when there is none.
				Group parentGroup = (Group) group.getDerivedFrom();
				String groupWidgetId = (parentGroup != null) ? parentGroup.getId() : null;
				lines.add(getXGroupConstructor(group, id, groupWidgetId));

				List<DHTMLRadioGroup> radioGroups = new ArrayList<DHTMLRadioGroup>();

				// Child lines are indented one level deeper than the XGroup declaration; the
				// matching decIndent restores the level before returning.
				incIndent();

				for (DHTMLWidget widget : group.getSortedWidgets()) {
					// Radio groups are held back and emitted after every other child, so their
					// construction and addRadioGroup calls follow the rest of the group's widgets.
					if (widget instanceof DHTMLRadioGroup) {
						radioGroups.add((DHTMLRadioGroup) widget);
					} else {
						lines.addAll(Arrays.asList(getWidgetConstructionScript(widget)));
						Rectangle position = widget.getPosition();

						// Character groups flagged as grid content or grid label are not placed in
						// this group. Their identifiers are stored for the MGrid that later adds
						// the two of them as one column.
						if (widget instanceof DHTMLCharacterGroup) {
							if (((DHTMLCharacterGroup) widget).isGridContent()) {
								m_gridcontentid = getXWidgetIdentifier(widget);
							} else if (((DHTMLCharacterGroup) widget).isGridLabel()) {
								m_gridlabelid = getXWidgetIdentifier(widget);
							} else {
								lines.add(indent() + id + ".addItem(" + getXWidgetIdentifier(widget) + ", " + position.getRow() + ","
										+ position.getColumn() + ", " + position.getRowSpan() + "," + position.getColSpan() + ");");
							}
						} else if (widget.getAligment() > 0) {
							lines.add(indent() + id + ".addItem(" + getXWidgetIdentifier(widget) + ", " + position.getRow() + ","
									+ position.getColumn() + ", " + position.getRowSpan() + "," + position.getColSpan() + ","
									+ widget.getAligment() + ");");
						} else {
							lines.add(indent() + id + ".addItem(" + getXWidgetIdentifier(widget) + ", " + position.getRow() + ","
									+ position.getColumn() + ", " + position.getRowSpan() + "," + position.getColSpan() + ");");
						}
					}
				}

				for (DHTMLRadioGroup radioGroup : radioGroups) {
					lines.addAll(Arrays.asList(getWidgetConstructionScript(radioGroup)));
					lines.add(indent() + id + ".addRadioGroup(" + getXWidgetIdentifier(radioGroup) + ");");
				}

				decIndent();

				return lines.toArray(new String[lines.size()]);
			}

			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {
				assert (false) : "Group has no construction script for grid column";
				return new String[] {};
			}

			// Among the handlers registered here, only groups and tab panes return lines from this
			// method. A group walks its direct widgets, and nested groups recurse through this
			// same handler.
			public String[] getConstructionScriptForMethods(DHTMLWidget a_widget) {
				DHTMLGroup group = (DHTMLGroup) a_widget;
				List<String> lines = new ArrayList<String>();

				for (DHTMLWidget widget : group.getWidgets()) {
					String[] methodScript = getWidgetConstructionScriptForMethods(widget);
					if (methodScript.length > 0) {
						lines.addAll(Arrays.asList(methodScript));
					}
				}

				return lines.toArray(new String[lines.size()]);
			}
		};
		m_widgetProperties.put(DHTMLGroup.class, widgetProperties);

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {

				DHTMLCharacterGroup characterGroup = (DHTMLCharacterGroup) a_widget;
				List<String> lines = new ArrayList<String>();

				String id = getXWidgetIdentifier(characterGroup);
				// Declares an XCharacterGroup of the given size with false as its third argument.
				// Each child's construction is then followed by the placement that
				// getAddCharGroupItem computes.
				int numberOfRows = characterGroup.getNumberOfRows();
				int numberOfColumns = characterGroup.getNumberOfColumns();
				lines.add(indent() + "XCharacterGroup " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXCharacterGroup("
						+ numberOfRows + ", " + numberOfColumns + ", false);");
				incIndent();

				// Widgets spanning more than one row are gathered first, so that each placement
				// can keep the other widgets clear of them.
				List<DHTMLWidget> multiLineWidgets = new ArrayList<DHTMLWidget>();
				for (DHTMLWidget widget : characterGroup.getWidgets()) {
					if (widget.getPosition().getRowSpan() > 1) {
						multiLineWidgets.add(widget);
					}
				}
				List<DHTMLWidget> sortedWidgets = characterGroup.getSortedWidgets();
				for (int i = 0; i < sortedWidgets.size(); i++) {
					DHTMLWidget widget = sortedWidgets.get(i);
					// The neighbours in sorted order let getAddCharGroupItem stop a widget before
					// the next one on the same row and detect widgets sitting on a group box
					// border.
					DHTMLWidget nextwidget = null, previouswidget = null;
					if (i + 1 < sortedWidgets.size())
						nextwidget = sortedWidgets.get(i + 1);
					if (i > 0)
						previouswidget = sortedWidgets.get(i - 1);

					lines.addAll(Arrays.asList(getWidgetConstructionScript(widget)));
					lines
							.addAll(Arrays.asList(getAddCharGroupItem(multiLineWidgets, characterGroup, previouswidget, widget,
									nextwidget)));

				}

				decIndent();
				return lines.toArray(new String[lines.size()]);

			}

			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {
				assert (false) : "XCharacterGroup has no construction script for grid column";
				return new String[] {};
			}
		};
		m_widgetProperties.put(DHTMLCharacterGroup.class, widgetProperties);

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {
				DHTMLCharacterGroupBox characterGroupBox = (DHTMLCharacterGroupBox) a_widget;
				// The box's own span becomes the size of its character group, rows first, with
				// true as the third argument and the label, or null when it has none.
				int xSize = characterGroupBox.getPosition().getColSpan();
				int ySize = characterGroupBox.getPosition().getRowSpan();
				String label = null;

				if (characterGroupBox.hasLabel()) {
					label = characterGroupBox.getLabel();
				}

				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				commaSeparatedList.append(ySize);
				commaSeparatedList.append(xSize);
				commaSeparatedList.append("true");
				commaSeparatedList.appendInDoubleQuotes(label);
				String id = getXWidgetIdentifier(characterGroupBox);

				String callPart = "XCharacterGroup " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXCharacterGroup"
						+ commaSeparatedList.getInBrackets();

				return new String[] { indent() + callPart + ";" };
			}

			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {
				assert (false) : "group box has no construction script for grid column";
				return new String[] {};
			}
		};
		m_widgetProperties.put(DHTMLCharacterGroupBox.class, widgetProperties);

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {
				// Tab pane script in three steps: one XContainer per tab, then the XTab, then one
				// tab page per tab together with that tab's menu commands.
				DHTMLTabs tabs = (DHTMLTabs) a_widget;
				List<String> lines = new ArrayList<String>();

				// create the containers for each tab
				incIndent();

				List<DHTMLTabs.Tab> tabList = tabs.getTabs();
				for (DHTMLTabs.Tab tab : tabList) {
					String XContainerId = getXWidgetIdentifier(tab);

					int tabIndex = tab.getTabIndex();
					// Recorded here so that MenuWriter can turn the container id into the tab
					// index prefix when it emits this tab's commands below.
					m_tabGroupIDToIndex.put(XContainerId, String.valueOf(tabIndex));

					// When isBaanIV() holds, the container comes from a CreateXContainer method
					// written at the end of printForm. Otherwise it is created inline and filled
					// by an addContentToContainer method that getConstructionScriptForMethods
					// writes.
					if (isBaanIV()) {
						lines.add(indent() + "XContainer " + XContainerId + " = " + "CreateXContainer" + XContainerId + "("
								+ WIDGET_FACTORY_VARIABLE + ", " + m_dataSourceIdentifier + ", " + STANDARD_COMMAND_CONTAINER_VARIABLE
								+ ");");
					} else {
						lines.add(indent() + "XContainer " + XContainerId + " = " + WIDGET_FACTORY_VARIABLE + ".createXContainer(\""
								+ tabIndex + "\");");

						lines.add(indent() + "addContentToContainer" + XContainerId + "(" + XContainerId + ");");
					} // end if/else isBaanIV
				}// end for all tabs

				decIndent();

				String tabsId = getXWidgetIdentifier(tabs);
				lines.add(indent() + "XTab " + tabsId + " = " + WIDGET_FACTORY_VARIABLE + ".createXTab();");

				incIndent();

				// create the tabs now
				int tabsSize = tabList.size();
				for (int i = 0; i < tabsSize; i++) {
					DHTMLTabs.Tab tab = tabList.get(i);

					String XContainerId = getXWidgetIdentifier(tab);
					String tabLabel = tab.getLabel();
					Contract.require(!Contract.isOff() && tabLabel == null ? "each tab should have a label" : null);

					// Page variables are named after the tab pane and the tab position, for
					// example w3page0 and w3page1.
					String pageId = tabsId + "page" + i;
					lines.add(indent() + "XTab.TabPage " + pageId + " = " + tabsId + ".addTabPage(" + StringUtil.jsDoubleQuoted(tabLabel)
							+ ", " + XContainerId + ");");

					// Tab menu generation reads these two fields. The tab id is cleared after each
					// tab, while the page id keeps its last value.
					m_currentTabPageId = pageId;
					m_currentTabId = XContainerId;
					incIndent();
					lines.addAll(Arrays.asList(m_menuWriter.getTabMenus(tab)));
					decIndent();
					m_currentTabId = null;
				}
				decIndent();

				return lines.toArray(new String[lines.size()]);
			}

			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {
				assert (false) : "Tab pane has no construction script for grid column";
				return new String[] {};
			}

			public String[] getConstructionScriptForMethods(DHTMLWidget a_widget) {
				// When isBaanIV() holds, tab contents are written by printForm instead, so no
				// methods are produced here.
				if (isBaanIV()) {
					return new String[] {};
				}
				DHTMLTabs tabs = (DHTMLTabs) a_widget;
				List<String> lines = new ArrayList<String>();

				List<DHTMLTabs.Tab> tabList = tabs.getTabs();
				int tabsSize = tabList.size();
				for (int i = 0; i < tabsSize; i++) {
					DHTMLTabs.Tab tab = tabList.get(i);

					String XContainerId = getXWidgetIdentifier(tab);
					// Each tab gets a method addContentToContainer<id>, whose body is the tab's
					// root group built by getSingleGroupContainer one indent level deeper.
					lines.add(indent() + "private void addContentToContainer" + XContainerId + "(XContainer " + XContainerId + ")");
					lines.add(indent() + "{");

					incIndent();
					lines.addAll(Arrays.asList(getSingleGroupContainer(tab, XContainerId)));
					decIndent();

					lines.add(indent() + "}");
					lines.add("");
				}
				return lines.toArray(new String[lines.size()]);
			}
		};
		m_widgetProperties.put(DHTMLTabs.class, widgetProperties);

		widgetProperties = new WidgetProperties() {

			public String[] getConstructionScript(DHTMLWidget a_widget) {
				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();

				DHTMLGrid grid = (DHTMLGrid) a_widget;
				String id = getXWidgetIdentifier(grid);

				List<String> lines = new ArrayList<String>();

				String gridType = grid.getType();
				// Tab index sent to the grid: -1 when the grid is not inside a DHTMLGroup, the
				// tab's index when that group lies on a tab, and 1 for a group not on a tab.
				int tabIndex = -1;
				IDHTMLContainer container = grid.getContainer();
				if (container instanceof DHTMLGroup) {
					DHTMLTabs.Tab tab = ((DHTMLGroup) container).getTab();

					if (tab != null) {
						tabIndex = tab.getTabIndex();
					} else {
						// it is under a group object but the group is not a tab
						tabIndex = 1;
					} // end if tab not null
				}

				commaSeparatedList.append(m_dataSourceIdentifier);
				commaSeparatedList.append(getCommandIdentifier(grid));
				commaSeparatedList.appendInDoubleQuotes(tabIndex);
				// The grid type string serves as both the declared type and the factory method
				// suffix, so a grid of type MGrid produces MGrid w5 = m_wf.createMGrid(...).
				lines.add(indent() + gridType + " " + id + " = " + WIDGET_FACTORY_VARIABLE + ".create" + gridType + commaSeparatedList.getInBrackets() + ";");
				lines.add(indent()+ id + ".setGridCustomizationProvider(new GridCustomizationProvider(this,"+id+"));");

				// An MGrid gets one extra column built from the grid label and grid content
				// character groups recorded earlier, so those groups must be scripted before the
				// grid.
				if ("MGrid".equals(gridType)) {
					commaSeparatedList = new CommaSeparatedList();

					commaSeparatedList.append(m_gridlabelid);
					commaSeparatedList.append(m_gridcontentid);
					commaSeparatedList.append(grid.getStepSize());
					lines.add(indent() + id + ".addColumn" + commaSeparatedList.getInBrackets() + ";");

				}// end if for "MGrid"

				int numberOfWidgets = grid.getNumberOfWidgets();

				// Each grid widget becomes a header field or a column with its type setup; a
				// widget that is not a simple data widget produces no line.
				for (int i = 0; i < numberOfWidgets; i++) {
					DHTMLWidget widget = grid.getWidget(i);
					commaSeparatedList = new CommaSeparatedList();
					String columnLabel = null;
					String groupId;

					if (widget instanceof DHTMLSimpleDataWidget) {
						columnLabel = ((DHTMLSimpleDataWidget) widget).getLabel();
					}

					// A missing or empty label is sent as null. This first argument is dropped
					// when the widget turns out to be a header, because that branch starts a fresh
					// list.
					if (columnLabel == null || columnLabel.equals("")) {
						commaSeparatedList.append((String) null);
					} else {
						commaSeparatedList.appendInDoubleQuotes(columnLabel);
					} // end if label null

					boolean smartLinkable = false;
					if (widget instanceof DHTMLSimpleDataWidget) {

						DHTMLSimpleDataWidget myWidget = (DHTMLSimpleDataWidget) widget;
						String columnName = myWidget.getDataSourceColumnName();

						int width = -1;
						int maxLength = -1;
						// Width and max length are computed only for these field types; other
						// types keep -1 for both. The width never goes below 2.
						if (widget instanceof DHTMLEditField || widget instanceof DHTMLDateField
								|| widget instanceof DHTMLTimeField || widget instanceof DHTMLListBox 
								|| widget instanceof DHTMLCheckBox) {
							width = Math.max(myWidget.getSize().getWidth(), 2);
							// columnLabel may be wider than the minimum
							// considered width above.
							if(!"YGrid".equals(gridType)){
								// Outside a YGrid the label may be wider than the field. Each
								// following unlabeled simple data column subtracts its width and
								// type extra from the label width, until it fits or a labeled or
								// non-data column is met. Example: field width 5, corrected label
								// width 11, then a column of width 3 with no label, then a labeled
								// column: 11-3 = 8, the loop stops, and the width becomes max(5,
								// 8) = 8.
								int columnLabelWidth = StringUtil.getColumnLabelWidth(columnLabel)
										- getExtraWidgetTypeSize(myWidget);
	
								// let the label stretch over following
								// columns as long as those have no label.
	
								int nextColumnPosition = i + 1;
	
								while (columnLabelWidth > width && nextColumnPosition < numberOfWidgets) {
									DHTMLWidget nextWidget = grid.getWidget(nextColumnPosition);
									if (nextWidget instanceof DHTMLSimpleDataWidget) {
										DHTMLSimpleDataWidget myNextWidget = (DHTMLSimpleDataWidget) nextWidget;
	
										if (myNextWidget.getLabel() != null) {
											break;
										}
	
										columnLabelWidth -= Math.max(myNextWidget.getSize().getWidth(), 2);
										columnLabelWidth -= getExtraWidgetTypeSize(myNextWidget);
	
										++nextColumnPosition;
									} else {
										break;
									}
								}
	
								width = Math.max(width, columnLabelWidth);
							}// end if not "YGrid"
							maxLength = myWidget.getMaxLength();
						}

						// Header widgets use a fresh argument list: data source, column name and
						// width. List boxes then add their items, multiselect flag and type; other
						// fields add only their type.
						if (myWidget.getPartOfGridHeader() == true) {

							commaSeparatedList = new CommaSeparatedList();

							commaSeparatedList.append(m_dataSourceIdentifier);
							commaSeparatedList.appendInDoubleQuotes(columnName);
							commaSeparatedList.append(width);

							if (myWidget instanceof DHTMLListBox) {
								commaSeparatedList.append(buildListItems((DHTMLListBox) myWidget));
								commaSeparatedList.append(((DHTMLListBox) myWidget).isMultiSelect());
								commaSeparatedList.append(((DHTMLListBox) myWidget).getType());
								lines.add(indent() + id + ".addGridHeaderListBox" + commaSeparatedList.getInBrackets() + ";");
							} else {
								commaSeparatedList.append(myWidget.getType());
								lines.add(indent() + id + ".addGridHeaderField" + commaSeparatedList.getInBrackets() + ";");

							}

						}// end if for header widget

						else {

							// Column arguments: label, column name, virtual group, width, max
							// length, visibility, smart-link flag, and the hidden flag only when
							// it is true.
							commaSeparatedList.appendInDoubleQuotes(columnName);

							groupId = getGroupId((DHTMLBaseWidget) widget);
							addToReferencedSet(groupId);
							commaSeparatedList.append(printVirtualGroupRef(groupId));

							commaSeparatedList.append(width);
							commaSeparatedList.append(maxLength);
							commaSeparatedList.append(!myWidget.isHidden());
							DHTMLDataSource ds = myWidget.getDataSource();
							DHTMLDataSource.Column col = ds.getColumn(columnName);

							// A column is smart-linkable when it is browsable and has a non-empty
							// zoom session code that does not start with "m".
							if (col.isBrowsable() && col.getZoomSessionCode() != null && col.getZoomSessionCode().length() > 0
									&& !col.getZoomSessionCode().startsWith("m")) {
								smartLinkable = true;
							}
							commaSeparatedList.append(smartLinkable);

							if (myWidget.isInitialHidden()) {
								commaSeparatedList.append(myWidget.isInitialHidden());
							}

							// The column variable was assigned in createWidgetIdentifiers; the
							// widget's own handler then writes its setTypeTo... call on that
							// variable.
							String columnVarId = m_columnWidgets.get(widget);
							lines.add(indent() + "XGrid.Column " + columnVarId + " = " + id + ".addColumn" + commaSeparatedList.getInBrackets() + ";");

							String[] widgetScript = getWidgetPropertiesFor(widget).getConstructionScriptForGridColumn(widget, columnVarId);
							for (int j = 0; j < widgetScript.length; j++) {
								lines.add(widgetScript[j]);
							}// end for all widget scripts
						}
					}

				}// end for each widget
				return lines.toArray(new String[lines.size()]);
			}

			// Extra character positions that the field's control takes, subtracted from the label
			// width. An XListBox.EDIT list box or an XEdit.DATE or XEdit.BROWSE_DATE date field
			// takes 2, an XEdit.BROWSE edit field takes 1, and anything else 0.
			private int getExtraWidgetTypeSize(DHTMLSimpleDataWidget a_widget) {
				if (a_widget instanceof DHTMLListBox) {
					return a_widget.getType().equals("XListBox.EDIT") ? 2 : 0;
				} else if (a_widget instanceof DHTMLDateField) {
					return a_widget.getType().equals("XEdit.DATE") || a_widget.getType().equals("XEdit.BROWSE_DATE") ? 2 : 0;
				} else if (a_widget instanceof DHTMLEditField) {
					// an edit/browse field takes one extra character
					return ((DHTMLEditField) a_widget).getType().equals("XEdit.BROWSE") ? 1 : 0;
				} else {
					return 0;
				}
			}
		};
		m_widgetProperties.put(DHTMLGrid.class, widgetProperties);

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {
				// createXEdit argument order: width, max length, type, data source, column,
				// dependency parent, row, smart links, virtual group, hidden flag, alignment,
				// show-as-label flag.
				DHTMLEditField editField = (DHTMLEditField) a_widget;

				int width = editField.getSize().getWidth();
				int maxLength = editField.getMaxLength();
				String type = editField.getType();
				DHTMLDataSource ds = editField.getDataSource();
				String columnName = editField.getDataSourceColumnName();
				String id = getXWidgetIdentifier(a_widget);

				String callPart = "XEdit " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXEdit";
				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				commaSeparatedList.append(width);
				commaSeparatedList.append(maxLength);
				commaSeparatedList.append(type);
				commaSeparatedList.append(m_dataSourceIdentifier);
				commaSeparatedList.appendInDoubleQuotes(columnName);
				commaSeparatedList.append(tryToGetDependencyXWidget(editField, id));
				commaSeparatedList.append(DEFAULT_ROWPARAMETER);

				commaSeparatedList.appendInDoubleQuotes(getSmartLinks(ds, columnName));

				String groupId = getGroupId(editField);
				addToReferencedSet(groupId);
				commaSeparatedList.append(printVirtualGroupRef(groupId));
				commaSeparatedList.append(editField.isInitialHidden());
				FieldAlignment fieldAlignment = editField.getFieldAlignment();
				if (!fieldAlignment.equals(FieldAlignment.NONE) && !fieldAlignment.equals(FieldAlignment.LEFT))
					commaSeparatedList.appendInDoubleQuotes(fieldAlignment.toString());
				else {
					commaSeparatedList.appendNull();
				}
				commaSeparatedList.append(editField.showAsLabel());

				return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
			}

			// As a grid column, the edit field sends its type, its smart links, and the alignment
			// name only when it is neither NONE nor LEFT, so the call has two or three arguments.
			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {

				DHTMLEditField editField = (DHTMLEditField) a_widget;
				DHTMLDataSource ds = editField.getDataSource();
				String columnName = editField.getDataSourceColumnName();
				String type = editField.getType();

				String hasSmartLink = getSmartLinks(ds, columnName);

				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				commaSeparatedList.append(type);
				commaSeparatedList.appendInDoubleQuotes(hasSmartLink);

				FieldAlignment fieldAlignment = null;

				fieldAlignment = editField.getFieldAlignment();

				if (!fieldAlignment.equals(FieldAlignment.NONE) && !fieldAlignment.equals(FieldAlignment.LEFT))
					commaSeparatedList.appendInDoubleQuotes(fieldAlignment.toString());

				return new String[] { indent() + a_colName + ".setTypeToEdit" + commaSeparatedList.getInBrackets() + ";", };
			}
		};
		m_widgetProperties.put(DHTMLEditField.class, widgetProperties);

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {
				DHTMLTextArea textArea = (DHTMLTextArea) a_widget;

				// createXTextArea takes the data source, column, width, height, the fixed
				// XTextArea.EDIT type, dependency parent, read-only flag and virtual group.
				CommaSeparatedList argumentList = new CommaSeparatedList();

				argumentList.append(m_dataSourceIdentifier);
				argumentList.appendInDoubleQuotes(textArea.getDataSourceColumnName());
				argumentList.append(textArea.getSize().getWidth());
				argumentList.append(textArea.getSize().getHeight());
				argumentList.append("XTextArea.EDIT");
				String id = getXWidgetIdentifier(a_widget);
				argumentList.append(tryToGetDependencyXWidget(textArea, id));
				argumentList.append(textArea.getReadOnly());
				String groupId = getGroupId(textArea);
				addToReferencedSet(groupId);
				argumentList.append(printVirtualGroupRef(groupId));

				String callPart = "XTextArea " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXTextArea";

				return new String[] { indent() + callPart + argumentList.getInBrackets() + ";" };
			}

			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {

				DHTMLTextArea textArea = (DHTMLTextArea) a_widget;
				DHTMLDataSource ds = textArea.getDataSource();
				String columnName = textArea.getDataSourceColumnName();

				String smartLinks = getSmartLinks(ds, columnName);

				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				commaSeparatedList.append(textArea.getType());
				commaSeparatedList.appendInDoubleQuotes(smartLinks);

				return new String[] { indent() + a_colName + ".setTypeToEdit" + commaSeparatedList.getInBrackets() + ";" };
			}
		};
		m_widgetProperties.put(DHTMLTextArea.class, widgetProperties);

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {
				// Date fields use createXEdit with the same argument layout as edit fields, but
				// pass null smart links and false as the last flag.
				DHTMLDateField dateField = (DHTMLDateField) a_widget;
				String id = getXWidgetIdentifier(a_widget);

				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				commaSeparatedList.append(String.valueOf(dateField.getSize().getWidth()));
				commaSeparatedList.append(String.valueOf(dateField.getMaxLength()));
				commaSeparatedList.append(dateField.getType());
				commaSeparatedList.append(m_dataSourceIdentifier);
				commaSeparatedList.appendInDoubleQuotes(dateField.getDataSourceColumnName());
				commaSeparatedList.append(tryToGetDependencyXWidget(dateField, id));
				commaSeparatedList.append(DEFAULT_ROWPARAMETER);
				commaSeparatedList.appendNull(); // NULL smartlinks for date field

				String groupId = getGroupId(dateField);
				addToReferencedSet(groupId);
				commaSeparatedList.append(printVirtualGroupRef(groupId));
				commaSeparatedList.append(dateField.isInitialHidden());
				FieldAlignment fieldAlignment = dateField.getFieldAlignment();
				if (!fieldAlignment.equals(FieldAlignment.NONE) && !fieldAlignment.equals(FieldAlignment.LEFT))
					commaSeparatedList.appendInDoubleQuotes(fieldAlignment.toString());
				else {
					commaSeparatedList.appendNull();
				}
				commaSeparatedList.append(false);

				String callPart = "XEdit " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXEdit";

				return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
			}

			// In a grid column, the date field passes an empty quoted smart-link string, while the
			// standalone field passes null.
			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {

				DHTMLDateField dateField = (DHTMLDateField) a_widget;
				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();

				commaSeparatedList.append(dateField.getType());
				commaSeparatedList.appendInDoubleQuotes(""); // empty smartlinks for datefield

				FieldAlignment fieldAlignment = dateField.getFieldAlignment();
				if (!fieldAlignment.equals(FieldAlignment.NONE) && !fieldAlignment.equals(FieldAlignment.LEFT))
					commaSeparatedList.appendInDoubleQuotes(fieldAlignment.toString());

				return new String[] { indent() + a_colName + ".setTypeToEdit" + commaSeparatedList.getInBrackets() + ";", };
			}
		};
		m_widgetProperties.put(DHTMLDateField.class, widgetProperties);

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {
				// createXTime takes the data source, column, dependency parent, row, read-only
				// flag, long-format flag and virtual group, plus the hidden flag only when it is
				// true.
				DHTMLTimeField timeField = (DHTMLTimeField) a_widget;

				String columnName = timeField.getDataSourceColumnName();
				// create a XTime variable and set definition
				String id = getXWidgetIdentifier(a_widget);

				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				commaSeparatedList.append(m_dataSourceIdentifier);
				commaSeparatedList.appendInDoubleQuotes(columnName);
				commaSeparatedList.append(tryToGetDependencyXWidget(timeField, id));
				commaSeparatedList.append(DEFAULT_ROWPARAMETER);
				commaSeparatedList.append(timeField.getReadOnly());
				commaSeparatedList.append(timeField.hasLongTimeFormat());
				String groupId = getGroupId(timeField);
				addToReferencedSet(groupId);
				commaSeparatedList.append(printVirtualGroupRef(groupId));
				if (timeField.isInitialHidden()) {
					commaSeparatedList.append(timeField.isInitialHidden());
				}
				String callPart = "XTime " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXTime";

				return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
			}

			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {

				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				commaSeparatedList.append(((DHTMLSimpleDataWidget) a_widget).getReadOnly());
				DHTMLTimeField timeField = (DHTMLTimeField) a_widget;
				// The long-format flag comes from the max length here: a max length of 8 or more
				// gives true, and 5 gives false.
				commaSeparatedList.append(timeField.getMaxLength() >= 8);

				return new String[] { indent() + a_colName + ".setTypeToTime" + commaSeparatedList.getInBrackets() + ";" };
			}
		};
		m_widgetProperties.put(DHTMLTimeField.class, widgetProperties);

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {
				// List box arguments: items array, width, data source, column, dependency parent,
				// row, type, the hidden flag only when true, virtual group, and a final true only
				// for multiselect. With both flags set the tail reads type, true, group, true;
				// with neither it reads type, group.
				DHTMLListBox listBox = (DHTMLListBox) a_widget;
				String id = getXWidgetIdentifier(a_widget);
				String listItems = buildListItems(listBox);

				String columnName = listBox.getDataSourceColumnName();
				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				commaSeparatedList.append(listItems);
				commaSeparatedList.append(listBox.getSize().getWidth());
				commaSeparatedList.append(m_dataSourceIdentifier);
				commaSeparatedList.appendInDoubleQuotes(columnName);
				commaSeparatedList.append(tryToGetDependencyXWidget(listBox, id));
				commaSeparatedList.append(DEFAULT_ROWPARAMETER);
				commaSeparatedList.append(listBox.getType());

				if (listBox.isInitialHidden()) {
					commaSeparatedList.append(listBox.isInitialHidden());
				}
				String groupId = getGroupId(listBox);
				addToReferencedSet(groupId);
				commaSeparatedList.append(printVirtualGroupRef(groupId));

				if (listBox.isMultiSelect()) {
					// if listItem is multiselect
					commaSeparatedList.append(true);
				} // end if listItem is Multiselect

				String callPart = "XListBox " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXListBox";

				return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
			}

			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {
				DHTMLListBox listBox = (DHTMLListBox) a_widget;
				String listItems = buildListItems(listBox);
				String callPart = "";

				// In a grid, the multiselect choice picks the setter name instead of adding an
				// argument.
				if (listBox.isMultiSelect()) {
					callPart = a_colName + ".setTypeToMultiSelectListBox";
				} else {
					callPart = a_colName + ".setTypeToListBox";
				}

				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				commaSeparatedList.append(listBox.getType());
				commaSeparatedList.append(listItems);

				return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
			}
		};
		m_widgetProperties.put(DHTMLListBox.class, widgetProperties);

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {
				DHTMLListBoxForString listBox = (DHTMLListBoxForString) a_widget;

				String columnName = listBox.getDataSourceColumnName();
				String id = getXWidgetIdentifier(a_widget);

				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				// A string-backed list box passes null where the items array would go, both here
				// and in its grid column setup.
				commaSeparatedList.append((String) null);
				commaSeparatedList.append(listBox.getSize().getWidth());
				commaSeparatedList.append(m_dataSourceIdentifier);
				commaSeparatedList.appendInDoubleQuotes(columnName);
				commaSeparatedList.append(tryToGetDependencyXWidget(listBox, id));
				commaSeparatedList.append(DEFAULT_ROWPARAMETER);
				commaSeparatedList.append(listBox.getType());

				if (listBox.isInitialHidden()) {
					commaSeparatedList.append(listBox.isInitialHidden());
				}
				String groupId = getGroupId(listBox);
				addToReferencedSet(groupId);
				commaSeparatedList.append(printVirtualGroupRef(groupId));

				String callPart = "XListBox " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXListBox";

				return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
			}

			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {
				DHTMLListBoxForString listBox = (DHTMLListBoxForString) a_widget;
				String callPart = "";

				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				commaSeparatedList.append(listBox.getType());
				commaSeparatedList.append((String) null);
				callPart = a_colName + ".setTypeToListBox";

				return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
			}
		};
		m_widgetProperties.put(DHTMLListBoxForString.class, widgetProperties);

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {
				DHTMLCheckBox checkBox = (DHTMLCheckBox) a_widget;
				// Only the text before the first <br> is kept, so "Yes<br>now" becomes "Yes"; a
				// label without <br> is unchanged.
				String label = checkBox.getLabel();

				if (label != null) {
					int index = label.indexOf("<br>");
					if (index >= 0) {
						label = label.substring(0, index);
					}// end if index positive
				}

				String id = getXWidgetIdentifier(a_widget);
				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				// createXCheckBox takes the checked and unchecked values, label, data source,
				// column, dependency parent, row, both value descriptions, virtual group, hidden
				// flag and as-label flag.
				commaSeparatedList.appendInDoubleQuotes(checkBox.getCheckedValue());
				commaSeparatedList.appendInDoubleQuotes(checkBox.getUncheckedValue());

				if (label != null && label.indexOf("<br>") > 0) {
					commaSeparatedList.appendInDoubleQuotes("<html>" + label + "</html>");
				} else {
					commaSeparatedList.appendInDoubleQuotes(label);
				}

				commaSeparatedList.append(m_dataSourceIdentifier);
				commaSeparatedList.appendInDoubleQuotes(checkBox.getDataSourceColumnName());
				commaSeparatedList.append(tryToGetDependencyXWidget(checkBox, id));
				commaSeparatedList.append(DEFAULT_ROWPARAMETER);
				commaSeparatedList.appendInDoubleQuotes(checkBox.getCheckedValueDescription());
				commaSeparatedList.appendInDoubleQuotes(checkBox.getUncheckedValueDescription());

				String groupId = getGroupId(checkBox);
				addToReferencedSet(groupId);
				commaSeparatedList.append(printVirtualGroupRef(groupId));
				commaSeparatedList.append(checkBox.isInitialHidden());
				// This is label flag value.
				commaSeparatedList.append(checkBox.isAsLabel());
				String callPart = "XCheckBox " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXCheckBox";

				return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
			}

			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {
				DHTMLCheckBox checkBox = (DHTMLCheckBox) a_widget;
				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				commaSeparatedList.appendInDoubleQuotes(checkBox.getCheckedValue());
				commaSeparatedList.appendInDoubleQuotes(checkBox.getUncheckedValue());
				// The grid column form passes the null literal in the label position, between the
				// values and their descriptions.
				commaSeparatedList.append("null");
				commaSeparatedList.appendInDoubleQuotes(checkBox.getCheckedValueDescription());
				commaSeparatedList.appendInDoubleQuotes(checkBox.getUncheckedValueDescription());

				return new String[] { indent() + a_colName + ".setTypeToCheckBox" + commaSeparatedList.getInBrackets() + ";" };
			}
		};
		m_widgetProperties.put(DHTMLCheckBox.class, widgetProperties);

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {
				DHTMLRadioGroup radioGroup = (DHTMLRadioGroup) a_widget;
				// The button array refers to the radio buttons' identifiers, and requesting them
				// also marks them as declared in m_declaredXWidgets.
				String radioButtons = getRadioButtons(radioGroup);
				String columnName = radioGroup.getDataSourceColumnName();
				String id = getXWidgetIdentifier(a_widget);

				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				commaSeparatedList.append(radioButtons);
				commaSeparatedList.append(m_dataSourceIdentifier);
				commaSeparatedList.appendInDoubleQuotes(columnName);
				commaSeparatedList.append(tryToGetDependencyXWidget(radioGroup, id));
				commaSeparatedList.append(DEFAULT_ROWPARAMETER);
				String groupId = getGroupId(radioGroup);
				addToReferencedSet(groupId);
				commaSeparatedList.append(printVirtualGroupRef(groupId));
				String callPart = "XRadioGroup " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXRadioGroup";

				return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
			}

			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {
				Contract.require(!Contract.isOff() && !a_widget.getInGrid() ? null
						: "A radio group cannot occur in a grid.");

				return new String[] {};
			}

			// Builds "new XRadioButton[] " followed by the braced, comma-separated button
			// identifiers, in getButtons order.
			private String getRadioButtons(DHTMLRadioGroup radioGroup) {
				CommaSeparatedList buttonList = new CommaSeparatedList();

				for (Iterator iter = radioGroup.getButtons().iterator(); iter.hasNext();) {
					DHTMLRadioButton button = (DHTMLRadioButton) iter.next();
					String buttonID = getXWidgetIdentifier(button);
					buttonList.append(buttonID);
				}

				return "new XRadioButton[] " + buttonList.getInBraces();
			}
		};
		m_widgetProperties.put(DHTMLRadioGroup.class, widgetProperties);

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {
				DHTMLRadioButton radioButton = (DHTMLRadioButton) a_widget;

				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				// Each radio button carries its Value's stored value and description; it is not
				// given a data source of its own.
				commaSeparatedList.appendInDoubleQuotes(radioButton.getValue().getValue());
				commaSeparatedList.appendInDoubleQuotes(radioButton.getValue().getDescription());

				String id = getXWidgetIdentifier(a_widget);
				String callPart = "XRadioButton " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXRadioButton";

				return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
			}

			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {
				Contract.require(!Contract.isOff() && !a_widget.getInGrid() ? null
						: "A radio group cannot occur in a grid.");

				return new String[] {};
			}
		};
		m_widgetProperties.put(DHTMLRadioButton.class, widgetProperties);

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {

				// Pictures emit only a Java comment holding the label, without indentation, in
				// both contexts.
				return new String[] { "// Picture should be generated here: "
						+ ((DHTMLSimpleDataWidget) a_widget).getLabel() };
			}

			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {

				return new String[] { "// Picture should be generated here: "
						+ ((DHTMLSimpleDataWidget) a_widget).getLabel() };
			}
		};
		m_widgetProperties.put(DHTMLPicture.class, widgetProperties);

		widgetProperties = new WidgetProperties() {
			public String[] getConstructionScript(DHTMLWidget a_widget) {
				DHTMLLineWidget lineWidget = (DHTMLLineWidget) a_widget;

				String id = getXWidgetIdentifier(a_widget);
				String callPart;

				// Only a horizontal line with a label becomes an XLinedWidget with label and
				// alignment; vertical or unlabeled lines become an XLine given the vertical flag.
				if (lineWidget.hasLabel() && !lineWidget.isVertical()) {
					// create a XLinedWidget with label
					String label = lineWidget.getLabel();
					int alignment = lineWidget.getAligment();

					callPart = "XLinedWidget " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXLinedWidget("
							+ StringUtil.jsDoubleQuoted(label) + "," + alignment + ");";
				} else {
					callPart = "XLine " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXLine(" + lineWidget.isVertical() + ");";
				}

				return new String[] { indent() + callPart };
			}

			public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {
				assert (false) : "XLinedWidget has no construction script for grid column";
				return new String[] { "// Line should be generated here: " };
			}
		};
		m_widgetProperties.put(DHTMLLineWidget.class, widgetProperties);
	}

	/*
	 * the following method prepare the scripts for the character group constructor
	 */
	private String[] getAddCharGroupItem(List multiLineWidgets, DHTMLCharacterGroup a_characterGroup, DHTMLWidget previouswidget,
			DHTMLWidget a_widget, DHTMLWidget nextwidget) {

		// Computes where a widget goes inside a character group and returns its addItem or
		// addBorderWidget line. The start column is the widget's own column unless a right-aligned
		// label begins a row. The span is limited by the group width, by multi-line widgets in the
		// way and by the next widget on the same row.
		List<String> lines = new ArrayList<String>();

		int calculatedColSpan = 0;
		int maxColumn = a_characterGroup.getNumberOfColumns();
		int labelcorrection = 0;

		Rectangle position = a_widget.getPosition();
		int widgetRow = position.getRow();
		int widgetRowSpan = position.getRowSpan();
		int widgetColumn = position.getColumn();
		int widgetColSpan = position.getColSpan();
		int calculatedStartColumn = widgetColumn;
		String characterGroupid = getXWidgetIdentifier(a_characterGroup);

		// A group box inside the group keeps at least its own row span.
		if (a_widget instanceof DHTMLCharacterGroupBox) {
			widgetRowSpan = Math.max(widgetRowSpan, ((DHTMLCharacterGroupBox) a_widget).getPosition().getRowSpan());
		}// end if character group box

		int alignment = DHTMLWidget.LEFT_ALIGNED;
		// A simple data widget with its own positive alignment is placed exactly at its model
		// position and spans, with no adjustment.
		if (a_widget.getAligment() > 0 && a_widget instanceof DHTMLSimpleDataWidget) {
			lines.add(indent() + characterGroupid + ".addItem(" + getXWidgetIdentifier(a_widget) + ", " + widgetRow + "," + widgetColumn
					+ ", " + position.getRowSpan() + "," + widgetColSpan + "," + a_widget.getAligment() + ");");
		} else {
			// neither grid label nor grid content
			if (!a_characterGroup.isGridLabel() && !a_characterGroup.isGridContent()) {
				// Labels leave one character free before the next widget (labelcorrection).
				// Centered and right-aligned labels are limited to their own span and carry that
				// alignment into addItem.
				if (a_widget instanceof DHTMLLabel) {
					labelcorrection = 1;
					DHTMLLabel labelWidget = (DHTMLLabel) a_widget;
					if (labelWidget.getFieldAlignment().equals(FieldAlignment.CENTER)) {
						maxColumn = widgetColumn + widgetColSpan;
						alignment = DHTMLWidget.CENTER_ALIGNED;
					} else if (labelWidget.getFieldAlignment().equals(FieldAlignment.RIGHT)) {
						alignment = DHTMLWidget.RIGHT_ALIGNED;
						maxColumn = widgetColumn + widgetColSpan;
						// A right-aligned label that starts its row is stretched from column 0,
						// unless a multi-line widget on an overlapping row lies in the way; then
						// it starts just right of that widget. Example: a multi-line widget at
						// column 3 spanning 4 columns and a label at column 10 with span 5 give a
						// start column of 3+4+1 = 8.
						if (previouswidget == null || previouswidget.getPosition().getRow() != widgetRow) 
						{
							calculatedStartColumn = 0;
			
							int multiLineWidgetsSize = multiLineWidgets.size();

							// check and adjust startcolumn to accomodate the
							// multi line widgets within the label span
							for (int i = 0; i < multiLineWidgetsSize; i++) {
								// row and columnspan of multilinewidget
								DHTMLWidget multiLineWidget = (DHTMLWidget) multiLineWidgets.get(i);
								int multiLineWidgetRow = multiLineWidget.getPosition().getRow();
								int multiLineWidgetRowSpan = multiLineWidget.getPosition().getRowSpan();
								int multiLineWidgetColumn = multiLineWidget.getPosition().getColumn();
								int multiLineWidgetColSpan = multiLineWidget.getPosition().getColSpan();

								// The row overlap test also counts the row right after the
								// multi-line widget's span, since the upper bound is row plus row
								// span.
								if (widgetRow >= multiLineWidgetRow && widgetRow <= multiLineWidgetRow + multiLineWidgetRowSpan) {

									if (widgetColumn >= multiLineWidgetColumn && widgetColumn + widgetColSpan <= multiLineWidgetColumn + multiLineWidgetColSpan) {
										
										calculatedStartColumn = multiLineWidgetColumn + 1;

									}// end if inner widget
									if (widgetColumn + widgetColSpan >= multiLineWidgetColumn + multiLineWidgetColSpan) {
										calculatedStartColumn = multiLineWidgetColumn + multiLineWidgetColSpan + 1;
									}// end if overlapping widget
								}// end if multiLineWidget overlaps in rows

							}// end for all multiline widgets
						}

					}// end if center/right alignment
				}// end if
				// For every widget, a multi-line widget on an overlapping row caps the end column.
				// It ends one before the multi-line widget's end when the widget lies within its
				// columns, or one before its start when the widget ends before it. Example: a
				// multi-line widget at column 20 and a widget ending at column 15 limit maxColumn
				// to 19.
				int multiLineWidgetsSize = multiLineWidgets.size();
				// check the multi line widgets
				// to adjust end column to accommodate the multi line widget
				for (int i = 0; i < multiLineWidgetsSize; i++) {
					// row and columnspan of multilinewidget
					DHTMLWidget multiLineWidget = (DHTMLWidget) multiLineWidgets.get(i);
					int multiLineWidgetRow = multiLineWidget.getPosition().getRow();
					int multiLineWidgetRowSpan = multiLineWidget.getPosition().getRowSpan();
					int multiLineWidgetColumn = multiLineWidget.getPosition().getColumn();
					int multiLineWidgetColSpan = multiLineWidget.getPosition().getColSpan();

					if (widgetRow >= multiLineWidgetRow && widgetRow <= multiLineWidgetRow + multiLineWidgetRowSpan) {
						// enclosed
						if (widgetColumn >= multiLineWidgetColumn && widgetColumn + widgetColSpan <= multiLineWidgetColumn
								+ multiLineWidgetColSpan) {
							maxColumn = Math.min(maxColumn, multiLineWidgetColumn + multiLineWidgetColSpan - 1);
						}

						// ends before the multi line widget
						if (widgetColumn + widgetColSpan <= multiLineWidgetColumn) {
							maxColumn = Math.min(maxColumn, multiLineWidgetColumn - 1);
						}
					}// end if multiLineWidget overlaps in rows
				}// end for all multiline widgets

				// get the colspan for the widget and adjust the end column
				if (a_widget instanceof DHTMLCharacterGroupBox) {
					calculatedColSpan = widgetColSpan;
				} else {
					// Example: in a group of 40 columns, a label at column 10 with the next widget
					// on the same row at column 20 gets maxColumn 19 and span 9; a non-label gets
					// 20 and span 10. The span is never less than 1.
					if (nextwidget != null && position.getRow() == nextwidget.getPosition().getRow()) {
						// keep one character between label and the next
						// widget to accommodate the * mandatory sign
						maxColumn = Math.min(maxColumn, nextwidget.getPosition().getColumn() - labelcorrection);
					}
					calculatedColSpan = Math.max(maxColumn - calculatedStartColumn, 1);
				}
				boolean printWidgetOnBorder = false;
				// Some simple data widgets are attached to a preceding group box's border instead
				// of being placed in the grid. This happens when the widget is on the box's row,
				// starts 1 to 5 columns to its right and is followed by a widget on another row. A
				// null next widget rules this out.
				if (previouswidget != null && previouswidget instanceof DHTMLCharacterGroupBox) {
					if (a_widget instanceof DHTMLSimpleDataWidget && position.getRow() == previouswidget.getPosition().getRow()
							&& nextwidget != null && position.getRow() != nextwidget.getPosition().getRow()) {
						int widgetOffSet = position.getColumn() - previouswidget.getPosition().getColumn();
						if (widgetOffSet > 0 && widgetOffSet <= 5) {
							printWidgetOnBorder = true;
						}
					}// end if widget
				}// end if previous widget

				if (printWidgetOnBorder) {
					lines.add(indent() + getXWidgetIdentifier(previouswidget) + ".addBorderWidget(" + getXWidgetIdentifier(a_widget) + ");");
				} else if (alignment > 0) {
					lines.add(indent() + characterGroupid + ".addItem(" + getXWidgetIdentifier(a_widget) + ", " + widgetRow + ","
							+ calculatedStartColumn + ", " + position.getRowSpan() + "," + calculatedColSpan + "," + alignment + ");");
				} else {
					lines.add(indent() + characterGroupid + ".addItem(" + getXWidgetIdentifier(a_widget) + ", " + widgetRow + ","
							+ calculatedStartColumn + ", " + position.getRowSpan() + "," + calculatedColSpan + ");");

				}
			} // end if for not label not gridcontent
			else {
				// grid label or grid content
				lines.add(indent() + characterGroupid + ".addItem(" + getXWidgetIdentifier(a_widget) + ", " + widgetRow + ","
						+ widgetColumn + ", " + position.getRowSpan() + "," + widgetColSpan + ");");

			}// end else

		}// end else

		return lines.toArray(new String[lines.size()]);
	}

	public boolean isActive() {
		return m_printWriter != null;
	}

	public void setPrintWriter(PrintWriter a_printWriter) {
		m_printWriter = a_printWriter;
	}

	/**
	 * Writes the whole class for one form. The builder must be active, and the per-form tables are
	 * cleared first, so a writer can be reused for another form once setPrintWriter is called
	 * again.
	 */
	public void printForm(DHTMLForm a_form) throws DHTMLException {
		Contract.require(!Contract.isOff() && !isActive() ? "builder should be active" : null);

		m_form = a_form;

		// Reset state left over from a previous form.
		m_referencedGroupIds.clear();
		m_columnWidgets.clear();
		m_idTable.clear();
		m_tabGroupList.clear();
		m_tabGroupIDToIndex.clear();
		m_dependencyTable.clear();
		m_declaredXWidgets.clear();
		m_serialToWidgetIds.clear();
		m_setParentLaterMap.clear();
		// Resets the fakeCommand declaration prefix, so the next form's first tab command group
		// declares the variable again.
		m_menuWriter.m_commandString = COMMAND_TYPE;

		m_currentIndent = "";

		// Set up table containing all the widgets, and their identifiers in the
		// emitted Java code
		createTabGroupList();
		createWidgetIdentifiers();
		// Create a dependency table between the various widgets
		createDependencyTable();
		// Set up table containing all datasources, and their identifiers in the
		// emitted Java code
		createDataSourceIdentifiers();
		// Example: a data source registered as d0 gives m_d0.
		m_dataSourceIdentifier = formHasDataSources() ? "m_" + getDataSourceId() : "undefined";

		// Print out widget variables and all that other stuff that's needed to
		// set up the form.
		String className = getClassName();
		String packageName = a_form.getHeader();
		// printHead opens the class body and leaves the indent one level deep; finishPrinting
		// closes it.
		printHead(className, packageName);

		if (isBaanIV()) {
			printCommandDeclarations();
		}

		// The constructor is written before the helper methods. The widget scripts it builds add
		// to the referenced group set that printVirtualGroupsInitializationMethod reads at the
		// end.
		printConstructor(className);
		printDataSourceInitializationMethod();
		println();

		// Go through each form of widgets and write routines to create them.
		printWidgetConstructionMethods(m_form);
		if (isBaanIV()) {
			printCommandInitialisationMethod();
		}

		// extract function for instantiating the XContainers
		if (isBaanIV()) {
			for (Iterator iter = m_form.getAllWidgets().iterator(); iter.hasNext();) {
				DHTMLWidget widget = (DHTMLWidget) iter.next();
				if (widget instanceof DHTMLTabs) {
					int tabindex = 1;
					for (Iterator iter2 = ((DHTMLTabs) widget).getTabs().iterator(); iter2.hasNext();) {
						DHTMLTabs.Tab tab = (DHTMLTabs.Tab) iter2.next();
						String XContainerId = getXWidgetIdentifier(tab);
						printSingleGroupContainerMethod(tab, XContainerId, tabindex);
						tabindex++;
					}
				}
			}
		}

		// Written last, so that every widget script has already recorded the virtual groups it
		// references.
		printVirtualGroupsInitializationMethod();

		// Finish off the Java file.
		finishPrinting();
	}

	/**
	 * Emits an initializeDataSource method for each data source; its body is one addColumn call
	 * per column of that source.
	 */
	private void printDataSourceInitializationMethod() {

		for (DHTMLDataSource dataSource : m_form.getDataSources()) {

			println();
			println(indent() + "private void initializeDataSource()");
			println(indent() + "{");
			incIndent();

			addColumnsToDataSource(dataSource);

			decIndent();
			println(indent() + "}");
		}

	}

	/**
	 * Builds the generated class name from the first data source's backend source name. The
	 * representation is appended unless u_BACKEND_VERSION equals the literal tested here, and
	 * u_TOPLINES adds a _tl suffix. Example: source abc, representation x and toplines 3 give
	 * abcx_tl3. The first data source is read without a check, so the form needs at least one.
	 */
	private String getClassName() {
		String formName = m_form.getDataSources().iterator().next().getBackendSourceName();
		Map userVars = m_form.getUserVars();
		String formRepresentation = m_form.getRepresentation();
		String backendVersion = null;
		String toplines = null;
		if (userVars != null) {
			backendVersion = (String) userVars.get("u_BACKEND_VERSION");
			toplines = (String) userVars.get("u_TOPLINES");
		}
		if (!"BaanIV".equals(backendVersion)) {
			formName = formName + formRepresentation;
		}
		if (toplines != null) {
			formName = formName + "_tl" + toplines;
		}
		return formName;
	}

	/**
	 * Optional header text from the form comes first, then fixed imports and the class
	 * declaration; the brace opened here is closed in finishPrinting.
	 */
	private void printHead(String className, String a_header) {
		if (a_header != null && a_header.length() > 0) {
			println(a_header);
		}

		println(indent() + "import com.calravio.webtop.client.Command;");
		println(indent() + "import com.calravio.erp.client.*;");
		println(indent() + "import com.calravio.webtop.client.widgets.*;");
		println();
		println(indent() + "public class " + className + " extends ERPForm");
		println(indent() + "{");
		incIndent();
		println(indent() + "private XWidgetFactory " + WIDGET_FACTORY_VARIABLE + ";");
		println(indent() + "private XContainer " + TOP_LEVEL_CONTAINER_WIDGET_NAME + ";");
		println(indent() + "private CommandsERP " + STANDARD_COMMAND_CONTAINER_VARIABLE + ";");
		printDataSourceDeclarations();
		if (!isBaanIV()) {
			printLocalHandlerDeclarations();
		}
		println();
	}

	/**
	 * The generated constructor passes the first data source's focus-event flag to super, or false
	 * without data sources. It then sets user variables, satellites, factory, data source,
	 * commands, title, button bar and menus, and finally creates and fills the top container.
	 */
	private void printConstructor(String a_className) {
		List<DHTMLDataSource> dataSources = m_form.getDataSources();
		boolean focusEventsAreNeeded = false;
		if (!dataSources.isEmpty()) {
			DHTMLDataSource dataSource = dataSources.get(0);
			focusEventsAreNeeded = dataSource.focusEventsAreNeeded();
		}

		println(indent() + "public " + a_className + "(Backend a_backend, String a_formCode, Session a_startupSession, boolean a_customize)");
		println(indent() + "{");
		incIndent();
		println(indent() + "super(a_backend, a_formCode, a_startupSession, a_customize,"
				+ new Boolean(focusEventsAreNeeded).toString() + ");");

		printUserVars();
		// add the satellites of a multi-framed form
		if (m_form.hasSatellites()) {
			// Each satellite entry must supply at least four strings; each is passed quoted to
			// addSatellite.
			for (String[] sateliteInfo : (List<String[]>) m_form.getSatellites()) {
				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				commaSeparatedList.appendInDoubleQuotes(sateliteInfo[0]);
				commaSeparatedList.appendInDoubleQuotes(sateliteInfo[1]);
				commaSeparatedList.appendInDoubleQuotes(sateliteInfo[2]);
				commaSeparatedList.appendInDoubleQuotes(sateliteInfo[3]);
				println(indent() + "addSatellite" + commaSeparatedList.getInBrackets() + ";");
			}
		}
		// The session handler is kept in a generated local, so the data source lines that follow
		// can hand the data source to it.
		println(indent() + "FourGLSessionHandler handler = getFourGLSessionHandler();");
		println(indent() + WIDGET_FACTORY_VARIABLE + " = getWF();");

		printDataSourceConstructionScripts();
		println(indent() + STANDARD_COMMAND_CONTAINER_VARIABLE + " = " + m_dataSourceIdentifier + ".getERPCommands();");

		if (isBaanIV()) {
			println(indent() + "createCommands(" + m_dataSourceIdentifier + ");");
		} else {
			printLocalHandlerInitializations();
		}

		CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
		commaSeparatedList.appendInDoubleQuotes(m_form.getTitle());
		println(indent() + "setTitle" + commaSeparatedList.getInBrackets() + ";");

		m_menuWriter.printSessionButtonBar();

		final String formRepresentation = m_form.getRepresentation();
		// Session menus are left out for the zoom representation, compared case-insensitively,
		// unless isBaanIV() holds.
		if (!"zoom".equalsIgnoreCase(formRepresentation) || isBaanIV()) {
			m_menuWriter.printSessionMenus();
		}

		// The top-level container is created with index "-1", while tab containers use their tab
		// index.
		println(indent() + TOP_LEVEL_CONTAINER_WIDGET_NAME + " = " + WIDGET_FACTORY_VARIABLE + ".createXContainer(" + "\"-1\");");
		println(indent() + "setTopLevelContainer(" + TOP_LEVEL_CONTAINER_WIDGET_NAME + ");");
		// The generated call to initializeVirtualGroups comes before widget creation, because
		// widget constructors receive m_c0.getXVirtualGroup(id) results.
		if (m_form.hasGroupStructure()) {
			println(indent() + "initializeVirtualGroups();");
		}				
		printSingleGroupContainer(m_form, TOP_LEVEL_CONTAINER_WIDGET_NAME);
		
		decIndent();
		println(indent() + "}");
	}
    
    
    
	/**
	 * True when the form's representation starts with any non-null entry of the array; an empty
	 * representation or a null array gives false.
	 */
	private boolean formInRepresentation(String [] a_representationSet) {
		String representation = m_form.getRepresentation();
    
		if (StringUtil.notEmpty(representation) && a_representationSet != null) {
			for (int i = 0 ; i < a_representationSet.length; i++) {
				String repItem = a_representationSet[i];
				if (repItem != null && representation.startsWith(repItem)) 
					return true;
			}
		}
    	
		return false;
	}
    
    
	/**
	 * Turns user variables into constructor code: three known names become setter calls, and any
	 * other name becomes a local String with that name, so such names must be valid Java
	 * identifiers. u_SECONDARY_TITLE is used only when the form has satellites.
	 */
	private void printUserVars() {
		Map userVars = m_form.getUserVars();
		if (userVars != null) {
			for (Iterator iter = userVars.keySet().iterator(); iter.hasNext();) {
				String name = (String) iter.next();
				String value = (String) userVars.get(name);

				if (name.equals("u_BACKEND_VERSION")) {
					println(indent() + "setBackendVersion(" + StringUtil.jsDoubleQuoted(value) + ");");
				} else // end of u_BACKEND_VERSION
				if (name.equals("u_CUSTOMIZATION_PROHIBITED")) {
					if (value.equalsIgnoreCase("true")) {
						println(indent() + "setCufiAuthBySession(false);");
					}
				} else // end of u_CUSTOMIZATION_PROHIBITED
				if (name.equals("u_SECONDARY_TITLE")) {
					if (m_form.hasSatellites()) {
						println(indent() + "setSecondaryTitle(" + StringUtil.jsDoubleQuoted(value) + ");");
					}
				} else // end of u_SECONDARY_TITLE
				{
					println(indent() + "String " + name + " = " + StringUtil.jsDoubleQuoted(value) + ";");
				}
			}
			println();
		}
	}

	/**
	 * Scans the user variables for u_BACKEND_VERSION and maps the four recognised values to
	 * version strings; an absent or unknown value gives the empty string.
	 */
	private String getBackendVersion() {
		Map userVars = m_form.getUserVars();
		String value = "";
		if (userVars != null) {
			for (Iterator iter = userVars.keySet().iterator(); iter.hasNext();) {
				String name = (String) iter.next();
				if (name.equals("u_BACKEND_VERSION")) {
					value = (String) userVars.get(name);
				}
			}
		}
		if (value.equals("BaanIV")) {
			return "Baan 4.0c";
		} else if (value.equals("Corelli")) {
			return "iBaanERP 5.0c";
		} else if (value.equals("Reger")) {
			return "iBaanERP 5.2a";
		} else if (value.equals("Gemini")) {
			return "iBaanERP 6.0";
		} else {
			return "";
		}
	}

	/**
	 * Chooses the code layout used throughout the writer: separate command fields with
	 * createCommands, and per-tab CreateXContainer methods.
	 */
	private boolean isBaanIV() {
		return getBackendVersion().equals("Baan 4.0c");
	}

	/**
	 * Declares a Command field for each non-standard handler; standard commands are reached
	 * through m_erpCommands instead.
	 */
	private void printLocalHandlerDeclarations() {
		for (Iterator iter = m_form.getCommandHandlers().iterator(); iter.hasNext();) {
			IDHTMLCommandHandler handler = (IDHTMLCommandHandler) iter.next();
			if (!handler.isStandardCommand()) {
				String id = getCommandIdentifier(handler);
				println(indent() + "private com.calravio.webtop.client.Command " + id + ";");
			}
		}
	}

	/**
	 * Assigns each non-standard command in the constructor through newCommand on the data source
	 * field. The arguments are the full action id, the labels array, the access key (null unless
	 * the handler is a DHTMLCommandTree that has one) and the shortcut key.
	 */
	private void printLocalHandlerInitializations() {
		for (Iterator iter = m_form.getCommandHandlers().iterator(); iter.hasNext();) {
			IDHTMLCommandHandler handler = (IDHTMLCommandHandler) iter.next();
			if (!handler.isStandardCommand()) {

				CommaSeparatedList labelList = new CommaSeparatedList();
				String[] menuLabels = handler.getLabels();
				if (menuLabels != null) {
					for (int i = 0; i < menuLabels.length; i++) {
						labelList.appendInDoubleQuotes(menuLabels[i]);
					}
				} else {
					// A handler without labels still gets one label: "ERROR - " followed by its
					// action id.
					labelList.appendInDoubleQuotes("ERROR - " + handler.getActionID());
				}

				CommaSeparatedList argumentList = new CommaSeparatedList();
				argumentList.appendInDoubleQuotes(getFullActionID(handler));
				argumentList.append("new String[] " + labelList.getInBraces());

				String accessKey = null;
				if (handler instanceof DHTMLCommandTree) {
					DHTMLCommandTree command = (DHTMLCommandTree) handler;
					accessKey = command.getAccessKey();
				}

				String id = getCommandIdentifier(handler);
				String callPart = null;
				callPart = id + " = " + m_dataSourceIdentifier + ".newCommand";

				if (accessKey == null) {
					argumentList.append("null");
				} else {
					argumentList.appendInDoubleQuotes(accessKey);
				}
				String shortcutKey = handler.getShortcutKey();
				if (shortcutKey != null) {
					// Key names are rewritten as lower-case words, so "Ctrl+Shift+F1" becomes
					// "ctrl shift F1"; a missing shortcut is sent as an empty string.
					shortcutKey = StringUtil.replace(shortcutKey, "Ctrl+", "ctrl ");
					shortcutKey = StringUtil.replace(shortcutKey, "Alt+", "alt ");
					shortcutKey = StringUtil.replace(shortcutKey, "Shift+", "shift ");
					argumentList.appendInDoubleQuotes(shortcutKey);
				} else {
					argumentList.appendInDoubleQuotes("");
				}

				println(indent() + callPart + argumentList.getInBrackets() + ";");
			}
		}
	}

	/**
	 * The isBaanIV() form of the command fields: each is declared as null here and assigned later
	 * in createCommands.
	 */
	private void printCommandDeclarations() {
		Iterator iter = m_form.getCommandHandlers().iterator();
		while (iter.hasNext()) {
			IDHTMLCommandHandler handler = (IDHTMLCommandHandler) iter.next();
			if (!handler.isStandardCommand()) {
				print(indent() + "private com.calravio.webtop.client.Command ");
				println(getCommandIdentifier(handler) + " = null;");
			}
		}
		println();
	}

	/**
	 * Emits createCommands, the isBaanIV() counterpart of printLocalHandlerInitializations. It
	 * builds the same arguments but calls newCommand on the method's a_datasource parameter.
	 */
	private void printCommandInitialisationMethod() {
		println();
		println(indent() + "private void createCommands(DataSource a_datasource)");
		println(indent() + "{");
		incIndent();

		Iterator iter = m_form.getCommandHandlers().iterator();
		while (iter.hasNext()) {
			IDHTMLCommandHandler handler = (IDHTMLCommandHandler) iter.next();
			if (!handler.isStandardCommand()) {

				CommaSeparatedList labelList = new CommaSeparatedList();
				String[] menuLabels = handler.getLabels();
				if (menuLabels != null) {
					for (int i = 0; i < menuLabels.length; i++) {
						labelList.appendInDoubleQuotes(menuLabels[i]);
					}
				} else {
					labelList.appendInDoubleQuotes("ERROR - " + handler.getActionID());
				}

				CommaSeparatedList argumentList = new CommaSeparatedList();
				String fullActionID = getFullActionID(handler);
				argumentList.appendInDoubleQuotes(fullActionID);
				argumentList.append("new String[] " + labelList.getInBraces());

				String accessKey = null;
				if (handler instanceof DHTMLCommandTree) {
					DHTMLCommandTree command = (DHTMLCommandTree) handler;
					accessKey = command.getAccessKey();
				}

				String id = getCommandIdentifier(handler);
				String callPart = "";
				callPart = id + " = a_datasource.newCommand";

				if (accessKey == null) {
					argumentList.append("null");
				} else {
					argumentList.appendInDoubleQuotes(accessKey);
				}
				String shortcutKey = handler.getShortcutKey();
				if (shortcutKey != null) {
					shortcutKey = StringUtil.replace(shortcutKey, "Ctrl+", "ctrl ");
					shortcutKey = StringUtil.replace(shortcutKey, "Alt+", "alt ");
					shortcutKey = StringUtil.replace(shortcutKey, "Shift+", "shift ");
					argumentList.appendInDoubleQuotes(shortcutKey);
				} else {
					argumentList.appendInDoubleQuotes("");
				}

				println(indent() + callPart + argumentList.getInBrackets() + ";");
			}
		}
		decIndent();
		println(indent() + "}");
	}

	/**
	 * Writes a CreateXContainer<id> method that creates the tab's container with its index, fills
	 * it with the tab's root group and returns it.
	 */
	private void printSingleGroupContainerMethod(DHTMLPage a_page, String a_containerID, int a_tabIndex) {
		println();
		println(indent() + "private XContainer CreateXContainer" + a_containerID + "(XWidgetFactory WF, DataSource d0, CommandsERP erpCommands)");
		println(indent() + "{");
		incIndent();
		println(indent() + "XContainer " + a_containerID + " = WF.createXContainer(\"" + a_tabIndex + "\");");
		incIndent();
		printSingleGroupContainer(a_page, a_containerID);
		decIndent();
		println(indent() + "return " + a_containerID + ";");
		decIndent();
		println(indent() + "}");
	}

	private void printSingleGroupContainer(DHTMLPage a_page, String a_containerID) {
		String[] lines = getSingleGroupContainer(a_page, a_containerID);
		for (int i = 0; i < lines.length; i++) {
			println(lines[i]);
		}
	}

	/**
	 * Create the container for the form. Each form has a single group that can contain an
	 * arbitrary number of widgets.
	 */
	private String[] getSingleGroupContainer(DHTMLPage a_page, String a_containerID) {

		// The root group's script is built first because building it fills m_setParentLaterMap.
		// The deferred setDependentParent calls follow, once every widget of the page has been
		// declared.
		List<String> lines = new ArrayList<String>();

		DHTMLGroup rootGroup = a_page.getRootGroup();
		lines.addAll(Arrays.asList(getWidgetConstructionScript(rootGroup)));

		// add any dependant widgets from the map
		for (Map.Entry<String, String> entry : m_setParentLaterMap.entrySet()) {
			lines.add(indent() + entry.getKey() + ".setDependentParent(" + entry.getValue() + ");");
		}
		// Cleared so that this page's deferred calls are not repeated in the next container.
		m_setParentLaterMap.clear();
		lines.add(indent() + a_containerID + ".addWidget(" + getXWidgetIdentifier(rootGroup) + ");");
		return lines.toArray(new String[lines.size()]);
	}

	private void printWidgetConstructionMethods(DHTMLPage a_page) {
		DHTMLGroup rootGroup = a_page.getRootGroup();
		String[] lines = getWidgetConstructionScriptForMethods(rootGroup);
		for (int i = 0; i < lines.length; i++) {
			println(lines[i]);
		}

	}

	/**
	 * The generated lines create the data source, fill its columns through initializeDataSource
	 * and hand it to the session handler, in that order.
	 */
	private void printDataSourceConstructionScripts() {
		print(indent() + m_dataSourceIdentifier + " = ");
		println("createDataSource();");
		println(indent() + "initializeDataSource();");

		println(indent() + "handler.setDataSource(" + m_dataSourceIdentifier + ");");
	}

	private void printDataSourceDeclarations() {
		if (formHasDataSources()) {
			println(indent() + "private DataSource " + m_dataSourceIdentifier + ";");
		}
	}

	/**
	 * Null without data sources; otherwise the identifier registered for the first data source.
	 */
	private String getDataSourceId() {
		if (!formHasDataSources()) {
			return null;
		}
		DHTMLDataSource dataSource = m_form.getDataSources().get(0);
		return getDataSourceIdentifier(dataSource);
	}

	/**
	 * Writes one addColumn per column: name, type name, browsable and mandatory flags, case, and
	 * zoom session code; a null case or session code is written as an empty string.
	 */
	private void addColumnsToDataSource(DHTMLDataSource dataSource) {
		for (Iterator columns = dataSource.getColumns().iterator(); columns.hasNext();) {
			DHTMLDataSource.Column column = (DHTMLDataSource.Column) columns.next();
			String colName = column.getName();
			String colType = column.getTypeName();
			String colCase = column.getCase();
			String toSession = null;
			if (toSession == null) {
				toSession = column.getZoomSessionCode();
			}
			if (toSession == null) {
				toSession = "";

			}

			boolean colIsBrowsable = column.isBrowsable();
			boolean colIsMandatory = column.isMandatory();

			print(indent() + "" + m_dataSourceIdentifier + ".addColumn(\"" + colName + "\",\"" + colType + "\"");
			print("," + colIsBrowsable);
			print("," + colIsMandatory);

			if (colCase == null) {
				colCase = "";
			}

			println(",\"" + colCase + "\", \"" + toSession + "\");");
		}
	}

	/**
	 * Looks up the handler by the widget's exact class; an unregistered class finds no handler.
	 */
	private String[] getWidgetConstructionScript(DHTMLWidget a_widget) {
		WidgetProperties widgetProperties = getWidgetPropertiesFor(a_widget);
		return widgetProperties.getConstructionScript(a_widget);
	}

	private String[] getWidgetConstructionScriptForMethods(DHTMLWidget a_widget) {
		WidgetProperties widgetProperties = getWidgetPropertiesFor(a_widget);
		return widgetProperties.getConstructionScriptForMethods(a_widget);
	}

	private WidgetProperties getWidgetPropertiesFor(DHTMLWidget a_widget) {
		return getWidgetPropertiesFor(a_widget.getClass());
	}

	private WidgetProperties getWidgetPropertiesFor(Class a_widgetClass) {
		return m_widgetProperties.get(a_widgetClass);
	}

	/**
	 * Derives the generated command name: CMD_ plus StringUtil.stringToIdentifier of the
	 * upper-cased action id, with m_erpCommands. in front for standard commands. Alternative
	 * number n above 0 appends _n. A missing or empty action id leaves the literal null as the
	 * base.
	 */
	private String getCommandIdentifier(IDHTMLCommandHandler a_commandHandler) {
		String identifier = "null";
		String actionID = a_commandHandler.getActionID();

		if (actionID != null && !actionID.equals("")) {
			// command identifiers are derived from the action id
			if (a_commandHandler.isStandardCommand()) {
				identifier = STANDARD_COMMAND_PREFIX + StringUtil.stringToIdentifier(actionID.toUpperCase());
			} else {
				identifier = COMMAND_PREFIX + StringUtil.stringToIdentifier(actionID.toUpperCase());
			}
		} // end if actionID is not null
		if (a_commandHandler.getAlternativeNumber() > 0) {
			identifier = identifier + "_" + a_commandHandler.getAlternativeNumber();
		}
		return identifier;
	}

	/**
	 * When isBaanIV() holds, an action id with the form: prefix and a positive alternative number
	 * gets that number inserted, so "form:abc" with alternative 2 becomes "form:2:abc". Every
	 * other id is returned unchanged.
	 */
	public String getFullActionID(IDHTMLCommandHandler a_commandHandler) {
		String actionID = a_commandHandler.getActionID();
		// A missing action id or one shorter than 5 characters gives an empty prefix.
		String prefix = (actionID != null && actionID.length() >= 5) ? actionID.substring(0, 5) : "";
		if (isBaanIV()) {
			if (prefix.equals("form:") && a_commandHandler.getAlternativeNumber() > 0) {
				actionID = "form:" + a_commandHandler.getAlternativeNumber() + ":" + actionID.substring(5);
			}
		}
		return actionID;
	}

	/**
	 * Grows the indent by INDENT_SIZE spaces; decIndent shrinks it by the same amount and never
	 * below the empty string.
	 */
	private void incIndent() {
		char[] indent = new char[INDENT_SIZE + m_currentIndent.length()];
		Arrays.fill(indent, ' ');
		m_currentIndent = String.valueOf(indent);
	}

	private void decIndent() {
		int newIndentLength = m_currentIndent.length() - INDENT_SIZE;

		if (newIndentLength > 0) {
			char[] indent = new char[newIndentLength];
			Arrays.fill(indent, ' ');
			m_currentIndent = String.valueOf(indent);
		} else {
			m_currentIndent = "";
		}
	}

	private String indent() {
		return m_currentIndent;
	}

	/**
	 * Every written string passes through StringUtil.escapeNonAscii; the builder must be active.
	 */
	private void print(String a_string) {
		Contract.require(!Contract.isOff() && !isActive() ? "builder should be active" : null);

		m_printWriter.print(StringUtil.escapeNonAscii(a_string));
	}

	private void println(String a_string) {
		Contract.require(!Contract.isOff() && !isActive() ? "builder should be active" : null);

		m_printWriter.println(StringUtil.escapeNonAscii(a_string));
	}

	private void println() {
		println("");
	}

	/**
	 * Closes the class brace, flushes and drops the writer, so the builder stays inactive until
	 * setPrintWriter is called again.
	 */
	private void finishPrinting() {
		decIndent();
		println(indent() + "}");
		Contract.require(!Contract.isOff() && !isActive() ? "builder should be active" : null);
		m_printWriter.flush();
		m_printWriter = null;
		Contract.ensure(!Contract.isOff() && isActive() ? "builder should not be active" : null);
	}

	/**
	 * Builds the table that maps each widget to the widget it depends on.
	 */
	private void createDependencyTable() {
		// Maps each model Control to the non-label base widget derived from it; when two widgets
		// come from the same control, the later one wins. Each widget whose control depends on
		// another control is then linked to that control's widget, or to null when no widget
		// derives from it.
		Map controlToWidgetMap = new HashMap();
		for (DHTMLWidget widget : m_form.getAllWidgets()) {
			if (widget instanceof DHTMLBaseWidget && !(widget instanceof DHTMLLabel)) {
				ControlOrGroup derivedFrom = widget.getDerivedFrom();
				if (derivedFrom instanceof Control) {
					controlToWidgetMap.put(derivedFrom, widget);
				}
			}
		}

		for (Map.Entry<Control, DHTMLWidget> entry : (Set<Map.Entry<Control, DHTMLWidget>>) controlToWidgetMap.entrySet()) {
			Control control = entry.getKey();
			Control dependsOnControl = control.getDependsOnControl();
			if (dependsOnControl != null) {
				DHTMLBaseWidget childWidget = (DHTMLBaseWidget) entry.getValue();
				DHTMLBaseWidget parentWidget = (DHTMLBaseWidget) controlToWidgetMap.get(dependsOnControl);
				m_dependencyTable.put(childWidget, parentWidget);
			}
		}
	}

	/**
	 * Numbers widgets in getAllWidgets order as w0, w1, ...; each tab takes the numbers right
	 * after its tab pane, and grid column widgets get c1, c2, ... counted across all grids.
	 * Example: a group, a tab pane with two tabs, and an edit field become w0, w1, w2 and w3 for
	 * the two tabs, and w4.
	 */
	private void createWidgetIdentifiers() {
		int id = 0;
		int colomnVarCntr = 1;
		for (Object widget : m_form.getAllWidgets()) {
			String widgetName = "w" + id;
			m_idTable.put(widget, widgetName);
			if (widget instanceof DHTMLBaseWidget && !(widget instanceof DHTMLLabel)) {
				Integer serialNumber = new Integer(((DHTMLBaseWidget) widget).getSerialNumber());
				// Only the first widget seen with a given non-zero serial number is recorded;
				// labels are skipped.
				if (serialNumber.intValue() != 0 && !m_serialToWidgetIds.containsKey(serialNumber)) {
					m_serialToWidgetIds.put(serialNumber, widgetName);
				}// end if serialNumber is not zero
			}
			id++;
			if (widget instanceof DHTMLTabs) {
				DHTMLTabs dhtmlTabs = (DHTMLTabs) widget;
				List<DHTMLTabs.Tab> tabs = dhtmlTabs.getTabs();
				int tabsSize = tabs.size();

				for (int i = 0; i < tabsSize; i++) {
					DHTMLTabs.Tab tab = tabs.get(i);
					m_idTable.put(tab, "w" + id);
					id++;
				}
			}else if (widget instanceof DHTMLGrid){
				DHTMLGrid grid = (DHTMLGrid)widget;
				for(DHTMLWidget gridWidget : grid.getWidgets()){
					String columnVarId = "c" + (colomnVarCntr++);
					m_columnWidgets.put(gridWidget,columnVarId);
				}
			}
		}
	}

	/**
	 * Registers the form's data sources in m_idTable; getDataSourceId reads the entry of the first
	 * one.
	 */
	private void createDataSourceIdentifiers() {
		int id = 0;
		for (DHTMLDataSource dataSource : m_form.getDataSources()) {
			String idName = "d" + id;
			m_idTable.put(dataSource, idName);
		}
	}

	private String getDataSourceIdentifier(DHTMLDataSource a_dataSource) {
		Contract.require(!Contract.isOff() && !m_idTable.containsKey(a_dataSource) ? "Table should contain a datasource"
				: null);
		return m_idTable.get(a_dataSource);
	}

	private boolean formHasDataSources() {
		return m_form.getDataSources().iterator().hasNext();
	}

	/**
	 * Output a method which contains all virtual group creation calls. This method
	 * will be called from the constructor of the generated form.
	 */
	private void printVirtualGroupsInitializationMethod() {
		// Only forms with a group structure get this method, matching the call that
		// printConstructor writes under the same condition.
		if (m_form.hasGroupStructure()) {
			println();
			println(indent() + "private void initializeVirtualGroups()");
			println(indent() + "{");
			incIndent();

			Map<String, List<String>> groupMap = m_form.getGroupStructure();
			// Filtering changes the form's group map in place.
			filterGroupMap(groupMap);

			// Create all the virtual groups
			Set<String> idSet = new TreeSet<String>();
			for (Map.Entry<String, List<String>> entry : groupMap.entrySet()) {
				idSet.add(entry.getKey());
				List<String> childGroupIds = entry.getValue();
				if (childGroupIds != null && !childGroupIds.isEmpty()) {
					for (String childGroupId : childGroupIds) {
						idSet.add(childGroupId);
					}
				}
			}
			for (String groupId : idSet) {
				println(indent() + "XVirtualGroup g" + groupId + " = " + TOP_LEVEL_CONTAINER_WIDGET_NAME + ".createVirtualGroup(" + groupId + ");");
			}

			// generate addMember calls to populate the parent/child groups
			groupMap = new TreeMap<String, List<String>>(groupMap); // Sort map
			for (Map.Entry<String, List<String>> entry : groupMap.entrySet()) {
				String parentId = entry.getKey();
				List<String> childIds = entry.getValue();
				for (String childId : childIds) {
					println(indent() + "g" + parentId + ".addMember(g" + childId + ");");
				}
			}

			decIndent();
			println(indent() + "}");

		}
	}

	/**
	 * Removes child groups that are neither referenced nor parents themselves, and parent
	 * groups that are not referenced and have no children left, repeating until nothing
	 * more is removed.
	 *
	 * @param a_groupMap group structure to filter.
	 */
	private void filterGroupMap(Map<String, List<String>> a_groupMap) {
		// Entries to drop are collected and removed after the loop, so the entry set is not
		// changed while it is iterated. Example: for {1:[2,3], 4:[5]} with only 2 referenced, 3
		// and 5 are dropped as unreferenced leaves; 4 is then unreferenced and empty and is
		// removed; 1 stays because 2 remains.
		List<String> entriesToRemove = new ArrayList<String>();
		// A live view of the keys, so a parent removed in one pass no longer protects its id in
		// the next.
		Set<String> parentGroupIds = a_groupMap.keySet();
		for (Map.Entry<String, List<String>> entry : a_groupMap.entrySet()) {
			List<String> childList = entry.getValue();
			ListIterator<String> childListIterator = childList.listIterator();
			while (childListIterator.hasNext()) {
				String groupId = childListIterator.next();
				if (!inReferencedSet(groupId) // not referenced by any widget
						&& !parentGroupIds.contains(groupId)) // and has no children of its own
				{
					childListIterator.remove();
				}
			}

			String parentId = entry.getKey();

			if (!inReferencedSet(parentId) // not referenced by any widget
					&& childList.isEmpty()) // and no children left
			{
				entriesToRemove.add(parentId);
			}
		}

		if (!entriesToRemove.isEmpty()) {
			for (String toRemove : entriesToRemove) {
				a_groupMap.remove(toRemove);
			}

			// Recursion repeats until a pass removes no parent, because removing a parent can turn
			// it into a removable leaf of another group.
			filterGroupMap(a_groupMap);
		}
	}

	/**
	 * Builds the createXGroup line: rows, columns, box flag, max-width flag, XGroup alignment
	 * constant, label, the optional checkbox binding, virtual group and dashboard flag. A //
	 * debugId comment follows when the group came from a model object.
	 */
	private String getXGroupConstructor(DHTMLGroup a_group, final String a_widgetId, String a_groupWidgetId) {
		int numberOfRows = a_group.getNumberOfRows();
		int numberOfColumns = a_group.getNumberOfColumns();
		boolean showBox = a_group.getShowBox();
		String checkboxField = a_group.getCheckboxField();
		boolean makeMaxWidth = a_group.getMakeMaxWidth();
		final String label = a_group.getLabel();

		CommaSeparatedList argumentList = new CommaSeparatedList();
		argumentList.append(numberOfRows);
		argumentList.append(numberOfColumns);
		argumentList.append(showBox);
		argumentList.append(makeMaxWidth);
		argumentList.append("XGroup." + a_group.getGroupAlignment().toString());
		argumentList.appendInDoubleQuotes(label);

		// The checkbox field is looked up in the first data source; its four extra arguments are
		// added only when both a checked and an unchecked value are found.
		if (checkboxField != null) {
			DHTMLDataSource dataSource = m_form.getDataSources().iterator().next();
			DHTMLDataSource.Column column = dataSource.getColumn(checkboxField);

			Value checkedValue = getCheckboxValue(column, "truevalue", "1");
			Value uncheckedValue = getCheckboxValue(column, "falsevalue", "2");

			if (checkedValue != null && uncheckedValue != null) {
				String checkedDescription = checkedValue.getDescription();
				String uncheckedDescription = uncheckedValue.getDescription();

				argumentList.appendInDoubleQuotes(checkboxField);
				argumentList.append(m_dataSourceIdentifier);
				argumentList.appendInDoubleQuotes(checkedDescription);
				argumentList.appendInDoubleQuotes(uncheckedDescription);
			}
		}

		addToReferencedSet(a_groupWidgetId);

		argumentList.append(printVirtualGroupRef(a_groupWidgetId));
		argumentList.append(a_group.isDashboardGroup());

		ControlOrGroup group = a_group.getDerivedFrom();
		return indent() + "XGroup " + a_widgetId + " = " + WIDGET_FACTORY_VARIABLE + ".createXGroup" + argumentList.getInBrackets() + ";"
				+ (group != null ? " // debugId: " + group.getDebugId() : "");
	}

	/**
	 * Looks up a set value by type and falls back to the value with the given code ("1" for
	 * checked and "2" for unchecked, as called here). The column type must implement ISetType.
	 */
	private Value getCheckboxValue(DHTMLDataSource.Column column, String a_type, String a_value) {
		Value checkedValue = ((ISetType) column.getType()).getValueOfType(a_type);
		if (checkedValue == null) {
			checkedValue = ((ISetType) column.getType()).getValue(a_value);
		}
		return checkedValue;
	}

	/**
	 * Collects the root group of every tab of every tab pane in the form.
	 */
	private void createTabGroupList() {
		for (DHTMLWidget widget : m_form.getAllWidgets()) {
			if (widget instanceof DHTMLTabs) {
				DHTMLTabs tabs = (DHTMLTabs) widget;
				for (DHTMLTabs.Tab tab : tabs.getTabs()) {
					m_tabGroupList.add(tab.getRootGroup());
				}
			}
		}
	}

	/**
	 * Builds a "new XListItem[] " array expression holding one new XListItem(value, description)
	 * per value of the list box, in getValues order.
	 */
	private String buildListItems(DHTMLListBox a_listBox) {
		CommaSeparatedList listItemList = new CommaSeparatedList();

		for (Iterator iter = a_listBox.getValues().iterator(); iter.hasNext();) {
			Value value = (Value) iter.next();
			String description = value.getDescription();

			CommaSeparatedList listItemArguments = new CommaSeparatedList();
			listItemArguments.appendInDoubleQuotes(value.getValue());
			listItemArguments.appendInDoubleQuotes(description);

			String listItem = "new XListItem" + listItemArguments.getInBrackets();

			listItemList.append(listItem);
		}// end for all items

		return "new XListItem[] " + listItemList.getInBraces();
	}

	/**
	 * Retrieves the group that a widget resides in, if any.
	 */
	private String getGroupId(DHTMLBaseWidget a_widget) {
		// A null or empty group id both come back as null.
		String id = a_widget.getGroupId();

		if (id == null || id.equals("")) {
			// The widget does not have a group
			id = null;
		}

		return id;
	}

	/**
	 * Retrieves XWidget identifier, and adds it to list of declared identifiers.
	 */
	private String getXWidgetIdentifier(Object a_widget) {
		// The identifier is recorded as declared whenever it is requested, including for
		// references such as radio button arrays; this set is how the dependency code decides
		// whether a parent name can be used yet.
		String id = m_idTable.get(a_widget);
		m_declaredXWidgets.add(id);
		return id;
	}
	
	/**
	 * Example: "7" gives m_c0.getXVirtualGroup(7), while null or empty gives the literal null.
	 */
	private String printVirtualGroupRef(String a_id) {
		return a_id != null && !"".equals(a_id)
				? TOP_LEVEL_CONTAINER_WIDGET_NAME + ".getXVirtualGroup(" + a_id + ")"
				: "null";
	}

	/**
	 * Null and empty ids are ignored, so they never keep a group alive in filterGroupMap.
	 */
	private void addToReferencedSet(String a_groupId) {
		if (StringUtil.notEmpty(a_groupId)) {
			m_referencedGroupIds.add(a_groupId);
		}
	}

	private boolean inReferencedSet(String a_groupId) {
		if (m_referencedGroupIds != null) {
			return m_referencedGroupIds.contains(a_groupId);
		}

		return false;
	}

	/**
	 * Base for the per-class script builders; each method returns no lines unless a subclass
	 * overrides it.
	 */
	private abstract class WidgetProperties {
		public String[] getConstructionScript(DHTMLWidget a_widget) {

			return new String[] {};
		}

		public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, String a_colName) {

			return new String[] {};
		}

		public String[] getConstructionScriptForMethods(DHTMLWidget a_widget) {

			return new String[] {};
		}

		/**
		 * Returns the parent's name when it has already been requested. Otherwise it queues
		 * childId to parent in m_setParentLaterMap and returns null, so the parent is attached
		 * after the page is built. No dependency also gives null.
		 */
		final String tryToGetDependencyXWidget(DHTMLBaseWidget a_widget, String a_childId) {
			String dependentXWidgetId = getDependencyXWidget(a_widget);

			// if the dependent widget has already been defined in the generated code
			// then it is alright to set XWidget.setDependentParent() method.
			// otherwise, a dependency map must be used to call the method at a later time.
			if (dependentXWidgetId != null && !m_declaredXWidgets.contains(dependentXWidgetId)) {
				m_setParentLaterMap.put(a_childId, dependentXWidgetId);
				dependentXWidgetId = null;
			}
			return dependentXWidgetId;
		}
	}

	private abstract class MenuProperties {
		abstract String[] getConstructionScript(DHTMLCommandTree a_commandTree);
	}

	/**
	 * Generates menu and button bar command code. It keeps the current area and id as state while
	 * walking a command tree, so the print and get methods set that state before walking, and
	 * command groups save and restore it around their submenus.
	 */
	private class MenuWriter {
		/**
		 * Has an entry for every instantiatiable implementation of DHTMLCommandTree. The
		 * MenuProperties instance has a method which gets the construction script for the
		 * class. If a method has not been implemented, an error occurs.
		 */
		private Map<Class<? extends DHTMLCommandTree>, MenuProperties> m_menuProperties;

		/**
		 * Indicates whether the current area being processed is a menu, or button bar.
		 */
		private boolean m_inMenu;
		/**
		 * True while tab menus are generated; getMenu then keeps every tree.
		 */
		private boolean m_onTab;
		/**
		 * Area the trees currently belong to. It becomes SUBMENU inside command groups, and it
		 * decides the command id and which extra calls are written.
		 */
		private AreaType m_currentId;

		/**
		 * Area name set by getAreaMenuTree and sent as the second argument of addCommand and
		 * addFakeCommand.
		 */
		private String m_currentArea;

		/**
		 * Label of the enclosing command group, used as the command id inside a submenu.
		 */
		private String m_currentSubMenuLabel;

		/**
		 * Prefix for the next fakeCommand assignment: COMMAND_TYPE until the first tab command
		 * group uses it, then empty.
		 */
		private String m_commandString;

		public MenuWriter() {
			m_menuProperties = new HashMap<Class<? extends DHTMLCommandTree>, MenuProperties>();
			m_inMenu = true;
			m_onTab = false;
			m_commandString = COMMAND_TYPE;

			MenuProperties menuProperties;

			menuProperties = new MenuProperties() {
				String[] getConstructionScript(DHTMLCommandTree a_commandTree) {
					DHTMLCommand command = (DHTMLCommand) a_commandTree;
					List<String> lines = new ArrayList<String>();

					// Command script: an optional label override for standard commands, the
					// always-button flag, an extra SPECIFIC registration for file.continue, then
					// addCommand unless the form has satellites and the area is the session button
					// bar.
					String commandIdentifier = getCommandIdentifier(command);
					if (command.isStandardCommand() && command.hasLabels()) {
						CommaSeparatedList labelList = new CommaSeparatedList();
						String[] menuLabels = command.getLabels();
						if (menuLabels != null) {
							for (int i = 0; i < menuLabels.length; i++) {
								labelList.appendInDoubleQuotes(menuLabels[i]);
							}
						}

						lines.add(indent() + commandIdentifier + ".setText( new String[] " + labelList.getInBraces() + ");");
					}

					if (command.isAlwaysShowAsButton()) {
						lines.add(indent() + commandIdentifier + ".setAlwaysShowAsButton(true);");
					}

					if (command.getActionID().equals("file.continue")) {
						lines.add(indent() + "addCommand(\"SPECIFIC\", \"session\", " + commandIdentifier + ");");
					}

					if (!m_form.hasSatellites() || !m_currentId.equals(AreaType.SESSIONBUTTONBAR)) {
						CommaSeparatedList argumentList = new CommaSeparatedList();
						String commandId = null;

						// The command id is the submenu label inside a command group and the
						// area's name elsewhere; on a tab area it also gets the tab index prefix,
						// as in 2:...
						if (m_currentId.equals(AreaType.SUBMENU)) {
							commandId = m_currentSubMenuLabel;
						} else {
							commandId = m_currentId.toString();
						}

						if (m_currentTabId != null && (m_currentId.equals(AreaType.TABSPECIFIC) || m_currentId.equals(AreaType.TABPRINT))) {
							commandId = m_tabGroupIDToIndex.get(m_currentTabId) + ":" + commandId;
						}

						argumentList.appendInDoubleQuotes(commandId);
						argumentList.appendInDoubleQuotes(m_currentArea);
						argumentList.append(commandIdentifier);
						argumentList.append(command.showButtonInDialogOrBrowse());
						argumentList.append(command.showButtonInDetails());
						lines.add(indent() + "addCommand" + argumentList.getInBrackets() + ";");

						// Tab commands shown in dialog or browse are also added to the current tab
						// page.
						if (command.showButtonInDialogOrBrowse() && (m_currentId.equals(AreaType.TABSPECIFIC) || m_currentId.equals(AreaType.TABPRINT))) {
							lines.add(indent() + m_currentTabPageId + ".addCommand(" + commandIdentifier + ");");
						}

						// A default-button command becomes the form's default command only in the
						// session button bar.
						if (command.getButtonMode().equals(DHTMLCommandHandler.ButtonMode.DEFAULT_BUTTON) && m_currentId.equals(AreaType.SESSIONBUTTONBAR)) {
							lines.add(indent() + "setDefaultCommand(" + commandIdentifier + ");");
						}
					}
					return lines.toArray(new String[lines.size()]);
				}
			};
			m_menuProperties.put(DHTMLCommand.class, menuProperties);

			menuProperties = new MenuProperties() {
				String[] getConstructionScript(DHTMLCommandTree a_commandTree) {
					DHTMLCommandGroup commandGroup = (DHTMLCommandGroup) a_commandTree;
					List<String> lines = new ArrayList<String>();

					// Command groups become fake commands that open a submenu; on a tab the result
					// is kept in a local fakeCommand so it can also be attached to the tab page.
					String commandId = m_currentId.toString();

					String addFakeCommand = "addFakeCommand";

					// onTab() is read before m_currentId becomes SUBMENU, so both checks in this
					// method see the tab area.
					if (onTab()) {
						// on a tab the fake command is kept in a local variable,
						// which is declared only the first time
						commandId = m_tabGroupIDToIndex.get(m_currentTabId) + ":" + commandId;
						// Example: the first tab group produces a line that starts with the
						// command type followed by fakeCommand = addFakeCommand(...); later groups
						// start with fakeCommand = directly.
						addFakeCommand = m_commandString + "fakeCommand = " + addFakeCommand;
						m_commandString = "";
					} //end if

					CommaSeparatedList argumentList = new CommaSeparatedList();

					argumentList.appendInDoubleQuotes(commandId);
					argumentList.appendInDoubleQuotes(m_currentArea);
					argumentList.appendInDoubleQuotes(commandGroup.getLabel());
					argumentList.appendInDoubleQuotes(commandGroup.getAccessKey());
					argumentList.appendInDoubleQuotes(commandGroup.getActionId());
					argumentList.append(commandGroup.showButtonInDialogOrBrowse());
					argumentList.append(commandGroup.showButtonInDetails());
					lines.add(indent() + addFakeCommand + argumentList.getInBrackets() + ";");

					// attach the fake command to the tab page as well
					if (onTab()) {
						lines.add(indent() + m_currentTabPageId + ".addCommand(fakeCommand);");
					}

					// The area id and submenu label are saved and restored, so the trees after
					// this group are generated with the outer state.
					AreaType saveCurrentId = m_currentId;
					String saveSubMenuLabel = m_currentSubMenuLabel;
					m_currentSubMenuLabel = commandGroup.getLabel();
					m_currentId = AreaType.SUBMENU;
					incIndent();
					lines.addAll(Arrays.asList(getMenu(commandGroup)));
					decIndent();
					m_currentId = saveCurrentId;
					m_currentSubMenuLabel = saveSubMenuLabel;

					return lines.toArray(new String[lines.size()]);
				}
			};
			m_menuProperties.put(DHTMLCommandGroup.class, menuProperties);

			menuProperties = new MenuProperties() {
				String[] getConstructionScript(DHTMLCommandTree a_commandTree) {
					// Separators are not written for the session button bar; elsewhere they follow
					// the same id rules as commands.
					if (!m_currentId.equals(AreaType.SESSIONBUTTONBAR)) {
						String commandId = null;

						if (m_currentId.equals(AreaType.SUBMENU)) {
							commandId = m_currentSubMenuLabel;
						} else {
							commandId = m_currentId.toString();
						}

						if (m_currentTabId != null && (m_currentId.equals(AreaType.TABSPECIFIC) || m_currentId.equals(AreaType.TABPRINT))) {
							commandId = m_tabGroupIDToIndex.get(m_currentTabId) + ":" + commandId;
						}

						return new String[] { indent() + "addSeparator(\"" + commandId + "\");" };
					} else {
						return new String[] {};
					}
				}
			};
			m_menuProperties.put(DHTMLCommandSeparator.class, menuProperties);
		}

		/**
		 * Dispatches on the exact class of the tree; classes other than the three registered here
		 * find no builder.
		 */
		public String[] getMenuConstructionScript(DHTMLCommandTree a_commandTree) {
			MenuProperties menuProperties = m_menuProperties.get(a_commandTree.getClass());
			return menuProperties.getConstructionScript(a_commandTree);
		}

		
		public void printSessionButtonBar() {
			String [] lines = getSessionButtonBar();
			for (int i = 0, length = lines.length; i < length; i++) {
				println(lines[i]);
			}		
		}
		
		/**
		 * Button bar: setting m_inMenu to false makes getMenu keep only trees shown as buttons.
		 * The std, session and print areas are added in that order, except for the one session
		 * named in filterSession, which gets only its session area. Requires at least one data
		 * source.
		 */
		public String[] getSessionButtonBar() {
			List<String> lines = new ArrayList<String>();
    		
			String filterSession = "ttadv9593m000";
			String sessionId = m_form.getDataSources().iterator().next().getBackendSourceName();
    		
			// set up the state for the session button bar
			m_inMenu = false;
			m_onTab = false;
			m_currentId = AreaType.SESSIONBUTTONBAR;
    		
			if (!filterSession.equals(sessionId)) {
				// add standard object buttons
				lines.addAll(Arrays.asList(getAreaMenuTree(m_form, "std")));

				// we should add commands specific to the session
				// first the buttonbar commands
				lines.addAll(Arrays.asList(getAreaMenuTree(m_form, "session")));

				// now the print queues
				lines.addAll(Arrays.asList(getAreaMenuTree(m_form, "print")));
			} else {
				// for the filtered session only the session commands are added
				lines.addAll(Arrays.asList(getAreaMenuTree(m_form, "session")));
			}
			
			return lines.toArray(new String[lines.size()]);
		}

		public void printSessionMenus() {
			String [] lines = getSessionMenus();
			for (int i = 0, length = lines.length; i < length; i++) {
				println(lines[i]);
			}		
		}
		
		/**
		 * Menus: the print area with id PRINT, then the session area with id SPECIFIC; both are
		 * walked with m_inMenu true, so every tree is kept.
		 */
		public String[] getSessionMenus() {
			List<String> lines = new ArrayList<String>();

			// set up the state for the session menus
			m_inMenu = true;
			m_onTab = false;    		

			// first the print menu
			// The id needs to be PRINT for the main menu bar, SPECIFIC for the session menu.		
			m_currentId = AreaType.PRINT;
			lines.addAll(Arrays.asList(getAreaMenuTree(m_form, "print")));

			m_currentId = AreaType.SPECIFIC;
			lines.addAll(Arrays.asList(getAreaMenuTree(m_form, "session")));

			return lines.toArray(new String[lines.size()]);
		}

		/**
		 * Tab menus use the page's session-tab and print-tab areas. The caller sets m_currentTabId
		 * and m_currentTabPageId first, so commands get the tab prefix and are attached to the
		 * page.
		 */
		public String[] getTabMenus(DHTMLPage a_page) {

			List<String> lines = new ArrayList<String>();

			// set up the state for the tab menus
			m_inMenu = true;
			m_onTab = true;

			// first the session menu of the tab, then its print menu
			m_currentId = AreaType.TABSPECIFIC;
			lines.addAll(Arrays.asList(getAreaMenuTree(a_page, "session-tab")));

			m_currentId = AreaType.TABPRINT;
			lines.addAll(Arrays.asList(getAreaMenuTree(a_page, "print-tab")));

			return lines.toArray(new String[lines.size()]);
		}

		/**
		 * A missing area gives no lines and leaves m_currentArea unchanged.
		 */
		private String[] getAreaMenuTree(DHTMLPage a_page, String a_areaName) {
			if (a_page.containsArea(a_areaName)) {
				m_currentArea = a_areaName;
				return getMenu(a_page.getArea(a_areaName));
			} else {
				return new String[] {};
			}

		}

		/**
		 * Trees are filtered only outside menus and tabs; there a tree is kept when it, or the
		 * group holding it, is shown as a button. A separator is skipped when the tree before it
		 * in the list is also a separator, whether or not that tree was written. With three
		 * separators in a row, only the first is written.
		 */
		private String[] getMenu(DHTMLCommandGroup a_commandGroup) {
			List<String> lines = new ArrayList<String>();
			DHTMLCommandTree lastTree = null;
			for (DHTMLCommandTree tree : a_commandGroup.getTrees()) {
				if (m_onTab || m_inMenu || tree.showButtonInDialogOrBrowse() || tree.showButtonInDetails() || a_commandGroup.showButtonInDialogOrBrowse()) {
					// A separator directly after another separator is skipped.
					if (lastTree != null && tree instanceof DHTMLCommandSeparator && lastTree instanceof DHTMLCommandSeparator) {
						continue;
					}

					lines.addAll(Arrays.asList(getMenuConstructionScript(tree)));
				}

				lastTree = tree;
			}

			return lines.toArray(new String[lines.size()]);
		}

		/**
		 * True only on a tab page while a tab area, TABPRINT or TABSPECIFIC, is being generated.
		 */
		private boolean onTab() {
			return m_currentTabPageId != null && (m_currentId.equals(AreaType.TABPRINT) || m_currentId.equals(AreaType.TABSPECIFIC));
		}
	}
}
