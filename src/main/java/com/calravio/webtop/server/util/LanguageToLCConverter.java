package com.calravio.webtop.server.util;

import com.calravio.webtop.util.StringUtil;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.WhitespaceTokenizer;
import org.apache.lucene.analysis.snowball.SnowballAnalyzer;

/**
 * The Language converter is used to tie language keywords for languages 
 * with language codes.
 * <p>
 * Language codes are the 2 character or 5 character means to identify 
 * a particular language.
 * </p>
 * <p>
 * The converter is initialized from the I18N section of the WebTop
 * properties, which ties the language CODE to a language KEYWORD:
 * Key - is language code
 * Value - is language keyword
 * The key "default" names the default language.
 * </p>
 */
public class LanguageToLCConverter
{
	// Mapping of languages to language codes
	private static Map<String, String> m_languageToLC      =
        new HashMap<String, String>();
	// Mapping of language codes to languages
	private static Map<String, String> m_LCToLanguage       =
        new HashMap<String, String>();
    // Mapping of language codes to array of stop words for that language
	private static Map<String, String[]> m_stopWords          =
        new HashMap<String, String[]>();
    // Mapping of language code plus index flag to analyzers
	private static Map<String, Analyzer> m_analyzers          =
        new HashMap<String, Analyzer>();
    // Cache of the list of available languages for running WebTop instance
	private static List<String> m_availableLanguages          = null;
        
    /**
     * The default language (keyword).  This is used when processing requests
     * in a language that is currently, unsupported.
     */
    public static String DEFAULT_LANGUAGE              = "english";

    /**
     * The language code for the default language (e.g. "en")  This is used when processing requests
     * in a language that is currently, unsupported.
     */
    public static String DEFAULT_LC                    = "en";

    /**
     * The Locale representation for the default language.
     */
    public static Locale DEFAULT_LOCALE                = Locale.US;
    private static final List<String> SUPPORTED_LANGUAGES = new ArrayList<String>();

	// Mapping from language code to associated Locale object
	private static final Map<String, Locale> LC2LOCALE = new HashMap<String, Locale>();
    /**
	 * Mapping from the ERP/ODBC language option to the associated 
     * language code.
     */
    private static final Map<String, String> ERPLC2ISOLC = new HashMap<String, String>();

