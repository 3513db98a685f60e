package com.calravio.webtop.server.util;

import com.calravio.webtop.server.lang.Contract;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * This class is intended to provide easy-to-do handling of command
 *  line options and parameters.
 * <p>
 * Options are command line entries that start with a dash. They can be
 * followed by an option argument. All entries that are not options or
 * option arguments are called parameters.
 * <p>
 * If the command line cannot be parsed, a <i>ParseException</i> is thrown.
 */

public class CommandLine {
  /**
   * Inner class to parametrize CommandLine
   * with respect to what it accepts as "clumped" options and the like.
   * May be modified, e.g.:
   * commandLine.optionStyle().allowClumped(false);
   * could ban things like, "foo -xzf bar".
   */
  public  class OptionStyle {

    /**
     * See {@link #allowClumped}.
     */
    private boolean myIsClumpedAllowed;

    /**
     * See {@link #allowClumpWithArgument}.
     */
    private boolean myIsClumpWithArgumentAllowed;

    /**
     * See {@link #allowMixed}.
     */
    private boolean myIsMixedAllowed;

    /**
     * See {@link #allowSingleDashLong}.
     */
    private boolean myIsSingleDashLongAllowed;

    /**
     * See {@link #allowDoubleDashShort}.
     */
    private boolean myIsDoubleDashShortAllowed;

    /**
     * See {@link #allowOptionLikeArgument}.
     */
    private boolean myIsOptionLikeArgumentAllowed;

    /**
     * See {@link #allowSlash}.
     */
    private boolean myIsSlashAllowed;

    /**
     * Creates OptionStyle with defaults.
     */
    OptionStyle() {
      this.reset();
    }

    /**
     * Restores the default settings.
     */
    public void reset(){
      // Defaults accept clumps like "-la", clumps with a trailing argument, options mixed with
      // parameters and long options after one dash; short options after "--", option-like
      // arguments and '/' as a prefix start off rejected.
      myIsClumpedAllowed = true;
      myIsClumpWithArgumentAllowed = true;
      myIsMixedAllowed = true;
      myIsSingleDashLongAllowed = true;
      myIsDoubleDashShortAllowed = false;
      myIsOptionLikeArgumentAllowed = false;
      myIsSlashAllowed = false;
    }

    /**
     * If set true, allows clumped options. If set false, disallows clumped
     * options.
     */
    public void allowClumped(boolean b) {
      myIsClumpedAllowed = b;
    }

    /**
     * Queries whether clumped options are allowed.
     */
    public boolean isClumpedAllowed() {
      return myIsClumpedAllowed;
    }

    /**
     * If set true, allows a clump of options to be followed by an argument.
     * If set false, the option clump may not be followed by an argument.
     */
    public void allowClumpWithArgument(boolean b) {
      myIsClumpWithArgumentAllowed = b;
    }

    /**
     * Queries whether a clump of options may be followed by an argument.
     */
    public boolean isClumpWithArgumentAllowed() {
      return myIsClumpWithArgumentAllowed;
    }

    /**
     * If set true, allows exchanging options and parameters.
     * If set true, allows, e.g.:
     * <ul>
     * <li> "-a first -b second parameter1"</li>
     * </ul>
     * or, e.g.:
     * <ul>
     * <li> "parameter -a first -b second parameter1"</li>
     * </ul>
     * .
     */
    public void allowMixed(boolean b) {
      myIsMixedAllowed = b;
    }

    /**
     * Queries whether mixed options and parameters are allowed.
     */
    public boolean isMixedAllowed() {
      return myIsMixedAllowed;
    }

    /**
     * If set true, the entry following an option that must have an
     * argument is always taken as its argument, even if it looks like an
     * option itself.
     */
    public void allowOptionLikeArgument(boolean b) {
      myIsOptionLikeArgumentAllowed = b;
    }

    /**
     * Queries whether option like arguments are allowed.
     */
    public boolean isOptionLikeArgumentAllowed() {
      return myIsOptionLikeArgumentAllowed;
    }

    /**
     * If set true, allows options to start with '/' as well as '-'.
     */
    public void allowSlash(boolean b) {
      myIsSlashAllowed = b;
    }

    /**
     * Queries whether '/' is allowed in addition to '-'.
     */
    public boolean isSlashAllowed() {
      return myIsSlashAllowed;
    }

    /**
     * If set true, allows long options with a single dash.
     */
    public void allowSingleDashLong(boolean b) {
      myIsSingleDashLongAllowed = b;
    }

    /**
     * Queries whether long options with a single dash are allowed.
     */
    public boolean isSingleDashLongAllowed() {
      return myIsSingleDashLongAllowed;
    }

    /**
     * If set true, allows short options with double dash.
     */
    public void allowDoubleDashShort(boolean b) {
      myIsDoubleDashShortAllowed = b;
    }

    /**
     * Queries whether short options with double dash are allowed.
     */
    public boolean isDoubleDashShortAllowed() {
      return myIsDoubleDashShortAllowed;
    }
  }

  /**
   * Defines valid options. Allows comparison of options with
   * possible options.
   */
  public static class ValidOptions{

    /**
     * Maps option names to whether the option may have an argument.
     */
    private Map mayHaveAnArgMap;

    /**
     * Maps option names to whether the option may have no argument.
     */
    private Map mayHaveNoArgMap;

    /**
     * See: {@link #allowUnknown}.
     */
    private boolean unknownMayHaveAnArg = false;

    /**
     * See: {@link #allowUnknown}.
     */
    private boolean unknownMayHaveNoArg = false;

    /**
     * Constructs an empty set of valid options.
     */
    ValidOptions(){
      this.reset();
    }

