package com.calravio.webtop.client.toplevelmenu;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Makes the popup of a menu scroll when it has more items than fit on the screen: while the popup
 * is shown it holds only the items that fit, between an up and a down arrow item. Holding the
 * mouse over an arrow scrolls. When the popup closes, all items are put back.
 */
public class MenuScroller
{
  /**
   * Milliseconds between scroll steps while the mouse rests on an arrow.
   */
  private static final int SCROLL_DELAY = 120;

  private JPopupMenu m_popupMenu;
  /**
   * Every item of the popup while it is scrolled. It is null while the popup holds all its items
   * itself, and the other methods take null as not scrolled.
   */
  private Component[] m_items;
  private int m_first;
  private int m_visibleCount;
  private final JMenuItem m_upItem = new ArrowItem("\u25b2", -1);
  private final JMenuItem m_downItem = new ArrowItem("\u25bc", 1);
  private final PopupMenuListener m_listener = new PopupMenuListener()
  {
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
      showScrollable();
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
      restoreItems();
    }

    public void popupMenuCanceled(PopupMenuEvent e)
    {
      restoreItems();
    }
  };

  public MenuScroller(JMenu a_menu)
  {
    // Items are cut down when the popup opens and put back when it closes or is cancelled. dispose
    // detaches the listener.
    m_popupMenu = a_menu.getPopupMenu();
    m_popupMenu.addPopupMenuListener(m_listener);
  }

  /**
   * Detaches the scroller from its menu; the menu keeps all its items.
   */
  public void dispose()
  {
    if (m_popupMenu != null)
    {
      restoreItems();
      m_popupMenu.removePopupMenuListener(m_listener);
      m_popupMenu = null;
    }
  }

  private void showScrollable()
  {
    // Starts from the full list in case the popup is still scrolled.
    restoreItems();
    Component[] items = m_popupMenu.getComponents();
    if (items.length == 0)
    {
      return;
    }
    // Starts at 1 so the division below never divides by zero.
    int itemHeight = 1;
    for (int i = 0; i < items.length; i++)
    {
      itemHeight = Math.max(itemHeight, items[i].getPreferredSize().height);
    }
    // A headless environment has no screen, so every item fits and nothing scrolls.
    int screenHeight = GraphicsEnvironment.isHeadless() ? Integer.MAX_VALUE
      : GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height;
    // Two rows are kept for the arrows. A screen 800 high with items 20 high shows 38 items.
    int fits = screenHeight / itemHeight - 2;
    // With room for fewer than three rows, the popup is left as it is.
    if (items.length <= fits || fits < 1)
    {
      return;
    }
    m_items = items;
    m_visibleCount = fits;
    m_first = 0;
    refresh();
  }

  private void refresh()
  {
    m_popupMenu.removeAll();
    m_popupMenu.add(m_upItem);
    for (int i = m_first; i < m_first + m_visibleCount; i++)
    {
      m_popupMenu.add(m_items[i]);
    }
    m_popupMenu.add(m_downItem);
    // Disabled arrows stop their timers, so scrolling halts at either end.
    m_upItem.setEnabled(m_first > 0);
    m_downItem.setEnabled(m_first + m_visibleCount < m_items.length);
    m_popupMenu.revalidate();
    m_popupMenu.repaint();
  }

  private void scroll(int a_step)
  {
    // Keeps first between 0 and length minus visibleCount. With 50 items and 38 shown, that is 0
    // to 12.
    int first = Math.max(0, Math.min(m_items.length - m_visibleCount, m_first + a_step));
    if (first != m_first)
    {
      m_first = first;
      refresh();
    }
  }

  private void restoreItems()
  {
    if (m_items != null)
    {
      Component[] items = m_items;
      // Cleared first, so another call does nothing, and the timer stops scrolling.
      m_items = null;
      m_popupMenu.removeAll();
      for (int i = 0; i < items.length; i++)
      {
        m_popupMenu.add(items[i]);
      }
    }
  }

  /**
   * An arrow item; while the mouse is on it (armed) it scrolls one item per timer tick.
   */
  private class ArrowItem extends JMenuItem
  {
    private final Timer m_timer;

    ArrowItem(String a_text, final int a_step)
    {
      super(a_text);
      setHorizontalAlignment(SwingConstants.CENTER);
      m_timer = new Timer(SCROLL_DELAY, new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // The timer can still tick after the items are restored; then nothing scrolls.
          if (m_items != null)
          {
            scroll(a_step);
          }
        }
      });
      // The item is armed while the mouse is on it. Disabling it also changes the model, which
      // stops the timer.
      getModel().addChangeListener(new ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          if (getModel().isArmed() && isEnabled())
          {
            m_timer.start();
          }
          else
          {
            m_timer.stop();
          }
        }
      });
    }

    protected void fireActionPerformed(ActionEvent a_event)
    {
      // a click on an arrow scrolls and keeps the popup open
    }
  }
}
