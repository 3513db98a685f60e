package com.calravio.webtop.server.fd.pipeline;

import java.io.File;

/**
 *         This class deletes a temporary file when it is run
 *  
 */
class GarbageCleaner implements Runnable {
    private final File m_file;

    public GarbageCleaner(File a_file) {
        m_file = a_file;
    }

    public void run(){
        // A null file is accepted and ignored, and the result of delete is not checked, so a
        // failed delete is silent.
        if (m_file != null) {
            m_file.delete();
        }
    }
}
