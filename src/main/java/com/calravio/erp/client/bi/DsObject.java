/*
 * Base class for UI objects driven by messages from a DsMessageServer, each holding an id, name,
 * parent container, font and event mask. Incoming requests enter handleIncomingMessage, which
 * checks the request's attributes against the subclass's access table and then runs the matching
 * hooks (initObject, changeObject, getObject, queryObject and the sub-object hooks) that
 * subclasses override. Static methods build reply messages that list the supported object classes
 * and one class's attributes and events. The parent chain built at creation links each object to
 * its nearest DsMwindow, which supplies the process group for outgoing events, holds the focus
 * object and records the time of the last handled request.
 */
package com.calravio.erp.client.bi;

import com.calravio.webtop.client.Framework;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Abstract root of the object hierarchy; m_Parent stays null until a creation message has been
 * handled by setParent.
 */
public abstract class DsObject {
  protected DsMessageServer m_MsgServer   = null;
  protected int             m_ObjectId    = 0;
  protected String          m_Name        = null;
  protected int             m_Type        = 0;
  protected DsContainer     m_Parent      = null;
  /**
   * Initial mask of -1 has every bit set; it is replaced only by attribute 128 in changeObject and
   * is tested in sendEvent before any event goes out.
   */
  protected int             m_EventMask   = -1;
  /**
   * Object id of the font, taken from attribute 94 and looked up in the same process as the
   * request; 0 until a font is set.
   */
  protected int             m_FontId      = 0;
  protected DsFont          m_Font        = null;

  protected static Image s_qaCursorImage = null;
  protected static Image s_myCursorImage = null;


// class constants...

  protected final static int DS_JUSTIFYCENTER      = 0x00;
  /**
   * Horizontal flags use the low nibble and vertical flags the high nibble, so one of each can be
   * OR-ed, e.g. DS_JUSTIFYLEFT | DS_JUSTIFYTOP = 0x11; centre is 0x00, the absence of any bit.
   */
  protected final static int DS_JUSTIFYLEFT        = 0x01;
  protected final static int DS_JUSTIFYRIGHT       = 0x02;
  protected final static int DS_JUSTIFYTOP         = 0x10;
  protected final static int DS_JUSTIFYMIDDLE      = 0x20;
  protected final static int DS_JUSTIFYBOTTOM      = 0x40;


  /**
   * Cursor codes accepted by getCursor; several have no exact AWT counterpart and fall back to
   * another AWT cursor there.
   */
  protected final static int DS_CURSOR_DEFAULT        = 0;
  protected final static int DS_CURSOR_ARROW          = 1;
  protected final static int DS_CURSOR_CROSSHAIR      = 2;
  protected final static int DS_CURSOR_FLEUR          = 3;
  protected final static int DS_CURSOR_HAND           = 4;
  protected final static int DS_CURSOR_PENCIL         = 5;
  protected final static int DS_CURSOR_SPRAYCAN       = 6;
  protected final static int DS_CURSOR_WATCH          = 7;
  protected final static int DS_CURSOR_QUESTIONARROW  = 8;
  protected final static int DS_CURSOR_SPLITHORIZONTAL= 9;
  protected final static int DS_CURSOR_SPLITVERTICAL  = 10;
  protected final static int DS_CURSOR_MAGNIFY        = 11;
  protected final static int DS_CURSOR_APPSTARTING    = 12;
  protected final static int DS_CURSOR_NOCURSOR       = 13;


  protected final static int DS_BUTTON_NOSTATE     = 0;
  protected final static int DS_BUTTON_SELECTED    = 1;
  protected final static int DS_BUTTON_DESELECTED  = 2;

  protected final static int DS_MAP             = 1;
  protected final static int DS_UNMAP           = 2;
  protected final static int DS_UPDATE          = 3;
  protected final static int DS_RAISE           = 4;
  protected final static int DS_LOWER           = 5;
  protected final static int DS_SETFOCUS        = 6;
  protected final static int DS_UNSETFOCUS      = 7;
  protected final static int DS_SETSENSITIVE    = 8;
  protected final static int DS_SETINSENSITIVE  = 9;
  protected final static int DS_CLEAR           = 10;
  protected final static int DS_UPDATE_RAISE    = 11;
  protected final static int DS_SETTOPMOST      = 15;
  protected final static int DS_SETNOTOPMOST    = 16;
  protected final static int DS_SYNC            = 17;

