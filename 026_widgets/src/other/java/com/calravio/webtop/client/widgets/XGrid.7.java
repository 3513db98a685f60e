/*
 * A Swing grid panel whose column headers show labels taken from a datasource, offer sort buttons
 * and let the user reorder columns by drag and drop. Each header registers its label as a drag
 * source and drop target. During a drag, the grid-level fields m_draggedColumnHeader and
 * m_draggedOverColumnHeader are shared by every header, and dragOver, acceptDrag and paint read
 * them to choose the cursor and draw the arrow. On drop, moveColumn renumbers the columns' m_order
 * values, then the grid is rebuilt and may save its customizations. Each column also owns a filter
 * edit that pushes its value to the datasource and can apply the filter.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceListener;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridCustomizationProvider;
import com.calravio.webtop.client.IGridListener;
import com.calravio.webtop.client.VerticalFlowLayout;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.util.StringUtil;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;

/**
 * The drag state fields live on the outer grid rather than on a header, so the source header and
 * every target header read and write the same values during one drag.
 */
public class XGrid extends JPanel
implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner, ChangeListener, MouseListener, FrameworkReferent 
{
	/** The images used for sort buton */
	private static String s_ascendingImage = "webtop/client/icons/order_ascending.gif";
	private static String s_descendingImage = "webtop/client/icons/order_descending.gif";
	/**
	 * The active images mark a column that is currently sorted. The plain ones are used when
	 * isSorted() returns 0 and are picked by the column's preferred sort direction.
	 */
	private static String s_ascendingActiveImage = "webtop/client/icons/order_ascending_active.gif";
	private static String s_descendingActiveImage = "webtop/client/icons/order_descending_active.gif";
	/**
	 * Insets of 1 at the top, 2 on each side and 0 at the bottom are placed around each sort
	 * button in createLabel.
	 */
	private static Border s_sortButtonBorder = BorderFactory.createEmptyBorder(1, 2, 0 ,2);
	private DataScrollBar m_dataScrollBar;
	/**
	 * This is a one-element array, and isFreezed reads element 0 as the count of frozen columns.
	 * For example, with a value of 2, real columns with m_order 0 and 1 are frozen.
	 */
	protected int[] m_noOfFreezedColumns = new int[1];
	/**
	 * Set on drop and on hide to mark that the grid's layout differs from what was last saved.
	 */
	private boolean m_customizationDirty = false;
	/**
	 * Set only on a successful drop, marking that the column order itself was changed by the user.
	 */
	private boolean m_columnOrderCustomized = false;
	private IGridListener m_gridListener;
	private AbstractFormWidget m_form;
	/**
	 * Compared with isSorted() in createLabel, so the grid listener is told the sort is ascending
	 * only when isSorted() equals exactly 1.
	 */
	static private int ASCENDING = 1;
	
	 /**
	  * Tracks whether the pointer is over a header by setting its mouse-over flag on enter and
	  * exit, and ignores clicks. The no-argument header constructor adds it, and createLabel
	  * copies it onto the label.
	  */
	 public class MouseRepaintListener implements MouseListener{

  	  private ColumnHeader repaintingClass; 
  	  public MouseRepaintListener(ColumnHeader header) {
  		repaintingClass = header;
  	  }
  	 
		public void mouseClicked(MouseEvent event) {			
		}

		public void mousePressed(MouseEvent event) {
			
		}

		public void mouseReleased(MouseEvent event) {					
			
		}

		public void mouseEntered(MouseEvent event) {
			repaintingClass.setIsMouseOver(true);
		}

		public void mouseExited(MouseEvent event) {
			repaintingClass.setIsMouseOver(false);
		}
	  }
	
	/** One entry per column of the grid */
	protected Vector<Column> m_columns = new Vector<Column>();
	/**
	 * In onHide, when a provider is set, it can veto hiding a column and supply the message. When
	 * it is null, nothing is vetoed.
	 */
	private IGridCustomizationProvider m_customizationProvider;
	protected AbstractDatasource m_dataSource;
	protected Framework m_framework;
	/**
	 * The header whose drag is in progress. It is set in dragGestureRecognized and cleared in
	 * dragDropEnd.
	 */
	private ColumnHeader m_draggedColumnHeader;
	/**
	 * The header currently shown as the drop position. It is left null when the source and target
	 * differ in frozen state, which makes drop do nothing.
	 */
	private ColumnHeader m_draggedOverColumnHeader;
	/**
	 * The time of the last auto-scroll during a drag, used to limit scrolling to once per 500 ms.
	 */
	private Date m_draggedColumnsLastScrollTime;
	/**
	 * Only when this is true does createLabel register drag and drop on header labels.
	 */
	private boolean gridCustomizable = false;
	protected GridHeaderFactory headerFactory;

