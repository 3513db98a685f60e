package com.calravio.chart.servlet;

import com.calravio.chart.server.ChartGenerator;
import com.calravio.chart.server.ChartsParser;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet calls ChartGenerator(); it should be called using GET method
 * with the following parameters: skin - skin (theme) identifier id -
 * identifier of previously stored chart OR chartxml - chart XML (TBD) OR
 * filename - file name of stored chart (containing conditions etc) remove -
 * identifier of previously stored chart which should be removed after
 * generation type - chart type
 * 
 */
public class ChartServlet extends WebTopServlet
{
	/**
	 * Constructor
	 */
	public ChartServlet()
	{
		super();
	}

	/**
	 * Handles a GET request by generating a chart
	 */
	public void handleDoGet(HttpServletRequest a_request,
			HttpServletResponse a_response) throws IOException
	{
		handleDoGetAndPost(a_request, a_response);
	}

	/**
	 * Handles a POST request by generating a chart
	 */
	public void handleDoPost(HttpServletRequest a_request,
			HttpServletResponse a_response) throws IOException
	{
		handleDoGetAndPost(a_request, a_response);
	}

	/**
	 * Generates a chart
	 * 
	 * @param aRequest
	 * @param aResponse
	 * @throws IOException
	 */
	public void handleDoGetAndPost(HttpServletRequest aRequest,
			HttpServletResponse aResponse) throws IOException
	{
		String skin = aRequest.getParameter("skin");
		String chartxml = aRequest.getParameter("chartxml");
		// "chartid" wins over "id"; "id" is read only when "chartid" is absent.
		String chartid = aRequest.getParameter("chartid");
		if (chartid == null)
			chartid = aRequest.getParameter("id");
		String width = aRequest.getParameter("width");
		String height = aRequest.getParameter("height");
		String filename = aRequest.getParameter("filename");
		String remove = aRequest.getParameter("remove");
		String type = aRequest.getParameter("type");
		// Chart support for BiDi mode
		boolean inBiDiMode = Boolean.parseBoolean(aRequest
				.getParameter("bidimode"));
		// Get the language id. convert to Java Locale specific naming format
		String lang = getLanguageCode(aRequest);
		// With no language code lang stays null; otherwise "en-US", for example, becomes "en_US".
		if (lang != null)
			lang = lang.replace('-', '_');

		// Only the presence of "imagemap" counts, so even an empty value selects the HTML output.
		boolean imagemap = aRequest.getParameter("imagemap") != null;

		// A stored chart found by id replaces any "chartxml" sent with the request.
		if (chartid != null)
			chartxml = ChartsParser.getChart(chartid);
		// Removal runs after the lookup above, so one request can fetch a chart and remove it.
		if (remove != null)
			ChartsParser.removeChart(remove);

		// Chart XML wins over "filename". Width and height must then be integers; they are parsed
		// outside the try, so a bad value surfaces as NumberFormatException rather than
		// "chart.error".
		if (chartxml != null)
		{
			// output a new chart
			int w = Integer.parseInt(width);
			int h = Integer.parseInt(height);
			try
			{
				if (!imagemap)
				{
					filename = ChartGenerator.getFileName(chartxml, skin, type,
							w, h, null, lang, inBiDiMode);
					aResponse.getWriter().print(filename);
				} else
				{
					String html = ChartGenerator.getChartHtml(chartxml, skin,
							type, w, h, ChartServlet.class.getName(), lang,
							inBiDiMode);
					aResponse.getWriter().print(html);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				// Every generation failure reaches the caller as the general "chart.error"
				// exception with the cause passed along.
				throw WebTopException.createGeneralException("chart.error",
						null, e, true);
			}
		} else if (filename != null)
		{
			// output an existing chart
			WebtopUtils.checkFilePath(filename);
			ChartGenerator.sendAndDeleteChart(filename, aResponse);
		}
	}

}
