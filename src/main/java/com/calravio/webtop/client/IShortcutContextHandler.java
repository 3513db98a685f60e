package com.calravio.webtop.client;

/**
 * Interface for handling shortcut contexts.
 * @see com.calravio.webtop.client.ShortcutContext
 */
public interface IShortcutContextHandler
{
    /**
   * Sets the shortcutcontext.
   *
   * @param scu shortcutcontext to set.
   * @see com.calravio.webtop.client.ShortcutContext
   */
    public void setShortcutContext(ShortcutContext scu);
}
