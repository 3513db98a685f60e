package com.calravio.webtop.client.trusted;

import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

public class FileDialog {
    
    

    /**
     * Type of the dialog.
     * 
     */
    public enum DialogType {
        OPEN_DIALOG(JFileChooser.OPEN_DIALOG), SAVE_DIALOG(JFileChooser.SAVE_DIALOG);
        
        private int m_dialogType;
        
        private DialogType(int a_dialogType) {
            m_dialogType = a_dialogType;
        }
        
        int getType() {
            return m_dialogType;
        }
    }
    
    /**
     * Mode of the dialog (returns directory or file).
     * 
     */
    public enum FileSelectionMode {
        DIRECTORIES_ONLY(JFileChooser.DIRECTORIES_ONLY), FILES_AND_DIRECTORIES(JFileChooser.FILES_AND_DIRECTORIES), FILES_ONLY(JFileChooser.FILES_ONLY);
        
        private int m_mode;
        
        private FileSelectionMode(int a_mode) {
            m_mode = a_mode;
        }
        
        int getMode() {
            return m_mode;
        }
    }
    
    /**
     * Listener which records when the chooser frame has been closed.
     * 
     */
    private class WindowListenerForFrame extends WindowAdapter {
        
        /**
         * Value of this property identifies if the frame has been closed yet.
         */
        private boolean m_closed = false;
        
        /**
         * Just sets the flag to signal that the frame has been closed.
         * 
         * @param a_e
         *            window event
         */
        public void windowClosed(WindowEvent a_e) {
            m_closed = true;
        }
        
        /** Tells whether the frame has been closed. */
        public boolean isClosed() {
            return m_closed;
        }
    }
    
    private class FileChooserFrame extends JFrame implements ActionListener {
        
        public void actionPerformed(ActionEvent a_event) {
            String actionCommand = a_event.getActionCommand();
            // Only approve and cancel save geometry; closing the window by its border disposes the
            // frame without saving.
            if (JFileChooser.APPROVE_SELECTION.equals(actionCommand) || JFileChooser.CANCEL_SELECTION.equals(actionCommand)) {
                FileDialog.saveSizeAndLocation();
                dispose();
            }
        }
        
        @Override
        public Dimension getPreferredSize() {
            if (FileDialog.m_lastSize != null) {
                return FileDialog.m_lastSize;
            }
            return INITIAL_SIZE;
        }
    }
    
    /**
     * Key in the Cookies Properties for storing of the last selected path.
     */
    private static final String FILE_DIALOG_LAST_PATH = "file.dialog.last.path";
    
    private static final Dimension INITIAL_SIZE = new Dimension(800, 500);

    /**
     * Key in the Cookies Properties for storing of the last dialog's size (width).
     */
    private static final String FILE_DIALOG_LAST_WIDTH = "file.dialog.last.width";
    
    /**
     * Key in the Cookies Properties for storing of the last dialog's size (height).
     */
    private static final String FILE_DIALOG_LAST_HEIGHT = "file.dialog.last.height";
    
    /**
     * Key in the Cookies Properties for storing of the last dialog's horizontal position.
     */
    private static final String FILE_DIALOG_LAST_X_POSITION = "file.dialog.last.x.position";
    
    /**
     * Key in the Cookies Properties for storing of the last dialog's vertical position.
     */
    private static final String FILE_DIALOG_LAST_Y_POSITION = "file.dialog.last.y.position";
    
    /**
     * Last used dialog's position.
     */
    private static Point m_lastPosition;
    
    /**
     * Last used dialog's size.
     */
    private static Dimension m_lastSize;
    
    /**
     * Lazily created with no locking, so calls from two threads at once could create two
     * instances; the size and position fields are static and shared anyway.
     */
    private static FileDialog m_instance;
    
    private FileDialog() {
        
    }
    
    /**
     * Provides instance of this class.
     * 
     * @return single instance of this class
     */
    public static FileDialog getInstance() {
        if (m_instance == null) {
            m_instance = new FileDialog();
        }
        return m_instance;
    }
    
