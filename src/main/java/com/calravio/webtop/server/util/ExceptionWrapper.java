package com.calravio.webtop.server.util;

/**
 * <p>
 * <CODE>ExceptionWrapper</CODE> is a utility class that
 * allows another exception to be wrapped in an exception.
 * </p>
 */
public class ExceptionWrapper
extends Exception
implements IExceptionContainer {
    /** The throwable. */
    private Throwable m_throwable = null;

    /***
     * <p>
     * Constructs an <code>ExceptionWrapper</code> instance.
     * </p>
     */
    public ExceptionWrapper() {
        super();
    }

    /***
     * <p>
     * Constructs an <code>ExceptionWrapper</code> instance with the
     * specified message.
     * </p>
     *
     * @param   a_message   the message
     */
    public ExceptionWrapper(String a_message) {
        super(a_message);
    }

    /***
     * <p>
     * Constructs an <code>ExceptionWrapper</code> instance with the
     * specified message and a throwable to wrap.
     * </p>
     *
     * @param   a_message   the message
     * @param   a_throwable the throwable being wrapped
     */
    public ExceptionWrapper(String a_message, Throwable a_throwable) {
        super(a_message);
        m_throwable = a_throwable;
    }

    /***
     * <p>
     * Constructs an <code>ExceptionWrapper</code> instance with
     * a throwable to wrap.
     * </p>
     *
     * @param   a_throwable the throwable being wrapped
     */
    public ExceptionWrapper(Throwable a_throwable) {
        super();
        m_throwable = a_throwable;
    }

    /***
     * <p>
     * Gets the throwable being wrapped.
     * </p>
     *
     * @return  the throwable being wrapped
     */
    public Throwable getException() {
        // This field is separate from Throwable.getCause; ExceptionUtil.rootCauseFor reaches it
        // through IExceptionContainer.
        return m_throwable;
    }

    /***
     * <p>
     * Gets the message associated with this exception.
     * </p>
     *
     * @return  the message associated with this exception
     */
    public String getMessage() {
        // Its own message wins; the wrapped throwable's message is used only when this one has
        // none.
        String msg = super.getMessage();
        if ((msg == null) && (m_throwable != null))
            msg = m_throwable.getMessage();

        return msg;
    }
}
