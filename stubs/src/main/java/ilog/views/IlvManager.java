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

/** Holds graphics in layers, their selections, and the views that show them. */
public class IlvManager implements IlvGraphicBag
{
  private final List<IlvManagerLayer> layers = new ArrayList<IlvManagerLayer>();
  private final List<IlvManagerView> views = new ArrayList<IlvManagerView>();
  private final Map<IlvGraphic, IlvSelection> selections = new LinkedHashMap<IlvGraphic, IlvSelection>();
  private final Map<IlvGraphic, Boolean> editable = new HashMap<IlvGraphic, Boolean>();
  private final List<IlvAccelerator> accelerators = new ArrayList<IlvAccelerator>();
  private final List<ilog.views.event.ManagerLayerListener> layerListeners = new ArrayList<ilog.views.event.ManagerLayerListener>();
  private int insertionLayer;
  private int baseTextDirection;
  private int redrawDepth;

  public IlvManager() { this(1); }
  public IlvManager(int layerCount)
  {
    for (int i = 0; i < layerCount; i++) addLayer(new IlvManagerLayer(), -1);
  }

  public int getLayersCount() { return layers.size(); }
  public IlvManagerLayer getManagerLayer(int index) { return layers.get(index); }
  public IlvManagerLayer getManagerLayer(IlvGraphic obj)
  {
    for (IlvManagerLayer l : layers) if (l.contains(obj)) return l;
    return null;
  }
  public int getLayer(IlvGraphic obj) { IlvManagerLayer l = getManagerLayer(obj); return l == null ? -1 : l.getIndex(); }

  /** Inserts the layer at index (-1 or beyond the end appends). */
  public void addLayer(IlvManagerLayer layer, int index)
  {
    if (index < 0 || index > layers.size()) index = layers.size();
    layers.add(index, layer);
    renumber();
    ilog.views.event.ManagerLayerInsertedEvent e = new ilog.views.event.ManagerLayerInsertedEvent(this, layer);
    for (ilog.views.event.ManagerLayerListener l : new ArrayList<ilog.views.event.ManagerLayerListener>(layerListeners)) l.layerInserted(e);
  }
  public void removeLayer(int index, boolean restoreBoundingBoxes)
  {
    IlvManagerLayer layer = layers.remove(index);
    renumber();
    ilog.views.event.ManagerLayerRemovedEvent e = new ilog.views.event.ManagerLayerRemovedEvent(this, layer);
    for (ilog.views.event.ManagerLayerListener l : new ArrayList<ilog.views.event.ManagerLayerListener>(layerListeners)) l.layerRemoved(e);
  }
  private void renumber() { for (int i = 0; i < layers.size(); i++) layers.get(i).attach(this, i); }
  public void addManagerLayerListener(ilog.views.event.ManagerLayerListener l) { layerListeners.add(l); }
  public void removeManagerLayerListener(ilog.views.event.ManagerLayerListener l) { layerListeners.remove(l); }
  public void setInsertionLayer(int layer) { insertionLayer = layer; }
  public int getInsertionLayer() { return insertionLayer; }
  public void setBaseTextDirection(int d) { baseTextDirection = d; }
  public int getBaseTextDirection() { return baseTextDirection; }

  public void addObject(IlvGraphic obj, int layer, boolean redraw)
  {
    if (layer < 0) layer = insertionLayer;
    while (layers.size() <= layer) addLayer(new IlvManagerLayer(), -1);
    layers.get(layer).addObject(obj);
    obj.setGraphicBag(this);
    if (redraw) reDrawObj(obj);
  }
  public void addObject(IlvGraphic obj, boolean redraw) { addObject(obj, -1, redraw); }
  public void removeObject(IlvGraphic obj, boolean redraw)
  {
    selections.remove(obj);
    IlvManagerLayer l = getManagerLayer(obj);
    if (l != null) l.removeObject(obj);
    obj.setGraphicBag(null);
    if (redraw) reDraw();
  }
  private int hoverMode;
  private IlvHoverHighlightingImageOperation hoverOperation;
  private boolean contentsAdjusting;
  private final Set<IlvGraphic> unselectable = new HashSet<IlvGraphic>();

