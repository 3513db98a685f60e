package com.calravio.webtop.client;

/**
 * Specification of the filter operators available and their description
 */
public class FilterOperator 
{
	private String id; // operator id
	private String description; // operator description
	
	public FilterOperator (String a_id, String a_description)
	{
		this.id = a_id;
		this.description = a_description;
		
	}
	//Returns the description of the filter operator 
	public String getDescription (String a_id)
	{
		// The id argument is ignored; the stored description is returned.
		return this.description;
	}

}
