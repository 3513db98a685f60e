/*
 * Lets a help editor read the help XML of a topic and read, write or delete its customize XML, all
 * kept as files on disk. The session's user context must have option EDITHELP set to "ON". One
 * request flag picks the action, and customize files are addressed by the version with
 * "_customize" appended. Ids that carry a backend and version are reduced through GeneralUtil
 * before any file name is built. Reads return the file in a CDATA section as the "xml" arg of a
 * WebTopResponse, and writes and deletes answer with an "ok" arg.
 */
package com.calravio.eboks.servlet;

import com.calravio.eboks.server.FileUtil;
import com.calravio.eboks.util.GeneralUtil;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that supplies the xml for the customize editing panel. Permission to edit the customize xml is dependent on
 * the user option "EDITHELP"<br>
 */
public class CustomizeServlet extends EBoksServlet
{
	/**
	 * returns an xml
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void handleDoGetAndPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		String lc = request.getParameter("lc");
		String xml = request.getParameter("xml");
		String version = request.getParameter("version");
		String id = request.getParameter("id");

		// Passing false means no session is created, so a request without one falls straight into
		// the rejection below.
		HttpSession session = request.getSession(false);
		UserContext context = null;
		if (session != null)
		{
			context = (UserContext) WebTopServlet.getAttribute(session, "webtop.user.context.object");
		}
		// Session and context are tested before getOption is called, and "ON".equals tolerates a
		// null option value.
		if (session == null || context == null || !"ON".equals(context.getOption("EDITHELP")))
		{
			throw new RuntimeException("Sorry, you are not authenticated as a help editor. (Hint: check if your help server in ttams1110m000 is equals to the webtop server.)");
		}

		// Only the first flag found among the four is handled; a request with none of them leaves
		// the response untouched.
		if (request.getParameter("gethelpxml") != null)
		{ // client asks for xml of help topic
			getHelpXml(request, response, id, version, lc);
		}
		else if (request.getParameter("getcustomizexml") != null)
		{ // client asks for xml of customize topic
			// getHelpXml throws IOException when the file is absent, and this catch turns that
			// case into an empty "xml" arg.
			try
			{
				getHelpXml(request, response, id, version + "_customize", lc);
			}
			catch (Exception e)
			{
				// There is no customize xml for this topic.
				// Return an empty arg element
				WebTopResponse wtresponse = new WebTopResponse();
				wtresponse.setArg("xml", "");
				wtresponse.send(response);
			}
		}
		else if (request.getParameter("setcustomizexml") != null)
		{
			setHelpXml(request, response, id, version + "_customize", lc, xml);
			WebTopResponse wtresponse = new WebTopResponse();
			wtresponse.setArg("ok", "ok");
			wtresponse.send(response);
		}
		else if (request.getParameter("deletecustomizexml") != null)
		{
			if (GeneralUtil.containsBackendAndVersion(id))
				id = GeneralUtil.excludeBackendAndVersion(id);
			// Uses the same getXMLFileName call with the same arguments as setHelpXml, so it
			// targets the file the set branch writes.
			File f = new File(FileUtil.getXMLFileName(id, version + "_customize", lc));

			// The two checks give different messages for a missing file and a file that could not
			// be removed.
			if (!f.exists())
				throw new RuntimeException("Cannot delete " + f.getAbsolutePath() + ". The file does not exist.");
			if (!f.delete())
				throw new RuntimeException("Cannot delete " + f.getAbsolutePath() + ". It is probably in use.");
			WebTopResponse wtresponse = new WebTopResponse();
			wtresponse.setArg("ok", "ok");
			wtresponse.send(response);
		}
	}

	private void getHelpXml(HttpServletRequest request, HttpServletResponse response, String id, String version, String lc) throws IOException
	{
		if (GeneralUtil.containsBackendAndVersion(id))
			id = GeneralUtil.excludeBackendAndVersion(id);
		// getXMLFile takes these InOutString wrappers rather than plain strings; their contents
		// are not read again here.
		FileUtil.InOutString xmlversion = new FileUtil.InOutString(version);
		FileUtil.InOutString xmllanguage = new FileUtil.InOutString(lc);
		File fXml = FileUtil.getXMLFile(id, xmlversion, xmllanguage);
		if (fXml.exists())
		{
			// The CDATA wrapper lets the raw XML travel inside the response arg without being
			// parsed as part of it.
			StringBuffer data = new StringBuffer();
			data.append("<![CDATA[");
			try
			{
				FileInputStream fin = new FileInputStream(fXml);
				BufferedInputStream bis = new BufferedInputStream(fin);
				InputStreamReader inreader = new InputStreamReader(bis, "UTF8");
				BufferedReader reader = new BufferedReader(inreader);
				String line = null;
				boolean isfirst = true;

				do
				{
					line = reader.readLine();
					if (line != null)
					{
						if (isfirst)
						{
							// drop a leading character (e.g. a byte order mark) in front of the xml
							isfirst = false;
							// Only the first line is checked, and at most one character is
							// removed, only when that line does not already start with '<'.
							if (!line.startsWith("<"))
							{
								line = line.substring(1, line.length());
							}
						}
						data.append(line);
						// readLine strips line terminators, so every line, including the last,
						// ends with a single '\n' in the result.
						data.append('\n');
					}
				}
				while (line != null);
				reader.close();
				inreader.close();
				bis.close();
				fin.close();
			}
			catch (Exception e)
			{
			}
			// The closing marker is appended even after a read failure, so the client gets
			// whatever was read up to that point.
			data.append("]]>");
			WebTopResponse wtresponse = new WebTopResponse();
			wtresponse.setArg("xml", data.toString());
			wtresponse.send(response);
		}
		else
		{
			// The getcustomizexml branch depends on this exception to detect that no customize
			// file exists.
			throw new IOException("Xml file not available");
		}
	}

	private void setHelpXml(HttpServletRequest request, HttpServletResponse response, String id, String version, String lc, String data)
		throws IOException
	{
		if (GeneralUtil.containsBackendAndVersion(id))
			id = GeneralUtil.excludeBackendAndVersion(id);
		File f = new File(FileUtil.getXMLFileName(id, version, lc));
		// Creates any missing parent folders, so the first save for a new topic or language
		// succeeds.
		f.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(f);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		// Encodes as UTF-8, the same charset getHelpXml uses to decode.
		bos.write(data.getBytes("UTF8"));
		bos.flush();
		bos.close();
		fos.close();
	}
}
