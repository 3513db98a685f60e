/*
 * Base servlet for serving forms. GET and POST both go to the subclass's handleDoGetAndPost, and
 * formInBrowserIsUptodate lets a subclass answer conditional requests. It rounds the
 * If-Modified-Since header and the form's last-modified time to whole seconds through the HTTP
 * date format and compares them. It then either sets Last-Modified and returns false, or sets
 * status 304 and returns true. All formatting and parsing share one static GMT, US-locale
 * SimpleDateFormat.
 */
package com.calravio.webtop.servlet;

import com.calravio.webtop.server.util.CachedForm;
import com.calravio.webtop.server.util.ReaderContents;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Superclass for servlets which serve-up forms.
 */
public abstract class AbstractFormServlet extends WebTopServlet
{
  private static final Logger LOG = Logger.getLogger(AbstractFormServlet.class);
  
  private static Locale locale          = Locale.US;
  private static TimeZone timeZone      = TimeZone.getTimeZone("GMT");
  /**
   * SimpleDateFormat is not thread-safe, which is why every format and parse below locks on this
   * shared instance.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", locale);
  
  static
  {
    // Pins both output and parsing to GMT, as HTTP dates require, whatever the server's default
    // time zone.
    dateFormat.setTimeZone(timeZone);
  }
  
  // ------------------------------------------------------------------
  // Protected statics
  // ------------------------------------------------------------------
  protected static void printFileToPrintWriter(String fullPath, PrintWriter writer) throws IOException
  { 
    ReaderContents formContents = new ReaderContents(fullPath);
    writer.print(formContents.contents());
  }
  
  // ------------------------------------------------------------------
  // HttpServlet implementation
  // ------------------------------------------------------------------
  public void handleDoGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
  {
    handleDoGetAndPost(req, res);
  }

  public void handleDoPost(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
  {
    handleDoGetAndPost(req, res);
  }

  public abstract void handleDoGetAndPost(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException;
  
  protected abstract String getDefaultLanguageCode();
  
  protected boolean formInBrowserIsUptodate(HttpServletRequest req, HttpServletResponse res, CachedForm servingForm)
  {  
     // Returns -1 when the header is absent. convertDate turns that into -1000, so any form
     // modified after the epoch is sent in full.
     long browserDate = req.getDateHeader("If-Modified-Since");
     long serverFormDate = servingForm.lastModified();
     
     browserDate = convertDate(browserDate);  
     serverFormDate = convertDate(serverFormDate);
  
     // If the browser last cached the form after the 
     // last update on the file then we can return the
     // cached version to the browser
     if (serverFormDate > browserDate)
     {
       LOG.info("Returning form and set Last-Modified-Date");
       res.setHeader("Last-Modified", convertToHttpDate(serverFormDate));
       return false;
     }
     else
     {
       // Reached when the rounded form time is not later than the browser's, equal times included.
       LOG.info("Returning 304 Not Modified");
       res.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
       return true;
     }
   }
  
   private String convertToHttpDate(long date)
   {
     //
     // We gotta jump through a few hoops 
     // to handle an http date format....
     
     Calendar gregCal = new GregorianCalendar(timeZone, locale); 
     Date gmtDate = new Date(date);
     gregCal.setTime(gmtDate);

     synchronized (dateFormat)
     {
       return dateFormat.format(gregCal.getTime());
     }
   }
   
   
   /**
    * Formats and then parses the time to drop milliseconds, since HTTP dates carry whole seconds:
    * 1500 ms becomes 1000 and -1 becomes -1000. Without this, a form time of 1500 against a header
    * of 1000 would look newer and never yield 304.
    */
   private long convertDate(long date)
   {
     try
     {
       // We just get the date as a date
       // but all our date conversion is done in GMT 
       String dateWithGMT = convertToHttpDate(date);
       
       Calendar gregCal = new GregorianCalendar(timeZone, locale);
       Date httpdate;
       synchronized (dateFormat)
       {
         httpdate = dateFormat.parse(dateWithGMT);
       }
       gregCal.setTime(httpdate);
      
       return gregCal.getTime().getTime();
     }
     catch (Throwable t)
     {
        // Any failure in formatting or parsing is reported as -1 rather than thrown.
        return -1;
     }
   }
}
