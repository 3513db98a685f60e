/*
 * Builds a repeating record grid inside a panel laid out by TableLayout. Template widgets,
 * registered with their layout-cell rectangles, are cloned once per record, stacked downwards and
 * bound to successive datasource rows; each record also gets a selector checkbox, and the grid
 * gets first/previous/next/last buttons. Extra components are moved below the last record. The
 * build is deferred: the first rowAdded schedules fillMGrid on the Swing event thread, which waits
 * until the form is initialized. After that the datasource drives the checkboxes through
 * changeRowSelection and changeRowEnabling, and checkbox clicks report the selected indices back
 * to the datasource.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.TableLayout;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MGrid2 implements IDataSourceRowListener, FrameworkReferent {

    private AbstractDatasource m_datasource;
    /**
     * Template widgets paired with their Rectangle cell constraints. Only entries present when
     * fillMGrid runs get cloned.
     */
    private Vector<Object[]> m_widgetsToBeCloned = new Vector<Object[]>();
    private Vector<Object[]> m_underGridWidgets = new Vector<Object[]>();
    private Vector<JCheckBox> m_rowSelectors = new Vector<JCheckBox>();
    private JPanel m_tableLayoutedPanel;
    
    /**
     * Bounding box of the template in layout cells. The start values are sentinels that the first
     * add replaces, and fillMGrid takes the record height as m_maxy - m_miny + 1.
     */
    private int m_miny = 1000;
    private int m_maxy = -1;
    private int m_minx = 1000;
    private int m_maxx = -1;
    /**
     * Vertical extent of the under-grid components. If m_underGridMaxy is still -1, none were
     * added, and fillMGrid counts zero extra lines.
     */
    private int m_underGridMiny = 1000;
    private int m_underGridMaxy = -1;
    private boolean m_initialized = false;
    private AbstractFormWidget m_form;
    /**
     * Set while changeRowSelection updates checkboxes, so the checkbox listener returns without
     * sending that state back to the datasource.
     */
    private boolean m_updatingRowSelectors = false;
    private final Framework m_framework;

    public MGrid2(final Framework a_fw, AbstractDatasource a_ds, AbstractFormWidget a_form, JPanel a_panel, String a_pageId) {
        m_framework = a_fw;
        m_datasource = a_ds;
        m_tableLayoutedPanel = a_panel;
        m_form = a_form;
        m_datasource.addDataSourceRowListener(this, a_pageId);
    }

    public void addWidgetToBeCloned(final XWidget a_widget, final Rectangle a_constraints) {
        m_widgetsToBeCloned.add(new Object[] { a_widget, a_constraints });
        m_miny = Math.min(m_miny, a_constraints.y);
        m_maxy = Math.max(m_maxy, a_constraints.y);
        m_minx = Math.min(m_minx, a_constraints.x);
        // The right edge is x + width, so the navigation buttons placed at column m_maxx + 1 stay
        // clear of the widest template widget.
        m_maxx = Math.max(m_maxx, a_constraints.x + a_constraints.width);
    }
    
    public void addUnderGridWidget(final JComponent a_comp, final Rectangle a_constraints) {
        m_underGridWidgets.add(new Object[] { a_comp, a_constraints });
        m_underGridMiny = Math.min(m_underGridMiny, a_constraints.y);
        m_underGridMaxy = Math.max(m_underGridMaxy, a_constraints.y);
    }

    public boolean isInitialized() {
        return m_initialized;
    }

    public void initialize() {
    }

    /**
     * Only the first call acts, because m_initialized is set at once. fillMGrid is therefore
     * scheduled once per instance, which matters because it adds components and rewrites the
     * under-grid rectangles in place.
     */
    public void rowAdded(final int a_rowNumber) {
        if (!m_initialized) {
            m_initialized = true;
            
            Runnable r = new Runnable() {
                public void run() {
                    if (m_form.isInitialized()) {
                        fillMGrid();
                    } else {
                        // The form is not ready yet, so the same runnable is queued again and
                        // retried on a later event-thread turn until isInitialized returns true.
                        SwingUtilities.invokeLater(this);
                    }
                }
            };
            
            SwingUtilities.invokeLater(r);
        }
    }

    public void totalRowAdded() {
    }

    public void rowRemoved(final int rownumber) {
    }

    public void rowChangeCompleted() {
    }

    public void setRowCommandIconAndTooltip(final ImageIcon icon, final ImageIcon rollovericon, final String tooltip, final String id, final boolean useIcon) {
    }

    /**
     * Optionally clears every checkbox first, then selects, then deselects, so an index in both
     * lists ends up deselected. Indices at or beyond the number of checkboxes are skipped.
     */
    public void changeRowSelection(final Vector<Integer> rows2select, final Vector<Integer> rows2deselect, final boolean firstdeselectall) {
        m_updatingRowSelectors = true;
        
        if (firstdeselectall)
            for (int i = 0; i < m_rowSelectors.size(); i++) 
                m_rowSelectors.elementAt(i).setSelected(false);
        
        if (rows2select != null) 
            for (int i = 0; i < rows2select.size(); i++) {
                final int index = rows2select.elementAt(i).intValue();
                if (index < m_rowSelectors.size())
                    m_rowSelectors.elementAt(index).setSelected(true);
            }
        
        if (rows2deselect != null) 
            for (int i = 0; i < rows2deselect.size(); i++) {
                final int index = rows2deselect.elementAt(i).intValue();
                if (index < m_rowSelectors.size())
                    m_rowSelectors.elementAt(index).setSelected(false);
            }

        m_updatingRowSelectors = false;
    }

    /**
     * Resets every checkbox to enabled and then disables the listed rows, so rows missing from
     * rows2disable become enabled again. A null list leaves all of them enabled.
     */
    public void changeRowEnabling(final Vector rows2disable) {
        for (int i = 0; i < m_rowSelectors.size(); i++) 
            m_rowSelectors.elementAt(i).setEnabled(true);
        
        if (rows2disable != null) 
            for (int i = 0; i < rows2disable.size(); i++) {
                final int index = ((Integer)rows2disable.elementAt(i)).intValue();
                if (index < m_rowSelectors.size())
                    m_rowSelectors.elementAt(index).setEnabled(false);
            }
    }

    public void refreshRowAttachments() {
    }

    public Component rowReceivedFocus(final int a_row, final boolean a_onLastEnabledColumn) {
        return null;
    }

    public void setRowBackground(final int a_row, final Color a_color) {
    }

    public void setRowFormatDescription(final int a_row, final List<String> a_formatDescription) {
    }

    public void setRowSelectionBack() {
    }

    public void determinationNrOfRowsNeeded() {
    }

    /**
     * Computes how many records fit in the layout and tells the datasource. It then adds the
     * cloned widgets and a checkbox for each record, followed by the navigation buttons and the
     * under-grid components, and finally recalculates and validates the panel.
     */
    private void fillMGrid() {
        final int rows = m_maxy - m_miny + 1;

        int undergrid = 0;
        
        if (m_underGridMaxy != -1)
            undergrid = m_underGridMaxy - m_underGridMiny + 1;
        
        TableLayout tl = (TableLayout)m_tableLayoutedPanel.getLayout();
        int numberOfLinesInTableLayout = tl.getNumberOfLines(m_form);
        
        // Lines left after the top offset and the under-grid block, divided by the record height.
        // For example, 20 layout lines, m_miny 2, two under-grid lines and 2-line records give (20
        // - 2 - 2) / 2 = 8 records; any remainder is dropped.
        final int numberOfLines = (numberOfLinesInTableLayout - m_miny - undergrid) / rows;
        final int numberOfTuples = numberOfLines;
        
        m_datasource.setNumberOfRecords(numberOfTuples);

        for (int j = 0; j <= numberOfTuples-1; j++) {
            for (int i = 0; i < m_widgetsToBeCloned.size(); i++) {
                Object[] widget = m_widgetsToBeCloned.elementAt(i);
                XWidget w = (XWidget)widget[0];
                Rectangle r = (Rectangle)widget[1];

                XWidget clonedWidget = w.cloneWidget();
                
                clonedWidget.setDataSource(m_datasource, j); 

                // Each record is shifted down one record height per index, so with 2-line records,
                // record 3 lands 6 lines below the template.
                Rectangle clonedRectangle = new Rectangle(r.x, r.y + rows * j, r.width, r.height);
                m_tableLayoutedPanel.add(clonedWidget, clonedRectangle);

            }
            
            JCheckBox cb = new JCheckBox();
            cb.setFocusable(false);
            cb.setEnabled(m_datasource.isRowEnabled(j));
            
            m_rowSelectors.add(cb);
            cb.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent event) {
                    if (m_updatingRowSelectors)
                        return;
                    
                    if (((event.getModifiers() & ActionEvent.CTRL_MASK) == 0)) {
                        // Only deselect the other rows when ctrl is not pressed
                        for (int i = 0; i < m_rowSelectors.size(); i++) 
                            if (event.getSource() != m_rowSelectors.elementAt(i))
                                m_rowSelectors.elementAt(i).setSelected(false);
                    }
                    
                    // The full set of checked indices is sent each time, not just the clicked row,
                    // together with an empty deselection list.
                    final Vector rows2select = new Vector();
                    
                    for (int i = 0; i < m_rowSelectors.size(); i++) {
                        if (m_rowSelectors.elementAt(i).isSelected()) 
                            rows2select.add(new Integer(i));
                    }
                    
                    m_datasource.changeRowSelection(rows2select, new Vector(), false, false);
                }
            });
            
            // The selector sits in column 0, starting at the record's first line and spanning the
            // whole record height.
            m_tableLayoutedPanel.add(cb, new Rectangle(0, m_miny + rows * j, 1, rows));
        }

        // The buttons go in the column right of the template. First and previous take the first
        // two lines of the first record; next and last take the final two lines of the last
        // record.
        addScrollBarButton("webtop/client/icons/first_set.png", "view.first", m_maxx + 1, m_miny);
        addScrollBarButton("webtop/client/icons/previous_set.png", "view.previous", m_maxx + 1, m_miny + 1);
        // For example, m_maxy 3, 2-line records and 8 records put last at 3 + 2 * 7 = 17 and next
        // at 16.
        addScrollBarButton("webtop/client/icons/next_set.png", "view.next", m_maxx + 1, m_maxy + rows * (numberOfLines - 1) - 1);
        addScrollBarButton("webtop/client/icons/last_set.png", "view.last", m_maxx + 1, m_maxy + rows * (numberOfLines - 1));
        
        for (int i = 0; i < m_underGridWidgets.size(); i++) {
            Object[] widget = m_underGridWidgets.elementAt(i);
            JComponent w = (JComponent)widget[0];
            Rectangle r = (Rectangle)widget[1];
            
            r.y = m_maxy + rows * (numberOfLines - 1) + r.y - m_underGridMiny + 1;
            
            m_tableLayoutedPanel.add(w, r);
        }
        
        tl.recalculateLayout();

        m_tableLayoutedPanel.validate();
    }

    /**
     * Creates a 1x1-cell icon button that takes no keyboard focus. The datasource command named
     * a_command receives its clicks and also has the button attached to it.
     */
    private void addScrollBarButton(final String a_image, final String a_command, final int x, final int y) {
        ImageButton b = new ImageButton(getFramework(), ResourceFactory.makeIcon(a_image));
        b.addActionListener(m_datasource.getCommand(a_command));
        m_datasource.getCommand(a_command).attachWidget(b);
        b.setFocusable(false);
        m_tableLayoutedPanel.add(b, new Rectangle(x, y, 1, 1));
    }

    public Framework getFramework() {
        return m_framework;
    }    
    
}
