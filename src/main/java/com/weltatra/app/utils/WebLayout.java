/*
 * Creates its views once in the constructor: a SwipeRefreshLayout with a fixed id, holding a
 * full-size WebView as its only child. getLayout and getWebView hand out those same instances to
 * the web library.
 */
package com.weltatra.app.utils;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weltatra.app.R;
import com.just.agentweb.IWebLayout;

/**
 * The web screen's layout: a pull-to-refresh layout holding the WebView.
 */
public class WebLayout implements IWebLayout {

    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private final WebView mWebView;

    public WebLayout(Activity activity) {
        mSwipeRefreshLayout = new SwipeRefreshLayout(activity);
        // The fixed id lets other code, such as the tests' pullToRefresh, find this layout with
        // findViewById.
        mSwipeRefreshLayout.setId(R.id.simpleSwipeRefreshLayout);
        mWebView = new WebView(activity);
        // SwipeRefreshLayout drives its pull gesture from a single child, so the WebView is added
        // as that child and fills the layout.
        mSwipeRefreshLayout.addView(mWebView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @NonNull
    @Override
    public ViewGroup getLayout() {
        return mSwipeRefreshLayout;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }
}
