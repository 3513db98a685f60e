// Stand-in for the generated client of the sign-in configuration web service (IFS), which cannot be had.
package org.tempuri;

/**
 * The fault of the AddOrReplaceApplication operation.
 */
public class IConfigurationServiceAddOrReplaceApplicationSoapExceptionFaultFaultMessage extends Exception
{
    /**
     * No fault info here, unlike a generated fault.
     */
    public IConfigurationServiceAddOrReplaceApplicationSoapExceptionFaultFaultMessage(String a_message)
    {
        super(a_message);
    }
}
