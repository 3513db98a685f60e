package com.calravio.webtop.client.utils;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * This solution allows to set a value at any index in the vector.
 * Whenever there is a insert or a set operation, all empty elements in between are automatically created. 
 * Therefore, no need to call setSize() first.
 * Obviously, prevent inserting or setting values for large indexes by mistake.
 * 
 * Moreover, you can fetch any element by index. Again, the empty elements in between are created as null. 
 * Note that in contrast to the built-in Vector implementation, reading beyond the current size
 * does not throw ArrayIndexOutOfBoundsException but returns null, so make sure that you are ready for this possibility.
 * 
 * Furthermore, there are some methods available that simplify the adding and removing of elements.
 */
public class ArrayableVector<E> implements Iterable<E> {
	private Vector<E> m_Vector = new Vector<E>();

	public ArrayableVector() {}
	
	public ArrayableVector(int a_Size) {
		extendSize(a_Size);
	}
	
	/**
	 * Reading past the end grows the vector with nulls, so a read can change getSize(). A negative
	 * index still throws.
	 */
	public E getElementAt(int i) {
		extendSize(i + 1);
		return m_Vector.elementAt(i);
	}
	
	public void setElementAt(E a_Element, int i) {
		extendSize(i + 1);
		m_Vector.setElementAt(a_Element, i);
	}
	
	public void insertElementAt(E a_Element, int i) {
		// The growth happens before the insert, so inserting at 5 into an empty vector gives size
		// 7, with the element at 5 and null at 6.
		extendSize(i + 1);
		m_Vector.insertElementAt(a_Element, i);
	}
	
	public void addElement(E a_Element) {
		m_Vector.addElement(a_Element);
	}
	
	public void removeElement(E a_Element) {
		m_Vector.removeElement(a_Element);
	}
	
	/**
	 * Removals do not grow the vector, and an out-of-range index throws.
	 */
	public void removeElementAt(int i) {
		m_Vector.removeElementAt(i);
	}
	
	public void removeAllElements() {
		m_Vector.removeAllElements();
	}
	
	public Enumeration<E> elements() {
		return m_Vector.elements();
	}
	
	public Iterator<E> iterator() {
		return m_Vector.iterator();
	}
	
	public int getSize() {
		return m_Vector.size();
	}
	
	public int getIndexOf(E a_Object) {
		return m_Vector.indexOf(a_Object);
	}
	
	/**
	 * Only ever grows, never shrinks.
	 */
	private void extendSize(int a_Size) {
		// Extend size if a_Size is greater than vector size
		if (m_Vector.size() < a_Size) {
			m_Vector.setSize(a_Size);
		}
	}
}
