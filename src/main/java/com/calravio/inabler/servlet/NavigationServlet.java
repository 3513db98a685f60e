/*
 * Supplies the WebTop navigation tree from the Inabler menu. A root request builds a new Menu from
 * the current Inabler environment and the session and stores it in the session. Later child
 * requests look up nodes by id in that stored Menu, so getRootNodes must run in a session before
 * getChildNodes can return anything.
 */
package com.calravio.inabler.servlet;

import com.calravio.inabler.server.InablerBackend;
import com.calravio.inabler.server.tree.Menu;
import com.calravio.inabler.server.tree.MenuElement;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.AbstractNavigationServlet;

import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

/**
 * Class to handle sub-tree generation.
 */
public class NavigationServlet extends AbstractNavigationServlet {
  
  private static final Category LOG = Category.getInstance(NavigationServlet.class);

  /**
   * The key is prefixed with the class name so it stays apart from other session attributes.
   */
  private static final String MENU_ATTRIBUTE = NavigationServlet.class.getName() + ".menu";
  
  public void init() throws ServletException {    
    LOG.info("Initializing NavigationServlet");
    super.init();
  }

  /**
   * Returns the root nodes of the WebTop navigation tree.
   */
  public Enumeration getRootNodes(HttpSession a_session, HttpServletRequest a_request, WebTopResponse a_webtopResponse) {
    try {
      InablerBackend backend =
          (InablerBackend) WebtopProperties.getInstance().getBackend("inabler");
      // Each root request replaces any menu already stored for this session.
      Menu sessionMenu = new Menu(backend.getCurrentEnvironment(), a_session);
      a_session.setAttribute(MENU_ATTRIBUTE, sessionMenu);
      return sessionMenu.getMenuElements().elements();
    } catch (Exception e) {
      // Any failure, including a backend of the wrong type, yields null rather than an exception.
      return null;
    }
  }

  /**
   * Returns the child nodes of an already existing tree node.
   */
  public Enumeration getChildNodes( String a_id,
                                    int nlevel,
                                    HttpSession a_session,
                                    HttpServletRequest a_request,
                                    WebTopResponse a_webtopResponse)
  {
    Menu sessionMenu = (Menu) a_session.getAttribute(MENU_ATTRIBUTE);
    // Without an earlier root request there is no menu, so no children can be found.
    if (sessionMenu == null) {
      return null;
    }
    MenuElement menu = sessionMenu.getMenuElement(a_id);
    if (menu!=null) {
      return menu.getChildren(false);
    }
    return null;
  }

}