  public int getHoverHighlightingMode() { return hoverMode; }
  public void setHoverHighlightingMode(int m) { hoverMode = m; }
  public IlvHoverHighlightingImageOperation getHoverHighlightingImageOperation() { return hoverOperation; }
  public void setHoverHighlightingImageOperation(IlvHoverHighlightingImageOperation o) { hoverOperation = o; }
  public boolean isContentsAdjusting() { return contentsAdjusting; }
  public void setContentsAdjusting(boolean b) { contentsAdjusting = b; if (!b) reDraw(); }
  public boolean isSelectable(IlvGraphic obj) { return !unselectable.contains(obj); }
  public void setSelectable(IlvGraphic obj, boolean b) { if (b) unselectable.remove(obj); else unselectable.add(obj); }
  public void setVisible(int layer, boolean visible, boolean redraw) { layers.get(layer).setVisible(visible); if (redraw) reDraw(); }
  public boolean isVisible(int layer) { return layers.get(layer).isVisible(); }
  public void swapLayers(int a, int b, boolean redraw)
  {
    Collections.swap(layers, a, b);
    renumber();
    if (redraw) reDraw();
  }
  /** Puts the new graphic in the place (layer, selection) of the old one. */
  public void replaceObject(IlvGraphic oldObj, IlvGraphic newObj, boolean redraw)
  {
    IlvManagerLayer l = getManagerLayer(oldObj);
    if (l == null) return;
    boolean selected = isSelected(oldObj);
    removeObject(oldObj, false);
    addObject(newObj, l.getIndex(), false);
    if (selected) setSelected(newObj, true, false);
    if (redraw) reDraw();
  }
  public void mapInside(IlvApplyObject f, Object arg, IlvRect rect, IlvTransformer t)
  {
    for (IlvGraphicEnumeration e = mapInside(rect, t); e.hasMoreElements();) f.apply(e.nextElement(), arg);
  }
  public void mapIntersects(IlvApplyObject f, Object arg, IlvRect rect, IlvTransformer t)
  {
    for (IlvGraphicEnumeration e = mapIntersects(rect, t); e.hasMoreElements();) f.apply(e.nextElement(), arg);
  }
  public void deleteAll(int layer, boolean redraw)
  {
    for (IlvGraphic g : new ArrayList<IlvGraphic>(layers.get(layer).getObjects())) removeObject(g, false);
    if (redraw) reDraw();
  }
  /** The topmost graphic at the view point; with traverse false only the top layer's graphics count. */
  public IlvGraphic getObject(IlvPoint p, IlvManagerView view, boolean traverse) { return getObject(p, view); }

  public void deleteAll(boolean redraw)
  {
    for (IlvManagerLayer l : layers) l.removeAll();
    selections.clear();
    if (redraw) reDraw();
  }
  public boolean isManaged(IlvGraphic obj) { return getManagerLayer(obj) != null; }
  public IlvGraphicEnumeration getObjects()
  {
    List<IlvGraphic> all = new ArrayList<IlvGraphic>();
    for (IlvManagerLayer l : layers) all.addAll(l.getObjects());
    final Iterator<IlvGraphic> it = all.iterator();
    return new IlvGraphicEnumeration() {
      public boolean hasMoreElements() { return it.hasNext(); }
      public IlvGraphic nextElement() { return it.next(); }
    };
  }
  public void applyToObject(IlvGraphic obj, IlvApplyObject f, Object arg, boolean redraw)
  {
    beforeTransformObj(obj, true, true, false);
    f.apply(obj, arg);
    if (redraw) reDrawObj(obj);
  }
  protected void beforeTransformObj(IlvGraphic obj, boolean doTranslate, boolean doScale, boolean doRotate) { }

