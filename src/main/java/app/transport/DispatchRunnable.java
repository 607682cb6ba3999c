/*
 * Runs one of several small actions on the object it was built with; most are UI updates and one
 * is an audio capture loop. Each constructor fixes the target and a kind code from 9 to 18, and
 * run() switches on that code. Kind 18 has no case of its own and reaches the recording loop
 * through the default branch. Every action starts with a Kotlin null check on the target, and any
 * throwable, checked or not, is rethrown unchanged through sneakyThrow.
 */
package app.transport;

import android.media.AudioRecord;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;

import java.io.FileOutputStream;

import kotlin.jvm.internal.Intrinsics;

import recording.AudioConfig;

import tw.welvivel.Yating.Transcriber.ControlPanel;
import tw.welvivel.Yating.Transcriber.activity.SplashActivity;
import tw.welvivel.Yating.Transcriber.audio.AutoSeekBar;
import tw.welvivel.Yating.Transcriber.fragment.list.TranscriptListAdapter;
import tw.welvivel.Yating.Transcriber.fragment.list.TranscriptListFragment;
import tw.welvivel.Yating.Transcriber.fragment.operation.TranscriptExportFragment;
import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptViewModel;
import tw.welvivel.Yating.Transcriber.fragment.transcript.legacy.LegacyTranscriptFragment;
import tw.welvivel.Yating.Transcriber.media.AudioRecorder;
import tw.welvivel.Yating.Transcriber.utils.Utils;

