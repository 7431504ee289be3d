/*
 * Base dialog fragment that listens on the EventBus from attach until dismissal and manages one
 * progress dialog and one alert dialog for its subclass. When a bus message arrives while the
 * fragment is attached, both dialogs are closed and the message is handed to the subclass's
 * onEvent. Helpers show connection-error, error and maintenance alerts; each dismisses the
 * previous alert first, so at most one is held in mAlertDialog. A cancel_btn in the layout
 * dismisses the dialog, and getDialogTitle lets subclasses set a title on each resume.
 */
package com.weltatra.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.weltatra.app.R;
import com.weltatra.app.bus.EventBus;
import com.weltatra.app.bus.EventMessage;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.utils.Logger;
import com.parse.ParseConfig;
import com.squareup.otto.Subscribe;

public abstract class AbstractDialogFragment extends DialogFragment
        implements View.OnClickListener {

    protected enum MaintenanceType {
        DIGI,
        TNG
    }

    /**
     * Sentinel from getDialogTitle meaning no title; setDialogTitle leaves the title untouched
     * when it sees it.
     */
    private static final int NO_DIALOG_TITLE = -1;

    /**
     * One listener per fragment, created with it and registered with the bus on attach, then
     * unregistered on dismissal.
     */
    private EventListener eventObject = new EventListener(this);

    protected AlertDialog mAlertDialog;
    private ProgressDialog mProgressDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View cancelBtn = view.findViewById(R.id.cancel_btn);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration starts on attach but ends in onDismiss, so events keep arriving for as long
        // as the dialog is open.
        EventBus.register(eventObject);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Helper dialogs are closed before unregistering, so neither outlives this dialog.
        hideProgressDialog();
        hideAlertDialog();

        EventBus.unregister(eventObject);
        super.onDismiss(dialog);
    }

    /**
     * Replaces any existing progress dialog with a new non-cancelable one showing the given text;
     * it does nothing unless isSafe holds.
     */
    protected void showProgressDialog(int messageResourceId) {
        if (!isSafe()) {
            return;
        }

        hideProgressDialog();

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.show();

        // ProgressDialog installs its own layout while show() runs, so the custom layout and the
        // transparent window background are applied afterwards, letting view_progress_dialog draw
        // the visible box.
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setCancelable(false);

        mProgressDialog.setContentView(R.layout.view_progress_dialog);

        TextView tvMessage = mProgressDialog.findViewById(R.id.loading_text);
        tvMessage.setText(getString(messageResourceId));
    }

    /**
     * Updates the text in place while a progress dialog is showing; otherwise it opens a new one
     * with that text.
     */
    public void changeProgressDialogText(int messageResourceId) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            ((TextView) mProgressDialog.findViewById(R.id.loading_text)).setText(getString(messageResourceId));
        } else {
            showProgressDialog(messageResourceId);
        }
    }

    protected void hideProgressDialog() {
        if (!isSafe()) {
            return;
        }
        // When isSafe fails, the reference is kept, so a later call can still dismiss it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Fixed title and message, with an OK button that has no listener and simply closes the alert.
     */
    public void showConnectionErrorDialog() {
        if (!isSafe()) {
            return;
        }

        hideAlertDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_connection_error_title);
        builder.setMessage(R.string.dialog_connection_error_content);
        builder.setPositiveButton(android.R.string.ok, null);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Show error dialog
     *
     * @param errorMessage error message (null or empty for the default)
     */
    protected void showErrorDialog(String errorMessage) {
        if (!isSafe()) {
            return;
        }

        hideAlertDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_connection_error_title);
        // Example: null or "" falls back to dialog_connection_error_content, while "Timeout" is
        // shown as given.
        builder.setMessage(!TextUtils.isEmpty(errorMessage) ? errorMessage
                : getString(R.string.dialog_connection_error_content));
        builder.setPositiveButton(android.R.string.ok, null);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Show under maintenance dialog
     */
    protected void showMaintenanceDialog(MaintenanceType type) {
        hideAlertDialog();
        hideProgressDialog();

        // getCurrentConfig returns the last fetched Parse config without a network call; each key
        // below falls back to dialog_maintenance_content when absent.
        ParseConfig config = ParseConfig.getCurrentConfig();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_maintenance_title);
        // Both constants have a case; a null type throws from the switch.
        switch (type){
            case DIGI:
                builder.setMessage(config.getString("maintenanceDIGIMessage", getString(R.string.dialog_maintenance_content)));
                break;
            case TNG:
                builder.setMessage(config.getString("maintenanceTnGMessage", getString(R.string.dialog_maintenance_content)));
                break;
        }
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    protected void hideAlertDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * Called for each bus message that passes the listener's checks, after both dialogs are
     * closed, with fields taken unchanged from the EventMessage.
     */
    public abstract void onEvent(boolean success, EventType eventType, long timeLeft,
            String errorMessage);

    @Override
    public void onClick(View v) {
        // Only cancel_btn is handled; dismissAllowingStateLoss lets a click after state is saved
        // dismiss without throwing.
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume; setDialogTitle skips the title when getDialog() is null.
        setDialogTitle(getDialogTitle());
    }

    private void setDialogTitle(int resourceId) {
        if (resourceId != NO_DIALOG_TITLE) {
            if (getDialog() != null) {
                getDialog().setTitle(resourceId);
            }
        }
    }

    public int getDialogTitle() {
        return NO_DIALOG_TITLE;
    }

    /**
     * True only while the fragment is attached, not being removed, and has an activity to build
     * dialogs on.
     */
    private boolean isSafe() {
        return !isRemoving() && getActivity() != null && isAdded();
    }

    /**
     * Any failure, such as a null view or activity, is logged instead of thrown.
     */
    protected void hideKeyboard(View currentFocus) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        } catch (Exception e) {
            Logger.error("AbstractDialogFragment", e.getMessage(), e);
        }
    }

    /**
     * Listens for {@link EventMessage} from {@link EventBus}
     */
    public static final class EventListener {

        AbstractDialogFragment context;

        EventListener(AbstractDialogFragment context) {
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
            // Both dialogs are closed before onEvent, so the subclass starts with none open.
            context.hideProgressDialog();
            context.onEvent(event.isSuccess(), event.getType(), event.getTimeLeft(),
                    event.getErrorMessage());
        }
    }
}
