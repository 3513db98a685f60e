package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.BuildArea;
import com.calravio.erp.server.formgen.baanerp.type.ControlType;
import com.calravio.erp.server.formgen.baanerp.type.Representation;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.IWFControl;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFDashboardButton;
import com.calravio.webtop.server.webtopform.WFDataSource;
import com.calravio.webtop.server.webtopform.WFEdit;
import com.calravio.webtop.server.webtopform.WFLabel;
import com.calravio.webtop.server.webtopform.WFVisibleControl;
import com.calravio.webtop.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The class DynFieldInfo, derivation of the FieldInfo class can read in the
 * information from the ERP Engine and also build its form part in the UI with
 * properties, given either by reading the definitions or by external forces.
 * <p/>
 * <B>Built area types:</B>
 * <UL>
 * <LI>Regular
 * <LI>View
 * <LI>Index grid
 * <LI>Index view
 * </UL>
 * So every field belongs to a particular build area, depending on the fact if
 * the field is part of the index, in the view or in no view at all. Within
 * its build area the field will be built according to all its properties like
 * the control type, etc.
 */
class DynFieldInfo extends FieldInfo implements IFieldInfo, Cloneable {
	private static final String WINDOWS_CONTROL_TAG = "WINDOWS_CONTROL";

	private static final String POSITION_TAG = "POSITION";

	private static final String BEHIND_ENUM_CONSTANT_TAG = "BEHIND_ENUM_CONSTANT";

	private static final String CHILD_FIELDS_BEHIND_TAG = "CHILD_FIELDS_BEHIND";

	private static final String DEPENDENT_ON_PARENT_FIELD_TAG = "DEPENDENT_ON_PARENT_FIELD";

	private static final String GRID_TAG = "GRID";

	private static final String FOLLOWUP_FIELD_ID_TAG = "FOLLOWUP_FIELD_ID";

	private static final String PARENT_FIELD_TAG = "PARENT_FIELD";

	private static final String GROUP_ID_TAG = "GROUP_ID";

	private static final String CONSTANT_VALUE_FOR_YES_TAG = "CONSTANT_VALUE_FOR_YES";

	private static final String ALIGNMENT_TAG = "ALIGNMENT";

	private static final String ALIGNMENT2_TAG = "ALIGNMENT2";

	private static final String VIEW_FIELD_TAG = "VIEW_FIELD";

	private static final String OVERVIEW_SESSION_TAG = "OVERVIEW_SESSION";

	private static final String DETAILS_SESSION_TAG = "DETAILS_SESSION";

	private static final String DISPLAY_HEIGHT_TAG = "DISPLAY_HEIGHT";

	private static final String NEXT_FIELD_TAG = "NEXT_FIELD";

	private static final String POSITION_PREFIX = "ttadv.lpos.";

	private static final String ALIGNMENT_PREFIX = "ttadv.adju.";

	private static final String EMPTY_STRING = "";

	private static final String TRUE = "1";

	private static final String ID_ATTR = "ID";

	private int m_groupId;

	private int m_parentField;

	private int m_childField;

	private int m_nextField;

	private boolean m_isViewField = false;

	private BuildArea m_buildArea = BuildArea.REGULAR;

	private boolean m_childFieldsBehind;

	private boolean m_dependentOnParent;

	private boolean m_dependentOnPrevious;

	private int m_behindEnumConstant;

	private boolean m_allowInGrid;

	private boolean m_initialHidden;

	private PositionType m_labelPosition = null;

	private DynCommandInfo m_fieldCommand;

	private boolean m_searchedForFieldCommand;

	/**
	 * Constructor.
	 * <P/>
	 * 
	 * @param a_sessDef
	 *            reference to the session definition
	 */
	DynFieldInfo(SessionDefinition a_sessDef) {
		super(a_sessDef);
	}

	/**
	 * Retrieves all field information from the field-definition and dynamic and
	 * formOption node.
	 * <P/>
	 * 
	 * @param a_fieldNode
	 *            field-definition node from ERP Engine
	 * @param a_fieldDynamicNode
	 *            fieldDynamic node from ERP Engine
	 * @throws FormParseException
	 *             if reading file content fails
	 */
	@Override
	void readAllFieldInfo(Node a_fieldNode, Node a_fieldDynamicNode)
			throws FormParseException {
		// The message is null when contracts are off or a dynamic node is given, so the
		// requirement only fails for a missing dynamic node with contracts on.
		Contract.require(!Contract.isOff() && a_fieldDynamicNode == null ? "No FieldDynamicNode passed to FieldInfo"
				: null);
		// Get data from the field-definition node
		readAllFieldInfo(a_fieldNode);
		DisplayInfo displayInfo = getDomainInfo();
		// When it is a text field then DISPLAY_HEIGHT is only set for dynamic
		// fields
		// So first read this for a text field only from the dynamic node
		if (DomainType.DT_TEXT.equals(displayInfo._domainType)) {
			// Text fields take DISPLAY_HEIGHT from the dynamic node, overriding whatever the
			// definition node gave. A missing or non-numeric value makes parseInt throw
			// NumberFormatException.
			Node heightNode = Util.getChildNode(a_fieldDynamicNode,
					DISPLAY_HEIGHT_TAG);
			displayInfo.setDisplayHeight(Integer.parseInt(Util
					.getNodeDataValue(heightNode)));
		}
		// Then read the dynamic data itself
		readOneDynamicField(a_fieldDynamicNode);
	}

	/**
	 * Retrieves some field information from the dynamic and formOption node.
	 * <P/>
	 * 
	 * @param a_node
	 *            field dynamic node from ERP Engine
	 * @throws FormParseException
	 *             if reading file content fails
	 */
	private void readOneDynamicField(Node a_node) throws FormParseException {
		setGroup((Element) a_node);
		// Must precede the checkbox test, since isCheckbox depends on the control type set here.
		setControlType((Element) a_node);
		if (isCheckbox()) {
			readCheckboxTrueValue((Element) a_node);
			readCheckboxTypes();
		}
		setIsViewField(Util.getERPEngineBoolean((Element) a_node,
				VIEW_FIELD_TAG));
		// The parent must be known before setDependantOnParentOrPrevious, which decides from
		// hasParentField whether the flag means parent or previous dependency.
		setParent((Element) a_node);
		setNext((Element) a_node);
		setChild((Element) a_node);
		setChildFieldsBehind((Element) a_node);
		setDependantOnParentOrPrevious((Element) a_node);
		setBehindEnumConstant((Element) a_node);
		setAllowInGrid((Element) a_node);
		setInitialHidden((Element) a_node);
		setLabelPosition(a_node);
		setFieldAlignment(a_node);
		if (TRUE.equals(Util.getAttrValueOf((Element) a_node,
				DETAILS_SESSION_TAG, ID_ATTR))) {
			addRepresentation(Representation.DETAIL);
		}
		// A field marked for the overview session is also shown in zoom representation.
		if (TRUE.equals(Util.getAttrValueOf((Element) a_node,
				OVERVIEW_SESSION_TAG, ID_ATTR))) {
			addRepresentation(Representation.OVERVIEW);
			addRepresentation(Representation.ZOOM);
		}
	}

