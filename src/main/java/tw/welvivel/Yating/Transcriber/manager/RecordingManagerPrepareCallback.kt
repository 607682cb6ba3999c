/*
 * Handles the reply to the request for the speech-recognition WebSocket URL and, on success, turns
 * RecordingManager.service into a foreground recording service. With a successful response
 * carrying a non-null url, it builds auth info from the account token and the current title,
 * starts the service, posts an ongoing notification, hands the service the output stream, URL and
 * auth info, and requests the Connecting state. An unsuccessful response, a missing body or url,
 * or a transport failure all report NetworkUnreachable to RecordingManager.errorListener.
 */
package tw.welvivel.Yating.Transcriber.manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import retrofit2.Callback as ApiCallback
import retrofit2.Call

import app.network.transcript.ChannelType

import retrofit2.Response

import java.io.FileOutputStream

import tw.welvivel.Yating.Controller.Asr.ASRWebSocket
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.activity.MainActivity
import tw.welvivel.Yating.Transcriber.models.ResASRUrl
import tw.welvivel.Yating.Transcriber.service.RecordingService

/**
 * outputStream is only stored here; it is passed to the service once the URL arrives.
 */
class RecordingManagerPrepareCallback constructor(
    val outputStream: FileOutputStream,
) : ApiCallback<ResASRUrl> {

    override fun onResponse(call: Call<ResASRUrl>, response: Response<ResASRUrl>) {
        Log.i("RecordingManager", "getASRServiceUrl onResponse $response")
        // Stays false unless a url was read, so every path without one falls through to the error
        // report below.
        var isSuccess = false
        if (response.isSuccessful) {
            val rawWebSocketUrl = response.body()?.url

            if (rawWebSocketUrl != null) {
                isSuccess = true

                // If no service is set, the url still counts as success, so nothing is started and
                // no error is reported.
                RecordingManager.service?.apply {
                    val key = ASRAccountManager.accountToken!!
                    val title = RecordingManager.text.value!!
                    // The trailing lambda stores the id it is given in RecordingManager.sessionId.
                    val webSocketAuthInfo = ASRWebSocket.AuthInfo(key, title) {
                        RecordingManager.sessionId = it
                    }

                    Log.d("RecordingService", "prepare title: $title url: $rawWebSocketUrl")

                    // The service is started before startForeground is called on it, which Android
                    // expects of a foreground service.
                    startService(
                        Intent(
                            applicationContext,
                            RecordingService::class.java,
                        )
                    )

                    // foreground notification for the recording channel
                    val type: ChannelType = ChannelType.Recording.INSTANCE
                    Log.d("ASRNotificationManager", "generateNotification $type")
                    val channel = type.channelInfo
                    // Notification channels exist only from API 26; below that the builder's
                    // priority and defaults apply instead of a channel importance.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val notificationChannel = NotificationChannel(
                            channel.channelId,
                            getString(channel.channelName),
                            channel.importance,
                        )
                        NotificationManagerCompat.from(this).createNotificationChannel(notificationChannel)
                    }

                    val contentTitle = getString(
                        when (type) {
                            is ChannelType.Recording -> R.string.notification_general_title
                            else -> TODO()
                        }
                    )
                    val contentText = getString(
                        when (type) {
                            is ChannelType.Recording -> R.string.notification_recording_content
                            else -> TODO()
                        }
                    )

                    val style = NotificationCompat.BigTextStyle()
                        .setBigContentTitle(contentTitle)
                        .bigText(contentText)

                    // Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE on a
                    // PendingIntent; FLAG_UPDATE_CURRENT reuses a matching existing one and
                    // refreshes it. Tapping the notification opens MainActivity.
                    val pendingIntent = PendingIntent.getActivity(
                        this,
                        1001,
                        Intent(this, MainActivity::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                    )

                    // Ongoing and not auto-cancelled, so the user cannot swipe it away while
                    // recording; VISIBILITY_SECRET keeps it off the lock screen.
                    val notificationBuilder = NotificationCompat.Builder(this, type.channelInfo.channelId)
                        .setStyle(style)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setColor(ContextCompat.getColor(this, R.color.main_orange))
                        .setSmallIcon(R.drawable.icon_edit)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(
                            when (type) {
                                is ChannelType.Recording -> false
                                else -> TODO()
                            }
                        )
                        .setOngoing(
                            when (type) {
                                is ChannelType.Recording -> true
                                else -> TODO()
                            }
                        )
                        .setPriority(
                            when (type) {
                                is ChannelType.Recording -> NotificationCompat.PRIORITY_MAX
                                else -> TODO()
                            }
                        )
                        .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                        .setContentIntent(pendingIntent)

                    val notificationId = when (type) {
                        is ChannelType.Recording -> 19191919
                        else -> TODO()
                    }
                    val notification = notificationBuilder.build()
                    // The id is the same on every call, so a repeated prepare replaces the
                    // existing notification rather than adding another.
                    startForeground(notificationId, notification)

                    // The stream, URL and auth info are assigned before Connecting is requested,
                    // so the service already holds them when that state change is asked for.
                    fileOutputStream = outputStream
                    webSocketUrl = rawWebSocketUrl
                    this.webSocketAuthInfo = webSocketAuthInfo
                    requestState(RecordingService.ServiceState.Connecting)
                }
            }

        }

        if (!isSuccess) {
            RecordingManager.errorListener?.onError(RecordingService.ASRServiceError.NetworkUnreachable)
        }
    }

    /**
     * A transport failure gets the same NetworkUnreachable error as an unsuccessful response.
     */
    override fun onFailure(call: Call<ResASRUrl>, t: Throwable) {
        Log.i("RecordingManager", "getASRServiceUrl onFailure $t")
        RecordingManager.errorListener?.onError(RecordingService.ASRServiceError.NetworkUnreachable)
    }
}
