/*
 * Keeps an insertion-ordered, duplicate-free collection of FieldCategory values in a Vector
 * created on first add. Every method treats a null Vector as an empty set, while
 * getFieldCategories hands out the Vector itself.
 */
package com.calravio.erp.server.formgen.baanerp;

import java.util.Vector;

public class FieldCategorySet implements Cloneable
{
    private Vector m_fieldCategorySet = null;

    FieldCategorySet()
    {
    }

    FieldCategorySet(FieldCategory a_fieldCategory)
    {
        add(a_fieldCategory);
    }

    FieldCategorySet(FieldCategory[] a_fieldCategoryArray)
    {
        for (int i=0; i<a_fieldCategoryArray.length; i++)
        {
            add(a_fieldCategoryArray[i]);
        }
    }


    final void add(FieldCategory a_fieldCategory)
    {
        if (m_fieldCategorySet == null)
        {
            m_fieldCategorySet = new Vector();
        }
        // Duplicates are judged by FieldCategory.equals through contains, so adding an equal
        // category twice stores it once.
        if (!m_fieldCategorySet.contains(a_fieldCategory))
        {
            m_fieldCategorySet.addElement(a_fieldCategory);
        }
    }

    
    /**
     * Returns the argument only if an equal element was removed, otherwise null.
     */
    final FieldCategory removeFieldCategory(FieldCategory a_fieldCategory)
    {
    	FieldCategory removedObject = null;
    	if (m_fieldCategorySet != null && m_fieldCategorySet.removeElement(a_fieldCategory))
    	{
    		removedObject = a_fieldCategory;
    	}
    	return removedObject;
    }

    
    final void reset()
    {
    	// Drops the Vector instead of clearing it, so a Vector obtained earlier from
    	// getFieldCategories keeps its contents.
    	m_fieldCategorySet = null;
    }

    
    final boolean hasFieldCategory(FieldCategory a_fieldCategory)
    {
        return m_fieldCategorySet != null && m_fieldCategorySet.contains(a_fieldCategory);
    }


    @Override
    public Object clone() throws CloneNotSupportedException
    {
        FieldCategorySet newSet = (FieldCategorySet) super.clone();
        if (m_fieldCategorySet != null)
        {
            // Without this copy both sets would share one Vector, though the elements themselves
            // stay shared.
            newSet.m_fieldCategorySet = (Vector) m_fieldCategorySet.clone();
        }

        return newSet;
    }


    final Vector getFieldCategories()
    {
        // Null until the first add or after reset, so callers must check for null.
        return m_fieldCategorySet;
    }

}
