package com.calravio.webtop.client.xml.nano;

/**
 * The served NanoXML 2 entity resolver (net.n3.nanoxml.XMLEntityResolver) under the project's name.
 */
public class XMLEntityResolver extends net.n3.nanoxml.XMLEntityResolver
{
}
