/*
 * Compares two character sequences one char at a time, ignoring letter case, and returns a
 * negative, zero or positive number as a comparator would.
 */
package com.welritor.erp.library.utils;

public class CaseInsensitiveComparator {

    public static int compareIgnoreCase(CharSequence string1, CharSequence string2) {

        int result;
        int length1 = string1.length();
        int length2 = string2.length();
        int count = Math.min(length1, length2);

        for (int i = 0, j = 0; i < count; i++, j++) {
            char value1 = string1.charAt(i);
            char value2 = string2.charAt(j);
            // Only chars that differ are lower-cased; 'A' and 'a' then match, while 'a' against
            // 'C' gives 'a' - 'c' = -2.
            if (value1 != value2) {
                value1 = Character.toLowerCase(value1);
                value2 = Character.toLowerCase(value2);
                if (value1 != value2) {
                    result = value1 - value2;
                    return result;
                }
            }

        }
        // When one sequence is a prefix of the other, the shorter sorts first: "ab" against "ABC"
        // gives 2 - 3 = -1.
        return length1 - length2;
    }
}
