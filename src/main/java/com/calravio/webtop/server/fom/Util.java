/*
 * Static helpers for XML. getShortClassname removes package and outer-class prefixes from a class
 * name. The other methods create W3C DOM elements, either in a new Xerces document or appended
 * under an existing node or document. The append helpers check for a non-null target through
 * Contract and return the element they appended.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.lang.Contract;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class Util
{
   private Util()
   { /* static utility class */
   }

   public static String getShortClassname(Class a_class)
   {
      String fullClassName = a_class.getName();
      // Nested class names contain $, so replacing it first moves the cut to after the last dot or
      // dollar; for example a.b.Outer$Inner gives Inner.
      fullClassName = fullClassName.replace('$', '.');
      return fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
   }

   /** Create an element in a new, separate document. */
   static Element getNewElement(String a_tagName)
   {
      DocumentImpl doc = new DocumentImpl();
      return doc.createElement(a_tagName);
   }

   /** Append an Element to 'node' */
   public static Element appendElementTo(Node a_target, String a_tagName)
   {
      Contract.require(Contract.isOff() || a_target != null ? null : "Cannot append element to a null target");

      // The new element is created by the target's own document, because a DOM node can only be
      // appended to the document that created it.
      Document doc = a_target.getOwnerDocument();
      return (Element) a_target.appendChild(doc.createElement(a_tagName));
   }

   /** Append an Element to a document */
   public static Element appendElementTo(DocumentImpl a_target, String a_tagName)
   {
      Contract.require(Contract.isOff() || a_target != null ? null : "Cannot append element to a null target");

      return (Element) a_target.appendChild(a_target.createElement(a_tagName));
   }

   /** Append an Element with text to 'node' */
   static Element appendElementWithTextTo(Node a_target, String a_tagName, String a_text)
   {
      Contract.require(Contract.isOff() || a_target != null ? null : "Cannot append element to a null target");

      Document doc = a_target.getOwnerDocument();

      Element element = doc.createElement(a_tagName);
      Text text = doc.createTextNode(a_text);
      element.appendChild(text);

      return (Element) a_target.appendChild(element);
   }
}
