/*
 * Background load of the signed-in user's data that runs once per execute. It caches support,
 * movie, bank, withdraw, reference-name, game and deposit-type data in PreferenceStorage, in that
 * order. Games are then given login credentials before being sorted and stored. On the main thread
 * it passes the game and bank lists to the callback. Both lists start empty, so an early return or
 * exception still delivers lists, possibly empty or only partly filled.
 */
package com.weltatra.app.ui.home;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.weltatra.app.model.Bank;
import com.weltatra.app.model.DepositType;
import com.weltatra.app.model.Games;
import com.weltatra.app.model.GamesUser;
import com.weltatra.app.model.Support;
import com.weltatra.app.model.UserTable2;
import com.weltatra.app.utils.Logger;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class HomeTask extends AsyncTask<Void, Void, Void> {
    private List<Games> mList;
    private List<Bank> mBank;
    private IHomeTaskCallback mCallback;

    HomeTask(IHomeTaskCallback callback) {
        mBank = new ArrayList<>();
        mList = new ArrayList<>();
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // With no stored user id nothing is queried, and the callback receives the two empty lists
        // from the constructor.
        if (TextUtils.isEmpty(PreferenceStorage.INSTANCE.getUserId())) return null;

        try {
            UserTable2 userTable = UserTable2.getQuery().get(PreferenceStorage.INSTANCE.getUserId());
            // A suspended user skips all caching; the callback still runs with empty lists.
            if (userTable == null || userTable.isSuspend()) return null;

            Support support = userTable.getSupport().fetch();
            PreferenceStorage.INSTANCE.setSupport(support);
            PreferenceStorage.INSTANCE.setMovie(userTable.isMovieVIP(), userTable.getMovieExpired());

            ParseQuery<Bank> bankQuery = Bank.getQuery();
            bankQuery.whereEqualTo("supportId", support.getObjectId());
            bankQuery.whereEqualTo("active", true);
            mBank = bankQuery.find();
            // Stores the bank list before the game queries, so a failure later still leaves the
            // deposit banks cached and mBank filled.
            if (mBank == null) mBank = new ArrayList<>();
            PreferenceStorage.INSTANCE.setDepositBankList(Bank.toJsonList(mBank));
            PreferenceStorage.INSTANCE.setWithdrawInformation(userTable.getAccountBank(), userTable.getAccountName(), userTable.getAccountNo());

            if (!TextUtils.isEmpty(userTable.getReferenceName())) {
                PreferenceStorage.INSTANCE.setReferenceName(userTable.getReferenceName());
            }

            // Runs after setWithdrawInformation, so when neither the server nor storage has a
            // reference name, the stored withdraw account name becomes the reference name.
            if (TextUtils.isEmpty(PreferenceStorage.INSTANCE.getReferenceName())) {
                PreferenceStorage.INSTANCE.setReferenceName(PreferenceStorage.INSTANCE.getWithdrawAccountName());
            }

            // Only games whose object ids are stored in preferences are queried.
            Set<String> objectIds = PreferenceStorage.INSTANCE.getGamesObjectId();
            ParseQuery<Games> gamesQuery = Games.getQuery();
            gamesQuery.whereContainedIn("objectId", objectIds);

            mList = gamesQuery.find();
            if (mList == null) mList = new ArrayList<>();
            for (int i = 0; i < mList.size(); i++) {
                Games games = mList.get(i);

                // Games without per-user accounts derive their credentials, and already synced
                // ones keep theirs. For example, prefix "a", user "bob" and suffix "1" give "abob1";
                // the password is pass prefix plus the stored password.
                if (!games.getGamesUser()) {
                    String username = games.getLoginPrefix() + PreferenceStorage.INSTANCE.getUserName() + games.getLoginSuffix();
                    games.setUserName(username);
                    String password = games.getPassPrefix() + PreferenceStorage.INSTANCE.getPassword();
                    games.setPassword(password);
                } else if (!games.isSync()) {
                    try {
                        GamesUser gamesUser = GamesUser.getQuery(games).getFirst();
                        if (gamesUser != null) {
                            games.setUserName(gamesUser.getUserName());
                            games.setPassword(gamesUser.getPassword());
                            games.setSync(true);
                        }
                    } catch (ParseException e) {
                        Logger.warn("HomeTask", e.getMessage(), e);
                    }
                }


                mList.set(i, games);
            }

            // Orders by sort value, highest first; for example, sorts 1, 7, 3 become 7, 3, 1.
            Collections.sort(mList, (g1, g2) -> Integer.compare(g2.getSort(), g1.getSort()));

            PreferenceStorage.INSTANCE.setDepositGameList(Games.toJsonList(mList));

            // saveEventually queues the save, so this step does not wait for the server.
            userTable.setGamesSync(false);
            userTable.saveEventually();

            ParseQuery<DepositType> depositTypeQuery = DepositType.getQuery();
            depositTypeQuery.whereEqualTo("active", true);
            List<DepositType> depositTypeList = depositTypeQuery.find();
            if (depositTypeList == null) depositTypeList = new ArrayList<>();
            // Collections.sort is stable, so the second sort keeps this order within each group.
            // The result lists non-maintenance types first, each group by sort descending. For
            // example, A(5, maintenance), B(3), C(1) ends as B, C, A.
            Collections.sort(depositTypeList, (left, right) -> Integer.compare(right.getSort(), left.getSort()));
            Collections.sort(depositTypeList, (left, right) -> Boolean.compare(left.isMaintenance(), right.isMaintenance()));

            PreferenceStorage.INSTANCE.setDepositTypeList(DepositType.toJsonList(depositTypeList));
        } catch (Exception e) {
            Logger.warn("HomeTask", e.getMessage(), e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Runs on the main thread, and a cancelled task skips it.
        if (mCallback != null) mCallback.onGameFinishLoad(mList, mBank);
    }

    public interface IHomeTaskCallback {
        void onGameFinishLoad(List<Games> list, List<Bank> bankList);
    }
}
