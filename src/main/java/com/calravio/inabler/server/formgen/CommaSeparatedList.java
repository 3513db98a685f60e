package com.calravio.inabler.server.formgen;

/**
 * A convenience class for creating a comma separated list of strings. Comma and space separators 
 * between items in the list are added automatically. 
 */
public class CommaSeparatedList
{
    //~ Instance fields ----------------------------------------------------------------------------

    private StringBuffer m_commaSeparatedList;

    //~ Constructors -------------------------------------------------------------------------------

    /**
     * Constructor for CommaSeparatedList
     */
    public CommaSeparatedList()
    {
        // The initial capacity of 100 is only a sizing hint; the buffer grows as items are added.
        m_commaSeparatedList = new StringBuffer( 100 );
    }

    //~ Methods ------------------------------------------------------------------------------------

    /**
     * Appends a string to the comma-separated list.
     * 
     * @param a_string - a string that is contributed to the comma-separated list.
     */
    public void append( String a_string )
    {
        // The separator goes in before the item, and only when the buffer already holds text, so
        // the list never starts or ends with ", ".
        appendComma();

        if (a_string != null)
        {
            m_commaSeparatedList.append( a_string );
        }
        else
        {
            // A null item is written as the word null without quotes, so it still takes up one
            // position in the list.
            m_commaSeparatedList.append( "null" );
        }
    }

    /**
     * Appends a string to the comma-separated list.
     * 
     * @param an_int - an int that is contributed to the comma-separated list.
     */
    public void append( int an_int )
    {
        append( String.valueOf( an_int ) );
    }

    /**
     * Appends a string to the comma-separated list.
     * 
     * @param a_boolean - a boolean that is contributed to the comma-separated list
     * (the word "true" or "false" will show up for the value in the list).
     */
    public void append( boolean a_boolean )
    {
        append( String.valueOf( a_boolean ) );
    }

    /**
     * Appends a string to the comma-separated list.
     * 
     * @param a_string - a string that is contributed to the comma-separated list.
     */
    public void appendInDoubleQuotes( String a_string )
    {
        // A null item is written as the bare word null rather than as a quoted "null", so it can
        // be told apart from a real string.
        if (a_string != null)
        {
            appendSurroundedWith( a_string, '"' );
        }
        else
        {
            // The separator has to be added here because this branch skips appendSurroundedWith,
            // which would otherwise add it.
            appendComma();
            m_commaSeparatedList.append( "null" );
        }
    }

    /**
     * Appends a string to the comma-separated list.
     * 
     * @param an_int - an integer that is contributed to the comma-separated list
     * (the actual value of the integer (e.g., 16) will show up in the list).
     */
    public void appendInDoubleQuotes( int an_int )
    {
        appendInDoubleQuotes( String.valueOf( an_int ) );
    }

    /**
     * Appends a string to the comma-separated list.
     * 
     * @param a_boolean - a boolean that is contributed to the comma-separated list
     * (the word "true" or "false" will show up for the value in the list).
     */
    public void appendInDoubleQuotes( boolean a_boolean )
    {
        appendInDoubleQuotes( String.valueOf( a_boolean ) );
    }

    /**
     * Appends an element to the comma-separated list surrounded with a surrounder character
     * (e.g., one or two quotes).
     * 
     * @param a_surrounder - the char that is used to surround each string in the comma-separated
     * list (e.g., one or two quotes).
     */
    public void appendSurroundedWith( String a_string, char a_surrounder )
    {
        // The surrounder is written as given. A surrounder character inside a_string is not
        // escaped, so such an item cannot be told apart from two items when the list is read back.
        appendComma();

        m_commaSeparatedList.append( a_surrounder );
        m_commaSeparatedList.append( a_string );
        m_commaSeparatedList.append( a_surrounder );
    }

    /*
     * Appends the comma and space that separates items in the list, if
     * necessary.
     */
    private void appendComma()
    {
        // The separator test looks only at buffer length, so after append("") the next item gets
        // no separator. For example, append(""), append("a") gives "a", not ", a".
        if (m_commaSeparatedList.length() != 0)
        {
            m_commaSeparatedList.append( ", " );
        }
    }

    /**
     * Gets the comma-separated list of strings.
     * 
     * @return String - the comma-separated list of strings
     */
    public String get()
    {
        return m_commaSeparatedList.toString();
    }

    /**
     * Gets the comma-separated list of strings inside parentheses.
     * 
     * @return String - the comma-separated list of strings surrounded 
     * with parentheses.
     */
    public String getInBrackets()
    {
        // An empty list gives "()".
        return "(" + get() + ")";
    }

    /**
     * Gets the comma-separated list of strings inside braces.
     * 
     * @return String - the comma-separated list of strings surrounded with braces.
     */
    public String getInBraces()
    {
        return "{" + get() + "}";
    }
}
