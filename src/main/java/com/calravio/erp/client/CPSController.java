package com.calravio.erp.client;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.IMenuToolBarHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class will be instantiated as a ERPForm.
 * This class handles the communication with the backend to get the different ERPForms and attaches it to the different CPSInfo 
 * panels. 
 * 
 */
@SuppressWarnings("serial")
public class CPSController extends ERPForm
{
	private CPSSplitPane m_splitPane;

	private final CPSControllerBuilder m_builder;

	/**
	 * Children will contain the objects of the different (CPSChild) panels
	 * Key  = cpsChildID
	 * Value = CPSInfo
	 */
	private final Hashtable<String, CPSInfo> m_cpsChilds;

	public CPSController(Backend backend, String objectId, Session session)
	{
		super(backend, objectId, session);
		// Create a datasource
		DataSource dataSource = createDataSource();

		// tell the session handler it has a datasource
		getFourGLSessionHandler().setDataSource(dataSource);
		// parseForm, run in initialize(), registers children through addCPSInfo, so this table
		// must exist by then.
		m_cpsChilds = new Hashtable<String, CPSInfo>(); 
		m_builder = new CPSControllerBuilder(session, this, session.getErpFormElement());
		setTitle(session.getTitle());
	}

	
	@Override
	public void initialize()
	{		
		//Set some default parameters for a CPS
		setEnableCustomize(false);
		setShowCustomizedIcon(false);
		super.initialize();
		// instantiate Custom focusTraversalPolicy for CPS
		getFormContainer().getInternalFrame().setFocusTraversalPolicy(new CPSFocusTraversalPolicy(this, getFramework().isAccessibility()));
		
		m_splitPane = m_builder.parseForm();
		add(m_splitPane);
	}

	public CPSFocusTraversalPolicy getCPSFocusTraversalPolicy()
	{
		return (CPSFocusTraversalPolicy) getFormContainer().getInternalFrame().getFocusTraversalPolicy();
	}

	public boolean showDialogsHeavy()
	{
		return false;
	}

	@Override
  public void onModalChildOpened()
	{
		// Forwards the event to every child that has a form. Children without a form are skipped.
		Enumeration cpsChildren = getCPSChildren();
		while (cpsChildren.hasMoreElements())
		{
			final CPSInfo cpsInfo = (CPSInfo)cpsChildren.nextElement();
			ERPForm f = cpsInfo.getForm();
			if (f != null)
			{
				f.onModalChildOpened();
			}
		}
  }

	@Override
  public void onModalChildClosed()
	{
		Enumeration cpsChildren = getCPSChildren();
		while (cpsChildren.hasMoreElements())
		{
			CPSInfo cpsInfo = (CPSInfo)cpsChildren.nextElement();
			ERPForm f = cpsInfo.getForm();
			if (f != null)
			{
			  f.onModalChildClosed();
			}
		}
  }

	@Override
  public boolean isInitialized()
	{
		// The result is true only when the base form is initialized and every child has a form
		// that is showing. A child without a form gives false. Each visited child is marked
		// initialized, but the loop stops at the first false, so later children are not marked.
		boolean initialized = super.isInitialized();
		Enumeration cpsChildren = getCPSChildren();
		while (cpsChildren.hasMoreElements() && initialized == true)
		{
			CPSInfo cpsInfo = (CPSInfo)cpsChildren.nextElement();
			ERPForm f = cpsInfo.getForm();
			if (f != null)
			{
				f.setInitialized();
				initialized = (initialized && f.isFormShowing());
			}
			else
			{
				initialized = false;
			}
		}
		
		if(initialized)
		{
			// If several children have a default command, the last one found wins. Hashtable order
			// is unspecified, so which one wins is too. That command is then set on every child.
			Command defaultCommand = null;
			Enumeration e = getCPSChildren();
			while (e.hasMoreElements()) 
			{
				CPSInfo child = (CPSInfo) e.nextElement();
				ERPForm f = child.getForm();
				
				if(f != null && f.getDefaultCommand() != null)
				{
					defaultCommand = f.getDefaultCommand();
				}
			}
	
			if(defaultCommand != null)
			{
				Enumeration defaultIt = getCPSChildren();
				while (defaultIt.hasMoreElements())
				{
					CPSInfo cpsInfo = (CPSInfo)defaultIt.nextElement();
					ERPForm f = cpsInfo.getForm();
					if(f != null)
					{
						f.setDefaultCommand(defaultCommand);
					}
				}
			}
		}
		// Ask the children to set their initialized!
		return initialized;
	}

	@Override
  public boolean isFormShowing()
	{
		// Calling this runs all the side effects of isInitialized: it marks children and shares
		// the default command.
		return isInitialized();
	}

