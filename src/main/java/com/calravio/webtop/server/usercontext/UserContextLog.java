package com.calravio.webtop.server.usercontext;

import org.apache.log4j.Logger;

/**
 * Logger of the user context classes; every message is prefixed with the id of its writer.
 */
class UserContextLog
{
    /**
     * All instances write to one log4j logger. The id keeps the writers apart in the output, as
     * "id: message".
     */
    private static final Logger LOG = Logger.getLogger(UserContextLog.class);

    private final String m_id;

    UserContextLog(String a_id)
    {
        m_id = a_id;
    }

    void info(String a_message)
    {
        LOG.info(m_id + ": " + a_message);
    }

    void warning(String a_message)
    {
        LOG.warn(m_id + ": " + a_message);
    }

    void error(String a_message)
    {
        LOG.error(m_id + ": " + a_message);
    }
}
