package app.core;

import java.io.Serializable;

/**
 * Rounded rectangle whose equality and hash cover position, size and both arc sizes.
 */
public abstract class RoundRectShape extends RectangularShape {
  @Override
  public boolean intersects(double x, double y, double w, double h) {
    // An empty shape or a query with zero or negative size never intersects.
    if (isEmpty() || w <= 0 || h <= 0) {
      return false;
    }
    double x0 = getX();
    double y0 = getY();
    double x1 = x0 + getWidth();
    double y1 = y0 + getHeight();
    // Only touching an edge does not count as overlap.
    if (x + w <= x0 || x >= x1 || y + h <= y0 || y >= y1) {
      return false;
    }
    // Corner radii are at most half the side, and negative arcs use their magnitude, e.g. width 10
    // with arcWidth 30 gives aw 5.
    double aw = Math.min(getWidth(), Math.abs(getArcWidth())) / 2.0;
    double ah = Math.min(getHeight(), Math.abs(getArcHeight())) / 2.0;
    int x0class = classify(x, x0, x1, aw);
    int x1class = classify(x + w, x0, x1, aw);
    int y0class = classify(y, y0, y1, ah);
    int y1class = classify(y + h, y0, y1, ah);
    // The shape fills its full extent across the middle band, so an edge there plus bounding-box
    // overlap is enough.
    if (x0class == 2 || x1class == 2 || y0class == 2 || y1class == 2) {
      return true;
    }
    // The query crosses the whole middle band on one axis.
    if ((x0class < 2 && x1class > 2) || (y0class < 2 && y1class > 2)) {
      return true;
    }
    // Only a corner area is left: test the nearest point against the corner's ellipse
    double rx, ry;
    // Uses the query edge nearest the corner's centre; the offset may be negative, which squaring
    // absorbs.
    if (x1class == 1) {
      rx = (x + w) - (x0 + aw);
    } else {
      rx = x - (x1 - aw);
    }
    if (y1class == 1) {
      ry = (y + h) - (y0 + ah);
    } else {
      ry = y - (y1 - ah);
    }
    // Scales into the unit circle, e.g. aw 5, ah 2, rx -3, ry -1 gives 0.36 + 0.25 <= 1. A zero
    // arc size never gets here, because classify then yields no corner class and a check above
    // returns.
    rx /= aw;
    ry /= ah;
    return (rx * rx + ry * ry <= 1.0);
  }

  /**
   * Classify coordinates.
   *
   * @param coord the specified coordinate
   * @param left the bounds lower limit
   * @param right the bounds upper limit
   * @param arcsize the size of the corner area
   * @return 0 below the lower limit,
   *      1 in the lower corner area,
   *      2 in the middle section,
   *      3 in the upper corner area,
   *      4 at or above the upper limit
   */
  public final int classify(double coord, double left, double right,
                       double arcsize) {
    // Bounds are half-open, so a value equal to left + arcsize counts as middle.
    if (coord < left) {
      return 0;
    }
    if (coord < left + arcsize) {
      return 1;
    }
    if (coord < right - arcsize) {
      return 2;
    }
    if (coord < right) {
      return 3;
    }
    return 4;
  }

  public abstract double getArcWidth();

  public abstract double getArcHeight();