  protected final static int DS_COMMAND_HELP = 0;
  protected final static int DS_CONTEXT_HELP = 1;


  /**
   * Access bits stored as the second column of an attribute table; checkAttributeTable ANDs them
   * with the mode of the request, so an attribute readable and writable but not creatable would
   * carry AA_SET | AA_GET = 0x06.
   */
  protected final static int AA_CREATE  = 0x01;
  protected final static int AA_SET     = 0x02;
  protected final static int AA_GET     = 0x04;
  protected final static int AA_QUERY   = 0x08;


  /**
   * Each class code equals its index in s_ObjectNames, so getTypeName and getObjectClass read the
   * name straight from the array.
   */
  public final static int DsCshellWindow   =  1;
  public final static int DsCmwindow       =  2;
  public final static int DsCcwindow       =  3;
  public final static int DsCgwindow       =  4;
  public final static int DsCpwindow       =  5;
  public final static int DsCbarMenu       =  6;
  public final static int DsCpopupMenu     =  7;
  public final static int DsCpulldownMenu  =  8;
  public final static int DsCcascadeButton =  9;
  public final static int DsCseparator     = 10;
  public final static int DsCcolormap      = 11;
  public final static int DsCpushButton    = 12;
  public final static int DsCgpart         = 13;
  public final static int DsCmenuButton    = 14;
  public final static int DsClabel         = 15;
  public final static int DsCrowColumn     = 16;
  public final static int DsCbarButton     = 17;
  public final static int DsCfield         = 18;
  public final static int DsCscrollbar     = 19;
  public final static int DsCframe         = 20;
  public final static int DsCarrowButton   = 21;
  public final static int DsCgc            = 22;
  public final static int DsCacceleratorTable= 23;
  public final static int DsCscrollWindow  = 24;
  public final static int DsCspeedBar      = 25;
  public final static int DsCspeedBarButton= 26;
  public final static int DsCcheckBox      = 27;
  public final static int DsCfont          = 28;
  public final static int DsCradioBox      = 29;
  public final static int DsCradioButton   = 30;
  public final static int DsCpixmap        = 31;
  public final static int DsClistBox       = 32;
  public final static int DsCcomBox        = 33;
  public final static int DsCdDComBox      = 34;
  public final static int DsCdDListBox     = 35;
  public final static int DsCmenuCheckBox  = 36;
  public final static int DsCpasswordField = 37;
  public final static int DsCtemplate      = 38;
  public final static int DsCdrawnButton   = 39;
  public final static int DsCtext          = 40;
  public final static int DsCslider        = 41;
  public final static int DsCtoolBar       = 42;
  public final static int DsCcolorCell     = 43;
  public final static int DsColeClassFactory = 44;
  public final static int DsColeServer     = 45;
  public final static int DsColeAutomation = 46;
  public final static int DsCtabButton     = 47;
  public final static int DsCapplication   = 48;
  public final static int DsCfile          = 49;
  public final static int DsChelpViewer    = 50;
  public final static int DsCgrid          = 51;
  public final static int DsCtabFrame      = 52;
  public final static int DsCstatusBar     = 53;
  public final static int DsCtrackbar      = 54;
  public final static int DsCgraph         = 55;
  public final static int DsCclipboard     = 56;
  public final static int DsCtree          = 57;
  public final static int DsCurl           = 58;
  public final static int DsCmessageBox    = 59;
  public final static int DsCbrowseButton  = 60;

  /**
   * Highest class code; s_ObjectNames holds NumObjectTypes + 1 entries because slot 0 is a
   * placeholder, and both loops in getObjectClassList run up to and including this value.
   */
  private final static int NumObjectTypes    = 60;

