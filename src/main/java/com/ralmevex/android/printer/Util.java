/*
 * Holds byte helpers: a table-driven 16-bit checksum, two-byte little-endian length conversion,
 * and hex encoding and decoding. crc16 and setCRCIxrefen share the same update step, which indexes
 * both lookup tables by the low state byte XOR the input byte. crc16 returns the result, while
 * setCRCIxrefen writes it into a frame in place. main prints a sample hex string and length.
 */
package com.ralmevex.android.printer;

public class Util {
    /**
     * Both tables are indexed by a value masked to 0..255, so each must cover that whole range.
     */
    public static final byte[] LOOKUP1 = {0, 33, 66, 99, -124, -91, -58, -25, 8, 41, 74, 107, -116, -83, -50, -17, 49, 16, 115, 82, -75, -108, -9, -42, 57, 24, 123, 90, -67, -100, -1, -34, 98, 67, 32, 1, -26, -57, -92, -123, 106, 75, 40, 9, -18, -49, -84, -115, 83, 114, 17, 48, -41, -10, -107, -76, 91, 122, 25, 56, -33, -2, -99, -68, -60, -27, -122, -89, 64, 97, 2, 35, -52, -19, -114, -81, 72, 105, 10, 43, -11, -44, -73, -106, 113, 80, 51, 18, -3, -36, -65, -98, 121, 88, 59, 26, -90, -121, -28, -59, 34, 3, 96, 65, -82, -113, -20, -51, 42, 11, 104, 73, -105, -74, -43, -12, 19, 50, 81, 112, -97, -66, -35, -4, 27, 58, 89, 120, -120, -87, -54, -21, 12, 45, 78, 111, -128, -95, -62, -29, 4, 37, 70, 103, -71, -104, -5, -38, 61, 28, 127, 94, -79, -112, -13, -46, 53, 20, 119, 86, -22, -53, -88, -119, 110, 79, 44, 13, -30, -61, -96, -127, 102, 71, 36, 5, -37, -6, -103, -72, 95, 126, 29, 60, -45, -14, -111, -80, 87, 118, 21, 52, 76, 109, 14, 47, -56, -23, -118, -85, 68, 101, 6, 39, -64, -31, -126, -93, 125, 92, 63, 30, -7, -40, -69, -102, 117, 84, 55, 22, -15, -48, -77, -110, 46, 15, 108, 77, -86, -117, -24, -55, 38, 7, 100, 69, -94, -125, -32, -63, 31, 62, 93, 124, -101, -70, -39, -8, 23, 54, 85, 116, -109, -78, -47, -16};
    public static final byte[] LOOKUP2 = {0, 16, 32, 48, 64, 80, 96, 112, -127, -111, -95, -79, -63, -47, -31, -15, 18, 2, 50, 34, 82, 66, 114, 98, -109, -125, -77, -93, -45, -61, -13, -29, 36, 52, 4, 20, 100, 116, 68, 84, -91, -75, -123, -107, -27, -11, -59, -43, 54, 38, 22, 6, 118, 102, 86, 70, -73, -89, -105, -121, -9, -25, -41, -57, 72, 88, 104, 120, 8, 24, 40, 56, -55, -39, -23, -7, -119, -103, -87, -71, 90, 74, 122, 106, 26, 10, 58, 42, -37, -53, -5, -21, -101, -117, -69, -85, 108, 124, 76, 92, 44, 60, 12, 28, -19, -3, -51, -35, -83, -67, -115, -99, 126, 110, 94, 78, 62, 46, 30, 14, -1, -17, -33, -49, -65, -81, -97, -113, -111, -127, -79, -95, -47, -63, -15, -31, 16, 0, 48, 32, 80, 64, 112, 96, -125, -109, -93, -77, -61, -45, -29, -13, 2, 18, 34, 50, 66, 82, 98, 114, -75, -91, -107, -123, -11, -27, -43, -59, 52, 36, 20, 4, 116, 100, 84, 68, -89, -73, -121, -105, -25, -9, -57, -41, 38, 54, 6, 22, 102, 118, 70, 86, -39, -55, -7, -23, -103, -119, -71, -87, 88, 72, 120, 104, 24, 8, 56, 40, -53, -37, -21, -5, -117, -101, -85, -69, 74, 90, 106, 122, 10, 26, 42, 58, -3, -19, -35, -51, -67, -83, -99, -115, 124, 108, 92, 76, 60, 44, 28, 12, -17, -1, -49, -33, -81, -65, -113, -97, 110, 126, 78, 94, 46, 62, 14, 30};

