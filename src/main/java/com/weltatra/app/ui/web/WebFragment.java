/*
 * Displays one web page in an AgentWeb view built inside this fragment's ConstraintLayout root,
 * using the URL from its arguments. If the arguments or the URL are missing, the host activity is
 * finished. The web cache is cleared at load, resume, pause, refresh and view teardown, and
 * AgentWeb's lifecycle calls follow the fragment's. Pull-to-refresh reloads the page; a back key
 * or a WEB_VIEW_REDIRECT event closes the activity.
 */
package com.weltatra.app.ui.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.just.agentweb.AgentWeb;
import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.ui.AbstractFragment;
import com.weltatra.app.utils.WebLayout;
import com.weltatra.app.view.CustomWebView;

@SuppressWarnings("WeakerAccess")
public class WebFragment extends AbstractFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnKeyListener {

    /**
     * Argument key for the page URL; WebActivity.newInstance writes it and onViewCreated reads it.
     */
    public static final String EXTRA_URL = "WebFragment.Url";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AgentWeb mAgentWeb;

    public WebFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle == null) {
            // Returning at once leaves mAgentWeb null, which the lifecycle and refresh methods
            // check before use.
            requireActivity().finish();
            return;
        }

        String mUrl = bundle.getString(EXTRA_URL);

        if (TextUtils.isEmpty(mUrl)) {
            requireActivity().finish();
            return;
        }

        // The root view must be a ConstraintLayout for this cast; the web view fills it, and go()
        // starts loading the URL.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ConstraintLayout) v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(getIndicatorColor(), getIndicatorHeight())
                .setWebLayout(getWebLayout())
                .setWebViewClient(new CustomWebView())
                .createAgentWeb()
                .ready()
                .go(mUrl);

        mAgentWeb.clearWebCache();
        initView(v);
    }

    protected void initView(View v) {
        mSwipeRefreshLayout = v.findViewById(R.id.simpleSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        v.setOnKeyListener(this);
    }

    private WebLayout getWebLayout() {
        return new WebLayout(getActivity());
    }

    @Override
    public void onResume() {
        // Null until onViewCreated gets a URL, so a fragment closed early skips the web calls here
        // and in onPause and onDestroyView.
        if (mAgentWeb != null) {
            mAgentWeb.clearWebCache();
            mAgentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (null != mAgentWeb) {
            mAgentWeb.clearWebCache();
            mAgentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mAgentWeb != null) {
            mAgentWeb.clearWebCache();
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off right after reload() is issued, not when the page finishes
        // loading.
        mSwipeRefreshLayout.setRefreshing(true);

        if (null != mAgentWeb) {
            mAgentWeb.clearWebCache();
            mAgentWeb.getUrlLoader().reload();
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Both indicator getters return the fixed value -1, which goes to useDefaultIndicator
     * unchanged.
     */
    private int getIndicatorColor() {
        return -1;
    }

    private int getIndicatorHeight() {
        return -1;
    }

    @Override
    public void onEvent(boolean success, EventType eventType, long timeLeft, String message) {
        // Every other event type is ignored.
        if(eventType == EventType.WEB_VIEW_REDIRECT) {
            requireActivity().finish();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back consumes the key and closes the activity; every other key returns false so normal
        // handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            requireActivity().finish();
            return true;
        }
        return false;
    }
}
