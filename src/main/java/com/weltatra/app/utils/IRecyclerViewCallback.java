/*
 * Row-tap callback: implementers receive either the position or the view, whichever the adapter
 * calls.
 */
package com.weltatra.app.utils;

import android.view.View;

/**
 * Row taps reported by the list adapters, by adapter position or by the tapped view.
 */
public interface IRecyclerViewCallback {

    void onItemClick(int position);

    void onItemClick(View view);
}
