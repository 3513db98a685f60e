/*
 * Provides the inner building blocks of a Swing grid panel that listens to a datasource.
 * FixedColumn is a right-hand frozen column built from GridBagLayouts whose row and column arrays
 * are sized by MAX_ROWS and MAX_COLS. CustomizeColumnsDialog edits column order and visibility,
 * then writes orders, visibility and field states back before rebuilding the grid. DataScrollBar
 * either scrolls at once or merges scroll requests through a 200 ms timer into one datasource
 * command. EasyFilterWidget ties a filter component to a datasource field and column, with an
 * optional resize separator. All of them share the enclosing grid's m_columns, m_dataSource,
 * m_framework and customization flags.
 */
package com.calravio.webtop.client.widgets;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceFilterListener;
import com.calravio.webtop.client.IDataSourceListener;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridCustomizationProvider;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Grid widget. The grid is rendered with the standard java.awt.GridBagLayout;
 * the column count of its layouts is limited by MAX_COLS and the row count by MAX_ROWS.
 */

public class XGrid extends JPanel implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner, ChangeListener, MouseListener, FrameworkReferent
{
  /**
   * No initializer here, so its value when a FixedColumn is built fixes the length of the
   * rowHeights arrays; later row indexes must stay below that length.
   */
  protected int MAX_ROWS;
  /**
   * Length of every columnWidths array that FixedColumn allocates.
   */
  protected int MAX_COLS = 100;
  

  
  
  /**
   * Emptied by FixedColumn.rebuild together with the right body part.
   */
  protected JPanel m_freezedColumnHeaderPart;
  
  
  /**
   * Set to true each time the customize dialog is confirmed.
   */
  private boolean m_customizationDirty = false;

  /**
   * Set when a column is moved down in the dialog, or when confirming the dialog shows the restart
   * message.
   */
  private boolean m_columnOrderCustomized = false;

  private AbstractFormWidget m_form;

  /**
   * Continuation columns sit directly after their main column, at m_index+1 through
   * m_index+m_numContinuations; beforeOK reads them by that position.
   */
  protected Vector<Column> m_columns = new Vector<Column>();

  /**
   * mayColumnBeHiddenOrMoved checks this for null before asking it whether a column may be hidden
   * or moved.
   */
  private IGridCustomizationProvider m_customizationProvider;

  protected AbstractDatasource m_dataSource;
  protected Framework m_framework;

  /**
   * Empty JLabels are placed here when these are still null at the moment the right header is
   * created.
   */
  private JComponent m_gridButton;
  private JComponent m_filterButton;



  /**
   * Fixed column at the right side of the grid.
   */
  protected class FixedColumn extends AbstractFixedColumn
  {
    /**
     * Body of the right column: handleRowAddedEvent adds one fill panel per datasource row, in
     * grid row = datasource row.
     */
    private JPanel m_freezedRightPart;

    private JPanel m_freezedRightColumnHeaderPart;
    /**
     * Guard so repeated renderColumnHeader calls build the header only once.
     */
    private boolean m_headerCreated=false;

    public FixedColumn()
    {

      // Header goes NORTH and the body goes CENTER, so the header keeps its own height above the
      // rows.
      super(new BorderLayout());
      
      m_freezedRightPart = new JPanel();
      
      // Must run after m_freezedRightPart exists, because it installs that panel's layout.
      setLayoutInRows();

      GridBagLayout gbl_rightColumnHeaderPart = new GridBagLayout();
      // GridBagLayout treats rowHeights entries as minimum heights; the zero-filled array sets no
      // minimum until setColumnHeaderHeight writes index 0.
      gbl_rightColumnHeaderPart.rowHeights = new int[MAX_ROWS];
      gbl_rightColumnHeaderPart.columnWidths = new int[MAX_COLS];
      m_freezedRightColumnHeaderPart = new JPanel(gbl_rightColumnHeaderPart);

      this.add(m_freezedRightColumnHeaderPart, BorderLayout.NORTH);
      this.add(m_freezedRightPart, BorderLayout.CENTER);
    }

