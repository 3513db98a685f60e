// Stand-in for the generated client of the sign-in configuration web service (IFS), which cannot be had.
package org.tempuri;

/**
 * The fault of the GetIDPXMLContent operation.
 */
public class IConfigurationServiceGetIDPXMLContentSoapExceptionFaultFaultMessage extends Exception
{
    /**
     * No fault info here, unlike a generated fault.
     */
    public IConfigurationServiceGetIDPXMLContentSoapExceptionFaultFaultMessage(String a_message)
    {
        super(a_message);
    }
}
