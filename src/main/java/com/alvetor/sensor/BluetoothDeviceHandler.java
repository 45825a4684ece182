/*
 * Maintains one Bluetooth RFCOMM link to a device and exposes it through SerialLink as blocking
 * frame reads and writes. connect starts a ConnectThread that opens the socket. On success that
 * thread calls connected, which builds a ConnectedThread around the socket streams, marks the link
 * connected and sends an opening frame. ConnectedThread is never started, so its read and write
 * methods run on the caller's thread. State changes (what 1, arg1 = state), the device name (what
 * 4) and toasts (what 5) go to the Handler from setHandler, which must be set before connect. A
 * failed write reports the loss and reconnects to the last device given to a ConnectThread.
 */
package com.alvetor.sensor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrefen.protocol.codec.ByteAccumulator;
import com.ixrefen.protocol.codec.HexUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.Vector;

public class BluetoothDeviceHandler implements SerialLink {
    /**
     * Handler that receives state changes, the device name and toast messages
     */
    private Handler handler;

    public boolean[] flags = null;

    // Member fields
    private final BluetoothAdapter adapter;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    /**
     * Starts at 0 and stop sets it back to 0, which differs from stateNone (1), the value failed
     * or lost connections set. ConnectedThread.writeFrame sends only while this equals
     * stateConnected.
     */
    private int state;
    public boolean sendingEnabled = false;
    public boolean ackPending = false;

    /**
     * Scratch array shared by wrapHeaderA and wrapHeaderB. Payload length is masked to 0–255, so
     * the highest index written is 258, inside the 500 bytes.
     */
    byte[] buffer = new byte[500];
    /**
     * Sequence byte in the second position of each header-A frame; it toggles between 0x00 and
     * 0x40 after every wrapped frame, so consecutive frames alternate.
     */
    public byte sequenceA = 0;
    byte headerA = 0x42;

    /**
     * Toggles the same way as sequenceA, but separately, for header-B frames.
     */
    public byte sequenceB = 0;
    byte headerB = 0x42;

    private Context context = null;
    private boolean secure = false;

    private Vector pending = new Vector();

    private String databaseName = "trailCheckDB";

    public int counter = 0;
    // internal handler states
    public final int stateNone = 1;
    public final int stateConnecting = 2;
    public final int stateConnected = 3;

