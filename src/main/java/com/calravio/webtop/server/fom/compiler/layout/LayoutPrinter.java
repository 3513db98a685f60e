/*
 * Renders a Table as pretty-printed XML text and sends it to standard output or to a file,
 * optionally framed by 80-character rule lines. Every print overload passes through getOutput,
 * which builds the whole text first; the file overloads overwrite the file unless append is true.
 */
package com.calravio.webtop.server.fom.compiler.layout;

import com.calravio.webtop.server.fom.compiler.tables.Table;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class LayoutPrinter
{
	/**
	 * A space delimiter means no rule lines are drawn.
	 */
	public static void print(Table table)
	{
		print(table, ' ');
	}

	public static void print(Table table, char delimiter)
	{
		System.out.println(getOutput(table, delimiter));
	}

	public static void print(Table table, String filePath, char delimiter)
	{
		print(table, filePath, delimiter, false);
	}

	public static void print(Table table, String filePath, char delimiter, boolean append)
	{
		String output = getOutput(table, delimiter);
		// An IOException from opening or writing is printed, not rethrown, so callers get no
		// failure signal.
		try
		{
			FileWriter writer = new FileWriter(filePath, append);
			writer.write(output, 0, output.length());
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private static String getOutput(Table table, char separatorChar)
	{
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		StringBuffer output = new StringBuffer();
		char[] separator = null;
		// A space is the "no frame" marker; any other character, e.g. '-', gives a line of 80
		// dashes above and below the XML.
		if (separatorChar != ' ')
		{
			separator = new char[80];
			Arrays.fill(separator, separatorChar);
		}
		if (separator != null)
		{
			output.append(separator);
			output.append('\n');
		}
		output.append(outputter.outputString(table.toXML()));
		output.append('\n');
		if (separator != null)
		{
			output.append(separator);
			output.append('\n');
		}
		// The trailing blank line keeps tables apart when several are appended to one file.
		output.append('\n');
		return output.toString();
	}
}
