/*
 * On every scroll callback, compares the LinearLayoutManager's last visible position with its item
 * count and calls loadMoreItems when the final row is visible. Subclasses supply the loading and
 * last-page flags that gate the call.
 */
package com.weltatra.app.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page once the list is scrolled to its last row, unless a page is loading or
 * the last page has arrived.
 */
public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int itemCount = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // With 20 rows, a last visible position of 19 triggers the load. An empty list, or
        // NO_POSITION (-1) when nothing is visible, never does. Because onScrolled fires many
        // times per scroll, isLoading has to turn true during loadMoreItems or the same page is
        // requested again.
        if (!isLoading() && !isLastPage() && itemCount > 0 && lastVisible >= itemCount - 1) {
            loadMoreItems();
        }
    }

    protected abstract void loadMoreItems();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
