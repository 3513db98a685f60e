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

    private IGridListener m_gridListener;
	private boolean m_useRowCommand = false;
	private ImageIcon m_rowIcon = null;
	private String m_commandId;
	private ImageIcon m_rowRollOverIcon = null;
	private String m_rowTooltip = "";
	private boolean m_rowUseIcon = false;
	private ArrayableVector<RowHeader> m_rowHeaders = new ArrayableVector<RowHeader>();
	
	private AbstractFormWidget m_form;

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

	
}
