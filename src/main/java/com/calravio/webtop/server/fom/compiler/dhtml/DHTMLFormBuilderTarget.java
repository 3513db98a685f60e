/*
 * Holds the form builder given at construction and hands it back on request.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

public class DHTMLFormBuilderTarget implements IDHTMLFormBuilderTarget
{
  private final IDHTMLFormBuilder m_builder;

  public DHTMLFormBuilderTarget(IDHTMLFormBuilder a_builder)
  {
    m_builder = a_builder;
  }

  public IDHTMLFormBuilder getBuilder()
  {
    return m_builder;
  }

  /**
   * Does nothing, so getBuilder still returns the same builder after close.
   */
  public void close()
  {
  }
}
