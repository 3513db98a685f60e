/*
 * Shows one shortcut of a shortcut bar as a Swing button that opens, locates, edits, moves and
 * persists that shortcut. An item works in one of two modes: with a ShortcutProvider it only holds
 * an id and the provider supplies label, icons, badge text, execution and storage; otherwise it
 * holds its own label, backend name, tree path, action, type and parameter table. Drag and drop
 * carries a shortcut as tag-delimited text built by createShortcutDescription and read back by
 * createShortcutItemFromShortDescription, and the static s_draggedItem, s_nextItem, s_buffer and
 * s_shortcutProvider fields tie the drag source, drop target and paste together. Saving writes
 * name="value"; pairs that load parses back. Sizing, saving, painting and key handling dereference
 * m_shortcutBar, so setShortcutBar must come before them.
 */
package com.calravio.webtop.client.shortcutbar;

import com.jidesoft.docking.DockingManager;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Base64;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.NavigationPathCallback;
import com.calravio.webtop.client.RowLayout;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.FocusManager;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.client.xml.XMLParseException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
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
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ShortcutItem extends JButton implements KeyListener, DropTargetListener,
        DragGestureListener, DragSourceListener, FrameworkReferent {

    /**
     * Values of m_app with special handling here: S_APP_URL items also save docked and
     * showAtStartup, and an S_APP_ERP item loaded with an empty type gets the type "session".
     */
    public static final String S_APP_ERP = "erp";
    public static final String S_APP_URL = "internet";
    public static final String S_APP_EBOKS = "eboks";
    public static final String S_APP_FOLDER = "folder";

    /**
     * Shared by both icon sizes in updateUI; only the left and right sides have a 5-pixel gap.
     */
    public static final EmptyBorder s_shortcutItemBorder = new EmptyBorder(0, 5, 0, 5); // top, left, bottom, right
	/**
	 * Prefix that marks action parameters among the saved attributes; a parameter "x" is written
	 * as #P#x="value"; and load strips the prefix again.
	 */
	private static final String s_paramIdentifier = "#P#";
    /**
     * Class-wide clipboard shared by cut, copy, paste and drop; the Paste menu entry is enabled
     * only while it is non-null.
     */
    private static ShortcutItem s_buffer;
  	private ShortcutBar m_shortcutBar;

    /**
     * Last text given to setText, without the HTML wrapping or the appended additional text, so
     * updateUI can reapply it.
     */
    private String m_text = ""; //$NON-NLS-1$
  private String m_desc =""; //$NON-NLS-1$
    /**
     * Backend name; getBackend and shortenTreePath resolve it through m_framework.getBackend.
     */
    private String m_app  = null; //$NON-NLS-1$
    private String m_action =""; //$NON-NLS-1$
    private String m_type; //$NON-NLS-1$
    private String m_treepath; //$NON-NLS-1$
	/**
	 * Extra parameters for starting the action; save writes only String values and skips the
	 * runtime keys it lists.
	 */
	private Hashtable m_actionParams;
	/**
	 * Lazily filled by getBackend and reset by update so a changed m_app is resolved again.
	 */
	private AbstractBackend m_backend;

	/**
	 * shouldBeDocked treats null and every value except "false" (any case) as docked.
	 */
	private String m_docked;  // true, false or null
	private String m_showAtStartup; // true or anything else...

	/**
	 * Label set by rename or loaded from storage; for provider items it wins over the provider's
	 * label in repaintShortcut.
	 */
	private String m_changedLabel;
    /**
     * Label as stored, before translation through UserContext.getI18NValue, so saving can write
     * back the untranslated value.
     */
    private String m_i18nLabel;
    private String m_id;
	
   /**
    * Non-null means provider mode; most methods branch on this first.
    */
   protected ShortcutProvider m_shortcutProvider;
  /**
   * Provider of the last item whose drag text was produced; an item rebuilt from text holding only
   * an ID is bound to it, since the text carries no provider.
   */
  private static ShortcutProvider s_shortcutProvider;
	private final Framework m_framework;
  /**
   * Number of clicks that executes the shortcut, taken from the look and feel.
   */
  private int clickCount = 1;
	/**
	 * When true, execute passes "floating" = "true" to the started application or tree node.
	 */
	private boolean m_floating = false;
    
	/**
	 * Builds the drag text, e.g. label "Orders", backend "erp" and all else null gives
	 * <LABEL>Orders</LABEL><BACKEND>erp</BACKEND>. Tree path, action and mode tags are added only
	 * when non-null, while a null label or backend is appended as "null". Values are not escaped,
	 * and getValueFromDescription reads each value up to the first matching closing tag.
	 */
	public static String createShortcutDescription(String a_label, String a_backend,
			String a_treepath, String a_action, String a_type) {

		// Tree paths given as role nodes are converted to the id form and the backend name is
		// replaced by "dem".
		if (a_treepath != null && a_treepath.startsWith("<role ")) {
			a_treepath = shortenTreePath(a_treepath);
			a_backend = "dem";
		}

		StringBuffer result = new StringBuffer();
		result.append("<" + LABEL + ">");
		result.append(a_label);
		result.append("</" + LABEL + ">");    //$NON-NLS-1$
		
		result.append("<" + BACKEND + ">");
		result.append(a_backend);
		result.append("</" + BACKEND + ">");    //$NON-NLS-1$
		
		if (a_treepath != null) {
			result.append("<" + TREEPATH + ">");
			result.append(a_treepath);
			result.append("</" + TREEPATH + ">");    //$NON-NLS-1$
		}
		if (a_action != null) {
			result.append("<" + ACTION + ">");
			result.append(a_action);
			result.append("</" + ACTION + ">");    //$NON-NLS-1$
		}
		if (a_type != null) {
			result.append("<" + MODE + ">");
			result.append(a_type);
			result.append("</" + MODE + ">");    //$NON-NLS-1$
		}
		return result.toString();
	}
	
	/**
	 * Appends the parameters as numbered pairs in Hashtable enumeration order, e.g. {a=1} adds
	 * <PARAMS><PARAMKEY0>a</PARAMKEY0><PARAMVALUE0>1</PARAMVALUE0></PARAMS>. The numbering lets
	 * the reader stop at the first missing PARAMKEYn, and values go through string concatenation,
	 * so non-String values appear as their toString.
	 */
	public static String createShortcutDescription(String a_label, String a_backend,
			String a_treepath, String a_action, String a_type, Hashtable a_params) {


		int i=0;
		StringBuffer result = new StringBuffer(createShortcutDescription(a_label, a_backend, a_treepath, a_action, a_type));

		if (a_params != null) {
			result.append("<" + PARAMS + ">");
			Enumeration e = a_params.keys();
			while (e.hasMoreElements()) {
				String key = (String)e.nextElement();
				
				String tag = PARAMKEY + i;
				result.append("<"); //$NON-NLS-1$
				result.append(tag);
				result.append(">"); //$NON-NLS-1$
				result.append(key);
				result.append("</"); //$NON-NLS-1$
				result.append(tag);
				result.append("><");

				tag = PARAMVALUE + i;
				result.append(tag);
				result.append(">"); //$NON-NLS-1$
				result.append("" + a_params.get(key));
				result.append("</"); //$NON-NLS-1$
				result.append(tag);
				result.append(">"); //$NON-NLS-1$
				
				i++;
			}
			result.append("</" + PARAMS + ">");  //$NON-NLS-1$
		}
		return result.toString();
	}
	
	/**
	 * Produces the text put on the drag. A provider item exports only <ID>id</ID> and records its
	 * provider in s_shortcutProvider as a side effect; any other item exports the full description
	 * including its parameters.
	 */
	public String getShortcutDesription() {
		

		if (m_shortcutProvider != null) {
			s_shortcutProvider = m_shortcutProvider;
			return "<ID>" + m_id + "</ID>";  //$NON-NLS-1$
		} else {
			return createShortcutDescription(m_desc, m_app, m_treepath, m_action, m_type, m_actionParams);
		}
  }

	/**
	 * Same as getShortcutDesription but without the parameter block.
	 */
	public String getShortcutId() {
		if (m_shortcutProvider != null) {
			s_shortcutProvider = m_shortcutProvider;
			return "<ID>" + m_id + "</ID>";  //$NON-NLS-1$
		} else {
			return createShortcutDescription(m_desc, m_app, m_treepath, m_action, m_type);
		}
	}

	/**
	 * Rebuilds an item from drag text, returning null when isValidDragText rejects it. An ID tag
	 * takes precedence and binds the new item to s_shortcutProvider. Docked, startup and label
	 * overrides are not part of the text, which is why drop calls keepDraggedSettings afterwards.
	 */
	public static ShortcutItem createShortcutItemFromShortDescription(Framework a_fw, String text) {
		String label;
		String backend;
		String treepath;
		String action;
		String mode;
		Hashtable params;
		ShortcutItem item;

		if (isValidDragText(text)) {
			String id = getValueFromDescription(text, "ID");
			if (id != null) {
				return(new ShortcutItem(a_fw, id, s_shortcutProvider));
			}
			label = getValueFromDescription(text, LABEL);
			backend = getValueFromDescription(text, BACKEND);
			treepath = getValueFromDescription(text, TREEPATH);
			action = getValueFromDescription(text, ACTION);
			mode = getValueFromDescription(text, MODE);
			// Only the presence of the PARAMS block matters; the pairs are read from the whole
			// text by their numbered tags.
			String extra = getValueFromDescription(text, PARAMS);
			params = null;
			if (extra != null) {
				params = new Hashtable<String,String>(5);
		    int i = 0;
	    	String key = getValueFromDescription(text, PARAMKEY + i);
	    	while (key != null) {
	    		String value = getValueFromDescription(text, PARAMVALUE + i);
	    		params.put(key, value);
	    		i++;
	    		key = getValueFromDescription(text, PARAMKEY + i);
	    	}
      }
			// The MODE value becomes the item's type.
			item = new ShortcutItem(a_fw, label, backend, mode, treepath, action);
			item.m_actionParams = params;
			return item;
		}
		return null;
	}
    
	/**
	 * Returns the text between the first opening tag and the first closing tag, or null when
	 * either is absent. For "<MODE>x</MODE>" and "MODE" the open tag is at 0, the close tag at 7,
	 * and 6 + 0 to 7 yields "x". The ">" in the search tag keeps "<PARAMKEY1>" from matching
	 * "<PARAMKEY10>".
	 */
	public static String getValueFromDescription(String a_description, String a_type) {
		String openTag = "<" + a_type + ">";
		String closeTag = "</" + a_type + ">";

		int index = a_description.indexOf(openTag);
		int lastindex = a_description.indexOf(closeTag);
		if (index == -1 || lastindex == -1) {
	    return null;
    }
		int openTagLength = openTag.length();
	
		return a_description.substring(index+openTagLength, lastindex);
	}
	
	/**
	 * Text qualifies when it holds either an ID tag or a LABEL tag; anything else, including null,
	 * is rejected.
	 */
	public static boolean isValidDragText(String a_text) {
		if (a_text != null && a_text.indexOf("<ID>") != -1) {
			return true;
    }
		return (a_text != null && a_text.indexOf("<" + LABEL + ">") > -1);
	}
	
	protected static ShortcutItem getBuffer() {
    	return s_buffer;
  }
	
	protected static void setBuffer(ShortcutItem a_shortcutItem) {
		s_buffer = a_shortcutItem;
	}

	/**
	 * Common setup: click count from the look and feel, mouse and key handling, and registration
	 * of the item both as a drop target accepting copy or move and as a drag source for move. The
	 * content area is not filled, so the white background is not painted over the bar.
	 */
	public ShortcutItem(Framework a_fw) {
		m_framework = a_fw;
		setBorderPainted(true);
		setBackground(Color.white);
		clickCount = getClickCount();
		addMouseListener(new ShortcutMouseAdapter(clickCount));
		addKeyListener(this);
		setContentAreaFilled(false);
		new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this);	    
		DragSource dragSource = DragSource.getDefaultDragSource();
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
	}
	
	/**
	 * Item with its own data; a null type is stored as "" so later length checks work.
	 */
	public ShortcutItem(Framework a_fw, String a_description, String a_application, String a_type, String a_treepath, String a_action) {
    	this(a_fw);
    	m_desc = a_description;
    	m_app = a_application;
    	m_treepath = a_treepath;
    	m_type = a_type == null ? "" : a_type;
    	m_action = a_action;
    	setText(m_desc);

      // Does nothing beyond refreshing the click count until setShortcutBar has been called.
      updateUI();
	}

	/**
	 * Provider item; the label is fetched from the provider only when an id is given.
	 */
	public ShortcutItem(Framework a_fw, String a_id, ShortcutProvider a_provider) {
    	this(a_fw);
    	m_type = "dllcall"; //$NON-NLS-1$
    	m_shortcutProvider = a_provider;
    	m_id = a_id;
    	if (m_id != null) {
    		repaintShortcut();
    	}
	}
 	
	/**
	 * Handles popup and execution. The popup is checked on press and again on release through
	 * SystemUtil, since platforms signal it on different events. Execution needs the left button
	 * and a click count equal to the value captured here, e.g. 2 under the Windows look and feel,
	 * so a single click there only focuses the item.
	 */
	private class ShortcutMouseAdapter extends MouseAdapter {

    int mouseClickCount;

		public ShortcutMouseAdapter(int clickCount) {
    	mouseClickCount = clickCount;
    }

		public void mouseClicked(MouseEvent e) {
			if (!e.isPopupTrigger()) {
				requestFocusInWindow();
			}
		}

		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
		        JPopupMenu popup = createPopupMenu();
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (SystemUtil.isPopupTrigger(e)) {
		        JPopupMenu popup = createPopupMenu();
				popup.show(e.getComponent(), e.getX(), e.getY());
				return;
			}
			if (e.getClickCount() == mouseClickCount && e.getButton() == MouseEvent.BUTTON1) {
				execute();
			}
		}
	}
	
	/**
	 * Provider items take the changed label if any, else the provider's label; updateUI then
	 * refreshes icon, text and layout.
	 */
	public void repaintShortcut() {
		if (m_shortcutProvider != null) {
			if (m_changedLabel != null) {
        setText(m_changedLabel);
      } else {
        setText(m_shortcutProvider.getLabel(m_id));
      }
		}
		updateUI();
	}
	
	public String getId() {
		return m_id;
	}
	
	/**
	 * In a horizontal bar the width is fixed at 100, or 120 while a DropBorder is shown so its
	 * 20-pixel left gap fits; height grows by 10. In a vertical bar the item fills the
	 * grandparent's width, with 10 extra pixels for small icons and 20 for large ones. Needs a
	 * shortcut bar with a RowLayout and a grandparent component.
	 */
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		if (((RowLayout)m_shortcutBar.getLayout()).isHorizontalLayout()) {
			if (m_shortcutBar.hasSmallIcons()) {
				return new Dimension(100, size.height+10);
			} else if (getBorder() instanceof DropBorder) {
				return new Dimension(120, size.height+10);
			} else {
				return new Dimension(100, size.height+10);
			}
		}
		if (m_shortcutBar.hasSmallIcons()) {
			return new Dimension(getParent().getParent().getWidth(), size.height+10);
		}
		return new Dimension(getParent().getParent().getWidth(), size.height+20);
	}
	
	/**
	 * Draws the provider's additional text as a rounded badge over large icons. The left edge is
	 * 0.5 * (width + icon width) - text width, i.e. the badge ends where a centred icon ends:
	 * width 100, icon 32 and text 20 give x = 46 before the left inset. The box is 4 pixels wider
	 * than the text, which starts 3 pixels in.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		if (m_shortcutProvider != null && !m_shortcutBar.hasSmallIcons()) {
			String addText = m_shortcutProvider.getAdditionalText(m_id);
			if (addText != null) {
                Graphics2D g2d = (Graphics2D)g;
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,  RenderingHints.VALUE_COLOR_RENDER_QUALITY);
                g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,  RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

				FontMetrics f = getFontMetrics(getFont());
				int textw = f.stringWidth(addText);
				int texth = f.getHeight();
				int x = (int)(0.5 * ( getWidth() + getIcon().getIconWidth() ) - textw);
				int y = 2;
				x += getInsets().left;
				y += getInsets().top;
				g.setColor(m_shortcutProvider.getAdditionalColor(m_id));
				g.fillRoundRect(x, y, textw+4, texth, 4, 4);
				g.setColor(Color.BLACK);
				g.drawRoundRect(x, y, textw+4, texth, 4, 4);

				g.drawString(addText, x+3, y+texth-3);
			}
		}
	}

	/**
	 * Reporting the preferred size as the minimum keeps layouts from shrinking the item.
	 */
	public Dimension getMinimumSize() {
		return(getPreferredSize());
	}

	/**
	 * Keeps the plain text and uses it as tooltip. With small icons the text stays on one line and
	 * provider badge text is appended, e.g. "Orders" with "3" becomes "Orders (3)" in the
	 * provider's colour; with large icons the text is wrapped in centred HTML.
	 */
	public void setText(String a_text) {
    boolean smallIcons = false;
		if (m_shortcutBar != null) {
			smallIcons = m_shortcutBar.hasSmallIcons();
		}
        
        m_text = a_text;
        setToolTipText(a_text);
        setForeground(Color.BLACK);
        if (smallIcons) {
        	if (m_id != null && m_shortcutProvider != null && m_shortcutProvider.getAdditionalText(m_id) != null) {
        		a_text = a_text + " ("+m_shortcutProvider.getAdditionalText(m_id)+")";
        		setForeground(m_shortcutProvider.getAdditionalColor(m_id));
        	}
            super.setText(a_text);
        } else {
        	super.setText("<html><center>"+a_text+"</center></html>");
        }        
	}
    
    public String getCleanText() {        
        return m_text;
    }

	/**
	 * Replaces the item's own data; the cached backend is dropped and the icon reloaded, which
	 * requires a shortcut bar.
	 */
	public void update(String a_description, String a_application, String a_type, String a_treepath, String a_action) {
		m_desc = a_description;
		m_app = a_application;
		m_treepath = a_treepath;
		m_type = a_type;
		m_action = a_action;
		setText(m_desc);
		m_backend = null;
		boolean smallIcons = m_shortcutBar.hasSmallIcons();
		setIcon(getIconfile(smallIcons, false));
	}   
	
	/**
	 * Update the action of the shortcut
	 */
	public void updateAction(String a_action) {
		m_action = a_action;
	}

	protected void setShortcutBar(ShortcutBar a_shortcutBar) {
		m_shortcutBar = a_shortcutBar;
		updateUI();
	}

	/**
	 * Persistence key; load sets it, otherwise getKey derives it from hashCode on first use.
	 */
	private String m_key;
	
	public String getKey() {
		if (m_key == null) {
			m_key = "" + hashCode();
		}
		return m_key;
	}

	public String getApp() {
		return m_app;
	}

	/**
	 * Stores the serialised item in the user context under "webtop", a section per home page pane,
	 * a group per shortcut bar key and an entry per item key.
	 */
	public void save(String a_homePagePaneId) {
		StringBuffer scValue = new StringBuffer();
		save(scValue);
		Tracer.getInstance().trace(String.format("Saved ShortcutItem for \"%s\". Data: %s", a_homePagePaneId, scValue.toString()));
		assert (scValue.length() > 0) : String.format("Attempt to save ShortcutItem \"%s\" without any data", m_key);
		UserContext.getInstance(m_framework.getCommLib()).setWUCValue("webtop", "shortcuts" + a_homePagePaneId, "shortcutgroup" + m_shortcutBar.getKey(), "shortcut" + getKey(),
				scValue.toString());
	}

	/**
	 * Provider items write their id and, only when a label was changed, the untranslated label if
	 * known, then let the provider save its own state. Other items write description, backend,
	 * type, action, an optional shortened path, URL-only display settings and their parameters.
	 * Null values are written as the text "null".
	 */
	public void save(StringBuffer a_sb) {
		if (m_shortcutProvider != null) {
			saveAttribute(a_sb, "id", m_id);

			if (m_changedLabel != null && m_changedLabel.length() > 0) {
        if (m_i18nLabel != null && m_i18nLabel.length() > 0) {
        	saveAttribute(a_sb, "label", m_i18nLabel);
        } else {
        	saveAttribute(a_sb, "label", m_changedLabel);
        }
      }
			m_shortcutProvider.save(m_id);
		} else {
			// The untranslated label is only a fallback for a null description.
			if (m_i18nLabel != null && m_i18nLabel.length() > 0) {
        if (m_desc != null) {
          saveAttribute(a_sb, "desc", m_desc);
        } else {
          saveAttribute(a_sb, "desc", m_i18nLabel);
        }
      } else {
        saveAttribute(a_sb, "desc", m_desc);
      }

			saveAttribute(a_sb, "appl", m_app);
			saveAttribute(a_sb, "type", m_type);
			saveAttribute(a_sb, "action", m_action);

			// Saving may rewrite the tree path to its id form and the action to "go"; both changes
			// stay on the item.
			if (m_treepath != null && m_treepath.length() > 0) {
        shortenTreePath();
        saveAttribute(a_sb, "path", m_treepath);
      }

			if (S_APP_URL.equals(m_app)) {
				if (m_docked != null) {
          saveAttribute(a_sb, "docked", m_docked);
        }
				if (m_showAtStartup != null) {
          saveAttribute(a_sb, "showAtStartup", m_showAtStartup);
        }
			}
			
			if (m_actionParams != null) {
				Enumeration e = m_actionParams.keys();
				while (e.hasMoreElements()) {
					String key = (String)e.nextElement();
					// These keys are added at execution time and are not stored.
					if (!"formToBeReplaced".equals(key) && !"dockingManager".equals(key) && !"title".equals(key) && !"close".equals(key) && !"floating".equals(key)) {
						saveAttribute(a_sb, s_paramIdentifier + key, (String)m_actionParams.get(key));
					}
				}
			}
		}
	}

	/**
	 * Rewrites each path node that parses as XML with an id attribute to <p id="..."/>, keeping
	 * all other nodes as they are, and joins them with commas. Nodes "<a id=\"7\" x=\"1\"/>" and
	 * "<b/>" give "<p id=\"7\"/>,<b/>".
	 */
	private static String shortenTreePath(String a_path) {
		StringBuffer treePath = new StringBuffer();
		String nodes[] = Tree.getNodes(a_path, true);
		for (int i = 0; i < nodes.length; i++) {
			// Convert to more efficient tree representation if possible
			String id = null;
			XMLElement elem = new XMLElement();
			try {
				elem.parseString(nodes[i]);
				id = (String)elem.getAttribute("id");
			} catch (XMLParseException e) {
			}
			if (id != null) {
				treePath.append("<p id=\"");
				treePath.append(id);
				treePath.append("\"/>,");
			} else {
				treePath.append(nodes[i]);
				treePath.append(',');
			}
		}
		// Drops the comma appended after the last node.
		treePath.deleteCharAt(treePath.length()-1);
		return treePath.toString();
   }
 
	/**
	 * Uses the backend named by m_app if set, else the cached one, and shortens only for backends
	 * that match nodes by their id attribute; the action then becomes "go".
	 */
	private void shortenTreePath() {
		AbstractBackend backend = m_backend;
		if (m_app != null) {
			backend = m_framework.getBackend(m_app);
		}
		if (backend.usesIdAttributeInNodeIdWhenApplyingNavigationPath() && m_treepath != null) {
  		m_treepath = shortenTreePath(m_treepath);
  		m_action = "go";  //$NON-NLS-1$
		}
	}
    
    /**
     * Serialises like save, prefixes "scv1" and Base64-encodes the UTF-8 bytes. If UTF8 were not
     * supported, the unencoded text would be returned.
     */
    public String saveForInfor10Workspace() {
        StringBuffer sb = new StringBuffer();
        save(sb);
        
        String c = sb.toString();

        // add the 'scv1' prefix
        c = "scv1" + c; //$NON-NLS-1$
        
        Tracer.getInstance().trace( "Setting shortcut context" ); //$NON-NLS-1$
        Tracer.getInstance().trace( "Context before Base64 encoding: " + c ); //$NON-NLS-1$

        try {
            c = Base64.encodeBytes( c.getBytes("UTF8"), 8); // //$NON-NLS-1$
        } catch (UnsupportedEncodingException uee) {
            // ignore
        }
        Tracer.getInstance().trace( "Context after Base64 encoding: " + c ); //$NON-NLS-1$
        return c;
    }
	
	/**
	 * Parses name="value"; pairs: for id="42";label="X"; the first terminator is at 6, '=' at 2,
	 * so name "id" and value from 4 to 6 is "42", and the next search starts at 8. A value
	 * containing "; would be split there. Provider data needs m_shortcutProvider set beforehand,
	 * and the group bar's home page id overrides the argument for translation.
	 */
	public void load(String a_homePageId, String a_key, String a_shortcut) {
		if (m_shortcutBar != null && m_shortcutBar.getGroupBar().getHomePageId() != null) {
      a_homePageId = m_shortcutBar.getGroupBar().getHomePageId();
    }
		m_key = a_key;
		// 	Read in attributes
		Hashtable<String, String> shortcutData = new Hashtable<String, String>();
		String loadedData = a_shortcut;

		int prevpos = 0;
		int pos = loadedData.indexOf("\";");
		while (pos > 0) {
			int eqpos = loadedData.indexOf("=", prevpos);
			String name = loadedData.substring(prevpos, eqpos);
			String value = loadedData.substring(eqpos+2, pos);
			shortcutData.put(name, value);

			prevpos = pos + 2;
			pos = loadedData.indexOf("\";", prevpos);
		}
		if (shortcutData.isEmpty()) {
			Tracer.getInstance().trace(String.format("WARNING -- No data found for ShortcutItem with key \"%s\"", a_key));
		}
		String id = shortcutData.get("id");
		if (id != null) {
			m_id = id;
			try {
				// If the provider cannot load the id, the item is detached from the provider and
				// removed.
				m_shortcutProvider.load(m_id);
				String changedLabel = shortcutData.get("label");
				if (changedLabel != null) {
          m_changedLabel = changedLabel;
        }
                // The untranslated label is kept before translation so save can write it back.
                m_i18nLabel = m_changedLabel;
				if (a_homePageId != null) {            
                    m_changedLabel = UserContext.getI18NValue(m_framework, a_homePageId, m_changedLabel);				    
                }
				repaintShortcut();
			} catch (Exception e) {
				m_shortcutProvider = null;
				this.remove();
			}
			return;
		}
		// Data without an id turns this into a self-describing item even if it was built with a
		// provider.
		m_shortcutProvider = null;
		m_desc = shortcutData.get("desc");
                
		m_i18nLabel = m_desc;
		if (a_homePageId != null) {
            m_desc = UserContext.getI18NValue(m_framework, a_homePageId, m_desc); 
        }
		m_app = shortcutData.get("appl");
		m_treepath = shortcutData.get("path");
		m_action = shortcutData.get("action");
		m_type = shortcutData.get("type");
        
		m_docked = shortcutData.get("docked");
		m_showAtStartup = shortcutData.get("showAtStartup");

		// Collects every #P# attribute into the parameter table, creating it on first use.
		for (Iterator iterator = shortcutData.keySet().iterator(); iterator.hasNext();) {
			String key = (String)iterator.next();
			if (key.startsWith(s_paramIdentifier)) {
				if (m_actionParams == null) {                      
					m_actionParams = new Hashtable<String, String>(2);
				}
				m_actionParams.put(key.substring(s_paramIdentifier.length()), (String)shortcutData.get(key));
			}
		}

		// A stored parameter visible = "false" hides the item.
		if (m_actionParams != null && "false".equals(m_actionParams.get("visible"))) {
			setVisible(false);
		}

		// Fall back to the 'mode' attribute when no type was stored
		if (m_type == null) {
      m_type = shortcutData.get("mode");
    }
		// ERP items stored with an empty type run as sessions.
		if (S_APP_ERP.equals(m_app) && m_type.length() == 0) {
      m_type = "session";
    }

		setText(m_desc);
		
		// The icon is set only when a bar is known; setShortcutBar does it otherwise through
		// updateUI.
		if (m_shortcutBar != null) {
			boolean smallIcons = m_shortcutBar.hasSmallIcons();
			setIcon(getIconfile(smallIcons, false));
		}
	}

	/**
	 * Writes one attribute as name="value"; which is the format load parses.
	 */
	private void saveAttribute(StringBuffer a_buff, String a_attribute, String a_value) {
		a_buff.append(a_attribute);
		a_buff.append("=\"");
		a_buff.append(a_value);
		a_buff.append("\";");
   }
    
    public String getDescription () {
    	return m_desc;
    }

	public String getType() {
		return m_type;
	}

	public String getActionString() {
		return m_action;
	}
	
	/**
	 * Resolves and caches the backend named by m_app; stays null while m_app is null.
	 */
	public AbstractBackend getBackend() {
		if (m_backend == null && m_app != null) {
			m_backend = m_framework.getBackend(m_app);
		}
		return m_backend;
	}

	public void setDocked(String a_docked) {
		m_docked = a_docked;

	}
  
	public String getDocked() {
		return m_docked;
	}

  /**
   * Everything but an explicit "false" counts as docked.
   */
  public boolean shouldBeDocked() {
		return(!"false".equalsIgnoreCase(m_docked));
	}

	public void setShowAtStartup(String a_showAtStartup) {
		m_showAtStartup = a_showAtStartup;

	}
  
	public String getShowAtStartup() {
		return m_showAtStartup;
	}

  /**
   * Only an explicit "true" shows the item at startup.
   */
  public boolean shouldBeShownAtStartup() {
		return("true".equalsIgnoreCase(m_showAtStartup));
	}

	/**
	 * A "frombackend" parameter lets icons and navigation use another backend than the one that
	 * starts the action.
	 */
	private AbstractBackend getActionBackend() {
		String fromBackend = m_actionParams == null 
			? null 
			: (String)m_actionParams.get("frombackend");
          
		return fromBackend == null ? getBackend() : m_framework.getBackend(fromBackend);
	}

	/**
	 * Provider items take the provider's small or large image; others ask the action backend for
	 * an icon by action and type, returning null when no backend is found.
	 */
	private ImageIcon getIconfile(boolean a_smallIcons, boolean a_mouseover) {
		if (m_shortcutProvider != null) {
			if (a_smallIcons) {
				return ResourceFactory.makeIcon(m_shortcutProvider.getImageSmall(m_id));
			} else {
				return ResourceFactory.makeIcon(m_shortcutProvider.getImageLarge(m_id));
			}
		} else {

			AbstractBackend iconBackend = getActionBackend();

			ImageIcon temp = null;
			if (iconBackend != null) {
				temp = a_smallIcons
  				? iconBackend.getSmallApplicationIcon(m_action, m_type)
  				: iconBackend.getLargeApplicationIcon(m_action, m_type);
			}
			return temp; 
	    }
	}

	/**
	 * Buffers the item, then removes it; provider items are only hidden by remove.
	 */
	public void onCut() {
		setBuffer(this);
		remove();
	}

	public void onCopy() {
		setBuffer(this);
	}

	/**
	 * The bar inserts the buffered item at this item's position.
	 */
	public void onPaste() {
		m_shortcutBar.pasteShortcutHere(this);
	}

	public void setFloating(boolean a_floating) {
		m_floating = a_floating;
	}

	/**
	 * Provider items first run the provider, then the action logic below. Inside a form,
	 * permission checks are skipped. With an action and a backend that only starts tree entries,
	 * the path is navigated and the found node runs its own action. Otherwise a parameter table is
	 * built and the application started, after navigating the path if there is one. Without an
	 * action, a path is only navigated. A node that cannot be found offers removal of the
	 * shortcut.
	 */
	public void execute(final DockingManager a_dockingManager, boolean a_checkIfAllowed) {
		AbstractFormWidget form = FocusManager.getParentForm(this);
		if (form != null) {
      a_checkIfAllowed = false;
    }
		if (m_shortcutProvider != null) {
			m_shortcutProvider.execute(m_id);
		}

		final Framework frameWork = m_framework;
		if (m_action!=null && m_action.length()> 0) {
			try {
				if (getActionBackend().onlyStartIfExistInNavigationTree() && m_treepath != null && m_treepath.length() > 0) {
					NavigationPathCallback listener = new NavigationPathCallback() {
	            @Override
							public void navigationCompleted(TreeNode a_node) {
							if (a_node!=null) {
								if (a_dockingManager != null) {
				                	a_node.setDockingManager(a_dockingManager);
				                }

								if (m_floating) {
									a_node.addParam("floating", "true");
								} else {
									a_node.removeParam("floating");
								}

								a_node.onAction();
							} else {
								processNotInTree("WT_SCP.actionfailed");
							}
						}
					};
					
                    frameWork.showNavigationPath(getActionBackend().getId(), m_treepath, false, listener);

				} else {
			        // Copies stored parameters except "floating", which is set below from
			        // m_floating only.
			        Hashtable params = new Hashtable();
			        if (m_actionParams != null) {
						Enumeration e = m_actionParams.keys();
						while (e.hasMoreElements()) {
							String key = (String) e.nextElement();
							if (!key.equals("floating")) {
								params.put(key, m_actionParams.get(key));
							}
						}
					}

					params.put("title", m_desc);
					params.put("icon", "");
			        params.put("close", Boolean.TRUE);
			        if (m_treepath != null) {
					  params.put("treepath", m_treepath);
					}
                                        params.put("actiontype", m_type);
					if (a_dockingManager != null) {
						params.put("dockingManager", a_dockingManager);
					}
					if (m_docked!=null) {
						params.put("docked", m_docked);
					}
					if (m_showAtStartup!=null) {
						params.put("showAtStartup", m_showAtStartup);
					}
					if (m_floating) {
						params.put("floating", "true");
					}

					if (m_treepath != null && !m_treepath.isEmpty()) {
						final boolean check = a_checkIfAllowed;
						NavigationPathCallback listener = new NavigationPathCallback() {
	                        @Override
							public void navigationCompleted(TreeNode a_node) {
								// Permission is checked only when requested and the navigated node
								// does not carry this same action.
								if (check && (a_node == null || a_node.getAction() == null || !a_node.getAction().equals(m_action))) {
									m_framework.startApplicationIfAllowed(
									 	getBackend().getId(),
									 	m_action,
									 	params);
								} else {
								 	m_framework.startApplication(
								 		getBackend().getId(),
								 		m_action,
								 		params);
								}
							}
						};
						frameWork.showNavigationPath(getActionBackend().getId(), m_treepath, false, listener);		
					} else if (a_checkIfAllowed) {
						frameWork.startApplicationIfAllowed(
							getBackend().getId(),
							m_action,
							params);
					} else {
					 	m_framework.startApplication(
							getBackend().getId(),
							m_action,
							params);
					}
				}
			} catch (Exception e) {
				// Any failure while starting is reported to the user instead of being propagated.
				frameWork.alert("Execute of "+m_desc+" failed");
        e.printStackTrace();
			}
		} else if (m_treepath != null && m_treepath.length() > 0) {
			NavigationPathCallback listener = new NavigationPathCallback() {
					@Override
						public void navigationCompleted(TreeNode a_node) {
					if (a_node==null) {
                                            processNotInTree("WT_SCP.actionfailed");
                                        }
				}
			};
			frameWork.showNavigationPath(getActionBackend().getId(), m_treepath,listener);
		}
	}
	/**
	 * Runs without a docking manager and with the permission check.
	 */
	public void execute() {
		execute(null, true);
	}

	/**
	 * Asks the user; OK removes the shortcut, Cancel keeps it.
	 */
	private void processNotInTree(String a_msgCode) {
		final Framework frameWork = m_framework;
		ModalDialog modalFrame = new ModalDialog(frameWork) {
			public boolean afterOk() {
				ShortcutItem.this.remove();
				return true;
			}
		};
		modalFrame.setTitle("");
		modalFrame.addOKButton();
		modalFrame.addCancelButton();
		modalFrame.setDetailMessage(frameWork.getResource(a_msgCode));
		JPanel panel = ModalDialog.getMessagePanel(frameWork, frameWork.getResource(a_msgCode), "", false);
		modalFrame.setContent(panel);
		modalFrame.setResizable(true);		
		modalFrame.showModal();
	}

	/**
	 * Opens the tree at the stored path and offers removal when it cannot be found; without a path
	 * a message says locating is not possible.
	 */
	public void locate() {
		if (m_treepath != null && m_treepath.length() > 0) {
			NavigationPathCallback listener = new NavigationPathCallback() {
					@Override
                                        public void navigationCompleted(TreeNode a_node) {
						if (a_node==null) {
                                                    processNotInTree("WT_SCP.locfailed");
                                                }
					}
				};
			m_framework.showNavigationPath(getActionBackend().getId(), m_treepath,listener);
		} else {
        ModalDialog.showMessage(m_framework,m_framework.getResource("WT_SCP.locnotpos"),"","", null);
		}
	}
    
	/**
	 * Provider items are hidden and the provider told; other items are taken out of the bar.
	 */
	public void remove() {
		if (m_shortcutProvider != null) {
			setVisible(false);
			m_shortcutProvider.setVisible(m_id, false);
    } else {
			m_shortcutBar.removeShortcut(this);
		}
	}

    	
  /**
   * Always takes the item out of the bar, also for provider items.
   */
  public void removeAfterPaste() {
        m_shortcutBar.removeShortcut(this);
  }

  // Keeps the settings of the dragged item that the drag text does not carry.
  void keepDraggedSettings() {
    m_docked = s_draggedItem.m_docked;
    m_showAtStartup = s_draggedItem.m_showAtStartup;
    m_i18nLabel = s_draggedItem.m_i18nLabel;
    m_changedLabel = s_draggedItem.m_changedLabel;
    repaintShortcut();
  }


	/**
	 * When the action can be edited, opens the edit dialog over every backend that has a run
	 * program; the preselected index counts only those backends and is the last one
	 * addBackendToDialog accepts. Otherwise only renaming is offered.
	 */
	public void edit() {
		if (isEditAllowed()) {
      NewEditShortcutDialog dialog = new NewEditShortcutDialog(m_framework, true);

			dialog.setShortcutItem(this);
			dialog.setShortcutBar(m_shortcutBar);
			AbstractBackend[] backends = m_framework.getAvailableBackends();
			int selected = 0;
			int count = 0;
			int len = backends.length;
			for (int i=0; i<len; i++) {
				AbstractBackend backend = backends[i];
				if (backend.hasRunProgram()) {
					if (dialog.addBackendToDialog(this, backend, false)) {
            selected = count;
          }
					count++;
				}
			}
			dialog.setSelected(selected);
			dialog.construct();
			dialog.showModal();
		} else {
			rename();
		}
	}
	
    private void rename() {
        RenameShortcutItemDialog dlg = new RenameShortcutItemDialog(m_framework, this);
        dlg.showModal();
    }
    
	/**
	 * Sets both the changed label and the description, so provider and own items show the new
	 * text.
	 */
	public void refreshDescription(String a_text) {
		m_changedLabel = a_text;
		m_desc = a_text;
		setText(m_desc);
	}

	/**
	 * Editing needs a non-empty action and a backend with a run program.
	 */
	private boolean isEditAllowed() {
		return !(m_action.equals("")) && getBackend().hasRunProgram();
	}