    /**
     * Adds an option to the valid options.
     */
    public void allowOption(String option,
                            boolean mayHaveAnArg,
                            boolean mayHaveNoArg){
      // The require message is only built when contracts are on and the name is empty, so an empty
      // name is never registered while checks are active.
      Contract.require (!Contract.isOff() && "".equals (option)
          ? "the empty string is not a valid option name" : null);

      // Both maps are always written together, so a key present in one is present in the other;
      // isOption unboxes both values without a null check and relies on this.
      mayHaveAnArgMap.put (option, mayHaveAnArg);
      mayHaveNoArgMap.put (option, mayHaveNoArg);
    }

    /**
     * Adds an option that must have an argument to the valid options.
     */
    public void allowArg(String option){
      allowOption(option, true, false);
    }

    /**
     * Adds a flag to the valid options.
     */
    public void allowFlag(String option){
      allowOption(option, false, true);
    }

    /**
     * Adds an option with an optional argument to the valid options.
     */
    public void allowFlarg(String option){
      allowOption(option, true, true);
    }

    /**
     * Adds multiple options to the valid options.
     *
     * @param a_flagOptionList list of String objects, option names without
     *   leading '-'s.
     * @param a_flargOptionList list of String objects.
     * @param a_argOptionList list of String objects.
     */
    public final void allow(Collection a_flagOptionList,
        Collection a_flargOptionList,
        Collection a_argOptionList){

      int i;
      Collection [] s_newOptionsList =
          { a_flagOptionList, a_flargOptionList, a_argOptionList };
      boolean [] s_mayHaveAnArgList = { false, true, true };
      boolean [] s_mayHaveNoArgList = { true, true, false };

      // The three groups map, in order, to flag (no argument), flarg (optional argument) and arg
      // (mandatory argument); the two boolean tables line up with this order by index.
      for (i=0; i<3; i++){
        boolean optionMayHaveAnArg   = s_mayHaveAnArgList[i];
        boolean optionMayHaveNoArg   = s_mayHaveNoArgList[i];

        Iterator list = s_newOptionsList[i].iterator();
        while (list.hasNext()){
          String option = (String) list.next();
          // A name that appears in more than one group takes the settings of the later group,
          // because allowOption overwrites the entry.
          allowOption (option, optionMayHaveAnArg, optionMayHaveNoArg);
        }               // while there are more options in same group
      }                 // for each group
    }

    /**
     * Sets the valid options equal to the options given.
     */
    public final void allowJust(Collection a_flagOptionList,
        Collection a_flargOptionList,
        Collection a_argOptionList){
      disallowAll();
      allow (a_flagOptionList, a_flargOptionList, a_argOptionList);
    }

    /**
     * See {@link #allowUnknown(boolean,boolean)}.
     */
    public void allowUnknown(){
      allowUnknown (true, true);
    }

    /**
     * If set true, allows unknown options.
     * If set true, allows. e.g. "--foo" to be found in the command line if no
     * options are valid.
     */
    public void allowUnknown(boolean a_unknownMayHaveAnArg, boolean
        a_unknownMayHaveNoArg) {
      unknownMayHaveAnArg = a_unknownMayHaveAnArg;
      unknownMayHaveNoArg = a_unknownMayHaveNoArg;
    }

    /**
     * Disallows an option.
     */
    public void disallow(String option){
      // A disallowed option stays registered with both flags false, so isOption rejects it even
      // when unknown options are allowed.
      allowOption(option, false, false);
    }

    /**
     * Disallows all options, including unknown ones.
     */
    public void disallowAll(){
      mayHaveAnArgMap = new HashMap();
      mayHaveNoArgMap = new HashMap();
      disallowUnknown();
    }

    /**
     * See {@link #allowUnknown}.
     */
    public void disallowUnknown(){
      allowUnknown (false, false);
    }

    /**
     * Queries whether an option may have an argument or not.
     * @return true, if the option may have an argument or is not registered,
     *   false otherwise.
     */
    public boolean mayHaveAnArg(String option){

      // Unregistered names answer true here and in mayHaveNoArg, so an unknown option accepted via
      // allowUnknown may both take and omit an argument, whatever unknownMayHaveAnArg says.
      return (!mayHaveAnArgMap.containsKey(option) ||
          ((Boolean) (mayHaveAnArgMap.get(option))).booleanValue());
    }

    /**
     * Queries whether an option may have no argument or not.
     * @return true, if the option may have no argument or is not registered,
     *   false otherwise.
     */
    public boolean mayHaveNoArg(String option){
      return (!mayHaveNoArgMap.containsKey(option) ||
          ((Boolean) (mayHaveNoArgMap.get(option))).booleanValue());
    }

    /**
     * Clears the valid options set (i. e. disallows all options).
     */
    public void reset(){
      disallowAll();
    }

    /**
     * Queries whether an option is valid.
     * @param option the option string to be queried.
     * @return <br><code>true</code>, if the valid options include
     * option, or if unknown options are allowed. Otherwise,
     *         false is returned.
     */
    boolean isOption(String option){

      boolean optionExists = (mayHaveAnArgMap.containsKey(option));
      if (optionExists){
        boolean mayHaveAnArg = ((Boolean) mayHaveAnArgMap.get(option))
            .booleanValue();
        boolean mayHaveNoArg = ((Boolean) mayHaveNoArgMap.get(option))
            .booleanValue();

        // A registered option with both flags false is not valid, which is how disallow works.
        return (mayHaveAnArg || mayHaveNoArg);
      }
      else if (isUnknownAllowed()){
        return true;
      }
      else{
        return false;
      }
    }

