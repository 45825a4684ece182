/*
 * Callback pair that hands over two integer counts, one for jobs and one for assets.
 */
package com.ralmevex.android.ui.interfaces;

public interface CustomerDetailsCommunicator {

    void getTotalJobs(int count);

    void getTotalAssets(int count);

}
