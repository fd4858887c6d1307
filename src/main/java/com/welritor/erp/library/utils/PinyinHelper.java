/*
 * Maps each character to an uppercase initial. It takes the character's two-byte GBK code and
 * finds which of 26 alphabetical code ranges the code falls in. Range starts are computed once per
 * instance from a table of 27 boundary characters. ASCII letters are upper-cased directly, and
 * anything outside the ranges gives '0'. toInitials applies this to each character in turn.
 */
package com.welritor.erp.library.utils;

/**
 * Utility for converting chinese characters to pinyin initials.
 */
public class PinyinHelper {
    // Each pair of text and code represents the **start** of a character range.
    private char[] gbBoundaryChars = {'啊', '芭', '擦', '搭', '蛾', '发', '噶', '哈', '哈', '击',
            '喀', '垃', '妈', '拿', '哦', '啪', '期', '然', '撒', '塌', '塌', '塌', '挖', '昔', '压', '匝', '座'};
    /**
     * Index i here pairs with boundary i in gbBoundaryCodes, so the 26 letters use the first 26
     * boundaries and the 27th closes the last range.
     */
    private char[] letters = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
            'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    private int[] gbBoundaryCodes = new int[27];

    /**
     * Building an instance encodes all 27 boundaries. AlphabetIndexer builds a fresh one per call.
     */
    public PinyinHelper() {
        for (int i = 0; i < 27; i++) {
            gbBoundaryCodes[i] = getGbCode(gbBoundaryChars[i]);
        }
    }

    /**
     * Characters that encode to a single byte, such as ASCII, return 0. An encoding failure is
     * swallowed and also returns 0.
     */
    private int getBytesCode(char ch, String charset) {
        String b = new String();
        b += ch; // 将char 转换为 string
        int ascii = 0;
        try {
            byte bytes[] = b.getBytes(charset);
            if (bytes.length >= 2) {
                // Java bytes are signed, so adding 256 and masking restores the unsigned value.
                // Bytes -80 and -95 become 176 and 161, giving (176 << 8) + 161 = 45217.
                int higher = ((256 + (int) bytes[0]) << 8) & 0xFF00;
                int lower = (256 + (int) bytes[1]) & 0xFF;
                ascii = higher + lower;
            }
        } catch (Exception e) {

        }
        return ascii;
    }

    /**
     * When consecutive boundaries share a code, the range for i runs to the next distinct code, so
     * the earlier index matches first. The final range includes its upper boundary.
     */
    private boolean isInInitialRange(int i, int code) {
        int next = i + 1;
        // Skip following boundaries that share the same code.
        while (next < 26 && gbBoundaryCodes[next] == gbBoundaryCodes[i]) {
            next++;
        }
        if (next == 26) {
            return (code >= gbBoundaryCodes[i]) && (code <= gbBoundaryCodes[next]);
        }
        return (code >= gbBoundaryCodes[i]) && (code < gbBoundaryCodes[next]);
    }

    private int getGbCode(char ch) {
        return getBytesCode(ch, "gbk");
    }

    public char toInitial(char ch) {
        // 大写
        if (ch >= 'a' && ch <= 'z') {
            return (char) (ch - 'a' + 'A');
        }
        if (ch >= 'A' && ch <= 'Z') {
            return ch;
        }
        // Letters have already returned above, so other ASCII characters, such as digits, reach
        // here with code 0 and fall below the first boundary.
        int gbCode = getGbCode(ch);
        if (gbCode < gbBoundaryCodes[0]) {
            // Characters below the first boundary have no initial.
            return '0';
        }

        for (int i = 0; i < 26; i++) {
            if (isInInitialRange(i, gbCode)) {
                return letters[i];
            }
        }
        // Codes above the last boundary match no range and also give '0'.
        return '0';
    }

    /**
     * @param src 汉字
     * @return 汉字首字母，不成功返回 ""
     */
    public String toInitials(String src) {
        // A null src throws here, outside the try. Any exception from a character inside the loop
        // turns the whole result into "".
        int length = src.length();
        String ret = "";
        try {
            for (int i = 0; i < length; i++) {
                char ch = src.charAt(i);
                ret += toInitial(ch);
            }
        } catch (Exception e) {
            return "";
        }
        return ret;
    }
}
