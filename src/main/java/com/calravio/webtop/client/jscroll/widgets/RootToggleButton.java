package com.calravio.webtop.client.jscroll.widgets;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Workbook;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.IconUIResource;

/**
 * This class is a toggle button that offers a popup menu for
 * its associated frame.
 */
public class RootToggleButton extends javax.swing.JToggleButton implements DesktopConstants, FrameAccessorInterface, MouseListener
{
	/**
	 * The associated internal frame related to this component.
	 */
	private JScrollInternalFrame associatedFrame;
	
	/**
	 * The caption for this tab item.
	 */
	private String m_text;
	
	/**
	 * string holding the selected color.
	 */
	private String m_color;
	
	/**
	 * holds the name of the icon to display when tab is active.
	 */
	private String m_imageActiveTab;
	
	/**
	 * holds the name of the icon to display when tab is inactive.
	 */
	private String m_imageInActiveTab;	
	
	/**
	 * the maximum number of characters to display in caption.
	 */
	private int m_maxChar = 2000;
	
	/**
	 * whether or not the close menu item should be enabled.
	 */
	private boolean m_enableclose = true;

	/**
	 * reference to the action listener of this object.
	 */
	private ActionListener m_listener;
	
	/**
	 * Builds a tab button for one internal frame; the listener passed here is kept so destroy()
	 * can detach it again.
	 */
	public RootToggleButton(ActionListener listener, String tab_text, boolean enableclose, ImageIcon imageActiveTab, ImageIcon imageInActiveTab, String color)
	{
		// The caption goes through the overridden setText again once the fields are initialized,
		// so it is stored in m_text and truncated against m_maxChar.
		super(tab_text);
		this.m_listener = listener;
		if (tab_text != null)
			setText(tab_text);

		m_color = color;
		
		// set up the icon for this tab when possible.
		if (imageInActiveTab != null)
		{
			this.setIcon(imageInActiveTab);
			this.setSelectedIcon(imageActiveTab);
		} else {
			this.setIcon(imageActiveTab);
		}
		// if color color to the icon
		if (m_color != null)
		{
			// Any colour name other than the six listed falls back to black.
			Color col;
			if (color.equals("red"))
				col = Color.red;
			else if (color.equals("green"))
				col = Color.green;
			else if (color.equals("white"))
				col = Color.white;
			else if (color.equals("blue"))
				col = Color.blue;
			else if (color.equals("aqua"))
				col = Color.cyan;
			else if (color.equals("yellow"))
				col = Color.yellow;
			else
				col = Color.black;
			// Draws a 10x10 colour square, outlined in black, at the left edge; the 14-pixel left
			// inset leaves 4 pixels between the square and the caption.
			Border decoBorder = new Border()
			{
				public Insets getBorderInsets(Component c)
				{
					return new Insets(0, 14, 0, 0);
				}
				public boolean isBorderOpaque()
				{
					return true;
				}
				public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
				{
					g.setColor(col);
					// The square is centred vertically: with a height of 30, the offset is
					// (30-10)/2 = 10.
					g.fillRect(x, y + (int)(0.5*(height-10)), 10, 10);
					g.setColor(Color.black);
					g.drawRect(x, y + (int)(0.5*(height-10)), 10, 10);
				}
			};
			// The existing look-and-feel border stays outside, and the colour square is drawn
			// inside it.
			this.setBorder(new CompoundBorder(this.getBorder(), decoBorder));
		}
		enableClose(enableclose);
		
		// add the event listeners.
		addActionListener(listener);
		// The button listens to its own mouse events so a popup trigger can open the frame menu.
		addMouseListener(this);
	}
	
	/**
	 * Removes both listeners added in the constructor; call this when the tab is discarded so it
	 * stops receiving events.
	 */
	public void destroy()
	{
		// remove the event listeners.
		removeMouseListener(this);
		removeActionListener(m_listener);		
	}
	
	/**
	 * return the caption of this tab item (not the truncated caption to 
	 * display on the item itself).
	 * @return	the caption of this tab item.
	 */
	public String getLabelText()
	{
		return m_text;
	}
	
