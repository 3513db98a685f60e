/*
 * Callback contract for a web applet: connection events, plus queries for its web-part flag and
 * parent id.
 */
package com.calravio.webtop.client.init;

public interface IWebApplet
{

    void onConnected();
    
    void onDisconnected();
    
    boolean isWebPartApplet();

    String getParentId();
}
