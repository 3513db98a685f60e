package com.calravio.erp.client.bi;

import com.calravio.erp.client.Backend;
import com.calravio.erp.client.BiForm;
import com.calravio.webtop.client.utils.ArrayableVector;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Message-server window object backed by a plain JPanel. Children go into an inner view panel,
 * while tool and status bars go directly on the outer panel. The object can own a base window that
 * receives a subset of its attributes.
 */
public class DsMwindow extends DsContainer implements FocusListener, IResizeListener
{
    //-------------------------------------------------------
    // Enums and Static Variables
    //-------------------------------------------------------

    // Attribute List
    private static final int[][] s_attributeList = {
        {7,4},
        {67,4},
        {3,7},
        {4,7},
        {5,7},
        {6,7},
        {128,7},
        {69,3},
        {15,7},
        {111,7},
        {113,7},
        {112,7},
        {114,7},
        {63,7},
        {41,7},
        {126,7},
        {231,7},
        {224,5},
        {226,5},
        {225,5},
        {230,5},
        {329,5},
        {266,3},
        {325,2},
        {55,7},
        {286,2},
        {250,7},
        {335,7},
        {336,5},
        {338,7},
        {343,7},
        {50,7},
        {38,7},
        {59,7},
        {110,7},
        {108,7},
        {109,7},
        {107,7},
        {19,7},
        {20,7},
        {2,7}
         ,{44,4}
    };

    // Hashtable of attributes
    private static final Hashtable s_attributeTable = createAttributeHashTable(s_attributeList);

    // Bar positions
    public static final int NORTH = 0;
    public static final int SOUTH = 1;
    public static final int WEST = 2;
    public static final int EAST = 3;
    
    // Command states
    public static final int DS_CMD_NORMAL = 0;
    public static final int DS_CMD_DISABLED = 1;
    public static final int DS_CMD_CHECKED = 2;

    // Version of Command Strings
    private static final int COMMAND_STRING_VERSION = 1;

    // Display modes
    private static final int DS_CHAR_MODE = 0x0001;
    private static final int DS_PIXEL_MODE = 0x0002;
    
    // Default DsNflags attribute
    private static final int DS_DEFAULT_FLAGS = 0x0A04;
    

    // Cascaded position information
    private static final int CASCADED_POSITION_INTERVAL = 20;
    private static final int CASCADED_POSITION_MAX = 150;
    private static int s_cascadedPosition = 0;
    
    //-------------------------------------------------------
    // Member Variables
    //-------------------------------------------------------
    private JPanel m_view;
    private ViewLayout m_viewLayout;
    private boolean m_realized = false;
    private boolean m_visible = true;
    private DsObject m_focusObject = null;
    private int m_menuBarId = 0;
    private DsBase m_base = null;
    private boolean m_iconized = false;
    private boolean m_dialog = false;
    private boolean m_modal = false;
    private boolean m_close = true;
    private boolean m_help = true;
    private boolean m_pageMode = false;
    private boolean m_extendedEvents = false;
    private int m_processGroup = 0;
    private boolean m_contextHelpMode = false;
    private int m_minWidth = 0;
    private int m_minHeight = 0;
    private int m_maxWidth = Integer.MAX_VALUE;
    private int m_maxHeight = Integer.MAX_VALUE;
    private boolean m_resizable = true;
    private int m_company = 0;
    
    private Hashtable m_statusText = new Hashtable();
    private Hashtable m_tooltipText = new Hashtable();

    private DsPage m_activePage = null;       // Currently active page
    private long m_lastRequestTime;

    // used for sizeChanged function
    private  Dimension m_lastSize = new Dimension(0, 0);
    private BiForm m_biForm;
    private ArrayableVector m_status = new ArrayableVector(5);


    //-------------------------------------------------------
    // Constructor;
    //-------------------------------------------------------
    public DsMwindow(DsMessageServer msgServer, int oid, String name)
    {
		super(msgServer, oid, name);
		m_Type = 2;
	}


