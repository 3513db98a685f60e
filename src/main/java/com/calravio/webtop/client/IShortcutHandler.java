package com.calravio.webtop.client;

import com.calravio.webtop.client.shortcutbar.ShortcutItem;

/**
 * Interface to be implemented by <code>Object</code>s that want to support shortcuts.
 *
 */
public interface IShortcutHandler
{
  /**
   * Add a shortcut.
   * @param searchshortcut searchshortcut
   */
    public void addShortcut(ShortcutItem searchshortcut);
}
