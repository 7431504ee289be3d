/*
 * WebViewClient that routes both shouldOverrideUrlLoading overloads through the string version. It
 * returns false for http and https, so the WebView loads them itself. Any other scheme is
 * cancelled and announced on the EventBus.
 */
package com.weltatra.app.view;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltatra.app.bus.EventBus;
import com.weltatra.app.bus.EventMessage;
import com.weltatra.app.bus.EventType;

/**
 * Keeps http and https pages in the web screen. Any other link (the payment page sending the
 * user back to the app) is not loaded; WEB_VIEW_REDIRECT is posted with it instead.
 */
public class CustomWebView extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Newer Android versions call the request-based overload, and forwarding here keeps a
        // single rule for both.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        EventBus.post(new EventMessage(EventType.WEB_VIEW_REDIRECT, true, url));
        // Returning true stops the WebView from trying to open the non-web URL itself.
        return true;
    }
}