  	/**
  	 * A column of the grid; concrete columns are supplied by subclasses.
  	 */
	public abstract class Column implements IHideable, Cloneable, MouseMotionListener{
	
	/**
	 * Returned by getEasyFilterWidget. It starts as null and is not assigned anywhere in the code
	 * here.
	 */
	private EasyFilterWidget m_easyFilterWidget = null;

	/**
	 * A filter input for the column that writes its value to the datasource when an action fires.
	 * While a comparison prefix is present, it lets the text grow two characters past the column's
	 * maximum.
	 */
	public class FilterEdit extends XEdit implements ActionListener {             
    
    public FilterEdit(Framework framework,int x,int y, String s) {
      // The width passed on is m_maxSize when the column has a maximum and the common UI is
      // active, m_maxSize+2 outside it to leave room for a prefix, and x+20 when there is no
      // maximum. For example, m_maxSize 10 outside the common UI gives 12.
      super(framework,x,Column.this.m_maxSize>0 ? (framework.getWebtop().inCommonUI()?Column.this.m_maxSize:Column.this.m_maxSize+2):x+20,y,s,null,null);
      setTriggerChangeAfterCalendar(true);
      addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
      // The value is stored in the datasource first so that applyFilter sees it. The filter is
      // applied here only when the form does not want direct filtering.
      super.updateDatasourceWithValue(false);
      
      if (!XGrid.this.m_form.isDirectFilteringWanted()) {
    	  XGrid.this.m_dataSource.applyFilter();
      }
      
    }

    /**
     * Set an unique junit-relevant name to identify the component.
     */
    public void setName(String name) {
      super.setName(name);
      // The calendar button's name is taken from the edit's name, for example "amount_ef" becomes
      // "amount_ezc". Only the first "_ef" is replaced.
      if (m_calendarButton != null) {
        // for junit tests we need a button name for the calndar button
        // as the function name is not unique used the inherited edits name as parameter
        m_calendarButton.setName(name.replaceFirst("_ef", "_ezc"));
      }
    }
    
    /**
     * Before passing the key on, this switches the document limit between m_maxSize and
     * m_maxSize+2, depending on whether the text starts with, or the key is, '<', '>' or '='. For
     * example, with m_maxSize 5 and the text ">ab", the limit goes from 5 to 7. After the prefix
     * is gone and a plain key is typed, it returns to 5.
     */
    public void keyTyped(KeyEvent e){
        if (!m_framework.getWebtop().inCommonUI() && Column.this.m_maxSize > 0){
            Document doc = ((JTextField) m_mainComponent).getDocument();
            if (doc instanceof XEdit.JTextFieldLimit){
                XEdit.JTextFieldLimit limitDoc = (XEdit.JTextFieldLimit) doc;
                if (limitDoc.hasLimit()){
                    String currentText = ((JTextField) m_mainComponent).getText();
                    //increase the limit by two for a leading or typed '<', '>' or '=' char.
                    if ((currentText.startsWith(">") || e.getKeyChar() == '>')
                            || (currentText.startsWith("<") || e.getKeyChar() == '<')
                            || (currentText.startsWith("=") || e.getKeyChar() == '=')){
                        
                        // The limit is changed only when it holds exactly one of the two expected
                        // values, so a limit set to anything else is left untouched.
                        if (limitDoc.getLimit() == Column.this.m_maxSize){
                            limitDoc.setLimit(Column.this.m_maxSize + 2);
                        }
                    }else{
                        if (limitDoc.getLimit() == Column.this.m_maxSize + 2){
                            limitDoc.setLimit(Column.this.m_maxSize);
                        }
                    }
                }
            }
        }
        super.keyTyped(e);
    }
  }
	
	public EasyFilterWidget getEasyFilterWidget() {
		return m_easyFilterWidget;
	}
	
	/**
	 * Once set by setHasSeparator, this flag is never reset in the code here.
	 */
	private boolean hasSeparator = false;
	
