/*
 * Binds Bank records to rows of view_bank_item, each showing bank name, account name and number,
 * an icon and a maintenance banner. Each row's two copy buttons carry the raw value under TAG1 and
 * a labelled text under TAG2. A tap goes to this adapter and then to the callback's
 * onItemClick(View), which reads those tags. updateList swaps in a new list and redraws every row.
 */
package com.weltatra.app.ui.banks;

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
import com.weltatra.app.utils.IRecyclerViewCallback;

import java.util.ArrayList;
import java.util.List;

public class BankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private final Context context;
    private final IRecyclerViewCallback callback;
    /**
     * Must be non-null before the list is laid out, since getItemCount calls size(). updateList
     * puts an empty list in place of null, while the constructor stores its argument as given.
     */
    private List<Bank> bankList;

    BankAdapter(IRecyclerViewCallback callback, Context context, List<Bank> bankList) {
        this.context = context;
        this.callback = callback;
        this.bankList = bankList;
    }

    /**
     * notifyDataSetChanged rebinds all rows rather than diffing old and new lists.
     */
    public void updateList(List<Bank> bankList) {
        this.bankList = bankList;

        if (bankList == null) {
            this.bankList = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    /**
     * One listener serves both copy buttons of every row, and the callback tells them apart by
     * view id.
     */
    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onItemClick(v);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_bank_item, parent, false);
        return new BankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SetHolder(holder, bankList.get(position));
    }

    @Override
    public int getItemCount() {
        return bankList.size();
    }

    /**
     * The cast holds because onCreateViewHolder creates only BankViewHolder instances.
     */
    private void SetHolder(RecyclerView.ViewHolder holder, Bank bank) {

        BankViewHolder bankHolder = (BankViewHolder) holder;
        // A null or empty bank name hides the label so it takes no space in the row.
        bankHolder.bankName.setVisibility(TextUtils.isEmpty(bank.getBankName()) ? View.GONE: View.VISIBLE);
        bankHolder.bankName.setText(bank.getBankName());
        bankHolder.accountName.setText(bank.getAccountName());
        bankHolder.accountNo.setText(bank.getAccountNo());

        // TAG1 is the text to copy. TAG2 is the toast label, the account-name label string, a
        // space, then the name.
        bankHolder.accountNameCopyBtn.setTag(R.id.TAG1, bank.getAccountName());
        bankHolder.accountNameCopyBtn.setTag(R.id.TAG2,context.getResources().getString(R.string.tag_bank_acc_name)  + " " + bank.getAccountName());
        bankHolder.accountNameCopyBtn.setOnClickListener(this);

        bankHolder.accountNoCopyBtn.setTag(R.id.TAG1, bank.getAccountNo());
        bankHolder.accountNoCopyBtn.setTag(R.id.TAG2, context.getResources().getString(R.string.tag_bank_acc_no) + " " + bank.getAccountNo());
        bankHolder.accountNoCopyBtn.setOnClickListener(this);

        // Glide shows the launcher icon until the bank icon loads.
        Glide.with(context)
                .load(bank.getIconsUrl())
                .fitCenter()
                .placeholder(R.mipmap.ic_launcher)
                .into(bankHolder.imageView);

        bankHolder.maintenance.setVisibility(bank.isMaintenance() ? View.VISIBLE : View.GONE);
        // The text is set even when the banner is hidden, and a blank message falls back to the
        // generic maintenance title.
        bankHolder.maintenance.setText(TextUtils.isEmpty(bank.getMaintenanceMessage()) ?
                context.getString(R.string.dialog_maintenance_title) :
                bank.getMaintenanceMessage());
        // bringToFront lifts the banner above its sibling views so it covers the row content.
        if(bankHolder.maintenance.getVisibility() == View.VISIBLE){
            bankHolder.maintenance.bringToFront();
        }
    }

    /**
     * Looks up the row's child views once per inflated row so binding avoids repeated findViewById
     * calls.
     */
    static class BankViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView bankName;
        TextView accountName;
        TextView accountNo;
        TextView maintenance;
        TextView accountNameCopyBtn;
        TextView accountNoCopyBtn;

        BankViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.imageView);
            bankName = view.findViewById(R.id.bank_name);
            accountName = view.findViewById(R.id.bank_acc_name);
            accountNo = view.findViewById(R.id.bank_acc_no);
            accountNameCopyBtn = view.findViewById(R.id.bank_acc_name_copy_btn);
            accountNoCopyBtn = view.findViewById(R.id.bank_acc_no_copy_btn);
            maintenance = view.findViewById(R.id.maintenance);
        }
    }
}
