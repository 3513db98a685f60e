/*
 * Cuts a SAX-parsed XML document down to the one element whose ID or OtherIDs holds the zoom id,
 * wrapped in its ancestors' start tags, as a list of tag and text strings. Before the match, each
 * start tag is pushed onto the list and popped at its end, so only open ancestors stay. From the
 * match on, every start, end and text chunk is kept. When the matched element closes, closing tags
 * for the ancestors are appended and all later events are ignored.
 */
package com.calravio.eboks.server;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class HTMLGeneratorClosure extends DefaultHandler {
    /**
     * The one-element arrays act as mutable cells shared with the creator, which reads the flags
     * and counters after parsing.
     */
    private final boolean[] finished;
    private final Vector xml;
    private final boolean[] foundIt;
    private final int[] counter;
    private final int[] nElem;
    private final StringBuffer elementContainingZoomID;
    private final String zoom;
    private final StringBuffer title;
    private final com.calravio.eboks.server.HTMLGenerator generator;
    
    HTMLGeneratorClosure(
        com.calravio.eboks.server.HTMLGenerator generator, boolean[] finished, Vector xml, boolean[] foundIt, int[] counter, int[] nElem, StringBuffer elementContainingZoomID, String zoom, StringBuffer title)
    {
        this.generator = generator;
        this.finished = finished;
        this.xml = xml;
        this.foundIt = foundIt;
        this.counter = counter;
        this.nElem = nElem;
        this.elementContainingZoomID = elementContainingZoomID;
        this.zoom = zoom;
        this.title = title;
    }    

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        if(finished[0]) return;

        xml.addElement(com.calravio.eboks.server.HTMLGenerator.getElementStart(name, attributes));

        if(foundIt[0])
        {
            counter[0]++;
        }
        else  // have not found it yet
        {
            if(containsZoom(attributes))
            {
                foundIt[0] = true;
                // Index of the matched start tag; every entry before it is an open ancestor.
                nElem[0] = xml.size() - 1;
                elementContainingZoomID.append(name);
            }
        }
	}

    private boolean containsZoom(Attributes attributes)
    {
        if(zoom.equals(attributes.getValue("ID"))) return true;
           
        // Matching is by whole words: for OtherIDs "a b c" and zoom "b" the middle test hits,
        // while zoom "ab" matches none of the four tests.
        String ids = attributes.getValue("OtherIDs");
        if(ids == null) return false;

        // OtherIDs is a space separated list of ids
        if(ids.indexOf(" " + zoom + " ") != -1) return true;
        if(ids.endsWith(" " + zoom)) return true;
        if(ids.startsWith(zoom + " ")) return true;
        if(ids.equals(zoom)) return true;
        return false;
    }

	public void endElement(String uri, String localName, String name) throws SAXException {
        if(finished[0]) return;

		if(foundIt[0])
		{
            xml.addElement("</" + name + ">");
			counter[0]--;
			// Nested starts raise the counter and ends lower it, so it falls one below its
			// starting value when the matched element itself closes; -1 marks that point if it
			// began at zero.
			if(counter[0] == -1)
			{
                // close all elements opened before the one containing the zoom id
                for(int i = nElem[0] - 1; i >= 0; i--)
                {
                    String elemWithID = (String)xml.elementAt(i);
                    int tagNameEnd = elemWithID.indexOf('>');
                    int firstSpace = elemWithID.indexOf(' ');
                    // The tag name runs from after the first character to the first space or '>',
                    // whichever comes first, so "<p id='x'>" yields "p".
                    if((firstSpace != -1) && (firstSpace < tagNameEnd)) tagNameEnd = firstSpace;
                    xml.addElement("</" + elemWithID.substring(1, tagNameEnd) + ">");
                }
                finished[0] = true;
			}
        }
        else  // have not found it
        {
            // Before the match, the closing element is the last entry, since its children were
            // already removed.
            xml.removeElementAt(xml.size() - 1); // so these references are no longer in the list!
        }
	}

	public void characters(char[] buf, int offset, int len) {
        if(finished[0]) return;

        String start = (String)xml.elementAt(xml.size() - 1);
        String str = new String(buf, offset, len);

        // Only a chunk of exactly one character is escaped, so "&" becomes "&amp;"; longer chunks
        // are appended as they come.
        if(str.length() == 1)
        {
            switch(str.charAt(0))
            {
                case '<' : str = "&lt;";
                                  break;
                case '&' : str = "&amp;";
                                  break;
                case '>' : str = "&gt;";
                                  break;
                case '"' : str = "&quot;";
                                  break;
                case '\'': str = "&apos;";
                                  break;
            }
        }
        String element = start + str;
        xml.setElementAt(element, xml.size() - 1);

        // The title is the first non-blank text chunk seen from the match on, trimmed.
        if(foundIt[0] && (title.length() == 0))
        {
            str = str.trim();
            if(str.length() > 0) title.append(str);
        }
    }
}