    /**
     * Queries whether an option is valid with respect to its length.
     * @param option the option string to be queried.
     * @param isAllowedForShort whether short options (length &lt;= 1) are
     *   allowed.
     * @param isAllowedForLong whether long options (length &gt; 1) are
     *   allowed.
     * @return <br><code>true</code>, if the option is valid and its
     *   length is allowed. Otherwise, false is returned.
     */
    boolean isOption(String option, boolean
        isAllowedForShort,
        boolean isAllowedForLong){

      // Length 1 or less counts as short, so "v" is short and "vv" is long; the empty string
      // counts as short.
      return isOption(option)  &&
          ( (option.length() <= 1 && isAllowedForShort)
          || (option.length() >  1 && isAllowedForLong));
    }

    /**
     * Example for an option clump: "-la"
     * Queries whether a string can be a concatenation of options.
     * The given string is split into single options, which have
     * to be in the list of valid options for <code>true</code> to be
     * returned.
     * @return <br><code>true</code>, if a string can be a concatenation of
     *         options.Otherwise, false.
     */
    boolean isOptionClump(String options){

      boolean result = true;
      // A one-character string is never a clump, so "-v" can only be a single option and never
      // both at once.
      if (options.length() <= 1)
        result = false;
      else {
        char [] optionsArray = options.toCharArray();
        for (int i = 0; (result && (i < optionsArray.length)); i++){
          String option = String.valueOf(optionsArray[i]);

          // only the last option of the clump may require an argument
          result = (isOption(option)
                    && ((i == (optionsArray.length -1))
                        || mayHaveNoArg (option)));
        }
      }
      return result;
    }

    /**
     * Splits a string into an option and the rest.
     * A valid option is found, if it is a prefix of the string and either
     * has the same length as the string, or may have an argument directly
     * following.
     *
     * @param s the string to split.
     * @return <br>The length of the valid option found, if exactly one
     *   is found.
     *         <br>Otherwise, <code>0</code>
     */
    int split(String s, boolean
        mayHaveShortOption,
        boolean mayHaveLongOption){

      // Only registered names are tried, so with only allowUnknown set, an option written without
      // '=' never splits here.
      Set validOptions = mayHaveAnArgMap.keySet();
      int optionBegin = 0;

      Iterator e = validOptions.iterator();
      while (e.hasNext()){
        String validOption = (String) e.next();

        if (((validOption.length() <= 1) && mayHaveShortOption)
            || ((validOption.length()  > 1) && mayHaveLongOption)){
          // A prefix match lets an argument be attached directly: with "o" allowing an argument,
          // "ofile" splits at 1 into option "o" and argument "file".
          if (s.startsWith(validOption)){
            if (
                (validOption.length() == s.length())

                || mayHaveAnArg (validOption)){
              // Two matching prefixes, such as "o" and "out" for "output", make the split
              // ambiguous; 0 is returned and the entry is then treated as a clump or reported
              // unknown.
              if (optionBegin != 0){
                // ambiguous: more than one option matches
                optionBegin = 0;
                break;
              }
              optionBegin = validOption.length();
            }
          }
        }
      }                 // while another valid option exists
      // Returns 0 when nothing matches; since the empty string is never registered, 0 never stands
      // for a real option length.
      return optionBegin;
    }

    /**
     *  See {@linkplain #allowUnknown}.
     */
    private boolean isUnknownAllowed(){
      return (unknownMayHaveAnArg || unknownMayHaveNoArg);
    }
  }                     // inner class ValidOptions

  /**
   * Represents the result of parsing a command line. The result can be
   * retrieved. This may only be done, if the parsing was successful.
   */
  public static class ParseResult {

    /**
     * Whenever an option has no argument, it is
     * associated with this object.
     */
    public static final String NO_ARGUMENT = new String("");

    /**
     * Associates options (keys) with parse results (Lists of Strings as
     * values).
     */
    private Map myOptions;

    /**
     * Collection of Strings.
     */
    private List myParameters;

    /**
     * Keeps track of the last option to associate the next argument with it.
     */
    private String myLastOption;

    /**
     * Creates an initial ParseResult object with options and parameters
     * being empty.
     */
    ParseResult(){
      this.reset();
    }

    /**
     * Retrieves the argument to an option. If the option has no
     * argument, an empty string is returned. It is possible to indicate
     * the absence of an argument
     * by using <code>parseResult.hasOption("o")</code> instead.
     * @param option short naming convention, e. g. "h" for help.
     * @return <code>null</code> if the option was not found. An empty string
     * if the option was found, but had no argument. The argument to the
     *    option, if the option had an argument.
     */

    public String getOptionArgument (char option){
        return getOptionArgument (String.valueOf (option));
    }


    /**
     * Provides convenience.
     */
    public String getOptionArgument (Character option){
        return getOptionArgument (option.toString());
    }

    /**
     * Retrieves the argument to an option. If the option has no
     * argument, an empty string is returned. It is possible to indicate
     * the absence of an argument
     * by using <code>parseResult.hasOption("o")</code> instead.
     * @param option short naming convention, e. g. "h" for help.
     * @return <code>null</code> if the option was not found. An empty string
     * if the option was found, but had no argument. The most recent
     *    argument to the option otherwise.
     */

    public String getOptionArgument (String option){
        String argument = null;
        // Each key holds one list entry per occurrence; an option given twice, like "-D a -D b",
        // returns "b" here.
        List arguments = (List) myOptions.get (option);
        if (arguments != null){
          int count = arguments.size();
          Contract.require (!Contract.isOff() && count == 0
              ? "entry in CommandLine.ParseResult.myOptions for option "
              + option + " must be non-empty" : null);
          // Every list is non-empty because putOption always adds an entry and the removal path
          // drops the key once its list empties.
          argument = (String) arguments.get (count-1);
        }
        return argument;
      }

