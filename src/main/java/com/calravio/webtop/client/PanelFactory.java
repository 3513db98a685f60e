/*
 * Creates button panels and their layouts, choosing common-UI styling or plain Swing panels by a
 * flag fixed at construction.
 */
package com.calravio.webtop.client;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class PanelFactory {

  private final boolean isCommonUI;

  public PanelFactory(boolean a_isCommonUI) {
    isCommonUI = a_isCommonUI;
  }

  public JPanel createButtonsPanel() {
    return isCommonUI ? new CommonUIButtonsContainer() : new JPanel();
  }

  /**
   * Styled only when the common UI is on and applyStyle is true; otherwise a plain JPanel.
   */
  public JPanel createButtonsPanel(boolean applyStyle) {
    return ((isCommonUI) && applyStyle) ? new CommonUIButtonsContainer() : new JPanel();
  }

  /**
   * Common UI centers buttons with gaps 2 and 10; otherwise they align right, or left in bidi
   * mode, with gaps 5 and 2. The same panel is returned.
   */
  public JPanel applyButtonsContainerLayout(JPanel panel, boolean m_bidiMode) {
    FlowLayout layout;
    if (isCommonUI) {
      layout= new FlowLayout(FlowLayout.CENTER, 2, 10);
    }
    else {
      layout = new FlowLayout(m_bidiMode ? FlowLayout.LEFT : FlowLayout.RIGHT, 5, 2);
     }
    panel.setLayout(layout);
    return panel;
  }
}
