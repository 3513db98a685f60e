package com.calravio.webtop.client.widgets;

import com.calravio.laf.InvisibleSeparatorUI;
import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceFilterListener;
import com.calravio.webtop.client.IDataSourceListener;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridCustomizationProvider;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.util.StringUtil;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeListener;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class XGrid extends JPanel implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner, ChangeListener, MouseListener, FrameworkReferent
{

	

	/**
	 * For CommonUI rendering purposes all ColumnHeader classes should implement this interface. 
	 */	
	public interface RepaintingClass {

		/**
		 * Need to save whether mouse is over a column header.
		 * @param isMouseOver Column header is mouse over. 
		 */
		public void setIsMouseOver(boolean isMouseOver);

		/** 
		 * Used during painting to paint column borders accordingly. 
		 * @return true if mouse is over this component, false otherwise.
		 */
		public boolean isMouseOver();

		/**
		 * 
		 * @return true if grid is still displayed = grid painting is still enabled.
		 */
		public boolean isRepaintEnabled();

	}
	
	public class MouseRepaintListener implements MouseListener {
		private RepaintingClass repaintingClass;

		public MouseRepaintListener(RepaintingClass repaintingClass) {
			this.repaintingClass = repaintingClass;
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {			
		}

		public void mouseEntered(MouseEvent e) {
			repaintingClass.setIsMouseOver(true);
		}

		public void mouseExited(MouseEvent e) {
			repaintingClass.setIsMouseOver(false);
		}

	};
	
	/**
	 *  Header panel of a grid column.
	 */
	public abstract class ColumnHeader extends JPanel implements IDataSourceListener, DragGestureListener,
			DragSourceListener, DropTargetListener, MouseListener, RepaintingClass
	{
		private Column m_column;
		private ColumnLabel m_label;
		private String m_runtimeLabel = null;
		private AbstractDatasource.Field m_datasourceField = null;
		private String m_labelText;
		private String m_label2Text;
		private String m_label3Text;
		private boolean isMouseOver = false;		

		public class ColumnLabel extends JPanel implements MouseListener {

			private String m_columnName;
			private JTextPane m_label = JTextComponentCreator.createTextPane();
			private boolean m_hasSmartlink;
			private static final int H_MARGIN = 4;
			private static final int V_MARGIN = 5;

			public ColumnLabel(boolean hasSmartlink, String columnName, String value) {
				
				addMouseListener(new MouseRepaintListener(ColumnHeader.this));

				m_columnName = columnName;
				m_hasSmartlink = hasSmartlink;
				this.setAlignmentY(Component.BOTTOM_ALIGNMENT);
				addMouseListener(XGrid.this); //selection support
				
	    		if(m_framework.isInBidiMode()){
					this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
					m_label.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
				}

				setFocusable(false);
				setOpaque(false);
				// A caret that ignores every call, so the read-only text pane never shows a cursor
				// or selection.
				m_label.setCaret(new DummyCaret());
				m_label.setEditable(false);
				m_label.setFocusable(false);
				m_label.setOpaque(false);

				m_label.setBorder(null); 
				m_label.setText(value);

				if (hasSmartlink)
				{
					MutableAttributeSet attrs = m_label.getInputAttributes();
					StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_LEFT);
					StyleConstants.setUnderline(attrs, true);

					StyledDocument doc = m_label.getStyledDocument();
					// Length + 1 stretches the range past the last character so the trailing
					// newline also gets the underline.
					doc.setCharacterAttributes(0, doc.getLength() + 1, attrs, false);

					m_label.setCursor(new Cursor(Cursor.HAND_CURSOR));
					m_label.addMouseListener(this);

					// Component name for GUI tests
					if(Webtop.inGuiTestMode())
					{
						 this.setName(m_form.getTestId() + "_sl" + getTabNumber() + "_"+ columnName);						
					}
				}
				// Evaluated before the smartlink and layout choices; m_column must already be set
				// when the label is built, or this line throws.
				if (m_column.isRightAligned() && m_column.m_numContinuations == 0)// A non-continued, right aligned column gets a right aligned header
				{
					MutableAttributeSet parattrs = m_label.getInputAttributes();
					StyleConstants.setAlignment(parattrs, StyleConstants.ALIGN_RIGHT);

					StyledDocument doc = m_label.getStyledDocument();
					// The paragraph range runs one past the text length so the last paragraph is
					// right aligned too.
					doc.setParagraphAttributes(0, doc.getLength() + 1, parattrs, false);

				}
				AbstractDatasource.DataColumn col = m_dataSource.getColumn(columnName);
				// The mandatory icon shows only when the framework switch is on and the datasource
				// has a mandatory field; col is used only here, so getColumn must return non-null
				// for this column name.
				if(m_framework.isMandatoryFieldIndicationOn() && hasMandatoryFields){
					if(col.isMandatory()){
						Image img = ResourceFactory.makeIcon("laf/icons/commonui/icn_required.png").getImage();
						// DiagonalLayout expects the icon added before the label; it checks index
						// 0 for an IconLabel to shift the label right.
						setLayout(new DiagonalLayout());
						IconLabel iconLabel = new IconLabel(new ImageIcon(img));
						Border emptyBorder = new EmptyBorder(2, 1, 0, 1);
						iconLabel.setBorder(emptyBorder);
						add(iconLabel);
					}
					else{
						setLayout(new LabelLayout());
						m_label.setBorder(new EmptyBorder(6, H_MARGIN, 0, H_MARGIN));
					}
				}
				else
				{
					if(getFramework().getWebtop().inCommonUI()){					
						boolean rightAlign = (m_column.isRightAligned() && m_column.m_numContinuations == 0)
								|| m_framework.isInBidiMode();
						setLayout(new CommonUIColumnHeaderLayout(rightAlign, m_label));
						m_label.setBorder(new EmptyBorder(V_MARGIN, H_MARGIN, V_MARGIN, H_MARGIN)); 
					}
					else{
						setLayout(new LabelLayout());
					}
				}

				// Component name for GUI tests
				if(Webtop.inGuiTestMode())
				{
					 m_label.setName(m_form.getTestId() + "_cl_"+ m_columnName);
				}		
				add(m_label);
			}


			public void mouseClicked(MouseEvent e)
			{
				if (e.getButton() == MouseEvent.BUTTON1)
					m_dataSource.invokeSmartLink(m_columnName);
			}

			public void mouseEntered(MouseEvent e)
			{
				repaint();
			}

			public void mouseExited(MouseEvent e)
			{
				repaint();
			}

			public void mousePressed(MouseEvent e)
			{
			}

			public void mouseReleased(MouseEvent e)
			{
			}

			public void setText(String value)
			{
				m_label.setText(value);
			}

			public String getText()
			{
				return m_label.getText();
			}

			/**
			 * For a smartlink header the text pane keeps only its own click listener, so grid
			 * selection and hover listeners attach to the panel alone and a click on the text
			 * opens the link rather than selecting.
			 */
			public void addMouseListener(MouseListener l)
			{
				super.addMouseListener(l);
				if (!m_hasSmartlink)
					m_label.addMouseListener(l);
			}
			private class IconLabel extends JLabel{
				public IconLabel(ImageIcon icon)
				{
					super(icon);
				}			
			}
			
			/** Non LAF layout stacking the header components below a top margin. */
			private class LabelLayout implements LayoutManager {
				private final int TOP_MARGIN = 3;

				public void addLayoutComponent(String name, Component component) {
				}

				public void layoutContainer(Container parent) {
					Component[] comps = parent.getComponents();
					int x = 0;
					int y = TOP_MARGIN;
					for (int i = 0; i < comps.length; i++) {
						int width = comps[i].getMaximumSize().width;
						int height = comps[i].getMaximumSize().height;
						// Only the text pane is clipped to the header; when wider than the header
						// it takes the whole header size.
						if (comps[i] == m_label && width > parent.getWidth()) {
							width = parent.getWidth();
							height = parent.getHeight();
						}
						if ((m_column.isRightAligned() && m_column.m_numContinuations == 0)
								|| m_framework.isInBidiMode())// A non-continued, right aligned
								// column gets a right aligned header
						{
							// x is reset for each component, so each one is right aligned on its
							// own, not placed in a row.
							x = parent.getWidth() - width;

						}

						comps[i].setBounds(x, y, width, height);
						y += height;
					}
				}

				public Dimension minimumLayoutSize(Container parent) {
					Component[] comps = parent.getComponents();
					int height = TOP_MARGIN;
					int width = 0;
					for (int i = 0; i < comps.length; i++) {
						height += comps[i].getMinimumSize().height;
						width = Math.max(width, comps[i].getMinimumSize().width);
					}
					return new Dimension(width, height);
				}

				public Dimension preferredLayoutSize(Container parent) {
					Component[] comps = parent.getComponents();
					int height = TOP_MARGIN;
					int width = 0;
					for (int i = 0; i < comps.length; i++) {
						height += comps[i].getPreferredSize().height;
						width = Math.max(width, comps[i].getPreferredSize().width);
					}
					return new Dimension(width, height);
				}

				public void removeLayoutComponent(Component component) {
				}
			}

			private class DummyCaret implements Caret {

				public void addChangeListener(ChangeListener arg0) { }

				public void deinstall(JTextComponent arg0) { }

				public int getBlinkRate() {
					return 0;
				}

				public int getDot() {
					return 0;
				}

				public Point getMagicCaretPosition() {
					return null;
				}

				public int getMark() {
					return 0;
				}

				public void install(JTextComponent arg0) { }

				public boolean isSelectionVisible() {
					return false;
				}

				public boolean isVisible() {
					return false;
				}

				public void removeChangeListener(ChangeListener arg0) { }

				public void setBlinkRate(int arg0) { }

				public void setMagicCaretPosition(Point arg0) { }

				public void setSelectionVisible(boolean arg0) { }

				public void setVisible(boolean arg0) { }

				public void paint(Graphics arg0) { }

				public void moveDot(int arg0) { }

				public void setDot(int arg0) { }}
			/** Non LAF layout placing the mandatory indicator next to the label. */
			private class DiagonalLayout implements LayoutManager{
				private static final int TOP_MARGIN = 2;
				private static final int MANDATORY_INDICATOR_GAP = 9;

				public void addLayoutComponent(String name, Component comp) {
				}

				public void removeLayoutComponent(Component comp) {
				}

				public Dimension preferredLayoutSize(Container parent) {
					Component[] comps = parent.getComponents();
					int height = TOP_MARGIN;
					int width = 0;
					for (int i = 0; i < comps.length; i++) {
						height += comps[i].getPreferredSize().height;                               
						width = Math.max(width, comps[i].getPreferredSize().width);
					}                               
					return new Dimension(width, height);
				}

				public Dimension minimumLayoutSize(Container parent) {
					Component[] comps = parent.getComponents();
					int height = TOP_MARGIN;
					int width = 0;
					for (int i = 0; i < comps.length; i++) {
						height += comps[i].getMinimumSize().height;                             
						width = Math.max(width, comps[i].getMinimumSize().width);

					}
					return new Dimension(width, height);
				}

				public void layoutContainer(Container parent) {
					Component[] comps = parent.getComponents();

					int x = 1;
					int y = TOP_MARGIN;
					boolean isMandatory = false;
					for (int i = 0; i < comps.length; i++) {


						int width = comps[i].getMaximumSize().width;                            
						int height = comps[i].getMaximumSize().height;
						if(i==0 && comps[i] instanceof IconLabel)
							isMandatory = true;
						if (comps[i] == m_label) {
							if (width > parent.getWidth()) {
								width = parent.getWidth();
								height = parent.getHeight();
							}
							// With the icon in front, the label moves 9 px right, up 2 px, and
							// loses 9 px of width. Example: maximum width 80 in a 60 px header
							// gives x = 10 and width 51.
							if (isMandatory) {
								x += MANDATORY_INDICATOR_GAP;
								y = y - 2;
								width = width - MANDATORY_INDICATOR_GAP;
							}



						}
						if ((m_column.isRightAligned() && m_column.m_numContinuations == 0)
								||
								//Bidi support: X indent as for a right aligned column
								m_framework.isInBidiMode()) {
							// In right aligned or bidi mode the label keeps a 9 px gap at the
							// right edge and the icon sits flush right; this overwrites the
							// shifted x above.
							if (comps[i] == m_label) {
								x = parent.getWidth() - width - MANDATORY_INDICATOR_GAP;

							}
							else {
								x = parent.getWidth() - width;

							}
						}
						comps[i].setBounds(x, y, width, height);  
						y += height;                            
					}
				}
			}

		}
		private HeaderSeparator m_leftSeparator;
		private HeaderSeparator m_rightSeparator;

		/**
		 * Joins the non-empty label lines with newlines, skipping empty second or third lines. The
		 * column width only grows: a wider label raises m_size, a narrower one leaves it as is.
		 */
		private void setColumnHeaderLabel()
		{
			m_runtimeLabel = m_labelText;
			if (StringUtil.notEmpty(m_label2Text))
			{
				if(m_runtimeLabel!=null)
				{
					m_runtimeLabel += "\n" + m_label2Text;
				}
				else
				{
					m_runtimeLabel = m_label2Text;
				}
			}
			if (StringUtil.notEmpty(m_label3Text))
			{
				if(m_runtimeLabel!=null)
				{
					m_runtimeLabel += "\n" + m_label3Text;
				}
				else
				{
					m_runtimeLabel = m_label3Text;
				}
			}

			int new_size=calculateRuntimeLabelWidth(m_runtimeLabel);
			// -1 from a null label never exceeds a size, so the column keeps its width.
			if ( new_size > m_column.m_size)
				m_column.m_size=new_size;
			if(m_label!=null)
				m_label.setText(m_runtimeLabel);

		}
		
		
		/**
		 * Returns the length of the longest of up to three lines, or -1 for null. Example:
		 * "Qty\nOrdered\nNow" gives 3, 8 and 3, so 8. The middle line's count includes its
		 * newline, and a label that starts with a newline is measured as one line.
		 */
		private int calculateRuntimeLabelWidth(String a_label){
			int runtimeWidth=-1;  // here -1 is the dummy length of label;
			int pos;
			if(a_label!=null)
			{
				pos=a_label.indexOf("\n");
				if(pos>0)
				{
					runtimeWidth=pos;
					int pos2=a_label.indexOf("\n",pos+1);
					if(pos2>0)
					{
						if((pos2-pos)>runtimeWidth)
							runtimeWidth=pos2 - pos ;
						if((a_label.length()-pos2 -1)>runtimeWidth)
							runtimeWidth=a_label.length()-pos2 -1;
					}
					else
					{
						if(a_label.length()-pos -1>runtimeWidth)
							runtimeWidth=a_label.length()-pos -1;
					}
				}
				else
					runtimeWidth=a_label.length();
			}
			return runtimeWidth;
		}
		
		public void datasourceValueChanged(String a_newValue)
		{
			//not used
		}

		public void setAppearance(short a_appearance) {}
		public void setEnabled(boolean enabled) {}
		public void setBrowseEnabled(boolean enabled) {}
		public void setReadOnly(boolean readonly) {}
		public void setDummyState(boolean dummy) {}

		/**
		 * A column marked forever hidden cannot be shown again; the column's own visibility flag
		 * is set before the panel's.
		 */
		public void setVisible(boolean a_visible)
		{
			if (m_column.m_foreverHidden && a_visible)
				a_visible = false;
			m_column.setCufiVisible(a_visible);
			super.setVisible(a_visible);
		}

		public void addListeners()
		{
			if (m_datasourceField != null)
				m_datasourceField.addListener(this);
		}

		public void removeListeners()
		{
			if (m_datasourceField != null)
				m_datasourceField.removeListener(this);
		}

		public void onHide()
		{
			if (m_column != null)
			{
				// At least one visible column must remain; hiding the last one only shows a
				// warning.
				if (getVisibleColumnsCount() == 1)
				{
					ModalDialog.showMessage(
							m_framework,
							m_framework.getResource("WT_GRID.LDMinColsError.desc"),
							m_framework.getResource("WT_GRID.LDMinColsError.title"),
							"warning.png", null);
					return;
				}
				StringBuffer reason = new StringBuffer();
				// The customization provider can veto hiding and write the reason shown in the
				// warning.
				if (m_customizationProvider != null && !m_customizationProvider.mayColumnBeHiddenOrMoved(m_column, reason))
				{
					String title = m_framework.getResource("WT_GRID.LDMinColsError.title");
					ModalDialog.showMessage(m_framework, reason.toString(), title, "warning.png", null);
					return;
				}
				m_column.setCufiVisible(false);
				// The column is marked dirty before the grid is rebuilt and the customizations
				// saved, in that order.
				m_column.setDirtyState(2, true);
				m_customizationDirty = true;
				rebuildGrid();
				saveCustomizations(false);
			}
		}

		public void toggleFreeze()
		{
			if (isFrozen())
				defrostColumn(m_column);
			else
				freezeColumn(m_column);
		}

		public void onResetCustomizations()
		{
			// The reset runs on the response handler thread, not the calling thread.
			Runnable r = new Runnable() {
				public void run()
				{
					// Each column is queried for isForeverHidden before the reset; the return
					// values are not used.
					int size = m_columns.size();
					for (int i = 0; i < size; i++)
					{
						Column column = m_columns.elementAt(i);
						column.isForeverHidden();
					}
					resetCustomizations();
				}
			};
			m_framework.getCommLib().getResponseHandleThread().addRunnable(r);
		}

		public void onCustomizeColumns()
		{
			customizeColumns();
		}

		/**
		 * Button in the column header that shows the filter popup menu.
		 */
		public class FilterButton extends ImageButton implements IDataSourceFilterListener, ActionListener
		{
			public FilterButton(Framework a_framework)
			{
				super(a_framework);
				// Icon and visibility are set from the datasource's current state before this
				// button starts listening for changes.
				filteringChanged(m_dataSource.isDataFiltered());
				setVisible(m_dataSource.isEasyFilterAllowed());
				setFocusable(false);
				m_dataSource.addDataSourceFilterListener(this);
				addActionListener(this);

				// Component name for GUI tests
				if(Webtop.inGuiTestMode())
				{
					 this.setName(m_form.getTestId() + "_fl" + getTabNumber());
				}
			}

			public void filteringChanged(boolean filtered)
			{
				if (filtered)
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
			 * Only the filterAllowed flag counts; show is not used.
			 */
			public void easyFilteringVisible(boolean show, boolean filterAllowed)
			{
				setVisible(filterAllowed);
			}

			public void actionPerformed(ActionEvent e)
			{
				JPopupMenu popup = m_form.createPopupMenu(this);
				if (popup != null)
				{
					// showing the popup changes its invoker, so the original one is restored
					Component comp = popup.getInvoker();
					// The popup opens 5 px into the button.
					popup.show(this, 5, 5);
					popup.setInvoker(comp);
				}
			}

			public boolean isFilterHeaderShown()
			{
				return XGrid.this.isFilterHeaderShown();
			}
		}

		public void datasourceFieldFormatChanged(AbstractDatasource.FieldFormat a_fieldFormat) {}

		/**
		 * Each click toggles the column's selection.
		 */
		public void mouseClicked(MouseEvent e)
		{
			if (m_column != null)
				m_column.setSelected(!m_column.isSelected());
		}

		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}


		/**
		 * Extended to return true if the column is not null.
		 */
		public boolean isRepaintEnabled() {
			return hasColumn();
		}

		/**
		 * This method saves state that indicates whether the mouse cursor is over the given component.
		 */
		public void setIsMouseOver(boolean isMouseOver) {
			this.isMouseOver = isMouseOver;
			// both the left and the right separator follow the header state
			if( UIManager.getLookAndFeel() instanceof Ux3LookAndFeel ){
				if (this.m_leftSeparator != null )
					m_leftSeparator.setMouseOverColumnHeader(isMouseOver);

				if (this.m_rightSeparator != null )
					m_rightSeparator.setMouseOverColumnHeader(isMouseOver);
			}
				
		}

		/**
		 * Used during painting to paint column borders accordingly. 
		 */
		public boolean isMouseOver() {
			return isMouseOver;
		}
			
	}

	public class ComponentColumnHeader extends JPanel
	{
		public ComponentColumnHeader(JPanel panel)
		{
		}
	}

	/**
	 * This class was introduced in order to handle header separator state in relation to header state.
	 * If header state is active (mouse is over) then color of separators is different than
	 * when header state is not active (mouse is not over header).
	 */
	@SuppressWarnings("serial")
	public class HeaderSeparator extends JSeparator
	{
		// Fields.
		private Column m_column;

		private boolean m_mouseOverColumnHeader = false;
		
		public HeaderSeparator(Column column)
		{
			super(JSeparator.VERTICAL);

			m_column = column;
			
			// Separators are 2 px wide and 10 to 50 px high.
			setMaximumSize(new Dimension(2, 50));
			setMinimumSize(new Dimension(2, 10));
	
			Cursor cursor = new Cursor(Cursor.E_RESIZE_CURSOR);
			setCursor(cursor);			
			
			addMouseListener(new MouseAdapter() {

				/**
				 * Double click adjusts the width of the column to its optimal size.
				 * 
				 * @param e - mouse event.
				 */
				public void mouseClicked(MouseEvent e)
				{
					// Double and later clicks size the column to its content; single clicks do
					// nothing.
					if (e.getClickCount() >= 2)
					{
						m_column.adjustToOptimalSizeOnContentCompleteColumn();
					}
				}
			});				
		}
			
		public void setMouseOverColumnHeader(boolean a_mouseOver)
		{
			// Repaints only when the state actually changes.
			if (a_mouseOver != m_mouseOverColumnHeader) 
			{
				m_mouseOverColumnHeader = a_mouseOver;
				repaint();
			}
		}
		
		public boolean isMouseOverColumnHeader()
		{
			return m_mouseOverColumnHeader;
		}
	};

	/**
	 * Purpose of this separator is to allow to resize the column
	 * without painting the separator itself. 
	 *
	 */
	@SuppressWarnings("serial")
	public class InvisibleHeaderSeparator extends HeaderSeparator{
		public InvisibleHeaderSeparator(Column column) {
			super(column);
		}
		
		@Override
		public InvisibleSeparatorUI getUI() {
			return (InvisibleSeparatorUI) ui;
		}
		/**
		 * Every look and feel change installs InvisibleSeparatorUI again, so getUI can cast the
		 * current UI to it.
		 */
		public void updateUI() {
	        setUI(new InvisibleSeparatorUI());
	    }
	}
	
	protected Framework m_framework;
	protected AbstractDatasource m_dataSource;
	protected Vector<Column> m_columns = new Vector<Column>();

	private AbstractFormWidget m_form;

	/*
	 * Whether the datasource has any mandatory fields
	 */
	private boolean hasMandatoryFields = Boolean.FALSE;
	private IGridCustomizationProvider m_customizationProvider;
	private boolean m_customizationDirty = false;
}