    //-------------------------------------------------------
    // Destructor
    //-------------------------------------------------------
    public void closeWindow()
    {
    	
		// Nothing happens when the component was never created. A failure while hiding is ignored
		// so that the form is still closed.
		if (m_Component != null)
		{
			// Hide the frame
		    try { setVisible(false); }catch (ThreeGLException tE){}	    
		    if (m_biForm != null)
				m_biForm.close();
		}
    }


    //-------------------------------------------------------
    // Overridden Methods
    //-------------------------------------------------------


    /**
     * This object has been deleted; free up any resources
     */
    public void dispose()
    {
    if (Debug.isTraceOn(2))
        System.out.println("##DsMwindow.dispose: "+toString());
	// The window is closed before the object is removed from the table.
	closeWindow();
    
	// Remove object from the table
    removeObject();

    }
  
    /**
     * Return the table of Attributes.
     */
    protected Hashtable getAttributeTable()
    {
        return s_attributeTable;
    }

    /**
     * Return the attribute list
     */
    public static int[][] getAttributeList()
    {
        return s_attributeList;
    }


    //-------------------------------------------------------
    // Object specific methods
    //-------------------------------------------------------

    /**
     * Return the focus object for the window
     */
    public DsObject getFocusObject()
    {
        return m_focusObject;
    }

    /**
     * Set the focus object for the window
     */
    public void setFocusObject(DsObject object)
    {
        m_focusObject = object;
    }

    /**
     * Override allowing child parent relation.
     */
    protected boolean isParentRequired()
    {
        return false;
    }
    
    /**
     * Returns the company to which this mwindow belongs.
     * @return string of company
     */
    public String getCompany()
    {
        // The company is returned as a decimal string, which is "0" until attribute 343 is set.
        return Integer.toString(m_company);
    }

    

    /**
     * Initialize the object. Initial values for attributes arrive
     * in the DsMessage.
     * @param request the request
     * @exception ThreeGLException
     */
    protected void initObject(DsMessage request) throws ThreeGLException
    {
        DsAttribute attribute;
        boolean positionSpecified = false;
        boolean isCwindow = false;

        Hashtable attributes = request.getAttributes();

        // Preprocess some attributes before calling super.initObject()
        for (Enumeration e = attributes.elements(); e.hasMoreElements();)
        {
            // The attributes handled here are removed from the request so that the base class does
            // not process them again. Position types 3 and 4 use continue, so they stay in the
            // request and only record that a position was given.
            attribute = (DsAttribute)e.nextElement();
            switch (attribute.getType())
            {
              case 3:
              case 4:
                positionSpecified = true;
                continue;

              case 38:
                isCwindow = (attribute.getValueInt() == 1);
                break;

              case 224:
                m_dialog = attribute.getValueBool();
                break;

              case 226:
                m_modal = attribute.getValueBool();
                break;

              case 230:
                m_close = attribute.getValueBool();
                break;

              case 329:
                m_help = attribute.getValueBool();
                break;
                
              case 336:
                m_pageMode = attribute.getValueBool();
                break;

              default:
                continue;
            }

            // Remove the attribute from the request
            attributes.remove(new Integer(attribute.getType()));
        }

        // If position not specified, cascade the window
        if (!positionSpecified)
        {
            // Add in the position attributes
            attribute = new DsAttribute(3);
            // Windows created without a position are cascaded, and the offset is shared by every
            // instance because it is static. The offset steps 0, 20, 40 and so on up to 140; the
            // next step gives 160, which exceeds 150 and wraps back to 0.
            attribute.setValue(s_cascadedPosition);
            request.addAttribute(attribute);

            attribute = new DsAttribute(4);
            attribute.setValue(s_cascadedPosition);
            request.addAttribute(attribute);

            // Increase the cascade window attribute
            s_cascadedPosition += CASCADED_POSITION_INTERVAL;
            if (s_cascadedPosition > CASCADED_POSITION_MAX)
                s_cascadedPosition = 0;
        }

        // Save the pid of the process group
        m_processGroup = request.getPid();
		
        JPanel window;

        // Create the window itself
        m_Component = window = new JPanel();
        
        
        // setDsMWindow is called without a null check, so the current form must exist when this
        // runs. changeObject later also uses m_biForm for the status line without a check.
        m_biForm = BiPanel.getInstance((Backend)getFramework().getBackend("erp")).getCurrentForm();
		m_biForm.setDsMWindow(this);

        // The default background color is the
        // control color
        window.setBackground(SystemColor.control);

        MwinLayout layout = new MwinLayout();
        layout.addResizeListener(this);
        window.setLayout(layout);
       
        // Create the panel for holding the children
        m_view = new JPanel();
        m_viewLayout = new ViewLayout();
        m_view.setLayout(m_viewLayout);
        // Constraint 4 is the view panel. Bars use constraints 0 to 3, optionally combined with
        // the 0x10 insert flag.
        window.add(m_view, new Integer(4));
       
        // Create a default page
        DsPage page = createPage(null);
        // createPage reads m_pageMode, so the page must be created after the preprocessing loop
        // above has applied attribute 336.
        setPage(page);
        setActivePage(page);
        
        
        
        // If this object is a cwindow, create its base window
        if (isCwindow)
        {
			// Create the base window and make it a child of this mwindow
			m_base = new DsBase(m_MsgServer, m_ObjectId, m_Name);
            // The parent is assigned before initObject so the base window is already attached to
            // this window while it initializes.
            m_base.m_Parent = this;
            m_base.initObject(null);
            m_base.addListeners();
        }
    }


