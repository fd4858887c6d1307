/*
 * Holds EMV tag identifiers packed as four-byte arrays and builds concatenated tag lists from
 * them. Every tag goes through buildTag, which stores its one or two bytes in reverse order and
 * pads with zeros, so each entry is the little-endian form of the tag value as a 32-bit integer.
 * The list methods write such entries back to back into an in-memory stream. The result is a flat
 * array whose length is four times the tag count and whose order is the order of the writes.
 */
package com.velrorio.cloudpos.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EMVTAG {
    /**
     * Each constant is computed once at class load, and its bytes equal those the list methods
     * produce for the same tag; for example, EMVTAG_AC and the first entry of
     * getLakalaQueryBalanceTag are both 26 9F 00 00.
     */
    public static final byte[] EMVTAG_APP_PAN = buildTag(new int[]{0x5A});
    public static final byte[] EMVTAG_APP_PAN_SN = buildTag(new int[]{0x5f, 0x34});
    public static final byte[] EMVTAG_TRACK2 = buildTag(new int[]{0x57});
    public static final byte[] EMVTAG_AC = buildTag(new int[]{0x9f, 0x26});
    public static final byte[] EMVTAG_CID = buildTag(new int[]{0x9f, 0x27});
    public static final byte[] EMVTAG_IAD = buildTag(new int[]{0x9f, 0x10});
    public static final byte[] EMVTAG_RND_NUM = buildTag(new int[]{0x9f, 0x37});
    public static final byte[] EMVTAG_ATC = buildTag(new int[]{0x9f, 0x36});
    public static final byte[] EMVTAG_TVR = buildTag(new int[]{0x95});
    public static final byte[] EMVTAG_TXN_DATE = buildTag(new int[]{0x9a});
    public static final byte[] EMVTAG_TXN_TYPE = buildTag(new int[]{0x9c});
    public static final byte[] EMVTAG_AMOUNT = buildTag(new int[]{0x9f, 0x02});
    public static final byte[] EMVTAG_CURRENCY = buildTag(new int[]{0x5f, 0x2a});
    public static final byte[] EMVTAG_AIP = buildTag(new int[]{0x82});
    public static final byte[] EMVTAG_COUNTRY_CODE = buildTag(new int[]{0x9f, 0x1a});
    public static final byte[] EMVTAG_OTHER_AMOUNT = buildTag(new int[]{0x9f, 0x03});
    public static final byte[] EMVTAG_TERM_CAP = buildTag(new int[]{0x9f, 0x33});
    public static final byte[] EMVTAG_CVM = buildTag(new int[]{0x9f, 0x34});
    public static final byte[] EMVTAG_TERM_TYPE = buildTag(new int[]{0x9f, 0x35});
    public static final byte[] EMVTAG_IFD = buildTag(new int[]{0x9f, 0x1E});
    public static final byte[] EMVTAG_DF = buildTag(new int[]{0x84});
    public static final byte[] EMVTAG_APP_VER = buildTag(new int[]{0x9f, 0x09});
    public static final byte[] EMVTAG_TXN_SN = buildTag(new int[]{0x9f, 0x41});
    public static final byte[] EMVTAG_CARD_ID = buildTag(new int[]{0x9f, 0x63});
    public static final byte[] EMVTAG_AID = buildTag(new int[]{0x4f});
    public static final byte[] EMVTAG_SCRIPT_RESULT = buildTag(new int[]{0xdf, 0x31});
    public static final byte[] EMVTAG_ARC = buildTag(new int[]{0x8a});
    public static final byte[] EMVTAG_ISS_COUNTRY_CODE = buildTag(new int[]{0x5f, 0x28});
    public static final byte[] EMVTAG_EC_AUTH_CODE = buildTag(new int[]{0x9f, 0x74});
    public static final byte[] EMVTAG_EC_BALANCE = buildTag(new int[]{0x9f, 0x79});
    public static final byte[] EMVTAG_TSI = buildTag(new int[]{0x9b});
    public static final byte[] EMVTAG_APP_LABEL = buildTag(new int[]{0x50});
    public static final byte[] EMVTAG_APP_NAME = buildTag(new int[]{0x9f, 0x12});


    // Writes the tag bytes in reverse order, zero-padded to four bytes.
    private static byte[] buildTag(int... tagBytes) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(4);
        for (int i = 0; i < tagBytes.length; i++) {
            // Reads from the end of the input: for {0x9f, 0x26} the loop writes 0x26 and then
            // 0x9f, and write(int) keeps only the low eight bits of each value.
            baos.write(tagBytes[tagBytes.length - i - 1]);
        }
        // Pads {0x9f, 0x26} with two zeros and {0x95} with three, giving four bytes each; an input
        // longer than four bytes gets no padding and yields a longer array.
        for (int i = 0; i < 4 - tagBytes.length; i++) {
            baos.write(0x00);
        }
        return baos.toByteArray();
    }

    /**
     * Packs 19 tags into 76 bytes. The IOException comes from OutputStream.write(byte[]);
     * ByteArrayOutputStream does not throw it.
     */
    public static byte[] getLakalaQueryBalanceTag() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(buildTag(new int[]{0x9f, 0x26}));
        baos.write(buildTag(new int[]{0x9f, 0x27}));
        baos.write(buildTag(new int[]{0x9f, 0x10}));
        baos.write(buildTag(new int[]{0x9f, 0x37}));
        baos.write(buildTag(new int[]{0x9f, 0x36}));
        baos.write(buildTag(new int[]{0x95}));
        baos.write(buildTag(new int[]{0x9a}));
        baos.write(buildTag(new int[]{0x9c}));
        baos.write(buildTag(new int[]{0x9f, 0x02}));
        baos.write(buildTag(new int[]{0x5f, 0x2a}));
        baos.write(buildTag(new int[]{0x82}));
        baos.write(buildTag(new int[]{0x9f, 0x1a}));
        baos.write(buildTag(new int[]{0x9f, 0x33}));
        baos.write(buildTag(new int[]{0x9f, 0x34}));
        baos.write(buildTag(new int[]{0x9f, 0x35}));
        baos.write(buildTag(new int[]{0x84}));
        baos.write(buildTag(new int[]{0x9f, 0x09}));
        baos.write(buildTag(new int[]{0x9f, 0x1e}));
        baos.write(buildTag(new int[]{0x9f, 0x03}));

        return baos.toByteArray();
    }

    /**
     * Packs 11 tags into 44 bytes, including 0xDF31, the same value as EMVTAG_SCRIPT_RESULT.
     */
    public static byte[] getLakalaScriptResultTag() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(buildTag(new int[]{0x9f, 0x33}));
        baos.write(buildTag(new int[]{0x95}));
        baos.write(buildTag(new int[]{0x9f, 0x37}));
        baos.write(buildTag(new int[]{0x9f, 0x1e}));
        baos.write(buildTag(new int[]{0x9f, 0x10}));
        baos.write(buildTag(new int[]{0x9f, 0x26}));
        baos.write(buildTag(new int[]{0x9f, 0x36}));
        baos.write(buildTag(new int[]{0x82}));
        baos.write(buildTag(new int[]{0xdf, 0x31}));
        baos.write(buildTag(new int[]{0x9f, 0x1a}));
        baos.write(buildTag(new int[]{0x9a}));
        return baos.toByteArray();
    }

    /**
     * Packs 12 bytes: the values of EMVTAG_APP_PAN, EMVTAG_TRACK2 and EMVTAG_APP_PAN_SN, in that
     * order.
     */
    public static byte[] getReadCardInfoTag() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(buildTag(new int[]{0x5a}));
        baos.write(buildTag(new int[]{0x57}));
        baos.write(buildTag(new int[]{0x5f, 0x34}));
        return baos.toByteArray();
    }

    /**
     * Packs 21 tags into 84 bytes. The first twelve tags match getLakalaQueryBalanceTag in the
     * same order. The rest cover that method's remaining tags in a different order, plus 0x9F41
     * and 0x9F63, so the two arrays differ from byte 48 onward.
     */
    public static byte[] getReservalTag() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(buildTag(new int[]{0x9f, 0x26}));// ac码
        baos.write(buildTag(new int[]{0x9f, 0x27}));//信息数据
        baos.write(buildTag(new int[]{0x9f, 0x10}));//IAD
        baos.write(buildTag(new int[]{0x9f, 0x37}));//随机数
        baos.write(buildTag(new int[]{0x9f, 0x36}));//ATC
        baos.write(buildTag(new int[]{0x95}));//TVR
        baos.write(buildTag(new int[]{0x9a}));//交易日期
        baos.write(buildTag(new int[]{0x9c}));//交易类型
        baos.write(buildTag(new int[]{0x9f, 0x02}));//授权金额
        baos.write(buildTag(new int[]{0x5f, 0x2a}));//交易货币代码
        baos.write(buildTag(new int[]{0x82}));//AIP
        baos.write(buildTag(new int[]{0x9f, 0x1a}));//交易国家代码
        // Position matters here: the packed array keeps write order, so moving a line changes
        // which four-byte slot each tag occupies.
        baos.write(buildTag(new int[]{0x9f, 0x03}));//其他金额
        baos.write(buildTag(new int[]{0x9f, 0x33}));//终端性能
        baos.write(buildTag(new int[]{0x9f, 0x34}));//持卡人认证方法Tag
        baos.write(buildTag(new int[]{0x9f, 0x35}));//终端类型
        baos.write(buildTag(new int[]{0x9f, 0x1e}));//IFD串号
        baos.write(buildTag(new int[]{0x84}));//DF名称
        baos.write(buildTag(new int[]{0x9f, 0x09}));//终端应用版本
        baos.write(buildTag(new int[]{0x9f, 0x41}));//交易序列计数器
        baos.write(buildTag(new int[]{0x9f, 0x63}));//PBOC 契约号

        return baos.toByteArray();
    }
}
