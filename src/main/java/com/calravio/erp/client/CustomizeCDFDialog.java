/*
 * Builds a dialog with two Swing trees read from a session's ERP form XML. The left tree holds the
 * fields of the form's CDF group, and the right tree holds the layout: first-level group tabs,
 * nested groups and their fields. The constructor creates both tree models first and then parses
 * the form: the CDFGROUP id is read, then each page's tabs, nested groups and fields are read in
 * that order, and empty groups are pruned. Arrow buttons move CDF leaves between the trees, and
 * up/down buttons reorder relocated ones. On OK, two requests go to CustomizeServlet: a remove,
 * then a save listing every relocated field with its target group and predecessor.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.ImageButton;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * CDF customization dialog.  Lets the user relocate CDF fields from the CDF group
 * into the layout of an existing form.
 */
public class CustomizeCDFDialog extends InternalFrame 
{
	// Tree node holding field/group details.
	public class CdfTreeNode extends DefaultMutableTreeNode
	{
		/**
		 * Set only when the element's CDF attribute is Y; MoveCdfField refuses any node in the CDF
		 * tree without it.
		 */
		protected boolean  m_isCdf = false;
		/**
		 * True while a CDF field sits in the layout tree; this flag drives bold rendering, reset,
		 * the up/down buttons and the MOVE entries afterOk sends.
		 */
		protected boolean  m_isCdfMoved = false;
		/**
		 * The element's NAME attribute, written as MOVE NAME and as MOVEAFTER; the displayed label
		 * is the user object instead.
		 */
		protected String   m_fieldName = "";
		protected String   m_groupCheckboxName = "";
		/**
		 * Nonzero marks a group node (tab, nested group or the CDF group node); field nodes keep
		 * 0, and getChildofParentCount and validateTree depend on that.
		 */
		protected int      m_groupId = 0;
		protected int 	   m_parentGroupId = 0;
		
		public CdfTreeNode (Object userObject) 
		{
			super(userObject);	
		}
		
		public void setCdf(boolean a_isCdf)
		{
			m_isCdf = a_isCdf;
		}
		
		public boolean isCdf()
		{
			return m_isCdf;
		}
		
		public void setCdfMoved(boolean a_isCdfMoved)
		{
			m_isCdfMoved = a_isCdfMoved;
		}
		
		public boolean isCdfMoved()
		{
			return m_isCdfMoved;
		}
		
		public void setFieldName(String a_fieldName)
		{
			m_fieldName = a_fieldName;
		}
		
		public String getFieldName()
		{
			return m_fieldName;
		}
		
		public void setGroupId(int a_id)
		{
			m_groupId = a_id;
		}
		
		public int getGroupId()
		{
			return m_groupId;
		}
		
		public void setParentGroupId(int a_id)
		{
			m_parentGroupId = a_id;
		}
		
		public int getParentGroupId()
		{
			return m_parentGroupId;
		}		
		
		// Counts the direct children that are not group nodes
		public int getChildofParentCount()
		{
			int i=0;
			int counter=0;
			int childs = getChildCount();
			for (i=0; i<childs; i++)
			{
				// The cast assumes every child is a CdfTreeNode, which holds because only
				// CdfTreeNode instances are inserted. Example: children [G1,G2] where both are
				// groups give 0, so parseFields inserts a field f1 at 0 and the children become
				// [f1,G1,G2]. The next field f2 then goes in at 1, so fields stay ahead of nested
				// groups.
				CdfTreeNode foundNode = (CdfTreeNode)getChildAt(i);
				if (foundNode.getGroupId() == 0)
				{
					counter++;
				}	
			}
			return counter;
		}
		
		// Hidden field group CHECKBOX element value or LEAVE BLANK if should be ignored
		public void setGroupCheckboxName(String a_groupCheckboxName)
		{
			m_groupCheckboxName = a_groupCheckboxName;
		}
		
		public String getGroupCheckboxName()
		{
			return m_groupCheckboxName;
		}				
	}
	
	// Tree cell renderer for CDF tree nodes.
	public class CdfTreeCellRenderer extends DefaultTreeCellRenderer 
	{
		
