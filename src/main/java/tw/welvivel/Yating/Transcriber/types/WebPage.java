/*
 * Lists the in-app web pages, giving each a URL, a string resource id for its title and the
 * tracking page used for analytics. Each URL is built once, when the enum is initialised, by
 * appending a path to the WebConfig base URL, so later changes to that base do not reach these
 * values.
 */
package tw.welvivel.Yating.Transcriber.types;

import app.config.WebConfig;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.R;

public enum WebPage {
    /**
     * Paths are appended with no separator added, so any slash between base and path must come
     * from the base URL.
     */
    PURCHASE(Intrinsics.stringPlus(WebConfig.INSTANCE.getBaseUrl(), "payment"), R.string.purchase, TrackingEvent.Page.WEB_PAGE_PURCHASE),
    PURCHASE_HISTORY(Intrinsics.stringPlus(WebConfig.INSTANCE.getBaseUrl(), "payment-history"), R.string.purchase_history, TrackingEvent.Page.WEB_PAGE_PURCHASE_HISTORY),
    FAQ(Intrinsics.stringPlus(WebConfig.INSTANCE.getBaseUrl(), "faq"), R.string.faq, TrackingEvent.Page.WEB_PAGE_FAQ);
    
    private final String url;
    private final int title;
    private final TrackingEvent.Page trackingPage;

    private WebPage(String str, int title, TrackingEvent.Page trackingPage) {
        this.url = str;
        this.title = title;
        this.trackingPage = trackingPage;
    }

    public final int getTitle() {
        return this.title;
    }

    public final TrackingEvent.Page getTrackingPage() {
        return this.trackingPage;
    }

    public final String getUrl() {
        return this.url;
    }
}