    /**
     * In addition to getOptionArgument(), it returns a list of all
     * arguments, that were applied to an option.
     * @param option short naming convention, e. g. "h" for help.
     * @return list of all arguments. Returned with the most recently applied
     *    argument at end of index.
     */
    public List getOptionArguments (String option){
      // An option that never occurred yields a null list here, and an empty list is returned for
      // it.
      List arguments = (List) myOptions.get (option);
      List toReturn  = (arguments == null) ? new ArrayList()
          : new ArrayList ((Collection) arguments);
      return toReturn;
    }

    /**
     * All options for retrieval: option, list of arguments. An option
     * found has at least one argument as list entry. Option arguments are
     * ordered by appearance from oldest as index 0, to most recent at end
     * of index.
     * @return option => list of Strings: arguments in order of appearance.
     */
    public Map getAllOptions(){
      // Only the map is copied; the argument lists in it are the same objects the parser writes
      // to.
      Map allOptions = new HashMap (myOptions);
      return allOptions;
    }

    /**
     * @return list of parameters that were in the command line,
     *   left over after
     * taking all options and arguments away. A list of String objects,
     * given in their appearance in the command line.
     */
    public List getParameters(){
      List parametersClone = new ArrayList (myParameters);
      return parametersClone;
    }

    /**
     * @return <br><code>true</code> If the option given has been in the
     *   command line.
     *         <br>Otherwise, <code>false</code> is returned.
     */
    public boolean hasOption (char option){
      return hasOption (String.valueOf (option));
    }

    /**
     * Provides convenience.
     */
    public boolean hasOption (Character option){
      return hasOption (option.toString());
    }

    /**
     * @return <br><code>true</code> If the option given has been in the
     *   command line.
     *         <br>Otherwise, <code>false</code> is returned.
     */
    public boolean hasOption (String option){
      return myOptions.containsKey (option);
    }

    /**
     * Adds an occurrence of an option, initially without argument.
     * @param optionName the option found.
     */
    void putOption(String optionName){
      List optionArguments;
      if (myOptions.containsKey (optionName))
        optionArguments = (List) myOptions.get (optionName);
      else{
        optionArguments = new ArrayList();
        myOptions.put (optionName, optionArguments);
      }
      // Every occurrence first gets NO_ARGUMENT, which putArgument later replaces, so an option
      // with no argument still shows up with one entry.
      optionArguments.add (NO_ARGUMENT);
      myLastOption = optionName;
    }

    /**
     * Replaces the NO_ARGUMENT entry of the most recently added option by
     * an argument.
     *
     * @param optionArgument the argument to the most recently added
     *   option.
     */
    void putArgument (String optionArgument){
      Contract.require (!Contract.isOff() && myLastOption == null
          ? "there must be a last option" : null);
      Contract.require (!Contract.isOff() && !myOptions.containsKey (myLastOption)
          ? "the last option must occur in the list of parsed options" : null);

      List optionArguments = ((List) myOptions.get (myLastOption));
      int lastArgPos = optionArguments.size()-1;
      // Only the marker instance placed by putOption may be replaced, so an option can receive at
      // most one argument per occurrence.
      Contract.require (!Contract.isOff()
          && optionArguments.get (lastArgPos) != NO_ARGUMENT
          ? "may only replace NO_ARGUMENT" : null);
      optionArguments.set (lastArgPos, optionArgument);
    }

    /**
     * A convenience.
     * Computes putArgument(String) for all entries of the Enumeration, and
     * adds further ones by first adding the last option again by putOption().
     * An empty Enumeration removes the NO_ARGUMENT entry of the last option,
     * and the option itself if no entries are left.
     */
    private void putArgument (Enumeration optionArgumentList){
      // The name is saved because each putOption below sets myLastOption again, and later entries
      // must go to this same option.
      String currentLastOption = myLastOption;
      if (optionArgumentList.hasMoreElements()){
        String optionArgument = (String) (optionArgumentList.nextElement());
        putArgument (optionArgument);
        while ( optionArgumentList.hasMoreElements()){
          // A response file that expands to several lines adds one occurrence per line: "-I @dirs"
          // with two lines gives "I" two arguments.
          putOption(currentLastOption);
          optionArgument = (String) (optionArgumentList.nextElement());
          putArgument (optionArgument);
        }
        // Clearing it means a further putArgument without a new putOption fails its contract
        // instead of overwriting an argument.
        myLastOption = null;
      }
      else{
        List optionArguments = ((List) myOptions.get (myLastOption));
        int lastArgPos = optionArguments.size()-1;
        Contract.require (!Contract.isOff()
            && optionArguments.get (lastArgPos) != NO_ARGUMENT
            ? "may only remove NO_ARGUMENT" : null);
        // An empty response file used as an argument leaves the option as if given without one,
        // and drops it entirely if this was its only occurrence.
        optionArguments.remove (lastArgPos);
        if (optionArguments.size() == 0)
          myOptions.remove (myLastOption);
      }
    }

    /**
     * Adds a parameter.
     */
    void putParameter (String param){
      myParameters.add (param);
    }

    /**
     * Adds each element of an Enumeration as parameter.
     */
    void putParameter (Enumeration params){
      String param;
      while (params.hasMoreElements()){
        param = (String) (params.nextElement());
        myParameters.add (param);
      }
    }

    /**
     * Clears the result, i. e. makes all results empty.
     */
    void reset (){
      // New collections are created instead of clearing, so lists and maps handed out earlier keep
      // their contents.
      myOptions = new HashMap();
      myParameters = new ArrayList();
      myLastOption = null;
    }
  }

  /**
   * Thrown whenever parsing a command line fails.
   * The detail message is prepended by the
   * command line String that makes the parse fail, followed by a colon.
   * E. g.:
   * <pre><code>
   *  try{
   *    commandLine.parse();
   *    String resultingOption = commandLine.getOption("o");
   *    ...
   *  }
   *  catch (ParseException e){
   *    System.err.println ("parse error: " + e.getMessage());
   *  }
   * </code></pre>
   * may thus print: <pre><code>
   * "parse error: -x: unknown option"
   * </code></pre>
   */
  public static class ParseException extends Exception {
    /**
     * Constructs a ParseException with null as its error detail
     * message.
     */
    public ParseException() {
      super();
    }

