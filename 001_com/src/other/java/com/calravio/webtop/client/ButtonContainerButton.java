/*
 * Provides a command button for ButtonContainer with support for shortened text. It uses a
 * look-and-feel UI class of its own when one is registered.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.widgets.CommandButton;
import com.calravio.webtop.util.StringUtil;

import javax.swing.UIManager;

public class ButtonContainerButton extends CommandButton implements ITextIdentifyableButton
{
  private static final int PADDING = 5;
  private String           shortText = null;

  public ButtonContainerButton(Command a_command, int a_mode)
  {
    super(a_command, a_mode);
  }

  // use the look and feel's ButtonContainerButtonUI when one is registered
  public String getUIClassID()
  {
    String laf = "ButtonContainerButtonUI";

    if(UIManager.getLookAndFeelDefaults().getUIClass(laf) == null)
    {
      return super.getUIClassID();
    }
    else
    {
      return laf;
    }
  }

  public boolean isTextButton()
  {
    return !StringUtil.isEmpty(getText());
  }

  public boolean isShrinkingToolTipRequired()
  {
    return false;
  }

  public int getMaxTextPixels (int containerPixelWidth)
  {
    // Leaves PADDING on each side; a 100-pixel container gives 90.
    return containerPixelWidth - PADDING - PADDING;
  }

  public String getOriginalText ()
  {
    return getText ();
  }

  public String getShortenedText ()
  {
    // Caches the current text on the first call, so later text changes are not reflected until
    // setShortenedText replaces it.
    if(shortText == null) shortText = getText ();
    return shortText;
  }

  public void setShortenedText (String text)
  {
    shortText = text;
  }

}
