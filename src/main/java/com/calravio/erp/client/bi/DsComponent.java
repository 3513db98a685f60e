package com.calravio.erp.client.bi;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;

/**
 * This class provides the basic functionality of all 3GL components that can
 * receive the focus. Some of them are also container mapped by subclass
 * DsContainer .
 * 
 */
public abstract class DsComponent extends DsObject implements FocusListener, KeyListener {
    protected JComponent m_Component = null;

    protected int m_cursor = 0;

    // Used to prevent some keys to be sent more than once
    protected boolean m_focusGained = false;

    protected DsPage m_page;

    protected String m_dragName = null;

    public DsComponent(DsMessageServer msgServer, int oid, String createMsg) {
        super(msgServer, oid, createMsg);
    }

    /**
     * Allow base class to free the object's resources. See DsObject.dispose.
     * DsComponent removes itself from the parent container.
     */
    public void dispose() {
        super.dispose();
        if (m_Parent != null) {
            if (Debug.isTraceOn(2)) {
                System.out.println("##DsObject.dispose: remove from parent");
            }
            m_Parent.remove(this);
        }
    }

    /**
     * Allow base class to free the object's resources. See DsObject.dispose.
     * Once removed from the target platform, the DsComponent AFC component can
     * be freed.
     */
    protected void removeObject() {
        m_Component = null;
        super.removeObject();
    }

    /**
     * Return the DsComponent's JComponent component.
     * 
     * @return JComponent
     */
    public final JComponent getComponent() {
        return m_Component;
    }

    /**
     * See DsObject.addListeners.
     */
    protected void addListeners() {
        m_Component.addFocusListener(this);
        super.addListeners();
    }

