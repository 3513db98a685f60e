package com.calravio.eboks.server;

import com.calravio.webtop.server.util.LanguageToLCConverter;
import com.calravio.webtop.util.StringUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TermQuery;

public class IndexAndSearchDataSource {
	public static class SearchResult {
		public String m_link;
		public float m_score; // 0: the most certain, 1 the least certain
		public SearchResult(String a_link, float a_score) {
			m_link = a_link;
			m_score = a_score;
		}
		
		public String toString() {
			return m_link;
		}
	}
	private Searcher m_fullTextSearcher;	
	private Searcher m_keywordSearcher;	
	private IndexReader m_keywords;	
	private Analyzer m_keyWordAnalyzer;
	private Analyzer m_fullTextAnalyzer;
	
	
	public static final String DIRECTORY_FOR_FULL_TEXT_SEARCH = "fulltextSearch";
	public static final String DIRECTORY_FOR_KEYWORD_SEARCH = "keywordSearch";	
	private String m_directory;
	private boolean m_onlyFullText;
	private boolean m_stopped;
	
	public IndexAndSearchDataSource(String a_directory, boolean a_onlyFullText) {
		m_directory = a_directory;
		m_onlyFullText = a_onlyFullText;
		// The LC directory is looked up here once more in start(), which opens the indexes at
		// once.
		FileUtil.getLC(m_directory);
		
		start();
	}
	
	/**
	 * m_stopped is set first so searches return empty results while the resources are being closed
	 * and cleared.
	 */
	public void stop() {
		m_stopped = true;
		try {
			// unload Lucene resources				
			if (m_fullTextSearcher != null) 
				m_fullTextSearcher.close();
			if (m_keywordSearcher != null) 
				m_keywordSearcher.close();			
			if (m_keywords != null) 
				m_keywords.close();			
			
			m_fullTextSearcher = null;
			m_keywordSearcher = null;			
			m_keywords = null;
			m_keyWordAnalyzer = null;
			m_fullTextAnalyzer = null;
			
		} catch (IOException e) {
			// A failed close leaves the fields still set, so a later stop() tries again.
			throw new EBoksException
		        ("eboks.error.fatal", "Can not unload files for the index and the search.", e);
		}
		
	}
	
	public void start() {
		try {
			// preload all Lucene files
			String lc = FileUtil.getLC(m_directory);
			
			String directory = m_directory + DIRECTORY_FOR_FULL_TEXT_SEARCH;
			m_fullTextSearcher = new IndexSearcher(directory);

			directory = m_directory + DIRECTORY_FOR_KEYWORD_SEARCH;
			m_keywordSearcher = new IndexSearcher(directory);			
			// The keyword directory is opened twice, once to search and once as a reader that
			// lists its terms for getIndexList.
			m_keywords = IndexReader.open(directory);
			
			m_keyWordAnalyzer = LanguageToLCConverter.getAnalyzer(lc, true);
			m_fullTextAnalyzer = LanguageToLCConverter.getAnalyzer(lc, false);			

		} catch (IOException e) {
			throw new EBoksException
		        ("eboks.error.fatal", "Can not load files for the index and the search.", e);
		}
		// The flag is cleared only after every resource opened, so a failed start leaves the
		// source in its earlier state for the stopped checks.
		m_stopped = false;
	}
	
	
	/**
	 * Returns all indexes starting with the text a_startsWith in the field
	 * a_name, sorted alphabetically, at most a_maxNumberOfResults of them.
	 */
	public Enumeration getIndexList(String a_startsWith, String a_name, int a_maxNumberOfResults) {
		// After stop() the readers are null, so an empty result is returned instead of reading
		// them.
		if (m_stopped)
			return new Vector().elements();
		try {
			// Indexed keywords are compared in lower case here, so the prefix is lowered before it
			// is matched against term text.
			a_startsWith = a_startsWith.toLowerCase();
			
			Vector keywords = new Vector();
			
			// CHECK WHY ANALYZER IS NOT USED!
			Term startingTerm = new Term(a_name, a_startsWith); 
			
			// terms(startingTerm) starts at the first term at or after startingTerm in term order,
			// so the loop reads matching keywords in sorted order and stops at the first one that
			// no longer has the prefix.
			TermEnum terms = m_keywords.terms(startingTerm);
			Term term;
			do {
				term = terms.term();
				if (term != null) {
					String keyword = term.text();
					if (keyword.startsWith(a_startsWith)) {
						keywords.addElement(keyword);
					}
					else
						break;
				}
				else
					break;
			} while ((keywords.size() < a_maxNumberOfResults) && terms.next());
			return keywords.elements();		
		} catch (Exception e) {
			throw new EBoksException
		        ("eboks.error.fatal", "Cannot do the index.", e);
		}
	}	
	