    /**
     * Constructs a ParseException with the specified detail
     * message.
     *
     * @param s the String containing a detail message
     */
    public ParseException(String s) {
      super(s);
    }
  }

  /**
   * Expands the parameter of a command line by following
   *  response files, thereby expanding the command line.
   * This is achieved by recursively replacing
   * parameters that are file names (marked by the response file symbol)
   * by the lines of the file.
   */
  public static class ResponseFileExpander implements Enumeration {

    /**
     * The Strings resulting from the expansion.
     */
    private List myExpansionResult = new ArrayList();

    /**
     * Stores the Iterator that gives the Strings of the
     * expansion result.
     */
    private Iterator myIterator = null;

    /**
     * Remembers, whether to actually recursively expand.
     */
    private boolean myExpandRecursively = false;

    /**
     * Remembers, whether to trim the read lines.
     */
    private boolean myTrimLines = false;

    /**
     * Remembers, whether to skip the empty lines when reading.
     */
    private boolean mySkipEmptyLines = false;

    /**
     * Remembers, how a response file name starts (typically a '@' in DOS).
     */
    private String myResponseFileSymbol = "@";

    /**
     * Directory against which relative response file names are resolved,
     * or null for the working directory.
     */
    private String myDirectoryName = null;

    /**
     * Constructs a ResponseFileExpander that recursively expands, trims
     * lines, skips empty lines and uses '@' as response file symbol.
     * @see #ResponseFileExpander(java.lang.String,boolean,boolean,boolean,java.lang.String)
     */
    public ResponseFileExpander (String param) throws FileNotFoundException, IOException {
      this (param, true, true, true, "@");
    }

    /**
     * Expands a parameter if it is a response file.
     * @param param the parameter to expand.
     * @param expandRecursively Flag to decide whether to
     *   treat the lines of a response file as parameters that may again be
     *   response files.
     * @param trimLines Flag to decide whether to remove preceding and
     *   trailing whitespace of parameters. If a file contains "egg   ",
     *   then the parameter would be "egg" if this is true, and "egg   "
     *   otherwise.
     * @param skipEmptyLines Flag, whether to skip empty lines.
     * @param responseFileSymbol The sign that is being used to mark, that
     *   a parameter is a physical file. This can only occur at the beginning
     *   of a parameter.
     * @exception FileNotFoundException a response file
     *   is not in the file system. The thrown exception contains the
     *   file name in its message.
     * @exception IOException A file could not be read.
     */
    public ResponseFileExpander (String param, boolean
        expandRecursively, boolean trimLines, boolean skipEmptyLines,
        String responseFileSymbol)
        throws FileNotFoundException, IOException {

      myExpandRecursively   = expandRecursively;
      myTrimLines           = trimLines;
      mySkipEmptyLines      = skipEmptyLines;
      myResponseFileSymbol  = responseFileSymbol;

      addParameter (param);

      myIterator = myExpansionResult.iterator();
    }

    /**
     * An Enumeration interface.
     */
    @Override
    public boolean hasMoreElements(){
      return myIterator.hasNext();
    }

    /**
     * An Enumeration interface.
     */
    @Override
    public Object nextElement()
      throws NoSuchElementException {

      return myIterator.next();
    }

    /**
     * Expands parameter.
     * @param a_param a command line parameter.
     * @exception FileNotFoundException Thrown, if the parameter is a file that
     *   is not found. The thrown exception contains the file name in its
     *   message.
     * @exception IOException A file could not be read.
     */
    private void addParameter (String a_param) throws FileNotFoundException,
        IOException{

      if (!a_param.startsWith (myResponseFileSymbol))
        // if not a response file, directly add this param
        myExpansionResult.add (a_param);
      else {            // otherwise read it
        // A bare symbol such as "@" yields an empty file name, which is not a file and is reported
        // as not found.
        String fileName = a_param.substring (myResponseFileSymbol.length());
        File f = new File (fileName);
        if (myDirectoryName != null && !f.isAbsolute())
          f = new File (myDirectoryName, fileName);
        if (f.isFile()){
          BufferedReader br = new BufferedReader (new FileReader (f));
          try {
            String nextParam;
            while ((nextParam = br.readLine()) != null){
              if (myTrimLines){
                nextParam = nextParam.trim();
              }
              // Emptiness is checked on the trimmed line even when lines are not trimmed, so
              // whitespace-only lines are skipped when skipping is on.
              if (!(mySkipEmptyLines && nextParam.trim().equals(""))){
                if (myExpandRecursively)
                {
                  // expand the line relative to the response file's directory
                  String newDirectoryName = (new File (f.getAbsolutePath())).getParent();
                  Contract.check (!Contract.isOff() && newDirectoryName == null
                      ? "this file should have a parent directory" : null);
                  String currentDirectoryName = myDirectoryName;
                  try{
                    myDirectoryName = newDirectoryName;
                    addParameter (nextParam);
                  }
                  finally{
                    myDirectoryName = currentDirectoryName;
                  }
                }
                else {    // no recursive expansion
                  myExpansionResult.add (nextParam);
                }
              }
            }
          }
          finally {
            // The reader is closed even when a nested expansion throws, since that exception
            // passes through this finally.
            br.close();
          }
        }
        else {          // given file is not a file
          throw new FileNotFoundException ("response file \""
              + fileName + "\" not found");
        }
      }                 // if else response file
    }
  }

