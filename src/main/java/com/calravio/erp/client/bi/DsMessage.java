package com.calravio.erp.client.bi;

import java.util.Enumeration;
import java.util.Hashtable;

/**
*
* Representation of a 3GL update message. A message belongs to a family
* (Request, Inquiry, Reply, Event, Reply Error, Signal, Synchronization Signal,
* Fatal Error, DLL or Extended Event) and carries a type, a process ID and an
* object ID.
* <pre>
* A Request message may be answered by:
*      1.  a Reply message
*      2.  a Reply Error message, if an error condition occurred on the server
* </pre>
*
* <p>
*
* A message can also contain a list of attributes that provide the data needed
* to complete the message task. The attributes are stored in a Hashtable object.
* Each attribute of the message is identified by its attribute type.
* Refer to {@link DsAttribute DsAttribute} for more details.<p>
*/

public final class DsMessage
{
	public static final short DS_MESSNO1 = 154;
	public static final short DS_MESSNO2 = 234;

	/**
	 *  Message family is Request
	 */
	public static final int DS_REQUEST = 1;

	/**
	 *  Message family is Inquiry
	 */
	public static final int DS_INQUIRY = 2;
	
	/** 
	 *  Message family is Reply
	 */
	public static final int DS_REPLY = 3;

	/**
	 *  Message family is Event
	 */
	public static final int DS_EVENT = 4;

	/**
	 *  Message family is ReplyError
	 */
	public static final int DS_REPLY_ERROR = 5;

	/**
	 *  Message family is Signal
	 */
	public static final int DS_SIGNAL = 6;

	/**
	 *  Message family is Synchronization Signal
	 */
	public static final int DS_SYNC_SIGNAL = 7;

	/**
	 *  Message family is Fatal Error
	 */
	public static final int DS_MUL_FATAL_ERROR = 8;

	/**
	 *  Message family is DLL
	 */
	public static final int DS_DLL = 9;

	/**
	 *  Message family is Extended Event
	 */
	public static final int DS_EXT_EVENT = 10;
	

	// client request ids
	public static final int DsNinitServer = 0;      		// init server request code
	public static final int DsNcreateProcess= 1;
	public static final int DsNcreateCWindow = 2;
	public static final int DsNchangeProcess = 3;
	public static final int DsNchangeWindow = 4;
	public static final int DsNdestroyWindow = 5;
	public static final int DsNcreateMainWindow = 6;
	public static final int DsNdrawCPrim = 7;
	public static final int DsNdestroyProcess = 8;
	public static final int DsNlinkObject = 9;
	public static final int DsNcloseServer = 10;
	public static final int DsNsetStatusField = 11;
	public static final int DsNgetServer = 12;
	public static final int DsNprintString = 13;
	public static final int DsNchangeCWindow = 14;
	public static final int DsNprintPrimitive = 15;
	public static final int DsNchangeMainWindow = 16;
	public static final int DsNgetMainWindow = 17;
	public static final int DsNgetCWindow = 18;
	public static final int DsNchangeServer = 19;
	public static final int DsNsendMessage = 20;
	public static final int DsNgetWindow = 21;		// get window attr request
	public static final int DsNprintAux = 22;		// get print aux attr request
	public static final int DsNcreateObject = 23;
	public static final int DsNchangeObject = 24;
	public static final int DsNgetObject = 25;
	public static final int DsNqueryObject = 26;
	public static final int DsNdestroyObject = 27;
	public static final int DsNcreateSubObject = 28;
	public static final int DsNchangeSubObject = 29;
	public static final int DsNgetSubObject = 30;
	public static final int DsNquerySubObject = 31;
	public static final int DsNdestroySubObject = 32;
	public static final int DsNfieldInput = 33;
	public static final int DsNgetObjectClassList = 34;
	public static final int DsNgetObjectClass = 35;
	public static final int DsNgetSubObjectClass = 36;
	public static final int DsNgetResource = 37;
	public static final int DsNsendEvent = 38;
	public static final int DsNgetEventClass = 39;    
	public static final int DsNDLLsend = 40;
	public static final int DsNDLLrecv = 41;
	/**
	 * This must equal the number of request constants and the length of s_requestNames. getName
	 * uses it as the upper bound.
	 */
	private static final int   NumRequestTypes = 42;
	
