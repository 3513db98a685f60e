package com.calravio.webtop.client;

import java.util.Vector;

/**
 * Specification of the grid column data types and the filter operators available for every type
 */
public class FilterFieldType 
{
	/**
	 * Unused by getOperators, which returns the list regardless of type.
	 */
	private String type; // field type
	private Vector<String> availableOperators; // operators available for this field type
	
	public FilterFieldType (String a_type, Vector<String> a_operators)
	{
		this.type = a_type;
		this.availableOperators = a_operators;
		
	}
	
	// Returns a vector containing all the filter operators available
	public Vector<String> getOperators (String type)
	{
		// The type argument is ignored; the same list given to the constructor is returned.
		return this.availableOperators;
	}

}
