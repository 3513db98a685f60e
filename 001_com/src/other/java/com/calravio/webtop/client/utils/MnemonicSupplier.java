package com.calravio.webtop.client.utils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Supplies mnemonics to {@link javax.swing.JMenu JMenus} (and {@link javax.swing.JPopupMenu JPopupMenus}) that lack
 * them. Mnemonics are generated from menu items text. The algorithm uses alphanumeric characters as mnemonics.
 * <p/>
 * Items with fewer unique characters in their text get their mnemonics first.
 */
public class MnemonicSupplier
{

	private static final Comparator<JMenuItem> MENUITEM_COMPARATOR =
		new Comparator<JMenuItem>()
		{
			// store this in class variable to reuse the char cache from the Set
			private Set<Character> m_uniqueCharacters =
				new TreeSet<Character>();

			/**
			 * Compares two items, the less unique, the earlier in the list
			 */
			public int compare(JMenuItem obj1, JMenuItem obj2)
			{
				final JMenuItem menu1 = obj1;
				final JMenuItem menu2 = obj2;
				// Items with fewer distinct characters sort first, because they have fewer
				// mnemonic choices left.
				return getNumberOfUniqueCharacters(menu1.getText()) -
					getNumberOfUniqueCharacters(menu2.getText());
			}

			/**
			 * Counts the number of unique charaters in string
			 *
			 * @param s
			 * @return number of unique characters in string
			 */
			private int getNumberOfUniqueCharacters(String s)
			{
				// The set is shared by every compare call, so this comparator is not meant to be
				// used from two threads at once.
				m_uniqueCharacters.clear();
				final char[] chars = s.toCharArray();
				for (final char uSingleChar : chars)
				{
					final Character character = uSingleChar;
					m_uniqueCharacters.add(character);
				}
				return m_uniqueCharacters.size();
			}
		};

	private MnemonicSupplier()
	{
	}

	/**
	 * Add mnemonics to all menu items, that lack them
	 *
	 * @param uMenu menu
	 */
	public static void addMnemonics(JMenu uMenu)
	{
		addMnemonics(uMenu ,null);

	}

	/**
	 * Add mnemonics to all menu items, that lack them. The popup menu is only used if no menu is given.
	 *
	 * @param uMenu      menu
	 * @param uPopupMenu popup menu instance
	 */
	public static void addMnemonics(JMenu uMenu, JPopupMenu uPopupMenu)
	{
		final Set<Character> usedMnemonics = new HashSet<Character>();
		final List<JMenuItem> itemsWithoutMnemonic = new ArrayList<JMenuItem>();

		JPopupMenu currentPopupMenu;
		if (uMenu != null)
			currentPopupMenu = uMenu.getPopupMenu();
		else
			currentPopupMenu = uPopupMenu;
		if (currentPopupMenu == null)
			return;
		// find and register all used mnemonic keys
		for (int i = 0; i < currentPopupMenu.getComponentCount(); ++i)
		{
			final Component component = currentPopupMenu.getComponent(i);
			if (component instanceof JMenuItem)
			{
				final JMenuItem menuItem = (JMenuItem) component;
				if (menuItem.getMnemonic() != 0)
				{
					// Mnemonics are stored in lower case so 'A' and 'a' count as the same key.
					usedMnemonics.add(Character.toLowerCase((char)
						menuItem.getMnemonic()));
				}
				else
				{
					// add to todo list
					itemsWithoutMnemonic.add(menuItem);
				}
			}
		}
		// sort items by uniqueness of characters in their text
		Collections.sort(itemsWithoutMnemonic, MENUITEM_COMPARATOR);
		// find and register free key
		for (final JMenuItem menuItem : itemsWithoutMnemonic)
		{
			// A null item text throws here; the comparator also calls getText on every item.
			final char[] chars = menuItem.getText().toCharArray();
			char charToSet = ' ';
			// The loop stops at the first free letter or digit; the space in charToSet means none
			// was found yet.
			for (int i = 0; charToSet == ' ' && i < chars.length; ++i)
			{
				final char character = chars[i];
				if (usedMnemonics.contains(Character
					.toLowerCase(character)) == false)
				{
					if (Character.isLetterOrDigit(character))
					{
						charToSet = character;
						usedMnemonics.add(Character.toLowerCase(character));
						menuItem.setMnemonic(charToSet);
					}
				}
			}
			// When every character is taken, the first character is used even though it may clash
			// with another item.
			if (charToSet == ' ' && chars.length > 0)
			{
				menuItem.setMnemonic(chars[0]);
			}
		}
	}
}
