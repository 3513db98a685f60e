/*
 * Builds a tab as a Group that is added to its parent container at construction. With SHOWBOX, the
 * tab holds one child per row, a boxed inner Group, and that inner group becomes the target of
 * getControlOrGroup. Controls and the checkbox therefore land in the box, while id, label and
 * commands stay on the outer tab. Buttons are refused.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.util.EnumeratedType;

public class WFTab extends WFControlContainer implements IWFContainerFactory, IWFControlFactory
{
	/**
	 * The outer tab Group, which differs from getControlOrGroup whenever a box was requested.
	 */
	private Group m_tab;

	public static class Box extends EnumeratedType
		{
			public static final Box NOBOX = new Box("false");
			public static final Box SHOWBOX = new Box("true");

			private Box(final String a_constantName)
			{
				super(a_constantName);
			}

			public static final EnumeratedType.Info info = new EnumeratedType.Info(Box.class);
		}

		/**
		 * Recorded only for SHOWBOX; setCheckBox requires it.
		 */
		private Box m_boxStatus = Box.NOBOX;

	WFTab( final IControlOrGroupContainer a_container, final int a_numberOfNextToEachOther, final Box a_boxStatus )
	{
		m_tab = new Group();
		setControlOrGroup( m_tab );
		// The tab is attached to its parent before any box is nested inside it.
		a_container.add( m_tab );

		if ( a_boxStatus.equals( Box.SHOWBOX ) )
		{
			m_boxStatus = a_boxStatus;
			// The tab holds just the box, one child per row.
			m_tab.setChildrenPerRow( 1 );
			Group groupBox = new Group();
			groupBox.setShowBox( Boolean.valueOf( a_boxStatus.toString() ) );
			// From here on getControlOrGroup returns the box, not the tab.
			setControlOrGroup( groupBox );
			m_tab.add( groupBox );
		}

		setSubGroupsNextToEachOther( a_numberOfNextToEachOther );
	}

	
	public void setId( final String an_id )
	{
		m_tab.setId( an_id );
	}

	@Override
	public String getId()
	{
		return m_tab.getId();
	}
	
	@Override
	public WFButton creaddWFButton(final String [] a_label, final String an_actionId)
	{
		Contract.unreachable("A WFTab cannot contain a WFButton");
		return null;
	}

	@Override
	public void setLabel(String a_label)
	{
		m_tab.setLabel(a_label);
	}

	@Override
	public String getLabel()
	{
		return m_tab.getLabel();
	}

	public void setCheckBox(final String a_label, final WFDataSource a_wfDataSource )
	{
		// Only a tab built with SHOWBOX passes. The checkbox field, data source and label all go
		// to the inner box, not to the tab itself.
		Contract.require( !Contract.isOff() && !m_boxStatus.equals( Box.SHOWBOX ) ? "Checkbox can only be set on a tab containing a groupbox" : null );
		((Group) getControlOrGroup()).setCheckboxField(a_wfDataSource.getId());
		setWFDataSource(a_wfDataSource);
		( (Group) getControlOrGroup() ).setLabel(a_label);
	}


	@Override
	final IControlOrGroupContainer getCommandContainer()
	{
		// Commands attach to the outer tab even when content goes into the box.
		return m_tab;
	}
	

}