    public void renderColumnHeader()
    {
      // Idempotent: only the first call creates the header.
      if (!m_headerCreated)
      {
        createColumnHeader();
        m_headerCreated=true;
      }
    }


    private void createColumnHeader()
    {
      // A single cell in row 0 spanning the remaining columns with zero weights, so the header
      // takes its preferred size instead of extra space.
      GridBagConstraints c0 = new GridBagConstraints();
      c0.fill = GridBagConstraints.BOTH;
      c0.anchor = GridBagConstraints.CENTER;
      c0.gridwidth = GridBagConstraints.REMAINDER;
      c0.gridheight = 1;
      c0.gridx = 0;
      c0.gridy = 0;
      c0.weighty = 0;
      c0.weightx = 0;
      c0.ipady = 0;

      ColumnHeader rightColumnHeader = createRightColumnHeader();
      // The BorderLayout lets the grid button fill the whole header component.
      rightColumnHeader.setLayout(new BorderLayout());
      if (m_gridButton == null)
      				m_gridButton = new JLabel();
      if (m_filterButton == null)
        m_filterButton = new JLabel();
      
      rightColumnHeader.add(m_gridButton, BorderLayout.CENTER);
      createNonColumnHeader(m_freezedRightColumnHeaderPart, m_filterButton, rightColumnHeader, c0);
      // The border is set after the header content is added, on the header part rather than the
      // inner header.
      m_freezedRightColumnHeaderPart.setBorder(getDummyCellBorder4UI());
    }

    public void handleRowAddedEvent(int row)
    {
      // One cell in column 0 at the row's index; weightx 1 stretches the fill horizontally,
      // weighty 0 keeps the row height fixed.
      GridBagConstraints c = new GridBagConstraints();
      c.fill = GridBagConstraints.BOTH;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.gridwidth = 1;
      c.gridheight = 1;
      c.gridx = 0;
      c.gridy = row;
      c.weightx = 1;
      c.weighty = 0;
      c.ipady = 0;
      
      // The filler is built from the datasource's field row for this row index.
      JPanel rightFill = getFixedRightFillPanel(m_dataSource.getFieldRow(row), row);
      m_freezedRightPart.add(rightFill, c);
    }
    
    /**
     * Creates one filler in bottom area of this column.
     */
    public void createColumnBottomFiller(GridBagConstraints c)
    {
      JPanel rightFiller = new JPanel();
      // The caller's constraints decide where the filler lands below the data rows.
      m_freezedRightPart.add(rightFiller, c);
      m_freezedRightPart.setBorder(getDummyCellBorder4UI());
    }

    public void setRowHeight(int row, int height)
    {
      // The cast depends on setLayoutInRows having installed a GridBagLayout; row must be below
      // MAX_ROWS as it stood when that layout was built.
      GridBagLayout rightPartLayout = (GridBagLayout) m_freezedRightPart.getLayout();
        rightPartLayout.rowHeights[row] = height;
    }
    
    public void setColumnHeaderHeight(int height)
    {
      GridBagLayout rightHeaderLayout = (GridBagLayout) m_freezedRightColumnHeaderPart.getLayout();
      // The header layout has only row 0, so one height covers the whole header.
      rightHeaderLayout.rowHeights[0] = height;      
    }

    public void rebuild()
    {
      // Leaves m_freezedRightColumnHeaderPart and m_headerCreated untouched, so a right header
      // built earlier is not rebuilt by renderColumnHeader.
      m_freezedRightPart.removeAll();
      m_freezedColumnHeaderPart.removeAll();
    }

    public void setLayoutInRows()
    {
      // Each call installs a fresh layout, so row heights set earlier through setRowHeight are
      // dropped.
      GridBagLayout gbl_rightPart = new GridBagLayout();
      gbl_rightPart.rowHeights = new int[MAX_ROWS];
      gbl_rightPart.columnWidths = new int[MAX_COLS];
      m_freezedRightPart.setLayout(gbl_rightPart);
    }
  }

  /**
   * Contract for a frozen column: the grid drives header rendering, row insertion, bottom fillers,
   * heights and rebuilds through these methods.
   */
  protected abstract class AbstractFixedColumn extends JPanel
  {
    public AbstractFixedColumn(LayoutManager layout)
    {
      super(layout);
    }

