package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.webtopform.WFGroup;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Command information extended with the detail menu bar setting and the revision, which together decide where the
 * command is shown and whether it is shown as a button.
 */

class DynCommandInfo extends CommandInfo {

    /**
     * Short name of the only session whose overview and satellite show commands as buttons.
     */
    private static final String FILTERSESSION_ID = "ttadv9593m000";

    private boolean m_showOnMenubarOfDetails;

    private int m_revision;

    /**
     * Constructor
     */

    DynCommandInfo(SessionDefinition a_sessDef) {
        super(a_sessDef);
        m_showOnMenubarOfDetails = false;
        m_revision = 0;
    }

    /**
     * Initialize attributes concerning the command itself (too).
     * 
     * @param node
     *            node
     */

    void readOneCommandInfo(Node node) {
        super.readOneCommandInfo(node);

        m_showOnMenubarOfDetails = Util.getERPEngineBoolean((Element)node, "SHOW_ON_DETAIL_MENU_BAR");
        try {
            // A revision of 0, whether read or defaulted, switches showCommandOnMenubarOfDetails
            // and mustHaveButton to their older rules.
            m_revision = Integer.parseInt(Util.getDataValueOf((Element)node, "ZA_VERS"));
        } catch (NumberFormatException e) {
            m_revision = 0; // tag missing or not numeric
        }
    }

    final boolean validForCurrentBindType() {
        // Form and print commands are always valid; group bindings also need their group to exist
        // and match the representation.
        return getBindType().equals(BindType.PRINT) || getBindType().equals(BindType.FORM)
                || (getBindType().equals(BindType.GROUP) || getBindType().equals(BindType.PRINT_GROUP))
                && groupMatchesRepresentation();
    }

    final boolean validForCurrentRepresentation() {
        WindowType windowType = getWindowType();
        boolean matchesRepresentation;
        // In details the command needs the detail menu bar setting unless the window is a modal
        // dialog or multi-main table, which always qualify.
        if (inDetail()) {
            matchesRepresentation = showCommandOnMenubarOfDetails() || windowType.equals(WindowType.MODAL_DIALOG)
                    || windowType.equals(WindowType.MMT);
        } else { // overview, zoom
            matchesRepresentation = windowType.equals(WindowType.MODELESS) || windowType.equals(WindowType.MODAL_CHILD)
                    || windowType.equals(WindowType.LIST_WINDOW) || windowType.equals(WindowType.MODAL_DIALOG)
                    || windowType.equals(WindowType.MMT);
        }
        return matchesRepresentation;
    }

    /**
     * Only for group bind types: the group with the bind object ID must exist, and it must match the representation.
     * 
     * @return boolean
     */

    private boolean groupMatchesRepresentation() {
        GroupInfo groupInfo = getSessDefReference().getGroupInfo(getBindObject());
        if (groupInfo != null && groupInfo.matchesRepresentationRecursive()) {
            return true;
        }
        return false;
    }

    void buildFieldCommandUnder(WFGroup parentCommand, int fieldNr, String fieldLabel) {
        // to be overridden
    }

    /**
     * Whether the command is shown on the menu bar of details: without a revision the browse list setting is used.
     * 
     * @return boolean
     */
    final boolean showCommandOnMenubarOfDetails() {
        return m_revision == 0 ? showAsButton() : m_showOnMenubarOfDetails;
    }

    /**
     * Whether the command is shown as a button in the current representation.
     * 
     * @return boolean
     */
    final boolean showAsButtonConditional() {
        boolean showAsButton = false;

        BindType bindType = getBindType();

        // In overview and satellite only the filter session shows buttons
        if (this.inOverview() || this.inSatellite()) {
            String currSessionID = getSessDefReference().getSessionInfo().getShortName();

            if (FILTERSESSION_ID.equals(currSessionID)) {
                showAsButton = true;
            } else {
                showAsButton = false;
            }

            return showAsButton;
        }

        if (inZoom()) {
            showAsButton = (bindType == BindType.PRINT) || showAsButton();
        } else if (inDetail() && (bindType != BindType.FIELD)) {
            // A child of a parent that is already on the browse list gets no button of its own.
            if (hasParentWithButton()) {
                showAsButton = false;
            } else {
                showAsButton = mustHaveButton()
                        || (isButtonCandidate() && showCommandOnMenubarOfDetails() && (bindType == BindType.FORM || bindType == BindType.GROUP));
            }
        }

        return showAsButton;
    }

    private boolean isButtonCandidate() {
        WindowType windowType = getWindowType();
        return windowType.equals(WindowType.SYNCHRONIZED) || windowType.equals(WindowType.MODELESS)
                || windowType.equals(WindowType.LIST_WINDOW);
    }

    private boolean mustHaveButton() {
        WindowType windowType = getWindowType();
        // With revision 0 a modeless window also forces a button; with a revision only modal child
        // and modal dialog do.
        return (m_revision == 0) ? windowType.equals(WindowType.MODELESS) || windowType.equals(WindowType.MODAL_CHILD)
                || windowType.equals(WindowType.MODAL_DIALOG) : windowType.equals(WindowType.MODAL_CHILD)
                || windowType.equals(WindowType.MODAL_DIALOG);
    }
}
