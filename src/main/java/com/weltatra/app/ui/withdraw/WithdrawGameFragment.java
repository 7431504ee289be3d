/*
 * Lists the user's games for withdrawal, starting from a JSON list in the arguments, and opens the
 * withdraw form for a tapped game on the back stack. Swipe-to-refresh reloads the games from Parse
 * by their stored IDs on a background thread. It fills in credentials, sorts the games by sort
 * value from highest to lowest and stores the list in preferences. It then posts the new list to
 * the adapter on the main thread. The gameList field is read by the tap handler and replaced only
 * on the main thread.
 */
package com.weltatra.app.ui.withdraw;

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

public class WithdrawGameFragment extends AbstractFragment implements IRecyclerViewCallback, SwipeRefreshLayout.OnRefreshListener {

	public static final String EXTRA_GAME = "WithdrawGameFragment.Game";

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private TextView mEmpty;
	private WithdrawGameAdapter mAdapter;
	private List<Games> gameList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_withdrawal_game, container, false);

		mSwipeRefreshLayout = rootView.findViewById(R.id.simpleSwipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mEmpty = rootView.findViewById(android.R.id.empty);
		RecyclerView recyclerView = rootView.findViewById(R.id.single_list);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(mAdapter = new WithdrawGameAdapter(this, getActivity()));

		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle bundle = getArguments();

		// The screen cannot work without a game list, so it closes.
		if (bundle == null) {
			requireActivity().finish();
			return;
		}

		gameList = Games.fromJsonList(bundle.getString(EXTRA_GAME));

		if (gameList == null) {
			requireActivity().finish();
			return;
		}

		// The empty text is shown only when there are no games.
		if (mEmpty != null) mEmpty.setVisibility(gameList.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.updateList(gameList);
	}

	@Override
	public void onItemClick(View v) {
		// Taps arrive through the position overload, so this one only checks isRemoving.
		if (isRemoving()) return;
	}

	@Override
	public void onItemClick(int position) {
		if (isRemoving()) return;

		Games game = gameList.get(position);
		// Games under maintenance cannot be opened.
		if (game.isMaintenance()) return;

		WithdrawFragment fragment = new WithdrawFragment();
		Bundle bundle = new Bundle();
		// WithdrawFragment parses this string with Games.fromJson.
		bundle.putString(WithdrawFragment.EXTRA_GAME, game.toString());
		fragment.setArguments(bundle);

		// Uses the back stack, so cancel in WithdrawFragment returns to this list.
		StartBackStackFragment(fragment, "WithdrawFragment");
	}

	@Override
	public void onRefresh() {
		// The queries block, so they run off the main thread; the list, the empty text, an error
		// and the spinner are shown back on it.
		new Thread(() -> {
		try {
			Set<String> gameKey = PreferenceStorage.INSTANCE.getGamesObjectId();

			ParseQuery<Games> query = Games.getQuery();
			query.whereContainedIn("objectId", gameKey);

			List<Games> found = query.find();
			// A null result is treated as an empty list.
			List<Games> list = found == null ? new ArrayList<>() : found;

			for (int i = 0; i < list.size(); i++) {
				Games games = list.get(i);
				// Games with their own user take credentials from GamesUser once, and isSync skips
				// that lookup, keeping them, on later refreshes. Other games build credentials from
				// prefixes and the stored login. For example, login prefix "ab", name "joe" and suffix
				// "1" give "abjoe1".
				if (games.getGamesUser() && !games.isSync()) {
					try {
						GamesUser gamesUser = GamesUser.getQuery(games).getFirst();
						if (gamesUser != null) {
							games.setUserName(gamesUser.getUserName());
							games.setPassword(gamesUser.getPassword());
							games.setSync(true);
						}
					} catch (ParseException e) {
						Logger.warn("WithdrawGameFragment", e.getMessage(), e);
					}
				} else if (!games.getGamesUser()) {
					games.setUserName(games.getLoginPrefix() + PreferenceStorage.INSTANCE.getUserName() + games.getLoginSuffix());
					games.setPassword(games.getPassPrefix() + PreferenceStorage.INSTANCE.getPassword());
				}
				list.set(i, games);
			}

			// Highest sort value first; for example, 3, 7, 5 become 7, 5, 3.
			Collections.sort(list,
					(o1, o2) -> Integer.compare(o2.getSort(), o1.getSort()));

			// Stored through setDepositGameList, so this list is saved under the deposit key.
			PreferenceStorage.INSTANCE.setDepositGameList(Games.toJsonList(list));

			// post hands the UI update to the main thread that owns the views.
			mSwipeRefreshLayout.post(() -> {
				gameList = list;
				if (mEmpty != null) mEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
				mAdapter.updateList(list);
			});
		} catch (ParseException e) {
			e.printStackTrace();
			mSwipeRefreshLayout.post(() -> {
				// isAdded is checked because the fragment may have been detached while the query
				// ran.
				if (isAdded()) showMessageDialog(getString(R.string.dialog_error_title), e.getMessage());
			});
		}

		// Stops the spinner after either the success or the ParseException path.
		mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(false));
		}).start();
	}

	/**
	 * This screen handles no bus events, since refresh queries Parse directly.
	 */
	@Override
	public void onEvent(boolean success, EventType event, long timeLeft, String errorMessage) {

	}

}
