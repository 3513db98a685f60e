/*
 * Builds element trees from a tagged text stream: each read pairs a new TaggedElementReceiver with
 * a TaggedFileReader over the reader last passed in. fetchMeta reads in mode 1 into the shared
 * repository element with the default factory. getElement reads in mode 0 into a fresh container
 * with the factory given to setFactory, then runs m_sync over the result. Both reads hand the
 * receiver the same repository element.
 */
package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.processviewer.Connector;
import com.calravio.dem.client.spods.TaggedElementReceiver;
import com.calravio.dem.client.spods.TaggedFileReader;
import com.calravio.dem.client.spods.XMLTranslationTable;
import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sElementFactory;
import com.calravio.dem.client.spods.sInSyncer;

import java.io.BufferedReader;

public class sElementDeliverer {
    private sElement m_repository;
    private XMLTranslationTable m_transl;
    protected BufferedReader m_breader;
    protected sInSyncer m_sync;
    private sElementFactory m_deffact =  new sElementFactory();
    protected sElementFactory m_fact;

    public sElementDeliverer() {
        m_transl = new XMLTranslationTable();
        m_repository = new sElement(); //just a container
        m_repository.setType(vCommonKeys.s_repositoryType);
    }

    public void fetchMeta(BufferedReader br) {
        
        m_breader = br;
        if (m_breader != null) {
            createElement(1, m_repository, true); //put it into the repository
        }
    }

    public sElement getElement(BufferedReader br) { // gets an element that is inserted into the view
        sElement container=null;

        if (m_repository==null) return null;

        m_breader = br;
        if (m_breader != null) {
            container = new sElement(sElement.name2type("container"));
            createElement(0, container, false);   // put whole thing in
            container.recurse(m_sync);
        }

        return container;
    }

    public void setFactory(sElementFactory aFact) {
        m_fact = aFact;
    }

    public void setConnector(Connector pc) {
    }

    public void createElement( int mode, sElement container, boolean meta) {
        TaggedElementReceiver rcv = new TaggedElementReceiver( getFactory(meta), m_repository, container, mode, m_transl);
        new TaggedFileReader(rcv, m_breader);
    }

    /**
     * Works like the non-meta read, but the receiver gets the caller's repository instead of the
     * shared one, and always the factory from setFactory.
     */
    public void createElement( int mode, sElement container, sElement tmpRepository) {
        TaggedElementReceiver rcv = new TaggedElementReceiver( getFactory(false), tmpRepository, container, mode, m_transl);
        new TaggedFileReader(rcv, m_breader);
    }
    
 
    /**
     * Meta reads use the factory built with this object; all other reads use the one from
     * setFactory, which is null until that method is called.
     */
    private sElementFactory getFactory(boolean meta) {
        if (meta) return m_deffact;
        else return m_fact;
    }
     
}
