package com.calravio.erp.client;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.IExecutable;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;

import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * A tree node to handle context menu and tree node invalidation for a GBF session.
 */
public class GBFTreeNode extends TreeNode
{
	private GBFForm m_form;
	private GBFHandler m_application;
	private FormCommand[] m_contextMenuItems;
	/**
	 * -1 means no mask, and onSelect then leaves command enablement unchanged.
	 */
	private int m_menuMask = -1;
	private String m_context;
	
	/**
	 * Constructor which passes the TreeNode params on to the superclass.
	 */
	public GBFTreeNode( Tree tree,String id, String[] displayLabels, boolean expandable, String icon, boolean selected, boolean childrenDownloaded,
						boolean deletable, FormCommand[] formCommands, Integer menuMask,String nodeInfo, String context)
	{
		super( tree, id, displayLabels, displayLabels, expandable, icon, selected, nodeInfo, "erp", childrenDownloaded );
		m_form = ((GBFTree)getTree()).getForm();
		m_application = (GBFHandler)m_form.getFourGLSessionHandler();
		m_contextMenuItems = formCommands;
		// A null menuMask is stored as -1.
		m_menuMask = menuMask == null ? -1 : menuMask.intValue();
		m_context = context;
	}		

	/**
	 * Override to update client side tree state.
	 */
	protected void create()
	{
		// Tell the server that it is expanding.
		m_application.sendExpand( this );
		// The server is told about the expansion before the superclass builds the node.
		super.create();
	}
	
	protected void update()
	{
		((GBFTree)getTree()).onTreeStateChanged( this );
	}
	
	/**
	 * Creates any part of the popup menu which comes before the default menu items.
	 * <BR>
	 *
	 * @param menu JPopupMenu the popup menu.
	 *
	 * @see #createDefaultPopUpMenu( JPopupMenu menu ).
	 * @see #createSpecificPartOfPopupMenuAfterDefault( JPopupMenu menu ).
	 *
	 */
	public void createSpecificPartOfPopupMenuBeforeDefault( JPopupMenu menu )
	{
	}

	/**
	 * Creates the default part of popup menu.
	 * <BR>
	 *
	 * @param menu JPopupMenu the popup menu.
	 *
	 * @see #createSpecificPartOfPopupMenuBeforeDefault( JPopupMenu menu ).
	 * @see #createSpecificPartOfPopupMenuAfterDefault( JPopupMenu menu ).
	 *
	 */
	 public void createDefaultPopUpMenu( JPopupMenu menu )
	 {
	 }
	 
	/**
	 * Creates any part of the popup menu which comes after the default menu items:
	 * the form's context menu for this node's context, followed by this node's
	 * context menu commands.
	 * <BR>
	 *
	 * @param menu JPopupMenu the popup menu.
	 *
	 * @see #createDefaultPopUpMenu( JPopupMenu menu ).
	 * @see #createSpecificPartOfPopupMenuBeforeDefault( JPopupMenu menu ).
	 *
	 */
	public void createSpecificPartOfPopupMenuAfterDefault( JPopupMenu menu )
	{
	 	// The form's context menu for this node's context comes first, then the node's own
	 	// commands.
	 	if ( m_form.getMenuHandler() != null  && m_context != null )
		{
			m_form.getMenuHandler().addMenuToContextMenu( menu, m_context );
		}

		if(m_contextMenuItems == null)
			return;
		for(int i =0; i < m_contextMenuItems.length; i++)
		{
			final FormCommand item = m_contextMenuItems[i];

			if(item.isSeparator())
			{
				menu.addSeparator();
			}
			else {
				Command command = item.getCommand();
				// Each command is rebound to run onContext with this item's id, replacing any
				// previous executable.
				command.setExecutable(new IExecutable() {
					public void execute(Object source) {
						GBFTreeNode.this.onContext(item.getId());
					}
				});
				String itemText = item.getText();
				JMenuItem menuItem = null;
				menuItem = new JMenuItem();
				menuItem.setText(itemText);
				menuItem.setToolTipText(itemText);
				menuItem.addActionListener(command);
				menuItem.setIcon(item.getImage());
				menuItem.setEnabled(command.isEnabled());
				menu.add(menuItem);
			}
		}
	}

	public void onAction()
	{
		m_application.sendActivateNodeCommand( this );
	}

	/**
	 * Enables/disables the specific form commands according to this node's
	 * menu mask and notifies the server of the selection.
	 */
	protected void onSelect()
	{
		// A command is enabled when its modifiers share no bits with the mask. For example, mask 6
		// with modifiers 2 disables it, and with modifiers 8 enables it. Commands with no
		// modifiers, or with flag bit 1 set, keep their current state.
		if ( m_menuMask >= 0 )
		{
			// Want to iterate through specific form commands 
			Enumeration e = m_application.getDataSource().getSpecificFormCommands();
			while ( e.hasMoreElements() )
			{
				Command command = (Command)e.nextElement();
				// Get modifiers
				Integer modifiers = (Integer)command.getInfo();
				// Get flags
				Integer flags = (Integer)command.getInfo2();
				
				if ( modifiers == null )
				{
					// Can't do anything, continue to next command
					continue;
				}

				// Leave commands with flag bit 1 set untouched
				if ( flags != null && ( flags.intValue() & 1 ) != 0 )
				{
					continue;
				}
				
				boolean enable = ( modifiers.intValue() & m_menuMask ) == 0;

				if ( enable )
				{
					command.enable();
					continue;
				}
				else
				{
					command.disable();
					continue;
				}
			}
		}
		
		// Notify the server when this node has been selected, to update
		// the server's current tree node.
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				m_application.sendSelect( GBFTreeNode.this );
			}
		});
	}

	protected void onContext(String contextMenuCommandId)
	{
		m_application.sendContextMenuCommand( this, contextMenuCommandId );
	}
}
