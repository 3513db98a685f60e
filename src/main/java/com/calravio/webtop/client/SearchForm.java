package com.calravio.webtop.client;

import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.JTextComponentCreator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * <code>Searchform</code> does a name search and presents a list of hits as a tabularizedControl. <br>
 * The user can then select items from the tabularizedControl to open them.
 * 
 */
public class SearchForm extends AbstractFormWidget
{
	private Tree m_tree;
	private TreeNode m_selectedNode;
	private JPanel m_mainPanel;
	private volatile Thread m_searchThread;

	/**
	 * Class <code>Searchform</code> is to do search operation on tree node. <br>
	 * 
	 * @param a_tree - a kind of <code>Tree</code> object. <br>
	 * @param a_selectedNode - a kind of <code>TreeNode</code> object which is the tree node to do search. <br>
	 */
    SearchForm(Tree a_tree, TreeNode a_selectedNode)
    {
    	super(null, "");
    	m_tree = a_tree;
    	m_selectedNode = a_selectedNode;
    	
    	setLayout(new BorderLayout());
    	
        // do page layout
        RowLayout rowLayout = new RowLayout();
        m_mainPanel = new JPanel();
        m_mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        m_mainPanel.setLayout(rowLayout);

        // add the edit field
        JTextField searchEdit = JTextComponentCreator.createTextField();
        searchEdit.setFocusable(true);
        searchEdit.requestFocusInWindow();

        // add the search type checkbox
        JCheckBox codeCb = new JCheckBox();
        codeCb.setFocusable(true);
	    JCheckBox rootCb = new JCheckBox();
	    rootCb.setFocusable(true);

	    SearchResultsWidget results = new SearchResultsWidget();
	    
	    Command[] commands = new Command[3];
	    // construct the commands necessary to run things
	    commands[0] = new Command(this, "closeSearch", new Object[] { this });
	    commands[0].setText(a_tree.getFramework().getResource("WT_NPPOP_SEARCH.close"));
	    // The same array is passed to its own find and stop commands, so doSearch and stopSearch
	    // can reach the stop command at index 2 while it is still being filled; all three slots
	    // are set before any command can fire.
	    commands[1] = new Command(this, "doSearch", new Object[] {searchEdit, codeCb, rootCb, results, commands} );
	    commands[1].setText(a_tree.getFramework().getResource("WT_NPPOP_SEARCH.find"));
	    commands[2] = new Command(this, "stopSearch", new Object[] {searchEdit, codeCb, rootCb, results, commands} );
	    commands[2].setText(a_tree.getFramework().getResource("WT_NPPOP_SEARCH.stop"));
        // Stop starts disabled and is enabled only by doSearch, so it is live only while a search
        // thread may be running.
        commands[2].disable();
        
        // add label describing the edit field
	    JLabel label = new JLabel(a_tree.getFramework().getResource("WT_NPPOP_SEARCH.label1"));
        m_mainPanel.add(label);
        
        // add the edit field and wire it to initiate a search
        searchEdit.addActionListener(commands[1]);
        m_mainPanel.add(searchEdit);
	    
        // add the two checkboxes
	    codeCb.setText(a_tree.getFramework().getResource("WT_NPPOP_SEARCH.label3"));
	    // Both checkboxes start from the tree's shared search-scope flag, so a reopened form shows
	    // the last scope used.
	    codeCb.setSelected(m_tree.m_searchAll);
        m_mainPanel.add(codeCb);

	    String rootCbLabel = "<html>";
        rootCbLabel += (a_tree.getFramework().getResource("WT_NPPOP_SEARCH.label2"));
        rootCbLabel += ("<br>");
        // The label shows the path of the node a non-root search starts from, so the user sees
        // what the unchecked box means.
        rootCbLabel += (a_selectedNode.getNavigationPath(" -> ", 2));
        rootCbLabel += ("</html>");
	    rootCb.setText(rootCbLabel);
	    
	    rootCb.setSelected(m_tree.m_searchAll);
        m_mainPanel.add(rootCb);
	    
        // add the results table
	    JScrollPane pane = new JScrollPane(results);
        m_mainPanel.add(pane);
        // The results pane takes the height left over after the label, edit field, checkboxes and
        // buttons.
        rowLayout.setComponentFillingTheRemainder(pane);
        
	    // last, add the buttons
        JPanel buttons = new JPanel();
	    buttons.setLayout(new FlowLayout(5,5,3));
	    JButton close = new JButton();
        close.setFocusable(true);
	    close.setText(commands[0].getText());
	    close.addActionListener(commands[0]);
	    commands[0].attachWidget(close);
	    buttons.add(close);
	    JButton find = new JButton();
        find.setFocusable(true);
	    find.setText(commands[1].getText());
	    find.addActionListener(commands[1]);
	    commands[1].attachWidget(find);
	    buttons.add(find);
	    JButton stop = new JButton();
        stop.setFocusable(true);
	    stop.setText(commands[2].getText());
	    stop.addActionListener(commands[2]);
	    commands[2].attachWidget(stop);
	    // This disables the panel itself, not the buttons in it; each button keeps its own enabled
	    // state through its command.
	    buttons.setEnabled(false);
	    buttons.add(stop);
        m_mainPanel.add(buttons);
	    
        add(m_mainPanel, BorderLayout.CENTER);
    }

