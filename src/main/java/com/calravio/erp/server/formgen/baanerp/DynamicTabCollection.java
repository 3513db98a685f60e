/*
 * Lays out a session's tabs on a web form canvas, choosing between one single-tab group and a set
 * of separate tabs. build is the entry point: it checks that tabs exist, picks single or multiple
 * mode through hasSingleTab, then attaches the session's group collection to the canvas. In
 * multiple mode, a detail session first builds its repeating group and an overview or zoom session
 * builds a shared view-field group, then each tab whose group fits the representation becomes its
 * own tab. initialize must run first, because every build step reads the stored session
 * definition.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.BuildArea;
import com.calravio.erp.server.formgen.baanerp.type.Representation;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.IWFContainerFactory;
import com.calravio.webtop.server.webtopform.WFCanvas;
import com.calravio.webtop.server.webtopform.WFGroup;
import com.calravio.webtop.server.webtopform.WFTab;
import com.calravio.webtop.server.webtopform.type.WFAlignment;

import java.util.Iterator;

import org.apache.log4j.Logger;

class DynamicTabCollection extends TabCollection {

	private static Logger LOG = Logger.getLogger(DynamicTabCollection.class);

	final void initialize(SessionDefinition anSessDef) {
		setSessDefReference(anSessDef);
	}

	/**
	 * Build the multiple tabs. the method loops over the infos and build it one by one.
	 */
	final void buildMultipleTabs(WFCanvas aWFCanvas) throws FormParseException {

		// At most one of these leading sections is built, and a session in none of these
		// representations goes straight to the tabs.
		if (inDetail())
			buildDetailsRepeatingGroup(aWFCanvas);
		else if (inOverview() || inZoom())
			buildMultipleTabsSessionViewFields(aWFCanvas);

		int tabsBuild = 0;
		for (TabInfo tab : getTabInfos()) {
			DynamicTabInfo dynTab = (DynamicTabInfo) tab;
			// Tabs whose group does not match are skipped and not counted, so tabsBuild stays zero
			// when none match.
			if (dynTab.getTabGroupInfo().matchesRepresentationAllMembersAndParent()) {
					WFTab wfTab = buildOneMultiTab(aWFCanvas, tab);
					// The tab id is the group id as text, so a group with id 7 gives the tab id
					// "7".
					wfTab.setId(Integer.toString(dynTab.getTabGroupInfo().getId()));
					tabsBuild++;
			}
		}

		// if no tab got build, its kinda weird. And we switching to singe tab mode.
		if (tabsBuild == 0)
			buildSingleTab(aWFCanvas);
	}

	/**
	 * the method build the tabs
	 */
	final void build(WFCanvas aWFCanvas) throws FormParseException {

		// The message is non-null only when contracts are on and there are no tabs, which makes
		// require fail; a null message passes.
		Contract.require(!Contract.isOff() && hasNoTabs() ? "a tab collection must always have at least one tab" : null);

		if (hasSingleTab()) {
			buildSingleTab(aWFCanvas);
		} else {
			buildMultipleTabs(aWFCanvas);
		}
		// The group structure is set after either mode has built its content.
		aWFCanvas.setGroupStructure(getSessDefReference().getGroupCollection());
	}

	/**
	 * the method build the single tab
	 */
	final void buildSingleTab(WFCanvas aWFCanvas) throws FormParseException {

		DynamicTabInfo lSingleTabInfo = (DynamicTabInfo) getSingleTab();
		// When getSingleTab returns null, nothing is added to the canvas.
		if (lSingleTabInfo != null) {

			GroupInfo lRootgroup = getSessDefReference().getRootGroupInfo();
			// The single-tab group always gets the id "1", while the view-field group in multiple
			// mode uses the root group's own id.
			WFGroup lWFGroup = aWFCanvas.creaddWFGroup(WFAlignment.NONE_ALIGNED, lRootgroup.getSubGroupsPerTab(), lRootgroup.getWFNextToOther(), "1");
			lSingleTabInfo.build(lWFGroup);
		}
	}

	final void buildDetailsRepeatingGroup(IWFContainerFactory aWFContainerFactory) throws FormParseException {

		if (hasRepeatingGroup()) {
			GroupInfo lRepeatingGroupInfo = getRepeatingGroupInfo();
			if (lRepeatingGroupInfo.hasRepresentation(Representation.DETAIL)) {

				// This check means a caller outside detail mode gets nothing built, even when the
				// group has a DETAIL representation.
				if (inDetail()) {
					BuildPath buildPath = new BuildPath(new BuildPath.BuildType[]{BuildPath.BuildType.FIRSTCHILD, BuildPath.BuildType.REPEATING});
					lRepeatingGroupInfo.buildGroup(aWFContainerFactory, new BuildAreaSet(BuildArea.REGULAR), buildPath);
				}
			}
		}
	}

	/**
	 * Builds the repeating group into the given container with the caller's build areas, but only
	 * when the group has an OVERVIEW or ZOOM representation.
	 */
	final void buildOverviewRepeatingGroup(IWFContainerFactory aWFContainerFactory, BuildAreaSet aBuildAreaSet) throws FormParseException {

		if (hasRepeatingGroup()) {
			GroupInfo lRepeatingGroupInfo = getRepeatingGroupInfo();
			if (lRepeatingGroupInfo.hasRepresentation(Representation.OVERVIEW) || lRepeatingGroupInfo.hasRepresentation(Representation.ZOOM)) {
				BuildPath buildPath = new BuildPath(new BuildPath.BuildType[]{BuildPath.BuildType.FIRSTCHILD, BuildPath.BuildType.REPEATING});
				lRepeatingGroupInfo.buildGroup(aWFContainerFactory, aBuildAreaSet, buildPath);
			}
		}
	}

	private void buildMultipleTabsSessionViewFields(IWFContainerFactory aWFContainerFactory) throws FormParseException {

		GroupInfo lRoot = getSessDefReference().getRootGroupInfo();
		WFGroup lWFGroup = aWFContainerFactory.creaddWFGroup(WFAlignment.NONE_ALIGNED, lRoot.getSubGroupsPerTab(), lRoot.getWFNextToOther(), String.valueOf(lRoot.getId()));
		// The default covers index-view and view fields together, and it is narrowed to VIEW only
		// when the index fields are built on their own below, so they are not built twice.
		BuildAreaSet lViewFieldAreaSet = new BuildAreaSet(BuildArea.INDEXVIEW, BuildArea.VIEW);
		BuildPath lBuildPath = new BuildPath(new BuildPath.BuildType[]{BuildPath.BuildType.FIRSTCHILD, BuildPath.BuildType.REPEATING});

		if (hasRichView()) {
			BuildPath lRichViewBuildPath = lBuildPath;
			if (hasRepeatingGroup()) {
				GroupInfo lRepeatingGroupInfo = getRepeatingGroupInfo();
				if (lRepeatingGroupInfo.hasRepresentation(Representation.OVERVIEW) || lRepeatingGroupInfo.hasRepresentation(Representation.ZOOM)) {
					// Index-view and view areas are built in two separate calls into the same
					// group.
					lRepeatingGroupInfo.buildGroup(lWFGroup, new BuildAreaSet(BuildArea.INDEXVIEW), lRichViewBuildPath);
					lRepeatingGroupInfo.buildGroup(lWFGroup, new BuildAreaSet(BuildArea.VIEW), lRichViewBuildPath);
				}
				// Once the repeating group is handled, the root gets a FIRSTCHILD-only path.
				lRichViewBuildPath = new BuildPath(BuildPath.BuildType.FIRSTCHILD);
			}
			lRoot.buildGroup(lWFGroup, new BuildAreaSet(BuildArea.INDEXVIEW), lRichViewBuildPath);
			lViewFieldAreaSet = new BuildAreaSet(BuildArea.VIEW);
		} else if (hasDynamicIndexSwitching()) {
			IIndexFieldBuilder indexFieldBuilder = getSessDefReference().getCurrentIndex().getIndexFieldBuilder();
			// Index fields come from the current index's builder, limited to first-form fields
			// that fit the current representation.
			indexFieldBuilder.build(lWFGroup, BuildArea.INDEXVIEW, filterFieldsWithCurrentRepresenation(getSessDefReference().getFieldInfoOnFirstForm()));
			lViewFieldAreaSet = new BuildAreaSet(BuildArea.VIEW);
		}
		// In rich view the repeating group was already built above.
		if (hasRepeatingGroup() && !hasRichView()) {
			GroupInfo lRepeatingGroupInfo = getRepeatingGroupInfo();
			if (lRepeatingGroupInfo.hasRepresentation(Representation.OVERVIEW) || lRepeatingGroupInfo.hasRepresentation(Representation.ZOOM))
				lRepeatingGroupInfo.buildGroup(lWFGroup, lViewFieldAreaSet, lBuildPath);
		}
		if (repeatViewFieldsOfFirstTab()) {
			GroupInfo lGroupOfFirstTab = ((DynamicTabInfo) getFirstTab()).getTabGroupInfo();
			lGroupOfFirstTab.buildGroup(lWFGroup, lViewFieldAreaSet, lBuildPath);
		}
	}

	final GroupInfo getRepeatingGroupInfo() throws FormParseException {
		return getSessDefReference().asDynamic().getRepeatingGroupInfo();
	}

	private Representation getSessionRepresentation() {
		Representation lRepresentation = getSessDefReference().getCurrentRepresentation();
		// A SATELLITE session counts as OVERVIEW when tabs are matched.
		if (lRepresentation == Representation.SATELLITE) {
			return Representation.OVERVIEW;
		} else {
			return lRepresentation;
		}
	}

	private int tabCountFittingRepresentation() {

		int tabCount = 0;
		Iterator lIterator = getTabInfos().iterator();
		TabInfo lTabInfo;
		while (lIterator.hasNext()) {
			lTabInfo = (TabInfo) lIterator.next();
			if (lTabInfo.hasRepresentation(getSessionRepresentation())) {
				tabCount++;
			}
		}

		return tabCount;
	}

	final boolean hasSingleTab() {
		// For example, three tabs where only one has the session's representation give single
		// mode, and so do zero fitting tabs.
		return super.hasSingleTab() || (tabCountFittingRepresentation() <= 1);
	}

	final boolean hasMultipleTabs() {
		return !hasSingleTab();
	}

}
