package com.calravio.erp.server.fd.pipeline.cache;

import jargs.gnu.CmdLineParser;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class can be used around a CmdLineParser to automatically create a
 * usage string. 
 * <p>
 * The class mimics most of the methods from CmdLineParser so can be used as a
 * drop in replacement, except for the parse method which is replaced by
 * parseWithHelpCheck. All args methods will work on this class as well.
 * <p>
 * Use it like this: 
 * <pre><code>
 *     AutoHelpParser parseHelper = new AutoHelpParser();
 *     Option optionA = parseHelper.addStringOption('a', "wokki"); 
 *     Option optionB = parseHelper.addBooleanOption('b',"wookie"); 
 *     parseHelper.addHelp(optionA,"a String Option");  
 *     parseHelper.addHelp(optionB, "a boolean Option");
 *     // parse our arguments
 *     parseHelper.parseWithHelpCheck(args);
 * </code></pre>
 * This example creates a parseHelper which supports the '-a' argument with 
 * a string value, and the '-b' argument which is a boolean flag.
 * <p>
 * After the parseHelper has parsed the option strings, we can ask the 
 * parseHelper to print out the helpstrings for us:
 * <code><pre>
 *    parseHelper.printUsage();
 * </code></pre>
 * and it will print out something like:
 * <pre>
 *    usage: prog [options]
 *     -a/--wokki:         a String Option
 *     -b/--wookie:        a boolean Option
 * </pre> 
 * It should be mentioned that this AutoHelpParser class automatically adds a 
 * -h/--help argument to the CmdLineParser, which is handled by the  
 * printUsage method.
 *     
 */
public class AutoHelpParser {

   /**
    * The CmdLineParser which is the delegate for this AutoHelpParser.
    */
   private CmdLineParser m_delegatedParser;
   /**
    * The helparg which causes us to print a usage when asked for.
    */
   private CmdLineParser.Option m_helpOption;
   /**
    * The collection of optionnames and their helpstrings. 
    */
   private Map                  m_optionHelpStrings;
   /**
    * A boolean which remembers if we have been asked for help.
    */
   private boolean              m_askedForHelp;
   /**
    * The maximum length of all the options.
    */
   private int                  m_maxOptionNamesLength;

   /**
    * The number of additional spaces between the option and the help text.
    */
   private static final int ADDITIONALSPACE = 3;

   /**
    * Normal constructor for creating a autohelpparser. it delegates to a 
    * cmdlineparser object to do all the heavy lifting.
    */
   public AutoHelpParser() {
      // All option registration goes through this delegate; this class itself keeps only the help
      // texts and the column width used to print them.
      this.m_delegatedParser = new CmdLineParser();
      // A LinkedHashMap makes printUsage list options in the order addHelp was first called for
      // them.
      this.m_optionHelpStrings = new LinkedHashMap();
      this.m_askedForHelp = false;
      // printUsage lists only options given a text through addHelp, so the -h/--help option
      // registered below is not listed on its own account.
      this.m_maxOptionNamesLength = 0;

      // always add ourself as a help option.
      m_helpOption = addBooleanOption('h', "help");

   }

   /**
    * This method adds a help to a commandlineoption. 
    * This method can be used to set description of the accompanying argument.
    * @param a_option The option which should get the help text.
    * @param a_helpString The help string that should be printed for the
    *        option.
    * @return the same Option instance that was added via a_option.
    */
   public CmdLineParser.Option addHelp(CmdLineParser.Option a_option,
      String a_helpString) {
      // we postpend the : to the option strings, for prettyprinting
      // purposes.
      String optionNames =
         " -" + a_option.shortForm() + "/" + "--" + a_option.longForm() + ":";
      // update the max length
      m_maxOptionNamesLength =
         Math.max(m_maxOptionNamesLength, optionNames.length());
      // The key is the formatted name, e.g. " -a/--wokki:" (12 characters). A second addHelp for
      // the same option overwrites the text but keeps the original position. The maximum width
      // only ever grows.
      m_optionHelpStrings.put(optionNames, a_helpString);
      return a_option;
   }

