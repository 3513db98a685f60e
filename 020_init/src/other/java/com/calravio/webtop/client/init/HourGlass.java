/*
 * Animated busy indicator. A background thread, started in the constructor, wakes every 100 ms
 * and, while busy, steps a frame index through 1 to 8 and repaints. paint draws the matching
 * 16-pixel slice of a vertical strip image into an off-screen buffer. busy() records a start time
 * and a message, and paint copies that message into the caller's label only after more than
 * m_delay ms, so short waits show no text. idle() returns to frame 0 and clears the label, and
 * destroy() ends the thread, which then disposes the buffer graphics.
 */
package com.calravio.webtop.client.init;

import java.awt.Graphics;
import java.awt.Image;

public class HourGlass extends javax.swing.JPanel
{
    private boolean m_busy = false;
    /**
     * Frame 0 is the resting image; only busy ticks move the index into 1 to 8.
     */
    private int m_currentIndex = 0;
    private Thread m_timer;
    private Image m_allFrames;
    private int m_width = 16;
    private int m_height = 16;
    private long m_startTimeLabel;
    private Image m_buffer;
    private Graphics m_bufferGraphics;
    private String m_label;
    private boolean m_stop;
    /**
     * Milliseconds a message must wait after busy() before paint shows it in the label.
     */
    private int m_delay = 200;
    private javax.swing.JLabel m_jlabel;

    public HourGlass()
    {
        m_timer = new Thread()
        {
            public void run()
            {
                while (!m_stop)
                {
                    try
                    {
                        sleep(100);
                    } catch (InterruptedException ie)
                    {
                    }
                    if (m_busy)
                    {
                        m_currentIndex++;
                        // Index 8 becomes 9 and is reset to 1, so frame 0 is reached again only
                        // through idle().
                        if (m_currentIndex > 8)
                        {
                            m_currentIndex = 1;
                        }
                        repaint();
                    }
                }
                if (m_bufferGraphics != null)
                {
                    m_bufferGraphics.dispose();
                    m_buffer = null;
                }
            }
        };
        m_timer.start();
    }

    public java.awt.Dimension getMaximumSize()
    {
        return new java.awt.Dimension(m_width, m_height);
    }

    public java.awt.Dimension getMinimumSize()
    {
        return getMaximumSize();
    }

    public java.awt.Dimension getPreferredSize()
    {
        return getMaximumSize();
    }

    /**
     * The previous label is blanked before being replaced, so no text is left on a label this
     * object no longer tracks. Restarting the clock means every new message waits the full delay
     * again.
     */
    public void busy(javax.swing.JLabel a_label, String a_msg)
    {
        m_label = a_msg;
        if (m_jlabel != null)
        {
            m_jlabel.setText("");
        }
        m_jlabel = a_label;
        m_startTimeLabel = new java.util.Date().getTime();
        if (!m_busy)
        {
            m_busy = true;
            repaint();
        }
    }

    public long getCurrentBusyTime()
    {
        return new java.util.Date().getTime() - m_startTimeLabel;
    }

    public void busy()
    {
        busy(null, null);
    }

    public void idle()
    {
        m_busy = false;
        if (m_jlabel != null)
        {
            m_jlabel.setText("");
            m_jlabel = null;
        }
        m_currentIndex = 0;
        repaint();
    }

    /**
     * Calling paint directly skips the usual background clear, which is not needed because paint
     * fills the whole buffer itself.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    public void paint(Graphics gr)
    {
        if (m_buffer == null)
        {
            m_buffer = createImage(m_width, m_height);
            m_bufferGraphics = m_buffer.getGraphics();
            if (m_allFrames == null)
            {
                m_allFrames = Webtop.loadImage("busy_frames.gif").getImage();
            }
        }
        long now = new java.util.Date().getTime();
        m_bufferGraphics.setColor(getBackground());
        m_bufferGraphics.fillRect(0, 0, m_width, m_height);
        // The strip image is stacked vertically, so frame n is drawn shifted up by n times the
        // height; for example, frame 3 starts at y = -48.
        m_bufferGraphics.drawImage(m_allFrames, 0, -m_currentIndex * m_height, null);
        if (now - m_startTimeLabel > m_delay && m_jlabel != null && m_label != null)
        {
            m_jlabel.setText(m_label);
            // Dropping the message after it is shown means each busy call sets the label text
            // once.
            m_label = null;
        }
        gr.drawImage(m_buffer, 0, 0, null);
    }

    public void destroy()
    {
        m_stop = true;
    }
}
