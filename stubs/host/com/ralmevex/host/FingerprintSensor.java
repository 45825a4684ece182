// Stand-in for the Bluetooth fingerprint sensor, paired on the phone (HostBluetooth): it answers a capture request
// with its own print, the plain greyscale image fingerprint.pgm beside this file, in the frames that
// com.alvetor.sensor.IxrefenReader reads. Each instance is one connection of the app's.
package com.ralmevex.host;

import com.ixrefen.protocol.codec.FrameCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * What the app writes, read as the sensor reads it: a request frame {@code 02 61}, its stuffed sequence byte, command
 * and CRC, then {@code 1b 03}; an ACK {@code 02 62} or a NAK {@code 02 64} with a stuffed echo byte. Other bytes are
 * passed over. A request with a good CRC is answered with {@code 02 e2} and its sequence byte, then the reply frames,
 * {@code 02}, a frame type, the stuffed echo byte, body and CRC of the body, {@code 1b 03}: each frame waits for the ACK
 * of its echo byte, and a NAK sends it again.
 */
public class FingerprintSensor extends OutputStream {

    static final String ADDRESS = "00:1C:97:4E:20:B7";
    static final String NAME = "Fingerprint Sensor";

    private final HostBluetooth.Received phone;
    private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
    private byte[][] frames = new byte[0][];
    private byte[] echoes = new byte[0];
    private int next;
    private byte echo = 0x20;

    FingerprintSensor(HostBluetooth.Received phone) {
        this.phone = phone;
    }

    @Override
    public void write(int b) throws IOException {
        if (heard.size() > 0 || b == 0x02) {
            heard.write(b);
        }
        byte[] m = heard.toByteArray();
        if (m.length < 3 || (m[1] == 0x61 && !ended(m)) || (m[1] != 0x61 && m[2] == 0x1b && m.length < 4)) {
            return;
        }
        heard.reset();
        byte[] inner = FrameCodec.unstuff(Arrays.copyOfRange(m, 2, m[1] == 0x61 ? m.length - 2 : m.length));
        if (m[1] == 0x61 && inner != null && inner.length >= 3
                && Arrays.equals(FrameCodec.crc16(Arrays.copyOfRange(inner, 1, inner.length - 2)),
                Arrays.copyOfRange(inner, inner.length - 2, inner.length))) {
            capture(inner[0]);
        } else if ((m[1] == 0x62 || m[1] == 0x64) && next < frames.length && inner != null && inner[0] == echoes[next]) {
            next += m[1] == 0x62 ? 1 : 0;
            if (next < frames.length) {
                phone.send(frames[next]);
            }
        }
    }

    /** Whether the request frame has ended: 1b 03 after an odd run of 1b, the last one unescaped. */
    private static boolean ended(byte[] m) {
        int run = 0;
        for (int i = m.length - 2; i > 1 && m[i] == 0x1b; i--) {
            run++;
        }
        return m[m.length - 1] == 0x03 && run % 2 == 1;
    }

    /**
     * The answer to a request: its sequence byte, then the print in a frame of type c1 with a status byte, the
     * declared length (low byte first), the marker {@code ff ff ff ff 02}, the data length and the data, and a trailer
     * of 15 bytes; then the closing frame, type e1, with a status byte.
     */
    private void capture(byte sequence) throws IOException {
        byte[] image = image();
        byte[] first = new byte[11 + image.length + 15];
        first[0] = 0x10;
        first[1] = first[9] = (byte) image.length;
        first[2] = first[10] = (byte) (image.length >> 8);
        first[4] = first[5] = first[6] = first[7] = (byte) 0xff;
        first[8] = 0x02;
        System.arraycopy(image, 0, first, 11, image.length);
        echoes = new byte[]{++echo, ++echo};
        frames = new byte[][]{frame((byte) 0xc1, echoes[0], first), frame((byte) 0xe1, echoes[1], new byte[]{0x20})};
        next = 0;
        phone.send(new byte[]{0x02, (byte) 0xe2});
        phone.send(FrameCodec.stuffByte(sequence));
        phone.send(frames[0]);
    }

    private static byte[] frame(byte type, byte echo, byte[] body) {
        byte[] crc = FrameCodec.crc16(body);
        byte[] inner = new byte[body.length + 3];
        inner[0] = echo;
        System.arraycopy(body, 0, inner, 1, body.length);
        inner[inner.length - 2] = crc[0];
        inner[inner.length - 1] = crc[1];
        byte[] stuffed = FrameCodec.stuff(inner);
        byte[] frame = new byte[stuffed.length + 4];
        frame[0] = 0x02;
        frame[1] = type;
        System.arraycopy(stuffed, 0, frame, 2, stuffed.length);
        frame[frame.length - 2] = 0x1b;
        frame[frame.length - 1] = 0x03;
        return frame;
    }

    private static byte[] image() throws IOException {
        try (InputStream in = FingerprintSensor.class.getResourceAsStream("fingerprint.pgm")) {
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                image.write(buffer, 0, n);
            }
            return image.toByteArray();
        }
    }
}