  /**
   * Reference to OptionStyle object.
   * It is not possible to arbitrarily change the object reference,
   * the object is final.
   */
  private final OptionStyle myOptionStyle = new OptionStyle();

  /**
   * Reference to ValidOptions object.
   * It is not possible to arbitrarily change the object reference,
   * the object is final.
   */
  private final ValidOptions myValidOptions = new ValidOptions();

  /**
   * See {@linkplain #parseResult}.
   */
  private final ParseResult myParseResult = new ParseResult();

  /**
   * The parameters of the most recent successful parse.
   */
  public String [] params = null;

  /**
   * The command line as an array of String objects. This is the array
   * that is being parsed and is not modified, thus suitable for diagnostic
   * purposes.
   */
  private String [] myCommandLine;

  /**
   * Creates a CommandLine object not yet connected to some command line.
   * In this case, getCommandLine() throws a NullPointerException.
   */
  public CommandLine(){
    // The default constructor leaves the command line null, so parse fails its contract and
    // getCommandLine throws until a line is set.
    setCommandLine (null);
  }

  /**
   * Constructs a CommandLine object with a command line, without parsing it.
   * @param a_commandLine the command line of a program.
   */
  public CommandLine(String [] a_commandLine){
    this();
    setCommandLine (a_commandLine);
  }

  /**
   * Constructs a CommandLine object and parses the command line.
   *
   * @param a_flagOptions Array of String objects, each one option
   *   without argument.
   * @param a_flargOptions Array of String objects, each one option
   *   with optional argument.
   * @param a_argOptions Array of String objects, each one option
   *   with a mandatory argument.
   */
  public CommandLine(String [] a_commandLine,
      String [] a_flagOptions,
      String [] a_flargOptions,
      String [] a_argOptions)
      throws ParseException{
    this (a_commandLine,
        arrayOfStringToList (a_flagOptions),
        arrayOfStringToList (a_flargOptions),
        arrayOfStringToList (a_argOptions));
  }

  /**
   * Constructs a CommandLine object with single character options
   * and parses the command line.
   *
   * @param a_commandLine the command line of a program.
   * @param a_flagOptions each character an option without argument,
   *   e.g. "isv".
   * @param a_flargOptions each character an option with optional argument.
   */
  public CommandLine(String [] a_commandLine,
      String a_flagOptions,
      String a_flargOptions)
      throws ParseException {

    this (a_commandLine, a_flagOptions,
        a_flargOptions, "");
  }

  /**
   * Constructs a CommandLine object with short options written as one
   * string and long options as arrays, and parses the command line.
   *
   * @param a_flagOptions each character an option without argument.
   * @param a_flargOptions each character an option with optional argument.
   * @param a_longFlagOptions long options without argument.
   * @param a_longFlargOptions long options with optional argument.
   */
  public CommandLine(String [] a_commandLine,
      String a_flagOptions,
      String a_flargOptions,
      String [] a_longFlagOptions,
      String [] a_longFlargOptions)
      throws ParseException{

    // Long-only variants pass an empty list for mandatory-argument options, so these constructors
    // cannot declare one.
    this
        (a_commandLine,
            combineOptions (a_flagOptions, a_longFlagOptions),
            combineOptions (a_flargOptions, a_longFlargOptions),
            new ArrayList());
  }

  /**
   * Constructs a CommandLine object with single character options
   * and parses the command line.
   *
   * @param a_flagOptions each character an option without argument.
   * @param a_flargOptions each character an option with optional argument.
   * @param a_argOptions each character an option with mandatory argument.
   */
  public CommandLine(String [] a_commandLine,
      String a_flagOptions,
      String a_flargOptions,
      String a_argOptions)
      throws ParseException{

    this (a_commandLine,
        stringToListOfString (a_flagOptions),
        stringToListOfString (a_flargOptions),
        stringToListOfString (a_argOptions));
  }

  /**
   * Constructs a CommandLine object, sets the valid options to just the
   * options given and parses the command line.
   *
   * @param a_commandLine command line to take into account.
   * @param a_flagOptions for all options without argument.
   * @param a_flargOptions for all options with optional argument.
   * @param a_argOptions for all options with mandatory argument.
   * @throws ParseException for faulty command line parse operations.
   */
  public CommandLine (String [] a_commandLine,
      Collection a_flagOptions,
      Collection a_flargOptions,
      Collection a_argOptions)
      throws ParseException{

    setCommandLine (a_commandLine);
    // Valid options must be set before parse runs; allowJust also clears any unknown-option
    // permission.
    validOptions().allowJust (a_flagOptions, a_flargOptions, a_argOptions);
    parse();            // needs valid CommandLine.validOptions
  }

  /**
   * Takes the strings of an array and combines them to a list.
   */

  private static List arrayOfStringToList
  (String [] a_list)
  {
    // The list is backed by the array; a null array is not accepted by Arrays.asList.
    List list = Arrays.asList (a_list);

    return list;
  }

  /**
   * Splits a string into a list of one character strings, one entry per
   * character.
   */

  private static List stringToListOfString
  (String s)
  {
    List v = new ArrayList ();
    for (int i=0; i < s.length(); i++){
       v.add (s.substring (i, i+1));
    }
    return v;
  }

  /**
   * Copies the strings of a collection into an array.
   */

  private static String [] vectorOfStringToArray
  (Collection a_collection)
  {
    String [] arr = new String[a_collection.size()];
    int index = 0;

    Iterator i = a_collection.iterator();
    while (i.hasNext()){
      String element = (String) i.next();
      arr[index++] = element;
    }

    return arr;
  }

  /**
   * Joins all options and returns a list, whose entries are
   * String objects for each single character of shortOptions, and for
   * each String of longOptions.
   * @param shortOptions one-character options.
   * @param longOptions all other options.
   * @return list of all options, one-character ones split into
   *   single strings.
   */

