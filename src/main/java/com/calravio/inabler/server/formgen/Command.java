package com.calravio.inabler.server.formgen;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class is a container for a command node. Its position and action
 * information is read from the DOM structure.
 */

public class Command
{
    //~ Instance fields ----------------------------------------------------------------------------

    private String m_action; //text after the "=" in the "v" attribute
    /**
     * For a "v" value of "12 34=GO", m_actionid is 12, m_actionid2 is 34 and m_action is "GO". For
     * "12=GO" only m_actionid is set and m_actionid2 stays 0.
     */
    private int m_actionid; //first id before the "="
    private int m_actionid2; //optional second id before the "="
    private int m_column;
    private int m_row;

    //~ Methods ------------------------------------------------------------------------------------

    /**
     * Reads the command's position and action from the element node.
     *
     * @param elementNode the command element
     *
     * @return always true
     */
    public boolean readFieldInfo( Node elementNode )
    {
        try
        {
  		    Node formatNode = elementNode.getParentNode();

  		  	formatNode.getAttributes();
            NamedNodeMap attrs = elementNode.getAttributes();
            m_row = Integer.parseInt( Util.getAttrValueOf(attrs, "rw") );
            m_column = Integer.parseInt( Util.getAttrValueOf(attrs, "c") );
            
            String action = (Util.getAttrValueOf(attrs, "v"));
    	  	int index = action.indexOf("=");
    	  	// When "=" is missing or comes first, nothing about the action is set and m_action
    	  	// stays null.
    	  	if( index > 0 )
	  		{
	  			m_action = action.substring( index + 1 );
	  			String actionid = action.substring( 0, index );
	  			int actionid_index = actionid.indexOf(" ");
	  			
	  			// Only the first space splits the two ids, so the text after it must be one
	  			// integer or parseInt throws.
	  			if( actionid_index > 0 )
	  			{
	  				m_actionid = Integer.parseInt( actionid.substring( 0, actionid_index) );
	  				m_actionid2 = Integer.parseInt( actionid.substring( actionid_index+1 ) );
	  			}
	  			else
	  			{
	  				m_actionid = Integer.parseInt( actionid );
	  			}
	  		}            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println( e );
        }

        return true;
    }
}