    /**
     * Add object specific listeners
     */
    protected void addListeners()
    {
        // Add listeners to the view panel
        m_view.addFocusListener(this);
        m_view.addKeyListener(this);
        super.addListeners();
    }


    /**
     * Change certain attributes of the object
     * @param request the request
     * @exception ThreeGLException
     */
    protected void changeObject(DsMessage request) throws ThreeGLException
    {
        DsAttribute attribute;
        DsMessage requestForBase = null;
        
        // Update the status line, then let the base class handle the message
        if (request.getType() == 11){
        	// Attribute 27 selects the status slot and attribute 11 supplies its text. All
        	// non-null slots are joined in index order, each followed by four spaces; for example,
        	// "A" and "B" give "A    B    ".
        	DsAttribute string = request.getAttribute(11);
        	DsAttribute number = request.getAttribute(27);
        	if ( string != null && number != null ) {
				m_status.setElementAt(string.getValueString(), number.getValueInt());
				StringBuffer status = new StringBuffer();
				for(int i = 0; i < m_status.getSize(); i++){
					if ( m_status.getElementAt(i) != null ){
						status.append(m_status.getElementAt(i));
						status.append("    ");
					}
				}
				m_biForm.setStatus(new String[]{status.toString(),null,null},null);
				// Remove the attribute from the request
				request.getAttributes().remove(new Integer(11));
				request.getAttributes().remove(new Integer(27));
			
				
			}
            // Type 11 messages return here, so the generic attribute loop below never runs for
            // them.
            super.changeObject(request);
            
            return;
        }
       

        Hashtable attributes = request.getAttributes();
        for (Enumeration e = attributes.elements(); e.hasMoreElements();)
        {
            attribute = (DsAttribute)e.nextElement();
            switch (attribute.getType())
            {
              // These types are accepted and removed without being applied, so the base class
              // never sees them.
              case 38:
              case 41:
              case 59:
                    break;
                    
              case 15:
                    if ( m_biForm != null)
                    {
                    	m_biForm.setTitle(attribute.getValueString());
						m_biForm.updateTitle();
                    }
                    break;

              case 55:
                    m_processGroup = attribute.getValueInt();
                    break;

              case 111:
                    m_minWidth = attribute.getValueInt();
                    break;

              case 112:
                    m_maxWidth = attribute.getValueInt();
                    break;

              case 113:
                    m_minHeight = attribute.getValueInt();
                    break;

              case 114:
                    m_maxHeight = attribute.getValueInt();
                    break;

              case 225:
                    // Resizable can be ignored if the window is a dialog
                    if (!m_dialog)
                        m_resizable = attribute.getValueBool();
                    break;

              case 266:
                    setCommandStrings(attribute);
                    break;

              case 325:
                    setCommandState(attribute);
                    break;

              case 286:
                    if (attribute.getValueBool())
                        startContextHelpMode();
                    else
                        stopContextHelpMode();
                    break;

              case 338:
                    m_extendedEvents = attribute.getValueBool();
                    break;

              case 343:
                    m_company = attribute.getValueInt();
                    break;

              case 2:
              case 19:
              case 20:
              case 50:
              case 107:
              case 108:
              case 109:
              case 110:
                    // These attributes are removed from the request and passed only to the base
                    // window. If there is no base window, they are dropped.
                    if (requestForBase == null)
                        requestForBase = new DsMessage();
                    requestForBase.addAttribute(attribute);
                    break;

              default:
                    continue;
            }

            // Remove the attribute from the request
            attributes.remove(new Integer(attribute.getType()));
        }

        // attributes for base window
        if (m_base != null && requestForBase != null)
            m_base.changeObject(requestForBase);

        super.changeObject(request);
    }


