// Stand-in for a Bluetooth (serial port profile) receipt printer, paired on the phone (HostBluetooth): each connection
// is one print job; it keeps the ESC/POS bytes that the app wrote, in the order printed, for a run to read (printed()).
package com.ralmevex.host;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReceiptPrinter extends ByteArrayOutputStream {

    static final String ADDRESS = "00:12:6F:3A:51:0C";
    static final String NAME = "Receipt Printer";

    private static final List<byte[]> PRINTED = new CopyOnWriteArrayList<>();

    /** The bytes of each job printed so far, the last one last. */
    public static List<byte[]> printed() {
        return PRINTED;
    }

    /** The job ends when the app closes the link. */
    @Override
    public void close() {
        PRINTED.add(toByteArray());
    }
}
