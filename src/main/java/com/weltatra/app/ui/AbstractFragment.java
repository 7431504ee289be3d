/*
 * Base fragment that listens on the EventBus from attach to detach and, for each message while
 * attached, closes its dialogs and passes the message to the subclass's onEvent. It keeps one
 * alert dialog and one progress dialog, and hideAlertDialog dismisses both, so opening an alert or
 * a new progress dialog first clears whatever was showing. It also offers message and maintenance
 * alerts with text from resources or the Parse config, Dexter permission callbacks, a
 * notification-permission request for API 33 and up, and a helper that pushes a fragment into
 * main_frame with a back-stack entry.
 */
package com.weltatra.app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.weltatra.app.R;
import com.weltatra.app.bus.EventBus;
import com.weltatra.app.bus.EventMessage;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.utils.Logger;
import com.parse.ParseConfig;
import com.squareup.otto.Subscribe;

import java.util.List;

public abstract class AbstractFragment extends Fragment implements MultiplePermissionsListener {

    /**
     * Set of types of maintenance dialogs
     */
    public enum MaintenanceType {
        SYSTEM,
        WITHDRAWAL,
        MOVIE
    }

    /**
     * One listener per fragment, registered in onAttach and unregistered in onDetach.
     */
    private EventListener eventObject = new EventListener(this);

    protected AlertDialog mAlertDialog;
    private ProgressDialog mProgressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.register(eventObject);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // hideAlertDialog also dismisses the progress dialog, so both are closed before the
        // fragment leaves its activity.
        hideAlertDialog();
        EventBus.unregister(eventObject);
    }

    /**
     * Returns without showing anything when detached or being removed.
     */
    protected void showProgressDialog(int messageResourceId) {
        if (getActivity() == null || isRemoving()) {
            return;
        }

        // Clears both any alert and any earlier progress dialog, so only the new one is open.
        hideAlertDialog();

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.show();

        // ProgressDialog sets its own layout during show(), so these window and content settings
        // must follow it to take effect.
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setCancelable(false);

        mProgressDialog.setContentView(R.layout.view_progress_dialog);

        TextView tvMessage = mProgressDialog.findViewById(R.id.loading_text);
        tvMessage.setText(getString(messageResourceId));
    }

    /**
     * Updates the text while a progress dialog is showing; otherwise it opens one, which also
     * closes any open alert.
     */
    protected void changeProgressDialogText(int messageResourceId) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            ((TextView) mProgressDialog.findViewById(R.id.loading_text)).setText(getString(messageResourceId));
        } else {
            showProgressDialog(messageResourceId);
        }
    }

    /**
     * Example: showMessageDialog(null, "Done") shows dialog_connection_error_title above "Done".
     * requireActivity throws when detached, so call this only while attached.
     */
    protected void showMessageDialog(String title, String message) {

        hideAlertDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(TextUtils.isEmpty(title) ? getString(R.string.dialog_connection_error_title) : title);
        builder.setMessage(TextUtils.isEmpty(message) ? getString(R.string.dialog_connection_error_content) : message);
        builder.setPositiveButton(android.R.string.ok, null);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Show under maintenance dialog
     */
    protected void showMaintenanceDialog(MaintenanceType type) {
        hideAlertDialog();

        ParseConfig config = ParseConfig.getCurrentConfig();

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.dialog_maintenance_title);
        // Each of the three types reads its own config key and falls back to
        // dialog_maintenance_content; a null type throws here.
        switch (type){
            case SYSTEM:
                builder.setMessage(config.getString("maintenanceMessage", getString(R.string.dialog_maintenance_content)));
                break;
            case WITHDRAWAL:
                builder.setMessage(config.getString("maintenanceWithdrawalMessage", getString(R.string.dialog_maintenance_content)));
                break;
            case MOVIE:
                builder.setMessage(config.getString("maintenanceMovieMessage", getString(R.string.dialog_maintenance_content)));
                break;
        }
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }
    /**
     * registerForActivityResult must be called before the fragment is created, hence the field
     * initializer; the granted flag is not used.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            });

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // Continues the Dexter request at once, without showing any rationale.
        token.continuePermissionRequest();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // ignore
    }

    /**
     * A system prompt appears only on API 33 and up, when the permission is neither granted nor
     * flagged for rationale; every other case returns without action.
     */
    protected void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {

            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // No rationale UI is shown; the request is skipped
            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /**
     * Called for each bus message that passes the listener's checks, after hideAlertDialog has
     * closed both dialogs.
     */
    public abstract void onEvent(boolean success, EventType eventType, long timeLeft,
            String errorMessage);

    public static final class EventListener {

        AbstractFragment context;

        EventListener(AbstractFragment context) {
            this.context = context;
        }

        @Subscribe
        public void onEventMessage(final EventMessage event) {
            // Drops messages without a type, and any message arriving while the fragment is
            // detached, being removed or activity-less.
            if (event == null || event.getType() == null) {
                return;
            }

            if (context == null || context.isRemoving() || !context.isAdded() ||
                    context.getActivity() == null) {
                return;
            }

            // Hide dialogs and forward the event
            context.hideAlertDialog();

            // hideAlertDialog above already dismissed the progress dialog too, so nothing is left
            // open.
            context.onEvent(event.isSuccess(), event.getType(), event.getTimeLeft(),
                    event.getErrorMessage());
        }
    }

    /**
     * Dismisses and forgets both dialogs; with neither open it does nothing, so repeated calls are
     * harmless.
     */
    public void hideAlertDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unlike the dialog base, this checks only removal and activity presence, not isAdded.
     */
    public boolean isSafe() {
        return !isRemoving() && getActivity() != null;
    }

    protected void hideKeyboard(View currentFocus) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        } catch (Exception e) {
            Logger.error("AbstractFragment", e.getMessage(), e);
        }
    }

    /**
     * Replaces main_frame in the manager hosting this fragment and adds a back-stack entry, so the
     * activity's back key pops back to the previous fragment. Animations apply in order: slide_in
     * entering, fade_out exiting, then fade_in and slide_out on pop.
     */
    protected void StartBackStackFragment(Fragment fragment, String tag) {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out)
                .replace(R.id.main_frame, fragment, tag)
                .addToBackStack(null).commit();
    }
}
