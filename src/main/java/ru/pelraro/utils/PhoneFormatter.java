package ru.pelraro.utils;

import android.telephony.PhoneNumberUtils;

import java.util.Locale;

/**
 * Writes a phone number the way the user's country writes it.
 */
public final class PhoneFormatter {

    private PhoneFormatter() {
    }

    public static String format(String phone) {
        String formatted = PhoneNumberUtils.formatNumber(phone, Locale.getDefault().getCountry());
        // formatNumber gives null when it cannot format the number; the input is returned as it
        // came.
        return formatted != null ? formatted : phone;
    }
}
