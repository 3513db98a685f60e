/*
 * Behaves as the overview wrapper with the same grid lookup; the only difference is that the
 * representation must start with zoom.
 */
package com.calravio.webtop.server.fom.generator.swing;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fom.Form;

public class ZoomFormWrapper extends OverviewFormWrapper
{
    public ZoomFormWrapper(Form form, String representation)
    {
        super(form, representation);
    }

    void validateRepresentation(String representation)
    {
        if (!representation.startsWith("zoom")) {
            throw ExecutionException.createGeneratorException(
                    "Cannot handle representations other than zoom", null, false);
        }
    }
}
