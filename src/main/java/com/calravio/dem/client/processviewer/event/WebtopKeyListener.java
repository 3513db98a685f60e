/*
 * Key callbacks that take a key either as a String or as an int arrow key code.
 */
package com.calravio.dem.client.processviewer.event;

public interface WebtopKeyListener {
    public void keyPressed (String key);
    public void arrowKeyPressed (int keyCode);

}