   /**
    * This method prints a usage string, with a brief description of all 
    * the options that are added to the parser.
    */
   public void printUsage() {
      // extra space for ':' and an extra space.
      final int additionalSpace =  ADDITIONALSPACE;

      // start with the basic usage string.
      System.err.println("usage: prog [options]");

      // now we print all the options and their helpstrings.
      for (Iterator i = m_optionHelpStrings.entrySet().iterator(); i
         .hasNext();) {
         // Every entry is like: -a/--dinges: information about the dinges
         Map.Entry entry = (Map.Entry) i.next();
         // Keys and values are always Strings, because addHelp is the only place that fills this
         // map.
         String optionNames = (String) entry.getKey();
         String helpString = (String) entry.getValue();
         // split the helpstring on newlines
         String[] splitHelpStrings = helpString.split("\n");

         // we print out the first line with optionname, the rest have 
         // whitespace in front of them.
         for (int j = 0; j < splitHelpStrings.length; j++) {
            // split drops trailing empty strings, so a trailing newline adds no blank line. An
            // empty help text still yields one element, which prints the option name with nothing
            // after it.
            if (j == 0) {
               // With " -a/--wokki:" (12) and " -b/--wookie:" (13) the maximum is 13. The -a line
               // therefore gets 13 - 12 + 3 = 4 spaces and the -b line gets 3, so both texts start
               // at column 16. The filler is never shorter than ADDITIONALSPACE, since no name is
               // longer than the maximum.
               System.err.println(optionNames
                  + getFiller(m_maxOptionNamesLength - optionNames.length()
                     + additionalSpace) + splitHelpStrings[j]);

            } else {
               // Continuation lines get the maximum plus ADDITIONALSPACE spaces (16 in the example
               // above), so they line up under the first line's text.
               System.err.println(getFiller(m_maxOptionNamesLength
                  + additionalSpace)
                  + splitHelpStrings[j]);
            }
         }

      }

   }

   /**
    * Parses a commandline using the delegated parser. See parseWithhelpCheck
    * for details. Uses a localespecifc locale.
    * @param a_args The arguments to parse.
    * @return true of false, meaning if the parser was asked for help or not.
    * @throws CmdLineParser.IllegalOptionValueException
    * @throws CmdLineParser.UnknownOptionException
    */
   public boolean parseWithHelpCheck(String[] a_args)
      throws CmdLineParser.IllegalOptionValueException,
         CmdLineParser.UnknownOptionException {
      // The default locale is handed to the delegate's parse unchanged.
      return parseWithHelpCheck(a_args, Locale.getDefault());
   }

   /**
    * This method acts similar to the CmdLineParser.parse method. 
    * <p>
    * If the commandline tool is invoked with the -h/--help flag, this method
    * will print the usage string, and TRUE is returned.
    * From within the main method of your tool this should be:
    * <code><pre>
    * if (parseHelper.parseWithHelpCheck(args)) {
    *    // we have been asked for help.
    *    return;
    * }
    * // do whatever
    * </code></pre>
    * This method also keeps track of wether the tool was asked for help or 
    * not.
    * @see CmdLineParser#parse(String[],Locale)
    * @param a_args The arguments to parse.
    * @param a_locale The locale to use.
    * @return true of false, meaning if the parser was asked for help or not.
    * @throws CmdLineParser.IllegalOptionValueException
    * @throws CmdLineParser.UnknownOptionException
    */
   public boolean parseWithHelpCheck(String[] a_args, Locale a_locale)
      throws CmdLineParser.IllegalOptionValueException,
         CmdLineParser.UnknownOptionException {
      // check the built in help option.
      m_delegatedParser.parse(a_args, a_locale);
      // parse runs first and its exceptions propagate. So if an unknown option or bad value
      // appears alongside -h, nothing is printed and the help flag is not set. Comparing from
      // Boolean.TRUE keeps a null value (-h absent) from throwing.
      if (Boolean.TRUE.equals(m_delegatedParser.getOptionValue(m_helpOption))) {
         // Once set, this stays true for the life of the object; a later parse without -h does not
         // reset it.
         m_askedForHelp = true;
         // Usage goes to System.err. Stopping the tool is left to the caller, which learns of it
         // from the return value.
         this.printUsage();
         return true;
      }
      return false;
   }

   /**
    * Delegate call to m_delegatedParser. 
    * @see CmdLineParser#addStringOption(String)
    * @param a_longOption The longOption string to add.
    * @return the Option that is added
    */
   public CmdLineParser.Option addStringOption(String a_longOption) {
      return m_delegatedParser.addStringOption(a_longOption);
   }

   /**
    * Delegate call to m_delegatedParser. 
    * @see CmdLineParser#addStringOption(char,String)
    * @param a_shortOption The shortOption to add.
    * @param a_longOption The longOption to add.
    * @return the Option that is added
    */
   public CmdLineParser.Option addStringOption(char a_shortOption,
      String a_longOption) {
      return m_delegatedParser.addStringOption(a_shortOption, a_longOption);
   }

   /**
    * Delegate call to m_delegatedParser. 
    * @see CmdLineParser#addBooleanOption(String)
    * @param a_longOption The longOption to add.
    * @return the Option that is added
    */
   public CmdLineParser.Option addBooleanOption(String a_longOption) {
      return m_delegatedParser.addBooleanOption(a_longOption);
   }

