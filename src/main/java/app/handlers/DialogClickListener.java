/*
 * A dialog button handler shared by several screens. The constructor overload picks kind and
 * stores its owner in view, and onClick casts view back to that owner's type. Kind 0 compresses
 * the saved recording behind a progress dialog, kind 1 runs the MigrationUtils check, kind 2
 * navigates up from the export screen, kind 3 logs the user out and empties cached transcripts,
 * and kind 4 completes an app update. Each branch returns after its work, so one click runs
 * exactly one branch.
 */
package app.handlers;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.navigation.fragment.NavHostFragment;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;

import kotlin.Unit;


import app.notes.AppInfo;

import signin.LogOutCompleteListener;

import tw.welvivel.Yating.Transcriber.Migration.MigrationUtils;

import app.ui.AudioCompressTask;

import app.network.transcript.AppUpdateManager;

import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.activity.AudioConvertCompleteCallback;
import tw.welvivel.Yating.Transcriber.activity.AudioConvertProgressCallback;
import tw.welvivel.Yating.Transcriber.fragment.list.legacy.LegacyListFragment;
import tw.welvivel.Yating.Transcriber.fragment.operation.TranscriptExportFragment;
import tw.welvivel.Yating.Transcriber.fragment.user.UserPageFragment;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    // Selects the screen this listener serves; set by the constructor overload.
    public final int kind;
    /**
     * Its runtime type must match kind, or the cast in onClick throws ClassCastException. Only the
     * five constructors set the two fields, and each sets them as a matching pair.
     */
    public final Object view;
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.view;
                // The save-audio click is logged to Amplitude before any conversion work starts.
                TrackingEvent event = new TrackingEvent.Recording.OnSaveAudioClick();
                AmplitudeClient logger = Amplitude.getInstance();
                String eventType = event.getEventType();
                JSONObject properties = event.getEventProperties();
                logger.logEvent(eventType, properties);
                // Reads recording.pcm from app-private files storage and writes recording.m4a next
                // to it.
                AudioCompressTask converter = new AudioCompressTask(new File(activity.getFilesDir(), "recording.pcm"),
                        new File(activity.getFilesDir(), "recording.m4a"));
                View customDialog = activity.getLayoutInflater().inflate(R.layout.dialog_progressbar, null);
                AlertDialog dialog = new AlertDialog.Builder(activity).setView(customDialog).create();
                // Both callbacks share the one dialog, so the progress updates and the completion
                // handler act on the same window. They are attached before execute is called.
                converter.uiUpdater = new AudioConvertProgressCallback(dialog);
                converter.finishFun = new AudioConvertCompleteCallback(activity, dialog);
                // Cancelling the progress dialog stops the converter through
                // CancelConverterListener kind 0.
                dialog.setOnCancelListener(new CancelConverterListener(converter, 0));
                dialog.show();
                ((TextView) dialog.findViewById(R.id.progress_title)).setText(activity.getString(R.string.compressing_audio));
                converter.execute(new Unit[0]);
                return;
            }
            case 1: {
                LegacyListFragment fragment = (LegacyListFragment) this.view;
                FragmentActivity activity = fragment.requireActivity();
                List<AppInfo> list = fragment.mNoteViewModel.appInfoLiveData.getValue();
                AppInfo info;
                // An empty list gives the fallback AppInfo(0, 0, 3), and a non-empty list supplies
                // its first entry. A null value goes to the else branch, finds no list and also
                // falls back: value null, then currentList null, then first null, then AppInfo(0,
                // 0, 3).
                if (list != null && list.isEmpty()) {
                    info = new AppInfo(0, 0, 3);
                } else {
                    List<AppInfo> currentList = fragment.mNoteViewModel.appInfoLiveData.getValue();
                    AppInfo first = null;
                    if (currentList != null) {
                        first = currentList.get(0);
                    }
                    info = first == null ? new AppInfo(0, 0, 3) : first;
                }
                MigrationUtils.Companion.checkMigration(activity, info);
                dialogInterface.dismiss();
                return;
            }
            case 2: {
                Fragment fragment = (TranscriptExportFragment) this.view;
                // Navigates only when isAdded() returns true; otherwise the click does nothing.
                if (fragment.isAdded()) {
                    NavHostFragment.findNavController(fragment).navigateUp();
                }
                return;
            }
            case 3: {
                UserPageFragment fragment = (UserPageFragment) this.view;
                // The logout event is always tagged with GOOGLE as the account type.
                TrackingEvent event = new TrackingEvent.User.OnLogout(new TrackingEvent.UserInfo(TrackingEvent.AccountType.GOOGLE));
                AmplitudeClient logger = Amplitude.getInstance();
                String eventType = event.getEventType();
                JSONObject properties = event.getEventProperties();
                logger.logEvent(eventType, properties);
                ASRAccountManager accountManager = ASRAccountManager.INSTANCE;
                // commit() writes synchronously, so the null token is stored before the profile
                // and cached data are cleared.
                SharedPreferences.Editor editor = ASRAccountManager.preferences.edit();
                editor.putString("ACCOUNT_TOKEN", null);
                editor.commit();
                accountManager.saveProfile(null);
                // Each map is cleared in place and then set back into its LiveData. setValue
                // notifies observers even when the same object is set again; clearing alone would
                // not notify them.
                MutableLiveData transcripts = (MutableLiveData) TranscriptDataManager.INSTANCE.getTranscripts();
                Object transcriptMap = transcripts.getValue();
                ((Map) transcriptMap).clear();
                transcripts.setValue(transcripts.getValue());
                MutableLiveData transcriptDetails = (MutableLiveData) TranscriptDataManager.INSTANCE.getLists();
                Object detailMap = transcriptDetails.getValue();
                ((Map) detailMap).clear();
                transcriptDetails.setValue(transcriptDetails.getValue());
                // Passing null removes every pending callback and message on the data manager's
                // handler.
                TranscriptDataManager.INSTANCE.getHandler().removeCallbacksAndMessages(null);
                // Sign-out runs last, and LogOutCompleteListener kind 1 handles its result. The
                // listener is registered against the activity, so the Tasks API scopes it to that
                // activity's lifecycle.
                fragment.signInClient.getValue().signOut().addOnCompleteListener(fragment.requireActivity(), new LogOutCompleteListener(fragment, 1));
                return;
            }
            default: {
                AppUpdateManager manager = (AppUpdateManager) this.view;
                // Only the AppUpdateManager constructor sets kind 4, which reaches this default
                // branch.
                manager.updateManager.completeUpdate();
                return;
            }
        }
    }
    
    public DialogClickListener(TranscriptExportFragment view) {
        this.kind = 2;
        this.view = view;
    }
    
    public DialogClickListener(LegacyListFragment view) {
        this.kind = 1;
        this.view = view;
    }
    
    public DialogClickListener(UserPageFragment view) {
        this.kind = 3;
        this.view = view;
    }
    
    public DialogClickListener(MainActivity view) {
        this.kind = 0;
        this.view = view;
    }
    
    public DialogClickListener(AppUpdateManager view) {
        this.kind = 4;
        this.view = view;
    }
}
