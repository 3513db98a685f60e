package com.calravio.erp.server.fd.pipeline.document;

import com.calravio.webtop.server.fd.pipeline.document.FormProperties;
import com.calravio.webtop.server.fd.pipeline.document.IClassNameBuilder;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.util.EnumeratedType;

import java.util.Set;

public class SessionProperties extends com.calravio.webtop.server.fd.pipeline.document.SessionProperties {
	private int m_toplines;
	{
		// -1 means the session has no toplines; hasToplines only reports true for zero or more.
		m_toplines = -1;
	} // Initializer block
	/**
	 * New instances start as a regular 4GL form until setType is called.
	 */
	private Type m_type; {m_type=Type.REGULAR_4GL;} //Initializer block.
	private static Class typeClass; 
	private String m_xfeVersion;
	private String m_secondarySessionTitle;
	private Set m_availableFormModes;

	public SessionProperties(IClassNameBuilder a_classNameBuilder) {
		super (a_classNameBuilder);
	}

	/**
	 * Getter.  Return an enumerated form type.
	 * @return the form type
	 */
	public Type getType() {
		return m_type;
	}

	/**
	 * Setter.
	 * @see Type
	 * @param type the form type
	 */
	public void setType(Type type) {
		// The contract only fires when checking is on and the type is null; with checking off a
		// null type is stored as is.
		Contract.require(!Contract.isOff()  && (type==null) ? "Null argument not allowed" : null);
		m_type=type;
	}

	/**
	 * Getter.  Return the number of toplines of the session,
	 * or -1 if the session has no toplines.
	 * @return the number of toplines
	 * @see #setToplines
	 */
	public int getToplines() {
		return m_toplines;
	}

	/**
	 * Setter.  Set the number of toplines to the parameter.
	 * @param toplines - the number of toplines in the session
	 * @see #getToplines
	 * @see XFEDocument#setSessionProperties()
	 */
	void setToplines(int toplines) {
		m_toplines = toplines;
	}

	/**
	 * Return true if the number of toplines is a non-negative value, false otherwise.
	 * @return true if toplines exist, false otherwise
	 */
	public boolean hasToplines() {
		return (m_toplines>=0);
	}

	/**
	 * Construct and return an extended session-id for this form.
	 * Starts from the extended session-id of the base class; unless the
	 * backend version is "BaanIV" the [suffix] is appended once more, and
	 * "_tl[toplinescount]" is appended if the session has toplines.
	 *
	 * @param suffix - the str to be appended
	 * @return the extended string
	 */
	public String getSessionId_Ext(String suffix) {
		// For any backend other than "BaanIV" the suffix ends up appended again after the base
		// result; with toplines 3 the id then ends in "_tl3".
		String sessionId= super.getSessionId_Ext(suffix);
		if (!"BaanIV".equals(getBackendVersion())) {
			sessionId=sessionId.concat(suffix);
		} 
		// deals with form types with toplines
		if (hasToplines()) { 
			sessionId=sessionId.concat("_tl").concat(Integer.toString(getToplines()));
		}
		return sessionId;
	}

	/**
	 * Getter.  An XFE dump names no package combination, so there is none.
	 */
	public String getPackageComb() {
		return null;
	}

	/**
	 * Getter.  Return the XFE version of the dump the session was read from.
	 */
	public String getXFEVersion() {
		return m_xfeVersion;
	}

	void setXFEVersion(String a_xfeVersion) {
		m_xfeVersion = a_xfeVersion;
	}

	public String getSecondarySessionTitle() {
		return m_secondarySessionTitle;
	}

	public void setSecondarySessionTitle(String a_secondarySessionTitle) {
		m_secondarySessionTitle = a_secondarySessionTitle;
	}

	/**
	 * Getter.  Return the form modes (controls types) of the session's form.
	 */
	public Set getAvailableFormModes() {
		return m_availableFormModes;
	}

	public void setAvailableFormModes(Set a_availableFormModes) {
		m_availableFormModes = a_availableFormModes;
	}

	/**
	 * The properties of the form of one mode; they read this session's values live.
	 */
	public FormProperties getFormPropertiesForMode(String a_mode) {
		return new FormProperties(a_mode, this);
	}

	/**
	 * Setter.  The session's last modified time, e.g. that of its dump file.
	 */
	void setLastModified(long a_lastModified) {
		setSessionLastModified(a_lastModified);
	}

	/**
	 * Turns a missing class into a NoClassDefFoundError so it can be used inside a static field
	 * initializer.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Enumerated form type of a session: regular 4GL, regular 3GL,
	 * MMT, parallel or GBF.
	 */
	public static	class Type extends EnumeratedType{

		public static final Type REGULAR_4GL = new Type("4GL");
		public static final Type REGULAR_3GL = new Type("3GL");
		public static final Type MMT = new Type("mmt");
		public static final Type PARALLEL = new Type("parallel");
		public static final Type GBF = new Type("gbf");
		/**
		 * The class is looked up by name once and cached in the outer typeClass field; this field
		 * must stay after the constants above.
		 */
		public static final Info info=new Info((typeClass == null) ? typeClass = classForName("com.calravio.erp.server.fd.pipeline.document.SessionProperties$Type") : typeClass);
	
		private Type(String idString) {
			super(idString);
		}
	}
}
