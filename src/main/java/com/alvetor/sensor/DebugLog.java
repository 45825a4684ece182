package com.alvetor.sensor;

import android.util.Log;

/**
 * Debug output of the sensor protocol.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void log(String message) {
        Log.d("SensorProtocol", message);
    }
}
