package com.calravio.erp.client;

import com.jidesoft.docking.DockingManager;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XImage;
import com.calravio.webtop.client.widgets.XTab;

import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.text.JTextComponent;

public class ERPForm extends AbstractFormWidget implements MouseWheelListener {
    // focus traversal keys for tabs when the 4GL does not control the focus

    private static final Set<AWTKeyStroke> TABKEY_SET = new HashSet<AWTKeyStroke>();

    private static final Set<AWTKeyStroke> SHIFT_TABKEY_SET = new HashSet<AWTKeyStroke>();

    /**
     * The 4GL session handler associated with this form.
     */
    protected FourGLSessionHandler m_four4GLSessionHandler;

    /**
     * Does this Form support the use of Date Localization? Default is true.
     */
    public boolean supportsDateLocalization() {
        return true;
    }

    /**
     * General information about calling the 4GL Backend contained in the
     * startup session.
     */
    protected final Session m_startupSession;

    private boolean m_customize = false;

    private FormFooterStatusBar m_footer;

    private DataSource m_datasource = null;

    /**
     * Handler that provides the filtering functions of this form.
     */
    private IFilterHandler m_filterHandler;

    public boolean isDetail() {
        return m_startupSession.getMode().equals(SessionMode.DETAIL_FORM);
    }

    public boolean isOverview() {
        return m_startupSession.getMode().equals(SessionMode.OVERVIEW_FORM);
    }

    public boolean isZoom() {
        return m_startupSession.getMode().equals(SessionMode.ZOOM_FORM);
    }

    public boolean isIndexedDynamically() {
        // A null or empty dynamic index both mean the form is not indexed dynamically.
        return getDynamicIndex() != null && !getDynamicIndex().equals("");
    }

