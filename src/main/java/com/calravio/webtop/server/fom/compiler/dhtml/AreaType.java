/*
 * Declares six named area kinds as constant instances of an enumerated base type, plus a
 * descriptor built from the class's own Class object, which is looked up by name and cached.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.util.EnumeratedType;

class AreaType extends EnumeratedType {
  
  //-----------------------------------------------------------
  // Constructors and Initialization
  //-----------------------------------------------------------

  protected AreaType(String name) {
    super(name);
  }

  public static final AreaType PRINT = new AreaType("PRINT");
  
  public static final AreaType SPECIFIC = new AreaType("SPECIFIC");
  
  public static final AreaType TABSPECIFIC = new AreaType("TABSPECIFIC");

  public static final AreaType TABPRINT = new AreaType("TABPRINT");
  
  public static final AreaType SESSIONBUTTONBAR= new AreaType("SESSIONBUTTONBAR");

  public static final AreaType SUBMENU = new AreaType("SUBMENU");

  /**
   * Static fields initialize in textual order, so the cache is still null here and loadClass fills
   * it, after all six constants already exist.
   */
  public static final EnumeratedType.Info info
    = new EnumeratedType.Info(AreaType.areaTypeClass == null ? (AreaType.areaTypeClass = loadClass("com.calravio.webtop.server.fom.compiler.dhtml.AreaType")) : AreaType.areaTypeClass);

  static Class areaTypeClass;

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      // Rethrown as an unchecked Error so the static initializer needs no checked-exception
      // handling.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
