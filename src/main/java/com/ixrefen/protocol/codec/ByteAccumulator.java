/*
 * Collects bytes by reallocation. Each append creates an array long enough for the old and new
 * bytes, copies the existing bytes and then the new ones, and replaces data. The cost of an append
 * therefore grows with the total size, and data stays null until something is appended.
 */
package com.ixrefen.protocol.codec;

public class ByteAccumulator {

    private byte[] data = null;
    private static byte[] zeroBuffer = new byte[1];

    static  {
        zeroBuffer[0] = (byte) 0x00;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getSize() {
        return data == null ? 0: data.length;
    }

    public void appendByte(byte b) {
        appendRaw(new byte[]{b},1);
    }

    public void appendBytes(byte[] bytes) {
        // Null or empty input is ignored, so getData can still return null afterwards.
        if ((bytes != null) && (bytes.length != 0)) {
            appendRaw(bytes, bytes.length);
        }
    }

    private void appendRaw(byte[] bytes, int appendSize) {
        int myEnd = getSize();
        byte[] nd = new byte[myEnd + appendSize];
        if (myEnd>0) {
            System.arraycopy(data, 0,nd,0,myEnd);
        }

        System.arraycopy(bytes, 0, nd, myEnd, appendSize);
        setData(nd);
    }

}
