/*
 * Home screen fragment that starts a background HomeTask when its view is created and keeps the
 * game and bank lists it returns. Those lists are later handed to the games, bank and withdraw
 * screens. Button taps either open screens directly or ask ParseApi for work whose outcome comes
 * back through onEvent, keyed by EventType. A null mHomeTask means no load is pending. onDetach
 * cancels and clears the task, and onGameFinishLoad clears it after storing the results. onResume
 * only dismisses the dialog once that is true.
 */
package com.weltatra.app.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.model.Bank;
import com.weltatra.app.model.Games;
import com.weltatra.app.service.ParseApi;
import com.weltatra.app.ui.AbstractFragment;
import com.weltatra.app.ui.banks.BankActivity;
import com.weltatra.app.ui.deposit.DepositActivity;
import com.weltatra.app.ui.games.GamesActivity;
import com.weltatra.app.ui.notifications.NotificationActivity;
import com.weltatra.app.ui.player.PlayerActivity;
import com.weltatra.app.ui.transactions.TransactionActivity;
import com.weltatra.app.ui.withdraw.WithdrawActivity;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.ParseConfig;

import java.util.List;

import org.json.JSONArray;

public class HomeFragment extends AbstractFragment implements HomeTask.IHomeTaskCallback, View.OnClickListener {
    private HomeTask mHomeTask;
    /**
     * Null until onGameFinishLoad runs, so screens opened before the load finishes receive a null
     * list.
     */
    private List<Games> gameList;
    private List<Bank> bankList;
    private String helpUrl;
    private ImageView mImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        rootView.findViewById(R.id.home_deposit).setOnClickListener(this);
        rootView.findViewById(R.id.home_withdraw).setOnClickListener(this);
        rootView.findViewById(R.id.home_transaction).setOnClickListener(this);
        rootView.findViewById(R.id.home_play_now).setOnClickListener(this);
        rootView.findViewById(R.id.home_bank).setOnClickListener(this);
        rootView.findViewById(R.id.home_movie).setOnClickListener(this);
        rootView.findViewById(R.id.home_help).setOnClickListener(this);
        ImageView messageIcon = rootView.findViewById(R.id.home_message);
        messageIcon.bringToFront();
        messageIcon.setOnClickListener(this);
        mImageView = rootView.findViewById(R.id.imageView);
        mImageView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The task holds this fragment as its callback; onDetach cancels it so a detached fragment
        // is not called back.
        mHomeTask = new HomeTask(this);
        //noinspection deprecation
        mHomeTask.execute();

        // Shown after the task starts; onGameFinishLoad or a later onResume with no pending task
        // hides it.
        showProgressDialog(R.string.status_loading);

        ParseConfig config = ParseConfig.getCurrentConfig();
        // Without a cached config the method returns early, so the announcement image stays hidden
        // and the notification permission is not requested.
        if (config == null) return;
        String imageUrl = config.getString("announcementImageUrl", "");
        helpUrl = config.getString("helpUrl", "");

