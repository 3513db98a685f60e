package ilog.views.gantt.servlet.internal;

import ilog.views.gantt.servlet.IlvServletRunnable;

/**
 * A {@link IlvServletRunnable} that needs to return a result when it
 * is being executed.
 *
 */
public interface IlvServletRunnableFuture extends IlvServletRunnable {
    /**
     * Returns the result of the execution of the servlet runnable.
     * 
     * @return the servlet runnable result
     */
    public Object getResult();
}