    /**
	 * Loads the language properties and fills the static language tables.
	 */
    static
    {
        // Runs before the tables below are filled, so init must not depend on SUPPORTED_LANGUAGES,
        // LC2LOCALE or ERPLC2ISOLC.
        init();
        // TODO Move these into a property file
        // Hold a list of languages supported by Lucene analysers
        SUPPORTED_LANGUAGES.add("Dutch");
        // Names must match the language capitalised by getAnalyzer, and they form the snowball
        // stemmer class name, so the spelling here decides which class is looked up.
        SUPPORTED_LANGUAGES.add("German");
        SUPPORTED_LANGUAGES.add("English");
        SUPPORTED_LANGUAGES.add("Danish");
        SUPPORTED_LANGUAGES.add("Finnish");
        SUPPORTED_LANGUAGES.add("Swedish");
        SUPPORTED_LANGUAGES.add("Norwegian");
        SUPPORTED_LANGUAGES.add("French");
        SUPPORTED_LANGUAGES.add("Spanish");
        SUPPORTED_LANGUAGES.add("Italian");
        SUPPORTED_LANGUAGES.add("Portuegese");
        SUPPORTED_LANGUAGES.add("Russian");
        SUPPORTED_LANGUAGES.add("Bulgarian");
        SUPPORTED_LANGUAGES.add("Hebrew");
        SUPPORTED_LANGUAGES.add("Arabic");
        SUPPORTED_LANGUAGES.add("Turkish");
        SUPPORTED_LANGUAGES.add("Chinese");
        SUPPORTED_LANGUAGES.add("Japanese");
        SUPPORTED_LANGUAGES.add("Korean");
        SUPPORTED_LANGUAGES.add("Vietnamese");
        SUPPORTED_LANGUAGES.add("Ukranian");
        SUPPORTED_LANGUAGES.add("Slovak");
        	
		// TODO Put LC2LOCALE information into resources.
        LC2LOCALE.put("en", Locale.US);
        LC2LOCALE.put("ja", Locale.JAPANESE);
        LC2LOCALE.put("zh-tw", Locale.TRADITIONAL_CHINESE);
        LC2LOCALE.put("tw", Locale.TRADITIONAL_CHINESE);
        LC2LOCALE.put("zh", Locale.SIMPLIFIED_CHINESE);
        LC2LOCALE.put("zh-cn", Locale.SIMPLIFIED_CHINESE);
        LC2LOCALE.put("cn", Locale.SIMPLIFIED_CHINESE);
        LC2LOCALE.put("de", Locale.GERMAN);
        LC2LOCALE.put("fr", Locale.FRENCH);
        LC2LOCALE.put("it", Locale.ITALIAN);
        LC2LOCALE.put("ko", Locale.KOREAN);
        LC2LOCALE.put("es", new Locale("es"));
        LC2LOCALE.put("pt", new Locale("pt"));
        LC2LOCALE.put("sv", new Locale("sv"));
        LC2LOCALE.put("no", new Locale("no"));
        LC2LOCALE.put("da", new Locale("da"));
        LC2LOCALE.put("fi", new Locale("fi"));
        LC2LOCALE.put("ar", new Locale("ar"));
        LC2LOCALE.put("uk", new Locale("uk"));
        LC2LOCALE.put("bg", new Locale("bg"));
        LC2LOCALE.put("tr", new Locale("tr"));
        LC2LOCALE.put("ru", new Locale("ru"));
        LC2LOCALE.put("he", new Locale("he"));
        LC2LOCALE.put("vi", new Locale("vi"));
        LC2LOCALE.put("sk", new Locale("sk"));

        // getLCForLanguageNumber matches keys exactly first, then lowercased, so the upper-case
        // keys "P" and "R" are found as given.
        ERPLC2ISOLC.put("2", "en");
        ERPLC2ISOLC.put("1", "nl");
        ERPLC2ISOLC.put("3", "de");
        ERPLC2ISOLC.put("4", "fr");
        ERPLC2ISOLC.put("5", "es");
        ERPLC2ISOLC.put("6", "it");
        ERPLC2ISOLC.put("7", "da");
        ERPLC2ISOLC.put("8", "no");
        ERPLC2ISOLC.put("9", "sv");
        ERPLC2ISOLC.put("a", "ar");
        ERPLC2ISOLC.put("b", "bg");
        ERPLC2ISOLC.put("f", "fi");
        ERPLC2ISOLC.put("h", "he");
        ERPLC2ISOLC.put("j", "ja");
        ERPLC2ISOLC.put("k", "ko");
        ERPLC2ISOLC.put("n", "zh-tw");
        ERPLC2ISOLC.put("o", "zh-cn");
        ERPLC2ISOLC.put("p", "pt");
        ERPLC2ISOLC.put("P", "pt-BR");
        ERPLC2ISOLC.put("R", "ru");
        ERPLC2ISOLC.put("u", "uk");
        ERPLC2ISOLC.put("v", "vi");
        ERPLC2ISOLC.put("w", "sk");
        ERPLC2ISOLC.put("z", "tr");
    }
	/**
	 * Reads the I18N properties into both language maps; the key "default" sets the default
	 * language instead. It can run more than once and adds to the maps without clearing them.
	 */
	private static void init()
	{
		String defaultLanguage = null;
		// Unit test support.
		try
		{
			WebtopProperties webtopProperties = WebtopProperties.getInstance();
			for (String propName : webtopProperties.getPropertyNames("I18N"))
			{
				String value = webtopProperties.getProperty("I18N", propName);
				String lc = propName;
				String lang = value;
				// Both sides are lowercased, because every lookup lowercases its argument first.
				lang = lang.toLowerCase();
				lc = lc.toLowerCase();
				// italian = it
				if (lc.equals("default"))
				{
                    defaultLanguage = lang;
				}
				else
				{
					m_LCToLanguage.put(lc, lang);
					m_languageToLC.put(lang, lc);
				}
			}
		}
		catch (Throwable e)
		{
		}

		// TODO Should the alias map be a configurable property?
		m_languageToLC.put("chinese", "zh-cn");
		// Added after the properties, so these aliases override any configured entry for the same
		// keyword.
		m_languageToLC.put("portugese", "pt");

		if (defaultLanguage != null)
		{
            if (defaultLanguage.endsWith(".properties"))
            {
                // 11 is the length of ".properties". For example, "german.properties" becomes
                // "german".
                defaultLanguage = defaultLanguage.substring(0, defaultLanguage.length() - 11);
            }
            DEFAULT_LANGUAGE = defaultLanguage;
            // When the default language has no code in the map, DEFAULT_LC becomes null.
            DEFAULT_LC = getLCIgnoringDefault(DEFAULT_LANGUAGE);
		}
	}

	/**
	 * Get the language for the given language code.  If not supported, the default
	 * language is returned.
	 * <p>
	 * Note: The broker must first be initialized with the appropriate properties.
	 * </p>
	 *
	 * @param a_lc A language code, for which to provide a language.
	 * @return The associated language.
	 */
	public static String getLanguage(String a_lc)
	{
		String language = getLanguageIgnoringDefault(a_lc);
		if (language == null)
		{
		    language = DEFAULT_LANGUAGE;
		}
		return language;
	}