	// server event types
	public static final int DsNunknownEvent = 0;		// unknown event type
	public static final int DsNbuttonPress = 1;		// mouse button press event
	public static final int DsNbuttonRelease = 2;		// mouse button release event
	public static final int DsNmotionNotify = 3;		// mouse move event
	public static final int DsNkeyPress = 4;		// key press event
	public static final int DsNmoveWindow = 5;		// window move event
	public static final int DsNresizeWindow = 6;		// window size event
	public static final int DsNmenuSelect = 7;		// menu select event
	public static final int DsNfieldSelect = 8;		// field select event
	public static final int DsNscrollbarSelect = 9;	// scrollbar select event
	public static final int DsNenterNotify = 10;	// enter window event
	public static final int DsNleaveNotify = 11;	// leave window event
	public static final int DsNsetFocus = 12;		// got focus event
	public static final int DsNoptionSelect = 13;	// option select event
	public static final int DsNbuttonDPress = 14;	// mouse button double click
	public static final int DsNclientMessage = 15;	// client message event
	public static final int DsNtimerEvent = 16;		// timer event
	public static final int DsNbuttonSelect = 17;	// pushbutton select event
	public static final int DsNbucketMessage = 18;	// bucket message event
	public static final int DsNprocessEvent = 19;	// process event from server to client
	public static final int DsNchangeFocus = 20;	// focus change event
	public static final int DsNsliderSelect = 21;	// slider select event
	public static final int DsNcheckBoxSelect = 22;	// check box select event
	public static final int DsNlistBoxSelect = 23;	// list box select event
	public static final int DsNradioBoxSelect = 24;	// radio box select event
	public static final int DsNarmButton = 25;		// button arm event
	public static final int DsNdisarmButton = 26;	// button disarm event
	public static final int DsNoleEvent = 27;		// OLE event
	public static final int DsNtermination = 28;	// termination event
	public static final int DsNgridEvent = 29;		// grid event
	public static final int DsNDLLEvent = 30;		// DLL event
	public static final int DsNtabSelect = 31;		// tab folder selection event
	public static final int DsNhelpEvent = 32;		// help has been pressed
	public static final int DsNtreeSelect = 33;		// tree event
	/**
	 * This must equal the number of event constants and the length of both s_eventNames and
	 * s_eventMask.
	 */
	private static final int   NumEventTypes = 34;
	
	// Signal types
	public static final int DsNmess = 0;                     // 3gl message
	public static final int DsNkillProcess = 1;              // kill process
	public static final int DsNkillProcessGroup = 2;         // kill process group
	public static final int DsNdebugProcess = 3;             // debug process
	public static final int DsNsync = 4;                     // synchronize w/process
	public static final int DsNabort = 5;                    // abort process
	public static final int DsNshell = 6;                    // terminate the shell
	public static final int DsNrestart = 7;                  // restart the shell
	public static final int DsNtimerSignal = 8;              // Timer signal.
	public static final int DsNchildExit = 9;                // Child process has exited
	public static final int DsNuserSignal = 10;		       // User generated event
	/**
	 * This must equal the number of signal constants and the length of s_signalNames.
	 */
	private static final int   NumSignalTypes = 11;

	/*
	 * private members
	 */
	private int m_family;						// message family/category
	/**
	 * The meaning of this field depends on the family: a request code, an event type, a signal
	 * number or an error code.
	 */
	private int m_type;						// message type, i.e. error code, request type, event type
	private int m_processId;					// used for routing message
	private int m_objectId;					// used for routing message
	private Hashtable m_attributes;			// attributes for storing 3GL update data
	/**
	 * This defaults to true in both constructors, and toString reports it only for event families.
	 */
	private boolean		m_flush;					// Flush flag.
			


	/*
	 * Default constructor
	 */
	public DsMessage()
	{
		m_family = 0;
		m_type = 0;
		m_processId = 0;
		m_objectId = 0;
		m_attributes = new Hashtable();
		m_flush = true; 
	}


	/**
	 * Convenience constructor
	 */
	public DsMessage( int family, int type, int pid, int oid, Hashtable attrs )
	{
		m_family = family;
		m_type = type;
		m_processId = pid;
		m_objectId = oid;

		// The caller's Hashtable is kept by reference, so later changes made through either side
		// are visible to both. A null argument gives an empty table, so m_attributes is never null
		// after construction.
		if ( attrs != null )	
			m_attributes = attrs;
		else					
			m_attributes = new Hashtable();

		m_flush = true; 
	}


	/**
	 * Generates an event class message.
	 * @param msg incoming message.
	 */
	public static DsMessage getEventClass( DsMessage msg ) throws ThreeGLException 
	{
		DsMessage rmsg;

		// Get the event type.
		int type = msg.getOid();

		// Only types strictly between DsNunknownEvent and NumEventTypes are accepted, so 0 and
		// anything from 34 up throw instead of indexing past the name and mask tables. The event
		// type is taken from the object id of the incoming message, not from its type field.
		if( type > DsNunknownEvent && type < DsMessage.NumEventTypes )
		{
			rmsg = new DsMessage();
			// The reply keeps the request's type, process id and object id, so it routes back to
			// the same requester.
			rmsg.setReply( msg );

			// Set up attributes
			DsAttribute attr1 = new DsAttribute( 207 );
			// For example, type 17 produces attribute 207 = "DsNbuttonSelect", attribute 128 =
			// 32768 and attribute 208 = "DsNbuttonSelectMask".
			attr1.setValue( s_eventNames[ type ] );
			rmsg.addAttribute( attr1 );

			DsAttribute attr2 = new DsAttribute( 128 );
			attr2.setValue( s_eventMask[ type ] );
			rmsg.addAttribute( attr2 );

			DsAttribute attr3 = new DsAttribute( 208 );
			attr3.setValue( s_eventNames[ type ] + "Mask" );
			rmsg.addAttribute( attr3 );
		}
		else
		{
			throw new ThreeGLException( "Event type " + type + " not supported" );
		}
		return rmsg;
	}


