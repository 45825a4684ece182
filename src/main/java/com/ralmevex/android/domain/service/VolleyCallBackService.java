/*
 * Callback that delivers either a PartList result or an error message string.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.model.PartList;

public interface VolleyCallBackService {
    void onSuccess(PartList result);

    void onError(String errorMsg);

}
