/*
 * A check box data widget that stores a value and a description for both its checked and unchecked
 * states, plus a flag for showing it as a label. Edit compilers reach it through visitCheckBox.
 */
package com.calravio.webtop.server.fom.compiler.widget;

public class CheckBoxWidget extends SimpleDataWidget
{
    private String m_checkedValue;
    private String m_uncheckedValue;
    private String m_checkedValueDescription;
    private String m_uncheckedValueDescription;
    private boolean m_asLabel;

    public CheckBoxWidget()
    {
    }

    public CheckBoxWidget(String label,
                          String checkedValue, String checkedValueDescription,
                          String uncheckedValue, String uncheckedValueDescription)
    {
        setLabel(label);
        setValues(checkedValue, checkedValueDescription, uncheckedValue, uncheckedValueDescription);
    }

    /**
     * Double dispatch: the visitor's visitCheckBox does the work for check boxes.
     */
    public void acceptEditCompiler(IDataWidgetVisitor visitor)
    {
        visitor.visitCheckBox(this);
    }

    /**
     * The arguments alternate value and description, checked state first; all four are stored as
     * given, null included.
     */
    public void setValues(String checkedValue, String checkedValueDescription,
                          String uncheckedValue, String uncheckedValueDescription)
    {
        m_checkedValue = checkedValue;
        m_checkedValueDescription = checkedValueDescription;
        m_uncheckedValue = uncheckedValue;
        m_uncheckedValueDescription = uncheckedValueDescription;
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
	 * The flag is only stored here; other code decides what it means.
	 */
	public final boolean isAsLabel() {
		return m_asLabel;
	}

	public final void setAsLabel(boolean asLabel) {
		this.m_asLabel = asLabel;
	}


	
}
