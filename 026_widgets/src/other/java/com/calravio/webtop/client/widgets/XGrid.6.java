/*
 * Lays out a grid of widgets, one per data row and column, split into frozen and non-frozen header
 * and body panels, and listens for data source row, mouse wheel, clipboard and change events. Each
 * inner Column describes one data source column: the setTypeTo methods pick the widget kind and
 * its settings, and createWidget builds or reuses the widget for a row (-1 is the totals row),
 * caches it, and grows the grid's tallest and widest row sizes. Columns share the grid's data
 * source, row headers, column list, customization provider and the dirty flag that sorting sets. A
 * column is visible only when it is not forever hidden, is CUFI-visible and has an order; hiding
 * it removes its widgets from the grid's panels.
 */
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.BorderUIResource;

public class XGrid extends JPanel implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner, ChangeListener, MouseListener, FrameworkReferent
{
    /**
     * One-pixel black line on the top edge only, which separates the totals row from the data rows
     * above it.
     */
    public static final Border TOTALSCELLBORDER = new BorderUIResource.MatteBorderUIResource(1, 0, 0, 0, Color.BLACK);

    /**
     * The sort button shows one of the two active icons on the sorted column, by direction, and
     * goes back to the plain ascending icon when another column takes over the sort.
     */
    private static String s_ascendingImage = "webtop/client/icons/order_ascending.gif"; //$NON-NLS-1$
    private static String s_ascendingActiveImage = "webtop/client/icons/order_ascending_active.gif"; //$NON-NLS-1$
    private static String s_descendingActiveImage = "webtop/client/icons/order_descending_active.gif"; //$NON-NLS-1$

    /**
     * Set as the minimum size of each newly created widget, so the layout may shrink cells below
     * their preferred size.
     */
    private static Dimension s_zeroSize = new Dimension(0,0);

    /**
     * A column's header and widgets may sit in either the frozen or the non-frozen panel, which is
     * why Column.setVisible removes them from both.
     */
    protected JPanel m_freezedColumnHeaderPart;
    protected JPanel m_freezedPart;
    protected JPanel m_nonfreezedColumnHeaderPart;
    protected JPanel m_nonfreezedPart;

    /**
     * Grows in createWidget: when a widget's preferred height exceeds this value it becomes that
     * height plus one. For example, 21 and a 24-pixel widget give 25.
     */
    protected int m_tallestWidgetInRow = Framework.TEXTFIELD_HEIGHT + 1;
    /**
     * -1 means no widget has been measured yet, so the first widget's width always replaces it.
     */
    protected int m_widestWidgetInRow = -1;

    /**
     * Set by Column.sort to mark that the grid's customization has changed.
     */
    private boolean m_customizationDirty = false;
    private IGridListener m_gridListener;


    /**
     * Indexed by row, and looked up in createWidget and refreshRowHeaderMouseListeners so each
     * cell widget gets its row's header as a mouse listener.
     */
    private ArrayableVector<RowHeader> m_rowHeaders = new ArrayableVector<RowHeader>();
    private AbstractFormWidget m_form;


    /**
     * A real column with continuations is followed at m_index+1 through m_index+m_numContinuations
     * by its continuation columns, which setCufiVisible and setDirtyState update along with it.
     */
    protected Vector<Column> m_columns = new Vector<Column>();
    /**
     * Indexed by Column.m_index, and kept in step by setVisible whenever it is not empty.
     */
    private Vector<Column> m_originalColumns = new Vector<Column>();
    private IGridCustomizationProvider m_customizationProvider;
    protected AbstractDatasource m_dataSource;

    /**
     * The values stored in Column.m_sorted by sort; 0 there means unsorted.
     */
    private static int ASCENDING = 1;
    private static int DESCENDING = -1;
    private boolean m_isCDF = false;
    private ComponentSet m_gridComponentSet = new ComponentSet();

