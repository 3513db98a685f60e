package com.calravio.inabler.server.formgen;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Util
{
    /*****************************************************************************************
     *  Contains utility functions that need to be accessed by several other classes.
     *****************************************************************************************/
    Util()
    {
    }

    //
    // Methods for parsing Session Codes
    //
    static final String getPackageCode(String sessionCode)
    {
        return sessionCode.substring(0, 2);
    }
    
    static final String getModuleCode(String sessionCode)
    {
        return sessionCode.substring(2, 5);
    }
    
    static final String getSessionCode(String sessionCode)
    {
        return sessionCode.substring(5);
    }

    //
    // Methods for retrieving data from the XFE tree
    //
    public static final String getDataValueOf(Element a_start, String a_tag)
    {
        NodeList nodeList;
        nodeList = a_start.getElementsByTagName(a_tag);
        try {
            Node node = nodeList.item(0).getFirstChild();
            if (node == null) return "";
            else return node.getNodeValue().trim();
        } catch (Exception ex) {
            return "";
        }
    }
    
    
    public static final String getAttrValueOf(Element a_start, String a_tag, String an_attribute)
    {
        NodeList nodeList = a_start.getElementsByTagName(a_tag);
        
        String result = "";
        
        try {
            result = ((Element)(nodeList.item(0))).getAttribute(an_attribute).trim();
        } catch (Exception ex) {
            // do nothing: the default empty string will do already
        }
        return result;
    }

    
    public static final String getAttrValueOf(NamedNodeMap a_node, String an_attribute)
    {
        try {
            return a_node.getNamedItem(an_attribute).getNodeValue().trim();
        } catch (Exception ex) {
            return "";
        }
    }

    
    /**
     * "1" means true. "2", a missing value and anything else mean false.
     */
    static final boolean getERPEngineBoolean(Element a_start, String a_tag)
    {
        String BaanBool = getAttrValueOf(a_start, a_tag, "ID");
        if (BaanBool.equals("1")) return true;
        else if (BaanBool.equals("2")) return false;
        
        return false;
    }

    
    /**
     * Returns null unless the first child is a text node.
     */
    public static final String getNodeDataValue(Node a_node)
    {
        Node childNode;
        String result = null;
        
        if(((childNode = a_node.getFirstChild()) != null) && (childNode.getNodeType() == org.w3c.dom.Node.TEXT_NODE))
            result = childNode.getNodeValue().trim();

        return result;
    }
    
    
    /**
     * Matches a backslash-separated path, for example "\A\B\C". The source node itself must be
     * named A, and the search then descends to B and C. An empty spec throws.
     */
    public static final Node matchPath(final Node a_source, final String a_searchSpec)
    {
        String nodeName, searchTag, tailSpec;
        int start = 0, end;

        // Allow the search string to start with a path character
        if(a_searchSpec.substring(0, 1).equals("\\"))
            start = 1;

        if((end = a_searchSpec.indexOf('\\', start)) == -1)
        {
            searchTag = a_searchSpec.substring(start, a_searchSpec.length());
            tailSpec = "";
        }
        else
        {
            searchTag = a_searchSpec.substring(start, end);
            tailSpec = a_searchSpec.substring(end+1);
        }

        // get the name of the source node
        
        nodeName = a_source.getNodeName();
        
        // we have to match the current level
        
        if(nodeName.equals(searchTag))
        {
            if(tailSpec.length() != 0)
                return descendTag(a_source, tailSpec);
            else
                return a_source;
        }

        // if not found, return an empty result
        return null;
    }


    /**
     * Follows the path downward, taking the first child with each name at every level. Returns
     * null as soon as a level has no match.
     */
    public static final Node descendTag(final Node a_source, final String a_searchSpec)
    {
        String nodeName, searchTag;
        int start = 0, end;

        // Allow the search string to start with a path character
        if(a_searchSpec.substring(0, 1).equals("\\"))
            start = 1;

        if((end = a_searchSpec.indexOf('\\', start)) == -1)
            searchTag = a_searchSpec.substring(start, a_searchSpec.length());
        else
            searchTag = a_searchSpec.substring(start, end);
        

        /** if not found, return an empty result*/
        Node targetNode = null;
    
        // iterate through the children, looking for the result
        NodeList nodeList = a_source.getChildNodes();
        for(int i=0;i<nodeList.getLength();i++)
        {
            if((nodeName = nodeList.item(i).getNodeName()) != null)
                if(nodeName.equals(searchTag))
                {
                    targetNode = nodeList.item(i);
                    break;
                }
        }
    
        if(end != -1)
        {
            start = end+1;
            searchTag = a_searchSpec.substring(start);
    
            if(targetNode != null)
            {
                // descend one level from the found node and return a result based on it
                Node node = descendTag(targetNode, searchTag);
                return node;
            }
        }

        return targetNode;
    }


    // Method used exclusively to scan the strings that come from DESCRIPTION elements
    // the purpose of this function is to convert a single percent sign into a carriage return.
    static final String processPercentSign(String a_string)
    {
        // scan the String in an attempt to find the the percent sign
        String CR = "\r";
        String string = a_string;
        int pos, fromPos = 0;
        while((pos = string.indexOf("%", fromPos)) != -1)
        {
            if(string.startsWith("%", pos + 1))
            {
                /* a doubled percent sign: "re-generate" the string with only one of them */
                string = new StringBuffer(string).substring(0, pos) + new StringBuffer(string).substring(pos + 1, string.length());
                fromPos = pos+1;
            }
            else
            {
                // a single percent sign: "re-generate" the string with a carriage return in its place
                string = new StringBuffer(string).substring(0, pos) + CR + new StringBuffer(string).substring(pos + 1, string.length());
                fromPos = pos+CR.length()+1;
            }
        }

        return string;
    }

    // Read label from the DESCRIPTION elements below the given tag.
    static final String readLabelWithContext(final Node a_node, String a_tag, String a_context)
    {
        return readLabelWithContext(descendTag(a_node, a_tag), a_context);
    }


    // -------------------
    // Read Label with context: joins the IDs of the matching DESCRIPTION elements with "%"
    static final String readLabelWithContext(final Node a_node, String a_context)
    {
        try
        {
            NodeList nodeList = ((Element)a_node).getElementsByTagName("DESCRIPTION");
            String result = "";
            for(int i=0;i<nodeList.getLength();i++)
            {
            	Element descriptionNode = (Element)nodeList.item(i);
                if(descriptionNode.getAttribute("CONTEXT").equals(a_context))
                {
                	if (!result.equals("")) result += "%";
                	result += descriptionNode.getAttribute("ID").trim();
                }
            }
           
            return removeShortcutKeyIndicator(result);
        }
        catch(Exception ex)
        {
            return "Label not found in XFE";
        }
    }
    

	/**
	 * Puts the extension before a trailing "-digits" reference suffix. For example, "fld-2" with
	 * "X" gives "fldX-2", and "fld" gives "fldX".
	 */
	static final String addExtentionToSourceId(String a_sourceId, String a_extention)	{
		
		String fullFieldName;
		if (hasReferenceSuffix(a_sourceId)) {
			String basicFieldName = a_sourceId.substring(0,getReferenceSuffixIndex(a_sourceId));
			String referenceSuffix = a_sourceId.substring(getReferenceSuffixIndex(a_sourceId));
			fullFieldName = basicFieldName+a_extention+referenceSuffix;
		} else {
			fullFieldName = a_sourceId+a_extention;
		}
		return fullFieldName;	
	}

	/**
	 * Returns the index of the last '-' only when it is followed by one or more digits up to the
	 * end. Otherwise it returns -1.
	 */
	private static final int getReferenceSuffixIndex(String a_sourceId) {
		
		int result = -1;
		
		if (!a_sourceId.endsWith("-")) {
			
			int nameIndex = a_sourceId.length()-1;
			
			while(nameIndex >= 0 && Character.isDigit(a_sourceId.charAt(nameIndex))) nameIndex--;
			
			if (nameIndex >= 0 && a_sourceId.charAt(nameIndex) == '-') {
				result = nameIndex;
			}
		}
		return result;
	}

	private static boolean hasReferenceSuffix(String a_sourceId) {
		return getReferenceSuffixIndex(a_sourceId)>-1;
	}
	
	/**
	 * Drops each '&' unless it is followed by a space or '%', or is the last character. For
	 * example, "&Save" gives "Save".
	 */
	private static String removeShortcutKeyIndicator(String a_string) {
		int stringLength = a_string.length();
		StringBuffer result = new StringBuffer(stringLength);
		for (int i = 0; i < stringLength; i++) {
			char aChar = a_string.charAt(i);
			if (aChar != '&') {
				result.append(aChar);
			} else if (i < stringLength - 1) {
				char nextChar = a_string.charAt(i + 1);
				if (nextChar == ' ' || nextChar == '%')
					result.append(aChar);
			} else {
				result.append(aChar);
			}
		}
		return result.toString();
	}

	/**
	 * Newlines always become spaces. If a '\r' touches a space, the pieces are rejoined through
	 * filter. Otherwise each '\r' becomes a space.
	 */
	static String filterCRLF(String a_string)	{
		String result = a_string.replace( '\n', ' ' );
		if ((result.indexOf( " \r" ) > -1) || (result.indexOf( "\r " ) > -1)) {
			result=filter( '\r', result);
		} else {	
			result = result.replace( '\r', ' ' );
		}
		return result;
	}

	/**
	 * Every piece before an a_char gets a leading space. A piece at index 0 is skipped, and the
	 * tail after the last a_char is added at the end. If nothing is collected, the input comes
	 * back unchanged.
	 */
	private static String filter(char a_char, String a_string) {
		String result ="";
		int startindex = 0;
		int index = a_string.indexOf( a_char, startindex );
		while (index >= 0) {
			if (index > 0) result +=" "+ a_string.substring( startindex,index );
			if (index < a_string.length()) startindex =index+1;
			index = a_string.indexOf( a_char, startindex );
			if (index < 0) result +=a_string.substring( startindex,a_string.length() );
		}
		return (result.equals("")?a_string:result);
	}
}
