/*
 * Admin form that edits one server setting, the minimum message size for compression. open sends
 * an asynchronous read and fills the field in the callback. Submit sends the field's text back
 * unchanged as min.size.compression, without checking it is a number.
 */
package com.calravio.admin.client.forms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XCharacterGroup;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class CompressionForm extends AbstractFormWidget implements ActionListener {

	private JTextField m_minSizeField; 
	
	public CompressionForm(AbstractBackend a_backend, String a_formCode) {
		super(a_backend, a_formCode);
		
		// Text field five columns wide.
		m_minSizeField = JTextComponentCreator.createTextField(5);
		m_minSizeField.setFocusable(true);
		
	    JButton submitButton = new JButton("Submit");
	    submitButton.setFocusable(true);
	    submitButton.setActionCommand("submit");
	    submitButton.addActionListener(this);
	    
		XCharacterGroup group = new XCharacterGroup(getFramework(), 6 , 6, false);
		group.addItem(new JLabel("Minimum message size for compression:"), 1, 1, 1, 1);
		group.addItem(m_minSizeField, 1, 3, 1, 1);
		group.addItem(submitButton, 2, 3, 1, 1);
		
		add(group, BorderLayout.CENTER);
	}
	
	public String[] getHelpId() {
		return new String[] {
			"webtop/administration/onlinehelp_admin_console/compression",VersionInfo.getVersion()
	    };
	} 
	  
	public void open() {
		super.open();
		
	    Request req = new Request(getFramework(), "WebtopAdminServlet", "webtop");
	    
	    req.setArg("webtop.method", "get.size.for.compression");
	    
	    // Runs when the read completes. A null response leaves the field as it was. A missing
	    // result argument sets null, which empties the field.
	    CommLib.InvokeLater r = new CommLib.InvokeLater() {
	    	public void run() {
	    		if (m_response == null) return;
	    		String result = m_response.getArg("result");
	    		m_minSizeField.setText(result);
	    	}
	    };
	    req.send(r);
	}

	public String getTitleForHeader() {
		return "Compression";
	}

	public String getTitleForTab() {
		return "Compression";
	}

	public void actionPerformed(ActionEvent event) {		
		if ("submit".equals(event.getActionCommand())) {
		    Request req = new Request(getFramework(), "WebtopAdminServlet", "webtop");
		    req.setArg("webtop.method", "set.size.for.compression");
		    req.setArg("min.size.compression", m_minSizeField.getText());
		    // Sent with no callback, so neither the response nor any error is examined here.
		    req.send(null);
		}
	}
}
