package com.calravio.webtop.server.webtopform;

import java.util.List;
import java.util.Map;

/**
 * The nesting of the groups of a form.
 */
public interface IWFGroupStructure
{
    /**
     * @return the ids of the child groups by group id
     */
    Map<String, List<String>> getStructure();
}
