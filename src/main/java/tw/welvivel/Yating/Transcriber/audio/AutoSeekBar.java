/*
 * A SeekBar that can step its own progress on the main thread, pacing the steps so that a full bar
 * takes totalTime seconds, and that can be drawn and touched mirrored left to right. setTotalTime
 * sets max and totalTime, and advanceProgress reads both to time each repost of seekTask until
 * paused is set or the end is reached.
 */
package tw.welvivel.Yating.Transcriber.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.transport.DispatchRunnable;

public final class AutoSeekBar extends AppCompatSeekBar {
    /**
     * Bound to the main looper, so seekTask runs on the UI thread that owns this view.
     */
    public final Handler handler;
    public int totalTime;
    public boolean flipped;
    public boolean paused;
    public final Runnable seekTask;

    public AutoSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.handler = new Handler(Looper.getMainLooper());
        // -1 means no total set yet, so the first setTotalTime starts progress at 0.
        totalTime = -1;
        this.seekTask = new DispatchRunnable(this);

    }

    // Keeps the relative position when the total time changes; short totals get a max of at least 100.
    public final void setTotalTime(int seconds) {
        int currentProgress = getProgress();
        int currentMax = getMax();
        setMax(seconds);
        if (seconds < 100 && seconds != 0) {
            do {
                setMax(getMax() * 2);
            } while (getMax() < 100);
        }
        int newProgress;
        if (totalTime == -1 || seconds == 0 || currentMax == 0) {
            newProgress = 0;
        } else {
            // Old progress becomes seconds and then new ticks: progress 50 of max 100 with a total
            // of 60 gives 30 s; a new total of 30 gives max 120 and 30 × 120/30 = 120.
            double d = (double) currentProgress / currentMax;
            newProgress = (int) (d * totalTime);
            d = (double) getMax() / seconds;
            newProgress = (int) (d * newProgress);
        }
        setProgress(newProgress);
        totalTime = seconds;
    }

    public final void advanceProgress() {
        setProgress(getProgress() + 1);
        if (!this.paused && getProgress() < getMax()) {
            // The delay is one tick's length: total 30 s with max 120 gives 250 ms. The chain
            // stops once progress reaches max or paused is set.
            this.handler.postDelayed(this.seekTask, ((long) this.totalTime) * 1000 / getMax());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.flipped) {
            // Mirrors the drawing around the view's vertical centre line.
            canvas.scale(-1.0f, 1.0f, ((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.flipped) {
            // Mirrors the touch x so it lands on the thumb where the flipped bar is drawn.
            motionEvent.setLocation(((float) getWidth()) - motionEvent.getX(), motionEvent.getY());
        }
        return super.onTouchEvent(motionEvent);
    }

    public final void setFlip(boolean flip) {
        this.flipped = flip;
        invalidate();
        requestLayout();
    }
}