    /**
     * Return requested attribute values.
     * @param request the request
     */
    protected DsMessage getObject(DsMessage request)
    {
        DsAttribute attribute;
        DsMessage requestForBase = null;
        
        // Get the values to be set from the base class
        DsMessage reply = super.getObject(request);

        Hashtable attributes = request.getAttributes();

        // A size query on a window that is not yet realized forces state 3 first, so the view
        // panel has a real size before it is measured.
        if ((request.getAttribute(6) != null || 
            request.getAttribute(5) != null) &&
            !m_realized)
        {
           try{
                // Set the state accordingly (draws the window
                // immediately).
                setState(3);
           } catch(ThreeGLException tE){} 
        }

        for (Enumeration e = attributes.elements(); e.hasMoreElements();)
        {
            attribute = (DsAttribute)e.nextElement();
            switch (attribute.getType())
            {
              case 3:
                    Point pdepos = m_Component.getLocation();

                    // In case the window is a dialog box,
                    // subtract the top left corner when
                    // sending data to the application
                    if (m_dialog) 
                    	pdepos.x -= 4;

                    attribute.setValue(pdepos.x);
                    reply.addAttribute(attribute);
                    break;

              case 4:
                    Point pdepos1 = m_Component.getLocation();

                    // In case the window is a dialog box,
                    // subtract the top left corner when
                    // sending data to the application
                    if (m_dialog) 
                    	pdepos1.y -= 23;

                    attribute.setValue(pdepos1.y);
                    reply.addAttribute(attribute);
                    break;

              case 5:
                    Dimension pd = m_view.getSize();
                    attribute.setValue(pd.width);
                    reply.addAttribute(attribute);
                    break;

              case 6:
                    Dimension size1 = m_view.getSize();
                    attribute.setValue(size1.height);
                    reply.addAttribute(attribute);
                    break;

              case 63:
                    attribute.setValue(m_menuBarId);
                    reply.addAttribute(attribute);
                    break;

              case 41:
                    attribute.setValue(m_iconized);
                    reply.addAttribute(attribute);
                    break;

              case 15:
                 if (m_dialog){
                    
                  }
                    reply.addAttribute(attribute);
                    break;

              case 224:
                    attribute.setValue(m_dialog);
                    reply.addAttribute(attribute);
                    break;

              case 226:
                    attribute.setValue(m_modal);
                    reply.addAttribute(attribute);
                    break;

              case 230:
                    attribute.setValue(m_close);
                    reply.addAttribute(attribute);
                    break;

              case 329:
                    attribute.setValue(m_help);
                    reply.addAttribute(attribute);
                    break;

              case 336:
                    attribute.setValue(m_pageMode);
                    reply.addAttribute(attribute);
                    break;

              case 338:
                    attribute.setValue(m_extendedEvents);
                    reply.addAttribute(attribute);
                    break;

              case 55:
                    attribute.setValue(m_processGroup);
                    reply.addAttribute(attribute);
                    break;

              case 59:
                    attribute.setValue(0);
                    reply.addAttribute(attribute);
                    break;

              case 111:
                    attribute.setValue(m_minWidth);
                    reply.addAttribute(attribute);
                    break;

              case 112:
                    attribute.setValue(m_maxWidth);
                    reply.addAttribute(attribute);
                    break;

              case 113:
                    attribute.setValue(m_minHeight);
                    reply.addAttribute(attribute);
                    break;

              case 114:
                    attribute.setValue(m_maxHeight);
                    reply.addAttribute(attribute);
                    break;

              case 225:
                    attribute.setValue(m_resizable);
                    reply.addAttribute(attribute);
                    break;

              case 343:
                    attribute.setValue(m_company);
                    reply.addAttribute(attribute);
                    break;

              case 38:
                    // 1 if a base window exists, otherwise 2
                    attribute.setValue(m_base != null? 1 : 2);
                    reply.addAttribute(attribute);
                    break;

              case 50:
                    attribute.setValue(DS_DEFAULT_FLAGS);
                    reply.addAttribute(attribute);
                    // The flags are also requested from the base window
              case 107:
              case 2:
              case 110:
              case 109:
              case 108:
              case 20:
              case 19:
              case 44:
                    // Unlike changeObject, getObject leaves the attributes in the request. The
                    // base window's answers are appended to the reply after those of this object.
                    if (requestForBase == null)
                        requestForBase = new DsMessage();
                    requestForBase.addAttribute(attribute);
                    break;

              default:
                    break;
            }
        }

        // Get requested base attributes
        if (m_base != null && requestForBase != null)
        {
            DsMessage replyFromBase = m_base.getObject(requestForBase);
            reply.addAttributes(replyFromBase);
        }

        return reply;
    }