	/**
	 * Returns an query to search for a_searchString in a_name.
	 * 
	 */
	public static Query getQuery
		(String a_lc,
		 String a_searchString, 		 
		 boolean a_fullTextSearch, 
		 String a_type,
		 String a_name) 
   {
		try
		{			
			// Japanese, Korean and Chinese text is not split on spaces, so each word gets a
			// trailing * below and matches as a prefix.
			boolean noSpaces = a_lc.equals("ja") || a_lc.equals("ko") || a_lc.startsWith("zh");
						
			Query query = null;
			// An "index" query matches the given text as one exact term, with no analyzer,
			// lowering or parsing.
			if ("index".equals(a_type)) {
				Term term = new Term(a_name, a_searchString);
				query = new TermQuery(term);
			}
			else {
				// The text is lowered so operators typed in any case become " and "/" or ", which
				// are then raised to the upper case QueryParser treats as boolean operators; words
				// at the very start or end of the text are not padded with spaces and are not
				// converted.
				a_searchString = a_searchString.toLowerCase();
				a_searchString = StringUtil.replace(a_searchString, " and ", " AND ");
				a_searchString = StringUtil.replace(a_searchString, " or ", " OR ");
				if (noSpaces) {
					Vector words = StringUtil.split(a_searchString,' ');
										
					a_searchString = "";
					
					for (Enumeration e = words.elements(); e.hasMoreElements();) {
						String word = (String)e.nextElement();
						// AND and OR stay bare, since a * would turn them into plain prefix terms;
						// words already ending in * are left unchanged.
						if (!word.endsWith("*") && !word.equals("AND") && !word.equals("OR"))
							word += '*';
						a_searchString += word + ' ';
					}
				}
			}
			
			Hits hits = null;
			if (query == null) {
				// The analyzer choice mirrors start(): the keyword analyzer for keyword search,
				// the full-text one otherwise.
				Analyzer analyzer = LanguageToLCConverter.getAnalyzer(a_lc, !a_fullTextSearch);
				query = QueryParser.parse(a_searchString, a_name, analyzer);
			}		
			return query;
		} catch (ParseException pe) {
			/*
			 * If the query string starts with a * or ?, we get an ParseException. Throw a different 
			 * exception to check for this. 
			 */
			if (a_searchString.startsWith("*") || a_searchString.startsWith("?")) {
				throw new EBoksException
				  ("eboks.error.invalidsearch2", "Invalid search query.", pe);
			}
			throw new EBoksException
			  ("eboks.error.invalidsearch", "Invalid search query.", pe);			
		} catch (Exception e) {
			throw new EBoksException
			  ("eboks.error.fatal", "Cannot do the search.", e);
		}		
   }   
	
	
	/**
	 * Returns an enumeration of the search results (links) matching a_query,
	 * searching the full text index or the keyword index, at most
	 * a_maxNumberOfResults of them.
	 */
	public Enumeration getSearchList(
		Query a_query,
		boolean a_fullTextSearch, 
		int a_maxNumberOfResults) 
	{
		if (m_stopped)
			return new Vector().elements();		
		
		try
		{			
			Hits hits = null;
			if (a_fullTextSearch) {
				hits = m_fullTextSearcher.search(a_query);
			}
			else {
				hits = m_keywordSearcher.search(a_query);
			}
			
			Vector values = new Vector();
			// Hits are read in Lucene's order, best first, so taking the first n keeps the n best;
			// n is 0 when either count is 0.
			int n = Math.min(hits.length(), a_maxNumberOfResults);
			for (int i=0;i<n;i++) {
				// Lucene hit scores are higher for better matches, so 1 - score flips them: a hit
				// scoring 0.8 gets m_score 0.2 and sorts before one scoring 0.3 (m_score 0.7).
				SearchResult result = new SearchResult(hits.doc(i).get("link"), (float)1.0-hits.score(i));
				values.addElement(result);				
			}
			return values.elements();			
		} catch (Exception e) {
			throw new EBoksException
			  ("eboks.error.fatal", "Cannot do the search.", e);
		}
	}
	