    /**
     * Registers the 4GL session handler with a newly created tab folder and
     * sets its focus traversal keys.
     *
     * @param tab
     *            the tab that was just created
     */
    public void tabCreated(XTab tab) {
        // The handler listens to the tab model so tab switches reach the 4GL session.
        FourGLSessionHandler handler = getFourGLSessionHandler();
        tab.getModel().addChangeListener(handler);
        handler.setTabSelectionModel(tab.getModel());
        // When the backend is focus master, the tab folder gets no traversal keys, so Tab and
        // Shift+Tab reach the 4GL instead of moving focus inside Swing. Otherwise the shared
        // traversal key sets are used.
        if (((Backend) getBackend()).isFocusMaster()) {
            tab.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
            tab.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        }
        else {
            // set the back focus policy to remove the tab key and add it to the
            // 4gl
            tab.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, TABKEY_SET);
            tab.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, SHIFT_TABKEY_SET);
        }
        if (Webtop.inGuiTestMode())
            tab.setName(getTestId() + "_tabs");
    }

    /**
     * @return <code>true</code> if we will display a Filter header
     */
    public boolean isFilterHeaderWanted() {
        // The filter header, grid navigation and grid selection are never offered on a Baan IV
        // combined slave form.
        if (isBaanIVCombinedSlaveForm())
            return false;
        return m_filterHandler == null ? false : m_filterHandler.isFilterHeaderWanted();
    }

    /**
     * @return <code>true</code> if we will display a Filter header
     */
    public boolean isFilterHeaderEnabled() {
        if (isBaanIVCombinedSlaveForm())
            return false;
        return m_filterHandler == null ? false : m_filterHandler.isFilterHeaderEnabled();
    }

    /**
     * @return <code>true</code> if direct filtering is wanted; forms without a
     *         filter handler don't support filtering
     */
    public boolean isDirectFilteringWanted() {
        return m_filterHandler != null ? m_filterHandler.isDirectFilteringWanted() : false;
    }

    /**
     * The toggle button's state is read back from the handler after toggling, so the button always
     * matches the handler. A form without a filter handler must not call this.
     */
    public void toggleDirectFiltering() {
        m_filterHandler.toggleDirectFiltering();
        if (isDirectFilteringWanted())
            m_toggleDirectFilter.select();
        else
            m_toggleDirectFilter.unselect();
    }

    public boolean isMatchCaseWanted() {
        return m_filterHandler != null ? m_filterHandler.isMatchCaseWanted() : false;
    }

    public void toggleMatchCase() {
        m_filterHandler.toggleMatchCase();
        if (isMatchCaseWanted())
            m_toggleMatchCase.select();
        else
            m_toggleMatchCase.unselect();
    }

    public void toggleEasyFilter() {
        m_filterHandler.toggleEasyFilter();
    }

    public boolean isGridNavigationWanted() {
        if (isBaanIVCombinedSlaveForm())
            return false;
        return true;
    }

    public boolean isGridScrollingWanted() {
        // Grid scrolling needs both backend support and a scrollable startup session.
        if ((getBackend()).supportsGridScrolling() && m_startupSession.isScrollable())
            return true;
        return false;
    }

    public boolean isGridCollectScrollingWanted() {
        return getBackend().supportsCollectGridScrolling();
    }

    public boolean isGridSelectionWanted() {
        if (isBaanIVCombinedSlaveForm())
            return false;
        return true;
    }

    public boolean shouldUpdateButtonContainer() {
        boolean result = false;
        // The button container is updated when the form has no toolbar commands or the session
        // menu type is 0.
        if (getFormCommands("TOOLBAR").size() == 0 || m_startupSession.getMenuType() == 0)
            result = true;
        return result;
    }

    public String getPID() {
        return m_four4GLSessionHandler != null ? m_four4GLSessionHandler.getPID() : null;
    }

    /**
     *
     * @return <code>true</code> if we have to shrink the number of tuples in 4gl
     *         before doing a collect
     */
    public boolean checkTupleCorrection() {
        // Tuples must be shrunk before a collect only when the backend can resize but cannot
        // report the number of tuples.
        if (((Backend) getBackend()).supportsResizing() && !((Backend) getBackend()).supportsNumberOfTuples())
            return true;
        return false;
    }

    public String getShortcutCode() {
        if (m_startupSession.getInitialCode() != null)
            return m_startupSession.getInitialCode();
        return super.getShortcutCode();
    }

    /**
     * Update the pane in the homepage that refreshes this form. If the company
     * number has changed, the application is replaced by a new one.
     */
    protected void onRefreshPaneInHomePage(String a_homePageId) {
        Backend backend = ((Backend) this.getBackend());
        // A company change cannot be applied to the running session, so the application is
        // replaced by a new one with the same docking manager. The runnable closes this form after
        // the replacement. With an unchanged company, the pane is synchronized through the 4GL
        // instead.
        if (!backend.getCurrentCompany().equals(getFourGLSessionHandler().getCompanyNr())) {
            Hashtable<String, DockingManager> props = new Hashtable<String, DockingManager>();
            props.put("dockingManager", this.getDockingManager());

            // now close this application, and open a new one
            Runnable r = new Runnable() {
                public void run() {
                    onBeforeClose();
                    close();
                }
            };
            // The startup initial code is preferred over the form code, the same rule
            // getShortcutCode follows.
            getFramework().replaceApplication("erp", getStartupSession().getInitialCode() == null ? getFormCode()
                    : getStartupSession().getInitialCode(), props, ERPForm.this, r);
        }
        else {
            getFourGLSessionHandler().onCommand("homepage.synchronize", new Integer(-1), null);
        }
    }

    public void setCompanyNr(String company) {
        if (m_footer != null)
            m_footer.setCompany(company);
        if (m_formContainer != null && m_formContainer.getTabPage() != null)
            m_formContainer.getTabPage().updateTitlesFromForm();
    }

    /**
     * Focus policy used while the backend owns focus: it gives no next, previous, first or last
     * component, so Swing never moves focus on its own. Only the default component is returned,
     * and only if it can take focus.
     */
    private class FocusMasterFocusTraversalPolicy extends FocusTraversalPolicy {

        public FocusMasterFocusTraversalPolicy() {
        }

        public Component getComponentAfter(Container container, Component component) {
            return null;
        }

        public Component getComponentBefore(Container container, Component component) {
            return null;
        }

        public Component getDefaultComponent(Container container) {
            Component comp = getFocusManager().getCurrentFocusOwner();
            // A text form with no current focus owner falls back to its text pane, as long as that
            // pane is focusable and enabled.
            if (comp == null && ERPForm.this instanceof TextForm) {
                comp = ((TextForm) ERPForm.this).getTextPane();
                if (!comp.isFocusable() || !comp.isEnabled())
                    comp = null;
            }
            return comp;
        }

        public Component getFirstComponent(Container container) {
            return null;
        }

        public Component getLastComponent(Container container) {
            return null;
        }
    }

    private class CustomizeNumRowsDialog extends InternalFrame {
        JTextField m_numRows = JTextComponentCreator.createTextField();

        public CustomizeNumRowsDialog() {
            super(ERPForm.this.getFramework());
            JPanel content = new JPanel();
            setTitle(getFramework().getResource("CMD_CUSTOMIZE_NUMROWS"));
            content.add(new JLabel(getFramework().getResource("CUSTOMIZE_NUMROWS_LABEL")));
            m_numRows.setText(((Backend) ERPForm.this.getBackend())
                    .getNumberOfRecordsToDisplayForSession(ERPForm.this.getFormCode()));
            m_numRows.setColumns(4);
            content.add(m_numRows);
            setContent(content);
            addOKButton();
        }

        public boolean beforeOK() {
            String numRecords = m_numRows.getText();
            try {
                int d = Integer.valueOf(numRecords).intValue();
                // Accepted row counts are 5 to 50 inclusive; a value outside that range or a
                // non-number keeps the dialog open. A valid value is stored in the user context
                // per form code and is not applied to the current form.
                if (d < 5 || d > 50) {
                    ModalDialog.showError(getFramework(), getFramework().getResource("CUSTOMIZE_NUMROWS_RANGEERROR"));
                    return false;
                }
            }
            catch (NumberFormatException e) {
                ModalDialog.showError(getFramework(), getFramework().getResource("CUSTOMIZE_NUMROWS_NUMBERERROR"));
                return false;
            }
            UserContext.getInstance(getFramework().getCommLib()).setWUCValue("erp", "BaanERP",
                    ERPForm.this.getFormCode(), "numRecords", numRecords);
            ModalDialog.showMessage(getFramework(), getFramework().getResource("CUSTOMIZE_NUMROWS_CHANGEMSG"),
                    getFramework().getResource("CMD_CUSTOMIZE_NUMROWS"), "info.gif", "");

            return true;
        }
    }

    class CutAction extends AbstractAction implements ClipboardOwner {

        JTextComponent comp;

        public CutAction(JTextComponent a_comp) {
            super(getFramework().getResource("WT_TXTPOPUP_CUT.text"));
            comp = a_comp;
        }

        /**
         * The selected text is read before cut() removes it, then put on the system clipboard with
         * this action as owner.
         */
        public void actionPerformed(ActionEvent e) {
            String selectedText = comp.getSelectedText();
            comp.cut();
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            StringSelection stringSelection = new StringSelection(selectedText);
            clipboard.setContents(stringSelection, this);
        }

        public boolean isEnabled() {
            return (comp.isEditable() && comp.isEnabled() && comp.isFocusable() && comp.getSelectedText() != null);
        }

        public void lostOwnership(Clipboard clipboard, Transferable contents) {
        }
    }

    class PasteAction extends AbstractAction {

        JTextComponent comp;

        int m_caretPos = 1;

        public PasteAction(JTextComponent a_comp) {
            super(getFramework().getResource("WT_TXTPOPUP_PASTE.text"));
            comp = a_comp;
        }

        public void actionPerformed(ActionEvent e) {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable data = clipboard.getContents(this);
            String s;
            try {
                s = (String) (String) data.getTransferData(DataFlavor.stringFlavor);
            }
            catch (Exception ex) {
                s = data.toString();
            }
            // The caret is set later on the event queue so it ends up behind the pasted text once
            // the paste has been processed.
            comp.replaceSelection(s);
            m_caretPos = comp.getSelectionEnd();
            // set the caret behind the pasted text once the paste has been processed
            Runnable pasteRunnable = new Runnable() {
                public void run() {
                    comp.setCaretPosition(m_caretPos);
                }
            };
            SwingUtilities.invokeLater(pasteRunnable);

        }

        public boolean isEnabled() {
            if (comp.isEditable() && comp.isEnabled() && comp.isFocusable()) {
                Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
                return contents.isDataFlavorSupported(DataFlavor.stringFlavor);
            }
            else
                return false;
        }
    }

    class DeleteAction extends AbstractAction {

        JTextComponent comp;

        public DeleteAction(JTextComponent a_comp) {
            super(getFramework().getResource("WT_TXTPOPUP_DELETE.text"));
            comp = a_comp;
        }

        public void actionPerformed(ActionEvent e) {
            // Replacing the selection with null deletes the selected text without touching the
            // clipboard.
            comp.replaceSelection(null);
        }

        public boolean isEnabled() {
            return (comp.isEditable() && comp.isEnabled() && comp.isFocusable() && comp.getSelectedText() != null);
        }
    }

    class CopyAction extends AbstractAction implements ClipboardOwner {

        JTextComponent comp;

        public CopyAction(JTextComponent a_comp) {
            super(getFramework().getResource("WT_TXTPOPUP_COPY.text"));
            comp = a_comp;
        }

        public void actionPerformed(ActionEvent e) {
            // With nothing selected, copy first selects all, as terminals do, so the whole text is
            // copied.
            if (comp.getSelectedText() == null)
                comp.selectAll();
            // if nothing is selected terminals do a select all
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            StringSelection stringSelection = new StringSelection(comp.getSelectedText());
            clipboard.setContents(stringSelection, this);
        }

        public boolean isEnabled() {
            return true;
        }

        public void lostOwnership(Clipboard clipboard, Transferable contents) {
        }
    }

    class SelectAllAction extends AbstractAction {

        JTextComponent comp;

        public SelectAllAction(JTextComponent a_comp) {
            super(getFramework().getResource("WT_TXTPOPUP_SELECTALL.text"));
            comp = a_comp;
        }

        public void actionPerformed(ActionEvent e) {
            comp.selectAll();
        }

        public boolean isEnabled() {
            return (comp.isEnabled() && comp.isFocusable() && comp.getText().length() > 0);
        }
    }

    class DeleteImageAction extends AbstractAction {

        private final XImage m_image;

        public DeleteImageAction(XImage a_comp) {
            super(getFramework().getResource("WT_IMGPOPUP_DELETE.text"));
            m_image = a_comp;
        }

        public void actionPerformed(ActionEvent e) {
            m_image.sendDeleteImage();
        }

        public boolean isEnabled() {
            return (m_image.isEnabled() && m_image.hasImage());
        }
    }

    private class SessionButtonBarComparator implements Comparator {

        private List<Command> sortedERPCommands = new ArrayList<Command>();

        private final CommandsERP m_erpCommands;

        private SessionButtonBarComparator(CommandsERP a_erpCommands) {
            this.m_erpCommands = a_erpCommands;
            sortedERPCommands.add(a_erpCommands.CMD_FILE_SAVE);
            sortedERPCommands.add(a_erpCommands.CMD_FILE_SAVE_AND_CLOSE);
            sortedERPCommands.add(a_erpCommands.CMD_FILE_REVERT);
            sortedERPCommands.add(a_erpCommands.CMD_FILE_CLOSE);
            sortedERPCommands.add(a_erpCommands.CMD_CANCEL);
            sortedERPCommands.add(a_erpCommands.CMD_WINDOW_SAVE_DEFAULTS);
            sortedERPCommands.add(a_erpCommands.CMD_WINDOW_GET_DEFAULTS);
            sortedERPCommands.add(a_erpCommands.CMD_TOOLS_MAKE_JOB);
            sortedERPCommands.add(a_erpCommands.CMD_TOOLS_ROTATE_CURRENCY);
            sortedERPCommands.add(a_erpCommands.CMD_FILE_PRINT);

        }

        /**
         * Order: the help-info command always sorts last; for non-XML forms, the listed commands
         * come first in list order and all other commands keep equal rank among themselves.
         * Example: save (index 0) before print (index 9) gives 0 - 9 = -9, so save comes first.
         */
        public int compare(Object a_command1, Object a_command2) {

            if (a_command1.equals(m_erpCommands.CMD_ASK_HELPINFO))
                return 1;
            if (a_command2.equals(m_erpCommands.CMD_ASK_HELPINFO))
                return -1;
            // XML forms skip the fixed order; every pair except one with help-info compares equal.
            if (!isXmlForm()) {
                if (sortedERPCommands.contains(a_command1) && sortedERPCommands.contains(a_command2))
                    return sortedERPCommands.indexOf(a_command1) - sortedERPCommands.indexOf(a_command2);
                if (sortedERPCommands.contains(a_command1))
                    return -1;
                if (sortedERPCommands.contains(a_command2))
                    return 1;
            }
            return 0;
        }
    }

    public boolean isXmlForm() {
        return false;
    }

    public JPanel getSearchPanel() {
        return null;
    }

    /**
     * Handles focus request.
     */
    public void handleFocusRequest(AbstractDatasource.Field a_from, AbstractDatasource.Field a_to, Component a_componentFrom,
                                   Component a_componentTo, AbstractFormWidget a_formFrom, AbstractFormWidget a_formTo,
                                   int a_tabbing, Object a_focusRequestedBy) {
        // In customize mode focus moves are handled locally and never reach the 4GL.
        if (m_customize) {
            super.handleFocusRequest(a_from, a_to, a_componentFrom, a_componentTo, a_formFrom, a_formTo, a_tabbing,
                    a_focusRequestedBy);
            return;
        }
        // The from/to PIDs tell the 4GL which session focus leaves and enters; a null form means
        // this form itself. When both PIDs match, or the target has none, both are blanked so the
        // change is reported as staying inside one session.
        String pidFrom = a_formFrom == null ? m_four4GLSessionHandler.getPID() : ((ERPForm) a_formFrom)
                .m_four4GLSessionHandler.getPID();
        String pidTo = a_formTo == null ? m_four4GLSessionHandler.getPID() : ((ERPForm) a_formTo)
                .m_four4GLSessionHandler.getPID();
        if (pidTo == null || pidTo.equals(pidFrom))
            pidFrom = pidTo = "";
        FourGLSessionHandler handler = m_four4GLSessionHandler;
        // Leaving a GBFForm: the source PID is blanked and the event goes to the target form's
        // session handler, since the target's session must process it. If the target is null the
        // event stays with this form's handler.
        if (a_formFrom instanceof GBFForm) {
            ERPForm to = (ERPForm) a_formTo;
            pidFrom = "";
            if (to != null)
                handler = to.m_four4GLSessionHandler;
        }
        if (a_formTo instanceof GBFForm)
            pidTo = "";
        // A dirty source field is reported as a field change, not a plain focus change, and is
        // marked clean first so the same edit is not sent twice.
        if (a_from != null && a_from.isDirty()) {
            a_from.markAsNotDirty();
            handler.onFieldChange(a_from, a_to, pidTo, a_tabbing, true, a_componentTo);
        }
        else
            handler.onFocusChange(a_from, a_to, pidFrom, pidTo, a_tabbing, a_componentFrom, a_componentTo);

    }

    /**
     * Enables the key listener in case of unfocusable panes.
     */
    public void enableKeyListenerForUnfocusableForm() {
        // Baan IV backends get no extra key listener; on other versions key presses on unfocusable
        // forms go to the 4GL as special-key commands.
        if (!((Backend) getBackend()).isERPVersionBaanIV()) {
            super.enableKeyListenerForUnfocusableForm();
            final FourGLSessionHandler keyHandler = m_four4GLSessionHandler;
            addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    keyHandler.onSpecialkeyCommand(e);
                }
            });
        }
    }

    /**
     * A FooterStatusBar that also displays the company.
     */
    public class FormFooterStatusBar extends FooterStatusBar {

        public FormFooterStatusBar(JComponent a_component, int statusPart5Width, int statusPart1Width,
                int statusPart2Width, int statusPart3Width, String company, int statusPart6Width, int statusPart7Width) {
            super(a_component, statusPart5Width, statusPart1Width, statusPart2Width, statusPart3Width,
                    statusPart6Width, statusPart7Width);

            setCompany(company);
        }

        /**
         * Displays the company of the current Application.
         *
         * @param company
         */
        public void setCompany(String company) {
            JLabel compLabel = getStatus3();
            Color color = getCompanyColor();
            compLabel.setText(company);
            if (color != null) {
                LineBorder border = new LineBorder(color, 2);
                compLabel.setBorder(border);
            }
        }

        /**
         * The company color is a decimal RGB integer from the 4GL. A value that is not a number
         * gives null, and the label then keeps its current border.
         */
        private Color getCompanyColor() {
            String strColor = m_four4GLSessionHandler.getCompanyColor();
            Color c = null;
            try {
                c = new Color(Integer.parseInt(strColor));
            }
            catch (NumberFormatException n) {
            }
            return c;
        }
    }

    private ERPForm m_controllerForm;

    private boolean m_personalizable = true;

    /**
     * Refresh the menu of the form.
     */
    public void refreshMenu() {
        getMenuToolBarHandler().refreshMenu();
    }

    public void setPersonalizable(boolean a_personalizable) {
        m_personalizable = a_personalizable;
    }

    public boolean isPersonalizable() {
        return m_personalizable;
    }

    /**
     * A form with no session handler counts as closed.
     */
    public boolean isClosed() {
        if (m_four4GLSessionHandler == null)
            return true;
        return m_four4GLSessionHandler.isClosed();
    }

    public MenuHandler getMenuHandler() {
        if (getMenuToolBarHandler() instanceof MenuHandler)
            return (MenuHandler) getMenuToolBarHandler();
        return null;
    }

    public Command createCommand(String a_commandID, String[] a_textSet, String a_tooltip, String a_accessKey,
            String a_shortcut) {
        return getDataSource().newCommand(a_commandID, a_textSet, a_tooltip, a_accessKey, a_shortcut);
    }

    public Command createCommand(String a_commandID, String[] a_textSet, String a_accessKey, String a_shortcut) {
        return getDataSource().newCommand(a_commandID, a_textSet, a_accessKey, a_shortcut);
    }

    public Command getClientCommand(String name) {
        return null;
    }

    /**
     * Set a controller form. Ignored for MMT headers.
     *
     * @param controllerForm
     */
    public void setControllerForm(ERPForm controllerForm) {
        // MMT headers keep their current controller form.
        if (!isMMTHeader())
            m_controllerForm = controllerForm;
    }

    public ERPForm getControllerForm() {
        return m_controllerForm;
    }

    private boolean m_backendSupportsPersonalization;

    /**
     * @return <code>true</code> if the backend supports personalization
     */
    protected boolean isBackendSupportsPersonalization() {
        return m_backendSupportsPersonalization;
    }

    private JScrollPane m_scrollPane;

    /**
     * Handler for mouse wheel event. If there's no vertical scroll bar, wheel
     * forward moves to the next record and wheel backward to the previous one.
     *
     * @param a_event the mouse wheel event
     */
    public void mouseWheelMoved(MouseWheelEvent a_event) {
        // Wheel navigation works only when the vertical scroll bar is hidden, so normal scrolling
        // stays intact; forward goes to the next record, backward to the previous one, and zero
        // rotation does nothing.
        if (m_scrollPane != null) {
            if (!m_scrollPane.getVerticalScrollBar().isVisible()) {
                int wheelRotation = a_event.getWheelRotation();
                if (wheelRotation > 0) {
                    // mouse wheel forward
                    m_datasource.getERPCommands().CMD_VIEW_NEXT_RECORD.execute(null);
                }
                else if (wheelRotation < 0) {
                    // mouse wheel backward
                    m_datasource.getERPCommands().CMD_VIEW_PREVIOUS_RECORD.execute(null);
                }
            }
        }
    }
}
