package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridCustomizationProvider;
import com.calravio.webtop.client.IGridListener;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.utils.ResourceFactory;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.Vector;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.BorderUIResource;

public class XGrid extends JPanel
  implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner, ChangeListener, MouseListener, FrameworkReferent
{
  private static String s_ascendingImage = "webtop/client/icons/order_ascending.gif";
  private static String s_ascendingActiveImage = "webtop/client/icons/order_ascending_active.gif";
  private static String s_descendingActiveImage = "webtop/client/icons/order_descending_active.gif";

  private static Dimension s_zeroSize = new Dimension(0, 0);
  public static final Border TOTALSCELLBORDER = new BorderUIResource.MatteBorderUIResource(1, 0, 0, 0, Color.BLACK);
  protected JPanel m_frozenColumnHeaderPart;
  protected JPanel m_frozenPart;
  protected JPanel m_slidableColumnHeaderPart;
  protected JPanel m_slidablePart;
  protected int m_tallestWidgetInRow = Framework.TEXTFIELD_HEIGHT + 1;
  protected int m_widestWidgetInRow = -1;
  protected int[] m_noOfFrozenColumns = new int[1];
  
  // Flag to indicate if the column order, sort or width has changed and needs to be saved.
  private boolean m_customizationDirty = false;
  private IGridListener m_gridListener;
  private ArrayableVector<RowHeader> m_rowHeaders = new ArrayableVector<>();
  private AbstractFormWidget m_form;
  
  
  // this is the array of active columns managed by grid users
  protected Vector<Column> m_columns = new Vector<>();
  // copy of the active columns as originally loaded
  private Vector<Column> m_originalColumns = new Vector<>();
  private IGridCustomizationProvider m_customizationProvider;
  // m_dataSource must always be of type <code>AbstractDatasource</code>, or of a subtype.
  protected AbstractDatasource m_dataSource;
  /* sorting order direction 0: do not use sorting (default)
   * 1 : ASCENDING order
   * -1 : DESCENDING order  */
  private static int ASCENDING = 1;
  private static int DESCENDING = -1;

  private boolean m_isCDF = false;
  private ComponentSet m_gridComponentSet = new ComponentSet();
  
  /*
   * Inner class describing an active column of the grid.
   */
  public abstract class Column implements IHideable, Cloneable, MouseMotionListener, MouseListener
  {
    // cell widgets of the column, one per row
    private ArrayableVector<JComponent> m_columnWidgets = new ArrayableVector<JComponent>();
    // widget of the totals row
    private JComponent m_totalWidget = null;
    private EasyFilterWidget m_easyFilterWidget = null;
    public int m_type = 1;
    // displayOnly is intended for time values only
    private boolean m_displayOnly = false;
    public int m_widgetsubType = 2;
    private String m_smartLinkRef = "";
    private boolean m_showSeconds = false;
    private String m_label;
    private String m_checkedValue;
    private String m_uncheckedValue;
    private String m_yesValue;
    private String m_noValue;
    private Boolean m_readOnly = null;
    private XListItem[] m_options;
    public String m_colName = "";
    public int m_index;
    public int m_order = -1;
    public int m_numContinuations = 0;
    public boolean m_real = true;
    private XWidget m_depOnParent = null;
    public int m_size = -1;
    public int m_sizeInpx = 0;
    public int m_maxSize = -1;
    public int m_displaylength = -1;
    public boolean m_useColumnSize = false;

    public XVirtualGroup m_group;
    // When set to true the field will be always hidden.
    private boolean m_foreverHidden = false;
    // Use to keep track of CUFI state for columns.
    private boolean m_cufiVisible = true;
    // Set to true if the column is a multi-select list box
    private boolean m_multiSelectListbox = false;
    // Set to non-zero if data in the current column is dirty
    private int m_dirtyState = 0;
    
    // helper flags so that the forever hidden checks are done only once
    private boolean m_ihForeverHiddenDone = false;
    private boolean m_fhCustomizationCheckDone = false;
    
    // The Column header that this column is associated with.
    private ColumnHeader m_columnHeader;
    
    private String m_columnAlignment;

    // Set to true if the field if initially hidden
    public boolean m_initialHidden = false;

    // Sorting direction as per datasource - 0: not sorted, 1: ASC, -1: DESC
    public int m_sorted = 0;
    // Indicates if column is selected in layout mape
    private boolean m_isSelected = false;
    private boolean m_isCDF = false;
    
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
          component = XGrid.this.m_form.getWF().createXListBox(m_options,m_size,XGrid.this.m_dataSource, m_colName,m_depOnParent,a_rowNumber ,m_widgetsubType,false, null, m_multiSelectListbox);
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
          component = null;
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
          RowHeader rowHeader = (RowHeader)XGrid.this.m_rowHeaders.getElementAt(a_rowNumber);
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
      if (m_customizationProvider.getVersion() == 1)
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
          RowHeader rowHeader = (RowHeader)XGrid.this.m_rowHeaders.getElementAt(a_rowNumber);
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
        Column orig = (Column)XGrid.this.m_originalColumns.elementAt(m_index);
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
      JComponent widget = (JComponent) m_columnWidgets.getElementAt(0);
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
        Column col = (Column)XGrid.this.m_columns.elementAt(m_index + i + 1);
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
              Column col = (Column)XGrid.this.m_columns.elementAt(m_index + i + 1);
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
  }
  
}
