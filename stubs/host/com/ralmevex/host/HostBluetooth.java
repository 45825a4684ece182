// Stand-in for the phone's Bluetooth on the Robolectric host (robolectric.properties registers its shadows): the
// adapter is on, with the two device stand-ins paired, ReceiptPrinter and FingerprintSensor; an RFCOMM socket to
// either connects to that stand-in: what the app writes goes to the device, what the device sends is read back.
package com.ralmevex.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class HostBluetooth {

    private static final String[][] PAIRED = {
            {ReceiptPrinter.ADDRESS, ReceiptPrinter.NAME}, {FingerprintSensor.ADDRESS, FingerprintSensor.NAME}};

    /** The phone's adapter: on, with the stand-ins paired. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowAdapter extends ShadowBluetoothAdapter {

        @RealObject
        private BluetoothAdapter adapter;

        public ShadowAdapter() {
            setState(BluetoothAdapter.STATE_ON);
        }

        @Implementation
        protected Set<BluetoothDevice> getBondedDevices() {
            Set<BluetoothDevice> bonded = new HashSet<>(super.getBondedDevices());
            for (String[] paired : PAIRED) {
                BluetoothDevice device = adapter.getRemoteDevice(paired[0]);
                ShadowBluetoothDevice shadow = Shadow.extract(device);
                shadow.setName(paired[1]);
                shadow.setBondState(BluetoothDevice.BOND_BONDED);
                bonded.add(device);
            }
            return bonded;
        }
    }

    /** A remote device: its RFCOMM socket, by service record or by channel, leads to the device at its address. */
    @Implements(BluetoothDevice.class)
    public static class ShadowDevice extends ShadowBluetoothDevice {

        @RealObject
        private BluetoothDevice device;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            return socket();
        }

        @Implementation
        protected BluetoothSocket createRfcommSocket(int channel) {
            return socket();
        }

        private BluetoothSocket socket() {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ((ShadowSocket) Shadow.extract(socket)).address = device.getAddress();
            return socket;
        }
    }

    /** The phone's end of a link: connect reaches the stand-in at the address, or fails as with no device there. */
    @Implements(BluetoothSocket.class)
    public static class ShadowSocket extends ShadowBluetoothSocket {

        private String address;
        private final Received received = new Received();
        private OutputStream device;

        @Implementation
        protected void connect() throws IOException {
            if (ReceiptPrinter.ADDRESS.equals(address)) {
                device = new ReceiptPrinter();
            } else if (FingerprintSensor.ADDRESS.equals(address)) {
                device = new FingerprintSensor(received);
            } else {
                throw new IOException("read failed, socket might closed or timeout, read ret: -1");
            }
        }

        @Implementation
        protected InputStream getInputStream() {
            return received;
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return device;
        }

        @Implementation
        protected void close() throws IOException {
            if (device != null) {
                device.close();
            }
            received.close();
        }
    }

    /** What the device sent and the app has not read yet; a read waits for a byte or for the link to close. */
    static class Received extends InputStream {

        private final ArrayDeque<Byte> bytes = new ArrayDeque<>();
        private boolean closed;

        synchronized void send(byte[] sent) {
            for (byte b : sent) {
                bytes.add(b);
            }
            notifyAll();
        }

        @Override
        public synchronized int read() throws IOException {
            while (bytes.isEmpty() && !closed) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            return bytes.isEmpty() ? -1 : bytes.poll() & 0xff;
        }

        @Override
        public synchronized int available() {
            return bytes.size();
        }

        @Override
        public synchronized void close() {
            closed = true;
            notifyAll();
        }
    }
}
