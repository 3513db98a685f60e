/*
 * Sorts a Vector of Strings in place into ascending compareTo order by repeatedly swapping
 * adjacent pairs.
 */
package com.calravio.webtop.util;

import java.util.Vector;

public class BubbleSort {

	public static void sort(Vector nameVector) {
		boolean sorted = false;
		while (!sorted) {
			// A pass with no swap ends the loop, so a vector of fewer than two elements finishes
			// after one empty pass.
			sorted = true;
			for(int index = 0; index < nameVector.size() - 1; index++) {
				String element1 = (String)nameVector.elementAt(index);
				String element2 = (String)nameVector.elementAt(index + 1);
				if (element1.compareTo(element2) > 0) {
					nameVector.setElementAt(element2, index);
					nameVector.setElementAt(element1, index + 1);
					sorted = false;
				}
			}
		}
	}
}
