/*
 * Wraps the Parse backend in a single shared instance whose public methods all return immediately
 * and report their outcome later by posting an EventMessage to EventBus. Each method checks its
 * inputs, starts one asynchronous Parse operation (config fetch, object query, cloud function or
 * object save) and, in the callback, posts a fixed EventType with a success flag and either an
 * error text or a payload string. PreferenceStorage.INSTANCE is the shared state: requests read
 * the stored user id from it, and successful calls write user data and cooldown timestamps back to
 * it. Login and instant deposit chain a second request before posting their single result, so
 * callers must subscribe to EventBus before calling.
 */
package com.weltatra.app.service;

import android.os.Handler;
import android.text.TextUtils;

import com.weltatra.app.ApplicationConstant;
import com.weltatra.app.bus.EventBus;
import com.weltatra.app.bus.EventMessage;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.model.Bank;
import com.weltatra.app.model.DepositType;
import com.weltatra.app.model.Games;
import com.weltatra.app.model.UserTable2;
import com.weltatra.app.prefix.DepositMethod;
import com.weltatra.app.prefix.RequestType;
import com.weltatra.app.utils.Logger;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParsePush;

import java.util.Date;
import java.util.HashMap;

public class ParseApi {
    /**
     * Tag passed to every Logger.warn call so this class's warnings can be filtered together.
     */
    private static final String TAG = "ParseApi";
    private static final String INVALID_USER_ERROR = "Invalid user";
    /**
     * Also reused as the message when a register or forgot-password request is refused by its
     * cooldown, in which case timeLeft is set too.
     */
    private static final String INVALID_PARAMS_ERROR = "Invalid params";
    /**
     * Created eagerly, and the private constructor below means this is the only instance.
     */
    public static final ParseApi INSTANCE = new ParseApi();

    private ParseApi() {
    }

