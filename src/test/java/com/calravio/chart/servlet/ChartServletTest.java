/*
 * Runs ChartServlet in-process through LocalRequests in two steps. The first request sends chart
 * XML with a type and a size and gets back a file name. The second request, with that name,
 * fetches the image bytes, which must decode as a 300 by 200 image. configure has to run before
 * either request so that headless mode and the configuration path are in place.
 */
package com.calravio.chart.servlet;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calravio.webtop.servlet.LocalRequests;

/**
 * A chart request with chart XML is answered with the name of a PNG, which a second request fetches.
 */
public class ChartServletTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final String SERVLET = "local/servlet/com.calravio.chart.servlet.ChartServlet?";

	@BeforeClass
	public static void configure()
	{
		// Set before any image or chart code runs, so the test can run on a machine without a
		// display.
		System.setProperty("java.awt.headless", "true");
		// A WT_CONFIGPATH given from outside is kept; otherwise the class rule's folder root, with
		// a trailing separator, is used.
		if (System.getProperty("WT_CONFIGPATH") == null)
			System.setProperty("WT_CONFIGPATH", tmp.getRoot().getPath() + java.io.File.separator);
	}

	private static byte[] get(String a_query) throws Exception
	{
		return LocalRequests.bytes(SERVLET + a_query);
	}

	@Test
	public void chartXmlGivesAPng() throws Exception
	{
		String xml = "<CHARTDATA TITLE='Sales' XTITLE='Month' YTITLE='Amount' TYPE='BAR' XTYPE='STRING' YTYPE='DOUBLE'>"
				+ "<SERIES TITLE='2009'><DATA X='Jan' Y='10'/><DATA X='Feb' Y='20'/></SERIES></CHARTDATA>";
		// the client sends values as they are, with '=' (and '&', '?') as private-use characters
		String file = new String(get("chartxml=" + xml.replace('=', '\uE002') + "&type=BAR&width=300&height=200"), "UTF-8").trim();
		assertTrue(file, file.endsWith(".png"));

		byte[] png = get("filename=" + file);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		assertNotNull("not an image", image);
		assertEquals(300, image.getWidth());
		assertEquals(200, image.getHeight());
		// The name is resolved against the working directory, and no file of that name may remain
		// once it has been fetched.
		assertFalse("the chart is sent once", new java.io.File(file).exists());
	}
}
