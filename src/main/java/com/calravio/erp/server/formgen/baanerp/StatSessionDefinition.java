/*
 * Builds and holds the parsed description of a static, absolutely positioned session. The
 * constructor marks the session static, reads the whole session node, then sets up a backend from
 * the session's short name. The createXxx factory methods each build the static variant of a form,
 * field, command, group box, label or tab collection and initialise it right after construction.
 * Group collections, group infos and option sets are refused because only dynamic forms have them.
 * isOverviewSession, isDetailSession and isZoomSession classify the session from its forms type,
 * occurrence setting and backend.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.WFBackend;
import com.calravio.webtop.server.webtopform.WFForm;

import org.w3c.dom.Node;

/**
 * Session definition for a static form. The name of each createXxx() method
 * indicates which sub-element is being created.
 */
public class StatSessionDefinition extends SessionDefinition {
    //
    // The sub-objects this object comprises.
    //
    private GroupBoxCollection m_groupBoxCollection = null;

    private LabelCollection m_staticLabelCollection = null;

    private FormCollection m_formCollection = null;
    private StaticTabCollection m_tabCollection = null;

    StatSessionDefinition(Node a_node) throws FormParseException {
        // Set before readAllInfo so the session is already flagged static while its node is read.
        setSessionIsStatic();

        readAllInfo(a_node);

        String sessionName = getSessionInfo().getShortName();

        // The backend takes the session short name and whether focus events are needed; the form
        // obtained from it below is not stored in this object.
        WFBackend backend =
                new WFBackend(sessionName, getSessionInfo()
                        .getFocusEventsNeeded());
        WFForm.getInstance(WFForm.Positioning.ABSOLUTE, backend);
    }

    final WFForm createWFForm() {
        // A fresh backend is created on every call and paired with absolute positioning.
        return WFForm.getInstance(WFForm.Positioning.ABSOLUTE,
                createWFBackend());
    }

    final FormCollection createFormCollection(Node a_inDoc)
            throws FormParseException {
        FormCollection formCollection = new StatFormCollection(this);
        // Stored before initialize runs, so getFormCollection already returns it during
        // initialization and still returns it if initialize throws.
        m_formCollection = formCollection;

        formCollection.initialize(a_inDoc);

        return formCollection;
    }

    final GroupCollection createGroupCollection(Node a_inDoc) {
        // Static sessions have no group collection, so callers get null.
        return null;
    }

    final TabCollection createTabCollection(Node a_node) {
        // The node is ignored because static tabs come from the form infos, not from XML.
        return createTabCollection();
    }

    final TabCollection createTabCollection() {
        TabCollection result = new StaticTabCollection();
        // Initialised with this session before any tab is added.
        result.initialize(this);
        // One StaticTabInfo per form, in the order getAllFormInfo returns them; with no forms the
        // collection stays empty.
        for (FormInfo formInfo : getAllFormInfo()) {
            result.addTab(new StaticTabInfo(formInfo));
        }
        return result;
    }

    FormInfo createFormInfo(Node a_node) throws FormParseException {
        FormInfo formInfo = new StaticFormInfo(this);

        formInfo.initialize(a_node);

        return formInfo;
    }

    final GroupInfo createGroupInfo(Node a_node) {
        Contract.unreachable("only dynamic forms can have a GroupCollection");

        return null;
    }

    final FieldInfo createFieldInfo(
            FieldCollection a_fieldCollection,
            Node a_fieldNode,
            Node a_fieldDynamicNode)
            throws FormParseException {
        FieldInfo fieldInfo = new StatFieldInfo(this);

        fieldInfo.initialize(a_fieldCollection, a_fieldNode, a_fieldDynamicNode);

        return fieldInfo;
    }

    final FieldInfo createSegFieldInfo(
            FieldCollection a_fieldCollection,
            Node a_fieldNode,
            Node a_fieldDynamicNode)
            throws FormParseException {
        // Segmented fields use StatSegFieldInfo so each domain segment becomes its own control.
        FieldInfo fieldInfo = new StatSegFieldInfo(this);

        fieldInfo.initialize(a_fieldCollection, a_fieldNode, a_fieldDynamicNode);

        return fieldInfo;
    }

