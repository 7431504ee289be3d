/*
 * Base activity that shows a stored announcement banner once after creation and refreshes a
 * message banner from PreferenceStorage on a timer until the activity is destroyed. It also keeps
 * one current fragment in mFragment, swaps fragments into R.id.main_frame through addFragment,
 * carries that fragment across saved state, and turns the back key into a back-stack pop or a
 * finish. Subclass layouts provide main_frame and, optionally, the two banner views.
 */
package com.weltatra.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weltatra.app.R;
import com.weltatra.app.utils.preferences.PreferenceStorage;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractActivity extends AppCompatActivity {
    public static final String STATE_FRAGMENT_TAG = "AbstractActivity.Fragment";
    private FragmentManager mFragmentManager;

    /**
     * Fragment last placed by addFragment or restored from saved state; null until either happens.
     */
    public Fragment mFragment;

    private Timer mTimer;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Either view may be missing from a subclass layout; findViewById then returns null, the
        // instanceof checks fail, and that banner is skipped.
        View vAnnouncement = findViewById(R.id.announcement_text);
        View vMessage = findViewById(R.id.message_text);

        if (vAnnouncement instanceof TextView){
            // Read only here, so a changed announcement appears only after the next onPostCreate,
            // unlike the message, which the timer re-reads.
            String announce = PreferenceStorage.INSTANCE.getAnnouncement();
            if (TextUtils.isEmpty(announce)) {
                vAnnouncement.setVisibility(View.GONE);
            } else {
                vAnnouncement.setVisibility(View.VISIBLE);
                ((TextView) vAnnouncement).setText(announce);
            }
        }

        // Refresh the message banner every 30 seconds
        mTimer = new Timer();
        // Runs at once, then every 30000 ms until onDestroy. TimerTask runs off the main thread, so
        // view changes are posted through runOnUiThread.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                AbstractActivity.this.runOnUiThread(() -> {
                    if (vMessage instanceof TextView) {
                        String msg = PreferenceStorage.INSTANCE.getMessage();
                        if (TextUtils.isEmpty(msg)){
                            vMessage.setVisibility(View.GONE);
                        } else {
                            vMessage.setVisibility(View.VISIBLE);
                            ((TextView) vMessage).setText(msg);
                        }
                    }
                });
            }
        }, 0, 30000);


    }

    /**
     * Cancelling stops the Timer thread; otherwise it would keep posting banner updates to this
     * destroyed activity's views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimer stays null when onPostCreate has not run.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: one back-stack entry is popped, or, with an empty stack, the
        // activity finishes. Fragments shown by addFragment add no entry, so back finishes the
        // activity while they are on screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (getTheFragmentManager().getBackStackEntryCount() > 0) {
                getTheFragmentManager().popBackStack();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the menu key is swallowed here, so the default menu-key handling never
        // receives it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current fragment in the frame.

        if (mFragment != null && mFragment.isAdded()) {
            // putFragment requires the fragment to be attached to this manager, which is why
            // isAdded is checked first.
            getSupportFragmentManager().putFragment(outState, STATE_FRAGMENT_TAG, mFragment);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The lookup below yields null when nothing was saved under STATE_FRAGMENT_TAG, which
        // clears mFragment.
        super.onRestoreInstanceState(savedInstanceState);
        // Gets the fragment from the savedInstance Bundle.
        mFragment = getSupportFragmentManager().getFragment(savedInstanceState, STATE_FRAGMENT_TAG);
    }

    /**
     * Shows the fragment in main_frame unless an equivalent one is already attached. Example:
     * calling this twice with two fresh instances of the same class commits only the first; the
     * second returns at the class check.
     */
    protected void addFragment(Fragment fragment, String tag, Bundle bundle) {
        if (fragment == null) {
            return;
        }

        // isInstance is true when the new fragment's class equals or extends the current
        // fragment's class.
        if (mFragment != null && mFragment.getClass().isInstance(fragment) && mFragment.isAdded()) {
            return;
        }

        // Reuse fragments when possible
        if (!TextUtils.isEmpty(tag)) {
            // An attached fragment found under this tag becomes current, and the passed instance
            // and its bundle are dropped.
            mFragment = getTheFragmentManager().findFragmentByTag(tag);
            if (mFragment != null && mFragment.isAdded()) {
                return;
            }
        }

        mFragment = fragment;

        // Arguments must be set before the commit below attaches the fragment.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        FragmentTransaction transaction = getTheFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame, mFragment, tag);
        // With no back-stack entry, the replaced fragment is removed rather than kept for a later
        // pop.
        transaction.disallowAddToBackStack();
        // commit runs asynchronously and is rejected after onSaveInstanceState, so this method
        // must be called before state is saved.
        transaction.commit();
    }

    /**
     * Lazily caches the support manager; every fragment operation in this class goes through it.
     */
    protected FragmentManager getTheFragmentManager() {
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }

        return mFragmentManager;
    }
}