  private static List combineOptions
  (String shortOptions, String [] longOptions)
  {
    List options = stringToListOfString (shortOptions);
    for (int i = 0; i < longOptions.length; i++) {
        String longOption = longOptions[i];
        options.add (longOption);
    }
    return options;
  }

  /**
   * The style settings used when parsing.
   * Points to an object of type CommandLine.OptionStyle.
   */
  public OptionStyle optionStyle(){
    return myOptionStyle;
  }

  /**
   * The options accepted when parsing. May be modified, but mostly
   * set by the constructors.
   * Points to an object of static type CommandLine.ValidOptions.
   */
  public ValidOptions validOptions(){
    return myValidOptions;
  }

  /**
   * A group of results like options and their arguments and the list of
   * parameters.
   * Points to an object of static type CommandLine.ParseResult.
   */
  public ParseResult parseResult(){
    return myParseResult;
  }

  /**
   * Sets a new command line to parse.
   * @param a_commandLine command line as array of String. A copy is kept.
   */

  public  final void setCommandLine
  (String [] a_commandLine)
  {
    if (a_commandLine != null)
      a_commandLine      = a_commandLine.clone();
    myCommandLine      = a_commandLine;
  }

  /**
   * Retrieves the command line.
   * @return a copy of the command line as array of String.
   */
  public String [] getCommandLine
  (){
    return myCommandLine.clone();
  }

  /**
   * Retrieves the argument to an option. It is possible to indicate the
   * absence of an argument
   * by using <code>commandLine.hasOption ("o")</code> instead.
   * @param option short naming convention, e. g. "h" for help.
   * @return <code>null</code> if the option was not found. An empty string
   * if the option was found, but had no argument. The argument to the
   *    option, if the option had an argument.
   */

  public String getOption (Character option){
      return getOption (option.toString());
  }

  /**
   * Retrieves the argument to an option. If the option has no
   * argument, an empty string is returned. It is possible to indicate
   * the absence of an argument
   * by using <code>parseResult.hasOption("o")</code> instead.
   * @param option short naming convention, e. g. "h" for help.
   * @return <code>null</code> if the option was not found. An empty string
   * if the option was found, but had no argument. The argument to the
   *    option, if the option had an argument.
   */
  public String getOption (String option){
    return parseResult().getOptionArgument (option);
  }

  /**
   * Queries whether an option was contained in the command line.
   * @return <br><code>true</code> If the option given has been in the
   *   command line.
   *         <br><code>false</code> otherwise.
   */

  public boolean hasOption (Character option){
    return hasOption (option.toString());
  }

  /**
   * Queries whether an option was contained in the command line.
   * @return <br><code>true</code> If the option given has been in the
   *   command line.
   *         <br>Otherwise, <code>false</code> is returned.
   */

  public boolean hasOption (String option){
    return parseResult().hasOption (option);
  }

