/*
 * Application error that logs its logging info, plus the details message when a cause is given, as
 * soon as it is built, and sets an icon for two known error codes.
 */
package com.calravio.eboks.server;

import com.calravio.webtop.server.util.WebTopException;

public class EBoksException extends WebTopException {

  /**
   * Constructor for EBoksException.
   *
   * @param a_errorCode
   * @param a_errorLogMsg
   */
  public EBoksException(String a_errorCode, String a_errorLogMsg) 
  {
    this(a_errorCode,a_errorLogMsg,null);
  }

  public EBoksException(String a_errorCode, String a_errorLogMsg, Throwable t)
  {
    super(2,a_errorCode,null,t,true);
    addLoggingInfo(a_errorLogMsg);
    LogUtil.println(getLoggingInfo());
    if (t!=null)
    {
      LogUtil.println(getDetailsMessage());
    }
    // Codes other than these two leave the icon unchanged by this constructor.
    if (a_errorCode.equals("eboks.error.couldnotlocate"))
    {    
      setIcon("info.gif");
    }
    if(a_errorCode.equals("eboks.error.invalidsearch"))
    {
      setIcon("warning.gif");
    }
  }


}
