/*
 * Sorts items into 26 buckets, one per letter A to Z, keyed by the first initial of each item's
 * text. TextExtractor supplies that text and PinyinHelper turns it into initials.
 */
package com.welritor.erp.library.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AlphabetIndexer<T> {
    private Map<Character, List<T>> createEmptyBuckets() {
        Map<Character, List<T>> result = new TreeMap<Character, List<T>>();
        final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (char c : alphabet.toCharArray()) {
            result.put(c, new ArrayList<T>());
        }

        return result;
    }

    /**
     * Items stay in their input order within each bucket, and the map iterates A to Z. Items whose
     * text gives no initials are dropped. So are items whose first initial is the '0' that
     * PinyinHelper returns for characters it can't map, because no bucket has that key.
     */
    public Map<Character, List<T>> groupByInitial(List<T> in, TextExtractor<T> te) {
        PinyinHelper pinyinHelper = new PinyinHelper();
        Map<Character, List<T>> buckets = createEmptyBuckets();

        for (T r : in) {
            String pinyin = pinyinHelper.toInitials(te.getText(r));
            if (pinyin.length() == 0) {
                continue;
            }
            char key = pinyin.charAt(0);
            List<T> bucket = buckets.get(key);
            if (bucket != null) {
                bucket.add(r);
            }
        }

        return buckets;
    }
}
