/*
 * Reads one group of an ERP form from its XML node and turns it into a WebtopForm group that holds
 * the group's fields and nested subgroups. initialize must run first: it stores the session
 * definition and parses the node, and most later lookups go through that session definition.
 * Groups refer to each other only by integer ids for parent, first child, next and previous, and
 * those ids are resolved through the session's group collection. buildGroup walks the tree
 * recursively through first-child and next-sibling links, and a BuildPath says which links to
 * follow. The field lists, first field, checkbox and field tree are computed lazily and then
 * cached.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.BuildArea;
import com.calravio.erp.server.formgen.baanerp.type.Representation;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.BinaryTree;
import com.calravio.webtop.server.util.MultiwayTree;
import com.calravio.webtop.server.webtopform.IWFContainerFactory;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFGroup;
import com.calravio.webtop.server.webtopform.type.WFAlignment;
import com.calravio.webtop.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds the information of one group of an ERP form and builds the
 * corresponding WebtopForm group with its fields and subgroups.
 *
 * See readOneGroupInfo on how it extracts the data.
 */
class GroupInfo extends InfoObject implements IRepresentationSet
{
    /**
     * Context strings passed to Util.readLabelWithContext, so the same GROUP_HEADER tag yields two
     * different labels: the tab header and the frame header.
     */
    private static final String		TAB_DESCRIPTION_CONTEXT   = "tab description";                         //$NON-NLS-1$
    private static final String		FRAME_DESCRIPTION_CONTEXT = "frame description";                        //$NON-NLS-1$

    // ERP XML tag values
    private static final String		GROUP_ID_TAG              = "GROUP_ID";                                 //$NON-NLS-1$
    private static final String		VIRTUAL_GROUP_TAG         = "VIRTUAL_GROUP";                            //$NON-NLS-1$
    private static final String		PARENT_GROUP_TAG          = "PARENT_GROUP";                             //$NON-NLS-1$
    private static final String		FIRST_CHILD_GROUP_TAG     = "FIRST_CHILD_GROUP";                        //$NON-NLS-1$
    private static final String		NEXT_GROUP_TAG            = "NEXT_GROUP";                               //$NON-NLS-1$
    private static final String		PREVIOUS_GROUP_TAG        = "PREVIOUS_GROUP";                           //$NON-NLS-1$
    private static final String		REPEATING_TAG             = "REPEATING";                                //$NON-NLS-1$

    private static final String		ID_ATTR                   = "ID";                                       //$NON-NLS-1$
    
    /**
     * Compared with the ID attribute of DETAILS_SESSION and OVERVIEW_SESSION to decide which
     * representations this group joins.
     */
    private static final String		TRUE_VALUE                = "1";                                        //$NON-NLS-1$
    
    private static final String		DETAILS_SESSION_TAG       = "DETAILS_SESSION";                          //$NON-NLS-1$
    private static final String		OVERVIEW_SESSION_TAG      = "OVERVIEW_SESSION";                         //$NON-NLS-1$

    private static final String		SHOW_GROUP_BOX_TAG        = "SHOW_GROUP_BOX";                           //$NON-NLS-1$

    private static final String		SUBGROUPS_NEXT_TO_EACH_OTHER_TAG = "SUBGROUPS_NEXT_TO_EACH_OTHER";                      //$NON-NLS-1$

    private static final String		NEXT_TO_OTHER_GROUP_TAG   = "NEXT_TO_OTHER_GROUP";                      //$NON-NLS-1$

    private static final String		FIRST_FIELD_TAG           = "FIRST_FIELD";                              //$NON-NLS-1$

    private static final String		GROUP_ALIGNMENT_TAG       = "GROUP_ALIGNMENT";                          //$NON-NLS-1$
    private static final String		CHECKBOXES_ONLY_TAG       = "CHECKBOXES_ONLY";                          //$NON-NLS-1$

    private static final String		FUTURE_USE_1_TAG          = "FUTURE_USE_1";                             //$NON-NLS-1$

    private static final String		SUBGROUP_ON_NEW_PAGE_TAG  = "SUBGROUP_ON_NEW_PAGE";                     //$NON-NLS-1$

    private static final String		GROUP_HEADER_TAG          = "GROUP_HEADER";                             //$NON-NLS-1$

    /**
     * Id of the top group, the one that isRootGroup tests for. The root never gets its own
     * WFGroup, and it is never treated as repeating.
     */
    private static final int		ROOTGROUP_ID              = 1;

    private int                     m_id;
    private boolean         m_virtualGroup;

    /**
     * Links to related groups by id; 0 means no such group, as hasChildGroup, hasNextGroup and
     * hasPreviousGroup test.
     */
    private int                     m_parent;
    private int                     m_child                   = 0;
    private int                     m_next;
    private int                     m_previous;

    private String                  m_header;
    private String                  m_frameHeader;
    private String                  m_tabHeader;

    /**
     * Cache for getFirstFieldInfo. It stays null until a field whose sequence mode equals
     * m_firstField is found.
     */
    private DynFieldInfo            m_firstFieldInfo;
    /**
     * Sequence mode of the group's first field, or 0 when the group has no fields of its own.
     */
    private int                     m_firstField;

