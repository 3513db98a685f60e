/*
 * A label-less node that visitors handle through visitCommandSeparator. Because it has no label,
 * it never receives an access key.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

public class DHTMLCommandSeparator extends DHTMLCommandTree
{
    public void accept(IDHTMLCommandTreeVisitor a_visitor)
    {
        a_visitor.visitCommandSeparator(this);
    }
}
