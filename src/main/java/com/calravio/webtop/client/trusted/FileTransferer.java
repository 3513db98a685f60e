package com.calravio.webtop.client.trusted;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Moves files between client and server through the backend's FileTransferServlet. Both transfers
 * change the caller's parameter table: assembleURL removes backend and method, and uploadFile
 * overwrites clientFile and size.
 */
public abstract class FileTransferer
{
  /** Communication result.
    */
  public static class Result {
    private final String m_clientFileName;
    private final int m_status;

    private Result(String a_clientFileName, int a_status) {
      this.m_clientFileName = a_clientFileName;
      this.m_status = a_status;
    }

    /** Path to file name on the client that was uploaded/downloaded.
      * @return the client path of the uploaded/downloaded file.
      */
    public String getClientName() { return m_clientFileName; }
    
    /** Upload/download operation result status.
     * @return 0 on success, 1 on cancelled operation, -1 on error
      */
    public int getStatus() { return m_status; }
  }


  /** Uploads a file from the client.
    * @param a_fw    Framework instance
    * @param a_params Request parameters
    * @param fileSize Expected number of bytes, used for progress reporting
    * @return the transfer result with the path to the selected and uploaded file.
    * @throws SecurityException if the client denied the request.
    */
  public static Result uploadFile(Framework a_fw, Hashtable<String, String> a_params, long fileSize) throws SecurityException
  {
    int result = 0;
    FileTransferProgressDialog progressBar = null;
    // An empty clientFile opens a file dialog; "-1" back from start means cancel and yields status
    // 1 with "-1" as the client name.
    String clientFile = a_params.get("clientFile");

    try {
      long startTime = System.currentTimeMillis();

      clientFile = start(a_fw, clientFile, true);
      if (clientFile.equalsIgnoreCase("-1")) {
        return new Result(clientFile, 1);
      }

      //
      // Convert download link into a valid uri
      //
      if(a_params.get("id") != null) {
  		// Only with an id parameter: backslashes become slashes and one trailing newline is cut,
  		// and this converted path is what is sized and opened below.
  		clientFile = StringUtil.replace(clientFile, "\\","/");
  		if (clientFile.endsWith("\n")) {
  	  			clientFile = clientFile.substring(0,clientFile.length() -1);
  	  	}
      }
      a_params.put("clientFile", clientFile);
      // size carries the measured file size; the progress bar uses the fileSize argument instead.
      a_params.put("size", new Long(FileUtil.getFileSize(clientFile)).toString());

      // Read before assembleURL, which removes backend and method from a_params, so later lookups
      // of them return null.
      String backend = a_params.get("backend");

      URL url = new URL(assembleURL(a_fw, a_params));
      URLConnection connection = url.openConnection();
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setAllowUserInteraction(true);

      // Add the session cookie.
      a_fw.getCommLib().addCookie(connection);

      ProgressObject po = new ProgressObject(fileSize);
      String dialogTitle = a_params.get("dialogTitle");

      // The title "no-progress-dialog" suppresses the dialog.
      if (!"no-progress-dialog".equals(dialogTitle)) {
        progressBar = DialogFactory.getInstance(a_fw).getFileTransferProgressDialog(a_fw.getWorkbook().getSelectedTabPage());
        if("TRUE".equals(a_params.get("showCancel"))){
          progressBar.addCancelButton();
        }
        progressBar.init(backend, dialogTitle, po);
        progressBar.showAndStartPolling();
      }
      InputStream is = new FileInputStream(clientFile);
      // Fixed-length streaming sends the body without buffering it whole; readWrite runs in binary
      // mode here, so the bytes written match the declared length, and the windows2unix flag has
      // no effect outside text mode.
      if (connection instanceof HttpURLConnection) {
        ((HttpURLConnection) connection).setFixedLengthStreamingMode(is.available());
      }
      BufferedOutputStream os = new BufferedOutputStream(connection.getOutputStream());
      long bytes = readWrite(a_fw, is, os, false, true, po);
      if (po.isCanceled()) {
        result = 1;
      }

      try {
        // Fetching the response completes the request; an HTTP error surfaces here as an
        // IOException and turns a cancel (1) into an error (-1).
        connection.getInputStream();
      } catch (IOException e) {
        e.printStackTrace();
        result = -1;
      }

      // A cancelled upload still removes the file; only an error keeps it.
      boolean remove = "TRUE".equals(a_params.get("remove")) && result != -1;
      end(a_fw, clientFile, remove, false, startTime, bytes);
    } catch (IOException e) {
      e.printStackTrace();
      result = -1;
    } finally {
      if (progressBar != null) {
        DialogFactory.getInstance(a_fw).closeDialog(progressBar);
      }
    }
    return new Result(clientFile, result);
  }