    /**
     * Return the current process group.
     */
    public int getProcessGroup()
    {
        return m_processGroup;
    }


    /**
     * Return true if the mwindow allows extended events.
     */
    public boolean allowExtendedEvents()
    {
        return m_extendedEvents;
    }


    /**
     * Start context help mode
     */
    public void startContextHelpMode() throws ThreeGLException
    {
        if (!m_contextHelpMode)
        {
            // OK to start context help mode
            m_contextHelpMode = true;

            // Update the cursor
            setCursor();
        }
    }

    /**
     * Stop context help mode
     */
    public void stopContextHelpMode() throws ThreeGLException
    {
        if (m_contextHelpMode)
        {
            // OK to stop context help mode
            m_contextHelpMode = false;

            // Update the cursor
            setCursor();
        }
    }

    /**
     * Return true if the mwindow is in context help mode.
     */
    public boolean inContextHelpMode()
    {
        return m_contextHelpMode;
    }



    //-------------------------------------------------------
    // Object specific methods
    //-------------------------------------------------------

    /**
     * Add a component to the m_view panel 
     * @param child the child to be added
     */
    public void add(DsComponent child)
    {    	
       // Set the parent
		addChild(child);
		// Get the child's window
		JComponent childWindow = child.getComponent();
		// Add the child to m_view panel
		m_view.add (childWindow, null, 0);   		
    }

    
	/**
	 * Add a toolbar/statusbar to the mwindow. Exact position of the
	 * item can be specified.
	 * @param child the child to be added
	 * @param orientation the position of the child
	 */
	public void addBar(DsComponent child, int orientation)
	{
	    addBar(child, orientation, false);
	}

	public void addBar(DsComponent child, int orientation, boolean insert) 
	{
        int constraint;

		// Unknown orientations are placed at the top
		switch (orientation)
		{
		  case NORTH:
		        constraint = 0;
		        break;

		  case SOUTH:
			    constraint = 1;
			    break;

		  case EAST:
			    constraint = 3;
			    break;

		  case WEST:
			    constraint = 2;
			    break;

          default:
                constraint = 0;
                break;
		}

        // The insert flag is combined with the position; for example, SOUTH with insert gives
        // 0x11.
        if (insert)
            constraint |= 0x10;
        
        // Add the child to its parent
	    addChild(child);

        // Get the component to add
        JComponent childWindow = child.getComponent();

		m_Component.add(childWindow, new Integer(constraint));
	} 

	/**
     * Delete the object from its parent
     * @param child The child to be removed
     */
    public void remove(DsComponent child)
    {        
        // Remove the child from its parent
		removeChild(child);
        // Remove the child from m_view
		JComponent childWindow = child.getComponent();
        m_view.remove(childWindow);
    }
    