    /**
     * Set the focus to the DsComponent AFC component.
     */
    protected void setFocus() {
        // Skipped while this component already holds focus, so focusGained does not report the
        // same focus change back to the server a second time.
        if (m_focusGained == false) {
            super.setFocus();
            if (m_Component != null) {
                m_Component.requestFocusInWindow();
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // FocusListener interface
    // ////////////////////////////////////////////////////////////////////////
    public void focusGained(FocusEvent e) {
        // Disabled components ignore focus events; containers always return false here and so
        // never report focus.
        if (isFocusAllowed()) {
            boolean pageMode = isPageMode();
            m_focusGained = true;
            if (m_page != null) {
                m_page.savePageFocus(this, true);
            }

            // A focus event is sent only when another object held focus before, which stops a
            // server-initiated setFocus from echoing back as a new event.
            DsObject activeObject = getMWinFocusObject();
            if (activeObject != null && activeObject != this) {
                setMWinFocusObject();
                // In page mode the page tracks focus through savePageFocus, so no set-focus event
                // is sent to the server.
                if (pageMode == false) {
                    DsMessage dsMes = new DsMessage();
                    dsMes.setSetFocusEvent();
                    sendEvent(dsMes, true);
                }
            }
        }
    }

    public void focusLost(FocusEvent e) {
        // Clearing the flag makes keyTyped and keyPressed ignore keys until focus returns, and
        // allows setFocus to request focus again.
        m_focusGained = false;
    }

    /**
     * Test whether the DsComponent AFC component is enabled.
     * 
     * @return boolean
     */
    public boolean isFocusAllowed() {
        boolean rc = false;
        if (m_Component != null) {
            rc = m_Component.isEnabled();
        }
        return rc;
    }

    /**
     * Builds "host/group/item/data" from a drag name of the form "group.item"; for example a host
     * "h", the name "ord.line" and the data "42" give "h/ord/line/42". Null is returned when the
     * host, the drag name or the data is missing, or when the name contains no dot.
     */
    public String getDragEntity() {
        StringBuffer target = new StringBuffer();
        String host = m_MsgServer.getTopTierHost();
        if (host == null || m_dragName == null)
            return null;
        target.append(host).append('/');
        // Only the first dot splits the name, so "a.b.c" gives the group "a" and the item "b.c".
        int dotMark = m_dragName.indexOf('.');
        if (dotMark == -1)
            return null;
        String group = m_dragName.substring(0, dotMark);
        String item = m_dragName.substring(dotMark + 1);
        target.append(group).append('/').append(item).append('/');

        String data = getDragData();
        if (data == null)
            return null;
        target.append(data);
        return target.toString();
    }

    /**
     * No drag data by default, so getDragEntity returns null unless a subclass overrides this.
     */
    public String getDragData() {
        return null;
    }

    /**
     * Update a DsComponent AFC component.
     * 
     * @param dsMsg
     *            encapsulated server request
     */
    protected void changeObject(DsMessage dsMsg) throws ThreeGLException {

        boolean xPresent = false;
        // Presence flags are kept apart from the values so that a coordinate or size of 0 sent by
        // the server is still applied; an attribute that is absent keeps the component's current
        // value.
        boolean yPresent = false;
        boolean widthPresent = false;
        boolean heightPresent = false;
        int widthValue = 0;
        int heightValue = 0;
        int xValue = 0;
        int yValue = 0;
        int stateValue = 0;

        Hashtable attrList = dsMsg.getAttributes();
        // Handled attributes are removed from the table so that super.changeObject only sees the
        // ones this class did not consume; unknown types skip the removal through the continue in
        // the default branch.
        for (Enumeration e = attrList.elements(); e.hasMoreElements();) {
            DsAttribute attribute = ((DsAttribute)e.nextElement());
            int attrName = attribute.getType();

            switch (attrName) {
            case 2: // Background Color
                m_Component.setBackground(new Color(attribute.getValueInt()));
                break;
            case 3: // X
                xPresent = true;
                xValue = attribute.getValueInt();
                break;
            case 4: // Y
                yPresent = true;
                yValue = attribute.getValueInt();
                break;
            case 5: // Width
                widthPresent = true;
                widthValue = attribute.getValueInt();
                break;
            case 6: // Height
                heightPresent = true;
                heightValue = attribute.getValueInt();
                break;
            case 11: // Name
            case 14:
                m_Component.setName(attribute.getValueString());
                break;
            case 69: // State
                stateValue = attribute.getValueInt();
                break;
            case 126: // Cursor
            case 231:
                m_cursor = attribute.getValueInt();
                setCursor();
                break;

            case 250: // Enabled
                m_Component.setEnabled(attribute.getValueBool());
                break;
            case 335: // Visible
                m_Component.setVisible(attribute.getValueBool());
                break;
            case 339: // TabStop
                break;
            case 345: // DragName
                m_dragName = attribute.getValueString();
                break;
            default:
                continue;
            }
            // Removing from the Hashtable while enumerating its elements is tolerated here because
            // Hashtable enumerations are not fail-fast.
            attrList.remove(new Integer(attrName));
        }

        // Geometry and state are applied only after every attribute has been read, so X, Y, width
        // and height arriving in one message result in a single location and size change, whatever
        // their order in the table.
        setXY(xPresent, yPresent, xValue, yValue);
        setWidthHeight(widthPresent, heightPresent, widthValue, heightValue);
        // State is applied after geometry, so a "get focus" or "visible" state acts on the
        // component at its new position and size.
        setState(stateValue);
        super.changeObject(dsMsg);
    }

    protected void afterChange() {
        updateGeometry();
        super.afterChange();
    }

    /**
     * Retrieve the current value(s) of DsComponent AFC component attribute(s).
     * Return the DsComponent object's property if its attribute(s)
     * corresponding AFC attribute(s) has (have) been retrieved.
     * 
     * @param resDsMes
     *            encapsulated server request
     */
    protected DsMessage getObject(DsMessage resDsMes) {
        Enumeration e;

        DsMessage result = super.getObject(resDsMes);

        Hashtable attrList = resDsMes.getAttributes();
        for (e = attrList.elements(); e.hasMoreElements(); ) {
            int aidx;
            DsAttribute tmpattr;

            tmpattr = ((DsAttribute)e.nextElement());
            aidx = tmpattr.getType();
            switch (aidx) {

            case 2: // Background color
                // The AWT ARGB value is converted back to the server's colour encoding, while
                // changeObject passes the server value straight into new Color.
                tmpattr.setValue(afcRgbToBaanRgb(m_Component.getBackground().getRGB()));
                break;

            case 3: // X-coordinate
                int x = m_Component.getLocation().x;
                tmpattr.setValue(x);
                break;

            case 4: // Y-coordinate
                int y = m_Component.getLocation().y;
                tmpattr.setValue(y);
                break;

            case 5: // Width
                int width = m_Component.getSize().width;
                tmpattr.setValue(width);
                break;

            case 6: // Height
                int height = m_Component.getSize().height;
                tmpattr.setValue(height);
                break;

            case 11: // Name
                tmpattr.setValue(m_Component.getName());
                break;

            case 126: // Cursor
            case 231:
                tmpattr.setValue(m_cursor);
                break;

            case 250: // Enabled
                tmpattr.setValue(m_Component.isEnabled());
                break;

            case 335: // Visible
                tmpattr.setValue(m_Component.isVisible());
                break;

            case 339: // TabStop status
                break;

            default:
                continue;

            }
            // Only the attributes this class answered are added to the result; the default branch
            // skips the rest.
            result.addAttribute(tmpattr);
        }
        return (result);
    }

    /**
     * Set the state of the AFC component.
     * 
     * @param stateValue
     *            a DsNsetState value to be applied to the AFC component
     */
    protected void setState(int stateValue) throws ThreeGLException {
        // 0 means that no state attribute was sent; any other unlisted value throws.
        if (stateValue == 0 || m_Component == null)
            return;

        switch (stateValue) {
        case 1: // visible
            m_Component.setVisible(true);
            break;
        case 2: // invisible
            m_Component.setVisible(false);
            break;
        case 3: // repaint
            m_Component.repaint();
            break;
        case 4: // stack below
            if (m_Component.getParent() != null) {
            }
            break;
        case 5: // stack above
            if (m_Component.getParent() != null) {
            }
            break;
        case 6: // get focus
            setFocus();
            break;
        case 7: // give focus to the main window
            getMainWindow().setFocus();
            break;
        case 8: // active
            m_Component.setEnabled(true);
            break;
        case 9: // inactive
            m_Component.setEnabled(false);
            break;
        default:
            throw (new ThreeGLException("Attribute value " + stateValue + " not " + "supported as a value of DsNsetState for object " + this));
        }
    }

    /**
     * Apply the X, Y attributes modifications to the AFC component.
     * 
     * @param newx
     *            if true, use specified x value; otherwise use current x value
     * @param newy
     *            if true, use specified y value; otherwise use current y value
     * @param x
     *            new X-coordinate value (only if newx is true)
     * @param y
     *            new y-coordinate value (only if newy is true)
     */
    protected void setXY(boolean newx, boolean newy, int x, int y) {
        // m_Parent is dereferenced below, so a component with a geometry change is expected to
        // have a parent.
        if ((!newx && !newy) || m_Component == null)
            return;

        Point location = m_Component.getLocation();
        BiLayoutManager lmgr = m_Parent.getLayout();

        if (newx == false)
            x = location.x;
        if (newy == false)
            y = location.y;

        m_Component.setLocation(x, y);
        // The layout manager is also told the position, so a later layout pass does not move the
        // component back.
        if (lmgr != null)
            lmgr.setCompPosition(m_Component, new Point(x, y));
    }

    /**
     * Apply the width, height attributes modifications to the AFC component.
     * 
     * @param newwidth
     *            if true, use specified width value; otherwise use current width
     *            value
     * @param newheight
     *            if true, use specified height value; otherwise use current
     *            height value
     * @param width
     *            new width value (only if newwidth is true)
     * @param height
     *            new height value (only if newheight is true)
     */
    protected void setWidthHeight(boolean newwidth, boolean newheight, int width, int height) {

        if ((!newwidth && !newheight) || m_Component == null) {
            return;
        }

        BiLayoutManager lmgr = m_Parent.getLayout();
        Dimension dimension;

        // With a layout manager, the size it has stored is the current one, and not the
        // component's actual size.
        if (lmgr == null) {
            dimension = m_Component.getSize();
        }
        else {
            dimension = lmgr.getCompDimension(m_Component);
        }

        if (newwidth == false)
            width = dimension.width;
        if (newheight == false)
            height = dimension.height;

        if (lmgr == null) {
            m_Component.setSize(width, height);
        }
        else {
            lmgr.setCompDimension(m_Component, new Dimension(width, height));
        }
    }

    /**
     * Apply the font attribute to the AFC component.
     */
    protected void setFont() {
        if (m_Component == null || m_Font == null)
            return;
        m_Component.setFont(m_Font.getFont());
    }

    protected void setDefaultFont() {
        if (m_Font == null) {
            m_Font = DsFont.getDefaultFont();
            setFont();
        }
    }

    /**
     * Apply the cursor attribute to the AFC component.
     */
    private void setCursor() throws ThreeGLException {
        Cursor cursor;

        if (m_Component == null)
            return;
        int cursToSet = m_cursor;

        // In context help mode the help cursor is shown instead
        if (getMainWindow().inContextHelpMode() == true) {
            // Cursor 8 is what this code sets while context help mode is on; m_cursor keeps the
            // requested value so it can be restored later.
            cursToSet = 8;
        }

        cursor = getCursor(cursToSet);

        // The cursor is set while holding the AWT tree lock of the main window, which keeps it
        // from changing while that tree is in use.
        synchronized (getMainWindow().m_Component.getTreeLock()) {
            m_Component.setCursor(cursor);
        }
    }

    /**
     * Force update of the DsMWindow after the size of a child component has
     * changed
     */
    protected void updateGeometry() {
        // Only components with a native peer, that is ones already displayed, make the main window
        // resize to its preferred size.
        if (m_Component != null && m_Component.isDisplayable()) {
            JComponent comp = m_Component;
            JComponent mwin = getMainWindow().getComponent();
            Dimension mwinCurDim = mwin.getSize();
            Dimension mwinPrefDim = mwin.getPreferredSize();

            if (mwinPrefDim.height != mwinCurDim.height || mwinPrefDim.width != mwinCurDim.width) {
                mwin.setSize(mwinPrefDim);
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // KeyListener interface
    // ////////////////////////////////////////////////////////////////////////
    public void keyTyped(KeyEvent e) {
        if (m_focusGained == true) {
            DsMessage convEvent;

            if (getMainWindow().inContextHelpMode() == true) {
                e.consume();
            }
            else if (reportKeyPress(e) == true) {
                convEvent = DsKeys.toBaanKeyEvent(e);
                if (convEvent != null) {
                    boolean isTerminated = false;
                    // In page mode, Enter first runs the page's default action; the key goes to
                    // the server only if that action did not end the handling.
                    if (e.getKeyChar() == KeyEvent.VK_ENTER && isPageMode()) {
                        isTerminated = getActivePage().defaultAction();
                    }
                    if (isTerminated == false) {
                        // The page is synchronised before the key event is sent, so the server
                        // sees the current field values.
                        syncPage(false);
                        sendEvent(convEvent, true);
                    }
                    e.consume(); // no further treatment !
                }
            }
        }
    }

    public void keyPressed(KeyEvent e) {
        int keyCode;
        DsMessage dsMes;
        int modifiers;
        DsMwindow mWin;

        if (m_focusGained == true) {

            keyCode = e.getKeyCode();
            modifiots: {
                modifiers = e.getModifiers();
                mWin = getMainWindow();
                if (mWin.inContextHelpMode() == true) {
                    e.consume();
                    break modifiots;
                }

                // Plain F1 with no Shift, Ctrl or Alt sends a help event.
                if (keyCode == KeyEvent.VK_F1 && ((modifiers & (InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK)) == 0)) {
                    dsMes = new DsMessage();
                    setHelpEvent(dsMes, 0);
                    sendEvent(dsMes, true);
                    break modifiots;
                } // case HELP
                // This check comes after plain F1, so here it matches only Shift+F1, which starts
                // context help mode.
                if (keyCode == KeyEvent.VK_F1 && ((modifiers & (InputEvent.CTRL_MASK | InputEvent.ALT_MASK)) == 0)) {
                    try {
                        mWin.startContextHelpMode();
                    } catch (ThreeGLException exc) {
                    }
                    break modifiots;
                } // case CONTEXT

                dsMes = DsKeys.toChangeFocusEvent(e);
                // Focus-change keys take precedence over ordinary key events, and only if the
                // subclass opts in through reportChangeFocus, which is false by default.
                if (dsMes != null && reportChangeFocus(keyCode)) {
                    if (isPageMode()) {
                        getActivePage().changePageFocus(e);
                    }
                    else {
                        sendEvent(dsMes, true);
                    }
                    e.consume(); // do not go further !
                    break modifiots;
                }

                dsMes = DsKeys.toBaanKeyEvent(e);
                if (dsMes != null && reportKeyPress(e)) {
                    syncPage(false);
                    sendEvent(dsMes, true);
                    e.consume(); // no further treatment ...
                    break modifiots;
                }
            } // modifiers:
        }
    }

    /**
     * Runs even without focus, so Escape ends context help mode whichever component receives the
     * release; all other key releases are consumed while that mode is on.
     */
    public void keyReleased(KeyEvent e) {
        int keyCode;
        DsMwindow mWin;

        keyCode = e.getKeyCode();
        mWin = getMainWindow();
        if (mWin.inContextHelpMode() == true) {
            if (keyCode == KeyEvent.VK_ESCAPE) {
                try {
                    mWin.stopContextHelpMode();
                } catch (ThreeGLException exc) {
                }
            }
            e.consume();
        }
    }

    protected boolean reportChangeFocus(int keyCode) {
        return false;
    }

    protected boolean reportKeyPress(KeyEvent e) {
        return true;
    }

    public DsPage getPage() {
        return m_page;
    }

    public void setPage(DsPage dsPage) {
        m_page = dsPage;
    }

    protected boolean isPageMode() {
        boolean rc = false;
        if (m_page != null)
            rc = m_page.isPageMode();
        return rc;
    }

    public void syncComponent(boolean force) {
        //do nothing by default
    }

    public boolean isTabStop() {
        return true;
    }

    public DsPage getActivePage() {
        return this.getMainWindow().getActivePage();
    }

    public void syncPage(boolean force) {
        DsPage dsPage = getActivePage();
        if (dsPage != null) dsPage.syncPage(force);
    }
    
    public void deletePopupMenu () {}
}
