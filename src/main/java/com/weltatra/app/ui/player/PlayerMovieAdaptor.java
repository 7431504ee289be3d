/*
 * Adapter that shows movie entries as poster, year, title and last update date, loading the
 * posters through Glide. It keeps its own list, which the fragment fills page by page through
 * insertList and empties through clearList, and each of these reports only the changed range to
 * the RecyclerView. Taps go to the callback as the item's layout position, which the callback uses
 * to index its own copy of the data.
 */
package com.weltatra.app.ui.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weltatra.app.R;
import com.weltatra.app.model.PlayerMovie;
import com.weltatra.app.utils.IRecyclerViewCallback;

import java.util.ArrayList;
import java.util.List;

public class PlayerMovieAdaptor extends RecyclerView.Adapter<PlayerMovieAdaptor.ViewHolder> {
    /**
     * Never null: the constructor and updateList both fall back to an empty list.
     */
    private List<PlayerMovie> playerMovieList;
    private final Context context;
    private final IRecyclerViewCallback callback;

    PlayerMovieAdaptor(IRecyclerViewCallback callback, Context context) {
        this.playerMovieList = new ArrayList<>();
        this.context = context;
        this.callback = callback;
    }

    /**
     * Keeps the given list itself rather than a copy, so later insertList and clearList calls
     * change the caller's list too; null becomes an empty list, and every row is redrawn.
     */
    public void updateList(List<PlayerMovie> playerMovieList) {
        this.playerMovieList = playerMovieList;
        if (this.playerMovieList == null) {
            this.playerMovieList = new ArrayList<>();
        }
        this.notifyDataSetChanged();
    }

    public void insertList(List<PlayerMovie> playerMovieList) {
        // The size is read before adding, so the notification covers only the new tail: 20
        // existing items plus 20 new ones report positions 20 to 39.
        int currentSize = this.playerMovieList.size();
        this.playerMovieList.addAll(playerMovieList);
        notifyItemRangeInserted(currentSize, playerMovieList.size());
    }

    public void clearList() {
        // The size is read before clearing, because notifyItemRangeRemoved needs the count of
        // items that were there.
        int currentSize = this.playerMovieList.size();
        this.playerMovieList.clear();
        notifyItemRangeRemoved(0, currentSize);
    }

    @Override
    public int getItemCount() {
        return playerMovieList.size();
    }

    @NonNull
    @Override
    public PlayerMovieAdaptor.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_player_movie_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerMovieAdaptor.ViewHolder holder, int position) {
        PlayerMovie playerMovie = playerMovieList.get(position);

        // The launcher icon shows until the poster has loaded.
        Glide.with(context).load(playerMovie.getPoster()).fitCenter().placeholder(R.mipmap.ic_launcher).into(holder.item_movie_poster);
        holder.item_movie_release_date.setText(playerMovie.getYears());
        holder.item_movie_title.setText(playerMovie.getTitle());
        // The view named genre shows the entry's last update date.
        holder.item_movie_genre.setText(playerMovie.getLastUpdateDate());
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView item_movie_poster;
        TextView item_movie_release_date;
        TextView item_movie_title;
        TextView item_movie_genre;

        ViewHolder(View itemView) {
            super(itemView);

            item_movie_poster = itemView.findViewById(R.id.item_movie_poster);
            item_movie_release_date = itemView.findViewById(R.id.item_movie_release_date);
            item_movie_title = itemView.findViewById(R.id.item_movie_title);
            item_movie_genre = itemView.findViewById(R.id.item_movie_genre);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (PlayerMovieAdaptor.this.callback != null) {
                PlayerMovieAdaptor.this.callback.onItemClick(getLayoutPosition());
            }
        }
    }
}
