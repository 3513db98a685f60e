// Stand-in for the generated client of the sign-in configuration web service (IFS), which cannot be had.
package org.tempuri;

/**
 * The fault of the GetVersion operation.
 */
public class IConfigurationServiceGetVersionSoapExceptionFaultFaultMessage extends Exception
{
    /**
     * No fault info here, unlike a generated fault.
     */
    public IConfigurationServiceGetVersionSoapExceptionFaultFaultMessage(String a_message)
    {
        super(a_message);
    }
}
