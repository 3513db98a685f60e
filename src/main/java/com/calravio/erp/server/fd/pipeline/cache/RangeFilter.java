package com.calravio.erp.server.fd.pipeline.cache;

/**
 * Decides which sessions of a range go into a sub range (see Range.getSubRange).
 */
interface RangeFilter
{
    /**
     * Returns true to keep the session in the sub range.
     */
    boolean pass(SessionInfo a_sessionInfo);
}