    public abstract class Column implements IHideable, Cloneable, MouseMotionListener
    {
        /**
         * Row widgets indexed by row number, filled lazily by createWidget; the totals widget is
         * cached apart from them.
         */
        private ArrayableVector<JComponent> m_columnWidgets = new ArrayableVector<JComponent>();
        private JComponent m_totalWidget = null;
        private EasyFilterWidget m_easyFilterWidget = null;
        /**
         * Widget kind used by the createWidget switch: 1 edit, 2 time, 3 list box, 4 check box, 5
         * character group; any other value makes createWidget return null.
         */
        public int m_type = 1;
        private boolean m_displayOnly = false;
        public int m_widgetsubType = 2;
        private String m_smartLinkRef = ""; //$NON-NLS-1$
        private boolean m_showSeconds = false;
        private String m_label;
        private String m_checkedValue;
        private String m_uncheckedValue;
        private String m_yesValue;
        private String m_noValue;
        /**
         * Null makes createWidget use the shorter check box factory call; a non-null value is
         * passed as the last argument of the longer one.
         */
        private Boolean m_readOnly = null;
        private XListItem[] m_options;
        public String m_colName = ""; //$NON-NLS-1$
        public int m_index;
        /**
         * -1 means the column has no order, and isVisible is then false.
         */
        public int m_order = -1;
        public int m_numContinuations = 0;
        /**
         * When false, setCufiVisible can only hide this column, never show it, and it does not
         * touch any following columns.
         */
        public boolean m_real = true;
        private XWidget m_depOnParent = null;
        /**
         * Width in characters, -1 when unset; list boxes default to 15 and check boxes to 6 the
         * first time a widget is built. m_sizeInpx takes over when m_useColumnSize is true.
         */
        public int m_size = -1;
        public int m_sizeInpx = 0;
        public int m_maxSize = -1;
        public int m_displaylength = -1;
        public boolean m_useColumnSize = false;
        public XVirtualGroup m_group;
        private int m_groupId;
        private boolean m_foreverHidden = false; //field could be forever hidden
        private boolean m_cufiVisible = true; //field is visible in CUFI
        private boolean m_multiSelectListbox = false; // whether the list box allows multiple selection
        private int m_dirtyState = 0;
        /**
         * One-time flags: the initial-hidden group scan and the customization provider query each
         * run at most once per column.
         */
        private boolean m_ihForeverHiddenDone = false;
        private boolean m_fhCustomizationCheckDone = false;
        private ColumnHeader m_columnHeader;
        private String m_columnAlignment;

        public boolean m_initialHidden = false;

        public int m_sorted = 0; // 0 - not sorted, +ve ascending, -ve descending

        private boolean m_isSelected = false;
        private boolean m_isCDF = false;

