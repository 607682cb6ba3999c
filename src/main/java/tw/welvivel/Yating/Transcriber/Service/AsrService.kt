/*
 * Runs one speech-recognition session as an Android service driven by EventBus events.
 * onStartCommand copies the key, language, user, note and audio paths from the intent into the
 * YatingAsrController. Asr_Start and Asr_Stop commands then move the service into and out of the
 * foreground and start or stop the controller. Each state change is stored in mState and posted as
 * YatingAsrState. Microphone events for the current session turn the controller's start and stop
 * into Asr_Started or Asr_Stopped.
 */
package tw.welvivel.Yating.Transcriber.Service

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.orhanobut.logger.Logger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import tw.welvivel.Yating.Controller.Asr.AudioFileParam
import tw.welvivel.Yating.Controller.Asr.YatingAsrCommand
import tw.welvivel.Yating.Controller.Asr.YatingAsrController
import tw.welvivel.Yating.Controller.Asr.YatingAsrDefine
import tw.welvivel.Yating.Controller.Asr.YatingAsrState
import tw.welvivel.Yating.Controller.Asr.YatingAsrWsParam
import tw.welvivel.Yating.Controller.Asr.YatingAsrWsState
import tw.welvivel.Yating.Controller.Asr.YatingMicState
import tw.welvivel.Yating.Transcriber.App
import tw.welvivel.Yating.Transcriber.NoteEditorActivity
import tw.welvivel.Yating.Transcriber.NoteListActivity
import tw.welvivel.Yating.Transcriber.R

class AsrService : Service() {

  private val mAsr = YatingAsrController()
  /**
   * Last state posted by postState; onMicState reads it to tell a requested stop from one the
   * controller made itself.
   */
  private var mState = YatingAsrDefine.STATE.Asr_Stopped

  override fun onBind(intent: Intent): IBinder? {
    return null
  }

  override fun onCreate() {
    super.onCreate()
    EventBus.getDefault().register(this)
  }

  /**
   * With a null intent nothing is configured and Service_Started is not posted. The user and note
   * id extras must be present, since !! throws on a missing one; the key falls back to an empty
   * string and the language to Chinese.
   */
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

    intent?.let {
      mAsr.setWsParam(YatingAsrWsParam(
          intent.getStringExtra(YatingAsrDefine.INTENT_YATING_ASR_KEY) ?: "",
          intent.getIntExtra(YatingAsrDefine.INTENT_YATING_ASR_LANGUAGE, YatingAsrDefine.LANGUAGE.Chinese.code),
          intent.getStringExtra(YatingAsrDefine.INTENT_YATING_USER_ID)!!,
          intent.getStringExtra(YatingAsrDefine.INTENT_YATING_NOTE_ID)!!,
          true).apply { url = getString(R.string.yating_asr_ws_url) })

      mAsr.setAudioFileParam(AudioFileParam(
          intent.getStringExtra(YatingAsrDefine.INTENT_YATING_ASR_RAW_AUDIO_FILE_PATH) ?: "",
          intent.getStringExtra(YatingAsrDefine.INTENT_YATING_ASR_EX_AUDIO_FILE_PATH) ?: ""
      ))

      postState(YatingAsrDefine.STATE.Service_Started)
    }

    return super.onStartCommand(intent, flags, startId)
  }

  /**
   * Unregistering first means no further events reach this service once the controller is stopped.
   */
  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
    mAsr.stop()
  }

  override fun onTaskRemoved(rootIntent: Intent?) {
    super.onTaskRemoved(rootIntent)
    // Removing the app's task ends the service, which then runs onDestroy and stops recognition.
    stopSelf()
  }

  private fun postState(state: YatingAsrDefine.STATE) {
    mState = state
    EventBus.getDefault().post(YatingAsrState(state))
  }

  /**
   * Both branches share one notification id, so a later call replaces the earlier notification.
   * externalFile picks the channel, the text and the activity the notification opens; only the
   * in-app branch silences vibration and sound.
   */
  private fun runInForeground(externalFile: Boolean) {
    val builder = if (externalFile) {
      val intent = Intent(this, NoteListActivity::class.java)
      val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)

      NotificationCompat.Builder(this, App.TRANSCRIBE_EXTERNAL_FILE_CHANNEL_ID)
          .setSmallIcon(R.drawable.icon_edit)
          .setContentTitle(getString(R.string.notification_title))
          .setContentText(getString(R.string.notification_external_file_content))
          .setContentIntent(pendingIntent)
          .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
    } else {
      val intent = Intent(this, NoteEditorActivity::class.java)
      val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)

      NotificationCompat.Builder(this, App.TRANSCRIBER_CHANNEL_ID)
          .setSmallIcon(R.drawable.icon_edit)
          .setContentTitle(getString(R.string.notification_title))
          .setContentText(getString(R.string.notification_content))
          .setContentIntent(pendingIntent)
          .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
          .setVibrate(longArrayOf(0))
          .setSound(null)
    }

    startForeground(App.TRANSCRIBER_NOTIFICATION_ID, builder.build())
  }

  private fun stopRunInForeground() {
    stopForeground(true)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onCommand(command: YatingAsrCommand) {
    Logger.i("onCommand : $command")

    when (command.command) {
      // The foreground notification is raised before the controller is started.
      YatingAsrDefine.COMMAND.Asr_Start -> {
        runInForeground(command.blExternalFile)
        postState(YatingAsrDefine.STATE.Asr_Ready_To_Start)
        mAsr.start()
      }

      YatingAsrDefine.COMMAND.Asr_Stop -> {
        stopRunInForeground()
        // mState must read Asr_Ready_To_Stop before stop(), so that a Controller_Stopped this
        // causes is treated as requested in onMicState and ends in Asr_Stopped.
        postState(YatingAsrDefine.STATE.Asr_Ready_To_Stop)
        mAsr.stop()
      }

      else -> Unit
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onAsrWsState(state: YatingAsrWsState) {
    Logger.i("onAsrWebSocketState $state")
    mAsr.handleWsState(state)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMicState(state: YatingMicState) {
    Logger.i("onMicState $state, State: $mState")

    // Events from other sessions change no state here, but they are still passed to the controller
    // below.
    if (state.session == mAsr.session) {
      when (state.state) {
        YatingAsrController.STATE.Controller_Started -> postState(YatingAsrDefine.STATE.Asr_Started)
        YatingAsrController.STATE.Controller_Stopped -> {
          // An unrequested stop, for example while mState is Asr_Started, runs the full stop
          // command: the notification goes, mState becomes Asr_Ready_To_Stop and the controller is
          // stopped.
          if (mState != YatingAsrDefine.STATE.Asr_Ready_To_Stop) {
            onCommand(YatingAsrCommand(YatingAsrDefine.COMMAND.Asr_Stop))
          } else {
            postState(YatingAsrDefine.STATE.Asr_Stopped)
          }
        }
        else -> Unit
      }
    }
    mAsr.handleMicState(state)
  }
}
