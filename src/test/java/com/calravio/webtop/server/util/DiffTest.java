package com.calravio.webtop.server.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiffTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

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
		// the symbol table is shared by all Diff objects; the next comparison starts from a clean one
		diff = new Diff();
		assertEquals(">>>> Files are identical.\n", diff.doDiff(oldFile, file("copy.txt", "a\nb\nc\nd\ne\nf\n")));
		assertFalse(diff.foundDiff());
	}

	@Test
	public void secondDiffOnTheSameObjectReportsOnlyItsOwnComparison() throws Exception
	{
		Diff diff = new Diff();
		diff.doDiff(file("old.txt", "a\nb\n"), file("new.txt", "a\nc\n"));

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
		new Diff().doDiff(file("old.txt", "a\n".repeat(20001)), file("new.txt", "a\n"));
	}

	@Test
	public void bothComparedFilesAreClosedAfterTheDiff() throws Exception
	{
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
					return false;
				}
			}));
		}
	}
}
