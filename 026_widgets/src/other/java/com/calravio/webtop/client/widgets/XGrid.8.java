/*
 * Builds the column-header and easy-filter parts of a data grid panel, all drawing on the
 * enclosing grid's datasource, framework, form, column list and header factory. ColumnHeader holds
 * a ColumnLabel that shows the column title in a read-only text pane. The label may be underlined
 * as a smartlink that calls the datasource on click, and may sit under a mandatory-field icon
 * placed by DiagonalLayout. HeaderSeparator handles give double-click autosizing, and FilterButton
 * mirrors the datasource's filtered state and opens the form's popup menu. The CommonUI subclasses
 * add a select-all checkbox, an Alt+Down shortcut for filter operators, and filter widgets bound
 * to datasource row -2.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.laf.InvisibleSeparatorUI;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Clickable;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FilterSplitButton;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceFilterListener;
import com.calravio.webtop.client.IDataSourceListener;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ResourceFactory;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeListener;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * A panel that listens for datasource row events, mouse wheel, clipboard ownership, change and
 * mouse events. Its inner classes read m_dataSource, m_framework, m_form and m_columns directly,
 * so these must be set before any header, label or filter button is constructed, or those
 * constructors dereference null.
 */
public class XGrid extends JPanel implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner, ChangeListener, MouseListener, FrameworkReferent
	{
	/**
	 * Read by ColumnLabel: the mandatory-field indicator layout is used only when this is true and
	 * the framework has mandatory-field indication switched on.
	 */
	private boolean hasMandatoryFields = Boolean.FALSE;
	private AbstractFormWidget m_form;

	protected Vector<Column> m_columns = new Vector<Column>(); 
	protected AbstractDatasource m_dataSource;
	protected Framework m_framework;
	protected GridHeaderFactory headerFactory;
	
/**
 * A vertical resize handle tied to one column, fixed at 2 pixels wide and between 10 and 50 high,
 * with the east-resize cursor. Callers add the column as a mouse-motion listener for drag
 * resizing. This class itself only handles the double-click that autosizes the column.
 */
public class HeaderSeparator extends JSeparator
	{
	private Column m_column;

	public HeaderSeparator(Column column)
		{
		super(JSeparator.VERTICAL);
		m_column = column;
		setMaximumSize(new Dimension(2,50));
		setMinimumSize(new Dimension(2,10));
		setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
		
		//double click sizes the column to its content
		addMouseListener(new MouseAdapter()
			{
			
				public void mouseClicked(MouseEvent e) {
					// The test is at least two clicks, so every further click of a triple click
					// also triggers the content sizing.
					if (e.getClickCount()>=2) 
						{					
						m_column.adjustToOptimalSizeOnContentCompleteColumn();
						}
				}
			});	
		}
	}



/**
 * Behaves like HeaderSeparator, but installs an InvisibleSeparatorUI in place of the look-and-feel
 * UI. updateUI is overridden so every look-and-feel change installs it again, and getUI's cast
 * relies on that UI being present.
 */
public class InvisibleHeaderSeparator extends HeaderSeparator
	{
	public InvisibleHeaderSeparator(Column column) 
		{
		super(column);
		}
	
	public InvisibleSeparatorUI getUI()
		{
		return (InvisibleSeparatorUI)ui;
		}
	
	public void updateUI() 
		{
		setUI(new InvisibleSeparatorUI());
		}
	}



/**
 * Passes the pointer's enter and exit on to a ColumnHeader as its mouse-over flag; clicks, presses
 * and releases are ignored.
 */
public class MouseRepaintListener implements MouseListener
	{
	private ColumnHeader repaintingClass;
	
	public MouseRepaintListener(ColumnHeader repaintingClass)
		{
		this.repaintingClass = repaintingClass;
		}
	
	public void mouseClicked(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	
	public void mouseEntered(MouseEvent e)
		{
		repaintingClass.setIsMouseOver(true);
		}
	
	public void mouseExited(MouseEvent e)
		{
		repaintingClass.setIsMouseOver(false);
		}
	}




/**
 * Header panel for one column, or for no column when built with the no-argument constructor, as
 * for the upper-left corner. Clicks toggle the column's selection, and the hover flag is kept by
 * MouseRepaintListener instances registered on its labels.
 */
public abstract class ColumnHeader 
	extends JPanel 
	implements IDataSourceListener, DragGestureListener, DragSourceListener, DropTargetListener, MouseListener
	{

	private Column m_column;
	
	public void onResetCustomizations()
	{
	Runnable execute = new Runnable()
		{
		public void run() 
			{	
			
			int size = m_columns.size();
			for (int col = 0; col < size; col++)
				{
				m_columns.elementAt(col).isForeverHidden();
				}
				
			resetCustomizations();
			}
		};	
		
	// The reset is queued as a runnable on the comm library's response handle thread, so it runs
	// there later rather than in the calling thread.
	m_framework.getCommLib().getResponseHandleThread().addRunnable(execute);	
	}
	
	public void onCustomizeColumns()
	{
		customizeColumns();
	}
		
	
	public ColumnHeader()
		{
		super();
		}
	
	public ColumnHeader(Column column)
		{
		super();
		m_column = column;
		}
	
/***********************************************************************************************
 * Datasource event handling
 ***********************************************************************************************/
	public void datasourceFieldFormatChanged(AbstractDatasource.FieldFormat fInfo) 
		{
		}
/***********************************************************************************************
 * Mouseclicked on the column header toggles the column selection
 ***********************************************************************************************/
	public void mouseClicked(MouseEvent e) 
		{
		// Headers built without a column ignore clicks.
		if (m_column != null)
			{
			m_column.setSelected(!m_column.isSelected());
			}			
		}
	
	public void mouseEntered(MouseEvent e) 
		{
		}
	
	public void mouseExited(MouseEvent e) 
		{
		}

	public void mousePressed(MouseEvent e) {}
	
	public void mouseReleased(MouseEvent e) {}

	protected void createUpperLeftColumnHeader()
		{
		}
	
	public void setIsMouseOver(boolean flag)
		{
		isMouseOver = flag;
		}
	
	public boolean isMouseOver()
		{
		return isMouseOver;
		}

	private boolean isMouseOver = false;
	private ColumnLabel m_label;

	/**
	 * Column title shown in a transparent, non-editable, non-focusable JTextPane. The constructor
	 * picks one of three layouts: diagonal when mandatory indication applies, CommonUI layout in
	 * CommonUI mode, otherwise LabelLayout. The text pane is always added as the last child.
	 */
	public class ColumnLabel extends JPanel implements MouseListener
		{
		private String m_columnName;
		private JTextPane m_label = new JTextPane(); 
		private boolean m_hasSmartlink;
		private static final int H_MARGIN = 4;

		private static final int V_MARGIN = 5;

		public ColumnLabel(boolean hasSmartlink, String columnName, String title)
			{
			// This runs before m_hasSmartlink is assigned, so the field is still false. The
			// overridden addMouseListener therefore puts this hover listener on the text pane as
			// well as on the panel for every column.
			addMouseListener(new MouseRepaintListener(ColumnHeader.this));
			
			m_columnName = columnName;
			m_hasSmartlink = hasSmartlink;

			setAlignmentY(1.0f);			
			
			// Registered after m_hasSmartlink is set. For smartlink columns the grid hears the
			// panel only, and the pane's clicks go only to this label's smartlink handler.
			addMouseListener(XGrid.this);
			
			if (m_framework.isInBidiMode())
			{
				applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
				m_label.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}			
			
			setFocusable(false);
			setOpaque(false);

			// DummyCaret reports position 0, is never visible and paints nothing, so the pane
			// shows no caret or selection.
			m_label.setCaret(new DummyCaret());
			m_label.setEditable(false);
			m_label.setFocusable(false);
			m_label.setOpaque(false);
			m_label.setBorder(null);
			m_label.setText(title);
			
			if (hasSmartlink)
				{
				// Flags set on the pane's input attribute set are merged into characters 0 through
				// length; the +1 also covers the document's closing newline. The false argument
				// keeps existing attributes instead of replacing them.
				MutableAttributeSet newAtributeSet = m_label.getInputAttributes();
				StyleConstants.setAlignment(newAtributeSet, StyleConstants.ALIGN_LEFT);
				StyleConstants.setUnderline(newAtributeSet, true);
				StyledDocument doc = m_label.getStyledDocument();
				doc.setCharacterAttributes(0, doc.getLength() + 1, newAtributeSet, false);
				
				m_label.setCursor(new Cursor(Cursor.HAND_CURSOR));
				
				m_label.addMouseListener(this);
				// In GUI test mode the name joins the form test id, tab number and column name,
				// e.g. form "F1", tab 2, column "NAME" gives "F1_sl2_NAME".
				if (Webtop.inGuiTestMode())
					{
					setName(m_form.getTestId() + "_sl" + getTabNumber() + "_" + columnName);
					}
				}
			
			// Right alignment is set as a paragraph attribute, so it adds to any underline set
			// above on the characters.
			if (m_column.isRightAligned())
				{
				MutableAttributeSet newAtributeSet = m_label.getInputAttributes();
				StyleConstants.setAlignment(newAtributeSet, StyleConstants.ALIGN_RIGHT);
				StyledDocument doc = m_label.getStyledDocument();
				doc.setParagraphAttributes(0, doc.getLength() + 1, newAtributeSet, false);
				}
			
			// colObj is dereferenced only inside the mandatory branch, where getColumn must return
			// a non-null column.
			AbstractDatasource.DataColumn colObj = m_dataSource.getColumn(columnName);
			//Mandatory fields indicator
			//----
			if(m_framework.isMandatoryFieldIndicationOn() && hasMandatoryFields)
				{
				// With DiagonalLayout, an indicator added here comes before the text pane added at
				// the end, so the icon is placed first and the title below it.
				setLayout(new DiagonalLayout());
				// The icon is loaded even for non-mandatory columns because its width sets their
				// padding.
				Image mandatoryFieldImage = ResourceFactory.makeIcon("laf/icons/commonui/icn_required.png").getImage();
				
				// A non-mandatory label instead gets a top border of the icon width minus 2, e.g.
				// a 10-pixel icon gives an 8-pixel top inset with 4-pixel side margins.
				if (colObj.isMandatory())
					{
					//paint mandatory indicator in the column header above the column label
					JLabel mandaty = new JLabel(new ImageIcon(mandatoryFieldImage));
					mandaty.setBorder(new EmptyBorder(2, 1, 0, 1));
					
					setLayout(new DiagonalLayout());
					add(mandaty);
					}
				else
					{
					//pad the label so it lines up with labels that carry the indicator
					m_label.setBorder(new EmptyBorder(mandatoryFieldImage.getWidth(null) - 2, H_MARGIN, 0, H_MARGIN));
					}
				
				}
			else if (getFramework().getWebtop().inCommonUI())
				{
				// The layout's right-to-left flag is true when the column is right aligned or bidi
				// mode is on; the pane gets 5-pixel top and bottom and 4-pixel side margins.
				setLayout(new CommonUIColumnHeaderLayout(m_column.isRightAligned() || m_framework.isInBidiMode(),m_label));
				m_label.setBorder(new EmptyBorder(V_MARGIN,H_MARGIN,V_MARGIN,H_MARGIN));
				}
			else
				{
				setLayout(new LabelLayout());
				}			
			
			if(Webtop.inGuiTestMode())
				m_label.setName(m_form.getTestId() + "_cl_" + m_columnName);		//set column name test-id			
			
			add(m_label);			
			}

		/**
		 * Left button only. This listener sits on the text pane only for smartlink columns.
		 */
		public void mouseClicked(MouseEvent e)
			{
			if (e.getButton() == MouseEvent.BUTTON1)
				{
				m_dataSource.invokeSmartLink(m_columnName);
				}
			}

		public void mouseEntered(MouseEvent e)
			{
			repaint();
			}

		public void mouseExited(MouseEvent e)
			{
			repaint();
			}

		public void mousePressed(MouseEvent e) {}
		
		public void mouseReleased(MouseEvent e) {}
		
		public void setText(String text)
			{
			m_label.setText(text);
			}
		
		public String getText()
			{
			return m_label.getText();
			}

		/**
		 * Swing delivers mouse events to the deepest component that has listeners, so the text
		 * pane would otherwise swallow them. For smartlink columns listeners stay off the pane,
		 * leaving it to the smartlink handler.
		 */
		public void addMouseListener(MouseListener listener)
			{
			super.addMouseListener(listener);
			if (!m_hasSmartlink)
				{
				m_label.addMouseListener(listener);
				}
			}	
		
		private class DummyCaret implements Caret
			{
			public void addChangeListener(ChangeListener l) {}

			public void deinstall(JTextComponent c) {}

			public int getBlinkRate()
				{
				return 0;
				}

			public int getDot()
				{
				return 0;
				}

			public Point getMagicCaretPosition()
				{
				return null;
				}

			public int getMark()
				{
				return 0;
				}

			public void install(JTextComponent c) {}

			public boolean isSelectionVisible()
				{
				return false;
				}

			public boolean isVisible()
				{
				return false;
				}

			public void moveDot(int dot) {}

			public void paint(Graphics g) {}

			public void removeChangeListener(ChangeListener l) {}

			public void setBlinkRate(int rate) {}

			public void setDot(int dot) {}

			public void setMagicCaretPosition(Point p) {}

			public void setSelectionVisible(boolean v) {}

			public void setVisible(boolean v) {}			
			}
		
		/**
		 * Stacks children top-down from 3 pixels below the top, each at its maximum size. For
		 * example, in a 100-pixel-wide container, a text pane with maximum width 140 is clamped to
		 * bounds (0, 3, 100, container height).
		 */
		private class LabelLayout implements LayoutManager
			{
			private final int TOP_MARGIN = 3;

			public void addLayoutComponent(String name, Component comp)
				{
				}

			public void layoutContainer(Container c)
				{
				Component[] comp = c.getComponents();
				int w, h;
				int xPos = 0, yPos = TOP_MARGIN;
				
				for (int i = 0; i < comp.length; ++i)
					{
					w = comp[i].getMaximumSize().width;
					h = comp[i].getMaximumSize().height;
					
					if (comp[i] == m_label && w > c.getWidth())
						{
						w = c.getWidth();
						h = c.getHeight();
						}
					
					if (m_column.isRightAligned() || m_framework.isInBidiMode())
					{
					// Otherwise xPos stays 0, so every child starts at the left edge.
					xPos = c.getWidth() - w;
					}
				
					comp[i].setBounds(xPos, yPos, w, h);
					
					yPos += h;
					}
				}

			/**
			 * Height is 3 plus the children's heights summed; width is the widest child. The
			 * preferred size below follows the same rule with preferred sizes.
			 */
			public Dimension minimumLayoutSize(Container parent)
				{
				Component[] comp = parent.getComponents();
				int w = 0, h = TOP_MARGIN;
				
				for (int i = 0; i < comp.length; ++i)
					{
					h += comp[i].getMinimumSize().height;
					w = Math.max(w, comp[i].getMinimumSize().width);
					}
				
				return new Dimension(w, h);
				}

			public Dimension preferredLayoutSize(Container parent)
				{
				Component[] comp = parent.getComponents();
				int w = 0, h = TOP_MARGIN;
				
				for (int i = 0; i < comp.length; ++i)
					{
					h += comp[i].getPreferredSize().height;
					w = Math.max(w, comp[i].getPreferredSize().width);
					}
				
				return new Dimension(w, h);
				}

			public void removeLayoutComponent(Component comp)
				{
				}			
			}
	
/*
 * 	Lays out components diagonally: each visible component is placed below and to the right of the previous one
 */
		public class DiagonalLayout implements LayoutManager
			{
			//interLayout padding vertical space
			private int vgap;
			
			//bounding areas (grow as components are measured)
			private int
				minWidth = 0,
				minHeight = 0,
				preferredWidth = 0,
				preferredHeight = 0;
			
			/**
			 * Cleared by either size query. While it is true, layoutContainer runs setSizes first.
			 */
			private boolean sizeUnknown = Boolean.TRUE;
			
			/**
			 * Creates a diagonal layout manager without vertical gap.
			 */
			public DiagonalLayout()
				{
				this(0);
				}
			
			
			/**
			 * Creates a diagonal layout manager with the specified
			 * vertical gap.
			 */
			public DiagonalLayout(int v) 
				{
				vgap = v;
				}
			
			public void addLayoutComponent(String name, Component comp) 		{}
			public void removeLayoutComponent(Component comp) 
				{}
			
			/**
			 * Width is the first child's full preferred width plus half of each later visible
			 * child's; height sums preferred heights plus vgap between them. Minimum width is the
			 * largest minimum width, and minimum height equals preferred height. For example,
			 * 16x14 then 60x20 with vgap 0 gives preferred 46x34. The i>0 test is on the index, so
			 * a hidden first child makes the next visible one count at half width.
			 */
			private void setSizes(Container parent)
				{
				int
					nComps = parent.getComponentCount();
					Component previous = null;
				
				//All visible children of parameter will be included in the sizing
				preferredWidth=0;
				preferredHeight=0;
				minWidth = 0;
				minHeight = 0;
				
				//attachment order
				for(int i=0;i<nComps;i++)
					{
					Component c = (Component) parent.getComponent(i);
					if (c.isVisible())
						{
						Dimension d = c.getPreferredSize();
						
						//following additive properties are guaranteed existence
						//always after the first component
						if(i>0)
							{
							//width is chosen to include half of diagonal
							preferredWidth+=d.width/2;
							preferredHeight+=vgap;
							}
						else
							{
							//use actual placement for first location
							preferredWidth=d.width;
							}
				
						//add up the preferred height (grow bounding height)
						preferredHeight+=d.height;
				
						//take the largest minimum width
						minWidth = Math.max(((Component)c).getMinimumSize().width,minWidth);
						//min
						minHeight = preferredHeight;
						}
					}
				}
			
			// Required by LayoutManager
			public Dimension preferredLayoutSize(Container parent)
				{
				// Recomputed on every call, then the parent's insets are added.
				Dimension dim = new Dimension(0,0);
				
				setSizes(parent);
				
				Insets insets = parent.getInsets();
				dim.width = preferredWidth + insets.left + insets.right;
				dim.height = preferredHeight + insets.top + insets.bottom;
				sizeUnknown = Boolean.FALSE;
				
				return dim;
				}
			
			//minimum is calculated when the preferred is queried...
			public Dimension minimumLayoutSize(Container parent)
				{
				// Uses the values cached by the last setSizes call, so it returns only the insets
				// before any preferred query or layout.
				Dimension dim = new Dimension(0,0);
				
				Insets insets = parent.getInsets();
				dim.width = minWidth + insets.left + insets.right;
				dim.height = minHeight + insets.top + insets.bottom;
				sizeUnknown = Boolean.FALSE;
				
				return dim;
				}
			
			//Needed by LayoutManager interface to lay out components in their preferred size
			public void layoutContainer(Container parent)
				{
				// Each visible child after index 0 moves right by the previous width plus 1 and
				// down by the previous height minus 4, overlapping it by 4 pixels. For example, a
				// 16x14 icon at (0, top) puts a 60x20 title at (17, top + 10). x starts at 0, not
				// at the left inset.
				Insets insets = parent.getInsets();
				int
					nComps = parent.getComponentCount(),
					prevWidth = 0,
					prevHeight = 0,
					x = 0,
					y = insets.top,
					nGapsV = 0;
				
				Component c = null;
				Dimension d = null;
				
				if (sizeUnknown) 
					{
					setSizes(parent);
					}
				
				//attachment order
				for(int i=0;i<nComps;i++)
					{
					c = parent.getComponent(i);
					if (c.isVisible())
						{
						d = c.getPreferredSize();
						
						if(i>0)
							{
							//determine diagonal position
							if (nGapsV == 0)
								{
								x+=prevWidth+1;
								}
							
							//...and get the vertical lineup effect by accruing previous HEIGHTs
							y+=prevHeight-4;
							}
						
						// For right-aligned columns every child is placed flush with the parent's
						// right edge, replacing the diagonal x.
						if (m_column.isRightAligned())
							{
							x = parent.getWidth() - d.width;
							}
							
														
						c.setBounds(x, y,d.width,d.height);
						
						//track current dimensions for next round
						prevWidth = d.width;
						prevHeight = d.height;
						}
					}
				}
			}
		}

	/**
	 * Image button whose icons and tooltip follow the datasource's filtered state, and whose
	 * visibility follows whether easy filtering is allowed. Registering as a filter listener keeps
	 * both current; a click shows the form's popup menu.
	 */
	public class FilterButton extends ImageButton implements IDataSourceFilterListener, ActionListener
		{
		public FilterButton(Framework framework)
			{
			super(framework);
			// The current state is applied before registering, so the button is correct before the
			// first filter event.
			filteringChanged(m_dataSource.isDataFiltered());
			setVisible(m_dataSource.isEasyFilterAllowed());
			setFocusable(false);
			m_dataSource.addDataSourceFilterListener(this);
			addActionListener(this);
			if (Webtop.inGuiTestMode())
				{
				setName(m_form.getTestId() + "_fl" + XGrid.this.getTabNumber());
				}
			}

		public void filteringChanged(boolean isFiltered)
			{
			if (isFiltered)
				{
				setIcon(ResourceFactory.makeIcon("webtop/client/icons/filter.gif"));
				setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/filter_mo.gif"));
				setToolTipText(m_framework.getResource("WT_GRID.filtertooltip"));
				}
			else
				{
				setIcon(ResourceFactory.makeIcon("webtop/client/icons/filter_dis.gif"));
				setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/filter_dis_mo.gif"));
				setToolTipText(m_framework.getResource("WT_GRID.filterofftooltip"));
				}
			}

		/**
		 * Only visibility is applied; the enable argument is ignored.
		 */
		public void easyFilteringVisible(boolean enable, boolean visible)
			{
			setVisible(visible);
			}

		public void actionPerformed(ActionEvent e)
			{
			// A null menu from the form means nothing is shown.
			JPopupMenu menu = m_form.createPopupMenu(this);
			if (menu != null)
				{
				//show the menu at the button but keep its original invoker
				Component invoker = menu.getInvoker();
				// The menu appears 5 pixels right of and below the button's top-left corner; show
				// makes the button the invoker, which the next line undoes.
				menu.show(this, 5, 5);
				menu.setInvoker(invoker);
				}
			}

		public boolean isFilterHeaderShown()
			{
			return XGrid.this.isFilterHeaderShown();
			}
		}
}
/**
 * Adds a select-all checkbox to the upper-left column header.
 */
public class CommonUIColumnHeader 
extends ColumnHeader
implements CommonUIGridConstants
{


protected void createUpperLeftColumnHeader()
{
	super.createUpperLeftColumnHeader();

	JCheckBox selectAllChkBox = new JCheckBox();
	
	Command selectAllCommand = m_dataSource.getCommand("edit.selectall");
	
	if (null != selectAllCommand)
	{
		// The checkbox is attached to the datasource's select-all command when the datasource has
		// one.
		selectAllCommand.attachWidget(selectAllChkBox);
		
	}	
	// The command is looked up again at click time. If it exists, the checkbox's new state invokes
	// "edit.selectall" or "edit.deselectall". Otherwise the grid's selectAllVisible receives that
	// state.
	selectAllChkBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
				{
				AbstractButton source = (AbstractButton)e.getSource();
				
				ButtonModel sourceModel = source.getModel();

				Command selectCommand = m_dataSource.getCommand("edit.selectall");
				
				if (null != selectCommand)
				{				
					m_dataSource.invokeCommand(sourceModel.isSelected() ? "edit.selectall" : "edit.deselectall");					
				}
				else
				{
					selectAllVisible(sourceModel.isSelected());
				}
				}
		});
	
	if(m_framework.isInBidiMode())
	{
		selectAllChkBox.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);		
	}
	add(selectAllChkBox);
	
}public CommonUIColumnHeader() {
	super();
}public CommonUIColumnHeader(Column column) {
	super(column);
}}
/**
 * Easy-filter strip for one column. One constructor reuses the inherited layout and adds an
 * invisible resize separator. The three-argument constructor builds its own layout with the filter
 * button, filter widget and a visible separator, and binds Alt+Down to the button.
 */
