/*
 * Blends two ARGB colors with the foreground drawn over the background, and replaces a color's
 * alpha byte. Each channel's weighted sum is computed through MathUtils.scaleAndOffset.
 */
package app.compat.util;

import android.graphics.Color;

public final class ColorUtils {
    public static final ThreadLocal<double[]> tempHsl = new ThreadLocal<>();

    public static int compositeColors(int fg, int bg) {
        int bgAlpha = Color.alpha(bg);
        int fgAlpha = Color.alpha(fg);
        // Both colors' transparencies are multiplied to get the result alpha, so an opaque
        // background always gives 255. For example, fg alpha 128 over bg alpha 255 gives 255 -
        // 127*0/255 = 255.
        int a = 255 - (255 - fgAlpha) * (255 - bgAlpha) / 255;
        int r = compositeComponent(Color.red(fg), fgAlpha, Color.red(bg), bgAlpha, a);
        int g = compositeComponent(Color.green(fg), fgAlpha, Color.green(bg), bgAlpha, a);
        int b = compositeComponent(Color.blue(fg), fgAlpha, Color.blue(bg), bgAlpha, a);
        return Color.argb(a, r, g, b);
    }

    public static int compositeComponent(int fgC, int fgA, int bgC, int bgA, int a) {
        // The result alpha is zero only when both inputs are fully transparent, and this return
        // also keeps the division below from dividing by zero.
        if (a == 0) {
            return 0;
        }
        // The result is (bgC*bgA*(255-fgA) + fgC*255*fgA) / (a*255).
        return MathUtils.scaleAndOffset(255, fgA, bgC * bgA, fgC * 255 * fgA) / (a * 255);
    }

    public static int setAlphaComponent(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // The mask keeps the low 24 RGB bits and clears the old alpha, then the new alpha goes
        // into the top byte.
        return (color & 16777215) | (alpha << 24);
    }
}
