package com.calravio.webtop.client.trusted;

import com.calravio.webtop.client.Framework;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;

/**
 * Callers pass and receive paths with '\' separators: incoming backslashes become File.separator,
 * and selectFileOnMac turns '/' back into '\'.
 */
public final class UnixUtils {

	/**
	 * Opens application on Mac using "open" command
	 * @param a_command - the command to be executed
	 * @return - exit code of the process, or -1 on failure
	 */
	public static int launchMacApplication(String a_command, boolean a_waitForEnd, String a_verb) {
	    List<String> cmds = new ArrayList<String>();
	    cmds.add("open");
	    String command = "";
	    // On Mac and Unix, File.separator is '/', so "dir\sub\a.txt" becomes "dir/sub/a.txt".
	    command = a_command.replace("\\", File.separator);	        
	    cmds.add(command);

	    if (!cmds.isEmpty() && cmds.size() > 1) {
	        try {
	            String[] simpleArray = new String[cmds.size()];
	            cmds.toArray(simpleArray);

	            Process p = Runtime.getRuntime().exec(simpleArray);
				return p.waitFor();
	        }
	        catch (Exception e) {
				return -1;
			}
	    }

		return -1;
	}
	
	/**
	 * Runs a program on the PATH with its arguments (a command whose first word names one), or
	 * opens a file or URL on Unix with the desktop's file opener, "xdg-open"
	 * @param a_command - the program and its arguments, or the file or URL to be opened
	 * @param a_waitForEnd - whether to wait for the program or opener to end
	 * @return - exit code of the program or opener (0 if not waited for), or -1 on failure
	 */
	public static int launchUnixApplication(String a_command, boolean a_waitForEnd, String a_verb) {
		try {
			String command = a_command.replace("\\", File.separator);
			// Words are split on whitespace, so an argument cannot hold a space: "gedit a.txt"
			// gives ["gedit", "a.txt"].
			String[] words = command.trim().split("\\s+");
			boolean program = false;
			// If PATH is unset, the NullPointerException is caught and -1 is returned.
			for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
				// The first word counts as a program when any PATH directory holds an executable
				// regular file of that name. Otherwise the whole command goes to xdg-open.
				program |= new File(dir, words[0]).isFile() && new File(dir, words[0]).canExecute();
			}
			// The program's or opener's messages go to the client's own output.
			Process p = (program ? new ProcessBuilder(words) : new ProcessBuilder("xdg-open", command)).inheritIO().start();
			return a_waitForEnd ? p.waitFor() : 0;
		}
		catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Returns true only when the file exists and setReadOnly succeeds. Any exception gives false.
	 */
	public static boolean makeFileReadOnly(Framework a_fw, String filename) {
        try {
            File file = new File(filename);
            if (!file.exists()) {
        		return false;
            }
            boolean result = file.setReadOnly();
            return result;
        }
        catch (Exception ex) {
            return false;
        }
	}
	
	/**
	 * Opens Mac specific Folder selection dialog.
	 * @param a_fw - framework
	 * @return - path to selected directory (on Mac uses '/' as dir separator)
	 */
	public static String selectDirectoryOnMac(Framework a_fw) {
		
		String title = a_fw.getResource("WT_FILE.choosedir");
		
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);  
		
		// hide the "all files" filter
		chooser.setAcceptAllFileFilterUsed(false);
        
		// do not allow multiple folders
		chooser.setMultiSelectionEnabled(false);
        
		// limit the selection to folders only
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
		// With a null parent the dialog has no owner window.
		int retVal = chooser.showOpenDialog(null);
		// An empty string means the dialog was cancelled. selectFileOnMac uses "-1" for the same
		// case.
		String result = "";
		
		if (retVal == JFileChooser.APPROVE_OPTION) {
			result = chooser.getSelectedFile().toString();
		}
		
