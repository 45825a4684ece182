/*
 * Converts between bytes and hex text. toHex writes two uppercase digits per byte, high nibble
 * first. fromHex parses digits of either case back into bytes, two per byte.
 */
package com.ixrefen.protocol.codec;

public class HexUtil
{
    private final static char[] hexDigits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Static and rewritten for every digit fromHex parses, so all callers and threads share it.
     */
    public static int lastNibble = 0;

    public static String toHex(byte[] a)
    {

        return toHex(a, 0, a.length);
    }

  public static String toHex(byte[] a, int offset, int count) {
    int lastarrayindex = offset + count;
    // Reads a[offset] through a[offset + count - 1]: {0x0A, 0xFF} gives "0AFF".
    StringBuffer buffer = new StringBuffer(count * 2);
    for (int i = offset; i < lastarrayindex; i++) {
      byte b = a[i];

      appendHexByte(b, buffer);

    }

    return buffer.toString();

  }

    private static void appendHexByte(byte b, StringBuffer buffer)
    {

        // Masking before the shift keeps sign extension out, so a byte of 0xFF gives digits 15 and
        // 15, written as "FF".
        char beg = hexDigits[(b & 0xf0) >> 4];
        char end = hexDigits[b & 0x0f];

        buffer.append(beg);
        buffer.append(end);

    }

    // An odd-length string starts with a low nibble.
    public static byte[] fromHex(String s) throws NumberFormatException
    {
        int i = 0;
        // first marks that the next digit is a high nibble. For "ABC", buf holds 2 bytes: 'A' is
        // stored alone as 0x0A, then 'B' and 'C' give 0xBC. An empty string returns an empty
        // array.
        boolean first = s.length() % 2 != 1;
        int len = s.length();
        byte[] buf = new byte[(len + 1) / 2];
        byte b = 0;
        int pos = 0;

        for (i = 0; i < len; i++)
        {
            char c0 = s.charAt(i);
            if ((c0 >= '0') && (c0 <= '9'))
            {
                lastNibble = c0 - '0';
            }
            else if ((c0 >= 'A') && (c0 <= 'F'))
            {
                lastNibble = (c0 - 'A') + 10;
            }
            else if ((c0 >= 'a') && (c0 <= 'f'))
            {
                lastNibble = (c0 - 'a') + 10;
            }
            else
            {
                // Any other character, including spaces or a "0x" prefix, aborts the whole parse.
                throw new NumberFormatException("Invalid hex digit '" + c0
                        + "'.");
            }

            if (first)
            {
                b = (byte) (lastNibble << 4);
            }
            else
            {
                b = (byte) (b + (byte) lastNibble);
                buf[pos++] = b;
            }
            first = !first;
        }

        return buf;
    }

}
