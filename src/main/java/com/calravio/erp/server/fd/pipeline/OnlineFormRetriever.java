package com.calravio.erp.server.fd.pipeline;

import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.erp.server.fd.pipeline.document.ERPSessionProperties;
import com.calravio.webtop.server.lang.Contract;

import org.apache.log4j.Category;
import org.w3c.dom.Node;

/**
 * Utility class to use baandll callouts to retrieve session definitions
 * over a connection with the backend
 */
public class OnlineFormRetriever {
  private static final Category LOG = Category.getInstance(OnlineFormRetriever.class);
  private Connection m_connection;

  /**
   * Constructor
   * 
   * @param connection - the connection to be used to retrieve the session definition
   */
  
  public OnlineFormRetriever( Connection connection ){
    m_connection = connection;
  }
  
  /**
   * Retrieves the XFE dump of a session from the backend using the session
   * properties
   * 
   * @param sessionProperties - the properties containing the session identifier, the
   * language mode and the RTInteractive mode used to retrieve an XFE dump
   * @return <code>Node</code> containing the backend form dump
   * @throws BaanDLLCallException
   */
  public Node getFormDefinition( ERPSessionProperties sessionProperties ) throws BaanDLLCallException {
    Node sessionDefinition = null;
    // The VRC path sends explicit form and session version, release and customer parts; the other
    // path sends only language, session and toplines.
    if( sessionProperties.usesVRC() )
      sessionDefinition = getFormDefinitionByPvrc( sessionProperties.getSessionId(), sessionProperties.getLanguage(), sessionProperties.getFormVRC(), sessionProperties.getSessionVRC() );
    else
      sessionDefinition = getFormDefinitionByPacc( sessionProperties.getSessionId(), sessionProperties.getLanguage(), sessionProperties.getToplines() );
    return sessionDefinition;
  }
  
  /**
   * Retrieves the XFE dump of a session from the backend using the sessionId
   * and language mode as parameters
   * 
   * @param sessionId - the identifier of the session of which an XFE dump should 
   * be retrieved from the backend
   * @param language - the language in which the XFE dump should be retrieved
   * @param toplines
   * 
   * @return <code>Node</code> containing the backend form dump
   * @throws BaanDLLCallException
   */
  private Node getFormDefinitionByPacc( String sessionId, String language, int toplines ) throws BaanDLLCallException {
    String packageCode = getPackageCode( sessionId );
    String moduleCode = getModuleCode( sessionId );
    String sessionCode = getSessionCode( sessionId );
    return getXFEDumpByPacc( language, packageCode, moduleCode, sessionCode, toplines );
  }
  
  /**
   * Retrieves the XFE dump of a session from the backend using
   * the session details and language mode as parameters
   * 
   * @param language - the language in which the XFE dump should be retrieved
   * @param packageCode - the package of the session
   * @param moduleCode - the module of the session
   * @param sessionCode - the session identifier consisting of sessionCode+lineOfBusiness
   * @param toplines
   * 
   * @return <code>Node</code> containing the backend form dump
   * @throws BaanDLLCallException
   */
  private Node getXFEDumpByPacc( String language, String packageCode, String moduleCode, String sessionCode, int toplines ) throws BaanDLLCallException {
    // initialize the Baan DLL call spec
    Parameter clanParam = new Parameter( "clan", "in" );
    Parameter cpacParam = new Parameter( "cpac", "in" );
    Parameter cmodParam = new Parameter( "cmod", "in" );
    Parameter csesParam = new Parameter( "cses", "in" );
    Parameter vrcRTParam = new Parameter( "vrc.on.rt", "in" );
    clanParam.setValue( language );
    cpacParam.setValue( packageCode );
    cmodParam.setValue( moduleCode );
    csesParam.setValue( sessionCode );
    // vrc.on.rt is always sent as 1 on this path.
    vrcRTParam.setValue( 1 );

    // Execute the Baan DLL callout
    BaanDLLCall dllCall = null;
    // A toplines value of -1 means "not specified" and selects the plain call; any other value,
    // including 0, is sent as no.toplines to the gridtoplines variant.
    if( toplines == -1 ) {
      dllCall = m_connection.createDLLCall( "ottdllxfe_gen", "get.session.definition", "node", new Parameter[]{ clanParam, cpacParam, cmodParam, csesParam, vrcRTParam } );
    }
    else {
      Parameter toplinesParam = new Parameter( "no.toplines", "in" );
      toplinesParam.setValue( toplines );
      dllCall = m_connection.createDLLCall( "ottdllxfe_gen", "get.session.definition.with.gridtoplines", "node", new Parameter[]{ clanParam, cpacParam, cmodParam, csesParam, vrcRTParam, toplinesParam } );
    }
    dllCall.execute();
    return dllCall.getReturnXMLValue();
  }