		public Component getTreeCellRendererComponent(JTree tree, Object value,
								boolean selected, boolean expanded, boolean leaf,
								int row, boolean hasFocus) 
		{    								       
        	// DefaultTreeCellRenderer is itself a JLabel and is reused for every cell; super
        	// resets text and icon on each call, so the bold markup below never carries over to
        	// another row.
        	JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, 
			 		selected, expanded, leaf, row, hasFocus);
        	if (value instanceof CdfTreeNode) 
        	{
            	CdfTreeNode node = (CdfTreeNode)value;	            
	            if (leaf) 
	            {
	            	// Leaves are drawn without an icon; group nodes keep the default folder icons.
	            	label.setIcon(null);
	            	if (node.isCdf())
	            	{
		            	label.setVisible(true);			            	
	            	}
	            	if (node.isCdfMoved())       		// Display moved CDF fields bolded
	            	{
	            		// In GUI test mode the HTML markup is skipped, so moved fields keep their
	            		// plain text there.
	            		Webtop w = getFramework().getWebtop();
	            		if (! w.inGuiTestMode())
	            		{          		
	            			label.setText("<html><b>" + node.getUserObject().toString()  + "</b></html>");	            			
	            		}
	            	}
	        	}
	        }
	        return label;
		}
	}
	
    /**
     * Hidden root of the layout tree; its children are the first-level group tabs and any field
     * whose VISIGRP matched no group.
     */
    private CdfTreeNode    							root = new CdfTreeNode("FIELDS");
	/**
	 * Hidden root of the CDF tree; its only child is m_cdfGroupNode, which parseGroupTab attaches.
	 */
	private CdfTreeNode    							rootCdf = new CdfTreeNode("CDF");
	/**
	 * Receives the fields of the CDF group during parsing, and fields sent back by the left arrow
	 * or reset are appended to it.
	 */
	private CdfTreeNode    							m_cdfGroupNode;
	private DefaultTreeModel						m_treeFieldsModel;
	private DefaultTreeModel						m_treeFieldsCdfModel;
	private JTree									m_treeFields;
	private JTree									m_treeFieldsCdf;
	private String									m_backend;
	private String 									m_sessionCode;
	private String 									m_sessionMode;
	private String									m_sessionIndex;	
	/**
	 * The form's CDFGROUP value, compared by isCdfGroup; it must be set before any layout parsing
	 * starts.
	 */
	private int 									m_cdfGroup = 0;
	/**
	 * row, rowPrev and text are scratch state of parseFields, which resets rowPrev and text at the
	 * start of each page.
	 */
	private int							    		row = 0;
	private int 									rowPrev = 0;
	/**
	 * Last LABEL text seen on the page; it becomes the label of the next named non-checkbox field
	 * and is not cleared after use.
	 */
	private String 									text = "";
	/**
	 * Constructor.
	 */
	public CustomizeCDFDialog(Framework a_fw, String a_backend, Session a_session) 
	{
		// The order below matters: getTreesPanel creates both tree models, and populate inserts
		// through m_treeFieldsModel, so populate must come after setContent.
		super(a_fw);
		
		// Add CDF group node to a new tree
		m_cdfGroupNode = new CdfTreeNode(getFramework().getResource("CUSTOMIZE_DLG.CDF.group"));

		m_backend = a_backend;
		m_sessionCode = a_session.getCode();
		m_sessionMode = a_session.getModeAsString();
		m_sessionIndex = a_session.getIndex();
		// A missing or empty index falls back to "1"; send also forces "1" in satellite mode.
		if( m_sessionIndex == null || m_sessionIndex.equals("") )
			m_sessionIndex = "1";
				
		setContent(getTreesPanel());
		populate(a_session);
    	addOKButton();
    	addCancelButton();
    	setTitle(getFramework().getResource("CUSTOMIZE_DLG_" + getTag()));	
    	setName("dialog_personalize_cdf");		
	}
   
	protected void addOtherButtons(JPanel a_panel)
	{
		// Adds a reset button to the given panel that puts every relocated field back into the CDF
		// group.
		JButton button = new JButton(getFramework().getResource("CUSTOMIZE_DLG.reset"));
	    button.addActionListener(new ActionListener()
	    {
	        public void actionPerformed(ActionEvent e)
	        {
	            reset();
	        }
	    });
	    if (button != null)
	    {
	    	button.setName("button.reset");
	    }
	    a_panel.add(button);
	}
		
	// Handles reset call from reset button
	protected void reset()
	{
		// Each moved leaf goes to the end of the CDF group node, in breadth-first order. The tree
		// is changed while the enumeration is still running, which can skip nodes, so the outer
		// loop repeats until a full pass finds no moved leaf.
		int index = 0;
		boolean cdfFound = true;
		boolean expand = false;
		CdfTreeNode foundNode = null;		
		
		// Repeat until no moved CDF nodes remain in the ERP tree
		while (cdfFound)
		{
			cdfFound = false;
			
			// Traverse ERP tree and find moved nodes
			Enumeration e = root.breadthFirstEnumeration();
			while (e.hasMoreElements()) 
			{
				foundNode = (CdfTreeNode)e.nextElement();
				if (foundNode != null)
				{
					if (foundNode.isLeaf())
					{	
						if (foundNode.isCdfMoved())
						{
							CdfTreeNode parentNode = (CdfTreeNode)foundNode.getParent();
							if (parentNode != null)
							{
								foundNode.setCdfMoved(false);
								m_treeFieldsModel.removeNodeFromParent(foundNode);
								index = getCdfGroupNode().getChildCount();
								m_treeFieldsCdfModel.insertNodeInto(foundNode, getCdfGroupNode(), index);
								cdfFound = true;
								expand = true;
							}								
						}
					}				
				}
			}
		}

		// The trees are expanded again only when something moved, because the model changes can
		// leave new rows collapsed.
		if (expand)
		{
			expandAll(m_treeFields, new TreePath(root));	
			expandAll(m_treeFieldsCdf, new TreePath(rootCdf));			
		}			 		
	}	
	
	protected JPanel getTreesPanel()
	{
		JPanel cdfPanel = new JPanel();
		// Panels are laid out left to right: CDF tree, move arrows, layout tree, reorder arrows.
		cdfPanel.setLayout(new FixedBoxLayout(cdfPanel, 2));
		cdfPanel.setBorder(new EmptyBorder(5,5,5,5));
		getContentPane().add(cdfPanel);

		cdfPanel.add(addFieldsTreeCDF());
		cdfPanel.add(addMoveCdfButtons());
		cdfPanel.add(addFieldsTree());
		cdfPanel.add(addReorderButtons());
		
		return cdfPanel;
	}
			
	protected JPanel addFieldsTreeCDF() 
	{		
		JPanel treeCdfPanel = new JPanel();
		treeCdfPanel.setLayout(new FixedBoxLayout(treeCdfPanel, 3));
		treeCdfPanel.setBorder(new EmptyBorder(5,5,5,5));
		
	    // populate reads this model's root and attaches the CDF group node to it, so this model
	    // must exist before parsing. The root is hidden, so the CDF group node shows as the top
	    // row.
	    m_treeFieldsCdfModel = new DefaultTreeModel(rootCdf);
		m_treeFieldsCdf = new JTree(m_treeFieldsCdfModel);
		m_treeFieldsCdf.setRootVisible(false);  
		// Single selection is needed because the move methods act only on
		// getLastSelectedPathComponent.
		m_treeFieldsCdf.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		m_treeFieldsCdf.setExpandsSelectedPaths(true);
		CdfTreeCellRenderer renderer = new CdfTreeCellRenderer();			// Tree cell renderer /nodes 
		m_treeFieldsCdf.setCellRenderer(renderer);
		m_treeFieldsCdf.setName("dialog_tree_fieldsCdf");				
		
		JLabel treeFieldsCdfLabel = new JLabel(getFramework().getResource("CUSTOMIZE_DLG_" + getTag() + ".fields"));
		treeFieldsCdfLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		treeCdfPanel.add(treeFieldsCdfLabel);
		
		JScrollPane treeCdfScrollPane = new JScrollPane(m_treeFieldsCdf);
		treeCdfScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		treeCdfPanel.add(treeCdfScrollPane);		
				
		return treeCdfPanel;
	}
	
	protected JPanel addMoveCdfButtons() 
	{
		JPanel leftRightButtons = new JPanel();
		leftRightButtons.setLayout(new FixedBoxLayout(leftRightButtons, 3));
		leftRightButtons.setBorder(new EmptyBorder(5,5,5,5));
		getContentPane().add(leftRightButtons);
		
		// The left arrow sends a relocated field back to the CDF tree, and the right arrow moves
		// the selected CDF field into the layout.
		ImageButton leftButton = new ImageButton(getFramework(), ResourceFactory.makeIcon("webtop/client/icons/leftbutton.gif"));
		leftButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		leftButton.addActionListener(new ActionListener()		{
			public void actionPerformed(ActionEvent e) {UndoMoveCdfField();}
			});	    
		leftButton.setName("button.left");
		
		ImageButton rightButton = new ImageButton(getFramework(), ResourceFactory.makeIcon("webtop/client/icons/rightbutton.gif"));
		rightButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		rightButton.addActionListener(new ActionListener()		{
			public void actionPerformed(ActionEvent e) {MoveCdfField();}
			});	    
		rightButton.setName("button.right");
				
		leftRightButtons.add(leftButton);
		leftRightButtons.add(rightButton);
		
		return leftRightButtons;
	}

	// Special function to handle user button event - move CDF back to CDF tree
	protected void UndoMoveCdfField()
	{
		int index = 0;
		
		// The selection comes from the layout tree. Nothing happens when nothing is selected, and
		// a selected node that is not a relocated CDF field gets the noCDF message.
		CdfTreeNode selectedNode = (CdfTreeNode)m_treeFields.getLastSelectedPathComponent();
		if (selectedNode != null)
		{
			// Check if selected field is already moved
			if (selectedNode.isCdfMoved())
			{
				CdfTreeNode parentNode = (CdfTreeNode)selectedNode.getParent();
				if (parentNode != null)
				{
					if (m_cdfGroupNode != null)
					{
						selectedNode.setCdfMoved(false);
						// The group id is cleared so the returned node counts as a plain field for
						// getChildofParentCount and validateTree.
						selectedNode.setGroupId(0);
						m_treeFieldsModel.removeNodeFromParent(selectedNode);
						index = m_cdfGroupNode.getChildCount();
						// Appending at getChildCount places the field last in the CDF group.
						m_treeFieldsCdfModel.insertNodeInto(selectedNode, m_cdfGroupNode, index);
						expandAll(m_treeFieldsCdf, new TreePath(rootCdf));						
					}
				}	
			}
			else
				ModalDialog.showInfo(getFramework(), getFramework().getResource("CUSTOMIZE_DLG.noCDF"), title);
		}
	}
		
	protected void MoveCdfField()
	{
		// Needs a CDF-flagged node selected on the left and a target selected on the right.
		// Selecting the CDF group node itself gives the noCDF message, and a missing layout
		// selection does nothing.
		CdfTreeNode selectedCdfNode = (CdfTreeNode)m_treeFieldsCdf.getLastSelectedPathComponent();
		if (selectedCdfNode != null)
		{
			if (selectedCdfNode.isCdf())
			{
				CdfTreeNode selectedNode = (CdfTreeNode)m_treeFields.getLastSelectedPathComponent();
				if (selectedNode != null)
				{
					// A leaf target takes the field right after it among its siblings. Example: a
					// target at index 2 makes the new node index 3. A group with no children is
					// also a leaf, so the field lands after that group, not inside it.
					if (selectedNode.isLeaf())
					{
						CdfTreeNode parentNode = (CdfTreeNode)selectedNode.getParent();
						if (parentNode != null)
						{
							selectedCdfNode.setCdfMoved(true);
							m_treeFieldsCdfModel.removeNodeFromParent(selectedCdfNode);
							m_treeFieldsModel.insertNodeInto(selectedCdfNode, parentNode, parentNode.getIndex( selectedNode )+1);												
						}	
					}
					else
					{
						selectedCdfNode.setCdfMoved(true);
						m_treeFieldsCdfModel.removeNodeFromParent(selectedCdfNode);
						// A group target with children takes the field as its first child.
						m_treeFieldsModel.insertNodeInto(selectedCdfNode, selectedNode, 0);
						
					}
					expandAll(m_treeFields, new TreePath(root));	
					expandAll(m_treeFieldsCdf, new TreePath(rootCdf));					
				}					
			}
			else
				ModalDialog.showInfo(getFramework(), getFramework().getResource("CUSTOMIZE_DLG.noCDF"), title);			    
		}
	}
		
	protected JPanel addReorderButtons() 
	{
		JPanel upDownButtons = new JPanel();
		upDownButtons.setLayout(new FixedBoxLayout(upDownButtons, 3));
		upDownButtons.setBorder(new EmptyBorder(5,5,5,5));
		getContentPane().add(upDownButtons);
		
		ImageButton upButton = new ImageButton(getFramework(), ResourceFactory.makeIcon("webtop/client/icons/upbutton.gif"));
		upButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {moveSelectedFieldUp(); }
			});	    
		upButton.setName("button.up");
		
		ImageButton downButton = new ImageButton(getFramework(), ResourceFactory.makeIcon("webtop/client/icons/downbutton.gif"));
		downButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		downButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { moveSelectedFieldDown();}
			});	    
		downButton.setName("button.down");
				
		upDownButtons.add(upButton);
		upDownButtons.add(downButton);
		
		return upDownButtons;		
	}

	protected void moveSelectedFieldUp()
	{		
		// Only relocated CDF fields can be reordered. A missing selection and a non-moved
		// selection both reach the noCDF message in the else branch.
		CdfTreeNode selectedNode = (CdfTreeNode)m_treeFields.getLastSelectedPathComponent();
		if (selectedNode != null && selectedNode.isCdfMoved())
		{
			CdfTreeNode parentNode = (CdfTreeNode)selectedNode.getParent();
			if (parentNode != null)
			{
				// getChildBefore is null for the first child, so the first child stays put. A
				// field also never moves past a group node, because the destination must be a
				// leaf.
				CdfTreeNode destinationNode = (CdfTreeNode)parentNode.getChildBefore(selectedNode);
				if (destinationNode != null && destinationNode != null)
				{
					if (destinationNode.isLeaf())
					{
						TreePath path = m_treeFields.getSelectionPath();
						// insertNodeInto on the same parent first detaches the node and then
						// inserts it at the index computed before detaching. Example: [a,b,X] with
						// X at 2 inserts at 1, giving [a,X,b].
						m_treeFieldsModel.insertNodeInto(selectedNode, parentNode, parentNode.getIndex( selectedNode )-1);
						// The insert event alone does not report the removal, so the parent is
						// reloaded and the saved selection is restored, because reload drops it.
						m_treeFieldsModel.reload(parentNode);
	    				m_treeFields.setSelectionPath(path);											
					}
				}	
			}	
		}
		else
			ModalDialog.showInfo(getFramework(), getFramework().getResource("CUSTOMIZE_DLG.noCDF"), title);			 
	}		
	
	protected void moveSelectedFieldDown()
	{
		CdfTreeNode selectedNode = (CdfTreeNode)m_treeFields.getLastSelectedPathComponent();
		if (selectedNode != null && selectedNode.isCdfMoved())
		{
			CdfTreeNode parentNode = (CdfTreeNode)selectedNode.getParent();
			if (parentNode != null)
			{
				// Mirror of moveSelectedFieldUp. Example: [a,X,b] with X at 1 inserts at 2, and
				// after the detach that gives [a,b,X]. A last child has no getChildAfter and stays
				// put.
				CdfTreeNode destinationNode = (CdfTreeNode)parentNode.getChildAfter(selectedNode);
				if (destinationNode != null && destinationNode != null)
				{
					if (destinationNode.isLeaf())
					{
						TreePath path = m_treeFields.getSelectionPath();	
						m_treeFieldsModel.insertNodeInto(selectedNode, parentNode, parentNode.getIndex( selectedNode )+1);
						m_treeFieldsModel.reload(parentNode);
	    				m_treeFields.setSelectionPath(path);											
					}
				}	
			}	
		}
		else
			ModalDialog.showInfo(getFramework(), getFramework().getResource("CUSTOMIZE_DLG.noCDF"), title);
	}
	
	protected JPanel addFieldsTree() 
	{		
		JPanel treePanel = new JPanel();
		treePanel.setLayout(new FixedBoxLayout(treePanel, 3));
		treePanel.setBorder(new EmptyBorder(5,5,5,5));
		
	    // Must exist before populate, which inserts grouped fields through this model.
	    m_treeFieldsModel = new DefaultTreeModel(root);
		m_treeFields = new JTree(m_treeFieldsModel);
		m_treeFields.setRootVisible(false);  
		m_treeFields.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		m_treeFields.setExpandsSelectedPaths(true);
		CdfTreeCellRenderer renderer = new CdfTreeCellRenderer();			// Tree cell renderer /nodes 
		m_treeFields.setCellRenderer(renderer);
		m_treeFields.setName("dialog_tree_fields");				
			
		JLabel treeFieldsLabel = new JLabel(getFramework().getResource("CUSTOMIZE_DLG_" + getTag() + ".layout"));
		treeFieldsLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		treePanel.add(treeFieldsLabel);
		
		JScrollPane treeScrollPane = new JScrollPane(m_treeFields);
		treeScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		treePanel.add(treeScrollPane);		
				
		return treePanel;
	}
	
	// Overwritten ok method.  Overwritten to handle CDF relocation.
	public boolean afterOk() 
	{
		// Pass 0 sends <SESSION><FIELDS><MOVE/></FIELDS></SESSION> with save false, which makes
		// send use the remove method. Pass 1 rebuilds the buffer from scratch and sends it with
		// method save.
		StringBuffer xml = new StringBuffer();
		// Remove the old personalization, then save the new one.
		for( int i = 0; i < 2; i++ )
		{
			xml.append( "<SESSION><FIELDS>" );
			if( i == 0 )
				xml.append("<MOVE/>");
			else
			{
				xml = new StringBuffer();
				xml.append( "<SESSION><FIELDS>" );
				// Handles created tree
				int groupId = 0;
				CdfTreeNode searchNode = null;
				CdfTreeNode previousNode = null;
				Enumeration e = root.breadthFirstEnumeration();
				while (e.hasMoreElements()) 
				{
					searchNode = (CdfTreeNode)e.nextElement();
					// Entries come out in breadth-first order of the layout tree, one MOVE per
					// relocated field.
					if (searchNode.isCdfMoved())		// MOVE current CDF item
					{
						xml.append( "<MOVE NAME=\'" );
						xml.append( searchNode.getFieldName().toString() );
						xml.append( "\' GROUP=\'" );
						xml.append( "-1" );
						xml.append( "\' MOVETAB=\'" );
						groupId = 0;
						CdfTreeNode parentNode = (CdfTreeNode)searchNode.getParent();
						if (parentNode != null)
						{
							groupId = parentNode.getGroupId();
						}
						// A field whose parent has group id 0 (the root) is reported with MOVETAB
						// 1.
						if (groupId == 0)
						{
							groupId = 1;				// Fall back to group 1
						}
						xml.append(groupId);
						xml.append( "\' MOVEAFTER=\'" );
						// getPreviousNode is the preorder predecessor, not just the previous
						// sibling. For a first child it is the parent group itself. After a nested
						// group it is that group's last leaf.
						previousNode = (CdfTreeNode)searchNode.getPreviousNode();
						if (previousNode != null)
						{
							// Hidden group handling
							if (previousNode.getGroupId() != 0 && 
								parentNode.getGroupCheckboxName() != null && 
								!"".equals(parentNode.getGroupCheckboxName()))
							{							
								xml.append( parentNode.getGroupCheckboxName().toString() );							
							}
							else // Display fields are handled here
							{
								xml.append( previousNode.getFieldName().toString() );								
							}							
						}
						xml.append( "\'/>" );							
					}				
				}										
			}									
			xml.append( "</FIELDS></SESSION>" );
			
			// i != 0 selects save for the second pass and remove for the first, so the old
			// personalization is removed before the new one is saved.
			send( xml.toString(), i != 0 ? true : false );
		}
		
		String text = getFramework().getResource("CUSTOMIZE_SAVE_CHANGES.text2");
		String title = getFramework().getResource("CUSTOMIZE_SAVE_CHANGES.title");
		
		ModalDialog.showInfo(getFramework(), text, title);
		
		return true;
	}	
			
	// Go to ERP form and extract field groups  and surrounding fields
	private void populate(Session a_session) 
	{	
		try 
		{
			// When there is no form element, both trees stay empty. Any exception during parsing,
			// such as a non-numeric GRP or ROW, shows an alert and closes the dialog.
			XMLElement formElement = a_session.getErpFormElement();
			if (formElement != null) 
			{
				parseForm(formElement, m_treeFieldsModel, m_treeFieldsCdfModel);
				// Empty groups are pruned before expanding, so tabs without fields are not shown.
				validateTree(root);	
				expandAll(m_treeFields, new TreePath(root));	
				expandAll(m_treeFieldsCdf, new TreePath(rootCdf));	
			}
		}
		catch (Exception e)
		{
			getFramework().alert("Error during build of (CDF)fields tree (" + e.getMessage() + ")");
			close();
		}
	}
		
	// Extract data for selected form: CDF group id and layout with field/order/group etc info
	private void parseForm(XMLElement a_formElement, DefaultTreeModel a_treeFieldsModel, DefaultTreeModel a_treeFieldsCdfModel) 
	{
		List<XMLElement> formChildElements = a_formElement.getChildren();
		// CDF group must be known before the LAYOUT section is parsed
		setCdfGroup(a_formElement.getIntAttribute("CDFGROUP"));			
				
		if (formChildElements != null) 
		{
			// Only LAYOUT children are parsed; other form children are ignored.
			for (XMLElement formChildElement : formChildElements) 
			{
				String name = formChildElement.getName();
				if ("LAYOUT".equalsIgnoreCase(name)) 
				{
					parseLayout(formChildElement, a_treeFieldsModel, a_treeFieldsCdfModel);
				}				
			}
		}
	}

	// Given specific fragment of the formElement, parse out and render the layout section
	private void parseLayout(XMLElement a_layoutElement, DefaultTreeModel a_treeFieldsModel, DefaultTreeModel a_treeFieldsCdfModel) {
		List<XMLElement> layoutChildElements = a_layoutElement.getChildren();
		if (layoutChildElements != null) 
		{
			for (XMLElement layoutChildElement : layoutChildElements) 
			{
				String name = layoutChildElement.getName();
				if ("VIEW".equalsIgnoreCase(name)) 
				{
					parseView(layoutChildElement, a_treeFieldsModel, a_treeFieldsCdfModel);
				}
			}
		}
	}
		
	private void parseView(XMLElement a_viewElement, DefaultTreeModel a_treeFieldsModel, DefaultTreeModel a_treeFieldsCdfModel) 
	{
		List<XMLElement> viewChildElements = a_viewElement.getChildren();
		if (viewChildElements != null) 
		{
			boolean onePageView = false;					
			// Each PAGE child is parsed as its own page. If a PAGELABEL child appears, the view
			// element itself is parsed as one page and the loop stops; pages seen before it stay
			// parsed.
			for (XMLElement viewChildElement : viewChildElements) 
			{
				String name = viewChildElement.getName();
				if ("PAGE".equalsIgnoreCase(name)) 
				{
					parseGroupTab(viewChildElement);
					parseGroups(viewChildElement);					
					parseFields(viewChildElement);
					continue;
				}
				if ("PAGELABEL".equalsIgnoreCase(name)) 
				{
					parseGroupTab(a_viewElement);
					parseGroups(a_viewElement);
					parseFields(a_viewElement);
					break;
				}
			}
		}
	}

	// Notes: first row field group is a tab field group
	private void parseGroupTab(XMLElement a_pageElement) 
	{
		// The CDF group node is attached on every page, but DefaultMutableTreeNode.add re-appends
		// an existing child, so rootCdf keeps a single copy.
		if (rootCdf != null && m_cdfGroupNode != null)
		{
			rootCdf.add(m_cdfGroupNode);
		}
		List<XMLElement> PageChildElements = a_pageElement.getChildren();
		if (PageChildElements != null) 
		{			
			for (XMLElement element : PageChildElements) 
			{
				String name = element.getName();
				if ("GROUP".equalsIgnoreCase(name)) 
				{
					// Integer.valueOf throws on a missing or non-numeric GRP; populate catches the
					// exception and closes the dialog.
					int groupId = Integer.valueOf(element.getStringAttribute("GRP"));
					if (groupId != 0)
					{
						if (isCdfGroup(groupId)) 								// Check if CDF group is about to be found
						{
							// A CDF group element is not added to the layout tree; only its id is
							// copied onto m_cdfGroupNode.
							rootCdf = (CdfTreeNode)m_treeFieldsCdfModel.getRoot(); 
							if (rootCdf != null && m_cdfGroupNode != null)
							{
								m_cdfGroupNode.setGroupId(groupId);
							}
							continue;
						}	
					
						String parentGrp = element.getStringAttribute("PARENTGRP");
						// Groups without PARENTGRP become children of root in document order and
						// serve as parents for parseGroups and as targets for getFieldGroup.
						if (parentGrp == null)  							// First level group/tab
						{
							CdfTreeNode groupNode = new CdfTreeNode(element.getContentTrimmed());
							if (groupNode != null)
							{
								groupNode.setGroupId(groupId);
								root.add(groupNode);
							}
						}
					}					
				}
			}
		}
	}
	
	// Notes: handle  field group inside tab group (2 or more column field group)
	// get field group elements and groupids
	private void parseGroups(XMLElement a_pageElement) 
	{
		// Runs after parseGroupTab, so first-level tabs already exist as parents. A nested group
		// whose parent is neither a tab nor an earlier nested group is not found and is dropped.
		List<XMLElement> PageChildElements = a_pageElement.getChildren();
		if (PageChildElements != null) 
		{			
			for (XMLElement element : PageChildElements) 
			{
				String name = element.getName();
				if ("GROUP".equalsIgnoreCase(name)) 
				{
					int groupId = Integer.valueOf(element.getStringAttribute("GRP"));
					if (groupId != 0)
					{
						if (! isCdfGroup(groupId)) 							// Skip the CDF group
						{
							String parentGrp = element.getStringAttribute("PARENTGRP");
							if (parentGrp != null)  						// Nested field group
							{
								CdfTreeNode groupNode = new CdfTreeNode(element.getContentTrimmed());
								if (groupNode != null)
								{
									groupNode.setGroupId(groupId);
									// Save field group checkbox name
									List<XMLElement> groupChildElements = element.getChildren();
									for (XMLElement groupElement : groupChildElements) 
									{
										// If a group holds several CHECKBOX children, the last
										// NAME wins.
										if ("CHECKBOX".equalsIgnoreCase(groupElement.getName()))
										{
											String checkboxName = groupElement.getStringAttribute("NAME");
											groupNode.setGroupCheckboxName(checkboxName);
										}										
									}																		
									CdfTreeNode parentNode = getParentGroupNode(Integer.valueOf(parentGrp));
									if (parentNode != null)
									{
										parentNode.add(groupNode);											
									}
								}
							}
						}
					}					
				}
			}
		}
	}
	
	// Assumes a LABEL element precedes the field element it describes
	private void parseFields(XMLElement a_pageElement) 
	{
		// Resetting rowPrev to Integer.MIN_VALUE means no real ROW value equals it. A checkbox
		// with empty content fails the first test and is handled by the last branch, with the
		// preceding LABEL as its text.
		text = "";
		rowPrev = Integer.MIN_VALUE;
		List<XMLElement> PageChildElements = a_pageElement.getChildren();
		if (PageChildElements != null) 
		{			
			for (XMLElement element : PageChildElements) 
			{
				String name = element.getName();
				if ("CHECKBOX".equalsIgnoreCase(name)  && !"".equals(element.getContentTrimmed())) 
				{
					String groupId = element.getStringAttribute("VISIGRP");
					if (groupId != null)
					{
						int fieldGroupId = Integer.valueOf(groupId);
						if (fieldGroupId != 0)
						{
							// Only the first element of each ROW becomes a tree node, and later
							// elements with the same row are skipped. A missing ROW counts as -1.
							// rowPrev is reset at the start of each page, so the first field of a
							// page is always kept.
							row = Integer.valueOf(element.getStringAttribute("ROW", "-1"));
							if (rowPrev != row)
							{
								rowPrev = row;
								boolean childField =  element.getBooleanAttribute("CHILD", "Y", "N", false);
								// A CHILD=Y element still updates rowPrev, so later elements in
								// its row are skipped too.
								if (!childField)
								{
									// A checkbox is labelled by its own content rather than by the
									// LABEL text.
									CdfTreeNode field = new CdfTreeNode(element.getContentTrimmed());
									if (field != null)
									{															
										// Fields of the CDF group go to the CDF tree. Other fields
										// go after the existing fields of their group (see
										// getChildofParentCount), or under root when no group has
										// their VISIGRP.
										if (isCdfGroup(fieldGroupId)) 			// Check if CDF group is about to be found							
										{
											if (getCdfGroupNode() != null)
											{
												getCdfGroupNode().add(field); 
											}
										}
										else 									// Add regular field									
										{
											CdfTreeNode groupNode = getFieldGroup(fieldGroupId);
											if (groupNode != null)			
											{	
												int  childs = groupNode.getChildofParentCount();
												m_treeFieldsModel.insertNodeInto(field, groupNode, childs);	  // Append field
											}
											else
											{
												root.add(field);				// Add regular field without parent
											}
										}
										
										field.setFieldName(element.getStringAttribute("NAME"));
										boolean cdfField =  element.getBooleanAttribute("CDF", "Y", "N", false);
										if (cdfField)
										{
											field.setCdf(true);
											// A CDF field found outside the CDF group starts as
											// moved, so it renders bold, can be sent back or
											// reordered, and is written again on OK.
											field.setCdfMoved(! isCdfGroup(fieldGroupId));
										}
									}
								}							
							}
						}					
					}
				}
				else 
					if ("LABEL".equalsIgnoreCase(name)) 
					{
						text = removeColonFromLabel(element.getContentTrimmed());
					}
					else	
						if ("PAGELABEL".equalsIgnoreCase(name) || 
							"GROUP".equalsIgnoreCase(name)     || 
							"FLDBUTTON".equalsIgnoreCase(name) || 
							element.getStringAttribute("NAME") == null    ||
							"".equals(text.trim()))
						{
							continue;
						}
						else
						{
							
							// This branch repeats the checkbox branch step for step, except that
							// the node label is the current LABEL text.
							String groupId = element.getStringAttribute("VISIGRP");
							if (groupId != null)
							{
								int fieldGroupId = Integer.valueOf(groupId);
								if (fieldGroupId != 0)
								{
									row = Integer.valueOf(element.getStringAttribute("ROW", "-1"));
									if (rowPrev != row)
									{
										rowPrev = row;
										boolean childField =  element.getBooleanAttribute("CHILD", "Y", "N", false);
										if (!childField)
										{
											CdfTreeNode field = new CdfTreeNode(text);
											if (field != null)
											{															
												if (isCdfGroup(fieldGroupId)) 			// Check if CDF group is about to be found							
												{
													if (getCdfGroupNode() != null)
													{
														getCdfGroupNode().add(field); 
													}
												}
												else 									// Add regular field									
												{
													CdfTreeNode groupNode = getFieldGroup(fieldGroupId);
													if (groupNode != null)			
													{	
														int  childs = groupNode.getChildofParentCount();
														m_treeFieldsModel.insertNodeInto(field, groupNode, childs);	  // Append field
													}
													else
													{
														root.add(field);				// Add regular field without parent
													}
												}
			
												field.setFieldName(element.getStringAttribute("NAME"));
												
												boolean cdfField =  element.getBooleanAttribute("CDF", "Y", "N", false);
												if (cdfField)
												{
													field.setCdf(true);
													field.setCdfMoved(! isCdfGroup(fieldGroupId));
												}
											}
										}							
									}
								}					
							}
						}
			}
		}
	}
	
	// Removes empty group nodes, repeating until none remain
	protected CdfTreeNode validateTree(CdfTreeNode a_node)
	{
		// Removes group nodes (id > 0) that have no children. Removing a nested group can empty
		// its parent, which breadth-first order already passed, so the scan repeats. Example: tab
		// T holding only empty G loses G on pass 1 and T on pass 2.
		boolean found = true;
		
		while (found)
		{
			found = false;
			if (a_node != null)
			{
				CdfTreeNode groupNode = null;
				Enumeration e = a_node.breadthFirstEnumeration();
				while (e.hasMoreElements()) 
				{
					groupNode = (CdfTreeNode)e.nextElement();
					int foundId = groupNode.getGroupId();
					if (foundId > 0 && groupNode.getChildCount() == 0)
					{
						groupNode.removeFromParent();
						found = true;					
					}
				}	
			}
		}
		
		return null;
	}
	
	// Helper function
	protected boolean isCdfGroup(int a_groupId)
	{
		// Every caller drops id 0 before asking, so id 0 never routes anything to the CDF tree.
		return (a_groupId == m_cdfGroup);
	}
	
	protected void setCdfGroup(int a_groupId)
	{
		m_cdfGroup = a_groupId;
	}
	
	protected int getCdfGroup()
	{
		return m_cdfGroup;
	}
	
	protected void setCdfGroupNode(CdfTreeNode a_node)
	{
		m_cdfGroupNode = a_node;
	}
	
	protected CdfTreeNode getCdfGroupNode()
	{
		return m_cdfGroupNode;
	}
	
	protected CdfTreeNode getFieldGroup(int a_groupId)
	{
		// Breadth-first search of the layout tree; the first node with the id is returned. Field
		// nodes carry id 0, so only group nodes can match, and 0 returns null.
		if (a_groupId != 0)
		{
			CdfTreeNode groupNode = null;
			Enumeration e = root.breadthFirstEnumeration();
			while (e.hasMoreElements()) 
			{
				groupNode = (CdfTreeNode)e.nextElement();
				int foundId = groupNode.getGroupId();
				if (foundId == a_groupId)
				{
					return groupNode;
				}
			}	
		}
		return null;		
	}
	
	protected CdfTreeNode getParentGroupNode(int a_groupId)
	{
		// Same search as getFieldGroup; parseGroups uses it to attach nested groups to tabs or to
		// earlier nested groups.
		if (a_groupId != 0)
		{
			CdfTreeNode groupNode = null;
			Enumeration e = root.breadthFirstEnumeration();
			while (e.hasMoreElements()) 
			{
				groupNode = (CdfTreeNode)e.nextElement();
				int foundId = groupNode.getGroupId();
				if (foundId == a_groupId)
				{
					return groupNode;
				}
			}	
		}
		return null;		
	}
	
	protected CdfTreeNode getLastChildofGroup(CdfTreeNode a_node)
	{					
		CdfTreeNode groupNode = null;
		// a_node is the first node enumerated. The result is therefore a_node itself, unless
		// a_node is a leaf with group id 0 or below, in which case it is null.
		Enumeration e = a_node.breadthFirstEnumeration();
		while (e.hasMoreElements()) 
		{
			groupNode = (CdfTreeNode)e.nextElement();
			if (groupNode.isLeaf() && groupNode.getGroupId() <= 0)
			{
				continue;
			}
			return groupNode;							
		}
		return null;
	}
	
	/**
	 * Returns the tag used to build the resource keys of this dialog.
	 *  
	 * @return tag 
	 */
	protected String getTag()
	{
		// Used in the keys CUSTOMIZE_DLG_CDF, CUSTOMIZE_DLG_CDF.fields and
		// CUSTOMIZE_DLG_CDF.layout; a subclass returning another tag changes all three.
		return "CDF";
	}
	
	private String removeColonFromLabel(String a_text) 
	{
		// Only one trailing colon is removed: "Name:" becomes "Name", and "Name::" becomes
		// "Name:".
		if (a_text.endsWith(":")) 
		{
			return a_text.substring(0, a_text.length() - 1);
		}
		return a_text;
	}
	
	// Helper function for tree
	private void expandAll(JTree a_tree, TreePath a_parent)
	{
    	TreeNode tn = (TreeNode)(a_parent.getLastPathComponent());
    	if (tn.getChildCount() >= 0)
    	{
       		// Children are expanded recursively before a_parent itself, so the whole subtree under
       		// a_parent ends up open.
       		Enumeration e = tn.children();
       		while (e.hasMoreElements())
       		{
           		TreeNode tn2 = (TreeNode)e.nextElement();
           		TreePath tp = a_parent.pathByAddingChild(tn2);
           		expandAll(a_tree, tp);
       		}
    	}
    	a_tree.expandPath(a_parent);		
	}

	// Sending the info to CustomizeServlet
	private void send(String a_xml, boolean a_save) 
	{
		Request req = getFramework().getCommLib().createRequest("CustomizeServlet", m_backend);
        // The first afterOk pass sends method remove, and the second sends method save with the
        // MOVE list.
        req.setArg("method", a_save ? "save" : "remove");
        req.setArg("sessionCode", m_sessionCode);
        req.setArg("sessionMode", m_sessionMode);            
        // Satellite sessions always use index 1; other sessions send the index stored by the
        // constructor.
        req.setArg("sessionIndex", "satellite".equals(m_sessionMode) ? "1" : m_sessionIndex);
        req.setArg("sessionCustomization", a_xml);
        req.send(null);
	}	
}
