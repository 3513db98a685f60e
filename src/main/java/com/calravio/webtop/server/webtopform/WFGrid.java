/*
 * Builds a grid container on top of a MultiGroup form-object group. The constructor binds it to
 * the backend storage and fixes a horizontal layout, and the setters forward action id, step size
 * and orientation straight to that MultiGroup. The factory methods either create IN_GRID groups
 * through WFContainerCreator or refuse the request through Contract.unreachable. Every setter
 * casts getControlOrGroup() back to MultiGroup, which holds because the constructor hands a new
 * MultiGroup to the superclass.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.MultiGroup;
import com.calravio.webtop.server.fom.type.LayoutType;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.type.WFAlignment;
import com.calravio.webtop.util.EnumeratedType;

public class WFGrid extends WFControlContainer implements IWFContainerFactory, IWFControlFactory
{
	/**
	 * Names the three grid orientations; setOrientation hands the chosen constant's string form to
	 * the MultiGroup, replacing the horizontal value set in the constructor.
	 */
	static public class Orientation extends EnumeratedType
	{
		static public final Orientation HORIZONTAL = new Orientation("horizontal");
		static public final Orientation VERTICAL = new Orientation("vertical");
		static public final Orientation MULTILINE = new Orientation("multiline");

		private Orientation(final String a_constantName)
		{
			super(a_constantName);
		}

		static public final EnumeratedType.Info info = new EnumeratedType.Info(Orientation.class);		
	}
	

	/**
	 * A grid is a horizontal MultiGroup bound to the backend storage, with unaligned columns.
	 */
	WFGrid( final IControlOrGroupContainer a_container, final WFBackend a_wfBackend )
	{
		super(a_container, new MultiGroup());

		( (MultiGroup) getControlOrGroup() ).setDataSource( a_wfBackend.getBackendStorage() );
		( (MultiGroup) getControlOrGroup() ).setLayoutType( LayoutType.HORIZONTAL );
		( (MultiGroup) getControlOrGroup() ).setGridOrientation( "horizontal" );
		( (MultiGroup) getControlOrGroup() ).exposeColumns( getColumns( WFAlignment.NONE_ALIGNED ) );
		// The IN_GRID type is set only after the MultiGroup is fully configured; groups created
		// later through creaddWFGroup get the same type.
		setType( WFControlContainerType.IN_GRID );
	}

	@Override
	public WFGroup creaddWFGroup( final String a_groupId )
	{
		// Groups inside a grid are always created with the IN_GRID type.
		return new WFContainerCreator( this ).creaddWFGroup( null, 0, null, WFControlContainerType.IN_GRID, a_groupId );
	}

	/**
	 * Stored only on the MultiGroup; this wrapper keeps no copy of the action id.
	 */
	public final void setActionId( final String an_actionId )
	{
		( (MultiGroup) getControlOrGroup() ).setActionID( an_actionId );
	}

	/**
	 * No range check happens here; the value goes to the MultiGroup unchanged.
	 */
	public final void setStepSize( final int a_stepSize )
	{
		( (MultiGroup) getControlOrGroup() ).setStepSize( a_stepSize );
	}

	public void setOrientation( final Orientation an_orientation )
	{
		( (MultiGroup) getControlOrGroup() ).setGridOrientation( an_orientation.toString() );
	}

	@Override
	public WFLabel creaddWFLabel(final String a_label)
	{
		// Grids accept no labels, buttons, command areas, dashboard buttons or nested grids; each
		// such factory method fails the contract.
		Contract.unreachable("It is not allowed to add a WFLabel object to a WFGrid object");
		// This return is reached only if Contract.unreachable returns instead of throwing, and
		// callers then get null.
		return null;
	}


	@Override
	public WFLabel creaddWFLabel(final String a_label, final WFSize a_size, final WFPosition a_position)
	{
		Contract.unreachable("It is not allowed to add a WFLabel object to a WFGrid object");
		return null;
	}

	public WFGrid creaddWFGrid(final String a_label, final String an_id)
	{
		Contract.unreachable( "It is not possible to nest WFGrid objects" );
		return null;
	}

	@Override
	public WFCommandArea creaddWFCommandArea( com.calravio.webtop.server.webtopform.WFCommandArea.AreaType an_areaType )
	{
		Contract.unreachable( "A WFGrid cannot contain a WFCommandArea" );
		return null;
	}

	@Override
	public WFButton creaddWFButton(final String [] a_labelSet, final String an_actionId)
	{
		Contract.unreachable( "A WFGrid cannot contain a WFButton" );
		return null;
	}

	public WFDashboardButton creaddWFDashboardButton( final String a_label, final String a_action, final WFDataSource a_dataSource )
	{
		Contract.unreachable( "A WFGrid cannot contain a WFDashboardButton" );
		return null;
	}

	/**
	 * Grids lay out in one fixed way, so this count is ignored and the getter always reports 1.
	 */
	@Override
	final void setSubGroupsNextToEachOther( final int a_numberOfSubGroups )
	{
		// ignore this request for grids
	}

	@Override
	final int getSubGroupsNextToEachOther()
	{
		return 1;
	}
	/**
	 * A grid has no id of its own here, so callers receive null for it.
	 */
	@Override
	
	public String getId() {
			return null;
	}


}
