/*
 * Builds a dialog that starts a new workflow process from a template, then sends the entered
 * values to the workflow servlet. The constructor fills a two-column grid of labelled fields. The
 * template name is shown read-only, and the process name defaults to it but can be edited. When OK
 * is confirmed, afterOk reads the widgets and sends an asynchronous createProcess request. When
 * the request returns, its callback refreshes the worklist if a response came back and then clears
 * the status bar.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.utils.SpringUtilities;
import com.calravio.webtop.client.widgets.JTextComponentCreator;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class CreateProcessDialog extends InternalFrame
{
  private JTextField m_template = null;
  private JTextField m_process = null;
  private JComboBox  m_priority = null;
  private JTextArea  m_description = null;

  private String m_templateValue = "";
  private String m_processValue = "";
  private String m_priorityValue = "1";
  private String m_descriptionValue = "";
  /**
   * Template id passed in by the caller; afterOk sends it unchanged as template.id.
   */
  private String m_id = "";


  public CreateProcessDialog(Framework a_fw, String a_id, String a_name, String a_description)
  {
	super(a_fw);

        m_id = a_id;
        m_templateValue = a_name;
        // The process name starts as the template name, so confirming without edits names the
        // process after its template.
        m_processValue = a_name;
        m_descriptionValue = a_description;
        Command[] commands = new Command[2];
        commands[0] = new Command(this, "onCreate", new Object[0]);
        commands[0].setText(getFramework().getResource("CREATE_PROCESS.Create"));
        commands[1] = new Command(this, "onCancel", new Object[0]);
        commands[1].setText(getFramework().getResource("CREATE_PROCESS.Cancel"));
        
        JPanel panel = new JPanel();
        panel.setLayout(new SpringLayout());

        // Template
        JLabel templateLabel = new JLabel(getFramework().getResource("CREATE_PROCESS.Template"));
        panel.add(templateLabel);
        m_template = JTextComponentCreator.createTextField();
        // Disabled so the template name is only displayed; afterOk never reads this field.
        m_template.setEnabled(false);
        m_template.setText(m_templateValue);
        panel.add(m_template);

        // Process
        JLabel processLabel = new JLabel(getFramework().getResource("CREATE_PROCESS.Process"));
        panel.add(processLabel);
        m_process =  JTextComponentCreator.createTextField();
        m_process.setText(m_processValue);
        panel.add(m_process);

        // Priority
        JLabel priorityLabel = new JLabel(getFramework().getResource("CREATE_PROCESS.Priority"));
        panel.add(priorityLabel);
        m_priority = new JComboBox();
        m_priority.addItem(getFramework().getResource("CREATE_PROCESS.Priority.high"));
        m_priority.addItem(getFramework().getResource("CREATE_PROCESS.Priority.medium"));
        m_priority.addItem(getFramework().getResource("CREATE_PROCESS.Priority.low"));
        // Preselects the middle entry; the index, not the label text, is what gets sent, so the
        // order of the three items defines the priority codes.
        m_priority.setSelectedIndex(1);
        panel.add(m_priority);

        // Description
        JLabel descriptionLabel = new JLabel(getFramework().getResource("CREATE_PROCESS.Description"));
        descriptionLabel.setAlignmentY(JLabel.TOP_ALIGNMENT);
        panel.add(descriptionLabel);
        m_description =  JTextComponentCreator.createTextArea();

        m_description.setText(m_descriptionValue);
        m_description.setRows(5);
        JScrollPane scroll = new JScrollPane(m_description);
        scroll.setPreferredSize(new Dimension(300,100));
        // Label and widget are added in pairs, which gives the 4 rows by 2 columns the grid call
        // below expects; a new field needs one more pair and a higher row count.
        panel.add(scroll);

        //Lay out the panel.
        SpringUtilities.makeCompactGrid(panel,
                                        4, 2, //rows, cols
                                        6, 6,        //initX, initY
                                        6, 6);       //xPad, yPad

        setTitle(getFramework().getResource("CREATE_PROCESS.Title"));

	addOKButton();
	addCancelButton();

	setContent(panel);
  }

  public boolean afterOk()
  {
    getFramework().setStatus(getFramework().getResource("WF.MESSAGE.create.process"));
    // Sends the combo index as the priority: high gives "0", medium "1", low "2". "1" is used only
    // when nothing is selected.
    String priority = m_priority.getSelectedIndex() == -1 ? "1" : Integer.toString(m_priority.getSelectedIndex());

    Request req = new Request(getFramework(), "WorkflowDataServlet", "workflow");
    req.setArg("method", "createProcess");
    req.setArg("template.id", m_id);
    // The name comes from the editable process field, not from the template name.
    req.setArg("template.name", m_process.getText());
    req.setArg("template.priority", priority);
    req.setArg("template.description", m_description.getText());
    CommLib.InvokeLater r = new CommLib.InvokeLater()
    {
      public void run()
      {
        // Only a non-null response triggers the worklist refresh, so a failed request leaves the
        // list as it was.
        if ( m_response != null )
        {
          ((Backend)getFramework().getBackend("workflow")).refreshContent("worklist", false);
        }
	// Runs whether or not a response arrived, so the status set at the start of afterOk is always
	// cleared.
	getFramework().setStatus("");
      }
    };
    r.m_callRunInAWTThread = false;
    req.send(r);
    return true;
  }
}