  // names in angle brackets are not reported as supported object classes
  private final static String[] s_ObjectNames = {
                                   "<unknown object>",
                                   "<DsCshellWindow>",
                                   "DsCmwindow",
                                   "DsCcwindow",
                                   "DsCgwindow",
                                   "<DsCpwindow>",
                                   "DsCbarMenu",
                                   "DsCpopupMenu",
                                   "<DsCpulldownMenu>",
                                   "<DsCcascadeButton>",
                                   "<DsCseparator>",
                                   "<DsCcolormap>",
                                   "DsCpushButton",
                                   "<DsCgpart>",
                                   "DsCmenuButton",
                                   "DsClabel",
                                   "DsCrowColumn",
                                   "<DsCbarButton>",
                                   "DsCfield",
                                   "DsCscrollbar",
                                   "DsCframe",
                                   "<DsCarrowButton>",
                                   "<DsCgc>",
                                   "<DsCacceleratorTable>",
                                   "DsCscrollWindow",
                                   "DsCspeedBar",
                                   "<DsCspeedBarButton>",
                                   "DsCcheckBox",
                                   "DsCfont",
                                   "DsCradioBox",
                                   "DsCradioButton",
                                   "DsCpixmap",
                                   "DsClistBox",
                                   "<DsCcomBox>",
                                   "DsCdDComBox",
                                   "DsCdDListBox",
                                   "<DsCmenuCheckBox>",
                                   "<DsCpasswordField>",
                                   "DsCtemplate",
                                   "DsCdrawnButton",
                                   "<DsCtext>",
                                   "DsCslider",
                                   "DsCtoolBar",
                                   "DsCcolorCell",
                                   "DsColeClassFactory",
                                   "<DsColeServer>",
                                   "DsColeAutomation",
                                   "<DsCtabButton>",
                                   "DsCapplication",
                                   "DsCfile",
                                   "<DsChelpViewer>",
                                   "DsCgrid",
                                   "DsCtabFrame",
                                   "DsCstatusBar",
                                   "<DsCtrackbar>",
                                   "DsCgraph",
                                   "DsCclipboard",
                                   "DsCtree",
                                   "DsCurl",
                                   "DsCmessageBox",
                                   "DsCbrowseButton"
                                    };
                          
                                    
  /**
   * One tracker shared by every instance; the Label is only the component a MediaTracker requires,
   * and every image is registered under id 0.
   */
  private static MediaTracker s_mediaTracker = new MediaTracker(new Label());

  /**
   * Only id, name and server are set here; parent, type, font and event mask keep their defaults
   * until a creation request is handled.
   */
  public DsObject(DsMessageServer MsgServer, int uid, String Name)
  {
    m_MsgServer = MsgServer;
    m_ObjectId  = uid;
    m_Name      = Name;
  }


  /**
   * Delegates to the message server, so m_MsgServer must not be null.
   */
  public Framework getFramework()
  {
    return m_MsgServer.getFramework();
  }


  /**
   * Empty hook for subclasses that hold resources to release.
   */
  public void dispose()
  {
    ;
  }

  /**
   * Unregisters this object from the message server passed to the constructor.
   */
  protected void removeObject()
  {
    m_MsgServer.removeObject(this);
  }

  /**
   * Prints a trace line when tracing level 2 is on.
   */
  protected void finalize()
  {
    if (Debug.isTraceOn(2))
      System.out.println("##DsObject.finalize: " + this);
  }

  /**
   * Codes outside 1..NumObjectTypes come back as their decimal text (0 gives "0", 75 gives "75");
   * codes inside return the table name, which may still carry angle brackets, e.g. 1 gives
   * "<DsCshellWindow>".
   */
  public static String getTypeName(int Type)
  {
    if ( (Type < 1) || (Type > NumObjectTypes) )
    {
      StringBuffer sb = new StringBuffer();
      sb.append(Type);
      return new String(sb);
    }
    return s_ObjectNames[Type];
  }

