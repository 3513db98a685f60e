/*
 * Holds a DataType on behalf of another ITypable. When a type is set, the type is pointed back at
 * that delegator, not at this helper. setDataType needs a non-null type because it calls
 * setTypable on it.
 */
package com.calravio.webtop.server.fom;

public class Typable implements ITypable
{
   private ITypable m_delegator;
   private DataType m_dataType;

   public Typable(ITypable a_delegator)
   {
      m_delegator = a_delegator;
   }

   public void setDataType(DataType a_dataType)
   {
      m_dataType = a_dataType;
      a_dataType.setTypable(m_delegator);
   }

   public DataType getDataType()
   {
      return m_dataType;
   }
}