	/**
	 * Get the language for the given language code.  If not supported, then return null.
	 * <p>
	 * Note: The broker must first be initialized with the appropriate properties.
	 * </p>
	 *
	 * @param lc A language code, for which to provide a language.
	 * @return The associated language.
	 */
	public static String getLanguageIgnoringDefault(String lc)
	{
		String language = null;
		if (lc != null)
		{
			lc = lc.toLowerCase();
			language = m_LCToLanguage.get(lc);
		}
		return language;
	}

	/**
	 * Get the language code for the given language.  If not supported, the default
	 * is returned.
	 * <p>
	 * Note: The broker must first be initialized with the appropriate properties.
	 * </p>
	 *
	 * @param language A language, for which to provide a language code.
	 * @return The associated language code.
	 */
	public static String getLC(String language)
	{
		String lc = getLCIgnoringDefault(language);
		if (lc == null)
		{
			lc = DEFAULT_LC;
		}
		return lc;
	}
    
	// Should a fallback to English be used?
	public synchronized static boolean hasAvailableLanguage(String a_lang)
	{
        // Called only to fill the cache, so the list is never null when it is read on the next
        // line.
        getAvailableLanguages();
		return m_availableLanguages.contains(a_lang);
	}

	/**
	 * Get a list of all languages for which resources are available.
	 */
	public synchronized static Enumeration<String> getAvailableLanguages()
	{
		if (m_availableLanguages == null)
		{
            // Into a hash map for quick lookup of duplicates and later use.
			Map<String, String> localizedFilenames = new HashMap<String, String>();
			// Need to handle the case where ResourceTest is running and not
			// the entire webtop.
		    try
			{
		    	// Call this to force the module to attempt to initialize the language properties
				WebtopProperties.getInstance();
				// Get all the keys (lc is all that is important)
				for (String lc : m_LCToLanguage.keySet())
				{
					// For each language code, get the language
					String language = getLanguage(lc);
					// Get the filename for the WebTop language properties file
					String fileName = "com/calravio/webtop/server/language/webtop-server-" + language + ".properties";
					// If the properties are available to this installation of WebTop, then add to available property list
					InputStream is = WebtopUtils.getResourceAsStream(fileName);
                    // Finding the resource is enough to count the language as available; the
                    // stream is closed at once.
                    if (is != null)
					{
                        localizedFilenames.put(language,language);
                        is.close();
					}
				}
			}
			catch (Exception e)
			{
                e.printStackTrace();
                // On failure, every configured language keyword is taken as available, whether or
                // not its resource exists.
                localizedFilenames = m_languageToLC;
			}
            
			m_availableLanguages = new ArrayList<String>();
			for (String language : localizedFilenames.keySet())
			{
				m_availableLanguages.add(language);
			}
		}
		return Collections.enumeration(m_availableLanguages);
	}

    /**
     * Refresh the cache of available languages from disk.
     */
    public static void refreshAvailableLanguages() {
        // The cache is not reset under the class lock that getAvailableLanguages uses.
        m_availableLanguages = null;
        // reinitialize the default and any languages specified by properties.
        init();
        // ensure that we clear the cache of any cached language resources
        ResourceManager.clearResourceCache();
        // refresh the list of languages
        getAvailableLanguages();
    }

    /**
	 * Get the language code of a language.
	 * <p>
	 * Note: The broker must first be initialized with the appropriate properties.
	 * </p>
	 *
	 * @param language A language, for which to provide a language code.
	 * @return The language code.
	 */
	public static String getLCIgnoringDefault(String language)
	{
		String lc = null;
		if (language != null)
		{
			language = language.toLowerCase();
			lc = m_languageToLC.get(language);
		}
		return lc;
	}

	/**
	 * Given a language code, get the appropriate Locale representation.
	 *
	 * @param lc A language code, for which to provide a Locale.
	 * @return The Locale representation of the given language code.
	 */
	public static Locale getLocale(String lc)
	{
		// Throws NullPointerException for a null code. Unknown codes give DEFAULT_LOCALE.
		Locale locale = LC2LOCALE.get(lc.toLowerCase());
		if (locale == null)
		{
			locale = LanguageToLCConverter.DEFAULT_LOCALE;
		}
		return locale;
	}

	public static String getLCForLanguageNumber(String languageNumber)
	{
		String lc;
		// Throws NullPointerException for a null argument. Unknown numbers give DEFAULT_LC.
		lc = ERPLC2ISOLC.get(languageNumber);
		if (lc == null)
			lc = ERPLC2ISOLC.get(languageNumber.toLowerCase());
		if (lc == null)
			lc = DEFAULT_LC;
        return lc;
	}

