// Stand-in for the generated client of the sign-in configuration web service (IFS), which cannot be had.
package org.tempuri;

/**
 * The fault of the GetApplications operation.
 */
public class IConfigurationServiceGetApplicationsSoapExceptionFaultFaultMessage extends Exception
{
    /**
     * No fault info here, unlike a generated fault.
     */
    public IConfigurationServiceGetApplicationsSoapExceptionFaultFaultMessage(String a_message)
    {
        super(a_message);
    }
}