	/** 
	 * Get a list of all event types that have a mask on this client.
	 *
	 * @return an integer array of event types.
	 */
	public static int[] getEventList()
	{
		int  nevents, i, j;
		int  []eventlist;

		// First determine the correct size of the array
		nevents = 0;
		// Two passes are made so the array is sized exactly, because Java arrays cannot grow. With
		// the current table, 19 entries are non-zero (types 1–4, 6–9, 12, 14, 17, 20, 23, 27–29
		// and 31–33), so the result has length 19. It is in ascending type order.
		for( i=0; i<DsMessage.NumEventTypes; i++ )
		{
			if( s_eventMask[i] != 0 )
				nevents++;
		}
		eventlist = new int[ nevents ];

		// Fill array
		j = 0;
		for( i=0; i<DsMessage.NumEventTypes; i++ )
		{
			if( s_eventMask[i] != 0 )
			{
				eventlist[j] = i;
				j++;
			}
		}
		return eventlist;
	}


	/*
	 * 
	 * member to be set
	 * 
	 */
	public void setFamily( int family )
	{
		m_family = family; 
	}


	public void setType( int type )
	{
		m_type = type; 
	}


	public void setPid( int pid )
	{
		m_processId = pid; 
	}


	public void setOid( int oid )
	{
		m_objectId = oid; 
	}


	/**
	 * Accepts a hashtable object which contains all the message attributes and values.
	 * @param attributes hashtable list of attributes and values.
	 */
	public void setAttributes( Hashtable attributes )
	{
		// The same null-to-empty rule as the constructor applies here, which lets addAttribute and
		// the getters rely on a non-null table.
		if ( attributes != null )	
			m_attributes = attributes;
		else					
			m_attributes = new Hashtable();
	}


	/*
	 * Members handed-out
	 */
	public int getFamily()
	{
		return m_family; 
	}


	public int getType()
	{
		return m_type; 
	}


	public int getPid()
	{
		return m_processId; 
	}


	public int getOid()
	{
		return m_objectId; 
	}


	public Hashtable getAttributes()
	{
		// This returns the live internal table, not a copy.
		return m_attributes; 
	}


	public DsAttribute getAttribute( int attrType )
	{
		return (DsAttribute) m_attributes.get( new Integer( attrType ) );
	}


	public void addAttribute( DsAttribute attr )
	{
		// The table is keyed by attribute type, so adding a second attribute of the same type
		// replaces the first. This is why the event setters never create duplicate keys even when
		// helpers overlap, for example type 252.
		m_attributes.put( new Integer( attr.getType() ), attr );
	}


	public DsAttribute removeAttribute( int attrType )
	{
		return (DsAttribute) m_attributes.remove( new Integer( attrType ) );
	}


	/**
	 * Copy all the message attributes from the given message to this message.
	 * @param msg given message to copy from.
	 */
	public void addAttributes(DsMessage msg)
	{
		DsAttribute attr;
		Enumeration attrs;

		// The attribute objects themselves are shared with the source message, not copied. Any
		// attribute type already present here is overwritten by the source's attribute.
		attrs = msg.getAttributes().elements();
		while( attrs.hasMoreElements() )
		{
			attr = (DsAttribute) attrs.nextElement();
			this.addAttribute( attr );
		}
	}


	/*
	 * Other public methods
	 */
	/**
	 * Returns the name of the message
	 * @return the name of the message
	 */
	public String getName(){
		String name = "?";
		switch( m_family ){
			case DS_REQUEST:
			case DS_REPLY:
			case DS_REPLY_ERROR:
				// Request, reply and reply-error messages all carry a request code as their type,
				// so they share the request name table. A type outside the table, or a family with
				// no table such as sync or fatal error, leaves the name as "?".
				if( m_type >= 0 && m_type < DsMessage.NumRequestTypes )
					name = s_requestNames[m_type];
				break;
			case DS_EVENT:
			case DS_EXT_EVENT:
				if( m_type >= 0 && m_type < DsMessage.NumEventTypes )
					name = s_eventNames[m_type];
				break;
			case DS_SIGNAL:
				if( m_type >= 0 && m_type < DsMessage.NumSignalTypes )
					name = s_signalNames[m_type];
				break;
		}

		return name;
	}


