/*
 * Decides whether legacy notes need migrating and, if so, launches MigrationAsyncTask on the
 * recording directory. A stored version code of 11 or lower triggers it. The task writes 22 when
 * it finishes, so a second check skips it.
 */
package tw.welvivel.Yating.Transcriber.Migration

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.orhanobut.logger.Logger

import org.greenrobot.eventbus.EventBus

import app.notes.AppInfo
import app.notes.NoteViewModel
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.utils.Utils

class MigrationUtils() {

  companion object {

    fun checkMigration(activity: FragmentActivity, version: AppInfo) {
      Logger.i("Current versionCode = ${version.versionCode}")
      if (11 >= version.versionCode) {
        startMigrating(activity, version)
      }
    }

    private fun startMigrating(activity: FragmentActivity, version: AppInfo) {
      // Start is posted before the task runs, so subscribers see it ahead of any Processing event.
      EventBus.getDefault().post(MigrationEvent(MigrationEventType.Start))
      // Only the older notes list may be open, without LegacyListFragment's model in Utils.legacyNoteViewModel.
      MigrationAsyncTask(
          Utils.legacyNoteViewModel ?: ViewModelProvider(activity).get(NoteViewModel::class.java),
          version,
          activity.getString(R.string.note_book),
          Utils.getRecordingDirectory()).execute()
    }
  }
}
