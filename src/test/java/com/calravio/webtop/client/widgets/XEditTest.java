/*
 * Checks XEdit's length-limited document: insertions are cut to the field length and tabs are kept
 * out. A link document is also tested, where a mouse move over a link must not move the caret.
 */
package com.calravio.webtop.client.widgets;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.Test;

/**
 * An edit field takes no more characters than its ERP field holds, and no tabs.
 */
public class XEditTest
{
	private static String text(Document a_document) throws Exception
	{
		return a_document.getText(0, a_document.getLength());
	}

	@Test
	public void inputIsCutToTheFieldLength() throws Exception
	{
		// A limit of 10 characters.
		XEdit.JTextFieldLimit document = new XEdit.JTextFieldLimit(10);
		document.insertString(0, "12345678", null);
		// After 8 characters only 2 places are left, so only ab of the inserted text is kept.
		document.insertString(8, "ab\tcd", null);
		assertEquals("12345678ab", text(document));

		// The document is full, so the insert at position 0 adds nothing.
		document.insertString(0, "z", null);
		assertEquals("12345678ab", text(document));

		// the replaced characters make room for as many new ones
		document.replace(0, 3, "wxyz", null);
		// Removing 3 of 10 characters leaves room for 3, so wxy goes in and z is dropped.
		assertEquals("wxy45678ab", text(document));
	}

	@Test
	public void aFieldWithoutLimitTakesAllButTabs() throws Exception
	{
		// A limit of 0 means no limit; the tab comes out as a space, as the expected text shows.
		XEdit.JTextFieldLimit document = new XEdit.JTextFieldLimit(0);
		document.insertString(0, "a\tb c d e f g h i j k", null);
		assertEquals("a b c d e f g h i j k", text(document));
	}

	@Test
	public void theMouseOverALinkLeavesTheCaretWhereItWas() throws Exception
	{
		final int[] caret = new int[1];
		// The text pane is built and used on the event thread, and the caret position is passed
		// out through the array.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					JTextPane pane = new JTextPane();
					pane.setDocument(new LinkStyledDocument(null, pane));
					// The pane gets a size so that modelToView returns a rectangle to aim the
					// mouse at.
					pane.setSize(400, 40);
					pane.getDocument().insertString(0, "see www.beta.com now", null);
					// the caret in the link, after "www."; the mouse then moves onto the link
					pane.setCaretPosition(8);
					Rectangle r = pane.modelToView(10);
					((MouseMotionListener)pane.getCaret()).mouseMoved(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, 0, 0,
							r.x + 1, r.y + r.height / 2, 0, false));
					caret[0] = pane.getCaretPosition();
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		});
		// The caret must still be at 8, where it was set before the mouse move.
		assertEquals(8, caret[0]);
	}
}