public final class DispatchRunnable implements Runnable {
    // Selects the action run() performs on the target; set by the constructor used.
    public final int kind;
    /**
     * Holds an object of the type the constructor took. run() casts it back according to kind, so
     * the two must stay paired.
     */
    public final Object target;

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                default:
                    // Reached only by kind 18, since every other constructor's code has its own
                    // case.
                    AudioRecorder recorder = (AudioRecorder) this.target;
                    Intrinsics.checkNotNullParameter(recorder, "this$0");
                    AudioRecord audioRecord = recorder.audioRecord;
                    // Without an AudioRecord nothing is started and every read below stays 0, so
                    // the loop posts nothing until the state leaves RECORDING.
                    if (audioRecord != null) {
                        audioRecord.startRecording();
                    }
                    // The state is re-read on every pass, so the loop ends once it is no longer
                    // RECORDING.
                    while (recorder.state == AudioRecorder.State.RECORDING) {
                        int bufferSize = AudioConfig.BUFFER_SIZE;
                        // A fresh buffer is needed on each pass because a full read hands this
                        // array itself to the handler. Reusing one array would let the next read
                        // overwrite data still waiting to be posted.
                        byte[] buffer = new byte[bufferSize];
                        AudioRecord currentRecord = recorder.audioRecord;
                        int read = 0;
                        if (currentRecord != null) {
                            read = currentRecord.read(buffer, 0, bufferSize);
                        }
                        // A read of no bytes (or an error code) skips both the file write and the
                        // posted update; a short read writes and posts only the bytes it read.
                        if (read > 0) {
                            FileOutputStream fileOutputStream = recorder.outputStream;
                            if (fileOutputStream != null) {
                                fileOutputStream.write(buffer, 0, read);
                            }
                            // For example, if BUFFER_SIZE were 4096 and read returned 1000, then
                            // 1000 bytes go to the file and a 1000-byte copy is posted. A read of
                            // all 4096 bytes posts the buffer uncopied.
                            recorder.handler.post(new transcription.AudioChunkUpdate(recorder, read == bufferSize ? buffer : java.util.Arrays.copyOf(buffer, read)));
                        }
                    }
                    // Logged only when the loop exits normally; a failed write leaves run()
                    // through the catch instead.
                    Log.v("AudioRecorder", "stop read buffer");
                    return;
                case 9:
                    ControlPanel panel = (ControlPanel) this.target;
                    Intrinsics.checkNotNullParameter(panel, "this$0");
                    panel.updateEndTime();
                    // Schedules panel.progressUpdater on the panel's handler 200 ms from now,
                    // after the end time has been refreshed.
                    panel.handler.postDelayed(panel.progressUpdater, 200L);
                    return;
                case 10:
                    NavigationView navigationView = (NavigationView) this.target;
                    Intrinsics.checkNotNullExpressionValue(navigationView, "");
                    // Clears the padding of every LinearLayout directly inside any
                    // NavigationMenuView child of the navigation view; other children are skipped.
                    for (int index = 0; index < navigationView.getChildCount(); index++) {
                        View childAt = navigationView.getChildAt(index);
                        if (childAt != null) {
                            NavigationMenuView menuView;
                            if (childAt instanceof NavigationMenuView) {
                                menuView = (NavigationMenuView) childAt;
                            } else {
                                menuView = null;
                            }
                            if (menuView != null) {
                                int childIndex = 0;
                                // childIndex is advanced before the null check, so a null child
                                // stops the loop with an IndexOutOfBoundsException rather than
                                // being skipped, just as a null direct child does in the outer
                                // loop.
                                while (childIndex < menuView.getChildCount()) {
                                    View child = menuView.getChildAt(childIndex);
                                    childIndex++;
                                    if (child != null) {
                                        LinearLayout linearLayout;
                                        if (child instanceof LinearLayout) {
                                            linearLayout = (LinearLayout) child;
                                        } else {
                                            linearLayout = null;
                                        }
                                        if (linearLayout != null) {
                                            linearLayout.setPadding(0, 0, 0, 0);
                                        }
                                    } else {
                                        throw new IndexOutOfBoundsException();
                                    }
                                }
                                continue;
                            } else {
                                continue;
                            }
                        } else {
                            throw new IndexOutOfBoundsException();
                        }
                    }
                    return;
                case 11:
                    SplashActivity splashActivity = (SplashActivity) this.target;
                    Intrinsics.checkNotNullParameter(splashActivity, "this$0");
                    Utils.INSTANCE.openAppropriateScreen(splashActivity);
                    // Finishes the splash screen right after opening the next one, so it does not
                    // stay on the back stack.
                    splashActivity.finish();
                    return;
                case 12:
                    AutoSeekBar seekBar = (AutoSeekBar) this.target;
                    Intrinsics.checkNotNullParameter(seekBar, "this$0");
                    seekBar.advanceProgress();
                    return;
                case 13:
                    TranscriptListAdapter.TranscriptViewHolder viewHolder = (TranscriptListAdapter.TranscriptViewHolder) this.target;
                    Intrinsics.checkNotNullParameter(viewHolder, "this$0");
                    FrameLayout frameLayout = viewHolder.swipeContainer;
                    ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
                    // Copies the main layout's current height to the swipe container. If
                    // mainLayout has not been laid out yet, getHeight() returns 0 and the
                    // container gets a height of 0.
                    layoutParams.height = viewHolder.mainLayout.getHeight();
                    frameLayout.setLayoutParams(layoutParams);
                    return;
                case 14:
                    TranscriptListFragment listFragment = (TranscriptListFragment) this.target;
                    Intrinsics.checkNotNullParameter(listFragment, "this$0");
                    // Position 0 is the first item, so the list jumps back to its top.
                    listFragment.getRecyclerView().scrollToPosition(0);
                    return;
                case 15:
                    TranscriptExportFragment exportFragment = (TranscriptExportFragment) this.target;
                    Intrinsics.checkNotNullParameter(exportFragment, "this$0");
                    exportFragment.adjustPreviewHeight();
                    return;
                case 16:
                    TranscriptViewModel viewModel = (TranscriptViewModel) this.target;
                    Intrinsics.checkNotNullParameter(viewModel, "this$0");
                    viewModel.refresh();
                    return;
                case 17:
                    LegacyTranscriptFragment legacyFragment = (LegacyTranscriptFragment) this.target;
                    Intrinsics.checkNotNullParameter(legacyFragment, "this$0");
                    // FOCUS_DOWN scrolls the scroll view to its bottom.
                    legacyFragment.getScrollView().fullScroll(View.FOCUS_DOWN);
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public DispatchRunnable(NavigationView owner) {
        this.kind = 10;
        this.target = owner;
    }

    public DispatchRunnable(ControlPanel panel) {
        this.kind = 9;
        this.target = panel;
    }

    public DispatchRunnable(SplashActivity activity) {
        this.kind = 11;
        this.target = activity;
    }

    public DispatchRunnable(AutoSeekBar seekBar) {
        this.kind = 12;
        this.target = seekBar;
    }

    public DispatchRunnable(TranscriptListAdapter.TranscriptViewHolder transcriptViewHolder) {
        this.kind = 13;
        this.target = transcriptViewHolder;
    }

    public DispatchRunnable(TranscriptListFragment transcriptListFragment) {
        this.kind = 14;
        this.target = transcriptListFragment;
    }

    public DispatchRunnable(TranscriptExportFragment exportFragment) {
        this.kind = 15;
        this.target = exportFragment;
    }
    public DispatchRunnable(TranscriptViewModel transcriptViewModel) {
        this.kind = 16;
        this.target = transcriptViewModel;
    }

    public DispatchRunnable(LegacyTranscriptFragment legacyTranscriptFragment) {
        this.kind = 17;
        this.target = legacyTranscriptFragment;
    }

    public DispatchRunnable(AudioRecorder audioRecorder) {
        this.kind = 18;
        this.target = audioRecorder;
    }

    // Rethrows checked exceptions (such as IOException from the file write) unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