        /**
         * Builds or returns the widget for a row, or for the totals row when row is -1. A cached
         * widget is returned at once; otherwise one is created for m_type, configured, measured
         * into the grid's row sizes, wired to the row header and cached. An unknown type returns
         * null and caches nothing.
         */
        public JComponent createWidget(int row)
        {
            Border outlineBorder;
            JComponent w;

            // The totals row gets the top-line border; data rows get the grid's cell border.
            if (row == -1)
            {
                w = m_totalWidget;
                outlineBorder = TOTALSCELLBORDER;
            }
            else
            {
                w = m_columnWidgets.getElementAt(row);
                outlineBorder = getCellBorder4UI();
            }

            // A reused widget only has its row header listener reattached and ctrl+A unbound; it
            // is not measured again and its selection look is not reapplied.
            if(w != null)
            {
                refreshRowHeaderMouseListeners(w, row);
                removeCtrlAKeyBinding(w);
                return w;
            }

            switch(m_type)
            {
                case 1:
                    // Date edits get three characters less than m_size, which reverses the three
                    // setTypeToEdit adds: a date column sized 10 holds 13 and its widget is
                    // created with 10.
                    w = m_form.getWF().createXEdit(isDate() ? m_size - 3: m_size, m_maxSize, m_widgetsubType, m_dataSource, m_colName, m_depOnParent, row, m_smartLinkRef, null , false, m_columnAlignment, false);
                    ((XWidget) w).setInGrid(true);
                    w.setOpaque(true);
                    // A customized pixel width replaces the preferred width but keeps the
                    // preferred height.
                    if(m_useColumnSize)
                        w.setPreferredSize(new Dimension(m_sizeInpx, w.getPreferredSize().height));
                    // In GUI test mode each cell gets a name built by getTestId, so it can be
                    // found by row.
                    if(Webtop.inGuiTestMode())
                        w.setName(getTestId(row));
                    if(m_displaylength != -1) {
                        ((XEdit)w).setDisplaylength(m_displaylength);
                    }
                    break;
                case 2:
                    w = m_form.getWF().createXTime(m_size, m_dataSource, m_colName, m_depOnParent, row, m_displayOnly, m_showSeconds, null);
                    ((XWidget) w).setInGrid(true);
                    if(m_useColumnSize){
                        w.setPreferredSize(new Dimension(m_sizeInpx, w.getPreferredSize().height));
                    }
                    if(Webtop.inGuiTestMode()) {
                        w.setName(getTestId(row));
                    }
                    break;
                case 3:
                    // The default is written into m_size, so later rows and getters see 15 as
                    // well.
                    if (m_size == -1)
                        m_size = 15;
                    // Each row's list box gets items of its own: the items hold the multi-select
                    // checkboxes, so with shared items a choice in one row would be that of every row.
                    XListItem[] items = m_options == null ? null : new XListItem[m_options.length];
                    for (int i = 0; items != null && i < items.length; i++) {
                        items[i] = new XListItem(m_options[i].getValue(), m_options[i].getText());
                        items[i].setIcon(m_options[i].getIcon());
                    }
                    w = m_form.getWF().createXListBox(items, m_size, m_dataSource, m_colName, m_depOnParent, row, m_widgetsubType, false, null, m_multiSelectListbox);
                    ((XWidget) w).setInGrid(true);
                    if(m_useColumnSize){
                        w.setPreferredSize(new Dimension(m_sizeInpx, w.getPreferredSize().height));
                    }
                    else
                        w.setPreferredSize(new Dimension(w.getPreferredSize().width, w.getPreferredSize().height));
                    if(Webtop.inGuiTestMode()) {
                        w.setName(getTestId(row));
                    }
                    break;
                case 4:
                    if (m_size == -1)
                        m_size = 6;
                    // m_readOnly is filled by the six-argument setTypeToCheckBox; the
                    // five-argument form leaves it null.
                    if (m_readOnly != null) {
                        w = m_form.getWF().createXCheckBox(m_checkedValue, m_uncheckedValue, m_label, m_dataSource, m_colName, m_depOnParent, row, m_yesValue, m_noValue, null, false, false, m_readOnly);
                    }
                    else {
                        w = m_form.getWF().createXCheckBox(m_checkedValue, m_uncheckedValue, m_label, m_dataSource, m_colName, m_depOnParent, row, m_yesValue, m_noValue, null);
                    }
                    ((XWidget) w).setInGrid(true);
                    if(Webtop.inGuiTestMode()) {
                        w.setName(getTestId(row));
                    }
                    ((XCheckBox)w).centerAlign();
                    if (m_useColumnSize) {
                        w.setPreferredSize(new Dimension(m_sizeInpx, Framework.TEXTFIELD_HEIGHT));
                    }
                    else {
                        // Width is characters times the pixels-per-character constant, cast to int
                        // first, plus 2; for example, 6 characters at 7 pixels each give 44.
                        w.setPreferredSize(new Dimension((m_size * (int) Framework.PIXELS_PER_CHAR  + 2), Framework.TEXTFIELD_HEIGHT));
                    }
                    w.setBorder(outlineBorder);
                    break;
                case 5:
                    // The character group is built with fixed arguments and skips the in-grid
                    // flag, sizing and test name steps of the other kinds.
                    w = m_form.getWF().createXCharacterGroup(1, 1, false);
                    break;
                default:
                    return null;
            }

            // Height keeps one pixel of margin, but the width is taken exactly.
            Dimension d = w.getPreferredSize();
            if(m_tallestWidgetInRow < d.height)
                m_tallestWidgetInRow = d.height+1;
            if(m_widestWidgetInRow < d.width)
                m_widestWidgetInRow = d.width;

            if (w instanceof XWidget) {
                // Data row cells: display-only widgets get the cell border, the row header becomes
                // a mouse listener, and drag and drop are enabled on the inner main component. The
                // widget itself is drag-enabled only for check boxes.
                if (row >= 0) {
                    if(((XWidget) w).isDisplayOnly())
                        w.setBorder(outlineBorder);

                    RowHeader rowheader = XGrid.this.m_rowHeaders.getElementAt(row);
                    boolean isCheckBoxButton = false;
                    if(w instanceof XCheckBox) isCheckBoxButton = true;
                    ((XWidget) w).addMouseListener(rowheader, isCheckBoxButton);
                    XGrid.this.makeComponentDragEnabled(((XWidget) w).m_mainComponent, rowheader, XGrid.this.isDropEnabled(),XGrid.this.isDragEnabled());
                    XGrid.this.makeComponentDragEnabled(w, rowheader, XGrid.this.isDropEnabled(), isCheckBoxButton && XGrid.this.isDragEnabled());
                }
                else if (row == -1) {
                    w.setBorder(outlineBorder);
                }
            }

            // Caching here is what lets later calls for the same row take the early return.
            if (row == -1){
                m_totalWidget = w;
            }
            else{
                m_columnWidgets.setElementAt(w,row);
            }

            // Applied only to new widgets; reused ones return before this.
            w.setMinimumSize(s_zeroSize);

            // A newly built widget takes on the column's current selection look;
            // changeColumnSelected covers widgets that already existed when the selection changed.
            if (isSelected()) {
                changeWidgetSelected(w, isSelected());
            }

            return w;
        }

