/*
 * An entry of a set type. It holds a required value that can be set only once, an optional
 * description that falls back to the value, and an optional type. toXML writes description and
 * value attributes, and writes a type attribute only when the type is non-empty.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.lang.Contract;

import org.jdom.Element;

public class Value
{
   private String m_value;
   private String m_description;
   private String m_type;

   public Value()
   { /* allowed */ }

   public Value(String a_value, String a_description)
   {
      setValue(a_value);
      setDescription(a_description);
   }

   public Value(String a_value, String a_description, String a_type)
   {
      setValue(a_value);
      setDescription(a_description);
      setType(a_type);
   }

   public void setValue(String a_value)
   {
      Contract.require(Contract.isOff() || a_value != null ? null : "expect a valid value");

      // This second check makes the value write-once when contracts are on; its message shows both
      // the old and the new value.
      Contract.require(Contract.isOff() || m_value == null ? null : "value can only be set once, old value is: \""
            + m_value + "\", new value is: \"" + a_value + "\"");

      m_value = a_value;
   }

   public String getValue()
   {
      Contract.require(Contract.isOff() || m_value != null ? null : "expected value to have been set");

      return m_value;
   }

   public void setDescription(String a_description)
   {
      m_description = a_description;
   }

   public String getDescription()
   {
      // For example, new Value("A", null) gives "A" as its description.
      return m_description == null ? m_value : m_description;
   }

   public void setType(String a_type)
   {
      m_type = a_type;
   }

   public String getType()
   {
      return m_type;
   }

   public boolean hasType()
   {
      // An empty type counts as absent, so toXML leaves out the type attribute for both null and
      // "".
      return m_type != null && !m_type.equals("");
   }

   Element toXML()
   {
      Element element = new Element(Util.getShortClassname(this.getClass()));
      element.setAttribute("description", getDescription());
      element.setAttribute("value", getValue());

      if (hasType())
         element.setAttribute("type", getType());

      return element;
   }
}
