/*
 * Defines fixed durations in milliseconds, converted from minutes: five minutes for config,
 * register and withdraw, three for forgot-password, two for deposit.
 */
package com.weltatra.app;

import java.util.concurrent.TimeUnit;

public class ApplicationConstant {

    public static final long DEFAULT_CONFIG_ATTEMPT = TimeUnit.MINUTES.toMillis(5);
    public static final long DEFAULT_REGISTER_ATTEMPT = TimeUnit.MINUTES.toMillis(5);
    public static final long DEFAULT_FORGOT_PASSWORD_ATTEMPT = TimeUnit.MINUTES.toMillis(3);
    public static final long DEFAULT_WITHDRAW_ATTEMPT = TimeUnit.MINUTES.toMillis(5);
    public static final long DEFAULT_DEPOSIT_ATTEMPT = TimeUnit.MINUTES.toMillis(2);
}