	/**
	 * Showing a modal window disables its parent with state 9. Hiding it enables the parent with
	 * state 8 and then activates it with state 4.
	 */
	private void setVisible(boolean visible) throws ThreeGLException
	{
		m_Component.setVisible(visible);

		// Disable/Enable the parent frame if the frame
		// is modal
		if (m_modal && m_Parent != null)
		{
			m_Parent.getComponent();
			m_Parent.setState(visible ? 9 : 8);
			if (visible == false)   // make parent active
			    m_Parent.setState(4);
		}
	}
	

	/**
	 * Handle a state transition message.
	 * @param state the new state
	 */
	protected void setState(int state) throws ThreeGLException
	{
		// If the component was never created, every state change is ignored, including the ones
		// passed to the base class.
		if (m_Component != null)
		{
			switch (state)
			{
			  // The first show marks the window realized and requests focus; later shows only make
			  // it visible.
			  case 1:
				    // If we haven't been realized yet,
				    // redraw object
				    if (!m_realized)
				    {
				        m_realized = true;
				        setFocus();
				    }
				    setVisible(true);
				    m_visible = true;
				    break;

			  // A hide before realization only clears m_visible, and a later state 3 will then not
			  // show the window.
			  case 2:
			        // Enforce that this is a hide
				    if (m_visible)
				    {
						m_visible = false;

						if (m_realized)
					        setVisible(false);
				    }
				    break;

			  case 3:
				    // If the window is visible, realize
				    // the window if it is not realized
				    if (m_visible)
				    {
						if (!m_realized)
				        {
							m_realized = true;
					        setFocus();
				        }
						setVisible(true);
				    }
				    break;

			  case 4:
				    if (m_realized && m_visible) {
	
					}
				    break;

			  case 5:
			  case 15: 
			  case 16:
			        // Ignored for this object
				    break;

			  // The active page is synchronized before the key event is sent, so the receiver sees
			  // the current page values.
			  case 17:
					if (m_activePage != null)
					{
					    m_activePage.syncPage(false);
	                    
	                    DsMessage event = new DsMessage();
	                    event.setKeyPressEvent(1000, 0);
					    sendEvent(event, true);
					}
					break;

			  default:
				    // Send message to base class
				    super.setState(state);
					break;
			}
		}
    }
    
    
    public String getTooltipText(int id)
    {
        return (String)m_tooltipText.get(new Integer(id));
    }

    public String getStatusText(int id)
    {
        return (String)m_statusText.get(new Integer(id));
    }

    private void setCommandStrings(DsAttribute attr) throws ThreeGLException
    {
        try
        {
            ByteArrayInputStream commandStrings = new ByteArrayInputStream(attr.getValueVoid());
            DataInputStream di = new DataInputStream(commandStrings);

            // The expected layout is an int version, an int count, then count records of an int id
            // followed by UTF status text and UTF tooltip text. A count of zero or less reads no
            // records. Truncated data becomes a ThreeGLException. A repeated id overwrites the
            // earlier text, and existing entries are never cleared between calls.
            int version = di.readInt();
            int count = di.readInt();
            
            if (version != COMMAND_STRING_VERSION)
                throw  new ThreeGLException("Version in DsNcommandStrings " + 
                    "should be "+ COMMAND_STRING_VERSION +" for object " + this);

            while (count > 0)
            {
                int id = di.readInt();
                String status = di.readUTF();
                String tooltip = di.readUTF();
                
                m_statusText.put(new Integer(id), status);
                m_tooltipText.put(new Integer(id), tooltip);
                
                --count;
            }
        }
        catch (IOException e)
        {
            throw new ThreeGLException("Invalid format of DsNcommandStrings " + 
                "for object " + this);
        }
    }

    private void setCommandState(DsAttribute attr) throws ThreeGLException
    {
        Enumeration children;

        int[] cmdStateList = attr.getValueIntArray();

        // The list holds id and state pairs, so its length must be even, and each state at an odd
        // index must be between 0 and 3. The list is only validated here.
        if (cmdStateList.length % 2 != 0)
            throw new ThreeGLException("Invalid number of elements in DsNcmdStateList " + 
                "for mwindow object " + this);

        for (int i=1; i<cmdStateList.length; i+=2)
        {
            if (cmdStateList[i] < 0 || cmdStateList[i] > 3)
                throw new ThreeGLException("Invalid state value " + cmdStateList[i] +
                    " in DsNcmdStateList for mwindow object " + this);
        }

        children = getChildren();
        while (children.hasMoreElements())
        {
            DsComponent child = (DsComponent)children.nextElement();
        }
    }