	/**
	 * 
	 * @return returns the multiple CPSChildren that are registered by the builder.
	 */
	protected Enumeration<CPSInfo> getCPSChildren()
	{
		// Hashtable enumeration order is neither insertion order nor id order.
		return m_cpsChilds.elements();
	}

	public CPSInfo getCPSChildWithGrid()
	{
		Enumeration cpsChildren = getCPSChildren();
		while (cpsChildren.hasMoreElements())
		{
			final CPSInfo cpsInfo = (CPSInfo)cpsChildren.nextElement();
			ERPForm f = cpsInfo.getForm();
			// Assumes every child form has a data source.
			if (f != null && f.getDataSource().getGrids().size() > 0)
				return cpsInfo;
		}
		
		return null;
	}

	protected boolean isCustomizable()
	{
		return false;
	}
	
	/**
	 * Adds a new CPSChild to the hashmap of m_CPSchilds
	 * 
	 * @param cpsChildID
	 * @param cpsInfo
	 */
	public void addCPSInfo(String cpsChildID, CPSInfo cpsInfo)
	{
		// A duplicate id replaces the earlier entry. Children without a CPSID all share the key
		// "".
		m_cpsChilds.put(cpsChildID, cpsInfo);
	}

	public CPSInfo getFirstChild()
	{
		// Returns null unless the layout declares a child with CPSID "1".
		return m_cpsChilds.get("1");
	}
	
	/**
	 * 
	 * Set the defined form to the cpsChild with id "nnn"
	 * @param cpsID
	 * @param f
	 */
	public void addForm(String cpsID, ERPForm f)
	{
		CPSInfo cpsInfo = m_cpsChilds.get(cpsID);
		// Throws NullPointerException for an id that was never registered. CPSInfo ignores every
		// form after the first.
		cpsInfo.setForm(f);
	}

	/**
	 * 
	 * @return PreferredSize for the CPS
	 */
	
	public Dimension getPreferredSize()
	{
		//Get the number of horizontal splitPanes
		int hSize = 0;
		int vSize = 0;
	
		// Orientation 0 is what the builder sets for HORIZONTAL. Only one level of nested split
		// panes is counted. Example: a root of orientation 0 holding one plain pane and one
		// orientation-1 split of 3 gives hSize 3 and vSize 2, so the size is 950 x 650.
		if (m_splitPane.getOrientation() == 0)
		{
			int maxRow = 1;
			for (int i = 0; i < m_splitPane.getPaneCount(); i++)
			{
				Component p = m_splitPane.getPaneAt(i);
				//First look if we have to increase de column 
				if (p instanceof CPSSplitPane && ((CPSSplitPane)p).getOrientation() == 1)
				{
					maxRow = Math.max(maxRow, ((CPSSplitPane)p).getPaneCount());
				}
				
				if (p instanceof CPSSplitPane && ((CPSSplitPane)p).getOrientation() == 0)
				{
					vSize = vSize + ((CPSSplitPane)p).getPaneCount();
				}
				else
				{
					vSize = vSize + 1;
				}
			}
			hSize = maxRow;
		}
		else //m_splitPane is a VerticalSplitPane
		{
			int maxColumn = 1;
			for (int i = 0; i < m_splitPane.getPaneCount(); i++)
			{
				Component p = m_splitPane.getPaneAt(i);
				//First look if we have to increase de column 
				if (p instanceof CPSSplitPane && ((CPSSplitPane)p).getOrientation() == 1)
				{
					hSize = hSize + ((CPSSplitPane)p).getPaneCount();
				}
				else
				{
					hSize = hSize + 1;
				}
				
				//Then look for the new rows
				if (p instanceof CPSSplitPane && ((CPSSplitPane)p).getOrientation() == 0)
				{
					maxColumn = Math.max(maxColumn, ((CPSSplitPane)p).getPaneCount());
				}
			}
			vSize = maxColumn;
		}
		
		int width = 0;
		int height = 0;
		
		//Actual defaultheight is 1 
		if (hSize == 1)
		{
			width = 400;
		}
		else if (hSize == 2)
		{
			width = 700;
		}
		else
		{
			width = 950;
		}
		
		
		if (vSize == 1)
		{
			height = 400;
		}
		else if (vSize == 2)
		{
			height = 650;
		}
		else
		{
			height = 900;
		}
		
		return new Dimension(width,height);
	}
		
	/**
	 *
	 * @return true if the startup session is opened in CPS form mode
	 */
	public boolean getShowMaximizedIfShownStacked()
	{
		// Assumes the startup session and its mode are not null.
		return this.getStartupSession().getMode().equals(SessionMode.CPS_FORM);
	}
	
	/**
	 * Uses a fake menu/toolbar handler for a CPS form
	 */
	protected IMenuToolBarHandler createCommonUIToolBarHandler() {
    	return FakeMenuHandler.getInstance();
  }
}
