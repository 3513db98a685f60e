package com.calravio.erp.server;

/**
 * Utility class for manipulating VM options (e.g. ,-Dakfl.server=localhost)
 * 
 */
public class VMOptionsUtil
{

  public static String changeValue(String content, String paramName, String newValue)
  {
    String newParam = paramName + "=" + newValue;
    // This finds the first place the whole name occurs, followed by "=", a separator or the end of
    // the string. "-Dtest" does not match within "-Dtest1=x".
    int paramIndex = content.indexOf(paramName);
    while ((paramIndex != -1) && !isNameEnd(content, paramIndex + paramName.length()))
    {
      paramIndex = content.indexOf(paramName, paramIndex + 1);
    }
    if (paramIndex != -1)
    {
      String oldValue = "";
      int index = paramIndex + paramName.length();
      // The old value ends at a newline, semicolon, space, comma or double quote, or at the end of
      // the string.
      while (index < content.length())
      {
        char c = content.charAt(index);
        if (isSeparator(c))
        {
          break;
        }
        oldValue += c;
        index ++;
      }
      //-Dtest=oldvalue
      //          ^   ^
      // paramIndex   index
      String newContent = content.substring(0, paramIndex);
      newContent += paramName; 
      newContent += "=";
      newContent += newValue;
      newContent += content.substring(index);
      
      content = newContent;
    }
    else
    {
      // A missing parameter is appended with a trailing semicolon as separator. A semicolon is
      // added in front of it if the content does not already end with a separator.
      if ((content.length() > 0) && !isSeparator(content.charAt(content.length() - 1)))
      {
        content = content.concat(";");
      }
      content = content.concat(newParam + ";");
    }

    return content;
  }

  private static boolean isNameEnd(String content, int index)
  {
    if (index >= content.length())
    {
      return true;
    }
    char c = content.charAt(index);
    return (c == '=') || isSeparator(c);
  }

  private static boolean isSeparator(char c)
  {
    return (c == '\n') || (c == ';') || (c == ' ') || (c == ',') || (c == '\"');
  }

  public static void main(String[] args)
  {
    String value = "-Dtest1=test1;-Dtest2=test2 -Dtest3=test3\n-Dtest4=test4";
    value = changeValue(value, "-Dtest1", "newtest1");
    value = changeValue(value, "-Dtest2", "newtest2");
    value = changeValue(value, "-Dtest3", "newtest3");
    value = changeValue(value, "-Dtest4", "newtest4");
    System.out.println(value);
  }
  
}
