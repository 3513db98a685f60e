/*
 * A list box data widget that holds its own copy of a collection of Value entries and a
 * multi-select flag, which is off by default. Visitors reach it through visitListBox.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.Value;
import com.calravio.webtop.server.fom.compiler.widget.type.WidgetType;
import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.Collection;

public class ListBoxWidget extends SimpleDataWidget {
    private Collection<Value> m_values;
    private boolean m_multiSelect = false;

    @Override public void acceptEditCompiler(IDataWidgetVisitor a_visitor) {
        a_visitor.visitListBox(this);
    }

    /**
     * Meant to be called once: when contract checks are on and values are already set, a message
     * is passed to Contract.require. The entries are copied into a new list, so later changes to
     * the caller's collection do not show here. A null argument fails at size().
     */
    public void setValues(Collection<Value> a_valueList) {
        Contract.require(
                !Contract.isOff() && m_values != null ? "setValues() may be called only once" : null);
        m_values = new ArrayList<Value>(a_valueList.size());
        for (Value value : a_valueList) {
            m_values.add(value);
        }
    }

    public Collection<Value> getValues() {
        return m_values;
    }

    public boolean isMultiSelect() {
        return m_multiSelect;
    }

    public void setMultiSelect(boolean select) {
        m_multiSelect = select;
    }

    public final WidgetType getType() {
        boolean readOnly = getReadOnly();
        if(readOnly) return WidgetType.SHOW;
        return WidgetType.EDIT;
    }
}
