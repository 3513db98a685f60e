package com.calravio.webtop.util;

public abstract class PipelineUtil
{
  public static final String SWING_ROOT_PACKAGE = "com.calravio.javaforms";

  /**
   * <p>
   * In java, identifiers must start with a letter, underscore or '$'. Following 
   * this, the remaining characters can be alphanumeric or '$' or '_'
   * </p>
   * <p>
   * Any invalid characters will be replaced by an '_'.
   * Any trailing '_' in the resulting string will be stripped off. If
   * the string starts with a digit, a '$' is prepended. Any other invalid
   * first character is dropped; if nothing else is left, "$" is returned.
   * A null name gives an empty string. Java keywords are not checked.
   * </p>
   * @param name the supposed java identifier
   * @return the original string or a modified (or an empty) string
   */
  public static String makeValidJava(String name)
  {
    // Null gives an empty string. An empty name also returns "", because the loop never runs.
    if (name == null)
      return "";

    StringBuffer newName = new StringBuffer(name.length());
    int nameLength = name.length();
    for (int i = 0; i < nameLength; i++)
    {
      char c = name.charAt(i);
      if (i == 0)
      {
        if (Character.isJavaIdentifierStart(c))
          newName.append(c);
        else
        {
          if (Character.isDigit(c))
            return makeValidJava("$" + name);
          else
          {
            // Drops an invalid first character that is not a digit and tries again, e.g. "-a"
            // gives "a".
            if (name.length() > 1)
              return makeValidJava(name.substring(1));
            else
              return "$";
          }
        }
      }
      else
      {  
        if (Character.isJavaIdentifierPart(c))
          newName.append(c);
        else
          newName.append('_');
      }
    }

    // strip all trailers of '_'
    for (int i = newName.length() - 1; i >= 0; i--)
    {
      if (newName.charAt(i) == '_')
        newName.deleteCharAt(i);
      else
        break;
    }
    return newName.toString();
  }

  /**
   * <p>
   * Eliminate the extraneous spaces, and other invalid stuff which we
   * do not want in directory names such as spaces etc.
   * </p>
   * <p>
   * The name is trimmed and all spaces are replaced with '_'. File path
   * separators are also replaced with '_' as well. A ':' is also replaced
   * with '_'. Any trailing and leading '_' will be stripped off.
   * </p>
   * @param dirName the original directory name being proposed
   * @return a valid directory name for the underlying filesystem
   */
  public static String makeValidDirName(String dirName)
  {
    // Null gives null. Input that is only spaces or separators gives an empty string.
    if (dirName == null)
      return null;

    String aDirName;

    // replace all spaces, separators and ':' with '_'
    aDirName = dirName.trim();
    // Other characters that are illegal on some filesystems, such as '*' or '?', pass through
    // unchanged.
    aDirName = aDirName.replace(' ', '_');
    aDirName = aDirName.replace('/', '_');
    aDirName = aDirName.replace('\\', '_');
    aDirName = aDirName.replace(':', '_');

    // strip off trailing underscore
    while (aDirName.endsWith("_"))
      aDirName = aDirName.substring(0, aDirName.length()-1);
    
    // strip off leading underscore
    while (aDirName.startsWith("_"))
      aDirName = aDirName.substring(1);

    return aDirName;
  }

  // for quick tests
  public static void main(String[] args)
  {
    System.out.println(PipelineUtil.makeValidJava("10.1.1.0"));
  }

  // don't allow instances
  private PipelineUtil()
  {
  }
}
