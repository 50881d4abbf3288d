// Stand-in for FastBle's HexUtil (com.clj.fastble): bytes as lower-case hex characters.
package com.clj.fastble.utils;

public class HexUtil {
    public static char[] encodeHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = Character.forDigit((data[i] >> 4) & 0xf, 16);
            out[2 * i + 1] = Character.forDigit(data[i] & 0xf, 16);
        }
        return out;
    }
}
