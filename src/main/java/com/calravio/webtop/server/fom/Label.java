/*
 * A label control whose text is stored as the inherited label, with an optional DataSource and a
 * show-as-label flag. Visitors reach it through visitLabel. toXML builds on the Control element:
 * it adds TEXT and FIELD_ALIGNMENT children only when a label is set, then adds the data source's
 * own XML only when one is attached. The show-as-label flag is not written to XML.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.util.Position;

import org.jdom.Element;

/**
 * Labelcontrols,  can have a DataSource
 */
public class Label extends Control implements IDataSourceRef
{
   private DataSource m_dataSource = null;
   private boolean m_showAsLabel;

   public Label() { /* allowed */ }

   public Label(Position a_position)
   {
      setPosition(a_position);
   }

   @Override
   public void accept(IControlOrGroupVisitor a_visitor)
   {
      a_visitor.visitLabel(this);
   }

   /**
    * Text and label are the same stored value, so setText and setLabel overwrite each other.
    */
   public String getText()
   {
      return getLabel();
   }

   public void setText(String a_Text)
   {
      setLabel(a_Text);
   }

   public void setDataSource(DataSource a_dataSource)
   {
      m_dataSource = a_dataSource;
   }

   public DataSource getDataSource()
   {
      return m_dataSource;
   }

   public boolean hasDataSource()
   {
      return m_dataSource != null;
   }

   @Override
   public String toString()
   {
      return "Label \"" + getLabel() + "\"";
   }

   public final boolean showAsLabel()
   {
      return m_showAsLabel;
   }

   public final void setShowAsLabel(boolean a_showAsLabel)
   {
      m_showAsLabel = a_showAsLabel;
   }

   Element toXML()
   {
      Element element = super.toXML();

      if (hasLabel())
      {
         element.addContent(new Element("TEXT").setText(getLabel()));
         element.addContent(new Element("FIELD_ALIGNMENT").setText(getFieldAlignment().toString()));
      }
      if (hasDataSource())
         element.addContent(getDataSource().toXML());

      return element;
   }
}
