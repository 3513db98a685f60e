/*
 * Tests the text report of Diff: changes, moves, inserts, and identical files. It also covers
 * state between calls on one Diff, failure on a missing or overlong file, matching results when
 * diffs run in two threads, and whether both files are closed afterwards.
 */
package com.calravio.webtop.server.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiffTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the text as UTF-8 to a new file in the temporary folder and returns its path.
	 */
	private String file(String a_name, String a_text) throws Exception
	{
		File file = tmp.newFile(a_name);
		Files.write(file.toPath(), a_text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	@Test
	public void reportsChangeMoveAndInsertThenIdentical() throws Exception
	{
		String oldFile = file("old.txt", "a\nb\nc\nd\ne\nf\n");
		Diff diff = new Diff();

		assertEquals(">>>> 2 CHANGED FROM\nb\n>>>>     CHANGED TO\nB\n>>>> 4 THRU 4 MOVED TO BEFORE 7\nd\n"
				+ ">>>> INSERT BEFORE 7\ng\n>>>> End of differences.\n", diff.doDiff(oldFile, file("new.txt", "a\nB\nc\ne\nf\nd\ng\n")));
		assertTrue(diff.foundDiff());
		// a new Diff object starts from an empty symbol table
		diff = new Diff();
		assertEquals(">>>> Files are identical.\n", diff.doDiff(oldFile, file("copy.txt", "a\nb\nc\nd\ne\nf\n")));
		assertFalse(diff.foundDiff());
	}

	@Test
	public void secondDiffOnTheSameObjectReportsOnlyItsOwnComparison() throws Exception
	{
		Diff diff = new Diff();
		diff.doDiff(file("old.txt", "a\nb\n"), file("new.txt", "a\nc\n"));

		// The report must hold nothing of the first comparison made on the same object.
		assertEquals(">>>> Files are identical.\n", diff.doDiff(file("one.txt", "x\n"), file("two.txt", "x\n")));
	}

	@Test(expected = UncheckedIOException.class)
	public void missingFileFailsTheDiff() throws Exception
	{
		new Diff().doDiff(file("old.txt", "a\n"), new File(tmp.getRoot(), "missing.txt").getPath());
	}

	@Test(expected = IllegalArgumentException.class)
	public void fileLongerThanTheLineLimitFailsTheDiff() throws Exception
	{
		// 20001 lines of "a" are expected to pass the line limit and to be refused.
		new Diff().doDiff(file("old.txt", "a\n".repeat(20001)), file("new.txt", "a\n"));
	}

	@Test
	public void diffsRunningInTwoThreadsGiveTheSameReportAsOneAlone() throws Exception
	{
		StringBuilder oldText = new StringBuilder(), newText = new StringBuilder();
		for (int i = 0; i < 5000; i++)
		{
			oldText.append(i).append('\n');
			// Lines whose number is a multiple of 7 get an x in front, which changes 715 of the
			// 5000 lines.
			newText.append(i % 7 == 0 ? "x" : "").append(i).append('\n');
		}
		String oldFile = file("old.txt", oldText.toString()), newFile = file("new.txt", newText.toString());
		// The report of a single diff run alone is the reference for every threaded run.
		String expected = new Diff().doDiff(oldFile, newFile);

		ExecutorService pool = Executors.newFixedThreadPool(2);
		try
		{
			List<Future<String>> reports = new ArrayList<>();
			for (int i = 0; i < 20; i++)
				reports.add(pool.submit(() -> new Diff().doDiff(oldFile, newFile)));
			for (Future<String> report : reports)
				assertEquals(expected, report.get());
		}
		finally
		{
			pool.shutdownNow();
		}
	}

	@Test
	public void bothComparedFilesAreClosedAfterTheDiff() throws Exception
	{
		// Real paths are needed because the links under /proc/self/fd show resolved paths.
		Path oldFile = Paths.get(file("old.txt", "a\nb\n")).toRealPath();
		Path newFile = Paths.get(file("new.txt", "a\nc\n")).toRealPath();
		new Diff().doDiff(oldFile.toString(), newFile.toString());

		try (Stream<Path> open = Files.list(Paths.get("/proc/self/fd")))
		{
			assertFalse(open.anyMatch(fd -> {
				try
				{
					Path target = Files.readSymbolicLink(fd);
					return target.equals(oldFile) || target.equals(newFile);
				}
				catch (Exception e)
				{
					// A descriptor that cannot be read, such as one closed during the listing,
					// counts as not pointing at either file.
					return false;
				}
			}));
		}
	}
}
