/*
 * Adds visits for the non-field widgets to the field visits it inherits.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

/**
 * Visits all widgets of a DHTML form.
 */
public interface IDHTMLWidgetVisitor extends IDHTMLDataWidgetVisitor
{
    /**
     * Group, character group and tab set visits may throw DHTMLException; the other visits declare
     * no exception.
     */
    void visitGroup(DHTMLGroup a_group) throws DHTMLException;

    void visitCharacterGroup(DHTMLCharacterGroup a_charGroup) throws DHTMLException;

    void visitCharacterGroupBox(DHTMLCharacterGroupBox a_characterGroupBox);

    void visitButton(DHTMLButton a_button);

    void visitLabel(DHTMLLabel a_label);

    void visitGrid(DHTMLGrid a_grid);

    void visitTabs(DHTMLTabs a_tabs) throws DHTMLException;

    void visitLineWidget(DHTMLLineWidget a_line);
}
