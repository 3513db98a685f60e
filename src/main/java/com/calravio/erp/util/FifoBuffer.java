package com.calravio.erp.util;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;

/**
 * A class that implements a fixed sized FIFO buffer.
 * 
 * Example:
 * 
 * FifoBuffer <String>   m_debugBuffer = new FifoBuffer <String> (10);   // holds a maximum of 10 elements

 * m_debugBuffer.add ("125"); 
 * m_debugBuffer.add ("346");
 * m_debugBuffer.add ("563");
 * 
 */
public class FifoBuffer <E> implements Collection <E> 
{
	private final Deque <E> m_data = new ArrayDeque <E> ();
	private final int m_maxSize;




	/**
	 * Create a new instance.
	 * @param a_maxSize	Maximum number of elements.
	 */
	public FifoBuffer (int a_maxSize) 
	{
		m_maxSize = a_maxSize;
	}


	/**
	 * {@inheritDoc}
	 */
	public int size () 
	{
		return m_data.size ();
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean isEmpty () 
	{
		return m_data.isEmpty ();
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean contains (Object a_object) 
	{
		return m_data.contains (a_object);
	}


	/**
	 * {@inheritDoc}
	 */
	public Iterator <E> iterator () 
	{
		return m_data.iterator ();
	}


	/**
	 * {@inheritDoc}
	 */
	public Object[] toArray () 
	{
		return m_data.toArray ();
	}


	/**
	 * {@inheritDoc}
	 */
	public<T> T[] toArray (T[] a_array) 
	{
		return m_data.toArray (a_array);
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean add (E a_value) 
	{
		// Null values are rejected with false rather than thrown, so an add never stores null.
		if (a_value == null)
			return false;
		
		// Evicts the oldest element before appending, so a full buffer of 10 stays at 10: after
		// "a" to "j", adding "k" drops "a".
		if (m_data.size () == m_maxSize)
			m_data.removeFirst ();
		
		// New values go to the tail, so iteration runs from oldest to newest.
		m_data.addLast (a_value);
		
		return true;
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean remove (Object a_object) 
	{
		return m_data.remove (a_object);
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean containsAll (Collection<?> a_collection) 
	{
		return m_data.containsAll (a_collection);
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean addAll (Collection<? extends E> a_collection) 
	{
		// A null or empty collection changes nothing and reports false.
		if ((a_collection == null) || (a_collection.isEmpty ()))
			return false;
		
		// Each element goes through add, so nulls are skipped and eviction applies per element;
		// adding 15 values to a 10-element buffer keeps only the last 10.
		for (E value : a_collection)
			add (value);

		return true;
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean removeAll (Collection<?> a_collection) 
	{
		return m_data.removeAll (a_collection);
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean retainAll (Collection<?> a_collection) 
	{
		return m_data.retainAll (a_collection);
	}


	/**
	 * {@inheritDoc}
	 */
	public void clear () 
	{
		m_data.clear ();
	}
}
