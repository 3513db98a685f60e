package com.calravio.erp.server.fd.pipeline;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fd.pipeline.SessionPipeLine;
import com.calravio.webtop.server.fd.pipeline.document.FormProperties;
import com.calravio.webtop.server.fd.pipeline.document.JavaSourceDocument;
import com.calravio.webtop.util.StringUtil;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The MMTProcessor forms a single java class from a multimodule
 * session with controller and one or more satellites.
 *
 */ 
public class MMTProcessor
    {
    /**
     * Merge the controller sourcecode and all satellite sessions into a single source file.
     * @param controller -- Java sourcecode for the controller session.
     * @param satellites -- a list of JavaSourceDocument's for the satellite sessions.
     */
    public JavaSourceDocument merge(JavaSourceDocument controller, List satellites)
        {
        // replicate source for controller session
        FormProperties formProp = (FormProperties) controller.getSessionProperties();
        // This changes the controller's own FormProperties object, so the controller document also
        // reports mode "mmt" afterwards.
        formProp.setMode("mmt");
        JavaSourceDocument jsd = new JavaSourceDocument(formProp, controller.getDestinationDir());
        PrintWriter writer = jsd.getStringPrintWriter();
        // The controller must be printed first because it resets m_vars and leaves its class and
        // constructor open for the satellites to add to.
        printController(writer, controller);

        // add implementation for each satellite session
        for (int i = 0; i < satellites.size(); i++)
            printSatellite(writer, (JavaSourceDocument)satellites.get(i), i+1);
        
        // add code which creates the tabs for all satellite sessions
        printSatelliteTabs(writer);

        writer.close();
        return jsd;
        }

    /**
     * Print MMT-controller session ....
     * <br>reads sourcecode for this session from "reader"
     * <br>writes appropriate fragments to "writer"
     * <br>collects new class/instance variables in m_vars for later substitution
     * into the satellite sections. Note that these are "implementation name level"
     * and thus function level. So duplication is avoided by adding an
     * identifying index to each. The controller is 0.
     */
    private void printController(PrintWriter writer, JavaSourceDocument sjd)
        {
        // Fresh map per merge, so variables renamed in a previous merge never leak into this one.
        m_vars = new HashMap(100);
        String sessId = sjd.getSessionProperties().getSessionId();
		BufferedReader reader = new BufferedReader(sjd.getReader());
        writer.println("\n\n//------------ MMT session with controller " + sessId + " -----------");
        
        try
            {
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                {
                boolean keep = true;
                // The header lines are matched by substring, so any line merely containing "public
                // class " plus the session id is rewritten too.
                if (line.indexOf("public class " + sessId) >= 0)
                    line = "public class " + sessId + "mmt extends ERPForm";
                else if (line.indexOf("public " + sessId) >= 0)
                    line = "public " + sessId + "mmt";
                else if (line.indexOf("super(") >= 0)
                    line = StringUtil.replace(line, "\"detail\"", "\"mmt\"");
                else if (line.indexOf("addCommand(\"sessionbuttonbar\"") >= 0)
                    keep = false;     // leave out session button-bar
                else if (line.indexOf("handler.setTitle") >= 0)
                    {
                    // modify title to main session and submode title
                    line = StringUtil.replace(line, ");",
                                ",\"" + ((FormProperties) sjd.getSessionProperties()).getSecondarySessionTitle() + "\");");
                    }
                else if (line.trim().equals("}"))
                    {
                    // close of the setWindow method in the controller session;
                    keep = false;
                    // The three lines after a lone closing brace are dropped unread as the end of
                    // setWindow; printSatelliteTabs writes a new ending. Any brace-only line
                    // earlier in the source triggers this too.
                    reader.readLine();
                    reader.readLine();
                    reader.readLine();
                    }
                else
                    // change class and instance variables, if any, so that they can be used in all sessions
                    line = substituteVariables(findNewVariable(line, 0));
                if (keep)
                    writer.println(line);
                }
            }
        catch (Exception e)
            {
            // A partly merged document must not be returned as if the merge had succeeded.
            throw ExecutionException.createGeneratorException("Could not merge session " + sessId, e, false);
            }
        }

    /**
     * Print satellite session ....
     * <br>reads sourcecode for this session from "reader"
     * <br>writes appropriate fragments to "writer".
     * <br>collects new class/instance variables in m_vars for later substitution
     * Note that these are "implementation name level"
     * and thus function level. So duplication is avoided by adding an
     * identifying index to each.
     */
    private void printSatellite(PrintWriter writer, JavaSourceDocument sjd, int index)
        {
        // Clearing drops the controller's renames, so only this satellite's names and the d0 to
        // d-index mapping apply here.
        m_vars.clear();
        m_vars.put("d0", "d" + index);
		BufferedReader reader = new BufferedReader(sjd.getReader());
        writer.println("\n\t  //-------------  satellite " + index + " (" + sjd.getSessionProperties().getSessionId() + ") --------\n");
        boolean header = true;
        
        try
            {
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                {
                // Everything up to and including the first line containing "CommandsERP" is
                // skipped, because the controller already supplied the class header.
                if (header)
                    {
                    if (line.indexOf("CommandsERP") >= 0)
                        header = false;
                    continue;
                    }

                boolean keep = true;
                if (line.indexOf("createERPHandler") > -1)
                    {
                    // The line after createERPHandler is dropped along with it.
                    reader.readLine();
                    keep = false;
                    }
                else if (line.indexOf("setDataSource") > -1)
                    {
                    // do nothing
                    // (datasource is set by createXTab)
                    keep = false;
                    }
                else if (line.indexOf("createDataSource") >= 0)
                    line = StringUtil.replace(line, "DataSource d0 = createDataSource(\"0",
                                                    "DataSource d" + index + " = createDataSource(\"" + index);
                else if (line.indexOf("createXTab") >= 0)
                    line = StringUtil.replace(substituteVariables(findNewVariable(line, index)),
                                                    "\"0\");",
                                                    "\"" + index + "\");");
                else if (line.indexOf("handler.setTitle") >= 0)
                    // modify title to main session and submode title
                    line = "\t  handler.setTitle(\"" + index + "\","
                                +				" \"" + m_titles[index-1][0] + "\","
                                +				" \"" + m_titles[index-1][1] + "\");\n";
                else if (line.indexOf("addSeparator(") >= 0)
                    line = StringUtil.replace(line, "\"0\"", "\"" + index + "\"");
                else if (line.indexOf("addFakeCommand(") >= 0)
                    line = StringUtil.replace(line, "\"0\"", "\"" + index + "\"");
                else if (line.trim().equals("}"))
                    {
                    // close of the setWindow method in the satellite session;
                    keep = false;
                    reader.readLine();
                    reader.readLine();
                    reader.readLine();
                    }
                else
                    {
                    // Appending the index as a final argument works only when ");" ends the call;
                    // for satellite 2, "addCommand(x);" becomes "addCommand(x, \"2\");".
                    if (line.indexOf("addCommand") >= 0
                            || line.indexOf("newCommand") >= 0
                            || line.indexOf("createXContainer(\"-1\")") >= 0)
                        line = StringUtil.replace(line, ");", ", \"" + index + "\");");
                    else if (line.indexOf("setTopLevelGroup") >= 0)
                        line = StringUtil.replace(line, ");", ", \"" + index + "\");");
                    // change class and instance variables, if any, so that they can be used in all sessions
                    line = substituteVariables(findNewVariable(line, index));
                    }
            
                if (keep)
                    writer.println(line);
                }
            }
        catch (Exception e)
            {
            throw ExecutionException.createGeneratorException("Could not merge session " + sjd.getSessionProperties().getSessionId(), e, false);
            }
        }

    /**
     * At the end of the last satellite
     * print methods etc. for the creation
     * of tabs towards the satellites.
     *
     * Then finish the file.
     * @param writer
     */
    private void printSatelliteTabs(PrintWriter writer)
        {
        writer.println("\n\t  //------ create tabs for (all) satellite sessions ------");
        String tabWidget = "w_tabs";
        // The tab widget itself is tagged with session "0", the controller.
        writer.println("\t  XTab " + tabWidget + " = WF.createXTab(true, \"0\");");

        for (int i = 0; i < m_titles.length; i++)
            {
            // one tab page per satellite, holding that satellite's container
            String tabPage = "w_sat" + (i+1);
            // Container names match the c-index names findNewVariable gives each satellite's c0,
            // so satellite 1 is placed in c1.
            String container = "c" + (i+1);
            writer.println("\t  XTab.TabPage " + tabPage + " = " + tabWidget + ".addTabPage("
                        +							"\"" + m_titles[i][0] + "\", " + container + ", \"" + (i+1) + "\");");
            }
        writer.println("\t  c0.addWidget(" + tabWidget + ");\n");
        writer.println("\t  handler.setSatelliteTabWidget(" + tabWidget + ");");

		// close controller session
        writer.println("\t}\n" +
                        "\tpublic void setWindow(JSObject a_window){super.setWindow(a_window);}\n" +
                        "}");
        }

    /**
     * Some variables are created inside the wrong procedure
     * when making multiple sessions.
     * We replace these variable declarations to reside at
     * class level. On initialization we need to automatically
     * add session (tab) id and session module.
     * <br>  Because in the session code in all satellites the
     * same types of variables are generated we:
     *	<br>	- add an identifying digit to the namespace of each variable
     *	<br>	  and make it a class variable definition (fill c0 for the main session)
     *  <br>	- do this in all satellite sessions -- not just for the controller.
     * <br> We gather info on each "variable" in a Map: the replacement of these
     * variable names takes place at the end, as to avoid to early replacement of
     * variables that later on turn out to be variables with a substring name.
     * @param line
     * @param offset index of the session (0 for the controller)
     * @return line with the declared variable renamed; or else return line
     *         unchanged (when no variable is found)
     */
    private String findNewVariable(String line, int offset)
        {
        // A result below 4 also covers the case where " = " is missing (-1), and it skips
        // declarations too short to hold a type and a name.
        if (line.indexOf(" = ") < 4)
            return line;
        String decl2 = line.substring(0, line.indexOf(" = ")).trim();
        int space = decl2.indexOf(' ');
        // With no space in the left-hand side there is no type: a plain assignment such as
        // "x = 1" declares nothing and is left as it is.
        if (space < 0)
            return line;
        String type = decl2.substring(0, space);
        String name = decl2.substring(space+1);
        String nt_new = null;
        String prefix = null;
        // c0 is the session's top container and is renamed whole: c0 in satellite 3 becomes c3.
        if (name.equals("c0"))
            nt_new = "c" + offset;
        else if (name.length() == 1)
             return line;       // leave (spurious) simple variables as they are
        else if (name.startsWith("CMD_"))
            prefix = "CMD_";
        else if (name.startsWith("w"))
            prefix = "w";
        else if (name.startsWith("c"))
            prefix = "c";
        else if (name.startsWith("g"))
            prefix = "g";
        else
            return line;            // not a variable we need to look at
        if (nt_new == null)
            {
            // insert the session index after the prefix
            String suffix = name.substring(prefix.length());
            if (suffix.length() == 0)
                nt_new = prefix + offset;
            else
                nt_new = prefix + offset + "_" + suffix;
            }
        
        // Recording the rename lets later lines in the same session use the new name via
        // substituteVariables.
        m_vars.put(name, nt_new);
        return StringUtil.replace(line, decl2, type + " " + nt_new);
        }

    /**
     * Spawn new variable names in the input string
     * @param line
     * @return line with all variables in m_vars substituted
     */
    private String substituteVariables(String line)
        {
        for (Iterator it = m_vars.keySet().iterator(); it.hasNext();)
            {
            String key = (String)it.next();
            StringBuffer sb = new StringBuffer();
            int pos = 0;
            // A match counts only when bounded by a separator on each side, so c1 inside c12 or a
            // longer name is left alone.
            for (int k = line.indexOf(key, pos); k >= 0; k = line.indexOf(key, pos))
                {
                char before = (k > 0)? line.charAt(k-1): ' ';
                char after = (k+key.length() < line.length())? line.charAt(k+key.length()): ' ';
                boolean stop = (before == ',' || before == ' ' || before == '(')
                            && (after == ',' || after == ' ' || after == ')' || after == '.' || after == ';');
                if (stop)
                    {
                    sb.append(line.substring(pos, k));
                    // The mark before the new name keeps a later key equal to it (c0 becomes c1,
                    // a column c1 becomes c1_1) from renaming it again; marks go at the end.
                    sb.append('\u0001').append((String)m_vars.get(key));
                    }
                else
                	sb.append(line.substring(pos, k+key.length()));
                pos = k + key.length();
                }

            // pos stays 0 when the key never occurs, and the line is then left unchanged.
            if (pos > 0)
            	{
                sb.append(line.substring(pos));
                line = sb.toString();
                }
            }
        return line.replace("\u0001", "");
        }

    /**
     * Rows are per satellite, in order: [i][0] is the tab and main title and [i][1] is the submode
     * title; they must be set before merge.
     */
    String m_titles[][];

    SessionPipeLine m_sessionPipeline;
    Map m_vars;

    }
