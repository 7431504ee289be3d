/*
 * Lists the top-up banks from a JSON list passed in its arguments and copies a tapped account name
 * or number to the clipboard. On swipe-to-refresh it queries Parse for active banks with the
 * stored support id. It saves the full result as the deposit bank list in PreferenceStorage, then
 * filters to top-up banks before updating the adapter and the empty view. After setup, bankList
 * holds only the filtered list.
 */
package com.weltatra.app.ui.banks;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.model.Bank;
import com.weltatra.app.ui.AbstractFragment;
import com.weltatra.app.utils.IRecyclerViewCallback;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class BankFragment extends AbstractFragment implements IRecyclerViewCallback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * BankActivity writes this key with Bank.toJsonList, and it is read back here with
     * Bank.fromJsonList.
     */
    public static final String EXTRA_BANK = "BankFragment.Bank";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmpty;

    private BankAdapter mAdapter;
    private List<Bank> bankList;

    @Override
    public void onEvent(boolean success, EventType eventType, long timeLeft, String message) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle extras = getArguments();
        // Missing arguments, or a list that parses to null, close the hosting activity because
        // there is nothing to show.
        if (extras == null) {
            requireActivity().finish();
            return;
        }
        bankList = Bank.fromJsonList(extras.getString(EXTRA_BANK));

        if (bankList == null) {
            requireActivity().finish();
            return;
        }

        // Keeps only banks for which isTopUp is true.
        bankList = Bank.filter(bankList, Bank::isTopUp);

        mEmpty = view.findViewById(android.R.id.empty);
        if (mEmpty != null) {
            mEmpty.setText(R.string.error_bank_empty);
            // The empty view is judged on the listed top-up banks, here and on each refresh.
            mEmpty.setVisibility((bankList.isEmpty()) ? View.VISIBLE : View.GONE);
        }

        mSwipeRefreshLayout = view.findViewById(R.id.simpleSwipeRefreshLayout);
        RecyclerView list = view.findViewById(R.id.single_list);
        // Item changes do not resize the RecyclerView itself, so it can skip some layout passes.
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));

        //SET ADAPTER
        mAdapter = new BankAdapter(this, getActivity(), bankList);
        list.setAdapter(mAdapter);

        // The listener is set only after mAdapter exists, because onRefresh calls updateList on
        // it.
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onItemClick(View v) {

        int id = v.getId();
        // Only the two copy buttons are handled, and taps on any other view are ignored.
        if (id == R.id.bank_acc_name_copy_btn || id == R.id.bank_acc_no_copy_btn) {

            // Both tags are set by BankAdapter.SetHolder on that button.
            String text = (String) v.getTag(R.id.TAG1);
            String toastText = (String) v.getTag(R.id.TAG2);
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Spaces are stripped from both the clip label and the copied text, so "123 456 789"
            // is copied as "123456789".
            ClipData clip = ClipData.newPlainText(text.replaceAll(" ", ""), text.replaceAll(" ", ""));
            clipboard.setPrimaryClip(clip);

            // The toast shows the TAG2 label with " Copied" appended, for example the
            // account-number label followed by the number.
            Toast.makeText(getActivity().getApplicationContext(), toastText + " Copied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {

        //GET BANK LIST
        ParseQuery<Bank> query = Bank.getQuery();
        // Limits results to the stored support id and to banks marked active.
        query.whereEqualTo("supportId", PreferenceStorage.INSTANCE.getSupportId());
        query.whereEqualTo("active", true);
        // A failed query is shown, and the stored and listed banks stay as they were.
        query.findInBackground((objects, e) -> {
            if (e != null) {
                // getString needs an attached fragment, so the dialog is skipped when detached,
                // but the spinner is still stopped.
                if (isAdded()) showMessageDialog(getString(R.string.dialog_error_title), e.getMessage());
                mSwipeRefreshLayout.setRefreshing(false);
                return;
            }
            bankList = objects;

            // A null result becomes an empty list, so storing and filtering below work on it.
            if (bankList == null) {
                bankList = new ArrayList<>();
            }

            // The unfiltered result is stored, so DepositBankFragment can read it back and apply
            // its own filter.
            PreferenceStorage.INSTANCE.setDepositBankList(Bank.toJsonList(bankList));
            bankList = Bank.filter(bankList, Bank::isTopUp);
            if (mEmpty != null) mEmpty.setVisibility(bankList.isEmpty() ? View.VISIBLE : View.GONE);
            mAdapter.updateList(bankList);
            mSwipeRefreshLayout.setRefreshing(false);
        });
    }
}
