/*
 * Lists the deposit types cached in preferences for one game and sends a tap to the matching
 * deposit screen. onCreateView builds the list and adapter; onViewCreated then reads the game from
 * the arguments and the cached type list, and closes the activity when either is missing. Pull to
 * refresh fetches the active types from Parse, sorts them and caches them back. It then swaps them
 * into both depositTypeList and the adapter, so tap positions keep matching the shown rows. A
 * tapped type passes the game and itself, as strings, to the next fragment on the back stack.
 */
package com.weltatra.app.ui.deposit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.model.DepositType;
import com.weltatra.app.model.Games;
import com.weltatra.app.ui.AbstractFragment;
import com.weltatra.app.utils.IRecyclerViewCallback;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DepositTypeFragment extends AbstractFragment implements IRecyclerViewCallback, SwipeRefreshLayout.OnRefreshListener {

    public static final String EXTRA_GAME = "DepositTypeFragment.Game";

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Set in onViewCreated from the arguments, and passed on as its toString to every deposit
     * screen opened from here.
     */
    private Games myGame;

    /**
     * The list the adapter shows; onItemClick(int) indexes it by row position, so it is always
     * replaced together with the adapter's list.
     */
    private List<DepositType> depositTypeList;
    private DepositTypeAdapter mAdapter;
    private TextView mEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_deposit_game, container, false);
        TextView mTitle = view.findViewById(R.id.deposit_title);
        mTitle.setText(getString(R.string.title_deposit_type));

        mSwipeRefreshLayout = view.findViewById(R.id.simpleSwipeRefreshLayout);
        mEmpty = view.findViewById(android.R.id.empty);

        RecyclerView recyclerView = view.findViewById(R.id.single_list);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new DepositTypeAdapter(this, getActivity());
        recyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arg = getArguments();
        // Without arguments, a parseable game or a cached deposit type list there is nothing to
        // show, so the host activity is closed instead.
        if (arg == null) {
            requireActivity().finish();
            return;
        }

        myGame = Games.fromJson(arg.getString(EXTRA_GAME));
        if (myGame == null) {
            requireActivity().finish();
            return;
        }

        depositTypeList = DepositType.fromJsonList(PreferenceStorage.INSTANCE.getDepositTypeList());
        if (depositTypeList == null) {
            requireActivity().finish();
            return;
        }

        if (mEmpty != null) mEmpty.setVisibility(depositTypeList.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.updateList(depositTypeList);
    }


    @Override
    public void onItemClick(View view) {
        if (isRemoving()) return;
    }

    @Override
    public void onItemClick(int position) {
        if (isRemoving()) return;
        DepositType item = depositTypeList.get(position);

        // Rows under maintenance are shown but ignore taps.
        if (item.isMaintenance()) return;

        // Soft pin wins over top-up and instant when several flags are set. Top-up and instant
        // both open the bank deposit screen with the same arguments, and a type with none of the
        // three flags does nothing.
        if (item.isSoftPin()) {
            DepositSoftPinFragment fragment = new DepositSoftPinFragment();
            Bundle bundle = new Bundle();
            bundle.putString(DepositSoftPinFragment.EXTRA_GAME, myGame.toString());
            bundle.putString(DepositSoftPinFragment.EXTRA_TYPE, item.toString());
            fragment.setArguments(bundle);
            StartBackStackFragment(fragment, "DepositSoftPinFragment");
        } else if (item.isTopup()) {
            DepositBankFragment fragment = new DepositBankFragment();
            Bundle bundle = new Bundle();
            bundle.putString(DepositBankFragment.EXTRA_GAME, myGame.toString());
            bundle.putString(DepositBankFragment.EXTRA_TYPE, item.toString());
            fragment.setArguments(bundle);
            StartBackStackFragment(fragment, "DepositBankFragment");
        } else if (item.isInstant()) {
            DepositBankFragment fragment = new DepositBankFragment();
            Bundle bundle = new Bundle();
            bundle.putString(DepositBankFragment.EXTRA_GAME, myGame.toString());
            bundle.putString(DepositBankFragment.EXTRA_TYPE, item.toString());
            fragment.setArguments(bundle);
            StartBackStackFragment(fragment, "DepositBankFragment");
        }
    }

    @Override
    public void onEvent(boolean success, EventType eventType, long timeLeft, String message) {

    }

    @Override
    public void onRefresh() {
        // find() blocks, so it runs off the main thread; the list, the empty text, an error and
        // the spinner are shown back on it.
        new Thread(() -> {
        try {
            ParseQuery<DepositType> depositTypeParseQuery = DepositType.getQuery();
            depositTypeParseQuery.whereEqualTo("active", true);

            List<DepositType> found = depositTypeParseQuery.find();
            List<DepositType> list = found == null ? new ArrayList<>() : found;
            // Collections.sort is stable, so sorting by maintenance second keeps the descending
            // sort order within each group. Example: A (sort 3, maintenance), B (sort 5) and C
            // (sort 1) become B, A, C after the first sort and B, C, A after the second.
            Collections.sort(list, (left, right) -> Integer.compare(right.getSort(), left.getSort()));
            Collections.sort(list, (left, right) -> Boolean.compare(left.isMaintenance(), right.isMaintenance()));
            // This cache is what onViewCreated reads the next time the screen opens.
            PreferenceStorage.INSTANCE.setDepositTypeList(DepositType.toJsonList(list));
            mSwipeRefreshLayout.post(() -> {
                depositTypeList = list;
                if (mEmpty != null) mEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                mAdapter.updateList(list);
            });
        } catch (ParseException e) {
            e.printStackTrace();
            mSwipeRefreshLayout.post(() -> {
                // The fragment may have been detached while the query ran, and the dialog needs it
                // attached.
                if (isAdded()) showMessageDialog(getString(R.string.dialog_error_title), e.getMessage());
            });
        }
        // Runs after both the success and the failure path, so the spinner stops either way; it is
        // posted after the list update, so it runs after it on the main thread.
        mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(false));
        }).start();
    }
}
