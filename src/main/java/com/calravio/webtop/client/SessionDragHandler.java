/*
 * Accepts drag-and-drop transfers between sessions and reports completed drops to an
 * IDragCommunicationHandler. Transfers carry a TransferDataClass, or its GBF subclass with
 * selected XML nodes, and advertise a flavor keyed on the source session code. createDragHandler
 * fills the allow list with one From4GLDragFlavor per permitted session code. dragOver and drop
 * check each incoming flavor against that list through canImport. Drop then calls draggingDone
 * with the source session id, the owner session id and a copy flag.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.xml.XMLElement;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class SessionDragHandler extends TransferHandler implements DropTargetListener
{
    private Vector<From4GLDragFlavor> m_allowedFlavors = new Vector<From4GLDragFlavor>();
    private String m_ownerSessionCode;
    private String m_ownerSessionId;
    private IDragCommunicationHandler m_commHandler;

    /**
     * Flavor whose identity for matching is only the session string it carries.
     */
    public static class ERPDragFlavor extends DataFlavor
    {
        private String m_session = "";
        private ERPDragFlavor(Class<?> a_classType,String a_name,String a_session)
        {
            super(a_classType,a_name);
            m_session = a_session;
        }

        /**
         * Ignores the MIME type and representation class, so a From4GLDragFlavor and a
         * FromGBFDragFlavor built with the same session code compare equal. For example, an
         * allow-list entry for code "A" matches an incoming GBF flavor for "A".
         */
        public boolean equals(DataFlavor that)
        {
            if (that instanceof ERPDragFlavor)
            {
                return (m_session.equals(((ERPDragFlavor)that).getSession()));
            }
            return false;
        }

        public String getSession()
        {
            return m_session;
        }
    }

    // only allow drags from the 4GL tree.
    public static class From4GLDragFlavor extends ERPDragFlavor
    {
        public From4GLDragFlavor(String a_session)
        {
            super(TransferDataClass.class,"transferData",a_session);
        }
    }

    public static class FromGBFDragFlavor extends ERPDragFlavor
    {
        public FromGBFDragFlavor(String a_session)
        {
            super(GBFTransferDataClass.class,"GBFTransferData",a_session);
        }
    }

       
    public static class TransferDataClass implements Transferable, Serializable
    {
        private String m_fromSessionCode;
        private String m_fromSessionId;

        public TransferDataClass(String a_fromSessionId,String a_fromSessionCode)
        {
            m_fromSessionId = a_fromSessionId;
            m_fromSessionCode = a_fromSessionCode;
        }

        public String getFromSessionCode()
        {
            return m_fromSessionCode;
        }

        public String getFromSessionId()
        {
            return m_fromSessionId;
        }

        /**
         * Returns this object for any flavor and never throws, so callers must choose the flavor
         * before casting.
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
        {
            return this;
        }

        public DataFlavor[] getTransferDataFlavors()
        {
            From4GLDragFlavor[] flavs =
                {
                    new From4GLDragFlavor(getFromSessionCode())
                };
            return flavs;
        }

        /**
         * Builds a fresh flavor from this object's source session code and compares it with the
         * session-only equality above.
         */
        public boolean isDataFlavorSupported(DataFlavor a_flavor)
        {
            return a_flavor.equals(new From4GLDragFlavor(getFromSessionCode()));
        }
    }

    /**
     * Adds the dragged node selection and advertises a FromGBFDragFlavor instead of a
     * From4GLDragFlavor, so drop routes it to the four-argument draggingDone.
     */
    public static class GBFTransferDataClass extends TransferDataClass
    {
        private XMLElement m_selectedNodes;

        public GBFTransferDataClass(String a_fromSessionId,String a_fromSessionCode, XMLElement a_selectedNodes)
        {
            super(a_fromSessionId,a_fromSessionCode);
            m_selectedNodes = a_selectedNodes;
        }

        public DataFlavor[] getTransferDataFlavors()
        {
            FromGBFDragFlavor[] flavs =
                {
                    new FromGBFDragFlavor(getFromSessionCode())
                };
            return flavs;

        }

        /**
         * Because flavor equality ignores the class, this also returns true for a
         * From4GLDragFlavor with the same session code.
         */
        public boolean isDataFlavorSupported(DataFlavor a_flavor)
        {
            return a_flavor.equals(new FromGBFDragFlavor(getFromSessionCode()));
        }

        public XMLElement getSelectedNodes()
        {
            return m_selectedNodes;
        }
    }

    public SessionDragHandler(String a_ownerSessionId,String a_ownerSessionCode,IDragCommunicationHandler a_commHandler)
    {
        m_ownerSessionId = a_ownerSessionId;
        m_ownerSessionCode = a_ownerSessionCode;
        m_commHandler = a_commHandler;
    }

    /**
     * Create a SessionDragHandler
     * @param a_sessionId sessionId of the owner session.
     * @param a_sessionCode sessionCode of the owner session.
     * @param a_dropfroms A List of sessionCodes (string) that are allowed be be moved from!
     * @param a_commHandler the IDragCommunicationHandler Interface used to communicate with server.
     * @return The handler created
     * @see IDragCommunicationHandler
     */
    public static SessionDragHandler createDragHandler(String a_sessionId,String a_sessionCode,List<String> a_dropfroms, IDragCommunicationHandler a_commHandler)
    {
        SessionDragHandler handler = new SessionDragHandler(a_sessionId,a_sessionCode,a_commHandler);
        // A null list leaves the allow list empty, so the handler rejects every drag. Duplicate
        // codes are stored twice and only lengthen the scan.
        if (a_dropfroms!=null) {
            Iterator<String> sessions = a_dropfroms.iterator();
            while (sessions.hasNext())
            {
                String dropSession = sessions.next();
                From4GLDragFlavor flavor = new From4GLDragFlavor(dropSession);
                handler.addAllowedFlavors(flavor);
            }
        }
        return handler;
    }

    public void addAllowedFlavors(From4GLDragFlavor a_flavor)
    {
        m_allowedFlavors.add(a_flavor);
    }

    /**
     * The component is not consulted, which is why dragOver can pass null. Flavors that are not
     * ERPDragFlavor instances are skipped, and the first allowed one makes the result true.
     */
    public boolean canImport(JComponent comp, DataFlavor[] flavor)
    {
        DataFlavor compFlav;
        for (int i = 0;i<flavor.length;i++)
        {
            if (flavor[i] instanceof ERPDragFlavor) {
                compFlav = (ERPDragFlavor)flavor[i];
                if (canImport((ERPDragFlavor)compFlav))
                {
                    return true;
                }
            }
        }        
        return false;
    }
    
    /**
     * Linear scan of the allow list using the session-only equality. Only From4GLDragFlavor
     * entries are stored, yet a GBF flavor passes when its session code is listed.
     */
    private boolean canImport(ERPDragFlavor flav)
    {
        Iterator<From4GLDragFlavor> allowedFlav = m_allowedFlavors.iterator();
        From4GLDragFlavor aFlav;
        while (allowedFlav.hasNext())
        {
            aFlav = allowedFlav.next();
            if (aFlav.equals(flav))
            {
                return true;                
            }
        }
        
        return false;
    }
    
    public int getSourceActions(JComponent comp)
    {
      return COPY_OR_MOVE;
    }
    
    public void setOwnerSessionCode(String a_sessionCode)
    {
        m_ownerSessionCode = a_sessionCode;
    }
    
    public String getOwnerSessionCode()
    {
        return m_ownerSessionCode;
    }


        public void setOwnerSessionId(String a_sessionId)
    {
        m_ownerSessionId = a_sessionId;
    }
    
    public String getOwnerSessionId()
    {
        return m_ownerSessionId;
    }
    

    public void dragEnter(DropTargetDragEvent dtde)
    {
    }

    public void dragExit(DropTargetEvent dte)
    {
    }

    /**
     * Re-evaluated on every drag-over event, so the accept or reject feedback follows the flavors
     * of the current transferable.
     */
    public void dragOver(DropTargetDragEvent dtde)
    {
        if (canImport(null,dtde.getCurrentDataFlavors()))
        {
            dtde.acceptDrag(dtde.getDropAction());
        }
        else
        {
            dtde.rejectDrag();
        }
    }

    public void drop(DropTargetDropEvent dtde)
    {
        Transferable t = dtde.getTransferable();
        try
        {
            DataFlavor[] flavs = t.getTransferDataFlavors();
            int dropAction = dtde.getDropAction();
            // Copy and link drops both set the flag to true. A move drop sets it to false.
            boolean ctrl = (dropAction == DnDConstants.ACTION_COPY) || (dropAction == DnDConstants.ACTION_LINK);
            String fromSession,toSession;
            TransferDataClass data;
            // The destination is identified by the owner session id, while the session codes are
            // used only for flavor matching.
            toSession = getOwnerSessionId(); // destination session
            // Each flavor that passes canImport calls acceptDrop and notifies the handler. A
            // transferable listing several allowed flavors would therefore produce one
            // draggingDone call per flavor.
            for (int i = 0;i<flavs.length;i++)
            {
                if (flavs[i] instanceof ERPDragFlavor)
                {
                    if (canImport((ERPDragFlavor)flavs[i]))
                    {
                        dtde.acceptDrop(dtde.getDropAction());
                        // The two instanceof checks are independent. A FromGBFDragFlavor is not a
                        // From4GLDragFlavor, so a GBF transfer reaches only the second branch.
                        if (flavs[i] instanceof From4GLDragFlavor)
                        {
                            // pass the request to the communication handler
                            data = (TransferDataClass)t.getTransferData(flavs[i]);
                            fromSession = data.getFromSessionId();
                            m_commHandler.draggingDone(fromSession,toSession,ctrl);
                        }
                        if (flavs[i] instanceof FromGBFDragFlavor)
                        {
                            // pass the request to the communication handler
                            GBFTransferDataClass data2 = (GBFTransferDataClass)t.getTransferData(flavs[i]);
                            fromSession = data2.getFromSessionId();
                            XMLElement nodeSelection = data2.getSelectedNodes();
                            m_commHandler.draggingDone(fromSession,toSession,ctrl,nodeSelection);
                        }
                    }
                }
            }
            // Reached even when no flavor was allowed, so a drop with no match still completes as
            // successful without notifying the handler. An exception from the cast, the transfer
            // data or the handler skips this call and is only printed.
            dtde.dropComplete(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void dropActionChanged(DropTargetDragEvent dtde)
    {
    }
}
