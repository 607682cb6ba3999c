/*
 * A playback panel for one audio file, with a play toggle, a seek bar and start and end time
 * labels, which can also switch to a recording look that shows an amplitude meter. setFile stores
 * the file, makes an AudioPlayer and calls updateLayout. updateLayout reads the duration, enables
 * play only for a non-empty file and resets the seek bar. SeekListener turns seek-bar progress
 * into elapsed time and stops or resumes playback around user drags. Recording is started and
 * stopped by posting YatingAsrCommand events, and the recording flag changes only when
 * handleAsrState receives Asr_Started or Asr_Stopped.
 */
package tw.welvivel.Yating.Transcriber;

import org.greenrobot.eventbus.EventBus;

import tw.welvivel.Yating.Controller.Asr.YatingAsrCommand;
import tw.welvivel.Yating.Controller.Asr.YatingAsrDefine;
import tw.welvivel.Yating.Controller.Asr.YatingAsrState;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.transport.DispatchRunnable;

import java.io.File;

import app.ui.ClickHandler;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.Audio.AudioPlayer;

import tw.welvivel.Yating.Transcriber.audio.AutoSeekBar;
import tw.welvivel.Yating.Transcriber.utils.Utils;

public final class ControlPanel extends ConstraintLayout {
    /**
     * Last duration read from the file; kept as it was when the file is missing.
     */
    public long counter;
    public boolean recording;
    public File file;
    public final Handler handler;
    public AudioPlayer player;
    public Runnable progressUpdater;
    public final SeekListener seekListener;

    public final class SeekListener implements SeekBar.OnSeekBarChangeListener {
        public long totalTime;
        /**
         * True while the user drags the thumb, which keeps the end-of-track check from firing
         * mid-drag.
         */
        public boolean tracking;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Intrinsics.checkNotNullParameter(seekBar, "seekBar");
            TextView startTimeTextView = (TextView)ControlPanel.this.findViewById(R.id.text_start_time);
            int total = seekBar.getMax();
            double progressValue = (double)progress;
            double totalTimeValue = (double)this.totalTime;
            // Example: max 1000, progress 250 and totalTime 120 give 250 × 120 / 1000 = 30, which
            // is shown as the elapsed time.
            long seconds = (long)(progressValue * totalTimeValue / (double)total);
            startTimeTextView.setText(Utils.INSTANCE.formatDuration((int)seconds, false));

