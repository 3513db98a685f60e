package com.calravio.webtop.client;

import java.awt.Font;
import java.awt.FontMetrics;

/**
 * Interface for <code>Button</code>s that contain text.  Specifies what
 * information will be need to determine the text rendering height and width.
 *  
 */
public interface ITextIdentifyableButton
{

    /**
   * Get the text.
   *
   * @return the text
   */
    public String getText();

    /**
   * Get the shortened text string.
   *
   * @return the text
   */
    public String getShortenedText();

    /**
   * Sets the shortened text.
   *
   * @param text the text to set
   */
    public void setShortenedText(String text);

    /**
   * boolean Is User using the relative sized text button.
   *
   * @return true if using text on the button
   */
    public boolean isTextButton();

    /**
   * Get the font.
   *
   * @return the font
   */
    public Font getFont();

    /**
  * Get the font metrics
  *
  * @param font The font whose font metrics is to be returned
  * @return the font mertics of the font
  */
    public FontMetrics getFontMetrics(Font font);

    /**
   * Gets the maximum number of pixels available for the text.
   *
   * @param toolbarButtonWidth width of the toolbar button
   * @return the maximum text width in pixels
   */
    public int getMaxTextPixels(int toolbarButtonWidth);

  /**
   * Sets the tool tip text.
   * 
   * @param toolTipText toolTipText
   */ 
    public void setToolTipText(String toolTipText);

  /**
   * isShrinkingToolTipRequired boolean If tool tip shringing is neccessary.
   * 
   * @return boolean isShrinkingToolTipRequired 
   */                                                       
    public boolean isShrinkingToolTipRequired();
}