    private RepresentationSet m_representationSet      = new RepresentationSet();

    private boolean         m_isRepeating;
    private boolean         m_showBox;
    private int                     m_subGroupsPerTab;
    private boolean         m_nextToOther;

    /**
     * Set only for the root group. For form versions below 8, the overview flag is copied from
     * this detail flag.
     */
    private boolean         m_subGroupsOnNewTabDetail = false;

    private WFAlignment		m_alignment;

    /**
     * Bit 0x01 of FUTURE_USE_1. It only asks for a groupbox checkbox; getCheckboxOnGroupbox adds
     * further conditions.
     */
    private boolean         m_hasCheckboxOnGroupbox   = false;

    /**
     * Three states: null means not yet computed, an empty list means there is no checkbox, and a
     * single entry is the checkbox field.
     */
    private List<DynFieldInfo>      m_checkboxOnGroupbox;

    private boolean         m_subGroupsOnNewTabOverview = false;

    private List<DynFieldInfo>      m_allFieldsInGroup;
    private boolean         m_dashboardGroup;

    /**
     * Tree built by DynFieldInfoTreeCompiler from the group's first field. It stays null when the
     * group has no first field.
     */
    private BinaryTree              m_fieldInfoTree;

    /**
     * Container factory from the latest buildGroup call. Siblings are built into this same
     * container.
     */
    private IWFContainerFactory     m_wfContainerFactory;
    /**
     * Container that receives this group's fields and child groups: the factory itself for the
     * root, otherwise a WFGroup created in that factory. It is reset whenever the factory changes,
     * so each new form gets its own group.
     */
    private IWFContainerFactory     m_associatedWFGroup;

    private static Logger m_logger = Logger.getLogger(GroupInfo.class);


