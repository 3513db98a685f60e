/*
 * Runs an admin form that exports a user's homepage into a chosen package and module of a chosen
 * environment. The init methods request environment and user data and build the layout, and
 * handleResponse routes each server reply by its "action" argument. A "connect" reply unlocks the
 * lists and asks for package combinations; picking a combination fetches packages and modules.
 * List selections fill the next list and decide whether the Export command is enabled. An export
 * reply either reports success or, when files already exist, offers to resend the same export with
 * overwrite set.
 */
package com.calravio.erp.client.adminforms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One instance listens to the package-combination box as an ItemListener and to all five lists as
 * a ListSelectionListener. The buttons also pass this form as their action listener, so that
 * interface comes from the superclass.
 */
public class HomepageExportForm extends HomepageForm implements ItemListener, ListSelectionListener
{
    /**
     * Built from a "package" element: each direct child named "module" (any case) becomes a
     * Module, and other children are ignored. If the element itself is not named "package", the
     * name stays null and the module list stays empty. As a container, a selected Package supplies
     * the module list's contents.
     */
    private class Package implements HomepageForm.Item, HomepageForm.HomepageContainer
    {
        private String m_name;
        private List<Module> m_modules = new ArrayList<>();

        private Package(XMLElement a_packageElement)
        {
            if ("package".equalsIgnoreCase(a_packageElement.getName()))
            {
                m_name = (String) a_packageElement.getAttribute(ATTR_NAME);
                List<XMLElement> children = a_packageElement.getChildren();
                for (XMLElement childElement : children)
                {
                    String tagName = childElement.getName();
                    if ("module".equalsIgnoreCase(tagName))
                    {
                        m_modules.add(new Module(childElement));
                    }
                }
            }
        }

        @Override
        public List<? extends Item> getContents()
        {
            // Returns the held list itself, so whoever gets it sees the same instance that the
            // constructor filled.
            return  m_modules;
        }

        @Override
        public String getTreeLabel()
        {
            return m_name;
        }
        @Override
        public String getValue()
        {
            return  m_name;
        }

        @Override
        public String toString()
        {
            return m_name;
        }
    }

    /**
     * Leaf item whose NAME attribute serves as the tree label, the value sent to the server and
     * the list text alike.
     */
    private class Module implements HomepageForm.Item
    {
        private String m_name;

        private Module(XMLElement a_moduleElement)
        {
            m_name = (String) a_moduleElement.getAttribute(ATTR_NAME);
        }

        @Override
        public String getTreeLabel()
        {
            return m_name;
        }
        @Override
        public String getValue()
        {
            return m_name;
        }

        @Override
        public String toString()
        {
            return m_name;
        }
    }

    /**
     * Root of the package list, read from a "package_combination" element. Only direct "package"
     * children become entries, and a root with any other name gives an empty list.
     */
    private class PackageDataSet implements HomepageForm.HomepageContainer
    {
        private List<Package> m_packages = new ArrayList<>();

        private PackageDataSet(XMLElement a_packCombElement)
        {
            if (TAG_PACKCOMB.equalsIgnoreCase(a_packCombElement.getName()))
            {
                List<XMLElement> children = a_packCombElement.getChildren();
                for (XMLElement childElement : children)
                {
                    String tagName = childElement.getName();
                    if ("package".equalsIgnoreCase(tagName))
                    {
                        m_packages.add(new Package(childElement));
                    }
                }
            }
        }

        @Override
        public List<? extends HomepageForm.Item> getContents()
        {
            return  m_packages;
        }
    }

    // ComboBox
    private JComboBox m_packCombBox = new JComboBox();

    // Button
    private JButton m_connectButton = new JButton();

    /**
     * Shares the login row with the connect button; setEnablement keeps exactly one of the two
     * enabled.
     */
    private JButton m_disconnectButton = new JButton();

    // UserDataSet
    private HomepageForm.UserDataSet m_userDataSet;

    // PackageDataSet
    private HomepageExportForm.PackageDataSet m_packageDataSet;

    // ComboBox
    private JComboBox m_environmentBox = new JComboBox();

    /**
     * Saved to history on connect, and sent as "account" with the package-combination,
     * package/module and export requests.
     */
    private JTextField m_accountField = JTextComponentCreator.createTextField();

