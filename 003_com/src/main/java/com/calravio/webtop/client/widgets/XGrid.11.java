package com.calravio.webtop.client.widgets;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridListener;
import com.calravio.webtop.client.SplitDropDownMenu;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.utils.ResourceFactory;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

public class XGrid extends JPanel implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner,
		ChangeListener, MouseListener, FrameworkReferent {

	private static Dimension s_buttonSize = new Dimension(16, 16);
	private static Dimension s_upperLeftColumnHeaderSize = new Dimension(41, 20);
	private Border ROWHEADERFOCUSBORDER = null;
	private DataScrollBar m_dataScrollBar;
	protected int m_tallestWidgetInRow = Framework.TEXTFIELD_HEIGHT + 1;
	private IGridListener m_gridListener;
	private boolean m_useRowCommand = false;
	private ImageIcon m_rowIcon = null;
	private String m_commandId;
	private ImageIcon m_rowRollOverIcon = null;
	private String m_rowTooltip = "";
	private boolean m_rowUseIcon = false;
	private ArrayableVector<RowHeader> m_rowHeaders = new ArrayableVector<>();
	private AbstractFormWidget m_form;
	protected AbstractDatasource m_dataSource;
	private boolean m_ncrsMode = false;
	private boolean m_selectable;
	protected Framework m_framework;
	private SplitDropDownMenu m_selectButton;
	private boolean m_rowHeadersAreFocusable = true;

	public class StandardUIRowHeader extends RowHeader implements StandardUIGridConstants {

		public StandardUIRowHeader(int a_row) {
			super(a_row);
		}

		public JComponent getLeftMostComponent() {
			JComponent component = new JLabel();
			return component;
		}

		@Override
		public void init(int a_row) {
			super.init(a_row);
			if (isSelectableAndEnabled()) {
				// set a new cursor
				try {
					setCursor(getRowSelectionCursor());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		protected int getBaseColumnWidth() {
			return 16;
		}

		protected int getHorizonalPadding() {
			return 0;
		}

		public String getHighlightColourCode() {
			return "textHighlight";
		}

		protected int getColumnIncrement() {
			return 11;
		}

		ImageIcon getWarningIcon() {
			return ResourceFactory.makeIcon("webtop/client/icons/flag_yellow.png");
		}
	}

	public class CommonUIRowHeader extends RowHeader implements CommonUIGridConstants {

		private JCheckBox checkbox;


		public CommonUIRowHeader(int a_row) {
			super(a_row);
		}

		public JComponent getLeftMostComponent() {
			checkbox = new JCheckBox();
			checkbox.setEnabled(isSelectableAndEnabled());
			checkbox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Do not process if the row's selection did not change due to the checkbox
					// click.
					AbstractButton abstractButton = (AbstractButton) e.getSource();
					ButtonModel buttonModel = abstractButton.getModel();
					// Only acts when the checkbox state and the row's selection disagree, so a
					// programmatic setSelected that syncs the checkbox does not feed back into
					// another selection change.
					if (isSelected() != buttonModel.isSelected()) {

						int modifier = e.getModifiers();
						/*
						 * Treat clicking the checkbox as a ctrl-click, unless ctrl is already set
						 */
						if ((modifier & KeyEvent.CTRL_MASK) != KeyEvent.CTRL_MASK) {

							// The checkbox click is handled as a ctrl-click so it toggles this row
							// without clearing the other selections; adding the mask only when
							// ctrl is absent avoids setting the bit twice.
							modifier += KeyEvent.CTRL_MASK;
						}

						if (isFocusable()) {
							requestFocusInWindow();
						}
						onChangeRowSelection(buttonModel.isSelected(), m_rowNumber, modifier);
					}
				}
			});
			if (Webtop.inGuiTestMode()) {
				checkbox.setName(m_form.getTestId() + "_cb" + getTabNumber() + "_" + m_rowNumber);
			}
			if (m_framework.isInBidiMode()) {
				checkbox.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}
			return checkbox;
		}

		public void setSelected(boolean a_select) {
			super.setSelected(a_select);

			// Compares first so the checkbox is touched only on a real change; the header stays
			// the source of truth and the checkbox mirrors it.
			if (a_select != checkbox.isSelected()) {
				checkbox.setSelected(a_select);
			}
		}


		protected int getBaseColumnWidth() {
			return 4;
		}

		/**
		 * @return the width of the hidden checkbox plus the horizontal padding, else 0
		 */
		protected int getAdditionalWidth() {
			// A hidden checkbox still reserves its width plus padding, so toggling a row's enabled
			// state does not shift the header width.
			if (checkbox != null && !checkbox.isVisible()) {
				return checkbox.getPreferredSize().width + getHorizonalPadding();
			}
			return 0;
		}

		public void setEnabled(boolean a_enabled) {
			super.setEnabled(a_enabled);

			if (checkbox != null) {
				if (a_enabled) {
					checkbox.setVisible(true);
				} else {
					checkbox.setVisible(false);
				}
			}
		}

		protected int getHorizonalPadding() {
			return 4;
		}

		public String getHighlightColourCode() {
			return "gridHighlight";
		}

		public void mousePressed(MouseEvent ev) {

			super.mousePressed(ev);
		}


		protected int getColumnIncrement() {
			return 17;
		}

		ImageIcon getWarningIcon() {
			return ResourceFactory.makeIcon("webtop/client/icons/commonui/grid_alert.png");
		}
	}

	/**
	 * This row panel is always the first column in the row. What it holds however
	 * is user specific. It could be used for a number of things such as holding
	 * the edit row arrow indicator, or the select row check box.
	 */
	public abstract class RowHeader extends JPanel implements FocusListener, KeyListener, MouseListener,
			DragGestureListener {


		/**
		 * The row of data from which the components of the row are managed.
		 */
		protected int m_rowNumber;

		protected ImageButton m_rowCommandButton = null;
		private ImageButton m_rowAttachmentCommandButton = null;
		private ImageButton m_rowWarningIconButton = null;

		private boolean m_selected = false;

		protected boolean m_enabled = true;

		private Color m_backColor = null;

		/**
		 * rollover color for mouse over events
		 */
		private Color mouseOverColour;


		public RowHeader(int a_row) {
			// The padding comes from a subclass method called during construction, before the
			// subclass's own fields are set; these overrides return constants for that reason.
			setLayout(new FlowLayout(FlowLayout.LEADING, getHorizonalPadding(), 0));
			m_rowNumber = a_row;
			if (m_framework.isInBidiMode())
				applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

			JLabel baseColumn = new JLabel();
			// The spacer takes the base width less padding on both sides; with the common UI, 4 -
			// 2*4 gives a width of -4, and with the standard UI, 16 - 0 gives 16.
			baseColumn.setPreferredSize(
					new Dimension(getBaseColumnWidth() - 2 * getHorizonalPadding(), m_tallestWidgetInRow));

			add(baseColumn);

			// add the left most component (e.g. a check box)
			add(getLeftMostComponent());

			// init and settings depending on the current components
			init(a_row);


			addFocusListener(this);
			addMouseListener(this);
			addKeyListener(this);
			mouseOverColour = UIManager.getColor("XGrid.mouseOver");
			// Falls back to a brightened highlight colour when the look and feel defines no grid
			// mouse-over colour.
			if (mouseOverColour == null) {
				// Brighten the highlight colour
				mouseOverColour = brighter(UIManager
                        .getColor(getHighlightColourCode()));
			}
		}

		private Color brighter(Color color) {
			int r = color.getRed();
			int g = color.getGreen();
			int b = color.getBlue();
			// Each channel is scaled by 1.1 and capped at 255, so 240 becomes 255 and 100 becomes
			// 110; pure black stays black.
			float factor = 1.1f;
			return new Color(Math.min((int) (r * factor), 255), Math
					.min((int) (g * factor), 255), Math.min(
							(int) (b * factor), 255));
		}


		/**
		 * Row accessor. Returns the index in the XGrids table of rows that this
		 * RowHeader associates with.
		 * 
		 * @return int
		 */
		public int getRow() {
			return m_rowNumber;
		}

		@Override
	    public boolean isFocusable() {
			if (m_rowHeadersAreFocusable) {
			    return super.isFocusable();
			} else {
			    return false;
			}
		}
		
		/**
		 * Returns the component in the first editable field in the row following this row header.
		 * @return the component in the first editable field in this row, or null if none.
		 */
		public Component getFirstEditableComponentInRow() {
		    return getComponentToGainFocus(m_rowNumber+1, false);
		}
		
		/**
		 * Return true if this row is selectable and enabled
		 * 
		 * @return
		 */
		protected boolean isSelectableAndEnabled() {
			return m_selectable && m_enabled;
		}
		
		private boolean hasFocusableChildren(Container a_container) {
		    for (Component component : a_container.getComponents()) {
		        if (component.isFocusable()) {
		            return true;
		        }
		        else if (component instanceof Container) {
		            // Returns the result for the first nested container outright, so later
		            // siblings after that container are not examined.
		            return hasFocusableChildren( (Container)component );
		        }
		    }
		    return false;
		}

		/**
		 * Return the left most component (e.g. a check box)
		 * 
		 * @return
		 */
		abstract JComponent getLeftMostComponent();

		/**
		 * Updates components when shown on a new row.
		 * 
		 * @param a_row
		 *            int
		 */
		public void init(int a_row) {
			m_rowNumber = a_row;

			boolean enabled = m_dataSource.isRowEnabled(a_row);
			// Stored inverted before setEnabled, so m_enabled still holds the opposite of the
			// datasource flag when setEnabled runs; any override reading m_enabled during that
			// call sees the old-looking value.
			m_enabled = ! enabled;
			setEnabled(enabled);
			
			// Registers this header at its row index, so the m_rowHeaders slot for a_row must
			// already exist; later key navigation looks up neighbouring headers by index in this
			// vector.
			m_rowHeaders.setElementAt(this, (a_row));

			updateRowCommand();
			
			updateRowAttachmentCommand();
			
			updateRowWarningIcon();

			setBorder(getCellBorder4UI());
			if (Webtop.inGuiTestMode()) {
				this.setName(m_form.getTestId() + "_rh" + getTabNumber() + "_" + m_rowNumber);
			}
		}
		
		/**
		 * The base width (not including padding) for the row.
		 * @return the base width for the row; used to calculate the preferred row width.
		 */
		protected abstract int getBaseColumnWidth();

		protected abstract int getHorizonalPadding();

		protected abstract int getColumnIncrement();


		/**
		 * Gets any addition width that may be needed by subclasses
		 * 
		 * @return
		 */
		protected int getAdditionalWidth() {
			return 0;
		}


		/**
		 * Uses the tallest widget in the row as height and widens the header for
		 * hidden buttons. If there's a select button the header is at least as wide
		 * as the upper left column header.
		 * 
		 * @return Dimension
		 */
		public Dimension getPreferredSize() {

			Dimension d = super.getPreferredSize();
			d.height = m_tallestWidgetInRow;

			// Hidden buttons keep their slot width, so every row header stays the same width
			// whether or not its button shows.
			if (m_rowCommandButton != null && !m_rowCommandButton.isVisible()) {
				d.width = d.width + s_buttonSize.width + getHorizonalPadding();
			}

			if (m_rowAttachmentCommandButton != null && !m_rowAttachmentCommandButton.isVisible()) {
				d.width = d.width + s_buttonSize.width + getHorizonalPadding();
			}

			if (m_rowWarningIconButton != null && !m_rowWarningIconButton.isVisible()) {
			    d.width = d.width + s_buttonSize.width ;
			}

			d.width += getAdditionalWidth();

			// With a select button, the header never gets narrower than the upper-left column
			// header (41), so the columns line up under it.
			if (m_selectButton != null && d.width < s_upperLeftColumnHeaderSize.width) {
				// Do not allow the width to shrink beneath the width needed by the select
				// button.
				d.width = s_upperLeftColumnHeaderSize.width;
			}

			// minimum width of the row header
			if (d.width < 40) {
				d.width = 40;
			}
			return d;
		}

		/**
		 * The grid to which this row header belongs.
		 * 
		 * @return the grid
		 */
		public XGrid getGrid() {
			return XGrid.this;
		}

		protected void updateRowCommand() {
			// create the command buttone once
			if (m_rowCommandButton == null && m_rowIcon != null) {
				m_rowCommandButton = new IdentifiableImageButton(getFramework(), m_commandId, m_rowUseIcon);
				m_rowCommandButton.setIcon(m_rowIcon);
				m_rowCommandButton.setFocusable(false);

				m_rowCommandButton
						.setPreferredSize(new Dimension(s_buttonSize.width, m_tallestWidgetInRow - 2));

				m_rowCommandButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						m_gridListener.executeRowCommand(m_rowNumber);
					}
				});
				m_rowCommandButton.setVisible(m_enabled);
				if (Webtop.inGuiTestMode()) {
					m_rowCommandButton.setName(m_form.getTestId() + "_gb" + getTabNumber() + "_" + m_rowNumber);
				}
				add(m_rowCommandButton);
			}

			if (m_useRowCommand) {
				// update the row command icons according to this row if needed
				Command rowCommand = m_dataSource.getFieldRowCommand(m_rowNumber);
				if (rowCommand != null) {
					m_rowCommandButton.setIcon(rowCommand.getImage());
					// The rollover and tooltip fields here only act as switches; the values used
					// come from the row's command.
					if (m_rowRollOverIcon != null) {
						m_rowCommandButton.setRolloverIcon(rowCommand.getRollOverImage());
					}

					if (m_rowTooltip != null) {
						m_rowCommandButton.setToolTipText(rowCommand.getTooltip());
					}
				}

			} else if (m_rowIcon != null) {
				m_rowCommandButton.setIcon(m_rowIcon);
				if (m_rowRollOverIcon != null) {
					m_rowCommandButton.setRolloverIcon(m_rowRollOverIcon);
				}
				if (m_rowTooltip != null) {
					m_rowCommandButton.setToolTipText(m_rowTooltip);
				}
			}
		}

		private void updateRowAttachmentCommand() {
			// The attachment button's icon is set once at creation from the shared attachment
			// command; only its visibility changes per row.
			if (m_dataSource.hasAttachmentCommand()) {
				// create the command buttone once
				if (m_rowAttachmentCommandButton == null) {
					m_rowAttachmentCommandButton = new ImageButton(getFramework());
					m_rowAttachmentCommandButton.setFocusable(false);

					m_rowAttachmentCommandButton.setPreferredSize(
							new Dimension(s_buttonSize.width, m_tallestWidgetInRow - 2));

					m_rowAttachmentCommandButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							m_gridListener.executeRowAttachmentCommand(m_rowNumber);
						}
					});
					if (Webtop.inGuiTestMode()) {
						m_rowAttachmentCommandButton
								.setName(m_form.getTestId() + "_ab" + getTabNumber() + "_" + m_rowNumber);
					}

					add(m_rowAttachmentCommandButton);

					// update the row attachment command icons according to this row if needed
					Command rowCommand = m_dataSource.getAttachmentCommand();
					if (rowCommand != null) {
						m_rowAttachmentCommandButton.setIcon(rowCommand.getImage());
						if (rowCommand.getRollOverImage() != null) {
							m_rowAttachmentCommandButton.setRolloverIcon(rowCommand.getRollOverImage());
						}
						if (rowCommand.getTooltip() != null) {
							m_rowAttachmentCommandButton.setToolTipText(rowCommand.getTooltip());
						}
					}
				}

				m_rowAttachmentCommandButton.setVisible(m_dataSource.hasRowAttachments(m_rowNumber));
			}
		}

		private void updateRowWarningIcon() {
			if (m_dataSource.hasWarningIcon()) {
				if (m_rowWarningIconButton == null) {
					// The warning button takes no framework, unlike the other buttons.
					m_rowWarningIconButton = new ImageButton(null);
					m_rowWarningIconButton.setFocusable(false);

					m_rowWarningIconButton.setPreferredSize(new Dimension(s_buttonSize.width,
							m_tallestWidgetInRow - 2));

					add(m_rowWarningIconButton);

					m_rowWarningIconButton.setIcon(getWarningIcon());
				}
				final AbstractDatasource.FieldRow row = m_dataSource.getFieldRow(m_rowNumber);
				if (row != null) {
					m_rowWarningIconButton.setToolTipText(
							XWidget.generateFormatDescriptionTooltip(null, row.getRowFormatDescription()));
				}
				// The tooltip is refreshed for every row, but the button shows only when this row
				// has a warning.
				m_rowWarningIconButton.setVisible(m_dataSource.hasRowWarning(m_rowNumber));
			}
		}

		abstract ImageIcon getWarningIcon();

		/**
		 * @see java.awt.event.FocusListener#focusGained(FocusEvent)
		 */
		public void focusGained(FocusEvent ev) {

			// focus border only when focus is actually on the header
			if (ev.getSource() == this) {
				setBorder(ROWHEADERFOCUSBORDER);

			}
		}

		/**
		 * @see java.awt.event.FocusListener#focusLost(FocusEvent)
		 */
		public void focusLost(FocusEvent ev) {
			setBorder(getCellBorder4UI());
		}

		/**
		 * toggle a rows selection
		 */
		public void toggleSelection() {
			onChangeRowSelection(!m_selected, m_rowNumber, 0);
		}

		private void requestFocusPersistent(final JComponent comp) {
			// request focus only after a few further event dispatch cycles
			final int[] count = { 0 };
			Runnable r = new Runnable() {
				public void run() {
					count[0]++;
					if (count[0] < 3) {
						SwingUtilities.invokeLater(this);
					} else {
						// The focus request runs on the third pass through the event queue: the
						// runnable re-queues itself twice before acting, letting pending focus and
						// layout events settle first.
						comp.requestFocusInWindow();
					}
				}
			};
			SwingUtilities.invokeLater(r);
		}

		/**
		 * @see java.awt.event.KeyListener#keyPressed(KeyEvent)
		 */
		public void keyPressed(KeyEvent ev) {

			// prevent key actions while background thread is busying
			if (m_framework.getCommLib().getResponseHandleThread().isBusy())
				return;

			if (ev.getKeyCode() == KeyEvent.VK_SPACE) {
				onChangeRowSelection(!m_selected, m_rowNumber, ev.getModifiers());

				ev.consume();

			} else if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
				// need to check if row command is available for current row
				AbstractDatasource.FieldRow row = m_dataSource.getFieldRow(m_rowNumber);
				boolean hasRowCommand = row != null && row.isRowCommandEnabled();

				if (hasRowCommand) {
					m_gridListener.executeRowCommand(m_rowNumber);
				}

			} else if (ev.getKeyCode() == KeyEvent.VK_TAB && !ev.isControlDown() && !ev.isShiftDown()) {
				// need to jump hidden fields on tab
				for (int i = m_rowNumber; i < m_rowHeaders.getSize(); i++) {
					if (rowReceivedFocus(i + 1, false) != null) {
						ev.consume();
						break;
					}
				}

			} else if (ev.getKeyCode() == KeyEvent.VK_RIGHT) {
				rowReceivedFocus(m_rowNumber + 1, false);
			} else if (ev.getKeyCode() == KeyEvent.VK_DOWN) {

				if ((ev.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
					// Ctrl+Down stops before index 0, so row 0 is never chosen as the last enabled
					// row.
					for (int i = m_dataSource.getRowCount() - 1; i > 0; i--) {
						if (m_dataSource.getFieldRow(i) != null && m_dataSource.isRowEnabled(i)) {
							XGrid.RowHeader lastRow = (XGrid.RowHeader) m_rowHeaders
									.getElementAt(i);
							lastRow.requestFocusInWindow();
							break;
						}
					}
				} else if (m_rowNumber < m_dataSource.getRowCount() - 1) {
					XGrid.RowHeader nextRow = (XGrid.RowHeader) m_rowHeaders
							.getElementAt(m_rowNumber + 1);
					nextRow.requestFocusInWindow();

					if ((ev.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK) {

						boolean select = !nextRow.m_selected;

						// Shift+Down extends the selection: when neither row is selected, the
						// current row is selected first, and when the two rows already differ, the
						// current row takes the next row's new state. Otherwise the next row is
						// toggled.
						if (select && !m_selected) {
							onChangeRowSelection(true, m_rowNumber, 0);
						} else if (select != m_selected) {
							onChangeRowSelection(select, m_rowNumber, ev.getModifiers());
						} else {
							onChangeRowSelection(select, m_rowNumber + 1, ev.getModifiers());
						}
					}
				} else {

					/*
					 * if the grid does not hold the complete data set, scroll the data
					 */
					if (!m_dataSource.holdsCompleteDataSet()) {
						// At the last visible row, focus stays and the data scrolls by one record
						// when the grid holds only part of the set.
						m_dataScrollBar.scrollRecs(1, 4, 1);
					}
				}
			} else if (ev.getKeyCode() == KeyEvent.VK_UP) {

				if ((ev.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
					int size = m_dataSource.getRowCount();
					// Ctrl+Up always focuses header 0 once any enabled row exists, and it does so
					// lazily because immediate focus requests can be lost while events are
					// pending.
					for (int i = 0; i < size-1; i++) {
						if (m_dataSource.getFieldRow(i) != null && m_dataSource.isRowEnabled(i)) {
						    
							RowHeader firstRow = (RowHeader) m_rowHeaders.getElementAt(0);
							requestFocusPersistent(firstRow);
							break;
						}
					}
				} else if (m_rowNumber > 0) {
					XGrid.RowHeader prevRow = (XGrid.RowHeader) m_rowHeaders
							.getElementAt(m_rowNumber - 1);
					prevRow.requestFocusInWindow();

					if ((ev.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK) {

						boolean select = !prevRow.m_selected;

						if (select && !m_selected) {
						    onChangeRowSelection(true, m_rowNumber, 0);
						} else if (select != m_selected) {
						    onChangeRowSelection(select, m_rowNumber, ev.getModifiers());
						} else {
							onChangeRowSelection(select, m_rowNumber - 1, ev.getModifiers());
						}

					}
				} else {
					/*
					 * if the grid does not hold the complete data set, scroll the data
					 */
					if (!m_dataSource.holdsCompleteDataSet()) {
						m_dataScrollBar.scrollRecs(1, ActionEvent.ALT_MASK, 1);
					}
				}
			} else if (m_ncrsMode == false && ev.getKeyCode() == KeyEvent.VK_A
					&& (ev.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK
					&& (ev.getModifiers() & InputEvent.SHIFT_MASK) != InputEvent.SHIFT_MASK) {
				onSelectAll();
			} 
			else {
				// Any key not handled here goes to the grid listener.
				m_gridListener.actionSpecialkey(ev);
			}
		}

		/**
		 * @see java.awt.event.KeyListener#keyReleased(KeyEvent)
		 */
		public void keyReleased(KeyEvent ev) {
		}

		/**
		 * @see java.awt.event.KeyListener#keyTyped(KeyEvent)
		 */
		public void keyTyped(KeyEvent ev) {
		}

		public void enableGridOnRowClick() {

			if (!m_enabled) {

				// A press on a disabled row moves focus to the grid unless the grid already holds
				// it.
				if (!XGrid.this.containsFocusOwner()) {
					XGrid.this.requestFocus();
				}
				return;

			}
			
		}

		/**
		 * @see java.awt.event.MouseListener#mouseClicked(MouseEvent)
		 */
		public void mouseClicked(MouseEvent ev) {

		}

		/**
		 * @see java.awt.event.MouseListener#mouseEntered(MouseEvent)
		 */
		public void mouseEntered(MouseEvent ev) {
			if (!isSelected() && m_framework.isMouseOverInGrid()) {
			    setRowColor(mouseOverColour, false);
			}
		}

		/**
		 * @see java.awt.event.MouseListener#mouseExited(MouseEvent)
		 */
		public void mouseExited(MouseEvent ev) {
            if (!isSelected() && m_framework.isMouseOverInGrid()) {
                  setRowColor(mouseOverColour, true);
			}
		}

		/**
		 * @see java.awt.event.MouseListener#mousePressed(MouseEvent)
		 */
		public void mousePressed(MouseEvent ev) {

			// let the grid take focus if we are clicking on a disabled row
			enableGridOnRowClick();
			
			// an enabled, focusable child component that is no XWidget keeps the focus
			if (ev.getSource() instanceof JComponent && ev.getSource() != this) {
				JComponent comp = (JComponent) ev.getSource();

				if ((comp instanceof XWidget) == false && comp.isEnabled()
						&& comp.isFocusable()) {
					return;
				}
			}
			
			requestFocus();
			
            // The selection change is deferred until after the focus request is handled. A
            // non-left button only adds the row to the selection and never deselects it, so a
            // context click keeps the selection intact.
            Runnable r = new Runnable() {
                public void run() {
                    if (ev.getClickCount() == 1)  {
                        // set whether we are selected or not in response to a click

                        if (isSelectableAndEnabled() ) {

                            if (ev.getButton() != ev.BUTTON1) {
                                if (m_selected == false) {
                                    onChangeRowSelection( true,
                                            m_rowNumber,
                                            ev.getModifiers());
                                }
                            } else {
                                onChangeRowSelection(!m_selected,
                                        m_rowNumber,
                                        ev.getModifiers());
                            }
                        }
                    }
                }
            };

            SwingUtilities.invokeLater(r);
		}


		private static final String DRILL_DOWN_COMMAND_ID = "open.detail";
	}

}
