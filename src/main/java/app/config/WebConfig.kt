package app.config

import tw.welvivel.Yating.Transcriber.App
import tw.welvivel.Yating.Transcriber.R

/**
 * The web site's pages (purchase, purchase history, FAQ) sit under this base URL, the setting
 * web_base_url (a string resource).
 */
object WebConfig {
    val baseUrl: String by lazy { App.getInstance().getString(R.string.web_base_url) }
}
