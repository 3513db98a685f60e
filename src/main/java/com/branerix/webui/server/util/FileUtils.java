/*
 * Copies a file to a timestamped .bak file beside it before the file is rewritten, and reports the
 * copy on a PrintStream or a Writer. Both createBackup overloads go through backup(), which
 * returns null when the path is not a regular file; in that case nothing is copied and nothing is
 * printed.
 */
package com.branerix.webui.server.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Backups of configuration files before they are rewritten.
 */
public final class FileUtils
{
    private FileUtils()
    {
    }

    /**
     * Copies an existing file to NAME.yyyyMMddHHmmss.bak beside it and reports it on the stream.
     */
    public static void createBackup(File a_file, PrintStream a_out) throws IOException
    {
        File backup = backup(a_file);
        if (backup != null && a_out != null)
            a_out.println("   Backup of " + a_file.getPath() + " created: " + backup.getPath());
    }

    public static void createBackup(String a_fileName, Writer a_out) throws IOException
    {
        File backup = backup(new File(a_fileName));
        if (backup != null && a_out != null)
        {
            // The PrintWriter is flushed but not closed, so the caller's Writer stays open and can
            // still be used.
            PrintWriter writer = new PrintWriter(a_out);
            writer.println("   Backup of " + a_fileName + " created: " + backup.getPath());
            writer.flush();
        }
    }

    private static File backup(File a_file) throws IOException
    {
        // A missing file or a directory is not an error; there is simply nothing to back up.
        if (!a_file.isFile())
            return null;
        // The timestamp has second resolution, so two backups of one file within the same second
        // get the same name.
        File backup = new File(a_file.getPath() + "." + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".bak");
        // REPLACE_EXISTING lets a second backup in the same second replace the first instead of
        // failing.
        Files.copy(a_file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return backup;
    }
}
