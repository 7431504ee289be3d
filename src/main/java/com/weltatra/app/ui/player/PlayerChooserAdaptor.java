/*
 * Shows PlayerChooser entries as clickable rows with a name and an English name, and reports the
 * clicked row's position to an IRecyclerViewCallback. updateList supplies both the list and an
 * extension string; when the extension is "list", each row's English name is hidden and the row is
 * reshaped into a full-width bar. Clicks are handled in the view holder, which passes
 * getLayoutPosition to the callback when one is set.
 */
package com.weltatra.app.ui.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltatra.app.R;
import com.weltatra.app.model.PlayerChooser;
import com.weltatra.app.utils.IRecyclerViewCallback;

import java.util.ArrayList;
import java.util.List;

public class PlayerChooserAdaptor extends RecyclerView.Adapter<PlayerChooserAdaptor.ViewHolder> {

    private final IRecyclerViewCallback callback;
    private final Context context;
    private List<PlayerChooser> playerChooserList = new ArrayList<>();
    /**
     * Stays null until updateList runs; it must be non-null whenever the list has items, because
     * onBindViewHolder calls equals on it.
     */
    private String extension;

    PlayerChooserAdaptor(IRecyclerViewCallback callback, Context context) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The list is kept as passed (a null list becomes an empty one), while the extension is stored
     * as given, with no null check.
     */
    public void updateList(List<PlayerChooser> playerChooserList, String extension) {
        this.playerChooserList = playerChooserList;
        this.extension = extension;

        if (this.playerChooserList == null) {
            this.playerChooserList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_player_chooser_item, parent, false);
        return new ViewHolder(view, callback);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        PlayerChooser playerChooser = playerChooserList.get(position);

        holder.name.setText(playerChooser.getName());
        holder.name_en.setText(playerChooser.getNameEN());

        // Any other extension leaves the inflated row layout unchanged.
        if (extension.equals("list")) {
            holder.name_en.setVisibility(View.GONE);

            ViewGroup.LayoutParams params = holder.linearLayout.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Layout params use pixels, so this sets the row to 150 px tall at every screen
            // density.
            params.height = 150;

            holder.linearLayout.setLayoutParams(params);

            ViewGroup.LayoutParams nameParams = holder.name.getLayoutParams();
            nameParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // With name_en gone, the name fills the whole row.
            nameParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

            holder.name.setLayoutParams(nameParams);

        }
    }

    @Override
    public int getItemCount() {
        return playerChooserList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        IRecyclerViewCallback callback;
        LinearLayout linearLayout;
        TextView name;
        TextView name_en;

        ViewHolder(View v, IRecyclerViewCallback callback) {
            super(v);

            this.callback = callback;

            linearLayout = v.findViewById(R.id.linearLayout);
            name = v.findViewById(R.id.name);
            name_en = v.findViewById(R.id.name_en);

            // The listener goes on the whole row, so a tap anywhere in it counts as a click.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (callback != null) {
                // Reports the position as currently laid out; the callback has to map it back to
                // an entry in the list.
                callback.onItemClick(getLayoutPosition());
            }
        }
    }
}