  /** Downloads a file to the client.
   * @param a_fw Framework instance
    * @param a_params Request parameters
   * @param fileSize Expected number of bytes, used for progress reporting
   * @return the transfer result with status 0 on success, 1 on cancelled operation, -1 on error
   * @throws SecurityException if the client denied the request.
    */
  public static Result downloadFile(Framework a_fw, Hashtable a_params, long fileSize) throws SecurityException
  {
    int result = 0;
    FileTransferProgressDialog progressBar = null;
    String clientFile = (String) a_params.get("clientFile");

    try {
      long startTime = System.currentTimeMillis();

      clientFile = start(a_fw, clientFile, false);
      if (clientFile.equalsIgnoreCase("-1")) {
        return new Result(clientFile, 1);
      }

      // Read before assembleURL removes backend from a_params.
      String backend = (String) a_params.get("backend");

      URL url = new URL(assembleURL(a_fw, a_params));
      URLConnection connection = url.openConnection();
      connection.setDoInput(true);
      connection.setDoOutput(false);

      // Add the session cookie.
      a_fw.getCommLib().addCookie(connection);

      ProgressObject po = new ProgressObject(fileSize);
      String dialogTitle = (String) a_params.get("dialogTitle");
      if (!"no-progress-dialog".equals(dialogTitle)) {
        progressBar = DialogFactory.getInstance(a_fw).getFileTransferProgressDialog(a_fw.getWorkbook().getSelectedTabPage());
        if("TRUE".equals(a_params.get("showCancel"))){
          progressBar.addCancelButton();
        }
        progressBar.init(backend, dialogTitle, po);
        progressBar.showAndStartPolling();
      }

      // Opening the response stream sends the request; an IOException here gives status -1.
      BufferedInputStream is = new BufferedInputStream(connection.getInputStream());
      FileOutputStream os = new FileOutputStream(clientFile);
      String tmp = (String) a_params.get("textMode");
      boolean textMode = "TRUE".equals(tmp);
      // In text mode every \n is written as \r\n; otherwise the bytes are copied unchanged.
      long bytes = readWrite(a_fw, is, os, textMode, false, po);
      if (po.isCanceled()) {
        result = 1;
      }

      // Applied even to a cancelled, partial file.
      boolean readOnly = "TRUE".equals((String) a_params.get("readOnly"));
      end(a_fw, clientFile, false, readOnly, startTime, bytes);

      // Short pause before the progress dialog is closed.
      try {
        Thread.sleep(200);
      } catch (InterruptedException e) {
      }

    } catch (IOException e) {
      System.out.println("Error, could not open " + clientFile + " for read/write access");
      e.printStackTrace();
      result = -1;
    } finally {
      if (progressBar != null) {
        DialogFactory.getInstance(a_fw).closeDialog(progressBar);
      }
    }
    return new Result(clientFile, result);
  }

  public static String BACKEND = "backend";
  public static String METHOD = "method";

  /**
   * Assembles the file transfer request URL.
   * @param a_fw Framework instance
   * @param a_params Request URL parameters
   */
  private static String assembleURL(Framework a_fw, Hashtable a_params)
  {
    StringBuffer url = new StringBuffer();
    String aWebtopPath = a_fw.getWebtop().getWebtopBaseUrl();
    if(!aWebtopPath.endsWith("/")) {
    	aWebtopPath = aWebtopPath+"/"; 
	}
    url.append(aWebtopPath);
    
    String backend = (String) a_params.get(BACKEND);
    if (backend != null) {
      // For example, backend webtop gives servlet/com.calravio.webtop.servlet.FileTransferServlet.
      url.append("servlet/com.calravio." + backend + ".servlet.FileTransferServlet");
      a_params.remove(BACKEND);
    } else {
      ModalDialog.showError(a_fw, "Please provide backend parameter: [backend]");
    }

    String method = (String) a_params.get(METHOD);
    if (method != null) {
      url.append("?" + METHOD + "=" + method);
      a_params.remove(METHOD);
    } else {
      ModalDialog.showError(a_fw, "Please provide method parameter: [method]");
    }

    // A Hashtable holds no null values, so value is never null here; keys go in unencoded, in the
    // table's enumeration order.
    for (Enumeration e = a_params.keys(); e.hasMoreElements();) {
      String param = (String) e.nextElement();
      String value = (String) a_params.get(param);
      // URLEncoder.encode(String) uses the platform default charset and turns spaces into +.
      url.append("&" + param + "=" + URLEncoder.encode(value));
    }

    // Only spaces left in the base URL or in keys remain to be replaced here.
    String urlString = StringUtil.replace(url.toString(), " ", "%20");
    // Appended after the space replacement.
    urlString += "&conn.id=" + a_fw.getConnId();

    return urlString;
  }