	/**
	 * Provide the text output of the message
	 * @return the text output of the message
	 */
	public String toString(){
		StringBuffer	sbOut = new StringBuffer();
		DsAttribute		attr;
		Enumeration		attrs;

		switch( m_family ){
			case DS_REQUEST:
				sbOut.append( "Request " );
				sbOut.append( this.getName() );
				break;
			case DS_REPLY:
				sbOut.append( "Reply " );
				sbOut.append( this.getName() );
				break;
			case DS_EVENT:
				sbOut.append( "Event " );
				sbOut.append( this.getName() );
				break;
			case DS_REPLY_ERROR:
				sbOut.append( "Reply Error " );
				sbOut.append( this.getName() );
				break;
			case DS_SYNC_SIGNAL:
				sbOut.append( "Synchronization" );
				break;
			case DS_SIGNAL:
				sbOut.append( "Signal " );
				sbOut.append( this.getName() );
				break;
			case DS_MUL_FATAL_ERROR:
				sbOut.append( "Fatal Error " );
				break;
			case DS_EXT_EVENT:
				sbOut.append( "Extended Event " );
				sbOut.append( this.getName() );
				break;

			default:
				sbOut.append( "unknown message family" );
				break;
		}

		sbOut.append( " process = " );
		sbOut.append( m_processId );
		sbOut.append( "; object = " );
		sbOut.append( m_objectId );
		// The attribute order follows Hashtable enumeration, not insertion order.
		if( m_attributes != null ){
			attrs = m_attributes.elements();
			while( attrs.hasMoreElements() ){
				attr = (DsAttribute) attrs.nextElement();
				sbOut.append( "\n" );
				sbOut.append( attr.toString() );
			}
		}

		// The flush marker is only meaningful for event families. It is printed only when the flag
		// is set, which is the default from both constructors.
		if( ( m_family == DsMessage.DS_EVENT || m_family == DsMessage.DS_EXT_EVENT ) && m_flush != false )
		{
				sbOut.append( "\n" );
				sbOut.append( "*** Flush ***" );
		}
		
		return sbOut.toString();
	}


	/*
	 * Some helpful methods
	 */
	/**
	 * Is a reply expected to this message?
	 * @return true if reply is expected
	 */
	public boolean expectReply(){
		// Only Request-family messages of these query or get types expect an answer. Every other
		// request, and every non-request message, returns false.
		return( (      m_family == DS_REQUEST 
			         && (m_type == DsNgetServer 
				     || m_type == DsNinitServer 
					 || m_type == DsNqueryObject 
					 || m_type == DsNgetResource
					 || m_type == DsNgetObject
					 || m_type == DsNquerySubObject
					 || m_type == DsNgetSubObject
					 || m_type == DsNgetObjectClassList
					 || m_type == DsNgetObjectClass
					 || m_type == DsNgetSubObjectClass
					 || m_type == DsNgetEventClass )
		   )
		);
	}


	/**
	 * Sets up the reply to use this message object. The message type is set to reply.
	 * @param msg original message.
	 */
	public void setReply( DsMessage msg )
	{
		// Only the family changes to reply. Type, process id and object id are copied from the
		// original so the reply can be matched and routed. Existing attributes are kept.
		m_family = DS_REPLY;
		m_type = msg.getType();
		m_processId = msg.getPid();
		m_objectId = msg.getOid();
	}


	/**
	 * Sets up the message for an error reply. The message type is set to error reply.
	 * @param msg original message.
	 */
	public void setErrorReply( DsMessage msg )
	{
		// This is the error counterpart of setReply. It uses the same routing fields but the
		// reply-error family.
		m_family = DS_REPLY_ERROR;
		m_type = msg.getType();
		m_processId = msg.getPid();
		m_objectId = msg.getOid();
	}


	//
	// Message flush support.
	//
	
	/**
	* Set the message flush value.
	*/
	public void setFlush ( boolean flush )
	{
		m_flush = flush;
	}

	
	/**
	* Get the message flush value.
	*/
	public boolean getFlush (  )
	{
		return m_flush;
	}
	
	public void setSignal(int signum, int id, int oid)
	{
		// The message is turned into a signal, with signum as its type. Attributes are left
		// untouched.
		m_family=DS_SIGNAL;
		m_type=signum;
		m_processId=id;
		m_objectId=oid;
	}

	/*
	 * Set the various event messages
	 */
	/**
	 * Sets up a button press event. Client Control Point event.
	 */
	public void setButtonPressEvent( int x, int y, int rootX, int rootY, int state, int button )
	{
		// Each event setter sets the family and type first, then adds its attributes. Attributes
		// already on the message are kept unless they have the same type.
		setEvent( DsNbuttonPress );
		setMouseParams( x, y, rootX, rootY, state, button );
	}


