package com.calravio.webtop.client.widgets;

import com.branerix.image.ImageResource;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.dialogs.ModalDialog;

import java.awt.Component;

/**
 * An IDragAndPasteFileProcessor to display a File as an Image 
 */
public class DragAndPasteImageFileProcessor implements IDragAndPasteFileProcessor
{
	private final Framework m_framework;
	
	DragAndPasteImageFileProcessor(Framework a_framework)
	{
		m_framework = a_framework;
	}
	
	/**
	 * Builds the image, asking first whether it should be resized if needed, and displays it in the component 
	 * 
	 * @param imageResource image from user
	 * @param a_component component that displays the image
	 */
	public void process(final ImageResource imageResource, final Component a_component)
	{
		// Builds the image with resizing enabled; used for the "yes" answer and when no question
		// is needed.
		final Runnable obj1 = new Runnable()
		{
			public void run()
			{
				Tracer.getInstance().trace("Resize set to: true");
				try
				{
					imageResource.buildImage(true);
					changeImage(a_component);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		Runnable obj2 = new Runnable()
		{
			public void run()
			{
				Tracer.getInstance().trace("Resize set to: false");
				imageResource.buildImage(false);
				changeImage(a_component);
			}
		};
		// The question is asked only for an XImage not sized in pixels and only when the image
		// would need upsizing.
		if (a_component instanceof XImage &&
				!((XImage)a_component).isIsPixelSize() && imageResource.isUpsizeNeeded())
		{
			ModalDialog.showQuestion(m_framework,
					m_framework.getResource("RESIZE_DIALOGUE_DAPIFP.description"),
					m_framework.getResource("RESIZE_DIALOGUE_DAPIFP.title"),
					obj1, obj2);
		}
		else 
		{
			// Without the question the image is built with resizing enabled.
			obj1.run();
		}
	}  
	
	public void changeImage(Component c)
	{
		// The image is applied only while the field is in state 1.
		if( c instanceof XImage && ((XImage)c).getField().getState() == 1 )
		{
			((XImage)c).sendFocusRequest();
			((XImage)c).changeImage();
		}		
	}
}
