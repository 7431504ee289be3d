/*
 * Shows the user's transactions as a paged list, requesting pages through ParseApi and handling
 * the replies in onEvent. onViewCreated requests page 1. Each successful reply is appended to both
 * the fragment's own list and the adapter, and installs a scroll listener whose loadMoreItems
 * requests the next page. Pull-to-refresh clears everything and starts again from page 1. The
 * isLoading and isLastPage flags, read by the listener, stop requests while a page is in flight or
 * after the last page.
 */
package com.weltatra.app.ui.transactions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.model.Transaction;
import com.weltatra.app.service.ParseApi;
import com.weltatra.app.ui.AbstractFragment;
import com.weltatra.app.utils.PaginationScrollListener;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class TransactionFragment extends AbstractFragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mList;
    private TextView mEmpty;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TransactionAdaptor mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Mirrors the adapter's rows and is used only to decide whether the empty message shows.
     */
    private List<Transaction> transactionList;

    /**
     * 1-based number of the page last requested; loadMoreItems raises it and a failed later page
     * lowers it again.
     */
    private int currentPage = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;

    public TransactionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmpty = view.findViewById(android.R.id.empty);
        if (mEmpty != null) {
            mEmpty.setText(R.string.error_transaction_empty);
        }

        // Set up the refresh layout and the list.
        mSwipeRefreshLayout = view.findViewById(R.id.simpleSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mList = view.findViewById(R.id.single_list);
        mList.setHasFixedSize(true);
        mList.setLayoutManager(mLinearLayoutManager);

        transactionList = new ArrayList<>();
        // Set before the first request, as loadMoreItems does; onEvent clears it when the reply
        // arrives.
        isLoading = true;
        showProgressDialog(R.string.status_loading);
        doRefresh(currentPage);
    }

    @Override
    public void onEvent(boolean success, EventType eventType, long timeLeft, String data) {
        if (eventType != EventType.TRANSACTIONS) {
            return;
        }

        if (success) {
            List<Transaction> list = Transaction.fromJsonList(data);
            transactionList.addAll(list);

            // The adapter is created and attached on the first successful reply, so until then the
            // RecyclerView has no adapter.
            if(mAdapter == null) {
                mAdapter = new TransactionAdaptor(getActivity());
            }
            // Only the new page is passed; the adapter appends it after its existing rows.
            mAdapter.insertList(list);

            if (mList.getAdapter() == null) {
                mList.setAdapter(mAdapter);
            }

            // A page shorter than 20 items is the last one.
            isLastPage = list.size() < 20;
            // If the final page holds exactly 20 items, one more request is still made, and its
            // short or empty reply ends paging.
            // One scroll listener at a time, however many pages have arrived
            mList.clearOnScrollListeners();
            // The anonymous listener reads the fragment's fields on each check, so later changes
            // to isLastPage and isLoading take effect at once.
            mList.addOnScrollListener(new PaginationScrollListener(mLinearLayoutManager) {
                @Override
                protected void loadMoreItems() {
                    if(!isLastPage) {
                        isLoading = true;
                        // Example: after page 2 arrives with 20 items, the next call requests page
                        // 3.
                        currentPage++;
                        doRefresh(currentPage);
                    }
                }

                @Override
                public boolean isLastPage() {
                    return isLastPage;
                }

                @Override
                public boolean isLoading() {
                    return isLoading;
                }
            });
        } else if (currentPage > 1) {
            // A failed later page is asked for again on the next scroll
            currentPage--;
        }

        // This also runs on failure, so loading ends and the empty message, dialog and spinner
        // are updated either way.
        isLoading = false;
        if (mEmpty != null) {
            mEmpty.setVisibility(transactionList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        hideAlertDialog();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Paging state is reset before the request, so the page-1 reply is handled like the first
        // load; the adapter is null if no reply has yet succeeded.
        this.isLastPage = false;
        this.transactionList.clear();
        if (this.mAdapter != null) {
            this.mAdapter.clearList();
        }
        currentPage = 1;
        showProgressDialog(R.string.status_loading);
        doRefresh(currentPage);
    }

    private void doRefresh(int page) {
        // Nothing is returned here; results are handled in onEvent, which acts only on
        // TRANSACTIONS events.
        ParseApi.INSTANCE.getTransactions(page);
    }
}
