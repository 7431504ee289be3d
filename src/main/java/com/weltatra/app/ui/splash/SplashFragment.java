/*
 * Runs the splash flow: each time its view is created it fetches the remote config, and onEvent
 * acts on the results. A successful CONFIG result picks the first of these that applies: a
 * maintenance dialog, a forced-update dialog, a refresh of a stored user, a prompt to use stored
 * link credentials, or an announcement image. Failures show a connection error and the retry
 * label. The buttons open LoginFragment or RegisterFragment (register is throttled by the stored
 * register time) or a forgot-password prompt. A successful LOGIN or FETCH_USER opens HomeActivity
 * and finishes the activity. The fragment and mAlertDialog fields hold at most one open dialog of
 * each kind.
 */
package com.weltatra.app.ui.splash;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.weltatra.app.ApplicationConstant;
import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.service.ParseApi;
import com.weltatra.app.ui.AbstractFragment;
import com.weltatra.app.ui.home.HomeActivity;
import com.weltatra.app.utils.IntentUtils;
import com.weltatra.app.utils.PhoneUtils;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.ParseConfig;

import java.util.concurrent.TimeUnit;

public class SplashFragment extends AbstractFragment implements View.OnClickListener {

    /**
     * Hidden at first; the CONFIG, LOGIN and FETCH_USER results show it on failure, and a click on
     * it fetches the config again.
     */
    private TextView mRetry;

    /**
     * Stays hidden until a config with a non-empty announcementImageUrl is handled for a visitor
     * with no stored user.
     */
    private ImageView mImageView;

    /**
     * Kept, like mRegisterFragment, so hideDialogFragment can dismiss the open dialog fragment
     * before another one is shown.
     */
    private LoginFragment mLoginFragment;

