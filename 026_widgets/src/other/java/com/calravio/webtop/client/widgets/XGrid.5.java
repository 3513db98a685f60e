/*
 * Builds the header cells and per-column quick-filter widgets of a grid panel and keeps their
 * sizes in step with each column's cell widgets. Each Column owns its cell widgets, an optional
 * total widget, and a header and filter widget that are created lazily through the shared
 * headerFactory and then cached. Headers raise the grid's tallest and widest header fields as they
 * are built. Resizing starts at a HeaderSeparator: dragging calls changeColumnSizeInPixels and
 * double-clicking fits the column to its content, and both paths mark the customization dirty and
 * call rebuildGrid. A composite column is a lead Column followed in m_columns by
 * m_numContinuations continuation columns, which selection, resizing and syncing treat as one
 * unit.
 */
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
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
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
import javax.swing.JSeparator;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

public class XGrid extends JPanel implements IDataSourceRowListener, MouseWheelListener,
        ClipboardOwner, ChangeListener, MouseListener, FrameworkReferent {
    /**
     * Header label borders: the first is used when the label has no embedded field markup, and the
     * other two when fields follow the label, chosen by bidi mode.
     */
    private static Border s_sortButtonBorder = BorderFactory.createEmptyBorder(1, 2, 0, 2);
    private static Border s_labelBorderBidi = BorderFactory.createEmptyBorder(1, 0, 0, 2);
    private static Border s_labelBorder = BorderFactory.createEmptyBorder(1, 2, 0, 0);
    /**
     * Receives a row height for each column index from syncColumnHeaderWithColumnHeight.
     */
    protected AbstractFixedColumn m_rightFixedColumn;
    // here we want to see the height of the tallest component in the header of the grid.
    private int m_tallestWidgetInColumnHeader = 18;
    /**
     * Largest preferred header width seen so far; createColumnHeader only ever raises it, starting
     * from 5.
     */
    protected int m_widestWidgetInColumnHeader = 5;
    /**
     * The count of frozen columns is read through element 0. A column whose m_order is below it
     * gets a fixed minimum header width in syncColumnHeaderWithColumnWidth.
     */
    protected int[] m_noOfFreezedColumns = new int[1];
    /**
     * Set by both resize paths, so a manual column resize marks the grid's customization as
     * changed.
     */
    private boolean m_customizationDirty = false;
    private AbstractFormWidget m_form;
    /**
     * All columns in index order. Column.m_index is the position here, and the continuations of a
     * composite directly follow their lead column.
     */
    protected Vector<Column> m_columns = new Vector<Column>();
    protected AbstractDatasource m_dataSource;
    protected Framework m_framework;
    protected GridHeaderFactory headerFactory;

    /**
     * Vertical divider at the end of a column header that shows a resize cursor. A click count of
     * 2 or more fits the column and its continuations to their content. Dragging is handled by the
     * mouse motion listener that createColumnHeader attaches.
     */
    public class HeaderSeparator extends JSeparator {
        private Column m_column;

        public HeaderSeparator(Column col) {
            super(JSeparator.VERTICAL);
            m_column = col;
            // The divider is kept 2 pixels wide and between 10 and 50 pixels tall.
            setMaximumSize(new Dimension(2, 50));
            setMinimumSize(new Dimension(2, 10));
            setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() >= 2) {
                        m_column.adjustToOptimalSizeOnContentCompleteColumn();
                    }
                }
            });
        }

    }

    /**
     * One grid column, holding its display name, field name, filter type, cell widgets and sizing
     * state. It is a MouseMotionListener so that a header separator can drag-resize it.
     */
    public abstract class Column implements IHideable, Cloneable, MouseMotionListener {
        // this is the displayed name
        public String m_name = "";

        /**
         * Cell widgets of this column. Element 0 is the sample from which header width, height and
         * filter width are taken.
         */
        private ArrayableVector<JComponent> m_columnWidgets = new ArrayableVector<JComponent>();

        private JComponent m_totalWidget = null;
        private EasyFilterWidget m_easyFilterWidget = null;

        /**
         * Selects the filter widget in createEasyFilterComponent: 1 gives an edit, 4 a two-value
         * list, 3 an option list, and any other value a blank label.
         */
        public int m_type = 1;
        public boolean m_hasSmartLink = false;

        /**
         * The checked, unchecked, yes and no values become the two real items of the type 4 filter
         * list.
         */
        private String m_label;
        private String m_checkedValue;
        private String m_uncheckedValue;
        private String m_yesValue;
        private String m_noValue;

        /**
         * Options of a type 3 column. The filter list copies them and appends an empty item.
         */
        private XListItem[] m_options;

        // this is the field name
        public String m_colName = "";
        // this is the index of the column in m_columns.
        public int m_index;
        // this is the display order. If - 1 not initialized.
        public int m_order = -1;
        /**
         * The values 4, 6, 7 and 8 make isDate true, which changes the size of the filter edit.
         */
        public int m_widgetsubType = 2;

        /**
         * Returns null for a column that is not real and the cached header when one exists.
         * Otherwise it builds the header once: layout, cursor, a click selection handler, label,
         * embedded fields, trailing text and an optional resize separator. It then widens the
         * grid-wide tallest and widest records.
         */
        protected ColumnHeader createColumnHeader() {
            if (!m_real)
                return null;
            if (m_columnHeader != null) {
                // The header was already built, so no need to recreate it.
            	return m_columnHeader;
            }

            m_columnHeader = headerFactory.createColumnHeader(this);
            m_columnHeader.setLayout(new FixedBoxLayout(m_columnHeader, 2));
            m_columnHeader.setAlignmentY(Component.BOTTOM_ALIGNMENT);

            // A failure to get the selection cursor is printed, and the header is still built
            // without it.
            try {
                m_columnHeader.setCursor(getColumnSelectionCursor());
            } catch (Exception e) {
                e.printStackTrace();
            }

            m_columnHeader.addMouseListener(new MouseListener() {
                public void mouseEntered(MouseEvent e) {
                    repaint();
                }

                public void mouseExited(MouseEvent e) {
                    repaint();
                }

                public void mousePressed(MouseEvent e) {
                }

                public void mouseReleased(MouseEvent e) {
                }

                // Only the left button acts. The new state is computed before other selections are
                // cleared, so a plain click on a selected column deselects it and a plain click on
                // an unselected one makes it the only selection. Ctrl keeps the others.
                // Continuation columns take the same state as the lead column.
                public void mouseClicked(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        boolean b = !isSelected();

                        if (!e.isControlDown()) {
                            clearColumnSelection();
                        }

                        setSelected(b);
                        for (int i = 0; i < m_numContinuations; i++) {
                            m_columns.elementAt(m_index + i + 1).setSelected(b);
                        }
                    }
                }
            });

            // Text from "<field " to the end of the name is handed to addFieldsToColumnHeader, and
            // text after the last "</field>" (8 characters) becomes a trailing label. For example,
            // "Qty <field a/></field> pcs" leaves m_name "Qty " and gives the trail " pcs".
            String m_fields = "";
            int start = m_name.indexOf("<field ");
            String m_trail = "";

            if (start != -1) {
                m_fields = m_name.substring(start, m_name
                        .length());
                int fpos = m_name.lastIndexOf("</field>");

                m_trail = m_name.substring(fpos + 8, m_name
                        .length());
                // m_name is overwritten, so toString and later code see only the text before the
                // markup.
                m_name = m_name.substring(0, start);
            }

            if (!m_name.equals("")) {
                ColumnHeader.ColumnLabel xl = m_columnHeader.createLabel(m_hasSmartLink, m_colName, m_name);

                // A plain label gets the sort button border. A label followed by fields gets the
                // bidi or normal label border instead.
                if (m_fields.equals(""))
                    xl.setBorder(s_sortButtonBorder);

                else if (m_framework.isInBidiMode())
                    xl.setBorder(s_labelBorderBidi);
                else
                    xl.setBorder(s_labelBorder);

            }

            if (!m_fields.equals("")) {
                addFieldsToColumnHeader(m_columnHeader, m_fields);
            }

            if (!m_trail.equals("")) {
                JLabel xl = new JLabel(m_trail);
                xl.setAlignmentY(Component.BOTTOM_ALIGNMENT);
                m_columnHeader.add(xl);
            }

            // For a composite, the scan runs from the last continuation back to the lead column
            // and attaches the drag listener to the first column found that is visible and whose
            // datasource is showing. If none qualifies, the separator gets no drag listener.
            if (hasColumnSizingSupport()) {
                HeaderSeparator sep = new HeaderSeparator(this);
                sep.setAlignmentY(Component.BOTTOM_ALIGNMENT);

                if (m_numContinuations > 0) {
                    // the separator resizes the last visible, shown column of the composite
                    for (int i = m_numContinuations; i >= 0; i--) {
                        Column tempCol = m_columns.elementAt(m_index + i);
                        if (tempCol.isVisible() && isDatasourceShowing(tempCol)) {
                            sep.addMouseMotionListener(tempCol);
                            break;
                        }
                    }
                } else {
                    sep.addMouseMotionListener(this);
                }
                m_columnHeader.add(sep);
            }

            // Header sizes are only ever raised here, so each value ends as the maximum over all
            // headers built.
            Dimension d = m_columnHeader.getPreferredSize();
            if ( m_tallestWidgetInColumnHeader < d.height )
            	m_tallestWidgetInColumnHeader = d.height;
            if (m_widestWidgetInColumnHeader < d.width)
            	m_widestWidgetInColumnHeader = d.width;

            return m_columnHeader;
        }

        /**
         * Returns the first match from this order: the runtime label; the text or value of the
         * first XEdit or XListBox in an unnamed header; the name with newlines turned to spaces.
         * The CDF resource text in parentheses is appended to names when isCDF holds.
         */
        public String toString() {
            if (m_columnHeader != null && m_columnHeader.m_runtimeLabel != null)
                return m_columnHeader.m_runtimeLabel.replace('\n', ' ');

            if (m_name.equals("") && m_columnHeader != null) {
                int count = m_columnHeader.getComponentCount();

                for (int i = 0; i < count; i++) {
                    Component item = m_columnHeader.getComponent(i);

                    if (item instanceof XWidget) {
                        if (item instanceof XEdit)
                            return ((XEdit) item).getText();
                        else if (item instanceof XListBox)
                            return ((XListBox) item).getValue();
                    }
                }
            }

            String appendErrorMessage = isCDF() ? " (" + m_framework.getResource("CUSTOMIZE.cdf") + ")" : "";

            // Only an initially hidden, named column is checked for duplicates. If another column
            // that is not forever hidden has the same name, "-2" is added. For example, a second
            // hidden "Price" column is listed as "Price-2".
            if (!m_initialHidden || m_name.equals(""))
                return m_name.replace('\n', ' ') + appendErrorMessage;
            int size = m_columns.size();
            for (int i = 0; i < size; i++) {
                Column column = m_columns.elementAt(i);
                if (this != column && !column.isForeverHidden() && m_name.equals(column.m_name))
                    // There is a duplicate. Make it unique.
                    return m_name.replace('\n', ' ') + "-2" + appendErrorMessage;
            }
            return m_name.replace('\n', ' ') + appendErrorMessage;
        }

        // If size is specified, then this set to true, value in pixels.
        public boolean m_useColumnSize = false;

        // This is meant for those instances where the size is specified in the
        // grid/form/tab/stack, and the user decides to manually change the
        // size using the grid. Once set, the component they specified in
        // the UI will no longer override the size specified in the UI.
        public boolean m_sizeCustomized = false;

        /**
         * Converts a pixel width into the character-based m_size unit using PIXELS_PER_CHAR.
         */
        private int pixelsToSize(int pixels) {
            return XWidget.getPreferredSizeInverse(pixels, Framework.PIXELS_PER_CHAR,
                    true);
        }

        /**
         * Adds the pixel delta to the preferred width, or subtracts it in bidi mode. The result is
         * clamped to 30 pixels in the common UI and 10 otherwise. For example, 40 plus a delta of
         * -35 gives 5, which becomes 10 outside the common UI.
         */
        private void changeWidthOfComponent(JComponent c, int pixels) {
            Dimension d = c.getPreferredSize();

            if (m_framework.isInBidiMode())
                d.width -= pixels;
            else
                d.width += pixels;

            // Must make it impossible to shrink smaller than minDataCellWidth.
            int minDataCellWidth = m_framework.getWebtop().inCommonUI() ? 30 : 10;
            if (d.width <= minDataCellWidth)
                d.width = minDataCellWidth;

            c.setPreferredSize(d);

        }

        /**
         * The header width is the first cell widget's laid-out width, or its preferred width while
         * that is 0, plus the same for each visible continuation. For example, 80, 40 and 60 give
         * a header of 180 and a label of 178.
         */
        public void syncColumnHeaderWithColumnWidth() {
            if (m_columnHeader != null) {
                // The first cell widget is cast to XWidget. An empty widget list gives a width of
                // 0.
                XWidget widget = (XWidget) m_columnWidgets.getElementAt(0);
                int width = 0;

                if (widget != null) {
                    width = widget.getSize().width;
                    if (width == 0)
                    // happens when width is 0 for unshown widget in layout
                    {
                        width = widget.getPreferredSize().width;
                    }
                }

                // For managing the composite widget - have to add
                // the widths of the visible continuation columns
                if (m_numContinuations > 0) {
                    int m_contWidth = 0;
                    int ngest = m_numContinuations;

                    for (int i = 0; i < ngest; i++) {
                        Column col = m_columns.elementAt(m_index + i + 1);
                        if (col.isVisible()) {
                            JComponent tempExample = col.m_columnWidgets.getElementAt(0);

                            if (tempExample != null) {
                                if (tempExample.getSize() != null && tempExample.getSize().width > 0) {
                                    m_contWidth = tempExample.getSize().width;
                                } else {
                                    m_contWidth = tempExample.getPreferredSize().width;

                                }
                                width += m_contWidth;
                            }
                        }
                    }
                }
                Dimension d2 = m_columnHeader.getPreferredSize();
                d2.width = width;
                m_columnHeader.setPreferredSize(d2);

                /*
                 * If we froze a column, we want the width of the header to be fixed.
                 */
                if (m_noOfFreezedColumns[0] > m_order) {
                    m_columnHeader.setMinimumSize(d2);
                }

                if (m_columnHeader.m_label != null) {
                    Dimension d3 = m_columnHeader.m_label.getPreferredSize();
                    d3.width = width - 2;
                    m_columnHeader.m_label.setPreferredSize(d3);
                }
            }
            
            // Runs even when no header exists, so the filter widget follows the column width
            // regardless.
            syncEasyFilterWidgetWithColumnWidth();
        }

        /**
         * Sums the heights of the first cell widget and of visible continuations into the header's
         * preferred height. Each height is also reported to m_rightFixedColumn under that column's
         * index.
         */
        public void syncColumnHeaderWithColumnHeight() {
            if (m_columnHeader != null) {
                XWidget widget = (XWidget) m_columnWidgets.getElementAt(0);
                int height = 0;

                if (widget != null) {
                    height = widget.getSize().height;
                    if (height == 0) {
                        height = widget.getPreferredSize().height;
                    }
                    m_rightFixedColumn.setRowHeight(m_index, height);
                }

                // add the heights of the visible continuation columns
                if (m_numContinuations > 0) {
                    for (int i = 0; i < m_numContinuations; i++) {
                        Column col = m_columns.elementAt(m_index + i + 1);
                        if (col.isVisible()) {
                            JComponent tempExample = col.m_columnWidgets.getElementAt(0);
                            if (tempExample != null) {
                                int contHeight;
                                if (tempExample.getSize() != null && tempExample.getSize().height > 0) {
                                    contHeight = tempExample.getSize().height;
                                } else {
                                    contHeight = tempExample.getPreferredSize().height;
                                }
                                m_rightFixedColumn.setRowHeight(m_index + i + 1, contHeight);
                                height += contHeight;
                            }
                        }
                    }
                }
                Dimension d2 = m_columnHeader.getPreferredSize();
                d2.height = height;
                m_columnHeader.setPreferredSize(d2);
            }
        }

        /**
         * The filter width is the first cell widget's preferred width, raised to the same 30 or 10
         * pixel minimum used for resizing.
         */
        private void syncEasyFilterWidgetWithColumnWidth() {
            JComponent tempExample = m_columnWidgets.getElementAt(0);
            if (m_easyFilterWidget != null && tempExample != null) {
                int minDataCellWidth = m_framework.getWebtop().inCommonUI() ? 30 : 10;
                int width = Math.max(tempExample.getPreferredSize().width, minDataCellWidth);
                m_easyFilterWidget.setWidth(width);
            }
        }

        /**
         * Binds the widget to the datasource at row index -2, the same index used to fetch the
         * field. It sets that field's state to 1 and writes its value back before the factory
         * wraps the widget. The incoming ef is replaced by the factory result.
         */
        protected EasyFilterWidget createFilterWidgetPart(JComponent c, EasyFilterWidget ef) {
            ((XWidget) c).setDataSource(m_dataSource, -2);
            ((XWidget) c).setInGrid(true);
            AbstractDatasource.Field fld = m_dataSource.getField(-2, m_colName);
            fld.setState(1);
            fld.setValue(fld.getValue());
            ef = headerFactory.createFilterWidget(c, this);
            removeCtrlAKeyBinding(c);
            if (Webtop.inGuiTestMode())
                c.setName(m_form.getTestId() + "_ef" + getTabNumber() + "_" + m_colName);
            return ef;
        }

        /**
         * The resize is in characters. The cell widgets and total widget are dropped before
         * rebuildGrid. A value of 0 or less sets m_useColumnSize, and values of 1000 or more are
         * capped at 999. m_sizeInpx is reset to 0, so the character size takes over.
         */
        private void changeColumnSize(int pixels) {
            m_customizationDirty = true;
            m_sizeCustomized = true;
            JComponent tempExample = null;
            tempExample = (JComponent) m_columnWidgets.elements().nextElement();
            m_columnWidgets.removeAllElements();
            m_totalWidget = null;

            if (tempExample != null) {
                m_sizeInpx = 0;
                m_useColumnSize = (pixels <= 0);
                m_size = (pixels >= 1000) ? 999 : pixels;
            }
            rebuildGrid();
        }

        /**
         * Applies the pixel delta to every cell widget and to the total widget. The first widget's
         * new preferred width becomes m_sizeInpx, which is converted back to characters. For
         * example, widgets at 100 dragged by 20 give m_sizeInpx 120.
         */
        private void changeColumnSizeInPixels(int pixels) {
            JComponent tempExample = null;
            Enumeration e = m_columnWidgets.elements();

            m_customizationDirty = true;
            m_sizeCustomized = true;

            while (e.hasMoreElements()) {
                tempExample = (JComponent) e.nextElement();
                changeWidthOfComponent(tempExample, pixels);
            }

            if (m_totalWidget != null) changeWidthOfComponent(m_totalWidget, pixels);
            if (tempExample != null) {
                m_sizeInpx = m_columnWidgets.getElementAt(0).getPreferredSize().width;
                m_useColumnSize = true;
                setPixelsToSize();
            }
            rebuildGrid();
        }

        // called when double clicking a separator b/w columns
        public void adjustToOptimalSizeOnContentCompleteColumn() {
            if (m_numContinuations > 0) {
                // adjust all the composites as well in this case
                for (int i = 0; i <= m_numContinuations; i++) {
                    Column col = m_columns.elementAt(m_index + i);
                    col.adjustToOptimalSizeOnContentSpecificColumn();
                }
            } else {
                // adjust only this column
                adjustToOptimalSizeOnContentSpecificColumn();
            }
        }

        /**
         * Takes the widest content size over all cell widgets. It stops without change if any
         * widget is not an XWidget or reports -1. An empty list also leaves -1, so nothing
         * changes. For example, content of 150 with getWidth() 100 resizes by +50.
         */
        private void adjustToOptimalSizeOnContentSpecificColumn() {
            int realWidth = -1;
            Enumeration e = m_columnWidgets.elements();
            JComponent tempExample;

            // If we find one widget whose optimal width we don't know, then return.
            while (e.hasMoreElements()) {
                tempExample = (JComponent) e.nextElement();
                if (tempExample instanceof XWidget) {
                    int width = ((XWidget) tempExample).getSizeForContent();
                    if (width == -1)
                        return; // some of the fields didn't have optimal width available. so stop.
                    realWidth = Math.max(realWidth, width);
                } else
                    return;
            }

            // now we have got real widths for all rows.
            if (realWidth != -1)
                changeColumnSizeInPixels(realWidth - getWidth());
        }

        // converts m_sizeInpx back to a size in characters, without the widget's own decoration
        private void setPixelsToSize() {
            // Removes the widget's decoration before converting: the sub-component width plus 2,
            // plus another 8 for check boxes and list boxes. The result is never below 0.
            JComponent tempExample = (JComponent) m_columnWidgets.elements().nextElement();
            if (tempExample != null) {
                int extra = 0;
                if (tempExample instanceof XWidget) {
                    XWidget widget = (XWidget) tempExample;
                    extra = widget.getWidthSubComponent() + 2;
                    if (widget instanceof XCheckBox || widget instanceof XListBox) {
                        extra += 8;
                    }
                }
                m_size = Math.max(pixelsToSize(m_sizeInpx - extra), 0);
            }
        }

        /**
         * Returns the cached filter widget if one exists. A real filter control is built only when
         * the datasource allows easy filtering both overall and for this column, and a blank label
         * is used otherwise. Visibility follows the form's filter header setting.
         */
        protected EasyFilterWidget createEasyFilterComponent() {
            if (m_easyFilterWidget != null)
                return m_easyFilterWidget;

            JComponent jc = null;

            if (m_dataSource.isEasyFilterAllowed() && m_dataSource.isEasyFilterAllowed(m_colName)) {

                KeyListener enterMgr = new KeyListener() {

                    // Enter applies the filter only when the form does not filter directly as the
                    // user changes values.
                    public void keyPressed(KeyEvent event) {
                        if (!m_form.isDirectFilteringWanted() && event.getKeyCode() == KeyEvent.VK_ENTER)
                            m_dataSource.applyFilter();
                    }

                    public void keyReleased(KeyEvent arg0) {
                    }

                    public void keyTyped(KeyEvent arg0) {
                    }
                };

                XListItem l[];
                XListItem l2[];
                switch (m_type) {
                case 1:
                    // Date columns get an edit 3 characters narrower than the column size.
                    jc = new FilterEdit(m_framework, isDate() ? m_size - 3 : m_size, isDate() ? 4 : 1, m_colName);
                    break;

                case 4:
                    l = new XListItem[]{new XListItem(m_checkedValue, m_yesValue),
                            new XListItem(m_uncheckedValue, m_noValue), new XListItem("", "") };

                    jc = new XListBox(getFramework(), l, m_size, 1, false, m_colName);
                    // A zero minimum width lets the list shrink with the column while keeping its
                    // height.
                    jc.setMinimumSize(new Dimension(0, jc.getMinimumSize().height));
                    jc.addKeyListener(enterMgr);
                    break;

                case 3:
                    // The empty item is appended after the given options, so a filter can be
                    // cleared. A first option with empty text keeps its value but shows the
                    // localized optional-item text.
                    l2 = new XListItem[m_options.length + 1];
                    System.arraycopy(m_options, 0, l2, 0, m_options.length);
                    l2[m_options.length] = new XListItem("", "");

                    // an empty first item gets the localized optional-item text
                    if ("".equals(l2[0].getText())) {
                        l2[0] = new XListItem(l2[0].getValue(), m_framework.getResource("GRIDFILTER.OPTIONAL.ITEM.text"));
                    }

                    jc = new XListBox(getFramework(), l2, m_size, 1, false, m_colName);
                    jc.setMinimumSize(new Dimension(0, jc.getMinimumSize().height));
                    jc.addKeyListener(enterMgr);
                    break;

                default:
                    JLabel tc = new JLabel(" ");
                    m_easyFilterWidget = headerFactory.createFilterWidget(tc, this);
                } // end switch

            } else {
                // fields without an easy filter get an empty placeholder widget.
                JLabel tc = new JLabel(" ");
                m_easyFilterWidget = headerFactory.createFilterWidget(tc, this);
            }

            // jc is set only for types 1, 3 and 4; the other paths have already stored a
            // placeholder widget.
            if (jc != null)
                m_easyFilterWidget = createFilterWidgetPart(jc, m_easyFilterWidget);

            m_easyFilterWidget.setVisible(m_form.isFilterHeaderWanted());

            return m_easyFilterWidget;
        }

        /**
         * The x position within the 2-pixel separator is used as the pixel delta, so dragging 15
         * pixels right widens the column by about 15.
         */
        public void mouseDragged(MouseEvent e) {
            changeColumnSizeInPixels(e.getX());
        }

        public void mouseMoved(MouseEvent e) {
        }

        private boolean isRightAligned() {
            return (m_columnAlignment != null && m_columnAlignment.equals("right"));
        }

        /**
         * True for the date-like sub-types 4, 6, 7 and 8.
         */
        boolean isDate() {
            return (m_widgetsubType == 4 || m_widgetsubType == 7
                    || m_widgetsubType == 6 || m_widgetsubType == 8);
        }

        /**
         * A column that is not real gets no header from createColumnHeader.
         */
        public boolean m_real = true;

        // to see whether we need to override the optimal width.
        public int m_size = -1;

        /**
         * Pixel width after a drag resize. It is reset to 0 by a character-based resize.
         */
        public int m_sizeInpx = 0;

        /**
         * Number of columns that directly follow this one in m_columns and form a composite with
         * it.
         */
        public int m_numContinuations = 0;

        private String m_columnAlignment;

        /**
         * Built once by createColumnHeader and reused after that.
         */
        private ColumnHeader m_columnHeader;

        /**
         * Makes toString check for duplicate names among the other columns.
         */
        public boolean m_initialHidden = false;

    }

}
