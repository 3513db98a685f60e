/*
 * A node of the command tree that holds an ordered list of child trees. As each child is added, it
 * assigns that child a single-letter access key taken from the child's label. Keys are tracked in
 * one static table shared by every group, so uniqueness holds across all groups built since the
 * last reset(). When a label has no free letter, a child group takes the lowest assigned key from
 * its current owner. A child command instead tries to move an existing owner onto another of that
 * owner's letters. Commands use their last label for this, and groups use their own label.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DHTMLCommandGroup extends DHTMLCommandTree
{
    private String m_label;
    private String m_actionId;    
    private final List<DHTMLCommandTree> m_trees = new ArrayList<>();

    /**
     * setButtonMode ignores null, so this field is never null and showButtonInDialogOrBrowse can
     * always call equals on it.
     */
    private DHTMLCommandHandler.ButtonMode m_menuButtonMode = DHTMLCommandHandler.ButtonMode.NO_BUTTON;

    /**
     * The keys are single letters in upper case, and each maps to the tree that owns it. The
     * TreeMap keeps them in alphabetical order, and takeAnothersAccessKey depends on that order.
     */
    private static Map m_accessKeysAssigned = new TreeMap<>();
    
    public DHTMLCommandGroup()
    {
        
    }
        
    public DHTMLCommandGroup(String a_label)
    {
        setLabel(a_label);
    }
    
    public DHTMLCommandGroup(String a_label, String an_actionId)
    {
        setLabel(a_label);
        m_actionId = an_actionId;
    }
    
    public String getActionId()
    {
        return m_actionId;
    }
    
    /**
     * Clears the table for every group, not just this one. DHTMLCommandArea calls it on
     * construction.
     */
    static void reset()
    {
        m_accessKeysAssigned.clear();
    }    

    public void accept(IDHTMLCommandTreeVisitor a_visitor)
    {
        a_visitor.visitCommandGroup(this);
    }

    public void addTree(DHTMLCommandTree a_tree)
    {
        // The key is assigned before the child is appended. A tree without a label, such as a
        // separator, ends up with a null access key.
        assignAccessKeyTo(a_tree);

        m_trees.add(a_tree);
    }
    
    public List<DHTMLCommandTree> getTrees()
    {
        // Returns the live list, so callers see later additions and can change it directly.
        return m_trees;
    }    
    
    public void setLabel(String a_label)
    {
        m_label = a_label;
    }
    
    public String getLabel()
    {
        return m_label;
    }
    
    public void setButtonMode(DHTMLCommandHandler.ButtonMode a_buttonMode)
    {
        if (a_buttonMode != null)
            m_menuButtonMode = a_buttonMode;
    }
    
    public boolean showButtonInDialogOrBrowse()
    {
        return !m_menuButtonMode.equals(DHTMLCommandHandler.ButtonMode.NO_BUTTON);
    }
    
    private void assignAccessKeyTo(DHTMLCommandTree a_commandTree)
    {
        if ((a_commandTree != null) && isValidType(a_commandTree))
        {
            // Cleared first so that a tree that gets no key through any of the three branches ends
            // with null rather than a stale key.
            a_commandTree.setAccessKey(null);            
            
            String label = getLabelForAccessKey(a_commandTree);
            if (label != null)
            {
                // For example, with S already taken, the label "Save" gives "a". The tree keeps
                // the lower-case letter from its label, while the table stores "A".
                String accessKey = findFreeAccessKey(label);
                if (accessKey != null)
                {
                    a_commandTree.setAccessKey(accessKey);
                    addAssignedAccessKey(accessKey, a_commandTree);
                }
                else if (a_commandTree instanceof DHTMLCommandGroup)
                    takeAnothersAccessKey(a_commandTree);
                else
                    negotiateForAccessKey(a_commandTree);
            }
        }
    }

    /**
     * Take another access key that has been assigned and reuse it for the given command.
     */
    private void takeAnothersAccessKey(DHTMLCommandTree a_commandTree)
    {
        // This group takes the first entry in alphabetical order, even if that letter is not in
        // its own label. The loop then stops, because victimAccessKey is set and next is not
        // called again.
        String label = getLabelForAccessKey(a_commandTree);
        if (label != null)
        {            
            String victimAccessKey = null;
            Iterator i = m_accessKeysAssigned.entrySet().iterator();
            while (i.hasNext() && (victimAccessKey == null))
            {
                Map.Entry mapEntry = (Map.Entry)i.next();
                DHTMLCommandTree victimCommandTree = (DHTMLCommandTree)mapEntry.getValue();
                
                if (victimCommandTree instanceof DHTMLCommandTree)
                {
                    victimAccessKey = (String)mapEntry.getKey();
                    // The victim loses its key, and put replaces its table entry with this group.
                    // The victim then tries to win a key back by negotiating. If that fails, it
                    // stays without a key.
                    victimCommandTree.setAccessKey(null);
                    
                    a_commandTree.setAccessKey(victimAccessKey);
                    addAssignedAccessKey(victimAccessKey, a_commandTree);                    
                    
                    negotiateForAccessKey(victimCommandTree);
                }
            }
        }
    }
    
    /**
     * Checks if the given command can be reused for any command already
     * assigned; if so, it is swapped for another free command. This algorithm
     * does not use any kind of recursion.
     */
    private void negotiateForAccessKey(DHTMLCommandTree a_commandTree)
    {
        String label = getLabelForAccessKey(a_commandTree);
        if (label != null)
        {
            String replacableAccessKey = null;
            Iterator i = m_accessKeysAssigned.entrySet().iterator();
            while (i.hasNext() && (replacableAccessKey == null))
            {
                Map.Entry mapEntry = (Map.Entry)i.next();

                String previousAccessKey = (String)mapEntry.getKey();
                DHTMLCommandTree previousCommandTree = (DHTMLCommandTree)mapEntry.getValue();
                
                if (isValidType(previousCommandTree))
                {                    
                    if (previousAccessKey != null)
                    {
                        // Only owners of a letter that appears in the needing label, ignoring
                        // case, are considered. For example, "Ok" with O and K taken looks at the
                        // owner of O, say "Open". If "p" is free, Open gets "p" and Ok gets "O".
                        if (label.toUpperCase().indexOf(previousAccessKey.toUpperCase()) > -1)
                        {
                            String previousLabel = getLabelForAccessKey(previousCommandTree);
                            if (previousLabel != null)
                            {
                                replacableAccessKey = findFreeAccessKey(previousLabel);
                                if (replacableAccessKey != null)
                                {
                                    // The owner's old entry is removed before both new keys are
                                    // put. The loop then ends without calling next again. There is
                                    // a single swap and no recursion, so if no owner can move, the
                                    // command keeps no key.
                                    i.remove();
                                    
                                    previousCommandTree.setAccessKey(replacableAccessKey);
                                    addAssignedAccessKey(replacableAccessKey, previousCommandTree);
                                    
                                    a_commandTree.setAccessKey(previousAccessKey);
                                    addAssignedAccessKey(previousAccessKey, a_commandTree);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    private boolean isValidType(DHTMLCommandTree commandTree)
    {
        return (commandTree instanceof DHTMLCommandGroup || commandTree instanceof DHTMLCommandTree) ;
    }
    
    private String getLabelForAccessKey(DHTMLCommandTree commandTree)
    {
        String label = null;
        // A command uses its last label. A command with no labels, or any other node type, gives
        // null and receives no key.
        if (commandTree instanceof DHTMLCommand)
        {
            DHTMLCommand command = (DHTMLCommand)commandTree;
            
            String[] labels = command.getLabels();
            if (labels != null && labels.length > 0)
                label = labels[labels.length - 1];
        }
        else if (commandTree instanceof DHTMLCommandGroup)
        {
            DHTMLCommandGroup commandGroup = (DHTMLCommandGroup)commandTree;
            label = commandGroup.getLabel();
        }
        
        return label;
    }

    private String findFreeAccessKey(String a_label)
    {
        char[] possibleAccessKeys = getAccesKeys(a_label);
        // Letters are tried in label order, and the first one not yet in the table wins. A label
        // with no free letter, or no letters at all, gives null.
        for (int i = 0; i < possibleAccessKeys.length; i++)
        {
            if (!hasAssignedAccessKey(possibleAccessKeys[i]))
                return String.valueOf(possibleAccessKeys[i]);
        }
        
        return null;
    }

    private char[] getAccesKeys(String a_label)
    {
        String result = "";
        
        if (a_label != null)
        {
            // this method returns an array of characters for the label
            // where all letters are access keys ...
            
            for (int i = 0; i < a_label.length(); i++)
            {
                char c = a_label.charAt(i);
                // Only characters for which Character.isLetter is true can be keys, so spaces,
                // digits and punctuation are skipped. For example, "Save 2" gives S, a, v, e.
                if (Character.isLetter(c))
                    result += String.valueOf(c);
            }
        }
        
        return result.toCharArray();
    }

    private boolean hasAssignedAccessKey(char a_key)
    {
        return hasAssignedAccessKey(String.valueOf(a_key));
    }

    private boolean hasAssignedAccessKey(String a_key)
    {        
        // The requirement message is built only when contracts are on and the key is not exactly
        // one character. Upper-casing the key makes the lookup ignore case.
        Contract.require(!Contract.isOff() && a_key.length() != 1 ? "a key can be a single character only" : null);
                
        return m_accessKeysAssigned.containsKey(a_key.toUpperCase());
    }

    private void addAssignedAccessKey(String a_key, DHTMLCommandTree a_commandTree)
    {
        Contract.require(!Contract.isOff() && a_key.length() != 1 ? "a key can be a single character only" : null);
                
        m_accessKeysAssigned.put(a_key.toUpperCase(), a_commandTree);
    }
}
