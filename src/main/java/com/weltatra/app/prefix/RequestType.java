/*
 * Pairs each request kind, deposit or withdraw, with a string resource id for its button label and
 * a class-name string, both exposed through getters.
 */
package com.weltatra.app.prefix;

import com.weltatra.app.R;

public enum RequestType {
    DEPOSIT(R.string.btn_deposit, "DepositTransaction"),
    WITHDRAW(R.string.btn_withdraw, "WithdrawTransaction");

    private final String className;
    private final int textRes;

    RequestType(int text, String name){
        this.textRes = text;
        this.className = name;
    }

    public String getClassName() {
        return className;
    }
    public int getTextRes(){
        return textRes;
    }
}
