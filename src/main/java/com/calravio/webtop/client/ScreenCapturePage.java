package com.calravio.webtop.client;

import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.util.StringUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

public class ScreenCapturePage extends JLayeredPane 
{
	private static final int NUMBER_OF_ROWS = 4;
	private static final int NUMBER_OF_COLS = 5;
	private static final int GRID_TOTAL = NUMBER_OF_ROWS * NUMBER_OF_COLS;

	private String m_userContextName;
	private String[] m_currentPages = new String[GRID_TOTAL];
    private Vector<RecentlyClosedItem> m_buttons = new Vector<RecentlyClosedItem>();
    private Framework m_framework;
    
    private static final int THUMB_WIDTH = 260;
    private static final int THUMB_HEIGHT = 150;
    private static final int MIN_THUMB_WIDTH = 160;
    private static final int MIN_THUMB_HEIGHT = 95;
    private static final int GAP = 20;
    private static final int ACTION_CREATE = 1;
    private static final int ACTION_DELETE = 2;

    public class ScreenCapturePageLayout implements LayoutManager
    {
    	private ComponentListener m_componentListener = null;
    	
    	private void addResizeListener()
    	{
    		if (m_componentListener == null)
    		{
    			m_componentListener = new ComponentListener()
    			{
    				public void componentShown(ComponentEvent e)
    				{
    				}

    				/**
    				 * Whenever the parent window is resized, the layout may be invalidated.
    				 */
    				public void componentResized(ComponentEvent e) 
    				{
    					invalidate();
    				}

    				public void componentMoved(ComponentEvent e)
    				{
    					
    				}

    				public void componentHidden(ComponentEvent e) 
    				{
    					
    				}
    			};
    			// This is the component three levels up, the same one whose size drives
    			// getThumbWidth and getThumbHeight. It must already be in place when the first
    			// size is asked for. The null check above registers the listener only once.
    			ScreenCapturePage.this.getParent().getParent().getParent().addComponentListener(m_componentListener);
    		}
    	}

    	/**
    	 * Width of a large button for screen capture.
    	 * 
    	 * @return width of a button in pixels
    	 */
    	private int getThumbWidth()
    	{
    		Component comp = ScreenCapturePage.this.getParent().getParent().getParent();
    		
    		// Tile width: window width less three gaps, split across the columns, capped at
    		// THUMB_WIDTH, less one gap, floored at MIN_THUMB_WIDTH. Because the cap comes before
    		// the subtraction, the result never exceeds 240. For a 1000 px window: (1000 - 60) / 5
    		// = 188, min(260, 188) = 188, minus 20 gives 168.
    		int w = Math.min(THUMB_WIDTH, (comp.getWidth() - GAP - 2 * GAP) / NUMBER_OF_COLS) - GAP;
    		if (w < MIN_THUMB_WIDTH)
    			w = MIN_THUMB_WIDTH;
    		return w;
    	}
    	
    	/**
    	 * Height of a large button for screen capture.
    	 * 
    	 * @return height of a button in pixels
    	 */
    	private int getThumbHeight()
    	{
    		Component comp = ScreenCapturePage.this.getParent().getParent().getParent();
    		
    		// Same rule for height over the rows. For a 700 px window: (700 - 60) / 4 = 160,
    		// capped at 150, minus 20 gives 130. The result is never below MIN_THUMB_HEIGHT.
    		int h = Math.min(THUMB_HEIGHT, (comp.getHeight() - GAP - 2 * GAP) / NUMBER_OF_ROWS) - GAP;
    		if (h < MIN_THUMB_HEIGHT)
    			h = MIN_THUMB_HEIGHT;
    		return h;
    	}

    	public void addLayoutComponent(String name, Component comp) { }

    	public void removeLayoutComponent(Component comp) { }

