package com.ralmevex.android.epabx;

import android.content.Context;

/**
 * Interface defining methods to set up a customer call via EPABX.
 */
public interface CustomerCallFactory {

    /**
     * Set up a customer call to the given number via the EPABX line.
     * @param number number to call
     */
    public void setupCall(String number, Context context);
}
