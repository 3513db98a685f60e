/*
 * Draws a small busy animation and, after a short delay, shows a status message in a label
 * supplied by the caller. A thread started in the constructor advances the frame index every 100
 * ms while busy and requests a repaint. paint copies the chosen frame from a vertical strip image
 * into an off-screen buffer. busy and idle switch the animation on and off, and destroy ends the
 * thread, which then disposes the buffer graphics.
 */
package com.calravio.webtop.client.init;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class HourGlass extends JPanel {

	private Thread m_timer;
	private boolean m_busy = false;
	private Image m_allFrames;
	private int m_width = 16;
	private int m_height = 16;
	private long m_startTimeLabel;
	private Image m_buffer;
	private Graphics m_bufferGraphics;
	private String m_label;
	private boolean m_stop;

	private JLabel m_jlabel;
	
	// delay in ms before the busy message is shown in the label
	private int m_delay = 200;
	/**
	 * Frame 0 is the idle frame; while busy, the index cycles from 1 to 8.
	 */
	private int m_currentIndex = 0;

	public HourGlass() {
		m_timer = new Thread() {
			public void run() {
				while (true) {
					if (m_stop)
						break;

					try {
						sleep(100);
					} catch (InterruptedException e) {
					}

					if (m_busy) {
						m_currentIndex++;
						// Wraps 8 back to 1, so frame 0 appears only after idle.
						if (m_currentIndex > 8)
							m_currentIndex = 1;
						repaint();
					}
				}
				if (m_bufferGraphics != null) {
					m_bufferGraphics.dispose();
					m_buffer = null;
				}
			}
		};
		m_timer.start();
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

	public void busy(JLabel a_label, String a_msg) {
		m_label = a_msg;
		// Any previous label is cleared before switching, so its stale message does not stay on
		// screen.
		if (m_jlabel != null) {
			m_jlabel.setText("");
		}
		m_jlabel = a_label;
		// Start time for the delay check in paint; the message appears only after m_delay ms.
		m_startTimeLabel = new Date().getTime();
		if (!m_busy) {
			m_busy = true;
			this.repaint();
		}
	}

	public void busy() {
		busy(null, null);
	}

	public void idle() {
		m_busy = false;
		if (m_jlabel != null) {
			m_jlabel.setText("");
			m_jlabel = null;
		}
		m_currentIndex = 0;
		this.repaint();
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics gr) {
		if (m_buffer == null) {
			m_buffer = createImage(m_width, m_height);
			m_bufferGraphics = m_buffer.getGraphics();
			if (m_allFrames == null) {
				m_allFrames = (Webtop.loadImage("busy_frames.gif")).getImage();
			}
		}

		long now = new Date().getTime();
		m_bufferGraphics.setColor(getBackground());
		m_bufferGraphics.fillRect(0, 0, m_width, m_height);
		// Frames are stacked vertically, each m_height tall, and shifting the strip up by
		// index*height shows one of them. For example, index 3 draws at y=-48, so rows 48 to 63
		// fill the 16x16 buffer.
		m_bufferGraphics.drawImage(m_allFrames, 0, -(m_currentIndex * m_height), null);

		if ((now - this.m_startTimeLabel) > m_delay) {
			if (m_jlabel != null && m_label != null) {
				m_jlabel.setText(m_label);
				// Nulling the message means it is set once per busy call rather than on every
				// repaint.
				m_label = null;
			}
		}
		gr.drawImage(m_buffer, 0, 0, null);
	}

	public void destroy() {
		m_stop = true;
	}
}
