/*
 * Bar of collapsible groups: each Group is a header button followed by its content panel, and only
 * the active group's content is visible, filling the space RowLayout leaves over. addGroup,
 * showGroup, removeActiveGroup and refreshUI keep m_groups, the child components and m_activeGroup
 * in step, with the children always in header, content order. Headers are reordered by drag and
 * drop. The drag source and the drop target are different Group objects, so they share progress
 * through the bar's fromGroup and toGroup fields. Key bindings and header popup menus switch, add,
 * remove and rename groups.
 */
package com.calravio.webtop.client.groupbar;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.RowLayout;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.shortcutbar.ShortcutGroupBar;
import com.calravio.webtop.client.widgets.ScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

public abstract class GroupBar extends JPanel {

  /**
   * Header button for one group that owns its GroupContent and is both drag source and drop target
   * for reordering. The caption lives in m_text, which the overridden getText returns, so the
   * button UI paints it and paint can blank it out.
   */
  public class Group extends JButton implements Transferable, DragSourceListener, DragGestureListener, DropTargetListener {
    GroupContent m_groupContent = null;

    public Group(String a_text, Component a_content, boolean a_scrollableContent) {
      super("");
      setText(a_text);
      setAlignmentX(LEFT_ALIGNMENT);
      // A null content is replaced by an empty white panel, so every group has something to show.
      if (a_content == null) {
        a_content = new JPanel();
        a_content.setBackground(Color.white);
      }
      m_groupContent = new GroupContent(a_content, a_scrollableContent);
      m_groupContent.setBackground(Color.white);

      // Drags are started through dragSource below with this Group as the Transferable, which
      // offers no flavors, so no data travels; the reorder relies only on fromGroup and toGroup.
      transferHandler = new TransferHandler() {
        public Transferable createTransferable(JComponent c) {
          return new Group(getText(), null, true);
        }
      };
      setTransferHandler(transferHandler);
      dragSource = new DragSource();
      dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
      new DropTarget(this, DnDConstants.ACTION_MOVE, this);

    }

    /**
     * A drop is acceptable only while a source and a different target are both recorded.
     */
    private boolean acceptDrag() {
      if (fromGroup == null) return false;
      if (toGroup == null) return false;
      if (fromGroup == toGroup) return false;
      return true;
    }

    /**
     * Exactly one argument is non-null; the cursor context comes from it and gets a move-drop or
     * no-drop cursor according to acceptDrag.
     */
    private void checkCursor(DragSourceDragEvent dragEvent, DragSourceEvent sourceEvent) {
      DragSourceContext c;
      if (dragEvent == null) c = sourceEvent.getDragSourceContext();
      else c = dragEvent.getDragSourceContext();
      if (acceptDrag()) c.setCursor(DragSource.DefaultMoveDrop);
      else c.setCursor(DragSource.DefaultMoveNoDrop);
    }

    /**
     * Installs the reordered list, rebuilds the children from it and opens the dragged group.
     */
    private void moveGroups(Group from, Group to) {
      Vector<Group> groupsArranged = reArrangeGroups(from, to);
      m_groups.removeAllElements();
      m_groups = groupsArranged;
      refreshUI();
      showGroup(from);
    }

    /**
     * One pass over m_groups that compares screen positions, not indexes: a dragged group lying
     * below or right of the target goes before it, otherwise after it, and is skipped at its old
     * place, so the size is kept. Example, vertical [A,B,C,D]: dropping D on B gives [A,D,B,C];
     * dropping A on C gives [B,C,A,D].
     */
    private Vector<Group> reArrangeGroups(Group dragFrom, Group dragTo) {
      Vector<Group> newGroupsOrder = null;
      newGroupsOrder = new Vector<Group>(m_groups.size());
      for (int i = 0; i < m_groups.size(); i++) {
        Group group = (Group) m_groups.get(i);
        if (!m_layout.isHorizontalLayout()) {
          // vertical
          if (dragFrom.getY() > dragTo.getY()) {
            if (group.equals(dragTo)) newGroupsOrder.add(dragFrom);
            if (!group.equals(dragFrom)) newGroupsOrder.add(group);
          } else {
            if (!group.equals(dragFrom)) newGroupsOrder.add(group);
            if (group.equals(dragTo)) newGroupsOrder.add(dragFrom);
          }
        } else {
          if (dragFrom.getX() > dragTo.getX()) {
            if (group.equals(dragTo)) newGroupsOrder.add(dragFrom);
            if (!group.equals(dragFrom)) newGroupsOrder.add(group);
          } else {
            if (!group.equals(dragFrom)) newGroupsOrder.add(group);
            if (group.equals(dragTo)) newGroupsOrder.add(dragFrom);
          }
        }
      }
      return newGroupsOrder;
    }

