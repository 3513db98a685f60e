/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views;

import java.awt.*;
import java.awt.event.*;
import java.util.*;
import java.util.List;
import javax.swing.*;
import ilog.views.swing.IlvPopupMenuManager;

/** The selection mark of a graphic: a frame drawn around it. */
public class IlvSelection extends IlvGraphic
{
  private final IlvGraphic object;
  private Object interactor;

  public IlvSelection(IlvGraphic object) { this.object = object; }
  public IlvGraphic getObject() { return object; }
  public Object getObjectInteractor() { return interactor; }
  public void setObjectInteractor(Object interactor) { this.interactor = interactor; }
  public IlvRect boundingBox(IlvTransformer t) { IlvRect r = object.boundingBox(t); r.expand(2, 2); return r; }
  public void draw(Graphics g, IlvTransformer t)
  {
    IlvRect r = boundingBox(t);
    g.setColor(getForeground());
    g.drawRect((int) r.x, (int) r.y, (int) r.width, (int) r.height);
  }
}
