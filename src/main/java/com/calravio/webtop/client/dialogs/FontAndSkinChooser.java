/*
 * Builds a modal dialog where the user picks an installed Swing look, a normal font and a fixed
 * font, with a contrast checkbox that stays hidden. The skin combo's listener enables the contrast
 * checkbox only for look names containing "SSA" and clears it otherwise. When OK is pressed,
 * beforeOK writes each choice both as a cookie property and as a user context value, saves the
 * context and shows a restart notice. The look is stored by display name in the user context but
 * by class name in the cookie, so the selected name is mapped back through the installed looks.
 */
package com.calravio.webtop.client.dialogs;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.trusted.SystemUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The dialog to change the look and the skin of the Webtop client.
 * 
 */
public class FontAndSkinChooser extends InternalFrame
{
  /**
   * Holds look display names; the cookie needs their class names, which beforeOK looks up again.
   */
  private JComboBox m_skin;
  private FontPanel m_font, m_fixedfont;
  private JCheckBox m_contrast;

  /**
   * Creates a new FontAndSkinChooser.
   */
  public FontAndSkinChooser(Framework a_fw)
  {
    super(a_fw);

    setResizable(false);

    m_skin = new JComboBox();

    if (Webtop.inGuiTestMode())
      m_skin.setName("combo_skin");

    // The listener reads m_contrast, which must therefore exist before any item is added, since
    // adding the first item selects it and fires this listener.
    m_skin.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (((String) m_skin.getSelectedItem()).indexOf("SSA") != -1)
        {
          m_contrast.setEnabled(true);
        }
        else
        {
          m_contrast.setEnabled(false);
          m_contrast.setSelected(false);
        }
      }
    });

    m_contrast = new JCheckBox();
    if (Webtop.inGuiTestMode())
      m_contrast.setName("checkbox_contrast");

    UIManager.LookAndFeelInfo[] info = UIManager.getInstalledLookAndFeels();

    if (info != null)
    {
      // The stored look is used to preselect the matching combo entry.
      String skin = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("webtop", "framework", "look", "NameValue");

      if (skin != null)
      {
        // Keeps the text after the first "=", so "look=Metal" becomes "Metal"; without "=",
        // indexOf gives -1 and the whole string is kept.
        skin = skin.substring(skin.indexOf("=") + 1, skin.length());
      }

      for (int i = 0; i < info.length; i++)
      {
        // Nimbus and Mac OS X are not offered
        if ((!info[i].getName().equalsIgnoreCase("nimbus")) && (!info[i].getName().equalsIgnoreCase("Mac OS X")))
        {
          m_skin.addItem(info[i].getName());

          // Exact, case-sensitive match; if nothing matches, the combo stays on the first item
          // added.
          if (info[i].getName().equals(skin))
            m_skin.setSelectedItem(info[i].getName());
        }
      }
    }

    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(3, 3, 3, 3);
    c.fill = GridBagConstraints.BOTH;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.gridx = 1;
    c.gridy = 1;

    JLabel l1 = new JLabel(getFramework().getResource("WT_CHANGE_SKIN.skin"));
    panel.add(l1, c);

    c.gridx = 2;
    panel.add(m_skin, c);

    // font
    JLabel l2 = new JLabel(getFramework().getResource("WT_CHANGE_SKIN.font"));
    c.gridx = 1;
    c.gridy = 2;
    panel.add(l2, c);

    m_font = new FontPanel(getFramework(), getFramework().getDefaultFont(), false, getFramework().isInBidiMode());
    if (Webtop.inGuiTestMode())
      m_font.setGUITestName("font");
    c.gridx = 2;
    panel.add(m_font, c);

    // fixed font
    JLabel l3 = new JLabel(getFramework().getResource("WT_CHANGE_SKIN.fixedfont"));
    c.gridx = 1;
    c.gridy = 3;
    panel.add(l3, c);

    m_fixedfont = new FontPanel(getFramework(), getFramework().getDefaultFixedFont(), true, getFramework().isInBidiMode());
    if (Webtop.inGuiTestMode())
      m_fixedfont.setGUITestName("fixedfont");
    c.gridx = 2;
    panel.add(m_fixedfont, c);

    // contrast skin stuff
    JLabel l4 = new JLabel(getFramework().getResource("WT_CHANGE_SKIN.contrast"));
    c.gridx = 1;
    c.gridy = 4;
    panel.add(l4, c);

    c.gridx = 2;
    c.gridy = 4;
    panel.add(m_contrast, c);

    // the contrast option is hidden
    l4.setVisible(false);
    m_contrast.setVisible(false);

    setContent(panel);

    addOKButton();
    addCancelButton();
    setTitle(getFramework().getResource("WT_CHANGE_SKIN.description"));
    setName("dialog_fontAndSkinChooser");

    // showModal builds the buttons later on the event thread, so every field above is already set
    // when the frame appears.
    showModal();
  }

  /**
   * On OK.
   * 
   * @return always true
   */
  public boolean beforeOK()
  {
    SystemUtil.setCookieProperty("font", m_font.getValue());
    UserContext.getInstance(getFramework().getCommLib()).setWUCValue("webtop", "framework", "font", "NameValue",
        m_font.getValue());

    SystemUtil.setCookieProperty("fixedfont", m_fixedfont.getValue());
    UserContext.getInstance(getFramework().getCommLib()).setWUCValue("webtop", "framework", "fixedfont", "NameValue",
        m_fixedfont.getValue());

    UIManager.LookAndFeelInfo[] info = UIManager.getInstalledLookAndFeels();
    // the combo box skips some looks, so its index does not match the installed looks
    String skinClass = null;
    // skinClass stays null when no installed look has the selected name, and null is then written
    // to the cookie.
    for (int i = 0; i < info.length; i++)
    {
      if (info[i].getName().equals(this.m_skin.getSelectedItem()))
      {
        skinClass = info[i].getClassName();
        break;
      }
    }
    SystemUtil.setCookieProperty("skin", skinClass);

    // If nothing is selected, the concatenation stores the text "null".
    UserContext.getInstance(getFramework().getCommLib()).setWUCValue("webtop", "framework", "look", "NameValue", "" + m_skin.getSelectedItem());

    SystemUtil.setCookieProperty("contrast", m_contrast.isSelected() ? "y" : "n");
    UserContext.getInstance(getFramework().getCommLib()).setWUCValue("webtop", "framework", "contrast", "NameValue", "" + (m_contrast.isSelected() ? "y" : "n"));

    // Saves only after all four values are set, so they are persisted together.
    UserContext.getInstance(getFramework().getCommLib()).save();

    // ask the user to restart
    ModalDialog.showInfo(getFramework(), getFramework().getResource("WT_CHANGE_SKIN.restart"), "");
    // Returning true lets InternalFrame close the dialog and then run afterOk.
    return true;
  }
}
