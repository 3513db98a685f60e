package com.calravio.webtop.server.fom.compiler.widget;

/**
 * A class implementing this IDataWidgetCompiler can be called by another
 * compiler to visit data widgets (fields)
 */
public interface IDataWidgetVisitor {
    /**
     * Called once for each edit field
     * @param a_editField
     */
    void visitEditField(EditWidget a_editField);

    /**
     * Called once for each text area
     * @param a_textArea
     */
    void visitTextArea(TextAreaWidget a_textArea);

    /**
     * Called once for each date field
     * @param a_dateField
     */
    void visitDateField(DateWidget a_dateField);

    /**
     * Called once for each time field
     * @param a_timeField
     */
    void visitTimeField(TimeWidget a_timeField);

    /**
     * Called once for each combobox
     * @param a_comboBox
     */
    void visitComboBox(ComboBoxWidget a_comboBox);

    /**
     * Called once for each listbox
     * @param a_listBox
     */
    void visitListBox(ListBoxWidget a_listBox);

    /**
     * Called once for each listbox
     * @param a_listBox
     */
    void visitListBoxForString(ListBoxForStringWidget a_listBox);

    /**
     * Called once for each group of radio buttons
     * @param a_radioGroup
     */
    void visitRadioGroup(RadioGroupWidget a_radioGroup);

    /**
     * Called once for each radio button
     * @param a_radioButton
     */
    void visitRadioButton(RadioButtonWidget a_radioButton);

    /**
     * Called once for each checkbox
     * @param a_checkBox
     */
    void visitCheckBox(CheckBoxWidget a_checkBox);

    /**
     * Called once for each picture field.
     */
    void visitPicture(PictureWidget a_pictureWidget);
}
