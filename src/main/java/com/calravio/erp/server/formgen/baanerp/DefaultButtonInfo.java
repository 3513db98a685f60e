package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * DefaultButtonInfo represents the DEFAULT BUTTON resources of a session.
 */
class DefaultButtonInfo {
    private static final String ID_TAG = "ID";
    private static final String FIELDS_TAG = "FIELDS";
    private static final String HEADER_TAG = "HEADER";
    private static final String COMMON_FORM_COMMANDS_TAG = "COMMON_FORM_COMMANDS";
    private static final String CHILDREN_TAG = "CHILDREN";
    private static final String FORM_COMMANDS_TAG = "FORM_COMMANDS";
    /**
     * Relative path from the default button node down to CHILDREN and then FORM_COMMANDS, used as
     * the fallback search place for form commands.
     */
    private static final String CHILDREN_FORM_COMMANDS_PATH[] = {CHILDREN_TAG, FORM_COMMANDS_TAG};
    private static final String COMMAND_PREFIX = "form:";
    private static final String SESSION_FUNCTION_BUSINESSOBJECT_TAG = "SESSION_FUNCTION_BUSINESSOBJECT";
    private static final String CMD_ATTR = "CMD";
    private static final String DEFAULT_BUTTON_TAG = "DEFAULT_BUTTON";
    
    private static final String FILE_CONTINUE = "file.continue";
    
    /**
     * Action type codes; UNDEFINED stays in place whenever no usable command is found, so callers
     * must check it before using the action.
     */
    static final int UNDEFINED = 0;
    static final int STANDARD = 1;
    static final int FORM = 2;

    private int m_actionType = UNDEFINED;
    private String m_action = "";
    private int m_value;

    /**
     * Reads the default button from the HEADER of the given node. A negative value refers to a form command,
     * a positive value to a standard command.
     */
    DefaultButtonInfo(Element defButtonNode) {
        Element header = (Element) Util.getChildNode(defButtonNode, HEADER_TAG);
        // Integer.parseInt throws NumberFormatException on a missing or non-numeric value, so a
        // HEADER without a DEFAULT_BUTTON number fails construction.
        m_value = Integer.parseInt(Util.getDataValueOf(header, DEFAULT_BUTTON_TAG));
        if (m_value != 0) {
            if (m_value < 0) {
                // The COMMON_FORM_COMMANDS block must exist under the parent; without it the
                // CHILDREN path is never tried either and the type stays UNDEFINED.
                Element commonCmds = (Element) Util.getChildNode(defButtonNode.getParentNode(), COMMON_FORM_COMMANDS_TAG);
                if (commonCmds != null) {
                    // look in COMMON_FORM_COMMANDS under (Tree) parent. If NOT found look in FORM_COMMANDS under (Tree) child
                    Element formCmd = getFormCommandIn(commonCmds, m_value);
                    if (formCmd == null) {
                        Element formCmdsUnderCh = (Element) Util.descendTag(defButtonNode, CHILDREN_FORM_COMMANDS_PATH);
                        if (formCmdsUnderCh != null) {
                            formCmd = getFormCommandIn(formCmdsUnderCh, m_value);
                        }
                    }
                    if (formCmd != null) {
                        setDefaultButtonType(FORM);
                        String id = Util.getDataValueOf(formCmd, SESSION_FUNCTION_BUSINESSOBJECT_TAG);
                        // For example, a business object id of "abc" gives the action "form:abc".
                        setDefaultButtonAction(COMMAND_PREFIX + id);         
                    }
                }
            }
            else {
                String commandName = Util.getAttrValueOf(header, DEFAULT_BUTTON_TAG, CMD_ATTR);
                // Standard commands named "file.continue" or containing a '?' are skipped and
                // leave the type UNDEFINED; a null command name would throw here.
                if (!FILE_CONTINUE.equals(commandName) && (commandName.indexOf('?') == -1)) {
                    setDefaultButtonType(STANDARD);
                    setDefaultButtonAction(commandName);                    
                }
            }
        }
    }
    /**
     * @return The type of the default button action
     */
    final int getDefaultButtonType() {
        return m_actionType;
    }
    /**
     * @return The default button action
     */
    final String getDefaultButtonAction() {
        return m_action;
    }
    /**
     * @param actionType STANDARD or FORM
     */
    private void setDefaultButtonType(int actionType) {
        // The two checks together keep the type within STANDARD..FORM, so UNDEFINED can never be
        // set through this method.
        Contract.require(!Contract.isOff() && actionType < STANDARD ? "Default Button Type out of range" : null);
        Contract.require(!Contract.isOff() && actionType > FORM ? "Default Button Type out of range" : null);
        m_actionType = actionType;
    }
    /**
     * @param action The name for the action to set
     */
    private void setDefaultButtonAction(String action) {
        Contract.require(!Contract.isOff() && action == null ? "Default Button Name not present" : null);
        m_action = action;
    }
    /**
     * @param commonCmds a form commands XML node
     * @param idValue the default button value, compared by its absolute value
     * @return The last form command whose ID matches the given value as an Element 
     */
    private Element getFormCommandIn(Element commonCmds, int idValue) {
        Element cmd = null;
        // getElementsByTagName searches all descendants, so FIELDS nested at any depth are
        // candidates.
        NodeList fields = commonCmds.getElementsByTagName(FIELDS_TAG);
        if (fields != null) {
            int size = fields.getLength();
            for (int i=0; i<size; i++) {
                Element cmdCandidate = (Element)fields.item(i);
                // Every candidate must carry a numeric ID, or parseInt throws and the whole search
                // fails.
                int id = Integer.parseInt(Util.getDataValueOf(cmdCandidate, ID_TAG)); 
                // The loop does not stop at the first hit, so with duplicate IDs the last match
                // wins; for example, idValue -3 matches ID 3.
                if (Math.abs(idValue) == id) {
                    cmd = cmdCandidate;
                }
            }
        }
        return cmd;
    }
    /**
     * @return the absolute value of the default button
     */
    int getId() {
        // For example, a value of -5 gives 5, so form and standard buttons with the same magnitude
        // report the same id.
        return Math.abs(m_value);
    }
}
