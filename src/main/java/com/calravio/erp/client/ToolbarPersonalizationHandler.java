/*
 * Serialises an ordered toolbar layout into a small XML string and posts it to CustomizeServlet's
 * save method for one form code, session mode and index. save wraps the request in a Runnable that
 * runs at once on the response handling thread, or is queued there from any other thread, so the
 * request is always built and sent on that thread. Each list entry is an array whose first element
 * is a command name, or the separator type's text, and whose second element is a type.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.CommandType;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.ResponseHandleThread;

import java.util.List;

public class ToolbarPersonalizationHandler 
{

    private static final String START_TAG = "<";
    private static final String END_TAG = ">";
    private static final String FINAL_START_TAG = "</";
    private static final String FINAL_END_TAG = "/>";
    private static final String SESSION_TAG_LABEL = "SESSION";
    private static final String ICON_TAG_LABEL = "ICONORDERS";
    private static final String SESSION_START_TAG = START_TAG + SESSION_TAG_LABEL + END_TAG;
    private static final String SESSION_END_TAG = FINAL_START_TAG + SESSION_TAG_LABEL + END_TAG;
    private static final String ICON_START_TAG = START_TAG + ICON_TAG_LABEL + END_TAG;
    private static final String ICON_END_TAG = FINAL_START_TAG + ICON_TAG_LABEL + END_TAG;
    private static final String SEPARATOR_TAG = "<SEPARATOR/>";
    private static final String COMMAND_ICON_START_TAG = START_TAG + "COMMANDICON";
    private static final String SPACE = " ";
    private static final String QUOTE = "\"";
    private static final String NAME_EQUALS = "NAME=";
    private static final String TYPE_EQUALS = "TYPE=";

    public static void save(final List<String[]> toolbarItems, final String sessionMode, final String sessionIndex, final Framework framework, final String formCode) throws Exception
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                Request request = framework.getCommLib().createRequest("CustomizeServlet", "erp");
                request.setArg("method", "save");
                request.setArg("sessionCode", formCode);
                request.setArg("sessionMode", sessionMode);
                request.setArg("sessionIndex", sessionIndex);
                request.setArg("sessionCustomization", getCustomizationXMLAsString(toolbarItems));
                request.send(false, true, false);
            }
        };
        
        // When queued, save returns before the request is sent, so failures inside run never reach
        // the caller.
        if(ResponseHandleThread.isResponseHandleThread())
            runnable.run();
        else
            framework.getCommLib().getResponseHandleThread().addRunnable(runnable);
    }

    /**
     * Wraps the icon order list in a SESSION element.
     */
    private static String getCustomizationXMLAsString(List<String[]> toolbarItems)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(SESSION_START_TAG);
        buffer.append(getIconOrdersXMLAsString(toolbarItems));
        buffer.append(SESSION_END_TAG);

        return buffer.toString();
    }

    /**
     * Separator entries need only element 0; others need two elements. E.g. [["print","X"]] gives
     * <ICONORDERS><COMMANDICON NAME="print" TYPE="X" /></ICONORDERS>, with values written
     * unescaped.
     */
    private static String getIconOrdersXMLAsString(List<String[]> toolbarItems)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(ICON_START_TAG);

        for(String[] item : toolbarItems)
        {
            if (item[0].equals(CommandType.SEPARATOR.toString()))
            {
                buffer.append(SEPARATOR_TAG);
            }
            else
            {
                buffer.append(COMMAND_ICON_START_TAG);
                buffer.append(SPACE);
                buffer.append(NAME_EQUALS);
                buffer.append(QUOTE);
                buffer.append(item[0]);
                buffer.append(QUOTE);
                buffer.append(SPACE);
                buffer.append(TYPE_EQUALS);
                buffer.append(QUOTE);
                buffer.append(item[1]);
                buffer.append(QUOTE);
                buffer.append(SPACE);
                buffer.append(FINAL_END_TAG);
            }
        }

        buffer.append(ICON_END_TAG);

        return buffer.toString();
    }
}