    public void dragEnter(DropTargetDragEvent dtde) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
      // Hovering another header records it as the target and opens it at once; hovering the source
      // leaves toGroup alone. The repaint draws the insertion marker.
      if (!(toGroup == this || fromGroup == this)) {
        toGroup = this;
        toGroup.activate();
      }
      repaint();
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    public void dragExit(DropTargetEvent dte) {
      // Clearing the target makes a drop outside any header fall back to the bar's drop.
      toGroup = null;
      repaint();
    }

    public void drop(DropTargetDropEvent dtde) {
      if (!(fromGroup == null || toGroup == null)) {
        dtde.acceptDrop(DnDConstants.ACTION_MOVE);
        moveGroups(fromGroup, toGroup);
        dtde.dropComplete(true);
      } else {
        // With no reorder in progress, for instance a drag from elsewhere, the event goes to
        // GroupBar.drop, which rejects it unless a subclass overrides it.
        GroupBar.this.drop(dtde);
      }
    }

    public void dragGestureRecognized(DragGestureEvent dge) {
      // The source is recorded before the drag starts, because the target side reads fromGroup.
      fromGroup = this;
      dragSource.startDrag(dge, DragSource.DefaultMoveDrop, this, this);
    }

    public void dragEnter(DragSourceDragEvent dsde) {
      checkCursor(dsde, null);
    }

    public void dragOver(DragSourceDragEvent dsde) {
      checkCursor(dsde, null);
    }

    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    public void dragExit(DragSourceEvent dse) {
      checkCursor(null, dse);
    }

    public void dragDropEnd(DragSourceDropEvent dsde) {
      // Both ends are cleared however the drag ended, so the next drag starts without markers.
      fromGroup = null;
      toGroup = null;
    }

    public DataFlavor[] getTransferDataFlavors() {
      return null;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
      return false;
    }

    public Object getTransferData(DataFlavor flavor) {
      return null;
    }

    public void setText(String a_text) {
      m_text = a_text;
      // A null text hides the whole header; any other value, an empty string included, shows it.
      setVisible(m_text != null);
      repaint();
    }

    public String getText() {
      return m_text;
    }

    public Component getContent() {
      return m_groupContent.getContent();
    }

    public Dimension getMinimumSize() {
      return new Dimension(0, getCalculatedHeight());
    }

    public Dimension getMaximumSize() {
      // Fills the parent's full width, so the header must already be in a container.
      return new Dimension(getParent().getWidth(), getCalculatedHeight());
    }

    public Dimension getPreferredSize() {
      return new Dimension(getParent().getWidth(), getCalculatedHeight());

    }

    private int getCalculatedHeight() {
      // Height is the smaller of the button's natural height and s_height plus the border's top
      // and bottom insets; with insets of 2 and 2, a taller button is held to 24 pixels.
      return Math.min(super.getPreferredSize().height,
          s_height + getBorder().getBorderInsets(Group.this).bottom + getBorder().getBorderInsets(Group.this).top);
    }

