/*
 * Lays out a field-based grid in which each data row is a fresh clone of one field group, and the
 * column header is built from a separate label group. addColumn stores both groups and has to run
 * before rowAdded, which reads the field group. rowAdded places a row header in the frozen part
 * and the cloned row in the slidable part. On the first row it lays out the grid, then defers
 * building the header. That deferred step places each label over the row widget at the same or
 * nearest grid column, so it can use real widget positions and widths.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.VerticalFlowLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Class that supports grids which are based on fields
 *
 */
public class MGrid extends XGrid
{
    /**
     * Template labels, consumed from index 0 as header labels are built.
     */
    private XCharacterGroup m_labelGroup = null;
    private XCharacterGroup m_fieldGroup = null;
	/**
	 * Absolutely positioned header labels, each named after its source grid column.
	 */
	private JPanel m_headerPanel = null;
	/**
	 * Constructor for MGrid class.
	 */
	public MGrid(Framework a_fw, AbstractDatasource a_ds, AbstractFormWidget a_form)
	{
		super(a_fw, a_ds, a_form);
	}

    /**
     * Stores the label and field groups used for the header and the rows.
     */
    public void addColumn(XCharacterGroup a_labelGroup, XCharacterGroup a_fieldGroup, int a_stepSize)
    {
        m_labelGroup = a_labelGroup;
        m_fieldGroup = a_fieldGroup;
        // remove the fillers
        m_labelGroup.removeFiller();
        m_fieldGroup.removeFiller();
    }
    
    protected int createColumnHeaders(GridBagConstraints c)
    {
    	m_headerPanel = new JPanel();
    	// Fixed header height of three character rows, matching the bounds given to each header
    	// label.
    	m_headerPanel.setPreferredSize(new Dimension(500, Framework.CHAR_HEIGHT*3));
		c.weighty = 0; 
		c.weightx = 1; 
		c.gridwidth = 3;
		c.gridheight = 1;
		c.gridx = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		addComponentToPanel(m_slidableColumnHeaderPart, m_headerPanel, c);
		c.weighty = 0;
		// Always 0 here, because gridx is set to 0 above.
		return c.gridx;
    }

    /**
     * Deliberately empty, so this grid shows no filter row.
     */
    protected void createEasyFilterHeaders(GridBagConstraints c){
    }

    // The upperleft panel just stays empty
	protected ColumnHeader createUpperLeftColumnHeader()
	{
		// Created once and then reused on later calls.
		if(m_upperLeftColumnHeader!=null)
			return m_upperLeftColumnHeader;
		m_upperLeftColumnHeader = headerFactory.createColumnHeader();
		m_upperLeftColumnHeader.setLayout(
		new VerticalFlowLayout(0, 1, 2));
		m_upperLeftColumnHeader.setPreferredSize(new Dimension(33,18));
		return m_upperLeftColumnHeader;
	}