	/**
	 * Sets up a button double click event. Client Control Point event.
	 */
	public void setButtonDPressEvent( int x, int y, int rootX, int rootY, int state, int button )
	{
		setEvent( DsNbuttonDPress );
		setMouseParams( x, y, rootX, rootY, state, button );
	}
	

	/**
	 * Sets up a button release event. Client Control Point event.
	 */
	public void setButtonReleaseEvent( int x, int y, int rootX, int rootY, int state, int button )
	{
		setEvent( DsNbuttonRelease );
		setMouseParams( x, y, rootX, rootY, state, button );
	}


	/**
	 * Sets up a mouse move event. Client Control Point event.
	 */
	public void setMotionNotifyEvent( int x, int y, int rootX, int rootY, int state, int button )
	{
		setEvent( DsNmotionNotify );
		setMouseParams( x, y, rootX, rootY, state, button );
	}


	/**
	 * Sets up a key press event. Client Control Point event.
	 */
	public void setKeyPressEvent( int state, int keyval )
	{
		setEvent( DsNkeyPress );
		setKeyPressParams( state, keyval );
	}


	/**
	 * Sets up a window resize event. Client Control Point event.
	 */
	public void setResizeWindowEvent( int newX, int newY, int newWidth, int newHeight )
	{
		setEvent( DsNresizeWindow );
		setResizeWindowParams( newX, newY, newWidth, newHeight );
	}


	/**
	 * Sets up a menu selection event. Client Control Point event.
	 */
	public void setMenuSelectEvent( int cmdId )
	{
		setEvent( DsNmenuSelect );
		setCommandParams( cmdId );
	}
	

	/**
	 * Sets up a button select event. Client Control Point event.
	 */
	public void setButtonSelectEvent( int state, int button, int clicks )
	{
		setEvent( DsNbuttonSelect );
		setButtonParams( state, button, clicks );
	}
	
	
	/**
	 * Sets up a tab folder selection event. Client Control Point event.
	 */
	public void setTabSelectEvent( int cmdId )
	{
		setEvent( DsNtabSelect );
		setCommandParams( cmdId );
	}
	
	
	/**
	 * Sets up a data field select event. Client Control Point event.
	 */
	public void setFieldSelectEvent()
	{
		setEvent( DsNfieldSelect );
	}


	/**
	 * Sets up a data field select event as an extended event carrying the field value.
	 */
	public void setFieldSelectEvent( String value )
	{
		int type;
		DsAttribute attr;

		// Values longer than DS_MAX_STR_LENGTH characters are sent as attribute 327,
		// shorter ones as a plain string attribute (11).
		if (value.length() > DS_MAX_STR_LENGTH)
			type = 327;
		else
			type = 11;

		attr = new DsAttribute( type );
		attr.setValue( value );
		addAttribute( attr );
		
		// Unlike the no-argument overload, this one marks the message as an extended event,
		// because it carries data.
		setExtEvent( DsNfieldSelect );
	}
	
	
	/**
	 * Sets up a scrollbar selection event. Client Control Point event.
	 */
	public void setScrollbarSelectEvent( int value, int increment )
	{
		setEvent( DsNscrollbarSelect );
		setScrollbarSelectParams( value, increment );
	}


	/**
	 * Sets up a list box selection event. Client Control Point event.
	 */
	public void setListBoxSelectEvent( int index, int state, int id )
	{
		setEvent( DsNlistBoxSelect );
		setListboxSelectParams( index, state, id );
	}


	/**
	 * Sets up a termination event carrying a process id and a reason.
	 */
	public void setTerminationEvent( int processId, int reason )
	{
		setEvent( DsNtermination );
		setTerminationEventParams( processId, reason );
	}


	/**
	 * Sets up an OLE Automation event. Client Control Point event.
	 */
	public void setOleEvent( int id, int type, int dispatchId, int index )
	{
		setEvent( DsNoleEvent );
		setOleEventParams( id, type, dispatchId, index );
	}
	
	
	/**
	 * Sets up an extended OLE event carrying a document URL, its label and a new window flag.
	 */
	public void setOleEvent( int id, String url, String urlLabel, boolean newWindow )
	{
		setExtEvent( DsNoleEvent );
		setOleEventParams( id, url, urlLabel, newWindow );
	}


	/**
	 * Sets up a tree select event. Client Control Point event.
	 */
	public void setTreeSelectEvent( int index, int id )
	{
		setEvent( DsNtreeSelect );
		// Tree selection reuses the list box attributes, with the state fixed at 1.
		setListboxSelectParams( index, 1, id );
	}


