package com.calravio.dem.client.spods;

public class XMLTranslationTable extends TranslationTable
{

  /**
   * Starts out holding the five standard XML entity names.
   */
  public XMLTranslationTable()
  {
    super();
    addDefaultEscapes();
  }

  protected void addDefaultEscapes()
  {
    add("amp","&");
    add("lt","<");
    add("gt",">");
    add("quot","\"");
    add("apos","'");
  }

  /** Returns the expanded form of the given text, expanding any
   *	escape sequences contained within it into their actual
   *	characters.
   */
  public String expandEscapes(String text)
  {
    StringBuffer data = new StringBuffer(text);
    StringBuffer newStr = new StringBuffer("");
    int escBegin = -1;
    int escEnd = 0;

    try {
      // Each pass removes at least one '&' from data, so the loop always ends.
      while ((escBegin = data.toString().indexOf((int)s_escapeStarter)) != -1)
      {
        StringBuffer beforeTransl = stringBeforeIndex(data,escBegin);
  
        data = stringAfterIndex(data,escBegin);
        newStr.append(beforeTransl.toString());
  
        if ((escEnd = data.toString().indexOf((int)s_escapeStopper)) == -1)
        {
          newStr.append(s_escapeStarter);
          break;
        }
  
        StringBuffer escName = stringBeforeIndex(data,escEnd);
        String translation = translate(escName.toString());
  
        if (translation != null)
        {
          newStr.append(translation);
          data = stringAfterIndex(data,escEnd);
        }
        else
        {
          // An unknown name keeps its '&', and the search goes on right after it.
          newStr.append(s_escapeStarter);
        }
      }
    }
    catch(StringIndexOutOfBoundsException e) { }

    newStr.append(data);

    return(newStr.toString());
  }

  private StringBuffer stringBeforeIndex(StringBuffer text, int index)
  {
    StringBuffer buf = new StringBuffer("");

    for(int k=0; k < index; k++)
      buf.append(text.charAt(k));

    return(buf);
  }

  private StringBuffer stringAfterIndex(StringBuffer text, int index)
  {
    StringBuffer buf = new StringBuffer("");

    for(int k=index+1; k < text.length(); k++)
      buf.append(text.charAt(k));

    return(buf);
  }

  /** Returns true if the given text has escape sequences in it,
   *	false otherwise.
   */
  public boolean containsEscapes(String text)
  {
    // A quick check for '&' only. It does not confirm that a complete, known escape follows.
    return(text.indexOf((int)s_escapeStarter) != -1);
  }
}
