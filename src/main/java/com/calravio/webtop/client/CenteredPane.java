/*
 * Hosts a layered pane whose own layout places up to four components: one centered or filling
 * component, two pinned to the east corners, and a side panel on the west edge that stays
 * collapsed to an 8-pixel handle. The side panel opens and closes by a 500 ms slide that run()
 * drives by queuing itself again on the Swing event thread. It also opens by itself once the
 * pointer rests on it, or a drag hovers over it, for 500 ms, via a one-shot timer. Dragging its
 * inner edge resizes it. In bidi mode every placement is mirrored, so the side panel sits at the
 * right edge.
 */
package com.calravio.webtop.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class CenteredPane extends JPanel implements Runnable, MouseMotionListener, MouseListener, ActionListener, DropTargetListener {
  private JLayeredPane m_layeredPane;
  /**
   * Each slot holds at most one component; the setters remove the previous one from the layered
   * pane before adding the new one.
   */
  private JComponent m_centeredComponent, m_topEastComponent, m_bottomEastComponent, m_westComponent;
  /**
   * Time the last show or hide began; run() and isAnimating() measure elapsed time from it, and
   * setWestComponent resets it to null.
   */
  private Date m_startTime;
  /**
   * The side panel starts collapsed; m_dragging stays true from the start of a resize drag until
   * the mouse is released.
   */
  private boolean m_westComponentIsHidden = true, m_dragging;
  /**
   * One of the three constants below, read by CenteredLayout on each layout pass.
   */
  private int m_centeredPanePosition = CENTERED_HORIZONTAL_AND_VERTICAL;
  public static int CENTERED_ONLY_VERTICAL = 1;
  public static int CENTERED_HORIZONTAL_AND_VERTICAL = 2;
  public static int FILL = 3;
  
  /**
   * Width in pixels of the handle strip that stays visible when the side panel is collapsed; the
   * border draws the handle in this strip.
   */
  public static int VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT = 8;
  
  /**
   * Border for the side panel that reserves the handle strip on its inner edge (right side
   * normally, left side in bidi mode) plus two pixels at the bottom, and paints the handle with an
   * arrow showing which way the panel will move.
   */
  public class WestComponentBorder implements Border {
  	public Insets getBorderInsets(Component c) {
  		if (!m_bidiMode)
  			return new Insets(0, 0, 2, VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT); 
  		else
  			return new Insets(0, VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT, 2, 0); 
  	}
  	public boolean isBorderOpaque() { return false; }
		/**
		 * When not in bidi mode, x is shifted to the strip on the right edge; for a 200-pixel-wide
		 * panel x becomes 192.
		 */
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			if (!m_bidiMode)
				x = x + width - VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT;
			
			// Arrows are spaced at height / (n + 1), so the single arrow drawn here sits at
			// mid-height.
			int n = 1;

			// Title bar colors from the look and feel are used when defined; otherwise both colors
			// fall back to the panel defaults.
			Color bgc = UIManager.getColor("ContainerTitleBar.background");
			Color fgc = UIManager.getColor("ContainerTitleBar.foreground");
			if (bgc == null) {
				bgc = UIManager.getColor("Panel.background");
				fgc = UIManager.getColor("Panel.foreground");
			}
			
  		g.setColor(bgc);
			g.fillRect(x, y, VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT, height);
			
			g.setColor(fgc);
			int h = height / (n + 1);
			// Collapsed in normal mode, or open in bidi mode, gives a triangle pointing right
			// (apex at x + 6); the other two cases point left, so the arrow always points the way
			// the panel would move.
			if (m_westComponentIsHidden != m_bidiMode) {
				for (int i = 1; i <= n; i++) {
					int[] xs = { x + 1, x + 6, x + 1 };
					int[] ys = { y + i * h, y + i * h + 5, y + i * h + 10 };
					g.fillPolygon(xs, ys, 3);
				}
			}
			else {
				for (int i = 1; i <= n; i++) {
					int[] xs = { x + 1, x + 6, x + 6 };
					int[] ys = { y + i * h + 5, y + i * h, y + i * h + 10 };
					g.fillPolygon(xs, ys, 3);
				}
			}

      // A black separator runs along the inner edge, and a two-pixel line along the bottom matches
      // the bottom inset.
      g.setColor(Color.BLACK);				
			if (!m_bidiMode) {
				g.drawLine(x + VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT - 1, 0, x + VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT - 1, height);
				g.drawLine(0, height - 2, x + VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT, height - 2);
				g.drawLine(0, height - 1, x + VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT, height - 1);
			}
			else {
				g.drawLine(x, 0, x, height);
				g.drawLine(0, height - 2, x + VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT + width, height - 2);
				g.drawLine(0, height - 1, x + VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT + width, height - 1);
			}
		}
	}
  
  /**
   * Sets absolute bounds for the layered pane's children from the current fields; it ignores
   * constraints and reports the container's current size as both its preferred and its minimum
   * size.
   */
  private class CenteredLayout implements LayoutManager {
  	public void addLayoutComponent(String name, Component comp) { }
  	public void removeLayoutComponent(Component comp) { }
  	public Dimension preferredLayoutSize(Container target) { return target.getSize(); }
  	public Dimension minimumLayoutSize(Container target) { return preferredLayoutSize(target); }
  	public void layoutContainer(Container target) {
  		int w = target.getWidth();
  		int h = target.getHeight();
  		Dimension p = null;
  		
  		if (m_centeredComponent != null) {
  			// FILL takes the whole pane except the handle strip when a side panel exists; in
  			// normal mode the strip is on the left, so the component starts at x = 8.
  			if (m_centeredPanePosition == FILL) {
  				if (m_westComponent != null) {
  					if (!m_bidiMode)
  						m_centeredComponent.setBounds(VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT, 0, w - VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT, h);
  					else
  						m_centeredComponent.setBounds(0, 0, w - VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT, h);
  				}
  				else
  					m_centeredComponent.setBounds(0, 0, w, h);
  			}
  			else {
	  			// Otherwise the component keeps its preferred size and is centered vertically;
	  			// e.g. a pane of 800 x 600 with preferred size 300 x 200 gives y = 200, and x =
	  			// 250 when also centered horizontally, else x = 0.
	  			p = m_centeredComponent.getPreferredSize();
	  			int x = 0;
	  			if (m_centeredPanePosition == CENTERED_HORIZONTAL_AND_VERTICAL)
	  				x = (int) (.5 * (w - p.width));
	  			m_centeredComponent.setBounds(x, (int) (.5 * (h - p.height)), p.width, p.height);
  			}
  		}
  		// Corner components keep their preferred size, with a 10-pixel margin from the top or
  		// bottom and from the east edge, or from the left edge in bidi mode.
  		if (m_topEastComponent != null) {
  			p = m_topEastComponent.getPreferredSize();
  			if (!m_bidiMode)
  				m_topEastComponent.setBounds(w - p.width - 10, 10, p.width, p.height);
  			else
  				m_topEastComponent.setBounds(10, 10, p.width, p.height);
  		}
  		if (m_bottomEastComponent != null) {
  			p = m_bottomEastComponent.getPreferredSize();
  			if (!m_bidiMode)
  				m_bottomEastComponent.setBounds(w - p.width - 10, h - p.height - 10, p.width, p.height);
  			else
  				m_bottomEastComponent.setBounds(10, h - p.height - 10, p.width, p.height);
  		}
  		// The side panel keeps the width it already has (e.g. from a resize drag) and spans the
  		// full height; collapsed, it is pushed off the pane so only the 8-pixel handle shows, e.g.
  		// width 200 gives x = -192 normally or x = w - 8 in bidi mode.
  		if (m_westComponent != null) {
  			if (!m_bidiMode) {
	  			if (m_westComponentIsHidden)
	  				m_westComponent.setBounds(-m_westComponent.getBounds().width + VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT, 0, m_westComponent.getBounds().width, h);
	  			else
	  				m_westComponent.setBounds(0, 0, m_westComponent.getBounds().width, h);
  			}
  			else {
  				if (m_westComponentIsHidden)
	  				m_westComponent.setBounds(w - VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT, 0, m_westComponent.getBounds().width, h);
	  			else
	  				m_westComponent.setBounds(w - m_westComponent.getBounds().width, 0, m_westComponent.getBounds().width, h);
  			}
  		}
  	}
  }
  
  private boolean m_bidiMode = false;
  
  public CenteredPane(Framework a_fw) {
  	this(a_fw.isInBidiMode());
  }
  
  /**
   * The layered pane fills this panel; every slot component goes into it, not into this panel.
   */
  public CenteredPane(boolean a_bidimode) {
  	setLayout(new BorderLayout());
  	m_layeredPane = new JLayeredPane();
  	m_layeredPane.setLayout(new CenteredLayout());
  	add(m_layeredPane, BorderLayout.CENTER);
  	m_bidiMode = a_bidimode;
  }
  
  public void setCenteredPanePosition(int a_position) {
  	m_centeredPanePosition = a_position;
  	validate();
  }
  
  /**
   * a_z is the layer in the layered pane; components on higher layers paint above those on lower
   * ones.
   */
  public void setCenteredComponent(JComponent a_component, int a_z) {
  	if (m_centeredComponent != null) {
  		m_layeredPane.remove(m_centeredComponent);
  	}
  	m_centeredComponent = a_component;
  	m_layeredPane.add(m_centeredComponent, new Integer(a_z));
  }
  
	/**
	 * One-shot 500 ms timer whose action opens the side panel; it is created on the first
	 * setWestComponent call.
	 */
	private Timer m_autoShowTimer;
  public void setTopEastComponent(JComponent a_component, int a_z) {
  	if (m_topEastComponent != null) {
  		m_layeredPane.remove(m_topEastComponent);
  	}
  	m_topEastComponent = a_component;
  	m_layeredPane.add(m_topEastComponent, new Integer(a_z));
  }

  public void setBottomEastComponent(JComponent a_component, int a_z) {
  	if (m_bottomEastComponent != null) {
  		m_layeredPane.remove(m_bottomEastComponent);
  	}
  	m_bottomEastComponent = a_component;
  	m_layeredPane.add(m_bottomEastComponent, new Integer(a_z));
  }
  
  /**
   * Used only so that a drag hovering over the side panel can trigger auto-open; it is replaced
   * together with the side panel.
   */
  private DropTarget m_dropTarget;
  
  /**
   * Resets to collapsed with no slide pending, detaches listeners, border and drop target from the
   * old panel and attaches them to the new one; null just removes the old panel. The mouse and
   * drag handlers use the timer created here.
   */
  public void setWestComponent(JComponent a_component, int a_z) {
  	m_startTime = null;
  	m_westComponentIsHidden = true;
  	if (m_autoShowTimer == null) { 
  		m_autoShowTimer = new Timer(500, this);
  		m_autoShowTimer.setRepeats(false);
  		m_autoShowTimer.stop();
  	}
  	if (m_westComponent != null) {
  		m_westComponent.removeMouseMotionListener(this);
  	  m_westComponent.removeMouseListener(this);
  	  m_westComponent.setBorder(new EmptyBorder(0, 0, 0, 0));
  		m_layeredPane.remove(m_westComponent);
  		m_dropTarget.removeDropTargetListener(this);
  		m_dropTarget = null;
  	}
  	m_westComponent = a_component;
  	if (m_westComponent != null) {
  		m_westComponent.addMouseMotionListener(this);
  	  m_westComponent.addMouseListener(this);
  	  m_westComponent.setBorder(new WestComponentBorder());
  		m_layeredPane.add(m_westComponent, new Integer(a_z));
  		m_dropTarget = new DropTarget(m_westComponent, DnDConstants.ACTION_COPY_OR_MOVE, this);
  	}
  }
  
  public JComponent getWestComponent() {
  	return m_westComponent;
  }
  
  /**
   * Flips the state, stamps the start time and queues run() on the event thread; when the panel is
   * already collapsed this does nothing.
   */
  public void hideWestComponent() {
  	if (!m_westComponentIsHidden) {
  		m_startTime = new Date();
  		m_westComponentIsHidden = true;
  		SwingUtilities.invokeLater(this);
  	}
  }
  
  /**
   * Mirror of hideWestComponent for opening.
   */
  public void showWestComponent() {
  	if (m_westComponentIsHidden) {
  		m_startTime = new Date();
  		m_westComponentIsHidden = false;
  		SwingUtilities.invokeLater(this);
  	}
  }
  
  public boolean isWestComponentHidden() {
  	return m_westComponentIsHidden;
  }
  
  /**
   * True for 500 ms after a show or hide began, or while a resize drag is in progress; mouseMoved
   * uses it to hold back the resize cursor.
   */
  public boolean isAnimating() {
  	Date now = new Date();
  	return (m_startTime != null && (now.getTime() - m_startTime.getTime()) < 500) || m_dragging;
  }
  
  /**
   * One animation frame: moves the side panel by the distance due for the elapsed time, clamps at
   * the end position and queues itself again until it gets there.
   */
  public void run() {
  	if (m_westComponent == null) return;
  	Date now = new Date();
  	long d = now.getTime() - m_startTime.getTime();
  	// Distance covered so far is the travel (width minus handle) times d / 500; a 208-pixel panel
  	// moves 0.4 pixels per ms, 100 pixels at 250 ms and the full 200 at 500 ms.
  	int x = (int)((m_westComponent.getBounds().width - VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT) * .002 * d);
  	if (!m_bidiMode) {
	  	if (!m_westComponentIsHidden) {
	  		// Opening slides from x = -(width - 8) toward 0 and stops at 0.
	  		x = x - m_westComponent.getBounds().width + VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT;
	  		if (x > 0)
	  			x = 0;
	  		m_westComponent.setLocation(x, 0);
	  		if (x < 0)
	  			SwingUtilities.invokeLater(this);
	  	}
	  	else {
	  		// Closing slides from 0 toward -(width - 8).
	  		x = -x;
	  		if (x < -m_westComponent.getBounds().width + VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT)
	  			x = -m_westComponent.getBounds().width + VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT;
	  		m_westComponent.setLocation(x, 0);
	  		if (x > -m_westComponent.getBounds().width + VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT)
		  		SwingUtilities.invokeLater(this);
	  	}
  	}
  	else {
  		// Bidi mode mirrors this against the pane width w: opening moves left from w - 8 to w -
  		// width, and closing moves back right to w - 8.
  		int w = getWidth();
  		
	  	if (!m_westComponentIsHidden) {
	  		x = -x + w - VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT;
	  		if (x < w - m_westComponent.getBounds().width)
	  			x = w - m_westComponent.getBounds().width;
	  		m_westComponent.setLocation(x, 0);
	  		if (x > w - m_westComponent.getBounds().width)
	  			SwingUtilities.invokeLater(this);
	  	}
	  	else {
	  		x = x + w - m_westComponent.getBounds().width;
	  		if (x > w - VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT)
	  			x = w - VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT;
	  		m_westComponent.setLocation(x, 0);
	  		if (x < w - VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT)
		  		SwingUtilities.invokeLater(this);
	  	}
  	}
  }

	/**
	 * Any movement over the side panel restarts the auto-open timer, so it opens once the pointer
	 * rests for 500 ms; when it is already open the timer's action changes nothing.
	 */
	public void mouseMoved(MouseEvent e) {
		m_autoShowTimer.restart();
		
		if (!isAnimating() && !m_westComponentIsHidden) {
			if (!m_bidiMode) {
				// The resize cursor appears only while the panel is open and not sliding, with the
				// pointer in the handle strip but off its outermost pixels; width 200 gives x from
				// 193 to 198.
				if ((m_westComponent.getBounds().width - e.getX()) < VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT &&
						(m_westComponent.getBounds().width - e.getX()) > 1) {
					setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
					return;
				}
			}
			else {
				if (e.getX() < VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT &&
						e.getX() > 0) {
					setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
					return;
				}
			}
		}
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Resizing happens only after mouseMoved set the resize cursor; the new width follows the
	 * pointer plus three pixels, and pointer positions inside the handle width are ignored.
	 */
	public void mouseDragged(MouseEvent e) {
		if (getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
			m_dragging = true;
			
			if (!m_bidiMode) {
				if (e.getX() > VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT) {
					m_westComponent.setBounds(m_westComponent.getBounds().x, m_westComponent.getBounds().y, e.getX() + 3, m_westComponent.getBounds().height);
					m_westComponent.validate();
				}
			}
			else {
				// In bidi mode the left edge follows the pointer while the right edge stays put;
				// width 200 with the pointer at x = 50 gives width 153 and moves x by 47.
				int w = m_westComponent.getBounds().width - e.getX() + 3;
				if (w > VISIBLE_PART_OF_HIDDEN_WEST_COMPONENT) {
					m_westComponent.setBounds(m_westComponent.getBounds().x + e.getX() - 3, m_westComponent.getBounds().y, w, m_westComponent.getBounds().height);
					m_westComponent.validate();
				}
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Entering the collapsed panel starts the countdown to auto-open.
	 */
	public void mouseEntered(MouseEvent e) {
		if (m_westComponentIsHidden) {
			m_autoShowTimer.restart();
		}
	}

	/**
	 * Leaving cancels any pending auto-open; during a drag the resize cursor is kept.
	 */
	public void mouseExited(MouseEvent e) {
		if (!m_dragging)
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		m_autoShowTimer.stop();
	}
	
	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
			m_dragging = false;
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Fired by the auto-open timer.
	 */
	public void actionPerformed(ActionEvent e) {
		showWestComponent();
	}
	
	/**
	 * A drag hovering over the collapsed panel opens it after 500 ms unless it leaves first; drops
	 * themselves are not handled here.
	 */
	public void dragEnter(DropTargetDragEvent dtde) {
		if (m_westComponentIsHidden)
			m_autoShowTimer.start();
	}
	public void dragExit(DropTargetEvent dte) {
		m_autoShowTimer.stop();
	}
	public void dragOver(DropTargetDragEvent dtde) { }
	public void drop(DropTargetDropEvent dtde) { }
	public void dropActionChanged(DropTargetDragEvent dtde) { }
}
