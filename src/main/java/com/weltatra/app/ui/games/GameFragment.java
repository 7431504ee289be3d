/*
 * Lists the user's game accounts: first from JSON in the fragment arguments, then from Parse on
 * pull to refresh. onCreateView builds the list and adapter; onViewCreated parses the arguments
 * and closes the activity if nothing usable came in. A refresh loads the games whose object IDs
 * are stored in preferences and fills in each one's credentials. It then sorts them and caches
 * them as JSON before swapping them into the adapter on the main thread.
 */
package com.weltatra.app.ui.games;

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
import com.weltatra.app.utils.Logger;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class GameFragment extends AbstractFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String EXTRA_GAME = "GameFragment.Game";

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Replaced on the main thread after each refresh, together with the adapter's list.
     */
    private List<Games> gameList;
    private GameAdapter mAdapter;
    private TextView mEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_recyclerview, container, false);

        mEmpty = view.findViewById(android.R.id.empty);

        mSwipeRefreshLayout = view.findViewById(R.id.simpleSwipeRefreshLayout);

        RecyclerView recyclerView = view.findViewById(R.id.single_list);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new GameAdapter(getActivity());
        recyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arg = getArguments();
        // A missing argument bundle, or JSON that does not parse as a game list, leaves nothing to
        // show, so the host activity is closed.
        if (arg == null) {
            requireActivity().finish();
            return;
        }

        gameList = Games.fromJsonList(arg.getString(EXTRA_GAME));
        if (gameList == null) {
            requireActivity().finish();
            return;
        }

        // The empty view gets the games-specific message and shows only when the list has no
        // games.
        if (mEmpty != null) {
            mEmpty.setText(R.string.error_game_empty);
            mEmpty.setVisibility(gameList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        mAdapter.updateList(gameList);
    }

    @Override
    public void onEvent(boolean success, EventType eventType, long timeLeft, String message) {

    }

    @Override
    public void onRefresh() {
        // find() and getFirst() block, so they run off the main thread; the list, the empty text,
        // an error and the spinner are shown back on it.
        new Thread(() -> {
        try {
            // Only games whose object IDs are in this stored set are fetched.
            Set<String> userGamesObjectId = PreferenceStorage.INSTANCE.getGamesObjectId();
            ParseQuery<Games> gamesParseQuery = Games.getQuery();
            gamesParseQuery.whereContainedIn("objectId", userGamesObjectId);
            List<Games> found = gamesParseQuery.find();
            List<Games> list = found == null ? new ArrayList<>() : found;

            // Each game is completed in place before sorting, so the cached list holds the
            // filled-in credentials.
            for (int i = 0; i < list.size(); ++i) {
                Games myGames = list.get(i);
                // Games with their own account fetch credentials from GamesUser until marked
                // synced, and keep them after. With no GamesUser row they stay unsynced and are
                // retried on the next refresh.
                if (myGames.getGamesUser() && !myGames.isSync()) {
                    try {
                        ParseQuery<GamesUser> parseQuery = GamesUser.getQuery(myGames);
                        // getFirst throws a ParseException when no GamesUser matches, which the
                        // catch below handles.
                        GamesUser gamesUser = parseQuery.getFirst();

                        if (gamesUser != null) {
                            myGames.setUserName(gamesUser.getUserName());
                            myGames.setPassword(gamesUser.getPassword());
                            myGames.setSync(true);
                        }
                    } catch (ParseException e) {
                        Logger.warn("GameFragment", e.getMessage(), e);
                    }
                } else if (!myGames.getGamesUser()) {
                    // Games without their own account get credentials built from the app login.
                    // Example: prefix "ab", user "joe", suffix "01" gives "abjoe01". The password
                    // is the pass prefix followed by the stored password.
                    myGames.setUserName(myGames.getLoginPrefix() + PreferenceStorage.INSTANCE.getUserName() + myGames.getLoginSuffix());
                    myGames.setPassword(myGames.getPassPrefix() + PreferenceStorage.INSTANCE.getPassword());
                }
                list.set(i, myGames);
            }
            // Highest sort value first; e.g. sorts 2, 9 and 5 come out as 9, 5, 2.
            Collections.sort(list, (left, right) -> Integer.compare(right.getSort(), left.getSort()));
            // The refreshed, sorted list is cached through setDepositGameList before the screen
            // updates.
            PreferenceStorage.INSTANCE.setDepositGameList(Games.toJsonList(list));
            mSwipeRefreshLayout.post(() -> {
                gameList = list;
                if (mEmpty != null) mEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                mAdapter.updateList(list);
            });

        } catch (ParseException e) {
            e.printStackTrace();
            mSwipeRefreshLayout.post(() -> {
                // Shows the error only if the fragment is still attached when the post runs.
                if (isAdded()) showMessageDialog(getString(R.string.dialog_error_title), e.getMessage());
            });
        }
        // Posted after either path, so the spinner always stops, and it runs after the list update
        // because posts keep their order.
        mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(false));
        }).start();
    }


}
