package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.util.EnumeratedType;

/**
 * An entry of the metaData.xml file may be classified as either 
 * regular field,  view, etc  
 */

class FieldCategory extends EnumeratedType {
	
	private FieldCategory(String a_constantName) {
		super(a_constantName);
	}

	/**
	 * These constant names are the category values found for entries in the metaData.xml file, for
	 * example "indexview".
	 */
	final static FieldCategory REGULAR 		= new FieldCategory("regular");
	final static FieldCategory VIEW 		= new FieldCategory("view");
	final static FieldCategory INDEXVIEW 	= new FieldCategory("indexview");
	final static FieldCategory INDEXGRID 	= new FieldCategory("indexgrid");

	/**
	 * Registers this class's constants with EnumeratedType.
	 */
	public static final EnumeratedType.Info info = new EnumeratedType.Info(FieldCategory.class);



}
