/*
 * An integer data type that records a bit width, which starts at 32. It dispatches to
 * visitIntegerType, and its toXML adds the width as a bits attribute on the base element.
 */
package com.calravio.webtop.server.fom;

import org.jdom.Element;

public class IntegerType extends DataType {
  private int m_bits = 32;

  public boolean isSet() {
    return false;
  }

  public void accept(IDataTypeVisitor a_visitor) {
    a_visitor.visitIntegerType(this);
  }

  public void setBits(int a_bits) {
    m_bits = a_bits;
  }

  public int getBits() {
    return m_bits;
  }

  Element toXML() {
    Element element = super.toXML();
    element.setAttribute("bits", new Integer(getBits()).toString());
    return element;
  }

}