    	/**
    	 * Determines preferred layout size.
    	 * Tells owner how large the page would like to be.
    	 * @param parent not used
    	 * @return preferred size
    	 */
    	public Dimension preferredLayoutSize(Container parent)
    	{
    		// The resize listener is hooked up lazily here, on the first size request, when the
    		// parent chain exists.
    		addResizeListener();
    		// Grid width with a gap before each column and one trailing gap. With 168 px tiles:
    		// (168 + 20) * 5 + 20 = 960.
    		int w = (getThumbWidth() + GAP) * NUMBER_OF_COLS + GAP;
    		int h = (getThumbHeight() + GAP) * NUMBER_OF_ROWS + GAP;
    		return new Dimension(w, h);
    	}

    	/**
    	 * Determines minimum layout size.
    	 * Tells owner how small the page needs to be for all the buttons to be
    	 * visible.
    	 * @param parent not used
    	 * @return minimum size
    	 */
    	public Dimension minimumLayoutSize(Container parent)
    	{
    		return preferredLayoutSize(parent);
    	}

    	/**
    	 * Determines layout of the buttons.
    	 * Positions buttons and their close buttons using their bounds.  Places them in order
    	 * from left to right, top to bottom.  Buttons are arranged in rows and columns in a grid.
    	 * @param parent not used
    	 */
    	public void layoutContainer(Container parent) 
    	{
    		int w = getThumbWidth();
    		int h = getThumbHeight();
    		// Left offset that centres the grid: half of what remains after five tiles and four
    		// inner gaps.
    		int startx = (int) (0.5 * (ScreenCapturePage.this.getWidth() - NUMBER_OF_COLS * w - (NUMBER_OF_COLS - 1) * GAP));
    		int y = GAP;
    		int x = startx;

    		// Only layout when all buttons have been created.
    		if (ScreenCapturePage.this.m_buttons.size() < GRID_TOTAL)
    			return;

    		RecentlyClosedItem b = null;

    		// Loop through each row and column, positioning buttons going left to right, top to bottom.
    		for (int i = 0; i < NUMBER_OF_ROWS; i++)
    		{
    			x = startx;
    			for (int j = 0; j < NUMBER_OF_COLS; j++)
    			{
    				b = ScreenCapturePage.this.m_buttons.elementAt(i * NUMBER_OF_COLS + j);
    				b.setBounds(x, y, w, h);
    				
    				// The close box sits 10 px in from the top-left corner in bidi mode and from
    				// the top-right corner otherwise. It is always 10 x 10.
    				if (m_framework.isInBidiMode())
    					b.getCloseButton().setBounds(x + 10, y + 10, 10, 10);
    				else
    					b.getCloseButton().setBounds(x + w - 20, y + 10, 10, 10);
    				x += w + GAP;
    			}
    			// Move down by as much as a button
    			y += h + GAP;
    		}
    	}
    }

    public class RecentlyClosedItem extends JButton
    {
    	private JButton m_closeButton;
    	private int m_index;
    	
    	public RecentlyClosedItem(ShortcutItem a_item, int a_index)
    	{
    		m_index = a_index;
    		
    		if (a_item == null)
    		{
    			setEnabled(false);
    			setIcon(ResourceFactory.makeIcon("laf/ux3/icons/cb_disabled.png"));
    		}
    		else
    		{
    			setText(a_item.getCleanText());
    		}
    		setFocusable(false);
    		
    		// Set up image based on action code or process name.
    		if (a_item != null)
    			setIcon(getImage(a_item));

    		m_closeButton = new JButton();
    		m_closeButton.setRolloverEnabled(true);
    		m_closeButton.setIcon(ResourceFactory.makeIcon("laf/ux3/icons/xclose_10x10.png"));
    		m_closeButton.setRolloverIcon(ResourceFactory.makeIcon("laf/ux3/icons/xclose_10x10_hover.png"));
    		m_closeButton.setOpaque(false);
    		m_closeButton.addActionListener(new ActionListener()
    		{
    			public void actionPerformed(ActionEvent e)
    			{
    				delete();
    			}
    		});
    		
    		// Whenever the mouse leaves or enters, we must repaint so the button
    		// appears in the correct look.
    		addMouseListener(new MouseAdapter()
    		{
    			public void mouseExited(MouseEvent e)  {
    				repaint();
    			}
    			public void mouseEntered(MouseEvent e) {
    				repaint();
    			}
    		});
    	}
    	
