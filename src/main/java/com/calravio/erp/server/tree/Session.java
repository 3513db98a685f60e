/*
 * A leaf node for an ERP session whose id is the session code; that code is the action and is
 * appended to the label, so label "Orders" with code "X1" reads "Orders (X1)".
 */
package com.calravio.erp.server.tree;

public class
Session
    extends MenuElement
{
    public
    Session(
        String  a_sessionCode,
        String  a_label,
		String  a_argument)
    {
        super(a_sessionCode, a_label, a_argument);
    }



    public String
    getDescription()
    {
        // ERP Sessions need to include the session code in the description
        return getLabel() + " (" + getAction() + ")";
    }



    public String
    getAction()
    {
        return getID();
    }



    public String
    getType()
    {
        return SESSION;
    }



    public String
    getIcon()
    {
        return SESSION;
    }



    public boolean
    hasChildren()
    {
        return false;
    }



    private static final String SESSION = "session";
}