	/**
	 * Sets up a focus change event. Client Control Point event.
	 */
	public void setChangeFocusEvent( int focusFlag )
	{
		setEvent( DsNchangeFocus );
		setChangeFocusParams( focusFlag );
	}
	
	
	/**
	 * Sets a focus event. Client Control Point event.
	 */
	public void setSetFocusEvent()
	{
		setEvent( DsNsetFocus );
	}

	
	/**
	 * Sets a grid event (a grid has changed). Client Control Point event.
	 */
	public void setGridEvent( int row, int column, int xPosition, int yPosition,
							  int xOffset, int yOffset, int extent, int rowFetch,
							  int id, int column_valuetype )
	{
		setEvent( DsNgridEvent );
		setGridEventParams( row, column, xPosition, yPosition,
						    xOffset, yOffset, extent, rowFetch,
							id, column_valuetype );
	}

	/*
	 * Extended grid event: parameters equal to -1 and a null item id are left out.
	 */
	public void setGridEvent( int row, int column, int xPosition, int yPosition,
							  int xOffset, int yOffset, int extent, int rowFetch,
							  int id, int column_valuetype, String itemId )
	{
		setExtEvent( DsNgridEvent );
		setGridExtEventParams( row, column, xPosition, yPosition,
							   xOffset, yOffset, extent, rowFetch,
							   id, column_valuetype, itemId );
	}


	/**
	 * Sets a help event. Client Control Point event.
	 */
	public void setHelpEvent( int helpType, int helpId1, int helpId2, int objectId )
	{
		setEvent( DsNhelpEvent );
		setHelpEventParams( helpType, helpId1, helpId2, objectId );
	}


	/*
	 * Private methods to handle message structure marshalling for "common" events
	 */
	private void setEvent( int type )
	{
		m_family = DS_EVENT;
		m_type = type;
	}

	
	private void setExtEvent( int type )
	{
		m_family = DS_EXT_EVENT;
		m_type = type;
	}


	public boolean inEventMask( int mask )
	{
		// Only events and extended events are matched against the mask.
		if( ( m_family == DsMessage.DS_EVENT || m_family == DsMessage.DS_EXT_EVENT )
			&& ( s_eventMask[m_type] & mask ) != 0 )
			return true;
		else
			return false;
	}


	private void setMouseParams( int x, int y, int rootX, int rootY, int state, int button )
	{
		DsAttribute attr;

		attr = new DsAttribute( 3 );
		attr.setValue( x );
		addAttribute( attr );

		attr = new DsAttribute( 4 );
		attr.setValue( y );
		addAttribute( attr );

		attr = new DsAttribute( 115 );
		attr.setValue( rootX );
		addAttribute( attr );

		attr = new DsAttribute( 116 );
		attr.setValue( rootY );
		addAttribute( attr );

		attr = new DsAttribute( 271 );
		attr.setValue( state );
		addAttribute( attr );

		attr = new DsAttribute( 270 );
		attr.setValue( button );
		addAttribute( attr );
	}


	private void setCommandParams( int cmdId )
	{
		DsAttribute attr;

		attr = new DsAttribute( 52 );
		attr.setValue( cmdId );
		addAttribute( attr );
	}


	private void setButtonParams( int state, int button, int clicks )
	{
		DsAttribute attr;

		attr = new DsAttribute( 271 );
		attr.setValue( state );
		addAttribute( attr );

		attr = new DsAttribute( 270 );
		attr.setValue( button );
		addAttribute( attr );

		attr = new DsAttribute( 58 );
		attr.setValue( clicks );
		addAttribute( attr );
	}


	/**
	 * The first argument is stored under attribute 52, the same attribute that command ids use.
	 * setKeyPressEvent passes its state value here.
	 */
	private void setKeyPressParams( int cmdId, int keyval )
	{
		DsAttribute attr;
		
		attr = new DsAttribute( 52 );
		attr.setValue( cmdId );
		addAttribute( attr );

		attr = new DsAttribute( 270 );
		attr.setValue( keyval );
		addAttribute( attr );
	}


	private void setResizeWindowParams( int x, int y, int width, int height )
	{
		DsAttribute attr;

		attr = new DsAttribute( 5 );
		attr.setValue( x );
		addAttribute( attr );

		attr = new DsAttribute( 6 );
		attr.setValue( y );
		addAttribute( attr );

		attr = new DsAttribute( 19 );
		attr.setValue( width );
		addAttribute( attr );

		attr = new DsAttribute( 20 );
		attr.setValue( height );
		addAttribute( attr );
	}

	
	private void setScrollbarSelectParams( int value, int increment )
	{
		DsAttribute attr;
		
		attr = new DsAttribute( 88 );
		attr.setValue( value );
		addAttribute( attr );

		attr = new DsAttribute( 52 );
		attr.setValue( increment );
		addAttribute( attr );
	}


	private void setListboxSelectParams( int index, int state, int id )
	{
		DsAttribute attr;
		
		attr = new DsAttribute( 87 );
		attr.setValue( index );
		addAttribute(attr);

		attr = new DsAttribute( 137 );
		attr.setValue( state );
		addAttribute(attr);

		attr = new DsAttribute( 252 );
		attr.setValue( id );
		addAttribute( attr );
	}


