/*
 * Wraps a form Group as a container that other controls and containers are built into, in one of
 * two modes. A flow group takes its column exposure, alignment, subgroups per row and side-by-side
 * layout from its constructor, while a positioned group is placed at a WFPosition. Groups of type
 * IN_GRID ignore label and box settings. Group-specific attributes are written straight onto the
 * underlying Group by casting getControlOrGroup, and buttons are refused.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.type.GroupAlignment;
import com.calravio.webtop.server.fom.type.LayoutType;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.type.WFAlignment;
import com.calravio.webtop.util.EnumeratedType;

public class WFGroup extends WFControlContainer implements IWFContainerFactory, IWFControlFactory
{
	/**
	 * The constants are named "false" and "true" so that setBox can hand their string form to
	 * Boolean.valueOf.
	 */
	static public class Box extends EnumeratedType
	{
		public static final Box NOBOX = new Box("false");
		public static final Box SHOWBOX = new Box("true");

		private Box(final String a_constantName)
		{
			super(a_constantName);
		}

		public static final EnumeratedType.Info info = new EnumeratedType.Info(Box.class);
	}

	static public class Layout extends EnumeratedType
	{
		public static final Layout NEXT_TO_OTHER = new Layout("next_to_other");
		public static final Layout NOT_NEXT_TO_OTHER = new Layout("not_next_to_other");

		private Layout(final String a_constantName)
		{
			super(a_constantName);
		}

		public static final EnumeratedType.Info info = new EnumeratedType.Info(Layout.class);
	}

	/**
	 * Stays NOT_NEXT_TO_OTHER unless the constructor receives a non-null layout.
	 */
	private Layout m_show = Layout.NOT_NEXT_TO_OTHER;

	WFGroup( final IControlOrGroupContainer a_parent, final WFAlignment an_alignment, final int a_numberOfNextToEachOther, final Layout a_showNextToOther, final WFControlContainerType a_type )
	{
		super( a_parent, new Group() );

		ControlOrGroup group = getControlOrGroup();
		// Columns are exposed from the alignment first; the alignment itself is mapped and stored
		// at the end of the constructor.
		group.exposeColumns( getColumns( an_alignment ) );
		setSubGroupsNextToEachOther( a_numberOfNextToEachOther );
		setShowNextToOther( a_showNextToOther );
		setType( a_type );
		setGroupAlignment( an_alignment );
	}

	WFGroup( final IControlOrGroupContainer a_parent, final WFPosition a_wfPosition, final WFControlContainerType a_type )
	{
		super( a_parent, new Group( a_wfPosition.getPosition() ) );

		// Marks the layout as POSITIONED to match the position given to the Group.
		getControlOrGroup().setLayoutType( LayoutType.POSITIONED );
		setType( a_type );
	}

	public WFCommand creaddWFCommand( final String []  a_labelSet, final String an_actionId, final String a_bindObject, final WFPosition a_wfPosition )
	{
		// The command is created in this group's container with NO_BUTTON mode at the given
		// position and returned to the caller.
		WFCommand wfCommand = new WFCommand(getContainer(), a_labelSet, an_actionId, a_bindObject, WFCommand.ButtonMode.NO_BUTTON, a_wfPosition );
		return wfCommand;
	}

	@Override
	public void setLabel(String a_label)
	{
		// Grid groups keep no label of their own, so for them the call is dropped silently.
		if ( !getType().equals( WFControlContainerType.IN_GRID ) )
		{
			super.setLabel( a_label );
		}
	}

	final void setId( final String an_id )
	{
		( (Group) getControlOrGroup() ).setId( an_id );
	}

	@Override
	public final String getId()
	{
		return ( (Group) getControlOrGroup() ).getId();
	}

	public final boolean hasId()
	{
		// True once setId has stored a non-null id on the Group.
		return getId() != null;
	}

	public final void setBox( final Box a_groupBoxType )
	{
		// Follows the same IN_GRID rule as setLabel. For other groups, SHOWBOX sets the box flag
		// to true and NOBOX sets it to false.
		if ( !getType().equals( WFControlContainerType.IN_GRID ) )
		{
			( (Group) getControlOrGroup() ).setShowBox( Boolean.valueOf( a_groupBoxType.toString() ) );
		}
	}

	public final void setGroupAlignment(WFAlignment alignment)
	{
		// A null alignment leaves the Group's current alignment unchanged.
		if(alignment!=null)
			getControlOrGroup().setGroupAlignment(getAlignment(alignment));
	}

	//converts WFAlignment to GroupAlignment
	public static final GroupAlignment getAlignment(WFAlignment alignment)
	{
		// FIRST_ALIGNED maps to FIRST, NONE_ALIGNED to NONE and ALL_ALIGNED to ALL. Null or any
		// other value yields null, and setGroupAlignment stores that null only for a non-null
		// unmatched input.
		if(alignment !=null){
			if(alignment.equals(WFAlignment.FIRST_ALIGNED))
				return GroupAlignment.FIRST;
			else if(alignment.equals(WFAlignment.NONE_ALIGNED))
				return GroupAlignment.NONE;
			else if(alignment.equals(WFAlignment.ALL_ALIGNED))
				return GroupAlignment.ALL;
		}
			return null;
	}
	public final void setGridContent( final boolean a_gridcontent )
	{
		( (Group) getControlOrGroup() ).setGridcontent( a_gridcontent );
	}

	public final void setGridLabel( final boolean a_gridlabel )
	{
		( (Group) getControlOrGroup() ).setGridlabel( a_gridlabel );
	}

	public void setCheckBoxField( final WFDataSource a_wfDataSource )
	{
		( (Group) getControlOrGroup() ).setCheckboxField( a_wfDataSource.getId() );
		// The checkbox field records the data source's id, and then the data source itself is
		// bound to the group.
		setWFDataSource( a_wfDataSource );
	}

	public void setDashboardGroup( final boolean a_dashboardGroup )
	{
		( (Group) getControlOrGroup() ).setDashboardGroup( a_dashboardGroup );
	}

	private void setShowNextToOther( final Layout a_show )
	{
		// A null argument keeps the current layout.
		if ( a_show != null )
		{
			m_show = a_show;
		}
	}

	final Layout getShowNextToOther()
	{
		return m_show;
	}

	@Override
	public WFButton creaddWFButton(final String [] a_label, final String an_actionId)
	{
		// Groups refuse buttons; null is returned only if Contract.unreachable returns.
		Contract.unreachable("A WFGroup object cannot contain a WFButton");
		return null;
	}


}
