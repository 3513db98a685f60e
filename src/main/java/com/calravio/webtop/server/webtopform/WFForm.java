/*
 * Builds the server-side form model: one shared WFForm wraps a Form whose DataSources start with
 * the default backend's storage, and callers add canvases, user variables and data-source bindings
 * to it. The instance, the positioning mode and the debug counter are all static, so
 * getInstance(Positioning, WFBackend) must run before the no-argument getInstance, and each such
 * call replaces the previous form. Positioning is fixed once chosen, and under relative
 * positioning getForm prunes empty groups from every canvas before handing the Form out. Data
 * sources are bound as dependents of the SelectedView found among a backend's storage dependents,
 * and the default backend is the first one registered.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.BaseGroup;
import com.calravio.webtop.server.fom.Controls;
import com.calravio.webtop.server.fom.DataSourceView;
import com.calravio.webtop.server.fom.DataSources;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.SelectedView;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.util.EnumeratedType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom.Document;

public class WFForm extends WFBasicFormElement
{
	public static class Positioning extends EnumeratedType
	{
		static public final Positioning UNKNOWN = new Positioning("unknown");
		static public final Positioning ABSOLUTE = new Positioning("absolute");
		static public final Positioning RELATIVE = new Positioning("relative");

		private Positioning(final String a_constantName)
		{
			super(a_constantName);
		}

		static public final EnumeratedType.Info info = new EnumeratedType.Info(Positioning.class);
	}


	/**
	 * Shared by every caller: getInstance(Positioning, WFBackend) overwrites it and the
	 * no-argument getInstance returns it.
	 */
	private static WFForm m_instance = null;
	private static Positioning m_positioning = Positioning.UNKNOWN;
	/**
	 * Static counter shared by all forms and advanced by getDebugId.
	 */
	private static int m_debugId = 0;

	private Form m_form = null;
	/**
	 * Index 0 holds the backend passed to the constructor, and getDefaultWFBackend relies on that
	 * order.
	 */
	private List<WFBackend> m_backends = new ArrayList<WFBackend>();

	private WFForm( final WFBackend a_defaultBackend )
	{
		super( null, null );

		m_backends.add( a_defaultBackend );

		m_form = new Form();
		DataSources dataSources = new DataSources();
		m_form.setDataSources( dataSources );
		// Registers the default backend's storage as a data source of the new Form before any
		// control is added.
		dataSources.add( a_defaultBackend.getBackendStorage() );
	}

	public static WFForm getInstance(	final Positioning a_positioning,
										final WFBackend a_defaultBackend )
	{
		// When contract checking is on, UNKNOWN is refused here. After this call the mode is
		// ABSOLUTE or RELATIVE, so setPositioning can only repeat it.
		Contract.require( !Contract.isOff() && a_positioning.equals( Positioning.UNKNOWN ) ? "only Positioning.RELATIVE or Positioning.ABSOLUTE allowed" : null );
		m_positioning = a_positioning;
		// A fresh form replaces any earlier one, and nothing added to the old instance is carried
		// over.
		m_instance = new WFForm( a_defaultBackend );
		return m_instance;
	}

	public static WFForm getInstance()
	{
		// Both checks pass a message only when checking is on. With checking off, the stored
		// instance is returned as is, even if it is null.
		Contract.require( !Contract.isOff() && m_instance == null ? "no WFForm instance present yet" : null );
		Contract.require( !Contract.isOff() && m_positioning.equals( Positioning.UNKNOWN ) ? "a getInstance( Positioning a_positioning ) should be executed first" : null );
		return m_instance;
	}

	public static boolean hasInstance()
	{
		return m_instance != null;
	}

	static boolean usesAbsolutePositioning()
	{
		Contract.require( !Contract.isOff() && !hasInstance() ? "no WFForm instance present yet" : null );
		return m_positioning.equals( Positioning.ABSOLUTE );
	}

	static boolean usesRelativePositioning()
	{
		Contract.require( !Contract.isOff() && !hasInstance() ? "no WFForm instance present yet" : null );
		return m_positioning.equals( Positioning.RELATIVE );
	}

	static boolean hasPositioning()
	{
		Contract.require( !Contract.isOff() && !hasInstance() ? "no WFForm instance present yet" : null );
		return !m_positioning.equals( Positioning.UNKNOWN );
	}

	public Positioning getPositioning()
	{
		return m_positioning;
	}


	public Form getForm()
	{
		Contract.require( !Contract.isOff() && m_form == null ? "No Form object present" : null );
		// Pruning runs on every call, so getForm changes the form as well as returning it.
		removeEmptyGroups();

		return m_form;
	}

	private void removeEmptyGroups()
	{
		// Empty groups are pruned only under relative positioning; absolute or unknown modes leave
		// them in place.
		if ( usesRelativePositioning() )
		{
			for ( Controls controls : m_form.getControls() )
			{
				removeEmptyGroups( controls );
			}
		}
	}

	/**
	 * Walks the tree depth-first, and areas and containers without groups are left untouched.
	 */
	private void removeEmptyGroups( final IControlOrGroupContainer a_container )
	{
		if ( !a_container.isArea() && a_container.hasGroup() )
		{
			for ( BaseGroup group : a_container.getGroups() )
			{
				if ( !group.isEmpty() )
				{
					removeEmptyGroups( group );
				}

				// The group is tested again after its own pruning, so a group whose only content
				// was an empty subgroup loses that subgroup and is then removed itself.
				if ( group.isEmpty() )
				{
					a_container.remove( group );
				}
			}
		}
	}


	public WFCanvas creaddWFCanvas(final String a_title, final String a_type)
	{
		WFCanvas wfCanvas = new WFCanvas( null, a_title, a_type );
		Contract.require( !Contract.isOff() && wfCanvas == null ? "Unable to create WFControls object" : null );
		// The canvas has no parent; its Controls are registered with the form, and
		// removeEmptyGroups later walks them.
		m_form.addControls( wfCanvas.getControls() );
		return wfCanvas;
	}

	public void addUserVar(final String a_varName, final String a_varValue)
	{
		Contract.require( !Contract.isOff() && m_form == null ? "WFForm not properly initialized properly. Reference to Form object is missing" : null );
		m_form.addUserVar(a_varName, a_varValue);
	}

	public final void setPositioning( final Positioning a_positioning )
	{
		Contract.require( !Contract.isOff() && a_positioning.equals( Positioning.UNKNOWN ) ? "Positioning cannot be set to UNKNOWN" : null );

		// The first non-UNKNOWN value sticks. A later call with the same value does nothing, and a
		// different value trips the mixed-mode check.
		if ( m_positioning.equals( Positioning.UNKNOWN ) )
		{
			m_positioning = a_positioning;
		}
		else
		{
			Contract.require( !Contract.isOff() && !a_positioning.equals( m_positioning ) ? "Once determined positioning cannot be altered. Mixed-mode positioning is not allowed" : null );
		}
	}

	final void addWFDataSource( final WFDataSource a_wfDataSource )
	{
		// Binds the data source's property view as a dependent of the default backend's
		// SelectedView.
		DataSourceView dataView = getDefaultDataSourceView(getDefaultWFBackend());
		dataView.addDependent( a_wfDataSource.getPropertyView() );
	}

	final boolean hasWFDataSource( final WFDataSource a_wfDataSource )
	{
		// Looks only at the default backend's SelectedView, so sources bound to another backend
		// through the two-argument addWFDataSource are not found.
		DataSourceView dataView = getDefaultDataSourceView(getDefaultWFBackend());
		if (dataView.hasDependent( a_wfDataSource.getPropertyView() ))	{
			return true;
		}
		return false;
	}

	final void addWFDataSource( final WFDataSource a_wfDataSource, final WFBackend a_wfBackend )
	{
		DataSourceView dataView = getDefaultDataSourceView(a_wfBackend);
		dataView.addDependent( a_wfDataSource.getPropertyView() );
	}

	private DataSourceView getDefaultDataSourceView(final WFBackend a_wfBackend)
	{
		DataSourceView result = null;
		// Scans every dependent and keeps the last SelectedView seen; if the storage has none, it
		// returns null.
		for (DataSourceView dataView : a_wfBackend.getBackendStorage().getDependents())
		{
			if(dataView instanceof SelectedView)
			{
				result = dataView;
			}
		}
		return result;
	}

	public final Document getFomStructure()
	{
		return m_form.getFormStructure();
	}

	@Override
	final boolean isWFContainer()
	{
		return true;
	}

	@Override
	final IControlOrGroupContainer getContainer()
	{
		// The form is the root, so it reports no enclosing container.
		return null;
	}
	
	int getDebugId()
	{
		// Post-increment: the first call returns 0, the next 1, and the count runs across all
		// forms because the counter is static.
		return m_debugId++;
	}
	
	public final List<WFBackend> getWFBackends() {
		// Returns the backing list itself, so additions made through it change which backends the
		// form holds.
		return m_backends;
	}
	
	public final WFBackend getDefaultWFBackend(){
		// The constructor always puts one entry here, so this is the backend passed to
		// getInstance.
		return m_backends.get(0);
	}

	public void setSatelites(Collection<String[]> satelites) {
		// Passes the collection of string arrays on to Form.setSatellites.
		m_form.setSatellites(satelites);
		
	}
	
}
