/*
 * One observer class that serves five LiveData streams of the recording dialog, chosen by kind.
 * Kind 0 sets the title text, 1 converts recording-manager transcript items into view-model items,
 * 2 applies a recording state to the controls, status views and navigation, 3 shows the elapsed
 * time, and any other kind handles a volume amplitude. Each branch casts the incoming value to its
 * own expected type, so pairing a kind with the wrong stream throws ClassCastException. Every
 * branch writes into the fragment given at construction, and the volume branch keeps debounce
 * state in that fragment between calls.
 */
package app.recording.listener;

import android.util.Log;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.fragment.dialog.recording.RecordingDialogFragment;
import tw.welvivel.Yating.Transcriber.manager.RecordingManager;
import tw.welvivel.Yating.Transcriber.utils.Utils;
import tw.welvivel.Yating.Transcriber.widget.AmplitudeVisualizer;

public final class RecordingLiveDataObserver implements Observer {
    public final int kind;

    public final RecordingDialogFragment fragment;


    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0:
                {
                    String title = (String) value;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    fragment.getTitleText().setText(title);
                    return;
                }
            case 1:
                {
                    Iterable iterable = (List) value;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    RecordingDialogViewModel viewModel = fragment.getViewModel();
                    Intrinsics.checkNotNullExpressionValue(iterable, "it");
                    Objects.requireNonNull(viewModel);
                    MutableLiveData mutableItems = viewModel.mutableItems;
                    // The capacity is the source size when the source is a collection and 10
                    // otherwise, so the list rarely needs to grow while mapping.
                    ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                    for (RecordingManager.TranscriptItem event : (Iterable<RecordingManager.TranscriptItem>) iterable) {
                        RecordingDialogViewModel.TranscriptItem item;
                        if (event instanceof RecordingManager.TranscriptItem.Sentence) {
                            RecordingManager.TranscriptItem.Sentence sentence = (RecordingManager.TranscriptItem.Sentence) event;
                            // The time label uses the start time truncated to int, and the second
                            // argument is true only when start and end are equal; a sentence from
                            // 12.7 to 12.7 passes 12 and true.
                            item = new RecordingDialogViewModel.TranscriptItem.Sentence(
                                    Utils.INSTANCE.formatDuration((int) sentence.getStartTime(), sentence.getEndTime() - sentence.getStartTime() == 0.0),
                                    sentence.getContent());
                        } else {
                            // Only the two known source kinds are accepted; any other kind throws
                            // NoWhenBranchMatchedException.
                            if (!(event instanceof RecordingManager.TranscriptItem.SystemMessage)) {
                                throw new NoWhenBranchMatchedException();
                            }
                            item = new RecordingDialogViewModel.TranscriptItem.SystemMessage(
                                    ((RecordingManager.TranscriptItem.SystemMessage) event).getMessage());
                        }
                        list.add(item);
                    }
                    // A trailing placeholder always closes the list
                    mutableItems.setValue(CollectionsKt.plus(list, RecordingDialogViewModel.TranscriptItem.Placeholder.EMPTY));
                    return;
                }
            case 2:
                {
                    RecordingManager.State state = (RecordingManager.State) value;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    Intrinsics.checkNotNullExpressionValue(state, "it");
                    // The branches go by ordinal, so reordering the State enum changes which
                    // controls are enabled. Ordinal 0 disables only stop, 1 enables both, 2 and 3
                    // enable both and show the pause or start icon, 4 and 5 disable both, and
                    // higher ordinals leave the controls as they were.
                    int ordinal = state.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            MaterialButton button;
                            int iconRes;
                            if (ordinal != 2) {
                                if (ordinal != 3) {
                                    if (ordinal == 4 || ordinal == 5) {
                                        fragment.setStopButtonEnabled(false);
                                        fragment.setControlsEnabled(false);
                                    }
                                } else {
                                    fragment.setStopButtonEnabled(true);
                                    fragment.setControlsEnabled(true);
                                    button = fragment.getStartPauseButton();
                                    iconRes = R.drawable.recording_button_start;
                                    button.setIconResource(iconRes);
                                }
                            } else {
                                fragment.setStopButtonEnabled(true);
                                fragment.setControlsEnabled(true);
                                button = fragment.getStartPauseButton();
                                iconRes = R.drawable.recording_button_pause;
                                button.setIconResource(iconRes);
                            }
                        } else {
                            fragment.setStopButtonEnabled(true);
                            fragment.setControlsEnabled(true);
                        }
                    } else {
                        fragment.setStopButtonEnabled(false);
                        fragment.setControlsEnabled(true);
                    }
                    // Only the state mapped to 1 shows the progress view. Every other state shows
                    // the icon and label. INVISIBLE hides a view while keeping its layout
                    // space.
                    switch (state == RecordingManager.State.INITIALIZING ? 1 : 0) {
                        case 1:
                            fragment.getProgressView().setVisibility(View.VISIBLE);
                            fragment.getStateIcon().setVisibility(View.INVISIBLE);
                            fragment.getStateText().setText("");
                            break;
                        default:
                            fragment.getProgressView().setVisibility(View.INVISIBLE);
                            // Every state other than INITIALIZING and PAUSED gets the stop icon,
                            // not only STOPPED.
                            fragment.getStateIcon().setImageResource(state == RecordingManager.State.PAUSED
                                    ? R.drawable.recording_state_icon_pause_on_light
                                    : R.drawable.recording_state_icon_stop_on_light);
                            fragment.getStateIcon().setVisibility(View.VISIBLE);
                            fragment.getStateText().setText(state.getLabelRes());
                            break;
                    }
                    // Reaching STOPPED closes the dialog by popping the back stack, after the
                    // views above have been updated.
                    if (state == RecordingManager.State.STOPPED) {
                        NavHostFragment.findNavController(fragment).popBackStack();
                    }
                    return;
                }
            case 3:
                {
                    Integer elapsed = (Integer) value;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    // Elapsed is in milliseconds and is cut to whole seconds; 65,432 ms becomes 65
                    // before formatting.
                    fragment.getTimeText().setText(Utils.INSTANCE.formatDuration(elapsed.intValue() / 1000, false));
                    return;
                }
            default:
                {
                    Double amplitude = (Double) value;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    AmplitudeVisualizer visualizer = fragment.getAmplitudeView();
                    Intrinsics.checkNotNullExpressionValue(amplitude, "it");
                    // The visualizer gets every amplitude, even when the state is not RECORDING.
                    visualizer.setAmplitude(amplitude);
                    double doubleValue = amplitude;
                    RecordingDialogFragment.VolumeState state = RecordingDialogFragment.VolumeState.NORMAL;
                    LiveData recordingState = RecordingManager.recordingState;
                    // Volume hints are judged only while recording; in any other state the value
                    // is logged and ignored.
                    if (recordingState.getValue() != RecordingManager.State.RECORDING) {
                        Log.e("RecordingDialogFragment", Intrinsics.stringPlus("updateVolumeText return state: ", recordingState.getValue()));
                    } else {
                        RecordingDialogFragment.VolumeState newState;
                        // Values below the start of the threshold's normal range count as too low
                        // and values above its inclusive end as too high, while anything within
                        // stays NORMAL. With a normal range of 0.2..0.8, 0.1 is TOO_LOW and 0.8 is
                        // NORMAL.
                        if (doubleValue < ((Number) fragment.getAmplitudeView().getThreshold().getNormal().getStart()).doubleValue()) {
                            newState = RecordingDialogFragment.VolumeState.TOO_LOW;
                        } else if (doubleValue > ((Number) fragment.getAmplitudeView().getThreshold().getNormal().getEndInclusive()).doubleValue()) {
                            newState = RecordingDialogFragment.VolumeState.TOO_HIGH;
                        } else {
                            newState = state;
                        }
                        long time = new Date().getTime();
                        // A candidate that differs from the previous one only restarts the timer
                        // and is not shown yet.
                        if (fragment.getPreviousVolumeState() != newState) {
                            fragment.setPreviousVolumeState(newState);
                            fragment.setStateChangeTime(time);
                        } else {
                            // A state must hold for a while before it is shown
                            if (time - fragment.getStateChangeTime() > 1200L) {
                                // Once the same candidate has lasted more than 1200 ms, it becomes
                                // the shown state.
                                state = newState;
                            } else if (fragment.getVolumeState() == newState || time - fragment.getLastVolumeUpdateTime() <= 800L) {
                                return;
                            }
                            fragment.setVolumeState(state);
                        }
                    }
                    return;
                }
        }
    }

    public RecordingLiveDataObserver(RecordingDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}
