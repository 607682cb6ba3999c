package app.recording.listener;

import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.p_2;
import androidx.lifecycle.q_2;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

import l9.j_2;

import p1.l0_2;

import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.fragment.dialog.recording.RecordingDialogFragment;
import tw.welvivel.Yating.Transcriber.manager.RecordingManager;
import tw.welvivel.Yating.Transcriber.utils.Utils;
import tw.welvivel.Yating.Transcriber.widget.AmplitudeVisualizer;

/**
 * One observer class for several LiveData sources of the recording dialog. The kind fixes the
 * value type: 0 title String, 1 event List, 2 State, 3 elapsed Integer, and any other kind an
 * amplitude Double.
 */
public final class RecordingLiveDataObserver implements q_2 {
    public final int kind;

    public final RecordingDialogFragment fragment;


    @Override
    public final void l(Object value) {
        // The kind must match the LiveData this is attached to, or the cast throws
        // ClassCastException.
        switch (kind) {
            case 0:
                {
                    RecordingDialogFragment fragment = this.fragment;
                    String title = (String) value;
                    int peekHeight = RecordingDialogFragment.peekHeight;
                    l0_2.h(fragment, "this$0");
                    ((EditText) fragment.titleInputDelegate.getValue()).setText(title);
                    return;
                }
            case 1:
                {
                    RecordingDialogFragment fragment = this.fragment;
                    Iterable iterable = (List) value;
                    int peekHeight = RecordingDialogFragment.peekHeight;
                    l0_2.h(fragment, "this$0");
                    TranscriptViewModel2 viewModel = (TranscriptViewModel2) fragment.viewModelDelegate.getValue();
                    l0_2.g(iterable, "it");
                    Objects.requireNonNull(viewModel);
                    p_2 mutableItems = viewModel.mutableItems;
                    ArrayList list = new ArrayList<>(l9.f_2.H(iterable, 10));
                    for (RecordingManager.TranscriptEvent event : (Iterable<RecordingManager.TranscriptEvent>) iterable) {
                        TranscriptViewModel2.TranscriptItem item;
                        if (event instanceof RecordingManager.TranscriptEvent.Sentence) {
                            RecordingManager.TranscriptEvent.Sentence sentence = (RecordingManager.TranscriptEvent.Sentence) event;
                            // The start time is truncated to int, and a zero duration is passed to
                            // formatTime as a flag.
                            item = new TranscriptViewModel2.TranscriptItem.Sentence(
                                    Utils.INSTANCE.formatTime((int) sentence.startTime, sentence.duration == 0.0),
                                    sentence.text);
                        } else {
                            if (!(event instanceof RecordingManager.TranscriptEvent.SystemMessage)) {
                                // Only Sentence and SystemMessage events are expected; any other
                                // subtype throws.
                                throw new NoWhenBranchMatchedException();
                            }
                            item = new TranscriptViewModel2.TranscriptItem.SystemMessage(
                                    ((RecordingManager.TranscriptEvent.SystemMessage) event).message);
                        }
                        list.add(item);
                    }
                    // A trailing placeholder always closes the list
                    mutableItems.j(j_2.R(list, TranscriptViewModel2.TranscriptItem.Placeholder.EMPTY));
                    return;
                }
            case 2:
                {
                    RecordingDialogFragment fragment = this.fragment;
                    RecordingManager.State state = (RecordingManager.State) value;
                    int peekHeight = RecordingDialogFragment.peekHeight;
                    l0_2.h(fragment, "this$0");
                    l0_2.g(state, "it");
                    // Button rules by ordinal: 0 enables record only; 1 enables both; 2 enables
                    // both with the pause icon; 3 enables both with the start icon; 4 and 5
                    // disable both. Reordering State changes this mapping.
                    int ordinal = state.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            MaterialButton button;
                            int iconRes;
                            if (ordinal != 2) {
                                if (ordinal != 3) {
                                    if (ordinal == 4 || ordinal == 5) {
                                        fragment.setStopButtonEnabled(false);
                                        fragment.setRecordButtonEnabled(false);
                                    }
                                } else {
                                    fragment.setStopButtonEnabled(true);
                                    fragment.setRecordButtonEnabled(true);
                                    button = fragment.getRecordButton();
                                    iconRes = R.drawable.recording_button_start;
                                    button.setIconResource(iconRes);
                                }
                            } else {
                                fragment.setStopButtonEnabled(true);
                                fragment.setRecordButtonEnabled(true);
                                button = fragment.getRecordButton();
                                iconRes = R.drawable.recording_button_pause;
                                button.setIconResource(iconRes);
                            }
                        } else {
                            fragment.setStopButtonEnabled(true);
                            fragment.setRecordButtonEnabled(true);
                        }
                    } else {
                        fragment.setStopButtonEnabled(false);
                        fragment.setRecordButtonEnabled(true);
                    }
                    // Only the state mapped to 1 shows the progress view. Every other state shows
                    // the icon and label. Visibility 4 hides a view while keeping its layout
                    // space.
                    switch (RecordingDialogFragment.WhenMappings.$SwitchMap$tw$welvivel$Yating$Transcriber$manager$RecordingManager$State[state.ordinal()]) {
                        case 1:
                            fragment.getProgressView().setVisibility(0);
                            fragment.getStateIcon().setVisibility(4);
                            fragment.getStateText().setText("");
                            break;
                        default:
                            fragment.getProgressView().setVisibility(4);
                            fragment.getStateIcon().setImageResource(state == RecordingManager.State.PAUSED
                                    ? R.drawable.recording_state_icon_pause_on_light
                                    : R.drawable.recording_state_icon_stop_on_light);
                            fragment.getStateIcon().setVisibility(0);
                            fragment.getStateText().setText(state.label);
                            break;
                    }
                    if (state == RecordingManager.State.STOPPED) {
                        NavHostFragment.r0(fragment).i();
                    }
                    return;
                }
            case 3:
                {
                    RecordingDialogFragment fragment = this.fragment;
                    Integer elapsed = (Integer) value;
                    int peekHeight = RecordingDialogFragment.peekHeight;
                    l0_2.h(fragment, "this$0");
                    ((TextView) fragment.timeTextDelegate.getValue()).setText(Utils.INSTANCE.formatTime(elapsed.intValue() / 1000, false));
                    return;
                }
            default:
                {
                    RecordingDialogFragment fragment = this.fragment;
                    Double amplitude = (Double) value;
                    int peekHeight = RecordingDialogFragment.peekHeight;
                    l0_2.h(fragment, "this$0");
                    AmplitudeVisualizer visualizer = fragment.getAmplitudeVisualizer();
                    l0_2.g(amplitude, "it");
                    visualizer.setAmplitude(amplitude);
                    double doubleValue = amplitude;
                    RecordingDialogFragment.VolumeState state = RecordingDialogFragment.VolumeState.NORMAL;
                    RecordingManager manager = RecordingManager.INSTANCE;
                    LiveData recordingState = RecordingManager.recordingState;
                    // Volume feedback applies only while recording. The visualizer above is still
                    // updated in every state.
                    if (recordingState.d() != RecordingManager.State.RECORDING) {
                        Log.e("RecordingDialogFragment", l0_2.n("updateVolumeText return state: ", recordingState.d()));
                    } else {
                        RecordingDialogFragment.VolumeState newState;
                        // Below the lower threshold the candidate is TOO_LOW, above the upper one
                        // TOO_HIGH, and otherwise NORMAL.
                        if (doubleValue < ((Number) fragment.getAmplitudeVisualizer().getThreshold().b.d()).doubleValue()) {
                            newState = RecordingDialogFragment.VolumeState.TOO_LOW;
                        } else if (doubleValue > ((Number) fragment.getAmplitudeVisualizer().getThreshold().b.g()).doubleValue()) {
                            newState = RecordingDialogFragment.VolumeState.TOO_HIGH;
                        } else {
                            newState = state;
                        }
                        long time = new Date().getTime();
                        // A new candidate restarts its timer and shows nothing yet.
                        if (fragment.pendingVolumeState != newState) {
                            fragment.pendingVolumeState = newState;
                            fragment.pendingVolumeSince = time;
                        } else {
                            // A state must hold for a while before it is shown
                            if (time - fragment.pendingVolumeSince > 1200L) {
                                state = newState;
                            } else if (fragment.shownVolumeState == newState || time - fragment.shownVolumeSince <= 800L) {
                                return;
                            }
                            fragment.showVolumeState(state);
                        }
                    }
                    return;
                }
        }
    }

    public RecordingLiveDataObserver(RecordingDialogFragment recordingDialogFragment, int kind) {
        this.kind = kind;
        this.fragment = recordingDialogFragment;
    }
}
