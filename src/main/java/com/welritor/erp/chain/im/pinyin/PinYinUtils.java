/*
 * Turns a string into search and sort keys. The converter's tokens are walked in order: converted
 * tokens add their pinyin, and other tokens add each character. From them it fills the element's
 * full pinyin, its first-letter string and a per-token list. The element is reset first, so one
 * element can be reused across calls.
 */
package com.welritor.erp.chain.im.pinyin;

import java.util.ArrayList;
import java.util.List;

public class PinYinUtils {
    public static void fillPinYin(String str, PinYinElement element) {
        ArrayList<PinYinConverter.Token> tokens = PinYinConverter.getInstance().getTokens(str);
        StringBuilder sb = new StringBuilder();
        // Reset comes first, so fields from an earlier string never leak into this one, even when
        // the converter returns no tokens.
        element.reset();

        if ((tokens != null) && (tokens.size() > 0)) {
            for (PinYinConverter.Token token : tokens) {
                // 2: 已转换为拼音的字符
                if (2 == token.type) {
                    sb.append(token.target);
                    element.tokenPinyins.add(token.target);
                    // 简拼的前缀
                    element.firstChars = element.firstChars + token.target.substring(0, 1);
                } else {
                    sb.append(token.source);
                    // 处理非拼音的字符
                    for (int j = 0; j < token.source.length(); j++) {
                        // Each character is kept on its own, upper-cased, so "ab" adds "A" and "B"
                        // to both firstChars and tokenPinyins.
                        String simleFirst = token.source.substring(j, j + 1).toUpperCase();
                        element.tokenPinyins.add(simleFirst);
                        element.firstChars = element.firstChars + simleFirst;
                    }
                }
            }
        }
        // Upper-cased only here, so tokenPinyins and the converted firstChars keep the converter's
        // own case.
        String resultString = sb.toString().toUpperCase();
        if (!resultString.isEmpty()) {
            char c = resultString.charAt(0);
            // Anything that does not begin with A-Z gets a "#" prefix: "1ABC" becomes "#1ABC". An
            // empty result stays empty with no prefix.
            if (!(((c >= 'A') && (c <= 'Z')))) {
                resultString = "#" + resultString;
            }
        }
        element.pinyin = resultString;
    }


    /**
     * Result holder that fillPinYin fills. It is public and mutable, and reset returns it to its
     * empty state.
     */
    public static class PinYinElement {

        public String pinyin; // example: pinyin=ZHANGSAN
        public String firstChars = "";
        public List<String> tokenPinyins = new ArrayList<String>();

        public void reset() {
            firstChars = "";
            tokenPinyins.clear();
            this.pinyin = null;
        }

        @Override
        public String toString() {
            // Joins the list with a comma after every entry, the last one included.
            StringBuilder b = new StringBuilder("PinYinElement [pinyin=" + pinyin + ", firstChars=" + firstChars + "]");
            StringBuilder listppy = new StringBuilder("tokenPinyinList:");
            for (String s : tokenPinyins) {
                listppy.append(s).append(",");
            }
            return b.append(listppy).toString();
        }
    }
}
