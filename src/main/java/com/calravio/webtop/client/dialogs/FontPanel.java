package com.calravio.webtop.client.dialogs;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.widgets.JTextComponentCreator;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This is the panel to select a font name and size.
 * 
 */
public class FontPanel extends JPanel implements ActionListener
{
  private static final String PREFIX_PANEL = "panel_";
  private static final String PREFIX_FIELD = "field_";
  private static final String PREFIX_BUTTON = "button_";
  private JTextField m_font;
  private JButton m_button;
  /**
   * True selects among fixed-width fonts only; the result then updates the default fixed font.
   */
  private boolean m_fixed;
  private Framework m_framework;

  /**
   * Constructor.
   * 
   * @param a_fw is the framework
   * @param value is the font to work with
   * @param fixedFont indicates whether we select a fixed font or not
   * @param a_bidi places the button on the left side if true
   */
  public FontPanel(Framework a_fw, String value, boolean fixedFont, boolean a_bidi)
  {
    m_framework = a_fw;
    m_fixed = fixedFont;

    this.setLayout(new BorderLayout());
    // setting up that m_font is not editable - we want to disallow that a user may change the font name in the textfield!!!
    m_font = JTextComponentCreator.createTextField(value);
    // The name is only changed through the chooser, so it always holds a value the chooser
    // produced.
    m_font.setEditable(false);
    this.add(m_font, BorderLayout.CENTER);

    m_button = new JButton("...");
    m_button.addActionListener(this);
    // In bidi mode the button sits on the left, mirroring the usual layout.
    this.add(m_button, a_bidi ? BorderLayout.WEST : BorderLayout.EAST);
  }

  /**
   * On Actionperformed - shows the font dialog.
   * 
   * @param e
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e)
  {
    String currentFont = m_font.getText();
    // The current text is turned back into a Font so the chooser opens on the present choice.
    Font font = Framework.getFont(currentFont);

    new JFontChooser(m_framework, font, m_fixed)
    {
      public boolean afterOk()
      {
        super.afterOk();
        // A null result means no font was picked, and the field keeps its old value.
        if (this.getFontResult() != null)
        {
          m_font.setText(this.getFontResult());
          // Before the framework is initialized the default is set at once; afterwards only the
          // field changes, and the caller stores it.
          if (!m_framework.isInitialized())
          {
            if (m_fixed)
              m_framework.setDefaultFixedFont(m_font.getText());
            else
              m_framework.setDefaultFont(m_font.getText());
          }
        }
        // Returning true lets the chooser close even when no font was chosen.
        return true;
      }
    };
  }

  /**
   * The font as string.
   * 
   * @return the font text
   */
  public String getValue()
  {
    return m_font.getText();
  }

  /**
   * Sets the GUI testing names for this component.
   * 
   * @param a_name is a unique name for this component
   */
  public void setGUITestName(String a_name)
  {
    // The prefixes keep the three test names apart, for example "panel_font", "field_font" and
    // "button_font".
    super.setName(PREFIX_PANEL + a_name);
    m_font.setName(PREFIX_FIELD + a_name);
    m_button.setName(PREFIX_BUTTON + a_name);
  }
}
