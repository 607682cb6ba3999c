/*
 * Returns (a - b) * c + d in int arithmetic, so overflow wraps around.
 */
package app.compat.util;

public final class MathUtils {
    public static int scaleAndOffset(int a, int b, int c, int d) {
        return (a - b) * c + d;
    }
}
