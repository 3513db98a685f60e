package com.calravio.dem.client.spods;

/** Base class defining operations performed over attributes
 *	 in an element.
 *	Signals the start, run, and end of a process directed over the
 *	attributes for a given element.
 *	The function may not support functionality at some or all of these
 *	call sites, in which case it can either return zero or do nothing.
 *	To run the function over a given collection of attributes,
 *	the collection is traversed and test() is called for a given
 *	attribute.
 *	The return value determines if that function should be called.
 */
public class 	sAttributeFunction
{
	/**
	 * Lets a traversal stop early. The base class never stops.
	 */
	public boolean isDone()
	{
		return(false);
	}

	/**
	 * Decides whether process is called for the given attribute. The base class accepts every
	 * attribute.
	 */
	public boolean test(sAttribute attr)
	{
		return(true);
	}

	public void process(sAttribute attr)
	{
	}

	public void start()
	{
	}

	public void stop()
	{
	}
}
