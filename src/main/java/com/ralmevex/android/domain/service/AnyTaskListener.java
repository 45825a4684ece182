/*
 * Generic callback that receives a finished task's result as a value of type K.
 */
package com.ralmevex.android.domain.service;

public interface AnyTaskListener<K> {

    void onPostTask(K result);
}