    public Framework getFramework()
    {
    	return m_tree.getFramework();
    }

	/**
     * Returns the icon for this formwidget when it's active in a tabbedpane.
     * 
     */
	public ImageIcon getTabIconActiveTab() 
	{
		return ResourceFactory.makeIcon("webtop/client/icons/actions/def_find.png");
	}

	/**
	 * This method returns the String to be displayed in the header of this
	 * FormWidget in a windowing system.
	 * 
	 * @return the String to be displayed in the header of the FormWidget
	 */
	public String getTitleForHeader()
	{
        return m_tree.getFramework().getResource("WT_NPPOP_SEARCH.description");
	}
	
	/**
     * FormWidget's implementation of the <tt>getTitleForTab</tt> method.
     * 
     * @return a string indicating what should be in the tab for this formwidget.
     */
	public String getTitleForTab()
	{
		return m_tree.getFramework().getResource("WT_NPPOP_SEARCH.text");
	}

	/**
     * Called when this formwidget is being closed
     */
	public void onClose() {
		// Clearing the flag lets a running find end once the form is gone, and unhooking the form
		// from the tree stops further use of it.
		m_tree.m_continueSearch = false;
        m_tree.setSearchForm(null);
        super.onClose();
    }

	protected boolean constructPopupMenu(JPopupMenu popupMenu, Component sourceComponent) {
        return false;
	}

	public void closeSearch(SearchForm a_form)
	{
		// Same cleanup as onClose, done before close so the tree no longer refers to this form.
		m_tree.m_continueSearch = false;
        m_tree.setSearchForm(null);
		a_form.close();
	}
	
	public void doSearch(final JTextField a_edit, final JCheckBox a_codeCb, final JCheckBox a_rootCb, final SearchResultsWidget a_results, final Command[] a_commands)
	{
		// first, clear the results
		a_results.clear();
        
        // Only the root checkbox is stored back on the tree; the code checkbox is read fresh on
        // each search and not kept.
        m_tree.m_searchAll = a_rootCb.isSelected();

		final String text = a_edit.getText();
        // The flag is raised before the thread starts; stopSearch and onClose clear it to ask a
        // running find to end early.
        m_tree.m_continueSearch = true;
        a_commands[2].enable();
        
        // The find runs off the event thread so the form stays responsive and Stop can be pressed
        // while it runs.
        Thread searchThread = new Thread()
        {
            public void run()
            {
        		m_tree.getFramework().setBusy(true, "Searching");
                try
                {
                    // The scope flag is read inside the thread, so it takes the value set just
                    // above unless another search changes it first.
                    if (m_tree.m_searchAll)
                    {
                    	TreeNode rootNode = ((TreeNode)m_tree.getModel().getRoot());
                        rootNode.find(text, a_codeCb.isSelected(), a_results);
                    }
                    else
                    {
                        m_selectedNode.find(text, a_codeCb.isSelected(), a_results);
                    }
                }
                finally
                {
                    // The finally block disables Stop while this is still the latest search, and
                    // always clears the busy state, even when find throws.
                    if (m_searchThread == this)
                    {
                        stopSearch(a_edit, a_codeCb, a_rootCb, a_results, a_commands);
                    }
            		m_tree.getFramework().setBusy(false, null);
                }
            }
        };
        m_searchThread = searchThread;
        searchThread.start();
	}

	public void stopSearch(JTextField a_edit, JCheckBox a_codeCb, JCheckBox a_rootCb, SearchResultsWidget a_results, Command[] a_commands)
	{
		m_tree.m_continueSearch = false;
        a_commands[2].disable();
	}
	
    /**
     * Class <code>SearchResultsWidget</code> is the view for the search results.
     * 
     */
	class SearchResultsWidget extends JTable
	{
	    /**
	     * Holds the nodes in the same order as the table rows, so a row index picks its node here.
	     */
	    private Vector<TreeNode> m_results;

	    private DefaultTableModel m_model;
	    private String[] m_header;

