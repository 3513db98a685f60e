/*
 * A white panel keeps an ordered vector of shortcut items and lays them out with a RowLayout. Each
 * change to the vector through add, remove, paste or load ends in refreshUI, which rebuilds the
 * child components from the vector and appends a filler panel that takes the leftover space. Items
 * come from the backends' defaults, from saved XML through load, or from dialogs opened by a popup
 * menu. That menu joins this bar's entries, the owning group bar's entries and the icon-size
 * choices. Icon size lives in the group bar, and ShortcutItem's static copy buffer and dragged
 * item are shared by all bars.
 */
package com.calravio.webtop.client.shortcutbar;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.RowLayout;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

public class ShortcutBar extends JPanel implements FrameworkReferent
{
	/**
	 * Opens the bar's popup menu on whichever mouse event the platform reports as the popup
	 * trigger. A press is forwarded to release handling because platforms differ on whether the
	 * trigger arrives on press or on release.
	 */
	public static class MyMouseListener extends MouseAdapter
	{
		private ShortcutBar m_bar;

		public MyMouseListener(ShortcutBar a_bar)
		{
			m_bar = a_bar;
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
			mouseReleased(e);
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				JPopupMenu popup = m_bar.createPopupMenu();
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Empty panel that refreshUI places after the last item. The group bar's drag-over code looks
	 * for it under the cursor to highlight a drop at the end of the bar.
	 */
	public class ShortcutBarFiller extends JPanel
	{
		public void drawDropBorder()
		{
			// don't show the dropBorder again if it's already set
			if(!(getBorder() instanceof ShortcutItem.DropBorder))
				ShortcutItem.DropBorder.assign(this);
		}

		public ShortcutBar getShortcutBar()
		{
			// The filler is only ever added to a ShortcutBar, so the cast holds once refreshUI has
			// run; before it is added, the parent is null and so is the result.
			return (ShortcutBar)getParent();
		}
	}

	private RowLayout m_layout;

	/**
	 * Vector order is the display order, and nextItem, up, down and pasteShortcutHere all rely on
	 * it.
	 */
	private Vector<ShortcutItem> m_items = new Vector<ShortcutItem>();

	/**
	 * Null when the one-argument constructor is used, but createPopupMenu, getClassMenuItems and
	 * the icon-size methods dereference it, so those need a group bar.
	 */
	private final ShortcutGroupBar m_groupBar;

	/**
	 * Set by load, or lazily by getKey from the hash code.
	 */
	private String m_key;

	private JMenuItem[] m_extraMenuItems;

	/**
	 * Handed to every item that load creates; it stays null unless the three-argument constructor
	 * is used.
	 */
	private ShortcutItem.ShortcutProvider m_shortcutProvider;

	private final Framework m_framework;

	public ShortcutBar(Framework a_fw)
	{
		this(a_fw, null);
	}


	public ShortcutBar(Framework a_fw, ShortcutGroupBar a_groupbar, ShortcutItem.ShortcutProvider a_provider)
	{
		this(a_fw, a_groupbar);
		m_shortcutProvider = a_provider;
	}

	public ShortcutBar(Framework a_fw, ShortcutGroupBar a_groupbar)
	{
		m_framework = a_fw;
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setBackground(Color.white);
		m_groupBar = a_groupbar;
		m_layout = new RowLayout(-5, false);
		// Auto horizontal layout starts on; the group bar switches it off when small icons are
		// chosen.
		m_layout.setAutoHorizontalLayout(true);
		setLayout(m_layout);
		addMouseListener(new MyMouseListener(this));
	}
	public Framework getFramework()
	{
		return m_framework;
	}
	
	public ShortcutGroupBar getGroupBar()
	{
		return m_groupBar;
	}

	/**
	 * @param a_shortcut
	 */
	public void addShortcut(ShortcutItem a_shortcut)
	{
		// The item is appended at the end and told its owning bar before the panel is rebuilt.
		m_items.add(a_shortcut);
		a_shortcut.setShortcutBar(this);
		refreshUI();
	}

	/**
	 * Unlike addShortcut, this fills the vector without calling refreshUI, so the items only
	 * appear after the next rebuild.
	 */
	public void createDefaults()
	{
		AbstractBackend[] backends = m_framework.getAvailableBackends();
		int len = backends.length;
		for(int i = 0; i < len; i++)
		{
			AbstractBackend backend = backends[i];
			Enumeration e = backend.getDefaultShortcuts();
	        while(e.hasMoreElements())
	        {
	            ShortcutItem item = (ShortcutItem)e.nextElement();
				m_items.add(item);
				item.setShortcutBar(this);
	        }
		}
	}

	public String getKey()
	{
		// An unloaded bar gets a key of the decimal hash code, for example "12345678", which save
		// then writes as "shortcutgroup12345678".
		if(m_key == null)
			m_key = "" + this.hashCode();
		return m_key;
	}

	/**
	 * @param a_key
	 * @param a_shortcuts
	 * @return the group description
	 */
	public String load(String a_key, XMLElement a_shortcuts)
	{
		m_key = a_key;
		String groupDesc = "";

		Enumeration elems = a_shortcuts.enumerateChildren();
		while (elems.hasMoreElements())
		{
			XMLElement elem = (XMLElement) elems.nextElement();
			String prop = elem.getStringAttribute("NAME", "");

			if (prop.equals("groupdata"))
			{
				// Quotes become spaces and the text after the first '=' is trimmed, so name="Work"
				// yields Work. Without an '=', indexOf gives -1 and the whole trimmed content is
				// used.
				String temp = elem.getContent().replace('"', ' ');
				groupDesc = temp.substring(temp.indexOf("=") + 1).trim();
				continue;
			}
			if (prop.startsWith("shortcut"))
			{
				// The bar is set before item.load runs. A failing item is never added to the
				// vector and is passed to removeAfterPaste instead.
				ShortcutItem item = new ShortcutItem(m_framework, null, m_shortcutProvider);
				item.setShortcutBar(this);
				try
				{
					// The 8 characters of "shortcut" are stripped, so "shortcut3" passes "3" on to
					// the item.
					item.load(null, prop.substring(8, prop.length()), elem.getContent());
					m_items.add(item);
				}
				catch (Exception e)
				{
					item.removeAfterPaste();
				}
			}
		}

		// The panel is rebuilt once, after all children have been read, rather than once per item.
		refreshUI();

		return groupDesc;
	}

	/**
	 * @param a_homePageId
	 */
	public void save(String a_homePageId)
	{
		for (ShortcutItem item : m_items)
		{
			item.save(a_homePageId);
		}
	}

	public Enumeration getItems()
	{
		// The enumeration reads the live vector, so adding or removing items while iterating shows
		// through.
		return m_items.elements();
	}

	/**
	 * @param a_desc
	 * @return the first item with the given description, or null
	 */
	public ShortcutItem getItemForDesc(String a_desc)
	{
		for (ShortcutItem item : m_items)
		{
			// Null entries are skipped, and the first match in display order wins.
			if (item != null && item.getDescription().equals(a_desc))
				return item;
		}

		return null;
	}

	public void refreshUI()
	{
		// All children are dropped and re-added in vector order, with a new filler each time that
		// the layout stretches over the remaining space.
		removeAll();

		for (ShortcutItem item : m_items)
		{
			add(item);
		}
		ShortcutBarFiller filler = new ShortcutBarFiller();
		filler.setBackground(Color.white);
		add(filler);
		m_layout.setComponentFillingTheRemainder(filler);
		updateUI();
	}

	public void setSmallIcons(Boolean a_small)
	{
		m_groupBar.setSmallIcons(a_small);
	}

	public boolean hasSmallIcons()
	{
		return m_groupBar.hasSmallIcons();
	}

	public void updateShortcutItems()
	{
		for (ShortcutItem item : m_items)
		{
			item.updateUI();
		}
	}

	public JPopupMenu createPopupMenu()
	{
		// The menu is built fresh on each call: this bar's entries, a separator, the group bar's
		// entries, a separator, then the icon-size and extra entries.
		JPopupMenu popupMenu = new JPopupMenu();
		getObjectMenuItems(popupMenu);
		popupMenu.add(new JSeparator());
		m_groupBar.getObjectMenuItems(popupMenu);
		popupMenu.add(new JSeparator());
		getClassMenuItems(popupMenu);
		popupMenu.applyComponentOrientation(m_framework.getComponentOrientation());
		return popupMenu;
	}

	/**
	 * @param a_menu
	 */
	public void getObjectMenuItems(JPopupMenu a_menu)
	{
	    Framework fw = m_framework;
		JMenuItem importShortcuts = new JMenuItem();
		AbstractAction importAction = new AbstractAction(fw.getResource("WT_SCP_POP_IMPORT.txt"), null) {
			public void actionPerformed(ActionEvent e)
			{
				importShortcuts();
			}
		};

		importShortcuts.setAction(importAction);
		a_menu.add(importShortcuts);

		JMenuItem exportShortcuts = new JMenuItem();
		AbstractAction exportAction = new AbstractAction(fw.getResource("WT_SCP_POP_EXPORT.txt"), ResourceFactory.makeIcon("webtop/client/icons/popupmenu/paste.gif")) { //$NON-NLS-1$
			public void actionPerformed(ActionEvent e)
			{
				exportShortcuts();
			}
		};

		exportShortcuts.setAction(exportAction);
		a_menu.add(exportShortcuts);

		JMenuItem addShortcut = new JMenuItem();
		AbstractAction action = new AbstractAction(fw.getResource("WT_SCP_POP_ADD_ITEM.text"), null) {
			public void actionPerformed(ActionEvent e)
			{
				addItem();
			}
		};

		addShortcut.setAction(action);
		a_menu.add(addShortcut);

		JMenuItem shortcutItem = new JMenuItem();
		AbstractAction action2 = new AbstractAction(fw.getResource("WT_SCP_POP_PASTE.text"), ResourceFactory.makeIcon("webtop/client/icons/popupmenu/paste.gif")) { //$NON-NLS-1$
			public void actionPerformed(ActionEvent e)
			{
				pasteItem();
			}
		};

		shortcutItem.setAction(action2);
		a_menu.add(shortcutItem);

		// Paste is only offered while ShortcutItem's shared buffer holds an item.
		if(ShortcutItem.getBuffer() == null)
			shortcutItem.setEnabled(false);
		else
			shortcutItem.setEnabled(true);
	}

	/**
	 * @param a_menu
	 */
	public void getClassMenuItems(JPopupMenu a_menu)
	{
        Framework frameWork = m_framework;
		AbstractAction largeAction = new AbstractAction(frameWork.getResource("WT_SCP_POP_LARGEICONS.text"), null)
		{
			public void actionPerformed(ActionEvent ev)
			{
				setSmallIcons(Boolean.FALSE);
			}
		};
		JRadioButtonMenuItem largeItem = new JRadioButtonMenuItem(largeAction);
		a_menu.add(largeItem);
		AbstractAction smallAction = new AbstractAction(frameWork.getResource("WT_SCP_POP_SMALLICONS.text"), null)
		{
			public void actionPerformed(ActionEvent ev)
			{
				setSmallIcons(Boolean.TRUE);
			}
		};
		JRadioButtonMenuItem smallItem = new JRadioButtonMenuItem(smallAction);
		a_menu.add(smallItem);
		// Both radio items are new on each call and not grouped, so only this check makes one of
		// them appear selected, following the group bar's current icon size.
		if (m_groupBar.hasSmallIcons())
			smallItem.setSelected(true);
		else
			largeItem.setSelected(true);
		
		// Extra items are appended after their own separator, and only when setExtraMenuItems has
		// supplied an array.
		if(m_extraMenuItems != null)
		{
			a_menu.addSeparator();
			for(int i=0; i<m_extraMenuItems.length; i++)
			{
				a_menu.add(m_extraMenuItems[i]);
			}
		}
	}

	/**
	 * @param a_items
	 */
	public void setExtraMenuItems(JMenuItem[] a_items)
	{
		m_extraMenuItems = a_items;
	}


	/**
	 * removes the shortcut from the vector and hides it
	 * 
	 * @param a_shortcut
	 */
	public void removeShortcut(ShortcutItem a_shortcut)
	{
		// Vector.remove drops only the first occurrence; the item is also hidden, in addition to
		// being detached by the rebuild.
		m_items.remove(a_shortcut);
		a_shortcut.setVisible(false);
		refreshUI();
	}

	public void removeAllShortcuts()
	{
		m_items.removeAllElements();
		refreshUI();
	}

	/**
	 * @param a_shortcut
	 */
	public void pasteShortcutHere(ShortcutItem a_shortcut)
	{
		// Inserts a copy of the buffered item before the given one, so [A, B, C] with a paste at B
		// becomes [A, copy, B, C]. Nothing happens if the target is not in this bar or the buffer
		// is empty.
		int index = m_items.indexOf(a_shortcut);
		if (index >= 0)
		{
			ShortcutItem shortcut = ShortcutItem.getBuffer();
			if (shortcut != null)
			{
				// add a new one from the buffer
				shortcut = shortcut.copy();
				m_items.insertElementAt(shortcut, index);
				shortcut.setShortcutBar(this);
				refreshUI();
			}
		}

	}

	/**
	 * @param a_item
	 * @return the item following a_item, or null
	 */
	public ShortcutItem nextItem(ShortcutItem a_item)
	{
		// For [A, B, C], B gives C, while C, or an item not in the bar, gives null.
		int index = m_items.indexOf(a_item);
		if (index >= 0)
		{
			index++;
			if (m_items.size() > index)
				return m_items.elementAt(index);
		}
		return null;
	}

	/**
	 * @return true, if and only if the last ShortcutItem exists and is currently being dragged around
	 */
	public boolean isLastItemDragged()
	{
		// A reference comparison against the shared dragged item; the group bar uses it to ignore
		// dropping the last item onto the end of its own bar.
		return m_items.size() > 0 && m_items.lastElement() == ShortcutItem.s_draggedItem;
	}

	public void importShortcuts()
	{
		ImportShortcutDialog dialog = new ImportShortcutDialog(m_framework);
		dialog.construct();
		dialog.showModal();
	}

	public void exportShortcuts()
	{
		ExportShortcutDialog dialog = new ExportShortcutDialog(m_framework);
		dialog.setShortcutBar(this);
		dialog.construct();
		dialog.setFocusable(true);
		dialog.setEnabled(false);
		dialog.showModal();
	}

	public void addItem()
	{
		// The selected index counts only backends that have a run program. The last backend whose
		// addBackendToDialog returns true wins: with B (false) then C (true), selected is 1.
		NewEditShortcutDialog dialog = new NewEditShortcutDialog(m_framework, false);
		int selected = 0;
		int count = 0;
		AbstractBackend[] backends = m_framework.getAvailableBackends();
		int len = backends.length;
		for(int i = 0; i < len; i++)
		{
			AbstractBackend backend = backends[i];
			if(backend.hasRunProgram())
			{
				if(dialog.addBackendToDialog(null, backend, false))
				{
					selected = count;
				}
				count++;
			}
		}
		dialog.setSelected(selected);
		dialog.setShortcutBar(this);
		dialog.construct();
		dialog.showModal();
	}

	public void pasteItem()
	{
		ShortcutItem shortcut = ShortcutItem.getBuffer();
		if (shortcut != null)
		{
			// add a new one from the buffer
			shortcut = shortcut.copy();

			addShortcut(shortcut);
		}
	}

	public void requestFocus()
	{
		// Focus moves to the first item through invokeLater, so the request runs after events
		// already queued; an empty bar does nothing.
		final ShortcutItem firstItem = m_items.isEmpty() ? null : m_items.elementAt(0);
		if (firstItem != null)
		{
			Runnable r = new Runnable()
			{
			    public void run()
			    {
			        firstItem.requestFocus();
			    }
			};
			SwingUtilities.invokeLater(r);
		}
	}
	
	public boolean requestFocusInWindow()
	{
		final ShortcutItem firstItem = m_items.isEmpty() ? null : m_items.elementAt(0);
		if (firstItem != null)
		{
			Runnable r = new Runnable()
			{
			    public void run()
			    {
			        firstItem.requestFocusInWindow();
			    }
			};
			SwingUtilities.invokeLater(r);
		}

		// Returns true even when the bar is empty and no request is queued.
		return true;
	}

	public boolean isRequestFocusEnabled()
	{
		// The bar accepts focus requests only while it holds at least one item.
		return m_items.size() > 0;
	}

	/**
	 * moves the focus to the item before the focused one
	 */
	public void up()
	{
		// The focused item is found by scanning the vector. Nothing moves when no item has focus
		// or when the first item is focused.
		for (int i = 0; i < m_items.size(); i++)
		{
			ShortcutItem item = m_items.elementAt(i);

			if (item.hasFocus())
			{
				if (i > 0)
				{
					ShortcutItem prevItem = m_items.elementAt(i - 1);
					prevItem.requestFocus();
				}
				break;
			}
		}
	}

	/**
	 * moves the focus to the item after the focused one
	 */
	public void down()
	{
		// Mirrors up: nothing moves when no item has focus or when the last item is focused.
		for (int i = 0; i < m_items.size(); i++)
		{
			ShortcutItem item = m_items.elementAt(i);

			if (item.hasFocus())
			{
				if (i < m_items.size() - 1)
				{
					ShortcutItem nextItem = m_items.elementAt(i + 1);
					nextItem.requestFocus();
				}
				break;
			}
		}
	}
}
