/*
 * Moves files between client and server and reports transfer progress. Parameters come from the
 * raw query string, with each value URL-decoded. A "method" request attribute, or else the query,
 * selects pollProgress or resetProgress, which read or reset three session attributes and reply
 * through WebTopResponse. Only the query "method" selects uploadFile, which writes the request
 * body under the config path's "uploaded" folder, or downloadFile, which streams a file from the
 * HTML directory. Both check with isInsideDirectory that the resolved path stays under its base
 * folder, then copy with read, which closes both streams.
 */
package com.calravio.webtop.servlet;

import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * A FileTransferServlet to transfer files to and from server to client.
 * 
 */
@SuppressWarnings("serial")
public class FileTransferServlet extends HttpServlet
{
	private static final Logger LOG = Logger.getLogger(FileTransferServlet.class);

	/**
	 * Servlet entry point.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
	{
		this.handleDoGetAndPost(req, res, true);
	}

	/**
	 * Servlet entry point.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException
	{
		this.handleDoGetAndPost(req, res, false);
	}

	
	public void handleDoGetAndPost(HttpServletRequest req, HttpServletResponse res, boolean isGet)
			throws IOException
	{
		// The connection id is registered through WebTopServlet before any parameter is parsed;
		// isGet tells it which HTTP method arrived.
		WebTopServlet.setConnectionId(this, req, isGet);
		// Parameters are read from the query string because an upload's body is the raw file
		// contents.
		Hashtable ht = WebtopServletRequest.getNameValues(req.getQueryString(), true);
		for (Enumeration e = ht.keys(); e.hasMoreElements();)
		{
			String strKey = (String) e.nextElement();
			String strValue = (String) ht.get(strKey);
			// Only values are replaced, so the key set being enumerated is unchanged; e.g.
			// "a+b%20c" decodes to "a b c".
			ht.put(strKey, URLDecoder.decode(strValue));
		}

		// A request attribute takes precedence over the query parameter for the progress methods.
		Object method = req.getAttribute("method");
		if (method == null)
			method = ht.get("method");

		if (method != null && ((String) method).equalsIgnoreCase("pollProgress"))
		{
			pollProgress(req, res);
		}
		else if (method != null && ((String) method).equalsIgnoreCase("resetProgress"))
		{
			resetProgress(req, res);
		}
		else
		{
			// Re-read from the query, so an attribute that is not a progress method is ignored
			// here; an unknown method sends nothing back.
			method = ht.get("method");
			if (((String) method).equalsIgnoreCase("uploadFile"))
			{
				uploadFile(req, res, ht);
			}
			else if (((String) method).equalsIgnoreCase("downloadFile"))
			{
				downloadFile(req, res, ht);
			}
		}
	}

	public void resetProgress(HttpServletRequest req, HttpServletResponse res)
	{
		//reset session attributes
		try
		{
			// Stored as strings because pollProgress casts them back to String.
			WebTopServlet.setAttribute(req.getSession(), "filetransfer.progress", "0");
			WebTopServlet.setAttribute(req.getSession(), "filetransfer.speed", "0.0");
			WebTopServlet.setAttribute(req.getSession(), "filetransfer.filename", "");
			
			//Send back the reset progress
			WebTopResponse resp = new WebTopResponse();
			resp.setArg("filetransfer.progress", "0");
			resp.setArg("filetransfer.speed", "0.0");
			resp.setArg("filetransfer.filename", "");
			resp.send(res);
		}
		catch (IOException e)
		{
			// An IOException is only printed; no error status is sent to the client.
			e.printStackTrace();
		}
	}
	public void pollProgress(HttpServletRequest req, HttpServletResponse res)
	{
		try
		{
			// what's the progress?
			Object progressAttribute = WebTopServlet.getAttribute(req.getSession(), "filetransfer.progress");
			Object speedAttribute = WebTopServlet.getAttribute(req.getSession(), "filetransfer.speed");
			Object filenameAttribute = WebTopServlet.getAttribute(req.getSession(), "filetransfer.filename");
			// Missing attributes fall back to the same values resetProgress stores.
			String progress = progressAttribute == null ? "0" : (String) progressAttribute;
			String speed = speedAttribute == null ? "0.0" : (String) speedAttribute;
			String filename = filenameAttribute == null ? "" : (String) filenameAttribute;

			// send back progress
			WebTopResponse resp = new WebTopResponse();
			resp.setArg("filetransfer.progress", progress);
			resp.setArg("filetransfer.speed", speed);
			resp.setArg("filetransfer.filename", filename);
			resp.send(res);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void uploadFile(HttpServletRequest req, HttpServletResponse res, Hashtable ht) throws IOException
	{
		try
		{
			// first write client file to server ourselves
			String serverFile = (String) ht.get("serverFile");
			@SuppressWarnings("unused")
			String textMode = (String) ht.get("textMode");
						 // textMode and size are parsed but unused; a non-numeric size throws
						 // NumberFormatException, which the IOException handler does not catch.
						 boolean TextMode = textMode.equalsIgnoreCase("TRUE") ? true : false;
			String size = (String) ht.get("size");
			@SuppressWarnings("unused")
			Long Size = new Long(size);
			String clientFile = (String) ht.get("clientFile");
			// now copy file to outputstream
			if (serverFile != null && !serverFile.isEmpty())
			{
				FileOutputStream out = null;
				String uploadDir = WebtopUtils.getWebtopConfigPath() + "\\uploaded\\";
				String fileOut = (uploadDir + serverFile).replace('\\', File.separatorChar);
				// Checked before any directory or file is created.
				if (!isInsideDirectory(uploadDir, fileOut))
					throw new IOException("Invalid server file: " + serverFile);
				// Creates the missing parent folders, since FileOutputStream does not create them.
				makeSurePathExists(fileOut);
				out = new FileOutputStream(fileOut);
				InputStream in = new BufferedInputStream(req.getInputStream());
				// The whole request body becomes the file's contents; read closes both streams.
				read(in, out);
			}
			else
				throw new IOException();
		}
		catch (IOException ex)
		{
			// Any IOException, including a missing or empty serverFile, becomes a 500 carrying the
			// exception text.
			res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.toString());
		}
	}

	public void downloadFile(HttpServletRequest req, HttpServletResponse res, Hashtable ht) throws IOException
	{
		try
		{
			String serverFile = (String) ht.get("serverFile");
			String fileName = serverFile;
			@SuppressWarnings("unused")
			String textMode = (String) ht.get("textMode");
			boolean bTextMode = textMode.equalsIgnoreCase("TRUE") ? true : false;
			String size = (String) ht.get("size");
			@SuppressWarnings("unused")
			Long Size = new Long(size);

			// construct path: \Html\serverFile
			BufferedOutputStream out = new BufferedOutputStream(res.getOutputStream());
			InputStream in = null;
			String htmlDir = WebtopUtils.getFullHTMLDirectory();
			// Both slash kinds are mapped, so client paths like "img/x.gif" or "img\x.gif" resolve
			// the same.
			String fileIn = (htmlDir + serverFile).replace('/', File.separatorChar)
					.replace('\\', File.separatorChar);
			if (!isInsideDirectory(htmlDir, fileIn))
				throw new IOException("Invalid server file: " + serverFile);
			// now copy file to the response

			in = new FileInputStream(fileIn);
			read(in, out);
		}
		catch (IOException ex)
		{
			res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.toString());
		}
	}

	/**
	 * Compares canonical absolute paths, resolving ".", ".." and links, against the base plus a
	 * trailing separator; e.g. base "/srv/html" rejects "/srv/html2/x" and "/srv/html/../etc", and
	 * the base folder itself also fails.
	 */
	private static boolean isInsideDirectory(String baseDir, String path) throws IOException
	{
		File base = new File(baseDir.replace('/', File.separatorChar).replace('\\', File.separatorChar))
				.getAbsoluteFile().getCanonicalFile();
		File target = new File(path.replace('/', File.separatorChar).replace('\\', File.separatorChar))
				.getAbsoluteFile().getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return target.getPath().startsWith(basePath);
	}

