/*
 * A command group whose constructors clear the access-key table shared by all groups, so key
 * assignment starts again from empty.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

class DHTMLCommandArea extends DHTMLCommandGroup
{
	public DHTMLCommandArea()
	{
		reset();
	}
	
	public DHTMLCommandArea(String a_label)
	{
		super(a_label, null);
		
		reset();
	}	
}
