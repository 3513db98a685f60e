/*
 * Builds a login screen whose dialogs come from the server. login places a header and asks for the
 * first dialog. Each reply's "dialog" XML element is turned into Swing widgets by handle, which
 * records every widget that has an ID in m_currentWidgets. Pressing a dialog button makes
 * getRequest read those widgets back into a new Request, and the reply replaces the dialog. A
 * reply with "webtopurl" and no dialog ends the flow by putting a JarLoader in the center. The
 * grid cursor fields are shared by add and handle, and setDefaults resets them before each build.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.FontPanel;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.init.HourGlass;
import com.calravio.webtop.client.init.JarLoader;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

public class Login extends JPanel {

    /**
     * The CenteredPane now shown in the center of this panel; the reply handler removes it before
     * it adds the next one.
     */
    private JComponent m_currentDialog;
    /**
     * The dialog box itself (title row, widget grid, bottom button strip) that sits inside
     * m_currentDialog; applySkin gives it the internal frame border.
     */
    private JComponent m_component;
    private JComponent m_header;
    private JPanel m_firstLine;
    private JPanel m_titlePanel;
    private JPanel m_innerPanel;
    private JLabel m_headerLabel;
    private JComponent m_footer;
    /**
     * One Object[] per widget that has an ID: {widget, ID string, Boolean cookie flag}, in the
     * order handle met them. getRequest reads it to fill requests, and show reads it to pick the
     * widget that gets focus.
     */
    private Vector m_currentWidgets;
    /**
     * Buttons with LOCATION="BOTTOM". handle collects them, and they are then placed in the
     * right-aligned strip under the widget grid.
     */
    private Vector m_bottomWidgets;

    /**
     * CardLayout panel holding one list per SELECT whose ID starts with "models", each card named
     * by that ID. It is created by the first such SELECT and reset to null for every new dialog.
     */
    private JPanel m_cardPanel;

    private JLabel m_label;

    /**
     * Shared constraints object; add changes gridx, gridy and gridwidth on it before each
     * panel.add, so it must not be held across calls.
     */
    private GridBagConstraints m_c;
    private int m_col;
    private int m_row;
    /**
     * Number of label and widget column pairs per grid row; add wraps to the next row based on it.
     */
    private int m_cols;
    private HourGlass m_hourGlass;
    /**
     * ID of the "models" list whose preset VALUE matched one of its items; handle shows that card
     * once its children are built.
     */
    private String m_listToSelect = null;

    public Login() {
        // BorderLayout lets the header sit in NORTH and the dialog or JarLoader take CENTER.
        setLayout(new BorderLayout());
        setBackground(Color.white);
    }

    public Login(Framework a_fw) {
        this();
    }

    public void updateUI() {
        super.updateUI();
        // Runs applySkin on the event queue; if it throws, the runnable posts itself again, so it
        // keeps retrying until applySkin completes.
        Runnable o = new Runnable() {
            public void run() {
                try {
                    applySkin();
                } catch (Exception e) {
                    SwingUtilities.invokeLater(this); // try again soon
                }
            }
        };
        // first time in, don't try, we're not ready
        if (m_header != null) {
            SwingUtilities.invokeLater(o);
        }
    }

    /**
     * Colors and fonts come from UIManager keys of the current look and feel, so calling updateUI
     * after a look and feel change recolors the header and dialog. The dialog part runs only once
     * the reply handler has built m_titlePanel, m_label, m_innerPanel and m_component together.
     */
    private void applySkin() {
        if (m_header != null) {
            m_header.setBackground(UIManager.getColor("controlShadow"));
            m_firstLine.setBackground(UIManager.getColor("controlShadow"));
            m_firstLine.setBorder(new EmptyBorder(10, 5, 0, 0));
            m_headerLabel.setForeground(Color.white);
            // Derives a bold 25-point version of the label's current font, so the family follows
            // the look and feel.
            Font font = m_headerLabel.getFont();
            font = font.deriveFont(Font.BOLD);
            font = font.deriveFont(25.0f);
            m_headerLabel.setFont(font);

            if (m_titlePanel != null) {
                m_titlePanel.setBackground(UIManager.getColor("InternalFrame.activeTitleBackground"));
                m_titlePanel.setBorder(new EmptyBorder(3, 6, 3, 0));
                m_label.setForeground(UIManager.getColor("InternalFrame.activeTitleForeground"));
                m_label.setFont(UIManager.getFont("InternalFrame.titleFont"));
                m_innerPanel.setBackground(UIManager.getColor("InternalFrame.inactiveTitleBackground"));
                m_innerPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
                m_component.setBorder(UIManager.getBorder("InternalFrame.border"));
            }
        }
    }

    /**
     * Must run before any dialog is shown: it sets m_hourGlass, m_header and m_footer, which the
     * reply handler and applySkin use.
     */
    public void login(HourGlass hg) {
        m_hourGlass = hg;
        m_header = new JPanel();
        m_header.setLayout(new RowLayout());

        m_firstLine = new JPanel();
        m_firstLine.setLayout(new FlowLayout(5, 5, 3));
        m_headerLabel = new JLabel("SSA Webtop");
        m_firstLine.add(m_headerLabel);
        // The same hour glass is later handed to JarLoader when the login hands off.
        m_firstLine.add(hg);
        m_header.add(m_firstLine);
        LoginClosure2 w = new LoginClosure2(this);
        m_header.add(w);

        add(m_header, BorderLayout.NORTH);

        // The footer is built once and reused as the bottom-east component of every dialog's
        // centered pane.
        ImageIcon icon = ResourceFactory.makeIcon("webtop/ssa/header/companylogo.gif");
        m_footer = new JLabel(icon);

        // At this point m_titlePanel is still null, so only the header is skinned.
        applySkin();
        showLoginForm();
    }

    /**
     * Picks the first dialog. Admin mode is tested first, so it wins if debug mode is also on.
     * Debug mode asks LoginServlet for "debuglogindialog". All three branches target "webtop".
     */
    private void showLoginForm() {
        if (Framework.getInstance().getWebtop().inAdminMode()) {
            show("logindialog", "WebtopAdminServlet", "webtop");
        } else if (Framework.getInstance().getWebtop().inDebugMode()) {
            show("debuglogindialog", "LoginServlet", "webtop");
        } else {
            show("logindialog", "LoginServlet", "webtop");
        }
    }

    private void show(String method, String service, String target) {
        show(method, service, target, true);
    }

    /**
     * Asks the service for the dialog of the method, sending the values of the current widgets,
     * and builds the dialog of the reply. With a_async false the reply is awaited and the dialog
     * is built before this returns.
     */
    public void show(String method, String service, String target, boolean a_async) {
        // The request is built right away on the calling thread, so it carries the widget values
        // as they are now, before the old dialog is removed.
        Request request = getRequest(method, service, target);
        CommLib.InvokeLater onReply = new CommLib.InvokeLater() {
            public void run() {
                Response resp = m_response;
                XMLElement dialogXML = null;
                // A non-empty exception message opens a separate error dialog and returns, leaving
                // the current dialog in place so the user can try again. With no message, the
                // handler goes on as if there were no exception.
                String text = (m_exception != null) ? m_exception.getLocalizedMessage() : "";
                if (text != null && !text.equals("")) {
                    final JDialog frame = new JDialog();
                    frame.getContentPane().setLayout(new BorderLayout());
                    String icon = "error.gif";
                    // An IgnoreMsgException supplies its own icon name in place of error.gif.
                    if (m_exception instanceof CommLib.IgnoreMsgException) {
                        icon = ((CommLib.IgnoreMsgException)m_exception).m_icon;
                    }
                    JPanel entryPanel = ModalDialog.getMessagePanel(Framework.getInstance(), text, icon, false);
                    frame.getContentPane().add(entryPanel, BorderLayout.CENTER);

                    final JButton button = new JButton(Framework.getInstance().getResource("OK"));
                    button.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            frame.dispose();
                        }
                    });
                    JPanel buttonPanel = new JPanel();
                    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
                    buttonPanel.add(button);
                    frame.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
                    frame.getRootPane().setDefaultButton(button);
                    frame.pack();
                    frame.toFront();
                    // Puts the error box 200 px left of and 100 px above this panel's center,
                    // shifted by the webtop's position. For example, an 800x600 panel at left 0,
                    // top 0 gives a top-left corner of (200, 200).
                    frame.move(getWidth() / 2 - 200 + Framework.getInstance().getWebtop().getLeft(),
                               getHeight() / 2 - 100 + Framework.getInstance().getWebtop().getTop());
                    frame.show(true);

                    return;
                }
                if (m_currentDialog != null) {
                    // Clears the old dialog's default button so Enter no longer fires a button
                    // that is being removed.
                    Framework.getInstance().getRootPane().setDefaultButton(null);
                    remove(m_currentDialog);
                }

                // If there is a dialog to show, then build it.  Otherwise, just clear the screen
                if (resp != null) {
                    dialogXML = resp.getArgAsElt("dialog");
                    // Hand-off: with a webtopurl and no dialog, the login is finished. The widget
                    // lists are dropped, and a JarLoader fills the center where the old dialog was
                    // just removed.
                    if (dialogXML == null && resp.getArg("webtopurl") != null) {
                        m_bottomWidgets.clear();
                        m_bottomWidgets = null;
                        m_currentWidgets.clear();
                        m_currentWidgets = null;
                        m_cardPanel = null;
                        String url = resp.getArg("webtopurl");
                        JarLoader jarl = new JarLoader(Framework.getInstance().getWebtop(), url, m_hourGlass, getBackground());
                        add(jarl, BorderLayout.CENTER);
                        validate();
                        return;
                    }
                }

                // From here a new dialog is built. If dialogXML is null (no response, or a
                // response without a dialog or webtopurl), the result is an empty box titled by
                // the WT_APPS.unknown resource.
                m_component = new JPanel();
                m_component.setLayout(new BorderLayout());
                m_titlePanel = new JPanel();
                m_titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
                m_component.add(m_titlePanel, BorderLayout.NORTH);
                String name = null;
                if (dialogXML != null) {
                    name = dialogXML.getStringAttribute("NAME");
                } else {
                    name = Framework.getInstance().getResource("WT_APPS.unknown");
                }
                m_label = new JLabel(name);
                m_titlePanel.add(m_label);

                m_innerPanel = new JPanel();
                m_innerPanel.setLayout(new BorderLayout());
                m_component.add(m_innerPanel, BorderLayout.CENTER);

                JPanel widgetPanel = new JPanel();
                if (dialogXML != null) {
                    // The GridBagLayout is what add's grid cursor places widgets into; the empty
                    // case only needs a BorderLayout.
                    widgetPanel.setLayout(new GridBagLayout());
                } else {
                    widgetPanel.setLayout(new BorderLayout());
                }
                m_innerPanel.add(widgetPanel, BorderLayout.CENTER);

                // now build the widgets
                setDefaults();
                // Fresh lists replace the old dialog's entries, so the next button press sends
                // only this dialog's widgets. Resetting m_cardPanel makes the first "models"
                // SELECT create a new card panel.
                m_currentWidgets = new Vector();
                m_bottomWidgets = new Vector();
                m_cardPanel = null;
                if (dialogXML != null) {
                    handle(dialogXML, widgetPanel);
                }

                JPanel bottomPanel = new JPanel();
                bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));
                // Filled after handle, because handle is what collects the BOTTOM buttons.
                for (Enumeration e = m_bottomWidgets.elements(); e.hasMoreElements(); ) {
                    JComponent c = (JComponent)e.nextElement();
                    bottomPanel.add(c);
                }
                m_innerPanel.add(bottomPanel, BorderLayout.SOUTH);

                // Caps the box at its preferred size so the surrounding pane does not stretch it.
                m_component.setMaximumSize(m_component.getPreferredSize());

                CenteredPane cp = new CenteredPane(Framework.getInstance());
                cp.setBackground(Color.white);
                m_currentDialog = cp;

                cp.setCenteredComponent(m_component, 100);
                cp.setBottomEastComponent(m_footer, 1);

                add(cp, BorderLayout.CENTER);
                validate();
                // updateUI queues applySkin, which colors the title panel, label and border just
                // created.
                updateUI();

                // Gives focus to the first enabled recorded widget, skipping text components that
                // already hold text and combo boxes named "cookie". For example, a user field
                // filled from a cookie followed by an empty password field sends focus to the
                // password. Checkboxes named "cookie" are not skipped.
                int i = 0;
                while (m_currentWidgets.size() > i) {
                    Object[] a = (Object[])m_currentWidgets.elementAt(i);
                    JComponent widget = (JComponent)a[0];

                    if (widget instanceof JTextComponent) {
                        text = ((JTextComponent)widget).getText();
                        if (text.length() > 0) {
                            widget = null;
                        }
                    } else if (widget instanceof JComboBox) {
                        JComboBox c = (JComboBox)widget;
                        if ("cookie".equals(c.getName())) {
                            widget = null;
                        }
                    }
                    if (widget != null) {
                        if (widget.isEnabled()) {
                            widget.requestFocus();
                            break;
                        }
                    }
                    i++;
                }

            }
        };
        if (a_async) {
            // In the asynchronous path the handler is passed to send. The synchronous path below
            // fills m_response or m_exception itself and runs the handler on this thread.
            request.send(false, true, false, onReply);
        } else {
            try {
                onReply.m_response = request.send(false, true, false);
            } catch (Exception e) {
                onReply.m_exception = e;
            }
            onReply.run();
        }
    }

    /**
     * A request for the method of the service, holding the values of the current dialog's
     * widgets.
     */
    public Request getRequest(String method, String service, String target) {
        Request request = new Request(Framework.getInstance(), service, target);
        // For dialog buttons the method is the button's ID (see handle), sent under
        // "webtop.method".
        request.setArg("webtop.method", method);

        // Before the first dialog, and after the hand-off, the list is null and the request
        // carries only the method.
        if (m_currentWidgets != null) {
            for (Enumeration e = m_currentWidgets.elements(); e.hasMoreElements(); ) {
                Object[] a = (Object[])e.nextElement();
                JComponent widget = (JComponent)a[0];
                String id = (String)a[1];
                boolean isCookie = ((Boolean)a[2]).booleanValue();
                String value = null;
                if (widget instanceof JPasswordField) {
                    // Password text goes only through setEncryptedArg; value stays null so the plain
                    // value is neither sent as a normal argument nor written to a cookie.
                    request.setEncryptedArg(id, ((JTextComponent)widget).getText());
                    value = null;
                } else if (widget instanceof JTextComponent) {
                    value = ((JTextComponent)widget).getText();
                } else if (widget instanceof JCheckBox) {
                    // Checkboxes send "-1" when checked and "0" when not; handle reads the same
                    // encoding back from cookies.
                    if (((JCheckBox)widget).isSelected()) {
                        value = "-1";
                    } else {
                        value = "0";
                    }
                } else if (widget instanceof JComboBox) {
                    // Items built from ID children are ListItems and send their ID; plain strings
                    // and skin names send their text. A null selection becomes the string "null".
                    Object o = ((JComboBox)widget).getSelectedItem();
                    if (o instanceof ListItem) {
                        value = ((ListItem)o).m_id;
                    } else {
                        value = o + "";
                    }
                } else if (widget instanceof JList) {
                    // A list with no selection adds no argument.
                    ListItem li = (ListItem)((JList)widget).getSelectedValue();
                    if (li != null) {
                        value = li.m_id;
                    }
                } else if (widget instanceof JRadioButton) {
                    // Radio buttons share one ID; only the selected one sends its label text, and
                    // unselected ones add nothing.
                    if (((JRadioButton)widget).isSelected()) {
                        value = ((JRadioButton)widget).getText();
                    }
                } else if (widget instanceof FontPanel) {
                    value = ((FontPanel)widget).getValue();
                }
                // Only non-null values are sent, so passwords and empty lists never reach the
                // cookie step. Widgets marked COOKIE store their value, except the value
                // "Administrator", which is never stored.
                if (value != null) {
                    request.setArg(id, value);
                    if (isCookie && !value.equals("Administrator")) {
                        SystemUtil.setCookieProperty(id, value);
                    }
                }
            }
        }
        return request;
    }

    /**
     * Three-pixel insets, fill in both directions, and weightx 1 so grid columns share any extra
     * width.
     */
    private void setDefaults() {
        m_cols = 1;
        m_col = 0;
        m_row = 0;
        m_c = new GridBagConstraints();
        m_c.insets = new Insets(3, 3, 3, 3);
        m_c.gridy = 0;
        m_c.gridx = 0;
        m_c.weightx = 1;
        m_c.fill = GridBagConstraints.BOTH;
    }

    /**
     * Three cases. A label alone spans the whole row (m_cols * 2 cells) and moves to the next row.
     * A widget alone takes two cells. A label with a widget puts the label left of the widget, or
     * above it when inTwoRows is set. In that case m_row is restored and m_col moves by one, so
     * the next pair starts beside it. Label text is wrapped in html tags so markup in names is
     * rendered.
     */
    private void add(JComponent panel, String label, JComponent widget, boolean inTwoRows) {
        if (label != null && widget == null) {
            JLabel myLabel = new JLabel();
            myLabel.setText("<html>" + label + "</html>");
            m_c.gridx = m_col;
            m_c.gridy = m_row;
            m_c.gridwidth = m_cols * 2;
            panel.add(myLabel, m_c);
            m_c.gridwidth = 1;
            m_row++;
            m_col = 0;
        } else if (widget != null && label == null) {
            m_c.gridx = m_col;
            m_c.gridy = m_row;
            m_c.gridwidth = 2;
            panel.add(widget, m_c);
            m_c.gridwidth = 1;
            m_col += 2;
        } else {
            JLabel myLabel = new JLabel();
            myLabel.setText("<html>" + label + "</html>");
            if (inTwoRows) {
                m_c.gridx = m_col;
                m_c.gridy = m_row;
                panel.add(myLabel, m_c);
                m_row++;
                m_c.gridx = m_col;
                m_c.gridy = m_row;
                panel.add(widget, m_c);
                m_col++;
                m_row--;
            } else {
                m_c.gridx = m_col;
                m_c.gridy = m_row;
                panel.add(myLabel, m_c);
                m_col++;
                m_c.gridx = m_col;
                m_c.gridy = m_row;
                panel.add(widget, m_c);
                m_col++;
            }
        }
        // Wraps once the cursor reaches the last cell of the row. With m_cols = 1 the limit is 1,
        // so each label and widget pair (col 0 to 2) or widget alone fills one row, or two rows
        // when the last item was laid out in two rows.
        if (m_col >= m_cols * 2 - 1) {
            // With m_cols = 2, two side-by-side pairs share a row: the first leaves m_col at 2 and
            // the second at 4. Since 4 is at least 3, the second pair wraps.
            m_row += inTwoRows ? 2 : 1;
            m_col = 0;
        }
    }

    /**
     * Turns each child element into a widget by tag name; unknown tags create nothing. It recurses
     * into GROUP children, and every child that has an ID is recorded in m_currentWidgets for
     * getRequest.
     */
    private void handle(XMLElement parent, JComponent panel) {
        ButtonGroup buttonGroup = null;
        // Just a quick warning.  The code below doesn't seem to handle having two different
        // radio button widget groups.  (That is, when there are two sets of radio buttons
        // in a dialog.)  If that comes up, this code should be fixed here.

        for (Enumeration e = parent.enumerateChildren(); e.hasMoreElements(); ) {
            XMLElement xml = (XMLElement)e.nextElement();
            JComponent widget = null;
            if (xml.getTagName().equals("GROUP")) {
                // first create the JComponent that will be the parent of the group
                String groupName = xml.getStringAttribute("NAME");
                if (groupName != null) {
                    add(panel, groupName, null, false);
                }
                JPanel p = new JPanel();
                if (xml.getStringAttribute("ALIGN") != null) {
                    p.setLayout(new FlowLayout(FlowLayout.RIGHT));
                } else {
                    p.setLayout(new GridBagLayout());
                }
                add(panel, null, p, false);

                // Set the default parameters for the new panel.  Then, preserve the old
                // parameters, so that we can set them again later.
                int theRow = m_row;
                int theCol = m_col;
                int theCols = m_cols;
                setDefaults();
                m_cols = 1;

                // COLS sets how many column pairs the group's own grid uses; it defaults to 1.
                m_cols = xml.getIntAttribute("COLS", 1);
                if ("COL".equals(xml.getStringAttribute("ADD"))) {

                }

                if (xml.getStringAttribute("ALIGN") != null) {
                    // For an ALIGN group, the BOTTOM buttons collected so far are added to the
                    // right-aligned group panel before its own children.
                    for (Enumeration ex = m_bottomWidgets.elements(); ex.hasMoreElements(); ) {
                        JComponent bottomWidget = (JComponent)ex.nextElement();
                        add(p, null, bottomWidget, false);
                    }
                }

                handle(xml, p);
                m_cols = theCols;
                m_row = theRow;
                m_col = theCol;
            } else if (xml.getTagName().equals("SELECT")) {
                // A SELECT with HEIGHT becomes a scrolling single-selection JList; one without
                // becomes a combo box or font chooser, chosen by ID.
                if (xml.getStringAttribute("HEIGHT") != null) {
                    String id = xml.getStringAttribute("ID");
                    String value = xml.getStringAttribute("VALUE");
                    ListItem selectedItem = null;
                    Vector v = new Vector();
                    for (Enumeration e2 = xml.enumerateChildren(); e2.hasMoreElements(); ) {
                        XMLElement xml2 = (XMLElement)e2.nextElement();
                        String itemId = xml2.getStringAttribute("ID");
                        ListItem li = new ListItem(itemId, xml2.getContent());
                        // A child with no ID attribute throws here, because equals is called on
                        // itemId.
                        if (itemId.equals(value)) {
                            selectedItem = li;
                        }
                        v.addElement(li);
                    }
                    final JList list = new JList();
                    list.setSelectedIndex(0);
                    final JScrollPane sp = new JScrollPane(list);
                    sp.setSize(-1, 150);

                    list.setListData(v);
                    if (selectedItem != null) {
                        list.setSelectedValue(selectedItem, true);
                        // Among "models" lists, the one whose preset matched an item is
                        // remembered, so its card is shown at the end of handle.
                        if (id.startsWith("models")) {
                            m_listToSelect = id;
                        }
                    }
                    // Selecting in a list whose ID does not start with "models" shows the card
                    // named "models" plus the selected item's ID. For example, items a and b
                    // switch between cards "modelsa" and "modelsb". In "models" lists the listener
                    // does nothing.
                    list.addListSelectionListener(new ListSelectionListener() {
                        public void valueChanged(ListSelectionEvent e) {
                            if (!id.startsWith("models")) {
                                ListItem li = (ListItem)list.getSelectedValue();
                                String name = "models" + li.m_id;
                                CardLayout cl = (CardLayout)m_cardPanel.getLayout();
                                cl.show(m_cardPanel, name);
                            }
                        }
                    });
                    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    // "models" lists are not placed in the grid one by one. The first creates the
                    // card panel, which takes a two-row grid slot labeled with that SELECT's NAME,
                    // and each such list is added as a card named by its ID.
                    if (id.startsWith("models")) {
                        if (m_cardPanel == null) {
                            m_cardPanel = new JPanel(new CardLayout());
                            add(panel, xml.getStringAttribute("NAME"), m_cardPanel, true);
                        }
                        m_cardPanel.add(sp, id);
                    } else {
                        add(panel, xml.getStringAttribute("NAME"), sp, true);
                    }
                    // The list, not its scroll pane, is recorded, so getRequest reads its
                    // selection.
                    widget = list;
                } else {
                    String id = xml.getStringAttribute("ID");
                    if (id.equals("skin")) {
                        // Lists the installed look and feel names. A VALUE of "ssa" is changed to
                        // "SSA" before it is selected. A value that matches no listed name leaves
                        // the default selection.
                        JComboBox cb = new JComboBox();
                        UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
                        if (infos != null) {
                            for (int i = 0; i < infos.length; i++) {
                                cb.addItem(infos[i].getName());
                            }
                            String skin = xml.getStringAttribute("VALUE");
                            if ("ssa".equals(skin)) {
                                skin = skin.toUpperCase();
                            }
                            cb.setSelectedItem(skin);
                        }
                        widget = cb;
                    } else if (id.equals("font")) {
                        // "Default" is replaced by the framework's default font. The value is
                        // applied at once as the default font, and m_component's tree is refreshed
                        // before the FontPanel is made.
                        String value = xml.getStringAttribute("VALUE");
                        if (value.equals("Default")) {
                            value = Framework.getInstance().getDefaultFont();
                        }
                        Framework.getInstance().setDefaultFont(value);
                        SwingUtilities.updateComponentTreeUI(m_component);
                        widget = new FontPanel(Framework.getInstance(), value, false, Framework.getInstance().isInBidiMode());
                    } else if (id.equals("fixedfont")) {
                        // The fixed font is only shown here; unlike "font", it is not applied to
                        // the framework.
                        String value = xml.getStringAttribute("VALUE");
                        if (value.equals("Default")) {
                            value = Framework.getInstance().getDefaultFixedFont();
                        }
                        widget = new FontPanel(Framework.getInstance(), value, true, Framework.getInstance().isInBidiMode());
                    } else {
                        JComboBox cb = new JComboBox();
                        String value = xml.getStringAttribute("VALUE");
                        // Children with an ID property become ListItems that show their content
                        // and send their ID. Other children are added as plain strings. VALUE
                        // preselects the child whose ID, or whose content, equals it.
                        for (Enumeration e2 = xml.enumerateChildren(); e2.hasMoreElements(); ) {
                            XMLElement xml2 = (XMLElement)e2.nextElement();
                            if (xml2.getProperty("ID") != null) {
                                ListItem li = new ListItem(xml2.getProperty("ID"), xml2.getContent());
                                cb.addItem(li);
                                if (value != null && value.equals(li.m_id)) {
                                    cb.setSelectedItem(li);
                                }
                            } else {
                                cb.addItem(xml2.getContent());
                                if (value != null && value.equals(xml2.getContent())) {
                                    cb.setSelectedItem(value);
                                }
                            }
                        }
                        widget = cb;
                    }
                    add(panel, xml.getStringAttribute("NAME"), widget, false);
                }
            } else if (xml.getTagName().equals("RADIO")) {
                JRadioButton rb = new JRadioButton();
                rb.setText(xml.getStringAttribute("NAME"));
                // A radio button starts selected when its content is "TRUE" in any letter case.
                // All radio buttons under one parent join the same group.
                if (xml.getContent() != null && xml.getContent().equalsIgnoreCase("TRUE")) {
                    rb.setSelected(true);
                }
                if (buttonGroup == null)
                    buttonGroup = new ButtonGroup();
                buttonGroup.add(rb);
                add(panel, null, rb, false);
                widget = rb;
            } else if (xml.getTagName().equals("EDIT")) {
                JTextField tf = new JTextField();
                // A SIZE of -1, the default, keeps the text field's own column count.
                int cols = xml.getIntAttribute("SIZE", -1);
                if (cols != -1) {
                    tf.setColumns(cols);
                }
                tf.setText(xml.getContent());
                add(panel, xml.getStringAttribute("NAME"), tf, false);
                widget = tf;
            } else if (xml.getTagName().equals("TEXTAREA")) {
                JTextArea ta = new JTextArea();
                int cols = xml.getIntAttribute("SIZE", -1);
                if (cols != -1) {
                    ta.setColumns(cols);
                }
                int rows = xml.getIntAttribute("ROWS", -1);
                if (rows != -1) {
                    ta.setRows(rows);
                }
                ta.setText(xml.getContent());
                // The scroll pane goes into the grid, while the text area itself is recorded for
                // reading its text.
                add(panel, xml.getStringAttribute("NAME"), new JScrollPane(ta), false);
                widget = ta;
            } else if (xml.getTagName().equals("PASSWORD")) {
                // The password field starts empty; getRequest sends its text only as an encrypted
                // argument.
                widget = new JPasswordField();
                add(panel, xml.getStringAttribute("NAME"), widget, false);
            } else if (xml.getTagName().equals("LABEL")) {
                JLabel label = new JLabel();
                // A LABEL is placed as a widget-only cell, so it spans the two cells of one pair.
                label.setText("<html>" + xml.getStringAttribute("NAME") + "</html>");
                add(panel, null, label, false);
                widget = label;
            } else if (xml.getTagName().equals("BUTTON")) {
                JButton button = new JButton(xml.getStringAttribute("NAME"));
                final String target = xml.getStringAttribute("TARGET");
                final String service = xml.getStringAttribute("SERVICE");
                final String buttonId = xml.getStringAttribute("ID");
                // Pressing the button calls show with the button's ID as the method, so the
                // request carries this dialog's current widget values to the button's SERVICE and
                // TARGET.
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        show(buttonId, service, target);
                    }
                });
                button.setPreferredSize(button.getMinimumSize());
                // A DEFAULT of "TRUE" makes Enter press this button; the reply handler clears it
                // before the next dialog.
                if ("TRUE".equals(xml.getStringAttribute("DEFAULT"))) {
                    Framework.getInstance().getRootPane().setDefaultButton(button);
                }
                // BOTTOM buttons wait in m_bottomWidgets for the bottom strip. Others sit
                // left-aligned in their own panel within the grid.
                if ("BOTTOM".equals(xml.getStringAttribute("LOCATION"))) {
                    m_bottomWidgets.addElement(button);
                } else {
                    JPanel buttonPanel = new JPanel();
                    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
                    buttonPanel.add(button);
                    add(panel, null, buttonPanel, false);
                }
                widget = button;
            } else if (xml.getTagName().equals("CHECKBOX")) {
                JCheckBox ckb = new JCheckBox();
                ckb.setText(xml.getStringAttribute("NAME"));
                if (xml.getContent() != null && xml.getContent().equalsIgnoreCase("TRUE")) {
                    ckb.setSelected(true);
                }
                add(panel, null, ckb, false);
                widget = ckb;
            }

            // most things should have a widget, though it may not be all that smart.
            // if there is none, we'll assume that they know what they are doing.
            if (widget != null) {
                // Post-processing shared by every tag: only widgets with an ID are recorded.
                // ENABLED="FALSE" disables the widget, and TOOLTIP is applied as given.
                Boolean cookie = new Boolean("TRUE".equals(xml.getStringAttribute("COOKIE")));
                if (xml.getStringAttribute("ID") != null) {
                    m_currentWidgets.addElement(new Object[]{widget, xml.getStringAttribute("ID"), cookie});
                }

                if ("FALSE".equals(xml.getStringAttribute("ENABLED"))) {
                    widget.setEnabled(false);
                }

                widget.setToolTipText(xml.getStringAttribute("TOOLTIP"));

                if (cookie.booleanValue()) {
                    // Restores a stored cookie value when it is not empty. A checkbox is checked
                    // for "-1". A text component takes the value only if the server sent no text.
                    // A combo box selects the value as a string. Checkboxes and combo boxes are
                    // named "cookie" here, and show's focus loop checks that name on combo boxes.
                    String value = SystemUtil.getCookieProperty(xml.getStringAttribute("ID"));
                    if (!value.equals("")) {
                        if (widget instanceof JCheckBox) {
                            boolean b = value.equals("-1");
                            ((JCheckBox)widget).setSelected(b);
                            ((JCheckBox)widget).setName("cookie");
                        } else if (widget instanceof JTextComponent) {
                            JTextComponent textBox = (JTextComponent)widget;
                            if (textBox.getText().length() == 0) {
                                textBox.setText(value);
                            }
                        } else if (widget instanceof JComboBox) {
                            JComboBox c = (JComboBox)widget;
                            c.setName("cookie");
                            c.setSelectedItem(value);
                        }
                    }
                }
            }
        }
        // Runs at the end of every handle level, including nested groups, and shows the card
        // remembered in m_listToSelect.
        if (m_cardPanel != null) {
            CardLayout cl = (CardLayout)m_cardPanel.getLayout();
            cl.show(m_cardPanel, m_listToSelect);
        }
    }

    /**
     * Pairs the ID sent to the server with the text shown to the user. toString returns the
     * display text, so JList and JComboBox render that text.
     */
    public static class ListItem {
        public String m_id;
        public String m_display;

        public ListItem(String id, String display) {
            m_id = id;
            m_display = display;
        }

        public String toString() {
            return m_display;
        }
    }

}
