/*
 * Immutable left/top/right/bottom inset value that converts to and from android.graphics.Insets.
 * Construction through create or fromInsets returns the shared EMPTY instance when all four edges
 * are zero, so zero insets from those paths can be compared by reference as well as with equals.
 * Equality, hashing and the string form all use the four edges.
 */
package app.compat.util;

import android.graphics.Insets;

public final class InsetsCompat {
  public static final InsetsCompat EMPTY = new InsetsCompat(0, 0, 0, 0);

  public final int bottom;
  public final int left;
  public final int right;
  public final int top;

  public InsetsCompat(int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  public static InsetsCompat create(int left, int top, int right, int bottom) {
    // OR-ing the four ints gives zero only when every one is zero, because any set bit, including
    // a negative value's sign bit, survives. So (0,0,0,0) returns EMPTY and (0,-1,0,0) builds a
    // new object.
    return (((left | top) | right) | bottom) != 0 ? new InsetsCompat(left, top, right, bottom) : EMPTY;
  }

  public static InsetsCompat fromInsets(Insets insets) {
    return create(insets.left, insets.top, insets.right, insets.bottom);
  }

  public Insets toInsets() {
    return Insets.of(left, top, right, bottom);
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // An exact class match is required, so an object of any other class is never equal.
    if (obj == null || InsetsCompat.class != obj.getClass()) {
      return false;
    }
    InsetsCompat insets = (InsetsCompat) obj;
    if (bottom != insets.bottom || left != insets.left || right != insets.right
        || top != insets.top) {
      return false;
    }

    return true;
  }

  public int hashCode() {
    // The edges are folded in the order left, top, right, bottom. For example (1,2,3,4) hashes to
    // ((31+2)*31+3)*31+4 = 31810.
    int i = ((left * 31 + top) * 31 + right) * 31 + bottom;
    return i;
  }

  public String toString() {
    StringBuilder buff = new StringBuilder();
    buff.append("Insets{left=").append(left).append(", top=").append(top).append(", right=")
        .append(right).append(", bottom=").append(bottom).append('}');
    String string = buff.toString();
    return string;
  }

}
