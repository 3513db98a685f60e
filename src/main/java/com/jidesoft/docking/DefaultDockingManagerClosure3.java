/*
 * Window listener that keeps dockingManager.floatingContainers ordered by activation. When
 * bringToFrontOnActivate is on and the activated window is a FloatingContainer, that container is
 * moved to index 0.
 */
package com.jidesoft.docking;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DefaultDockingManagerClosure3 extends WindowAdapter {
final DefaultDockingManager dockingManager;

DefaultDockingManagerClosure3(DefaultDockingManager dockingManager) {
    this.dockingManager = dockingManager;
}

public void windowActivated(WindowEvent e) {
    boolean checkFlag = DefaultDockingManager.checkFlag;
    if (dockingManager.bringToFrontOnActivate) {
        Window window = e.getWindow();
        if (checkFlag || window instanceof FloatingContainer) {
            FloatingContainer container = (FloatingContainer) window;
            // indexOf returns -1 for a container that is not in the list; since -1 is not 0, that
            // container is then inserted at the front.
            int index = dockingManager.floatingContainers.indexOf(container);
            // move the container to the front unless it is already the first one
            if (checkFlag || index != 0) {
                if (!checkFlag) {
                    // Removing before inserting keeps each container in the list once, e.g. [A, B,
                    // C] with C activated becomes [C, A, B].
                    dockingManager.floatingContainers.remove(container);
                }
                dockingManager.floatingContainers.add(0, container);
            }
        }
    }
}
}
