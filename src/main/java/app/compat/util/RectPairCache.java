/*
 * Holds a per-thread slot for a pair of Rect objects, which reads null on a thread until set
 * there.
 */
package app.compat.util;

import android.graphics.Rect;

public final class RectPairCache {
    public static final ThreadLocal<f0.c_2<Rect,Rect>> threadLocalRectPair = new ThreadLocal<>();
}
