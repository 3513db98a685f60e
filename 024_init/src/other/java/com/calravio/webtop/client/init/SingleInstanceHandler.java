/*
 * Implements ISingleInstanceHandler with empty bodies, so starting or removing listening leaves
 * everything unchanged.
 */
package com.calravio.webtop.client.init;

import javax.jnlp.UnavailableServiceException;

public class SingleInstanceHandler implements ISingleInstanceHandler
{
    private Object m_webStartSingleInstanceService = null;
    private Object m_singleInstanceListener        = null;
    
    
    /**
     * Callers must still catch UnavailableServiceException, since the signature declares it even
     * though this body throws nothing.
     */
    public SingleInstanceHandler() throws UnavailableServiceException
    {
    }

    public void removeListenerIfNeeded()
    {
    }

    public void startToListenIfNeeded(Webtop webtopFrame)
    {
    }
}