	/**
	 * set the maximum number of characters to display of the entire caption. To see
	 * the entire caption, use *getLabelText*()
	 * @param max_char - the maximum number of characters to display of the entire caption.
	 */
	public void setMaxChar(int max_char)
	{
		m_maxChar = max_char;
		// Re-runs truncation on the full caption, so a new limit also applies to text that was set
		// earlier.
		setText(m_text); // redraw
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.AbstractButton#setText(java.lang.String)
	 */
	public void setText(String text)
	{
		// m_text always keeps the full caption; only the displayed text is shortened.
		m_text = text;
		String new_text = m_text;
		// A caption longer than the limit ends in "..": with a limit of 6, "Customers" becomes
		// "Cust..". With a limit of 2 or less, nothing is shown.
		if (new_text.length() > m_maxChar)
		{
			if (m_maxChar > 2)
				new_text = new_text.substring(0, m_maxChar - 2) + "..";
			else
				new_text = "";
		}
		super.setText(new_text);
	}

	/**
	 * whether or not the close menu item should be enabled.
	 * @param enableclose - true if the close menu item should be enabled, false otherwise.
	 */
	public void enableClose(boolean enableclose)
	{
		m_enableclose = enableclose;
	}
	
	public boolean getEnableClose()
	{
		return m_enableclose;
	}
	
	public String getImageActiveTab()
	{
		return m_imageActiveTab;
	}

	public String getImageInActiveTab()
	{
		return m_imageInActiveTab;
	}

	public String getColor()
	{
		return m_color;
	}
	
	/**
	 * associate a component with this tab item.
	 * @param component - the component to associate to this tab item.
	 */
	public void setAssociatedFrame(JScrollInternalFrame component)
	{
		this.associatedFrame = component;
	}

	/**
	 * return the component associated to this tab item.
	 */
	public JScrollInternalFrame getAssociatedFrame()
	{
		return associatedFrame;
	}

	/**
	 * Only sets the changed colour; passing false never restores the previous foreground.
	 */
	public void flagContentsChanged(boolean isChanged)
	{
		if (isChanged)
			setForeground(CONTENTS_CHANGED_COLOR);
	}

	/**
	 * create the popup menu.
	 * @return the popup menu.
	 */
	private JPopupMenu createPopupMenu()
	{
		// The menu is rebuilt on every popup, so the enabled states reflect the frame's state at
		// that moment.
		JPopupMenu popy = new JPopupMenu();

		Framework frame = Framework.getInstance();
		
		// RESTORE
		JMenuItem restore_item = new JMenuItem();
		restore_item.setText(UIManager.getString("InternalFrameTitlePane.restoreButtonText"));
		Icon restore_icon = UIManager.getIcon("InternalFrame.minimizeIcon");
		// An icon is set only when the look and feel supplies it as an IconUIResource.
		if (restore_icon instanceof IconUIResource)
			restore_item.setIcon(restore_icon);
        restore_item.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent event)
        	{
        		try
        		{
        			// The frame is de-iconified before it is un-maximized. Vetoed changes are
        			// ignored, so the menu action simply has no effect.
        			associatedFrame.setIcon(false);
        			associatedFrame.setMaximum(false);
        		} catch (Exception exc)
        		{
        		}
        	}
        });
        // Restore is offered only when there is something to restore to, that is, when the frame
        // is maximized or iconified.
        restore_item.setEnabled(associatedFrame.isMaximum() || associatedFrame.isIcon());
        popy.add(restore_item);		
		
		
		
		// MAXIMIZE
		JMenuItem max_item = new JMenuItem();
        max_item.setText(UIManager.getString("InternalFrameTitlePane.maximizeButtonText"));
        Icon max_icon = UIManager.getIcon("InternalFrame.maximizeIcon");
        if (max_icon instanceof IconUIResource)
        	max_item.setIcon(max_icon);
        max_item.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent event)
        	{
        		try
        		{
        			// The frame must leave the iconified state before it can be maximized.
        			associatedFrame.setIcon(false);
            		associatedFrame.setMaximum(true);
        		} catch (Exception exc)
        		{
        		}
        	}
        });
        if (associatedFrame.isMaximum())
        	max_item.setEnabled(false);
        popy.add(max_item);
        
        // MINIMIZE
        JMenuItem min_item = new JMenuItem();
        min_item.setText(UIManager.getString("InternalFrameTitlePane.minimizeButtonText"));
        Icon min_icon = UIManager.getIcon("InternalFrame.iconifyIcon");
        if (min_icon instanceof IconUIResource)
            min_item.setIcon(min_icon);
        min_item.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent event)
        	{
        		try
        		{
        			// The frame leaves the maximized state first so that, once de-iconified, it
        			// returns to its normal size.
        			associatedFrame.setMaximum(false);
        			associatedFrame.setIcon(true);
        		} catch (Exception exc)
        		{
        		}
        	}
        });
        if (associatedFrame.isIcon())
        	min_item.setEnabled(false);
        popy.add(min_item);
        
        popy.addSeparator();
        
        // CLOSE
		JMenuItem close_item = new JMenuItem();
        close_item.setText(UIManager.getString("InternalFrameTitlePane.closeButtonText"));
		Icon close_icon = UIManager.getIcon("InternalFrame.closeIcon");
		if (close_icon instanceof IconUIResource)
			close_item.setIcon(close_icon);
        close_item.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent event)
        	{
        		// Closes the top form of the workbook page that holds this frame; nothing happens
        		// when no page holds it.
        		Framework framework = Framework.getInstance();
        		Workbook workbook = framework.getWorkbook();
        		Workbook.TabPage page = workbook.findTabPage(associatedFrame);
				if (page != null)
					page.close();
        	}
        });
        if (!m_enableclose)
        	close_item.setEnabled(false);
        popy.add(close_item);
		
        
		// set the orientation of the popy.
        popy.applyComponentOrientation(frame.getComponentOrientation());
        
        return popy;
	}

	/*
	 * (non-Javadoc)
	 * @see MouseListener#mouseClicked(MouseEvent)
	 */
	public void mouseClicked(MouseEvent event){}

	/*
	 * (non-Javadoc)
	 * @see MouseListener#mouseEntered(MouseEvent)
	 */
	public void mouseEntered(MouseEvent event){}

	/*
	 * (non-Javadoc)
	 * @see MouseListener#mouseExited(MouseEvent)
	 */
	public void mouseExited(MouseEvent event){}

	/*
	 * (non-Javadoc)
	 * @see MouseListener#mousePressed(MouseEvent)
	 */
	public void mousePressed(MouseEvent event)
	{
		mouseReleased(event);
	}

	/* (non-Javadoc)
	 * @see MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent event)
	{
		// launch the popup menu when required.
		if (event.isPopupTrigger())
		{
			JPopupMenu popy = createPopupMenu();
			// The popup is opened on press or release, whichever the platform reports as the
			// popup trigger.
			popy.show(this, event.getX(), event.getY());
			return;
		}
	}
}
