// Stand-in for the POS terminal SDK's M3 hex utility (not served): hex digits to bytes.
package com.velrorio.cloudpos.util;

public class M3HexUtil {
    public static byte[] hexStringToByte(String hex) {
        return HexUtil.hexStringToByte(hex);
    }
}
