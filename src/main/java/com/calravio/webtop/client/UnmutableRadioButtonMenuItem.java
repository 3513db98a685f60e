package com.calravio.webtop.client;

import javax.swing.JRadioButtonMenuItem;

public class UnmutableRadioButtonMenuItem extends JRadioButtonMenuItem implements
        IToolbarItem {
    /** Cache the last set value of selected
     */
    private boolean m_selected;

    /**
     * @param a_text the text of the menu item
     */
    public UnmutableRadioButtonMenuItem(String a_text) {
        super(a_text);
    }

    /* (non-Javadoc)
     * @see javax.swing.AbstractButton#setSelected(boolean)
     */
    public void setSelected(boolean selected) {
        // Cached before the superclass call, so isSelected already reports the new value during
        // any events it fires.
        m_selected = selected;
        super.setSelected(selected);
    }

    /* (non-Javadoc)
     * @see javax.swing.AbstractButton#isSelected()
     */
    public boolean isSelected() {
        // Answers from the cache rather than the button model.
        return m_selected;
    }

}
