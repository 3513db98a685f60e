/*
 * Shows a small busy indicator that a background thread animates. In UX3 style it only toggles an
 * animated GIF label; otherwise it paints one frame of a vertical frame strip through a 16x16
 * offscreen buffer. busy records a start time and an optional message, and idle resets everything.
 * The thread started in the constructor wakes every 100 ms while busy to advance the frame and
 * repaint. After 200 ms of being busy it also shows a wait cursor on the webtop's glass pane. The
 * thread runs until destroy is called.
 */
package com.calravio.webtop.client.init;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Busy indicator.
 * The indicator can also be activated to show extra information via a JLabel (e.g. status page)
 * 
 */
public class HourGlass extends JPanel implements Runnable {

    private Webtop m_webtop;
    private Thread m_timer;
    private boolean m_busy = false;

    private Image m_allFrames;
    private int m_width = 16;
    private int m_height = 16;

    /**
     * Time of the last busy call in milliseconds; both the delayed message and the wait cursor
     * measure from it.
     */
    private long m_startTimeLabel;

    private Image m_buffer;
    private Graphics m_bufferGraphics;
    private String m_label;
    private boolean m_stop;
    private JLabel m_jlabel;    // label for the status after some time
    private int m_delay = 200;  // delay before the status text is shown

    /**
     * Frame drawn from the strip: 0 while idle, cycling from 1 to 8 while busy.
     */
    private int m_currentIndex = 0;
    
    private JLabel m_ux3HourGlass;
    
    public HourGlass(Webtop a_webtop) {
        m_webtop = a_webtop;
        if (m_webtop.isUx3Style()) {
            this.setLayout(new BorderLayout());
            m_ux3HourGlass = new JLabel();
            m_ux3HourGlass.setIcon(Webtop.loadImage("ux3-loading.gif"));
            m_ux3HourGlass.setVisible(false);
            this.add(m_ux3HourGlass, BorderLayout.CENTER);
        }
        m_timer = new Thread(this, "HourGlass");
        m_timer.start();
    }

    public Webtop getWebtop() {
        return m_webtop;
    }

    @Override
    public java.awt.Dimension getMaximumSize() {
        return new java.awt.Dimension( m_width, m_height);
    }

    @Override
    public Dimension getMinimumSize() {
        return getMaximumSize();
    }

    @Override
    public Dimension getPreferredSize() {
        return getMaximumSize();
    }
    
    public boolean getBusy() 
    {
        return m_busy;
    }
    
    // start the busyindicator and show a message
    public synchronized void busy(JLabel a_label, String a_msg) {
        // Each call restarts the timer and replaces the message, and the previous label is cleared
        // first so it does not keep a stale message. Painting and the wait-cursor setup start only
        // on the change from idle to busy.
        m_label = a_msg;
        if (m_jlabel != null) {
            m_jlabel.setText("");
        }
        m_jlabel = a_label;
        m_startTimeLabel = new Date().getTime();
        if ( !m_busy)
        {
            m_busy = true;
            this.setName("busy");
            if (m_ux3HourGlass != null)
                m_ux3HourGlass.setVisible(true);
            else
                repaint(); // start the busy painter
        }
    }
    
    public long getCurrentBusyTime() 
    {
        return (new Date().getTime() - m_startTimeLabel);
    }

    public void busy() {
        busy(null, null);
    }

    synchronized public void idle() {
        m_busy = false;
        this.setName("idle");
        if (m_jlabel != null) {
            m_jlabel.setText("");
            m_jlabel = null;
        }
        // Resetting to frame 0 makes the next paint draw the idle frame.
        m_currentIndex = 0;
        setWaitCursor(false);
        if (m_ux3HourGlass != null)
            m_ux3HourGlass.setVisible(false);
        else
            repaint(); // stop the busy painter
    }

    @Override
    public void update(Graphics g) {
        if (m_ux3HourGlass != null)
        {
            super.update(g);
        }
        else
        {
            // do not fill the background;
            paint(g);
        }
    }

    @Override
    public void paint(Graphics gr) {
        if (m_ux3HourGlass != null)
        {
            super.paint(gr);
        }
        else
        {
            // create the hourglass structures
            if (m_buffer == null) {
                // The buffer is created on the first paint, when the panel is displayable and
                // createImage can return an image.
                m_buffer = createImage(m_width, m_height);
                m_bufferGraphics = m_buffer.getGraphics();

                if (m_allFrames == null)
                    m_allFrames = Webtop.loadImage("busy_frames.gif").getImage();
            }

            // The frames sit stacked in one image, so shifting it up by index times 16 pixels
            // shows one frame; index 3 draws at y = -48, which shows the fourth frame.
            long now = (new Date()).getTime();

            // draw the background
            m_bufferGraphics.setColor(getBackground());
            m_bufferGraphics.fillRect(0, 0, m_width, m_height);

            // draw the hour glass part
            m_bufferGraphics.drawImage(m_allFrames, 0, -m_currentIndex * m_height, null);

            // The message appears once, m_delay (200) ms after busy, and only if busy was given a
            // label. Clearing m_label stops it from being set again, and this happens only in the
            // non-UX3 paint path.
            if ((now - m_startTimeLabel) > m_delay && m_jlabel != null && m_label != null) {
                m_jlabel.setText(m_label);
                m_label = null;
            }

            // draw the entire image
            gr.drawImage(m_buffer, 0, 0, null);
        }
    }

    public void destroy() {
        m_stop = true;
    }

    private void setWaitCursor(final boolean a_waitOn) 
    {
        Runnable r = new Runnable()
        {
            synchronized public void run()
            {
                // m_busy is checked again on the event thread because idle may have run between
                // scheduling and running this task; otherwise the glass pane is hidden.
                if (a_waitOn && m_busy) 
                {
                    m_webtop.getTheRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    m_webtop.getTheRootPane().getGlassPane().setVisible(true);
                } 
                else 
                {
                    m_webtop.getTheRootPane().getGlassPane().setVisible(false);
                }
            }
        };
        // Runs at once on the event dispatch thread, and is queued to it from any other thread,
        // such as the timer thread.
        if (SwingUtilities.isEventDispatchThread())
        {
            r.run();
        }
        else
        {
            SwingUtilities.invokeLater(r);
        }
    }

    public void run() {

        while (!m_stop) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // do nothing
            }

            // Locks the same monitor as busy and idle, so the frame index and busy flag cannot
            // change partway through a step.
            synchronized(HourGlass.this) 
            {
                if (m_busy) 
                {
                    if (getCurrentBusyTime() > 200)
                    {
                        setWaitCursor(true);
                    }
                    // go to the next hour glass frame (index) and repaint
                    m_currentIndex++;
                    if (m_currentIndex > 8) m_currentIndex = 1;
                    repaint();
                }
            }

        }
        // Once destroy ends the loop, the buffer graphics are released; a later paint would create
        // them again.
        if (m_bufferGraphics != null) {
            m_bufferGraphics.dispose();
            m_buffer = null;
        }
    }
}
