/*
 * Reads and writes XMLElement documents as UTF-8 files. Parsing wraps a FileInputStream in a UTF-8
 * reader for XMLElement.parseFromReader, while writing layers a UTF-8 writer over a buffered file
 * stream and lets XMLElement.write fill it.
 */
package com.calravio.webtop.client.utils;

import com.calravio.webtop.client.xml.XMLElement;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public abstract class XmlUtil {
	public static XMLElement parseFileToXml(String path) throws UnsupportedEncodingException, FileNotFoundException, IOException {
		XMLElement elem = new XMLElement();
		FileInputStream fis = new FileInputStream(path);
		InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
		elem.parseFromReader(reader);
	
		fis.close();
		reader.close();
		
		return elem;
	}

	public static void writeXmlToFile(XMLElement document, String path) throws UnsupportedEncodingException, FileNotFoundException, IOException {
		FileOutputStream fos = new FileOutputStream(path);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		OutputStreamWriter writer = new OutputStreamWriter(bos, "UTF-8");
		
		document.write(writer);
    	// The flush pushes characters held by the writer and the buffered stream out to the file
    	// before any stream is closed.
    	writer.flush();
    	fos.close();
    	bos.close();
    	writer.close();
	}
}
