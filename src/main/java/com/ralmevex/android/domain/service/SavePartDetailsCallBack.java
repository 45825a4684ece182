/*
 * Callback with one method that receives a String result on success.
 */
package com.ralmevex.android.domain.service;

public interface SavePartDetailsCallBack {
    void onSuccess(String s);
}
