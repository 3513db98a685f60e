package com.calravio.internet.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.widgets.JTextComponentCreator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;

/**
 * This class is used to provide search functionality for HTML Document.
 *
 */
public class SearchProvider
{

	private Document  		m_doc;
	private Highlighter 	m_hilighter;
	private Vector<SearchResult> 		m_results;
	private String 			m_searchStr;
	private SearchResult 	m_curResult;
	private IOffsetScrollPane m_scrollPane;
	private SearchDialog 	m_dialog;
	private Framework m_framework;

	private class SearchResult
    {
		private int offset;
		private String word;
		private int index;
		private Object highlight;
		
		/**
		 * Constructor.  
		 * @param offset
		 * @param word
		 * @param vectorIndex
		 */
		public SearchResult(int offset, String word, int vectorIndex)
		{
			this.offset = offset;
			this.word = word;
			this.index = vectorIndex;
		}
		
		/**
		 * @return Returns the offset.
		 */
		public int getOffset()
		{
			return offset;
		}
		/**
		 * @param offset The offset to set.
		 */
		public void setOffset(int offset)
		{
			this.offset = offset;
		}
		/**
		 * @return Returns the word.
		 */
		public String getWord()
		{
			return word;
		}
		/**
		 * @param word The word to set.
		 */
		public void setWord(String word)
		{
			this.word = word;
		}
		
		/**
		 * @return Returns the index into the vector it belongs to.
		 */
		public int getIndex()
		{
			return index;
		}
		
		/**
		 * @param index The index to set, this index refers to its position in the vector of SearchResults.
		 */
		public void setIndex(int index)
		{
			this.index = index;
		}
		
		public int getLength()
		{
			return word.length();
		}
		
		/**
		 * Helper that calculates end pos of the found word string.
		 * @return int
		 */
		public int getEndPos()
		{
			return getOffset() + getLength();
		}
		
		public Object getHighlight()
		{
			return highlight;
		}
		
		public void setHighlight(Object highlight)
		{
			this.highlight = highlight;
		}
    }
	
	// Implemented by the view that scrolls to the offset of a search result.
	public static interface IOffsetScrollPane
	{
		void scrollToOffset(int offset);
	} 
	
	
	private class SearchDialog extends JDialog
	{
		private JTextField searchText;

		private JButton searchBtn;
		
		JButton nextBtn;
		
		JButton prevBtn;
		
		JLabel searchResultLbl;
		
		private Framework m_framework;
		
