package com.calravio.webtop.server.fom.compiler.widget;

/**
 * A class implementing this IWidgetCompiler can be called by another compiler
 * to visit (non-data) widgets. Data widgets will be visited by the child
 * interface IDataWidgetcompiler so that other clients that don't need to know
 * about non-data widgets can use IDontcareWidgetCompiler instead
 */
public interface IWidgetVisitor extends IDataWidgetVisitor {
    /**
     * Called once for each group. Note that a group can contain groups
     * @param a_group
     * @throws WidgetException
     */
    void visitGroup(GroupWidget a_group) throws WidgetException;

    /**
     * Called once for each character group
     * @param a_charGroup
     * @throws WidgetException
     */
    void visitCharacterGroup(CharacterGroupWidget a_charGroup) throws WidgetException;

    /**
     * Called once for each character group box
     * @param a_characterGroupBoxWidget
     */
    void visitCharacterGroupBox(CharacterGroupBoxWidget a_characterGroupBoxWidget);

    /**
     * Called once for each button
     * @param a_button
     */
    void visitButton(ButtonWidget a_button);

    /**
     * Called once for each label
     * @param a_label
     */
    void visitLabel(LabelWidget a_label);

    /**
     * Called once for each grid
     */
    void visitGrid(GridWidget a_grid);

    /**
     * Called once for each tabset
     * @param a_tabSet
     * @throws WidgetException
     */
    void visitTabs(TabSetWidget a_tabSet) throws WidgetException;

    /**
     * Called once for each horizontal or vertical line.
     */
    void visitLineWidget(LineWidget a_line);
}
