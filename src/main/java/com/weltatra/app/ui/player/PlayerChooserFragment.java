/*
 * Shows one level of a browsable media catalogue. The address and kind in the arguments are
 * fetched by a PlayerTask, and the result fills a RecyclerView as either a chooser list (kinds
 * "json" and "list") or a paged movie list (kind "movie"). Each load starts in onViewCreated or
 * doRefresh and ends in one of the two finish callbacks, which drop the task, fill the list and
 * hide the progress dialog. Tapping an entry pushes either a PlayerFragment for an "m3u8" address
 * or another instance of this fragment onto the back stack.
 */
package com.weltatra.app.ui.player;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.model.PlayerChooser;
import com.weltatra.app.model.PlayerMovie;
import com.weltatra.app.ui.AbstractFragment;
import com.weltatra.app.utils.IRecyclerViewCallback;
import com.weltatra.app.utils.PaginationScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PlayerChooserFragment extends AbstractFragment
        implements PlayerTask.IPlayerChooserTaskCallback, PlayerTask.IPlayerMovieTaskCallback, IRecyclerViewCallback, SwipeRefreshLayout.OnRefreshListener {
    public final static String EXTRA_URL = "PlayerChooserFragment.Url";
    public final static String EXTRA_EXTENSION = "PlayerChooserFragment.Extension";
    private TextView mEmpty;
    private RecyclerView mList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PlayerTask mPlayerTask;

    /**
     * Set only by the chooser callback; while it stays null, item taps are resolved against
     * playerMovieList instead.
     */
    private List<PlayerChooser> playerChooserList;
    /**
     * Holds every movie page received so far, in the same order as the movie adapter's own list,
     * so an adapter position indexes it directly; onRefresh clears both together.
     */
    private List<PlayerMovie> playerMovieList = new ArrayList<>();

    private String currentUrl;
    private String currentExtension;

    private PlayerMovieAdaptor mPlayerMovieAdaptor;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Paging state for "movie" loads: currentPage counts pages requested, isLastPage is set when a
     * page arrives short, and isLoading stays true from a scroll-triggered request until its
     * result is handled.
     */
    private int currentPage = 1;
    private boolean isLastPage = false;
    private boolean isLoading = false;

    public PlayerChooserFragment() {
        super();
    }

    /**
     * Rebuilds the URI copying every query parameter, except that "page" takes newPageValue; for
     * example ?page=1&sort=new with "3" gives ?page=3&sort=new. A URI without a page parameter
     * comes back with no page added, and a repeated name keeps only its first value, because
     * getQueryParameter returns the first.
     */
    private static Uri replaceUriParameter(Uri uri, String newPageValue) {
        final Set<String> keys = uri.getQueryParameterNames();
        final Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String key : keys) {
            final String param;
            if (key.equals("page")) {
                param = newPageValue;
            } else {
                param = uri.getQueryParameter(key);
            }
            builder.appendQueryParameter(key, param);
        }
        return builder.build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_recyclerview, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();

        // Without arguments there is nothing to load, so the whole hosting activity is finished,
        // not just this fragment.
        if (bundle == null) {
            requireActivity().finish();
            return;
        }

        currentUrl = bundle.getString(EXTRA_URL);
        currentExtension = bundle.getString(EXTRA_EXTENSION);

        // Both the address and its kind are required; if either is missing the activity is
        // finished the same way.
        if (TextUtils.isEmpty(currentUrl) || TextUtils.isEmpty((currentExtension)))
        {
            requireActivity().finish();
            return;
        }

        mEmpty = view.findViewById(android.R.id.empty);
        mEmpty.setText(R.string.error_player_empty);

        mSwipeRefreshLayout = view.findViewById(R.id.simpleSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mList = view.findViewById(R.id.single_list);
        mList.setHasFixedSize(true);

        // The kind picks the layout: "json" and "movie" get a vertical list, "list" a four-column
        // grid. The casts select the PlayerTask constructor, and so the finish callback, because
        // this fragment implements both callback interfaces and the call would otherwise be
        // ambiguous.
        switch (currentExtension) {
            case "json":
                mPlayerTask = new PlayerTask((PlayerTask.IPlayerChooserTaskCallback) this, currentUrl, currentExtension);
                mLinearLayoutManager = new LinearLayoutManager(getActivity());
                mList.setLayoutManager(mLinearLayoutManager);
                break;
            case "list":
                mPlayerTask = new PlayerTask((PlayerTask.IPlayerChooserTaskCallback) this, currentUrl, currentExtension);
                GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 4);
                mList.setLayoutManager(mGridLayoutManager);
                break;
            case "movie":
                mPlayerTask = new PlayerTask((PlayerTask.IPlayerMovieTaskCallback) this, currentUrl, currentExtension);
                mLinearLayoutManager = new LinearLayoutManager(getActivity());
                mList.setLayoutManager(mLinearLayoutManager);
                break;
        }
        // The dialog stays up until a finish callback hides it, or until onResume finds no task
        // running.
        mPlayerTask.execute();
        showProgressDialog(R.string.status_loading);
    }

    @Override
    public void onItemClick(View view) {

    }

    @Override
    public void onEvent(boolean success, EventType eventType, long timeLeft, String message) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A task cancelled this way never reaches onPostExecute, so no result is delivered to a
        // detached fragment.
        if (mPlayerTask != null) {
            mPlayerTask.cancel(false);
            mPlayerTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No load is pending, so a dialog left over from before the pause is dismissed; while a
        // task is still running, the dialog stays until its callback.
        if (mPlayerTask == null) {
            hideAlertDialog();
        }
    }

    @Override
    public void onPlayerChooserFinishLoad(List<PlayerChooser> playerChooserList) {

        // A result that arrives while the fragment is being removed or is no longer attached is
        // dropped.
        if (isRemoving()) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // The finished task is released, so onResume and doRefresh see no load in progress.
        if (mPlayerTask != null) {
            mPlayerTask.cancel(false);
            mPlayerTask = null;
        }

        this.playerChooserList = playerChooserList;

        if (mEmpty != null) {
            mEmpty.setVisibility(playerChooserList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        // A new adapter is built for every result, so a refresh replaces the previous entries
        // instead of adding to them.
        PlayerChooserAdaptor mPlayerChooserAdaptor = new PlayerChooserAdaptor(this, getActivity());
        mPlayerChooserAdaptor.updateList(this.playerChooserList, getArguments().getString(EXTRA_EXTENSION));
        mList.setAdapter(mPlayerChooserAdaptor);

        hideAlertDialog();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onPlayerMovieFinishLoad(List<PlayerMovie> playerMovieList) {

        if (isRemoving()) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (mPlayerTask != null) {
            mPlayerTask.cancel(false);
            mPlayerTask = null;
        }

        // The movie adapter is created once and then appended to, page after page.
        if (mPlayerMovieAdaptor == null){
            mPlayerMovieAdaptor = new PlayerMovieAdaptor(this, getActivity());
        }

        // While the shared PlayerActivity flag is set, this result is not added and the flag is
        // cleared, so both lists keep exactly what they held; the next result is appended as
        // usual.
        if (PlayerActivity.isPopBackStack){
            PlayerActivity.isPopBackStack = false;
        } else {
            // Both lists get the same items in the same order, which keeps adapter positions valid
            // as indexes into playerMovieList in onItemClick.
            this.playerMovieList.addAll(playerMovieList);
            mPlayerMovieAdaptor.insertList(playerMovieList);
        }

        // A page shorter than 20 items ends paging: 20 items leave more to fetch, while 12 or 0
        // mark the last page.
        isLastPage = playerMovieList.size() < 20;

        isLoading = false;

        if (mEmpty != null) {
            mEmpty.setVisibility(this.playerMovieList.isEmpty() ? View.VISIBLE : View.GONE);
        }
        // The adapter is attached on the first result only; later pages reach it through
        // insertList notifications.
        if (null == mList.getAdapter()) {
            mList.setAdapter(mPlayerMovieAdaptor);
        }

        // Scrolling near the end loads the next page of the "movie" URL through doRefresh. One
        // scroll listener at a time, however many pages have arrived.
        mList.clearOnScrollListeners();
        mList.addOnScrollListener(new PaginationScrollListener(mLinearLayoutManager) {
            @Override
            protected void loadMoreItems() {

                // The page number advances before the request, so page 2 follows page 1, and
                // isLoading stays true until onPlayerMovieFinishLoad resets it.
                if (!PlayerChooserFragment.this.isLastPage) {
                    PlayerChooserFragment.this.isLoading = true;
                    PlayerChooserFragment.this.currentPage++;
                    doRefresh(PlayerChooserFragment.this.currentPage);
                }
            }

            @Override
            public boolean isLastPage() {
                return PlayerChooserFragment.this.isLastPage;
            }

            @Override
            public boolean isLoading() {
                return PlayerChooserFragment.this.isLoading;
            }
        });

        hideAlertDialog();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Paging restarts at page 1 and both movie lists are emptied first, so the fresh first
        // page is not appended after the old pages.
        isLastPage = false;
        currentPage = 1;
        playerMovieList.clear();
        if (mPlayerMovieAdaptor != null) {
            mPlayerMovieAdaptor.clearList();
        }
        doRefresh(currentPage);
    }

    /**
     * Only the "movie" kind uses page, writing it into the URL's page parameter; "json" and "list"
     * refetch the unchanged URL and get a fresh adapter in their callback.
     */
    private void doRefresh(int page) {
        showProgressDialog(R.string.status_loading);
        // A load still running, such as a next page when the user refreshes, gives no result
        if (mPlayerTask != null) {
            mPlayerTask.cancel(false);
        }

        switch (currentExtension) {
            case "json":
            case "list":
                mPlayerTask = new PlayerTask((PlayerTask.IPlayerChooserTaskCallback) this, currentUrl, currentExtension);
                break;
            case "movie":
                mPlayerTask = new PlayerTask((PlayerTask.IPlayerMovieTaskCallback) this, replaceUriParameter(Uri.parse(currentUrl), String.valueOf(page)).toString(), currentExtension);
                break;
        }

        mPlayerTask.execute();

    }

    @Override
    public void onItemClick(int position) {
        String url = null;
        String extension = null;

        // A loaded chooser list takes precedence; otherwise the tap is resolved against the movie
        // pages, which playerMovieList mirrors by position.
        if (playerChooserList != null) {
            PlayerChooser playerChooser = playerChooserList.get(position);
            url =  playerChooser.getUri();
            extension = playerChooser.getExtension();
        } else if (playerMovieList != null) {
            PlayerMovie playerMovie = playerMovieList.get(position);
            url = playerMovie.getUri();
            extension = playerMovie.getExtension();
        }

        // Entries without an address or a kind are ignored.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(extension)){
            return;
        }

        Bundle bundle;
        AbstractFragment fragment;
        // An "m3u8" entry plays in a PlayerFragment, while "json", "movie" and "list" open another
        // level of this fragment with the entry's address and kind; any other kind does nothing.
        switch (extension) {
            case "m3u8":
                bundle = new Bundle();
                bundle.putString(PlayerFragment.EXTRA_VIDEO_URL, url);
                fragment = new PlayerFragment();
                fragment.setArguments(bundle);
                StartBackStackFragment(fragment, "PlayerFragment");
                break;
            case "json":
            case "movie":
            case "list":
                bundle = new Bundle();
                bundle.putString(EXTRA_URL, url);
                bundle.putString(EXTRA_EXTENSION, extension);
                fragment = new PlayerChooserFragment();
                fragment.setArguments(bundle);
                StartBackStackFragment(fragment, "PlayerChooserFragment");
                break;
        }
    }
}
