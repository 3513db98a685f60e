/*
 * Sends a filter command with an optional filter name and public flag. It also sends numbered
 * field, operand and value arguments for each expression added through addExpression before
 * getRequest.
 */
package com.calravio.erp.client.commands;

import com.calravio.erp.client.FilterExpression;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

import java.util.Enumeration;
import java.util.Vector;

public class FormEasyFilter extends ERPFormCommand {

	private String m_filterName = "";
	private boolean m_filterPublic = false;
	private Vector m_expressions = new Vector();
	
	public FormEasyFilter(String sessionID, String commandID, String filterName, boolean isPublic) {
		super(sessionID, commandID);
		m_filterName = filterName;
		m_filterPublic = isPublic;		
	}
	
	public Request getRequest(Framework framework) {
		Request req = super.getRequest(framework);
		// filterPublic is sent only together with a non-null name.
		if(m_filterName != null) {
			req.setArg("filterName", m_filterName);
			if(m_filterPublic) {
			    req.setArg("filterPublic", "true");	
			}
		}
				
		FilterExpression expression = null;
		int i = 0;
		for(Enumeration e = m_expressions.elements(); e.hasMoreElements(); ) {
			// Incrementing first numbers the expressions from 1 in insertion order; a date value
			// also gets filterFormat with the yyyymmdd pattern under the same number.
			i++;
			expression = (FilterExpression) e.nextElement();
			req.setArg("filterField"+ i, expression.getField()); 
			req.setArg("filterOperand"+ i, expression.getOperand());
			req.setArg("filterValue"+ i, expression.getValue());			
			if(expression.isValueADate()) {
				req.setArg("filterFormat"+ i, "yyyymmdd");				
			}
		}

		return req;		
	}
	
	public void addExpression(FilterExpression expr) {
		m_expressions.addElement(expr);	
	}
}
