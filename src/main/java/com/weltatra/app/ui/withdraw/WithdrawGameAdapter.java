/*
 * Binds a list of games to rows that show the icon, name, credentials and a maintenance badge, and
 * reports taps to a callback. onCreateViewHolder sets the adapter as the row's click listener, but
 * the holder's constructor then replaces it with its own. As a result taps reach the callback as a
 * row position.
 */
package com.weltatra.app.ui.withdraw;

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

public class WithdrawGameAdapter extends RecyclerView.Adapter<WithdrawGameAdapter.ViewHolder> implements View.OnClickListener {

	private final Context context;
	private List<Games> gameList = new ArrayList<>();
	private final IRecyclerViewCallback callback;

	WithdrawGameAdapter(IRecyclerViewCallback callback, Context context) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * A null list is replaced by an empty one so getItemCount returns 0.
	 */
	public void updateList(List<Games> gameList) {
		this.gameList = gameList;
		if (this.gameList == null) this.gameList = new ArrayList<>();
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (callback != null) callback.onItemClick(v);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_deposit_game_item, parent, false);
		view.setOnClickListener(this);
		return new ViewHolder(view, callback);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		SetHolder(holder, gameList.get(position));
	}

	@Override
	public int getItemCount() {
		return gameList.size();
	}

	private void SetHolder(ViewHolder holder, Games item) {
		// Rows without a game name hide that text view.
		holder.gameName.setVisibility(TextUtils.isEmpty(item.getGameName()) ? View.GONE : View.VISIBLE);
		holder.gameName.setText(item.getGameName());
		holder.userName.setText(item.getUserName());
		holder.password.setText(item.getPassword());
		Glide.with(context).load(item.getIconsUrl()).fitCenter().placeholder(R.mipmap.ic_launcher).into(holder.imageView);
		holder.maintenance.setVisibility(item.isMaintenance() ? View.VISIBLE : View.GONE);
		// Without a custom message the generic maintenance title is shown.
		holder.maintenance.setText(TextUtils.isEmpty(item.getMaintenanceMessage()) ? context.getString(R.string.dialog_maintenance_title) : item.getMaintenanceMessage());
		if (holder.maintenance.getVisibility() == View.VISIBLE) {
			// Draws the badge above its sibling views in the row.
			holder.maintenance.bringToFront();
		}
	}

	static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		ImageView imageView;
		TextView gameName, userName, password, maintenance;
		IRecyclerViewCallback callback;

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
			// Reports the layout position, which the fragment uses to index its own game list.
			if (callback != null) callback.onItemClick(getLayoutPosition());
		}

	}
}
