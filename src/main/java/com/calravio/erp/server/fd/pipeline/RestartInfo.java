package com.calravio.erp.server.fd.pipeline;

import com.calravio.webtop.server.lang.Contract;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <CODE>RestartInfo</CODE> is used to restore the state of an execution target.
 * It does this by appending strings to a file which can be queried for
 * contained strings.
 */
class RestartInfo {

    private String m_fullFileName;

    private List m_readBuffer = new ArrayList();

    private boolean m_readBufferOK;

    /**
     * Builds the name of the restart file from 'dir', 'packageFrom' and
     * 'packageTo'.
     */
    RestartInfo(String dir, String packageFrom, String packageTo)
            throws IOException {

        m_fullFileName = dir;

        // Ensures the file name is appended as a child of 'dir' rather than concatenated onto its
        // last segment.
        if (!m_fullFileName.endsWith(File.separator)) {
            m_fullFileName = m_fullFileName + File.separator;
        }

        // The message is only non-null, and so only checked, while contracts are enabled; with
        // them off any length is accepted.
        Contract.require(!Contract.isOff() && packageFrom.length() != 2
                ? "PackageFrom id should be two characters long" : null);

        Contract.require(!Contract.isOff() && packageTo.length() != 2
                ? "PackageTo id should be two characters long" : null);

        // A packageFrom of two spaces is written as "aa" in the file name.
        m_fullFileName = m_fullFileName
                + ((!packageFrom.equals("  ")) ? packageFrom : "aa") + "-"
                + packageTo + ".txt";
    }

    /**
     * Appends 'string' to the restartinfo file and ensures it is written.
     */
    void append(String string) throws IOException {
        // Opened in append mode so earlier entries survive across runs until clear is called.
        BufferedWriter bw = new BufferedWriter(new FileWriter(m_fullFileName,
                true));
        bw.write(string);
        bw.newLine();
        bw.close();

        // Force reading in the search buffer again.
        m_readBufferOK = false;
    }

    /**
     * Returns true if (and only if) 'searchString' can be found in the
     * contents of the restart file.
     */
    boolean contains(String searchString) throws IOException {

        if (!m_readBufferOK) {
            fillReadBuffer();
        }

        // Matching is on whole lines, so 'searchString' must equal an appended string exactly.
        return m_readBuffer.contains(searchString);
    }

    /**
     * Deletes the restart file. Returns 'true' if the file was deleted,
     * 'false' otherwise.
     */
    boolean clear() {
        m_readBuffer.clear();
        m_readBufferOK = false;
        return (new File(m_fullFileName)).delete();
    }

    /**
     * Fills the read buffer, which is used as cache, from the restart file.
     */
    private void fillReadBuffer() throws IOException {

        String readLine = null;
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(m_fullFileName));
            // The buffer is only cleared once the file opened; if it is missing the old contents
            // stay and the flag stays false, so every call retries the read.
            m_readBuffer.clear();

            readLine = br.readLine();

            while (readLine != null) {
                m_readBuffer.add(readLine);
                readLine = br.readLine();
            }
            // If reading fails, the exception propagates without closing the reader and the buffer
            // holds only the lines read so far.
            br.close();

            m_readBufferOK = true;
        }

        catch (FileNotFoundException fnfe) {
            // This will occur if no entry was added yet. Just ignore.
        }
    }
}
