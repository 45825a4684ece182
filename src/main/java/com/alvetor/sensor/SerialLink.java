package com.alvetor.sensor;

/**
 * Blocking frame input and output over a byte link.
 */
public interface SerialLink {
    public byte[] readFrame(byte begin, byte end) throws Exception;

    public byte[] readAckNak();

    /**
     * @param useSequenceHeaderA if false the full frame has to be provided
     */
    public byte[] writeFrame(byte[] bytes, byte expectedBytecount,
                             boolean useSequenceHeaderA);

    public void drain();
}