   /**
    * Delegate call to m_delegatedParser. 
    * @see CmdLineParser#addBooleanOption(char,String)
    * @param a_shortOption the shortOption to add.
    * @param a_longOption The longOption to add.
    * @return the Option that is added
    */
   public CmdLineParser.Option addBooleanOption(char a_shortOption,
      String a_longOption) {
      return m_delegatedParser.addBooleanOption(a_shortOption, a_longOption);
   }

   /**
    * Delegate call to m_delegatedParser. 
    * @see CmdLineParser#addDoubleOption(String)
    * @param a_longOption The longOption to add.
    * @return the Option that is added
    */
   public CmdLineParser.Option addDoubleOption(String a_longOption) {
      return m_delegatedParser.addDoubleOption(a_longOption);
   }

   /**
    * Delegate call to m_delegatedParser. 
    * @see CmdLineParser#addDoubleOption(char, String)
    * @param a_shortOption The shortOption to add.
    * @param a_longOption The longOption to add.
    * @return the Option that is added
    */
   public CmdLineParser.Option addDoubleOption(char a_shortOption,
      String a_longOption) {
      return m_delegatedParser.addDoubleOption(a_shortOption, a_longOption);
   }

   /**
    * Delegate call to m_delegatedParser. 
    * @see CmdLineParser#addIntegerOption(String)
    * @param a_longOption The longOption to add.
    * @return the Option that is added
    */
   public CmdLineParser.Option addIntegerOption(String a_longOption) {
      return m_delegatedParser.addIntegerOption(a_longOption);
   }

   /**
    * Delegate call to m_delegatedParser. 
    * @see CmdLineParser#addIntegerOption(char, String)
    * @param a_shortOption The shortOption to add.
    * @param a_longOption The longOption to add.
    * @return the Option that is added
    */
   public CmdLineParser.Option addIntegerOption(char a_shortOption,
      String a_longOption) {
      return m_delegatedParser.addIntegerOption(a_shortOption, a_longOption);
   }

   /**
    * Delegate call to m_delegatedParser. 
    * @see CmdLineParser#addLongOption(String)
    * @param a_longOption The longOption to add.
    * @return the Option that is added
    */
   public CmdLineParser.Option addLongOption(String a_longOption) {
      return m_delegatedParser.addLongOption(a_longOption);
   }

   /**
    * Delegate call to m_delegatedParser. 
    * @see CmdLineParser#addLongOption(char, String)
    * @param a_shortOption The shortOption to add.
    * @param a_longOption The longOption to add.
    * @return the Option that is added
    */
   public CmdLineParser.Option addLongOption(char a_shortOption,
      String a_longOption) {
      return m_delegatedParser.addLongOption(a_shortOption, a_longOption);

   }

   /**
    * Delegate call to m_delegatedParser. 
    * @see CmdLineParser#addOption(Option)
    * @param a_option The option to add.
    * @return the Option that is added
    */
   public CmdLineParser.Option addOption(CmdLineParser.Option a_option) {
      return m_delegatedParser.addOption(a_option);

   }

   /**
    * Delegate call to m_delegatedParser. 
    * @see CmdLineParser#getOptionValue(Option)
    * @param a_option The option for which we want the value.
    * @return The value of option given.
    */
   public Object getOptionValue(CmdLineParser.Option a_option) {
      return m_delegatedParser.getOptionValue(a_option);
   }

   /**
    * Delegate call to m_delegatedParser. 
    * @see CmdLineParser#getOptionValue(Option,Object)
    * @param a_option The option for which we want the value.
    * @param a_default The default value if the option is not set.
    * @return The value of option given.
    */
   public Object getOptionValue(CmdLineParser.Option a_option,
      Object a_default) {
      return m_delegatedParser.getOptionValue(a_option, a_default);
   }

   /**
    * Delegate call to m_delegatedParser. 
    * @see CmdLineParser#getOptionValues(Option)
    * @param a_option The option for which we want the value.
    * @return The value of option given.
    */
   public List getOptionValues(CmdLineParser.Option a_option) {
      return m_delegatedParser.getOptionValues(a_option);
   }

   /**
    * Delegate call to m_delegatedParser. 
    * @see CmdLineParser#getRemainingArgs()
    * @return The arguments that have not been processed.
    */
   public String[] getRemainingArgs() {
      return m_delegatedParser.getRemainingArgs();
   }

   /**
    * @return Returns the askedForHelp.
    */
   public final boolean wasAskedForHelp() {
      // False until some parseWithHelpCheck call has seen -h/--help; true from then on.
      return m_askedForHelp;
   }

   /**
    * Creates a string of spaces of the length specified.
    * @param a_size the length of the filler string.
    * @return A string of whitespace of the specified length.
    */
   static final String getFiller(int a_size) {
      // A negative size throws NegativeArraySizeException, and a size of 0 gives the empty string.
      // printUsage never passes less than ADDITIONALSPACE.
      char[] filler = new char[a_size];
      Arrays.fill(filler, ' ');
      return new String(filler);
   }
}
