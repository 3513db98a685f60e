package com.calravio.erp.server.fd.pipeline;

import com.calravio.eboks.server.LogUtil;
import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Facade for creating the Form Cache.
 * It combines XFEDumpRetriever and XFEDumpConverter,
 * and acts as an IStatusListener.
 */
public class CreateFormCache implements IStatusListener
{
	private boolean m_hasConversionErrors;
    private ConsoleOut m_console = ConsoleOut.get();
    private BufferedWriter m_consoleWriter;
    private ConversionInfo m_conversionInfo;
	
    private static String CONSOLELOGFILE = "console.out";

	public CreateFormCache(ConversionInfo info)
	{
        m_conversionInfo = info;
	}
	
	public void generate()
	{
        long start = System.currentTimeMillis();
		try
		{
			// Only the "refresh" method, in any letter case, fetches fresh XFE dumps; any other
			// method converts whatever dumps already sit in the XFE root directory.
			if (m_conversionInfo.getMethod().equalsIgnoreCase("refresh")){
				createDirectory(m_conversionInfo.getXfeRootDir());
				XFEDumpRetriever dumpRetriever = new XFEDumpRetriever(this);
				dumpRetriever.fill(m_conversionInfo);
			}
			
			XFEDumpConverter dumpConverter = new XFEDumpConverter(m_conversionInfo, this);
	        dumpConverter.convert();
	        // The error flag takes the converter's result here; if an exception is thrown
	        // instead, the catch below sets it.
	        m_hasConversionErrors = dumpConverter.hasErrors();
	        
	        if (!m_hasConversionErrors)
	            writeln("Conversion succesfully completed");
	        else
	            writeln("The conversion of some session(s) failed");
                
            printDuration(start);
		}
		catch (Exception e)
		{
			m_hasConversionErrors = true;
            // The duration is logged on failure too, so every run ends with a timing line in the
            // console log.
            printDuration(start);
            // A null exception message is passed on as null; writeln then writes the time with
            // "null" after it.
            writeln(e.getMessage());
			e.printStackTrace();
		}
	}
    
    private void printDuration(long start)
    {
        // For example, 3725000 ms gives h=1, m=2 and s=5, so the line reads "Duration: 1h 2m 5s".
        long duration = System.currentTimeMillis() - start;
        long h = duration / (60 * 60 * 1000);
        // Whole hours are subtracted so m stays in the range 0-59; s is reduced the same way.
        long m = (duration / (60 * 1000)) - (h * 60);
        long s = (duration / 1000) - (h * 60 * 60) - (m * 60);
        
        StringBuffer b = new StringBuffer();
        b.append("Duration: ").append(h).append("h ").append(m).append("m ").append(s).append("s");
        
        writeln(b.toString());
    }

    /**
     * Reports the overall progress of a step; the status id is not used.
     */
    public static void setStatus(int a_id, String a_message, int a_percentage)
    {
        LogUtil.println(a_percentage + "% " + a_message);
    }

	public boolean hasErrors()
	{
		return m_hasConversionErrors;
	}

    /**
     * Creates a directory. If dir == null, this method throws an IOException.
     * If the directory already exists, nothing happens. If the specified dir
     * is not a directory, but a normal file, it throws an IOException.
     * @param dir directory to create
     * @return Directory (java.io.File) which is created
     * @throws IOException IOException is failed to create the directory
     */
    private File createDirectory(String dir) throws IOException
    {
        // A null path becomes an IOException, which callers already catch, rather than a
        // NullPointerException from the File constructor.
        if (dir == null)
        {
            throw new IOException("Directory not specified");
        }

        File file = new File(dir);
        if (file.exists())
        {
            if (!file.isDirectory())
            {
                throw new IOException(dir + ": file already exists, but is not a directory");
            }
        }
        else
        {
            // mkdirs also creates any missing parent directories, so a nested log or XFE path
            // works on the first run.
            if (!file.mkdirs())
            {
                throw new IOException(dir + ": failed to create directory");
            }
        }
        
        return file;
    }
    
    public void writeln()
	{
	    writeln("");
	}
	
	public void writeln(String message)
	{
        try
        {
            // The log file is opened lazily on the first message and then kept open. Because
            // FileWriter truncates, each new instance starts console.out from empty.
            if (m_consoleWriter == null)
            {
                File file = new File(createDirectory(m_conversionInfo.getLogDir()), CONSOLELOGFILE);
                m_consoleWriter = new BufferedWriter(new FileWriter(file));
            }
            
            m_consoleWriter.write(getTime() + message);
            m_consoleWriter.newLine();
            // Each line is flushed so the log is complete even if the process dies partway
            // through.
            m_consoleWriter.flush();
        }
        catch (IOException e)
        {           
            // A failure to write the file is reported without stopping anything, and the message
            // below still reaches the console.
            m_console.println("Failed to write to file " + CONSOLELOGFILE);
        }
        
	    // The console line has no timestamp; only the file copy carries one.
	    m_console.println(message);
	}
    
    /**
     * Returns a String with the time, used for logging
     * @return a String with the time, used for logging
     */
    private String getTime()
    {
        return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date());
    }
	
	public static void main(String[] args)
    {
        ConversionInfo info = new ConversionInfo();
        
        info.setMethod("reuse");
        info.setXfeRootDir("F:\\temp\\xfe");
        info.setCacheDir("F:\\temp\\cache");
        info.setFrameworkClassPath("F:\\jdoe\\Webtop2\\bfe_ngui\\framework\\java_server\\webapp");
        info.setTempDir("F:\\temp");

        info.setHostname("10.10.100.123");
        info.setBse("/b50/bse");
        info.setLanguage("2");
        info.setPackComb("abc 123");
        
        CreateFormCache cfc = new CreateFormCache(info);
        cfc.generate();
    }
}
