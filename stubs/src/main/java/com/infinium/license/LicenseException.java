// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): the refusal of a licence.
package com.infinium.license;

import com.infinium.base.ProcessingException;

public class LicenseException extends ProcessingException
{
    public static final int LEVEL_NOT_SUPPORTED = 1;

    public LicenseException(int a_reason)
    {
        super("Licence level not supported (" + a_reason + ")");
    }
}