    /**
     * Set the new cursor
     */
    private void setCursor() throws ThreeGLException
    {
        if (m_Component != null)
        {
            // Context help mode overrides the object's own cursor with type 8.
            int type = m_contextHelpMode? 8 : m_cursor;
            Cursor cursor = getCursor(type);

        	// Synchronize on the component tree lock
			synchronized (m_Component.getTreeLock()) 
			{
				// Assign the cursor
				m_Component.setCursor(cursor);
				m_view.setCursor(cursor);
	        }
        }
    }
    

    /**
     * Return the layout manager for the component.
     */
    public BiLayoutManager getLayout()
    {
        return m_viewLayout;
    }

    /**
     * Called by the layout class for setting a position
     * @param moveX whether to move x
     * @param moveY whether to move y
     * @param x move to x
     * @param y move to y
     */
    protected void setXY(boolean moveX, boolean moveY,
        int x, int y)
    {
        if ((moveX || moveY) &&
            m_Component != null)
        {
            // Compute the new location
            Point loc = m_Component.getLocation();
            // An axis that is not being moved keeps its current coordinate.
            if (!moveX) x = loc.x;
            if (!moveY) y = loc.y;

            m_Component.setLocation(x, y);
        }
    }

    /**
     * Called by the layout class for setting a size
     * @param setWidth whether to set width
     * @param setHeight whether to set height
     * @param width the width
     * @param height the height
     */
    protected void setWidthHeight(boolean setWidth, boolean setHeight, int width, int height)
    {
        JComponent viewPanel = m_view;
        
        if ((setWidth || setHeight))
        {
            // A size of zero tells the view layout to compute that dimension itself; any other
            // value fixes it.
            if (setWidth)
                m_viewLayout.setComputeWidth(width == 0, width);

            if (setHeight)
                m_viewLayout.setComputeHeight(height == 0, height);

            // Let the view panel recompute
            viewPanel.invalidate();
        }
    }


    /**
     * Set focus to this object
     */
    public void setFocus()
    {
        // The window takes over as focus object only if it does not already hold focus.
        if (!m_focusGained)
        {
            // Make sure that the m_focusObject
            // reflects the window
            m_focusObject = this;
            m_view.requestFocusInWindow();
        }
    }
    
    public boolean isFocusAllowed(){
    	return true;
    }


    //-------------------------------------------------------
    // FocusListener Methods
    //-------------------------------------------------------

    /**
     * This is called if the source of this event
     * begins to have the keyboard focus.
     * @param e the event
     */
public void focusGained(FocusEvent e)
    {
        // if the focusObject is set to something other than this then set focus
        if (m_focusObject != null && m_focusObject != this)
            m_focusObject.setFocus();
        else
        {
            // The window keeps the focus itself when no other object is recorded as the focus
            // object.
            m_focusObject = this;
            m_focusGained = true;

            if (isPageMode())
                m_page.savePageFocus(this, true);
        }
	}


    /**
     * This is called if the keyboard focus leaves the source of this event
     * @param e the event
     */
    public void focusLost(FocusEvent e)
    {
        m_focusGained = false;
    }

    
    //-------------------------------------------------------
    // Object specific event methods
    //-------------------------------------------------------
    /**
     * Sends the close window event
     */
    public void windowClosing()
	{
		// Send message to close the window
        DsMessage event = new DsMessage();
        syncPage(false);
        event.setKeyPressEvent (1027, 2048);
		sendEvent(event, true);
	}

    public void onHelp()
    {
        DsMessage event = new DsMessage();
        syncPage(false);
        event.setKeyPressEvent (1024, 0);
        sendEvent(event, true);
    }
    
    
    //-------------------------------------------------------
    // KeyListener top level methods
    //-------------------------------------------------------
    /**
     * Windows and their children have an additional check
     * for focus in order to process the keyboard event.
     * For example, while a focus is active, a help window
     * may appear which will receive the key events.
     * @param e the event
     */    
    public void keyTyped(KeyEvent e) 
    {
        // Key events count only while the window itself is the focus object, so keys reaching the
        // panel while a child or popup holds focus are ignored.
        if (m_focusObject == this)
            super.keyTyped(e);
    }

