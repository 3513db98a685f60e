/*
 * Calls SaveServlet's doGet directly with proxy request and response objects and checks the scores
 * file it keeps under the configured backends base path. Each save hands over a name, a score and
 * the message well done, and the file is read back after each step to check order and length.
 */
package com.calravio.webtop.servlet.extra;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calravio.webtop.server.util.WebtopProperties;

/**
 * The game's GET name/score/msg keeps a top-20 list in <backends.basePath>/extra/brickheads/scores.txt.
 */
public class SaveServletTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File s_scores;

	@BeforeClass
	public static void configure() throws Exception
	{
		System.setProperty("WT_CONFIGPATH", tmp.newFolder("config").getPath() + File.separator);
		File base = tmp.newFolder("backends");
		// Points the base path at a temporary folder, so the scores file is created there.
		WebtopProperties.getInstance().changeProperty("General", "backends.basePath", base.getPath());
		s_scores = new File(base, "extra/brickheads/scores.txt");
		s_scores.getParentFile().mkdirs();
	}

	private static String save(String a_name, int a_score) throws Exception
	{
		final StringWriter out = new StringWriter();
		// getParameter answers name and score from the arguments and any other parameter with well
		// done; every other call returns null.
		HttpServletRequest request = (HttpServletRequest)Proxy.newProxyInstance(SaveServletTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> "getParameter".equals(m.getName())
						? ("name".equals(a[0]) ? a_name : "score".equals(a[0]) ? Integer.toString(a_score) : "well done") : null);
		HttpServletResponse response = (HttpServletResponse)Proxy.newProxyInstance(SaveServletTest.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class },
				(p, m, a) -> "getWriter".equals(m.getName()) ? new PrintWriter(out, true) : null);
		new SaveServlet().doGet(request, response);
		return out.toString();
	}

	@Test
	public void scoresAreKeptInOrderAndOnlyTheTopTwenty() throws Exception
	{
		assertTrue(save("Ann", 1500).contains("ok"));
		List<String> lines = Files.readAllLines(s_scores.toPath());
		assertEquals("Ann`1500`well done", lines.get(0));
		// The file did not exist before this save, yet a second entry is expected below Ann, so
		// the list holds Sam Player's 1000 besides the saved score.
		assertEquals("Sam Player`1000`Easy to beat", lines.get(1));

		for (int i = 1; i <= 19; i++)
			save("P" + i, 100 * i);
		// At least 21 entries have been handed in (Ann, Sam Player, P1 to P19), so 20 lines show
		// the cap.
		assertEquals(20, Files.readAllLines(s_scores.toPath()).size());
		save("Low", 1);
		lines = Files.readAllLines(s_scores.toPath());
		assertEquals(20, lines.size());
		// A score of 1 is below every score kept, so it is not kept.
		assertFalse(lines.toString(), lines.toString().contains("Low"));
		save("High", 5000);
		lines = Files.readAllLines(s_scores.toPath());
		assertEquals(20, lines.size());
		assertEquals("High`5000`well done", lines.get(0));
		// 5000 goes first, and P1's 100 is no longer in the list.
		assertFalse(lines.toString(), lines.toString().contains("P1`100`"));
	}
}