  /**
   * Builds a reply listing the class codes whose names lack a leading '<'; two passes are needed
   * because the array must be sized before it is filled.
   */
  public static DsMessage getObjectClassList(DsMessage Request)
  {
      // Slot 0, "<unknown object>", is bracketed, so code 0 is never counted or listed.
      int NumMatches = 0;
      for (int i = 0; i <= NumObjectTypes; i++)
      {
          if ( !(s_ObjectNames[i].startsWith("<")) )
          NumMatches++;
      }

      // After the second loop j equals NumMatches, and j is the value sent as the count in
      // attribute 193.
      int[] m_Objects = new int[NumMatches];
      int j = 0;
      for (int i = 0; i <= NumObjectTypes; i++)
      {
          if ( !(s_ObjectNames[i].startsWith("<")) )
          m_Objects[j++] = i;
      }

      // create the message...
      DsMessage Msg = new DsMessage();
      Msg.setReply(Request);

      // add arguments...
      DsAttribute NM_Num = new DsAttribute(193);
      NM_Num.setValue(j);
      Msg.addAttribute(NM_Num);

      DsAttribute NM_List = new DsAttribute(196);
      NM_List.setValue(m_Objects);
      Msg.addAttribute(NM_List);

      return Msg;
  }


  /**
   * The class code is taken from the request's oid; only DsCmwindow and DsCcwindow have attribute
   * tables here, and any other code raises an exception before any reply is built.
   */
  public static DsMessage getObjectClass(DsMessage Request) throws ThreeGLException
  {
      int ObjectType = Request.getOid();

      // The event list sent back is the same for every class.
      int[]   events = DsMessage.getEventList();

      // No sub-object classes are reported, so attributes 195 and 203 always carry 0 and an empty
      // array.
      int objects[]  = new int[0];

      int[][] attrTable = null;
      switch (ObjectType)
      {
          case DsCmwindow: attrTable = DsMwindow.getAttributeList(); break;
          case DsCcwindow: attrTable = DsCwindow.getAttributeList(); break;
          default:
          throw new ThreeGLException("Object type " + ObjectType + " not supported");
      }

      // Each table row is {attribute type, access bits}; the columns are split into two parallel
      // arrays so that attrList[i] and attrAccess[i] describe the same attribute.
      int       numAttrs = attrTable.length;
      int[]     attrList = new int[numAttrs];
      int[]   attrAccess = new int[numAttrs];

      for (int i = 0; i < numAttrs; i++)
      {
          attrList[i] = attrTable[i][0];
          attrAccess[i] = attrTable[i][1];
      }

      // create the message...
      DsMessage Msg = new DsMessage();
      Msg.setReply(Request);

      // add arguments...
      DsAttribute ObjClass = new DsAttribute(197);
      ObjClass.setValue(s_ObjectNames[ObjectType]);
      Msg.addAttribute(ObjClass);

      DsAttribute OC_NumAttrs = new DsAttribute(194);
      OC_NumAttrs.setValue(numAttrs);
      Msg.addAttribute(OC_NumAttrs);

      DsAttribute OC_ListAttrs = new DsAttribute(199);
      OC_ListAttrs.setValue(attrList);
      Msg.addAttribute(OC_ListAttrs);

      DsAttribute OC_AccessAttrs = new DsAttribute(198);
      OC_AccessAttrs.setValue(attrAccess);
      Msg.addAttribute(OC_AccessAttrs);

      DsAttribute OC_NumObj = new DsAttribute(195);
      OC_NumObj.setValue( objects.length);
      Msg.addAttribute(OC_NumObj);

      DsAttribute OC_ListObj = new DsAttribute(203);
      OC_ListObj.setValue(objects);
      Msg.addAttribute(OC_ListObj);

      DsAttribute OC_NumEvents = new DsAttribute(205);
      OC_NumEvents.setValue(events.length);
      Msg.addAttribute(OC_NumEvents);

      DsAttribute OC_ListEvents = new DsAttribute(206);
      OC_ListEvents.setValue( events);
      Msg.addAttribute(OC_ListEvents);

      return Msg;

  }


  /**
   * Every oid falls through to the default branch, so this always throws.
   */
  public static DsMessage getSubObjectClass(DsMessage Request) throws ThreeGLException
  {
      switch (Request.getOid())
        {
            default: throw new ThreeGLException("Subobjects are only supported for DsCgwindow objects");
        }
  }

