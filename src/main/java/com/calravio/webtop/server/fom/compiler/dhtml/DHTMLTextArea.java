/*
 * A multi-line text field that dispatches to visitTextArea.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

/**
 * A multi-line text field.
 */
public class DHTMLTextArea extends DHTMLSimpleDataWidget
{
    public DHTMLTextArea()
    {
    }

    public void acceptEditCompiler(IDHTMLDataWidgetVisitor a_visitor)
    {
        a_visitor.visitTextArea(this);
    }

    String getType()
    {
        // The type depends only on the read-only flag inherited from DHTMLSimpleDataWidget.
        return getReadOnly() ? "XEdit.SHOW" : "XEdit.EDIT";
    }
}
