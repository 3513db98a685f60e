/*
 * Callbacks a backend connection uses to classify an applet and report connect or disconnect.
 */
package com.calravio.webtop.client.init;

public interface IWebApplet
{
   boolean isWebPartApplet();
   void onConnected();
   void onDisconnected();
}
