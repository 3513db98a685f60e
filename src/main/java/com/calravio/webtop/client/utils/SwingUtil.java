/*
 * Runs a task on the Swing event dispatch thread and blocks the caller until it ends, or runs it
 * straight on the calling thread when that is already the dispatch thread or the framework is
 * closing. The Runner wrapper records completion in a volatile flag set in a finally block, so the
 * waiting thread can tell the task ended even if it threw.
 */
package com.calravio.webtop.client.utils;

import com.calravio.webtop.client.Framework;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public abstract class SwingUtil {

  private static class Runner implements Runnable {

    private volatile boolean m_finished;
    private Runnable m_runnable;

    public Runner (Runnable a_runnable) {
      m_finished = false;
      m_runnable = a_runnable;
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
      try {
        m_runnable.run();
      } finally {
        m_finished = true;
      }
    }

    public boolean isFinished() {
      return (m_finished);
    }
  }

  public static void invokeOnEventDispatchThreadAndWait (Framework a_fw,
                                                         Runnable a_runnable)
  {
    if (!a_fw.isClosing() &&
        !SwingUtilities.isEventDispatchThread()) {
      Runner runner = new Runner (a_runnable);
      try {
        SwingUtilities.invokeAndWait (runner);
      } catch (InterruptedException e) {
        // If interrupted, it still waits by polling every 50 ms until the task finishes, then
        // restores the interrupt status.
        while (!runner.isFinished()) {
          try {Thread.sleep(50);} catch (Exception e2) {}
        }
        Thread.currentThread().interrupt();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
        throw new RuntimeException(e.getTargetException());
      }
    } else {
      a_runnable.run();
    }
  }
}
