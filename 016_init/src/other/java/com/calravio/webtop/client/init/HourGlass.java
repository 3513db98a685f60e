/*
 * Shows a 16x16 busy indicator that animates while work is in progress. The constructor starts a
 * background thread running run(), which every 100 ms, while busy, advances the frame index
 * through 1..8, repaints, and after 200 ms of busy time shows the wait cursor on the glass pane.
 * busy() records the start time and an optional label, and paint() draws the current frame through
 * an off-screen buffer and shows that label once m_delay ms have passed. idle() clears the label,
 * resets to frame 0 and hides the cursor, while destroy() ends the thread loop, which then
 * disposes the buffer.
 */
package com.calravio.webtop.client.init;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class HourGlass extends JPanel implements Runnable
{    
    private Webtop m_webtop;
    private Thread m_timer;
    private boolean m_busy = false;
    /**
     * Vertical strip of frames, each m_height pixels tall; frame 0 is the idle image.
     */
    private Image m_allFrames;
    private int m_width = 16;
    private int m_height = 16;
    /**
     * Milliseconds when busy() was last called; both the cursor delay and the label delay measure
     * from it.
     */
    private long m_startTimeLabel;
    private java.awt.Image m_buffer;
    private java.awt.Graphics m_bufferGraphics;   
    private String m_label;
    private boolean m_stop;  
    private JLabel m_jlabel; 
    /**
     * Busy time in ms before the pending label text is shown.
     */
    private int m_delay = 200;
    /**
     * Stays 0 while idle and cycles 1..8 while busy.
     */
    private int m_currentIndex = 0;
    
    public HourGlass(Webtop webtop) 
    {     
        m_webtop = webtop;    
        // The animation thread runs from construction until destroy() is called.
        m_timer = new Thread(this, "HourGlass");
        m_timer.start();
    }
    
    public Webtop getWebtop()
    {
        return m_webtop;        
    }
    
    /**
     * All three size queries return the fixed 16x16 size, so layouts never stretch the indicator.
     */
    public Dimension getMaximumSize()
    {
        return new Dimension(m_width, m_height);
    }
     
    public Dimension getMinimumSize()
    {
        return getMaximumSize();
    }
     
    public Dimension getPreferredSize()
    {
        return getMaximumSize();
    } 
    
    public boolean getBusy()
    {
        return m_busy;
    }
        
    /**
     * Each call replaces the pending label, clears the previous label's text and restarts the
     * timer even when already busy; only the idle-to-busy change triggers a repaint.
     */
    public synchronized void busy(JLabel jlabel, String label)
    {   
        m_label = label; 
        if (m_jlabel != null) m_jlabel.setText("");
        m_jlabel = jlabel;
        m_startTimeLabel = new Date().getTime();       
        if (!m_busy) {
            m_busy = true;
            setName("busy");
            repaint();
        }
    }
    
    /**
     * For example, busy() at 1000 ms and a call at 1250 ms gives 250.
     */
    public long getCurrentBusyTime()
    {
        return new Date().getTime() - m_startTimeLabel;
    }
    
    public void busy()
    {                  
        busy(null, null);
    } 
    
    public synchronized void idle()
    {                
        m_busy = false;
        setName("idle");
        if (m_jlabel != null) {
            m_jlabel.setText("");            
            m_jlabel = null;
        }
        // Frame 0 is the idle image, so the next repaint shows the resting state.
        m_currentIndex = 0;
        setWaitCursor(false);
        repaint();
    }  
   
    /**
     * Skips the default background clear; paint() fills the background itself.
     */
    public void update(java.awt.Graphics graphics)
    {
        paint(graphics);
    }
         
    public void paint(java.awt.Graphics graphics)
    {        
        if (m_buffer == null) 
        {        
            // The buffer and frame strip are created on the first paint and then reused.
            m_buffer = createImage(m_width, m_height);
            m_bufferGraphics = m_buffer.getGraphics();   
            if (m_allFrames == null) m_allFrames = Webtop.loadImage("busy_frames.gif").getImage();         
        }  
        long time = new Date().getTime();
        //draw blank background    
        m_bufferGraphics.setColor(getBackground());
        m_bufferGraphics.fillRect(0, 0, m_width, m_height);
        // draw current frame
        m_bufferGraphics.drawImage(m_allFrames, 0, -m_currentIndex * m_height, null);
        if (time - m_startTimeLabel > m_delay && m_jlabel != null && m_label != null)
        {
            // set label text
            m_jlabel.setText(m_label);
            // Clearing the label makes the text get set only once per busy() call.
            m_label = null;
        }
        // copy buffer to the current graphics buffer
        graphics.drawImage(m_buffer, 0, 0, null);
    }     
    
    public void destroy()
    {
        // stop looping through frames
        m_stop = true;
    }
    
    /**
     * Glass pane changes are made on the event dispatch thread, directly or through invokeLater.
     */
    private void setWaitCursor(final boolean waitOn)
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                synchronized(this)
                {
                    // m_busy is rechecked here because a deferred runnable may run after idle().
                    if (waitOn && m_busy)
                    {
                        // set wait cursor on the glass pane
                        m_webtop.getTheRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));    
                        m_webtop.getTheRootPane().getGlassPane().setVisible(true);
                    }
                    else 
                    {   
                        m_webtop.getTheRootPane().getGlassPane().setVisible(false);
                    }
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread())
        {
            // run in current thread
            runnable.run();
        }
        else
        {
            // run from swing event dispatch thread
            SwingUtilities.invokeLater(runnable);                     
        }
    }
    
    /**
    * Runs in its own thread and rotate the timer icon. Every 100 ms a new frame will be painted. 
    */    
    public void run()
    {       
        while (true) 
        {            
            if (m_stop) break;    
            try 
            { 
                Thread.sleep(100);
            } 
            catch (InterruptedException e) 
            {                
            }           
            synchronized(this)
            {
                // If we are idle we do not need to update a frame
                if (m_busy) 
                {
                    // check if busy time is long enough to set wait cursor
                    if (getCurrentBusyTime() > 200)
                    {        
                        // Called on every tick once the busy time exceeds 200 ms.
                        setWaitCursor(true);
                    }                                        
                    // load next frame                     
                    m_currentIndex = m_currentIndex + 1; 
                    // do not read frame 0 since this is equal to the idle image
                    if (m_currentIndex > 8) m_currentIndex = 1; 
                    // draw next frame
                    repaint();
                }
            }
        }
        // Runs once the loop exits after destroy().
        if (m_bufferGraphics != null)
        {
            m_bufferGraphics.dispose();
            m_buffer = null;
        }
    }     
}
