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
    // This finds the first place the name occurs, even inside a longer name. "-Dtest" would match
    // within "-Dtest1=x".
    int paramIndex = content.indexOf(paramName);
    if (paramIndex != -1)
    {
      String oldValue = "";
      int index = paramIndex + paramName.length();
      // The old value ends at a newline, semicolon, space, comma or double quote, or at the end of
      // the string.
      while (index < content.length())
      {
        char c = content.charAt(index);
        if ((c == '\n') || (c == ';') || (c == ' ') || (c == ',') || (c == '\"'))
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
      // A missing parameter is appended with a trailing semicolon as separator. Nothing is added
      // in front of it.
      content = content.concat(newParam + ";");
    }

    return content;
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
