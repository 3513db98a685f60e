/*
 * A combo box data widget; edit compilers reach it through visitComboBox, and its widget type
 * follows its read-only setting.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.compiler.widget.type.WidgetType;

/**
 * The combo box widget.
 */
public class ComboBoxWidget extends SimpleDataWidget
{
    public void acceptEditCompiler(IDataWidgetVisitor visitor)
    {
        visitor.visitComboBox(this);
    }
    /**
     * Read-only combo boxes report SHOW and all others report EDIT; the method is final, so
     * subclasses cannot change this.
     */
    public final WidgetType getType()
    {
        if (getReadOnly())
        {
            return WidgetType.SHOW;
        }
        else
        {
            return WidgetType.EDIT;
        }
    }

    public boolean restrictValues()
    {
        return false;
    }

}