  /**
   * Do some management for the file transfer procedure (prompt for filname
   * if none was given etc.) and exand the parameter value.
   * @param a_fw Framework instance
   * @param aFile Client filename
   * @param aOpenMode True to prompt with an open dialog, false for a save dialog
   */
  private static String start(Framework a_fw, String aFile, boolean aOpenMode) throws SecurityException
  {
    // Prompt for filename if none was supplied.
    if (aFile.length() == 0) {
      aFile = FileUtil.selectFile(a_fw, aOpenMode);
    }

    // User hit cancel on the file selection dialog
    if (aFile.equalsIgnoreCase("-1")) {
      return "-1";
    }

    System.out.println("Uploading/downloading " + aFile);

    // Replace any constants in the filename with a real string.
    aFile = FileUtil.expandLocalFileName(aFile);

    return aFile;
  }

  /**
   * Copies the content of an input stream to an output stream and closes both.
   * @param is Input stream
   * @param os Output stream
   * @param aTextMode Convert line endings while copying
   * @return the number of bytes written
   */
  public static long readWrite(Framework a_fw, InputStream is, OutputStream os, boolean aTextMode, boolean aWindows2unix, ProgressObject progress) throws IOException
  {
    // show "busy" progress bar until stream is closed again
    a_fw.setBusy(true, "read/write");

    // Without a caller's object a zero-size one is used, so progress updates and cancel checks
    // still work.
    if (progress == null) {
      progress = new ProgressObject(0);
    }

    try {
      int result = -1;
      int lastByte = -1;

      progress.start();

      long numberOfBytes = 0;
      byte b[] = new byte[1024 * 50];

      if (aTextMode) {
        // The buffer is zeroed before each read because convertTextMode ignores the read count and
        // stops at the first zero byte, so text mode assumes content without zero bytes.
        do {
          // Clear buffer
          Arrays.fill(b, (byte)0);

          // Read from stream
          result = is.read(b);

          // A \r held back at the end of one chunk and followed by \n at the start of the next is
          // dropped, so \r\n split across reads still becomes \n.
          if (result > 0) {
            // Write the byte held back from the previous read; a held-back '\r'
            // is dropped when this read starts with '\n'
            if (lastByte != -1 && lastByte != '\r') {
              os.write(lastByte);
            } else if (lastByte == '\r' && b[0] != '\n') {
              os.write('\r');
            }

            if (aWindows2unix) {
              // Keep last byte, do not write to stream
              lastByte = b[result - 1];
            }

            // convertTextMode drops the last converted byte, which in windows2unix mode is the
            // held-back byte; in the other direction it is the zero it appends, so nothing is lost
            // there.
            byte[] convertedBuffer = convertTextMode(b, aWindows2unix);
            // From here result counts converted bytes, so the byte count and progress reflect
            // bytes written, which can differ from fileSize.
            result = convertedBuffer.length;

            // Write to file
            os.write(convertedBuffer, 0, result);

            numberOfBytes += result;
            progress.setBytesDone(numberOfBytes);

            if (progress.isCanceled()) {
              // A negative result ends the loop after the current chunk.
              result = -1;
            }
          } else {
            // Write last byte if available
            if (lastByte != -1) {
              os.write(lastByte);
              lastByte = -1;
            }
          }

          os.flush();

        } while (result != -1);
      } else {
        do {
          result = is.read(b);

          // Write to file, only if bytes are read
          if (result > 0) {
            os.write(b, 0, result);
            numberOfBytes += result;
            progress.setBytesDone(numberOfBytes);
            if (progress.isCanceled()) {
              result = -1;
            }
          } else {
            // Write last byte if available
            if (lastByte != -1) {
              os.write(lastByte);
              lastByte = -1;
            }
          }

          os.flush();

        } while (result != -1);
      }

      System.out.println("Read local file in " + progress.getTimeInSec() + " seconds");

      // Both streams are closed here only when the copy finishes; busy is cleared in finally on
      // every path.
      is.close();
      os.flush();

      try {
        os.close();
      } catch (IOException e) {
        // Errors on close are ignored.
      }

      progress.finish();
      progress.setBytesDone(numberOfBytes);
      return numberOfBytes;
    } catch (IOException e) {
      throw e;
    } finally {
      a_fw.setBusy(false, null);
    }
  }