    	public boolean isDummy()
    	{
    		return !isEnabled();
    	}
    	
    	public void delete()
    	{
    		removeRecentlyClosed(m_index);
    	}
    	
        private ImageIcon getImage(ShortcutItem a_item)
        {
        	String sessionCode = a_item.getActionString();
        	
        	if (sessionCode != null && sessionCode.startsWith("<process "))
    	        return ResourceFactory.makeIcon("laf/ux3/icons/apps/process.png");
	        
        	if (sessionCode != null && sessionCode.length() > 5)
        	{
        		// Images map to the package and module parts of the session code
        		String packageCode = sessionCode.substring(0, 2);
        		String moduleCode = sessionCode.substring(2, 5);
        		ImageIcon icon = null;
	        	
        		// Try to map icon to specific package and module
        		icon = ResourceFactory.makeIcon("laf/ux3/icons/apps/" + packageCode + moduleCode + ".png");
	        		
        		// If failed, try the generic image of the package
        		if (icon != ResourceFactory.getMissingIcon())
        			return icon;

        		icon = ResourceFactory.makeIcon("laf/ux3/icons/apps/" + packageCode + ".png");
        		if (icon != ResourceFactory.getMissingIcon())
        			return icon;	
        	}
        	
    	    return ResourceFactory.makeIcon("laf/ux3/icons/apps/misc.png");
        }

        public JButton getCloseButton()
        {
        	return m_closeButton;
        }
        
    	public void paint(Graphics g)
    	{
    		Graphics2D g2d = (Graphics2D) g;
    		
    		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    		g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);

    		g.setColor(Color.WHITE);
    		g.fillRect(0, 0, getWidth(), getHeight());

    		Icon icon = getIcon();

    		g.setFont(getFont());

    		// Button model contains state information of the button.
    		ButtonModel model = getModel();
    		// Rollover state will be true when mouse is over the button.
    		if ((model.isRollover() || getCloseButton().getModel().isRollover()) && isEnabled() && !ScreenCapturePage.this.m_framework.getBusy())
    		{
    			// If mouse is over button, draw highlighted
    			g2d.setColor(Ux3LookAndFeel.getColorProperty("rec.closed.hover.tile"));
    			g2d.fillRoundRect(3, 3, getWidth() - 6, getHeight() - 6, 4, 4);
    			g2d.setColor(Ux3LookAndFeel.getColorProperty("rec.closed.hover.border"));
    			g2d.setStroke(new BasicStroke(5));
    			g2d.drawRoundRect(3, 3, getWidth() - 6, getHeight() - 6, 4, 4);
    			// The close button's visibility is set during painting, following the hover state.
    			// This is why the tile repaints on mouse enter and exit.
    			getCloseButton().setVisible(true);
    		}
    		else
    		{
    			g2d.setColor(Ux3LookAndFeel.getColorProperty("rec.closed.tile"));
    			g2d.fillRoundRect(1, 1, getWidth() - 2, getHeight() - 2, 4, 4);
    			g2d.setColor(Ux3LookAndFeel.getColorProperty("rec.closed.border"));
    			g2d.setStroke(new BasicStroke(1));
    			g2d.drawRoundRect(1, 1, getWidth() - 2, getHeight() - 2, 4, 4);
    			getCloseButton().setVisible(false);
    		}

    		if (icon != null)
    		{
    			// Icons set by this class are always ImageIcon, so the cast holds.
    			ImageIcon ii = (ImageIcon) getIcon();
    			if (m_framework.isInBidiMode())
    				g.drawImage(ii.getImage(), getWidth() - 15 - ii.getIconWidth(), 15, null);
    			else
    				g.drawImage(ii.getImage(), 15, 15, null);
    		}
    		
    		g.setColor(Ux3LookAndFeel.getColorProperty("normaltext"));
    		if (m_framework.isInBidiMode())
    			drawWrappingString(g, getText(), 5, 70, getWidth() - 2 * 10);
    		else
    			drawWrappingString(g, getText(), 15, 70, getWidth() - 2 * 10);
        }
    	    	