  public final int getOid()
  {
    return m_ObjectId;
  }


  public final DsContainer getParent()
  {
    return m_Parent;
  }


  /**
   * Turns rows of {key, value} into a Hashtable from Integer key to Integer value; with duplicate
   * keys the later row replaces the earlier, and a null array gives null, which
   * checkAttributeTable treats as no restriction.
   */
  protected static Hashtable createAttributeHashTable(int[][] ArrayOfArrayOfInt)
  {
    Hashtable h = null;
    if (ArrayOfArrayOfInt != null)
    {
      h = new Hashtable(ArrayOfArrayOfInt.length);
      for (int i = 0; i < ArrayOfArrayOfInt.length; i++)
      {
        h.put(new Integer(ArrayOfArrayOfInt[i][0]), new Integer(ArrayOfArrayOfInt[i][1]));
      }
    }
    return h;
  }

  abstract protected Hashtable getAttributeTable();

  /**
   * Rejects the request when any attribute is missing from the table or lacks the access bit given
   * by mode; e.g. a row {94, 0x06} passes a set (0x02) but fails a create (0x01), since 0x06 &
   * 0x01 = 0.
   */
  public final void checkAttributeTable(DsMessage Request, int mode) throws ThreeGLException
  {
    Hashtable AttrList = Request.getAttributes();
    Hashtable AttrTable = getAttributeTable();

    // Subclasses returning null from getAttributeTable skip all checking.
    if (AttrTable != null)
    {
      Enumeration e = AttrList.elements();
      while ( e.hasMoreElements() )
      {
        DsAttribute attr = (DsAttribute)e.nextElement();
        int AttributeType = attr.getType();
        Integer mode_access = (Integer)AttrTable.get( new Integer(AttributeType) );
        if ( (mode_access == null) || ((mode_access.intValue() & mode) == 0) )
          throw new ThreeGLException("attribute " + attr + " not supported in object " + this);
      }
    }
  }

  /**
   * Dispatches on the request's message type and returns a reply only for the get, query and
   * sub-object get/query paths; all other paths return null.
   */
  public final DsMessage handleIncomingMessage(DsMessage Request) throws ThreeGLException
  {
    DsMessage Reply = null;
    DsMwindow mw;

    switch (Request.getType())
    {

    // Types 2 and 23 create the object; the steps must stay in this order.
    case 2:
    case 23:
      {
        // setParent runs before the attribute check and removes attribute 7, so the parent
        // attribute is neither checked against the table nor seen by changeObject, which rejects
        // attributes it does not handle.
        setParent(Request);
        checkAttributeTable(Request, AA_CREATE);
        // The component must exist before changeObject applies attributes to it and before
        // listeners are attached.
        initObject(Request);   // create swing object (ds dependency)
        changeObject(Request); // set attributes (ds dependency)
        addListeners();
        afterChange();
        break;
      }

    case 14:
    case 24:
      {
        // Types 14 and 24 change an existing object and skip parent setup and listener
        // registration.
        checkAttributeTable(Request, AA_SET);
        changeObject(Request); //(ds dependency)
        afterChange();
        break;
      }

    case 18:
    case 25:
      {
        checkAttributeTable(Request, AA_GET);
        Reply = getObject(Request);
        break;
      }

    case 26:
      {
        checkAttributeTable(Request, AA_QUERY);
        Reply = queryObject(Request);
        break;
      }
      

    // Types 7, 13 and 15 are handed to DsCwindow.handleMessage; a failed cast is reported as a
    // ThreeGLException rather than escaping as a ClassCastException.
    case 7:
    case 13:
    case 15:
      {
        // only child windows handle these messages themselves
        try
        {
          Reply = ((DsCwindow)this).handleMessage(Request);
        }
        catch (ClassCastException e)
        {
          throw new ThreeGLException("This message, type = " + Request.getType()
                  + ", is only valid for DsCcwindow objects");
        }
        break;
      }

    case 11:
      {
        // Type 11 applies attributes without any access check or afterChange call.
        changeObject(Request); // set attributes (ds dependency)
        break;
      }

    case 28:
      {
        createSubObject(Request);
        break;
      }

    case 29:
      {
        changeSubObject(Request);
        break;
      }

    case 30:
      {
        Reply = getSubObject(Request);
        break;
      }

    case 31:
      {
        Reply = querySubObject(Request);
        break;
      }

    case 32:
      {
        destroySubObject(Request);
        break;
      }
      
    default:
      throw new ThreeGLException("Unknown message type " + Request.getType());
    }

      // Reached only when no exception was thrown; objects with no DsMwindow up the parent chain
      // skip the time update.
      mw = getMainWindow();
      if (mw != null)
      	 mw.updateLastRequestTime();
    
    return Reply;
  }
  
  
  abstract protected void initObject(DsMessage Request) throws ThreeGLException;

