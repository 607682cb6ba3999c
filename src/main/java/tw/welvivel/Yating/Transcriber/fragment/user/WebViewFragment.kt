/*
 * Shows the WebPage chosen by the navigation argument in a WebView and passes the account token to
 * it as a cookie. onViewCreated sets the toolbar title, shows the progress bar, installs the
 * WebViewClient and then writes the cookie. The page loads only after the cookie store reports
 * that the write is done. The client hides the progress bar when a page finishes and navigates up
 * when a URL on the API host is not a WebPage URL.
 */
package tw.welvivel.Yating.Transcriber.fragment.user

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.widget.ContentLoadingProgressBar
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import api.ApiClient
import com.amplitude.api.Amplitude
import app.navigation.WebViewFragmentArgs
import app.ui2.LifecycleLoggingFragment
import okhttp3.Cookie
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager
import tw.welvivel.Yating.Transcriber.types.TrackingEvent
import tw.welvivel.Yating.Transcriber.types.WebPage

class WebViewFragment : LifecycleLoggingFragment() {

    private val args: WebViewFragmentArgs by navArgs()
    /**
     * Resolved on first use from the fragment's view, so it must not be read before onCreateView
     * has returned one; the cast throws if view is null.
     */
    private val webView: WebView by lazy { view?.findViewById<WebView>(R.id.web_view) as WebView }
    private val progressBar: ContentLoadingProgressBar by lazy {
        view?.findViewById<ContentLoadingProgressBar>(R.id.web_view_progress_bar) as ContentLoadingProgressBar
    }

    private val allowedUrls: List<String> = WebPage.values().map { it.url }

    // Helper

    private fun isAllowedUrl(url: String?): Boolean {
        // Only URLs on ApiClient.baseUrl's host are restricted, and they pass if they contain any
        // WebPage URL as a substring; null fails, and a link to any other host returns true.
        if (url == null) return false

        var allowed = true

        // Check domain name, other hosts are not restricted
        if (Uri.parse(ApiClient.baseUrl).host == Uri.parse(url).host) {
            // Check URL if allowed
            val allowedUrl = allowedUrls.filter { url.contains(it) }
            if (allowedUrl.isEmpty()) allowed = false
        }

        return allowed
    }

    // Setup

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() = with(webView) {
        with(settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            userAgentString = userAgentString + " Yating/InAppWebView"
        }

        webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                progressBar.hide()

                super.onPageFinished(view, url)
            }

            // Checking history updates as well means a disallowed URL that gets into history
            // without going through shouldOverrideUrlLoading still closes the screen.
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                if (!isAllowedUrl(url)) findNavController().navigateUp()
                else super.doUpdateVisitedHistory(view, url, isReload)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning true cancels the load, so the disallowed page is never shown before
                // the fragment is left.
                return if (!isAllowedUrl(request?.url?.toString())) {
                    findNavController().navigateUp()
                    true
                } else super.shouldOverrideUrlLoading(view, request)
            }

        }
    }

    private fun setupTitle() {
        mainActivity.toolbar.title = mainActivity.getString(args.page.title)
    }

    private fun setupCookies() {
        // Session cookie that hands the account token to the web pages
        Cookie.Builder().apply {
            name("token")
            value(ASRAccountManager.accountToken ?: "")
            path("/")
            secure()
            domain(Uri.parse(ApiClient.baseUrl).host ?: "")
        }.build().also { cookie ->
            val cookieManager = CookieManager.getInstance()

            cookieManager.apply {
                setAcceptCookie(true)
            }

            cookieManager.apply {
                setAcceptThirdPartyCookies(webView, true)
            }

            // Loading inside the completion callback makes sure the first request already carries
            // the token cookie.
            cookieManager.setCookie(ApiClient.baseUrl, cookie.toString()) {
                webView.loadUrl(args.page.url)
            }
        }
    }

    // Override

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val event = TrackingEvent.PageView(args.page.trackingPage)
        val client = Amplitude.getInstance()
        val eventType = event.eventType
        val properties = event.eventProperties
        client.logEvent(eventType, properties)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupTitle()

        progressBar.show()

        // Must run before setupCookies triggers loadUrl, or the first page would load without the
        // progress hiding and URL checks.
        setupWebView()
        setupCookies()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }
}