    /**
     * Platform specific implementation. WARNING: This method is not executed in Swing event thread!
     * 
     * @param a_multiSelect
     *            tell if mutli selection is allowed
     * @param a_title
     *            dialog title
     * @param a_dialogType
     *            dialog type
     * @param a_fileSelectionMode
     *            file selection mode
     * @param a_defaultName
     *            default name of the file
     * @param a_initialDirectory
     *            initial directory to show
     * @param a_filters
     *            file filters to be listed by the dialog
     * @return result selected by the user, or an empty string if cancel was pressed
     * @throws SecurityException
     *             if some violation is tried
     */
    public String selectOnWindows(final boolean a_multiSelect, final String a_title, DialogType a_dialogType, FileSelectionMode a_fileSelectionMode, String a_defaultName, String a_initialDirectory, List<FileFilter> a_filters)
    throws SecurityException {
        
        initSizeAndLocation();

        final StringBuilder selectionResult = new StringBuilder();
        final JFileChooser chooser = new JFileChooser() {
            @Override
            public void approveSelection() {
                // Runs on the event thread before the chooser fires APPROVE_SELECTION, so the
                // result is filled before the frame disposes and the polling loop ends.
                if (a_multiSelect) {
                    File[] selectedFiles = getSelectedFiles();
                    if (selectedFiles.length > 0) {
                        String parentDir = selectedFiles[0].getParent();
                        SystemUtil.setCookieProperty(FILE_DIALOG_LAST_PATH, parentDir);
                        // Multi-select result format: the parent directory, then "|" and each file
                        // name. Example: a dir and a.txt, b.txt gives "dir|a.txt|b.txt". Only the
                        // first file's parent is used, and nothing is appended when no files are
                        // selected.
                        selectionResult.append(parentDir);
                        for (File selectedFile : selectedFiles) {
                            selectionResult.append('|').append(selectedFile.getName());
                        }
                    }
                } else {
                    // In single mode the full path, not its parent, is stored as the last path;
                    // extractDirectory later reduces it to a directory when it names an existing
                    // file.
                    String path = getSelectedFile().getAbsolutePath();
                    SystemUtil.setCookieProperty(FILE_DIALOG_LAST_PATH, path);
                    selectionResult.append(path);
                }
                super.approveSelection();
            }
        };
        // A null initial directory counts as empty, so a lone default name becomes a path under
        // the root separator, such as "/report.txt".
        String initialPath = (a_initialDirectory != null) ? a_initialDirectory : "";
        initialPath += StringUtil.notEmpty(a_defaultName) ? File.separator + a_defaultName : "";
        // Falls back to the file-system root when neither an initial path nor a stored last path
        // exists.
        File initialDirectory = new File(File.separator);
        if (StringUtil.notEmpty(initialPath)) {
            initialDirectory = extractDirectory(initialPath);
        } else {
            String lastPath = SystemUtil.getCookieProperty(FILE_DIALOG_LAST_PATH);
            if (StringUtil.notEmpty(lastPath)) {
                initialDirectory = extractDirectory(lastPath);
            }
        }
        chooser.setCurrentDirectory(initialDirectory);
        chooser.setDialogType(a_dialogType.getType());
        chooser.setFileSelectionMode(a_fileSelectionMode.getMode());
        chooser.setMultiSelectionEnabled(a_multiSelect);
        chooser.setFileHidingEnabled(true);
        // The catch-all filter is offered only when the caller gives no filters; otherwise the
        // first given filter starts selected.
        chooser.setAcceptAllFileFilterUsed(a_filters == null || a_filters.isEmpty());

        if (a_filters != null && !a_filters.isEmpty()) {
            for (FileFilter fileFilter : a_filters) {
                chooser.addChoosableFileFilter(fileFilter);
            }
            chooser.setFileFilter(a_filters.get(0));
        }
        
        // The same path that picked the start directory is preselected as a file, but only if it
        // names an existing file, or holds the default name of a save dialog.
        String selectedFileName = StringUtil.notEmpty(initialPath) ? initialPath : SystemUtil.getCookieProperty(FILE_DIALOG_LAST_PATH);
        final File selectedFile = StringUtil.notEmpty(selectedFileName) ? new File(selectedFileName) : null;
        final boolean preselectDefaultName = a_dialogType == DialogType.SAVE_DIALOG && StringUtil.notEmpty(a_defaultName);

        Runnable setSelectedFileLater = new Runnable() {
            public void run() {
                if (selectedFile != null && (selectedFile.isFile() || preselectDefaultName)) {
                    chooser.setSelectedFile(selectedFile);
                }
            }
        };
        // Deferred to the event thread so it runs after the frame is built, and because chooser
        // state should be touched there rather than from this caller thread.
        SwingUtilities.invokeLater(setSelectedFileLater);
        
        final WindowListenerForFrame windowListenerForFrame = new WindowListenerForFrame();

        Runnable frameRunner = new Runnable() {
            
            public void run() {
                FileChooserFrame frame = new FileChooserFrame();
                chooser.addActionListener(frame);
                if (StringUtil.notEmpty(a_title)) {
                    frame.setTitle(a_title);
                }
                frame.addComponentListener(new ComponentAdapter() {
                    @Override
                    public void componentResized(ComponentEvent a_event) {
                        // Size and position are kept in static fields while the frame is open and
                        // written to the cookie properties only when approve or cancel fires.
                        m_lastSize = a_event.getComponent().getSize();
                        super.componentResized(a_event);
                    }

                    @Override
                    public void componentMoved(ComponentEvent a_event) {
                        // getLocationOnScreen needs the component to be showing, which holds once
                        // a move event arrives for a visible frame.
                        m_lastPosition = a_event.getComponent().getLocationOnScreen();
                        super.componentMoved(a_event);
                    }
                    
                    
                });
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                frame.setIconImage(ResourceFactory.makeIcon("laf/icons/infor.png").getImage());
                frame.add(chooser, BorderLayout.CENTER);
                // A saved position is reused as is; without one the frame is centred on the
                // screen.
                if (m_lastPosition != null) {
                    frame.setLocation(m_lastPosition);
                } else {
                    frame.setLocationRelativeTo(null);
                }
                // pack() sizes the frame from getPreferredSize, which returns the saved size or
                // 800x500.
                frame.pack();
                frame.setVisible(true);
                frame.addWindowListener(windowListenerForFrame);
            }
        };
        
        try {
            // build and show the frame on the event thread
            SwingUtilities.invokeAndWait(frameRunner);
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
            // The cause thrown while building the frame is rethrown unchecked, so this method ends
            // without waiting for a close.
            throw new RuntimeException(e1.getTargetException());
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            throw new RuntimeException(e1);
        }
        // The caller's thread polls every 100 ms until the frame fires windowClosed. The listener
        // is added only after setVisible, so a close before line 287 would not be seen. Interrupts
        // are swallowed, so the wait ends only when the frame closes.
        while (!windowListenerForFrame.isClosed()) {// this is used just to prevent this class from returning anything
            // before the user eventually selects some files
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {// if sleep interrupted, keep it moving
            }
        }
        return selectionResult.toString();
    }
    