  protected void addListeners()
  {
    ;
  }

  /**
   * Base handling covers attribute 94 (font) and 128 (event mask); any other attribute still in
   * the request raises an exception, so only these two may remain when this runs.
   */
  protected void changeObject(DsMessage Request) throws ThreeGLException
  {
    Hashtable AttrList = Request.getAttributes();
    Enumeration e = AttrList.elements();
    while ( e.hasMoreElements() )
    {
      DsAttribute attr = (DsAttribute)e.nextElement();
      int AttributeType = attr.getType();
      switch (AttributeType)
      {
      case 94:
      // The id is stored before the lookup, so m_FontId keeps the new value even when the lookup
      // or cast below throws.
      m_FontId = attr.getValueInt();
      DsObject o = getObject(Request.getPid(), m_FontId);
      if (o == null)
        throw new ThreeGLException("Object " + m_FontId + " is not a valid Font");
      try
      {
        m_Font = (DsFont)o;
      }
      catch (ClassCastException ex)
      {
        throw new ThreeGLException("Object " + m_FontId + " is not a DsCfont object");
      }
      // setFont runs only after m_Font holds the resolved DsFont.
      setFont();
      break;

      case 128:
      m_EventMask = attr.getValueInt();
      break;

      default:
      throw new ThreeGLException("Attribute " + attr + " not implemented in object " + this);
      }
      // Each handled attribute is removed from the request's table, keyed by its type.
      AttrList.remove(new Integer(AttributeType));
    }
  }


  protected void afterChange()
  {
    ;
  }

  /**
   * Fills in values for attribute types 7, 67, 94 and 128 and adds them to the reply; requested
   * types not listed here are left out of the reply without an error.
   */
  protected DsMessage getObject(DsMessage Request)
  {
    DsMessage Reply = new DsMessage();
    Reply.setReply(Request);
    Hashtable AttrList = Request.getAttributes();
    Enumeration e = AttrList.elements();
    while ( e.hasMoreElements() )
    {
      DsAttribute attr = (DsAttribute)e.nextElement();
      switch ( attr.getType() )
      {
      case 7:
      if (m_Parent != null)
      {
        // The parent is reported by oid, and 0 when there is none, matching the 0 that setParent
        // reads as no parent.
        attr.setValue(m_Parent.getOid());
      }
      else
      {
        attr.setValue(0);
      }
      Reply.addAttribute(attr);
      break;

      case 67:
      attr.setValue(m_Type);
      Reply.addAttribute(attr);
      break;

      case 94:
      attr.setValue(m_FontId);
      Reply.addAttribute(attr);
      break;

      case 128:
      attr.setValue(m_EventMask);
      Reply.addAttribute(attr);
      break;


      }
    }
    return Reply;
  }
  
  /**
   * Default query returns an empty reply linked to the request.
   */
  protected DsMessage queryObject(DsMessage Request) throws ThreeGLException
  {
  	  DsMessage Reply = new DsMessage();
      Reply.setReply(Request);
      return Reply;
  }

  /**
   * Empty hook reached by message type 28; the hooks down to destroySubObject serve types 28 to
   * 32.
   */
  protected void createSubObject(DsMessage Request) throws ThreeGLException
  {
    ;
  }

  protected void changeSubObject(DsMessage Request) throws ThreeGLException
  {
    ;
  }

