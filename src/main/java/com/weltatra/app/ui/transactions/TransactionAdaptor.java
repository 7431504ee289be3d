/*
 * Binds a list of Transaction records to RecyclerView rows, loading each row's icon with Glide and
 * colouring the type and remark text by status. The fragment drives it: updateList replaces the
 * whole list and redraws everything, insertList appends a page and clearList empties it, the last
 * two reporting only the range that changed. Rows are recycled, so onBindViewHolder sets each
 * view's content again for the transaction now shown.
 */
package com.weltatra.app.ui.transactions;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weltatra.app.R;
import com.weltatra.app.model.Transaction;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdaptor extends RecyclerView.Adapter<TransactionAdaptor.ViewHolder> {

    /**
     * Starts empty so getItemCount and insertList work before any list is given; updateList keeps
     * the caller's list object itself, so later insertList and clearList calls change that list.
     */
    private List<Transaction> transactionList = new ArrayList<>();
    private final Context context;

    TransactionAdaptor(Context mContext) {
        this.context = mContext;
    }

    /**
     * A null list becomes an empty one, so getItemCount and insertList never meet null.
     */
    public void updateList(List<Transaction> list) {
        transactionList = list;
        if(list == null){
            transactionList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void insertList(List<Transaction> list) {
        // The old size is the first new position: with 20 rows present and 20 arriving, positions
        // 20 to 39 are reported as inserted.
        int start = transactionList.size();
        transactionList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void clearList() {
        // The size is read before clearing, since clear() makes it zero and the removal notice
        // would then cover no rows.
        int size = this.transactionList.size();
        this.transactionList.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_transaction_item, parent, false);
        return new ViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Transaction transaction = transactionList.get(position);

        // The launcher icon shows while the URL loads; a new Glide load into the same ImageView
        // replaces the one from the row's previous use.
        Glide.with(context)
                .load(transaction.getIconUrl())
                .fitCenter()
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.item_icon);

        // Type and status are joined by a space, e.g. type Deposit with status Pending shows
        // "Deposit Pending".
        holder.item_type.setText(transaction.getType() + " " + transaction.getStatus());
        holder.item_username.setText(transaction.getGameUserName());
        holder.item_amount.setText(transaction.getAmount());
        holder.item_date.setText(transaction.getDate());

        // A String switch compares with equals, so matching is exact and case-sensitive and the
        // status must not be null.
        switch (transaction.getStatus()) {
            case "Expired":
            case "Cancelled":
            case "Payment Expired":
            case "Insufficient":
            case "Duplicated":
            case "Incorrect":
            case "Unsuccessful":
                holder.item_type.setTextColor(Color.RED);
                holder.item_remark.setTextColor(Color.RED);
                break;

            case "Completed":
            case "Successful":
                holder.item_type.setTextColor(ContextCompat.getColor(context, R.color.primary_dark));
                holder.item_remark.setTextColor(ContextCompat.getColor(context, R.color.primary_dark));
                break;

            case "Pending Payment":
            case "Pending":
            case "Pending Bank In":
                holder.item_type.setTextColor(Color.MAGENTA);
                holder.item_remark.setTextColor(Color.MAGENTA);
                break;
        }

        // The remark is shown when it is non-empty, else cleared and hidden (rows are recycled).
        if(!TextUtils.isEmpty(transaction.getRemark())){
            holder.item_remark.setText(transaction.getRemark());
            holder.item_remark.setVisibility(View.VISIBLE);
        } else {
            holder.item_remark.setText(null);
            holder.item_remark.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return transactionList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView item_icon;
        TextView item_type;
        TextView item_username;
        TextView item_amount;
        TextView item_date;
        TextView item_remark;

        ViewHolder(View view) {
            super(view);

            item_icon = view.findViewById(R.id.item_icon);
            item_type = view.findViewById(R.id.item_type);
            item_username = view.findViewById(R.id.item_username);
            item_amount = view.findViewById(R.id.item_amount);
            item_date = view.findViewById(R.id.item_date);
            item_remark = view.findViewById(R.id.item_remark);
        }
    }
}