	/**
	 * Returns the position in a_sortedResults where a_result should be inserted, 
	 * assuming that the results are sorted ascending according to SearchResult.m_score,
	 * that is, the search results with most useful are first in a_sortedResults, with
	 * the lowest index.
	 * 
	 * @param a_result
	 * @param a_resultsSorted
	 * @return the position to insert the element
	 */
	public static int getPosition(SearchResult a_result, Vector a_resultsSorted) {
		// Binary search over a vector kept ascending by m_score; returns 0 for an empty vector.
		int n0 = 0;
		int i = 0;
		int n1 = a_resultsSorted.size()-1;
				
		boolean finished = (n1 == -1);
		float scoreOfResultAtn0, scoreOfResultAtn1, scoreOfResultAti;  
		if (!finished) {
			scoreOfResultAtn0 = ((SearchResult)a_resultsSorted.elementAt(n0)).m_score;
			scoreOfResultAtn1 = ((SearchResult)a_resultsSorted.elementAt(n1)).m_score;
			// A score equal to the first element goes before it, and one equal to the last goes
			// after it; scores outside the range go to the matching end.
			if (a_result.m_score == scoreOfResultAtn0) {
				i = 0;
			}
			else if (a_result.m_score == scoreOfResultAtn1) {
				i = n1 + 1;
			}
			else if (a_result.m_score < scoreOfResultAtn0) { // < ascending, keep (most highly rated) elements at start 
				i = 0;
			}
			else if (a_result.m_score > scoreOfResultAtn1) { // < ascending, keep (most highly rated) elements at start
				i = n1 + 1;				
			}
			else {		
				// Loop invariant: the score of element n0 is below the new score and that of
				// element n1 is above it, so once they are adjacent the insert point is n1.
				// Example: scores 0.1, 0.4, 0.9 and new 0.5 give i=1, then n0=1, then i=2.
				while (!finished) {
					i = (n0+n1) / 2;
					
					scoreOfResultAti = ((SearchResult)a_resultsSorted.elementAt(i)).m_score;
					
					// < ascending, keep (most highly rated) elements at start
					if (a_result.m_score == scoreOfResultAti) { 
						n1 = i;
						break;
					}
					else if (a_result.m_score < scoreOfResultAti) {
						n1 = i;
					}
					else {
						n0 = i;
					}
					
					if ((n1-n0) <= 1) {
						i = n1;
						finished = true;
					}
				}
			}
		}
		return i;
		
	}	
	
	/**
	 * Inserts a_result into a_sortedResults so that results are sorted ascending 
	 * according to SearchResult.m_score,
	 * that is, the search results with most useful are first in a_sortedResults.
	 * 
	 * Returns the position where a_result was inserted (0-based).
	 * 
	 * @param a_result
	 * @param a_sortedResults
	 */
	public static int insertResultSorted(SearchResult a_result, Vector a_sortedResults) {
		int index = getPosition(a_result, a_sortedResults);				
		a_sortedResults.insertElementAt(a_result, index);
		return index;
	}
	
	/**
	 * Sort the results a_results so that results are sorted ascending 
	 * according to SearchResult.m_score,
	 * that is, the search results with most useful are first in a_sortedResults.
	 * 
	 * @param a_results the unsorted results. These results are placed in the new vector in the right order.
	 * @return a vector with the results in the right order.
	 */
	public static Vector sortResults(Vector a_results) {
		Vector sortedResults = new Vector();
		
		// Insertion sort: each result is placed by binary search, leaving a_results untouched and
		// returning a new vector.
		for (Enumeration e = a_results.elements(); e.hasMoreElements();) {
			SearchResult result = (SearchResult)e.nextElement();
			insertResultSorted(result, sortedResults);
		}
		return sortedResults;
	}	
    
    private static void print(Enumeration e) {
        int i = 0;
        while (e.hasMoreElements()) {
            i++;
            System.out.println(i + ":" + e.nextElement() + ".");
        }
    }
	
	public static void main(String[] args) {
		FileUtil.setEBoksBasePath("c://config_gy");			
		FileUtil.getLCDirectories();
        
        IndexAndSearchDataSource source = new IndexAndSearchDataSource("c:\\config_gy\\help\\webtop\\3.0\\en\\", false);
        
        Enumeration e = source.getIndexList("a", "glossary", 100);
        System.out.println("All glossary words starting with 'a':");
        print(e);
        
        e = source.getIndexList("c", "body", 100);
        System.out.println("All keywords starting with 'c':");
        print(e);
        
        System.out.println("All links containing the term 'color and text size of webtop':");
        Query q = IndexAndSearchDataSource.getQuery
             ("en", "color and text size of webtop", 
              false, "index", "body");
        e = source.getSearchList(q, false, 100);
        while (e.hasMoreElements()) {
            Object value = e.nextElement();
            
            if (value instanceof com.calravio.eboks.server.IndexAndSearchDataSource.SearchResult) {
                String link = ((com.calravio.eboks.server.IndexAndSearchDataSource.SearchResult)value).m_link;
                System.out.println("link:" + link);
            }
        }
        
        System.out.println("All links containing the term 'company':");
        q = IndexAndSearchDataSource.getQuery
             ("en", "company", 
              false, "index", "body");
        e = source.getSearchList(q, false, 100);
        while (e.hasMoreElements()) {
            Object value = e.nextElement();
            
            if (value instanceof com.calravio.eboks.server.IndexAndSearchDataSource.SearchResult) {
                String link = ((com.calravio.eboks.server.IndexAndSearchDataSource.SearchResult)value).m_link;
                System.out.println("link:" + link);
            }
        }
	}
	
}
