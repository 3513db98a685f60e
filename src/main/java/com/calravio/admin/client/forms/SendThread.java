/*
 * Runs the dialog's send of a file to a URL on its own thread, with the framework marked busy
 * meanwhile.
 */
package com.calravio.admin.client.forms;

import com.calravio.webtop.client.Framework;

class SendThread extends Thread
{
	private final String fileName;
	private final String url;
	private final boolean post;
	private final ProgressDialog dialog;

	SendThread(ProgressDialog dialog, String fileName, String url, boolean post)
	{
		this.dialog = dialog;
		this.fileName = fileName;
		this.url = url;
		this.post = post;
	}

	public void run()
	{
		try
		{
			Framework.getInstance().setBusy(true, null);
			dialog.send(fileName, url, post);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached even if send throws; marking the dialog closable ends the response poll loop,
		// then the optional m_execute callback runs with null.
		dialog.setClosable(true);
		Framework.getInstance().setBusy(false, null);
		if(dialog.m_execute != null)
		{
			dialog.m_execute.execute(null);
		}
	}
}