    /**
     * Read only through getPassword, which turns an empty field into null.
     */
    private JPasswordField m_passwordField = new JPasswordField();

    // JLists
    private JList m_userList;

    /**
     * Has no model until a User is selected in the user list; the homepage, package and module
     * lists below are filled the same way.
     */
    private JList m_profileList;

    private JList m_homepageList;

    private JList m_packageList;

    private JList m_moduleList;

    // JPanel
    private JPanel m_connectBox;

    /**
     * Wraps the disconnect button with the same 10-pixel left padding as the connect panel.
     */
    private JPanel m_disconnectBox;

    // Button
    private Command m_exportCommand;

    /**
     * Visible row count shared by all five selection lists.
     */
    private static final int LIST_ROWCOUNT = 10;

    private static final String LABEL_EXPORT_BUTTON = "Export";

    /**
     * Given to the export Command along with this form; the string equals the name of the public
     * method exportHomepages.
     */
    private static final String EXPORT_METHOD_NAME = "exportHomepages";

    /**
     * Preferred width for the package and module scroll panes.
     */
    private static final int WIDTH_PACKAGE_AND_MODULE = 30;

    /**
     * Applied to the user and homepage scroll panes; the profile pane keeps its computed width.
     */
    private static final int WIDTH_USER_AND_PROFILE = 100;

    /**
     * The four MARGIN values form the empty border around each list's scroll pane, passed to
     * createEmptyBorder as top, left, bottom, right.
     */
    private static final int MARGIN_RIGHT = 2;

    private static final int MARGIN_BOTTOM = 0;

    private static final int MARGIN_LEFT = 2;

    private static final int MARGIN_TOP = 1;

    /**
     * Attribute that both Package and Module read their names from.
     */
    private static final String ATTR_NAME = "NAME";

    /**
     * Used to create the request in itemStateChanged and to recognise the matching response action
     * in handleResponse.
     */
    private static final String ACTION_PACKAGE_MODULE_DATA = "package.module.data";

    /**
     * Names both the outgoing export request and the response branch that shows the result or
     * overwrite dialog.
     */
    private static final String ACTION_EXPORT = "export";

    /**
     * The ARG_ keys are set on the export request and read back from the export response to build
     * the dialog texts.
     */
    private static final String ARG_USER = "user";

    private static final String ARG_PROFILE = "profile";

    private static final String ARG_HOMEPAGE = "homepage";

    private static final String ARG_PACKAGE = "package";

    private static final String ARG_MODULE = "module";

    /**
     * Carries the homepage item's toString, while ARG_HOMEPAGE carries its getValue.
     */
    private static final String ARG_TITLE = "title";

    /**
     * Sent as "true" or "false" through String.valueOf.
     */
    private static final String ARG_OVERWRITE = "overwrite";

    /**
     * Returned by getMethod.
     */
    private static final String METHOD_EXPORT_HOMEPAGES = "export.homepages";

    /**
     * Root tag that PackageDataSet requires before it reads any packages.
     */
    private static final String TAG_PACKCOMB = "package_combination";

    /**
     * Used as the title of both result dialogs and by getHomepageTitleForHeader.
     */
    private static final String TITLE_HOMEPAGE_EXPORT = "Homepage Export";

    private static final String TAG_FILESET = "fileset";

    private static final String TAG_FILE = "file";

