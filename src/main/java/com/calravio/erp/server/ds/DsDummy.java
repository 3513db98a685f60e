/*
 * Placeholder object whose type is chosen by the caller. It has no attribute table, ignores init
 * and change requests, and reports process group 0.
 */
package com.calravio.erp.server.ds;

import java.util.Hashtable;

public class DsDummy extends DsObject {
  public DsDummy(DsMessageServer msgServer, int oid, String name, int a_type) {
    super(msgServer, oid, name);

    m_type = a_type;
  }

  @Override
  protected Hashtable getAttributeTable() {
    // Null means this type declares no attributes of its own.
    return null;
  }

  @Override
  protected void initObject(DsMessage request) throws ThreeGLException {
  }
  
  @Override
  protected void changeObject(DsMessage request) throws ThreeGLException {
  }
  
  @Override
  protected int getProcessGroup() {
    return 0;
  }
}
