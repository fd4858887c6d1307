/*
 * Converts text to tokens with pinyin4j. getTokens walks the string one char at a time and asks
 * toPinyin for a reading. Chars without a reading are buffered in a StringBuilder, and addOther
 * flushes that buffer before each Chinese token and at the end. One shared instance holds the
 * output format, which the private constructor sets once.
 */
package com.welritor.erp.chain.im.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits a name into tokens for the member index: each Chinese character becomes a PINYIN token
 * whose target is its upper-case pinyin without tone (first reading of a polyphone, e.g. 张 gives
 * ZHANG); every run of other characters becomes one OTHER token holding the run as source.
 */
public class PinYinConverter {
    private static final PinYinConverter instance = new PinYinConverter();
    /**
     * Upper case, no tone marks and v for ü, so 吕 reads LV.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static class Token {
        public static final int OTHER = 1;
        public static final int PINYIN = 2;

        /**
         * For OTHER tokens target stays null; only PINYIN tokens set it.
         */
        public int type;
        public String source;
        public String target;
    }

    private PinYinConverter() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinYinConverter getInstance() {
        return instance;
    }

    /**
     * The tokens of text in order; null or empty text gives an empty list.
     */
    public ArrayList<Token> getTokens(String text) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (text == null) {
            return tokens;
        }
        StringBuilder other = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String pinyin = toPinyin(c);
            if (pinyin == null) {
                other.append(c);
                continue;
            }
            // Flushing here keeps the order: for "Li张3" the list is OTHER "Li", then PINYIN
            // 张/ZHANG, then OTHER "3" from the final flush.
            addOther(tokens, other);
            Token token = new Token();
            token.type = Token.PINYIN;
            token.source = String.valueOf(c);
            token.target = pinyin;
            tokens.add(token);
        }
        addOther(tokens, other);
        return tokens;
    }

    private String toPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // Takes only the first reading; a null result from pinyin4j for a non-Chinese char, an
            // empty array or an empty reading all mean no pinyin.
            return readings == null || readings.length == 0 || readings[0].isEmpty() ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // A format error also counts as no pinyin, so the char joins the OTHER run.
            return null;
        }
    }

    private static void addOther(ArrayList<Token> tokens, StringBuilder other) {
        // An empty buffer adds nothing, so adjacent Chinese chars never get an empty OTHER token
        // between them; setLength(0) starts the next run fresh.
        if (other.length() > 0) {
            Token token = new Token();
            token.type = Token.OTHER;
            token.source = other.toString();
            tokens.add(token);
            other.setLength(0);
        }
    }
}
