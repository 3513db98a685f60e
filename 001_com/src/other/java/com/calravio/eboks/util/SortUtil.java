package com.calravio.eboks.util;

import java.lang.reflect.Method;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class SortUtil {
    static class DuplicateException extends RuntimeException {}

    /*
     * Sorts the given objects using the method given to retrieve the string
     * to be used for sorting. This can for instance be getName.
     */
    public static Vector sort( Locale a_locale, Vector a_objects, String a_method, boolean a_ignoreDuplicates ) {
        Vector strings = new Vector( a_objects.size() );
        Method getMethod = null;
        Enumeration e = a_objects.elements();
        while( e.hasMoreElements() ) {
            Object a_object = e.nextElement();
            try {
                if( getMethod == null ){
                    // The method is looked up once on the first object and reused for all, so
                    // every object must share that class or a compatible one.
                    getMethod = a_object.getClass().getMethod( a_method );
                }
                Object result = getMethod.invoke( a_object );
                strings.addElement( result.toString() );
            } catch (Throwable a_t) {
                a_t.printStackTrace();
                // Any failure, including a null result from the getter, is turned into an
                // IllegalArgumentException.
                throw new IllegalArgumentException( "Illegal arguments: " + a_t.toString() );
            }
        }

        return sort( a_locale, a_objects, strings, a_ignoreDuplicates );
    }

    public static Vector sort( Locale a_locale, Vector a_objects, Vector a_strings, boolean a_ignoreDuplicates ) {
        if( a_objects.size() != a_strings.size() ){
            throw new IllegalArgumentException( "Unequal sizes for vectors given." );
        }
        return sort( a_locale, a_objects.elements(), a_strings.elements(), a_objects.size(), a_ignoreDuplicates );
    }

    /**
     * @param a_strings the strings used for sorting, one for each object in a_objects.
     */
    public static Vector sort( Locale a_locale, Enumeration a_objects, Enumeration a_strings, int a_size, boolean a_ignoreDuplicates ) {
        Collator collator = Collator.getInstance( a_locale );
        Vector keys = new Vector();
        // Exactly a_size strings are read; fewer elements in a_strings throws, and extra ones are
        // ignored.
        for (int i = 0; i < a_size; i++) {
            String string = (String)a_strings.nextElement();
            keys.addElement( collator.getCollationKey( string ) );
        }
        return sortFast( a_locale, a_objects, keys.elements(), a_size, a_ignoreDuplicates );
    }

    public static Vector sortFast( Locale a_locale, Enumeration a_objects, Enumeration a_keys,
    int a_size, boolean a_ignoreDuplicates ) {
        Collator collator = Collator.getInstance( a_locale );
        Vector sortedObjects = new Vector( a_size );
        Vector sortedKeys = new Vector( a_size );
        // Loops over all objects regardless of a_size, so the key enumeration must have at least
        // as many elements as there are objects.
        while( a_objects.hasMoreElements() ) {
            Object object = (Object) a_objects.nextElement();
            CollationKey key = null;
            if( a_keys != null ) {
                key = (CollationKey)a_keys.nextElement();
            } else {
                // With no keys the objects themselves must be Strings.
                String string = (String) object;
                key = collator.getCollationKey( string );
            }
            // This is an insertion sort with a binary search per element, so n objects cost n
            // searches plus Vector shifts.
            insertElementSorted( collator, sortedKeys, sortedObjects, object, key, a_ignoreDuplicates );
        }
        return sortedObjects;
    }

    /**
     * @param a_stringElements the strings to be sorted; they are also used as the sort values.
     */
    public static Vector sort( Locale a_locale, Vector a_stringElements, boolean a_ignoreDuplicates ) {
        return sort( a_locale, a_stringElements, a_stringElements, a_ignoreDuplicates );
    }

    /**
     * Returns an index of the position in a_keysOfWordsSorted where a_keyOfWord would be sorted.
     */
    public static int getPosition( Collator a_collator, CollationKey a_keyOfWord, Vector a_keysOfWordsSorted,
    boolean a_throwExceptionIfDuplicate ) {
        // n0 and n1 stay inclusive bounds around the insertion point; the ends are checked first
        // so the search below only runs when the key lies strictly between them.
        int n0 = 0;
        int n1 = a_keysOfWordsSorted.size() - 1;
        boolean ok = n1 == -1;
        int i = 0;
        if( !ok ) {
            // The vector of elements already sorted isn't empty.
            CollationKey keyOfWordAtn0 = (CollationKey)a_keysOfWordsSorted.elementAt( n0 );
            CollationKey keyOfWordAtn1 = (CollationKey)a_keysOfWordsSorted.elementAt( n1 );
            CollationKey keyOfWordAti = null;
            if( a_keyOfWord.compareTo( keyOfWordAtn0 ) == 0 ) {
                // If the word to be sorted is the same as the first element then give it the first position.
                throwDuplicateException( a_throwExceptionIfDuplicate );
                i = 0;
            } else if( a_keyOfWord.compareTo( keyOfWordAtn1 ) == 0 ) {
                // If the word to be sorted is the same as the last element then give it the last position.
                throwDuplicateException( a_throwExceptionIfDuplicate );
                i = n1 + 1;
            } else if( a_keyOfWord.compareTo( keyOfWordAtn0 ) < 0 ) {
                // If the word to be sorted sorts before the first element then give it the first position.
                i = 0;
            } else if( a_keyOfWord.compareTo( keyOfWordAtn1 ) > 0 ) {
                // If the word to be sorted sorts after the last element then give it the last position.
                i = n1 + 1;
            } else
                // Find the position where the element should be placed
                while( !ok ) {
                    // When the key lies between neighbours the loop ends with n1 - n0 == 1 and the
                    // key goes at n1, e.g. keys [a, c] with b gives index 1.
                    i = ( n0 + n1 ) / 2;
                    keyOfWordAti = (CollationKey)a_keysOfWordsSorted.elementAt( i );
                    if( a_keyOfWord.compareTo( keyOfWordAti ) == 0 ) {
                        throwDuplicateException( a_throwExceptionIfDuplicate );
                        n1 = i;
                        return i;
                    } else if( a_keyOfWord.compareTo( keyOfWordAti ) < 0 ) {
                        n1 = i;
                    } else {
                        n0 = i;
                    }
                    if( n1 - n0 <= 1 ) {
                        // n1 - n0 == 1
                        i = n1;
                        ok = true;
                    }
                }
        }
        return i;
    }

    private static void throwDuplicateException( boolean a_throw ) {
        if( a_throw ) {
            throw new DuplicateException();
        }
    }

    /**
     * Inserts the object given in the right position in the vector given.
     */
    public static int insertElementSorted( Collator a_collator, Vector a_sortedKeys,
    Vector a_sortedObjects, Object a_object, CollationKey a_key, boolean a_ignoreDuplicate ) {
        try {
            // TERTIARY strength makes case and accent differences count, so fewer keys compare
            // equal as duplicates.
            if( a_collator.getStrength() != Collator.TERTIARY ) {
                try {
                    a_collator.setStrength(Collator.TERTIARY);
                } catch( IllegalArgumentException e ) {
                    // The collator does not accept this strength; keep the current one.
                }
            }

            // A duplicate throws only when a_ignoreDuplicate is true, and the element is then
            // dropped with -1 returned; otherwise it is inserted next to its equal.
            int index = getPosition( a_collator, a_key, a_sortedKeys, a_ignoreDuplicate );
            a_sortedKeys.insertElementAt( a_key, index );
            a_sortedObjects.insertElementAt( a_object, index );
            return index;
        } catch( DuplicateException de ) {
            return -1;
        }
    }

    /**
     * Demo only; the last call passes a method name that does not exist and ends in an
     * IllegalArgumentException.
     */
    public static void main( String[] args ) {
        Vector objs = new Vector();
        objs.addElement( "Een" );
        objs.addElement( "Twee" );
        objs.addElement( "Drie" );

        sort( Locale.US, objs, "toString", false );
        sort( Locale.US, objs, false );
        sort( Locale.US, objs, objs, false );
        sort( Locale.US, objs, "nonExistingMethod", false );
    }
}