	    SearchResultsWidget()
		{
	        m_results = new Vector <TreeNode>();
	        m_header = new String[] {
                m_tree.getFramework().getResource("WT_SEARCH_HEADER.type"),
                m_tree.getFramework().getResource("WT_SEARCH_HEADER.id"),
                m_tree.getFramework().getResource("WT_SEARCH_HEADER.description"),
                m_tree.getFramework().getResource("WT_SEARCH_HEADER.path")
            	};
	        
	        setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	        setCellSelectionEnabled(false);
	        setColumnSelectionAllowed(false);
	        setRowSelectionAllowed(true);
    		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	        m_model = new DefaultTableModel((Object[][])null, m_header)
	        {
	            // make all cells uneditable
	            public boolean isCellEditable(int row, int column) { return false; }
	        };
	        
	        // set the table model
	        setModel(m_model);
    		
    		// With single-click activation a hand cursor shows that one click opens a row.
    		if (m_tree.getToggleClickCount() == 1) 
    		{
    			// add a cursor
    			setCursor(new Cursor(Cursor.HAND_CURSOR));
    		}
    		
    		// Widths follow the header order: icon, id, description, path.
    		getColumnModel().getColumn(0).setPreferredWidth(50);
    		getColumnModel().getColumn(1).setPreferredWidth(150);
    		getColumnModel().getColumn(2).setPreferredWidth(300);
    		getColumnModel().getColumn(3).setPreferredWidth(400);
    		
    		// icons are shown centered without text, everything else left aligned
    		TableCellRenderer renderer = new DefaultTableCellRenderer()
    		{
    			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    			{
    				if (value instanceof ImageIcon)
    				{
    					ImageIcon icon = (ImageIcon)value;
    					setIcon(icon);
    					setHorizontalAlignment(CENTER);
    					// The text is blanked so the cell shows only the icon.
    					value = "";
    				}
    				else
    				{
    					setIcon(null);
    					setHorizontalAlignment(LEFT);
    				}
    				// no focus border on selected cells
    				if (isSelected)
    				{
    					hasFocus = false;
    				}
    				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    			}
    		};
    		setDefaultRenderer(Object.class, renderer);
    		
    		// run the action of the selected node on the toggle click count
            MouseListener ml = new MouseAdapter()
            {
	        	public void mouseClicked(MouseEvent e)
	        	{
    	        	boolean popupTrigger = e.isPopupTrigger();
    	        	// Popup-trigger clicks are skipped so a context-menu click does not also open
    	        	// the node.
    	        	if (e.getClickCount() == m_tree.getToggleClickCount() && !popupTrigger && getSelectedRow() >= 0)
    	        	{
                        TreeNode node = m_results.elementAt(getSelectedRow());
                        if (node != null)
                        {
                        	node.doActionInOtherThread();
                        	repaint();
                        }
    	        	}
	        	}
            };
            addMouseListener(ml);
            
            KeyListener kl = new KeyListener(){
            	public void keyTyped(KeyEvent ke) {
    	        }
    	        public void keyPressed(KeyEvent ke) {
    	        	// space/enter runs the action of the selected node
    	        	if((ke.getKeyChar() == KeyEvent.VK_SPACE || ke.getKeyChar() == KeyEvent.VK_ENTER) && getSelectedRow() >= 0)
    	        	{
                        TreeNode node = m_results.elementAt(getSelectedRow());
                        if (node != null)
                        {
                        	node.doActionInOtherThread();
                        	repaint();
                        }
                    }
    	        	if (ke.getKeyCode() == KeyEvent.VK_TAB)
    	        	{
    	        		// shift focus and highlight next element
    	        		if (ke.isShiftDown())
    	        		{
    	        			// At the first row, or in column 0, shift-tab is left to the table's
    	        			// own focus handling.
    	        			if (getSelectedRow() > 0)
    	        			{
    	        				// handling of shift-tab from the tabular or inline results widget is done by the table
    	        				if (!(getSelectedColumn() == 0))
    	        				{
        	        				setRowSelectionInterval(getSelectedRow() - 1, getSelectedRow() - 1);    	        					
    	        				}
    	        			}
    	        		}
    	        		else
    	        		{
    	        			// At the last row, or in the last column, tab is left to the table's
    	        			// own focus handling.
    	        			if (getSelectedRow() < (getRowCount() - 1))
    	        			{
    	        				// handling of tab from the tabular or inline results widget is done by the table
    	        				if (!(getSelectedColumn() == (getColumnCount() - 1)))
    	        				{
        	        				setRowSelectionInterval(getSelectedRow() + 1, getSelectedRow() + 1);    	        					
    	        				}
    	        			}
    	        		}
    	        	}
    	        }
    	        public void keyReleased(KeyEvent ke) {}
    	    };
    	    
    	    addKeyListener(kl);
		}
	    
	    public void add(TreeNode a_node)
	    {
	    	// The node is added before the row so node list and rows stay the same length and
	    	// order.
	    	m_results.add(a_node);
	    	
	        Object[] data = new Object[4];
	        
	        // Nodes with a null or empty icon name get an empty icon cell.
	        if ((a_node.getIcon() != null) && (!a_node.getIcon().equals("")))
	        {
	        	data[0] = ResourceFactory.makeIconViaAlias(a_node.getBackend(), a_node.getIcon(), true);
	        }
	        else
	        {
	        	data[0] = null;
	        }
	        
	        data[1] = a_node.getSearchId();
	        data[2] = a_node.getLabel();
	        // return the node path labels for the tabular results
	        data[3] = a_node.getNavigationPathLabels();
	        
	        m_model.addRow(data);
	    }
	    
	    public void clear()
	    {
	    	m_results.clear();
	    	// Both lists are emptied together to keep row indexes matching nodes.
	    	m_model.getDataVector().clear();
	    	m_model.fireTableDataChanged();
	    }

	    /**
	     *  Column selection changes are ignored.
	     */
	    public void columnSelectionChanged(ListSelectionEvent e)
	    {
	    }
	}
}
