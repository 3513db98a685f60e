/*
 * A line control that follows the Label pattern: its text is stored as the inherited label, it may
 * have a DataSource, and visitors reach it through visitLine. toXML builds on the Control element.
 * It adds TEXT and FIELD_ALIGNMENT only when a label exists, and adds the data source's XML only
 * when one is attached. The vertical flag is not written.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.util.Position;

import org.jdom.Element;

/**
 * Line-component
 */
public class Line extends Control implements IDataSourceRef
{
   private DataSource m_dataSource = null;
   /**
    * Starts as false with either constructor, and only setVerticalLine changes it.
    */
   private boolean m_isVerticalLine = false;

   public Line () { /* allowed */ }

   public Line (Position a_position)
   {
	   setPosition(a_position);
   }

   @Override
   public void accept(IControlOrGroupVisitor a_visitor)
   {
      a_visitor.visitLine(this);
   }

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
      return "Line \"" + getLabel() + "\"";
   }

   @Override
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

public boolean isVerticalLine() {
	return m_isVerticalLine;
}

public void setVerticalLine(boolean verticalLine) {
	m_isVerticalLine = verticalLine;
}
}
