package com.calravio.webtop.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.util.resource.Resource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The texts the webtop client's code asks for are in its own language file, read as the client
 * reads it before any back end is there (the log-on screen).
 */
public class WebtopTextsTest
{
	/** A text id given to a look-up: the id itself. */
	private static final Pattern LOOKUP = Pattern.compile(
		"(?:getResource(?:JS)?|resourceExists|processNotInTree)\\(\\s*\"([A-Za-z0-9_.\\[\\]-]+)\"");

	/** A menu (MainMenuBar) or command (Command) built from an id: its ".text" and ".description". */
	private static final Pattern MENU_OR_COMMAND = Pattern.compile(
		"(?:createMenuItem|createMenu|new Command\\([^,()]+,)\\s*\\(?\\s*\"([A-Z][A-Z_]+)\"");

	@Test
	public void everyTextTheWebtopClientAsksForIsInItsLanguageFile() throws Exception
	{
		// The resources are read from the local language files, in English, as before any back end
		// is there.
		Resource resource = new Resource(new ResourceFactory(), true);
		resource.setLocalResources(true);
		resource.setLanguage("english");
		resource.setResourceName("webtop", "webtop/client/language/");

		Set<String> ids = new TreeSet<String>();
		// The project directory, if basedir is given; otherwise the working directory.
		File root = new File(System.getProperty("basedir", "."));
		collect(new File(root, "src/main/java/com/calravio/webtop/client"), ids);
		collect(new File(root, "src/main/java/com/calravio/laf"), ids);
		// the calendar asks for its day and month names by number
		for (int i = 0; i < 7; i++)
			ids.add("CALENDAR_INFO.days[" + i + "]");
		for (int i = 0; i < 12; i++)
			ids.add("CALENDAR_INFO.months[" + i + "]");
		// Both ids must have been found, so a pattern that matches nothing cannot pass unnoticed.
		assertTrue(ids.contains("WT_ABOUT.title") && ids.contains("WT_EXIT.text"));

		List<String> missing = new ArrayList<String>();
		for (String id : ids)
			if (!resource.exists(id))
				missing.add(id);
		// Compared with an empty list, so a failure names every missing id.
		assertEquals(new ArrayList<String>(), missing);
	}

	private static void collect(File a_dir, Set<String> a_ids) throws Exception
	{
		File[] files = a_dir.listFiles();
		// listFiles gives null for a directory that is not there; such a tree adds no ids.
		if (files == null)
			return;
		for (File f : files)
		{
			if (f.isDirectory())
			{
				collect(f, a_ids);
				continue;
			}
			if (!f.getName().endsWith(".java"))
				continue;
			// ISO-8859-1 maps every byte to a character, so any source file reads without a
			// decoding error. The ids are ASCII either way.
			String source = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
			Matcher m = LOOKUP.matcher(source);
			while (m.find())
			{
				String id = m.group(1);
				// an id that ends so is only the start of one built at run time
				if (!id.endsWith(".") && !id.endsWith("["))
					a_ids.add(id);
			}
			m = MENU_OR_COMMAND.matcher(source);
			while (m.find())
			{
				// Each menu or command id stands for two texts.
				a_ids.add(m.group(1) + ".text");
				a_ids.add(m.group(1) + ".description");
			}
		}
	}
}