  public void setEditable(IlvGraphic obj, boolean b) { editable.put(obj, b); }
  public boolean isEditable(IlvGraphic obj) { Boolean b = editable.get(obj); return b == null || b; }
  public void setSelected(IlvGraphic obj, boolean selected, boolean redraw)
  {
    if (selected) { if (!selections.containsKey(obj)) selections.put(obj, obj.makeSelection()); }
    else selections.remove(obj);
    if (redraw) reDraw();
  }
  public boolean isSelected(IlvGraphic obj) { return selections.containsKey(obj); }
  public IlvSelection getSelection(IlvGraphic obj) { return selections.get(obj); }
  public IlvGraphic[] getSelectedObjects() { return selections.keySet().toArray(new IlvGraphic[0]); }
  public void deSelectAll(boolean redraw) { selections.clear(); if (redraw) reDraw(); }
  Collection<IlvSelection> selections() { return selections.values(); }

  public void addView(IlvManagerView v) { if (!views.contains(v)) views.add(v); }
  public void removeView(IlvManagerView v) { views.remove(v); }
  public Enumeration getViews() { return Collections.enumeration(new ArrayList<IlvManagerView>(views)); }
  public void addAccelerator(IlvAccelerator a) { accelerators.add(a); }
  public void removeAccelerator(IlvAccelerator a) { accelerators.remove(a); }

  public IlvGraphic getObject(IlvPoint p, IlvManagerView view)
  {
    IlvTransformer t = view.getTransformer();
    for (int i = layers.size() - 1; i >= 0; i--) {
      IlvManagerLayer l = layers.get(i);
      if (!l.isVisible()) continue;
      List<IlvGraphic> objs = l.getObjects();
      for (int j = objs.size() - 1; j >= 0; j--) {
        IlvGraphic g = objs.get(j);
        if (g.isVisible() && g.contains(p, p, t)) return g;
      }
    }
    return null;
  }
  /**
   * Both queries here scan every graphic of every layer one by one and ignore the quadtree flag
   * kept by the layers; the library answers them through each layer's quadtree index, so only the
   * speed should differ.
   */
  public IlvGraphicEnumeration mapInside(IlvRect rect, IlvTransformer t) { return filter(rect, t, true); }
  public IlvGraphicEnumeration mapIntersects(IlvRect rect, IlvTransformer t) { return filter(rect, t, false); }
  private IlvGraphicEnumeration filter(IlvRect rect, IlvTransformer t, boolean inside)
  {
    List<IlvGraphic> l = new ArrayList<IlvGraphic>();
    for (IlvGraphicEnumeration e = getObjects(); e.hasMoreElements();) {
      IlvGraphic g = e.nextElement();
      IlvRect b = g.boundingBox(t);
      if (inside ? rect.contains(b) : rect.intersects(b)) l.add(g);
    }
    final Iterator<IlvGraphic> it = l.iterator();
    return new IlvGraphicEnumeration() {
      public boolean hasMoreElements() { return it.hasNext(); }
      public IlvGraphic nextElement() { return it.next(); }
    };
  }

  /**
   * Repaints every view in full rather than only the graphic's area as the library does; a call
   * made between initReDraws and reDrawViews is dropped here, since the closing reDrawViews
   * repaints everything anyway.
   */
  public void reDrawObj(IlvGraphic obj) { if (redrawDepth == 0) reDraw(); }
  public void reDraw() { for (IlvManagerView v : views) v.repaint(); }
  public void initReDraws() { redrawDepth++; }
  public void reDrawViews() { if (redrawDepth > 0 && --redrawDepth == 0) reDraw(); }
  public void blinkingReDraw() { reDrawViews(); }
  public void abortReDraws() { redrawDepth = 0; }
  /**
   * Both invalidateRegion methods do nothing in this stub, unlike the library, where they mark an
   * area for the next reDrawViews; here only reDraw, reDrawObj and reDrawViews cause a repaint.
   */
  public void invalidateRegion(IlvGraphic obj) { }
  public void invalidateRegion(IlvRect rect) { }
  List<IlvManagerLayer> layers() { return layers; }
}
