/*
 * Runs a task on the Swing event dispatch thread and blocks until the task has finished. The task
 * runs inline when the caller is already on that thread or the framework is closing; otherwise it
 * is wrapped in a runner whose finished flag lets an interrupted caller keep waiting.
 */
package com.calravio.webtop.client.utils;

import com.calravio.webtop.client.Framework;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public abstract class SwingUtil
{

	public static void invokeOnEventDispatchThreadAndWait(Framework framework, Runnable runnable)
	{
    	if (framework.isClosing() || SwingUtilities.isEventDispatchThread())
    	{
    		runnable.run();
    	}
    	else
    	{
        	Runner runner = new Runner(runnable);

        	try
        	{
        		SwingUtilities.invokeAndWait(runner);
        	}
        	catch (InterruptedException ignore)
        	{
        		// After an interrupt the task may still be queued or running, so the caller polls
        		// every 50 ms until it finishes and then restores the interrupt status.
        		while (!runner.isFinished())
        		{
        			try
        			{
        				Thread.sleep(50);
        			}
        			catch (Exception ex)
        			{
        				// ignore
        			}
        		}
        		Thread.currentThread().interrupt();
        	}
        	catch (InvocationTargetException ite)
        	{
        		ite.printStackTrace();
        		// The task's own exception is rethrown to the caller wrapped in an unchecked
        		// exception.
        		throw new RuntimeException(ite.getTargetException());
        	}
    	}
	}

	private static class Runner implements Runnable
	{
		/**
		 * This flag is written on the event thread and read by the waiting thread; it is volatile
		 * so the write is visible.
		 */
		private volatile boolean m_finished;
		private Runnable m_runnable;

		public Runner(Runnable runnable)
		{
			m_finished = false;
			m_runnable = runnable;
		}

		public void run()
		{
			try
			{
				m_runnable.run();
			}
			finally
			{
				// Set in finally so that a task that throws still ends the wait.
				m_finished = true;
			}
		}

		public boolean isFinished()
		{
			return m_finished;
		}
	}

}
