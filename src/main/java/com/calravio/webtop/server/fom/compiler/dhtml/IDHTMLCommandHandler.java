package com.calravio.webtop.server.fom.compiler.dhtml;

/**
 * A widget or menu entry that fires an action.
 */
public interface IDHTMLCommandHandler
{
    String getActionID();

    String[] getLabels();

    boolean isStandardCommand();

    String getShortcutKey();

    /**
     * @return the number that tells apart handlers of the same action; 0 for the first
     */
    int getAlternativeNumber();

    /**
     * Set on handlers that share an action, so that each one can be told apart.
     */
    void setAlternativeNumber(int a_alternativeNumber);
}
