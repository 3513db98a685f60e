package com.calravio.eboks.servlet;

import com.calravio.eboks.server.EBoksException;
import com.calravio.eboks.server.FileUtil;
import com.calravio.eboks.server.HTMLGenerator;
import com.calravio.eboks.util.GeneralUtil;
import com.calravio.webtop.servlet.LocalWebtopDispatcher;
import com.calravio.webtop.servlet.login.AppletBuilderServlet;
import com.calravio.webtop.util.URLDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

/**
 * This servlet calculates it's response on the url arguments<br>
 * <br>
 * lc=language code (de, nl, etc..) -- defaults to the language code of the request<br>
 * <br>
 * userid=userid<br>
 * <br>
 * id=who (/baanerp/MI/MIS200, etc..) who to get . May contain link information eg. /baanerp/MI/MIS200#test<br>
 * helpid=used when id is not set<br>
 * version=version (ERP76, etc..), if not set, "noversion" is used<br>
 * nolinks= dont resolve links<br>
 * webtop (optional, default null) - set if is called from the WebTop<br>
 * anchor=anchor<br>
 * imgfilepath=path of a gif, jpg or png image to download<br>
 * startupbackend=if set, the applet is written<br>
 * showframework=if set, the applet is written for the given id<br>
 * ebokslight=if set, errors are returned as html<br>
 * bidi=true for bidirectional text<br>
 * language=language passed on to the applet<br>
 * skin=ignored, the skin "ssa" is always used<br>
 * webhelpbutton=true to show the webhelp button<br>
 * fixedfont=if true this text information will have a fixed font in GUI clients<br>
 * forwarded=passed on to the html generator<br>
 * font=custom font for backends where this is not retrieved from the changeform<br>
 * query=<a luceneQuery>
 */
public class HtmlServlet extends EBoksServlet
{

	/**
	 * downloads the given file to the client
	 * 
	 * @param file
	 *            the file to download
	 * @param response
	 *            response parameter of the servlet
	 * @throws IOException
	 */
	private void download(File file, HttpServletResponse response) throws IOException
	{
		FileInputStream is = new FileInputStream(file);
		BufferedInputStream bis = new BufferedInputStream(is);
		BufferedOutputStream bos = new BufferedOutputStream(response.getOutputStream());
		int size = -1;
		byte[] buf = new byte[1024];
		size = bis.read(buf);
		while (size != -1)
		{
			bos.write(buf, 0, size);
			size = bis.read(buf);
		}
		bos.flush();
		bis.close();
		is.close();
	}