    /**
     * Returns the parent only for an existing file; a path that does not exist is returned as is,
     * even when it names a file.
     */
    private File extractDirectory(String initialPath) {
        File initialDirectory = new File(initialPath);
        if (initialDirectory.isFile()) {
            initialDirectory = initialDirectory.getParentFile();
        }
        return initialDirectory;
    }
    
    /**
     * Reloads the saved geometry on every call. A value that is missing or not a number clears
     * that field, so the defaults are used. Width and height count as one pair, and x and y as
     * another.
     */
    private void initSizeAndLocation() {
        String lastWidth = SystemUtil.getCookieProperty(FILE_DIALOG_LAST_WIDTH);
        String lastHeight = SystemUtil.getCookieProperty(FILE_DIALOG_LAST_HEIGHT);

        if (StringUtil.notEmpty(lastWidth) && StringUtil.notEmpty(lastHeight)) {
            try {
                m_lastSize = new Dimension(Integer.valueOf(lastWidth), Integer.valueOf(lastHeight));
            } catch (NumberFormatException e) {
                m_lastSize = null;
            }
        } else {
            m_lastSize = null;
        }
        
        String lastXPosition = SystemUtil.getCookieProperty(FILE_DIALOG_LAST_X_POSITION);
        String lastYPosition = SystemUtil.getCookieProperty(FILE_DIALOG_LAST_Y_POSITION);

        if (StringUtil.notEmpty(lastXPosition) && StringUtil.notEmpty(lastYPosition)) {
            try {
                m_lastPosition = new Point(Integer.valueOf(lastXPosition), Integer.valueOf(lastYPosition));
            } catch (NumberFormatException e) {
                m_lastPosition = null;
            }
        } else {
            m_lastPosition = null;
        }
    }
    
    /**
     * A value is written only if it was set in this session or loaded from the cookies, so a pair
     * that was never known leaves its old stored values alone.
     */
    private static void saveSizeAndLocation() {
        if (m_lastSize != null) {
            SystemUtil.setCookieProperty(FILE_DIALOG_LAST_WIDTH, String.valueOf(m_lastSize.width));
            SystemUtil.setCookieProperty(FILE_DIALOG_LAST_HEIGHT, String.valueOf(m_lastSize.height));
        }
        if (m_lastPosition != null) {
            SystemUtil.setCookieProperty(FILE_DIALOG_LAST_X_POSITION, String.valueOf(m_lastPosition.x));
            SystemUtil.setCookieProperty(FILE_DIALOG_LAST_Y_POSITION, String.valueOf(m_lastPosition.y));
        }
    }
}
