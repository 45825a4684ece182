package com.alvetor.sensor;

import com.ralmevex.android.printer.Util;

/**
 * Tables shared by the sensor protocol classes: the two CRC-16 lookup tables (the printer's, one
 * copy) and the command pattern that ProtocolBase.encodeCommand fills in.
 */
public interface CodeTables {

    byte[] forwardTable = Util.LOOKUP1;

    byte[] inverseTable = Util.LOOKUP2;

    byte[] fourthPattern = new byte[26];
}
