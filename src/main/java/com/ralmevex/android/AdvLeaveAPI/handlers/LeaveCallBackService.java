/*
 * Callback pair through which cancellation results reach the caller.
 */
package com.ralmevex.android.AdvLeaveAPI.handlers;

public interface LeaveCallBackService {
    public void onSuccess(Boolean status);
    public void onError(String errorMessage);
}
