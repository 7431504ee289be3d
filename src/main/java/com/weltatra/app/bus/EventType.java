/*
 * Lists the kinds of operations an EventMessage can report, letting subscribers tell results apart
 * by type.
 */
package com.weltatra.app.bus;

public enum EventType {
    CONFIG,
    CONFIG_WITHDRAW,
    CONFIG_MOVIE,

    LOGIN,
    FETCH_USER,

    REGISTER,
    BANKS,
    GAMES,
    WITHDRAW,

    DEPOSIT,
    DEPOSIT_SOFT_PIN,
    DEPOSIT_INSTANT,

    FORGOT_PASSWORD,
    TRANSACTIONS,

    CHECK_DEPOSIT,
    CHECK_WITHDRAW,

    GET_WITHDRAW_ACCOUNT,
    WEB_VIEW_REDIRECT
}
