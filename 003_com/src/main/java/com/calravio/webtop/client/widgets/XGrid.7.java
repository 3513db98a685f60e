package com.calravio.webtop.client.widgets;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ArrayableVector;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

public class XGrid extends JPanel
                   implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner, ChangeListener, MouseListener, FrameworkReferent
{
    private static Border s_sortButtonBorder = BorderFactory.createEmptyBorder(1,2,0,2);
    private static Border s_labelBorderBidi = BorderFactory.createEmptyBorder(1,0,0,2);
    private static Border s_labelBorder = BorderFactory.createEmptyBorder(1,2,0,0);

    protected GridScrollPane         m_scrollPane;
    protected AbstractFixedColumn    m_rightFixedColumn;

    private int m_tallestWidgetInColumnHeader = 18;
    protected int m_widestWidgetInColumnHeader = 5;
    protected int[] m_noOfFrozenColumns = new int[1];
    private boolean m_customizationDirty = false;
    private AbstractFormWidget m_form;

    protected Vector<Column> m_columns = new Vector<Column>();        /* Contains all the Columns */

    protected AbstractDatasource m_dataSource;

    protected Framework m_framework;

    protected GridHeaderFactory headerFactory;

    public abstract class Column implements IHideable, Cloneable, MouseMotionListener, MouseListener
    {
        public String m_name = "";
        private ArrayableVector<JComponent> m_columnWidgets = new ArrayableVector<JComponent>();
        private JComponent m_totalWidget = null;
        private EasyFilterWidget m_easyFilterWidget = null;
        public int m_type = 1;
        public boolean m_hasSmartLink = false;
        public int     m_widgetsubType = 2;
        private String m_label;
        private String m_checkedValue;
        private String m_uncheckedValue;
        private String m_yesValue;
        private String m_noValue;
        private XListItem[] m_options;
        public String m_colName = "";
        public int    m_index;
        public int    m_order = -1;
        public int m_numContinuations = 0;

        public boolean m_real = true;
        public int m_size = -1;
        public int m_sizeInpx = 0;
        public boolean m_useColumnSize = false;
        public boolean m_sizeCustomized = false;

        private ColumnHeader m_columnHeader;
        private String m_columnAlignment;
        public boolean m_initialHidden = false;

        // variables used during column size adjustment
        private int m_oldWidth;
        private int m_oldXPosition;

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
                            JComponent subColumnWidget = (JComponent)subColumn.m_columnWidgets.getElementAt(0);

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

                            JComponent subColumnWidget = (JComponent)subColumn.m_columnWidgets.getElementAt(0);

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
            JComponent widget = (JComponent)m_columnWidgets.getElementAt(0);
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
                widget = (JComponent) widgets.nextElement();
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
            widget = (JComponent) widgets.nextElement();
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
    }
}