	public void setHasSeparator() {
		hasSeparator = true;
	}
	
	public boolean getHasSeparator() {
		return hasSeparator;
	}
	
	/**
	 * A value of -1 means no maximum. FilterEdit treats only values above 0 as a limit.
	 */
	public int m_maxSize = -1;	// The maximum size a column must have

  /**
   * Highlights or unhighlights a row header or widget
   * @param visible true, if the row header or widget should be highlighted
   */
  private void changeWidgetSelected(JComponent component, boolean visible) {
    // don't touch color if component is null
    if (component == null) return;
    // don't change anything if the selection state is the same
    if (isSelected() != visible) {
      // A highlight takes its colour from UIManager under the highlight colour code. An
      // unhighlight reuses the component's current background, or "Panel.background" when that is
      // null. Nothing happens when the selection state already matches visible.
      Color highGlightColor = visible ?
    		UIManager.getColor(getHighlightColourCode()) :
              (component.getBackground() == null ? UIManager.getColor("Panel.background") : component.getBackground());
   
      // Some components in a grid are not XWidget; isWidgetSelected is used
      // to make a differentiation between them.
      if (component instanceof XWidget && !isWidgetSelected(component)) {
        ((XWidget)component).setInverse (visible,UIManager.getColor(getHighlightColourCode()));
      } else {
    	// Components that are not XWidget, or XWidgets for which isWidgetSelected is true, are
    	// recoloured directly instead of being inverted.
    	component.setBackground(highGlightColor);
      }
    }
  }
  }

