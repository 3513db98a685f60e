/*
 * Builds an admin form that logs in to a selected Baan environment through the OnlineCacheServlet
 * service and then collects package, module and language parameters for cache initialization. The
 * constructor lays out a GridBag grid of directory, login, parameter, start, tree and help panels.
 * It disables everything below the login panel and sends "getenvs" and "getlru" to fill it.
 * sendRequest is the hub: it builds one Request per action and attaches a callback that chains
 * follow-ups, so connect leads to getinterface, which for "newgemif" leads on to getpackcombs,
 * getlangs and getpacksmods. The server's "interface" value picks one of three lazily built
 * parameter panels for a single stored grid cell, and a filler takes the tree's cell when a panel
 * without a tree is shown. Disconnect and onClose both send "close".
 */
package com.calravio.erp.client.adminforms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.IFrameworkListener;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.util.StringUtil;
import com.calravio.webtop.util.VersionInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

/**
 * Serves as ActionListener for its own Connect and Disconnect buttons and registers itself with
 * the framework in the constructor; itemStateChanged below reacts to combo box selections.
 */
public class NewOnlineCacheForm
    extends NewAbstractCacheForm
    implements ActionListener, IFrameworkListener
{
    /**
     * Used for both the header and the tab title.
     */
    private static final String TITLE = "Online Cache Initialization";

    // ------------------------------------------------------------------------

    private static class UserTextField extends WTextField
    {
        /**
         * The first argument is the name that requestConnect and setFirstFocus later look up with
         * getWComponent.
         */
        UserTextField()
        {
            super("username", 20);
        }
    }

    // ------------------------------------------------------------------------

    private static class PasswordTextField
        extends JPasswordField
        implements InputField
    {
        /**
         * Exposes the password through InputField, so requestConnect can read it like the other
         * fields and setFirstFocus can test it for emptiness.
         */
        PasswordTextField()
        {
            // 20 is the column count passed to JPasswordField.
            super(20);
            // The "name" client property is the key later passed to getWComponent; the disconnect
            // branch clears this field through "password".
            putClientProperty("name", "password");
            setAlignmentX(Component.LEFT_ALIGNMENT);
            setFocusable(true);
        }

        public String getValue()
        {
            // Builds a new String from the char array on each call; an empty field gives an empty
            // string, which setFirstFocus treats as needing focus.
            return new String(getPassword());
        }

        public String getWName()
        {
            // Returns the name set in the constructor; itemStateChanged uses this accessor to tell
            // which field fired.
            return (String)getClientProperty("name");
        }
    }

    // ------------------------------------------------------------------------

    private static class ConnectButton extends WButton
    {
        /**
         * Uses the CONNECT_BUTTON string that actionPerformed compares with the action command and
         * that the constructor uses to look this button up.
         */
        private ConnectButton(ActionListener a_listener)
        {
            super(CONNECT_BUTTON, a_listener);
        }
    }


    // ------------------------------------------------------------------------

    private static class DisconnectButton extends WButton
    {
        /**
         * Starts disabled because there is nothing to close until a connect reply with status
         * "ready" enables it.
         */
        private DisconnectButton(ActionListener a_listener)
        {
            super(DISCONNECT_BUTTON, a_listener);
            setEnabled(false);
        }
    }


    // ------------------------------------------------------------------------

    private static final String HELP_TEXT = "<html>" + CacheFormUtil.getStyle() +
        "<body><p>When you start Online Cache Initialization" +
        ", this webserver connects to the Baan server that you have selected. " +
        "XFE dumps are generated on the selected Baan server " +
        "for the selected range of packages and transferred to this webserver. " +
        "Subsequently a process is started on this webserver that converts the " +
        "XFE dumps and stores the resulting Java classes into the form cache. " +
        "XFE dumps are stored in a directory structure that originates from the " +
        "XFE root directory.</p><p>" +
        "NOTE: Cache initialization may take a long time." +
        "</p></body></html>";

    // ------------------------------------------------------------------------

    static final String CONNECT_BUTTON = "Connect";

    /**
     * Shared by the Disconnect button, actionPerformed and the connect callback that enables the
     * button.
     */
    static final String DISCONNECT_BUTTON = "Disconnect";

    /**
     * Service name for every request built in newRequest.
     */
    private static final String SERVICE = "OnlineCacheServlet";

    /**
     * Lookup name of the login panel, which is disabled after a successful connect and re-enabled
     * on disconnect.
     */
    private static final String LOGIN_PANEL = "loginpanel";

    /**
     * GridBag container that holds every section; the parameter panels and the tree or filler are
     * swapped inside it at runtime.
     */
    private JComponent m_outerPanel;

    /**
     * Built on first use by its getter, like the other two parameter panels; the enable, disable
     * and clear helpers skip any of them that is still null.
     */
    private JComponent m_newGeminiStyleParameterPanel;

    /**
     * Built lazily by getPackageModuleTree and kept for reuse after it is removed from the layout.
     */
    private JComponent m_treePane;

    private JComponent m_oldGeminiStyleParameterPanel;

    private JComponent m_nonGeminiStyleParameterPanel;

    /**
     * Invisible placeholder with the tree's minimum size, placed in the tree's cell for the
     * old-style and non-Gemini views so the column keeps its width. Evaluating this initializer
     * also builds the tree through getPackageModuleTree.
     */
    private Component m_filler = Box.createRigidArea(getPackageModuleTree().getMinimumSize());

    /**
     * Copy of the parameter cell's constraints (column 0, row 2), reused by the show methods so
     * each swapped-in panel lands in the same cell.
     */
    private final GridBagConstraints m_parameterConstraints;

    /**
     * Copy of the tree cell's constraints (column 1, rows 1 to 3), reused when the tree and the
     * filler replace each other.
     */
    private final GridBagConstraints m_treeConstraints;

    /**
     * The form's default button: Connect until a connect succeeds, then Start, and Connect again
     * after disconnect.
     */
    private JButton m_defaultButton;

    /**
     * Maps each combo box to the last selected WItem that itemStateChanged acted on, so
     * reselecting the same item sends no new request.
     */
    private Map m_valueMap = new HashMap();

    /**
     * Names the parameter panel now in m_outerPanel; it starts as "newgemif" because the
     * constructor adds the new-style panel and the tree.
     */
    private String m_current_uinterface = "newgemif";

    // ------------------------------------------------------------------------

    public NewOnlineCacheForm(AbstractBackend a_backend, String a_formCode)
    {
        super(a_backend, a_formCode);
        // Registers for framework events through the IFrameworkListener interface this form
        // implements.
        a_backend.getFramework().addFrameworkListener(this);

        // Outer panel

        m_outerPanel = new WPanel(new GridBagLayout());

        // One constraints object is changed for each cell below; fields that are not reset carry
        // over to the next cell.
        GridBagConstraints constraints = getDefaultGridbagConstraints();
        
        // Row 0: the directory panel spans columns 0 and 1.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 2;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        m_outerPanel.add(createDirectoryPanel(), constraints);

        // Row 1, column 0: the login panel; gridwidth drops back to 1 so the tree can take column
        // 1 from this row down.
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        m_outerPanel.add(createLoginPanel(), constraints);

        // Row 2, column 0: the new-style parameter panel, which is shown by default.
        constraints.gridy = 2;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.VERTICAL;
        // Disabled until a connect succeeds; the getinterface callback enables it again through
        // enableParameterPanels.
        disableAll(getNewGeminiStyleParameterPanel());
        
        m_outerPanel.add(getNewGeminiStyleParameterPanel(), constraints);

        // Store constraints so we can switch the parameter panels later.

        m_parameterConstraints = ((GridBagLayout)m_outerPanel.getLayout())
            .getConstraints(getNewGeminiStyleParameterPanel());

        // Row 3, column 0: the start panel takes the spare vertical space (weighty 1) and starts
        // disabled; the connect callback later enables its Start button.
        constraints.gridy = 3;
        constraints.gridx = 0;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.NONE;
        JPanel startPanel = createStartPanel();
        disableAll(startPanel);
        m_outerPanel.add(startPanel, constraints);

        // Column 1, rows 1 to 3: the package/module tree, taking the spare width (weightx 1) and
        // disabled until connect.
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.gridheight = 3;
        constraints.fill = GridBagConstraints.VERTICAL;
        disableAll(getPackageModuleTree());
        m_outerPanel.add(getPackageModuleTree(), constraints);

        // Store constraints so we can switch the parameter panels later

        m_treeConstraints = ((GridBagLayout)m_outerPanel.getLayout())
            .getConstraints(getPackageModuleTree());

        // Column 2, rows 0 to 3: the help panel, with zero insets and a one-pixel left line added
        // outside its existing border.
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.weightx = 0;
        constraints.gridheight = 4;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.fill = GridBagConstraints.VERTICAL;
        final JComponent helpPanel = createHelpPanel();
        helpPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 1, 0, 0, BORDER_COLOR),
                helpPanel.getBorder()));
        m_outerPanel.add(helpPanel, constraints);


        // mapNames runs on the whole panel here and again after each panel swap, before
        // getWComponent looks up fields by name.
        add(m_outerPanel);
        mapNames(m_outerPanel);
        JButton connectButton = (JButton)getWComponent(CONNECT_BUTTON);
        
        // Only stored here; replaceDefaultButton, which also installs the button on the root pane,
        // is used after connect and disconnect.
        setDefaultButton(connectButton);

        // Initialize the environments list
        sendRequest("getenvs");

        // Get last used parameters
        sendRequest("getlru");
        boolean b = false;
        if (!setFirstFocus(new String[] {"xferootdir", "logdir",
                "baanenv", "username", "password"}))
        {
            // Runs only when none of the five listed fields is empty; focus then goes to the
            // environment combo box.
            b = getWComponent("baanenv").requestFocusInWindow();
        }
        refresh();
    }


    // ------------------------------------------------------------------------
    public String[] getHelpId()
    {
        // Help topic path paired with the running version.
        return new String[] {
            "webtop/administration/onlinehelp_admin_console/online_form_cache",
            VersionInfo.getVersion()};
    }
    
    // ------------------------------------------------------------------------

    private boolean setFirstFocus(String[] a_components)
    {
        // Gives focus to the first listed field whose value is empty and returns true;
        // non-InputField components are skipped. For example, if xferootdir is filled and logdir
        // is empty, logdir gets focus. False means every listed input field had a value.
        for (int i = 0; i < a_components.length; i++)
        {
            final JComponent component = getWComponent(a_components[i]);
            if (component instanceof InputField)
            {
                if (StringUtil.isEmpty(((InputField)component).getValue()))
                {
                    component.requestFocusInWindow();
                return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------------

    private JPanel createLoginPanel()
    {
        // Rows: environment, user name, password, a 4-pixel spacer, the Connect/Disconnect pair in
        // column 1, then vertical glue.
        final JPanel loginPanel = new WPanel(new GridBagLayout());
        // Lookup name used to disable and re-enable this whole panel.
        loginPanel.putClientProperty("name", LOGIN_PANEL);

        loginPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        loginPanel.setAlignmentY(Component.TOP_ALIGNMENT);

        loginPanel.setBorder(GENERAL_MARGIN);

        GridBagConstraints constraints = getDefaultGridbagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0;
        loginPanel.add(new WLabel("Baan environment"), constraints);

        // RELATIVE puts the combo box right after the label in the same row, and weightx 1 lets it
        // take the spare width.
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.weightx = 1.0f;
        loginPanel.add(new EnvironmentComboBox(), constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0;
        loginPanel.add(new WLabel("User name"), constraints);

        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.weightx = 1;
        loginPanel.add(new UserTextField(), constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0;
        loginPanel.add(new WLabel("Password"), constraints);

        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.weightx = 1;
        loginPanel.add(new PasswordTextField(), constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0;
        // Row 3 holds only this 4-pixel vertical spacer.
        loginPanel.add(Box.createRigidArea(new Dimension(0, 4)), constraints);

        // gridy is incremented again, so the spacer keeps row 3 and the button pair sits in row 4,
        // column 1, under the fields.
        constraints.gridx = 1;
        constraints.gridy++;

        // A plain JPanel starts with a FlowLayout, which the cast relies on; zero horizontal gap,
        // with a 10-pixel strut between the two buttons.
        final JPanel connectPanel = new JPanel();
        FlowLayout layout = (FlowLayout)connectPanel.getLayout();
        layout.setHgap(0);
        layout.setVgap(10);

        connectPanel.add(new ConnectButton(this));
        connectPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        connectPanel.add(new DisconnectButton(this));

        loginPanel.add(connectPanel, constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weighty = 1;
        // Glue in the last row takes the leftover height, keeping the rows above at the top.
        loginPanel.add(Box.createVerticalGlue(), constraints);

        return loginPanel;
    }

    // ------------------------------------------------------------------------

    private JPanel createOldGeminiStyleParameterPanel()
    {
        // Old-style panel: package combination and language fields, then a 3x3 From/To grid for
        // package and module ranges.
        final JPanel parameterPanel = new WPanel(new GridBagLayout());

        parameterPanel.setBorder(GENERAL_MARGIN);
        parameterPanel.setAlignmentY(Component.TOP_ALIGNMENT);

        GridBagConstraints constraints = getDefaultGridbagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0;
        parameterPanel.add(new WLabel("Package combination"), constraints);

        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.weightx = 1;
        parameterPanel.add(new PackageCombinationTextField(true), constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0;
        parameterPanel.add(new WLabel("Language code"), constraints);

        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.weightx = 1;
        parameterPanel.add(new LanguageTextField(true), constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0;
        // Row 2 is a 5-pixel gap before the range grid.
        parameterPanel.add(Box.createVerticalStrut(5), constraints);
        
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0;
        // The blank label in row 3 lines up with the grid's header row.
        parameterPanel.add(new JLabel(" "), constraints);

        // The grid spans rows 3 to 5, so its package row sits beside "Package(s)" in row 4 and its
        // module row beside "Module(s)" in row 5.
        constraints.gridx = 1;
        constraints.gridheight = 3;
        constraints.weightx = 1;

        // GridLayout fills row by row: headers, then packfrom to packto, then modfrom to modto,
        // with a centered dash in the middle column.
        JPanel packageAndModuleFields = new JPanel(new GridLayout(3, 3, 1, 1));
        packageAndModuleFields.add(new JLabel(" From"));
        packageAndModuleFields.add(new JLabel(" "));
        packageAndModuleFields.add(new JLabel(" To"));
        packageAndModuleFields.add(new PackageTextField(true, "packfrom"));
        packageAndModuleFields.add(new JLabel("-", SwingConstants.CENTER));
        packageAndModuleFields.add(new PackageTextField(true, "packto"));
        packageAndModuleFields.add(new ModuleTextField(true, "modfrom"));
        packageAndModuleFields.add(new JLabel("-", SwingConstants.CENTER));
        packageAndModuleFields.add(new ModuleTextField(true, "modto"));
        parameterPanel.add(packageAndModuleFields, constraints);

        // gridheight goes back to 1 so the labels each take a single row.
        constraints.gridheight = 1;
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0;
        parameterPanel.add(new WLabel("Package(s)"), constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0;
        parameterPanel.add(new WLabel("Module(s)"), constraints);


        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0;
        constraints.weighty = 1;
        // Glue with weighty 1 takes the leftover height below the fields.
        parameterPanel.add(Box.createVerticalGlue(), constraints);

        return parameterPanel;
    }

    // ------------------------------------------------------------------------

    private JPanel createNonGeminiStyleParameterPanel()
    {
        // Non-Gemini panel: only a package range, with no package combination, language or module
        // fields.
        final JPanel parameterPanel = new WPanel(new GridBagLayout());

        parameterPanel.setBorder(GENERAL_MARGIN);
        parameterPanel.setAlignmentY(Component.TOP_ALIGNMENT);

        GridBagConstraints constraints = getDefaultGridbagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0;
        // first row is empty
        parameterPanel.add(new JLabel(" "), constraints);

        // The 2x3 grid spans rows 0 and 1, pairing its field row with the "Package(s)" label in
        // row 1.
        constraints.gridx = 1;
        constraints.gridheight = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;

        JPanel packageAndModuleFields = new JPanel(new GridLayout(2, 3, 1, 1));
        packageAndModuleFields.add(new JLabel(" From"));
        packageAndModuleFields.add(new JLabel(" "));
        packageAndModuleFields.add(new JLabel(" To"));
        packageAndModuleFields.add(new PackageTextField(true, "packfrom"));
        packageAndModuleFields.add(new JLabel("-", SwingConstants.CENTER));
        packageAndModuleFields.add(new PackageTextField(true, "packto"));
        parameterPanel.add(packageAndModuleFields, constraints);

        constraints.gridheight = 1;
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0;
        parameterPanel.add(new WLabel("Package(s)"), constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0;
        constraints.weighty = 1;
        parameterPanel.add(Box.createVerticalGlue(), constraints);

        return parameterPanel;
    }

    // ------------------------------------------------------------------------

    private JComponent getNewGeminiStyleParameterPanel()
    {
        // Created on the first call and then reused, so the swap methods remove and re-add this
        // same instance.
        if (m_newGeminiStyleParameterPanel == null)
        {
            m_newGeminiStyleParameterPanel = createNewGeminiStyleParameterPanel();
        }
        return m_newGeminiStyleParameterPanel;
    }

    /**
     * Same lazy creation as the new-style panel.
     */
    private JComponent getOldGeminiStyleParameterPanel()
    {
        if (m_oldGeminiStyleParameterPanel == null)
        {
            m_oldGeminiStyleParameterPanel = createOldGeminiStyleParameterPanel();
        }
        return m_oldGeminiStyleParameterPanel;
    }

    /**
     * Same lazy creation as the new-style panel.
     */
    private JComponent getNonGeminiStyleParameterPanel()
    {
        if (m_nonGeminiStyleParameterPanel == null)
        {
            m_nonGeminiStyleParameterPanel = createNonGeminiStyleParameterPanel();
        }
        return m_nonGeminiStyleParameterPanel;
    }

    // ------------------------------------------------------------------------

    private JComponent getPackageModuleTree()
    {
        // Created on first call; the m_filler initializer is normally the first caller.
        if (m_treePane == null)
        {
            m_treePane = createPackageModuleTree();
        }
        return m_treePane;
    }

    // ------------------------------------------------------------------------
    
    public String getTitleForHeader()
    {
        return TITLE;
    }
    
    /**
     * The tab shows the same title as the header.
     */
    public String getTitleForTab()
    {
        return getTitleForHeader();
    }

    // ------------------------------------------------------------------------
    // ActionListener methods.

    public void actionPerformed(ActionEvent a_event)
    {
        // The superclass handles the event first; only Connect and Disconnect commands are handled
        // here.
        super.actionPerformed(a_event);

        if (CONNECT_BUTTON.equals(a_event.getActionCommand()))
        {
            // Asynchronous; the UI changes after a successful connect happen in the sendRequest
            // callback.
            sendRequest("connect");
        }
        else if (DISCONNECT_BUTTON.equals(a_event.getActionCommand()))
        {
            // Sends "close" without waiting for the reply, then puts the form back in its
            // pre-connect state straight away.
            sendRequest("close");
            // The login panel is enabled again, Disconnect and Start are disabled, Connect becomes
            // the default button, and the password text is cleared.
            enableAll(getWComponent(LOGIN_PANEL));
            getWComponent(DISCONNECT_BUTTON).setEnabled(false);
            getWComponent("Start").setEnabled(false);
            
            replaceDefaultButton((JButton)getWComponent(CONNECT_BUTTON));
            ((JTextComponent)getWComponent("password")).setText(null);

            // The parameter panels are disabled and then emptied, so a later connect starts from
            // fresh server data; panels never built are skipped.
            disableParameterPanels();
            clearParameterPanels();
        }
    }

    // ------------------------------------------------------------------------

    private void showOldGeminiStyleInterface()
    {
        // The old-style panel takes the parameter cell and the filler takes the tree's cell; the
        // tree is removed but kept in m_treePane for reuse.
        removeCurrentInterface();
        m_outerPanel.add(getOldGeminiStyleParameterPanel(), m_parameterConstraints);
        m_outerPanel.remove(getPackageModuleTree());
        m_outerPanel.add(m_filler, m_treeConstraints);
        // Names are mapped again because the set of children has changed.
        mapNames(m_outerPanel);
        m_current_uinterface = "oldgemif";
        refresh();
    }

    // ------------------------------------------------------------------------

    private void showNewGeminiStyleInterface()
    {
        // The new-style view enables its panel and the tree, which may still be disabled from the
        // constructor or from a disconnect.
        removeCurrentInterface();
        m_outerPanel.add(getNewGeminiStyleParameterPanel(), m_parameterConstraints);
        enableAll(getNewGeminiStyleParameterPanel());
        // Container.remove does nothing if the filler is not a child, so this is harmless when
        // coming from the new-style view.
        m_outerPanel.remove(m_filler);
        m_outerPanel.add(getPackageModuleTree(), m_treeConstraints);
        enableAll(getPackageModuleTree());
        mapNames(m_outerPanel);
        m_current_uinterface = "newgemif";
        refresh();
    }

    // ------------------------------------------------------------------------

    private void showNonGeminiStyleInterface()
    {
        // Same swap as the old-style view, using the non-Gemini panel.
        removeCurrentInterface();
        m_outerPanel.add(getNonGeminiStyleParameterPanel(), m_parameterConstraints);
        m_outerPanel.remove(getPackageModuleTree());
        m_outerPanel.add(m_filler, m_treeConstraints);
        mapNames(m_outerPanel);
        m_current_uinterface = "nongemif";
        refresh();
    }

    // ------------------------------------------------------------------------

    private void removeCurrentInterface()
    {
        // Removes only the panel that matches the current name; an unrecognized name removes
        // nothing.
        if ("newgemif".equals(m_current_uinterface))
        {
            m_outerPanel.remove(getNewGeminiStyleParameterPanel());
        }
        else if ("oldgemif".equals(m_current_uinterface))
        {
            m_outerPanel.remove(getOldGeminiStyleParameterPanel());
        }
        else if ("nongemif".equals(m_current_uinterface))
        {
            m_outerPanel.remove(getNonGeminiStyleParameterPanel());
        }
    }

    // ------------------------------------------------------------------------

    private void clearAll(Component a_component)
    {
        // Recursively empties inputs: text fields get null text, combo boxes lose all items and
        // WCheckTree nodes are removed. Every Container is then walked, including the ones just
        // cleared. Null is ignored.
        if (a_component != null)
        {
            if (a_component instanceof JTextField)
            {
                ((JTextField)a_component).setText(null);
            }
            else if (a_component instanceof JComboBox)
            {
                ((JComboBox)a_component).removeAllItems();
            }
            else if (a_component instanceof WCheckTree)
            {
                ((WCheckTree)a_component).removeAllNodes();
            }

            if (a_component instanceof Container)
            {
                Component[] components = ((Container)a_component).getComponents();
                for (int i = 0; i < components.length; i++)
                {
                    clearAll(components[i]);
                }
            }
        }
    }

    // ------------------------------------------------------------------------

    private void disableAll(Component a_component)
    {
        // Recursively disables the component and every descendant; null is ignored, so callers may
        // pass panels that were never built.
        if (a_component != null)
        {
            a_component.setEnabled(false);

            if (a_component instanceof Container)
            {
                Component[] components = ((Container)a_component).getComponents();
                for (int i = 0; i < components.length; i++)
                {
                    disableAll(components[i]);
                }
            }
        }
    }

    // ------------------------------------------------------------------------

    private void enableAll(Component a_component)
    {
        // Mirror of disableAll: enables the component and every descendant, ignoring null.
        if (a_component != null)
        {
            a_component.setEnabled(true);

            if (a_component instanceof Container)
            {
                Component[] components = ((Container)a_component).getComponents();
                for (int i = 0; i < components.length; i++)
                {
                    enableAll(components[i]);
                }
            }
        }
    }


    // ------------------------------------------------------------------------

    void sendRequest(final String a_action)
    {
        // Builds the request for the action, then attaches one callback that reacts according to
        // the same action string.
        Request request = null;

        // Actions with extra arguments have their own builders; any other action gets only the
        // common arguments from newRequest.
        if ("connect".equals(a_action))
        {
            request = requestConnect(a_action);
        }
        else if ("getpacksmods".equals(a_action))
        {
            request = requestPackageModuleTree(a_action);
        }
        else if ("check".equals(a_action))
        {
            request = requestCheck(a_action);
        }
        else if ("setcachedir".equals(a_action))
        {
            request = requestSetCacheDir(a_action);
        }
        else if ("fill".equals(a_action))
        {
            // The fill action is handled wholly by requestFillAndShow and returns before any
            // callback is built.
            requestFillAndShow(a_action);
            return;
        }
        else
        {
            request = newRequest(a_action);

        }

        // Runs when the reply arrives; the callback reads a_action from the enclosing call, which
        // is why that parameter is final.
        CommLib.InvokeLater r = new CommLib.InvokeLater()
        {
            public void run()
            {
                // With no response there is nothing to act on, so every branch is skipped.
                if (m_response == null)
                {
                    return;
                }

                // Loads the last used parameters into the form fields.
                if ("getlru".equals(a_action))
                {
                    fillFields(m_response);
                }
                else if ("getenvs".equals(a_action))
                {
                    initEnvironmentList(m_response);
                }
                else if ("connect".equals(a_action))
                {
                    // Status "ready" means login succeeded: the login panel is locked, Disconnect
                    // and Start are enabled, the interface type is requested next, and Start
                    // becomes the default button.
                    String status = m_response.getArg("status");

                    if ("ready".equals(status))
                    {
                        disableAll(getWComponent(LOGIN_PANEL));
                        getWComponent(DISCONNECT_BUTTON).setEnabled(true);
                        sendRequest("getinterface");
                        getWComponent("Start").setEnabled(true);
                        
                        replaceDefaultButton((JButton)getWComponent("Start"));
                    }
                    else
                    {
                        displayErrorDialog(m_response);
                    }
                }
                else if ("getinterface".equals(a_action))
                {
                    String status = m_response.getArg("status");
                    if ("ready".equals(status))
                    {
                        // Swaps the parameter panel to match the server's interface value; only
                        // "newgemif" has a package-combination list to fetch.
                        String uinterface =
                            setUserInterface(m_response);
                        if ("newgemif".equals(uinterface))
                        {
                            sendRequest("getpackcombs");
                        }
                        // Enables every built parameter panel and the tree, whichever one is
                        // shown.
                        enableParameterPanels();
                    }
                    else
                    {
                        displayErrorDialog(m_response);
                    }
                }
                else if ("getpackcombs".equals(a_action))
                {
                    // Languages are requested only when a package combination is selected after
                    // the list is filled. For example, a non-empty packcomb leads to getlangs, a
                    // non-empty lang then leads to getpacksmods, and an empty value stops the
                    // chain there.
                    initPackageCombList(m_response);
                    InputField packageComb =
                        (InputField)getWComponent("packcomb");
                    String value = packageComb.getValue();
                    if (StringUtil.notEmpty(value))
                    {
                        sendRequest("getlangs");
                    }
                }
                else if ("getlangs".equals(a_action))
                {
                    // Same pattern: the tree is fetched only when a language value is present.
                    initLanguageList(m_response);
                    InputField language =
                        (InputField)getWComponent("lang");
                    String value = language.getValue();
                    if (StringUtil.notEmpty(value))
                    {
                    sendRequest("getpacksmods");
                }
                }
                else if ("getpacksmods".equals(a_action))
                {
                    // Loads the package/module tree for the selected combination.
                    initPackageModuleTree(m_response);
                }
                else if ("check".equals(a_action))
                {
                    // the dir is good or the user clicked OK on a confirm dialog
                    boolean ok = false;

                    // Three outcomes: "ready" continues, "alert" shows the error and stops, and
                    // any other status continues only when the response carries a "confirm"
                    // argument.
                    String status = m_response.getArg("status");
                    if ("ready".equals(status))
                    {
                        ok = true;
                    }
                    else if ("alert".equals(status))
                    {
                        displayErrorDialog(m_response);
                    }
                    else if (m_response.getArg("confirm") != null)
                    {
                        ok = true;
                    }

                    if (ok)
                    {
                        // Starts the fill, which goes through requestFillAndShow rather than this
                        // callback.
                        sendRequest("fill");
                    }
                }
            }
        };

        // A null request sends nothing, so the callback never runs.
        if (request != null)
        {
           request.send(r);
        }
    }

    // ------------------------------------------------------------------------

    final Request newRequest(String a_action)
    {
        // Every request targets SERVICE with "erp" and carries the action and the method
        // "refresh"; the builders add their own arguments on top.
        Request request =
            new Request(getFramework(), SERVICE, "erp");

        request.setArg("action", a_action);
        request.setArg("method", "refresh");
        return request;
    }

    // ------------------------------------------------------------------------

    private Request requestConnect(String a_action)
    {
        // Reads the three login fields by name; the password is sent as a String argument beside
        // the user name and environment.
        Request request = newRequest(a_action);

        InputField userField = (InputField)getWComponent("username");
        request.setArg("username", userField.getValue());

        InputField passwordField = (InputField)getWComponent("password");
        request.setArg("password", passwordField.getValue());

        InputField environmentField = (InputField)getWComponent("baanenv");
        request.setArg("baanenv", environmentField.getValue());

        // Send out client IP and host name.

        request.setArg("hostname", SystemUtil.getHostName());
        // The client's host name and IP address come from SystemUtil.
        request.setArg("ipaddress", SystemUtil.getIPAddress());

        return request;
    }

    // ------------------------------------------------------------------------

    private Request requestPackageModuleTree(String a_action)
    {
        // Sends the selected package combination so the server can return the matching tree.
        Request request = newRequest(a_action);
        InputField userField = (InputField)getWComponent("packcomb");
        request.setArg("packcomb", userField.getValue());
        return request;
    }

    // ------------------------------------------------------------------------

    protected void handleResponse(Response a_response)
    {
        System.err.println("HandleResponse was called");

    }

    // ------------------------------------------------------------------------

    final String getHelpText()
    {
        return HELP_TEXT;
    }

    // ------------------------------------------------------------------------
    // ItemListener methods

    public void itemStateChanged(ItemEvent a_itemEvent)
    {
        // Acts only on SELECTED events, so the DESELECTED event that also comes with a change is
        // ignored.
        if (ItemEvent.SELECTED == a_itemEvent.getStateChange())
        {
            Component component = (Component)a_itemEvent.getSource();
            // Compares the new item with the last one recorded for this combo; on the first
            // selection nothing is recorded yet.
            WItem value = (WItem)m_valueMap.get(component);
            WItem newValue = (WItem)a_itemEvent.getItem();
            if (!newValue.equals(value))
            {
                // Reads the source's name through InputField; only the "packcomb" combo triggers a
                // tree reload, and only then is the new item recorded.
                final String name = ((InputField)component).getWName();

                if ("packcomb".equals(name))
                {
                    sendRequest("getpacksmods");
                    m_valueMap.put(component, newValue);
                }
            }
        }
    }

    // ------------------------------------------------------------------------

    final JComponent getXfeDirectoryField()
    {
        // The field is named "xferootdir", the first name setFirstFocus checks.
        final JComponent textField = new DirectoryTextField("xferootdir");
        return textField;
    }
    // ------------------------------------------------------------------------

    public Dimension getMinimumSize()
    {
        // Fixed minimum of 725 by 425 pixels.
        return new Dimension(725, 425);
    }

    // ------------------------------------------------------------------------
    
    public void onClose()
    {
        // Closes the server session before the superclass closes the form.
        sendRequest("close");
        super.onClose();
    }

    // ------------------------------------------------------------------------
    
    public void tempHide(boolean a_hide)
    {
    }

    // ------------------------------------------------------------------------

    public final JButton getDefaultButton()
    {
        return m_defaultButton;
    }


    // ------------------------------------------------------------------------

    private void setLastUserInterface(Response a_response)
    {
        final String uinterface = a_response.getArg("interface");
    }

    // ------------------------------------------------------------------------

    final void replaceDefaultButton(JButton a_defaultButton)
    {
        // Stores the button and installs it on the internal frame's root pane so Enter activates
        // it; a null button is only stored.
        m_defaultButton = a_defaultButton;

        if (m_defaultButton != null)
        {
            getFormContainer().getInternalFrame().getRootPane()
                .setDefaultButton(m_defaultButton);
        }
    }

    // ------------------------------------------------------------------------
    
    final void setDefaultButton(JButton a_button)
    {
        // Stores the button without touching the root pane.
        m_defaultButton = a_button;
    }
    // ------------------------------------------------------------------------

    private void enableParameterPanels()
    {
        // Panels never built are still null and are skipped by enableAll.
        enableAll(m_oldGeminiStyleParameterPanel);
        enableAll(m_newGeminiStyleParameterPanel);
        enableAll(m_nonGeminiStyleParameterPanel);
        enableAll(m_treePane);
    }

    // ------------------------------------------------------------------------

    private void disableParameterPanels()
    {
        // Panels never built are still null and are skipped by disableAll.
        disableAll(m_oldGeminiStyleParameterPanel);
        disableAll(m_newGeminiStyleParameterPanel);
        disableAll(m_nonGeminiStyleParameterPanel);
        disableAll(m_treePane);
    }

    // ------------------------------------------------------------------------

    private void clearParameterPanels()
    {
        // Panels never built are still null and are skipped by clearAll.
        clearAll(m_oldGeminiStyleParameterPanel);
        clearAll(m_newGeminiStyleParameterPanel);
        clearAll(m_nonGeminiStyleParameterPanel);
        clearAll(m_treePane);
    }

    // ------------------------------------------------------------------------

    private String setUserInterface(Response a_response)
    {
        // Rebuilds the view only when the value differs from the current one. "newgemif" and
        // "oldgemif" pick their own panels, and any other value falls back to the non-Gemini view.
        // For example, with "newgemif" current and "oldgemif" received, the new panel is removed,
        // the old one added, and the filler replaces the tree.
        final String uinterface = a_response.getArg("interface");

        if (!m_current_uinterface.equals(uinterface))
        {
            if ("newgemif".equals(uinterface))
            {
                showNewGeminiStyleInterface();
            }
            else if ("oldgemif".equals(uinterface))
            {
                showOldGeminiStyleInterface();
            }
            else
            {
                showNonGeminiStyleInterface();
            }
            // The stored name is set to exactly the value the server sent, replacing the one the
            // show method just set.
            m_current_uinterface = uinterface;
        }

        // The caller uses the returned value to decide whether to fetch package combinations.
        return uinterface;
         
    }

}