    /**
     * The state starts at {0, 0} and is returned as {crc[0], crc[1]}; empty input returns {0, 0}.
     */
    public static byte[] crc16(byte[] str) {
        byte[] crc = new byte[2];
        for (int i = 0; i < str.length; i++) {
            // Masking turns the sign-extended XOR into a non-negative index from 0 to 255.
            short val = (short) ((crc[1] ^ str[i]) & 255);
            // crc[1] must be computed before crc[0] is overwritten, because it reads the old
            // crc[0].
            crc[1] = (byte) (LOOKUP2[val] ^ crc[0]);
            crc[0] = LOOKUP1[val];
        }
        return crc;
    }

    // CRC over bytes 3 .. length-5, written into positions length-4 and length-3
    public static void setCRCIxrefen(byte[] str) {
        // Frames shorter than 4 bytes make the write indices negative and throw; with length 10,
        // bytes 3 to 5 are summed, the checksum lands at 6 and 7, and bytes 8 and 9 are left
        // untouched.
        int start = 3;
        byte[] crc = new byte[2];
        while (true) {
            int i = start;
            if (i < str.length - 4) {
                short val = (short) ((crc[1] ^ str[i]) & 255);
                crc[1] = (byte) (LOOKUP2[val] ^ crc[0]);
                crc[0] = LOOKUP1[val];
                start = i + 1;
            } else {
                str[str.length - 4] = crc[0];
                str[str.length - 3] = crc[1];
                return;
            }
        }
    }

    public static String toHex(byte[] buf) {
        // Each byte becomes two uppercase digits, and empty input gives an empty string; e.g. byte
        // -1 gives "FF".
        StringBuffer result = new StringBuffer(buf.length * 2);
        for (int i = 0; i < buf.length; i++) {
            // The shift sign-extends negative bytes, so the & 15 is what keeps only the high
            // nibble.
            result.append(Character.toUpperCase(Character.forDigit((buf[i] >> 4) & 15, 16)));
            result.append(Character.toUpperCase(Character.forDigit(buf[i] & 15, 16)));
        }
        return result.toString();
    }

    public static short getLength(byte len1, byte len2) {
        // len1 is masked to an unsigned value but len2 is shifted signed, so {38, 1} gives 38 +
        // 256 = 294, while a negative len2 gives a negative result.
        return (short) ((len1 & 255) + (len2 << 8));
    }

    public static byte[] writeShort(int value) {
        byte[] buf = new byte[2];
        // Writes the value little-endian and keeps only its low 16 bits; e.g. 294 gives {38, 1},
        // which getLength turns back into 294.
        buf[0] = (byte) ((value >>> 0) & 255);
        buf[1] = (byte) ((value >>> 8) & 255);
        return buf;
    }

    public static byte[] hexToBuffer(String hex) throws NumberFormatException {
        int length = hex.length();
        // An odd digit count rounds up, and an empty string returns an empty array.
        byte[] outputBuffer = new byte[(length + 1) / 2];
        int i = 0;
        byte current = 0;
        int index = 0;
        // true while the next digit is a high nibble; an odd-length string starts with a low nibble
        boolean marker = length % 2 == 0;
        while (i < length) {
            char digit = hex.charAt(i);
            if (digit < '0' || digit > '9') {
                if (digit >= 'A' && digit <= 'F') {
                    // '\n' is 10, so 'A' to 'F' map to 10 to 15; lowercase is handled the same
                    // way.
                    digit = (char) ('\n' + (digit - 'A'));
                } else if (digit < 'a' || digit > 'f') {
                    throw new NumberFormatException("Invalid hex digit '" + digit + "'.");
                } else {
                    digit = (char) ('\n' + (digit - 'a'));
                }
            } else {
                digit = (char) (digit - '0');
            }
            if (marker) {
                // A high nibble is only held here until the following digit completes the byte.
                current = (byte) (digit << 4);
            } else {
                // Example "ABC": 'A' alone becomes byte 0x0A, then 'B' and 'C' form 0xBC, giving
                // {0x0A, 0xBC}.
                current = (byte) (digit + current);
                int index2 = index + 1;
                outputBuffer[index] = current;
                index = index2;
            }
            i++;
            marker = !marker;
        }
        return outputBuffer;
    }

    public static void main(String[] args) {
        // Prints "2601" and then 294.
        byte[] buf = {38, 1};
        System.out.println(toHex(buf));
        byte len1 = buf[0];
        byte len2 = buf[1];
        short length = getLength(len1, len2);
        System.out.println(length);
    }
}
