/*
 * Holds a backend type from the nested enum, a source id and a flag for whether focus events are
 * needed. Two locations are equal when all three match. toXML writes them as backend, focusevents
 * and source children of an element named after the class.
 */
package com.calravio.webtop.server.fom;

import org.jdom.Element;

public class Location
{
   public enum Type
   {
      BaanERP, BaanIV
   };

   private Type m_backend;
   private String m_source;
   private boolean m_focusEventsNeeded = false;

   public Location()
   { /* allowed */ }

   public Location(Type a_backendType, boolean a_focusEventsNeeded, String a_sourceId)
   {
      setBackend(a_backendType);
      setFocusEventsNeeded(a_focusEventsNeeded);
      setSource(a_sourceId);
   }

   public void setBackend(Type a_backendName)
   {
      m_backend = a_backendName;
   }

   public Type getBackend()
   {
      return m_backend;
   }

   public void setSource(String a_sourceName)
   {
      m_source = a_sourceName;
   }

   public String getSource()
   {
      return m_source;
   }

   public void setFocusEventsNeeded(boolean a_focusEventsNeeded)
   {
      m_focusEventsNeeded = a_focusEventsNeeded;
   }

   public boolean focusEventsAreNeeded()
   {
      return m_focusEventsNeeded;
   }

   /**
    * Calls equals on this object's backend and source, so both must be set before comparing; a
    * null argument or an object of another class gives false.
    */
   @Override
   public boolean equals(Object a_object)
   {
      boolean result = false;

      if (a_object != null && a_object instanceof Location)
      {
         Location aLocation = (Location) a_object;
         result = m_backend.equals(aLocation.m_backend) && m_source.equals(aLocation.m_source)
               && m_focusEventsNeeded == aLocation.m_focusEventsNeeded;
      }
      return result;
   }

   /**
    * The element name comes from Util.getShortClassname, which gives "Location". The backend must
    * be set, because its toString is called.
    */
   Element toXML()
   {
      Element element = new Element(Util.getShortClassname(this.getClass()));
      element.addContent(new Element("backend").setText(getBackend().toString()));
      element.addContent(new Element("focusevents").setText(Boolean.valueOf(focusEventsAreNeeded()).toString()));
      element.addContent(new Element("source").setText(getSource()));
      return element;
   }
}
