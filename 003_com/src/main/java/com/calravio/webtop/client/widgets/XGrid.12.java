package com.calravio.webtop.client.widgets;
import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Clickable;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceFilterListener;
import com.calravio.webtop.client.IDataSourceListener;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.SessionDragHandler;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

public class XGrid extends JPanel implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner, ChangeListener, MouseListener, FrameworkReferent
{

	protected JPanel m_frozenColumnHeaderPart;

	protected JPanel m_slidableColumnHeaderPart;

	protected JPanel m_slidablePart;

	protected AbstractFixedColumn m_rightFixedColumn;

	private AbstractFormWidget m_form;

	protected Vector<Column> m_columns = new Vector<Column>();

	protected AbstractDatasource m_dataSource;

	private boolean m_fillOut = true;

	private SessionDragHandler m_dragHandler;

    protected Framework	m_framework;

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
				final JComponent comp = (JComponent) m_resizingColumn.m_columnWidgets.getElementAt(0);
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

	public class MouseRepaintListener implements MouseListener
	{
		private RepaintingClass repaintingClass;
		public MouseRepaintListener(RepaintingClass repaintingClass)
		{
			this.repaintingClass=repaintingClass;
		}
		public void	mouseClicked(java.awt.event.MouseEvent e){}
		public void	mousePressed(MouseEvent e){}
		public void	mouseReleased(MouseEvent e){}
		public void	mouseEntered(MouseEvent e)
		{
			repaintingClass.setIsMouseOver(true);
		}
		public void	mouseExited(MouseEvent e)
		{
			repaintingClass.setIsMouseOver(false);
		}
	}

	public interface RepaintingClass
	{
		void setIsMouseOver(boolean a_isMouseOver);

		boolean isMouseOver();

		boolean isRepaintEnabled();
	}
	
	public abstract class RowHeader extends JPanel implements FocusListener, KeyListener, MouseListener, DragGestureListener
	{

		protected int m_rowNumber;

		protected ImageButton m_rowCommandButton = null;

		private boolean m_selected = false;

		protected boolean m_enabled = true;

		private Color m_backColor = null;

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
					final JComponent widget = (JComponent) col.m_columnWidgets.getElementAt(m_rowNumber);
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

}
