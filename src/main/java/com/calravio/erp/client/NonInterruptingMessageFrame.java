package com.calravio.erp.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.MessageFrame;

import java.awt.Dimension;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * This class provides a MessageFrame which does not block (interrupt) LN dialog
 * cycles even though it is "modal" with respect to the Workspace UI (blocks
 * interactions in the Workspace pane which spawned the message frame). Only the
 * Workspace pane which spawned this modal message frame is blocked. LN Dialog
 * cycle will proceed without interruption while the message frame is visible.
 * 
 * This message frame informs the SessionHandler when the user clicks the OK
 * button or closes the frame.
 * 
 */
public class NonInterruptingMessageFrame extends MessageFrame {

	SessionHandler m_handler;
	
	/**
	 * The frame reports OK and close to this handler; it must not be null.
	 */
	public NonInterruptingMessageFrame(Framework client, String title, SessionHandler handler) {
		super(client, title);
		m_handler = handler;
		
		// Fixed sizes: text pane 450x300 inside a 450x350 frame, leaving 50 pixels of height for
		// the button row.
		this.getTextPane().setPreferredSize(new Dimension(450, 300));
        this.setPreferredSize(new Dimension(450, 350));
        addOKButton();
	}
	
	public void addMessages(List<String> messages) {
		Document doc = this.getTextPane().getDocument();
		for (int i = 0; i < messages.size(); i ++) {
			try {
				// Each message is appended at the current end followed by a newline, so messages
				// keep list order one per line.
				doc.insertString(doc.getLength(), messages.get(i), null);
				doc.insertString(doc.getLength(), "\n", null);
			}
			catch (BadLocationException ble) {
				// ignored: insertion always happens at the end of the document
			}	
		}
	}
	
	public boolean beforeOK() {
		// Returning true lets OK proceed after the handler forgets this frame.
		m_handler.clearNonInterruptingMsgFrame();
		return true;
	}
	
	public void close() {
		// The handler is cleared after the frame has closed, whichever way the user dismissed it.
		super.close();
		m_handler.clearNonInterruptingMsgFrame();
	}
}
