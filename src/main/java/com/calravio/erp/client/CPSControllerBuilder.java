/*
 * Builds the nested split-pane layout of a composite form from its XML element. parseForm sets the
 * form title, then finds the LAYOUT child and builds split panes from SPLITPANE elements,
 * recursing into nested ones. For each CPSCHILD element it creates a child panel and registers it
 * with the controller under its CPSID. The session, controller and element are fixed at
 * construction.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.xml.XMLElement;

import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * This class is responsible to build the CPS up.
 * 
 *
 */
public class CPSControllerBuilder
{

	private CPSController m_form;
	private XMLElement m_formElement;
	private Session m_session;

	 public CPSControllerBuilder (Session session, CPSController form, XMLElement formElement)
	{
		this.m_session = session;
		this.m_form = form;
		this.m_formElement = formElement;
	}

	/**
	 * This is the only public method, it finds the root splitPane.
	 */
	@SuppressWarnings("unchecked")
  public CPSSplitPane parseForm()
	{
		//Now we need to check if the parentSplitPane is existent
		//This can be done to look at the LAYOUT tag of the xml
		if (m_session.hasTitle())
		{
			// A session title takes precedence; otherwise the TITLE attribute is used, or "" when
			// it is absent.
			m_form.setTitle(m_session.getTitle());
		}
		else
		{
			m_form.setTitle((String)m_formElement.getAttribute("TITLE", ""));
		}

		XMLElement layout = null;		
		List children = m_formElement.getChildren();
		if (children != null)
    {
			for (Iterator it = children.iterator(); it.hasNext();)
			{
				XMLElement e = (XMLElement) it.next();
				if ("LAYOUT".equalsIgnoreCase(e.getName()))
				{
					// Names match case-insensitively and the loop does not stop, so with several
					// LAYOUT elements the last one wins.
					layout= e;
				}
			}
    }
		
		if (layout == null)
		{
			throw new RuntimeException("Required LAYOUT element is missing");
		}
		else
		{
			return parseLayout(layout);
		}
	}
 
	private CPSSplitPane parseLayout(XMLElement e)
	{
		CPSSplitPane parentSplitPane = null;
		// Only one SPLITPANE is read under LAYOUT; if none is found, null goes back to parseForm's
		// caller.
		XMLElement splitPanel = e.getElement("SPLITPANE");
		if (splitPanel != null)
		{
			parentSplitPane = createSplitPane(splitPanel);		
		}
		return parentSplitPane;
	}
	
	private CPSSplitPane createSplitPane(XMLElement e)
	{
		CPSSplitPane splitPane = new CPSSplitPane();

			String orientation = "";
	
			String dividerLocation = ""; 
			double location = 0.5d;
  
			List children = e.getChildren();
			
			orientation = (String)e.getAttribute("ORIENTATION");
			dividerLocation = (String)e.getAttribute("DIVIDER");
			
			if (orientation != null)
			{
				// Orientation 0 is horizontal and 1 vertical; any other value leaves the pane's
				// default.
				if (orientation.equalsIgnoreCase("HORIZONTAL"))
				{
					splitPane.setOrientation(0);
				}
				
				if (orientation.equalsIgnoreCase("VERTICAL"))
				{
					splitPane.setOrientation(1);
				}
			}

			if (children != null && !children.isEmpty())
			{
		
				for (Iterator it = children.iterator(); it.hasNext();)
				{
					JComponent pane = null;				
					XMLElement child = (XMLElement)it.next(); 
					
					if ("CPSCHILD".equalsIgnoreCase(child.getName()))
					{
						pane = initiateCPSChild(child);
					}
					else if ("SPLITPANE".equalsIgnoreCase(child.getName()))
					{
						pane = createSplitPane(child);
					}
		
					splitPane.addPane(pane);
				}
				
				if (dividerLocation != null && !dividerLocation.equalsIgnoreCase(""))
				{
					// DIVIDER is a percentage, so "30" gives 0.3; a missing or empty value keeps
					// 0.5. It is only read when the element has children, and a non-numeric value
					// throws NumberFormatException.
					location = 0.01 * Double.valueOf(dividerLocation).doubleValue();
				}
			}
			splitPane.setDividerLocation(location);
		
		return splitPane;
	}

	private CPSInfo initiateCPSChild(XMLElement child)
	{
		String cpsChildID = "";
		Object o = child.getAttribute("CPSID");
		if (o != null)
		{
			// Without a CPSID the panel is registered under ""; because the controller stores
			// panels in a Hashtable by id, a repeated id replaces the earlier entry.
			cpsChildID = (String)o;
		}
	
		CPSInfo cpsInfo = new CPSInfo(m_form);
		
		m_form.addCPSInfo(cpsChildID, cpsInfo);
		
		return cpsInfo;
	}
}
