/*
 * Internal-frame UI delegate built on the basic Swing implementation, adding helpers that
 * subclasses can use to tell application window kinds apart by runtime class and to strip a frame
 * bare for a startup layout.
 */
package com.calravio.laf;

import com.calravio.webtop.client.Workbook;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.dialogs.RunProgramDialog;
import com.calravio.webtop.client.dialogs.StartupDialog;

import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class WebUIInternalFrameUI extends BasicInternalFrameUI {
    public WebUIInternalFrameUI(JInternalFrame frame) {
        super(frame);
    }

    /**
     * Turns off every window control and removes the icon, border and menu bar, so the frame shows
     * only its content.
     */
    protected void setStartupLayout(JInternalFrame frame) {
        frame.setClosable(false);
        frame.setResizable(false);
        frame.setMaximizable(false);
        frame.setIconifiable(false);
        frame.setFrameIcon(null);
        frame.setBorder(null);
        frame.setJMenuBar(null);
    }

    /**
     * Each check tests the frame's runtime class, so subclasses match too, and a null frame gives
     * false.
     */
    protected boolean isStartup(JInternalFrame p_startup) {
        return p_startup != null && p_startup instanceof StartupDialog;
    }

    protected boolean isInternalPopup(JInternalFrame p_dlg) {
        return p_dlg != null && p_dlg instanceof Workbook.InternalFrame;
    }

    protected boolean isModalDialog(JInternalFrame p_dlg) {
        return p_dlg != null && p_dlg instanceof ModalDialog;
    }

    protected boolean isRunProgramDialog(JInternalFrame p_dlg) {
        return p_dlg != null && p_dlg instanceof RunProgramDialog;
    }
}
