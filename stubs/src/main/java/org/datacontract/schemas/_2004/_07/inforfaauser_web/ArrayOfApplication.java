// Stand-in for the generated client of the sign-in configuration web service (IFS), which cannot be had.
package org.datacontract.schemas._2004._07.inforfaauser_web;

import java.util.ArrayList;
import java.util.List;

/**
 * The applications the configuration service returns.
 */
public class ArrayOfApplication
{
    private final List<Application> m_applications = new ArrayList<Application>();

    public List<Application> getApplication()
    {
        return m_applications;
    }
}