	/**
	 * Determines whether field is a viewfield from the node information.
	 * <P/>
	 * 
	 * @param a_isViewField
	 *            true if field is a view field
	 */
	private void setIsViewField(boolean a_isViewField) {
		m_isViewField = a_isViewField;
		if (a_isViewField) {
			m_buildArea = BuildArea.VIEW;
		}
	}

	/**
	 * Builds the user interface for a detail field.
	 * <p/>
	 * The last control built (usually a WFEdit) is returned. If there are
	 * subsequent controls to be added on the same level then they may take the
	 * same WFEdit as root.
	 * <p/>
	 * 
	 * @param a_wfControlFactory
	 *            the parent object in which this field has to be built (it may
	 *            be WFForm or another WFEdit)
	 * @return Control class to which possible subsequent controls may be added
	 *         (most often a WFEdit)
	 */
	@Override
	public IWFControlFactory buildOneDetailField(
			final IWFControlFactory a_wfControlFactory) {
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		// The first checkbox of a boxed groupbox is skipped here; that checkbox supplies the
		// groupbox label instead of a control of its own.
		if ((!isFirstCheckboxOnGroupbox())
				&& (matchesRepresentation())
				&& ((isDetailField() || (inOverview() && (isViewFieldOrDependsOnOne()
						|| isIndexViewFieldOrDependsOnOne() || hasDynamicIndexSwitching()))))
		) {
			if (!isLabelOnly() && !domainNoData()) {
				// The field is not just a label or needs some data; therefore a
				// WFEdit or WFDashboard has to be added.
				if (isDashbordButton()) {
					WFDashboardButton wfDashboardButton = addDashboardButton(a_wfControlFactory);
					lastWFControlFactory = wfDashboardButton;
				} else if (DomainType.DT_TEXT.equals(getDomainInfo()._domainType)
						&& !isTextBoxSupported()) {
					// A multiline textbox is not supported in WebTop for
					// corelli and reger
					// So use a labelOnly control instead
					lastWFControlFactory = addLabel(null, a_wfControlFactory);
				} else {
					WFEdit wfEdit = addEdit(a_wfControlFactory);
					// The label position must be set on the field node, because getLabelPosition
					// fails its contract when it is still null.
					wfEdit.setLabel(getDetailLabelForEdit(),
							getLabelPosition().toString());
					if (!hasFieldCommand()) {
						lastWFControlFactory = wfEdit;
					} else {
						// With a field command the button becomes the returned factory, so child
						// fields are built into the button rather than the edit.
						lastWFControlFactory = addFieldCommand(wfEdit);
					}
				}
			} else {
				// It is a labelOnly field or a field without data, so a label
				// is added.
				// If there is a child field without label, then use the label
				// for the edit.
				String label = EMPTY_STRING;
				// When the child is a free text label (no real label of its own), this field's
				// edit label is used for the label control.
				if (hasChildFieldWithoutLabel()) {
					label = getDetailLabelForEdit();
				} else {
					label = (getDetailLabel() == null ? EMPTY_STRING
							: getDetailLabel());
				}
				lastWFControlFactory = addLabel(label, a_wfControlFactory);
			}
		}
		return lastWFControlFactory;
	}