	/**
	 * checks whether the given file lies within the help directory
	 * 
	 * @param file
	 *            the file to check
	 * @return true if the file is inside the help directory
	 * @throws IOException
	 */
	private static boolean isInsideHelpDir(File file) throws IOException
	{
		// With no help dir configured, no file counts as inside it, so image downloads are
		// refused.
		if (WEBTOP_HELP_DIR == null)
			return false;
		// Canonical paths resolve ".." and links before comparing. For example, with base
		// /srv/help, "/srv/help/../etc/x.png" resolves to /srv/etc/x.png and is rejected.
		String base = new File(WEBTOP_HELP_DIR).getCanonicalPath();
		String path = file.getCanonicalPath();
		// Appending the separator keeps a sibling such as /srv/helpfiles from matching base
		// /srv/help.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * handles the url arguments that have been described in this.HtmlServlet.
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void handleDoGetAndPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		boolean isEBoksLight = false;
		int defaultmaxhits = 0;
		// the skin argument is ignored
		request.getParameter("skin");
		String lc = request.getParameter("lc");
		String userid = request.getParameter("userid");
		String imgfilepath = request.getParameter("imgfilepath");
		String font = request.getParameter("font");
		String fixedfont = request.getParameter("fixedfont");

		if (lc == null)
		{
			lc = getLanguageCode(request);
		}

		Writer out = null;
		String url = null;

		// Locally dispatched requests use the URI. Others use the full request URL.
		if (request instanceof LocalWebtopDispatcher.LocalServletRequest)
		{
			url = request.getRequestURI();
		}
		else
		{
			StringBuffer url_buffer = HttpUtils.getRequestURL(request);
			url = url_buffer.toString();
		}

		// An imgfilepath request always ends here. Nothing is written when the file is missing,
		// lies outside the help dir, or is not gif, jpg or png.
		if (imgfilepath != null)
		{
			String imgfilepathparam = imgfilepath.replace('/', File.separatorChar);
			File file = new File(imgfilepathparam);
			if (file.exists() && isInsideHelpDir(file))
			{
				String lpath = imgfilepathparam.toLowerCase();
				if (lpath.endsWith(".gif") || lpath.endsWith(".jpg") || lpath.endsWith(".png"))
				{
					download(file, response);
				}
			}
			return;
		}

		if (request.getParameter("startupbackend") != null)
		{
			AppletBuilderServlet.writeApplet(request, response, true, false, false, false, request.getQueryString());
			return;
		}

		String skin = "ssa";

		String id = "?";
		String version = "?";
		String anchor = null;
		try
		{
			id = request.getParameter("id");
			if (id == null)
			{
				id = request.getParameter("helpid");
			}
			version = request.getParameter("version");
			String ebokslight = request.getParameter("ebokslight");
			String bidiParam = request.getParameter("bidi");

			// An empty userid is treated as absent.
			if (userid != null && userid.equals(""))
			{
				userid = null;
			}
			boolean showframework = false;
			// Without id or helpid, the framework is shown for "/baanerp/nothing".
			if (id == null)
				id = "/baanerp/nothing";
			if (request.getParameter("showframework") != null || (id != null && "/baanerp/nothing".equals(id)))
				showframework = true;
			isEBoksLight = ebokslight != null;
			boolean bidi = "true".equalsIgnoreCase(bidiParam);
			String langid = request.getParameter("language");
			langid = (langid != null) ? "&lang=" + langid : "";
			if (showframework)
			{ // show frameset, default is no frameset
				String always_and = "noversion";
				// A missing or empty version becomes "noversion" in the applet query.
				if (version != null && !version.equals(""))
					always_and = version;

				String against = "?startupbackend=eboks&startupform=" + id + "&startupversion=" + always_and + "&eboks=true&skin=" + skin + langid;

				if (userid != null && !userid.equals("") && !userid.equals("null"))
				{
					against = against + "&userid=" + userid;
				}

				AppletBuilderServlet.writeApplet(request, response, true, false, false, false, against);
			}
			else
			{
				id = URLDecoder.URLdecode(id);
				// A version embedded in the id overrides the version parameter. Ids starting with
				// "booklet:" keep their prefix.
				if (GeneralUtil.containsBackendAndVersion(id))
				{
					version = GeneralUtil.getIncludedVersion(id);
					if (!id.startsWith("booklet:"))
						id = GeneralUtil.excludeBackendAndVersion(id);
				}
				if (version == null)
					version = request.getParameter("version");
				if (version == null)
					version = "noversion";

				anchor = null;
				// '#' takes precedence over '^'. For example, "/baanerp/MI/MIS200#test" gives id
				// "/baanerp/MI/MIS200" and anchor "test". The anchor parameter is used only when
				// neither is present.
				if (id.indexOf('#') != -1)
				{
					int i = id.indexOf('#');
					anchor = id.substring(i + 1, id.length());
					id = id.substring(0, i);
				}
				else if (id.indexOf('^') != -1)
				{
					int i = id.indexOf('^');
					anchor = id.substring(i + 1, id.length());
					id = id.substring(0, i);
				}
				else
					anchor = request.getParameter("anchor");

				if (id.toLowerCase().endsWith(".pdf"))
				{
					id = GeneralUtil.getRealID(id);
					FileUtil.InOutString xmllanguage = new FileUtil.InOutString(lc);
					FileUtil.InOutString xmlversion = new FileUtil.InOutString(version);
					File fXml = FileUtil.getXMLFile(id, xmlversion, xmllanguage);
					if (fXml.exists())
					{
						response.setContentType("application/pdf");
						download(fXml, response);
					}
				}
				else
				{
					response.setContentType("text/html; charset=utf-8");

					// Gzip is used only when Accept-Encoding contains "gzip", in any case. The
					// header is set before the output stream is obtained.
					boolean bZip = (request.getHeader("Accept-Encoding") != null && request.getHeader("Accept-Encoding").toLowerCase().indexOf("gzip") != -1);
					if (bZip)
						response.setHeader("Content-Encoding", "gzip");

					ServletOutputStream os = response.getOutputStream();
					if (bZip)
					{
						GZIPOutputStream gos = new GZIPOutputStream(os);
						out = new GZipWriter(gos);
					}
					else
					{
						out = new OutputStreamWriter(os, "UTF8");
					}
					HTMLGenerator gen = new HTMLGenerator();
					// The webhelp button shows when there is no anchor or when webhelpbutton=true.
					// Links are resolved unless nolinks is present.
					gen.fillHTML(version, lc, id, out, anchor, skin, isEBoksLight, userid, (anchor == null || "true".equals(request.getParameter("webhelpbutton"))) ? true : false, (request
						.getParameter("nolinks") == null), request.getParameter("webtop") != null, url, request.getParameter("forwarded"),
						font, fixedfont, request.getParameter("query"), bidi);
					// Closing finishes the gzip stream. Without it the compressed response would
					// lack its trailer.
					out.close();
				}
			}
		}
		catch (Throwable any)
		{
			// Any other throwable is wrapped as "eboks.error.fatal" so both branches below handle
			// one type.
			EBoksException eboksException = null;
			if (any instanceof EBoksException)
				eboksException = (EBoksException) any;
			else
				eboksException = new EBoksException("eboks.error.fatal", "eboks HTML generation error", any);
			eboksException.setLanguage(getLanguage(request));

			if (isEBoksLight)
			{
				String errmsg = eboksException.getMessage();
				// out is still null when the failure came before the writer was created.
				if (out == null)
				{
					response.setContentType("text/html; charset=utf-8");
					out = getResponseWriter(response);
				}
				StringBuffer error = new StringBuffer();
				HTMLGenerator.error(error, errmsg, skin, id, version, lc, anchor, false);
				out.write(error.toString());
				out.flush();
				out.close();
			}
			else
			{
				if (out == null)
				{
					// Without the light mode and with no output started, the exception goes to the
					// container.
					throw eboksException;
				}

				// Otherwise the error is appended to output that has already started.
				out.write("<RESPONSE><ARG NAME='error.message'><![CDATA[" + eboksException.getMessage() + "]]></ARG></RESPONSE>");
				out.close();
			}
		}
	}