  @Override
  public PathIterator transform(AffineTransform1 affine) {
    // Returns a new iterator on each call.
    return new RoundRectIterator(this, affine);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RoundRectShape) {
      RoundRectShape rr = (RoundRectShape) o;
      // Compares through the getters, so a float and a double rectangle with equal values are
      // equal.
      return (getX() == rr.getX() &&
              getY() == rr.getY() &&
              getWidth() == rr.getWidth() &&
              getHeight() == rr.getHeight() &&
              getArcWidth() == rr.getArcWidth() &&
              getArcHeight() == rr.getArcHeight());
    }
    return false;
  }

  @Override
  public int hashCode() {
    long bits = Double.doubleToLongBits(getX());
    bits += Double.doubleToLongBits(getY()) * 37L;
    bits += Double.doubleToLongBits(getWidth()) * 43L;
    bits += Double.doubleToLongBits(getHeight()) * 47L;
    bits += Double.doubleToLongBits(getArcWidth()) * 53L;
    bits += Double.doubleToLongBits(getArcHeight()) * 59L;
    // Folds the weighted 64-bit sum into an int by XOR of its two halves.
    return (((int) bits) ^ ((int) (bits >> 32)));
  }

  /**
   * Stores values as float; the getters widen them to double.
   */
  public static class FloatRoundRect extends RoundRectShape
          implements Serializable {
    public float x;
    public float y;
    public float width;
    public float height;
    public float arcWidth;
    public float arcHeight;

    /**
     * Constructs a rounded rectangle from the specified <code>float</code> values.
     *
     * @param x The X coordinate.
     * @param y The Y coordinate.
     * @param w The width.
     * @param h The height.
     * @param arcw The width of the corner arcs.
     * @param arch The height of the corner arcs.
     */
    public FloatRoundRect(float x, float y, float w, float h,
                          float arcw, float arch) {
      setValues(x, y, w, h, arcw, arch);
    }

    @Override
    public double getX() {
      return x;
    }

    @Override
    public double getY() {
      return y;
    }

    @Override
    public double getWidth() {
      return width;
    }

    @Override
    public double getHeight() {
      return height;
    }

    @Override
    public boolean isEmpty() {
      // Only width and height decide emptiness; arc sizes do not.
      return (width <= 0.0f) || (height <= 0.0f);
    }

    /**
     * Returns the arc width.
     */
    @Override
    public double getArcWidth() {
      return arcWidth;
    }

    /**
     * Returns the arc height.
     */
    @Override
    public double getArcHeight() {
      return arcHeight;
    }

    /**
     * Sets the location, size and corner arcs to the specified
     * <code>float</code> values.
     *
     * @param x The X coordinate.
     * @param y The Y coordinate.
     * @param w The width.
     * @param h The height.
     * @param arcw The width of the corner arcs.
     * @param arch The height of the corner arcs.
     */
    public void setValues(float x, float y, float w, float h,
                          float arcw, float arch) {
      // Values are stored as given, with no check of sign or range.
      this.x = x;
      this.y = y;
      this.width = w;
      this.height = h;
      this.arcWidth = arcw;
      this.arcHeight = arch;
    }

    /**
     * Returns the bounding rectangle.
     */
    @Override
    public Rectangle2D getBounds2D() {
      // Returns a new rectangle on each call.
      return new Rectangle2D.Float(x, y, width, height);
    }

  }


  /**
   * Stores values at double precision.
   */
  public static class DoubleRoundRect extends RoundRectShape
          implements Serializable {
    public double x;
    public double y;
    public double width;
    public double height;
    public double arcWidth;
    public double arcHeight;

    /**
     * Constructs a rounded rectangle from the specified <code>double</code> values.
     *
     * @param x The X coordinate.
     * @param y The Y coordinate.
     * @param w The width.
     * @param h The height.
     * @param arcw The width of the corner arcs.
     * @param arch The height of the corner arcs.
     */
    public DoubleRoundRect(double x, double y, double w, double h, double arcw, double arch) {
      setValues(x, y, w, h, arcw, arch);
    }

    @Override
    public double getX() {
      return x;
    }

    @Override
    public double getY() {
      return y;
    }

    @Override
    public double getWidth() {
      return width;
    }

    @Override
    public double getHeight() {
      return height;
    }

    @Override
    public boolean isEmpty() {
      return (width <= 0.0) || (height <= 0.0);
    }

    /**
     * Returns the arc width.
     */
    @Override
    public double getArcWidth() {
      return arcWidth;
    }

    /**
     * Returns the arc height.
     */
    @Override
    public double getArcHeight() {
      return arcHeight;
    }

    /**
     * Sets the location, size and corner arcs to the specified
     * <code>double</code> values.
     *
     * @param x The X coordinate.
     * @param y The Y coordinate.
     * @param w The width.
     * @param h The height.
     * @param arcw The width of the corner arcs.
     * @param arch The height of the corner arcs.
     */
    public void setValues(double x, double y, double w, double h,
                          double arcw, double arch) {
      // Values are stored as given, with no check of sign or range.
      this.x = x;
      this.y = y;
      this.width = w;
      this.height = h;
      this.arcWidth = arcw;
      this.arcHeight = arch;
    }

    /**
     * Returns the bounding rectangle.
     */
    @Override
    public Rectangle2D getBounds2D() {
      return new Rectangle2D.Double(x, y, width, height);
    }
  }
}
