/*
 * Reads the web view screen's navigation argument, a non-null WebPage, out of a Bundle.
 */
package app.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import tw.welvivel.Yating.Transcriber.types.WebPage;

/**
 * Arguments of nav_web_view: the web page to show, under the key "page".
 */
public final class WebViewFragmentArgs implements NavArgs {
    public final WebPage page;

    public static WebViewFragmentArgs fromBundle(Bundle bundle) {
        // The class loader is set first so the stored WebPage can be read back.
        bundle.setClassLoader(WebViewFragmentArgs.class.getClassLoader());
        if (!bundle.containsKey("page")) {
            throw new IllegalArgumentException("Required argument \"page\" is missing and does not have an android:defaultValue");
        }
        // The value is cast to WebPage, so a value of another type under "page" throws
        // ClassCastException here.
        WebPage page = (WebPage) bundle.get("page");
        if (page == null) {
            throw new IllegalArgumentException("Argument \"page\" is marked as non-null but was passed a null value.");
        }
        return new WebViewFragmentArgs(page);
    }

    public WebViewFragmentArgs(WebPage page) {
        this.page = page;
    }

    public WebPage getPage() {
        return this.page;
    }
}
