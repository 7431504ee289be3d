/*
 * Shows deposit types as rows with a name, an icon and a maintenance label in a RecyclerView, and
 * reports taps to a callback. The owner passes a list in through updateList. onBindViewHolder
 * hands each position's item to SetHolder, which fills that row's views. Each row's ViewHolder
 * forwards a tap as the row's layout position to onItemClick(int) on the callback. The owner looks
 * that position up in the same list it passed in.
 */
package com.weltatra.app.ui.deposit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weltatra.app.R;
import com.weltatra.app.model.DepositType;
import com.weltatra.app.utils.IRecyclerViewCallback;

import java.util.ArrayList;
import java.util.List;

public class DepositTypeAdapter extends RecyclerView.Adapter<DepositTypeAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Starts empty and is never null, because updateList swaps a null argument for an empty list,
     * so getItemCount and get(position) always have a list to read.
     */
    private List<DepositType> depositTypeList = new ArrayList<>();
    private final IRecyclerViewCallback callback;
    private final Context context;

    DepositTypeAdapter(IRecyclerViewCallback callback, Context context) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so changes the caller makes to it show
     * up on the next bind; notifyDataSetChanged rebinds every visible row.
     */
    public void updateList(List<DepositType> depositTypeList) {
        this.depositTypeList = depositTypeList;
        if (depositTypeList == null) {
            this.depositTypeList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (callback != null) {
            callback.onItemClick(view);
        }
    }

    @NonNull
    @Override
    public DepositTypeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_deposit_type_item, parent, false);
        // The ViewHolder constructor then sets its own listener on this same view, and a view
        // keeps only one, so taps arrive at the holder's onClick along with the row position.
        view.setOnClickListener(this);
        return new ViewHolder(view, callback);
    }

    @Override
    public void onBindViewHolder(@NonNull DepositTypeAdapter.ViewHolder holder, int position) {
        SetHolder(holder, depositTypeList.get(position));
    }


    @Override
    public int getItemCount() {
        return depositTypeList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        IRecyclerViewCallback callback;
        TextView depositTypeName;
        ImageView imageView;
        TextView maintenance;

        ViewHolder(View itemView, IRecyclerViewCallback callback) {
            super(itemView);

            this.callback = callback;

            imageView = itemView.findViewById(R.id.imageView);
            depositTypeName = itemView.findViewById(R.id.deposit_type_name);
            maintenance = itemView.findViewById(R.id.maintenance);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (callback != null) callback.onItemClick(getLayoutPosition());
        }
    }

    private void SetHolder(ViewHolder holder, DepositType item) {
        holder.depositTypeName.setVisibility(TextUtils.isEmpty(item.getName()) ? View.GONE : View.VISIBLE);
        holder.depositTypeName.setText(item.getName());

        Glide.with(context).load(item.getIconsUrl())
                .fitCenter()
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.imageView);

        holder.maintenance.setVisibility(item.isMaintenance() ? View.VISIBLE : View.GONE);
        // Under maintenance the label shows the item's own message, or the generic maintenance
        // title when that message is empty; bringToFront raises the label above its siblings in
        // the row's layout.
        holder.maintenance.setText(TextUtils.isEmpty(item.getMaintenanceMessage()) ? context.getString(R.string.dialog_maintenance_title) : item.getMaintenanceMessage());
        if (holder.maintenance.getVisibility() == View.VISIBLE) holder.maintenance.bringToFront();
    }

}
