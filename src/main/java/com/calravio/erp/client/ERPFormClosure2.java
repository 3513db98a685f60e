package com.calravio.erp.client;

import javax.swing.SwingUtilities;

/**
 * Runs only for forms in the home page; it does not return until the form has been painted.
 */
class ERPFormClosure2 implements Runnable
{
	final  ERPForm erpForm;
	ERPFormClosure2(ERPForm ef)
	{
		erpForm=ef;
	}
	@Override
	public void run()
	{
		if(erpForm.isInHomePage())
		{
			// Guards against starting a second waiting thread while one is already polling.
			if (erpForm.m_inAdjustRows)
				return;

			if (!erpForm.m_painted)
			{
				// in this case, we wait for the painted event of the form
				// before adjusting the rows
				erpForm.m_inAdjustRows = true;
				final  Runnable adjustRowsRunnable = this;
				new Thread()
				{
					@Override
					public void run()
					{
						// Polls every 50 ms with no time limit; if the form is never painted the
						// thread never ends. An interrupt is ignored and polling goes on.
						while (!erpForm.m_painted)
						{
							try
							{
								Thread.sleep(50);
							}
							catch (InterruptedException ie)
							{}
						}
						// Cleared before this runnable is queued again on the event thread, so the
						// re-run is not turned away by the guard above.
						erpForm.m_inAdjustRows = false;
						SwingUtilities.invokeLater(adjustRowsRunnable);
					}
				}.start();
				return;
			}
		}
	}
}
