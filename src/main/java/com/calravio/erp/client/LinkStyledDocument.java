package com.calravio.erp.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.utils.HyperlinkValidator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Position;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/** a styled document that recognizes links in its text */
  public class LinkStyledDocument extends DefaultStyledDocument 
  {  
  	  /**
  	   * Styled document that finds link-like words in its text, shows them with the "link" style
  	   * and keeps their offsets in m_links.
  	   */
  	  private JTextPane m_textWidget;
  	  private Vector m_links;
  	  private Vector WORD_SEPARATORS = new Vector();
	   private Vector LINK_STARTERS = new Vector();
	   private Framework m_framework;

	  /** standard constructor 
	   * 
	   * @param inFramework - the framework used to launch links 
	   * @param inTextWidget - the text pane to which this document 
	   *        is connected 
	   */
	  public LinkStyledDocument( Framework inFramework, JTextPane inTextWidget )
	  {
		  // The framework is passed to HyperlinkValidator when a link is clicked.
		  m_framework = inFramework;
		  // set the component 
		  m_textWidget = inTextWidget;
		  
		  // set custom caret 
		  m_textWidget.setCaret( new LinkRecognizerCaret() );
		  
		  // create the vector needed for links 
		  m_links = new Vector();
			
		  LINK_STARTERS.add( "http://" );
		  LINK_STARTERS.add( "https://" );
		  LINK_STARTERS.add( "www." );
		  LINK_STARTERS.add( "ftp://" );
		  LINK_STARTERS.add( "ftps://" );
		  LINK_STARTERS.add( "file://" );
		  LINK_STARTERS.add( "mailto:" );
		  LINK_STARTERS.add( "\\\\" );
		  
		  WORD_SEPARATORS.add( " " );
		  WORD_SEPARATORS.add( "\n" );
		  WORD_SEPARATORS.add( "\r" );
		  WORD_SEPARATORS.add( ". " );
			
		  // add the "plain" style 
		  Style plainStyle =   
		  addStyle( "plain", StyleContext.getDefaultStyleContext().
		  getStyle( StyleContext.DEFAULT_STYLE ) );
		  // add the "link" style 
		  Style linkStyle =   
		  addStyle( "link",  plainStyle );  
		  // "link" inherits from "plain", so it differs from plain text only in underline and blue
		  // color.
		  StyleConstants.setUnderline( linkStyle, true );
		  StyleConstants.setForeground( linkStyle, Color.blue );
	  }
	      

	  /** insert the string into the document at a specified position 
	   * 
	   * @param offset - from where should the text be inserted 
	   * @param text - the text that will be inserted 
	   * @param attributes - ignored, the document chooses its own styles 
	   * @exception BadLocationException - if an invalid location is specified 
	   */
	  public void insertString( int offset, String text, 
	  						    AttributeSet attributes ) 
	  throws BadLocationException 
	  { 
		  // a lone newline outside a link is inserted plainly, 
		  // without re-analyzing the surrounding word 
		  if ( isAnalyzingNotNeeded( offset, text ) ) 
		  {
			  // A plain newline still moves the links that come after it, so their offsets stay
			  // correct.
			  shiftLinks( offset , text.length() );
			  super.insertString( offset, text, // text 
 			  getStyle("plain") ); 
		  }
		  else 
		  {
		    // The whole word around the edit is taken out and inserted again, so links are found
		    // again after every keystroke.
		    handleTextMutation( text, offset, 0 ); 
		    // set the caret position at the end of imported text 
		    m_textWidget.setCaretPosition( offset + text.length() ); 
		  }
	  }
	      

	  /** remove the text from the document from a specified position 
	   * 
	   * @param offset - from what position 
	   * @param length - the length of the text that will be removed 
	   * @exception BadLocationException - if an invalid location is specified 
	   */
	  public void remove( int offset, int length ) 
	  throws BadLocationException 
	  { 
		  // A removal goes through the same word re-analysis as an insert, with empty inserted
		  // text.
		  handleTextMutation( "", offset, length );
		  // set the caret position at the place of the removed text 
		  m_textWidget.setCaretPosition( offset ); 
	  }
	      

	  /** handle text changes (add or remove). Updates the document and  
	   * handles changes in the links 
		* 
		* @param inText - text to be inserted 
	   * @param inOffset - the offset 
	   * @param length length of your change, if 0 then its insert 
		*/
	  private void handleTextMutation( String inText, int inOffset, int length ) 
	  	throws BadLocationException 
	  { 
	    // expand changes from word-start till word-end 
	    String[] parts = getSurroundingText( inOffset, length ); 
	    int start = inOffset - parts[0].length(); 
	    int paragraphLength = 
	    	parts[0].length() + parts[1].length() + parts[2].length(); 
	    
	    // remove the text in the paragraph 
	    super.remove( start, paragraphLength );
	    
	    //	  remove points that are no more valid 
		 removeLinks( start, paragraphLength ); 
	      
	    // concatenate the text: 
	    //        prefix   new middle  postfix 
	    String newText = parts[0] + inText + parts[2];
	    
		 // move the links that should be moved 
		 shiftLinks( start + paragraphLength, 
						 newText.length() - paragraphLength );
	      
	    // analyze the paragraph for new links 
	    insertNewPart( newText, start );  
	  } 
	      

	  /** determine if text analyzing is not needed.
	   * This is the case when a single newline is inserted
	   * at a position that is not part of a link.
	   * @param offset - the insert position
	   * @param text - the inserted text
	   * @return true if the text can be inserted without analyzing
	   */
	  private boolean isAnalyzingNotNeeded( int offset, String text )
	  {
	    // if we are inserting a newline and the position is not a link
	    // then we can prevent a bug where the new line characters do
	    // not take the styles.
	    if ( "\n".equalsIgnoreCase( text )
	      && getLinkForPosition( offset ) == null )
	    {
	      // "\n" has no case, so equalsIgnoreCase acts as a plain equality test here.
	      return true;
	    }
	    
	    return false;
	  }
	      

	  /** fetch the surrounding text 
	   * 
	   * @param offset - the offset 
	   * @param length - the length of the text to be removed 
	   *                 0 - for insert 
	   * @return the part of text before the caret, where the change occurs
  	 *         (till existing word start). then the changed text.
	   *         then the text right after the changed text,
	   *         till the word end 
	   * @exception javax.swing.text.BadLocationException - if invalid    
    	 *            location is specified 
	   */
	  private String[] getSurroundingText(int offset, int length)
	  	throws BadLocationException { 
	    // parts[0] is the word text before offset, parts[1] is the text being replaced (empty on
	    // insert) and parts[2] is the rest of the word after it.
	    String parts[] = new String[3]; 
	    // get the part of the text before the caret, where the change occurs
	    // (till existing word start)
	    parts[0] = getWordStart(getText(0, offset)); 
	    // get the changed text
	    parts[1] = getText(offset, length); 
	    // get the text right after the changed text, till the word end
	    parts[2] = getWordEnd(getText(offset + length, getLength() - (offset + length))); 
	    
	    return parts; 
	  } 
	      

	  /** add a new link 
	   * 
	   * @param link - the new link to be added 
	   */
	  private void addLink( Link link ) 
	  { 
	  	  // add the link to the links vector 
	  	  m_links.add( link ); 
	  } 

	      

	  /** insert the new part. Algorithm:
	   * 1. check for links, of they exist insert the link with the link style.
	   *        if not then insert with the plain style.
	   * 2. goto 1 until the part is empty.  
	   * 
	   * @param part - the part that is to be inserted and checked for links. 
	   * @param position -  the position from where it should be inserted. 
	   * @exception javax.swing.text.BadLocationException - if invalid 
	   *            location is specified.
	   */
	  private void insertNewPart(String part, int position) 
	    throws BadLocationException 
	  { 
	    // pos follows the insert position of the part that's left 
	    Vector starters = LINK_STARTERS; 
	    int pos = position;
	    String helpPart = part;

		 // while there are any links starters, find the first 
		 // and the others that are coming right after it
	    int linkPos = indexOf( part, starters );
	    // Each pass inserts the plain text before the link, then the link, then moves on; part
	    // gets shorter every time, so the loop ends.
	    while ( linkPos >= 0 )	{
	      // no link, just normal insert 
	      super.insertString( pos, part.substring( 0, linkPos ),  
								  getStyle( "plain" ) ); 
	          
	      String link = part.substring( linkPos ); 
	      // The link runs to the next separator or to the end of part; it never crosses a space or
	      // newline.
	      link = getWordEnd( link ); 
	          
	      // create a new link object and add in the links vector 
	      addLink( new Link( link, pos + linkPos ) );
	          
	      // The link is stored before its text is inserted; super.insertString does not call
	      // shiftLinks, so the new entry is not moved.
	      super.insertString( pos + linkPos, link, getStyle("link") ); 
	      
			// continue with the rest of the text,  
			// that is positioned after the link text 
			part = part.substring( linkPos + link.length() ); 
	      pos += linkPos + link.length();

			// search again for link 	      
			linkPos = indexOf( part, starters ); 
	    } 
	    // Whatever is left, possibly an empty string, is inserted in plain style.
	    super.insertString( pos, part, getStyle( "plain" ) ); 
	  } 
	      

	  /** find the end of the string that makes the link **/
	  private String getWordEnd( String inText )
	  { 
	    String result = inText; 
	    int nextValidTokenPosition = 
	    	indexOf( inText, WORD_SEPARATORS );
	   
	    // With no separator the whole text counts as one word.
	    if ( nextValidTokenPosition >= 0 ) {
		   result = inText.substring( 0, nextValidTokenPosition ); 
		 }
	    
	    return result; 
	  } 

	      

	  /** find the begging of the string that makes the link **/
	  private String getWordStart( String inText )
	  { 
		  int size = inText.length();
		  // Scans backwards to find the last separator that ends at position i and returns the
		  // text after it. For "a b. cd" it returns "cd", since ". " ends at index 5.
		  for ( int i = size; i >= 1; --i ) {
			  Enumeration iter = WORD_SEPARATORS.elements();
			  while (  iter.hasMoreElements() ) {

			  	  String word = (String)iter.nextElement();

			  	  // only test the last bit, if the buffer big enough
			  	  int beginIndex = i - word.length();
			  	  if ( beginIndex >= 0 
			  	    && word.equalsIgnoreCase( inText.substring( beginIndex, i ) ) ) {
			  	  	  
			  	  	  return inText.substring(i);
			  	  }
			  }
		  }

		  // With no separator the whole prefix counts as the word.
		  return inText;
	  } 

	      

	  /** 
	   * find the index of the first string in the 
	   * passed Vector in the string 
	   * 
	   * @param inTextToCheck - the string into which the searching will be done 
	   * @param inTokens - the strings that will be searched 
	   * @return the index of the first string, -1 if not found 
	   */
	  private int indexOf( String inTextToCheck, Vector inTokens )	
	  { 
	    int firstPos = -1; 
	    
	    Enumeration iter = inTokens.elements();
	    while ( iter.hasMoreElements() ) {
	      String token = (String)iter.nextElement();
	      int tempPos = inTextToCheck.indexOf( token ); 
	      
	      // take the mininmum index 
		 if ( ( tempPos < firstPos && tempPos != -1) || firstPos == -1 ) {
		   firstPos = tempPos; 
		 }
	    } 
	    
	    return firstPos; 
	  } 
	    
	      
	   /** find the link covering the passed position
	    * 
	    * @param inPos -  the position in the text pane 
	    * @return the Link class or null if not found
	    */
	  public Link getLinkForPosition( int inPos ) 
	  {
		  Enumeration iter = m_links.elements();
		  while ( iter.hasMoreElements() ) 	{
 		      Link checkedLink = (Link)iter.nextElement();
		      // The end is inclusive, so the position just after a link's last character also
		      // counts as on the link, for the newline check (a click or hover there only with
		      // backward bias).
		      if ( inPos >= checkedLink.m_start
		        && inPos <= ( checkedLink.m_start + checkedLink.getLength() ) ) 
		      {
		        return checkedLink;
		      }
		  }
		  return null; 
	  } 
	      
	  /** shift the links after the starting position the specified length 
	   * 
	   * @param inStartPos the start position to link shift 
	   * @param inDiff the difference in the place of the link 
	   *        and its old place 
	   */
	  private void shiftLinks( int inStartPos, int inDiff ) 
	  { 
	    Enumeration iter = m_links.elements();
    	while ( iter.hasMoreElements() ) {
		    Link checkedLink = (Link)iter.nextElement();
		    // Uses the link end, so a link that ends exactly at the start position is also moved.
		    if ( checkedLink.getEndPos() >= inStartPos ) {
				checkedLink.setStartPos( checkedLink.getStartPos() + inDiff );
			}
      }
	  } 
	      

 	  /** This function remove all links from the links vector that
 	   * coincide with the passed range <b>inStart </b> inLength
 	   */
	  private void removeLinks( int inStart, int inLength )
	  {
		  Iterator iter = m_links.iterator();
		  while ( iter.hasNext() ) {
			   Link checkedLink = (Link)iter.next();
			   // Any link touching the range, ends included, is dropped; insertNewPart adds back
			   // the ones still in the text.
			   if ( checkedLink.getEndPos() < inStart ) continue;
			   if ( checkedLink.getStartPos() > ( inStart + inLength ) ) continue;	    
		      iter.remove();
		  }
	  }
	      

	  /** the link recognizer caret  */
	  public class LinkRecognizerCaret extends DefaultCaret 
	  {  
	  	  /**
	  	   * Only the left button opens a link. Other clicks on a link are consumed and never reach
	  	   * DefaultCaret.
	  	   */
	  	  public void mouseClicked( MouseEvent e ) 
	  	  { 
	  	  	  // if we clicked on a link - go to it 
	  	  	  Link tempLink =   
	  	  	  getLinkForPosition( getDot() );
	  	  	  if ( tempLink != null && ( getDot() < tempLink.getEndPos() || getDotBias() == Position.Bias.Backward ) ) 
	  	  	  {
	  	  	  	  // getDot is the caret position when the click arrives, which assumes the press
	  	  	  	  // has already moved the caret there.
	  	  	  	  if ( e.getButton() == MouseEvent.BUTTON1 ) 
	  	  	  	  { 
	  	  	  	  	  String url = tempLink.getUrl();
		  	  	  	   
 					     HyperlinkValidator.launchUrl( m_framework, url );
	  	  	  	  } 
	  	  	  } 
	  	  	  else {
	  	  	  // else process the event as usual 
	  	    	  super.mouseClicked( e ); 
	  	  	  }
	  	  }

	  	  public void mouseMoved( MouseEvent inEvent )
	  	  {
     	    Point point = new Point( inEvent.getX(), inEvent.getY() );
      	  Position.Bias[] tempBiasArray = new Position.Bias[ 1 ];
		     // Maps the mouse point to a model offset so the cursor can change while hovering over
		     // a link.
		     int pos = getComponent().getUI().
		     	viewToModel( getComponent(), point, tempBiasArray );
		     Link tempLink = getLinkForPosition( pos );
		     if ( tempLink != null && ( pos < tempLink.getEndPos() || tempBiasArray[ 0 ] == Position.Bias.Backward ) ) {
		         getComponent().setCursor( Cursor.getPredefinedCursor( 
												Cursor.HAND_CURSOR ) );
		     } else {
		         getComponent().setCursor( Cursor.getPredefinedCursor( 
												Cursor.TEXT_CURSOR ) );
		     } 
			  super.mouseMoved(inEvent);
	  	  }
	  }

	  /**The Link class */
	  public class Link  
	  { 
	  	  /**
	  	   * m_url is the link text as it appears in the document, so its length is also the link's
	  	   * length in the text.
	  	   */
	  	  private String m_url; 
	  	  private int m_start; 
	      
	  	  /** standard constructor */
	  	  public Link( String inUrl, int start ) 
	  	  { 
	  	  	  m_url   = inUrl; 
	  	  	  m_start = start;
	  	  } 
		  
		  /**
	  	   * @return the start position of the link  
	  	   */
	  	  public int getStartPos() { 
	  	  	  return m_start; 
	  	  } 
		  
		  /**
		   * @param inStartPos the new start position of the link
		   */
		  public void setStartPos( int inStartPos ) 
		  {
		  	  m_start = inStartPos; 
		  } 
		  
		  /**
		   * @return end position of the link, the place right after
		   * the last symbol of the link
		   */
		  public int getEndPos()
		  {
		  	  return m_start + getLength();	  	  
		  }
		  
		  /**
		   * @return the length of the link 
		   */
		  public int getLength()
		  {
		  	  return m_url.length();
		  }
	  	      	      
 		 /**
		  * @return the Url of the link, not the absolute position in the page 
		  */
		 public String getUrl() 
		 {
		 	  return m_url;
		 }
	  } 
  }
