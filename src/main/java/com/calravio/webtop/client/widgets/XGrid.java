package com.calravio.webtop.client.widgets;
import com.calravio.laf.SSALookAndFeel;
import com.calravio.laf.WebtopUIType;
import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceListener;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridCustomizationProvider;
import com.calravio.webtop.client.IGridListener;
import com.calravio.webtop.client.SessionDragHandler;
import com.calravio.webtop.client.SplitDropDownMenu;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.ArrayableVector;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.BorderUIResource;
import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Enumeration;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import java.util.List;
import javax.swing.text.JTextComponent;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.ResourceFactory;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Iterator;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.ICustomizeHandler;
import com.calravio.webtop.client.dialogs.InternalFrame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyAdapter;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import com.calravio.webtop.client.FilterSplitButton;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;
import javax.swing.InputVerifier;
import javax.swing.JTextField;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.SplitButton;
import com.calravio.webtop.client.SplitToolbarCheckboxButton;
import com.calravio.webtop.client.VerticalFlowLayout;
import java.awt.Graphics;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import com.calravio.laf.InvisibleSeparatorUI;
import com.calravio.webtop.client.IDataSourceFilterListener;
import com.calravio.webtop.util.StringUtil;
import java.awt.event.MouseAdapter;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.text.Caret;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import com.calravio.webtop.client.Clickable;
import javax.swing.JScrollBar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A grid panel made of frozen and slidable column header and row parts,
 * with scrolling, focus handling and an optional fixed right column.
 */
//-----------------------------------------------------------------------
public class XGrid extends JPanel implements IDataSourceRowListener,
	MouseWheelListener, ClipboardOwner, ChangeListener, MouseListener, FrameworkReferent 
//-----------------------------------------------------------------------
{
    /**
     * Right-hand fixed column of the grid; the null version stands in when there is none, so
     * callers never need to check for null.
     */
    protected abstract class AbstractFixedColumn extends JPanel {
        public abstract void setRowHeight(int a_row, int a_height);
        public abstract void setColumnHeaderHeight(int a_height);
        public abstract void rebuild();
        public abstract void setLayoutInRows();
        public abstract void createColumnBottomFiller(GridBagConstraints a_constraints);
        public abstract void handleRowAddedEvent(int a_row);
        public abstract void renderColumnHeader();
        
        public AbstractFixedColumn(LayoutManager a_layout) {
            super(a_layout);
        }
        public AbstractFixedColumn() {
        }
    }
    
    /**
     * Every operation is a no-op, used when the common UI is off.
     */
    public class NullableFixedColumn extends AbstractFixedColumn {

        public NullableFixedColumn() {
            super();
        }

        @Override
        public void setRowHeight(int a_row, int a_height) {}

        @Override
        public void setColumnHeaderHeight(int a_height) {}

        @Override
        public void rebuild() {}

        @Override
        public void setLayoutInRows() {}

        @Override
        public void createColumnBottomFiller(GridBagConstraints a_constraints) {}

        @Override
        public void handleRowAddedEvent(int a_row) {}

        @Override
        public void renderColumnHeader() {}
    }
    
	//-----------------------------------------------------------------------
	  public class XGridGridBagLayout extends GridBagLayout
	//-----------------------------------------------------------------------   
	  {
	private XGridGridBagLayout m_sameColumnsGridLayout;
	private Container m_sameColumnsPanel;
	    
	/**
	 * This method tells a grid layout which is the "same columns" grid layout
	 * it is matched with. For example, the slidable columns header part layout
	 * is matched to the slidable rows layout. This is used to determine the
	 * width of the grid in bidi mode.
	 */
	public void setSameColumnsGridLayout(Container a_parent, XGridGridBagLayout a_layout)
	{
		m_sameColumnsPanel = a_parent;
		m_sameColumnsGridLayout = a_layout;
	}

	//-----------------------------------------------------------------------
	@Override
	public Dimension preferredLayoutSize(Container parent)
	//-----------------------------------------------------------------------
	{
	    Dimension d = super.preferredLayoutSize(parent);
	    // YGrid keeps the plain GridBagLayout size; only XGrid itself adjusts the width in bidi
	    // mode.
	    if (XGrid.this instanceof YGrid) {
	    	/*
	    	 * in case of YGrid, we leave this as it is
	    	 */
	    	return d;
	    }
	    	    
	    // BIDI behavior    
	    if (m_sameColumnsGridLayout != null && XGrid.this.m_framework.isInBidiMode())
	    {
	        /*
	         *  the width is taken from the matched "same columns" layout,
	         *  i.e. the slidable columns header part layout or the slidable
	         *  rows part layout
	         */
	        Dimension d2 = m_sameColumnsGridLayout.preferredLayoutSize(m_sameColumnsPanel);
	        // Only the width is replaced; the height still comes from this layout, so header and
	        // rows parts keep their own heights but share one column width.
	        d.width = d2.width;
	    }
	    
	    return d;
	}
	  }


//--------------------- Attributes --------------------
	private static final int ROW_OFFSET = 0;
	private static final int COLUMN_OFFSET = 1;
	/**
	 * Multiplier for width values.
	 */
	public static final int WIDTHPIXMULTIPLIER = 1000;

	private  static final int MIN_COL_WIDTH_COMMONUI = 30;
	private  static final int MIN_COL_WIDTH_STANDARD_UI = 10;
	
	private static enum Direction {UP, DOWN, LEFT, RIGHT}

	private static String s_ascendingImage = "webtop/client/icons/order_ascending.gif";
	private static String s_descendingImage = "webtop/client/icons/order_descending.gif";
	//active images
	private static String s_ascendingActiveImage =
		"webtop/client/icons/order_ascending_active.gif";
	private static String s_descendingActiveImage =
		"webtop/client/icons/order_descending_active.gif";
	private static Border s_sortButtonBorder = BorderFactory.createEmptyBorder(1,2,0,2);
	private static Border s_labelBorderBidi = BorderFactory.createEmptyBorder(1,0,0,2);
	private static Border s_labelBorder = BorderFactory.createEmptyBorder(1,2,0,0);
	private static Dimension s_buttonSize = new Dimension(16,16);
	private static Dimension s_zeroSize = new Dimension(0,0);
	private static Dimension s_upperRightColumnHeaderSize = new Dimension(14,38);
	private static Dimension s_upperLeftColumnHeaderSize = new Dimension(41,20);

	private boolean m_initialized = false;

	protected int MAX_ROWS;

	protected int MAX_COLS = 100;
	protected boolean m_firstrowadded = false;

	public static final Border TOTALSCELLBORDER =
	new BorderUIResource.MatteBorderUIResource(1, 0, 0, 0, Color.BLACK);
	
	private Border ROWHEADERFOCUSBORDER = null;

	public static final int EDIT = 1;
	public static final int TIME = 2;
	public static final int LISTBOX = 3;
	public static final int CHECKBOX = 4;
	public static final int CHARACTERGROUP = 5;
	private static final int DEFAULTSIZECHECKBOX = 6;
	private static final int DEFAULTSIZELISTBOX = 15;

	protected GridScrollPane m_scrollPane;	

	/** The frozen column header part (panel above the frozen rows part) */
	protected JPanel m_frozenColumnHeaderPart;
	/** The frozen rows part (panel beside the slidable rows part) */
	protected JPanel m_frozenPart;
	/** The slidable column header part (panel above the slidable rows part) */
	protected JPanel m_slidableColumnHeaderPart;
	/** The slidable rows part */
	protected JPanel m_slidablePart;
	
	protected AbstractFixedColumn m_rightFixedColumn;
	
	private DataScrollBar m_dataScrollBar;
	
	// minimum row size, for rows without controls in them
	protected int m_tallestWidgetInRow = Framework.TEXTFIELD_HEIGHT + 1;

	protected int m_widestWidgetInRow = -1;

	// column header rows are not taken into consideration when building m_tallestWidgetInRow
	private int m_tallestWidgetInColumnHeader = 18;
	protected int m_widestWidgetInColumnHeader = 5;

	// number of frozen columns; an array of size 1 so the value can be passed by reference
	protected int[] m_noOfFrozenColumns = new int[1];
	
	//if the customization is dirty
	private boolean m_customizationDirty = false;
	
	//if the column order is dirty
	private boolean m_columnOrderCustomized = false;

    IGridListener m_gridListener;
	private boolean m_useRowCommand = false;
	private ImageIcon m_rowIcon = null;
	private String m_commandId;
	private ImageIcon m_rowRollOverIcon = null;
	private String m_rowTooltip = "";
	private boolean m_rowUseIcon = false;
	private ArrayableVector<RowHeader> m_rowHeaders = new ArrayableVector<RowHeader>();
	
	AbstractFormWidget m_form;

	protected Vector<Column> m_columns = new Vector<Column>();
	private Vector<Column> m_originalColumns = new Vector<Column>();
	private Vector<Column> m_sortedColumns = null;
	// column name -> vector of column indexes
	private Hashtable<String,Vector<Integer>> m_columnIndexByColumnName = new Hashtable<String,Vector<Integer>>();

	private IGridCustomizationProvider m_customizationProvider;

	private int m_lastRealColumn = -1;

	private Hashtable<String, XWidget> m_headerFields = new Hashtable<String, XWidget>();
	private int m_initialHiddenColumns = 0;
	
	protected AbstractDatasource m_dataSource;
	private Vector<Integer> m_selectedRows = null;
	private Vector<Integer> m_previousSelectedRows = null;
	protected ColumnHeader m_upperLeftColumnHeader = null;
	private boolean m_customize = false;

	private static int ASCENDING = 1;
	private static int DESCENDING = -1;

	private boolean m_ncrsMode = false;
	private boolean m_selectable;
	private boolean m_fillOut = true;

	// the panels that fill in the vertical columns to keep everything aligned
	private ArrayableVector<JPanel> m_fillColumnPanels = new ArrayableVector<JPanel>();
	private ArrayableVector<JPanel> m_fillColumnFixedRightPanels = new ArrayableVector<JPanel>();
	
	private static Cursor s_columnCursor = null;
	private static Cursor s_rowCursor = null;

	private Vector<IDataSourceListener> m_currentDataSourceListeners = new Vector<IDataSourceListener>();

	private boolean m_dragEnabled;
	private boolean m_dropEnabled;
	
	private SessionDragHandler m_dragHandler;
	private boolean m_isCDF = false;

	/** If set, the datasource is to be told the number of records to create. */
	private boolean m_toTellDataSourceTheNumberOfRowsToCreate;

	protected Framework m_framework;
	
	private Timer m_resizeDelayer;
	private ColumnHeader m_draggedColumnHeader;
	private ColumnHeader m_draggedOverColumnHeader;
	private Date m_draggedColumnsLastScrollTime;
	private static final int MINIMAL_ROW_SIZE = 2;
	private boolean gridCustomizable = false;
	
	private ComponentSet m_gridComponentSet = new ComponentSet();
	// The filterComponentSet is a wrapper of gridComponentSet.
	// When it navigates beyond its last component, the focus goes to the
	// grid's first component; when it navigates before its first component,
	// the focus goes to the component before the grid's first component.
	private ComponentSet m_filterComponentSet = new ComponentSet()
	{
		@Override
		Component getNext(Component a_component)
		{
			Component next = super.getNext(a_component);
			if (next == null)
				next = m_gridComponentSet.getFirst();
			
			return next;
		}
		
		@Override
		Component getPrevious(Component a_component)
		{
			// Going back from the first filter component moves to whatever precedes the grid's
			// first component.
			Component previous = super.getPrevious(a_component);
			if (previous == null)
			{
				Component firstGridComponent = m_gridComponentSet.getFirst();
				previous = m_gridComponentSet.getPrevious(firstGridComponent);
			}
			
			return previous;
		}
	};

	protected GridHeaderFactory headerFactory;

	private boolean hasMandatoryFields = false;
	private JComponent m_gridButton;
	private JComponent m_filterButton;
	private SplitDropDownMenu m_selectButton;
	private JButton m_dummyScrollOnePageDownButton;
	private boolean m_pendingFocusChange = false;
	private String m_pendingValueOfFirstField = null;
	private boolean m_rowHeadersAreFocusable = true;

        //-----------------------------------------------------------------------
	public XGrid(Framework a_fw, AbstractDatasource a_datasource,
			AbstractFormWidget a_form)
	//-----------------------------------------------------------------------
	{
		// Without an explicit row limit the grid uses 510 rows.
		this(a_fw, a_datasource, a_form, 510);
	}

    //-----------------------------------------------------------------------
	public XGrid(Framework a_fw, AbstractDatasource a_datasource,
			AbstractFormWidget a_form, int a_maxRows)
	//-----------------------------------------------------------------------
	{
		m_framework = a_fw;
		setLayout(this.getLayoutManager());
		headerFactory = new GridHeaderFactory(m_framework.getWebtop().inCommonUI(), this);
	    MAX_ROWS = a_maxRows;
	    // Before Java 1.6 the row limit is always 510, whatever the caller asked for.
	    if (!SystemUtil.isJavaVersionHigherOrEqualTo("1.6")) {
	        MAX_ROWS = 510;
	    }		
			ROWHEADERFOCUSBORDER =  new LineBorder(new Color(19,163,247));
		addMouseListener(this);
		setFocusable( false );
		m_selectedRows = new Vector<Integer>();
		m_gridListener = a_datasource;
		m_dataSource = a_datasource;
		m_form = a_form;
		
		if (m_form != null)
		{
			m_form.addCloseListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Customizations are saved when the form closes, but not while the whole
					// framework is shutting down.
					if (!m_framework.isClosing())
					{
						saveCustomizations(true);
					}
				}
			});
		}
		// m_form is dereferenced here without a null check, so the constructor needs a non-null
		// form even though the close listener above checks for null.
		m_selectable = m_form.isGridSelectionWanted();
        // Kept as a one-element array so other code can change the count through the shared
        // reference.
        m_noOfFrozenColumns[0] = 0;
		XGridGridBagLayout frozenColHeader = new XGridGridBagLayout();
		// Row and column size arrays are preallocated to MAX_ROWS and MAX_COLS, so the layouts
		// hold at most that many rows and columns.
		frozenColHeader.rowHeights = new int[MAX_ROWS];
		frozenColHeader.columnWidths = new int[MAX_COLS];
		m_frozenColumnHeaderPart = new JPanel(frozenColHeader);

		XGridGridBagLayout slidableColHeader = new XGridGridBagLayout();
		slidableColHeader.rowHeights = new int[MAX_ROWS];
		slidableColHeader.columnWidths = new int[MAX_COLS];
		m_slidableColumnHeaderPart = new JPanel(slidableColHeader);
		if (Webtop.inGuiTestMode()){
			m_slidableColumnHeaderPart.setName(m_form.getTestId()+"_gridHeaderPanel");
		}
		XGridGridBagLayout frozenRowsLayout = new XGridGridBagLayout();
		frozenRowsLayout.rowHeights = new int[MAX_ROWS];
		frozenRowsLayout.columnWidths = new int[MAX_COLS];
		m_frozenPart = new JPanel(frozenRowsLayout);
                if(UIManager.getLookAndFeel() instanceof Ux3LookAndFeel){
			if (getFramework().isInBidiMode())
        			m_frozenPart.setBorder(new MatteBorder(0,1,0,0, new Color(217, 217, 217)));
			else
				m_frozenPart.setBorder(new MatteBorder(0,0,0,1, new Color(217,217,217)));
                }
		
		XGridGridBagLayout slidableRowsLayout = new XGridGridBagLayout();
		slidableRowsLayout.rowHeights = new int[MAX_ROWS];
		slidableRowsLayout.columnWidths = new int[MAX_COLS];
		m_slidablePart = new JPanel(slidableRowsLayout);
		
		// Each header layout is matched with the rows layout below it, so in bidi mode header and
		// rows report the same width and stay aligned.
		frozenColHeader.setSameColumnsGridLayout(m_frozenPart, frozenRowsLayout);
		slidableColHeader.setSameColumnsGridLayout(m_slidablePart, slidableRowsLayout);
        
		if (getFramework().getWebtop().inCommonUI())
			m_rightFixedColumn = new FixedColumn();
		else
			m_rightFixedColumn = new NullableFixedColumn();
		
		m_scrollPane = createGridScrollPane(m_slidablePart);
		// Horizontal scroll key bindings are taken out of the scroll pane, so those keys are no
		// longer handled by the scroll pane.
		ActionMap actionMap = SwingUtilities.getUIActionMap(m_scrollPane);
		actionMap.remove("scrollLeft");
		actionMap.remove("scrollRight");

		// Only a complete data set is scrolled by the scroll pane itself; a partial set is paged
		// through the data scroll bar, so keys that would move the view are removed.
		if (m_dataSource.holdsCompleteDataSet())
		{
	        // show vertical scroll bar as needed for complete data sets
            m_scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		}
		else
		{
		    // don't show vertical scroll bar for remote data sets
            m_scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            
            // remove key bindings that would modify the view
            actionMap.remove("scrollEnd");
            actionMap.remove("unitScrollUp");
            actionMap.remove("scrollUp");
            actionMap.remove("scrollHome");
            actionMap.remove("unitScrollDown");
            actionMap.remove("scrollDown");
		}
        
        // toggle the selection of the focused widget's row with ctrl+space
        InputMap pushImap
		= getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );

        pushImap.put(KeyStroke.getKeyStroke( KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), "selectRow");
        ActionMap pushActionMap = getActionMap();
        
        pushActionMap.put("selectRow", new AbstractAction()
        {

            @Override
            public final void actionPerformed(ActionEvent a_e)
            {
                if (m_form != null && m_form.getFocusManager() != null)
                {
                    XWidget w = m_form.getFocusManager().getCurrentXWidget();
                    // A negative row number means the focused widget is not on a data row, so
                    // nothing is toggled.
                    if (w != null && w.isInGrid() && w.getRowNumber() >= 0)
                    {
                        RowHeader rh = getRowHeader(w.getRowNumber());
                        rh.toggleSelection();
                    }
                }
            }
        });
		m_scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants
				.HORIZONTAL_SCROLLBAR_ALWAYS);

		m_scrollPane.setAlignmentY(0);
		addFrozenRowsPartToScrollPane();
		if (Webtop.inGuiTestMode()) {
			m_scrollPane.setName(m_form.getTestId()+"_sp"+getTabNumber());
		}
		add(m_scrollPane);
		
		// The placeholder column is never added, so for a non-common UI the grid's components are
		// the scroll pane and possibly the data scroll bar.
		if (!(m_rightFixedColumn instanceof NullableFixedColumn))
			add(m_rightFixedColumn);

		// The separate data scroll bar exists only for partial data sets; then wheel events go to
		// this grid instead of the scroll pane so they page the data.
		if (m_form.isGridNavigationWanted() && !m_dataSource.holdsCompleteDataSet())
		{
			if (m_form.isGridScrollingWanted() && canHaveRealScrollBar())
        	{
				m_dataScrollBar = new RelativeScrollBar();
				((RelativeScrollBar)m_dataScrollBar).setAdjustable(true);
        	}
			else
			{
				m_dataScrollBar = createDataScrollBar();
			}

			// handle mouse wheel scrolling of the grid content
			m_dataScrollBar.addMouseWheelListener(this);

			m_dataScrollBar.setAlignmentY(0);
			addDataScrollbar(m_dataScrollBar);
			m_scrollPane.setWheelScrollingEnabled(false);
			m_scrollPane.addMouseWheelListener(this); 
        }
        else
        {
            // With a complete data set the pane scrolls itself, and each wheel or arrow step moves
            // 30 times the default unit.
            m_scrollPane.getVerticalScrollBar().setUnitIncrement(
                    m_scrollPane.getVerticalScrollBar().getUnitIncrement()
                            * 30);
        }

	
		// Every part gets right-to-left orientation on its own, including the header panels, which
		// are not children of this panel at this point.
		if (m_framework.isInBidiMode())
		{
			this.applyComponentOrientation(
			    ComponentOrientation.RIGHT_TO_LEFT);
			m_slidableColumnHeaderPart
			.applyComponentOrientation(
			    ComponentOrientation.RIGHT_TO_LEFT);
			m_frozenColumnHeaderPart.applyComponentOrientation(
			    ComponentOrientation.RIGHT_TO_LEFT);
			m_slidablePart.applyComponentOrientation(
			    ComponentOrientation.RIGHT_TO_LEFT);
			m_frozenPart.applyComponentOrientation(
			    ComponentOrientation.RIGHT_TO_LEFT);
			m_rightFixedColumn.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			m_scrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
	}

	/**
	 * The homepage UI uses a single line border for all cells; other UIs use the bottom-line
	 * borders defined below.
	 */
	private Border getCellBorder4UI()
	{
		if (WebtopUIType.getTypeOf(this) == WebtopUIType.HomepageUI)
		{
			return HOMEPAGEUI_CELLBORDER;
		}

		return CELLBORDER;
	}

	private final Border getDummyCellBorder4UI()
	{
		if (WebtopUIType.getTypeOf(this) == WebtopUIType.HomepageUI)
		{
			return HOMEPAGEUI_CELLBORDER;
		}

		return DUMMY_CELLBORDER;
	}

	/**
	 * Returns an instance of LayoutManager2 that is used by XGrid component
	 * @return LayoutManager instance
	 */
	protected LayoutManager2 getLayoutManager()
	{
		return new LayoutManager2(){

			@Override
			public void removeLayoutComponent(Component a_comp)
			{
				// we don't need to do anything here
			}

			// Widths add up because the components sit side by side; the height is the tallest
			// one.
			@Override
			public Dimension preferredLayoutSize(Container a_parent)
			{
				int height = 0;
				int width = 0;
				for (Component component : a_parent.getComponents())
				{
					width += component.getPreferredSize().width;
					height = Math.max(height, component.getPreferredSize().height);
				}
				return new Dimension(width,height);
			}

			@Override
			public Dimension minimumLayoutSize(Container a_parent)
			{
				// A width of zero lets the grid shrink horizontally without limit, while the
				// height always keeps the non-record parts plus four rows visible.
				int width = 0;
				// room for the non-record parts plus four rows
				int height = getNoneRecordSize() + (m_tallestWidgetInRow * 4);

				return new Dimension( width, height );
			}

			@Override
			public void layoutContainer(Container a_parent)
			{
				int totalWidth = a_parent.getWidth(); 
				int totalHeight = a_parent.getHeight();
				int curX = 0;
				int curY = 0;
				boolean bidi = (a_parent.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT);
				int widthWithoutGrid = 0;

				// Starts at 1 so the grid itself is excluded; if the others' preferred widths
				// exceed the parent width, the grid's width goes negative.
				for (int i = 1; i < a_parent.getComponentCount(); i++)
					widthWithoutGrid += a_parent.getComponent(i).getPreferredSize().width;

				for (int i = 0; i < a_parent.getComponentCount(); i++)
				{
					Component component = a_parent.getComponent(i);
					Rectangle r = new Rectangle();
					r.y = curY;
					r.height = totalHeight;

					if (i == 0) // the grid 
						r.width = totalWidth - widthWithoutGrid;
					else
						r.width = component.getPreferredSize().width;
					// In right-to-left mode components are placed from the right edge inward, so
					// the grid ends up rightmost. Example: width 500, grid 480, scroll bar 20
					// gives grid at x=20 and scroll bar at x=0.
					r.x = (bidi) ? totalWidth - r.width - curX : curX;

					// Every component spans the full parent height and the x cursor advances by
					// the width just assigned.
					curX += r.width;
					component.setBounds(r);
				} 
			}

			@Override
			public void addLayoutComponent(String name, Component comp)
			{
					// we don't need to do anything here
			}

			@Override
			public Dimension maximumLayoutSize(Container target)
			{
				int height = 0;
				int width = 0;
				for (Component component : target.getComponents())
				{
					width += component.getMaximumSize().width;
					height = Math.max(height, component.getMaximumSize().height);
				}
				return new Dimension(width,height);
			}

			// Invalidation lays the container out at once instead of waiting for the next
			// validate, so the bounds follow the current parent size immediately.
			@Override
			public void invalidateLayout(Container target)
			{
				this.layoutContainer(target);
			}

			@Override
			public float getLayoutAlignmentY(Container target)
			{
				return (float) 0.0;
			}
			
			@Override
			public float getLayoutAlignmentX(Container target)
			{
				return (float) 0.0;
			}
			
			@Override
			public void addLayoutComponent(Component comp, Object constraints)
			{
				// we don't need to do anything here
			}
			
		};
	}

	/**
	 * Adds the data scroll bar to the grid. Subclasses may override this
	 * method to place the scroll bar differently.
	 * @param a_scrollbar the data scroll bar to add
	 */
	protected void addDataScrollbar(DataScrollBar a_scrollbar)
	{
		add(a_scrollbar);
	}
	
	public void setCustomizable(boolean customizable) {
		gridCustomizable  = customizable;
	}

	@Override
	public Framework getFramework()
	{
		return m_framework;
	}

	public void tellDataSourceTheNumberOfRecordsToCreate()
	{
		 m_toTellDataSourceTheNumberOfRowsToCreate = true;
	}

	private void addResizeListener() {
		// The resize listener is stored on the data source, so a grid that shares a data source
		// which already has one does not install another.
		ComponentListener gridResizeListener = m_dataSource.getGridsResizeListener();
		if (gridResizeListener == null) {
			ComponentListener xGridComponentListener = new ComponentAdapter()  {
				@Override
				public void componentResized(ComponentEvent arg0) {

					// Resize events are debounced: fitToSize runs only once 250 ms pass without
					// another resize, and the timer then stops until the next resize.
					if (m_resizeDelayer == null) {
						// fit the grid to its size once resizing has paused
						ActionListener listener = new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								fitToSize();
								m_resizeDelayer.stop();
							}
						};
						m_resizeDelayer = new Timer(250, listener);
						m_resizeDelayer.start();
					} else {
						// restart the delay on each new resize event
						m_resizeDelayer.restart();
					}

				}

			};
			gridResizeListener = xGridComponentListener;
			m_dataSource.setGridsResizeListener(gridResizeListener);
			this.addComponentListener(gridResizeListener);
			
			// perform initial set up tasks
			gridResizeListener.componentResized(null);
		}
	}
	
    @Override
    public void requestFocus()
    {
    	// A focus request is ignored while focus is already inside the grid, so focus does not
    	// jump away from the current cell.
    	if (!this.containsFocusOwner()) {
    		super.requestFocus();
    	}
    }
    
    @Override
    public boolean requestFocusInWindow()
    {
    	if (!this.containsFocusOwner()) {
    		return super.requestFocusInWindow();
    	}
    	// Reports success when focus is already inside the grid, since no change was needed.
    	return true;
    }

	public Dimension getFrozenPartSize()
	{
		return m_frozenPart.getSize();
	}

	static final Border HOMEPAGEUI_CELLBORDER = new BorderUIResource.LineBorderUIResource(
		SSALookAndFeel.getColorProperty("Homepage.Grid.CellBorder"));
	
	final static Border DUMMY_CELLBORDER = new BorderUIResource.MatteBorderUIResource(0,0,1,0,SSALookAndFeel.getColorProperty("XGrid.mouseOverLineColor"));
	/**
	 * Cells draw only a bottom line plus one pixel of padding at top, left and right, so adjacent
	 * cells do not double their borders.
	 */
	final static Border CELLBORDER = new BorderUIResource.CompoundBorderUIResource(
		new BorderUIResource.MatteBorderUIResource(0, 0, 1, 0, SSALookAndFeel.getColorProperty("XGrid.mouseOverLineColor")), 
		new BorderUIResource.EmptyBorderUIResource(1,1,0,1));

    public Dimension getSlidablePartSize()
    {
        return m_slidablePart.getSize();
    }

    public void setScrollMin(int a_min)
    {
        if (m_dataScrollBar instanceof RelativeScrollBar)
        {
            ((RelativeScrollBar)m_dataScrollBar).setMinimum(a_min);
        }
    }

    public void setScrollMax(int a_max)
    {
        if (m_dataScrollBar instanceof RelativeScrollBar)
        {
            ((RelativeScrollBar)m_dataScrollBar).setMaximum(a_max);
        }
    }

    public void setScrollValue(int a_value)
    {
        if (m_dataScrollBar instanceof RelativeScrollBar)
        {
            ((RelativeScrollBar)m_dataScrollBar).setValue(a_value);
        }
    }

    public void setScrollDisabled(boolean a_disabled)
    {
        if (m_dataScrollBar instanceof RelativeScrollBar)
        {
            ((RelativeScrollBar)m_dataScrollBar).setDisabled(a_disabled);
        }
    }

    public void setScrollExtent(int a_extent)
    {
        if (m_dataScrollBar instanceof RelativeScrollBar)
        {
            ((RelativeScrollBar)m_dataScrollBar).setScrollExtent(a_extent);
        }
    }

    public void blockScrollbarEvents(boolean a_block)
    {
        if (m_dataScrollBar instanceof RelativeScrollBar)
        {
            ((RelativeScrollBar)m_dataScrollBar).setAdjustable(!a_block);
        }
    }

    /**
     * Checks whether this grid contains the permanent focus owner.
     */
    private boolean containsFocusOwner()
    {
        Component focusComp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        if (focusComp == null)
        {
            return false;
        }
        //walk up to the enclosing form or this grid
        Component parent = focusComp;
        // Stops at the first enclosing form, so focus inside a nested form within this grid does
        // not count as being in the grid.
        while (parent instanceof AbstractFormWidget == false && parent != this
               && parent != null)
        {
            parent = parent.getParent();
        }
        if (parent == this)
        {
            return true;
        }
        return false;
    }

    public Component getComponentToGainFocus()
    {
        // Only row 0 is considered. If its header cannot take focus, the first editable cell of
        // that row is used instead.
        RowHeader firstRow = m_rowHeaders.getElementAt(0);
        if (firstRow != null && firstRow.isFocusable())
        {
            return firstRow;
        }
        else if (firstRow != null)
        {
            return firstRow.getFirstEditableComponentInRow();
        }
        return null;
    }

    /** Scrolls down or up one row depending on mouse wheel direction
     * @param ev the mouse wheel event
     */
    public void mouseWheelMoved(MouseWheelEvent ev)
    {
        // The type value is 1 for unit scroll and 2 for block scroll. The direction is 8 when the
        // wheel rolls up (negative rotation) and 4 when it rolls down. Each wheel event always
        // moves exactly one step.
        int type;
        if (ev.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
        {
            type = 1;
        }
        else
        {
            type = 2;
        }

        int direction;
        if (ev.getWheelRotation() < 0)
        {
            direction = 8;
        }
        else
        {
            direction = 4;
        }
        
        m_dataScrollBar.scrollRecs(type, direction, 1);
    }


    /**
     * Requests focus for the grid if it does not already contain the focus owner.
     */
    public void mouseClicked(MouseEvent e)
    {
        if (!containsFocusOwner())
        {
            requestFocusInWindow();
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void setGridCustomizationProvider(
            IGridCustomizationProvider a_gridCustomizationProvider)
    {
        m_customizationProvider = a_gridCustomizationProvider;
    }

    public void initialize()
    {
        // Clone the columns 
        int size = m_columns.size();
        for (int i = 0; i < size; i++)
        {
            Column clonedColumn = m_columns.elementAt(i).cloneColumn();
            m_originalColumns.insertElementAt(clonedColumn, i);
        }

        // Apply the customized columns
        if (m_customizationProvider != null && !m_customize)
        {
            m_customizationProvider.applyCustomization(m_columns,
                    m_noOfFrozenColumns);
        }

        initializeVisibleSortedColumns();

        createHeader();

        // The resize listener is only installed when the data source should be told how many rows
        // fit.
        if (m_toTellDataSourceTheNumberOfRowsToCreate)
        {
            addResizeListener();
        }

        //update check boolean variable
        m_initialized = true;

        // Esc inside the grid moves focus to the current row header and then
        // runs the Esc action registered on the form.
        if (m_form != null && m_form.getTabPage() != null && m_form.getTabPage().hasModalTopForm() == false)
        {
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escRow");
            getActionMap().put("escRow", new AbstractAction()
            {
                public final void actionPerformed(ActionEvent a_e)
                {
                    if (m_form != null && m_form.getFocusManager() != null)
                    {
                        XWidget w = m_form.getFocusManager()
                                .getCurrentXWidget();
                        if (w != null)
                        {
                            if (w.isInGrid() && w.getRowNumber() >= 0)
                            {
                                // getRowHeader reinitializes an existing header, or creates and
                                // stores a new one if that row has none yet.
                                RowHeader rh = getRowHeader(w.getRowNumber());
                                rh.requestFocus();
                            }
                        }
                    }
                    // Runs even when no row header received focus. If the form has an Esc key
                    // bound but no matching action in its action map, this throws a
                    // NullPointerException.
                    InputMap keyMap = m_form.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                    Object actionMapKey = keyMap.get(KeyStroke.getKeyStroke("ESCAPE"));

                    if (actionMapKey != null)
                    {
                        Action otherAction = m_form.getActionMap().get(actionMapKey);
                        otherAction.actionPerformed(null);
                    }
                }
            });
        }
    }

    public boolean isInitialized()
    {
        return m_initialized;
    }

    /**
     * Sets {@link #m_rowHeadersAreFocusable} to false, so that the
     * {@link RowHeader}s of this grid will not receive focus.
     */
    public void rowHeadersAreNotFocusable()
    {
        m_rowHeadersAreFocusable = false;
    }

    /**
     * Sets the grid menu button, replacing the previous one in its parent
     * if that one is already shown.
     * @param a_comp the new button
     */

    public void setGridButton(JComponent a_comp)
    {
        if (m_gridButton != null && m_gridButton.getParent() != null)
        {
            JComponent parent = (JComponent) m_gridButton.getParent();
            parent.remove(m_gridButton);
            parent.add(a_comp, BorderLayout.CENTER);
            parent.validate();
        }
        m_gridButton = a_comp;
        m_gridButton.setBorder(new EmptyBorder(0, 1, 0, 1));
        if (Webtop.inGuiTestMode())
        {
            m_gridButton.setName(m_form.getTestId() + "_gridMenuButton" + getTabNumber());
        }
    }

    /**
     * Sets the filter button, replacing the previous one in its parent
     * if that one is already shown.
     * @param a_comp the new button
     */

    public void setFilterButton(JComponent a_comp)
    {
        if (m_filterButton != null && m_filterButton.getParent() != null)
        {
            JComponent parent = (JComponent) m_filterButton.getParent();
            parent.remove(m_filterButton);
            parent.add(a_comp, BorderLayout.CENTER);
            parent.validate();
        }
        m_filterButton = a_comp;
        m_filterButton.setBorder(new EmptyBorder(0, 1, 0, 1));
        if (Webtop.inGuiTestMode())
        {
            m_filterButton.setName(m_form.getTestId() + "_filterMenu" + getTabNumber());
        }     
    }

    /**
     * Sets the select button.
     * @param a_comp the select button
     */

    public void setSelectButton(SplitDropDownMenu a_comp)
    {
        m_selectButton = a_comp;
        if (Webtop.inGuiTestMode())
        {
            m_selectButton.setName(m_form.getTestId() + "_selectMenu" + getTabNumber());
        }     
    }

    public void setNCRSMode(boolean a_ncrs)
    {
        m_ncrsMode = a_ncrs;
    }

    public void setFillOut(boolean fillOut)
    {
        m_fillOut = fillOut;
    }

    public void setTransferHandler(TransferHandler newHandler)
    {
        // Any handler that is not a SessionDragHandler is ignored entirely, including null, so an
        // installed handler can't be cleared through this method.
        if (newHandler instanceof SessionDragHandler)
        {
            super.setTransferHandler(newHandler);
            m_dragHandler = (SessionDragHandler) newHandler;
        }
    }

    public void refreshGrid()
    {
        // When the source holds the whole data set, the listener is asked to sort again for every
        // sorted column before the widgets are dropped and rebuilt. Otherwise the widgets are just
        // cleared and rebuilt.
        if (m_dataSource.holdsCompleteDataSet())
        {
            int size = m_columns.size();
            for (int i = 0; i < size; i++)
            {
                Column c = m_columns.elementAt(i);
                if (c.isSorted() != 0)
                {
                    // Column is ascending when m_sorted equals ASCENDING (1); any other non-zero
                    // value sorts descending.
                    m_gridListener.sortColumn(c.m_colName, c.m_sorted == ASCENDING);
                }
                c.m_columnWidgets.removeAllElements();
            }
            rebuildGrid();
        } 
        else {
            int size = m_columns.size();
            for (int i = 0; i < size; i++)
            {
                Column c = m_columns.elementAt(i);
                c.m_columnWidgets.removeAllElements();
            }
            rebuildGrid();
        }
    }

    public void setDragEnabled(boolean a_dragEnabled)
    {
        m_dragEnabled = a_dragEnabled;
    }

    public boolean isDragEnabled()
    {
        return m_dragEnabled;
    }

    public void setDropEnaled(boolean a_dropEnabled)
    {
        m_dropEnabled = a_dropEnabled;
    }

    public boolean isDropEnabled()
    {
        return m_dropEnabled;
    }

    public void rowRemoved(int a_row)
    {
        int size = m_columns.size();
        for (int i = 0; i < size; i++)
        {
            Column c = m_columns.elementAt(i);
            // Columns with fewer widgets than the row index are left untouched, so removing a row
            // that was never built is harmless.
            if (c.m_columnWidgets.getSize() > a_row)
            {
                c.m_columnWidgets.removeElementAt(a_row);
            }
        }
    }

    /**
     * This method is implemented in the row added event
     * to add the row to the frozen and slidable part of grid
     *
     * @param a_row int
     */
    public void rowAdded(int a_row)
    {
        // Rows at MAX_ROWS - 2 and above are never built here; MAX_ROWS - 2 is the grid row used
        // by totalRowAdded, so a data row there would collide with the total row.
        if (a_row >= MAX_ROWS - 2)
        {
            return;
        }

        // create column constraint for grid layout
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = a_row;
        c.weightx = 0;
        c.weighty = 0;
        c.ipady = 0;

        // Get the row header and place it in the frozen part of grid
        RowHeader rowHeader = getRowHeader(a_row);
        if (m_selectable)
        {
            m_gridComponentSet.add(rowHeader, c.gridx, c.gridy);
            addComponentToPanel(m_frozenPart, rowHeader, c);
            rowHeader.repaint();
        }

        handleGridSpecificRowAdded(a_row);
        
        // m_sortedColumns is indexed by column order and holds nulls for hidden columns, so the
        // null check is required. It is built in initialize(); rowAdded before initialize() would
        // iterate a null vector.
        for (Column column : m_sortedColumns)
        {
            if (column != null && isDatasourceShowing(column))
            {
                c.gridx = column.m_order;
                Component c2 = column.createWidget(a_row);

                if (c2.isFocusable())
                {
                    // The focus set uses the column order plus one so that column 0 of the set
                    // stays free for the row header, which is added at gridx 0.
                    m_gridComponentSet.add(c2, c.gridx + 1, c.gridy + 0);
                }

                // Frozen widgets are shifted right by one inside the frozen panel because the row
                // header occupies gridx 0 there. Slidable widgets keep the raw column order.
                if (c.gridx < m_noOfFrozenColumns[0])
                {
                    c.gridx++;
                    addComponentToPanel(m_frozenPart, c2, c);
                }
                else
                {
                    addComponentToPanel(m_slidablePart, c2, c);
                    // Only widgets of the slidable part get the up and down arrow key handling.
                    if (c2 instanceof XWidget)
                    {
                        final XWidget widget = (XWidget) c2;
                        // Captured once when the widget is added. It is the widget's position plus
                        // one and is what panelKeyPress uses to search the neighbouring rows;
                        // later removals would shift the real positions.
                        final int compCount = m_slidablePart.getComponentCount();
                        widget.addKeyListener(new KeyListener()
                        {

                            public void keyReleased(KeyEvent ev)
                            {
                            }

                            public void keyPressed(KeyEvent ev)
                            {
                                if (widget.isEnabled() && ! widget.isDisplayOnly() && ! widget.isAutoCompleteVisible())
                                {
                                    panelKeyPress(m_slidablePart, widget, a_row,
                                            ev, compCount);
                                }
                            }

                            public void keyTyped(KeyEvent ev)
                            {
                            }
                        });

                        // Statement to cater for assistive technology if visible to the user
                        if (getFramework().isAccessibility())
                        {
                            JLabel jLabel = new JLabel(column.m_name);
                            jLabel.setLabelFor(widget.getMainComponent());
                        }
                    }
                }
            }
        }

        adjustRowToBiggestWidget(a_row);

        //add a fill panel at the end of the row
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridx++;
        c.weightx = 1;
        JPanel dummyPanel = getScrollPartFillPanel(m_dataSource.getFieldRow(a_row), a_row);
        addComponentToPanel(m_slidablePart, dummyPanel, c);

        // Only the first row triggers a layout of the whole grid; later rows rely on the layout
        // already set up.
        if (m_firstrowadded == false)
        {
            m_firstrowadded = true;
            layoutGrid();
        }
    }
    
    protected void handleGridSpecificRowAdded(int a_row)
    {
        m_rightFixedColumn.handleRowAddedEvent(a_row);        
    }
     
    private void setAllRowSelection(boolean isSelected)
    {
        Enumeration<RowHeader> rowHeaders = m_rowHeaders.elements();
        while (rowHeaders.hasMoreElements())
        {
            RowHeader rowHeader = rowHeaders.nextElement();
            // The selection is only changed where it differs, which avoids needless updates on
            // headers that already match.
            if (rowHeader.isSelected() != isSelected)
            {
                rowHeader.setSelected(isSelected);
            }
        }
        repaint();
    }

    private void clearColumnSelection()
    {
        Enumeration<Column> columns = m_columns.elements();
        while (columns.hasMoreElements())
        {
            Column column = columns.nextElement();
            if (column.isSelected())
            {
                column.setSelected(false);
            }
        }
        repaint();
    }

    private void initializeVisibleSortedColumns(){
    	// Create a new Vector with the required size
    	m_sortedColumns = new Vector<Column>();
    	// Sized to the full column count so that setElementAt at any m_order below that count is
    	// valid. An m_order at or beyond the size throws, and two visible columns with the same
    	// order leave only the later one.
    	m_sortedColumns.setSize(m_columns.size());
    	
    	// Store all visible columns at the index given by their order
    	Enumeration<Column> columns = m_columns.elements();
    	while (columns.hasMoreElements()) {
    		Column column = columns.nextElement();
    		if(column.isVisible())
    			m_sortedColumns.setElementAt(column, column.m_order);
		}
    }
    
    /**
     * Checks whether the data source shows the field of the column,
     * judged by the field in the first row
     */
    protected boolean isDatasourceShowing(Column column)
    {
        boolean isVisible = true;
        if (m_dataSource != null && column != null)
        {
            // Visibility is judged from the field in row 0 only. If there is no such field, the
            // column counts as shown.
            AbstractDatasource.Field field = m_dataSource.getField(0, column.m_colName);
            if (field != null)
            {
                isVisible = field.isVisible();
            }
        }
        return isVisible;
    }

    /**
     * Returns the rowheader for this row, reinitializing an existing one
     * or creating a new one
     * @param a_row integer row number
     * @return RowHeader
     */
    private RowHeader getRowHeader(int a_row)
    {
        RowHeader rowHeader;
        // Existing headers are reused and reinitialized for the row; a new header is stored at the
        // row's index.
        if (m_rowHeaders != null && a_row < m_rowHeaders.getSize()
                && m_rowHeaders.getElementAt(a_row) != null)
        {
            rowHeader = m_rowHeaders.getElementAt(a_row);
            rowHeader.init(a_row);
        }
        else
        {
            rowHeader = headerFactory.createRowHeader(a_row);            
            m_rowHeaders.setElementAt(rowHeader, a_row);
        } 
        return rowHeader;
    }

    /** the panel to add as the last cell of a row in the scroll portion
     * to fill out the remaining space
     */
    private JPanel getScrollPartFillPanel(AbstractDatasource.FieldRow a_fieldRow, int a_row)
    {
        return getFillPanel(m_fillColumnPanels, a_fieldRow, a_row, true);
    }

    /** the panel to add as the last cell of a row in the fixed right
     * portion to fill out the remaining space
     */
    private JPanel getFixedRightFillPanel(AbstractDatasource.FieldRow a_fieldRow, int a_row)
    {
        JPanel panel = getFillPanel(m_fillColumnFixedRightPanels, a_fieldRow, a_row, isFixedRightPanelActive());
        // Only active fixed-right panels listen to the data source.
        if (isFixedRightPanelActive())
        {
            addDataSourceListeners(panel);
        }
        return panel;
    }

    protected boolean isFixedRightPanelActive()
    {
        return true;
    }

    /** shared code for both fill panel kinds; panels are kept per row
     * so they can be reused
     * @param fillPanels vector holding the panels
     * @param a_fieldRow fieldrow to be used in panels renderer
     * @param a_row the row for the panel
     * @param a_isActive if the panel should respond to mouse click
     * @return the existing or a new fill panel
     */
    private JPanel getFillPanel(ArrayableVector<JPanel> fillPanels, 
            AbstractDatasource.FieldRow a_fieldRow, int a_row,
            boolean a_isActive)
    {
        JPanel panel;
        // Panels are cached per row and reused; a slot that is missing or null gets a new panel.
        if (a_row <= fillPanels.getSize() - 1
                && fillPanels.getElementAt(a_row) != null )
        {
            panel = fillPanels.getElementAt(a_row);
        }
        else
        {
            panel = createFillPanel(a_fieldRow, a_row, a_isActive);
            fillPanels.setElementAt(panel, a_row);
        }
        return panel;
    }

    protected JPanel createFillPanel(AbstractDatasource.FieldRow a_fieldRow,
            int a_row, boolean a_isActive)
    {
        if (a_isActive)
        {
            return createActiveRowFillPanel(a_fieldRow, a_row);
        }
        // Inactive panels get no field row, so they don't fall back to a row colour when their
        // background is set to null.
        return createUnactiveRowFillPanel(null, a_row);
    }

    protected JPanel createActiveRowFillPanel(AbstractDatasource.FieldRow a_fieldRow, int a_row)
    {
        JPanel panel = createUnactiveRowFillPanel(a_fieldRow, a_row);

        if  (Webtop.inGuiTestMode())
        {
            panel.setName(m_form.getTestId() + "_f" + getTabNumber() + "_fill" + "_" + a_row);
        }
        
        // the row header handles mouse and drag events on the fill panel
        RowHeader rowHeader = m_rowHeaders.getElementAt(a_row);
        panel.addMouseListener(rowHeader);
        makeComponentDragEnabled(panel, rowHeader, isDropEnabled(),
                isDragEnabled());
        return panel;
    }

    protected JPanel createUnactiveRowFillPanel(
            final AbstractDatasource.FieldRow a_fieldRow, int a_row)
    {
        JPanel panel = new JPanel()
        {
            private Color curBgColor;

            public void setBackground(Color bg)
            {
                if (bg == null && a_fieldRow != null)
                {
                    bg = a_fieldRow.getRowColor();
                }

                //Overwrites superbehavior by only setting background if different.
                //We do this as there are listeners registered to background color changes.
                //We should only notify them when it actually changes.
                if (bg == null || ! bg.equals(curBgColor))
                {
                    super.setBackground(bg);
                    curBgColor = bg;
                }
            }
        };
        panel.setBorder(getDummyCellBorder4UI());
        panel.setEnabled(false);
        return panel;
    }

    /** enables drag and drop on the component when a drag handler is set
     * @param c Jcomponent
     * @param listener drag gesture listener
     * @param isDropTarget boolean
     * @param isDragSource boolean
     */
    private void makeComponentDragEnabled(JComponent c,
            DragGestureListener listener, boolean isDropTarget,
            boolean isDragSource)
    {
        // Without a session drag handler the component gets no drag or drop support at all.
        if (m_dragHandler != null)
        {
            c.setTransferHandler(m_dragHandler);
            if (isDropTarget)
            {
                new DropTarget(c, m_dragHandler);
            }
            if (isDragSource)
            {
                DragSource drgSrc = DragSource.getDefaultDragSource();
                drgSrc.createDefaultDragGestureRecognizer(c, m_dragHandler
                        .getSourceActions(c), listener);
            }
        }
    }

    public int getNoOfRows(int pixels)
    {
        // Rows that fit in the given height, never fewer than 2. For example, 100 pixels with a
        // record size of 23 gives floor(4.35) = 4; 30 pixels gives 1, which is raised to 2.
        int maxTuples = (int)Math.floor(((double)pixels) / (double)getRecordSize());
        return Math.max(2, maxTuples);
    }

    protected int getRecordSize()
    {
        return m_tallestWidgetInRow;
    }
    
    public void rowChangeCompleted()
    {
    }

    /** handles changes between rows on up and down arrow keys
     * @param panel JPanel
     * @param widget XWidget
     * @param a_row int
     * @param ev keyevent
     * @param compCount component count of the panel when the widget was added
     */
    private void panelKeyPress(JPanel panel, XWidget widget, int a_row,
            KeyEvent ev, int compCount)
    {
    	// Widgets that handle up and down themselves get no row navigation from the grid.
    	if(!widget.handleUpDownByGrid())
    		return;
        if (ev.getKeyCode() == KeyEvent.VK_UP && !ev.isAltDown()
                && a_row != 0)
        {
            String colName = widget.getFieldName();

            // Walks backwards from two below the widget's own position to reach the same field in
            // the previous row. compCount was taken right after the widget was added, so the
            // widget sits at index compCount - 1. Index 0 is never examined.
            for (int i = compCount - 2; i > 0; i--)
            {
                Component compie = panel.getComponent(i);

                if (xWidgetKeyPress(compie, colName) == true)
                {
                    return;
                }
            }
        }
        else if (ev.getKeyCode() == KeyEvent.VK_DOWN && !ev.isAltDown()
                && a_row != m_dataSource.getRowCount() - 1)
        {
            String colName = widget.getFieldName();
            // Walks forward from the component after the widget. The last component of the panel
            // is skipped, so the search stops one short of the end.
            for (int i = compCount; i < panel.getComponentCount() - 1; i++)
            {
                Component compie = panel.getComponent(i);

                if (xWidgetKeyPress(compie, colName) == true)
                {
                    return;
                }

            }
        }
    }

    /**
     * Moves the focus to the component if it is an enabled, editable
     * widget of the given field.
     *
     * @param compie the component
     * @param colName Column name
     * @return true if the focus was requested
     */
    private boolean xWidgetKeyPress(Component compie, String colName)
    {
        if (compie instanceof XWidget)
        {
            String field = ((XWidget)compie).getFieldName();
            // Only an enabled, editable widget bound to the same field takes the focus.
            if (colName.equals(field)
                    && ((XWidget)compie).isEnabled()
                    && ((XWidget)compie).isDisplayOnly() == false)
            {
                compie.requestFocusInWindow();
                return true;
            }
        }
        return false;
    }

    /** handles the total row, which is not part of the datasource rows;
     * it is placed at row MAX_ROWS - 2
     */

    public void totalRowAdded()
    {

        // create column constraint for grid layout
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        // The total row always uses the fixed grid row MAX_ROWS - 2, which rowAdded never gives to
        // a data row.
        c.gridy = MAX_ROWS - 2;
        c.weightx = 0;
        c.weighty = 0;
        c.ipady = 0;

        Enumeration<Column> columns = m_columns.elements();
        while (columns.hasMoreElements())
        {
            Column column = columns.nextElement();

            // Unlike rowAdded, this uses every visible column in m_columns order and does not
            // check whether the data source shows the field.
            if (column.isVisible())
            {
                c.gridx = column.m_order;

                // Row index -1 marks the total row to the column.
                Component c2 = column.createWidget(-1);

                if (c2.isFocusable())
                {
                    m_gridComponentSet.add(c2, c.gridx + 1, c.gridy + 0);
                }

                if (c.gridx < m_noOfFrozenColumns[0])
                {
                    c.gridx++;
                    addComponentToPanel(m_frozenPart, c2, c);
                }
                else
                {
                    addComponentToPanel(m_slidablePart, c2, c);
                }
            }
        }

        adjustRowToBiggestWidget(c.gridy);
    }

    public void setRowCommandIconAndTooltip(ImageIcon icon,
            ImageIcon rollovericon, String tooltip, String id, boolean useIcon)
    {
        m_rowIcon = icon;
        m_rowRollOverIcon = rollovericon;
        m_rowTooltip = tooltip;
        m_commandId = id;
        m_rowUseIcon = useIcon;

        Enumeration<RowHeader> rowHeaders = m_rowHeaders.elements();
        while (rowHeaders.hasMoreElements())
        {
            RowHeader rowHeader = rowHeaders.nextElement();
            // Header slots can be null, for rows that never got a header.
            if (rowHeader != null)
            {
                rowHeader.updateRowCommand();
            }
        }

    }
    
	public void setUseRowCommandIfPresent()
	{
		m_useRowCommand = true;
	}

	// select is only allowed on the selectable windows
	public void changeRowSelection(final Vector<Integer> rows2select, final Vector<Integer> rows2deselect, final boolean firstdeselectall)
	{
		if (!m_selectable)
		{
			return;
		}
		
		// In this mode the headers are updated later on the event thread, and m_selectedRows is
		// not updated.
		if (m_ncrsMode)
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					if (firstdeselectall)
					{
						// Deselect all cleans every row header, not only the ones remembered as
						// selected.
						for (int i = m_rowHeaders.getSize() - 1; i >= 0; i--)
						{
							RowHeader rowHeader = m_rowHeaders.getElementAt(i);
							if (rowHeader != null)
							{
							rowHeader.setSelected(false);
							}
						}
					}
					else
					{
						if (rows2deselect != null)
						{
							Enumeration<Integer> deselect = rows2deselect.elements();
							while (deselect.hasMoreElements())
							{
								RowHeader rowHeader = m_rowHeaders.getElementAt(deselect.nextElement().intValue());
								if (rowHeader != null)
								{
									rowHeader.setSelected(false);
								}
							}
						}
					}
					if (rows2select != null)
					{
						Enumeration<Integer> select = rows2select.elements();
						while (select.hasMoreElements())
						{
							RowHeader rowHeader = m_rowHeaders.getElementAt(select.nextElement().intValue());
							if (rowHeader != null)
							{
							rowHeader.setSelected(true);
							}
						}
					}
					repaint();
				}
			};
			SwingUtilities.invokeLater(r);
		}
		else
		{
			if (firstdeselectall)
			{
				// Only rows recorded in m_selectedRows are cleared; m_selectedRows must be
				// non-null when firstdeselectall is set.
				Enumeration<Integer> select = m_selectedRows.elements();
				while (select.hasMoreElements())
				{
					RowHeader rowHeader = m_rowHeaders.getElementAt(select.nextElement().intValue());
					if (rowHeader != null)
					{
					rowHeader.setSelected(false);
					}
				}
			}
			else
			{
				if (rows2deselect != null)
				{
					Enumeration<Integer> deselect = rows2deselect.elements();
					while (deselect.hasMoreElements())
					{
						RowHeader rowHeader = m_rowHeaders.getElementAt(deselect.nextElement().intValue());
						if (rowHeader != null)
						{
						rowHeader.setSelected(false);
						}
					}
				}
			}

			if (rows2select != null)
			{
				// The caller's vector is kept by reference as the new selection; rows2deselect
				// does not change it.
				m_selectedRows = rows2select;
				Enumeration<Integer> select = rows2select.elements();			
				while (select.hasMoreElements())
				{
					RowHeader rowHeader = m_rowHeaders.getElementAt(select.nextElement().intValue());
					if (rowHeader != null)
					{
					rowHeader.setSelected(true);
					}
				}
			}
			repaint();
		}
	}

	public void refreshRowAttachments()
	{
		for (int i = m_rowHeaders.getSize() - 1; i >= 0 ; i--)
		{
			RowHeader rowHeader = m_rowHeaders.getElementAt(i);
			if (rowHeader != null)
			{
			rowHeader.updateRowAttachmentCommand();
			rowHeader.updateRowWarningIcon();
		}
		}
		
		// a scroll to the next row range is pending: move the focus
		// to the next editable row once the data has arrived
	    if (m_pendingFocusChange)
	    { 
	    	// Clear the flag before the deferred work, since that work may set it again through
	    	// scroll().
	    	m_pendingFocusChange = false;
	    	
        	Runnable r = new Runnable() 
        	{
						public void run() 
						{
							// The totals row, when present, is counted by getRowCount but is not a
							// data row, so it is excluded from the search.
							int lastRow = m_dataSource.getRowCount();
							if (m_dataSource.getTotalsRow() != null)
							{
							    lastRow--;
							}
							
							int index = -1; 
							boolean next = true;
						    // A disabled scroll button means no further range exists; then restart
						    // the search after the last row whose first field still equals the
						    // remembered value.
						    if (!m_dummyScrollOnePageDownButton.isEnabled())
						    {
    						    // if the shift to the next row range wasn't possible
    							// then find the last row for which the data of the first field is the same.
    						    if (m_pendingValueOfFirstField != null)
    							{
    						    	boolean ok = false;
									// Search backwards from the last data row and stop at the
									// first match, so index ends at the last matching row, or
									// stays -1 to start from row 0.
									for (int i = lastRow; !ok && i >= 0; i--)
									{
										AbstractDatasource.Field field = getIndexField(i);
										String value = field.getValue();
										// A null field value throws here, because value.equals is
										// called on it directly.
										if (value.equals(m_pendingValueOfFirstField))
										{
											ok = true;
											index = i;
										}
									}
  								}
						    }

							while(next)
							{
								// Index is pre-incremented, so the search starts one row after the
								// match, or at row 0 when nothing matched.
								if (++index <= lastRow)
								{
									RowHeader row = getRowHeader(index);
									Component c = row.getFirstEditableComponentInRow();
									if (c != null)
									{
										next = false;

										m_form.getFocusManager().dontIgnoreAllFocusEvents();
										m_form.getFocusManager().setCurrentFocusOwner(null, null, false);	// reset it
										m_form.getFocusManager().requestFocus(c);
									}
								}
								else
								{
									next = false;

									m_form.getFocusManager().ignoreAllFocusEvents();
									
						            m_form.setFocusable(true);
						            m_form.requestFocusInWindow();
						            
						            
						            // if a scroll to the next row range could be done, advance the focus afterwards
									if (scroll())
									{
										m_pendingFocusChange = true;
									}
									else
									{
										m_form.getFocusManager().dontIgnoreAllFocusEvents();
									}
								}
							}	// while(next)
						}
        	};
			SwingUtilities.invokeLater(r);		    
	    }
    }

	public void changeRowEnabling(Vector rows2disable)
	{
			for (int i = m_rowHeaders.getSize() - 1; i >= 0 ; i--)
			{
				RowHeader rowHeader = m_rowHeaders.getElementAt(i);

				// Every row header is enabled unless its index is listed; rows2disable must not be
				// null.
				if (rows2disable.contains(new Integer(i)))
				{
					rowHeader.setEnabled(false);
				}
				else
				{
					rowHeader.setEnabled(true);
				}
			}		
	}

	/**
	 * Read-only XWidgets can still take focus when they are in accessibility mode; other
	 * components must be enabled and editable or focusable.
	 */
	private boolean accept(Component comp)
	{
		if (comp == null)
		{
			return false;
		}
		if (comp instanceof XWidget)
		{
			return (comp.isEnabled() && !((XWidget) comp).isReadOnly()) ||
				   ((XWidget)comp).isAccessibility();
		}
		else if (comp instanceof JTextComponent)
		{
			return comp.isEnabled() && ((JTextComponent)comp).isEditable();
		}

		return comp.isEnabled() && comp.isFocusable();
	}

	private Component getComponentToGainFocus(int a_row, boolean a_onLastEnabledColumn)
	{
		ArrayableVector<Integer> orderedColumns = getColumnsInCurrentOrder();
		int size = orderedColumns.getSize();

		// Search the columns in display order from the right when entering from the end of the
		// row, otherwise from the left.
		if (a_onLastEnabledColumn)
		{
			for (int j = size - 1; j > -1; j--)
			{
				Integer index = orderedColumns.getElementAt(j);
				if (index != null)
				{
					int columnIndex = index;
					Column column = m_columns.elementAt(columnIndex);
	
					// Rows here are 1-based while m_columnWidgets is 0-based, so row 1 reads
					// element 0.
					Component comp = (Component)column.m_columnWidgets.getElementAt(a_row - 1);
					if (accept(comp))
					{
						if (comp instanceof XWidget)
						{
							return ((XWidget)comp).getMainComponent();
						}
						return comp;
					}
				}
			}
		}
		else
		{
			for (int j = 0; j < size; j++)
			{
				Integer index = orderedColumns.getElementAt(j);
				if (index != null)
				{
					int columnIndex = index;
					Column column = m_columns.elementAt(columnIndex);
	
					Component comp = (Component)column.m_columnWidgets.getElementAt(a_row - 1);
					if (accept(comp))
					{
						if (comp instanceof XWidget)
						{
							return ((XWidget)comp).getMainComponent();
						}
						return comp;
					}
				}
			}
		}
		return null;
		
	}
	
    // if this method gets called we try to scroll to the attached next set
    public boolean scroll() 
    {
		// The dummy button is created lazily on the first scroll and bound to the grid listener
		// only once; a null m_gridListener would fail here.
		if (m_dummyScrollOnePageDownButton == null)
		{
		    m_dummyScrollOnePageDownButton = new JButton();
			m_gridListener.attachNextSet(m_dummyScrollOnePageDownButton);
		}
		if (m_dummyScrollOnePageDownButton.isEnabled())
		{
			// Mark the focus move as pending so that refreshRowAttachments, called after the new
			// rows arrive, moves the focus to the first editable row.
			m_pendingFocusChange = true;
			m_pendingValueOfFirstField = null;
			
			{
				// Remember the first column value of the row that holds the focus, so the same row
				// can be found again if the range cannot shift.
				XWidget current = m_form.getFocusManager().getCurrentXWidget();
				if (current != null && current.isInGrid())
				{
					int row = current.getRowNumber();
					AbstractDatasource.Field field = getIndexField(row);
					m_pendingValueOfFirstField = field.getValue();
				}
			}
			
			// Clicking the hidden button fires whatever action attachNextSet bound to it, which
			// loads the next row range; its enabled state tells whether another range exists.
			m_dummyScrollOnePageDownButton.doClick();
			
			// Ignore focus events while the form holds focus; refreshRowAttachments re-enables
			// them once the next row range has arrived and a row is focused, or when no further
			// scroll is possible.
			m_form.getFocusManager().ignoreAllFocusEvents();

			m_form.setFocusable(true);
            m_form.requestFocusInWindow();				
            
            return true;
		}	
		
		return false;
    }


    private AbstractDatasource.Field getIndexField(int row)
    {
		// The first column added acts as the index field that identifies a row across range
		// shifts; at least one column must exist.
		Column firstColumn = m_columns.get(0);
		String indexName = firstColumn.m_colName;
		AbstractDatasource.Field field = m_dataSource.getFieldRow(row).getField(indexName);
		
		return field;
    }
    
	public Component rowReceivedFocus(int a_row, boolean a_onLastEnabledColumn)
	{
		Component comp = getComponentToGainFocus(a_row, a_onLastEnabledColumn);
		if (comp != null)
		{
			comp.requestFocusInWindow();
		}
		return comp;
	}

	public void setRowBackground(int a_row, Color a_color)
	{
		RowHeader rowHeader = m_rowHeaders.getElementAt(a_row);
		rowHeader.setBackgroundColor(a_color);
		// A null colour means the row returns to the default panel background.
		rowHeader.setBackground((a_color != null) ? a_color : UIManager.getColor("Panel.background"));
		Enumeration<Column> cols = m_columns.elements();
		while (cols.hasMoreElements())
		{
			Column col = cols.nextElement();
			if (!col.isVisible())
			{
				continue;
			}
			JComponent widget = col.m_columnWidgets.getElementAt(a_row);
			if (widget != null)
			{
				// Selected columns keep their highlight colour regardless of the row colour.
				if (col.isSelected())
				{
					if (widget instanceof XWidget)
					{
						AbstractDatasource.Field field = m_dataSource.getField(a_row, col.m_colName);
						field.resetBackgroundColor(true);
						((XWidget)widget).setInverse(true, UIManager.getColor(col.getHighlightColourCode()));
					}
					col.changeWidgetSelected(widget, true);
				}
				else
				{
					if (widget instanceof XWidget)
					{
						AbstractDatasource.Field field = m_dataSource.getField(a_row, col.m_colName);
						if (a_color == null)
						{
							field.resetBackgroundColor(true);
						}
						else
						{
							// The field colour is only set when it differs, to avoid needless
							// updates.
							if (!a_color.equals(field.getBackgroundColor()))
							{
								field.setBackgroundColor(true, a_color);
							}
						}
					}
					else
					{
						widget.setBackground((a_color != null) ? a_color : UIManager.getColor("Panel.background"));
					}
				}
			}
		}
		
		setFillColumnBackground(a_color, a_row);
	}

	public void setFillColumnBackground(Color color, int rowRelativeToCurrentRecords)
	{
		setFillColumnBackground(m_fillColumnPanels, color, rowRelativeToCurrentRecords);
		
		if (isFixedRightPanelActive())
		{
			setFillColumnBackground(m_fillColumnFixedRightPanels, color, rowRelativeToCurrentRecords);
		}
	}
	
	private void setFillColumnBackground(ArrayableVector<JPanel> fillColumns, Color color, int rowRelativeToCurrentRecords)
	{
		// Rows with no fill panel are skipped.
		if (fillColumns.getSize() > rowRelativeToCurrentRecords)
		{
			JPanel fillPanel = fillColumns.getElementAt(rowRelativeToCurrentRecords);
			if (fillPanel != null)
			{
				fillPanel.setBackground(color);
			}
		}
	}

	public void setRowSelectionBack()
	{
		setAllRowSelection(false);
		// Nothing to restore when either selection is unknown or both are equal; all rows have
		// already been deselected.
		if (m_selectedRows == null || m_previousSelectedRows == null
				|| m_selectedRows.equals(m_previousSelectedRows))
		{
			return;
		}
		// The outer loop repeats the same reselection once per previous row; the result equals a
		// single pass.
		for (int i = m_previousSelectedRows.size() - 1; i >= 0; i--)
		{
			Enumeration<Integer> select = m_previousSelectedRows.elements();
			while (select.hasMoreElements())
			{
				RowHeader rowHeader = m_rowHeaders.getElementAt(select.nextElement().intValue());
				if (rowHeader != null)
				{
				rowHeader.setSelected(true);
				}
			}
		}
		// A copy is stored so that later changes to the selection do not change the
		// previous-selection vector.
		m_selectedRows = new Vector<Integer>(m_previousSelectedRows);
		repaint();
	}

	public void setRowFormatDescription(final int a_row, final List<String> a_formatDescription) 
	{
		if (a_row >= 0)
		{
			Enumeration<Column> cols = m_columns.elements();
			while (cols.hasMoreElements())
			{
				Column col = cols.nextElement();
				if (!col.isVisible())
				{
					continue;
				}
				JComponent widget = col.m_columnWidgets.getElementAt(a_row);
				if (widget != null)
				{
					if (widget instanceof XWidget)
					{
						if (widget instanceof XWidget)
						{
							AbstractDatasource.Field field = m_dataSource.getField(a_row, col.m_colName);
							if (a_formatDescription != null && a_formatDescription.size() > 0)
							{
								field.setFormatDescription(field.getFieldFormatDescription(), a_formatDescription);
							}
							else
							{
								field.resetFormatDescription(field.getFieldFormatDescription());
							}
						}
					}
				}
			}
		}
	}
	
	protected void addFrozenRowsPartToScrollPane()
	{
		m_scrollPane.setRowHeaderView(m_frozenPart);
	}

	protected void addSlidableColumnHeaderPartToScrollPane()
	{
		m_scrollPane.setColumnHeaderView(m_slidableColumnHeaderPart);
	}

	protected FixedScrollBar createDataScrollBar()
	{
		return new FixedScrollBar(true);
	}


	protected GridScrollPane createGridScrollPane(Component component)
	{
		return new GridScrollPane(component, true);
	}
	
	protected boolean canHaveRealScrollBar()
	{
		return true;
	}

	protected void adjustRowToBiggestWidget(int a_row)
	{
		GridBagLayout frozenLayout = (GridBagLayout)m_frozenPart.getLayout();
		GridBagLayout slidableLayout = (GridBagLayout)m_slidablePart.getLayout();
		// Both parts and the right fixed column get the same height so a row lines up across them;
		// a_row must be below MAX_ROWS.
		frozenLayout.rowHeights[a_row] = m_tallestWidgetInRow;
		slidableLayout.rowHeights[a_row] = m_tallestWidgetInRow;
		m_rightFixedColumn.setRowHeight(a_row, m_tallestWidgetInRow);
	}

	protected void adjustColumnHeaderToBiggestWidget()
	{
		GridBagLayout frozenLayout = (GridBagLayout)m_frozenColumnHeaderPart.getLayout();
		GridBagLayout slidableLayout = (GridBagLayout)m_slidableColumnHeaderPart.getLayout();
		frozenLayout.rowHeights[0] = m_tallestWidgetInColumnHeader;
		slidableLayout.rowHeights[0] = m_tallestWidgetInColumnHeader;
		m_rightFixedColumn.setColumnHeaderHeight(m_tallestWidgetInColumnHeader);
	}
	
	protected void syncColumnHeaderWithColumns()
	{
		Enumeration<XGrid.Column> columns = m_columns.elements();
		while (columns.hasMoreElements())
		{
			Column column = columns.nextElement();
			if (!column.isVisible())
			{
				continue;
			}
			column.syncColumnHeaderWithColumnWidth();
		}
	}

	
	/**
	 * Clears the row selection and resets the row heights and column widths
	 * of the frozen and slidable grid bag layouts.
	 */
	public void resetLayoutInPanes()
	{
		setAllRowSelection(false);
		XGridGridBagLayout frozenLayout = (XGridGridBagLayout)m_frozenPart.getLayout();
		// Fresh arrays drop all stored heights and widths; their length caps the rows and columns
		// the layout can size.
		frozenLayout.rowHeights = new int[MAX_ROWS];
		frozenLayout.columnWidths = new int[MAX_COLS];
		XGridGridBagLayout slidableLayout = (XGridGridBagLayout)m_slidablePart.getLayout();
		slidableLayout.rowHeights = new int[MAX_ROWS];
		slidableLayout.columnWidths = new int[MAX_COLS];
		
		m_rightFixedColumn.setLayoutInRows();
		repaint();
	}

	
	/**
	 * Rebuilds the grid: removes all components and data source listeners, recreates
	 * the header and all rows, lays the grid out again and restores the focus.
	 */
	public void rebuildGrid()
	{
		// Before initialization the panels, data source and header factory used below may not be
		// set up.
		if (!isInitialized())
		{
			return; // until we have been initialized, we shouldn't allow doing a rebuild
		}
		
		boolean containsFocusOwner = containsFocusOwner();
		Component focusedComp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (containsFocusOwner)
		{
			// Focus events are ignored while components are removed and recreated, and re-enabled
			// later on the event thread after the rebuild has settled; a form without a focus manager
			// (the admin forms) has none to ignore.
			if (m_form.getFocusManager() != null)
				m_form.getFocusManager().ignoreAllFocusEvents();
		}

		
		// Listeners from the old rows are detached before the components are rebuilt; rowAdded
		// registers new ones, which are attached only after layout.
		int size = m_currentDataSourceListeners.size();
		for (int i = 0; i < size; i++)
		{
			IDataSourceListener listener = m_currentDataSourceListeners.elementAt(i);
			listener.removeListeners();
		}
		m_currentDataSourceListeners.clear();
		
		m_gridComponentSet.clear();
		m_filterComponentSet.clear();
		m_frozenColumnHeaderPart.removeAll();
		m_slidableColumnHeaderPart.removeAll();
		m_frozenPart.removeAll();
		m_slidablePart.removeAll();
		m_rightFixedColumn.rebuild();
		
		initializeVisibleSortedColumns();
		createHeader();
		int numRows = m_dataSource.getRowCount();
		for (int i = 0; i < numRows; i++)
		{
			rowAdded(i);
		}
		
		// With an empty data source one empty row is still shown, so the grid is never blank.
		if (numRows == 0)
		{
			// always show at least one (empty) row
			rowAdded(0);
		}
		
		if (m_dataSource.getTotalsRow() != null)
		{
			totalRowAdded();
		}
		
		layoutGrid();
		
		numRows = m_currentDataSourceListeners.size();
		for (int i = 0; i < numRows; i++)
		{
			IDataSourceListener listener = m_currentDataSourceListeners.elementAt(i);
			listener.addListeners();
		}

		if (containsFocusOwner)
		{
			Runnable r = new Runnable() {
				public void run() {
					if (m_form.getFocusManager() != null)
						m_form.getFocusManager().dontIgnoreAllFocusEvents();
				}			
			};
			SwingUtilities.invokeLater(r);
						
			boolean ok = false;
			
			if (focusedComp instanceof RowHeader)
			{
				RowHeader rh = (RowHeader)focusedComp;
				int row = rh.m_rowNumber;
				// Focus returns to the same row only if that row still exists after the rebuild.
				if (row < m_dataSource.getRowCount())
				{
					ok = true;
					getRowHeader(rh.m_rowNumber).requestFocusInWindow();
				}
			}
			else
			{
				XWidget w = FocusManager.getXWidget(focusedComp);
				if (w != null)
				{
					int row = w.getRowNumber();
					if (row < m_dataSource.getRowCount())
					{
						ok = true;
						w.requestFocusInWindow();
					}
				}
			}
			
			// Otherwise the focus goes to the default component, if there is one.
			if (!ok && getComponentToGainFocus() != null)
			{
				// focus lost!
				getComponentToGainFocus().requestFocusInWindow();
			}			
		}

		if (m_scrollPane != null && m_scrollPane.getHorizontalScrollBar() != null)
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					// reset the horizontal scroll position
					m_scrollPane.getHorizontalScrollBar().setValue(0);
				}
			};
			SwingUtilities.invokeLater(r);
		}
	}

	
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		if (m_form != null)
		{
			// keep the preferred width within the width of the workbook
			int w = d.width;
			// The width is only clamped when the form is narrower than 440 pixels; it then stays
			// at least 50 pixels less than the workbook width.
			if (m_form.getWidth() - 40 < 400)
			{
			    d.width = w;
			    if (d.width > m_framework.getWorkbook().getWidth() - 50)
			    {
			    	d.width = m_framework.getWorkbook().getWidth() - 50;
			    }
			}
		}
		
		return d;
	}
	
	/**
	 * Creates a column through the header factory and records it among the original columns when
	 * needed; the column is not initially hidden.
	 */
	public Column addColumn(String a_description, String a_columnName, XVirtualGroup a_group, int a_size, int a_maxSize, boolean a_visible, boolean a_hasSmartLink)
	{
		Column column = headerFactory.createColumn(a_description, a_columnName, a_group, a_size, a_maxSize, a_visible, a_hasSmartLink, false);
		
		addToOriginalsIfNeeded(column);
		
		return column;
	}
	
    public Column addColumn(String a_description, String a_columnName, XVirtualGroup a_group, int a_size, int a_maxSize, boolean a_visible, boolean a_hasSmartLink, boolean a_initialHidden)
	{
		Column column = headerFactory.createColumn(a_description, a_columnName, a_group, a_size, a_maxSize, a_visible, a_hasSmartLink, a_initialHidden);
		
		addToOriginalsIfNeeded(column);
		
		return column;
	}

    /**
     * Same as the previous overload, but also marks whether the column is a CDF column.
     */
    public Column addColumn(String a_description, String a_columnName, XVirtualGroup a_group, int a_size, int a_maxSize, boolean a_visible, boolean a_hasSmartLink, boolean a_initialHidden, boolean a_isCDF)
    {
		Column column = headerFactory.createColumn(a_description, a_columnName, a_group, a_size, a_maxSize, a_visible, a_hasSmartLink, a_initialHidden);
		column.setCDF(a_isCDF);
    	
		addToOriginalsIfNeeded(column);
		
		return column;
    }

	public Column addColumn(String a_description, String a_columnName, XVirtualGroup a_group, int a_size, int a_maxSize,
			boolean a_visible, boolean a_hasSmartLink, boolean a_initialHidden, boolean a_isCDF, int pixels) {
		Column column = headerFactory.createColumn(a_description, a_columnName, a_group, a_size, a_maxSize, a_visible,
				a_hasSmartLink, a_initialHidden);
		column.setCDF(a_isCDF);
		column.setSizeInPx(pixels);
		addToOriginalsIfNeeded(column);
		return column;
	}

	public void addOriginalColumns() {
		// Only columns beyond the ones already recorded are cloned. This makes repeated calls add
		// each new column once and leave existing originals untouched.
		int i = m_originalColumns.size();
		for (int size = m_columns.size(); i < size; i++) {
			Column col = m_columns.elementAt(i);
			col = col.cloneColumn();
			m_originalColumns.insertElementAt(col, i);
		}
	}

	/**
	 * Before initialization, the originals are taken in bulk by addOriginalColumns. Afterwards,
	 * each added column is recorded here as a clone, so later order changes on it do not affect
	 * the original.
	 */
	private void addToOriginalsIfNeeded(Column a_col) {
		if (m_initialized) {
			m_originalColumns.add(a_col.cloneColumn());
		}
	}

	protected Column addColumn(XCharacterGroup a_fieldGroup) {
		Column col = headerFactory.createColumn("Character group", "chargroup", null, 1, 1, true, false, false);
		col.setTypeToCharacterGroup(a_fieldGroup);
		addToOriginalsIfNeeded(col);
		return col;
	}

	/**
	 * Creates an edit field for the grid header and registers it under its
	 * column name.
	 * 
	 * @param a_dataSource
	 *            the datasource that the header field belong to.
	 * @param a_columnName
	 *            the column the Field belongs to.
	 * @param a_size
	 *            the size of the field.
	 */
	public void addGridHeaderField(AbstractDatasource a_dataSource, String a_columnName, int a_size, int a_type) {
		XEdit headerEdit = m_form.getWF().createXEdit(a_size, a_size, a_type, a_dataSource, a_columnName, null, 0, "",
				null);
		m_headerFields.put(a_columnName, headerEdit);
	}

	/**
	 * Creates a list box for the grid header and registers it under its column
	 * name.
	 * 
	 * @param a_dataSource
	 *            the datasource that the header field belong to.
	 * @param a_columnName
	 *            the column the ListBox belongs to.
	 * @param a_size
	 *            the size of the field.
	 * @param a_listItems
	 *            The list of items for the combo box.
	 */
	public void addGridHeaderListBox(AbstractDatasource a_dataSource, String a_columnName, int a_size,
			XListItem[] a_listItems, boolean a_multiSelectListbox, int a_type) {
		XListBox headerListBox = m_form.getWF().createXListBox(a_listItems, a_size, a_dataSource, a_columnName, null, 0,
				a_type, false, null, a_multiSelectListbox);
		m_headerFields.put(a_columnName, headerListBox);
	}

	/**
	 * this method is used to retrive a field inserted into the grid header this
	 * method is called from the addFieldsToColumnHeader method
	 * 
	 * @param a_columnName
	 *            the name of the column the field belongs to.
	 * @return XWidget XWidget can be any type of widget. Current implementation
	 *         include XEdit and XListBox widgets.
	 */
	private XWidget getGridHeaderFieldWidget(String a_columnName) {

		return m_headerFields.get(a_columnName);
	}

	/**
	 * When the column header viewport moves, the rows viewport is moved to the
	 * same horizontal position.
	 * 
	 * @param changeEvent
	 *            The <code>ChangeEvent</code> being exercised.
	 */
	@Override
	public void stateChanged(ChangeEvent changeEvent) {
		// Only column-header viewport moves are mirrored, so that horizontal scrolling of the
		// headers drags the rows along while the rows keep their own vertical position.
		if (m_initialized && changeEvent.getSource() == m_scrollPane.getColumnHeader()) {
			JViewport colHeaderViewPort = (JViewport) changeEvent.getSource();
			JViewport rowsViewPort = m_scrollPane.getViewport();
			Point colHeaderViewPos = colHeaderViewPort.getViewPosition();
			Point rowsViewPos = rowsViewPort.getViewPosition();
			rowsViewPos.x = colHeaderViewPos.x;
			rowsViewPort.setViewPosition(rowsViewPos);
		}
	}

	/**
	 * Creates the column headers, the filter headers and the fillers, and adds
	 * them to the header parts and the scroll pane.
	 */
	protected void createHeader() {
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0;
		c.weightx = 0;
		c.ipady = 0;
		c.weighty = 1;

		ColumnHeader upperLeft = createUpperLeftColumnHeader();
		if (m_selectable) {

			// When columns are frozen, the upper-left header spans two rows so that it covers both
			// the header row and the filter row.
			if (m_noOfFrozenColumns[0] > 0) {
				c.gridheight = 2;
			}
			c.weightx = 1;
			addComponentToPanel(m_frozenColumnHeaderPart, upperLeft, c);
			c.gridheight = 1;
		}
		c.weightx = 0;
		c.weighty = 0;
		int lastSlidablePos = createColumnHeaders(c);

		adjustColumnHeaderToBiggestWidget();

		createEasyFilterHeaders(c);

		// The filler column goes one cell past the right-most slidable header. REMAINDER then
		// makes it absorb all the leftover width and height.
		lastSlidablePos++;
		c.gridx = lastSlidablePos;
		c.gridy = 0;
		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = GridBagConstraints.REMAINDER;

		JLabel label = new JLabel("") {
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, Framework.TEXTFIELD_HEIGHT);
			}
		};
		createNonColumnHeader(m_slidableColumnHeaderPart, label, headerFactory.createColumnHeader(), c);
		
		m_rightFixedColumn.renderColumnHeader();

		m_scrollPane.setCorner(m_framework.isInBidiMode() ?  "UPPER_RIGHT_CORNER":"UPPER_LEFT_CORNER", m_frozenColumnHeaderPart);

		addSlidableColumnHeaderPartToScrollPane();

		// Fillers at the bottom of each part

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		c.gridx = 0;
		// The bottom fillers go in the last layout row and take all of the vertical weight, which
		// keeps the cell rows packed at the top.
		c.gridy = MAX_ROWS - 1;
		c.weighty = 1;
		c.weightx = 0;
		c.ipady = 0;
		c.ipadx = 0;

		JPanel frozenFiller = new JPanel();
		addComponentToPanel(m_frozenPart, frozenFiller, c);

		JPanel slidableFiller = new JPanel();
		addComponentToPanel(m_slidablePart, slidableFiller, c);

		m_rightFixedColumn.createColumnBottomFiller(c);

		m_frozenColumnHeaderPart.setBorder(getDummyCellBorder4UI());
		m_slidableColumnHeaderPart.setBorder(getDummyCellBorder4UI());

		// The listener is registered last, after the header parts are in place. stateChanged also
		// ignores events until the grid is initialized.
		m_scrollPane.getColumnHeader().addChangeListener(this);
	}

	private void createNonColumnHeader(JPanel container, Component filterFillerComponent, ColumnHeader header,
			GridBagConstraints c) {
		c.gridheight = headerFactory.getCellHeightContraint();
		addComponentToPanel(container, header, c);
		c.gridy++;

		c.weightx = 1;
		c.gridheight = GridBagConstraints.REMAINDER;
		EasyFilterWidget filterFiller = headerFactory.createFilterWidget(filterFillerComponent);
		addComponentToPanel(container, filterFiller, c);
		filterFiller.setVisible(m_form.isFilterHeaderWanted());
	}

	protected int createColumnHeaders(GridBagConstraints c) {
		boolean slidableAdded = false;
		int lastSlidablePos = 0;

		if (m_framework.isMandatoryFieldIndicationOn()) {
			for (Iterator<Column> iter = m_sortedColumns.iterator(); iter.hasNext();) {
				Column column = iter.next();
				if (column != null && column.m_real) {
					String colName = column.m_colName;
					AbstractDatasource.DataColumn col = m_dataSource.getColumn(colName);
					if (col.isMandatory()) {
						hasMandatoryFields = Boolean.TRUE;
						break;
					}
				}
			}
		}

		for (Iterator<Column> iter = m_sortedColumns.iterator(); iter.hasNext();) {
			Column column = iter.next();
			if (column != null && column.m_real) {
				slidableAdded |= addColumnHeader(column, c);
				if (slidableAdded && c.gridx > lastSlidablePos) {
					lastSlidablePos = c.gridx;
				}
			}
		}
		if (slidableAdded) {
			m_scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		} else {
			m_scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}

		return lastSlidablePos;
	}

	protected boolean addColumnHeader(Column column, GridBagConstraints c) {
		boolean slidableAdded = false;
		c.gridx = column.m_order;

		ColumnHeader headerComponent = column.createColumnHeader();

		// A column with continuations spans its own cell plus one cell for each continuation that
		// is shown. For example, 2 continuations that are both visible and showing give a
		// gridwidth of 3.
		if (column.m_numContinuations > 0) {
			c.gridwidth = 1;
			int columnIndex = m_columns.indexOf(column);
			for (int i = 0; i < column.m_numContinuations; i++) {
				// Continuations are taken to sit directly after their column in m_columns, so the
				// continuation at position i is read at columnIndex + i + 1.
				Column col = m_columns.elementAt(columnIndex + i + 1);
				if (col.isVisible() && column.m_real && isDatasourceShowing(col)) {
					c.gridwidth++;
				}
			}
		}
		// Frozen headers are shifted one grid cell to the right because cell 0 of the frozen
		// header part holds the upper-left header. For example, with 2 frozen columns, orders 0
		// and 1 land in cells 1 and 2.
		if (c.gridx < m_noOfFrozenColumns[0]) {
			// Headers in the frozen part are placed one cell further to the right.
			c.gridx++;
			c.weightx = 1;
			addComponentToPanel(m_frozenColumnHeaderPart, headerComponent, c);
			c.weightx = 0;
		} else {
			addComponentToPanel(m_slidableColumnHeaderPart, headerComponent, c);
			slidableAdded = true;
		}
		// The constraints object is shared across calls, so gridwidth is reset here so that a wide
		// column does not widen the next header.
		c.gridwidth = 1;
		return slidableAdded;
	}

	private void createEasyFilterHeaders(GridBagConstraints c) {
		c.gridy++;

		EasyFilterWidget easyFilterComponent = null;
		EasyFilterWidget previousEasyFilterWidget = null;
		for (Iterator<Column> iter = m_sortedColumns.iterator(); iter.hasNext();) {
			Column column = iter.next();
			if (column != null && isDatasourceShowing(column)) {
				c.gridx = column.m_order;
				easyFilterComponent = column.createEasyFilterComponent();
				if (easyFilterComponent != null) {
					if (previousEasyFilterWidget != null) {
						easyFilterComponent.setPreviousEasyFilterWidget(previousEasyFilterWidget);
					}
					Component[] components = easyFilterComponent.getComponents();
					for (int i = 0; i < components.length; i++) {
						Component component = components[i];
						m_filterComponentSet.add(component, c.gridx, c.gridy, i);
					}

					// The same one-cell shift as for the column headers keeps each filter widget
					// under its own header in the frozen part.
					if (c.gridx < m_noOfFrozenColumns[0]) {
						c.gridx++;
						addComponentToPanel(m_frozenColumnHeaderPart, easyFilterComponent, c);
					} else {
						addComponentToPanel(m_slidableColumnHeaderPart, easyFilterComponent, c);
					}
				}
				previousEasyFilterWidget = easyFilterComponent;
			}
		}
	}

	/**
	 * Adds the given component to the designated panel, after registering it
	 * (or its sub-components) as datasource listeners.
	 * 
	 * @param a_panel
	 *            the panel to add the component to
	 * @param a_component
	 *            the component to add
	 * @param a_constraints
	 *            the <code>GridBagConstraints</code> for this panel
	 */
	protected void addComponentToPanel(JPanel a_panel, Component a_component, GridBagConstraints a_constraints) {
		addDataSourceListeners(a_component);
		a_panel.add(a_component, a_constraints);
	}

	/**
	 * A recursive method for adding Components to the DataSourceListeners
	 * vector.
	 * <p>
	 * If the <code>Component</code> is a
	 * <code>IDataSourceListener</code>, then it's added to the vector
	 * directly (once). Otherwise, if it is a <code>JComponent</code>, the
	 * process is called for all its sub-components.
	 * 
	 * @param component
	 *            a <code>Component</code> to register
	 */
	private void addDataSourceListeners(Component component) {
		// A listener is registered once and its children are not searched. Only components that
		// are not listeners are descended into.
		if (component instanceof IDataSourceListener) {
			if (m_currentDataSourceListeners.contains(component) == false) {
				m_currentDataSourceListeners.addElement((IDataSourceListener) component);
			}
		} else if (component instanceof JComponent) {
			int count = ((JComponent) component).getComponentCount();
			for (int i = 0; i < count; i++) {
				Component comp = ((JComponent) component).getComponent(i);
				addDataSourceListeners(comp);
			}
		}
	}

	protected ColumnHeader createRightColumnHeader() {
		ColumnHeader header = headerFactory.createColumnHeader();
		return header;
	}

	protected ColumnHeader createUpperLeftColumnHeader() {

		// The upper-left header is created once and then reused, so rebuilding the header does not
		// make another one.
		if (m_upperLeftColumnHeader != null) {
			return m_upperLeftColumnHeader;
		}
		m_upperLeftColumnHeader = headerFactory.createColumnHeader();
		m_upperLeftColumnHeader.createUpperLeftColumnHeader();
		return m_upperLeftColumnHeader;
	}

	/**
	 * This method adds the header fields named in the given xml into the
	 * column header. A field is only added if a header widget has been
	 * registered for its column.
	 * 
	 * @param ch
	 *            the columnheader to add the field into.
	 * @param fieldXML
	 *            the CMD xml produced stating the field name and size.
	 * @return remainingCMD xml once the field has been removed from it.
	 */
	private String addFieldsToColumnHeader(ColumnHeader ch, String fieldXML) {
		int fieldStart = 0;
		while (fieldStart != -1) {
			// The loop expects a "<field ...>name</field>" element at each start. The first pass
			// begins at 0, so the text must open with a field element. The loop stops when no
			// further "<field " follows what remains.
			int fieldStartEnd = fieldXML.indexOf(">", fieldStart);
			int fieldEnd = fieldXML.indexOf("</field>");
			String colName = fieldXML.substring(fieldStartEnd + 1, fieldEnd);
			XWidget headerWidget = getGridHeaderFieldWidget(colName);
			if (headerWidget != null) {
				ch.add(headerWidget);
				headerWidget.setBackground(ch.getBackground());
				headerWidget.setMaximumSize(new Dimension(headerWidget.getMaximumSize().width, headerWidget
						.getPreferredSize().height));
				headerWidget.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			}
			// 8 is the length of "</field>", so this cuts the text just past the closing tag of
			// the field that was just handled.
			fieldXML = fieldXML.substring(fieldEnd + 8);
			fieldStart = fieldXML.indexOf("<field ");
		}
		return fieldXML;
	}

	/**
	 * Lays out the cell parts, the right fixed column and the column header
	 * parts of the grid, and applies right-to-left orientation in bidi mode.
	 */
	public void layoutGrid() {

		m_frozenPart.doLayout();
		m_slidablePart.doLayout();
		m_slidablePart.revalidate();
		m_rightFixedColumn.doLayout();

		// The cells are laid out first so that the column headers can be synchronized with the
		// column widths before the headers are laid out.
		syncColumnHeaderWithColumns();

		m_frozenColumnHeaderPart.doLayout();
		m_slidableColumnHeaderPart.doLayout();
		m_slidableColumnHeaderPart.revalidate();
		m_rightFixedColumn.doLayout();

		// In bidi mode, right-to-left orientation is applied after layout to the whole grid, and
		// the header corner is placed in the upper-right in createHeader to match.
		if (m_framework.isInBidiMode()) {
			applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
	}

	/**
	 * Freezes the given <code>Column</code> and rebuilds the grid. Columns
	 * that are not real are ignored.
	 * 
	 * @param a_column
	 *            the clicked <code>Column</code>
	 * @see #defrostColumn(Column)
	 */
	void freezeColumn(Column a_column) {
		if (a_column.m_real == false) {
			return;
		}
		if (m_form.isPersonalizationDialogByBackend()) {
			freezeColumnsTheMSExcelWay(a_column);
		} else {
			freezeColumnsTheInforWay(a_column);
		}
	}

	private void freezeColumnsTheMSExcelWay(Column a_column) {
		// Everything from order 0 up to and including the clicked column becomes frozen. For
		// example, a column at order 3 with 2 continuations gives 4 + 2 = 6 frozen columns. The
		// count can only grow here; a smaller target does nothing.
		int newNoOfFrozenColumns = a_column.m_order + 1;
		if (m_noOfFrozenColumns[0] < newNoOfFrozenColumns) {
			m_customizationDirty = true;
			for (int i = 0; i < a_column.m_numContinuations; i++) {
				newNoOfFrozenColumns++;
			}
			m_noOfFrozenColumns[0] = newNoOfFrozenColumns;
			rebuildGrid();
		}
	}

	private void freezeColumnsTheInforWay(Column a_column) {
		m_customizationDirty = true;

		int currentNoOfFrozenColumns = m_noOfFrozenColumns[0];
		int newNoOfFrozenColumns = currentNoOfFrozenColumns + 1;

		// First, we change the orders in the Column objects

		moveColumn(a_column, currentNoOfFrozenColumns);

		int columnIndex = m_columns.indexOf(a_column);
		for (int i = 0; i < a_column.m_numContinuations; i++) {
			Column col = m_columns.elementAt(columnIndex + i + 1);
			moveColumn(col, newNoOfFrozenColumns);
			newNoOfFrozenColumns++;
		}

		// Now we store the new number of frozen columns
		m_noOfFrozenColumns[0] = newNoOfFrozenColumns;

		rebuildGrid();
	}

	/**
	 * Unfreezes the given <code>Column</code> and rebuilds the grid. Columns
	 * that are not real are ignored.
	 * 
	 * @param a_column
	 *            the clicked <code>Column</code>
	 */
	void defrostColumn(Column a_column) {
		if (a_column.m_real == false) {
			return;
		}
		if (m_form.isPersonalizationDialogByBackend()) {
			defrostColumnsTheMSExcelWay(a_column);
		} else {
			defrostColumnsTheInforWay(a_column);
		}
	}

	private void defrostColumnsTheMSExcelWay(Column a_column) {
		
		// Unfreezing leaves frozen only the columns to the left of the clicked one. For example,
		// order 3 leaves 3 frozen columns. This applies only when the current count is at least
		// that number.
		int newNoOfFrozenColumns = a_column.m_order;
		
		if (m_noOfFrozenColumns[0] >= newNoOfFrozenColumns) {
			m_customizationDirty = true;

			m_noOfFrozenColumns[0] = newNoOfFrozenColumns;
			rebuildGrid();
		}
	}

	private void defrostColumnsTheInforWay(Column a_column) {
		m_customizationDirty = true;

		int currentNoOfFrozenColumns = m_noOfFrozenColumns[0];
		int newNoOfFrozenColumns = currentNoOfFrozenColumns - 1;
		Column originalColumn;
		int index;

		// First, we change the orders in the Column objects
		int index1 = m_columns.indexOf(a_column);
		// The original list is indexed by the column's position in m_columns, so both vectors must
		// stay in the same element order.
		Column originalColumn1 = m_originalColumns.elementAt(index1);
		// Don't move the column past the end of the columns
		if (originalColumn1.m_order + newNoOfFrozenColumns < m_columns.size()) {
			moveColumn(a_column, originalColumn1.m_order + newNoOfFrozenColumns);
		} else {
			moveColumn(a_column, newNoOfFrozenColumns + 1);
		}

		int columnIndex = m_columns.indexOf(a_column);
		// Continuations are handled from last to first, and each one lowers the frozen count by
		// one.
		for (int i = a_column.m_numContinuations - 1; i >= 0; i--) {
			Column col = m_columns.elementAt(columnIndex + i + 1);
			index = m_columns.indexOf(a_column);
			originalColumn = m_originalColumns.elementAt(index);
			moveColumn(col, originalColumn.m_order + newNoOfFrozenColumns);
			newNoOfFrozenColumns--;
		}

		m_noOfFrozenColumns[0] = newNoOfFrozenColumns;
		rebuildGrid();
	}

	/**
	 * This method adjusts the order property of a column with respect to its
	 * peers so that, in effect, it moves over to the new order position.
	 * 
	 * @param a_column
	 *            the <code>Column</code> to be moved
	 * @param a_newOrderPosition
	 *            the order to move it to
	 */
	private void moveColumn(Column a_column, int a_newOrderPosition) {
		if (a_column.m_order == a_newOrderPosition)
			return;

		// If we're moving it to the left, all columns in between need to have
		// their col order incremented, otherwise decremented.
		int move = a_column.m_order < a_newOrderPosition ? -1 : 1;
		Enumeration<Column> columns = m_columns.elements();
		while (columns.hasMoreElements()) {
			Column col = columns.nextElement();
			// The moved column itself matches neither range, because both bounds exclude its own
			// order. It is given its new order only after the loop, so the range tests keep
			// comparing against its old order throughout.
			if ((a_newOrderPosition <= col.m_order && col.m_order < a_column.m_order)
					|| (a_column.m_order < col.m_order && col.m_order <= a_newOrderPosition)) {
				col.m_order += move;
			}
		}
		a_column.m_order = a_newOrderPosition;
		// Any real move marks the order as customized. The same-position early return above is
		// what stops a no-op call from setting this flag.
		m_columnOrderCustomized = true;
	}

	/**
	 * Returns the cursor for <i>column</i> selection.
	 * 
	 * @return a <code>Cursor</code> for column selection
	 */
	public Cursor getColumnSelectionCursor() {
		return getVerticalArrowCursor();
	}

	/**
	 * Returns the cursor for <i>row</i> selection.
	 * 
	 * @return a <code>Cursor</code> for row selection
	 */
	public Cursor getRowSelectionCursor() {
		return getHorizontalArrowCursor();
	}

	/**
	 * Creates a <code>Cursor</code> with the image of a vertical arrow and
	 * offset.
	 * 
	 * @return an image <code>Cursor</code> representing a selected column
	 * @throws IndexOutOfBoundsException
	 *             an image points off an edge
	 * @throws HeadlessException
	 */
	protected static Cursor getVerticalArrowCursor() throws IndexOutOfBoundsException, HeadlessException {
		if (s_columnCursor == null) {
			Toolkit tk = Toolkit.getDefaultToolkit();
			Image pointer = ResourceFactory.makeIcon("webtop/client/icons/selectcolumn_pointer.png").getImage();
			s_columnCursor = tk.createCustomCursor(pointer, new Point(6, 6), "columnSelect");
		}

		return s_columnCursor;
	}

	/**
	 * Creates a <code>Cursor</code> with the image of a horizontal arrow and
	 * offset.
	 * 
	 * @return an image <code>Cursor</code> representing a selected row
	 * @throws IndexOutOfBoundsException
	 *             an image points off an edge
	 * @throws HeadlessException
	 */
	protected static Cursor getHorizontalArrowCursor() throws IndexOutOfBoundsException, HeadlessException {
		if (s_rowCursor == null) {
			Toolkit tk = Toolkit.getDefaultToolkit();
			Image pointer = ResourceFactory.makeIcon("webtop/client/icons/selectrow_pointer.png").getImage();
			s_rowCursor = tk.createCustomCursor(pointer, new Point(12, 6), "rowSelect");
		}

		return s_rowCursor;
	}

	/**
	 * Saves the customizations through the customization provider when there
	 * are unsaved changes.
	 */
	public void saveCustomizations(boolean a_onClose) {
		// Nothing is saved without a provider or without unsaved changes, but the dirty flag is
		// cleared in every case.
		if ((m_customizationProvider != null) && m_customizationDirty == true)
			m_customizationProvider.saveCustomizations(m_originalColumns, m_columns, m_sortedColumns,
					m_noOfFrozenColumns[0], a_onClose);
		m_customizationDirty = false;
	}
	
	/**
	 * Restores the grid to its original settings.
	 */
	public void resetCustomizations() {
		boolean warningNeeded = false;

		if (m_customizationProvider != null)
			m_customizationProvider.getHiddenFields(false);

		// carry around the forever hidden info
		int size = m_columns.size();
		for (int i = 0; i < size; i++) {
			Column column = m_columns.elementAt(i);
			if (i < m_originalColumns.size()) {
				Column originalColumn = m_originalColumns.elementAt(i);
				originalColumn.m_foreverHidden = column.m_foreverHidden;
				originalColumn.m_fhCustomizationCheckDone = column.m_fhCustomizationCheckDone;
			}
		}

		// remove all and reset
		m_columns.removeAllElements();

		if (m_customizationProvider != null) {
			
			m_customizationProvider.removeAllCustomizations(m_originalColumns);
			
			// In version 2, the originals and hidden-column counts are discarded and rebuilt by
			// getHiddenFields(true). The loop below then expects m_columns to be filled again at
			// the same indexes.
			if (m_customizationProvider.getVersion() == 2) {
				m_originalColumns.removeAllElements();
				m_initialHiddenColumns = 0;
				m_lastRealColumn = -1;
				m_customizationProvider.getHiddenFields(true);

				size = m_originalColumns.size();
				for (int i = 0; i < size; i++) {
					Column column = m_originalColumns.elementAt(i);
					if (column.isInitialHidden() == false) {
						column.m_cufiVisible = true;
						column = m_columns.elementAt(i);
						column.setCufiVisible(true);
						// A column that becomes visible with no field in row 0 has that field
						// fetched and flagged, and the restart warning is shown afterwards.
						if(m_dataSource.getField(0, column.m_colName)==null) {
							AbstractDatasource.Field field=m_dataSource.retrieveField(0, column.m_colName);
							field.setState(3);
							warningNeeded = true;
						}
					}
				}
			}
		}
		// In version 1, or without a provider, m_columns is rebuilt from fresh clones of the
		// originals, each with an empty widget list; version 1 always shows a restart warning.
		if (m_customizationProvider == null || m_customizationProvider.getVersion() == 1) {
			warningNeeded = m_customizationProvider != null;
			size = m_originalColumns.size();
			for (int i = 0; i < size; i++) {
				Column originalColumn = m_originalColumns.elementAt(i).cloneColumn();
				originalColumn.m_columnWidgets = new ArrayableVector<>();
				m_columns.insertElementAt(originalColumn, i);
			}
		}

		// A reset always ends with no frozen columns and nothing unsaved, before the grid is
		// rebuilt.
		m_noOfFrozenColumns[0] = 0;

		m_customizationDirty = false;
		rebuildGrid();
		if (warningNeeded) {
			ModalDialog.showMessage(m_framework, m_framework.getResource("WT_GRID.LDRestartRequired.desc"), m_framework
					.getResource("WT_GRID.LDRestartRequired.title"), "warning.png", null);
		}
	}

	/**
	 * Return true if user has rearranged the columns, false if everything is in
	 * its original order.
	 */
	public boolean isColumnOrderCustomized() {
		// In version 1, the flag alone is not enough: orders are compared with the originals, so
		// moves that restore the original layout count as not customized.
		if (m_customizationProvider.getVersion() == 1) {
			if (m_columnOrderCustomized) {
				int size = m_originalColumns.size();
				for (int i = 0; i < size; i++) {
					Column originalColumn = m_originalColumns.elementAt(i);
					Column column = m_columns.elementAt(i);
					// Only columns that are not forever hidden are compared.
					if (column.isForeverHidden() == false && column.m_order != originalColumn.m_order) {
						return true;
					}
				}
			}
			return false;
		} else {
			return m_columnOrderCustomized;
		}
	}
	
	public void setColumnOrderCustomized(boolean columnOrderCustomized) {
		m_columnOrderCustomized = columnOrderCustomized;
	}

	
	/**
	 * Checks if any columns have been customized.
	 * @return true if the columns have been customized, false otherwise
	 */
	public boolean isColumnCustomized() {
		int size = m_originalColumns.size();

		for (int i = 0; i < size; i++) {
			Column originalColumn = m_originalColumns.elementAt(i);
			Column column = m_columns.elementAt(i);

			// Compares by position, so m_columns must hold at least as many entries as
			// m_originalColumns, in the same order. If m_columns is shorter, elementAt throws.
			if (column.m_order != originalColumn.m_order) {
				return true;
			}

			if (column.m_size != originalColumn.m_size) {
				return true;
			}
			// Customized when visibility differs from the starting state: a column that did not
			// start hidden but is not visible now, or one that started hidden and is visible now.
			if (((!column.isInitialHidden()) && (!column.isCufiVisible())) || ((column.isInitialHidden()) && (column.isCufiVisible()))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @return whether the columns are customized or frozen columns are set
	 */
	public boolean isCustomized() {
		// A frozen-column count other than zero counts as a customization even when no column was
		// changed.
		return isColumnCustomized() || m_noOfFrozenColumns[0] != 0;
	}	
	
	/**
	 * Returns whether the filter header is shown for this grid.
	 * @return whether the filter header is shown for this grid.
	 */
	public boolean isFilterHeaderShown() {
		return m_form.isFilterHeaderWanted();
	}

	/**
	 * Returns true if the constructor for Grid wants to support column sizing and resizing.
	 * The default behavior returns true, and if you want to not support it, return false from
	 * your implementation.
	 * @return whether the grid has column sizing support.
	 */
	protected boolean hasColumnSizingSupport() {
		return true;
	}	
	
	private void onSelectAll() {
		Vector rows2select = new Vector();
		// Throws if m_selectedRows is still null, because only onChangeRowSelection creates it on
		// demand.
		m_previousSelectedRows = new Vector(m_selectedRows);
		Vector rows2deselect = new Vector();
		int size = m_rowHeaders.getSize();

		for (int i = 0; i < size; i++) {
			Integer row = new Integer(i);

			// Rows that are already selected or are disabled are skipped, so only newly selected
			// rows go to the listener and m_selectedRows gets no duplicates. The listener receives
			// an empty deselect list.
			if (!m_selectedRows.contains(row) && m_dataSource.isRowEnabled(i)) {
				m_selectedRows.addElement(row);
				rows2select.addElement(row);
			}
		}

		m_gridListener.changeRowSelection(rows2select, rows2deselect, false, false);
	}

	private void selectAllVisible(boolean bool) {
		Vector rows2select = new Vector();
		Vector rows2deselect = new Vector();

		// Throws if m_selectedRows is still null, because only onChangeRowSelection creates it on
		// demand.
		m_previousSelectedRows = new Vector(m_selectedRows);

		if (bool == true) {
			int size = m_rowHeaders.getSize();

			for (int i = 0; i < size; i++) {
				Integer row = new Integer(i);

				if ((!m_selectedRows.contains(row)) && m_dataSource.isRowEnabled(i)) {
					rows2select.addElement(row);
					m_selectedRows.addElement(row);
				}
			}

			// The fourth argument is true here and false in onSelectAll; that is the only
			// difference between the two select paths.
			m_gridListener.changeRowSelection(rows2select, rows2deselect, false, true);
		}
		else {
			int size = m_rowHeaders.getSize();

			for (int i = 0; i < size; i++) {
				Integer row = new Integer(i);

				// Only enabled rows are reported as deselected, yet the whole selection is dropped
				// below, so a selected disabled row leaves m_selectedRows without being reported.
				if (m_dataSource.isRowEnabled(i)) {
					rows2deselect.addElement(row);
				}
			}

			m_selectedRows = new Vector();
			m_gridListener.changeRowSelection(rows2select, rows2deselect, false, false);
		}
	}

	void onChangeRowSelection(boolean a_select, int a_row, int a_modifier) {
		if (!m_selectable) {
			return;
		}

		boolean ctrlSelected = false;
		boolean shiftSelected = false;

		if ((a_modifier & MouseEvent.CTRL_MASK) == MouseEvent.CTRL_MASK) {
			ctrlSelected = true;
		}

		if ((a_modifier & MouseEvent.SHIFT_MASK) == MouseEvent.SHIFT_MASK) {
			shiftSelected = true;
		}

		// The selection vector is created on demand, so the first click works before any selection
		// exists.
		if (m_selectedRows == null) {
			m_selectedRows = new Vector();
		}

		m_previousSelectedRows = new Vector(m_selectedRows);

		Vector rows2deselect = new Vector();

		// In this mode m_selectedRows is not updated here; the listener gets only the clicked row
		// and the modifier flags. getSelectedRows reads the row headers in this mode.
		if (m_ncrsMode) {
			if (!a_select && !ctrlSelected) {
				// a plain click on an unselected row selects it; shift-click does nothing
				if (!shiftSelected) {
					Vector selectedRows = new Vector();
					selectedRows.addElement(new Integer(a_row));
					m_gridListener.changeRowSelection(selectedRows, rows2deselect, shiftSelected, ctrlSelected);
				}
			}
			else {
				Vector selectedRows = new Vector();
				selectedRows.addElement(new Integer(a_row));
				m_gridListener.changeRowSelection(selectedRows, rows2deselect, shiftSelected, ctrlSelected);
			}
		}
		else {
			if (a_select) {
				// A shift-click extends the range from the current lowest or highest selected row
				// up to the clicked row. For example, with rows 5 to 7 selected, a shift-click on
				// row 2 adds rows 2, 3 and 4, and a shift-click on row 9 adds rows 8 and 9. A
				// click inside the range adds only the clicked row, which may duplicate an
				// existing entry.
				if (shiftSelected && (m_selectedRows.size() > 0)) {
					int firstSelected = getFirstSelectedRow();
					int lastSelected = getLastSelectedRow();

					if (a_row < firstSelected) {
						for (int i = a_row; i < firstSelected; ++i) {
							m_selectedRows.addElement(new Integer(i));
						}
					}
					else {
						if (a_row > lastSelected) {
							for (int i = lastSelected + 1; i <= a_row; ++i) {
								m_selectedRows.addElement(new Integer(i));
							}
						}
						else {
							m_selectedRows.addElement(new Integer(a_row));
						}
					}
				}
				else {
					if (ctrlSelected) {
						m_selectedRows.addElement(new Integer(a_row));
					}
					else {
						// The old vector is handed over as the deselect list and a new one
						// replaces it, so the two lists never share an instance.
						rows2deselect = m_selectedRows;
						m_selectedRows = new Vector();
						m_selectedRows.addElement(new Integer(a_row));
					}
				}
			}
			else {
				// A plain click on a selected row reduces the selection to that row alone. With
				// shift or ctrl held, the row is removed instead.
				if (!shiftSelected && !ctrlSelected) {
					rows2deselect = new Vector(m_selectedRows);
					rows2deselect.removeAll(Collections.singleton(new Integer(a_row)));
					m_selectedRows.clear();
					m_selectedRows.addElement(new Integer(a_row));
				}
				else {
					rows2deselect.addElement(new Integer(a_row));
					// Removal uses equals on Integer, so only the first matching entry is removed.
					m_selectedRows.removeElement(new Integer(a_row));
				}
			}

			m_gridListener.changeRowSelection(m_selectedRows, rows2deselect, shiftSelected, ctrlSelected);
		}
	}

	public AbstractFormWidget getForm() {
		return m_form;
	}

	public String getTabNumber() {
		String formGroup = "1";
		Component parent = getParent();

		// Walks up to the nearest enclosing XContainer. If there is none, or its id is null or
		// "-1", the default is "1".
		while (parent != null && !(parent instanceof XContainer)) {
			parent = parent.getParent();
		}

		if (parent != null) {
			formGroup = ((XContainer)parent).getContainerId();
			if (formGroup == null || formGroup.equals("-1"))
				formGroup = "1";
		}

		return formGroup;
	}

	/**
	 * @return Vector of Integer, the row indexes
	 */
	public Vector<Integer> getSelectedRows() {
		if (m_ncrsMode) {
			Vector<Integer> result = new Vector<>();

			// Scans from the last row down, so indexes are returned in descending order; null
			// headers are skipped. In the other mode the live m_selectedRows vector is returned
			// and not a copy.
			for (int i = m_rowHeaders.getSize() - 1; i >= 0; --i) {
				RowHeader rowHeader = m_rowHeaders.getElementAt(i);

				if (rowHeader != null) {
					if (rowHeader.isSelected()) {
						result.addElement(new Integer(i));
					}
				}
			}

			return result;
		}

		return m_selectedRows;
	}

	private int getFirstSelectedRow() {
		// Throws on an empty selection; the caller checks size() > 0 first.
		int firstRow = m_selectedRows.get(0).intValue();
		Integer row = null;

		for (Iterator i = m_selectedRows.iterator(); i.hasNext();) {
			row = (Integer)i.next();

			if (row.intValue() < firstRow) {
				firstRow = row.intValue();
			}
		}

		return firstRow;
	}


	private int getLastSelectedRow() {
		// Throws on an empty selection; the caller checks size() > 0 first.
		int lastRow = m_selectedRows.get(0).intValue();
		Integer row = null;

		for (Iterator i = m_selectedRows.iterator(); i.hasNext();) {
			row = (Integer)i.next();

			if (row.intValue() > lastRow) {
				lastRow = row.intValue();
			}
		}

		return lastRow;
	}
	
    public int getLastEnabledRow() {
        return -1;
    }

	public String getColumnName(int a_index) {
		return m_columns.elementAt(a_index).m_name;
	}

	public void setColumnName(int a_index, String a_name) {
		m_columns.elementAt(a_index).m_name = a_name;
	}

	public int getColumnSize(int a_index) {
		return m_columns.elementAt(a_index).m_size;
	}

	public Vector<Column> getColumns() {
		return m_columns;
	}
	
	/**
	 * Returns the number of visible columns.
	 * @return int
	 */
	private int getVisibleColumnsCount() {
		int count = 0;
		for (Iterator it = m_columns.iterator(); it.hasNext(); ) {
			Column column = (Column) it.next();

			if (column.isVisible())
			{
				count++;
			}
		}
		return count;
	}	
	
	/**
	 * Checks if the grid has any visible columns.
	 * @return true if the grid has visible columns, false otherwise
	 */
	private boolean hasVisibleColumns() {
		for (Iterator it = m_columns.iterator(); it.hasNext(); ) {
			Column column = (Column) it.next();

			if (column.isVisible())
			{
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * Checks to see if the grid has a visible column with at least one continuation field
	 * @return true if such a column exists, false otherwise
	 */
	private boolean hasVisibleColumnWithContinuations() {
		for (int i = 0; i < m_columns.size(); i++) {
			Column column = m_columns.elementAt(i);

			if (column.m_numContinuations > 0 && column.isVisible()) {
				return true;
			}
		}

		return false;
	}


	public ArrayableVector<Integer> getColumnsInCurrentOrder() {
		ArrayableVector<Integer> orderedColumns = new ArrayableVector<>();
		int size = m_columns.size();

		for (int i = 0; i < size; i++) {
			Column column = m_columns.elementAt(i);

			if (column.isVisible()) {
				// Puts each visible column at the slot given by its m_order, so the list index is
				// the display position and the value is the column's index in m_columns. Slots
				// that no visible column claims stay null, and callers must skip them.
				orderedColumns.setElementAt(new Integer(i), column.m_order);
			}
		}

		return orderedColumns;
	}

	/*
	 *  (non-Javadoc)
	 * @see java.awt.datatransfer.ClipboardOwner#lostOwnership(java.awt.datatransfer.Clipboard, java.awt.datatransfer.Transferable)
	 */
	public void lostOwnership(Clipboard arg0, Transferable arg1) {
	}
	
	public void copySelectedRowsToClipBoard() {
		StringBuffer result = new StringBuffer();

		ArrayableVector<Integer> orderedColumns = getColumnsInCurrentOrder();
		int orderedColSize = orderedColumns.getSize();

		// Rows come from the data source's selection, not from m_selectedRows. Each row is written
		// as its cells in display order, each cell followed by a tab, with a newline after each
		// row. Null slots for hidden columns are skipped.
		Vector<Integer> selectedRows = m_dataSource.getSelectedRows();
		int size = selectedRows.size();

		for (int i = 0; i < size; i++) {
			int rownumber = selectedRows.elementAt(i).intValue();

			AbstractDatasource.FieldRow fields = m_dataSource.getFieldRow(rownumber);
			for (int j = 0; j < orderedColSize; j++) {
				Integer index = orderedColumns.getElementAt(j);

				if (index != null) {
					int columnIndex = index.intValue();
					Column column = m_columns.elementAt(columnIndex);

					AbstractDatasource.Field field = fields.getField(column.m_colName);
					String fang = field.getValueForCopy();

					result.append(fang);
					result.append("\t"); //$NON-NLS-1$
				}
			}
			result.append("\n"); //$NON-NLS-1$
		}

		String resultString = result.toString();

		// The clipboard is left untouched when no rows are selected.
		if (resultString.length() > 0) {
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection stringSelection = new StringSelection(resultString);
			clipboard.setContents(stringSelection, this);
		}
	}
	
	
	/**
	 * Grabs current column widths and transforms it into a dictionary of column
	 * name, column width pairs.
	 * @return a Hashtable of String, String column name, column width pairs
	 */
	public Hashtable<String, String> getColumnWidths() {

		Hashtable<String, String> sizes = new Hashtable<>();

		ArrayableVector<Integer> orderedColumns = getColumnsInCurrentOrder();

		int size = orderedColumns.getSize();
		for (int j = 0; j < size; j++) {
			Integer index = orderedColumns.getElementAt(j);

			if (index != null) {
				int columnIndex = index.intValue();
				Column column = m_columns.elementAt(columnIndex);
				if (column != null) {
					// Stores the width scaled by 0.75 and rounded half up, so a width of 100 is
					// saved as "75" and a width of 101 as "76" (75.75 + 0.5 truncates to 76). The
					// value is kept as a decimal string.
					sizes.put(column.m_colName, new Integer((int) (column.getWidth() * 0.75 + 0.5)).toString());
				}
			}
		}
		return sizes;
	}	
	
	/**
	 * Opens the column personalization, either through the backend or with the local dialog.
	 */
	public void customizeColumns() {
		// When the backend handles personalization, the current customizations are saved first so
		// the backend sees them. Otherwise the dialog is queued on the response-handling thread
		// and is not shown directly from here.
		if (m_form.isPersonalizationDialogByBackend()) {
			saveCustomizations(false);
			m_dataSource.personalize();
		}
		else {
			Runnable r = new Runnable() {
				public void run() {
					CustomizeColumnsDialog dlg = new CustomizeColumnsDialog();
					dlg.showModal();
				}
			};
			m_framework.getCommLib().getResponseHandleThread().addRunnable(r);
		}
	}

	public void customize(ICustomizeHandler a_handler) {
		// Replaces all of the grid's children with a single label; the grid content is not
		// restored here.
		m_customize = true;
		removeAll();
		add(new JLabel(m_framework.getResource("CUSTOMIZE.nogrid")));
	}

	public Column getColumn(String a_colName) {
		int colsize = m_columns.size();

		for (int i = 0; i < colsize; i++) {
			Column col = m_columns.elementAt(i);

			// Throws when a_colName is null. Returns the first column whose name matches, or null
			// if none does.
			if (a_colName.equals(col.m_colName)) {
				return col;
			}
		}

		return null;
	}
	
	/**
	 * Internal frame for allowing user to make grid column visual changes.
	 */
	public class CustomizeColumnsDialog extends InternalFrame {

		DefaultListModel m_hiddenColumnsModel = new DefaultListModel();
		DefaultListModel m_columnOrderingModel = new DefaultListModel();
		ChangeColumnWidthPanel m_columnWidthsPanel = null;
		JList m_hiddenColumns;
		JList m_columnOrdering;
		private int m_customizedFrozenColumnCount;

		/**
		 * Constructor for CustomizeColumnsDialog.
		 */
		public CustomizeColumnsDialog() {
			super(XGrid.this.m_framework);

			// This value is only provisional; populate() recalculates it from the columns.
			m_customizedFrozenColumnCount = XGrid.this.getNoOfFrozenColumns();

			setResizable(false);

			final JTabbedPane tab = new JTabbedPane();
			if (Webtop.inGuiTestMode()) {
				setName("dialog_personalize_columns");
			}
			//create panel 1:
			JPanel columnsArrangePanel = new JPanel();
			columnsArrangePanel.setLayout(new FixedBoxLayout(columnsArrangePanel, 2));

			JPanel hiddenPart = new JPanel();
			hiddenPart.setLayout(new FixedBoxLayout(hiddenPart, 3));
			JLabel hiddenLabel = new JLabel(XGrid.this.m_framework.getResource("CUSTOMIZE.hidden"));
			hiddenLabel.setAlignmentX(LEFT_ALIGNMENT);
			m_hiddenColumns = new JList(m_hiddenColumnsModel);
			m_hiddenColumns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JScrollPane hiddenColumnsScrollPane = new JScrollPane(m_hiddenColumns);
			hiddenColumnsScrollPane.setPreferredSize(new Dimension(200, 250));
			hiddenColumnsScrollPane.setAlignmentX(LEFT_ALIGNMENT);
			m_hiddenColumns.setVisibleRowCount(10);
			m_hiddenColumns.addKeyListener(new KeyAdapter() {
				/**
				 * @see java.awt.event.KeyListener#keyPressed(KeyEvent)
				 */
				public void keyPressed(KeyEvent e) {
					// Enter with no modifier keys moves the selected hidden column to the visible
					// list.
					if (!e.isAltDown() && !e.isControlDown() && !e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_ENTER) {
						showSelectedColumn();
						e.consume();
					}
				}
			});

			hiddenPart.add(hiddenLabel);
			hiddenPart.add(hiddenColumnsScrollPane);

			JPanel hideShowButtons = new JPanel();
			hideShowButtons.setLayout(new FixedBoxLayout(hideShowButtons, 3));
			boolean bidi = XGrid.this.m_framework.isInBidiMode();

			ImageIcon lefticon = ResourceFactory.makeIcon("webtop/client/icons/leftbutton.gif");
			ImageIcon lefticon_mo = ResourceFactory.makeIcon("webtop/client/icons/leftbutton_mo.gif");
			ImageIcon righticon = ResourceFactory.makeIcon("webtop/client/icons/rightbutton.gif");
			ImageIcon righticon_mo = ResourceFactory.makeIcon("webtop/client/icons/rightbutton_mo.gif");

			// In bidi mode the left and right icons are swapped so the arrows keep pointing toward
			// the target list.
			ImageButton hideButton = new ImageButton(getFramework(), bidi ? righticon : lefticon);
			hideButton.setRolloverIcon(bidi ? righticon_mo : lefticon_mo);
			hideButton.addActionListener(new ActionListener() {
				/**
				 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
				 */
				public void actionPerformed(ActionEvent e) {
					hideSelectedColumn();
				}
			});
			ImageButton showButton = new ImageButton(getFramework(), bidi ? lefticon : righticon); 
			showButton.setRolloverIcon(bidi ? lefticon_mo : righticon_mo);
			showButton.addActionListener(new ActionListener() {
				/**
				 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
				 */
				public void actionPerformed(ActionEvent e) {
					showSelectedColumn();
				}
			});
			hideShowButtons.add(hideButton);
			hideShowButtons.add(showButton);

			JPanel visiblePart = new JPanel();
			visiblePart.setLayout(new FixedBoxLayout(visiblePart, 3));
			JLabel visibleLabel = new JLabel(XGrid.this.m_framework.getResource("CUSTOMIZE.visible"));
			visibleLabel.setAlignmentX(LEFT_ALIGNMENT);
			m_columnOrdering = new JList(m_columnOrderingModel);
			m_columnOrdering.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JScrollPane columnOrderingScrollPane = new JScrollPane(m_columnOrdering);
			columnOrderingScrollPane.setPreferredSize(new Dimension(200, 250));
			columnOrderingScrollPane.setAlignmentX(LEFT_ALIGNMENT);
			m_columnOrdering.setVisibleRowCount(10);
			m_columnOrdering.addKeyListener(new KeyAdapter() {
				/**
				 * @see java.awt.event.KeyListener#keyPressed(KeyEvent)
				 */
				public void keyPressed(KeyEvent e) {
					// Enter with no modifier keys moves the selected visible column to the hidden
					// list.
					if (!e.isAltDown() && !e.isControlDown() && !e.isShiftDown()) {
						if (e.getKeyCode() == KeyEvent.VK_ENTER) {
							hideSelectedColumn();
							e.consume();
						}
					}
				}
			});
			visiblePart.add(visibleLabel);
			visiblePart.add(columnOrderingScrollPane);

			JPanel upDownButtons = new JPanel();
			upDownButtons.setLayout(new FixedBoxLayout(upDownButtons, 3));

			ImageButton upButton = new ImageButton(getFramework(), ResourceFactory.makeIcon("webtop/client/icons/upbutton.gif"));
			upButton.setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/upbutton_mo.gif"));
			upButton.addActionListener(new ActionListener() {
				/**
				 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
				 */
				public void actionPerformed(ActionEvent e) {
					moveSelectedColumnUp();
				}
			});
			ImageButton downButton = new ImageButton(getFramework(), ResourceFactory.makeIcon("webtop/client/icons/downbutton.gif"));
			downButton.setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/downbutton_mo.gif"));
			downButton.addActionListener(new ActionListener() {
				/**
				 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
				 */
				public void actionPerformed(ActionEvent e) {
					moveSelectedColumnDown();
				}
			});
			upDownButtons.add(upButton);
			upDownButtons.add(downButton);

			columnsArrangePanel.add(hiddenPart);
			columnsArrangePanel.add(Box.createRigidArea(new Dimension(10, 10)));
			columnsArrangePanel.add(hideShowButtons);
			columnsArrangePanel.add(Box.createRigidArea(new Dimension(10, 10)));
			columnsArrangePanel.add(visiblePart);
			columnsArrangePanel.add(Box.createRigidArea(new Dimension(10, 10)));
			columnsArrangePanel.add(upDownButtons);
			columnsArrangePanel.add(Box.createRigidArea(new Dimension(10, 10)));

			tab.addTab(XGrid.this.m_framework.getResource("WT_GRID.LDArrangeColumns"), columnsArrangePanel);


			JPanel content = new JPanel();
			content.add(tab);
			setContent(content);

			addOKButton();
			addCancelButton();
			setTitle(XGrid.this.m_framework.getResource("WT_GRID.popupchange")); 

			if (Webtop.inGuiTestMode()) {
				if (m_hiddenColumns != null) {
					m_hiddenColumns.setName("dialog_list_hidden");
				}
			
				if (m_columnOrdering != null) {
					m_columnOrdering.setName("dialog_list_show");
				}
				
				if (hideButton != null) {
					hideButton.setName("button.hide");
				}
				
				if (showButton != null) {
					showButton.setName("button.show");
				}
				
				if (downButton != null) {
					downButton.setName("button.down");
				}
				
				if (upButton != null) {
					upButton.setName("button.up");
				}
			}
			
			populate();
		}

		
		/**
		 * Add a Reset button to the dialog.
		 * @see InternalFrame#addOtherButtons(JPanel)
		 */
		protected void addOtherButtons(JPanel buttonPanel) {
			JButton resetButton = new JButton(XGrid.this.m_framework.getResource("WT_GRID.LDReset"));
			resetButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The cancel and reset run queued on the response-handling thread, in this
					// order, so the dialog is closed before the grid resets its customizations.
					Runnable r = new Runnable() {
						public void run() { 
							doCancel();
				            XGrid.this.resetCustomizations();
						}
					};
					XGrid.this.m_framework.getCommLib().getResponseHandleThread().addRunnable(r);										
				}
			});
			if (Webtop.inGuiTestMode() && (resetButton != null)) {
				resetButton.setName("button.reset");
			}
			buttonPanel.add(resetButton);
		}
		
		/**
		 * Fills the dialog's hidden and ordering lists from the grid's columns.
		 */
		private void populate() {
			XGrid.this.m_customizationProvider.getHiddenFields(false);
			// Both lists are cleared first, so calling this again does not leave duplicates.
			m_hiddenColumnsModel.removeAllElements();
			m_columnOrderingModel.removeAllElements();

			int size = XGrid.this.m_columns.size();

			for (int i = 0; i < size; ++i) {
				Column column = XGrid.this.m_columns.elementAt(i);
				// A column is listed as hidden only if it is real and not visible under
				// customization. Columns that are hidden for good are left out unless they have a
				// dirty state.
				if ((column.hasDirtyState() || !column.isForeverHidden()) && 
						column.m_real && !column.m_cufiVisible) {
					m_hiddenColumnsModel.addElement(column);
				}
			}

			ArrayableVector<Integer> columnOrder = XGrid.this.getColumnsInCurrentOrder();
			int size1 = columnOrder.getSize();

			for (int i = 0; i < size1; ++i) {
				Integer colIndex = columnOrder.getElementAt(i);

				if (colIndex != null) {
					Column column = XGrid.this.m_columns.elementAt(colIndex.intValue());
					// Only real columns are offered for reordering, in their current display
					// order.
					if (column.m_real) {
						m_columnOrderingModel.addElement(column);
					}
				}
			}
			
			m_customizedFrozenColumnCount = calculateCustomizedFrozenColumnCount(XGrid.this.m_columns); 

			// The first visible column is preselected so the buttons have a target. An empty list
			// leaves nothing selected.
			if (m_columnOrderingModel.getSize() > 0) {
				m_columnOrdering.setSelectedIndex(0);
			}
		}

        /**
         * Calculates the number of frozen columns under the current customization.
         * Continuation columns among the leading visible columns are not counted.
         * @param a_columnList
         * @return the customized number of frozen columns
         */
		private int calculateCustomizedFrozenColumnCount(List<Column> a_columnList)
		{
			int frozenColumnCount = XGrid.this.getNoOfFrozenColumns();
			if (frozenColumnCount > 0) {
				List<Column> orderedColumns = new ArrayList<Column>(a_columnList);

				Collections.sort(orderedColumns, new Comparator<Column>() {

					@Override
					public int compare(Column a_column1, Column a_column2) {
						// Orders are small non-negative numbers or -1, so subtracting them cannot
						// overflow.
						return a_column1.m_order - a_column2.m_order;
					}
				});

				// Hidden columns (order -1) sort first; drop them
				for (ListIterator<Column> iterator = orderedColumns.listIterator(); iterator.hasNext();)
				{
					Column column = iterator.next();
					if (column.m_order != -1) break;
					iterator.remove();
				}

				int size = orderedColumns.size();
				// Only the leading frozen-width part of the visible order is checked. Each
				// continuation column found there lowers the count by one, so the result counts
				// only real columns. For example, 3 frozen columns made of one real column and two
				// continuations gives 1.
				for (int i = 0; i < size && i < frozenColumnCount; i++) {
					Column column = orderedColumns.get(i);
					if (!column.m_real && frozenColumnCount > 0) frozenColumnCount--;
				}
			}
			return frozenColumnCount;
		}

        private void hideSelectedColumn() {

        	// Disallow hiding the last column
        	if (m_columnOrderingModel.getSize() == 1 )
        	{
                ModalDialog.showMessage(XGrid.this.m_framework,
                        XGrid.this.m_framework.getResource("WT_GRID.LDMinColsError.desc"),
                        XGrid.this.m_framework.getResource("WT_GRID.LDMinColsError.title"),
                        "warning.png", null);
                return;
           }

        	// Allow removal only if permitted
            int index = m_columnOrdering.getSelectedIndex();
            if (index >= 0) {
            	Column column = (Column)m_columnOrderingModel.elementAt(index);
                if (!mayColumnBeHiddenOrMoved(column, Direction.LEFT)) {
    		    	return;
                }

                // Dirty state 1 marks a column that was shown or hidden in this dialog. Cancel
                // resets it and OK reports it for CDF columns.
                column.setDirtyState(1, true);
            	m_columnOrderingModel.removeElementAt(index);
                m_hiddenColumnsModel.addElement(column);
                // The selection moves to the newly hidden column, which is always added at the end
                // of the hidden list.
                m_hiddenColumns.setSelectedIndex(m_hiddenColumnsModel.getSize()-1);
	        }
        }

        private void showSelectedColumn() {
            int index = m_hiddenColumns.getSelectedIndex();
            if (index >= 0) {
            	Column hiddenColumn = (Column) m_hiddenColumnsModel.elementAt(index);
                hiddenColumn.setDirtyState(1, true);
                boolean duplicateColumn = false;

                int i = 0;
                while (i < m_columnOrderingModel.getSize()) {
                	Column visibleColumn = (Column) m_columnOrderingModel.elementAt(i);

                    // The part of the name before the first "-" is the field key. For example, a
                    // column named "ITEM-2" gives the key "ITEM" of length 4. An index of 0 means
                    // the name starts with "-" or is empty, and such names are never matched.
                    int index1 = (visibleColumn.m_colName.indexOf("-") != -1) ? visibleColumn.m_colName.substring(0, visibleColumn.m_colName.indexOf("-")).length() : visibleColumn.m_colName.length();
                    int index2 = (hiddenColumn.m_colName.indexOf("-") != -1) ? hiddenColumn.m_colName.substring(0, hiddenColumn.m_colName.indexOf("-")).length() : hiddenColumn.m_colName.length();

                    // A visible column for the same field is swapped out for the shown one
                    if (index1 != 0 && index2 != 0 && visibleColumn.m_colName.substring(0, index1).equals(hiddenColumn.m_colName.substring(0, index2))) {
                        // The shown column and the visible column with the same key trade places.
                        // The visible column takes the hidden slot at index, and the shown column
                        // takes position i in the ordering.
                        m_hiddenColumnsModel.removeElementAt(index);
                        m_hiddenColumnsModel.insertElementAt(visibleColumn, index);
                        m_columnOrderingModel.removeElement(visibleColumn);
                        m_columnOrderingModel.insertElementAt(hiddenColumn, i);
                        m_columnOrdering.setSelectedIndex(i);

                        duplicateColumn = true;
                        visibleColumn.setDirtyState(1, true);
                        break;
                    }
                    ++i;
                }

                if (!duplicateColumn) {
                    m_hiddenColumnsModel.removeElementAt(index);
                    m_columnOrderingModel.addElement(hiddenColumn);
                    m_columnOrdering.setSelectedIndex(m_columnOrderingModel.getSize()-1);
                }

                m_columnOrderCustomized = true;
            }
        }

        private void moveSelectedColumnUp() {
        	int index = m_columnOrdering.getSelectedIndex();
            // Row 0 cannot move up, so the range starts at 1.
            if (index >= 1) {
            	Column column = (Column) m_columnOrderingModel.elementAt(index);
                if (!mayColumnBeHiddenOrMoved(column, Direction.UP)) {
    		    	return;
                }

            	m_columnOrderingModel.removeElementAt(index);
                m_columnOrderingModel.insertElementAt(column, index - 1);
                m_columnOrdering.setSelectedIndex(index - 1);
                m_columnOrderCustomized = true;
            }
        }

        private void moveSelectedColumnDown() {
        	int index = m_columnOrdering.getSelectedIndex();
            // The last row cannot move down.
            if (index >= 0 && index < m_columnOrderingModel.getSize() - 1) {
            	Column column = (Column) m_columnOrderingModel.elementAt(index);
                if (!mayColumnBeHiddenOrMoved(column, Direction.DOWN)) {
    		    	return;
                }

            	m_columnOrderingModel.removeElementAt(index);
                m_columnOrderingModel.insertElementAt(column, index + 1);
                m_columnOrdering.setSelectedIndex(index + 1);
                m_columnOrderCustomized = true;
            }
        }

        /**
         * Checks if the selected column may be hidden or moved.
         * This is not allowed for a FrozenColumn.
         * Also checks whether a client customization provider allows it.
         * @param column
         * @param a_direction
         * @return boolean
         */
        private boolean mayColumnBeHiddenOrMoved(Column column, Direction a_direction)
        {
        	int index = m_columnOrdering.getSelectedIndex();
	    	// The check uses the selected row, which is the row the callers pass in as column.
	    	// Rows above m_customizedFrozenColumnCount are frozen and cannot be hidden or moved.
	    	if (index < m_customizedFrozenColumnCount) {
	            ModalDialog.showMessage(
	            		getFramework(),
	            		getFramework().getResource("WT_GRID.LDNoHideOrMoveFrozenColumn.desc"),
	            		getFramework().getResource("WT_GRID.popupchange"),
	            		"warning.png", null);
            	return false;
	    	}
	    	else if (index == m_customizedFrozenColumnCount && Direction.UP == a_direction) {
	            ModalDialog.showMessage(
	            		getFramework(),
	            		getFramework().getResource("WT_GRID.LDNoMoveBeforeFrozenColumn.desc"),
	            		getFramework().getResource("WT_GRID.popupchange"),
	            		"warning.png", null);
            	return false;
	    	}
	    	else if (m_customizationProvider != null)
	    	{
	    		StringBuffer reason = new StringBuffer();
		    	// The provider can fill in the reason buffer, and that text is shown to the user
		    	// as the message.
		    	if (!m_customizationProvider.mayColumnBeHiddenOrMoved(column, reason))
		    	{
			        ModalDialog.showMessage(
			        		XGrid.this.m_framework,
			        		reason.toString(),
			        		XGrid.this.m_framework.getResource("WT_GRID.popupchange"),
			        		"warning.png", null);
		        	return false;
		    	}
	    	}

	    	return true;
        }

        @Override
        public boolean beforeOK() {
        	boolean cdfStateChange = false;
        	m_customizationDirty = true;

            for (Enumeration e = m_hiddenColumnsModel.elements(); e.hasMoreElements();) {
            	Column col = (Column) e.nextElement();
                // Hidden columns get order -1. This is the value the frozen-count sort and the
                // Column fields treat as hidden.
                col.m_order = -1;
                col.setCufiVisible(false);
                if (col.isCDF() && col.hasDirtyState()) {
                	// Only CDF columns that were shown or hidden in this dialog, as marked by
                	// dirty state 1, are reported to the customization provider.
                	m_customizationProvider.cdfStateChanged(col, false);
                	cdfStateChange = true;
                }
            }

            int order = 0;
            boolean warningDone = false;
            for (int i = 0; i < m_columnOrderingModel.getSize(); i++) {
            	Column column = (Column) m_columnOrderingModel.elementAt(i);
                // Each visible column gets the next order value, and its continuation columns take
                // the values right after it. For example, a real column at order 0 with two
                // continuations uses orders 0, 1 and 2, and the next column in the list gets 3.
                column.m_order = order++;

                // Continuation columns follow their real column in the ordering.
                for (int j = 1; j <= column.m_numContinuations; j++)
                {
                	// This assumes continuation columns sit at the indexes right after their real
                	// column in m_columns, which is how the Column constructor counts them.
                	Column subColumn = m_columns.elementAt(column.m_index + j);
                	subColumn.m_order = order++;
                }

                if (!column.isCufiVisible()) {
            		boolean warningNeeded = false;
            		AbstractDatasource.Field fld = XGrid.this.m_dataSource.retrieveField(0, column.m_colName);
            		// If fld is null, this either is an unmapped column or the fields have not been retrieved yet
            		// for example after this column has been moved in the middle of the grid, so it does not matter
            		if (fld != null) {
	            		int state = fld.getState();
		           		// Fields in state 4 or 0 are moved to state 3 when their column becomes
		           		// visible, and only this case raises the restart warning.
		           		if (state == 4 || state == 0) {
		           			fld.setState(3);
		           			warningNeeded = true;
		            	}
            		}

            		// Continuation columns get the same treatment as their real column.
            		for (int k = 0; k < column.m_numContinuations; k++)
            		{
            			Column col = m_columns.elementAt(column.m_index + k + 1);
            			fld = XGrid.this.m_dataSource.retrieveField(0, col.m_colName);

            			// If fld is null, this is an unmapped column or the fields have not been retrieved yet. See above.
                		if (fld != null)
                		{
                    		int state = fld.getState();
    		           		if (state == 4 || state == 0) {
    		           			fld.setState(3);
    		           			warningNeeded = true;
    		            	}
                		}
            		}

	            	// The restart warning is shown at most once per OK, however many columns need
	            	// it.
	            	if (!warningDone && warningNeeded) {
		            	ModalDialog.showMessage(XGrid.this.m_framework,
		            		XGrid.this.m_framework.getResource("WT_GRID.LDRestartRequired.desc"),
		            		XGrid.this.m_framework.getResource("WT_GRID.LDRestartRequired.title"), "warning.png", null);
	            		warningDone = true;
		            	m_columnOrderCustomized = true;
	        		}
                	column.setCufiVisible(true);

                	if (column.isCDF() && column.hasDirtyState()) {
                    	m_customizationProvider.cdfStateChanged(column, true);
                    	cdfStateChange = true;
                	}
                }
            }

            if (m_columnWidthsPanel != null)
            {
                m_columnWidthsPanel.applyWidthCustomization();
            }
            // Hidden flags, orders and widths must all be set before the grid is rebuilt, because
            // the rebuild reads them.
            rebuildGrid();

            // Done after the grid has been rebuilt
            if (cdfStateChange)
            {
            	// The final call with a null column comes after the rebuild, once per OK, and only
            	// if some CDF column changed state.
            	m_customizationProvider.cdfStateChanged(null, false);
            }

            return true;
        }

        @Override
        public void doCancel() {
        	// Cancel clears only the dirty state 1 marks set by hiding or showing a column. Other
        	// dirty states are kept.
        	for (int i = m_columns.size()-1; i >= 0; i--) {
        		Column col = m_columns.elementAt(i);
        		if (col.getDirtyState() == 1) {
        			col.setDirtyState(0, false);
        		}
        	}

        	super.doCancel();
        }
	}

	/**
	 * The column order dialog as XGridClosure2 to XGridClosure8 see it: the CustomizeColumnsDialog
	 * with the grid it changes and its list actions open to those listeners.
	 */
	public class ChangeColumnOrderDialog extends CustomizeColumnsDialog {
		final XGrid grid = XGrid.this;

		void populate() {
			super.populate();
		}

		void hideSelectedColumn() {
			super.hideSelectedColumn();
		}

		void showSelectedColumn() {
			super.showSelectedColumn();
		}

		void moveSelectedColumnUp() {
			super.moveSelectedColumnUp();
		}

		void moveSelectedColumnDown() {
			super.moveSelectedColumnDown();
		}
	}

    public class ChangeColumnWidthPanel extends JPanel
    {
        /* lookup to determine which columns text box registers to in the grid */
        private Vector<Integer> m_textToColumn = new Vector<Integer>();
        private Vector<JTextField> m_columnWidth = new Vector<JTextField>();
        JPanel m_colwidths = new JPanel();

        public ChangeColumnWidthPanel()
        {
            JScrollPane sp = new JScrollPane(m_colwidths);
            sp.setPreferredSize(new Dimension(325,200));
            m_colwidths.setLayout(new GridBagLayout());
            populate();
            add(sp);
        }

        public void populate()
        {
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            // gridy starts at -1 so the first real column moves it to row 0.
            c.gridy=-1;

            // Rows are built in the current display order. A real column starts a new grid row
            // with its label. Each continuation column adds another text field to the right on the
            // same row.
            ArrayableVector<Integer> columnOrder = getColumnsInCurrentOrder();
            int size = columnOrder.getSize();

            for (int i = 0; i < size; i ++)
            {
            	Integer colIndex = columnOrder.getElementAt(i);
                if (colIndex != null)
                {
                	Column column = m_columns.elementAt(colIndex.intValue());
	                if (column.m_real)
	                {
		                c.gridy++;
		                c.gridx=0;
		                m_colwidths.add( new JLabel(column.m_name.replace('\n', ' ')), c );
		                c.gridx=1;
	                }
	                else
	                    ++c.gridx;

	                JTextField t = JTextComponentCreator.createTextField();

		    		if (column.m_useColumnSize)
		    		{
		    			// update the size based on the pixels which was set in the pre-scanning of the xml
		    			column.setPixelsToSize();
		    		}

	                t.setText(String.valueOf(column.m_size));
		            t.setInputVerifier(new WidthVerifier());
		            t.setColumns(3);
				    m_colwidths.add(t, c);
				    // m_textToColumn and m_columnWidth are filled together, so the same position
				    // in both refers to the same column.
				    m_textToColumn.add(Integer.valueOf(column.m_index));
				    m_columnWidth.add(t);
                }
            }
        }

        public void applyWidthCustomization()
        {
            for (int i = 0; i < m_columnWidth.size(); i++)
            {
                int colIndex = (m_textToColumn.elementAt(i)).intValue();
                Column col = m_columns.elementAt(colIndex);

                // The verifier has already checked the text as an integer, so parseInt is expected
                // to succeed here. A column is resized only when the value really changed.
                if (col.m_size != Integer.parseInt((m_columnWidth.get(i)).getText()))
                {
	                col.changeColumnSize(Integer.parseInt(m_columnWidth.get(i).getText()));
                }
            }
        }

        /**
         * This copies the grid's current widths back into the text fields, in the same order the
         * fields were built.
         */
        public void updateWithGrid()
        {
            for (int i = 0; i< m_columnWidth.size(); i++)
            {
                int colIndex = (m_textToColumn.elementAt(i)).intValue();
                Column col = m_columns.elementAt(colIndex);
                (m_columnWidth.get(i)).setText(String.valueOf(col.m_size));
            }
        }

        class WidthVerifier extends InputVerifier {

            @Override
			public boolean verify(JComponent input) {
                JTextField tf = (JTextField)input;
                try
                {
                    // Any text that parses as an int is accepted, including zero and negative
                    // values.
                    Integer.parseInt(tf.getText());
                    return true;
                }
                catch( NumberFormatException e)
                {
                    return false;
                }
            }
        }
    }

    public class StandardUIColumn extends Column implements StandardUIGridConstants {

		public StandardUIColumn(String a_description, String a_columnName,
				XVirtualGroup a_group, int a_size, int a_maxSize,
				boolean a_visible, boolean a_hasSmartLink,
				boolean a_initial_hidden) {
			super(a_description, a_columnName, a_group, a_size, a_maxSize,
					a_visible, a_hasSmartLink, a_initial_hidden);
		}

		@Override
		public String getHighlightColourCode() {
			return "textHighlight";
		}
	}

	public class CommonUIColumn extends Column implements CommonUIGridConstants {
		public CommonUIColumn(String a_description, String a_columnName,
				XVirtualGroup a_group, int a_size, int a_maxSize,
				boolean a_visible, boolean a_hasSmartLink,
				boolean a_initial_hidden) {
			super(a_description, a_columnName, a_group, a_size, a_maxSize,
					a_visible, a_hasSmartLink, a_initial_hidden);
		}

		@Override
		public String getHighlightColourCode() {
			return "gridHighlight";
		}

        @Override
		protected EasyFilterWidget createFilterWidgetPart(XWidget a_widget) {
			// Filter widgets are bound to data source row -2, the same row the filter field below
			// is read from.
			a_widget.setDataSource(m_dataSource, -2);
			a_widget.setInGrid(true, true);

			AbstractDatasource.Field field = m_dataSource.getField(-2, m_colName);
			// The field is set to state 1, and its value is written back onto itself so the value
			// is set under the new state.
			field.setState(1);
			field.setValue(field.getValue());

			EasyFilterWidget easyFilterWidget = null;
			// Type 4 columns get a filter with no split button and their field is marked as a
			// checkbox. Other types get a FilterSplitButton bound to the widget.
			if (this.m_type == 4)
			{
				easyFilterWidget = headerFactory.createFilterWidget(a_widget, this);
        		if (field != null)
                	field.setIsCheckbox(true);
            }
	    	else
	    	{
				FilterSplitButton filterBtn = new FilterSplitButton(getFramework(), this.m_type, m_form, m_dataSource, this.m_colName);
				easyFilterWidget = headerFactory.createFilterWidget(filterBtn, a_widget, this);
				filterBtn.setAssociatedField(a_widget);
		    	// Test names are only assigned in GUI test mode, built from the form test id and
		    	// the column name.
		    	if (Webtop.inGuiTestMode())
		    		filterBtn.setName(m_form.getTestId() + "_fb_" + this.m_colName);
	    	}

	    	if (Webtop.inGuiTestMode())
	    		a_widget.setName(m_form.getTestId() + "_ef_" + this.m_colName);

	    	return easyFilterWidget;
		}
	}

    public abstract class Column implements IHideable, Cloneable, MouseMotionListener, MouseListener {
        final XGrid grid = XGrid.this; // the grid, as XGridClosure12 reaches it
        public String m_name="";    // displayed column name
        private ArrayableVector<JComponent> m_columnWidgets = new ArrayableVector<JComponent>(); // the set of widgets within the column
        private JComponent m_totalWidget = null; // this is the widget that contains multiple widgets for the header
        private EasyFilterWidget m_easyFilterWidget = null;

        public int m_type = 1;
        private boolean m_displayOnly = false;
        public boolean m_hasSmartLink = false;
        public int m_widgetsubType = 2;
        private String m_smartLinkRef = "";              // smartlink used by each row of this column
        private boolean m_showSeconds = false;
        private String m_label;                         // label used for radiobutton on each row of the column
        private String m_checkedValue;                  // returned checked value of checkbox in each row of the column
        private String m_uncheckedValue;                // return unchecked value of checkbox in each row of the column
        private String m_yesValue;
        private String m_noValue;
        private Boolean m_readOnly = null;
        private XListItem[] m_options;                  // droplist options used by each row of the column
        public String m_colName = "";           // name that goes back into fields when run
        public int m_index;                     // index of column in m_columns

        // Position among the visible columns, -1 if hidden
        public int m_order = -1;
        public int m_numContinuations = 0;		// used for 3 dots column continuation

        public boolean m_real = true;
        private XWidget m_depOnParent = null;

        /**
         * m_size is in grid units. The width text fields and changeColumnSize use these same
         * units.
         */
        public int m_size = -1;                 // width of column (grid size, not pixels!!!)
        public int m_sizeInpx = 0;				// This is used for the size of the column in pixels
        public int m_maxSize = -1;				// width of maximum width of column (grid size, not pixels!!!)
        public int m_displaylength = -1;		// This is to set the column width from the 'displaylength' attribute in the xml.
        										// If the size was not set or the size is smaller than this value then
        										// readjust it.
        public boolean m_useColumnSize = false; // dictates whether to use the column size

        // Set to true when the column's size is customized
        public boolean m_sizeCustomized = false;
        public XVirtualGroup m_group;
        // A column can be forever hidden.
        private boolean m_foreverHidden = false;
        private boolean m_cufiVisible= true;
        private boolean m_multiSelectListbox = false;
        private int m_dirtyState = 0;

        private boolean m_ihForeverHiddenDone = false;

        private boolean m_fhCustomizationCheckDone = false;
        private ColumnHeader m_columnHeader;
        private String m_columnAlignment;

        // Whether the column was initially suppressed when building the grid
        public boolean m_initialHidden = false;

        // Whether the column is sorted by default
        public int m_sorted = 0;

        private boolean m_isSelected = false;

        private boolean m_isCDF = false;

        private boolean hasSeparator= false;

        /**
         * This variable stores the old width of the column.
         */
		private int m_oldWidth;

		/**
		 * This variable stores old x-position of the column.
		 */
		private int m_oldXPosition;

        public Column (String a_description, String a_columnName, XVirtualGroup a_group, int a_size, int a_maxSize,
                boolean a_visible, boolean a_hasSmartLink, boolean a_initial_hidden) {
            // Set fields of the column
            m_colName = a_columnName;
            // The index is the current column count, so a column knows its slot before it is
            // inserted at that same position below.
            m_index = m_columns.size();

            // Smartlinks do not get added if no link exists
            m_hasSmartLink = a_hasSmartLink && m_form.smartLinksAllowed();

            m_group = a_group;

            // A column that is not initially hidden is forever hidden if it is not visible
    		m_foreverHidden = a_initial_hidden ? false : !a_visible;

    		// Store initial visibility and set status
    		m_initialHidden = a_initial_hidden;
    		setCufiVisible(!m_initialHidden);

    		setSelected(false);

    		if (m_group != null)
                m_group.addMember(this);

            // If empty column, treat as a "continued" column of previous non-empty column.
            if (a_description != null) {
                m_name = a_description;
                m_numContinuations = 0;
                m_real = true;
                // m_lastRealColumn is grid state shared by every column, so the order in which
                // columns are built decides which real column a later empty-description column
                // continues.
                m_lastRealColumn = m_index;
            } else {
                m_name = "";
                m_numContinuations = 0;
                m_real = false;

                if (m_lastRealColumn >= 0) {
                    Column realColumn = m_columns.elementAt(m_lastRealColumn);
                    realColumn.setHasSeparator();

                    // Same visibility as the previous non-empty column: a continuation of it.
					if (a_visible != realColumn.m_foreverHidden) {
						// If the new column is initially hidden and the old one isn't, it cannot be a continuation.
						if (m_initialHidden && !realColumn.m_initialHidden)
							return;

						realColumn.m_numContinuations++;
						// A continuation takes the initial-hidden flag of its real column, so both
						// are hidden or shown together.
						m_initialHidden = realColumn.m_initialHidden;
					} else {
                        // Visibility differs from the previous non-empty column, so this starts a new column.
                        m_real = true;
                        m_lastRealColumn = m_index;
                    }
                } else {
                    // Not really an empty column, but the first column of a grid. Do nothing.
                    m_real = true;
                    m_lastRealColumn = m_index;
                }
            }

            // A negative size keeps both the default width and the default maximum width of -1.
            if (a_size> -1) {
                m_size = a_size;
                m_maxSize = a_maxSize;
            }

            if (m_foreverHidden || m_initialHidden)
            {
            	m_order = -1;
            	// Each hidden column increases the shared counter, which later columns subtract
            	// from their own index to get their visible order.
            	m_initialHiddenColumns++;
            }
            else
            	// Use the visible column counter rather than the column index
            	m_order = m_index - m_initialHiddenColumns;

            m_columns.insertElementAt(this, m_index);
            // Several columns can share one column name, so each name maps to a list of indexes in
            // the order they were created.
            Vector<Integer> indices = m_columnIndexByColumnName.get(a_columnName);
            if (indices == null)
            {
                indices = new Vector<Integer>();
                m_columnIndexByColumnName.put(a_columnName, indices);
            }

            indices.addElement(new Integer(m_index));
        }

        boolean isDate()
        {
            return (m_widgetsubType == 4
                    || m_widgetsubType == 7
                    || m_widgetsubType == 6
                    || m_widgetsubType == 8);
        }

        protected ColumnHeader createColumnHeader()
        {
            if (!m_real)
                return null;

            if (m_columnHeader != null)
                return m_columnHeader;

            m_columnHeader = headerFactory.createColumnHeader(this);

            m_columnHeader.setLayout(new FixedBoxLayout(m_columnHeader, 2));
            m_columnHeader.setAlignmentY(JComponent.BOTTOM_ALIGNMENT);
            try
            {
                m_columnHeader.setCursor(getColumnSelectionCursor());
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            m_columnHeader.addMouseListener(new MouseListener() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        boolean newSelectedValue = !isSelected(); // Toggle selected value based on current value.
                        if (!e.isControlDown()) // If Ctrl is not held down, we'll select the clicked column ONLY.
                            clearColumnSelection();
                        setSelected(newSelectedValue);

                        for (int i = 0; i < m_numContinuations; i++)
                        {
                            // Continuation columns sit directly after their main column in
                            // m_columns, at m_index+1 through m_index+m_numContinuations. The loop
                            // relies on that order, and an index past the end throws.
                            Column subCol = m_columns.elementAt(m_index+i+1);
                            subCol.setSelected(newSelectedValue);
                        }
                    }
                }
                public void mouseEntered(MouseEvent e) {
                    XGrid.this.repaint();
                }
                // Listeners in this header cover only the label area. A click with button 1
                // toggles this column and all of its continuation columns to the same new value.
                // Without Ctrl held, every other column's selection is cleared first.
                public void mouseExited(MouseEvent e) {
                    XGrid.this.repaint();
                }
                public void mousePressed(MouseEvent e) {}
                public void mouseReleased(MouseEvent e) {}
            });

            // split the label into its text, embedded field XML and trailing text
            String fieldXML = "";
            // m_name may contain embedded "<field ...>...</field>" markup. The text before it
            // becomes the label, the markup itself is turned into header widgets, and any text
            // after the last "</field>" becomes a trailing label. For "Qty <field a/></field> kg",
            // the label is "Qty " and the trailing text is " kg".
            int fieldStart = m_name.indexOf("<field ");
            String labelPartAfterFieldXML = "";
            if (fieldStart != -1) {
                fieldXML = m_name.substring(fieldStart, m_name.length());
                int fieldEnd = m_name.lastIndexOf("</field>");
                labelPartAfterFieldXML = m_name.substring(fieldEnd + "</field>".length(), m_name.length());
                // m_name is overwritten here, so a second call would no longer find the field
                // markup. The cached m_columnHeader return above keeps this from running twice.
                m_name = m_name.substring(0, fieldStart);
            }
            if (!m_name.equals("")) {
                ColumnHeader.ColumnLabel label = m_columnHeader.createLabel(m_hasSmartLink, m_colName, m_name);

                if (fieldXML.equals("")) {
                    // A label with no field widgets after it gets the sort-button border.
                    // Otherwise the 2px gap goes on the side facing away from the fields, and bidi
                    // mode flips that side.
                    label.setBorder(s_sortButtonBorder);
                } else {
                    if (m_framework.isInBidiMode())
                        label.setBorder(s_labelBorderBidi);
                    else
                        label.setBorder(s_labelBorder);
                }
            }
            if (!fieldXML.equals("")) {
                addFieldsToColumnHeader(m_columnHeader, fieldXML);
            }

            if (!labelPartAfterFieldXML.equals("")) {
                JLabel remainingLabel = new JLabel(labelPartAfterFieldXML);
                remainingLabel.setAlignmentY(JLabel.BOTTOM_ALIGNMENT);
                m_columnHeader.add(remainingLabel);
            }

            if (hasColumnSizingSupport())
            {
                HeaderSeparator leftSeparator = new HeaderSeparator(this);
                leftSeparator.setAlignmentY(JComponent.BOTTOM_ALIGNMENT);
                // With continuations, the drag listener goes on the last continuation column that
                // is visible and whose datasource is showing, scanning from the end. That column's
                // width is the one that changes when the separator is dragged. Setting i to -1
                // ends the loop after the first match.
                if (m_numContinuations > 0)
                {
                    for (int i = m_numContinuations; i >= 0; i--)
                    {
                        Column subCol = m_columns.elementAt(m_index+i);
                        if (subCol.isVisible() && isDatasourceShowing(subCol))
                        {
                            leftSeparator.addMouseMotionListener(subCol);
                            leftSeparator.addMouseListener(subCol);
                            i = -1;
                        }
                    }
                }
                else
                {
                    leftSeparator.addMouseMotionListener(this);
                    leftSeparator.addMouseListener(this);
                }
                m_columnHeader.add(leftSeparator);


                // This header's separator is stored as its right edge. The loop below reuses the
                // right separator of the nearest earlier column that has a header as this header's
                // left edge, so neighbouring headers share one separator component.
                m_columnHeader.m_rightSeparator = leftSeparator;

               // this is to make every right separator in the header also left border of the next column header
                if (m_index > 0)
                {
                    for (int i = m_index - 1; i >= 0; i--)
                    {
                        Column previousColumn = m_columns.elementAt(i);
                        if (previousColumn != null && previousColumn.m_columnHeader != null)
                        {
                            m_columnHeader.m_leftSeparator = previousColumn.m_columnHeader.m_rightSeparator;
                            i = -1;
                        }
                    }
                }
            }

            // The tallest and widest header sizes seen only grow. They start at 18 and 5 and are
            // kept across every column header built.
            Dimension dim = m_columnHeader.getPreferredSize();
            if (m_tallestWidgetInColumnHeader < dim.height)
                m_tallestWidgetInColumnHeader = dim.height;
            if (m_widestWidgetInColumnHeader < dim.width)
                m_widestWidgetInColumnHeader = dim.width;
            return m_columnHeader;
        }

        public String toString()
        {
            // A runtime label set on the header takes priority over the stored name. Newlines are
            // flattened so the text fits on a single line.
            if (m_columnHeader!=null && m_columnHeader.m_runtimeLabel != null)
                return m_columnHeader.m_runtimeLabel.replace('\n', ' ');

            // A column whose label is made only of field widgets is named after the current text
            // of its first edit or list box.
            if (m_name.equals("") && m_columnHeader != null) {
                int size = m_columnHeader.getComponentCount();
                for (int i = 0; i < size; i++) {
                    Component comp = m_columnHeader.getComponent(i);
                    if (comp instanceof XWidget) {
                        if (comp instanceof XEdit)
                            return ((XEdit)comp).getText();
                        else if (comp instanceof XListBox)
                            return ((XListBox)comp).getValue();
                    }
                }
            }

            String cdf = isCDF() ? " (" + m_framework.getResource("CUSTOMIZE.cdf") + ")" : "";
            // An initially hidden column that shares its name with another column that is not
            // forever hidden gets "-2" appended, so the two can be told apart.
            if (m_initialHidden && !m_name.equals(""))
            {
                int size = m_columns.size();
                for (int i = 0; i < size; i++)
                {
                    Column column = m_columns.elementAt(i);
                    if (this != column && !column.isForeverHidden() && m_name.equals(column.m_name))
                    {
                        return m_name.replace('\n', ' ') + "-2" + cdf;
                    }
                }
            }
            return m_name.replace('\n', ' ') + cdf;
        }

        public boolean isFrozen()
        {
            // m_noOfFrozenColumns is a one-element array so the count can be shared by reference.
            // Columns whose display order is below that count are frozen.
            return m_order < m_noOfFrozenColumns[0];
        }

        private int pixelsToSize(int a_px)
        {
            return XWidget.getPreferredSizeInverse(a_px, Framework.PIXELS_PER_CHAR, true);
        }

        /**
         * Sets the preferred width, clamped to at least 30px in CommonUI and 10px otherwise. It
         * returns the actual change, which is negative when shrinking. For example, a width of 80
         * set to 5 outside CommonUI becomes 10 and returns -70.
         */
        private int changeWidthOfComponent(JComponent comp, int widthInPixels)
        {
            Dimension dim = comp.getPreferredSize();
            int beginWidth = dim.width;
            dim.width = widthInPixels;
            int minWidth = m_framework.getWebtop().inCommonUI() ? 30 : 10;
            if (dim.width <= minWidth)
                dim.width = minWidth;
            comp.setPreferredSize(dim);
            return dim.width-beginWidth;
        }

        public void syncColumnHeaderWithColumnWidth()
        {
            if (m_columnHeader != null)
            {
                // The header width is the first widget's width plus the widths of all visible
                // continuation widgets. Before layout the width is 0, so the preferred width is
                // used instead.
                XWidget referenceWidget = (XWidget)m_columnWidgets.getElementAt(0);
                int columnWidthIncludingSubColumns =0;

                if (referenceWidget!= null)
                {
                    columnWidthIncludingSubColumns =  referenceWidget.getSize().width;

                    if(columnWidthIncludingSubColumns==0)
                    {
                        columnWidthIncludingSubColumns = referenceWidget.getPreferredSize().width;
                    }
                }
                if (m_numContinuations >0)
                {
                    for (int i = 0 ; i<m_numContinuations;i++)
                    {
                        Column subColumn = m_columns.elementAt(m_index + i + 1);

                        if (subColumn.isVisible())
                        {
                            JComponent subColumnWidget = subColumn.m_columnWidgets.getElementAt(0);

                            if(subColumnWidget!= null)
                            {
                                if(subColumnWidget.getSize()!= null && subColumnWidget.getSize().width>0)
                                {
                                    columnWidthIncludingSubColumns = columnWidthIncludingSubColumns + subColumnWidget.getSize().width;
                                }
                                else
                                {
                                    columnWidthIncludingSubColumns = columnWidthIncludingSubColumns + subColumnWidget.getPreferredSize().width;
                                }
                            }
                        }
                    }
                }

                Dimension dim = m_columnHeader.getPreferredSize();
                dim.width = columnWidthIncludingSubColumns;

                m_columnHeader.setPreferredSize(dim);
                m_columnHeader.setMinimumSize(dim);

                if (m_noOfFrozenColumns[0] > m_order)
                {
                    m_columnHeader.setMinimumSize(dim);
                }

                if (m_columnHeader.m_label != null) {
                    dim = m_columnHeader.m_label.getPreferredSize();
                    // The label is kept 2px narrower than the header, which leaves room for the
                    // separator.
                    dim.width = columnWidthIncludingSubColumns - 2;
                    m_columnHeader.m_label.setPreferredSize(dim);
                }
            }
            syncEasyFilterWidgetWithColumnWidth();
        }


        public void syncColumnHeaderWithColumnHeight()
        {
            if (m_columnHeader != null)
            {
                XWidget referenceWidget = (XWidget)m_columnWidgets.getElementAt(0);
                int columnHeightIncludingSubColumns =0; // add all heights of all continuations  need this to sync the header

                if (referenceWidget!= null)
                {
                    columnHeightIncludingSubColumns =  referenceWidget.getSize().height;

                    if(columnHeightIncludingSubColumns==0)
                    {
                        columnHeightIncludingSubColumns = referenceWidget.getPreferredSize().height;
                    }
                    // Each row height is also pushed to the right fixed column under the same
                    // index as the column. This keeps that column aligned with the stacked
                    // continuation rows.
                    m_rightFixedColumn.setRowHeight(m_index, columnHeightIncludingSubColumns);

                }

                if (m_numContinuations >0)
                {
                    for (int i = 0 ; i<m_numContinuations;i++)
                    {
                        Column subColumn = m_columns.elementAt(m_index + i + 1);

                        if (subColumn.isVisible())
                        {
                            int subColumnWidgetSize = 0;

                            JComponent subColumnWidget = subColumn.m_columnWidgets.getElementAt(0);

                            if(subColumnWidget!= null && subColumnWidget.getSize()!= null && subColumnWidget.getSize().height>0)
                            {
                                subColumnWidgetSize = subColumnWidget.getSize().height;
                            }
                            else if (subColumnWidget != null)
                            {
                                subColumnWidgetSize = subColumnWidget.getPreferredSize().height;
                            }
                            m_rightFixedColumn.setRowHeight(m_index + i +1 , subColumnWidgetSize);

                            columnHeightIncludingSubColumns = columnHeightIncludingSubColumns + subColumnWidgetSize;

                        }
                    }
                }

                Dimension dim = m_columnHeader.getPreferredSize();
                dim.height = columnHeightIncludingSubColumns;

                m_columnHeader.setPreferredSize(dim);

            }
        }

        private void syncEasyFilterWidgetWithColumnWidth()
        {
            JComponent widget = m_columnWidgets.getElementAt(0);
            if (m_easyFilterWidget != null && widget != null) {

                int minWidth = m_framework.getWebtop().inCommonUI() ? 30 : 10;
                int width = Math.max(widget.getPreferredSize().width, minWidth);

                m_easyFilterWidget.setWidth(width);
            }
        }


        public void mouseClicked(MouseEvent a_event)
        {
        }

        public void mouseEntered(MouseEvent a_event)
        {

        }

        public void mouseExited(MouseEvent a_event)
        {

        }

        public void mouseReleased(MouseEvent a_event)
        {
            m_scrollPane.paintColumnResize(null, -1);
            // The resize preview is cleared first. The real resize is then applied, measured from
            // the screen X where the press happened.
            changeColumnSizeInPixelsNewXPosition(a_event.getXOnScreen());
        }

        public void mousePressed(MouseEvent a_event)
        {
            // The width and screen X at press time are the reference points for the drag and
            // release arithmetic. In bidi mode dragging left widens the column: an old width of
            // 100, pressed at 500 and released at 470, gives 130.
            m_oldWidth = getWidth();
            m_oldXPosition = a_event.getXOnScreen();
        }

        public void mouseDragged(MouseEvent a_event)
        {
            int sizeInPixels = -1;
            if (m_framework.isInBidiMode())
                sizeInPixels = m_oldWidth - a_event.getXOnScreen() + m_oldXPosition;
            else
                sizeInPixels = m_oldWidth + a_event.getXOnScreen() - m_oldXPosition;

            // The preview never goes below 10px. The final size is clamped again in
            // changeWidthOfComponent.
            if (sizeInPixels < 10)
                sizeInPixels = 10;
            m_scrollPane.paintColumnResize(this, sizeInPixels);
            a_event.consume();
        }

        public void mouseMoved(MouseEvent event)
        {
        }

        private int changeColumnSizeInPixels(int sizeInPixels)
        {
           // Marks the grid's customization as changed and records that this column's size was set
           // by the user.
           m_customizationDirty = true;
           m_sizeCustomized = true;

            JComponent widget = null;

            int changedWidth = 0;
            Enumeration<JComponent> widgets = m_columnWidgets.elements();
            while (widgets.hasMoreElements())
            {
                widget = widgets.nextElement();
                // Only the change from the last widget is returned, because all widgets of a
                // column share one width.
                changedWidth = changeWidthOfComponent(widget, sizeInPixels);
            }
            if (m_totalWidget != null)
                changeWidthOfComponent(m_totalWidget, sizeInPixels);


            // The widget is non-null only if the column has at least one widget. The stored
            // character size is then recomputed from the new pixel width.
            if (widget!=null) // keep the character size in line with the new pixel width
            {
                widget = m_columnWidgets.getElementAt(0);
                m_sizeInpx = widget.getPreferredSize().width;
                m_useColumnSize = true;
                setPixelsToSize();
            }
            layoutGrid();

            return changedWidth;
        }

        private int changeColumnSizeInPixelsNewXPosition(int newXPosition)
        {
            int sizeInPixels = -1;
            if (m_framework.isInBidiMode())
                sizeInPixels = m_oldWidth - newXPosition + m_oldXPosition;
            else
                sizeInPixels = m_oldWidth + newXPosition - m_oldXPosition;

            return changeColumnSizeInPixels(sizeInPixels);
        }

        public void adjustToOptimalSizeOnContentCompleteColumn()
        {
            int totalOptimalWidth = -1;
            if (m_numContinuations > 0)
            {
                // The loop runs from 0 to m_numContinuations inclusive, so the main column counts
                // as well. Columns that report -1 are skipped, and the total stays -1 only if none
                // of them can be measured.
                for (int i = 0; i <= m_numContinuations; i++)
                {
                    Column col = m_columns.elementAt(m_index + i);
                    int optimalWidth = col.adjustToOptimalSizeOnContentSpecificColumn();
                    if (optimalWidth != -1)
                    {
                        if (totalOptimalWidth == -1)
                            totalOptimalWidth = optimalWidth;
                        else
                            totalOptimalWidth += optimalWidth;
                    }
                }
            }
            else
            {
                totalOptimalWidth = adjustToOptimalSizeOnContentSpecificColumn();
            }
            // If the header needs more room than the content, this column is widened to the
            // header's width. With continuations, only this column is widened.
            int headerWidth = m_columnHeader.getOptimalWidth();
            if (headerWidth > totalOptimalWidth)
                changeColumnSizeInPixels(headerWidth);
        }

        private int adjustToOptimalSizeOnContentSpecificColumn()
        {
            int optimalWidth = -1;
            for (JComponent comp : m_columnWidgets)
            {
                if (comp instanceof XWidget)
                {
                    XWidget widget = (XWidget)comp;
                    // A padding of 4px is added here. Because of that padding, the -1 check below
                    // does not catch a -1 returned by getSizeForContent.
                    int widgetWidth = widget.getSizeForContent()+4;
                    if (widgetWidth == -1)
                        return -1;
                    optimalWidth = Math.max(optimalWidth, widgetWidth);
                }
                else
                    return -1;
            }
            if (optimalWidth != -1)
                this.changeColumnSizeInPixels(optimalWidth);

            return optimalWidth;
        }

        private void setPixelsToSize()
        {
            Enumeration<JComponent> widgets = m_columnWidgets.elements();
            JComponent widget = widgets.nextElement();

            if (widget != null)
            {
                // convert the pixel width back into a character size
                int substract = 0;
                if(widget instanceof XWidget)
                {
                    XWidget xw = (XWidget) widget;
                    // The widget's inner chrome is subtracted before the pixel width is converted
                    // to characters, with 8px more for check boxes and list boxes. The result is
                    // floored at 0.
                    substract = xw.getWidthSubComponent() + 2;
                    if (xw instanceof XCheckBox || xw instanceof XListBox)
                        substract += 8;
                }
                m_size = Math.max(pixelsToSize(m_sizeInpx - substract), 0);
            }
        }

        private void changeColumnSize(int a_size)
        {
            m_customizationDirty = true;
            m_sizeCustomized = true;

            JComponent widget = null;
            Enumeration<JComponent> widgets = m_columnWidgets.elements();
            // This throws if the column has no widgets, since nextElement is called without
            // checking hasMoreElements.
            widget = widgets.nextElement();
            // The widgets are dropped so that layoutGrid rebuilds them at the new character size.
            m_columnWidgets.removeAllElements();
            m_totalWidget = null;

            if (widget != null)
            {
                m_sizeInpx = 0;
                // A size of 0 or less means the column's default size is used. Sizes are capped at
                // 999, so 1500 is stored as 999.
                m_useColumnSize = a_size <= 0;
                m_size = a_size >= 1000 ? 999 : a_size;
            }

            layoutGrid();
        }

        protected EasyFilterWidget createEasyFilterComponent()
        {
            if (m_easyFilterWidget != null)
                return m_easyFilterWidget;

            JComponent component = null;

            // Both the grid-wide permission and the per-column permission are required. Otherwise
            // the column gets a blank placeholder so that rows stay aligned.
            if (m_dataSource.isEasyFilterAllowed() && m_dataSource.isEasyFilterAllowed(m_colName))
            {
                KeyListener listBoxKeyListener = new KeyListener()
                {
                    public void keyTyped(KeyEvent ev)
                    {
                    }
                    public void keyPressed(KeyEvent ev)
                    {
                        // if direct filtering is not supported then hitting enter should apply filter
                        if (m_form.isDirectFilteringWanted())
                            return;
                        if (ev.getKeyCode() == KeyEvent.VK_ENTER)
                            m_dataSource.applyFilter();
                    }
                    public void keyReleased(KeyEvent ev)
                    {
                    }
                };

                XListItem[] items;
                switch (m_type)
                {
                case 1:
                    // Date edits are made 3 characters narrower and use format 4.
                    component = new FilterEdit(m_framework, isDate() ? m_size - 3 : m_size, isDate() ? 4 : 1, m_colName);
                    break;
                case 3:
                    if (m_options != null)
                    {
                        items = new XListItem[m_options.length + 1];
                        System.arraycopy(m_options, 0, items, 0, m_options.length);
                        // An empty item is added last so the filter can be cleared.
                        items[m_options.length] = new XListItem("", "");
                        // if the first listbox item has no text, the grid filter area shows the text
                        // assigned in the resources instead
                        if ("".equals(items[0].getText()))
                            items[0] = new XListItem(items[0].getValue(), m_framework.getResource("GRIDFILTER.OPTIONAL.ITEM.text"));
                    }
                    else
                        items = new XListItem[0];
                    component = new XListBox(getFramework(), items, m_size, 1, false, m_colName);
                    // Dropping the minimum width lets the column shrink the list box below its
                    // natural size.
                    component.setMinimumSize(new Dimension(0, component.getMinimumSize().height));
                    component.addKeyListener(listBoxKeyListener);
                    break;
                case 4:
                    // For check box columns, the filter offers yes, no and an empty option, each
                    // mapped to the checked or unchecked stored value.
                    items = new XListItem[] { new XListItem(m_checkedValue, m_yesValue),
                                              new XListItem(m_uncheckedValue, m_noValue),
                                              new XListItem("", "") };
                    component = new XListBox(getFramework(), items, m_size, 1, false, m_colName);
                    component.setMinimumSize(new Dimension(0, component.getMinimumSize().height));
                    component.addKeyListener(listBoxKeyListener);
                    break;
                default:
                    m_easyFilterWidget = headerFactory.createFilterWidget(createEmptyEasyFilterComponent(), this);
                    break;
                }
            }
            else
                m_easyFilterWidget = headerFactory.createFilterWidget(createEmptyEasyFilterComponent(), this);

            if (component == null)
                component = createEmptyEasyFilterComponent();

            // A blank JLabel is not an XWidget. In that case m_easyFilterWidget keeps the
            // placeholder wrapper that was set above.
            if (component != null && component instanceof XWidget)
                m_easyFilterWidget = createFilterWidgetPart((XWidget)component);

            if (m_easyFilterWidget != null)
                m_easyFilterWidget.setVisible(m_form.isFilterHeaderWanted());

            return m_easyFilterWidget;
        }


        private JComponent createEmptyEasyFilterComponent()
        {
            // Although we don't show an edit field for the per-column easy filter field, we show an empty
            // label just to keep everything in alignment.
            JComponent component = new JLabel(" ")
            {
                public Dimension getPreferredSize()
                {
                    return new Dimension(super.getPreferredSize().width, Framework.TEXTFIELD_HEIGHT);
                }
                public boolean isFocusable()
                {
                    return false;
                }
            };
            return component;
        }

        protected EasyFilterWidget createFilterWidgetPart(XWidget a_widget)
        {
            // Row -2 is the datasource's filter row. Its field state is set and its value is
            // written back to itself before the wrapper is created.
            a_widget.setDataSource(m_dataSource, -2);
            a_widget.setInGrid(true, true);

            AbstractDatasource.Field field = m_dataSource.getField(-2, m_colName);
            field.setState(1);
            field.setValue(field.getValue());

            EasyFilterWidget easyFilterWidget = headerFactory.createFilterWidget(a_widget, this);

            // The Ctrl+A binding is removed from the filter widget.
            removeCtrlAKeyBinding(a_widget);

            // In GUI test mode, filter widgets get stable names built from the form test id, tab
            // number and column name.
            if (Webtop.inGuiTestMode())
                a_widget.setName(m_form.getTestId()+"_ef"+getTabNumber()+"_"+m_colName);

            return easyFilterWidget;
        }

        private boolean isRightAligned()
        {
            return m_columnAlignment != null && m_columnAlignment.equals("right");
        }
    
    /**
     * Returns the cached widget for the row (row -1 is the totals row) or builds one from m_type;
     * type 5 yields null and any unknown type returns null without caching, so callers must handle
     * a null result.
     */
    public JComponent createWidget(int a_rowNumber)
    {
      int widgetType = m_type;
      int widgetSubType = m_widgetsubType;
      JComponent component;

      Border cellBorder;
      // row -1 is the totals row
      if (a_rowNumber == -1)
      {
        widgetType = 1;
        widgetSubType = 2;
        component = m_totalWidget;
        cellBorder = TOTALSCELLBORDER;
      }
      else{
          component = m_columnWidgets.getElementAt(a_rowNumber);
          cellBorder = getCellBorder4UI();
      }
      
      if (component != null)
      {
        // A cached widget may have been moved to another row, so its row header listener is
        // rebound to the header of the row it now belongs to.
        refreshRowHeaderMouseListeners(component, a_rowNumber);
        removeCtrlAKeyBinding(component);
        return component;
      }
      switch (widgetType)
      {
        case 1: {
          // Date edits are created with m_size - 3 because setTypeToEdit widened date columns by 3
          // characters; for example a stored size of 13 gives an edit of 10.
          component = XGrid.this.m_form.getWF().createXEdit((isDate() ? m_size - 3 : m_size),m_maxSize,widgetSubType,XGrid.this.m_dataSource, m_colName,
                         m_depOnParent,a_rowNumber, m_smartLinkRef,null,false,m_columnAlignment, false);
          ((XWidget) component).setInGrid(true, false);
          component.setOpaque(true);
          if(m_useColumnSize)
              component.setPreferredSize(new Dimension(m_sizeInpx, component.getPreferredSize().height));
          if (Webtop.inGuiTestMode())
          {
            component.setName(getTestId(a_rowNumber));
          }
          if(m_displaylength != -1)
          {
            ((XEdit)component).setDisplaylength(m_displaylength);
          }
          break;
        }
        case 2: {
          component = XGrid.this.m_form.getWF().createXTime(m_size, XGrid.this.m_dataSource, m_colName, m_depOnParent,a_rowNumber,m_displayOnly,m_showSeconds, null);
          ((XWidget) component).setInGrid(true, false);
          if(m_useColumnSize)
            component.setPreferredSize(new Dimension(m_sizeInpx, component.getPreferredSize().height));
          
          if (Webtop.inGuiTestMode())
          {
            component.setName(getTestId(a_rowNumber));
          }
          break;
        }

        case 3: {
          if(m_size == -1)
            m_size = 15;
          // Each row's list box gets items of its own: the items hold the multi-select checkboxes,
          // so with shared items a choice in one row would be the choice of every row.
          XListItem[] items = m_options == null ? null : new XListItem[m_options.length];
          for (int i = 0; items != null && i < items.length; i++)
          {
            items[i] = new XListItem(m_options[i].getValue(), m_options[i].getText());
            items[i].setIcon(m_options[i].getIcon());
          }
          component = XGrid.this.m_form.getWF().createXListBox(items,m_size,XGrid.this.m_dataSource, m_colName,m_depOnParent,a_rowNumber ,m_widgetsubType,false, null, m_multiSelectListbox);
          ((XWidget) component).setInGrid(true, false);
          if(m_useColumnSize){
          component.setPreferredSize(new Dimension(m_sizeInpx,component.getPreferredSize().height));
          }else{
          component.setPreferredSize(new Dimension(component.getPreferredSize().width,component.getPreferredSize().height));
          }
          if (Webtop.inGuiTestMode())
          {
            component.setName(getTestId(a_rowNumber));
          }
          break;
        }

        case 4: {
          if(m_size == -1)
            m_size = 6;
            if (m_readOnly != null)
              component = XGrid.this.m_form.getWF().createXCheckBox(m_checkedValue, m_uncheckedValue, m_label,
                  XGrid.this.m_dataSource, m_colName, m_depOnParent, a_rowNumber, m_yesValue, m_noValue, null, false, false, m_readOnly);
            else
              component = XGrid.this.m_form.getWF().createXCheckBox(m_checkedValue, m_uncheckedValue,
                  m_label, XGrid.this.m_dataSource, m_colName, m_depOnParent, a_rowNumber, m_yesValue, m_noValue, null);
          ((XWidget) component).setInGrid(true, false);
          if (Webtop.inGuiTestMode())
          {
            component.setName(getTestId(a_rowNumber));
          }
          ((XCheckBox)(component)).centerAlign();
          // Set up the preferred Size of the XCheckBox
          if(m_useColumnSize){
            component.setPreferredSize(new Dimension(m_sizeInpx, Framework.TEXTFIELD_HEIGHT));
          }else{
            // Without a pixel width, the checkbox width is m_size characters plus 6 px in the
            // common UI or 2 px otherwise; 6 characters at 7 px per char give 48 or 44.
            component.setPreferredSize(new Dimension(
                (m_size * (int)Framework.PIXELS_PER_CHAR + (XGrid.this.getFramework().getWebtop().inCommonUI() ? 6 : 2)), Framework.TEXTFIELD_HEIGHT));
          }
          // Adjust the border so that grid lines are not messed up.
          component.setBorder(cellBorder);
          break;
        }
        case 5: {
          component = XGrid.this.m_form.getWF().createXCharacterGroup(1, 1, false);
          break;
        }
        default:
          return null;
      }
      Dimension dim = component.getPreferredSize();
      
      if (XGrid.this.m_tallestWidgetInRow < dim.height)
        XGrid.this.m_tallestWidgetInRow = dim.height + 1;
      if (XGrid.this.m_widestWidgetInRow < dim.width)
        XGrid.this.m_widestWidgetInRow = dim.width;

      if (component instanceof XWidget)
      {
        if (a_rowNumber >= 0)
        {
          component.setBorder(cellBorder);
          RowHeader rowHeader = XGrid.this.m_rowHeaders.getElementAt(a_rowNumber);
          boolean toPanelToo = false;
          // Checkboxes also attach the row header listener to their panel, and only checkboxes
          // make the outer component draggable as well as the main one.
          if (component instanceof XCheckBox) {
            toPanelToo = true;
          }
          ((XWidget)component).addMouseListener(rowHeader, toPanelToo);
          XGrid.this.makeComponentDragEnabled(((XWidget)component).m_mainComponent, rowHeader, XGrid.this.isDropEnabled(), XGrid.this.isDragEnabled());
          XGrid.this.makeComponentDragEnabled(component, rowHeader, XGrid.this.isDropEnabled(), (toPanelToo && XGrid.this.isDragEnabled()));
        }
        else if (a_rowNumber == -1)
        {
          component.setBorder(cellBorder);
        }
      }

      if (a_rowNumber == -1)
      {
        m_totalWidget = component;
      }
      else
      {
        m_columnWidgets.setElementAt(component,a_rowNumber);
      }

      // Allow the widget to shrink to zero size.
      component.setMinimumSize(XGrid.s_zeroSize);
      
      if (isSelected())
      {
        changeWidgetSelected(component, isSelected());
      }
      
      return component;
    }
    
    private void removeCtrlAKeyBinding(JComponent component){
    	if(component instanceof XWidget){
    		JComponent mainComponent = ((XWidget)component).getMainComponent();
    		if(mainComponent == null){
    			mainComponent = component;
    		}
    		InputMap inputMap = mainComponent.getInputMap(JComponent.WHEN_FOCUSED);
    		// Binding Ctrl+A to an empty action name in the focused input map stops the widget's
    		// own select-all for that key.
    		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), "");
    	}
    }

    public void setTypeToEdit(int a_editType, String smartLinkRefFields)
    {
      setTypeToEdit(a_editType, smartLinkRefFields, "left");
    }

    public void setTypeToEdit(int a_editType, String smartLinkRefFields, String a_columnAlignment)
    {
      m_type = 1;
      m_widgetsubType = a_editType;
      m_smartLinkRef = smartLinkRefFields;
      this.m_columnAlignment = a_columnAlignment;
      
      // Date columns are widened by 3 characters.
      if(m_size != -1 && isDate())
            m_size = m_size+3;
    }

    public void setTypeToTime(boolean a_displayOnly, boolean a_showseconds)
    {
      m_type = 2;
      m_size = -1;
      m_displayOnly = a_displayOnly;
      m_showSeconds = a_showseconds;
    }

    public void setTypeToCheckBox(String a_checkedValue, String a_uncheckedValue, String a_label, String a_yesValue, String a_noValue, Boolean readOnly)
    {
      m_type = 4;
      m_label = a_label;
      m_checkedValue = a_checkedValue;
      m_uncheckedValue = a_uncheckedValue;
      m_yesValue = a_yesValue;
      m_noValue = a_noValue;
      m_readOnly = readOnly;
    }

    public void setTypeToCheckBox(String a_checkedValue, String a_uncheckedValue, String a_label, String a_yesValue, String a_noValue)
    {
      // same as the 6-argument method, but passing readOnly as null
      setTypeToCheckBox(a_checkedValue, a_uncheckedValue, a_label, a_yesValue, a_noValue, null);
    }
    
    public void setTypeToListBox(int a_listboxType, XListItem[] a_options)
    {
      m_type = 3;
      m_widgetsubType = a_listboxType;
      m_options = a_options;
      m_multiSelectListbox = false;
    }

    public void setTypeToCharacterGroup(XCharacterGroup a_group)
    {
      m_type = 5;
    }

    public void setTypeToMultiSelectListBox(int a_listboxType, XListItem[] a_options)
    {
      m_type = 3;
      m_widgetsubType = a_listboxType;
      m_options = a_options;
      m_multiSelectListbox = true;
    }

    public int getGroupId()
    {
      return m_group != null ? m_group.getGroupId() : 0;
    }

    public boolean isInitialHidden()
    {
        return m_initialHidden;
    }

    public void setCDF(boolean isCDF)
	{
	    m_isCDF = isCDF;
	}
    
    
    public boolean isCDF()
    {
    	return m_isCDF;
    }
    
    public boolean isForeverHidden()
    {
      // Only version 1 customization consults forever-hidden rules beyond the local flag.
      if (m_customizationProvider != null && m_customizationProvider.getVersion() == 1)
      {
        isInitialHiddenForeverHidden();
        // Bind to the customization state only once per column, and never
        // talk with the server from the event thread.
        if (!m_fhCustomizationCheckDone && !SwingUtilities.isEventDispatchThread()) {
          // The flag is set before the call, so the provider is asked at most once per column even
          // if it fails.
          m_fhCustomizationCheckDone = true;
          m_foreverHidden = m_customizationProvider.isForeverHidden(this);
        }
      }
      return m_foreverHidden;
    }
    
    // this method has the role of initialHidden AND isForeverHidden at the same time,
    // the column group data must be set up before it is called
    public boolean isInitialHiddenForeverHidden() 
    {
      // Computed once per column and only for initially hidden columns; afterwards the cached
      // m_foreverHidden is returned.
      if (!m_ihForeverHiddenDone && m_initialHidden)
      {
        XVirtualGroup lastDone = null;
        XVirtualGroup group = getVirtualGroup();
        // Walks up hidden ancestor groups and stops at the first visible group, the top, or once
        // the column is marked forever hidden.
        while (!m_foreverHidden && group != null && !group.isVisible()) {
          if (isGroupHiddenByScript(group, lastDone)) {
            m_foreverHidden = true;
            break;
          }
          lastDone = group;
          group = group.getVirtualGroup();
        }
        m_ihForeverHiddenDone = true;
      }
      return m_foreverHidden;
    } // isInitialHiddenForeverHidden

    /**
     * A hidden group counts as hidden by script when some member column was not initially hidden,
     * so it must have been hidden later; nested groups are checked recursively.
     */
    private boolean isGroupHiddenByScript(XVirtualGroup a_group, XVirtualGroup a_lastDone)
    {
      boolean hidden = false;
      if (a_group != null && !a_group.isVisible())
      {
        for (IHideable element : a_group.getMembers()) {
          if (element instanceof Column)
          {
            if (!((Column)element).isInitialHidden()) {
              hidden = true;
              break;
            }
          }
          else if (element instanceof XVirtualGroup) {
            // Skips the child group that the caller walked up from, so it is not checked twice.
            if (element != a_lastDone) {
              if (isGroupHiddenByScript((XVirtualGroup)element, null)) {
                hidden = true;
                break;
              }
            }
          }
        }
      }
      return hidden;
    } // isGroupHiddenByScript
    
    private void refreshRowHeaderMouseListeners(JComponent a_component, int a_rowNumber)
    {
      if (a_rowNumber != -1)
      {
        if ((a_component instanceof XWidget) || (m_type == 4))
        {
          MouseListener[] listeners = a_component.getMouseListeners();
          for (int i = 0; i < listeners.length; i++)
          {
            if (listeners[i] instanceof RowHeader)
            {
              a_component.removeMouseListener(listeners[i]);
            }
          }
          RowHeader rowHeader = XGrid.this.m_rowHeaders.getElementAt(a_rowNumber);
          a_component.addMouseListener(rowHeader);
        }
      }
    }
    /**
     * Purpose: Implementation of IHideable interface
     * @param a_visible specifies if the column should be displayed
     */
    @Override
    public void setVisible(boolean a_visible)
    {
      // Initially hidden columns keep their forever-hidden state; only other columns follow the
      // requested visibility.
      if (!m_initialHidden)
        m_foreverHidden = !a_visible;
      
      if (XGrid.this.m_originalColumns.size() > 0)
      {
        // m_index is used as the position in m_originalColumns, so both vectors must keep the same
        // column order.
        Column orig = XGrid.this.m_originalColumns.elementAt(m_index);
        if (orig != null) orig.m_foreverHidden = !a_visible;
      }
      if (!a_visible)
      {
        if (m_columnHeader != null){
          // The header and cells are removed from both the frozen and slidable panels because the
          // column may sit in either.
          XGrid.this.m_slidableColumnHeaderPart.remove(m_columnHeader);
          XGrid.this.m_frozenColumnHeaderPart.remove(m_columnHeader);
        }
        if (m_easyFilterWidget != null){
            XGrid.this.m_slidableColumnHeaderPart.remove(m_easyFilterWidget);
            XGrid.this.m_frozenColumnHeaderPart.remove(m_easyFilterWidget);
            XGrid.this.m_filterComponentSet.remove(m_easyFilterWidget);
      }
        for (JComponent widget : m_columnWidgets){
          XGrid.this.m_slidablePart.remove(widget);
        	XGrid.this.m_frozenPart.remove(widget);
        	XGrid.this.m_gridComponentSet.remove(widget);
        }
        // When the last visible column goes, the grid's parent container is hidden as well.
        if (!XGrid.this.hasVisibleColumns())
          XGrid.this.getParent().setVisible(false);
      }
    }
    
    public void setSizeInPx(int pxSize)
    {
        if(pxSize > 0){
            m_sizeInpx = pxSize;
            m_useColumnSize = true;
        }
    }

    public void setCustomizedWidth(int a_size,boolean px, int a_sizePx){
        // A width of 0 is always treated as a pixel width, even when px is false.
        if(px || a_size == 0){
            m_sizeInpx = a_sizePx;
            m_size = a_size;
            m_useColumnSize = true;
        }else{
            m_size = a_size;
            m_useColumnSize = false;
        }
    }

    /**
     * Purpose: Implementation of IHidable interface
     * @param a_group specifies the VirtualGroup the column is a member of
     */
    @Override
    public void setVirtualGroup(XVirtualGroup a_group)
    {
      m_group = a_group;
      if (m_group != null)
        m_group.addMember(this);
    }

    public void setDisplaylength(int displaylength)
    {
      m_displaylength = displaylength;
    }

    /**
     * Purpose: Implementation of IHideable interface
     * @return a virtual group the column belongs to
     */
    @Override
    public XVirtualGroup getVirtualGroup()
    {
        return m_group;
    }

    /**
     * Method returns the width of first cell in the column.
     *
     * @return Width of the first cell in the column.
     */
    public int getWidth() {
      JComponent widget = m_columnWidgets.getElementAt(0);
      return widget != null ? widget.getWidth() : -1;
    }

    private String getTestId(int a_rowNumber)
    {
      StringBuffer id = new StringBuffer(XGrid.this.m_form.getTestId());
      id.append("_f");
      id.append(XGrid.this.getTabNumber());
      id.append("_");
      id.append(m_colName);
      id.append("_");
      id.append(a_rowNumber);
      return id.toString();
    }

	public void datasourceLabelChanged(String a_newLabel) {
	}

    public void datasourceValueChanged(String a_newValue) {
	}

    public void setAppearance(short a_appearance) {
	}                

    public void setEnabled(boolean a_enabled) {
	}

	public void setReadOnly(boolean a_readOnly) {
	}
    
    /**
    * Update CUFI state for this column.
    * @param a_visible if set to true, the column will be displayed as per forever hidden and initial hidden settings,
    * otherwise the column will be forcefully hidden.
    */
    public void setCufiVisible(boolean a_visible)
    {
      // If it's a fake column then don't mess around with other done columns.
      if (!m_real){
        if (!a_visible){
          m_cufiVisible = a_visible; 
        }
        return;
      }
      
      m_cufiVisible = a_visible;
      for (int i = 0; i < m_numContinuations; i++)
      {
        // Continuation columns follow this column directly in m_columns, at m_index + 1 through
        // m_index + m_numContinuations.
        Column col = XGrid.this.m_columns.elementAt(m_index + i + 1);
        col.m_cufiVisible = a_visible;
      }
      // if setting CUFI visibility to false on a frozen column, decrement frozen column count by the column and its continuations
      if(isFrozen() && !a_visible){
    	  // The frozen count drops by the column plus its continuations; a column with 2
    	  // continuations and 5 frozen columns leaves 3.
    	  m_noOfFrozenColumns[0] = XGrid.this.m_noOfFrozenColumns[0] - this.m_numContinuations - 1;
      }
    }

    public void setForeverHidden() 
    { 
      m_foreverHidden = true;
    }

    /**
    * @return The CUFI visibility setting for this column.
    * @see setCufiVisible
    */
    public boolean isCufiVisible()
    {
      return m_cufiVisible;
    }
    
    public void setDirtyState(int state, boolean doSubcolumns)
    {
      m_dirtyState = state;
      if(doSubcolumns)
      {
          // reset subcolumns to the same state
          for (int i = 0; i < m_numContinuations; i++)
          {
              Column col = XGrid.this.m_columns.elementAt(m_index + i + 1);
              col.m_dirtyState = state;
          }
      }
    }

    public int getDirtyState()
    {
      return m_dirtyState;
    }

    public boolean hasDirtyState()
    {
      return m_dirtyState != 0;
    }

    @Override
    public boolean isVisible()
    {
      // A column is visible only when it is not forever hidden, CUFI allows it, and it has an
      // order other than -1.
      return (!m_foreverHidden && m_cufiVisible && m_order != -1);
    }
    
    public int isSorted(){
    	return m_sorted;
    }
    
    /**
     * Moves through unsorted to ascending, ascending to descending and descending back to
     * ascending, and clears the sort state of any other sorted column so that at most one column
     * is sorted.
     */
    public void sort(){
    	m_customizationDirty = true;
    	Column currentSorted = null;
      // The previously sorted column is found before this column's direction changes.
      for (Column col : m_columns){
        if (col.isSorted() != 0){
          currentSorted = col;
          break;
        }
      }
    	
        if ((m_sorted == 0) || (m_sorted == DESCENDING)){
          // not sorted or in DESC, change ASC
          m_sorted = ASCENDING;
          m_columnHeader.m_sortButton.setIcon(ResourceFactory.makeIcon(s_ascendingActiveImage));
        }else{ //ASC 
          m_sorted = DESCENDING;
          m_columnHeader.m_sortButton.setIcon(ResourceFactory.makeIcon(s_descendingActiveImage));
        }
  			if(currentSorted != null && currentSorted != this)
  			{
  				currentSorted.m_sorted =0;
          currentSorted.m_columnHeader.m_sortButton.setIcon( ResourceFactory.makeIcon(s_ascendingImage));
  			}

    	// With the whole data set held locally the grid is refreshed here; otherwise the listener
    	// is asked to sort by the first sorted column.
    	if (m_dataSource.holdsCompleteDataSet()){
    		refreshGrid();
      }else{
        int size = m_columns.size();
        Column c;
        for (int i = 0; i < size; i++){
          c = m_columns.elementAt(i);
          if (c.isSorted() != 0){
            m_gridListener.sortColumn(c.m_colName, (c.m_sorted == ASCENDING));
            return; 
          }
        }
      }
    }
    
    private boolean isSortingAllowed(){
    	return m_dataSource.isSortingAllowed(m_colName);
    }

    private boolean isSortDirectionDesc(){
    	return m_dataSource.isSortDirectionDesc(m_colName);
    }
    public Column cloneColumn()
    {
      try
      {
        // This is a shallow copy, so the clone shares the widget vector and header with the
        // original.
        return (Column) super.clone();
      }
      catch(CloneNotSupportedException e)
      {
        // try-catch needed because CloneNotSupportedException is non-RuntimeException
        return null;
      }
    }
    
    public AbstractDatasource.DataColumn getDataSourceColumn()
    {
      if (m_dataSource == null)
        return null;
    
      return m_dataSource.getColumn(m_colName);
    }
    
    public void setSelected(boolean a_selected)
    {
      // Widget colors change only when the state really changes on a visible column, but the flag
      // is always stored.
      if (a_selected != m_isSelected && isVisible())
      {
        changeColumnSelected(a_selected);
      }
      m_isSelected = a_selected;
    }
    
    public boolean isSelected()
    {
      return m_isSelected;
    }
    
    private void changeColumnSelected(boolean a_selected)
    {
      for(JComponent widget : m_columnWidgets)
      {
        changeWidgetSelected(widget, a_selected);
      }
    }
    
    private boolean isWidgetSelected(JComponent widget)
    {
      AbstractDatasource.Field field = ((XWidget)widget).getField();
      if (m_dataSource.getSelectedRows().contains(field.getRow()))
        return true;
      return false;
    }
    
    public abstract String getHighlightColourCode();
    
    private void changeWidgetSelected(JComponent widget, boolean a_selected)
    {
      // Colors are changed only when the requested state differs from the column's current
      // selected state, so the flag must be updated after this call.
      if (widget != null && isSelected() != a_selected)
      {
          Color backgroundColor = a_selected ? UIManager.getColor(getHighlightColourCode()): 
              widget.getBackground() == null ? UIManager.getColor( "Panel.background" ) : widget.getBackground();
          // Widgets whose row is not selected in the data source get the inverse highlight;
          // widgets in selected rows get a plain background instead.
          if (widget instanceof XWidget && !isWidgetSelected(widget))
            ((XWidget)widget).setInverse(a_selected, UIManager.getColor(getHighlightColourCode()));
          else
            widget.setBackground(backgroundColor);
      }
    }
	    
	    /**
	     * Specialized edit control for the easy filter area.
	     * It applies the filter on the datasource when an action is performed.
	     */
	    public class FilterEdit extends XEdit implements ActionListener {
	        /*
	         * Create the filter edit with a given width.
	         */
	        public FilterEdit(Framework a_framework, int a_size, int a_type, String a_fieldName) {
	            // With a column maximum, the common UI uses it directly; otherwise 2 more
	            // characters are allowed for a leading comparison operator. Without a maximum the
	            // limit is the field width plus 20.
	            super( a_framework, 
	                   a_size , 
	                   (Column.this.m_maxSize > 0) ? (a_framework.getWebtop().inCommonUI()?Column.this.m_maxSize:Column.this.m_maxSize+2) : (a_size+20), 
	                   a_type, 
	                   a_fieldName, 
	                   null, 
	                   null);
	            setTriggerChangeAfterCalendar(true);
	            addActionListener(this);
	            setOpaque( false );
	        }

	        public void setOpaque( boolean opaque ) {
	        	super.setOpaque(opaque);
	        }
	        
	        /*
	         * Apply the filter with the new value on the datasource.
	         */
	        public void actionPerformed(ActionEvent e) {
	        	// The typed value is written to the datasource first; the filter is applied here
	        	// only when the form does not filter directly on each change.
	        	super.updateDatasourceWithValue(false);
	        	if ( !XGrid.this.m_form.isDirectFilteringWanted()) {
	        		XGrid.this.m_dataSource.applyFilter();
	        	}
	        }
	        
	        /*
	         * Assign the name to the field and to the calendar button (if there is one)
	         */
	        
	        public void setName(String a_name) {
	            super.setName(a_name);
	            if( m_calendarButton != null ) {
	                // The calendar button name comes from the field name by replacing the first
	                // "_ef" with "_ezc", so both can be found by matching names.
	                m_calendarButton.setName(a_name.replaceFirst("_ef","_ezc"));
	            }
	        }
	        
	        /**
	         * Outside the common UI only:
	         * the text field limit is m_maxSize, 
	         * but when the field value starts with >, < or = it is m_maxSize + 2
	         */
	        public void keyTyped(KeyEvent e) {
	        	if(!m_framework.getWebtop().inCommonUI()){
	        		if (Column.this.m_maxSize>0) {
	        			if (((JTextField)m_mainComponent).getDocument() instanceof XEdit.JTextFieldLimit) {
	        				XEdit.JTextFieldLimit theLimit = (XEdit.JTextFieldLimit)((JTextField)m_mainComponent).getDocument();
	        				// Now that we know we're dealing with a JTextFieldLimit ...
	        				if ( theLimit.hasLimit() )
	        				{
	        					// check whether the text begins with >, <, or = or the typed key is one of those symbols
	        					String text = (( JTextField )m_mainComponent).getText();
	        					// The limit switches to m_maxSize + 2 when the text starts with,
	        					// or the typed key is, '>', '<' or '='. Example: with m_maxSize
	        					// 10, ">=1234567890" fits in 12 characters.
	        					if (text.startsWith(">") || e.getKeyChar()=='>' 
	        					    || text.startsWith("<") || e.getKeyChar()=='<'
	        					    || text.startsWith("=") || e.getKeyChar()=='='){
	        						// The limit changes only when it is one of the two expected
	        						// values, so a limit set elsewhere is left alone.
	        						if (theLimit.getLimit()== Column.this.m_maxSize) {
	        							theLimit.setLimit(Column.this.m_maxSize+2);
	        						}
	        					} else {
	        						if (theLimit.getLimit()==Column.this.m_maxSize+2) theLimit.setLimit(Column.this.m_maxSize);
	        					}	
	        				}
	        			}
	        		}
	        	}
	        	
	        	// The limit is adjusted before the key reaches the field, so the operator
	        	// character that was just typed is already checked against the larger limit.
	        	super.keyTyped(e);
	        }
	    }

        /**
         * @return Returns the easy filter widget.
         */
        public EasyFilterWidget getEasyFilterWidget() {
            return m_easyFilterWidget;
        }
        
        /**
         * Marks that the column header got a separator.
         */
        public void setHasSeparator() {
            hasSeparator = true;
        }
        
        /**
         * Returns whether the column header got a separator 
         * @return
         */
        public boolean getHasSeparator() {
            return hasSeparator;
        }
    }
    
    /*
     * This class is used as a mouse listener. It informs the given
     * RepaintingClass when the mouse enters or exits, so that it can
     * repaint itself.
     */
    public class MouseRepaintListener implements MouseListener {
        
        private RepaintingClass repaintingClass; 
        
        /**
         * The default constructor. 
         * @param repaintingClass
         */
        public MouseRepaintListener( final RepaintingClass repaintingClass ) {
            this.repaintingClass = repaintingClass;
        }
        
        public void mouseClicked(MouseEvent e) {}
        
        public void mousePressed(MouseEvent e) {}
        
        public void mouseReleased(MouseEvent e) {}
        
        public void mouseEntered(MouseEvent e) {
            this.repaintingClass.setIsMouseOver( true );
        }
        
        public void mouseExited(MouseEvent e) {
            this.repaintingClass.setIsMouseOver( false );
        }
    }

    /**
     * This interface defines methods which are needed to do the repainting 
     * when the mouse enters or leaves
     */
    public interface RepaintingClass {
        
        /**
         * This method gets called by the listener to inform the Component of 
         * how the mouse has changed over
         * @param a_isMouseOver True if mouse is over the component
         */
        public void setIsMouseOver( boolean a_isMouseOver );
        
        /**
         * Returns whether the mouse is over the component.
         * @return
         */
        public boolean isMouseOver();
        
        /**
         * return whether the component needs to be repainted during change 
         * of mouse enter or exit
         * @return
         */
        public boolean isRepaintEnabled();

    }
	
	/**
	 * The StandardUI ColumnHeader class.
	 * 
	 */
	public class StandardUIColumnHeader extends ColumnHeader implements StandardUIGridConstants {
        /**
         * Adds the customize and filter buttons to the upper left column header
         */
        protected void createUpperLeftColumnHeader(){
            super.createUpperLeftColumnHeader();
            
            if (m_form.authorizedToCustomizeGrid())
            {
                ImageButton customizeColumnsButton = new ImageButton(getFramework(),ResourceFactory.makeIcon("webtop/client/icons/customizebutton.gif"));
                customizeColumnsButton.setToolTipText(m_framework.getResource("WT_GRID.popupchangetooltip"));
                customizeColumnsButton.addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        customizeColumns();
                    }
                });
                customizeColumnsButton.setPreferredSize(s_buttonSize);
                if (Webtop.inGuiTestMode())
                	customizeColumnsButton.setName(m_form.getTestId() + "_pg" + getTabNumber());
                add(customizeColumnsButton);
            }
            
            ColumnHeader.FilterButton filterButton = new ColumnHeader.FilterButton(getFramework());
            filterButton.setPreferredSize(s_buttonSize);
            add(filterButton);
        }
        
        public StandardUIColumnHeader() {
            super();
        }

        public StandardUIColumnHeader(Column column) {
            super(column);
        }
	}

	/**
	 * The CommonUI ColumnHeader class.
	 * 
	 */
	public class CommonUIColumnHeader extends ColumnHeader implements CommonUIGridConstants{
        private JComponent getSelectAllButton(boolean hasMenuSelection) {
		    JCheckBox m_SelectAllButton = hasMenuSelection ? new SplitToolbarCheckboxButton(getForm().getTestId() + "_selectAll_" + getTabNumber()) : new JCheckBox();
		    if (m_framework.isInBidiMode())
		    	m_SelectAllButton.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			Command command = m_dataSource.getCommand("edit.selectall");
			if (null != command) {
				command.attachWidget(m_SelectAllButton);
			}

			m_SelectAllButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					AbstractButton abstractButton = (AbstractButton) e.getSource();
					ButtonModel buttonModel = abstractButton.getModel();
					Command command = m_dataSource.getCommand("edit.selectall");
					if (null != command) {
						// When the datasource has a select-all command, it does the selection; the
						// checkbox state picks between select-all and deselect-all.
						m_dataSource.invokeCommand(buttonModel.isSelected() ? "edit.selectall" : "edit.deselectall");
					} else {
						// Without that command only the rows that can be seen are selected or
						// deselected.
						selectAllVisible( buttonModel.isSelected() );
					}
				}
			});
			return m_SelectAllButton;
        }
        
        /**
         * This method creates a select all button in the upper left of the grid.
         * If the grid has a select button, the select all button is combined with it.
         * Otherwise just the select all button is displayed, unless the form supplies a select button.
         */
        protected void createUpperLeftColumnHeader() {
        	super.createUpperLeftColumnHeader();
            if (m_selectButton != null) {
                SplitButton bar = new SplitButton();
                bar.setOpaque(false);
                JComponent leftButton = this.getSelectAllButton(true);
                bar.add(leftButton);
                bar.add(m_selectButton);
                // The drop-down menu is made as wide as the select-all checkbox so the two look
                // like one control.
                m_selectButton.setMenuWidth(leftButton.getPreferredSize().width);
                super.add(bar);
            } else if ( !m_form.isSelectButtonSupplied()) {
                super.add(this.getSelectAllButton(false));
            }
        }
	    
        public CommonUIColumnHeader() {
            super();
        }

        public CommonUIColumnHeader(Column column) {
            super(column);
        }
	}

	/**
	 * The column header for a column.
	 * It holds the column label and, if the column can be sorted, a sort button.
	 */
	public abstract class ColumnHeader extends JPanel implements IDataSourceListener, DragGestureListener, DragSourceListener, DropTargetListener, MouseListener, RepaintingClass {
		Column m_column;
        private ColumnLabel m_label;
		private String m_runtimeLabel = null;
		private ImageButton m_sortButton = null;
        private AbstractDatasource.Field m_datasourceField = null;
        
        private String m_labelText, m_label2Text, m_label3Text;

        /**
         * Indicator whether the mouse is over the ColumnHeader or not 
         */
        private boolean isMouseOver = false;
        
        /**
         * The separators on the left and right of the header.
         */
        private HeaderSeparator m_leftSeparator, m_rightSeparator;
        
        /**
         * Create a default column header.
         */
        public ColumnHeader() {
            init();
            
            // Add the controller which handles the mouse enter / exit
            this.addMouseListener( new MouseRepaintListener( this ) );
        }
        
        /**
         * Get the optimal width of label
         * @return optimal width or -1 if width cannot be determined    
         */
        public int getOptimalWidth()
        {
        	int textWidth = -1;
        	if (m_label != null)
        	{
        		// Labels can span several lines; the width comes from the longest line plus 5
        		// pixels of margin.
        		String splittedText[] = m_label.getText().split("\n");
        		String selectedString = "";
        		for (String currentString : splittedText) {
        			if (currentString.length() > selectedString.length())
        				selectedString = currentString;
        		}
        		// An empty label keeps the result at -1, meaning no width could be found.
        		if (selectedString.length() > 0)
        			textWidth = m_label.getFontMetrics(m_label.getFont()).stringWidth(selectedString) + 5;
        	}
        	return textWidth;
        }
        
        public HeaderSeparator getLeftSeparator() { return m_leftSeparator; }
        public HeaderSeparator getRightSeparator() { return m_rightSeparator; }
        public String getText() { return m_label != null ? m_label.getText() : null; }
        
        /**
         * this method creates the upper left corner of the grid
         */
        protected void createUpperLeftColumnHeader(){
            if(m_dataScrollBar instanceof RelativeScrollBar)
                addComponentListener((RelativeScrollBar)m_dataScrollBar);
            // In bidi mode the layout gets the value 2 as its first argument instead of 0, so the
            // corner contents follow right-to-left orientation.
            setLayout(new VerticalFlowLayout(m_framework.isInBidiMode()?2:0,1,2));
            // The corner gets the same size as a row header, so it lines up with the row header
            // column below it.
            RowHeader rh = headerFactory.createRowHeader(0);
            Dimension d = rh.getPreferredSize();
            setPreferredSize(d);
            setMinimumSize(d);
            
        }
        
        /**
         * Create a grid column header.
         */
        public ColumnHeader(Column column) {
            m_column = column;
            init();
            // Registers this header to get label changes for the column field from the datasource.
            m_datasourceField = m_dataSource.addDataSourceListener(
                this, 0, column.m_colName);
        }
        
        /**
         * True if there is a column associated with the header
         * @return
         */
        public boolean hasColumn() {
        	return (m_column != null);
        }

        public void dragGestureRecognized(DragGestureEvent e) {
        	// On macOS the drag does not start unless the platform check allows drag and drop on
        	// this component.
        	if (SystemUtil.isMacOS() && !SystemUtil.isDragAndDropAllowedOnMac(e.getComponent())) {
				return;
			}
            // The dragged header is stored in a field of the grid, so all headers of this grid
            // share one drag state until dragDropEnd clears it.
            m_draggedColumnHeader = this;
            e.startDrag(DragSource.DefaultMoveDrop,
                    new StringSelection(m_draggedColumnHeader.m_column.m_label), 
                    this);
        }

        private void checkCursor(DragSourceDragEvent dragEvent, DragSourceEvent sourceEvent) {
            // Drag source events may come as drag or plain source events; the context is taken
            // from whichever one is not null.
            DragSourceContext c = dragEvent == null ? sourceEvent.getDragSourceContext() : dragEvent.getDragSourceContext();
            if (acceptDrag())
                c.setCursor(DragSource.DefaultMoveDrop);
            else c.setCursor(DragSource.DefaultMoveNoDrop);
        }
        public void dragEnter(DragSourceDragEvent event) {
            checkCursor(event, null);
        }

        public void dragOver(DragSourceDragEvent event) {
            checkCursor(event, null);
        }

        public void dropActionChanged(DragSourceDragEvent event) {
        }

        public void dragExit(DragSourceEvent event) {
            checkCursor(null, event);
        }

        public void dragDropEnd(DragSourceDropEvent event) {
            m_draggedColumnHeader = null;
            if (m_draggedOverColumnHeader != null) {
                m_draggedOverColumnHeader.repaint();
                m_draggedOverColumnHeader = null;
            }
        }

        public void dragEnter(DropTargetDragEvent event) {
        }

        public void dragOver(DropTargetDragEvent event) {
            // The header that was the target before is repainted so its drop arrow is removed
            // before this header becomes the target.
            if (m_draggedOverColumnHeader != this)
            {
                if (m_draggedOverColumnHeader != null)
                    m_draggedOverColumnHeader.repaint();
            }
            
            if (m_draggedOverColumnHeader != this)
            {
                // Dragging onto a header on the other side of the frozen boundary clears the drop
                // target, so acceptDrag rejects it and no arrow is painted.
                if (m_draggedColumnHeader.isFrozen() != isFrozen())
                {
                    m_draggedOverColumnHeader = null;
                    repaint();
                }
                else
                {
                    m_draggedOverColumnHeader = this;
                    repaint();
                }
            }
            // The first dragOver starts the timer, so the grid scrolls at most once every 500 ms
            // while the pointer stays over headers.
            if (m_draggedColumnsLastScrollTime == null)
            {
                m_draggedColumnsLastScrollTime = new Date();
            }
            Date now = new Date();
            if (now.getTime() - m_draggedColumnsLastScrollTime.getTime() > 500)
            {
                m_draggedColumnsLastScrollTime = now;
                // Asks for a rectangle 30 pixels wider on each side so the neighbouring header
                // scrolls into view and dragging can continue past the visible edge.
                scrollRectToVisible(new Rectangle(-30,0,getWidth() + 60, 20));
                repaint();
            }
        }

        public void dropActionChanged(DropTargetDragEvent event) {
        }

        public void dragExit(DropTargetEvent event) {
        }

        private void moveColumn(ColumnHeader a_movedHeader, ColumnHeader a_to)
        {
            // The display order must be read before any m_order is changed, because the loop below
            // rewrites m_order and then looks up positions by the old order.
            ArrayableVector<Integer> orderedColumns = getColumnsInCurrentOrder();
            Hashtable<Integer,Integer> usedOrders = new Hashtable<Integer,Integer>();
            Hashtable<Column, Column> movedColumns = new Hashtable<Column, Column>();
            int oldOrder = a_movedHeader.m_column.m_order;
            for (int i=0; i<=a_movedHeader.m_column.m_numContinuations; i++)
            {
                // Walks the moved header and each of its continuation columns, so a multi-column
                // header keeps its parts together and in the same relative order.
                int index = oldOrder + i;
                Integer realIndex = orderedColumns.getElementAt(index);
                Column column = m_columns.elementAt(realIndex);
                int toIndex = a_to.m_column.m_order;
                if (toIndex > oldOrder) {
                    // if moving to the right, and needing to jump over a multi-column header,
                    // recalculate the value for the "to" header and get the proper forward position 
                    toIndex += a_to.m_column.m_numContinuations;
                    // Example: header at order 2 with 1 continuation, target at order 5 with 2
                    // continuations: toIndex becomes 7, so the parts land at 6 and 7, ending where
                    // the target group ended.
                    column.m_order = toIndex - a_movedHeader.m_column.m_numContinuations + i;
                } else {
                    // moving to the left, take no special action
                    column.m_order = toIndex + i;
                }
                usedOrders.put(column.m_order, column.m_order);
                movedColumns.put(column, column);
            }
            // Second pass renumbers every other visible column from 0 upward, skipping orders
            // already taken by the moved columns, so orders stay unique and without gaps.
            int order = 0;
            for (int i=0; i<m_columns.size(); i++)
            {
                // Iterates in the current display order rather than by index in m_columns, so
                // columns that are not moved keep their relative positions.
                Integer index = orderedColumns.getElementAt(i);
                if (index != null)
                {
	                int columnIndex = index;
	                Column column = m_columns.elementAt(columnIndex);
	                // Columns with order -1 are not shown and keep that value; they take no slot
	                // in the renumbering.
	                if (column.m_order == -1)
	                    continue;
	                if (movedColumns.get(column) != null)
	                    continue;
	                while (usedOrders.get(order) != null)
	                    order++;
	                column.m_order = order;
	                order++;
                }
            }
        }
        
        public void drop(DropTargetDropEvent event) {
            if (m_draggedColumnHeader != null && m_draggedOverColumnHeader != null)
            {
                // Both flags are set before the rebuild so the new order counts as a user
                // customization that has not been saved yet.
                m_customizationDirty = true;
                m_columnOrderCustomized = true;
                moveColumn(m_draggedColumnHeader, m_draggedOverColumnHeader);
                // The grid is rebuilt only after moveColumn has set the final orders; rebuilding
                // first would lay out the old order.
                rebuildGrid();
                if (m_form.isPersonalizationDialogByBackend())
                    saveCustomizations(false);
            }
            // Completion is reported even when nothing moved, so the drag session always ends and
            // dragDropEnd clears the drag state.
            event.acceptDrop(DnDConstants.ACTION_MOVE);
            event.dropComplete(true);
        }
        
        private boolean acceptDrag ()
        {
            if (m_draggedColumnHeader == null)
                return false;
            if (m_draggedOverColumnHeader == null)
                return false;
            if (m_draggedOverColumnHeader == m_draggedColumnHeader)
                return false;
            // A header may not be dropped across the frozen boundary; frozen and scrolling columns
            // are only reordered among themselves.
            if (m_draggedOverColumnHeader != this && m_draggedColumnHeader.isFrozen() != isFrozen())
                return false;
            return true;
        }
        
        public void paint(Graphics g)
        {
            super.paint(g);
            // The arrow is drawn only on the current target header, never on the dragged header
            // itself.
            if (m_draggedColumnHeader != m_draggedOverColumnHeader 
                    && m_draggedOverColumnHeader == this)
            {
                g.setColor(Color.DARK_GRAY);
                // When the dragged header is left of the target, the arrow points right and the
                // bar is drawn at the right edge; otherwise it points left at the left edge.
                if (m_draggedColumnHeader.getX() < m_draggedOverColumnHeader.getX()) {
                    int x = getSize().width - 12;
                    int y = (int)(0.5 * getSize().height);
                    // Seven points make a right-pointing arrow: a shaft 4 pixels high from x to
                    // x+5 and a head from y-5 to y+5 whose tip is at x+10.
                    g.fillPolygon(new int[]{x, x + 5, x + 5, x + 10, x + 5, x + 5, x}, 
                            new int[]{y-2, y-2, y-5, y, y+5, y+3, y+3}, 
                            7);
                    g.fillRect(x + 10, 0, 2, getSize().height);
                } else {
                    int x = 12;
                    int y = (int)(0.5 * getSize().height);
                    g.fillPolygon(new int[]{x, x - 5, x - 5, x - 10, x - 5, x - 5, x}, 
                            new int[]{y-2, y-2, y-5, y, y+5, y+3, y+3}, 
                            7);
                    g.fillRect(x - 12, 0, 2, getSize().height);

                }
            }
        }
        
        private void init() {
        		if (m_framework.isInBidiMode())
        			applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);        		
        }
        
        public ColumnLabel createLabel(boolean hasSmartLink, String colName, String label) {
            // A runtime label, if set, replaces the label that was passed in.
            if (m_runtimeLabel != null)
                label = m_runtimeLabel;

            m_label = new ColumnLabel(hasSmartLink, colName, label);
            m_label.applyComponentOrientation(m_framework.getComponentOrientation());
            // The label covers most of the header, so the header's mouse listeners are copied to
            // it to keep hover and clicks working over the text.
            MouseListener[] mlisteners = getMouseListeners();
            if (mlisteners != null ) {
                for (int i = 0; i < mlisteners.length; i++){
                    m_label.addMouseListener(mlisteners[i]);
                }
            }
            add(m_label);
            
            if (gridCustomizable) {
	            DragSource dragSource = DragSource.getDefaultDragSource();
	            dragSource.createDefaultDragGestureRecognizer(m_label, DnDConstants.ACTION_MOVE, this);
	            new DropTarget(m_label, DnDConstants.ACTION_MOVE, this);
	            
	            // Drag and drop is also set up on each child of the label, since the mouse may
	            // press on a child instead of the label itself.
	            for (int i=0; i<m_label.getComponentCount(); i++)
	            {
		            dragSource.createDefaultDragGestureRecognizer(m_label.getComponent(i), DnDConstants.ACTION_MOVE, this);
		            new DropTarget(m_label.getComponent(i), DnDConstants.ACTION_MOVE, this);
	            }
            }
            
            // A sort button appears when the datasource holds all data or the column allows
            // sorting.
            if (m_dataSource.holdsCompleteDataSet() || m_column.isSortingAllowed()) {
                String image;
                m_sortButton = new ImageButton(getFramework());
                if (m_column.isSorted() == 0) {
                    if (m_column.isSortDirectionDesc())
                        image=s_descendingImage;
                    else {
                        image = s_ascendingImage;
                    }
                } else {
                    image = m_column.isSorted() > 0 ? s_ascendingActiveImage : s_descendingActiveImage;
                    // A column that is already sorted tells the grid listener about its sort
                    // direction while the header is built.
                    m_gridListener.sortColumn(m_column.m_colName, m_column.isSorted() == ASCENDING);
                }
                m_sortButton.setIcon(ResourceFactory.makeIcon(image));
                m_sortButton.setBorder(s_sortButtonBorder);
                m_sortButton.setAlignmentY(1.0f);

                m_sortButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        m_column.sort();
                    }
                });
                add(m_sortButton);
            }
            return m_label;
        }

		public boolean hasPopupMenu() {
			return m_column != null;
		}
		
		public boolean isFrozen()
		{
		    if (m_column != null && m_column.m_real)
		    {
			    // A real column is frozen when its display order is below the frozen count;
			    // headers without a column are never frozen.
			    return m_column.m_order < m_noOfFrozenColumns[0];
		    }
		    return false;
		}
		
        public void datasourceLabelChanged(String a_newLabel)
        {
            m_labelText = a_newLabel;
            setColumnHeaderLabel();
        }
        
        public void datasourceLabel2Changed(String a_newLabel)
        {
            m_label2Text = a_newLabel;
            setColumnHeaderLabel();
        }
        
        public void datasourceLabel3Changed(String a_newLabel)
        {
            m_label3Text = a_newLabel;
            setColumnHeaderLabel();
        }		

		public class ColumnLabel extends JPanel implements MouseListener {

			private String m_columnName;
			private JTextPane m_label = JTextComponentCreator.createTextPane();
			private boolean m_hasSmartlink;
			private static final int H_MARGIN = 4;
			private static final int V_MARGIN = 5;

			public ColumnLabel(boolean hasSmartlink, String columnName, String value) {
				
				addMouseListener(new MouseRepaintListener(ColumnHeader.this));

				m_columnName = columnName;
				m_hasSmartlink = hasSmartlink;
				this.setAlignmentY(Component.BOTTOM_ALIGNMENT);
				addMouseListener(XGrid.this); //selection support
				
	    		if(m_framework.isInBidiMode()){
					this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
					m_label.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
				}

				setFocusable(false);
				setOpaque(false);
				// A caret that ignores every call, so the read-only text pane never shows a cursor
				// or selection.
				m_label.setCaret(new DummyCaret());
				m_label.setEditable(false);
				m_label.setFocusable(false);
				m_label.setOpaque(false);

				m_label.setBorder(null); 
				m_label.setText(value);

				if (hasSmartlink)
				{
					MutableAttributeSet attrs = m_label.getInputAttributes();
					StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_LEFT);
					StyleConstants.setUnderline(attrs, true);

					StyledDocument doc = m_label.getStyledDocument();
					// Length + 1 stretches the range past the last character so the trailing
					// newline also gets the underline.
					doc.setCharacterAttributes(0, doc.getLength() + 1, attrs, false);

					m_label.setCursor(new Cursor(Cursor.HAND_CURSOR));
					m_label.addMouseListener(this);

					// Component name for GUI tests
					if(Webtop.inGuiTestMode())
					{
						 this.setName(m_form.getTestId() + "_sl" + getTabNumber() + "_"+ columnName);						
					}
				}
				// Evaluated before the smartlink and layout choices; m_column must already be set
				// when the label is built, or this line throws.
				if (m_column.isRightAligned() && m_column.m_numContinuations == 0)// A non-continued, right aligned column gets a right aligned header
				{
					MutableAttributeSet parattrs = m_label.getInputAttributes();
					StyleConstants.setAlignment(parattrs, StyleConstants.ALIGN_RIGHT);

					StyledDocument doc = m_label.getStyledDocument();
					// The paragraph range runs one past the text length so the last paragraph is
					// right aligned too.
					doc.setParagraphAttributes(0, doc.getLength() + 1, parattrs, false);

				}
				AbstractDatasource.DataColumn col = m_dataSource.getColumn(columnName);
				// The mandatory icon shows only when the framework switch is on and the datasource
				// has a mandatory field; col is used only here, so getColumn must return non-null
				// for this column name.
				if(m_framework.isMandatoryFieldIndicationOn() && hasMandatoryFields){
					if(col.isMandatory()){
						Image img = ResourceFactory.makeIcon("laf/icons/commonui/icn_required.png").getImage();
						// DiagonalLayout expects the icon added before the label; it checks index
						// 0 for an IconLabel to shift the label right.
						setLayout(new DiagonalLayout());
						IconLabel iconLabel = new IconLabel(new ImageIcon(img));
						Border emptyBorder = new EmptyBorder(2, 1, 0, 1);
						iconLabel.setBorder(emptyBorder);
						add(iconLabel);
					}
					else{
						setLayout(new LabelLayout());
						m_label.setBorder(new EmptyBorder(6, H_MARGIN, 0, H_MARGIN));
					}
				}
				else
				{
					if(getFramework().getWebtop().inCommonUI()){					
						boolean rightAlign = (m_column.isRightAligned() && m_column.m_numContinuations == 0)
								|| m_framework.isInBidiMode();
						setLayout(new CommonUIColumnHeaderLayout(rightAlign, m_label));
						m_label.setBorder(new EmptyBorder(V_MARGIN, H_MARGIN, V_MARGIN, H_MARGIN)); 
					}
					else{
						setLayout(new LabelLayout());
					}
				}

				// Component name for GUI tests
				if(Webtop.inGuiTestMode())
				{
					 m_label.setName(m_form.getTestId() + "_cl_"+ m_columnName);
				}		
				add(m_label);
			}


			public void mouseClicked(MouseEvent e)
			{
				if (e.getButton() == MouseEvent.BUTTON1)
					m_dataSource.invokeSmartLink(m_columnName);
			}

			public void mouseEntered(MouseEvent e)
			{
				repaint();
			}

			public void mouseExited(MouseEvent e)
			{
				repaint();
			}

			public void mousePressed(MouseEvent e)
			{
			}

			public void mouseReleased(MouseEvent e)
			{
			}

			public void setText(String value)
			{
				m_label.setText(value);
			}

			public String getText()
			{
				return m_label.getText();
			}

			/**
			 * For a smartlink header the text pane keeps only its own click listener, so grid
			 * selection and hover listeners attach to the panel alone and a click on the text
			 * opens the link rather than selecting.
			 */
			public void addMouseListener(MouseListener l)
			{
				super.addMouseListener(l);
				if (!m_hasSmartlink)
					m_label.addMouseListener(l);
			}
			private class IconLabel extends JLabel{
				public IconLabel(ImageIcon icon)
				{
					super(icon);
				}			
			}
			
			/** Non LAF layout stacking the header components below a top margin. */
			private class LabelLayout implements LayoutManager {
				private final int TOP_MARGIN = 3;

				public void addLayoutComponent(String name, Component component) {
				}

				public void layoutContainer(Container parent) {
					Component[] comps = parent.getComponents();
					int x = 0;
					int y = TOP_MARGIN;
					for (int i = 0; i < comps.length; i++) {
						int width = comps[i].getMaximumSize().width;
						int height = comps[i].getMaximumSize().height;
						// Only the text pane is clipped to the header; when wider than the header
						// it takes the whole header size.
						if (comps[i] == m_label && width > parent.getWidth()) {
							width = parent.getWidth();
							height = parent.getHeight();
						}
						if ((m_column.isRightAligned() && m_column.m_numContinuations == 0)
								|| m_framework.isInBidiMode())// A non-continued, right aligned
								// column gets a right aligned header
						{
							// x is reset for each component, so each one is right aligned on its
							// own, not placed in a row.
							x = parent.getWidth() - width;

						}

						comps[i].setBounds(x, y, width, height);
						y += height;
					}
				}

				public Dimension minimumLayoutSize(Container parent) {
					Component[] comps = parent.getComponents();
					int height = TOP_MARGIN;
					int width = 0;
					for (int i = 0; i < comps.length; i++) {
						height += comps[i].getMinimumSize().height;
						width = Math.max(width, comps[i].getMinimumSize().width);
					}
					return new Dimension(width, height);
				}

				public Dimension preferredLayoutSize(Container parent) {
					Component[] comps = parent.getComponents();
					int height = TOP_MARGIN;
					int width = 0;
					for (int i = 0; i < comps.length; i++) {
						height += comps[i].getPreferredSize().height;
						width = Math.max(width, comps[i].getPreferredSize().width);
					}
					return new Dimension(width, height);
				}

				public void removeLayoutComponent(Component component) {
				}
			}

			private class DummyCaret implements Caret {

				public void addChangeListener(ChangeListener arg0) { }

				public void deinstall(JTextComponent arg0) { }

				public int getBlinkRate() {
					return 0;
				}

				public int getDot() {
					return 0;
				}

				public Point getMagicCaretPosition() {
					return null;
				}

				public int getMark() {
					return 0;
				}

				public void install(JTextComponent arg0) { }

				public boolean isSelectionVisible() {
					return false;
				}

				public boolean isVisible() {
					return false;
				}

				public void removeChangeListener(ChangeListener arg0) { }

				public void setBlinkRate(int arg0) { }

				public void setMagicCaretPosition(Point arg0) { }

				public void setSelectionVisible(boolean arg0) { }

				public void setVisible(boolean arg0) { }

				public void paint(Graphics arg0) { }

				public void moveDot(int arg0) { }

				public void setDot(int arg0) { }}
			/** Non LAF layout placing the mandatory indicator next to the label. */
			private class DiagonalLayout implements LayoutManager{
				private static final int TOP_MARGIN = 2;
				private static final int MANDATORY_INDICATOR_GAP = 9;

				public void addLayoutComponent(String name, Component comp) {
				}

				public void removeLayoutComponent(Component comp) {
				}

				public Dimension preferredLayoutSize(Container parent) {
					Component[] comps = parent.getComponents();
					int height = TOP_MARGIN;
					int width = 0;
					for (int i = 0; i < comps.length; i++) {
						height += comps[i].getPreferredSize().height;                               
						width = Math.max(width, comps[i].getPreferredSize().width);
					}                               
					return new Dimension(width, height);
				}

				public Dimension minimumLayoutSize(Container parent) {
					Component[] comps = parent.getComponents();
					int height = TOP_MARGIN;
					int width = 0;
					for (int i = 0; i < comps.length; i++) {
						height += comps[i].getMinimumSize().height;                             
						width = Math.max(width, comps[i].getMinimumSize().width);

					}
					return new Dimension(width, height);
				}

				public void layoutContainer(Container parent) {
					Component[] comps = parent.getComponents();

					int x = 1;
					int y = TOP_MARGIN;
					boolean isMandatory = false;
					for (int i = 0; i < comps.length; i++) {


						int width = comps[i].getMaximumSize().width;                            
						int height = comps[i].getMaximumSize().height;
						if(i==0 && comps[i] instanceof IconLabel)
							isMandatory = true;
						if (comps[i] == m_label) {
							if (width > parent.getWidth()) {
								width = parent.getWidth();
								height = parent.getHeight();
							}
							// With the icon in front, the label moves 9 px right, up 2 px, and
							// loses 9 px of width. Example: maximum width 80 in a 60 px header
							// gives x = 10 and width 51.
							if (isMandatory) {
								x += MANDATORY_INDICATOR_GAP;
								y = y - 2;
								width = width - MANDATORY_INDICATOR_GAP;
							}



						}
						if ((m_column.isRightAligned() && m_column.m_numContinuations == 0)
								||
								//Bidi support: X indent as for a right aligned column
								m_framework.isInBidiMode()) {
							// In right aligned or bidi mode the label keeps a 9 px gap at the
							// right edge and the icon sits flush right; this overwrites the
							// shifted x above.
							if (comps[i] == m_label) {
								x = parent.getWidth() - width - MANDATORY_INDICATOR_GAP;

							}
							else {
								x = parent.getWidth() - width;

							}
						}
						comps[i].setBounds(x, y, width, height);  
						y += height;                            
					}
				}
			}

		}

		/**
		 * Joins the non-empty label lines with newlines, skipping empty second or third lines. The
		 * column width only grows: a wider label raises m_size, a narrower one leaves it as is.
		 */
		private void setColumnHeaderLabel()
		{
			m_runtimeLabel = m_labelText;
			if (StringUtil.notEmpty(m_label2Text))
			{
				if(m_runtimeLabel!=null)
				{
					m_runtimeLabel += "\n" + m_label2Text;
				}
				else
				{
					m_runtimeLabel = m_label2Text;
				}
			}
			if (StringUtil.notEmpty(m_label3Text))
			{
				if(m_runtimeLabel!=null)
				{
					m_runtimeLabel += "\n" + m_label3Text;
				}
				else
				{
					m_runtimeLabel = m_label3Text;
				}
			}

			int new_size=calculateRuntimeLabelWidth(m_runtimeLabel);
			// -1 from a null label never exceeds a size, so the column keeps its width.
			if ( new_size > m_column.m_size)
				m_column.m_size=new_size;
			if(m_label!=null)
				m_label.setText(m_runtimeLabel);

		}
		
		
		/**
		 * Returns the length of the longest of up to three lines, or -1 for null. Example:
		 * "Qty\nOrdered\nNow" gives 3, 8 and 3, so 8. The middle line's count includes its
		 * newline, and a label that starts with a newline is measured as one line.
		 */
		private int calculateRuntimeLabelWidth(String a_label){
			int runtimeWidth=-1;  // here -1 is the dummy length of label;
			int pos;
			if(a_label!=null)
			{
				pos=a_label.indexOf("\n");
				if(pos>0)
				{
					runtimeWidth=pos;
					int pos2=a_label.indexOf("\n",pos+1);
					if(pos2>0)
					{
						if((pos2-pos)>runtimeWidth)
							runtimeWidth=pos2 - pos ;
						if((a_label.length()-pos2 -1)>runtimeWidth)
							runtimeWidth=a_label.length()-pos2 -1;
					}
					else
					{
						if(a_label.length()-pos -1>runtimeWidth)
							runtimeWidth=a_label.length()-pos -1;
					}
				}
				else
					runtimeWidth=a_label.length();
			}
			return runtimeWidth;
		}
		
		public void datasourceValueChanged(String a_newValue)
		{
			//not used
		}

		public void setAppearance(short a_appearance) {}
		public void setEnabled(boolean enabled) {}
		public void setBrowseEnabled(boolean enabled) {}
		public void setReadOnly(boolean readonly) {}
		public void setDummyState(boolean dummy) {}

		/**
		 * A column marked forever hidden cannot be shown again; the column's own visibility flag
		 * is set before the panel's.
		 */
		public void setVisible(boolean a_visible)
		{
			if (m_column.m_foreverHidden && a_visible)
				a_visible = false;
			m_column.setCufiVisible(a_visible);
			super.setVisible(a_visible);
		}

		public void addListeners()
		{
			if (m_datasourceField != null)
				m_datasourceField.addListener(this);
		}

		public void removeListeners()
		{
			if (m_datasourceField != null)
				m_datasourceField.removeListener(this);
		}

		public void onHide()
		{
			if (m_column != null)
			{
				// At least one visible column must remain; hiding the last one only shows a
				// warning.
				if (getVisibleColumnsCount() == 1)
				{
					ModalDialog.showMessage(
							m_framework,
							m_framework.getResource("WT_GRID.LDMinColsError.desc"),
							m_framework.getResource("WT_GRID.LDMinColsError.title"),
							"warning.png", null);
					return;
				}
				StringBuffer reason = new StringBuffer();
				// The customization provider can veto hiding and write the reason shown in the
				// warning.
				if (m_customizationProvider != null && !m_customizationProvider.mayColumnBeHiddenOrMoved(m_column, reason))
				{
					String title = m_framework.getResource("WT_GRID.LDMinColsError.title");
					ModalDialog.showMessage(m_framework, reason.toString(), title, "warning.png", null);
					return;
				}
				m_column.setCufiVisible(false);
				// The column is marked dirty before the grid is rebuilt and the customizations
				// saved, in that order.
				m_column.setDirtyState(2, true);
				m_customizationDirty = true;
				rebuildGrid();
				saveCustomizations(false);
			}
		}

		public void toggleFreeze()
		{
			if (isFrozen())
				defrostColumn(m_column);
			else
				freezeColumn(m_column);
		}

		public void onResetCustomizations()
		{
			// The reset runs on the response handler thread, not the calling thread.
			Runnable r = new Runnable() {
				public void run()
				{
					// Each column is queried for isForeverHidden before the reset; the return
					// values are not used.
					int size = m_columns.size();
					for (int i = 0; i < size; i++)
					{
						Column column = m_columns.elementAt(i);
						column.isForeverHidden();
					}
					resetCustomizations();
				}
			};
			m_framework.getCommLib().getResponseHandleThread().addRunnable(r);
		}

		public void onCustomizeColumns()
		{
			customizeColumns();
		}

		/**
		 * Button in the column header that shows the filter popup menu.
		 */
		public class FilterButton extends ImageButton implements IDataSourceFilterListener, ActionListener
		{
			public FilterButton(Framework a_framework)
			{
				super(a_framework);
				// Icon and visibility are set from the datasource's current state before this
				// button starts listening for changes.
				filteringChanged(m_dataSource.isDataFiltered());
				setVisible(m_dataSource.isEasyFilterAllowed());
				setFocusable(false);
				m_dataSource.addDataSourceFilterListener(this);
				addActionListener(this);

				// Component name for GUI tests
				if(Webtop.inGuiTestMode())
				{
					 this.setName(m_form.getTestId() + "_fl" + getTabNumber());
				}
			}

			public void filteringChanged(boolean filtered)
			{
				if (filtered)
				{
					setIcon(ResourceFactory.makeIcon("webtop/client/icons/filter.gif"));
					setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/filter_mo.gif"));
					setToolTipText(m_framework.getResource("WT_GRID.filtertooltip"));
				}
				else
				{
					setIcon(ResourceFactory.makeIcon("webtop/client/icons/filter_dis.gif"));
					setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/filter_dis_mo.gif"));
					setToolTipText(m_framework.getResource("WT_GRID.filterofftooltip"));
				}
			}

			/**
			 * Only the filterAllowed flag counts; show is not used.
			 */
			public void easyFilteringVisible(boolean show, boolean filterAllowed)
			{
				setVisible(filterAllowed);
			}

			public void actionPerformed(ActionEvent e)
			{
				JPopupMenu popup = m_form.createPopupMenu(this);
				if (popup != null)
				{
					// showing the popup changes its invoker, so the original one is restored
					Component comp = popup.getInvoker();
					// The popup opens 5 px into the button.
					popup.show(this, 5, 5);
					popup.setInvoker(comp);
				}
			}

			public boolean isFilterHeaderShown()
			{
				return XGrid.this.isFilterHeaderShown();
			}
		}

		public void datasourceFieldFormatChanged(AbstractDatasource.FieldFormat a_fieldFormat) {}

		/**
		 * Each click toggles the column's selection.
		 */
		public void mouseClicked(MouseEvent e)
		{
			if (m_column != null)
				m_column.setSelected(!m_column.isSelected());
		}

		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}


		/**
		 * Extended to return true if the column is not null.
		 */
		public boolean isRepaintEnabled() {
			return hasColumn();
		}

		/**
		 * This method saves state that indicates whether the mouse cursor is over the given component.
		 */
		public void setIsMouseOver(boolean isMouseOver) {
			this.isMouseOver = isMouseOver;
			// both the left and the right separator follow the header state
			if( UIManager.getLookAndFeel() instanceof Ux3LookAndFeel ){
				if (this.m_leftSeparator != null )
					m_leftSeparator.setMouseOverColumnHeader(isMouseOver);

				if (this.m_rightSeparator != null )
					m_rightSeparator.setMouseOverColumnHeader(isMouseOver);
			}
				
		}

		/**
		 * Used during painting to paint column borders accordingly. 
		 */
		public boolean isMouseOver() {
			return isMouseOver;
		}
	}

	public class ComponentColumnHeader extends JPanel
	{
		public ComponentColumnHeader(JPanel panel)
		{
		}
	}

	/**
	 * This class was introduced in order to handle header separator state in relation to header state.
	 * If header state is active (mouse is over) then color of separators is different than
	 * when header state is not active (mouse is not over header).
	 */
	@SuppressWarnings("serial")
	public class HeaderSeparator extends JSeparator
	{
		// Fields.
		private Column m_column;

		private boolean m_mouseOverColumnHeader = false;
		
		public HeaderSeparator(Column column)
		{
			super(JSeparator.VERTICAL);

			m_column = column;
			
			// Separators are 2 px wide and 10 to 50 px high.
			setMaximumSize(new Dimension(2, 50));
			setMinimumSize(new Dimension(2, 10));
	
			Cursor cursor = new Cursor(Cursor.E_RESIZE_CURSOR);
			setCursor(cursor);			
			
			addMouseListener(new MouseAdapter() {

				/**
				 * Double click adjusts the width of the column to its optimal size.
				 * 
				 * @param e - mouse event.
				 */
				public void mouseClicked(MouseEvent e)
				{
					// Double and later clicks size the column to its content; single clicks do
					// nothing.
					if (e.getClickCount() >= 2)
					{
						m_column.adjustToOptimalSizeOnContentCompleteColumn();
					}
				}
			});				
		}
			
		public void setMouseOverColumnHeader(boolean a_mouseOver)
		{
			// Repaints only when the state actually changes.
			if (a_mouseOver != m_mouseOverColumnHeader) 
			{
				m_mouseOverColumnHeader = a_mouseOver;
				repaint();
			}
		}
		
		public boolean isMouseOverColumnHeader()
		{
			return m_mouseOverColumnHeader;
		}
	}

	/**
	 * Purpose of this separator is to allow to resize the column
	 * without painting the separator itself. 
	 *
	 */
	@SuppressWarnings("serial")
	public class InvisibleHeaderSeparator extends HeaderSeparator{
		public InvisibleHeaderSeparator(Column column) {
			super(column);
		}
		
		@Override
		public InvisibleSeparatorUI getUI() {
			return (InvisibleSeparatorUI) ui;
		}
		/**
		 * Every look and feel change installs InvisibleSeparatorUI again, so getUI can cast the
		 * current UI to it.
		 */
		public void updateUI() {
	        setUI(new InvisibleSeparatorUI());
	    }
	}

	public class StandardUIRowHeader extends RowHeader implements StandardUIGridConstants {

		public StandardUIRowHeader(int a_row) {
			super(a_row);
		}

		public JComponent getLeftMostComponent() {
			JComponent component = new JLabel();
			return component;
		}

		@Override
		public void init(int a_row) {
			super.init(a_row);
			if (isSelectableAndEnabled()) {
				// set a new cursor
				try {
					setCursor(getRowSelectionCursor());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		protected int getBaseColumnWidth() {
			return 16;
		}

		protected int getHorizonalPadding() {
			return 0;
		}

		public String getHighlightColourCode() {
			return "textHighlight";
		}

		protected int getColumnIncrement() {
			return 11;
		}

		ImageIcon getWarningIcon() {
			return ResourceFactory.makeIcon("webtop/client/icons/flag_yellow.png");
		}
	}

	public class CommonUIRowHeader extends RowHeader implements CommonUIGridConstants {

		private JCheckBox checkbox;


		public CommonUIRowHeader(int a_row) {
			super(a_row);
		}

		public JComponent getLeftMostComponent() {
			checkbox = new JCheckBox();
			checkbox.setEnabled(isSelectableAndEnabled());
			checkbox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Do not process if the row's selection did not change due to the checkbox
					// click.
					AbstractButton abstractButton = (AbstractButton) e.getSource();
					ButtonModel buttonModel = abstractButton.getModel();
					// Only acts when the checkbox state and the row's selection disagree, so a
					// programmatic setSelected that syncs the checkbox does not feed back into
					// another selection change.
					if (isSelected() != buttonModel.isSelected()) {

						int modifier = e.getModifiers();
						/*
						 * Treat clicking the checkbox as a ctrl-click, unless ctrl is already set
						 */
						if ((modifier & KeyEvent.CTRL_MASK) != KeyEvent.CTRL_MASK) {

							// The checkbox click is handled as a ctrl-click so it toggles this row
							// without clearing the other selections; adding the mask only when
							// ctrl is absent avoids setting the bit twice.
							modifier += KeyEvent.CTRL_MASK;
						}

						if (isFocusable()) {
							requestFocusInWindow();
						}
						onChangeRowSelection(buttonModel.isSelected(), m_rowNumber, modifier);
					}
				}
			});
			if (Webtop.inGuiTestMode()) {
				checkbox.setName(m_form.getTestId() + "_cb" + getTabNumber() + "_" + m_rowNumber);
			}
			if (m_framework.isInBidiMode()) {
				checkbox.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}
			return checkbox;
		}

		public void setSelected(boolean a_select) {
			super.setSelected(a_select);

			// Compares first so the checkbox is touched only on a real change; the header stays
			// the source of truth and the checkbox mirrors it.
			if (a_select != checkbox.isSelected()) {
				checkbox.setSelected(a_select);
			}
		}


		protected int getBaseColumnWidth() {
			return 4;
		}

		/**
		 * @return the width of the hidden checkbox plus the horizontal padding, else 0
		 */
		protected int getAdditionalWidth() {
			// A hidden checkbox still reserves its width plus padding, so toggling a row's enabled
			// state does not shift the header width.
			if (checkbox != null && !checkbox.isVisible()) {
				return checkbox.getPreferredSize().width + getHorizonalPadding();
			}
			return 0;
		}

		public void setEnabled(boolean a_enabled) {
			super.setEnabled(a_enabled);

			if (checkbox != null) {
				if (a_enabled) {
					checkbox.setVisible(true);
				} else {
					checkbox.setVisible(false);
				}
			}
		}

		protected int getHorizonalPadding() {
			return 4;
		}

		public String getHighlightColourCode() {
			return "gridHighlight";
		}

		public void mousePressed(MouseEvent ev) {

			super.mousePressed(ev);
		}


		protected int getColumnIncrement() {
			return 17;
		}

		ImageIcon getWarningIcon() {
			return ResourceFactory.makeIcon("webtop/client/icons/commonui/grid_alert.png");
		}
	}

	/**
	 * This row panel is always the first column in the row. What it holds however
	 * is user specific. It could be used for a number of things such as holding
	 * the edit row arrow indicator, or the select row check box.
	 */
	public abstract class RowHeader extends JPanel implements FocusListener, KeyListener, MouseListener,
			DragGestureListener {
		final XGrid grid = XGrid.this; // the grid, as XGridClosure10, 11, 14 and 15 reach it


		/**
		 * The row of data from which the components of the row are managed.
		 */
		protected int m_rowNumber;

		protected ImageButton m_rowCommandButton = null;
		private ImageButton m_rowAttachmentCommandButton = null;
		private ImageButton m_rowWarningIconButton = null;

		boolean m_selected = false;

		protected boolean m_enabled = true;

		private Color m_backColor = null;

		/**
		 * rollover color for mouse over events
		 */
		private Color mouseOverColour;


		public RowHeader(int a_row) {
			// The padding comes from a subclass method called during construction, before the
			// subclass's own fields are set; these overrides return constants for that reason.
			setLayout(new FlowLayout(FlowLayout.LEADING, getHorizonalPadding(), 0));
			m_rowNumber = a_row;
			if (m_framework.isInBidiMode())
				applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

			JLabel baseColumn = new JLabel();
			// The spacer takes the base width less padding on both sides; with the common UI, 4 -
			// 2*4 gives a width of -4, and with the standard UI, 16 - 0 gives 16.
			baseColumn.setPreferredSize(
					new Dimension(getBaseColumnWidth() - 2 * getHorizonalPadding(), m_tallestWidgetInRow));

			add(baseColumn);

			// add the left most component (e.g. a check box)
			add(getLeftMostComponent());

			// init and settings depending on the current components
			init(a_row);


			addFocusListener(this);
			addMouseListener(this);
			addKeyListener(this);
			mouseOverColour = UIManager.getColor("XGrid.mouseOver");
			// Falls back to a brightened highlight colour when the look and feel defines no grid
			// mouse-over colour.
			if (mouseOverColour == null) {
				// Brighten the highlight colour
				mouseOverColour = brighter(UIManager
                        .getColor(getHighlightColourCode()));
			}
		}

		private Color brighter(Color color) {
			int r = color.getRed();
			int g = color.getGreen();
			int b = color.getBlue();
			// Each channel is scaled by 1.1 and capped at 255, so 240 becomes 255 and 100 becomes
			// 110; pure black stays black.
			float factor = 1.1f;
			return new Color(Math.min((int) (r * factor), 255), Math
					.min((int) (g * factor), 255), Math.min(
							(int) (b * factor), 255));
		}


		/**
		 * Row accessor. Returns the index in the XGrids table of rows that this
		 * RowHeader associates with.
		 * 
		 * @return int
		 */
		public int getRow() {
			return m_rowNumber;
		}

		@Override
	    public boolean isFocusable() {
			if (m_rowHeadersAreFocusable) {
			    return super.isFocusable();
			} else {
			    return false;
			}
		}
		
		/**
		 * Returns the component in the first editable field in the row following this row header.
		 * @return the component in the first editable field in this row, or null if none.
		 */
		public Component getFirstEditableComponentInRow() {
		    return getComponentToGainFocus(m_rowNumber+1, false);
		}
		
		/**
		 * Return true if this row is selectable and enabled
		 * 
		 * @return
		 */
		protected boolean isSelectableAndEnabled() {
			return m_selectable && m_enabled;
		}
		
		private boolean hasFocusableChildren(Container a_container) {
		    for (Component component : a_container.getComponents()) {
		        if (component.isFocusable()) {
		            return true;
		        }
		        else if (component instanceof Container) {
		            // Returns the result for the first nested container outright, so later
		            // siblings after that container are not examined.
		            return hasFocusableChildren( (Container)component );
		        }
		    }
		    return false;
		}

		/**
		 * Return the left most component (e.g. a check box)
		 * 
		 * @return
		 */
		abstract JComponent getLeftMostComponent();

		/**
		 * Updates components when shown on a new row.
		 * 
		 * @param a_row
		 *            int
		 */
		public void init(int a_row) {
			m_rowNumber = a_row;

			boolean enabled = m_dataSource.isRowEnabled(a_row);
			// Stored inverted before setEnabled, so m_enabled still holds the opposite of the
			// datasource flag when setEnabled runs; any override reading m_enabled during that
			// call sees the old-looking value.
			m_enabled = ! enabled;
			setEnabled(enabled);
			
			// Registers this header at its row index, so the m_rowHeaders slot for a_row must
			// already exist; later key navigation looks up neighbouring headers by index in this
			// vector.
			m_rowHeaders.setElementAt(this, (a_row));

			updateRowCommand();
			
			updateRowAttachmentCommand();
			
			updateRowWarningIcon();

			setBorder(getCellBorder4UI());
			if (Webtop.inGuiTestMode()) {
				this.setName(m_form.getTestId() + "_rh" + getTabNumber() + "_" + m_rowNumber);
			}
		}
		
		/**
		 * The base width (not including padding) for the row.
		 * @return the base width for the row; used to calculate the preferred row width.
		 */
		protected abstract int getBaseColumnWidth();

		protected abstract int getHorizonalPadding();

		protected abstract int getColumnIncrement();


		/**
		 * Gets any addition width that may be needed by subclasses
		 * 
		 * @return
		 */
		protected int getAdditionalWidth() {
			return 0;
		}


		/**
		 * Uses the tallest widget in the row as height and widens the header for
		 * hidden buttons. If there's a select button the header is at least as wide
		 * as the upper left column header.
		 * 
		 * @return Dimension
		 */
		public Dimension getPreferredSize() {

			Dimension d = super.getPreferredSize();
			d.height = m_tallestWidgetInRow;

			// Hidden buttons keep their slot width, so every row header stays the same width
			// whether or not its button shows.
			if (m_rowCommandButton != null && !m_rowCommandButton.isVisible()) {
				d.width = d.width + s_buttonSize.width + getHorizonalPadding();
			}

			if (m_rowAttachmentCommandButton != null && !m_rowAttachmentCommandButton.isVisible()) {
				d.width = d.width + s_buttonSize.width + getHorizonalPadding();
			}

			if (m_rowWarningIconButton != null && !m_rowWarningIconButton.isVisible()) {
			    d.width = d.width + s_buttonSize.width ;
			}

			d.width += getAdditionalWidth();

			// With a select button, the header never gets narrower than the upper-left column
			// header (41), so the columns line up under it.
			if (m_selectButton != null && d.width < s_upperLeftColumnHeaderSize.width) {
				// Do not allow the width to shrink beneath the width needed by the select
				// button.
				d.width = s_upperLeftColumnHeaderSize.width;
			}

			// minimum width of the row header
			if (d.width < 40) {
				d.width = 40;
			}
			return d;
		}

		/**
		 * The grid to which this row header belongs.
		 * 
		 * @return the grid
		 */
		public XGrid getGrid() {
			return XGrid.this;
		}

		protected void updateRowCommand() {
			// create the command buttone once
			if (m_rowCommandButton == null && m_rowIcon != null) {
				m_rowCommandButton = new IdentifiableImageButton(getFramework(), m_commandId, m_rowUseIcon);
				m_rowCommandButton.setIcon(m_rowIcon);
				m_rowCommandButton.setFocusable(false);

				m_rowCommandButton
						.setPreferredSize(new Dimension(s_buttonSize.width, m_tallestWidgetInRow - 2));

				m_rowCommandButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						m_gridListener.executeRowCommand(m_rowNumber);
					}
				});
				m_rowCommandButton.setVisible(m_enabled);
				if (Webtop.inGuiTestMode()) {
					m_rowCommandButton.setName(m_form.getTestId() + "_gb" + getTabNumber() + "_" + m_rowNumber);
				}
				add(m_rowCommandButton);
			}

			if (m_useRowCommand) {
				// update the row command icons according to this row if needed
				Command rowCommand = m_dataSource.getFieldRowCommand(m_rowNumber);
				if (rowCommand != null) {
					m_rowCommandButton.setIcon(rowCommand.getImage());
					// The rollover and tooltip fields here only act as switches; the values used
					// come from the row's command.
					if (m_rowRollOverIcon != null) {
						m_rowCommandButton.setRolloverIcon(rowCommand.getRollOverImage());
					}

					if (m_rowTooltip != null) {
						m_rowCommandButton.setToolTipText(rowCommand.getTooltip());
					}
				}

			} else if (m_rowIcon != null) {
				m_rowCommandButton.setIcon(m_rowIcon);
				if (m_rowRollOverIcon != null) {
					m_rowCommandButton.setRolloverIcon(m_rowRollOverIcon);
				}
				if (m_rowTooltip != null) {
					m_rowCommandButton.setToolTipText(m_rowTooltip);
				}
			}
		}

		private void updateRowAttachmentCommand() {
			// The attachment button's icon is set once at creation from the shared attachment
			// command; only its visibility changes per row.
			if (m_dataSource.hasAttachmentCommand()) {
				// create the command buttone once
				if (m_rowAttachmentCommandButton == null) {
					m_rowAttachmentCommandButton = new ImageButton(getFramework());
					m_rowAttachmentCommandButton.setFocusable(false);

					m_rowAttachmentCommandButton.setPreferredSize(
							new Dimension(s_buttonSize.width, m_tallestWidgetInRow - 2));

					m_rowAttachmentCommandButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							m_gridListener.executeRowAttachmentCommand(m_rowNumber);
						}
					});
					if (Webtop.inGuiTestMode()) {
						m_rowAttachmentCommandButton
								.setName(m_form.getTestId() + "_ab" + getTabNumber() + "_" + m_rowNumber);
					}

					add(m_rowAttachmentCommandButton);

					// update the row attachment command icons according to this row if needed
					Command rowCommand = m_dataSource.getAttachmentCommand();
					if (rowCommand != null) {
						m_rowAttachmentCommandButton.setIcon(rowCommand.getImage());
						if (rowCommand.getRollOverImage() != null) {
							m_rowAttachmentCommandButton.setRolloverIcon(rowCommand.getRollOverImage());
						}
						if (rowCommand.getTooltip() != null) {
							m_rowAttachmentCommandButton.setToolTipText(rowCommand.getTooltip());
						}
					}
				}

				m_rowAttachmentCommandButton.setVisible(m_dataSource.hasRowAttachments(m_rowNumber));
			}
		}

		private void updateRowWarningIcon() {
			if (m_dataSource.hasWarningIcon()) {
				if (m_rowWarningIconButton == null) {
					// The warning button takes no framework, unlike the other buttons.
					m_rowWarningIconButton = new ImageButton(null);
					m_rowWarningIconButton.setFocusable(false);

					m_rowWarningIconButton.setPreferredSize(new Dimension(s_buttonSize.width,
							m_tallestWidgetInRow - 2));

					add(m_rowWarningIconButton);

					m_rowWarningIconButton.setIcon(getWarningIcon());
				}
				final AbstractDatasource.FieldRow row = m_dataSource.getFieldRow(m_rowNumber);
				if (row != null) {
					m_rowWarningIconButton.setToolTipText(
							XWidget.generateFormatDescriptionTooltip(null, row.getRowFormatDescription()));
				}
				// The tooltip is refreshed for every row, but the button shows only when this row
				// has a warning.
				m_rowWarningIconButton.setVisible(m_dataSource.hasRowWarning(m_rowNumber));
			}
		}

		abstract ImageIcon getWarningIcon();

		/**
		 * @see java.awt.event.FocusListener#focusGained(FocusEvent)
		 */
		public void focusGained(FocusEvent ev) {

			// focus border only when focus is actually on the header
			if (ev.getSource() == this) {
				setBorder(ROWHEADERFOCUSBORDER);

			}
		}

		/**
		 * @see java.awt.event.FocusListener#focusLost(FocusEvent)
		 */
		public void focusLost(FocusEvent ev) {
			setBorder(getCellBorder4UI());
		}

		/**
		 * toggle a rows selection
		 */
		public void toggleSelection() {
			onChangeRowSelection(!m_selected, m_rowNumber, 0);
		}

		private void requestFocusPersistent(final JComponent comp) {
			// request focus only after a few further event dispatch cycles
			final int[] count = { 0 };
			Runnable r = new Runnable() {
				public void run() {
					count[0]++;
					if (count[0] < 3) {
						SwingUtilities.invokeLater(this);
					} else {
						// The focus request runs on the third pass through the event queue: the
						// runnable re-queues itself twice before acting, letting pending focus and
						// layout events settle first.
						comp.requestFocusInWindow();
					}
				}
			};
			SwingUtilities.invokeLater(r);
		}

		/**
		 * @see java.awt.event.KeyListener#keyPressed(KeyEvent)
		 */
		public void keyPressed(KeyEvent ev) {

			// prevent key actions while background thread is busying
			if (m_framework.getCommLib().getResponseHandleThread().isBusy())
				return;

			if (ev.getKeyCode() == KeyEvent.VK_SPACE) {
				onChangeRowSelection(!m_selected, m_rowNumber, ev.getModifiers());

				ev.consume();

			} else if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
				// need to check if row command is available for current row
				AbstractDatasource.FieldRow row = m_dataSource.getFieldRow(m_rowNumber);
				boolean hasRowCommand = row != null && row.isRowCommandEnabled();

				if (hasRowCommand) {
					m_gridListener.executeRowCommand(m_rowNumber);
				}

			} else if (ev.getKeyCode() == KeyEvent.VK_TAB && !ev.isControlDown() && !ev.isShiftDown()) {
				// need to jump hidden fields on tab
				for (int i = m_rowNumber; i < m_rowHeaders.getSize(); i++) {
					if (rowReceivedFocus(i + 1, false) != null) {
						ev.consume();
						break;
					}
				}

			} else if (ev.getKeyCode() == KeyEvent.VK_RIGHT) {
				rowReceivedFocus(m_rowNumber + 1, false);
			} else if (ev.getKeyCode() == KeyEvent.VK_DOWN) {

				if ((ev.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
					// Ctrl+Down stops before index 0, so row 0 is never chosen as the last enabled
					// row.
					for (int i = m_dataSource.getRowCount() - 1; i > 0; i--) {
						if (m_dataSource.getFieldRow(i) != null && m_dataSource.isRowEnabled(i)) {
							XGrid.RowHeader lastRow = m_rowHeaders
									.getElementAt(i);
							lastRow.requestFocusInWindow();
							break;
						}
					}
				} else if (m_rowNumber < m_dataSource.getRowCount() - 1) {
					XGrid.RowHeader nextRow = m_rowHeaders
							.getElementAt(m_rowNumber + 1);
					nextRow.requestFocusInWindow();

					if ((ev.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK) {

						boolean select = !nextRow.m_selected;

						// Shift+Down extends the selection: when neither row is selected, the
						// current row is selected first, and when the two rows already differ, the
						// current row takes the next row's new state. Otherwise the next row is
						// toggled.
						if (select && !m_selected) {
							onChangeRowSelection(true, m_rowNumber, 0);
						} else if (select != m_selected) {
							onChangeRowSelection(select, m_rowNumber, ev.getModifiers());
						} else {
							onChangeRowSelection(select, m_rowNumber + 1, ev.getModifiers());
						}
					}
				} else {

					/*
					 * if the grid does not hold the complete data set, scroll the data
					 */
					if (!m_dataSource.holdsCompleteDataSet()) {
						// At the last visible row, focus stays and the data scrolls by one record
						// when the grid holds only part of the set.
						m_dataScrollBar.scrollRecs(1, 4, 1);
					}
				}
			} else if (ev.getKeyCode() == KeyEvent.VK_UP) {

				if ((ev.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
					int size = m_dataSource.getRowCount();
					// Ctrl+Up always focuses header 0 once any enabled row exists, and it does so
					// lazily because immediate focus requests can be lost while events are
					// pending.
					for (int i = 0; i < size-1; i++) {
						if (m_dataSource.getFieldRow(i) != null && m_dataSource.isRowEnabled(i)) {
						    
							RowHeader firstRow = m_rowHeaders.getElementAt(0);
							requestFocusPersistent(firstRow);
							break;
						}
					}
				} else if (m_rowNumber > 0) {
					XGrid.RowHeader prevRow = m_rowHeaders
							.getElementAt(m_rowNumber - 1);
					prevRow.requestFocusInWindow();

					if ((ev.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK) {

						boolean select = !prevRow.m_selected;

						if (select && !m_selected) {
						    onChangeRowSelection(true, m_rowNumber, 0);
						} else if (select != m_selected) {
						    onChangeRowSelection(select, m_rowNumber, ev.getModifiers());
						} else {
							onChangeRowSelection(select, m_rowNumber - 1, ev.getModifiers());
						}

					}
				} else {
					/*
					 * if the grid does not hold the complete data set, scroll the data
					 */
					if (!m_dataSource.holdsCompleteDataSet()) {
						m_dataScrollBar.scrollRecs(1, ActionEvent.ALT_MASK, 1);
					}
				}
			} else if (m_ncrsMode == false && ev.getKeyCode() == KeyEvent.VK_A
					&& (ev.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK
					&& (ev.getModifiers() & InputEvent.SHIFT_MASK) != InputEvent.SHIFT_MASK) {
				onSelectAll();
			} 
			else {
				// Any key not handled here goes to the grid listener.
				m_gridListener.actionSpecialkey(ev);
			}
		}

		/**
		 * @see java.awt.event.KeyListener#keyReleased(KeyEvent)
		 */
		public void keyReleased(KeyEvent ev) {
		}

		/**
		 * @see java.awt.event.KeyListener#keyTyped(KeyEvent)
		 */
		public void keyTyped(KeyEvent ev) {
		}

		public void enableGridOnRowClick() {

			if (!m_enabled) {

				// A press on a disabled row moves focus to the grid unless the grid already holds
				// it.
				if (!XGrid.this.containsFocusOwner()) {
					XGrid.this.requestFocus();
				}
				return;

			}
			
		}

		/**
		 * @see java.awt.event.MouseListener#mouseClicked(MouseEvent)
		 */
		public void mouseClicked(MouseEvent ev) {

		}

		/**
		 * @see java.awt.event.MouseListener#mouseEntered(MouseEvent)
		 */
		public void mouseEntered(MouseEvent ev) {
			if (!isSelected() && m_framework.isMouseOverInGrid()) {
			    setRowColor(mouseOverColour, false);
			}
		}

		/**
		 * @see java.awt.event.MouseListener#mouseExited(MouseEvent)
		 */
		public void mouseExited(MouseEvent ev) {
            if (!isSelected() && m_framework.isMouseOverInGrid()) {
                  setRowColor(mouseOverColour, true);
			}
		}

		/**
		 * @see java.awt.event.MouseListener#mousePressed(MouseEvent)
		 */
		public void mousePressed(MouseEvent ev) {

			// let the grid take focus if we are clicking on a disabled row
			enableGridOnRowClick();
			
			// an enabled, focusable child component that is no XWidget keeps the focus
			if (ev.getSource() instanceof JComponent && ev.getSource() != this) {
				JComponent comp = (JComponent) ev.getSource();

				if ((comp instanceof XWidget) == false && comp.isEnabled()
						&& comp.isFocusable()) {
					return;
				}
			}
			
			requestFocus();
			
            // The selection change is deferred until after the focus request is handled. A
            // non-left button only adds the row to the selection and never deselects it, so a
            // context click keeps the selection intact.
            Runnable r = new Runnable() {
                public void run() {
                    if (ev.getClickCount() == 1)  {
                        // set whether we are selected or not in response to a click

                        if (isSelectableAndEnabled() ) {

                            if (ev.getButton() != ev.BUTTON1) {
                                if (m_selected == false) {
                                    onChangeRowSelection( true,
                                            m_rowNumber,
                                            ev.getModifiers());
                                }
                            } else {
                                onChangeRowSelection(!m_selected,
                                        m_rowNumber,
                                        ev.getModifiers());
                            }
                        }
                    }
                }
            };

            SwingUtilities.invokeLater(r);
		}


		private static final String DRILL_DOWN_COMMAND_ID = "open.detail";

		@Override
		public void mouseReleased(final MouseEvent ev)
		{
			// A popup trigger on an unselected enabled row selects it first, so the popup acts on
			// the row under the mouse.
			if (ev.isPopupTrigger() && !m_selected && m_enabled)
			{
				onChangeRowSelection(!m_selected, m_rowNumber, ev.getModifiers());
				return;
			}
		}
		
		public abstract String getHighlightColourCode();

		public void setSelected(final boolean a_select)
		{

			// Setting the same state again is a no-op, so the row is not recoloured twice.
			if (m_selected == a_select)
			{
				return;
			}

			m_selected = a_select;
			Color backgroundColor = UIManager.getColor(getHighlightColourCode());
			// Deselecting passes true for inversing, which makes setRowColor fall back to the
			// row's own background colour or the panel default instead of the highlight.
			setRowColor(backgroundColor, !a_select);
		}

		protected void setRowColor(Color color, final boolean isInversing)
		{
			// Rows that are not selectable and enabled keep their colours unchanged.
			if (!isSelectableAndEnabled())
			{
				return;
			}
			if (isInversing)
			{
				color = (getBackgroundColor() == null) ? UIManager.getColor("Panel.background") : getBackgroundColor();
			}
			this.setBackground(color);

			// loop through widgets in the row and change the background color
			final Enumeration<Column> cols = m_columns.elements();
			while (cols.hasMoreElements())
			{
				final Column col = cols.nextElement();
				if (col.isVisible())
				{
					final JComponent widget = col.m_columnWidgets.getElementAt(m_rowNumber);
					if (widget != null)
					{
						if (widget instanceof XWidget)
						{
							// XWidgets in a selected column are left alone, so a column selection
							// highlight is not overwritten by the row colour.
							if (!col.isSelected())
							{
								((XWidget) widget).setInverse(!isInversing, color);
							}
						}
						else
						{
							widget.setBackground(color);
						}
					}
				}
			}
			setFillColumnBackground(color, m_rowNumber);
		}

		public boolean isSelected()
		{
			return m_selected;
		}

		@Override
		public void setEnabled(final boolean a_enabled)
		{

			if (m_enabled == a_enabled)
			{
				return;
			}

			m_enabled = a_enabled;
			this.setFocusable(a_enabled);
			if (m_rowCommandButton != null)
			{
				if (a_enabled)
				{
					m_rowCommandButton.setVisible(true);
				}
				else
				{
					m_rowCommandButton.setVisible(false);
				}
			}
		}

		@Override
		public void requestFocus()
		{
			if (m_enabled)
			{
				super.requestFocus();
			}
		}

		@Override
		public boolean requestFocusInWindow()
		{
			// A disabled row refuses focus but still returns true, so callers act as if the
			// request went through.
			if (m_enabled)
			{
				return super.requestFocusInWindow();
			}
			return true;
		}

		public void setBackgroundColor(final Color a_color)
		{
			m_backColor = a_color;
		}

		public Color getBackgroundColor()
		{
			return m_backColor;
		}

		public void dragGestureRecognized(final DragGestureEvent dge)
		{

			// Dragging starts only from a selected row with drag enabled; the transfer carries the
			// owner session id and code from the drag handler, and a failure is printed rather
			// than thrown.
			if (isSelected() && isDragEnabled())
			{

				try
				{

					dge.startDrag(null, new SessionDragHandler.TransferDataClass(m_dragHandler.getOwnerSessionId(), m_dragHandler.getOwnerSessionCode()));

				}

				catch (final Exception e)
				{
					e.printStackTrace();
				}

			}

		}

		public boolean isInGrid()
		{
			return true;
		}
	}

	protected class GridScrollPane extends ScrollPane
	{

		private boolean m_vertical = true;

		private Column m_resizingColumn;

		private int m_newSize;

		public GridScrollPane(final Component comp, final boolean vertical)
		{
			super(comp);
			m_vertical = vertical;
			if (!m_vertical)
			{
				setAlignmentX(0.0f);
			}
			getHorizontalScrollBar().setUnitIncrement(16);

		}

		/**
		 * Stores the column and candidate width for the resize guide and asks for a repaint; paint
		 * draws two vertical lines, the current edge and the edge at the new size.
		 */
		public void paintColumnResize(final Column a_column, final int a_sizeInPixels)
		{
			m_resizingColumn = a_column;
			m_newSize = a_sizeInPixels;
			repaint();
		}

		@Override
		public void paint(final Graphics g)
		{
			super.paint(g);
			// A resize guide is drawn only after paintColumnResize has set a column; the pane is
			// painted normally first so the lines sit on top of it.
			if (m_resizingColumn != null)
			{
				// Only the widget at index 0 of the column is used to find its on-screen position;
				// the column is expected to hold at least one widget.
				final JComponent comp = m_resizingColumn.m_columnWidgets.getElementAt(0);
				int x = -1;

				if (m_resizingColumn.isFrozen())
				{
					if (m_framework.isInBidiMode())
					{
						// In bidi mode the frozen header is mirrored, so the column's right edge
						// is measured from the header's right side and then flipped against this
						// pane's width. Example: header 300 wide, column at x 40 and 60 wide gives
						// 200, and a pane 500 wide puts the line at 300.
						x = m_frozenColumnHeaderPart.getWidth() - comp.getX() - comp.getWidth();
						x = getWidth() - x;
					}
					else
					{
						x = comp.getX();
					}
				}
				else
				{
					if (m_framework.isInBidiMode())
					{
						// In bidi mode the slidable part scrolls from the right, so the column's
						// right edge is shifted by how far the view is from the scroll maximum
						// (value minus maximum plus extent), then by the width gap between the
						// header part and the body part.
						x = (comp.getX() + comp.getWidth() + getHorizontalScrollBar().getValue() - getHorizontalScrollBar().getMaximum() + getHorizontalScrollBar().getModel().getExtent());
						x += m_slidableColumnHeaderPart.getWidth() - m_slidablePart.getWidth();
						
					}
					else
					{
						// Left-to-right: the frozen header sits before the slidable columns, so
						// its width is added and the scroll offset taken away. Example: column at
						// 120, frozen width 200, scroll 50 draws at 270.
						x = comp.getX() + m_frozenColumnHeaderPart.getWidth() - getHorizontalScrollBar().getValue();
					}
					
				}
				
				 if (UIManager.getLookAndFeel() instanceof Ux3LookAndFeel)
			            g.setColor(Ux3LookAndFeel.getColorProperty("navpanelhover"));
		        else
		            g.setColor(Color.BLACK);

				g.drawLine(x, 0, x, getHeight());

				// The second line marks the proposed new width; in bidi mode columns grow
				// leftward, so the size is subtracted from the start edge.
				if (m_framework.isInBidiMode())
				{
					x -= m_newSize;
				}
				else
				{
					x += m_newSize;
				}

				g.setColor(Color.BLACK);
				g.drawLine(x, 0, x, getHeight());

			}
		}

		@Override
		public JScrollBar createHorizontalScrollBar()
		{
			return new JScrollPane.ScrollBar(ScrollBar.HORIZONTAL)
			{

				// The horizontal bar reports right-to-left in bidi mode so its scrolling direction
				// matches the mirrored columns.
				@Override
				public ComponentOrientation getComponentOrientation()
				{
					if (getFramework().isInBidiMode())
					{
						return ComponentOrientation.RIGHT_TO_LEFT;
					}
					return super.getComponentOrientation();
				}
			};
		}

		@Override
		public Dimension getMaximumSize()
		{
			int height;
			int width;
			// With fill-out off the pane is capped at its content size plus 10 pixels along the
			// scrolling axis, so it does not stretch into spare space; the other axis keeps the
			// preferred size.
			if (m_fillOut)
			{
				height = super.getMaximumSize().height;
				width = super.getMaximumSize().width;
			}
			else
			{
				if (m_vertical)
				{
					height = m_slidablePart.getPreferredSize().height + m_slidableColumnHeaderPart.getPreferredSize().height + 10;
					width = super.getPreferredSize().width;
				}
				else
				{
					width = m_slidablePart.getPreferredSize().width + m_slidableColumnHeaderPart.getPreferredSize().width + 10;
					height = super.getPreferredSize().height;
				}
			}
			return new Dimension(width, height);
		}

		@Override
		public void setBorder(final Border border)
		{
			super.setBorder(border);
			// The right fixed column follows the pane's border so the two stay visually matched.
			m_rightFixedColumn.setBorder(border);

		}

	}

	public class StandardUIEasyFilterWidget extends EasyFilterWidget
	{

		public StandardUIEasyFilterWidget(final Component comp)
		{
			super(comp);
		}

		public StandardUIEasyFilterWidget(final Component comp, final Column column)
		{
			super(comp, column);
		}

		@Override
		protected LayoutManager getLayoutManager()
		{
			return new StandardUIEasyFilterLayout();
		}
	}

	public class CommonUIEasyFilterWidget extends EasyFilterWidget implements RepaintingClass
	{

		private static final String OPEN_OPERATORS = "openOperators";

		private boolean m_isMouseOver = false;

		public CommonUIEasyFilterWidget(final Component comp)
		{
			super(comp);
			addMouseListener(new MouseRepaintListener(this));
		}

		public CommonUIEasyFilterWidget(final Component comp, final Column column)
		{
			this(comp);
			m_column = column;
			m_datasourceField = m_dataSource.addDataSourceListener(this, 0, column.m_colName);

			setHeaderSeparator(addHeaderSeparator(comp, column, this));
		}
		
		public Dimension getPreferredSize()
		{
			// When the filter header is off but a visible column has continuations, the widget
			// shrinks to a 12 pixel strip instead of hiding, keeping header rows aligned.
			if (!m_form.isFilterHeaderEnabled() && hasVisibleColumnWithContinuations())
			{
				return new Dimension(super.getPreferredSize().width, 12);
			}
			
			return super.getPreferredSize();
		}

		public CommonUIEasyFilterWidget(final JComponent filterButton, final Component comp, final Column column)
		{
			super();

			m_column = column;
			setLayout(getLayoutManager());
			filterButton.setFocusable(false);

			add(filterButton);
			add(comp);

			setHeaderSeparator(addHeaderSeparator(comp, column, this));

			if (filterButton instanceof Clickable)
			{
				// Alt+Down while focus is inside this widget clicks the filter button, opening the
				// operator choices from the keyboard.
				getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK), OPEN_OPERATORS);
				getActionMap().put(OPEN_OPERATORS, new AbstractAction()
				{

					private static final long serialVersionUID = 1L;

					public final void actionPerformed(final ActionEvent a_e)
					{
						((Clickable) filterButton).doClick();
					}
				});
			}
			m_dataSource.addDataSourceFilterListener(this);

			m_datasourceField = m_dataSource.addDataSourceListener(this, 0, column.m_colName);
			addMouseListener(new MouseRepaintListener(this));
		}

		@Override
		protected LayoutManager getLayoutManager()
		{
			return new CommonUIEasyFilterLayout();
		}

		public void setIsMouseOver(boolean a_isMouseOver)
		{
			m_isMouseOver = a_isMouseOver;

			// Hover state is also passed to the previous widget's separator, since that separator
			// forms this column's left edge.
			HeaderSeparator headerSeparator = getHeaderSeparator();
			if (headerSeparator != null)
			{
				headerSeparator.setMouseOverColumnHeader(a_isMouseOver);
			}

			EasyFilterWidget previousEasyFilterWidget = getPreviousEasyFilterWidget();

			if (previousEasyFilterWidget != null)
			{
				HeaderSeparator previousHeaderSeparator = previousEasyFilterWidget.getHeaderSeparator();
				if (previousHeaderSeparator != null)
				{
					previousHeaderSeparator.setMouseOverColumnHeader(a_isMouseOver);
				}
			}

			repaint();
		}
		
		public boolean isMouseOver()
		{
			return m_isMouseOver;
		}
		
		public boolean isRepaintEnabled() {
			return true;
		}
	
	}

	public abstract class EasyFilterWidget extends JPanel implements IDataSourceFilterListener, IDataSourceListener
	{

		protected Column m_column;

		protected AbstractDatasource.Field m_datasourceField;

		private EasyFilterWidget m_previousEasyFilterWidget;

		private EasyFilterWidget m_nextEasyFilterWidget;

		private HeaderSeparator m_headerSeparator;
		
		public EasyFilterWidget()
		{
			// This constructor only applies the framework orientation; layout, children and
			// listeners are left to the subclass constructor.
			applyComponentOrientation(m_framework.getComponentOrientation());			
		}
		
		public EasyFilterWidget(final Component comp)
		{
			setLayout(getLayoutManager());
			this.add(comp);
			m_dataSource.addDataSourceFilterListener(this);
			applyComponentOrientation(m_framework.getComponentOrientation());
			
		}

		public EasyFilterWidget(final Component comp, final Column column)
		{
			this(comp);
			m_column = column;
			addHeaderSeparator(comp, column, this);
			m_datasourceField = m_dataSource.addDataSourceListener(this, 0, column.m_colName);
		}

		protected abstract LayoutManager getLayoutManager();

		public void setWidth(final int width)
		{
			final Dimension dim = getPreferredSize();
			dim.width = width;
			setPreferredSize(dim);
		}

		@Override
		public void setVisible(final boolean a_visible)
		{
			// Visibility rules in order: the continuation case always stays visible; otherwise a
			// hidden field, a hidden filter header or a column marked forever hidden always hides
			// the widget; only then is the requested value used.
			if (hasVisibleColumnWithContinuations() && !m_form.isFilterHeaderEnabled())
			{
				super.setVisible(true);
			}
			else if (((m_datasourceField != null) && !m_datasourceField.isVisible()) || !isFilterHeaderShown() || (m_column != null && m_column.m_foreverHidden))
			{
				super.setVisible(false);
			}
			else
			{
				super.setVisible(a_visible);				
			}
		}

		public void datasourceLabelChanged(final String a_newLabel)
		{
		}

		public void datasourceLabel2Changed(final String a_newLabel)
		{
		}

		public void datasourceLabel3Changed(final String a_newLabel)
		{
		}

		public void datasourceValueChanged(final String a_newValue)
		{
		}

		public void setAppearance(final short a_appearance)
		{
		}

		public void setEnabled(final boolean a_enabled)
		{
		}

		public void setBrowseEnabled(final boolean a_enabled)
		{
		}

		public void setReadOnly(final boolean a_readonly)
		{
		}

		public void setDummyState(final boolean a_dummy)
		{
		}

		public void addListeners()
		{
			if (m_datasourceField != null)
			{
				m_datasourceField.addListener(this);
			}
		}

		public void removeListeners()
		{
			if (m_datasourceField != null)
			{
				m_datasourceField.removeListener(this);

			}
		}

		public void filteringChanged(final boolean a_applied)
		{
		}

		public void easyFilteringVisible(final boolean a_applied, final boolean a_visible)
		{
			// Shown only when the caller asks for it, filtering is applied, and the filter header
			// is shown.
			setVisible(a_visible && a_applied && isFilterHeaderShown());
		}

		public void datasourceFieldFormatChanged(final AbstractDatasource.FieldFormat a_fieldFormat)
		{
		}

		public HeaderSeparator getHeaderSeparator()
		{
			return m_headerSeparator;
		}

		public void setHeaderSeparator(final HeaderSeparator a_headerSeparator)
		{
			this.m_headerSeparator = a_headerSeparator;
		}

		public EasyFilterWidget getPreviousEasyFilterWidget()
		{
			return m_previousEasyFilterWidget;
		}

		/**
		 * Keeps the previous/next links two-way: setting one side updates the other, and the
		 * identity check stops the mutual calls from recursing forever. Clearing with null also
		 * clears the neighbour's matching link.
		 */
		public void setPreviousEasyFilterWidget(final EasyFilterWidget a_previousEasyFilterWidget)
		{
			
			if (a_previousEasyFilterWidget == null)
			{
				if (m_previousEasyFilterWidget != null)
				{
					m_previousEasyFilterWidget.setNextEasyFilterWidget(null);
					m_previousEasyFilterWidget = null;
				}
			}
			else
			{

				this.m_previousEasyFilterWidget = a_previousEasyFilterWidget;
				EasyFilterWidget nextEasyFilterWidget = a_previousEasyFilterWidget.getNextEasyFilterWidget();

				if (this != nextEasyFilterWidget)
				{
					a_previousEasyFilterWidget.setNextEasyFilterWidget(this);
				}
			}
		}

		public EasyFilterWidget getNextEasyFilterWidget()
		{
			return m_nextEasyFilterWidget;
		}

		/**
		 * Mirror of setPreviousEasyFilterWidget; the same identity check ends the mutual
		 * recursion.
		 */
		public void setNextEasyFilterWidget(final EasyFilterWidget a_nextEasyFilterWidget)
		{
			if (a_nextEasyFilterWidget == null)
			{
				if (m_nextEasyFilterWidget != null)
				{
					m_nextEasyFilterWidget.setPreviousEasyFilterWidget(null);
					m_nextEasyFilterWidget = null;
				}
			}
			else
			{

				this.m_nextEasyFilterWidget = a_nextEasyFilterWidget;
				EasyFilterWidget previousEasyFilterWidget = a_nextEasyFilterWidget.getPreviousEasyFilterWidget();

				if (this != previousEasyFilterWidget)
				{
					a_nextEasyFilterWidget.setPreviousEasyFilterWidget(this);
				}
			}
		}

		

		private class EasyFilterLayout implements LayoutManager
		{

			public void addLayoutComponent(final String name, final Component comp)
			{
			}

			/**
			 * Lays components out from right to left inside the preferred width, each at full
			 * height; the first component takes whatever width is left, so it absorbs any surplus
			 * or shortfall.
			 */
			public void layoutContainer(final Container parent)
			{
				final Component[] comps = parent.getComponents();
				int x = parent.getPreferredSize().width;
				final int height = parent.getPreferredSize().height;
				final int y = 0;

				for (int i = comps.length - 1; i >= 0; i--)
				{
					final Component comp = comps[i];
					final Dimension size = comp.getPreferredSize();
					size.height = height;
					if (0 == i)
					{
						size.width = x;
					}

					comp.setPreferredSize(size);

					// x is reduced before setBounds, so each component's left edge is the running
					// right edge minus its width.
					x -= size.width;
					comp.setBounds(x, y, size.width, size.height);
				}
			}

			public Dimension minimumLayoutSize(final Container parent)
			{
				final Component[] comps = parent.getComponents();
				int height = 0;
				int width = 0;

				for (int i = 0; i < comps.length; i++)
				{
					final Component comp = comps[i];
					height = Math.max(height, comp.getMinimumSize().height);
					width += comp.getMinimumSize().width;
				}

				return new Dimension(width, height);
			}

			public Dimension preferredLayoutSize(final Container parent)
			{
				final Component[] comps = parent.getComponents();
				int height = 0;
				int width = 0;

				for (int i = 0; i < comps.length; i++)
				{
					final Component comp = comps[i];
					height = Math.max(height, comp.getPreferredSize().height);
					width += comp.getPreferredSize().width;
				}

				return new Dimension(width, height);
			}

			public void removeLayoutComponent(final Component comp)
			{
			}
		}
	}

	/**
	 * Grid scrollbar implementation based on a JScrollBar.
	 */
	protected class RelativeScrollBar extends DataScrollBar implements ComponentListener, AdjustmentListener {
		private JScrollBar m_scrollbar;
		private ComponentColumnHeader m_upperRightColumnHeader;

		/** local scroll state, used to compute the scroll delta */
		private int m_scrollValue;

		public RelativeScrollBar() {
			super();

			setLayout(new BorderLayout());
			m_upperRightColumnHeader = new ComponentColumnHeader(this);

			m_upperRightColumnHeader.setLayout(new FixedBoxLayout(m_upperRightColumnHeader, 2));
			m_upperRightColumnHeader.setPreferredSize(s_upperRightColumnHeaderSize);

			add(m_upperRightColumnHeader, BorderLayout.NORTH);

			m_scrollbar = new JScrollBar(JScrollBar.VERTICAL);
			m_scrollValue = 1;

			add(m_scrollbar, BorderLayout.CENTER);

			// This 16 pixel strip at the bottom matches the spacer under the FixedScrollBar
			// buttons.
			add(Box.createRigidArea(new Dimension(-1, 16)), BorderLayout.SOUTH);

			setMaximumSize(m_scrollbar.getMaximumSize());
		}
		public Dimension getMaximumSize() {

			// The maximum height follows the grid content plus its column header and a 10 pixel
			// margin, so the scrollbar never grows past the rows.
			int gridHeight = m_slidablePart.getPreferredSize().height + m_slidableColumnHeaderPart.getPreferredSize().height + 10;

			return new Dimension(super.getMaximumSize().width, gridHeight);

		}

		public void setMinimum(int a_min) {
			m_scrollbar.setMinimum(a_min);
		}
		public int getMinimum() {
			return m_scrollbar.getMinimum();
		}
		public void setMaximum(int a_max) {
			m_scrollbar.setMaximum(a_max);
		}
		public int getMaximum() {
			return m_scrollbar.getMaximum();
		}
		public int getScrollBarHeight() {
			return m_scrollbar.getSize().height;
		}

		public void setDisabled(boolean a_disabled) {
			m_scrollbar.setEnabled(!a_disabled);
		}
		public boolean isEnabled()
		{
			return m_scrollbar.isEnabled();
		}


		/**
		 * The block increment equals the visible extent, so a page click moves by exactly the row
		 * count, which fireAdjustmentValueChange recognises as a block move.
		 */
		public void setScrollExtent(int a_extent) {
			m_scrollbar.setVisibleAmount(a_extent);
			m_scrollbar.setBlockIncrement(a_extent);
		}

		public void setAdjustable(boolean adjustable) {
			if (adjustable)
				m_scrollbar.addAdjustmentListener(this);
			else
				m_scrollbar.removeAdjustmentListener(this);
		}
		public void addMouseWheelListener(MouseWheelListener a_listener) {
			m_scrollbar.addMouseWheelListener(a_listener);
		}

		public int getValue() {
			return m_scrollbar.getValue();
		}
		/**
		 * Keeps the delta base in step with a value set from code; the listener, if attached, will
		 * still see this change.
		 */
		public void setValue(int a_value) {
			m_scrollValue = a_value;
			m_scrollbar.setValue(a_value);
		}
		/**
		 * Gives the header above the scrollbar the height of the upper left column header.
		 */
		public void componentResized(ComponentEvent e) {
			Dimension dim = new Dimension(14, m_upperLeftColumnHeader.getSize().height);
			m_upperRightColumnHeader.setPreferredSize(dim);
			doLayout();
			revalidate();
		}
		public void componentShown(ComponentEvent e) {
		}
		public void componentMoved(ComponentEvent e) {
		}
		public void componentHidden(ComponentEvent e) {
		}

		/**
		 * Translates a new scrollbar value into a navigation on the data source.
		 * @param a_newValue the new scrollbar value
		 */
		public void fireAdjustmentValueChange(int a_newValue) {
			// The delta is measured against the value last seen or set here, not against the
			// scrollbar's previous value, so setValue must keep m_scrollValue in step or the next
			// event computes a wrong delta.
			int deltaValue = a_newValue - m_scrollValue;
			m_scrollValue = a_newValue;

			// Reaching maximum minus the data source's row count means the thumb is at the bottom,
			// so the last record set is requested rather than a relative move.
			if (a_newValue == this.getMaximum() - m_dataSource.getRowCount()) {
				lastRec();

			} else if (a_newValue == this.getMinimum()) {
				firstRec();

			} else if (m_form.isGridCollectScrollingWanted()) {
				int type = SCROLL_UNIT;
				int direction = NEXT;
				int times = deltaValue;

				m_dataScrollBar.scrollRecs(type, direction, times);

			} else if (deltaValue == 1) {
				nextRec(1);
			} else if (deltaValue == -1 || deltaValue == -2 && m_scrollValue >= this.getMaximum() - m_dataSource.getRowCount() - 2) {
				prevRec(1);
			} else if (deltaValue == m_dataSource.getRowCount()) {
				nextBlock(1);
			} else if (Math.abs(deltaValue) == m_dataSource.getRowCount()) {
				prevBlock(1);

			} else {
				// Any other jump, such as a thumb drag, hands the absolute scrollbar value to the
				// data source instead of stepping record by record.
				m_dataSource.executeScrollCommand(a_newValue);
			}

		}

		/**
		 * Invokes the view.next command, if it is enabled, directly on the data source.
		 * @param a_times the number of times to do the navigation
		 */
		public void nextBlock(int a_times) {
			for (int i = 0; i < a_times; i++) {
				Command com = m_dataSource.getCommand("view.next");
				if (com != null && com.isEnabled()) {
					m_dataSource.invokeCommand("view.next");
				}
			}
		}

		public void nextRec(int a_times) {
			for (int i = 0; i < a_times; i++) {
				Command com = m_dataSource.getCommand("view.next.record");
				if (com != null && com.isEnabled()) {
					m_dataSource.invokeCommand("view.next.record");
				}
			}
		}

		public void prevBlock(int a_times) {
			for (int i = 0; i < a_times; i++) {
				Command com = m_dataSource.getCommand("view.previous");
				if (com != null && com.isEnabled()) {
					m_dataSource.invokeCommand("view.previous");
				}
			}
		}

		public void prevRec(int a_times) {
			for (int i = 0; i < a_times; i++) {
				Command com = m_dataSource.getCommand("view.previous.record");
				if (com != null && com.isEnabled()) {
					m_dataSource.invokeCommand("view.previous.record");
				}
			}
		}

		private void lastRec() {
			Command com = m_dataSource.getCommand("view.last");
			if (com != null && com.isEnabled()) {
				m_dataSource.invokeCommand("view.last");
			}
		}

		private void firstRec() {
			Command com = m_dataSource.getCommand("view.first");
			if (com != null && com.isEnabled()) {
				m_dataSource.invokeCommand("view.first");
			}
		}
		public void adjustmentValueChanged(AdjustmentEvent e) {
			// Events fired while the thumb is still being dragged are ignored, so only the final
			// position turns into navigation.
			if (!e.getValueIsAdjusting()) {
				int value = e.getValue();
				fireAdjustmentValueChange(value);

			}

		}

	}
    protected abstract class DataScrollBar extends JPanel implements ActionListener
    {
    	public static final int SCROLL_UNIT		= 0x01;
    	public static final int SCROLL_BLOCK	= 0x02;
    	public static final int NEXT			= 0x04;
    	public static final int PREVIOUS		= 0x08;
    	
        private Timer	m_timer;
        private ScrollEvent	m_curEvent;
        private int		m_scrolltimes;
        
        
        
        public void scrollRecs(int a_scrollType, int a_direction, int a_times)
        {
        	ScrollEvent event = new ScrollEvent(a_direction, a_scrollType, a_times);
        	// When scrolling is collected, the event is queued and the direction and type only
        	// matter through getRecordsToScroll; otherwise the matching navigation runs at once.
        	if (m_form.isGridCollectScrollingWanted())
        	{
        		queueEvent(event);
        	} else
        	{
        		if (a_direction == NEXT)
        		{
        			if (a_scrollType == SCROLL_BLOCK)
        				nextBlock(a_times);
        			else 
        				nextRec(a_times);
        		} else
        		{
        			if (a_scrollType == SCROLL_BLOCK)
        				prevBlock(a_times);
        			else
        				prevRec(a_times);
        		}
        	}
        }

        
        protected abstract void nextRec(int a_times);
	    protected abstract void nextBlock(int a_times);
	    protected abstract void prevRec(int a_times);
	    protected abstract void prevBlock(int a_times);
        
        public void actionPerformed(ActionEvent a_event) 
	    {
	        if (a_event.getSource() == m_timer)
	        {
	            // While the response thread is busy, the timer is restarted and the queued count
	            // keeps growing until the thread is free.
	            if (m_framework.getCommLib().getResponseHandleThread().isBusy())
	            {
	                m_timer.restart();
	            }
	            else
	                handleEventQueue();            
	        }
	    }    
        /**
         * The first event starts a 200 ms one-shot timer; later events arriving before it fires
         * only add to the pending count, so a burst of scrolling becomes one command. Example:
         * three unit steps of 1 and one PREVIOUS block with 10 rows per page give 3 - 10 = -7.
         */
        private synchronized void queueEvent(ScrollEvent a_event)
        {
        	if (m_curEvent != null)
        	{
      			m_scrolltimes += a_event.getRecordsToScroll();
        		
        	} else
        	{
        		setEvent(a_event);
        	}        		
        }
        
        private void setEvent(ScrollEvent a_event)
        {
        	m_curEvent = a_event;
        	m_scrolltimes = a_event.getRecordsToScroll();
        	m_timer = new Timer(200, this);
        	m_timer.setRepeats(false);
        	m_timer.start();
        }    
        
        /**
         * Dispatches the accumulated count once, then resets all state so the next queued event
         * starts a new timer; a net count of zero sends nothing.
         */
        private synchronized void handleEventQueue()
        {
        	if (m_scrolltimes != 0 && m_curEvent != null)
        		m_dataSource.executeScrollTimesCommand(m_scrolltimes);
        	
        	m_curEvent = null;
        	m_scrolltimes = 0;
        	m_timer = null;
        }
        
        private class ScrollEvent 
        {
        	private int m_direction, m_type, m_times;
        	
        	public ScrollEvent(int a_direction, int a_type, int a_times)
        	{
        		m_direction = a_direction;
        		m_type = a_type;
        		m_times = a_times;
        	}
        	
        	public int getDirection()
        	{
        		return m_direction;
        	}
        	
        	public int getType()
        	{
        		return m_type;
        	}
        	
        	public int getTimes()
        	{
        		return m_times;
        	}
        	
        	/**
        	 * Signed number of records: negated for PREVIOUS and multiplied by the current row
        	 * count for block scrolls. Example: PREVIOUS, SCROLL_BLOCK, 2 times, 15 rows gives
        	 * -30.
        	 */
        	public int getRecordsToScroll()
        	{
        		int scrollTimes = getTimes();
        		if (getDirection() == DataScrollBar.PREVIOUS)
        			scrollTimes *= -1;
        		
        		if (getType() == DataScrollBar.SCROLL_BLOCK)
        			scrollTimes *= m_dataSource.getRowCount();
        		
        		return scrollTimes;
        	}
        	
        }
    }
    
    /**
     * Scrollbar made of buttons that navigate to the first, previous, next and last records or record sets.
     */
    protected class FixedScrollBar extends DataScrollBar {
    	ImageButton firstset,prevset,previtem,nextitem,nextset,lastset;    	
    	private boolean m_vertical = true;
        
        /**
         * Create a new Scrollbar
         * @param verticalScrollBar If true this ScrollBar will have a 
         * vertical orientation. Otherwise it will be horizontal
         */
        public FixedScrollBar(boolean verticalScrollBar)
        {
            super();    
            
            m_vertical = verticalScrollBar;
            
            if (m_vertical)
                setLayout(new FixedBoxLayout(this, 3)); 
            else 
            {
                setLayout(new FixedBoxLayout(this, 2));
                setAlignmentX(Component.LEFT_ALIGNMENT);
            }
                
                // jumps to the first set of records
                this.firstset = new ImageButton(getFramework(),ResourceFactory.makeIcon("webtop/client/icons/first_set" + (m_vertical?"":"_h") + ".png"));
                this.firstset.setFocusable(false);
			    // Test ids are only set in GUI test mode and join the form test id, the tab number
			    // and a button suffix.
			    if (Webtop.inGuiTestMode()) this.firstset.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_first");
	            this.add(this.firstset);
	            m_gridListener.attachFirstSet(this.firstset);
	            
	            
	            
                // scrolls up a page
                this.prevset = new ImageButton(getFramework(),ResourceFactory.makeIcon("webtop/client/icons/previous_set" + (m_vertical?"":"_h") + ".png"));
                this.prevset.setRepeatEnabled(true);
                this.prevset.setFocusable(false);
			    if (Webtop.inGuiTestMode()) this.prevset.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_pageup");
                this.add(this.prevset);
                m_gridListener.attachPreviousSet(this.prevset);         
	            
	            
	            
	            // scrolls up 1 record
	            this.previtem = new ImageButton(getFramework(),ResourceFactory.makeIcon("webtop/client/icons/prev_item" + (m_vertical?"":"_h") + ".png"));
	            this.previtem.setRepeatEnabled(true);
	            this.previtem.setFocusable(false);
			    if (Webtop.inGuiTestMode()) this.previtem.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_up");
	            this.add(this.previtem);
	            m_gridListener.attachPreviousItem(this.previtem);
	            
	            if (m_vertical)
	            	this.add(Box.createVerticalGlue()); // space between the backward and the forward buttons
	            else
	            	this.add(Box.createHorizontalGlue());
	            
	            
	            // scrolls down 1 record
	            this.nextitem = new ImageButton(getFramework(),ResourceFactory.makeIcon("webtop/client/icons/next_item" + (m_vertical?"":"_h") + ".png"));
	            this.nextitem.setRepeatEnabled(true);
	            this.nextitem.setFocusable(false);
			    if (Webtop.inGuiTestMode()) this.nextitem.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_down");
	            this.add(this.nextitem);
	            m_gridListener.attachNextItem(this.nextitem);
	            
	            
	            
	            // scrolls down a page
	            this.nextset = new ImageButton(getFramework(),ResourceFactory.makeIcon("webtop/client/icons/next_set" + (m_vertical?"":"_h") + ".png"));
	            this.nextset.setRepeatEnabled(true);
	            this.nextset.setFocusable(false);
			    if (Webtop.inGuiTestMode()) this.nextset.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_pagedown");
	            this.add(this.nextset);
	            m_gridListener.attachNextSet(this.nextset);
	            
	            
	            // jumps to the last set of records
	            this.lastset = new ImageButton(getFramework(),ResourceFactory.makeIcon("webtop/client/icons/last_set" + (m_vertical?"":"_h") + ".png"));
	            this.lastset.setFocusable(false);
			    if (Webtop.inGuiTestMode()) this.lastset.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_last");
	            this.add(this.lastset);
	            m_gridListener.attachLastSet(this.lastset);
	            
	            
	            
	            if (m_vertical)
	            	this.add(Box.createRigidArea(new Dimension(-1,16))); // vertical only 16 high, horizontal only 16 wide
	            else
	            	this.add(Box.createRigidArea(new Dimension(16,-1)));
        }    
    	/*
		 * @see java.awt.Component#getMaximumSize()
		 */
		public Dimension getMaximumSize() 
		{
			if (m_vertical)
			{
				int gridHeight = m_slidablePart.getPreferredSize().height + m_slidableColumnHeaderPart.getPreferredSize().height + 10;
			
	        	return new Dimension(super.getMaximumSize().width, gridHeight);
			}
			else
			{
                int gridWidth = m_slidablePart.getPreferredSize().width + m_slidableColumnHeaderPart.getPreferredSize().width + 10;

				return new Dimension(gridWidth, super.getMaximumSize().height);
			}
		}
		/**
		 * Clicks the button at most once whatever a_times is, and does nothing while the button is
		 * disabled.
		 */
		protected void nextBlock(int a_times)
		{
			if (this.nextset.isEnabled())
				this.nextset.doClick();			
		} 
	    
		protected void nextRec(int a_times)
		{
			if (this.nextitem.isEnabled())
				this.nextitem.doClick();	
		}
	    
		protected void prevBlock(int a_times)
		{
			if (this.prevset.isEnabled())
				this.prevset.doClick();
		}
	    
		protected void prevRec(int a_times)
		{
			if (this.previtem.isEnabled())
				this.previtem.doClick();
		}        
    } 
    
    //-----------------------------------------------------------------------//
    public void cdfChangedInAnotherGrid(Column a_column,  boolean isForever)
    {
		// A false flag makes a matching CDF column visible again, or adds it when none is found
		// and this is a CDF grid; a true flag hides every matching CDF column for good.
		if (isForever == false)
		{
		    // handle cdfChanged after it has been forevered in another grid;
		    // the column is added only if this is a CDF grid
			// note: it is assumed that a grid only contains ONE column like this
			boolean found = false;
			for (Enumeration<Column> e = m_columns.elements() ; e.hasMoreElements() ;) 
			{
			    Column gridColumn = e.nextElement();
			    if(gridColumn.isCDF() && a_column.m_colName.equals(gridColumn.m_colName))
			    {
			        gridColumn.m_foreverHidden = false;			        
			        found = true;
			        // Only the first match is restored here, while the forever branch hides every
			        // match.
			        break;
			    }
			}
			if (!found && m_isCDF)
			{
			    // The data source gets the column first, as a string column, so the grid column
			    // added next has a field to bind to.
			    m_dataSource.addColumn(a_column.m_colName,"string",false,false,null,null);
			    addColumn(a_column.m_name, a_column.m_colName,a_column.m_group,a_column.m_size,a_column.m_maxSize, true,false,false,true);
			}
		}
		else
		{
			for (Enumeration<Column> e = m_columns.elements() ; e.hasMoreElements() ;) 
			{
			    Column gridColumn = e.nextElement();
			    if(gridColumn.isCDF() && a_column.m_colName.equals(gridColumn.m_colName))
			    {
			        gridColumn.setForeverHidden();			        
			    }
			}
		}
		
    }
    
    public void setisCDF() {m_isCDF = true;}
    
    public int getNoOfFrozenColumns()
    {
    	return m_noOfFrozenColumns[0];
    }
    
    public void setNoOfFrozenColumns(int num)
    {
    	m_noOfFrozenColumns[0] = num;
    }

    protected boolean doResizeCall(int gridHeight, int headerAndFooterHeight)
    {
    	return headerAndFooterHeight != -1 && gridHeight != 0;
    }

    /** asks the data source for as many records as fit in the available height */
    private void fitToSize()
    {
    	int gridHeight = getGridSize();
    	int borderHeight = getBorderSize();
    	int headerAndFooterHeight = getNoneRecordSize();
    	// Resizing is skipped before the column headers exist (-1) or while the grid has no height
    	// yet.
    	boolean doCall = doResizeCall(gridHeight, headerAndFooterHeight);
    	if (doCall)
    	{
    		// Example: a 300 pixel grid with 2 pixels of border and 40 pixels of header leaves 258
    		// pixels for rows.
    		int availableSize = gridHeight - borderHeight - headerAndFooterHeight;
    		int nrOfRows = getNoOfRows(availableSize);
    		m_dataSource.setNumberOfRecords(nrOfRows);
    	}
    }

    protected int getGridSize()
    {
    	return getHeight();
    }

    protected int getBorderSize()
    {
    	int height = 0;
    	Border border = getBorder();
    	if (border != null)
    		height = border.getBorderInsets(this).bottom + border.getBorderInsets(this).top;
    	return height;
    }

    /** height of everything but the records, or -1 if there are no column headers yet */
    protected int getNoneRecordSize()
    {
    	if (m_frozenColumnHeaderPart.getComponentCount() == 0)
    		return -1;
    	int height = m_frozenColumnHeaderPart.getSize().height;
    	height += m_frozenColumnHeaderPart.getInsets().top;
    	height += m_frozenColumnHeaderPart.getInsets().bottom;
    	if (m_scrollPane.getHorizontalScrollBar().isVisible())
    		height += m_scrollPane.getHorizontalScrollBar().getHeight();
    	return height;
    }

    @Override
    public Dimension getMinimumSize()
    {
    	Dimension size = super.getMinimumSize();
    	// Reserves room for at least four rows of the tallest widget below the headers.
    	size.height = Math.max(size.height, getNoneRecordSize() + m_tallestWidgetInRow * 4);
    	return size;
    }

    @Override
    public void determinationNrOfRowsNeeded()
    {
    	fitToSize();
    }

    public Vector<Column> getSortedColumns()
    {
    	return m_sortedColumns;
    }

    protected AbstractFixedColumn getFixedColumn()
    {
    	return m_rightFixedColumn;
    }

    public void deselectAll()
    {
    	// Entries may be null and are skipped.
    	for (int i = m_rowHeaders.getSize() - 1; i >= 0; i--)
    	{
    		RowHeader rowHeader = m_rowHeaders.getElementAt(i);
    		if (rowHeader != null)
    			rowHeader.setSelected(false);
    	}
    }
    
    /**
	 * Base implementation for the fixed columns part (Left or Right) of the grid
	 */
    protected class FixedColumn extends AbstractFixedColumn
	{

		private JPanel m_frozenRightPart;
		private JPanel m_frozenRightColumnHeaderPart;
		private boolean m_headerCreated = false;

		public FixedColumn()
		{
		    super(new BorderLayout());

			m_frozenRightPart = new JPanel();
			// This must run after m_frozenRightPart is created, because it replaces that panel's
			// layout.
			setLayoutInRows();
			
			GridBagLayout frozenRightCH = new GridBagLayout();			
			// The row and column arrays are sized once from MAX_ROWS and MAX_COLS. setRowHeight
			// writes into rowHeights by index, so a row at or beyond MAX_ROWS throws
			// ArrayIndexOutOfBoundsException.
			frozenRightCH.rowHeights = new int[XGrid.this.MAX_ROWS];
			frozenRightCH.columnWidths = new int[XGrid.this.MAX_COLS];			
			m_frozenRightColumnHeaderPart = new JPanel(frozenRightCH);
									
			add(m_frozenRightColumnHeaderPart,BorderLayout.NORTH);
			add(m_frozenRightPart,BorderLayout.CENTER);			
		}
        /* Creates the column header on the first call only. */  
        public void renderColumnHeader()
        {
            // This guard keeps the header built only once, even after rebuild. That is because
            // rebuild clears the frozen header part but does not reset this flag or touch the
            // right header part.
            if (!m_headerCreated) {
                createColumnHeader();
                m_headerCreated = true;
            }          
        }
        private void createColumnHeader()
        {
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.CENTER;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.gridheight = 1;
            c.gridx = 0;
            c.gridy = 0;
            c.weighty = 0;
            c.weightx = 0;
            c.ipady = 0;

            //don't add column separator for right part
            ColumnHeader header = createRightColumnHeader();
            header.setLayout(new BorderLayout());
            // The grid and filter buttons are created lazily and shared through XGrid fields, so a
            // button set beforehand is reused as it is.
            if(m_gridButton==null)
                m_gridButton = new JLabel();
            if(m_filterButton==null)
                m_filterButton = new JLabel();
            header.add(m_gridButton,BorderLayout.CENTER);

            // When the filter header is off, a blank label takes the filter button's place,
            // keeping the header's row structure the same.
            JComponent filterButton = m_form.isFilterHeaderEnabled() ? m_filterButton : new JLabel();
            createNonColumnHeader(m_frozenRightColumnHeaderPart, filterButton, header, c);

            //add blank border in place of the visible header border from looknFeel
            m_frozenRightColumnHeaderPart.setBorder(getDummyCellBorder4UI());
        }

        public void handleRowAddedEvent(int a_row)
        {          
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.gridx = 0;
            // Each data row goes into its own GridBag row, so a_row must stay below MAX_ROWS.
            c.gridy = a_row;
            c.weightx = 1.0;
            c.weighty = 0;
            c.ipady = 0;
            JPanel rightDummyPanel = getFixedRightFillPanel(m_dataSource.getFieldRow(a_row), a_row);
            m_frozenRightPart.add(rightDummyPanel, c);            
        }
      
        public void createColumnBottomFiller(GridBagConstraints a_fillerConstraints)
        {
            JPanel frozenFillerRight = new JPanel();
            m_frozenRightPart.add(frozenFillerRight, a_fillerConstraints);

            //add blank border in place of the visible header border from looknFeel
            m_frozenRightPart.setBorder(getDummyCellBorder4UI());
        }

        public void setRowHeight(int a_i, int a_height)
        {
            GridBagLayout layout = (GridBagLayout) m_frozenRightPart.getLayout();
            // This writes into the array made by setLayoutInRows. Valid indexes are 0 to MAX_ROWS
            // - 1.
            layout.rowHeights[a_i] = a_height;
        }

        public void setColumnHeaderHeight(int a_height)
        {
            GridBagLayout layout = (GridBagLayout) m_frozenRightColumnHeaderPart.getLayout();
            // The header panel uses only its first GridBag row.
            layout.rowHeights[0] = a_height;
        }

        public void rebuild()
        {
            // This clears the outer grid's frozen header part, not the right header part owned by
            // this column.
            m_frozenRightPart.removeAll();
            m_frozenColumnHeaderPart.removeAll();
        }

        public void setLayoutInRows()
        {
            GridBagLayout frozenRightRows = new GridBagLayout();           
            // Fresh arrays are created, so calling this again drops any row heights set before.
            frozenRightRows.rowHeights = new int[XGrid.this.MAX_ROWS];
            frozenRightRows.columnWidths = new int[XGrid.this.MAX_COLS];           
            m_frozenRightPart.setLayout(frozenRightRows);
        }
	}

    public Component getFirstGridComponent()
    {
        return m_gridComponentSet.getFirst();
    }

    public Component getFirstGridFilterComponent()
    {
        return m_filterComponentSet.getFirst();
    }
    
    public static XGrid getContainingXGrid(Component a_component)
    {
        Container xgrid = findContainingXGrid(a_component);
        return (xgrid != null) ? (XGrid) xgrid : null;        
    }

    
    /**
     * This walks up the parent chain until it reaches an XGrid. It returns null for a null
     * component or when no ancestor is an XGrid, and the component itself is never tested.
     */
    private static Container findContainingXGrid(Component a_component)
    {
        Container parent = null;
        if (a_component != null) {
            parent = a_component.getParent();
        }
        if (parent != null) {
            if (parent instanceof XGrid) {
                return parent;
            } else {
                return findContainingXGrid(parent);
            }
        }
        return parent;
    }

    public Component getNextComponent(Component a_component)
    {
        Component next = m_gridComponentSet.getNext(a_component);
        // When the next stop is a row header that has an editable cell, focus jumps to that cell
        // instead of landing on the header.
        if (next instanceof RowHeader) {
            RowHeader rowHeader = (RowHeader) next;
            if (rowHeader.getFirstEditableComponentInRow() != null) {
                return rowHeader.getFirstEditableComponentInRow();
            }
        }
        // Once the grid set is exhausted or does not hold the component, traversal falls back to
        // the filter components. The same applies in both directions.
        if (next == null && m_filterComponentSet.contains(a_component)) {
            next = m_filterComponentSet.getNext(a_component);
        }
        return next;
    }

    public Component getPreviousComponent(Component a_component)
    {
        Component previous = m_gridComponentSet.getPrevious(a_component);
        if (previous == null && m_filterComponentSet.contains(a_component)) {
            previous = m_filterComponentSet.getPrevious(a_component);
        }
        return previous;
    }
    
    /**
     * Orders the components of an XGrid by their row, column and index
     * coordinates in the Grid.
     */
    public class ComponentSet
    {
        private class Coordinate
        {
            private final int rowNumber;
            private final int columnNumber;
            private final int indexNumber;
            private Coordinate(int a_rowNumber, int a_columnNumber, int a_indexNumber)
            {
                rowNumber = a_rowNumber;
                columnNumber = a_columnNumber;
                indexNumber = a_indexNumber;
            }
        }
        
        private class CoordinateComparator implements Comparator<Coordinate>
        {
            public int compare(Coordinate a_o1, Coordinate a_o2)
            {
                // Rows compare before columns, and columns before the index, so Tab order runs
                // across a whole row before moving down. Subtraction is used instead of
                // Integer.compare, which is exact only while the numbers stay far from the int
                // limits.
                int compareResult = a_o1.rowNumber - a_o2.rowNumber;
                if (compareResult != 0) return compareResult;
                compareResult = a_o1.columnNumber - a_o2.columnNumber;
                if (compareResult != 0) return compareResult;
                compareResult = a_o1.indexNumber - a_o2.indexNumber;
                if (compareResult != 0) return compareResult;
                return compareResult;
            }
        }
        
        /**
         * The TreeMap and the HashMap are kept as mirror images. Two components added at the same
         * row, column and index share one key, so the second replaces the first in the sorted map
         * while the first stays in the reverse map.
         */
        private final SortedMap<Coordinate, Component> m_sortedComponents = new TreeMap<Coordinate, Component>(
            new CoordinateComparator());
        private final Map<Component, Coordinate> m_componentCoordinates = new HashMap<Component, Coordinate>();
               
        private void add(Component a_component, int a_columnNumber, int a_rowNumber)
        {
            add(a_component, a_columnNumber, a_rowNumber, 0);
        }

        /**
         * Adds a component to the ComponentSet, creating and storing a coordinate based on
         * its column and row numbers. If an XWidget is passed, the component returned by
         * its getMainComponent() is stored in the set, not the XWidget itself.
         */
        private void add(Component a_component, int a_columnNumber, int a_rowNumber, int a_indexNumber)
        {         
            Component component = a_component;
            // For an XWidget, the inner main component is stored instead of the widget. Later
            // lookups must therefore pass that same inner component, or they find nothing.
            if (a_component instanceof XWidget) {
                component = ((XWidget) a_component).getMainComponent();
            }

            Coordinate coordinate = new Coordinate(a_rowNumber, a_columnNumber, a_indexNumber);         
            m_sortedComponents.put(coordinate, component);
            m_componentCoordinates.put(component, coordinate);
        }
        
        private Coordinate getCoordinateFor(Component a_component)
        {
            return m_componentCoordinates.get(a_component);
        }
        
        /**
         * Retrieves the component following the specified component
         * in the component set.
         * @param a_component
         * @return The next widget in the component set, or null if the specified
         * component is not present or if there is no next component.
         */
        Component getNext(Component a_component)
        {
            Component ret = null;
            
            Coordinate coordinate = getCoordinateFor(a_component);
            if (coordinate != null) {
                // tailMap includes the key itself, so the first entry is always the component
                // passed in. A size of 1 means it is the last one, and the result is null.
                SortedMap<Coordinate, Component> tailMap = m_sortedComponents.tailMap(coordinate);
                if (tailMap.size() > 1) {
                    Iterator<Coordinate> iterator = tailMap.keySet().iterator();
                    // This skips the component itself so that the entry after it is returned.
                    iterator.next();
                    ret = tailMap.get(iterator.next());
                }
            }
            return ret;
        }

        Component getPrevious(Component a_component)
        {
            Component ret = null;
            
            Coordinate coordinate = getCoordinateFor(a_component);
            if (coordinate != null) {
                // headMap excludes the key, so its last key is the nearest component before the
                // one passed in.
                SortedMap<Coordinate, Component> headMap = m_sortedComponents.headMap(coordinate);
                if (headMap.size() > 0) {
                    ret = headMap.get(headMap.lastKey());
                }
            }
            return ret;            
        }        

        private Component getFirst()
        {
            if (m_sortedComponents.isEmpty()) return null;
            return m_sortedComponents.get(m_sortedComponents.firstKey());
        }

        private Component getLast()
        {
            if (m_sortedComponents.isEmpty()) return null;
            return m_sortedComponents.get(m_sortedComponents.lastKey());
        }

        private boolean contains(Component a_component)
        {
            // Membership is checked by the stored component, which is the main component for an
            // XWidget.
            return m_componentCoordinates.keySet().contains(a_component);
        }
        
        private void clear()
        {
            m_sortedComponents.clear();
            m_componentCoordinates.clear();
        }
        
        private Component remove(Component a_component)
        {
            // When the component is not in the set, the coordinate is null. The TreeMap comparator
            // then dereferences it, so removing an unknown component throws instead of returning
            // null.
            Coordinate coordinate = m_componentCoordinates.get(a_component);
            m_componentCoordinates.remove(a_component);
            return m_sortedComponents.remove(coordinate);
        }
    }

    public JPanel getFrozenColumnHeaderPart()
    {
        return m_frozenColumnHeaderPart;
    }

    /**
     * returns the frozen part of xgrid
     * @return frozen part of the xgrid
     */
    public JPanel getFrozenPart()
    {
        return m_frozenPart;
    }
    
    /**
     * returns the slidable column header part of xgrid
     * @return slidable column header part of the xgrid
     */
    public JPanel getSlidableColumnHeaderPart()
    {
        return m_slidableColumnHeaderPart;
    }
    
    /**
     * returns the slidable part of xgrid
     * @return slidable part of the xgrid
     */
    public JPanel getSlidablePart()
    {
        return m_slidablePart;
    }
    
    /**
     * Creates a resizing tab header for the specified component and the specified column.
     * @param a_comp Cell component
     * @param a_column column which will be resized
     * @param a_easyFilterWidget filter widget containing the cell component
     * @return The Header separator or null if column sizing is not supported
     */
    private HeaderSeparator addHeaderSeparator(Component a_comp, Column a_column, EasyFilterWidget a_easyFilterWidget)
    {             
        // Without column sizing support, no separator is added and null is returned. Callers must
        // handle that null.
        if(hasColumnSizingSupport())
        {
            HeaderSeparator colSeparator = new HeaderSeparator(a_column);
            colSeparator.addMouseMotionListener(a_column);
            colSeparator.addMouseListener(a_column);
            // For a label cell, glue is added to the XGrid panel itself, not to the filter widget.
            if(a_comp instanceof JLabel)
                add(Box.createHorizontalGlue());
            a_easyFilterWidget.add(colSeparator);
            
            return colSeparator;
        }
        
        return null;
    }

    /**
     * Creates an invisible resizing tab header for the specified component and the specified column. Used for pseudo column header alignment
     * @param a_Column column which will be invisibly resized (for alignment)
     * @param a_easyFilterWidget filter widget containing the cell component
     */
    private void addInvisibleHeaderSeparator(Column a_Column, EasyFilterWidget a_easyFilterWidget)
    {
        if(hasColumnSizingSupport())
        {
            // This has the same listeners as a visible separator, so dragging the invisible one
            // still resizes its column and keeps pseudo headers aligned.
            InvisibleHeaderSeparator colSeparator = new XGrid.InvisibleHeaderSeparator(a_Column);
            colSeparator.addMouseMotionListener(a_Column);
            colSeparator.addMouseListener(a_Column);
            a_easyFilterWidget.add(colSeparator);
        }
    }

	
}
