/*
 * A radio group data widget that keeps its buttons in insertion order, plus its own IContainer
 * reference; both are set from outside. Visitors reach it through visitRadioGroup.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import java.util.ArrayList;
import java.util.List;

public class RadioGroupWidget extends SimpleDataWidget {

    private List<RadioButtonWidget> m_buttons = new ArrayList<RadioButtonWidget>();
    private IContainer m_container = null;
    
    public void acceptEditCompiler(IDataWidgetVisitor a_visitor) {
        a_visitor.visitRadioGroup(this);
    }
    
    public void addButton(RadioButtonWidget a_button) {
        m_buttons.add(a_button);
    }
    
    /**
     * Returns the live list, so callers can add to it directly; duplicates are not rejected.
     */
    public List<RadioButtonWidget> getButtons() {
        return m_buttons;
    }
    
    public void setContainer(IContainer a_container) {
        m_container = a_container;
    }
    
    public IContainer getContainer() {
        return m_container;
    }

}
