package com.calravio.webtop.client.init;

import java.awt.Frame;
import java.awt.Toolkit;

import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JFrame;

public class SingleInstanceHandler implements ISingleInstanceHandler {

	/** JNLP object for SingleInstanceService */
	private Object m_webStartSingleInstanceService = null;

	/** JNLP object for SingleInstanceListener */
	private Object m_singleInstanceListener = null;

	/**
	 * Throws when the JNLP SingleInstanceService is unavailable, so callers must handle the
	 * non-Web Start case.
	 */
	public SingleInstanceHandler() throws UnavailableServiceException {
		m_webStartSingleInstanceService = ServiceManager
				.lookup("javax.jnlp.SingleInstanceService");
	}

	/**
	 * Unregisters the SingleInstanceListener with the SingleInstanceService.
	 */
	public void removeListenerIfNeeded() {
		if (m_webStartSingleInstanceService != null) {
			((SingleInstanceService) m_webStartSingleInstanceService)
					.removeSingleInstanceListener((SingleInstanceListener) m_singleInstanceListener);
		}
	}

	/**
	 * If the SingleInstanceService of the JNLP API is available, adds a
	 * SingleInstanceListener to handle future starts.
	 * 
	 * @param webtop
	 */
	public void startToListenIfNeeded(final Webtop webtop) {
		if (m_webStartSingleInstanceService != null) {
			// The listener is stored so removeListenerIfNeeded can unregister the same instance.
			m_singleInstanceListener = new SingleInstanceListener() {
				/**
				 * Brings the frame to front (restoring it if iconified) and
				 * points it to the requested URL passed as second argument.
				 */
				public void newActivation(String[] args) {
					JFrame theRootPaneContainer = (JFrame) webtop
							.getTheRootPaneContainer();
					// Activations with fewer than two arguments are ignored; args[1] is taken as
					// the URL to open.
					if (args.length > 1) {
						// A minimized window is restored before toFront, otherwise it would stay
						// iconified.
						if ((theRootPaneContainer.getExtendedState() & Frame.ICONIFIED) == Frame.ICONIFIED) {
							if (Toolkit.getDefaultToolkit()
									.isFrameStateSupported(
											Frame.MAXIMIZED_BOTH)) {
								// Maximize the frame if it's minimized
								theRootPaneContainer
										.setExtendedState(Frame.MAXIMIZED_BOTH);
							} else {
								theRootPaneContainer
										.setState(Frame.NORMAL);
							}
						}
						theRootPaneContainer.toFront();
						webtop.changeUrl(args[1]);
					}
				}
			};
			((SingleInstanceService) m_webStartSingleInstanceService)
					.addSingleInstanceListener((SingleInstanceListener) m_singleInstanceListener);
			System.out.println("SingleInstanceListener added");
		}
	}
}
