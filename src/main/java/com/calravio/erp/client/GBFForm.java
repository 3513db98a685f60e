/*
 * Hosts a GBFTree in a scroll pane and passes menu, toolbar and tree building to its GBFHandler.
 * The constructor gives the handler its data source before asking it to build the initial form,
 * since the builder creates commands through the handler's data source. Context menus live on the
 * tree, so the form's own popup gets nothing.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.SessionDragHandler;
import com.calravio.webtop.client.TreeNode;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.InputMap;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class GBFForm extends ERPForm
{
    private GBFTree m_tree;

    public GBFForm(Backend a_backend, String a_formCode, Session a_startupSession, int a_formId, boolean a_small)
    {
        super(a_backend, a_formCode, a_startupSession);

        m_tree = new GBFTree(getFramework(), this, a_small);
        m_tree.setRowHeight(0); // force ui to calculate it

        // The width is taken from the workbook at construction time; the height is fixed.
        JScrollPane scroll = new JScrollPane(m_tree);
        // subtract a bit more than the width so that no horizontal scroll bar appears
        scroll.setPreferredSize( new Dimension( getFramework().getWorkbook().getWidth()-30, 400) );
        add(scroll, "Center");

        // allow title to show up before initialize is called
        Session session = a_startupSession;
        setTitle(session.getTitle());

        DataSource dataSource = createDataSource();
        getFourGLSessionHandler().setDataSource(dataSource);

        // Drag and drop on the tree is handled by a drag handler built from the session's id and
        // accepted drop sources.
        SessionDragHandler dragHandler = SessionDragHandler.createDragHandler(session.getID(), a_formCode, session.getDropFroms(), GBFForm.this.getFourGLSessionHandler());
        m_tree.setTransferHandler(dragHandler);

        ((GBFHandler)getFourGLSessionHandler()).buildInitialForm(m_tree, session);
    }

    /**
     * Runs the base setup first so the unsupported F5 and Ctrl+C/P/T bindings it may add can be
     * removed afterwards.
     */
    public void initialize()
    {
        super.initialize();

        // remove unsupported (i.e. not implemented) accelerators
        InputMap keyMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        keyMap.remove( KeyStroke.getKeyStroke("F5") );
        keyMap.remove( KeyStroke.getKeyStroke("ctrl pressed C") );
        keyMap.remove( KeyStroke.getKeyStroke("ctrl pressed P") );
        keyMap.remove( KeyStroke.getKeyStroke("ctrl pressed T") );
        setEnableCustomize(false);
        setShowCustomizedIcon(false);
    }

    public FormCommand[] getRightmostMenuForCommonUI()
    {
        return new FormCommand[0];
    }

    /**
     * Always creates a GBFHandler for this form; the passed form and focus flag are not used.
     */
    protected FourGLSessionHandler createFourGLSessionHandler(ERPForm a_form, String a_formCode, String a_pid, boolean a_sendFocusChanges)
    {
        return new GBFHandler(this, a_formCode, a_pid);
    }

    public FormCommand[] getMenu()
    {
        return ((GBFHandler)getFourGLSessionHandler()).getMenu();
    }

    public FormCommand[] getToolBar()
    {
        return ((GBFHandler)getFourGLSessionHandler()).getToolBar();
    }

    public TreeNode [] getNodeSelection()
    {
        return m_tree.getSelectedNodes();
    }

    public void storeNodeSelection()
    {
        m_tree.storeNodeSelection();
    }
    
    /**
     * Leaves the popup empty and reports success.
     */
    protected boolean constructPopupMenu(JPopupMenu popupMenu, Component sourceComponent)
    {
        // none returned since context menu is added to the tree itself
        return true;
    }

    /**
     * Intentionally does nothing.
     */
    public void enableKeyListenerForUnfocusableForm()
    {
    }

    public boolean isFirstResizeDone()
    {
        return( true );
    }

    public boolean canSendFileClose()
    {
        return true;
    }
}
