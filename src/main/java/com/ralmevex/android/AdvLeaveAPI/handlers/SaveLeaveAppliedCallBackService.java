/*
 * Callback pair that reports a save or status-change outcome as text.
 */
package com.ralmevex.android.AdvLeaveAPI.handlers;

public interface SaveLeaveAppliedCallBackService {
    public void onSuccess(String responseMesssage);
    public void onError(String errorMessage);
}
