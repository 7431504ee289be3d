/*
 * Binds the banks for one deposit type to rows of view_deposit_bank_item, showing the account
 * table only when the type is not instant. A row tap goes through the view holder to the
 * callback's onItemClick(int) with the row position. The list and the deposit type come only from
 * updateList, which must run before the first layout.
 */
package com.weltatra.app.ui.deposit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weltatra.app.R;
import com.weltatra.app.model.Bank;
import com.weltatra.app.model.DepositType;
import com.weltatra.app.utils.IRecyclerViewCallback;

import java.util.ArrayList;
import java.util.List;

public class DepositBankAdapter extends RecyclerView.Adapter<DepositBankAdapter.BankViewHolder> implements View.OnClickListener {

    private final Context context;
    private final IRecyclerViewCallback callback;
    /**
     * Null until updateList runs, and getItemCount calls size() on it.
     */
    private List<Bank> bankList;
    /**
     * SetHolder reads this for every row, so it must be set through updateList before binding.
     */
    private DepositType myDepositType;

    DepositBankAdapter(IRecyclerViewCallback callback, Context context) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * A null list is replaced with an empty one. The deposit type is stored as given.
     */
    public void updateList(List<Bank> bankList, DepositType depositType) {
        this.bankList = bankList;
        this.myDepositType = depositType;

        if(bankList == null){
            this.bankList = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if(callback != null){
            callback.onItemClick(v);
        }
    }

    @Override
    public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_deposit_bank_item, parent, false);
        // The holder gets the callback so it can report the tapped row's position.
        return new BankViewHolder(view, callback);
    }

    @Override
    public void onBindViewHolder(BankViewHolder holder, int position) {
        SetHolder(holder, bankList.get(position));
    }

    @Override
    public int getItemCount() {
        return bankList.size();
    }

    private void SetHolder(BankViewHolder holder, Bank bank) {

        holder.bankName.setVisibility(TextUtils.isEmpty(bank.getBankName()) ? View.GONE: View.VISIBLE);
        holder.bankName.setText(bank.getBankName());

        //DEPOSIT PLATFORM
        holder.tableLayoutAccount.setVisibility(myDepositType.isInstant() ? View.GONE: View.VISIBLE);
        // Account name and number are filled only for top-up types, and the line above hides the
        // account table for instant types.
        if(myDepositType.isTopup()){
            holder.accountName.setText(bank.getAccountName());
            holder.accountNo.setText(bank.getAccountNo());
        }

        Glide.with(context)
                .load(bank.getIconsUrl())
                .fitCenter()
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.imageView);

        // Unlike BankAdapter, no maintenance text is set here, so the banner shows whatever the
        // layout holds.
        holder.maintenance.setVisibility(bank.isMaintenance() ? View.VISIBLE : View.GONE);
        if(holder.maintenance.getVisibility() == View.VISIBLE){
            holder.maintenance.bringToFront();
        }
    }

    /**
     * Listens on the whole row and reports its position rather than a view.
     */
    static class BankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        IRecyclerViewCallback callback;

        ImageView imageView;
        TextView bankName;
        TableLayout tableLayoutAccount;
        TextView accountName;
        TextView accountNo;
        TextView maintenance;

        BankViewHolder(View view, IRecyclerViewCallback callback) {
            super(view);
            this.callback = callback;

            imageView = view.findViewById(R.id.imageView);
            bankName = view.findViewById(R.id.bank_name);
            tableLayoutAccount = view.findViewById(R.id.bank_acc);
            accountName = view.findViewById(R.id.bank_acc_name);
            accountNo = view.findViewById(R.id.bank_acc_no);
            maintenance = view.findViewById(R.id.maintenance);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(callback != null){
                // getLayoutPosition gives the row's index in the list passed to updateList, which
                // the fragment uses to index its own bankList.
                callback.onItemClick(getLayoutPosition());
            }
        }
    }
}
