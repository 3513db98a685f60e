/*
 * A string data type with a case rule (NOCASE by default), a multi-byte flag and a maximum length
 * checked by contracts. Visitors reach it through visitStringType. toXML adds the case in lower
 * case to the base element, so UPPER is written as upper.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.lang.Contract;

import org.jdom.Element;

public class StringType extends DataType
{
   public enum Case
   {
      UPPER, LOWER, NOCASE
   };

   private Case m_case = Case.NOCASE;
   private boolean m_multiByte = false;

   public StringType()
   { /* allowed */}

   public StringType(Case a_case, int a_maxLength)
   {
      setCase(a_case);
      setMaxLength(a_maxLength);
   }

   @Override
   public void setMaxLength(int a_maxLength)
   {
      // The expression gives null when contracts are off or the length is 0 or more; otherwise it
      // gives a message naming the value, for example -1.
      Contract.require(Contract.isOff() || a_maxLength >= 0 ? null : "expected a valid maxLength, but was: "
            + a_maxLength);

      super.setMaxLength(a_maxLength);
   }

   @Override
   public int getMaxLength()
   {
      // Requires hasMaxLength when contracts are on, so an instance made with the no-argument
      // constructor should have setMaxLength called before this is read.
      Contract.require(Contract.isOff() || hasMaxLength() ? null : "no maxLength set");

      return super.getMaxLength();
   }

   public void setCase(Case a_case)
   {
      m_case = a_case;
   }

   public Case getCase()
   {
      return m_case;
   }

   public boolean isSet()
   {
      return false;
   }

   public void accept(IDataTypeVisitor a_visitor)
   {
      a_visitor.visitStringType(this);
   }

   Element toXML()
   {
      Element element = super.toXML();

      element.setAttribute("case", getCase().toString().toLowerCase());

      return element;
   }

public boolean isMultiByte() {
	return m_multiByte;
}

public void setMultiByte(boolean a_multiByte) {
	m_multiByte = a_multiByte;
}

}
