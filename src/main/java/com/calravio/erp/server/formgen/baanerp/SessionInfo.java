/*
 * Reads a session's XML parse tree into session-level settings and answers questions about them
 * through package-level getters. The constructor stores the owning SessionDefinition first and
 * then parses; getDescription later uses that reference to fall back to the first form's title.
 * Most values come from the SESSION HEADER element, while the dynamic-index and customization
 * flags come from the FORM HEADER element. The backend checks prefer the explicit backend version
 * name and, for Corelli and Reger only, fall back to the ThinERP version prefix.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class SessionInfo extends InfoObject  
{ 
	private String m_mainTableName;
	private String m_shortName;
	private String m_description;
	private SessionType m_sessionType;
	private WindowType m_windowType;
	private IndexCollection m_indexCollection;
	private boolean m_focusEventsNeeded = true;
	private boolean m_dynamicIndexSwitching = false;
	private String m_thinERPVersion; 
	private String m_backendVersionName = "";
	private String m_xfeVersion = "";
	private boolean m_customizationProhibited = false;
	private String m_secondaryTitle = "";
	 
	SessionInfo() {}
	
	SessionInfo(SessionDefinition sessDef, Node sessionParseTree) throws FormParseException 
	{
		// getDescription relies on this reference for its fallback title.
		setSessDefReference(sessDef); 
		readSessionInfo(sessionParseTree); 
	}
	
	private void readSessionInfo(Node root) 
	 throws FormParseException
	{
		Element formfielditems = (Element) Util.matchPath(root, "\\ROOT\\FORMS\\FORM\\CHILDREN\\FORM_FIELDS");

		// Java precedence groups this as (!isOff && missing) ? message : null, so a message is
		// built only when contracts are on and the element is absent.
		Contract.require(!Contract.isOff() &&
		          formfielditems == null ? "BaanERP form definition is ill-formed (contains no FORM_FIELDS tag)" : null);
		          
		Element header = (Element)Util.matchPath(root,"\\ROOT\\SESSION\\HEADER");
		
		Contract.require(!Contract.isOff() &&
	       header == null ? "BaanERP form must always contain a SESSION tag" : null);
		
		setShortName(header.getAttribute("ID"));
		// The three parts are joined with no separator, e.g. "tc" + "ibd" + "001" gives
		// "tcibd001".
		setMainTableName(Util.getDataValueOf(header, "MAIN_TABLE_PACKAGE") 
		               + Util.getDataValueOf(header, "MAIN_TABLE_MODULE") 
		               + Util.getDataValueOf(header, "FILE_NUMBER_OF_MAIN_TAB"));
		setDescription(header); 
		
		// Any value other than "0", including an absent one where null is returned, keeps focus
		// events enabled.
		m_focusEventsNeeded = !"0".equals(Util.getDataValueOf(header, "NEED_FOCUS_EVENTS"));
		
		m_indexCollection = new IndexCollection(this, header);		
		
		setSessionType(header); 
		setWindowType(header);
        
        Element formHeader = (Element) Util.matchPath(root, "\\ROOT\\FORMS\\FORM\\HEADER");
        String dynIdx = Util.getDataValueOf(formHeader, "DYNAMIC_INDEX_SWITCHING");
        // Only these two values switch the flag on; anything else leaves the field's false
        // default.
        if ("ttadv.dis.yes".equals(dynIdx) || 
            "ttadv.dis.restart".equals(dynIdx))
        {
        	m_dynamicIndexSwitching = true;
        }
		
		m_customizationProhibited = Util.getERPEngineBoolean(formHeader, "CUSTOMIZATION_PROHIBITED");
		
		m_thinERPVersion = Util.getDataValueOf(header, "THINERP_VERSION");
		// A missing or empty version becomes "1.0", which isBackendCorelli counts as Corelli when
		// no backend name is set.
		if (m_thinERPVersion == null || m_thinERPVersion.equals(""))
		{
			m_thinERPVersion = "1.0";
		}  
		m_backendVersionName = Util.getDataValueOf(header, "BACKEND_VERSION_NAME");
		// XFE version attribute of the root element
		m_xfeVersion = ((Element)root).getAttribute("XFE_VERSION");
		
		Element laObj = (Element)Util.matchPath(root,"\\ROOT\\FORMS\\FORM\\HEADER\\LABEL_OF_OBJECT");
		m_secondaryTitle = retrieveSecondarySessionTitle(laObj);
	}

	// ************************ SETTERS 
	
	final void setMainTableName(String mainTableName) 
	{
		this.m_mainTableName = mainTableName;
	}
	
	final String getMainTableName() 
	{
		return m_mainTableName;
	}

	final void setShortName(String shortName) 
	{
		this.m_shortName = shortName;
	}
	
	final String getShortName() 
	{
		return m_shortName;
	}

	
	private void setDescription(Node header)
	{
		m_description = Util.readLabelWithContext(header, "DESCRIPTION_LABEL", "description");   
	}
	
	final String getDescription()
	{
		// Tries the parsed description first, then the first form's title, then the short name,
		// stopping at the first non-empty value.
		String text = m_description;
		if (text == null || text.equals("")) 
		{
			try 
			{
				// A null definition reference or null form info in this chain is caught and
				// treated as having no title.
				text = getSessDefReference().getFirstFormInfo().getTitle();
			} 
			catch (NullPointerException e)
			{
				text = null;
			}
		}

		if (text == null || text.equals("")) 
		{
			text = m_shortName;
		}

		return text;
	} 

	final IndexCollection getIndexCollection()
	{
		return m_indexCollection;
	}
	
	final WindowType getWindowType() 
	{
		return m_windowType;
	}
	
	final boolean isModalWindowType()
	{
		 WindowType wtype = getWindowType();
		 // Only the three modal variants count; other window types return false.
		 return ( wtype.equals(WindowType.MODAL_CHILD)
		              || wtype.equals(WindowType.MODAL_DIALOG)
		              || wtype.equals(WindowType.MODAL_NO_TITLE));
	} 
	  
	private void setWindowType(Element header)
	{
		String wt = Util.getDataValueOf(header, "WINDOW_TYPE");
		// The raw WINDOW_TYPE string is mapped to a WindowType constant through the type's lookup
		// table.
		m_windowType = (WindowType) WindowType.info.baanValue(wt);
	}
	
	final boolean getFocusEventsNeeded() 
	{
		return m_focusEventsNeeded;
	}
	
	final boolean hasDynamicIndexSwitching() 
	{
		return m_dynamicIndexSwitching;
	}

	final void setDynamicIndexSwitching(boolean a_dynamicIndexSwitching)
	{
		m_dynamicIndexSwitching = a_dynamicIndexSwitching;
	}
	
	final String getThinERPVersion()
	{
		return m_thinERPVersion;
	}
	
	final String getBackendVersionName()
	{
		return m_backendVersionName;
	}
	/**
	 * True only if the backend version name is BaanIV.
	 */
	
	final boolean isBackendBaanIV()
	{
		if (m_backendVersionName.length() > 0)
		{
			return m_backendVersionName.equalsIgnoreCase("BaanIV");
		} 
		return false;
	}
	
	/**
	 * Without a backend version name, a protocol version starting with 1.0 counts as Corelli.
	 */
	final boolean isBackendCorelli()
	{   if (m_backendVersionName.length() > 0)
			return m_backendVersionName.equalsIgnoreCase("Corelli");
		// startsWith matches "1.0" and also longer values such as "1.0.2".
		return m_thinERPVersion.startsWith("1.0");
	}
	
	final boolean isBackendReger()
	{
		if (m_backendVersionName.length() > 0)
			return m_backendVersionName.equalsIgnoreCase("Reger");
		// With no backend name, a version such as "1.1" or "1.1.5" counts as Reger.
		return m_thinERPVersion.startsWith("1.1");
	}
	
	final boolean isBackendGemini()
	{
		if (m_backendVersionName.length() > 0)
			return m_backendVersionName.equalsIgnoreCase("Gemini");
		// Unlike Corelli and Reger, there is no version-number fallback, so an empty name gives
		// false.
		return false;
	}
	
	public String getXFEVersion()
	{
		return m_xfeVersion;
	}
	
	final SessionType getSessionType() 
	{
		return m_sessionType;
	}
	
	private void setSessionType(Element header)
	{
		String st = Util.getDataValueOf(header, "SESSION_TYPE");
		// Mapped the same way as the window type, through SessionType's lookup table.
		m_sessionType = (SessionType) SessionType.info.baanValue(st);
	}
	
	final boolean isCustomizationProhibited()
	{
		return m_customizationProhibited;
	}
	
	public String getSecondarySessionTitle()
	{
		return m_secondaryTitle;
	}
	
	private String retrieveSecondarySessionTitle(Element laObj)
	{
		if(laObj != null)
		{
			// getElementsByTagName searches all descendants in document order, not just direct
			// children.
			NodeList descs = laObj.getElementsByTagName("DESCRIPTION");			
			for(int i = 0; i < descs.getLength(); i++)
			{
				Element desc = (Element) descs.item(i);
				String id = desc.getAttribute("ID");
				// The first DESCRIPTION whose CONTEXT is "description", in any case, wins; its ID
				// becomes the title.
				if(desc.getAttribute("CONTEXT").equalsIgnoreCase("description"))
				{
					return id;
				}
			}
		}
		// Returned when the label element is missing or no DESCRIPTION matches.
		return "";
	}

}
