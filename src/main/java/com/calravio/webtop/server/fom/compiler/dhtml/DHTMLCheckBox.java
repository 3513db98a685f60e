/*
 * Holds a checkbox's two states, each with a stored value and a description, plus a flag for
 * processing it as a label. It routes itself to an edit-compiler visitor through visitCheckBox.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

/**
 * DHTML Checkbox
 * 
 * @tag FOM
 */
public class DHTMLCheckBox extends DHTMLSimpleDataWidget
{
   /**
    * All four strings stay null until setValues or the five-argument constructor runs.
    */
   private String m_checkedValue;
   private String m_uncheckedValue;
   private String m_checkedValueDescription;
   private String m_uncheckedValueDescription;
   private boolean m_asLabel; // indicates if the control should process as a label 

   public DHTMLCheckBox()
   {
   }
   
   /**
    * Arguments are the label, then the value and description for checked, then the value and
    * description for unchecked, matching setValues.
    */
   public DHTMLCheckBox(String a_label, String a_checkedValue, String a_checkedDescription, String a_uncheckedValue, String a_uncheckedDescription)
   {
      setLabel(a_label);
      setValues(a_checkedValue, a_checkedDescription, a_uncheckedValue, a_uncheckedDescription);
   }
   
   public void acceptEditCompiler(IDHTMLDataWidgetVisitor a_visitor)
   {
      a_visitor.visitCheckBox(this);
   }
   
   public void setValues(String a_checkedValue, String a_checkedDescription, String a_uncheckedValue, String a_uncheckedDescription)
   {
      m_checkedValue = a_checkedValue;
      m_checkedValueDescription = a_checkedDescription;
      m_uncheckedValue = a_uncheckedValue;
      m_uncheckedValueDescription = a_uncheckedDescription;
   }

   public String getCheckedValue()
   {
      return m_checkedValue;
   }

   public String getUncheckedValue()
   {
      return m_uncheckedValue;
   }

   public String getCheckedValueDescription()
   {
      return m_checkedValueDescription;
   }

   public String getUncheckedValueDescription()
   {
      return m_uncheckedValueDescription;
   }


	/**
	 * @return the asLabel
	 */
	public final boolean isAsLabel() {
		return m_asLabel;
	}

	/**
	 * @param a_asLabel the asLabel to set
	 */
	public final void setAsLabel(boolean a_asLabel) {
		m_asLabel = a_asLabel;
	}

}
