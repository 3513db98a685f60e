/*
 * Serves the DEM navigation tree, reading root and child nodes through one shared
 * NavigationDataSource over the open backend connection of the caller's session. getRootNodes also
 * copies the request's dataset parameter into that connection's data under "dem.dataset", the key
 * the process viewer and help servlets read. Child requests first build a user context from the
 * session's webtop tenant, user name and user context, then query the data source.
 */
package com.calravio.dem.servlet;

import com.calravio.dem.server.navigation.NavigationDataSource;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.servlet.AbstractNavigationServlet;

import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

public class NavigationServlet extends AbstractNavigationServlet {

    private static Category LOG = Category.getInstance(NavigationServlet.class);

    /**
     * Obtained once per servlet instance from getInstance and used by every request; getChildNodes
     * changes its user context on each call.
     */
    private NavigationDataSource m_datasource = NavigationDataSource.getInstance();

    @Override
    public void init() throws ServletException {
        LOG.debug("Initializing DEM Navigation servlet");
        super.init();
        LOG.debug("Done initializing DEM Navigation servlet");
    }

    @Override
    public void destroy() {
        LOG.debug("Cleaning up DEM Navigation servlet");
        super.destroy();
        LOG.debug("Done cleaning up DEM Navigation servlet");
    }

    public Enumeration getRootNodes(HttpSession a_session, HttpServletRequest a_request,
            WebTopResponse a_webtopResponse) throws WebTopException {
        LOG.debug("Getting online DEM root node");

        Connection connection = ConnectionManager.getOpenConnection(a_session);

        // Set the dataset in the connectionData from the request
        String dataset = a_request.getParameter("dataset");
        // A missing parameter leaves any dataset already stored on the connection in place, so
        // later calls keep the last one given.
        if (dataset != null) {
            connection.getConnectionData().putString("dem.dataset", dataset);
        }

        // Root nodes use the read user context from the base class, not one built per call as in
        // getChildNodes.
        return m_datasource.getRootNodes(connection, getUserContextForRead(a_session));
    }

    public Enumeration getChildNodes(String a_id, int nlevel, HttpSession a_session, HttpServletRequest a_request,
            WebTopResponse a_webtopResponse) throws WebTopException {
        LOG.debug("Getting online DEM child nodes of parent node: " + a_id);

        Connection connection = ConnectionManager.getOpenConnection(a_session);

        // Boolean.parseBoolean gives true only for "true" in any letter case, so a missing or
        // other value of this or show.excluded means false.
        boolean main = Boolean.parseBoolean(a_request.getParameter("main"));

        boolean showExcluded = Boolean.parseBoolean(a_request.getParameter("show.excluded"));
        // Ideally, we would only want to do this once every request, and not
        // blindly every time as is being done here ...
        try {
            UserContext userContext = new UserContext(getWebtopTenant(a_session), getWebtopUsername(a_session),
                    getWebtopUserContext(a_session), a_request.getSession());
            // The context is set on the data source before the query, because getChildNodes takes
            // no user context argument.
            m_datasource.setUserContext(userContext);
            return m_datasource.getChildNodes(a_id, connection, main, showExcluded);
        } catch (UserContextException e) {
            e.printStackTrace();
        }
        // Reached only when building the UserContext fails; the error is just printed and the
        // caller receives null.
        return null;
    }

}
