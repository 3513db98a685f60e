package com.calravio.webtop.client.trusted;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.utils.BrowserLauncher;
import com.calravio.webtop.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Utility functions for the 'trusted' portion of the client.
 * 
 * Local applications are started through webtopwin32.exe, which is downloaded into the
 * user temp folder and called when we want to run anything.
 */
public abstract class AppStarter {
	
	/**Verifies what is in the temporary directory is the correct version
	 * If the correct version is not already downloaded, downloadWebtopWin32 downloads the file
	 * from the server
	 * @param framework reference to framework to find out where we are
	 * @return true
	 */
	public static boolean downloadWebtopWin32(Framework framework) throws SecurityException {
		final String webtopWin32Name = SystemUtil.getTemporaryDirectory() + "webtopwin32.exe";
		final String webtopWin32Version = "1.8";
		
		if (new File(webtopWin32Name).exists()) {
			StringBuffer versionFound = new StringBuffer();
			// getversion goes through the webtopwin32.exe branch of execute; its output, with the
			// final newline removed, lands in versionFound, or "-1" if it printed nothing, which
			// never equals the expected version and so forces a fresh copy.
			execute("webtopwin32.exe","getversion",true,null,versionFound);
			if (webtopWin32Version.equals(versionFound.toString())) {
				//what we have is the latest version
				return true;
			} 
			//else we will continue and copy ours over the one that is in that the temp directory
		}
		
		// The server utility class is looked up by name, so this branch works only when it is on
		// the client's classpath; any failure is printed and the old copy stays in place.
		if (framework.isLocalApp()) {
			//running locally: copy the executable from the server's lib directory
			try {
				Class clazz = Class.forName("com.calravio.webtop.server.util.WebtopUtils");
				Method getDirectory = clazz.getMethod("getDirectory", new Class[] {String.class});
				String directory = (String)getDirectory.invoke(null, new Object[] { "webtoplog.xml"});
                
				// Resolved relative to the directory holding webtoplog.xml: two levels up, then
				// lib.
				File sourceFile = new File(directory + "/../../lib/webtopwin32.exe");
				FileInputStream fIn = new FileInputStream(sourceFile);
				FileOutputStream fOut = new FileOutputStream(webtopWin32Name);
				FileTransferer.readWrite(framework,fIn,fOut,false,false,null);
				fOut.flush();
				fOut.close();
				fIn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Hashtable serverParms = new Hashtable();
			serverParms.put("backend", "webtop");
			serverParms.put("method", "downloadFile");
			serverParms.put("dialogTitle", webtopWin32Name);
			serverParms.put("clientFile", webtopWin32Name);
			serverParms.put("serverFile", "\\lib\\webtopwin32.exe");
			serverParms.put("textMode", "FALSE");
			serverParms.put("size", "65536");
			serverParms.put("readOnly", "FALSE");
			// This second dialogTitle replaces the first, so the download runs without a progress
			// dialog.
			serverParms.put("dialogTitle", "no-progress-dialog");
			// 65536 is only the expected size for progress; the status in the returned Result is
			// not checked.
			FileTransferer.downloadFile(framework, serverParms, 65536L);
		}
		
		// True is returned whether or not the copy or download succeeded.
		return true;
	}

	/** Calls the webtopwin32 utility
	 * @param backend the webtopwin32 command to run
	 * @param args array of strings to pass to webtopwin32, each wrapped in doublequotes
	 * @param wait if we should wait on the result
	 * @param response where to put the output from calling webtopwin32
	 * @return the exit code
	 */
	public static int startWebtopWin32(Framework framework, String backend, String[] args, boolean wait, StringBuffer response) {
		StringBuffer commandLine = new StringBuffer();
		// For appstart the command does not begin with webtopwin32.exe, so execute does not take
		// its webtopwin32 branch.
		if (!backend.equals("appstart")) commandLine.append("webtopwin32.exe ");
		commandLine.append(backend);
		commandLine.append(" ");
		for (int i = 0; i < args.length; i++) {
			String tmpArg = args[i];
			if (tmpArg == null) tmpArg = "";
			// Each argument is quoted and followed by a space, null becoming an empty pair of
			// quotes; embedded quotes are not escaped here. Example: getversion with {"a b", null}
			// gives webtopwin32.exe getversion "a b" "" .
			commandLine.append("\"" + tmpArg + "\" ");
		}
		return startLocalApplication(framework,commandLine.toString(),wait,"noverb",response);
	}
	
	/**
	 * Returns 0 when an http(s) link was handed to the browser, otherwise the process exit code on
	 * Windows or the Unix launcher's result elsewhere.
	 */
	public static int startLocalApplication(Framework framework, String command, boolean wait, String defaultVerb, StringBuffer errorMessage) throws SecurityException {
		String system = System.getProperty("os.name").toLowerCase();
	
		Tracer.getInstance().trace("System is: " + system);
	
		// when started as an applet, http(s) commands are opened in the browser
		if (framework.getWebtop().isStartedAsApplet() && (command.toLowerCase().indexOf("http:") != -1 || command.toLowerCase().indexOf("https:") != -1)) {
			// HTML or help file
			String fileName = command;
			// Takes the text between the first two double quotes, the first quoted argument of a
			// webtopwin32 help command.
			if(fileName.startsWith("webtopwin32.exe")) { // help shortcut
				String[] quotedParts = fileName.split("\"");
				fileName = quotedParts[1];
			}
			// Only a name that itself starts with http: or https: goes to the browser; commands
			// merely containing a URL fall through to a local launch, as does a browser failure.
			if (fileName.toLowerCase().startsWith("http:") || fileName.toLowerCase().startsWith("https:")) {
				if (fileName.indexOf("${BSE") != -1) { // help shortcut
					fileName = FileUtil.expandLocalFileName(fileName);
				}
				try {
					BrowserLauncher.openURL(framework,fileName);
					return 0;
				} catch (Exception ex) {
					//we tried everything just continue on, this will fail but we can give back a reasonable error
				}
			} 
		}
	
		// Only the first applet runs the version check and copy; others use whatever is in the
		// temp directory.
		if (SystemUtil.isWindows() && framework.getWebtop().isFirstApplet()) {
			// Make sure we have the trusted version of webtopwin32.exe in the windows temp directory
			downloadWebtopWin32(framework);
		}

		// check for cmfuiadap.exe
		if (command.startsWith("\"${BSE}\\bin\\cmfuiadap.exe")) {
			// These checks look at the raw command, before ${BSE} is expanded in
			// getFileNameAndArguments.
			CMFUtil.installCMF(framework);
		}
	
		// check for bwprint.exe
		int pos = command.indexOf("${BSE}\\bin\\SSAWebPrint\\bin\\bwprint.exe");
		// The path may follow up to three leading characters; an opening quote, for example, gives
		// pos 1.
		if (pos >= 0 && pos < 3) {
			WebPrintUtil.installBWPrint(framework);
		}

		String[] fileNameAndArguments = getFileNameAndArguments(command);
		String fileName = fileNameAndArguments[0];
		String arguments = fileNameAndArguments[1];

		if (system.indexOf("windows") >= 0) {
			return execute(fileName, arguments, wait, defaultVerb, errorMessage);
		} else {
			// Unix gets the original command, not the split file name and arguments.
			return UnixUtils.launchUnixApplication(command, true, defaultVerb);
		}
	}
	
	/** Used internally to call webtopwin32.exe through Process.exec
	 * 
	 * @param fileName The application, or webtopwin32.exe itself
	 * @param arguments The arguments to pass to the application or to webtopwin32
	 * @param wait If we should wait for the result
	 * @param defaultVerb This is passed to webtopwin32.exe to be used on windows to more accurately call the application
	 * @param errorMessage the stringbuffer to collect the output of webtopwin32 in, "-1" if there was none
	 * @return the exit code of the process
	 */
	private static int execute(String fileName, String arguments, boolean wait, String defaultVerb, StringBuffer errorMessage) {
		final String wtwin32 = "webtopwin32.exe";
		Process process;
	
		//
		// Start the new process. 
		//
		try {
			String [] cmdarray = null;

			// Any file name containing webtopwin32.exe, with or without a path, is replaced by the
			// copy in the temp directory; only its arguments are kept.
			if (fileName.indexOf(wtwin32) != -1) {
				// escaped quotes get an extra escape for webtopwin32
				arguments = arguments.replace("\\\"","\\\\\"");  
				// The split keeps the double quotes inside each token, so the exe path element is
				// itself quoted.
				cmdarray = splitArguments("\"" + SystemUtil.getTemporaryDirectory() + "webtopwin32.exe" + "\" " + arguments);
			} else {
				// one parameter per index in the array, this will take care of escaping any strange characters 
				if (defaultVerb == null || defaultVerb.equals("")) {
					defaultVerb = "noverb";
				}
				// Fixed layout: exe, appstart, target file, wait flag, verb, and the arguments as
				// one element.
				cmdarray = new String[6];
				cmdarray[0] = SystemUtil.getTemporaryDirectory() + "webtopwin32.exe";
				cmdarray[1] = "appstart";
				fileName = escapeQuotes(fileName);// There may be embedded quotes
				// Empty arguments or a bare "" pair pass through as is; anything else becomes one
				// quoted element, e.g. -x "a b" becomes "-x \"a b\"".
				if (!arguments.equals("") && !arguments.equals("\"\"")) {
					arguments = escapeQuotes(arguments);// There may be embedded quotes
					arguments = "\"" + arguments + "\"";
				}
				cmdarray[2] = fileName;
				cmdarray[3] = (wait) ? "true" : "false";
				cmdarray[4] = defaultVerb;
				cmdarray[5] = arguments;
			}
			
			Tracer.getInstance().trace("Executing: " + StringUtil.arrayToString(cmdarray, " "));

			// When tracing, pass the environment plus the trace flag to the child
			String[] envp = null;
			// A null envp makes the child inherit this environment; a non-null array replaces it,
			// so the whole environment is copied first and tracewin32=true goes in the extra slot.
			if (Tracer.getInstance().isEnabled()) {
				Set envSet = System.getenv().entrySet();
				Iterator iter = envSet.iterator();
				int i = 0;
				envp = new String[envSet.size() + 1];
				while(iter.hasNext()) {
					Map.Entry entry = (Map.Entry)iter.next();
					envp[i] = (String)entry.getKey() + "=" + (String)entry.getValue();
					i++;
				}
				envp[i] = "tracewin32=true";
			}			
			
			process = Runtime.getRuntime().exec(cmdarray, envp);			
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException from starting the process reaches callers unchecked.
			throw new RuntimeException( e.getMessage() );
		}
	
		// this will collect any messages that webtopwin32 sends back to us
		try {
			InputStream inStream;
			// Standard output is read to its end before waiting, so this blocks until the child
			// closes it even when wait is false; standard error is not read.
			inStream = process.getInputStream();
			InputStreamReader inputReader = new InputStreamReader(inStream,"UTF-8");
			BufferedReader reader = new BufferedReader(inputReader);
			String value = reader.readLine();
			while (value != null) {
				if (errorMessage != null) {
					errorMessage.append(value + "\n");
				}
				value = reader.readLine();
			}
			// Empty output becomes "-1"; otherwise the final newline is dropped, e.g. "1.8\n"
			// becomes "1.8".
			if (errorMessage != null && errorMessage.length() == 0) {
				errorMessage.append("-1");
			} else if (errorMessage != null) {
				// remove last line feed
				errorMessage.deleteCharAt(errorMessage.length()- 1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		int exitVal   = -1;//to detect an error we can use later
	
		// Loop until the process completes
		boolean waitMore = false;
		// An interrupt does not end the wait; waitFor is called again until it returns the exit
		// code.
		do {
			try {
				exitVal = process.waitFor();
				waitMore = false;
			} catch (InterruptedException e) {
				// Keep waiting
				waitMore = true;
			}
		}
		while (waitMore);
		
		return exitVal;
	}
	
	/**
	 * Splits the arguments on spaces, but only if it is not between a set of double quotes
	 * @param arguments - the arguments to split
	 * @return the array of string arguments
	 */
	private static String [] splitArguments(String arguments) {
		//forget any leading or trailing whitespace
		arguments = arguments.trim();
		// Quote characters stay in the tokens, runs of spaces count as one separator, and tabs do
		// not split since isSpaceChar is false for them. Example: "C:\a b\w.exe" getversion gives
		// two tokens, the first still quoted; empty input gives an empty array.
		boolean inQuotes = false;
		int lastMatch = 0;
		Vector list = new Vector();
		for (int i = 0; i < arguments.length(); i++) {				
			//single arguments that are double-quoted can have spaces
			if (arguments.charAt(i) == '\"') inQuotes = !inQuotes;
			
			if (!inQuotes && Character.isSpaceChar(arguments.charAt(i))) {
				//split on space, unless the argument in in quotes								
				list.add(arguments.substring(lastMatch, i));
				while ( (i+1) < arguments.length() && Character.isSpaceChar(arguments.charAt(i+1)) ) i++;
				lastMatch = i + 1;
			}
		}
		if (lastMatch < arguments.length()) {
			list.add(arguments.substring(lastMatch));
		}
		String[] items = new String [list.size()];
		list.toArray(items);
		return items;
	}
	
	/**
	 * @param command
	 * @return an array containing the filename and the arguments
	 */
	private static String [] getFileNameAndArguments(String command) {
		// regardless of outcome, we will get back 2 strings
		String [] items = new String[2];
		String file,applicationName,applicationArguments;
		//forget any leading or trailing whitespace
		file = FileUtil.expandLocalFileName(command.trim());
		//that could have been easy
		if (new File(file).exists()) {
			items [0] = file;
			items [1] = "";
			return items;
		}
		// Splits at the first unquoted space whose prefix names an existing file, else at the
		// first unquoted space. Example: for C:\Program Files\app.exe /x, C:\Program is tested,
		// then C:\Program Files\app.exe, which exists, leaving /x as arguments.
		boolean firstMatch = false;
		boolean inQuotes = false;
		int lastMatch = 0;
		for (int i = 0; i < file.length(); i++) {				
			//single arguments that are double-quoted can have spaces
			if (file.charAt(i) == '\"') inQuotes = !inQuotes;
			if (!inQuotes && file.charAt(i) == ' ') {
				//split on the first unquoted space, unless a later one ends an existing file name
				if (!firstMatch)
				{
					firstMatch = true;
					lastMatch = i;	
				}
	
				applicationName = file.substring(0,i);
				if (new File(applicationName).exists())	{
					lastMatch = i;
					break;
				}
			}
		}
		// The input was trimmed, so an unquoted space is never at index 0 and 0 means none was
		// found.
		if (lastMatch == 0) {
			//then there were no spaces
			items [0] = file;
			items [1] = "";
			return items;
		} else {
			applicationName = file.substring(0,lastMatch).trim();
			applicationArguments  = file.substring(lastMatch + 1).trim();
			items [0] = applicationName;
			items [1] = applicationArguments;
			return items;
		}
	}
	
	/**
	 * Order matters: an existing \" gets its backslash doubled before every quote is escaped, so
	 * a\"b becomes a\\\"b while a"b becomes a\"b.
	 */
	private static String escapeQuotes(String command) {
		// "abc\"abc" becomes "abc\\\"abc"
		command = command.replace("\\\"","\\\\\"");
		// "abc"abc" becomes "abc\"abc"
		command = command.replace("\"","\\\"");
		
		return command;
	}
}
