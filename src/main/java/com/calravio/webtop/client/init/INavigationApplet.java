/*
 * Callback contract for a navigation applet: connection events, provider list refreshes, showing a
 * tree node path, and a per-parent connect check.
 */
package com.calravio.webtop.client.init;

import com.calravio.webtop.client.TreeNode;

public interface INavigationApplet
{

    void onConnected();

    void onDisconnected();

    void onRefreshProviders(String[] a_providers);

    void onShowNavigationPath(String a_parentId, TreeNode a_node);

    boolean canConnect(String a_parentId);

}
