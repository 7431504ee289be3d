/*
 * Binds stored notifications into RecyclerView rows, each showing a title, a message text and the
 * timestamp formatted relative to now. The fragment pushes a whole list in through updateList and
 * asks for single deletions through removeItem. After a deletion the remaining list is written
 * back to PreferenceStorage as JSON, so the saved list and the screen stay in step. The list field
 * starts empty and is never left null.
 */
package com.weltatra.app.ui.notifications;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltatra.app.R;
import com.weltatra.app.model.Notification;
import com.weltatra.app.utils.preferences.PreferenceStorage;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder>
        implements View.OnClickListener {

    private final Context context;
    /**
     * Starts empty so that getItemCount and onBindViewHolder work before the first updateList
     * call.
     */
    private List<Notification> notificationList = new ArrayList<>();

    NotificationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later removals change that same
     * list; a null argument becomes an empty list.
     */
    public void updateList(List<Notification> notificationList){
        this.notificationList = notificationList;
        if (this.notificationList == null) {
            this.notificationList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Position must lie in 0..size-1, otherwise List.remove throws IndexOutOfBoundsException
     * before the view or the storage is touched.
     */
    void removeItem(int position) {
        notificationList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);

        /* 資料更新 */
        PreferenceStorage.INSTANCE.setNotification(Notification.toJsonList(notificationList));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_notifications_item, parent, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Position comes from the RecyclerView and is always below getItemCount, so this lookup
        // stays in range.
        Notification notification = notificationList.get(position);

        holder.txtMessageTitle.setText(notification.getMessageTitle());
        holder.txtMessageText.setText(notification.getMessageText());

        // The notification's stored millisecond timestamp is formatted relative to the current
        // time in the context's locale.
        CharSequence timeString = DateUtils.getRelativeDateTimeString(
                context,
                notification.getTimestamp(),
                0L,
                524288L,
                0);

        holder.txtTimestamp.setText(String.valueOf(timeString));

    }

    @Override
    public int getItemCount() {
        // Never throws, because updateList replaces a null list with an empty one.
        return notificationList.size();
    }

    @Override
    public void onClick(View view) {

    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtMessageTitle;
        TextView txtMessageText;
        TextView txtTimestamp;

        ViewHolder(View v) {
            super(v);
            txtMessageTitle = v.findViewById(R.id.message_title);
            txtMessageText = v.findViewById(R.id.message_text);
            txtTimestamp = v.findViewById(R.id.timestamp);
        }
    }
}