	private void setTerminationEventParams( int processId, int reason )
	{
		DsAttribute attr;
		
		attr = new DsAttribute( 252 );
		attr.setValue( processId );
		addAttribute(attr);
	
		attr = new DsAttribute( 245 );
		attr.setValue( reason );
		addAttribute( attr );
	}


	private void setOleEventParams( int id, int type, int dispatchId, int index )
	{
		DsAttribute attr;
		
		attr = new DsAttribute(252);
		attr.setValue(id);
		addAttribute(attr);

		attr = new DsAttribute( 39 );
		attr.setValue( type );
		addAttribute( attr );

		attr = new DsAttribute( 244 );
		attr.setValue( dispatchId );
		addAttribute( attr );

		attr = new DsAttribute( 25 );
		attr.setValue( index );
		addAttribute( attr );
	}
	
	private void setOleEventParams( int id, String url, String urlLabel, boolean newWindow )
	{
		DsAttribute attr;
		
		// The id shares attribute 252 with the numeric OLE overload, so both forms carry it under
		// the same key.
		attr = new DsAttribute(252);
		attr.setValue(id);
		addAttribute(attr);

		attr = new DsAttribute(220);
		attr.setValue(url);
		addAttribute(attr);

		attr = new DsAttribute(355);
		attr.setValue(urlLabel);
		addAttribute(attr);

		attr = new DsAttribute(288);
		attr.setValue(newWindow);
		addAttribute(attr);
	}


	private void setChangeFocusParams( int value )
	{
		DsAttribute attr;
		
		attr = new DsAttribute( 52 );
		attr.setValue( value );
		addAttribute( attr );
	}


	private void setGridEventParams( int row, int column, int xPosition, int yPosition,
							         int xOffset, int yOffset, int extent, int rowFetch,
							         int id, int column_valuetype )
	{
		DsAttribute attr;
		
		attr = new DsAttribute( 17 );
		attr.setValue( row );
		addAttribute( attr );

		attr = new DsAttribute( 18 );
		attr.setValue( column );
		addAttribute( attr );

		attr = new DsAttribute( 5 );
		attr.setValue( xPosition );
		addAttribute( attr );

		attr = new DsAttribute( 6 );
		attr.setValue( yPosition );
		addAttribute( attr );

		attr = new DsAttribute( 183 );
		attr.setValue( xOffset );
		addAttribute( attr );

		attr = new DsAttribute( 185 );
		attr.setValue( yOffset );
		addAttribute( attr );

		attr = new DsAttribute( 184 );
		attr.setValue( extent );
		addAttribute( attr );

		attr = new DsAttribute( 186 );
		attr.setValue(rowFetch);
		addAttribute( attr );

		attr = new DsAttribute( 50 );
		attr.setValue( id );
		addAttribute( attr );

		// column_valuetype is sent under attribute 252, the same type that other events use for
		// ids.
		attr = new DsAttribute( 252 );
		attr.setValue( column_valuetype );
		addAttribute( attr );
	}

	/*
	 * Extended grid event parameters: values equal to -1 and a null item id are
	 * not added as attributes.
	 */
	private void setGridExtEventParams( int row, int column, int xPosition, int yPosition,
							            int xOffset, int yOffset, int extent, int rowFetch,
							            int id, int column_valuetype, String itemId )
	{
		DsAttribute attr;
		
		// -1 means "not supplied", so that field is left out of the message. A real value of -1
		// therefore cannot be sent through this overload. The plain grid event always sends every
		// field.
		if ( row != -1 )
		{
			attr = new DsAttribute( 17 );
			attr.setValue(row);
			addAttribute(attr);	
		}

		if ( column != -1 )
		{
			attr = new DsAttribute(18);
			attr.setValue(column);
			addAttribute(attr);	
		}

		if ( xPosition != -1 )
		{
			attr = new DsAttribute(5);
			attr.setValue(xPosition);
			addAttribute(attr);	
		}

		if ( yPosition != -1 )
		{
			attr = new DsAttribute(6);
			attr.setValue(yPosition);
			addAttribute(attr);
		}

		if ( xOffset != -1 )
		{
			attr = new DsAttribute(183);
			attr.setValue(xOffset);
			addAttribute(attr);
		}

		if ( yOffset != -1 )
		{
			attr = new DsAttribute(185);
			attr.setValue(yOffset);
			addAttribute(attr);
		}

		if ( extent != -1 )
		{
			attr = new DsAttribute(184);
			attr.setValue(extent);
			addAttribute(attr);
		}

		if ( rowFetch != -1 )
		{
			attr = new DsAttribute(186);
			attr.setValue(rowFetch);
			addAttribute(attr);
		}

		if ( id != -1 )
		{
			attr = new DsAttribute(50);
			attr.setValue(id);
			addAttribute(attr);
		}

		if ( column_valuetype != -1 )
		{
			attr = new DsAttribute(252);
			attr.setValue(column_valuetype);
			addAttribute(attr);
		}

		if ( itemId != null )
		{
			attr = new DsAttribute( 11 );
			attr.setValue( itemId );
			addAttribute( attr );
		}

	}


