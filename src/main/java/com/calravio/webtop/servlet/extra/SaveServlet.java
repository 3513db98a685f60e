/*
 * Keeps a high-score list in a text file under the configured backends base path and adds one
 * entry per GET request from the name, score and msg parameters, echoing them back as plain text
 * followed by "ok" or "error: ...". A single static FileUse is created on the first request, and
 * the file is seeded with one record if it does not exist. Each request then reloads the file and
 * rewrites it with the new entry merged in, holding the FileUse lock across both calls so that two
 * requests do not interleave their reads and writes.
 */
package com.calravio.webtop.servlet.extra;

import com.calravio.webtop.server.util.WebtopProperties;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveServlet extends HttpServlet{

	public SaveServlet() {}

	private static String clean(String s)
	{
		// Backticks and line breaks separate fields and records in the score file, so replacing
		// them with spaces keeps a user value inside its own field; null passes through unchanged.
		return s == null ? null : s.replaceAll("[`\r\n]", " ");
	}

	public static FileUse m_fileUse = null;

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		PrintWriter pw = resp.getWriter();
		resp.setContentType("text");

		try
		{
			pw.println("Getting attributes ...");
			
			String name= req.getParameter("name");
			String score= req.getParameter("score");
			String msg= req.getParameter("msg");

			pw.println("name: " + name);
			pw.println("score: " + score);
			pw.println("msg: " + msg);

			// create fileUse instance if needed
			if(m_fileUse == null)
			{
				String bp = WebtopProperties.getInstance().getProperty("General", "backends.basePath");
				char c = bp.charAt(bp.length()-1);
				if(c!='/' && c!='\\')
					bp += '/';
				String fileName = bp + "extra/brickheads/scores.txt";

				// create the file
				{
					File f = new File(fileName);
					if(!f.exists())
					{
						// create the file
						FileOutputStream fos = new FileOutputStream(f);
						fos.write("Sam Player`1000`Easy to beat".getBytes());
						fos.flush();
						fos.close();
					}
				}

				m_fileUse = new FileUse(fileName);
			}

			synchronized(m_fileUse)
			{
				m_fileUse.readFile();
				// A missing or non-numeric score makes parseInt throw before saveFile opens the
				// file, and the Throwable handler reports the error to the client.
				m_fileUse.saveFile(clean(name), clean(msg), 20, Integer.parseInt(score));
			}

			pw.println("ok");
		}
		catch(Throwable t)
		{
			pw.println("error: " + t.toString());
		}

		pw.close();
	}

	public class FileUse
	{
		public class Record
		{
			public String name = "";
			public String descr = "";
			public int score = 0;
			public Record(String name, String descr, int score) { this.name=name; this.descr=descr; this.score=score; }
			public String toString() { return name + "|" + score + "|" + descr; }
		}

		private Vector v;
		private String m_fileName;

		public FileUse(String fileName)
		{
			m_fileName = fileName;
		}

		public void readFile()
		{
			String line = "";
			v = new Vector();
			try
			{
				DataInputStream in = new DataInputStream(new FileInputStream(m_fileName));
				// Each line is split at its first and last backtick, so "Sam Player`1000`Easy to
				// beat" gives name "Sam Player", score 1000 and description "Easy to beat". A line
				// with fewer than two backticks, or with a non-numeric middle, throws and is
				// rethrown as a RuntimeException.
				while((line=in.readLine())!=null)
				{
					String input = line;
					int pos1 = input.indexOf("`");
					int pos2 = input.lastIndexOf("`");
					String name = input.substring(0, pos1);
					int score = new Integer(input.substring(pos1+1, pos2)).intValue();
					String descr = input.substring(pos2+1, input.length());

					Record r = new Record(name, descr, score);

					v.addElement(r);
				}
				in.close();
			}
			catch(Exception e)
			{
				throw new RuntimeException("Could not read file: " + e.toString());
			}
		}

		public String getLine(int line, int field)
		{
			Record r = (Record)v.elementAt(line);
			if(field==0)
				return r.name;
			if(field==1)
				return "" + r.score;
			if(field==2)
				return r.descr;
			return "";
		}

		public int size()
		{
			return v.size();
		}

		public void printFile()
		{
			for(Enumeration e = v.elements(); e.hasMoreElements(); )
			{
				Record r = (Record)e.nextElement();
				System.out.println(r);
			}
			System.out.println("------------------------------");
		}

		public void saveFile(String name, String descr, int maxRecs, int score)
		{
			int count =0;
			int current = 0;
			Vector v2 = new Vector();
			try
			{
				PrintStream ps = new PrintStream(new FileOutputStream(m_fileName));
				// The new entry is written just before the first record whose score it equals or
				// beats. With scores 1000 and 500 and a new 700, the file becomes 1000, 700, 500,
				// and a tie puts the new entry ahead of the old one. Because entries only enter
				// the file this way, it stays in descending order.
				for(Enumeration e = v.elements(); e.hasMoreElements() && current<maxRecs; )
				{
					Record r = (Record)e.nextElement();
					if(count==0 && score>=r.score)
					{
						current++;
						v2.addElement(new Record(name, descr, score));
						ps.println(name + "`" + score  + "`" + descr);
						count=1;
					}
					current++;
					v2.addElement(r);
					ps.println(r.name + "`" + r.score + "`" + r.descr);
				}
				// If no record was beaten and there is still room, the entry goes at the end;
				// otherwise it is dropped.
				if(count==0 && current<maxRecs)
				{
					v2.addElement(new Record(name, descr, score));
					ps.println(name + "`" + score  + "`" + descr);
				}
				ps.close();
			}
			catch(Exception e)
			{
				throw new RuntimeException("Could not save file: " + e.toString());
			}
			v = v2;
		}

		public boolean inTop(int top, int score)
		{
			// True when there are fewer than top records, or when the record in place top scores
			// no more than score. For example, with top 10 and a tenth-place score of 300, a score
			// of 300 qualifies.
			Record r = null;
			if(v.size()>=top)
				r = (Record)v.elementAt(top-1);
			if(r!=null)
				return r.score<=score;
			return true;
		}
		
	}
}
