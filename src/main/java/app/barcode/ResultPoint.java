/*
 * Models an immutable two-dimensional float point with value equality, a bit-based hash, an
 * "(x,y)" text form and Euclidean distance; it is abstract, so concrete points come from
 * subclasses.
 */
package app.barcode;

import app.support2.SupportUtils;

public abstract class ResultPoint {
  
  public final float x;
  public final float y;
  
  public ResultPoint(float x, float y) {
    this.x = x;
    this.y = y;
  }
  
  @Override
  public final boolean equals(Object other) {
    if (other instanceof ResultPoint) {
      ResultPoint otherPoint = (ResultPoint) other;
      return x == otherPoint.x && y == otherPoint.y;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Mixes the raw IEEE bit patterns of both coordinates, and int overflow simply wraps.
    return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
  }

  @Override
  public final String toString() {
    // Builds "(x," itself, then hands y and the closing parenthesis to the helper to append.
    return SupportUtils.INSTANCE.appendFloatChar(new StringBuilder("(").append(x).append(','), y, ')');
  }
  
  /**
   * @param pattern1 first pattern
   * @param pattern2 second pattern
   * @return distance between two points
   */
  public static float distance(ResultPoint pattern1, ResultPoint pattern2) {
    float x1 = pattern1.x;
    float y1 = pattern1.y;
    float x2 = pattern2.x;
    float y2 = pattern2.y;
    // Float differences are widened to double so the squares and their sum are computed in double
    // before narrowing; e.g. (0,0) to (3,4) gives sqrt(25) = 5.
    double xDiff = x1 - x2;
    double yDiff = y1 - y2;
    return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
  }
  
}
