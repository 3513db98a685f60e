package com.calravio.dem.client.spods;

import java.util.EmptyStackException;
import java.util.Stack;

/** Constructs Spods data structures from parsed tagged data.
 *
 */
public class TaggedElementReceiver extends TaggedDataReceiver
{
  /**
   * The root that new elements hang under when no container is set, and the final fallback for
   * default lookup in non-fill mode. signalParseStart creates one when it is null.
   */
  private sElement            m_repository;
  private sElement            m_container;
  private sElementFactory     m_factory;
  private sAttribute          m_currAttrib;
  private XMLTranslationTable m_translations;
  private int                 m_strictness;
  private int                 m_lastError;
  /**
   * Mode 1 is 'fill' mode: existing members are reused and defaults are searched up the parent
   * chain. Any other value always creates new elements and looks up defaults via the
   * post-fallback.
   */
  private int                 m_mode;

  /**
   * Created fresh by each signalParseStart, so the signal methods must not run before it. The
   * bottom entry is always the seed (container or repository).
   */
  private Stack               m_elementStack;
  private StringBuffer        m_attributeData;

  private static XMLTranslationTable s_defaultTranslations = new XMLTranslationTable();

  public TaggedElementReceiver()
  {
    // The default constructor starts in fill mode with no repository or container.
    m_mode = 1;
    m_strictness = 0;
    init();
    m_factory = new sElementFactory();
  }

  public TaggedElementReceiver(sElementFactory factory, sElement repository,
      sElement container,int mode, XMLTranslationTable translations)
  {
    m_factory = factory;
    m_repository = repository;
    m_container = container;
    m_translations = translations;
    m_mode = mode;
    m_strictness = 0;
    init();
  }

  protected void init()
  {
    m_attributeData = new StringBuffer();
  }

  public void setRepository(sElement root)
  {
    m_repository = root;
  }

  public void setContainer(sElement contain)
  {
    m_container = contain;
  }

  /** Set strictness of the parser.
   *  A level of 0 causes the receiver to stop on any error.
   *  Higher levels allow the receiver to ignore some errors.
   */
  public void setStrictness(int level)
  {
    m_strictness = level;
  }

  public void setMode(int rmode)
  {
    m_mode = rmode;
  }

  /**
   * Empties the element stack. It throws NullPointerException if called before signalParseStart
   * has created the stack.
   */
  public void clear()
  {
    try
    {
      m_elementStack.removeAllElements();
    }
    catch(EmptyStackException e) { } // might happen ...
  }

  /**
   * Finds an existing member of the given type to use as a template for a new element. Returns
   * null when none is found or the stack is empty.
   */
  protected sElement locateDefault(sType type)
  {
    sElement member = null;

    try
    {
      sElement elem = (sElement)m_elementStack.peek();
      if (m_mode == 1)
      {
        // Walk up the parents until one has a member of this type.
        for (; elem != null && (member = elem.getMember(0, type, true)) == null; elem = elem.getParent());
      }
      else
      {
        // Non-fill mode searches only one reference point: the top element's post-fallback, or the
        // repository when the stack is empty.
        if (elem != null)
          elem = elem.getPostFallback();
        else
          elem = m_repository;
        sElement refpoint = elem;
        if (refpoint != null)
          member = refpoint.getMember(0, type, true);
      }
    }
    catch(EmptyStackException e) { }

    return(member);
  }

  /************************* Input signaling operations *******************/

  /** Called when new input arrives. Reports whether an error has
   *	occurred so far.
   */
  public int signalIncoming(String text)
  {
    // Ignores the text and reports only whether an error was recorded: 1 if there was one, 0 if
    // not.
    return((m_lastError != 0) ? 1 : 0);
  }

