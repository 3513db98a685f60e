/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.swing;

import ilog.views.IlvManagerView;
import java.util.*;
import javax.swing.JPopupMenu;

/** Popup menus of manager views, registered by name; the context of a shown menu is kept on it. */
public class IlvPopupMenuManager
{
  private static final Set<IlvManagerView> views = Collections.newSetFromMap(new WeakHashMap<IlvManagerView, Boolean>());
  private final Map<String, JPopupMenu> menus = new HashMap<String, JPopupMenu>();
  public static void registerView(IlvManagerView v) { views.add(v); }
  public static void unregisterView(IlvManagerView v) { views.remove(v); }
  public static boolean isRegistered(IlvManagerView v) { return views.contains(v); }
  public static void setPopupMenuContext(JPopupMenu menu, IlvPopupMenuContext context) { menu.putClientProperty(IlvPopupMenuContext.class, context); }
  public static IlvPopupMenuContext getPopupMenuContext(JPopupMenu menu) { return (IlvPopupMenuContext) menu.getClientProperty(IlvPopupMenuContext.class); }
  public void registerMenu(String name, JPopupMenu menu) { menus.put(name, menu); }
  public JPopupMenu getRegisteredMenu(String name) { return menus.get(name); }
}