	/**
	 * writes the html of the welcome introduction page
	 * 
	 * @param out
	 *            the writer
	 * @param url
	 *            the url of the request
	 * @throws IOException
	 */
	public static void print(PrintWriter out, String url) throws IOException
	{
		HTMLGenerator gen = new HTMLGenerator();
		gen.fillHTML("noversion", "en", "/webtop/welcome/introduction", out, null, "ssa", true, "test", false, false, false, url, null, null, null, null,
			false);
	}

	/**
	 * Each write encodes its chars to UTF-8 at once and passes them to the gzip stream. This
	 * writer buffers nothing.
	 */
	class GZipWriter extends Writer
	{
		GZIPOutputStream m_os;

		public GZipWriter(GZIPOutputStream out)
		{
			this.m_os = out;
		}

		public void flush() throws IOException
		{
			m_os.flush();
		}

		public void close() throws IOException
		{
			// Closing the gzip stream writes its trailer and closes the response stream.
			m_os.close();
		}

		public void write(char[] cbuf, int off, int len) throws IOException
		{
			try
			{
				byte[] b = new String(cbuf, off, len).getBytes("UTF8");
				m_os.write(b);
			}
			catch (Exception e)
			{
				throw new IOException("No good " + e.getMessage());
			}
		}

	}
}