  /**
   * Retrieves the XFE dump of a session from the backend using
   * the session details and language mode as parameters
   * 
   * @param sessionId - the identifier of the session of which an XFE dump should 
   * be retrieved from the backend
   * @param language - the language in which the XFE dump should be retrieved
   * @param formVRC
   * @param sessionVRC
   * 
   * @return <code>Node</code> containing the backend form dump
   * @throws BaanDLLCallException
   */
  private Node getFormDefinitionByPvrc( String sessionId, String language, String formVRC, String sessionVRC ) throws BaanDLLCallException {
    String packageCode = getPackageCode( sessionId );
    String moduleCode = getModuleCode( sessionId );
    String sessionCode = getSessionCode( sessionId );
    Parameter clanParam = new Parameter( "clan", "in" );
    Parameter cpacParam = new Parameter( "cpac", "in" );
    Parameter cmodParam = new Parameter( "cmod", "in" );
    Parameter csesParam = new Parameter( "cses", "in" );
    Parameter forVersParam = new Parameter( "for.vers", "in" );
    Parameter forReleParam = new Parameter( "form.rele", "in" );
    Parameter forCustParam = new Parameter( "form.cust", "in" );
    Parameter sessVersParam = new Parameter( "sess.vers", "in" );
    Parameter sessReleParam = new Parameter( "sess.rele", "in" );
    Parameter sessCustParam = new Parameter( "sess.cust", "in" );
    clanParam.setValue( language );
    cpacParam.setValue( packageCode );
    cmodParam.setValue( moduleCode );
    csesParam.setValue( sessionCode );
    // Form and session VRC are split the same way, so both strings must follow the same positional
    // layout.
    forVersParam.setValue( getVRCVersion( formVRC ) );
    forReleParam.setValue( getVRCRelease( formVRC ) );
    forCustParam.setValue( getVRCCustomer( formVRC ) );
    sessVersParam.setValue( getVRCVersion( sessionVRC ) );
    sessReleParam.setValue( getVRCRelease( sessionVRC ) );
    sessCustParam.setValue( getVRCCustomer( sessionVRC ) );
    
    // Execute the Baan DLL callout
    BaanDLLCall dllCall = m_connection.createDLLCall( "ottdllxfe_gen", "get.session.definition.for.vrc", "node", new Parameter[]{ clanParam, cpacParam, cmodParam, csesParam, forVersParam, forReleParam, forCustParam, sessVersParam, sessReleParam, sessCustParam } );
    dllCall.execute();
    return dllCall.getReturnXMLValue();
  }
  
  public long getFormDate( ERPSessionProperties sessionProperties ) throws BaanDLLCallException {
    String sessionId = sessionProperties.getSessionId();
    String language = sessionProperties.getLanguage();
    // Same split as getPackageCode, getModuleCode and getSessionCode: two characters of package,
    // three of module, the rest as session code. A session id shorter than five characters throws
    // StringIndexOutOfBoundsException.
    String packageCode = sessionId.substring( 0, 2 );
    String moduleCode = sessionId.substring( 2, 5 );
    String sessionCode = sessionId.substring( 5 ) ;
    // The VRC flag selects the backend function only; both variants take the same four parameters
    // and return seconds.
    return ( sessionProperties.usesVRC() ) ? getFormDate( language, packageCode, moduleCode, sessionCode, "getformdatescm" ) : getFormDate( language, packageCode, moduleCode, sessionCode, "getformdate" );
  }
  
  private long getFormDate( String language, String packageCode, String moduleCode, String sessionCode, String dllMethod ) throws BaanDLLCallException {
    String reason = null;
    // The null check runs only while contracts are enabled; with contracts off a null connection
    // fails later with a NullPointerException at createDLLCall.
    if( !Contract.isOff() && m_connection == null )
      reason = "Connection with backend required !";
    Contract.require( reason );

    // initialize the Baan DLL call spec
    Parameter clanParam = new Parameter( "clan", "in" );
    Parameter cpacParam = new Parameter( "cpac", "in" );
    Parameter cmodParam = new Parameter( "cmod", "in" );
    Parameter csesParam = new Parameter( "cses", "in" );
    clanParam.setValue( language );
    cpacParam.setValue( packageCode );
    cmodParam.setValue( moduleCode );
    csesParam.setValue( sessionCode );
    BaanDLLCall dllCall = m_connection.createDLLCall( "ottstptcintdll", dllMethod, "i8", new Parameter[]{ clanParam, cpacParam, cmodParam, csesParam } ); 
    LOG.debug( "DScall --- starting call \"GetFormDate\"" );
    dllCall.execute();
    LOG.debug( "DScall --- BaanDLL call ended successfully" );
    // Operation succeeded return result; the backend returns seconds, -1 means undefined
    long result = dllCall.getReturnLongValue();
    // The backend reports seconds and the caller compares against File.lastModified milliseconds,
    // so the value is scaled by 1000; -1 is passed through unscaled so "undefined" stays
    // recognisable. Example: 1200000000 seconds becomes 1200000000000 ms.
    return ( result == -1L ) ? -1L : 1000 * result;
  }

  /**
   * The first two characters of a session id are the package code; ids shorter than two characters
   * throw.
   */
  private static String getPackageCode( String sessionId ){
    return sessionId.substring( 0, 2 );
  }

  private static String getModuleCode( String sessionId ){
    return sessionId.substring( 2, 5 );
  }

  /**
   * Everything after the first five characters, so it may be empty for a five-character id.
   */
  private static String getSessionCode( String sessionId ){
    return sessionId.substring( 5 );
  }
  
  /**
   * A VRC string is split by position: characters 2-5 version, 6-7 release, 8 onward customer,
   * each trimmed. Example: "xx7.6 a1cust" gives version "7.6", release "a1", customer "cust".
   * Short strings yield an empty part instead of throwing; a null string throws.
   */
  private static String getVRCVersion( String vrc ) {
    if( vrc.length() >= 6 ) return vrc.substring( 2, 6 ).trim();
    return ( vrc.length() > 2 ) ? vrc.substring( 2 ).trim() : "";
  }
  
  /**
   * Release is characters 6-7; a string of exactly seven characters gives its last character only,
   * and six or fewer gives "".
   */
  private static String getVRCRelease( String vrc ) {
    if( vrc.length() >= 8 ) return vrc.substring( 6, 8 ).trim();
    return ( vrc.length() > 6 ) ? vrc.substring( 6 ).trim() : "";
  }
  
  /**
   * Customer is everything from index 8 on, so it has no fixed length.
   */
  private static String getVRCCustomer( String vrc ) {
    return ( vrc.length() > 8 ) ? vrc.substring( 8 ).trim() : "";
  }
}