    /**
     * Returns the stop words for this locale.
     * @param a_lc The language code of the language whose stop words are requested.
     * @return The stop words.  The list is never null.
     */
    public synchronized static String[] getStopWords(String a_lc)
    {
        String[] stopWords = m_stopWords.get(a_lc);
        if (stopWords == null)
        {
            // Try to load the stop words.
            try
            {
                // The file is named after the language keyword, for example
                // "englishStopWords.txt", falling back to the default language.
                String stopWordsFileName = getLanguage(a_lc) + "StopWords.txt";
                InputStream is = WebtopUtils.getResourceAsStream(stopWordsFileName);
                Vector<String> words = new Vector<String>();
                WordValuesDictionary.loadFlat(is, words);
                is.close();
                stopWords = new String[words.size()];
                words.copyInto(stopWords);
                m_stopWords.put(a_lc, stopWords);
            } catch (Exception e)
            {
                // A stop words list for this language was not available.
                stopWords = new String[0];
                m_stopWords.put(a_lc, stopWords);
            }
        }
        return stopWords;
    }
    
    /**
     * Returns the analyzer for this locale.
     */ 
    public synchronized static Analyzer getAnalyzer(String a_lc, boolean a_index) {
      // The key joins the code and the flag, for example "entrue" or "enfalse", so index and
      // search analyzers are cached separately.
      Object o = m_analyzers.get(a_lc + a_index);
      if (o == null)
      {
        String[] stopWords = getStopWords(a_lc);
        if (stopWords == null) {
          stopWords = new String[0];
        }
        
        String language = getLanguage(a_lc);
        // Upper-cases the first letter to match SUPPORTED_LANGUAGES and the stemmer class names,
        // for example "german" becomes "German". An empty language throws here.
        language = language.substring(0,1).toUpperCase() + language.substring(1, language.length());
        // Use the snowball analyzer only when not indexing.
        boolean useSnowballAnalyzer = !a_index;
        if (useSnowballAnalyzer) {
          String analyzerClass = getClassFrom(language);
          if(StringUtil.notEmpty(analyzerClass)) {
            try {
              // Check that the snowball stemmer for this language is on
              // the classpath; otherwise fall back to the simple analyzer
              // below, or searching would fail.
              Class.forName(analyzerClass);
            } catch (ClassNotFoundException a_cnfe) {
              useSnowballAnalyzer = false;
            }
          } else {
            useSnowballAnalyzer = false;
          }
        }
        if (useSnowballAnalyzer) {
          o = new SnowballAnalyzer(language, stopWords);
        } else {
          final String[] stop = stopWords;
          // The fallback splits on whitespace, lowercases, then removes stop words, with no
          // stemming.
          o =  new Analyzer() {
            public TokenStream tokenStream(String fieldName, Reader reader) {
              TokenStream result = new WhitespaceTokenizer(reader);
              result = new LowerCaseFilter(result);
              result = new StopFilter(result, stop);
              return result;
            }
          };
        }
        m_analyzers.put(a_lc + a_index, (Analyzer) o);
      }
      return ((Analyzer)o);
      
    }

	/**
	 * Print out some information about the configuration of this converter.
	 *
	 * @param a_printStream The stream to which the information will be written.
	 */
	public static void print(PrintStream a_printStream)
	{
		a_printStream.println("From language to lc:");
		a_printStream.println("-----------------------");
		// Call this to force the module to attempt to initialize the language properties
		init();
		for (String lang : m_languageToLC.keySet())
		{
			String lc = m_languageToLC.get(lang);
			a_printStream.println(lang + " - " + lc);
		}
		a_printStream.println();
		a_printStream.println("From lc to language:");
		a_printStream.println("-----------------------");
		for (String lc : m_LCToLanguage.keySet())
		{
			String lang = m_LCToLanguage.get(lc);
			a_printStream.println(lc + " - " + lang);
		}
		a_printStream.println();
		a_printStream.println("Installed languages:");
		a_printStream.println("-----------------------");
        Enumeration<String> e = getAvailableLanguages();
        while (e.hasMoreElements()) {
            String lang = e.nextElement();
            a_printStream.println(lang);
        }
	}
	
	/**
	 * Given a language, get the name of the snowball stemmer class
	 * used for custom tokenisation of search/resource content.
	 * @param language The language
	 * @return The stemmer class name for the language supplied, or an
	 * empty string if the language is not supported.
	 */
	private static String getClassFrom(String language)
	{
		String languageClass = "";
		
		if (SUPPORTED_LANGUAGES.contains(language))
			languageClass = "net.sf.snowball.ext." 
					+ language 
					+ "Stemmer";
		
		return languageClass;
	}
}
