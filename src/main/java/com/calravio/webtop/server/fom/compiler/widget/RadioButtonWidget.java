/*
 * A single radio button data widget with an optional label and the Value it stands for, which
 * stays null until setValue is called. Visitors reach it through visitRadioButton.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.Value;

public class RadioButtonWidget extends SimpleDataWidget {

    private Value m_value = null;
    
    public RadioButtonWidget() {
        
    }
    
    public RadioButtonWidget(String a_label) {
        setLabel(a_label);
    }
    

    public void acceptEditCompiler(IDataWidgetVisitor a_visitor) {
        a_visitor.visitRadioButton(this);
    }
    
    public void setValue(Value a_value) {
        m_value = a_value; 
    }
    
    public Value getValue() {
        return m_value;
    }

}
