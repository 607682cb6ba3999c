/*
 * Runs numbered recognition sessions. start() advances the session and launches an audio-grabbing
 * task, and stop() halts that task. Mic and websocket states come back through handleMicState and
 * handleWsState, which ignore states from other sessions. Controller_Started is posted only when
 * Mic_Connected is followed by websocket Connected. Controller_Stopped is posted when Mic_Closed
 * is followed by a websocket close or failure, or immediately when the mic fails to open or stop()
 * finds nothing recording. All output goes to the default EventBus as a YatingMicState tagged with
 * the current session.
 */
package tw.welvivel.Yating.Controller.Asr

import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus

class YatingAsrController {

    enum class STATE {
        Mic_Connected,
        Mic_Closed,
        Mic_OpenFailed,
        Mic_No_Start_And_Close,
        Controller_Started,
        Controller_Stopped
    }

    /**
     * Increased by each start(). The handlers compare incoming states against it to drop states
     * from earlier runs.
     */
    private var mSession = 0
    val session get() = mSession

    private var mAsyncTask: AsyncGrabAudioDataTask? = null
    private var mWaitAsrStart = false
    private var mWaitAsrStop = false
    private var mWsParam = YatingAsrWsParam()
    private var mAudioFileParam = AudioFileParam()
    private var mCurrentText = ""

    fun start() {
        mSession++
        mCurrentText = ""
        // The session has already been advanced at this point. Because the old task was built with
        // the previous number, states tagged with that number are dropped.
        if (null != mAsyncTask && true == mAsyncTask?.isKeepRecording()) {
            stop()
        }
        // Clearing the flags stops a wait left over from the previous run from firing a Started or
        // Stopped event in the new one.
        mWaitAsrStart = false
        mWaitAsrStop = false

        mAsyncTask = AsyncGrabAudioDataTask(mWsParam, mAudioFileParam, mSession)
        mAsyncTask?.execute()
    }

    fun stop() {
        if (null != mAsyncTask && true == mAsyncTask?.isKeepRecording()) {
            mAsyncTask?.stop()
        } else {
            // This is posted for the current session. If it is routed back into handleMicState, it
            // becomes Controller_Stopped.
            postEvent(STATE.Mic_No_Start_And_Close)
        }

        // The reference is cleared in both branches. A second stop() with no start() in between
        // therefore posts Mic_No_Start_And_Close.
        mAsyncTask = null
    }

    fun setWsParam(param: YatingAsrWsParam) {
        mWsParam = param
    }

    fun setAudioFileParam(param: AudioFileParam) {
        mAudioFileParam = param
    }

    fun handleWsState(state: YatingAsrWsState) {
        // For example, after two start() calls the session is 2, so a state tagged with session 1
        // returns here.
        if (state.session != mSession) {
            return
        }

        when (state.state) {
            YatingAsrWebSocket.STATE.Connected -> {
                // A Connected state that arrives before Mic_Connected is ignored, so
                // Controller_Started is not posted for that arrival.
                if (mWaitAsrStart) {
                    postEvent(STATE.Controller_Started)
                    mWaitAsrStart = false
                }
            }
            YatingAsrWebSocket.STATE.Closed,
            YatingAsrWebSocket.STATE.UnAuthorized,
            YatingAsrWebSocket.STATE.Failed -> {
                Logger.e("Asr websocket is closed: ${state.state}")
                if (mWaitAsrStop) {
                    postEvent(STATE.Controller_Stopped)
                    mWaitAsrStop = false
                }
            }
            else -> {
            }
        }
    }

    fun handleMicState(state: YatingMicState) {
        if (state.session != mSession) {
            return
        }

        when (state.state) {
            STATE.Mic_Connected -> {
                mWaitAsrStart = true
            }
            STATE.Mic_Closed -> {
                mWaitAsrStop = true
            }
            // A mic open failure needs no websocket wait, so Controller_Stopped is posted at once.
            STATE.Mic_OpenFailed -> {
                postEvent(STATE.Controller_Stopped)
            }
            STATE.Mic_No_Start_And_Close -> {
                postEvent(STATE.Controller_Stopped)
            }
            else -> {
            }
        }
    }

    private fun postEvent(state: STATE) {
        EventBus.getDefault().post(YatingMicState(mSession, state))
    }

}
