/*
 * Manages smart links for the environment chosen in a combo box. Each link maps a from-session,
 * from-field and reference fields to a target session, details session and key fields.
 * initializeInResponseHandleThread asks the smart links servlet for environments; filling the
 * combo box selects one, and itemStateChanged then requests that environment's links.
 * handleResponse splits the links into the data source's m_stuff array, and populate copies them
 * into grid rows. Selecting one row copies its values into six edit fields. Save and Remove send
 * those fields joined by commas, while New only clears them locally.
 */
package com.calravio.erp.client.adminforms;

import com.calravio.admin.client.forms.AdminDataSource;
import com.calravio.admin.client.forms.AdminForm;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.IDataSourceActionListener;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SmartLinksForm extends AdminForm implements ActionListener, IDataSourceActionListener, ItemListener
{
   /**
    * These names double as field keys: the data source, grid columns, labels and onRowSelect all
    * look fields up by these exact strings. Their order matches m_ws and the order of values in
    * each link record.
    */
   private static String[] PARAMS = {
		"From session", "From field", "Reference fields (space separated)", 
		"To session", "To details session", "Key fields (space separated)"};

   private SmartLinkDataSource m_dataSource;
   private XGrid m_grid;
   private JComboBox m_envs;
   /**
    * For each combo box position, holds that environment's index in the server's list as an
    * Integer.
    */
   private Vector m_envIndex = new Vector();
   private Command m_add, m_remove, m_save;
   /**
    * The six input widgets in PARAMS order; sendRequest, clearFields and onRowSelect all index
    * them that way.
    */
   private JComponent [] m_ws = new JComponent [6];
   
   /**
    * Constructor for SmartLinksForm
    *
    * @param back backend the form belongs to
    * @param formCode form name
    */
   public SmartLinksForm(AbstractBackend back, String formCode)
   {
      super(back, formCode);
      setButtonContainer(new ButtonContainer(getFramework()));
      
      m_dataSource = new SmartLinkDataSource();
      for (int i = 0; i < PARAMS.length; i++)
         m_dataSource.addColumn(PARAMS[i], "string", false, false, "", PARAMS[i]);
      m_save = m_dataSource.createCommand("Save", new String[] {"Save"});
      m_add = m_dataSource.createCommand("New", new String[] {"New"});
      m_remove = m_dataSource.createCommand("Remove", new String[] {"Remove"});
      m_save.enable();
      m_add.enable();
      // Remove starts disabled; onRowSelect enables it only when exactly one grid row with a
      // loaded link is selected.
      m_remove.disable();
      getButtonContainer().showTabCommandButton(m_save, false, false, "");
      getButtonContainer().showTabCommandButton(m_add, false, false, "");
      getButtonContainer().showTabCommandButton(m_remove, false, false, "");
      getButtonContainer().refresh();
      m_dataSource.setDataSourceActionListener(this);
      
      XWidgetFactory wf = getWF();
      XContainer   container     = wf.createXContainer("-1");
      XGroup group = wf.createXGroup(3, 1, false, true, 0, null, null, false);

      XGroup group1 = wf.createXGroup(1, 2, false, true, 0, null, null, false);
      
      XGroup group2 = wf.createXGroup(4, 2, true, true, 0, "Session containing smart link", null, false);
      JPanel envs = new JPanel();
      envs.setLayout(new FlowLayout(FlowLayout.LEADING));
      JLabel envLabel = new JLabel();
      envs.add(envLabel);
      envLabel.setText("Smart links on");
      
      m_envs = new JComboBox();
      m_envs.setFocusable(true);
      m_envs.addItemListener(this);
      envs.add(m_envs);
      group.addItem(envs, 0, 0, 1, 1);
      
      group2.addItem(new JLabel(PARAMS[0]), 0, 0, 1, 1);
      m_ws[0] = new Edit();
      group2.addItem(m_ws[0], 0, 1, 1, 1);
      group2.addItem(new JLabel(PARAMS[1]), 1, 0, 1, 1);
      m_ws[1] = new Edit();
      group2.addItem(m_ws[1], 1, 1, 1, 1);
      group2.addItem(new JLabel(PARAMS[2]), 2, 0, 1, 2);
      m_ws[2] = new Edit();
      group2.addItem(m_ws[2], 3, 0, 1, 2);
      group1.addItem(group2, 0, 0, 1, 1);
      
      XGroup group3 = wf.createXGroup(4, 2, true, true, 0, "Smart linked session", null, false);
      group3.addItem(new JLabel(PARAMS[3]), 0, 0, 1, 1);
      m_ws[3] = new Edit();      
      group3.addItem(m_ws[3], 0, 1, 1, 1);
      group3.addItem(new JLabel(PARAMS[4]), 1, 0, 1, 1);
      m_ws[4] = new Edit();
      group3.addItem(m_ws[4], 1, 1, 1, 1);
      group3.addItem(new JLabel(PARAMS[5]), 2, 0, 1, 2);
      m_ws[5] = new Edit();
      group3.addItem(m_ws[5], 3, 0, 1, 2);
      
      group1.addItem(group3, 0, 1, 1, 1);
      group.addItem(group1, 1, 0, 1, 1);
      
      m_grid = getWF().createXGrid(m_dataSource, null, "grid1");

      // Only the first five parameters become grid columns; the key fields stay in the data source
      // and show only in their edit field after a row is selected.
      for (int i = 0; i < 5; i++)
         m_grid.addColumn(PARAMS[i], PARAMS[i], null, 10, 10, true, false).setTypeToEdit(2, "");
      m_dataSource.initializeDataSourceRowListener("grid1");
      group.addItem(m_grid, 2, 0, 1, 1);
      container.addWidget(group);
      add(group, BorderLayout.CENTER);
   }

   public String[] getHelpId()
   {
      return new String[]{"webtop/administration/onlinehelp_admin_console/smart_links", VersionInfo.getVersion()};
   }

   /**
    * Requests the available environments from the server.
    */
   protected void initializeInResponseHandleThread()
   {
      // Sent without waiting; the environment argument is attached here too, and is -1 while the
      // combo box is still empty.
      sendRequest("getenvs", false);
   }

   public String getTitleForHeader()
   {
      return "Smart links";
   }

   public void actionPerformed(ActionEvent evt)
   {
      sendRequest(evt.getActionCommand(), true);
   }

   private void sendRequest(String method, boolean wait)
   {
      Request request = new Request(getFramework(), "SmartLinksServlet", "erp"); //$NON-NLS-1$
      request.setArg("method", method); //$NON-NLS-1$
      // The environment is sent as its index in the server's list, not its name.
      request.setArg("baanenv", "" + serverEnvIndex());
      // Environment and link lookups need no form values. Every other method, such as Save or
      // Remove, carries all six widgets joined by commas in order, so the values a, b, empty, c,
      // d, e arrive as a,b,,c,d,e.
      if (!method.equals("getenvs") && !method.equals("getlinks")) {
         StringBuffer buf = new StringBuffer();
         for (int i = 0; i < m_ws.length; i++) {
            if (m_ws[i] instanceof Edit)
               buf.append(((Edit)m_ws[i]).getText());
            else
               buf.append(((JComboBox)m_ws[i]).getSelectedItem());
            if (i != m_ws.length - 1)
               buf.append(',');
         }
         request.setArg("params", buf.toString());
      }      
      sendRequest(request, wait);
   }

   private int serverEnvIndex()
   {
      int sel = m_envs.getSelectedIndex();
      // With no selection, -1 is passed through unchanged. Otherwise the combo position is
      // translated: with m_envIndex holding 1 and 2, position 0 sends server index 1.
      return sel < 0 ? sel : ((Integer)m_envIndex.elementAt(sel)).intValue();
   }

   protected void handleResponse(Response response)
   {
      if (response == null) return;

      String envs = response.getArg("envs");
      if (envs != null) {
		 // Only the three known environment names are listed, under display names. Any other name
		 // is dropped; m_envIndex maps each combo position back to the server's index.
		 String [] envTab = envs.split(",");
		    for (int i = 0; i < envTab.length; i++)
		 	if ("iBaanERP 5.0c".equals(envTab[i])) {
		 		m_envIndex.addElement(new Integer(i));
		 		m_envs.addItem("BaanERP 5.0c");
		 	}
		 	else if ("iBaanERP 5.2a".equals(envTab[i])) {
		 		m_envIndex.addElement(new Integer(i));
		 		m_envs.addItem("BaanERP 5.2a");
		 	}
		 	else if ("iBaanERP 6.0".equals(envTab[i])) {
		 		m_envIndex.addElement(new Integer(i));
		 		m_envs.addItem("ERP LN");
                                // The default combo box model selects the first item added; this
                                // line makes the third recognised name the selection instead, and
                                // each selection change triggers a links request.
                                m_envs.setSelectedItem("ERP LN");
                        }
      }
      
      String links = response.getArg("links");
      if (links != null) {
         // The old rows are cleared before m_stuff is replaced, because empty walks the previous
         // array's length.
         m_dataSource.empty();
         // Records are separated by '#', and split drops trailing empty strings, so a string
         // ending in '#' yields no blank last record. A string with no '#' at all is treated as no
         // links.
         if (links.indexOf('#') != -1) {
            String [] linksTab = links.split("#");
            m_dataSource.m_stuff = new String[linksTab.length][0];
            for (int i = 0; i < linksTab.length; i++) {
               // The -1 limit keeps trailing empty fields, so a record whose last values are blank
               // still has six entries; populate reads six values from each record.
               String [] linkTab = linksTab[i].split(",", -1);
               m_dataSource.m_stuff[i] = linkTab;
            }
         }
         else
            m_dataSource.m_stuff = new String[0][0];
         m_dataSource.populate();
         m_grid.validate();
      }
   }

   public void onCommand(String action, Integer button, Component comp)
   {
      // New needs no server call: it empties the fields and unlocks the first two so a fresh link
      // can be typed.
      if (action.equals("New"))
         clearFields();
      else {
         sendRequest(action, true);
         // After a removal the fields still show the removed link, so they are cleared and
         // unlocked.
         if (action.equals("Remove"))
            clearFields();
      }
   }
   
   private void clearFields()
   {
      m_ws[0].setEnabled(true);
      m_ws[1].setEnabled(true);
      for (int i = 0; i < m_ws.length; i++) {
         if (m_ws[i] instanceof Edit)
            ((Edit)m_ws[i]).setText("");
         else
            ((JComboBox)m_ws[i]).setSelectedIndex(0);
      }
   }
   
   public void onRowSelect(Vector selectedRows, boolean isRowSelection, boolean adding)
   {
      // The first two fields stay locked while an existing link is shown, and only clearFields
      // unlocks them.
      if (m_grid.getSelectedRows().size() == 1) {
         m_remove.enable();
         m_ws[0].setEnabled(false);
         m_ws[1].setEnabled(false);
         int line = (m_grid.getSelectedRows().elementAt(0)).intValue();
         // A selected row beyond the loaded links, such as a trailing grid row, gets no Remove and
         // leaves the field values unchanged.
         if (m_dataSource.m_stuff.length <= line) {
            m_remove.disable();
            return;
         }
         for (int i = 0; i < m_ws.length; i++) {
            if (m_ws[i] instanceof Edit)
               ((Edit)m_ws[i]).setText(m_dataSource.getField(line, PARAMS[i]).getValue());
            else
               ((JComboBox)m_ws[i]).setSelectedItem(m_dataSource.getField(line, PARAMS[i]).getValue());
         }
      }
      else
         m_remove.disable();
   }

   public class Edit extends JTextField
   {
      public Edit()
      {
         super();
         setColumns(10);
         setFocusable(true);
      }
   }
   
   public void itemStateChanged(ItemEvent e)
   {
      // A combo box change fires both a DESELECTED and a SELECTED event; reacting only to SELECTED
      // sends one links request per change.
      if (e.getStateChange() == ItemEvent.SELECTED)
         sendRequest("getlinks", true);
   }


   protected class SmartLinkDataSource extends AdminDataSource
   {
      protected String [][] m_stuff;
      
      public void empty()
      {
         // There is nothing to clear before the first links response has set m_stuff.
         if (m_stuff == null)
            return;
         for (int i = 0; i < m_stuff.length; i++)
            getFieldRow(i).clear();
      }
      
      public void populate()
      {
         // The last row index is one less than the record count, so it is -1 when there are no
         // links. Each field is set to state 2 and given its record value.
         setLastRow(m_stuff.length - 1);
         for( int i = 0; i < m_stuff.length; i++ )
         {
            AbstractDatasource.FieldRow row = getFieldRow(i);
            if( row == null )
               row = addFieldRow(i);
            if( i > getLastRow() ) 
            {
               row.clear();
               row.setSelected( false );
            }
            else 
            {
               for( int j = 0; j < PARAMS.length; j++)
               {
                  AbstractDatasource.Field f = row.getField( PARAMS[j] );
                  f.setState( 2 );
                  f.setValue( m_stuff[i][j]);
               }
               row.setSelected( false );
            }
         }
         // Clears the row just past the new last row, if such a row exists.
         AbstractDatasource.FieldRow row = getFieldRow(m_stuff.length);
         if (row != null)
            row.clear();
      }

      public SmartLinkDataSource()
      {
      }
   }

}
