package com.calravio.eboks.util;

import java.lang.reflect.Method;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * Sorter class.
 * <p>
 *  The order of the datafile will be sorted based on the order of the keys. 
 *  The keys are either given as a vector of strings, or created by calling
 *  the named method on every element in the datafile and using toString()
 *  on its result.
 *  <p>
 * 
 */
public class SortUtil
{
    /**
     * Sort a vector on a to be found method on element found in vector.
     * 
     * @param locale 
     * @param vData the data to be sorted
     * @param methodName the name of a method which will be called on each element in the datafile vector
     * @param throwOnDuplicate if true an element whose key equals an earlier key is left out. if false it is inserted as well.
     * @return the sorted vector
     */
    public static Vector sort( Locale locale, Vector vData, String methodName, boolean throwOnDuplicate)
    {
        // create vKeys
        Vector vKeys = new Vector(vData.size());
        
        // create cached method
        Method cachedMethod = null;

        // for each element call toString
        Object o = null;
        for(Enumeration e = vData.elements();e.hasMoreElements();)
        {
            o = e.nextElement();
            
            // determine method
            try
            {
                // The method is looked up only on the first element's class, so every element must
                // share that method.
                if(cachedMethod == null)
                {
                    cachedMethod = o.getClass().getMethod(methodName,(Class[])null);
                }
                // A null result from the method ends in a NullPointerException, which is rethrown
                // as IllegalArgumentException.
                String key = cachedMethod.invoke(o,(Object[])null).toString();
                vKeys.addElement(key);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                throw new IllegalArgumentException("Illegal arguments: " + t.toString());
            }
        }
        
        return sort(locale,vData,vKeys, throwOnDuplicate);
    }

    /**
     * sort the datafile based on the keys.
     * 
     * @param locale the locale to use for sorting.
     * @param vData the data to be sorted
     * @param vKeys the keys to sort on (the .next() strings will be converted to a CollationKey)
     * @param throwOnDuplicate if true an element whose key equals an earlier key is left out. if false it is inserted as well.
     * @return the sorted vector
     */
    public static Vector sort(Locale locale, Vector vData, Vector vKeys, boolean throwOnDuplicate)
    {
        // Keys are paired with data by position, so both vectors must have the same length.
        if(vData.size() != vKeys.size()) throw new IllegalArgumentException("Unequal sizes for vectors given.");
        
        return sort(locale,vData.elements(),vKeys.elements(),vData.size(), throwOnDuplicate);
    }
    
    /**
     * sort the datafile based on the keys.
     * 
     * @param locale the locale to use for sorting.
     * @param edata the data to be sorted
     * @param ekeys the keys to sort on (the .next() strings will be converted to a CollationKey)
     * @param size the size of the vector
     * @param throwOnDuplicate if true an element whose key equals an earlier key is left out. if false it is inserted as well.
     * @return the sorted vector
     */
    public static Vector sort(Locale locale, Enumeration edata, Enumeration ekeys, int size, boolean throwOnDuplicate)
    {
        // create collator
        Collator collator = Collator.getInstance(locale);
        
        // build key Vector
        Vector keys = new Vector();
        String key = null;
        for(int idx=0;idx<size;idx++)
        {
            // Each key must be a String; exactly size keys are read.
            key = (String)ekeys.nextElement();
            keys.addElement(collator.getCollationKey(key));
        }
        
        // The keys are collation keys from this collator, so they compare consistently.
        return sortFast(locale,edata,keys.elements(),size, throwOnDuplicate);
    }

    /**
     * Faster version of sort.
     * If the enumeration keys is null the strings used in data will be used.
     * 
     * @param locale the locale to use for sorting.
     * @param edata the input data
     * @param ekeys enumeration of the keys to sort on. If null than the objects in edata will be used
     * @param size the size of the data in edata
     * @param throwOnDuplicate if true an element whose key equals an earlier key is left out. if false it is inserted as well.
     * @return the sorted vector
     */
    public static Vector sortFast(Locale locale, Enumeration edata, Enumeration keys, int size, boolean throwOnDuplicate)
    {
        // create collator
        Collator collator = Collator.getInstance(locale);
        
        // build key Vector
        Vector data = new Vector(size);
        // ckeys stays sorted and parallel to data; each element is inserted at the same position
        // in both.
        Vector ckeys = new Vector(size);
        while(edata.hasMoreElements())
        {
            Object o = edata.nextElement();
            
            CollationKey ckey = null;
            // Without keys, every data element must be a String.
            if(keys != null)
            {
                ckey = (CollationKey)keys.nextElement();
            }
            else
            {
                ckey = collator.getCollationKey((String)o);
            }
            
            // insert new element in correct position.
            SortUtil.insertElementSorted(collator, ckeys, data, o, ckey, throwOnDuplicate);
        }
        
        return data;
    }
    