// The shortcutitem is responsible for performing
// copy of the object. Precondition: this object is either made with
// s_shortcutProvider or with description,
	protected ShortcutItem copy() {
		ShortcutItem item = null;
		if (m_shortcutProvider != null) {
			item = new ShortcutItem(m_framework, m_id, m_shortcutProvider);
			item.m_changedLabel = m_changedLabel;
			item.m_i18nLabel = m_i18nLabel;
			item.repaintShortcut();
		} else {
			item = new ShortcutItem(m_framework, m_desc, m_app, m_type, m_treepath, m_action);
			item.m_actionParams = m_actionParams;
			item.m_docked = m_docked;
			item.m_showAtStartup = m_showAtStartup;

	    	item.updateUI();
		}
		return item;
	}

  // Create actions popup-menu
  public JPopupMenu createPopupMenu() {
    JPopupMenu popupMenu = new JPopupMenu();
  final Framework frameWork = m_framework;
    //-- OPEN
  JMenuItem popupItem1 = new JMenuItem();
    popupItem1.setText(frameWork.getResource("WT_SCP_POP_OPEN.text"));
	popupItem1.setIcon(ResourceFactory.makeIcon("webtop/client/icons/popupmenu/open.gif"));
  popupItem1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				execute();
			}
		});
	popupMenu.add(popupItem1);

    //-- LOCATE
	JMenuItem popupItem2 = new JMenuItem();
	popupItem2.setText(frameWork.getResource("WT_SCP_POP_LOCATE.text"));
	popupItem2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				locate();
			}
		});
	popupMenu.add(popupItem2);
 
	popupMenu.add(new JSeparator());

    //-- CUT
	JMenuItem popupItem3 = new JMenuItem();
	popupItem3.setText(frameWork.getResource("WT_SCP_POP_CUT.text"));
	popupItem3.setIcon(ResourceFactory.makeIcon("webtop/client/icons/popupmenu/cut.gif"));
  popupItem3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCut();
			}
		});
	popupMenu.add(popupItem3);
 
    //-- COPY
	JMenuItem popupItem4 = new JMenuItem();
	popupItem4.setText(frameWork.getResource("WT_SCP_POP_COPY.text"));
	popupItem4.setIcon(ResourceFactory.makeIcon("webtop/client/icons/popupmenu/copy.gif"));
	popupItem4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCopy();
			}
		});
	popupMenu.add(popupItem4);

    //-- PASTE
	popupItem4 = new JMenuItem();
	AbstractAction action = new AbstractAction(frameWork.getResource("WT_SCP_POP_PASTE.text"),
	                                           ResourceFactory.makeIcon("webtop/client/icons/popupmenu/paste.gif")) {
		        	public void actionPerformed(ActionEvent e) {
					onPaste();
			}
		};
	popupItem4.setAction(action);
  popupMenu.add(popupItem4); 
  // Paste is enabled according to the buffer when the menu is built.
  popupItem4.setEnabled(getBuffer() != null);
 
	popupMenu.add(new JSeparator());
 
    //-- REMOVE
	JMenuItem popupItem5 =  new JMenuItem();
	popupItem5.setText(frameWork.getResource("WT_SCP_POP_REMOVE_ITEM.text"));
	popupItem5.setIcon(ResourceFactory.makeIcon("webtop/client/icons/popupmenu/delete.gif"));
	popupItem5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remove();
			}
		});
	popupMenu.add(popupItem5);
	
    //-- RENAME
  JMenuItem popupItem6 =  new JMenuItem();
	popupItem6.setText(frameWork.getResource("WT_SCP_POP_RENAME_ITEM.text"));
	popupItem6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				edit();
			}
		});
	popupMenu.add(popupItem6);
	
    popupMenu.applyComponentOrientation(m_framework.getComponentOrientation());
    return popupMenu;
  }

  /**
   * Windows look and feels execute on double click, all others on a single click.
   */
  private int getClickCount() {
    int clickCount = 1;
    if ("Windows Classic".equals(UIManager.getLookAndFeel().getName()) ||
        "Windows".equals(UIManager.getLookAndFeel().getID())) {
      clickCount = 2;
    }
    return clickCount;
  }

  /**
   * Re-reads the click count, then returns early until a shortcut bar is set. Icon errors are
   * ignored so text and layout still update. Small icons put the text beside the icon, large icons
   * below it, and super.updateUI comes last to reinstall the UI delegate.
   */
  public void updateUI() {
    clickCount = getClickCount();
	if (m_shortcutBar == null) {
		return;
	}
    boolean smallIcons = m_shortcutBar.hasSmallIcons();

    try {
      setIcon(getIconfile(smallIcons, false));
    } catch (Exception ex) {
    }
    setText(getCleanText());

    if (smallIcons) {
        // top, left, bottom, right
        setBorder(s_shortcutItemBorder);
		setHorizontalAlignment(SwingConstants.LEADING);
		setHorizontalTextPosition(SwingConstants.TRAILING);
        setVerticalTextPosition(SwingConstants.CENTER);
        setIconTextGap(3);
    } else {
        setBorder(s_shortcutItemBorder);
		setHorizontalAlignment(SwingConstants.CENTER);
		setHorizontalTextPosition(SwingConstants.CENTER);
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setIconTextGap(0);
    }
    super.updateUI();
  }

  /**
   * Unmodified Down and Up move within the bar, Enter executes.
   */
  public void keyPressed(KeyEvent e) {
    if (!e.isAltDown() && !e.isControlDown() && !e.isShiftDown()) {
      if (e.getKeyCode() == KeyEvent.VK_DOWN) {
        m_shortcutBar.down();
      } else if (e.getKeyCode() == KeyEvent.VK_UP) {
        m_shortcutBar.up();
      } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        execute();
      }  
    }
  }
  public void keyReleased(KeyEvent e) {
  }
  public void keyTyped(KeyEvent e) {
  }

  /**
   * Acts only during a drag from a ShortcutItem, and not onto the dragged item or the item after
   * it, where the order would not change. The item is rebuilt from the drag text, its extra
   * settings copied, and it is put in the buffer and pasted here, replacing any earlier cut or
   * copy.
   */
  public void drop(DropTargetDropEvent e) {
    try {
      DropBorder.assign(null);
      if (s_draggedItem != null && s_draggedItem != this && s_nextItem != this) {
        DataFlavor stringFlavor = DataFlavor.stringFlavor;
        Transferable tr = e.getTransferable();
        if (e.isDataFlavorSupported(stringFlavor)) {
          String text = (String)tr.getTransferData(stringFlavor);
          e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
          ShortcutItem item = createShortcutItemFromShortDescription(m_framework, text);
          if (item != null) {
            item.keepDraggedSettings();
          }
          setBuffer(item);
          m_shortcutBar.pasteShortcutHere(this);
          e.dropComplete(true);
        } else {
          e.rejectDrop();
        }
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
    } catch (UnsupportedFlavorException ufe) {
      ufe.printStackTrace();
    }
  }

  /**
   * Shows the drop marker; provider items may not move to another bar, so such drags are rejected
   * and the marker cleared.
   */
  public void dragEnter(DropTargetDragEvent e) {
    if (s_draggedItem != null && s_draggedItem != this && s_nextItem != this) {
      DropBorder.assign(this);
    }
    if (s_draggedItem != null && s_draggedItem.m_shortcutProvider != null && s_draggedItem.m_shortcutBar != m_shortcutBar) {
      e.rejectDrag();
      DropBorder.assign(null);
    }
  }

  public void dragExit(DropTargetEvent e) {
    DropBorder.assign(null);
  }

  public void dragOver(DropTargetDragEvent e) {
  }

  public void dropActionChanged(DropTargetDragEvent e) {
  }

  /**
   * At most one component shows this marker at a time; assign restores the previous owner's border
   * before marking a new owner, and null only clears.
   */
  public static class DropBorder implements Border {
    private static JComponent s_owner;
    private static Border s_previousBorder;
    private static boolean s_horizontal = false;

    private DropBorder() {
    }

    public static void assign(JComponent owner) {
      if (s_owner != null) {
        s_owner.setBorder(s_previousBorder);
        s_previousBorder = null;
      }
      s_owner = owner;
      if (owner != null) {
        s_previousBorder = owner.getBorder();
        if (s_previousBorder == null) {
          // An empty border is kept so restoring never sets a missing border.
          s_previousBorder = new EmptyBorder(0, 0, 0, 0);
        }
        owner.setBorder(new DropBorder());
      }
    }

    /**
     * Horizontal bars leave a 20-pixel gap on the left, others 20 pixels on top; items and fillers
     * take the orientation of their bar. The orientation is remembered for paintBorder.
     */
    public Insets getBorderInsets(Component c) {
        if (c instanceof JComponent &&
            ((JComponent)c).getLayout() instanceof RowLayout &&
            ((RowLayout)((JComponent)c).getLayout()).isHorizontalLayout()) {
          s_horizontal = true;
          // top, left, bottom, right
          return new Insets(0, 20, 0, 0);
        } else if (c instanceof ShortcutItem) {
            return getBorderInsets(((ShortcutItem)c).m_shortcutBar);
        } else if (c instanceof ShortcutBar.ShortcutBarFiller) {
            return getBorderInsets(((ShortcutBar.ShortcutBarFiller)c).getShortcutBar());
		} else {
            s_horizontal = false;
            // top, left, bottom, right
  		    return new Insets(20, 5, 0, 5);
        }
  }

  public boolean isBorderOpaque() {
    return false;
  }

  /**
   * Draws a grey rectangle inside the gap, e.g. horizontally with x = y = 0 and height 40 a 15 by
   * 30 rectangle at (5, 5).
   */
  public void paintBorder(Component c, Graphics g,
                          int x,
                          int y,
                          int width,
                          int height) {
    g.setColor(Color.GRAY);
    if (s_horizontal) {
      g.drawRect(x + 5, y + 5, x + 15, y + height - 10);
    } else {
      g.drawRect(x + 5, y + 5, x + width - 10, y + 15);
    }
  }
}

    /**
     * Set when a drag starts and cleared when it ends; drops arriving while it is null are
     * ignored.
     */
    public static ShortcutItem s_draggedItem = null;
  /**
   * Item after the dragged one; dropping on it would not change the order.
   */
  protected static ShortcutItem s_nextItem = null;

    /**
     * Starts a move drag carrying the description text, unless the platform check forbids drag and
     * drop on macOS.
     */
    public void dragGestureRecognized(DragGestureEvent e) {
    if (SystemUtil.isMacOS() && !SystemUtil.isDragAndDropAllowedOnMac(e.getComponent())) {     
        return;
    }  
		s_draggedItem = this;
        s_nextItem = m_shortcutBar.nextItem(this);
		e.startDrag(DragSource.DefaultMoveDrop,
                new StringSelection(getShortcutDesription()), this);
    }

    public void dragEnter(DragSourceDragEvent e) {
    }

    public void dragOver(DragSourceDragEvent e) {
    }

    public void dropActionChanged(DragSourceDragEvent e) {
    }

    public void dragExit(DragSourceEvent e) {
    }

    /**
     * After any completed drop the source is removed, since the target inserted a new item rebuilt
     * from the text.
     */
    public void dragDropEnd(DragSourceDropEvent e) {
      DropBorder.assign(null);
      s_draggedItem = null;
      s_nextItem = null;
      if (e.getDropAction() != DnDConstants.ACTION_NONE) {
        removeAfterPaste();
      }
    }

    public Hashtable getActionParams() {
    return m_actionParams;
    }

    public void setActionParams(final Hashtable a_params) {
        m_actionParams=a_params;
    }

  public String getTreePath() {
    return m_treepath;
  }

	/**
	 * Supplies everything for provider items, each call keyed by the shortcut id.
	 */
	public interface ShortcutProvider {
		public String getImageSmall(String a_id);
		public String getImageLarge(String a_id);
        public String getLabel(String a_id);
		public String getAdditionalText(String a_id);
		public Color getAdditionalColor(String a_id);
		public void execute(String a_id);
		public void save(String a_id);
		public void load(String a_id);
		public void setVisible(String a_id, boolean a_visible);
	}
    

	public Framework getFramework() {
    	return m_framework;
	}
  /**
   * Tag names used in the drag text.
   */
  public static final String LABEL     = "LABEL";  //$NON-NLS-1$
  public static final String BACKEND   = "BACKEND"; //$NON-NLS-1$
  public static final String TREEPATH  = "TREEPATH"; //$NON-NLS-1$
  public static final String ACTION    = "ACTION";  //$NON-NLS-1$
  public static final String MODE      = "MODE";  //$NON-NLS-1$
	public static final String PARAMS    = "PARAMS"; //$NON-NLS-1$

	public static final String PARAMKEY  = "PARAMKEY";
	public static final String PARAMVALUE= "PARAMVALUE";

}
