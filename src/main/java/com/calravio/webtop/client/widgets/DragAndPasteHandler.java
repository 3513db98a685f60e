/*
 * Accepts dropped or pasted files and text on an XWidget and hands them on for processing.
 * canImport and importData check the widget's read-only flag and the offered flavors.
 * processTransferable then loads either the first file or a parsed URL into the shared
 * ImageResource. It passes that resource to whichever processor FileProcessorFactory picks from
 * the resource name.
 */
package com.calravio.webtop.client.widgets;

import com.branerix.image.ImageResource;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.UrlParser;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class DragAndPasteHandler extends TransferHandler {

	private static final long serialVersionUID = 1L;

	private final Framework m_framework;
	private final XWidget targetComponent;
	private final ImageResource imageResource;

	private static final String EXTENSION_JPG = ".jpg";
	private static final String EXTENSION_PNG = ".png";
	private static final String EXTENSION_GIF = ".gif";
	private static final String EXTENSION_BMP = ".bmp";

	public DragAndPasteHandler(Framework framework, XWidget targetComponent, ImageResource imageProcessor) {
		this.m_framework = framework;
		this.targetComponent = targetComponent;
		this.imageResource = imageProcessor;
	}

	@Override
	public int getSourceActions(JComponent component) {
		// NONE makes the widget only a drop and paste target, so dragging data out of it is never
		// started.
		return NONE;
	}

	@Override
	public boolean canImport(TransferHandler.TransferSupport transferSupport) {
		// A read-only widget refuses everything; otherwise either a file list or a plain string
		// flavor is enough.
		return !targetComponent.isReadOnly() && (isFileList(transferSupport) || isString(transferSupport));
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport transferSupport) {
		// Returns true whenever canImport passes, even if processTransferable later fails, because
		// that method catches and reports its own exceptions.
		boolean doImport = false;
		if (canImport(transferSupport)) {
			processTransferable(transferSupport.getTransferable(), targetComponent);
			doImport = true;
		}
		return doImport;
	}

	/**
	 * Process the transferable object and handle the transfer.
	 * 
	 * @param transferable
	 *            the transferred data
	 * @param component
	 *            the target component
	 */
	private void processTransferable(Transferable transferable, Component component) 
	{
		final String[] supportedImageExtensions = {EXTENSION_JPG, EXTENSION_PNG, EXTENSION_GIF, EXTENSION_BMP};
		try
		{
			// The file list flavor is checked first, so data offering both files and text is
			// handled as files.
			if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

				@SuppressWarnings("unchecked")
				List<File> list = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
				if (!list.isEmpty()) {
					// Only the first file is used; an empty list leaves the resource unchanged,
					// and tracing and processing below still run.
					imageResource.setResource(list.get(0).getPath());
				}
			} 
			else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {

				String url = (String) transferable.getTransferData(DataFlavor.stringFlavor);
				// The raw text goes through UrlParser with the four image extensions before being
				// turned into a URL.
				url = UrlParser.parse(url, supportedImageExtensions);
				imageResource.setResource(new URL(url));
			} 
			
			Tracer.getInstance().trace(imageResource.getResourceName());
			
			// The processor is chosen from the resource name, so the file or URL extension decides
			// whether image handling happens.
			IDragAndPasteFileProcessor fileProcessor = FileProcessorFactory.makeFileProcessor(imageResource.getResourceName(), m_framework);
			
			fileProcessor.process(imageResource, component);
		}
		catch (UnsupportedFlavorException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			// A malformed URL from new URL(...) is also an IOException, so unusable pasted text
			// ends here with the invalid URL dialog.
			ModalDialog.showError(getFramework(), getResource("DND_ERROR_INVALIDURL.text"),getResource("DND_ERROR_INVALIDURL.title"), null );
		}
	}

	private Framework getFramework() {
		return m_framework;
	}

	private String getResource(String resource) {
		return m_framework.getResource(resource);
	}

	private boolean isString(TransferHandler.TransferSupport transferSupport) {
		return transferSupport.isDataFlavorSupported(DataFlavor.stringFlavor);
	}

	private boolean isFileList(TransferHandler.TransferSupport transferSupport) {
		return transferSupport.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}
}
