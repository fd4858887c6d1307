/*
 * Process-wide singleton. format reduces a number to its digits, removes the configured country
 * code when the input begins with '+', and regroups what remains; init changes that code for all
 * later calls.
 */
package com.welritor.android.PhoneFormat;

/**
 * Groups phone numbers for display. A mainland mobile number (11 digits starting with 1) is
 * written 3-4-4, after "+code " when the number carries the country code set by init; other
 * numbers are returned as given.
 */
public class PhoneFormat {

    private static final PhoneFormat instance = new PhoneFormat();

    private String countryCode = "86";

    public static PhoneFormat getInstance() {
        return instance;
    }

    public static String stripExceptNumbers(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only ASCII digits are kept; '+', spaces and dashes are dropped.
            if (c >= '0' && c <= '9') {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public void init(String countryCode) {
        this.countryCode = countryCode;
    }

    public String format(String phone) {
        if (phone == null) {
            return null;
        }
        String digits = stripExceptNumbers(phone);
        String prefix = "";
        // Both conditions must hold: "+86-123-4567-8901" gives the digits 8612345678901, the
        // prefix "+86 " and the rest 12345678901, so the result is "+86 123 4567 8901". Without
        // the '+', the 13 digits fail the length test below and the input comes back unchanged.
        if (phone.trim().startsWith("+") && digits.startsWith(countryCode)) {
            prefix = "+" + countryCode + " ";
            digits = digits.substring(countryCode.length());
        }
        if (digits.length() != 11 || digits.charAt(0) != '1') {
            // The caller's original string is returned, punctuation included, not the stripped
            // digits.
            return phone;
        }
        return prefix + digits.substring(0, 3) + " " + digits.substring(3, 7) + " " + digits.substring(7);
    }
}
