package com.calravio.webtop.util;

public abstract class PipelineUtil
{
    public static final String SWING_ROOT_PACKAGE = "com.calravio.javaforms";

    private PipelineUtil()
    {
    } /* utility classes should not be instantiated */

    public static String makeValidJava(String a_word)
    {
        if(a_word == null)
           return "";

        StringBuffer buffer = new StringBuffer(a_word.length());
                int length = a_word.length();
        for(int i = 0; i < length; i++)
        {
            char character = a_word.charAt(i);
            if(i == 0)
            {
                if(!Character.isJavaIdentifierStart(character))
                {
                    if(Character.isDigit(character))
                       return makeValidJava("$" + a_word);
                    // A single character that cannot start an identifier, and is not a digit,
                    // gives "$" so the result is never empty for non-empty input.
                    if(a_word.length() > 1)
                        return makeValidJava(a_word.substring(1));
                      else
                        return "$";
                }
                else
                  buffer.append(character);
            }
            else
            {
                if(Character.isJavaIdentifierPart(character))
                  buffer.append(character);
                else
                  buffer.append('_');
            }
        }
        // now trim the end making sure that there is no _ at the end
        for(int i = buffer.length() - 1; i >=0; i--)
        {
           if(buffer.charAt(i) == '_')
              buffer.deleteCharAt(i);
           else
              break;
        }
        return buffer.toString();
    }

    /**
     * From the dirname all characters are replaced with '_' which
     * are not allowed for directory names.
     */
    public static String makeValidDirName(String a_dirname)
    {
        if(a_dirname == null)
            return null;

        /* space, / \ and : are replaced */
        String validDirName = a_dirname.trim().replace(' ', '_');
        validDirName = validDirName.replace('/', '_');
        validDirName = validDirName.replace('\\', '_');
        validDirName = validDirName.replace(':', '_');

        // now trim the end making sure that there is no _ at the end
        while(validDirName.endsWith("_"))
            validDirName = validDirName.substring(0, validDirName.length() - 1);
        // now remove the leading '_'
        while(validDirName.startsWith("_"))
            validDirName = validDirName.substring(1);

        return validDirName;
    }

    public static void main(String[] args)
    {
        System.out.println(makeValidJava("10.1.1.0"));
    }
}