        // An empty or missing announcementImageUrl leaves the image view GONE, as set in
        // onCreateView.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(requireActivity())
                    .load(imageUrl)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(mImageView);
            mImageView.setVisibility(View.VISIBLE);
        }

        askNotificationPermission();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mHomeTask != null) {
            // Interrupting the background thread is allowed, and a cancelled AsyncTask skips
            // onPostExecute, so onGameFinishLoad is not delivered afterwards.
            mHomeTask.cancel(true);
            mHomeTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dismisses any dialog left from a tap that opened another screen, but only once the
        // initial load has completed.
        if (mHomeTask == null) hideAlertDialog();
    }

    @Override
    public void onEvent(boolean result, EventType event, long millisUntilFinished, String message) {
        switch (event) {
            // A false result shows the pending-transaction dialog instead of opening the deposit
            // screen.
            case CHECK_DEPOSIT:
                if (result) {
                    startActivity(DepositActivity.newInstance(getActivity()));
                } else {
                    showMessageDialog(getString(R.string.dialog_pending_transaction_title), getString(R.string.dialog_pending_transaction_content));
                }

                break;
            case CHECK_WITHDRAW:
                if (result) {
                    startActivity(WithdrawActivity.newInstance(getActivity(), gameList));
                } else {
                    showMessageDialog(getString(R.string.dialog_pending_transaction_title), getString(R.string.dialog_pending_transaction_content));
                }

                break;
            // CONFIG_MOVIE and CONFIG_WITHDRAW are the event types passed to getConfig from
            // onClick; each rereads the cached config here.
            case CONFIG_MOVIE:
                ParseConfig config = ParseConfig.getCurrentConfig();
                if (config == null) break;
                if (config.getBoolean("maintenanceMovie", false)) {
                    showMaintenanceDialog(MaintenanceType.MOVIE);
                } else {
                    // Time left is the stored expiry minus now in milliseconds; for example, an
                    // expiry of 10,000 at a current time of 9,000 leaves 1,000, which plays. Zero
                    // or less counts as expired.
                    long movieTimeLeft = PreferenceStorage.INSTANCE.getMovieExpired() - System.currentTimeMillis();
                    if (movieTimeLeft <= 0) {
                        showMessageDialog(getString(R.string.dialog_error_title), getString(R.string.error_movie_expired));
                    } else {
                        // VIP users read the movieVIPUrl key and others movieUrl; a missing key
                        // yields an empty URL that is still passed to the player.
                        String link = PreferenceStorage.INSTANCE.getMovieVIP() ? "movieVIPUrl" : "movieUrl";
                        String url = config.getString(link, "");
                        startActivity(PlayerActivity.newInstance(getActivity(), url, "json"));
                    }
                }
                break;
            case CONFIG_WITHDRAW:
                ParseConfig configWithdraw = ParseConfig.getCurrentConfig();
                if (configWithdraw == null) {
                    showMessageDialog("", "");
                    break;
                }
                if (configWithdraw.getBoolean("maintenanceWithdrawal", false)) {
                    showMaintenanceDialog(MaintenanceType.WITHDRAWAL);
                } else {
                    // A missing withdrawBankData key stores an empty JSON array. The bank list is
                    // saved before checkWithdrawal runs.
                    JSONArray withdraw = configWithdraw.getJSONArray("withdrawBankData", new JSONArray());
                    PreferenceStorage.INSTANCE.setWithdrawBankList(withdraw.toString());
                    ParseApi.INSTANCE.checkWithdrawal();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View view) {
        // Every button is ignored while no user id is stored, including help and messages.
        if (TextUtils.isEmpty(PreferenceStorage.INSTANCE.getUserId())) return;
        switch (view.getId()) {
            case R.id.home_bank:
                showProgressDialog(R.string.status_loading);
                // bankList is the list from the last completed load, or null before one finishes.
                startActivity(BankActivity.newInstance(getActivity(), bankList));
                break;
            case R.id.home_deposit:
                showProgressDialog(R.string.status_loading);
                ParseApi.INSTANCE.checkDeposit();
                break;
            case R.id.home_help:
                // The support URL is the one HomeTask stored from the user's Support record.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PreferenceStorage.INSTANCE.getSupportUrl())));
                break;
            case R.id.home_message:
                startActivity(NotificationActivity.newInstance(getActivity()));
                break;
            case R.id.home_movie:
                showProgressDialog(R.string.status_loading);
                ParseApi.INSTANCE.getConfig(EventType.CONFIG_MOVIE);
                break;
            case R.id.home_play_now:
                showProgressDialog(R.string.status_loading);
                startActivity(GamesActivity.newInstance(getActivity(), gameList));
                break;
            case R.id.home_transaction:
                startActivity(TransactionActivity.newInstance(getActivity()));
                break;
            case R.id.home_withdraw:
                showProgressDialog(R.string.status_loading);
                ParseApi.INSTANCE.getConfig(EventType.CONFIG_WITHDRAW);
                break;
        }
    }

    @Override
    public void onGameFinishLoad(List<Games> list, List<Bank> banks) {
        // Skips the update when the fragment is leaving or has no activity, so the results are
        // dropped and the dialog is left as is.
        if (isRemoving() || getActivity() == null) return;
        if (mHomeTask != null) {
            mHomeTask.cancel(false);
            // Clearing the field marks the load as done, which lets onResume dismiss dialogs from
            // now on.
            mHomeTask = null;
        }

        gameList = list;
        bankList = banks;

        hideAlertDialog();
    }
}
