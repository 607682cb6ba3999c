package api

import androidx.core.content.ContextCompat
import app.config.WebConfig
import app.transcriber.api.TranscriptApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tw.welvivel.Yating.Transcriber.App
import tw.welvivel.Yating.Transcriber.R

/**
 * The one Retrofit client of the backend. The base URL is the setting api_base_url (a string
 * resource), read once when the client is first used.
 */
object ApiClient {
    val baseUrl: String = App.getInstance().getString(R.string.api_base_url)

    @JvmField
    val transcriptApi: TranscriptApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        // Callbacks run on the main thread, as Retrofit does on Android (which it cannot detect on a JVM).
        .callbackExecutor(ContextCompat.getMainExecutor(App.getInstance()))
        .build()
        .create(TranscriptApi::class.java)

    // The purchase page of the web site, opened in a browser.
    val purchaseUrl: String
        get() = WebConfig.baseUrl + "payment"
}
