package com.calravio.webtop.client.trusted;

import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.TimerThread;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.progressbar.ProgressBar;
import com.calravio.webtop.client.utils.ArrayableVector;

import javax.swing.JPanel;

/**
 * Shows the progress of uploading/downloading files to/from the server on the client side
 * 
 */
public class FileTransferProgressDialog extends InternalFrame {
    
    /**
     * Thread for polling
     */
    private volatile TimerThread m_pollprogressthread = null;

    /**
     * Progress Bar Panel
     */
    private ProgressBar m_progressBar;
    
    /**
     * Progress Bar update thread period.
     */
    private static int POLLPROGRESSINTERVAL = 1;
    
    /**
     * Array that holds Progress Bar messages
     */
    private ArrayableVector<String> m_messages;

    /**
     * Title
     */
    private String m_title;

    private String m_backend;

    private boolean m_isShowing = false;

    private FileTransferer.ProgressObject progress;

    /**
     * Constructor
     * 
     * @param a_fw
     *            Framework
     */
    public FileTransferProgressDialog(Framework a_fw) {
        super(a_fw);

        // dont allow user to close the dialog
        setClosable(false);
    }

    /**
     * Initialize the progress dialog
     * 
     * @param a_backend
     *            Backend info for fetching the messages
     */
    public void init(String a_backend, String aTitle, FileTransferer.ProgressObject progress) {
        this.progress = progress; 
        m_title = aTitle;
        m_backend = a_backend;
        setTitle(m_title);
        JPanel content = new JPanel();
        content.setLayout(new FixedBoxLayout(content, 2));
        m_messages = new ArrayableVector<String>();
        setMessages();

        m_progressBar = new ProgressBar(getFramework(), true, m_messages);
        content.add(m_progressBar);
        setContent(content);
    }

    /**
     * Sets the title of the progress dialog
     */
    @Override
    public void setTitle(String title) {
        m_title = title;
        super.setTitle(m_title);
    }

    /**
     * Sets the backend
     * 
     * @param a_backend
     *            Backend info for fetching the messages
     */
    public void setBackend(String a_backend) {
        m_backend = a_backend;
    }

    /**
     * Sets the progress messages using translated resources
     */
    private void setMessages() {
        m_messages.addElement(getFramework().getResource("DLG_PROGRESS.text"));
    }

    /**
     * Shows the progress dialog as modal, then resets the progress on the server and starts the updating timer once
     * the server has answered
     */
    public void showAndStartPolling() {
        // Each tick reads the shared progress object; the percentage is cast to int, so a fraction
        // is cut off, such as 42.9 becomes 42.
        TimerThread.TimerListener listener = new TimerThread.TimerListener() {
            public void tick() {
                m_progressBar.updatePercentage((int) progress.getPercDone());
            }
        };
        // A fresh timer is made on every call, and the field now points to it. A timer from an
        // earlier call that has not been terminated keeps running without a reference.
        m_pollprogressthread = new TimerThread("Poll Progress Timer", listener, POLLPROGRESSINTERVAL);

        // The flag keeps repeated calls from showing the dialog again; nothing shown here resets
        // it after close.
        if (!m_isShowing) {
            showModal();
            m_isShowing = true;
        }

        CommLib.InvokeLater r = new CommLib.InvokeLater() {
            public void run() {
                // The timer starts only after the server answers the reset, and only if close()
                // has not cleared the field first.
                if (m_pollprogressthread != null) {
                    m_pollprogressthread.start();
                }
            }
        };

        Request req = new Request(getFramework(), "FileTransferServlet", m_backend);
        req.setArg("method", "resetProgress");
        req.send(r);
    }

    /**
     * Marks the transfer as canceled.
     */
    @Override
    public void doCancel() {
        // Only sets a flag on the shared progress object; the transfer side is expected to read
        // it. Before init the object is null and nothing happens.
        if (progress != null) {
            progress.setCanceled(true);
        }
    }

    /**
     * Stops the polling thread and closes the progress dialog
     */
    @Override
    public void close() {
        if (m_pollprogressthread != null) {
            m_pollprogressthread.terminate();
        }
        // Cleared so that a server reply arriving after close does not start a timer that was
        // already terminated.
        m_pollprogressthread = null;

        super.close();
    }
}
