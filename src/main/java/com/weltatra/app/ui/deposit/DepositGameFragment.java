/*
 * Shows the games a user can deposit into, starting from a JSON list cached in PreferenceStorage
 * and closing the activity if that cache cannot be read. Pull-to-refresh queries Parse for the
 * stored game ids, fills in each game's credentials, sorts the games, writes the result back to
 * the cache and hands it to the adapter. Tapping a row that is not under maintenance opens
 * DepositTypeFragment for that game. The gameList field must be the same list the adapter shows,
 * because click positions index into it.
 */
package com.weltatra.app.ui.deposit;

import android.graphics.Color;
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
import com.weltatra.app.model.Games;
import com.weltatra.app.model.GamesUser;
import com.weltatra.app.ui.AbstractFragment;
import com.weltatra.app.utils.IRecyclerViewCallback;
import com.weltatra.app.utils.Logger;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DepositGameFragment extends AbstractFragment implements IRecyclerViewCallback, SwipeRefreshLayout.OnRefreshListener {

    private List<Games> gameList;
    private RecyclerView mList;
    private TextView mEmpty;
    private DepositGameAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_game, container, false);
        ((TextView) view.findViewById(R.id.deposit_title)).setText(getString(R.string.title_deposit_game));
        ((TextView) view.findViewById(R.id.deposit_title)).setTextColor(Color.YELLOW);
        mSwipeRefreshLayout = view.findViewById(R.id.simpleSwipeRefreshLayout);
        mEmpty = view.findViewById(android.R.id.empty);
        mList = view.findViewById(R.id.single_list);
        // Item changes do not change the RecyclerView's own size, so it can skip re-measuring
        // itself.
        mList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        mList.setLayoutManager(mLayoutManager);
        mAdapter = new DepositGameAdapter(this, requireActivity());
        mList.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null result means the cached list could not be read, and the screen cannot work
        // without it.
        gameList = Games.fromJsonList(PreferenceStorage.INSTANCE.getDepositGameList());
        if (gameList == null) {
            requireActivity().finish();
            return;
        }
        // The empty view is looked up by android.R.id.empty and may be missing from the layout,
        // hence the null check.
        if (mEmpty != null) {
            mEmpty.setVisibility(gameList.isEmpty() ? View.VISIBLE : View.GONE);
        }
        mAdapter.updateList(gameList);
    }

    private void onSelectedGame(Games games) {
        DepositTypeFragment depositTypeFragment = new DepositTypeFragment();
        Bundle args = new Bundle();
        // The game travels to the next fragment as its string form under
        // DepositTypeFragment.EXTRA_GAME.
        args.putString(DepositTypeFragment.EXTRA_GAME, games.toString());
        depositTypeFragment.setArguments(args);
        StartBackStackFragment(depositTypeFragment, "DepositTypeFragment");
    }

    @Override
    public void onItemClick(View view) {
        // Clicks that report a View are not used for selection. Only the position-based click
        // below acts.
        if (isRemoving()) {
            return;
        }
    }

    @Override
    public void onItemClick(int position) {
        if (isRemoving()) {
            return;
        }
        // The position comes from the adapter row, and gameList is the list the adapter holds, so
        // the index matches the tapped game.
        Games games = gameList.get(position);
        // Taps on games under maintenance are ignored, which matches the maintenance label shown
        // on that row.
        if (games.isMaintenance()) {
            return;
        }
        onSelectedGame(games);
    }

    @Override
    public void onEvent(boolean isSuccessful, EventType eventType, long timeLeft, String message) {}

    @Override
    public void onRefresh() {
        // find() and getFirst() are blocking Parse calls, so they run on a thread of their own;
        // the list, the empty text, an error and the spinner are shown back on the main thread.
        new Thread(() -> {
        try {
            Set<String> gamesObjectId = PreferenceStorage.INSTANCE.getGamesObjectId();
            ParseQuery<Games> gamesQuery = Games.getQuery();
            // Limits the query to the game ids saved in preferences.
            gamesQuery.whereContainedIn("objectId", gamesObjectId);
            List<Games> found = gamesQuery.find();
            // A null query result is treated as an empty list, which then shows the empty view.
            List<Games> list = found == null ? new ArrayList<>() : found;
            for (int i = 0; i < list.size(); i++) {
                Games games = list.get(i);
                // Games with per-user accounts take their credentials from GamesUser unless
                // already synced, when they keep them. Other games build them from stored login
                // data, e.g. prefix "ab" + user "joe" + suffix "x" gives "abjoex".
                if (games.getGamesUser() && !games.isSync()) {
                    try {
                        GamesUser gamesUser = GamesUser.getQuery(games).getFirst();
                        if (gamesUser != null) {
                            games.setUserName(gamesUser.getUserName());
                            games.setPassword(gamesUser.getPassword());
                            games.setSync(true);
                        }
                    } catch (ParseException exception) {
                        Logger.warn("DepositGameFragment", exception.getMessage(), exception);
                    }
                } else if (!games.getGamesUser()) {
                    games.setUserName(games.getLoginPrefix() + PreferenceStorage.INSTANCE.getUserName() + games.getLoginSuffix());
                    games.setPassword(games.getPassPrefix() + PreferenceStorage.INSTANCE.getPassword());
                }
                list.set(i, games);
            }
            // Sorts by getSort in descending order, so sort values 1, 3 and 2 come out as 3, 2, 1.
            Collections.sort(list, (g1, g2) -> Integer.compare(g2.getSort(), g1.getSort()));
            // Caches the refreshed list so that the next onViewCreated starts from it.
            PreferenceStorage.INSTANCE.setDepositGameList(Games.toJsonList(list));
            mSwipeRefreshLayout.post(() -> {
                // The field and the adapter are replaced together on the main thread, so a click
                // never indexes a list that differs from the one shown.
                gameList = list;
                if (mEmpty != null) mEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                mAdapter.updateList(list);
            });
        } catch (ParseException e) {
            e.printStackTrace();
            mSwipeRefreshLayout.post(() -> {
                // The fragment may have been detached while the query ran, and getString would
                // then fail.
                if (isAdded()) showMessageDialog(getString(R.string.dialog_error_title), e.getMessage());
            });
        }
        // Posted after both the success and the ParseException paths, so the spinner stops in
        // either case.
        mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(false));
        }).start();
    }

}
