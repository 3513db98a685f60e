/*
 * Finds the Webtop that a Swing component belongs to. find first walks from the component up
 * through its parents, then, if none matched and the component is a container, searches its
 * descendants depth first; a null component gives null.
 */
package com.calravio.webtop.client.utils;

import com.jidesoft.docking.DialogFloatingContainer;
import com.jidesoft.docking.DockableFrame;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.Workbook;
import com.calravio.webtop.client.init.Webtop;

import java.awt.Component;
import java.awt.Container;

public class WebtopFinder {

  private WebtopFinder() {
  }

  public static Webtop find(Component aComponent) {
    Webtop webtop = findTravellingUp(aComponent);
    if (webtop == null && aComponent instanceof Container) {
      webtop = findTravellingDown((Container)aComponent);
    }
    return webtop;
  }

  private static Webtop findTravellingUp(Component aComponent) {
    Component component = aComponent;
    while (component != null) {
      Webtop webtop = seekWebtop(component);
      if (webtop != null) {
        return webtop;
      }
      component = component.getParent();
    }
    return null;
  }

  private static Webtop findTravellingDown(Container container) {
    for (Component component : container.getComponents()) {
      Webtop webtop = seekWebtop(component);
      if (webtop != null) {
        return webtop;
      } else if (component instanceof Container) {
        // Each child container is searched in turn until one of them leads to a Webtop.
        webtop = findTravellingDown((Container)component);
        if (webtop != null) {
          return webtop;
        }
      }
    }
    return null;
  }

  /**
   * Checks in order: a FrameworkReferent's framework, the component as a Webtop, a WebtopFrame,
   * and a floating docking dialog. A null framework falls through to the later checks.
   */
  private static Webtop seekWebtop(Component component) {
    Webtop webtop = null;

    if (component instanceof FrameworkReferent) {
      Framework framework = ((FrameworkReferent)component).getFramework();
      webtop = framework != null ? framework.getWebtop() : null;
    }
    if (webtop == null && component instanceof Webtop) {
      webtop = (Webtop)component;
    }
    if (webtop == null && component instanceof Webtop.WebtopFrame) {
      webtop = ((Webtop.WebtopFrame)component).getWebtop();
    }
    if (webtop == null && component instanceof DialogFloatingContainer) {
      DialogFloatingContainer dockableFrameContainer = (DialogFloatingContainer) component;
      // The dialog's own content is not examined; only the docking manager's active frame is used,
      // and it counts only when it is a Workbook.Frame, so the result depends on which frame is
      // active.
      DockableFrame dockableFrame = dockableFrameContainer.getDockingManager().getActiveFrame();
      if (dockableFrame instanceof Workbook.Frame) {
        Workbook.Frame frame = (Workbook.Frame) dockableFrame;
        webtop = frame.getFramework() != null ? frame.getFramework().getWebtop() : null;
      }
    }
    return webtop;
  }
}