    /**
     * Creates and sizes the login and combination widgets; they are placed into groups later, in
     * initializeInAWTThread. The button action commands "connect" and "disconnect" are handled
     * through this form's action listener.
     */
    public HomepageExportForm(AbstractBackend a_backend, String a_formCode)
    {
        super(a_backend, a_formCode);

        // Only the width is forced to 200 so that the login column lines up; the height is kept
        // from the widget's own computed size.
        m_environmentBox.setPreferredSize(new Dimension(200, (int) m_environmentBox.getPreferredSize().getHeight()));
        m_environmentBox.setMinimumSize(new Dimension(200, (int) m_environmentBox.getMinimumSize().getHeight()));

        m_accountField.setPreferredSize(new Dimension(200, (int) m_accountField.getPreferredSize().getHeight()));
        m_accountField.setMinimumSize(new Dimension(200, (int) m_accountField.getMinimumSize().getHeight()));

        m_passwordField.setPreferredSize(new Dimension(200, (int) m_passwordField.getPreferredSize().getHeight()));
        m_passwordField.setMinimumSize(new Dimension(200, (int) m_passwordField.getMinimumSize().getHeight()));

        m_packCombBox.setPreferredSize(new Dimension(200, (int) m_packCombBox.getPreferredSize().getHeight()));
        m_packCombBox.setMinimumSize(new Dimension(200, (int) m_packCombBox.getMinimumSize().getHeight()));
        // Selecting a combination triggers itemStateChanged, which requests that combination's
        // packages and modules.
        m_packCombBox.addItemListener(this);

        m_connectButton.setText("Connect");
        m_connectButton.setPreferredSize(new Dimension(100, (int) m_connectButton.getPreferredSize().getHeight()));
        m_connectButton.setMinimumSize(new Dimension(100, (int) m_connectButton.getMinimumSize().getHeight()));
        m_connectButton.setActionCommand("connect");
        m_connectButton.addActionListener(this);

        m_connectBox = new JPanel(new BorderLayout());
        m_connectBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        m_connectBox.add(m_connectButton);

        // Copies the connect button's border and sizes after they are set, so the two buttons look
        // the same in the row.
        m_disconnectButton.setBorder(m_connectButton.getBorder());
        m_disconnectButton.setText("Disconnect");
        m_disconnectButton.setPreferredSize(m_connectButton.getPreferredSize());
        m_disconnectButton.setMinimumSize(m_connectButton.getMinimumSize());
        m_disconnectButton.setActionCommand("disconnect");
        m_disconnectButton.addActionListener(this);

        m_disconnectBox = new JPanel(new BorderLayout());
        m_disconnectBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        m_disconnectBox.add(m_disconnectButton);

    }

    /**
     * Returns the help topic path together with the current version string.
     */
    public String[] getHelpId() {
        return new String[]{"webtop/administration/onlinehelp_admin_console/homepage_export", VersionInfo.getVersion()};
    }

    /**
     * Asks for the environment list and the user data; their replies arrive in handleResponse
     * under "environment.data" and "user.data".
     */
    protected void initializeInResponseHandleThread()
    {
        sendRequest("environment.data", false);
        sendRequest("user.data", false);
    }

