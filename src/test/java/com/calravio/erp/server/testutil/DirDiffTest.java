/*
 * Builds two small directory trees and checks that DirDiff sorts their files into one deleted, one
 * added and two matching files, and that it produces a difference text for each matching pair.
 */
package com.calravio.erp.server.testutil;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirDiffTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates parent folders so that nested names such as sub/changed.txt can be written directly.
	 */
	private void write(File a_file, String a_text) throws Exception
	{
		a_file.getParentFile().mkdirs();
		Files.write(a_file.toPath(), a_text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void sortsFilesIntoDeletedAddedAndChanged() throws Exception
	{
		File oldDir = tmp.newFolder("old");
		File newDir = tmp.newFolder("new");
		write(new File(oldDir, "same.txt"), "a\n");
		write(new File(newDir, "same.txt"), "a\n");
		write(new File(oldDir, "sub/changed.txt"), "a\nb\n");
		write(new File(newDir, "sub/changed.txt"), "a\nc\n");
		write(new File(oldDir, "gone.txt"), "x\n");
		write(new File(newDir, "sub/added.txt"), "y\n");

		DirDiff diff = new DirDiff();
		try
		{
			// The old tree comes first and the new tree second; the finally block removes the
			// mapping file even if doDiff throws.
			diff.doDiff(oldDir.getPath(), newDir.getPath());
		}
		finally
		{
			// the mapping file the diff writes and reads back, relative to the working directory
			new File("DiffLogs\\temp\\temp.txt").delete();
		}

		// Deleted entries are compared after toString and trim, so surrounding whitespace in the
		// entry is tolerated; added entries are compared as plain strings.
		assertEquals(new File(oldDir, "gone.txt").getAbsolutePath(), diff.getDeletedFiles().get(0).toString().trim());
		assertEquals(1, diff.getDeletedFiles().size());
		assertEquals(new File(newDir, "sub/added.txt").getAbsolutePath(), diff.getAddedFiles().get(0));
		assertEquals(1, diff.getAddedFiles().size());
		assertEquals(2, diff.getMatchingFiles().size());
		// The matching files are not assumed to be in a fixed order, so the position of
		// changed.txt selects which differences entry to check; the other entry belongs to
		// same.txt.
		int changed = diff.getMatchingFiles().get(0).toString().endsWith("changed.txt") ? 0 : 1;
		assertEquals(">>>> 2 CHANGED FROM\nb\n>>>>     CHANGED TO\nc\n>>>> End of differences.\n", diff.getDifferences().get(changed));
		assertEquals(">>>> Files are identical.\n", diff.getDifferences().get(1 - changed));
	}
}
