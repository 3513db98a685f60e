package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.BackendStorage;
import com.calravio.webtop.server.fom.Location;
import com.calravio.webtop.server.fom.SelectedView;

/**
 * The backend (session) a WFForm gets its data from: a backend storage with its "selected" view,
 * to which the data sources of the form are added.
 */
public class WFBackend
{
    private final BackendStorage m_backendStorage;

    public WFBackend(String an_id, boolean a_focusEventsNeeded)
    {
        m_backendStorage = new BackendStorage(an_id);
        m_backendStorage.setLocation(new Location(Location.Type.BaanERP, a_focusEventsNeeded, an_id));
        // The storage and its location share the id, and the view is named after it, so "b1" gives
        // "b1.selected".
        m_backendStorage.addDependent(new SelectedView(an_id + ".selected"));
    }

    final BackendStorage getBackendStorage()
    {
        return m_backendStorage;
    }
}