		return result;		
	}
	
	/**
	 * a_mode "open" shows an open dialog and anything else a save dialog. a_defaultName,
	 * a_defaultDir and a_filter must not be null. The result is "-1" on cancel, otherwise one
	 * path, or with a_multipleFiles each path followed by "\n".
	 */
	public static String selectFileOnMac(Framework a_fw, boolean a_multipleFiles, String a_mode, String a_defaultName, String a_defaultDir, String a_filter) {
		
		String title = a_fw.getResource("WT_FILE.choosefile");
		JFileChooser chooser = new JFileChooser();

		chooser.setDialogTitle(title);  
		
		// hide the "all files" filter
		chooser.setAcceptAllFileFilterUsed(false);
        
		// limit the selection to files only
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        
		// is multiselection allowed
		chooser.setMultiSelectionEnabled(a_multipleFiles);

		// setting default directory / filename
		if (!a_defaultDir.isEmpty()) {
			chooser.setCurrentDirectory(new File(a_defaultDir));	
		}
	
		if (!a_defaultName.isEmpty()) {
			chooser.setSelectedFile(new File(a_defaultName));
		}
		
		// setting filters
		if (!a_filter.isEmpty()) {
			setChooserFilters(chooser, a_filter);
		}
		
		
		// showing the dialog
		
		int retVal;
		if (a_mode.equals("open")) {
			retVal = chooser.showOpenDialog(null);
		}
		else {
			retVal = chooser.showSaveDialog(null);
		}
        
		String result = "-1";
		
		if (retVal == JFileChooser.APPROVE_OPTION) {
			String extension = null;
			// the "all files" filter is not a WildcardFileFilter
			WildcardFileFilter filter = chooser.getFileFilter() instanceof WildcardFileFilter
					? (WildcardFileFilter) chooser.getFileFilter() : null;
			// A suffix is added only when the chosen filter has exactly one extension: "notes"
			// typed under "Text|*.txt" becomes "notes.txt".
			if (filter != null && filter.getExtensions().length == 1) {
				extension = filter.getExtensions()[0];
			}
			
			if (a_multipleFiles) {
				File[] selectedfiles = chooser.getSelectedFiles();
				StringBuilder sb = new StringBuilder();
				// An empty selection leaves the result at "-1".
				if (selectedfiles.length > 0) {
					for (int i = 0; i < selectedfiles.length; i++) {
						String temp = addExtensionIfNedded(extension, selectedfiles[i].getPath().toString());						
						sb.append(temp + "\n");
					}
					result = sb.toString();
				}
			}
			else {
				result = addExtensionIfNedded(extension, chooser.getSelectedFile().getPath());
			}
		}
		
		// "/Users/a/b.txt" becomes "\Users\a\b.txt". quoteReplacement keeps the backslash literal
		// in the replacement.
		return result.replaceAll("/", Matcher.quoteReplacement("\\"));		
	}
	
	/**
	 * The tail is compared ignoring case, so "a.TXT" is kept as is. A path shorter than the
	 * extension gives a negative offset, the match fails, and the suffix is added.
	 */
	private static String addExtensionIfNedded(String extension, String filePath) {
		if (extension != null) {
			if (!extension.equals("") && !filePath.regionMatches(true, filePath.length() - extension.length(), extension, 0, extension.length())) {
				filePath += "." + extension;
			}
		}
		return filePath;
	}

	/**
	 * a_filter alternates names and patterns, as in "Text|*.txt|All|*.*". A string without '|'
	 * adds no filter. "*.*" brings back the all-files filter, and "*.htm;*.html" makes one filter
	 * for both.
	 */
	private static void setChooserFilters(JFileChooser a_fileChooser, String a_filter) {
		ArrayList<String> filters = null;
		if (a_filter.contains("|")) {
			filters = new ArrayList<String>(Arrays.asList(a_filter.split("\\|")));
		}
		
		if (filters != null) {
			if (filters.contains("*.*")) {
				a_fileChooser.setAcceptAllFileFilterUsed(true);
			}

			WildcardFileFilter filter = null;
			String filter_name = "";
			String filter_ext = "";
			String[] extensions_as_arguments = null;

			for (int i = 0; i < filters.size(); i += 2) {
				filter_name = filters.get(i);
				filter_ext = filters.get(i + 1);

				if (filter_ext.equals("*.*") == false) {
					if (filter_ext.contains(";")) {						
						extensions_as_arguments = getProperExtensions(filter_ext.split(";"));
						filter = new WildcardFileFilter(filter_name, extensions_as_arguments);				
					} else {
						filter = new WildcardFileFilter(filter_name, getExtention(filter_ext));
					}

					// setFileFilter also makes the filter current, so the last pattern pair is
					// selected when the dialog opens.
					a_fileChooser.setFileFilter(filter);
				}
			}
		}
	}
	
	/**
	 * An entry without a dot stays null in the result.
	 */
	private static String[] getProperExtensions(String[] extensions) {
		String[] result = new String[extensions.length];
		
		for (int i = 0; i < extensions.length; i++) {
			String cleanExtension = getExtention(extensions[i]);
			if (cleanExtension != null) {
				result[i] = cleanExtension;
			}
		}

		return result;
	}
	
	/**
	 * Returns everything after the first dot, or null if there is none: "*.txt" gives "txt",
	 * "*.tar.gz" gives "tar.gz".
	 */
	private static String getExtention(String a_extension) {
		String regex = "(?<=\\.).*$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(a_extension);

		if (matcher.find() == true) {
			return matcher.group();
		}
		
		return null;
	}
}
