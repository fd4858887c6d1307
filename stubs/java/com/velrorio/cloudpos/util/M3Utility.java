// Stand-in for the POS terminal SDK's M3 card utilities (not served): card number from track data, masking.
package com.velrorio.cloudpos.util;

public class M3Utility {
    /** The digits before the field separator ('=' or 'D') of a magnetic track; null for no track. */
    public static String getCardNo(byte[] track) {
        if (track == null) {
            return null;
        }
        String text = new String(track);
        int end = 0;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        return text.substring(0, end);
    }

    /** Keeps the first 6 and last 4 digits and stars the rest, e.g. 6222021234567890 gives 622202******7890. */
    public static String enctryCardNo(String cardNo) {
        if (cardNo == null || cardNo.length() <= 10) {
            return cardNo;
        }
        StringBuilder masked = new StringBuilder(cardNo.substring(0, 6));
        for (int i = 10; i < cardNo.length(); i++) {
            masked.append('*');
        }
        return masked.append(cardNo.substring(cardNo.length() - 4)).toString();
    }
}
