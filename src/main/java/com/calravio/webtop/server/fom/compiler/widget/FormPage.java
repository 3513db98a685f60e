package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.LineFeed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** A FormPage. */
public class FormPage extends Page
{
	/** Header of this dialog window. */
	private String m_header;
	
	/** Title of this dialog. */
	private String m_title;
	
	/** Alias representation of the <code>Form</code> by the <code>Publisher</code>. */ 
	private String m_representation;
	
	/** Reference to the widget that contains the others. */
	private GroupWidget m_rootGroup = new GroupWidget();
	
	/** <code>List</code> of all data sources. */
	private List<WidgetDataSource> m_dataSources = new ArrayList<WidgetDataSource>();
	
	/** Set of command handlers. */
	private List<ICommandHandler> m_commandHandlers = new ArrayList<ICommandHandler>();
	
	/** Maps the variable names and their corresponding default value. If value is null, give it the value of its dataset. */
	private Map<String, String> m_userVars;

	/** Special Map to store groupname to List mapping. */
	private Map<String, List<String>> m_groupMap;
	
	/** Special Collection that holds attached charts to the form. */
	private Collection<String[]> m_satellites;
	
	/** Default constructor of a <code>FormPage</code>. */
	public FormPage() {}

	
	/**
	 * Constructor using Title and representation.
	 * 
	 * @param a_title title of this dialog window
	 * @param a_representation alias representation of the <code>Form</code> by the <code>Publisher</code>
	 */
	public FormPage(String a_title, String a_representation)
	{
		this.setTitle(a_title);
		this.setRepresentation(a_representation);
	}
	