            // reached the end while playing: stop and rewind
            if (((ToggleButton)ControlPanel.this.findViewById(R.id.btn_play)).isChecked() && progress == seekBar.getMax() && !this.tracking) {
                // stopPlayback clicks the checked toggle. The rewind below then reports progress
                // 0, which fails the progress == max test, so the handler does not loop.
                stopPlayback();

                final AutoSeekBar audioSeekBar = (AutoSeekBar) ControlPanel.this.findViewById(R.id.audioSeekBar);

                audioSeekBar.setProgress(0);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Intrinsics.checkNotNullParameter(seekBar, "seekBar");
            this.tracking = true;
            // Playback stops while the thumb moves; onStopTrackingTouch decides whether it
            // resumes.
            ControlPanel.this.stopPlayback();
        }


        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Intrinsics.checkNotNullParameter(seekBar, "seekBar");
            this.tracking = false;
            // Releasing short of the end resumes playback by clicking play, but only if play is
            // off. Releasing at the very end leaves playback stopped.
            if (seekBar.getProgress() != seekBar.getMax()) {
                if (((ToggleButton)ControlPanel.this.findViewById(R.id.btn_play)).isChecked() == false) {
                    ((ToggleButton)ControlPanel.this.findViewById(R.id.btn_play)).performClick();
                }
            } else {
                ControlPanel.this.stopPlayback();
            }

        }
    }

    public ControlPanel(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        this.handler = new Handler(Looper.getMainLooper());
        this.progressUpdater = new DispatchRunnable(this);
        this.seekListener = new SeekListener();

        final LayoutInflater inflater = LayoutInflater.from(this.getContext());
        inflater.inflate(R.layout.control_panel, this, true);
        final AutoSeekBar audioSeekBar = (AutoSeekBar) this.findViewById(R.id.audioSeekBar);
        // The listener is attached before updateLayout, so the progress reset there also reaches
        // SeekListener.
        audioSeekBar.setOnSeekBarChangeListener(this.seekListener);
        // With no file yet the duration is 0, so the play button starts disabled.
        updateLayout(false);
        final ToggleButton playButton = (ToggleButton) this.findViewById(R.id.btn_play);
        playButton.setOnClickListener(new ClickHandler(this));
    }

    public final long updateEndTime() {
        final File current = this.file;
        long duration = 0L;

        // A null or missing file returns 0 and leaves counter and the end-time label as they were.
        if (current != null && current.exists()) {
            Utils utils = Utils.INSTANCE;
            duration = utils.getAudioDurationSeconds(current);
            this.counter = duration;
            ((TextView)this.findViewById(R.id.text_end_time)).setText(utils.formatDuration((int)duration, false));
        }

        return duration;
    }

    public final void updateLayout(boolean inTranscript) {
        long duration = this.updateEndTime();
        ((ToggleButton)this.findViewById(R.id.btn_play)).setEnabled(0L < duration);

        TextView startTimeView = (TextView)this.findViewById(R.id.text_start_time);
        byte visibility;
        // inTranscript hides the start-time label and shows the amplitude meter, colors the end
        // time orange instead of black, switches the thumb image and flips the seek bar.
        if (inTranscript) {
            visibility = View.INVISIBLE;
        } else {
            visibility = View.VISIBLE;
        }

        startTimeView.setVisibility(visibility);

        AmplitudeMeter amplitudeMeter = (AmplitudeMeter)this.findViewById(R.id.amplitude_meter);
        if (inTranscript) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }

        amplitudeMeter.setVisibility(visibility);

        TextView endTimeView = (TextView)this.findViewById(R.id.text_end_time);
        Context context = this.getContext();
        int resId;
        if (inTranscript) {
            resId = R.color.orange_125;
        } else {
            resId = R.color.black_80;
        }

        endTimeView.setTextColor(ContextCompat.getColor(context, resId));

        AutoSeekBar totalTimeSeekBar = (AutoSeekBar)this.findViewById(R.id.audioSeekBar);
        totalTimeSeekBar.setTotalTime((int)duration);
        AutoSeekBar thumbSeekBar = (AutoSeekBar)this.findViewById(R.id.audioSeekBar);
        Context thumbContext = this.getContext();
        if (inTranscript) {
            resId = R.drawable.record_ing;
        } else {
            resId = R.drawable.record;
        }

        thumbSeekBar.setThumb(AppCompatResources.getDrawable(thumbContext, resId));
        ((AutoSeekBar)this.findViewById(R.id.audioSeekBar)).setProgress(0);
        ((AutoSeekBar)this.findViewById(R.id.audioSeekBar)).setFlip(inTranscript);
        ((AutoSeekBar)this.findViewById(R.id.audioSeekBar)).getThumb();
        // Set last, after the progress reset, so later progress maps onto the new duration.
        this.seekListener.totalTime = duration;

    }

    public final long getCounter() {
        return this.counter;
    }

    public final void setFile(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        this.file = file;
        // Each file gets a new AudioPlayer, and the panel returns to the playback layout.
        this.player = new AudioPlayer(file);
        updateLayout(false);
    }

    /**
     * The older editor's calls: it records through AsrService, which writes this panel's file.
     * The panel has no record button, so a note made from a file has nothing to hide.
     */
    public final void isFromFile(boolean fromFile) {
    }

    public final void startRec() {
        // This only posts the request. recording and the layout change later, when the ASR state
        // event comes back through handleAsrState.
        EventBus.getDefault().post(new YatingAsrCommand(YatingAsrDefine.COMMAND.Asr_Start, false, System.currentTimeMillis()));
    }

    /**
     * Stops playback, and the recording while one runs.
     */
    public final void stop() {
        stopPlayback();
        // recording is true only between the Asr_Started and Asr_Stopped states that
        // handleAsrState has seen.
        if (recording) {
            EventBus.getDefault().post(new YatingAsrCommand(YatingAsrDefine.COMMAND.Asr_Stop, false, System.currentTimeMillis()));
        }
    }

    /**
     * While recording the panel shows the amplitude meter; afterwards the grown file's length.
     */
    public final void handleAsrState(YatingAsrState state) {
        // Any other state leaves the flag and the layout unchanged.
        if (state.getState() == YatingAsrDefine.STATE.Asr_Started || state.getState() == YatingAsrDefine.STATE.Asr_Stopped) {
            recording = state.getState() == YatingAsrDefine.STATE.Asr_Started;
            updateLayout(recording);
        }
    }

    public final void stopPlayback() {
        ToggleButton toggle = (ToggleButton) this.findViewById(R.id.btn_play);
        // performClick on a checked toggle unchecks it and runs its click handler, the same path
        // as a tap. An unchecked toggle is left alone.
        if (toggle.isChecked()) {
            toggle.performClick();
        }

    }
}