  protected DsMessage getSubObject(DsMessage Request) throws ThreeGLException
  {
    DsMessage Reply = new DsMessage();
    Reply.setReply(Request);
    return Reply;
  }
  
  protected DsMessage querySubObject(DsMessage Request) throws ThreeGLException
  {
  	  DsMessage Reply = new DsMessage();
      Reply.setReply(Request);
      return Reply;
  }

  protected void destroySubObject(DsMessage Request) throws ThreeGLException
  {
    ;
  }


  /**
   * Used in exception texts, e.g. "Button1 (oid = 42)".
   */
  public String toString()
  {
    return m_Name + " (oid = " + m_ObjectId + ")";
  }

  protected void setFont()
  {
    ;
  }


  /**
   * Subclasses that may exist without a parent return false so setParent accepts a missing one.
   */
  protected boolean isParentRequired()
  {
    return true;
  }

  /**
   * Reads the parent oid from attribute 7 and resolves it in the request's process; an absent
   * attribute, an oid of 0 or an oid the process does not know all leave the parent null.
   */
  private void setParent(DsMessage Request) throws ThreeGLException
  {
    DsContainer parent = null;

    // get parent...
    DsAttribute attr = Request.getAttribute(7);
    if (attr != null)
    {
      int oid = attr.getValueInt();
      if (oid != 0)
      {
        try
        {
          // Casting a null lookup result succeeds, so an unknown oid is caught by the
          // required-parent check below, not here.
          parent = (DsContainer)getObject(Request.getPid(), oid);
        }
        catch (ClassCastException e)
        {
          throw new ThreeGLException("Parent object " + oid + " is not a container object");
        }
      }
      Request.removeAttribute(7);
    }
    if ( (parent == null) && (isParentRequired()) )
      throw new ThreeGLException("Parent object is required for object " + this);

    // set parent...
    m_Parent = parent;
  }

  /**
   * Sends only events that the event mask lets through; the message is stamped with this object's
   * oid and, when a DsMwindow is found up the parent chain, with its process group as pid.
   */
  protected final void sendEvent(DsMessage EventMsg, boolean flush)
  {
    DsObject obj = this;
    if ( EventMsg.inEventMask(m_EventMask) )
    {
      EventMsg.setOid(m_ObjectId);
      // Walks up from this object; obj ends either at the first DsMwindow or at null when there is
      // none.
      while ( (obj != null) && !(obj instanceof DsMwindow) )
      {
        obj = obj.m_Parent;
      }
      if ( obj instanceof DsMwindow )
      {
        EventMsg.setPid( ((DsMwindow)obj).getProcessGroup() );
      }
      
      EventMsg.setFlush(flush);
      m_MsgServer.sendEvent(EventMsg);
    }
  }


  /**
   * Requires a DsMwindow up the parent chain, since getMainWindow returns null otherwise.
   */
  public boolean allowExtendedEvents()
  {
    return getMainWindow().allowExtendedEvents();
  }


  /**
   * Returns this object itself when it is a DsMwindow, else the nearest DsMwindow ancestor, or
   * null if none.
   */
  protected final DsMwindow getMainWindow()
  {
      DsMwindow mw = null;

      for (DsObject obj = this;
           obj != null;
           obj = obj.m_Parent)
      {
          if ( obj instanceof DsMwindow )
          {
              mw = (DsMwindow)obj;
              break;
          }
      }
      return mw;
  }


  /**
   * Default is false; subclasses that can take focus return true.
   */
  public boolean isFocusAllowed()
  {
      return false;
  }

  /**
   * Records this object as the main window's focus object; with no main window nothing is
   * recorded.
   */
  protected void setFocus()
  {
      setMWinFocusObject();
  }

  protected final DsObject getMWinFocusObject()
  {
      DsObject obj = null;
      DsMwindow mw = getMainWindow();
      if (mw != null)
      {
        obj = mw.getFocusObject();
      }
      return obj;
  }

  protected final void setMWinFocusObject()
  {
      DsMwindow mw = getMainWindow();
      if (mw != null)
      {
        mw.setFocusObject(this);
      }
  }