    /**
     * Process the key press only when the window itself
     * has the focus.
     * <br>Override: Added focus on window check
     * @param e the event
     */
    public void keyPressed(KeyEvent e)
    {
        if (m_focusObject == this)
            super.keyPressed(e);
    }
    
    
    /** 
     * Return the Base window for this mwindow
     */
    public DsBase getBaseWindow() throws ThreeGLException
    {
        // If there is no base window, then we should create one
        if (m_base == null)
        {
            // The base window is created lazily with the same steps initObject uses for a cwindow.
            m_base = new DsBase(m_MsgServer, m_ObjectId, m_Name);
            m_base.m_Parent = this;
            m_base.initObject(null);
            m_base.addListeners();
        }

        return m_base;
    }


    //-------------------------------------------------------
    // Page specific methods
    //-------------------------------------------------------
    /**
     * Create a page
     * @param parent the parent page
     */
    public DsPage createPage(DsPage parent)
    {
        DsPage page = new DsPage(m_pageMode, this, parent);
        
        return page;
    }

    /**
     * Set the active page of this mwindow
     * @param page the active page
     */
    public void setActivePage(DsPage page)
    {
        // Do the following only if different pages
        if (m_activePage != null && m_activePage != page)
        {
            // First remove the default button from the old page
            m_activePage.restoreDefaultButton();
    
            // Synchronize the previously active page
            m_activePage.syncPage(true);
        }

        // Keep track of the active page
        m_activePage = page;
    }

    /**
     * Return the active page
     */
	public DsPage getActivePage()
	{
		// setActivePage does nothing to the old page when it is the same page; otherwise the old
		// page's default button is restored and the page is synchronized before switching.
		return m_activePage;
	}

    /**
     * Updates latest request time
     */
    public void updateLastRequestTime()
    {
        m_lastRequestTime = System.currentTimeMillis();
    }


    /**
     * Compares the previous request time to current time
     * @param millis the number of milliseconds to be greater than
     */
    private boolean lastRequestOlderThan(long millis)
    {
        long currTime = System.currentTimeMillis();

        // The comparison is strict, so exactly millis elapsed does not yet count as older.
        return currTime > m_lastRequestTime + millis;
    }

    
    /** (IResizeListener implementation)
     * This method is called when the size of the window
     * layout changes.
     * @param size the new size
	 */
    public void sizeChanged(Dimension size) 
    {
        // if the view panel size differs from m_lastSize
        // the resize event is being sent

        if(m_view == null)
            return ;
        
        Dimension viewSize = m_view.getSize();
        if ((viewSize.width != m_lastSize.width || viewSize.height != m_lastSize.height))
        {
            // m_lastSize is updated even when the event is suppressed. A resize within two seconds
            // of a request is therefore not sent later unless the size changes again.
            m_lastSize = viewSize;
            
            if(lastRequestOlderThan(2000L))
            {
                sendResizeEvent();
            }
        }
    }

    
    /** 
     * Sends resize event to the task list
     **/
    protected void sendResizeEvent()
    {
        // Rows and columns come from integer division by the base window's font size; for example,
        // a width of 800 with a font width of 8 gives 100 columns. They stay 0 without a base
        // window or with a zero font size.
        int rows = 0, columns = 0;
		DsMessage event = new DsMessage();
		syncPage(false);
		
		// The view layout is fixed to the new size before the event is sent.
		setWidthHeight(true, true, m_lastSize.width, m_lastSize.height);
	
		if ( m_base != null ) {
			int fontWidth = m_base.getFontWidth();
			int fontHeight = m_base.getFontHeight();
			if ( fontWidth != 0 )
				columns = m_lastSize.width/fontWidth;
			if ( fontHeight != 0 )
				rows = m_lastSize.height/fontHeight;
		}
        event.setResizeWindowEvent(m_lastSize.width, m_lastSize.height, rows, columns);
        sendEvent(event, true);
    }
 
}