	/**
	 * Set reference to the widget that contains the others.
	 * 
	 * @param a_rootGroup root or entry point of this structure
	 */
	public void setRootGroup(GroupWidget a_rootGroup)
	{
		m_rootGroup = a_rootGroup;
	}
	
	
	/** @return reference to the widget that contains the others */
	public GroupWidget getRootGroup()
	{
		return m_rootGroup;
	}
	
	
	/**
	 * Set title of this dialog.
	 * 
	 * @param a_title dialog title
	 */
	public void setTitle(String a_title)
	{
		// The title is passed through LineFeed.convert when it is stored; the header and
		// representation are stored as they are.
		m_title = LineFeed.convert(a_title);
	}

	
	/** @return title of this dialog */
	public String getTitle()
	{
		return m_title;
	}
	
	
	/**
	 * Set alias representation of the <code>Form</code> by the <code>Publisher</code>.
	 * 
	 * @param a_representation representation alias
	 */
	public void setRepresentation(String a_representation)
	{
		m_representation = a_representation;
	}
	
	
	/** @return alias representation of the <code>Form</code> by the <code>Publisher</code>  */
	public String getRepresentation()
	{
		return m_representation;
	}
	
	
	/**
	 * Traverse the widget tree to fill the set with all widget types.
	 * 
	 * @return set of widget classes
	 */
	public List<Class<? extends Widget>> getAllWidgetTypes()
	{
		WidgetSet widgetSet = new WidgetSet();
		// Each call walks the whole tree again and returns a new WidgetSet's result.
		m_rootGroup.addAllWidgetsTo(widgetSet);
		return widgetSet.getTypes();
	}
	
	
	/**
	 * Traverse the widget tree to fill a list with all non-group widget objects.
	 * Allows to perform actions on all objects withoug having to do a traversal
	 * in a visitor object.
	 * 
	 * @return list of widget references
	 */
	public List<Widget> getAllWidgets()
	{
		WidgetSet widgetSet = new WidgetSet();
		m_rootGroup.addAllWidgetsTo(widgetSet);
		return widgetSet.getWidgets();
	}
	
	
	/**
	 * Add a <code>dataSource<code> to the internal set.
	 * 
	 * @param a_dataSource data source to be added
	 */
	public void addDataSource(WidgetDataSource a_dataSource)
	{
		m_dataSources.add(a_dataSource);
	}
	
	
	/** @return set of all data sources in this dialog */
	public List<WidgetDataSource> getDataSources()
	{
		return m_dataSources;
	}
	
	
	/**
	 * Add a command handler to the internal set.
	 * 
	 * @param a_handler ICommandHandler object to add
	 */
	public void addCommandHandler(ICommandHandler a_handler)
	{
		// Duplicates, decided by action ID and first label, are skipped, and isCommandHandler may
		// change the alternative number of the new handler.
		if (!this.isCommandHandler(a_handler))
			m_commandHandlers.add(a_handler);
	}
	
	
	/**
	 * Check whether the given handler has already been registered in the form.
	 * 
	 * @param a_handler command object to look for
	 * @return <code>boolean</code> indication whether the ICommandHandler arg exists
	 */
	private boolean isCommandHandler(ICommandHandler a_handler)
	{
		for (ICommandHandler commandHandler : this.getCommandHandlers())
		{
			// Handlers are matched by action ID first, and a null action ID on the new handler
			// throws.
			if (a_handler.getActionID().equals(commandHandler.getActionID()))
			{
				// When either side has no labels, an equal action ID is enough to count as a
				// duplicate.
				if (a_handler.getLabels() == null || commandHandler.getLabels() == null || 
						a_handler.getLabels().length <= 0 || commandHandler.getLabels().length <= 0)
							return true;
				else if (a_handler.getLabels()[0].equals(commandHandler.getLabels()[0]))
					return true;
				else
					a_handler.setAlternativeNumber(commandHandler.getAlternativeNumber()+1);
			}
		}
		return false;
	}
	
	
	/** @return set of all <code>Command</code> and <code>ICommandHandler</code> objects that have been registered in the form */
	public List<ICommandHandler> getCommandHandlers()
	{
		return m_commandHandlers;
	}
	
	
	/**
	 * Set the Map that contains the mapped form variables
	 * and the accompanying default datasets where their
	 * value should be fetched from.
	 * 
	 * @param a_uservars map that contains the mapped variables
	 */
	public final void setUserVars(Map<String, String> a_uservars)
	{
		m_userVars = a_uservars;
	}
	
	
	/**
	 * @return the Map that contains the mapped form variables
	 * 			and the accompanying default datasets where their
	 * 			value should be fetched from.
	 */
	public final Map<String, String> getUserVars()
	{
		return m_userVars;
	}


	/** @return Map that contains mapping of grouped fields and its Group names. */
	public final Map<String, List<String>> getGroupStructure()
	{
		return m_groupMap;
	}


	/** @return <code>true</code> if map is neither null nor empty */
	public final boolean hasGroupStructure()
	{
		// Null and an empty map are treated the same.
		return (m_groupMap != null && !m_groupMap.isEmpty());
	}


	/**
	 * Set the Map that contains the mapped grouped fields
	 * and the accompanying GroupNames.
	 * 
	 * @param a_groupMap map of group names to grouped fields
	 */
	public final void setGroupStructure(Map<String, List<String>> a_groupMap)
	{
		m_groupMap = a_groupMap;
	}


	/** @return stored Collection of chart elements */
	public final Collection<String[]> getSatellites()
	{
		return m_satellites;
	}


	/** Set the stored Collection of chart elements */
	public final void setSatellites(Collection<String[]> satellites)
	{
		m_satellites = satellites;
	}


	/** @return <code>true</code> if this form contains satellites */
	public final boolean hasSatellites()
	{
		return (m_satellites != null && m_satellites.size() > 0); 
	}
	
	
	/**
	 * Get the form header.
	 * 
	 * @return the m_header
	 */
	public final String getHeader()
	{
		return m_header;
	}
	
	
	/**
	 * Set the form header.
	 * 
	 * @param a_header the m_header to set
	 */
	public final void setHeader(String a_header)
	{
		m_header = a_header;
	}
}
