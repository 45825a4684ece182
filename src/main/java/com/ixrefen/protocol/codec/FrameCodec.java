/*
 * Frame helpers used by the reader. stuff and unstuff are inverse codecs that escape 0x11, 0x13
 * and 0x1b, and stuffedLength sizes the stuffed output in advance. crc16 builds a two-byte
 * checksum from two lookup tables, and readHexInt turns a two-byte field into an int by way of its
 * hex text.
 */
package com.ixrefen.protocol.codec;

import com.alvetor.sensor.CodeTables;
import com.alvetor.sensor.DebugLog;

public class FrameCodec implements CodeTables {

    public static byte[] stuffByte(byte b) {
        return stuff(new byte[]{b});
    }

    // Escapes 0x11, 0x13 and 0x1b with a leading 0x1b.
    public static byte[] stuff(byte[] bytes) {
        int pos = 0;

        // The output is sized exactly, one extra byte per escaped byte: {0x11, 0x41} becomes
        // {0x1b, 0x12, 0x41}.
        int newSize = stuffedLength(bytes);

        byte[] newi = new byte[newSize];

        try {
            for (int i = 0; i < bytes.length; i++) {
                switch (bytes[i]) {
                    case 0x1b:
                        newi[pos] = (byte) 0x1b;
                        pos++;
                        newi[pos] = (byte) 0x1b;
                        pos++;
                        break;
                    case 0x11:
                        newi[pos] = (byte) 0x1b;
                        pos++;
                        newi[pos] = (byte) 0x12;
                        pos++;
                        break;
                    case 0x13:
                        newi[pos] = (byte) 0x1b;
                        pos++;
                        newi[pos] = (byte) 0x14;
                        pos++;
                        break;
                    default:
                        newi[pos] = bytes[i];
                        pos++;
                        break;
                }

            }
        } catch (Exception e) {
        }
        return newi;
    }

    public static byte[] unstuff(byte[] bytes) {
        ByteAccumulator sp = new ByteAccumulator();

        try {
            for (int i = 0; i < bytes.length; i++) {
                switch (bytes[i]) {
                    case 0x1b:

                        // A 0x1b followed by any other byte drops both bytes. A 0x1b as the last
                        // byte makes bytes[i + 1] throw; the exception is logged and the bytes
                        // decoded so far are returned.
                        switch (bytes[i + 1]) {
                            case 0x1b:
                                sp.appendByte((byte) 0x1b);
                                break;
                            case 0x12:
                                sp.appendByte((byte) 0x11);
                                break;
                            case 0x14:
                                sp.appendByte((byte) 0x13);
                                break;
                        }

                        i++;
                        break;

                    default:
                        sp.appendByte(bytes[i]);
                        break;
                }
            }
        } catch (Exception eR) {
            DebugLog.log("Exception while unstuffing: " + eR);
        }
        // Null when nothing was appended, such as for empty input, which is why callers check for
        // null.
        return sp.getData();
    }

    public static int readHexInt(byte[] bytes, int position, boolean reverse){
        byte[] buffer = new byte[2];

        // reverse=false reads low byte first, so {0x10, 0x00} gives "0010", which is 16.
        // reverse=true gives "1000", which is 4096. The result is always between 0 and 65535.
        if(reverse){
            buffer[0] = bytes[position];
            buffer[1] = bytes[position + 1];
        } else {
            buffer[0] = bytes[position + 1];
            buffer[1] = bytes[position];
        }
        return Integer.parseInt(HexUtil.toHex(buffer), 16);
    }

    public static byte[] crc16(byte[] chunk) {
        /**
         * Calculate the CRC for the supplied byte array.
         *
         * @param chunk byte[]: the message for the CRC calc.
         * @return crc byte[2]:
         */

        int i;
        short j;
        byte[] newMessage = chunk;
        byte[] crc = new byte[2];
        for (i = 0; i < newMessage.length; i++) {
            // The checksum starts at {0, 0}, and empty input returns that unchanged. Each step
            // indexes both tables by crc[1] XOR the next byte, masked to 0..255.
            j = (short) ((crc[1] ^ newMessage[i]) & 0xFF);
            crc[1] = (byte) (inverseTable[j] ^ crc[0]);
            crc[0] = forwardTable[j];
        }

        return crc;
    }

	public static int stuffedLength(byte[] bytes) {
		int sizing = bytes.length;

		for (int m = 0; m < bytes.length; m++) {
			switch (bytes[m]) {
				case 0x1b:
				case 0x11:
				case 0x13:
					sizing++;
					break;
			}
		}
		return sizing;
	}

    /**
     * getResponse treats these two values as the end of a reply unless the status byte is 0x71.
     */
    public static boolean isNotReserved(byte b){
        return (b != (byte) 0xA1 && b != (byte) 0xE1);
    }

}
