/*
 * Holds a Swing grid panel's helpers for keyboard order, column customization and row selection.
 * ComponentSet keeps the grid's components in row, column and index order so next and previous
 * lookups can walk them, with columns mirrored in BiDi mode. CustomizeColumnsDialog loads the
 * shared m_columns into a hidden list and an ordered visible list, then lets the user move,
 * reorder or reset columns; it sets m_columnOrderCustomized when a column is shown or moved.
 * CommonUIRowHeader puts a checkbox at the left of each row and turns its clicks into row
 * selection calls that always carry the control modifier.
 */
package com.calravio.webtop.client.widgets;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridCustomizationProvider;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.utils.ResourceFactory;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;

public class XGrid extends JPanel implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner,
		ChangeListener, MouseListener, FrameworkReferent {
	/**
	 * Set to true by the dialog when a hidden column is shown or a visible column is moved up;
	 * nothing in this class sets it back to false.
	 */
	private boolean m_columnOrderCustomized = false;
	private AbstractFormWidget m_form;
	/**
	 * Indexed by the Integer positions that getColumnsInCurrentOrder returns, so the order of this
	 * vector must match those indexes.
	 */
	protected Vector<Column> m_columns = new Vector<Column>();
	private IGridCustomizationProvider m_customizationProvider;
	protected Framework m_framework;

	/**
	 * Passed to mayColumnBeHiddenOrMoved: hiding a column asks about LEFT and moving it up asks
	 * about UP.
	 */
	private enum Direction {
		UP, DOWN, LEFT, RIGHT
	};

	public class ComponentColumnHeader extends JPanel {
		public ComponentColumnHeader(JPanel jlabel2) {
		}
	}

	/**
	 * Two maps kept in step: the sorted map gives traversal order and the hash map finds a
	 * component's coordinate, so every add and remove must touch both.
	 */
	public class ComponentSet {

		private class CoordinateComparator implements Comparator<Coordinate> {

			/**
			 * Orders by row first, then column, then index, with column and index reversed in BiDi
			 * mode. Example: row 2, column 1 against row 2, column 3 gives -2 normally, so column
			 * 1 comes first, but 2 in BiDi mode, so column 3 comes first. Only identical
			 * coordinates return 0.
			 */
			public int compare(Coordinate o1, Coordinate o2) {
				int roweval = o1.rowNumber - o2.rowNumber;
				if (roweval != 0)
					return roweval;
				int coleval = o1.columnNumber - o2.columnNumber;
				if (coleval != 0) {

					if (!m_framework.isInBidiMode())
						return coleval;
					else
						// in BiDi mode invert Order
						return o2.columnNumber - o1.columnNumber;
				}
				int indexeval = o1.indexNumber - o2.indexNumber;
				if (indexeval != 0) {
					if (!m_framework.isInBidiMode())
						return indexeval;
					else
						// in BiDi mode invert Order
						return o2.indexNumber - o1.indexNumber;
				}
				return indexeval;
			}

		}

		/**
		 * Has no equals or hashCode; the TreeMap finds keys through the comparator, so two
		 * coordinates with the same three numbers count as the same key.
		 */
		private class Coordinate {
			private final int rowNumber;
			private final int columnNumber;
			private final int indexNumber;

			private Coordinate(int rowNumber, int columnNumber, int indexNumber) {
				this.rowNumber = rowNumber;
				this.columnNumber = columnNumber;

				this.indexNumber = indexNumber;
			}

		}

		/**
		 * Because keys are compared by value, putting a second component at an existing coordinate
		 * replaces the earlier component in this map.
		 */
		private final SortedMap<Coordinate, Component> m_sortedComponents = new TreeMap<Coordinate, Component>(
				new CoordinateComparator());
		private final Map<Component, Coordinate> m_componentCoordinates = new HashMap<Component, Coordinate>();

		private void add(Component comp, int column, int row) {
			add(comp, column, row, 0);
		}

		/**
		 * An XWidget is stored as its main component, so contains, getNext, getPrevious and remove
		 * only find it when given that main component, not the XWidget itself.
		 */
		private void add(Component comp, int column, int row, int index) {
			Component m_comp = comp;
			if (comp instanceof XWidget) {
				m_comp = (Component) ((XWidget) comp).getMainComponent();
			}
			// add takes column before row, but Coordinate takes row before column, so the
			// arguments are swapped here on purpose.
			Coordinate coordinate = new Coordinate(row, column, index);
			m_sortedComponents.put(coordinate, m_comp);
			m_componentCoordinates.put(m_comp, coordinate);
		}

		private Coordinate getCoordinateFor(Component comp) {
			return m_componentCoordinates.get(comp);
		}

		/**
		 * tailMap includes the component's own coordinate, so the first key is skipped and a size
		 * above 1 means a successor exists. Returns null for the last component or for a component
		 * that was never added.
		 */
		Component getNext(Component comp) {
			Coordinate coordinate = getCoordinateFor(comp);
			if (coordinate != null) {
				SortedMap submap = m_sortedComponents.tailMap(coordinate);
				if (submap.size() > 1) {
					Iterator it = submap.keySet().iterator();
					it.next();
					return (Component) submap.get(it.next());
				}
			}
			return null;
		}

		/**
		 * headMap excludes the given key, so its last key is the direct predecessor; returns null
		 * for the first or an unknown component.
		 */
		Component getPrevious(Component comp) {
			Coordinate coordinate = getCoordinateFor(comp);
			if (coordinate != null) {
				SortedMap submap = m_sortedComponents.headMap(coordinate);
				if (submap.size() > 0) {
					return ((Component) submap.get(submap.lastKey()));
				}
			}
			return null;
		}

		private Component getFirst() {
			if (m_sortedComponents.isEmpty())
				return null;
			else
				return (Component) m_sortedComponents.get(m_sortedComponents
						.firstKey());
		}

		private Component getLast() {
			if (m_sortedComponents.isEmpty())
				return null;
			else
				return (Component) m_sortedComponents.get(m_sortedComponents
						.lastKey());
		}

		private boolean contains(Component component) {
			return m_componentCoordinates.keySet().contains(component);
		}

		private void clear() {
			m_sortedComponents.clear();
			m_componentCoordinates.clear();
		}

		/**
		 * Removes the reverse entry first and then uses its coordinate to drop the ordered entry,
		 * keeping both maps in step.
		 */
		private Component remove(Component component) {
			Coordinate coordinate = (Coordinate) m_componentCoordinates
					.get(component);
			m_componentCoordinates.remove(component);
			return (Component) m_sortedComponents.remove(coordinate);
		}
	}

	/**
	 * Shows hidden columns on the left and visible columns in their current order on the right,
	 * with arrow buttons to move columns between and within the lists.
	 */
	public class CustomizeColumnsDialog extends InternalFrame {
		DefaultListModel m_hiddenColumnsModel = new DefaultListModel();

		DefaultListModel m_columnOrderingModel = new DefaultListModel();

		ChangeColumnWidthPanel m_columnWidthsPanel = null;

		JList m_hiddenColumns;

		JList m_columnOrdering;
		/**
		 * Starts from getNoOfFreezedColumns and is recomputed by populate, leaving out frozen
		 * slots held by columns that are not real.
		 */
		private int m_customizedFrozenColumnCount;

		public CustomizeColumnsDialog() {

			super(XGrid.this.m_framework);
			m_customizedFrozenColumnCount = getNoOfFreezedColumns();
			setResizable(false);

			JTabbedPane columnCustomTabPanel = new JTabbedPane();

			if (Webtop.inGuiTestMode())
				setName("dialog_personalize_columns");

			// Column Ordering Panel
			JPanel columnPanel = new JPanel();
			columnPanel.setLayout(new FixedBoxLayout(columnPanel,
					BoxLayout.LINE_AXIS));

			// Hidden Columns
			JPanel hiddenPanel = new JPanel();
			hiddenPanel.setLayout(new FixedBoxLayout(hiddenPanel,
					BoxLayout.PAGE_AXIS));
			JLabel hiddenLabel = new JLabel(m_framework
					.getResource("CUSTOMIZE.hidden"));
			hiddenLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_hiddenColumns = new JList(m_hiddenColumnsModel);
			m_hiddenColumns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JScrollPane hiddenColumnsScroller = new JScrollPane(m_hiddenColumns);
			hiddenColumnsScroller.setPreferredSize(new Dimension(200, 250));
			hiddenColumnsScroller.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_hiddenColumns.setVisibleRowCount(10);
			// Enter with no modifier keys shows the selected hidden column; the event is consumed
			// so the key press is not handled again elsewhere.
			m_hiddenColumns.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent keyevent) {
					if ((!keyevent.isAltDown()) && (!keyevent.isControlDown())
							&& (!keyevent.isShiftDown())
							&& (keyevent.getKeyCode() == KeyEvent.VK_ENTER)) {
						showSelectedColumn();
						keyevent.consume();
					}
				}
			});

			hiddenPanel.add(hiddenLabel);
			hiddenPanel.add(hiddenColumnsScroller);

			// arrows
			JPanel arrowsPanel = new JPanel();
			arrowsPanel.setLayout(new FixedBoxLayout(arrowsPanel,
					BoxLayout.PAGE_AXIS));

			boolean m_RTL = m_framework.isInBidiMode();

			// The variable names are the reverse of the files: rightButton holds leftbutton.gif.
			// In left-to-right mode the hide button gets that image because the hidden list sits
			// left of the visible list, and BiDi mode swaps the two images.
			ImageIcon rightButton = ResourceFactory
					.makeIcon("webtop/client/icons/leftbutton.gif");
			ImageIcon rightButtonMO = ResourceFactory
					.makeIcon("webtop/client/icons/leftbutton_mo.gif");
			ImageIcon leftButton = ResourceFactory
					.makeIcon("webtop/client/icons/rightbutton.gif");
			ImageIcon leftButtonMO = ResourceFactory
					.makeIcon("webtop/client/icons/rightbutton_mo.gif");

			// arrow directions are mirrored in BiDi mode
			ImageButton hideButton = new ImageButton(getFramework(), m_RTL ? leftButton : rightButton);
			hideButton.setRolloverIcon(m_RTL ? leftButtonMO : rightButtonMO);
			hideButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					hideSelectedColumn();
				}
			});

			ImageButton showButton = new ImageButton(getFramework(), m_RTL ? rightButton : leftButton);
			showButton.setRolloverIcon(m_RTL ? rightButtonMO : leftButtonMO);
			showButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showSelectedColumn();
				}
			});

			arrowsPanel.add(hideButton);
			arrowsPanel.add(showButton);

			// Receiving columnOrdering Panel
			JPanel columnOrderingPanel = new JPanel();
			columnOrderingPanel.setLayout(new FixedBoxLayout(
					columnOrderingPanel, BoxLayout.PAGE_AXIS));
			JLabel visibleLabel = new JLabel(m_framework
					.getResource("CUSTOMIZE.visible"));
			visibleLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

			m_columnOrdering = new JList(m_columnOrderingModel);
			m_columnOrdering
					.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JScrollPane showColumnsScroller = new JScrollPane(m_columnOrdering);
			showColumnsScroller.setPreferredSize(new Dimension(200, 250));
			showColumnsScroller.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_columnOrdering.setVisibleRowCount(10);
			// Enter with no modifier keys hides the selected visible column, matching the Enter
			// handling of the hidden list.
			m_columnOrdering.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent keyevent) {
					if ((!keyevent.isAltDown()) && (!keyevent.isControlDown())
							&& (!keyevent.isShiftDown())
							&& (keyevent.getKeyCode() == KeyEvent.VK_ENTER)) {
						hideSelectedColumn();
						keyevent.consume();
					}

				}
			});
			columnOrderingPanel.add(visibleLabel);
			columnOrderingPanel.add(showColumnsScroller);

			// up and down arrows
			JPanel upDownArrowPanel = new JPanel();
			upDownArrowPanel.setLayout(new FixedBoxLayout(upDownArrowPanel,
					BoxLayout.PAGE_AXIS));

			ImageButton upButton = new ImageButton(getFramework(), ResourceFactory
					.makeIcon("webtop/client/icons/upbutton.gif"));
			upButton.setRolloverIcon(ResourceFactory
					.makeIcon("webtop/client/icons/upbutton_mo.gif"));
			upButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					moveSelectedColumnUp();
				}
			});
			ImageButton downButton = new ImageButton(getFramework(), ResourceFactory
					.makeIcon("webtop/client/icons/downbutton.gif"));
			downButton.setRolloverIcon(ResourceFactory
					.makeIcon("webtop/client/icons/downbutton_mo.gif"));
			downButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					moveSelectedColumnDown();
				}
			});

			upDownArrowPanel.add(upButton);
			upDownArrowPanel.add(downButton);

			// Left to right: hidden list, hide and show arrows, visible list, up and down arrows,
			// separated by 10 by 10 pixel rigid areas.
			columnPanel.add(hiddenPanel);
			columnPanel.add(Box.createRigidArea(new Dimension(10, 10)));
			columnPanel.add(arrowsPanel);
			columnPanel.add(Box.createRigidArea(new Dimension(10, 10)));
			columnPanel.add(columnOrderingPanel);
			columnPanel.add(Box.createRigidArea(new Dimension(10, 10)));
			columnPanel.add(upDownArrowPanel);
			columnPanel.add(Box.createRigidArea(new Dimension(10, 10)));

			columnCustomTabPanel.addTab(m_framework
					.getResource("WT_GRID.LDArrangeColumns"), columnPanel);

			JPanel contentPane = new JPanel();
			contentPane.add(columnCustomTabPanel);
			setContent(contentPane);

			// add other buttons
			addOKButton();
			addCancelButton();
			setTitle(m_framework.getResource("WT_GRID.popupchange"));

			if (Webtop.inGuiTestMode()) {
				if (m_hiddenColumns != null)
					m_hiddenColumns.setName("dialog_list_hidden");
				if (m_columnOrdering != null)
					m_columnOrdering.setName("dialog_list_show");

				if (hideButton != null)
					hideButton.setName("button.hide");
				if (showButton != null)
					showButton.setName("button.show");
				if (downButton != null)
					downButton.setName("button.down");
				if (upButton != null)
					upButton.setName("button.up");

			}

			// Runs last because it fills the list models and selects a row in m_columnOrdering,
			// which must already exist.
			populate();

		}

		/**
		 * The reset work is queued on the comm library's response handle thread rather than run in
		 * the listener; doCancel runs first so the dialog closes before the grid's customizations
		 * are reset.
		 */
		@Override
		protected void addOtherButtons(JPanel ipanel) {

			// Closes the dialog, then resets the customizations.
			JButton butten = new JButton(m_framework
					.getResource("WT_GRID.LDReset"));
			butten.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable r = new Runnable() {
						public void run() {
							doCancel();
							XGrid.this.resetCustomizations();
						}
					};
					m_framework.getCommLib().getResponseHandleThread()
							.addRunnable(r);
				}
			});

			if (Webtop.inGuiTestMode())
				if (butten != null)
					butten.setName("button.reset");
			ipanel.add(butten);
		}

		/**
		 * Initializes the lists based on the customizations made by the user.
		 */
		private void populate() {
			m_customizationProvider.getHiddenFields(false);

			m_hiddenColumnsModel.removeAllElements();
			m_columnOrderingModel.removeAllElements();

			// add the hidden columns
			for (int i = 0, ii = m_columns.size(); i < ii; i++) {
				Column column = (Column) m_columns.elementAt(i);
				if (!column.hasDirtyState() && column.isForeverHidden()) {
					continue;
				}
				if (column.m_real && (!column.m_cufiVisible)) {
					m_hiddenColumnsModel.addElement(column);
				}
			}

			// Each entry is an index into m_columns; null entries and columns that are not real
			// are left out of the visible list.
			ArrayableVector orderedColumns = getColumnsInCurrentOrder();
			for (int i = 0, ii = orderedColumns.getSize(); i < ii; i++) {
				Integer integer = (Integer) orderedColumns.getElementAt(i);
				if (integer != null) {
					Column column = (Column) m_columns.elementAt(integer
							.intValue());
					if (column.m_real) {
						m_columnOrderingModel.addElement(column);
					}
				}
			}

			m_customizedFrozenColumnCount = calculateCustomizedFrozenColumnCount(m_columns);

			// Preselects the first visible column so the hide and move buttons work at once.
			if (m_columnOrderingModel.getSize() > 0)
				m_columnOrdering.setSelectedIndex(0);
		}

		/**
		 * Sorts a copy by m_order, drops the leading entries whose order is -1, then lowers the
		 * frozen count once for each non-real column within the frozen slots. The loop bound
		 * shrinks as the count falls. Example: count 3 and columns A (not real), B (real), C (not
		 * real): A lowers the count to 2, B is kept, and the loop stops at index 2, so the result
		 * is 2.
		 */
		private int calculateCustomizedFrozenColumnCount(List<Column> shownColumns) {
			int freezeCount = getNoOfFreezedColumns();
			if (freezeCount > 0) {
				List<Column> origShownColumns = new ArrayList<Column>(
						shownColumns);
				Collections.sort(origShownColumns, new Comparator<Column>() {
					public int compare(Column a, Column b) {
						return a.m_order - b.m_order;
					}
				});
				// Only -1 entries at the front of the sorted copy are removed; the loop stops at
				// the first column with any other order.
				for (ListIterator<Column> li = origShownColumns.listIterator(); li.hasNext();) {
					Column col = (Column) li.next();
					if (col.m_order == -1)
						li.remove();
					else
						break;
				}

				// a frozen slot held by a non-real column doesn't need to be frozen
				for (int i = 0, ii = origShownColumns.size(); i < ii
						&& i < freezeCount; i++) {
					Column col = (Column) origShownColumns.get(i);
					if (!col.m_real && freezeCount > 0) {
						freezeCount--;
					}
				}
			}
			return freezeCount;
		}

		private void hideSelectedColumn() {
			// Refuses to hide the last visible column and shows a warning instead, so the grid
			// always keeps at least one visible column.
			if (m_columnOrderingModel.getSize() == 1) {
				ModalDialog.showMessage(m_framework,
						m_framework
								.getResource("WT_GRID.LDMinColsError.desc"),
						m_framework.getResource("WT_GRID.LDMinColsError.title"),
						"warning.png", null);
				return;
			}
			final int i = m_columnOrdering.getSelectedIndex();
			if (i >= 0) {
				Column column = (Column) m_columnOrderingModel.elementAt(i);
				if (!mayColumnBeHiddenOrMoved(column, Direction.LEFT))
					return;

				// The moved column is marked dirty, added at the end of the hidden list and
				// selected there.
				column.setDirtyState(1, true);
				m_columnOrderingModel.removeElementAt(i);
				m_hiddenColumnsModel.addElement(column);
				m_hiddenColumns
						.setSelectedIndex(m_hiddenColumnsModel.getSize() - 1);
			}
		}

		private void showSelectedColumn() {
			int i = m_hiddenColumns.getSelectedIndex();
			if (i >= 0) {
				boolean inserted = false;
				Column column = (Column) m_hiddenColumnsModel.elementAt(i);
				column.setDirtyState(1, true);

				// Check the Prefix
				L: for (int j = 0; j < m_columnOrderingModel.getSize(); j++) {
					Column columnShown = (Column) m_columnOrderingModel
							.elementAt(j);

					int pref1Len = columnShown.m_colName.indexOf("-") != -1 ? columnShown.m_colName
							.substring(0,
									columnShown.m_colName.indexOf("-")).length()
							: columnShown.m_colName.length();
					int pref2Len = column.m_colName.indexOf("-") != -1 ? column.m_colName
							.substring(0, column.m_colName.indexOf("-"))
							.length() : column.m_colName.length();

					// A name that starts with "-" has a prefix of length 0 and never matches.
					// Prefixes of different lengths cannot be equal either.
					if (pref1Len != 0
							&& pref2Len != 0
							&& columnShown.m_colName.substring(0, pref1Len)
									.equals(
											column.m_colName.substring(0,
													pref2Len))) {
						m_hiddenColumnsModel.removeElementAt(i);
						m_hiddenColumnsModel.insertElementAt(columnShown, i);
						m_columnOrderingModel.removeElement(columnShown);
						m_columnOrderingModel.insertElementAt(column, j);

						m_columnOrdering.setSelectedIndex(j);
						inserted = true;
						columnShown.setDirtyState(1, true);
						break L;
					}

				}
				// With no prefix match, the column is appended to the end of the visible list and
				// selected there.
				if (!inserted) {
					m_hiddenColumnsModel.removeElementAt(i);
					m_columnOrderingModel.addElement(column);
					m_columnOrdering
							.setSelectedIndex(m_columnOrderingModel.getSize() - 1);
				}

				m_columnOrderCustomized = true;

			}
		}

		private void moveSelectedColumnUp() {
			int i = m_columnOrdering.getSelectedIndex();
			// An index below 1 means nothing is selected or the column is already first, so
			// nothing moves.
			if (i < 1) {
				return;
			}
			Column column = (Column) m_columnOrderingModel.elementAt(i);
			if (!mayColumnBeHiddenOrMoved(column, Direction.UP))
				return;

			// Swaps the column with the one above it and keeps the selection on the moved column.
			m_columnOrderingModel.removeElementAt(i);
			m_columnOrderingModel.insertElementAt(column, i - 1);
			m_columnOrdering.setSelectedIndex(i - 1);
			m_columnOrderCustomized = true;
		}

	}

	/**
	 * Adds a selection checkbox to the row header and tints unselected rows on mouse over.
	 */
	public class CommonUIRowHeader extends RowHeader implements
			CommonUIGridConstants {
		private JCheckBox checkbox;

		private Color mouseOverColour = UIManager
				.getColor("XGrid.mouseOver");

		/**
		 * Each call creates a new checkbox and stores it in the field, so setSelected, setEnabled
		 * and getAdditionalWidth act on the latest one.
		 */
		public JComponent getLeftMostComponent() {

			checkbox = new JCheckBox();
			checkbox.setEnabled(isSelectableAndEnabled());

			checkbox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ButtonModel model = ((AbstractButton) e.getSource())
							.getModel();
					// Acts only when the checkbox state differs from the row's selection state.
					if (isSelected() != model.isSelected()) {
						// a checkbox click always toggles like a ctrl-click
						int modifiers = e.getModifiers();
						// CTRL_MASK is added only when it is missing. Adding it to a set mask
						// would change the bits: 2 plus 2 gives 4, which is META_MASK with the
						// control bit cleared.
						if (((modifiers & ActionEvent.CTRL_MASK) != ActionEvent.CTRL_MASK)) {
							modifiers += ActionEvent.CTRL_MASK;
						}
						if (isFocusable()) {
							requestFocus();
						}

						onChangeRowSelection(model.isSelected(), m_rowNumber,
								modifiers);
					}
				}
			});

			if (Webtop.inGuiTestMode()) {
				checkbox.setName(m_form.getTestId() + "_cb"
						+ getTabNumber() + "_" + m_rowNumber);
			}

			if (m_framework.isInBidiMode()) {
				checkbox
						.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}

			return (JComponent) checkbox;
		}

		public CommonUIRowHeader(int rowNumber) {
			super(rowNumber);
		}

		/**
		 * Keeps the checkbox in step with the row's selection state and changes it only when the
		 * two differ.
		 */
		public void setSelected(boolean selected) {
			super.setSelected(selected);
			if (selected != checkbox.isSelected()) {
				checkbox.setSelected(selected);
			}
		}

		protected int getBaseColumnWidth() {
			return 4;
		}

		/**
		 * Adds the checkbox's preferred width plus the 4-pixel padding only when a checkbox exists
		 * and is hidden, which setEnabled(false) does; otherwise returns 0.
		 */
		protected int getAdditionalWidth() {
			if (this.checkbox != null && !this.checkbox.isVisible()) {
				return this.checkbox.getPreferredSize().width
						+ getHorizonalPadding();
			}
			return 0;
		}

		/**
		 * Disabling the header hides the checkbox instead of greying it out, which changes what
		 * getAdditionalWidth returns.
		 */
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (checkbox != null) {
				if (enabled) {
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
			return ("gridHighlight");
		}

		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
		}

		protected int getColumnIncrement() {
			return 17;
		}

		/**
		 * Selected rows keep their own colour; only unselected rows get the mouse-over colour,
		 * with false on enter and true on exit.
		 */
		public void mouseEntered(MouseEvent e) {
			if (!isSelected()) {
				setRowColor(mouseOverColour, false);
			}
		}

		public void mouseExited(MouseEvent e) {
			if (!isSelected()) {
				setRowColor(mouseOverColour, true);
			}
		}

		/**
		 * Builds the icon through ResourceFactory on each call.
		 */
		ImageIcon getWarningIcon() {
			return ResourceFactory
					.makeIcon("webtop/client/icons/commonui/grid_alert.png");
		}
	}

}
