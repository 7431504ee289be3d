/*
 * Binds a list of Games to rows that show the game name, the account user name and password, an
 * icon loaded by Glide, and a maintenance label. The owning fragment passes its list through
 * updateList and then indexes that same list by the position that a row click reports. Each click
 * goes to the IRecyclerViewCallback as a layout position through ViewHolder.
 */
package com.weltatra.app.ui.deposit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weltatra.app.R;
import com.weltatra.app.model.Games;
import com.weltatra.app.utils.IRecyclerViewCallback;

import java.util.ArrayList;
import java.util.List;

public class DepositGameAdapter extends RecyclerView.Adapter<DepositGameAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Starts empty so that getItemCount works before the first updateList call.
     */
    private List<Games> gameList = new ArrayList<>();
    private final Context context;
    private final IRecyclerViewCallback callback;

    DepositGameAdapter(IRecyclerViewCallback callback, Context context) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Keeps the caller's list by reference. The fragment indexes that same list on click, so row
     * positions and its indices stay aligned.
     */
    public void updateList(List<Games> gameList) {
        this.gameList = gameList;
        // A null list becomes empty, so later getItemCount and get calls never see null.
        if (gameList == null) {
            this.gameList = new ArrayList<>();
        }
        // Rebinds every row, because the whole list may have been replaced.
        this.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onItemClick(v);
        }
    }

    @Override
    public DepositGameAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_deposit_game_item, parent, false);
        // The ViewHolder constructor then sets its own listener on the same view. A View holds one
        // click listener, so the holder's position-based listener is the one that stays.
        v.setOnClickListener(this);
        return new ViewHolder(v, callback);
    }

    @Override
    public void onBindViewHolder(DepositGameAdapter.ViewHolder holder, int position) {
        Games item = gameList.get(position);
        SetHolder(holder, item);
    }

    @Override
    public int getItemCount() {
        return gameList.size();
    }

    private void SetHolder(ViewHolder holder, Games games) {
        // A game with an empty name hides the name view instead of showing a blank line.
        holder.gameName.setVisibility(TextUtils.isEmpty(games.getGameName()) ? View.GONE : View.VISIBLE);
        holder.gameName.setText(games.getGameName());
        holder.userName.setText(games.getUserName());
        holder.password.setText(games.getPassword());
        Glide.with(context)
                .load(games.getIconsUrl())
                .fitCenter()
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.imageView);
        holder.maintenance.setVisibility(games.isMaintenance() ? View.VISIBLE : View.GONE);
        // Uses the game's own maintenance message when it has one, otherwise the default
        // maintenance title string.
        holder.maintenance.setText(TextUtils.isEmpty(games.getMaintenanceMessage()) ? context.getString(R.string.dialog_maintenance_title) : games.getMaintenanceMessage());
        // Raises the label above the other children of its parent so that it covers the row
        // content.
        if (holder.maintenance.getVisibility() == View.VISIBLE) {
            holder.maintenance.bringToFront();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        IRecyclerViewCallback callback;
        ImageView imageView;
        TextView gameName;
        TextView userName;
        TextView password;
        TextView maintenance;

        ViewHolder(View itemView, IRecyclerViewCallback callback) {
            super(itemView);
            this.callback = callback;
            imageView = itemView.findViewById(R.id.imageView);
            gameName = itemView.findViewById(R.id.game_name);
            userName = itemView.findViewById(R.id.game_username);
            password = itemView.findViewById(R.id.game_password);
            maintenance = itemView.findViewById(R.id.maintenance);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                // getLayoutPosition gives the row's index as currently laid out, and the fragment
                // uses it to index its list.
                callback.onItemClick(getLayoutPosition());
            }
        }
    }
}