  private static byte[] convertTextMode(byte[] b, boolean aWindows2unix) {
    // Content in b[] doesnt always match # of bytes read - check end of buffer
    int len = b.length;
    byte[] convertedBytes;
    int newLen = 0;

    // Windows to Unix
    if (aWindows2unix) {
      convertedBytes = new byte[b.length];
      for (int i = 0; i < len; i++) {
        // Skip the '\r' of a "\r\n" pair
        if (b[i] == '\r' && (i + 1 < len) && b[i + 1] == '\n') {
          continue;
        } else if (b[i] == 0) {
          break;
        }

        convertedBytes[newLen] = b[i];
        newLen++;
      }
    }
    // Unix to windows
    else {
      // Worst case every byte is \n and doubles, plus one for the trailing zero: 51200 gives
      // 102401.
      convertedBytes = new byte[b.length * 2 + 1];
      for (int i = 0; i < len; i++) {
        if (b[i] == '\n')// lf
        {
          convertedBytes[newLen + 0] = '\r';// cr
          newLen++;
        } else if (b[i] == 0) {
          break;
        }

        convertedBytes[newLen] = b[i];
        newLen++;
      }
      convertedBytes[newLen] = 0;
      newLen++;
    }

    // Copy all but the last byte
    byte[] result = new byte[newLen - 1];
    for (int i = 0; i < newLen - 1; i++) {
      result[i] = convertedBytes[i];
    }

    return result;
  }

  /**
   * Clean up after file transfer (remove file and/or make file read only if needed)
   * @param a_fw Framework instance
   * @param aClientFile Filename to clean up
   * @param aRemove Remove file
   * @param aReadOnly Make file read only
   * @param aStartTime Starttime of file transfer
   * @param aNumberOfBytes Number of bytes transfered
   */
  private static void end(Framework a_fw, String aClientFile, boolean aRemove, boolean aReadOnly, long aStartTime, long aNumberOfBytes) throws SecurityException
  {
    long endTime = System.currentTimeMillis();
    long msecs = endTime - aStartTime;
    // Bytes over KB times seconds, e.g. 102400 bytes in 2000 ms give 50.0; with msecs 0 the double
    // division gives Infinity, or NaN for zero bytes, not an exception.
    double speed = aNumberOfBytes / (1024 * (msecs / 1000.0));
    System.out.println("Done. Transfer of " + aClientFile + " took " + msecs + " milli seconds (" + speed + " KB/sec.");

    if (aRemove) {
      FileUtil.remove(aClientFile);
    }

    if (aReadOnly) {
      FileUtil.makeReadOnly(a_fw, aClientFile);
    }
  }

  /**
   * Progress object of a read/write action
   */
  public static class ProgressObject {
    private long bytesToTransfer = 0;
    private long bytesDone = 0;
    private long startTime = 0;
    private long endTime = 0;
    private boolean canceled = false;

    public ProgressObject(long bytesToTransfer) {
      this.bytesToTransfer = bytesToTransfer;
    }

    public long getBytesToTransfer() {
      return bytesToTransfer;
    }

    public void setBytesDone(long bytesDone) {
      this.bytesDone = bytesDone;
    }

    public long getBytesDone() {
      return bytesDone;
    }

    public void start() {
      startTime = System.currentTimeMillis();
    }

    public void finish() {
      endTime = System.currentTimeMillis();
    }

    public double getTimeInSec() {
      double elapsedTime = 0;
      // Before finish the time runs to now; an endTime of 0 counts as not finished.
      if (!isFinished()) {
        elapsedTime = System.currentTimeMillis() - startTime;
      } else {
        elapsedTime = endTime - startTime;
      }

      return elapsedTime / 1000;
    }

    private boolean isFinished() {
      return endTime > 0;
    }

    public double getSpeedKbps() {
      // bytesDone / 1000 is integer division before the double divide: 51200 bytes over 2 s gives
      // 51 / 2.0 = 25.5.
      return bytesDone / 1000 / getTimeInSec();
    }

    public double getPercDone() {
      // For example, 25600 of 51200 gives 50.0; with bytesToTransfer 0, as in readWrite's default
      // object, the result is Infinity or NaN.
      double result =
        Double.valueOf(bytesDone).doubleValue() / Double.valueOf(bytesToTransfer).doubleValue();
      return result * 100;
    }

    public void setCanceled(boolean set) {
      canceled = set;
    }

    /**
     * readWrite checks this after each chunk.
     */
    public boolean isCanceled() {
      return canceled;
    }
  }
}