    private RegisterFragment mRegisterFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);

        ImageButton loginButton = view.findViewById(R.id.splash_login_btn);
        ImageButton registerButton = view.findViewById(R.id.splash_register_btn);
        ImageButton helpButton = view.findViewById(R.id.splash_help_btn);

        // Raises each button above its sibling views in the parent, so views drawn later cannot
        // cover them.
        loginButton.bringToFront();
        registerButton.bringToFront();
        helpButton.bringToFront();

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        mImageView = view.findViewById(R.id.imageView);
        mImageView.setVisibility(View.GONE);

        mRetry = view.findViewById(R.id.splash_retry);
        mRetry.setOnClickListener(this);
        mRetry.setVisibility(View.GONE);

        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation, so recreating the view fetches the config again and shows
        // the progress dialog again.
        getConfig();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.splash_login_btn:
                showLoginFragment();
                break;
            case R.id.splash_register_btn:
                // Milliseconds since the stored register time. If the limit were 300000 ms and
                // 120000 had passed, the toast would show "5" minutes and "180" seconds, and the
                // register dialog would not open.
                long elapsed = System.currentTimeMillis() - PreferenceStorage.INSTANCE.getRegisterTime();

                if (elapsed < ApplicationConstant.DEFAULT_REGISTER_ATTEMPT) {
                    Toast.makeText(requireActivity(),
                            getString(R.string.dialog_time_left_content,
                                    String.valueOf(TimeUnit.MILLISECONDS.toMinutes(ApplicationConstant.DEFAULT_REGISTER_ATTEMPT)),
                                    String.valueOf(TimeUnit.MILLISECONDS.toSeconds(ApplicationConstant.DEFAULT_REGISTER_ATTEMPT - elapsed))),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                showRegisterFragment();
                break;
            case R.id.splash_help_btn:
                // Any earlier alert is dismissed first so only one is ever showing.
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setTitle(R.string.dialog_forgot_password_number);

                EditText editText = new EditText(requireActivity());
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                builder.setView(editText);

                // The null listeners are replaced once the dialog is shown. This keeps the
                // positive button from closing the dialog by default, so invalid input leaves it
                // open with an error.
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setNegativeButton(android.R.string.cancel, null);
                mAlertDialog = builder.create();

                mAlertDialog.setOnShowListener(dialog -> {
                    mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
                        // An empty field and a number rejected by isPossibleNumber with 60 show
                        // the same error and keep the dialog open; only a passing number closes it
                        // and sends the request.
                        if (TextUtils.isEmpty(editText.getText())) {
                            editText.setError(getString(R.string.error_phone_number));
                            editText.requestFocus();
                        } else if (!PhoneUtils.isPossibleNumber(60, editText.getText().toString())) {
                            editText.setError(getString(R.string.error_phone_number));
                            editText.requestFocus();
                        } else {
                            mAlertDialog.dismiss();
                            showProgressDialog(R.string.status_loading);

                            // Sent in the same '0'-prefixed cleaned form that login and
                            // registration use; the FORGOT_PASSWORD case of onEvent handles the
                            // reply.
                            String phoneNumber = '0' + PhoneUtils.getCleanPhoneNumber(60, editText.getText().toString());
                            ParseApi.INSTANCE.forgotPassword(phoneNumber);
                        }
                    });
                });

                mAlertDialog.show();
                break;
            case R.id.splash_retry:
                // Fetching again also shows the progress dialog again.
                getConfig();
                break;
        }
    }

    /**
     * Fetch config from server
     */
    private void getConfig() {
        // Progress is shown before the request; the CONFIG case of onEvent handles the reply.
        showProgressDialog(R.string.status_check_version);
        ParseApi.INSTANCE.getConfig(EventType.CONFIG);
    }

    /**
     * Open main page of the app
     */
    private void openMainPage() {
        // Skipped when the fragment is detached or closing, so no activity is started from a dead
        // fragment.
        if (getActivity() != null && !isRemoving()) {
            startActivity(new Intent(getActivity(), HomeActivity.class));
            // Finishing removes the splash screen from the back stack, so Back does not return to
            // it.
            getActivity().finish();
        }
    }

    /**
     * New release available
     */
    private void showExpireDialog() {
        // The old alert is hidden before the early return, so it closes even when no new dialog is
        // built.
        hideAlertDialog();

        if (getActivity() == null || isRemoving()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_new_version_title);
        builder.setMessage(R.string.dialog_new_version_content);
        // The dialog cannot be cancelled, so the only way out is OK, which ends the activity.
        builder.setCancelable(false);
        // OK opens the per-app updateUrl only when the config has one, then finishes the activity.
        // Any exception is swallowed, and one thrown while opening the link also skips the finish.
        builder.setPositiveButton(android.R.string.ok, (dialog, i) -> {
            if (getActivity() != null) {
                try {
                    String updateUrl = ParseConfig.getCurrentConfig().getString("updateUrl" + getString(R.string.app), "");
                    if (!TextUtils.isEmpty(updateUrl)) {
                        IntentUtils.openUrlOrLaunch(getActivity(), updateUrl, "", "", "", "");
                    }
                    getActivity().finish();
                } catch (Exception ignored) {
                }
            }
        });

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Display login fragment
     */
    private void showLoginFragment() {
        // Both dialog fragments are closed first, so opening login closes an open register dialog
        // too.
        hideDialogFragment();
        mLoginFragment = new LoginFragment();
        mLoginFragment.show(requireFragmentManager(), "LoginFragment");
    }

    /**
     * Display register fragment
     */
    private void showRegisterFragment() {
        // Like showLoginFragment, this first closes either open dialog fragment before showing a
        // new one.
        hideDialogFragment();
        mRegisterFragment = new RegisterFragment();
        mRegisterFragment.show(requireFragmentManager(), "RegisterFragment");
    }

    /**
     * Close the fragment if it is open
     */
    private void hideDialogFragment() {
        // dismissAllowingStateLoss is used so dismissal does not throw when it runs after the
        // state was saved.
        if (mRegisterFragment != null) {
            mRegisterFragment.dismissAllowingStateLoss();
            mRegisterFragment = null;
        }

        if (mLoginFragment != null) {
            mLoginFragment.dismissAllowingStateLoss();
            mLoginFragment = null;
        }
    }

    @Override
    public void onEvent(boolean success, EventType type, long timeLeft, String message) {
        switch (type) {
            case CONFIG:
                // Retry is hidden on success and shown on failure; the maintenance branch shows it
                // again.
                mRetry.setVisibility(success ? View.GONE : View.VISIBLE);
                if (success) {
                    ParseConfig config = ParseConfig.getCurrentConfig();
                    // A success that still has no current config is shown as a connection error.
                    if (config == null) {
                        showMessageDialog(getString(R.string.dialog_connection_error_title), getString(R.string.dialog_connection_error_content));
                        return;
                    }

                    // Stored even when the key is missing, in which case null is saved.
                    PreferenceStorage.INSTANCE.setAnnouncement(config.getString("announcement", null));

                    // -1 marks a failed version lookup. The finally block still runs the decision,
                    // and -1 skips the forced-update check.
                    int appVersion = -1;
                    try {
                        appVersion = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException ignored) {
                    } finally {
                        // Decide the next step even when the version lookup failed
                        if (config.getBoolean("maintenance" + getString(R.string.app), false)) {
                            // Maintenance wins over every other branch.
                            mRetry.setVisibility(View.VISIBLE);
                            showMaintenanceDialog(MaintenanceType.SYSTEM);
                        } else if (appVersion != -1 && appVersion < config.getInt("version" + getString(R.string.app), 0) &&
                                config.getBoolean("forceUpdate" + getString(R.string.app), false)) {
                            // For example, an installed version 5 with a config version 7 and
                            // forceUpdate true opens this dialog; with forceUpdate false the flow
                            // falls through to the user checks.
                            showExpireDialog();
                        } else if (!TextUtils.isEmpty(PreferenceStorage.INSTANCE.getUserId())) {
                            // A stored user id means a returning user: the progress text changes
                            // and the user is refreshed, and the FETCH_USER or LOGIN result then
                            // opens the main page.
                            changeProgressDialogText(R.string.status_update_user);
                            ParseApi.INSTANCE.updateUser();
                        } else if (!TextUtils.isEmpty(PreferenceStorage.INSTANCE.getUserName()) && !TextUtils.isEmpty(PreferenceStorage.INSTANCE.getPassword())) {
                            // A link's user and password sign in only once the user agrees; else they are dropped
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                            builder.setTitle(R.string.dialog_login_title);
                            builder.setMessage(getString(R.string.dialog_login_link_content, PreferenceStorage.INSTANCE.getUserName()));
                            // It cannot be cancelled: OK logs in with the stored values under the
                            // progress dialog, and Cancel deletes the stored user.
                            builder.setCancelable(false);
                            builder.setPositiveButton(android.R.string.ok, (dialog, i) -> {
                                changeProgressDialogText(R.string.status_update_user);
                                ParseApi.INSTANCE.login(PreferenceStorage.INSTANCE.getUserName(), PreferenceStorage.INSTANCE.getPassword());
                            });
                            builder.setNegativeButton(android.R.string.cancel, (dialog, i) -> PreferenceStorage.INSTANCE.removeUser());
                            mAlertDialog = builder.create();
                            mAlertDialog.show();
                        } else {
                            // With no stored user, the only visible change is the optional
                            // announcement image on a black placeholder; the buttons stay
                            // available.
                            String announcementImageUrl = config.getString("announcementImageUrl", "");
                            if (!TextUtils.isEmpty(announcementImageUrl)) {
                                Glide.with(this).load(announcementImageUrl).fitCenter().placeholder(new ColorDrawable(Color.BLACK)).into(mImageView);
                                mImageView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    showMessageDialog(getString(R.string.dialog_connection_error_title), getString(R.string.dialog_connection_error_content));
                }
                break;
            case LOGIN:
            case FETCH_USER:
                // Both results are handled the same way: success leaves the splash for the main
                // page, and failure shows the message with retry visible.
                mRetry.setVisibility(success ? View.GONE : View.VISIBLE);
                if (success) {
                    openMainPage();
                } else {
                    showMessageDialog(getString(R.string.dialog_error_title), message);
                }
                break;
            case FORGOT_PASSWORD:
                if (success) {
                    // Success only shows a toast, since no other dialog is opened for it.
                    Toast.makeText(getActivity(), R.string.toast_request_progress, Toast.LENGTH_SHORT).show();
                } else {
                    // A timeLeft of -1 marks a plain failure whose message is shown. Any other
                    // value means a wait is in force, and a countdown dialog is shown instead.
                    if (timeLeft == -1) {
                        showMessageDialog(getString(R.string.dialog_error_title), message);
                    } else {
                        hideAlertDialog();

                        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                        builder.setTitle(R.string.dialog_time_left_title);
                        // The first value is the whole wait in minutes and the second the seconds
                        // still left; for example, a timeLeft of 90000 shows "90".
                        builder.setMessage(getString(R.string.dialog_time_left_content,
                                String.valueOf(TimeUnit.MILLISECONDS.toMinutes(ApplicationConstant.DEFAULT_FORGOT_PASSWORD_ATTEMPT)),
                                String.valueOf(TimeUnit.MILLISECONDS.toSeconds(timeLeft))));
                        builder.setPositiveButton(android.R.string.ok, null);

                        mAlertDialog = builder.create();
                        mAlertDialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }
}