  /**
   * Looks up an object by process id and object id; returns null when the server knows no process
   * with that pid.
   */
  public final DsObject getObject(int pid, int oid)
  {
    DsObject o = null;
    DsProcess p = m_MsgServer.getProcess(pid);
    if (p != null)
    {
      o = p.getObject(oid);
    }

    return o;
  }

  /**
   * Always throws, whatever the arguments.
   */
  public final Image getImage(int pid, int imageId, boolean underscore) throws ThreeGLException
  {
    throw new ThreeGLException("Image object " + imageId + " does not exist");
  }

  /**
   * Maps a DS cursor code to an AWT cursor, e.g. DS_CURSOR_FLEUR (3) gives MOVE_CURSOR and
   * DS_CURSOR_WATCH (7) gives WAIT_CURSOR; codes outside 0..13 throw.
   */
  protected Cursor getCursor(int Cur_ID) throws ThreeGLException
  {
      Cursor c = null;

      switch (Cur_ID)
      {
        case DS_CURSOR_DEFAULT:       c = new Cursor(Cursor.DEFAULT_CURSOR); break;
        case DS_CURSOR_ARROW:         c = new Cursor(Cursor.DEFAULT_CURSOR); break;
        case DS_CURSOR_CROSSHAIR:     c = new Cursor(Cursor.CROSSHAIR_CURSOR); break;
        case DS_CURSOR_SPRAYCAN:      c = new Cursor(Cursor.DEFAULT_CURSOR); break;
        case DS_CURSOR_PENCIL:        c = new Cursor(Cursor.DEFAULT_CURSOR); break;
        case DS_CURSOR_FLEUR:         c = new Cursor(Cursor.MOVE_CURSOR); break;
        case DS_CURSOR_HAND:          c = new Cursor(Cursor.HAND_CURSOR); break;
        case DS_CURSOR_WATCH:         c = new Cursor(Cursor.WAIT_CURSOR); break;
        case DS_CURSOR_SPLITHORIZONTAL: c = new Cursor(Cursor.MOVE_CURSOR); break;
        case DS_CURSOR_SPLITVERTICAL: c = new Cursor(Cursor.MOVE_CURSOR);break;
        case DS_CURSOR_QUESTIONARROW: c = new Cursor(Cursor.HAND_CURSOR); break;
        case DS_CURSOR_MAGNIFY:		  c = new Cursor(Cursor.HAND_CURSOR); break;
        case DS_CURSOR_APPSTARTING:   c = new Cursor(Cursor.DEFAULT_CURSOR); break;
        case DS_CURSOR_NOCURSOR:      c = new Cursor(Cursor.DEFAULT_CURSOR); break;
        default:
            throw new ThreeGLException("Invalid cursor type " + Cur_ID + " specified");

      }

      return c;
  }


  /**
   * Passes -1 for the first three values of the help event and only the help type (DS_COMMAND_HELP
   * or DS_CONTEXT_HELP).
   */
  protected void setHelpEvent(DsMessage EventMsg, int helpType)
  {
    EventMsg.setHelpEvent(-1, -1, -1, helpType);
  }


  /**
   * Blocks until the image has loaded; an interrupt ends the wait early and falls through to the
   * error check.
   */
  protected synchronized void synchronizeImage(Image m_Image) throws ThreeGLException {
      // set up a media tracker and make sure the image is loaded before returning.
      s_mediaTracker.addImage(m_Image, 0);
      try
      { s_mediaTracker.waitForID(0); }
      catch (java.lang.InterruptedException e)
      {;}

      // On error the image is removed before throwing so the shared tracker does not keep it under
      // id 0.
      if ( s_mediaTracker.isErrorID(0) )
      {
        s_mediaTracker.removeImage(m_Image, 0);
        throw new ThreeGLException("DsObject: image creation failed");
      }
      // make sure to remove it to get rid of the listener
      s_mediaTracker.removeImage(m_Image, 0);
  }


  /**
   * Clears the top byte and keeps the 24 RGB bits, e.g. 0xFF336699 becomes 0x00336699.
   */
  protected int afcRgbToBaanRgb(int color)
  {
      // make the alpha channel bits zero...
      return (color & 0x00FFFFFF);
  }

}
