package com.alvetor.sensor;

/**
 * Fingerprint-sensor controller: runs the reader's request over the connected device and keeps the
 * outcome of the last capture.
 */
public class FpsController {

    private final SerialLink link;
    private final IxrefenReader reader;
    private int errorCode = 0;

    public FpsController(BluetoothDeviceHandler link) {
        this.link = link;
        this.reader = new IxrefenReader(link);
    }

    public boolean enterFpsMode() {
        link.drain();
        reader.active = true;
        reader.aborted = false;
        reader.complete = false;
        return true;
    }

    /**
     * The reply payload of one capture request, or null when the sensor sent none; getErrorCode
     * then tells 1.
     */
    public byte[] captureImageCompressed() {
        try {
            byte[] reply = reader.request();
            reader.complete = reply != null;
            errorCode = reply != null ? 0 : 1;
            return reply != null ? IxrefenReader.payload : null;
        } catch (Exception ex) {
            DebugLog.log("Capture failed: " + ex);
            reader.aborted = true;
            errorCode = 1;
            return null;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void exitFpsMode() {
        reader.active = false;
        link.drain();
    }
}