    /**
     * The session definition must be set before parsing, because readOneGroupInfo reads the rich
     * view flag, the form version and the form's fields through it.
     */
    final void initialize(final SessionDefinition a_sessDef, final Node a_inDoc)
    {
        setSessDefReference(a_sessDef);

        readOneGroupInfo(a_inDoc);
    }
    /**
     * Reads one GroupInfo object from the input Node
     *
     * @param a_node
     */
    private void readOneGroupInfo(final Node a_node)
    {
        Element le_groupElement = (Element) a_node;

        // The message is passed only when contracts are on and the node is not an Element with
        // content, so a null node is reported as a missing FORM_GROUPS tag.
        Contract.require (!Contract.isOff() && le_groupElement == null ? "FORM_GROUPS tag required" : null); //$NON-NLS-1$

        // Integer.parseInt throws NumberFormatException on a non-numeric value. Only FUTURE_USE_1
        // below catches that error and falls back to 0.
        m_id = Integer.parseInt(Util.getDataValueOf(le_groupElement, GROUP_ID_TAG));
        m_virtualGroup = Util.getERPEngineBoolean(le_groupElement, VIRTUAL_GROUP_TAG);
        m_parent = Integer.parseInt(Util.getDataValueOf(le_groupElement, PARENT_GROUP_TAG));
        m_child = Integer.parseInt(Util.getDataValueOf(le_groupElement, FIRST_CHILD_GROUP_TAG));
        m_next = Integer.parseInt(Util.getDataValueOf(le_groupElement, NEXT_GROUP_TAG));
        m_previous = Integer.parseInt(Util.getDataValueOf(le_groupElement, PREVIOUS_GROUP_TAG));
        setGroupHeader(le_groupElement);
        setFrameHeader(a_node);
        setTabHeader(a_node);
        m_isRepeating = Util.getERPEngineBoolean(le_groupElement, REPEATING_TAG);
        if (TRUE_VALUE.equals(Util.getAttrValueOf((Element) a_node, DETAILS_SESSION_TAG, ID_ATTR)))
        {
            addRepresentation(Representation.DETAIL);
        }
        // Membership in the overview session makes the group part of both the overview and the
        // zoom representation.
        if (TRUE_VALUE.equals(Util.getAttrValueOf((Element) a_node, OVERVIEW_SESSION_TAG, ID_ATTR)))
        {
            addRepresentation(Representation.OVERVIEW);
            addRepresentation(Representation.ZOOM);
        }
        m_showBox = Util.getERPEngineBoolean(le_groupElement, SHOW_GROUP_BOX_TAG);
        m_subGroupsPerTab = Integer.parseInt(Util.getDataValueOf(le_groupElement, SUBGROUPS_NEXT_TO_EACH_OTHER_TAG));
        m_nextToOther = Util.getERPEngineBoolean(le_groupElement, NEXT_TO_OTHER_GROUP_TAG);
        m_firstField = Integer.parseInt(Util.getDataValueOf(le_groupElement, FIRST_FIELD_TAG));
        // Mapping, for example: 0 or a negative value gives FIRST_ALIGNED, 1 gives ALL_ALIGNED,
        // and 2 gives NONE_ALIGNED. A checkboxes-only group always gives NONE_ALIGNED, whatever
        // its alignment value.
        final int li_alignment = Integer.parseInt(Util.getDataValueOf(le_groupElement, GROUP_ALIGNMENT_TAG));
        final boolean lb_checkBoxesOnly = Util.getERPEngineBoolean(le_groupElement, CHECKBOXES_ONLY_TAG);
        // A virtual subgroup of the root group is assumed never to align
        if((m_parent == ROOTGROUP_ID && m_virtualGroup) || li_alignment > 1 || lb_checkBoxesOnly)
        {
            m_alignment = WFAlignment.NONE_ALIGNED;
        }
        else
        {
            if (li_alignment <= 0)
            {
                m_alignment = WFAlignment.FIRST_ALIGNED;
            }
            else if (li_alignment == 1)
            {
                m_alignment = WFAlignment.ALL_ALIGNED;
            }
        }
        // FUTURE_USE_1 is a bit set. 0x01 means checkbox on groupbox, 0x02 means rich view, 0x04
        // means subgroups on new tab in the overview, and 0x08 means dashboard group. A missing or
        // non-numeric value counts as 0, so every flag is off.
        int li_futureUse1;
        try
        {
            li_futureUse1 = Integer.parseInt(Util.getDataValueOf(le_groupElement, FUTURE_USE_1_TAG));
        }
        catch (final NumberFormatException e)
        {
            li_futureUse1 = 0;
        }
        m_hasCheckboxOnGroupbox = (li_futureUse1 & 0x01) == 0x01;

        m_dashboardGroup = (li_futureUse1 & 0x08) == 0x08;

        // Only the root group carries the form-wide flags. Rich view is only ever switched on
        // here, never off; for example, a value of 6 has 0x02 and 0x04 set, so it turns on both
        // rich view and new-tab subgroups in the overview.
        if (isRootGroup())
        {
            final boolean lb_flagRichView = (li_futureUse1 & 0x02) == 0x02;
            if (lb_flagRichView)
            {
                getSessDefReference().setRichView(lb_flagRichView);
            }
            m_subGroupsOnNewTabDetail = Util.getERPEngineBoolean(le_groupElement, SUBGROUP_ON_NEW_PAGE_TAG);
            m_subGroupsOnNewTabOverview = (li_futureUse1 & 0x04) == 0x04;
            
            // With form versions below 8 the subgroups on new tab setting
            // is made the same for both details and overview
            try 
            {
                // The version comes from the first form of the session. For example, version "7"
                // makes the overview flag equal to the SUBGROUP_ON_NEW_PAGE value.
                final String ls_version = getSessDefReference().getFirstFormInfo().getVersion();                
                final int li_version = Integer.parseInt(ls_version);
                if (li_version < 8) {
                    m_subGroupsOnNewTabOverview = m_subGroupsOnNewTabDetail;
                }                
            } 
            catch (NumberFormatException ex) 
            {
                Contract.unreachable("Unable to obtain form version number (from within GroupInfo)"); //$NON-NLS-1$
            }                       
        }

        // m_fieldInfoTree is still null at this point, so this call builds the tree. It needs the
        // session's field list, which is why it comes last.
        m_fieldInfoTree = getFieldInfoTree();
    }
    /**
     * Extracts the group header from the supplied element
     * @param a_groupElement
     */
    private void setGroupHeader(final Element a_groupElement)
    {
        m_header = Util.getAttrValueOf(a_groupElement, GROUP_HEADER_TAG, ID_ATTR);
    }
    /**
     * Extracts the tab header - of the group - from the supplied element
     * @param a_node
     */
    private void setTabHeader(final Node a_node)
    {
    	// Percent signs in the label are processed before the header is stored. An empty result
    	// later reads as null through getTabHeader.
    	m_tabHeader = Util.processPercentSign(Util.readLabelWithContext(a_node,  GROUP_HEADER_TAG, TAB_DESCRIPTION_CONTEXT));
    }
    /**
     * Extracts the frame header - of the group - from the supplied element
     * @param a_node
     */
    private void setFrameHeader(final Node a_node)
    {
    	m_frameHeader = Util.processPercentSign(Util.readLabelWithContext(a_node,  GROUP_HEADER_TAG, FRAME_DESCRIPTION_CONTEXT));
    }
    /**
     * Builds the group and all nested members, append to supplied WebtopForm object
     *
     * @param a_wfContainerFactory
     * @param a_buildAreaSet
     *
     * @throws FormParseException
     */
    final void buildGroup(final IWFContainerFactory a_wfContainerFactory,
        final BuildAreaSet a_buildAreaSet,
        final BuildPath a_buildPath)
        throws FormParseException
    {
        // A different factory means a new target form. Dropping the cached group makes the code
        // below create a fresh WFGroup in the new factory instead of reusing one that belongs to
        // the old form.
        if (!a_wfContainerFactory.equals(m_wfContainerFactory))
        {
            m_wfContainerFactory = a_wfContainerFactory;
            m_associatedWFGroup = null;
        }

        final boolean lb_viewArea = a_buildAreaSet.hasBuildArea(BuildArea.VIEW);
        final boolean lb_indexViewArea = a_buildAreaSet.hasBuildArea(BuildArea.INDEXVIEW);

        // Content is built only when this group has matching members and both it and its direct
        // parent match the representation. Sibling traversal further down still runs even when
        // this check fails.
        if (matchesRepresentationAllMembersAndParent()) // build only when one of its members should be built
        {
            // The root group adds its fields straight into the supplied factory, so the factory
            // must also implement IWFControlFactory for the cast below.
            if (isRootGroup())
            {
                Contract.require (
                    !Contract.isOff()
                    && !(m_wfContainerFactory instanceof IWFControlFactory)
                    ? "An object that implements IWFControlFactory must be passed" : null); //$NON-NLS-1$
                if (m_associatedWFGroup == null)
                {
                    m_associatedWFGroup = m_wfContainerFactory;
                }
                buildFields((IWFControlFactory) m_associatedWFGroup, a_buildAreaSet);
            }
            else
            {
                if (m_associatedWFGroup == null)
                {
                    m_associatedWFGroup = addNewWFGroup();
                }
                final WFGroup le_wfGroup = (WFGroup) m_associatedWFGroup;
                // for indexview/viewfields all the groups have a frameheader, but now we have some flags and attributes
                // we can set the ones that are really needed.
                if ((!(lb_viewArea || lb_indexViewArea)) || (hasRichView()))
                {
                    // In view or index-view build areas, the box and frame label are set only
                    // under rich view. In every other area they are always set.
                    le_wfGroup.setBox(getWFBox());
                    le_wfGroup.setLabel(getFrameHeader());
                }
                buildFields(le_wfGroup, a_buildAreaSet);

                // For a boxed group in the detail view, or in a rich-view overview that is
                // building both view and index-view areas, the label is set again. The groupbox
                // checkbox's label wins over the frame header.
                if (hasBox() &&
                    (   inDetail()
                          || (
                               // for the viewfields there the ones that needs this border around the dynamic index fields
                              inOverview()
                              && hasRichView()
                              && lb_viewArea
                              && lb_indexViewArea)))
                {
                    // The checkbox field is bound to the group box itself. buildFields skips it,
                    // so it is not built a second time as an ordinary field.
                    if (hasCheckboxOnGroupbox())
                    {
                        final DynFieldInfo le_fieldInfo = getCheckboxOnGroupbox();
                        le_wfGroup.setCheckBoxField(le_fieldInfo.getWFDataSource());
                        le_wfGroup.setLabel(le_fieldInfo.getDetailLabel());
                    }
                    else
                    {
                        le_wfGroup.setLabel(getFrameHeader());
                    }
                }
            }

            // Children are built into m_associatedWFGroup, so they nest inside this group's
            // WebtopForm container.
            if (a_buildPath.contains(BuildPath.BuildType.FIRSTCHILD))
            {
                if (hasChildGroup())
                {
                    GroupInfo le_childGroup = getChildGroupInfo();
                    
                    // If adding a child group to a non-repeating group, then skip over any repeating child 
                    if (!a_buildPath.contains(BuildPath.BuildType.REPEATING) && le_childGroup.isRepeating()) 
                    {
                    	// Only one step is skipped here. Repeating groups further along the chain
                    	// are still reached through sibling traversal, which always carries
                    	// REPEATING.
                    	le_childGroup = le_childGroup.getNextGroupInfo();
                    }
                    if (le_childGroup != null)
                    {
	                    // The first child builds its own children and its siblings. It gets
	                    // REPEATING only when this call had it, so a repeating child is added only
	                    // by a repeating caller.
	                    final BuildPath le_buildPath =
	                        new BuildPath(new BuildPath.BuildType[] { BuildPath.BuildType.FIRSTCHILD, BuildPath.BuildType.SIBLING });
	                    if (a_buildPath.contains(BuildPath.BuildType.REPEATING))
	                    {
	                    	// child group is repeating. if we have been called from a repeating group, add it here
	                    	// otherwise, keep the adding repeating member to the case of siblings
	                        le_buildPath.add(BuildPath.BuildType.REPEATING);
	                    }
	                    le_childGroup.buildGroup(m_associatedWFGroup, a_buildAreaSet, le_buildPath);
                    }
                }
            }
        }

        if (a_buildPath.contains(BuildPath.BuildType.SIBLING))
        {
            if (hasNextGroup())
            {
                // Siblings always carry REPEATING, and they carry FIRSTCHILD only when this call
                // had it. This lets a call restricted to siblings avoid descending into subgroups.
                final BuildPath le_buildPath =
                    new BuildPath(new BuildPath.BuildType[] { BuildPath.BuildType.SIBLING, BuildPath.BuildType.REPEATING });
                if (a_buildPath.contains(BuildPath.BuildType.FIRSTCHILD))
                {
                    le_buildPath.add(BuildPath.BuildType.FIRSTCHILD);
                }
                final GroupInfo le_nextGroup = getNextGroupInfo();

                if (le_nextGroup != null) 
                {
                	// A sibling goes into this group's own container factory, not into this
                	// group's WFGroup, so it ends up at the same nesting level.
                	le_nextGroup.buildGroup(m_wfContainerFactory, a_buildAreaSet, le_buildPath);
                }
            }
        }
    }

