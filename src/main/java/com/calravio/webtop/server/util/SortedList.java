package com.calravio.webtop.server.util;

import com.calravio.eboks.util.SortUtil;

import java.io.Serializable;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * Keeps two parallel vectors: objects and the collation keys of their strings; index i in one
 * always matches index i in the other, so every insert must touch both.
 */
public class SortedList implements Serializable
{

    private Collator m_collator = null;
    private Locale m_locale = null;
    private Vector m_sortedObjects = null;
    private Vector m_keysOfSortedStrings = null;
    private boolean m_ignoreDuplicates = false;

    public SortedList(Locale a_locale, boolean a_ignoreDuplicates)
    {
        super();

        m_sortedObjects = new Vector(50);
        m_keysOfSortedStrings = new Vector(50);
        m_locale = a_locale;

        // The collator is fixed at construction, so all keys in this list come from the same
        // locale and strength and stay comparable with each other.
        m_collator = Collator.getInstance(a_locale);

        // IDENTICAL strength makes strings that differ only in case or accents compare unequal, so
        // they sort as separate entries rather than duplicates.
        try
        {
            // full/identical comparison
            m_collator.setStrength(Collator.IDENTICAL);
        }
        catch (IllegalArgumentException ex)
        {
        }

        m_ignoreDuplicates = a_ignoreDuplicates;
    }

    public SortedList(boolean a_ignoreDuplicates)
    {
        this(Locale.US, a_ignoreDuplicates);
    }

    /**
     * For objects with string representation different in different locales, not only in case (lowercase vs. uppercase)
     * but also with regards to diacritics (accented characters).
     */
    public int addObject(Object a_object, String a_associatedString)
    {
        CollationKey key = m_collator.getCollationKey(a_associatedString);
        // The last argument is the negation of the ignore-duplicates flag, so duplicates are
        // accepted only when the list was built with ignoreDuplicates false.
        return SortUtil.insertElementSorted(m_collator, m_keysOfSortedStrings, m_sortedObjects, a_object, key, !m_ignoreDuplicates);
    }

    /**
     * For objects with string representation different in different locales, not only in case (lowercase vs. uppercase)
     * but also with regards to diacritics (accented characters).
     */
    public int addObject(Object a_object)
    {
        return addObject(a_object, a_object.toString());
    }

    /**
     * Appends without comparing keys, so the caller must know the object sorts at or after the
     * current last element or the sorted order breaks.
     */
    public int addObjectAtLastPositionInSortedList(Object a_object)
    {
        m_sortedObjects.addElement(a_object);
        CollationKey key = m_collator.getCollationKey(a_object.toString());
        m_keysOfSortedStrings.addElement(key);

        // The returned index is the new last position, for example 3 after a fourth element is
        // appended.
        return m_keysOfSortedStrings.size() - 1;
    }

    /**
     * For objects with string representation different in different locales, not only in case (lowercase vs. uppercase)
     * but also with regards to diacritics (accented characters).
     * For purpose of getting the right sorted list through keys, the sorted objects vector has to
     * be returned with its original order (sorted order).
     */
    public Enumeration getSortedObjects()
    {
        return m_sortedObjects.elements();
    }

    public Enumeration elements()
    {
        return getSortedObjects();
    }

    /**
     * For objects with string representation different in different locales, not only in case (lowercase vs. uppercase)
     * but also with regards to diacritics (accented characters).
     */
    public int getPosition(Object a_object)
    {
        CollationKey key = m_collator.getCollationKey(a_object.toString());
        // Looks up by the object's toString key, so the object's string must match the one used
        // when it was added.
        return SortUtil.getPosition(m_collator, key, m_keysOfSortedStrings, false);
    }

    /**
     * Returns the live key vector; changing it without the object vector breaks the index pairing.
     */
    protected Vector getKeysOfSortedObjects()
    {
        return m_keysOfSortedStrings;
    }

    protected CollationKey getCollationKey(String a_string)
    {
        return m_collator.getCollationKey(a_string);
    }

    protected Collator getCollator()
    {
        return m_collator;
    }

    public int size()
    {
        return m_sortedObjects.size();
    }

    public Object elementAt(int a_index)
    {
        return m_sortedObjects.elementAt(a_index);
    }

}
