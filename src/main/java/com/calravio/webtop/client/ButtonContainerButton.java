package com.calravio.webtop.client;

import com.calravio.webtop.client.widgets.CommandButton;
import com.calravio.webtop.util.StringUtil;

import javax.swing.UIManager;

public class ButtonContainerButton extends CommandButton implements ITextIdentifyableButton {
  private static final int PADDING = 5;

  /**
   * This "shorter text" is used for shortening the size of the button. It starts
   * out as the text of the button, and keeping a copy here means the button
   * always grows/shrinks from the same baseline.
   */
  private String shortText = null;

  public ButtonContainerButton(Command command, int display) {
    super(command, display);
  }

  @Override
  public String getUIClassID() {
    String classId = "ButtonContainerButtonUI";
    // Falls back to the standard button UI when the look and feel has no entry for this class id.
    if(UIManager.getLookAndFeelDefaults().getUIClass(classId) == null) {
      return super.getUIClassID();
    } else {
      return classId;
    }
  }

  public boolean isTextButton() {
    return !StringUtil.isEmpty(getText());
  }

  public int getMaxTextPixels(int totalPixels) {
    // Room for text after subtracting PADDING on each side. For example, 100 pixels leaves 90.
    return (totalPixels - PADDING) - PADDING;
  }

  /**
   * Returns the text that should be used for this button, before any text
   * shortening has been done (if there is any text in this case)
   *
   * @return the original text
   */
  public String getOriginalText() {
    return getText();
  }

  /**
   * Returns the latest text that should be painted on this button.
   *
   * @return the latest text
   */
  public String getShortenedText() {
    // The first read takes the current text as the baseline. After that it stays fixed until
    // setShortenedText is called, even if the text changes.
    if (shortText == null) {
      shortText = getText();
    }

    return shortText;
  }

  /**
   * Sets the shorter text that should be used to shrink/grow the button from here on.
   *
   * @param text the shorter text set
   */
  public void setShortenedText(String text) {
    shortText = text;
  }

  public boolean isShrinkingToolTipRequired() {
    return false;
  }
}
