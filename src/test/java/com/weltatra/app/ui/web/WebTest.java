/*
 * Opens the web screen on a local support page and checks three things: that it loads exactly that
 * URL, that a pull-to-refresh reloads the WebView once, and that Back finishes the activity. The
 * refresh listener is held in a private field of SwipeRefreshLayout, so it is read by reflection
 * and called directly instead of performing a swipe gesture.
 */
package com.weltatra.app.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weltatra.app.AppTest;
import com.weltatra.app.R;

import org.junit.Test;

import java.lang.reflect.Field;

public class WebTest extends AppTest {

    @Test
    public void webScreenLoadsReloadsAndClosesOnBack() throws Exception {
        String url = "http://127.0.0.1:1337/media/support.html";
        WebActivity activity = start(WebActivity.class, WebActivity.newInstance(app, url));
        WebView page = find(activity.getWindow().getDecorView(), WebView.class);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        SwipeRefreshLayout refresh = activity.findViewById(R.id.simpleSwipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(1, shadowOf(page).getReloadInvocations());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
