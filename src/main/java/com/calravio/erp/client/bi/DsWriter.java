/*
 * Holds the outgoing MailBox handed in through setMailBox.
 */
package com.calravio.erp.client.bi;

public class DsWriter 
{

	private MailBox m_outbox;

	public void setMailBox(MailBox mailBox)
	{
		m_outbox = mailBox;
	}	
}