    /**
     * Adds add, remove and rename items, or nothing for a hidden header; the remove item acts on
     * the active group, which need not be this one.
     */
    public void getDefaultMenuItems(JPopupMenu a_menu) {
      if (!isVisible()) return;
      Framework frameWork = m_framework;
      JMenuItem popupItem = new JMenuItem();
      AbstractAction addgroupAction = new AbstractAction(frameWork.getResource("WT_SCP_POP_ADD_GROUP.text"), null) {
        public void actionPerformed(ActionEvent ev) {

          // The cast requires this bar to be a ShortcutGroupBar; any other subclass throws
          // ClassCastException here.
          AddGroupDialog dlg = new AddGroupDialog(GroupBar.this.m_framework, (ShortcutGroupBar) GroupBar.this);
          dlg.showModal();

        }
      };
      popupItem.setAction(addgroupAction);
      a_menu.add(popupItem);
      JMenuItem popupItem2 = new JMenuItem();
      AbstractAction removeGroupAction = new AbstractAction(frameWork.getResource("WT_SCP_POP_REMOVE_GROUP.text"), null) {
        public void actionPerformed(ActionEvent ev) {
          // The last group cannot be removed and only gets an information box; this also keeps
          // showFirstGroup in removeActiveGroup from reading an empty list.
          if (m_groups.size() > 1) {
            InternalFrame msgBox = new InternalFrame(getFramework()) {
              @Override
              public boolean beforeOK() {
                removeActiveGroup();
                return true;
              }
            };
            msgBox.setContent(new JLabel(frameWork.getResource("WT_SCP.deletegroup")));
            msgBox.addOKButton();
            msgBox.addCancelButton();
            msgBox.showModal();
          } else {
            InternalFrame msgBox = new InternalFrame(getFramework());
            msgBox.setContent(new JLabel(frameWork.getResource("WT_SCP.lastgroup")));
            msgBox.addOKButton();
            msgBox.showModal();
          }
        }
      };
      popupItem2.setAction(removeGroupAction);
      a_menu.add(popupItem2);
      JMenuItem popupItem3 = new JMenuItem();
      AbstractAction renamegroupAction = new AbstractAction(frameWork.getResource("WT_SCP_POP_RENAME_GROUP.text"), null) {
        public void actionPerformed(ActionEvent ev) {
          RenameGroupDialog dlg = new RenameGroupDialog(getFramework(), Group.this);
          dlg.showModal();
        }
      };
      popupItem3.setAction(renamegroupAction);
      a_menu.add(popupItem3);
    }

    public void activate() {
      showGroup(this);
    }

    public void paint(Graphics g) {
      if (!isVisible()) return;
      if (!m_layout.isHorizontalLayout()) {
        // In vertical layout the button UI paints the caption itself through the overridden
        // getText.
        super.paint(g);
        if (!(fromGroup == null || toGroup == null || fromGroup == toGroup)) {
          if (toGroup == Group.this) { // Draw triangle in cell
            int height = getHeight();
            // The marker mirrors reArrangeGroups: at the top edge when the source lies below,
            // since it will land before this header, otherwise at the bottom edge.
            if (fromGroup.getY() > toGroup.getY()) {
              g.fillPolygon(new int[] { 10, 5, 15 }, new int[] { 3, 8, 8 }, 3);
              g.fillRect(0, 0, 20, 2);
            } else {
              g.fillPolygon(new int[] { 5, 10, 14 }, new int[] { height - 7, height - 3, height - 7 }, 3);
              g.fillRect(0, height - 2, 20, 2);
            }
          }
        }
        return;
      }
      // paint the button without text, then draw the text rotated
      String copyText = m_text;
      // The caption becomes a space while the button paints, so the UI draws no flat text, and is
      // restored before being drawn rotated.
      m_text = " ";
      super.paint(g);
      m_text = copyText;
      int width = getWidth();
      int height = getHeight();
      getText();
      FontMetrics fm = g.getFontMetrics();
      int textWidth = fm.stringWidth(m_text), textHeight = fm.getHeight();
      int x = 0, y = 0;
      if (m_layout.isHorizontalLayout()) {
        if (!(fromGroup == null || toGroup == null || fromGroup == toGroup)) {
          if (toGroup == Group.this) { // Draw triangle in cell
            int groupWidth = getWidth();
            // Left-edge marker when the source lies to the right and lands before this header,
            // right-edge marker otherwise.
            if (fromGroup.getX() > toGroup.getX()) {
              g.fillPolygon(new int[] { 3, 8, 8 }, new int[] { 10, 5, 15 }, 3);
              g.fillRect(0, 1, 2, 20);
            } else {
              g.fillPolygon(new int[] { groupWidth - 3, groupWidth - 8, groupWidth - 8 }, new int[] { 10, 5, 15 }, 3);
              g.fillRect(groupWidth - 2, 1, 2, 20);
            }
          }
        }
        // After translating to (x, y) and rotating by -90 degrees the string runs upward from y.
        // Example: width 24, height 100, textWidth 40, textHeight 14, ascent 11 give x = 5 + 11 =
        // 16 and y = 30 + 40 = 70, so the text spans y 30 to 70, centred.
        x = ((width - textHeight) / 2) + fm.getAscent();
        y = ((height - textWidth) / 2) + textWidth;
      } else {
        x = (width - textWidth) / 2;
        y = ((height - textHeight) / 2) + fm.getAscent();
      }
      Graphics2D g2d = (Graphics2D) g;
      g2d.translate(x, y);
      if (m_layout.isHorizontalLayout()) {
        g2d.rotate(Math.toRadians(-90));
      } else g2d.rotate(Math.toRadians(0));
      g2d.setColor(getForeground());
      int offset = 0;
      g2d.drawString(m_text, offset, offset);

    }

