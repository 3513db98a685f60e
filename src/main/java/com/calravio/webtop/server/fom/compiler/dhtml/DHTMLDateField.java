/*
 * A date data widget that dispatches to visitDateField and carries two display flags, calendar and
 * browse button. Of the two, only the browse-button flag affects the editor type string.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

public class DHTMLDateField extends DHTMLSimpleDataWidget
{
    private boolean m_showCalendar = false;

    private boolean m_showBrowseButton = false;

    public void acceptEditCompiler(IDHTMLDataWidgetVisitor a_visitor)
    {
        a_visitor.visitDateField(this);
    }

    public void setShowCalendar(boolean a_showCalendar)
    {
        m_showCalendar = a_showCalendar;
    }

    public boolean getShowCalendar()
    {
        return m_showCalendar;
    }

    public void setShowBrowseButton(boolean a_showBrowseButton)
    {
        m_showBrowseButton = a_showBrowseButton;
    }

    public boolean getShowBrowseButton()
    {
        return m_showBrowseButton;
    }

    /**
     * Read-only takes priority. For example, a read-only field with a browse button still gives
     * "XEdit.SHOW_DATE". The calendar flag never changes the result.
     */
    String getType()
    {
        if (getReadOnly ())
            return "XEdit.SHOW_DATE";
        else if (getShowBrowseButton())
            return "XEdit.BROWSE_DATE";
        else
            return "XEdit.DATE";
    }
}
