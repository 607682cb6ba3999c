/*
 * Draws a row of bar views as a level meter for a float amplitude. Every setter stores its value
 * and then redraws through updateBars, so a change of threshold, step or color shows at once.
 * setAmplitude also keeps the last 100 readings in history. The bars array starts empty, which
 * makes updateBars do nothing until bars are assigned. The layout-change listener registered in
 * the constructor is given this meter.
 */
package tw.welvivel.Yating.Transcriber;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayDeque;

import kotlin.NoWhenBranchMatchedException;

import app.ui.AmplitudeMeterLayoutListener;

import kotlin.jvm.internal.Intrinsics;

public final class AmplitudeMeter extends LinearLayout {
    public float amplitude;
    /**
     * Amplitude step for each further lit bar.
     */
    public float amplitudeGap;
    /**
     * Number of leading bars drawn in lowColor instead of onColor when they are lit.
     */
    public int lowAmplitudeCount;
    public int lowColor;
    public int offColor;
    public int onColor;
    /**
     * Level at or below which no bar is lit.
     */
    public float zeroAmplitude;

    public View[] bars;
    /**
     * Holds at most 100 amplitudes, oldest first.
     */
    public ArrayDeque<Float> history;

    public AmplitudeMeter(Context cxt, AttributeSet attrs) {
        super(cxt, attrs);
        Intrinsics.checkNotNullParameter(cxt, "cxt");
        Intrinsics.checkNotNullParameter(attrs, "attrs");

        this.bars = new View[0];
        this.history = new ArrayDeque<>(100);
        this.zeroAmplitude = 5.0F;
        this.lowAmplitudeCount = 5;
        this.amplitudeGap = 5.0F;
        this.offColor = Color.argb(255, 255, 235, 212);
        this.onColor = Color.argb(255, 247, 147, 29);
        this.lowColor = Color.argb(255, 250, 61, 5);

        // Fills the parent in both directions.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.addOnLayoutChangeListener(new AmplitudeMeterLayoutListener(this));
    }

    // Colors the bars: bars below the level index are lit, the first lowAmplitudeCount with lowColor, the rest with onColor.
    public final void updateBars() {
        boolean empty = this.bars.length == 0;

        if (!empty) {
            boolean lit = this.amplitude > this.zeroAmplitude;
            int index;

            if (lit == true) {
                // Example: amplitude 47, zeroAmplitude 5 and gap 5 give 42 / 5 = 8.4, cast to 8,
                // so bars 0 to 7 are lit: 0 to 4 in lowColor and 5 to 7 in onColor. With a gap of
                // zero the quotient is positive infinity, which the int cast turns into
                // Integer.MAX_VALUE, so every bar is lit.
                index = (int) ((this.amplitude - this.zeroAmplitude) / this.amplitudeGap);
            } else {
                if (lit != false) {
                    throw new NoWhenBranchMatchedException();
                }

                // At or below zeroAmplitude the index is 0 and every bar gets offColor.
                index = 0;
            }


            // A 4 dp corner radius, converted to pixels with the screen density.
            float radius = 4.0F * this.getContext().getResources().getDisplayMetrics().density;
            int k;



            if (this.lowAmplitudeCount > 0) {
                k = 0;

                do {
                    // Each bar gets its own new drawable, so its color does not depend on any
                    // other bar's.
                    GradientDrawable gradient = new GradientDrawable();
                    gradient.setCornerRadius(radius);
                    int color;

                    if (k < index) {
                        lit = true;
                    } else {
                        lit = false;
                    }

                    if (lit == true) {
                        color = this.lowColor;
                    } else {
                        color = this.offColor;
                    }

                    gradient.setColor(color);
                    this.bars[k].setBackground(gradient);
                    ++k;
                } while(k < this.lowAmplitudeCount);
            }

            // The second pass starts where the low section ends and colors the remaining bars, lit
            // ones with onColor.
            k = this.lowAmplitudeCount;
            if (k < this.bars.length) {
                while (true) {
                    GradientDrawable gradient = new GradientDrawable();
                    gradient.setCornerRadius(radius);
                    int color;
                    if (k < index) {
                        lit = true;
                    } else {
                        lit = false;
                    }

                    if (lit == true) {
                        color = this.onColor;
                    } else {
                        color = this.offColor;
                    }

                    gradient.setColor(color);
                    this.bars[k].setBackground(gradient);
                    ++k;
                    if (k >= this.bars.length) {
                        break;
                    }
                }
            }
        }
    }

    public final float getAmplitude() {
        return this.amplitude;
    }

    public final float getAmplitudeGap() {
        return this.amplitudeGap;
    }

    public final int getLowAmplitudeCount() {
        return this.lowAmplitudeCount;
    }

    public final int getLowColor() {
        return this.lowColor;
    }

    public final int getOffColor() {
        return this.offColor;
    }

    public final int getOnColor() {
        return this.onColor;
    }

    public final float getZeroAmplitude() {
        return this.zeroAmplitude;
    }

    public final void setAmplitude(float value) {
        this.amplitude = value;
        this.history.add(value);
        // The trim runs after the add, so history never holds more than 100 values.
        if (this.history.size() > 100) {
            this.history.removeFirst();
        }

        this.updateBars();
    }

    public final void setAmplitudeGap(float value) {
        this.amplitudeGap = value;
        this.updateBars();
    }

    public final void setLowAmplitudeCount(int value) {
        this.lowAmplitudeCount = value;
        this.updateBars();
    }

    public final void setLowColor(int value) {
        this.lowColor = value;
        this.updateBars();
    }

    public final void setOffColor(int value) {
        this.offColor = value;
        this.updateBars();
    }

    public final void setOnColor(int value) {
        this.onColor = value;
        this.updateBars();
    }

    public final void setZeroAmplitude(float value) {
        this.zeroAmplitude = value;
        this.updateBars();
    }

    public final void setTooLow(boolean tooLow) {

    }
}
