/*
 * Builds command frames for the serial link as byte arrays. wrapCommand frames a pattern as 0x02
 * 0x61, then the byte-stuffed sequence, pattern and CRC, then 0x1b 0x03. encodeCommand first
 * patches two bytes of fourthPattern and then wraps it. encodeTypeB and encodeTypeC put only a
 * stuffed sequence byte behind 0x02 and 0x62 or 0x64.
 */
package com.alvetor.sensor;

import com.ixrefen.protocol.codec.FrameCodec;

public class ProtocolBase implements CodeTables {

  public static boolean alternate = false;

  public byte[] encodeCommand(byte seq) {
    // Writes into fourthPattern in place, so the patched bytes stay for every later user of that
    // array. Byte 25 gets 0x2C while alternate is false and 0x3C otherwise.
    fourthPattern[4] = (byte) 0x15;

    if (alternate == false) {
      fourthPattern[25] = (byte) 0x2C;
      alternate = false;
    } else {
      fourthPattern[25] = (byte) 0x3C;
    }

    return wrapCommand(fourthPattern, seq);
  }

  public byte[] wrapCommand(byte[] pattern, byte seq) {
    // command:       02 61 P1 1B 03
    // ---------
    // bytestuffed P1:  SEQ PAYLOAD CRC CRC

    // seq
    byte[] p1 = new byte[pattern.length + 3];
    p1[0] = seq;
    System.arraycopy(pattern, 0, p1, 1, pattern.length);

    // crc
    byte[] crc = FrameCodec.crc16(pattern);
    // The CRC covers only the pattern, not the sequence byte, and its two bytes fill the last two
    // slots.
    p1[p1.length - 2] = crc[0];
    p1[p1.length - 1] = crc[1];

    // bytestuffing
    p1 = FrameCodec.stuff(p1);

    // ll
    int ll = p1.length + 2 + 2;
    // ll is the stuffed length plus two leading and two trailing bytes. A 26-byte pattern gives 29
    // bytes before stuffing, and 33 in all if stuffing adds none.
    byte[] p2 = new byte[ll];

    // stx 0x61
    p2[0] = 0x02;
    p2[1] = 0x61;

    // p1
    System.arraycopy(p1, 0, p2, 2, p1.length);

    // etx 1b 03
    p2[p2.length - 2] = 0x1B;
    p2[p2.length - 1] = 0x03;

    return p2;
  }

  public byte[] encodeTypeB(byte seq) throws Exception {	
		// Has no CRC or trailer: only 0x02 0x62 and the stuffed sequence byte, with the array
		// sized from whatever stuffByte returns.
		byte[] p1 = FrameCodec.stuffByte(seq);
		byte[] p2 = new byte[2 + p1.length];
		p2[0] = 0x02;
		p2[1] = 0x62;	// 'b'
		System.arraycopy(p1, 0, p2, 2, p1.length);
		return p2;
	}	

	public byte[] encodeTypeC(byte seq) throws Exception {	
		// Same as encodeTypeB, with 0x64 as the second byte.
		byte[] p1 = FrameCodec.stuffByte(seq);
		byte[] p2 = new byte[2 + p1.length];
		p2[0] = 0x02;
		p2[1] = 0x64;	// 'd'
		System.arraycopy(p1, 0, p2, 2, p1.length);	
		return p2;
	}  
}