	/**
	 * Detail representation in Zoom
	 * 
	 * @param a_wfControlFactory
	 *            the parent object in which this field has to be built
	 * @return Control class to which possible subsequent controls may be added
	 */
	@Override
	public IWFControlFactory buildOneDetailInZoomField(
			final IWFControlFactory a_wfControlFactory) {
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		// Zoom detail builds only view or index view fields, and the result is always read only
		// without browse.
		if ((!isFirstCheckboxOnGroupbox()) && (matchesRepresentation())
				&& isZoomField()
				&& (isViewFieldOrDependsOnOne() || isIndexViewFieldOrDependsOnOne())
		) {
			if (!isLabelOnly() && !domainNoData()) {
				// The field is not just a label or needs some data; therefore a
				// WFEdit or WFDashboard has to be added.
				if (isDashbordButton()) {
					WFDashboardButton wfDashboardButton = addDashboardButton(a_wfControlFactory);
					lastWFControlFactory = wfDashboardButton;
				} else if (DomainType.DT_TEXT.equals(getDomainInfo()._domainType)
						&& !isTextBoxSupported()) {
					// A multiline textbox is not supported in WebTop for
					// corelli and reger
					// So use a labelOnly control instead
					lastWFControlFactory = addLabel(null, a_wfControlFactory);
				} else {
					WFEdit wfEdit = addEdit(a_wfControlFactory);
					wfEdit.setLabel(getDetailLabelForEdit(),
							getLabelPosition().toString());
					wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
					wfEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);
					lastWFControlFactory = wfEdit;
				}

			} else {
				// It is a labelOnly field or a field without data, so a label
				// is added.
				// If there is a child field without label, then use the label
				// for the edit.
				String label = EMPTY_STRING;
				if (hasChildFieldWithoutLabel()) {
					label = getDetailLabelForEdit();
				} else {
					label = (getDetailLabel() == null ? EMPTY_STRING
							: getDetailLabel());
				}
				lastWFControlFactory = addLabel(label, a_wfControlFactory);
			}
		}
		return lastWFControlFactory;
	}

	private boolean isTextBoxSupported() {
		SessionInfo sessionInfo = getSessDefReference().getSessionInfo();
		return !sessionInfo.isBackendCorelli()
				&& !sessionInfo.isBackendReger();
	}

	/**
	 * Build one field within a grid.
	 * <p/>
	 * These methods simply branch further depending on the session type.
	 * Overview and Satellite fields are built as overview fields; Zoom fields
	 * have their own build method. Text fields are not built in a grid.
	 * <p/>
	 * 
	 * @param a_wfControlFactory
	 *            the parent object in which this field has to be built (it may
	 *            be WFForm or another WFEdit)
	 * @return the next parent object (a WFEdit) in case there are fields on the
	 *         same level to be built too
	 */
	private IWFControlFactory buildOneGridField(
			final IWFControlFactory a_wfControlFactory) {

		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		// Text domain fields never get a grid column.
		if (matchesRepresentation()
				&& !DomainType.DT_TEXT.equals(getDomainInfo()._domainType)) {
			if (inOverview() || inSatellite()) {
				lastWFControlFactory = buildOneOverviewField(a_wfControlFactory);
			} else if (inZoom()) {
				lastWFControlFactory = buildOneZoomField(a_wfControlFactory);
			}
		}
		return lastWFControlFactory;
	}

	/**
	 * Builds the user interface for an overview or satellite field.
	 * 
	 * @param a_wfControlFactory
	 *            the parent object in which this field has to be built (it may
	 *            be WFForm or another WFEdit)
	 * @return the next parent object (a WFEdit) in case there are fields on the
	 *         same level to be built too
	 */
	@Override
	public IWFControlFactory buildOneOverviewField(
			IWFControlFactory a_wfControlFactory) {
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		if (matchesRepresentation() && isOverviewField()) {
			if (!isLabelOnly() && !domainNoData()) {
				WFEdit wfEdit = addColumn(a_wfControlFactory);
				wfEdit.setLabel(getOverviewLabel(), getLabelPosition().toString());
				// Must run after addColumn so the column exists; view columns are hidden outside
				// detail and satellite sessions.
				addHiddenForColumnsInView(wfEdit);
				setWFInputModeForSessionType(wfEdit);
				lastWFControlFactory = wfEdit;
			}
		}
		return lastWFControlFactory;
	}

	@Override
	public IWFControlFactory buildOneZoomField(
			IWFControlFactory a_wfControlFactory) {
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		if (matchesRepresentation() && inZoom()) {
			if (!isLabelOnly() && !domainNoData()) {
				WFEdit wfEdit = addColumn(a_wfControlFactory);
				wfEdit.setLabel(getOverviewLabel(), getLabelPosition().toString());
				wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
				wfEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);
				addHiddenForColumnsInView(wfEdit);
				lastWFControlFactory = wfEdit;
			}
		}
		return lastWFControlFactory;
	}

	/**
	 * Builds the user interface for this field and all its childs (and sisters);
	 * these are added to the returned WFControlFactory.
	 * <p/>
	 * Child fields are built into the control returned for this field, next
	 * fields into the same parent as this field.<br/>
	 * <p/>
	 * 
	 * @param a_wfControlFactory
	 *            object in which this field has to be built
	 * @param a_buildAreaSet
	 *            the build areas to build for
	 */
	void buildFieldTree(IWFControlFactory a_wfControlFactory,
			BuildAreaSet a_buildAreaSet) throws FormParseException {
		boolean inView = a_buildAreaSet.hasBuildArea(BuildArea.VIEW);
		boolean inIndexView = a_buildAreaSet.hasBuildArea(BuildArea.INDEXVIEW);
		boolean isViewField = isViewFieldOrDependsOnOne();
		boolean hasRootIndexViewField = hasRootIndexViewField();
		// A view field whose root is an index view field is not built in the
		// view build area; it is only built when building the index view.
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		// Skips building this field only in a pure view pass (VIEW without INDEXVIEW) when it is,
		// or depends on, a view field whose dependency root is an index view field; such a field
		// is built during the index view pass instead. Its child and next fields are still walked
		// either way.
		if (inIndexView || !inView || !isViewField || !hasRootIndexViewField) {
			lastWFControlFactory = buildOneField(a_wfControlFactory,
					a_buildAreaSet);
		}
		if (hasChildField()) {
			DynFieldInfo childField = getChildFieldInfo();
			// Children are built into the control returned for this field, so a child lands inside
			// this field's WFEdit, label or command button rather than beside it.
			childField.buildFieldTree(lastWFControlFactory, a_buildAreaSet);
		}
		if (hasNextField()) {
			DynFieldInfo nextField = getNextFieldInfo();
			// Next (sister) fields go into the original parent, not into this field's control, so
			// they stay on the same level as this field.
			nextField.buildFieldTree(a_wfControlFactory, a_buildAreaSet);
		}
	}

	/**
	 * Builder method for all 4 build areas.
	 * <P/>
	 * 
	 * @param a_wfControlFactory
	 *            object in which this field has to be built
	 * @param a_buildAreaSet
	 *            the build areas to build for, e.g. regular or view
	 */
	final IWFControlFactory buildOneField(IWFControlFactory a_wfControlFactory,
			BuildAreaSet a_buildAreaSet) {
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		if (matchesRepresentation()) {
			if (isDependentOnParentOrPrevious()) {
				DynFieldInfo parent = getParentOrPreviousFieldInfo();
				// Only go ahead if parent matches representation
				if (parent != null && !parent.matchesRepresentation()) {
					// So if this field is a childfield it will not build
					// a field control, but it WILL walk through the tree
					// to the next field.
					return lastWFControlFactory;
				}
			}
			if (inDetail()) {
				lastWFControlFactory = buildOneDetailField(a_wfControlFactory);
			}
			if (inOverview() || inZoom() || inSatellite()) {
				// - in view build area this is the regular view that displays
				// only the ones that are not in the index
				// - in index view build area this is the "2nd" view build,
				// which displays only the index
				if ((a_buildAreaSet.hasBuildArea(BuildArea.VIEW)
						&& isViewFieldOrDependsOnOne()
						&& !isIndexViewFieldOrDependsOnOne() 
						&& !(hasRootIndexViewField() && hasDynamicIndexSwitching())) 
					|| (a_buildAreaSet.hasBuildArea(BuildArea.INDEXVIEW) && isIndexViewFieldOrDependsOnOne())) {
					if (inOverview()) {
						lastWFControlFactory = buildOneDetailField(a_wfControlFactory);
					} else if (inZoom()) {
						lastWFControlFactory = buildOneDetailInZoomField(a_wfControlFactory);
					}
				}
				if (allowedInGrid()) {
					if (a_buildAreaSet.hasBuildArea(BuildArea.INDEXGRID)) {
						lastWFControlFactory = buildOneGridField(a_wfControlFactory);
					} else if (a_buildAreaSet.hasBuildArea(BuildArea.REGULAR)
							&& !getFieldInfosBuiltFor(BuildArea.INDEXVIEW)
							&& !getFieldInfosBuiltFor(BuildArea.INDEXGRID)) {
						// Only build in the regular grid when the field has
						// not been built for the index view or index grid.
						lastWFControlFactory = buildOneGridField(a_wfControlFactory);
					}
				}
			}
		}
		return lastWFControlFactory;
	}

	private boolean getFieldInfosBuiltFor(BuildArea a_fieldArea) {
		Index currentIndex = getSessDefReference().getCurrentIndex();
		if (currentIndex != null) {
			// We do NOT want to retrieve the field infos from the builders
			// since only fieldinfos from the initial session
			// definitions are added, so use the collection
			// and NOT the build method !!
			Collection<DynFieldInfo> fieldInfosBuilt = currentIndex
					.getIndexFieldBuilder().getFieldInfosBuiltFor(a_fieldArea);
			if (fieldInfosBuilt != null) {
				// Membership uses contains, so it depends on equals of the field infos in the
				// builder's collection.
				return fieldInfosBuilt.contains(this);
			}
		}
		return false;
	}

	/**
	 * Adds an edit field to the parent.
	 * <P/>
	 * 
	 * @param a_wfControlFactory
	 *            the parent object in which this field has to be built (it may
	 *            be WFForm or another WFEdit)
	 * @return the just added WFEdit element
	 */
	@Override
	final WFEdit addEdit(IWFControlFactory a_wfControlFactory) {
		WFEdit wfEdit = a_wfControlFactory.creaddWFEdit(
				getWFEditType(), getSize(), getMaxLength(), getWFDataSource());
		// Registers the edit so that dependants can find it later through getDependsOn; a parent
		// must therefore be built before its dependants.
		WFMap.getInstance().put(this, wfEdit);
		wfEdit.setSerialNumber(getSerialNumber());
		wfEdit.setInputMode(getWFInputMode());
		wfEdit.setDisplayMode(getWFDisplayMode());
		wfEdit.setBrowseMode(getWFBrowseMode());
		wfEdit.setPasswordType(getPasswordMode());
		wfEdit.setParentDependency(getParentDependency());
		// Unlike addColumn, the detail edit also carries a dependsOn control and the show-as-label
		// and numeric flags.
		wfEdit.setDependsOn(getDependsOn());
		wfEdit.setChildFieldBehind(childFieldsBehind());
		wfEdit.setGroupId(String.valueOf(getGroupInfo().getId()));
		wfEdit.setFieldAlignment(getWFFieldAlignmentForCommonEdit());
		wfEdit.setInitialHidden(isInitialHidden());
		wfEdit.setShowAsLabel(actsAsLabel());
		wfEdit.setNumeric(isNumeric());
		return wfEdit;
	}

	final boolean actsAsLabel() {
		ControlType controlType = getControlType();
		if (controlType == ControlType.CHECKBOX) {
			return false;
		} else {

			// Only a field without a parent but with a child can act as a
			// label
			if (getParentField() <= 0 && getChildField() > 0) {
				if (controlType == ControlType.LABELONLY) {
					// if the labelonly field is a unlinked child field to an
					// already "labelonly" field then it will not act as a
					// label
					// to its field but to its labelonly field parent
					DynFieldInfo childField = getChildFieldInfo();
					return !childField.isLabelOnly();
				} else if (controlType == ControlType.EDITBOX) {
					// if a display or display-onValue field, acts for its child
					// as a label, then it is a free text labelonly field, thus
					// a child field without label attached to it!
					FieldType fieldType = getFieldType();
					// A display field with no label of its own acts as free text for its child.
					if ((FieldType.DISPLAY.equals(fieldType) || FieldType.DISPLAY_ON_DEMAND
							.equals(fieldType))
							&& !hasLabelSet()) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Adds an edit field for a grid column to the parent.
	 * <P/>
	 * 
	 * @param a_wfFactory
	 *            the factory object used to create the edit field on
	 * @return the just added WFEdit element
	 */
	@Override
	final WFEdit addColumn(IWFControlFactory a_wfFactory) {
		WFEdit wfEdit = a_wfFactory.creaddWFEdit(getWFEditType(),
				getSize(), getMaxLength(), getWFDataSource());
		WFMap.getInstance().put(this, wfEdit);
		wfEdit.setSerialNumber(getSerialNumber());
		wfEdit.setInputMode(getWFInputMode());
		wfEdit.setDisplayMode(getWFDisplayMode());
		wfEdit.setBrowseMode(getWFBrowseMode());
		wfEdit.setPasswordType(getPasswordMode());
		wfEdit.setParentDependency(getParentDependency());
		wfEdit.setGroupId(String.valueOf(getGroupInfo().getId()));
		wfEdit.setFieldAlignment(getWFFieldAlignmentForColumn());
		wfEdit.setInitialHidden(isInitialHidden());
		return wfEdit;
	}

	/**
	 * Adds the field command button, if any.
	 * <P/>
	 * 
	 * @param a_wfEditOrLabel
	 *            the WFEdit or WFLabel on which to set the button
	 * @return the just created button
	 */
	final IWFControlFactory addFieldCommand(
			IWFControlFactory a_wfEditOrLabel) {
		IWFControl fieldCommand = null;
		DynCommandInfo commandInfo = getFieldCommand();
		if (commandInfo != null) {
			String[] labelArray = commandInfo.getLabelArray();
			// The action string is "form:" followed by the call object, e.g. a call object X gives
			// "form:X".
			String action = "form:" + commandInfo.getCallObject();
			if (getGroupInfo().isDashboardGroup()) {
				fieldCommand = a_wfEditOrLabel
						.creaddWFDashboardButton(labelArray, action);
			} else {
				fieldCommand = a_wfEditOrLabel
						.creaddWFButton(labelArray, action);
			}
			if (fieldCommand != null) {
				fieldCommand.setGroupId(String.valueOf(getGroupInfo().getId()));
			}
		}
		// Returns null when there is no field command; the cast assumes the created button is also
		// a control factory.
		return (IWFControlFactory) fieldCommand;
	}

	/**
	 * Adds a button of type dashboard.
	 * <p/>
	 * A button of type dashboard is used for fields without a label and with a
	 * field command within a dashboard group.
	 * 
	 * @param a_wfControlFactory
	 *            the control factory object where to add the button to.
	 * @return the just added button
	 */
	private WFDashboardButton addDashboardButton(IWFControlFactory a_wfControlFactory) {
		// Callers must first check isDashbordButton; otherwise getFieldCommand may be null and the
		// next lines throw NullPointerException.
		Contract.require(!Contract.isOff() && !isDashbordButton() ? ("Field "
				+ getName() + " does not have the right properties to be a DashboardButton")
				: null);

		CommandInfo commandInfo = getFieldCommand();
		String[] labelArray = commandInfo.getLabelArray();
		String action = "form:" + commandInfo.getCallObject();
		WFDashboardButton wfDashboardButton = null;
		// A checkbox dashboard button keeps a data source so it can carry the checkbox value.
		if (isCheckbox()) {
			wfDashboardButton = a_wfControlFactory
					.creaddWFDashboardButton(labelArray, action,getWFDataSource());
		} else {
			wfDashboardButton = a_wfControlFactory
					.creaddWFDashboardButton(labelArray, action);
		}
		wfDashboardButton.setParentDependency(getParentDependency());
		wfDashboardButton.setGroupId(String.valueOf(getGroupInfo().getId()));
		return wfDashboardButton;
	}

	@Override
	final void setControlType(Element a_controlsElement) {
		String controlTypeName = Util.getDataValueOf(a_controlsElement,
				WINDOWS_CONTROL_TAG);
		ControlType controlType = ControlType.EDITBOX;
		// Values without the "ttadv.ctrl" prefix default to EDITBOX. An unknown prefixed value can
		// give a null type when contracts are off.
		if (controlTypeName.startsWith("ttadv.ctrl")) {
			controlType = ControlType.getControlType(controlTypeName);
			Contract.check(!Contract.isOff() && controlType == null ? "Unknown control type encountered: "
					+ controlTypeName
					: null);
			setControlType(controlType);
		}
		// The adjusted type always replaces the one set just above.
		setControlType(adjustControlTypeToDomain(controlType));
	}

	private ControlType adjustControlTypeToDomain(ControlType a_controlType) {
		DomainType domainType = getDomainInfo()._domainType;
		// A listbox needs an enumerated or set domain and a label-only control needs a no-data
		// domain; anything else falls back to an edit box.
		if (ControlType.LISTBOX == a_controlType) {
			if (!DomainType.DT_ENUMERATED.equals(domainType)
					&& !DomainType.DT_SET.equals(domainType)) {
				return ControlType.EDITBOX;
			}
		} else if (ControlType.LABELONLY == a_controlType) {
			if (!DomainType.DT_NODATA.equals(domainType)) {
				return ControlType.EDITBOX;
			}
		}
		return a_controlType;
	}

	/**
	 * Reads the content for the checkboxTrueValue from the control file.
	 * <P/>
	 * 
	 * @param a_fieldElement
	 *            is an org.w3c.dom.Element object
	 * 
	 */
	@Override
	final void readCheckboxTrueValue(Element a_fieldElement) {
		// A missing or non-numeric CONSTANT_VALUE_FOR_YES throws NumberFormatException.
		setCheckboxTrueValue(Integer.parseInt(Util.getDataValueOf(
				a_fieldElement, CONSTANT_VALUE_FOR_YES_TAG)));
	}

	final int getGroup() {
		return m_groupId;
	}

	final void setGroup(final int a_groupId) {
		m_groupId = a_groupId;
	}

	/**
	 * Finds the group of the field from the control file.
	 * <P/>
	 * 
	 * @param a_fieldElement
	 *            - is an org.w3c.dom.Element object
	 * 
	 */
	private void setGroup(Element a_fieldElement) throws FormParseException {
		String groupId = Util.getDataValueOf(a_fieldElement, GROUP_ID_TAG);
		// An empty group ID is a parse error; a non-numeric one throws NumberFormatException.
		if (StringUtil.notEmpty(groupId)) {
			m_groupId = Integer.parseInt(groupId);
		} else {
			throw new FormParseException("Group ID undefined of field \""
					+ getName() + "\"");
		}
	}

	final GroupInfo getGroupInfo() {
		return getSessDefReference().getGroupInfo(getGroup());
	}

	/**
	 * Returns the parentfield.
	 * 
	 * @return sequence number of the parent field
	 */
	final int getParentField() {
		return m_parentField;
	}

	/**
	 * Retrieves the fieldinfo of parentfield
	 * 
	 * @return the fieldinfo of the parent field
	 */
	final DynFieldInfo getParentFieldInfo() {
		return getFieldInfoOnSeqNo(getParentField());
	}

	final boolean hasParentField() {
		return m_parentField != 0;
	}

	/**
	 * Retrieves the number of the parent field from the control file.
	 * <P/>
	 * 
	 * @param a_fieldElement
	 *            - is an org.w3c.dom.Element object
	 * 
	 */
	private void setParent(Element a_fieldElement) throws FormParseException {
		String parentId = Util.getDataValueOf(a_fieldElement, PARENT_FIELD_TAG);
		// PARENT_FIELD must be present; 0 means no parent (see hasParentField).
		if (StringUtil.notEmpty(parentId)) {
			m_parentField = Integer.parseInt(parentId);
		} else {
			throw new FormParseException(
					"Parent field ID undefined of field \"" + getName() + "\"");
		}
	}

	/**
	 * If the childfieldnumber is set then there is a child.
	 */
	final boolean hasChildField() {
		// Sequence numbers above 0 are real fields; 0 or negative means no child.
		return getChildField() > 0;
	}

	/**
	 * Returns whether this field has a childfield that is a free-text label
	 * ,i.e. a child without a label for itself
	 */
	boolean hasChildFieldWithoutLabel() {
		if (hasChildField()) {
			DynFieldInfo childField = getChildFieldInfo();
			if (!childField.isCheckbox() && !childField.isLabelOnly()) {
				// A child field is a free mock text label when child has no
				// label and does not act as a label itself
				if (!PositionType.BEFORE.equals(childField.m_labelPosition)) {
					return false;
				}
				String childlabel = childField.getDetailLabel();
				if (childlabel == null) {
					return true;
				}
				// a label consisting of a single non alphanumeric char
				// counts as no label
				if (childlabel.length() == 1) {
					char lastChar = childlabel.charAt(0);
					if (!Character.isLetterOrDigit(lastChar)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the number of the child field.
	 */
	final int getChildField() {
		return m_childField;
	}

	final void setChild(int a_seqMode) {
		m_childField = a_seqMode;

	}

	final void setParent(int a_seqMode) {
		m_parentField = a_seqMode;
	}

	final DynFieldInfo getChildFieldInfo() {
		return getFieldInfoOnSeqNo(getChildField());
	}

	/**
	 * Retrieve a <i>flat tree</i> child collection from this.
	 * 
	 */
	public List<DynFieldInfo> getChildren() {
		return getChildrenOf(this);
	}

	/**
	 * Retrieve a <i>flat tree</i> child collection based upon a_fieldInfo.
	 * <p/>
	 * The difference with the getChildren() method without any argument
	 * is that it considers a (possibly different) FieldInfo object. This is
	 * necessary for moving through the tree recursively.<br/>
	 * Only children that match the representation are part of the list.
	 * 
	 * @param a_fieldInfo
	 *            The base field from which to start the recursive search.
	 * @return A list of all children starting from the specified
	 *         <code>FieldInfo a_fieldInfo</code>.
	 */
	private List<DynFieldInfo> getChildrenOf(DynFieldInfo a_fieldInfo) {
		// Returns the immutable empty list when there is no child, so callers must not add to it.
		List<DynFieldInfo> result = Collections.emptyList();
		if (a_fieldInfo.hasChildField()) {
			result = new ArrayList<DynFieldInfo>(30);
			DynFieldInfo childFieldInfo = a_fieldInfo.getChildFieldInfo();
			// A child outside the representation is left out, but its own descendants are still
			// searched.
			if (childFieldInfo.matchesRepresentation()) {
				result.add(childFieldInfo);
			}
			// The recursion follows only the single child link of each field, giving the chain as
			// a flat list. A cycle in the child numbers would never end.
			result.addAll(getChildrenOf(childFieldInfo));
		}
		return result;
	}

	/**
	 * Retrieves the number of the child field.
	 * <P/>
	 * 
	 * @param a_fieldElement
	 *            - is an org.w3c.dom.Element object
	 * 
	 */
	private void setChild(Element a_fieldElement) throws FormParseException {
		String childId = Util.getDataValueOf(a_fieldElement,
				FOLLOWUP_FIELD_ID_TAG);
		if (StringUtil.notEmpty(childId)) {
			m_childField = Integer.parseInt(childId);
		} else {
			throw new FormParseException("Childfield ID undefined of field \""
					+ getName() + "\"");
		}
	}

	/**
	 * Returns true if this field has a nextfield.
	 * <P/>
	 */
	final boolean hasNextField() {
		return getNextField() > 0;
	}

	/**
	 * Returns the next, followup(sister) field.
	 * <P/>
	 * 
	 * @return number of next field
	 */
	final int getNextField() {
		return m_nextField;
	}

	/**
	 * Retrieves the fieldinfo of nextfield.
	 * <P/>
	 * 
	 * @return the fieldinfo of the next field
	 */
	final DynFieldInfo getNextFieldInfo() {
		return getFieldInfoOnSeqNo(getNextField());
	}

	final void setNext(int a_nextId) {
		m_nextField = a_nextId;
	}

	/**
	 * Retrieves the number of the next sister field from the control file
	 */
	private void setNext(Element a_fieldElement) throws FormParseException {
		String nextId = Util.getDataValueOf(a_fieldElement, NEXT_FIELD_TAG);
		if (StringUtil.notEmpty(nextId)) {
			m_nextField = Integer.parseInt(nextId);
		} else {
			throw new FormParseException("Nextfield ID undefined of field \""
					+ getName() + "\"");
		}
	}

	private int getPreviousField() {
		// This is a linear scan of the first form's fields. It returns 0 when no field names this
		// one as next, so a sequence number of 0 looks like no previous.
		for (FieldInfo fieldInfo : getFieldCollection().getFieldInfo()) {
			DynFieldInfo dynFieldInfo = (DynFieldInfo) fieldInfo;
			if (dynFieldInfo.getNextField() == getSequenceMode()) {
				return dynFieldInfo.getSequenceMode();
			}
		}
		return 0;
	}

	/**
	 * Finds the previous field (if any).
	 * returns the previous field if any, otherwise returns null.
	 * <P/>
	 * 
	 * @return the previous field defined on this form level
	 */
	final DynFieldInfo getPreviousFieldInfo() {
		for (FieldInfo fieldInfo : getFieldCollection().getFieldInfo()) {
			DynFieldInfo dynFieldInfo = (DynFieldInfo) fieldInfo;
			if (dynFieldInfo.getNextField() == getSequenceMode()) {
				return dynFieldInfo;
			}
		}
		return null;
	}

	final boolean hasPreviousField() {
		return getPreviousField() != 0;
	}

	/**
	 * Determines whether childfields are indented to the right, in the UI, of
	 * the parentfield.
	 */
	final boolean childFieldsBehind() {
		return m_childFieldsBehind;
	}

	/**
	 * Retrieves if childfield should be behind.
	 * 
	 * @param a_fieldElement
	 *            - is an org.w3c.dom.Element object returns: CHILD_FIELDS_BEHIND
	 *            = 1 if childfield is indented (in ERPENGINE)
	 */
	private void setChildFieldsBehind(Element a_fieldElement) {
		m_childFieldsBehind = Util.getERPEngineBoolean(a_fieldElement,
				CHILD_FIELDS_BEHIND_TAG);
	}

	/**
	 * Determines whether field is dependent on parent when not null.
	 * Independently, If a field has no parent it is dependent on previous when
	 * not null.
	 * 
	 * @param a_fieldElement
	 *            - is an org.w3c.dom.Element object
	 */
	private void setDependantOnParentOrPrevious(Element a_fieldElement) {
		// The same DEPENDENT_ON_PARENT_FIELD flag means previous dependency for a field without a
		// parent; only one of the two flags is ever set here.
		if (hasParentField()) {
			m_dependentOnParent = Util.getERPEngineBoolean(a_fieldElement,
					DEPENDENT_ON_PARENT_FIELD_TAG);
		} else {
			m_dependentOnPrevious = Util.getERPEngineBoolean(a_fieldElement,
					DEPENDENT_ON_PARENT_FIELD_TAG);
		}
	}

	final boolean isDependentOnParentOrPrevious() {
		return isDependentOnParent() || isDependentOnPrevious();
	}

	/**
	 * Determines whether field is dependent on parent.
	 */
	final boolean isDependentOnParent() {
		return m_dependentOnParent;
	}

	/**
	 * Determines whether field is dependent on previous.
	 */
	final boolean isDependentOnPrevious() {
		return m_dependentOnPrevious;
	}

	/**
	 * Retrieves if the field can be in grid.
	 * 
	 * @param a_fieldElement
	 *            - is an org.w3c.dom.Element object
	 */
	private void setAllowInGrid(Element a_fieldElement) {
		String bitflags = Util.getDataValueOf(a_fieldElement, GRID_TAG);
		try {
			// Bit 1 of GRID allows grid placement; e.g. flags 5 gives allowed and initially
			// hidden.
			int flags = Integer.parseInt(bitflags);
			m_allowInGrid = (flags & 1) == 1;
		} catch (Exception ex) { // the GRID tag may contain a boolean
			// instead of bit flags
			m_allowInGrid = Util.getERPEngineBoolean(a_fieldElement, GRID_TAG);
		}
	}

	/**
	 * Retrieves if the field should be initially invisible (slave field in
	 * grid).
	 * 
	 * @param a_fieldElement
	 *            - is an org.w3c.dom.Element object
	 */
	private void setInitialHidden(Element a_fieldElement) {
		String bitflags = Util.getDataValueOf(a_fieldElement, GRID_TAG);
		try {
			int flags = Integer.parseInt(bitflags);
			// Bit 4 marks the field as initially hidden; a non-numeric GRID never hides it.
			m_initialHidden = (flags & 4) == 4;
		} catch (NumberFormatException ex) {
			m_initialHidden = false;
		}
	}

	/**
	 * Used mainly to set if a field can be in a grid
	 * <P/>
	 * 
	 * @param a_allowedInGrid
	 *            true if the field can be placed in a grid
	 */
	final void setAllowInGrid(boolean a_allowedInGrid) {
		m_allowInGrid = a_allowedInGrid;
	}

	/**
	 * Used mainly to check before placing a <code>WFEdit</code> object in the
	 * grid.
	 * <P/>
	 * 
	 * @return If field can be placed in a grid.
	 */
	private boolean allowedInGrid() {
		return m_allowInGrid;
	}

	private boolean isInitialHidden() {
		return m_initialHidden;
	}

	/**
	 * Retrieve the field command (not the Form command), if it apply to this
	 * field. Only the first found is taken into account, all others are
	 * ignored!.
	 */
	final DynCommandInfo getFieldCommand() {
		// The search result, including null, is cached after the first call, so commands added
		// later are not seen.
		if (!m_searchedForFieldCommand) {
			for (CommandInfo commandInfo : getMyFormInfo()
					.getFormCommandCollection().getCommandInfo()) {
				// Matches commands bound to a field whose bind object is this field's sequence
				// number; only the first match is kept.
				if (BindType.FIELD.equals(commandInfo.getBindType())
						&& commandInfo.getBindObject() == getSequenceMode()) {
					m_fieldCommand = (DynCommandInfo) commandInfo;
					break; // only the first field command is used
				}
			}
			m_searchedForFieldCommand = true;
		}
		return m_fieldCommand;
	}

	final boolean hasFieldCommand() {
		return getFieldCommand() != null;
	}

	/**
	 * Retrieve a fieldInfo based upon its sequence number.
	 * <p/>
	 * 
	 * @param a_seqNo
	 *            the sequence no of the FieldInfo object.
	 * @return the FieldInfo object from the first form with sequence number
	 *         <code>a_seqNo</code>, or null if there is none
	 */
	private DynFieldInfo getFieldInfoOnSeqNo(int a_seqNo) {
		DynFieldInfo result = null;
		// The field is looked up on the 1st form, which defines the parents
		// (if any)
		for (FieldInfo fieldInfo : getSessDefReference()
				.getFieldInfoOnFirstForm()) {
			if (fieldInfo.getSequenceMode() == a_seqNo) {
				result = (DynFieldInfo) fieldInfo;
				break;
			}
		}
		return result;
	}

	/**
	 * Retrieves if this field should be displayed behind it's enumerations.
	 * <P/>
	 * 
	 * @param a_fieldElement
	 *            - is an org.w3c.dom.Element object
	 */
	final void setBehindEnumConstant(Element a_fieldElement) {
		try {
			m_behindEnumConstant = Integer.parseInt(Util.getDataValueOf(
					a_fieldElement, BEHIND_ENUM_CONSTANT_TAG));
		} catch (NumberFormatException ex) { // not defined -> no value
			m_behindEnumConstant = 0;
		}
	}

	/**
	 * Gets the behind enum constant of this field
	 * <P/>
	 * returns the sequence field which serves as a label for the enumeration.
	 */
	final int getBehindEnumConstant() {
		return m_behindEnumConstant;
	}

	/**
	 * Determines if this particular checkbox field is the 1st one in the
	 * groupbox. The first checkbox in a groupbox is the one which will fetch
	 * the label for the groupbox!
	 * <P/>
	 * 
	 * @return whether this is the 1st checkbox field of the groupbox
	 */
	private boolean isFirstCheckboxOnGroupbox() {
		if (ControlType.CHECKBOX != getControlType()) {
			return false; // we speak about checkboxes only!
		}
		GroupInfo group = getGroupInfo();
		// Requires a group with a checkbox groupbox and a box whose first field is this one.
		return group.hasCheckboxOnGroupbox() && group.hasBox()
				&& group.getFirstField() == getSequenceMode();
	}

	final void setBuildArea(BuildArea a_buildArea) {
		m_buildArea = a_buildArea;
	}

	final BuildArea getBuildArea() {
		return m_buildArea;
	}

	/**
	 * Compare whether a particular area has been set
	 * 
	 * @param a_buildArea
	 *            the area to match
	 * @return true when indeed a match was found
	 */
	final boolean hasBuildArea(BuildArea a_buildArea) {
		return m_buildArea == a_buildArea;
	}

	/**
	 * Returns the field info is a view field.
	 * <P/>
	 * When the field depends on a parent then the results of the parent is
	 * returned
	 */
	private boolean isViewField() {
		boolean result = m_isViewField;
		// An explicit view flag wins; otherwise it is inherited from the parent, or from the
		// previous field when there is no parent. getParentFieldInfo may return null if the parent
		// number is not found.
		if (!result && isDependentOnParentOrPrevious()) {
			if (hasParentField()) {
				result = getParentFieldInfo().isViewField();
			} else if (hasPreviousField()) {
				result = getPreviousFieldInfo().isViewField();
			}
		}
		return result;
	}

	/**
	 * Determines whether is a viewfield of dependent on one parent is a view
	 * fields except for index view fields
	 */
	final boolean isViewFieldOrDependsOnOne() {
		boolean result = isViewField();
		if (result) {
			// View fields under an index view ancestor count as index view, not plain view.
			result = !hasIndexViewFieldAsParent();
		}
		return result;
	}

	/**
	 * Determines whether is a index viewfield or dependant on having one parent
	 * as index viewfield.
	 * <P/>
	 * 
	 * return TRUE when it is an index viewfield or dependent on index viewfield
	 */
	final boolean isIndexViewFieldOrDependsOnOne() {
		boolean isIndexViewField = isIndexViewField();
		if (!isIndexViewField && isDependentOnParentOrPrevious()) {
			// Only the first parent or previous field found is taken into
			// account
			DynFieldInfo parentOrPreviousField = getParentOrPreviousFieldInfo();
			if (parentOrPreviousField != null) {
				isIndexViewField = parentOrPreviousField
						.isIndexViewFieldOrDependsOnOne();
			}
		}
		if (!isIndexViewField) {
			// With a parent, a view field is index view when its parent is; a root field instead
			// checks its dependent children.
			if (hasParentField()) {
				DynFieldInfo parent = getParentFieldInfo();
				isIndexViewField = isViewField()
						&& parent.isIndexViewFieldOrDependsOnOne();
			} else {
				isIndexViewField = hasDependentChildInIndex();
			}
		}
		return isIndexViewField;
	}

	/**
	 * Search whether a chain of children depending on their parent contains
	 * an index view field. If so, then return true immediately.
	 */
	private boolean hasDependentChildInIndex() {
		DynFieldInfo childField = getChildFieldInfo();
		// Follows only the chain of children that depend on their parent; it stops at the first
		// independent child.
		if (childField != null && childField.isDependentOnParent()) {
			// Search further down the dependent children
			if (childField.isIndexViewField()) {
				return true;
			} else
				return childField.hasDependentChildInIndex();
		}
		return false;
	}

	final boolean hasRootIndexViewField() {
		boolean hasRootIndexViewField = false;
		if (isDependentOnParentOrPrevious()) {
			DynFieldInfo parentOrPreviousField = getParentOrPreviousFieldInfo();
			if (parentOrPreviousField != null) {
				hasRootIndexViewField = parentOrPreviousField
						.hasRootIndexViewField();
			} else { // no parent or previous fields means that we are the root
				hasRootIndexViewField = isIndexViewField();
			}
		} else { // we are the root dependency field
			hasRootIndexViewField = isIndexViewField();
		}
		return hasRootIndexViewField;
	}

	/**
	 * Determines whether the fields is a index viewfield.
	 * <P/>
	 * 
	 * @return whether it is a index viewfield.
	 */
	private boolean isIndexViewField() {
		Index currentIndex = getSessDefReference().getCurrentIndex();
		if (currentIndex != null) {
			return currentIndex.isViewField(getName());
		}
		return false;
	}

	final boolean isIndexField() {
		Index currentIndex = getSessDefReference().getCurrentIndex();
		return currentIndex != null && getName() != null
				&& currentIndex.hasFieldByName(getName());
	}

	/**
	 * Determines whether an ancestor is a index viewfield.
	 * <P/>
	 * 
	 * @return whether we depend on an index viewfield.
	 */
	final boolean hasIndexViewFieldAsParent() {
		// Walks all ancestors; each step calls isIndexViewFieldOrDependsOnOne, so deep trees
		// repeat work.
		for (DynFieldInfo parent = getParentFieldInfo(); parent != null; parent = parent
				.getParentFieldInfo()) {
			if (parent.isIndexViewFieldOrDependsOnOne()) {
				return true;
			}
		}
		return false;
	}

	final boolean hasIndexFieldAsParent() {
		for (DynFieldInfo parent = getParentFieldInfo(); parent != null; parent = parent
				.getParentFieldInfo()) {
			if (parent.isIndexField()) {
				return true;
			}
		}
		return false;
	}

	final boolean hasIndexFieldAsPrevious() {
		// Only a previous field that this field depends on counts.
		if (hasPreviousField() && isDependentOnPrevious()) {
			DynFieldInfo previous = getPreviousFieldInfo();
			if (previous.isIndexField()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hides columns of view or index view fields outside detail and satellite
	 * sessions.
	 */
	final void addHiddenForColumnsInView(WFEdit a_wfEdit) {
		if (!inDetail() && !inSatellite()) {
			if (isViewFieldOrDependsOnOne()
					|| isIndexViewFieldOrDependsOnOne()) {
				a_wfEdit.setDisplayMode(WFEdit.DisplayMode.HIDDEN);
			}
		}
	}

	private FieldCollection getFieldCollection() {
		return getSessDefReference().getFirstFormInfo().getFieldCollection();
	}

	DynFieldInfo getParentOrPreviousFieldInfo() {
		DynFieldInfo result = null;
		if (hasParentField()) {
			result = getParentFieldInfo();
		} else if (hasPreviousField()) {
			result = getPreviousFieldInfo();
		}
		return result;
	}

	private void setLabelPosition(Node a_node) {
		String labelPosition = Util.getDataValueOf((Element) a_node,
				POSITION_TAG);
		// Only values with the position prefix are mapped; anything else defaults to BEFORE, so
		// the position is never null after reading unless the mapping returns null.
		if (labelPosition.startsWith(POSITION_PREFIX)) {
			m_labelPosition = (PositionType) PositionType.info
					.baanValue(labelPosition);
		} else // Default to before
			m_labelPosition = PositionType.BEFORE;
	}

	final PositionType getLabelPosition() {
		Contract
				.require(!Contract.isOff() && m_labelPosition == null ? getName()
						+ ": Label position undefined"
						: null);
		return m_labelPosition;
	}

	private void setFieldAlignment(Node a_node) {
		String fieldalignment = Util.getDataValueOf((Element) a_node,
				ALIGNMENT2_TAG);
		// ALIGNMENT2 takes precedence; ALIGNMENT is used only when ALIGNMENT2 lacks the prefix. An
		// unknown prefixed value gives NONE, and when neither has the prefix the alignment is left
		// unchanged.
		if (fieldalignment.startsWith(ALIGNMENT_PREFIX)) {
			FieldAlignmentType fieldAlignmentType = (FieldAlignmentType) FieldAlignmentType.info
					.baanValue(fieldalignment);
			getDomainInfo().setFieldAlignment(
					fieldAlignmentType != null ? fieldAlignmentType
							: FieldAlignmentType.NONE);
		} else {
			fieldalignment = Util.getDataValueOf((Element) a_node, ALIGNMENT_TAG);
			if (fieldalignment.startsWith(ALIGNMENT_PREFIX)) {
				FieldAlignmentType fieldAlignmentType = (FieldAlignmentType) FieldAlignmentType.info
						.baanValue(fieldalignment);
				getDomainInfo()
						.setFieldAlignment(
								fieldAlignmentType != null ? fieldAlignmentType
										: FieldAlignmentType.NONE);
			}
		}
	}

	final WFLabel addLabel(String a_label, IWFControlFactory a_wfControlFactory) {
		String label = a_label == null ? EMPTY_STRING : a_label;
		WFLabel wfLabel = a_wfControlFactory.creaddWFLabel(label);
		// Label-only fields bind the label to a data source so the label text can come from data.
		if (isLabelOnly()) {
			WFDataSource wfDataSource = new WFDataSource(getSourceId(), null);
			wfLabel.setWFDataSource(wfDataSource);
		}
		PositionType labelPosition = getLabelPosition();
		// BEFORE is the default position and is left unset on the label.
		if (!PositionType.BEFORE.equals(labelPosition)) {
			wfLabel.setLabelPosition(labelPosition.toString());
		}
		wfLabel.setParentDependency(getParentDependency());
		wfLabel.setChildFieldBehind(childFieldsBehind());
		wfLabel.setGroupId(String.valueOf(getGroupInfo().getId()));
		wfLabel.setShowAsLabel(actsAsLabel());
		return wfLabel;
	}

	final boolean isDashbordButton() {
		// Dashboard button: a field in a dashboard group with no label of its own and a field
		// command.
		if ((getGroupInfo().isDashboardGroup()) && !hasLabelSet()
				&& hasFieldCommand()) {
			return true;
		}
		return false;
	}

	final boolean isDashbordButtonWithoutDataSource() {
		return (getGroupInfo().isDashboardGroup())
				&& (ControlType.CHECKBOX != getControlType())
				&& !hasLabelSet() && hasFieldCommand();
	}

	int getParentDependency() {
		if (isDependentOnParent()) {
			FieldInfo fieldInfo = getParentFieldInfo();
			if (fieldInfo != null) {
				// Returns the parent's serial number, or 0 when not dependent or the parent is not
				// found.
				return fieldInfo.getSerialNumber();
			}
		}
		return 0;
	}
	WFVisibleControl getDependsOn() {
		if (isDependentOnParent()) {
			DynFieldInfo fieldInfo = this.getParentFieldInfo();
			if (fieldInfo != null) {
				// Gives null if the parent has not been built yet, since only addEdit and
				// addColumn register controls.
				return WFMap.getInstance().get(fieldInfo);
			}
		}
		return null;
	}

	final DynFieldInfo getSuperDependentOnParent() {
		if (this.isDependentOnParent()) {
			DynFieldInfo parentField = getParentFieldInfo();
			if (parentField != null) {
				// Climbs while each field depends on its parent and returns the topmost parent in
				// that chain.
				DynFieldInfo superParent = parentField
						.getSuperDependentOnParent();
				if (superParent == null)
					return parentField;
				else
					return superParent;
			}
		}
		return null;
	}

	final DynFieldInfo getDependentNextFieldInfo() {
		if (this.hasNextField()) {
			DynFieldInfo nextFieldInfo = getNextFieldInfo();
			// Returns the next field only when it depends on its parent, otherwise null.
			if (nextFieldInfo.isDependentOnParent())
				return nextFieldInfo;
		}
		return null;
	}
}