public class CommonUIEasyFilterWidget extends	EasyFilterWidget
	{
	private static final String OPEN_OPERATORS = "openOperators";

	public CommonUIEasyFilterWidget(Component csc)
		{
		super(csc);
		}

	public CommonUIEasyFilterWidget(Component filterButton,Column column)
		{
		// The chained constructor runs first, so m_column is assigned only after the superclass
		// constructor has finished.
		this(filterButton);
		m_column=column;
		// The handle returned for this column's field is kept in m_datasourceField; 0 is passed
		// through unchanged.
		m_datasourceField=m_dataSource.addDataSourceListener(this,0,column.m_colName);
		if (hasColumnSizingSupport())
			{
			InvisibleHeaderSeparator m_separator = new InvisibleHeaderSeparator(column);
			m_separator.addMouseMotionListener(m_column);			
			add(m_separator);						
			}
		}
	
 	public CommonUIEasyFilterWidget(
			 final JComponent filterButton,
			 Component filterWidget,
			 Column column)
		 {
		 m_column = column;			//set column owner
		 // Returns CommonUIEasyFilterLayout unless a subclass overrides getLayoutManager.
		 setLayout(getLayoutManager());
		 
		 filterButton.setFocusable(false);
		 add(filterButton);
		 add(filterWidget);

		//setup resize leash
		 if (hasColumnSizingSupport())
			{
			 HeaderSeparator sep = new HeaderSeparator(column);
			 //make grid respond to separation handle moved
			 sep.addMouseMotionListener(m_column);
			 if(filterWidget instanceof JLabel)
				 {
				 add(Box.createHorizontalGlue());
				 }
			 add(sep);						
			}
		 
		 //Alt+Down opens the filter operators
		 if(filterButton instanceof Clickable)
		 {
			 // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fires while any descendant, such as the filter
			 // widget, has focus. This matters because the button itself was made non-focusable
			 // above.
			 getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,KeyEvent.ALT_DOWN_MASK),OPEN_OPERATORS);
			 getActionMap().put(OPEN_OPERATORS,new AbstractAction()
				{
				private static final long serialVersionUID = 1L;

				public final void actionPerformed(ActionEvent e)
					{
					((Clickable)filterButton).doClick();
					}
				});
		 }

		// Listeners are registered only after the children are in place.
		m_dataSource.addDataSourceFilterListener(this);

		//activate datasource listeners
		m_datasourceField=m_dataSource.addDataSourceListener(this,0,column.m_colName);
		}	

 	 protected LayoutManager getLayoutManager()
	{
	 	return new CommonUIEasyFilterLayout();	 
	}


 }
