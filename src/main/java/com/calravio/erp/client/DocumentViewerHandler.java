package com.calravio.erp.client;

/**
 * This class handles form document viewing by using a document viewer (an internal html frame).
 * It handles two cases:
 * 1)  Opening a file from the server
 * 2)  A BrowserStart request from the session
 *
 */
public class DocumentViewerHandler extends com.calravio.erp.client.FourGLSessionHandler
{
    /**
     * Creates the DocumentViewerHandler.
     *
     * @param form          The form.
     * @param programName   The program name.
     * @param sessionNumber The session number.
     * @param sessionType   The session type.
     */
    public DocumentViewerHandler(com.calravio.erp.client.ERPForm form, String programName, String sessionNumber, boolean sessionType)
    {
        super(form, programName, sessionNumber, sessionType);
    }

    /**
     * Overrides the default behavior of opening files by simply calling the method
     * on the form which loads the specified URL into the internal html frame.
     */
    @Override
    protected void openFileFromServer(String url, String fileName, boolean param)
    {
        // if running within the applet, then forward the call to our parent
        // which should be the DocumentViewerForm class.  It will set the URL
        // on the frame.
        if (getFramework().getWebtop().isStartedAsApplet())
        {
            ((DocumentViewerForm)getForm()).setUrl(url);
        }
    }

    /**
     * When the BrowserStart is used, open the resulting URL internally
     * with our internal browser control.
     */
    @Override
    protected void handleBrowserStart(Session.BrowserStart bs)
    {
        // only handled when running as applet
        if (getFramework().getWebtop().isStartedAsApplet())
        {
            ((DocumentViewerForm)getForm()).setUrl(bs.getUrl());
        }
    }
}
