package com.calravio.webtop.client;

/**
 * Interface that provides the ids of help files
 * for open popups.
 * 
 */
public interface IPopupHelpProvider
{
    /**
   * Provides the help file id.
   *
   * @return String[] containing popup form help ids
   */
    public String[] getHelpId();
}
