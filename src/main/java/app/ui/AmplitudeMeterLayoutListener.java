/*
 * Lays out the amplitude meter's bars to fit its current size. Each layout change discards the old
 * bar views and works out how many fixed-width bars with equal gaps fit the width. It then places
 * new views at full height, stores them in the meter and asks the meter to redraw their levels.
 */
package app.ui;

import android.view.View;

import tw.welvivel.Yating.Transcriber.AmplitudeMeter;

/** Rebuilds the meter's bar views whenever its layout changes. */
public final class AmplitudeMeterLayoutListener implements View.OnLayoutChangeListener {

        public final AmplitudeMeter meter;

        public AmplitudeMeterLayoutListener(AmplitudeMeter meter) {
            this.meter = meter;
        }

        @Override
        public final void onLayoutChange(
                View view,
                int left,
                int top,
                int right,
                int bottom,
                int oldLeft,
                int oldTop,
                int oldRight,
                int oldBottom) {
            // Old bars are removed first so that repeated layout passes never stack a second set.
            this.meter.removeAllViews();
            // Bar width of 8dp, rounded to whole pixels; bars are separated by a gap of the same width
            int barWidth = (int) (8 * this.meter.getContext().getResources().getDisplayMetrics().density + 0.5F);
            int width = this.meter.getWidth();
            int step = barWidth + barWidth;
            int count = width / step;
            // At density 2 the bar width is 16 px and the step is 32. A 112 px meter holds 3 whole
            // steps, and the last bar needs no trailing gap, so 96 + 16 fits and a fourth bar is
            // added.
            if (count * step + barWidth <= this.meter.getWidth()) {
                count++;
            }
            View[] bars = new View[count];
            for (int i = 0; i < count; i++) {
                bars[i] = new View(this.meter.getContext());
            }
            // The array is stored before the loop because the loop reads the bars back from the
            // meter.
            this.meter.bars = bars;
            for (int i = 0; i < count; i++) {
                View bar = this.meter.bars[i];
                bar.setLeft(i * step);
                bar.setRight(bar.getLeft() + barWidth);
                bar.setTop(0);
                bar.setBottom(this.meter.getHeight());
                this.meter.addView(bar);
            }
            this.meter.updateBars();
        }
    }
