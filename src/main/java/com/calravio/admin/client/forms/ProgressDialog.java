package com.calravio.admin.client.forms;

import com.calravio.internet.client.HtmlPane;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.InternalFrame;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * The ProgressDialog class implements a dialog containing text describing the progress.
 * Used to send a request or upload a file to the server; the server's response is shown in the dialog.
 */

public class ProgressDialog extends InternalFrame implements ActionListener
{
	private static final int SECONDS=1000;
	HtmlPane m_htmlPane;
	Command m_execute;
	StringBuffer m_response;
	/**
	 * Runs cmdAfter once the transfer thread has finished. It is stored after the delegated
	 * constructor has already started that thread, so it is run here if that thread is already done.
	 */
	public ProgressDialog(Framework framework, String file, String url, Command cmdAfter)
	{
		this(framework, file, url, false);
		synchronized(this){
			if(!isClosable()){
				m_execute=cmdAfter;
				cmdAfter=null;
			}
		}
		if(cmdAfter!=null)
			cmdAfter.execute(null);
	}
	public ProgressDialog(Framework framework, String file, String url)
	{
		this(framework, file, url, false);
	}
	public ProgressDialog(Framework framework, String url, boolean usePost)
	{
		this(framework, null, url, usePost);
	}
	
	public ProgressDialog(Framework framework, String file, String url, boolean isPost)
	{
		super(framework);
		m_htmlPane=new HtmlPane(framework);
		m_htmlPane.setPreferredSize(new Dimension(800,500));
		setContent(m_htmlPane);
		setTitle("Progress");
		addCloseButton();

		setClosable(false);
		// The dialog is shown before sending starts, so progress lines can appear while the upload
		// runs.
		showModal();
		postInOtherThread(file, url, isPost);
	}
	
	public void postInOtherThread(final String fileName, final String url, final boolean post)
	{
		m_response=new StringBuffer();
		Thread tLoader = new Thread()
		{
			public void run(){
				try{
					getFramework().setBusy(true, null);
					send(fileName, url, post);
				}
				catch(Exception x){
					x.printStackTrace();
				}
				// Ends the listener loop, lets the user close the dialog, and runs the follow-up
				// command even when sending failed.
				setClosable(true);
				getFramework().setBusy(false, null);
				Command cmd;
				synchronized(ProgressDialog.this){
					cmd=m_execute;
				}
				if(cmd!=null)
					cmd.execute(null);
			}
		};
		tLoader.start();
		Thread listener = new Thread()
		{
			public void run(){
				// Runs until the loader thread calls setClosable(true), then makes one last pass
				// so text appended before that is shown.
				boolean done=false;
				while (!done) {
					done=isClosable();
					String r=null;
					// Locks on the buffer while taking and clearing it. readResponse and send
					// append to m_response, and each append takes this same lock.
					synchronized(m_response){
						if(m_response.length()>0){
							r=m_response.toString();
							m_response.setLength(0);
						}
					}
					if(r!=null){
						m_htmlPane.add(r);
					}
					try {
						sleep(100);
					} catch (InterruptedException e) {
						// just wake up and test if we are ready
					}
				}
			}
		};
		listener.start();
	}
	
