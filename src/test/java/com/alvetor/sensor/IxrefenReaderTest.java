/*
 * Runs IxrefenReader.request() against a scripted link. SensorLink hands out queued frames in
 * order, answers every ack/nak read with the reader's current sequence and records each written
 * frame, while frame() builds replies with a good or a broken CRC. Each test then compares the
 * writes with the reader's own encoders and checks its static fields.
 */
package com.alvetor.sensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixrefen.protocol.codec.FrameCodec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IxrefenReaderTest {

    /** A sensor on the other end of the link: it echoes each request and answers with queued frames. */
    static class SensorLink implements SerialLink {
        /**
         * Frames the reader sent, in order; the tests compare them by index.
         */
        final List<byte[]> written = new ArrayList<>();
        final Deque<byte[]> frames = new ArrayDeque<>();

        @Override
        public byte[] readFrame(byte begin, byte end) {
            // The delimiters asked for are ignored, and poll gives null once the queue runs out.
            return frames.poll();
        }

        @Override
        public byte[] readAckNak() {
            // Reads the static sequence at call time, so the echo tracks whatever value the reader
            // holds at that moment.
            byte[] echo = FrameCodec.stuffByte(IxrefenReader.sequence);
            byte[] reply = new byte[2 + echo.length];
            reply[0] = 0x02;
            reply[1] = (byte) 0xe2;
            System.arraycopy(echo, 0, reply, 2, echo.length);
            return reply;
        }

        @Override
        public byte[] writeFrame(byte[] bytes, byte expectedBytecount, boolean useSequenceHeaderA) {
            written.add(bytes);
            return null;
        }

        @Override
        public void drain() {
        }
    }

    /** 02 cs, then the stuffed echo, body and CRC of the body, then 1b 03. */
    static byte[] frame(byte cs, byte echo, byte[] body, boolean goodCrc) {
        byte[] crc = FrameCodec.crc16(body);
        // Holds the echo, the body and two CRC bytes: a 2-byte body makes 5 inner bytes, and a
        // 9-byte frame if stuffing adds none.
        byte[] inner = new byte[body.length + 3];
        inner[0] = echo;
        System.arraycopy(body, 0, inner, 1, body.length);
        inner[inner.length - 2] = crc[0];
        // A broken CRC differs only in its second byte, raised by one with byte wrap-around.
        inner[inner.length - 1] = (byte) (goodCrc ? crc[1] : crc[1] + 1);
        byte[] stuffed = FrameCodec.stuff(inner);
        byte[] frame = new byte[stuffed.length + 4];
        frame[0] = 0x02;
        frame[1] = cs;
        System.arraycopy(stuffed, 0, frame, 2, stuffed.length);
        frame[frame.length - 2] = 0x1b;
        frame[frame.length - 1] = 0x03;
        return frame;
    }

    @Test
    public void multiFrameReplyGivesPayloadAndAcksEachFrame() throws Exception {
        SensorLink link = new SensorLink();
        IxrefenReader reader = new IxrefenReader(link);
        // The sequence is static and outlives each test, so it is read here rather than assumed.
        byte seq = IxrefenReader.sequence;
        byte[] data = {0x0a, 0x0b, 0x0c, 0x0d};
        byte[] first = new byte[31];
        first[0] = 0x10;
        first[2] = 0x08;
        first[4] = first[5] = first[6] = first[7] = (byte) 0xff;
        first[8] = 0x02;
        // The length goes at index 9 and the payload starts at index 11, so payload must end up
        // holding just those four bytes.
        first[9] = (byte) data.length;
        System.arraycopy(data, 0, first, 11, data.length);
        byte[] last = frame((byte) 0xe1, (byte) 0x22, new byte[]{0x20, 0x01, 0x02}, true);
        link.frames.add(frame((byte) 0xc1, (byte) 0x21, first, true));
        link.frames.add(last);

        byte[] reply = reader.request();

        assertArrayEquals(last, reply);
        assertArrayEquals(data, IxrefenReader.payload);
        // The reader writes one command, then one type-B frame for each received frame, carrying
        // that frame's echo byte.
        assertEquals(3, link.written.size());
        assertArrayEquals(reader.encodeCommand(seq), link.written.get(0));
        assertArrayEquals(reader.encodeTypeB((byte) 0x21), link.written.get(1));
        assertArrayEquals(reader.encodeTypeB((byte) 0x22), link.written.get(2));
        assertEquals((byte) (seq + 1), IxrefenReader.sequence);
    }

    @Test
    public void frameWithBadCrcIsAnsweredWithNakAndItsRetransmissionIsRead() throws Exception {
        SensorLink link = new SensorLink();
        IxrefenReader reader = new IxrefenReader(link);
        byte[] resent = frame((byte) 0xe1, (byte) 0x31, new byte[]{0x20, 0x05}, true);
        link.frames.add(frame((byte) 0xe1, (byte) 0x31, new byte[]{0x20, 0x05}, false));
        link.frames.add(resent);

        byte[] reply = reader.request();

        assertEquals(3, link.written.size());
        // The broken copy is answered with type-C for its echo and the resent one with type-B, and
        // retries ends at zero.
        assertArrayEquals(reader.encodeTypeC((byte) 0x31), link.written.get(1));
        assertArrayEquals(reader.encodeTypeB((byte) 0x31), link.written.get(2));
        assertArrayEquals(resent, reply);
        assertEquals(0, IxrefenReader.retries);
    }
}
