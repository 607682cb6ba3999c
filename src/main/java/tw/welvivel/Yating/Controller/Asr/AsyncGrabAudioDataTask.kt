/*
 * Streams audio from a file or the microphone to the speech-recognition websocket, keeping a raw
 * copy on disk and posting progress and state through EventBus. The task must be started through
 * AsyncTask so that onPreExecute sets the volatile keep-recording flag. stop() clears that flag
 * from another thread to end the loop. Socket work is posted to its own HandlerThread, so
 * connecting, sending and closing run in posting order.
 */
package tw.welvivel.Yating.Controller.Asr

import android.os.AsyncTask
import android.os.Handler
import android.os.HandlerThread

import com.orhanobut.logger.Logger

import java.io.File

import org.greenrobot.eventbus.EventBus

internal class AsyncGrabAudioDataTask(private val mWsParam: YatingAsrWsParam, private val mAudioFileParam: AudioFileParam, private var mSession: Int) : AsyncTask<Unit, Unit, Unit>() {
    /**
     * Volatile because stop() and onPostExecute write it on another thread while the background
     * loop reads it.
     */
    @Volatile private var mblKeepRecording: Boolean = false

    override fun doInBackground(vararg params: Unit?) {
        var dataGetter: AudioDataGetter? = null
        if (mAudioFileParam.externalFilePath.isNotEmpty()) {
            dataGetter = FileDataGetter(mAudioFileParam.externalFilePath)
        } else if (mAudioFileParam.rawFilePath.isNotEmpty()) {
            dataGetter = MicDataGetter()
        }
        // The flag is false here if stop() ran before the background work began; the getter is
        // null when both paths are empty.
        if (!mblKeepRecording || dataGetter == null) {
            Logger.e("Mic_No_Start_And_Close: keep: $mblKeepRecording, getter: $dataGetter ")
            postEvent(YatingAsrController.STATE.Mic_No_Start_And_Close)
            return
        }
        if (dataGetter!!.isReady()) {
            val sampleRate = YatingAsrDefine.AudioChunkConfig.sampleRate
            val fileInterval = 0.2
            val handlerThread = HandlerThread("Asr_Ws")
            handlerThread.start()
            val handler = Handler(handlerThread.looper)
            val websocket = YatingAsrWebSocket(handler, mSession)

            val audioFileSaver = FileSaver(File(mAudioFileParam.rawFilePath))
            postEvent(YatingAsrController.STATE.Mic_Connected)
            handler.post {
                websocket.setParam(mWsParam)
                websocket.connect()
            }
            // Polls every 50 ms until the socket connects or recording is stopped.
            while (!websocket.isConnected() && mblKeepRecording) Thread.sleep(50)

            try {
                dataGetter!!.start()
                var lastSendTime: Long = System.currentTimeMillis()
                var curDataCt = 0

                var duration = 0.0
                val chunkInterval = sampleRate * 2

                var exhausted = false
                while (mblKeepRecording && !dataGetter!!.isEof()) {
                    val buffer = dataGetter!!.getData()
                    if (buffer != null) {
                        // An empty read is skipped, so it is neither sent nor counted.
                        if (buffer.isEmpty()) continue
                    } else {
                        Logger.e("No buffer read")
                        break
                    }
                    handler.post { websocket.sendRawAudio(buffer) }

                    try {
                        audioFileSaver.write(buffer)
                    } catch (e: Exception) {
                        Logger.e("Write audio file failed ${e.cause} ${e.message}")
                        // A save failure ends the loop, since the flag is checked at the next step
                        // and by the loop condition.
                        mblKeepRecording = false
                    }

                    // Getters that do not need pacing skip both the real-time sleep and the
                    // progress events.
                    if (!dataGetter!!.needSleep() || !mblKeepRecording) continue

                    // Pace the data to real time, one interval's worth of audio at a time
                    curDataCt += buffer.size
                    // chunkInterval is sample rate times two, taken as bytes per second. At 16000
                    // Hz that is 32000, so pacing triggers after more than 6400 bytes, about 0.2 s
                    // of audio.
                    if (curDataCt.toDouble() > fileInterval * chunkInterval.toDouble()) {
                        val time = System.currentTimeMillis()
                        duration += curDataCt.toDouble() / chunkInterval.toDouble()
                        EventBus.getDefault().post(FileGetterState(duration))
                        // The sleep fills out the 200 ms interval: if 150 ms have passed since the
                        // last send, it sleeps 50 ms.
                        val actualDelay = (1000 * fileInterval - (time - lastSendTime)).toLong()
                        if (actualDelay > 0) Thread.sleep(actualDelay)
                        lastSendTime = System.currentTimeMillis()
                        curDataCt = 0

                        // Stop once more than 31 minutes of audio have been sent
                        if (duration > 31 * 60) {
                            exhausted = true
                            break
                        }
                    }
                }
                // The second argument is the flag. It is still true when the loop ended by end of
                // data, a null buffer or the time limit, and false after stop() or a save failure.
                EventBus.getDefault().post(FileGetterState(duration, mblKeepRecording))
                Logger.i("end recording")
            } catch (e: Exception) {
                Logger.e("exception: $e")
                // The reader failed: reported as a file that could not be read, not as a normal end.
                EventBus.getDefault().post(FileGetterState(0.0, true, false))
            } finally {
                dataGetter!!.close()
                audioFileSaver.close()
            }
            postEvent(YatingAsrController.STATE.Mic_Closed)
            // Posted after all the sends, so queued audio is handed to the socket before the
            // close.
            handler.post { websocket.waitAndClose() }
        } else {
            EventBus.getDefault().post(FileGetterState(0.0,true, false))
            postEvent(YatingAsrController.STATE.Mic_OpenFailed)
        }
        // Cleared on every path, so isKeepRecording() reports false once the work is done.
        mblKeepRecording = false
    }

    override fun onPreExecute() {
        mblKeepRecording = true
    }

    override fun onPostExecute(result: Unit?) {
        mblKeepRecording = false
    }

    private fun postEvent(state: YatingAsrController.STATE) {
        EventBus.getDefault().post(YatingMicState(mSession, state))
    }

    fun isKeepRecording(): Boolean {
        return this.mblKeepRecording
    }

    fun stop() {
        this.mblKeepRecording = false
    }
}
