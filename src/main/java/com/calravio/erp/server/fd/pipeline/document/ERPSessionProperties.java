/*
 * Holds the settings of one 4GL session on top of the shared session properties: its type,
 * toplines, grid header rows, package combination, VRC names, index and form date. The integer
 * fields start at -1 to mean unset. getSessionId_Ext folds the mode and the toplines into the
 * session id extension that the base class returns.
 */
package com.calravio.erp.server.fd.pipeline.document;

import com.calravio.webtop.server.fd.pipeline.document.IClassNameBuilder;
import com.calravio.webtop.server.fd.pipeline.document.SessionProperties;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.util.EnumeratedType;
import com.calravio.webtop.util.StringUtil;

import java.util.Date;

/**
 * 4GL session specific attributes.
 */
public class ERPSessionProperties extends SessionProperties
{

    /**
     * Kinds of session, each an EnumeratedType constant carrying its name string; five are
     * declared.
     */
    public static class Type extends EnumeratedType
    {
        public static final Type REGULAR_4GL = new Type("4GL");
        public static final Type REGULAR_3GL = new Type("3GL");
        public static final Type MMT = new Type("mmt");
        public static final Type PARALLEL = new Type("parallel");
        public static final Type GBF = new Type("gbf");

        private Type(String a_constantName){
            super(a_constantName);
        }

        public static final Info info = new Info(Type.class);
    }

    private String m_corelliIndex;

    /**
     * -1 means no toplines were set; hasToplines treats zero and above as set.
     */
    private int m_toplines = -1;

    /**
     * New properties start as REGULAR_4GL, and setType keeps null out through its contract check.
     */
    private Type m_type = Type.REGULAR_4GL;

    /**
     * Both grid header rows stay -1 until a range is set.
     */
    private int m_firstGridHeaderRow = -1;

    private int m_lastGridHeaderRow = -1;

    private String m_packageComb;

    private String m_sessionVRC;
    private String m_formVRC;

    /**
     * Form date in seconds as the request gave it; -1 while it is not known.
     */
    private long m_formDate = -1;

    public ERPSessionProperties(IClassNameBuilder a_classNameBuilder){
        super(a_classNameBuilder);
    }

    public Type getType(){
        return m_type;
    }

    public void setType(Type a_type){
        // The conditional binds after the &&, so a message is passed only when contracts are on
        // and the argument is null; in every other case null is passed.
        Contract.require(!Contract.isOff() && a_type == null ? "Null argument not allowed" : null);
        m_type = a_type;
    }

    public int getToplines(){
        return m_toplines;
    }

    public void setToplines(int a_toplines){
        m_toplines = a_toplines;
    }

    public boolean hasToplines(){
        return m_toplines >= 0;
    }

    /**
     * Starts from the base extension, appends the mode unless the backend version is exactly
     * "BaanIV" (a null version still appends it), then appends "_tl" and the toplines count if
     * set. Example: base "S", mode "r", toplines 3 gives "Sr_tl3".
     */
    public String getSessionId_Ext(String a_mode){
        String sessionIdExtension = super.getSessionId_Ext(a_mode);
        if(!"BaanIV".equals(this.getBackendVersion())){
            sessionIdExtension = sessionIdExtension.concat(a_mode);
        }
        if(this.hasToplines()){
            sessionIdExtension = sessionIdExtension.concat("_tl");
            sessionIdExtension = sessionIdExtension.concat(Integer.toString(this.getToplines()));
        }        
        return sessionIdExtension;
    }

    public int getFirstGridHeaderRow(){
        return m_firstGridHeaderRow;
    }

    public void setFirstGridHeaderRow(int a_firstGridHeaderRow){
        m_firstGridHeaderRow = a_firstGridHeaderRow;
    }

    public int getLastGridHeaderRow(){
        return m_lastGridHeaderRow;
    }

    public void setLastGridHeaderRow(int a_lastGridHeaderRow){
        m_lastGridHeaderRow = a_lastGridHeaderRow;
    }

    public String getPackageComb(){
        return m_packageComb;
    }

    public void setPackageComb(String a_packageComb){
        Contract.require(!Contract.isOff() && a_packageComb == null ? "Null argument not allowed" : null);
        m_packageComb = a_packageComb;
    }

    public String getFormVRC() {
      return m_formVRC;
    }

    public void setFormVRC(String a_form) {
      m_formVRC = a_form;
    }

    public String getSessionVRC() {
      return m_sessionVRC;
    }

    public void setSessionVRC(String a_session) {
      m_sessionVRC = a_session;
    }

    /**
     * Both VRC names must be non-null; empty strings still count as using VRC.
     */
    public final boolean usesVRC() {
      return m_formVRC != null && m_sessionVRC != null;
    }

    /**
     * A null or empty index both count as absent.
     */
    public boolean hasCorelliIndex(){
        return StringUtil.notEmpty(m_corelliIndex);
    }

    public String getCorelliIndex(){
        return m_corelliIndex;
    }

    public void setCorelliIndex(String a_corelliIndex){
      m_corelliIndex = a_corelliIndex;
    }

    public long getFormDate(){
        return m_formDate;
    }

    public void setFormDate(long a_formDate){
        m_formDate = a_formDate;
    }

    /**
     * Converts the date to epoch milliseconds and hands it to the long overload; a null date
     * throws here.
     */
    public void setSessionLastModified(Date a_lastModified){
        setSessionLastModified(a_lastModified.getTime());
    }
}
