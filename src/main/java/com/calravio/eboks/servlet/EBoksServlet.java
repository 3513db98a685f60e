package com.calravio.eboks.servlet;

import com.calravio.eboks.server.FileUtil;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the abstract baseclass of all eboks servlets. It doesen't do much, other than accepting Get and POST
 * requests<br>
 */
public abstract class EBoksServlet extends WebTopServlet
{
	/**
	 * These are static, so they are shared by all subclasses and set by the first servlet
	 * initialised. They are null until then.
	 */
	public static String WEBTOP_HTML_DIR;
	public static String WEBTOP_HELP_DIR;
	public static String WEBTOP_LANGUAGES_DIR;

	/**
	 * 
	 * @param config
	 * @throws ServletException
	 */
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		initEBoksServlet(config);
	}

	public static void initEBoksServlet(ServletConfig config)
	{
		if (WEBTOP_HTML_DIR == null)
		{
			WEBTOP_HTML_DIR = config.getServletContext().getRealPath("/");
			// A trailing separator is guaranteed so "help" can be appended directly in
			// initHelpDir.
			if (!WEBTOP_HTML_DIR.endsWith(File.separator))
				WEBTOP_HTML_DIR = WEBTOP_HTML_DIR + File.separator;
		}

		initHelpDir();
	}

	public static void initHelpDir()
	{
		if (WEBTOP_HELP_DIR == null)
		{
			// A path from the webtop properties takes precedence. Only when it is absent does the
			// help dir default to "<html dir>help/", which is then handed to FileUtil.
			WEBTOP_HELP_DIR = FileUtil.getBasePathFromWebtopProperties();
			if (WEBTOP_HELP_DIR == null)
			{
				// This relies on WEBTOP_HTML_DIR being set beforehand, as initEBoksServlet does
				// before calling here.
				WEBTOP_HELP_DIR = WEBTOP_HTML_DIR + "help" + File.separator;
				FileUtil.setEBoksBasePath(WEBTOP_HELP_DIR);
			}
		}

		if (WEBTOP_LANGUAGES_DIR == null)
		{
			// The directory holding helpfiles.css is tried first, then the webtop config path.
			// checkPath runs only on a found value, so the field can stay null.
			WEBTOP_LANGUAGES_DIR = WebtopUtils.getDirectory("helpfiles.css");
			if (WEBTOP_LANGUAGES_DIR == null)
				WEBTOP_LANGUAGES_DIR = WebtopUtils.getWebtopConfigPath();
			if (WEBTOP_LANGUAGES_DIR != null)
				WEBTOP_LANGUAGES_DIR = FileUtil.checkPath(WEBTOP_LANGUAGES_DIR);
		}
	}

	/**
	 * Only the help and languages dirs are reset. The html dir comes from the servlet context and
	 * is kept.
	 */
	public static void refresh()
	{
		WEBTOP_HELP_DIR = null;
		WEBTOP_LANGUAGES_DIR = null;
		initHelpDir();
	}

	/**
	 * handles http GET requestst (transparently calls this.handleDoGetAndPost)
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void handleDoGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		handleDoGetAndPost(request, response);
	}

	/**
	 * handles http POST requests (transparently calls this.handleDoGetAndPost)
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void handleDoPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		handleDoGetAndPost(request, response);
	}

	/**
	 * is called both for GET and POST requests
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public abstract void handleDoGetAndPost(HttpServletRequest req, HttpServletResponse resp) throws IOException;

	protected static void line(PrintStream os)
	{
		os.println("----------------------------------------------------------------------------------------------------------------------");
	}

	protected static void header(PrintStream os, String header)
	{
		line(os);
		os.println(header.toUpperCase());
		line(os);
	}

	protected static void footer(PrintStream os)
	{
		line(os);
		// Flushing after each section sends output to the client section by section.
		os.flush();
	}

	protected static void error(PrintStream os, String header)
	{
		header(os, header);
		footer(os);
	}

	public void print(PrintStream ps)
	{
		ps.println("Webtop html directory      : " + WEBTOP_HTML_DIR);
		ps.println("Webtop help directory      : " + WEBTOP_HELP_DIR);
		ps.println("Webtop languages directory : " + WEBTOP_LANGUAGES_DIR);
	}

}
