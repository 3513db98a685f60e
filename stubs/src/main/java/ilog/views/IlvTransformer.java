/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views;

import java.awt.geom.AffineTransform;

/** An affine transformation from manager coordinates to view coordinates: x' = x11*x + x12*y + x0, y' = x21*x + x22*y + y0. */
public class IlvTransformer implements Cloneable
{
  private double x11 = 1, x12, x21, x22 = 1, x0, y0;

  public IlvTransformer() { }
  public IlvTransformer(double x11, double x12, double x21, double x22, double x0, double y0) { setValues(x11, x12, x21, x22, x0, y0); }
  public IlvTransformer(IlvTransformer t) { this(t.x11, t.x12, t.x21, t.x22, t.x0, t.y0); }
  public IlvTransformer(IlvPoint translation) { this(1, 0, 0, 1, translation.x, translation.y); }

  public void setValues(double x11, double x12, double x21, double x22, double x0, double y0)
  {
    this.x11 = x11; this.x12 = x12; this.x21 = x21; this.x22 = x22; this.x0 = x0; this.y0 = y0;
  }
  public void setValues(double x11, double x12, double x21, double x22) { this.x11 = x11; this.x12 = x12; this.x21 = x21; this.x22 = x22; }
  public void setValues(double x0, double y0) { this.x0 = x0; this.y0 = y0; }
  public double getx11() { return x11; }
  public double getx12() { return x12; }
  public double getx21() { return x21; }
  public double getx22() { return x22; }
  public double getx0() { return x0; }
  public double gety0() { return y0; }
  public boolean isIdentity() { return x11 == 1 && x12 == 0 && x21 == 0 && x22 == 1 && x0 == 0 && y0 == 0; }
  public boolean isTranslation() { return x11 == 1 && x12 == 0 && x21 == 0 && x22 == 1; }

  public void apply(IlvPoint p)
  {
    double x = p.x, y = p.y;
    p.x = (float) (x11 * x + x12 * y + x0);
    p.y = (float) (x21 * x + x22 * y + y0);
  }
  public void apply(IlvRect r)
  {
    IlvRect b = boundingBox(r, false);
    r.setRect(b);
  }
  public void inverse(IlvPoint p)
  {
    double det = x11 * x22 - x12 * x21;
    double x = p.x - x0, y = p.y - y0;
    p.x = (float) ((x22 * x - x12 * y) / det);
    p.y = (float) ((x11 * y - x21 * x) / det);
  }
  public void inverse(IlvRect r)
  {
    IlvPoint a = new IlvPoint(r.x, r.y), b = new IlvPoint(r.x + r.width, r.y + r.height);
    inverse(a); inverse(b);
    r.setFrameFromDiagonal(a, b);
  }
  /** Returns the box of the transformed rectangle (or, if inverse, of the inverse-transformed one). */
  public IlvRect boundingBox(IlvRect r, boolean inverse)
  {
    IlvPoint[] c = { new IlvPoint(r.x, r.y), new IlvPoint(r.x + r.width, r.y), new IlvPoint(r.x, r.y + r.height), new IlvPoint(r.x + r.width, r.y + r.height) };
    IlvRect out = null;
    for (IlvPoint p : c) {
      if (inverse) inverse(p); else apply(p);
      if (out == null) out = new IlvRect(p.x, p.y, 0, 0); else out.add(p.x, p.y);
    }
    return out;
  }
  public IlvRect boundingBox(IlvRect r) { return boundingBox(r, false); }
  public void compose(IlvTransformer t)
  {
    double n11 = t.x11 * x11 + t.x12 * x21, n12 = t.x11 * x12 + t.x12 * x22;
    double n21 = t.x21 * x11 + t.x22 * x21, n22 = t.x21 * x12 + t.x22 * x22;
    double n0 = t.x11 * x0 + t.x12 * y0 + t.x0, m0 = t.x21 * x0 + t.x22 * y0 + t.y0;
    setValues(n11, n12, n21, n22, n0, m0);
  }
  public void translate(double dx, double dy) { x0 += dx; y0 += dy; }
  public AffineTransform toAffineTransform() { return new AffineTransform(x11, x21, x12, x22, x0, y0); }
  public Object clone() { return new IlvTransformer(this); }
  public boolean equals(Object o)
  {
    if (!(o instanceof IlvTransformer)) return false;
    IlvTransformer t = (IlvTransformer) o;
    return t.x11 == x11 && t.x12 == x12 && t.x21 == x21 && t.x22 == x22 && t.x0 == x0 && t.y0 == y0;
  }
  public int hashCode() { return java.util.Objects.hash(x11, x12, x21, x22, x0, y0); }
}
