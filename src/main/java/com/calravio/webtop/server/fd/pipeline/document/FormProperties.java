/*
 * Holds a form's mode and wraps a SessionProperties, passing language, package combination,
 * session id and version queries through to it. The mode is the form's own state; getClassName
 * combines the wrapped session values with the current mode and the package module length to build
 * a fully qualified class name.
 */
package com.calravio.webtop.server.fd.pipeline.document;

import com.calravio.erp.server.fd.pipeline.document.SessionProperties;
import com.calravio.webtop.server.lang.Contract;

public class FormProperties implements ISessionProperties {
	private String m_mode;
    private SessionProperties m_sessionProperties;
/** Number of leading session id characters used as package module; 0 or less omits the module. */	
	private int m_packageModuleLength=5;
	
	public FormProperties(String mode, SessionProperties sessionProperties) {
		// The numbers (1) and (2) in the messages tell which constructor argument was null.
		Contract.require(!Contract.isOff() && mode==null ? "Null argument not allowed (1)" : null);
		Contract.require(!Contract.isOff() && sessionProperties==null ? "Null argument not allowed (2)" : null);
		m_mode=mode;
        m_sessionProperties=sessionProperties;
	}

	public int getPackageModuleLength() {
		return m_packageModuleLength;
	}

	public void setPackageModuleLength(int packageModuleLength) {
		m_packageModuleLength = packageModuleLength;
	}
	public String getMode() {
		return m_mode;
	}

	/**
	 * Returns the same field as getMode; the session itself stores no separate mode here.
	 */
	public String getSessionMode() {
		return m_mode;
	}

	/**
	 * The package is built from the package combination, language and session module; the class is
	 * the session id with its extension for this form's mode.
	 */
	public String getClassName() {
		// For example, package "a.b", session id "S1" and extension "_x" give "a.b.S1_x"; the
		// extension follows m_mode, so calling setMode changes the result.
		return JavaDocument.getJavaPackage(null, null, getPackageComb(), getLanguage(), getSessionId(), m_packageModuleLength)
			+ "." + getSessionId() + getSessionId_Ext(m_mode);
	}

	public void setMode(String mode) {
		Contract.require(!Contract.isOff() && mode==null ? "Null argument not allowed" : null);
		m_mode = mode;
	}
    
    public String getLanguage() {
        return m_sessionProperties.getLanguage();
    }

    public String getPackageComb() {
       return m_sessionProperties.getPackageComb();
    }

    public String getSessionId() {
        return m_sessionProperties.getSessionId();
    }
    /**
     * The mode is a parameter, so callers can ask for the extension of a mode other than this
     * form's own.
     */
    public String getSessionId_Ext(String mode) {
        return m_sessionProperties.getSessionId_Ext(mode);
    }
    
    public String getXFEVersion() {
        return m_sessionProperties.getXFEVersion();
    }

    public String getBackendVersion() {
        return m_sessionProperties.getBackendVersion();
    }

    public String getSecondarySessionTitle() {
        return m_sessionProperties.getSecondarySessionTitle();
    }

    public long getSessionLastModified() {
        return m_sessionProperties.getSessionLastModified();
    }
}
