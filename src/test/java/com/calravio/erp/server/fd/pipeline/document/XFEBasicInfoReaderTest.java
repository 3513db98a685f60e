/*
 * Writes small XFE documents to temporary files and checks the session id and last-modified date
 * that the shared XFEBasicInfoReader reports, including for an ERRORLOG wrapper and for a second
 * file read by the same reader.
 */
package com.calravio.erp.server.fd.pipeline.document;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XFEBasicInfoReaderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each call writes a new temporary file and reads it with the instance from getInstance.
	 */
	private XFEBasicInfo read(String a_xfe) throws Exception
	{
		File file = tmp.newFile();
		Files.write(file.toPath(), a_xfe.getBytes(StandardCharsets.UTF_8));
		return XFEBasicInfoReader.getInstance().getXFEBasicInfo(file);
	}

	@Test
	public void readsSessionIdAndLatestDate() throws Exception
	{
		XFEBasicInfo info = read("<ROOT><SESSION><HEADER ID=\"tccom1100m000\"><DATE>2015,3,20</DATE></HEADER></SESSION>"
				+ "<FORMS><FORM><HEADER ID=\"1\"><DATE>2016,1,5</DATE></HEADER></FORM></FORMS></ROOT>");

		assertEquals("tccom1100m000", info.getSessionId());
		// The later of the session date and the form date wins, set to 23:59 of that day; month 1
		// in the dump is month 0 in GregorianCalendar.
		assertEquals(new GregorianCalendar(2016, 0, 5, 23, 59).getTime(), info.getLastModified());
	}

	@Test
	public void readsSessionIdOfAnErrorDump() throws Exception
	{
		assertEquals("tdsls4100m000", read("<ERRORLOG><ROOT><SESSION><HEADER ID=\"tdsls4100m000\"/></SESSION></ROOT></ERRORLOG>").getSessionId());
	}

	@Test
	public void secondFileGetsItsOwnDate() throws Exception
	{
		// The first file's later date must not carry over into the second read by the same reader.
		read("<ROOT><SESSION><HEADER ID=\"tccom1100m000\"><DATE>2016,1,5</DATE></HEADER></SESSION></ROOT>");
		XFEBasicInfo info = read("<ROOT><SESSION><HEADER ID=\"tccom1200m000\"><DATE>2015,3,20</DATE></HEADER></SESSION></ROOT>");

		assertEquals("tccom1200m000", info.getSessionId());
		assertEquals(new GregorianCalendar(2015, 2, 20, 23, 59).getTime(), info.getLastModified());
	}
}
