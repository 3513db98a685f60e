package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.ICustomizeHandler;

/**
 * Creates a label with an embedded group used in personalizing groups without labels.
 */
public class XGroupLabel extends XLabel
{
	/**
	 * The group id of <b>this</b> label
	 */
	protected int m_groupId;

	/**
	 * Constructor
	 * 
	 * @param a_fw
	 * @param a_label
	 */
	public XGroupLabel(Framework a_fw, String a_label, XVirtualGroup a_group, int a_parentGroupId, ICustomizeHandler a_handler)
	{
		super(a_fw, a_label);
		// The label records the virtual group's id as its containing group, so
		// getContainingGroupId reports that group rather than any parent id.
		setContainerGroupId(a_group.getGroupId());
		// The embedded group is always created in personalize mode as a single cell with no box,
		// so the label stands in for a group that has no label of its own.
		PersonalizeGroup personalizeGroup = new PersonalizeGroup(a_fw, 1, 1, false, false, 1, null, null, false, a_group, a_handler);
		personalizeGroup.setParentGroupId(a_parentGroupId);
		customizeFor(personalizeGroup, a_handler);
	}
	
	/**
	 * Method getContainingGroupId.
	 * @return int
	 */
	@Override
	public int getContainingGroupId()
	{
		return m_groupId;
	}
	
	/**
	 * Sets the groupId.
	 * @param a_groupId The groupId to set
	 */
	public void setContainerGroupId(int a_groupId)
	{
		m_groupId = a_groupId;
	}
	
	/**
	 * A class to keep track of personalize groups
	 */
	public class PersonalizeGroup extends XGroup
	{
		/**
		 * The containing group of <b>this</b> group
		 */
		private int m_parentGroupId;

		/**
		 * Constructor
		 */
		public PersonalizeGroup(Framework a_fw, int a_numrow, int a_numcolumn, boolean a_showBox, boolean a_makeMaxWidth, int a_columnAlignment,
				String a_label, XCheckBox a_checkbox, boolean a_isDashboard, XVirtualGroup a_group, ICustomizeHandler a_handler)
		{
			super(a_fw, a_numrow, a_numcolumn, a_showBox, a_makeMaxWidth, a_columnAlignment, a_label, a_checkbox, a_isDashboard, true, a_group, a_handler);
		}

		/**
		 * Method setVisible.
		 * Forwards visibility changes to the enclosing XGroupLabel.
		 * @see com.calravio.webtop.client.widgets.XGroup#setVisible(boolean)
		 */
		@Override
		public void setVisible(boolean visible)
		{
			// Visibility and label changes are passed to the outer label, so the embedded group
			// never shows or names itself directly.
			XGroupLabel.this.setVisible(visible);
		}

		/**
		 * Method setLabel.
		 * @see com.calravio.webtop.client.widgets.XGroup#setLabel(String)
		 */
		@Override
		public void setLabel(String a_text)
		{
			XGroupLabel.this.setLabel(a_text);
		}

		/**
		 * Method getParentGroupId.
		 * @return int
		 */
		public int getParentGroupId()
		{
			return m_parentGroupId;
		}

		/**
		 * Sets the parentGroupId.
		 * @param a_parentGroupId The parentGroupId to set
		 */
		public void setParentGroupId(int a_parentGroupId)
		{
			m_parentGroupId = a_parentGroupId;
		}
		
	}
}