  /** Called to start the actual parsing. Clients will call
   *	signalParseStop() when they're done.
   */
  public int signalParseStart()
  {
    // A new stack per parse, so leftovers from an earlier parse never leak in.
    m_elementStack = new Stack<sElement>();

    // Without a factory no elements can be built, so parsing is refused.
    if (m_factory == null)
    {
      // This is bad.
      return(1);
    }

    if (m_repository == null)
    {
      m_repository = new sElement();
      m_repository.setType(sElement.name2type("CookieJar"));
    }

    // The seed at the bottom of the stack is the parent for top-level tags. The attribute check in
    // signalPopping uses it to recognise attributes that belong to the seed itself.
    if (m_container == null)
    {
      // Plant a seed.
      m_elementStack.push(m_repository);
    }
    else
    {
      // Plant a seed.
      m_elementStack.push(m_container);
    }

    if (m_container != null)
    {
      // Lets non-fill default lookup fall back from the container to the repository. An existing
      // fallback is left as it is.
      if (m_container.getPostFallback() == null)
        m_container.setPostFallback(m_repository);
    }

    m_lastError = 0;
    return(0);
  }

  /** Called before the stack push of a parsed tag. To restrict or reject
   *	the push, perform any checks here and must return FAIL or sig
   *	exception if it fails.
   */
  public int signalPushing(TagToken tag)
  {
    sElement topElement = null;

    /* Get the top of the stack. */
    try
    {
      topElement = (sElement)m_elementStack.peek();
    }
    catch(EmptyStackException e) { /* it would be bad if this happened */ }

    String tagName = tag.getName();

    // Attribute tags are not pushed on the stack. They are held in m_currAttrib until the matching
    // pop, and character data goes into m_attributeData meanwhile.
    if (m_factory.isAttribute(tagName))
    {
      m_currAttrib = m_factory.createAttribute(tagName);
      String attrName = null;
      if ((attrName = tag.getValue("name")) != null)
        m_currAttrib.setKey(attrName);
      String attrView = null;
      if ((attrView = tag.getValue("view")) != null)
      {
        try
        {
          // A non-numeric view is ignored, leaving the view at 0. signalPopping then tries to
          // inherit the view from the parent.
          m_currAttrib.setView(Long.parseLong(attrView));
        }
        catch(NumberFormatException e) { /* bad data */ }
      }
      String attrType = null;
      if ((attrType = tag.getValue("type")) != null)
        m_currAttrib.setType(attrType);
      String aliasView = null;
      if ((aliasView = tag.getValue("alias")) != null)
        m_currAttrib.setAlias(sAttribute.str2key(aliasView));
      return(0);
    }
    else
    {
      sType type = sElement.name2type(tagName);

      // Always try to find an existing member in 'fill' mode.
      sElement oldElement = null;
      // topElement is null if the stack was empty; both this call and insert below then throw
      // NullPointerException.
      if (m_mode == 1)
        oldElement = topElement.getMember(0, type, true);

      if (oldElement != null)
      {
        // Attach the database data to this old guy:
        m_elementStack.push(oldElement);
      }
      else
      {
        // We'll know if we need a default when this element is finished.
        // In all other cases, this is useless:
        String isaTypeStr = tag.getValue("isa");
        sType defaultType = type;
        if (isaTypeStr != null)
        {
          defaultType = sElement.name2type(isaTypeStr);
          // An 'isa' value makes the default lookup search for the named base type instead of the
          // tag's own type.
          sElement.registerType(type,defaultType);
        }
        sElement defaultElement = locateDefault(defaultType);
        sElement newElement;
        if (defaultElement == null)
          newElement = m_factory.createElement(type);
        else
          newElement = m_factory.createElement(type,defaultElement,m_mode);

        // A null from the factory makes this return 1 before anything is inserted or pushed.
        if (newElement == null)
          return(1);

        topElement.insert(newElement);

        m_elementStack.push(newElement);

        signalStartCreation(newElement);
      }
    }

    return(0);
  }

