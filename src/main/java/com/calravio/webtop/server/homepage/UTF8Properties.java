/*
 * Keeps string key/value pairs in a HashMap and reads or writes them as UTF-8 text lines of the
 * form key=value, with lines starting "//" treated as comments. store writes its comment line with
 * that prefix, so load skips it rather than turning it into an entry.
 */
package com.calravio.webtop.server.homepage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UTF8Properties extends HashMap<String, String>
{
	private static final char SPECIAL_CHAR = (char) 65279;
	private static final String ENCODING = "UTF-8";

	public synchronized void load(InputStream a_inStream) throws IOException
	{
		BufferedReader bufreader = new BufferedReader(new InputStreamReader(a_inStream, ENCODING));

		String line = bufreader.readLine();

		// Reading stops at the first empty line as well as at end of stream, so entries after a
		// blank line are never loaded.
		while (line != null && line.length() > 0)
		{
			// Only the first character of each line is checked, so a leading SPECIAL_CHAR is
			// dropped before the key is split off and never becomes part of it.
			if (line.charAt(0) == SPECIAL_CHAR){
				line = line.substring(1);
			}

			if (!line.trim().startsWith("//")){
				// Lines with no '=' are skipped. The value is everything after the first '=',
				// so "a=b=c" gives key "a" and value "b=c", and "a=" gives an empty value.
				String[] keyValuePair = line.split("=", 2);
				if (keyValuePair.length == 2){
					put(keyValuePair[0].trim(), keyValuePair[1].trim());
				}
			}
			line = bufreader.readLine();

		}
	}

	public synchronized void store(OutputStream a_out, String a_comments) throws IOException
	{
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(a_out, ENCODING));
		if (a_comments != null){
			String comment = "// " + a_comments;
			bw.write(comment, 0, comment.length());
			bw.newLine();
		}
		// Lines come out in HashMap iteration order, not in the order entries were put or loaded.
		Iterator<Map.Entry<String, String>> iter = entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey().trim();
			String value = entry.getValue().trim();
			String line = key +"="+value;
			bw.write(line, 0, line.length());
			bw.newLine();
		}

		// Closing the writer flushes the buffered lines and also closes a_out, so the caller's
		// stream cannot be written to afterwards.
		bw.close();
	}

	public void setProperty(String a_key, String a_value)
	{
		String key = a_key.trim();
		String value = a_value.trim();

		put(key, value);

	}

	public String getProperty(String a_key)
	{
		return get(a_key);

	}
}
