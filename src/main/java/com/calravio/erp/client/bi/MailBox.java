/*
 * One-slot blocking handoff between threads: put waits while a value is unread, get waits until
 * one arrives, and each side notifies the other. Interrupts are ignored and the wait resumes.
 */
package com.calravio.erp.client.bi;

public class MailBox implements IQueue
{
	private Object m_obj;
	private boolean m_available = false;
	public synchronized Object get()
	{
		while ( m_available == false )
		{
			try
			{
				wait();
			}
			catch ( InterruptedException e )
			{}
		}
		m_available = false;
		notify();
		return m_obj;
	}

	public synchronized void put(Object item)
	{
		while ( m_available == true)
		{
			try
			{
				wait();
			}
			catch ( InterruptedException e)
			{}
		}
		m_obj = item;
		m_available = true;
		notify();
	}
}