    /**
     * Fetches the remote config and posts the caller-chosen event type either way. The config time
     * is stored only on success, so a failed fetch leaves the previous timestamp in place.
     */
    public void getConfig(EventType eventType) {
        ParseConfig.getInBackground((config, e) -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            } else {
                PreferenceStorage.INSTANCE.setConfigTime(System.currentTimeMillis());
            }
            EventBus.post(new EventMessage(eventType, e == null, e != null ? e.getMessage() : null));
        });
    }

    /**
     * Performs the same config fetch as getConfig but stores no timestamp and posts no event;
     * failures are only logged.
     */
    public void getLiveConfig() {
        ParseConfig.getInBackground((config, e) -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            }
        });
    }

    /**
     * Refreshes the stored user from the server. Without a stored id it fails at once with
     * FETCH_USER and makes no network call.
     */
    public void updateUser() {
        if (TextUtils.isEmpty(PreferenceStorage.INSTANCE.getUserId())) {
            EventBus.post(new EventMessage(EventType.FETCH_USER, false, INVALID_USER_ERROR));
            return;
        }
        // The stored user id is used both as the object id for this lookup and as the phoneNumber
        // value written back below.
        UserTable2.getQuery().getInBackground(PreferenceStorage.INSTANCE.getUserId(), (userTable, e) -> {
            // A network or server failure keeps the stored user; a deleted or suspended one is removed
            if ((e == null || e.getCode() == ParseException.OBJECT_NOT_FOUND) && (userTable == null || userTable.isSuspend())) {
                PreferenceStorage.INSTANCE.removeUser();
            } else if (userTable != null) {
                PreferenceStorage.INSTANCE.setUser(userTable);
                userTable.put("phoneNumber", PreferenceStorage.INSTANCE.getUserId());
                userTable.put("loginAt", new Date());
                userTable.saveInBackground();
                // Subscribes to a push channel named "push" followed by the stored id. Failures
                // here are only logged and do not affect the posted result.
                ParsePush.subscribeInBackground("push" + PreferenceStorage.INSTANCE.getUserId(), e1 -> {
                    if (e1 != null) {
                        Logger.warn(TAG, e1.getMessage(), e1);
                    }
                });
            }
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            }
            // Success requires no error and an unsuspended user. A suspended user gets the fixed
            // suspension text, and any other error passes its own message through.
            EventBus.post(new EventMessage(EventType.FETCH_USER, e == null && !userTable.isSuspend(), e == null && userTable.isSuspend() ? "Your Account Has Been Suspend!" : e == null ? null : e.getMessage()));
        });
    }

    public void registerUser(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            EventBus.post(new EventMessage(EventType.REGISTER, false, INVALID_PARAMS_ERROR));
            return;
        }
        // Milliseconds since the last successful registration. If this is 20 s and the window
        // constant is W, the request is refused and timeLeft becomes W minus 20 s.
        long time = System.currentTimeMillis() - PreferenceStorage.INSTANCE.getRegisterTime();
        if (time < ApplicationConstant.DEFAULT_REGISTER_ATTEMPT) {
            EventMessage eventMessage = new EventMessage(EventType.REGISTER, false, INVALID_PARAMS_ERROR);
            eventMessage.setTimeLeft(ApplicationConstant.DEFAULT_REGISTER_ATTEMPT - time);
            EventBus.post(eventMessage);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        ParseCloud.callFunctionInBackground("registerUser", params, (object, e) -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            } else {
                // The timestamp is written only on success, so a failed cloud call does not start
                // the cooldown and the user can retry immediately.
                PreferenceStorage.INSTANCE.setRegisterTime(System.currentTimeMillis());
            }
            EventBus.post(new EventMessage(EventType.REGISTER, e == null, e == null ? null : e.getMessage()));
        });
    }

    /**
     * Follows the same cooldown pattern as registerUser, using its own stored timestamp and window
     * constant.
     */
    public void forgotPassword(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            EventBus.post(new EventMessage(EventType.FORGOT_PASSWORD, false, INVALID_PARAMS_ERROR));
            return;
        }
        long time = System.currentTimeMillis() - PreferenceStorage.INSTANCE.getForgotPasswordTime();
        if (time < ApplicationConstant.DEFAULT_FORGOT_PASSWORD_ATTEMPT) {
            EventMessage eventMessage = new EventMessage(EventType.FORGOT_PASSWORD, false, INVALID_PARAMS_ERROR);
            eventMessage.setTimeLeft(ApplicationConstant.DEFAULT_FORGOT_PASSWORD_ATTEMPT - time);
            EventBus.post(eventMessage);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        ParseCloud.callFunctionInBackground("forgotPassword", params, (object, e) -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            } else {
                PreferenceStorage.INSTANCE.setForgotPasswordTime(System.currentTimeMillis());
            }
            EventBus.post(new EventMessage(EventType.FORGOT_PASSWORD, e == null, e == null ? null : e.getMessage()));
        });
    }

    /**
     * Logs in in two steps: the loginUser cloud function checks the credentials and returns a user
     * id, then that user is loaded and stored locally. Only one LOGIN event is posted, from
     * whichever step ends the flow.
     */
    public void login(String phoneNumber, String password) {
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(password)) {
            EventBus.post(new EventMessage(EventType.LOGIN, false, INVALID_PARAMS_ERROR));
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        params.put("password", password);
        ParseCloud.callFunctionInBackground("loginUser", params, (object, e) -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
                // A credential or network failure ends the flow here, so the user lookup is never
                // attempted.
                EventBus.post(new EventMessage(EventType.LOGIN, false, e.getMessage()));
            } else {
                // Strip quotes from the returned user id
                String userId = ((String)object).replaceAll("\"", "");
                // Success is judged by whether a user object came back rather than by e1, and on
                // success the same local store, stamp, save and push-subscribe steps as updateUser
                // run.
                UserTable2.getQuery().getInBackground(userId, (userTable, e1) -> {
                    if (userTable != null) {
                        PreferenceStorage.INSTANCE.setUser(userTable);
                        userTable.put("phoneNumber", PreferenceStorage.INSTANCE.getUserId());
                        userTable.put("loginAt", new Date());
                        userTable.saveInBackground();
                        ParsePush.subscribeInBackground("push" + PreferenceStorage.INSTANCE.getUserId(), e2 -> {
                            if (e2 != null) {
                                Logger.warn(TAG, e2.getMessage(), e2);
                            }
                        });
                    }
                    if (e1 != null) {
                        Logger.warn(TAG, e1.getMessage(), e1);
                    }
                    EventBus.post(new EventMessage(EventType.LOGIN, userTable != null, (e1 == null) ? null : e1.getMessage()));
                });
            }
        });
    }

    /**
     * Creates a pending deposit record in the class named by RequestType.DEPOSIT. Only
     * depositMethod and bank are checked before any fields are filled in.
     */
    public void submitDeposit(Games games, DepositMethod depositMethod, Bank bank, String refNo, ParseFile file) {
        if (depositMethod == null || bank == null) {
            EventBus.post(new EventMessage(EventType.DEPOSIT, false, INVALID_PARAMS_ERROR));
            return;
        }
        ParseObject deposit = new ParseObject(RequestType.DEPOSIT.getClassName());
        // The image and reference number are optional, and a null value leaves that field unset
        // rather than storing null.
        if (file != null) {
            deposit.put("image", file);
        }
        if (refNo != null) {
            deposit.put("refNo", refNo);
        }
        // New requests start with completed set to false. The app never changes this flag itself;
        // it only reads status through the check* cloud functions.
        deposit.put("completed", false);
        deposit.put("userId", PreferenceStorage.INSTANCE.getUserId());
        deposit.put("depositType", depositMethod.getTypeName());
        deposit.put("bankName", bank.getBankValue());
        deposit.put("gameName", games.getGameName());
        deposit.put("gameUserName", games.getUserName());
        deposit.put("amount", games.getAmount());
        deposit.saveInBackground(e -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            } else {
                // The deposit time is recorded only after the save succeeds.
                PreferenceStorage.INSTANCE.setDepositTime(System.currentTimeMillis());
            }
            EventBus.post(new EventMessage(EventType.DEPOSIT, e == null, e == null ? null : e.getMessage()));
        });
    }

    /**
     * Records a soft-pin deposit, where the pin code is stored in the refNo field. The DepositType
     * value fills both depositType and bankName because no Bank is supplied.
     */
    public void submitSoftPinDeposit(Games games, DepositType depositMethod, String pinCode) {
        if (depositMethod == null || games == null || pinCode == null || TextUtils.isEmpty(pinCode)) {
            EventBus.post(new EventMessage(EventType.DEPOSIT_SOFT_PIN, false, INVALID_PARAMS_ERROR));
            return;
        }
        ParseObject deposit = new ParseObject(RequestType.DEPOSIT.getClassName());
        if (pinCode != null) {
            deposit.put("refNo", pinCode);
        }
        deposit.put("completed", false);
        deposit.put("userId", PreferenceStorage.INSTANCE.getUserId());
        deposit.put("depositType", depositMethod.getValue());
        deposit.put("bankName", depositMethod.getValue());
        deposit.put("gameName", games.getGameName());
        deposit.put("gameUserName", games.getUserName());
        deposit.put("amount", games.getAmount());
        deposit.saveInBackground(e -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            } else {
                PreferenceStorage.INSTANCE.setDepositTime(System.currentTimeMillis());
            }
            EventBus.post(new EventMessage(EventType.DEPOSIT_SOFT_PIN, e == null, e == null ? null : e.getMessage()));
        });
    }

    /**
     * Saves the same deposit fields as submitDeposit, but on success it does not set the deposit
     * time. Instead it re-reads the record to obtain a redirect URL.
     */
    public void submitInstantDeposit(Games games, DepositMethod depositMethod, Bank bank, String refNo, ParseFile file) {
        if (depositMethod == null || bank == null) {
            EventBus.post(new EventMessage(EventType.DEPOSIT_INSTANT, false, INVALID_PARAMS_ERROR));
            return;
        }
        ParseObject deposit = new ParseObject(RequestType.DEPOSIT.getClassName());
        if (file != null) {
            deposit.put("image", file);
        }
        if (refNo != null) {
            deposit.put("refNo", refNo);
        }
        deposit.put("completed", false);
        deposit.put("userId", PreferenceStorage.INSTANCE.getUserId());
        deposit.put("depositType", depositMethod.getTypeName());
        deposit.put("bankName", bank.getBankValue());
        deposit.put("gameName", games.getGameName());
        deposit.put("gameUserName", games.getUserName());
        deposit.put("amount", games.getAmount());
        deposit.saveInBackground(e -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
                EventBus.post(new EventMessage(EventType.DEPOSIT_INSTANT, false, e.getMessage()));
            } else {
                // Re-fetch the saved deposit after a short delay to read its redirectUrl
                new Handler().postDelayed(() -> {
                    deposit.fetchInBackground((object, e1) -> {
                        if (e1 != null) {
                            Logger.warn(TAG, e1.getMessage(), e1);
                        }
                        // On success the message text carries redirectUrl. getString returns null
                        // if the field is still absent after the delay.
                        EventBus.post(new EventMessage(EventType.DEPOSIT_INSTANT, e1 == null, e1 == null ? object.getString("redirectUrl") : e1.getMessage()));
                    });
                }, 2000);
            }
        });
    }

    /**
     * Every bank field must be non-empty and games must be non-null. The account number is stored
     * under the key bankAccountNo.
     */
    public void submitWithdraw(Games games, String bankName, String bankAccountName, String bankAccountNumber) {
        if (games == null || TextUtils.isEmpty(bankAccountName) || TextUtils.isEmpty(bankName) || TextUtils.isEmpty(bankAccountNumber)) {
            EventBus.post(new EventMessage(EventType.WITHDRAW, false, INVALID_PARAMS_ERROR));
            return;
        }
        ParseObject withdraw = new ParseObject(RequestType.WITHDRAW.getClassName());
        withdraw.put("completed", false);
        withdraw.put("userId", PreferenceStorage.INSTANCE.getUserId());
        withdraw.put("gameName", games.getGameName());
        withdraw.put("gameUserName", games.getUserName());
        withdraw.put("amount", games.getAmount());
        withdraw.put("bankName", bankName);
        withdraw.put("bankAccountName", bankAccountName);
        withdraw.put("bankAccountNo", bankAccountNumber);
        withdraw.saveInBackground(e -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            } else {
                // The withdraw time is recorded only after a successful save, mirroring the
                // deposit flow.
                PreferenceStorage.INSTANCE.setWithdrawTime(System.currentTimeMillis());
            }
            EventBus.post(new EventMessage(EventType.WITHDRAW, e == null, e == null ? null : e.getMessage()));
        });
    }

    /**
     * Requests one page of the stored user's transactions. The page number is passed through
     * unchecked for the server to interpret.
     */
    public void getTransactions(int page) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", PreferenceStorage.INSTANCE.getUserId());
        params.put("page", page);
        ParseCloud.callFunctionInBackground("getTransactions", params, (object, e) -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            }
            // String.valueOf turns the cloud result into the message text, so a null result
            // arrives as the string "null" rather than as null.
            EventBus.post(new EventMessage(EventType.TRANSACTIONS, e == null, e == null ? String.valueOf(object) : e.getMessage()));
        });
    }

    /**
     * Asks the server for the stored user's deposit status and posts the result as a string under
     * CHECK_DEPOSIT.
     */
    public void checkDeposit() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", PreferenceStorage.INSTANCE.getUserId());
        ParseCloud.callFunctionInBackground("checkDeposit", params, (object, e) -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            }
            EventBus.post(new EventMessage(EventType.CHECK_DEPOSIT, e == null, e == null ? String.valueOf(object) : e.getMessage()));
        });
    }

    /**
     * Works the same as checkDeposit but for withdrawals, posting under CHECK_WITHDRAW.
     */
    public void checkWithdrawal() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", PreferenceStorage.INSTANCE.getUserId());
        ParseCloud.callFunctionInBackground("checkWithdrawal", params, (object, e) -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            }
            EventBus.post(new EventMessage(EventType.CHECK_WITHDRAW, e == null, e == null ? String.valueOf(object) : e.getMessage()));
        });
    }

    /**
     * Fetches the stored user's saved withdrawal accounts and passes the stringified result to
     * listeners of GET_WITHDRAW_ACCOUNT.
     */
    public void getWithdrawAccountList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", PreferenceStorage.INSTANCE.getUserId());
        ParseCloud.callFunctionInBackground("getWithdrawAccountList", params, (object, e) -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            }
            EventBus.post(new EventMessage(EventType.GET_WITHDRAW_ACCOUNT, e == null, e == null ? String.valueOf(object) : e.getMessage()));
        });
    }
}
