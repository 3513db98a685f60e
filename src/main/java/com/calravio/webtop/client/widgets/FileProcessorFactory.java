/*
 * Chooses how a dropped resource is processed from its file name. The name is mapped to a MIME
 * type, and an image processor is returned when that type contains "image"; otherwise the caller
 * gets a NullFileProcessor.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.Framework;

import javax.activation.MimetypesFileTypeMap;

public final class FileProcessorFactory {
	
	private static final String MIME_TYPE_IMAGE = "image";
 
	private FileProcessorFactory() { }
	
	public static IDragAndPasteFileProcessor makeFileProcessor(final String filename, Framework framework) {
		final MimetypesFileTypeMap mimetypesFileTypeMap = new MimetypesFileTypeMap();
		// Map the bmp, png and jpg extensions to the "image" mime type
		mimetypesFileTypeMap.addMimeTypes("image bmp BMP");
		mimetypesFileTypeMap.addMimeTypes("image png PNG");
		mimetypesFileTypeMap.addMimeTypes("image jpg JPG");
		// For example, "photo.PNG" matches the upper-case entry, maps to "image" and gets an image
		// processor.
		final String mimetype = mimetypesFileTypeMap.getContentType(filename);
		// This is a substring test, so any type containing "image" qualifies, not only the bare
		// "image" added above.
		if (mimetype.contains(MIME_TYPE_IMAGE)) {
			return new DragAndPasteImageFileProcessor(framework);
		}			
		// default scenario
		return new NullFileProcessor(framework);		
	}
}
