package com.calravio.webtop.client.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

/**
 * Simple utility that adds mnemonics to a collection of MenuItems.
 * Existing mnemonics are respected. Mnemonics are generated based on
 * the number of different characters in each menu item, giving priority
 * to those items with the least unique characters.  
 */
public class MnemonicSupplier {

    /**
     * The comparator reuses one set across calls, so sorting must happen on one thread at a time.
     */
    private static final Comparator<JMenuItem> MENUITEM_COMPARATOR = new Comparator<JMenuItem>() {
        private Set<Character> m_uniqueCharacters = new TreeSet<Character>();
        
        public int compare(JMenuItem a_menuItem1, JMenuItem a_menuItem2) {
            // Items with fewer distinct characters sort first because they have fewer candidates.
            // Counting is case-sensitive.
            return getNumberOfUniqueCharacters(a_menuItem1.getText()) - getNumberOfUniqueCharacters(a_menuItem2.getText());
        }
        
        private int getNumberOfUniqueCharacters(String a_string) {
            m_uniqueCharacters.clear();
            char[] chars = a_string.toCharArray();
            for (Character character : chars){
                m_uniqueCharacters.add(character);
            }
            return m_uniqueCharacters.size();
        }
    };

    private MnemonicSupplier(){}
    
    /**
     * Adds mnemonics to the direct sub elements of a_container.
     */
    public static Set<Character> addMnemonics(MenuElement a_container) {
        // Applies no exclusions.
        return addMnemonics(a_container, Collections.<Character>emptySet());
    }
    
    /**
     * Adds mnemonics to the direct sub elements of a_menuElement
     * 
     * @param a_menuElement Menu element whose items will get mnemonics
     * @param a_excludedMnemonics Mnemonics which cannot be assigned to anything in a_menuElement
     * @return Mnemonics that were added
     */
    public static Set<Character> addMnemonics(MenuElement a_menuElement, Set<Character> a_excludedMnemonics) {
        Set<Character> mnemonicsInUse = new HashSet<Character>();
        List<JMenuItem> itemsWithoutMnemonic = new ArrayList<JMenuItem>();
        Set<Character> addedMnemonics = new HashSet<Character>(); 
        
        MenuElement menuElement = a_menuElement;
        if (menuElement != null) {

            //Collect items whose mnemonics are fixed and those you wish to calculate mnemonics for
            for (MenuElement subElement : menuElement.getSubElements()) {
                if (subElement instanceof AbstractButton) {
                    JMenuItem item = (JMenuItem) subElement;
                    // A mnemonic of 0 means none is set.
                    if (item.getMnemonic() != 0) { 
                        char mnemonic = (char) item.getMnemonic();
                        // Stored in lower case so matching ignores case: an existing 'F' blocks
                        // 'f'.
                        mnemonicsInUse.add(Character.toLowerCase(mnemonic));
                    }
                    else {
                        itemsWithoutMnemonic.add(item);
                    }
                }
            }
            
            for (Character excludedCharacter : a_excludedMnemonics) {
                mnemonicsInUse.add(Character.toLowerCase(excludedCharacter));
            }
            
            //Sort items by number of unique characters in their text
            Collections.sort(itemsWithoutMnemonic, MENUITEM_COMPARATOR);
            
            //Set the mnemonics
            for (JMenuItem item : itemsWithoutMnemonic) {
                // getText must be non-null.
                char[] textArray = item.getText().toCharArray();
                char mnemonic = ' ';
                // Takes the first free letter or digit in text order: if 'f' is taken, "File" gets
                // 'i'.
                for (int i = 0; mnemonic == ' ' && i < textArray.length; i++) {
                    char c = textArray[i];
                    if (!mnemonicsInUse.contains(Character.toLowerCase(c)) && Character.isLetterOrDigit(c)) {
                        mnemonic = c;
                        mnemonicsInUse.add(Character.toLowerCase(c));
                        addedMnemonics.add(Character.toLowerCase(c));
                        item.setMnemonic(mnemonic);
                    }
                }
                // If no character is free, the first character is used even if another item
                // already has it, and it is not added to the result.
                if (mnemonic == ' ' && textArray.length > 0) {
                    item.setMnemonic(textArray[0]);
                }
            }
        }
        // Holds only newly assigned mnemonics, in lower case. Fixed and fallback mnemonics are
        // left out.
        return addedMnemonics;
    }
}
