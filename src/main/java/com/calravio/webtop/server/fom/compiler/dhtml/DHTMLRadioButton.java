package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.Value;

/**
 * The DHTMLRadioButton class represents an HTML radio button
 */
public class DHTMLRadioButton extends DHTMLSimpleDataWidget
{
  private Value m_value = null;

  /**
   * Constructs a blank radio button with no label
   */
  public DHTMLRadioButton()
  {
  }

  /**
   * Constructs a radio button with label
   */
  public DHTMLRadioButton(String label)
  {
    // The label is stored in the inherited field, so hasLabel() becomes true unless the label is
    // null.
    this.setLabel(label);
  }

  public void acceptEditCompiler(IDHTMLDataWidgetVisitor visitor)
  {
    visitor.visitRadioButton(this);
  }

  /*
   * (non-Javadoc)
   *
   * @see com.calravio.webtop.server.fom.compiler.dhtml.DHTMLWidget#accept(com.calravio.webtop.server.fom.compiler.dhtml.IDHTMLWidgetVisitor)
   */
  public void accept(IDHTMLWidgetVisitor visitor)
  {
    visitor.visitRadioButton(this);
  }

  /**
   * Sets the value of the radio button
   * @param value the value to set
   */
  public void setValue(Value value)
  {
    // May stay null for a radio button that was never assigned a value.
    m_value = value;
  }

  public Value getValue()
  {
    return m_value;
  }
}
