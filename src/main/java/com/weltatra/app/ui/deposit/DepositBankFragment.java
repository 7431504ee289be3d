/*
 * Lists the banks for one deposit type of a selected game and opens the top-up or instant deposit
 * screen for a tapped bank. The game and type come as JSON in the arguments, and the banks come
 * from the list PreferenceStorage keeps as JSON. A missing or unparsable value closes the
 * activity. The type chooses both the filter (isTopUp or isInstant) and the adapter, and bankList
 * holds the filtered list so a row position indexes it directly. Swipe-to-refresh queries Parse
 * again, stores the full result and reapplies the same filter.
 */
package com.weltatra.app.ui.deposit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.model.Bank;
import com.weltatra.app.model.DepositType;
import com.weltatra.app.model.Games;
import com.weltatra.app.ui.AbstractFragment;
import com.weltatra.app.utils.IRecyclerViewCallback;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class DepositBankFragment extends AbstractFragment implements IRecyclerViewCallback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both values are read back with Games.fromJson and DepositType.fromJson.
     */
    public static final String EXTRA_GAME = "DepositBankFragment.Game";
    public static final String EXTRA_TYPE = "DepositBankFragment.Type";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmpty;
    private RecyclerView mList;
    private DepositBankAdapter mBankAdapter;
    /**
     * Only one of the two adapters is created, chosen by the deposit type.
     */
    private DepositInstantBankAdapter mInstantAdapter;
    private DepositType myDepositType;
    private Games myGame;
    private List<Bank> bankList;

    @Override
    public void onEvent(boolean success, EventType eventType, long timeLeft, String message) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The list, empty view and refresh layout are found here, so they exist when onViewCreated
        // fills them.
        View view = inflater.inflate(R.layout.fragment_deposit_game, container, false);
        ((TextView)view.findViewById(R.id.deposit_title)).setText(getString(R.string.title_deposit_bank));

        mSwipeRefreshLayout = view.findViewById(R.id.simpleSwipeRefreshLayout);
        mEmpty = view.findViewById(android.R.id.empty);

        //SET LIST
        mList = view.findViewById(R.id.single_list);
        mList.setHasFixedSize(true);
        LinearLayoutManager lLayout = new LinearLayoutManager(requireActivity());
        mList.setLayoutManager(lLayout);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle extras = getArguments();
        // Without arguments neither game nor type can be read, so the activity closes.
        if (extras == null) {
            requireActivity().finish();
            return;
        }

        //GET GAME
        myGame = Games.fromJson(extras.getString(EXTRA_GAME));
        if (myGame == null) {
            requireActivity().finish();
            return;
        }

        //GET TYPE
        myDepositType = DepositType.fromJson(extras.getString(EXTRA_TYPE));
        if (myDepositType == null) {
            requireActivity().finish();
            return;
        }

        //GET BANK FROM SAVE DATA
        bankList = Bank.fromJsonList(PreferenceStorage.INSTANCE.getDepositBankList());
        // A null stored list closes the activity rather than showing an empty screen.
        if (bankList == null) {
            requireActivity().finish();
            return;
        }

        // Any type that is not top-up is filtered with isInstant, and a type that is neither gets
        // no adapter below.
        bankList = Bank.filter(
                bankList,
                    myDepositType.isTopup() ? Bank::isTopUp : Bank::isInstant
        );
        // The empty view reflects the filtered list, here and on each refresh.
        if (mEmpty != null) {
            mEmpty.setText(R.string.error_bank_empty);
            mEmpty.setVisibility((bankList.isEmpty()) ? View.VISIBLE : View.GONE);
        }

        //SET ADAPTER
        if(myDepositType.isTopup()) {
            // The adapter is attached first and filled right after, before the next layout pass
            // reads its item count.
            mBankAdapter = new DepositBankAdapter(this, requireActivity());
            mList.setAdapter(mBankAdapter);
            mBankAdapter.updateList(bankList, myDepositType);
        } else if(myDepositType.isInstant()){
            mInstantAdapter = new DepositInstantBankAdapter(this, requireActivity());
            mList.setAdapter(mInstantAdapter);
            mInstantAdapter.updateList(bankList, myDepositType);
        }
    }

    @Override
    public void onItemClick(View v) {
        // Row taps that arrive while the fragment is being removed are ignored.
        if(isRemoving()){
            return;
        }
    }

    @Override
    public void onItemClick(int position) {
        if(isRemoving()){
            return;
        }

        // The position comes from the adapter holding this same filtered list, so it indexes the
        // tapped bank.
        Bank bank = bankList.get(position);
        // Banks under maintenance are listed but cannot be chosen.
        if(bank.isMaintenance()){
            return;
        }

        if(myDepositType.isTopup()){
            DepositTopUpFragment topUpFragment = new DepositTopUpFragment();
            Bundle bundle = new Bundle();
            // Game and bank are passed as their toString output.
            bundle.putString(DepositTopUpFragment.EXTRA_GAME, myGame.toString());
            bundle.putString(DepositTopUpFragment.EXTRA_BANK, bank.toString());
            topUpFragment.setArguments(bundle);
            StartBackStackFragment(topUpFragment, DepositTopUpFragment.class.getSimpleName());
        } else if(myDepositType.isInstant()){
            DepositInstantFragment instantFragment = new DepositInstantFragment();
            Bundle bundle = new Bundle();
            bundle.putString(DepositInstantFragment.EXTRA_GAME, myGame.toString());
            bundle.putString(DepositInstantFragment.EXTRA_BANK, bank.toString());
            instantFragment.setArguments(bundle);
            StartBackStackFragment(instantFragment, DepositInstantFragment.class.getSimpleName());
        }
    }

    @Override
    public void onRefresh() {

        //GET BANK LIST
        ParseQuery<Bank> query = Bank.getQuery();
        // Same filters as BankFragment: the stored support id and active banks only.
        query.whereEqualTo("supportId", PreferenceStorage.INSTANCE.getSupportId());
        query.whereEqualTo("active", true);
        // A failed query is shown, and the stored and listed banks stay as they were.
        query.findInBackground((objects, e) -> {
            if (e != null) {
                // getString needs an attached fragment, so the dialog is skipped when detached,
                // but the spinner still stops.
                if (isAdded()) showMessageDialog(getString(R.string.dialog_error_title), e.getMessage());
                mSwipeRefreshLayout.setRefreshing(false);
                return;
            }
            bankList = objects;

            if (bankList == null) {
                bankList = new ArrayList<>();
            }

            // The unfiltered result is stored under the same entry BankFragment writes, so either
            // type can be filtered from it later.
            PreferenceStorage.INSTANCE.setDepositBankList(Bank.toJsonList(bankList));
            bankList = Bank.filter(bankList,
                    myDepositType.isTopup() ? Bank::isTopUp : Bank::isInstant);
            if (mEmpty != null) mEmpty.setVisibility(bankList.isEmpty() ? View.VISIBLE : View.GONE);
            // Updates whichever adapter onViewCreated created for this deposit type.
            if(myDepositType.isTopup()) {
                mBankAdapter.updateList(bankList, myDepositType);
            } else if(myDepositType.isInstant()){
                mInstantAdapter.updateList(bankList, myDepositType);
            }

            mSwipeRefreshLayout.setRefreshing(false);
        });
    }
}