        public void drawWrappingString(Graphics g, String s, int x, int y, int width)
        {
        	FontMetrics fm = g.getFontMetrics();
        	int lineHeight = fm.getHeight();
    	    int curX = x;
    	    int curY = y;
    	    
    	    // Words are split on single spaces. Width is measured with a trailing space, so a line
    	    // breaks slightly early.
    	    String[] words = s.split(" ");

    	    String line = "";
    	    boolean first = true;
    	    for (String word : words)
    	    {
    	        // width of the word followed by a space
    	    	int wordWidth = fm.stringWidth(word + " ");

    	        // if the line is longer than the max width...
    	        if (curX + wordWidth >= x + width && !first)
    	        {
    	            // begin a newline
    	            curX = x;
    	            
    	            // The finished line is drawn first. The word that overflowed then starts the
    	            // next line.
    	            drawLine(g, line, x, curY, width);
    	            // move down
    	            curY += lineHeight;
    	            // start a new line
    	            line = word;
    	        }
    	        else
    	        {
    	        	if (!first)
    	        		line += " ";
    	            line += word;
    	        }
    	        curX += wordWidth;
    	        first = false;
    	    }
    	    
    	    drawLine(g, line, x, curY, width);
    	}
    	
    }

    public void drawLine(Graphics g, String line, int x, int y, int width)
	{
		if (m_framework.isInBidiMode())
		{
        	FontMetrics fm = g.getFontMetrics();
			int lineWidth = fm.stringWidth(line);
			// In bidi mode each line is right-aligned inside the given width.
			g.drawString(line, x + width - lineWidth, y);
		}
		else
			g.drawString(line, x, y);
	}
    
	public ScreenCapturePage(Framework a_framework)
    {   
		m_framework = a_framework;
		setLayout(new ScreenCapturePageLayout());

    	UserContext uc = UserContext.getInstance(getFramework().getCommLib());
    	m_userContextName = uc.getUserContextName();
    	// With an environment set, the file name becomes environment_user, which keeps each
    	// environment's recent list in its own file.
    	if (uc.getEnvironment() != null)
    		m_userContextName = uc.getEnvironment() + "_" + m_userContextName; 
		
		refresh();
    }

	private Framework getFramework()
	{
		return m_framework;
	}
	
	private String withoutParams(String a_shortcut)
	{
		int index = a_shortcut.indexOf("#P#");
		if (index != -1)
			return a_shortcut.substring(0, index);
		return a_shortcut;
	}
	
	private String getStartOfFileName()
	{
		// The path is LastStarted under the application directory, named from the user context
		// turned into an identifier. Callers append ".properties".
		return SystemUtil.getApplicationDirectory() + "LastStarted" + File.separator + StringUtil.stringToIdentifier(m_userContextName);
	}
	
	/**
     * Loads properties file and reinitializes the page.
     */
    private void refresh()
    {
    	//Remove all current components from screen capture page.
    	removeAll();
        // The buttons are rebuilt from the file every time. Without a file, the page stays empty
        // and layoutContainer skips layout.
        m_buttons.clear();

    	String name = getStartOfFileName();

    	Properties properties = new Properties();
    	File propertiesFile = new File(name + ".properties");
    	
		if (!propertiesFile.exists())
		{
			return;
		}
    	
		try
		{
			loadPropertiesFile(properties, propertiesFile);
			
			for (int i = 0; i < GRID_TOTAL; i++)
			{
				String item = properties.getProperty("item_" + i);
				
				// Each button corresponds to a large button that represents a 
				// recently closed screen.
                RecentlyClosedItem b = null;
                
                if (item != null)
                {
                	ShortcutItem shortcutItem = new ShortcutItem(getFramework());
                	// Each saved item is turned back into a shortcut so the tile can be executed
                	// and given a label and icon.
                	shortcutItem.load(null, "fakekey", item);
                	
                	// The stored page key drops everything from "#P#" on, so the same screen
                	// opened with other parameters maps to the same key.
                	m_currentPages[i] = withoutParams(item);
                	
                	b = createLargeButton(shortcutItem, m_currentPages[i], i);
                }
                else
                {
                	b = createLargeButton(null, "dummy", i);
                }
                // Each tile gets layer i*10 and its close button i*10+1, so a close button always
                // lies above its own tile.
                add(b, new Integer(i * 10));
                add(b.getCloseButton(), new Integer(i * 10 + 1));

                // Save button to enable easier layout.
                m_buttons.add(b);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
	        revalidate();
			repaint();
		}
    }

    private RecentlyClosedItem createLargeButton(final ShortcutItem a_shortcutItem, String a_currentPage, int a_index)
    {
        RecentlyClosedItem largeButton = new RecentlyClosedItem(a_shortcutItem, a_index);
        largeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	// On macOS a Ctrl-click does not open the page. Floating is chosen with Ctrl
            	// elsewhere and with Shift on macOS.
            	if (SystemUtil.isMacOS() && (e.getModifiers() & ActionEvent.CTRL_MASK) != 0)
            		return;
            	
            	boolean floating = false;
            	if (!SystemUtil.isMacOS() && (e.getModifiers() & ActionEvent.CTRL_MASK) != 0 ||
            		SystemUtil.isMacOS() && (e.getModifiers() & ActionEvent.SHIFT_MASK) != 0)
            		floating = true;
            	
            	// Dummy tiles have no shortcut item, so clicking them does nothing.
            	if (a_shortcutItem != null)
            	{
            		a_shortcutItem.setFloating(floating);
            		a_shortcutItem.execute();
            	}
            }
        });
    	return largeButton;
    }

    /**
     * Records the specified form as the most recently closed page, if the form
     * allows it.
     * @param a_form form to record.
     */
	public void takeScreenCapture(AbstractFormWidget a_form)
	{
		if(a_form != null && a_form.isScreenCapturePageEnabled())
		{
			createScreenShot(a_form);
		}
	}
	
	private String getValue(String a_savedItem, String a_prop)
	{
		// Returns the text between prop=" and the next ";. When the property is missing, the
		// result is "". Two items that both lack appl and action therefore count as the same
		// session.
		int index = a_savedItem.indexOf(a_prop + "=\"");
		if (index != -1)
		{
			a_savedItem = a_savedItem.substring(index);
			a_savedItem = a_savedItem.substring(a_savedItem.indexOf("=\"") + 2);
			a_savedItem = a_savedItem.substring(0, a_savedItem.indexOf("\";"));
			return a_savedItem;
		}
		return "";
	}
	
	private boolean isSameSession(String a_savedItem1, String a_savedItem2)
	{
		if (a_savedItem1 == null || a_savedItem2 == null)
			return false;
		
		// Sessions match on appl and action alone. Any other saved fields, parameters among them,
		// are ignored.
		return (getValue(a_savedItem1, "appl").equals(getValue(a_savedItem2, "appl")) && 
				getValue(a_savedItem1, "action").equals(getValue(a_savedItem2, "action")));
	}
	
	/**
     * Stores the shortcut of the given form as the first item in the properties file.
     * If the same session is already present, it is moved to the front; otherwise
     * the oldest item is dropped.
     * @param a_form form to store.
     */
    private synchronized void createScreenShot(AbstractFormWidget a_form)
    {
        try
        {
        	String name = getStartOfFileName();

        	Properties properties = new Properties();
        	
        	ShortcutItem scItem = a_form.getShortcutItem(false, false);
        	StringBuffer savedItem = new StringBuffer();
        	scItem.save(savedItem);
        	
        	// The default index is the last slot. Shifting items 0..18 forward overwrites item_19,
        	// so the oldest entry drops out. If the same session is already at slot i, only items
        	// 0..i-1 move, and its old copy at i is overwritten, which moves it to the front.
        	int index = GRID_TOTAL - 1;
        	for (int i = 0; i < GRID_TOTAL; i++)
        	{
        		if (isSameSession(savedItem.toString(), m_currentPages[i]))
        		{
        			index = i;
        			break;
        		}
        	}
        	
    		File propertiesFile = new File(name + ".properties");
        	shiftThumbs(properties, propertiesFile, ACTION_CREATE, index);
        	
        	properties.setProperty("item_0", savedItem.toString());
        	
        	// The shift can still leave repeats in the stored list; they are removed here before
        	// saving.
        	checkForDoubles(properties);
        	
            savePropertyFile(properties, propertiesFile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        callRefresh();
    }

	private void checkForDoubles(Properties a_properties) throws FileNotFoundException, IOException
	{
		for (int i = 0; i < GRID_TOTAL; i++)
		{
			String item = a_properties.getProperty("item_" + i);
			if (item != null)
			{
				// Check for duplicates of the same session.  If there are 2 of the same item, get rid of the second.
				int j = i + 1;
				while (j < GRID_TOTAL)
				{
					String otherItem = a_properties.getProperty("item_" + j);
					if (isSameSession(item, otherItem))
					{
						// The next item has moved into position j, so check it again.
						shiftThumbs(a_properties, null, ACTION_DELETE, j);
						// j is not advanced, because the entry after j has just moved into slot j.
						continue;
					}
					j++;
				}
			}
		}
	}

	private void shiftThumbs(Properties a_properties, File a_propertiesFile, int a_action,
			int a_index) throws FileNotFoundException, IOException
	{
		// A null file means "use the given properties as they are". A file that does not exist
		// leaves the properties untouched, so CREATE on a first save only writes item_0.
		if (a_propertiesFile == null || a_propertiesFile.exists())
		{
			loadPropertiesFile(a_properties, a_propertiesFile);

			switch (a_action)
			{
			case ACTION_CREATE :
				// Move all items before index one position further
				for (int i = a_index - 1; i >= 0; i--)
				{
					String item = a_properties.getProperty("item_" + i);
					if (item != null)
						a_properties.setProperty("item_" + (i + 1), item);
				}
				break;
			case ACTION_DELETE :
				// The deleted slot and the slots after it are moved down in m_currentPages too, so
				// it stays lined up with the item_N keys until the next refresh.
				m_currentPages[a_index] = "";
				a_properties.remove("item_" + a_index);
				// Only keys that are present are moved. An item_N missing in the middle leaves its
				// slot empty rather than closing the gap.
				for (int i = a_index + 1; i < GRID_TOTAL; i++)
				{
					String item = a_properties.getProperty("item_" + i);
					if (item != null)
					{
						m_currentPages[i - 1] = m_currentPages[i];
						a_properties.remove("item_" + i);
						a_properties.setProperty("item_" + (i - 1), item);
					}
				}
				break;
			}
		}
	}

    public boolean isStartedByFrontend()
    {
        return false;
    }

    /**
     * Removes the recently closed page at the given index.
     * 
     * @param a_index position of the page to remove
     */
    public synchronized void removeRecentlyClosed(int a_index)
    {
        try
        {
        	String name = getStartOfFileName();
        	
        	Properties properties = new Properties();
        	
    		File propertiesFile = new File(name + ".properties");
        	shiftThumbs(properties, propertiesFile, ACTION_DELETE, a_index);
        	
            savePropertyFile(properties, propertiesFile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        callRefresh();
    }

	private void callRefresh()
	{
		Runnable r = new Runnable()
		{
		    public void run()
		    {
		    	refresh();
		    }
		};
		// refresh removes and adds components, so it is queued on the event dispatch thread rather
		// than run on the calling thread.
		SwingUtilities.invokeLater(r);
	}

	private void loadPropertiesFile(Properties a_properties, File a_propertiesFile) throws
			FileNotFoundException, IOException
	{
		if (a_propertiesFile == null)
			return;
		
		FileInputStream fis = new FileInputStream(a_propertiesFile);
		a_properties.load(fis);
		fis.close();
	}
	
	private void savePropertyFile(Properties a_properties, File a_propertiesFile)
			throws FileNotFoundException, IOException
	{
		// The LastStarted directory is created on the first save.
		a_propertiesFile.getParentFile().mkdirs();
		
		FileOutputStream fos = new FileOutputStream(a_propertiesFile);
		a_properties.save(fos, "");
		fos.close();
	}
}
