/*
 * Handles a dialog button click by running one of three actions chosen by the kind that the
 * constructor fixes. For a legacy-list note, it shares either the compressed audio or a text
 * summary. For a transcript, it ends editing and then runs a callback. For a legacy transcript, it
 * applies a new title typed in an edit field. target and payload hold the two captured objects,
 * and onClick casts them by kind, so each constructor's pairing must match its branch. Audio
 * sharing reuses an existing compressed copy when it is newer than the recording. Otherwise it
 * compresses the recording into the external cache dir in the background, behind a cancellable
 * progress dialog.
 */
package app.notes2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.handlers.CancelConverterListener;
import com.orhanobut.logger.Logger;
import app.notes.Note;
import app.ui.AudioCompressTask;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.IOException;

import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.fragment.list.legacy.LegacyListFragment;
import tw.welvivel.Yating.Transcriber.fragment.list.legacy.StartCompressionCallback;
import tw.welvivel.Yating.Transcriber.fragment.list.legacy.StartCompressionProgress;
import tw.welvivel.Yating.Transcriber.fragment.list.legacy.UpdateShareAudioFileNameCallback;
import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptFragment;
import tw.welvivel.Yating.Transcriber.fragment.transcript.legacy.LegacyTranscriptFragment;
import tw.welvivel.Yating.Transcriber.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public final class DialogActionListener implements DialogInterface.OnClickListener {

  /**
   * The kind is 0, 1 or 2 as set by the three constructors, and any value other than 0 or 1 runs
   * the rename branch.
   */
  public final int kind;
  /**
   * This is a LegacyListFragment for kind 0, a TranscriptFragment for kind 1, or an EditText for
   * kind 2.
   */
  public final Object target;
  /**
   * This is a Note for kind 0, an end-of-editing callback for kind 1, or a
   * LegacyTranscriptFragment for kind 2.
   */
  public final Object payload;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (kind) {
      case 0:
        {
          LegacyListFragment fragment = (LegacyListFragment) target;
          Note note = (Note) payload;
          Intrinsics.checkNotNullParameter(fragment, "this$0");
          Intrinsics.checkNotNullParameter(note, "$note");
          // The dismiss comes first, so the chooser dialog closes whatever the outcome of the
          // share.
          dialog.dismiss();
          // Item 0 shares the audio. A missing recording only shows a long toast, and any which
          // value other than 0 or 1 does nothing beyond the dismiss.
          if (which == 0) {
            File rawAudioFile = new File(note.rawAudioFilePath);
            // This is the earlier compressed copy, and whether it exists and how old it is decides
            // what happens next.
            File shareFile = new File(note.sharedAudioFilePath);
            if (!rawAudioFile.exists()) {
              Toast.makeText(
                      fragment.requireContext(), fragment.getString(R.string.no_raw_audio_file), Toast.LENGTH_LONG)
                  .show();
            } else {
              int noteId = note.id;
              UpdateShareAudioFileNameCallback
                  updateShareAudioFileName =
                      new UpdateShareAudioFileNameCallback(fragment);
              // With no earlier copy, a new compressed file is built from the raw recording.
              if (!shareFile.exists()) {
                File folder = fragment.requireContext().getExternalCacheDir();
                File sharedAudioFolder = new File(folder + "/legacy");
                // The last path segment names the folder; a migrated note's folder keeps its old title.
                String folderId =
                            CollectionsKt.last(
                                StringsKt.split(
                                    note.noteFolderPath,
                                    new String[] {"/"},
                                    false,
                                    0));
                File noteShareFolder = new File(sharedAudioFolder + "/" + folderId);
                // mkdir creates a single level, so the legacy folder has to exist before the
                // per-note folder is made inside it.
                if (!sharedAudioFolder.exists()) {
                  sharedAudioFolder.mkdir();
                }
                if (!noteShareFolder.exists()) {
                  noteShareFolder.mkdir();
                }
                // The output is named from the note title with an .m4a extension.
                File sharedAudioFile = new File(noteShareFolder, note.title + ".m4a");
                LayoutInflater layoutInflater = fragment.getLayoutInflater();
                View customDialog =
                    layoutInflater.inflate(R.layout.dialog_progressbar, null);
                Context context = fragment.requireContext();
                AlertDialog progressDialog =
                    new AlertDialog.Builder(context).setView(customDialog).create();
                Intrinsics.checkNotNullExpressionValue(
                    progressDialog, "Builder(requireContext()…ew(customDialog).create()");
                // The converter reads the raw recording and writes the compressed file.
                AudioCompressTask converter = new AudioCompressTask(rawAudioFile, sharedAudioFile);
                converter.uiUpdater = new StartCompressionProgress(progressDialog);
                // finishFun is given the rename callback, note id, fragment and progress dialog,
                // so the work after conversion has what it needs.
                converter.finishFun =
                    new StartCompressionCallback(
                        updateShareAudioFileName, noteId, fragment, progressDialog);
                // Cancelling the progress dialog is tied to the converter.
                progressDialog.setOnCancelListener(new CancelConverterListener(converter, 1));
                progressDialog.show();
                ((TextView) progressDialog.findViewById(R.id.progress_title))
                    .setText(fragment.getString(R.string.compressing_audio));
                // This starts the conversion with no arguments, and the click handler returns
                // straight away while it runs.
                converter.execute(new Unit[0]);
                return;
              }
              Logger.d(
                  "last modified time : "
                      + shareFile.lastModified()
                      + " vs "
                      + rawAudioFile.lastModified());
              // The cached copy is reused only when it was modified strictly after the recording,
              // so equal timestamps (for example 1000 vs 1000) take the recompress branch.
              if (shareFile.lastModified() > rawAudioFile.lastModified()) {
                String parentFolder = shareFile.getParent();
                String title = shareFile.getName();
                Intrinsics.checkNotNullExpressionValue(title, "shareFile.name");
                String newName = note.title;
                Intrinsics.checkNotNullParameter(newName, "replacement");
                // The first dot splits off the extension. For example, "Old.m4a" with title
                // "Notes" becomes "Notes.m4a", "a.b.m4a" becomes "Notes.b.m4a", and a name with no
                // dot is kept as it is.
                int index = StringsKt.indexOf(title, ".", 0, false);
                // Replace everything before the extension with the note title
                if (index != -1) {
                  if (index < 0) {
                    String message =
                        "End index (" + index + ") is less than start index (" + 0 + ").";
                    throw new IndexOutOfBoundsException(message);
                  }
                  title =
                      new StringBuilder()
                          .append(title, 0, 0)
                          .append(newName)
                          .append(title, index, title.length())
                          .toString();
                }
                File newFile = new File(parentFolder, title);
                shareFile.renameTo(newFile);
                // The renamed file is recorded for the note before it is shared, so the stored
                // path matches what gets sent.
                updateShareAudioFileName.invoke(noteId, newFile);
                fragment.shareAudio(newFile);
              } else {
                String canonicalPath;
                // The canonical path is used only for the log line, and its IOException is
                // rethrown unchecked.
                try {
                  canonicalPath = shareFile.getCanonicalPath();
                } catch (IOException e) {
                  throw sneakyThrow(e);
                }
                Logger.d("Delete old share audio file " + canonicalPath);
                // The stale copy is deleted, and then the same folder, dialog and converter steps
                // as the no-copy branch rebuild it from the raw recording.
                shareFile.delete();
                File folder = fragment.requireContext().getExternalCacheDir();
                File sharedAudioFolder = new File(folder + "/legacy");
                String folderId =
                            CollectionsKt.last(
                                StringsKt.split(
                                    note.noteFolderPath,
                                    new String[] {"/"},
                                    false,
                                    0));
                File noteShareFolder = new File(sharedAudioFolder + "/" + folderId);
                if (!sharedAudioFolder.exists()) {
                  sharedAudioFolder.mkdir();
                }
                if (!noteShareFolder.exists()) {
                  noteShareFolder.mkdir();
                }
                File sharedAudioFile = new File(noteShareFolder, note.title + ".m4a");
                LayoutInflater layoutInflater = fragment.getLayoutInflater();
                View customDialog =
                    layoutInflater.inflate(R.layout.dialog_progressbar, null);
                Context context = fragment.requireContext();
                AlertDialog progressDialog =
                    new AlertDialog.Builder(context).setView(customDialog).create();
                Intrinsics.checkNotNullExpressionValue(
                    progressDialog, "Builder(requireContext()…ew(customDialog).create()");
                AudioCompressTask converter = new AudioCompressTask(rawAudioFile, sharedAudioFile);
                converter.uiUpdater = new StartCompressionProgress(progressDialog);
                converter.finishFun =
                    new StartCompressionCallback(
                        updateShareAudioFileName, noteId, fragment, progressDialog);
                progressDialog.setOnCancelListener(new CancelConverterListener(converter, 1));
                progressDialog.show();
                ((TextView) progressDialog.findViewById(R.id.progress_title))
                    .setText(fragment.getString(R.string.compressing_audio));
                converter.execute(new Unit[0]);
                return;
              }
            }
          } else if (which == 1) {
            // The text share is the title, a duration line, the formatted creation time, a blank
            // line and the note content, sent as plain text through a chooser.
            Intent share = new Intent();
            share.putExtra(
                "android.intent.extra.TEXT",
                note.title
                    + "\n"
                    + fragment.getString(R.string.duration)
                    + ": "
                    + Utils.INSTANCE.formatDuration((int) note.duration, false)
                    + "\n"
                    + Utils.INSTANCE.formatDateTime(note.createTime)
                    + "\n\n"
                    + note.content);
            share.setAction("android.intent.action.SEND");
            share.setType("text/plain");
            // Any exception from launching the chooser is caught and turned into a long toast.
            try {
              fragment.startActivity(
                  Intent.createChooser(share, fragment.getString(R.string.share)));
            } catch (Exception e) {
              Toast.makeText(
                      fragment.requireContext(),
                      fragment.getString(R.string.unable_to_share),
                      Toast.LENGTH_LONG)
                  .show();
            }
          }
          return;
        }
      case 1:
        {
          TranscriptFragment fragment = (TranscriptFragment) target;
          Function0 onEnd = (Function0) payload;
          Intrinsics.checkNotNullParameter(fragment, "this$0");
          Intrinsics.checkNotNullParameter(onEnd, "$onEnd");
          // Editing is ended before onEnd runs, so the callback runs after the view model's
          // editing state has ended.
          fragment.getViewModel().getValue().endEditing();
          onEnd.invoke();
          return;
        }
      default:
        {
          EditText input = (EditText) target;
          LegacyTranscriptFragment fragment = (LegacyTranscriptFragment) payload;
          Intrinsics.checkNotNullParameter(input, "$input");
          Intrinsics.checkNotNullParameter(fragment, "this$0");
          // Only an empty field is rejected, so any non-empty text, including spaces, becomes the
          // title.
          boolean ifValid = input.getText().length() > 0;
          if (ifValid) {
            String title = input.getText().toString();
            Note note = fragment.getNote();
            MainActivity activity = fragment.getMainActivity();
            Intrinsics.checkNotNullParameter(title, "title");
            // The toolbar and the note are both updated before the event is posted, so subscribers
            // receive the note with its new title.
            activity.getToolbar().setTitle(title);
            note.setTitle(title);
            // The NoteUpdate goes to the default EventBus instance.
            EventBus.getDefault().post(new NoteUpdate(note));
          } else {
            Toast.makeText(
                    fragment.requireContext(),
                    fragment.getString(R.string.title_can_not_be_empty),
                    Toast.LENGTH_SHORT)
                .show();
          }
          return;
        }
    }
  }

  /**
   * Kind 0 is for the legacy-list share dialog, and the note becomes the payload.
   */
  public DialogActionListener(LegacyListFragment fragment, Note note) {
    this.kind = 0;
    this.target = fragment;
    this.payload = note;
  }

  /**
   * Kind 1 is for ending transcript editing, and onEnd runs after endEditing.
   */
  public DialogActionListener(TranscriptFragment fragment, Function0 onEnd) {
    this.kind = 1;
    this.target = fragment;
    this.payload = onEnd;
  }

  /**
   * Kind 2 is for the legacy transcript rename, and the edit field is the target.
   */
  public DialogActionListener(EditText input, LegacyTranscriptFragment fragment) {
    this.kind = 2;
    this.target = input;
    this.payload = fragment;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so it never fails and the original exception propagates
    // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(e) so the
    // compiler sees the branch end.
    throw (T) thrown;
  }
}
