package com.calravio.webtop.client.xml.nano;

/**
 * The served NanoXML 2 element interface (net.n3.nanoxml.IXMLElement) under the project's name;
 * this package's XMLElement implements it.
 */
public interface IXMLElement extends net.n3.nanoxml.IXMLElement
{
}
