/*
 * XGrid is a Swing panel that shows the rows of an AbstractDatasource next to per-row headers, a
 * scrolling non-frozen body and a fixed column on the right. Its nested scroll bars turn user
 * scrolling into the data source's named navigation commands, such as view.next.record or
 * view.last. RelativeScrollBar does this from a real JScrollBar's value, and FixedScrollBar does
 * it from six image buttons. The two scroll bars and GridScrollPane all cap their maximum size
 * from the preferred sizes of m_nonfreezedPart and m_nonfreezedColumnHeaderPart. The outer fields
 * (m_dataSource, m_gridListener, m_form, m_framework) are dereferenced inside nested constructors,
 * so they must be set before those objects are built.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.laf.InvisibleSeparatorUI;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridListener;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.LayoutManager;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

public class XGrid extends JPanel implements IDataSourceRowListener, MouseWheelListener,
    ClipboardOwner, ChangeListener, MouseListener, FrameworkReferent {

  /**
   * Contract for the column pinned at the right edge: header height, row heights, rebuild and
   * row-added handling are all pushed to it by the grid.
   */
  protected abstract class AbstractFixedColumn extends JPanel {

    public AbstractFixedColumn(LayoutManager layout) {
      super(layout);
    }

    public AbstractFixedColumn() {}

    public abstract void setRowHeight(int size, int columnNum);

    public abstract void setColumnHeaderHeight(int size);

    public abstract void rebuild();

    public abstract void setLayoutInRows();

    public abstract void createColumnBottomFiller(GridBagConstraints constraint);

    public abstract void handleRowAddedEvent(int row_num);

    public abstract void renderColumnHeader();

  }

  /**
   * Starting size of the corner header above the vertical scroll bar, 14 wide and 38 high;
   * componentResized later keeps the width of 14 but takes the height from the upper-left column
   * header.
   */
  private static Dimension s_upperRightColumnHeaderSize = new Dimension(14, 38);
  /**
   * One pixel taller than a text field; RowHeader uses it as the height of its spacer label, so
   * every row header is at least this tall.
   */
  protected int m_tallestWidgetInRow = Framework.TEXTFIELD_HEIGHT + 1;
  /**
   * Combined with each row's own enabled flag in RowHeader.isSelectableAndEnabled.
   */
  private boolean m_selectable;
  private IGridListener m_gridListener;
  protected JPanel m_nonfreezedPart;
  protected JPanel m_nonfreezedColumnHeaderPart;
  protected AbstractFixedColumn m_rightFixedColumn;
  /**
   * Indexed by row number; RowHeader.init stores each header in the slot for its row.
   */
  private ArrayableVector<RowHeader> m_rowHeaders = new ArrayableVector<RowHeader>();
  protected AbstractDatasource m_dataSource;
  protected ColumnHeader m_upperLeftColumnHeader = null;
  /**
   * When true, GridScrollPane reports its inherited maximum size; when false, it grows only as far
   * as the content along its scrolling axis.
   */
  private boolean m_fillOut = true;
  protected Framework m_framework;

  public class ComponentColumnHeader extends JPanel {
    /**
     * The parent argument is not used.
     */
    public ComponentColumnHeader(JPanel parent) {}
  }

  /**
   * Wraps a vertical JScrollBar and maps each settled value change to a first, last, record or
   * block move on the data source.
   */
  protected class RelativeScrollBar extends DataScrollBar implements ComponentListener,
      AdjustmentListener {
    private JScrollBar m_scrollbar;
    private ComponentColumnHeader m_upperRightColumnHeader;
    private int m_scrollValue;

    /**
     * The corner header goes north, the bar in the centre and a 16-pixel strut south;
     * m_scrollValue starts at 1 and is the baseline the first diff is measured from.
     */
    public RelativeScrollBar() {
      super();
      this.setLayout(new BorderLayout());
      m_upperRightColumnHeader = new ComponentColumnHeader(this);
      m_upperRightColumnHeader.setLayout(new FixedBoxLayout(m_upperRightColumnHeader, 2));
      m_upperRightColumnHeader.setPreferredSize(s_upperRightColumnHeaderSize);

      this.add(m_upperRightColumnHeader, BorderLayout.NORTH);
      m_scrollbar = new JScrollBar(JScrollBar.VERTICAL);
      m_scrollValue = 1;
      this.add(m_scrollbar, BorderLayout.CENTER);
      this.add(Box.createRigidArea(new Dimension(-1, 16)), BorderLayout.SOUTH);
      this.setMaximumSize(m_scrollbar.getMaximumSize());
    }


    @Override
    public Dimension getMaximumSize() {
      // Caps height at the content's preferred height plus 10, so the bar never stretches past the
      // rows; a 200-pixel body under a 30-pixel header gives 240.
      int height = m_nonfreezedPart.getPreferredSize().height
          + m_nonfreezedColumnHeaderPart.getPreferredSize().height
          + 10;
      return new Dimension(super.getMaximumSize().width, height);
    }

    public void setMinimum(int minimum) {
      m_scrollbar.setMinimum(minimum);
    }

    public int getMinimum() {
      return m_scrollbar.getMinimum();
    }

    public void setMaximum(int maximum) {
      m_scrollbar.setMaximum(maximum);
    }

    public int getMaximum() {
      return m_scrollbar.getMaximum();
    }

    public int getScrollBarHeight() {
      return m_scrollbar.getSize().height;
    }

    public void setDisabled(boolean isDisabled) {
      m_scrollbar.setEnabled(!isDisabled);
    }

    public boolean isEnabled() {
      return m_scrollbar.isEnabled();
    }

    /**
     * The visible amount doubles as the page step, so a click in the track moves exactly one
     * visible extent.
     */
    public void setScrollExtent(int scrollArea) {
      m_scrollbar.setVisibleAmount(scrollArea);
      m_scrollbar.setBlockIncrement(scrollArea);
    }

    /**
     * When turned off, value changes on the inner bar no longer reach fireAdjustmentValueChange
     * and trigger no navigation.
     */
    public void setAdjustable(boolean b) {
      if (b) {
        m_scrollbar.addAdjustmentListener(this);
      } else {
        m_scrollbar.removeAdjustmentListener(this);
      }

    }

    /**
     * Wheel listeners are put on the inner bar, so wheel turns over the bar itself reach them.
     */
    @Override
    public void addMouseWheelListener(MouseWheelListener mwl) {
      m_scrollbar.addMouseWheelListener(mwl);
    }

    public int getValue() {
      return m_scrollbar.getValue();
    }

    /**
     * m_scrollValue is updated before the bar moves, so any adjustment event this raises computes
     * its diff from the new value.
     */
    public void setValue(int value) {
      m_scrollValue = value;
      m_scrollbar.setValue(value);
    }

    /**
     * Keeps the corner header as tall as the upper-left column header so the bar lines up with the
     * first row; m_upperLeftColumnHeader starts null and must be set before a resize arrives.
     */
    public void componentResized(ComponentEvent e) {
      Dimension size =
          new Dimension(14, m_upperLeftColumnHeader.getSize().height);
      m_upperRightColumnHeader.setPreferredSize(size);
      this.doLayout();
      this.revalidate();
    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }

    /**
     * The bottom and top checks come first: with maximum 100 and 10 rows, value 90 means
     * view.last, and the minimum means view.first. Otherwise diff against the previous value picks
     * the move: +1 goes to the next record; -1, or -2 within two steps of the bottom, goes to the
     * previous record; +10 is a next block and -10 a previous block; anything else jumps through
     * executeScrollCommand.
     */
    public void fireAdjustmentValueChange(int value) {
      int diff = value - m_scrollValue;
      m_scrollValue = value;
      if (value == getMaximum() - m_dataSource.getRowCount()) {
        lastRec();
        return;
      }
      if (value == getMinimum()) {
        firstRec();
        return;
      }

      // With collected scrolling the raw diff goes to m_dataScrollBar instead of being matched
      // here.
      if (m_form.isGridCollectScrollingWanted()) {
        m_dataScrollBar.scrollRecs(1, 4, diff);
      } else {
        if (diff == 1) { // next record
          nextRec(1);
        } else if ((diff == -1)
            || ((diff == -2) && (m_scrollValue >= getMaximum() - m_dataSource.getRowCount() - 2))) {
          prevRec(1);
        } else if (diff == m_dataSource.getRowCount()) {
          nextBlock(1);
        } else if (Math.abs(diff) == m_dataSource.getRowCount()) {
          prevBlock(1);
        } else {
          m_dataSource.executeScrollCommand(value);
        }
      }
    }

    /**
     * The command is looked up again on each pass, so once view.next becomes disabled the
     * remaining iterations do nothing. The three methods below follow the same pattern with their
     * own command names.
     */
    @Override
    public void nextBlock(int diff) {
      for (int i = 0; i < diff; i++) {
        Command command = m_dataSource.getCommand("view.next");
        if (command != null && command.isEnabled()) {
          m_dataSource.invokeCommand("view.next");
        }
      }
    }

    @Override
    public void nextRec(int diff) {
      for (int i = 0; i < diff; i++) {
        Command command = m_dataSource.getCommand("view.next.record");
        if (command != null && command.isEnabled()) {
          m_dataSource.invokeCommand("view.next.record");
        }
      }
    }

    @Override
    public void prevBlock(int diff) {
      for (int i = 0; i < diff; i++) {
        Command command = m_dataSource.getCommand("view.previous");
        if (command != null && command.isEnabled()) {
          m_dataSource.invokeCommand("view.previous");
        }
      }
    }

    @Override
    public void prevRec(int diff) {
      for (int i = 0; i < diff; i++) {
        Command command = m_dataSource.getCommand("view.previous.record");
        if (command != null && command.isEnabled()) {
          m_dataSource.invokeCommand("view.previous.record");
        }
      }
    }

    /**
     * Only reached from fireAdjustmentValueChange when the value hits the bottom position;
     * firstRec is the matching case for the minimum.
     */
    private void lastRec() {
      Command command = m_dataSource.getCommand("view.last");
      if (command != null && command.isEnabled()) {
        m_dataSource.invokeCommand("view.last");
      }
    }

    private void firstRec() {
      Command command = m_dataSource.getCommand("view.first");
      if (command != null && command.isEnabled()) {
        m_dataSource.invokeCommand("view.first");
      }
    }

    /**
     * Events raised while the thumb is still being dragged are ignored, so a drag produces one
     * move at its final value rather than one per pixel.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
      if (!e.getValueIsAdjusting()) {
        this.fireAdjustmentValueChange(e.getValue());
      }

    }

  }

  /**
   * Every method returns at once, so any call made through AbstractFixedColumn on this instance
   * has no effect.
   */
  public class NullableFixedColumn extends AbstractFixedColumn {
    public NullableFixedColumn() {
      super();
    }

    @Override
    public void rebuild() {
      return;
    }

    @Override
    public void setColumnHeaderHeight(int size) {
      return;
    }

    @Override
    public void setRowHeight(int size, int rowNum) {
      return;
    }

    @Override
    public void setLayoutInRows() {
      return;
    }

    public void createColumnBottomFiller(GridBagConstraints constraint) {
      return;
    }

    @Override
    public void handleRowAddedEvent(int row_num) {
      return;
    }

    @Override
    public void renderColumnHeader() {
      return;
    }
  }

  /**
   * Navigates with six image buttons instead of a thumb; the grid listener wires each button's
   * action, and the overrides below just click the matching button.
   */
  protected class FixedScrollBar extends DataScrollBar {
    ImageButton firstset, prevset, previtem, nextitem, nextset, lastset;
    private boolean m_vertical = true;

    /**
     * The flag picks the axis: horizontal mode selects the icons with the _h suffix and
     * left-aligns the bar.
     */
    public FixedScrollBar(boolean flag) {
      super();
      m_vertical = flag;
      if (m_vertical) {
        setLayout(new FixedBoxLayout(this, 3));
      } else {
        setLayout(new FixedBoxLayout(this, 2));
        setAlignmentX(0.0F);
      }

      firstset = new ImageButton(getFramework(), ResourceFactory.makeIcon("webtop/client/icons/first_set"
          + (m_vertical ? "" : "_h") + ".png"));
      firstset.setFocusable(false);
      if (Webtop.inGuiTestMode()) {
        // In GUI test mode each button gets a name built from the form's test id, the tab number
        // and a role such as first, up or pagedown.
        firstset.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_" + "first");
      }
      add(firstset);
      m_gridListener.attachFirstSet(firstset);

      prevset = new ImageButton(getFramework(), ResourceFactory.makeIcon("webtop/client/icons/previous_set"
          + (m_vertical ? "" : "_h") + ".png"));
      // The four previous and next buttons have repeat enabled; the first and last buttons do not.
      prevset.setRepeatEnabled(true);
      prevset.setFocusable(false);
      if (Webtop.inGuiTestMode()) {
        prevset.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_" + "pageup");
      }
      add(prevset);
      m_gridListener.attachPreviousSet(prevset);

      previtem = new ImageButton(getFramework(), ResourceFactory.makeIcon("webtop/client/icons/prev_item"
          + (m_vertical ? "" : "_h") + ".png"));
      previtem.setRepeatEnabled(true);
      previtem.setFocusable(false);
      if (Webtop.inGuiTestMode()) {
        previtem.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_" + "up");
      }
      add(previtem);
      m_gridListener.attachPreviousItem(previtem);

      // Glue between the previous and next groups pushes them to opposite ends of the bar.
      if (m_vertical) {
        add(Box.createVerticalGlue());
      } else {
        add(Box.createHorizontalGlue());
      }

      nextitem = new ImageButton(getFramework(), ResourceFactory.makeIcon("webtop/client/icons/next_item"
          + (m_vertical ? "" : "_h") + ".png"));
      nextitem.setRepeatEnabled(true);
      nextitem.setFocusable(false);
      if (Webtop.inGuiTestMode()) {
        nextitem.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_" + "down");
      }
      add(nextitem);
      m_gridListener.attachNextItem(nextitem);

      nextset = new ImageButton(getFramework(), ResourceFactory.makeIcon("webtop/client/icons/next_set"
          + (m_vertical ? "" : "_h") + ".png"));
      nextset.setRepeatEnabled(true);
      nextset.setFocusable(false);
      if (Webtop.inGuiTestMode()) {
        nextset.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_" + "pagedown");
      }
      add(nextset);
      m_gridListener.attachNextSet(nextset);

      lastset = new ImageButton(getFramework(), ResourceFactory.makeIcon("webtop/client/icons/last_set"
          + (m_vertical ? "" : "_h") + ".png"));
      lastset.setFocusable(false);
      if (Webtop.inGuiTestMode()) {
        lastset.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_" + "last");
      }
      add(lastset);
      m_gridListener.attachLastSet(lastset);

      // Trailing 16-pixel strut along the bar's axis, matching the strut at the bottom of
      // RelativeScrollBar.
      if (m_vertical) {
        add(Box.createRigidArea(new Dimension(-1, 16)));
      } else {
        add(Box.createRigidArea(new Dimension(16, -1)));
      }

    }

    /**
     * Only the scrolling axis is capped, at content size plus 10; the other axis keeps the
     * inherited maximum.
     */
    @Override
    public Dimension getMaximumSize() {
      if (m_vertical) {
        int height = m_nonfreezedPart.getPreferredSize().height
            + m_nonfreezedColumnHeaderPart.getPreferredSize().height + 10;
        return new Dimension(super.getMaximumSize().width, height);
      } else {
        int width = m_nonfreezedPart.getPreferredSize().width
            + m_nonfreezedColumnHeaderPart.getPreferredSize().width + 10;
        return new Dimension(width, super.getMaximumSize().height);
      }
    }

    /**
     * diff is ignored: at most one click, and only while the button is enabled, so this goes
     * through the same action the grid listener attached.
     */
    @Override
    protected void nextBlock(int diff) {
      if (nextset.isEnabled()) {
        nextset.doClick();
      }
    }



    @Override
    protected void nextRec(int diff) {
      if (nextitem.isEnabled()) {
        nextitem.doClick();
      }
    }



    @Override
    protected void prevBlock(int diff) {
      if (prevset.isEnabled()) {
        prevset.doClick();
      }
    }



    @Override
    protected void prevRec(int diff) {
      if (previtem.isEnabled()) {
        previtem.doClick();
      }
    }

  }



  protected class GridScrollPane extends JScrollPane {
    private boolean m_vertical = true;

    /**
     * The assignment inside the condition stores the axis flag; only the horizontal pane is
     * left-aligned.
     */
    public GridScrollPane(Component view, boolean flag) {
      super(view);
      if (!(m_vertical = flag)) {
        setAlignmentX(0.0F);
      }
    }

    /**
     * In bidi mode the horizontal bar reports right-to-left orientation, so it lays out and
     * scrolls from the right.
     */
    public JScrollBar createHorizontalScrollBar() {
      return new ScrollBar(JScrollBar.HORIZONTAL) {
        public ComponentOrientation getComponentOrientation() {

          if (getFramework().isInBidiMode()) {
            return ComponentOrientation.RIGHT_TO_LEFT;
          }

          return super.getComponentOrientation();
        }
      };
    }

    /**
     * i is the height and j the width. When fill-out is on, both come from the inherited maximum.
     * Otherwise the scrolling axis is capped at content plus 10, and the other axis is held to the
     * preferred size.
     */
    @Override
    public Dimension getMaximumSize() {
      int i, j;
      if (m_fillOut) {
        i = super.getMaximumSize().height;
        j = super.getMaximumSize().width;

      } else if (m_vertical) {
        i = m_nonfreezedPart.getPreferredSize().height
            + m_nonfreezedColumnHeaderPart.getPreferredSize().height + 10;

        j = super.getPreferredSize().width;
      } else {
        j = m_nonfreezedPart.getPreferredSize().width
            + m_nonfreezedColumnHeaderPart.getPreferredSize().width + 10;
        i = super.getPreferredSize().height;
      }

      return new Dimension(j, i);
    }

    /**
     * The right fixed column gets the same border as the pane, so m_rightFixedColumn must exist
     * whenever a border is set.
     */
    @Override
    public void setBorder(Border border) {
      super.setBorder(border);
      m_rightFixedColumn.setBorder(border);
    }
  }

  /**
   * Target of RelativeScrollBar when the form asks for collected scrolling.
   */
  private DataScrollBar m_dataScrollBar;
  /**
   * Supplies the test id used in component names and the collected-scrolling switch.
   */
  private AbstractFormWidget m_form;

  /**
   * A thin vertical divider between column headers, 2 pixels wide and 10 to 50 high, showing a
   * horizontal resize cursor.
   */
  public class HeaderSeparator extends JSeparator {
    private Column m_column;

    public HeaderSeparator(Column col) {
      super(JSeparator.VERTICAL);
      this.setMaximumSize(new Dimension(2, 50));
      this.setMinimumSize(new Dimension(2, 10));
      m_column = col;
      this.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
      this.addMouseListener(new MouseAdapter() {
        // a double click adjusts the column to its content
        public void mouseClicked(MouseEvent e) {
          if (e.getClickCount() >= 2) {
            m_column.adjustToOptimalSizeOnContentCompleteColumn();
          }

        }
      });
    }
  }

  /**
   * Same sizing and double-click behaviour, drawn with InvisibleSeparatorUI. updateUI always
   * installs that UI, which is what makes the cast in getUI hold.
   */
  public class InvisibleHeaderSeparator extends HeaderSeparator {
    public InvisibleHeaderSeparator(Column col) {
      super(col);
    }

    public InvisibleSeparatorUI getUI() {
      return (InvisibleSeparatorUI) ui;
    }

    public void updateUI() {
      setUI(new InvisibleSeparatorUI());
    }

  }

  /**
   * Leading panel of one grid row. It takes its enabled state from the data source and registers
   * itself in m_rowHeaders under its row number.
   */
  public abstract class RowHeader extends JPanel implements FocusListener, KeyListener,
      MouseListener, DragGestureListener {
    protected int m_rowNumber;
    private Color m_backColor = null;
    private boolean m_selected = false;
    protected ImageButton m_rowCommandButton = null;
    private ImageButton m_rowAttachmentCommandButton = null;
    private ImageButton m_rowWarningIconButton = null;
    protected boolean m_enabled = true;
    private static final String DRILL_DOWN_COMMAND_ID = "open.detail";

    abstract JComponent getLeftMostComponent();

    protected abstract int getColumnIncrement();

    protected abstract int getBaseColumnWidth();

    protected abstract int getHorizonalPadding();

    /**
     * Extra width beyond the base column width; none by default.
     */
    protected int getAdditionalWidth() {
      return 0;
    }

    @Override
    public boolean isFocusable() {
      return super.isFocusable();

    }

    public Component getFirstEditableComponentInRow() {
      return getComponentToGainFocus(m_rowNumber + 1, false);
    }

    protected boolean isSelectableAndEnabled() {
      return m_selectable && m_enabled;
    }

    /**
     * Returns true at the first focusable child. A non-focusable child that is a Container ends
     * the loop with the answer from its own subtree.
     */
    private boolean hasFocusableChildren(Container cont) {
     Component[] comps = cont.getComponents();
      for (Component c : comps) {
        if (c.isFocusable()) {
          return true;
        }
        if (c instanceof Container) {
          return hasFocusableChildren((Container) c);
        }
      }
      return false;

    }

    /**
     * getHorizonalPadding, getBaseColumnWidth and getLeftMostComponent are called from this
     * constructor, before subclass fields are initialised, so overrides must not rely on those
     * fields.
     */
    public RowHeader(int rowNumber) {
      setLayout(new FlowLayout(FlowLayout.LEADING, getHorizonalPadding(), 0));
      m_rowNumber = rowNumber;

      if (m_framework.isInBidiMode()) {
        applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
      }

      // The spacer is the base width less padding on both sides: a base of 40 with padding 3 gives
      // a label 34 wide. Its height sets the row height.
      JLabel dummy = new JLabel();
      dummy.setPreferredSize(new Dimension(getBaseColumnWidth() - 2 * getHorizonalPadding(),
          m_tallestWidgetInRow));
      add(dummy);
      add(getLeftMostComponent());
      // init runs before the listeners are attached, so it sets up the enabled state, registration
      // and border of a fully built header.
      init(rowNumber);
      addFocusListener(this);
      addMouseListener(this);
      addKeyListener(this);
    }

    /**
     * Can be called again to rebind a header to another row: it re-reads the enabled flag,
     * re-registers under the new row number and refreshes the command and warning buttons, border
     * and test name.
     */
    public void init(int rowNumber) {
      m_rowNumber = rowNumber;
      // check if read-only
      boolean isEnabled = m_dataSource.isRowEnabled(m_rowNumber);

      // The enabled flag and the component both take the data source answer.
      m_enabled = isEnabled;
      setEnabled(isEnabled);

      // The header overwrites whatever header was held in this row's slot.
      m_rowHeaders.setElementAt(this, rowNumber);
      updateRowCommand();
      updateRowAttachmentCommand();
      updateRowWarningIcon();
      setBorder(getCellBorder4UI());
      if (Webtop.inGuiTestMode()) {
        setName(m_form.getTestId() + "_rh" + getTabNumber() + "_" + m_rowNumber);
      }
    }

  }



  
  
  /**
   * Keeps the given column header's hover flag in step with the pointer entering and leaving;
   * clicks, presses and releases are ignored.
   */
  public class MouseRepaintListener implements MouseListener{
      private ColumnHeader repaintingClass;
      public MouseRepaintListener(ColumnHeader repaintingClass){
          this.repaintingClass = repaintingClass;
      }
    public void mouseClicked(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {
        repaintingClass.setIsMouseOver(true);
    }
    public void mouseExited(MouseEvent e) {
        repaintingClass.setIsMouseOver(false);
    }  
  } 
  
  
}
