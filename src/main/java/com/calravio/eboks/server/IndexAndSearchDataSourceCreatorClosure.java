package com.calravio.eboks.server;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class IndexAndSearchDataSourceCreatorClosure extends DefaultHandler {
    private final StringBuffer title;
    private final boolean[] inTitle;
    private final StringBuffer text;
    private final IndexAndSearchDataSourceCreator creator;
    private boolean boundary = true;
    
    IndexAndSearchDataSourceCreatorClosure(IndexAndSearchDataSourceCreator creator, StringBuffer title, boolean[] inTitle, StringBuffer text) {
        this.creator = creator;
        this.title = title;
        this.inTitle = inTitle;
        this.text = text;
    }

    /**
     * Only the first Title is collected, since title must still be empty when it starts.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        boundary = true;
        // only the first Title element is collected
        if (qName.equals("Title") && title.length() == 0) {
            inTitle[0] = true;
        }
    }
    
    public void endElement(String uri, String localName, String qName) throws SAXException{
        boundary = true;
        if (qName.equals("Title")) {
            inTitle[0] = false;
        } 
    }
    
    /**
     * All character data goes into text, with a space at each element boundary so adjacent elements do
     * not merge words; title receives the same chunks while inside Title.
     */
    public void characters(char[] ch, int start, int length) {
        if (boundary) {
            text.append(' ');
            if (inTitle[0] && title.length() > 0) {
                title.append(' ');
            }
            boundary = false;
        }
        text.append(new String(ch, start, length));
        if (inTitle[0]) {
            title.append(new String(ch, start, length));
        }
    }
}