  /** Called before the stack pop of a parsed tag. To restrict or reject
   *	the pop, perform any checks here and must return FAIL or sig
   *	exception if it fails.
   */
  public int signalPopping(TagToken tag)
  {
    sElement topElement = null;

    try
    {
      int nElements = m_elementStack.size();

      topElement = (sElement)m_elementStack.peek();

      // While an attribute is open, this pop closes the attribute, not an element, so the stack is
      // left unchanged.
      if (m_currAttrib != null)
      {
         m_currAttrib.setValue(m_attributeData.toString());
         // Reset so the next attribute's data does not start with this one's text.
         m_attributeData.setLength(0);
         /* Add the attribute, but make sure it's not one of the
         	cookiejar's "private" ones:
         */
         if (nElements > 1)
         {
           /* Check to see if the view is incorrect and resolve
            * it with the parent view.
            */
           if (m_currAttrib.getView() == (long)0)
           {
             sAttribute defaultAttr = topElement.find(m_currAttrib.getKey(),true);
             if (defaultAttr != null)
               m_currAttrib.setView(defaultAttr.getView());
           }
           topElement.add(m_currAttrib);
         }
         m_currAttrib = null;
      }
      else
      {
        topElement = (sElement)m_elementStack.pop();
        signalStopCreation(topElement);
      }
    }
    catch(EmptyStackException e) { /* known problem */ }

    return(0);
  }

  /**
   * Drops an element tag from the stack without calling signalStopCreation. Attribute tags were
   * never pushed, so nothing is popped for them.
   */
  public int signalDropping(TagToken starttag, TagToken stoptag)
  {
    try
    {
      if (!m_factory.isAttribute(starttag.getName()))
      {
        sElement topElement = (sElement)m_elementStack.peek();

        topElement = (sElement)m_elementStack.pop();
      }
    }
    catch(EmptyStackException e) { /* known problem */ }

    return(0);
  }

  /** Called when the parsing routine encounters an unexpected token.
   *	To restrict or reject the token, perform any checks here and
   *	must return FAIL or sig exception if it fails.
   * This implementation makes no distinction between start, stop, or data tokens.
   */
  public int signalIgnoring(TagToken tag)
  {
    // Strictness 0 turns any unexpected token into a sticky error. signalIncoming and
    // signalParseStop then report it.
    if (m_strictness == 0)
    {
      m_lastError = 1;
      return(1);
    }

    return(0);
  }

  /** Called when the parsing detects data between two tokens.
   */
  public int signalData(DataToken data)
  {
    if (m_currAttrib != null)
    {
      // Data from several calls for one attribute is joined with CRLF, for example "a" then "b"
      // gives "a\r\nb".
      if (!(m_attributeData.toString().equals("")))
      {
        m_attributeData.append("\r\n");
      }
      String incomingData = data.getData();
      XMLTranslationTable xlats;
      if (m_translations != null)
      {
        xlats = m_translations;
      }
      else
      {
        xlats = s_defaultTranslations;
      }
      // Only attribute data has escapes expanded; element data below is stored as received.
      if (xlats.containsEscapes(incomingData))
      {
        String translatedData = xlats.expandEscapes(incomingData);
        m_attributeData.append(translatedData);
        translatedData = null;
      }
      else
      {
        m_attributeData.append(incomingData);
      }
    }
    else
    {
      // lastElement is the top of the stack. Each data token replaces the element's data, not
      // appending to it.
      sElement lastElem = (sElement)m_elementStack.lastElement();
      String incomingData = data.getData();
      lastElem.setElementData(incomingData);

    }

    return(0);
  }

  /** Called when a read operation is complete. Use this method to
   *	wrap up the creation operation, e.g. by clearing the stack.
   */
  public int signalParseStop()
  {
    // Clears the stack but keeps m_lastError, which is returned as the parse result.
    clear();
    return(m_lastError);
  }

  /** Called after an element is pushed onto the stack by this receiver.
   * This method enables anyone giving notice of the beginning of
   * new tagged element objects.
   */
  public void signalStartCreation(sElement elem)
  {
  }

  /** Called after an element is popped off of the stack by this receiver.
   * This method enables anyone giving notice of the end of
   * new tagged element objects.
   */
  public void signalStopCreation(sElement elem)
  {
  }
}