    /**
     * sort on itself.
     * 
     * @param locale
     * @param data
     * @param throwOnDuplicate if true an element whose key equals an earlier key is left out. if false it is inserted as well.
     * @return the sorted vector
     */
    public static Vector sort(Locale locale, Vector data, boolean throwOnDuplicate)
    {
        // The data vector serves as its own key list, so its elements must be Strings.
        return sort(locale,data,data,throwOnDuplicate);
    }
    
    
    /**
     * Returns the index at which check is inserted into the sorted keys. On an equal key, the
     * DuplicateException is thrown if requested, and the matching index is used otherwise.
     */
    public static int getPosition(Collator c, CollationKey check, Vector keys, boolean throwOnDuplicate)
    {
        boolean done = false;
        int pos = 0;
        int left = 0;
        int right = keys.size()-1;
        
        // possibility of on empty keys
        if(right == -1) done = true;
        CollationKey cleft = null;
        CollationKey cright = null;
        CollationKey cmid = null;
        while(!done)
        {
            cleft = (CollationKey)keys.elementAt(left);
            cright = (CollationKey)keys.elementAt(right);
            
            if(check.compareTo(cleft) == 0) // look whether it is the same element
            {
                pos = left;
                done = true;
                throwDuplicateException(throwOnDuplicate);
            }
            else if(check.compareTo(cright) == 0) // look whether it is the same element
            {
                // An equal last key puts the new element after it.
                pos = right+1;
                done = true;
                throwDuplicateException(throwOnDuplicate);
            }
            else if(check.compareTo(cleft) < 0) // look whether it is previous
            {
                pos = left;
                done = true;
            }
            else if (check.compareTo(cright) > 0) // look whether it is next
            {
                pos = right+1;
                done = true;
            }
            else  // else lookup mid
            {
                // used to calculate mid
                int mid = 0;
                // Binary search keeps keys[left] < check < keys[right], which the end checks above
                // ensure.
                while(!done)
                {
                    mid = (left + right) / 2;
                    
                    // get between key
                    cmid = (CollationKey)keys.elementAt(mid);

                    if(check.compareTo(cmid) == 0)
                    {
                        done = true;
                        pos = mid;
                        throwDuplicateException(throwOnDuplicate);
                    }
                    else if(check.compareTo(cmid) < 0)
                    {
                        right = mid;
                    }
                    else
                    {
                        left = mid;
                    }

                    // When left and right are adjacent, check fits between them, so right is the
                    // insertion point.
                    if(right - left <= 1)
                    {
                        done = true;
                        pos = right;
                    }
                }
            }
        }
        return pos;
    }
    
    private static void throwDuplicateException(boolean throwOnDuplicate)
    {
        // Unwinds getPosition; insertElementSorted turns this into -1.
        if(throwOnDuplicate) throw new DuplicateException();
    }
    
    /**
     * Inserts the element in the data vector keeping it in sorted order.
     * 
     * Uses binary search for the insertion point
     * 
     * @param c the collator, set to identical strength
     * @param k the sorted collation keys
     * @param d the data, in the same order as the keys
     * @param o the element to insert
     * @param ck the collation key of the element
     * @param throwOnDuplicate if true an element whose key equals an earlier key is left out. if false it is inserted as well.
     * @return the insertion point, or -1 if the element was left out
     */
    public static int insertElementSorted(Collator c, Vector k, Vector d, Object o, CollationKey ck, boolean throwOnDuplicate)
    {
        try
        {
            // set strength as needed
            if(c.getStrength() != Collator.IDENTICAL)
            {
                // Make sure it is 'exact'. We're creating a unique list of elements, no space should 'disappear'
                try
                {
                    // IDENTICAL strength keeps keys that differ only in case or accents from
                    // counting as duplicates. This changes the caller's collator, but keys built
                    // before the change keep their old strength.
                    c.setStrength(Collator.IDENTICAL);
                }
                catch(IllegalArgumentException e)
                {
                    // ignore
                }
            }

            // The key and the element are inserted at the same position, so the two vectors stay
            // parallel.
            int pos = getPosition(c,ck,k, throwOnDuplicate);
            
            // always insert key
            k.insertElementAt(ck,pos);
            // always insert original element
            d.insertElementAt(o,pos);
            // insertion point information
            return pos;
        }
        catch(DuplicateException e)
        {
            // The element is left out, and neither vector is changed.
            return -1;
        }
    }
    

    /**
     * Method main.
     * @param args
     */
    public static void main(String[] args)
    {
        // sort on the result of toString()
        Vector datafile = new Vector();
        datafile.addElement("Een");datafile.addElement("Twee");datafile.addElement("Drie");
        SortUtil.sort(Locale.US,datafile,"toString",false);
        
        // sort on itself
        SortUtil.sort(Locale.US,datafile,false);

        // sort with the data as keys
        SortUtil.sort(Locale.US,datafile,datafile,false);
        
        // will throw exception
        SortUtil.sort(Locale.US,datafile,"nonExistingMethod",false);
    }
    
    /**
     * Used only to signal a left-out duplicate inside this class.
     */
    static class DuplicateException extends RuntimeException
    {
        
    }
}
