/*
 * Builds a dropped image for an XImage and asks first whether to resize when the image would need
 * upsizing. process prepares two callbacks: onYes builds with true and onCancel builds with false.
 * Either onYes runs at once or the question dialog picks one, and both end in changeImage.
 */
package com.calravio.webtop.client.widgets;

import com.branerix.image.ImageResource;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.dialogs.ModalDialog;

import java.awt.Component;

public class DragAndPasteImageFileProcessor implements IDragAndPasteFileProcessor {

	private final Framework m_framework;

	DragAndPasteImageFileProcessor(Framework framework) {
		this.m_framework = framework;
	}

	/**
	 * @see com.calravio.webtop.client.widgets.IDragAndPasteFileProcessor#process(com.branerix.image.ImageResource, java.awt.Component)
	 */
	public void process(final ImageResource imageResource, final Component component) {

		final Runnable onYes = new Runnable() { 
			public void run() {
				Tracer.getInstance().trace("Resize set to: true");
				try {
					imageResource.buildImage(true);
					changeImage(component);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		final Runnable onCancel = new Runnable() {
			public void run() {
				Tracer.getInstance().trace("Resize set to: false");
				imageResource.buildImage(false);
				changeImage(component); 
			}
		};
		
		// The question is asked only for an XImage that is not pixel-sized and whose resource
		// needs upsizing; every other case, including non-XImage targets, builds with true without
		// prompting.
		if (component instanceof XImage && !((XImage) component).isIsPixelSize() && imageResource.isUpsizeNeeded()) {
			ModalDialog.showQuestion(m_framework, 
						m_framework.getResource("RESIZE_DIALOGUE_DAPIFP.description"),
						m_framework.getResource("RESIZE_DIALOGUE_DAPIFP.title"),
						onYes, 
						onCancel);
		} else 
			onYes.run();
	}

	/**
	 * Changes the image of the component if it is an XImage
	 * whose field is in state 1.
	 * 
	 * @param component
	 *            the target component
	 */
	public void changeImage(Component component) {
		// The image is swapped only when the field state is 1, with focus requested first; any
		// other component or state leaves the display unchanged even though the image was already
		// built.
		if (component instanceof XImage && ((XImage) component).getField().getState() == 1) {
			((XImage) component).sendFocusRequest();
			((XImage) component).changeImage();
		}
	}
}
