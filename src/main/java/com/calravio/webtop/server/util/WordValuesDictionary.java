/*
 * Keeps a dictionary of lowercase words, each mapped to a locale-sorted list of string values, and
 * answers boolean word queries over it. Words are held twice in SortedLists, once forward and once
 * with their characters reversed, so prefix and suffix wildcards both become prefix lookups.
 * m_indexOfWords maps a word to its position in the forward list, and that position names the
 * word's values file. save writes both lists and the values files as UTF-8 text, and load reads
 * them back, either into memory or leaving values on disk to be read per query. A query passes
 * through wildcard expansion, parenthesis splitting, tree building with implicit "and", recursive
 * and/or evaluation and a final locale sort.
 */
package com.calravio.webtop.server.util;

import com.calravio.eboks.server.FileUtil;
import com.calravio.eboks.util.SortUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.text.CollationKey;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class WordValuesDictionary implements Serializable {
	/**
	 * Holds one SortedList of values per word; a word only ever added with a null value has no
	 * entry here, though it is still in both word lists.
	 */
	private Hashtable m_valuesByWord = new Hashtable(100);
	private SortedList m_sortedWords = null;
	/**
	 * Holds each word reversed, e.g. "looking" as "gnikool", so a suffix search runs as a prefix
	 * search here.
	 */
	private SortedList m_sortedReversedWords = null;
	/**
	 * Set by addWord from the index addObject returns, and rebuilt by load from line order;
	 * getValuesInternal turns it into the "<n>.txt" name when values stay on disk.
	 */
	private Hashtable m_indexOfWords = new Hashtable(100);
	private Locale m_locale = null;
	/**
	 * Caps how many words a single wildcard term expands to.
	 */
	public static final int MAX_RESULT = 100;
	/**
	 * True after load with a_valuesInMemory false; getValuesInternal then reads values from files
	 * under m_valuesPath instead of m_valuesByWord.
	 */
	private boolean m_valuesFromDisk = false;
	private String m_valuesPath;

	public static final String SORTED_WORDS_FILENAME = "sortedWords.txt";
	public static final String SORTED_REVERSED_WORDS_FILENAME = "sortedReversedWords.txt";
	public static final String VALUES_BY_WORD_DIRECTORYNAME = "valuesByWord";

	class DuplicateException extends RuntimeException
	{
	}

	public WordValuesDictionary(Locale a_locale) {
		m_locale = a_locale;
		m_sortedWords = new SortedList(a_locale, true);
		m_sortedReversedWords = new SortedList(a_locale, true);

	}

	public WordValuesDictionary() {
		this(Locale.US);
	}

	/**
	 * The word is lowercased and stripped of leading non-letters, so "'Hello" becomes "hello" and
	 * "123" is dropped; only a word with no values list yet is inserted into both sorted lists and
	 * indexed.
	 */
	public synchronized void addWord(String a_word, String a_value) {
		a_word = a_word.toLowerCase();
		a_word = removeStartingNonLetters(a_word);
		if (a_word != null) {
			String reversedWord = new StringBuffer(a_word).reverse().toString();
			SortedList values = (SortedList)m_valuesByWord.get(a_word);
			if (values == null) {
				values = createValuesList(a_word, a_value);
				int index = m_sortedWords.addObject(a_word);
				m_indexOfWords.put(a_word, new Integer(index));
				m_sortedReversedWords.addObject(reversedWord);
			}
			if (a_value != null)
				values.addObject(a_value);
		}

	}

	/**
	 * Returns a new list registered under the word only when a_value is non-null, otherwise null
	 * with nothing stored; loadDeep passes "dummy" purely to force creation.
	 */
	private SortedList createValuesList(String a_word, String a_value) {
		if (a_value != null) {
			SortedList values = new SortedList(m_locale, true);
			m_valuesByWord.put(a_word, values);
			return values;
		}
		return null;
	}

	/**
	 * Creates at most one missing directory level, then writes sortedWords.txt,
	 * sortedReversedWords.txt and valuesByWord/<n>.txt; paths are joined by plain concatenation
	 * onto FileUtil.checkPath's result.
	 */
	public synchronized void save(String a_directory) throws IOException {
		File dir = new File(a_directory);
		if (!dir.exists()) {
			dir.mkdir();
		}
		String path = FileUtil.checkPath(dir.getAbsolutePath());

		saveFlat(path, m_sortedWords.elements(), SORTED_WORDS_FILENAME);
		saveFlat(path, m_sortedReversedWords.elements(), SORTED_REVERSED_WORDS_FILENAME);
		saveDeep(path, m_sortedWords.elements(), m_valuesByWord, VALUES_BY_WORD_DIRECTORYNAME);
	}

	/**
	 * Removes the two list files, every file in the values directory, then the directory; if the
	 * directory cannot be listed, File.list returns null and the resulting RuntimeException is
	 * swallowed.
	 */
	public static synchronized void delete(String a_directory) {
		try {
			String path = FileUtil.checkPath(a_directory);
			File f = null;

			f = new File(path + SORTED_WORDS_FILENAME);
			f.delete();

			f = new File(path + SORTED_REVERSED_WORDS_FILENAME);
			f.delete();

			f = new File(path + VALUES_BY_WORD_DIRECTORYNAME);
			String[] files = f.list();
			path = FileUtil.checkPath(f.getAbsolutePath());
			for (int i = 0;i < files.length;i++) {
				File file = new File(path + files[i]);
				file.delete();
			}
			f.delete();
		} catch (RuntimeException rtx) {
		}
	}

	/**
	 * Lines are appended to the current lists, so this expects a newly built dictionary; the word
	 * list must load before loadDeep, which resolves file numbers against it.
	 */
	public synchronized void load(String a_directory, boolean a_valuesInMemory) throws IOException {
		String path = null;
		try {
			path = FileUtil.checkPath(a_directory);

			loadFlat(path, m_sortedWords, SORTED_WORDS_FILENAME);
			m_indexOfWords.clear();
			// Line i of sortedWords.txt becomes position i, matching the file numbering saveDeep
			// used.
			for (int i = 0;i < m_sortedWords.size();i++) {
				m_indexOfWords.put(m_sortedWords.elementAt(i), new Integer(i));
			}
			loadFlat(path, m_sortedReversedWords, SORTED_REVERSED_WORDS_FILENAME);
			if (a_valuesInMemory)
				loadDeep(path, m_valuesByWord, VALUES_BY_WORD_DIRECTORYNAME);
		} catch (IOException ioex) {
			throw ioex;
		}
		// Reached only when every read succeeded, so a failed load leaves the flag and path
		// unchanged.
		m_valuesFromDisk = !a_valuesInMemory;
		m_valuesPath = path + VALUES_BY_WORD_DIRECTORYNAME + File.separatorChar;
	}

	/**
	 * Writes each enumerated string as one UTF-8 line, in enumeration order.
	 */
	private void saveFlat(String a_directory, Enumeration a_enum, String a_fileName) throws IOException {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		Enumeration e = a_enum;
		String key = null;

		fos = new FileOutputStream(a_directory + a_fileName);
		bos = new BufferedOutputStream(fos);
		osw = new OutputStreamWriter(bos, "UTF8");
		bw = new BufferedWriter(osw);
		e = a_enum;
		while (e.hasMoreElements()) {
			key = (String)e.nextElement();
			bw.write(key);
			bw.newLine();
		}
		bw.close();
		osw.close();
		bos.close();
		fos.close();
	}

	// The values of each word are written to "<index of the word>.txt".
	private void saveDeep(String a_directory, Enumeration a_sortedKeys, Hashtable a_hashTable, String a_directoryName) throws IOException {
		// Also records the values directory in m_valuesPath as a side effect.
		m_valuesPath = a_directory + a_directoryName;
		File f = new File(m_valuesPath);
		f.mkdir();
		m_valuesPath = FileUtil.checkPath(f.getAbsolutePath());
		// i advances for every word, including those without values, so for words [a, b, c] where
		// b has none, the files are 0.txt and 2.txt.
		int i = 0;
		Enumeration e = a_sortedKeys;
		String key = null;
		SortedList values = null;
		while (e.hasMoreElements()) {
			key = (String)e.nextElement();
			values = (SortedList)m_valuesByWord.get(key);
			if (values != null) {
				saveFlat(m_valuesPath, values.elements(), i + ".txt");
			}
			i++;
		}
	}

	/**
	 * Opens the named file and delegates to the stream version below.
	 */
	private void loadFlat(String a_directory, SortedList a_list, String a_fileName) throws IOException {
		FileInputStream fis = null;

		fis = new FileInputStream(a_directory + a_fileName);
		loadFlat(fis, a_list);
		fis.close();
	}

	/**
	 * Each UTF-8 line goes to the end of a SortedList without re-sorting, so the file must already
	 * be in sorted order; any other list is cast to Vector.
	 */
	protected static void loadFlat(InputStream a_stream, Object a_list) throws IOException {
		BufferedInputStream bis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String line = null;

		bis = new BufferedInputStream(a_stream);
		isr = new InputStreamReader(bis, "UTF8");
		br = new BufferedReader(isr);
		do {
			line = br.readLine();
			if (line != null) {
				if (a_list instanceof SortedList) {
					((SortedList)a_list).addObjectAtLastPositionInSortedList(line);
				}
				else {
					((Vector)a_list).addElement(line);
				}
			}
		} while (line != null);
		br.close();
		isr.close();
		bis.close();
	}

	/**
	 * Each file name minus ".txt" is parsed as a position in m_sortedWords, e.g. "12.txt" gives
	 * the word at index 12; a non-numeric name throws NumberFormatException.
	 */
	private void loadDeep(String a_directory, Hashtable a_hashtable, String a_directoryName) throws IOException {
		File f = new File(a_directory + a_directoryName);
		String path = FileUtil.checkPath(f.getAbsolutePath());
		String[] files = f.list();
		String fileName;
		String key;
		SortedList values;
		for (int i = 0;i < files.length;i++) {
			fileName = files[i];
			key = (String)m_sortedWords.elementAt(Integer.parseInt(fileName.substring(0, fileName.length() - ".txt".length())));
			values = createValuesList(key, "dummy");
			loadFlat(path, values, fileName);
		}
	}

	/**
	 * Returns the text from the first letter on, e.g. "--abc" gives "abc", or null when no letter
	 * is found.
	 */
	private String removeStartingNonLetters(String a_word) {
		int i = 0;
		while (!Character.isLetter(a_word.charAt(i))) {
			i++;
			if (i == a_word.length())
				break;
		}
		if (i == a_word.length())
			return null;
		return a_word.substring(i);
	}

	/**
	 * Every character that is not a letter or hyphen becomes the separator, so "well-known, fast"
	 * with ' ' yields "well-known" and "fast"; StringTokenizer skips empty tokens between adjacent
	 * separators, and every word gets the same value.
	 */
	public void addSentence(String a_sentence, char a_wordSeparator, String a_value) {
		StringBuffer cleanSentence = new StringBuffer();
		for (int i = 0;i < a_sentence.length();i++) {
			char c = a_sentence.charAt(i);
			if (Character.isLetter(c) || c == '-') {
				cleanSentence.append(c);
			}
			else {
				cleanSentence.append(a_wordSeparator);
			}
		}

		a_sentence = cleanSentence.toString();

		StringTokenizer tokenizer = new StringTokenizer(a_sentence, new String(new char[] {
            a_wordSeparator
        }));

		while (tokenizer.hasMoreElements()) {
			addWord((String)tokenizer.nextElement(), a_value);
		}
	}

	public Enumeration getValues(String a_word) {
		return getValues(new String[] {
            a_word
        });
	}

	public Enumeration getValues(String[] a_words) {
		Vector words = new Vector();
		for (int i = 0;i < a_words.length;i++) {
			words.addElement(a_words[i]);
		}
		return getValues(words.elements());
	}

	/**
	 * Pipeline order matters: wildcards expand into "( w1 or w2 )" tokens before handleBraces
	 * splits and nests parentheses.
	 */
	public Enumeration getValues(Enumeration a_words) {
		Vector newWords;
		newWords = handleWildCards(a_words);
		newWords = handleBraces(newWords);
		Hashtable valuesInAllWords = getValuesInternal(newWords.elements());
		return sort(valuesInAllWords).elements();
	}

	/**
	 * Returns the word's values as a set-like table mapping each value to itself; an unknown word
	 * or a failed file read gives an empty table.
	 */
	private Hashtable getValuesInternal(String a_word) {
		a_word = a_word.toLowerCase();
		Enumeration e = null;
		SortedList values = null;

		if (m_valuesFromDisk) {
			values = new SortedList(m_locale, true);
			try {
				Integer i = (Integer)m_indexOfWords.get(a_word);
				if (i == null) {
					return new Hashtable();
				}
				else {
					int position = i.intValue();
					String fileName = position + ".txt";
					loadFlat(m_valuesPath, values, fileName);
				}
			} catch (IOException ioex) {
				return new Hashtable();
			}
		}
		else {
			values = (SortedList)m_valuesByWord.get(a_word.toLowerCase());
		}
		if (values != null)
			e = values.elements();
		else
			e = (new Vector()).elements();

		Hashtable result = new Hashtable();
		Object value;

		while (e.hasMoreElements()) {
			value = e.nextElement();
			result.put(value, value);
		}
		return result;
	}

	/**
	 * Expects an operand, or operand, operator, operand, where an operand is a String or a nested
	 * Vector; any operator other than "and" is treated as or, and the result is values1 changed in
	 * place.
	 */
	private Hashtable getValuesInternal(Enumeration a_words) {
		Object element1;
		Object element2;
		Vector words;
		Hashtable values1 = null;
		Hashtable values2 = null;

		if (!a_words.hasMoreElements())
			return new Hashtable();

		element1 = a_words.nextElement();

		element2 = null;
		String andOrOr = null;

		if (a_words.hasMoreElements()) {
			andOrOr = (String)a_words.nextElement();
			element2 = a_words.nextElement();
		}

		if (element1 instanceof Vector) {
			words = (Vector)element1;
			values1 = getValuesInternal(words.elements());
		}
		else {
			values1 = getValuesInternal((String)element1);
		}

		if (element2 != null) {
			if (element2 instanceof Vector) {
				words = (Vector)element2;
				values2 = getValuesInternal(words.elements());
			}
			else {
				values2 = getValuesInternal((String)element2);
			}

			if (andOrOr.equalsIgnoreCase("and")) {
				andSearch(values1, values2);
			}
			else {
				orSearch(values1, values2);
			}
		}
		return values1;
	}

	/**
	 * Replaces table1's contents with the keys present in both tables.
	 */
	private void andSearch(Hashtable a_table1, Hashtable a_table2) {
		Hashtable AND = new Hashtable();
		Enumeration table1Values = a_table1.keys();
		String value;
		while (table1Values.hasMoreElements()) {
			value = (String)table1Values.nextElement();
			if (a_table2.containsKey(value)) {
				AND.put(value, value);
			}
		}
		a_table1.clear();
		Enumeration values = AND.keys();
		while (values.hasMoreElements()) {
			Object value1 = values.nextElement();
			a_table1.put(value1, value1);
		}
	}

	/**
	 * Adds every key of table2 into table1, giving the union.
	 */
	private void orSearch(Hashtable a_table1, Hashtable a_table2) {
		Enumeration table2Values = a_table2.keys();
		String value;
		while (table2Values.hasMoreElements()) {
			value = (String)table2Values.nextElement();
			a_table1.put(value, value);
		}
	}

	/**
	 * A leading '*' searches by the suffix after it, otherwise by the prefix before the first '*',
	 * ignoring text after it; "cat*" matching cat and catalog becomes "(", "cat", "or", "catalog",
	 * ")", and a term with no matches is dropped entirely.
	 */
	private Vector handleWildCards(Enumeration a_words) {
		Vector words1 = new Vector();
		Enumeration extraWords = null;
		Enumeration e = a_words;
		String word;
		while (e.hasMoreElements()) {
			word = (String)e.nextElement();
			int i = word.indexOf('*');
			if (i != -1) {
				extraWords = null;
				if (i == 0) {
					extraWords = getWordsEndingWith(word.substring(1, word.length()), 0, MAX_RESULT);
				}
				else {
					extraWords = getWordsStartingWith(word.substring(0, i), 0, MAX_RESULT);
				}
				if (extraWords.hasMoreElements()) {
					words1.addElement("(");
				}
				while (extraWords.hasMoreElements()) {
					words1.addElement(extraWords.nextElement());
					if (extraWords.hasMoreElements()) {
						words1.addElement("or");
					}
					else {
						words1.addElement(")");
					}
				}
			}
			else {
				words1.addElement(word);
			}
		}
		return words1;
	}

	/**
	 * Splits parentheses stuck to words, so "(cat" becomes "(" and "cat", then nests the tokens
	 * into a tree.
	 */
	private Vector handleBraces(Vector a_words) {
		Vector words1 = new Vector();
		String word;
		Enumeration e = a_words.elements();
		while (e.hasMoreElements()) {
			word = (String)e.nextElement();
			separateSpecificCharsFormWord("()", words1, word);
		}
		Vector tree = new Vector();
		handleNode(tree, words1.elements());
		return tree;
	}

	// Builds a binary expression tree from the tokens, inserting implicit "and" operators.
	private void handleNode(Vector a_node, Enumeration a_words) {
		Object element;
		String word;
		while (a_words.hasMoreElements()) {
			element = a_words.nextElement();
			if (!(element instanceof String)) {
				a_node.addElement(element);
			}
			else {
				word = (String)element;
				if (word.equals("(")) {
					// An odd size means the node ends with an operand, so an implicit "and" joins
					// it to the new group.
					if (a_node.size() % 2 == 1) {
						a_node.addElement("and");
					}
					Vector childNode = new Vector();
					a_node.addElement(childNode);
					handleNode(childNode, a_words);
				}
				else if (word.equals(")")) {
					break;
				}
				else {
					// A plain word directly after an operand gets an implicit "and"; explicit
					// "and"/"or" tokens are added as they are.
					if (a_node.size() % 2 == 1 && !word.equalsIgnoreCase("and") && !word.equalsIgnoreCase("or")) {
						a_node.addElement("and");
					}
					a_node.addElement(word);
				}
			}
		}
		// Regroups left to right: [a, and, b, or, c] gives n = 1, "(" at 0 and ")" at 4, so
		// re-parsing yields [[a, and, b], or, c]; with seven elements, n = 2 puts ")" at 5 and 8.
		if (a_node.size() > 3) {
			int n = (a_node.size() / 2) - 1;
			for (int i = 0;i < n;i++) {
				a_node.insertElementAt("(", 0);
			}
			for (int i = 0;i < n;i++) {
				a_node.insertElementAt(")", 3 + n + i + i * 2);
			}
			Vector copy = (Vector)a_node.clone();
			Enumeration words = copy.elements();
			a_node.removeAllElements();
			handleNode(a_node, words);
		}
		// A two-element node gets "and" at position 1 so getValuesInternal sees three elements.
		if (a_node.size() == 2) {
			a_node.insertElementAt("and", 1);
		}
	}

	/**
	 * Splits around the first occurrence of a_chars' first character, recursing on each side; if
	 * absent, the next character is tried. "(a)" yields "(", "a", ")".
	 */
	private boolean separateSpecificCharsFormWord(String a_chars, Vector a_words, String a_word) {
		int index = -1;

		index = a_word.indexOf(a_chars.charAt(0));

		if (index != -1) {
			if (a_word.length() > 1) {
				String leftWord = a_word.substring(0, index);
				String rightWord = a_word.substring(index + 1, a_word.length());
				if (!leftWord.equals(""))
					separateSpecificCharsFormWord(a_chars, a_words, leftWord);
				a_words.addElement("" + a_chars.charAt(0));
				if (!rightWord.equals(""))
					separateSpecificCharsFormWord(a_chars, a_words, rightWord);
			}
			else {
				a_words.addElement("" + a_chars.charAt(0));
			}
		}
		else {
			if (a_chars.length() > 1) {
				separateSpecificCharsFormWord(a_chars.substring(1, a_chars.length()), a_words, a_word);
			}
			else {
				a_words.addElement(a_word);
			}
		}
		return index != -1;
	}

	/**
	 * Orders the distinct values by the dictionary's locale through SortUtil.
	 */
	private Vector sort(Hashtable a_unsortedStrings) {
		return SortUtil.sort(m_locale, a_unsortedStrings.keys(), a_unsortedStrings.keys(), a_unsortedStrings.size(), false);
	}

	private Vector sort(Vector a_unsortedStrings) {
		return SortUtil.sort(m_locale, a_unsortedStrings.elements(), a_unsortedStrings.elements(), a_unsortedStrings.size(), false);
	}

	/**
	 * Collects every prefix match, then returns the page starting at a_startIndex.
	 */
	public Enumeration getWordsStartingWith(String a_startingLetters, int a_startIndex, int a_numberOfValues) {
		Vector words = getWordsStartingWith(m_sortedWords, a_startingLetters, a_startIndex, a_numberOfValues);

		return getPageOfWords(words, a_startIndex, a_numberOfValues).elements();
	}

	/**
	 * "ing" is searched as "gni" in the reversed list, matches are reversed back, e.g. "gnikool"
	 * to "looking", then re-sorted because reversed order differs from forward order.
	 */
	public Enumeration getWordsEndingWith(String a_endingLetters, int a_startIndex, int a_numberOfValues) {
		StringBuffer reverse = new StringBuffer(a_endingLetters).reverse();
		Vector words = getWordsStartingWith(m_sortedReversedWords, reverse.toString(), a_startIndex, a_numberOfValues);
		Vector reversedWords = new Vector();
		Enumeration e = words.elements();
		while (e.hasMoreElements()) {
			reverse = new StringBuffer((String)e.nextElement());
			reversedWords.addElement(reverse.reverse().toString());
		}
		Vector sortedReversedWords = sort(reversedWords);
		return getPageOfWords(sortedReversedWords, a_startIndex, a_numberOfValues).elements();
	}

	private Vector getWordsStartingWith(SortedList a_sortedWords, String a_startingLetters, int a_startIndex, int a_numberOfValues) {
		a_startingLetters = a_startingLetters.toLowerCase();
		Vector words = new Vector();
		// SortUtil.getPosition locates the prefix by collation key; the walk then compares raw
		// characters, stopping at the first word that is shorter than the prefix or does not start
		// with it.
		CollationKey startLettersKey = a_sortedWords.getCollationKey(a_startingLetters);
		int start = SortUtil.getPosition(a_sortedWords.getCollator(), startLettersKey, a_sortedWords.getKeysOfSortedObjects(), false);
		if (start < a_sortedWords.size()) {
			String word = (String)a_sortedWords.elementAt(start);
			boolean ok = false;
			String part = null;
			int size = a_startingLetters.length();
			while (!ok) {
				if (word.length() < size) {
					ok = true;
				}
				else {
					part = word.substring(0, size);
					// From a start at "car" in [car, cart, cat], this collects car and cart and
					// stops at cat.
					if (part.equals(a_startingLetters)) {
						words.addElement(word);
						if (a_sortedWords.size() > start + 1) {
							word = (String)a_sortedWords.elementAt(++start);
						}
						else {
							ok = true;
						}
					}
					else {
						ok = true;
					}
				}
			}
		}
		else if (start == a_sortedWords.size() && start > 0) {
			String lastWord = (String)a_sortedWords.elementAt(start - 1);
			if (lastWord.startsWith(a_startingLetters)) {
				words.addElement(lastWord);
			}
		}
		return words;
	}

	/**
	 * Copies indexes a_startIndex through a_startIndex + a_numberOfValues - 1, clipped to the list
	 * size; a start past the end returns an empty page.
	 */
	private Vector getPageOfWords(Vector a_words, int a_startIndex, int a_numberOfValues) {
		Vector pageOfWords = new Vector();
		for (int i = a_startIndex;i < a_startIndex + a_numberOfValues && i < a_words.size();i++) {
			pageOfWords.addElement(a_words.elementAt(i));
		}
		return pageOfWords;
	}

}
