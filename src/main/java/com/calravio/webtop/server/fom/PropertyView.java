/*
 * A data-source view that names one property and dispatches through visitPropertyView; the
 * property name is stored as given, with no checks.
 */
package com.calravio.webtop.server.fom;

public class PropertyView extends DataSourceView
{
   private String m_propertyName;

   @Override
   public void accept(IDataSourceVisitor a_visitor)
   {
      a_visitor.visitPropertyView(this);
   }

   public void setPropertyName(String a_propertyName)
   {
      m_propertyName = a_propertyName;
   }

   public String getPropertyName()
   {
      return m_propertyName;
   }
}
