package com.calravio.erp.client;

import com.calravio.webtop.client.widgets.HTMLIFrame;

import java.awt.BorderLayout;

import javax.swing.SwingUtilities;

/**
 * This class handles the document viewing in ERPForms by viewing the documents in an embedded html frame.
 *
 */
public class DocumentViewerForm extends DefaultERPForm
{
    private HTMLIFrame m_frame;

    /**
     * Create the document viewer form.
     * @param backend The backend.
     * @param programName The program name.
     * @param session The session.
     */
    public DocumentViewerForm(Backend backend, String programName, Session session)
    {
        super(backend, programName, session);
        
        // Drops the container built by the parent constructor; the embedded browser takes the
        // whole form instead.
        setTopLevelContainer(null);
        
        setTitle(session.getTitle());
        
        setLayout(new BorderLayout());
        // create the browser and add it to the form
        m_frame = new HTMLIFrame(getFramework());
        // Created after the border layout is set, so the browser is added to the form itself.
        m_frame.addBrowserToParent(this);
    }
    
    @Override
    protected FourGLSessionHandler createFourGLSessionHandler(ERPForm parent, String reportSessionId, String formReportId, boolean saveHandler)
    {
    	return new DocumentViewerHandler(this, reportSessionId, formReportId, saveHandler);
    }

    /**
     * Sets the URL that this "document viewer" will display. On the event dispatch thread the call is
     * queued on the response handle thread, otherwise it is set immediately.
     * @param url The URL to display in the document viewer.
     */
    public void setUrl(final String url)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                m_frame.setUrl(url);
            }
        };

        // On the event dispatch thread the URL is handed to the response handle thread rather than
        // set directly, so the dispatch thread does not wait on the browser; from any other thread
        // it is set at once.
        if (SwingUtilities.isEventDispatchThread())
        {
            getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
        }
        else
        {
            r.run();
        }
    }

    /**
     * Dialogs are not shown heavyweight for this form.
     */
    public boolean showDialogsHeavy()
    {
        return false;
    }

    /**
     * Forward to the HTMLIFrame for special handling.
     */
    @Override
    public void onModalChildOpened()
    {
        m_frame.onModalChildOpened();
    }

    /**
     * Forward to the HTMLIFrame for special handling.
     */
    @Override
    public void onModalChildClosed()
    {
        m_frame.onModalChildClosed();
    }
}