        // Replaces any row header mouse listener on the widget with the one of the given row


        private void refreshRowHeaderMouseListeners(JComponent w, int row) {
            if(row != -1) {
                if(w instanceof XWidget || this.m_type == 4) {
                    MouseListener[] listeners = w.getMouseListeners();
                    for (int i = 0; i < listeners.length; i++) {
                        if ((listeners[i] instanceof RowHeader)) {
                            w.removeMouseListener(listeners[i]);
                        }
                    }
                    w.addMouseListener(m_rowHeaders.getElementAt(row));
                }
            }
        }

        // Removes the ctrl a keybinding from the widget's main component.


        private void removeCtrlAKeyBinding (JComponent w) {
            if (w instanceof XWidget) {
                JComponent mainComponent = ((XWidget) w).getMainComponent();
                if (mainComponent == null) {
                    mainComponent = w;
                }
                mainComponent.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK), "");  //$NON-NLS-1$
            }
        }

        /**
         * Uses left alignment when none is given.
         */
        public void setTypeToEdit(int widgetsubType, String smartlinkref) {
            this.setTypeToEdit(widgetsubType, smartlinkref, "left");
        }

        public void setTypeToEdit(int widgetsubType, String smartlinkref, String alignment)
        {
            m_type = 1;
            m_widgetsubType = widgetsubType;
            m_smartLinkRef = smartlinkref;
            m_columnAlignment = alignment;
            // Dates gain three characters only when a size was already set, and createWidget
            // subtracts them again for edit widgets.
            if (m_size != -1)
                //increase width of date widgets
                if (isDate())
                    m_size += 3;
        }

        /**
         * Resets the size to -1, so any width set for an earlier type is discarded.
         */
        public void setTypeToTime(boolean displayOnly, boolean showSeconds)
        {
            m_type = 2;
            m_size = -1;
            m_displayOnly = displayOnly;
            m_showSeconds = showSeconds;
        }

        /**
         * The enable argument is stored in m_readOnly; null selects the factory's shorter check
         * box call in createWidget.
         */
        public void setTypeToCheckBox(String checkedValue, String uncheckedValue, String label, String yesValue, String noValue,Boolean enable)
        {
            m_type = 4;
            m_label = label;
            m_checkedValue = checkedValue;
            m_uncheckedValue = uncheckedValue;
            m_yesValue = yesValue;
            m_noValue = noValue;
            m_readOnly = enable;
        }

        public void setTypeToCheckBox(String checkedValue, String uncheckedValue, String label, String yesValue, String noValue)
        {
            setTypeToCheckBox(checkedValue, uncheckedValue, label, yesValue, noValue,null);
        }

        /**
         * The options array serves as a template: createWidget copies its items for each row.
         */
        public void setTypeToListBox(int subType, XListItem[] options)
        {
            m_type = 3;
            m_widgetsubType = subType;
            m_options = options;
            m_multiSelectListbox = false;
        }

       public void setTypeToCharacterGroup(XCharacterGroup charGroup)
        {
            m_type = 5;
        }

        /**
         * Same as setTypeToListBox except that the row list boxes allow multiple selection.
         */
        public void setTypeToMultiSelectListBox(int subType, XListItem[] options) {
            m_type = 3;
            m_widgetsubType = subType;
            m_options = options;
            m_multiSelectListbox = true;
        }

        public void setGroupId(int i) {
            m_groupId = i;
        }

        /**
         * Taken from the virtual group this column belongs to; 0 when it has none.
         */
        public  int getGroupId (){
            if(m_group != null){
                return m_group.getGroupId();
            }
            else
            {
                return 0;
            }
        }

        public boolean isInitialHidden() {
            return m_initialHidden;
        }

        public void setCDF(boolean bool) {
            m_isCDF = bool;
        }

        public boolean isCDF() {
            return m_isCDF;
        }

        /**
         * Only customization provider version 1 changes the result. For it, the initial-hidden
         * group scan runs first and may set the flag. Then, once and only off the event dispatch
         * thread, the provider's answer is cached over the flag. On the event thread before that
         * query, the current flag is returned.
         */
        public boolean isForeverHidden() {
           if(m_customizationProvider.getVersion() == 1 ) {
               isInitialHiddenForeverHidden();
               if (!m_fhCustomizationCheckDone && !SwingUtilities.isEventDispatchThread()) {
                   m_fhCustomizationCheckDone = true; //cache result
                   m_foreverHidden = m_customizationProvider.isForeverHidden(this);
               }
           }
            return m_foreverHidden;
        }

        /**
         * For an initially hidden column, and only once, walks up through invisible ancestor
         * groups. The column becomes forever hidden when one of them holds a member column that is
         * not initially hidden. For example, if the column is in invisible group B inside
         * invisible group A, B is searched first, then A without B again. The walk stops at the
         * first visible ancestor or at the top.
         */
        public boolean isInitialHiddenForeverHidden()
        {
          if(m_ihForeverHiddenDone == false && m_initialHidden == true){
              XVirtualGroup parent = null;
              XVirtualGroup top = getVirtualGroup();
              while(m_foreverHidden == false && top != null && top.isVisible() == false ) {
                if(isGroupHiddenByScript(top, parent)) {
                    m_foreverHidden = true;
                    break;
                }
                parent = top;
                top = top.getVirtualGroup();
              }
              m_ihForeverHiddenDone = true;
          }
         return m_foreverHidden;
        }

        /**
         *
         * <p>
         * helper method for isInitialHiddenForeverHidden
         * </p>
         *
         * @param top
         * @param eg excluded group
         */
        private boolean isGroupHiddenByScript(XVirtualGroup top, XVirtualGroup eg) {
            // A visible group or null returns false at once. Nested groups are searched
            // recursively with no exclusion, so all their levels are examined; only the branch the
            // caller came from is skipped.
            if (top != null && top.isVisible() == false) {

                Vector vg = top.getMembers();
                for (int i = 0; i < vg.size(); i++) {
                    IHideable v = (IHideable) vg.get(i);
                    //a member column that is not initially hidden
                    //means the group was hidden by script
                    if (v instanceof Column) {
                        XGrid.Column col = (XGrid.Column) v;
                        if (!col.isInitialHidden()) {
                            return true;
                        }

                    } else if (v instanceof XVirtualGroup) {
                        if(v != eg) {
                          if(isGroupHiddenByScript((XVirtualGroup) v, null)) {
                            return true;
                          }
                        }
                    }
                }

            }
            return false;
        }

        /**
         * Only hiding changes the layout: the header, easy filter and all row widgets are removed
         * from both panels and the component sets. Showing only updates the forever-hidden flags
         * here. When no visible column is left, the grid's parent container is hidden.
         */
        public void setVisible(boolean visible)
        {
            // Initially hidden columns keep their flag, which the group scan in
            // isInitialHiddenForeverHidden decides.
            if(!m_initialHidden)
                m_foreverHidden = !visible;

            // The original column at the same index gets the same forever-hidden state.
            if(m_originalColumns.size() > 0)
            {
                Column originalColumn = m_originalColumns.elementAt( m_index );
                if( originalColumn != null ) {
                    originalColumn.m_foreverHidden = !visible;
                }
            }

            if (! visible){
                if ( m_columnHeader != null ) {
                    m_nonfreezedColumnHeaderPart.remove(m_columnHeader);
                    m_freezedColumnHeaderPart.remove(m_columnHeader);
                }
                if( m_easyFilterWidget != null ) {
                    m_nonfreezedColumnHeaderPart.remove(m_easyFilterWidget);
                    m_freezedColumnHeaderPart.remove(m_easyFilterWidget);
                    XGrid.this.m_filterComponentSet.remove(m_easyFilterWidget);
                }
                for (Enumeration<JComponent> en = m_columnWidgets.elements(); en.hasMoreElements();) {
                    JComponent w = en.nextElement();
                    m_nonfreezedPart.remove(w);
                    m_freezedPart.remove(w);
                    m_gridComponentSet.remove(w);
                }

                if(!hasVisibleColumns())
                {
                    XGrid.this.getParent().setVisible(false);
                }
            }
         }

        /**
         * A nonzero width with useColumnSize false is a character width. Any other case switches
         * to pixel width: for example, (0, false, 120) sets size 0, pixel width 120 and
         * useColumnSize true.
         */
        public void setCustomizedWidth(int n, boolean useColumnSize, int sizeInPx) {
            if(!useColumnSize && n != 0)
            {
                m_size = n;
                m_useColumnSize = false;
            }
            else {
                m_sizeInpx = sizeInPx;
                m_size = n;
                m_useColumnSize = true;
            }
        }

        /**
         * Registering as a member lets isGroupHiddenByScript find this column when it scans the
         * group.
         */
        public void setVirtualGroup(XVirtualGroup g) {
            m_group = g;
            if(m_group != null){
                m_group.addMember(this);
            }

        }

        public void setDisplaylength(int displaylength) {
            m_displaylength = displaylength;
        }

        public XVirtualGroup getVirtualGroup() {
            return m_group;
        }

        /**
         * The actual laid-out width of the row 0 widget, or -1 when that widget has not been
         * created.
         */
        public int getWidth()
        {
            JComponent comp = m_columnWidgets.getElementAt(0);
            if (comp != null )
                return comp.getWidth();
            return -1;
        }

        /**
         * The form's test id followed by _f, the tab number, _, the column name, _ and the row;
         * tab 2, column NAME and row 5 end in _f2_NAME_5.
         */
        private String getTestId(int row) {
            StringBuffer buf = new StringBuffer(m_form.getTestId());
            buf.append("_f");
            buf.append(getTabNumber());
            buf.append("_");
            buf.append(m_colName);
            buf.append("_");
            buf.append(row);
            return buf.toString();
        }


        private boolean isSortingAllowed() {
            return m_dataSource.isSortingAllowed(this.m_colName);
        }

        private boolean isSortDirectionDesc() {
            return m_dataSource.isSortDirectionDesc(this.m_colName);
        }

        /**
         * Object.clone makes a shallow copy, so the clone shares this column's widget vector,
         * header and option array.
         */
        public Column cloneColumn() {
            try {
                return (XGrid.Column) super.clone();

            } catch (CloneNotSupportedException e) {
                return null;
            }
        }

        public AbstractDatasource.DataColumn getDataSourceColumn() {
            if (m_dataSource == null) {
                return null;
            }
            return m_dataSource.getColumn(m_colName);
        }


        public void datasourceLabelChanged(String value)
        {
        }

        public void datasourceValueChanged(String value)
        {
        }

        public void setAppearance(short appearance)
        {
        }

        public void setEnabled(boolean enabled)
        {
        }

        public void setReadOnly(boolean readOnly)
        {
        }

        /**
         * A real column passes the value on to each of its m_numContinuations following columns.
         */
        public void setCufiVisible(boolean b) {
            if(m_real == false) {
                if(b == false)
                 m_cufiVisible = b;
                return;
            }
            m_cufiVisible = b;
            for(int i = 0; i < m_numContinuations; i++){
                m_columns.elementAt(m_index + i + 1).m_cufiVisible = b; //set the dummy columns
            }
        }

        /**
         * Set this column as forever hidden
         */
        public void setForeverHidden() {
            m_foreverHidden = true;
        }

        public boolean isCufiVisible() {
            return m_cufiVisible;
        }

        /**
         * With fillContinuations, the following continuation columns get the same state.
         */
        public void setDirtyState(int dirtyState, boolean fillContinuations) {
                m_dirtyState = dirtyState;
                if(fillContinuations){
                    for(int i = 0; i < m_numContinuations; i++){
                        m_columns.elementAt(m_index + i + 1).m_dirtyState = dirtyState;
                    }
                }
        }

        public int getDirtyState(){
            return m_dirtyState;
        }

        public boolean hasDirtyState(){
            return m_dirtyState != 0;
        }

        /**
         * Checks the column to see if it should be visible in the grid.
         *
         * @return
         *      true if the column is neither forever hidden nor hidden by CUFI and has an order
         *      false otherwise
         */
        public boolean isVisible()
        {
            return !m_foreverHidden && m_cufiVisible && (m_order != -1);
        }

        public int isSorted() {
            return m_sorted;
        }

        /**
         * Toggles this column's sort: unsorted or descending becomes ascending, ascending becomes
         * descending. It also clears the column that was sorted before and updates both buttons'
         * icons. The grid is refreshed locally when the data source holds the complete data set;
         * otherwise the grid listener is asked to sort.
         */
        public void sort(){
            m_customizationDirty = true;

            Column sortedColumn = null;
            // The size is read before the loops; sorting does not change the column list.
            int size = XGrid.this.m_columns.size();

            // Finds the first column with a sort state before this one changes; it may be this
            // column itself.
            for(Column column : m_columns){
                if(column.isSorted() != 0){
                    sortedColumn = column;
                    break;
                }
            }

            if(m_sorted == 0 || m_sorted == DESCENDING) { // ascending
                m_sorted = ASCENDING;
                m_columnHeader.m_sortButton.setIcon(ResourceFactory.makeIcon(s_ascendingActiveImage));
            } else { // descending
                m_sorted = DESCENDING;
                m_columnHeader.m_sortButton.setIcon(ResourceFactory.makeIcon(s_descendingActiveImage));
            }

            // Clearing the previous column keeps at most one column sorted after this call.
            if (sortedColumn != null && sortedColumn != this) {
                sortedColumn.m_sorted = 0;
                sortedColumn.m_columnHeader.m_sortButton.setIcon(ResourceFactory.makeIcon(s_ascendingImage));
            }

            if(m_dataSource.holdsCompleteDataSet())
                refreshGrid();
            else {
                // Passes the first column found with a sort state to the listener, with true
                // meaning ascending.
                for(int i = 0; i < size; i++){
                    Column column = XGrid.this.m_columns.elementAt(i);
                    if(column.isSorted() != 0){
                        XGrid.this.m_gridListener.sortColumn(column.m_colName, column.m_sorted == ASCENDING);
                        break;
                    }
                }
            }
        }


        public abstract String getHighlightColourCode();


        /**
         * Widgets are updated only when the state changes and the column is visible. The flag is
         * stored either way, and createWidget applies it to widgets built later.
         */
        public void setSelected(boolean selected) {
            if (selected != m_isSelected) {
                if(isVisible()) {
                    changeColumnSelected(selected);
                }
            }

            m_isSelected = selected;
        }

        public boolean isSelected() {
            return m_isSelected;
        }

        /**
         * Covers each cached row widget; the totals widget is kept apart and is not included.
         */
        private void changeColumnSelected(boolean selected) {
            for (Enumeration<JComponent> en = m_columnWidgets.elements(); en.hasMoreElements(); ) {
                changeWidgetSelected(en.nextElement(), selected);
            }
        }

        /**
         * Casts to XWidget, then checks whether the row of the widget's field is among the data
         * source's selected rows.
         */
        private boolean isWidgetSelected(JComponent w) {
            AbstractDatasource.Field field = ((XWidget) w).getField();
            if (XGrid.this.m_dataSource.getSelectedRows().contains(field.getRow())) {
                return true;
            }
            return false;
        }
    } // End of Column Inner Class //

}
