// Stand-in for AgentWeb (not served): the builder chain that WebFragment calls, doing the work
// on the layout's android.webkit.WebView: add it to the parent, set the client, load the URL,
// clear the cache, forward the life cycle and reload.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

public final class AgentWeb {

    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder();
    }

    public void clearWebCache() {
        webView.clearCache(true);
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle(webView);
    }

    public UrlLoader getUrlLoader() {
        return new UrlLoader(webView);
    }

    public static final class AgentBuilder {
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private IWebLayout webLayout;
        private WebViewClient webViewClient;

        private AgentBuilder() {
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /**
         * The progress indicator is not drawn by this stand-in.
         */
        public AgentBuilder useDefaultIndicator(int color, int height) {
            return this;
        }

        public AgentBuilder setWebLayout(IWebLayout webLayout) {
            this.webLayout = webLayout;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public AgentBuilder createAgentWeb() {
            // A parent and a web layout must both be set before this call, or it throws a
            // NullPointerException; unlike AgentWeb, it never builds a default WebView when none
            // is given.
            parent.addView(webLayout.getLayout(), layoutParams);
            WebView webView = webLayout.getWebView();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            if (webViewClient != null) {
                webView.setWebViewClient(webViewClient);
            }
            return this;
        }

        public AgentBuilder ready() {
            return this;
        }

        public AgentWeb go(String url) {
            WebView webView = webLayout.getWebView();
            webView.loadUrl(url);
            return new AgentWeb(webView);
        }
    }

    public static final class WebLifeCycle {
        private final WebView webView;

        private WebLifeCycle(WebView webView) {
            this.webView = webView;
        }

        public void onResume() {
            webView.onResume();
        }

        public void onPause() {
            webView.onPause();
        }

        public void onDestroy() {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }

    public static final class UrlLoader {
        private final WebView webView;

        private UrlLoader(WebView webView) {
            this.webView = webView;
        }

        public void reload() {
            webView.reload();
        }
    }
}