	private void setHelpEventParams( int helpType, int helpId1, int helpId2, int objectId )
	{
		DsAttribute attr;
		
		attr = new DsAttribute( 52 );
		attr.setValue(helpType);
		addAttribute(attr);

		attr = new DsAttribute(17);
		attr.setValue(helpId1);
		addAttribute(attr);

		attr = new DsAttribute(18);
		attr.setValue(helpId2);
		addAttribute(attr);

		attr = new DsAttribute(252);
		attr.setValue(objectId);
		addAttribute(attr);
	}

	
	/**
	 * Dumps the message to output stream System.out.
	 */
	public void dump()
	{
		long			now;

		// A timestamp prefix in milliseconds is added only when trace flag 32 is on.
		if( Debug.isTraceOn( 32 ) )
		{
			now = System.currentTimeMillis();
			System.out.println( "[" + now + "] " + "*** " + this);
		}
		else
			System.out.println( "*** " + this);
	}	


	// Member Variables

	// event type mask list, indexed by event type (0 = no mask)
	private static final int[] s_eventMask =
	{
		0, 1, 2, 4, 8, 0, 32, 64, 128, 256,
		0, 0, 2048, 0, 8192, 0, 0, 32768, 0, 0,
		4096, 0, 0, 1048576, 0, 0, 0, 16777216, 33554432, 67108864,
		0, 268435456, 536870912, 1073741824
	};
		
	// 3gl update message names
	private static final String[] s_requestNames =
	{
		"DsNinitServer", 	
		"DsNcreateProcess",  
		"DsNcreateCWindow", 	
		"DsNchangeProcess",  
		"DsNchangeWindow",   
		"DsNdestroyWindow",  
		"DsNcreateMainWindow",
		"DsNdrawCPrim", 	
		"DsNdestroyProcess", 
		"DsNlinkObject", 	   
		"DsNcloseServer",    
		"DsNsetStatusField", 
		"DsNgetServer",
		"DsNprintString",
		"DsNchangeCWindow", 
		"DsNprintPrimitive", 
		"DsNchangeMainWindow",
		"DsNgetMainWindow",
		"DsNgetCWindow",
		"DsNchangeServer",
		"DsNsendMessage",
	
		"DsNgetWindow",
		"DsNprintAux", 

		"DsNcreateObject",
		"DsNchangeObject",
		"DsNgetObject",
		"DsNqueryObject",
		"DsNdestroyObject",
		"DsNcreateSubObject",
		"DsNchangeSubObject",
		"DsNgetSubObject",
		"DsNquerySubObject",
		"DsNdestroySubObject",
		"DsNfieldInput",
		"DsNgetObjectClassList",
		"DsNgetObjectClass",
		"DsNgetSubObjectClass",
		"DsNgetResource",
		"DsNsendEvent",
		"DsNgetEventClass",
		"DsNDLLsend",	
		"DsNDLLrecv",

	};

	// event names
	private static final String[] s_eventNames =
	{
		"unknown event",	
		"DsNbuttonPress",
		"DsNbuttonRelease",
		"DsNmotionNotify",
		"DsNkeyPress",		
		"DsNmoveWindow",	
		"DsNresizeWindow",
		"DsNmenuSelect",	
		"DsNfieldSelect",	
		"DsNscrollbarSelect",
		"DsNenterNotify",	
		"DsNleaveNotify",	
		"DsNsetFocus",		
		"DsNoptionSelect",
		"DsNbuttonDPress",
		"DsNclientMessage",
		"DsNtimerEvent",	
		"DsNbuttonSelect",
		"DsNbucketMessage",
		"DsNprocessEvent",
		"DsNchangeFocus",	
		"DsNsliderSelect",
		"DsNcheckBoxSelect",
		"DsNlistBoxSelect",
		"DsNradioBoxSelect",
		"DsNarmButton",
		"DsNdisarmButton",
		"DsNoleEvent",
		"DsNtermination",
		"DsNgridEvent",
		"DsNDLLEvent",
		"DsNtabSelect",
		"DsNhelpEvent",
		"DsNtreeSelect",

	};
		
	// signal names
	private static final String[] s_signalNames =
	{
		"DsNmess",		 
		"DsNkillProcess",		 
		"DsNkillProcessGroup",		  
		"DsNdebugProcess",		 
		"DsNsync",		 
		"DsNabort",		 
		"DsNshell",		 
		"DsNrestart",		 
		"DsNtimerSignal",
		"DsNchildExit", 
		"DsNuserSignal"
	};

	
	// constants
	private static final int DS_MAX_STR_LENGTH = 1024;
	private static final int NOT_DEFINED = -1;
}
