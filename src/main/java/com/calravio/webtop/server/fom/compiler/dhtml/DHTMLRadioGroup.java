package com.calravio.webtop.server.fom.compiler.dhtml;

import java.util.ArrayList;
import java.util.List;

/**
 * The DHTMLRadioGroup class represents a group of HTML radio buttons
 */
public class DHTMLRadioGroup extends DHTMLSimpleDataWidget
{
  /**
   * Insertion order is preserved, and the live list is returned by getButtons().
   */
  private List m_buttons = new ArrayList();
  // Just created, we have not necessarily encountered the container yet.
  private IDHTMLContainer m_container = null;

  /**
   * Constructs an empty radio group.
   */
  public DHTMLRadioGroup()
  {
  }

  public void acceptEditCompiler(IDHTMLDataWidgetVisitor visitor)
  {
    visitor.visitRadioGroup(this);
  }

  /*
   * (non-Javadoc)
   *
   * @see com.calravio.webtop.server.fom.compiler.dhtml.DHTMLWidget#accept(com.calravio.webtop.server.fom.compiler.dhtml.IDHTMLWidgetVisitor)
   */
  public void accept(IDHTMLWidgetVisitor visitor)
  {
    visitor.visitRadioGroup(this);
  }

  /**
   * Adds radio buttons to the radio group.
   */
  public void addButton(DHTMLRadioButton aButton)
  {
    m_buttons.add(aButton);
  }

  public List getButtons()
  {
    return m_buttons;
  }

  /**
   * Set later than construction, once the enclosing container is encountered during building.
   */
  public void setContainer(IDHTMLContainer container)
  {
    m_container = container;
  }

  public IDHTMLContainer getContainer()
  {
    return m_container;
  }
}