    /**
     * Adds the widgets of a row and, for the first row, builds the column header labels.
     */
	public void rowAdded(int a_row)
	{
		// Rows at or beyond MAX_ROWS - 2 get no widgets at all.
		if (a_row >= MAX_ROWS - 2)
			return;
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;

		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = a_row;
		c.weightx = 1;
		c.weighty = 0;
		c.ipady = 0;

		RowHeader rowHeader = headerFactory.createRowHeader(a_row);
		int rowHeaderHeight = rowHeader.getPreferredSize().height;
		addComponentToPanel(m_frozenPart, rowHeader, c);

		int fieldGroupHeight = 0;
		// A new group per row, so every row holds its own clones bound to that row of the data
		// source.
		final XCharacterGroup rowContentPanel = new XCharacterGroup(getFramework(), 1, 1, false);
		copyWidgets(m_fieldGroup, rowContentPanel, m_dataSource, a_row, m_fieldGroup.getNumberOfRows(), 0);
		rowContentPanel.removeFiller();
		addComponentToPanel(m_slidablePart, rowContentPanel, c);

		// Only row 0 sets m_tallestWidgetInRow, and adjustRowToBiggestWidget then applies that
		// height to every row.
		if (a_row == 0)
		{
			// We're interested only in the first row for retrieving the maximum
			// height of the row
			fieldGroupHeight = rowContentPanel.getPreferredSize().height;
			m_tallestWidgetInRow = Math.max(fieldGroupHeight, rowHeaderHeight);
		}
		adjustRowToBiggestWidget(a_row);
		// The header is built once, after the first row exists.
		if (!m_firstrowadded)
		{
			m_firstrowadded = true;
			layoutGrid();
			// Deferred with invokeLater so it runs after layoutGrid has given the row widgets
			// their x positions and widths.
			Runnable r = new Runnable()
			{

				public void run()
				{
					GridBagLayout headerLayout = (GridBagLayout) m_labelGroup.getLayout();
					GridBagLayout rowLayout = (GridBagLayout) rowContentPanel.getLayout();
					m_headerPanel.setLayout(null);
					m_headerPanel.setBounds(0, 0, rowContentPanel.getWidth(), rowContentPanel.getHeight());
					Component[] comps = m_labelGroup.getComponents();
					// comps is a snapshot, so removing from m_labelGroup inside the loop does not
					// disturb this iteration.
					for (int i = 0; i < comps.length; i++) {
						Component nearest = null;
						int nearestDistance = 100;
						XLabel headerComponent = (XLabel)comps[i];
						GridBagConstraints gc = headerLayout.getConstraints(headerComponent);
						boolean foundFirstOne = false;
						// A label on grid row 1 is stacked under the header label of the same
						// column. The trailing "</html>" (7 characters) is cut off, then "<br>"
						// and this text are appended.
						if(gc.gridy == 1){
							for(int j = 0; j < m_headerPanel.getComponentCount();j++){
								JLabel label = (JLabel)m_headerPanel.getComponent(j);
								if(label.getName().equals("" + gc.gridx)){
									label.setText(label.getText().substring(0, label.getText().length()-7) + "<br>" +  headerComponent.getLabel() + "</html>");
									m_labelGroup.remove(0);
									foundFirstOne = true;
									break;
								}
							}
						}

						// The label is wrapped in html so that its text can later be merged or
						// stacked by slicing those tags.
						if(!foundFirstOne){ // this if prevents second row from being repeated over and over
							if(!headerComponent.getLabel().startsWith("<html>"))
								headerComponent.setLabel("<html>" + headerComponent.getLabel() + "</html>");
							for(int j = 0; j < rowContentPanel.getComponentCount() ;j++)
							{
								Component rowComponent = rowContentPanel.getComponent(j);
								GridBagConstraints rowgc = rowLayout.getConstraints(rowComponent);
								// An exact column match wins. Nearest is cleared so the fallback
								// below does not add the label a second time.
								if (rowgc.gridx == gc.gridx)
								{
									// We have a perfect match... 
									nearest = null;
									nearestDistance = 100;
									addHeaderLabel(headerComponent, gc, rowComponent);
									break;
								}
								// Otherwise the closest column is kept. The gap must be under 100,
								// and on a tie the first widget wins, e.g. for gridx 4, widgets at
								// 3 and 5 both lie 1 away and 3 is used.
								int distance = Math.abs(rowgc.gridx - gc.gridx);
								if (distance < nearestDistance){
									nearestDistance = distance;
									nearest = rowComponent;
								}
							}
							if(nearest != null)
								addHeaderLabel(headerComponent, gc, nearest);
						}
					}

				}

				private void addHeaderLabel(XLabel headerComponent, GridBagConstraints gc, Component rowComponent) {
					m_labelGroup.remove(0);
					JLabel label = new JLabel(headerComponent.getLabel());
					// Only FIRST_LINE_END and CENTER change alignment; any other anchor keeps
					// JLabel's default.
					if(gc.anchor ==  GridBagConstraints.FIRST_LINE_END){
						label.setHorizontalAlignment(SwingConstants.RIGHT);
					}else if(gc.anchor == GridBagConstraints.CENTER){
						label.setHorizontalAlignment(SwingConstants.CENTER);
					}
					label.setName("" + gc.gridx);
					label.setBounds(rowComponent.getX(), 0,
							rowComponent.getWidth(), Framework.CHAR_HEIGHT*3);
					boolean addedToPreviousLabel = false;
					for(int i = 0; i < m_headerPanel.getComponentCount();i++){

						JLabel previousAddedLabel = (JLabel)m_headerPanel.getComponent(i);
						// Labels that land at the same x are merged into one. For example
						// "<html>Name</html>" plus "<html>First</html>" becomes "<html>Name
						// First</html>" by cutting 7 characters from the first text and 6 from the
						// second.
						if(previousAddedLabel.getBounds().x == rowComponent.getX()){
							addedToPreviousLabel = true;
							
							previousAddedLabel.setText(
									previousAddedLabel.getText().substring(0,previousAddedLabel.getText().length() - 7) + 
									" " + label.getText().substring(6));
							break; 
						}
					}

					if (!addedToPreviousLabel)
						m_headerPanel.add(label);
				}
			};
			SwingUtilities.invokeLater(r);
		}
	}
	
    /**
     * Method copyWidgets
     * @param sourceGroup
     * @param targetGroup
     * @param a_ds
     * @param a_rowNumber
     * @param a_numberOfRows
     * @param fill
     */
    public void copyWidgets(XCharacterGroup sourceGroup,XCharacterGroup targetGroup,AbstractDatasource a_ds,int a_rowNumber,int a_numberOfRows, int fill)
    {
        Component orgWidget;
        
        // The source group must use GridBagLayout, since each clone takes over its original's
        // constraints.
        GridBagLayout gbLayout = (GridBagLayout)sourceGroup.getLayout();
        for(int i=0;i<sourceGroup.getComponentCount();i++)
        {
            orgWidget =  sourceGroup.getComponent(i);
            if(!(orgWidget instanceof XWidget)) continue;
            
            Component clonedWidget = ((XWidget)orgWidget).cloneWidget();
            // The constraints are cloned so that changing fill or gridy never alters the template
            // widget.
            GridBagConstraints gc = (GridBagConstraints)gbLayout.getConstraints(orgWidget).clone();
            if(fill > 0){
            	gc.fill = fill;
            	gc.weightx = 1;
            }
            // Moves each clone down by whole records. For example, row 2 with 3 rows per record
            // turns gridy 0 into 6.
            gc.gridy += a_rowNumber * a_numberOfRows;
            targetGroup.add(clonedWidget,gc);
            ((XWidget)clonedWidget).setDataSource(a_ds,a_rowNumber);
        }
    }

}