    final FieldInfo createDateFieldInfo(
            FieldCollection a_fieldCollection,
            Node a_fieldNode,
            Node a_fieldDynamicNode)
            throws FormParseException {
        FieldInfo fieldInfo = new StatDateFieldInfo(this);

        fieldInfo.initialize(a_fieldCollection, a_fieldNode, a_fieldDynamicNode);

        return fieldInfo;
    }

    final FieldInfo createOptionSetFieldInfo(
            FieldCollection fieldCollection,
            Node fieldNode,
            Node fieldDynamicNode) {
        Contract.unreachable("only dynamic forms can have an OptionSet");

        return null;
    }

    final CommandInfo createCommandInfo(Node a_node) {
        CommandInfo commandInfo = new StatCommandInfo(this);

        commandInfo.initialize(a_node);

        return commandInfo;
    }

    final GroupBoxCollection createGroupBoxCollection(Node a_inDoc)
            throws FormParseException {
        GroupBoxCollection groupBoxCollection = new GroupBoxCollection();
        groupBoxCollection.initialize(this, a_inDoc);
        return groupBoxCollection;
    }

    final LabelCollection createLabelCollection(Node a_inDoc)
            throws FormParseException {
        LabelCollection staticLabelCollection = new LabelCollection();
        staticLabelCollection.initialize(this, a_inDoc);
        return staticLabelCollection;
    }

    final GroupBox createGroupBox(Node a_node) {
        GroupBox groupBox = new GroupBox();
        groupBox.initialize(this, a_node);

        return groupBox;
    }

    final StaticLabelInfo createStaticLabelInfo(Node a_node) {
        StaticLabelInfo staticLabelInfo = new StaticLabelInfo();
        staticLabelInfo.initialize(this, a_node);
        return staticLabelInfo;
    }

    final StaticLabelInfo createTextAsLabel(Node a_node) {
        StaticLabelInfo staticLabelInfo = new StaticLabelInfo();
        staticLabelInfo.textAsLabel(this, a_node);
        return staticLabelInfo;
    }

    final boolean isOverviewSession() {
        int formType = getFormsType();

        // A modal Baan IV session is never an overview, whatever its forms type.
        if (getSessionInfo().isBackendBaanIV()
                && getSessionInfo().isModalWindowType())
            return false;

        // Forms type 2 is always an overview, and type 3 is one only with multiple occurrences; a
        // type 3 session with a single occurrence counts as a detail session instead.
        return (formType == 2) || ((isMultiOccurence()) && formType == 3);
    }

    final boolean isZoomSession() {
        // On Baan IV a zoom session is whatever is neither detail nor overview, for example a
        // modal session with forms type 2; on other backends zoom coincides with overview.
        if (getSessionInfo().isBackendBaanIV()) {
            return (!isDetailSession() && !isOverviewSession());
        }
        return isOverviewSession();
    }

    final boolean isDetailSession() {
        int formType = getFormsType();

        // Types 1 and 4 are always detail and type 3 only with a single occurrence; unlike the
        // overview test there is no modal Baan IV exception.
        return (formType == 1) || (formType == 4)
                || (!isMultiOccurence() && formType == 3);
    }

    final FormCollection getFormCollection() {
        return m_formCollection;
    }

    final StatSessionDefinition asStatic() {
        return this;
    }

    final DynSessionDefinition asDynamic() throws FormParseException {
        // Always throws, because a static session cannot be viewed as a dynamic one.
        throw new FormParseException(
                "Attempt to access a STATIC form as if it were a DYNAMIC one");
    }

    /**
     * Has no effect for static sessions.
     */
    final void setRichView(boolean a_richView) {
    }

    final boolean hasRepeatingGroup() {
        return false;
    }

    final TabCollection getTabCollection() {
        return m_tabCollection;
    }

    final void setTabCollection(TabCollection a_tabCollection) {
        // The cast throws ClassCastException for any TabCollection that is not a
        // StaticTabCollection.
        m_tabCollection = (StaticTabCollection) a_tabCollection;
    }

    final GroupBoxCollection getGroupBoxCollection() {
        return m_groupBoxCollection;
    }

    final LabelCollection getLabelCollection() {
        return m_staticLabelCollection;
    }

    final boolean formHasElementsWithRepresentation() {
        // Always true for static forms.
        return true;
    }

    final void addSatellites(Form a_form) {
        //
        // do nothing at this time
        //
    }
}
