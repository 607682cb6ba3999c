package tw.welvivel.Yating.Transcriber.Migration

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.orhanobut.logger.Logger

import org.greenrobot.eventbus.EventBus

import tw.welvivel.Yating.Transcriber.Database.AppInfo
import tw.welvivel.Yating.Transcriber.Database.NoteViewModel
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.Utils.Utils

class MigrationUtils() {

  companion object {

    fun checkMigration(activity: FragmentActivity, version: AppInfo) {
      Logger.i("Current versionCode = ${version.versionCode}")
      // Only stored version codes of 11 or below migrate. A finished migration stores 22, so later
      // checks skip it.
      if (11 >= version.versionCode) {
        startMigrating(activity, version)
      }
    }

    private fun startMigrating(activity: FragmentActivity, version: AppInfo) {
      // Start is posted before the task runs, so subscribers see it before any Processing event.
      EventBus.getDefault().post(MigrationEvent(MigrationEventType.Start))
      MigrationAsyncTask(
          ViewModelProviders.of(activity).get(NoteViewModel::class.java),
          version,
          activity.getString(R.string.note_book),
          Utils.getExternalStorageDir()).execute()
    }
  }
}
