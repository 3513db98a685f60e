// Stand-in for the workflow server's client library (not in this tree): the error the workflow
// server reports, with its error code (6: unknown user or wrong password, 28: server not reached).
package com.calravio.workflow.wfcontroller;

public class WFControllerException extends Exception
{
    private final int m_errorCode;

    public WFControllerException(int a_errorCode, String a_message)
    {
        super(a_message);
        m_errorCode = a_errorCode;
    }

    public int getErrorCode()
    {
        return m_errorCode;
    }
}