    private WFGroup addNewWFGroup()
    {
        // The group id is passed as a string. The factory places the new group and applies
        // alignment, subgroups per tab and next-to-other layout.
        final WFGroup le_wfGroup = m_wfContainerFactory.creaddWFGroup(getWFAlignment(), getSubGroupsPerTab(), getWFNextToOther(), String.valueOf(getId()));

        // Every new group starts without a box. buildGroup sets the real box only in the build
        // areas where it is needed.
        le_wfGroup.setBox(WFGroup.Box.NOBOX);

        le_wfGroup.setDashboardGroup(isDashboardGroup());

        le_wfGroup.setGroupAlignment(getWFAlignment());

        // For repeating groups, the parent's id is recorded on the WebtopForm group.
        if (this.isRepeating())
        {
            le_wfGroup.setParentId(String.valueOf(this.getParentGroup()));
        }

        return le_wfGroup;
    }

    /**
     * Builds the WebtopForm version of the ERP fields in this group and hands
     * the result to the supplied IWFControlFactory object
     *
     * @param a_wfControlFactory
     * @param a_buildAreaSet
     *
     * @throws FormParseException
     */
    final void buildFields(final IWFControlFactory a_wfControlFactory, final BuildAreaSet a_buildAreaSet)
        throws FormParseException
    {
        // Stops unless this group and every ancestor match the current representation.
        if (!matchesRepresentationRecursive())
        {
            return;
        }

        if (hasFields())
        {
            final boolean lb_indexViewArea = a_buildAreaSet.hasBuildArea(BuildArea.INDEXVIEW);
            final boolean lb_indexGridArea = a_buildAreaSet.hasBuildArea(BuildArea.INDEXGRID);
            // Do not send a hashtable/set to a function before read all the value from it, because
            // it is hard to know how the value in the collection is modified

            BuildAreaSet le_buildAreaSet = a_buildAreaSet;
            // Index fields are built separately only in a rich-view overview or zoom that has
            // dynamic index switching and is building an index area.
            if (    hasRichView()
                    && hasDynamicIndexSwitching()
                    && (inOverview()
                            || inZoom())
                            && (    lb_indexViewArea
                                    || lb_indexGridArea))
            {

                // Exactly one of INDEXGRID and INDEXVIEW may be requested. Asking for both, or for
                // neither, produces the message.
                Contract.require (!Contract.isOff() && !(lb_indexGridArea ^ lb_indexViewArea)
                    ? "Impossible to build indexfields for view and grid simultaneously" : null); //$NON-NLS-1$
                // The copy has the index area removed, so the ordinary field tree built below does
                // not cover that area again. The caller's set is left unchanged.
                le_buildAreaSet = new BuildAreaSet(a_buildAreaSet);
                List<DynFieldInfo> lt_indexfields = null;
                BuildArea le_buildArea = null;
                if (lb_indexViewArea)
                {
                    le_buildArea = le_buildAreaSet.removeFieldArea(BuildArea.INDEXVIEW);
                    lt_indexfields = getViewFieldsInCurrentIndex();
                }
                if (lb_indexGridArea)
                {
                    le_buildArea = le_buildAreaSet.removeFieldArea(BuildArea.INDEXGRID);
                    lt_indexfields = getFieldsInCurrentIndex();
                }
                // getFieldsFromIndexFields returns null when none of the current index's fields
                // belong to this group, so the index builder runs only when at least one does. It
                // receives all of this group's fields, not just the matching ones.
                if (lt_indexfields != null
                        && le_buildArea != null)
                {
                    final IIndexFieldBuilder le_indexFieldBuilder =
                        getSessDefReference().getCurrentIndex().getIndexFieldBuilder();
                    le_indexFieldBuilder.build(a_wfControlFactory, le_buildArea, getAllFieldsInGroup());
                }

            }

            // The field tree starts at the first field and follows its child and next links in
            // DynFieldInfo.buildFieldTree.
            if (hasFirstField())
            {
                DynFieldInfo le_fieldInfo = getFirstFieldInfo();
                // Checkboxes on groupbox are processed separately
                if (le_fieldInfo != null && isCheckboxOnGroupbox(le_fieldInfo))
                {
                    le_fieldInfo = le_fieldInfo.getNextFieldInfo();
                }
                if (le_fieldInfo != null)
                {
                    le_fieldInfo.buildFieldTree(a_wfControlFactory, le_buildAreaSet);
                }
            }
        }
    }