    protected void refreshDescription(String a_desc) {
      setText(a_desc);
    }

    /**
     * Holds a group's content, optionally inside a borderless ScrollPane that is registered with
     * the bar's layout.
     */
    private class GroupContent extends JPanel {
      Component m_content = null;

      boolean m_visible = false;

      public GroupContent(Component c, boolean a_scrollBars) {
        setLayout(new BorderLayout());
        if (a_scrollBars) {
          ScrollPane pane = new ScrollPane(c);
          pane.setBorder(BorderFactory.createEmptyBorder());
          add(pane, BorderLayout.CENTER);
          m_layout.setScrollPaneToAutoHorizontalLayoutToo(pane);
        } else {
          add(c, BorderLayout.CENTER);
        }
        // Keeps the caller's component, not the scroll pane, so getContent returns what addGroup
        // received.
        m_content = c;
      }

      public void setVisible(boolean visible) {
        m_visible = visible;
        super.setVisible(visible);
      }

      public Component getContent() {
        return m_content;
      }

      /**
       * Maximum equals preferred, so layouts that respect maximum sizes do not stretch it past
       * that.
       */
      public Dimension getMaximumSize() {
        return getPreferredSize();
      }

    }

    private String m_text;
  }

  private static final int s_height = 20;

  /**
   * The only group whose content is visible; null until the first addGroup and after
   * removeAllGroups.
   */
  private Group m_activeGroup = null;

  /**
   * Header display order; refreshUI and reordering rebuild the child components from it.
   */
  private Vector/* Group */m_groups = new Vector();

  private RowLayout m_layout;

  private Framework m_framework;

  private TransferHandler transferHandler;

  private DragSource dragSource;

  /**
   * Drag source and current drop target, shared by every header of this bar because source and
   * target listeners live in different Group objects.
   */
  private Group fromGroup;

  private Group toGroup;

