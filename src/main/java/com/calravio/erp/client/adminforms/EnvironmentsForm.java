/*
 * Admin form that lists environment definitions kept on the server in a grid and edits one at a
 * time in a detail panel of ten fields indexed like PARAMS. The AdminServlet "environments" method
 * returns "#"-separated rows of comma-separated fields. handleResponse stores them in the data
 * source's m_stuff and shows them in the grid, and selecting one grid row copies its fields into
 * m_ws. Save, Remove and Generate send the current fields back as an "env" name plus one
 * comma-joined "params" string. A reply carrying "dialog_data" opens a nested dialog that collects
 * credentials and starts keystore generation.
 */
package com.calravio.erp.client.adminforms;

import com.calravio.admin.client.forms.AdminDataSource;
import com.calravio.admin.client.forms.AdminForm;
import com.calravio.admin.client.forms.ProgressDialog;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.IDataSourceActionListener;
import com.calravio.webtop.client.TableLayoutFactory;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.util.VersionInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.codec.binary.Base64;

/**
 * Acts as its own listener for data-source commands and row selection (onCommand, onRowSelect) and
 * for changes of the protocol combo (itemStateChanged).
 */
public class EnvironmentsForm
    extends AdminForm
    implements ActionListener, IDataSourceActionListener, ItemListener
{
    private static final String JCA_BAANLOGIN_SSO = "jca.baanlogin.sso";
    private static final String JCA_BAANLOGIN_SSL = "jca.baanlogin.ssl";

    /**
     * The position of each entry is also the index of that field in m_ws and in every m_stuff row,
     * so reordering this array changes which received field each widget shows and which slot it is
     * sent in.
     */
    static private final String[] PARAMS = {
        "Name", // 0
        "Host", // 1
        "BSE", // 2
        "Protocol", // 3
        "Port", // 4
        "Bshell", // 5
        "Command", // 6
        "Baan version", // 7
        "System message", // 8
        "Poll for changed system message every (in seconds)", // 9
    };

    private EnvironmentDataSource m_dataSource; //data source that this form draws from
    private XGrid m_grid; //the grid that contains rows of environments

    private Command m_add, m_remove, m_save, m_generate;

    /**
     * Holds one widget per PARAMS index, either an Edit or a JComboBox of Item; code elsewhere
     * casts by index, so index 0 must stay an Edit, 3 a combo and 4 an Edit.
     */
    private JComponent[] m_ws = new JComponent[PARAMS.length];

    public EnvironmentsForm(AbstractBackend backend, String name)
    {
        super(backend, name);

        setButtonContainer(new ButtonContainer(getFramework()));

        m_dataSource = new EnvironmentDataSource();
        // Registers every PARAMS entry as a string column; populate later fills these columns by
        // the same names.
        for (int i = 0; i < PARAMS.length; i++)
            m_dataSource.addColumn(PARAMS[i], "string", false, false, "",
                PARAMS[i]);
    }

    public String[] getHelpId()
    {
        // A modal top form on the selected tab switches the help topic, so the nested keystore
        // dialog and the main form can point to different pages.
        if (getFramework().getWorkbook().getSelectedTabPage()
            .hasModalTopForm())
        {
            return new String[] { "webtop/administration/onlinehelp_admin_console/federation_services_configuration",
                VersionInfo.getVersion() };
        }
        else
        {
            return new String[] { "webtop/administration/onlinehelp_admin_console/infor_erp_environments",
                VersionInfo.getVersion() };
        }
    }

    protected void initializeInResponseHandleThread()
    {
        // The "getdata" request carries no form fields; its reply goes through handleResponse,
        // which fills the data source.
        sendRequest("getdata", false);
    }

    protected void initializeInAWTThread()
    {
        m_save = m_dataSource.createCommand("Save",
            new String[] { "Save" });
        m_add = m_dataSource.createCommand("New",
            new String[] { "New" });
        m_remove = m_dataSource.createCommand("Remove", new String[] { "Remove" });
        m_generate = m_dataSource.createCommand("Generate",
            new String[] { "Generate/Update Keystores" });

        // Remove stays disabled until onRowSelect sees exactly one selected row, and Generate
        // until itemStateChanged sees the JCA_BAANLOGIN_SSL protocol.
        m_save.enable();
        m_add.enable();
        m_remove.disable();
        m_generate.disable();

        getButtonContainer().showTabCommandButton(m_save, false, false, "");
        getButtonContainer().showTabCommandButton(m_add, false, false, "");
        getButtonContainer().showTabCommandButton(m_remove, false, false, "");
        getButtonContainer().showTabCommandButton(m_generate, false, false, "");
        getButtonContainer().refresh();

        m_dataSource.setDataSourceActionListener(this);

        XWidgetFactory wf = getWF();

        XContainer cont = wf.createXContainer("-1");

        XGroup group = wf.createXGroup(2, 1, false, true, 0, null,
            null, false);

        XGroup group1 = wf.createXGroup(9, 2, true, true, 0,
            "ERP environment details", null, false);

        group1.addItem(new JLabel(PARAMS[0]), 0, 0, 1, 1);
        m_ws[0] = new Edit();
        m_ws[0].setFocusable(true);
        group1.addItem(m_ws[0], 0, 1, 1, 1);

        group1.addItem(new JLabel(PARAMS[1]), 1, 0, 1, 1);
        m_ws[1] = new Edit();
        m_ws[1].setFocusable(true);
        group1.addItem(m_ws[1], 1, 1, 1, 1);

        group1.addItem(new JLabel(PARAMS[2]), 2, 0, 1, 1);
        m_ws[2] = new Edit();
        m_ws[2].setFocusable(true);
        group1.addItem(m_ws[2], 2, 1, 1, 1);

        group1.addItem(new JLabel(PARAMS[3]), 3, 0, 1, 1);
        // Two protocol items carry a hidden value that differs from their label; that value, not
        // the label, is what getRequest sends and what stored rows are matched against.
        m_ws[3] = new JComboBox(new Item[] { new Item("rexec"),
            new Item("BaanLogin"), new Item("Infor SSO", JCA_BAANLOGIN_SSO),
            new Item("BaanLogin SSL", JCA_BAANLOGIN_SSL) });
        m_ws[3].setFocusable(true);
        ((JComboBox) m_ws[3]).addItemListener(this);
        group1.addItem(m_ws[3], 3, 1, 1, 1);

        group1.addItem(new JLabel(PARAMS[4]), 4, 0, 1, 1);
        m_ws[4] = new Edit();
        m_ws[4].setFocusable(true);
        group1.addItem(m_ws[4], 4, 1, 1, 1);
        // Called only after the protocol combo, the port field and m_generate all exist, because
        // it writes m_ws[4] and toggles m_generate; the first item, rexec, leaves port 512
        // read-only and Generate disabled.
        itemStateChanged(null);

        // Version, system message and poll interval (PARAMS 7 to 9) sit above Bshell and Command
        // (5 and 6) on screen, so display rows don't follow PARAMS order; requests and row loading
        // still go by index.
        group1.addItem(new JLabel(PARAMS[7]), 5, 0, 1, 1);
        m_ws[7] = new JComboBox(new Object[] { new Item("BaanERP"),
            new Item("BaanIV") });
        m_ws[7].setFocusable(true);
        group1.addItem(m_ws[7], 5, 1, 1, 1);

        group1.addItem(new JLabel(PARAMS[8]), 6, 0, 1, 1);
        m_ws[8] = new JComboBox(new Object[] { new Item("enabled"),
            new Item("disabled") });
        m_ws[8].setFocusable(true);
        group1.addItem(m_ws[8], 6, 1, 1, 1);

        group1.addItem(new JLabel(PARAMS[9]), 7, 0, 1, 1);
        m_ws[9] = new JComboBox(new Object[] { new Item("15"),
                new Item("30"), new Item("60"),
                new Item("120"), new Item("300") });
        m_ws[9].setFocusable(true);
        group1.addItem(m_ws[9], 7, 1, 1, 1);

        group1.addItem(new JLabel(PARAMS[5]), 8, 0, 1, 1);
        m_ws[5] = new Edit();
        m_ws[5].setFocusable(true);
        ((Edit) m_ws[5]).setText("bshell");
        group1.addItem(m_ws[5], 8, 1, 1, 1);

        group1.addItem(new JLabel(PARAMS[6]), 9, 0, 1, 1);
        m_ws[6] = new Edit();
        m_ws[6].setFocusable(true);
        group1.addItem(m_ws[6], 9, 1, 1, 1);

        group.addItem(group1, 0, 0, 1, 1);

        m_grid = getWF().createXGrid(m_dataSource, null, "grid1");
        // The grid shows only Name and Host; the remaining fields are visible only in the detail
        // panel after a row is selected.
        for (int i = 0; i < 2; i++)
            m_grid.addColumn(PARAMS[i], PARAMS[i], null, 20, 20, true, false)
                .setTypeToEdit(2, "");

        m_dataSource.initializeDataSourceRowListener("grid1");
        group.addItem(m_grid, 1, 0, 1, 1);

        cont.addWidget(group);
        add(group, "Center");
    }

    public String getTitleForHeader()
    {
        return "Manage Infor ERP Environments";
    }

    public void actionPerformed(ActionEvent e)
    {
        sendRequest(e.getActionCommand(), true);
    }

    private void sendRequest(String action, boolean show_hourglass)
    {
        // Builds the request and hands it to the inherited overload that takes a Request.
        sendRequest(getRequest(action), show_hourglass);
    }

    private Request getRequest(String action)
    {
        Request req = new Request(getFramework(), "AdminServlet", "erp");
        req.setArg("method", "environments");
        req.setArg("action", action);

        // "getdata" sends no fields. Every other action sends Name as "env" and fields 1 to 9 as
        // one "params" string in index order, using each combo item's value. For example, host h1,
        // BSE b, the SSL protocol, port 7150, bshell, an empty Command, then the version item,
        // enabled and 15 give "h1,b,jca.baanlogin.ssl,7150,bshell,," followed by the version value
        // and ",enabled,15".
        if (!action.equals("getdata"))
        {
            req.setArg("env", ((Edit) m_ws[0]).getText());
            StringBuffer params = new StringBuffer();
            for (int i = 1; i < m_ws.length; i++)
            {
                if (m_ws[i] instanceof Edit)
                    params.append(((Edit) m_ws[i]).getText());
                else
                    params.append(((Item) ((JComboBox) m_ws[i])
                        .getSelectedItem()).toValue());
                // The separator is skipped after the last index, so nine fields always give
                // exactly eight commas.
                if (i != m_ws.length - 1)
                    params.append(',');
            }
            req.setArg("params", params.toString());
        }

        return req;
    }

    protected void handleResponse(Response response)
    {
        if (response == null)
            return;

        String environments = response.getArg("environments");
        if (environments != null)
        {
            // Splitting an empty string yields one empty element, so that case is turned into an
            // empty list instead of one blank environment row.
            String[] envs = environments.split("#");
            if (envs.length == 1 && envs[0].equals(""))
                envs = new String[0];
            m_dataSource.m_stuff = new String[envs.length][0];
            for (int i = 0; i < envs.length; i++)
            {
                // A limit of -1 keeps trailing empty fields, so "a,b,," gives four entries rather
                // than two, and reading a row by PARAMS index still finds the trailing blank
                // fields.
                String[] fields = envs[i].split(",", -1 /* ATTENTION: index of last
                 empty string won't result
                 in exception */);
                m_dataSource.m_stuff[i] = fields;
            }
            m_dataSource.populate();
            // m_grid is only created in initializeInAWTThread, so a reply that arrives before then
            // fills the data source without rebuilding a grid.
            if (m_grid != null)
                m_grid.rebuildGrid();
        }

        String dialog_data = response.getArg("dialog_data");
        if (dialog_data != null)
        {
            // show dialog
            FAADialog dialog = new FAADialog(getFramework());
            dialog.setTabPage(getFramework().getWorkbook().getSelectedTabPage());
            dialog.populate(dialog_data);
            dialog.showModal();
        }
    }

    public void onCommand(String command, Integer param, Component source)
    {
        // Remove both sends and clears; the request is built first because getRequest reads the
        // env name and fields that setFieldsNew then empties.
        if (command.equals("Save") || command.equals("Remove"))
        {
            sendRequest(command, true);
        }

        if (command.equals("New") || command.equals("Remove"))
            setFieldsNew();

        if (command.equalsIgnoreCase("Generate"))
            sendRequest(command, true);
    }

    private void setFieldsNew()
    {
        // Name is re-enabled because onRowSelect locks it while an existing row is shown.
        m_ws[0].setEnabled(true);
        for (int i = 0; i < m_ws.length; i++)
        {
            if (m_ws[i] instanceof Edit)
            {
                if (i == 5)
                    ((Edit) m_ws[i]).setText("bshell");
                else
                    ((Edit) m_ws[i]).setText("");
            }
            else
                ((JComboBox) m_ws[i]).setSelectedIndex(0);
        }
        // Reapplies the protocol rules explicitly because setSelectedIndex fires no item event
        // when the combo already showed its first item.
        itemStateChanged(null);
    }

    public void onRowSelect(Vector selectedRows, boolean moveToFirst,
        boolean changeGeneralInfo)
    {
        // Reads the grid's own selection rather than the selectedRows argument; any count other
        // than one disables Remove and leaves the fields as they were.
        if (m_grid.getSelectedRows().size() == 1)
        {
            m_remove.enable();
            // The environment name is locked while an existing row is shown, so Save sends the
            // same env key the row was loaded with.
            m_ws[0].setEnabled(false);
            int row = (m_grid.getSelectedRows().elementAt(0))
                .intValue();
            // Index order matters here: selecting the protocol at index 3 can fire
            // itemStateChanged and reset the port, and index 4 then overwrites it with the stored
            // port.
            for (int i = 0; i < m_ws.length; i++)
            {
                if (m_ws[i] instanceof Edit)
                    ((Edit) m_ws[i]).setText(m_dataSource.m_stuff[row][i]);
                else
                {
                    JComboBox combo = ((JComboBox) m_ws[i]);
                    for (int j = 0; j < combo.getItemCount(); j++)
                        if (combo.getItemAt(j).equals(
                            m_dataSource.m_stuff[row][i]))
                            combo.setSelectedIndex(j);
                }
            }
        }
        else
            m_remove.disable();
    }

    public void itemStateChanged(ItemEvent arg0)
    {
        JComboBox c = ((JComboBox) m_ws[3]);
        // The selected object is an Item, so these comparisons go through Item.equals and test its
        // value, not its label.
        if (c.getSelectedItem().equals("rexec")
            || c.getSelectedItem().equals("jca.rexec"))
        {
            ((Edit) m_ws[4]).setText("512");
            ((Edit) m_ws[4]).setEditable(false);
        }
        else
        {
            ((Edit) m_ws[4]).setText("7150");
            ((Edit) m_ws[4]).setEditable(true);
        }

        // Generate is enabled only when the selected protocol value is JCA_BAANLOGIN_SSL, and
        // disabled for every other choice.
        m_generate.enable(c.getSelectedItem().equals(JCA_BAANLOGIN_SSL));
    }

    public class Edit extends JTextField
    {
        public Edit()
        {
            super();
            this.setColumns(30);
        }

        /**
         * Reports the preferred width of 30 columns as the minimum, so layouts don't shrink the
         * field below it.
         */
        public Dimension getMinimumSize()
        {
            return this.getPreferredSize();
        }
    }

    protected class EnvironmentDataSource
        extends AdminDataSource
    {
        /**
         * One String[] per environment with fields in PARAMS order as received; handleResponse
         * replaces it wholesale and onRowSelect reads it by grid row index.
         */
        protected String[][] m_stuff;

        public void populate()
        {
            // The last row index is one below the count, so an empty list sets it to -1.
            setLastRow(m_stuff.length - 1);
            for (int i = 0; i < m_stuff.length; i++)
            {
                AbstractDatasource.FieldRow frow = getFieldRow(i);
                if (frow == null)
                    frow = addFieldRow(i);
                if (i > getLastRow())
                {
                    frow.clear();
                    frow.setSelected(false);
                }
                else
                {
                    for (int j = 0; j < PARAMS.length; j++)
                    {
                        AbstractDatasource.Field f = frow.getField(PARAMS[j]);
                        f.setState(2);
                        f.setValue(m_stuff[i][j]);
                    }
                    frow.setSelected(false);
                }
            }

            // Clears the field row just past the new data, if one exists, so a row left from a
            // longer previous list does not keep showing old values.
            AbstractDatasource.FieldRow frow = getFieldRow(m_stuff.length);
            if (frow != null)
                frow.clear();
        }
    }

    /**
     * Dialog for keystore generation credentials; handleResponse pre-fills it from "dialog_data",
     * and beforeOK sends its values with the form's current Name as env.
     */
    private class FAADialog
        extends InternalFrame
    {
        private JTextField m_username = new JTextField(20);
        private JTextField m_password = new JPasswordField(20);
        private JTextField m_baanLoginDirectory = new JTextField(40);

        public FAADialog(Framework framework)
        {
            super(framework);

            JPanel panel = new JPanel();
            panel.setLayout(TableLayoutFactory
                .createTableLayout(framework.getWebtop()
                    .inCommonUI()));

            setTitle("Generate/Update Keystores");

            panel.add(new JLabel("ERP LN User"), new Rectangle(1, 1, 10, 1));
            panel.add(new JLabel("ERP LN Password"), new Rectangle(1, 2, 10, 1));
            panel.add(new JLabel("ERP LN Login Daemon Path"), new Rectangle(1, 3, 10, 1));

            panel.add(m_username, new Rectangle(11, 1, 10, 1));
            panel.add(m_password, new Rectangle(11, 2, 10, 1));
            panel.add(m_baanLoginDirectory, new Rectangle(11, 3, 20, 1));

            setContent(panel);
            addOKButton();
            addCancelButton();

        }

        public void populate(String dialog_data)
        {
            // Fields are user, Base64-encoded password and directory in that order; when trailing
            // fields are missing, those text boxes keep their empty initial text.
            String [] data = dialog_data.split(",");
            if (data != null)
            {
                if (data.length > 0)
                    m_username.setText(data[0]);
                if (data.length > 1)
                    m_password.setText(new String(Base64.decodeBase64(data[1])));
                if (data.length > 2)
                    m_baanLoginDirectory.setText(data[2]);
            }
        }

        private String getData()
        {
            // Base64 output contains no commas, so a password with commas still keeps the
            // three-field layout that populate splits; the whole string, trailing comma included,
            // is URL-encoded as one argument.
            StringBuffer data = new StringBuffer();
            data.append(m_username.getText()).append(',');
            data.append(Base64.encodeBase64String(m_password.getText().getBytes())).append(',');
            data.append(m_baanLoginDirectory.getText()).append(',');
            String encdata = "";
            try
            {
                encdata = URLEncoder.encode(data.toString(), "UTF8");
            }
            catch (UnsupportedEncodingException e){}
            return encdata;
        }

        public boolean beforeOK()
        {
            // Declared final so the anonymous callback can read it; the callback uses the
            // request's URL, not the request object, to open the progress dialog.
            final Request req = new Request(getFramework(),
                "AdminServlet", "erp");
            req.setArg("method", "environments");
            req.setArg("action", "doGeneration");
            req.setArg("env", ((Edit) m_ws[0]).getText());
            req.setArg("data", getData());
            final Runnable callback = new Runnable()
            {
                public void run()
                {
                    new ProgressDialog(getFramework(), req
                            .getRequestUrl(), true);
                }
            };
            ModalDialog.showQuestion(getFramework(),
                    "Are you sure? Existing keystores will be modified.",
                    "Question", callback);
            // Returns true without waiting for the answer to the question; the generation request
            // is only opened from the callback.
            return true;
        }
    }


    /**
     * Combo entry with a display text and a separate value that is sent and stored. Equality is by
     * value, against either a plain String or another Item's value, which is how stored strings
     * are matched to combo items.
     */
    public class Item
    {
        private String m_string;
        private String m_value;

        public Item(String text)
        {
            m_string = text;
            m_value = text;
        }

        public Item(String text, String value)
        {
            m_string = text;
            m_value = value;
        }

        public String toString()
        {
            return m_string;
        }

        public String toValue()
        {
            return m_value;
        }

        public boolean equals(Object o)
        {
            Object otherValue = null;
            if (o instanceof String)
                otherValue = (String) o;
            else
                otherValue = ((Item) o).m_value;
            return m_value.equals(otherValue);
        }
    }
}
