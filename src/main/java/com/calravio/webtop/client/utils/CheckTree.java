/*
 * Shows a tree whose CheckNode rows are drawn as check boxes, and toggles a node's check state
 * when the mouse is pressed on its row. CheckNode.setSelected carries the new state down to the
 * node's children.
 */
package com.calravio.webtop.client.utils;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree of CheckNodes, each drawn with a check box. A click on a node toggles its check state
 * and that of the nodes below it.
 */
public class CheckTree extends JTree
{
	private static final long serialVersionUID = 1L;

	public CheckTree(TreeModel a_model)
	{
		super(a_model);
		setCellRenderer(new CheckRenderer());
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent a_event)
			{
				TreePath path = getPathForLocation(a_event.getX(), a_event.getY());
				// Presses on an empty area, on a node of another type, or on a disabled tree
				// change nothing.
				if (!isEnabled() || path == null || !(path.getLastPathComponent() instanceof CheckNode))
				{
					return;
				}
				CheckNode node = (CheckNode) path.getLastPathComponent();
				node.setSelected(!node.isSelected());
				// The whole tree is repainted because the toggle may have changed the descendants
				// as well as the clicked row.
				repaint();
			}
		});
	}

	private static class CheckRenderer extends JCheckBox implements TreeCellRenderer
	{
		private static final long serialVersionUID = 1L;

		CheckRenderer()
		{
			setOpaque(false);
		}

		public Component getTreeCellRendererComponent(JTree a_tree, Object a_value, boolean a_selected,
			boolean a_expanded, boolean a_leaf, int a_row, boolean a_hasFocus)
		{
			setText(String.valueOf(a_value));
			// Any value that is not a CheckNode is drawn unchecked.
			setSelected(a_value instanceof CheckNode && ((CheckNode) a_value).isSelected());
			setEnabled(a_tree.isEnabled());
			setFont(a_tree.getFont());
			setForeground(a_tree.getForeground());
			// The single check box is reused for every row, so each call must set all of its state
			// again.
			return this;
		}
	}
}
