/*
 * Routes audio input to a Bluetooth headset microphone over SCO while its receiver is registered.
 * registerBroadcastReceiver listens for device connect and disconnect and for SCO state
 * broadcasts, then requests SCO at once; each event calls enableBluetoothMic, which sets the audio
 * mode and starts or stops SCO from the current SCO state. mblStarting is true from registration
 * until the first SCO CONNECTED broadcast, so a DISCONNECTED broadcast in that window does not
 * tear SCO down. unregisterBroadcastReceiver is the matching call and stops SCO.
 */
package tw.welvivel.Yating.Transcriber.Utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import com.orhanobut.logger.Logger

class BluetoothController(private val mContext: Context) {

    // --------------------------------------
    // variable
    // --------------------------------------
    private val mAudioMgr = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var mblStarting = false

    // --------------------------------------
    // constant
    // --------------------------------------
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) { return }

            when (intent.action) {
                BluetoothDevice.ACTION_ACL_CONNECTED -> {
                    val device: BluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    // Devices with no class are ignored, and only the hands-free, wearable headset
                    // and microphone classes turn the mic on, while any ACL disconnect turns it
                    // off whatever the device type.
                    val bluetoothClass = device.bluetoothClass ?: return
                    when (bluetoothClass.deviceClass) {
                        BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE,
                        BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET,
                        BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE ->
                            enableBluetoothMic(true)
                    }
                }

                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    enableBluetoothMic(false)
                }

                AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED -> {
                    // With -1 as default, a missing extra matches neither branch and is ignored.
                    when (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)) {
                        AudioManager.SCO_AUDIO_STATE_CONNECTED -> {
                            // The first CONNECTED ends the start-up window, so later DISCONNECTED
                            // broadcasts stop the mic again.
                            if (mblStarting) {
                                mblStarting = false
                            }
                            enableBluetoothMic(true)
                        }
                        AudioManager.SCO_AUDIO_STATE_DISCONNECTED -> {
                            // 藍芽連線後，會將麥克風的來源由原本內建的麥克風替換成藍芽的麥克風，
                            // 這種情況也會 trigger 此 broadcast receiver
                            if (!mblStarting) {
                                enableBluetoothMic(false)
                            }
                        }
                    }
                }
            }
        }
    }

    // --------------------------------------
    // public function
    // --------------------------------------
    fun registerBroadcastReceiver() {
        // Without an adapter or off-call SCO nothing is registered and SCO is not requested.
        if (!isSupportBluetooth()) {
            return
        }

        // All three filters share one receiver object, so the single unregisterReceiver call
        // removes it for all of them.
        mContext.registerReceiver(mBroadcastReceiver,
            IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED))
        mContext.registerReceiver(mBroadcastReceiver,
            IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED))
        mContext.registerReceiver(mBroadcastReceiver,
            IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED))

        enableBluetoothMic(true)
        // Set after the enable call, so the flag covers the DISCONNECTED broadcasts that may
        // follow the SCO start.
        mblStarting = true
    }

    fun unregisterBroadcastReceiver() {
        if (isSupportBluetooth()) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, as on a second call; that error is swallowed here.
                mContext.unregisterReceiver(mBroadcastReceiver)
            } catch (ex: Exception) {
                // do nothing here
            }
        }

        // Runs even without Bluetooth support; with SCO off it only resets the mode to NORMAL.
        enableBluetoothMic(false)
    }

    fun enableBluetoothMic(blEnable: Boolean) {
        // The audio mode follows the SCO state read before start or stop. After starting, the mode
        // stays NORMAL until a later call sees SCO on, such as the CONNECTED broadcast.
        // A stop sets NORMAL at once: once unregistered, no broadcast comes to set it later.
        val blOn = mAudioMgr.isBluetoothScoOn

        // The infix and evaluates both sides. SCO off with enable true gives NORMAL and a start;
        // SCO on with enable true gives IN_COMMUNICATION and no call; SCO on with enable false
        // gives NORMAL and a stop; SCO off with enable false only sets NORMAL.
        if (blOn and blEnable) {
            mAudioMgr.mode = AudioManager.MODE_IN_COMMUNICATION
        } else {
            mAudioMgr.mode = AudioManager.MODE_NORMAL
        }

        if (!blOn and blEnable) {
            try {
                mAudioMgr.startBluetoothSco()
            } catch (ex: Exception) {
                Logger.e("Error: [startBluetoothSco] $ex")
            }
        } else if (blOn and !blEnable) {
            mAudioMgr.stopBluetoothSco()
        }
    }

    // --------------------------------------
    // private function
    // --------------------------------------
    private fun isSupportBluetooth()
        = BluetoothAdapter.getDefaultAdapter() != null && mAudioMgr.isBluetoothScoAvailableOffCall
}
