/*
 * Makes keyboard focus cycle through the internal frames of a composite form's child panels, in
 * the order the panels were added. Before each move, the current child is found from the permanent
 * focus owner. Moving forward past the last component of one frame goes to the next child's
 * default component. Moving back from a frame's default component goes to the previous child. Both
 * directions wrap at the ends of the list.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.widgets.XWidget;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.util.Set;
import java.util.Vector;

import javax.swing.JInternalFrame;

/**
 *	Custom focusTraversalPolicy for the CPSController usage.
 */
public class CPSFocusTraversalPolicy extends ERPLNFocusTraversalPolicy
{

	/**
	 * Add order is the cycle order used by the index arithmetic below.
	 */
	private Vector<CPSInfo> m_children = new Vector<CPSInfo>();
	private CPSInfo m_currentChild;

	public CPSFocusTraversalPolicy(ERPForm form, boolean isAcc)
	{
		super(form, isAcc);
	}
	
	private void findCurrentChild()
	{
		// Walks up the parents of the permanent focus owner to the nearest child panel; if none is
		// found, the previous current child stays.
		Component	topContainer = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		while(topContainer != null)
		{
			if (topContainer instanceof CPSInfo)
			{
				m_currentChild = (CPSInfo)topContainer;
				return;
			}
			topContainer = topContainer.getParent();
		}
	}

	public void addChild(CPSInfo child)
	{
		m_children.add(child);
		// Every add resets the current child to the first one.
		m_currentChild = m_children.get(0);
	}

	public Component getComponentBefore(Container aContainer, Component aComponent)
	{
		findCurrentChild();
		// At least one child must have been added, or m_currentChild is still null here.
		JInternalFrame internalFrame = m_currentChild.getInternalFrame();
		Component c;
		if (aComponent == getDefaultComponentDefaultFocusTraversalPolicy(internalFrame))
		{
			int index = m_children.indexOf(m_currentChild);
			index--;
			if (index < 0)
			{
				// Wraps backwards: with 3 children, index 0 becomes 2.
				index = m_children.size() - 1;
			}
			m_currentChild = m_children.get(index);
			// Asks the inherited policy for the component before the previous child's default
			// component, within that child's frame.
			c = super.getComponentBefore(m_currentChild.getInternalFrame(), getDefaultComponentDefaultFocusTraversalPolicy(m_currentChild.getInternalFrame()));
		}
		else
		{
			c = super.getComponentBefore(internalFrame, aComponent);
		}
			return c;
	}
	
	public Component getComponentAfter(Container container, Component aComponent) 
	{
		findCurrentChild();
		JInternalFrame internalFrame = m_currentChild.getInternalFrame();
		Component c = super.getComponentAfter(internalFrame, aComponent);
		// Getting the frame's default back means traversal went round that frame, so focus moves
		// to the next child; with 3 children, index 2 wraps to 0.
		if (c == getDefaultComponentDefaultFocusTraversalPolicy(internalFrame))
		{
			int index = m_children.indexOf(m_currentChild);
			index++;
			if (index == m_children.size())
			{
				index = 0;
			}
			m_currentChild = m_children.get(index);
			c = getDefaultComponentDefaultFocusTraversalPolicy(m_currentChild.getInternalFrame());
		}
		return c;
	}

	protected Component getComponentAfterOrBefore(Container container, Component aComponent, boolean after, Set checkedComponent) 
	{
		Component c = super.getComponentAfterOrBefore(container, aComponent, after, checkedComponent);
		return c;
	}

	protected Component getDefaultComponentImpl(Container container)
	{
		// The container argument is ignored; the default comes from the current child's frame.
		return super.getDefaultComponentImpl(m_currentChild.getInternalFrame());
	}

	public XWidget getNext(Container container, XWidget widget) 
	{
		Container c = m_currentChild.getInternalFrame();
		try
		{
			return super.getNext(c, widget);
		}
		catch (IllegalArgumentException x)
		{
			// An IllegalArgumentException from the inherited lookup is reported as no next widget.
			return null;
		}
	}
}
