// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): the context of a user: debug output, action tracker and sessions.
package com.infinium.base;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Hashtable;

import com.infinium.tracking.ActionTracker;

public class Context
{
    public final Debug debug = new Debug();
    private final ActionTracker m_tracker = new ActionTracker();
    private final Hashtable<String, Session> m_sessions = new Hashtable<String, Session>();

    public ActionTracker getActionTracker()
    {
        return m_tracker;
    }

    public Session getSession(String a_id)
    {
        return m_sessions.get(a_id);
    }

    /** Debug output of the context. */
    public static class Debug
    {
        public final PrintStream verbose = System.err;

        public void trace(String a_pattern, Object[] a_args, Object a_source, String a_method)
        {
            verbose.println(a_method + ": " + MessageFormat.format(a_pattern, a_args));
        }
    }
}
