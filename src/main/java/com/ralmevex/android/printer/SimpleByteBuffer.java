/*
 * An append-only byte accumulator whose backing array grows as needed, while count tracks how many
 * leading bytes are valid. The append overloads and toByteArray are synchronized on the same
 * instance, so concurrent appends cannot interleave inside one array.
 */
package com.ralmevex.android.printer;

public class SimpleByteBuffer {
    /**
     * Only indices below count hold data; bytes beyond it are spare capacity.
     */
    protected byte[] buf;
    int count;

    public SimpleByteBuffer() {
        this.buf = new byte[32];
    }

    public synchronized void append(byte[] data) {
        int newCount = this.count + data.length;
        if (newCount > this.buf.length) {
            // Grows to double the capacity or to the exact size needed, whichever is larger; e.g.
            // capacity 32, count 30, appending 5 gives newCount 35 and a new capacity of 64.
            byte[] newBuf = new byte[Math.max(this.buf.length * 2, newCount)];
            System.arraycopy(this.buf, 0, newBuf, 0, this.count);
            this.buf = newBuf;
        }
        System.arraycopy(data, 0, this.buf, this.count, data.length);
        this.count = newCount;
    }

    public synchronized void append(byte b) {
        append(new byte[]{b});
    }

    /**
     * Returns a fresh array trimmed to count, so later appends do not change it.
     */
    public synchronized byte[] toByteArray() {
        byte[] newbuf;
        newbuf = new byte[this.count];
        System.arraycopy(this.buf, 0, newbuf, 0, this.count);
        return newbuf;
    }
}