    public AbstractFixedColumn ()
    {
      super();
    }

    public abstract void rebuild();

    public abstract void setLayoutInRows();

    /**
     * Creates one filler in bottom area of this pseudo column.
     * @param c
     */
    public abstract void createColumnBottomFiller(GridBagConstraints c);

    /**
     * Handles a row added event.
     */
    public abstract void handleRowAddedEvent(int row);

    public abstract void renderColumnHeader();
    
    public abstract void setColumnHeaderHeight(int height);
    
    public abstract void setRowHeight(int row, int height);
  }

  /**
   * Line border drawn dashed; UIResource marks it as a look-and-feel border.
   */
  static public class DashedBorder extends LineBorder implements UIResource
  {
    public DashedBorder(Color color)
    {
      super(color);
    }

    public DashedBorder(Color color, int thickness)
    {
      super(color, thickness);
    }

    /**
     * Renders the UIResource border.
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
      Color oldColor = g.getColor();

      // lineColor and thickness are the protected fields inherited from LineBorder.
      g.setColor(lineColor);

      // Draws one dashed rectangle per thickness pixel, each inset by one more pixel: thickness 2
      // on a 100x20 area gives (x,y,100,20) and (x+1,y+1,98,18).
      for (int i = 0; i < thickness; i++)
      {
        //Use existing BasicGraphics utility to draw dashed line. 
        BasicGraphicsUtils.drawDashedRect(g, x + i, y + i, width - i - i, height - i - i);
      }

      // Restores the caller's color so later painting is not affected.
      g.setColor(oldColor);
    }
  }

  /**
   * Thin vertical separator placed in column headers; double-clicking it sizes its column to the
   * column's content.
   */
  public class HeaderSeparator extends JSeparator
  {
    private Column m_column;

    public HeaderSeparator(Column column)
    {
      super(JSeparator.VERTICAL);
      m_column = column;
      setMaximumSize(new Dimension(2, 50));
      setMinimumSize(new Dimension(2, 10));
      // The resize cursor only signals dragging; the drag itself goes to the column's mouse motion
      // listener, which EasyFilterWidget registers.
      setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));

      addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseClicked(MouseEvent e)
        {
          // Any click event with a count of two or more triggers the sizing, so a triple click
          // triggers it again.
          if (e.getClickCount() >= 2)
          {
                       m_column.adjustToOptimalSizeOnContentCompleteColumn();
          }
        }
      });
    }

  }

  /**
   * Dialog for customizing the columns of the grid.
   */
  public class CustomizeColumnsDialog extends InternalFrame
  {
    /**
     * Columns chosen to be hidden; beforeOK hides each one and gives it order -1.
     */
    DefaultListModel m_hiddenColumnsModel = new DefaultListModel();
    /**
     * Visible columns in their new display order; beforeOK numbers them from 0.
     */
    DefaultListModel m_columnOrderingModel = new DefaultListModel();

    /**
     * Width changes are applied on OK only when this panel has been set.
     */
    ChangeColumnWidthPanel m_columnWidthsPanel = null;

    JList m_columnOrdering;
    /**
     * Number of frozen columns at the head of the ordering list, used to refuse moves that would
     * disturb them.
     */
    private int m_customizedFrozenColumnCount;



    /**
     * Moves the selected column down.
     */
    private void moveSelectedColumnDown()
    {
      int i = m_columnOrdering.getSelectedIndex();
      // The last entry cannot move further down. The check also requires a selection, since
      // getSelectedIndex returns -1 when nothing is selected.
      if (i >= 0 && i < m_columnOrderingModel.getSize() - 1)
      {
        Column col=(Column) m_columnOrderingModel.elementAt(i);
				// The check comes before the removal, so a refused move leaves the list and the
				// selection unchanged.
				if(!mayColumnBeHiddenOrMoved(col,Direction.DOWN))
					return;
        m_columnOrderingModel.removeElementAt(i);
        m_columnOrderingModel.insertElementAt(col, i + 1);
        m_columnOrdering.setSelectedIndex(i + 1);
        m_columnOrderCustomized = true;
      }
    }

    /**
     * Uses the list's selected index, not col's own position, so col must be the selected entry.
     * With a frozen count of 2, indexes 0 and 1 are refused in any direction, index 2 is refused
     * only for UP, and every other case goes on to the provider.
     */
    private boolean mayColumnBeHiddenOrMoved(Column col, Direction direction)
    {
      int i = m_columnOrdering.getSelectedIndex();
      if(i<m_customizedFrozenColumnCount)
      {
        ModalDialog.showMessage(getFramework(),getFramework().getResource("WT_GRID.LDNoHideOrMoveFrozenColumn.desc"),getFramework().getResource("WT_GRID.popupchange"),"warning.png", null);
        return false;
      }
      if(i==m_customizedFrozenColumnCount && direction==Direction.UP)
      {
        ModalDialog.showMessage(getFramework(), getFramework().getResource("WT_GRID.LDNoMoveBeforeFrozenColumn.desc"),getFramework().getResource("WT_GRID.popupchange"),"warning.png", null);
        return false;
      }
      
      if(m_customizationProvider!=null)
      {
      	// The provider writes its refusal reason into this buffer, which becomes the warning text.
      	StringBuffer message = new StringBuffer();        
        if(!m_customizationProvider.mayColumnBeHiddenOrMoved(col,message))
        {
    				
          ModalDialog.showMessage(m_framework, message.toString(),m_framework.getResource("WT_GRID.popupchange"),"warning.png", null);
          return false;
        }
      }
      return true;
    }

  
    
    @Override
    public boolean beforeOK()
    {
      // Records whether any CDF state change was reported, so one final cdfStateChanged(null,
      // false) call follows the rebuild.
      boolean dirtyAdded=false;
      m_customizationDirty = true;

      Enumeration hiddenColumns = m_hiddenColumnsModel.elements();
      while (hiddenColumns.hasMoreElements())
      {
        Column col = (Column) hiddenColumns.nextElement();
        // Order -1 marks the column as hidden.
        col.m_order = -1;

        col.setCufiVisible(false);
        if (col.isCDF())
        {
          if (col.hasDirtyState())
          {
            m_customizationProvider.cdfStateChanged(col, false);
            dirtyAdded = true;
          }
        }
      }

      // Orders are consecutive and each continuation follows its main column: a first column with
      // two continuations gets 0, then 1 and 2, and the next column gets 3.
      int order = 0;
      boolean restartNotificationShown = false;
      for (int j = 0; j < m_columnOrderingModel.getSize(); j++)
      {
        Column col = (Column) m_columnOrderingModel.elementAt(j);
        col.m_order = order++;
        for (int i = 1; i <= col.m_numContinuations; i++)
        {
          Column dummy = (Column) m_columns.elementAt(col.m_index + i);
          dummy.m_order = order++;
        }

        // Only columns that were invisible before get the field-state check and are switched to
        // visible.
        if (col.isCufiVisible() == false)
        {
          boolean reloadRequired = false;
          
          // Field state is read from row 0; state 4 or 0 is changed to 3, and this marks that a
          // reload is needed.
          AbstractDatasource.Field f = m_dataSource.retrieveField(0,col.m_colName);
					if(f!=null)
          {
          	int fieldState = f.getState();
          	if(fieldState==4
            	|| fieldState==0)
          	{	
            	f.setState(3);
            	reloadRequired=true;
          	}
          }
					// The same state change is applied to each continuation column's field.
					for(int i=0;i<col.m_numContinuations;i++)
          {
          	Column continuationCol = (Column) m_columns.elementAt(col.m_index + i + 1);
						f = m_dataSource.retrieveField(0,continuationCol.m_colName);
						if(f!=null)
          	{
          		int fieldState = f.getState();
          		if(fieldState==4
            		|| fieldState==0)
          		{
            		f.setState(3);
            		reloadRequired=true;
          		}
          	}          	
          }
          
          
          // The restart warning is shown at most once per confirmation, however many columns need
          // a reload.
          if(!restartNotificationShown && reloadRequired)
          {
						String message = m_framework.getResource("WT_GRID.LDRestartRequired.desc");
          	String title = m_framework.getResource("WT_GRID.LDRestartRequired.title");
          	ModalDialog.showMessage(m_framework, message, title,"warning.png",null);
          	restartNotificationShown = true;
          	m_columnOrderCustomized = true;
          	
          }
          col.setCufiVisible(true);
          if (col.isCDF())
          {
            if (col.hasDirtyState())
            {
              m_customizationProvider.cdfStateChanged(col, true);
              dirtyAdded = true;
            }
          }
        }
      }

      // Widths are applied before rebuildGrid so the rebuilt grid uses them.
      if (m_columnWidthsPanel != null)
      {
        m_columnWidthsPanel.applyWidthCustomization();
      }

      // The rebuild runs only after every order and visibility value is set.
      rebuildGrid();
      if (dirtyAdded)
      {
        m_customizationProvider.cdfStateChanged(null, false);
      }
      return true;
    }
    
    
    /**
     * Is called when the dialog is cancelled. Resets the user dirty state of all
     * columns in the grid before cancelling.
     */
    public void doCancel()
    {
      // Only dirty state 1 is reset to 0; columns in other dirty states keep them.
      for (int i = m_columns.size()-1; i >= 0; i--)
      {
        Column col = (Column) m_columns.elementAt(i);
        if (col.getDirtyState() == 1)
        {
          col.setDirtyState(0, false);
        }
      }

      // The reset happens before the inherited cancel handling runs.
      super.doCancel();
    }
  }

  /**
   * This class is used internally to manage the scrollbars in the grid.
   */
  protected abstract class DataScrollBar extends JPanel implements ActionListener
  {
    /**
     * Bit values; scrollRecs compares the direction to NEXT exactly, so any other value scrolls
     * backwards.
     */
    public static final int SCROLL_UNIT = 0x1;
    public static final int SCROLL_BLOCK = 0x2;
    public static final int NEXT = 0x4;
    public static final int PREVIOUS = 0x8;
    
    private Timer m_timer;
    private ScrollEvent m_curEvent;
    private int m_scrolltimes;

    /**
     * Scrolls the given number of records in a certain direction, using a
     * certain "type" of scrolling.
     * 
     * @param type Must be SCROLL_UNIT or SCROLL_BLOCK
     * @param direction Must be either NEXT or PREVIOUS
     * @param times Times to scroll in the direction (possibly in units or
     *            blocks)
     */
    public void scrollRecs(int type, int direction, int times)
    {
      
      
      ScrollEvent event = new ScrollEvent(direction, type, times);
      
      // When the form asks for collected scrolling, requests are merged and sent later as one
      // command; otherwise they are dispatched at once.
      if (m_form.isGridCollectScrollingWanted())
      { 
      	queueEvent(event);
      }
      else
      {
        
        if (direction == NEXT)
        {
          if (type == SCROLL_BLOCK)
          {
            nextBlock(times);
          }
          else
          {
            nextRec(times);
          }
        }
        else
        {
          if (type == SCROLL_BLOCK)
          {
            prevBlock(times);
          }
          else
          {
            prevRec(times);
          }
        } 
      }
    }
    
    public void actionPerformed(ActionEvent e)
		{
			// The timer fires once after 200 ms; while the response handler thread is busy,
			// restart adds another 200 ms and further requests keep adding to the pending count.
			if (e.getSource() == m_timer)
			{
				if (m_framework.getCommLib().getResponseHandleThread().isBusy())
				{
					//if a response is still being dispatched, don't do a new action yet
					m_timer.restart();
				}
				else
				{
					handleEventQueue();
				}
				return;
			}
		}
    
    /**
     * Shares its lock with handleEventQueue. While an event is pending, new requests add their
     * signed record counts: 3 forward units then 1 backward unit gives 2.
     */
    private synchronized void queueEvent(ScrollEvent event)
    {
      if (m_curEvent != null)
      {
        m_scrolltimes += event.getRecordsToScroll();
      }
      else
      {
        setEvent(event);
      }
    }
    
    /**
     * Only called from queueEvent, which holds the lock; each new pending event gets its own
     * non-repeating timer.
     */
    private void setEvent(ScrollEvent event)
		{
			m_curEvent = event;
			m_scrolltimes = event.getRecordsToScroll();
			m_timer = new Timer(200, this);
			m_timer.setRepeats(false);
			m_timer.start();
		}

		private synchronized void handleEventQueue()
		{
			// No command is sent when the net count is zero, such as +2 then -2, or when no event
			// is pending.
			if (!(m_scrolltimes == 0 || m_curEvent == null))
			{
					m_dataSource.executeScrollTimesCommand(m_scrolltimes);
			}
			// Clearing the state lets the next queueEvent start a new timer.
			m_curEvent = null;
			m_scrolltimes = 0;
			m_timer = null;
		}

    protected abstract void nextRec(int times);

    protected abstract void nextBlock(int times);

    protected abstract void prevRec(int times);

    protected abstract void prevBlock(int times);
    
    private class ScrollEvent
    {
      private int m_direction;
      private int m_type;
      private int m_times;
      
      public ScrollEvent(int direction, int type, int times)
      {
        m_direction = direction;
        m_type = type;
        m_times = times;
      }

		/**
		 * @return Returns the m_direction.
		 */
		public int getDirection()
		{
			return m_direction;
		}

		/**
		 * @return Returns the m_times.
		 */
		public int getTimes()
		{
			return m_times;
		}

		/**
		 * @return Returns the m_type.
		 */
		public int getType()
		{
			return m_type;
		}
		
		/**
		 * Backward scrolling makes the count negative, and block scrolling multiplies it by the
		 * row count at queue time: PREVIOUS, SCROLL_BLOCK, times 2 with 15 rows gives -30.
		 */
		public int getRecordsToScroll()
		{
			int scrolltimes = getTimes();
			if (getDirection() == PREVIOUS)
			{
				scrolltimes *= -1;
			}
			if (getType() == SCROLL_BLOCK)
			{
				scrolltimes *= m_dataSource.getRowCount();
			}
			return scrolltimes;
		}
    } 
  }
  
  private enum Direction
  {
    UP,DOWN,LEFT,RIGHT
  }
  
  /**
   * Base for filter header widgets: wraps a component, follows a datasource field's visibility and
   * can add a column resize separator.
   */
  public abstract class EasyFilterWidget extends JPanel implements IDataSourceFilterListener, IDataSourceListener
  {
    protected Column m_column; 
    protected AbstractDatasource.Field m_datasourceField;
    
    /**
     * Constructs a new EasyFilterWidget
     */
    public EasyFilterWidget()
    {
      // Applies only the orientation: no layout, filter listener or field is set up.
      applyComponentOrientation(m_framework.getComponentOrientation());  	
    }
    
    
    /**
     * Embeds this widget into an EasyFilter
     */
    public EasyFilterWidget(Component component)
    {
      // getLayoutManager is called from the constructor, so a subclass's implementation runs
      // before that subclass's own fields are initialized.
      setLayout(getLayoutManager());
      add(component);
      m_dataSource.addDataSourceFilterListener(this);  
      applyComponentOrientation(m_framework.getComponentOrientation());
    }
    
    public EasyFilterWidget(Component component, Column column)
    {
      // Runs first so the layout and the filter listener exist before the separator is added.
      this(component);
      
      m_column=column;
      if (hasColumnSizingSupport() == true)
      {
        HeaderSeparator separator = new HeaderSeparator(column);
        separator.addMouseMotionListener(m_column); 
        // For a label, glue pushes the separator to the right edge.
        if(component instanceof JLabel)
        	add(Box.createHorizontalGlue());       
        add(separator);
      }
     
      // The field is bound to row 0 by column name; setVisible and the listener methods skip it
      // when it is null.
      m_datasourceField = m_dataSource.addDataSourceListener(this, 0, column.m_colName);
    }
    
    protected abstract LayoutManager getLayoutManager();

    public void setWidth(int width)
    {
      // Keeps the preferred height and replaces only the width.
      Dimension dim = getPreferredSize(); 
      dim.width=width;
      setPreferredSize(dim);
    }
    
    public void setVisible(boolean visible)
    {
      // Any one of these conditions forces the widget hidden, whatever the argument.
      if((m_datasourceField!=null && !m_datasourceField.isVisible())		// hidden fields
        || !isFilterHeaderShown()																				// no filter header
        || (m_column!=null && m_column.m_foreverHidden)								// forever hidden
      )
        super.setVisible(false);
      else
        super.setVisible(visible);
    }

    
    
    /**
     * The datasource callbacks below are deliberately empty: label, value and appearance changes
     * do not affect the filter widget.
     */
    public void datasourceLabelChanged(String newLabel)
    {
    
    }

    
    public void datasourceLabel2Changed(String newLabel)
    {
    
    }

    
    public void datasourceLabel3Changed(String newLabel)
    {
    
    }

    
    public void datasourceValueChanged(String newValue)
    {
    
    }

    public void setAppearance(short newAppearance)
    {
    
    }

    /**
     * Does not call the superclass, so the panel's enabled flag stays as it is.
     */
    public void setEnabled(boolean enabled)
    {
    
    }

    public void setReadOnly(boolean readOnly)
    {
    
    }
    
    public void setDummyState(boolean set)
    {
    
    }

    /**
     * addListeners and removeListeners are a pair; with no bound field both do nothing.
     */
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
    
    public void filteringChanged(boolean filtering)
    {
      // no  meaning in EasyFilter 
    }
    
    
    public void easyFilteringVisible(boolean visible, boolean doAnimate)
    {
      // Passing doAnimate false always hides the widget; setVisible still applies its own hiding
      // rules on top.
      setVisible(doAnimate && visible && isFilterHeaderShown());
    }
    
    public void datasourceFieldFormatChanged(AbstractDatasource.FieldFormat genericFormat)
    {
      // change of text width is meaningless
    }
    
		
    
    
    /**
     * Lays out the children right to left across the container's preferred width, all at the same
     * height.
     */
    private class EasyFilterLayout implements LayoutManager
    {
      
      public void addLayoutComponent(String name, Component component)
      {
        // ignore
      }

      public void layoutContainer(Container container)
      {
        Component[] components = container.getComponents();
        // Uses the container's preferred size, not its current size.
        int lastX = container.getPreferredSize().width;
        int height = container.getPreferredSize().height;
        int y=0;
        // From the last child backwards, each is placed at the right end and the first takes what
        // is left: widths 100 and 2 in a 102-wide container put the separator at x=100 and the
        // label at x=0. setPreferredSize pins each child's preferred size to the assigned width.
        for(int i=components.length-1;i>=0;i--)
        {
          Component curComponent = components[i];
          Dimension pref = curComponent.getPreferredSize();
          pref.height = height;
          if(i==0) // the last one gets the rest
            pref.width = lastX;
          curComponent.setPreferredSize(pref);
          lastX -= pref.width;
          curComponent.setBounds(lastX,y,pref.width,pref.height);
        }
      }

      /**
       * Width is the sum of the children's minimum widths; height is the largest minimum height.
       */
      public Dimension minimumLayoutSize(Container container)
      {
        Component[] components = container.getComponents();
        int height = 0;
        int width = 0;
        for(int i=0;i<components.length;i++)
        {
                  Component curComponent = components[i];
          height = Math.max(height, curComponent.getMinimumSize().height);
          width += curComponent.getMinimumSize().width;
        }
        return new Dimension(width, height);
      }
      

      /**
       * Same rule as the minimum size, using preferred sizes.
       */
      public Dimension preferredLayoutSize(Container container)
      {
        Component[] components = container.getComponents();
        int height = 0;
        int width = 0;
        for(int i=0;i<components.length;i++)
        {
                  Component curComponent = components[i];
          height = Math.max(height, curComponent.getPreferredSize().height);
          width += curComponent.getPreferredSize().width;
        }
        return new Dimension(width, height);
      }

      /**
       * No bookkeeping is needed because layoutContainer reads getComponents on each call.
       */
      public void removeLayoutComponent(Component component)
      {
        //ignore
      }
      
    }
  }
  
}