    /**
     * Builds the command bar and the layout. The export command is created before any list gets a
     * listener, because valueChanged calls m_exportCommand.enable on every selection event,
     * including ones fired by setInitialSelection at the end.
     */
    protected void initializeInAWTThread()
    {
        setButtonContainer(new ButtonContainer(getFramework()));

        m_exportCommand = new Command(this, EXPORT_METHOD_NAME);
        m_exportCommand.setText(LABEL_EXPORT_BUTTON);
        // Stays disabled until isReadyForExport finds all five lists selected.
        m_exportCommand.enable(false);
        getButtonContainer().showTabCommandButton(m_exportCommand, false, false, "");

        getButtonContainer().refresh();

        XWidgetFactory xWidgetFactory = getWF();

        // Outer grid: row 0 holds the login group, row 1 the combination group, and row 2 holds
        // the two list groups with a spacer between them.
        XGroup xGroup = xWidgetFactory.createXGroup(3, 5, false, true, 0, null, null, false);

        XGroup loginGroup = xWidgetFactory.createXGroup(4, 4, true, false, 1, "Login", null, false);
        loginGroup.addItem(new JLabel("Environment"), 0, 0, 1, 1);
        loginGroup.addItem(m_environmentBox, 0, 1, 1, 1);
        loginGroup.addItem(new JLabel("User"), 1, 0, 1, 1);
        loginGroup.addItem(m_accountField, 1, 1, 1, 1);
        loginGroup.addItem(new JLabel("Password"), 2, 0, 1, 1);
        loginGroup.addItem(m_passwordField, 2, 1, 1, 1);
        loginGroup.addItem(m_connectBox, 2, 2, 1, 1);
        loginGroup.addItem(m_disconnectBox, 2, 3, 1, 1);
        loginGroup.setAlignmentY(Component.TOP_ALIGNMENT);
        xGroup.addItem(loginGroup, 0, 0, 1, 5);

        XGroup packCombGroup = xWidgetFactory.createXGroup(1, 2, true, false, 1, "Package Combination", null, false);
        packCombGroup.addItem(new JLabel("Package Combination"), 0, 0, 1, 1);
        packCombGroup.addItem(m_packCombBox, 0, 1, 1, 1);
        packCombGroup.setAlignmentY(Component.TOP_ALIGNMENT);
        xGroup.addItem(packCombGroup, 1, 0, 1, 5);

        // Rigid area 25 pixels wide that separates the homepage lists from the package and module
        // lists.
        xGroup.addItem(Box.createRigidArea(new Dimension(25, 0)), 2, 1, 1, 1);

        XGroup homepagesGroup = xWidgetFactory.createXGroup(1, 3, true, true, 0, "Homepages", null, false);

        // The model wraps whatever data set m_userDataSet holds right now. A later user.data
        // response replaces the field but not this list's model.
        m_userList = new JList(new HomepageForm.HomepageListModel(m_userDataSet));
        m_userList.setLayoutOrientation(JList.VERTICAL);
        m_userList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_userList.setVisibleRowCount(LIST_ROWCOUNT);
        m_userList.addListSelectionListener(this);
        JScrollPane userScrollPane = new JScrollPane(m_userList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        userScrollPane.setBorder(BorderFactory.createEmptyBorder(MARGIN_TOP, MARGIN_LEFT, MARGIN_BOTTOM, MARGIN_RIGHT));
        userScrollPane.setColumnHeaderView(new JLabel(" User"));
        userScrollPane.setPreferredSize(new Dimension(WIDTH_USER_AND_PROFILE, (int) userScrollPane.getPreferredSize().getHeight()));
        userScrollPane.setMinimumSize(getPreferredSize());
        homepagesGroup.addItem(userScrollPane, 0, 0, 1, 1);

        // Starts empty; valueChanged installs a model once a User is selected.
        m_profileList = new JList();
        m_profileList.setLayoutOrientation(JList.VERTICAL);
        m_profileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_profileList.setVisibleRowCount(LIST_ROWCOUNT);
        m_profileList.addListSelectionListener(this);
        JScrollPane profileScrollPane = new JScrollPane(m_profileList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        profileScrollPane.setBorder(BorderFactory.createEmptyBorder(MARGIN_TOP, MARGIN_LEFT, MARGIN_BOTTOM, MARGIN_RIGHT));
        profileScrollPane.setColumnHeaderView(new JLabel(" Profile"));
        homepagesGroup.addItem(profileScrollPane, 0, 1, 1, 1);

        m_homepageList = new JList();
        m_homepageList.setLayoutOrientation(JList.VERTICAL);
        m_homepageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_homepageList.setVisibleRowCount(LIST_ROWCOUNT);
        m_homepageList.addListSelectionListener(this);
        JScrollPane homepageScrollPane = new JScrollPane(m_homepageList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        homepageScrollPane.setBorder(BorderFactory.createEmptyBorder(MARGIN_TOP, MARGIN_LEFT, MARGIN_BOTTOM, MARGIN_RIGHT));
        homepageScrollPane.setColumnHeaderView(new JLabel(" Homepage"));
        homepageScrollPane.setPreferredSize(new Dimension(WIDTH_USER_AND_PROFILE, (int) homepageScrollPane.getPreferredSize().getHeight()));
        homepageScrollPane.setMinimumSize(getPreferredSize());
        homepagesGroup.addItem(homepageScrollPane, 0, 2, 1, 1);

        xGroup.addItem(homepagesGroup, 2, 0, 1, 1);

        XGroup packModGroup = xWidgetFactory.createXGroup(1, 2, true, true, 0, "Packages & Modules", null, false);

        m_packageList = new JList();
        m_packageList.setLayoutOrientation(JList.VERTICAL);
        m_packageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_packageList.setVisibleRowCount(LIST_ROWCOUNT);
        m_packageList.addListSelectionListener(this);
        JScrollPane packageScrollPane = new JScrollPane(m_packageList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        packageScrollPane.setBorder(BorderFactory.createEmptyBorder(MARGIN_TOP, MARGIN_LEFT, MARGIN_BOTTOM, MARGIN_RIGHT));
        packageScrollPane.setColumnHeaderView(new JLabel(" Package"));
        packageScrollPane.setPreferredSize(new Dimension(WIDTH_PACKAGE_AND_MODULE, (int)  packageScrollPane.getPreferredSize().getHeight()));
        packageScrollPane.setMinimumSize(getPreferredSize());
        packModGroup.addItem(packageScrollPane, 0, 0, 1, 1);

        m_moduleList = new JList();
        m_moduleList.setLayoutOrientation(JList.VERTICAL);
        m_moduleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_moduleList.setVisibleRowCount(LIST_ROWCOUNT);
        m_moduleList.addListSelectionListener(this);
        JScrollPane moduleScrollPane = new JScrollPane(m_moduleList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        moduleScrollPane.setBorder(BorderFactory.createEmptyBorder(MARGIN_TOP, MARGIN_LEFT, MARGIN_BOTTOM, MARGIN_RIGHT));
        moduleScrollPane.setColumnHeaderView(new JLabel(" Module"));
        moduleScrollPane.setPreferredSize(new Dimension(WIDTH_PACKAGE_AND_MODULE, (int) moduleScrollPane.getPreferredSize().getHeight()));
        moduleScrollPane.setMinimumSize(getPreferredSize());
        packModGroup.addItem(moduleScrollPane, 0, 1, 1, 1);

        xGroup.addItem(packModGroup, 2, 3, 1, 1);

        // Starts in the logged-out state: only the login fields and connect button are usable.
        setEnablement(false);
        // Any selection this makes reaches valueChanged, which fills the profile list from the
        // selected user.
        setInitialSelection(m_userList);

        add(xGroup, BorderLayout.CENTER);
    }

    /**
     * Connect is the default button, so the default-button key submits the login.
     */
    @Override
    final JButton getHomepageDefaultButtun()
    {
        return  m_connectButton;
    }

    /**
     * Login inputs and the connect button always take the opposite state from the combination box,
     * the disconnect button and the five lists. For example, true disables environment, account,
     * password and connect, and enables everything else.
     */
    private void setEnablement(boolean a_connected)
    {
        setEnablementOn(m_environmentBox, !a_connected);
        setEnablementOn(m_accountField, !a_connected);
        setEnablementOn(m_passwordField, !a_connected);
        setEnablementOn(m_packCombBox, a_connected);
        setEnablementOn(m_connectButton, !a_connected);
        setEnablementOn(m_disconnectButton, a_connected);
        setEnablementOn(m_userList, a_connected);
        setEnablementOn(m_profileList, a_connected);
        setEnablementOn(m_homepageList, a_connected);
        setEnablementOn(m_packageList, a_connected);
        setEnablementOn(m_moduleList, a_connected);
    }

    /**
     * Skips null responses and those for which handleError returns true, then dispatches on the
     * "action" argument. An empty or unknown action does nothing.
     */
    @Override
    protected void handleResponse(Response a_response)
    {
        if (null != a_response && !handleError(a_response))
        {
            String action = a_response.getArg("action");
            if (StringUtil.notEmpty(action))
            {
                if ("user.data".equals(action))
                {
                    // The "data" argument is XML that is parsed into the user data set.
                    String xmlstring = a_response.getArg("data");
                    XMLElement xmlData = new XMLElement();
                    xmlData.parseString(xmlstring);
                    m_userDataSet = new HomepageForm.UserDataSet(xmlData);
                }
                else if ("environment.data".equals(action))
                {
                    String environmentCSV = a_response.getArg("data");
                    if (StringUtil.notEmpty(environmentCSV))
                    {
                        // Splits on commas, so "DEV,TEST" gives two entries. Empty data leaves the
                        // box as it was.
                        String[] environments = environmentCSV.split(",");
                        initComboBox(m_environmentBox, environments);
                    }
                    String historyEnvironment = getValueFromHistory("environment");
                    if (StringUtil.notEmpty(historyEnvironment))
                    {
                        // A non-editable JComboBox ignores an item that is not in its list, so a
                        // stale history value selects nothing.
                        m_environmentBox.setSelectedItem(historyEnvironment);
                    }
                    String historyAccount = getValueFromHistory("account");
                    if (StringUtil.notEmpty(historyAccount))
                    {
                        m_accountField.setText(historyAccount);
                    }
                }
                else if ("connect".equals(action))
                {
                    // Compares the current login with the saved one before overwriting it. For
                    // example, a saved DEV/admin and a connect as DEV/admin give true, while
                    // TEST/admin gives false. The flag decides whether the packcomb.data branch
                    // restores the saved combination.
                    String historyEnvironment = getValueFromHistory("environment");
                    String historyAccount = getValueFromHistory("account");
                    String environment = (String) m_environmentBox.getSelectedItem();
                    String account = m_accountField.getText();
                    setUsedHistoryLogin(environment.equals(historyEnvironment) && account.equals(historyAccount));
                    putValueInHistory("environment", environment);
                    putValueInHistory("account", account);

                    setEnablement(true);

                    // Export may be ready at once if all the lists still hold selections from an
                    // earlier session.
                    m_exportCommand.enable(isReadyForExport());

                    // Asks for the package combinations available to this environment and account.
                    Request request = createRequest("packcomb.data");
                    request.setArg("environment", environment);
                    request.setArg("account", account);
                    sendRequest(request, true);
                }
                else if ("disconnect".equals(action))
                {
                    // Returns to the login state and clears only the password; environment and
                    // account stay for the next connect.
                    setEnablement(false);
                    m_exportCommand.enable(false);
                    m_passwordField.setText("");
                }
                else if ("packcomb.data".equals(action))
                {
                    String packCombCSV = a_response.getArg("data");
                    if (StringUtil.notEmpty(packCombCSV))
                    {
                        String[] packCombs = packCombCSV.split(",");
                        initComboBox(m_packCombBox, packCombs);
                    }
                    String historyPackComb = getValueFromHistory("packcomb");
                    // Restores the saved combination only for the same login. A changed selection
                    // fires itemStateChanged, which then loads its packages.
                    if (StringUtil.notEmpty(historyPackComb) && usedHistoryLogin())
                    {
                        m_packCombBox.setSelectedItem(historyPackComb);
                    }
                }
                else if (ACTION_PACKAGE_MODULE_DATA.equals(action))
                {
                    String xmlstring = a_response.getArg("data");
                    XMLElement xmlData = new XMLElement();
                    xmlData.parseString(xmlstring);
                    // Replaces the package data and the package list's model; the module list is
                    // refilled only when valueChanged sees a Package selected.
                    m_packageDataSet = new HomepageExportForm.PackageDataSet(xmlData);
                    m_packageList.setModel(new HomepageForm.HomepageListModel(m_packageDataSet));
                    setInitialSelection(m_packageList);

                    // Re-checks readiness because the package list's selection may have changed.
                    m_exportCommand.enable(isReadyForExport());
                }
                else if (ACTION_EXPORT.equals(action))
                {
                    // Reads back the export details from the response to use in the dialog texts.
                    String user = a_response.getArg(ARG_USER);
                    String profile = a_response.getArg(ARG_PROFILE);
                    String homepageTitle = a_response.getArg(ARG_TITLE);
                    String pack = a_response.getArg(ARG_PACKAGE);
                    String module = a_response.getArg(ARG_MODULE);
                    String environment = a_response.getArg("environment");
                    String status = a_response.getArg("status");
                    // A status of "exists" opens the overwrite dialog; any other status, including
                    // none, opens the success message.
                    if (StringUtil.notEmpty(status) && "exists".equals(status))
                    {
                        // Each child of the returned XML names one existing file, and its trimmed
                        // content becomes one row of the file list.
                        String xmlstring = a_response.getArg("data");
                        XMLElement xmlData = new XMLElement();
                        xmlData.parseString(xmlstring);
                        List<XMLElement> files = xmlData.getChildren();

                        ImageIcon icon = ResourceFactory.makeIcon("webtop/client/icons/warning.png");

                        JLabel warningIconLabel = new JLabel(icon);
                        warningIconLabel.setVerticalAlignment(SwingUtilities.TOP);

                        // Forces a 600-pixel width and lets the layout decide the height, so long
                        // messages wrap instead of widening the dialog.
                        JPanel panel = new JPanel(new BorderLayout(15,0)){
                            @Override
                            public Dimension getPreferredSize() {
                                return new Dimension(600, super.getPreferredSize().height);
                            }
                        };
                        panel.add(warningIconLabel, BorderLayout.BEFORE_LINE_BEGINS);

                        JPanel innerPanel = new JPanel();
                        // A single column with any number of rows stacks the message, the file
                        // list and the prompt vertically.
                        innerPanel.setLayout(new GridLayout(0, 1, 0, 0));

                        JTextArea text = JTextComponentCreator.createTextArea("Files exists for homepage \"" + user + "/" + profile + "/" + homepageTitle + "\" in \"" + pack + module + "\" in environment \"" + environment + "\"", 3, 25);
                        text.setLineWrap(true);
                        text.setWrapStyleWord(true);
                        text.setOpaque(false);
                        innerPanel.add(text);

                        DefaultComboBoxModel model = new DefaultComboBoxModel();

                        for (XMLElement fileElement : files)
                        {
                            model.addElement(fileElement.getContentTrimmed());
                        }

                        final JList list = new JList(model);
                        list.setVisibleRowCount(3);
                        list.setOpaque(false);
                        ((DefaultListCellRenderer) list.getCellRenderer()).setOpaque(false);
                        // Clears every selection straight away, so the file list can only be read.
                        list.addListSelectionListener(new ListSelectionListener(){
                            @Override
                            public void valueChanged(ListSelectionEvent a_arg0) {
                                list.clearSelection();
                            }
                        });
                        JScrollPane scrollPane = new JScrollPane(list,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                        scrollPane.setOpaque(false);
                        innerPanel.add(scrollPane);
                        innerPanel.add(new JLabel("Overwrite?"));
                        panel.add(innerPanel, BorderLayout.CENTER);

                        // Confirming resends the export with overwrite set. The resend reads the
                        // current list selections again, not the values carried in this response.
                        ModalDialog.showModalDialog(getFramework(), panel, TITLE_HOMEPAGE_EXPORT,  new Runnable() {
                            @Override
                            public void run() {
                                sendExportRequest(true);
                            }
                        }, null, true ,true);
                    }
                    else
                    {
                        // Success message with no callbacks; the dialog only informs.
                        JPanel panel  = new JPanel(new FlowLayout(FlowLayout.LEADING, 15, 5));
                        ImageIcon icon = ResourceFactory.makeIcon("webtop/client/icons/info.gif");
                        JLabel infoIconLabel = new JLabel(icon);
                        infoIconLabel.setVerticalAlignment(SwingUtilities.TOP);
                        panel.add(infoIconLabel);

                        JTextArea text = JTextComponentCreator.createTextArea("Succesfully exported homepage \"" + homepageTitle + "\" from profile \"" + profile + "\" of user \"" + user + "\" to package/module \"" + pack + module  + "\" of environment \"" + environment + "\".", 3, 50);
                        text.setLineWrap(true);
                        text.setWrapStyleWord(true);
                        text.setOpaque(false);
                        panel.add(text);

                        ModalDialog.showModalDialog(getFramework(), panel, TITLE_HOMEPAGE_EXPORT, null, null, false, false);
                    }
                }
            }
        }
    }

    /**
     * Called through the export command. The first attempt never overwrites; only the "exists"
     * dialog calls sendExportRequest with true.
     */
    public void exportHomepages()
    {
        sendExportRequest(false);
    }

    /**
     * Each of the five lists must have a selection, which isReadyForExport checks before enabling
     * the command; a null selection would fail at the cast-and-call on the Item.
     */
    private void sendExportRequest(boolean a_overwrite)
    {
        Request request = createRequest(ACTION_EXPORT);
        request.setArg("environment", (String) m_environmentBox.getSelectedItem());
        request.setArg("account", m_accountField.getText());
        request.setArg("packcomb", (String) m_packCombBox.getSelectedItem());
        request.setArg(ARG_USER, ((HomepageForm.Item) m_userList.getSelectedValue()).getValue());
        request.setArg(ARG_PROFILE, ((HomepageForm.Item) m_profileList.getSelectedValue()).getValue());
        request.setArg(ARG_HOMEPAGE, ((HomepageForm.Item) m_homepageList.getSelectedValue()).getValue());
        // The title is sent separately for the result messages, while the homepage argument uses
        // getValue.
        request.setArg(ARG_TITLE, ( (HomepageForm.Item) m_homepageList.getSelectedValue()).toString());
        request.setArg(ARG_PACKAGE, ((HomepageForm.Item) m_packageList.getSelectedValue()).getValue());
        request.setArg(ARG_MODULE, ((HomepageForm.Item) m_moduleList.getSelectedValue()).getValue());
        request.setArg(ARG_OVERWRITE, String.valueOf(a_overwrite));
        sendRequest(request, true);
    }

    /**
     * Routes by the type of the selected item: a User fills the profiles, a Profile fills the
     * homepages, and a Package fills the modules. Selections cascade, so picking a user refills
     * the profiles, and a profile selected there fires this again to refill the homepages.
     * Homepage, module and deselection events only re-check readiness.
     */
    @Override
    public void valueChanged(ListSelectionEvent a_event)
    {
        Object selectedItem = null;
        Object source = a_event.getSource();
        // Guards against sources that are not lists; selectedItem then stays null and only
        // readiness is re-checked.
        if (source instanceof JList)
        {
            selectedItem = ((JList) source).getSelectedValue();
        }
        if (selectedItem instanceof HomepageForm.User)
        {
            m_profileList.setModel(new HomepageForm.HomepageListModel((HomepageForm.HomepageContainer) selectedItem));
            setInitialSelection(m_profileList);
        }
        else if (selectedItem instanceof HomepageForm.Profile)
        {
            m_homepageList.setModel(new HomepageForm.HomepageListModel((HomepageForm.HomepageContainer) selectedItem));
            setInitialSelection(m_homepageList);
        }
        else if (selectedItem instanceof Package)
        {
            m_moduleList.setModel(new HomepageForm.HomepageListModel((HomepageForm.HomepageContainer) selectedItem));
            setInitialSelection(m_moduleList);
        }

        m_exportCommand.enable(isReadyForExport());
    }

    /**
     * Reacts only to SELECTED events, because a combo box change fires a DESELECTED event for the
     * old item as well. Saves the choice to history and requests that combination's packages and
     * modules.
     */
    @Override
    public void itemStateChanged(ItemEvent a_event)
    {
        if (ItemEvent.SELECTED == a_event.getStateChange())
        {
            String pacc = (String) a_event.getItem();
            // Skips null or empty entries so that no request is sent without a combination.
            if (StringUtil.notEmpty(pacc))
            {
                putValueInHistory("packcomb", pacc);

                Request request = createRequest(ACTION_PACKAGE_MODULE_DATA);
                request.setArg("environment", (String) m_environmentBox.getSelectedItem());
                request.setArg("account", m_accountField.getText());
                request.setArg("packcomb", pacc);
                sendRequest(request, true);
            }
        }
    }

    /**
     * True only when all five lists have a selection. For example, a chosen user, profile,
     * homepage and package with no module gives false.
     */
    private boolean isReadyForExport()
    {
        return !m_userList.isSelectionEmpty() && !m_profileList.isSelectionEmpty() && !m_homepageList.isSelectionEmpty() && !m_packageList.isSelectionEmpty() && !m_moduleList.isSelectionEmpty();
    }

    @Override
    final String getHomepageTitleForHeader(){

        return TITLE_HOMEPAGE_EXPORT;
    }

    @Override
    final String getEnvironment() {

        // Returns null while the box has no selection.
        return (String) m_environmentBox.getSelectedItem();
    }

    @Override
    final String getAccount() {

        return m_accountField.getText();
    }

    /**
     * Returns null rather than an empty string when the field is empty; otherwise the typed
     * characters are turned into a String.
     */
    @Override
    final String getPassword()
    {
        char[] password = m_passwordField.getPassword();
        if (password.length > 0)
        {
            return String.valueOf(password);
        }
        return null;
    }

    @Override
    final String getMethod(){
        return METHOD_EXPORT_HOMEPAGES;
    }

    /**
     * Returns to the login state and disables export. Unlike the disconnect response, it leaves
     * the password field as it is.
     */
    @Override
    void resetForm()
    {
        setEnablement(false);
        m_exportCommand.enable(false);
    }
}
