/*
 * Fixed set of field alignment values (none, left, right, centre). They are registered through
 * BaanInfo under this class and the key ttadv.adju, and the private constructor allows no other
 * instances.
 */
package com.calravio.erp.server.formgen.baanerp;

class FieldAlignmentType extends BaanEnumeratedType {
	
    ////
    //// constants
    ////
    
    final static FieldAlignmentType NONE 	= new FieldAlignmentType("none");
    final static FieldAlignmentType LEFT  	= new FieldAlignmentType("left");
    final static FieldAlignmentType RIGHT   = new FieldAlignmentType("right");
    final static FieldAlignmentType CENTRE 	= new FieldAlignmentType("centre");
    
    final static BaanEnumeratedType.BaanInfo info =
        new BaanEnumeratedType.BaanInfo(FieldAlignmentType.class, "ttadv.adju");


	private FieldAlignmentType(String a_constantName) {
		super(a_constantName);
	}
 
	
	
}