    private boolean isCheckboxOnGroupbox(final DynFieldInfo a_fieldInfo)
    {
        // True only for the field chosen as the groupbox checkbox. With no such checkbox, the
        // comparison is against null.
        return a_fieldInfo.equals(getCheckboxOnGroupbox());
    }

    private boolean someChildFieldMatchesBuildMode()
    {
        // Depth-first search over the field tree that starts at the first field. It returns true
        // as soon as any field matches the current representation.
        final DynFieldInfo le_firstField = getFirstFieldInfo();
        if (le_firstField != null)
        {
            if (le_firstField.matchesRepresentation())
            {
                return true;
            }
            return someChildFieldMatchesBuildMode(le_firstField);
        }
        return false;
    }

    private boolean someChildFieldMatchesBuildMode(final DynFieldInfo a_fieldInfo)
    {
        // Each field is checked first, then its subtree through the child link, then the rest of
        // its level through the next link.
        if (a_fieldInfo.matchesRepresentation())
        {
            return true;
        }
        if (a_fieldInfo.hasChildField())
        {
            if (someChildFieldMatchesBuildMode(a_fieldInfo.getChildFieldInfo()))
            {
                return true;
            }
        }
        if (a_fieldInfo.hasNextField())
        {
            if (someChildFieldMatchesBuildMode(a_fieldInfo.getNextFieldInfo()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the id and tree links directly, without parsing XML. Lists that were already cached,
     * such as getAllFieldsInGroup, are not rebuilt after the id changes.
     */
    final void setInfo(final int an_id, final String a_header, final int a_child, final int a_next, final int a_parent)
    {
        m_id = an_id;
        m_header = a_header;
        m_child = a_child;
        m_next = a_next;
        m_parent = a_parent;
    }

    final int getId()
    {
        return m_id;
    }

    final boolean hasId(final int an_id)
    {
        return m_id == an_id;
    }

    final boolean isRootGroup()
    {
        return m_id == ROOTGROUP_ID;
    }

    final boolean isVirtual()
    {
        return m_virtualGroup;
    }

    final boolean hasChildGroup()
    {
        return m_child != 0;
    }

    final boolean hasNextGroup()
    {
        return m_next != 0;
    }

    final boolean hasPreviousGroup()
    {
        return m_previous != 0;
    }

    final int getChildGroup()
    {
        return m_child;
    }

    final void setChildGroup(final int a_child)
    {
        m_child = a_child;
    }

    final GroupInfo getChildGroupInfo()
    {
        return getGroupInfoForID(getChildGroup());
    }

    final void setNextGroup(final int a_id)
    {
        m_next = a_id;
    }

    final int getNextGroup()
    {
        return m_next;
    }

    final GroupInfo getNextGroupInfo()
    {
        return getGroupInfoForID(getNextGroup());
    }

    final void setPreviousGroup(final int a_id)
    {
        m_previous = a_id;
    }

    final int getPreviousGroup()
    {
        return m_previous;
    }

    final GroupInfo getPreviousGroupInfo()
    {
        return getGroupInfoForID(getPreviousGroup());
    }

    private GroupInfo getGroupInfoForID(final int a_id)
    {
        // Returns whatever the group collection holds for that id. The null checks elsewhere treat
        // a missing group as the end of a chain.
        return getSessDefReference().getGroupCollection().getGroupInfo(a_id);
    }

    final int getParentGroup()
    {
        return m_parent;
    }

    final GroupInfo getParentGroupInfo()
    {
        return getGroupInfoForID(m_parent);
    }

    final String getHeader()
    {
        if (StringUtil.isEmpty(m_header))
        {
            return null;
        }
        return m_header;
    }

    final void setIsRepeating(final boolean a_isRepeating)
    {
        m_isRepeating = a_isRepeating;
    }

    final boolean isRepeating()
    {
        // The root group is never repeating. A virtual group that is not repeating itself inherits
        // from its parent, unless that parent is the root. For example, a virtual group under a
        // repeating group 3 is repeating, but the same group directly under group 1 is not.
        boolean lb_isRepeating = m_isRepeating && m_id != ROOTGROUP_ID;
        if (!lb_isRepeating && isVirtual())
        {
            final GroupInfo le_parentGroup = getParentGroupInfo();
            if (le_parentGroup != null
                    && le_parentGroup.getId() != ROOTGROUP_ID)
            {
                lb_isRepeating = le_parentGroup.isRepeating();
            }
        }
        return lb_isRepeating;
    }

    final void setShowBox(final boolean a_ShowBox)
    {
        m_showBox = a_ShowBox;
    }

    final WFGroup.Box getWFBox()
    {
        if (hasBox())
        {
            return WFGroup.Box.SHOWBOX;
        }

        return WFGroup.Box.NOBOX;
    }

    final boolean hasBox()
    {
        // A box is drawn only when no ancestor also asks for one, so boxes never nest. Ancestors
        // are checked by their raw m_showBox flag all the way up to the top.
        return m_showBox && !hasParentBox();
    }

    private boolean hasParentBox()
    {
        final GroupInfo le_parentGroup = getParentGroupInfo();
        if (le_parentGroup != null)
        {
            if (le_parentGroup.m_showBox)
            {
                return true;
            }
            return le_parentGroup.hasParentBox();
        }
        return false;
    }

    final int getSubGroupsPerTab()
    {
        return m_subGroupsPerTab;
    }

    final void setFirstField(final int a_FirstField)
    {
        m_firstField = a_FirstField;
    }

    private boolean hasFirstField()
    {
        return m_firstField != 0;
    }

    final int getFirstField()
    {
        return m_firstField;
    }

    final boolean isFirstField(final FieldInfo a_fieldInfo)
    {
        // Fields are matched by sequence mode, not by position in the list.
        return a_fieldInfo.getSequenceMode() == m_firstField;
    }

    final DynFieldInfo getFirstFieldInfo()
    {
        // The search runs only while nothing is cached, so a first-field id with no matching field
        // is searched for again on every call.
        if (hasFirstField() && m_firstFieldInfo == null)
        {
            for (final DynFieldInfo le_fieldInfo : getAllFieldsInGroup())
            {
                if (isFirstField(le_fieldInfo))
                {
                    m_firstFieldInfo = le_fieldInfo;
                    break;
                }
            }
        }
        return m_firstFieldInfo;
    }

    final List<DynFieldInfo> getAllFieldsInGroup()
    {
        // Computed once from the fields of the session's first form, keeping those whose group
        // equals this id, in form order. An empty list means the group has no fields.
        if (m_allFieldsInGroup == null)
        {
            m_allFieldsInGroup = new ArrayList<DynFieldInfo>();
            final List<? extends FieldInfo> lt_allFieldsOnForm = getSessDefReference().getFieldInfoOnFirstForm();
            for (final FieldInfo le_fieldInfo : lt_allFieldsOnForm)
            {
                if (((DynFieldInfo) le_fieldInfo).getGroup() == getId())
                {
                    m_allFieldsInGroup.add((DynFieldInfo) le_fieldInfo);
                }
            }
        }
        return m_allFieldsInGroup;
    }

    private List<DynFieldInfo> getViewFieldsInCurrentIndex()
    {
        final Index le_index = getSessDefReference().getCurrentIndex();
        final List<Index.IndexFieldInfo> lt_indexViewIndexFields = le_index.getIndexViewFields();
        return getFieldsFromIndexFields(lt_indexViewIndexFields);
    }

    List<DynFieldInfo> getFieldsInCurrentIndex()
    {
        final Index le_index = getSessDefReference().getCurrentIndex();
        final List<Index.IndexFieldInfo> lt_indexGridIndexFields = le_index.getFields();
        return getFieldsFromIndexFields(lt_indexGridIndexFields);
    }

    private List<DynFieldInfo> getFieldsFromIndexFields(final List<Index.IndexFieldInfo> a_indexGridFields)
    {
        // Returns null rather than an empty list when no index field is in this group. The result
        // follows the index order, and a name listed twice is added twice.
        List<DynFieldInfo> lt_result = null;
        if (a_indexGridFields != null)
        {
            for (final Index.IndexFieldInfo le_indexGridField : a_indexGridFields)
            {
                if (hasFieldWithName(le_indexGridField.getName()))
                {
                    if (lt_result == null)
                    {
                        lt_result = new ArrayList<DynFieldInfo>(a_indexGridFields.size());
                    }
                    lt_result.add(getFieldWithName(le_indexGridField.getName()));
                }
            }
        }
        return lt_result;
    }

    private DynFieldInfo getFieldWithName(final String a_name)
    {
        // Linear scan that returns the first field with that name.
        for (final DynFieldInfo le_field : getAllFieldsInGroup())
        {
            if (le_field.getName().equals(a_name))
            {
                return le_field;
            }
        }
        return null;
    }

    private boolean hasFieldWithName(final String a_name)
    {
        return getFieldWithName(a_name) != null;
    }

    final boolean hasViewFields()
    {
        // True if any field of the group is a view field or depends on one.
        for (final DynFieldInfo le_field : getAllFieldsInGroup())
        {
            if (le_field.isViewFieldOrDependsOnOne())
            {
                return true;
            }
        }
        return false;
    }

    final WFAlignment getWFAlignment()
    {
        return m_alignment;
    }

    final boolean subGroupsOnNewTabDetail()
    {
        return m_subGroupsOnNewTabDetail;
    }

    final boolean subGroupsOnNewTabOverview()
    {
        return m_subGroupsOnNewTabOverview;
    }

    final String getFrameHeader()
    {
        if (StringUtil.isEmpty(m_frameHeader))
        {
            return null;
        }
        return m_frameHeader;
    }

    final String getTabHeader()
    {
        if (StringUtil.isEmpty(m_tabHeader))
        {
            return null;
        }
        return m_tabHeader;
    }

    final DynFieldInfo getCheckboxOnGroupbox()
    {
        DynFieldInfo checkbox = null;

        // Computed only on the first call. The checkbox must be the group's first field, be a
        // checkbox, have bit 0x01 set, and the group must have a visible box. Later calls read the
        // cached list.
        if (m_checkboxOnGroupbox == null)
        {
            m_checkboxOnGroupbox = Collections.emptyList();
            if (hasFirstField())
            {
                m_checkboxOnGroupbox = new ArrayList<DynFieldInfo>(1);
                final DynFieldInfo firstField = getFirstFieldInfo();
                if (     m_hasCheckboxOnGroupbox
                		&& hasBox()
                        && firstField.isCheckbox() 
                  )
                {
                    m_checkboxOnGroupbox.add(firstField);
                    checkbox = firstField;
                }
            }
        }
        else if (!m_checkboxOnGroupbox.isEmpty())
        {
            // The cached list holds at most one element, the checkbox chosen on the first call.
            checkbox = m_checkboxOnGroupbox.get(0);
        }

        return checkbox;
    }

    final boolean hasCheckboxOnGroupbox()
    {
        return getCheckboxOnGroupbox() != null;
    }

    @Override
	public final void addRepresentation(final Representation a_representation)
    {
        m_representationSet.addRepresentation(a_representation);
    }

    @Override
	public final void removeRepresentation(final Representation a_representation)
    {
        m_representationSet.removeRepresentation(a_representation);
    }

    @Override
	public final boolean hasRepresentation(final Representation a_representation)
    {
        return m_representationSet.hasRepresentation(a_representation);
    }

    final boolean isNextToOther()
    {
        return m_nextToOther;
    }


    final WFGroup.Layout getWFNextToOther()
    {
        if (isNextToOther())
        {
            return WFGroup.Layout.NEXT_TO_OTHER;
        }
        else
            return WFGroup.Layout.NOT_NEXT_TO_OTHER;
    }

    private boolean hasFields()
    {
        return !getAllFieldsInGroup().isEmpty();
    }

    final boolean isDashboardGroup()
    {
        return m_dashboardGroup;
    }

    final boolean matchesRepresentationRecursive()
    {
        // Walks up through parent ids. The chain ends with true when the parent lookup returns
        // null, and fails at the first group that does not match.
        if (matchesRepresentation())
        {
            final GroupInfo le_parentGroup = getParentGroupInfo();
            if (le_parentGroup != null)
            {
                return le_parentGroup.matchesRepresentationRecursive();
            }
            else
            {
                return true;
            }
        }
        return false;
    }

    BinaryTree getFieldInfoTree()
    {
        // When the group has no first field, the tree stays null and the compiler is created again
        // on each call.
        if (m_fieldInfoTree == null)
        {
            final List<? extends FieldInfo> lt_allFieldsOnForm = getSessDefReference().getFieldInfoOnFirstForm();
            final DynFieldInfoTreeCompiler treeBuilder = new DynFieldInfoTreeCompiler(lt_allFieldsOnForm);
            if (hasFirstField())
            {
                m_fieldInfoTree = treeBuilder.getTree(getFirstFieldInfo());
            }
        }
        return m_fieldInfoTree;
    }

    @Override
    public String toString()
    {
        return String.valueOf(m_id);
    }

    boolean matchesRepresentationFullTree()
    {
        // Searches this group, then its whole child subtree, then the following siblings and their
        // subtrees. It is true if any group there has a matching field.
        if (matchesRepresentationFieldsIncluded())
        {
            return true;
        }

        if (this.hasChildGroup())
        {
            if (this.getChildGroupInfo().matchesRepresentationFullTree())
            {
                return true;
            }
        }

        if (this.hasNextGroup())
        {
            if (this.getNextGroupInfo().matchesRepresentationFullTree())
            {
                return true;
            }
        }
        return false;
    }

    private boolean matchesRepresentationFieldsIncluded()
    {
        if (matchesRepresentation()
            &&  someChildFieldMatchesBuildMode())
        {
            return true;
        }
        return false;
    }

    boolean matchesRepresentationAllMembersAndParent()
    {
        // Only the direct parent's own match is checked here; matchesRepresentationRecursive
        // checks all ancestors.
        if (matchesRepresentationAllMembers()
            &&  matchesRepresentation())
        {
            if (getParentGroupInfo() != null)
            {
                return getParentGroupInfo().matchesRepresentation();
            }
            else 
            {
                return true;
            }
        }
        return false;
    }

    boolean matchesRepresentationAllMembers()
    {
        // Unlike matchesRepresentationFullTree, this group's own following siblings are not
        // searched, though the first child's siblings are.
        if (matchesRepresentationFieldsIncluded())
        {
            return true;
        }

        if (this.hasChildGroup())
        {
            if (this.getChildGroupInfo().matchesRepresentationFullTree())
            {
                return true;
            }
        }
        return false;
    }

    final MultiwayTree getGroupStructure()
    {
        MultiwayTree thisTree = null;
        // Node labelled with the group id. Its children are the first child group followed by that
        // child's next-group chain, each with its own subtree.
        thisTree = new MultiwayTree(String.valueOf(this.m_id));

        if ( hasChildGroup())
        {
            GroupInfo childGroup = getChildGroupInfo();
            thisTree.add(childGroup.getGroupStructure());
            GroupInfo nextGroup = childGroup.getNextGroupInfo();
            while (nextGroup != null)
            {
                thisTree.add(nextGroup.getGroupStructure());
                nextGroup = nextGroup.getNextGroupInfo();
            }
        }

        return thisTree;
    }

    final boolean matchesRepresentation()
    {
        // The session definition decides whether this group belongs to the representation
        // currently being built.
        return this.getSessDefReference().matchesRepresentation(this);
    }
}
