package com.calravio.webtop.client.widgets;

import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.utils.HyperlinkValidator;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * The model for the rich text field featuring the link recognition.
 */  
public class LinkStyledDocument  extends DefaultStyledDocument
{
	/**
	 * Text widget associated with this document.
	 */
	private JTextComponent m_textWidget;
	
	/**
	 * Collection of the rich links in the text.
	 */
	private Vector<Link> m_links;

	/**
	 * The link which is currently hovered over by the mouse cursor.
	 */
	private Link m_hoveredLink;
	
	/**
	 * Characters/strings recognized as the word separators.
	 */
	private Vector<String> WORD_SEPARATORS = new Vector<String>();
	
	/**
	 * Characters/strings recognized as the beginning of a link.
	 */
	private Vector<String> LINK_STARTERS = new Vector<String>();
	
	private Framework m_framework;
	
	/**
	 * Constructs the rich link text document.
	 */
	public LinkStyledDocument(Framework a_fw, JTextComponent a_textWidget)
	{
        m_framework = a_fw;
        m_textWidget = a_textWidget;
        // The caret is replaced before any text exists so that clicks and mouse moves over links
        // are routed to this document from the start.
        m_textWidget.setCaret(new LinkRecognizerCaret());
        m_links = new Vector<Link>();
        
        LINK_STARTERS.add("http://"); //$NON-NLS-1$ 
        LINK_STARTERS.add("https://"); //$NON-NLS-1$ 
        LINK_STARTERS.add("www."); //$NON-NLS-1$ 
        LINK_STARTERS.add("ftp://"); //$NON-NLS-1$ 
        LINK_STARTERS.add("ftps://"); //$NON-NLS-1$ 
        LINK_STARTERS.add("file://"); //$NON-NLS-1$ 
        LINK_STARTERS.add("mailto:"); //$NON-NLS-1$ 
        // This entry is two backslashes, so a UNC path such as \\server\share is recognized as a
        // link.
        LINK_STARTERS.add("\\\\");

        WORD_SEPARATORS.add(" "); //$NON-NLS-1$
        WORD_SEPARATORS.add("\n"); //$NON-NLS-1$
        WORD_SEPARATORS.add("\r"); //$NON-NLS-1$ 
        WORD_SEPARATORS.add(". "); //$NON-NLS-1$  
        
        Style plain = addStyle("plain", StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));  //$NON-NLS-1$
        Style link = addStyle("link", plain); //$NON-NLS-1$
        StyleConstants.setUnderline(link, true);
        if (UIManager.getLookAndFeel() instanceof Ux3LookAndFeel)
		{
			StyleConstants.setForeground(link, Ux3LookAndFeel.getColorProperty("azure")); //$NON-NLS-1$
		}
		else
		{
			StyleConstants.setForeground(link, Color.blue);
		}
        // The hover style inherits from the link style, so it stays underlined; outside the Ux3
        // look and feel hovered and normal links share the same blue.
        Style hover = addStyle("hover", link);  //$NON-NLS-1$
        StyleConstants.setUnderline(hover, true);
        if (UIManager.getLookAndFeel() instanceof Ux3LookAndFeel)
		{
			StyleConstants.setForeground(hover, Ux3LookAndFeel.getColorProperty("orange")); //$NON-NLS-1$
		}
		else
		{
			StyleConstants.setForeground(hover, Color.blue);
		}
	}
	
	/**
	 * Overridden insertString method searching for the hyperlinks.
	 */
	public void insertString ( int offset, 
	                           String text,
	                           AttributeSet a )
	throws BadLocationException
	{
		// The hover style is removed first, because hover and unhover rewrite the link text and
		// would otherwise act on offsets the edit is about to change.
		unhover();
		// if enter in the non-link text do the regular insertString
		if ( isAnalyzingNotNeeded(offset, text) )
		{
			// A lone newline outside any link cannot create or break a link, so only positions are
			// shifted and the text is inserted plainly without re-scanning.
			shiftLinks(offset, text.length());
			super.insertString(offset, text, getStyle("plain")); //$NON-NLS-1$ 
		}
		// else find the surround link text and perform the deletion/insertion.
		else
		{
			handleTextMutation(text, offset, 0);
			// The rebuild removes and reinserts the surrounding word, so the caret is set
			// explicitly past the inserted text.
			m_textWidget.setCaretPosition(offset+text.length());
		}
		
	}
	
    /**
     * Overridden remove method searching for the hyperlinks.
     */ 
	public void remove(int offset, int length)
	throws BadLocationException
	{
		unhover();
		handleTextMutation("", offset, length);
		// Setting the caret to the removal point keeps it from moving with the reinserted head of
		// the word.
		m_textWidget.setCaretPosition(offset);
	}
	
	/**
	 * Replaces the old text between offset and offset+length with the new text.
	 * Before the mutation the surrounding of the changed text is found with the {@link #getSurroundingText}
	 * method. After the mutation the links beginning after the mutated text are shifted.
	 * After that the new text pieces are inserted one by one: text - link - text - link - ......
	 * @param newInsertText
	 * @param offset
	 * @param length
	 * @throws BadLocationException
	 */
	private void handleTextMutation(String newInsertText, int offset, int length)
	throws BadLocationException
	{
		String [] parts = getSurroundingText(offset, length);
		
		offset = offset - parts[0].length();
		length = parts[0].length() + parts[1].length() + parts[2].length();
		
		// removes old text
		super.remove(offset, length);
		// Links are dropped before shifting so that links inside the removed range are not moved
		// as well.
		removeLinks(offset, length);
		
		// insert changed text
		String newText = parts[0] + newInsertText + parts[2];
		// The shift is the net size change; for example replacing 10 characters with 12 moves
		// later links right by 2.
		shiftLinks(offset+length, newText.length() - length);
		
		insertNewPart(newText, offset);
	}
	
	/**
	 * Indicates whether the analyzis is needed or not.
	 */
	private boolean isAnalyzingNotNeeded(int offset, String text)
	{
		// Only a single newline typed outside any link avoids the full rebuild; any other text, or
		// a newline inside or next to a link, goes through the analysis.
		if ("\n".equalsIgnoreCase(text) && getLinkForPosition(offset) == null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the head, the matter and the tail of the changed text.
	 */
	private String [] getSurroundingText (int offset, int length) throws BadLocationException
	{
		String [] parts = new String[3];
		parts[0] = getWordStart(getText(0, offset));
		parts[1] = getText(offset, length);
		// The tail runs from the end of the changed range up to the next separator, or to the
		// document end if none follows.
		parts[2] = getWordEnd(getText(offset+length, getLength()-(offset+length)));
		return parts;
	}
	
	/**
	 * Adds new link to the url list.
	 */
	private void addLink(Link link)
	{
		m_links.add(link);
	}
	
	/**
	 * Hovers the link specified.
	 * @param link
	 */
	private void hover(Link link)
	{
		// Switching straight from one link to another restores the old link's style first.
		if (m_hoveredLink != link)
		{
			unhover();
		}
		
		// If the same link is already hovered, nothing is rewritten, which avoids redoing the
		// restyle on every mouse move.
		if (m_hoveredLink == null)
		{
			m_hoveredLink = link;
			try
			{
				Point savedPosition = getCurrentViewPosition();
				int caretDot = m_textWidget.getCaret().getDot();
				int caretMark = m_textWidget.getCaret().getMark();
		        // Style is changed by removing and reinserting the URL, using the superclass
		        // methods so that link scanning and the link list are not touched.
		        super.remove(link.getStartPos(), link.getLength());
                super.insertString(link.getStartPos(), link.m_url, getStyle("hover")); //$NON-NLS-1$ 
                m_textWidget.getCaret().setDot(caretMark);
                m_textWidget.getCaret().moveDot(caretDot);
                // Removing and reinserting text can scroll the viewport, so the saved position is
                // restored afterwards.
                setViewPosition(savedPosition);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Removes the link "hovering" effect.
	 */
	private void unhover() 
	{
		if (m_hoveredLink != null)
		{
			try
			{
				Point savedPosition = getCurrentViewPosition();
				int caretDot = m_textWidget.getCaret().getDot();
				int caretMark = m_textWidget.getCaret().getMark();
				super.remove(m_hoveredLink.getStartPos(), m_hoveredLink.getLength());
				super.insertString(m_hoveredLink.getStartPos(), m_hoveredLink.m_url, getStyle("link")); //$NON-NLS-1$
				m_textWidget.getCaret().setDot(caretMark);
				m_textWidget.getCaret().moveDot(caretDot);
                setViewPosition(savedPosition);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			// Cleared even if restyling failed, so a broken link cannot stay hovered forever.
			m_hoveredLink = null;
		}
	}
	
	/**
	 * Returns the current view position of the scrollpane.
	 */
	private Point getCurrentViewPosition()
	{
		Container parent = m_textWidget.getParent();
		if (parent instanceof JViewport)
		{
			JViewport viewport = (JViewport)parent;
			return viewport.getViewPosition();
		}
		// Null means the widget is not in a viewport; setViewPosition then does nothing.
		return null;
	}
	
	/**
	 * Sets the current view position of the scrollpane.
	 * @param a_position
	 */
	private void setViewPosition(final Point a_position)
	{
		if (a_position != null)
		{
			final Container parent = m_textWidget.getParent();
			if (parent instanceof JViewport)
			{
				final JViewport viewport = (JViewport)parent;
				Runnable runnable = new Runnable()
				{
					public void run()
					{
		                viewport.setViewPosition(a_position);
					}
				};
				// Deferred so that it runs after the text change has scrolled the view, otherwise
				// the restored position would be overwritten.
				SwingUtilities.invokeLater(runnable);
			}
		}
	}
	
	/**
	 * Performs the insertion of the text matter (i.e. the part of the text which is between the links).
	 * If there are no links the matter is inserted as is. Otherwise new links (if any) are created.
	 */
	private void insertNewPart (String text, int offset) throws BadLocationException 
	{
		Vector<String> recStrs = LINK_STARTERS;
		int textOffset = offset;
		String remainingText = text;
		String word = remainingText;
		
		// Each pass inserts the plain text before the first link starter, then the link up to the
		// next separator, and continues with the rest; an empty rest ends the loop.
		for ( int subPointer = indexOf(remainingText, recStrs); 
		      subPointer >= 0; 
		      subPointer = indexOf(remainingText, recStrs) )
		{
			super.insertString(textOffset, remainingText.substring(0, subPointer), getStyle("plain")); //$NON-NLS-1$
			textOffset += subPointer;
			
			word = getWordEnd(remainingText.substring(subPointer));
			
			// The Link is recorded at its final document offset, so no extra shift is needed for
			// it.
			addLink(new Link(word, textOffset));
			super.insertString(textOffset, word, getStyle("link")); //$NON-NLS-1$
			subPointer += word.length();
			textOffset += word.length();
			remainingText = remainingText.substring(subPointer);
		}
		super.insertString(textOffset, remainingText, getStyle("plain")); //$NON-NLS-1$
	}
	
	/**
	 * Extracts the URL from the found link start. If finds separator after the link start then taking the part before the separator,
	 * otherwise entire remaining string is taken as a link.
	 * @param text string with a link
	 * @return link url
	 */
	private String getWordEnd(String text) 
	{
		int endPos = -1;
		String word = text;
		
		Vector<String> endStrings = WORD_SEPARATORS;
		endPos = indexOf(text, endStrings);
	
		if (endPos >= 0) 
		{
			word = text.substring(0, endPos);
		}
		return word;
	}
	
	/**
	 * Checks for the separators and spaces at the beginning of the modified text string.
	 */
	private String getWordStart( String text) 
	{
		// Scanning backwards finds the last separator; the text after it is the partial word
		// before the edit, or the whole text if no separator exists.
		for (int i = text.length(); i >= 1; i--)
		{
			Enumeration<String> enumFinds = WORD_SEPARATORS.elements();
			while (enumFinds.hasMoreElements())
			{
				String findStr = enumFinds.nextElement();
				if ((i - findStr.length()) >= 0 && 
					findStr.equalsIgnoreCase(text.substring(i - findStr.length(),i)))
				{
					return text.substring(i);
				}
			}
		}
		return text;
	}

	/**
	 * Returns index of the first found substring from the substring collection.
	 * @param text string to search substrings at
	 * @param findStrs collection of the substrings
	 * @return index of the first found substring
	 */
	private int indexOf(String text, Vector<String> findStrs) 
	{
		int pointer = -1;
		Enumeration<String> enumFinds = findStrs.elements();
		while (enumFinds.hasMoreElements()) 
		{
			String findStr = enumFinds.nextElement();
			int foundPointer = text.indexOf(findStr);
			
			// Keeps the smallest match index; the pointer == -1 branch also takes -1 results, so
			// the result is -1 only when no string matches.
			if ((foundPointer < pointer && foundPointer != -1) || pointer == -1) 
			{
				pointer = foundPointer;
            }
        }
        return pointer;
    }

	/**
	 * This class defines the rich link: its url and its start position in the document.
	 */
	public class Link
	{
		private String m_url;
		private int m_start;
		
		public Link(String url, int startPos)
		{
			m_url = url;
			m_start = startPos;
		}
		/**
		 * @return Returns the startPos.
		 */
		public int getStartPos ()
		{
			return m_start;
		}
		/**
		 * @param newStartPos The startPos to set.
		 */
		public void setStartPos(int newStartPos)
		{
			m_start = newStartPos;
		}
		/**
		 * @return Returns the endPos.
		 */
		public int getEndPos() 
		{
			return m_start + getLength();
		}
		/**
		 * @return Returns the length.
		 */
		public int getLength()
		{
			return m_url.length();
		}
		/**
		 * @return Returns the url.
		 */
		public String getUrl()
		{
			return m_url;
		}
	}	
	
	/**
	 * Retrieves the Link object for the specified caret position.
	 * @param position
	 * @return the Link object.
	 */
	public Link getLinkForPosition(int position)
	{
		Enumeration<Link> linksEnum = m_links.elements();
		while (linksEnum.hasMoreElements())
		{
			Link link = linksEnum.nextElement();
			// The end is inclusive, so a position just after the last character still counts as
			// inside the link; this lets typing at a link's end extend it.
			if (position >= link.m_start && position <= link.m_start + link.getLength())
			{
				return link;
			}
		}
		return null;
	}
	
	/**
	 * Shifts all links ending at or after the managed offset by changedPos.
	 * @param offset
	 * @param changedPos
	 */
	private void shiftLinks(int offset, int changedPos)
	{
		Enumeration<Link> linksEnum = m_links.elements();
		while (linksEnum.hasMoreElements())
		{
			Link link = linksEnum.nextElement();
			// Uses the link end, so a link containing the offset is shifted too, not only links
			// after it.
			if (link.getEndPos() >= offset)
			{
				link.setStartPos(link.getStartPos() + changedPos);
			}
		}
	}
	
	/**
	 * Removes all links touching the managed text area.
	 * @param offset
	 * @param length
	 */
	private void removeLinks(int offset, int length)
	{
		Iterator<Link> linksIter = m_links.iterator();
		while (linksIter.hasNext())
		{
			Link link = linksIter.next();
			// Inclusive bounds also remove links that only touch the range at either end.
			if (link.getEndPos() >= offset && link.getStartPos() <= offset+length)
			{
				linksIter.remove();
			}
		}
	}
	
	/**
	 * Link Recognizer Caret - responsible for the
	 * handling the mouse even upon the links.
	 */
	public class LinkRecognizerCaret extends DefaultCaret
	{
		private static final long serialVersionUID = 1L;

		public void mouseClicked( MouseEvent e )
		{
			// The caret has already moved to the clicked spot, so getDot gives the clicked model
			// position.
			Link curLink = getLinkForPosition(getDot());
			if (curLink != null && (getDot() < curLink.getEndPos() || getDotBias() == Position.Bias.Backward))
			{
				// Only a left click opens the URL; other buttons on a link are ignored, and the
				// default caret handling is skipped.
				if (e.getButton() == MouseEvent.BUTTON1)
				{
					String url = curLink.getUrl();
					HyperlinkValidator.launchUrl(m_framework, url);
				}
			}
			else
			{
				super.mouseClicked(e);
			}
		}
			
		public void mouseMoved(MouseEvent e)
		{			
			Point pt = new Point(e.getX(), e.getY());
			Position.Bias [] biasRet = new Position.Bias[1];
			// The mouse point is mapped to a model offset so the hovered link can be found without
			// moving the caret.
			int pos = getComponent().getUI().viewToModel(getComponent(), pt, biasRet);
			
			Link link = getLinkForPosition(pos);
			
			if (link != null && (pos < link.getEndPos() || biasRet[0] == Position.Bias.Backward))
			{
				getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		        hover(link);
			}
			else
			{
				getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
				unhover();
			}
			super.mouseMoved(e);
		}
	}
}