    public BluetoothDeviceHandler(Context context) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.state = 0;
        this.context = context;
    }

    public void setHandler(Handler h) {
        handler = h;
    }

    // message 1: state change
    private synchronized void setState(int state) {
        this.state = state;
        handler.obtainMessage(1, state, -1)
                .sendToTarget();
    }

    /**
     * Static, so it is shared by all instances; each ConnectThread stores its device here and
     * reconnect connects to it again.
     */
    private static BluetoothDevice lastDevice = null;

    /**
     * Cancels any pending attempt and any open link, closing their sockets, then starts a new
     * connection to lastDevice.
     */
    public synchronized void reconnect() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        connect(lastDevice);
    }

    /**
     * A pending attempt is closed only while the state is connecting; an open link is always
     * closed before a fresh ConnectThread starts.
     */
    public synchronized void connect(BluetoothDevice device) {
        if (state == stateConnecting) {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        connectThread = new ConnectThread(device);
        connectThread.start();
        setState(stateConnecting);
    }

    /**
     * Called by ConnectThread.run after socket.connect succeeds.
     */
    public synchronized void connected(BluetoothSocket socket,
                                       BluetoothDevice device) {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        connectedThread = new ConnectedThread(socket);
        // Must come before the opening write, because ConnectedThread.writeFrame returns null
        // without sending unless the state equals stateConnected.
        setState(stateConnected);
        // Sends the fixed opening bytes as they are, with no header wrapping, and reads no reply
        // because the expected length is 0.
        writeFrame(HexUtil.fromHex("8ac99204" + "5f"), (byte) 0, false);
        // message 4: device name
        Message msg = handler.obtainMessage(4);

        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public synchronized void stop() {
        Log.d("BluetoothDeviceHandler", "stop");
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        // Posts 0 rather than stateNone, so a requested stop sends a different state value than a
        // failed or lost link.
        setState(0);
    }

    @Override
    public byte[] readFrame(byte begin, byte end) throws Exception {
        // Needs an established link; connectedThread is null before connected runs and after stop.
        return connectedThread.readFrame(begin, end);
    }

    @Override
    public byte[] readAckNak() {
        // Returns what ConnectedThread.readAckNak gives, which is null on a read error; the empty
        // array is returned only if that call itself throws.
        byte[] rframe = new byte[0];
        try {
            rframe = connectedThread.readAckNak();
        } catch (Exception ex) {

            DebugLog.log("Exception in Acknowledgement" + ex);
        }
        return rframe;
    }

    /**
     * Discards the bytes buffered right now and returns the count available() reported.
     */
    public int skipAvailable() throws IOException {
        return connectedThread.skipAvailable();
    }

    @Override
    public byte[] writeFrame(byte[] protocolMessage,
                             byte expectedResponseLength, boolean useHeaderA) {
        // useHeaderA turns on header-A wrapping; write always passes false for header B.
        return connectedThread.write(protocolMessage, expectedResponseLength,
                useHeaderA);
    }

    @Override
    public void drain() {
        // Reads and discards input until nothing is buffered.
        connectedThread.drain();
    }

    // message 5: toast
    private void notifyConnectFailed() {
        setState(stateNone);

        Message msg = handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", "Unable to connect device");
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Unlike a failed connect, a lost link is followed by reconnect to lastDevice right after the
     * toast.
     */
    private void notifyConnectionLost() {
        setState(stateNone);

        Message msg = handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", "Device connection was lost");
        msg.setData(bundle);
        handler.sendMessage(msg);

        reconnect();
    }

    /**
     * This thread runs while attempting to make an outgoing connection with a
     * device. It runs straight through; the connection either succeeds or
     * fails.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket socket;
        private final BluetoothDevice device;

        public ConnectThread(BluetoothDevice device) {
            this.device = device;
            // Recorded before the socket is created, so reconnect targets this device even if
            // socket creation fails.
            lastDevice = device;
            BluetoothSocket tmp = null;

            // Get a BluetoothSocket for a connection with the
            // given BluetoothDevice
            try {
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

                // reflection call to createRfcommSocket on channel 1
                Class[] paramTypes = new Class[1];
                paramTypes[0] = Integer.TYPE;

                Method secMethod = device.getClass().getMethod(
                        "createRfcommSocket", paramTypes);
                Object[] params = new Object[1];
                params[0] = Integer.valueOf(1);

                // Channel 1 is passed as a fixed value; any exception from the reflective call
                // leaves tmp null, and run then reports a failed connect.
                tmp = (BluetoothSocket) secMethod.invoke(device, params);

            } catch (Exception e) {
                Log.e("BluetoothDeviceHandler", "create() failed", e);
            }
            socket = tmp;
        }

        @Override
        public void run() {
            setName("ConnectThread");

            // Always cancel discovery before connecting
            adapter.cancelDiscovery();

            // A null socket means creation failed in the constructor, so failure is reported
            // instead of calling connect.
            if (socket == null) {
                notifyConnectFailed();
                return;
            }

            // Make a connection to the BluetoothSocket
            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                socket.connect();
            } catch (IOException e) {

                // Closes the half-open socket before reporting the failure.
                try {
                    socket.close();
                } catch (IOException e2) {
                    Log.e("BluetoothDeviceHandler",
                            "unable to close() socket during connection failure",
                            e2);
                }

                notifyConnectFailed();
                return;
            }

            // Reset the ConnectThread because we're done
            synchronized (BluetoothDeviceHandler.this) {
                // Cleared under the handler's lock before connected runs, because connected
                // cancels any non-null connectThread, which would close the socket that just
                // connected.
                connectThread = null;
            }

            // Hand the socket over to the connected state
            connected(socket, device);
        }

        /**
         * Closing the socket makes a blocking connect throw, so run ends through the failure path.
         */
        public void cancel() {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e("BluetoothDeviceHandler", "close() of connect socket failed", e);
            }
        }
    }

    /**
     * Holds the streams of a connected socket and performs all reads and
     * writes on them.
     */
    private class ConnectedThread extends Thread {
        private BluetoothSocket socket;
        private InputStream input;
        private OutputStream output;

        /**
         * Stream errors are only logged, and input or output then stays null.
         */
        public ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e("BluetoothDeviceHandler", "temp sockets not created", e);
            }

            input = tmpIn;
            output = tmpOut;
        }

        /**
         * Does nothing: the thread is never started, and all I/O happens in the methods below on
         * the caller's thread.
         */
        @Override
        public void run() {
        }

        public void cancel() {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e("BluetoothDeviceHandler", "close() of connect socket failed", e);
            }
        }

        /**
         * Applies header A as the caller chooses and never header B.
         */
        public byte[] write(byte[] payload, byte expectedResponseLength, boolean isSeqEnabled) {
            return writeFrame(payload, expectedResponseLength, isSeqEnabled, false);
        }

        /**
         * Wraps with header A, then optionally wraps that whole frame again with header B, writes
         * and flushes. It then blocks until exactly expectedResponseLength bytes arrive. A zero or
         * negative length returns null without reading, and a byte above 127 counts as negative.
         * For example, a 2-byte payload with isSeqEnabled goes out as a 6-byte frame.
         */
        public byte[] writeFrame(byte[] payload, byte expectedResponseLength, boolean isSeqEnabled, boolean useHeaderB) {
            byte[] returnBytes = null;
            if (state != stateConnected)
                return null;
            byte[] buffer;
            buffer = isSeqEnabled ? wrapHeaderA(payload) : payload;
            buffer = useHeaderB ? wrapHeaderB(buffer) : buffer;
            ByteAccumulator bos = new ByteAccumulator();
            try {
                output.write(buffer);
                output.flush();
                if (expectedResponseLength > 0) {
                    for (byte a = 0; a < expectedResponseLength; a++) {
                        // read() returns -1 at end of stream, which is stored here as 0xFF.
                        bos.appendByte((byte) input.read());
                    }
                    returnBytes = bos.getData();
                }
            } catch (IOException e) {
                // An I/O error posts two toasts (out of range, then connection lost), sets the
                // state to none and reconnects; the method then returns null.
                Log.e("BluetoothDeviceHandler", "disconnected", e);
                String message = "Disconnected - out of range";
                Message msg = handler.obtainMessage(5);
                Bundle bundle = new Bundle();
                bundle.putString("toast", message);
                msg.setData(bundle);
                handler.sendMessage(msg);
                notifyConnectionLost();
            } catch (Exception ex) {
                // Any other failure only posts a toast, and the state is left as it was.
                String m = "Exception while sending data to IMPRESS";
                Message msg2 = handler.obtainMessage(5);
                Bundle bundle2 = new Bundle();
                bundle2.putString("toast", m);
                msg2.setData(bundle2);
                handler.sendMessage(msg2);
            }
            return returnBytes;
        }

        /**
         * Skips input until the begin byte, then collects bytes up to an end byte that follows an
         * unescaped 0x1b. Inside a frame, 0x1b is escaped by doubling it. k holds the previous
         * byte and p the one before that. Blocks until a whole frame arrives.
         */
        public byte[] readFrame(byte begin, byte end) throws Exception {
            byte[] buffer = null;
            ByteAccumulator bos = new ByteAccumulator();
            byte k;
            do {
                k = (byte) input.read();
            } while (k != begin);
            bos.appendByte(k);
            byte p = 0;

            // a frame ends with an unescaped 0x1b followed by the end byte
            while (true) {
                byte next = (byte) input.read();
                bos.appendByte(next);
                if ((next == end) && (k == 0x1b)) {
                    if (p != 0x1b) {

                        byte[] resp = bos.getData();
                        return resp.length != 0 ? resp : buffer;
                    } else {
                        byte[] resp = bos.getData();
                        int count = 0;
                        // Both bytes before end are 0x1b, so further 0x1b bytes before p are
                        // counted; starting at length-4 skips end, k and p. An odd count makes the
                        // whole run odd, so its last 0x1b is unescaped. In ... 1b 1b 1b 03 the
                        // count is 1 and the frame ends; in ... 41 1b 1b 03 the count is 0, the
                        // pair is an escaped 0x1b, and reading continues.
                        int i = resp.length - 4;

                        while (resp[i--] == 0x1b) {
                            count++;
                        }
                        if (count % 2 != 0) {

                            resp = bos.getData();
                            return resp.length != 0 ? resp : buffer;
                        }
                    }
                }
                p = k;
                k = next;
            }
        }

        /**
         * Lays out header, sequence byte, length byte, payload and an XOR checksum of all
         * preceding bytes in the shared buffer. It then toggles sequenceA and returns a copy of
         * the dataLength + 4 bytes used; a 2-byte payload yields 6 bytes.
         */
        private byte[] wrapHeaderA(byte[] protocolMessage) {
            // The mask keeps dataLength within 0–255, so the copy and the checksum stay inside the
            // 500-byte buffer.
            int dataLength = protocolMessage.length & 0x00FF;
            buffer[0] = headerA;
            buffer[1] = sequenceA;
            buffer[2] = HexUtil.fromHex(Integer.toHexString(protocolMessage.length))[0];
            for (int i = 0; i < dataLength; i++)
                buffer[i + 3] = protocolMessage[i];
            buffer = appendChecksum(buffer, dataLength + 3);
            if (sequenceA == 0x00)
                sequenceA = 0x40;
            else
                sequenceA = 0x00;
            // Copies the frame out because buffer is overwritten by the next wrap.
            byte[] b = new byte[dataLength + 4];
            System.arraycopy(buffer, 0, b, 0, b.length);
            return b;
        }

        /**
         * Same layout as wrapHeaderA, using headerB and toggling sequenceB. After wrapHeaderA has
         * run, its payload is the whole header-A frame.
         */
        private byte[] wrapHeaderB(byte[] protocolMessage) {
            int dataLength = protocolMessage.length & 0x00FF;
            buffer[0] = headerB;
            buffer[1] = sequenceB;
            buffer[2] = HexUtil.fromHex(Integer.toHexString(protocolMessage.length))[0];
            for (int i = 0; i < dataLength; i++)
                buffer[i + 3] = protocolMessage[i];
            buffer = appendChecksum(buffer, dataLength + 3);
            if (sequenceB == 0x00)
                sequenceB = 0x40;
            else
                sequenceB = 0x00;
            byte[] b = new byte[dataLength + 4];
            System.arraycopy(buffer, 0, b, 0, b.length);
            return b;
        }

        /**
         * XORs bytes 0 to dataLength-1 and writes the result at index dataLength of the same
         * array; for example, 0x42, 0x00, 0x01, 0x10 give 0x53.
         */
        private byte[] appendChecksum(byte[] buffer, int dataLength) {
            byte checkSum = 0;
            for (int i = 0; i < dataLength; i++)
                checkSum = (byte) (checkSum ^ buffer[i]);

            buffer[dataLength] = checkSum;
            return buffer;
        }

        /**
         * Returns null when nothing is buffered. Otherwise it keeps reading until available()
         * reports 0, so bytes that arrive during the loop are included. Any exception yields null
         * and drops what was already read.
         */
        public byte[] readAvailable() {
            int length = 0;
            byte[] buffer = null;
            ByteAccumulator bos = new ByteAccumulator();
            try {
                if (input.available() == 0)
                    return null;

                while (true) {
                    length = input.available();
                    if (length == 0)
                        break;

                    for (int a = 0; a < length; a++) {

                        bos.appendByte((byte) input.read());
                    }
                }
                buffer = bos.getData();

            } catch (Exception ex) {
                DebugLog.log("Exception is " + ex);
            }
            return buffer;
        }

        /**
         * Returns the count from available(), not the number that skip() reports.
         */
        public int skipAvailable() throws IOException {
            int length = 0;
            length = input.available();
            input.skip(length);
            return length;
        }

        /**
         * Reads three bytes, and one more if the third is 0x1b, giving 3 or 4 bytes; errors are
         * logged and give null.
         */
        public byte[] readAckNak() throws Exception {
            byte[] buffer;
            try {
                ByteAccumulator bos = new ByteAccumulator();
                byte m = 0;
                for (int i = 0; i < 3; i++) {
                    m = (byte) input.read();
                    bos.appendByte(m);
                }

                if (m == 0x1B) {
                    bos.appendByte((byte) input.read());
                }
                buffer = bos.getData();
                if (buffer.length == 0)
                    return null;
                return buffer;
            } catch (Exception ex) {
                DebugLog.log("Exc in ACKrNAK:" + ex);
            }

            return null;
        }

        /**
         * Loops until readAvailable returns null, meaning nothing is buffered or a read failed.
         */
        public void drain() {
            while (true) {
                byte[] data = readAvailable();
                if (data == null)
                    break;
            }
        }
    }
}
