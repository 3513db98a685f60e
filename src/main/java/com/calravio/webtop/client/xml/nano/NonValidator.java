package com.calravio.webtop.client.xml.nano;

/**
 * The served NanoXML 2 validator (net.n3.nanoxml.NonValidator) under the project's name.
 */
public class NonValidator extends net.n3.nanoxml.NonValidator
{
}
