/*
 * Static helpers for formatting transcript names, SRT timestamps, dates and durations, for
 * deleting file trees, locating recordings, routing to the right start screen and attaching touch
 * listeners to a view tree. appContext is read from App.getInstance() when the class loads, so the
 * App instance must exist before any member of Utils is first used. legacyNoteViewModel is a
 * mutable static that this class never assigns.
 */
package tw.welvivel.Yating.Transcriber.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import app.handlers.BaseActivity;

import app.listeners.ActivityTouchListener;

import app.notes.NoteViewModel;

import tw.welvivel.Yating.Transcriber.App;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.activity.SignInActivity;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;

public final class Utils {
    public static final Context appContext = App.getInstance().getApplicationContext();
    public static NoteViewModel legacyNoteViewModel;
    public static final Utils INSTANCE = new Utils();

    public static final String createDefaultTranscriptName() {
        // The date pattern itself comes from a string resource, so translations decide the name
        // format; it is applied to the current time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(App.getInstance().getString(R.string.default_transcript_name), Locale.getDefault());
        return simpleDateFormat.format(Long.valueOf(System.currentTimeMillis()));
    }

    /**
     * Deletes depth-first so each directory's children are removed before the directory, which
     * would otherwise not be empty; a null listFiles result is treated as no children, and the
     * results of delete are ignored.
     */
    public static final void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            int length = listFiles == null ? 0 : listFiles.length;
            int fileIndex = 0;
            while (fileIndex < length) {
                File child = listFiles[fileIndex];
                fileIndex++;
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static final String formatSrtTime(int milliseconds) {
        // For example, 3723004 ms gives hours 1, minutes 62 % 60 = 2, seconds 3723 % 60 = 3 and
        // millis 4, producing "01:02:03,004"; hours are not wrapped.
        int hours = (int) (milliseconds / DateUtils.HOUR_IN_MILLIS);
        int minutes = (int) ((milliseconds / DateUtils.MINUTE_IN_MILLIS) % 60);
        int totalSeconds = milliseconds / 1000;
        int seconds = totalSeconds % 60;
        int millis = milliseconds % 1000;
        Object[] args = {Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds), Integer.valueOf(millis)};
        return String.format("%02d:%02d:%02d,%03d", Arrays.copyOf(args, args.length));
    }

    public static final String formatDateTime(long milliseconds) {
        // K is the hour from 0 to 11, and the AM/PM marker is inserted as a quoted literal from
        // getAmPm rather than by the formatter.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(new StringBuilder("yyyy/MM/dd E K:mm '").append(getAmPm(milliseconds)).append('\'').toString(), Locale.getDefault());
        return simpleDateFormat.format(Long.valueOf(milliseconds));
    }

    public static final String getAmPm(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        // AM_PM is 0 for the morning half of the day in the device's default time zone.
        return calendar.get(Calendar.AM_PM) == 0 ? "AM" : "PM";
    }

    public static final String formatRelativeTime(long milliseconds) {
        SimpleDateFormat simpleDateFormat;
        if (DateUtils.isToday(milliseconds)) {
            simpleDateFormat = new SimpleDateFormat("'" + appContext.getString(R.string.today) + "' K:mm '" + getAmPm(milliseconds) + '\'', Locale.getDefault());
        } else if (DateUtils.isToday(milliseconds + DateUtils.DAY_IN_MILLIS)) {
            simpleDateFormat = new SimpleDateFormat("'" + appContext.getString(R.string.yesterday) + "' K:mm '" + getAmPm(milliseconds) + '\'', Locale.getDefault());
        } else {
            return formatDateTime(milliseconds);
        }
        return simpleDateFormat.format(Long.valueOf(milliseconds));
    }

    public static final File getRecordingDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Yating/Transcriber");
    }

    public static final long getAudioDurationSeconds(File file) {
        if (!file.exists()) {
            return 0L;
        }
        // recordings are stored at 32000 bytes per second
        return file.length() / 32000;
    }

    /**
     * For example, 3725 seconds gives "1h 02:05", 125 gives "02:05", and 0 while dictating gives
     * the dictating label instead of "00:00".
     */
    public static final String formatDuration(int seconds, boolean isDictating) {
        String string;
        if (seconds != 0 || !isDictating) {
            if (seconds >= 3600) {
                Object[] args = {Integer.valueOf(seconds / 3600), Integer.valueOf((seconds / 60) % 60), Integer.valueOf(seconds % 60)};
                string = String.format("%dh %02d:%02d", Arrays.copyOf(args, args.length));
            } else {
                Object[] args = {Integer.valueOf((seconds / 60) % 60), Integer.valueOf(seconds % 60)};
                string = String.format("%02d:%02d", Arrays.copyOf(args, args.length));
            }
        } else {
            string = App.getInstance().getString(R.string.recording_dictating);
        }
        return string;
    }

    /**
     * No Google account leads to sign-in; an account plus a logged-in, unexpired ASR profile leads
     * to MainActivity; any other state leads to sign-in. No activity is started when the context
     * already is the target, which avoids restarting the current screen.
     */
    public static final void openAppropriateScreen(Context context) {
        Intent intent = null;
        // 268468224 = FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
        if (GoogleSignIn.getLastSignedInAccount(context) == null) {
            if (!(context instanceof SignInActivity)) {
                intent = new Intent(context, SignInActivity.class);
                intent.addFlags(268468224);
                context.startActivity(intent);
                return;
            }
            return;
        }
        ASRAccountManager accountManager = ASRAccountManager.INSTANCE;
        if (accountManager.isLoggedIn() && !accountManager.isProfileExpired()) {
            if (!(context instanceof MainActivity)) {
                intent = new Intent(context, MainActivity.class);
                intent.addFlags(268468224);
                context.startActivity(intent);
                return;
            }
            return;
        }
        if (!(context instanceof SignInActivity)) {
            intent = new Intent(context, SignInActivity.class);
            intent.addFlags(268468224);
            context.startActivity(intent);
        }
    }

    public static final void setTouchListenerRecursively(View view, BaseActivity baseActivity) {
        // EditText views are skipped so their own touch handling, such as placing the cursor, is
        // not replaced.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new ActivityTouchListener(baseActivity));
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            if (childCount > 0) {
                int childIndex = 0;
                // The loop visits each child index from 0 to childCount - 1; the outer check keeps
                // it from calling getChildAt(0) on an empty group.
                while (true) {
                    int nextIndex = childIndex + 1;
                    View child = viewGroup.getChildAt(childIndex);
                    setTouchListenerRecursively(child, baseActivity);
                    if (nextIndex >= childCount) {
                        return;
                    }
                    childIndex = nextIndex;
                }
            }
        }
    }
}
