/*
 * Callback contract whose single method receives a DiagramEvent when a diagram is created.
 */
package com.calravio.dem.client.processviewer.event;

import java.util.EventListener;

public interface DiagramListener extends EventListener
{

    public void diagramCreated(DiagramEvent e);
}
