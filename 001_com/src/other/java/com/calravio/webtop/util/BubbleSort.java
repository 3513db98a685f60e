/*
 * Sorts a Vector of strings in place, ascending by compareTo, swapping adjacent out-of-order pairs
 * until a pass swaps nothing.
 */
package com.calravio.webtop.util;

import java.util.Vector;

public class BubbleSort
{
    public static void sort(Vector a_strings)
    {
        String string_current, string_next;
        boolean bubble = true;
        while(bubble)
        {
            bubble = false;
            for(int j=0; j < a_strings.size() - 1; j++)
            {
                string_current = (String) a_strings.elementAt(j);
                string_next = (String) a_strings.elementAt(j+1);
                if(string_current.compareTo(string_next) > 0)
                {
                   a_strings.setElementAt(string_next, j);
                   a_strings.setElementAt(string_current, j+1);
                        // A swap forces another full pass; for example [b, a] becomes [a, b], then
                        // one pass with no swap ends the loop.
                        bubble = true;
                    }
            }
        }
    }
}
