/*
 * Shows one card per game account with its name, icon and login credentials. Its buttons open a
 * play page, a slot app or a live app, or copy credentials. SetHolder fills each card and stores
 * what each button needs in that view's tags, TAG1 to TAG5. The single shared onClick reads those
 * tags back by view ID, then opens a link or app through IntentUtils or copies to the clipboard.
 * The desktop, slot and live button images come from the Parse config once, when the adapter is
 * built, and decide per card whether a text link or an image button appears.
 */
package com.weltatra.app.ui.games;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weltatra.app.R;
import com.weltatra.app.model.Games;
import com.weltatra.app.utils.IntentUtils;
import com.weltatra.app.utils.Logger;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.ParseConfig;

import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Never null, since updateList turns a null argument into an empty list.
     */
    private List<Games> gameList = new ArrayList<>();
    private final Context context;

    /**
     * Read from the Parse config that is current at construction, so a config fetched later
     * reaches the cards only through a new adapter. An empty value makes cards fall back to the
     * launcher icon or to text links.
     */
    private final String liveBtnUrl, slotBtnUrl, desktopBtnUrl;

    GameAdapter(Context context) {
        this.context = context;
        liveBtnUrl = ParseConfig.getCurrentConfig().getString("liveGameImage");
        slotBtnUrl = ParseConfig.getCurrentConfig().getString("slotGameImage");
        desktopBtnUrl = ParseConfig.getCurrentConfig().getString("desktopGameImage");
    }

    /**
     * Stores the caller's list reference and rebinds all rows.
     */
    public void updateList(List<Games> gameList) {
        this.gameList = gameList;
        if (gameList == null) {
            this.gameList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Every branch runs inside one try, so a failing launch, clipboard call or tag cast is
        // logged and the tap does nothing.
        try {
            switch (v.getId()) {
                // The four download views share one tag layout set in SetHolder: TAG1 URL, TAG2
                // package, TAG3 auto-login value, TAG4 user name and TAG5 password, all from the
                // bound game.
                case R.id.game_download_slot_image:
                case R.id.game_download_slot_text:
                case R.id.game_download_live_image:
                case R.id.game_download_live_text:
                    String url = (String) v.getTag(R.id.TAG1);
                    String pkg = (String) v.getTag(R.id.TAG2);
                    String autoLogin = (String) v.getTag(R.id.TAG3);
                    String userName = (String) v.getTag(R.id.TAG4);
                    String password = (String) v.getTag(R.id.TAG5);

                    IntentUtils.openUrlOrLaunch(context, url, pkg, autoLogin, userName, password);

                    break;
                // Copy buttons carry the value in TAG1 and a label in TAG2; the label only names
                // what was copied in the toast, e.g. "User Name Copied".
                case R.id.game_password_copy_btn:
                case R.id.game_username_copy_btn:
                    String value = (String) v.getTag(R.id.TAG1);
                    String label = (String) v.getTag(R.id.TAG2);

                    ClipboardManager clipboard = (ClipboardManager)
                            context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text is also used as the clip's label.
                    ClipData clip = ClipData.newPlainText(value, value);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context.getApplicationContext(), label + " Copied", Toast.LENGTH_LONG)
                            .show();
                    break;
                case R.id.btn_play_now: {
                    // The user ID is appended directly to the play URL: a play URL P becomes
                    // P?objectId= followed by the stored user ID. The other four arguments are
                    // passed empty.
                    String playUrl = v.getTag(R.id.TAG1) + "?objectId=" + PreferenceStorage.INSTANCE.getUserId();
                    IntentUtils.openUrlOrLaunch(context, playUrl, "", "", "", "");
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error("GameAdapter", e.getMessage(), e);
        }
    }


    @NonNull
    @Override
    public GameAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_game_item, parent, false);
        // The row itself gets the shared listener too; only the view IDs in the switch act on a
        // tap.
        view.setOnClickListener(this);

        return new GameAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull GameAdapter.ViewHolder holder, int position) {
        SetHolder(holder, gameList.get(position));
    }

    @Override
    public int getItemCount() {
        return gameList.size();
    }

    /**
     * Holds the card's views, found once per inflated row; the click targets among them are wired
     * up in SetHolder on each bind, not here.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView gameName, userName, userNameCopyBtn, password, passwordCopyBtn;
        TextView downloadSlotText, downloadLiveText, downloadPcText;
        ImageView downloadSlotImage, downloadLiveImage, downloadDesktopImage, icon, btn_play_now;
        RelativeLayout downloadPcContainer;
        TableLayout game_table;


        ViewHolder(View itemView) {
            super(itemView);

            gameName = itemView.findViewById(R.id.game_name);
            userName = itemView.findViewById(R.id.game_username);
            userNameCopyBtn = itemView.findViewById(R.id.game_username_copy_btn);
            password = itemView.findViewById(R.id.game_password);
            passwordCopyBtn = itemView.findViewById(R.id.game_password_copy_btn);

            downloadSlotText = itemView.findViewById(R.id.game_download_slot_text);
            downloadSlotImage = itemView.findViewById(R.id.game_download_slot_image);

            downloadLiveText = itemView.findViewById(R.id.game_download_live_text);
            downloadLiveImage = itemView.findViewById(R.id.game_download_live_image);

            downloadDesktopImage = itemView.findViewById(R.id.game_download_pc_ic);

            downloadPcText = itemView.findViewById(R.id.game_download_pc_text);
            downloadPcContainer = itemView.findViewById(R.id.game_download_pc_container);

            icon = itemView.findViewById(R.id.game_ic);
            btn_play_now = itemView.findViewById(R.id.btn_play_now);
            game_table = itemView.findViewById(R.id.game_table);
        }
    }

    private void SetHolder(ViewHolder holder, Games item) {
        holder.gameName.setVisibility(TextUtils.isEmpty(item.getGameName()) ? View.GONE : View.VISIBLE);
        holder.gameName.setText(item.getGameName());
        holder.userName.setText(item.getUserName());
        holder.password.setText(item.getPassword());

        // Copy buttons read the value to copy from their tag, so they copy what the current bind
        // shows even after the holder is reused for another game.
        holder.userNameCopyBtn.setTag(R.id.TAG1, item.getUserName());
        holder.userNameCopyBtn.setTag(R.id.TAG2, "User Name");
        holder.userNameCopyBtn.setOnClickListener(this);

        holder.passwordCopyBtn.setTag(R.id.TAG1, item.getPassword());
        holder.passwordCopyBtn.setTag(R.id.TAG2, "Password");
        holder.passwordCopyBtn.setOnClickListener(this);

        // An empty icon URL sets the launcher icon directly instead of asking Glide to load it.
        if (TextUtils.isEmpty(item.getIconsUrl())) {
            holder.icon.setImageResource(R.mipmap.ic_launcher);
        } else {
            Glide.with(context).load(item.getIconsUrl())
                    .fitCenter()
                    .placeholder(R.mipmap.ic_launcher)
                    .into(holder.icon);
        }

        // The desktop download row appears only when the game has a desktop URL, which is shown as
        // its text.
        holder.downloadPcContainer.setVisibility(TextUtils.isEmpty(item.getDesktopUrl()) ? View.GONE : View.VISIBLE);
        holder.downloadPcText.setText(item.getDesktopUrl());
        holder.downloadPcContainer.setTag(item.getDesktopUrl());
        if (TextUtils.isEmpty(desktopBtnUrl)) {
            holder.downloadDesktopImage.setImageResource(R.mipmap.ic_launcher);
        } else {
            Glide.with(context).load(desktopBtnUrl)
                    .fitCenter()
                    .placeholder(R.mipmap.ic_launcher)
                    .into(holder.downloadDesktopImage);
        }

        // A game with a play URL shows only the play button and hides the credentials table;
        // without one, the table is shown and the button is hidden. The button drawable is loaded
        // through Glide at 550 by 180.
        if (TextUtils.isEmpty(item.getPlayUrl())) {
            holder.btn_play_now.setVisibility(View.GONE);
            holder.game_table.setVisibility(View.VISIBLE);
        } else {
            holder.btn_play_now.setVisibility(View.VISIBLE);
            holder.game_table.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.button_play)
                    .override(550, 180)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(holder.btn_play_now);
            holder.btn_play_now.setTag(R.id.TAG1, item.getPlayUrl());
            holder.btn_play_now.setOnClickListener(this);
        }

        // Slot and live downloads each have three states. No game URL hides both views; a URL with
        // no config button image shows the text link; a URL with an image shows the image button.
        // Only the shown view gets tags and the listener, and hidden views take no taps, so stale
        // tags on a hidden view from an earlier bind are never read.
        if (TextUtils.isEmpty(item.getSlotUrl())) {
            holder.downloadSlotImage.setVisibility(View.GONE);
            holder.downloadSlotText.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(slotBtnUrl)) {
                holder.downloadSlotImage.setVisibility(View.GONE);
                holder.downloadSlotText.setVisibility(View.VISIBLE);

                holder.downloadSlotText.setTag(R.id.TAG1, item.getSlotUrl());
                holder.downloadSlotText.setTag(R.id.TAG2, item.getSlotPkg());
                holder.downloadSlotText.setTag(R.id.TAG3, item.getSlotAutoLogin());
                // The card's credentials go in too, as the last two arguments of openUrlOrLaunch.
                holder.downloadSlotText.setTag(R.id.TAG4, item.getUserName());
                holder.downloadSlotText.setTag(R.id.TAG5, item.getPassword());
                holder.downloadSlotText.setOnClickListener(this);
            } else {
                holder.downloadSlotImage.setVisibility(View.VISIBLE);
                holder.downloadSlotText.setVisibility(View.GONE);
                Glide.with(context).load(slotBtnUrl)
                        .fitCenter()
                        .placeholder(R.mipmap.ic_launcher)
                        .into(holder.downloadSlotImage);

                holder.downloadSlotImage.setTag(R.id.TAG1, item.getSlotUrl());
                holder.downloadSlotImage.setTag(R.id.TAG2, item.getSlotPkg());
                holder.downloadSlotImage.setTag(R.id.TAG3, item.getSlotAutoLogin());
                holder.downloadSlotImage.setTag(R.id.TAG4, item.getUserName());
                holder.downloadSlotImage.setTag(R.id.TAG5, item.getPassword());
                holder.downloadSlotImage.setOnClickListener(this);

            }
        }

        // Same three states as the slot block, using the live URL, package and auto-login value
        // and liveBtnUrl.
        if (TextUtils.isEmpty(item.getLiveUrl())) {
            holder.downloadLiveImage.setVisibility(View.GONE);
            holder.downloadLiveText.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(liveBtnUrl)) {
                holder.downloadLiveImage.setVisibility(View.GONE);
                holder.downloadLiveText.setVisibility(View.VISIBLE);

                holder.downloadLiveText.setTag(R.id.TAG1, item.getLiveUrl());
                holder.downloadLiveText.setTag(R.id.TAG2, item.getLivePkg());
                holder.downloadLiveText.setTag(R.id.TAG3, item.getLiveAutoLogin());
                holder.downloadLiveText.setTag(R.id.TAG4, item.getUserName());
                holder.downloadLiveText.setTag(R.id.TAG5, item.getPassword());
                holder.downloadLiveText.setOnClickListener(this);
            } else {
                holder.downloadLiveImage.setVisibility(View.VISIBLE);
                holder.downloadLiveText.setVisibility(View.GONE);
                Glide.with(context).load(liveBtnUrl)
                        .fitCenter()
                        .placeholder(R.mipmap.ic_launcher)
                        .into(holder.downloadLiveImage);

                holder.downloadLiveImage.setTag(R.id.TAG1, item.getLiveUrl());
                holder.downloadLiveImage.setTag(R.id.TAG2, item.getLivePkg());
                holder.downloadLiveImage.setTag(R.id.TAG3, item.getLiveAutoLogin());
                holder.downloadLiveImage.setTag(R.id.TAG4, item.getUserName());
                holder.downloadLiveImage.setTag(R.id.TAG5, item.getPassword());
                holder.downloadLiveImage.setOnClickListener(this);
            }
        }
    }

}
