package com.calravio.webtop.client.trusted;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Workbook;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

/**
 * responsible for managing the FileTransferProgressDialogs.  Based on the tabpage, it decides which
 * FileTransferProgressDialog is handed out.
 */
public class DialogFactory {

	//makes sure that there's really only one DialogFactory instance running
	private static DialogFactory factory;
	
	private Hashtable<Workbook.TabPage, FTDialog> ftDialogs;
	private FTDialog independentFtDialog;
	
	private Framework m_framework;
			
	private DialogFactory(Framework framework) {
		m_framework = framework;
		ftDialogs = new Hashtable<Workbook.TabPage, FTDialog>();
	}
	
	/**
	 * Constructs the singleton DialogFactory instance.
	 * @param framework the current Framework instance.
	 * @return a DialogFactory instance to be used by the FileTransferer instance.
	 */
	public static DialogFactory getInstance(Framework framework) {
		// The Framework from the first call is kept; later callers' arguments are ignored.
		if ( factory == null ) {
			factory = new DialogFactory(framework);
		}	
		return factory;		
	}
	
	/**
	 * Returns the next available FileTransferProgressDialog instance based on what TabPage is passed.
	 * @param page the current TabPage that materialized the call.
	 * @return a valid FileTransferProgressDialog instance.
	 */
	public FileTransferProgressDialog getFileTransferProgressDialog(Workbook.TabPage page) {
		// A null page gets one shared dialog that belongs to no tab.
		if ( page == null ) {
			return getIndependentFtDialog();
		}
		else {
			return getTabPageDialog(page);
		}		
	}
	
	/**
	 * Returns the dialog associated with the current TabPage, or creates a new one if none exists yet.
	 * @param page the current TabPage.
	 * @return an FTDialog instance.
	 */
	private FileTransferProgressDialog getTabPageDialog(Workbook.TabPage page) {	
		
		FTDialog dialog = ftDialogs.get(page);
		boolean newDialog = false;
		
		if ( dialog == null ) {
			newDialog = true;
		}
				
		// An existing dialog is reused, and keepAlive cancels its pending delayed close.
		dialog = getFtDialog(m_framework, dialog);
		// Runs for both new and reused dialogs, so the dialog always refers to the requesting
		// page.
		dialog.setTabPage(page);
		
		if ( newDialog ) {				
			ftDialogs.put(page, dialog);
		}
		
		return dialog;					
	}
	
	/**
	 * Returns either the independent dialog, or creates one if it does not exist yet.
	 * @return FTDialog instance.
	 */
	private FileTransferProgressDialog getIndependentFtDialog() {				
		return getFtDialog(m_framework, independentFtDialog);		
	}
	
	/**
	 * Returns a FTDialog instance.  If the dialog passed in is null, a new FTDialog instance is created,
	 * otherwise the given dialog is kept alive and returned.
	 * @param framework The current Framework.
	 * @param dialog The FTDialog instance that needs to be returned.
	 * @return a valid FTDialog instance.
	 */
	private synchronized FTDialog getFtDialog(Framework framework, FTDialog dialog) {
		
		if ( dialog == null ) {
			dialog = new FTDialog(framework);
		}
		else {
			dialog.keepAlive();
		}
		
		return dialog;		
	}
	
	/**
	 * This method is called from the FileTransferer (with respect to the TabPage).  For an FTDialog this
	 * leads to the creation of a KeepAliveThread.
	 * @param dialog the FileTransferProgressDialog from which this method was called.
	 */
	public void closeDialog(FileTransferProgressDialog dialog) {
		
		// An FTDialog closes only after a 600 ms delay, so a transfer that starts right away
		// reuses it without flicker. Other dialogs close at once.
		if ( dialog instanceof FTDialog ) {
			( (FTDialog) dialog ).createThread();
		}		 
		else {
			dialog.close();
		}
	}	
	
	/**
	 * Called by the KeepAliveThread when it's getting ready to terminate.
	 * @param dialog the FTDialog that was in use before this method was called.
	 */
	private synchronized void dialogClosed(FileTransferProgressDialog dialog) {
		
		// Unregistering before the close means the next request builds a new dialog rather than
		// receiving one that is about to close.
		if ( dialog.equals(independentFtDialog) ) {
			independentFtDialog = null;			
		}
		Enumeration enumeration = ftDialogs.keys();
		
		while( enumeration.hasMoreElements() ) {
			Workbook.TabPage page = (Workbook.TabPage) enumeration.nextElement();
			
			if ( ( (FileTransferProgressDialog) (ftDialogs.get(page)) ).equals(dialog) ) {
				// Each page gets its own dialog, so at most one entry matches; stop at the first
				// one.
				ftDialogs.remove(page);
				return;
			}
		}		
	}
	
	/**
	 * Customized FileTransferProgressDialog used by DialogFactory.
	 */ 
	private class FTDialog extends FileTransferProgressDialog {
		
		private KeepAliveThread thread;
		
		/**
		 * Standard constructor.
		 * @param framework
		 */
		public FTDialog(Framework framework) {			
			super(framework);
		}
		
		/**
		 * Creates the Thread that will keep the dialog alive.
		 */
		public void createThread() {
			// Replaces any earlier thread reference; keepAlive interrupts only the latest thread.
			thread = new KeepAliveThread(this);
			thread.start();
		}
		
		/**
		 * If a dialog has been called for twice in a row, the Thread created in createThread() would not
		 * have enough time to actually close down the dialog, causing a flickering effect.
		 */
		public void keepAlive() {			
			// A null thread means no close is pending, so there is nothing to cancel.
			if ( thread != null ) {
				thread.interrupt();
			}
		}
		
		/**
		 * Overridden close method.  Makes sure that the Thread can be GC.
		 */
		public void close() {
			cleanThread();
			super.close();
		}
		
		/**
		 * Sets Thread instance variable to null so it can be GC.
		 */
		public void cleanThread() {
			thread = null;
		}
	}
	
	/**
	 * Thread that will keep the dialog alive for 600 ms.
	 */
	private class KeepAliveThread extends Thread {
		
		private FTDialog dialog;
		
		/**
		 * Standard constructor.
		 * @param ftDialog the same FTDialog instance that was passed into getFileTransferProgressDialog.
		 */
		public KeepAliveThread(FTDialog ftDialog) {
			dialog = ftDialog;
		}
		
		/**
		 * Waits, then unregisters and closes the dialog.
		 */
		public void run() {
			
			try {
				// An interrupt during this 600 ms wait skips both unregistering and closing.
				sleep(400 + 200);
				
				dialogClosed(dialog);
								
				// The Swing component is closed on the event dispatch thread; unregistering above
				// runs on this thread under the factory lock.
				SwingUtilities.invokeLater(new Runnable() {					
					public void run() {
						dialog.close();
					}
				});
			}			
			catch (InterruptedException e) {	
				// the dialog was requested again through keepAlive(), so it stays open
				dialog.cleanThread();
			}			
		}
	}
}