	protected void makeSurePathExists(String path)
	{
		String fullPathNoFileName = path.replace('/', File.separatorChar);
		// Keeps a leading separator so an absolute path's folders are created from the root.
		String p = fullPathNoFileName.startsWith(File.separator) ? File.separator : "";
		for (Enumeration e = StringUtil.split(fullPathNoFileName, File.separatorChar).elements(); e.hasMoreElements();)
		{
			String part = (String) e.nextElement();
			// The last element is the file name, so only the folders before it are created.
			if (e.hasMoreElements())
			{
				p += part + File.separatorChar;
				File pathToCreate = new File(p);
				// Creates each level in turn; the result is ignored, so a folder that already
				// exists is fine.
				pathToCreate.mkdir();
			}
		}
	}

	public static long read(InputStream in, OutputStream out) throws IOException
	{
		long total = 0;
		long start = System.currentTimeMillis();
		try
		{
			// Copies in 50 KB chunks.
			byte[] buffer = new byte[1024 * 50];
			int count = -1;
			do
			{
				count = in.read(buffer);
				// -1 marks end of stream; a zero-byte read just loops again.
				if (count != -1)
				{
					out.write(buffer, 0, count);
					total += count;
				}
			}
			while (count != -1);
			out.flush();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			// Rethrown so the caller can send its 500; the finally block still closes both
			// streams.
			throw ex;
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				out.close();
			}
			catch (Exception e)
			{
			}

			long time = System.currentTimeMillis() - start;
			// KB per second, e.g. 1048576 bytes in 2000 ms gives 1048576 / (1024 × 2) = 512; with
			// 0 ms the double division gives Infinity or NaN rather than throwing.
			double bps = (double) total / (1024.0 * (time / 1000.0));
			LOG.info("Transfer took " + time + " milli seconds (" + bps + " KB/sec.)");
		}
		// The byte count copied; the callers shown do not use it.
		return total;
	}

}
