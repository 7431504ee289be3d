/*
 * Lists saved notifications and lets the user delete them by swiping left or reload them by
 * pulling down. onCreateView wires a vertical RecyclerView, a NotificationAdapter, the
 * swipe-refresh listener and an ItemTouchHelper, and onViewCreated then does the first load. Every
 * load reads the JSON list from PreferenceStorage and hands it to the adapter; a swipe has the
 * adapter delete the row and save the shortened list. After each load or deletion the empty-text
 * view is shown only when the adapter holds zero items.
 */
package com.weltatra.app.ui.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.model.Notification;
import com.weltatra.app.ui.AbstractFragment;
import com.weltatra.app.utils.RecyclerItemTouchHelper;
import com.weltatra.app.utils.preferences.PreferenceStorage;

import java.util.List;

public class NotificationFragment extends AbstractFragment implements
        RecyclerItemTouchHelper.RecyclerItemTouchHelperListener,
        SwipeRefreshLayout.OnRefreshListener {

    private NotificationAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmpty;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_recyclerview, container, false);

        // The empty view and the refresh layout are optional in practice: every use of mEmpty
        // below is null-checked.
        mEmpty = view.findViewById(android.R.id.empty);
        mSwipeRefreshLayout = view.findViewById(R.id.simpleSwipeRefreshLayout);

        RecyclerView recyclerView = view.findViewById(R.id.single_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new NotificationAdapter(getActivity());
        recyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Drag flags of 0 turn off reordering; only a left swipe is recognised.
        RecyclerItemTouchHelper itemTouchHelperCallback = new RecyclerItemTouchHelper(0,
                ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so mAdapter already exists when the first list is handed over.
        List<Notification> list = Notification.fromJsonList(PreferenceStorage.INSTANCE.getNotification());
        if (mEmpty != null) {
            mEmpty.setText(R.string.error_notification_empty);
            // The empty view is set on this first load, and again on each refresh and swipe.
            mEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        }
        mAdapter.updateList(list);
    }

    /**
     * Events from the app's bus are received but need no action on this screen.
     */
    @Override
    public void onEvent(boolean success, @NonNull EventType eventType, long timeLeft, String message) {

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {

        // Any other direction leaves the list unchanged, yet the empty view is still re-evaluated
        // below.
        if (direction == ItemTouchHelper.LEFT) {
            mAdapter.removeItem(position);
        }
        if (mEmpty != null) mEmpty.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefresh() {

        // A refresh discards the adapter's current list and reloads whatever is saved, including
        // entries added by the push receiver since the last load.
        mAdapter.updateList(Notification.fromJsonList(PreferenceStorage.INSTANCE.getNotification()));
        if (mEmpty != null) mEmpty.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        // Stops the pull-to-refresh spinner, since the reload above finishes synchronously.
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
