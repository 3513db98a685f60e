package com.calravio.webtop.server.fom.compiler.tables;

import com.calravio.webtop.server.lang.Contract;

/**
 * An instance of this class represents the zero column width.
 */
public class ZeroWidth implements IWidth
{
	/**
	 * Created once, eagerly; the private constructor prevents any other instance.
	 */
	private final static ZeroWidth s_instance = new ZeroWidth();
	
	private ZeroWidth()
	{
	}
	
	// A singleton:
	public static ZeroWidth instance()
	{
		return s_instance;
	}
	

	//----------------------------------------------------------------------------
	//	Overwritten Object's methods
	//----------------------------------------------------------------------------
	
	public boolean equals(Object a_object)
	{
		// Any width whose isZero() is true counts as equal, regardless of its class; hashCode 0 is
		// meant to stay consistent with that.
		if ((a_object == null) || !(a_object instanceof IWidth))
			return false;
		else
		{
			IWidth other = (IWidth) a_object;
			return other.isZero();
		}
	}
	
	public int hashCode()
	{
		return 0;
	}
	
	public String toString()
	{
		return "<zero>";
	}
	
	//----------------------------------------------------------------------------
	//	Implementation of interface IWidth
	//----------------------------------------------------------------------------
    public IWidth add(IWidth a_width)
    {
    	// Zero is the identity element for add, so the argument itself is returned.
    	return a_width;
    }
    
	public IWidth max(IWidth a_width)
	{
		// Widths are assumed to be non-negative, so max with zero gives the argument.
		return a_width;
	}

	/**
	 * Subtraction of 0 is allowed, but that is all.
	 */
	public IWidth subtract(IWidth a_width)
	{
		Contract.require(!Contract.isOff() && !a_width.isZero() ? "only zero width may be subtracted from zero width" : null);
		
		return this;
	}
	

    
	/**
	 * Always returns zero, whatever is subtracted.
	 */
	public IWidth subtractOrZero(IWidth a_width)
	{
		return this;
	}
    
	public double divide(IWidth a_width)
	{
		return 0;
	}
	
	public boolean isZero()
	{
		return true;
	}
	
	public int getValue()
	{
		return 0;
	}

    	
}