  /**
   * Parses the command line according to the valid options and the option
   * style. Results can be accessed by calls to CommandLine.getOption etc.
   * and by CommandLine.params.
   * @throws ParseException if the command line cannot be parsed.
   */
  public final void parse
  () throws ParseException{

    String arg;

    String lastOption = null; // most recently got option
    String [] args;
    int i;

    Contract.require (!Contract.isOff() && myCommandLine == null
        ? "command line must be non-null" : null);

    // Results from any earlier parse are discarded first, so each call starts from an empty state.
    parseResult().reset();

    args = myCommandLine;
    for (i=0; i < args.length; i++) {
      arg = args[i];

      // With option-like arguments allowed, an entry after an option that needs an argument is
      // taken as its argument before any other check, so "-o -x" gives "o" the argument "-x" and
      // even "--" is consumed this way.
      if (lastOption != null
          && !validOptions().mayHaveNoArg (lastOption)
          && optionStyle().isOptionLikeArgumentAllowed()
          ){
        // argument, not an option
        putArgument (arg);
        lastOption = null;
      }
      else if (arg.equals ("--")){

        // allow two dashes to be forwarded as parameters
        // until the command line is at an end
        ++i;
        while (i < args.length){
          putParameter (args[i++]);
        }

        // Undoes the loop's increment so i equals args.length and the outer loop ends.
        i--;            // in order just to exit the big loop now
      }
      else if ((arg.length() > 1) &&  // in order not to overshoot at "-"
          ((arg.charAt (0) == '-')
          || (optionStyle().isSlashAllowed() && (arg.charAt (0) == '/'))))
      {

        // Reached only when option-like arguments are not allowed, since the first branch takes
        // this case otherwise.
        if (lastOption != null && !validOptions().mayHaveNoArg (lastOption)){
          parseError ("option must have an argument", lastOption);
            // illegal option follows option
        }
        List parameters = parseResult().getParameters();
        int noOfParameters = parameters.size();
        // With mixing off, any parameter already collected makes a following option an error, so
        // all options must come before parameters.
        if (!optionStyle().isMixedAllowed() && noOfParameters > 0){
          String lastParameter = (String) parameters.get (noOfParameters - 1);
          parseError ("parameter inbetween options not allowed",
              lastParameter);
        }

        String option;

        // strip one or two dashes from front
        {
          boolean doubleDash;
          // Only "--" with something after it gets here, since a bare "--" was handled above.
          if (arg.startsWith ("--")){
            doubleDash = true;
            option = arg.substring (2);
          }
          else {
            doubleDash = false;
            option = arg.substring (1);
          }
          String argument = null;

          // get argument if any
          int equalsIndex = option.indexOf ('=');
          if (equalsIndex != -1){
            argument = option.substring (equalsIndex+1);

            if (argument.equals ("")){
              parseError ("nothing after '='", arg);
            }
            option = option.substring (0, equalsIndex);
            if (option.equals ("")){
              parseError ("nothing before '='", arg);
            }

          }                 // if equals sign found


          // verify if the given option is valid.

          // CAUTION! we assume that indeed a short or long option was
          // specified according to isSingleDashLongAllowed and
          // isDoubleDashShortAllowed to make single and clumps still possible.

          boolean shortAllowed = !doubleDash || optionStyle().isDoubleDashShortAllowed();
          boolean longAllowed  =  doubleDash || optionStyle().isSingleDashLongAllowed();
          // isSingle and isClump cannot be true at the same time
          int optionBegin = -9999;

          boolean isSingle, isClump;

          if (argument == null){
            // could be foo or foobar or any mixture of clump of single
            optionBegin = validOptions().split
                (option, shortAllowed, longAllowed);
            if (optionBegin == 0 && doubleDash
                && !validOptions().mayHaveAnArgMap.containsKey (option)
                && validOptions().isOption (option, shortAllowed, longAllowed)){
              optionBegin = option.length();
            }
            // The '=' form needs an exact valid name, while the bare form also accepts an attached
            // argument via split.
            isSingle = (optionBegin != 0);
          }
          else {        // argument != null
            isSingle = validOptions().isOption
                (option, shortAllowed, longAllowed);
          }

          // Clumps are considered only after a single dash; "--la" can only be a single long
          // option.
          isClump =
              (doubleDash ? false : optionStyle().isClumpedAllowed())
              && validOptions().isOptionClump (option);

          if (isSingle && isClump){
            parseError ("ambiguous option", arg);
          }
          else if (!isSingle && !isClump){
            parseError ("unknown option", arg);
          }
          Contract.check (!Contract.isOff() && isSingle == isClump
              ? "the option cannot be a single and a clump" : null);

          if (isSingle){

            // gather any force-appended argument
            if (argument == null && optionBegin < option.length()){
              // Text after the matched prefix becomes the argument: "-ofile" becomes option "o"
              // with argument "file".
              argument = option.substring (optionBegin);
              option   = option.substring (0, optionBegin);
            }

            // add single `flag'
            lastOption = option;
            parseResult().putOption (lastOption);
          }
          else {        // isClump --- clumps always consist of short options
            // note that otherwise with exchangeable dashes
            // -fool could be both option `f' followed argument `ool' or -f -o -o -l

            char [] options = option.toCharArray();
            // Every clump member is recorded; only the last one remains lastOption and may receive
            // the argument that follows.
            for (int j = 0; j < options.length; j++) {
              lastOption = String.valueOf (options[j]);
              parseResult().putOption (lastOption);
            }
          }             // clump

          if (argument != null){
            if (isClump && !optionStyle().isClumpWithArgumentAllowed()){
              parseError ("a clump of options may not have an argument", arg);
            }
            // For a clump only the last member is checked, since isOptionClump already required
            // the others to allow no argument.
            if (!validOptions().mayHaveAnArg (lastOption)){
              parseError ("option takes no argument", lastOption);
            }
            putArgument (argument);
            lastOption = null;
          }
        }
      }                 // argument is -option
      else if (lastOption != null && validOptions().mayHaveAnArg (lastOption)){
        // previous option may have an argument ..
        putArgument (arg);
        lastOption = null;
      }
      else {
        // we have a parameter here.
        putParameter (arg);
        lastOption = null;
      }
    }                   // for each command line entry

    // A mandatory-argument option at the very end has nothing left to consume and fails here.
    if (lastOption != null && !validOptions().mayHaveNoArg (lastOption)){
      parseError ("last option must have an argument", lastOption);
    }

    // convenience for accessing it
    params = vectorOfStringToArray (parseResult().getParameters());
  }

  /**
   * Adds an argument to the most recent option.
   * If the argument starts with the response file symbol '@', the
   * file is read and its lines are added as several arguments.
   * @param  arg the argument or the response file name.
   * @throws ParseException if a response file is not found or cannot be read.
   */
  private void putArgument (String arg) throws ParseException{

    Enumeration arguments = expandResponseFile (arg);
    parseResult().putArgument (arguments);
  }

  /**
   * Adds a parameter.
   * If the parameter starts with the response file symbol '@', the
   * file is read and its lines are added as several parameters.
   * @param  param the parameter or the response file name.
   * @throws ParseException if a response file is not found or cannot be read.
   */
  private void putParameter (String param)
      throws ParseException{

    parseResult().putParameter (expandResponseFile (param));
  }

  /**
   * Expands a command line entry that may be a response file.
   * @param  param the command line entry.
   * @return the entries resulting from the expansion.
   * @throws ParseException if a response file is not found or cannot be read.
   */
  private Enumeration expandResponseFile (String param)
      throws ParseException {

    Enumeration result = null;
    try {
      // Response files are always expanded recursively, trimmed, without empty lines and with "@",
      // regardless of the option style.
      result = new ResponseFileExpander (param, true, true, true, "@");
    }
    catch (FileNotFoundException e){
      parseError ("file not found: " + e.getMessage(), param);
    }
    catch (IOException e){
      parseError ("file could not be read: " + e.getMessage(), param);
    }

    // Null is never returned to the caller, because parseError always throws.
    return result;
  }

  /**
   * Clears the parse results and throws a ParseException.
   * @param  reason the reason for the error.
   * @param  useAsPrefixForExceptionMessage Gets output before the
   *   reason.
   * @throws ParseException always.
   */
  private void parseError(String reason, String useAsPrefixForExceptionMessage)
      throws ParseException{

    // Partial results are cleared so a failed parse never leaves half the options visible.
    parseResult().reset();
    params = null;

    // The prefix is the offending entry or option, giving messages like "-x: unknown option".
    throw new ParseException (useAsPrefixForExceptionMessage + ": " + reason);
  }
}
