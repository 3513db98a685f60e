/*
 * Defines the four label positions as fixed singleton instances of a Baan enumerated type; the
 * private constructor stops other classes from making more, so instances can be compared by
 * identity.
 */
package com.calravio.erp.server.formgen.baanerp;

class PositionType extends BaanEnumeratedType {
  static final PositionType BEFORE       = new PositionType("before");
  static final PositionType BEFORERIGHT  = new PositionType("beforeright");
  static final PositionType ABOVE        = new PositionType("above");
  static final PositionType AFTER        = new PositionType("after");
  
  static final BaanInfo info = new BaanInfo(PositionType.class, "ttadv.lpos");

  private PositionType(String name) {
    // Construct the enumerated type
    super(name);
  }
}
