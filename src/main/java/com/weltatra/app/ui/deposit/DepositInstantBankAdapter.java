/*
 * Binds a list of Bank entries to rows that show the bank name, an icon loaded by Glide and a
 * maintenance label. Rows report clicks only through BankViewHolder, which passes the layout
 * position to the IRecyclerViewCallback. The caller then maps that position back to its own bank
 * list.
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
import com.weltatra.app.model.Bank;
import com.weltatra.app.model.DepositType;
import com.weltatra.app.utils.IRecyclerViewCallback;

import java.util.ArrayList;
import java.util.List;

public class DepositInstantBankAdapter extends RecyclerView.Adapter<DepositInstantBankAdapter.BankViewHolder> implements View.OnClickListener {
    /**
     * Stays null until updateList is first called.
     */
    private List<Bank> bankList;
    private final Context context;
    private final IRecyclerViewCallback callback;

    DepositInstantBankAdapter(IRecyclerViewCallback callback, Context context) {
        this.context = context;
        this.callback = callback;
    }

    public void updateList(List<Bank> bankList, DepositType depositType) {
        this.bankList = bankList;
        // A null list becomes empty, so getItemCount and binding never see null.
        if (bankList == null) {
            this.bankList = new ArrayList<>();
        }
        // Rebinds every row, because the list is replaced as a whole.
        this.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onItemClick(v);
        }
    }

    @Override
    public DepositInstantBankAdapter.BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_deposit_instant_bank_item, parent, false);
        return new BankViewHolder(v, callback);
    }

    @Override
    public void onBindViewHolder(DepositInstantBankAdapter.BankViewHolder holder, int position) {
        Bank item = bankList.get(position);
        SetHolder(holder, item);
    }

    @Override
    public int getItemCount() {
        return bankList.size();
    }

    private void SetHolder(DepositInstantBankAdapter.BankViewHolder holder, Bank bank) {
        // A bank with an empty name hides the name view.
        holder.bankName.setVisibility(TextUtils.isEmpty(bank.getBankName()) ? View.GONE : View.VISIBLE);
        holder.bankName.setText(bank.getBankName());
        Glide.with(context)
                .load(bank.getIconsUrl())
                .fitCenter()
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.imageView);
        // The label's text is not set here, so it shows whatever text the row layout gives it.
        holder.maintenance.setVisibility(bank.isMaintenance() ? View.VISIBLE : View.GONE);
        // Raises the maintenance label above the row's other children so that it covers them.
        if (holder.maintenance.getVisibility() == View.VISIBLE) {
            holder.maintenance.bringToFront();
        }
    }

    static class BankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        IRecyclerViewCallback callback;
        ImageView imageView;
        TextView bankName;
        TextView maintenance;

        BankViewHolder(View itemView, IRecyclerViewCallback callback) {
            super(itemView);
            this.callback = callback;
            imageView = itemView.findViewById(R.id.imageView);
            bankName = itemView.findViewById(R.id.bank_name);
            maintenance = itemView.findViewById(R.id.maintenance);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                // getLayoutPosition reports the row's current index, which the callback uses to
                // pick the bank.
                callback.onItemClick(getLayoutPosition());
            }
        }
    }
}