public class CommonUIColumn extends Column	implements CommonUIGridConstants
	{
	/**
	 * Creates a CommonUI grid column.
	 * 
	 * @param linkName           The name of the column.
	 * @param title              The title of the column.
	 * @param vGroup             The virtual group the column belongs to.
	 * @param type               The type of the column.
	 * @param size               The size of the column.
	 * @param sizeable           If the column is sizeable or not.
	 * @param hideable           If the column is hidable or not
	 * @param filterable         If the column is filterable or not
	 */
	public CommonUIColumn(String linkName, String title, XVirtualGroup vGroup, int type, int size, boolean sizeable, boolean hideable, boolean filterable)
		{
		super(linkName,title,vGroup,type,size,sizeable,hideable,filterable);
		}

	
	public String getHighlightColourCode()
	{
		return "gridHighlight";
	}
	
	
	/**
	 * Binds the widget to datasource row -2 for this column and marks it as in-grid. It sets that
	 * field's state to 1 and passes the field's current value back through setValue. Type 4
	 * columns get a filter widget without a button and their field flagged as checkbox. Other
	 * types get a FilterSplitButton that the factory combines with the widget and that is
	 * associated with it.
	 */
	protected EasyFilterWidget createFilterWidgetPart(JComponent widget, EasyFilterWidget filter) 
	{
		((XWidget) widget).setDataSource(m_dataSource, -2);
		((XWidget) widget).setInGrid(true);
		
		AbstractDatasource.Field fld = m_dataSource.getField(-2, m_colName);
		fld.setState(1);
		fld.setValue(fld.getValue());
		
		EasyFilterWidget ewidget;
		//checkbox columns get no filter button
		if (m_type == 4)
		{
			ewidget = headerFactory.createFilterWidget(widget, this);
			fld.setIsCheckbox(true);
		}
		else
		{
			FilterSplitButton button = new FilterSplitButton(XGrid.this.getFramework(), m_type, m_form, m_dataSource, m_colName);
			ewidget = headerFactory.createFilterWidget(button, widget, this);
			button.setAssociatedField((XWidget) widget);
			if (Webtop.inGuiTestMode())
			{
				button.setName(m_form.getTestId() + "_fb_" + m_colName);
			}
		}
		
		if (Webtop.inGuiTestMode())
		{
			// In GUI test mode, form "F1" and column "NAME" give the widget the name "F1_ef_NAME".
			widget.setName(m_form.getTestId() + "_ef_" + m_colName);	//set easyFilter test-id
		}
		return ewidget;
	}
}
}
