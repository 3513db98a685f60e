/*
 * Checks Unpack's extraction: files listed in the keep table stay as they are, an upper-case .ZIP
 * suffix is accepted, and an entry that points outside the destination is refused. A .tar.gz is
 * handled in two steps, with deflate first leaving the .tar next to it and main then unpacking it.
 * Each test builds its archive with the zip helper or with commons-compress in a fresh temporary
 * folder.
 */
package com.calravio.webtop.server.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnpackTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The file name carries the argument count, so archives of different sizes in one test don't
	 * collide: four arguments give archive4.zip, two give archive2.zip.
	 */
	private File zip(String... namesAndContents) throws IOException
	{
		File file = tmp.newFile("archive" + namesAndContents.length + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file)))
		{
			// Arguments come in pairs of entry name and entry content.
			for (int i = 0; i < namesAndContents.length; i += 2)
			{
				out.putNextEntry(new ZipEntry(namesAndContents[i]));
				out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return file;
	}

	private static String read(File f) throws IOException
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void unpacksEntriesAndKeepsFilesThatMustNotBeUpdated() throws IOException
	{
		File dest = tmp.newFolder("dest");
		File config = new File(dest, "config/WebtopProperties.xml");
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), "customised".getBytes(StandardCharsets.UTF_8));
		Hashtable<String, String> keep = new Hashtable<String, String>();
		// The key is the entry's relative path with the platform separator; the shipped copy of
		// this file must not overwrite the customised one.
		keep.put("config" + File.separator + "WebtopProperties.xml", "");

		Unpack.deflate(dest, zip("webtop/VERSION.txt", "1.0", "config/WebtopProperties.xml", "shipped"), keep, null);

		assertEquals("1.0", read(new File(dest, "webtop/VERSION.txt")));
		assertEquals("customised", read(config));
		// The first entry's name is returned with the platform separator, not the zip's forward
		// slash.
		assertEquals("webtop" + File.separator + "VERSION.txt", Unpack.getFirstFile(zip("webtop/VERSION.txt", "1.0")));
	}

	/** An uploaded archive may have an upper-case suffix, which deflate already takes as a zip. */
	@Test
	public void unpacksZipWithUpperCaseSuffix() throws IOException
	{
		File upper = new File(tmp.getRoot(), "HELP.ZIP");
		// renameTo reports failure only by returning false, so the result is asserted.
		assertTrue(zip("baanerp/B61a/en/a.xml", "<a/>").renameTo(upper));
		File dest = tmp.newFolder("dest");

		Unpack.deflate(dest, upper, null, null);

		assertEquals("<a/>", read(new File(dest, "baanerp/B61a/en/a.xml")));
	}

	@Test
	public void rejectsEntriesOutsideTheDestination() throws IOException
	{
		File dest = tmp.newFolder("dest");
		try
		{
			// ../evil.txt would resolve into dest's parent folder.
			Unpack.deflate(dest, zip("../evil.txt", "x"), null, null);
			fail("entry outside the destination was unpacked");
		}
		catch (IOException expected)
		{
			// The refused entry must not have been written outside dest before the exception.
			assertFalse(new File(dest.getParentFile(), "evil.txt").exists());
		}
	}

	/** As the form cache retrieves an XFE dump: the .tar.gz is unzipped next to itself, then the .tar is unpacked as the command line does. */
	@Test
	public void unpacksGzippedTarInTwoSteps() throws IOException
	{
		File dump = tmp.newFile("dump.tar.gz");
		byte[] xml = "<ROOT/>".getBytes(StandardCharsets.UTF_8);
		try (TarArchiveOutputStream out = new TarArchiveOutputStream(new GZIPOutputStream(new FileOutputStream(dump))))
		{
			TarArchiveEntry entry = new TarArchiveEntry("td/tdtst1100m000.xml");
			// A tar entry's size must be set before its bytes are written.
			entry.setSize(xml.length);
			out.putArchiveEntry(entry);
			out.write(xml);
			out.closeArchiveEntry();
		}
		File dest = tmp.newFolder("xfe");

		// This deflate call takes path strings and only ungzips the archive, leaving dump.tar
		// beside dump.tar.gz.
		Unpack.deflate(dest.getPath(), dump.getPath(), null, null);
		// Cutting the last 3 characters (.gz) gives the dump.tar path; main takes the archive
		// first and then the destination.
		Unpack.main(new String[] {dump.getPath().substring(0, dump.getPath().length() - 3), dest.getPath()});

		assertEquals("<ROOT/>", read(new File(dest, "td/tdtst1100m000.xml")));
	}
}
