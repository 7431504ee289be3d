/*
 * Parses a number against the region that the calling code maps to, then asks libphonenumber
 * whether it is valid, whether it is possible, or what its national number is. The private parse
 * returns null for null or unparsable input, and each public method turns that into false or an
 * empty string.
 */
package com.weltatra.app.utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Phone number checks for the region of a calling code (60 is Malaysia), through libphonenumber.
 */
public final class PhoneUtils {

    private static final PhoneNumberUtil UTIL = PhoneNumberUtil.getInstance();

    private PhoneUtils() {
    }

    public static boolean isValidNumber(int countryCode, String number) {
        Phonenumber.PhoneNumber phoneNumber = parse(countryCode, number);
        // isValidNumber checks the number against the region's numbering plan, while
        // isPossibleNumber below only checks its length.
        return phoneNumber != null && UTIL.isValidNumber(phoneNumber);
    }

    public static boolean isPossibleNumber(int countryCode, String number) {
        Phonenumber.PhoneNumber phoneNumber = parse(countryCode, number);
        return phoneNumber != null && UTIL.isPossibleNumber(phoneNumber);
    }

    /**
     * The national number's digits, without a leading 0 or the country code; "" when the number
     * cannot be read.
     */
    public static String getCleanPhoneNumber(int countryCode, String number) {
        Phonenumber.PhoneNumber phoneNumber = parse(countryCode, number);
        // getNationalNumber is a long, so no leading zero survives. For example, "0123456789" with
        // code 60 gives "123456789".
        return phoneNumber == null ? "" : String.valueOf(phoneNumber.getNationalNumber());
    }

    private static Phonenumber.PhoneNumber parse(int countryCode, String number) {
        if (number == null) {
            return null;
        }
        try {
            // The region only applies to numbers written without a leading +; a number starting
            // with + is read with its own country code.
            return UTIL.parse(number, UTIL.getRegionCodeForCountryCode(countryCode));
        } catch (NumberParseException e) {
            return null;
        }
    }
}
