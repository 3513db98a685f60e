/*
 * One visit method per DHTML field kind for double dispatch: each field's acceptEditCompiler calls
 * its own method, as DHTMLTextArea and DHTMLTimeField do.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

/**
 * Visits the data widgets (fields) of a DHTML form.
 */
public interface IDHTMLDataWidgetVisitor
{
    void visitEditField(DHTMLEditField a_editField);

    void visitTextArea(DHTMLTextArea a_textArea);

    void visitDateField(DHTMLDateField a_dateField);

    void visitTimeField(DHTMLTimeField a_timeField);

    void visitListBox(DHTMLListBox a_listBox);

    void visitListBoxForString(DHTMLListBoxForString a_listBox);

    void visitRadioGroup(DHTMLRadioGroup a_radioGroup);

    void visitRadioButton(DHTMLRadioButton a_radioButton);

    void visitCheckBox(DHTMLCheckBox a_checkBox);

    void visitPicture(DHTMLPicture a_picture);
}