  protected GroupBar(Framework a_fw) {
    m_framework = a_fw;
    m_layout = new RowLayout(0);
    m_layout.setAutoHorizontalLayout(true);
    setLayout(m_layout);
    setBackground(Color.white);

    // Bindings in this map fire while focus is anywhere inside the bar.
    InputMap keyMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap actionMap = this.getActionMap();

    // ctrl+shift+down (or) ctrl+shift+numpad down
    keyMap.put(KeyStroke.getKeyStroke("control shift DOWN"), "nextgroupfocus");
    keyMap.put(KeyStroke.getKeyStroke("control shift KP_DOWN"), "nextgroupfocus");
    actionMap.put("nextgroupfocus", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // Moves to the next group and stops at the last without wrapping; with no groups the size
        // check fails and nothing happens.
        int i = m_groups.indexOf(m_activeGroup);
        i++;
        if (i < m_groups.size()) {
          showGroup((Group) m_groups.elementAt(i));
          requestFocus();
        }
      }
    });

    // ctrl+shift+up (or) ctrl+shift+numpad up
    keyMap.put(KeyStroke.getKeyStroke("control shift UP"), "prevgroupfocus");
    keyMap.put(KeyStroke.getKeyStroke("control shift KP_UP"), "prevgroupfocus");

    actionMap.put("prevgroupfocus", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // Moves to the previous group; at the first group nothing happens.
        int i = m_groups.indexOf(m_activeGroup);
        if (i > 0) {
          showGroup((Group) m_groups.elementAt(--i));
          requestFocus();
        }
      }
    });

  }

  public Framework getFramework() {
    return m_framework;
  }

  /**
   * Adds the header, then its content, keeping the pairs refreshUI also builds. The first group
   * added becomes active and fills the remaining space; later groups start with their content
   * hidden.
   */
  public Group addGroup(String a_name, JComponent a_content, boolean a_scrollableContent) {
    final Group newGroup = new Group(a_name, a_content, a_scrollableContent);
    newGroup.addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        showGroup(newGroup);
      }
    });
    add(newGroup);
    m_groups.add(newGroup);
    if (m_activeGroup == null) {
      m_activeGroup = newGroup;
      ((RowLayout) getLayout()).setComponentFillingTheRemainder(m_activeGroup.m_groupContent);
    }

    newGroup.m_groupContent.setVisible(newGroup == m_activeGroup);
    add(newGroup.m_groupContent);
    return newGroup;
  }

  public Group addGroup(String a_name, JComponent a_content) {
    return addGroup(a_name, a_content, true);
  }

  public void showFirstGroup() {
    showGroup((Group) m_groups.elementAt(0));
  }

  /**
   * Needs an active group, so addGroup must have run; reselecting the active group does nothing.
   * Otherwise it hides the old content, shows the new and gives it the remaining layout space.
   */
  public void showGroup(Group a_group) {
    if (a_group == m_activeGroup) return;

    m_activeGroup.m_groupContent.setVisible(false);
    Component content = a_group.m_groupContent;
    content.setVisible(true);
    m_activeGroup = a_group;
    ((RowLayout) getLayout()).setComponentFillingTheRemainder(m_activeGroup.m_groupContent);
    updateUI();
  }

  public Group getActiveGroup() {
    return m_activeGroup;
  }

  public Component getContentActiveGroup() {
    if (m_activeGroup == null) return null;
    return m_activeGroup.getContent();
  }

  /**
   * Clears only the list and the active group; child components stay until refreshUI runs.
   */
  public void removeAllGroups() {
    m_groups.removeAllElements();
    m_activeGroup = null;
  }

  public Enumeration/* Group */getGroupElements() {
    return m_groups.elements();
  }

  /**
   * Returns the first group in display order whose text equals the name, or null.
   */
  public Group getGroupForName(String a_groupName) {
    for (Enumeration e = getGroupElements(); e.hasMoreElements();) {
      Group group = (Group) e.nextElement();
      // Groups whose text is null (hidden groups) are skipped.
      if ((group != null) && (group.m_text != null) && (group.m_text.equals(a_groupName))) return group;
    }
    return null;
  }

  protected int getActiveGroupNumber() {
    return m_groups.indexOf(m_activeGroup);
  }

  protected void getMenuItems(Group a_group, JPopupMenu a_menu) {
  }

  public void getObjectMenuItems(JPopupMenu a_menu) {
    if (m_activeGroup != null) getMenuItems(m_activeGroup, a_menu);
  }

  public void getClassMenuItems(JPopupMenu a_menu) {
  }

  /**
   * m_activeGroup still points at the removed group, so showFirstGroup sees a different group,
   * hides the removed content and opens the new first one; an emptied list makes elementAt throw.
   */
  public void removeActiveGroup() {
    m_groups.removeElement(m_activeGroup);
    refreshUI();
    updateUI();
    showFirstGroup();
  }

  public void refreshUI() {
    // removeAll drops every child, so only listed groups come back, in header, content order.
    removeAll();
    for (Enumeration e = getGroupElements(); e.hasMoreElements();) {
      Group group = (Group) e.nextElement();
      add(group);
      add(group.m_groupContent);
    }
    updateUI();
  }

  public void requestFocus() {
    // Focuses the active content when it accepts focus requests, else its header; a group must be
    // active and its content must be a JComponent.
    if (((JComponent) getContentActiveGroup()).isRequestFocusEnabled()) getContentActiveGroup().requestFocus();
    else getActiveGroup().requestFocus();
  }

  public boolean requestFocusInWindow() {
    if (((JComponent) getContentActiveGroup()).isRequestFocusEnabled()) return getContentActiveGroup().requestFocusInWindow();
    else return getActiveGroup().requestFocusInWindow();
  }

  public void drop(DropTargetDropEvent e) {
    // Default for drops that are not group reorders.
    e.rejectDrop();
  }

}
