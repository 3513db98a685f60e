/*
 * Draws a small busy bar: a horizontal gradient that slides back and forth while the panel is
 * busy. A thread started in the constructor calls repaint every 50 ms while busy, and paint builds
 * each frame in an offscreen buffer, taking the bar's offset from elapsed time rather than from a
 * frame count. busy and idle switch the state, and busy can attach a JLabel whose message appears
 * only after the same 200 ms delay that holds back the bar.
 */
package com.calravio.webtop.client.init;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class HourGlass extends JPanel {
    boolean m_busy = false;
    private Image m_hg;
    private int m_currentX = 0;
    private Thread m_timer;
    private int m_width=100;
    private int m_height=10;
    private long m_oldTime;
    private long m_startTime;
    private long m_startTimeLabel;
    private boolean m_skinHasBorder=true;
    private Image m_buffer;
    private Graphics m_bufferGraphics;
    private String m_label;
    boolean m_stop;
    private javax.swing.JLabel m_jlabel;
    private int m_delay = 200;

    public HourGlass() {
        // Runs for the panel's whole life and ignores interruptions, so only destroy, by setting
        // m_stop, ends the loop.
        m_timer = new Thread() {
            public void run() {
                while(!m_stop) {
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                    }
                    if(m_busy) {
                        repaint();
                    }                    
                }
            };
        };        
        m_timer.start();        
    }

    public void init() {
        // Phase origin for the sine in paint; busy does not reset it, so the bar picks up its
        // swing wherever the clock puts it.
        m_oldTime = (new Date()).getTime();
        m_skinHasBorder = true;
        
        repaint();
    }

    public Dimension getMaximumSize() {
        return new Dimension(m_width, m_height);
    }

    public Dimension getMinimumSize() {
                return getMaximumSize();
    }

    public Dimension getPreferredSize() {
        return getMaximumSize();
    }

    public void busy(javax.swing.JLabel jlabel, String label) {
        m_label = label;
        // A label from an earlier call is blanked before it is replaced, so a stale message does
        // not stay on screen; busy() passes nulls and so only blanks it.
        if(m_jlabel != null) {
            m_jlabel.setText("");
        }
        m_jlabel = jlabel;
        m_startTimeLabel = (new Date()).getTime();
        // Only the change from idle to busy restarts the delay clock, so repeated calls while busy
        // keep the bar moving without a blank gap.
        if (!m_busy) {
            m_startTime = (new Date()).getTime();
            m_busy = true;
            setVisible(true);
            repaint();
        }
    }

    public void busy() {
        busy(null, null);
    }

    public void idle() {
        m_busy = false;
        setVisible(false);
        if(m_jlabel != null) {
            m_jlabel.setText("");
            m_jlabel = null;
        }
        repaint();        
    }

    /**
     * Goes straight to paint without clearing the background, because paint copies the full 100x10
     * buffer every time.
     */
    public void update(Graphics g) {
        paint(g);
    }
    
    public void updateUI() {
        // The next paint then rebuilds the buffer and the gradient with the current look and
        // feel's controlShadow colour.
        m_buffer = null;
        super.updateUI();
    }

    public void paint(Graphics g) {
        if (m_buffer == null) {
            // create the buffer
            m_buffer = createImage(m_width, m_height);
            m_bufferGraphics = m_buffer.getGraphics();
            
            Font font = new Font( "Sans serif", Font.BOLD, 9 );
            m_bufferGraphics.setFont(font);
            m_bufferGraphics.setColor(Color.white);
            
            m_hg = createImage(m_width, m_height);
            Graphics2D g2 = (Graphics2D) m_hg.getGraphics();
            Paint p2 = g2.getPaint();
            Color bgc = UIManager.getColor("controlShadow");
            Color MidC = Color.white;
            String linight = null;
            if ((linight == null) || linight.equals("")) {
                linight = null;
            } else {
                float li = Float.parseFloat(linight);
                int R = bgc.getRed();
                int G = bgc.getGreen();
                int B = bgc.getBlue();
                MidC = new Color((int) ((255 - R) * li + R), (int) ((255 - G)
                        * li + G), (int) ((255 - B) * li + B));
            }
            // The gradient runs from controlShadow at both edges to white in the middle, in two 50
            // px halves for the default width of 100.
            GradientPaint gp1 = new GradientPaint(0.0f, 0.0f, bgc,
                    m_width / 2, 0.0f, MidC);
            GradientPaint gp2 = new GradientPaint(m_width / 2, 0.0f, MidC,
                    m_width, 0.0f, bgc);
            g2.setPaint(gp1);
            g2.fillRect(0, 0, m_width / 2, m_height);
            g2.setPaint(gp2);
            g2.fillRect(m_width / 2, 0, m_width, m_height);
            g2.setPaint(p2);
        }
        if (m_busy) {
            long newTime = (new Date()).getTime();
            long deltaOld = newTime - m_oldTime;
            // For the first 200 ms after becoming busy, the area is filled with the parent's
            // background instead, so short operations show no bar.
            if ((newTime - m_startTime) > m_delay) {
                // The offset swings between -50 and 50 px over a period of about 4 s; for example,
                // 1000 ms after init, sin(1.58) ≈ 0.99996 gives m_currentX = 49.
                double fracDelta = Math.sin(deltaOld * 0.00158);
                m_currentX = (int) (m_width * 0.5 * fracDelta);
                int w = m_width;
                // Stretches a 4-pixel slice from the gradient's left edge across the buffer to
                // wipe the last frame before the shifted copy is drawn.
                m_bufferGraphics.drawImage(m_hg, 0, 0, w, m_height, 1, 1, 5, m_height, null);
                m_bufferGraphics.drawImage(m_hg, m_currentX, 0, null);
                if ( m_skinHasBorder ) {
                }
            } else {
                m_bufferGraphics.setColor(getParent().getBackground());
                m_bufferGraphics.fillRect(0, 0, m_width, m_height);
            }
            // The message is set once, then dropped from m_label so that later frames do not set
            // it again.
            if (((newTime - m_startTimeLabel) > m_delay) && m_jlabel!=null && m_label!=null) {
                m_jlabel.setText(m_label);
                m_label = null;
            }
        }
        g.drawImage( m_buffer, 0, 0, null);
    }

    public void destroy() {
        m_stop = true;
    }
}