	void send(String fileName, String url, boolean usePost)
	{
		// Only spaces are escaped. Other characters pass through unchanged.
		url=url.replaceAll(" ", "%20");
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		FileInputStream fileInputStream = null;
		
		try
		{	boolean ufile=fileName!=null;
			String lineEnd = "\r\n";
			String twoHyphens = "--"; 
			String boundary =  "*****";
			int bytesRead, bytesAvailable, bufferSize;
			byte[] buffer;
			int maxBufferSize = 1*1024*1024;
			
			// Appended with '&', so the URL must already contain a query.
			url+= "&conn.id=" + getFramework().getConnId();
			String urlString = url;
			String extraPost="";
			if(ufile){
				m_htmlPane.addLine("Uploading " + fileName + ".");
				File f=new File(fileName);
				fileInputStream = new FileInputStream(f);
				bytesAvailable = fileInputStream.available();
				// Chunks are at most 1 MB (maxBufferSize). The file size comes from available().
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				buffer = new byte[bufferSize];
				// read file and write it into form...
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				int partNo=1;
				while (bytesRead > 0)
				{
					m_htmlPane.addLine("Uploading MB number " + partNo++ + " of " + fileName + ".");
					// Each chunk goes out as its own POST. bytesRemaining tells the server how
					// much is still unsent, e.g. a 2.5 MB file sends 1.5 MB, then 0.5 MB, then 0.
					URL url2 = new URL(urlString + "&bytesRemaining=" + fileInputStream.available());
					connection = (HttpURLConnection) url2.openConnection();
					connection.setDoInput(true);
					connection.setDoOutput(ufile || usePost);
					connection.setUseCaches(false);
					getFramework().getCommLib().addCookie(connection);// add eboks sessionId
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Connection", "Keep-Alive");
					connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
					// This is the available() count, not the size of the body. The boundary lines
					// make the body larger, and the final chunk reports the value left over from
					// before the read.
					connection.setRequestProperty("Content-Length", "" + bytesAvailable);
					outputStream = new DataOutputStream( connection.getOutputStream() );
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
					outputStream.writeBytes("Content-Disposition: form-data; name=\"upload\"; filename=\"" + fileName + "\"" + lineEnd);
					outputStream.writeBytes(lineEnd);
					outputStream.write(buffer, 0, bufferSize);
					// send multipart form data necesssary after file data..
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
					// close streams
					outputStream.flush();
					outputStream.close();
					readResponse(connection);
					// read next part
					bytesAvailable = fileInputStream.available();//  - Amount of chunk that is left
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer,0,bufferSize);
				}
				fileInputStream.close();
			}
			else {
				//It's not a file uoload, it's a request, possibly containing Posted Parms
				if(usePost) //Hack conversion of Parametrs to be Posted
				{
					int i=urlString.indexOf('?');
					if(i!=-1)
					{
						// Keeps the leading '?' in the posted body. The query is removed from the
						// URL so its parameters travel only in the body.
						extraPost=urlString.substring(i,urlString.length());
						urlString=urlString.substring(0, i);
					}
				}
				URL url2 = new URL(urlString);
				connection = (HttpURLConnection) url2.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				getFramework().getCommLib().addCookie(connection);// add eboks sessionId
				connection.setRequestProperty("Connection", "Keep-Alive");
				if (usePost){
					BufferedOutputStream bostream = new BufferedOutputStream(connection.getOutputStream());
					outputStream=new DataOutputStream(bostream);
					String ep=extraPost;
					byte word[]=ep.getBytes("UTF8");
					outputStream.write(word);
					outputStream.flush();

					//Close the streams
					try {
						outputStream.close();
					    bostream.close();

					} catch (Exception xx) {
						xx.printStackTrace();
					}
				}
				readResponse(connection);
			}
		}
		catch (Exception e)
		{
			// A failure is shown in the pane as the exception message, not thrown. The loader
			// thread still runs its cleanup.
			m_response.append(e.getMessage());
		}
		finally
		{
			try{
				if (fileInputStream != null)
					fileInputStream.close();

				if (outputStream != null)
					outputStream.close();
			}
			catch (Exception e){}
		}
	}

	private void readResponse(HttpURLConnection connection) throws IOException, UnsupportedEncodingException 
	{
		//if there is a response from the server then show it to the GUI
		InputStreamReader isr = new InputStreamReader(connection.getInputStream(), "UTF8");
		Date start=new Date();
		char[] buf = new char[16];
		while(true){
			// A return of -1 does not end the loop at once; reading keeps going until ten seconds
			// pass with no data, so every call takes at least ten seconds after the stream ends.
			int p = isr.read(buf);
			if (p == -1){
				Date check=new Date();
				if(check.getTime()-start.getTime()>10*SECONDS)//if we dont have data for 10 seconds, assume we are done
					break;
			}
			else {
				m_response.append(buf, 0, p);
				start=new Date();
			}
		}
		isr.close();

	}
}