		public SearchDialog(Framework a_fw, Frame parent)
		{
			super(parent);
			m_framework = a_fw;
			searchText = JTextComponentCreator.createTextField();
			searchBtn = new JButton(m_framework.getResource("SEARCH_DLG.btnSearch"));
			
			nextBtn = new JButton(m_framework.getResource("SEARCH_DLG.btnNext"));
			
			prevBtn = new JButton(m_framework.getResource("SEARCH_DLG.btnPrevious"));
			
			searchResultLbl = new JLabel();
			
			setTitle(m_framework.getResource("SEARCH_DLG.title"));
			setResizable(false);
			setModal(false);
			
			JPanel mainPanel = new JPanel(new BorderLayout());
			JPanel centrePanel = new JPanel(new BorderLayout());
			JPanel inputPanel = new JPanel(new FlowLayout());
			JPanel resultPanel = new JPanel();
			JPanel btnPanel = new JPanel(new FlowLayout());
			
			JLabel searchLabel = new JLabel(m_framework.getResource("SEARCH_DLG.lblFind")+":");
			
			
			searchText.setColumns(15);
			
			searchBtn.addActionListener(new ActionListener (){
				
				public void actionPerformed(ActionEvent e)
				{
					search(searchText.getText());
				}
			});
			
			inputPanel.add(searchLabel);
			inputPanel.add(searchText);
			inputPanel.add(searchBtn);
			
			resultPanel.add(searchResultLbl);
			
			// Add action listener to go to the next search result.
			nextBtn.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e)
				{
					next();
				}
			});
			
			// Add action listener to go to the previous search result.
			prevBtn.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e)
				{
					previous();
				}
			});
			
			// Disable the next and previous buttons until we are ready to process them
			nextBtn.setEnabled(false);
			prevBtn.setEnabled(false);
			
			btnPanel.add(prevBtn);
			btnPanel.add(nextBtn);
			
			centrePanel.add(inputPanel, BorderLayout.CENTER);
			centrePanel.add(resultPanel, BorderLayout.SOUTH);
			
			mainPanel.add(centrePanel, BorderLayout.CENTER);
			mainPanel.add(btnPanel, BorderLayout.SOUTH);
			
			
			setSize(new Dimension(400,200));
			
			// Position the search dialog based on its own bounds and size
			Rectangle rect = getBounds();
			Dimension size = getSize();
			int x = (rect.width/2) - (size.width/2);
			setLocation(x , 50);
			
			getContentPane().add(mainPanel);
			
			getRootPane().setDefaultButton(searchBtn);

			this.addWindowListener(new WindowAdapter(){
				@Override
				public void windowClosing(WindowEvent e)
				{
					// Clear all highlights from the document
					clearResults();
					m_searchStr = null;
					
					super.windowClosing(e);
				}
			});			
		}
		
		public void updateSearchCount() {
			
			// If search count is greater than 0 enable Next and Previous buttons
			if (m_results.size() > 0)
			{
				nextBtn.setEnabled(true);
				prevBtn.setEnabled(true);
			} 
			else
			{
				// disable Next and Previous buttons
				nextBtn.setEnabled(false);
				prevBtn.setEnabled(false);
			}
			
			// Set text on the label to match the number of results
			searchResultLbl.setText(m_framework.getResource("SEARCH_DLG.lblResults",
																				new String[]{String.valueOf(m_results.size())}));
		}
	}
	
	/**
	 * Constructor.
	 * 
	 */
	public SearchProvider(Framework a_fw,Document document, Highlighter hilighter, IOffsetScrollPane iOffsetScrollPane)
	{
		m_framework = a_fw;
		m_doc = document;
		m_hilighter = hilighter;
		m_scrollPane = iOffsetScrollPane;
		m_results = new Vector<SearchResult>();
	}

    /**
     * Execute the search for the string passed in.
     * 
     * @param searchStr
     * 
     */
	private void search(String searchStr)
    {
        // If this request involved a new search string, 
        // then clear all of the old results
        if ((m_searchStr == null) || !m_searchStr.equals(searchStr))
        {
            m_searchStr =  searchStr;
            // Clear all the old hilight info 
            clearResults();
    
            if (m_searchStr != null && !"".equals(m_searchStr))
            {
                try
                {
                    String text = m_doc.getText(m_doc.getStartPosition().getOffset(), m_doc.getLength());
                    retrieveFindResults(text, searchStr);
                } 
                catch (BadLocationException ble)
                {
                    ble.printStackTrace();
                }
                m_dialog.updateSearchCount();
            }
        }

        if (!m_results.isEmpty())
        {
            // Do a Next to hilight the first one in the list
            next();
        }
    }
	
	/**
	 * Helper method to return first entry in vector containing the search
	 * string results
	 * 
	 * @return SearchResult
	 */
	private SearchResult getFirstResult() 
	{
		return m_results.get(0);
	}
	
	/**
	 * Helper method to return the last entry in vector containing the search
	 * string results
	 * 
	 * @return SearchResult
	 */
	private SearchResult getLastResult()
	{
		return m_results.get(m_results.size()-1);		
	}
	
	
	/**
	 * Method to handle the resulting to the next result.  If the
	 * current result is at the end, the new result will by the first
	 * result.
	 *
	 */
	private void next()
	{
	    // Check to ensure valid state
	    if (!m_results.isEmpty())
	    {

            // The new result to set as current
            SearchResult result;

            // Get the current search result and use its index + 1 to
            // determine the next search result.
            SearchResult current = getCurrentSearchResult();
            
            // First time seek ever we must start at the beggining.
            if(current == null)
            {
                result = getFirstResult();
            }
            else if (current.equals(getLastResult()))
            {
                //If at the end goto first
                result = getFirstResult();
            }
            else
            {
                //Else goto next
                int index = current.getIndex();
                result = m_results.get(index+1);
            }

            // Assign current member variable with the next available result
            setCurrentSearchResult(result);

        }

        return;
    }
	
	/**
	 * Method to handle the resulting to the previous result.  If the
	 * current result is at the start, the new result will by the last 
	 * result.
	 *
	 */
	private void previous()
	{
		// Check to ensure valid state
		if (! m_results.isEmpty())
		{	
			SearchResult result;
			
			// Get the current search result and use its index - 1 to 
			//  determine the previous search result.
			SearchResult current = getCurrentSearchResult();

            // First time seek ever we must start at the end.
            if(current == null)
            {
                result = getLastResult();
            }
			else if (current.equals(getFirstResult()))
			{
				//If at the beginning then goto last
				result = getLastResult();
			}
			else
			{
				//Else goto previous/left
				int index = current.getIndex();
				result = m_results.get(index-1);	
			}
		
			// Assign current member variable with the previous available result
			setCurrentSearchResult(result);
			
		}
		
		return;
	}
	
	// ======================== Helpers methods =========================
	
	/**
	 * Helper method to retrieve all of the possible results containing the search string.
	 * 
	 * @param text
	 * @param searchStr
	 */
	private void retrieveFindResults(String text, String searchStr)
	{
		int index = 0;
		// Get all of the values from the document, and store in the result vector
		while (index >= 0)
		{
			index = text.toUpperCase().indexOf(searchStr.toUpperCase(), index);
			if(index != -1)
			{
				SearchResult result = new SearchResult(index,searchStr,m_results.size());
				m_results.add(result);
				// Start from the end of previous to get the next
				index = result.getEndPos();
			}
		}
	}
	
	/**
	 * Helper method to scroll the text to the specified search result passed in.
	 * 
	 * @param result
	 */
	private void scrollToResult(SearchResult result)
	{
		m_scrollPane.scrollToOffset(result.getOffset());
	}
	
	/**
	 * Helper method to retrieve the current search resutlt.
	 * @return
	 */
	private SearchResult getCurrentSearchResult()
	{
		return m_curResult;
	}

	
	/**
	 * Helper method that will actually make the result the current displayed.
	 * 
	 * @param result new result
	 */
	private void setCurrentSearchResult(SearchResult result)
	{
	    SearchResult oldCurrent = m_curResult;
	    
	    // Store the new result
		m_curResult = result;
		
		// Scroll to the new result, so that its visible.
		scrollToResult(m_curResult);
		
		switchCurrentResult(oldCurrent,m_curResult);
	}
	
	/**
	 * Helper method to display new current search result (hilight the result)
	 * 
	 * @param oldCurrent
	 * @param newCurrent
	 */
	private void switchCurrentResult(SearchResult oldCurrent, SearchResult newCurrent)
	{
	    if(oldCurrent != null)
	    {
	        // Remove the highlight for the old result
	        m_hilighter.removeHighlight(oldCurrent.getHighlight());
	             
	    }
	    
	    try
	    {
            // Create and store a highlight for the new current result
			newCurrent.setHighlight(m_hilighter.addHighlight(newCurrent.getOffset(),newCurrent.getEndPos(),DefaultHighlighter.DefaultPainter));
		}
        catch (BadLocationException ble)
        {
            ble.printStackTrace();
        }
	}
	
	/**
	 * Helper method to clear the previous search result againts the search string 
	 */
	private void clearResults()
	{
		m_hilighter.removeAllHighlights();
		
		m_results.clear();
		// The current result belonged to the cleared results
		m_curResult = null;
		
		m_dialog.updateSearchCount();
	}

	// Get the search dialog, creating it on first use.
	public JDialog getSearchDialog() {
		
		if (m_dialog == null)
		{
			Frame parent = (Frame)SwingUtilities.getAncestorOfClass(java.awt.Frame.class,m_framework.getWebtop().getTheRootPane());
			m_dialog = new SearchDialog(m_framework, parent);
		}
		
		return m_dialog;	
	}
	
}