    /**
     * A grid header cell. With a column, it listens to that column's datasource field for label
     * changes and takes part in drag and drop. Without a column, it serves as the upper-left
     * corner header.
     */
    public abstract class ColumnHeader extends JPanel implements IDataSourceListener, DragGestureListener, DragSourceListener, 
    DropTargetListener, MouseListener {
        private Column m_column;
        private ColumnLabel m_label;  
        /**
         * The label built from the three datasource labels joined by newlines. createLabel uses it
         * in place of label3 when the label is created after a change.
         */
        private String m_runtimeLabel = null;
        private ImageButton m_sortButton = null;
        private AbstractDatasource.Field m_datasourceField = null;
        private String m_labelText, m_label2Text, m_label3Text;
        private boolean isMouseOver = false;

        public String getText(){
            return m_label!=null ? m_label.getText() : null;
        }

        /**
         * Sizes the corner header to the preferred size of row header 0, so it lines up with the
         * row header column below it. The layout's first argument depends on bidi mode.
         */
        protected void createUpperLeftColumnHeader() {
            // Registers a relative scroll bar as a component listener of this header, so it
            // receives this header's resize and move events.
            if (m_dataScrollBar instanceof RelativeScrollBar) {
                addComponentListener((RelativeScrollBar)m_dataScrollBar);
            }
            this.setLayout(new VerticalFlowLayout(m_framework.isInBidiMode() ? 2 : 0, 1, 2));
            Dimension n = headerFactory.createRowHeader(0).getPreferredSize();
            setPreferredSize(n);
            setMinimumSize(n);            
        }
        
        /**
         * This constructor is used for the corner header: it has no column and no datasource
         * field, and is the only one that adds the mouse-over listener.
         */
        public ColumnHeader() {
          init();
          addMouseListener(new MouseRepaintListener(this));
        }

      public ColumnHeader(Column column) {
            m_column = column;
            init();
            // Registers this header with the datasource under the column's name. The returned
            // field is what addListeners and removeListeners act on later.
            m_datasourceField = m_dataSource.addDataSourceListener(this, 0, column.m_colName);
        }

        public boolean hasColumn() {
            return (m_column != null);
        }

        /**
         * Dragging
         */
      public void dragGestureRecognized(DragGestureEvent event) {
        // The source is recorded in the shared field before the drag starts, so targets can
        // compare frozen state. The transferred data is the column's label text, and this header
        // also receives the drag-source events.
        m_draggedColumnHeader = this;
        event.startDrag(DragSource.DefaultMoveDrop, 
          new StringSelection(m_draggedColumnHeader.m_column.m_label), this);
      }

      /**
       * Exactly one of the two events is expected to be non-null, and the drag context is taken
       * from it. The cursor then shows whether the current target would accept the drop.
       */
      private void checkCursor(DragSourceDragEvent dragEvent, DragSourceEvent dragSourceEvent) {
        DragSourceContext ctx = null;

        if (dragEvent == null) {
          ctx = dragSourceEvent.getDragSourceContext();
        } else {
          ctx = dragEvent.getDragSourceContext();
        }

        if (acceptDrag()) {
          ctx.setCursor(DragSource.DefaultMoveDrop);
        } else {
          ctx.setCursor(DragSource.DefaultMoveNoDrop);
        }
      }

      public void dragEnter(DragSourceDragEvent dsde) {
        checkCursor(dsde, null);
      }

      public void dragOver(DragSourceDragEvent dsde) {
        checkCursor(dsde, null);
      }

      public void dropActionChanged(DragSourceDragEvent dsde) {}

      public void dragExit(DragSourceEvent dse) {
        checkCursor(null, dse);
      }

      /**
       * Clears the drag state when the drag ends. Repainting the last hovered header before
       * clearing it removes the arrow that paint draws there.
       */
      public void dragDropEnd(DragSourceDropEvent dsde) {
	      //Remove hilhgt for end position        
	      m_draggedColumnHeader = null;
        if (m_draggedOverColumnHeader != null) {
          // ensure removing the decoration
          m_draggedOverColumnHeader.repaint();
          m_draggedOverColumnHeader = null;
        }
      }

      /**
       * Dropping 
       */
      public void dragEnter(DropTargetDragEvent dtde) {}

      /**
       * On entering a new header, this erases the old header's arrow and then marks this header as
       * the target, unless it differs from the source in frozen state. In that case the target is
       * set to null so that no drop happens.
       */
      public void dragOver(DropTargetDragEvent dtde) {
        boolean wasDraggedOverDifferent = (m_draggedOverColumnHeader != this);
        Date now = null;
        
        if (wasDraggedOverDifferent && 
          m_draggedOverColumnHeader != null) {//just erase the old decoration (if there's any)
          m_draggedOverColumnHeader.repaint();
        }
        
        if (wasDraggedOverDifferent) {
          if (m_draggedColumnHeader.isFreezed() != isFreezed()) {
            // cannot drop between frozen and unfrozen columns
            m_draggedOverColumnHeader = null;
            repaint();
          } else {
            // show the drop indication on this header
            m_draggedOverColumnHeader = this;
            repaint();
          }
        }

        // scroll the columns if needed, at most every 500 ms
        if (m_draggedColumnsLastScrollTime == null) {
          m_draggedColumnsLastScrollTime = new Date();
        }
        now = new Date();
        if ((now.getTime() - m_draggedColumnsLastScrollTime.getTime()) > 500) {
          m_draggedColumnsLastScrollTime = now;
          scrollRectToVisible(new Rectangle(-30, 0, getWidth() + 60, 20));
          repaint();
        }
      }

      public void dropActionChanged(DropTargetDragEvent dtde) {}

      public void dragExit(DropTargetEvent dte) {}

      /**
       * Moves the columns according to the changed view
       */
      private void moveColumn(ColumnHeader source, ColumnHeader target) {
        // get integers according to the changed view
        ArrayableVector<Integer> columnVector = getColumnsInCurrentOrder();

        // Both tables are used as sets: one holds the new order positions claimed by the moved
        // columns, the other holds the moved columns themselves.
        Hashtable<Integer, Integer> newSchemeTaken = new Hashtable<Integer, Integer>();
        Hashtable<Column, Column> newColumnsTaken = new Hashtable<Column, Column>();
        Column column;

        Integer index;
        int i = 0;
        Integer currentIndex;
        // A spanning column occupies its own order plus m_numContinuations following positions.
        // All of them are moved together, read through columnVector, which maps a display position
        // to an index in m_columns.
        int sourceFirstPosition = source.m_column.m_order;
        for (i = 0; i <= source.m_column.m_numContinuations; i++) {
        	// remarks: i <= m_numContinuations as every column needs its own order/index
        	// and not to forget the first one.
          currentIndex = (Integer) columnVector.getElementAt(sourceFirstPosition + i);
          column = (Column) m_columns.elementAt(currentIndex.intValue());
          // For example, a source at order 2 with one continuation moved onto a target at order 5
          // with none gets orders 5-1+0=4 and 5. Moved left onto order 1, it gets orders 1 and 2.
          int targetFirstPosition = target.m_column.m_order;

          // move it to the column after target
          if (targetFirstPosition > sourceFirstPosition) {
            // only additional correction needed if target has spanning columns
            column.m_order = targetFirstPosition + target.m_column.m_numContinuations - source.m_column.m_numContinuations + i;
          } else {
            column.m_order = targetFirstPosition + i;
          }

          newSchemeTaken.put(column.m_order, column.m_order);
          newColumnsTaken.put(column, column);
        }

        // renumber the remaining columns into the free positions
        i = 0;
        // The second pass keeps the current display order and gives each remaining column the
        // lowest unclaimed position. It skips null entries, hidden columns (m_order -1) and the
        // moved ones. Continuing the example, the others get 0, 1, 2, 3, 6 and so on.
        for (int j = 0; j < m_columns.size(); j++) {
          index = (Integer) columnVector.getElementAt(j);
          if (index == null) {
            continue;
          }
          column = (Column) m_columns.elementAt(index.intValue());
          if (column.m_order == -1) {
            continue;
          }
          if (newColumnsTaken.get(column) != null) {
            continue;
          }

          while (newSchemeTaken.get(i) != null) {
            i++;
          }
          column.m_order = i;
          i++;
        }
      }

      public void drop(DropTargetDropEvent dtde) {
        // Both fields must be set. A target left null by a frozen-state mismatch means the drop
        // changes nothing.
        if (m_draggedColumnHeader != null && m_draggedOverColumnHeader != null) {
          m_customizationDirty = true;
          m_columnOrderCustomized = true;
          moveColumn(m_draggedColumnHeader, m_draggedOverColumnHeader);
          rebuildGrid();
          // Saves right away only when the form says the customization dialog is handled by the
          // backend. Otherwise the dirty flags stay set.
          if (m_form.isCUFIDialogByBackend()) {
            saveCustomizations(false);
          }
        }
        // The drop is always reported as complete, including when no column was moved.
        dtde.dropComplete(true);
      }

      /**
       * Accepts only when a source and a different target exist. It refuses when this header is
       * not the current target and its frozen state differs from the source's.
       */
      private boolean acceptDrag() {
        if (m_draggedColumnHeader == null) {
          return false;
        } else if (m_draggedOverColumnHeader == null) {
          return false;
        } else if (m_draggedOverColumnHeader == m_draggedColumnHeader) {
          return false;
        } else if (m_draggedOverColumnHeader != this &&
          m_draggedColumnHeader.isFreezed() != isFreezed()) {
          return false;
        } else {
          return true;
        }
      }

      /**
       * For drawing arrow heads
       */
      public void paint(Graphics g) {
        super.paint(g);
        // Draws only on the header that is the current target, and only when that target differs
        // from the source.
        if(m_draggedColumnHeader == m_draggedOverColumnHeader || m_draggedOverColumnHeader != this) return;
        
        g.setColor(Color.DARK_GRAY);
        int x;
        int  y;
        // Dragging rightward draws the arrow near the right edge pointing right, with a 2-pixel
        // bar at the right border. Dragging leftward draws it at the left edge pointing left, with
        // the bar at x 0.
        if(m_draggedColumnHeader.getX() < m_draggedOverColumnHeader.getX()){
        	//Hightlight on right hand side of column that is hovered over
        	x = getSize().width-12;
        	y = (int)(getSize().height * .5);
        	// The seven points form an arrow: a shaft from y-2 to y+3, and a head spanning y-5 to
        	// y+5 with its tip 10 pixels from x.
        	g.fillPolygon(new int[]{x,x+5,x+5,x+10,x+5,x+5,x},new int[]{y-2,y-2,y-5,y,y+5,y+3,y+3},7);
        	//And at the right hand side to represent the last position
            g.fillRect(x+10,0,2,getSize().height);
        }else{
        	//Hightlight on left hand side of column that is hovered over
	        x = 12;
	        y =  (int)(getSize().height * .5);
	        g.fillPolygon(new int[]{x,x-5,x-5,x-10,x-5,x-5,x},new int[]{y-2,y-2,y-5,y,y+5,y+3,y+3},7);
    		//And at the left hand side to represent the last position
	        g.fillRect(x-12,0,2,getSize().height);
        }
        
      }

      /**
       * In bidi mode the header is laid out right to left. Both constructors call this.
       */
      private void init() {
        if (m_framework.isInBidiMode()) {
          applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
      }

        public ColumnLabel createLabel(boolean stacked, String label2, String label3) {
          // create label
          if(m_runtimeLabel != null){
            // A label built from datasource changes before this call replaces the third label line
            // passed in.
            label3 = m_runtimeLabel;
          }        	
          m_label = new ColumnLabel(stacked, label2, label3);
          m_label.applyComponentOrientation(m_framework.getComponentOrientation());
          
            // register the header's mouse listeners on the label
            MouseListener[] repaintListeners = this.getMouseListeners();
            // The header's mouse listeners are copied onto the label, which covers the header, so
            // the mouse-over state still changes while the pointer is over the label.
            if(repaintListeners != null){
            	for(int z = 0; z < repaintListeners.length; ++z)
            		m_label.addMouseListener(repaintListeners[z]);
            }
 
          add(m_label);
          // register components as drag/drop source/target listeners
          // this must be done to make drag/drop working properly on these components
          if (gridCustomizable) {
        	
        	// Drag recognisers and drop targets are attached to the label and to each of its
        	// direct children, because they receive the mouse events instead of the header.
        	DragSource dragSource = DragSource.getDefaultDragSource();
            dragSource.createDefaultDragGestureRecognizer(m_label, DnDConstants.ACTION_MOVE, this);
            new DropTarget(m_label, DnDConstants.ACTION_MOVE, this);
            for (int g = 0 ; g < m_label.getComponentCount(); g++) {
            	dragSource.createDefaultDragGestureRecognizer(m_label.getComponent(g), DnDConstants.ACTION_MOVE, this);
	          	new DropTarget(m_label.getComponent(g), DnDConstants.ACTION_MOVE, this);
            }
          }

          // allowed to sort if complete dataset is held or sorting is allowed
          if (m_dataSource.holdsCompleteDataSet() || m_column.isSortingAllowed() ) {
            m_sortButton = new ImageButton(getFramework());
            String imageFilePath = null;
            // isSorted() returns 0 for an unsorted column, which gets an inactive icon by its
            // direction. A positive value gets the active ascending icon and a negative value the
            // active descending icon. Only sorted columns notify the grid listener.
            if (m_column.isSorted() == 0) {
              if (m_column.isSortDirectionDesc()) {
                imageFilePath = s_descendingImage;
              } else {
                imageFilePath = s_ascendingImage;
              }
            } else {  
              if (m_column.isSorted() > 0) {
                imageFilePath = s_ascendingActiveImage;
            } else {
                imageFilePath = s_descendingActiveImage;
            }
              // notify the grid listener about the sorted column
          	m_gridListener.sortColumn(m_column.m_colName, (m_column.isSorted()==ASCENDING)); 
            }
            m_sortButton.setIcon(ResourceFactory.makeIcon(imageFilePath));
            m_sortButton.setBorder(s_sortButtonBorder);            
            m_sortButton.setAlignmentY(1);
            // Clicking the button delegates to the column's own sort.
            m_sortButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent ae) {     
                m_column.sort();
              }
            });
            add(m_sortButton);
          }
          return m_label;
        }
        
        
        public boolean hasPopupMenu() {
            return (m_column != null);
        }

    /**
     * Is the column a freezed one
     */
    public boolean isFreezed() {
      // A header without a column, or a column that is not real, is never frozen, whatever its
      // order.
      return (m_column != null && m_column.m_real && m_column.m_order < m_noOfFreezedColumns[0]);
    }

    /**
     * Datasource has changed the field label
     */
    public void datasourceLabelChanged(String labelText) {
      // Each of the three label setters stores its own part and rebuilds the combined label.
      m_labelText = labelText;
      setColumnHeaderLabel();
    }
    
    public void datasourceLabel2Changed(String labelText2) {
        m_label2Text = labelText2;
        setColumnHeaderLabel();
    }
    
    public void datasourceLabel3Changed(String labelText3) {
        m_label3Text = labelText3;
        setColumnHeaderLabel();
    }
    
    private void setColumnHeaderLabel() {
        // the combined label is kept for labels created later
        m_runtimeLabel = m_labelText;
        
        // An empty or null second or third label is skipped. When the first label is null, the
        // next non-empty one starts the combined text.
        if (StringUtil.notEmpty(m_label2Text)) {
        	if (m_runtimeLabel != null) {
        		m_runtimeLabel += "\n" + m_label2Text;
        	} else {
        		m_runtimeLabel = m_label2Text;
        	}   	
        }
        
        if (StringUtil.notEmpty(m_label3Text)) {
        	if (m_runtimeLabel != null) {
        		m_runtimeLabel += "\n" + m_label3Text;
        	} else {
        		m_runtimeLabel = m_label3Text;
        	}   	
        }
        
        // Measures the longest of up to three lines. For "Name\nFirst", the newline is at 4, so
        // the first line counts 4 and the rest counts 10-5=5, giving 5.
        if (m_runtimeLabel != null) {
        	int i = m_runtimeLabel.indexOf("\n");
        	
        	int longestLine = 0;
        	if ( i > 0 ) {
        		longestLine = i;
        	
        		i = m_runtimeLabel.indexOf("\n", i+1);
        		if ( i > 0 ) {
        			if ( i - longestLine > longestLine ) {
        				longestLine = i - longestLine;
        			}
        			if ( m_runtimeLabel.length() - i - 1 > longestLine ) {
        				longestLine = m_runtimeLabel.length() - i - 1;
        			}
        		} else {
        			if ( m_runtimeLabel.length() - (longestLine+1) > longestLine ) {
        				longestLine = m_runtimeLabel.length() - (longestLine+1);
        			}
        		}
        	} else {
        		longestLine = m_runtimeLabel.length();
        	}
        	
        	// The column's size is only ever increased to fit the label, never reduced.
        	if ( longestLine > m_column.m_size) {
        		m_column.m_size = longestLine;
        	}
        }

      // Before createLabel runs there is no label, and the combined text is used when the label is
      // created.
      if (m_label != null) {
          m_label.setText(m_runtimeLabel);
      }
    }

    /**
     * Datasource field has changed the value
     */
	public void datasourceValueChanged(String value) {
      // no care
    }

    public void setAppearance(short appearance) {
      //no care
    }

	public void setEnabled(boolean enabled) {
      //no care
    }

	public void setReadOnly(boolean readOnly) {
      //no care
    }

    /**
     * Dummies are about to be loaded/unloaded
     */
	public void setDummyState(boolean set) {
      //no care
    }

    /**
     * Header becomes visible
     */
    public void setVisible(boolean b) {
      // A column marked forever hidden stays hidden whatever is requested. The column's visibility
      // flag is updated before the header itself.
      if (m_column.m_foreverHidden) {
        b = false;
      }
      m_column.setCufiVisible(b);
      super.setVisible(b);
    }
    
	public void addListeners() {
        // Only headers built with a column have a datasource field, so for the corner header both
        // methods do nothing.
        if(m_datasourceField != null)
		    m_datasourceField.addListener(this);
    }

    public void removeListeners() {
        if(m_datasourceField != null)
		    m_datasourceField.removeListener(this);
    }

    /**
     * Column is about to be hidden, use a callback from the popup menu
     */
    public void onHide() {
      // This unbraced check governs the whole if/else that follows, so a header without a column
      // does nothing here.
      if (m_column != null)

      // at least one column must stay visible
      if (getVisibleColumnsCount() == 1) {
    	ModalDialog.showMessage(m_framework,
        		m_framework.getResource("WT_GRID.LDMinColsError.desc"),
        		m_framework.getResource("WT_GRID.LDMinColsError.title"), "warning.png", null);
              return;
      } else {
        StringBuffer sb = new StringBuffer();
        // The provider fills sb with the reason when it refuses. That reason is shown under the
        // standard title.
        if (m_customizationProvider != null && !m_customizationProvider.mayColumnBeHiddenOrMoved(m_column, sb)) {
	        String message = sb.toString();
	        String title = m_framework.getResource("WT_GRID.LDMinColsError.title");
	        ModalDialog.showMessage(m_framework, message, title, "warning.png", null);
	        return;
        }
        m_column.setCufiVisible(false);
        // The column is marked hidden and dirty, then the grid is rebuilt and the customizations
        // are saved.
        m_column.setDirtyState(2, true);
        m_customizationDirty = true;
        rebuildGrid();
        saveCustomizations(false);
      }
    }
    

    /**
     * Freezing and unfreezing are handled by the grid methods. The choice depends on isFreezed,
     * which is true only when the column's order is below the frozen count.
     */
    public void toggleFreeze() {
      if (isFreezed()) {
        unFreezeColumn(m_column);
      } else {
        freezeColumn(m_column);
      }
    }
  }
}
